package com.solvezo.icalldialer.dialer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.solvezo.icalldialer.R;

/**
 * Store and policy links for the settings rows. When no app can open a link, the tap does
 * nothing.
 */
public class AppUtils {

    private static String storeLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * Opens the store app on this app's page, or the store's web page when no store app is there.
     */
    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(activity));
        try {
            activity.startActivity(Intent.createChooser(intent, "Share"));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void privacyPolicy(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.utils_privacy_policy_url))));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
