/*
 * Reports to one registered listener whether the track selector currently maps any track group,
 * using MediaUtil.hasAudioTrackSelector. Nothing is reported when the player, the selector or the
 * listener is null.
 */
package com.solvezo.icalldialer.dialer.player;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class AudioTrackSelectorUpdateManager {
    private OnAudioTrackSelectorGottenListener mIOnAudioTrackSelectorGotten;

    public void setOnAudioTrackSelectorGottenListener(OnAudioTrackSelectorGottenListener listener) {
        this.mIOnAudioTrackSelectorGotten = listener;
    }

    public void updateAudioTrackSelector(Player player, DefaultTrackSelector trackSelector) {
        if (player == null || trackSelector == null) {
            return;
        }
        // Copied to a local so that the null check and the call use the same listener.
        OnAudioTrackSelectorGottenListener listener = this.mIOnAudioTrackSelectorGotten;
        if (listener != null) {
            listener.onAudioTrackSelectorGotten(MediaUtil.hasAudioTrackSelector(player, trackSelector));
        }
    }

    public interface OnAudioTrackSelectorGottenListener {
        void onAudioTrackSelectorGotten(boolean hasAudioTrack);
    }
}
