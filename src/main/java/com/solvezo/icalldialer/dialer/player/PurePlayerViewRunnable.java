/*
 * Wraps a call to initPurePlayerView on the given StrechPlayerView, so the call can be handed to
 * anything that runs a Runnable.
 */
package com.solvezo.icalldialer.dialer.player;

final class PurePlayerViewRunnable implements Runnable {
    private final StrechPlayerView view;

    public PurePlayerViewRunnable(StrechPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.initPurePlayerView();
    }
}
