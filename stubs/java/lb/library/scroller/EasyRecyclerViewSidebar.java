// Replacement written from this app's calls for a library that is not served at a usable version
// (lb.library's scroller): a vertical strip of section letters; touching or dragging over it
// reports the section under the finger.
package lb.library.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class EasyRecyclerViewSidebar extends View {

    public interface OnTouchSectionListener {
        void onTouchImageSection(int sectionIndex, EasyImageSection imageSection);

        void onTouchLetterSection(int sectionIndex, EasySection letterSection);
    }

    private final ArrayList<EasySection> mSections = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private OnTouchSectionListener mListener;

    public EasyRecyclerViewSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSections(Object[] sections) {
        mSections.clear();
        for (int i = 0; i < sections.length; i++) {
            EasySection section = new EasySection();
            section.letter = sections[i].toString();
            section.pos = i;
            mSections.add(section);
        }
        invalidate();
    }

    public void setOnTouchSectionListener(OnTouchSectionListener listener) {
        mListener = listener;
    }

    private float getCellHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mSections.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSections.isEmpty())
            return;
        float cell = getCellHeight();
        mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.8f));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float baseline = (cell - mPaint.ascent() - mPaint.descent()) / 2f;
        for (int i = 0; i < mSections.size(); i++) {
            canvas.drawText(mSections.get(i).letter, x, getPaddingTop() + i * cell + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
            return true;
        if (mSections.isEmpty() || mListener == null)
            return true;
        int index = (int) ((event.getY() - getPaddingTop()) / getCellHeight());
        index = Math.max(0, Math.min(index, mSections.size() - 1));
        // Every touch is reported as a letter section here: setSections builds only letter entries
        // and onTouchImageSection is never called, unlike the library's sidebar, which can hold
        // image sections and reports a touch on one through onTouchImageSection.
        mListener.onTouchLetterSection(index, mSections.get(index));
        return true;
    }
}
