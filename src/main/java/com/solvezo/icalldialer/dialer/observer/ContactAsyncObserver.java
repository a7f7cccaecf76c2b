/*
 * Gathers one contact's phone numbers, each with a type label and blocked state, plus its
 * favourite flag, lookup key and photo bitmap, on a background thread, and returns them to the
 * caller on the main thread. startObserver runs loadContactDetails on the io scheduler through a
 * flatMap that emits no items. loadContactDetails writes straight into the fields, which
 * onComplete and onError pass to the listener. A number that matches an earlier one after
 * whitespace removal and case folding, with the same type label, is kept once. The photo is
 * fetched with a blocking Glide call, so this work belongs off the main thread.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;

import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.dialer.model.ContactDetailModel;
import com.solvezo.icalldialer.dialer.utils.DefaultUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ContactAsyncObserver {
    private final Activity activity;
    private final String contact_id;
    /**
     * Turns true once any kept row is starred and is never set back to false.
     */
    private boolean isFav=false;
    /**
     * Overwritten by every kept row, so it ends as the lookup key of the last one.
     */
    private String lookupKey=null;
    /**
     * Set by every kept row that has a photo URI, so the last such row wins; a failed load sets it
     * back to null.
     */
    private Bitmap thumb_bitmap=null;
    /**
     * Accumulates across runs on the same instance and is never cleared; the listener receives
     * this list itself.
     */
    private final ArrayList<ContactDetailModel> items=new ArrayList<ContactDetailModel>();


    public interface ContactAsyncObserverListener {
        void onDone(ArrayList<ContactDetailModel> items,boolean isFav,String lookupKey,Bitmap thumb_bitmap);
    }

    public ContactAsyncObserver(Activity activity, String contact_id){
        this.activity=activity;
        this.contact_id=contact_id;
    }

    /**
     * Only phone rows of this contact are read, and rows whose account type contains
     * "com.whatsapp" are skipped; a null account type is kept.
     */
    public ObservableSource loadContactDetails(String s){
        // Selects this contact's phone rows. The null projection returns all columns, which the
        // reads by name below rely on.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{contact_id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                "UPPER(" + ContactsContract.Data.DISPLAY_NAME + ") ASC");
        if (cursor != null && cursor.getCount()>0) {

            while(cursor.moveToNext()){
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                if(phoneNumber!=null && (accountType==null || !accountType.contains("com.whatsapp"))){
                    String photo = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI));

                    if(photo!=null){
                        try {
                            // submit().get() blocks this thread until Glide has decoded the image.
                            // Each kept row with a photo loads it again, so a contact with three
                            // numbers may load the same picture three times.
                            thumb_bitmap = Glide.with(activity).asBitmap().load(photo).submit().get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                            thumb_bitmap=null;
                        }
                    }
                    int isStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.STARRED));
                    if(!isFav){
                        if(isStarred==1){
                            isFav=true;
                        }
                    }
                    lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                    // Rows with an empty number still update the photo, favourite flag and lookup
                    // key, but add no item.
                    if(!phoneNumber.equals("")) {
                        boolean isBlocked = false;
                        // The blocked state is looked up only from Android N on and only when
                        // DefaultUtils.isAppDefaultSet returns true; otherwise every number is
                        // reported as not blocked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (DefaultUtils.isAppDefaultSet(activity)) {
                                isBlocked = PhoneBookUtils.isBlocked(activity, phoneNumber);
                            }
                        }
                        String type = activity.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(
                                cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))));
                        // Email.LABEL and Phone.LABEL name the same shared label column, so this
                        // reads the phone's custom label.
                        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                            type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                        }
                        // A custom type with no stored label falls back to "Custom".
                        if(type==null){
                            type = "Custom";

                        }
                        boolean check=false;
                        for(int j=0;j<items.size();j++){
                            // A number is skipped when an earlier item has the same type label and
                            // matches it once whitespace is removed and case is ignored. So "555
                            // 0100" Mobile merges with "5550100" Mobile, while the same number as
                            // Home and as Mobile gives two items.
                            if(items.get(j).number.replaceAll("\\s+","").equalsIgnoreCase(phoneNumber.replaceAll("\\s+",""))  && items.get(j).type.equals(type)){
                                check=true;
                            }
                        }
                        if(!check){
                            items.add(new ContactDetailModel(phoneNumber,type,isBlocked));
                        }
                    }
                }
            }
        }
        // Closed also when the contact has no phone rows.
        if (cursor != null) cursor.close();
        return Observable.fromIterable(new ArrayList<String>());
    }
    public void startObserver(ContactAsyncObserverListener contactAsyncObserverListener){

        // The "" item only triggers the flatMap once, and the Disposable is not kept.
        Observable.just("")
                .flatMap(new Function<String,ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        return loadContactDetails(s);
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
                        // The caller still hears back, with what was read before the failure.
                        contactAsyncObserverListener.onDone(items,isFav,lookupKey,thumb_bitmap);

                    }

                    @Override
                    public void onComplete() {
                        contactAsyncObserverListener.onDone(items,isFav,lookupKey,thumb_bitmap);

                    }
                });
    }
}
