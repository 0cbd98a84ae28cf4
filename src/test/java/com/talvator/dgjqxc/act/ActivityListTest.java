/*
 * Tests the activity centre and the discovery dots on the main screen. The first test pages the
 * list from 3 to 5 entries and opens the image and a link part in ActWebView with url and title.
 * The second checks that the tab dot and the discovery-page dot light for unseen activities, clear
 * once the list is viewed, and light again when the server adds a newer one. The third stops the
 * server and expects the system-busy toast.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.DrawData;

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
        // The first page holds three activities.
        StandIn.await(() -> adapter.getCount() == 3);

        // scrolled to the end: the next page follows
        pullList.onScroll(list, 1, 2, 3);
        StandIn.await(() -> adapter.getCount() == 5);

        View newest = adapter.getView(0, null, list);
        assertEquals("大师报时", ((TextView) newest.findViewById(R.id.image_desc)).getText().toString());
        // The newest row shows its state marker, while the fifth row keeps the space but hides it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.image_state_desc).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(4, null, list).findViewById(R.id.image_state_desc).getVisibility());
        newest.findViewById(R.id.imageContainer).performClick();
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl() + "/web/activity/5.html", page.getStringExtra("url"));
        assertEquals("大师报时", page.getStringExtra("title"));

        LinearLayout parts = newest.findViewById(R.id.contentParts);
        // The two children are link parts; the second opens its own page with its own title.
        assertEquals(2, parts.getChildCount());
        parts.getChildAt(1).performClick();
        assertEquals("大师推荐提醒", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void aNewerActivityLightsTheDiscoveryDotsUntilTheListIsSeen() throws Exception {
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        ActMain main = controller.get();
        View tabDot = main.findViewById(R.id.upgrade_notice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once the first check has run, the tab dot lights because the server holds activities not
        // yet seen.
        StandIn.await(() -> tabDot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.maintab_discover).performClick();
        // idle() runs posted tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.markview_activity).getVisibility());

        // 活动中心 shows the newest activities
        main.findViewById(R.id.ib_11).performClick();
        // Replays the intent the 活动中心 entry started, so the list opens as the app would open it.
        ActActivity act = Robolectric.buildActivity(ActActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListAdapter adapter = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView().getAdapter();
        StandIn.await(() -> adapter.getCount() == 3);
        // Pausing and resuming the main screen reruns its check, which now finds the list seen and
        // clears both dots.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, tabDot.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.markview_activity).getVisibility());

        // Adding an activity with no links is what makes the server's list newer than the one last
        // seen.
        DrawData.addActivity(standIn.server, new JSONObject().put("title", "端午活动").put("time", 1748570400000L)
                .put("links", new JSONArray()));
        controller.pause().resume();
        // One pause and resume refetches and lights the tab dot; a second cycle is needed before
        // the discovery-page dot is checked.
        StandIn.await(() -> tabDot.getVisibility() == View.VISIBLE);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.markview_activity).getVisibility());
    }

    @Test
    public void aFailedRequestSaysTheSystemIsBusy() throws Exception {
        standIn.server.stop();
        ActActivity act = Robolectric.buildActivity(ActActivity.class).setup().get();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(act.getString(R.string.system_busy), ShadowToast.getTextOfLatestToast());
    }
}
