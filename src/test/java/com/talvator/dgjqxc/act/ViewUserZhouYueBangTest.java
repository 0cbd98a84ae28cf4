/*
 * A Robolectric test of a ranked user's posts for one period, run against the StandIn rule's
 * server. me posts two plans, a draw is made 40 days ahead, and the id of the newest past period
 * of type "2" is read back from the server. ActViewUserZhouYueBang is then opened for me and that
 * period, and its list must hold both posts, newest first.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.DrawData;

@RunWith(RobolectricTestRunner.class)
public class ViewUserZhouYueBangTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aRankedUserShowsTheirPostsOfThePeriod() throws Exception {
        JSONObject me = StandInUsers.register("我");
        for (String text : new String[]{"第一帖", "第二帖"}) {
            // Both plans pick 1 for thousands only.
            StandInUsers.postAs(me, ApiEndpoints.formPostUrl(), new JSONObject().put("content", text).put("tag", "1")
                    .put("dataJson", "[{\"type\":\"1\",\"qian\":\"1;\"}]"));
        }
        // drawn in a later month than posted: the posts count in the draw's month
        DrawData.drawNext(standIn.server, "1234567", System.currentTimeMillis() + 40L * 24 * 3600 * 1000);
        // Entry 0 of the past periods of type "2" is taken as the period the posts fall in.
        String month = StandInUsers.post(ApiEndpoints.getZhouyuebangPastListUrl(),
                new JSONObject().put("type", "2").put("count", "0")).getJSONArray("data").getJSONObject(0).getString("weekMonthListId");

        Intent intent = new Intent().putExtra("title", "本月").putExtra("weekMonthListId", month)
                .putExtra("userinfo", new UserInfo2(me).toJson());
        ActViewUserZhouYueBang act = Robolectric.buildActivity(ActViewUserZhouYueBang.class, intent).setup().get();
        // Runs main-looper tasks due within 600 ms so the screen's first load can start.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListAdapter adapter = ((PullToRefreshPinnedListView) act.findViewById(R.id.lv)).getRefreshableView().getAdapter();
        StandIn.await(() -> adapter.getCount() == 4); // the user, the issue, its two posts
        assertEquals("第二帖", ((IssueDetail) adapter.getItem(2)).content);
        assertEquals("第一帖", ((IssueDetail) adapter.getItem(3)).content);
    }
}
