package com.pelnovel.winecard.common.utils;

import android.os.StrictMode;

/*  Facade for strict mode handling; enabling and disabling are switched off, disk access can still be allowed */
public class StrictModeUtils {

    /**
     * The enable, disable and restore methods are empty, so only allowDiskAccess has an effect.
     */
    private static final boolean enabled = false;

    private static StrictMode.VmPolicy detectAllVmPolicy;
    private static StrictMode.ThreadPolicy detectAllThreadPolicy;

    public static void enableStrictMode() {
    }

    public static void disableStrictMode() {
    }

    public static void allowDiskAccess() {
        // Relaxes the current thread's policy only.
        StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();
    }

    public static void restoreStrictMode() {
    }
}
