// Replacement written from this app's calls: ExoPlayer 2.15's PlaybackException, which the served
// 2.14.2 lacks. A type only (StrechPlayerView, PlayerEventDispatch); 2.14.2 never raises it.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
}
