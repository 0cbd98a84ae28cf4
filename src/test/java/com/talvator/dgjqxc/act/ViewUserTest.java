/*
 * A Robolectric test of another user's page, run against the StandIn rule's server. ann posts
 * twice with tag 3, then me logs in and opens her page through open. The list is checked for her
 * header and her posts newest first, and the follow button is checked by reading her fans count
 * back from the server.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ViewUserTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The page is chosen by the upk extra alone.
     */
    private static ActViewUser open(String upk) {
        return Robolectric.buildActivity(ActViewUser.class, new Intent().putExtra("upk", upk)).setup().get();
    }

    @Test
    public void aUsersPageShowsTheirPostsAndFollowsThem() throws Exception {
        JSONObject ann = StandInUsers.register("安");
        for (String text : new String[]{"第一帖", "第二帖"}) {
            StandInUsers.postAs(ann, ApiEndpoints.formPostUrl(), new JSONObject().put("content", text).put("tag", "3"));
        }
        JSONObject me = StandInUsers.register("我");
        StandInUsers.logIn(me);

        ActViewUser act = open(ann.getString("upk"));
        ListView list = ((PullToRefreshPinnedListView) act.findViewById(R.id.lv)).getRefreshableView();
        // The posts come newest first, so the second post is item 2.
        StandIn.await(() -> list.getAdapter().getCount() == 4); // the user, the issue, its two posts
        assertEquals("第二帖", ((IssueDetail) list.getAdapter().getItem(2)).content);
        assertEquals("第一帖", ((IssueDetail) list.getAdapter().getItem(3)).content);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals("安", name.getText().toString());

        // Clicking the action on the header row follows ann.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action).performClick();
        // The follow reaches the server asynchronously, so the test waits until her public info
        // reports 1 fan.
        StandIn.await(() -> "1".equals(new JSONObject(StandInUsers.post(ApiEndpoints.getUserInfoPublicUrl(),
                new JSONObject().put("infoUpk", ann.getString("upk"))).getJSONObject("userInfo").toString()).optString("fans")));
    }
}
