/*
 * On each frame, writes a straight-line blend of the start and end sizes into the view's layout
 * params and asks for a new layout.
 */
package com.solvezo.icalldialer.dialer.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height from one size to another; the end size stays.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int fromWidth;
    private final int fromHeight;
    private final int toWidth;
    private final int toHeight;

    public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With widths 100 to 300 at interpolatedTime 0.25, the width is 100 + 200 * 0.25 = 150;
        // the cast truncates toward zero.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // The params are changed in place and take effect only after requestLayout.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework the view's bounds change on every frame.
        return true;
    }
}
