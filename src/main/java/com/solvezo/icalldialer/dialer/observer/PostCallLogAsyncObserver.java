package com.solvezo.icalldialer.dialer.observer;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Runs the call-log source on an io thread and hands the collected list back on the main thread.
 */
public class PostCallLogAsyncObserver {
    private ArrayList<ContactHistoryBean> list_menu_all = new ArrayList<ContactHistoryBean>();

    private final String number;
    private final Context context;
    public interface CallLogAsyncObserverListener {
        void onDone(ArrayList<ContactHistoryBean> list);
    }

    public PostCallLogAsyncObserver(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    public ObservableSource getCallLogSource(String s){
        return null;
    }

    /**
     * onDone is called on the main thread and only after completion; on error the trace is printed
     * and the listener is never called.
     */
    public void startObserver(CallLogAsyncObserverListener callLogAsyncObserverListener) {
        Observable.just("")
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return getCallLogSource((String) o);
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
                        // The field list is passed itself, not a copy, so later changes to it are
                        // visible to the listener.
                        callLogAsyncObserverListener.onDone(list_menu_all);
                    }
                });
    }

    /**
     * Returns null when either argument is null or empty, or when packageName is not a flattened
     * "package/class" name.
     */
    public final PhoneAccountHandle composePhoneAccountHandle(String packageName, String iccId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(iccId)) {
            return null;
        }

        ComponentName componentName = (packageName == null) ? null : ComponentName.unflattenFromString(packageName);
        return (componentName == null || iccId == null) ? null : new PhoneAccountHandle(componentName, iccId);
    }
}
