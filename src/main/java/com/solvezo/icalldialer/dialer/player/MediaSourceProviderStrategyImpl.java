/*
 * Picks a provider for each URI and hands it the creation of the media source. Both branches of
 * the scheme check create a new DefaultMediaSourceProvider, so every non-null URI, with or without
 * a scheme, gets a progressive source.
 */
package com.solvezo.icalldialer.dialer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.google.android.exoplayer2.source.MediaSource;

public class MediaSourceProviderStrategyImpl implements IMediaSourceProvider {
    static {
        IMediaSourceProviderHelper.triggerInterfaceInit();
    }

    public Context getAppContext() {
        return ICallUApplication.getContext();
    }

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        IMediaSourceProvider mediaSourceProvider;
        // A null URI returns null before any provider is created.
        if (uri == null) {
            return null;
        }
        if (TextUtils.isEmpty(uri.getScheme())) {
            mediaSourceProvider = new DefaultMediaSourceProvider();
        } else {
            mediaSourceProvider = new DefaultMediaSourceProvider();
        }
        return mediaSourceProvider.getMediaSourceByUri(uri);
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
