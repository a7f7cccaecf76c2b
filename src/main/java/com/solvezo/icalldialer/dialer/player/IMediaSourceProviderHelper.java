/*
 * Holds the shared bodies of getUserAgent and uriParse, which each provider forwards to, passing
 * itself as _this, which neither method reads. triggerInterfaceInit is called from the providers'
 * static blocks.
 */
package com.solvezo.icalldialer.dialer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public abstract class IMediaSourceProviderHelper {
    // Touches the interface constant so that its initialization runs
    public static void triggerInterfaceInit() {
        DefaultBandwidthMeter unused = IMediaSourceProvider.BANDWIDTH_METER;
    }

    public static String getUserAgent(IMediaSourceProvider _this) {
        Context context = ICallUApplication.getContext();
        return Util.getUserAgent(context, context.getPackageName());
    }

    public static Uri uriParse(IMediaSourceProvider _this, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("http") || path.startsWith("asset:///") || path.startsWith("content://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
