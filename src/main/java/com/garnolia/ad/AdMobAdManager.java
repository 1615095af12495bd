/*
 * Loads and hands out AdMob ads of one format, using the status string and expiry to decide
 * whether an existing object may be reused. loadAd and updateAd share the daily counter gate, the
 * AdManager switches and the per-format replacement rules, then set status to loading. The SDK
 * callbacks move status on from there: onAdLoadSuccess on success, the shared adListener or the
 * reward callbacks otherwise. checkAd and getAd report and return the ready object, destroy drops
 * it and resets status so a new load is allowed, and rewarded callbacks are forwarded to an
 * optional listener.
 */
package com.garnolia.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garnolia.ad.util.AdLog;
import com.garnolia.ad.util.AdStats;

/**
 * Wraps one AdMob format chosen by type ("interstitial", "native", "banner" or "reward"), tracking
 * progress in status as "none", "loading", "suc" or "fail". When parent is set, every call is
 * handled by the parent instead.
 */
public class AdMobAdManager extends AdBase implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener, RewardedVideoAdListener {
    /**
     * 用于处理广告事件
     */
    private AdListener adListener = new AdEventListener(this);
    /**
     * 横幅广告
     */
    private AdView bannerView;
    /**
     * 插页式广告
     */
    /*package*/ InterstitialAd interstitialAd;
    /**
     * 原生广告
     */
    private UnifiedNativeAd nativeAd;
    /**
     * 原生广告加载器
     */
    private AdLoader nativeLoader;
    /**
     * Shared by every native loader built here; false means the SDK fetches image assets itself
     * rather than handing back only their URLs.
     */
    private NativeAdOptions nativeOptions = new NativeAdOptions.Builder()
            .setReturnUrlsForImageAssets(false).build();

    /**
     * 激励广告
     */
    private RewardedVideoAd rewardedAd;
    /**
     * 激励广告回调
     */
    private RewardedVideoAdListener rewardListener;

    /**
     * Leaves type, pid, status and parent as AdBase gives them; loadAd does nothing for a type
     * that names none of the four formats.
     */
    public AdMobAdManager() {
    }

    /**
     * Only reward-format callbacks reach this listener, and destroy clears it for the reward type,
     * so it must be set again after each destroy.
     */
    public final void setRewardListener(RewardedVideoAdListener listener) {
        rewardListener = listener;
    }

    /**
     * Builds a fresh SDK object for the format named by type and starts its request, unless the
     * gates or the status rules keep the current one. Each started request stamps lastRequestTime
     * and sets status to loading.
     */
    @Override
    public void loadAd(Context ctx) {
        // An instance with a parent never loads on its own; loading belongs to the parent.
        if (parent != null)
            return;
        int clickCount = AdManager.getPrefInt(ctx, "daily_click_ad");
        int showCount = AdManager.getPrefInt(ctx, "daily_show_ad");

        // Daily requests are counted as filled plus unfilled.
        int dailyReq = AdManager.getPrefInt(ctx, "daily_req_ad_filled")
                + AdManager.getPrefInt(ctx, "daily_req_ad_no_filled");
        // Loading stops only when all three daily counters are over their limits. If requests and
        // shows are over but clicks are not, loading still goes ahead.
        if (dailyReq > AdManager.dailyRequestLimit && showCount > AdManager.dailyShowLimit
                && clickCount > AdManager.dailyClickLimit)
            return;

        // Either AdManager switch being off stops the load before any SDK object is created or
        // touched.
        if (!AdManager.shouldUseAds(ctx)) {
            return;
        }
        if (!AdManager.adsEnabled)
            return;
        if (TextUtils.equals(type, "interstitial")) {

            // An existing interstitial is kept unless status is "fail" or "none", or it is "suc"
            // but expired. A null interstitial is always recreated, whatever the status.
            if (interstitialAd != null) {
                // 1. 已经加载了或者 正在加载为创建，直接返回
                if (!(TextUtils.equals(status, "fail") || TextUtils.equals(status, "none"))) {
                    // Trace: status "loading" returns here, and "suc" that is not expired returns.
                    // "suc" that is expired falls through and replaces the loaded interstitial.
                    if (!(TextUtils.equals(status, "suc") && isExpired())) {
                        return;
                    }
                }
            }
            // A new interstitial is made for every request, and all of them report to this object
            // through the shared adListener.
            interstitialAd = new InterstitialAd(ctx);
            interstitialAd.setAdListener(adListener);
            // In test mode a fixed unit id replaces pid.
            interstitialAd.setAdUnitId(AdManager.testMode
                    ? "ca-app-pub-3940256099942544/1033173712" : pid);
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Stamped when the request starts, not when a callback arrives.
            lastRequestTime = System.currentTimeMillis();
            // Set to "loading" so later calls return early until a callback moves status on.
            status = "loading";
            AdLog.log();
            return;
        } else if (TextUtils.equals(type, "native")) {
            // Native has no null check on the loader, so status alone decides whether a new loader
            // is built.
            if (!TextUtils.equals(status, "fail") && !TextUtils.equals(status, "none")) {
                if (!(TextUtils.equals(status, "suc") && isExpired())) {
                    return;
                }
            }
            // Both branches build the same loader except for the unit id. Loaded ads arrive at
            // onUnifiedNativeAdLoaded through forUnifiedNativeAd(this), and other events go to
            // adListener.
            nativeLoader = AdManager.testMode
                    ? new AdLoader.Builder(ctx, "ca-app-pub-3940256099942544/2247696110").forUnifiedNativeAd(this)
                    .withNativeAdOptions(nativeOptions)
                    .withAdListener(adListener)
                    .build()
                    : new AdLoader.Builder(ctx, pid).forUnifiedNativeAd(this)
                    .withNativeAdOptions(nativeOptions)
                    .withAdListener(adListener)
                    .build();
            // The old nativeAd is not cleared here, so getAd can still return it until
            // onUnifiedNativeAdLoaded replaces it.
            nativeLoader.loadAd(new AdRequest.Builder().build());
            lastRequestTime = System.currentTimeMillis();
            status = "loading";
            AdLog.log();
            return;
        } else if (TextUtils.equals(type, "banner")) {
            if (bannerView != null) {
                if (!(TextUtils.equals(status, "fail") || TextUtils.equals(status, "none"))) {
                    if (!(TextUtils.equals(status, "suc") && isExpired())) {
                        return;
                    }
                }
            }
            bannerView = new AdView(ctx);
            // Every banner uses the medium rectangle size, whatever the pid.
            bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            bannerView.setAdUnitId(AdManager.testMode
                    ? "ca-app-pub-3940256099942544/6300978111" : pid);
            bannerView.setAdListener(adListener);
            // The previous banner is replaced without being destroyed here; only destroy calls
            // AdView.destroy.
            bannerView.loadAd(new AdRequest.Builder().build());
            lastRequestTime = System.currentTimeMillis();
            status = "loading";
            AdLog.log();
            return;
        } else if (TextUtils.equals(type, "reward")) {
            // The rewarded instance is obtained once and reused. Its callbacks come to this
            // object, which forwards them to rewardListener.
            if (rewardedAd == null) {
                // Setting this object as listener routes every rewarded callback through the
                // methods below, which then forward to rewardListener.
                rewardedAd = MobileAds.getRewardedVideoAdInstance(ctx);
                rewardedAd.setRewardedVideoAdListener(this);
            }
            // Reward reloads only when status is neither "suc" nor "loading". Unlike the other
            // formats, an expired "suc" ad is not replaced here.
            if (!TextUtils.equals(status, "suc") && !TextUtils.equals(status, "loading")) {
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                // There is no test-mode unit for this format; pid is passed with each loadAd call.
                rewardedAd.loadAd(pid, new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());

                lastRequestTime = System.currentTimeMillis();
                status = "loading";
                AdLog.log();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * 检查是否已经成功加载完毕，可以显示了
     */
    @Override
    public boolean checkAd() {
        // A child instance reports its parent's readiness instead of its own.
        if (parent != null) {
            return parent.checkAd();
        }
        // Checks every format's object, not only the one named by type. Interstitial and reward
        // must also report isLoaded.
        if ((interstitialAd != null && interstitialAd.isLoaded() && TextUtils.equals(status, "suc"))) {
            return true;
        }
        // Banner and native need only a non-null object and status "suc", so a successful ad
        // counts as ready here even when expired.
        if (bannerView != null && TextUtils.equals(status, "suc")) {
            return true;
        }
        if (nativeAd != null && TextUtils.equals(status, "suc")) {
            return true;
        }
        if (rewardedAd != null && TextUtils.equals(status, "suc") && rewardedAd.isLoaded()) {
            return true;
        }
        // When no format object is ready, AdBase decides.
        return super.checkAd();
    }

    /**
     * 获得广告控件，按需求转化为对应控件
     */
    @Override
    public Object getAd() {
        // Returns the object for the format named by type, so callers cast according to type; it
        // returns null when nothing is ready or the type is unknown.
        if (parent != null)
            return parent.getAd();
        // The result of super.getAd() is not used.
        super.getAd();
        if (TextUtils.equals(type, "interstitial")) {
            // Interstitial requires isLoaded but not status "suc". Banner requires "suc". Native
            // needs only a non-null ad, which may be an older one kept during a reload.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                return interstitialAd;
            }
        } else if (TextUtils.equals(type, "native")) {
            if (nativeAd != null)
                return nativeAd;
        } else if (TextUtils.equals(type, "banner")) {
            if (bannerView != null && TextUtils.equals(status, "suc"))
                return bannerView;
        } else if (TextUtils.equals(type, "reward")) {
            // Returns the rewarded instance whether or not it has loaded, so callers should call
            // checkAd first.
            return rewardedAd;
        }
        return null;
    }

    /**
     * This load path is used by destroy to rebuild a banner and by ZmobRetryTask. It logs once
     * before a format is chosen, so a call that then returns early still logs.
     */
    @Override
    public void updateAd(Context ctx) {
        if (parent != null)
            return;
        // 需要加载
        int clickCount = AdManager.getPrefInt(ctx, "daily_click_ad");
        int showCount = AdManager.getPrefInt(ctx, "daily_show_ad");
        int dailyReq = AdManager.getPrefInt(ctx, "daily_req_ad_filled")
                + AdManager.getPrefInt(ctx, "daily_req_ad_no_filled");
        // Same daily gate as loadAd: loading is skipped only when all three counters are over
        // their limits.
        if (dailyReq > AdManager.dailyRequestLimit && showCount > AdManager.dailyShowLimit
                && clickCount > AdManager.dailyClickLimit)
            return;

        if (!AdManager.shouldUseAds(ctx)) {
            return;
        }
        if (!AdManager.adsEnabled)
            return;
        AdLog.log();
        // Same replacement rules as loadAd. Status and time are set once at the end, and only for
        // a known type that actually started a load.
        if (TextUtils.equals(type, "interstitial")) {
            if (interstitialAd != null) {
                // 1. 已经加载了或者 正在加载为创建，直接返回
                if (!(TextUtils.equals(status, "fail") || TextUtils.equals(status, "none"))) {
                    if (!(TextUtils.equals(status, "suc") && isExpired())) {
                        return;
                    }
                }
            }
            interstitialAd = new InterstitialAd(ctx);
            interstitialAd.setAdListener(adListener);
            interstitialAd.setAdUnitId(AdManager.testMode
                    ? "ca-app-pub-3940256099942544/1033173712" : pid);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else if (TextUtils.equals(type, "native")) {
            if (!TextUtils.equals(status, "fail") && !TextUtils.equals(status, "none")) {
                if (!(TextUtils.equals(status, "suc") && isExpired())) {
                    return;
                }
            }
            nativeLoader = AdManager.testMode
                    ? new AdLoader.Builder(ctx, "ca-app-pub-3940256099942544/2247696110").forUnifiedNativeAd(this)
                    .withNativeAdOptions(nativeOptions)
                    .withAdListener(adListener)
                    .build()
                    : new AdLoader.Builder(ctx, pid).forUnifiedNativeAd(this)
                    .withNativeAdOptions(nativeOptions)
                    .withAdListener(adListener)
                    .build();
            nativeLoader.loadAd(new AdRequest.Builder().build());
        } else if (TextUtils.equals(type, "banner")) {
            if (bannerView != null) {
                if (!(TextUtils.equals(status, "fail") || TextUtils.equals(status, "none"))) {
                    if (!(TextUtils.equals(status, "suc") && isExpired())) {
                        return;
                    }
                }
            }
            bannerView = new AdView(ctx);
            bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            bannerView.setAdUnitId(AdManager.testMode
                    ? "ca-app-pub-3940256099942544/6300978111" : pid);
            bannerView.setAdListener(adListener);
            bannerView.loadAd(new AdRequest.Builder().build());
        } else if (TextUtils.equals(type, "reward")) {
            if (rewardedAd == null) {
                rewardedAd = MobileAds.getRewardedVideoAdInstance(ctx);
                rewardedAd.setRewardedVideoAdListener(this);
            }
            // For reward, a call made while status is "suc" or "loading" returns before the shared
            // stamp, so lastRequestTime keeps the previous request's time.
            if (!TextUtils.equals(status, "suc") && !TextUtils.equals(status, "loading")) {
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                rewardedAd.loadAd(pid, new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            } else {
                return;
            }
        } else {
            // An unknown type leaves status and lastRequestTime untouched.
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        status = "loading";
    }

    /**
     * 销毁当前的广告对象；横幅广告销毁后会重新请求
     */
    @Override
    public void destroy(Context ctx) {
        // A child forwards destruction to its parent and leaves its own fields untouched.
        if (parent != null) {
            parent.destroy(ctx);
            return;
        }
        // Reset before the banner reload below so that updateAd's status guard lets a new banner
        // be created.
        status = "none";
        // AdBase's destroy runs after status is reset and before the format objects are dropped.
        super.destroy(ctx);
        if (TextUtils.equals(type, "banner")) {
            if (bannerView != null) {
                // The field is cleared before destroy, so it never points at a destroyed view.
                AdView view = bannerView;
                bannerView = null;
                view.destroy();
            }
            // With a null context the reload is skipped, leaving no banner and status "none" until
            // the next load.
            if (ctx != null) {
                // The replacement banner is built on the application context rather than the ctx
                // passed in.
                updateAd(ctx.getApplicationContext());
            }
            return;
        } else if (TextUtils.equals(type, "native")) {
            if (nativeAd != null) {
                UnifiedNativeAd view = nativeAd;
                nativeAd = null;
                view.destroy();
            }
            return;
        } else if (TextUtils.equals(type, "interstitial")) {
            // The interstitial gets no destroy call; clearing the reference, with status already
            // "none", lets the next load build a new one.
            interstitialAd = null;
            return;
        } else if (TextUtils.equals(type, "reward")) {
            // The rewarded instance is kept for reuse; only the forwarding callback is dropped.
            rewardListener = null;
        }
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Success is reported before the new ad is stored, so code run by onAdLoadSuccess still
        // sees the previous nativeAd.
        onAdLoadSuccess();
        nativeAd = unifiedNativeAd;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The listener runs before the reset, so a checkAd made from inside the callback still
        // sees the old status.
        if (rewardListener != null)
            rewardListener.onRewarded(rewardItem);
        // Reset so the next loadAd requests a fresh rewarded ad.
        status = "none";
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (rewardListener != null)
            rewardListener.onRewardedVideoAdClosed();
        // Reset so the next loadAd requests a fresh rewarded ad.
        status = "none";
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        AdLog.log();
        // "fail" lets the next loadAd or updateAd retry.
        status = "fail";
        // Stats are reported only once AdManager.application is set, but status becomes "fail"
        // either way.
        if (AdManager.application != null)
            AdStats.report(AdManager.application, "new_reward_ad_req_p", "fail");
        if (rewardListener != null)
            rewardListener.onRewardedVideoAdFailedToLoad(i);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (rewardListener != null)
            rewardListener.onRewardedVideoAdLeftApplication();
        // Reset so the next loadAd requests a fresh rewarded ad.
        status = "none";
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The listener hears onRewardedVideoAdLoaded last, after onAdLoadSuccess and the stats
        // report.
        onAdLoadSuccess();
        if (AdManager.application != null)
            AdStats.report(AdManager.application, "new_reward_ad_req_p", "succ");
        if (rewardListener != null)
            rewardListener.onRewardedVideoAdLoaded();
    }

    /**
     * Opened, completed and started are pure pass-throughs that leave status as it was.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        if (rewardListener != null)
            rewardListener.onRewardedVideoAdOpened();
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (rewardListener != null)
            rewardListener.onRewardedVideoCompleted();
    }

    @Override
    public void onRewardedVideoStarted() {
        if (rewardListener != null)
            rewardListener.onRewardedVideoStarted();
    }


}
