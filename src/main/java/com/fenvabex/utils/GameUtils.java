package com.fenvabex.utils;

import android.view.View;
import android.view.Window;

/**
 * Window helpers for the game screen.
 */
public final class GameUtils {

    /** Hides the navigation bar in sticky immersive mode. */
    public static void hideWindowNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // Sticky immersive mode: a swipe shows the bars briefly, then they hide again. The LAYOUT
        // flags keep the content from jumping when that happens.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
