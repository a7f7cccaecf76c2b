/*
 * Binds blocked phone numbers to rows showing a name or the bare number, a photo or an initial,
 * and an unblock button. Tapping the button opens a DialogUtils confirmation whose OK action calls
 * unblock, which deletes the number through PhoneBookUtils and removes the row. addNumber appends
 * a row and setNewData swaps the whole list. The list is stored by reference, so its changes here
 * and in the caller affect the same object.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.model.BlockListModel;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.solvezo.icalldialer.dialer.views.CircularContactView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.FilterViewHolder> {

    /**
     * Shared with whoever passed it in; unblock and addNumber change that same list.
     */
    private ArrayList<BlockListModel> blockListModels;
    private final Activity activity;

    public BlockListAdapter(Activity activity, ArrayList<BlockListModel> blockListModels) {
        this.activity = activity;
        this.blockListModels = blockListModels;
    }

    /**
     * RecyclerView's default payload overload falls through to the two-argument onBindViewHolder,
     * so payloads trigger a full rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * The entry is removed from the block list first, then from this list, then announced. Both
     * position reads agree because no notify happens between them.
     */
    public void unblock(BlockListModel blockListModel, @NonNull FilterViewHolder holder, View v) {
        PhoneBookUtils.deleteFromBlocklist(activity, blockListModel.number);
        blockListModels.remove(holder.getAdapterPosition());
        notifyItemRemoved(holder.getAdapterPosition());
        // After removing the last row, the adapter also asks for a full refresh in addition to the
        // removal notice.
        if (blockListModels.size() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * The new row's index is the size after adding minus one, e.g. three rows become four and
     * position 3 is announced.
     */
    public void addNumber(BlockListModel blockListModel) {
        blockListModels.add(blockListModel);
        notifyItemInserted(blockListModels.size()-1);
    }

    @Override
    public int getItemCount() {
        return blockListModels.size();
    }

    /**
     * Glide loads a circle-cropped bitmap, showing the unknown-contact drawable while loading and
     * on failure. Both listener methods return false, so Glide still applies its normal handling
     * to the view.
     */
    public void loadImage(ImageView favourite_img_contact, Uri photoUri) {
        Glide.with(favourite_img_contact.getContext())
                .asBitmap()
                .load(photoUri)
                .circleCrop()
                .placeholder(R.drawable.ic_contact_unknown)
                .error(R.drawable.ic_contact_unknown)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                }).into(favourite_img_contact);
    }

    /**
     * Replaces the reference rather than copying, then redraws every row.
     */
    public void setNewData(ArrayList<BlockListModel> blockListModels) {
        this.blockListModels = blockListModels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the RecyclerView attaches the
        // row itself.
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_call_block_list, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder filterViewHolder, int position) {

        final BlockListModel blockListModel = blockListModels.get(position);

        // Without a display name, the number becomes the main text and the second line is hidden;
        // with one, the name is on top and the number below.
        if (blockListModel.displayName == null) {
            filterViewHolder.txt_contact_name.setText(blockListModel.number);
            filterViewHolder.txt_contact_number.setVisibility(View.GONE);
        } else {
            filterViewHolder.txt_contact_name.setText(blockListModel.displayName);
            filterViewHolder.txt_contact_number.setVisibility(View.VISIBLE);
        }
        // Set in both cases, so a reused holder never keeps an earlier row's number.
        filterViewHolder.txt_contact_number.setText(blockListModel.number);

        if (blockListModel.photoUri != null) {
            loadImage(filterViewHolder.favourite_img_contact.getImageView(), blockListModel.photoUri);
        } else {
            // A reused holder may still have a photo load pending for an earlier row.
            Glide.with(activity).clear(filterViewHolder.favourite_img_contact.getImageView());
            if (blockListModel.displayName == null) {
                filterViewHolder.favourite_img_contact.getImageView().setImageResource(R.drawable.ic_contact_unknown);
            } else {
                // Uses the first character uppercased in the default locale, e.g. "alice" gives
                // "A"; an empty name gives an empty initial.
                String mCapLetter = TextUtils.isEmpty(blockListModel.displayName) ? "" :
                        blockListModel.displayName.substring(0, 1).toUpperCase(Locale.getDefault());
                filterViewHolder.favourite_img_contact.setTextAndBackgroundColor(mCapLetter,
                        Utils.getColorWrapper(activity, R.color.img_back_color));
            }
        }

        // Reset on every bind so the listener captures this row's model and holder. The dialog
        // text reads "Unblock <number> ?", and its OK button calls unblock.
        filterViewHolder.delete_blocked_contact.setOnClickListener(v -> DialogUtils.openAlertDialog(activity, "Unblock " + blockListModel.number + " ?", "Unblock", null, okButton -> unblock(blockListModel, filterViewHolder, okButton)));

    }


    /**
     * Looks up the row's four views once so binds don't search the layout again.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView txt_contact_name, txt_contact_number;
        private final CircularContactView favourite_img_contact;
        private final AppCompatImageView delete_blocked_contact;

        public FilterViewHolder(View view) {
            super(view);
            txt_contact_name = view.findViewById(R.id.txt_contact_name);
            txt_contact_number = view.findViewById(R.id.txt_contact_number);
            favourite_img_contact = view.findViewById(R.id.favourite_img_contact);
            delete_blocked_contact = view.findViewById(R.id.delete_blocked_contact);
        }
    }
}
