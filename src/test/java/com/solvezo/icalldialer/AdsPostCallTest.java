/*
 * Robolectric tests of the launch flow, the post-call screen, and the ad and analytics hooks, run
 * against data set up through TestProviders. Each test begins with the interstitial and app-open
 * flags in Constants cleared. open starts PostCallActivity with a number extra and drains the main
 * looper, so queued work has run before the assertions. confirm presses the latest dialog's
 * positive button. Ad and analytics calls are checked through the log lines that ShadowLog
 * captures.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.main.PostCallActivity;
import com.solvezo.icalldialer.screen.main.SplashActivity;
import com.solvezo.icalldialer.screen.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Splash, post-call screen, app-open ad and analytics, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsPostCallTest {
    /**
     * The one number used throughout; the call-log, block and dial checks all compare against it.
     */
    private static final String NUMBER = "5551234";

    @Before
    public void setUp() {
        TestProviders.setUp();
        // These flags live in a shared object and persist between tests, so each test clears them
        // before it runs.
        Constants.INSTANCE.setShowAdsInter(false);
        Constants.INSTANCE.setShowOpenAds(false);
    }

    @Test
    public void launchGoesFromSplashToHomeWhenTheAdFails() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drains the main looper so that the splash screen's queued navigation runs before the
        // next started activity is read.
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(Constants.INSTANCE.isShowAdsInter());
        assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void postCallScreenShowsTheLastCallAndEachButtonActsAndCloses() {
        // Two entries for the same number. The screen is expected to report the missed one, added
        // with the larger last argument, so the duration line reads "Missed Call".
        TestProviders.addCall(NUMBER, "Alice", CallLog.Calls.OUTGOING_TYPE, 1000);
        TestProviders.addCall(NUMBER, "Alice", CallLog.Calls.MISSED_TYPE, 2000);
        PostCallActivity a = open(NUMBER);
        assertEquals("Alice", text(a, R.id.txtContName));
        assertEquals("Missed Call", text(a, R.id.txtTimeDuration));
        assertEquals("Block", text(a, R.id.txtBlock));
        assertEquals(View.GONE, a.findViewById(R.id.loutAdd).getVisibility());
        // The native ad load fails here, so flAds keeps no child.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.flAds)).getChildCount());
        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());

        // Every button closes the screen, so each button is tried on a freshly opened one.
        a = open(NUMBER);
        a.findViewById(R.id.loutMessage).performClick();
        // Message opens an sms: URI made from the number.
        assertEquals("sms:" + NUMBER, shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());

        a = open(NUMBER);
        a.findViewById(R.id.loutCall).performClick();
        assertEquals(NUMBER, TestProviders.lastDialled());
        assertTrue(a.isFinishing());

        a = open(NUMBER);
        a.findViewById(R.id.loutWhatsapp).performClick();
        // The toast text is matched character for character, so any change to that string has to
        // be made here too.
        assertEquals("WhatsApp in not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        a = open(NUMBER);
        a.findViewById(R.id.loutBlock).performClick();
        // Blocking takes effect only after the confirmation dialog's positive button is pressed.
        confirm();
        assertTrue(TestProviders.isBlocked(NUMBER));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownCallerShowsTheNumberAndAddContactOpensTheEditor() {
        TestProviders.addCall(NUMBER, null, CallLog.Calls.INCOMING_TYPE, 1000);
        PostCallActivity a = open(NUMBER);
        assertEquals(NUMBER, text(a, R.id.txtContName));
        // The expected duration comes from PhoneBookUtils.convertStringDuration, so the test
        // follows that method's format.
        assertEquals(PhoneBookUtils.convertStringDuration("60"), text(a, R.id.txtTimeDuration));
        a.findViewById(R.id.loutAdd).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noCallLogEntryClosesTheScreen() {
        // With no call-log entry for the number, the screen finishes as soon as it opens.
        assertTrue(open(NUMBER).isFinishing());
    }

    @Test
    public void blockedNumberOffersUnblock() {
        // The number is blocked before the screen opens, so the label reads "Unblock" and pressing
        // it removes the block.
        TestProviders.block(NUMBER);
        TestProviders.addCall(NUMBER, "Alice", CallLog.Calls.INCOMING_TYPE, 1000);
        PostCallActivity a = open(NUMBER);
        assertEquals("Unblock", text(a, R.id.txtBlock));
        a.findViewById(R.id.loutBlock).performClick();
        confirm();
        assertFalse(TestProviders.isBlocked(NUMBER));
        assertTrue(a.isFinishing());
    }

    @Test
    public void postCallTextPerCallType() {
        // The activity is built but not set up: getCallType runs without onCreate. Outgoing,
        // incoming and voicemail pass the duration through; missed, rejected and blocked replace
        // it with a label.
        PostCallActivity a = Robolectric.buildActivity(PostCallActivity.class).get();
        assertEquals("1 s", a.getCallType(CallLog.Calls.OUTGOING_TYPE, "1 s"));
        assertEquals("1 s", a.getCallType(CallLog.Calls.INCOMING_TYPE, "1 s"));
        assertEquals("Missed Call", a.getCallType(CallLog.Calls.MISSED_TYPE, "1 s"));
        assertEquals("Rejected Call", a.getCallType(CallLog.Calls.REJECTED_TYPE, "1 s"));
        assertEquals("Blocked Call", a.getCallType(CallLog.Calls.BLOCKED_TYPE, "1 s"));
        assertEquals("1 s", a.getCallType(CallLog.Calls.VOICEMAIL_TYPE, "1 s"));
    }

    @Test
    public void returningToTheAppAsksForAnAppOpenAdAndCarriesOn() {
        // What the manifest's lifecycle-process entry does on a device; Robolectric creates no providers.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
        TestProviders.addCall(NUMBER, "Alice", CallLog.Calls.INCOMING_TYPE, 1000);
        ActivityController<PostCallActivity> c = Robolectric.buildActivity(PostCallActivity.class,
                new Intent().putExtra("number", NUMBER)).setup();
        // Pausing and stopping the only activity moves the process lifecycle to stopped.
        // ProcessLifecycleOwner sends ON_STOP only after a delay, so the one-second idle lets it
        // arrive, and the next start then counts as a return to the foreground.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears the captured logs, so that only lines written during the return are counted.
        ShadowLog.clear();
        c.start().resume();
        assertTrue(logged("AdsStandIn", "app-open ad"));
        idle();
        // The app-open load fails, so no app-open ad is marked as showing and the screen stays
        // open with flAds visible.
        assertFalse(Constants.INSTANCE.isShowOpenAds());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.flAds).getVisibility());
        assertFalse(c.get().isFinishing());
        // The process owner is shared by later tests: leave it stopped.
        c.pause().stop().destroy();
        // Lets the delayed ON_STOP arrive before the next test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void logEventReachesTheAnalyticsStandIn() {
        // The event name has to show up in a log line under the FirebaseAnalytics tag.
        Constants.INSTANCE.logEvent("EndCall_Show");
        assertTrue(logged("FirebaseAnalytics", "EndCall_Show"));
    }

    private static PostCallActivity open(String number) {
        PostCallActivity a = Robolectric.buildActivity(PostCallActivity.class,
                new Intent().putExtra("number", number)).setup().get();
        idle();
        return a;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(PostCallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean logged(String tag, String text) {
        // A substring match on the message, so extra text around the expected words still passes.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
