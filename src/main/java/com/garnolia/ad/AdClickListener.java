/*
 * Ignores every Facebook ad callback except clicks, which raise the daily click counter through
 * AdManager on the shared application; AdMobAdManager reads that counter in its daily gate before
 * loading.
 */
package com.garnolia.ad;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Listens to a shown Facebook native ad and counts its clicks for the day.
 */
final class AdClickListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdManager.incrementDailyCounter(AdManager.application, "daily_click_ad");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
