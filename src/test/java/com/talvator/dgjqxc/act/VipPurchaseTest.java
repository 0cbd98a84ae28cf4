/*
 * Drives the VIP purchase flow through ActBeVip and ActPay against the StandIn rule's server, with
 * a user logged in before each test. payForV4 is the shared path: it waits for the prices, checks
 * that 100 less 30 eggs leaves 70, opens the pay screen and picks Alipay, and leaves submitting to
 * the caller. The tests then read three things after a cancelled payment, a paid one, and one
 * whose eggs were spent elsewhere meanwhile: the user's orders on the server, the 我 screen from
 * StandInUsers.showWo, and the saved session user. Two more tests cover the agreement check and
 * the route from ActVip to ActBeVip.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.talvator.common.utils.DateUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.SimpleItem;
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

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Key of the user made in logIn; VipData.orders and VipData.eggs look that user up by it.
     */
    private String upk;

    @Before
    public void logIn() throws Exception {
        // The 30 passed here matches the 30 eggs the tests see deducted and later read back as the
        // session user's egg.
        JSONObject user = VipData.user(standIn.server, "13900000001", "ann", 30);
        upk = user.getString("upk");
        // Saving both the user and its version lets the screens below run as this user; JUnit runs
        // this before each test.
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(ActBeVip a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** v4 (100) chosen, 30 eggs taken off, the 70 left to pay by Alipay on the pay screen (not yet submitted). */
    private ActPay payForV4() throws Exception {
        // setup() takes the activity through create, start and resume, so its price request is
        // already on its way here.
        ActBeVip vip = Robolectric.buildActivity(ActBeVip.class).setup().get();
        // the prices come from the server and v4 (100) is chosen, 30 eggs taken off
        StandIn.await(() -> "-30".equals(text(vip, R.id.bevip_egg_deduct_view)));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.bevip_v1_layout).getVisibility());
        // The button shows 100 minus the 30 eggs, so "70" is passed into the pay string.
        assertEquals(vip.getString(R.string.buy_lottery_pay, "70"), text(vip, R.id.bevip_pay_button));

        vip.findViewById(R.id.bevip_pay_button).performClick();
        // The pay screen starts only after the click's work completes, so this waits for it; peek
        // leaves the intent queued for the get below.
        StandIn.await(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        Intent payIntent = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(ActPay.class.getName(), payIntent.getComponent().getClassName());
        // The amount to pay reaches ActPay as the subtitle of the SimpleItem extra.
        assertEquals("70", ((SimpleItem) payIntent.getSerializableExtra("billrequestbean")).subtitle);

        ActPay pay = Robolectric.buildActivity(ActPay.class, payIntent).setup().get();
        // the online pay ways arrive: UnionPay is switched off on the server
        StandIn.await(() -> pay.findViewById(R.id.rl_pay_yl).getVisibility() == View.GONE);
        pay.findViewById(R.id.rl_pay_alipay).performClick();
        return pay;
    }

    @Test
    public void aVipPurchasePartPaidWithEggsIsRefusedAsUnpaid() throws Exception {
        ActPay pay = payForV4();
        pay.findViewById(R.id.btn_submit).performClick();
        // the server billed the order; the payment service answers cancelled
        StandIn.await(() -> "2".equals(UserSession.getLastPayWay()));
        StandIn.await(() -> true);
        // A cancelled payment leaves the pay screen open with no result, and the orders read {0,
        // 1}, the same pair as after the eggs were spent elsewhere; a paid charge gives {1, 0}.
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getResultIntent());
        assertArrayEquals(new int[]{0, 1}, VipData.orders(standIn.server, upk));

        // 我的, once it has the server's user (with the new fan), shows an ordinary user
        StandInUsers.postAs(StandInUsers.register("博"), ApiEndpoints.modifyAttsUrl(),
                new JSONObject().put("toUpk", upk).put("actionType", "1"));
        View wo = StandInUsers.showWo().getView();
        StandIn.await(() -> "1".equals(((TextView) wo.findViewById(R.id.fans_count)).getText().toString()));
        assertEquals(View.GONE, wo.findViewById(R.id.isvip).getVisibility());
        assertEquals(pay.getString(R.string.str_not_vip), ((TextView) wo.findViewById(R.id.vip_expiretime)).getText().toString());
        // The session user stays non-VIP and still holds all 30 eggs.
        assertEquals("0", UserSession.getCurrentUser().isVip);
        assertEquals("30", UserSession.getCurrentUser().egg);
    }

    @Test
    public void aTestPaidVipPurchaseShowsOnTheMeScreen() throws Exception {
        // Set before payForV4 so that the submit below gets a paid answer.
        Pingpp.answerPaidOnceForTest();
        ActPay pay = payForV4();
        pay.findViewById(R.id.btn_submit).performClick();
        // the billing service reports the charge to the server, then the pay screen closes
        StandIn.await(pay::isFinishing);
        assertArrayEquals(new int[]{1, 0}, VipData.orders(standIn.server, upk));

        View wo = StandInUsers.showWo().getView();
        StandIn.await(() -> wo.findViewById(R.id.isvip).getVisibility() == View.VISIBLE);
        // a month from now
        String expiry = DateUtils.formatTime(System.currentTimeMillis() + 30L * 24 * 3600 * 1000, "yyyy-MM-dd");
        assertEquals(pay.getString(R.string.wo_vip_expire_time_fmt, expiry),
                ((TextView) wo.findViewById(R.id.vip_expiretime)).getText().toString());
        // Level 4 with 0 eggs, because the 30 eggs went into the purchase.
        assertEquals("4 0", UserSession.getCurrentUser().vipLevel + " " + UserSession.getCurrentUser().egg);
    }

    @Test
    public void eggsSpentWhileThePayScreenIsOpenAreNotTakenAgainByThePayment() throws Exception {
        Pingpp.answerPaidOnceForTest();
        ActPay pay = payForV4();
        // Takes all 30 eggs away on the server after the price of 70 was fixed and before
        // submitting.
        VipData.eggs(standIn.server, upk, -30, "打赏"); // the 30 eggs put towards v4 go elsewhere meanwhile
        pay.findViewById(R.id.btn_submit).performClick();
        StandIn.await(pay::isFinishing);
        // the order can't take them again: it stays unpaid, and 我 shows no v4 and no eggs
        assertArrayEquals(new int[]{0, 1}, VipData.orders(standIn.server, upk));
        StandInUsers.showWo();
        // Showing 我 refreshes the session user; the egg leaving "30" shows that the refresh has
        // landed.
        StandIn.await(() -> !"30".equals(UserSession.getCurrentUser().egg));
        assertEquals("0 0", UserSession.getCurrentUser().vipLevel + " " + UserSession.getCurrentUser().egg);
    }

    @Test
    public void asksToAcceptTheAgreementFirst() throws Exception {
        ActBeVip vip = Robolectric.buildActivity(ActBeVip.class).setup().get();
        StandIn.await(() -> "-30".equals(text(vip, R.id.bevip_egg_deduct_view)));
        // Picking the wx pay option with the agreement unchecked makes the pay click show the
        // protocol toast and start no activity.
        vip.findViewById(R.id.bevip_wxbtn_view).performClick();
        vip.findViewById(R.id.bevip_pay_button).performClick();
        StandIn.await(() -> true);
        assertEquals(vip.getString(R.string.toast_wxpay_protocol_need_check), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vip).peekNextStartedActivityForResult());
    }

    @Test
    public void theVipPagesLeadToThePurchase() {
        ActVip vip = Robolectric.buildActivity(ActVip.class).setup().get();
        // the diamond page is switched off in the online config
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) vip.findViewById(R.id.v_view_pager)).getAdapter().getCount());
        vip.findViewById(R.id.vBeVip).performClick();
        Intent buy = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(ActBeVip.class.getName(), buy.getComponent().getClassName());
        assertEquals("4", buy.getStringExtra("targetLevel"));
    }
}
