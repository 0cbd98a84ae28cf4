package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActChangtiaoTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void withoutAStripListTheScreenSaysTheRequestFailedAndTheTabsSwitch() throws Exception {
        ActChangtiao activity = Robolectric.buildActivity(ActChangtiao.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_invalid_request), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.issueAdapter.getCount());

        activity.findViewById(R.id.tag_right).performClick();
        assertEquals(1, activity.selectedTab);
        assertEquals(View.VISIBLE, activity.categoryGrid.getVisibility());
        assertTrue(activity.pullRefreshView.getVisibility() != View.VISIBLE);
    }
}
