/*
 * Converts density-independent pixels to whole pixels and reads the screen width, both from the
 * display metrics of the application context.
 */
package com.solvezo.icalldialer.dialer.player;

import android.content.res.Resources;
import android.util.TypedValue;

import com.solvezo.icalldialer.screen.application.ICallUApplication;

public class DimenUtil {
    public static int pxFromDp(float dpValue) {
        Resources resources = ICallUApplication.getContext().getResources();
        // e.g. 16dp at density 2.0 gives 32px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics()));
    }

    public static int getScreenWidth() {
        // Raw pixel width from the current display metrics, with no dp conversion.
        return ICallUApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
