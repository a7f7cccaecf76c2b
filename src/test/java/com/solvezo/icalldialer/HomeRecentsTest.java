/*
 * Robolectric tests for the home screen's recents tab and the separate CallLogActivity, over calls
 * seeded through TestProviders or inserted straight into the call log. Recents holds only the
 * twenty newest calls, split into an All list and a Missed list that a two-button group toggles
 * between. The full log screen shows every call. Both screens reload on a call-log change after
 * settle(), without reopening. The numbers() helper reads each RecentAdapter's backing list, so
 * checks cover rows that are off screen too.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvezo.icalldialer.dialer.activites.CallHistoryDetailActivity;
import com.solvezo.icalldialer.dialer.activites.CallLogActivity;
import com.solvezo.icalldialer.dialer.adapter.RecentAdapter;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Recents, the full call log, reload on a call-log change; the All/Missed split rule. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecentsTest extends HomeTestSupport {

    /**
     * Reads getContactDetails() rather than the visible rows, so items scrolled out of view are
     * counted too.
     */
    private static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (ContactHistoryBean bean : ((RecentAdapter) list.getAdapter()).getContactDetails()) numbers.add(bean.getPhoneNumber());
        return numbers;
    }

    private void openRecents() {
        startMain();
        click(R.id.loutRecent);
    }

    @Test
    public void recentsSplitTheTwentyNewestCallsIntoAllAndMissed() {
        // Adds 22 calls one minute apart, newest first at i = 0, with every third call (i = 0, 3,
        // 6, …) missed. Numbers are "55501" + (10 + i), e.g. i = 0 gives "5550110".
        for (int i = 0; i < 22; i++) {
            TestProviders.addCall("55501" + (10 + i), null, i % 3 == 0 ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE, NOW - i * 60000L);
        }
        openRecents();
        RecyclerView all = view(R.id.recent_all_recycler_view);
        RecyclerView missed = view(R.id.recent_missed_recycler_view);
        // Only i = 0 to 19 are kept. Missed holds i = 0, 3, 6…, so All begins 5550111, 5550112,
        // 5550114 and Missed begins 5550110, 5550113, 5550116. The two lists share no call, and
        // the sizes add up to 20, so the two oldest calls are dropped.
        assertEquals(Arrays.asList("5550111", "5550112", "5550114"), numbers(all).subList(0, 3));
        assertEquals(Arrays.asList("5550110", "5550113", "5550116"), numbers(missed).subList(0, 3));
        assertEquals(20, numbers(all).size() + numbers(missed).size());

        // The All frame shows first. Child 1 of the button group switches to Missed, where the
        // name is drawn in simple_red, and child 0 switches back.
        assertEquals(View.GONE, view(R.id.frame_missed).getVisibility());
        ((ViewGroup) view(R.id.buttonGroup_recent)).getChildAt(1).performClick();
        settle();
        assertEquals(View.VISIBLE, view(R.id.frame_missed).getVisibility());
        assertEquals(View.GONE, view(R.id.frame_all).getVisibility());
        TextView name = row(missed, 0).findViewById(R.id.contactNameTextView);
        assertEquals(ContextCompat.getColor(activity, R.color.simple_red), name.getCurrentTextColor());
        ((ViewGroup) view(R.id.buttonGroup_recent)).getChildAt(0).performClick();
        settle();
        assertEquals(View.VISIBLE, view(R.id.frame_all).getVisibility());
        assertEquals(View.GONE, view(R.id.frame_missed).getVisibility());
    }

    @Test
    public void showingRecentsClearsTheMissedCount() {
        // Opening recents resets the stored missed count to 0; the -1 default would show if the
        // key had been removed instead.
        pref().setInteger("missed_count", 3);
        openRecents();
        assertEquals(0, (int) pref().getInteger("missed_count", -1));
    }

    @Test
    public void aRecentRowCallsOpensDetailsIsDeletedForGoodAndOpensTheFullLog() {
        // addCall returns the call's row id, used below to show the delete removed that exact
        // entry. Bob is newest, so his call is row 0.
        long bob = TestProviders.addCall("5552222", "Bob", CallLog.Calls.OUTGOING_TYPE, NOW - 1000);
        TestProviders.addCall("5554444", "Carl", CallLog.Calls.INCOMING_TYPE, NOW - 3000);
        openRecents();
        RecyclerView all = view(R.id.recent_all_recycler_view);
        View row = row(all, 0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.contactNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.outgoingImg).getVisibility());

        // Tapping the info area dials the number. viewBtn opens details keyed by the phone number,
        // not by a contact id.
        row.findViewById(R.id.infoLayout).performClick();
        assertEquals("5552222", TestProviders.lastDialled());
        row.findViewById(R.id.viewBtn).performClick();
        Intent details = next();
        assertEquals(CallHistoryDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5552222", details.getStringExtra("phone_number"));

        // The show-all button is gone on row 0, while the one on row 1 opens CallLogActivity.
        View last = row(all, 1).findViewById(R.id.button_show_all_history);
        assertEquals(View.GONE, row.findViewById(R.id.button_show_all_history).getVisibility());
        last.performClick();
        assertEquals(CallLogActivity.class.getName(), next().getComponent().getClassName());

        // Deleting from the row removes the entry from the call log itself, not just from the
        // list. Only Carl's call is left.
        swipeLeft(row.findViewById(R.id.swipe));
        row.findViewById(R.id.delete).performClick();
        settle();
        for (Map<String, Object> call : TestProviders.calls()) assertFalse(call.get("_id").equals(bob));
        assertEquals(Arrays.asList("5554444"), numbers(all));
    }

    @Test
    public void recentsReloadWhenTheCallLogChanges() {
        TestProviders.addCall("5554444", "Carl", CallLog.Calls.INCOMING_TYPE, NOW - 3000);
        openRecents();
        // The new missed call shows up in Missed after settle() alone. All still holds only Carl,
        // so a missed call is not also listed under All.
        TestProviders.addCall("5556666", null, CallLog.Calls.MISSED_TYPE, NOW);
        settle();
        assertEquals(Arrays.asList("5556666"), numbers(view(R.id.recent_missed_recycler_view)));
        assertEquals(Arrays.asList("5554444"), numbers(view(R.id.recent_all_recycler_view)));
    }

    /** A call's SIM is the active subscription with its account id; an ICCID id, or no active SIM, loads without one. */
    @Test
    public void theCallLogLoadsCallsWhateverTheirPhoneAccount() {
        // Both calls use the same phone account component but different account ids. One id
        // matches subscription id 1, and the other is the ICCID-style id.
        String sims = "com.android.phone/com.android.services.telephony.TelephonyConnectionService";
        String[][] calls = {{"5550001", "1"}, {"5550002", "89014103211118510720"}};
        for (int i = 0; i < calls.length; i++) {
            String[] call = calls[i];
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, call[0]);
            // The dates are one and two seconds before NOW, which fixes the row order to the order
            // of the array.
            values.put(CallLog.Calls.DATE, NOW - (i + 1) * 1000L);
            values.put(CallLog.Calls.DURATION, 60);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            values.put(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME, sims);
            values.put(CallLog.Calls.PHONE_ACCOUNT_ID, call[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
        ShadowSubscriptionManager subscriptions = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class));
        // Only subscription 1 is active, named "Carrier". The matching call shows that name, and
        // the other call's SIM is the empty string.
        subscriptions.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("Carrier").buildSubscriptionInfo());
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        settle();
        List<ContactHistoryBean> rows = ((RecentAdapter) ((RecyclerView) log.findViewById(R.id.recent_all_recycler_view)).getAdapter()).getContactDetails();
        assertEquals(Arrays.asList("5550001", "5550002"), Arrays.asList(rows.get(0).getPhoneNumber(), rows.get(1).getPhoneNumber()));
        assertEquals("Carrier", rows.get(0).getSim());
        assertEquals("", rows.get(1).getSim());

        // With a null list of active subscriptions, a new call still loads, giving three rows.
        subscriptions.setActiveSubscriptionInfoList(null);
        TestProviders.addCall("5550003", null, CallLog.Calls.INCOMING_TYPE, NOW);
        settle();
        assertEquals(3, ((RecyclerView) log.findViewById(R.id.recent_all_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theCallLogScreenShowsEveryCallAndStaysFullAfterAChange() {
        // Adds 25 calls, with every fifth one missed (i = 0, 5, 10, 15, 20). That makes 20 in All
        // and 5 in Missed, so the full log is not held to the twenty newest as recents is.
        for (int i = 0; i < 25; i++) {
            TestProviders.addCall("55502" + (10 + i), null, i % 5 == 0 ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE, NOW - (i + 1) * 60000L);
        }
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        settle();
        RecyclerView all = log.findViewById(R.id.recent_all_recycler_view);
        RecyclerView missed = log.findViewById(R.id.recent_missed_recycler_view);
        assertEquals(View.GONE, log.findViewById(R.id.loutProgressBar).getVisibility());
        assertEquals(20, all.getAdapter().getItemCount());
        assertEquals(5, missed.getAdapter().getItemCount());

        // After the change, All grows to 21 with the new call first, so the reload keeps the full
        // history. The show-all button stays hidden on this screen's first row.
        TestProviders.addCall("5559999", null, CallLog.Calls.INCOMING_TYPE, NOW);
        settle();
        assertEquals(21, all.getAdapter().getItemCount());
        assertEquals("5559999", numbers(all).get(0));
        View row = row(all, 0);
        assertEquals(View.GONE, row.findViewById(R.id.button_show_all_history).getVisibility());
        row.findViewById(R.id.infoLayout).performClick();
        assertEquals("5559999", TestProviders.lastDialled());
        log.findViewById(R.id.back_layout).performClick();
        assertTrue(log.isFinishing());
    }
}
