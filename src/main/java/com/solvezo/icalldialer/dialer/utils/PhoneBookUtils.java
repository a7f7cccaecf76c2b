/*
 * Static helpers over Android telephony, contacts, call-log and blocked-number APIs: they place
 * calls through TelecomManager after choosing a phone account, query and edit contacts through the
 * ContentResolver, format call-log values for display, and open other apps with intents. The
 * call-placing methods pick a branch from getSimList and hasDefaultPhoneAccount and then build a
 * tel: URI plus a Bundle carrying the chosen PhoneAccountHandle. The only state shared between
 * calls is the "defaultSim" index kept in Preference: the SIM picker in both makeCall overloads
 * writes it and makeCallByContext reads it back. Every other method reads only what its Context or
 * system services return.
 */
package com.solvezo.icalldialer.dialer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds no fields; every member is static and works only from the Context or Activity it is
 * passed.
 */
public class PhoneBookUtils {

    /**
     * Uri.fromParts(...).getScheme() is just the tel scheme, so this asks Telecom for the default
     * outgoing account for tel: calls and returns true when one is set. A denied READ_PHONE_STATE
     * grant also gives false, which callers cannot tell apart from having no default.
     */
    public static boolean hasDefaultPhoneAccount(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager.getDefaultOutgoingPhoneAccount(Uri.fromParts(PhoneAccount.SCHEME_TEL, "text", null).getScheme()) != null;
    }

    /**
     * Same check as the Activity overload; an Activity argument binds to that one, any other
     * Context to this one.
     */
    public static boolean hasDefaultPhoneAccount(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager.getDefaultOutgoingPhoneAccount(Uri.fromParts(PhoneAccount.SCHEME_TEL, "text", null).getScheme()) != null;
    }

    /**
     * Returns the default tel: handle itself, or null when READ_PHONE_STATE is denied or no
     * default account is set.
     */
    public static PhoneAccountHandle getDefaultPhoneAccount(Activity context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager.getDefaultOutgoingPhoneAccount(Uri.fromParts(PhoneAccount.SCHEME_TEL, "text", null).getScheme());
    }

    /**
     * A denied grant returns an empty list, not null, so a caller's null check only catches
     * getActiveSubscriptionInfoList returning null, which it does when no subscription is active.
     */
    public static List<SubscriptionInfo> getSimList(Context context) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<>();
        }
        return subscriptionManager.getActiveSubscriptionInfoList();
    }

    /**
     * Places the call directly when the account can be chosen without asking, otherwise opens the
     * SIM picker. Nothing is reported back; every failed permission check simply returns.
     */
    public static void makeCall(Activity context, String number) {
        Preference pref = new Preference(context);
        // getSimList is queried afresh here and again in the next condition. With READ_PHONE_STATE
        // denied it returns an empty list, so neither call branch matches and the picker opens,
        // whose own check then returns.
        if(getSimList(context) == null){
            return;
        }else if(getSimList(context).size() == 1 && hasDefaultPhoneAccount(context)){
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
            try{
                PhoneAccountHandle phoneAccountHandle =phoneAccountHandles.get(0);
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandle);
            }catch (Exception e){
                // without an account the call is placed with the system default
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            telecomManager.placeCall(uri, bundle);
        }else if(hasDefaultPhoneAccount(context)){
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
            PhoneAccountHandle phoneAccountHandle = getDefaultPhoneAccount(context);

            if(phoneAccountHandle != null){
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandle);
            }else{
                // The fallback needs at least one call-capable account; get(0) on an empty list
                // throws here, as there is no catch in this branch.
                phoneAccountHandle =phoneAccountHandles.get(0);
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandle);
            }


            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            telecomManager.placeCall(uri, bundle);
        }else{
            // No default outgoing account, so the user chooses; the picked position is taken as an
            // index into getCallCapablePhoneAccounts(), so the dialog rows must be listed in that
            // same order.
            DialogUtils.openSimDialog(context, position -> {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
                Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
                Bundle bundle = new Bundle();
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandles.get(position));

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Saved only after both permission checks pass, right before placing the call, so
                // a cancelled or refused attempt never changes the remembered SIM.
                pref.setInteger("defaultSim", position);
                telecomManager.placeCall(uri, bundle);
            });
        }
    }

    /**
     * The early exit runs when either permission is denied.
     * The listener gets a null View after a call is placed or
     * when no call is possible. In the dialog branch it runs only after a SIM is picked.
     */
    public static void makeCall(Activity context, String number, View.OnClickListener onClickListener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            onClickListener.onClick(null);
            return;
        }
        // Permissions were checked once above, so unlike the first makeCall none of the branches
        // below checks them again before placeCall.
        Preference pref = new Preference(context);
        // Here a null SIM list still reports back through the listener instead of returning
        // silently.
        if(getSimList(context) == null){
            onClickListener.onClick(null);
        }else if(getSimList(context).size() == 1 && hasDefaultPhoneAccount(context)){
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
            // No try around get(0) in this overload; an empty call-capable list throws before
            // placeCall and before the listener runs.
            PhoneAccountHandle phoneAccountHandle =phoneAccountHandles.get(0);
            bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandle);
            telecomManager.placeCall(uri, bundle);
            onClickListener.onClick(null);
        }else if(hasDefaultPhoneAccount(context)){
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
            PhoneAccountHandle phoneAccountHandle = getDefaultPhoneAccount(context);

            if(phoneAccountHandle != null){
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandle);
            }else{
                phoneAccountHandle =phoneAccountHandles.get(0);
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandle);
            }

            telecomManager.placeCall(uri, bundle);
            onClickListener.onClick(null);
        }else{
            // The listener runs inside the picker callback, so it fires only once a SIM has been
            // chosen and the call placed, never when the dialog is dismissed.
            DialogUtils.openSimDialog(context, position -> {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
                Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
                Bundle bundle = new Bundle();
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,phoneAccountHandles.get(position));

                pref.setInteger("defaultSim", position);
                telecomManager.placeCall(uri, bundle);
                onClickListener.onClick(null);
            });
        }
    }

    /**
     * Context-only variant that can show no dialog: with one SIM and a default it uses the first
     * account, and in every other case it falls back to the SIM index remembered from the last
     * picker choice.
     */
    public static void makeCallByContext(Context context, String number) {
        if (getSimList(context) == null ) {
            return;
        } else if (number == null) {
            return;
        } else if (getSimList(context).size() == 1 && hasDefaultPhoneAccount(context)) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
                PhoneAccountHandle phoneAccountHandle = phoneAccountHandles.get(0);
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            telecomManager.placeCall(uri, bundle);
        } else {
            Preference pref = new Preference(context);
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
            // The index stored as "defaultSim" by the picker in makeCall is reused here. Once it is
            // out of range for the current getCallCapablePhoneAccounts() list (that SIM was
            // removed), no account is passed and the system default is used.
            if (pref.getInteger("defaultSim") < phoneAccountHandles.size())
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandles.get(pref.getInteger("defaultSim")));

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            telecomManager.placeCall(uri, bundle);
        }
    }

    /**
     * Places a call only for exactly one active SIM with a default account; every other case calls
     * the listener so the caller can take another path. The listener is not called when the call
     * is placed, nor when a permission check in that branch returns early.
     */
    public static void makeCallByContextOnlyDefaultOrSingle(Context context, String number, View.OnClickListener onClickListener) {
        if (getSimList(context) == null ) {
            onClickListener.onClick(null);
        } else if (number == null) {
            onClickListener.onClick(null);
        } else if (getSimList(context).size() == 1 && hasDefaultPhoneAccount(context)) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle bundle = new Bundle();
            PhoneAccountHandle phoneAccountHandle = phoneAccountHandles.get(0);
            bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            telecomManager.placeCall(uri, bundle);
        } else {
            onClickListener.onClick(null);
        }
    }

    /**
     * The contactId argument is treated as a numeric contact ID. Long.parseLong runs before the try,
     * so non-numeric input throws NumberFormatException to the caller. The contact's phone data
     * rows are deleted first, then the contact itself through its lookup URI, also when that
     * first delete throws.
     */
    public static int deleteContact(Activity activity, String contactId) {
        // getLookUp falls back to "Unknown" when the contact has no phone rows, and that value
        // still goes into the lookup URI built here.
        Uri lookupUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), getLookUp(activity,contactId));
        try {
            ContentResolver cr = activity.getContentResolver();
            int rowsDeleted = cr.delete(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId});
            // Deleting only the phone rows would leave the contact behind as an empty entry.
            rowsDeleted += deleteContact(activity,lookupUri);
            return rowsDeleted;
        } catch (Exception e) {
            // The phone-row delete failed, so only the contact delete is retried; if that throws
            // too, the exception reaches the caller.
            return deleteContact(activity,lookupUri);
        }

    }

    /**
     * Returns the row count the provider reports for the URI.
     */
    public static int deleteContact(Activity activity,Uri uri){
        int deletedRows=0;

        // ContentResolver.delete(Uri, Bundle) exists only from API 30 (R); older releases use the
        // selection form with a null selection and arguments, so both paths delete everything the
        // URI names.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deletedRows = activity.getContentResolver().delete(uri, null);
        }else{
            deletedRows = activity.getContentResolver().delete(uri, null, null);
        }
        return deletedRows;
    }
    /**
     * The id is appended as the path segment of Contacts.CONTENT_VCARD_URI and the vCard stream is
     * handed to whatever app handles ACTION_SEND for text/x-vcard. No chooser or catch wraps
     * startActivity, so with no handler it throws ActivityNotFoundException.
     */
    public static void shareContact(Activity activity, String id) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, id);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/x-vcard");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(shareIntent);
    }

    /**
     * PhoneLookup matches the number the way the contacts provider compares phone numbers, not by
     * exact text. Index 2 is DISPLAY_NAME from the projection, and only the first matching contact
     * is read; no match gives null.
     */
    public static String getDisplayName(Activity activity, String phoneNumber) {
        Cursor userCursor = activity.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null);

        try {
            if (userCursor.moveToFirst()) {
                return userCursor.getString(2);
            }
        } finally {
            userCursor.close();
        }
        return null;
    }

    /**
     * Reads the name from the contact's first phone data row, so a contact with no phone numbers
     * yields null even though the contact exists.
     */
    public static String getDisplayNameByID(Activity activity, String id) {
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id}, null);

        String name;
        try {
            if (cursor.moveToFirst()) {
                // The Phone table has no projection here, so every column comes back and
                // DISPLAY_NAME is found by name rather than by position.
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            } else {
                name = null;
            }
        } finally {
            cursor.close();
        }
        return name;
    }

    /**
     * Index 2 is PHOTO_URI from the projection; it can be null for a matched contact with no
     * photo, which callers cannot tell apart from no match.
     */
    public static String getDisplayImage(Activity activity, String phoneNumber) {
        Cursor userCursor = null;
        try {
            userCursor = activity.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.PHOTO_URI},
                    null, null, null);

            if (userCursor.moveToFirst()) {
                return userCursor.getString(2);
            }
        } finally {
            // The cursor starts as null and is checked before closing, so a query that throws
            // leaves nothing to close.
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as the Activity overload, but the cursor is not null-checked before moveToFirst
     * or close.
     */
    public static String getDisplayImage(Context context, String phoneNumber) {
        Cursor userCursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null);

        try {
            if (userCursor.moveToFirst()) {
                return userCursor.getString(2);
            }
        } finally {
            userCursor.close();
        }
        return null;
    }

    /**
     * Scans every Data row whose display name equals the given name, in display-name order, and
     * returns the _ID of the first row whose MIME type equals contactMimeType. The returned id
     * names a data row, not a contact; no match gives null.
     */
    public static Long getVideoCallID(String displayName, String contactMimeType, Context c) {
        // Only the application context is used, so the query does not depend on the lifetime of
        // the context passed in.
        Context context = c.getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.DISPLAY_NAME + " = ?",
                new String[]{displayName},
                ContactsContract.Data.DISPLAY_NAME);

        while (cursor.moveToNext()) {
            Long dataId = cursor.getLong(
                    cursor.getColumnIndex(ContactsContract.Data._ID));

            String dName = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

            String mimeType = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

            // The name check repeats the SQL selection, so in practice the MIME type alone decides
            // the match.
            if (dName.equals(displayName) && mimeType.equals(contactMimeType)) {
                cursor.close();
                return dataId;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Removes spaces, hyphens and parentheses and keeps every other character, so "(12) 34-56"
     * becomes "123456" and "+1 234" becomes "+1234". Pattern.quote is needed because replaceAll
     * takes a regex and a bare "(" or ")" is a group bracket there; null gives "".
     */
    public static String RefactorNumber(String number) {
        return number == null ? "" : number.replaceAll(" ", "").replaceAll("-","").replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "");
    }

    public static void openMessageApp(Context context, String number) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // The number is appended to the sms: scheme unencoded, and any failure, including no
            // SMS app to handle the intent, is only printed.
            smsIntent.setData(Uri.parse("sms:" + number));
            context.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns PhoneLookup._ID of the first contact matching the number, "0" when none matches, and
     * the input number itself when the query throws, so callers get a String in all three cases.
     */
    public static String getContactId(Context context, String phoneNumber) {
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);

            try {
                if (cur.moveToFirst()) {
                    return cur.getString(0);
                }
            } finally {
                cur.close();

            }
            return "0";
        } catch (Exception e) {
            return phoneNumber;
        }
    }

    /**
     * Only the "hh:mm a" and "MMM dd" formats reach the result; dayFormat provides the text
     * compared to decide which one applies.
     */
    public static String getTimeStr(long time) {
        Date currentTime = new Date();
        Date callTime = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM dd");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy MMM dd");
        String callTimeDate = dayFormat.format(callTime);
        String currentTimeDate = dayFormat.format(currentTime);
        // Year, month and day are compared, so "today" shows the time, e.g. "09:05 AM", and other
        // days show e.g. "Mar 04". Both use the default locale.
        if (callTimeDate.equals(currentTimeDate)) {
            return simpleDateFormat.format(callTime);
        } else {
            return dateFormatDate.format(callTime);
        }
    }

    /**
     * Maps a CallLog.Calls type constant to a label; any other type, such as voicemail, falls
     * through to the plain "Call".
     */
    public static String getCallType(int type) {
        switch (type) {
            case CallLog.Calls.OUTGOING_TYPE:
                return "Outgoing Call";

            case CallLog.Calls.INCOMING_TYPE:
                return "Incoming Call";

            case CallLog.Calls.MISSED_TYPE:
                return "Missed Call";

            case CallLog.Calls.REJECTED_TYPE:
                return "Rejected Call";

            case CallLog.Calls.BLOCKED_TYPE:
                return "Blocked Call";
        }
        return "Call";
    }

    /**
     * Turns a call-log duration in whole seconds into hours, minutes and seconds, with the unit
     * words taken from StringUtils. Null, empty or non-numeric input gives "0" followed by the
     * seconds word.
     */
    public static String convertStringDuration(String duration_str) {
        // The single & evaluates both sides, but this is still safe for null:
        // equalsIgnoreCase(null) is false, so its negation is true and null & true is false.
        if (duration_str != null & !"".equalsIgnoreCase(duration_str)) {
            try {
                int seconds = Integer.parseInt(duration_str);
                // Trace 3725: hours 1, remainder 125, mins 2, secs 5, so the first format gives "1
                // <hr> 2 <min> 5 <sec>". Input 125 gives "2 <min> 5 <sec>", and 45 gives "45
                // <sec>".
                int hours = seconds / 3600;

                int remainder = seconds - hours * 3600;
                int mins = remainder / 60;
                remainder = remainder - mins * 60;
                int secs = remainder;

                // Only units down from the largest non-zero one are shown, so 3600 prints "1 <hr>
                // 0 <min> 0 <sec>". A negative value such as -30 skips both upper branches and
                // prints "-30 <sec>".
                if (hours > 0) {
                    return String.format("%d " + StringUtils.TIME_HR + " %d " + StringUtils.TIME_MIN + " %d " + StringUtils.TIME_SEC, hours, mins, secs);
                } else if (mins > 0) {
                    return String.format("%d " + StringUtils.TIME_MIN + " %d " + StringUtils.TIME_SEC, mins, secs);
                } else {
                    return String.format("%d " + StringUtils.TIME_SEC, secs);
                }

            } catch (NumberFormatException nfe) {
                return "0"+" "+ StringUtils.TIME_SEC;
            }
        }
        return "0"+" "+ StringUtils.TIME_SEC;
    }

    /**
     * Builds a mailto: URI with the address as its scheme-specific part and empty subject and body
     * extras, then shows a chooser titled by the send_email string plus "...".
     */
    public static void openMailApp(Activity activity, String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", email, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.send_email) + "..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Unable to send mail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches COLUMN_ORIGINAL_NUMBER exactly, so a number stored in another format, with spaces or
     * a country prefix, is not found. Any exception, including the SecurityException the
     * blocked-number provider throws to callers it does not allow, ends in false.
     */
    public static boolean isBlocked(Activity activity, String phoneNumber){
        boolean blocked = false;
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Cursor cursor = contentResolver.query(
                    BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                    new String[] { BlockedNumberContract.BlockedNumbers.COLUMN_ID,
                            BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER,
                            BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER },
                    BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER + " = ?",
                    new String[] { phoneNumber },
                    null);

            if(cursor!=null) {
                if (cursor.getCount() > 0) {
                    // Any returned row sets the flag; the loop adds nothing beyond getCount() > 0.
                    while (cursor.moveToNext()) {
                        blocked = true;
                    }
                }
                cursor.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return blocked;
    }

    // Encodes '#' so that USSD codes survive as a tel: uri
    private static Uri ussdToCallableUri(String ussd) {

        // The tel: prefix is added only when missing, so "*123#" becomes "tel:*123%23" and
        // "tel:#21#" becomes "tel:%2321%23".
        StringBuilder uriString = new StringBuilder();
        if (!ussd.startsWith("tel:"))
            uriString.append("tel:");

        for (char c : ussd.toCharArray()) {
            if (c == '#')
                uriString.append(Uri.encode("#"));
            else
                uriString.append(c);
        }

        return Uri.parse(uriString.toString());

    }

    /**
     * Exceptions from the provider, for example when the app may not write blocked numbers, reach
     * the caller here; the Activity overload swallows them instead.
     */
    public static void addToBlocklist(Context context, String number) {
        ContentValues values = new ContentValues();
        values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        context.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
    }

    public static void addToBlocklist(Activity activity, String number) {
        try {
            ContentValues values = new ContentValues();
            values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
            activity.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
        }
        catch (Exception ignored){

        }
    }

    public static void deleteFromBlocklist(Activity activity, String number) {
        ContentValues values = new ContentValues();
        values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        // the insert returns the row uri of the number, which is then deleted
        Uri uri = activity.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
        // The URI from insert goes straight to delete, so any exception from either step is left
        // to the caller.
        activity.getContentResolver().delete(uri, null, null);
    }
    /**
     * Reads LOOKUP_KEY from the contact's first phone data row; a contact without phone numbers,
     * or an unknown id, yields the literal "Unknown".
     */
    public static String getLookUp(Activity activity,String contactId){
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactId}, null);
        try {
            if (cursor.moveToFirst()) {
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                return lookupKey;
            }
            return "Unknown";
        } finally {
            cursor.close();
        }
    }
    /**
     * Writes pinByValue into STARRED on the Contacts row with this _ID: 1 adds the contact to
     * favourites and 0 removes it. No row is touched for an unknown id.
     */
    public static void addRemoveFavById(Activity activity, String contactId,int pinByValue){
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Contacts.STARRED, pinByValue );
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String where = ContactsContract.Contacts._ID + "= ?";
        String selectionArgs[] = new String[]{contactId};
        activity.getContentResolver().update(uri, contentValues, where, selectionArgs);
    }

    /**
     * The same update as addRemoveFavById with STARRED fixed at 0.
     */
    public static void removeFavById(Activity activity, String contactId){
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.Contacts.STARRED, 0);
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String where = ContactsContract.Contacts._ID + "= ?";
        String selectionArgs[] = new String[]{contactId};
        activity.getContentResolver().update(uri, contentValues, where, selectionArgs);
    }

    /**
     * Like getDisplayName, but any exception, including a null cursor, is printed and turned into
     * null.
     */
    public static String searchDisplayName(Activity activity, String phoneNumber) {
        try {
            Cursor userCursor = activity.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);

            try {
                if (userCursor.moveToFirst()) {
                    return userCursor.getString(2);
                }
            } finally {
                userCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Context overload of searchDisplayName with the same null-on-exception behaviour.
     */
    public static String searchDisplayName(Context context, String phoneNumber) {
        try {
            Cursor userCursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);

            try {
                if (userCursor.moveToFirst()) {
                    return userCursor.getString(2);
                }
            } finally {
                userCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the PHOTO_URI of the first matching contact, or null for no match, no photo or any
     * exception.
     */
    public static String searchDisplayProfile(Activity activity, String phoneNumber) {
        try {
            Cursor userCursor = activity.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.PHOTO_URI},
                    null, null, null);

            try {
                if (userCursor.moveToFirst()) {
                    return userCursor.getString(2);
                }
            } finally {
                userCursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The https send link is limited to the WhatsApp package, so no browser can take it;
     * resolveActivity checks whether that package handles it before starting. The phone number is
     * appended to the query string without encoding.
     */
    public static void openWa(Activity  activity, String phoneNumber) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phoneNumber));
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "WhatsApp in not installed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "WhatsApp in not installed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
