/*
 * Drives CallService through Robolectric's InCallService and Call shadows, then builds the call
 * screen from the intent the service started, and checks both the UI and the requests the app
 * sends back. Each test creates calls with call(). Their proxied adapter appends one
 * "method[args]" string per request to the shared telecom list, so assertions compare that list
 * with the expected order of requests. Later state changes go through update() and end(), which
 * set details and state before firing callbacks and idling the main looper. Notifications, alarms
 * and pending intents are read back from the shadow managers, and notification actions are
 * replayed through NotificationHandlerService.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.player.PhoneCallEvent;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.screen.main.NotificationHandlerService;
import com.solvezo.icalldialer.screen.main.ParentCallActivity;
import com.solvezo.icalldialer.screen.main.PostCallActivity;
import com.solvezo.icalldialer.screen.main.utils.FlashLight;
import com.solvezo.icalldialer.screen.service.CallService;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.solvezo.icalldialer.screen.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInCallService;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Calls reach CallService as Telecom would hand them (Robolectric's InCallService and
 * Call shadows) and the call screen it starts; each Call records what the app asks of Telecom.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * setUp seeds these two numbers as two different contacts, so name lookups tell the calls
     * apart.
     */
    private static final String NUMBER = "5551234", OTHER = "5559876";
    /**
     * Ids used to fetch posted notifications from the shadow NotificationManager; a test fails if
     * the app posts under different ids.
     */
    private static final int ONGOING = 4246, MISSED = 4247, REMINDER = 4245;

    /**
     * Filled by the adapter of every call made through call(). Each entry is the method name
     * followed by Arrays.toString of its arguments, for example "answerCall[c1, 0]". JUnit creates
     * a fresh test instance per test, so the list starts empty each time.
     */
    private final List<String> telecom = new ArrayList<>();
    private final Events events = new Events();
    private Application app;
    private CallService service;
    private PhoneAccountHandle sim;

    public static class Events {
        /**
         * -1 until a PhoneCallEvent arrives; afterwards it holds only the state of the latest
         * event.
         */
        int last = -1;

        @Subscribe
        public void on(PhoneCallEvent event) {
            last = event.getCallState();
        }
    }

    /**
     * Order matters: contacts and the phone account must exist before any call is added, because
     * the screen shows the contact name and the account label.
     */
    @Before
    public void setUp() {
        TestProviders.setUp();
        app = RuntimeEnvironment.getApplication();
        TestProviders.addContact("Alice", NUMBER);
        TestProviders.addContact("Bob", OTHER);
        // The handle need not name a real component; it only has to match the account registered
        // next, so call details resolve to the "SIM 1" label and icon.
        sim = new PhoneAccountHandle(new ComponentName(app, "Sim"), "1");
        app.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(sim, "SIM 1")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true)
                .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))).build());
        // Robolectric's InCallService shadow creates its Phone lazily; calling setPhone here lets
        // call() fetch service.getPhone() and register calls in it before any call exists.
        service = Robolectric.buildService(CallService.class).create().bind().get();
        ReflectionHelpers.callInstanceMethod(Shadow.extract(service), "setPhone"); // made lazily otherwise
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep one subscriber per finished test for the rest
        // of the run.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void j22IncomingCallShowsNotificationAndScreenWhoseControlsActOnTheCall() {
        // A camera reporting an available flash lets the led_flash preference drive the torch
        // while ringing. The FlashLight singleton is cleared so it binds to this camera manager
        // rather than one from an earlier test.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", flash);
        ReflectionHelpers.setStaticField(FlashLight.class, "instance", null);
        PreferenceUtils.getInstance().putPreference("led_flash", true);

        Call call = call("c1", NUMBER, Call.STATE_RINGING, 0);
        Notification n = notification(CallService.INCOMING_NOTIFICATION_ID);
        // contentView is a RemoteViews; applying it inflates real views, so their text and the
        // buttons' pending intents can be inspected.
        View pop = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Alice", text(pop, R.id.pop_name));
        assertEquals(TelephonyManager.CALL_STATE_RINGING, events.last);
        // Advances the main looper by 100 ms so the delayed flash toggle runs before the torch is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        PreferenceUtils.getInstance().putPreference("led_flash", false);

        ParentCallActivity a = screen();
        await(() -> "Alice".equals(text(a, R.id.tv_contactName)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_incoming).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_outgoing).getVisibility());
        // The message button opens a list of quick replies, and picking position 1 rejects with
        // that text. Decline then rejects with no message, and Answer answers with video state 0;
        // the three requests are logged in click order.
        a.findViewById(R.id.loutIncomingMessage).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        a.findViewById(R.id.loutIncomingDecline).performClick();
        a.findViewById(R.id.loutIncomingAnswer).performClick();
        assertEquals(Arrays.asList("rejectCall[c1, true, I'll call you right back.]", "rejectCall[c1, false, null]",
                "answerCall[c1, 0]"), telecom);

        // Replays the notification's accept button through the handler service. This answers again
        // as the fourth log entry and starts the screen with fromNotification set.
        runHandler(shadowOf(pendingOf(pop, R.id.pop_accept)).getSavedIntent());
        assertEquals("answerCall[c1, 0]", telecom.get(3));
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("fromNotification", false));
        runHandler(shadowOf(pendingOf(pop, R.id.pop_decline)).getSavedIntent());
        assertEquals("rejectCall[c1, false, null]", telecom.get(4));

        // Once the call turns active, the incoming notification is expected to be cancelled.
        update(call, Call.STATE_ACTIVE, 0, 0);
        assertNull(notification(CallService.INCOMING_NOTIFICATION_ID));
    }

    @Test
    public void j23OutgoingCallShowsDialingThenTheTimerAndTheOngoingNotificationFollows() {
        Call call = call("c1", NUMBER, Call.STATE_DIALING, 0);
        ParentCallActivity a = screen();
        // Waits for both the contact name and the ongoing notification, since each is produced
        // asynchronously.
        await(() -> "Alice".equals(text(a, R.id.tv_contactName)) && notification(ONGOING) != null);
        assertEquals("SIM 1 \u2981 " + NUMBER, text(a, R.id.tv_contactNumber));
        assertEquals("Dialing…", text(a, R.id.chronometer));
        assertEquals("Alice", notification(ONGOING).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(notification(ONGOING).extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));

        // A connect time 90 seconds in the past makes the timer read 01:30. The assertion only
        // checks the "01:3" prefix, which tolerates a few seconds of test run time.
        long connected = System.currentTimeMillis() - 90_000;
        update(call, Call.STATE_ACTIVE, 0, connected);
        assertTrue(text(a, R.id.chronometer).startsWith("01:3"));
        // When the call connects, the ongoing notification switches to a chronometer whose base is
        // the connect time.
        await(() -> notification(ONGOING).when == connected);
        assertTrue(notification(ONGOING).extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));

        // The first action of the ongoing notification hangs up once its intent is replayed.
        runHandler(shadowOf(notification(ONGOING).actions[0].actionIntent).getSavedIntent());
        assertEquals(Arrays.asList("disconnectCall[c1]"), telecom);
    }

    @Test
    public void j24InCallControlsActOnTheCall() {
        call("c1", NUMBER, Call.STATE_ACTIVE, 0);
        ParentCallActivity a = screen();
        a.findViewById(R.id.loutMute).performClick();
        // Mute and speaker change the service's audio state, not the adapter, so they add nothing
        // to telecom.
        assertTrue(service.getCallAudioState().isMuted());
        a.findViewById(R.id.loutSpeaker).performClick();
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());

        a.findViewById(R.id.loutKeypad).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_dialer).getVisibility());
        // Child 4 of the key grid is the "5" key. Keys respond to touch, not click: ACTION_DOWN
        // starts the DTMF tone and ACTION_UP stops it, giving the first two log entries.
        View five = ((ViewGroup) a.findViewById(R.id.lay_dialer_keys)).getChildAt(4);
        five.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        five.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("5", text(a, R.id.tv_dialer_digits));
        a.findViewById(R.id.tv_dialer_hide).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.lay_dialer).getVisibility());

        a.findViewById(R.id.loutHold).performClick();
        a.findViewById(R.id.loutDecline).performClick();
        assertEquals(Arrays.asList("playDtmfTone[c1, 5]", "stopDtmfTone[c1]", "holdCall[c1]", "disconnectCall[c1]"), telecom);
        a.findViewById(R.id.loutAddCall).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("checkAddCall", false));
    }

    @Test
    public void j25BackgroundIsTheStoredWallpaperAndTheEarpieceRouteLocksTheScreen() {
        // With no stored incoming-screen URI, the screen falls back to the bundled wallpaper
        // drawable and hides the live wallpaper view.
        new Preference(app).setString("inc_screen_uri", null);
        call("c1", NUMBER, Call.STATE_ACTIVE, 0);
        ParentCallActivity a = screen();
        assertEquals(R.drawable.wp_0, shadowOf(((ImageView) a.findViewById(R.id.themeBG)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.live_wallpaper).getVisibility());
        // In the initial audio route a wake lock is held; reporting a speaker route releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.onCallAudioStateChanged(new CallAudioState(false, CallAudioState.ROUTE_SPEAKER, 0));
        idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void j26RemindMeDeclinesAndTheReminderCallsOrTextsTheNumber() {
        call("c1", NUMBER, Call.STATE_RINGING, 0);
        ParentCallActivity a = screen();
        // Remind opens a list of delays. Position 1 declines the call without a message and
        // schedules an alarm about 15 minutes ahead, checked with a 5-second tolerance.
        a.findViewById(R.id.loutIncomingRemind).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("rejectCall[c1, false, null]"), telecom);

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(15 * 60_000, alarm.triggerAtTime - System.currentTimeMillis(), 5_000);
        // Firing the alarm posts the reminder notification, which names the contact after the same
        // separator used on the call screen.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        Notification reminder = notification(REMINDER);
        assertEquals("Call Reminder For \u2981 Alice", reminder.extras.getString(Notification.EXTRA_TITLE));

        // Action 0 reopens MainActivity with placeCall and the number, and it cancels the
        // reminder. Action 1 starts an sms: URI for the same number.
        runHandler(shadowOf(reminder.actions[0].actionIntent).getSavedIntent());
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dial.getComponent().getClassName());
        assertTrue(dial.getBooleanExtra("placeCall", false));
        assertEquals(NUMBER, dial.getStringExtra("reminderNumber"));
        assertNull(notification(REMINDER));
        runHandler(shadowOf(reminder.actions[1].actionIntent).getSavedIntent());
        assertEquals("sms:" + NUMBER, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void j27MissedCallIsCountedAndNotifiedAndShowingRecentsClearsBoth() {
        // A ringing call that ends with cause MISSED adds one to the stored counter and posts the
        // missed-call notification naming the contact.
        end(call("c1", NUMBER, Call.STATE_RINGING, 0), DisconnectCause.MISSED);
        assertEquals(1, (int) new Preference(app).getInteger("missed_count"));
        Notification n = notification(MISSED);
        assertEquals("Missed call", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alice", n.extras.getString(Notification.EXTRA_TEXT));

        // Opening MainActivity with the notification's content intent resets the counter to 0 and
        // cancels the notification.
        Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertEquals(0, (int) new Preference(app).getInteger("missed_count"));
        assertNull(notification(MISSED));
    }

    @Test
    public void onlyMissedCallsCountAndTheLastCallOpensThePostCallScreenWhileSwitchedOn() {
        // The REJECTED call is not counted, so two misses give a count of 2 and a plural title.
        end(call("c1", NUMBER, Call.STATE_RINGING, 0), DisconnectCause.MISSED);
        end(call("c2", OTHER, Call.STATE_RINGING, 0), DisconnectCause.REJECTED);
        end(call("c3", OTHER, Call.STATE_RINGING, 0), DisconnectCause.MISSED);
        assertEquals(2, (int) new Preference(app).getInteger("missed_count"));
        assertEquals("2 missed calls", notification(MISSED).extras.getString(Notification.EXTRA_TITLE));
        // Every ended call opened PostCallActivity; started() lists newest first, so entry 0 is
        // the last call, made to OTHER.
        List<Intent> post = started(PostCallActivity.class);
        assertEquals(3, post.size());
        assertEquals(OTHER, post.get(0).getStringExtra("number"));

        // started() has already drained the queue, so the empty result below shows that no
        // post-call screen opens once the switch is off. A LOCAL disconnect of an active call also
        // leaves the count unchanged.
        new Preference(app).setBoolean("PostCallScreen", false);
        end(call("c4", NUMBER, Call.STATE_ACTIVE, 0), DisconnectCause.LOCAL);
        assertTrue(started(PostCallActivity.class).isEmpty());
        assertEquals(2, (int) new Preference(app).getInteger("missed_count"));
    }

    @Test
    public void endEndsAnActiveConferenceOrTheActiveCallBesideAHeldOneAndManageSplitsOrEndsMembers() {
        // The conference has no handle. Only member b gets CAPABILITY_SEPARATE_FROM_CONFERENCE, so
        // only its row offers a split button.
        Call conf = call("conf", null, Call.STATE_ACTIVE, Call.Details.PROPERTY_CONFERENCE);
        Call first = call("a", NUMBER, Call.STATE_ACTIVE, 0), second = call("b", OTHER, Call.STATE_ACTIVE, 0);
        ReflectionHelpers.setField(second.getDetails(), "mCallCapabilities", Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE);
        join(conf, first, second);
        ParentCallActivity a = screen();
        // The state change is fired again after the members are linked, so the screen re-renders
        // the call as a conference.
        update(conf, Call.STATE_ACTIVE, Call.Details.PROPERTY_CONFERENCE, 0);
        assertEquals("Conference Call", text(a, R.id.tv_contactName));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnConferenceInfo).getVisibility());

        a.findViewById(R.id.btnConferenceInfo).performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.lout_conference_call);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image_split_call).getVisibility());
        // Ending row 0 disconnects member a, and splitting row 1 separates b. End on the main
        // screen, with the conference active, then disconnects the conference itself.
        rows.getChildAt(0).findViewById(R.id.image_end_call).performClick();
        rows.getChildAt(1).findViewById(R.id.image_split_call).performClick();
        a.findViewById(R.id.loutDecline).performClick();
        assertEquals(Arrays.asList("disconnectCall[a]", "splitFromConference[b]", "disconnectCall[conf]"), telecom);

        telecom.clear();
        // Once the conference is held and another call is active, End disconnects only the active
        // call.
        update(conf, Call.STATE_HOLDING, Call.Details.PROPERTY_CONFERENCE, 0);
        call("c", "5550000", Call.STATE_ACTIVE, 0);
        idle();
        a.findViewById(R.id.loutDecline).performClick();
        assertEquals(Arrays.asList("disconnectCall[c]"), telecom);
    }

    @Test
    public void aHeldSecondCallShowsTheHoldBarAndTheTwoCallControls() {
        Call active = call("c1", NUMBER, Call.STATE_ACTIVE, 0);
        ParentCallActivity a = screen();
        assertEquals(View.GONE, a.findViewById(R.id.groupHoldDetails).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loutHold).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loutMerge).getVisibility());

        // A held second call brings up the hold bar with that call's contact name. It swaps the
        // add, video and hold controls for merge, swap and contact.
        Call held = call("c2", OTHER, Call.STATE_HOLDING, 0);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.groupHoldDetails).getVisibility());
        assertEquals("Bob", text(a, R.id.swapContactName));
        for (int id : new int[]{R.id.loutAddCall, R.id.loutVideoCall, R.id.loutHold}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.loutMerge, R.id.loutSwap, R.id.loutContact}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Swap sends unhold for the held call.
        a.findViewById(R.id.loutSwap).performClick();
        // Merge needs the held call in the active call's conferenceable list. It is added directly
        // to the field, and merge then logs conference with both ids.
        ReflectionHelpers.<List<Call>>getField(active, "mConferenceableCalls").add(held);
        a.findViewById(R.id.loutMerge).performClick();
        assertEquals(Arrays.asList("unholdCall[c2]", "conference[c1, c2]"), telecom);
        a.findViewById(R.id.loutContact).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("checkContacts", false));

        // With none active, End ends the call that isn't held: here a ringing one.
        update(active, Call.STATE_HOLDING, 0, 0);
        call("c3", "5550000", Call.STATE_RINGING, 0);
        idle();
        telecom.clear();
        a.findViewById(R.id.loutDecline).performClick();
        assertEquals(Arrays.asList("rejectCall[c3, false, null]"), telecom);
    }

    @Test
    public void aClosedCallScreenNoLongerFollowsTheCalls() {
        call("c1", NUMBER, Call.STATE_ACTIVE, 0);
        // Built from the service's start intent rather than through screen(), so the controller is
        // kept and the activity can be destroyed.
        ActivityController<ParentCallActivity> closed = Robolectric.buildActivity(ParentCallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        closed.pause().stop().destroy();
        // A held call added after destroy must not bring up the hold bar on the closed screen.
        call("c2", OTHER, Call.STATE_HOLDING, 0);
        idle();
        assertEquals(View.GONE, closed.get().findViewById(R.id.groupHoldDetails).getVisibility());
    }

    @Test
    public void audioRouteSetsTheSpeakerIconAndBluetoothOffersARouteChoice() {
        call("c1", NUMBER, Call.STATE_ACTIVE, 0);
        ParentCallActivity a = screen();
        ImageView icon = a.findViewById(R.id.ic_speaker);
        // All three routes are reported as supported in each audio state below.
        int all = CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER | CallAudioState.ROUTE_BLUETOOTH;
        // Each row holds a route, the expected icon resource and the expected background resource.
        // Earpiece reuses the speaker icon but with the outline circle.
        int[][] expected = {
                {CallAudioState.ROUTE_BLUETOOTH, R.drawable.ic_bluetooth, R.drawable.white_fill_circle},
                {CallAudioState.ROUTE_SPEAKER, R.drawable.ic_function_speaker_white, R.drawable.white_fill_circle},
                {CallAudioState.ROUTE_EARPIECE, R.drawable.ic_function_speaker_white, R.drawable.white_outline_circle}};
        for (int[] e : expected) {
            service.onCallAudioStateChanged(new CallAudioState(false, e[0], all));
            idle();
            assertEquals(e[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(e[2], shadowOf(icon.getBackground()).getCreatedFromResId());
        }

        ((ShadowInCallService) Shadow.extract(service)).setSupportedRouteMask(all);
        a.findViewById(R.id.loutSpeaker).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_speaker).performClick();
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());

        // Without the Bluetooth permission a connected headset is listed unnamed; the sheet still shows.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice headset = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Opens the sheet directly with one headset, which yields a single row; its earpiece entry
        // sets ROUTE_WIRED_OR_EARPIECE.
        DialogUtils.openSpeakerOption(a, Arrays.asList(headset), false, service, CallAudioState.ROUTE_SPEAKER, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(1, ((ViewGroup) sheet.findViewById(R.id.lout_speakers)).getChildCount());
        sheet.findViewById(R.id.tv_ear).performClick();
        assertEquals(CallAudioState.ROUTE_WIRED_OR_EARPIECE, service.getCallAudioState().getRoute());
    }

    // ---- helpers ----

    /** A call handed to CallService as Telecom does; its adapter logs each request in telecom. */
    private Call call(String id, String number, int state, int properties) {
        // Object methods are answered locally (identity equals and hashCode, a fixed toString), so
        // they never reach the log. Every other request with arguments is logged, requests without
        // arguments are not, and all of them return null.
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "adapter";
                    }
                    if (args != null) telecom.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        Phone phone = service.getPhone();
        // The Call constructor is not public, so it is invoked by reflection with the service's
        // Phone and this call's id.
        Call call = ReflectionHelpers.callConstructor(Call.class, ClassParameter.from(Phone.class, phone),
                ClassParameter.from(String.class, id), ClassParameter.from(InCallAdapter.class, new InCallAdapter(adapter)),
                ClassParameter.from(String.class, app.getPackageName()), ClassParameter.from(int.class, 30));
        // Registers the call under its id in the Phone's map, so lookups by Telecom id, such as
        // conference parent and child links, find it.
        ReflectionHelpers.<Map<String, Call>>getField(phone, "mCallByTelecomCallId").put(id, call);
        // Details are set before state, and the call is added to the shadow's list before
        // onCallAdded. The service therefore sees a complete call that is already listed.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setState(state).setAccountHandle(sim)
                .setHandle(number == null ? null : Uri.fromParts("tel", number, null)).setCallProperties(properties).build());
        shadowOf(call).setState(state);
        ((ShadowInCallService) Shadow.extract(service)).addCall(call);
        service.onCallAdded(call);
        return call;
    }

    /**
     * Links parent and children the way Telecom reports them, through ids that resolve via the map
     * filled in call().
     */
    private void join(Call conference, Call... children) {
        for (Call child : children) {
            ReflectionHelpers.<List<String>>getField(conference, "mChildrenIds").add(shadowOf(child).getId());
            ReflectionHelpers.setField(child, "mParentId", shadowOf(conference).getId());
        }
    }

    /** The new state (and connect time) reaches the call's callbacks, as Telecom reports it. */
    private void update(Call call, int state, int properties, long connectTime) {
        // Builds from the current details, so handle and account are kept. A connect time of 0 is
        // passed where a test does not care about it.
        Call.Details details = CallDetailsBuilder.newBuilder(call.getDetails()).setState(state)
                .setCallProperties(properties).setConnectTimeMillis(connectTime).build();
        shadowOf(call).setDetails(details);
        shadowOf(call).setState(state);
        shadowOf(call).triggerStateChanged(state);
        idle();
    }

    /**
     * Sets the disconnect cause first, so callbacks fired on DISCONNECTED can read why the call
     * ended.
     */
    private void end(Call call, int cause) {
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder(call.getDetails())
                .setDisconnectCause(new DisconnectCause(cause)).build());
        shadowOf(call).setState(Call.STATE_DISCONNECTED);
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED);
        ((ShadowInCallService) Shadow.extract(service)).removeCall(call);
        // The call is removed from the shadow's list before onCallRemoved, so the service no
        // longer sees it among the remaining calls.
        service.onCallRemoved(call);
        idle();
    }

    /** The call screen as the service started it. */
    private ParentCallActivity screen() {
        // Consumes the next started activity. It fails if that activity is anything other than a
        // call screen started with isNew.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentCallActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isNew", false));
        ParentCallActivity activity = Robolectric.buildActivity(ParentCallActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The activities started so far, newest first, that are of this class. */
    private List<Intent> started(Class<?> activity) {
        List<Intent> found = new ArrayList<>();
        // Drains the whole started-activity queue and discards non-matching intents too, so later
        // checks only see newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (activity.getName().equals(i.getComponent().getClassName())) found.add(i);
        }
        return found;
    }

    private static void runHandler(Intent intent) {
        // Each replayed intent gets its own service instance, created and given one start command;
        // idling then runs what the command posted.
        Robolectric.buildService(NotificationHandlerService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** The PendingIntent a RemoteViews button was given. */
    private static PendingIntent pendingOf(View remote, int id) {
        // RemoteViews stores a button's PendingIntent as a tag on the inflated view, under an
        // internal framework key.
        return (PendingIntent) remote.findViewById(id).getTag(com.android.internal.R.id.pending_intent_tag);
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Object root, int id) {
        // Accepts either a View or an Activity as the root of the lookup.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the call screen's contact lookups, which run on their own threads. */
    private static void await(BooleanSupplier done) {
        // Polls at most 500 times at 10 ms, about 5 seconds, and idles the looper after each
        // sleep. On timeout it returns quietly, leaving the caller's next assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
