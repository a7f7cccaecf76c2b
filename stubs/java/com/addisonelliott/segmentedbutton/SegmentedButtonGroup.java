// Replacement written from this app's calls for a library that is not served at a usable version
// (com.addisonelliott.segmentedbutton): a row of child buttons of which one is selected. A tap
// selects that child, slides the highlight behind it and reports the new position.
package com.addisonelliott.segmentedbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPosition = 0;
    /** Where the highlight is drawn, as a child index; between two indexes while it moves. */
    private float mHighlightPosition = 0;
    private int mAnimationDuration;
    private ValueAnimator mAnimator;
    private OnPositionChangedListener mListener;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedValue value = new TypedValue();
        // The layout's attributes reach only LinearLayout, so none of the library's own XML
        // attributes (colors, starting position, animation duration) take effect in this stub; the
        // highlight uses the theme's colorAccent when it resolves to a color, else dark gray.
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        mPaint.setColor(found ? value.data : Color.DKGRAY);
    }

    public void setSelectionAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setSelected(indexOfChild(child) == mPosition);
        child.setOnClickListener(v -> setPosition(indexOfChild(v)));
    }

    private void setPosition(int position) {
        if (position < 0 || position == mPosition)
            return;
        mPosition = position;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mHighlightPosition, position);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.addUpdateListener(animation -> {
            mHighlightPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
        if (mListener != null)
            mListener.onPositionChanged(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0)
            return;
        int from = Math.min((int) mHighlightPosition, getChildCount() - 1);
        int to = Math.min(from + 1, getChildCount() - 1);
        float fraction = mHighlightPosition - from;
        View a = getChildAt(from);
        View b = getChildAt(to);
        mRect.set(a.getLeft() + (b.getLeft() - a.getLeft()) * fraction, a.getTop(),
                a.getRight() + (b.getRight() - a.getRight()) * fraction, a.getBottom());
        float radius = mRect.height() / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
