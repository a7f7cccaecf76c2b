/*
 * Draws the in-call screen for the calls that CallManager reports, and redraws it whenever
 * LiveEventBus posts a call-list, call-state, conference or audio-route event. setCallUi looks at
 * each call's state, switches between the incoming and outgoing controllers, and updates the
 * caller name, SIM label, photo, chronometer and hold banner. Contact lookups and notification
 * bitmaps are built on worker threads and then applied on the UI thread. The shared isInterrupted
 * flag marks the conference call, so a late lookup result yields to the conference title. A
 * proximity wake lock is acquired only while audio goes to the earpiece and is released on
 * ringing, on pause and on destroy.
 */
package com.solvezo.icalldialer.screen.main;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.PhoneAccount;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.player.StrechPlayerView;
import com.solvezo.icalldialer.dialer.utils.ImageCache;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.solvezo.icalldialer.screen.extra.Constants;
import com.solvezo.icalldialer.screen.main.incoming_call.IncomingCallController;
import com.solvezo.icalldialer.screen.main.model.CallModel;
import com.solvezo.icalldialer.screen.main.model.CallObject;
import com.solvezo.icalldialer.screen.main.model.NotificationModel;
import com.solvezo.icalldialer.screen.main.outgoing_call.OutgoingCallController;
import com.solvezo.icalldialer.screen.service.CallService;
import com.solvezo.icalldialer.screen.service.notification.ColorCallNotificationListenerService;
import com.solvezo.icalldialer.screen.utils.CallManager;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.google.android.material.textview.MaterialTextView;
import com.jeremyliao.liveeventbus.LiveEventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.util.List;

public class ParentCallActivity extends AppCompatActivity {

    /**
     * Created lazily by startProximitySensor and set back to null by removeProximitySensor, so the
     * next start builds a fresh lock.
     */
    private PowerManager.WakeLock mProximityWakeLock;
    private StrechPlayerView videoWallpaper;
    private ImageView themeBG;
    private TextView tv_contactName, tv_contactNumber;
    private CircleImageView user_img;
    private ImageView image_phone_account, btnConferenceInfo;
    private Chronometer chronometer;
    private MaterialTextView swapContactName;
    /**
     * SIM icon and label are written by the lookup thread in updateUserDetail and read on the UI
     * thread. Both stay null until a phone account is found, and they keep their old values when a
     * later lookup finds no account.
     */
    private Drawable simImage;
    private String simName;
    private Group groupHoldDetails;
    private IncomingCallController incomingCallController;
    private OutgoingCallController outgoingCallController;
    private Preference preference;
    /**
     * True while the call being drawn is the conference call. The lookup thread checks it before
     * and after its queries, and again on the UI thread, so the conference title replaces a
     * contact name that arrives late.
     */
    private boolean isInterrupted = false;

    /**
     * Needs the layout from setContentView to be set first. It must run before any setCallUi,
     * because it creates the Preference and both controllers that setCallUi uses.
     */
    private void findByID() {
        videoWallpaper = findViewById(R.id.live_wallpaper);
        themeBG = findViewById(R.id.themeBG);
        user_img = findViewById(R.id.user_img);
        image_phone_account = findViewById(R.id.image_phone_account);
        btnConferenceInfo = findViewById(R.id.btnConferenceInfo);
        swapContactName = findViewById(R.id.swapContactName);
        groupHoldDetails = findViewById(R.id.groupHoldDetails);
        tv_contactName = findViewById(R.id.tv_contactName);
        tv_contactNumber = findViewById(R.id.tv_contactNumber);
        chronometer = findViewById(R.id.chronometer);
        preference = new Preference(this);
        incomingCallController = new IncomingCallController(this);
        outgoingCallController = new OutgoingCallController(this, swapContactName, btnConferenceInfo);
    }

    /**
     * With show true, it reveals the hold group and fills the swap line with the conference title,
     * or with the call's contact name, falling back to its raw number. With show false, it hides
     * and clears the group and redraws the main caller details through updateUserDetail. The
     * contact search runs on the calling thread.
     */
    private void showHoldDetail(boolean show, Call call, boolean isConference) {
        if (show) {
            groupHoldDetails.setVisibility(View.VISIBLE);
        } else {
            groupHoldDetails.setVisibility(View.GONE);
            swapContactName.setText("");
            updateUserDetail(call, isConference);
        }
        // If call is null while show is true, the group is only made visible and its text is left
        // as it was.
        if (show && call != null) {
            if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE) && isConference) {
                swapContactName.setText("Conference Call");
            } else {
                // For a tel: handle the scheme-specific part is the number itself; for example,
                // tel:5551234 gives "5551234".
                String number = call.getDetails().getHandle().getSchemeSpecificPart();
                if (number == null) return;
                String name = PhoneBookUtils.searchDisplayName(this, number);
                if (name != null) {
                    swapContactName.setText(name);
                } else {
                    swapContactName.setText(number);
                }
            }
        }
    }

    /**
     * Contact queries and bitmap decoding block, so the model is filled on a new thread. Only the
     * final hand-off to the notification listener is posted back to the UI thread.
     */
    private void updateNotification(CallService callService, Call call, boolean isConference) {
        NotificationModel notificationModel = new NotificationModel();
        new Thread(() -> {
            // The conference title needs both the platform conference property and the caller's
            // own isConference flag; either one alone takes the contact path.
            if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE) && isConference) {
                notificationModel.titleName = "Conference Call";
                notificationModel.desc = "";
                notificationModel.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);
            } else {
                String number = null;
                try {
                    number = call.getDetails().getHandle().getSchemeSpecificPart();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A handle that cannot be read is given the same title and default image as a
                    // conference. If the handle returns a null number without throwing, the model
                    // reaches the listener with the fields NotificationModel starts with.
                    notificationModel.titleName = "Conference Call";
                    notificationModel.desc = "";
                    notificationModel.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);
                }
                if (number != null) {
                    String name = PhoneBookUtils.searchDisplayName(ParentCallActivity.this, number);
                    // A known contact gives the name as the title and the number as the
                    // description; an unknown number becomes the title with an empty description.
                    if (name != null) {
                        notificationModel.titleName = name;
                        notificationModel.desc = number;
                    } else {
                        notificationModel.titleName = number;
                        notificationModel.desc = "";
                    }
                    // A contact id lets the contact's own photo be used, cropped to a circle; with
                    // no id, the default contact drawable is used.
                    String id = PhoneBookUtils.getContactId(this, number);
                    if (id != null) {
                        // The id is parsed as a long; a non-numeric id or an unreadable photo
                        // falls through to the default image. The photo stream is closed after.
                        try (InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)))) {
                            notificationModel.bitmap = BitmapFactory.decodeStream(photo);
                            notificationModel.bitmap = ImageCache.getCircularBitmap(notificationModel.bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notificationModel.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);
                        }
                    } else {
                        notificationModel.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);
                    }
                }
            }

            // The listener is read at posting time. If callService has no listener yet, this
            // update is dropped and nothing is retried.
            runOnUiThread(() -> {
                ColorCallNotificationListenerService colorCallNotificationListenerService = callService.colorCallNotificationListenerService;
                if (colorCallNotificationListenerService != null) {
                    colorCallNotificationListenerService.updateNotification(notificationModel, new CallModel(call), isConference);
                }
            });
        }).start();

    }

    /**
     * Turns the wall-clock connect time into the elapsedRealtime base that Chronometer counts
     * from. Example: connected at 1,000,000 ms, now 1,030,000 ms, so 30,000 ms have passed; with
     * elapsedRealtime at 500,000 the base is 470,000 and the chronometer shows 00:30. A null call
     * or null details gives 0.
     */
    public long getBaseTime(Call call) {
        if (call == null || call.getDetails() == null) return 0;
        return SystemClock.elapsedRealtime() - (
                System.currentTimeMillis() - call.getDetails().getConnectTimeMillis()
        );
    }

    /**
     * Applies the stored screen background on the UI thread. A URI containing ".mp4" plays as a
     * zoomed video. Any other non-null URI is loaded into themeBG by Glide, and a missing
     * preference falls back to the wp_0 drawable with the video hidden. Nothing happens if the
     * video view was never bound.
     */
    public void initActivity() {
        try {
            String screenUri = preference.getString("inc_screen_uri", null);
            runOnUiThread(() -> {
                try {
                    if (videoWallpaper == null) return;
                    if (null != screenUri) {
                        // The test is a substring match anywhere in the URI string, not only a
                        // check of its ending.
                        if (screenUri.contains(".mp4")) {
                            videoWallpaper.setVisibility(View.VISIBLE);
                            videoWallpaper.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                            videoWallpaper.onStart();
                            videoWallpaper.setVideoPath(screenUri, false);
                        } else {
                            videoWallpaper.setVisibility(View.GONE);
                            Glide.with(ParentCallActivity.this).load(screenUri).into(themeBG);
                        }
                    } else {
                        themeBG.setImageResource(R.drawable.wp_0);
                        videoWallpaper.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_call);

        // Portrait is requested on every SDK level except exactly API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // XOR toggles the flags rather than setting them. Starting from a visibility with neither
        // flag, both end up set; a flag that is already present would be cleared.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // The activity methods exist from API 27. The window flags below are added on every level
        // anyway, so older devices still show over the lock screen and wake the display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        findByID();

        // The call UI is drawn at creation only for launches from the notification or with the
        // isNew extra. Other launches are drawn by the bus observers that onResume registers.
        if (getIntent().getBooleanExtra("fromNotification", false) || getIntent().getBooleanExtra("isNew", false)) {
            setCallUi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the proximity lock so it does not outlive the screen.
        removeProximitySensor();
    }

    @Override
    public void onPause() {
        // The proximity lock is released before pausing, so it is not held while the activity is
        // not in the foreground.
        removeProximitySensor();
        super.onPause();
        try {
            if (videoWallpaper == null) return;
            videoWallpaper.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (videoWallpaper != null) {
                // Posting waits until the view's message queue runs. Because initActivity runs on
                // every resume, a background changed in the meantime is picked up.
                videoWallpaper.post(() -> {
                    videoWallpaper.onResume();
                    initActivity();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like the observe calls below, this stops delivering once the activity is destroyed.
        LiveEventBus.get(Constants.UPDATE_CALL_LIST, Call.class)
                .observe(ParentCallActivity.this, call -> this.setCallUi());
        // A state event carries one call; the full list is fetched fresh so that hold and
        // conference decisions see every current call.
        LiveEventBus.get(Constants.UPDATE_CALL_STATE, CallObject.class).observe(ParentCallActivity.this, callObject -> ParentCallActivity.this.setCallUi(callObject, CallManager.getCallList(getApplicationContext())));
        LiveEventBus.get(Constants.UPDATE_CALL_TO_CONFERENCE, Call.class).observe(ParentCallActivity.this, call -> ParentCallActivity.this.setCallUi());
        // The earpiece route holds the proximity lock; every other route (speaker, headset,
        // Bluetooth) releases it. setCallUi applies the same rule from the service's current audio
        // state.
        LiveEventBus.get(Constants.CALL_AUDIO_STATE, CallAudioState.class).observe(ParentCallActivity.this, callAudioState -> {
            outgoingCallController.updateAudioState(callAudioState);
            if (callAudioState.getRoute() == CallAudioState.ROUTE_EARPIECE) startProximitySensor();
            else removeProximitySensor();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The chronometer is stopped first, so states other than ACTIVE show fixed text instead of a
     * running count. ACTIVE resets the base from the connect time, and states not listed, such as
     * NEW or DISCONNECTED, keep whatever text was last shown.
     */
    public void onStateChangeOfCall(Call call) {
        if (call == null || chronometer == null) return;
        chronometer.stop();

        int state = call.getState();
        if (state == Call.STATE_ACTIVE) {
            chronometer.setBase(getBaseTime(call));
            chronometer.start();
        } else if (state == Call.STATE_CONNECTING) {
            chronometer.setText(getResources().getString(R.string.connecting));
        } else if (state == Call.STATE_DISCONNECTING) {
            chronometer.setText(getResources().getString(R.string.disconnecting));
        } else if (state == Call.STATE_DIALING) {
            chronometer.setText(getResources().getString(R.string.dialing));
        } else if (state == Call.STATE_HOLDING) {
            chronometer.setText(getResources().getString(R.string.hold));
        } else if (state == Call.STATE_RINGING) {
            chronometer.setText(getResources().getString(R.string.ringing));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the lock only if it is held and then drops the reference. A second call finds null
     * and returns at once.
     */
    public void removeProximitySensor() {
        try {
            if (null == mProximityWakeLock) return;
            if (mProximityWakeLock.isHeld()) mProximityWakeLock.release();
            mProximityWakeLock = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws every call in CallManager's list in order, and each pass writes to the same shared
     * views. A null or empty list closes the activity.
     */
    public final void setCallUi() {
        List<Call> calls = CallManager.getCallList(getApplicationContext());
        if (calls != null && !calls.isEmpty()) {
            for (Call call : calls) {
                setCallUi(new CallObject(call, call.getState()), calls);
            }
        } else finish();
    }

    /**
     * Posts to the UI thread so that it can be called from the lookup thread. It shows the
     * conference title, the last known SIM name, the conference info button and the default photo.
     */
    public void setConfName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_contactName.setText("Conference Call");
                tv_contactNumber.setText(simName);
                btnConferenceInfo.setVisibility(View.VISIBLE);
                user_img.setImageResource(R.drawable.contact_default);
            }
        });

    }

    /**
     * Builds the lock once from the application's PowerManager. The isHeld check means repeated
     * calls never acquire it twice, so one removeProximitySensor releases it.
     */
    public void startProximitySensor() {
        try {
            PowerManager manager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (null == mProximityWakeLock && manager != null) {
                mProximityWakeLock = manager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "color:Salut_ddd");
            }
            if (null != mProximityWakeLock && !mProximityWakeLock.isHeld()) mProximityWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the chronometer first, then draws conference or single-call details. For a single
     * call, the name, SIM account and photo URI are read on a worker thread and applied on the UI
     * thread. isInterrupted is checked at four points, so the conference title wins if setCallUi
     * marks the call as a conference while the lookup is running.
     */
    public void updateUserDetail(Call call, boolean isConference) {

        onStateChangeOfCall(call);
        try {
            if (isConference) {
                setConfName();
            } else {
                btnConferenceInfo.setVisibility(View.GONE);
                // A null call or handle throws here. The outer handler catches it, so only the
                // chronometer has been updated.
                String number = call.getDetails().getHandle().getSchemeSpecificPart();
                if (number == null) return;
                if (isInterrupted) setConfName();
                else {
                    // contact lookups run off the UI thread
                    new Thread(() -> {
                        try {
                            if (isInterrupted) setConfName();
                            else {
                                String name = PhoneBookUtils.searchDisplayName(this, number);
                                PhoneAccount phoneAccount = CallManager.getSimAccount(this, call.getDetails().getAccountHandle());
                                if (phoneAccount != null) {
                                    // The label becomes the subtitle, either alone or before the
                                    // number with a separator character.
                                    simName = phoneAccount.getLabel().toString();
                                    // An account without an icon shows none.
                                    simImage = phoneAccount.getIcon() == null ? null : phoneAccount.getIcon().loadDrawable(ParentCallActivity.this);
                                }

                                String imageUri = PhoneBookUtils.getDisplayImage(ParentCallActivity.this, number);
                                if (isInterrupted) setConfName();
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isInterrupted) {
                                                setConfName();
                                                return;
                                            }

                                            image_phone_account.setImageDrawable(simImage);
                                            if (name != null) {
                                                tv_contactName.setText(name);
                                                tv_contactNumber.setText(simName + " \u2981 " + number);
                                            } else {
                                                tv_contactName.setText(number);
                                                tv_contactNumber.setText(simName);
                                            }

                                            // The photo is loaded through the application context
                                            // and circle-cropped; a contact without an image gets
                                            // the default drawable.
                                            if (imageUri != null)
                                                Glide.with(getApplicationContext())
                                                        .load(imageUri).circleCrop()
                                                        .into(user_img);
                                            else
                                                user_img.setImageResource(R.drawable.contact_default);

                                            if (isInterrupted) setConfName();
                                        }
                                    });
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches one call to the right controller by state. A null object or an empty list closes
     * the activity. The call is a conference when CallManager finds it equal to its conference
     * call, and that result seeds isInterrupted.
     */
    public void setCallUi(CallObject callObject, List<Call> calls) {

        if (callObject == null || calls == null || calls.size() == 0) {
            finish();
            return;
        }
        try {
            Call confCall = CallManager.getConferenceCall(getApplicationContext());
            Call call = callObject.getCall();
            int state = callObject.getState();
            boolean isConference = CallManager.isEqual(confCall, call);
            // This is set before any updateUserDetail below, so the lookup threads started here
            // already see the conference status.
            isInterrupted = isConference;
            // With no held call, the hold banner is hidden; showHoldDetail(false) also redraws the
            // main caller details.
            if (CallManager.getHoldCall(calls) == null) showHoldDetail(false, call, isConference);

            CallService callService = ((ICallUApplication) getApplicationContext()).inCallService;

            // A ringing call always drops the proximity lock. Otherwise the service's current
            // route decides, using the same earpiece rule as the audio-state observer.
            if (state == Call.STATE_RINGING) {
                removeProximitySensor();
            } else if (callService != null && callService.getCallAudioState() != null) {
                outgoingCallController.updateAudioState(callService.getCallAudioState());
                if (callService.getCallAudioState().getRoute() == CallAudioState.ROUTE_EARPIECE)
                    startProximitySensor();
                else removeProximitySensor();
            }

            // RINGING, NEW and DIALING also refresh the caller details, and DIALING additionally
            // pushes the notification. CONNECTING, SELECT_PHONE_ACCOUNT, PULLING_CALL and
            // DISCONNECTING only switch to the outgoing controller.
            if (state == Call.STATE_RINGING) {
                incomingCallController.show(call);
                outgoingCallController.hide();
                updateUserDetail(call, isConference);
            } else if (state == Call.STATE_NEW) {
                outgoingCallController.show(call, isConference);
                incomingCallController.hide();
                updateUserDetail(call, isConference);
            } else if (state == Call.STATE_CONNECTING) {
                outgoingCallController.show(call, isConference);
                incomingCallController.hide();
            } else if (state == Call.STATE_DIALING) {
                updateNotification(callService, call, isConference);
                outgoingCallController.show(call, isConference);
                incomingCallController.hide();
                updateUserDetail(call, isConference);
            } else if (state == Call.STATE_SELECT_PHONE_ACCOUNT) {
                outgoingCallController.show(call, isConference);
                incomingCallController.hide();
            } else if (state == Call.STATE_PULLING_CALL) {
                outgoingCallController.show(call, isConference);
                incomingCallController.hide();
            } else if (state == Call.STATE_DISCONNECTING) {
                outgoingCallController.show(call, isConference);
                incomingCallController.hide();
            } else if (state == Call.STATE_DISCONNECTED) {
                // nothing to update for a disconnected call
            } else if (state == Call.STATE_HOLDING) {
                // A held call is handled in three cases: no conference exists, a conference exists
                // but this is another call, or this is the conference itself. In the first two
                // cases, calls with a parent are conference members and are skipped.
                incomingCallController.hide();
                if (confCall == null) {
                    Call parent = call != null ? call.getParent() : null;
                    if (parent == null) {
                        // More than one top-level call means another call is still on the line, so
                        // this held call goes into the banner. A lone held call becomes the main
                        // screen instead, with the notification and the outgoing controller.
                        if (CallManager.getCallWhichParentNull(calls).size() > 1)
                            showHoldDetail(true, call, isConference);
                        else {
                            updateNotification(callService, call, isConference);
                            showHoldDetail(false, call, isConference);
                            outgoingCallController.show(call, isConference);
                        }
                    }
                } else if (!CallManager.isEqual(confCall, call)) {
                    Call parent = call != null ? call.getParent() : null;
                    if (parent == null) {
                        if (CallManager.getCallWhichParentNull(calls).size() > 1)
                            showHoldDetail(true, call, isConference);
                        else {
                            updateNotification(callService, call, isConference);
                            showHoldDetail(false, call, isConference);
                            outgoingCallController.show(call, isConference);
                        }
                    }
                } else {
                    // For a held conference that is the only top-level call, the banner is hidden,
                    // which redraws the details. It is shown again with the conference title if
                    // the live state, read again here, is still HOLDING.
                    if (CallManager.getCallWhichParentNull(calls).size() > 1)
                        showHoldDetail(true, call, isConference);
                    else {
                        updateNotification(callService, call, isConference);
                        showHoldDetail(false, call, isConference);
                        if (call != null && call.getState() == Call.STATE_HOLDING)
                            showHoldDetail(true, call, isConference);
                    }
                }
            } else if (state == Call.STATE_ACTIVE) {

                // An active conference takes over the screen even when the event came for another
                // call. isInterrupted is forced true so that pending lookups yield to the
                // conference title.
                if (confCall != null && confCall.getState() == Call.STATE_ACTIVE) {
                    outgoingCallController.show(confCall, true);
                    incomingCallController.hide();
                    isInterrupted = true;
                    updateUserDetail(confCall, true);
                    updateNotification(callService, confCall, true);
                } else {
                    outgoingCallController.show(call, isConference);
                    incomingCallController.hide();
                    isInterrupted = isConference;
                    updateUserDetail(call, isConference);
                    updateNotification(callService, call, isConference);
                }
            }
            // Logs the numeric state next to its name from getStateName.
            Log.d("erewtherter", "setCallUi: " + state + " --- " + getStateName(state));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the handled state constants to their names for logging. Any other value returns null,
     * which string concatenation prints as "null".
     */
    public String getStateName(int state) {
        if (state == Call.STATE_RINGING) {
            return "STATE_RINGING";
        } else if (state == Call.STATE_NEW) {
            return "STATE_NEW";
        } else if (state == Call.STATE_CONNECTING) {
            return "STATE_CONNECTING";
        } else if (state == Call.STATE_DIALING) {
            return "STATE_DIALING";
        } else if (state == Call.STATE_SELECT_PHONE_ACCOUNT) {
            return "STATE_SELECT_PHONE_ACCOUNT";
        } else if (state == Call.STATE_PULLING_CALL) {
            return "STATE_PULLING_CALL";
        } else if (state == Call.STATE_DISCONNECTING) {
            return "STATE_DISCONNECTING";
        } else if (state == Call.STATE_DISCONNECTED) {
            return "STATE_DISCONNECTED";
        } else if (state == Call.STATE_HOLDING) {
            return "STATE_HOLDING";
        } else if (state == Call.STATE_ACTIVE) {
            return "STATE_ACTIVE";
        } else {
            return null;
        }
    }


}
