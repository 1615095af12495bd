/*
 * Keeps the application context once init has run, so later checks can work without being given a
 * context; isNetworkConnected reports false until init is called.
 */
package com.garnolia.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the application context for the module's checks that take none.
 */
public final class AdConfigInitializer {
    private static Context context;

    private AdConfigInitializer() {
    }

    public static void init(Context ctx) {
        // Keeps the application context rather than the caller's, so this static field never holds
        // an activity.
        context = ctx.getApplicationContext();
    }

    public static boolean isNetworkConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; a null manager or no active network counts as
        // disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
