/*
 * Plain holder for a call's number, display name, photo and call model, passed to
 * IncomingCallNotificationBuilder.
 */
package com.solvezo.icalldialer.screen.service.notification;

import android.graphics.Bitmap;

import com.solvezo.icalldialer.screen.main.model.CallModel;

public class InNotificationModel {

	public String phoneNumberOfCall;
	public String nameFromCall;
	public Bitmap imageOfUserCall;
	public CallModel callModel;

}
