/*
 * Builds an ExoPlayer progressive media source for a URI from a data source factory bound to the
 * application context, the package-based user agent and the BANDWIDTH_METER that all
 * implementations share. A null URI gives null.
 */
package com.solvezo.icalldialer.dialer.player;

import android.net.Uri;

import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

class DefaultMediaSourceProvider implements IMediaSourceProvider {
    static {
        IMediaSourceProviderHelper.triggerInterfaceInit();
    }

    DefaultMediaSourceProvider() {
    }

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A new factory is created on every call; only the bandwidth meter is reused.
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(ICallUApplication.getContext(), getUserAgent(), BANDWIDTH_METER)).createMediaSource(MediaItem.fromUri(uri));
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
