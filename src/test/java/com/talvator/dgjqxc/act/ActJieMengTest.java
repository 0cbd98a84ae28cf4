/*
 * Queries the dream lookup screen under Robolectric with no server involved. An empty dream leaves
 * the intro text in place. A dream yields a head line of two four-digit groups, and the same dream
 * padded with spaces gives the same result.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.talvator.dgjqxc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActJieMengTest {

    /**
     * Types the dream, presses query and returns the result text, so each call reads what that
     * press produced.
     */
    private static String query(ActJieMeng activity, String dream) {
        ((EditText) activity.findViewById(R.id.act_jiemeng_dream_content_text)).setText(dream);
        activity.findViewById(R.id.act_jiemeng_querry_btn).performClick();
        return ((TextView) activity.findViewById(R.id.act_jiemeng_querry_result_text)).getText().toString();
    }

    @Test
    public void aDreamKeepsItsNumbersAndAnEmptyOneChangesNothing() {
        ActJieMeng activity = Robolectric.buildActivity(ActJieMeng.class).setup().get();
        String intro = ((TextView) activity.findViewById(R.id.act_jiemeng_querry_result_text)).getText().toString();
        // An empty query leaves the intro text unchanged.
        assertEquals(intro, query(activity, ""));

        String fish = query(activity, "梦见一条鱼");
        assertNotEquals(intro, fish);
        // head line: four digits, a comma, four digits, the two first digits differing
        String head = fish.split("\n")[0].substring(activity.getString(R.string.lun_zhima_zhe_head).length());
        // charAt(5) is the first digit after the comma; for "1234,5678" it compares '1' with '5'.
        assertTrue(head, head.matches("\\d{4},\\d{4}") && head.charAt(0) != head.charAt(5));
        // Surrounding spaces do not change the result.
        assertEquals(fish, query(activity, "  梦见一条鱼 "));
    }
}
