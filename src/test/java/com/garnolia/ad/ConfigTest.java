/*
 * Robolectric tests for how AdManager turns a stored config into its ordered slot list: one slot
 * per accepted entry, repeated pids chained as children, order set by ad_priority_source, and a
 * filter for US users. entry builds one config item as JSON text. ads reads AdManager's private
 * slot list by reflection, and pids joins the slot pids into the string each test compares.
 * Host.reset comes before each new getInstance because the manager is a singleton, and only a
 * fresh manager reads the newly stored config.
 */
package com.garnolia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The ad config: fetched by MixAdIntentService and turned into slots by AdManager. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.userPhone();
    }

    /**
     * Builds one item, so entry("p","f1","fb","banner") gives
     * {"ad_place":"p","ad_pid":"f1","ad_source":"fb","ad_type":"banner"}.
     */
    static String entry(String place, String pid, String source, String type) {
        return "{\"ad_place\":\"" + place + "\",\"ad_pid\":\"" + pid + "\",\"ad_source\":\"" + source
                + "\",\"ad_type\":\"" + type + "\"}";
    }

    @SuppressWarnings("unchecked")
    static ArrayList<AdBase> ads(AdManager manager) throws Exception {
        return (ArrayList<AdBase>) Host.field(manager, "ads");
    }

    private static String pids(AdManager manager) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (AdBase ad : ads(manager)) {
            // Puts commas only between pids, so pids a1 and 9 give "a1,9".
            sb.append(sb.length() == 0 ? "" : ",").append(ad.pid);
        }
        return sb.toString();
    }

    @Test
    public void fetchedConfigBuildsOneSlotPerEntry() throws Exception {
        HttpServer server = Host.serveStubs(0);
        AdManager manager;
        try {
            manager = AdManager.getInstance(app);
            // Runs the fetch service that getInstance started, against the stub server, before the
            // server stops.
            Host.runStartedServices(app);
        } finally {
            server.stop(0);
        }
        // loadAds makes the manager take up the config that was just fetched.
        manager.loadAds(app);

        assertEquals("admob/result/native,fb_result_native,admob/list/banner,fb_list_banner,"
                + "admob/home/interstitial,fb_home_interstitial,admob/bonus/reward,admob/app/open,3", pids(manager));
        HashMap<String, ArrayList<AdBase>> byPlace = (HashMap<String, ArrayList<AdBase>>) Host.field(manager, "adsByPlace");
        // There are six places among the nine slots, and at home the Facebook interstitial comes
        // second.
        assertEquals(6, byPlace.size());
        assertEquals("fb", byPlace.get("home").get(1).source);
        assertTrue(ads(manager).get(7) instanceof AdMobAppOpenBean);
        assertTrue(ads(manager).get(8) instanceof RecommendAdSource);
        // The zmob entry's pid, 3, is also the recommend source's adCount here.
        assertEquals(3, ((RecommendAdSource) ads(manager).get(8)).adCount);
    }

    @Test
    public void repeatedPidBecomesChildAndRejectedEntriesAreDropped() throws Exception {
        // Of six entries, only the two fb_1 entries survive. The AdMob pid 0, the unknown source
        // other, the non-numeric zmob pid three and the empty pid are dropped.
        Host.storeConfig(app, "{\"ads_v3\":["
                + entry("a", "fb_1", "fb", "interstitial") + ","
                + entry("b", "fb_1", "fb", "interstitial") + ","
                + entry("c", "0", "admob", "banner") + ","
                + entry("d", "x_1", "other", "banner") + ","
                + entry("e", "three", "zmob", "interstitial") + ","
                + entry("f", "", "fb", "banner") + "]}");
        AdManager manager = AdManager.getInstance(app);

        List<AdBase> ads = ads(manager);
        assertEquals(2, ads.size());
        assertNull(ads.get(0).parent);
        // The second fb_1 entry keeps its own place, b, but takes the first entry as its parent.
        assertSame(ads.get(0), ads.get(1).parent);
        assertEquals("b", ads.get(1).place);
    }

    @Test
    public void prioritySourceOrdersTheAds() throws Exception {
        String entries = "[" + entry("p", "9", "zmob", "interstitial") + "," + entry("p", "f1", "fb", "banner") + ","
                + entry("p", "a1", "admob", "banner") + "," + entry("p", "a2", "admob", "native") + ","
                + entry("p", "f2", "fb", "native") + "]";
        // Each pair is a priority value and the expected order. fb or admob moves that network's
        // slots to the front and keeps the rest in config order. admob_fb and fb_admob alternate
        // the two networks and put zmob last, and 0 keeps config order.
        String[][] cases = {
                {"fb", "f1,f2,9,a1,a2"},
                {"admob", "a1,a2,9,f1,f2"},
                {"admob_fb", "a1,f1,a2,f2,9"},
                {"fb_admob", "f1,a1,f2,a2,9"},
                {"0", "9,f1,a1,a2,f2"},
        };
        for (String[] c : cases) {
            Host.reset();
            Host.storeConfig(app, "{\"ad_priority_source\":\"" + c[0] + "\",\"ads_v3\":" + entries + "}");
            assertEquals(c[0], c[1], pids(AdManager.getInstance(app)));
        }

        // Eleven rounds of admob, zmob and fb entries, 33 in all.
        StringBuilder many = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            many.append(i == 1 ? "" : ",").append(entry("p", "a" + i, "admob", "banner")).append(",")
                    .append(entry("p", "" + i, "zmob", "interstitial")).append(",").append(entry("p", "f" + i, "fb", "banner"));
        }
        Host.reset();
        Host.storeConfig(app, "{\"ad_priority_source\":\"fb\",\"ads_v3\":[" + many + "]}");
        // After the eleven Facebook slots, the rest keep config order, so admob and zmob
        // alternate.
        assertTrue(pids(AdManager.getInstance(app)).startsWith("f1,f2,f3,f4,f5,f6,f7,f8,f9,f10,f11,a1,1,a2,2,"));
    }

    @Test
    public void onlyUsRuleDropsAdMobAndFacebookForUsUsers() throws Exception {
        // With only_us_user_req_ad set, the test device counts as a US user and keeps only the
        // zmob slot. This config uses the ads key rather than ads_v3.
        app.getSharedPreferences("charging_version_name", 0).edit().putBoolean("only_us_user_req_ad", true).commit();
        Host.storeConfig(app, "{\"ads\":[" + entry("p", "f1", "fb", "banner") + "," + entry("p", "a1", "admob", "banner")
                + "," + entry("p", "2", "zmob", "interstitial") + "]}");

        assertEquals("2", pids(AdManager.getInstance(app)));
    }

    @Test
    public void missingOrBrokenConfigGivesNoSlotsAndDefaults() throws Exception {
        AdManager manager = AdManager.getInstance(app);
        // With no stored config there are no slots, and the pick returns null.
        assertEquals(0, ads(manager).size());
        assertNull(manager.pickAdToShow(app));

        Host.reset();
        // Text that is not JSON also gives no slots and keeps the defaults: no daily request limit
        // (Integer.MAX_VALUE) and ads enabled.
        Host.storeConfig(app, "not json");
        manager = AdManager.getInstance(app);
        manager.loadAds(app);
        assertEquals(0, ads(manager).size());
        assertEquals(Integer.MAX_VALUE, AdManager.dailyRequestLimit);
        assertTrue(com.garnolia.ad.service.MixAdIntentService.isAdEnabled(app));
    }
}
