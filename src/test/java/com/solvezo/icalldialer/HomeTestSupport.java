package com.solvezo.icalldialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.screen.utils.Preference;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Home-screen test helpers: start MainActivity on the fake providers and act on its views. */
abstract class HomeTestSupport {
    static final long NOW = System.currentTimeMillis();
    MainActivity activity;

    @Before
    public void installProviders() {
        TestProviders.setUp();
    }

    MainActivity startMain(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    MainActivity startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Runs the main looper for 300 ms of clock: loads, layout passes and the tab fades. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** For work on other threads (list filters): idles until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        settle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The panel that shows: the last of the stacked panels. */
    int frontPanel() {
        ViewGroup panels = (ViewGroup) view(R.id.fav_layout).getParent();
        return panels.getChildAt(panels.getChildCount() - 1).getId();
    }

    Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Preference pref() {
        return new Preference(RuntimeEnvironment.getApplication());
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a SwipeLayout's row to the left, as a finger would. */
    static void swipeLeft(View swipe) {
        long t = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f, x = swipe.getWidth() - 10;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 5, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0, y, 0));
        settle();
    }
}
