package com.solvezo.icalldialer.screen.main.model;

import android.telecom.Call;

/**
 * A call with the state it was reported in; the payload of the "update_call_state" event.
 */
public class CallObject {

    private final Call call;
    private final int state;

    public CallObject(Call call, int state) {
        this.call = call;
        this.state = state;
    }

    public Call getCall() {
        return call;
    }

    public int getState() {
        return state;
    }
}
