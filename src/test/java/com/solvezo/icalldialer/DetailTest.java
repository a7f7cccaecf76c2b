/*
 * Exercises the contact-detail screen, the block list and the dark-theme settings under
 * Robolectric. Tests start MainActivity or a screen directly, follow each started intent into the
 * next activity with follow(), and click through views. TestProviders seeds contacts, call log
 * entries and blocked numbers before each test, and is queried afterwards to see what was written.
 * pick() and confirm() act on the latest dialog, so each must come right after the click that
 * opened it. The main looper is idled after most steps so queued UI work lands before assertions.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.solvezo.icalldialer.dialer.activites.BlockListActivity;
import com.solvezo.icalldialer.dialer.activites.CallHistoryDetailActivity;
import com.solvezo.icalldialer.dialer.activites.DarkModeActivity;
import com.solvezo.icalldialer.dialer.activites.FavActivity;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.views.CircularContactView;
import com.solvezo.icalldialer.screen.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Contact details, block list, dark theme, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() {
        TestProviders.setUp();
    }

    @Test
    public void contactDetailsFromContactsShowAndActOnTheContact() throws Exception {
        // The contact gets two numbers, so each call, message and chat action first opens a number
        // picker.
        long id = TestProviders.addContact("Alice", false, "5551111", "5552222");
        TestProviders.addEmail(id, "alice@example.org");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView contacts = home.findViewById(R.id.rv_contacts);
        // The contacts list is a ListView, so a row is built straight from its adapter and clicked
        // without any layout pass.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.root_click).performClick();
        CallHistoryDetailActivity d = follow(home, CallHistoryDetailActivity.class);

        assertEquals("Alice", text(d, R.id.txt_contact_details_contact_name));
        assertEquals("A", ((CircularContactView) d.findViewById(R.id.img_contact_details_contact)).getTextView().getText().toString());
        ViewGroup numbers = d.findViewById(R.id.layout_contacts);
        assertEquals(2, numbers.getChildCount());
        assertEquals("alice@example.org", text(((ViewGroup) d.findViewById(R.id.layout_email)).getChildAt(0), R.id.txt_contact_details_contact_number));
        // The contact has no call log entries, so the logs card stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.card_list_call_logs).getVisibility());

        // Picking position 1 dials the second number; the message action below picks 0 and texts
        // the first.
        d.findViewById(R.id.loutCall).performClick();
        pick(1);
        assertEquals("5552222", TestProviders.lastDialled());
        d.findViewById(R.id.loutMessage).performClick();
        pick(0);
        assertEquals("sms:5551111", next(d).getDataString());
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers an activity that handles https VIEW intents, so the chat button finds a
        // handler. The chosen number is appended to the send link.
        shadowOf(d.getPackageManager()).addActivityIfNotPresent(wa);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(d.getPackageManager()).addIntentFilterForActivity(wa, filter);
        d.findViewById(R.id.loutWhatsapp).performClick();
        pick(1);
        assertEquals("https://api.whatsapp.com/send?phone=5552222", next(d).getDataString());
        d.findViewById(R.id.loutEmail).performClick();
        // Email starts a chooser; the address is on the intent wrapped in EXTRA_INTENT.
        Intent mail = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("alice@example.org", mail.getData().getSchemeSpecificPart());

        // A long press on a number row copies that number to the clipboard.
        numbers.getChildAt(0).performLongClick();
        assertEquals("5551111", d.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        d.findViewById(R.id.text_edit_contact).performClick();
        Intent edit = next(d);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, edit.getDataString());
        d.findViewById(R.id.txt_contact_details_share_number).performClick();
        assertEquals("text/x-vcard", next(d).getType());

        // Adding to favourites sets the contact's starred column to 1 and flips the label.
        d.findViewById(R.id.txt_option_add_favourites).performClick();
        assertEquals(1, TestProviders.contact(id).get("starred"));
        assertEquals("Remove from favourites", text(d, R.id.txt_option_add_favourites));

        // Each number row has its own block toggle, which acts only after confirmation.
        numbers.getChildAt(0).findViewById(R.id.text_block).performClick();
        confirm();
        assertTrue(TestProviders.isBlocked("5551111"));
        assertEquals("Unblock this number", text(numbers.getChildAt(0), R.id.text_block));

        // Confirmed deletion finishes the screen and removes the contact, so neither name lookup
        // nor the provider finds it.
        d.findViewById(R.id.txt_option_delete_contact).performClick();
        confirm();
        assertTrue(d.isFinishing());
        assertNull(PhoneBookUtils.getDisplayNameByID(d, String.valueOf(id)));
        assertNull(TestProviders.contact(id));
    }

    /**
     * The block row of a number without a contact: label and colour follow the blocked list. Each
     * logged call shows its formatted duration, a missed one too.
     */
    @Test
    public void unknownNumberFromRecentsOffersAddAndTogglesItsBlockRow() {
        // 95 seconds is shown as "1 min 35 sec"; the missed call below has 0 seconds and shows "0
        // sec".
        TestProviders.addCall("5559999", null, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 95);
        TestProviders.addCall("5558888", null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.loutRecent).performClick();
        idle();
        RecyclerView recents = home.findViewById(R.id.recent_all_recycler_view);
        // A RecyclerView has no child views until it is measured and laid out.
        layout(recents);
        recents.getChildAt(0).findViewById(R.id.viewBtn).performClick();
        CallHistoryDetailActivity d = follow(home, CallHistoryDetailActivity.class);

        assertEquals("5559999", text(d, R.id.txt_contact_details_contact_name));
        ViewGroup logs = d.findViewById(R.id.layout_logs);
        // Only the one call with this number appears in its log.
        assertEquals(1, logs.getChildCount());
        assertEquals("1 min 35 sec", text(logs.getChildAt(0), R.id.call_duration));
        d.findViewById(R.id.txt_contact_details_add_contact).performClick();
        Intent add = next(d);
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("5559999", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        d.findViewById(R.id.txt_contact_details_add_contact_to_existing).performClick();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, next(d).getAction());

        TextView block = d.findViewById(R.id.txt_option_block_contact);
        assertEquals(View.VISIBLE, ((View) block.getParent()).getVisibility());
        assertEquals("Block this number", block.getText().toString());
        // The label is red while the number is unblocked and turns design_color once it is
        // blocked; both label and colour flip back on unblock.
        assertEquals(Color.RED, block.getCurrentTextColor());
        block.performClick();
        confirm();
        assertTrue(TestProviders.isBlocked("5559999"));
        assertEquals("Unblock this number", block.getText().toString());
        assertEquals(d.getColor(R.color.design_color), block.getCurrentTextColor());
        block.performClick();
        confirm();
        assertFalse(TestProviders.isBlocked("5559999"));
        assertEquals("Block this number", block.getText().toString());

        d.findViewById(R.id.back_layout).performClick();
        assertTrue(d.isFinishing());

        RecyclerView missed = home.findViewById(R.id.recent_missed_recycler_view);
        layout(missed);
        missed.getChildAt(0).findViewById(R.id.viewBtn).performClick();
        logs = follow(home, CallHistoryDetailActivity.class).findViewById(R.id.layout_logs);
        assertEquals("0 sec", text(logs.getChildAt(0), R.id.call_duration));
    }

    @Test
    public void blockListFromSettingsListsUnblocksAndBlocks() throws Exception {
        // A pre-blocked number gives the list one row to start from.
        TestProviders.block("5550000");
        TestProviders.addContact("Bob", false, "5557777", "5558888");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.loutBlock).performClick();
        BlockListActivity b = follow(home, BlockListActivity.class);
        RecyclerView list = b.findViewById(R.id.recyclerView);
        layout(list);
        assertEquals("5550000", text(list.getChildAt(0), R.id.txt_contact_name));
        list.getChildAt(0).findViewById(R.id.delete_blocked_contact).performClick();
        // Removing the only entry leaves the list empty, which shows the empty layout.
        confirm();
        assertFalse(TestProviders.isBlocked("5550000"));
        assertEquals(View.VISIBLE, b.findViewById(R.id.emptyLayout).getVisibility());

        // Add opens a picker: position 0 types a number, and position 1 picks from contacts.
        b.findViewById(R.id.text_add).performClick();
        pick(0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.edt_number)).setText("5553333");
        input.findViewById(R.id.block).performClick();
        // The block is written off the main thread, so this polls up to 200 times at 10 ms until
        // the adapter holds an item.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(TestProviders.isBlocked("5553333"));
        assertEquals(1, list.getAdapter().getItemCount());

        b.findViewById(R.id.text_add).performClick();
        pick(1);
        FavActivity pickContact = follow(b, FavActivity.class);
        ListView contacts = pickContact.findViewById(R.id.rv_contacts);
        // Picking a contact blocks every one of its numbers and closes the picker.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.root_click).performClick();
        idle();
        assertTrue(TestProviders.isBlocked("5557777"));
        assertTrue(TestProviders.isBlocked("5558888"));
        assertTrue(pickContact.isFinishing());
    }

    @Test
    public void blockListRefusesAMalformedNumber() {
        BlockListActivity b = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        b.findViewById(R.id.text_add).performClick();
        pick(0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.edt_number)).setText("abc");
        input.findViewById(R.id.block).performClick();
        idle();
        // An invalid entry sets an error on the input, keeps the dialog open and blocks nothing.
        assertEquals("Please enter valid mobile number", ((TextInputLayout) input.findViewById(R.id.edt_input_number)).getError().toString());
        assertTrue(input.isShowing());
        assertFalse(TestProviders.isBlocked("abc"));
    }

    @Test
    public void darkThemeFromSettingsIsAppliedStoredAndReadAtStart() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.loutDarkTheme).performClick();
        DarkModeActivity dm = follow(home, DarkModeActivity.class);
        // With nothing stored, the default option is ticked.
        assertEquals(View.VISIBLE, dm.findViewById(R.id.iv_default).getVisibility());
        dm.findViewById(R.id.tv_dark).performClick();
        // The looper is not idled from here on: AppCompat queues the recreation of every open
        // activity, which this test does not need.
        dm.findViewById(R.id.text_save).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Saving dark stores 102 and applies MODE_NIGHT_YES.
        assertEquals(102, (int) new Preference(dm).getInteger("systemTheme"));

        // The mode is reset, then Application.onCreate runs again, which reads the stored 102 and
        // restores MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Only created, not set up, so the looper is still not idled; the stored choice is already
        // ticked at creation.
        DarkModeActivity again = Robolectric.buildActivity(DarkModeActivity.class).create().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_dark).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_default).getVisibility());
    }

    /** Stored 100/101/102 mean follow system/light/dark; Save without a tap keeps the stored one. */
    @Test
    public void themeValuesMapToNightModesAndSaveKeepsTheStoredChoice() {
        Preference preference = new Preference(RuntimeEnvironment.getApplication());
        preference.setInteger("systemTheme", 101);
        DarkModeActivity dm = Robolectric.buildActivity(DarkModeActivity.class).setup().get();
        // A stored 101 ticks the light option when the screen opens.
        assertEquals(View.VISIBLE, dm.findViewById(R.id.iv_light).getVisibility());
        dm.findViewById(R.id.text_save).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(101, (int) preference.getInteger("systemTheme"));

        dm.findViewById(R.id.tv_default).performClick();
        dm.findViewById(R.id.text_save).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(100, (int) preference.getInteger("systemTheme"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next activity started from the given activity and asserts its class. It then
     * builds that activity fully from the same intent and idles.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the option picker (DialogUtils.openOptionDialog). */
    private static void pick(int position) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_option)).getChildAt(position).performClick();
        idle();
    }

    /** Presses the positive button of the confirmation (DialogUtils.openAlertDialog). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void layout(RecyclerView list) {
        // A fixed exact 1080×1920 size lets the RecyclerView lay out its first rows, so
        // getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
