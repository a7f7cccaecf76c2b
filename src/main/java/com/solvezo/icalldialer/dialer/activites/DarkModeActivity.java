/*
 * Lets the user pick light, dark or system-following night mode and saves the choice. onCreate
 * reads the stored "systemTheme" integer, turns it into an AppCompatDelegate mode and marks the
 * matching option. Tapping an option only moves the check mark and updates the pending mode and
 * prefMode fields; these are applied and stored when save is tapped. An interstitial ad starts
 * loading in onCreate. If it has loaded, it is shown before leaving (back) or before applying
 * (save), and its callbacks finish the screen or apply the mode once the ad is dismissed or fails
 * to show. While the ad is on screen, those callbacks also set a shared flag in Constants.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.textview.MaterialTextView;

public class DarkModeActivity extends AppCompatActivity {

    private ImageView iv_default, iv_light, iv_dark;
    private RelativeLayout loutDefault, back_layout;
    private MaterialTextView tv_default, tv_light, tv_dark, text_save;
    private Preference preference;
    /**
     * mode holds an AppCompatDelegate night-mode constant, and prefMode holds its stored form:
     * that constant plus 100, with a bare 100 meaning follow-system. For example, dark is
     * MODE_NIGHT_YES (2) and is stored as 102.
     */
    private int mode, prefMode;
    /**
     * Null until a load succeeds, and set back to null once the ad is dismissed or fails to show,
     * so later presses skip the ad and act directly.
     */
    private InterstitialAd mInterstitialAd;


    private void findByID() {
        back_layout = findViewById(R.id.back_layout);
        loutDefault = findViewById(R.id.loutDefault);
        text_save = findViewById(R.id.text_save);
        tv_light = findViewById(R.id.tv_light);
        tv_dark = findViewById(R.id.tv_dark);
        tv_default = findViewById(R.id.tv_default);
        iv_light = findViewById(R.id.iv_light);
        iv_dark = findViewById(R.id.iv_dark);
        iv_default = findViewById(R.id.iv_default);
        // Preference is created here, so findByID must run before onCreate reads the stored theme.
        preference = new Preference(DarkModeActivity.this);
    }


    /**
     * The load is asynchronous and its result arrives in a callback, so mInterstitialAd may still
     * be null when the user first leaves or saves; those paths then skip the ad.
     */
    private void loadInter() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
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


    @Override
    public void onBackPressed() {
        // With an ad ready, the screen finishes only from the callback, after the ad is dismissed
        // or fails to show; with no ad, it finishes at once.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(DarkModeActivity.this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    // Set the ad reference to null so you don't show the ad a second time.
                    Constants.INSTANCE.setShowAdsInter(false);
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    mInterstitialAd = null;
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
            finish();
        }

    }

    /**
     * Applies and persists whatever mode and prefMode hold at the moment of the call: the stored
     * choice read in onCreate, or the option tapped since.
     */
    private void applyMode(View view) {
        // setDefaultNightMode changes night mode for the whole app, not only this screen.
        AppCompatDelegate.setDefaultNightMode(mode);
        // Stored as prefMode rather than mode, so onCreate can tell follow-system (100) apart and
        // decode the rest by subtracting 100.
        preference.setInteger("systemTheme", prefMode);
    }

    private void setOnClick() {
        back_layout.setOnClickListener(view -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(DarkModeActivity.this);
                finish();
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        // Set the ad reference to null so you don't show the ad a second time.
                        Constants.INSTANCE.setShowAdsInter(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        mInterstitialAd = null;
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
                finish();
            }

        });

        // Save applies the pending choice after the ad closes or fails to show, or at once when no
        // ad is ready; this path does not finish the screen.
        text_save.setOnClickListener(view -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(DarkModeActivity.this);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        // Set the ad reference to null so you don't show the ad a second time.
                        Constants.INSTANCE.setShowAdsInter(false);
                        applyMode(view);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        mInterstitialAd = null;
                        applyMode(view);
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
                applyMode(view);
            }

        });

        tv_light.setOnClickListener(view -> {
            showMode(iv_light);
            // Choosing an option only records it, and nothing takes effect until save. Light is
            // stored as MODE_NIGHT_NO (1) + 100 = 101.
            mode = AppCompatDelegate.MODE_NIGHT_NO;
            prefMode = AppCompatDelegate.MODE_NIGHT_NO + 100;
        });

        tv_dark.setOnClickListener(view -> {
            showMode(iv_dark);
            mode = AppCompatDelegate.MODE_NIGHT_YES;
            prefMode = AppCompatDelegate.MODE_NIGHT_YES + 100;

        });

        tv_default.setOnClickListener(view -> {
            showMode(iv_default);
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            // Follow-system is stored as a bare 100 rather than MODE_NIGHT_FOLLOW_SYSTEM + 100,
            // which is why onCreate treats 100 as a special case.
            prefMode = 100;

        });
    }

    /**
     * Hides all three check marks before showing the given one, so only the chosen option stays
     * marked.
     */
    private void showMode(ImageView imageView) {
        iv_light.setVisibility(View.GONE);
        iv_dark.setVisibility(View.GONE);
        iv_default.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark_mode);
        findByID();
        setOnClick();
        // The follow-system option is offered only on Android 10 (Q) and later.
        loutDefault.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? View.VISIBLE : View.GONE);
        // Default used when nothing is stored yet: 100 (follow system) on Q and later, otherwise
        // 101 (light).
        prefMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 100 : AppCompatDelegate.MODE_NIGHT_NO + 100;
        int value = preference.getInteger("systemTheme", prefMode);
        prefMode = value;
        // Decoding example: 100 gives MODE_NIGHT_FOLLOW_SYSTEM, and 102 gives 102 - 100 = 2, which
        // is MODE_NIGHT_YES.
        mode = value == 100 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : value - 100;

        // A stored value matching none of the three cases leaves the check marks as the layout
        // sets them.
        if (value == 100) {
            showMode(iv_default);
        } else if (value == AppCompatDelegate.MODE_NIGHT_NO + 100) {
            showMode(iv_light);
        } else if (value == AppCompatDelegate.MODE_NIGHT_YES + 100) {
            showMode(iv_dark);
        }

        loadInter();


    }


}
