/*
 * Lists grouped call history in a swipeable RecyclerView, where each ContactHistoryBean holds one
 * number's calls in getDetails() and the first call sets the row's icon, colour and time. Tapping
 * a row calls the number, the view button opens CallHistoryDetailActivity, and the swipe-revealed
 * delete button removes each call of the group from the system call log before dropping the row.
 * With showHistory set, the last row also offers a button that opens CallLogActivity. animateTo
 * reshapes the current list into a new one through separate removals, insertions and moves, so
 * RecyclerView animates each change.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.CallHistoryDetailActivity;
import com.solvezo.icalldialer.dialer.activites.CallLogActivity;
import com.solvezo.icalldialer.dialer.model.ContactHistoryBean;
import com.solvezo.icalldialer.dialer.model.HistoryDetailBean;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentAdapter extends RecyclerSwipeAdapter<RecentAdapter.RecentViewHolder> {

    public LayoutInflater inflater;
    public Activity activity;
    public List<ContactHistoryBean> historyContacts;
    private final boolean showHistory;

    public RecentAdapter(Activity mActivity, ArrayList<ContactHistoryBean> list, boolean showHistory) {
        this.activity = mActivity;
        this.inflater = LayoutInflater.from(mActivity);
        // The constructor copies the list, so later edits here leave the caller's list alone;
        // refresh, by contrast, adopts the list it is given.
        this.historyContacts = new ArrayList<>(list);
        this.showHistory = showHistory;
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.recent_rv, parent, false);
        RecentViewHolder holder = new RecentViewHolder(itemView);
        // Added once per holder, not on every bind, so listeners don't pile up on reused rows.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        // Every branch sets visibility because holders are reused. With five items and showHistory
        // true, only position 4 shows the button.
        if (!showHistory) {
            holder.button_show_all_history.setVisibility(View.GONE);
        } else if (position == historyContacts.size() - 1) {
            holder.button_show_all_history.setVisibility(View.VISIBLE);
        } else {
            holder.button_show_all_history.setVisibility(View.GONE);
        }

        holder.button_show_all_history.setOnClickListener(view -> activity.startActivity(new
                Intent(activity, CallLogActivity.class)));

        final ContactHistoryBean contactHistory = historyContacts.get(position);
        String name = contactHistory.getDisplayName();
        String displayName = "";
        // A display name of exactly "Unknown" is replaced by the formatted phone number; any other
        // name is shown as is.
        if (name.equals("Unknown")) {
            displayName = displayName + Utils.formatPhoneNo(contactHistory.getPhoneNumber());
        } else {
            displayName = displayName + name;
        }
        // The outgoing icon and the name colour are reset before the call-type checks so a reused
        // row doesn't keep them. Only the first detail is read, so a group must have at least one
        // call or get(0) throws.
        holder.outgoingImg.setVisibility(View.INVISIBLE);
        holder.tvName.setTextColor(Utils.getColorWrapper(activity, R.color.dark_black));
        ArrayList<HistoryDetailBean> list = contactHistory.getDetails();

        if (list.get(0).callType == CallLog.Calls.OUTGOING_TYPE) {
            holder.outgoingImg.setVisibility(View.VISIBLE);
        } else if (list.get(0).callType == CallLog.Calls.MISSED_TYPE) {
            holder.tvName.setTextColor(Utils.getColorWrapper(activity, R.color.simple_red));
        }

        // Groups of two or more calls append the count, e.g. three calls from "Ann" show "Ann (3)
        // ".
        if (list.size() >= 2)
            displayName = displayName + " " + "(" + list.size() + ")" + " ";
        holder.tvName.setText(displayName);

        if (!TextUtils.isEmpty(contactHistory.getSim())) {
            holder.tvInfo.setText(contactHistory.getSim());
            // A SIM colour with zero alpha, such as the int 0, falls back to black text.
            if (Color.alpha(contactHistory.simColor) == 0) {
                holder.tvInfo.setTextColor(Color.BLACK);
            } else {
                holder.tvInfo.setTextColor(contactHistory.simColor);
            }
        } else {
            holder.tvInfo.setText("unknown");
            // A reused holder may still have an earlier row's SIM colour.
            holder.tvInfo.setTextColor(Utils.getColorWrapper(activity, R.color.home_row_secondary));
        }

        holder.timeTxt.setText(PhoneBookUtils.getTimeStr(list.get(0).callDate));
        holder.infoLayout.setOnClickListener(view -> {
            // NO_POSITION means the row is being removed or the adapter data awaits layout, so the
            // tap is ignored rather than indexing the list.
            int adapterPosition = holder.getAbsoluteAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            PhoneBookUtils.makeCall(activity, historyContacts.get(adapterPosition).getPhoneNumber().trim());
        });

        holder.buttonDelete.setOnClickListener(view -> {
            int adapterPosition = holder.getAbsoluteAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            mItemManger.removeShownLayouts(holder.swipeLayout);
            ArrayList<HistoryDetailBean> detailContacts = historyContacts.get(adapterPosition)
                    .getDetails();

            // Each call in the group is deleted from the system log by its ID before the row
            // leaves the list. The content resolver delete needs call-log write permission.
            for (int j = 0; j < detailContacts.size(); j++) {
                HistoryDetailBean bean = detailContacts.get(j);
                DeleteCallById(bean.callLogId);
            }
            historyContacts.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);

            mItemManger.closeAllItems();
            // The full redraw happens only once the list is empty.
            if (historyContacts.size() > 0) return;
            notifyDataSetChanged();
        });

        mItemManger.bind(holder.itemView, position);

        holder.viewBtn.setOnClickListener(v -> {
            int adapterPosition = holder.getAbsoluteAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            try {
                Intent intent = new Intent(activity, CallHistoryDetailActivity.class);
                // The bean itself is put in the intent, so ContactHistoryBean must be Serializable
                // or Parcelable for putExtra to accept it.
                intent.putExtra("contact", historyContacts.get(adapterPosition));
                intent.putExtra("phone_number", historyContacts.get(adapterPosition).getPhoneNumber());
                intent.putExtra("show_logs", true);
                intent.putExtra("title", "Recents");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * This runs after removals, so the current list then holds only items also present in
     * newModels. Walking newModels in order and inserting each missing model at its own index
     * keeps the earlier indices correct. Membership uses equals through contains.
     */
    private void applyAndAnimateAdditions(List<ContactHistoryBean> newModels) {
        int newModelsSize = newModels.size();
        for (int i = 0; i < newModelsSize; i++) {
            ContactHistoryBean model = newModels.get(i);
            if (!historyContacts.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target from the end, moving each model from its current index to its target index.
     * Example: current [A,B,C], target [C,A,B]: B moves 1→2 giving [A,C,B], A moves 0→1 giving
     * [C,A,B], and C is already at 0.
     */
    private void applyAndAnimateMovedItems(List<ContactHistoryBean> models) {
        for (int toPosition = models.size() - 1; toPosition >= 0; toPosition--) {
            int fromPosition = historyContacts.indexOf(models.get(toPosition));
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Iterates backwards so removing index i never shifts an index still to be visited.
     */
    private void applyAndAnimateRemovals(List<ContactHistoryBean> models) {
        int size = historyContacts.size();
        for (int i = size - 1; i >= 0; i--) {
            final ContactHistoryBean model = historyContacts.get(i);
            if (!models.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Deletes the single call-log row whose _id equals id, passing the ID as a selection argument.
     */
    public void DeleteCallById(String id) {
        Uri callUri = CallLog.Calls.CONTENT_URI;
        String[] callQuery = {String.valueOf(id)};
        activity.getContentResolver().delete(callUri, "_id = ? ", callQuery);
    }

    public void addItem(int position, ContactHistoryBean model) {
        historyContacts.add(position, model);
        notifyItemInserted(position);
    }

    private int getDayLabel(long timestamp) {
        Date currentDate = new Date();
        Date statusDate = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDateStr = sdf.format(currentDate);
        String statusDateStr = sdf.format(statusDate);
        if (currentDateStr.equals(statusDateStr)) {
            return 1;  //Today
        } else {
            int days = 0;
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MM yyyy");
            try {
                Date date1 = sdf1.parse(sdf1.format(currentDate));
                Date date2 = sdf1.parse(sdf1.format(statusDate));
                long difference = date1.getTime() - date2.getTime();
                days = (int) ((difference) / (1000 * 60 * 60 * 24));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (days == 0) {
                return 0;
            } else if (days == 1) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    /**
     * The order matters: removals, then insertions at target indices, then moves. For lists
     * without duplicates, the adapter's list ends equal to models.
     */
    public void animateTo(List<ContactHistoryBean> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ContactHistoryBean> getContactDetails() {
        return historyContacts;
    }

    @Override
    public int getItemCount() {
        return historyContacts.size();
    }

    /**
     * Removing and then inserting the model matches the single move notification RecyclerView
     * animates.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ContactHistoryBean model = historyContacts.remove(fromPosition);
        historyContacts.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Adopts the given list itself and redraws every row. Later deletes and animateTo calls change
     * that list.
     */
    public void refresh(ArrayList<ContactHistoryBean> list) {
        historyContacts = list;
        this.notifyDataSetChanged();
    }

    /**
     * Called from the removal pass, which supplies indices from the end of the list first.
     */
    public void removeItem(int position) {
        historyContacts.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public static class RecentViewHolder extends RecyclerView.ViewHolder {
        private final SwipeLayout swipeLayout;
        private final TextView tvName;
        private final TextView tvInfo;
        private final ImageView outgoingImg;
        private final RelativeLayout infoLayout;
        private final LinearLayout buttonDelete;
        private final MaterialButton button_show_all_history;
        private final ImageView viewBtn;
        private final TextView timeTxt;

        public RecentViewHolder(View itemView) {
            super(itemView);
            buttonDelete = itemView.findViewById(R.id.delete);
            swipeLayout = itemView.findViewById(R.id.swipe);
            tvName = itemView.findViewById(R.id.contactNameTextView);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            outgoingImg = itemView.findViewById(R.id.outgoingImg);
            infoLayout = itemView.findViewById(R.id.infoLayout);
            viewBtn = itemView.findViewById(R.id.viewBtn);
            timeTxt = itemView.findViewById(R.id.timeTxt);
            button_show_all_history = itemView.findViewById(R.id.button_show_all_history);
        }
    }
}
