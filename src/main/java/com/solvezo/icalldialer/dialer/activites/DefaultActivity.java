/*
 * Asks the user to make this app the default dialer, then moves on to MainActivity once that is
 * confirmed. Tapping the button logs an event and, if the app is not already default, opens the
 * system request through Utility. The answer is handled in onActivityResult for request code 320,
 * which checks the default status again. If the app is now default, the interstitial loaded in
 * onCreate is shown first when ready, and MainActivity starts after the ad is dismissed or fails
 * to show; with no ad it starts at once. Back simply closes the screen.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.solvezo.icalldialer.screen.utils.Utility;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class DefaultActivity extends AppCompatActivity {


    private AppCompatButton make_default_dialer;
    private InterstitialAd mInterstitialAd;


    private void findByID() {
        make_default_dialer = findViewById(R.id.make_default_dialer);
    }

    /**
     * Does nothing when the app is already default, so tapping again in that state opens no
     * dialog.
     */
    public void requestDefaultApp() {
        if (!Utility.isAppDefaultSet(this)) {
            Utility.openDefaultAppDialog(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 320) {
            // Checks the real default status instead of resultCode; if the app is still not
            // default, the screen stays open and the button can be tapped again.
            if (Utility.isAppDefaultSet(this)) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(DefaultActivity.this);
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mInterstitialAd = null;
                            // Set the ad reference to null so you don't show the ad a second time.
                            Constants.INSTANCE.setShowAdsInter(false);
                            // Starts MainActivity and finishes this screen, so going back from
                            // MainActivity does not return here.
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            mInterstitialAd = null;
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        }


                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Constants.INSTANCE.setShowAdsInter(true);
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.

                        }
                    });
                } else {
                    // No ad ready, so continue to MainActivity directly.
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without showing the ad or starting MainActivity.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's decor bounds, for
        // example behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findByID();

        make_default_dialer.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("Permission_MakeDefault_Clicked");
            requestDefaultApp();
        });

        loadInter();
        // Logs that the screen was shown, after the ad request has started.
        Constants.INSTANCE.logEvent("Permission_Show");

    }

    /**
     * Same asynchronous load as in DarkModeActivity; until it succeeds, onActivityResult takes the
     * no-ad path.
     */
    private void loadInter() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.d("TAGU", "xxx");
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

    }


}
