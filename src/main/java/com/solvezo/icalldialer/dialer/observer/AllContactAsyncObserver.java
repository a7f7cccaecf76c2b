/*
 * Loads every contact that has a phone number from the contacts provider on a background thread,
 * one bean per contact, and splits out the starred ones as favourites. startObserver runs
 * loadContacts on the io scheduler through a flatMap that emits no items. loadContacts fills local
 * lists, sorts both with compareContactBeans and only then assigns them to the fields, which the
 * listener receives on the main thread. Rows from accounts whose type contains "com.whatsapp" are
 * left out.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solvezo.icalldialer.dialer.model.ContactBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

public class AllContactAsyncObserver {
    private final Activity activity;
    /**
     * Empty until the first successful load; each load replaces the whole list rather than
     * appending to it.
     */
    private ArrayList<ContactBean> contacts=new ArrayList<ContactBean>();
    private ArrayList<ContactBean> favContacts=  new ArrayList<ContactBean>();
    public AllContactAsyncObserver(Activity activity){
        this.activity=activity;
    }

    public interface AllContactAsyncObserverListener {
        void onDone(ArrayList<ContactBean> contacts, ArrayList<ContactBean> favContacts);
    }
    /**
     * Upper-cases both display names and puts names starting with a letter before all others;
     * within a group it uses String.compareTo. So "bob" sorts before "Zed", and "Zed" before
     * "#Work" since '#' is not a letter. A display name must be non-null and non-empty, since
     * charAt(0) is read.
     */
    public static int compareContactBeans(ContactBean o1, ContactBean o2) {
        String name1 = o1.getDisplayName().toUpperCase();
        String name2 = o2.getDisplayName().toUpperCase();

        boolean isLetter1 = Character.isLetter(name1.charAt(0));
        boolean isLetter2 = Character.isLetter(name2.charAt(0));

        if (isLetter1 && isLetter2 || !isLetter1 && !isLetter2) {
            return  name1.compareTo(name2);
        }
        return isLetter1 ? -1 : 1;
    }
    public ObservableSource loadContacts(String s){
        ArrayList<ContactBean> contacts=new ArrayList<ContactBean>();
        ArrayList<ContactBean> favContacts=  new ArrayList<ContactBean>();
        ArrayList<String> distinct = new ArrayList();

        // Projection positions read below: 0 CONTACT_ID, 1 DISPLAY_NAME, 2 NUMBER, 3 _id, 4
        // ACCOUNT_TYPE, 5 PHOTO_URI, 6 LOOKUP_KEY, 7 DATA2 (phone type), 8 DATA3 (custom label), 9
        // STARRED. Values are read by position, so reordering this array moves values into the
        // wrong bean fields. Only phone MIME rows are selected.
        Cursor phones = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID,ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE,ContactsContract.Data.PHOTO_URI,ContactsContract.Data.LOOKUP_KEY,ContactsContract.Data.DATA2,ContactsContract.Data.DATA3,ContactsContract.Data.STARRED}, ContactsContract.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                "UPPER(" + ContactsContract.Data.DISPLAY_NAME + ") ASC");
        assert phones != null;
        if (phones.getCount()>0) {

            while(phones.moveToNext()){
                String contact_id = phones.getString(0);
                String id= phones.getString(3);
                String name = phones.getString(1);
                String phoneNumber = phones.getString(2);
                String accountType = phones.getString(4);
                String photoUri = phones.getString(5);
                String lookupKey = phones.getString(6);
                int isStarred = phones.getInt(9);
                // Keeps the first row per contact that has a non-empty number from a non-WhatsApp
                // account. A skipped WhatsApp row does not enter distinct, so a later row of the
                // same contact can still supply the bean. distinct is a list, so each contains
                // check scans every contact added so far.
                if(phoneNumber!=null && !phoneNumber.equals("")&&!distinct.contains(contact_id) &&(accountType==null || !accountType.contains("com.whatsapp"))){
                    distinct.add(contact_id);
                    ContactBean contactBean=new ContactBean();
                    contactBean.setContactId(contact_id);
                    // RawContacts._ID is the plain "_id" column, so on this Data query it holds
                    // the data row's id.
                    contactBean.setRowId(Long.parseLong(id));
                    contactBean.setPhoneNumber(phoneNumber);
                    contactBean.setDisplayName(name);
                    // getTypeLabel gives the localized name for the type in column 7, or the
                    // column 8 label when the type is TYPE_CUSTOM.
                    String numberType= (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), phones.getInt(7), phones.getString(8));  //Get the phone type like, mobile, home,etc
                    contactBean.setType(numberType);

                    contactBean.setOriginalName(name);
                    contactBean.setPhotoId(photoUri);
                    contactBean.setLookUpKey(lookupKey);
                    contacts.add(contactBean);
                    // The same bean object sits in both lists, so a change made through
                    // favContacts also shows in contacts.
                    if(isStarred==1){
                        contactBean.setIsStarred(1);
                        favContacts.add(contactBean);
                    }
                }
            }
        }
        phones.close();

        // The SQL order only sorts by upper-cased name. This sort also moves names not starting
        // with a letter after all lettered names.
        sortList(contacts);
        sortList(favContacts);
        this.contacts=contacts;
        this.favContacts=favContacts;

        return Observable.fromIterable(new ArrayList<String>());
    }
    public void sortList(ArrayList<ContactBean> list) {
        Collections.sort(list, AllContactAsyncObserver::compareContactBeans);
    }
    /**
     * The "" item only triggers the flatMap once. The Disposable is not kept, so a load cannot be
     * stopped once started.
     */
    public void startObserver(AllContactAsyncObserverListener allContactAsyncObserverListener){
        Observable.just("")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        return loadContacts(s);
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
                        // The caller still hears back, with the lists of the last complete load.
                        allContactAsyncObserverListener.onDone(contacts,favContacts);
                    }

                    @Override
                    public void onComplete() {
                        allContactAsyncObserverListener.onDone(contacts,favContacts);

                    }
                });
    }
}
