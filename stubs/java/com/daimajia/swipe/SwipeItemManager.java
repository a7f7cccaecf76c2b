// Replacement written from this app's calls for a library that is not served at a usable version
// (com.daimajia.swipe's item manager for RecyclerSwipeAdapter): keeps one row open at a time and
// restores each position's open state when a row is bound.
package com.daimajia.swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemManager {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();
    private int mOpenPosition = RecyclerView.NO_POSITION;

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bind(View itemView, int position) {
        SwipeLayout swipeLayout = itemView.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        swipeLayout.mItemManager = this;
        swipeLayout.mItemView = itemView;
        swipeLayout.mPosition = position;
        mShownLayouts.add(swipeLayout);
        swipeLayout.setOpen(position == mOpenPosition, false);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        mOpenPosition = RecyclerView.NO_POSITION;
        for (SwipeLayout layout : mShownLayouts)
            layout.setOpen(false, true);
    }

    /** The row's current adapter position; rows shifted by a removal are not bound again. */
    private int positionOf(SwipeLayout layout) {
        ViewParent parent = layout.mItemView.getParent();
        if (parent instanceof RecyclerView) {
            int position = ((RecyclerView) parent).getChildAdapterPosition(layout.mItemView);
            if (position != RecyclerView.NO_POSITION)
                return position;
        }
        return layout.mPosition;
    }

    void onStateChanged(SwipeLayout layout, boolean open) {
        int position = positionOf(layout);
        if (open) {
            mOpenPosition = position;
            for (SwipeLayout other : mShownLayouts) {
                if (other != layout)
                    other.setOpen(false, true);
            }
        } else if (mOpenPosition == position) {
            mOpenPosition = RecyclerView.NO_POSITION;
        }
    }
}
