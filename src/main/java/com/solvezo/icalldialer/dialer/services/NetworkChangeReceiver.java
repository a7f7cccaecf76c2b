package com.solvezo.icalldialer.dialer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at run time for CONNECTIVITY_ACTION; passes every connectivity change on to its
 * listener, which checks whether the network is up. The sticky broadcast delivered on
 * registration is skipped.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface OnNetworkReadyListener {
        void onNetworkDataReady();
    }

    private final OnNetworkReadyListener listener;

    public NetworkChangeReceiver(OnNetworkReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        listener.onNetworkDataReady();
    }
}
