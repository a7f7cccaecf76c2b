package com.solvezo.icalldialer.dialer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class ContactImageUtil {

    /**
     * Decodes a contact photo (a Data.PHOTO_URI) at the largest power-of-two reduction that keeps
     * both sides at least sizePx. Null when there is no URI or no photo behind it.
     */
    public static Bitmap loadContactPhotoThumbnail(Context context, String photoUri, int sizePx) {
        if (TextUtils.isEmpty(photoUri)) return null;
        Uri uri = Uri.parse(photoUri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream bounds = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(bounds, null, options);
            }
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= sizePx && options.outHeight / (sampleSize * 2) >= sizePx) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try (InputStream photo = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(photo, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
