package com.solvezo.icalldialer.screen.main.model;

import android.telecom.Call;

/**
 * The call a notification belongs to.
 */
public class CallModel {

    private final Call call;

    public CallModel(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }
}
