/*
 * Reads one contact's e-mail addresses with their type labels on a background thread and gives
 * them to the caller on the main thread. startObserver runs loadContactEmails on the io scheduler
 * through a flatMap that emits no items. onComplete and onError both pass the items field to the
 * listener. Addresses are not checked for duplicates.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solvezo.icalldialer.dialer.model.ContactDetailModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ContactEmailAsyncObserver {
    private final Activity activity;
    private final String contact_id;
    /**
     * Accumulates across runs on the same instance and is never cleared; the listener receives
     * this list itself.
     */
    private final ArrayList<ContactDetailModel> items=new ArrayList<ContactDetailModel>();

    public interface ContactEmailAsyncObserverListener {
        void onDone(ArrayList<ContactDetailModel> items);
    }
    public ContactEmailAsyncObserver(Activity activity, String contact_id){
        this.activity=activity;
        this.contact_id=contact_id;
    }
    public ObservableSource loadContactEmails(String s){
        // Selects the e-mail rows whose CONTACT_ID equals contact_id; the null projection returns
        // all columns. The argument s is not read.
        Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contact_id}, null);
        if (emails != null && emails.getCount()>0) {
            while (emails.moveToNext()) {
                // DATA1 holds the address. Empty addresses are skipped, and a null one throws at
                // equals, ending the run in onError.
                String emailAddress = emails.getString( emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1) );
                if(!emailAddress.equals("")) {
                    // Phone.TYPE and Email.TYPE name the same shared type column, so reading it
                    // through Phone.TYPE yields the e-mail type for getTypeLabelResource.
                    String type = activity.getResources().getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(
                            emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))));
                    if (emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                        // For a custom type the label column is used as is, so type is null when
                        // no label was stored.
                        type = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                    }
                    items.add(new ContactDetailModel(emailAddress,type));
                }
            }
        }
        // Closed also when the contact has no e-mail rows.
        if (emails != null) emails.close();
        return Observable.fromIterable(new ArrayList<String>());
    }
    /**
     * The "" item only triggers the flatMap once; callbacks arrive on the main thread.
     */
    public void startObserver(ContactEmailAsyncObserverListener contactEmailAsyncObserverListener){
        Observable.just("")
                .flatMap(new Function<String,ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        return loadContactEmails(s);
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

                    // After a failure the listener still gets the addresses read before it.
                    @Override
                    public void onError(Throwable e) {
                        contactEmailAsyncObserverListener.onDone(items);
                    }

                    @Override
                    public void onComplete() {
                      contactEmailAsyncObserverListener.onDone(items);

                    }
                });
    }
}
