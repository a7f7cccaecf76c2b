/*
 * Shows the blocked numbers in a list and lets the user add one by typing it or by opening
 * FavActivity, with an interstitial ad shown on leaving or after an add. onCreate binds views,
 * wires the handlers and starts one ad load. Each onResume checks that the app is the default
 * dialer and then reloads the blocklist through BlocklistAsyncObserver into loadBlockContacts.
 * mInterstitialAd is shared by every handler: loadInter sets it, and the ad callbacks clear it.
 * Because loadInter runs only in onCreate, once the ad is dismissed or fails to show, later
 * actions in the same activity skip the ad and go straight to finish or onResume.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.adapter.BlockListAdapter;
import com.solvezo.icalldialer.dialer.model.BlockListModel;
import com.solvezo.icalldialer.dialer.observer.BlocklistAsyncObserver;
import com.solvezo.icalldialer.dialer.utils.DefaultUtils;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.views.AutofitRecyclerView;
import com.solvezo.icalldialer.screen.utils.Constants;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class BlockListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private AppBarLayout appbarLayout;
    private View viewBottomLine;
    private RelativeLayout back_layout;
    private MaterialTextView text_add;
    private AutofitRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private BlockListAdapter blockListAdapter;
    private MaterialTextView toolbarTitle;
    /**
     * These labels are copied into optionList in findByID. Their order sets the dialog positions
     * that the add handler checks: 0 means manual entry and 1 opens FavActivity.
     */
    private final String[] optionLabels = new String[]{"Add contact manually", "Import from contact"};
    private final ArrayList<String> optionList = new ArrayList<>();
    /**
     * Stays null until loadInter's callback delivers an ad, and goes back to null after a
     * dismissal or a failed show. Every handler null-checks it before showing.
     */
    private InterstitialAd mInterstitialAd;

    private void findByID() {
        toolbar = findViewById(R.id.toolbar);
        back_layout = findViewById(R.id.back_layout);
        text_add = findViewById(R.id.text_add);
        recyclerView = findViewById(R.id.recyclerView);
        emptyLayout = findViewById(R.id.emptyLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        appbarLayout = findViewById(R.id.appbarLayout);
        viewBottomLine = findViewById(R.id.viewBottomLine);
        optionList.addAll(Arrays.asList(optionLabels));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick() {

        // Dims the button to 30% while pressed and restores it on release or cancel. Returning
        // false lets the click listener still receive the tap.
        back_layout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                back_layout.setAlpha(1f);
            }
            return false;
        });
        back_layout.setOnClickListener(v -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                // The activity finishes right after show, without waiting for the callbacks.
                // onBackPressed, by contrast, finishes only inside its callbacks.
                finish();
                // The callback is attached after show. Its handlers clear the ad reference and the
                // shared interstitial flag in Constants.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        Constants.INSTANCE.setShowAdsInter(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        mInterstitialAd = null;
                        finish();
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Constants.INSTANCE.setShowAdsInter(true);
                    }
                });
            } else {
                finish();
            }
        });
        text_add.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                text_add.setAlpha(0.3f);
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                text_add.setAlpha(1f);
            }
            return false;
        });
        text_add.setOnClickListener(v -> {
            // Position 0 asks for a number and blocks it; position 1 opens FavActivity. Any other
            // position does nothing.
            DialogUtils.openOptionDialog(BlockListActivity.this, "Select Type", optionList, position -> {
                if (position == 0) {
                    DialogUtils.openNumberInputDialog(BlockListActivity.this, "Block call From", number -> {
                        // The blocklist write runs on a worker thread. The ad and the list reload
                        // are posted back to the UI thread once it finishes.
                        Thread thread = new Thread(() -> {
                            PhoneBookUtils.addToBlocklist(BlockListActivity.this, number);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mInterstitialAd != null) {
                                        mInterstitialAd.show(BlockListActivity.this);
                                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                mInterstitialAd = null;
                                                Constants.INSTANCE.setShowAdsInter(false);
                                                // onResume is called directly so its default-dialer
                                                // check runs again and the list is reloaded with the
                                                // new number, after the ad closes.
                                                onResume();
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                mInterstitialAd = null;
                                                onResume();
                                            }

                                            @Override
                                            public void onAdImpression() {
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                Constants.INSTANCE.setShowAdsInter(true);
                                            }
                                        });
                                    } else {
                                        // With no ad loaded, the list is reloaded at once.
                                        onResume();
                                    }

                                }
                            });
                        });
                        thread.start();
                    });

                }
                if (position == 1) {
                    startActivity(new Intent(BlockListActivity.this, FavActivity.class));
                }
            });
        });
    }

    /**
     * The first call creates the adapter, the layout manager and the empty view. Later calls, such
     * as each onResume reload, only pass the new list to the existing adapter through setNewData.
     */
    public void loadBlockContacts(ArrayList<BlockListModel> list) {
        if (blockListAdapter == null) {
            recyclerView.setEmptyView(emptyLayout);
            recyclerView.setLayoutManager(new LinearLayoutManager(BlockListActivity.this));
            blockListAdapter = new BlockListAdapter(BlockListActivity.this, list);
            recyclerView.setAdapter(blockListAdapter);
        } else {
            blockListAdapter.setNewData(list);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. The activity closes only through finish, either in
        // the ad callbacks after the ad closes or fails, or at once when no ad is loaded.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                    Constants.INSTANCE.setShowAdsInter(false);
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mInterstitialAd = null;
                    finish();
                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Constants.INSTANCE.setShowAdsInter(true);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        findByID();
        setOnClick();
        // Shows the toolbar title and the bottom line only when the app bar is fully collapsed.
        // For example, with a scroll range of 200, an offset of -200 gives 200 - 200 = 0, so both
        // are shown; offsets 0 and -80 hide them. The toolbar is set to white in every branch.
        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int scrollRange = appBarLayout.getTotalScrollRange();

            if (Math.abs(verticalOffset) - scrollRange == 0) {
                //Collapsed area
                toolbarTitle.setVisibility(View.VISIBLE);
                viewBottomLine.setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));

            } else if (verticalOffset == 0) {
                //Expand area
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));

            } else {
                toolbarTitle.setVisibility(View.GONE);
                viewBottomLine.setVisibility(View.GONE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
            }
        });
        // The ad loads once per activity instance, so at most one interstitial can be shown before
        // the reference is cleared.
        loadInter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the app is not the default dialer, this redirects to DefaultActivity and finishes.
        // The return skips the blocklist load.
        if (!DefaultUtils.isAppDefaultSet(this)) {
            startActivity(new Intent(BlockListActivity.this, DefaultActivity.class));
            finish();
            return;
        }
        BlocklistAsyncObserver observer = new BlocklistAsyncObserver(this);
        // The observer is created anew on every resume, and its result goes to loadBlockContacts.
        observer.startObserver(this::loadBlockContacts);
    }

    private void loadInter() {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.d("TAGU", "xxx");
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Clearing the reference makes every handler take its no-ad path.
                mInterstitialAd = null;
            }
        });
    }
}
