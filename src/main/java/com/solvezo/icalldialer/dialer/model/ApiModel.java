/*
 * Holds one media entry: an id, a path and thumbnail path, and flags for whether it is a video and
 * whether it is online.
 */
package com.solvezo.icalldialer.dialer.model;

public class ApiModel {
    public int mediaId;
    public String path;
    public String thumbPath;
    public boolean isVideo;
    public boolean isOnline;

    public ApiModel(int mediaId, String path, String thumbPath, boolean isVideo, boolean isOnline) {
        this.mediaId = mediaId;
        this.path = path;
        this.thumbPath = thumbPath;
        this.isVideo = isVideo;
        this.isOnline = isOnline;
    }
}
