package com.solvezo.icalldialer.dialer.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyPasteUtils {

    /**
     * Puts text on the clipboard as plain text; shows nothing.
     */
    public static void copyText(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
