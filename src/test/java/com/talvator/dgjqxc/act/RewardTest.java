package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Rule
    public StandIn standIn = new StandIn();

    private String upk;

    @Before
    public void logIn() throws Exception {
        JSONObject user = VipData.user(standIn.server, "13900000002", "bob", 5);
        upk = user.getString("upk");
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
    }

    /** Picks the fourth amount (18) for the payee and opens the reward screen it starts. */
    private static ActDashang open(String toUpk) throws Exception {
        Intent intent = new Intent().putExtra("toUpk", toUpk).putExtra("toName", "ann");
        ActDashangAmountSelect select = Robolectric.buildActivity(ActDashangAmountSelect.class, intent).setup().get();
        select.findViewById(R.id.item_4).performClick();
        select.findViewById(R.id.order_submit_btn).performClick();
        ActDashang reward = Robolectric.buildActivity(ActDashang.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        StandIn.await(() -> reward.findViewById(R.id.yl_pingpp_select_btn).getVisibility() == View.GONE);
        return reward;
    }

    @Test
    public void aRewardPartPaidWithEggsIsRefusedAsUnpaid() throws Exception {
        String payee = VipData.user(standIn.server, "13900000003", "ann", 0).getString("upk");
        ActDashang reward = open(payee);
        reward.findViewById(R.id.egg_panel_clickable).performClick();
        assertEquals("-5", ((TextView) reward.findViewById(R.id.egg_used)).getText().toString());
        assertEquals("13" + reward.getString(R.string.yuan), ((TextView) reward.findViewById(R.id.total)).getText().toString());
        reward.findViewById(R.id.ali_pingpp_select_btn).performClick();
        reward.findViewById(R.id.order_submit_btn).performClick();
        // the server bills the 13 left; the payment service answers cancelled
        StandIn.await(() -> VipData.orders(standIn.server, upk)[1] == 1);
        StandIn.await(() -> true);
        assertFalse(reward.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(reward).getResultCode());
        assertArrayEquals(new int[]{0, 1}, VipData.orders(standIn.server, upk));
        assertEquals("5", UserSession.getCurrentUser().egg);
    }

    @Test
    public void refusesARewardToOneself() throws Exception {
        ActDashang reward = open(upk);
        reward.findViewById(R.id.order_submit_btn).performClick();
        StandIn.await(() -> "不能打赏自己".equals(ShadowToast.getTextOfLatestToast()));
    }
}
