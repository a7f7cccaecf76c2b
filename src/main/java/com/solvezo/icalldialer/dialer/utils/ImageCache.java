package com.solvezo.icalldialer.dialer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.LruCache;

/**
 * In-memory bitmap cache shared by the lists, sized to an eighth of the heap and counted in KB.
 */
public class ImageCache {

    public static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, Bitmap> memoryCache;

    private ImageCache() {
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Null on a miss.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * A null bitmap is not cached.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap holding the centred square of the source, cut to a circle;
     * outside the circle is transparent. Throws on a null source.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
