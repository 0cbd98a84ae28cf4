package com.talvator.dgjqxc.fragment;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.CircleData;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FragCaiyouquanTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void hotTabShowsTheNewestIssuesPosts() throws Exception {
        String[] user = CircleData.addUser(standIn.server, "13800000001", "ann");
        CircleData.addPost(standIn.server, user[0], "1", "first");
        CircleData.addPost(standIn.server, user[0], "3", "second");
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"ann\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragCaiyouquan fragment = new FragCaiyouquan();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.viewPager.setCurrentItem(0);

        StandIn.await(() -> fragment.hotAdapter.comments.size() == 2);
        assertEquals("second", fragment.hotAdapter.comments.get(0).content);
    }
}
