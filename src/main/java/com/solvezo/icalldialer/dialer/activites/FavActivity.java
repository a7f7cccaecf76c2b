/*
 * Shows the full contact list with search and an alphabetical sidebar, and lets the user pick one
 * contact. Depending on the "isFav" intent extra, the picked contact is either made a favourite or
 * blocked. onCreate wires the listeners and then starts AllContactAsyncObserver, whose callback
 * builds the adapter through loadAllContacts; until then contactAdapter is null, and the search
 * handlers check for that. Picking a contact runs the chosen action and closes the screen through
 * onBackPressed. When focused, the search field shrinks to make room for a clear button, and it
 * grows back when focus leaves with empty text, using sizes measured after the first layout.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.adapter.ContactAdapter;
import com.solvezo.icalldialer.dialer.model.ContactBean;
import com.solvezo.icalldialer.dialer.observer.AddBlockAsyncObserver;
import com.solvezo.icalldialer.dialer.observer.AllContactAsyncObserver;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.solvezo.icalldialer.dialer.views.KeyboardEditText;
import com.solvezo.icalldialer.dialer.views.ResizeAnimation;
import com.solvezo.icalldialer.screen.utils.Constant;

import java.util.ArrayList;

import lb.library.PinnedHeaderListView;
import lb.library.scroller.EasyImageSection;
import lb.library.scroller.EasyRecyclerViewSidebar;
import lb.library.scroller.EasySection;

public class FavActivity extends AppCompatActivity {

    private LinearLayout contactEmptyLayout;
    private PinnedHeaderListView rv_contacts;
    private KeyboardEditText search_contact;
    private TextView tvClear;
    private TextView tempTextView;
    private EasyRecyclerViewSidebar section_sidebar;
    private ContactAdapter contactAdapter;
    /**
     * Decides what a tapped contact does: true makes it a favourite, false blocks it.
     */
    private boolean isFav = false;
    /**
     * The last sidebar section touched, so vibration fires only when the finger moves to a
     * different letter.
     */
    private int lastPos = 0;
    /**
     * The measured sizes stay 0 until the posted runnables in findByID run after layout, and both
     * animations do nothing while any of them is 0.
     */
    private int clearButtonWidth = 0;
    private int clearButtonHeight = 0;
    private int searchBarWidth = 0;
    private int searchBarHeight = 0;
    /**
     * Guards against running the expand animation again when focus returns while the field is
     * already shrunk.
     */
    private boolean hasFocus = false;

    /**
     * Shrinks the search field from full width to full width minus the clear button width minus
     * 10dp, and grows the clear button from 0 to its width, both over 300 ms. For example, a 300px
     * bar, a 60px button and 10dp = 30px give a bar of 210px.
     */
    private void applyAnimation() {
        if (searchBarWidth <= 0 || searchBarHeight <= 0 || clearButtonWidth <= 0 || clearButtonHeight <= 0)
            return;

        ResizeAnimation searchAnimation = new ResizeAnimation(
                search_contact,
                searchBarWidth,
                searchBarHeight,
                searchBarWidth - clearButtonWidth - Constant.dpToPx(10),
                searchBarHeight
        );
        searchAnimation.setDuration(300);
        search_contact.startAnimation(searchAnimation);

        ResizeAnimation clearAnimation = new ResizeAnimation(
                tvClear,
                0,
                clearButtonHeight,
                clearButtonWidth,
                clearButtonHeight
        );
        clearAnimation.setDuration(300);
        tvClear.startAnimation(clearAnimation);

    }

    private void findByID() {
        contactEmptyLayout = findViewById(R.id.contactEmptyLayout);
        rv_contacts = findViewById(R.id.rv_contacts);
        search_contact = findViewById(R.id.search_contact);
        tvClear = findViewById(R.id.tvClear);
        // tempTextView's measured size is used as the full size of the clear button in both
        // animations.
        tempTextView = findViewById(R.id.tempTextView);
        section_sidebar = findViewById(R.id.section_sidebar);
        isFav = getIntent().getBooleanExtra("isFav", false);

        // post defers the reads until after the views are laid out, since getWidth and getHeight
        // return 0 before that.
        tempTextView.post(() -> {
            clearButtonWidth = tempTextView.getWidth();
            clearButtonHeight = tempTextView.getHeight();
        });

        search_contact.post(() -> {
            searchBarWidth = search_contact.getWidth();
            searchBarHeight = search_contact.getHeight();
        });

    }


    /**
     * Called from the contact observer's callback; it builds the adapter and sidebar from the
     * loaded list.
     */
    public void loadAllContacts(ArrayList<ContactBean> contactBeans) {
        rv_contacts.setEmptyView(contactEmptyLayout);
        rv_contacts.setSideBarView(section_sidebar);
        rv_contacts.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.pinned_header_listview_side_header, rv_contacts, false));

        rv_contacts.setEnableHeaderTransparencyChanges(false);

        contactAdapter = new ContactAdapter(FavActivity.this, contactBeans, id -> {
            if (isFav) {
                // Favourite mode updates the contact by id and then leaves the screen.
                PhoneBookUtils.addRemoveFavById(FavActivity.this, id, 1);
                onBackPressed();
            } else {
                // Blocking runs only on Android N and later; on older versions a tap in block mode
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AddBlockAsyncObserver addBlockAsyncObserver = new AddBlockAsyncObserver(FavActivity.this, id);
                    addBlockAsyncObserver.startObserver(() -> {
                        // Leaves the screen only after the block observer reports it has finished.
                        onBackPressed();

                    });
                }
            }
        });
        contactAdapter.setPinnedHeaderBackgroundColor(Utils.getColorWrapper(getApplicationContext(), R.color.contact_header_color));
        contactAdapter.setPinnedHeaderTextColor(Color.parseColor("#959191"));
        rv_contacts.setAdapter(contactAdapter);
        // The adapter also acts as the list's scroll listener.
        rv_contacts.setOnScrollListener(contactAdapter);
        rv_contacts.setEnableHeaderTransparencyChanges(false);


        // The sidebar letters come from the adapter, so they match the contacts passed in.
        section_sidebar.setSections(contactAdapter.getSections());
        section_sidebar.setOnTouchSectionListener(new EasyRecyclerViewSidebar.OnTouchSectionListener() {
            @Override
            public void onTouchLetterSection(int index, EasySection section) {
                // Sections with pos -1 are ignored. Every touch jumps to its letter, since the list
                // may have scrolled since; lastPos keeps it from vibrating again while the finger
                // stays on the same letter.
                if (section.pos != -1) {
                    rv_contacts.setSelection(contactAdapter.getPositionForSection(section.pos));
                    if (lastPos != section.pos) {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(50);
                        }
                    }
                    lastPos = section.pos;
                }
            }

            @Override
            public void onTouchImageSection(int index, EasyImageSection sectionImage) {
            }
        });


    }

    /**
     * Mirrors applyAnimation in reverse. hasFocus is reset before the size check, so the next
     * focus can expand again even if the sizes are still unknown.
     */
    private void revertAnimation() {
        hasFocus = false;
        if (searchBarWidth <= 0 || searchBarHeight <= 0 || clearButtonWidth <= 0 || clearButtonHeight <= 0)
            return;

        ResizeAnimation searchAnimation = new ResizeAnimation(
                search_contact,
                searchBarWidth - clearButtonWidth - Constant.dpToPx(10),
                searchBarHeight,
                searchBarWidth,
                searchBarHeight
        );
        searchAnimation.setDuration(300);
        search_contact.startAnimation(searchAnimation);

        ResizeAnimation clearAnimation = new ResizeAnimation(
                tvClear,
                clearButtonWidth,
                clearButtonHeight,
                0,
                clearButtonHeight
        );
        clearAnimation.setDuration(300);
        tvClear.startAnimation(clearAnimation);

    }


    private void setOnClick() {

        search_contact.setOnKeyListener((view, keyCode, keyEvent) -> {
            // On Enter release, hides the keyboard; turning focusable off and back on drops focus,
            // which triggers the focus listener below. Returning false lets the key event go on to
            // default handling.
            if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                InputMethodManager inputManager = (InputMethodManager) FavActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
                search_contact.setFocusable(false);
                search_contact.setFocusable(true);
                search_contact.setFocusableInTouchMode(true);
            }
            return false;
        });

        search_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Contacts load asynchronously; the adapter may not exist yet
                if (contactAdapter != null) {
                    String strSearch = String.valueOf(s);
                    contactAdapter.getFilter().filter(strSearch);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_contact.setOnFocusChangeListener((view, focused) -> {
            String strSearch = search_contact.getEditableText().toString();
            // Losing focus collapses the field only when it is empty, so a typed query keeps the
            // clear button showing.
            if (!focused) {
                if (strSearch.length() == 0) {
                    revertAnimation();
                }
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
            } else {
                // Expands once per focus session; hasFocus stays true until revertAnimation clears
                // it.
                if (!hasFocus) {
                    applyAnimation();
                }
                hasFocus = true;
            }
        });

        tvClear.setOnClickListener(view -> {
            // As in the text watcher, the adapter may not exist yet while contacts load.
            if (contactAdapter != null) contactAdapter.getFilter().filter("");
            // Clearing the text also triggers onTextChanged with an empty string.
            search_contact.setText("");
            revertAnimation();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
            // Drops focus the same way the Enter handler does, which again runs the focus listener
            // with empty text.
            search_contact.setFocusable(false);
            search_contact.setFocusable(true);
            search_contact.setFocusableInTouchMode(true);

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation; the contact-pick paths also leave through this method, so they
        // get the same transition.
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_right_to_left);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        findByID();
        setOnClick();

        AllContactAsyncObserver observer = new AllContactAsyncObserver(FavActivity.this);
        // Only the contact list from the observer is used here; blockList is not read.
        observer.startObserver((contactList, blockList) -> {
            loadAllContacts(contactList);

        });
    }
}
