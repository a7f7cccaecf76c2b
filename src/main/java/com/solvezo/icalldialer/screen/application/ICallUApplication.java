/*
 * Application subclass whose onCreate publishes the instance in a static field for getApplication
 * and getContext, and applies the saved night mode. It also requests remote data when no
 * "response" preference is stored, and copies the bundled default.jpg asset into internal storage,
 * saving its path as the default picture preferences. The public call and service fields are
 * shared slots that other code reads and writes through the instance.
 */
package com.solvezo.icalldialer.screen.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telecom.Call;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvezo.icalldialer.MyFirebaseMessagingService;
import com.solvezo.icalldialer.screen.service.CallService;
import com.solvezo.icalldialer.screen.utils.AppOpenManager;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.solvezo.icalldialer.screen.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ICallUApplication extends Application {
    /**
     * Null until onCreate assigns it, so getContext throws NullPointerException if called earlier.
     */
    public static ICallUApplication applicationInstance;

    public CallService inCallService;
    public Call call, newCall;
    AppOpenManager appOpenManager;

    public static ICallUApplication getApplication() {
        return applicationInstance;
    }

    public static Context getContext() {
        return applicationInstance.getApplicationContext();
    }

    /**
     * Copies only when the target is missing or not executable, streaming 1024 bytes at a time. An
     * IOException is printed and swallowed, so callers get no signal that the copy failed.
     */
    public void copyAssetFile(String filename, File outFile) {
        if (!outFile.exists() || !outFile.canExecute()) {
            try {
                InputStream in = getApplicationContext().getAssets().open(filename);

                FileOutputStream out = new FileOutputStream(outFile);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.INSTANCE.setMFirebaseAnalytics(FirebaseAnalytics.getInstance(this));
        PreferenceUtils.getInstance().init(this);

        applicationInstance = this;

        Preference themePreference = new Preference(this);
        // Stored codes map 100 to follow-system, 101 to light and 102 to dark. With nothing
        // stored, Android 10 (Q) and later default to 100 and older versions to 101. Any other
        // stored value leaves the night mode unchanged.
        int themeMode = themePreference.getInteger("systemTheme", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? 100 : 101);
        if (themeMode == 100) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (themeMode == 101) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (themeMode == 102) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        Preference preference = new Preference(this);
        if (preference.getString("response") == null) {
            MyFirebaseMessagingService.fetchRemoteData(this);
        }
        // Only when no picture is stored: both picture keys point at default.jpg in internal
        // storage before the file exists, and the copy below creates it.
        if (preference.getString("in_call_thumb") == null) {
            File file = new File(getFilesDir(), "default.jpg");
            String path = file.getAbsolutePath();
            preference.setString("inc_screen_uri", path);
            preference.setString("in_call_thumb", path);
        }

        copyAssetFile("default.jpg", new File(getFilesDir(), "default.jpg"));
        appOpenManager = new AppOpenManager(this);
    }
}
