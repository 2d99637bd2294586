/*
 * Loads the native Capture library once, when this class is initialized. A failure is logged and
 * kept in loadError rather than thrown, so callers can check later through throwIfLoadFailed.
 */
package com.microblink.capture.core.secured;

import android.util.Log;

public abstract class NativeLibraryLoader {

    public static final Error loadError;

    static {
        Log.d("NativeLibraryLoader", "Loading native library Capture.so"); //$NON-NLS-1$
        Error error = null;
        try {
            System.loadLibrary("Capture"); //$NON-NLS-1$
        } catch (Error e) {
            Log.e("NativeLibraryLoader", "Error loading native library!", e); //$NON-NLS-1$ //$NON-NLS-2$
            error = e;
        }

        // This stays null on success, so throwIfLoadFailed then returns without doing anything.
        loadError = error;
    }

    /**
     * Every call after a failed load rethrows the same stored Error instance.
     */
    public static void throwIfLoadFailed() {
        if (loadError != null) {
            throw loadError;
        }
    }

}
