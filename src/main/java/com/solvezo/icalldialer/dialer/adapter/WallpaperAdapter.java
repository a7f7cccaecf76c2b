/*
 * Shows a grid of wallpaper thumbnails, each tile sized from the screen width, and marks the tile
 * whose thumb path equals the stored "in_call_thumb" preference. A tile's ImageView scale type
 * doubles as its load state: the Glide listener in loadImage sets CENTER on failure and
 * CENTER_CROP on success, and the click handler reads it back. Clicking a loaded tile while online
 * opens PreviewSetActivity with request code 9 for a local copy in the app files directory. If no
 * local copy exists, DlTemplateAsync downloads it first and its callback goes through showPreview.
 * Clicking a failed tile retries the thumbnail load.
 */
package com.solvezo.icalldialer.dialer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.activites.PreviewSetActivity;
import com.solvezo.icalldialer.dialer.model.ApiModel;
import com.solvezo.icalldialer.dialer.observer.DlTemplateAsync;
import com.solvezo.icalldialer.dialer.utils.DialogUtils;
import com.solvezo.icalldialer.dialer.utils.SizeUtils;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.io.File;
import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.FilterViewHolder> {


    private final Activity activity;
    private ArrayList<ApiModel> apiModels;
    /**
     * App files directory, where each item's media is looked up and saved under the last segment
     * of its path.
     */
    private final File rootFile;
    /**
     * Tile height in pixels, computed once in the constructor and applied on every bind.
     */
    private final int height;
    private final Preference mPreference;

    public WallpaperAdapter(Activity activity, ArrayList<ApiModel> apiModels) {
        this.activity = activity;
        this.apiModels = apiModels;
        mPreference = new Preference(activity);
        rootFile = activity.getFilesDir();
        // A third of the screen width, minus 30, scaled by 16/9. For a width of 1080: 1080/3 =
        // 360, minus 30 is 330, times 1.7778 is 586.7, which rounds to 587.
        height = Math.round((Math.round((SizeUtils.getScreenWidth(activity)) / 3f) - 30) * 1.777777777777778f);

    }

    /**
     * When failed is true, only msg is shown: as a dialog if show is set, otherwise as a toast.
     * When failed is false, path is sent as the video with the tile's thumb, and position must be a
     * valid index into apiModels.
     */
    public void showPreview(String videoName, int position, String path, boolean failed, boolean show, String msg) {
        if (failed) {
            if (show)
                DialogUtils.openAlertDialog(activity, msg, "Close", null, EmptyClickListener.instance);
            else
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            // The same extras the click handler sends for an existing local copy, so the preview
            // screen gets one shape of data from either path.
            Intent intent = new Intent(activity, PreviewSetActivity.class);
            intent.putExtra("videoName", videoName);
            intent.putExtra("path", path);
            intent.putExtra("thumb", apiModels.get(position).thumbPath);
            intent.putExtra("isVideo", apiModels.get(position).isVideo);
            activity.startActivityForResult(intent, 9);
        }
    }

    /**
     * Loads a thumbnail with a loading placeholder and a retry icon on error. The listener records
     * the outcome in the scale type: CENTER after a failure, CENTER_CROP after success. Both
     * callbacks return false, so Glide still sets the error or result drawable itself.
     */
    private void loadImage(final FilterViewHolder holder, String path) {
        Glide.with(activity).load(path).placeholder(R.drawable.ic_loading_gif).error(R.drawable.ic_retry).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return false;
            }
        }).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return apiModels.size();
    }

    /**
     * Keeps the given list itself as the data source and redraws every tile.
     */
    public void setNewData(ArrayList<ApiModel> parsed) {
        apiModels = parsed;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder filterViewHolder, int position) {
        // The layout's own height is overridden with the computed tile height each time, since
        // holders are reused across positions.
        filterViewHolder.itemView.getLayoutParams().height = height;
        filterViewHolder.itemView.invalidate();

        final ApiModel apiModel = apiModels.get(position);

        // The marker is reset to GONE before the check because a recycled holder may still show it
        // for an earlier item.
        String wallpaper = mPreference.getString("in_call_thumb");
        filterViewHolder.ivDefault.setVisibility(View.GONE);
        if (wallpaper != null && wallpaper.equals(apiModel.thumbPath))
            filterViewHolder.ivDefault.setVisibility(View.VISIBLE);

        // CENTER_INSIDE is neither of the two states the click handler acts on, so taps while a
        // load is pending do nothing.
        filterViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadImage(filterViewHolder, apiModel.thumbPath);
        filterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CENTER_CROP means the thumbnail loaded. The tap works only online, because a
                // missing local copy has to be downloaded.
                if (filterViewHolder.imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    if (Constant.isOnline(activity)) {
                        // The local copy is looked up in the app files directory by the last path
                        // segment. If that file does not exist, it is downloaded there first.
                        String videoName = new File(apiModels.get(position).path).getName();
                        File file = new File(rootFile, videoName);

                        // An existing local copy opens the preview at once. Otherwise
                        // DlTemplateAsync downloads into file, and its callback passes the path,
                        // the failure flag, the cancelled flag (used as show) and the message to
                        // showPreview.
                        if (file.exists()) {
                            Intent intent = new Intent(activity, PreviewSetActivity.class);
                            intent.putExtra("videoName", videoName);
                            intent.putExtra("path", file.getAbsolutePath());
                            intent.putExtra("thumb", apiModels.get(position).thumbPath);
                            intent.putExtra("isVideo", apiModels.get(position).isVideo);
                            activity.startActivityForResult(intent, 9);
                        } else
                            new DlTemplateAsync(activity, apiModels.get(position).path, file, (path, failed, cancelled, msg) -> showPreview(videoName, position, path, failed, cancelled, msg)).execute();
                    } else
                        Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else if (filterViewHolder.imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                    // A failed load left the retry icon; try loading again
                    loadImage(filterViewHolder, apiModels.get(filterViewHolder.getAbsoluteAdapterPosition()).thumbPath);
                }
            }
        });

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent; the height is set later in onBindViewHolder.
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.rv_videos, parent, false));
    }

    /**
     * Does nothing; it is the Close action given to the alert dialog in showPreview.
     */
    public static void emptyClick(View view) {
    }

    /**
     * imageView holds the thumbnail, and its scale type carries the load state; ivDefault is the
     * marker for the current in-call wallpaper.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageView ivDefault;

        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            ivDefault = itemView.findViewById(R.id.ivDefault);
        }
    }
}
