/*
 * For each start, reads the intent action and matches it against four strings built on one prefix.
 * It then acts on the current call list or on the saved reminder number, and stops itself for that
 * start id. An intent with no action, or an action it does not know, only stops the service.
 */
package com.solvezo.icalldialer.screen.main;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.VideoProfile;

import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.utils.CallManager;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.util.List;

/**
 * Runs the actions of the incoming-call, ongoing-call and reminder notifications, one per start.
 */
public class NotificationHandlerService extends Service {

    /**
     * Senders must build the same prefix and suffix, or the intent matches no branch.
     */
    private static final String ACTION_PREFIX = "com.solvezo.icalldialer.screen.action.";
    /**
     * ReminderBroadcastReceiver's notification id.
     */
    private static final int REMINDER_NOTIFICATION_ID = 4245;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action; equals is called on the constants, so a null action
        // just matches no branch.
        String action = intent == null ? null : intent.getAction();
        // Read once, before the branch is known, and used only by the two call branches.
        List<Call> calls = CallManager.getCallList(getApplicationContext());
        if ((ACTION_PREFIX + "ACCEPT_CALL").equals(action)) {
            Call call = CallManager.getActionableCall(calls);
            if (call != null) call.answer(VideoProfile.STATE_AUDIO_ONLY);
            // The call screen opens even when no call was found to answer.
            startActivity(new Intent(this, ParentCallActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("fromNotification", true));
        } else if ((ACTION_PREFIX + "DECLINE_CALL").equals(action)) {
            // The ringing call is rejected; from the ongoing-call notification, with nothing
            // ringing, the active call (or else the first one) is ended.
            Call call = CallManager.getActionableCall(calls);
            // With nothing ringing, the active call is chosen next.
            if (call == null) call = CallManager.getActiveCall(calls);
            // When there is neither, the first call in the list is used; an empty or null list
            // leaves call null for disconnect.
            if (call == null && calls != null && !calls.isEmpty()) call = calls.get(0);
            CallManager.disconnect(call);
        } else if ((ACTION_PREFIX + "CALLBACK_REMINDER").equals(action)) {
            // Both reminder branches read the number saved under reminderNumber at the moment they
            // run.
            String number = new Preference(this).getString("reminderNumber");
            // The lambda opens MainActivity with placeCall set and the number; PhoneBookUtils
            // decides when it runs.
            PhoneBookUtils.makeCallByContextOnlyDefaultOrSingle(this, number, v -> startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("placeCall", true)
                    .putExtra("reminderNumber", number)));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(REMINDER_NOTIFICATION_ID);
        } else if ((ACTION_PREFIX + "MESSAGE_REMINDER").equals(action)) {
            String number = new Preference(this).getString("reminderNumber");
            try {
                // A Service has no task of its own, so NEW_TASK is needed; a failure, such as no
                // app for sms:, is only logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(REMINDER_NOTIFICATION_ID);
        }
        // Stops only if no later start has arrived, so overlapping actions each finish.
        stopSelf(startId);
        // Not restarted after the process is killed, so no action is replayed.
        return START_NOT_STICKY;
    }
}
