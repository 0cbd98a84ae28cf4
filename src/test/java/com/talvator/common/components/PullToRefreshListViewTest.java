/*
 * Puts a PullToRefreshListView of 60 rows into a bare activity and counts refresh and load-more
 * callbacks in one-element arrays. It drives a pull with hand-made touch events and then jumps the
 * list to its end with setSelection. It checks that a pull fires refresh only and that reaching
 * the last row fires one load. It also checks that reaching the end again without the list growing
 * fires no second load.
 */
package com.talvator.common.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Each event uses the same down and event time and x 100, so only the action and y vary;
     * recycle hands the event back to the pool once dispatch returns.
     */
    private static void touch(PullToRefreshListView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pullingDownRefreshesAndReachingTheEndLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity, null);
        activity.setContentView(view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            rows.add("row " + i);
        }
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // One-element arrays serve as counters because the listener lambdas can only capture
        // effectively final locals, yet must change the count.
        int[] refreshes = {0};
        int[] loads = {0};
        view.setOnRefreshListener(() -> refreshes[0]++);
        view.setOnLoadMoreListener(() -> loads[0]++);
        // Lets the list lay out its rows before touches are measured against it.
        shadowOf(Looper.getMainLooper()).idle();

        // The pointer goes down at 50, moves a little to 80, then moves far to 600 and lifts
        // there. That is a 550-pixel downward drag, which must count as one refresh and no load.
        touch(view, MotionEvent.ACTION_DOWN, 50);
        touch(view, MotionEvent.ACTION_MOVE, 80);
        touch(view, MotionEvent.ACTION_MOVE, 600);
        touch(view, MotionEvent.ACTION_UP, 600);
        assertEquals(1, refreshes[0]);
        assertEquals(0, loads[0]);
        // Ends the refresh state before the load-more half, so that half starts from a settled
        // view.
        view.onRefreshComplete();

        // Row 59 is the last of the 60 rows; the idle lets the scroll callbacks posted by the jump
        // run before the count is read.
        view.getRefreshableView().setSelection(59);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        // The same end is not asked for twice until the list grows.
        view.onRefreshComplete();
        view.getRefreshableView().setSelection(58);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
    }
}
