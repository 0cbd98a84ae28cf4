package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.R;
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
public class ActXiaomishuTest {

    /** The database file outlives the test (its path is a static), so the synced draws go with it. */
    @After
    public void forgetTheDraws() {
        // A null where-clause deletes every row of the table.
        DbManager.getInstance().delete("table_numberdomain_v2", null, null);
    }

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listsTheNoticesNewestFirst() throws Exception {
        // Expected values come from the stub draws file, which the test treats as oldest first:
        // its last entry must match the top row.
        JSONArray draws = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8"));
        ActXiaomishu activity = Robolectric.buildActivity(ActXiaomishu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A page holds at most 20 notices; with 25 draws the test waits for 20, and with 7 it
        // waits for 7.
        StandIn.await(() -> activity.adapter.getCount() == Math.min(20, draws.length()));

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        String newest = draws.getJSONObject(draws.length() - 1).getString("issue");
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.article_title);
        assertEquals("第" + newest + "期开奖公告", title.getText().toString());
        // Item 1 is the second-newest issue, read from the adapter's item rather than an inflated
        // row.
        assertEquals("第" + draws.getJSONObject(draws.length() - 2).getString("issue") + "期开奖公告",
                activity.adapter.getItem(1).title);
    }

    @Test
    public void saysSoWhenTheServerCannotBeReached() throws Exception {
        // The server is stopped before the activity is built, so its very first request fails.
        standIn.server.stop();
        ActXiaomishu activity = Robolectric.buildActivity(ActXiaomishu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.page_rander_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.adapter.getCount());
    }
}
