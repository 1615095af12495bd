/*
 * Writes a debug-log line naming the calling class, method and line, and does nothing unless
 * AdManager.debugMode is set.
 */
package com.garnolia.ad.util;

import android.util.Log;

import com.garnolia.ad.AdManager;

/**
 * Debug trace of the ad module: logs the place it was called from while AdManager.debugMode is on.
 */
public final class AdLog {
    private static final String TAG = "AdLog";

    private AdLog() {
    }

    public static void log() {
        if (!AdManager.debugMode) {
            return;
        }
        // Index 0 of the trace is log itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }
}
