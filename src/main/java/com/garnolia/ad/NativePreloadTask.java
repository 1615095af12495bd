/*
 * When run, asks the stored manager to load all its ads, using the shared AdManager.application as
 * the context.
 */
package com.garnolia.ad;

/**
 * Posted after a Facebook native ad is shown, to load the ads again.
 */
final class NativePreloadTask implements Runnable {
    final AdManager manager;

    NativePreloadTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.loadAds(AdManager.application);
    }
}
