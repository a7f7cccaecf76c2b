/*
 * Backs a ListView of contacts with pinned alphabetical headers and search, on top of lb.library's
 * SearchablePinnedHeaderListViewAdapter. setData and refresh store the contact list and rebuild a
 * StringArrayAlphabetIndexer from one name per contact, using "#" for names that isAlpha rejects.
 * getView binds the display name and section header, and forwards row taps to contactListener with
 * the contact id. doFilter matches a search case-insensitively against a contact's original name
 * or phone number.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class ContactAdapter extends SearchablePinnedHeaderListViewAdapter<ContactBean> {

    /**
     * Must stay in step with the indexer's name array, so setData and refresh always replace the
     * two together.
     */
    private ArrayList<ContactBean> mContacts = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ContactListener contactListener;

    /**
     * setData does not use the inflater, so it can run before the inflater is assigned.
     */
    public ContactAdapter(Context context, ArrayList<ContactBean> contacts, ContactListener contactListener) {
        this.contactListener = contactListener;
        setData(contacts);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stored as the row view's tag so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        private TextView friendName;
        private TextView headerView;
        private View dividerView;
        private LinearLayout root_click;

        private ViewHolder() {}
    }

    @Override
    public ArrayList<ContactBean> getOriginalList() {
        return mContacts;
    }

    /**
     * The cast requires the indexer's sections to be AlphaBetSection objects, which holds for the
     * StringArrayAlphabetIndexer that setData and refresh install.
     */
    @Override
    public CharSequence getSectionTitle(final int sectionIndex) {
        final StringArrayAlphabetIndexer.AlphaBetSection section =
                (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
        return section.getName();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            vh.friendName = convertView
                    .findViewById(R.id.listview_item__friendNameTextView);
            vh.root_click = convertView.findViewById(R.id.root_click);
            vh.headerView = convertView.findViewById(R.id.header_text);
            vh.dividerView = convertView.findViewById(R.id.dividerView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ContactBean item = getItem(position);

        vh.friendName.setText(item.getDisplayName());

        // Reset on each bind so a recycled row reports the id of the contact it now shows.
        vh.root_click.setOnClickListener(v -> contactListener.onViewClick(item.getContactId()));

        bindSectionHeader(vh.headerView, vh.dividerView, position);
        return convertView;
    }

    /**
     * With an empty or null filter the list is simply redrawn; otherwise the current search is
     * applied again to the new list.
     */
    public void refresh(ArrayList<ContactBean> contacts, String filter) {
        mContacts = contacts;
        setSectionIndexer(new StringArrayAlphabetIndexer(generateContactNames(contacts), true));

        if (TextUtils.isEmpty(filter)) {
            notifyDataSetChanged();
        } else {
            getFilter().filter(filter);
        }
    }

    public void setData(ArrayList<ContactBean> contacts) {

        mContacts = contacts;
        setSectionIndexer(new StringArrayAlphabetIndexer(generateContactNames(contacts), true));
    }

    /**
     * Produces one entry per contact in list order, so it lines up with mContacts. Each contact
     * needs a non-empty display name, since substring(0, 1) throws on an empty one.
     */
    public String[] generateContactNames(final List<ContactBean> friends) {
        final ArrayList<String> names = new ArrayList<String>();
        if (friends != null) {
            for (final ContactBean f : friends) {

                if (isAlpha(f.getDisplayName().substring(0, 1)))
                    names.add(f.getDisplayName());
                else
                    names.add("#");

            }
        }
        return names.toArray(new String[names.size()]);
    }

    public interface ContactListener {
        void onViewClick(String contactId);
    }

    /**
     * An empty constraint accepts every contact. Otherwise both sides are lowercased in the
     * default locale and a substring match is checked, so "ann" matches "Joanna" and "12" matches
     * the number "3124".
     */
    @Override
    public boolean doFilter(ContactBean contact, CharSequence constraint) {
        if (TextUtils.isEmpty(constraint))
            return true;
        boolean result = false;

        String originalName = contact.getOriginalName();
        String phoneNumber = contact.getPhoneNumber();
        /*
         * search by original name
         */
        if (!TextUtils.isEmpty(originalName)
                && originalName.toLowerCase(Locale.getDefault()).contains(
                constraint.toString().toLowerCase(Locale.getDefault()))) {
            result = true;
        }
        /*
         * search by phone number
         */
        if (!TextUtils.isEmpty(phoneNumber)
                && phoneNumber.toLowerCase(Locale.getDefault()).contains(
                constraint.toString().toLowerCase(Locale.getDefault()))) {
            result = true;
        }

        return result;
    }
}
