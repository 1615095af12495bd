/*
 * Robolectric tests for the two slots that are not driven by the main load cycle. One is the AdMob
 * app-open ad, which loads on the first foreground start and shows on the next. The other is the
 * recommended-app slot, fed from the stub server's app list. The app-open test drives an
 * activity's lifecycle so that ProcessLifecycleOwner reports start and stop. The recommend test
 * fetches the config and the app list through the started services, then checks the
 * AppRecommendActivity that showAd starts.
 */
package com.garnolia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnolia.ad.activity.AppRecommendActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAndRecommendTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.userPhone();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void appOpenAdLoadsOnFirstStartAndShowsOnTheNext() throws Exception {
        // The config holds only an app-open entry, so slot 0 is the AdMobAppOpenBean.
        Host.storeConfig(app, "{\"ads_v3\":[" + ConfigTest.entry("app_open", "admob_open", "admob", "app_open") + "]}");
        AdMobAppOpenBean bean = (AdMobAppOpenBean) ConfigTest.ads(AdManager.getInstance(app)).get(0);

        // Starting the activity moves the process lifecycle to STARTED, which starts the first
        // app-open load.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        idle();
        AppOpenAd first = bean.appOpenAd;
        assertNotNull("loaded on the first start", first);
        // counter counts app-open shows, and nothing is shown on the first start.
        assertEquals(0, Host.field(bean, "counter"));

        // Stopping the only activity moves the process back to CREATED. The restart is then a new
        // foreground start, which shows the loaded ad.
        controller.pause().stop();
        controller.restart().resume();
        idle();
        assertEquals("shown and dismissed", 1, Host.field(bean, "counter"));
        // A show records last_shown_time in mix_ad_config, the same file that holds the fetched
        // config.
        assertTrue(app.getSharedPreferences("mix_ad_config", 0).getLong("last_shown_time", 0) > 0);
        assertNotNull("the next one is loaded", bean.appOpenAd);
        assertNotSame(first, bean.appOpenAd);
    }

    @Test
    public void recommendedAppIsShownAndInstallOpensTheStore() throws Exception {
        HttpServer server = Host.serveStubs(0);
        AdManager manager = AdManager.getInstance(app);
        try {
            // Runs the services started so far against the stub server; the finally block stops
            // the server whether or not they succeed.
            Host.runStartedServices(app);
        } finally {
            server.stop(0);
        }
        // With ad_zmob_rate 1, the single zmob entry becomes the recommend slot.
        Host.storeConfig(app, "{\"ad_zmob_rate\":1,\"ads_v3\":[" + ConfigTest.entry("big", "2", "zmob", "interstitial") + "]}");
        manager.loadAds(app);
        // The recommend slot loads only when a pick asks for it, so this first pick returns null
        // and starts the load.
        assertNull("not loaded before a pick asks for it", manager.pickAdToShow(app));
        idle();
        RecommendAdSource source = manager.getRecommendAd();
        // After the load the source holds four recommended apps.
        assertEquals(4, source.recommendedAds.size());

        // With a null ad, showAd shows the recommend source and starts AppRecommendActivity from
        // the application.
        assertSame(source, manager.showAd(null, app, new FrameLayout(app)));
        Host.storeConfig(app, "{\"ad_zmob_rate\":0}");
        // With ad_zmob_rate 0, the recommend source is never picked.
        assertNull("a rate of 0 never shows a recommended app", manager.pickAdToShow(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppRecommendActivity.class.getName(), started.getComponent().getClassName());
        AppRecommendActivity activity = Robolectric.buildActivity(AppRecommendActivity.class, started).setup().get();
        String title = ((TextView) activity.findViewById(R.id.recommend_title)).getText().toString();
        List<String> firstTwo = Arrays.asList(source.recommendedAds.get(0).title, source.recommendedAds.get(1).title);
        // The title shown is one of the first two recommended apps.
        assertTrue(title, firstTwo.contains(title));

        activity.findViewById(R.id.recommend_install).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getData().toString().startsWith("market://details?id=com.example."));
    }
}
