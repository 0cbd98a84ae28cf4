/*
 * Robolectric tests of the system-message list and of routing from it and from a push, run against
 * the StandIn rule's server. Accounts are registered through StandInUsers and act on the user
 * under test (follows, a comment), who is then logged in. ActSystemMsg lists the resulting actions
 * newest first, and clicking a row starts the screen for that action. Another test checks the
 * unread count on FragWo and its route to the messages, and the last builds ActNotification from a
 * push and reads the two activities it starts.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.fragment.FragWo;
import com.talvator.lottery.bean.ActionInfo;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aMessageOpensTheScreenItsActionNames() throws Exception {
        JSONObject me = StandInUsers.register("我");
        // Both accounts follow me (actionType "1"); 博 is registered and follows last.
        for (String name : new String[]{"安", "博"}) {
            StandInUsers.postAs(StandInUsers.register(name), ApiEndpoints.modifyAttsUrl(),
                    new JSONObject().put("toUpk", me.getString("upk")).put("actionType", "1"));
        }
        StandInUsers.logIn(me);

        ActSystemMsg act = Robolectric.buildActivity(ActSystemMsg.class).setup().get();
        // Runs main-looper tasks due within 600 ms so the list's first load can start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.pullrefresh)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        ActionInfo newest = (ActionInfo) list.getAdapter().getItem(0);
        // Item 0 is 博's follow, the later one, so the list is newest first.
        assertEquals("博 关注了你", newest.content);

        // Clicking a follow message starts the fans screen.
        list.getAdapter().getView(0, null, list).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(ActMyFans.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aCommentOnMyPostIsCountedOnTheMeScreenWithMyPostsAndOpensThePost() throws Exception {
        JSONObject me = StandInUsers.register("我");
        // The first post's rid is kept for 安's comment.
        String rid = StandInUsers.postAs(me, ApiEndpoints.formPostUrl(), new JSONObject().put("content", "第一帖"))
                .getJSONObject("result").getString("rid");
        // A second post, so the me screen's post count reads 2.
        StandInUsers.postAs(me, ApiEndpoints.formPostUrl(), new JSONObject().put("content", "第二帖"));
        StandInUsers.postAs(StandInUsers.register("安"), ApiEndpoints.setPostCommentUrl(),
                new JSONObject().put("rid", rid).put("comment", "好帖"));
        StandInUsers.logIn(me);

        // showWo asks the server for the logged-in user at once, which fills the unread and post
        // counts.
        FragWo wo = StandInUsers.showWo();
        TextView unread = wo.getView().findViewById(R.id.unread_count);
        StandIn.await(() -> "1".equals(unread.getText().toString()));
        assertEquals("2", ((TextView) wo.getView().findViewById(R.id.post_count)).getText().toString());
        // The test then builds ActSystemMsg from the intent this click started.
        wo.getView().findViewById(R.id.item_message).performClick();
        Intent messages = shadowOf(wo.getActivity()).getNextStartedActivity();
        assertEquals(ActSystemMsg.class.getName(), messages.getComponent().getClassName());

        ActSystemMsg act = Robolectric.buildActivity(ActSystemMsg.class, messages).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.pullrefresh)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("安 评论了你的帖子：好帖", ((ActionInfo) list.getAdapter().getItem(0)).content);
        list.getAdapter().getView(0, null, list).performClick();
        // The post screen is not started synchronously by the click, so the test waits for it
        // before reading it.
        StandIn.await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent post = shadowOf(act).getNextStartedActivity();
        assertEquals(ActComment.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void aNotificationOpensTheMainScreenThenItsAction() throws Exception {
        // Only msgType "27" is set in the push param.
        Intent push = new Intent().putExtra("param", new JSONObject().put("msgType", "27").toString());
        ActNotification act = Robolectric.buildActivity(ActNotification.class, push).setup().get();
        // the routed screen is the newest start, the main screen (under it) the one before
        assertEquals(ActMyAtte.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Started activities come back newest first, so ActMain is read second.
        assertEquals("com.talvator.dgjqxc.act.ActMain", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
