package com.solvezo.icalldialer.screen.main.model;

import android.graphics.Bitmap;

/**
 * Content of the ongoing-call notification; the bitmap is already round.
 */
public class NotificationModel {

    public String titleName;
    public String desc;
    public Bitmap bitmap;
}
