/*
 * Recharge flow for a server-created user stored as the session; each test waits until the package
 * table has five rows. Buying a package must start ActPay with a bill item. With Pingpp set to
 * answer paid once, choosing Alipay and submitting finishes the pay screen, after which ActAsset
 * shows the eggs. Pressing buy on the custom row with no count gives a warning toast.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.SimpleItem;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Rule
    public StandIn standIn = new StandIn();

    private ActRecharge recharge;
    private TableLayout table;

    @Before
    public void open() throws Exception {
        UserSession.saveCurrentUser(new UserInfo2(VipData.user(standIn.server, "13900000005", "dan", 0)));
        UserSession.saveUserVersion();
        recharge = Robolectric.buildActivity(ActRecharge.class).setup().get();
        table = recharge.findViewById(R.id.act_recharge_tbllist);
        // the server's four packages and the custom row
        StandIn.await(() -> table.getChildCount() == 5);
    }

    @Test
    public void ordersAPackageWhoseTestPaidBillAddsItsEggs() throws Exception {
        // Row 1 is the 50-egg package; of the five children, index 4 is the custom row.
        assertEquals("50彩蛋", ((TextView) table.getChildAt(1).findViewById(R.id.recharge_item_title)).getText().toString());
        table.getChildAt(1).findViewById(R.id.btn_buy_item).performClick();
        StandIn.await(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(recharge).getNextStartedActivityForResult().intent;
        // The bill carries the amount in subtitle and the purchase title in iconUrl.
        SimpleItem bill = (SimpleItem) pay.getSerializableExtra("billrequestbean");
        assertEquals("50", bill.subtitle);
        assertEquals("充值50彩蛋", bill.iconUrl);

        // Set before the pay screen is built, so that screen's one payment gets a paid answer.
        Pingpp.answerPaidOnceForTest();
        ActPay payScreen = Robolectric.buildActivity(ActPay.class, pay).setup().get();
        // The wait ends once rl_pay_yl is hidden, before the Alipay row is chosen.
        StandIn.await(() -> payScreen.findViewById(R.id.rl_pay_yl).getVisibility() == View.GONE);
        payScreen.findViewById(R.id.rl_pay_alipay).performClick();
        payScreen.findViewById(R.id.btn_submit).performClick();
        StandIn.await(payScreen::isFinishing);
        ActAsset asset = Robolectric.buildActivity(ActAsset.class).setup().get();
        // The paid bill must raise the egg count shown on the asset screen to 50.
        StandIn.await(() -> "50".equals(((TextView) asset.findViewById(R.id.egg_text)).getText().toString()));
    }

    @Test
    public void asksForACustomCount() throws Exception {
        // Index 4 is the custom row. No count has been entered, so buying gives
        // custom_count_warning.
        table.getChildAt(4).findViewById(R.id.btn_buy_item).performClick();
        StandIn.await(() -> true);
        assertEquals(recharge.getString(R.string.custom_count_warning), ShadowToast.getTextOfLatestToast());
    }
}
