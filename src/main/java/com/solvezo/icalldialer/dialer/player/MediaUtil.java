/*
 * Returns true when the current mapping of the track selector has any renderer with at least one
 * track group. It returns false for null arguments or while no mapping exists.
 */
package com.solvezo.icalldialer.dialer.player;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class MediaUtil {
    public static boolean hasAudioTrackSelector(Player player, DefaultTrackSelector trackSelector) {
        if (player == null || trackSelector == null) {
            return false;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return false;
        }
        // The renderer type is not checked: the first renderer with a non-empty TrackGroupArray
        // returns true, for example renderer 0 holding one group.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (trackGroups != null && trackGroups.length != 0) {
                return true;
            }
        }
        return false;
    }
}
