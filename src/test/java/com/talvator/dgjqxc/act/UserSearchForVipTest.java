package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSearchForVipTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void findsUsersByNameAndWillNotGiftToANonMember() throws Exception {
        StandInUsers.logIn(StandInUsers.register("我"));
        StandInUsers.register("安一");
        StandInUsers.register("博");
        StandInUsers.register("安二");

        ActUserSearchForVip act = Robolectric.buildActivity(ActUserSearchForVip.class).setup().get();
        ((EditText) act.findViewById(R.id.et_searchText)).setText("安");
        act.findViewById(R.id.btnSearch).performClick();
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("安一", ((UserInfo2) list.getAdapter().getItem(0)).name2);
        assertEquals(act.getString(R.string.search_count_format, "2"),
                ((TextView) act.findViewById(R.id.search_count_desc)).getText().toString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_action).performClick();
        assertEquals("他不是会员哦", ShadowToast.getTextOfLatestToast());
    }
}
