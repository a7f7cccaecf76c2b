package com.solvezo.icalldialer.dialer.player;

/**
 * EventBus payload that stops a StrechPlayerView with a matching video path while shown and
 * resumes it when hidden; isShow is fixed at construction and videoPath stays null until set.
 */
public class TestCallDialogEvent {
    private String videoPath;
    private boolean isShow;

    public TestCallDialogEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
