/*
 * Drives the contacts screen inside an activity. It looks up its views, wires the add-contact
 * button, the search box and the clear button, and later fills a pinned-header list with an
 * alphabet sidebar. loadAllContacts creates the adapter once; until then, search text changes and
 * the clear button do nothing, and refreshAllContact only replaces data in an adapter that already
 * exists. Focusing the search box shrinks it by the clear button's width plus 10 dp and grows the
 * clear button from zero width; revertAnimation plays both in reverse. The sizes come from
 * measurements posted after layout, so both animations are skipped while any size is still 0.
 */
package com.solvezo.icalldialer.dialer.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.CallHistoryDetailActivity;
import com.solvezo.icalldialer.dialer.adapter.ContactAdapter;
import com.solvezo.icalldialer.dialer.model.ContactBean;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.solvezo.icalldialer.dialer.views.KeyboardEditText;
import com.solvezo.icalldialer.dialer.views.ResizeAnimation;
import com.solvezo.icalldialer.screen.utils.Constant;

import java.util.ArrayList;

import lb.library.PinnedHeaderListView;
import lb.library.scroller.EasyImageSection;
import lb.library.scroller.EasyRecyclerViewSidebar;
import lb.library.scroller.EasySection;

public class ContactController {
    private final Activity activity;

    private RelativeLayout contact_layout;
    private LinearLayout contactEmptyLayout;
    private PinnedHeaderListView rv_contacts;
    private ContactAdapter contactAdapter;
    private TextView tempTextView;
    /**
     * Last sidebar section touched. It stops repeated vibration while the finger stays on one
     * letter.
     */
    private int lastPos = 0;

    private EasyRecyclerViewSidebar section_sidebar;
    private ImageView addNewCon;

    private KeyboardEditText search_contact;
    private TextView tvClear;
    /**
     * Size of tempTextView, used as the clear button's full size; stays 0 until measured after
     * layout.
     */
    private int clearButtonWidth = 0;
    private int clearButtonHeight = 0;

    /**
     * Full size of the search box before it shrinks; stays 0 until measured after layout.
     */
    private int searchBarWidth = 0;
    private int searchBarHeight = 0;
    /**
     * True while the search box is shrunk and the clear button is shown. The focus listener sets
     * it, and revertAnimation clears it.
     */
    private boolean hasFocus = false;


    /**
     * The activity's layout must already hold these views, because findByID reads them at once.
     */
    public ContactController(Activity mActivity) {
        this.activity = mActivity;

        findByID();
        setOnClick();
    }

    private void applyAnimation() {
        // The box shrinks by the clear width plus 10 dp. With a 1000 px box, a 150 px clear button
        // and dpToPx(10) returning 30, it goes from 1000 to 820 while the button grows from 0 to
        // 150.
        if (searchBarWidth > 0 && searchBarHeight > 0 && clearButtonWidth > 0 && clearButtonHeight > 0) {

            ResizeAnimation searchAnimation = new ResizeAnimation(search_contact, searchBarWidth, searchBarHeight, searchBarWidth - clearButtonWidth - Constant.dpToPx(10), searchBarHeight);
            searchAnimation.setDuration(300);
            search_contact.startAnimation(searchAnimation);

            ResizeAnimation clearAnimation = new ResizeAnimation(tvClear, 0, clearButtonHeight, clearButtonWidth, clearButtonHeight);
            clearAnimation.setDuration(300);
            tvClear.startAnimation(clearAnimation);
        }
    }

    private void findByID() {

        contact_layout = activity.findViewById(R.id.contact_layout);
        contactEmptyLayout = activity.findViewById(R.id.contactEmptyLayout);
        rv_contacts = activity.findViewById(R.id.rv_contacts);
        tvClear = activity.findViewById(R.id.tvClear);
        tempTextView = activity.findViewById(R.id.tempTextView);
        section_sidebar = activity.findViewById(R.id.section_sidebar);
        addNewCon = activity.findViewById(R.id.add_new_contact);
        search_contact = activity.findViewById(R.id.search_contact);
        // Posted so the sizes are read after the views are laid out; before that getWidth returns
        // 0.
        tempTextView.post(() -> {
            clearButtonWidth = tempTextView.getWidth();
            clearButtonHeight = tempTextView.getHeight();
        });
        search_contact.post(() -> {
            searchBarWidth = search_contact.getWidth();
            searchBarHeight = search_contact.getHeight();
        });
    }

    private void revertAnimation() {
        // Cleared even when the sizes are unknown, so the next focus tries to expand again.
        hasFocus = false;
        if (searchBarWidth > 0 && searchBarHeight > 0 && clearButtonWidth > 0 && clearButtonHeight > 0) {
            ResizeAnimation searchAnimation = new ResizeAnimation(search_contact, searchBarWidth - clearButtonWidth - Constant.dpToPx(10), searchBarHeight, searchBarWidth, searchBarHeight);
            searchAnimation.setDuration(300);
            search_contact.startAnimation(searchAnimation);

            ResizeAnimation clearAnimation = new ResizeAnimation(tvClear, clearButtonWidth, clearButtonHeight, 0, clearButtonHeight);
            clearAnimation.setDuration(300);
            tvClear.startAnimation(clearAnimation);
        }
    }

    private void setOnClick() {
        addNewCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    // Asks the contacts editor to finish after saving, which returns the user to
                    // this screen.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        });

        search_contact.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter on key-up hides the keyboard. Switching focusable off clears focus from
                // the box, which fires the focus listener, and switching it back on lets a later
                // touch focus the box again. Returning false lets the key go on to other handlers.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);

                    search_contact.setFocusable(false);
                    search_contact.setFocusable(true);
                    search_contact.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        search_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                String key = String.valueOf(cs);
                // Filtering needs the adapter, so text typed before loadAllContacts filters
                // nothing.
                if (contactAdapter != null && contactAdapter.getFilter() != null) {
                    contactAdapter.getFilter().filter(key);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        search_contact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                // Gaining focus expands only when not already expanded. Losing focus collapses
                // only when the box is empty, so a typed query keeps the clear button visible; the
                // keyboard is hidden either way.
                String strSearch = search_contact.getEditableText().toString();
                if (focus) {
                    if (!hasFocus) {
                        applyAnimation();
                    }
                    hasFocus = true;
                } else {
                    if (strSearch.length() == 0) {
                        revertAnimation();
                    }
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);
                }
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the adapter exists. Otherwise it resets the filter and text,
                // collapses the box and drops focus the same way the Enter key does; setText also
                // fires onTextChanged, which filters on "" once more.
                if (contactAdapter != null && contactAdapter.getFilter() != null) {
                    contactAdapter.getFilter().filter("");
                    search_contact.setText("");
                    revertAnimation();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_contact.getWindowToken(), 0);

                    search_contact.setFocusable(false);
                    search_contact.setFocusable(true);
                    search_contact.setFocusableInTouchMode(true);
                }
            }
        });


    }


    /**
     * Only the first call builds the list; later calls are ignored, so use refreshAllContact to
     * change the data.
     */
    public void loadAllContacts(ArrayList<ContactBean> contactList) {
        if (contactAdapter == null) {
            rv_contacts.setEmptyView(contactEmptyLayout);
            rv_contacts.setSideBarView(section_sidebar);
            rv_contacts.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.pinned_header_listview_side_header, rv_contacts, false));
            rv_contacts.setEnableHeaderTransparencyChanges(false);
            // Tapping a contact opens its detail screen without call logs, with a slide
            // transition.
            ContactAdapter.ContactListener contactListener = contactId -> {
                Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
                intent.putExtra("contact_id", contactId);
                intent.putExtra("show_logs", false);
                intent.putExtra("title", "Contacts");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            };
            ContactAdapter adapter = new ContactAdapter(activity, contactList, contactListener);

            try {
                // Assigned before the rest of the setup, so if a later step throws, the exception
                // is swallowed and later calls still skip rebuilding.
                contactAdapter = adapter;
                contactAdapter.setPinnedHeaderBackgroundColor(Utils.getColorWrapper(activity, R.color.contact_header_color));
                contactAdapter.setPinnedHeaderTextColor(Color.parseColor("#959191"));
                rv_contacts.setAdapter(contactAdapter);
                rv_contacts.setOnScrollListener(contactAdapter);
                rv_contacts.setEnableHeaderTransparencyChanges(false);
                section_sidebar.setSections(contactAdapter.getSections());
                section_sidebar.setOnTouchSectionListener(new EasyRecyclerViewSidebar.OnTouchSectionListener() {
                    @Override
                    public void onTouchLetterSection(int oldPosition, EasySection easySection) {
                        // Touches reporting pos -1 are ignored and leave lastPos unchanged. Every
                        // touch jumps to its letter, since the list may have scrolled since.
                        if (easySection.pos != -1) {
                            rv_contacts.setSelection(contactAdapter.getPositionForSection(easySection.pos));
                            // Vibrates only when the touched section changes. Touches on sections
                            // 0, 0, 2, 2, 1 vibrate at 2 and at 1; the first touch on 0 does not,
                            // because lastPos starts at 0.
                            if (lastPos != easySection.pos) {
                                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else
                                    vibrator.vibrate(50);
                            }
                            lastPos = easySection.pos;
                        }
                    }

                    @Override
                    public void onTouchImageSection(int oldPosition, EasyImageSection section) {

                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The sidebar sections are set again because the new data may hold different letters. Nothing
     * happens before loadAllContacts has created the adapter.
     */
    public void refreshAllContact(ArrayList<ContactBean> allContacts) {
        if (contactAdapter != null) {
            contactAdapter.refresh(allContacts, "");
            try {
                section_sidebar.setSections(contactAdapter.getSections());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Brings the contacts layout forward. Leftover search text is cleared through the clear
     * button's handler, which also resets the filter and the animation once the adapter exists.
     */
    public void show() {
        contact_layout.setVisibility(View.VISIBLE);
        contact_layout.bringToFront();
        if (!search_contact.getEditableText().toString().equals("")) {
            tvClear.performClick();
        }
    }

}
