/*
 * Robolectric tests that drive AdManager through loading, picking, showing and destroying slots
 * built from the stub server's config, and that check the daily counters it keeps in preferences.
 * Each test starts from Host.userPhone with the config stored as MixAdIntentService would store
 * it. preload runs loadAds and advances the main looper's clock so every network slot has loaded,
 * and slots are read from AdManager's private list through ConfigTest.ads, so their indexes follow
 * the config's priority order.
 */
package com.garnolia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnolia.ad.service.MixAdIntentService;
import com.garnolia.ad.view.TemplateView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Loading, picking and showing the ads of the stub server's config, whose priority order is: AdMob
 * native, Facebook native, AdMob banner, Facebook banner, AdMob interstitial, Facebook interstitial,
 * AdMob reward, AdMob app-open, recommend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    private Application app;
    /**
     * Raw config text. Tests build variants from it by string replacement, so the exact spacing of
     * keys such as "ad_enable": 1 in the JSON matters.
     */
    private String config;

    @Before
    public void setUp() throws Exception {
        app = Host.userPhone();
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds stubs.
        config = new String(Files.readAllBytes(Paths.get("stubs", "server", "ad_config.json")), "UTF-8");
        Host.storeConfig(app, config);
    }

    /**
     * Advances the main looper's clock and runs every task posted with a delay that falls due in
     * that time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Twenty seconds is enough for all seven network slots to load, as the first test checks.
     */
    private ArrayList<AdBase> preload() throws Exception {
        AdManager manager = AdManager.getInstance(app);
        manager.loadAds(app);
        idle(20);
        return ConfigTest.ads(manager);
    }

    /**
     * Reads one of the int counters AdManager keeps in preferences, such as daily_req_ad_filled.
     */
    private int counter(String key) {
        return AdManager.getPrefInt(app, key);
    }

    private FrameLayout container() {
        FrameLayout container = new FrameLayout(app);
        // Margin layout params let showAd set margins on the container, which the AdMob banner
        // case checks with a top margin of 5.
        container.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 100));
        return container;
    }

    @Test
    public void loadAdsLoadsEverySlotTwoSecondsApart() throws Exception {
        AdManager manager = AdManager.getInstance(app);
        manager.loadAds(app);
        ArrayList<AdBase> ads = ConfigTest.ads(manager);

        // After one second only slot 0 has loaded, so the later slots wait on delayed loads.
        idle(1);
        assertTrue(ads.get(0).checkAd());
        assertFalse(ads.get(1).checkAd());
        idle(20);
        // Slots 0 to 6 are the AdMob and Facebook slots; app-open and recommend, at 7 and 8, are
        // not checked here.
        for (int i = 0; i < 7; i++) {
            assertTrue(ads.get(i).toString(), ads.get(i).checkAd());
        }
        // Each of the seven successful loads adds one to daily_req_ad_filled.
        assertEquals(7, counter("daily_req_ad_filled"));
    }

    @Test
    public void pickGivesFirstReadyAdUnlessShowingIsBlocked() throws Exception {
        ArrayList<AdBase> ads = preload();
        AdManager manager = AdManager.getInstance(app);
        // With every slot ready, the pick follows list order and returns slot 0.
        assertSame(ads.get(0), manager.pickAdToShow(app));
        // A slot with status fail is not ready, so the pick moves on to slot 1.
        ads.get(0).status = "fail";
        assertSame(ads.get(1), manager.pickAdToShow(app));

        // With ad_enable at 0, nothing is picked even though ads are ready.
        Host.storeConfig(app, config.replace("\"ad_enable\": 1", "\"ad_enable\": 0"));
        assertNull(manager.pickAdToShow(app));
        // Each replacement starts from the original config, so ad_enable is back at 1. A 60-second
        // interval still allows a pick until an ad is shown, and onAdShown then blocks picks
        // within that interval.
        Host.storeConfig(app, config.replace("\"ad_show_interval\": 0", "\"ad_show_interval\": 60"));
        assertNotNull(manager.pickAdToShow(app));
        MixAdIntentService.onAdShown(app);
        assertNull(manager.pickAdToShow(app));
    }

    @Test
    public void showAdShowsEachKind() throws Exception {
        ArrayList<AdBase> ads = preload();
        AdManager manager = AdManager.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FrameLayout admobNative = container();
        // For AdMob native, showAd adds a TemplateView whose text is AdMob native followed by the
        // slot's pid.
        assertSame(ads.get(0), manager.showAd(ads.get(0), activity, admobNative));
        TemplateView template = (TemplateView) admobNative.getChildAt(0);
        assertEquals("AdMob native admob/result/native", ((TextView) template.getChildAt(0)).getText().toString());

        FrameLayout fbNative = container();
        assertSame(ads.get(1), manager.showAd(ads.get(1), activity, fbNative));
        // The Facebook native view gets a fixed height, 380 pixels under this test's display.
        assertEquals(380, fbNative.getChildAt(0).getLayoutParams().height);
        int filled = counter("daily_req_ad_filled");
        // Showing a Facebook native ad starts another load round, so after 20 seconds the filled
        // counter has grown.
        idle(20);
        assertTrue("showing a Facebook native ad loads the ads again", counter("daily_req_ad_filled") > filled);

        FrameLayout admobBanner = container();
        assertSame(ads.get(2), manager.showAd(ads.get(2), activity, admobBanner));
        // A banner is added as the ad view itself, so the container's first child is the slot's
        // getAd().
        assertSame(ads.get(2).getAd(), admobBanner.getChildAt(0));
        assertEquals(5, ((ViewGroup.MarginLayoutParams) admobBanner.getLayoutParams()).topMargin);

        FrameLayout fbBanner = container();
        assertSame(ads.get(3), manager.showAd(ads.get(3), activity, fbBanner));
        assertSame(ads.get(3).getAd(), fbBanner.getChildAt(0));

        // Interstitials need no container, so null is passed.
        assertSame(ads.get(4), manager.showAd(ads.get(4), activity, null));
        assertSame(ads.get(5), manager.showAd(ads.get(5), activity, null));
        idle(1);
        // After six showAd calls daily_show_ad is 2, so only the two interstitials counted.
        assertEquals(2, counter("daily_show_ad"));
        assertTrue("closed interstitials load the next", ads.get(4).checkAd() && ads.get(5).checkAd());

        // With a 60-second interval stored after those shows, canShowAd is false because the last
        // show is recent.
        Host.storeConfig(app, config.replace("\"ad_show_interval\": 0", "\"ad_show_interval\": 60"));
        assertFalse(MixAdIntentService.canShowAd(app));
    }

    @Test
    public void rewardedSlotLoadsAndFailureMarksIt() throws Exception {
        // Slot 6 is the AdMob rewarded slot, and its getAd gives the RewardedVideoAd.
        AdMobAdManager reward = (AdMobAdManager) preload().get(6);
        assertEquals("reward", reward.type);
        assertTrue(reward.checkAd());
        assertTrue(((RewardedVideoAd) reward.getAd()).isLoaded());

        ArrayList<String> told = new ArrayList<>();
        // A dynamic proxy records the name of each listener method called, so the test can check
        // that the failure reaches the listener exactly once.
        reward.setRewardListener((RewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardedVideoAdListener.class}, (proxy, method, args) -> told.add(method.getName())));
        // The failure callback is passed to the listener and sets status to fail, so checkAd turns
        // false.
        reward.onRewardedVideoAdFailedToLoad(3);
        assertEquals("[onRewardedVideoAdFailedToLoad]", told.toString());
        assertEquals("fail", reward.status);
        assertFalse(reward.checkAd());
    }

    @Test
    public void dailyCountersGateLoadingAndResetOnANewDay() throws Exception {
        ArrayList<AdBase> ads = preload();
        FrameLayout fbNative = container();
        // showAd is given the Application as its context here, not an activity.
        AdManager.getInstance(app).showAd(ads.get(1), app, fbNative);
        fbNative.getChildAt(0).performClick();
        // A failed AdMob load, even with a null error, counts one in daily_req_ad_no_filled.
        new AdEventListener((AdMobAdManager) ads.get(0)).onAdFailedToLoad(null);
        assertEquals(1, counter("daily_click_ad"));
        assertEquals(1, counter("daily_req_ad_no_filled"));

        SharedPreferences.Editor sp = app.getSharedPreferences("charging_version_name", 0).edit();
        // The counters are written straight into the file AdManager reads them from. With clicks
        // at 10 the banner still loads, but at 11 loadAd leaves it at fail.
        sp.putInt("daily_req_ad_filled", 201).putInt("daily_show_ad", 51).putInt("daily_click_ad", 10).commit();
        AdMobAdManager banner = (AdMobAdManager) ads.get(2);
        banner.status = "fail";
        banner.loadAd(app);
        assertEquals("clicks under their limit still load", "loading", banner.status);
        sp.putInt("daily_click_ad", 11).commit();
        banner.status = "fail";
        banner.loadAd(app);
        assertEquals("fail", banner.status);

        idle(20);
        Host.reset();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Stores a day of the year other than today (1, or 2 when today is day 1), so the next
        // manager sees a new day.
        sp.putInt("upload_current_day", today == 1 ? 2 : 1).commit();
        // Creating the manager again compares the stored day with today, stores today and zeroes
        // the four daily counters.
        AdManager.getInstance(app);
        assertEquals(today, counter("upload_current_day"));
        assertEquals(0, counter("daily_click_ad") + counter("daily_show_ad") + counter("daily_req_ad_filled")
                + counter("daily_req_ad_no_filled"));
    }

    @Test
    public void destroyReplacesAdMobBannerAndUsesUpFacebookNative() throws Exception {
        ArrayList<AdBase> ads = preload();
        Object banner = ads.get(2).getAd();
        // Destroying an AdMob banner loads a new one, so one second later the slot holds a
        // different ad object.
        ads.get(2).destroy(app);
        idle(1);
        assertNotNull(ads.get(2).getAd());
        assertNotSame(banner, ads.get(2).getAd());

        AdBase fbNative = ads.get(1);
        // A Facebook native slot holds two ads. The first destroy uses one and the slot stays
        // ready; the second leaves none.
        fbNative.destroy(app);
        assertTrue(fbNative.checkAd());
        fbNative.destroy(app);
        assertFalse("both native ads of the manager are used", fbNative.checkAd());
        // updateAd does not offer used ads again, and the replacement only arrives after a looper
        // tick.
        fbNative.updateAd(app);
        assertFalse("used ads are not offered again", fbNative.checkAd());
        idle(1);
        assertTrue("a used-up manager is replaced", fbNative.checkAd());
        fbNative.destroy(app);
        fbNative.destroy(app);
        // After both ads are used again, loadAd also gets a fresh pair within a second.
        fbNative.loadAd(app);
        idle(1);
        assertTrue(fbNative.checkAd());

        ads.get(3).destroy(app);
        assertNull("a destroyed Facebook banner is not handed out", ads.get(3).getAd());
    }

    @Test
    public void expiredAdIsReplacedAndAFreshOneKept() throws Exception {
        ArrayList<AdBase> ads = preload();
        AdMobAdManager interstitial = (AdMobAdManager) ads.get(4);
        Object loaded = interstitial.interstitialAd;
        // A freshly loaded interstitial is kept: loadAd on a ready slot does not replace it, for
        // either network.
        interstitial.loadAd(app);
        assertSame(loaded, interstitial.interstitialAd);
        // The Facebook slot's interstitialAd field is read through Host.field by reflection.
        Object fbLoaded = Host.field(ads.get(5), "interstitialAd");
        ads.get(5).loadAd(app);
        assertSame(fbLoaded, Host.field(ads.get(5), "interstitialAd"));

        // Backdating loadedTime by 61 minutes makes the ad count as expired, so loadAd requests a
        // new one.
        interstitial.loadedTime = System.currentTimeMillis() - 61 * 60 * 1000;
        interstitial.loadAd(app);
        assertNotSame(loaded, interstitial.interstitialAd);
    }

    @Test
    public void adsAreUsedOnlyWhenInstalledFromThePlayStoreOrInTestMode() throws Exception {
        // With an installer other than the Play Store, ads are off unless testMode is set.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.sideload");
        assertFalse(AdManager.shouldUseAds(app));
        AdManager.testMode = true;
        assertTrue(AdManager.shouldUseAds(app));
        // testMode is static process-wide state, so it is cleared before the next check.
        AdManager.testMode = false;
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(AdManager.shouldUseAds(app));
    }
}
