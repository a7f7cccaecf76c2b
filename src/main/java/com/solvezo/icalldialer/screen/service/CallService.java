/*
 * Acts as the Telecom-bound InCallService and relays call changes to the call screen as
 * LiveEventBus posts. Added and removed calls go to the call-list channel, state changes go out
 * with their state, and parent, children, conferenceable and details changes go to the conference
 * channel. On bind it registers itself with the application and builds the notification helper; on
 * unbind it drops that helper. A call that is ringing when added gets the incoming notification, a
 * ringing EventBus event and optional torch blinks. When the last call is removed, it clears the
 * notifications, posts idle and, unless turned off, opens the post-call screen with the last
 * number seen.
 */
package com.solvezo.icalldialer.screen.service;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import android.telephony.TelephonyManager;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.solvezo.icalldialer.dialer.player.PhoneCallEvent;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.solvezo.icalldialer.screen.extra.Constants;
import com.solvezo.icalldialer.screen.main.ParentCallActivity;
import com.solvezo.icalldialer.screen.main.PostCallActivity;
import com.solvezo.icalldialer.screen.main.model.CallModel;
import com.solvezo.icalldialer.screen.main.model.CallObject;
import com.solvezo.icalldialer.screen.main.utils.FlashLight;
import com.solvezo.icalldialer.screen.service.images.UsersImageHandler;
import com.solvezo.icalldialer.screen.service.notification.ColorCallNotificationListenerService;
import com.solvezo.icalldialer.screen.service.notification.InNotificationModel;
import com.solvezo.icalldialer.screen.service.notification.IncomingCallNotificationBuilder;
import com.solvezo.icalldialer.screen.utils.CallManager;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.solvezo.icalldialer.screen.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The in-call service Telecom binds while there are calls. It forwards call events to the call
 * screen through LiveEventBus, shows the incoming and missed-call notifications and, after the last
 * call, the post-call screen.
 */
public class CallService extends InCallService {

    /**
     * Notification ids 4246, 4247 and this 4248 must stay distinct, because a notify with an id
     * already in use replaces that notification.
     */
    public static final int INCOMING_NOTIFICATION_ID = 4248;

    /**
     * Set only between onBind and onUnbind; null outside that span.
     */
    public ColorCallNotificationListenerService colorCallNotificationListenerService;

    /**
     * Number of the last call that ended, for the post-call screen.
     */
    private static String lastCallNumber;

    /**
     * One shared callback instance is registered on each call in onCallAdded and unregistered in
     * onCallRemoved.
     */
    private final Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            // The incoming notification stays only while a call still rings.
            if (CallManager.getActionableCall(getCalls()) == null) cancelNotification(INCOMING_NOTIFICATION_ID);
            // Every state change is posted with its call, whether or not the notification was
            // cancelled.
            LiveEventBus.get(Constants.UPDATE_CALL_STATE, CallObject.class).post(new CallObject(call, state));
        }

        @Override
        public void onParentChanged(Call call, Call parent) {
            // All four conference-related callbacks post only the call itself, so receivers
            // re-read whatever they need from it.
            LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE, Call.class).post(call);
        }

        @Override
        public void onChildrenChanged(Call call, List<Call> children) {
            LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE, Call.class).post(call);
        }

        @Override
        public void onConferenceableCallsChanged(Call call, List<Call> conferenceableCalls) {
            LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE, Call.class).post(call);
        }

        @Override
        public void onDetailsChanged(Call call, Call.Details details) {
            LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE, Call.class).post(call);
        }
    };

    /**
     * Clears the remembered number. A later post-call screen then gets null, unless another call
     * with a handle ends first.
     */
    public static void cleanUpAskPop() {
        lastCallNumber = null;
    }

    private static String getNumber(Call call) {
        Uri handle = call.getDetails().getHandle();
        return handle == null ? null : handle.getSchemeSpecificPart();
    }

    private void cancelNotification(int id) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        ((ICallUApplication) getApplication()).inCallService = this;
        colorCallNotificationListenerService = new ColorCallNotificationListenerService(this);
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ((ICallUApplication) getApplication()).inCallService = null;
        colorCallNotificationListenerService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        // Registered first, so every later change of this call reaches the callback.
        call.registerCallback(callCallback);
        // Only a call that is already ringing when added gets the incoming notification; outgoing
        // calls skip it.
        if (call.getState() == Call.STATE_RINGING) showIncoming(call);
        LiveEventBus.get(Constants.UPDATE_CALL_LIST, Call.class).post(call);
        // A service has to add FLAG_ACTIVITY_NEW_TASK to start an activity. The call screen is
        // started for every added call, incoming or outgoing.
        startActivity(new Intent(this, ParentCallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("isNew", true));
    }

    private void showIncoming(Call call) {
        String number = getNumber(call);
        InNotificationModel model = new InNotificationModel();
        model.phoneNumberOfCall = number;
        model.nameFromCall = PhoneBookUtils.searchDisplayName(this, number);
        model.imageOfUserCall = UsersImageHandler.userImageForPhoneNumber(number);
        model.callModel = new CallModel(call);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(INCOMING_NOTIFICATION_ID, new IncomingCallNotificationBuilder(this, model).build());

        // Pauses a playing wallpaper video while the phone rings.
        EventBus.getDefault().post(new PhoneCallEvent(TelephonyManager.CALL_STATE_RINGING));
        if (PreferenceUtils.getInstance().getBoolean(Constants.LED_FLASH)) {
            // 300 ms on and 300 ms off, ten times: about six seconds of blinking.
            FlashLight.get(this).blink(300, 10);
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        call.unregisterCallback(callCallback);
        String number = getNumber(call);
        // A removed call without a handle leaves the previous number in place, so the post-call
        // screen shows the last ended call that had one.
        if (number != null) lastCallNumber = number;

        DisconnectCause cause = call.getDetails().getDisconnectCause();
        // Only a MISSED disconnect cause counts. Each one adds one to the stored missed_count, and
        // the notification shows that running total.
        if (cause != null && cause.getCode() == DisconnectCause.MISSED) {
            Preference preference = new Preference(this);
            int missedCount = preference.getInteger("missed_count") + 1;
            preference.setInteger("missed_count", missedCount);
            // Depends on the helper built in onBind.
            colorCallNotificationListenerService.showMissedNotification(number, missedCount);
        }

        LiveEventBus.get(Constants.UPDATE_CALL_LIST, Call.class).post(call);
        // Runs only once no call remains. With two calls, removing one leaves the notifications
        // and screens alone.
        if (getCalls().isEmpty()) {
            cancelNotification(INCOMING_NOTIFICATION_ID);
            cancelNotification(ColorCallNotificationListenerService.ONGOING_NOTIFICATION_ID);
            EventBus.getDefault().post(new PhoneCallEvent(TelephonyManager.CALL_STATE_IDLE));
            // The PostCallScreen preference defaults to true, so the screen opens unless the user
            // has turned it off.
            if (new Preference(this).getBoolean("PostCallScreen", true)) {
                startActivity(new Intent(this, PostCallActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("number", lastCallNumber));
            }
        }
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        super.onCallAudioStateChanged(audioState);
        LiveEventBus.get(Constants.CALL_AUDIO_STATE, CallAudioState.class).post(audioState);
    }
}
