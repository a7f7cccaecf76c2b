/*
 * Keeps an optional empty view in step with the adapter. setAdapter moves one data observer from
 * the old adapter to the new one. Each adapter swap, watched data change or setEmptyView call then
 * recomputes which of the two views is shown.
 */
package com.solvezo.icalldialer.dialer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an empty view: while the adapter is null or has no items, the empty view
 * shows and the list is hidden. The caller's LayoutManager is kept.
 */
public class AutofitRecyclerView extends RecyclerView {

    /**
     * Null until setEmptyView; while null, checkIfEmpty changes no visibility.
     */
    private View emptyView;

    /**
     * Only full changes, insertions and removals are watched; a moved or changed range keeps the
     * item count, so it cannot turn an empty list into a full one.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public AutofitRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutofitRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is read before super.setAdapter replaces it, so the observer comes off
        // the adapter it was put on.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Also runs for a null adapter, which counts as empty.
        checkIfEmpty();
    }

    /**
     * May be called before or after setAdapter.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) return;
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // Both visibilities are set on every check, so a visibility the caller sets on the list is
        // overwritten at the next data change.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
