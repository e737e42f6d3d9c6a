package com.fenvabex.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.util.List;

/**
 * Reads the display cutout (notch) of a window.
 */
public final class NotchUtils {
    private static final NotchUtils INSTANCE = new NotchUtils();

    public static NotchUtils getInstance() {
        return INSTANCE;
    }

    private DisplayCutout getCutout(Window window) {
        // Display cutouts exist from API 28, so earlier devices always report no notch.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // getRootWindowInsets is null until the view is attached, so a check that runs too early
        // reports no notch.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /** Any cutout counts as a notch. */
    public boolean isNotchScreen(Window window) {
        return getCutout(window) != null;
    }

    /** The cutout's first bounding rect, or null when there is none. */
    public Rect getNotchProperties(Window window) {
        DisplayCutout cutout = getCutout(window);
        if (cutout == null) {
            return null;
        }
        List<Rect> rects = cutout.getBoundingRects();
        // Only the first rect is returned; a screen with several cutouts reports just one of them.
        return rects.isEmpty() ? null : rects.get(0);
    }
}
