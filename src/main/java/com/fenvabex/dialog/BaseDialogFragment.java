package com.fenvabex.dialog;

import android.app.DialogFragment;

/**
 * Base of the game's dialogs.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
