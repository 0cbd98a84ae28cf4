/*
 * Builds a small follow graph and one draw on the StandIn server, then checks FragMingrenbang's
 * experts and week tabs. register and follow wrap StandInUsers; following is a modifyAtts post
 * with actionType "1". list digs the ListView out of a panel's pull-to-refresh wrapper.
 */
package com.talvator.dgjqxc.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.StandInUsers;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.DrawData;

@RunWith(RobolectricTestRunner.class)
public class FragMingrenbangTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static JSONObject register(String name) throws Exception {
        return StandInUsers.register(name);
    }

    private static void follow(JSONObject from, JSONObject to) throws Exception {
        StandInUsers.postAs(from, ApiEndpoints.modifyAttsUrl(),
                new JSONObject().put("toUpk", to.getString("upk")).put("actionType", "1"));
    }

    private static ListView list(View root, int panel) {
        return ((PullToRefreshListView) root.findViewById(panel).findViewById(R.id.lv)).getRefreshableView();
    }

    @Test
    public void theWeekTabRanksThisWeeksPlansAndTheExpertsTabListsThem() throws Exception {
        JSONObject ann = register("安");
        JSONObject bob = register("博");
        // 博 gains two fans (安 and 茜) and 安 gains one (博), so the experts tab lists 博 then 安, with
        // 茜 left out.
        follow(ann, bob);
        follow(register("茜"), bob);
        follow(bob, ann);
        // this week's draw: 博's plan hits, 安's misses
        StandInUsers.plan(ann, "0;", "0;");
        StandInUsers.plan(bob, "1;", "4;");
        // The draw settles both plans, which gives the 100% and 0% rates read below.
        DrawData.drawNext(standIn.server, "1234567");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragMingrenbang fragment = new FragMingrenbang();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        // the server is asked 500 ms after the cached list is shown
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        // the experts (first tab): users with fans, most first
        ListView experts = list(root, R.id.content_daren);
        StandIn.await(() -> experts.getAdapter().getCount() == 2);
        assertEquals("博", ((TextView) experts.getAdapter().getView(0, null, experts).findViewById(R.id.name)).getText().toString());

        // tag_4 switches to the week panel.
        root.findViewById(R.id.tag_4).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.content_zhoubang).getVisibility());
        ListView week = list(root, R.id.content_zhoubang);
        StandIn.await(() -> week.getAdapter().getCount() == 3); // header and two ranked users
        StringBuilder rows = new StringBuilder();
        // Rows 1 and 2 follow the header at 0; for each row, ranking, name, desc and rate are
        // appended with a space after each.
        for (int i = 1; i <= 2; i++) {
            View row = week.getAdapter().getView(i, null, week);
            for (int id : new int[]{R.id.ranking, R.id.name, R.id.desc, R.id.huibaolv}) {
                rows.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
        }
        // 博 ranks first at 100% and 安 second at 0%, each in one draw.
        assertEquals("1 博 参与1期 100% 2 安 参与1期 0% ", rows.toString());
    }
}
