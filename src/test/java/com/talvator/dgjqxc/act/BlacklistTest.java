/*
 * Registers a user and has them blacklist two others through the blacklist endpoint, then logs
 * them in and opens the blacklist screen. It expects both entries, the newer one first, and a
 * count line formatted with "2". Removing the first row must drop the list to one entry, show the
 * success toast and reformat the count with "1".
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void removingAUserTakesThemOffTheBlacklist() throws Exception {
        JSONObject me = StandInUsers.register("我");
        // 安 is added before 博, so 博 is the newer entry and is expected at position 0.
        for (String name : new String[]{"安", "博"}) {
            StandInUsers.postAs(me, ApiEndpoints.addBlacklistUrl(),
                    new JSONObject().put("toUpk", StandInUsers.register(name).getString("upk")));
        }
        // postAs acts for the given user directly, so logging in is only needed once the screens
        // are opened.
        StandInUsers.logIn(me);

        ActBlacklist act = Robolectric.buildActivity(ActBlacklist.class).setup().get();
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        TextView count = (TextView) act.findViewById(R.id.limit_desc);
        assertEquals(act.getString(R.string.blacklist_count_format, "2"), count.getText().toString());
        assertEquals("博", ((UserInfo2) list.getAdapter().getItem(0)).name2); // newest first

        // Removing row 0 (博) should leave only 安, and the count label must follow the list down to
        // 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action).performClick();
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(act.getString(R.string.str_jiechuchenggong), ShadowToast.getTextOfLatestToast());
        assertEquals(act.getString(R.string.blacklist_count_format, "1"), count.getText().toString());
        assertEquals("安", ((UserInfo2) list.getAdapter().getItem(0)).name2);
    }
}
