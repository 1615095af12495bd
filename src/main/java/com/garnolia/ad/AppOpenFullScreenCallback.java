/*
 * Tracks whether an AdMob app-open ad is on screen through the bean. After the ad is dismissed or
 * fails to show, it drops the used ad and asks the bean for another.
 */
package com.garnolia.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    final AdMobAppOpenBean bean;

    AppOpenFullScreenCallback(AdMobAppOpenBean bean) {
        this.bean = bean;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // The used ad is cleared before updateAd so a fresh one can be requested; showing is reset
        // only on dismissal.
        bean.appOpenAd = null;
        bean.showing = false;

        bean.updateAd(bean.application);
        AdMobAppOpenBean.onAdClosed(bean);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        bean.appOpenAd = null;
        bean.updateAd(bean.application);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        bean.showing = true;
    }
}
