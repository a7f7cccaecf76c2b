/*
 * Drives the favourites section of the activity's screen. Its views are looked up once when it is
 * built, and the add button opens FavActivity. The first loadFavContacts call sets up the list
 * with an empty view, a vertical layout and an overscroll effect, and hooks up tap and delete
 * handling. New data after that goes through refreshFav, which does nothing until loadFavContacts
 * has created the adapter, so loadFavContacts must run first. show() makes the section visible
 * over its siblings.
 */
package com.solvezo.icalldialer.dialer.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.CallHistoryDetailActivity;
import com.solvezo.icalldialer.dialer.activites.FavActivity;
import com.solvezo.icalldialer.dialer.adapter.FavouriteListAdapter;
import com.solvezo.icalldialer.dialer.model.ContactBean;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.views.AutofitRecyclerView;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class FavController {

    private AutofitRecyclerView favContactsView;
    private RelativeLayout fav_layout;
    private LinearLayout emptyLayout;
    private ImageView add_new;

    private final Activity activity;
    private FavouriteListAdapter favouriteListAdapter;

    /**
     * The activity's layout must already be set, because findByID looks the views up right away
     * and setOnClick then uses add_new.
     */
    public FavController(Activity activity) {
        this.activity = activity;
        findByID();
        setOnClick();
    }

    private void findByID() {
        favContactsView = activity.findViewById(R.id.fav_recycler_view);
        fav_layout = activity.findViewById(R.id.fav_layout);
        emptyLayout = activity.findViewById(R.id.emptyLayout);
        add_new = activity.findViewById(R.id.add_new);
    }

    private void setOnClick() {
        add_new.setOnClickListener(view -> {
            Intent intent = new Intent(activity, FavActivity.class);
            intent.putExtra("isFav", true);
            activity.startActivity(intent);
            // The slide transition is set straight after startActivity so that it applies to the
            // launch just made.
            activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        });
    }

    public void loadFavContacts(ArrayList<ContactBean> conList) {
        // Only the first call builds the list and keeps conList. Later calls are ignored, so
        // updates must go through refreshFav.
        if (favouriteListAdapter == null) {
            favContactsView.setEmptyView(emptyLayout);
            favContactsView.setLayoutManager(new LinearLayoutManager(activity));
            OverScrollDecoratorHelper.setUpOverScroll(favContactsView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

            favouriteListAdapter = new FavouriteListAdapter(activity, conList, new FavouriteListAdapter.FavouriteListener() {
                @Override
                public void onViewClick(ContactBean model, int position) {
                    // A tapped favourite opens its detail screen by contact id, with logs turned
                    // off and the screen titled "Favourites".
                    Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
                    intent.putExtra("contact_id", model.getContactId());
                    intent.putExtra("show_logs", false);
                    intent.putExtra("title", "Favourites");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }

                @Override
                public void onDeleteClick(String id) {
                    // This removes the stored favourite by id. Nothing in this listener refreshes
                    // the list.
                    PhoneBookUtils.removeFavById(activity, id);
                }
            });
            favContactsView.setAdapter(favouriteListAdapter);
        }
    }

    public void refreshFav(ArrayList<ContactBean> conList) {
        // Before loadFavContacts has run, the adapter is null and the new list is dropped without
        // notice.
        if (favouriteListAdapter != null) {
            favouriteListAdapter.refresh(conList);
        }
    }

    public void show() {
        fav_layout.setVisibility(View.VISIBLE);
        // Nothing here hides the other sections, so bringToFront is what puts this layout above
        // them in their shared parent.
        fav_layout.bringToFront();
    }
}
