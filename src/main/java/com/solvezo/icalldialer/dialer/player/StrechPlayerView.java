/*
 * A FrameLayout that either plays a looping video through an ExoPlayer PlayerView or shows an
 * image, optionally blurred, in a mask ImageView; a path ending in ".mp4" picks the video mode.
 * The player is built lazily in initializePlayer and torn down in releasePlayer, which are driven
 * by the lifecycle hooks, phone call events and test-call dialog events delivered through
 * EventBus. isVideoPlaying separates a temporary release (ringing) from a deliberate one, so only
 * the first is undone when the call ends. A path set while no player exists is only stored, and
 * initializePlayer prepares it later. Player callbacks switch the thumbnail, progress bar and
 * mask, and updateProgress reports timing to an optional listener while rescheduling itself.
 */
package com.solvezo.icalldialer.dialer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.utils.BlurTransformation;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on its own player as both Player.EventListener and VideoListener in initializePlayer.
 */
public class StrechPlayerView extends FrameLayout implements Player.EventListener, VideoListener {

    private static final String TAG = "PurePlayerView";
    /**
     * Turns a path into a media source: uriParse builds the URI and getMediaSourceByUri wraps it
     * for player.prepare.
     */
    private final MediaSourceProviderProxy mMediaSourceProviderProxy;
    public ImageView thumbnailView;
    private ImageView maskView;
    /**
     * Self-rescheduling progress tick; updateProgress removes it before posting it again, so at
     * most one tick is pending.
     */
    private final Runnable updateProgressAction;

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private DefaultTrackSelector trackSelector;

    /**
     * Kept so that a player rebuilt after a release starts with the last value given to
     * setPlayWhenReady.
     */
    private boolean playWhenReady = true;
    private boolean isSilent = false;
    /**
     * A preview type of 3 makes this view ignore phone call state events.
     */
    private int mPreviewType = 0;
    /**
     * Set by the public initializePlayer and cleared by the public releasePlayer; when a call ends
     * the player is rebuilt only while this is true, and the release on ringing leaves it
     * unchanged.
     */
    private boolean isVideoPlaying = false;


    /**
     * Last non-empty path given to a setVideoPath overload; it decides both what initializePlayer
     * prepares and which view is shown.
     */
    private String videoPath;

    /**
     * Scratch objects reused by updateProgress; getWindow and getPeriod fill them in place.
     */
    private final Timeline.Period period;
    private final Timeline.Window window;
    private AudioTrackSelectorUpdateManager mAudioTrackSelectorUpdateManager;
    /**
     * False only between a matching show event and its hide event, so a hide event resumes
     * playback only if this view was the one stopped.
     */
    private boolean testDialogHidden = true;
    private final boolean responseForTestCallDialogEvent;
    public ProgressBar progressBar;

    private OnVideoProgressListener mOnVideoProgressListener;

    public void setOnVideoProgressListener(OnVideoProgressListener onVideoProgressListener) {
        mOnVideoProgressListener = onVideoProgressListener;
    }

    private Context context;

    public StrechPlayerView(Context context) {
        this(context, null);
    }

    public StrechPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public StrechPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        responseForTestCallDialogEvent = true;
        updateProgressAction = () -> {
            updateProgress();
        };
        mMediaSourceProviderProxy = new MediaSourceProviderProxy();

        // initPurePlayerView() runs before period, window and the context field are assigned, so it
        // must only use getContext().
        initPurePlayerView();
        period = new Timeline.Period();
        window = new Timeline.Window();


        this.context = context;
    }


    /**
     * Sends duration, buffered position and current position in milliseconds to the listener, then
     * schedules the next tick. Duration is 0 when there is no player or the timeline is empty.
     */
    public void updateProgress() {
        // isAttachedToWindow is overridden below and also registers this view with EventBus, so
        // this check can perform that registration.
        if (!isAttachedToWindow() || mOnVideoProgressListener == null) {
            return;
        }
        long duration = 0;
        long bufferedPosition = 0;
        long position = 0;
        if (player != null) {

            Timeline currentTimeline = player.getCurrentTimeline();
            if (!currentTimeline.isEmpty()) {
                currentTimeline.getWindow(player.getCurrentWindowIndex(), window);


                for (int periodIndex = window.firstPeriodIndex; periodIndex <= window.lastPeriodIndex; periodIndex++) {
                    currentTimeline.getPeriod(periodIndex, period);

                }
                duration = window.durationUs;
            }
            duration = C.usToMs(duration);
            position = C.usToMs(position);
            // position is still 0 at this point, so bufferedPosition is just the player's buffered
            // position and position becomes the current playback position.
            bufferedPosition = position + player.getBufferedPosition();
            position += player.getCurrentPosition();
        }
        if (mOnVideoProgressListener != null) {
            mOnVideoProgressListener.onVideoProgress(duration, bufferedPosition, position);
        }

        // Dropping any queued tick before posting keeps a single pending callback even when state
        // changes trigger extra calls.
        removeCallbacks(updateProgressAction);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Ticks stop in IDLE and ENDED and start again on the next state change or discontinuity
        // that calls updateProgress.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            // The default one-second tick applies while paused or buffering, and at speeds of 0.1
            // or below.
            long delayMs = DateUtils.SECOND_IN_MILLIS;
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed > 0.1f) {
                    if (playbackSpeed <= 5) {
                        // Lines the tick up with the next whole step of media time. At speed 1 the
                        // step is 1000 ms, and at position 1300 the delay is 700. At speed 0.5 the
                        // step is 1000/2=500, the delay at 1300 is 200, and in wall time that is
                        // 200/0.5=400 ms.
                        long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                        long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                        // A delay under a fifth of the step skips a whole step ahead: at speed 2
                        // (step 1000, since round(0.5)=1) and position 1900, the delay of 100 is
                        // under 200, becomes 1100, and then 1100/2=550 ms.
                        if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                            mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                        }
                        delayMs = playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                    } else {
                        // Above 5x the tick is fixed at 200 ms.
                        delayMs = 200;
                    }
                }
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Inflates the layout into this view and binds the mask, player view, progress bar and
     * thumbnail, which later methods use without null checks.
     */
    void initPurePlayerView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_pure_player, this, true);

        maskView = findViewById(R.id.maskView);
        maskView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        playerView = findViewById(R.id.exoPlayerView);
        progressBar = findViewById(R.id.pbar);

        thumbnailView = findViewById(R.id.ivthumb);

        mAudioTrackSelectorUpdateManager = new AudioTrackSelectorUpdateManager();

    }

    /**
     * A single extra listener, added again to each new player in initializePlayer.
     */
    private Player.EventListener mPlayerEventListener;

    /**
     * Null is rejected. A later call replaces the stored listener, but the earlier one stays on
     * the current player until that player is released.
     */
    public void addPlayerEventListener(Player.EventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Player.EventListener must be not null!");
        }

        mPlayerEventListener = listener;

        if (player == null) {
            return;
        }

        player.addListener(mPlayerEventListener);
    }

    public int getResizeMode() {
        return playerView.getResizeMode();
    }

    public void initializePlayer() {
        initializePlayer(true);
    }

    /**
     * setFlag true marks playback as wanted; the phone call path passes false and leaves the flag
     * alone. A player is built only when none exists, so repeated calls just prepare the stored
     * path again.
     */
    private void initializePlayer(boolean setFlag) {
        if (setFlag) {
            try {
                isVideoPlaying = true;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "fsf " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (player == null) {
            // context here is the field set at the end of the constructor.
            trackSelector = new DefaultTrackSelector(context);
            player = new SimpleExoPlayer.Builder(context)
                    .setTrackSelector(trackSelector)
                    .build();
            // REPEAT_MODE_ONE loops the single item without end.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setPlayWhenReady(playWhenReady);
            player.setVolume(isSilent ? 0f : 1f);
            player.addVideoListener(this);
            player.addListener(this);

            if (mPlayerEventListener != null) {
                player.addListener(mPlayerEventListener);
            }

            playerView.setPlayer(player);
        }

        // Prepares the whole media for the stored path; a clip range from the three-argument
        // setVideoPath is not applied again here.
        if (!TextUtils.isEmpty(videoPath)) {
            maskView.setVisibility(VISIBLE);
            Log.i("DevPurePlayer", " 1 : " + mMediaSourceProviderProxy.uriParse(videoPath));
            player.prepare(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)));
        }

    }

    /**
     * Besides answering the query, the first call registers this view with EventBus; because
     * updateProgress calls it, registration can happen from a progress tick.
     */
    @Override
    public boolean isAttachedToWindow() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.isAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pending progress update would query attachment and register the detached view again.
        removeCallbacks(updateProgressAction);
        // Pairs with the lazy registration in isAttachedToWindow.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Ringing releases the player but keeps isVideoPlaying, so the IDLE
     * that follows builds it again; other states such as OFFHOOK change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneCallEvent event) {
        if (event == null) {
            return;
        }
        if (mPreviewType == 3) return;
        switch (event.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                releasePlayer(false);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (isVideoPlaying) {
                    initializePlayer(false);
                }
                break;
        }
    }

    /**
     * Nulls player and trackSelector so the next initializePlayer builds new ones; with no player,
     * only the flag changes.
     */
    private void releasePlayer(boolean setFlag) {
        if (setFlag) {
            isVideoPlaying = false;
        }

        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Each of these teardown hooks clears isVideoPlaying, so a call ending afterwards does not
     * restart playback until onStart or onResume.
     */
    public void onDestroy() {
        releasePlayer();
    }

    public void onPause() {
        releasePlayer();
    }

    public void onResume() {
        initializePlayer();
    }

    public void onStart() {
        initializePlayer();
    }

    public void onStop() {
        releasePlayer();
    }

    public void releasePlayer() {
        releasePlayer(true);
    }

    /**
     * Full rebuild: release the player, then create it and prepare the stored path.
     */
    public void retryStart() {
        releasePlayer();
        initializePlayer();
    }

    /**
     * With allowBlur, decodes videoPath as an image file on a new thread, blurs it, and runs the
     * Glide load on the activity's UI thread; otherwise Glide loads the path directly. An empty
     * path returns without touching the mask.
     */
    public void setBlur(boolean allowBlur, Activity activity) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        try {
            if (allowBlur) {
                new Thread(() -> {
                    Bitmap bitmap = BitmapFactory.decodeFile(videoPath);
                    Bitmap blurredBitmap = BlurTransformation.fastblur(bitmap);
                    activity.runOnUiThread(() -> {
                        Glide.with(maskView.getContext()).load(blurredBitmap).thumbnail(0.01f).centerCrop().into(maskView);
                    });


                }).start();
                return;
            }
            Glide.with(maskView.getContext()).load(videoPath).thumbnail(0.01f).centerCrop().into(maskView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is given the player and track selector in onPlayerStateChanged each time the
     * player reaches READY.
     */
    public void setOnAudioTrackSelectorGottenListener(AudioTrackSelectorUpdateManager.OnAudioTrackSelectorGottenListener listener) {

        mAudioTrackSelectorUpdateManager.setOnAudioTrackSelectorGottenListener(listener);

    }

    public void setPlayWhenReady(boolean value) {
        playWhenReady = value;
        if (player != null) {
            player.setPlayWhenReady(value);
        }
    }

    /**
     * Takes the last "/" segment as an integer raw resource id, so ".../123" plays resource 123; a
     * non-numeric segment throws NumberFormatException, which is caught and printed. Without a
     * player it does nothing, and videoPath is not updated, so initializePlayer does not replay
     * this resource.
     */
    public void setRawVideoPath(String videoPath , Context context) {

        try{


            String[] segments = videoPath.trim().split("/");
            Log.i("VideoPathUriVVV", " Final : " + Integer.parseInt(segments[segments.length - 1]));
            ProgressiveMediaSource videoSource =new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(context, "MyExoplayer"))
                    .createMediaSource(RawResourceDataSource.buildRawResourceUri(Integer.parseInt(segments[segments.length - 1])));
            if (player == null) {
                return;
            }

            player.prepare(videoSource);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setResizeMode(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    /**
     * Type 3 turns off phone call handling in onEvent(PhoneCallEvent).
     */
    public void setSkinPreviewType(int type) {
        mPreviewType = type;
    }

    /**
     * Stores the path even without a player so initializePlayer can prepare it later, though
     * without the clip range. With a player, it wraps the source in a ClippingMediaSource given
     * startPositionMs and endPositionMs as they are.
     */
    public void setVideoPath(String videoPath, long startPositionMs, long endPositionMs) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        this.videoPath = videoPath;
        if (player == null) {
            return;
        }
        maskView.setVisibility(VISIBLE);

        ClippingMediaSource clippingMediaSource = new ClippingMediaSource(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)), startPositionMs, endPositionMs);
        player.prepare(clippingMediaSource);
    }

    /**
     * Chooses video or image by the ".mp4" suffix. Video shows playerView, hides the mask and
     * prepares only if a player exists; an image hides playerView and fills the mask through
     * setBlur, casting the mask's context to Activity, so the view must be inflated with an
     * Activity context.
     */
    public void setVideoPath(String videoPath, boolean allowBlur) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        } else {

            this.videoPath = videoPath;
            if (videoPath.endsWith(".mp4")) {
                playerView.setVisibility(VISIBLE);
                maskView.setVisibility(GONE);
                if (player == null) {
                    return;
                }
                player.prepare(mMediaSourceProviderProxy.getMediaSourceByUri(mMediaSourceProviderProxy.uriParse(videoPath)));
            } else {
                playerView.setVisibility(GONE);
                maskView.setVisibility(VISIBLE);

                setBlur(allowBlur, (Activity) maskView.getContext());

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TestCallDialogEvent testCallDialogEvent) {
        if (!responseForTestCallDialogEvent) {
            return;
        }
        // Events with no path, or with a path other than the current one, are ignored, so each
        // view reacts only to its own video.
        if (testCallDialogEvent == null || TextUtils.isEmpty(testCallDialogEvent.getVideoPath()) || !TextUtils.equals(videoPath, testCallDialogEvent.getVideoPath())) {
            return;
        }
        if (testCallDialogEvent.isShow()) {
            testDialogHidden = false;
            setPlayWhenReady(false);
            // The public releasePlayer clears isVideoPlaying, so a call ending while the dialog is
            // shown does not restart playback.
            releasePlayer();
        } else {
            if (!testDialogHidden) {
                testDialogHidden = true;
                setPlayWhenReady(true);
                initializePlayer();
            }
        }
    }

    /**
     * This override and the other one-line forwarders below call PlayerEventDispatch or
     * VideoEventDispatch, whose bodies are empty, so these events change nothing here.
     */
    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        PlayerEventDispatch.onAvailableCommandsChanged(this, availableCommands);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        PlayerEventDispatch.onEvents(this, player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        PlayerEventDispatch.onIsLoadingChanged(this, isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        PlayerEventDispatch.onIsPlayingChanged(this, isPlaying);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(int maxSeekToPreviousPositionMs) {
        PlayerEventDispatch.onMaxSeekToPreviousPositionChanged(this, maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, @Player.MediaItemTransitionReason int reason) {
        PlayerEventDispatch.onMediaItemTransition(this, mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        PlayerEventDispatch.onMediaMetadataChanged(this, mediaMetadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        PlayerEventDispatch.onPlayWhenReadyChanged(this, playWhenReady, reason);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        PlayerEventDispatch.onPlaybackStateChanged(this, playbackState);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        PlayerEventDispatch.onPlaybackSuppressionReasonChanged(this, playbackSuppressionReason);
    }

    /**
     * Not an interface override: Java picks this overload only for callers whose argument is
     * statically an ExoPlaybackException; the listener override below takes PlaybackException.
     */
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        try {
            String exceptionMessage = "unknown";
            // Takes the first non-null cause in the order source, renderer, unexpected, and keeps
            // "unknown" if there is none.
            if (error.getSourceException() != null) {
                exceptionMessage = error.getSourceException().toString();
            } else if (error.getRendererException() != null) {
                exceptionMessage = error.getRendererException().toString();
            } else if (error.getUnexpectedException() != null) {
                exceptionMessage = error.getUnexpectedException().toString();
            }

            HashMap<String, String> params = new HashMap<>();
            Toast.makeText(context, "PLease Wait, Downloading Progressing Video!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        PlayerEventDispatch.onPlayerError(this, error);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        PlayerEventDispatch.onPlayerErrorChanged(this, error);
    }

    /**
     * The deprecated combined callback does the real state handling here: it refreshes progress,
     * and on READY hands the player and track selector to the audio track manager.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgress();
        if (playbackState == Player.STATE_READY) {
            mAudioTrackSelectorUpdateManager.updateAudioTrackSelector(player, trackSelector);
        }

        // In IDLE, BUFFERING and ENDED the thumbnail shows for a video path or no path and hides
        // for an image path, which is shown through the mask instead.
        if(playbackState == Player.STATE_IDLE) {
            if(videoPath != null) {
                if (videoPath.endsWith(".mp4")) {
                    thumbnailView.setVisibility(VISIBLE);
                } else {
                    thumbnailView.setVisibility(GONE);
                }
            } else {
                thumbnailView.setVisibility(VISIBLE);
            }

            Log.i("PurePlayerViewSet", " : "+ "STATE_IDLE");
        }

        else if (playbackState == Player.STATE_BUFFERING) {
            if(videoPath != null) {
                if (videoPath.endsWith(".mp4")) {
                    thumbnailView.setVisibility(VISIBLE);
                } else {
                    thumbnailView.setVisibility(GONE);
                }
            } else {
                thumbnailView.setVisibility(VISIBLE);
            }
            Log.i("PurePlayerViewSet", " : "+ "STATE_BUFFERING");
        }


        else if (playbackState == Player.STATE_READY) {
            // READY hides both the progress bar and the thumbnail, since video frames are now
            // available.
            progressBar.setVisibility(GONE);

            thumbnailView.setVisibility(GONE);

            Log.i("PurePlayerViewSet", " : "+ "STATE_READY");
        }

        else if (playbackState == Player.STATE_ENDED){
            if(videoPath != null) {
                if (videoPath.endsWith(".mp4")) {
                    thumbnailView.setVisibility(VISIBLE);
                } else {
                    thumbnailView.setVisibility(GONE);
                }
            } else {
                thumbnailView.setVisibility(VISIBLE);
            }
            Log.i("PurePlayerViewSet", " : "+ "STATE_ENDED");
        }
    }



    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        PlayerEventDispatch.onPlaylistMetadataChanged(this, mediaMetadata);
    }

    /**
     * The reason-only discontinuity refreshes progress, which lines the next tick up with the new
     * position.
     */
    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        updateProgress();

    }

    @Override
    public void onPositionDiscontinuity(
            Player.PositionInfo oldPosition, Player.PositionInfo newPosition, @Player.DiscontinuityReason int reason) {
        PlayerEventDispatch.onPositionDiscontinuity(this, oldPosition, newPosition, reason);
    }

    /**
     * Once a frame renders, a video path shows playerView and hides the mask, an image path does
     * the reverse, and with no path only the mask is made visible.
     */
    @Override
    public void onRenderedFirstFrame() {
        if (videoPath != null) {
            if (videoPath.endsWith(".mp4")) {
                playerView.setVisibility(VISIBLE);
                maskView.setVisibility(GONE);
            } else {
                playerView.setVisibility(GONE);
                maskView.setVisibility(VISIBLE);
            }
        } else {
            maskView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        PlayerEventDispatch.onSeekBackIncrementChanged(this, seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        PlayerEventDispatch.onSeekForwardIncrementChanged(this, seekForwardIncrementMs);
    }

    @Override
    public void onStaticMetadataChanged(List<Metadata> metadataList) {
        PlayerEventDispatch.onStaticMetadataChanged(this, metadataList);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoEventDispatch.onSurfaceSizeChanged(this, width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        PlayerEventDispatch.onTimelineChanged(this, timeline, reason);
    }

    /**
     * Overload with an extra manifest argument that refreshes progress when called directly.
     */
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        updateProgress();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        VideoEventDispatch.onVideoSizeChanged(this, videoSize);
    }

    /**
     * Empty overrides: these callbacks have no effect on this view.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * Receives from updateProgress, all in milliseconds, the window duration, the buffered
     * position and the current position; duration is 0 while the timeline is empty.
     */
    public interface OnVideoProgressListener {
        void onVideoProgress(long totalDuration, long bufferedDuration, long currentDuration);
    }

}
