/*
 * Loads an AdMob app-open ad and shows it each time the process comes to the foreground. The
 * constructor registers the bean both as a process lifecycle observer and as an activity lifecycle
 * callback. The activity callbacks keep currentActivity pointing at the latest started or resumed
 * activity, and the process ON_START event calls showAd. showAd shows a held, unexpired ad over
 * that activity, or else calls updateAd to start a load. loadAd is empty here, so loading begins
 * only through updateAd, and a status of loading keeps a second request from starting while one is
 * pending.
 */
package com.garnolia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.garnolia.ad.service.MixAdIntentService;

public class AdMobAppOpenBean extends AdMobAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    Application application;
    AppOpenAd appOpenAd;
    AdChecker checker;
    boolean showing;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;
    private int counter = 0;

    /**
     * Both registrations happen on construction, so a bean gets foreground and activity events as
     * soon as it is created.
     */
    public AdMobAppOpenBean(Application application) {
        this.application = application;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void loadAd(Context context) {
    }

    @Override
    public final boolean checkAd() {
        // An ad counts as usable only while it is held and under an hour old, going by loadedTime
        // set in onAdLoadSuccess.
        return (this.appOpenAd != null) && (!isExpired());
    }

    @Override
    public final Object getAd() {
        return this.appOpenAd;
    }

    @Override
    public final void updateAd(Context context) {
        // No request is made while an ad is held or status is loading; pid serves as the ad unit
        // id and is replaced by a fixed id in test mode.
        if (this.appOpenAd == null) {
            if (!"loading".equals(this.status)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                String adUnitId = this.pid;
                if (AdManager.testMode) {
                    // fixme admob测试id
                    adUnitId = "ca-app-pub-3940256099942544/3419835294";
                }

                // The callback is kept in a field and given this bean so it can report the load
                // result back; status becomes loading only after the load call returns.
                loadCallback = new AppOpenLoadCallback(this);
                AppOpenAd.load(application, adUnitId, adRequest,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

                status = "loading";
            }
        }

    }

    @Override
    public final void destroy(Context context) {

    }

    /**
     * Returns true only when an ad was handed over to show, and reports the show to the service;
     * otherwise it asks for a new ad and returns false, so a later foreground event can show it.
     */
    public final boolean showAd() {
        if (!showing && checkAd()) {
            AppOpenFullScreenCallback fullScreenCallback = new AppOpenFullScreenCallback(this);
            // currentActivity comes from the activity callbacks, so the ad goes to whichever
            // activity last started or resumed.
            appOpenAd.show(currentActivity, fullScreenCallback);
            MixAdIntentService.onAdShown(application);
            return true;
        } else {
            updateAd(application);
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Both resume and start update currentActivity, so it follows the latest foreground activity
     * that showAd uses.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Runs on the process-wide ON_START, when the app as a whole returns to the foreground, not on
     * each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAd();
    }

    /**
     * Counts a closed app-open ad in the bean's counter.
     */
    static void onAdClosed(AdMobAppOpenBean bean) {
        bean.counter++;
    }

    public interface AdChecker {
        boolean isReady();
    }
}
