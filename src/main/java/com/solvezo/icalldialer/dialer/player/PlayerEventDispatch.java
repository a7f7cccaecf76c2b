/*
 * Static hooks, one for each Player.EventListener callback, each taking the listener that got the
 * event plus that callback's arguments. Every method body here is empty, so a call returns at once
 * and changes nothing on the receiver or the player. StrechPlayerView forwards many of its own
 * player callbacks here, so those events have no effect on it.
 */
package com.solvezo.icalldialer.dialer.player;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

/**
 * Final, with only static members; callers reach every hook through the class name, and no
 * instance is needed.
 */
public final class PlayerEventDispatch {
    public static void onAvailableCommandsChanged(
            Player.EventListener receiver, Player.Commands availableCommands) {
    }

    /**
     * onEvents gets the player plus the flags for all events raised together in one round; neither
     * argument nor the receiver is read.
     */
    public static void onEvents(
            Player.EventListener receiver, Player player, Player.Events events) {
    }

    public static void onIsLoadingChanged(Player.EventListener receiver, boolean isLoading) {
    }

    public static void onIsPlayingChanged(Player.EventListener receiver, boolean isPlaying) {
    }

    /**
     * Deprecated form of onIsLoadingChanged with the same boolean; both bodies are empty, so
     * either path is a no-op.
     */
    @Deprecated
    public static void onLoadingChanged(Player.EventListener receiver, boolean isLoading) {
    }

    public static void onMaxSeekToPreviousPositionChanged(
            Player.EventListener receiver, int maxSeekToPreviousPositionMs) {
    }

    public static void onMediaItemTransition(
            Player.EventListener receiver, MediaItem mediaItem, int reason) {
    }

    public static void onMediaMetadataChanged(
            Player.EventListener receiver, MediaMetadata mediaMetadata) {
    }

    public static void onPlaybackParametersChanged(
            Player.EventListener receiver, PlaybackParameters playbackParameters) {
    }

    public static void onPlaybackStateChanged(Player.EventListener receiver, int state) {
    }

    /**
     * Deprecated callback that carries playWhenReady and the playback state in one call;
     * StrechPlayerView handles that callback itself rather than forwarding here.
     */
    @Deprecated
    public static void onPlayerStateChanged(
            Player.EventListener receiver, boolean playWhenReady, int playbackState) {
    }

    public static void onPlaylistMetadataChanged(
            Player.EventListener receiver, MediaMetadata mediaMetadata) {
    }

    public static void onPlayWhenReadyChanged(
            Player.EventListener receiver, boolean playWhenReady, int reason) {
    }

    /**
     * Both error hooks take a PlaybackException and neither inspects it, so nothing is logged or
     * rethrown from here.
     */
    public static void onPlayerErrorChanged(
            Player.EventListener receiver, PlaybackException error) {

    }

    public static void onPlayerError(
            Player.EventListener receiver, PlaybackException error) {

    }

    /**
     * The reason-only overload; the overload below also takes the old and new PositionInfo, and
     * only that one receives calls from StrechPlayerView.
     */
    @Deprecated
    public static void onPositionDiscontinuity(Player.EventListener receiver, int reason) {
    }

    public static void onPositionDiscontinuity(
            Player.EventListener receiver,
            Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition,
            @Player.DiscontinuityReason int reason) {
    }

    public static void onPlaybackSuppressionReasonChanged(
            Player.EventListener receiver, int playbackSuppressionReason) {
    }

    public static void onRepeatModeChanged(Player.EventListener receiver, int repeatMode) {
    }

    /**
     * Deprecated seek and static-metadata hooks stay so that every listener callback has a
     * matching static method.
     */
    @Deprecated
    public static void onSeekProcessed(Player.EventListener receiver) {
    }

    public static void onSeekBackIncrementChanged(
            Player.EventListener receiver, long seekBackIncrementMs) {
    }

    public static void onSeekForwardIncrementChanged(
            Player.EventListener receiver, long seekForwardIncrementMs) {
    }

    public static void onShuffleModeEnabledChanged(
            Player.EventListener receiver, boolean shuffleModeEnabled) {
    }

    public static void onTimelineChanged(
            Player.EventListener receiver, Timeline timeline, int reason) {
    }

    public static void onTracksChanged(
            Player.EventListener receiver,
            TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections) {
    }

    @Deprecated
    public static void onStaticMetadataChanged(
            Player.EventListener receiver, List<Metadata> metadataList) {
    }
}
