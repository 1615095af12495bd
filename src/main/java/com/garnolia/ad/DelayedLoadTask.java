/*
 * Holds an ad and the context to load it with, and calls loadAd on that ad when run; subclasses
 * may change which load method runs.
 */
package com.garnolia.ad;

import android.content.Context;

/**
 * Posted by AdManager to load one ad later.
 */
class DelayedLoadTask implements Runnable {
    final AdBase ad;
    final Context context;

    DelayedLoadTask(AdManager manager, AdBase ad, Context context) {
        this.ad = ad;
        this.context = context;
    }

    @Override
    public void run() {
        ad.loadAd(context);
    }
}
