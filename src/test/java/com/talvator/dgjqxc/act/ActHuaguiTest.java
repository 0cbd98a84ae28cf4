/*
 * Tests the drawing board screen under Robolectric against the StandIn server's draws. open()
 * waits until the board holds a given number of rows, and touch() feeds single motion events to
 * the drawing view. Strokes are drawn, the screen is left and then reopened, to show that drawings
 * persist per issue. Other tests cover an empty board when the server is stopped, the shape panel
 * icon, and the indicator releasing its handle on a cancelled drag. Draws synced into the local
 * database are wiped after each test.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talvator.common.components.draw.DirectController;
import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActHuaguiTest {

    /** The database file outlives the test (its path is a static), so the synced draws go with it. */
    @After
    public void forgetTheDraws() {
        // A null where clause deletes every row of the table.
        DbManager.getInstance().delete("table_numberdomain_v2", null, null);
    }

    @Rule
    public StandIn standIn = new StandIn();

    private static ActHuagui open(int rows) throws Exception {
        ActHuagui activity = Robolectric.buildActivity(ActHuagui.class).setup().get();
        // Rows arrive asynchronously. The following 1.5 s advance of the main looper lets delayed
        // work posted after loading run before the test uses the board.
        StandIn.await(() -> activity.records.size() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    private static void touch(ActHuagui activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, and meta state is 0. Each obtained event is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.drawingView.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void theBoardShowsTheDrawsAndKeepsWhatWasDrawnOnItsIssue() throws Exception {
        JSONArray draws = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8"));
        int n = draws.length();
        // The draws plus four blank rows for coming issues make n + 4 records.
        ActHuagui activity = open(n + 4);
        // the draws in issue order, then four blank rows for the coming issues
        int newest = Integer.parseInt(draws.getJSONObject(n - 1).getString("issue"));
        assertEquals(draws.getJSONObject(0).getString("issue"), activity.records.get(0).issue);
        // "one" holds the first digit of a draw; for 5749118 it is "5".
        assertEquals(draws.getJSONObject(n - 1).getString("num").substring(0, 1), activity.records.get(n - 1).one);
        // The first blank row is numbered one past the newest issue; after 3057 it is 3058.
        assertEquals(String.valueOf(newest + 1), activity.records.get(n).issue);
        assertEquals("", activity.records.get(n).one);

        // Stroke mode is entered first so that the down–move–up sequence is recorded as a stroke.
        activity.drawingView.enterStrokeMode();
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 140);
        touch(activity, MotionEvent.ACTION_MOVE, 220, 200);
        touch(activity, MotionEvent.ACTION_UP, 220, 200);
        // An undo entry shows that the stroke was kept.
        assertTrue(activity.drawingView.hasUndo());
        // Back finishes the screen, and the stroke stays saved with its issue.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        ActHuagui again = open(n + 4);
        // The reopened board restores the stroke, and undoing it leaves nothing to undo.
        assertTrue(again.drawingView.hasUndo());
        again.drawingView.undo();
        assertFalse(again.drawingView.hasUndo());
    }

    @Test
    public void withNoDrawsTheBoardOpensEmpty() throws Exception {
        standIn.server.stop();
        ActivityController<ActHuagui> controller = Robolectric.buildActivity(ActHuagui.class);
        // The records reference is read before setup, so the test can detect when loading replaces
        // it.
        ActHuagui activity = controller.get();
        Object before = activity.records;
        controller.setup();
        // Waiting on identity works whether the field starts null or as an empty list, since a
        // size check could not tell that loading had ended.
        StandIn.await(() -> activity.records != before);
        assertTrue(activity.records.isEmpty());
    }

    @Test
    public void theShapePanelShowsTheToolIconOfTheCurrentShape() throws Exception {
        ActHuagui activity = open(new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8")).length() + 4);
        activity.findViewById(R.id.back_btn_chuizhi).performClick();
        // Opening the shape panel sets a drawable on its tip icon.
        assertNotNull(((ImageView) activity.findViewById(R.id.publish_number_setting_tip)).getDrawable());
    }

    @Test
    public void theIndicatorLetsGoOfItsHandleWhenTheDragIsCancelled() throws Exception {
        ActHuagui activity = open(new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8")).length() + 4);
        DirectController indicator = activity.findViewById(R.id.indicator_area);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            long now = SystemClock.uptimeMillis();
            // Each event lands 10 px in, at half the indicator's height.
            MotionEvent e = MotionEvent.obtain(now, now, action, 10, indicator.getHeight() / 2f, 0);
            indicator.dispatchTouchEvent(e);
            e.recycle();
            // The handle, child 0, is pressed after DOWN and no longer pressed after CANCEL.
            assertEquals(action == MotionEvent.ACTION_DOWN, indicator.getChildAt(0).isPressed());
        }
    }
}
