package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.ViewingView;
import com.talvator.common.components.draw.AutoShapeLayer;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.GroupInfo;
import com.talvator.lottery.bean.Item;
import com.talvator.lottery.bean.SubGroupItem;
import com.talvator.testing.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActYunguiTest {

    /** The database file outlives the test (its path is a static), so the synced draws go with it. */
    @After
    public void forgetTheDraws() {
        DbManager.getInstance().delete("table_numberdomain_v2", null, null);
    }

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void rulesOfTheComingAndTheLastIssueOpenDownToThePlan() throws Exception {
        JSONArray draws = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8"));
        JSONObject newest = draws.getJSONObject(draws.length() - 1);
        ActYungui activity = Robolectric.buildActivity(ActYungui.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = ((PullToRefreshPinnedListView) activity.findViewById(R.id.listview)).getRefreshableView();
        // More than three rows are needed because row 1 is the coming issue, row 2 its VIP group
        // and the last row the previous issue.
        StandIn.await(() -> list.getAdapter().getCount() > 3);

        // the coming issue, not drawn yet: members' rules lead, locked
        GroupInfo coming = (GroupInfo) list.getAdapter().getItem(1);
        // The coming issue is the newest drawn one plus one, e.g. newest "100" gives "101".
        assertEquals(String.valueOf(newest.getInt("issue") + 1), coming.name);
        // Nothing is drawn yet, so the header has no draw to describe.
        assertEquals("", coming.description);
        SubGroupItem vip = (SubGroupItem) list.getAdapter().getItem(2);
        assertEquals("VIP规", vip.title);
        assertEquals("1", vip.subtitle);
        assertEquals(4, vip.group.children.size());
        // Clicking the locked group shows a prompt instead of opening the rules.
        list.getAdapter().getView(2, null, list).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.prompt_check_history_msg), shadowOf(prompt).getMessage().toString());
        prompt.dismiss();

        // the issue before: drawn, so its rules are marked hit or missed
        int before = list.getAdapter().getCount();
        // The last row is the previous issue's header; clicking it inserts its rule groups after
        // it.
        list.getAdapter().getView(before - 1, null, list).performClick();
        StandIn.await(() -> list.getAdapter().getCount() > before);
        GroupInfo last = (GroupInfo) list.getAdapter().getItem(before - 1);
        assertEquals(newest.getString("issue"), last.name);
        // split("") gives single characters, so a draw "1234" is expected as "1 2 3 4".
        assertEquals(String.join(" ", newest.getString("num").split("")), last.description);
        // The row's statistic text must equal the header description; last.code serves only as the
        // failure message.
        assertTrue(last.code + "", ((TextView) list.getAdapter().getView(before - 1, null, list)
                .findViewById(R.id.statistic)).getText().toString().equals(last.description));

        // a rule group opens its rules, and a rule its plan on the draw table
        int kill = before + 1;
        SubGroupItem group = (SubGroupItem) list.getAdapter().getItem(kill);
        list.getAdapter().getView(kill, null, list).performClick();
        Intent items = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActYunguiItem.class.getName(), items.getComponent().getClassName());
        ActYunguiItem page = Robolectric.buildActivity(ActYunguiItem.class, items).setup().get();
        ListView rules = ((PullToRefreshPinnedListView) page.findViewById(R.id.pull_refresh_pinned_list)).getRefreshableView();
        // The rules page has one row more than the group has rules, and row 1 is the first rule,
        // as children.get(0) below assumes.
        assertEquals(group.group.children.size() + 1, rules.getAdapter().getCount());
        rules.getAdapter().getView(1, null, rules).performClick();
        Intent plan = shadowOf(page).getNextStartedActivity();
        ActYunguiDetail detail = Robolectric.buildActivity(ActYunguiDetail.class, plan).setup().get();
        DrawEntry rule = group.group.children.get(0);
        assertEquals(rule.name, ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // each mark sits on the digit of the rule's place in the draw it marks
        int place = "千百十个".indexOf(rule.descType.charAt(0));
        List<String> expected = new ArrayList<>();
        // Each entry of the rule's first plan is titled with an issue; every matching draw adds
        // "issue:digit" to the expected list.
        for (Item mark : rule.regular.get(0).entries) {
            for (int i = 0; i < draws.length(); i++) {
                if (draws.getJSONObject(i).getString("issue").equals(mark.title)) {
                    expected.add(mark.title + ":" + draws.getJSONObject(i).getString("num").charAt(place));
                }
            }
        }
        // markedCells keeps table order and is not sorted, so the table's marks must already run
        // in the sorted order of these strings.
        Collections.sort(expected);
        assertEquals(expected, markedCells(detail.findViewById(R.id.viewing)));

        // back from the plan as a logged-in user: the user's state loads under a dialog that closes
        StandInUsers.logIn(StandInUsers.register("ann"));
        // Simulates the plan returning with request code 2, RESULT_OK and no data, now that a user
        // is logged in.
        page.onActivityResult(2, Activity.RESULT_OK, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must be up right after the result and close once the user's state has
        // loaded.
        assertTrue(loading.isShowing());
        StandIn.await(() -> !loading.isShowing());
    }

    /** "issue:text" of each cell of the draw table that carries a mark (the view's layers, read by reflection). */
    private static List<String> markedCells(ViewingView view) throws Exception {
        // contentLayer records which cells are hit, and textLayer's items hold each cell's text,
        // both indexed the same way.
        AutoShapeLayer marks = (AutoShapeLayer) field(view, "contentLayer");
        List<?> cells = (List<?>) field(field(view, "textLayer"), "items");
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) {
            if (marks.containsHit(i)) {
                // a row has nine cells, the issue first
                marked.add(field(cells.get(i - i % 9), "text") + ":" + field(cells.get(i), "text"));
            }
        }
        return marked;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so each
        // name must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
