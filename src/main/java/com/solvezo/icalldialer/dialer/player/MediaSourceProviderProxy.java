/*
 * Public entry point for media sources. It forwards getMediaSourceByUri to a
 * MediaSourceProviderStrategyImpl created in the constructor, while the user agent and path
 * parsing go to IMediaSourceProviderHelper directly.
 */
package com.solvezo.icalldialer.dialer.player;

import android.content.Context;
import android.net.Uri;

import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.google.android.exoplayer2.source.MediaSource;

public class MediaSourceProviderProxy implements IMediaSourceProvider {
    private IMediaSourceProvider mediaSourceProvider;

    static {
        IMediaSourceProviderHelper.triggerInterfaceInit();
    }

    public MediaSourceProviderProxy() {
        // One strategy instance per proxy, kept for the proxy's lifetime; every media source
        // request from the proxy goes through it.
        this.mediaSourceProvider = new MediaSourceProviderStrategyImpl();
    }

    public Context getAppContext() {
        return ICallUApplication.getContext();
    }

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        return this.mediaSourceProvider.getMediaSourceByUri(uri);
    }

    @Override
    public String getUserAgent() {
        return IMediaSourceProviderHelper.getUserAgent(this);
    }

    @Override
    public Uri uriParse(String path) {
        return IMediaSourceProviderHelper.uriParse(this, path);
    }
}
