/*
 * Opens the thousands-place statistics screen under Robolectric and checks the six category counts
 * it shows for the StandIn server's draws. Each row is read back through the content adapter, and
 * the activity's itemInfoMap supplies the row's label.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;

import com.talvator.dgjqxc.model.CountEntry;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActChangtiaoTJTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theThousandsOverTheLastTwoDrawsAreCountedByCategory() throws Exception {
        ActChangtiaoTJ activity = Robolectric.buildActivity(ActChangtiaoTJ.class).setup().get();
        // The rows arrive asynchronously, so the test polls until all six are in the adapter
        // before it reads any of them.
        StandIn.await(() -> activity.contentAdapter.getCount() == 6);

        // draws.json ends 3056 3194874, 3057 5749118: thousands 3 and 5, both odd and prime,
        // one big (5) and one small (3), neither even nor composite; most held first
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            CountEntry entry = activity.contentAdapter.getEntry(i);
            // Each entry's type is looked up in itemInfoMap to get its label, so each row adds
            // label, count and a space, in adapter order.
            shown.append(activity.itemInfoMap.get(entry.type).key).append(entry.result).append(' ');
        }
        assertEquals("单2期 质2期 大1期 小1期 双0期 合0期 ", shown.toString());
        // Row 0 holds the longest strip, and its desc reports that strip's length.
        assertEquals("当前连出2期", activity.contentAdapter.getEntry(0).desc);
    }
}
