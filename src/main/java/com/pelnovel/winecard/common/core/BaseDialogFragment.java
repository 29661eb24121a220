/*
 * Base dialog fragment offering an empty onSetup hook for subclasses.
 */
package com.pelnovel.winecard.common.core;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    public BaseDialogFragment() {

    }

    public void onSetup() {

    }
}
