/*
 * Shows a grid of 9:16 thumbnails for picking an in-call background image. Position 0 is a fixed
 * gallery tile that launches the system image picker with request code 40. Every other position
 * loads its thumbnail path with Glide. When tapped, it opens PreviewSetActivity with request code
 * 9, passing the full image from imageList at the same index. imageThumbList and imageList are
 * therefore parallel and must match in order, with imageList at least as long. The tile matching
 * the "in_call_thumb" preference shows the loutDefault marker.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.PreviewSetActivity;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.File;
import java.util.ArrayList;

public class ImageThumbAdapter extends RecyclerView.Adapter<ImageThumbAdapter.AppHolder> {

    private final Activity activity;
    private final ArrayList<String> imageThumbList;
    private final Preference mPreference;
    private final ArrayList<String> imageList;
    private String contactNumber;

    public ImageThumbAdapter(Activity activity, ArrayList<String> list, ArrayList<String> imageList, String number) {
        this.activity = activity;
        imageThumbList = list;
        mPreference = new Preference(activity);
        this.imageList = imageList;
        contactNumber = number;
    }

    private Key getGlideSignature(String path) {
        return new ObjectKey(String.valueOf(new File(path).lastModified()));
    }

    @Override
    public int getItemCount() {
        return imageThumbList.size();
    }

    /**
     * thumbnail(0.01f) shows a copy at one percent of the full size while the full image loads,
     * and background_set_all replaces the image if loading fails.
     */
    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext())
                .load(path)
                .apply(Constant.thumoption)
                .thumbnail(0.01f)
                .centerCrop()
                .error(R.drawable.background_set_all)
                .into(imageView);
    }

    /**
     * No rebind is needed after a change, because the click handler reads this field when the tile
     * is tapped.
     */
    public void setNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.image_rv, parent, false);
        return new AppHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, final int position) {
        holder.rootLayout.setAspectRatio(9f / 16f);
        String thumbString = imageThumbList.get(position);
        // Hidden first on every bind so a reused holder doesn't keep an earlier row's marker; it
        // is shown again below only on a match.
        holder.loutDefault.setVisibility(View.GONE);
        // Thumbnail tiles match the stored selection by exact string equality. The gallery tile
        // matches any stored value that contains "fromGallery".
        String imageThumbStr = mPreference.getString("in_call_thumb");
        if (position != 0) {
            loadImage(holder.imageview, thumbString);
            if (imageThumbStr != null && imageThumbStr.equals(thumbString)) {
                holder.loutDefault.setVisibility(View.VISIBLE);
                // Each bind of the matching tile also writes result=true and listData="nothing" to
                // preferences.
                mPreference.setBoolean("result", true);
                mPreference.setString("listData", "nothing");
            }
        } else {
            // A reused holder may still have a thumbnail load pending for another row.
            Glide.with(activity).clear(holder.imageview);
            holder.imageview.setBackgroundColor(Color.YELLOW);
            holder.imageview.setImageResource(R.drawable.ic_gallary);
            if (imageThumbStr != null && imageThumbStr.contains("fromGallery"))
                holder.loutDefault.setVisibility(View.VISIBLE);
        }

        holder.loutImageView.setOnClickListener(view -> {
            // The position is read at click time rather than captured at bind, so it reflects any
            // change in the list since the row was bound.
            if (holder.getAbsoluteAdapterPosition() == 0) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 40);

            } else {
                final String thumbPath = imageThumbList.get(holder.getAbsoluteAdapterPosition());
                // The title is the file name with its directory and last extension removed, e.g.
                // "/x/thumbs/sunset.jpg" gives "sunset". A name without a dot makes lastIndexOf
                // return -1, and substring then throws.
                String fileName = thumbPath.substring(thumbPath.lastIndexOf('/') + 1);
                String title = fileName.substring(0, fileName.lastIndexOf('.'));

                Intent intent = new Intent(activity, PreviewSetActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("path", imageList.get(holder.getAbsoluteAdapterPosition()));
                intent.putExtra("thumb", thumbPath);
                intent.putExtra("contactNumber", contactNumber);
                intent.putExtra("ext", ".jpg");
                activity.startActivityForResult(intent, 9);
            }
        });
    }

    public static class AppHolder extends RecyclerView.ViewHolder {
        private final ImageView imageview;
        private final LinearLayout loutDefault;
        private final AspectRatioFrameLayout rootLayout;
        private final CardView loutImageView;

        public AppHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            loutImageView = itemView.findViewById(R.id.loutImageView);
            imageview = itemView.findViewById(R.id.imageView);
            loutDefault = itemView.findViewById(R.id.loutDefault);
        }
    }
}
