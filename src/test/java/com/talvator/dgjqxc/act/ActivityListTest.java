package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theListShowsThePagesOfActivitiesAndOpensTheirLinks() throws Exception {
        ActActivity act = Robolectric.buildActivity(ActActivity.class).setup().get();
        PullToRefreshListView pullList = act.findViewById(R.id.lv);
        ListView list = pullList.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        StandIn.await(() -> adapter.getCount() == 3);

        // scrolled to the end: the next page follows
        pullList.onScroll(list, 1, 2, 3);
        StandIn.await(() -> adapter.getCount() == 5);

        View newest = adapter.getView(0, null, list);
        assertEquals("大师报时", ((TextView) newest.findViewById(R.id.image_desc)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.image_state_desc).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(4, null, list).findViewById(R.id.image_state_desc).getVisibility());
        newest.findViewById(R.id.imageContainer).performClick();
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl() + "/web/activity/5.html", page.getStringExtra("url"));
        assertEquals("大师报时", page.getStringExtra("title"));

        LinearLayout parts = newest.findViewById(R.id.contentParts);
        assertEquals(2, parts.getChildCount());
        parts.getChildAt(1).performClick();
        assertEquals("大师推荐提醒", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void aFailedRequestSaysTheSystemIsBusy() throws Exception {
        standIn.server.stop();
        ActActivity act = Robolectric.buildActivity(ActActivity.class).setup().get();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(act.getString(R.string.system_busy), ShadowToast.getTextOfLatestToast());
    }
}
