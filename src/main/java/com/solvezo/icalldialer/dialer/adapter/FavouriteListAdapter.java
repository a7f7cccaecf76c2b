/*
 * Shows favourite contacts in a swipeable RecyclerView list: each row shows name, type and a round
 * avatar, tapping the row places a call, the view button forwards to the listener, and a
 * swipe-revealed delete button drops the row and reports the contact ID. Avatars come first from
 * the shared ImageCache under the photo ID plus "fav". On a miss, a letter or placeholder is
 * drawn, then the thumbnail is loaded during the bind, cropped square, stored back in the cache
 * and shown. The list is held by reference and replaced whole by refresh.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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
import com.solvezo.icalldialer.dialer.async_task_thread_pool.AsyncTaskEx;
import com.solvezo.icalldialer.dialer.async_task_thread_pool.AsyncTaskThreadPool;
import com.solvezo.icalldialer.dialer.model.ContactBean;
import com.solvezo.icalldialer.dialer.utils.ContactImageUtil;
import com.solvezo.icalldialer.dialer.utils.ImageCache;
import com.solvezo.icalldialer.dialer.utils.PhoneBookUtils;
import com.solvezo.icalldialer.dialer.utils.Utils;
import com.solvezo.icalldialer.dialer.views.CircularContactView;

import java.util.ArrayList;
import java.util.Locale;

public class FavouriteListAdapter extends RecyclerSwipeAdapter<FavouriteListAdapter.FavViewHolder> {

    private final Activity activity;
    private ArrayList<ContactBean> contactList;
    private final FavouriteListener favouriteListener;
    private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
    /**
     * Edge length in pixels of the square avatar, read once from a dimension resource so loading
     * and cropping use the same size.
     */
    private final int CONTACT_PHOTO_IMAGE_SIZE;

    public FavouriteListAdapter(Activity activity, ArrayList<ContactBean> contactList, FavouriteListener mListener) {
        this.activity = activity;
        this.contactList = contactList;
        this.favouriteListener = mListener;
        CONTACT_PHOTO_IMAGE_SIZE = activity.getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Adopts the caller's list itself rather than a copy, so deletes made through the delete
     * button also shrink that list; every row is then redrawn.
     */
    public void refresh(ArrayList<ContactBean> list) {
        contactList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public FavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fav_rv, parent, false);
        FavViewHolder holder = new FavViewHolder(itemView);
        // Added once per holder, not on every bind, so listeners don't pile up on reused rows.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final FavViewHolder holder, final int position) {
        Bitmap bitmap = null;
        final ContactBean contact = contactList.get(position);
        String displayName = contact.getDisplayName();
        boolean contactHasPhoto = !TextUtils.isEmpty(contact.getPhotoId());

        holder.tvName.setText(displayName);
        holder.tvType.setText(contact.getType());

        if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
            holder.updateTask.cancel(true);
        }

        // The "fav" suffix keeps these thumbnails under keys separate from any cache entry stored
        // under the bare photo ID.
        if (contactHasPhoto) {
            bitmap = ImageCache.INSTANCE.getBitmapFromMemCache(contact.getPhotoId()
                    + "fav");
        }

        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        } else {

            // With no cached bitmap, an empty name gets the generic person icon, and any other
            // name gets its first character upper-cased in the default locale (e.g. "alice" shows
            // "A"), both on the img_back_color background.
            if (TextUtils.isEmpty(displayName)) {
                holder.imageView.setImageResource(R.drawable.ic_person_white_120dp,
                        Utils.getColorWrapper(activity, R.color.img_back_color));

            } else {
                holder.imageView.setTextAndBackgroundColor(TextUtils.isEmpty(displayName) ? ""
                                : displayName.substring(0, 1).toUpperCase(Locale.getDefault()),
                        Utils.getColorWrapper(activity, R.color.img_back_color));
            }

            if (contactHasPhoto) {
                try {
                    // This load runs inside the bind. extractThumbnail centre-crops to a
                    // CONTACT_PHOTO_IMAGE_SIZE square, and caching the result lets the next bind
                    // of this contact take the cache path above.
                    bitmap = ContactImageUtil.loadContactPhotoThumbnail(activity,
                            contact.getPhotoId(), CONTACT_PHOTO_IMAGE_SIZE);
                    Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, CONTACT_PHOTO_IMAGE_SIZE,
                            CONTACT_PHOTO_IMAGE_SIZE);

                    ImageCache.INSTANCE.addBitmapToCache(contact.getPhotoId()
                                    + "fav", resizedBitmap
                    );

                    if (resizedBitmap != null) holder.imageView.setImageBitmap(resizedBitmap);

                } catch (Exception e) {

                }
            }
        }

        holder.viewBtn.setOnClickListener(v -> favouriteListener.onViewClick(contact, position));
        holder.itemLyt.setOnClickListener(v -> {
            PhoneBookUtils.makeCall(activity, contact.getPhoneNumber());
        });

        // Clears the swipe manager's record of this layout, removes the item at the bound
        // position, animates the removal and renumbers the rows after it, closes any open swipes,
        // and then passes the contact ID to the listener.
        holder.buttonDelete.setOnClickListener(v -> {
            mItemManger.removeShownLayouts(holder.swipeLayout);
            contactList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, contactList.size());
            mItemManger.closeAllItems();
            favouriteListener.onDeleteClick(contact.getContactId());
            // A full redraw is issued only once the last favourite is gone.
            if (contactList.size() > 0) return;
            notifyDataSetChanged();
        });

        // Registers this row with the swipe library's item manager, which tracks open and closed
        // state by adapter position.
        mItemManger.bind(holder.itemView, position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout ID, the one FavViewHolder looks up.
        return R.id.swipe;
    }

    public class FavViewHolder extends RecyclerView.ViewHolder {
        private final SwipeLayout swipeLayout;
        private final CircularContactView imageView;
        private AsyncTaskEx<Void, Void, Bitmap> updateTask;
        private final LinearLayout buttonDelete;
        private final ImageView viewBtn;
        private final RelativeLayout itemLyt;
        private final TextView tvType, tvName;

        public FavViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            imageView = itemView.findViewById(R.id.contact_photo);
            viewBtn = itemView.findViewById(R.id.viewBtn);
            tvName = itemView.findViewById(R.id.tvName);
            tvType = itemView.findViewById(R.id.tvType);
            itemLyt = itemView.findViewById(R.id.itemLyt);
            buttonDelete = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Implemented by the hosting screen. A view click gets the bean and its bound position. A
     * delete gets only the contact ID, after the row has already been removed here.
     */
    public interface FavouriteListener {
        void onViewClick(ContactBean contactBean, int position);
        void onDeleteClick(String contactId);
    }
}
