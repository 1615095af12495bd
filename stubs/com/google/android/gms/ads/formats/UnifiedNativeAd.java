// Stand-in for AdMob's UnifiedNativeAd: a filled native ad, of which only the headline is shown.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
