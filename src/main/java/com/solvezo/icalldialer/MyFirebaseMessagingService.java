package com.solvezo.icalldialer;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.screen.utils.Preference;

public class MyFirebaseMessagingService {

    public static void fetchRemoteData(Context context) {
        Preference prefs = new Preference(context);
    }

    /**
     * Glide requires clearDiskCache() off the main thread, hence the new thread; clearMemory()
     * must run on the main thread, so it stays on the caller's.
     */
    public static void clearImageCache(final Context context) {
        try {

            Thread thread = new Thread() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            };
            thread.start();
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void GetData(Preference preference, Context context) {
    }
}
