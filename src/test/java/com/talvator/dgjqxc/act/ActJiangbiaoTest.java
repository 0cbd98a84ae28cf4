/*
 * Checks the draw table screen under Robolectric against the StandIn server. The list must hold
 * the newest draws, up to 30, in issue order, with each draw's seven digits. Typing a number into
 * the search box must list only draws containing it, and a quote must be searched as plain text. A
 * second test stops the server and expects the loading-failed toast. Synced draws are deleted from
 * the local database after each test.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberSummary;
import com.talvator.testing.StandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActJiangbiaoTest {

    /** The database file outlives the test (its path is a static), so the synced draws go with it. */
    @After
    public void forgetTheDraws() {
        DbManager.getInstance().delete("table_numberdomain_v2", null, null);
    }

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsTheServersDrawsNewestLastAndFindsADrawByItsDigits() throws Exception {
        JSONArray draws = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8"));
        ActJiangbiao activity = Robolectric.buildActivity(ActJiangbiao.class).setup().get();
        ListView list = activity.listView;
        // The main looper is advanced 500 ms so that delayed loading work posted during setup
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The page holds at most 30 draws; with twelve in the file it holds twelve.
        StandIn.await(() -> activity.recordAdapter.records.size() == Math.min(30, draws.length()));

        // the page holds the newest draws in issue order, each with its seven digits and sum
        int n = activity.recordAdapter.records.size();
        for (int i = 0; i < n; i++) {
            NumberSummary row = activity.recordAdapter.records.get(i);
            // Row i is compared with draws[length - n + i]. With 40 draws and n = 30 the page
            // would start at index 10.
            org.json.JSONObject draw = draws.getJSONObject(draws.length() - n + i);
            assertEquals(draw.getString("issue"), row.issue);
            assertEquals(draw.getString("countryIssue"), row.countryIssue);
            // The seven single-digit fields joined together must equal the draw's number.
            assertEquals(draw.getString("num"), row.num1 + row.num2 + row.num3 + row.num4 + row.num5 + row.num6 + row.num7);
        }
        // The first list row's period view shows the first record's issue.
        TextView firstIssue = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dgjqxc_jiangbiao_period);
        assertEquals(activity.recordAdapter.records.get(0).issue, firstIssue.getText().toString());

        // The second-newest draw's number serves as the search text.
        String num = draws.getJSONObject(draws.length() - 2).getString("num");
        activity.searchBox.setText(num);
        StandIn.await(() -> activity.searchAdapter.getCount() > 0);
        for (int i = 0; i < activity.searchAdapter.getCount(); i++) {
            NumberSummary row = activity.searchAdapter.getItem(i);
            // Every result must contain the typed digits. The message lists the row's digits,
            // issue and national issue, so a failure names the row.
            assertTrue(row.num1 + row.num2 + row.num3 + row.num4 + row.num5 + row.num6 + row.num7 + row.issue + row.countryIssue,
                    (row.num1 + row.num2 + row.num3 + row.num4 + row.num5 + row.num6 + row.num7).contains(num));
        }

        // a quote is searched for as text: no draw holds one, and the list empties without an error
        activity.searchBox.setText(num + "'");
        StandIn.await(() -> activity.searchAdapter.getCount() == 0);
    }

    @Test
    public void saysSoWhenTheDrawsCannotBeFetched() throws Exception {
        // With the server stopped before creation, the first fetch fails.
        standIn.server.stop();
        ActJiangbiao activity = Robolectric.buildActivity(ActJiangbiao.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_loading_failed), ShadowToast.getTextOfLatestToast());
    }
}
