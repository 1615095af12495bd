/*
 * Writes ad-module events to the device log at info level as event=value, so an event show with
 * value 1 appears as show=1; report goes through logEvent.
 */
package com.garnolia.ad.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Analytics events of the ad module, written to the device log.
 */
public final class AdStats {
    private static final String TAG = "AdStats";

    private AdStats() {
    }

    public static void logEvent(Context context, String event, String value) {
        Log.i(TAG, event + "=" + value);
    }

    public static void report(Application application, String event, String value) {
        logEvent(application, event, value);
    }
}
