package com.fenvabex;

import android.app.Activity;

/**
 * STAND-IN for the game engine's activity, which hosts the engine's view and is not part of this
 * project. A plain Activity, so that AppActivity runs here.
 */
public class GameActivity extends Activity {
}
