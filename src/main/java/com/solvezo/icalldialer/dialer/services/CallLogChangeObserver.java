/*
 * A ContentObserver that turns each change notification into one listener call with a fixed tag;
 * it reports nothing until a caller registers it with a content resolver.
 */
package com.solvezo.icalldialer.dialer.services;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports every call-log change as type "call", on the main thread.
 */
public class CallLogChangeObserver extends ContentObserver {

    private final CallLogChangeListener listener;

    public CallLogChangeObserver(CallLogChangeListener listener) {
        // The main-looper Handler makes onChange run on the UI thread, so the listener may touch
        // views directly.
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, so every notification, however many rows it covers, gives one
        // callback.
        listener.onChange("call");
    }

    public interface CallLogChangeListener {
        void onChange(String type);
    }
}
