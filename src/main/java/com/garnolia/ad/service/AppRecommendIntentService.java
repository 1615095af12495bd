/*
 * Downloads the recommended-app list on the IntentService worker thread and stores the raw
 * response text in the shared ad preferences. loadRecommendItems later parses that stored text
 * into items for AppRecommendActivity. Nothing is checked at download time, so a bad body only
 * shows up as a JSONException when parsed.
 */
package com.garnolia.ad.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fetches the recommended-app list from recommendUrl and keeps it in the preferences.
 */
public class AppRecommendIntentService extends IntentService {

    /**
     * Public and mutable, so the address can be changed before the service runs.
     */
    public static String recommendUrl = "http://127.0.0.1:8765/app_recommend.json";

    private static final String KEY_ITEMS = "app_recommend";

    public AppRecommendIntentService() {
        super("AppRecommendIntentService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, AppRecommendIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String text = MixAdIntentService.fetch(recommendUrl);
        // A failed fetch returns null and keeps the list stored earlier.
        if (text != null) {
            MixAdIntentService.prefs(this).edit().putString(KEY_ITEMS, text).apply();
        }
    }

    /**
     * Parses the kept list of {"pkg", "title", "desc"} objects; empty when none is kept.
     */
    public static ArrayList<AppRecommendItem> loadRecommendItems(Context context) throws JSONException {
        ArrayList<AppRecommendItem> items = new ArrayList<>();
        // The default "[]" gives an empty list when nothing has been fetched; text that is not a
        // JSON array throws JSONException to the caller.
        JSONArray array = new JSONArray(MixAdIntentService.prefs(context).getString(KEY_ITEMS, "[]"));
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            AppRecommendItem item = new AppRecommendItem();
            // "pkg" is required and throws when absent, while title and desc fall back to empty
            // strings, so one entry without pkg fails the whole list.
            item.packageName = obj.getString("pkg");
            item.title = obj.optString("title");
            item.description = obj.optString("desc");
            items.add(item);
        }
        return items;
    }

    /**
     * Serializable so it can travel as an Intent extra to AppRecommendActivity.
     */
    public static class AppRecommendItem implements Serializable {
        public String packageName;
        public String title;
        public String description;
    }
}
