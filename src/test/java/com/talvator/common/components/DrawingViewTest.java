/*
 * Checks that a stroke drawn by touch on DrawingView can be undone and that the saved drawing
 * follows. After one down, move and up gesture there is one undo step and one saved stroke; after
 * undo there are none. Touches go straight to onTouchEvent inside a Robolectric activity, and the
 * saved state is read back from AppPreferences under issue "2051" and the layer "HandDrawLayer".
 */
package com.talvator.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talvator.lottery.bean.ContentRow;
import com.talvator.lottery.bean.ThemeStyle;
import com.talvator.lottery.biz.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewTest {

    /**
     * Builds a single-pointer event whose down time and event time are equal, and recycles it once
     * the view has handled it.
     */
    private static void touch(DrawingView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /**
     * Counts strokes in what saveOperations wrote for "2051", the first row's issue, so the check
     * covers the stored JSON and not only the view's memory.
     */
    private static int savedStrokes(DrawingView view) throws Exception {
        view.saveOperations("2051");
        return new JSONObject(AppPreferences.getHuaguiCache("2051", "HandDrawLayer"))
                .getJSONArray("sprits").length();
    }

    @Test
    public void aStrokeDrawnOnTheBoardIsUndone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawingView view = new DrawingView(activity);
        activity.setContentView(view);
        ArrayList<ContentRow> rows = new ArrayList<>();
        // Six rows with issues 2051 to 2056 and country issues "20200" to "20205".
        for (int i = 0; i < 6; i++) {
            rows.add(new ContentRow("2020" + i, "" + (2051 + i), "20", "1", "2", "3", "4", "5", "6", "7"));
        }
        view.setItems(rows, ThemeStyle.applyStyle(null, 0));
        // Stroke mode is entered before any touch, and the board starts with nothing to undo.
        view.enterStrokeMode();
        assertFalse(view.hasUndo());

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 130);
        touch(view, MotionEvent.ACTION_MOVE, 200, 190);
        touch(view, MotionEvent.ACTION_UP, 200, 190);
        assertTrue(view.hasUndo());
        assertEquals(1, savedStrokes(view));

        view.undo();
        assertFalse(view.hasUndo());
        assertEquals(0, savedStrokes(view));
    }
}
