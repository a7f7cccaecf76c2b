package com.solvezo.icalldialer.dialer.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a key that repeats while held. DOWN reports onTouchMove(false) at once; if
 * the key is still held after initialInterval, onTouchMove(true) follows every normalInterval.
 * UP or CANCEL stops the repeats and then reports onTouchUp.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final OnRepeatTouchListener listener;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            listener.onTouchMove(true);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, OnRepeatTouchListener listener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialInterval);
                view.setPressed(true);
                listener.onTouchMove(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                view.setPressed(false);
                listener.onTouchUp();
                break;
        }
        return true;
    }

    public interface OnRepeatTouchListener {
        void onTouchMove(boolean isAllClear);

        void onTouchUp();
    }
}
