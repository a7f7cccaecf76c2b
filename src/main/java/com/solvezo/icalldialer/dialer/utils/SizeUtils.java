package com.solvezo.icalldialer.dialer.utils;

import android.content.Context;

import com.solvezo.icalldialer.dialer.player.DimenUtil;

public class SizeUtils {

    /**
     * Screen width in pixels, as DimenUtil reads it from the application context.
     */
    public static int getScreenWidth(Context context) {
        return DimenUtil.getScreenWidth();
    }
}
