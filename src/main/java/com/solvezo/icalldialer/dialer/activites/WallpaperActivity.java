/*
 * Shows a three-column grid of image items parsed from a JSON response stored under the key
 * "response" in mPreference, fetching that response first when none is stored. onCreate wires the
 * views, registers a connectivity receiver and calls loadDataOrFetch, which either parses the
 * stored response at once or starts a fetch. A fetch shows the progress overlay and runs
 * MyFirebaseMessagingService.GetData on a worker thread, then hides the overlay and calls setData
 * on the UI thread if a response was stored. setData parses on another worker thread and then
 * builds the adapter on the UI thread. onActivityResult redraws the grid and reads a file path
 * from a returned content URI.
 */
package com.solvezo.icalldialer.dialer.activites;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvezo.icalldialer.MyFirebaseMessagingService;
import com.solvezo.icalldialer.R;
import com.solvezo.icalldialer.dialer.adapter.WallpaperAdapter;
import com.solvezo.icalldialer.dialer.model.ApiModel;
import com.solvezo.icalldialer.dialer.rvmargin.LayoutMarginDecoration;
import com.solvezo.icalldialer.dialer.services.NetworkChangeReceiver;
import com.solvezo.icalldialer.screen.utils.Constant;
import com.solvezo.icalldialer.screen.utils.Preference;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkReadyListener {

    /**
     * Shows the entries of imageList; its layout manager, decoration and adapter are only set in
     * setData.
     */
    private RecyclerView rv_videos;
    private RelativeLayout loutProgressBar;
    private Activity activity;
    private Preference mPreference;
    private WallpaperAdapter wallpaperAdapter;
    private final ArrayList<ApiModel> videoList = new ArrayList<>();
    /**
     * When parsing gets past the three top-level keys, the local default.jpg item comes first,
     * followed by one entry per imageData element.
     */
    private final ArrayList<ApiModel> imageList = new ArrayList<>();
    /**
     * Registered in onCreate and unregistered in onDestroy when non-null, so the two calls stay
     * paired.
     */
    private NetworkChangeReceiver networkChangeReceiver = null;


    /**
     * The blocking fetch runs off the main thread and only the view work is posted back. setData
     * runs only if a response was stored, so a fetch that stores nothing hides the overlay and
     * leaves the grid empty.
     */
    public void GetData() {
        new Thread(() -> {
            MyFirebaseMessagingService.GetData(mPreference, activity);
            runOnUiThread(() -> {
                loutProgressBar.setVisibility(View.GONE);
                if (mPreference.getString("response") != null) setData();
            });
        }).start();
    }

    public void callData() {
        fetchRemoteData();
    }

    /**
     * Shows the overlay before the worker starts; GetData hides it again once the fetch returns.
     */
    public void fetchRemoteData() {
        loutProgressBar.setVisibility(View.VISIBLE);
        GetData();
    }

    public void findViewId() {
        rv_videos = findViewById(R.id.rv_videos);
        loutProgressBar = findViewById(R.id.loutProgressBar);
    }


    /**
     * A result with requestCode 40 and RESULT_OK passes both checks: the grid is redrawn first,
     * then the returned URI is queried. If data is null, data.getData() throws inside the try and
     * the exception is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is only assigned once setData posts back to the UI thread, so an early
        // result throws here and the method returns without reaching the image-pick branch below.
        if (resultCode == 139 || resultCode == RESULT_OK || requestCode == 50) {
            try {
                wallpaperAdapter.notifyDataSetChanged();
            } catch (Exception x) {
                return;
            }
        }
        if (requestCode == 40 && resultCode == Activity.RESULT_OK) {

            try {
                // MediaStore.Images.Media.DATA is the column holding the file path of the picked
                // item.
                final String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                final Cursor cursor = this.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                if (cursor != null) {
                    // An empty cursor or one without the column gives a null path, and the cursor
                    // is still closed.
                    final boolean hasRow = cursor.moveToFirst();
                    final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    final String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (picturePath != null) {
                        // The path only decides which result code this activity hands back to its
                        // own caller; the path itself is not kept.
                        setResult(Activity.RESULT_OK);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                        Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * mPreference and the views must exist before loadDataOrFetch, because a fetch shows
     * loutProgressBar and setData reads the stored response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        activity = this;
        mPreference = new Preference(this);
        findViewId();
        findViewById(R.id.loutBack).setOnClickListener(v -> onBackPressed());
        networkChangeReceiver = new NetworkChangeReceiver(this);
        activity.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (!Constant.isOnline(this)) {
            Constant.open(this);
        }
        loadDataOrFetch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkChangeReceiver != null) {
            activity.unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * Called through the receiver; it does nothing once a response is stored, and it prints any
     * exception instead of letting it escape.
     */
    @Override
    public void onNetworkDataReady() {
        try {
            if (mPreference.getString("response") == null) {
                if (Constant.isOnline(this)) {
                    callData();
                } else {
                    Constant.open(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Glide requires clearDiskCache to run on a background thread and clearMemory to run on the
     * main thread, so the two calls are split.
     */
    public void clearGlideCache() {
        try {
            new Thread() {
                @Override
                public void run() {
                    Glide.get(activity).clearDiskCache();
                }
            }.start();
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored response is parsed without any network check; with nothing stored, a fetch starts
     * when online, and Constant.open is called otherwise.
     */
    public void loadDataOrFetch() {
        if (mPreference.getString("response") == null) {
            if (Constant.isOnline(activity)) {
                callData();
            } else {
                Constant.open(this);
            }
        } else {
            setData();
        }
    }

    public void setData() {
        // JSON parsing runs on a worker thread; the grid's layout manager, spacing and adapter are
        // set afterwards through runOnUiThread.
        new Thread(() -> {
            try {
                videoList.clear();
                imageList.clear();
                // The response must be an object with "uri", "videoData" and "imageData"; each
                // item's path and thumb are appended to uri, so uri "base/" and path "a.jpg" give
                // "base/a.jpg".
                JSONObject jsonObject = new JSONObject(mPreference.getString("response"));
                String uri = jsonObject.getString("uri");
                JSONArray videoData = jsonObject.getJSONArray("videoData");
                JSONArray imageData = jsonObject.getJSONArray("imageData");
                // Uses id 0, and the same default.jpg path under getFilesDir() as both path and
                // thumb; its last flag is false, where fetched items get true.
                imageList.add(new ApiModel(0, new File(getFilesDir(), "default.jpg").getAbsolutePath(), new File(getFilesDir(), "default.jpg").getAbsolutePath(), false, false));
                for (int x = 0; x < videoData.length(); x++) {
                    JSONObject item = videoData.getJSONObject(x);
                    int id = item.getInt("id");
                    String path = uri + item.getString("path");
                    String thumb = uri + item.getString("thumb");
                    videoList.add(new ApiModel(id, path, thumb, true, true));
                }
                for (int x = 0; x < imageData.length(); x++) {
                    JSONObject item = imageData.getJSONObject(x);
                    int id = item.getInt("id");
                    String path = uri + item.getString("path");
                    String thumb = uri + item.getString("thumb");
                    imageList.add(new ApiModel(id, path, thumb, false, true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                // Three columns; the decoration is built with 3 and 30 and the same 30 is passed
                // to setPadding.
                rv_videos.setLayoutManager(new GridLayoutManager(WallpaperActivity.this, 3));
                LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3, 30);
                layoutMarginDecoration.setPadding(rv_videos, 30);
                rv_videos.addItemDecoration(layoutMarginDecoration);
                wallpaperAdapter = new WallpaperAdapter(WallpaperActivity.this, imageList);
                rv_videos.setAdapter(wallpaperAdapter);
            });
        }).start();
    }

}
