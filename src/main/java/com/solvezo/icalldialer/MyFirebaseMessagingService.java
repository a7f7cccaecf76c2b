/*
 * Downloads a wallpaper catalogue into preferences off the main thread, and clears Glide's image
 * caches. fetchRemoteData runs the blocking GetData on a new thread, and clearImageCache splits
 * its work between a worker thread and the calling thread.
 */
package com.solvezo.icalldialer;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService {

    public static void fetchRemoteData(Context context) {
        Preference prefs = new Preference(context);
        // The Preference is built on the caller's thread and only the network read moves to a new
        // thread, because Android rejects network I/O on the main thread.
        new Thread(() -> GetData(prefs, context)).start();
    }

    public static void clearImageCache(final Context context) {
        try {

            // Glide requires clearDiskCache to run off the main thread and clearMemory to run on
            // it, so the caller must be the main thread.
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

    /**
     * Blocking: fetches the wallpaper catalogue from the server named by the
     * wallpaper_catalogue_url string and stores it under "response"; on failure nothing is stored.
     */
    public static void GetData(Preference preference, Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.wallpaper_catalogue_url)).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // Reads 4096-byte chunks until read returns -1, then decodes the whole body as
                // UTF-8 once the loop ends.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                preference.setString("response", out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
