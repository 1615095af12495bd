/*
 * Records a failed AdMob app-open load as status fail, or stores the loaded ad in the bean and
 * reports success.
 */
package com.garnolia.ad;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final AdMobAppOpenBean bean;

    AppOpenLoadCallback(AdMobAppOpenBean bean) {
        this.bean = bean;
    }

    @Override
    public final void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        super.onAppOpenAdFailedToLoad(loadAdError);
        bean.status = "fail";
    }

    @Override
    public final void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
        super.onAppOpenAdLoaded(appOpenAd);
        bean.appOpenAd = appOpenAd;
        bean.onAdLoadSuccess();
        // A freshly loaded ad is shown at once when a checker is set and reports not ready.
        if (bean.checker != null && !bean.checker.isReady()) {
            bean.showAd();
        }
    }
}
