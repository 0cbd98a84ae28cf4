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

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static void follow(JSONObject from, JSONObject to) throws Exception {
        StandInUsers.postAs(from, ApiEndpoints.modifyAttsUrl(),
                new JSONObject().put("toUpk", to.getString("upk")).put("actionType", "1"));
    }

    /** This month's ranking, opened from the past-months list: me (2 new fans) above ann (1). */
    private ActViewHistoryZhouYueBang openMonthRanking(JSONObject me) throws Exception {
        JSONObject ann = StandInUsers.register("安");
        follow(ann, me);
        follow(StandInUsers.register("博"), me);
        follow(StandInUsers.register("茜"), ann);

        ActLishiYuebang months = Robolectric.buildActivity(ActLishiYuebang.class).setup().get();
        ListView periods = ((PullToRefreshListView) months.findViewById(R.id.list)).getRefreshableView();
        StandIn.await(() -> periods.getAdapter().getCount() == 1);
        periods.getAdapter().getView(0, null, periods).performClick();
        Intent detail = shadowOf(months).getNextStartedActivity();
        assertEquals(ActViewHistoryZhouYueBang.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(ActViewHistoryZhouYueBang.class, detail).setup().get();
    }

    private static ListView monthList(ActViewHistoryZhouYueBang act) {
        return ((PullToRefreshListView) act.findViewById(R.id.content_yuebang).findViewById(R.id.lv)).getRefreshableView();
    }

    @Test
    public void aPastMonthOpensItsRankingWithTheLoggedInUsersOwnRow() throws Exception {
        JSONObject me = StandInUsers.register("我");
        StandInUsers.logIn(me);
        ActViewHistoryZhouYueBang act = openMonthRanking(me);
        ListView list = monthList(act);
        StandIn.await(() -> list.getAdapter().getCount() == 3); // header and two ranked users
        UserInfo2 first = (UserInfo2) list.getAdapter().getItem(1);
        UserInfo2 second = (UserInfo2) list.getAdapter().getItem(2);
        assertEquals("我 1 2", first.name2 + " " + first.userPk + " " + first.joinCount);
        assertEquals("安 2 1", second.name2 + " " + second.userPk + " " + second.joinCount);

        list.getAdapter().getView(0, null, list).findViewById(R.id.user_zhoubang_not_view).performClick();
        StandIn.await(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ranking_viewing))
                .getText().toString().equals(act.getString(R.string.format_ranking, "1")));
    }

    @Test
    public void askingForYourOwnRowLoggedOutOpensTheLogin() throws Exception {
        ActViewHistoryZhouYueBang act = openMonthRanking(StandInUsers.register("我"));
        ListView list = monthList(act);
        StandIn.await(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.user_zhoubang_not_view).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
