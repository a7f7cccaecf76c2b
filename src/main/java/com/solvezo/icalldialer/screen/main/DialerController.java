/*
 * Gives each child of the key container a touch listener. On DOWN it starts that key's tone and
 * appends the digit; on UP or CANCEL it stops the tone. showDialer supplies the call the listeners
 * use and clears the digits line, so it must run before any key is pressed.
 */
package com.solvezo.icalldialer.screen.main;

import android.annotation.SuppressLint;
import android.telecom.Call;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvezo.icalldialer.R;

/**
 * The in-call keypad, shown over the call controls: each key plays its DTMF tone while pressed
 * and is added to the digits line.
 */
public class DialerController {

    private final View lay_dialer;
    private final TextView tv_dialer_digits;
    private final TextView swapContactName;
    /**
     * Null until showDialer; the listeners read it at press time, so a later showDialer sends
     * every key to the new call.
     */
    private Call call;

    @SuppressLint("ClickableViewAccessibility")
    public DialerController(ParentCallActivity activity, TextView swapContactName) {
        this.swapContactName = swapContactName;
        lay_dialer = activity.findViewById(R.id.lay_dialer);
        tv_dialer_digits = activity.findViewById(R.id.tv_dialer_digits);
        activity.findViewById(R.id.tv_dialer_hide).setOnClickListener(v -> lay_dialer.setVisibility(View.GONE));

        ViewGroup keys = activity.findViewById(R.id.lay_dialer_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            // Every child of the container must be a TextView with non-empty text; its first
            // character is both the tone and the appended digit.
            TextView key = (TextView) keys.getChildAt(i);
            char digit = key.getText().charAt(0);
            key.setOnTouchListener((v, event) -> {
                // getAction is compared whole, so a second finger's pointer-down does not match
                // and plays no tone.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    call.playDtmfTone(digit);
                    tv_dialer_digits.append(String.valueOf(digit));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    call.stopDtmfTone();
                }
                // Not consumed, so the key still draws its pressed state.
                return false;
            });
        }
    }

    /**
     * Reads the layout's own visibility, so the hide button makes this false.
     */
    public boolean isVisible() {
        return lay_dialer.getVisibility() == View.VISIBLE;
    }

    public void showDialer(Call call) {
        this.call = call;
        // Digits from an earlier showing are cleared each time.
        tv_dialer_digits.setText("");
        lay_dialer.setVisibility(View.VISIBLE);
    }
}
