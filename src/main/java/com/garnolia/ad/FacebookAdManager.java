/*
 * Manages Facebook Audience Network ads of three kinds (interstitial, native and banner) for one
 * slot whose kind comes from the inherited type field. loadAd and updateAd pass a chain of guards
 * (Facebook app installed, request permission, daily counters, ads switch) before building or
 * reusing the SDK object for that type, setting status to "loading" and stamping lastRequestTime.
 * SDK callbacks on this object then move status and bump the daily counters that those guards
 * read. checkAd and getAd report whether a loaded ad is ready, and the static showNativeAd renders
 * the next native ad into a container. When parent is set, most calls are handed to it.
 */
package com.garnolia.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.garnolia.ad.util.AdLog;
import com.garnolia.ad.util.DensityUtil;
import com.garnolia.ad.util.AdStats;
import com.garnolia.ad.util.AdConfigInitializer;
import com.garnolia.ad.service.MixAdIntentService;

/**
 * Implements both listener interfaces so one instance receives interstitial and banner callbacks
 * (onError, onAdLoaded, onAdClicked, onLoggingImpression) and native manager callbacks
 * (onAdsLoaded, onAdError).
 */
public final class FacebookAdManager extends AdBase implements
        InterstitialAdListener, NativeAdsManager.Listener {

    private InterstitialAd interstitialAd;
    private NativeAdsManager nativeAdsManager;
    private AdView bannerAd;
    /**
     * Process-wide cache of the install check: -1 means not checked yet, 1 means the Facebook app
     * was found, and 0 means it was not found or the lookup threw. Because the field is static,
     * the first answer holds for every instance until the process restarts.
     */
    private static int facebookCheckState = -1;
    // native ads already consumed from the current manager
    private int nativeShowCount = 0;

    /**
     * Takes the next ad from the object getAd returns, which is a NativeAdsManager only for a
     * native slot with unconsumed ads left. Returns false for a null container or when no ad comes
     * back. It does not touch nativeShowCount; that count is advanced by destroy.
     */
    public static boolean showNativeAd(FacebookAdManager adManager, Context context, ViewGroup adContainerView) {
        if(adContainerView == null ) {
            return false;
        }
        Object obj = adManager.getAd();
        NativeAd nativeAd = null;
        if(obj instanceof NativeAdsManager) {
            nativeAd = ((NativeAdsManager) obj).nextNativeAd();
        }
        if(nativeAd != null) {
            // Clears any earlier view registration of this ad before it is rendered into a new
            // view.
            nativeAd.unregisterView();
            View adView = NativeAdView.render(context, nativeAd);
            // A fixed 380 dp height is converted to pixels for the current screen density, while
            // the width fills the container.
            int height = DensityUtil.dpToPx(380.0F, context.getResources().getDisplayMetrics());
            adContainerView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            nativeAd.setAdListener(new AdClickListener());
            return true;
        }
        return false;
    }

    private static boolean isFacebookInstalled(Context context) {
        // Only the first call asks the PackageManager; later calls read the cached state.
        if(facebookCheckState == -1) {
            PackageManager packageManager = context.getPackageManager();
            boolean ret = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so the
                // catch below is the usual not-installed path.
                ret = packageManager.getPackageInfo("com.facebook.katana", 0) != null;
                if(ret) facebookCheckState = 1;
                else facebookCheckState = 0;
            }catch (Exception e) {
                e.printStackTrace();
                facebookCheckState = 0;
            }
        }
        if(facebookCheckState == 0) {
            AdLog.log();
            return false;
        }
        return true;
    }

    @Override
    public void loadAd(Context context) {
        if(!isFacebookInstalled(context)) {
            AdLog.log();
            return;
        }
        // In test mode requests go ahead whatever canRequestAds returns.
        if(!(AdManager.testMode || MixAdIntentService.canRequestAds(context))) {
            return;
        }
        int dailyClickCount = AdManager.getPrefInt(context, "daily_click_ad");
        int dailyShowCount = AdManager.getPrefInt(context, "daily_show_ad");
        int dailyRequestCount = AdManager.getPrefInt(context, "daily_req_ad_filled") + AdManager.getPrefInt(context, "daily_req_ad_no_filled");
        // Returns only when all three daily counts exceed their limits, so any one count at or
        // below its limit lets the load go on. For example, 50 requests over a limit of 40 and 10
        // shows over a limit of 8 still load if clicks are 2 against a limit of 5.
        if (dailyRequestCount > AdManager.dailyRequestLimit && dailyShowCount > AdManager.dailyShowLimit && dailyClickCount > AdManager.dailyClickLimit) {
            return;
        }
        if(!AdManager.shouldUseAds(context)){
            return;
        }
        if(!AdManager.adsEnabled) return;
        // A slot with a parent hands the whole load to it once the shared guards above have
        // passed.
        if(parent != null) {
            parent.loadAd(context);
            return;
        }
        super.loadAd(context);
        if (TextUtils.equals(type, "interstitial")) {
            // An existing interstitial is kept, and nothing is requested, unless its status is
            // "fail" or "none", or "suc" with isExpired() true. A "loading" status therefore also
            // blocks a second request.
            if(interstitialAd != null && !TextUtils.equals(status, "fail")
                    && !TextUtils.equals(status, "none")
                    && !(TextUtils.equals(status, "suc") && isExpired()) ) {
                return;
            }
            if(AdManager.testMode) {
                interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
            }
            else {
                interstitialAd = new InterstitialAd(context, pid);
            }
            interstitialAd.setAdListener(this);

            // Setting "loading" before the request lets later loadAd and updateAd calls see that a
            // load is in flight.
            status = "loading";
            lastRequestTime = System.currentTimeMillis();
            interstitialAd.loadAd();
        }
        else if(TextUtils.equals(type, "native")) {
            // Outside test mode, a load already in flight or an empty pid ends the call; test mode
            // skips both checks.
            if(!AdManager.testMode) {
                if(TextUtils.equals(status, "loading")
                        || TextUtils.isEmpty(pid)) {
                    return;
                }
            }
            // Reuse also ends when the manager is used up. With 2 unique ads loaded and
            // nativeShowCount at 2 after two destroy calls, the last condition is false and a new
            // manager is built.
            if(nativeAdsManager != null && !TextUtils.equals(status, "fail")
                    && !TextUtils.equals(status, "none")
                    && !(TextUtils.equals(status, "suc") && isExpired())
                    && !(nativeAdsManager.getUniqueNativeAdCount() > 0 && nativeAdsManager.getUniqueNativeAdCount() == nativeShowCount) ) {
                return;
            }
            // Reset before the new manager so the consumed count starts from zero for its ads and
            // checkAd sees them as available.
            nativeShowCount = 0;
            if(AdManager.testMode) {
                // Asks for 2 ads only while lastRequestTime is unset (<= 0), that is, on the first
                // native request and the first after a destroy. Every other request here asks for 1.
                nativeAdsManager = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", lastRequestTime <= 0 ? 2 : 1);
            }
            else {
                nativeAdsManager = new NativeAdsManager(context, pid, lastRequestTime <= 0 ? 2 : 1);
            }
            nativeAdsManager.setListener(this);
            status = "loading";
            // Auto refresh is turned off so the manager keeps the fixed set of ads that
            // nativeShowCount is counted against.
            nativeAdsManager.disableAutoRefresh();

            lastRequestTime = System.currentTimeMillis();
            nativeAdsManager.loadAds();
        }
        else if(TextUtils.equals(type, "banner")) {
            // The banner branch has no early return: a kept banner still gets its listener set and
            // loadAd called again. A new AdView is built only when none exists, the last one
            // failed or was destroyed, or a "suc" one has expired.
            if((bannerAd == null
                    || TextUtils.equals(status, "fail")
                    || TextUtils.equals(status, "none")
                    || TextUtils.equals(status, "suc") && isExpired() )) {
                // Outside test mode an empty pid ends the call before a banner is built.
                if(!AdManager.testMode && TextUtils.isEmpty(pid)) return;
                bannerAd = new AdView(context, pid, AdSize.RECTANGLE_HEIGHT_250);
            }
            bannerAd.setAdListener(this);

            status = "loading";
            lastRequestTime = System.currentTimeMillis();
            bannerAd.loadAd();
        }
    }

    @Override
    public boolean checkAd() {
        if(parent != null) return parent.checkAd();
        super.checkAd();
        // A null type makes this string switch throw NullPointerException; an unknown type falls
        // through to false.
        switch (type) {
            case "interstitial":
                return interstitialAd != null && interstitialAd.isAdLoaded();
            case "native":
                // Native is ready while the current manager holds more unique ads than destroy has
                // counted as consumed; for example, 2 loaded and 1 consumed gives true.
                return (nativeAdsManager != null && nativeAdsManager.getUniqueNativeAdCount() > nativeShowCount);
            case "banner":
                // Banner readiness rests only on status being "suc"; isExpired() is not consulted
                // here.
                return (bannerAd != null && "suc".equals(status));
        }
        return false;
    }

    @Override
    public Object getAd() {
        if(parent != null) return parent.getAd();
        super.getAd();
        // Mirrors checkAd case by case: each branch returns its ad object exactly when checkAd
        // would return true, and null otherwise. For native it returns the whole manager, from
        // which showNativeAd pulls single ads.
        switch (type) {
            case "interstitial":
                return interstitialAd != null && interstitialAd.isAdLoaded() ? interstitialAd : null;
            case "native":
                if ((nativeAdsManager != null && nativeAdsManager.getUniqueNativeAdCount() > nativeShowCount)) {
                    return nativeAdsManager;
                } else {
                    return null;
                }
            case "banner":
                return TextUtils.equals(status, "suc") ? bannerAd : null;
        }
        return null;
    }

    @Override
    public void updateAd(Context context) {
        // onInterstitialDismissed calls this with AdManager.application.
        if(context == null) return;
        boolean isInstalled = isFacebookInstalled(context);
        boolean networkAvailable = AdConfigInitializer.isNetworkConnected();
        if(!isInstalled) {
            AdLog.log();
        }
        // Both analytics events are logged on every call that has a context, before any later
        // guard can return.
        AdStats.logEvent(context, "newad_fb_request_fb_para", isInstalled ? "hasfb" : "nofb");
        AdStats.logEvent(context, "newad_fb_request_conn_para", networkAvailable ? "hasconn" : "noconn");
        if(!isInstalled || !networkAvailable) return;

        if(!(AdManager.testMode || MixAdIntentService.canRequestAds(context))) {
            return;
        }

        // Unlike loadAd, a slot with a parent does not delegate here; the call simply does
        // nothing.
        if (this.parent != null) return;

        int dailyClickCount = AdManager.getPrefInt(context, "daily_click_ad");
        int dailyShowCount = AdManager.getPrefInt(context, "daily_show_ad");
        int dailyRequestCount = AdManager.getPrefInt(context, "daily_req_ad_filled") + AdManager.getPrefInt(context, "daily_req_ad_no_filled");
        if (dailyRequestCount > AdManager.dailyRequestLimit && dailyShowCount > AdManager.dailyShowLimit && dailyClickCount > AdManager.dailyClickLimit) {
            return;
        }
        if(!AdManager.shouldUseAds(context)){
            return;
        }
        if (!AdManager.adsEnabled) return;

        super.updateAd(context);
        if (TextUtils.equals(type, "interstitial")) {
            // An interstitial refreshes only when it is absent, failed or destroyed; unlike
            // loadAd, an expired "suc" ad is left in place.
            if (interstitialAd == null || TextUtils.equals(status, "fail")
                    || TextUtils.equals(status, "none")) {
                if (AdManager.testMode) {
                    interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
                } else {
                    interstitialAd = new InterstitialAd(context, pid);
                }
                interstitialAd.setAdListener(this);
                lastRequestTime = System.currentTimeMillis();
                status = "loading";
                interstitialAd.loadAd();
            }
        } else if (TextUtils.equals(type, "native")) {
            if ((nativeAdsManager == null
                    || TextUtils.equals(status, "fail")
                    || TextUtils.equals(status, "none")
                    || (TextUtils.equals(status, "suc") && isExpired())
                    || (nativeAdsManager.getUniqueNativeAdCount() > 0 && nativeAdsManager.getUniqueNativeAdCount() == nativeShowCount))) {
                nativeShowCount = 0;
                // In test mode the request goes out even while a load is in flight. Outside test
                // mode, "loading" blocks a second manager and an empty pid ends the call.
                if (AdManager.testMode) {
                    // updateAd always asks for 2 native ads, whatever lastRequestTime holds.
                    nativeAdsManager = new NativeAdsManager(context, "YOUR_PLACEMENT_ID", 2);
                    nativeAdsManager.setListener(this);
                    status = "loading";
                    nativeAdsManager.disableAutoRefresh();

                    lastRequestTime = System.currentTimeMillis();
                    nativeAdsManager.loadAds();
                } else if (!TextUtils.equals(status, "loading")) {
                    if (TextUtils.isEmpty(pid)) return;
                    nativeAdsManager = new NativeAdsManager(context, pid, 2);
                    nativeAdsManager.setListener(this);
                    status = "loading";
                    nativeAdsManager.disableAutoRefresh();

                    lastRequestTime = System.currentTimeMillis();
                    nativeAdsManager.loadAds();
                }
            }
        } else if (TextUtils.equals(type, "banner")) {
            if ((bannerAd == null
                    || TextUtils.equals(status, "fail")
                    || TextUtils.equals(status, "none")
                    || TextUtils.equals(status, "suc") && isExpired())) {
                if (!AdManager.testMode && TextUtils.isEmpty(pid)) return;
                bannerAd = new AdView(context, pid, AdSize.RECTANGLE_HEIGHT_250);
            }
            bannerAd.setAdListener(this);

            status = "loading";
            lastRequestTime = System.currentTimeMillis();
            bannerAd.loadAd();
        }
    }

    @Override
    public void destroy(Context context) {
        if(parent != null) {
            parent.destroy(context);
            return;
        }
        super.destroy(context);
        if (TextUtils.equals(type, "interstitial")) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                // A status of "none" makes the next loadAd or updateAd build a fresh ad object.
                status = "none";
            }
        }else if (TextUtils.equals(type, "native")) {
            // For native, destroy releases nothing. It only marks one more ad of the current
            // manager as consumed, and checkAd, getAd and the reuse checks in loadAd and updateAd
            // compare that count against getUniqueNativeAdCount().
            nativeShowCount ++;
        } else if (TextUtils.equals(type, "banner")) {
            if (bannerAd != null) {
                bannerAd.destroy();
                status = "none";
            }
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        AdLog.log();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Dropping the shown interstitial and setting "none" before updateAd lets updateAd's null
        // check start a fresh request right away.
        if(interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
            status = "none";
        }
        updateAd(AdManager.application);
        AdLog.log();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Counts a no-fill for any ad reporting through this listener, but only interstitial state
        // is dropped and marked "fail" here.
        AdManager.incrementDailyCounter(AdManager.application, "daily_req_ad_no_filled");
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
            status = "fail";
            AdLog.log();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial and banner loads end here, native loads arrive at onAdsLoaded, and both go
        // through onAdLoadSuccess.
        onAdLoadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // This counter and the show counter below feed the daily limit checks in loadAd and
        // updateAd.
        AdManager.incrementDailyCounter(AdManager.application, "daily_click_ad");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AdManager.incrementDailyCounter(AdManager.application, "daily_show_ad");
    }

    @Override
    public void onAdsLoaded() {
        onAdLoadSuccess();
    }

    @Override
    public void onAdError(AdError adError) {
        AdLog.log();
        AdManager.incrementDailyCounter(AdManager.application, "daily_req_ad_no_filled");
        status = "fail";
        // Clearing the manager makes the next loadAd or updateAd build a new one instead of
        // reusing the failed one.
        nativeAdsManager = null;
    }
}
