// Stand-in for Facebook Audience Network's NativeAdsManager: loadAds fills the number of ads it was
// asked for, delivered on the main looper, then tells its listener; nextNativeAd hands them out in
// turn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class NativeAdsManager {
    private final String placementId;
    private final int count;
    private final ArrayList<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void disableAutoRefresh() {
    }

    /**
     * Always fills exactly count ads and never calls onAdError, unlike a real load, which may
     * return fewer or fail; disableAutoRefresh above does nothing.
     */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ads.clear();
            for (int i = 1; i <= count; i++) {
                ads.add(new NativeAd("Facebook native " + placementId + " #" + i));
            }
            if (listener != null) {
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
