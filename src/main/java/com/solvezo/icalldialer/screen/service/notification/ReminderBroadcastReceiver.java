/*
 * Handles a broadcast that carries a number under "reminderNumber". It saves the number to
 * Preference under the same key, then posts an auto-cancelling reminder notification. The title
 * uses the contact name, or the number when no name matches, and the large icon is the contact's
 * circular photo or a default picture. Tapping the notification opens MainActivity, and its CALL
 * and MESSAGE actions send intents to NotificationHandlerService that carry no extras. onReceive
 * sets both fields before calling showReminderNotification, which reads them.
 */
package com.solvezo.icalldialer.screen.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.utils.ImageCache;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.main.NotificationHandlerService;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.io.InputStream;

public class ReminderBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Both fields are set at the start of each onReceive; showReminderNotification depends on them
	 * and has no parameters.
	 */
	private Context context;
	private String number;

	public void showReminderNotification() {
		String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_reminder_notification_channel_id);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder;

		// A null name means no contact matched, and the title then falls back to the raw number.
		String name = PhoneBookUtils.searchDisplayName(context, number);
		// The contact ID opens the photo; no match ("0") or no photo falls into the catch and the
		// default picture is used.
		String contactId = PhoneBookUtils.getContactId(context, number);
		Bitmap contactBitmap = null;
		if (contactId != null) {
			// The photo stream is closed once decoded.
			try (InputStream contactPhotoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
						context.getContentResolver(),
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId))
				)) {
				contactBitmap = ImageCache.getCircularBitmap(BitmapFactory.decodeStream(contactPhotoInputStream));
			} catch (Exception e) {
				e.printStackTrace();
				contactBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default);
			}
		} else {
			contactBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
			// The channel is created only when it is missing, with vibration off. Later reminders
			// reuse it.
			if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Reminder Calls", importance);
				notificationChannel.setDescription("Reminder Calls");
				notificationChannel.enableVibration(false);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		} else {
			// Before O there are no channels, so the builder is made without a channel id.
			builder = new NotificationCompat.Builder(context);
		}

		// A fixed notification id means each new reminder replaces the one already shown instead
		// of adding another.
		int NOTIFICATION_ID = 4245;

		Intent mainIntent = new Intent(context, MainActivity.class).setAction("com.solvezo.icalldialer.screen.action.MISSED_CALL");
		mainIntent.putExtra("checkAddCall", true);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// A receiver's context is not an activity, so NEW_TASK is needed to start MainActivity.
		// CLEAR_TOP brings an existing MainActivity forward and closes any activities above it.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);

		builder.setSmallIcon(android.R.drawable.ic_menu_call);
		builder.setAutoCancel(true);
		builder.setContentTitle("Call Reminder For \u2981 " + (name == null ? number : name));
		builder.setContentText(number);
		builder.setLargeIcon(contactBitmap);

		// From O onward the channel's importance decides how prominent the notification is, so
		// priority is set only on older versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		}
		builder.setOngoing(false);
		builder.setCategory(NotificationCompat.CATEGORY_CALL);

		Intent callbackIntent = new Intent(context, NotificationHandlerService.class)
				.setAction("com.solvezo.icalldialer.screen.action.CALLBACK_REMINDER");
		Intent messageIntent = new Intent(context, NotificationHandlerService.class)
				.setAction("com.solvezo.icalldialer.screen.action.MESSAGE_REMINDER");

		// Both PendingIntents use request code 0 but have different actions, so they stay
		// separate; neither one carries the number.
		PendingIntent callbackCallIntent = PendingIntent.getService(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PendingIntent messageCallIntent = PendingIntent.getService(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.addAction(0, "CALL", callbackCallIntent);
		builder.addAction(0, "MESSAGE", messageCallIntent);

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		number = intent.getStringExtra("reminderNumber");
		this.context = context;
		Preference preference = new Preference(context);
		preference.setString("reminderNumber", number);
		showReminderNotification();
	}
}
