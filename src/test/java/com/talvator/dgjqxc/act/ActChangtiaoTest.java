package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ActChangtiaoTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void eachIssueShowsTheCategoriesWithAStripAtThatDraw() throws Exception {
        ActChangtiao activity = Robolectric.buildActivity(ActChangtiao.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // stubs/server/draws.json holds 12 draws; all come on one page, newest first
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.issueAdapter.getCount() == 12;
        });
        // 3057 5749118 after 3056 3194874, 3055 9754321, 3054 9378657, 3053 3518190: the thousands
        // (5,3,9,9,3) and hundreds (7,1,7,3,5) are odd five draws running, the hundreds prime
        // five and the thousands two, tens (4,9) and units (9,8,4,6,0) composite; nothing even,
        // big or small stands two draws at any place
        HashMap<String, Object> newest = activity.issueAdapter.getIssue(0);
        assertEquals("3057", newest.get("issue"));
        assertEquals("[单, 质, 合]", names(newest));
        // 3056 3194874: a strip of each of the six
        assertEquals("[单, 双, 大, 小, 质, 合]", names(activity.issueAdapter.getIssue(1)));
        assertEquals("3046", activity.issueAdapter.getIssue(11).get("issue"));
    }

    @SuppressWarnings("unchecked")
    private static String names(HashMap<String, Object> issue) {
        ArrayList<String> names = new ArrayList<>();
        for (ImageSet category : (ArrayList<ImageSet>) issue.get("list")) {
            names.add(category.key);
        }
        return names.toString();
    }

    @Test
    public void withoutTheServerTheScreenSaysTheRequestFailedAndTheTabsSwitch() throws Exception {
        standIn.server.stop();
        ActChangtiao activity = Robolectric.buildActivity(ActChangtiao.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.request_failed_2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.issueAdapter.getCount());

        activity.findViewById(R.id.tag_right).performClick();
        assertEquals(1, activity.selectedTab);
        assertEquals(View.VISIBLE, activity.categoryGrid.getVisibility());
        assertTrue(activity.pullRefreshView.getVisibility() != View.VISIBLE);
    }
}
