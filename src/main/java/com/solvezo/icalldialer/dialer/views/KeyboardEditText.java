/*
 * Catches the back key before the input method consumes it and drops focus from the field, so code
 * that waits for focus loss runs when the keyboard is dismissed.
 */
package com.solvezo.icalldialer.dialer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that gives up focus when BACK closes the keyboard, so its focus listeners run.
 */
public class KeyboardEditText extends AppCompatEditText {

    public KeyboardEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the UP half of the back press acts, so one press clears focus once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        // The event still goes on, so the keyboard closes as usual; clearing focus does not
        // consume it.
        return super.onKeyPreIme(keyCode, event);
    }
}
