/*
 * Runs the dialer keypad. Key presses append to the number display, and each change looks the
 * number up in the phone book to show either a matching contact name or an "add number" label. A
 * bubble offers copy and paste, and paste turns letters into keypad digits. The call button dials
 * the typed number. When the field is empty, it instead fills in the first entry from
 * RecentController's all-calls adapter, which it reads directly. hasResult, set by search, decides
 * whether tapping the name label opens the system add-contact form. The clear button and the name
 * label are shown together when text appears and hidden together when the text empties.
 */
package com.solvezo.icalldialer.dialer.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.TextViewCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.utils.CopyPasteUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.RepeatListener;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.google.android.material.textview.MaterialTextView;

import io.github.florent37.shapeofview.shapes.BubbleView;

public class KeypadController {

    /**
     * True when the last search found a contact name. The name label launches the add-contact form
     * only while this is false.
     */
    private boolean hasResult = false;
    private RelativeLayout keypad_layout;
    private TextView textViewPhoneNumber;
    private MaterialTextView txtDialContactName;
    private BubbleView shapeView;
    private View dividerView;
    private TextView loutCopy, loutPaste;
    private LinearLayout lout_num0, lout_num1, lout_num2, lout_num3, lout_num4, lout_num5, lout_num6, lout_num7, lout_num8, lout_num9, lout_numstar, lout_numhash;

    private AppCompatImageView loutClear;
    private AppCompatImageView btn_call;

    private final Activity activity;
    private final RecentController recentController;

    public KeypadController(Activity activity, RecentController recentController) {
        this.activity = activity;
        this.recentController = recentController;
        findByID();
        setOnClick();
    }

    private void findByID() {
        keypad_layout = activity.findViewById(R.id.keypad_layout);
        textViewPhoneNumber = activity.findViewById(R.id.textViewPhoneNumber);
        txtDialContactName = activity.findViewById(R.id.txtDialContactName);
        shapeView = activity.findViewById(R.id.shapeView);
        dividerView = activity.findViewById(R.id.dividerView);
        loutCopy = activity.findViewById(R.id.loutCopy);
        loutPaste = activity.findViewById(R.id.loutPaste);
        lout_num0 = activity.findViewById(R.id.lout_num0);
        lout_num1 = activity.findViewById(R.id.lout_num1);
        lout_num2 = activity.findViewById(R.id.lout_num2);
        lout_num3 = activity.findViewById(R.id.lout_num3);
        lout_num4 = activity.findViewById(R.id.lout_num4);
        lout_num5 = activity.findViewById(R.id.lout_num5);
        lout_num6 = activity.findViewById(R.id.lout_num6);
        lout_num7 = activity.findViewById(R.id.lout_num7);
        lout_num8 = activity.findViewById(R.id.lout_num8);
        lout_num9 = activity.findViewById(R.id.lout_num9);
        lout_numstar = activity.findViewById(R.id.lout_numstar);
        lout_numhash = activity.findViewById(R.id.lout_numhash);
        loutClear = activity.findViewById(R.id.loutClear);
        btn_call = activity.findViewById(R.id.btn_call);
        // Text shrinks from 34 down to 12 in steps of 2 as the number grows.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textViewPhoneNumber,
                12, 34, 2, TypedValue.COMPLEX_UNIT_SP);
        textViewPhoneNumber.setIncludeFontPadding(false);
    }

    private void setOnClick() {
        // Every tap on the name label closes the bubble. Only when no contact matched does it open
        // the insert form, prefilled with the formatted, trimmed number.
        txtDialContactName.setOnClickListener(v -> {
            shapeView.setVisibility(View.GONE);
            if (!hasResult) {
                try {
                    String addPhone = textViewPhoneNumber.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    // This extra asks the contacts editor to finish after saving, so the user
                    // comes back here.
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, Utils.formatPhoneNo(addPhone.trim()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.add_contact_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        });

        textViewPhoneNumber.setOnClickListener(v -> {
            // The bubble always opens. The copy entry and its divider appear only when there is a
            // number to copy, while paste is always offered.
            if (textViewPhoneNumber.getText().toString()
                    .equals("")) {
                loutCopy.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                loutCopy.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }

            shapeView.setVisibility(View.VISIBLE);
        });

        loutCopy.setOnClickListener(v -> {
            shapeView.setVisibility(View.GONE);
            CopyPasteUtils.copyText(activity, "phoneNumber", textViewPhoneNumber.getText().toString());
        });
        loutPaste.setOnClickListener(v -> {
            shapeView.setVisibility(View.GONE);
            try {
                // A missing primary clip or an empty clip throws inside this try. The catch below
                // swallows it and leaves the number unchanged.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                // A clip item with no text, such as a URI-only item, is ignored.
                if (item.getText() == null)
                    return;
                String pasteData = item.getText().toString();
                StringBuilder finalNumber = new StringBuilder();
                // Each character goes through letterToInt and unknown characters drop out. For
                // example, "1-800-FLOWERS" becomes "18003569377": the dashes vanish, and F, L, O,
                // W, E, R, S map to 3, 5, 6, 9, 3, 7, 7.
                for (int i = 0; i < pasteData.length(); i++) {
                    finalNumber.append(letterToInt(String.valueOf(pasteData.charAt(i))));
                }
                // The pasted result replaces the current number rather than being appended to it.
                setNumber(finalNumber.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        lout_num0.setOnClickListener(v -> appendNumber("0"));
        // Returning true consumes the long press, so the click listener does not also append "0".
        // A long press therefore gives only "+".
        lout_num0.setOnLongClickListener(view -> {
            appendNumber("+");
            return true;
        });
        lout_num1.setOnClickListener(v -> appendNumber("1"));
        lout_num2.setOnClickListener(v -> appendNumber("2"));
        lout_num3.setOnClickListener(v -> appendNumber("3"));
        lout_num4.setOnClickListener(v -> appendNumber("4"));
        lout_num5.setOnClickListener(v -> appendNumber("5"));
        lout_num6.setOnClickListener(v -> appendNumber("6"));
        lout_num7.setOnClickListener(v -> appendNumber("7"));
        lout_num8.setOnClickListener(v -> appendNumber("8"));
        lout_num9.setOnClickListener(v -> appendNumber("9"));
        lout_numstar.setOnClickListener(v -> appendNumber("*"));
        lout_numhash.setOnClickListener(v -> appendNumber("#"));
        btn_call.setOnClickListener(v -> {

            shapeView.setVisibility(View.GONE);

            // A typed number is dialled as it stands.
            if (!textViewPhoneNumber.getText().toString()
                    .equals(""))
                PhoneBookUtils.makeCall(activity, textViewPhoneNumber.getText()
                        .toString());
            else if (recentController.recentAllAdapter != null && recentController.recentAllAdapter.getItemCount() > 0) {
                String selectedNumber = recentController.recentAllAdapter.getContactDetails().get(0).getPhoneNumber();
                textViewPhoneNumber.setText(selectedNumber);
                search(selectedNumber);
                // These are revealed here in the same way as in appendNumber, because the field
                // has just gone from empty to filled.
                if (loutClear
                        .getVisibility() == View.GONE) {
                    loutClear.setVisibility(View.VISIBLE);
                    txtDialContactName.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each onTouchMove removes the last character through removeLastNumber. isAllClear also
        // closes the bubble and makes removeLastNumber run a lookup straight away.
        loutClear.setOnTouchListener(new RepeatListener(200, 100, new RepeatListener.OnRepeatTouchListener() {
            @Override
            public void onTouchMove(boolean isAllClear) {
                if (isAllClear) {
                    shapeView.setVisibility(View.GONE);
                }
                textViewPhoneNumber.setText(removeLastNumber(textViewPhoneNumber.getText()
                        .toString(), isAllClear));
            }

            @Override
            public void onTouchUp() {
                // The lookup for the remaining number runs once when the finger lifts, not after
                // each deleted character.
                search(textViewPhoneNumber.getText()
                        .toString());
            }
        }));
    }

    /**
     * Every key press looks up the whole number so far, so the name label always matches the
     * current text. The first character also reveals the clear button and the name label.
     */
    private void appendNumber(String number) {
        shapeView.setVisibility(View.GONE);
        String numberToSet = textViewPhoneNumber.getText()
                .toString() + number;
        textViewPhoneNumber.setText(numberToSet);
        search(numberToSet);
        if (loutClear
                .getVisibility() == View.GONE) {
            loutClear.setVisibility(View.VISIBLE);
            txtDialContactName.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Maps one character to its phone-keypad digit. Letters of either case go to 2 to 9, the
     * characters 0 to 9, *, + and # pass through unchanged, a space stays a space, and anything
     * else becomes an empty string. For example, "k" becomes "5" and "(" becomes "".
     */
    public String letterToInt(String num) {

        String res;
        if ("ABCabc".contains(num))
            res = "2";
        else if ("DEFdef".contains(num))
            res = "3";
        else if ("GHIghi".contains(num))
            res = "4";
        else if ("JKLjkl".contains(num))
            res = "5";
        else if ("MNOmno".contains(num))
            res = "6";
        else if ("PQRSpqrs".contains(num))
            res = "7";
        else if ("TUVtuv".contains(num))
            res = "8";
        else if ("WXYZwxyz".contains(num))
            res = "9";
        else if ("0123456789*+#".contains(num))
            res = num;
        else if (num.contains(" "))
            res = " ";
        else
            res = "";

        return res;
    }

    /**
     * Returns the text without its last character, or "" for null or empty input. For example,
     * "123" gives "12". The caller must set the result on the text view itself. When the result is
     * empty, the clear button goes GONE and the name label goes INVISIBLE.
     */
    public String removeLastNumber(String no, boolean isAllClear) {
        String phnNo;
        if (no != null && no.length() > 0) {
            phnNo = no.substring(0, no.length() - 1);
        } else {
            phnNo = "";
        }

        // With isAllClear the lookup happens here at once, not only when the finger lifts.
        if (isAllClear)
            search(phnNo);
        if ((phnNo).equals("") && loutClear
                .getVisibility() == View.VISIBLE) {
            loutClear.setVisibility(View.GONE);
            txtDialContactName.setVisibility(View.INVISIBLE);

        }
        return phnNo;
    }

    /**
     * A null result from PhoneBookUtils.searchDisplayName means no contact matched. The label then
     * invites adding the number, and hasResult becomes false so that tapping the label opens the
     * insert form.
     */
    public void search(String number) {
        String displayName = PhoneBookUtils.searchDisplayName(activity, number);
        if (displayName != null) {
            txtDialContactName.setText(displayName);
            hasResult = true;
        } else {
            txtDialContactName.setText(activity.getString(R.string.add_number));
            hasResult = false;
        }
    }

    /**
     * Unlike appendNumber, this always shows the clear button and the name label, even when number
     * is empty, such as after a paste with no usable characters.
     */
    public void setNumber(String number) {
        shapeView.setVisibility(View.GONE);
        textViewPhoneNumber.setText(number);
        search(number);
        loutClear.setVisibility(View.VISIBLE);
        txtDialContactName.setVisibility(View.VISIBLE);

    }

    /**
     * Each time the keypad is shown it starts with an empty number and a closed bubble. hasResult
     * and the label text keep their values from the last search.
     */
    public void show() {
        shapeView.setVisibility(View.GONE);
        keypad_layout.setVisibility(View.VISIBLE);
        keypad_layout.bringToFront();
        textViewPhoneNumber.setText("");
        if (loutClear.getVisibility() == View.VISIBLE) {
            loutClear.setVisibility(View.GONE);
            // INVISIBLE keeps the label's space in the layout, whereas the clear button is taken
            // out with GONE.
            txtDialContactName.setVisibility(View.INVISIBLE);
        }
    }
}
