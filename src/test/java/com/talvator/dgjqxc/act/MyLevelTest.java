/*
 * Checks that points and level agree across the server, the level web page and the points-history
 * screen. Two users are registered. The logged-in one earns points with two posts, a comment on
 * the other user's post and a follow. The level screen must load a server page whose HTML is
 * fetched directly and checked for the score. The page's custom-scheme link is then offered to the
 * WebViewClient, which must start ActJifenminxi. That screen's list must show four entries, newest
 * first.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLevelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void pointsAndLevelGrowWithPostsCommentsAndFollows() throws Exception {
        JSONObject me = StandInUsers.register("我");
        JSONObject ann = StandInUsers.register("安");
        StandInUsers.logIn(me);
        // two posts (5 points each), a comment (2) and a follow (1): 13 points, level 2 (from 10)
        String rid = StandInUsers.postAs(ann, ApiEndpoints.formPostUrl(), new JSONObject().put("content", "安的帖"))
                .getJSONObject("result").getString("rid");
        for (String text : new String[]{"第一帖", "第二帖"}) {
            StandInUsers.postAs(me, ApiEndpoints.formPostUrl(), new JSONObject().put("content", text));
        }
        StandInUsers.postAs(me, ApiEndpoints.setPostCommentUrl(), new JSONObject().put("rid", rid).put("comment", "说得好"));
        // Following the other user's upk with actionType "1" is the follow worth 1 point.
        StandInUsers.postAs(me, ApiEndpoints.modifyAttsUrl(), new JSONObject().put("toUpk", ann.getString("upk")).put("actionType", "1"));

        ActMyLevel act = Robolectric.buildActivity(ActMyLevel.class).setup().get();
        WebView web = (WebView) act.findViewById(R.id.webview_level);
        String url = shadowOf(web).getLastLoadedUrl();
        // The prefix ends with "&" because more query parameters follow upk in the loaded URL.
        assertTrue(url, url.startsWith(standIn.server.baseUrl() + "/web/level.html?upk=" + me.getString("upk") + "&"));
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        String page = new String(conn.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // 13 points with 17 more needed to level up puts the next level at 30. The page must also
        // carry the type=5 link that is tested below.
        assertTrue(page, page.contains("我") && page.contains("积分：13") && page.contains("等级：LV2（再得17积分升级）")
                && page.contains("js-dgjqxc://go?type=5"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page start is reported first, as in a real load, before the link is offered to the
        // client.
        client.onPageStarted(web, url, null);
        // Returning true means the client handled the js-dgjqxc scheme itself and started an
        // activity instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "js-dgjqxc://go?type=5"));
        Intent history = shadowOf(act).getNextStartedActivity();
        assertEquals("com.talvator.dgjqxc.act.ActJifenminxi", history.getComponent().getClassName());

        ActJifenminxi jifen = Robolectric.buildActivity(ActJifenminxi.class, history).setup().get();
        ListView list = ((PullToRefreshListView) jifen.findViewById(R.id.list)).getRefreshableView();
        // Four rows, one per scoring action: two posts, the comment and the follow.
        StandIn.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("13", ((TextView) jifen.findViewById(R.id.jifen_value)).getText().toString());
        View newest = list.getAdapter().getView(0, null, list);
        // The follow was the last action, so it is row 0. Its description and value are joined
        // with a space for one comparison.
        assertEquals("关注 +1", ((TextView) newest.findViewById(R.id.desc)).getText() + " "
                + ((TextView) newest.findViewById(R.id.jifen_value)).getText());
    }
}
