/*
 * Adds nothing to DelayedLoadTask, so running it calls loadAd again; only the type tells the two
 * apart.
 */
package com.garnolia.ad;

import android.content.Context;

/**
 * Posted by pickAdToShow to load again an ad that was not ready.
 */
final class RetryTask extends DelayedLoadTask {
    RetryTask(AdManager manager, AdBase ad, Context context) {
        super(manager, ad, context);
    }
}
