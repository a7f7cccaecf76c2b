/*
 * Manages the recents section, which holds two call lists, all calls and missed calls, each in its
 * own frame. A segmented button group switches between them by fading one frame in and the other
 * out. loadRecentContacts builds each list once, and refreshRecent pushes new data after that;
 * calls made before loading are ignored. recentAllAdapter is public, and KeypadController reads
 * its first entry to fill an empty dial field. show() treats the missed calls as seen by resetting
 * the stored count and removing the notification, then raises the section.
 */
package com.solvezo.icalldialer.dialer.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.adapter.RecentAdapter;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.views.AutofitRecyclerView;
import com.solvezo.icalldialer.screen.service.notification.ColorCallNotificationListenerService;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class RecentController {

    private RelativeLayout layout_recent;
    private SegmentedButtonGroup buttonGroup_recent;
    private FrameLayout frame_all;
    private FrameLayout frame_missed;

    private AutofitRecyclerView recent_all_recycler_view, recent_missed_recycler_view;
    private LinearLayout recent_all_emptyLayout, recent_missed_emptyLayout;

    /**
     * Public so that other controllers can read the lists. Each is null until loadRecentContacts
     * has run.
     */
    public RecentAdapter recentAllAdapter, recentMissedAdapter;

    private final Activity activity;
    private final Preference preference;

    public RecentController(Activity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
        findByID();
        setOnClick();
    }

    private void findByID() {
        layout_recent = activity.findViewById(R.id.layout_recent);
        buttonGroup_recent = activity.findViewById(R.id.buttonGroup_recent);
        frame_all = activity.findViewById(R.id.frame_all);
        frame_missed = activity.findViewById(R.id.frame_missed);
        recent_all_recycler_view = activity.findViewById(R.id.recent_all_recycler_view);
        recent_missed_recycler_view = activity.findViewById(R.id.recent_missed_recycler_view);
        recent_all_emptyLayout = activity.findViewById(R.id.recent_all_emptyLayout);
        recent_missed_emptyLayout = activity.findViewById(R.id.recent_missed_emptyLayout);
    }

    /**
     * The frame is set to GONE only when the 250 ms fade ends. Setting it GONE at once would cut
     * the fade short, and leaving it VISIBLE would keep a transparent frame in the layout.
     */
    private void hide(View container) {
        container.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                container.setVisibility(View.GONE);
            }
        });
    }

    private void setOnClick() {
        // The 200 ms selection animation matches the length of the fade-in in show(View).
        buttonGroup_recent.setSelectionAnimationDuration(200);
        buttonGroup_recent.setOnPositionChangedListener(i -> {
            // Position 0 shows all calls; any other position shows missed calls.
            if (i == 0) {
                show(frame_all);
                hide(frame_missed);
            } else {
                show(frame_missed);
                hide(frame_all);
            }
        });
    }

    private void show(View container) {
        // The frame must be made visible first, because hide left it GONE at alpha 0 and the fade
        // back to 1 would otherwise not be seen.
        container.setVisibility(View.VISIBLE);
        container.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

    }

    /**
     * Each adapter is created only on the first call and keeps the lists passed then. Lists passed
     * on later calls are ignored, so updates belong in refreshRecent.
     */
    public void loadRecentContacts(ArrayList<ContactHistoryBean> conListAll, ArrayList<ContactHistoryBean> conListMissed) {

        Log.d("TAGZXC", "hi");
        if (recentAllAdapter == null) {
            recent_all_recycler_view.setEmptyView(recent_all_emptyLayout);
            recent_all_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
            OverScrollDecoratorHelper.setUpOverScroll(recent_all_recycler_view, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            recentAllAdapter = new RecentAdapter(activity, conListAll, true);
            recent_all_recycler_view.setAdapter(recentAllAdapter);
        }

        if (recentMissedAdapter == null) {
            recent_missed_recycler_view.setEmptyView(recent_missed_emptyLayout);
            recent_missed_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
            OverScrollDecoratorHelper.setUpOverScroll(recent_missed_recycler_view, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            recentMissedAdapter = new RecentAdapter(activity, conListMissed, true);
            recent_missed_recycler_view.setAdapter(recentMissedAdapter);
        }
    }

    public void refreshRecent(ArrayList<ContactHistoryBean> conListAll, ArrayList<ContactHistoryBean> conListMissed) {
        // Each list refreshes on its own. A list whose adapter does not exist yet is skipped.
        if (recentAllAdapter != null) {
            recentAllAdapter.refresh(conListAll);
        }
        if (recentMissedAdapter != null) {
            recentMissedAdapter.refresh(conListMissed);
        }
    }

    public void show() {
        // Opening recents counts as seeing the missed calls, so the stored count drops to 0 and
        // their notification is removed before the section is shown.
        preference.setInteger("missed_count", 0);
        ColorCallNotificationListenerService.removeMissedNotification(activity);
        layout_recent.setVisibility(View.VISIBLE);
        layout_recent.bringToFront();
    }

}
