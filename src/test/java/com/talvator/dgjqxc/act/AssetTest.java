/*
 * Checks the egg balance screen and its menu. The first test creates a user with a zero starting
 * count on the StandIn server and records two egg changes, +100 and −30. It then logs that user in
 * through UserSession and expects the balance to read 0 before the load answers and 70 after (100
 * − 30). It follows the balance row to the change detail, which must list both changes, newest
 * first. The second test only checks which screens two menu rows start.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsTheBalanceFromTheServerAndItsChanges() throws Exception {
        JSONObject user = VipData.user(standIn.server, "13900000007", "fay", 0);
        // The user is saved and its version stored before any screen is built, so the screens load
        // this user's data.
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
        VipData.eggs(standIn.server, user.getString("upk"), 100, "活动奖励");
        VipData.eggs(standIn.server, user.getString("upk"), -30, "购买帖子");

        ActAsset asset = Robolectric.buildActivity(ActAsset.class).setup().get();
        TextView balance = asset.findViewById(R.id.egg_text);
        // The label starts at "0" until the server's answer arrives; the await then expects 100 −
        // 30 = 70.
        assertEquals("0", balance.getText().toString());
        StandIn.await(() -> "70".equals(balance.getText().toString()));

        asset.findViewById(R.id.balance_egg_task).performClick();
        ActEggChangeDetail detail = Robolectric.buildActivity(ActEggChangeDetail.class,
                shadowOf(asset).getNextStartedActivity()).setup().get();
        // Advances the main looper by 600 ms so work the detail screen posts with a delay has run
        // before the list is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        // Position 0 is the later change, so it shows −30 and its description rather than the +100
        // reward.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("-30", ((TextView) newest.findViewById(R.id.txtChange)).getText().toString());
        assertEquals("购买帖子", ((TextView) newest.findViewById(R.id.txtDescription)).getText().toString());
    }

    @Test
    public void theMenuOpensEarningsAndAssets() {
        ActMyAsset menu = Robolectric.buildActivity(ActMyAsset.class).setup().get();
        menu.findViewById(R.id.ll_shouyi).performClick();
        assertEquals(ActShouyiDuihuanEgg.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.ll_asset).performClick();
        assertEquals(ActAsset.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
