/*
 * Wraps an AndroidX ActivityResultLauncher so that the result callback can be chosen at launch
 * time, not only at registration. A factory registers the contract with the caller through the
 * private constructor, and every result is routed to whichever callback is stored at that moment.
 * launch with a non-null callback replaces the stored one, which then also serves later launches.
 * If no callback is stored, results are dropped.
 */
package com.solvezo.icalldialer.dialer.activityResult;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

public class BetterActivityResult<Input, Result> {

    private final ActivityResultLauncher<Input> launcher;

    /**
     * Holds the latest non-null callback from registration, from launch, or any value from
     * setOnActivityResult, which can also clear it.
     */
    private OnActivityResult<Result> onActivityResult;

    private BetterActivityResult(
            @NonNull ActivityResultCaller caller,
            @NonNull ActivityResultContract<Input, Result> contract,
            OnActivityResult<Result> onActivityResult) {

        this.onActivityResult = onActivityResult;

        // AndroidX only accepts registration before the caller reaches STARTED, so the factories
        // must run while the activity or fragment is being created.
        this.launcher =
                caller.registerForActivityResult(
                        contract, new ActivityResultCallback<Result>() {
                            @Override
                            public void onActivityResult(Result result) {
                                callOnActivityResult(result);
                            }
                        });
    }

    /**
     * A result arriving while no callback is set is silently discarded.
     */
    public void callOnActivityResult(Result result) {
        if (onActivityResult != null) {
            onActivityResult.onActivityResult(result);
        }
    }

    /**
     * The contract takes an Intent and returns an ActivityResult carrying the result code and data
     * Intent.
     */
    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(
            @NonNull ActivityResultCaller caller) {
        return registerForActivityResult(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public static <Input, Result> BetterActivityResult<Input, Result> registerForActivityResult(
            @NonNull ActivityResultCaller caller,
            @NonNull ActivityResultContract<Input, Result> contract) {
        return registerForActivityResult(caller, contract, null);
    }

    public static <Input, Result> BetterActivityResult<Input, Result> registerForActivityResult(
            @NonNull ActivityResultCaller caller,
            @NonNull ActivityResultContract<Input, Result> contract,
            OnActivityResult<Result> onActivityResult) {
        return new BetterActivityResult<>(caller, contract, onActivityResult);
    }

    public void launch(Input input) {
        launch(input, onActivityResult);
    }

    /**
     * A null argument keeps the previously stored callback instead of clearing it.
     */
    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        if (onActivityResult != null) {
            this.onActivityResult = onActivityResult;
        }
        launcher.launch(input);
    }

    public void setOnActivityResult(OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
    }


    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }
}
