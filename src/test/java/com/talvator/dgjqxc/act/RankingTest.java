/*
 * Checks the monthly ranking opened from the past-months list. openMonthRanking registers two more
 * users: one only posts text, while the passed user and the second user file plans before each of
 * two draws. It then opens ActLishiYuebang, clicks its only period and builds
 * ActViewHistoryZhouYueBang from the started intent. The tests read the two ranked rows and the
 * header's own-row button. Logged in, the button fills in rank and join count; logged out, it
 * opens ActLogin.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import standin.server.DrawData;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * This month's ranking, opened from the past-months list: of two issues drawn this month (1234567
     * and 5678123), my plans hit both and ann's one; 博 posted no plan.
     */
    private ActViewHistoryZhouYueBang openMonthRanking(JSONObject me) throws Exception {
        JSONObject ann = StandInUsers.register("安");
        // This user exists but files no plan, so the ranking must leave it out and hold only two
        // ranked rows.
        StandInUsers.postAs(StandInUsers.register("博"), ApiEndpoints.formPostUrl(), new JSONObject().put("content", "随便说说"));
        StandInUsers.plan(me, "1;", "4;");
        StandInUsers.plan(ann, "1;", "4;");
        DrawData.drawNext(standIn.server, "1234567");
        StandInUsers.plan(me, "5;", "8;");
        StandInUsers.plan(ann, "0;", "0;");
        DrawData.drawNext(standIn.server, "5678123");

        ActLishiYuebang months = Robolectric.buildActivity(ActLishiYuebang.class).setup().get();
        ListView periods = ((PullToRefreshListView) months.findViewById(R.id.list)).getRefreshableView();
        // Both draws fall in the same month, so the list has a single period.
        StandIn.await(() -> periods.getAdapter().getCount() == 1);
        periods.getAdapter().getView(0, null, periods).performClick();
        Intent detail = shadowOf(months).getNextStartedActivity();
        assertEquals(ActViewHistoryZhouYueBang.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(ActViewHistoryZhouYueBang.class, detail).setup().get();
    }

    private static ListView monthList(ActViewHistoryZhouYueBang act) {
        // The ranking list sits inside content_yuebang. The refreshable view is the plain ListView
        // holding header and rows.
        return ((PullToRefreshListView) act.findViewById(R.id.content_yuebang).findViewById(R.id.lv)).getRefreshableView();
    }

    @Test
    public void aPastMonthOpensItsRankingWithTheLoggedInUsersOwnRow() throws Exception {
        JSONObject me = StandInUsers.register("我");
        StandInUsers.logIn(me);
        StandInUsers.plan(me, "9;", "9;"); // a second plan on the first issue: still two issues taken part in
        ActViewHistoryZhouYueBang act = openMonthRanking(me);
        ListView list = monthList(act);
        // Row 0 is the header, so ranked users start at position 1.
        StandIn.await(() -> list.getAdapter().getCount() == 3); // header and two ranked users
        UserInfo2 first = (UserInfo2) list.getAdapter().getItem(1);
        UserInfo2 second = (UserInfo2) list.getAdapter().getItem(2);
        // Four fields are joined for one comparison: name, rank in userPk, joinCount, and 100 in
        // userId for both issues hit.
        assertEquals("我 1 2 100", first.name2 + " " + first.userPk + " " + first.joinCount + " " + first.userId);
        // One hit out of two issues gives 50 in userId at rank 2.
        assertEquals("安 2 2 50", second.name2 + " " + second.userPk + " " + second.joinCount + " " + second.userId);

        // The button sits in the header row, position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.user_zhoubang_not_view).performClick();
        // The header view is rebuilt on each poll, so the wait sees the row after the async
        // answer, with the rank formatted through format_ranking.
        StandIn.await(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ranking_viewing))
                .getText().toString().equals(act.getString(R.string.format_ranking, "1")));
        assertEquals(act.getString(R.string.format_join_count, "2"), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.postcount_viewing)).getText().toString());
    }

    @Test
    public void askingForYourOwnRowLoggedOutOpensTheLogin() throws Exception {
        // The user is registered but never logged in, so the own-row button has no session to use.
        ActViewHistoryZhouYueBang act = openMonthRanking(StandInUsers.register("我"));
        ListView list = monthList(act);
        StandIn.await(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.user_zhoubang_not_view).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
