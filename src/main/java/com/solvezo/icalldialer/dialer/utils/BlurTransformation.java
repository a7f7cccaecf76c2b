package com.solvezo.icalldialer.dialer.utils;

import android.graphics.Bitmap;

/**
 * Box blur on a scaled-down copy of a bitmap.
 */
public class BlurTransformation {

    private static final int MAX_SIDE = 200;
    private static final int RADIUS = 4;

    /**
     * Returns a new, mutable, blurred and scaled-down copy of the bitmap (at most 200 px a side), or
     * null for a null bitmap or when it cannot be read. The source is left unchanged.
     */
    public static Bitmap fastblur(Bitmap sentBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        try {
            int srcW = sentBitmap.getWidth();
            int srcH = sentBitmap.getHeight();
            int step = Math.max(1, (Math.max(srcW, srcH) + MAX_SIDE - 1) / MAX_SIDE);
            int w = Math.max(1, srcW / step);
            int h = Math.max(1, srcH / step);
            int[] src = new int[srcW * srcH];
            sentBitmap.getPixels(src, 0, srcW, 0, 0, srcW, srcH);

            // Scale down by averaging step x step blocks.
            int[] pix = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0;
                    for (int dy = 0; dy < step; dy++) {
                        int row = (y * step + dy) * srcW;
                        for (int dx = 0; dx < step; dx++) {
                            int c = src[row + x * step + dx];
                            a += c >>> 24;
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                        }
                    }
                    int n = step * step;
                    pix[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }

            // Two passes of a horizontal and a vertical box blur.
            for (int pass = 0; pass < 2; pass++) {
                pix = boxBlur(pix, w, h, 1, w);
                pix = boxBlur(pix, h, w, w, 1);
            }

            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(pix, 0, w, 0, 0, w, h);
            return out;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blurs each line of len pixels (pixels step apart; lines lineStep apart) with a window of
     * 2 * RADIUS + 1, clamping at the ends.
     */
    private static int[] boxBlur(int[] in, int len, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int c = in[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = 2 * RADIUS + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
