/*
 * Builds the ongoing, high-priority notification shown for an incoming call. The constructor reads
 * the channel id from resources and registers the channel on Android O and later, so the channel
 * exists before build() is called. build() makes one PendingIntent that opens ParentCallActivity,
 * used both as the tap action and the full-screen intent. It also makes a custom RemoteViews with
 * accept and decline buttons that send actions to NotificationHandlerService, and uses that view
 * for both the normal and the heads-up layout.
 */
package com.solvezo.icalldialer.screen.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.telecom.Call;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.screen.main.NotificationHandlerService;
import com.solvezo.icalldialer.screen.main.ParentCallActivity;
import com.solvezo.icalldialer.screen.main.model.CallModel;

public class IncomingCallNotificationBuilder {

	/**
	 * In Android's vibration pattern format the first value is the delay before vibrating and the
	 * second is how long to vibrate, so this waits 1000 ms and then vibrates for 1000 ms. The
	 * channel uses it on O and later, and the builder uses it on older versions.
	 */
	public final long[] vibrationPattern = {1000, 1000};

	private final Context context;
	private final String NOTIFICATION_CHANNEL_ID;
	private final CallModel callModel;
	private final InNotificationModel notificationModel;

	public IncomingCallNotificationBuilder(Context mContext, InNotificationModel model) {
		this.context = mContext;
		this.callModel = model.callModel;
		this.notificationModel = model;

		// The channel id has to be set before createNotificationChannel runs, because that method
		// reads this field.
		NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_incoming_notification_channel_id);
		createNotificationChannel();
	}

	/**
	 * Create a channel to push notifications on
	 */
	private void createNotificationChannel() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26; on older versions the builder's own
		// priority, sound and vibration settings apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Incoming Calls", importance);
			notificationChannel.setDescription("Incoming Calls");
			notificationChannel.setVibrationPattern(vibrationPattern);
			notificationChannel.enableVibration(true);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();
			// A null sound URI makes the channel silent. Vibration stays on. Creating a channel
			// whose id already exists does not change its importance or sound.
			notificationChannel.setSound(null, audioAttributes);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	private RemoteViews getIncomingCallNotificationView() {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		try {
			String contactName = notificationModel.nameFromCall;

			// With a contact name, the name goes on the first row and the number on the second.
			// Without one, the number takes the name row and the number row is hidden, so it is
			// not shown twice.
			if (contactName != null) {
				remoteViews.setTextViewText(R.id.pop_name, contactName);
				remoteViews.setTextViewText(R.id.pop_number, notificationModel.phoneNumberOfCall);
				remoteViews.setViewVisibility(R.id.pop_number, View.VISIBLE);
			} else {
				remoteViews.setTextViewText(R.id.pop_name, notificationModel.phoneNumberOfCall);
				remoteViews.setTextViewText(R.id.pop_number, "");
				remoteViews.setViewVisibility(R.id.pop_number, View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent acceptIntent = new Intent(context, NotificationHandlerService.class)
				.setAction("com.solvezo.icalldialer.screen.action.ACCEPT_CALL");
		Intent declineIntent = new Intent(context, NotificationHandlerService.class)
				.setAction("com.solvezo.icalldialer.screen.action.DECLINE_CALL");

		// Both PendingIntents use request code 0 but have different actions, so Android treats
		// them as separate and neither replaces the other. FLAG_UPDATE_CURRENT refreshes an
		// existing match in place, and FLAG_IMMUTABLE is the mutability flag that newer API levels
		// require.
		PendingIntent acceptCallIntent = PendingIntent.getService(context, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent declineCallIntent = PendingIntent.getService(context, 0, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		remoteViews.setOnClickPendingIntent(R.id.pop_accept, acceptCallIntent);
		remoteViews.setOnClickPendingIntent(R.id.pop_decline, declineCallIntent);

		return remoteViews;
	}

	private Intent getParentCallIntent() {
		Intent intent = new Intent(context, ParentCallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	private PendingIntent pendingIntentParentCall() {
		Intent parentCallIntent = getParentCallIntent();
		parentCallIntent.putExtra("fromNotification", true);
		// When there is no call model, no "incomingNumber" extra is added. A conference has no
		// single handle, so null is sent. Otherwise the handle's scheme-specific part is sent, so
		// "tel:5551234" gives "5551234". Any exception in this lookup, such as a null handle, also
		// sends null.
		if (callModel != null) {
			try {
				if (callModel.getCall().getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)) {
					parentCallIntent.putExtra("incomingNumber", (String) null);
				} else {
					parentCallIntent.putExtra("incomingNumber", callModel.getCall().getDetails().getHandle().getSchemeSpecificPart());
				}
			} catch (Exception e) {
				parentCallIntent.putExtra("incomingNumber", (String) null);
				e.printStackTrace();
			}
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for
		// ParentCallActivity gets its extras replaced by the ones set here.
		return PendingIntent.getActivity(context, 0, parentCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public Notification build() {
		PendingIntent parentCallPendingIntent = pendingIntentParentCall();
		RemoteViews view = getIncomingCallNotificationView();

		// The same PendingIntent serves as the tap action and the high-priority full-screen
		// intent, so the full-screen launch and a tap open the same screen with the same extras.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.notification_call)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setOngoing(true)
				.setCategory(NotificationCompat.CATEGORY_CALL)
				.setContentIntent(parentCallPendingIntent)
				.setFullScreenIntent(parentCallPendingIntent, true)
				.setSound(null)
				.setVibrate(vibrationPattern)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setCustomContentView(view)
				.setCustomHeadsUpContentView(view);

		Notification notification = builder.build();
		// The flags are OR'ed into the built notification, so the flags the builder already set
		// are kept.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;

		return notification;
	}


}
