/*
 * Exercises turning earnings into eggs and eggs into phone-card exchanges against the StandIn
 * server. Before each test, a user is created with 20 eggs and 200.5 in earnings, shown as "200",
 * and logged in. The first test turns 150 of earnings into eggs and spends 100 and then 50 on
 * items. It checks the two balance labels, then the exchange history and its card. The second test
 * enters 201, above the 200 shown, and expects a wrong-input toast.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class EggExchangeTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Runs before each test, so every test starts logged in with the same balances.
     */
    @Before
    public void logIn() throws Exception {
        JSONObject user = VipData.user(standIn.server, "13900000004", "cat", 20);
        VipData.earnings(standIn.server, user.getString("upk"), 200.5);
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs what the screens post for half a second later. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Clicks the positive button of the most recent AlertDialog, so the dialog must already have
     * been shown when this is called.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opening waits until the amount label reads "200": the 200.5 seeded is shown as a whole
     * number.
     */
    private static ActShouyiDuihuanEgg openEarnings() throws Exception {
        ActShouyiDuihuanEgg earnings = Robolectric.buildActivity(ActShouyiDuihuanEgg.class).setup().get();
        StandIn.await(() -> text(earnings, R.id.amountView).equals(earnings.getString(R.string.egg_amount_can_use, "200")));
        return earnings;
    }

    @Test
    public void exchangesEarningsAndEggsAndShowsTheHistoryAndItsCards() throws Exception {
        ActShouyiDuihuanEgg earnings = openEarnings();
        ((EditText) earnings.findViewById(R.id.amountEdit)).setText("150");
        // Exchange opens a confirmation dialog first; only confirming sends the exchange, whose
        // success is shown in a further dialog.
        earnings.findViewById(R.id.btnExchange).performClick();
        confirm();
        StandIn.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && earnings.getString(R.string.pay_eggexchange_succ).equals(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));

        // A new exchange screen is built after the earnings exchange, so it loads balances that
        // already include the 150.
        ActDuihuan exchange = Robolectric.buildActivity(ActDuihuan.class).setup().get();
        later();
        StandIn.await(() -> text(exchange, R.id.available_egg).equals(exchange.getString(R.string.format_jidanyuer_2, "150")));
        // The two labels start at 150 and 170 (20 + 150); the 100 item then brings the second to
        // 70.
        assertEquals(exchange.getString(R.string.format_jidanyuer, "170"), text(exchange, R.id.rest_egg));
        exchange.findViewById(R.id.item_100).performClick();
        StandIn.await(() -> text(exchange, R.id.rest_egg).equals(exchange.getString(R.string.format_jidanyuer, "70")));
        confirm(); // the success dialog's button starts a balance refresh behind a progress dialog
        // Waits until the exchange flag is clear and the progress dialog has closed before the
        // next item is clicked.
        StandIn.await(() -> !exchange.exchanging && !ShadowDialog.getLatestDialog().isShowing());
        exchange.findViewById(R.id.item_50).performClick();
        // 150 − 100 − 50 = 0 on the first label after the second item.
        StandIn.await(() -> text(exchange, R.id.available_egg).equals(exchange.getString(R.string.format_jidanyuer_2, "0")));

        exchange.findViewById(R.id.btn_history).performClick();
        ActDuihuanHistory history = Robolectric.buildActivity(ActDuihuanHistory.class,
                shadowOf(exchange).getNextStartedActivity()).setup().get();
        later();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.dhjl_pullListView)).getRefreshableView();
        // Two exchanges were made, and the newer one, the 50 card, is expected at position 0.
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        android.view.View newest = list.getAdapter().getView(0, null, list);
        assertEquals("兑换50元话费卡", ((TextView) newest.findViewById(R.id.item_dhjl_desc_tv)).getText().toString());
        newest.performClick();
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        ActDuihuanHistoryDetail detail = Robolectric.buildActivity(ActDuihuanHistoryDetail.class, detailIntent).setup().get();
        later();
        ListView cards = detail.findViewById(R.id.dhjl_pullListView);
        StandIn.await(() -> cards.getAdapter().getCount() == 1);
        android.view.View card = cards.getAdapter().getView(0, null, cards);
        assertEquals("50" + detail.getString(R.string.labels_yuan), ((TextView) card.findViewById(R.id.item_card_anmount)).getText().toString());
        // The card number is checked only for its length of 16 characters.
        assertEquals(16, ((TextView) card.findViewById(R.id.item_card_no)).getText().length());
    }

    @Test
    public void refusesMoreEarningsThanThereAre() throws Exception {
        ActShouyiDuihuanEgg earnings = openEarnings();
        ((EditText) earnings.findViewById(R.id.amountEdit)).setText("201");
        earnings.findViewById(R.id.btnExchange).performClick();
        // The condition already holds, so the toast is read straight after this await.
        StandIn.await(() -> true);
        // 201 is more than the 200 shown as available, so the exchange is refused with a toast.
        assertEquals(earnings.getString(R.string.data_wrong_input), ShadowToast.getTextOfLatestToast());
    }
}
