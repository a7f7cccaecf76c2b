/*
 * Runs the launch screen by starting a 12-second polling budget and an app-open ad request
 * together, then moving to MainActivity after the ad is dismissed, when it fails to load or show,
 * or when the budget runs out. countTime, isPause, isShowAds and isTimeOut are shared between the
 * poll, the ad callbacks and the lifecycle methods. isTimeOut stops an ad that loads late from
 * being used once the screen has gone home. isPause holds a loaded ad until onResume can show it.
 */
package com.solvezo.icalldialer.screen.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends AppCompatActivity {
    Handler handler;
    /**
     * Set when a poll gives up; the load callbacks and showAds check it so a late ad is neither
     * stored nor shown after going home.
     */
    private boolean isTimeOut = false;
    private boolean isShowAds = false;
    private boolean isPause = false;
    /**
     * Milliseconds of budget used so far, in steps of 100; the resumed poll in onResume continues
     * from this value instead of starting over.
     */
    private int countTime = 0;
    private boolean isAdsClose = false;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Raised for the life of the splash and lowered again in gotoHome.
        Constants.INSTANCE.setShowAdsInter(true);

        timeout();
        requestAds();

        Constants.INSTANCE.logEvent("Splash_Show");
    }

    // Polls every 100 ms and goes home once 12 s have passed without an ad being shown.
    private void timeout() {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: countTime rises by 100 on each run, so after 120 reposts it reaches
                // 12000 and the 121st run goes home, about 12 s after start.
                if (countTime >= 12000 && !isShowAds) {
                    isTimeOut = true;
                    gotoHome();
                } else {
                    countTime += 100;
                    handler.postDelayed(this, 100);
                }
            }
        }, 0);
    }

    private void gotoHome() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        // The flag is lowered only once navigation to MainActivity has been started.
        Constants.INSTANCE.setShowAdsInter(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending poll while stopped; onResume restarts it when onPause ran first and
        // no ad has been shown.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;

            if (!isShowAds) {
                // Resumed polling shows an ad that loaded while paused, or goes home once the
                // remaining budget runs out. A poll still running after a pause without a stop is
                // dropped first, so only one poll counts and goes home.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appOpenAd != null) {
                            isTimeOut = false;
                            showAds();
                        } else if (countTime >= 12000) {
                            isTimeOut = true;
                            gotoHome();
                        } else {
                            countTime += 100;
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 0);

            } else if (isAdsClose) {
                handleSkip();
            }

        }

    }

    private void handleSkip() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoHome();
            }
        }, 1);
    }

    private void loadInter() {
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.d("TAGU", "xxx");
                Constants.mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Constants.mInterstitialAd = null;
            }
        });
    }

    public void requestAds() {
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // A load arriving after the timeout is ignored; otherwise the poll is
                        // cancelled and the ad is shown now, or, while paused, kept in appOpenAd
                        // for the resumed poll to show.
                        if (!isTimeOut) {
                            appOpenAd = ad;
                            handler.removeCallbacksAndMessages(null);
                            if (!isPause) {
                                showAds();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load while paused does not go home here; the resumed poll then
                        // finds appOpenAd null and waits out the rest of the 12 s budget.
                        if (!isTimeOut) {
                            appOpenAd = null;
                            handler.removeCallbacksAndMessages(null);
                            if (!isPause) {
                                gotoHome();
                            }
                        }
                    }
                };
        AppOpenAd.load(this, "YOUR_APP_OPEN_AD_UNIT_ID", new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void showAds() {
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        appOpenAd = null;
                        isAdsClose = true;
                        gotoHome();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        handler.removeCallbacksAndMessages(null);
                        gotoHome();

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Once the ad is on screen the poll is cancelled, and isShowAds keeps
                        // onResume from restarting it.
                        isShowAds = true;
                        handler.removeCallbacksAndMessages(null);
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // show is skipped after a timeout or while paused; in the paused case appOpenAd stays set
        // for onResume's poll to show.
        if ((!isTimeOut) && !isPause) {
            appOpenAd.show(SplashActivity.this);

        }
    }
}
