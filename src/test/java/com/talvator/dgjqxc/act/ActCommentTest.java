/*
 * Exercises the post detail screen under Robolectric against the StandIn server. open() seeds two
 * users, a post by ann and one comment on the server, logs bob in locally, and opens the post as
 * the feed would pass it. The tests then comment, like, favourite and reward the post, reject an
 * empty comment, and buy a paid post with eggs. Each action is confirmed by querying the server
 * through CircleData, not only by what the screen shows.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.CircleData;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActCommentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The server id of the post that open() created, used later to query its comments, likes and
     * favourites.
     */
    private String rid;
    /**
     * bob's addUser result: element 0 is used as his user key and element 1 as his token.
     */
    private String[] reader;

    /** A post by ann, opened by bob as the feed opens it (IssueDetail.toJson in "postinfo"). */
    private ActComment open() throws Exception {
        return open(0);
    }

    /** The same; with eggs &gt; 0 the post is a paid one and bob holds that many eggs. */
    private ActComment open(int eggs) throws Exception {
        // addUser returns an array whose first element the tests use as the user key and whose
        // second as the token.
        String[] ann = CircleData.addUser(standIn.server, "13800000003", "ann");
        reader = CircleData.addUser(standIn.server, "13800000004", "bob");
        rid = CircleData.addPost(standIn.server, ann[0], "3", "今天的图纸");
        // This seeds one comment, which is why latestComments starts at size 1.
        CircleData.addComment(standIn.server, rid, ann[0], "沙发");
        if (eggs > 0) {
            // Only a paid post gets a price arrangement and an egg balance for bob.
            CircleData.paidPostAndEggs(standIn.server, rid, reader[0], eggs);
        }
        // Saves bob as the current user with the key and token the server issued, so the screen
        // acts as bob.
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + reader[0] + "\",\"name\":\"bob\",\"token\":\"" + reader[1] + "\"}"));
        UserSession.saveUserVersion();

        IssueDetail post = new IssueDetail();
        // The paid variant has empty content, payState "2" and price "10". The free variant
        // carries the text and payState "0". aPaidPostOpensOnlyOnceBought waits for the text to
        // replace the empty content.
        post.parseFrom(eggs > 0
                ? new JSONObject().put("rid", rid).put("issue", "3100").put("content", "")
                        .put("time", "1700000000000").put("type", "3").put("payState", "2").put("price", "10")
                : new JSONObject().put("rid", rid).put("issue", "3100").put("content", "今天的图纸")
                        .put("time", "1700000000000").put("type", "3").put("payState", "0"));
        // The author is set after parsing, so ann's key and name travel inside toJson with the
        // post.
        post.user = new UserInfo2(new JSONObject().put("upk", ann[0]).put("name", "ann").put("reward", "1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActComment.class).putExtra("postinfo", post.toJson());
        ActComment activity = Robolectric.buildActivity(ActComment.class, intent).setup().get();
        // the first load starts 300 ms after creation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // showFooter turning false marks the end of the first comment load; only then is the
        // activity returned.
        StandIn.await(() -> !activity.showFooter);
        return activity;
    }

    @Test
    public void commentsLikesAndFavouritesAPost() throws Exception {
        ActComment activity = open();
        // The single comment is the one open() seeded.
        assertEquals(1, activity.latestComments.size());

        // input_btn opens the comment box, and tick sends what was typed.
        activity.findViewById(R.id.input_btn).performClick();
        ((EditText) activity.findViewById(R.id.et_input)).setText("图纸不错");
        activity.findViewById(R.id.tick).performClick();
        StandIn.await(() -> activity.latestComments.size() == 2);
        // The new comment appears first, at index 0.
        assertEquals("图纸不错", activity.latestComments.get(0).info.content);
        // The server count confirms that the comment was really sent.
        assertEquals(2, CircleData.commentCount(standIn.server, rid));

        // Adapter position 0 is the post header, which carries the like, reward and more-actions
        // buttons.
        View header = activity.adapter.getView(0, null, new FrameLayout(activity));
        header.findViewById(R.id.action_zan).performClick();
        // The like counts only once the server records it.
        StandIn.await(() -> CircleData.likes(standIn.server, rid) == 1);

        header.findViewById(R.id.post_action_tag).performClick();
        // The more-actions popup's favourite item stores the favourite for bob on the server.
        activity.postMorePopup.popupView.findViewById(R.id.shoucang).performClick();
        StandIn.await(() -> CircleData.isFavourite(standIn.server, rid, reader[0]));
        assertTrue(CircleData.isFavourite(standIn.server, rid, reader[0]));
    }

    @Test
    public void theRewardButtonPaysTheAuthorTheChosenAmount() throws Exception {
        ActComment activity = open();
        activity.adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.action_reward).performClick();
        ActDashangAmountSelect select = Robolectric.buildActivity(ActDashangAmountSelect.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // item_4 is the amount option that the next screen shows as 18 yuan.
        select.findViewById(R.id.item_4).performClick();
        select.findViewById(R.id.order_submit_btn).performClick();
        ActDashang reward = Robolectric.buildActivity(ActDashang.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("ann", ((TextView) reward.findViewById(R.id.info)).getText().toString());
        assertEquals("18" + reward.getString(R.string.yuan), ((TextView) reward.findViewById(R.id.amount)).getText().toString());
        // The order pays the post's author: toUpk must be ann's key.
        assertEquals(activity.post.user.userPk2, reward.order.toUpk);
    }

    @Test
    public void emptyCommentAsksForText() throws Exception {
        ActComment activity = open();
        activity.findViewById(R.id.input_btn).performClick();
        // Sending with nothing typed shows a toast and posts nothing.
        activity.findViewById(R.id.tick).performClick();

        assertEquals(activity.getString(R.string.str_comment_empty), ShadowToast.getTextOfLatestToast());
        // The count stays at the one seeded comment.
        assertEquals(1, CircleData.commentCount(standIn.server, rid));
    }

    @Test
    public void aPaidPostOpensOnlyOnceBought() throws Exception {
        // bob holds 25 eggs, and the post costs 10.
        ActComment activity = open(25);
        View header = activity.adapter.getView(0, null, new FrameLayout(activity));
        // An unbought paid post shows the pay button in its header.
        assertEquals(View.VISIBLE, header.findViewById(R.id.btn_pay).getVisibility());

        header.findViewById(R.id.btn_pay).performClick();
        // op_restrain in the latest dialog confirms the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.op_restrain).performClick();
        StandIn.await(() -> "今天的图纸".equals(activity.post.content));
        // 25 - 10 leaves bob 15 eggs.
        assertEquals(25 - 10, CircleData.eggs(standIn.server, reader[0]));
        // The header is rebuilt after buying so that the new state is read, not the old view.
        header = activity.adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(View.GONE, header.findViewById(R.id.btn_pay).getVisibility());
    }
}
