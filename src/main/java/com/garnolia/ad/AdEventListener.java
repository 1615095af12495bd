/*
 * Relays Google Mobile Ads lifecycle callbacks for one AdMobAdManager into its status field and
 * into the daily counters kept through AdManager. A load failure sets status to "fail" and counts
 * an unfilled request. A successful load is handed to the owner's onAdLoadSuccess. Clicks and
 * impressions each increment their own counter. When an interstitial closes, a fresh request is
 * loaded at once and status becomes "loading".
 */
package com.garnolia.ad;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.garnolia.ad.util.AdLog;

final class AdEventListener extends AdListener {
    final AdMobAdManager owner;

    AdEventListener(AdMobAdManager owner) {
        this.owner = owner;
    }

    /**
     * 广告加载失败，记录未填充的请求
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError errorCode) {
        super.onAdFailedToLoad(errorCode);
        owner.status = "fail";
        AdLog.log();
        AdManager.incrementDailyCounter(AdManager.application, "daily_req_ad_no_filled");
    }

    /**
     * 占位
     */
    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    /**
     * 广告加载完毕，开始记录状态
     */
    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        owner.onAdLoadSuccess();
    }

    /**
     * 占位
     */
    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }
    /**
     * 广告被点击，更新统计
     */
    @Override
    public final void onAdClicked() {
        super.onAdClicked();
        AdManager.incrementDailyCounter(AdManager.application, "daily_click_ad");
    }

    /**
     * 广告被关闭回调。一般用于插页式广告
     */
    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        // 插页式广告关闭后，状态置为加载中
        if (owner.interstitialAd != null) {
            owner.interstitialAd.loadAd(new AdRequest.Builder().build());
            owner.status = "loading";
            return;
        }
    }

    /**
     * 广告展示，更新统计
     */
    @Override
    public final void onAdImpression() {
        super.onAdImpression();
        AdManager.incrementDailyCounter(AdManager.application, "daily_show_ad");
    }
}
