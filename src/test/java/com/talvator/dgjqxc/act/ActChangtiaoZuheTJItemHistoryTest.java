/*
 * Checks the history screen for one combination item of picked places under Robolectric. The test
 * reads stubs/server/draws.json itself and recomputes, for every draw, how many picked places it
 * hits. It then compares issue, number, hit count and place texts row by row with the adapter. A
 * second test passes a count extra and checks that only that many of the newest draws are listed.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActChangtiaoZuheTJItemHistoryTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void eachDrawIsMarkedByHowManyPickedPlacesItHit() throws Exception {
        // The draws file is read straight from disk so that expected values come from the same
        // data the server sends.
        JSONArray draws = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8"));
        // item 1 is thousands and units
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChangtiaoZuheTJItemHistory.class)
                .putExtra("title", "千个").putExtra("item", "1").putExtra("qian", "01234").putExtra("ge", "13579");
        ActChangtiaoZuheTJItemHistory activity = Robolectric.buildActivity(ActChangtiaoZuheTJItemHistory.class, intent).setup().get();
        // Rows load asynchronously; waiting for one row per draw means all of them have arrived.
        StandIn.await(() -> activity.adapter.getCount() == draws.length());

        for (int i = 0; i < draws.length(); i++) {
            String num = draws.getJSONObject(i).getString("num");
            // The thousands digit is char 0 and the units digit is char 3. For 3057 5749118, '5'
            // is not in 01234 (0) and '9' is in 13579 (1), so held is 1.
            int held = ("01234".indexOf(num.charAt(0)) >= 0 ? 1 : 0) + ("13579".indexOf(num.charAt(3)) >= 0 ? 1 : 0);
            ActChangtiaoZuheTJItemHistory.HistoryItem row = activity.adapter.getItem(i);
            // Row i matches draw i, so the adapter keeps the file's oldest-first order.
            assertEquals(draws.getJSONObject(i).getString("issue"), row.issue);
            assertEquals(num, row.number);
            // matchState is the hit count as a string, "0", "1" or "2". The draw number is the
            // assertion message, so a failure names the draw.
            assertEquals(num, String.valueOf(held == 2 ? 2 : held), row.matchState);
            assertEquals("千:01234", row.qianText);
            // The Intent carries no hundreds digits, and baiText is expected to be empty.
            assertEquals("", row.baiText);
        }
        ListView list = (ListView) activity.findViewById(R.id.data_list_data_list_id);
        // The ListView's own adapter reports one row more than the data rows.
        assertEquals(draws.length() + 1, list.getAdapter().getCount());
    }

    @Test
    public void aCountShowsThatManyOfTheNewestDraws() throws Exception {
        JSONArray draws = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/draws.json").toPath()), "UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChangtiaoZuheTJItemHistory.class)
                .putExtra("title", "千个").putExtra("item", "1").putExtra("qian", "01234").putExtra("ge", "13579")
                .putExtra("count", 5);
        ActChangtiaoZuheTJItemHistory activity = Robolectric.buildActivity(ActChangtiaoZuheTJItemHistory.class, intent).setup().get();
        StandIn.await(() -> activity.adapter.getCount() > 0);

        // Exactly five rows are shown, not every draw.
        assertEquals(5, activity.adapter.getCount());
        // The first row is draws[length - 5]. With twelve draws that is index 7, so the five
        // newest are listed oldest first.
        assertEquals(draws.getJSONObject(draws.length() - 5).getString("issue"), activity.adapter.getItem(0).issue);
    }
}
