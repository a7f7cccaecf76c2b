/*
 * Tracks the current Activity through activity callbacks and listens for the process-wide ON_START
 * from ProcessLifecycleOwner, which fires when the app as a whole returns to the foreground, not
 * for each Activity. The constructor registers both listeners and starts the first load. Each load
 * stores its ad in appOpenAd, or clears it on failure. When a start finds an ad, an Activity and
 * no interstitial flow, it shows the ad and records in Constants that an app-open ad is on screen.
 * Dismissal or a failed show clears that flag and the ad, then loads the next one.
 */
package com.solvezo.icalldialer.screen.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ad for returning to the app. It loads one ad at start and, each time the process comes
 * to the foreground, shows the loaded ad over the current Activity, then loads the next. Lifecycle
 * events reach onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final Application myApplication;
    private AppOpenAd appOpenAd = null;
    /**
     * The last Activity to start or resume. It is cleared only when that same Activity is
     * destroyed, so an Activity that is stopped but still alive remains the target.
     */
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }

    private void fetchAd() {
        // Loads are asynchronous, and whichever finishes last decides appOpenAd; a failed load
        // leaves it null.
        AppOpenAd.load(myApplication, "YOUR_APP_OPEN_AD_UNIT_ID", new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                appOpenAd = null;
            }
        });
    }

    /**
     * Nothing is shown while the splash or an interstitial flow has set isShowAdsInter, or when no
     * ad has loaded; a new load is requested instead.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Every early return starts a fresh load, and that load replaces appOpenAd when it
        // completes.
        if (appOpenAd == null || currentActivity == null || Constants.INSTANCE.isShowAdsInter()) {
            fetchAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // An ad is shown only once: after it closes, the field is cleared and a new ad is
                // loaded for the next return.
                appOpenAd = null;
                Constants.INSTANCE.setShowOpenAds(false);
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                Constants.INSTANCE.setShowOpenAds(false);
                fetchAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Constants.INSTANCE.setShowOpenAds(true);
            }
        });
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the target only when the destroyed Activity is the tracked one, so destroying an
        // older Activity does not drop a newer target.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
