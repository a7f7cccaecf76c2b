/*
 * Robolectric tests that drive the home screen's contacts and favourites tabs over contacts seeded
 * through TestProviders, plus one test that checks three contact bean types directly. Each screen
 * test seeds data first and only then opens the screen, so the first load sees it. The contacts()
 * and names() helpers read the ContactAdapter back out of the PinnedHeaderListView, so assertions
 * check the order the list actually holds. Later changes to the provider are picked up with
 * settle() alone, without reopening the screen, which shows the lists reload on a contacts change.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvezo.icalldialer.dialer.activites.CallHistoryDetailActivity;
import com.solvezo.icalldialer.dialer.activites.FavActivity;
import com.solvezo.icalldialer.dialer.adapter.ContactAdapter;
import com.solvezo.icalldialer.dialer.model.ContactBean;
import com.solvezo.icalldialer.screen.utils.CallerIDContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lb.library.ContactBean2;
import lb.library.PinnedHeaderListView;

/** Contact list, search, add, reload on change, favourites; the sort and section rule, the contact beans. */
@RunWith(RobolectricTestRunner.class)
public class HomeContactsTest extends HomeTestSupport {

    /**
     * The casts hold only while rv_contacts is a PinnedHeaderListView backed by a ContactAdapter;
     * any other adapter fails the test with a ClassCastException rather than an assertion.
     */
    private ContactAdapter contacts() {
        return (ContactAdapter) ((PinnedHeaderListView) view(R.id.rv_contacts)).getAdapter();
    }

    /**
     * Walks the adapter from 0 to getCount(), so the result is the adapter's sorted order, not the
     * order contacts were added to the provider.
     */
    private static List<String> names(ContactAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getDisplayName());
        return names;
    }

    /**
     * The tab is clicked after startMain(), so contacts seeded before this call are the ones the
     * list loads.
     */
    private void openContacts() {
        startMain();
        click(R.id.loutContact);
    }

    @Test
    public void contactsAreSortedLettersFirstWithSectionHeadersAndARowOpensDetails() {
        // The contacts are seeded in mixed order and case. The expected list sorts
        // case-insensitively ("bob" falls between "Alice" and "Carl"), puts the name starting with
        // a digit after all letters, and leaves out "No number", which was seeded with an empty
        // number.
        TestProviders.addContact("bob", "5550001");
        long alice = TestProviders.addContact("Alice", "5550002");
        TestProviders.addContact("5th Avenue", "5550003");
        TestProviders.addContact("Carl", "5550004");
        TestProviders.addContact("No number", "");
        openContacts();
        ContactAdapter adapter = contacts();
        assertEquals(Arrays.asList("Alice", "bob", "Carl", "5th Avenue"), names(adapter));
        // There are four sections, and the digit-led name falls under "#". Section 3 is "#", and
        // its first row is "5th Avenue" at adapter position 3, after the three letter rows.
        assertEquals("[A, B, C, #]", Arrays.toString(adapter.getSections()));
        assertEquals(3, adapter.getPositionForSection(3));

        PinnedHeaderListView list = view(R.id.rv_contacts);
        View first = list.getChildAt(0);
        // The first row starts section A, so its own header text is shown and reads "A".
        assertEquals(View.VISIBLE, first.findViewById(R.id.header_text).getVisibility());
        assertEquals("A", ((TextView) first.findViewById(R.id.header_text)).getText().toString());
        first.findViewById(R.id.root_click).performClick();
        Intent details = next();
        assertEquals(CallHistoryDetailActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the contact id as a string extra, not as a long.
        assertEquals(String.valueOf(alice), details.getStringExtra("contact_id"));
    }

    @Test
    public void theSidebarJumpsToTheTouchedLetter() {
        // Adds 26 contacts, "Aname" to "Zname", so each letter section holds one row. Each number
        // comes from the char code, e.g. 'A' gives "55565".
        for (char c = 'A'; c <= 'Z'; c++) TestProviders.addContact(c + "name", "555" + (int) c);
        openContacts();
        PinnedHeaderListView list = view(R.id.rv_contacts);
        View sidebar = view(R.id.section_sidebar);
        assertEquals(0, list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        // The touch lands 2 pixels above the sidebar's bottom edge, near the last letter. With one
        // row per letter, that must scroll the list past row 15.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() - 2, 0));
        settle();
        assertTrue(list.getFirstVisiblePosition() > 15);

        // After the list is scrolled by hand, the same letter, and the first one, jump again.
        list.setSelection(0);
        settle();
        // A later event time with the same point must jump again, even though the list was last
        // moved by setSelection rather than by the sidebar.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() - 2, 0));
        settle();
        assertTrue(list.getFirstVisiblePosition() > 15);
        // A touch at y = 1, the top of the sidebar, picks the first letter and brings the list
        // back to row 0.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_DOWN, 5, 1, 0));
        settle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** The contact beans: one per contact id in hashes, never equal to null or another type, and serializable with their URI. */
    @Test
    public void contactBeansMatchByIdAndSerializeWithTheirUri() throws Exception {
        Uri uri = Uri.parse("content://com.android.contacts/contacts/7");
        ContactBean bean = new ContactBean("7");
        bean.setContactUri(uri);
        ContactBean2 bean2 = new ContactBean2("7");
        bean2.setContactUri(uri);
        CallerIDContactBean callerId = new CallerIDContactBean("7");
        callerId.setContactUri(uri);
        // Each row holds a bean carrying the URI, a fresh bean with the same id "7", and a bean
        // built with no id.
        Object[][] beans = {{bean, new ContactBean("7"), new ContactBean()}, {bean2, new ContactBean2("7"), new ContactBean2()},
                {callerId, new CallerIDContactBean("7"), new CallerIDContactBean()}};
        Object[] copies = new Object[beans.length];
        for (int i = 0; i < beans.length; i++) {
            Object[] same = beans[i];
            // The first two beans collapse into one HashSet entry, so equals and hashCode must
            // agree by id alone; the second bean has no URI.
            assertEquals(1, new HashSet<>(Arrays.asList(same[0], same[1])).size());
            assertFalse(same[0].equals(null) || same[0].equals("7") || same[2].equals(same[0]));
            // Each bean with a URI goes through an in-memory Java serialization round trip, and
            // the copy is kept for the checks after the loop.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(same[0]);
            copies[i] = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        // Each copy still returns the same URI, so serialization has to carry the URI field, not
        // only the id.
        assertEquals(uri, ((ContactBean) copies[0]).getContactUri());
        assertEquals(uri, ((ContactBean2) copies[1]).getContactUri());
        assertEquals(uri, ((CallerIDContactBean) copies[2]).getContactUri());
    }

    @Test
    public void searchShowsCancelFiltersTheListAndCancelShowsEveryoneAgain() throws Exception {
        TestProviders.addContact("Alice", "5550002");
        TestProviders.addContact("Bob", "5550001");
        openContacts();
        TextView search = view(R.id.search_contact);
        search.requestFocus();
        settle();
        // When the search box gains focus, the cancel button takes the width of tempTextView.
        // After cancel, its width drops back to 0.
        assertEquals(view(R.id.tempTextView).getWidth(), view(R.id.tvClear).getWidth());
        search.setText("ali");
        // The filtered count is waited for rather than read straight after setText. "ali" matching
        // "Alice" shows the filter ignores case.
        waitFor(() -> contacts().getCount() == 1);
        assertEquals(Arrays.asList("Alice"), names(contacts()));
        click(R.id.tvClear);
        waitFor(() -> contacts().getCount() == 2);
        assertEquals("", search.getText().toString());
        assertEquals(0, view(R.id.tvClear).getWidth());
    }

    @Test
    public void addOpensTheContactsInsertScreen() {
        openContacts();
        click(R.id.add_new_contact);
        Intent insert = next();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }

    @Test
    public void contactsAndFavouritesReloadWhenContactsChange() {
        TestProviders.addContact("Alice", "5550002");
        openContacts();
        assertEquals(1, contacts().getCount());
        // The extra true argument makes Dave a favourite, as the favourites count of 1 shows;
        // Alice was added without it.
        TestProviders.addContact("Dave", true, "5550005");
        settle();
        assertEquals(Arrays.asList("Alice", "Dave"), names(contacts()));
        assertEquals(1, ((RecyclerView) view(R.id.fav_recycler_view)).getAdapter().getItemCount());
    }

    /** A photo that can't be loaded still leaves the row its call, details and delete actions. */
    @Test
    public void aFavouriteIsCalledOpenedUnstarredAndAnotherAdded() {
        long zoe = TestProviders.addContact("Zoe", true, "5557777");
        // Points Zoe's photo_uri at a photo that can't be loaded, so the row's actions must still
        // work without it.
        TestProviders.contact(zoe).put("photo_uri", "content://com.android.contacts/display_photo/404");
        long bob = TestProviders.addContact("Bob", "5558888");
        startMain();
        click(R.id.loutFav);
        RecyclerView favourites = view(R.id.fav_recycler_view);
        assertEquals(View.GONE, view(R.id.emptyLayout).getVisibility());
        View row = row(favourites, 0);
        assertEquals("Zoe", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

        // Tapping the row body dials the favourite's number, while viewBtn opens the contact's
        // details instead.
        row.findViewById(R.id.itemLyt).performClick();
        assertEquals("5557777", TestProviders.lastDialled());
        row.findViewById(R.id.viewBtn).performClick();
        Intent details = next();
        assertEquals(CallHistoryDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(zoe), details.getStringExtra("contact_id"));

        // The swipe reveals the delete action. Deleting only unstars Zoe (starred becomes 0), so
        // the favourites list empties and the empty layout shows.
        swipeLeft(row.findViewById(R.id.swipe));
        row.findViewById(R.id.delete).performClick();
        settle();
        assertEquals(0, TestProviders.contact(zoe).get("starred"));
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.emptyLayout).getVisibility());

        click(R.id.add_new);
        Intent pick = next();
        assertEquals(FavActivity.class.getName(), pick.getComponent().getClassName());
        // Clearing the search before the contacts have loaded does nothing, and doesn't crash.
        Robolectric.buildActivity(FavActivity.class, pick).create().get().findViewById(R.id.tvClear).performClick();
        // A second, fully set-up instance of the picker is used for the real pick.
        FavActivity screen = Robolectric.buildActivity(FavActivity.class, pick).setup().get();
        settle();
        PinnedHeaderListView list = screen.findViewById(R.id.rv_contacts);
        assertEquals("Bob", ((ContactBean) list.getAdapter().getItem(0)).getDisplayName());
        // Picking a row stars that contact and finishes the picker. The main screen's favourites
        // then reload to one entry after settle().
        list.getChildAt(0).findViewById(R.id.root_click).performClick();
        assertEquals(1, TestProviders.contact(bob).get("starred"));
        assertTrue(screen.isFinishing());
        settle();
        assertEquals(1, favourites.getAdapter().getItemCount());
    }
}
