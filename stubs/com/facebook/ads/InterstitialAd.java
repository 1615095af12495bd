// Stand-in for Facebook Audience Network's InterstitialAd: a load fills, delivered on the main
// looper; show reports displayed and impression, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always fills and never calls onError, unlike a real network load.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        InterstitialAdListener shownTo = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            shownTo.onInterstitialDisplayed(this);
            shownTo.onLoggingImpression(this);
            shownTo.onInterstitialDismissed(this);
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
