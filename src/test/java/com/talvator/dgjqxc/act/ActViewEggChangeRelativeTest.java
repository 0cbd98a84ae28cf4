package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.server.CircleData;
import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class ActViewEggChangeRelativeTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Opens the post as ActEggChangeDetail hands it on. */
    private ActViewEggChangeRelative open(String rid, String viewer) throws Exception {
        JSONObject item = VipData.post(standIn.server, rid, viewer);
        IssueDetail post = new IssueDetail();
        post.user = new UserInfo2(item.getJSONObject("userinfo"));
        post.parseFrom(item.getJSONObject("postinfo"));
        Intent intent = new Intent().putExtra("postinfo", post.toJson()).putExtra("showAction", false);
        // setup() runs the activity through create, start and resume, so its views and first
        // requests are in place when it is returned.
        return Robolectric.buildActivity(ActViewEggChangeRelative.class, intent).setup().get();
    }

    /**
     * Assumes a dialog is already showing; the latest one gets its positive button clicked, so
     * calls must follow the order in which the dialogs appear.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The logged-in user's egg changes, once the first page is in. */
    private static ActEggChangeDetail eggChanges() throws Exception {
        ActEggChangeDetail detail = Robolectric.buildActivity(ActEggChangeDetail.class).setup().get();
        // Advances the main looper's clock by 600 ms so delayed main-thread work runs before the
        // list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.await(() -> newest(detail) != null);
        return detail;
    }

    /** The newest change's row. */
    private static View newest(ActEggChangeDetail detail) {
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        // getView(0, null, list) inflates a fresh row on each call rather than reading an
        // on-screen one; it returns null while the adapter is empty, which keeps the await in
        // eggChanges waiting.
        return list.getAdapter().getCount() == 0 ? null : list.getAdapter().getView(0, null, list);
    }

    private static String change(View row) {
        // Joins the amount and the description with one space, e.g. "-10 购买帖子" for a 10-egg
        // purchase.
        return ((TextView) row.findViewById(R.id.txtChange)).getText() + " " + ((TextView) row.findViewById(R.id.txtDescription)).getText();
    }

    @Test
    public void buysALockedPostWithEggsAndShowsIt() throws Exception {
        String[] ivy = CircleData.addUser(standIn.server, "13900000010", "ivy");
        String author = ivy[0];
        String rid = CircleData.addPost(standIn.server, author, "1", "下期看好 1 2 3");
        // The price is 10 and the buyer starts with 30 eggs, so a purchase leaves 30 − 10 = 20,
        // the balance checked after the unlock.
        VipData.price(standIn.server, rid, 10);
        JSONObject buyer = VipData.user(standIn.server, "13900000011", "jay", 30);
        // Both the user and its version are saved before the screen opens, since the screen takes
        // the buyer from the session.
        UserSession.saveCurrentUser(new UserInfo2(buyer));
        UserSession.saveUserVersion();

        ActViewEggChangeRelative screen = open(rid, buyer.getString("upk"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_pay).getVisibility());
        // While the post is locked, only the pay button shows and the content stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.content).getVisibility());
        screen.findViewById(R.id.btn_pay).performClick();
        confirm();
        // The purchase finishes asynchronously; the pay button hiding is the sign that the post
        // has been unlocked.
        StandIn.await(() -> screen.findViewById(R.id.btn_pay).getVisibility() == View.GONE);
        assertEquals("下期看好 1 2 3", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        assertEquals("20", UserSession.getCurrentUser().egg);

        // the purchase is in the buyer's egg changes and opens the post, now shown in full
        ActEggChangeDetail detail = eggChanges();
        assertEquals("-10 购买帖子", change(newest(detail)));
        newest(detail).performClick();
        // Clicking the row only records a start request; that recorded intent is then replayed to
        // build the post screen.
        StandIn.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActViewEggChangeRelative post = Robolectric.buildActivity(ActViewEggChangeRelative.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("下期看好 1 2 3", ((TextView) post.findViewById(R.id.content)).getText().toString());

        // and the sale in the author's
        UserSession.saveCurrentUser(new UserInfo2(new JSONObject().put("upk", author).put("token", ivy[1])));
        assertEquals("+10 出售帖子", change(newest(eggChanges())));
    }

    @Test
    public void offersARechargeWhenTheEggsAreTooFew() throws Exception {
        String author = CircleData.addUser(standIn.server, "13900000012", "kim")[0];
        String rid = CircleData.addPost(standIn.server, author, "1", "下期看好 4 5 6");
        VipData.price(standIn.server, rid, 10);
        // A balance of 3 is below the price of 10, so the purchase is refused.
        JSONObject buyer = VipData.user(standIn.server, "13900000013", "lou", 3);
        UserSession.saveCurrentUser(new UserInfo2(buyer));
        UserSession.saveUserVersion();

        ActViewEggChangeRelative screen = open(rid, buyer.getString("upk"));
        screen.findViewById(R.id.btn_pay).performClick();
        confirm();
        // The first confirm answers the purchase prompt. The refusal then raises a second dialog
        // with this message, whose confirm starts ActAsset.
        StandIn.await(() -> "金蛋不足，请先充值".equals(
                String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
        confirm();
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ActAsset.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
