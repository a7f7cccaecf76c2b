/*
 * Shows an after-call screen for the number in the "number" extra. onCreate binds views and click
 * handlers, then a PostCallLogAsyncObserver looks up log entries for that number. Its onDone
 * callback fills the screen from the first entry, or closes the screen when none come back. The
 * number field starts as the extra, and init replaces it with the entry's number, so the buttons
 * act on whichever value is current when tapped. Every click handler calls finishActivity, which
 * runs CallService.cleanUpAskPop before finish; for the call and block buttons it runs from a
 * callback passed on.
 */
package com.solvezo.icalldialer.screen.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.model.HistoryDetailBean;
import com.solvezo.icalldialer.dialer.observer.PostCallLogAsyncObserver;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.solvezo.icalldialer.dialer.views.CircularContactView;
import com.solvezo.icalldialer.screen.service.CallService;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.solvezo.icalldialer.screen.utils.Utility;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Locale;

public class PostCallActivity extends AppCompatActivity {

    private MaterialButton loutAdd;
    private ImageView closeBtn;
    private LinearLayout loutMessage, loutCall, loutBlock, loutWhatsapp;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this instance, so an
     * older screen being destroyed does not wipe a newer screen's reference.
     */
    public static Activity activity;
    private String number;
    private TextView txtContName, txtTimeDuration, txtBlock;
    private CircularContactView circularContactView;
    private ConstraintLayout constraintLayout;

    private void findByID() {
        constraintLayout = findViewById(R.id.constraintLayout);
        circularContactView = findViewById(R.id.circularContactView);
        txtContName = findViewById(R.id.txtContName);
        txtTimeDuration = findViewById(R.id.txtTimeDuration);
        txtBlock = findViewById(R.id.txtBlock);
        closeBtn = findViewById(R.id.close_btn);
        loutMessage = findViewById(R.id.loutMessage);
        loutCall = findViewById(R.id.loutCall);
        loutWhatsapp = findViewById(R.id.loutWhatsapp);
        loutBlock = findViewById(R.id.loutBlock);
        loutAdd = findViewById(R.id.loutAdd);
        // Read here so it is set before onCreate hands it to the log observer; getStringExtra
        // gives null when the launching intent has no such extra.
        number = getIntent().getStringExtra("number");

    }

    private void hideWhatsappIconIfNotFound() {
        // Both WhatsApp package names are checked; when neither is installed the button is only
        // dimmed to half opacity, so its click handler still runs.
        if (!Utility.checkAppIsInstalledOrNot(PostCallActivity.this, "com.whatsapp") && !Utility.checkAppIsInstalledOrNot(PostCallActivity.this, "com.whatsapp.w4b")) {
            loutWhatsapp.setAlpha(0.5f);
        }
    }

    private void init(ContactHistoryBean contactHistoryBean) {
        number = contactHistoryBean.getPhoneNumber();
        String photoPath = contactHistoryBean.getPhotoId();
        String displayName = contactHistoryBean.getDisplayNameForNotification();

        if (photoPath != null) {
            // A stored photo URI takes priority; if Glide cannot load it, the unknown-contact
            // drawable is shown instead.
            Glide.with(getApplicationContext()).load(Uri.parse(photoPath)).circleCrop().error(R.drawable.ic_contact_unknown).into(circularContactView.getImageView());
        } else {
            if (displayName != null) {
                // With a name but no photo the avatar shows the first letter upper-cased, e.g.
                // "bob" becomes "B"; an empty name gives blank text on the colored background.
                String contName = TextUtils.isEmpty(displayName) ? "" : displayName.substring(0, 1).toUpperCase(Locale.getDefault());
                circularContactView.setTextAndBackgroundColor(contName, Utils.getColorWrapper(PostCallActivity.this, R.color.img_back_color));
                circularContactView.setTextSize(33);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.ic_contact_unknown).into(circularContactView.getImageView());
            }
        }
        hideWhatsappIconIfNotFound();

        // The block row is offered only from API 24 (N); below that it is GONE, and the click
        // handler repeats the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loutBlock.setVisibility(View.VISIBLE);
            if (PhoneBookUtils.isBlocked(this, number)) {
                txtBlock.setText(getResources().getString(R.string.unblock));
            } else {
                txtBlock.setText(getResources().getString(R.string.block));
            }
        } else {
            loutBlock.setVisibility(View.GONE);
        }

        // setTimeDuration runs first and reads the first detail entry; an exception from either
        // call is only printed, and one from setTimeDuration also means setDisplayName does not
        // run.
        try {
            setTimeDuration(contactHistoryBean);
            setDisplayName(displayName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Constants.INSTANCE.logEvent("EndCall_Show");
    }

    /**
     * A non-null name hides the add-contact button and adds 10 dp bottom padding; a null name
     * shows the raw number and the add button, with no padding.
     */
    private void setDisplayName(String displayName) {
        if (displayName != null) {
            loutAdd.setVisibility(View.GONE);
            constraintLayout.setPadding(0, 0, 0, Constant.dpToPx(10));
            txtContName.setText(displayName);

        } else {
            loutAdd.setVisibility(View.VISIBLE);
            constraintLayout.setPadding(0, 0, 0, 0);
            txtContName.setText(number);
        }
    }

    private void setOnClick() {
        closeBtn.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("EndCall_Exit_Clicked");
            finishActivity();
        });

        loutWhatsapp.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("EndCall_Whatsapp_Clicked");
            PhoneBookUtils.openWa(PostCallActivity.this, number);
            finishActivity();
        });

        // The current block state decides the offer: a blocked number gets Unblock, any other gets
        // Block, and the screen closes from inside the callback passed to openAlertDialog rather
        // than on the tap itself.
        loutBlock.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("EndCall_Block_Clicked");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (PhoneBookUtils.isBlocked(this, number)) {
                    DialogUtils.openAlertDialog(PostCallActivity.this, "Unblock " + number + " ?", "Unblock", null, dialog -> {
                        PhoneBookUtils.deleteFromBlocklist(PostCallActivity.this, number);
                        finishActivity();
                    });
                } else {
                    DialogUtils.openAlertDialog(PostCallActivity.this, "Block " + number + " ?", "Block", null, dialog -> {
                        PhoneBookUtils.addToBlocklist(PostCallActivity.this, number);
                        finishActivity();
                    });
                }
            }
        });

        loutCall.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("EndCall_Exits_Clicked");
            // finishActivity is passed as the callback instead of being called directly, so the
            // screen closes only when makeCall invokes it.
            PhoneBookUtils.makeCall(PostCallActivity.this, number, dialog -> finishActivity());
        });

        loutMessage.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("EndCall_Message_Clicked");
            PhoneBookUtils.openMessageApp(PostCallActivity.this, number);
            finishActivity();
        });

        loutAdd.setOnClickListener(view -> {
            Constants.INSTANCE.logEvent("EndCall_CreateContact_Clicked");
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // This extra asks the contacts app to return once the contact is saved; the phone
                // field is prefilled with the trimmed, formatted number.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, Utils.formatPhoneNo(number.trim()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(PostCallActivity.this, getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
            }
            finishActivity();
        });

    }

    private void setTimeDuration(ContactHistoryBean item) {
        // Only the first detail entry is used; its type picks the text, e.g. a missed call shows
        // "Missed Call" instead of a duration.
        HistoryDetailBean callDetails = item.getDetails().get(0);
        String callinfo = getCallType(callDetails.callType, callDetails.callDuration);
        txtTimeDuration.setText(callinfo);
    }

    public void finishActivity() {
        // If cleanUpAskPop throws, the exception is printed and finish is still called, so the
        // screen closes on that path too.
        try {
            CallService.cleanUpAskPop();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_call);
        activity = this;
        findByID();
        setOnClick();
        // The observer takes the number read by findByID, so findByID must run before this line.
        PostCallLogAsyncObserver recentLogsAsyncObserver = new PostCallLogAsyncObserver(getApplicationContext(), number);
        recentLogsAsyncObserver.startObserver(new PostCallLogAsyncObserver.CallLogAsyncObserverListener() {
            @Override
            public void onDone(ArrayList<ContactHistoryBean> contactHistoryBeanArrayList) {
                if (contactHistoryBeanArrayList.size() != 0) {
                    init(contactHistoryBeanArrayList.get(0));
                } else {
                    finishActivity();
                }
            }
        });
        PostCallActivityExKt.loadAdsNative(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference must not keep a finished screen alive.
        if (activity == this) activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE rather than GONE keeps the ad container's space while isShowOpenAds is true,
        // so the rest of the layout does not shift.
        if (Constants.INSTANCE.isShowOpenAds()) {
            findViewById(R.id.flAds).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.flAds).setVisibility(View.VISIBLE);
        }
    }


    public String getCallType(int callType, String callDuration) {
        // Outgoing and incoming calls, and any type not listed, show the duration string as given;
        // missed, rejected and blocked calls show a fixed label.
        switch (callType) {
            case CallLog.Calls.OUTGOING_TYPE:
            case CallLog.Calls.INCOMING_TYPE:
                return callDuration;
            case CallLog.Calls.MISSED_TYPE:
                return "Missed Call";
            case CallLog.Calls.REJECTED_TYPE:
                return "Rejected Call";
            case CallLog.Calls.BLOCKED_TYPE:
                return "Blocked Call";
            default:
                return callDuration;
        }
    }
}
