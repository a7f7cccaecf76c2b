/*
 * Builds and posts two kinds of call notification on separate channels. The ongoing one is
 * low-importance and refreshed per call; a tap opens the call screen, and a hang-up action goes to
 * NotificationHandlerService. The missed-call one shows a running count with the last caller and
 * opens Recents. The constructor creates both channels on Android 8 and later, so an instance has
 * to exist before either notification is posted. Fixed ids make each notify replace the earlier
 * notification of the same kind rather than add another.
 */
package com.solvezo.icalldialer.screen.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.Call;

import androidx.core.app.NotificationCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.main.NotificationHandlerService;
import com.solvezo.icalldialer.screen.main.ParentCallActivity;
import com.solvezo.icalldialer.screen.main.model.CallModel;
import com.solvezo.icalldialer.screen.main.model.NotificationModel;

/**
 * Posts the ongoing-call and missed-call notifications. A plain class held by CallService, not a
 * system-bound listener.
 */
public class ColorCallNotificationListenerService {

	/**
	 * These ids share one space with CallService.INCOMING_NOTIFICATION_ID (4248), so all three
	 * must stay distinct.
	 */
	public static final int ONGOING_NOTIFICATION_ID = 4246;
	public static final int MISSED_NOTIFICATION_ID = 4247;
	private static final String ONGOING_CHANNEL_ID = "ongoing_calls";
	private static final String MISSED_CHANNEL_ID = "missed_calls";

	private final Context context;
	private final NotificationManager notificationManager;

	public ColorCallNotificationListenerService(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating a channel that already exists does not reset
		// the importance the user gave it, so each construction can repeat these calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Low importance keeps the refreshed ongoing notification from making sound.
			notificationManager.createNotificationChannel(new NotificationChannel(ONGOING_CHANNEL_ID, "Ongoing Calls", NotificationManager.IMPORTANCE_LOW));
			notificationManager.createNotificationChannel(new NotificationChannel(MISSED_CHANNEL_ID, "Missed Calls", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * Posts or refreshes the ongoing-call notification. The timer counts from the connect time
	 * while the call is active; a call that has already ended posts nothing.
	 */
	public void updateNotification(NotificationModel notificationModel, CallModel callModel, boolean isConference) {
		Call call = callModel.getCall();
		// A disconnected call posts nothing, so a late refresh cannot bring back the notification
		// of a call that has ended.
		if (call.getState() == Call.STATE_DISCONNECTED) return;

		Intent screenIntent = new Intent(context, ParentCallActivity.class).putExtra("fromNotification", true);
		Intent hangUpIntent = new Intent(context, NotificationHandlerService.class)
				.setAction("com.solvezo.icalldialer.screen.action.DECLINE_CALL");

		// Ongoing makes the notification impossible to swipe away, and only-alert-once keeps each
		// refresh silent.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ONGOING_CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_call)
				.setContentTitle(notificationModel.titleName)
				.setContentText(notificationModel.desc)
				.setLargeIcon(notificationModel.bitmap)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setCategory(NotificationCompat.CATEGORY_CALL)
				.setContentIntent(PendingIntent.getActivity(context, 1, screenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.addAction(0, "Hang up", PendingIntent.getService(context, 0, hangUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Only an active call shows a running timer counted from its connect time. Dialing,
		// ringing or held calls show no time.
		if (call.getState() == Call.STATE_ACTIVE) {
			builder.setWhen(call.getDetails().getConnectTimeMillis()).setShowWhen(true).setUsesChronometer(true);
		} else {
			builder.setShowWhen(false);
		}
		notificationManager.notify(ONGOING_NOTIFICATION_ID, builder.build());
	}

	/**
	 * Shows the missed-call count with the last caller; a tap opens Recents, which clears it.
	 */
	public void showMissedNotification(String number, int count) {
		// The contact name is looked up only when there is a number. The text falls back to the
		// number, and stays empty when both are null.
		String name = number == null ? null : PhoneBookUtils.searchDisplayName(context, number);
		Intent recentsIntent = new Intent(context, MainActivity.class).setAction("com.solvezo.icalldialer.screen.action.MISSED_CALL");
		recentsIntent.putExtra("checkAddCall", true);
		// CLEAR_TOP brings an existing MainActivity forward and closes the activities above it;
		// NEW_TASK is needed because the context may not be an activity.
		recentsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MISSED_CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_call)
				.setContentTitle(count == 1 ? "Missed call" : count + " missed calls")
				.setContentText(name != null ? name : number)
				.setAutoCancel(true)
				.setCategory(NotificationCompat.CATEGORY_MISSED_CALL)
				.setContentIntent(PendingIntent.getActivity(context, 2, recentsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notificationManager.notify(MISSED_NOTIFICATION_ID, builder.build());
	}

	/**
	 * Static so that code without an instance can clear the notification; it cancels by the same
	 * fixed id.
	 */
	public static void removeMissedNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MISSED_NOTIFICATION_ID);
	}
}
