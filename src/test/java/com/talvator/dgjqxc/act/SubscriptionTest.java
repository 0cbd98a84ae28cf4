/*
 * Robolectric tests of buying the ActDashibaoshi package with eggs, run against the StandIn rule's
 * server with hal logged in holding 60 eggs. The open helper waits until the server's 50-egg
 * package is applied: 10 eggs remain and the pay button shows 0. The first test makes ivy a master
 * with a plan that hits, buys, then checks hal's membership screen, his free access to ivy's
 * priced post, and, after logging in as ivy, her earnings of 50. The second checks the toast shown
 * when paying after clicking the egg option.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.IssueDetail;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.CircleData;
import standin.server.DrawData;
import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void logIn() throws Exception {
        // 60 eggs: after the 50-egg package, 10 remain, the value open and the first test check.
        UserSession.saveCurrentUser(new UserInfo2(VipData.user(standIn.server, "13900000009", "hal", 60)));
        UserSession.saveUserVersion();
    }

    /**
     * Reads a view's text as a String; the id must name a TextView or the cast fails.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ActDashibaoshi open() throws Exception {
        ActDashibaoshi buy = Robolectric.buildActivity(ActDashibaoshi.class).setup().get();
        // the server's package (50) is chosen and paid with eggs: 60 - 50 left
        StandIn.await(() -> "10".equals(text(buy, R.id.dashibaoshi_property_dabi_count)));
        // "0" is the money still owed once eggs cover the whole 50.
        assertEquals(buy.getString(R.string.missyao_pay_button_text, "0"), text(buy, R.id.dashibaoshi_paybutton));
        return buy;
    }

    @Test
    public void aSubscriptionPaidWithEggsShowsInTheMembershipAndPaysTheMasters() throws Exception {
        // a master: a plan that hit
        JSONObject ivy = StandInUsers.register("ivy");
        // Picks 1 for thousands and 4 for units; the draw 1234567 gives 1234, so both picks hit
        // and ivy counts as a master.
        StandInUsers.plan(ivy, "1;", "4;");
        DrawData.drawNext(standIn.server, "1234567");
        ActDashibaoshi buy = open();
        buy.findViewById(R.id.dashibaoshi_paybutton).performClick();
        // Waits until a dialog is showing and its message is the ordersuccessful_tip string.
        StandIn.await(() -> ShadowAlertDialog.getLatestDialog() != null && buy.getString(R.string.ordersuccessful_tip)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
        // The session's balance is updated: 60 - 50 = 10.
        assertEquals("10", UserSession.getCurrentUser().egg);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The membership screen shows both the month description and the expiry time once the
        // purchase is recorded.
        ActDashibaoyueInfo info = Robolectric.buildActivity(ActDashibaoyueInfo.class).setup().get();
        StandIn.await(() -> info.findViewById(R.id.baoyue_month_desc).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.baoyue_pay_expire_time).getVisibility());

        // a master's paid post is open to the subscriber without buying it
        String rid = CircleData.addPost(standIn.server, ivy.getString("upk"), "1", "下期看好 1 2 3");
        // The post is priced at 10, yet hal is expected to read it without paying.
        VipData.price(standIn.server, rid, 10);
        // The post is fetched as hal sees it (his user id), so its data reflects his subscription.
        JSONObject item = VipData.post(standIn.server, rid, UserSession.getUserId());
        IssueDetail post = new IssueDetail();
        post.user = new UserInfo2(item.getJSONObject("userinfo"));
        // The IssueDetail is rebuilt from the server's userinfo and postinfo, then passed as the
        // postinfo extra in JSON.
        post.parseFrom(item.getJSONObject("postinfo"));
        ActViewEggChangeRelative screen = Robolectric.buildActivity(ActViewEggChangeRelative.class,
                new Intent().putExtra("postinfo", post.toJson())).setup().get();
        // No pay button and the full content shown: the subscription opens the post.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("下期看好 1 2 3", ((TextView) screen.findViewById(R.id.content)).getText().toString());

        // the subscription's price is the master's earnings
        StandInUsers.logIn(ivy);
        // As ivy, the earnings screen reads the 50 hal paid.
        ActShouyiDuihuanEgg earnings = Robolectric.buildActivity(ActShouyiDuihuanEgg.class).setup().get();
        StandIn.await(() -> text(earnings, R.id.amountView).equals(earnings.getString(R.string.egg_amount_can_use, "50")));
    }

    @Test
    public void asksToAcceptTheServiceFirst() throws Exception {
        ActDashibaoshi buy = open();
        // Clicking the egg option before paying makes the pay click answer with the
        // missyao_disable_egg_desc toast.
        buy.findViewById(R.id.dashibaoshi_pay_enable_egg).performClick();
        buy.findViewById(R.id.dashibaoshi_paybutton).performClick();
        // Awaits a condition that is already true, then checks the latest toast.
        StandIn.await(() -> true);
        assertEquals(buy.getString(R.string.missyao_disable_egg_desc), ShadowToast.getTextOfLatestToast());
    }
}
