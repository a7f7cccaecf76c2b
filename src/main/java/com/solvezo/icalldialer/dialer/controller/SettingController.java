/*
 * Drives a settings panel inside a host activity: it looks up the panel's rows and switches,
 * restores their state from stored preferences, and wires taps to toggles or to other screens. The
 * flash and post-call switches each go through one toggle method that flips a boolean in
 * Preference and sets the switch to match. The rating bar saves a rate flag that hides the rate
 * and privacy rows, both right away and on each later construction. show() reveals the panel.
 */
package com.solvezo.icalldialer.dialer.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.BlockListActivity;
import com.solvezo.icalldialer.dialer.activites.DarkModeActivity;
import com.solvezo.icalldialer.dialer.activites.WallpaperActivity;
import com.solvezo.icalldialer.dialer.utils.AppUtils;
import com.solvezo.icalldialer.screen.main.utils.FlashLight;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.solvezo.icalldialer.screen.utils.PreferenceUtils;

public class SettingController {

    private final Activity activity;
    private Preference mPreference;
    private RelativeLayout setting_layout, lout_SimSettings, lout_Flash, loutPostCallScreen, loutBlock, loutChangeWallPaper,loutDarkTheme;
    private SwitchCompat switchFlash, switchPostCallScreen;
    private RatingBar rbRate;
    private RelativeLayout layoutRate;

    /**
     * Order matters: findByID fills the view fields and creates mPreference, and setOnClick and
     * init both read them.
     */
    public SettingController(Activity activity) {
        this.activity = activity;
        findByID();
        setOnClick();
        init();
    }

    private void findByID() {
        setting_layout = activity.findViewById(R.id.setting_layout);
        lout_SimSettings = activity.findViewById(R.id.lout_SimSettings);
        lout_Flash = activity.findViewById(R.id.lout_Flash);
        loutPostCallScreen = activity.findViewById(R.id.loutPostCallScreen);
        loutBlock = activity.findViewById(R.id.loutBlock);
        loutChangeWallPaper = activity.findViewById(R.id.loutChangeWallPaper);
        loutDarkTheme = activity.findViewById(R.id.loutDarkTheme);
        switchFlash = activity.findViewById(R.id.switchFlash);
        switchPostCallScreen = activity.findViewById(R.id.switchPostCallScreen);
        rbRate = activity.findViewById(R.id.rbRate);
        layoutRate = activity.findViewById(R.id.layoutRate);
        mPreference = new Preference(activity);
    }

    private void init() {

        if (mPreference.getBoolean("flash")) {
            switchFlash.setChecked(true);
        }

        // Post-call screen counts as on when the key was never written, the same default
        // setPostScreen uses.
        if (mPreference.getBoolean("PostCallScreen", true)) {
            switchPostCallScreen.setChecked(true);
        }

        if (mPreference.getBoolean("rate", false)) {
            activity.findViewById(R.id.loutPrivacy).setVisibility(View.GONE);
            layoutRate.setVisibility(View.GONE);
        }

        // The block list is offered only from Android N up; on older versions the row is hidden
        // and setOnClick gives it no listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            loutBlock.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps two stores in step: "flash" in Preference, which init reads, and "led_flash" in
     * PreferenceUtils. Only the switch-on path calls FlashLight blink.
     */
    private void setFlashLight() {
        if (mPreference.getBoolean("flash", false)) {
            mPreference.setBoolean("flash", false);
            switchFlash.setChecked(false);
            PreferenceUtils.getInstance().putPreference("led_flash", false);
        } else {
            mPreference.setBoolean("flash", true);
            switchFlash.setChecked(true);
            PreferenceUtils.getInstance().putPreference("led_flash", true);
            FlashLight.get(activity).blink(800, 1);
        }

    }

    private void setOnClick() {
        // If starting the system phone-account screen throws, for example when nothing handles the
        // action, the tap does nothing.
        lout_SimSettings.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(android.telecom.TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
                activity.startActivity(intent);
            } catch (Exception ignored) {
                //ignored
            }
        });

        lout_Flash.setOnClickListener(v -> setFlashLight());

        // A SwitchCompat flips its own checked state before this listener runs; setFlashLight then
        // sets it from the stored flag, so switch and preference stay matched. The post-call
        // switch below works the same way.
        switchFlash.setOnClickListener(v -> setFlashLight());

        loutPostCallScreen.setOnClickListener(v -> setPostScreen());

        switchPostCallScreen.setOnClickListener(v -> setPostScreen());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loutBlock.setOnClickListener(v -> activity.startActivity(new Intent(activity, BlockListActivity.class)));
        }

        loutChangeWallPaper.setOnClickListener(v -> activity.startActivity(new Intent(activity, WallpaperActivity.class)));

        loutDarkTheme.setOnClickListener(v -> activity.startActivity(new Intent(activity, DarkModeActivity.class)));

        activity.findViewById(R.id.loutRate).setOnClickListener(view -> AppUtils.rateApp(activity));

        activity.findViewById(R.id.loutShare).setOnClickListener(view -> AppUtils.shareApp(activity));

        activity.findViewById(R.id.loutPrivacy).setOnClickListener(view -> AppUtils.privacyPolicy(activity));

        rbRate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only a full 5-star rating opens the rating flow; a 4.5, say, skips it, yet the
                // rows are still hidden and the flag saved.
                if (!(ratingBar.getRating() < 5)) {
                    AppUtils.rateApp(activity);
                }
                // The rows disappear 2000 ms later on the main thread, so the chosen stars stay
                // visible meanwhile.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.loutPrivacy).setVisibility(View.GONE);
                        layoutRate.setVisibility(View.GONE);
                    }
                }, 2000);
                // Saved at once rather than in the delayed task, so the next init hides the rows
                // even if the delayed hide never ran.
                mPreference.setBoolean("rate", true);
            }
        });

    }

    private void setPostScreen() {
        if (mPreference.getBoolean("PostCallScreen", true)) {
            switchPostCallScreen.setChecked(false);
            mPreference.setBoolean("PostCallScreen", false);
        } else {
            switchPostCallScreen.setChecked(true);
            mPreference.setBoolean("PostCallScreen", true);
        }
    }

    /**
     * bringToFront raises the panel in its parent's drawing order so it covers sibling views.
     */
    public void show() {
        setting_layout.setVisibility(View.VISIBLE);
        setting_layout.bringToFront();
    }
}
