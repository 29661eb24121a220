package com.pelnovel.winecard.common.core;

import androidx.fragment.app.k0_2;

/**
 * Dialog base class; onSetup has an empty body for subclasses to override.
 */
public class BaseDialogFragment extends k0_2 {
    public BaseDialogFragment() {

    }

    public void onSetup() {

    }
}
