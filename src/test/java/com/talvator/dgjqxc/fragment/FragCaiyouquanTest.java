/*
 * Hosts FragCaiyouquan in a bare FragmentActivity and checks its post feeds against posts placed
 * on the StandIn server through CircleData. Tests add users and posts, in some cases save one as
 * the session user, and commit the fragment with commitNow so its views exist at once. They then
 * wait for hotAdapter or adapter to fill. Together they cover the pinned header, opening a post's
 * comments, the report dialog, the filtered search with its reward button and masters line, and
 * the empty view with pull to refresh.
 */
package com.talvator.dgjqxc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActComment;
import com.talvator.dgjqxc.act.ActDashangAmountSelect;
import com.talvator.dgjqxc.act.StandInUsers;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CircleData;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FragCaiyouquanTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void hotTabShowsTheNewestIssuesPostsUnderThePinnedOne() throws Exception {
        // Returns the upk then the token, which build the session user's JSON below.
        String[] user = CircleData.addUser(standIn.server, "13800000001", "ann");
        CircleData.addPost(standIn.server, user[0], "1", "first");
        CircleData.addPost(standIn.server, user[0], "3", "second");
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"ann\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragCaiyouquan fragment = new FragCaiyouquan();
        // commitNow attaches the fragment synchronously, so viewPager and its adapters exist on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.viewPager.setCurrentItem(0);

        StandIn.await(() -> fragment.hotAdapter.comments.size() == 2);
        // "second" was added last and leads the list.
        assertEquals("second", fragment.hotAdapter.comments.get(0).content);
        // the post the operator pinned (stubs/server/operator.json) heads the feed
        View header = fragment.hotAdapter.getView(0, null, new FrameLayout(activity));
        assertEquals("彩友圈发帖须知", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("小编", ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals(3, fragment.hotAdapter.getCount());
    }

    @Test
    public void loadingAPostOpensItsCommentsWithTheServersCopy() throws Exception {
        String[] user = CircleData.addUser(standIn.server, "13800000009", "dan");
        String rid = CircleData.addPost(standIn.server, user[0], "1", "first");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragCaiyouquan fragment = new FragCaiyouquan();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.viewPager.setCurrentItem(0);
        StandIn.await(() -> fragment.hotAdapter.comments.size() == 1);
        IssueDetail row = fragment.hotAdapter.comments.get(0);
        // The list's copy was fetched before any comment was made, so it reads "0".
        assertEquals("0", row.commentTimes);

        // commented on since the list was fetched: the screen opens on the server's copy
        CircleData.addComment(standIn.server, rid, user[0], "hi");
        // The started screen gets commentTimes "1", the count after the new comment, not row's
        // "0", so loadPost passes on the server's copy rather than row.
        fragment.loadPost(row);
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActComment.class.getName(), started.getComponent().getClassName());
        // The post arrives as a JSON string in the postinfo extra.
        JSONObject post = new JSONObject(started.getStringExtra("postinfo"));
        assertEquals(rid, post.getString("rid"));
        assertEquals("1", post.getString("commentTimes"));
    }

    @Test
    public void aReportThatGoesThroughClosesItsProgressDialog() throws Exception {
        String[] user = CircleData.addUser(standIn.server, "13800000007", "eve");
        CircleData.addPost(standIn.server, user[0], "1", "first");
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"eve\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragCaiyouquan fragment = new FragCaiyouquan();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.viewPager.setCurrentItem(0);
        StandIn.await(() -> fragment.hotAdapter.comments.size() == 1);

        // The progress dialog shows at once and must be gone by the time the success toast
        // appears.
        fragment.startDealing(fragment.hotAdapter.comments.get(0).rid, "1");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        StandIn.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void filterSearchFindsThePostsOfTheChosenKindAndOffersATagsMasters() throws Exception {
        String[] user = CircleData.addUser(standIn.server, "13800000005", "cat");
        // Two posts are given "2" and one "3"; the search below expects two results headed by 规律二,
        // the later of the two "2" posts.
        CircleData.addPost(standIn.server, user[0], "1", "2", "规律一");
        CircleData.addPost(standIn.server, user[0], "1", "3", "图纸：千位1，个位7");
        CircleData.addPost(standIn.server, user[0], "1", "2", "规律二");
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"cat\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragCaiyouquan fragment = new FragCaiyouquan();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Opening the filter, choosing an item and searching fills adapter, not hotAdapter.
        fragment.rootView.findViewById(R.id.filter).performClick();
        fragment.rootView.findViewById(R.id.tv_item_3_1).performClick();
        fragment.rootView.findViewById(R.id.btn_search).performClick();

        StandIn.await(() -> fragment.adapter.getCount() == 2);
        assertEquals("规律二", fragment.adapter.getPost(0).content);
        // The filter results panel is still visible after the search.
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.filter_lv_part).getVisibility());

        // the author has posted, so takes rewards: paid from the amount screen
        View rewardButton = fragment.adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.action_reward);
        // Tapping the reward on cat's post passes cat's upk and name to the amount screen.
        assertEquals(View.VISIBLE, rewardButton.getVisibility());
        rewardButton.performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActDashangAmountSelect.class.getName(), reward.getComponent().getClassName());
        assertEquals(user[0], reward.getStringExtra("toUpk"));
        assertEquals("cat", reward.getStringExtra("toName"));

        View mastersLine = fragment.rootView.findViewById(R.id.dashi_tag);
        // No masters line is shown before any plan exists.
        assertEquals(View.GONE, mastersLine.getVisibility());

        // a 头尾 plan makes its author a master of that tag: searching the tag finds only that plan
        // (not cat's digits, which hold no plan) and offers the tag's masters
        StandInUsers.postAs(StandInUsers.register("dan"), ApiEndpoints.formPostUrl(), new JSONObject().put("tag", "1")
                .put("content", "头尾").put("dataJson", "[{\"type\":\"1\",\"qian\":\"1;\",\"ge\":\"2;\"}]"));
        // The choice changes to tv_item_1 before searching again.
        fragment.rootView.findViewById(R.id.tv_item_3_1).performClick();
        fragment.rootView.findViewById(R.id.tv_item_1).performClick();
        fragment.rootView.findViewById(R.id.btn_search).performClick();
        StandIn.await(() -> fragment.adapter.getCount() == 1);
        assertEquals(View.VISIBLE, mastersLine.getVisibility());

        // tapping the line lists the tag's masters' posts
        mastersLine.performClick();
        // The line hides once its request answers; the list then holds dan's single plan.
        StandIn.await(() -> mastersLine.getVisibility() == View.GONE);
        assertEquals(1, fragment.adapter.getCount());
        assertEquals("头尾", fragment.adapter.getPost(0).content);
    }

    @Test
    public void anEmptyTabShowsSoAndIsPulledToRefresh() throws Exception {
        // With no pinned post, the hot list has no header row and is truly empty.
        CircleData.unpin(standIn.server);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragCaiyouquan fragment = new FragCaiyouquan();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.viewPager.setCurrentItem(0);
        // Waits until the fragment has saved its last view time, then idles the looper so that
        // pending view work runs.
        StandIn.await(() -> AppPreferences.getCircleLastViewTime() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView hot = null;
        // Finds the hot tab among the pager's children by its adapter; if no ListView holds
        // hotAdapter directly, hot stays null.
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            PullToRefreshListView tab = fragment.viewPager.getChildAt(i).findViewById(R.id.lv);
            hot = tab.getRefreshableView().getAdapter() == fragment.hotAdapter ? tab : hot;
        }
        View empty = hot.getRefreshableView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view sits inside the pull-to-refresh wrapper itself.
        assertEquals(hot, empty.getParent());

        // the first post, then a pull on the empty tab
        String[] user = CircleData.addUser(standIn.server, "13800000006", "dan");
        CircleData.addPost(standIn.server, user[0], "1", "first");
        // Down at y 10, move to 400, up at 400, all at x 20: a 390-pixel downward drag that pulls
        // the list to refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent ev = MotionEvent.obtain(0, 0, e[0], 20, e[1], 0);
            hot.dispatchTouchEvent(ev);
            // Each event goes back to the pool once it has been dispatched.
            ev.recycle();
        }
        StandIn.await(() -> fragment.hotAdapter.comments.size() == 1);
        // Once the refresh brings the post, the empty view is hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
