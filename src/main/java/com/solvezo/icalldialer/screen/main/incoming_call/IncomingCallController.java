/*
 * Ties the incoming-call panel's four buttons, once at construction, to whichever Call was last
 * passed to show, so show has to run before any button is tapped. Answer takes the call as audio
 * only. Message either rejects with a canned reply or, for the custom choice, disconnects and
 * opens the messaging app on the caller's number. Remind sets a wake-up alarm aimed at
 * ReminderBroadcastReceiver, then disconnects. hide only collapses the panel and leaves the call
 * field as it is.
 */
package com.solvezo.icalldialer.screen.main.incoming_call;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.View;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.main.ParentCallActivity;
import com.solvezo.icalldialer.screen.service.notification.ReminderBroadcastReceiver;
import com.solvezo.icalldialer.screen.utils.CallManager;

/**
 * The incoming-call panel: answer, decline, decline with a text message, or decline and be
 * reminded later.
 */
public class IncomingCallController {

    private static final String[] REPLIES = {
            "Can't talk now. What's up?",
            "I'll call you right back.",
            "I'll call you later.",
            "Can't talk now. Call me later?"
    };
    /**
     * REMINDERS and REMINDER_MINUTES are parallel arrays indexed by the same dialog position:
     * position 2, "In 30 minutes", schedules 30 minutes. Keep both the same length and in the same
     * order.
     */
    private static final String[] REMINDERS = {"In 5 minutes", "In 15 minutes", "In 30 minutes", "In 1 hour"};
    private static final int[] REMINDER_MINUTES = {5, 15, 30, 60};

    private final ParentCallActivity activity;
    private final View lay_incoming;
    /**
     * Written by show and read by every button listener, so each listener acts on the most
     * recently shown call.
     */
    private Call call;

    public IncomingCallController(ParentCallActivity activity) {
        this.activity = activity;
        lay_incoming = activity.findViewById(R.id.lay_incoming);
        activity.findViewById(R.id.loutIncomingAnswer).setOnClickListener(v -> call.answer(VideoProfile.STATE_AUDIO_ONLY));
        activity.findViewById(R.id.loutIncomingDecline).setOnClickListener(v -> CallManager.disconnect(call));
        activity.findViewById(R.id.loutIncomingMessage).setOnClickListener(v -> DialogUtils.openMsgDialog(activity, REPLIES, pos -> {
            // -100 is the dialog's custom-text choice, not an index into REPLIES.
            if (pos == -100) {
                // Custom text: decline and write it in the messaging app.
                CallManager.disconnect(call);
                PhoneBookUtils.openMessageApp(activity, getNumber());
            } else {
                // With true and a text, Telecom sends that reply to the caller as it declines the
                // call.
                call.reject(true, REPLIES[pos]);
            }
        }));
        activity.findViewById(R.id.loutIncomingRemind).setOnClickListener(v -> DialogUtils.openReminderDialog(activity, REMINDERS, pos -> {
            // The position indexes REMINDER_MINUTES, so position 3 schedules 60 minutes.
            scheduleReminder(REMINDER_MINUTES[pos]);
            CallManager.disconnect(call);
        }));
    }

    private String getNumber() {
        // The number is the handle's scheme-specific part: tel:5551234 gives 5551234. A call
        // without a handle yields null.
        return call.getDetails().getHandle() == null ? null : call.getDetails().getHandle().getSchemeSpecificPart();
    }

    private void scheduleReminder(int minutes) {
        Intent intent = new Intent(activity, ReminderBroadcastReceiver.class).putExtra("reminderNumber", getNumber());
        // Every reminder uses request code 0, and its intents differ only in extras. They
        // therefore share one PendingIntent: FLAG_UPDATE_CURRENT swaps in the new number, and the
        // alarm set on it replaces any pending one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. For 15 minutes the alarm is now
        // plus 900000 ms, and the long literal keeps the product in long arithmetic.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60_000L, pendingIntent);
    }

    public void show(Call call) {
        this.call = call;
        lay_incoming.setVisibility(View.VISIBLE);
    }

    public void hide() {
        lay_incoming.setVisibility(View.GONE);
    }
}
