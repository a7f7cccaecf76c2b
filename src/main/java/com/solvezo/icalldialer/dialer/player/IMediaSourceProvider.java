/*
 * Contract for turning a path into a URI and a URI into an ExoPlayer media source; BANDWIDTH_METER
 * is a single meter shared by every implementation.
 */
package com.solvezo.icalldialer.dialer.player;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public interface IMediaSourceProvider {
    DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    MediaSource getMediaSourceByUri(Uri uri);

    String getUserAgent();

    Uri uriParse(String path);
}
