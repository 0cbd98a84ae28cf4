/*
 * Robolectric tests of the reward (ActDashang) flow against the StandIn rule's server, with bob
 * logged in holding 5 eggs before each test. Every test goes through the open helpers, which pick
 * the fourth amount on ActDashangAmountSelect and build ActDashang from the intent that screen
 * starts for a result. The tests cover three cases: a payment that is part eggs and then
 * cancelled, a paid reward started from the author's own page, and a reward to oneself.
 * VipData.orders on the shared server gives the order counts the tests compare.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CircleData;
import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * A new rule instance per test supplies standIn.server, which VipData and CircleData seed and
     * the app's requests reach.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * bob's upk, set in logIn; tests use it to read his orders and, in refusesARewardToOneself, as
     * the payee.
     */
    private String upk;

    @Before
    public void logIn() throws Exception {
        // 5 is bob's egg balance: the first test spends it on the egg panel (-5) and then expects
        // it still to be 5.
        JSONObject user = VipData.user(standIn.server, "13900000002", "bob", 5);
        upk = user.getString("upk");
        // Same two session steps as StandInUsers.logIn; both run before any activity is built, so
        // screens see bob as the current user.
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
    }

    /** Picks the fourth amount (18) for the payee and opens the reward screen it starts. */
    private static ActDashang open(String toUpk) throws Exception {
        // refusesARewardToOneself passes bob's own upk as toUpk, so the selector and reward screen
        // get him as the payee.
        return open(new Intent().putExtra("toUpk", toUpk).putExtra("toName", "ann"));
    }

    /**
     * Taking a whole Intent lets a test reuse the one another screen started, as the author's-page
     * test does with ActViewUser's.
     */
    private static ActDashang open(Intent intent) throws Exception {
        ActDashangAmountSelect select = Robolectric.buildActivity(ActDashangAmountSelect.class, intent).setup().get();
        // The fourth amount, 18, becomes the reward total: 18 - 5 eggs = 13 in the first test, and
        // +18 in ann's egg changes in the second.
        select.findViewById(R.id.item_4).performClick();
        select.findViewById(R.id.order_submit_btn).performClick();
        // ActDashang gets exactly the extras the selector put into its startActivityForResult
        // intent.
        ActDashang reward = Robolectric.buildActivity(ActDashang.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        // open returns only once yl_pingpp_select_btn is GONE, so callers act on the screen after
        // it has reached that state.
        StandIn.await(() -> reward.findViewById(R.id.yl_pingpp_select_btn).getVisibility() == View.GONE);
        return reward;
    }

    @Test
    public void aRewardPartPaidWithEggsIsRefusedAsUnpaid() throws Exception {
        // A second account with 0 eggs, so the reward is not to the logged-in user.
        String payee = VipData.user(standIn.server, "13900000003", "ann", 0).getString("upk");
        ActDashang reward = open(payee);
        // Turning on the egg panel applies all 5 of bob's eggs, leaving 18 - 5 = 13 to pay.
        reward.findViewById(R.id.egg_panel_clickable).performClick();
        assertEquals("-5", ((TextView) reward.findViewById(R.id.egg_used)).getText().toString());
        assertEquals("13" + reward.getString(R.string.yuan), ((TextView) reward.findViewById(R.id.total)).getText().toString());
        reward.findViewById(R.id.ali_pingpp_select_btn).performClick();
        reward.findViewById(R.id.order_submit_btn).performClick();
        // the server bills the 13 left; the payment service answers cancelled
        StandIn.await(() -> VipData.orders(standIn.server, upk)[1] == 1);
        StandIn.await(() -> true);
        // After the cancelled payment the screen stays open with RESULT_CANCELED, and bob's
        // balance is still 5.
        assertFalse(reward.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(reward).getResultCode());
        // {0, 1} after a cancelled payment, against {1, 0} after a paid one in the next test.
        assertArrayEquals(new int[]{0, 1}, VipData.orders(standIn.server, upk));
        assertEquals("5", UserSession.getCurrentUser().egg);
    }

    @Test
    public void aTestPaidRewardFromTheAuthorsPageShowsInTheirEggChanges() throws Exception {
        // ann starts with 0 eggs, so the single egg-change row checked at the end comes from this
        // reward.
        JSONObject ann = VipData.user(standIn.server, "13900000003", "ann", 0);
        CircleData.addPost(standIn.server, ann.getString("upk"), "3", "今天的心得");
        ActViewUser page = Robolectric.buildActivity(ActViewUser.class,
                new Intent().putExtra("upk", ann.getString("upk"))).setup().get();
        // she has posted, so she takes rewards
        StandIn.await(() -> page.findViewById(R.id.btnReward).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btnReward).performClick();
        // The page starts the selector with a plain start, not for a result; its intent is passed
        // on to open unchanged.
        Intent select = shadowOf(page).getNextStartedActivity();
        assertEquals(ActDashangAmountSelect.class.getName(), select.getComponent().getClassName());

        ActDashang reward = open(select);
        // Set before the submit click so the payment that follows is answered as paid and the
        // screen ends with RESULT_OK.
        Pingpp.answerPaidOnceForTest();
        reward.findViewById(R.id.ali_pingpp_select_btn).performClick();
        reward.findViewById(R.id.order_submit_btn).performClick();
        StandIn.await(() -> shadowOf(reward).getResultCode() == android.app.Activity.RESULT_OK);
        assertArrayEquals(new int[]{1, 0}, VipData.orders(standIn.server, upk));

        // Switching the session to ann makes ActEggChangeDetail list her changes rather than
        // bob's.
        UserSession.saveCurrentUser(new UserInfo2(ann));
        ActEggChangeDetail changes = Robolectric.buildActivity(ActEggChangeDetail.class).setup().get();
        // Runs main-looper tasks due within the next 600 ms before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ListView list = ((PullToRefreshListView) changes.findViewById(R.id.listView)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row's change and description texts are joined with a single space before being
        // compared.
        assertEquals("+18 收到打赏", ((TextView) row.findViewById(R.id.txtChange)).getText() + " "
                + ((TextView) row.findViewById(R.id.txtDescription)).getText());
    }

    @Test
    public void refusesARewardToOneself() throws Exception {
        // No payment method is chosen; the self-reward check answers with a toast on submit.
        ActDashang reward = open(upk);
        reward.findViewById(R.id.order_submit_btn).performClick();
        StandIn.await(() -> "不能打赏自己".equals(ShadowToast.getTextOfLatestToast()));
    }
}
