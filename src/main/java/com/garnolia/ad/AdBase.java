/*
 * Base ad slot that holds an ad's source, format, placement, status and load time, with hooks that
 * subclasses override to load, check, fetch, refresh and destroy an ad; the base versions only log
 * and report no ad. The nested config turns a source and type into a concrete slot and copies its
 * settings onto it. Subclasses call onAdLoadSuccess when a load finishes, which counts a daily
 * fill, marks the slot as loaded and stamps loadedTime, and isExpired later measures the ad's age
 * from that stamp.
 */
package com.garnolia.ad;

import android.content.Context;
import android.text.TextUtils;

import com.garnolia.ad.util.AdLog;

public class AdBase {

    public String source = "fb";  // admob, fb, zmob
    public String type = "interstitial";  // interstitial, app_open
    public String status = "none";   // none, loading, suc
    /**
     * -1 means never loaded, and isExpired treats any negative value as expired.
     */
    public long loadedTime = -1;
    public boolean enabled = true;
    String pid;
    String place = "Boost";
    protected AdLoader2 loader;
    protected AdBase parent;
    protected long lastRequestTime = -1;

    public AdBase() {
    }

    public void loadAd(Context context) {
        AdLog.log();
    }

    public final void setParent(AdBase parent) {
        this.parent = parent;
    }


    /**
     * The base returns false, so a slot that does not override it never reports a usable ad.
     */
    public boolean checkAd() {
        AdLog.log();
        return false;
    }

    public Object getAd() {
        AdLog.log();
        return null;
    }

    public void updateAd(Context context) {
        AdLog.log();
    }

    /**
     * Being final, every subclass records a fill the same way, and the timestamp set here is what
     * isExpired measures against.
     */
    public final void onAdLoadSuccess() {
        AdManager.incrementDailyCounter(AdManager.application, "daily_req_ad_filled");
        status = "suc";
        AdLog.log();
        loadedTime = System.currentTimeMillis();
    }

    /**
     * Resets lastRequestTime to 0 rather than -1 and drops the loader, but leaves status and
     * loadedTime untouched.
     */
    public void destroy(Context context) {
        lastRequestTime = 0;
        AdLog.log();
        loader = null;
    }

    // A loaded ad counts as stale after one hour.
    protected final boolean isExpired() {
        long t = loadedTime;
        // Example: loaded at t and checked at t + 3,600,001 ms gives a gap over 3,600,000, so it
        // is expired, while a gap of exactly one hour still counts as fresh.
        return t < 0 || System.currentTimeMillis() - t > 1 * 60 * 60 * 1000;
    }

    @Override
    public String toString() {
        return " place:" + place + " source:" + source + " Type:" + type + " pid:" + pid;
    }

    protected static final class AdConfig {
        String place;
        String source;// admob, fb, zmob
        String type;// interstitial, app_open
        String pid;
        boolean enabled;

        /**
         * Returns null whenever the config cannot build a slot, so callers must check the result.
         */
        final AdBase create() {
            AdBase adBase;
            // zmob is handled before the empty-field checks, so it needs no place or type; its pid
            // must parse as an int and becomes the ad count, so "3" gives adCount 3, while a
            // non-numeric or null pid yields null.
            if (TextUtils.equals(source, "zmob")) {
                adBase = new RecommendAdSource();
                adBase.pid = pid;
                int count;
                try {
                    count = Integer.parseInt(adBase.pid);
                } catch (Exception e) {
                    return null;
                }
                ((RecommendAdSource) adBase).adCount = count;
                adBase.source = source;
                adBase.place = place;
                adBase.type = type;
                adBase.enabled = enabled;
                return adBase;
            }
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(place) || TextUtils.isEmpty(type)) {
                return null;
            }

            // A pid of "0" yields no slot for the admob and fb sources.
            if (TextUtils.equals(pid, "0")) {
                return null;
            }

            // admob with type app_open gets the app-open bean and any other admob type the general
            // AdMob slot; a source other than admob or fb yields null.
            if (TextUtils.equals(source, "admob")) {
                if (TextUtils.equals(type, "app_open")) {
                    adBase = new AdMobAppOpenBean(AdManager.application);
                } else {
                    adBase = new AdMobAdManager();
                }
            } else if (TextUtils.equals(source, "fb")) {
                adBase = new FacebookAdManager();
            } else {
                return null;
            }
            adBase.pid = pid;
            adBase.source = source;
            adBase.place = place;
            adBase.type = type;
            adBase.enabled = enabled;
            return adBase;
        }
    }
}
