/*
 * Blocks every distinct phone number stored for one contact on a background thread, then tells the
 * caller on the main thread that it is done. startObserver starts an RxJava chain whose flatMap
 * runs addContactNumbersToBlocklist on the io scheduler. That method does its work as a side
 * effect and returns an empty source, so the chain emits no items and only completes. On an error
 * the stack trace is printed and the listener is not called.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solvezo.icalldialer.dialer.model.ContactDetailModel;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AddBlockAsyncObserver {
    private final Activity activity;
    private final String contact_id;
    /**
     * Numbers this instance has already handed to the block list, kept with their original
     * spacing. The list is never cleared, so a second run on the same instance skips every number
     * the first run handled.
     */
    private final ArrayList<ContactDetailModel> items=new ArrayList<ContactDetailModel>();


    public interface AddBlockAsyncObserverListener {
        void onDone();
    }

    public AddBlockAsyncObserver(Activity activity, String contact_id){
        this.activity=activity;
        this.contact_id=contact_id;
    }

    /**
     * Queries the phone data rows whose CONTACT_ID equals contact_id and passes each new non-empty
     * number to PhoneBookUtils.addToBlocklist. The argument s is not read, and the empty
     * Observable returned lets the flatMap complete at once.
     */
    public ObservableSource addContactNumbersToBlocklist(String s){
        Cursor phones = activity.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?" , new String[] {contact_id}, null);
        if (phones != null && phones.getCount()>0) {
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString( phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) );
                if(!phoneNumber.equals("")){
                    boolean check=false;
                    for(int j=0;j<items.size();j++){
                        // Both sides have all whitespace removed and are compared ignoring case,
                        // so "+1 555 0100" matches an earlier "+15550100". The loop goes on past a
                        // match, which only sets check again.
                        if(items.get(j).number.replaceAll("\\s+","").equalsIgnoreCase(phoneNumber.replaceAll("\\s+",""))){
                            check=true;
                        }
                    }
                    if(!check){
                        items.add( new ContactDetailModel(phoneNumber, null, false));
                        PhoneBookUtils.addToBlocklist(activity, phoneNumber);
                    }
                }
            }
        }
        // Closed also when the contact has no phone rows.
        if (phones != null) phones.close();
        return Observable.fromIterable(new ArrayList<String>());
    }
    public void startObserver(AddBlockAsyncObserverListener addBlockAsyncObserverListener){
        // The "" item exists only to trigger the flatMap once. The Disposable given to onSubscribe
        // is not kept, so a started run goes on to its end.
        Observable.just("")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        return addContactNumbersToBlocklist(s);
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

                    }

                    @Override
                    public void onComplete() {
                        addBlockAsyncObserverListener.onDone();

                    }
                });
    }
}
