/*
 * Drives the in-call control panel for an ongoing or outgoing call. It looks up its buttons once
 * at construction, wires their click handlers, and then changes which buttons are visible and
 * enabled as call events arrive. show(Call, ...) stores the current call, reads the InCallService
 * from the application object and calls setLiveEvent, which picks a single-call or an
 * active-plus-held layout through updateCallListView. Click handlers act on the stored call or ask
 * CallManager for the active, held or conference call. Mute and audio-route changes go through the
 * shared InCallService, which stays null until a show method or setLiveEvent fetches it.
 */
package com.solvezo.icalldialer.screen.main.outgoing_call;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.screen.application.ICallUApplication;
import com.solvezo.icalldialer.screen.main.DialerController;
import com.solvezo.icalldialer.screen.main.ParentCallActivity;
import com.solvezo.icalldialer.screen.main.model.CallObject;
import com.solvezo.icalldialer.screen.utils.CallManager;

import java.util.List;

public class OutgoingCallController {
    private final ParentCallActivity activity;
    private RelativeLayout lay_outgoing;
    private LinearLayout loutMute, loutKeypad, loutSpeaker,
            loutAddCall, loutVideoCall,
            loutHold, loutMerge, loutSwap, loutContact, loutDecline;
    /**
     * Fetched from the application object by show or setLiveEvent; until then the mute and speaker
     * clicks do nothing.
     */
    private InCallService inCallService;
    private ImageView ic_mute, ic_speaker, ic_hold;
    /**
     * Set only by show(Call, ...); the hold and video-call handlers and updateCallListView read
     * it, and show() without arguments keeps the previous value.
     */
    private Call call;
    private DialerController dialerController;
    private boolean isConfCLicked = false;
    /**
     * Contacts data row IDs looked up on each video-call click and kept in fields so the delayed
     * launch task can read them.
     */
    private Long videoCallIDForWA, videoCallIDForWAB;

    private final TextView swapContactName;
    private final ImageView btnConferenceInfo;
    /**
     * The fields are assigned before findByID because it passes swapContactName to the
     * DialerController, and findByID must run before setOnClick because setOnClick attaches
     * listeners to the views it resolves.
     */
    public OutgoingCallController(ParentCallActivity activity,
                                  TextView swapContactName,
                                  ImageView btnConferenceInfo) {
        this.activity = activity;
        this.swapContactName = swapContactName;
        this.btnConferenceInfo = btnConferenceInfo;
        findByID();
        setOnClick();
    }

    /**
     * Starts the chosen video-calling app directly by package with its DIAL action and a tel: URI;
     * any exception, such as no activity handling the intent, is caught and shown as a toast.
     */
    private void duoVideoCallNewApproach(String number) {
        try {
            Intent tachyonIntent = new Intent();
            tachyonIntent.setAction("com.google.android.apps.tachyon.action.DIAL");
            tachyonIntent.setPackage("com.google.android.apps.tachyon");
            tachyonIntent.setData(Uri.parse("tel:" + number));
            tachyonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(tachyonIntent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every view is resolved from the activity's current layout, so the activity must already have
     * set its content view.
     */
    private void findByID() {
        lay_outgoing = activity.findViewById(R.id.lay_outgoing);
        loutMute = activity.findViewById(R.id.loutMute);
        loutKeypad = activity.findViewById(R.id.loutKeypad);
        loutSpeaker = activity.findViewById(R.id.loutSpeaker);
        loutAddCall = activity.findViewById(R.id.loutAddCall);
        loutMerge = activity.findViewById(R.id.loutMerge);
        loutSwap = activity.findViewById(R.id.loutSwap);
        loutVideoCall = activity.findViewById(R.id.loutVideoCall);
        loutHold = activity.findViewById(R.id.loutHold);
        loutContact = activity.findViewById(R.id.loutContact);
        loutDecline = activity.findViewById(R.id.loutDecline);

        ic_mute = activity.findViewById(R.id.ic_mute);
        ic_speaker = activity.findViewById(R.id.ic_speaker);
        ic_hold = activity.findViewById(R.id.ic_hold);
        dialerController=new DialerController(activity,swapContactName);
    }

    /**
     * A disabled button is also dimmed to half opacity, so it reads as inactive and ignores
     * clicks.
     */
    private void setEnabled(View view, boolean enabled) {
        if (enabled) view.setAlpha(1);
        else view.setAlpha(0.5f);
        view.setEnabled(enabled);
    }

    /**
     * Filled means the feature is on: a white filled circle with a black icon; otherwise a white
     * outline with a white icon.
     */
    private void setFilledView(ImageView view, boolean filled) {
        if (filled) {
            view.setBackgroundResource(R.drawable.white_fill_circle);
            view.setColorFilter(Color.BLACK);

        } else {
            view.setBackgroundResource(R.drawable.white_outline_circle);
            view.setColorFilter(Color.WHITE);

        }
    }

    private void setOnClick() {
        loutDecline.setOnClickListener(v -> CallManager.declineCall(activity));

        btnConferenceInfo.setOnClickListener(v -> {
            // Blocks a second conference dialog while one is open. The dismiss callback passed to
            // openConferenceDialog clears the flag; it is set only once a dialog is opening.
            if (isConfCLicked)
                return;
            try {
                // With no conference call the handler returns before setting the flag, so a later
                // click can still open the dialog.
                Call conferenceCall = CallManager.getConferenceCall(activity.getApplicationContext());
                if (conferenceCall == null)
                    return;
                isConfCLicked = true;
                DialogUtils.openConferenceDialog(activity, conferenceCall.getChildren(), dismissed -> isConfCLicked = false);

            } catch (Exception e) {
                // Clears the flag on failure so the button does not stay blocked.
                isConfCLicked = false;
                e.printStackTrace();
            }
        });

        loutMute.setOnClickListener(v -> {
            if (inCallService != null) {
                // Toggles against the current mute state, then paints the icon from a fresh read
                // of the audio state.
                inCallService.setMuted(!inCallService.getCallAudioState().isMuted());
                setFilledView(ic_mute, !inCallService.getCallAudioState().isMuted());
            }
        });
        loutKeypad.setOnClickListener(v -> {
            // The keypad opens only when it is not already showing and CallManager reports an
            // active call.
            if (!dialerController.isVisible()) {
                Call call = CallManager.getActiveCall(CallManager.getCallList(activity.getApplicationContext()));
                if (call != null)
                    dialerController.showDialer(call);
            }
        });
        loutSpeaker.setOnClickListener(v -> {
            if (inCallService != null) {
                CallAudioState cas = inCallService.getCallAudioState();
                // When Bluetooth is a supported route, a route chooser dialog opens instead of a
                // toggle; the Bluetooth device list and active device exist only from API 28, so
                // older versions pass null for both.
                if ((cas.getSupportedRouteMask() & CallAudioState.ROUTE_BLUETOOTH) != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DialogUtils.openSpeakerOption(activity, cas.getSupportedBluetoothDevices(),
                                (cas.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0, inCallService,
                                cas.getRoute(), cas.getActiveBluetoothDevice());
                    } else
                        DialogUtils.openSpeakerOption(activity, null,
                                (cas.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0, inCallService,
                                cas.getRoute(), null);
                } else {
                    // Without Bluetooth the button toggles: leaving the speaker goes to a wired
                    // headset if one is supported, else the earpiece, and any other route goes to
                    // the speaker. Example: earpiece becomes speaker; speaker with a headset route
                    // supported becomes wired headset.
                    if (cas.getRoute() == CallAudioState.ROUTE_SPEAKER) {
                        if ((cas.getSupportedRouteMask() & CallAudioState.ROUTE_WIRED_HEADSET) != 0)
                            inCallService.setAudioRoute(CallAudioState.ROUTE_WIRED_HEADSET);
                        else
                            inCallService.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
                    } else
                        inCallService.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                }
            }
        });
        // Both buttons reopen MainActivity, and the boolean extra tells it which screen to show.
        loutAddCall.setOnClickListener(v -> activity.startActivity(new Intent(activity, MainActivity.class).putExtra("checkAddCall", true)));
        loutContact.setOnClickListener(v -> activity.startActivity(new Intent(activity, MainActivity.class).putExtra("checkContacts", true)));
        loutMerge.setOnClickListener(v -> CallManager.merge(CallManager.getActiveCall(CallManager.getCallList(activity.getApplicationContext()))));
        loutSwap.setOnClickListener(v -> {
            // Swap resumes a held call: a holding conference call takes priority, otherwise the
            // held call from CallManager's list is resumed.
            Call call = CallManager.getHoldCall(CallManager.getCallList(activity.getApplicationContext()));

            Call conferenceCall = CallManager.getConferenceCall(activity.getApplicationContext());
            if (conferenceCall != null) {
                if (conferenceCall.getState() == Call.STATE_HOLDING)
                    CallManager.unholdCall(conferenceCall);
                else
                    CallManager.unholdCall(call);

            } else
                CallManager.unholdCall(call);
        });
        loutVideoCall.setOnClickListener(v -> {
            if (call != null) {
                // The video handoff is offered only for a non-conference call whose number matches
                // a phone-book display name.
                if (!call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)) {
                    String name = PhoneBookUtils.searchDisplayName(activity, call.getDetails().getHandle().getSchemeSpecificPart());
                    if (name != null) {
                        videoCallIDForWA = PhoneBookUtils.getVideoCallID(name, "vnd.android.cursor.item/vnd.com.whatsapp.video.call", activity);
                        videoCallIDForWAB = PhoneBookUtils.getVideoCallID(name, "vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call", activity);

                        DialogUtils.openVideoCallDialog(activity, packageName -> {
                            // The current call is disconnected first and the app is launched 500
                            // ms later from a Handler task; the number is read from the call's
                            // details inside that task.
                            call.disconnect();

                            new Handler().postDelayed(() -> {
                                if (packageName.equals("com.google.android.apps.tachyon")) {
                                    duoVideoCallNewApproach(call.getDetails().getHandle().getSchemeSpecificPart());

                                } else {
                                    // Any package other than the two checked here falls through to
                                    // the second ID and MIME type.
                                    if (packageName.equals("com.whatsapp"))
                                        videoCall(videoCallIDForWA, packageName, "vnd.android.cursor.item/vnd.com.whatsapp.video.call");
                                    else
                                        videoCall(videoCallIDForWAB, packageName, "vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call");

                                }
                            }, 500);
                        });
                    }

                }
            }
        });

        loutHold.setOnClickListener(v -> {
            if (call != null) {
                // Hold is a toggle on the stored call's current state.
                if (call.getState() == (Call.STATE_HOLDING))
                    call.unhold();
                else
                    call.hold();
            }

        });

    }

    private void videoCall(Long videoCallID, String packageName, String type) {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + videoCallID), type);
            intent.setPackage(packageName);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    public Call getCall() {
        return call;
    }

    /**
     * Only the panel is hidden; the stored call and service stay, so show() can bring it back.
     */
    public void hide() {
        lay_outgoing.setVisibility(View.GONE);

    }

    /**
     * Add-call, video and hold are disabled while dialing and enabled once active; any other state
     * leaves their enabled state as it was. The hold icon is filled only while the call is
     * holding.
     */
    public void setLiveEvent(CallObject callObject, boolean checkVideoProperty) {
        if (inCallService == null)
            inCallService = ((ICallUApplication) activity.getApplicationContext()).inCallService;
        setFilledView(ic_hold, (callObject.getState() == Call.STATE_HOLDING));

        if (callObject.getState() == Call.STATE_DIALING) {
            setEnabled(loutAddCall, false);
            setEnabled(loutVideoCall, false);
            setEnabled(loutHold, false);


        } else if (callObject.getState() == Call.STATE_ACTIVE) {
            setEnabled(loutAddCall, true);
            setEnabled(loutVideoCall, true);
            setEnabled(loutHold, true);
        }
        // 1 = single call layout, 2 = active plus held call layout
        if (callObject.getState() == Call.STATE_DIALING || callObject.getState() == Call.STATE_DISCONNECTING
                || callObject.getState() == Call.STATE_DISCONNECTED)
            updateCallListView(1, checkVideoProperty);
        else {
            // For states such as active or holding, the two-call layout is used only when both an
            // active and a held call exist. Example: one active plus one held gives 2; a lone held
            // call gives 1.
            List<Call> calls = CallManager.getCallList(activity.getApplicationContext());
            if (CallManager.getActiveCall(calls) != null && CallManager.getHoldCall(calls) != null)
                updateCallListView(2, checkVideoProperty);
            else
                updateCallListView(1, checkVideoProperty);
        }
    }

    /**
     * The call is stored before setLiveEvent because updateCallListView reads the field, not the
     * passed CallObject.
     */
    public void show(Call call, boolean checkVideoProperty) {
        this.call = call;
        inCallService = ((ICallUApplication) activity.getApplicationContext()).inCallService;

        lay_outgoing.setVisibility(View.VISIBLE);
        setLiveEvent(new CallObject(call, call.getState()), checkVideoProperty);
    }

    /**
     * A Bluetooth route always shows the Bluetooth icon filled; any other route shows the speaker
     * icon, filled only on the speaker route.
     */
    public void updateAudioState(CallAudioState cas) {
        if (cas.getRoute() == CallAudioState.ROUTE_BLUETOOTH) {
            ic_speaker.setImageResource(R.drawable.ic_bluetooth);
            setFilledView(ic_speaker, true);
        } else {
            ic_speaker.setImageResource(R.drawable.ic_function_speaker_white);
            setFilledView(ic_speaker, cas.getRoute() == CallAudioState.ROUTE_SPEAKER);
        }
    }

    /**
     * Only 1 selects the single-call layout; any other value gives the two-call layout. The
     * Integer is unboxed for the comparison, so it must not be null.
     */
    public void updateCallListView(Integer callStatus, boolean checkVideoProperty) {

        if (callStatus == 1) {
            loutAddCall.setVisibility(View.VISIBLE);
            loutVideoCall.setVisibility(View.VISIBLE);

            if (call != null) {
                // A conference call disables video and hold only when checkVideoProperty is true;
                // otherwise dialing disables and active enables them, and other states leave them
                // unchanged.
                if (call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE)
                        && checkVideoProperty) {

                    setEnabled(loutVideoCall, false);
                    setEnabled(loutHold, false);
                } else {
                    if (call.getState() == Call.STATE_DIALING) {

                        setEnabled(loutVideoCall, false);
                        setEnabled(loutHold, false);
                    } else if (call.getState() == Call.STATE_ACTIVE) {


                        setEnabled(loutVideoCall, true);
                        setEnabled(loutHold, true);
                    }
                }
            }
            // The single-call layout shows hold and hides merge, swap and contact.
            loutHold.setVisibility(View.VISIBLE);
            loutMerge.setVisibility(View.GONE);
            loutSwap.setVisibility(View.GONE);

            loutContact.setVisibility(View.GONE);
        } else {
            // The two-call layout hides add-call, video and hold and shows merge, swap and contact
            // instead.
            loutAddCall.setVisibility(View.GONE);
            loutVideoCall.setVisibility(View.GONE);
            loutHold.setVisibility(View.GONE);
            loutMerge.setVisibility(View.VISIBLE);
            loutSwap.setVisibility(View.VISIBLE);
            loutContact.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Unlike show(Call, ...), this keeps the stored call and does not refresh the buttons' state.
     */
    public void show() {
        inCallService = ((ICallUApplication) activity.getApplicationContext()).inCallService;

        lay_outgoing.setVisibility(View.VISIBLE);
    }

}
