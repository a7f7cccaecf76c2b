/*
 * Builds and shows the app's dialogs and bottom sheets: a confirm alert, pickers for video-call
 * apps, audio routes, SIMs and generic options, a phone-number prompt, quick-reply and reminder
 * lists, and a conference-call manager. Each static method inflates its layout, fills rows from
 * the data it is given, and wires each row's click to an in-call action or to a caller-supplied
 * callback. Choices come back through GetPositionListener as list indexes or through
 * GetStringInterface as strings. Except for the alert builders, each sheet returns silently
 * without showing when a view it needs is absent from its layout.
 */
package com.solvezo.icalldialer.dialer.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telephony.SubscriptionInfo;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.player.DimenUtil;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DialogUtils {

    /**
     * Asks the package manager for the package's application info; a missing package throws
     * NameNotFoundException, which is printed and turned into false, so every absent package
     * writes a stack trace to the log.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The positive button cancels the dialog first and then calls onClickListener with a null
     * View, so the listener must not use its argument. A null cancelText leaves out the negative
     * button entirely, and the method returns the dialog already showing.
     */
    public static AlertDialog openAlertDialog(final Activity mActivity, final String message, String okText, String cancelText, final View.OnClickListener onClickListener){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.AlertDialog_AppCompat));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(okText, (dialog, id) -> {
            dialog.cancel();
            onClickListener.onClick(null);
        });
        if(cancelText!=null){
            alertDialogBuilder.setNegativeButton(cancelText,(dialog, id) -> dialog.cancel());
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Button styling happens after show() because AlertDialog creates its buttons only when it
        // is shown; before that getButton returns null.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mActivity.getResources().getColor(R.color.colorAccent, null));
        // Guarded by the same check as the builder step, since with no negative button
        // getButton(BUTTON_NEGATIVE) returns null.
        if(cancelText!=null){
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mActivity.getResources().getColor(R.color.colorAccent, null));
        }
        return alertDialog;
    }

    /**
     * Scans Constant.videoCallList twice: once to count installed apps and once to build one tile
     * per installed app in list order. Tapping a tile's icon passes that package name to the
     * listener and dismisses the sheet.
     */
    public static void openVideoCallDialog(final Activity mActivity, final GetStringInterface listener){
        int installedCount = 0;
        for (String packageName : Constant.videoCallList) {
            if (DialogUtils.isAppInstalled(mActivity, packageName)) {
                installedCount++;
            }
        }
        // When nothing is installed, the method shows a toast and returns. This is also what keeps
        // width/installedCount below from ever dividing by zero.
        if(installedCount==0){
            Toast.makeText(mActivity, mActivity.getString(R.string.no_app_video_call), Toast.LENGTH_SHORT).show();
            return;
        }
        final View contentView = mActivity.getLayoutInflater().inflate(R.layout.video_call_dialog, null, false);
        final BottomSheetDialog dialogBottom = new BottomSheetDialog(mActivity, R.style.IOSDialPad);
        dialogBottom.setContentView(contentView);
        LinearLayout lout_video_call = dialogBottom.findViewById(R.id.lout_video_call);
        // If the layout lacks this container, the method returns without showing the sheet.
        if (lout_video_call == null) return;
        // Clears whatever the layout placed in the container so only the generated tiles remain.
        lout_video_call.removeAllViews();
        for (String packageName : Constant.videoCallList) {
            if (DialogUtils.isAppInstalled(mActivity, packageName)) {
                try {
                    // An app uninstalled between the two scans throws here and is skipped, while
                    // the other tiles keep the width share computed from the first count.
                    PackageInfo info = mActivity.getPackageManager().getPackageInfo(packageName, 0);

                    int width = DimenUtil.getScreenWidth();

                    View video_call  = mActivity.getLayoutInflater().inflate(R.layout.item_video_call, null);
                    // Tiles split the screen width evenly by integer division, for example 1080 px
                    // with 3 apps gives 360 px each, and with 7 apps 154 px each, leaving 2 px
                    // unused.
                    lout_video_call.addView(video_call, new ViewGroup.LayoutParams(width/installedCount, ViewGroup.LayoutParams.WRAP_CONTENT));

                    ImageView imageView = video_call.findViewById(R.id.imageView);
                    TextView tv_title = video_call.findViewById(R.id.tv_title);

                    // Failing to load an icon or label is logged and the tile stays in place,
                    // still clickable with the layout's default content.
                    try {
                        imageView.setImageDrawable(info.applicationInfo.loadIcon(mActivity.getPackageManager()));
                        tv_title.setText(info.applicationInfo.loadLabel(mActivity.getPackageManager()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the icon responds to taps; the title text does not.
                    imageView.setOnClickListener(v -> {
                        listener.onString(packageName);
                        dialogBottom.dismiss();
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        dialogBottom.show();
    }

    /**
     * Offers speaker, earpiece or wired and Bluetooth routes for the current call, highlights the
     * route in audiRoute, and lists paired devices when deviceList is non-null. Each choice is
     * applied through inCallService and closes the sheet; nothing is reported back to the caller.
     */
    public static void openSpeakerOption(final Activity mActivity, final Collection<BluetoothDevice> deviceList, boolean hasWiredHeadset,
                                         final InCallService inCallService, int audiRoute, BluetoothDevice bluetoothDevice){
        final View contentView = mActivity.getLayoutInflater().inflate(R.layout.speaker_option_dialog, null, false);
        final BottomSheetDialog dialogBottom = new BottomSheetDialog(mActivity, R.style.IOSDialPad);
        dialogBottom.setContentView(contentView);

        LinearLayout lout_speakers = dialogBottom.findViewById(R.id.lout_speakers);
        MaterialTextView tv_bluetooth = dialogBottom.findViewById(R.id.tv_bluetooth);
        MaterialTextView tv_speaker = dialogBottom.findViewById(R.id.tv_speaker);
        MaterialTextView tv_ear = dialogBottom.findViewById(R.id.tv_ear);

        if(lout_speakers==null || tv_bluetooth==null || tv_speaker==null || tv_ear==null ) return;

        // A wired headset only changes the row's label; its click still asks for
        // ROUTE_WIRED_OR_EARPIECE, which lets Telecom choose the headset when present.
        if(hasWiredHeadset){
            tv_ear.setText("Wired Headset");
        }

        tv_bluetooth.setOnClickListener(v -> {
            inCallService.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
            dialogBottom.dismiss();
        });
        tv_speaker.setOnClickListener(v -> {
            inCallService.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
            dialogBottom.dismiss();
        });
        tv_ear.setOnClickListener(v -> {
            inCallService.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
            dialogBottom.dismiss();
        });

        // Exactly one row turns blue when audiRoute matches one of these cases; any other value
        // leaves all three rows in the colors set by the layout.
        if(audiRoute==CallAudioState.ROUTE_BLUETOOTH){
            tv_bluetooth.setTextColor(mActivity.getResources().getColor(R.color.simple_blue, null));
            tv_speaker.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
            tv_ear.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
        }
        if(audiRoute==CallAudioState.ROUTE_SPEAKER){
            tv_bluetooth.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
            tv_speaker.setTextColor(mActivity.getResources().getColor(R.color.simple_blue, null));
            tv_ear.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
        }
        if(audiRoute==CallAudioState.ROUTE_EARPIECE || audiRoute==CallAudioState.ROUTE_WIRED_OR_EARPIECE || audiRoute==CallAudioState.ROUTE_WIRED_HEADSET ){
            tv_bluetooth.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
            tv_speaker.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
            tv_ear.setTextColor(mActivity.getResources().getColor(R.color.simple_blue, null));
        }

        lout_speakers.removeAllViews();
        // Any non-null list, even an empty one, hides the generic Bluetooth row in favour of
        // per-device rows, so an empty list leaves no Bluetooth option visible.
        if(deviceList!=null) {
            tv_bluetooth.setVisibility(View.GONE);
            lout_speakers.setVisibility(View.VISIBLE);
            for (BluetoothDevice bluetoothDeviceTemp : deviceList) {
                View item_speaker_option = mActivity.getLayoutInflater().inflate(R.layout.item_speaker_option, null);
                lout_speakers.addView(item_speaker_option);

                ImageView iv_icon = item_speaker_option.findViewById(R.id.iv_icon);
                TextView tv_name = item_speaker_option.findViewById(R.id.tv_name);

                // Reading getName needs BLUETOOTH_CONNECT. Without it the row stays unnamed and the
                // sheet still shows.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    tv_name.setText(bluetoothDeviceTemp.getName());
                }

                // The active device is found by equals against bluetoothDevice, so a null
                // bluetoothDevice leaves every device row black.
                if (bluetoothDevice != null && bluetoothDevice.equals(bluetoothDeviceTemp)) {
                    tv_name.setTextColor(mActivity.getResources().getColor(R.color.simple_blue, null));
                    iv_icon.setColorFilter(mActivity.getResources().getColor(R.color.simple_blue, null));
                } else {
                    tv_name.setTextColor(mActivity.getResources().getColor(R.color.onlyBlack, null));
                    iv_icon.setColorFilter(mActivity.getResources().getColor(R.color.onlyBlack, null));
                }

                item_speaker_option.setOnClickListener(v -> {
                    // requestBluetoothAudio exists only from Android 9 (API 28); on older versions
                    // tapping a device row just closes the sheet without changing the route.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        inCallService.requestBluetoothAudio(bluetoothDeviceTemp);
                    }
                    dialogBottom.dismiss();
                });
            }
        }else{
            lout_speakers.setVisibility(View.GONE);
            tv_bluetooth.setVisibility(View.VISIBLE);
        }

        dialogBottom.show();
    }

    /**
     * Shows an alert with an input field and two buttons; the view is attached after create() but
     * before show(), and the field and buttons are looked up afterwards from the inflated view.
     */
    public static void openNumberInputDialog(final Activity mActivity, String message, final GetStringInterface listener) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.number_input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.AlertDialog_AppCompat));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setView(dialogView);
        alertDialog.show();

        final TextInputLayout edt_input_number = dialogView.findViewById(R.id.edt_input_number);
        final TextInputEditText edt_number = dialogView.findViewById(R.id.edt_number);
        MaterialButton block = dialogView.findViewById(R.id.block);
        block.setOnClickListener(v -> {
            String number = edt_number.getEditableText().toString();
            // Patterns.PHONE must match the whole text, so an empty field fails; on a match the
            // dialog closes before the listener receives the number exactly as typed.
            if (Patterns.PHONE.matcher(number).matches()) {
                alertDialog.dismiss();
                listener.onString(number);
            } else {
                // An invalid entry leaves the dialog open and shows the error on the
                // TextInputLayout, not on the edit text.
                edt_input_number.setError("Please enter valid mobile number");
            }
        });
        MaterialButton cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Shows msgArray as a tappable list; a tap reports that item's index into msgArray, the
     * customize row reports a separate code, and the ignore row only closes the sheet without
     * calling the listener.
     */
    public static void openMsgDialog(Activity context, String[] msgArray, final GetPositionListener listener){
        View bottomSheetView = context.getLayoutInflater().inflate(R.layout.incoming_msg_bottom_sheet, null, false);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context,R.style.IOSDialPad);
        bottomSheetDialog.setContentView(bottomSheetView);


        ListView listView = bottomSheetDialog.findViewById(R.id.listView);
        TextView txtCustomizeSms = bottomSheetDialog.findViewById(R.id.txtCustomizeSms);
        TextView txtIgnoreCancel = bottomSheetDialog.findViewById(R.id.txtIgnoreCancel);

        if(listView==null || txtCustomizeSms==null || txtIgnoreCancel==null){
            return;
        }

        // The adapter puts each string into the itemTextView of custom_msg_list_view, so list
        // positions match the array order.
        listView.setAdapter(new ArrayAdapter(context, R.layout.custom_msg_list_view, R.id.itemTextView, msgArray));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The sheet is dismissed before the listener runs, so a listener may open another
            // dialog without this one still showing.
            bottomSheetDialog.dismiss();
            listener.onPosition(position);
        });

        // -100 reports the customize option instead of a list position
        txtCustomizeSms.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            listener.onPosition(-100);
        });

        txtIgnoreCancel.setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();
    }
    /**
     * Same contract as openMsgDialog over reminderArray and a different layout: item taps report
     * the array index, the customize row reports -100 and the ignore row sends nothing.
     */
    public static void openReminderDialog(Activity context, String[] reminderArray, final GetPositionListener listener){
        View bottomSheetView = context.getLayoutInflater().inflate(R.layout.incoming_reminder_bottom_sheet, null, false);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context,R.style.IOSDialPad);
        bottomSheetDialog.setContentView(bottomSheetView);

        ListView listView = bottomSheetDialog.findViewById(R.id.listView);
        TextView txtCustomizeSms = bottomSheetDialog.findViewById(R.id.txtCustomizeSms);
        TextView txtIgnoreCancel = bottomSheetDialog.findViewById(R.id.txtIgnoreCancel);

        if(listView==null || txtCustomizeSms==null || txtIgnoreCancel==null){
            return;
        }

        listView.setAdapter(new ArrayAdapter(context, R.layout.custom_msg_list_view,
                R.id.itemTextView, reminderArray));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            bottomSheetDialog.dismiss();
            listener.onPosition(position);
        });

        txtCustomizeSms.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            listener.onPosition(-100);
        });

        txtIgnoreCancel.setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();
    }


    /**
     * Shows the dialog before looking up its views, then adds one row per entry in optionList; a
     * tap reports the entry's index and then dismisses, the reverse of the order used by the
     * bottom sheets.
     */
    public static void openOptionDialog(Activity context, String title, ArrayList<String> optionList, final GetPositionListener listener){
        MaterialDialog dialog = new MaterialDialog(context);
        dialog.setContentView(R.layout.dialog_phone_account_choose);
        dialog.cancelable(true);
        // The window background is made transparent so only the layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView label_header = dialog.findViewById(R.id.label_header);
        LinearLayout layout_option = dialog.findViewById(R.id.layout_option);
        // A null title hides the header rather than leaving it blank.
        if(title!=null) {
            label_header.setText(title);
        }else {
            label_header.setVisibility(View.GONE);
        }

        layout_option.removeAllViews();
        for(int i = 0 ;i < optionList.size(); i++) {
            // A final copy of i is taken because the click lambda can only capture effectively
            // final locals.
            final int position = i;

            View item_option = context.getLayoutInflater().inflate(R.layout.item_phone_account_list, null);
            layout_option.addView(item_option);

            MaterialTextView textView = item_option.findViewById(R.id.textView);
            textView.setText(optionList.get(i));

            item_option.setOnClickListener(v -> {
                listener.onPosition(position);
                dialog.dismiss();
            });
        }
    }


    /**
     * Lists each call in conferencedList with split and end controls; any way the sheet closes,
     * whether close icon, split, end or swipe, ends in the dismiss listener calling
     * onClickListener with a null View.
     */
    public static void openConferenceDialog(final Activity context, final List<Call> conferencedList, final View.OnClickListener onClickListener){
        final View bottomSheetView = context.getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_conference, null, false);

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context,R.style.IOSDialPad);
        bottomSheetDialog.setContentView(bottomSheetView);

        final ImageView image_close = bottomSheetDialog.findViewById(R.id.image_close);
        LinearLayout lout_conference_call = bottomSheetDialog.findViewById(R.id.lout_conference_call);
        // Returns without showing when either view is missing, and in that case onClickListener is
        // never called.
        if(image_close==null || lout_conference_call==null){
            return;
        }

        image_close.setOnClickListener(v -> bottomSheetDialog.dismiss());


        lout_conference_call.removeAllViews();
        for(int i = 0; i< conferencedList.size(); i++){
            final Call call = conferencedList.get(i);
            View item_manage_conference = context.getLayoutInflater().inflate(R.layout.item_manage_conference, null);

            lout_conference_call.addView(item_manage_conference);

            final CircleImageView image_caller = item_manage_conference.findViewById(R.id.image_caller);
            final MaterialTextView text_contact_name_or_number = item_manage_conference.findViewById(R.id.text_contact_name_or_number);
            final AppCompatImageView image_split_call = item_manage_conference.findViewById(R.id.image_split_call);
            final AppCompatImageView image_end_call = item_manage_conference.findViewById(R.id.image_end_call);

            // The split button appears only when Telecom reports
            // CAPABILITY_SEPARATE_FROM_CONFERENCE for that call; the end button is always shown.
            if(call.getDetails().can(Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE)){
                image_split_call.setVisibility(View.VISIBLE);
            }else{
                image_split_call.setVisibility(View.GONE);
            }

            image_split_call.setOnClickListener(v -> {
                call.splitFromConference();
                bottomSheetDialog.dismiss();
            });

            image_end_call.setOnClickListener(v -> {
                call.disconnect();
                bottomSheetDialog.dismiss();
            });
            // One background thread per call reads the handle and looks up contact photo and name
            // from the phone book, keeping those queries off the UI thread.
            new Thread(() -> {
                final String number = call.getDetails().getHandle().getSchemeSpecificPart();
                final String displayImage = PhoneBookUtils.getDisplayImage(context, number);
                // When the handle has no number, the row keeps its layout defaults and no UI
                // update is posted.
                if(number!=null) {
                    final String name = PhoneBookUtils.searchDisplayName(context, number);

                    // Views may only be changed on the main thread, so the results are posted back
                    // through runOnUiThread.
                    context.runOnUiThread(() -> {
                            // The contact name wins; without one the raw number is shown, and
                            // without a photo the default contact drawable is used.
                            if (name != null) {
                                text_contact_name_or_number.setText(name);
                            } else {
                                text_contact_name_or_number.setText(number);
                            }
                            if (displayImage != null) {
                                Glide.with(context).load(displayImage).circleCrop().into(image_caller);
                            }else {
                                image_caller.setImageResource(R.drawable.contact_default);
                            }
                    });
                }
            }).start();
        }

        // Set after all rows are built so that every dismissal, including those triggered from row
        // buttons, reaches the caller.
        bottomSheetDialog.setOnDismissListener(dialog -> onClickListener.onClick(null));

        bottomSheetDialog.show();
    }

    /**
     * Lists the SIMs returned by PhoneBookUtils.getSimList with name and icon; a tap reports that
     * SIM's index in the list and dismisses. Any exception is swallowed, and because show() runs
     * first, a failure later leaves the dialog open with only the rows added so far.
     */
    public static void openSimDialog(Context context, final GetPositionListener listener){
        try {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.cancelable(true);
            dialog.setContentView(R.layout.dialog_sim);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            LinearLayout layout_option = dialog.findViewById(R.id.layout_option);

            layout_option.removeAllViews();

            List<SubscriptionInfo> simCardsList = PhoneBookUtils.getSimList(context);

            for(int i = 0 ;i < simCardsList.size(); i++){
                final int position = i;

                // The inflater comes from the system service because this method takes a plain
                // Context rather than an Activity.
                View sim_card = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sim_list, null);
                layout_option.addView(sim_card);

                TextView textView = sim_card.findViewById(R.id.text_phone_account);
                textView.setText(simCardsList.get(i).getDisplayName());

                AppCompatImageView imageView = sim_card.findViewById(R.id.image_phone_account);
                imageView.setImageBitmap(simCardsList.get(i).createIconBitmap(context));
                sim_card.setOnClickListener(v -> {
                    listener.onPosition(position);
                    dialog.dismiss();
                });
            }
        }catch(Exception e){ }
    }

    /**
     * Receives a chosen index; the message and reminder sheets also send -100 for their customize
     * row.
     */
    public interface GetPositionListener{
        void onPosition(int position);
    }
    /**
     * Receives a video-call app's package name from openVideoCallDialog or the typed number from
     * openNumberInputDialog.
     */
    public interface GetStringInterface{
        void onString(String string);
    }

}
