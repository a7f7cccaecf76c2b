/*
 * Carries one integer call state, set at construction and never changed afterwards.
 */
package com.solvezo.icalldialer.dialer.player;

public class PhoneCallEvent {
    private int callState;

    public PhoneCallEvent(int callState) {
        this.callState = callState;
    }

    public int getCallState() {
        return this.callState;
    }
}
