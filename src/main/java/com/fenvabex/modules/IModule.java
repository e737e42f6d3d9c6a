package com.fenvabex.modules;

import android.content.Intent;

/**
 * A game module: receives the application's and the game activity's lifecycle. Each call does
 * nothing unless the module overrides it.
 */
public interface IModule {

    default void onApplicationCreate() {
    }

    default void onTerminate() {
    }

    default void onActivityCreate() {
    }

    default void onActivityResume() {
    }

    default void onActivityPause() {
    }

    default void onActivityDestroy() {
    }

    /**
     * Every module receives every result, so each one has to check requestCode for itself.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
