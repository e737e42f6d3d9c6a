package com.fenvabex.utils;

/**
 * Unit conversion for the current screen density.
 */
public final class ConvertUtils {

    public static int dip2px(float dp) {
        float density = AppHelper.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds half up for a positive dp. For example, 3dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dp * density + 0.5f);
    }
}
