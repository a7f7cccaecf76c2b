/*
 * Robolectric tests for the home screen's dial pad. Each test seeds contacts or calls, starts the
 * main screen and types by clicking the key layouts in KEYS. It then checks the number line, the
 * caller-name line, the clipboard and TestProviders.lastDialled(). Timed behaviour, namely the
 * repeating delete, is checked by advancing the main looper by a set amount.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Dial, save a number, copy and paste; the letter-to-digit paste and repeat delete rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeypadTest extends HomeTestSupport {
    /**
     * The array is indexed by digit value, so KEYS[3] is lout_num3; its order must stay 0 to 9.
     */
    private static final int[] KEYS = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4,
            R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};

    /**
     * Only the characters '0' to '9' are valid. Any other character gives an index outside 0–9
     * (e.g. '*' - '0' is -6) and throws ArrayIndexOutOfBoundsException.
     */
    private void type(String digits) {
        for (char c : digits.toCharArray()) click(KEYS[c - '0']);
    }

    @Test
    public void typedNumberShowsTheContactsNameAndIsCalled() {
        TestProviders.addContact("Alice", "5551234");
        startMain();
        type("5551234");
        assertEquals("5551234", text(R.id.textViewPhoneNumber));
        assertEquals("Alice", text(R.id.txtDialContactName));
        click(R.id.btn_call);
        assertEquals("5551234", TestProviders.lastDialled());
        // Calling leaves the number in place. Star and hash then append, and a long press on 0
        // appends '+' instead of '0'.
        click(R.id.lout_numstar);
        click(R.id.lout_numhash);
        view(R.id.lout_num0).performLongClick();
        assertEquals("5551234*#+", text(R.id.textViewPhoneNumber));
    }

    @Test
    public void callWithNoNumberTakesTheLastCallFromRecents() {
        // The outgoing call is the newest, one second before NOW. A first call press with an empty
        // pad only fills in its number and dials nothing (lastDialled stays null); the second
        // press dials it.
        TestProviders.addCall("5559876", null, CallLog.Calls.OUTGOING_TYPE, NOW - 1000);
        TestProviders.addCall("5551111", null, CallLog.Calls.INCOMING_TYPE, NOW - 9000);
        startMain();
        click(R.id.btn_call);
        assertEquals("5559876", text(R.id.textViewPhoneNumber));
        assertNull(TestProviders.lastDialled());
        click(R.id.btn_call);
        assertEquals("5559876", TestProviders.lastDialled());
    }

    @Test
    public void tappingTheNameLineOfAnUnknownNumberOpensTheContactsInsertScreen() {
        startMain();
        type("5550000");
        // With no matching contact, the name line shows the add_number prompt. Tapping it opens
        // the contacts insert screen with the number in the PHONE extra.
        assertEquals(activity.getString(R.string.add_number), text(R.id.txtDialContactName));
        click(R.id.txtDialContactName);
        Intent insert = next();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertNotNull(insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void copyPutsTheNumberOnTheClipboardAndPasteTurnsLettersIntoDigits() {
        startMain();
        type("12");
        // Tapping the number opens the copy/paste popup (shapeView), and choosing copy closes it
        // again.
        click(R.id.textViewPhoneNumber);
        assertEquals(View.VISIBLE, view(R.id.shapeView).getVisibility());
        click(R.id.loutCopy);
        assertEquals(View.GONE, view(R.id.shapeView).getVisibility());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("number", "1-800-FLOWERS"));
        click(R.id.textViewPhoneNumber);
        click(R.id.loutPaste);
        // The dashes are dropped and each letter becomes its keypad digit: F→3, L→5, O→6, W→9,
        // E→3, R→7, S→7. "1-800-FLOWERS" thus becomes "18003569377".
        assertEquals("18003569377", text(R.id.textViewPhoneNumber));
    }

    @Test
    public void holdingDeleteRepeatsUntilReleasedAndTheNameFollows() {
        TestProviders.addContact("Bob", "1234");
        startMain();
        type("12345678");
        View clear = view(R.id.loutClear);
        long t = SystemClock.uptimeMillis();
        // The press deletes one digit at once ("12345678" → "1234567"). Holding for 450 ms deletes
        // three more, down to "1234".
        clear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("1234567", text(R.id.textViewPhoneNumber));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals("1234", text(R.id.textViewPhoneNumber));
        // After the release, another second of idling deletes nothing, so the repeat stops on
        // ACTION_UP. The name line updates to "Bob" for the remaining "1234".
        clear.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1234", text(R.id.textViewPhoneNumber));
        assertEquals("Bob", text(R.id.txtDialContactName));

        // A hold with no release, left for a full second, empties the number. The delete button
        // then hides itself.
        clear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(R.id.textViewPhoneNumber));
        assertEquals(View.GONE, view(R.id.loutClear).getVisibility());
    }
}
