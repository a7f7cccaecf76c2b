/*
 * Loads the call history of a single number off the main thread and hands it to a listener on the
 * main thread. startObserver starts an Rx chain whose flatMap runs getCallLogSource on the io
 * scheduler. That method queries the call log, stores the beans in the list_menu_all field and
 * returns an empty source, so the chain goes straight to onComplete, which passes the field to the
 * listener. The field is the only state shared between the worker thread and the main thread.
 * composePhoneAccountHandle stands apart from this flow.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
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

public class PostCallLogAsyncObserver {
    /**
     * Holds the result of the latest query that had permission; it starts empty, so on a fresh
     * instance a denied permission yields an empty list.
     */
    private ArrayList<ContactHistoryBean> list_menu_all = new ArrayList<ContactHistoryBean>();

    private final String number;
    private final Context context;
    /**
     * Called once per startObserver run, on the main thread, and only if the chain completes
     * without error.
     */
    public interface CallLogAsyncObserverListener {
        void onDone(ArrayList<ContactHistoryBean> list);
    }

    public PostCallLogAsyncObserver(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    /**
     * Reads the call-log entries for number, newest first, with the columns of
     * CallLogAsyncObserver.loadCallLogs, into list_menu_all. Nothing is read without READ_CALL_LOG,
     * so the list stays empty. The returned source completes without items.
     */
    public ObservableSource getCallLogSource(String s){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // Filled locally and assigned to the field only after the cursor is closed, so the
            // field switches to a complete list in one step.
            ArrayList<ContactHistoryBean> list_menu_all = new ArrayList<>();
            Cursor managedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{
                            CallLog.Calls.CACHED_PHOTO_ID,
                            CallLog.Calls.NUMBER,
                            CallLog.Calls.CACHED_NAME,
                            CallLog.Calls.CACHED_NUMBER_LABEL,
                            CallLog.Calls.TYPE,
                            CallLog.Calls.DATE,
                            CallLog.Calls.DURATION,
                            CallLog.Calls.CACHED_NUMBER_TYPE,
                            CallLog.Calls._ID,
                            CallLog.Calls.CACHED_LOOKUP_URI},
                    CallLog.Calls.NUMBER + " = ?", new String[]{number}, CallLog.Calls.DATE + " DESC");
            // The photo is the contact's, a URI Glide can load, or null; every row has this number.
            String photo = PhoneBookUtils.getDisplayImage(context, number);
            // Parsed once outside the loop and shared by every bean, since all rows match the same
            // number.
            Uri photoUri = photo == null ? null : Uri.parse(photo);
            while (managedCursor.moveToNext()) {
                // DATE and TYPE are read as strings and parsed; a non-numeric value throws and
                // ends the chain in onError.
                long dateMillis = Long.parseLong(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE)));
                String cachedName = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                ContactHistoryBean bean = new ContactHistoryBean(
                        managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER)),
                        String.valueOf(cachedName), dateMillis,
                        Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE))),
                        cachedName, photoUri,
                        managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL)),
                        managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls._ID)),
                        managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE)));
                // CallLogAsyncObserver.withDuration receives the bean and the raw DURATION string,
                // and the list keeps whatever it returns.
                list_menu_all.add(CallLogAsyncObserver.withDuration(bean,
                        managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DURATION))));
            }
            managedCursor.close();
            this.list_menu_all = list_menu_all;
        }
        // Always empty: the results travel through the field, not as emitted items, so subscribers
        // see only onComplete.
        return Observable.fromIterable(new ArrayList<String>());
    }

    public void startObserver(CallLogAsyncObserverListener callLogAsyncObserverListener) {
        // The single seed item makes flatMap call getCallLogSource exactly once, on an io thread
        // because of subscribeOn.
        Observable.just("")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) {
                        return getCallLogSource(s);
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
                        // Errors, such as a parse failure, are only printed, and the listener is
                        // not called in this case.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        callLogAsyncObserverListener.onDone(list_menu_all);
                    }
                });
    }

    /**
     * Returns null when either argument is null or empty, or when componentNameString is not a
     * flattened "package/class" name.
     */
    public final PhoneAccountHandle composePhoneAccountHandle(String componentNameString, String accountIdString) {
        if (TextUtils.isEmpty(componentNameString) || TextUtils.isEmpty(accountIdString)) {
            return null;
        }

        // unflattenFromString needs a slash: "pkg/.Cls" gives a component, while "pkg" gives null
        // and therefore a null handle.
        ComponentName componentName = (componentNameString == null) ? null : ComponentName.unflattenFromString(componentNameString);
        return (componentName == null || accountIdString == null) ? null : new PhoneAccountHandle(componentName, accountIdString);
    }
}
