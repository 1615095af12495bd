/*
 * Downloads the ad configuration JSON on the IntentService worker thread, stores the raw text in a
 * private preferences file, and turns it into settings on demand. Every getter re-reads and
 * re-parses the stored text, so a new download takes effect on the next call. Text that is empty
 * or not a JSON object acts as an empty object and gives each key's default. The same file holds
 * the last time an ad was shown, which canShowAd checks against the configured interval, and fetch
 * and prefs are shared with AppRecommendIntentService.
 */
package com.garnolia.ad.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Fetches the ad config from configUrl and keeps it in the preferences; the getters read the kept
 * JSON, and a missing key gives the default.
 */
public class MixAdIntentService extends IntentService {

    public static String configUrl = "http://127.0.0.1:8765/ad_config.json";

    /**
     * Package-visible because AppRecommendIntentService stores its list in this same file through
     * prefs.
     */
    static final String PREFS = "mix_ad_config";
    private static final String KEY_CONFIG = "ad_config";
    private static final String KEY_LAST_SHOWN = "last_shown_time";

    public MixAdIntentService() {
        super("MixAdIntentService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, MixAdIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String text = fetch(configUrl);
        if (text != null) {
            // Only a successful body overwrites the stored config; a failed fetch keeps the last
            // one stored.
            prefs(this).edit().putString(KEY_CONFIG, text).apply();
        }
    }

    /**
     * Returns the body of a successful GET, or null.
     */
    static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read make an unresponsive server fail
            // the fetch instead of blocking the worker.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // A read into a non-empty buffer returns at least one byte or -1 at end of stream,
                // so the loop ends only at the end of the body.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Network errors, including timeouts and a malformed URL, all become a null result.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAdConfig(Context context) {
        // Returns an empty string when nothing is stored; config turns that into an empty object
        // because it fails to parse.
        return prefs(context).getString(KEY_CONFIG, "");
    }

    private static JSONObject config(Context context) {
        try {
            return new JSONObject(getAdConfig(context));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The defaults leave ads on: preload on, limits at Integer.MAX_VALUE, rate 0 and both switches
     * on. A stored value of 0 or less turns a switch off.
     */
    public static boolean isPreloadEnabled(Context context) {
        return config(context).optInt("ad_cache_f", 1) > 0;
    }

    public static int getDailyRequestLimit(Context context) {
        return config(context).optInt("ad_daily_req", Integer.MAX_VALUE);
    }

    public static int getDailyShowLimit(Context context) {
        return config(context).optInt("ad_daily_show", Integer.MAX_VALUE);
    }

    public static int getDailyClickLimit(Context context) {
        return config(context).optInt("ad_daily_click", Integer.MAX_VALUE);
    }

    public static int getZmobRate(Context context) {
        return config(context).optInt("ad_zmob_rate", 0);
    }

    public static boolean isAdEnabled(Context context) {
        return config(context).optInt("ad_enable", 1) > 0;
    }

    public static boolean canRequestAds(Context context) {
        return config(context).optInt("ad_req_enable", 1) > 0;
    }

    /**
     * True once at least "ad_show_interval" seconds have passed since the last onAdShown.
     */
    public static boolean canShowAd(Context context) {
        // Example: ad_show_interval 30 gives 30000 ms, so after a show at time t another is
        // allowed from t+30000. With no stored time, 0 is used and the first check passes for any
        // interval shorter than the current epoch time.
        long interval = config(context).optLong("ad_show_interval", 0) * 1000;
        return System.currentTimeMillis() - prefs(context).getLong(KEY_LAST_SHOWN, 0) >= interval;
    }

    public static void onAdShown(Context context) {
        prefs(context).edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply();
    }

    public static String getCountry(Context context) {
        // Uses the first locale of the current configuration, lower-cased with the root locale so
        // the result does not depend on the device language.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry().toLowerCase(Locale.ROOT);
    }
}
