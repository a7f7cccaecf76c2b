/*
 * Shows the details of one phone number or saved contact: a collapsing header with name and
 * avatar, quick actions for SMS, call, WhatsApp and email, lists of numbers and emails, an
 * optional call-history card, and options to add, edit, share, favourite, delete or block.
 * onCreate binds the views, reads the intent extras, sets up the header scaling and starts an
 * interstitial ad load, then wires the click listeners. onResume either sends the user to
 * DefaultActivity or calls showDetails, which clears and rebuilds every list from two asynchronous
 * observers. The listeners read the shared fields numberList, emailList, contact_id, lookupKey and
 * isFav at click time, so they act on whatever the latest load stored. A loaded ad is shown when
 * leaving through the back layout or the system back action.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.model.ContactDetailModel;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.model.HistoryDetailBean;
import com.solvezo.icalldialer.dialer.observer.ContactAsyncObserver;
import com.solvezo.icalldialer.dialer.observer.ContactEmailAsyncObserver;
import com.solvezo.icalldialer.dialer.utils.CopyPasteUtils;
import com.solvezo.icalldialer.dialer.utils.DefaultUtils;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.solvezo.icalldialer.dialer.views.CircularContactView;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs in one of two modes chosen by the boolean show_logs extra. With logs, contact_id is
 * resolved from the phone_number extra and the call-log card is filled from the serialized
 * "contact" bean. Without logs, contact_id comes straight from the contact_id extra and the log
 * card is hidden.
 */
public class CallHistoryDetailActivity extends AppCompatActivity {
    private MaterialCardView card_list_emails;
    private MaterialCardView card_list_phone_numbers;
    private MaterialCardView card_list_call_logs;
    private AppBarLayout appbarLayout;
    private MaterialTextView text_edit_contact;
    private RelativeLayout back_layout;
    private MaterialTextView tv_title;
    private MaterialTextView txt_contact_details_contact_name;
    private MaterialTextView txt_contact_details_add_contact;
    private MaterialTextView txt_contact_details_share_number;
    private MaterialTextView txt_contact_details_add_contact_to_existing;
    private MaterialTextView txt_option_add_favourites;
    private MaterialTextView txt_option_delete_contact;
    private MaterialTextView txt_option_block_contact;
    private CircularContactView img_contact_details_contact;
    private LinearLayout loutMessage;
    private LinearLayout loutCall;
    private LinearLayout loutWhatsapp;
    private LinearLayout loutEmail;
    private AppCompatImageView ic_contact_details_message;
    private AppCompatImageView ic_contact_details_call;
    private AppCompatImageView ic_contact_details_whatsapp;
    private AppCompatImageView ic_contact_details_email;
    /**
     * Filled by the contact observer in showDetails, in the same order as the rows it inflates, so
     * a chooser position indexes the matching number. It is cleared at the start of every
     * showDetails run so that repeated resumes do not pile up entries.
     */
    private final ArrayList<String> numberList = new ArrayList<>();
    /**
     * Filled by the email observer in the order of its rows and cleared with numberList at the
     * start of showDetails.
     */
    private final ArrayList<String> emailList = new ArrayList<>();
    /**
     * Taken from the phone_number extra in init and possibly null. It drives the name lookup in
     * log mode, the add-contact intents, the screen-level block option and the single fallback
     * row.
     */
    private String phone_number;
    /**
     * Read only when show_logs is false; showDetails then copies it into contact_id.
     */
    private String default_contact_id;
    private boolean showLogs;
    /**
     * Set by the contact observer callback; the share option does nothing while it is still null.
     */
    private String lookupKey;
    /**
     * Mirrors the favourite flag delivered by the contact observer, and is flipped locally by the
     * favourites option so the label can change without waiting for a reload.
     */
    private boolean isFav;
    /**
     * Kept as a string. The edit listener parses it with Long.parseLong, so a null or non-numeric
     * value throws there and the catch block swallows it.
     */
    private String contact_id;
    /**
     * Null until onAdLoaded runs, and set back to null when a shown ad is dismissed or fails to
     * show. Both exit paths test it to decide whether to show an ad before leaving.
     */
    private InterstitialAd mInterstitialAd;

    public static void noOpClick(View v) {

    }

    /**
     * Must run after setContentView, because every lookup targets the activity_call_history_detail
     * layout. init, setOnClick and showDetails dereference these fields without null checks.
     */
    private void findByID() {
        appbarLayout = findViewById(R.id.appBarLayout);
        back_layout = findViewById(R.id.back_layout);
        tv_title = findViewById(R.id.tv_title);
        img_contact_details_contact = findViewById(R.id.img_contact_details_contact);
        loutMessage = findViewById(R.id.loutMessage);
        loutCall = findViewById(R.id.loutCall);
        loutWhatsapp = findViewById(R.id.loutWhatsapp);
        loutEmail = findViewById(R.id.loutEmail);
        ic_contact_details_message = findViewById(R.id.ic_contact_details_message);
        ic_contact_details_call = findViewById(R.id.ic_contact_details_call);
        ic_contact_details_whatsapp = findViewById(R.id.ic_contact_details_whatsapp);
        ic_contact_details_email = findViewById(R.id.ic_contact_details_email);
        card_list_call_logs = findViewById(R.id.card_list_call_logs);
        card_list_phone_numbers = findViewById(R.id.card_list_phone_numbers);
        card_list_emails = findViewById(R.id.card_list_emails);
        text_edit_contact = findViewById(R.id.text_edit_contact);
        txt_contact_details_contact_name = findViewById(R.id.txt_contact_details_contact_name);
        txt_contact_details_add_contact = findViewById(R.id.txt_contact_details_add_contact);
        txt_contact_details_share_number = findViewById(R.id.txt_contact_details_share_number);
        txt_contact_details_add_contact_to_existing = findViewById(R.id.txt_contact_details_add_contact_to_existing);
        txt_option_add_favourites = findViewById(R.id.txt_option_add_favourites);
        txt_option_delete_contact = findViewById(R.id.txt_option_delete_contact);
        txt_option_block_contact = findViewById(R.id.txt_option_block_contact);
    }

    /**
     * Starts an asynchronous interstitial load and returns at once; the result arrives later on
     * one of the callbacks. Until onAdLoaded fires, the back paths leave without showing an ad.
     */
    private void loadInter() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("TAGU", "xxx");
                        // Storing the ad here is what makes the back-layout click and
                        // onBackPressed take their ad branch.
                        mInterstitialAd = interstitialAd;
                    }

                    // On a failed load the field stays or becomes null, so leaving the screen goes
                    // straight to finish or super.onBackPressed.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;

                    }
                });
    }

    /**
     * Reads the intent extras and prepares the header. It relies on findByID having run first, and
     * its loadInter call is the only place an ad load starts.
     */
    private void init() {
        phone_number = getIntent().getStringExtra("phone_number");
        showLogs = getIntent().getBooleanExtra("show_logs", false);

        // The call-log card is shown only in log mode; its rows are built later by showDetails.
        if (showLogs) {
            card_list_call_logs.setVisibility(View.VISIBLE);
        } else {
            card_list_call_logs.setVisibility(View.GONE);
            // The contact id is taken from the intent only in this branch; log mode resolves it
            // from the number in showDetails.
            default_contact_id = getIntent().getStringExtra("contact_id");

            // The cast assumes the numbers card sits in a LinearLayout. With the log card gone,
            // the numbers card gets 8 dp side margins, a 5 dp top margin and no bottom margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card_list_phone_numbers.getLayoutParams();
            params.setMargins(Constant.dpToPx(8), Constant.dpToPx(5), Constant.dpToPx(8), 0);
            card_list_phone_numbers.setLayoutParams(params);
        }

        tv_title.setText(getIntent().getStringExtra("title"));
        img_contact_details_contact.setTextSize(33);

        // The base sizes are read once, before the listener exists, so each scroll step scales
        // from the full size rather than from the previous step's result. avatarTextSize is read
        // after setTextSize(33), so the avatar letter scales from that size.
        float nameTextSize = txt_contact_details_contact_name.getTextSize();
        float avatarTextSize = img_contact_details_contact.getTextView().getTextSize();
        // Base avatar size before any scaling; both sides start at 80 dp and shrink together.
        int img_sizew = Constant.dpToPx(80);
        int img_sizeh = Constant.dpToPx(80);
        // Scales the name text and the avatar by how far the app bar has collapsed. With getY()
        // running from 0 down to minus the total scroll range, scale runs from 1 (expanded)
        // to 0 (collapsed). For a 200 px range and a getY() of -60, offset is -0.3 and scale
        // is 0.7, so the 80 dp avatar is drawn at 56 dp.
        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Position is taken from getY() rather than the verticalOffset argument. The ratio is
            // negative as the bar scrolls up.
            float offset = appBarLayout.getY() / appBarLayout.getTotalScrollRange();
            float scale = offset + 1;
            float scaledNameTextSize = nameTextSize * scale;
            float scaledAvatarTextSize = avatarTextSize * scale;

            // Sizes are updated only while scale stays above 0.5, so once the bar passes halfway
            // the name and avatar keep the last sizes applied. With an 80 dp avatar, that leaves
            // it at a little over 40 dp when fully collapsed.
            if (scale > 0.5) {
                txt_contact_details_contact_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledNameTextSize);
                img_contact_details_contact.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledAvatarTextSize);
                // Width and height are written into the existing params object. For example, a
                // scale of 0.6 gives (int)(80 dp × 0.6), which is 48 dp, for each side.
                img_contact_details_contact.getLayoutParams().width = (int) (img_sizew * scale);
                img_contact_details_contact.getLayoutParams().height = (int) (img_sizeh * scale);
            }

        });
        // The ad load starts after the header is set up, and then on each onCreate.
        loadInter();
    }

    /**
     * Wires every static listener once. The handlers read the shared fields when clicked, not when
     * registered, so they reflect the latest showDetails result.
     */
    private void setOnClick() {
        // Dims the back control to 30% alpha while pressed and restores it on release or cancel.
        // Returning false leaves the event unconsumed, so the click listener below still fires.
        back_layout.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                back_layout.setAlpha(1f);
            }

            return false;
        });

        back_layout.setOnClickListener(view -> {
            // When an ad is ready it is shown and the activity finishes at once. The content
            // callback is attached after show, so its handlers only reset the field, update the
            // shared ad flag and, on failure, call finish again.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(CallHistoryDetailActivity.this);
                finish();
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // Clears the global flag in Constants that onAdShowedFullScreenContent
                        // sets to true while the ad is on screen.
                        Constants.INSTANCE.setShowAdsInter(false);

                    }


                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        // The activity was already finished before the ad showed; this repeats
                        // finish for the failure path.
                        finish();

                    }


                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Constants.INSTANCE.setShowAdsInter(true);

                    }
                });
            } else {
                // No ad has loaded yet, or the last one was used, so the screen simply closes.
                finish();
            }

        });

        // Uses the same press-dimming pattern as the back control, and also returns false so the
        // click still goes through.
        text_edit_contact.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                text_edit_contact.setAlpha(0.3f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                text_edit_contact.setAlpha(1f);
            }

            return false;
        });

        // Opens the system contact editor for contact_id. Any failure, including a null or
        // non-numeric id or a missing editor app, is caught and ignored, so the tap then does
        // nothing.
        text_edit_contact.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact_id)));
                // This extra asks the contacts app to close after saving, which returns the user
                // here. onResume then reloads the details.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(intent);
            } catch (Exception ignored) {

            }
        });

        // A long press copies the shown name, or the number when no name was found, and consumes
        // the event by returning true.
        txt_contact_details_contact_name.setOnLongClickListener(view -> {
            CopyPasteUtils.copyText(CallHistoryDetailActivity.this, "contactName", txt_contact_details_contact_name.getText().toString());
            Toast.makeText(CallHistoryDetailActivity.this, "Text copied", Toast.LENGTH_SHORT).show();
            return true;
        });

        // Does nothing when numberList is empty. One entry opens the messaging app directly;
        // several entries open a chooser whose position indexes numberList.
        loutMessage.setOnClickListener(view -> {
            if (numberList.size() == 0) return;

            if (numberList.size() == 1) {
                PhoneBookUtils.openMessageApp(CallHistoryDetailActivity.this, numberList.get(0));
            } else {
                DialogUtils.openOptionDialog(CallHistoryDetailActivity.this, "Send SMS to", numberList, position -> PhoneBookUtils.openMessageApp(CallHistoryDetailActivity.this, numberList.get(position)));
            }

        });

        // Uses the same one-versus-many rule as the message action, but places a call with the
        // chosen number.
        loutCall.setOnClickListener(view -> {
            if (numberList.size() == 0) return;

            if (numberList.size() == 1) {
                PhoneBookUtils.makeCall(CallHistoryDetailActivity.this, numberList.get(0));
            } else {
                DialogUtils.openOptionDialog(CallHistoryDetailActivity.this, "Dial call in", numberList, position -> PhoneBookUtils.makeCall(CallHistoryDetailActivity.this, numberList.get(position)));
            }

        });

        // Uses the same selection rule again and hands the chosen number to the WhatsApp helper.
        loutWhatsapp.setOnClickListener(view -> {
            if (numberList.size() == 0) return;

            if (numberList.size() == 1) {
                PhoneBookUtils.openWa(CallHistoryDetailActivity.this, numberList.get(0));
            } else {
                DialogUtils.openOptionDialog(CallHistoryDetailActivity.this, "Send WhatsApp SMS or Call in", numberList, position -> PhoneBookUtils.openWa(CallHistoryDetailActivity.this, numberList.get(position)));
            }

        });

        // Works like the number actions but uses emailList, which only the email observer fills.
        loutEmail.setOnClickListener(view -> {
            if (emailList.size() == 0) return;

            if (emailList.size() == 1) {
                PhoneBookUtils.openMailApp(CallHistoryDetailActivity.this, emailList.get(0));
            } else {
                DialogUtils.openOptionDialog(CallHistoryDetailActivity.this, "Send email in", emailList, position -> PhoneBookUtils.openMailApp(CallHistoryDetailActivity.this, emailList.get(position)));
            }
        });

        // Opens a new-contact form prefilled with phone_number. If no app can handle the insert
        // intent, it shows the not-supported toast instead of crashing.
        txt_contact_details_add_contact.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone_number);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(CallHistoryDetailActivity.this, getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
            }
        });

        // ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact
        // to receive phone_number. It uses the same not-supported fallback as the add option.
        txt_contact_details_add_contact_to_existing.setOnClickListener(view -> {
            try {
                final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone_number);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(CallHistoryDetailActivity.this, getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
            }

        });

        // Sharing needs the lookup key from the contact observer; before that callback runs, or
        // when it supplies null, the tap is ignored.
        txt_contact_details_share_number.setOnClickListener(view -> {
            if (lookupKey != null) {
                PhoneBookUtils.shareContact(CallHistoryDetailActivity.this, lookupKey);
            }
        });

        // Flips the local flag first and then writes the new state, 0 to remove or 1 to add, for
        // contact_id. The label then shows the opposite action: after adding, it reads "remove
        // from favourites".
        txt_option_add_favourites.setOnClickListener(view -> {
            if (isFav) {
                isFav = false;
                PhoneBookUtils.addRemoveFavById(CallHistoryDetailActivity.this, contact_id, 0);
                txt_option_add_favourites.setText(getResources().getString(R.string.add_to_favourites));
            } else {
                isFav = true;
                PhoneBookUtils.addRemoveFavById(CallHistoryDetailActivity.this, contact_id, 1);
                txt_option_add_favourites.setText(getResources().getString(R.string.remove_from_favourites));
            }
        });

        // Confirms with the shown name. After deletion by contact_id, the screen closes whatever
        // row count comes back.
        txt_option_delete_contact.setOnClickListener(view -> DialogUtils.openAlertDialog(CallHistoryDetailActivity.this, "Are you sure you want to delete " + txt_contact_details_contact_name.getText().toString() + " ?", "Delete", "Cancel", v -> {
            int deletedRows = PhoneBookUtils.deleteContact(CallHistoryDetailActivity.this, contact_id);
            if (deletedRows == 0) {
                finish();
            } else {
                finish();
            }
        }));

        // Acts only on API 24 (N) and above; on older versions the tap does nothing. The blocked
        // state is queried at click time rather than cached.
        txt_option_block_contact.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (PhoneBookUtils.isBlocked(CallHistoryDetailActivity.this, phone_number)) {
                    // The dialog passes null as its second button text, and the lambda runs when
                    // the unblock choice is confirmed.
                    DialogUtils.openAlertDialog(CallHistoryDetailActivity.this, "Unblock " + phone_number + " ?", "Unblock", null, v -> {
                        PhoneBookUtils.deleteFromBlocklist(CallHistoryDetailActivity.this, phone_number);
                        txt_option_block_contact.setText(getResources().getString(R.string.block_this_number));
                        // Red text marks the option as "block"; design_color marks it as
                        // "unblock", as in the branch below.
                        txt_option_block_contact.setTextColor(Color.RED);
                    });
                } else {
                    DialogUtils.openAlertDialog(CallHistoryDetailActivity.this, "Block " + phone_number + " ?", "Block", null, v -> {
                        PhoneBookUtils.addToBlocklist(CallHistoryDetailActivity.this, phone_number);
                        txt_option_block_contact.setText(getResources().getString(R.string.unblock_this_number));
                        txt_option_block_contact.setTextColor(getResources().getColor(R.color.design_color, null));
                    });
                }
            }
        });
    }

    /**
     * Runs from every onResume, so it must be able to rebuild from scratch. It clears both lists,
     * resolves contact_id for the current mode, rebuilds the log rows, then starts the contact and
     * email observers whose callbacks refill the lists and views.
     */
    private void showDetails() {
        numberList.clear();
        emailList.clear();
        if (showLogs) {
            // Resolved on each resume, so a contact saved from the add options shows up as saved
            // after returning here.
            contact_id = PhoneBookUtils.getContactId(CallHistoryDetailActivity.this, phone_number);
        } else {
            contact_id = default_contact_id;
        }

        if (showLogs) {
            LinearLayout layout = findViewById(R.id.layout_logs);
            // Clearing first keeps repeated resumes from duplicating the log rows.
            layout.removeAllViews();

            Bundle bundle = getIntent().getExtras();
            // Log mode requires a ContactHistoryBean under "contact" in the extras; without it,
            // the cast or the getDetails call fails.
            ContactHistoryBean bean = (ContactHistoryBean) bundle.getSerializable("contact");
            ArrayList<HistoryDetailBean> list = bean.getDetails();

            for (int i = 0; i < list.size(); i++) {
                HistoryDetailBean callDetail = list.get(i);

                // The row is inflated without a parent and then added, which is what the lint
                // suppression covers.
                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_contact_details_call_log, null);
                layout.addView(view);

                View view_divider = view.findViewById(R.id.view_divider);

                MaterialTextView call_date = view.findViewById(R.id.call_date);
                call_date.setText(PhoneBookUtils.getTimeStr(callDetail.callDate));

                MaterialTextView call_type = view.findViewById(R.id.call_type);
                call_type.setText(PhoneBookUtils.getCallType(callDetail.callType));

                MaterialTextView call_duration = view.findViewById(R.id.call_duration);
                call_duration.setText(callDetail.callDuration);

                // Hides the divider on the last row only. With three entries, only the row at
                // index 2 loses its divider.
                if (i == list.size() - 1) {
                    view_divider.setVisibility(View.GONE);
                }
            }
        }

        // Loads the contact's numbers asynchronously by contact_id. The callback delivers the
        // number list, the favourite flag, the lookup key and an avatar bitmap. Its timing
        // relative to the email observer below is not fixed by this code.
        final ContactAsyncObserver contactAsyncObserver = new ContactAsyncObserver(CallHistoryDetailActivity.this, contact_id);
        contactAsyncObserver.startObserver((list, isFav, lookupKey, bitmapAvatar) -> {

            // The activity fields are qualified because the lambda parameters isFav and lookupKey
            // shadow them.
            CallHistoryDetailActivity.this.isFav = isFav;
            CallHistoryDetailActivity.this.lookupKey = lookupKey;

            String contact_name;
            // The name is looked up by number in log mode and by contact id otherwise; a null
            // result means no saved name was found.
            if (showLogs) {
                contact_name = PhoneBookUtils.getDisplayName(CallHistoryDetailActivity.this, phone_number);
            } else {
                contact_name = PhoneBookUtils.getDisplayNameByID(CallHistoryDetailActivity.this, contact_id);
            }

            // With no name found, the header shows the raw number instead.
            if (contact_name == null) {
                txt_contact_details_contact_name.setText(phone_number);
            } else {
                txt_contact_details_contact_name.setText(contact_name);
            }

            // Avatar priority: the unknown icon when there is no name, then the contact photo,
            // then the first letter of the name. For example, "anna" shows "A" on the
            // img_back_color background.
            if (contact_name == null) {
                img_contact_details_contact.getImageView().setImageResource(R.drawable.ic_contact_unknown);
            } else if (bitmapAvatar != null) {
                img_contact_details_contact.setImageBitmap(bitmapAvatar);
            } else {
                // contact_name is non-null here, so this only catches an empty string, which shows
                // "U"; the ternary on the next branch never takes its empty case.
                if (TextUtils.isEmpty(contact_name)) {
                    img_contact_details_contact.setTextAndBackgroundColor("U", Utils.getColorWrapper(CallHistoryDetailActivity.this, R.color.img_back_color));
                } else {
                    img_contact_details_contact.setTextAndBackgroundColor(TextUtils.isEmpty(contact_name) ? "" : contact_name.substring(0, 1).toUpperCase(Locale.getDefault()), Utils.getColorWrapper(CallHistoryDetailActivity.this, R.color.img_back_color));
                }

                // Resets the letter size after setting the text, so a fresh initial starts at the
                // same size init used.
                img_contact_details_contact.setTextSize(33);
            }


            if (isFav) {
                txt_option_add_favourites.setText(getResources().getString(R.string.remove_from_favourites));
            } else {
                txt_option_add_favourites.setText(getResources().getString(R.string.add_to_favourites));
            }

            // The number rows live in layout_contacts; it is cleared before each rebuild for the
            // same reason as the log layout.
            LinearLayout layout = findViewById(R.id.layout_contacts);
            layout.removeAllViews();
            // A saved contact with numbers enables the call, SMS and WhatsApp actions. It shows
            // the share, favourite and delete options, and hides the add options and the
            // screen-level block option, since blocking then happens per number row.
            if (list.size() != 0) {
                loutMessage.setEnabled(true);
                loutCall.setEnabled(true);
                loutWhatsapp.setEnabled(true);
                ic_contact_details_message.setColorFilter(null);
                ic_contact_details_call.setColorFilter(null);
                ic_contact_details_whatsapp.setColorFilter(null);

                text_edit_contact.setVisibility(View.VISIBLE);

                ((View) txt_contact_details_add_contact.getParent()).setVisibility(View.GONE);
                ((View) txt_contact_details_add_contact_to_existing.getParent()).setVisibility(View.GONE);
                ((View) txt_contact_details_share_number.getParent()).setVisibility(View.VISIBLE);
                ((View) txt_option_add_favourites.getParent()).setVisibility(View.VISIBLE);
                ((View) txt_option_delete_contact.getParent()).setVisibility(View.VISIBLE);
                ((View) txt_option_block_contact.getParent()).setVisibility(View.GONE);

                card_list_phone_numbers.setVisibility(View.VISIBLE);

                for (int i = 0; i < list.size(); i++) {
                    final ContactDetailModel contactDetailModel = list.get(i);

                    // The number is added in row order, which keeps chooser positions aligned with
                    // the rows.
                    numberList.add(contactDetailModel.number);

                    @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_contact_details_number_email, null);
                    layout.addView(view);

                    MaterialTextView txt_contact_details_contact_type = view.findViewById(R.id.txt_contact_details_contact_type);
                    MaterialTextView txt_contact_details_contact_number = view.findViewById(R.id.txt_contact_details_contact_number);
                    MaterialTextView text_block = view.findViewById(R.id.text_block);
                    View view_divider = view.findViewById(R.id.view_divider);
                    if (i == list.size() - 1) {
                        view_divider.setVisibility(View.GONE);
                    }

                    // The per-number block toggle appears only on API 24 and above and only while
                    // the app is the default dialer; otherwise it stays hidden.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DefaultUtils.isAppDefaultSet(CallHistoryDetailActivity.this)) {
                        text_block.setVisibility(View.VISIBLE);
                        if (contactDetailModel.isBlocked) {
                            text_block.setText(getResources().getString(R.string.unblock_this_number));
                            text_block.setTextColor(getResources().getColor(R.color.design_color, null));
                        } else {
                            text_block.setText(getResources().getString(R.string.block_this_number));
                            text_block.setTextColor(Color.RED);
                        }

                        text_block.setOnClickListener(v -> {
                            // Reads the model's isBlocked at click time. The confirm lambda
                            // updates the model, the blocklist and the label together, so the next
                            // tap offers the opposite action.
                            if (contactDetailModel.isBlocked) {
                                DialogUtils.openAlertDialog(CallHistoryDetailActivity.this, "Unblock " + contactDetailModel.number + " ?", "Unblock", null, okButton -> {
                                    contactDetailModel.isBlocked = false;
                                    PhoneBookUtils.deleteFromBlocklist(CallHistoryDetailActivity.this, contactDetailModel.number);
                                    text_block.setText(getResources().getString(R.string.block_this_number));
                                    text_block.setTextColor(Color.RED);
                                });
                            } else {
                                DialogUtils.openAlertDialog(CallHistoryDetailActivity.this, "Block " + contactDetailModel.number + " ?", "Block", null, okButton -> {
                                    contactDetailModel.isBlocked = true;
                                    PhoneBookUtils.addToBlocklist(CallHistoryDetailActivity.this, contactDetailModel.number);
                                    text_block.setText(getResources().getString(R.string.unblock_this_number));
                                    text_block.setTextColor(getResources().getColor(R.color.design_color, null));
                                });
                            }
                        });
                    } else {
                        text_block.setVisibility(View.GONE);
                    }

                    txt_contact_details_contact_type.setText(contactDetailModel.type);
                    txt_contact_details_contact_number.setText(contactDetailModel.number);

                    // Tapping a number row calls it, and a long press copies it, consuming the
                    // event.
                    view.setOnClickListener(v -> PhoneBookUtils.makeCall(CallHistoryDetailActivity.this, contactDetailModel.number));
                    view.setOnLongClickListener(v -> {
                        CopyPasteUtils.copyText(CallHistoryDetailActivity.this, "phoneNumber", contactDetailModel.number);
                        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
                        return true;
                    });
                }

            } else {
                // An empty number list is handled differently by mode. Outside log mode the
                // actions are disabled and greyed. In log mode the number is treated as unsaved:
                // the add options appear and a single fallback row shows phone_number.
                if (!showLogs) {
                    loutMessage.setEnabled(false);
                    loutCall.setEnabled(false);
                    loutWhatsapp.setEnabled(false);
                    ic_contact_details_message.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                    ic_contact_details_call.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                    ic_contact_details_whatsapp.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                } else {
                    text_edit_contact.setVisibility(View.GONE);

                    ((View) txt_contact_details_add_contact.getParent()).setVisibility(View.VISIBLE);
                    ((View) txt_contact_details_add_contact_to_existing.getParent()).setVisibility(View.VISIBLE);
                    ((View) txt_contact_details_share_number.getParent()).setVisibility(View.GONE);
                    ((View) txt_option_add_favourites.getParent()).setVisibility(View.GONE);
                    ((View) txt_option_delete_contact.getParent()).setVisibility(View.GONE);

                    // Uses the same API and default-dialer gate as the per-row toggle, but checks
                    // phone_number against the blocklist now to pick the label.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DefaultUtils.isAppDefaultSet(CallHistoryDetailActivity.this)) {
                        ((View) txt_option_block_contact.getParent()).setVisibility(View.VISIBLE);
                        if (PhoneBookUtils.isBlocked(CallHistoryDetailActivity.this, phone_number)) {
                            txt_option_block_contact.setText(getResources().getString(R.string.unblock_this_number));
                            txt_option_block_contact.setTextColor(getResources().getColor(R.color.design_color, null));
                        } else {
                            txt_option_block_contact.setText(getResources().getString(R.string.block_this_number));
                            txt_option_block_contact.setTextColor(Color.RED);
                        }
                    } else {
                        ((View) txt_option_block_contact.getParent()).setVisibility(View.GONE);
                    }

                    // A null phone_number adds nothing, which leaves the actions disabled below.
                    if (phone_number != null) {
                        numberList.add(phone_number);
                    }

                    // The numbers card is hidden in this case even though the fallback row is
                    // still added to layout_contacts.
                    card_list_phone_numbers.setVisibility(View.GONE);
                    @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_contact_details_number_email, null);
                    layout.addView(view);
                    View view_divider = view.findViewById(R.id.view_divider);
                    MaterialTextView text_block = view.findViewById(R.id.text_block);
                    text_block.setVisibility(View.GONE);
                    view_divider.setVisibility(View.GONE);
                    ((MaterialTextView) view.findViewById(R.id.txt_contact_details_contact_type)).setText("Mobile");
                    ((MaterialTextView) view.findViewById(R.id.txt_contact_details_contact_number)).setText(phone_number);

                    // The fallback row calls and copies phone_number itself, not an entry from a
                    // model.
                    view.setOnClickListener(v -> PhoneBookUtils.makeCall(CallHistoryDetailActivity.this, phone_number));
                    view.setOnLongClickListener(v -> {
                        CopyPasteUtils.copyText(CallHistoryDetailActivity.this, "phoneNumber", phone_number);
                        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
                        return true;
                    });

                    // The actions are enabled only when phone_number was added above. For example,
                    // a null number leaves numberList empty, so all three actions turn grey.
                    if (numberList.size() != 0) {
                        loutMessage.setEnabled(true);
                        loutCall.setEnabled(true);
                        loutWhatsapp.setEnabled(true);
                        ic_contact_details_message.setColorFilter(null);
                        ic_contact_details_call.setColorFilter(null);
                        ic_contact_details_whatsapp.setColorFilter(null);
                    } else {
                        loutMessage.setEnabled(false);
                        loutCall.setEnabled(false);
                        loutWhatsapp.setEnabled(false);
                        ic_contact_details_message.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                        ic_contact_details_call.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                        ic_contact_details_whatsapp.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                    }

                }
            }
        });

        // Loads emails for the same contact_id. Each address arrives in the model's number field,
        // which is why number is read throughout this block.
        final ContactEmailAsyncObserver contactEmailAsyncObserver = new ContactEmailAsyncObserver(CallHistoryDetailActivity.this, contact_id);
        contactEmailAsyncObserver.startObserver(list -> {
            // With at least one email, the email action is enabled, the emails card is shown and
            // its rows are rebuilt.
            if (list.size() != 0) {
                loutEmail.setEnabled(true);
                ic_contact_details_email.setColorFilter(null);
                card_list_emails.setVisibility(View.VISIBLE);
                LinearLayout layout = findViewById(R.id.layout_email);
                // layout_email is cleared only in this branch; when the list is empty, the whole
                // card is hidden instead.
                layout.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    final ContactDetailModel contactDetailModel = list.get(i);
                    // Addresses are added in row order so the email chooser positions match.
                    emailList.add(contactDetailModel.number);
                    @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_contact_details_number_email, null);
                    layout.addView(view);

                    MaterialTextView txt_contact_details_contact_type = view.findViewById(R.id.txt_contact_details_contact_type);
                    MaterialTextView txt_contact_details_contact_number = view.findViewById(R.id.txt_contact_details_contact_number);
                    MaterialTextView text_block = view.findViewById(R.id.text_block);
                    View view_divider = view.findViewById(R.id.view_divider);
                    // Uses the same last-row divider rule as the other lists.
                    if (i == list.size() - 1) {
                        view_divider.setVisibility(View.GONE);
                    }

                    // Emails never get a block toggle.
                    text_block.setVisibility(View.GONE);
                    txt_contact_details_contact_type.setText(contactDetailModel.type);
                    txt_contact_details_contact_number.setText(contactDetailModel.number);

                    // Tapping an email row opens the mail app for that address, and a long press
                    // copies it.
                    view.setOnClickListener(v -> PhoneBookUtils.openMailApp(CallHistoryDetailActivity.this, contactDetailModel.number));
                    view.setOnLongClickListener(v -> {
                        CopyPasteUtils.copyText(CallHistoryDetailActivity.this, "email", contactDetailModel.number);
                        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
                        return true;
                    });
                }
            } else {
                // With no emails, the email action is disabled, its icon greyed and the card
                // hidden.
                loutEmail.setEnabled(false);
                ic_contact_details_email.setColorFilter(getResources().getColor(R.color.disabled_gray, null));
                card_list_emails.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Mirrors the back-layout handler but uses the system back path, with a custom exit animation
     * applied after each super.onBackPressed call.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(CallHistoryDetailActivity.this);
            super.onBackPressed();
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_right_to_left);
            // The callback is registered after show. On dismissal it only resets the field and the
            // shared flag, because the activity has already been left.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Constants.INSTANCE.setShowAdsInter(false);

                }


                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    // The outer call already ran before the ad showed; this path repeats the back
                    // navigation and the animation when the ad fails to show.
                    CallHistoryDetailActivity.super.onBackPressed();
                    overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_right_to_left);

                }


                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Constants.INSTANCE.setShowAdsInter(true);

                }
            });
        } else {
            // No ad is available, so the screen is left directly with the exit animation.
            super.onBackPressed();
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_right_to_left);
        }


    }

    /**
     * The order matters: the layout must be set before findByID, and init and setOnClick need the
     * bound views. The details themselves load in onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_detail);
        findByID();
        init();
        setOnClick();
        Log.d("TAGZXC", "iop");
    }

    /**
     * Checks the default-dialer state on every resume. When the app is not the default, it opens
     * DefaultActivity and closes this screen without loading anything. Otherwise it reloads the
     * details, which also picks up changes made in the contacts app.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!DefaultUtils.isAppDefaultSet(CallHistoryDetailActivity.this)) {
            startActivity(new Intent(CallHistoryDetailActivity.this, DefaultActivity.class));
            finish();
        } else {
            showDetails();
        }
    }
}
