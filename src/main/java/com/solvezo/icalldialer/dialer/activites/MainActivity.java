/*
 * Runs the dialer's five-tab main screen (favourites, recents, contacts, keypad, settings). Only
 * one tab looks selected at a time, and the choice is kept in the preference key "tab_order" as 1
 * to 5. onCreate sends the user to DefaultActivity unless the app is set as the default. Otherwise
 * it binds the views, registers the content observers, starts the async loads of contacts and the
 * call log, and opens the stored tab. Launch extras and a tel: URI can then override that tab.
 * When an observer reports a change, onChange reloads the matching data into the controllers that
 * hold it.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.controller.ContactController;
import com.solvezo.icalldialer.dialer.controller.FavController;
import com.solvezo.icalldialer.dialer.controller.KeypadController;
import com.solvezo.icalldialer.dialer.controller.RecentController;
import com.solvezo.icalldialer.dialer.controller.SettingController;
import com.solvezo.icalldialer.dialer.model.ContactBean;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.observer.AllContactAsyncObserver;
import com.solvezo.icalldialer.dialer.observer.CallLogAsyncObserver;
import com.solvezo.icalldialer.dialer.services.CallLogChangeObserver;
import com.solvezo.icalldialer.dialer.services.ContactsChangeObserver;
import com.solvezo.icalldialer.dialer.utils.DefaultUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.util.ArrayList;

/**
 * Implements both observer listener interfaces, so each observer calls back into onChange with a
 * type string.
 */
public class MainActivity extends AppCompatActivity implements ContactsChangeObserver.ContactChangeListener , CallLogChangeObserver.CallLogChangeListener {

    /**
     * The tab containers, icons and labels below are three parallel sets of five, and they must
     * stay in the same tab order for highlightSelectedTab to colour matching pairs.
     */
    private LinearLayout loutFav, loutRecent, loutContact, loutKeypad, loutSetting;
    private ImageView ic_fav, ic_recent, ic_contact, ic_keypad, ic_setting;
    private TextView tv_fav, tv_recent, tv_contact, tv_keypad, tv_setting;


    /**
     * Kept as fields so onDestroy can unregister exactly the instances that findByID registered.
     */
    private ContactsChangeObserver contactsChangeObserver;
    private CallLogChangeObserver callLogChangeObserver;
    /**
     * Holds "tab_order", which setOnClick writes and setTabOrder and onResume read.
     */
    private Preference preference;

    /**
     * Each controller owns one tab's content, and its show() is called whenever that tab becomes
     * selected.
     */
    private FavController favController;
    private RecentController recentController;
    private ContactController contactController;
    private KeypadController keypadController;
    private SettingController settingController;

    /**
     * Binds the tab views, registers both observers and builds the controllers. It must run
     * after setContentView and before setOnClick and setTabOrder, which read these fields.
     */
    private void findByID() {

        loutFav = findViewById(R.id.loutFav);
        loutRecent = findViewById(R.id.loutRecent);
        loutContact = findViewById(R.id.loutContact);
        loutKeypad = findViewById(R.id.loutKeypad);
        loutSetting = findViewById(R.id.loutSetting);

        ic_fav = findViewById(R.id.ic_fav);
        ic_recent = findViewById(R.id.ic_recent);
        ic_contact = findViewById(R.id.ic_contact);
        ic_keypad = findViewById(R.id.ic_keypad);
        ic_setting = findViewById(R.id.ic_setting);

        tv_fav = findViewById(R.id.tv_fav);
        tv_recent = findViewById(R.id.tv_recent);
        tv_contact = findViewById(R.id.tv_contact);
        tv_keypad = findViewById(R.id.tv_keypad);
        tv_setting = findViewById(R.id.tv_setting);

        // This default highlight on favourites is overwritten by setTabOrder later in onCreate.
        highlightSelectedTab(ic_fav,tv_fav);

        contactsChangeObserver = new ContactsChangeObserver(this);
        try {
            // With notifyForDescendants set to false, only changes reported on the Contacts URI
            // itself trigger the observer.
            getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,false,contactsChangeObserver);
        } catch (Exception e) {
        }
        callLogChangeObserver = new CallLogChangeObserver(this);
        // With notifyForDescendants set to true, changes to individual call-log rows under the
        // Calls URI also trigger the observer.
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, callLogChangeObserver);

        preference = new Preference(this);
        favController = new FavController(this);
        recentController = new RecentController(this, preference);
        contactController = new ContactController(this);
        // The keypad controller is handed the same recents controller instance, so both work on
        // one shared object.
        keypadController = new KeypadController(this, recentController);
        settingController = new SettingController(this);
    }

    /**
     * First resets all five icons and labels to the unselected colour, then colours only the given
     * pair. This works whichever tab was selected before, as long as the icon and text passed in
     * belong to the same tab.
     */
    private void highlightSelectedTab(ImageView imageView,TextView textView){
        ic_fav.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        ic_recent.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        ic_contact.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        ic_keypad.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        ic_setting.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));

        tv_fav.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        tv_recent.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        tv_contact.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        tv_keypad.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));
        tv_setting.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_unselected));

        imageView.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_selected));
        textView.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.bottom_tab_selected));
    }

    /**
     * Does the first call-log load. Its result goes to loadRecentContacts, whereas later changes
     * go through refreshCallLog to refreshRecent.
     */
    private  void readRecentContacts(){
        Log.d("TAGZXC","a1");
        new CallLogAsyncObserver(this, true, false).startObserver(new CallLogAsyncObserver.CallLogAsyncObserverListener() {
            @Override
            public void onDone(ArrayList<ContactHistoryBean> allDataList, ArrayList<ContactHistoryBean> missedDataList) {
                Log.d("TAGZXC","a2");
                recentController.loadRecentContacts(allDataList, missedDataList);
            }
        });
    }

    /**
     * Each tab stores its number (favourites 1 to settings 5) before highlighting and showing it,
     * so setTabOrder and onResume can restore it later.
     */
    private void setOnClick() {
        loutFav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.INSTANCE.logEvent("Main_Favourites_Clicked");
                preference.setInteger("tab_order", 1);
                highlightSelectedTab(ic_fav,tv_fav);
                favController.show();
            }
        });

        loutRecent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.INSTANCE.logEvent("Main_Recents_Clicked");
                preference.setInteger("tab_order", 2);
                highlightSelectedTab(ic_recent,tv_recent);
                recentController.show();
            }
        });


        loutContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.INSTANCE.logEvent("Main_Contacts_Clicked");
                preference.setInteger("tab_order", 3);
                highlightSelectedTab(ic_contact,tv_contact);
                contactController.show();
            }
        });


        loutKeypad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.INSTANCE.logEvent("Main_Keypad_Clicked");
                preference.setInteger("tab_order", 4);
                highlightSelectedTab(ic_keypad,tv_keypad);
                keypadController.show();
            }
        });


        loutSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Constants.INSTANCE.logEvent("Main_Setting_Clicked");
                preference.setInteger("tab_order", 5);
                highlightSelectedTab(ic_setting,tv_setting);
                settingController.show();
            }
        });

    }

    /**
     * Defaults to 4, the keypad, when nothing is stored. Any value other than 1 to 4 falls through
     * to settings, so a stored 5 or 9 both open settings.
     */
    private void setTabOrder() {
        Integer tabOrder = preference.getInteger("tab_order", 4);
        if (tabOrder == 1) {
            highlightSelectedTab(ic_fav,tv_fav);
            favController.show();
        } else if (tabOrder == 2) {
            highlightSelectedTab(ic_recent,tv_recent);
            recentController.show();
        } else if (tabOrder == 3) {
            highlightSelectedTab(ic_contact,tv_contact);
            contactController.show();
        } else if (tabOrder == 4) {
            highlightSelectedTab(ic_keypad,tv_keypad);
            keypadController.show();
        } else {
            highlightSelectedTab(ic_setting,tv_setting);
            settingController.show();
        }
    }

    /**
     * Only defers to the default back handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any change type other than "call" reloads contacts and favourites; a "call" change reloads
     * the call log.
     */
    public void onChange(String type) {
        // type must not be null, because equals is called on it. For example, "contact" takes the
        // refreshContact branch.
        if (!type.equals("call")) {
            refreshContact();
        } else refreshCallLog();
    }


    /**
     * Call order matters here: findByID must come before setOnClick, setTabOrder and the loads,
     * because those use the views, preference and controllers it creates.
     */
    public void onCreate(Bundle savedInstanceState) {
        boolean checkPlaceCall;
        super.onCreate(savedInstanceState);

        // This returns before setContentView and findByID run, so the observer fields stay null,
        // and that is why onDestroy checks them.
        if (!DefaultUtils.isAppDefaultSet(this)) {
            startActivity(new Intent(this, DefaultActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        findByID();
        setOnClick();
        // Both loads deliver their results through callbacks to the controllers, and the tab shown
        // by setTabOrder does not wait for them.
        readContacts();
        readRecentContacts();
        setTabOrder();
        // These extras are applied after setTabOrder, so they override the stored tab. If both are
        // true, recents is shown last.
        boolean goToContact = getIntent().getBooleanExtra("checkContacts", false);
        boolean goToAddCall = getIntent().getBooleanExtra("checkAddCall", false);
        if (goToContact) {
            // Stored like a tap on the tab, so onResume does not switch back to a stored recents.
            preference.setInteger("tab_order", 3);
            highlightSelectedTab (ic_contact,tv_contact);
            contactController.show();
        }
        // Unlike the contacts case, this does not store "tab_order", so the next onResume keeps
        // recents only if 2 was already stored.
        if (goToAddCall) {
            highlightSelectedTab(ic_recent,tv_recent);
            recentController.show();
        }
        // When "placeCall" is true, the number in "reminderNumber" is dialled straight away.
        checkPlaceCall = getIntent().getBooleanExtra("placeCall", false);
        if (checkPlaceCall) {
            PhoneBookUtils.makeCall(this, getIntent().getStringExtra("reminderNumber"));
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only VIEW or DIAL intents that carry data are handled. For "tel:123",
        // getSchemeSpecificPart gives "123", which is placed on the keypad.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_DIAL.equals(action)) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();

                // A non-tel URI stops onCreate here and leaves whichever tab was chosen above. The
                // "Main_Show" event is logged only on the tel path.
                if (!uri.toString().startsWith("tel:")) {
                    return;
                }
                // Stored as tab 4 so that later restores land on the keypad holding the number.
                preference.setInteger("tab_order", 4);

                highlightSelectedTab(ic_keypad,tv_keypad);
                keypadController.show();
                keypadController.setNumber(uri.getSchemeSpecificPart());
                Constants.INSTANCE.logEvent("Main_Show");
            }
        }
    }

    /**
     * Unregisters both observers so they stop calling onChange after the activity is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        if (contactsChangeObserver != null) {
            getContentResolver().unregisterContentObserver(contactsChangeObserver);
        }
        if (callLogChangeObserver != null) {
            getContentResolver().unregisterContentObserver(callLogChangeObserver);
        }
    }

    public void onResume() {
        super.onResume();
        // Switches only when the stored tab is 2 (recents). Any other stored value, or the default
        // of 1, leaves the current tab as it is.
        if (preference.getInteger("tab_order", 1) == 2) {
            highlightSelectedTab(ic_recent,tv_recent);
            recentController.show();
        }
    }


    /**
     * Initial load of all contacts and favourites from one query result. Changes later go through
     * refreshContact instead.
     */
    public void readContacts() {
        new AllContactAsyncObserver(this).startObserver(new AllContactAsyncObserver.AllContactAsyncObserverListener() {
            @Override
            public void onDone(ArrayList<ContactBean> allContact, ArrayList<ContactBean> favContacts) {
                contactController.loadAllContacts(allContact);
                favController.loadFavContacts(favContacts);
            }
        });
    }

    /**
     * Called from onChange for "call", and uses the same observer arguments as readRecentContacts
     * but hands the lists to refreshRecent.
     */
    public void refreshCallLog() {
        new CallLogAsyncObserver(this, true, false)
                .startObserver(new CallLogAsyncObserver.CallLogAsyncObserverListener() {
                    @Override
                    public void onDone(ArrayList<ContactHistoryBean> allDataList, ArrayList<ContactHistoryBean> missedDataList) {
                        recentController.refreshRecent(allDataList, missedDataList);
                    }
                });
    }

    /**
     * Called from onChange for every type other than "call", and updates both the contacts and
     * favourites tabs from one result.
     */
    public void refreshContact() {
        new AllContactAsyncObserver(this).startObserver(new AllContactAsyncObserver.AllContactAsyncObserverListener() {
            @Override
            public void onDone(ArrayList<ContactBean> allContact, ArrayList<ContactBean> favContacts) {
                contactController.refreshAllContact(allContact);
                favController.refreshFav(favContacts);

            }
        });
    }

}
