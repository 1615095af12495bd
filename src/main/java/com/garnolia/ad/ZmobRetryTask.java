/*
 * Keeps the same ad and context as DelayedLoadTask, but run calls updateAd instead of loadAd.
 */
package com.garnolia.ad;

import android.content.Context;

/**
 * Posted by pickAdToShow for a recommend slot that was not ready; such a slot loads only in
 * updateAd.
 */
final class ZmobRetryTask extends DelayedLoadTask {
    ZmobRetryTask(AdManager manager, AdBase ad, Context context) {
        super(manager, ad, context);
    }

    @Override
    public void run() {
        ad.updateAd(context);
    }
}
