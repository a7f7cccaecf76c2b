package com.solvezo.icalldialer.screen.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.RequestOptions;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.adapter.EmptyClickListener;
import com.solvezo.icalldialer.dialer.player.DimenUtil;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;

import java.lang.ref.WeakReference;

public class Constant {

    /**
     * Video-call apps offered in the call screen, in the order OutgoingCallController handles them.
     */
    public static String[] videoCallList = {"com.google.android.apps.tachyon", "com.whatsapp", "com.whatsapp.w4b"};

    public static RequestOptions thumoption = new RequestOptions();

    // The offline prompt on screen and its activity; weak, so neither outlives its screen.
    private static WeakReference<AlertDialog> offlinePrompt = new WeakReference<>(null);
    private static WeakReference<Activity> offlinePromptActivity = new WeakReference<>(null);

    public static int dpToPx(int dp) {
        return DimenUtil.pxFromDp(dp);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Tells the user there is no connection. While this activity already shows the prompt, it is
     * not opened again.
     */
    public static void open(Activity activity) {
        AlertDialog shown = offlinePrompt.get();
        if (shown != null && shown.isShowing() && offlinePromptActivity.get() == activity) return;
        offlinePrompt = new WeakReference<>(DialogUtils.openAlertDialog(activity, activity.getString(R.string.utils_no_internet), activity.getString(android.R.string.ok), null, EmptyClickListener.instance));
        offlinePromptActivity = new WeakReference<>(activity);
    }
}
