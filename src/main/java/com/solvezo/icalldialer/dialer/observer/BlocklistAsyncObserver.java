/*
 * Reads the system blocked-numbers list on a background thread, pairs each number with the contact
 * name and photo found through PhoneBookUtils, and gives the list to the caller on the main
 * thread. startObserver runs loadBlockedNumbers on the io scheduler through a flatMap that emits
 * no items, so only completion reaches the observer. On an error the stack trace is printed and
 * the listener is not called.
 */
package com.solvezo.icalldialer.dialer.observer;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BlockedNumberContract;

import com.solvezo.icalldialer.dialer.model.BlockListModel;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class BlocklistAsyncObserver {
    private final Activity activity;
    /**
     * Filled by loadBlockedNumbers and never cleared, so a second run on the same instance appends
     * a second copy of every entry.
     */
    private final ArrayList<BlockListModel> blockListModels = new ArrayList<BlockListModel>();
    public interface BlocklistAsyncObserverListener {
        void onDone(ArrayList<BlockListModel> blockList);
    }

    public BlocklistAsyncObserver(Activity activity){
        this.activity=activity;
    }
    /**
     * Of the three projected columns only index 1, the number as originally entered, is read. A
     * null cursor leaves the list unchanged and the chain still completes. The argument s is not
     * read.
     */
    public ObservableSource loadBlockedNumbers(String s){
        Cursor cursor = activity.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI, new String[]{BlockedNumberContract.BlockedNumbers.COLUMN_ID, BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER}, null, null, null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String number=cursor.getString(1);
                String name = PhoneBookUtils.searchDisplayName(activity,number);
                String photo=PhoneBookUtils.searchDisplayProfile(activity,number);
                // A null photo string leaves photoUri null; otherwise the string is parsed as
                // given.
                Uri photoUri = null;
                if (photo != null)
                    photoUri = Uri.parse(photo);
                blockListModels.add(new BlockListModel(photoUri,name,number));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return Observable.fromIterable(new ArrayList<String>());
    }
    public void startObserver(BlocklistAsyncObserverListener blocklistAsyncObserverListener){
        Observable.just("")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        return loadBlockedNumbers(s);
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
                        // The field itself is passed, not a copy, so a later run on this instance
                        // changes the list the caller holds.
                        blocklistAsyncObserverListener.onDone(blockListModels);
                    }
                });
    }
}
