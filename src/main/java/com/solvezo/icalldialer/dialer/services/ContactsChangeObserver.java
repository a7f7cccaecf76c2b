/*
 * A ContentObserver that turns each contacts notification into one listener call with a fixed tag;
 * it stays silent until registered with a content resolver.
 */
package com.solvezo.icalldialer.dialer.services;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports every contacts change as type "contact", on the main thread.
 */
public class ContactsChangeObserver extends ContentObserver {

    private final ContactChangeListener listener;

    public ContactsChangeObserver(ContactChangeListener listener) {
        // With the main-looper Handler, the listener is always called on the UI thread.
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, so changes made by this app are reported the same as any other.
        listener.onChange("contact");
    }

    public interface ContactChangeListener {
        void onChange(String type);
    }
}
