/*
 * Shows the call history in two lists, all calls and missed calls, and switches between them with
 * a segmented button that fades one frame in and the other out. onCreate registers a
 * CallLogChangeObserver on the call log content URI, with descendants included, and starts the
 * first async load into loadRecentContacts, which builds both adapters and hides the progress
 * overlay. Later call log changes arrive in onChange, which reloads through refreshCallLog and
 * passes the data to refreshRecent to update the existing adapters. onDestroy unregisters the
 * observer.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.adapter.RecentAdapter;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.observer.CallLogAsyncObserver;
import com.solvezo.icalldialer.dialer.services.CallLogChangeObserver;
import com.solvezo.icalldialer.dialer.views.AutofitRecyclerView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class CallLogActivity extends AppCompatActivity implements CallLogChangeObserver.CallLogChangeListener {

    private Toolbar toolbar;
    private SegmentedButtonGroup buttonGroup_recent;
    private AutofitRecyclerView recent_all_recycler_view;
    private LinearLayout recent_all_emptyLayout, recent_missed_emptyLayout;
    private AutofitRecyclerView recent_missed_recycler_view;
    private FrameLayout frame_all, frame_missed;
    private RelativeLayout loutProgressBar, back_layout;
    private RecentAdapter recentAllAdapter, recentMissedAdapter;
    private CallLogChangeObserver callLogChangeObserver;
    private AppBarLayout appbarLayout;
    private View viewBottomLine;

    private void findByID() {
        toolbar = findViewById(R.id.toolbar);
        appbarLayout = findViewById(R.id.appbarLayout);
        viewBottomLine = findViewById(R.id.viewBottomLine);
        back_layout = findViewById(R.id.back_layout);
        buttonGroup_recent = findViewById(R.id.buttonGroup_recent);
        loutProgressBar = findViewById(R.id.loutProgressBar);
        frame_all = findViewById(R.id.frame_all);
        frame_missed = findViewById(R.id.frame_missed);
        recent_all_recycler_view = findViewById(R.id.recent_all_recycler_view);
        recent_missed_recycler_view = findViewById(R.id.recent_missed_recycler_view);
        recent_all_emptyLayout = findViewById(R.id.recent_all_emptyLayout);
        recent_missed_emptyLayout = findViewById(R.id.recent_missed_emptyLayout);
    }

    /**
     * Fades the view out over 250 ms and sets it to GONE only when the fade ends, so the hidden
     * frame stops taking space and touches.
     */
    private void hide(final View view) {
        view.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnClick() {
        // Dims the back button to 30% while pressed. Returning false lets the click listener still
        // run.
        back_layout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                back_layout.setAlpha(0.3f);
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                back_layout.setAlpha(1f);
            }
            return false;
        });
        back_layout.setOnClickListener(v -> {
            onBackPressed();
        });

        buttonGroup_recent.setSelectionAnimationDuration(200);
        // Position 0 shows the all-calls frame; any other position shows the missed-calls frame.
        buttonGroup_recent.setOnPositionChangedListener(position -> {
            if (position == 0) {
                show(frame_all);
                hide(frame_missed);
            } else {
                show(frame_missed);
                hide(frame_all);
            }

        });
    }

    /**
     * The view is made VISIBLE before the fade-in so the animation can be seen, including after
     * hide has left it GONE.
     */
    private void show(final View view) {
        view.setVisibility(View.VISIBLE);
        // Setting this listener replaces the one hide put on the view's shared animator, so the
        // end of this fade-in does not set the view to GONE.
        view.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Each adapter is created only on the first call. If an adapter already exists, the list
     * passed in for it is ignored, so later data must go through refreshRecent.
     */
    public void loadRecentContacts(ArrayList<ContactHistoryBean> allDataList, ArrayList<ContactHistoryBean> missedDataList) {
        if (recentAllAdapter == null) {
            recent_all_recycler_view.setLayoutManager(new LinearLayoutManager(this));
            recentAllAdapter = new RecentAdapter(CallLogActivity.this, allDataList, false);
            recent_all_recycler_view.setAdapter(recentAllAdapter);

            recent_all_recycler_view.setEmptyView(recent_all_emptyLayout);
        }
        if (recentMissedAdapter == null) {
            recent_missed_recycler_view.setLayoutManager(new LinearLayoutManager(CallLogActivity.this));
            recentMissedAdapter = new RecentAdapter(CallLogActivity.this, missedDataList, false);
            recent_missed_recycler_view.setAdapter(recentMissedAdapter);
            recent_missed_recycler_view.setEmptyView(recent_missed_emptyLayout);
        }
        loutProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onChange(String changeType) {
        // The change type is ignored; every change triggers a full reload of both lists.
        refreshCallLog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        findByID();
        setOnClick();

        callLogChangeObserver = new CallLogChangeObserver(this);
        // Passing true also delivers changes to URIs below the call log URI. Each change reaches
        // onChange.
        getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogChangeObserver);
        // This is the initial load. refreshCallLog() makes the same call.
        CallLogAsyncObserver observer = new CallLogAsyncObserver(this, false, false);
        observer.startObserver(new CallLogAsyncObserver.CallLogAsyncObserverListener() {
            @Override
            public void onDone(ArrayList<ContactHistoryBean> allDataList, ArrayList<ContactHistoryBean> missedDataList) {
                // Logs the sizes of both lists before they are handed to loadRecentContacts.
                Log.d("TAGZXC", allDataList.size() + "cc");
                Log.d("TAGZXC", missedDataList.size() + "bb");
                loadRecentContacts(allDataList, missedDataList);
            }
        });

        appbarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int scrollRange = appBarLayout.getTotalScrollRange();
            // Fully collapsed when the absolute offset equals the scroll range. For example, a
            // range of 150 with an offset of -150 shows the bottom line, while an offset of 0 or
            // -40 hides it. The toolbar is white in every case.
            if (Math.abs(verticalOffset) - scrollRange == 0) {
                //Collapsed area
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
                viewBottomLine.setVisibility(View.VISIBLE);
            } else if (verticalOffset == 0) {
                //Expand area
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
                viewBottomLine.setVisibility(View.GONE);
            } else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.white, null));
                viewBottomLine.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers the case where onCreate did not reach the registration.
        if (callLogChangeObserver != null) {
            getContentResolver().unregisterContentObserver(callLogChangeObserver);
        }
    }

    /**
     * Runs the same load as onCreate but sends the result to refreshRecent, which updates the
     * adapters that already exist instead of building new ones.
     */
    public void refreshCallLog() {
        CallLogAsyncObserver observer = new CallLogAsyncObserver(this, false, false);
        observer.startObserver(new CallLogAsyncObserver.CallLogAsyncObserverListener() {
            @Override
            public void onDone(ArrayList<ContactHistoryBean> allDataList, ArrayList<ContactHistoryBean> missedDataList) {
                refreshRecent(allDataList, missedDataList);
            }
        });
    }

    public void refreshRecent(ArrayList<ContactHistoryBean> data, ArrayList<ContactHistoryBean> data_missed) {
        // If a change arrives before the first load has built an adapter, that list is skipped
        // here, and the first load fills it later.
        if (recentAllAdapter != null) {
            recentAllAdapter.refresh(data);
        }
        if (recentMissedAdapter != null) {
            recentMissedAdapter.refresh(data_missed);
        }
        // The progress overlay is hidden here as well, so a refresh that finishes before the first
        // load still removes it.
        loutProgressBar.setVisibility(View.GONE);
    }
}
