// Replacement written from this app's calls for a library that is not served at a usable version
// (lb.library): a filterable, sectioned list adapter that feeds PinnedHeaderListView's header.
package lb.library;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
        implements SectionIndexer, Filterable, AbsListView.OnScrollListener {

    private SectionIndexer mSectionIndexer;
    /** The rows matching the current filter; null while no filter is set. */
    private ArrayList<T> mFilterList;
    private Filter mFilter;
    int mPinnedHeaderBackgroundColor;
    int mPinnedHeaderTextColor;

    public abstract ArrayList<T> getOriginalList();

    public abstract boolean doFilter(T item, CharSequence constraint);

    public CharSequence getSectionTitle(int sectionIndex) {
        return getSections()[sectionIndex].toString();
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        mPinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        mPinnedHeaderTextColor = color;
    }

    boolean isFiltering() {
        return mFilterList != null;
    }

    private ArrayList<T> getList() {
        return mFilterList != null ? mFilterList : getOriginalList();
    }

    @Override
    public int getCount() {
        ArrayList<T> list = getList();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return mSectionIndexer == null ? new Object[0] : mSectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionIndexer == null ? 0 : mSectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mSectionIndexer == null ? 0 : mSectionIndexer.getSectionForPosition(position);
    }

    /**
     * Shows the section title on a section's first row and hides the divider on its last row.
     * While filtered no title shows.
     */
    public void bindSectionHeader(TextView header, View divider, int position) {
        if (isFiltering()) {
            header.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            return;
        }
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            header.setText(getSectionTitle(section));
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        boolean lastOfSection = position + 1 >= getCount() || getSectionForPosition(position + 1) != section;
        divider.setVisibility(lastOfSection ? View.GONE : View.VISIBLE);
    }

    public boolean isAlpha(String s) {
        return Character.isLetter(s.charAt(0));
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (TextUtils.isEmpty(constraint))
                        return results;
                    ArrayList<T> list = new ArrayList<>();
                    for (T item : getOriginalList()) {
                        if (doFilter(item, constraint))
                            list.add(item);
                    }
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mFilterList = (ArrayList<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView)
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
    }
}
