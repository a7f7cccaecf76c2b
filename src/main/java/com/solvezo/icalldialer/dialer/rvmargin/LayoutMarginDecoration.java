package com.solvezo.icalldialer.dialer.rvmargin;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid with spanCount columns; the outer margin comes from
 * setPadding.
 */
public class LayoutMarginDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacingPx;

    public LayoutMarginDecoration(int spanCount, int spacingPx) {
        this.spanCount = spanCount;
        this.spacingPx = spacingPx;
    }

    /**
     * Pads all four sides by marginPx and lets the items scroll under the padding.
     */
    public void setPadding(RecyclerView recyclerView, int marginPx) {
        recyclerView.setPadding(marginPx, marginPx, marginPx, marginPx);
        recyclerView.setClipToPadding(false);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same total width, so with 3 columns and 30 px the gaps are 30 px.
        outRect.left = column * spacingPx / spanCount;
        outRect.right = spacingPx - (column + 1) * spacingPx / spanCount;
        if (position >= spanCount) {
            outRect.top = spacingPx;
        }
    }
}
