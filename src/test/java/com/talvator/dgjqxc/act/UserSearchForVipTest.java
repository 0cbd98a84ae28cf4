/*
 * A Robolectric test of choosing a recipient for a VIP gift, run against the StandIn rule's
 * server. ActBeVip starts ActUserSearchForVip for a result; a name search there lists the matching
 * users, a non-member is refused with a toast, and picking a member finishes the search. Its
 * result is then fed back into ActBeVip, which shows the chosen member's name.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class UserSearchForVipTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theVipGiftFindsUsersByNameAndTakesOnlyAMember() throws Exception {
        // The searcher is 我; 安一 and 博 are plain accounts.
        StandInUsers.logIn(StandInUsers.register("我"));
        StandInUsers.register("安一");
        StandInUsers.register("博");
        // 安二 gets 10 eggs and spends them on the VIP buy, making them the only member.
        JSONObject member = VipData.user(standIn.server, "13900000020", "安二", 10);
        StandInUsers.postAs(member, ApiEndpoints.buyVipUrl(),
                new JSONObject().put("id", "1").put("type", "v1").put("useEgg", "1").put("price", "10"));

        ActBeVip vip = Robolectric.buildActivity(ActBeVip.class).setup().get();
        vip.findViewById(R.id.bevip_vip4other_find_btn).performClick();
        Intent search = shadowOf(vip).getNextStartedActivityForResult().intent;
        ActUserSearchForVip act = Robolectric.buildActivity(ActUserSearchForVip.class, search).setup().get();
        ((EditText) act.findViewById(R.id.et_searchText)).setText("安");
        act.findViewById(R.id.btnSearch).performClick();
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("安一", ((UserInfo2) list.getAdapter().getItem(0)).name2);
        assertEquals(act.getString(R.string.search_count_format, "2"),
                ((TextView) act.findViewById(R.id.search_count_desc)).getText().toString());

        // 安一 is not a member, so the action is refused with a toast and the search stays open.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action).performClick();
        assertEquals("他不是会员哦", ShadowToast.getTextOfLatestToast());

        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, second.findViewById(R.id.isvip).getVisibility());
        // Picking the member finishes the search with a result.
        second.findViewById(R.id.btn_action).performClick();
        assertTrue(act.isFinishing());
        // The search's result intent is handed back to ActBeVip by hand, as if it had returned.
        shadowOf(vip).receiveResult(search, Activity.RESULT_OK, shadowOf(act).getResultIntent());
        assertEquals(vip.getString(R.string.bevip_tip_open4other_toname, "安二"),
                ((TextView) vip.findViewById(R.id.bevip_userinfo_view)).getText().toString());
    }
}
