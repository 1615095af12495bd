/*
 * Loads a JSON ad configuration into per-source ad objects, orders them by a configured priority,
 * and then picks and shows one ready ad, either into a container or full screen. A single lazily
 * created instance holds the parsed lists and a Handler that staggers loads and retries. The
 * constructor parses the config, rolls the daily request, fill, show and click counters over in
 * the charging_version_name preferences, and reads the daily limits. Callers start loading with
 * loadAds or scheduleLoads and display an ad with showAd, which falls back to pickAdToShow. A
 * successful show is reported to MixAdIntentService.
 */
package com.garnolia.ad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lib.ch.ChargingVersionService;
import com.garnolia.ad.activity.AppRecommendActivity;
import com.garnolia.ad.service.AppRecommendIntentService;
import com.garnolia.ad.service.MixAdIntentService;
import com.garnolia.ad.util.AdConfigInitializer;
import com.garnolia.ad.util.AdStats;
import com.garnolia.ad.util.DensityUtil;
import com.garnolia.ad.util.SharedPrefsHelper;
import com.garnolia.ad.view.NativeTemplateStyle;
import com.garnolia.ad.view.TemplateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {

    /**
     * Set only when the context passed to the constructor is itself an Application; otherwise it
     * is left untouched.
     */
    public static Application application;
    public static boolean debugMode;
    static boolean adsEnabled = true;
    private static AdManager instance;
    /**
     * Cached result of the installer check: once true it is never checked again, while false is
     * rechecked on every shouldUseAds call.
     */
    private static boolean fromPlayStore;
    public static boolean useTestConfig;
    public static boolean testMode;

    /**
     * These daily caps are copied from MixAdIntentService when the instance is built and are not
     * refreshed afterwards in this class.
     */
    protected static int dailyRequestLimit;
    protected static int dailyShowLimit;
    protected static int dailyClickLimit;

    private boolean mobAdsInitialized;
    /**
     * Entries are grouped by ad_place, and an empty map is the test for whether the config still
     * needs parsing.
     */
    private HashMap<String, ArrayList<AdBase>> adsByPlace = new HashMap<>();
    /**
     * Holds the first entry seen for each pid; later entries with the same pid are linked to it as
     * their parent instead.
     */
    private HashMap<String, AdBase> adsByPid = new HashMap<>();

    /**
     * Every accepted entry, in the order used for loading and picking once priority reordering has
     * been applied.
     */
    private ArrayList<AdBase> ads = new ArrayList<>();

    private AdManager(Context context) {
        // Only an Application is stored, so an Activity passed here is not kept in the static
        // field.
        if (context instanceof Application) {
            application = (Application) context;
        }
        MixAdIntentService.start(context);
        AppRecommendIntentService.start(context);

        // Created before parsing and scheduling, because loads, retries and the native preload
        // task are posted to it. It binds to the looper of the thread running this constructor.
        handler = new Handler();
        if (adsByPlace.size() == 0) {
            try {
                parseConfig(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AdConfigInitializer.init(context);

        SharedPreferences sp = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        // The day rollover compares the stored day-of-year (1 to 366, so 0 means never stored)
        // with today's.
        int storeDay = sp.getInt("upload_current_day", 0);
        int currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // On the first run, today is only recorded and nothing is logged.
        if (storeDay == 0) {
            SharedPrefsHelper.getInstance(context)
                    .saveInt("charging_version_name", "upload_current_day", currDay);
        } else {
            if (currDay != storeDay) {
                // When the day changes, the previous day's four counters are logged first and then
                // cleared. For example, with 45 stored and today 46, the counts of day 45 are sent
                // as events, 46 is saved, and the new day counts from zero.
                AdStats.logEvent(context, "ad_req_filled_para", "" + sp.getInt("daily_req_ad_filled", 0));
                AdStats.logEvent(context, "ad_req_no_filled_para", "" + sp.getInt("daily_req_ad_no_filled", 0));
                AdStats.logEvent(context, "ad_show_para", "" + sp.getInt("daily_show_ad", 0));
                AdStats.logEvent(context, "ad_click_para", "" + sp.getInt("daily_click_ad", 0));

                SharedPrefsHelper.getInstance(context)
                        .putInt("charging_version_name", "upload_current_day", currDay)
                        .remove("charging_version_name", "daily_click_ad")
                        .remove("charging_version_name", "daily_show_ad")
                        .remove("charging_version_name", "daily_req_ad_no_filled")
                        .remove("charging_version_name", "daily_req_ad_filled")
                        .apply("charging_version_name");
            }
        }

        // Read after the config parse and the counter reset; being protected static, these values
        // are readable by other classes in this package.
        dailyRequestLimit = MixAdIntentService.getDailyRequestLimit(context);
        dailyShowLimit = MixAdIntentService.getDailyShowLimit(context);
        dailyClickLimit = MixAdIntentService.getDailyClickLimit(context);

        shouldUseAds(context);
    }

    /**
     * Returns true in debug or test mode; otherwise true only when the installing package is the
     * Play Store (com.android.vending). A thrown exception leaves the flag false, so the next call
     * tries the lookup again.
     */
    static boolean shouldUseAds(Context context) {
        if (!fromPlayStore) {
            try {
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                fromPlayStore = TextUtils.equals(installer, "com.android.vending");
            } catch (Exception e) {
                // ignore
            }
        }

        if (debugMode) {
            return true;
        }

        if (testMode) {
            return true;
        }

        return fromPlayStore;
    }

    /**
     * Reads a counter from the same preferences file as the daily counters; a null context or a
     * missing key gives 0.
     */
    public static int getPrefInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Lazily creates the single instance. The context from the first call is the one used to parse
     * the config and start the services, and contexts passed later are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Reads the value, adds one and writes it back, so a key that was absent becomes 1; a null
     * context does nothing.
     */
    public static void incrementDailyCounter(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt(key, 0) + 1;
        SharedPrefsHelper.getInstance(context)
                .saveInt("charging_version_name", key, value);
    }

    /**
     * 定义广告优先级
     */
    String prioritySource = "0";

    /**
     * Builds ads, adsByPid and adsByPlace from the config string. For ad_priority_source, 0 keeps
     * config order, admob or fb moves that source to the front, and admob_fb or fb_admob
     * interleaves the two sources. Any other value, including an empty string from a missing key,
     * also keeps config order.
     */
    private void parseConfig(Context context) throws JSONException {
        String adCfg = MixAdIntentService.getAdConfig(context);

        // Both flags must be set for the built-in test config to replace the fetched one.
        if (testMode && useTestConfig) {
            adCfg = "{\n" +
                    "    \"ad_g_appid\":\"ca-app-pub-3940256099942544~3347511713\",\n" +
                    "    \"ad_priority_source\":fb,\n" +
                    "    \"ad_cache_f\":1,\n" +
                    "    \"ads_v3\":[\n" +
                    "      { \n" +
                    "        \"ad_place\":cy1,\n" +
                    "        \"ad_pid\":\"admob_cy1\",\n" +
                    "        \"ad_source\":admob,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      { \n" +
                    "        \"ad_place\":app_open,\n" +
                    "        \"ad_pid\":\"admob_cy2\",\n" +
                    "        \"ad_source\":admob,\n" +
                    "        \"ad_type\":app_open},\n" +
                    "      { \n" +
                    "        \"ad_place\":cy3,\n" +
                    "        \"ad_pid\":\"admob_cy3\",\n" +
                    "        \"ad_source\":admob,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      { \n" +
                    "        \"ad_place\":cy4,\n" +
                    "        \"ad_pid\":\"fb_cy4\",\n" +
                    "        \"ad_source\":fb,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      { \n" +
                    "        \"ad_place\":cy5,\n" +
                    "        \"ad_pid\":\"fb_cy5\",\n" +
                    "        \"ad_source\":fb,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      { \n" +
                    "        \"ad_place\":cy6,\n" +
                    "        \"ad_pid\":\"fb_cy6\",\n" +
                    "        \"ad_source\":fb,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      { \n" +
                    "        \"ad_place\":app_big_res,\n" +
                    "        \"ad_pid\":\"1\",\n" +
                    "        \"ad_source\":zmob,\n" +
                    "        \"ad_type\":interstitial},\n" +
                    "      ]\n" +
                    "    }";
        }

        if (!TextUtils.isEmpty(adCfg)) {
            JSONObject object = new JSONObject(adCfg);
            prioritySource = object.optString("ad_priority_source");

            // MobileAds is initialized at most once per instance, and only when a non-empty config
            // arrives.
            if (!mobAdsInitialized) {
                mobAdsInitialized = true;
                MobileAds.initialize(context);
            }

            // The newest key wins: ads_v3, then ads_v2, then ads. If none is present, nothing is
            // built.
            String adsCfg = object.optString("ads_v3");
            if (TextUtils.isEmpty(adsCfg)) {
                adsCfg = object.optString("ads_v2");
            }
            if (TextUtils.isEmpty(adsCfg)) {
                adsCfg = object.optString("ads");
            }

            if (TextUtils.isEmpty(adsCfg)) {
                return;
            }

            JSONArray array = new JSONArray(adsCfg);
            for (int i = 0; i < array.length(); i++) {
                JSONObject adObj = array.optJSONObject(i);
                if (adObj != null) {
                    String place = adObj.optString("ad_place");
                    String source = adObj.optString("ad_source");
                    String type = adObj.optString("ad_type");
                    String pid = adObj.optString("ad_pid");
                    // ad_req_tongyi defaults to 1, so an entry without it is enabled; 0 or a
                    // negative value disables it.
                    boolean reqEnabled = adObj.optInt("ad_req_tongyi", 1) > 0;

                    // For admob entries, each underscore in the pid becomes a slash, so admob_cy1
                    // in the test config becomes admob/cy1.
                    if (TextUtils.equals(source, "admob")) {
                        pid = pid.replace("_", "/");
                    }

                    AdBase.AdConfig builder = new AdBase.AdConfig();
                    builder.source = source;
                    builder.pid = pid;
                    builder.place = place;
                    builder.type = type;
                    builder.enabled = reqEnabled;
                    // A null from create means the entry is skipped entirely.
                    AdBase adBase = builder.create();
                    if (adBase != null) {
                        boolean isAdMobOrFb = TextUtils.equals("fb", adBase.source) || TextUtils.equals("admob", adBase.source);
                        // When the only-US flag is set and the country is us, AdMob and Facebook
                        // entries are dropped before reaching any list; other sources still pass.
                        if (ChargingVersionService.isOnlyUsUserReqAd(context) && TextUtils.equals("us", MixAdIntentService.getCountry(context)) && isAdMobOrFb) {
                            continue;
                        }
                        ads.add(adBase);

                        // For duplicate pids, the first entry stays in adsByPid and each later one
                        // is linked to it via setParent. All of them still go into ads and
                        // adsByPlace.
                        AdBase dup = adsByPid.get(adBase.pid);
                        if (dup != null) {
                            adBase.setParent(dup);
                        } else {
                            adsByPid.put(adBase.pid, adBase);
                        }

                        ArrayList<AdBase> adList = adsByPlace.get(place);
                        if (adList == null) {
                            adList = new ArrayList<>();
                            adsByPlace.put(place, adList);
                        }
                        adList.add(adBase);
                    }
                }
            }
        }

        // Reordering needs at least two entries.
        if (ads.size() > 1) {
            if (TextUtils.equals(prioritySource, "0")) {
                return;
            }

            if (TextUtils.equals(prioritySource, "admob") || TextUtils.equals(prioritySource, "fb")) {
                // Collections.sort is stable, and the comparator treats every non-priority source
                // as equal. As a result, the priority source moves to the front and the rest keep
                // their config order.
                Collections.sort(ads, new AdPriorityComparator(this));
            } else if (TextUtils.equals(prioritySource, "admob_fb") || TextUtils.equals(prioritySource, "fb_admob")) {
                // Interleaves by index. For example, admob [A1, A2] and fb [F1] with admob_fb give
                // A1, F1, A2, followed by entries of other sources in config order.
                boolean isAdMobFirst = TextUtils.equals(prioritySource, "admob_fb");

                ArrayList<AdBase> facebookAdList = new ArrayList<>();
                ArrayList<AdBase> adMobAdList = new ArrayList<>();
                ArrayList<AdBase> otherAdList = new ArrayList<>();

                for (int i = 0; i < ads.size(); i++) {
                    AdBase adBase = ads.get(i);
                    if (TextUtils.equals("fb", adBase.source)) {
                        facebookAdList.add(adBase);
                    } else if (TextUtils.equals("admob", adBase.source)) {
                        adMobAdList.add(adBase);
                    } else {
                        otherAdList.add(adBase);
                    }
                }

                ads.clear();

                int maxSize = Math.max(adMobAdList.size(), facebookAdList.size());
                for (int i = 0; i < maxSize; i++) {
                    if (isAdMobFirst) {
                        if (i < adMobAdList.size()) {
                            ads.add(adMobAdList.get(i));
                        }
                        if (i < facebookAdList.size()) {
                            ads.add(facebookAdList.get(i));
                        }
                    } else {
                        if (i < facebookAdList.size()) {
                            ads.add(facebookAdList.get(i));
                        }
                        if (i < adMobAdList.size()) {
                            ads.add(adMobAdList.get(i));
                        }
                    }
                }

                // put ads of other sources last
                ads.addAll(otherAdList);
            }
        }
    }

    /**
     * Shows the given ad, or the one pickAdToShow chooses when adBase is null. Returns the shown
     * ad after reporting the show to MixAdIntentService. Returns null when nothing was shown: no
     * ad picked, a null loaded ad, a missing container where one is required, or an unmatched
     * source or type.
     */
    public final AdBase showAd(AdBase adBase, Context context, ViewGroup container) {
        if (adBase == null) {
            adBase = pickAdToShow(context);
        }

        boolean result = false;

        if (adBase != null) {
            switch (adBase.source) {
                case "zmob":
                    // A zmob ad is cast to RecommendAdSource. It still needs a non-null container
                    // even though it opens an activity instead of adding a view.
                    RecommendAdSource recommendAdSource = (RecommendAdSource) adBase;
                    if (container != null) {
                        if (recommendAdSource.recommendedAds.size() > 0 && recommendAdSource.adCount > 0) {
                            // The index is drawn below the smaller of adCount and the list size;
                            // for example, adCount 3 with 5 items picks one of the first three.
                            int randomCount = new Random().nextInt(Math.min(recommendAdSource.adCount, recommendAdSource.recommendedAds.size()));
                            AppRecommendIntentService.AppRecommendItem item;
                            if (randomCount < recommendAdSource.recommendedAds.size()) {
                                item = recommendAdSource.recommendedAds.get(randomCount);
                            } else {
                                item = recommendAdSource.recommendedAds.get(0);
                            }

                            AppRecommendActivity.start(context, item);
                            result = true;
                        }
                    }
                    break;

                case "admob":
                    switch (adBase.type) {
                        case "interstitial":
                            InterstitialAd interstitialAd = (InterstitialAd) adBase.getAd();
                            if (interstitialAd != null) {
                                interstitialAd.show();
                                result = true;
                            }
                            break;

                        case "native":
                            if (container != null) {
                                UnifiedNativeAd nativeAd = (UnifiedNativeAd) adBase.getAd();
                                // Inflated without attaching to the container, then added once it
                                // has been styled and bound.
                                TemplateView templateView = (TemplateView) LayoutInflater.from(context)
                                        .inflate(R.layout.a, container, false);
                                NativeTemplateStyle templateStyle = new NativeTemplateStyle.NativeTemplateStyleBuilder()
                                        .build();
                                templateView.setStyles(templateStyle);
                                templateView.setNativeAd(nativeAd);
                                container.addView(templateView);
                                // The cast assumes the template's first child sits in a
                                // FrameLayout; that child is centered inside the template.
                                View child = templateView.getChildAt(0);
                                if (child != null) {
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
                                    params.gravity = Gravity.CENTER;
                                }
                                result = true;
                            }
                            break;

                        case "banner":
                            AdView adView = (AdView) adBase.getAd();
                            if (container != null) {
                                // A banner view already attached elsewhere is not moved, and
                                // nothing is shown.
                                if (adView != null && adView.getParent() == null) {
                                    // The container's own layout params must be
                                    // MarginLayoutParams. The top margin grows by 5dp on each
                                    // show, while the bottom margin is set to exactly 5dp.
                                    int m5dp = DensityUtil.dpToPx(5f, context.getResources().getDisplayMetrics());
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                                    params.topMargin += m5dp;
                                    params.bottomMargin = m5dp;

                                    container.addView(adView);
                                    result = true;
                                }
                            }
                            break;
                    }
                    break;

                case "fb":
                    if ("interstitial".equals(adBase.type)) {
                        Object ad = adBase.getAd();
                        // The instanceof check also fails for a null ad, which leaves result
                        // false.
                        if (ad instanceof com.facebook.ads.InterstitialAd) {
                            ((com.facebook.ads.InterstitialAd) ad).show();
                            result = true;
                        }
                    } else if (TextUtils.equals("native", adBase.type)) {
                        // The preload task is queued on the handler, so it runs only after this
                        // call returns.
                        handler.post(new NativePreloadTask(this));
                        result = FacebookAdManager.showNativeAd((FacebookAdManager) adBase, context, container);
                    } else if (TextUtils.equals("banner", adBase.type)) {
                        if (container != null) {
                            Object ad = adBase.getAd();
                            if (ad instanceof com.facebook.ads.AdView) {
                                com.facebook.ads.AdView adView = (com.facebook.ads.AdView) ad;
                                // Unlike the AdMob banner, a Facebook banner is detached from its
                                // current parent and moved into the new container.
                                ViewParent parent = adView.getParent();
                                if (parent != null) {
                                    ((ViewGroup) parent).removeView(adView);
                                }
                                container.addView(adView);
                                result = true;
                            }
                        }
                    }
                    break;
            }
        }

        if (result) {
            MixAdIntentService.onAdShown(context);
            return adBase;
        }
        return null;
    }

    /**
     * Returns the first RecommendAdSource in priority order, or null when there is none.
     */
    public final RecommendAdSource getRecommendAd() {
        if (ads.size() == 0) {
            return null;
        }
        for (AdBase adBase : ads) {
            if (adBase instanceof RecommendAdSource) {
                return (RecommendAdSource) adBase;
            }
        }
        return null;
    }

    /**
     * Parses the config if nothing has been parsed yet, then schedules loads only when preloading
     * is enabled.
     */
    public final void loadAds(Context context) {
        if (adsByPlace.size() == 0) {
            try {
                parseConfig(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (MixAdIntentService.isPreloadEnabled(context)) {
            scheduleLoads(context);
        }
    }

    /**
     * Posts one DelayedLoadTask per ad, 2 seconds apart in priority order: the first runs at 0 ms,
     * the second at 2000 ms, the third at 4000 ms.
     */
    public final void scheduleLoads(Context context) {
        if (adsByPlace.size() == 0) {
            try {
                parseConfig(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (ads.size() > 0) {
            int i = 0;
            for (AdBase adBase : ads) {
                handler.postDelayed(new DelayedLoadTask(this, adBase, context), i * 2000);
                i++;
            }
        }
    }

    /**
     * Chooses the ad to show, or returns null; both canShowAd and isAdEnabled must allow it.
     * Walking ads in priority order, the first ready AdMob or Facebook ad is returned at once, and
     * later ads are neither checked nor retried. Sources other than zmob, admob and fb are never
     * checked and always get a RetryTask.
     */
    public final AdBase pickAdToShow(Context context) {
        AdBase result = null;

        if (ads.size() > 0) {
            boolean canShow = MixAdIntentService.canShowAd(context);

            boolean adEnabled = MixAdIntentService.isAdEnabled(context);
            if (!adEnabled) {
                canShow = false;
            }

            if (canShow) {
                AdBase zmobAdBase = null;
                int i = 1;
                for (final AdBase adBase : ads) {
                    if (TextUtils.equals(adBase.source, "zmob")) {
                        if (adBase.checkAd()) {
                            zmobAdBase = adBase;
                            // A ready zmob ad is only remembered, and the last ready one wins. The
                            // continue skips i++, so it does not take a retry delay slot.
                            continue;
                        }
                        if (handler != null) {
                            // Retry delays start at 2000 ms and grow by 2000 ms for each retried
                            // ad.
                            handler.postDelayed(new ZmobRetryTask(this, adBase, context), i * 2000);
                        }
                    } else {
                        if (TextUtils.equals(adBase.source, "admob") || TextUtils.equals(adBase.source, "fb")) {

                            if (adBase.checkAd()) {
                                return adBase;
                            }
                        }

                        if (handler != null) {
                            handler.postDelayed(new RetryTask(this, adBase, context), i * 2000);
                        }
                    }
                    i++;
                }

                // a ready zmob ad is shown with a 1-in-N chance
                if (zmobAdBase != null) {
                    // A rate of N gives a 1-in-N chance. For example, with 4 the zmob ad is chosen
                    // when nextInt(4) returns 0, a 25 percent chance. A rate of 0 or below never
                    // chooses it, and useTestConfig forces 1 so it is always chosen.
                    int random = MixAdIntentService.getZmobRate(context);
                    if (useTestConfig) {
                        random = 1;
                    }

                    if (random > 0 && new Random().nextInt(random) == 0) {
                        result = zmobAdBase;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Created in the constructor; used to post loads, retries and the native preload task.
     */
    private Handler handler;
}
