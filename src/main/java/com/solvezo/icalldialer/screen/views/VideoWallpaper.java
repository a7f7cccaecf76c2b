package com.solvezo.icalldialer.screen.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoWallpaper extends VideoView implements MediaPlayer.OnPreparedListener {

    private Context context;


    public VideoWallpaper(Context context) {
        super(context);
        this.context=context;
        setOnPreparedListener(this);
    }

    /**
     * Looping is set on the MediaPlayer handed over once preparation finishes, since VideoView has
     * no looping setting of its own. The view listens for that itself; a listener set later
     * replaces it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true); // Loop video indefinitely
    }

    /**
     * Name and theme are labels carried with the view; nothing in this class reads them for
     * playback.
     */
    private String name;
    private String theme;
    private String path;

    public String getName() {
        return name;
    }

    public String getTheme() {
        return theme;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public VideoWallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setOnPreparedListener(this);
    }
}
