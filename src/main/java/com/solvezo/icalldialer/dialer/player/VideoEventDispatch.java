package com.solvezo.icalldialer.dialer.player;

import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Static hooks that mirror the VideoListener callbacks, each taking the receiving listener and
 * that callback's arguments. All four bodies are empty, so a call has no effect; StrechPlayerView
 * forwards its video size and surface size changes here.
 */
public final class VideoEventDispatch {
    /**
     * Deprecated form that passes width, height, rotation and pixel ratio separately instead of
     * one VideoSize.
     */
    @Deprecated
    public static void onVideoSizeChanged(VideoListener receiver,
                                          int width,
                                          int height,
                                          int unappliedRotationDegrees,
                                          float pixelWidthHeightRatio) {

    }

    public static void onVideoSizeChanged(VideoListener receiver,
                                          VideoSize videoSize) {

    }

    public static void onSurfaceSizeChanged(VideoListener receiver,
                                            int width,
                                            int height) {

    }

    public static void onRenderedFirstFrame(VideoListener receiver) {

    }
}
