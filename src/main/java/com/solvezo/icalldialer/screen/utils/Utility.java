package com.solvezo.icalldialer.screen.utils;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.telecom.TelecomManager;

import com.solvezo.icalldialer.dialer.utils.DefaultUtils;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;

public class Utility {

    private static Typeface normalAppFont;

    /**
     * No font file is bundled, so the app's normal font is the default typeface.
     */
    public static Typeface getNormalAppFont(Context context) {
        if (normalAppFont == null) {
            normalAppFont = Typeface.DEFAULT;
        }
        return normalAppFont;
    }

    public static boolean checkAppIsInstalledOrNot(Context context, String packageName) {
        return DialogUtils.isAppInstalled(context, packageName);
    }

    public static boolean isAppDefaultSet(Context context) {
        return DefaultUtils.isAppDefaultSet(context);
    }

    /**
     * Asks the system to make this app the default dialer; the answer comes back to
     * onActivityResult with request code 320.
     */
    public static void openDefaultAppDialog(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
        }
        activity.startActivityForResult(intent, 320);
    }
}
