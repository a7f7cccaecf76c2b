// Replacement written from this app's calls for a library that is not served at a usable version
// (com.daimajia.swipe): a row whose last child (the surface) is dragged left to reveal the first
// child (the bottom view, laid out at the right edge). Released past half it opens, else closes.
package com.daimajia.swipe;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * The library's SwipeListener also has onStartOpen, onStartClose, onClose, onUpdate and
     * onHandRelease; this stub's has only onOpen, called after a release that opens the row.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX, mDownY, mStartTranslation;
    private boolean mDragging;
    private boolean mOpen;
    private ObjectAnimator mAnimator;

    /** Set by SwipeItemManager.bind. */
    SwipeItemManager mItemManager;
    View mItemView;
    int mPosition;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Unlike the library, with its several drag edges and show modes, this stub supports only a
     * bottom view at the right edge, revealed by dragging the surface left.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2)
            return;
        View bottomView = getBottomView();
        int edge = getWidth() - getPaddingRight();
        bottomView.layout(edge - bottomView.getMeasuredWidth(), bottomView.getTop(), edge, bottomView.getBottom());
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning()))
            getSurfaceView().setTranslationX(mOpen ? -bottomView.getWidth() : 0);
    }

    /** Moves the surface to the open or closed place without telling any listener. */
    void setOpen(boolean open, boolean animate) {
        mOpen = open;
        if (getChildCount() < 2)
            return;
        if (mAnimator != null)
            mAnimator.cancel();
        float target = open ? -getBottomView().getWidth() : 0;
        if (animate && getSurfaceView().getTranslationX() != target) {
            mAnimator = ObjectAnimator.ofFloat(getSurfaceView(), View.TRANSLATION_X, target);
            mAnimator.setDuration(200);
            mAnimator.start();
        } else {
            getSurfaceView().setTranslationX(target);
        }
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (getChildCount() >= 2 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            if (mAnimator != null)
                mAnimator.cancel();
            mStartTranslation = getSurfaceView().getTranslationX();
            mDownX = ev.getX();
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging)
                    checkDrag(ev);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDrag(ev)) {
                    float width = getBottomView().getWidth();
                    float t = mStartTranslation + ev.getX() - mDownX;
                    getSurfaceView().setTranslationX(Math.max(-width, Math.min(0, t)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
        }
        return true;
    }

    private void release() {
        boolean wasOpen = mOpen;
        boolean open = getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2f;
        setOpen(open, true);
        if (open == wasOpen)
            return;
        if (mItemManager != null)
            mItemManager.onStateChanged(this, open);
        if (open) {
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners))
                listener.onOpen(this);
        }
    }
}
