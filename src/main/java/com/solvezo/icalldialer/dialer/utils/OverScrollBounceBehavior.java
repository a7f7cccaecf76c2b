/*
 * Makes the scrolling view under an app bar stretch and spring back when dragged past its scroll
 * limits. Each nested scroll starts from a zero offset, unconsumed vertical deltas add to it and
 * shift the target's children by half, and stopping animates them back to rest.
 */
package com.solvezo.icalldialer.dialer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class OverScrollBounceBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Sum of negated unconsumed vertical scroll in pixels; only valid within one nested scroll.
     */
    private int mOverScrollY = 0;
    public OverScrollBounceBehavior() {
        super();
    }
    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        mOverScrollY = 0;
        // Accepting every axis and type ensures the later nested-scroll callbacks arrive.
        return true;
    }
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (dyUnconsumed != 0) {
            // Example: unconsumed deltas of -30 then -50 give 80, moving children down 40 px.
            mOverScrollY -= dyUnconsumed;
            // Target must be a ViewGroup or this cast throws ClassCastException.
            final ViewGroup viewGroup = (ViewGroup) target;
            final int n = viewGroup.getChildCount();
            // Shift the children by half the overscroll distance for a bounce effect
            for (int i = 0; i < n; i++) {
                viewGroup.getChildAt(i).setTranslationY(mOverScrollY / 2.0f);
            }
        }
    }
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        final ViewGroup viewGroup = (ViewGroup) target;
        final int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {
            // Runs even without overscroll; children already at zero stay put.
            ViewCompat.animate(viewGroup.getChildAt(i)).translationY(0.0f).start();
        }
    }
}
