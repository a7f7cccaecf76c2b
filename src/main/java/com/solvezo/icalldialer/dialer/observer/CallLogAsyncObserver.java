/*
 * Reads the device call log on a background thread, newest call first, and splits it into missed
 * calls and all other calls as ContactHistoryBean entries, which the caller gets on the main
 * thread. startObserver runs loadCallLogs on the io scheduler through a flatMap that emits no
 * items. loadCallLogs builds local lists and only at the end assigns them to the fields that
 * onComplete and onError hand to the listener. The query follows one of three paths: manufacturer
 * "samsung", other makers before Android M, and other makers from M on. The Samsung path and the
 * non-Samsung M+ path also look up a SIM display name through each call's phone account handle and
 * SubscriptionManager.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CallLogAsyncObserver {
    private final Context context;
    /**
     * When true the query reads at most the 20 newest calls, and the non-Samsung M+ path leaves "
     * | SIM:" out of the detail text.
     */
    private final boolean limit;
    private final boolean fromNotification;
    /**
     * Non-missed calls from the last complete load, newest first. The list is replaced, never
     * appended to, so repeated runs do not duplicate entries.
     */
    private ArrayList<ContactHistoryBean> list_menu_all = new ArrayList<>();
    /**
     * Only calls whose TYPE is MISSED_TYPE, in the same newest-first order.
     */
    private ArrayList<ContactHistoryBean> list_menu_missed = new ArrayList<>();
    public interface CallLogAsyncObserverListener{
        void onDone(ArrayList<ContactHistoryBean> list_menu_all,ArrayList<ContactHistoryBean> list_menu_missed);
    }
    public CallLogAsyncObserver(Context context,boolean limit, boolean fromNotification){
        this.context=context;
        this.limit=limit;
        this.fromNotification=fromNotification;
    }

    /**
     * Without READ_CALL_LOG nothing is queried and the fields keep their previous lists, so the
     * listener gets those again. The argument s is not read, and the empty Observable returned
     * makes the flatMap complete without items.
     */
    public ObservableSource loadCallLogs(String s){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED){
            ArrayList<ContactHistoryBean> list_menu_all = new ArrayList<>();
            ArrayList<ContactHistoryBean> list_menu_missed = new ArrayList<>();
            String strOrder;
            // The row cap rides in the call log's "limit" URI parameter, since newer platforms
            // reject a LIMIT inside the sort order; with limit set, at most 20 of the newest calls
            // are read.
            Uri callsUri = CallLog.Calls.CONTENT_URI;
            if(limit){
               callsUri = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "20").build();
            }
            // Sorting by DATE descending puts the newest call first, which is also what makes the
            // 20-row cap keep the most recent calls.
            strOrder = CallLog.Calls.DATE + " DESC";
            // Build.MANUFACTURER is lower-cased and compared in full, so only the exact name
            // "samsung" takes the last branch.
            if(!Build.MANUFACTURER.toLowerCase().equals("samsung")){
            // Before M the phone-account columns are not queried. The detail text takes the form
            // "Calling:" + cachedName + " | " + duration, for example "Calling:Ann | 42" for a
            // 42-second call. A null cached name is concatenated as the text "null".
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                // TYPE appears twice in this projection. Columns are looked up by name below, so
                // the repeat does not shift any index.
                Cursor managedCursor = context.getContentResolver().query(callsUri,
                        new String[]{
                                CallLog.Calls.CACHED_PHOTO_ID,
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.CACHED_NUMBER_LABEL,
                                CallLog.Calls.TYPE,
                                CallLog.Calls.DATE,
                                CallLog.Calls.DURATION,
                                CallLog.Calls.CACHED_NUMBER_TYPE,
                                CallLog.Calls.TYPE,
                                CallLog.Calls._ID,
                                CallLog.Calls.CACHED_LOOKUP_URI},
                        null, null, strOrder);
                // Indexes are resolved once per cursor by column name rather than position, so the
                // projection order can change without touching the reads below.
                int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int nameIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int numberTypeIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
                int photoIdIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID);
                int durationIndex = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                int dateIndex = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                int numberLabelIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
                int idIndex = managedCursor.getColumnIndex(CallLog.Calls._ID);
                int lookupUriIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI);

                // Each holder is overwritten on every row, so no value carries from one call to
                // the next.
                String number = "";
                String cachedName = "";
                String numberType = "";
                String photoId = "";
                String duration = "";
                String numberLabel = "";
                String lookupUri = "";
                String callLogId = "";
                long dateMillis = 0;
                while (managedCursor.moveToNext()) {
                    // DATE holds epoch milliseconds. A value that does not parse as a long throws,
                    // and the run ends in onError with the previous lists.
                    dateMillis = Long.parseLong(managedCursor.getString(dateIndex));
                    number = managedCursor.getString(numberIndex);
                    cachedName = managedCursor.getString(nameIndex);
                    numberType = managedCursor.getString(numberTypeIndex);
                    photoId = managedCursor.getString(photoIdIndex);
                    duration = managedCursor.getString(durationIndex);
                    numberLabel = managedCursor.getString(numberLabelIndex);
                    callLogId = managedCursor.getString(idIndex);
                    lookupUri = managedCursor.getString(lookupUriIndex);

                    int callTypeCode = Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE)));




                    // The cached photo id is the fallback; whenever the row has a cached lookup
                    // URI, that URI replaces it as the bean's photo URI.
                    Uri photoUri = Uri.parse(photoId);
                    if (lookupUri != null) {
                        photoUri = Uri.parse(lookupUri);
                    }

                    // A call whose type equals MISSED_TYPE goes only to list_menu_missed, and
                    // every other type (incoming, outgoing and the rest) goes only to
                    // list_menu_all. The permission is checked again per row, so a row read after
                    // READ_CALL_LOG is revoked is dropped from both lists.
                    if (callTypeCode != CallLog.Calls.MISSED_TYPE && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        // withDuration turns the DURATION text into the formatted duration on the
                        // bean's first detail entry.
                        list_menu_all.add(withDuration(new ContactHistoryBean(number, "Calling:" + cachedName + " | " + duration, dateMillis, callTypeCode, cachedName, photoUri,numberLabel,callLogId,numberType), duration));
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        list_menu_missed.add(withDuration(new ContactHistoryBean(number, "Calling:" + cachedName + " | " + duration, dateMillis, callTypeCode, cachedName, photoUri,numberLabel,callLogId,numberType), duration));
                    }
                }
                managedCursor.close();
            }else {
                // Both branches of this ternary list the same columns, including PHONE_ACCOUNT_ID
                // and PHONE_ACCOUNT_COMPONENT_NAME, which composePhoneAccountHandle needs.
                String[] projection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                            new String[]{
                                    CallLog.Calls.CACHED_PHOTO_ID,
                                    CallLog.Calls.NUMBER,
                                    CallLog.Calls.CACHED_NAME,
                                    CallLog.Calls.CACHED_NUMBER_LABEL,
                                    CallLog.Calls.TYPE,
                                    CallLog.Calls.DATE,
                                    CallLog.Calls.DURATION,
                                    CallLog.Calls.CACHED_NUMBER_TYPE,
                                    CallLog.Calls.TYPE,
                                    CallLog.Calls._ID,
                                    CallLog.Calls.CACHED_LOOKUP_URI,
                                    CallLog.Calls.PHONE_ACCOUNT_ID,
                                    CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME,
                            }
                            : new String[]{
                                    CallLog.Calls.CACHED_PHOTO_ID,
                                    CallLog.Calls.NUMBER,
                                    CallLog.Calls.CACHED_NAME,
                                    CallLog.Calls.CACHED_NUMBER_LABEL,
                                    CallLog.Calls.TYPE,
                                    CallLog.Calls.DATE,
                                    CallLog.Calls.DURATION,
                                    CallLog.Calls.CACHED_NUMBER_TYPE,
                                    CallLog.Calls.TYPE,
                                    CallLog.Calls._ID,
                                    CallLog.Calls.CACHED_LOOKUP_URI,
                                    CallLog.Calls.PHONE_ACCOUNT_ID,
                                    CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME,
                            });
                    Cursor managedCursor = context.getContentResolver().query(callsUri,
                            projection,
                            null, null, strOrder);
                    assert managedCursor != null;
                    int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int nameIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                    int numberTypeIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
                    int photoIdIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID);
                    int durationIndex = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                    int dateIndex = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                    int numberLabelIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
                    int idIndex = managedCursor.getColumnIndex(CallLog.Calls._ID);
                    int lookupUriIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI);

                    String number = "";
                    String cachedName = "";
                    String numberType = "";
                    String photoId = "";
                    String duration = "";
                    String numberLabel = "";
                    String lookupUri = "";
                    String callLogId = "";
                    long dateMillis = 0;
                    while (managedCursor.moveToNext()) {
                        dateMillis = Long.parseLong(managedCursor.getString(dateIndex));
                        number = managedCursor.getString(numberIndex);
                        cachedName = managedCursor.getString(nameIndex);
                        numberType = managedCursor.getString(numberTypeIndex);
                        photoId = managedCursor.getString(photoIdIndex);
                        duration = managedCursor.getString(durationIndex);
                        numberLabel = managedCursor.getString(numberLabelIndex);
                        callLogId = managedCursor.getString(idIndex);
                        lookupUri = managedCursor.getString(lookupUriIndex);

                        int callTypeCode = Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE)));

                        Uri photoUri = Uri.parse(photoId);
                        if (lookupUri != null) {
                            photoUri = Uri.parse(lookupUri);
                        }
                        // This path is entered only from M on, so the handle is always composed
                        // here. It is null when either account column is empty or the component
                        // name cannot be parsed, and then simName stays "".
                        PhoneAccountHandle handle = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            handle = composePhoneAccountHandle(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME)), managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID)));
                        }
                        // SubscriptionManager is obtained for every row.
                        // getActiveSubscriptionInfoList may return null, which the loop condition
                        // below checks on each pass.
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        String simName = "";

                        String simSuffix = "";

                        // The SIM name comes from the active subscription whose id, as text,
                        // equals the handle id; it stays "" when none matches, when the handle id
                        // is not a subscription id (an ICCID, say) or when no SIM is active.
                        if (handle != null) {
                            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                            for (int i = 0; subscriptionInfoList != null && i < subscriptionInfoList.size(); i++) {
                                SubscriptionInfo si = subscriptionInfoList.get(i);
                                if (!String.valueOf(si.getSubscriptionId()).equals(handle.getId()))
                                    continue;
                                // The first matching subscription wins. Its display name is a
                                // CharSequence and is turned into a String for the detail text.
                                simName = si.getDisplayName().toString();
                                break;
                            }

                        }
                        // Example: cachedName "Ann" and SIM name "Work" give "Ann | SIM:Work" when
                        // limit is false. With no matching SIM the text is "Ann | SIM:", and with
                        // limit true it is just "Ann".
                        if(!limit ){
                            simSuffix=" | SIM:"+simName;
                        }

                        // Same routing and per-row permission check as on the pre-M path.
                        if (callTypeCode != CallLog.Calls.MISSED_TYPE && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            list_menu_all.add(withDuration(new ContactHistoryBean(number, cachedName + simSuffix, dateMillis, callTypeCode, cachedName, photoUri,numberLabel,callLogId,numberType), duration));
                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            list_menu_missed.add(withDuration(new ContactHistoryBean(number, cachedName + simSuffix, dateMillis, callTypeCode, cachedName, photoUri,numberLabel,callLogId,numberType), duration));
                        }
                    }
                    managedCursor.close();
                }
            }else{
                // Samsung devices: rows are handled as on the non-Samsung M+ path, except that
                // simSuffix is never set here. So the detail text is the cached name alone,
                // whatever the limit flag or SIM.
                String[] projection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        new String[]{
                                CallLog.Calls.CACHED_PHOTO_ID,
                                CallLog.Calls.NUMBER,
                                CallLog.Calls.CACHED_NAME,
                                CallLog.Calls.CACHED_NUMBER_LABEL,
                                CallLog.Calls.TYPE,
                                CallLog.Calls.DATE,
                                CallLog.Calls.DURATION,
                                CallLog.Calls.CACHED_NUMBER_TYPE,
                                CallLog.Calls.TYPE,
                                CallLog.Calls._ID,
                                CallLog.Calls.CACHED_LOOKUP_URI,
                                CallLog.Calls.PHONE_ACCOUNT_ID,
                                CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME,
                        }
                        : new String[]{

                });
                // Uses the same callsUri and newest-first order as the other paths, so the 20-row
                // cap applies here too.
                Cursor managedCursor = context.getContentResolver().query(callsUri,
                        projection,
                        null, null, strOrder);
                assert managedCursor != null;
                int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int nameIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int numberTypeIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
                int photoIdIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID);
                int durationIndex = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                int dateIndex = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                int numberLabelIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
                int idIndex = managedCursor.getColumnIndex(CallLog.Calls._ID);
                int lookupUriIndex = managedCursor.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI);

                String number="";
                String cachedName="";
                String numberType="";
                String photoId="";
                String duration="";
                String numberLabel="";
                String lookupUri="";
                String callLogId="";
                long dateMillis=0;
                // Same per-row reads as on the other paths; a DATE or TYPE that does not parse
                // throws and ends the run in onError.
                while (managedCursor.moveToNext()) {
                    dateMillis = Long.parseLong(managedCursor.getString(dateIndex));
                    number = managedCursor.getString(numberIndex);
                    cachedName = managedCursor.getString(nameIndex);
                    numberType = managedCursor.getString(numberTypeIndex);
                    photoId = managedCursor.getString(photoIdIndex);
                    duration = managedCursor.getString(durationIndex);
                    numberLabel = managedCursor.getString(numberLabelIndex);
                    callLogId = managedCursor.getString(idIndex);
                    lookupUri = managedCursor.getString(lookupUriIndex);

                    int callTypeCode = Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE)));

                    Uri photoUri = Uri.parse(photoId);
                    if (lookupUri != null) {
                        photoUri = Uri.parse(lookupUri);
                    }
                    // Unlike the non-Samsung M+ branch, this path is not limited to M and later,
                    // so this SDK check decides whether a handle is built at all. Below M the
                    // handle stays null.
                    PhoneAccountHandle handle = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        handle = composePhoneAccountHandle(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME)), managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID)));
                    }
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                    String simName = "";

                    String simSuffix = "";

                    if (handle != null) {
                        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                        for (int i = 0; subscriptionInfoList != null && i < subscriptionInfoList.size(); i++) {
                            SubscriptionInfo si = subscriptionInfoList.get(i);
                            if (!String.valueOf(si.getSubscriptionId()).equals(handle.getId()))
                                continue;
                            simName = si.getDisplayName().toString();
                            break;
                        }

                    }


                    // Missed calls go to list_menu_missed and all others to list_menu_all, with
                    // the permission re-checked per row.
                    if (callTypeCode != CallLog.Calls.MISSED_TYPE && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        list_menu_all.add(withDuration(new ContactHistoryBean(number,  cachedName + simSuffix, dateMillis, callTypeCode, cachedName, photoUri,numberLabel,callLogId,numberType), duration));
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        list_menu_missed.add(withDuration(new ContactHistoryBean(number, cachedName + simSuffix, dateMillis, callTypeCode, cachedName, photoUri,numberLabel,callLogId,numberType), duration));
                    }
                }
                managedCursor.close();
            }
            // Assigned only after every row is read, so the listener never sees a half-built list.
            // On an exception the previous lists stay in place for onError.
            this.list_menu_all=list_menu_all;
            this.list_menu_missed=list_menu_missed;
        }
        return Observable.fromIterable(new ArrayList<String>());
    }
    /**
     * Rebuilds the handle from a flattened component name "package/class" and an account id. For
     * example, "com.example/.CallService" with id "1" gives a handle for com.example.CallService
     * and "1". Returns null when either string is null or empty, or when unflattenFromString
     * cannot parse the name, such as a string with no '/'.
     */
    public final PhoneAccountHandle composePhoneAccountHandle(String componentNameString, String accountIdString) {
        if (TextUtils.isEmpty(componentNameString) || TextUtils.isEmpty(accountIdString)) {
            return null;
        }
        ComponentName componentName = componentNameString == null ? null : ComponentName.unflattenFromString(componentNameString);
        return (componentName == null || accountIdString == null) ? null : new PhoneAccountHandle(componentName, accountIdString);
    }



    /**
     * Gives the bean's one call its duration, formatted from the DURATION column's seconds as the
     * details and post-call screens show it, for example "95" as "1 min 35 sec".
     */
    static ContactHistoryBean withDuration(ContactHistoryBean bean, String seconds) {
        // Precondition: getDetails() holds at least one entry; the formatted duration goes on the
        // first.
        bean.getDetails().get(0).callDuration = PhoneBookUtils.convertStringDuration(seconds);
        return bean;
    }

    /**
     * The "" item only triggers the flatMap once. The Disposable is not kept, so a started load
     * runs to its end before the listener is called on the main thread.
     */
    public void startObserver(CallLogAsyncObserverListener callLogAsyncObserverListener){
        Observable.just("")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        return loadCallLogs(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The caller still hears back, with the lists of the last complete load.
                        callLogAsyncObserverListener.onDone(list_menu_all,list_menu_missed);

                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread; after an error onError calls onDone instead.
                        callLogAsyncObserverListener.onDone(list_menu_all,list_menu_missed);

                    }
                });
    }
}
