/*
 * Robolectric tests of the wallpaper screen: WallpaperActivity fills a grid from a catalogue,
 * either fetched from a local WallpaperServer serving the stubs/wallpapers folder or read from the
 * "response" preference. Tapping a tile downloads the picture into the files dir and starts
 * PreviewSetActivity for a result, whose Done button writes "inc_screen_uri" and "in_call_thumb"
 * into Preference. setUp prepares the shared Preference and the expected base URL, tests that need
 * the network call startServer, and tearDown stops the server. Loading and downloading finish
 * outside the test's own steps, so the tests poll with waitFor, which advances the main looper
 * between checks.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvezo.icalldialer.dialer.activites.PreviewSetActivity;
import com.solvezo.icalldialer.dialer.activites.WallpaperActivity;
import com.solvezo.icalldialer.screen.utils.Preference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.wallpaperserver.WallpaperServer;

/** The wallpaper grid from the catalogue, download, preview and Done. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * A relative path, resolved against the test run's working directory; the server serves these
     * files, and the download size check compares against them.
     */
    private static final File FOLDER = new File("stubs/wallpapers");
    private HttpServer server;
    private Preference preference;
    private String base;

    @Before
    public void setUp() {
        preference = new Preference(RuntimeEnvironment.getApplication());
        // Only the port of the configured catalogue URL is kept; the host becomes the loopback
        // address, and startServer binds the server to that same port.
        Uri uri = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.wallpaper_catalogue_url));
        base = "http://127.0.0.1:" + uri.getPort() + "/";
    }

    @After
    public void tearDown() {
        // Tests that work from a stored catalogue or only a preview never start a server, so it is
        // still null here; stop(0) closes it without a grace delay.
        if (server != null) server.stop(0);
    }

    private void startServer() throws Exception {
        server = WallpaperServer.start(FOLDER, Uri.parse(base).getPort());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each moving the main looper's clock 50 ms and sleeping 25 ms of real
        // time, so about 10 s of looper time and 5 s of wall time; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_videos);
    }

    private static View tile(Activity activity, int position) {
        // A position that is not laid out yet has no holder, so callers check tile for null before
        // touching it.
        RecyclerView.ViewHolder holder = grid(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static boolean marked(Activity activity, int position) {
        return tile(activity, position).findViewById(R.id.ivDefault).getVisibility() == View.VISIBLE;
    }

    @Test
    public void j20_gridFetchedFromServer() throws Exception {
        startServer();
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();

        // The served catalogue is expected to yield 4 grid items; the stored response must contain
        // the loopback base, so its URLs point back at this server.
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getItemCount() == 4);
        assertTrue(preference.getString("response").contains(base));
        assertEquals(View.GONE, activity.findViewById(R.id.loutProgressBar).getVisibility());
    }

    @Test
    public void offlinePromptThenFetchWhenNetworkReturns() throws Exception {
        startServer();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline phase.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the activity shows a dialog and creates no adapter instead of
        // fetching.
        shadowOf(manager).setActiveNetworkInfo(null);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(grid(activity).getAdapter());

        shadowOf(manager).setActiveNetworkInfo(network);
        // The connectivity broadcast is what triggers the fetch once the network is back.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getItemCount() == 4);
    }

    @Test
    public void j21_pickServerWallpaper() throws Exception {
        startServer();
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // CENTER_CROP on tile 1's image is taken as the sign that the tile is ready to be tapped.
        waitFor(() -> tile(activity, 1) != null
                && ((ImageView) tile(activity, 1).findViewById(R.id.imageView)).getScaleType() == ImageView.ScaleType.CENTER_CROP);

        tile(activity, 1).performClick();
        // peek leaves the intent queued so the next line can take it; get would consume it inside
        // the loop.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getFilesDir(), "wallpaper_1.jpg");
        assertEquals(file.getAbsolutePath(), preview.getStringExtra("path"));
        // The saved file must match the served original's byte count, so a truncated download
        // fails here.
        assertEquals(Files.size(new File(FOLDER, "wallpaper_1.jpg").toPath()), file.length());

        // The preview is built from the captured intent, so it sees the same extras the grid sent.
        PreviewSetActivity previewActivity = Robolectric.buildActivity(PreviewSetActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.loutDone).performClick();
        assertEquals(file.getAbsolutePath(), preference.getString("inc_screen_uri"));
        assertEquals(base + "wallpaper_1_thumb.jpg", preference.getString("in_call_thumb"));

        // Returning RESULT_OK to the grid makes it re-mark its tiles: the picked tile 1 gains the
        // mark and the default tile 0 loses it.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
        waitFor(() -> tile(activity, 1) != null && marked(activity, 1));
        assertFalse(marked(activity, 0));
    }

    @Test
    public void catalogueParsedIntoGrid() throws Exception {
        preference.setString("in_call_thumb", "http://h/t2.jpg");
        // No server runs here, so the grid is built only from this stored catalogue.
        preference.setString("response", "{\"uri\":\"http://h/\",\"videoData\":[{\"id\":9,\"path\":\"v.mp4\",\"thumb\":\"v.jpg\"}],"
                + "\"imageData\":[{\"id\":1,\"path\":\"i1.jpg\",\"thumb\":\"t1.jpg\"},{\"id\":2,\"path\":\"i2.jpg\",\"thumb\":\"t2.jpg\"}]}");
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();

        // The local default tile first, then the images (no videos); the stored thumb is marked.
        waitFor(() -> grid(activity).getAdapter() != null && tile(activity, 2) != null);
        // 3 = one default tile + two images; the single video entry is left out.
        assertEquals(3, grid(activity).getAdapter().getItemCount());
        assertTrue(marked(activity, 2));
        assertFalse(marked(activity, 1));
    }

    @Test
    public void failedDownloadOpensNoPreview() throws Exception {
        startServer();
        // The thumb exists on the server so the tile can load, but "missing.jpg" is not in the
        // served folder, so the download fails.
        preference.setString("response", "{\"uri\":\"" + base + "\",\"videoData\":[],"
                + "\"imageData\":[{\"id\":1,\"path\":\"missing.jpg\",\"thumb\":\"wallpaper_2_thumb.jpg\"}]}");
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        waitFor(() -> tile(activity, 1) != null
                && ((ImageView) tile(activity, 1).findViewById(R.id.imageView)).getScaleType() == ImageView.ScaleType.CENTER_CROP);

        tile(activity, 1).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // No partial file is left to pass for a finished download on the next tap.
        assertFalse(new File(activity.getFilesDir(), "missing.jpg").exists());
    }

    private ActivityController<PreviewSetActivity> preview(File file) throws Exception {
        // Files.copy throws if the target already exists.
        Files.copy(new File(FOLDER, "wallpaper_3.jpg").toPath(), file.toPath());
        // These extras mirror the ones the grid sends, so the preview can be tested without a grid
        // or server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewSetActivity.class)
                .putExtra("videoName", file.getName()).putExtra("path", file.getAbsolutePath())
                .putExtra("thumb", "http://h/t3.jpg").putExtra("isVideo", false);
        return Robolectric.buildActivity(PreviewSetActivity.class, intent).setup();
    }

    @Test
    public void doneStoresPicture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");
        PreviewSetActivity activity = preview(file).get();
        activity.findViewById(R.id.loutDone).performClick();

        assertEquals(file.getAbsolutePath(), preference.getString("inc_screen_uri"));
        assertEquals("http://h/t3.jpg", preference.getString("in_call_thumb"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithBlurStoresBlurredCopy() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");
        PreviewSetActivity activity = preview(file).get();
        ((SwitchCompat) activity.findViewById(R.id.switchBlur)).setChecked(true);
        activity.findViewById(R.id.loutDone).performClick();

        // The blurred copy sits beside the source, named with "_blur" before the extension.
        File blurred = new File(file.getParentFile(), "pic_blur.jpg");
        assertEquals(blurred.getAbsolutePath(), preference.getString("inc_screen_uri"));
        assertTrue(blurred.length() > 0);
        assertEquals("http://h/t3.jpg", preference.getString("in_call_thumb"));
    }

    @Test
    public void aBlurThatEndsAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<PreviewSetActivity> controller = preview(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg"));
        ((SwitchCompat) controller.get().findViewById(R.id.switchBlur)).setChecked(true);
        // The screen is destroyed right after blur is switched on, before the blurred result can
        // be delivered.
        controller.pause().stop().destroy();
        // The blurred picture reaches the main thread after the screen is gone; loading it into
        // the destroyed screen would throw here.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
