/*
 * Shared click handler that forwards each click to WallpaperAdapter.emptyClick, which ignores it.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener instance = new EmptyClickListener();

    @Override
    public final void onClick(View view) {
        WallpaperAdapter.emptyClick(view);
    }
}
