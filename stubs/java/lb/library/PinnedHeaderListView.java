// Replacement written from this app's calls for a library that is not served at a usable version
// (lb.library): a ListView that draws the first visible row's section title as a pinned header,
// pushed up by the next section, and shows its sidebar only while there are rows.
package lb.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lb.library.scroller.EasyRecyclerViewSidebar;

public class PinnedHeaderListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderOffset;
    private int mHeaderAlpha = 255;
    private boolean mHeaderTransparencyChanges = true;
    private EasyRecyclerViewSidebar mSideBar;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateSideBar();
        }

        @Override
        public void onInvalidated() {
            updateSideBar();
        }
    };

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    public void setEnableHeaderTransparencyChanges(boolean enable) {
        mHeaderTransparencyChanges = enable;
    }

    public void setSideBarView(EasyRecyclerViewSidebar sideBar) {
        mSideBar = sideBar;
        updateSideBar();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(mObserver);
        super.setAdapter(adapter);
        updateSideBar();
    }

    private void updateSideBar() {
        if (mSideBar != null)
            mSideBar.setVisibility(mAdapter != null && mAdapter.getCount() > 0 ? VISIBLE : GONE);
    }

    /** Sets the header to the section of the given first visible row (called from onScroll). */
    void configureHeaderView(int position) {
        if (mHeaderView == null || !(mAdapter instanceof SearchablePinnedHeaderListViewAdapter))
            return;
        SearchablePinnedHeaderListViewAdapter<?> adapter = (SearchablePinnedHeaderListViewAdapter<?>) mAdapter;
        mHeaderVisible = !adapter.isFiltering() && getChildCount() > 0 && position >= 0
                && position < adapter.getCount() && adapter.getSections().length > 0;
        if (!mHeaderVisible) {
            invalidate();
            return;
        }
        int section = adapter.getSectionForPosition(position);
        mHeaderView.setBackgroundColor(adapter.mPinnedHeaderBackgroundColor);
        if (mHeaderView instanceof TextView) {
            ((TextView) mHeaderView).setText(adapter.getSectionTitle(section));
            ((TextView) mHeaderView).setTextColor(adapter.mPinnedHeaderTextColor);
        }
        layoutHeader();

        int headerHeight = mHeaderView.getHeight();
        mHeaderOffset = 0;
        mHeaderAlpha = 255;
        if (position + 1 < adapter.getCount() && adapter.getSectionForPosition(position + 1) != section) {
            int bottom = getChildAt(0).getBottom() - getPaddingTop();
            if (bottom < headerHeight) {
                mHeaderOffset = bottom - headerHeight;
                if (mHeaderTransparencyChanges)
                    mHeaderAlpha = 255 * Math.max(bottom, 0) / headerHeight;
            }
        }
        invalidate();
    }

    private void layoutHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = mHeaderView.getLayoutParams() != null && mHeaderView.getLayoutParams().height > 0
                ? MeasureSpec.makeMeasureSpec(mHeaderView.getLayoutParams().height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
        mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible && mHeaderView.getHeight() > 0) {
            int save = mHeaderAlpha < 255
                    ? canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), mHeaderAlpha)
                    : canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
            mHeaderView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
