/*
 * Checks the fans and follow lists against the StandIn server. Users are registered and follow
 * each other through the modifyAtts endpoint with actionType "1". Screens are opened for the
 * logged-in user, or for another user when a "upk" extra is given. The first test follows a fan
 * from the fans list and unfollows them from the follow list, checking the toasts. It also expects
 * the follow list to empty while the other user's own list is unchanged. The second test expects a
 * refusal toast when the only fan shown is the logged-in user.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Both screens used here put their rows in a pull-to-refresh list under R.id.lv.
     */
    private static ListView list(android.app.Activity act) {
        return ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
    }

    /** The names of the rows the list shows once its first load has answered. */
    private static List<String> loadedNames(android.app.Activity act, int expected) throws Exception {
        // Waits for the exact count before reading, so with expected 0 the result is an empty list
        // once the list is empty.
        StandIn.await(() -> list(act).getAdapter().getCount() == expected);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < expected; i++) {
            names.add(((UserInfo2) list(act).getAdapter().getItem(i)).name2);
        }
        return names;
    }

    /**
     * A null upk leaves out the extra, so the screen shows the logged-in user's own list. Idling
     * 400 ms afterwards lets work the screen posts with a delay run before the caller waits on the
     * list.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, String upk) {
        Intent intent = new Intent();
        if (upk != null) {
            intent.putExtra("upk", upk);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        return c.get();
    }

    /** The row's follow button, its view drawn as the list draws it. */
    private static View followButton(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv).findViewById(R.id.btn_action);
    }

    @Test
    public void followingAFanPutsThemInTheFollowListAndUnfollowingTakesThemOut() throws Exception {
        JSONObject me = StandInUsers.register("我");
        JSONObject ann = StandInUsers.register("安");
        JSONObject bob = StandInUsers.register("博");
        // Both users follow me, so my fans list must hold exactly two rows.
        for (JSONObject fan : new JSONObject[]{ann, bob}) {
            JSONObject followed = StandInUsers.postAs(fan, ApiEndpoints.modifyAttsUrl(),
                    new JSONObject().put("toUpk", me.getString("upk")).put("actionType", "1")).getJSONObject("result");
            // the answer is about me: it names me without my token
            assertEquals("我 false", followed.getString("name") + " " + followed.has("token"));
        }
        // postAs acts for each user directly, so logging in is only needed for the screens opened
        // next.
        StandInUsers.logIn(me);

        ActMyFans fans = open(ActMyFans.class, null);
        List<String> fanNames = loadedNames(fans, 2);
        assertEquals(2, fanNames.size());
        // The fans' order isn't asserted, so 安's row is found by name rather than by position.
        followButton(list(fans), fanNames.indexOf("安")).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(fans.getString(R.string.att_action_att_success), ShadowToast.getTextOfLatestToast());

        // After following 安, my follow list should hold only 安.
        ActMyAtte atte = open(ActMyAtte.class, null);
        assertEquals("安", loadedNames(atte, 1).get(0));
        followButton(list(atte), 0).performClick();
        StandIn.await(() -> fans.getString(R.string.att_action_un_att_success).equals(ShadowToast.getTextOfLatestToast()));

        // A freshly opened follow list reloads from the server and must now be empty.
        assertEquals(0, loadedNames(open(ActMyAtte.class, null), 0).size());
        // ann's own follow list still holds me, and shows it
        assertEquals("我", loadedNames(open(ActMyAtte.class, ann.getString("upk")), 1).get(0));
    }

    @Test
    public void followingYourselfIsRefused() throws Exception {
        JSONObject me = StandInUsers.register("我");
        JSONObject ann = StandInUsers.register("安");
        // Me follows 安, so me is 安's only fan.
        StandInUsers.postAs(me, ApiEndpoints.modifyAttsUrl(),
                new JSONObject().put("toUpk", ann.getString("upk")).put("actionType", "1"));
        StandInUsers.logIn(me);

        // ann's fans: me, whom I can't follow
        ActMyFans fans = open(ActMyFans.class, ann.getString("upk"));
        assertEquals("我", loadedNames(fans, 1).get(0));
        followButton(list(fans), 0).performClick();
        // The only row is the logged-in user, so the click must show the refusal toast rather than
        // a follow.
        assertEquals(fans.getString(R.string.msg_not_self_att), ShadowToast.getTextOfLatestToast());
    }
}
