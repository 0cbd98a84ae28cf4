/*
 * Seeds three users' 头尾 plan posts and three draws on the StandIn server. It then checks the
 * masters summary, the ranked master list, one master's per-issue detail, and the master icon on a
 * user's post. Plans are posted with postAs between draws, so each plan belongs to the next issue
 * still to be drawn. The ranking, hit counts and win, miss and wait icons all follow from the
 * draws in threeMasters. The tests run on SDK 35.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.DrawData;

/** The masters (大师) of a plan type, ranked by the hit rate of their plan posts, and one master's records. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DashiTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by threeMasters before each test uses them; the tests read their "upk" values for
     * intents and assertions.
     */
    private JSONObject ann;
    private JSONObject bo;
    private JSONObject qian;

    /** A 头尾 (type 1) plan post for the coming issue: the picks of the thousands and units places. */
    private static void plan(JSONObject user, String qian, String ge) throws Exception {
        // Posts through formPostUrl with tag "1" and empty content. dataJson holds one entry of
        // type 1 whose picks are semicolon-terminated digit lists, so "1;2;" picks 1 or 2 for the
        // thousands place.
        StandInUsers.postAs(user, ApiEndpoints.formPostUrl(), new JSONObject().put("tag", "1").put("content", "")
                .put("dataJson", "[{\"type\":\"1\",\"qian\":\"" + qian + "\",\"ge\":\"" + ge + "\"}]"));
    }

    private void draw(String issue, String num) throws Exception {
        // countryIssue is "2" followed by issue + 2000, so issue 3058 gives "25058". pubtime adds
        // the issue number to a fixed base, so a later issue always gets a later time.
        DrawData.addDraw(standIn.server, new JSONObject().put("countryIssue", "2" + (Integer.parseInt(issue) + 2000))
                .put("issue", issue).put("num", num).put("pubtime", 1748800000000L + Integer.parseInt(issue)));
    }

    /**
     * Issues 3058, 3059 and 3060 draw 1234567, 5678123 and 9012345 (thousands and units 1 4, 5 8,
     * 9 2). 博 hits 3059 with one of his two plans on it (100%: one issue), 安 hits 3058 and 3059
     * and misses 3060 (66%) and waits on 3061, 茜 hits only 3059 (33%): by hits alone 安 would
     * lead, by sign-up 茜.
     */
    private void threeMasters() throws Exception {
        qian = StandInUsers.register("茜");
        bo = StandInUsers.register("博");
        ann = StandInUsers.register("安");
        // 安's plan before the first draw: thousands 1 or 2, units 4, which 3058's draw (1 and 4)
        // hits.
        plan(ann, "1;2;", "4;");
        plan(qian, "2;", "4;");
        draw("3058", "1234567");
        plan(ann, "5;", "8;9;");
        // 博's two plans on 3059: 5/8 hits and 0/0 misses, but both count as one issue with a hit.
        plan(bo, "5;", "8;");
        plan(bo, "0;", "0;");
        plan(qian, "5;6;", "8;");
        draw("3059", "5678123");
        plan(ann, "9;", "3;");
        plan(qian, "0;", "2;");
        draw("3060", "9012345");
        // Posted after the last draw, so this plan waits on 3061, which is never drawn.
        plan(ann, "0;", "0;");
    }

    @Test
    public void aTypeListsItsMastersBestHitRateFirst() throws Exception {
        threeMasters();
        ActDashiListForNotify summary = Robolectric.buildActivity(ActDashiListForNotify.class).setup().get();
        ListView groups = (ListView) summary.findViewById(R.id.lv);
        // Only type 1 plans exist, so the summary has a single group.
        StandIn.await(() -> groups.getAdapter().getCount() == 1);
        View group = groups.getAdapter().getView(0, null, groups);
        assertEquals("头尾", ((TextView) group.findViewById(R.id.class_time)).getText().toString());
        // Names are ordered by hit rate, not by hits or sign-up: 博 (1 of 1) before 安 (2 of 3)
        // before 茜 (1 of 3).
        assertEquals("博、安、茜", ((TextView) group.findViewById(R.id.desc)).getText().toString());
        group.performClick();
        Intent more = shadowOf(summary).getNextStartedActivity();
        assertEquals(ActDashiMore.class.getName(), more.getComponent().getClassName());

        ActDashiMore act = Robolectric.buildActivity(ActDashiMore.class, more).setup().get();
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            ActDashiMore.Master m = (ActDashiMore.Master) list.getAdapter().getItem(i);
            rows.append(m.user.name2).append(' ').append(m.stats.statics).append(' ').append(m.stats.returnRate).append(';');
        }
        // The rates are whole numbers cut down, not rounded: 2/3 shows as 66 and 1/3 as 33.
        assertEquals("博 近1期中1期 100;安 近3期中2期 66;茜 近3期中1期 33;", rows.toString());

        // Row 1 is 安; the detail intent must carry that upk and type "1".
        list.getAdapter().getView(1, null, list).performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(ActDashiDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(ann.getString("upk") + " 1", detail.getStringExtra("upk") + " " + detail.getStringExtra("type"));
    }

    @Test
    public void aMastersDetailListsEachIssueWithItsDrawAndResult() throws Exception {
        threeMasters();
        Intent intent = new Intent().putExtra("name", "安").putExtra("upk", ann.getString("upk")).putExtra("type", "1")
                .putExtra("showOther", false);
        ActDashiDetail act = Robolectric.buildActivity(ActDashiDetail.class,
                intent.setClassName("com.talvator.dgjqxc", ActDashiDetail.class.getName())).setup().get();
        // Four rows: the drawn issues 3058–3060 plus the waiting 3061.
        StandIn.await(() -> act.adapter.getCount() == 4);
        // 安 hits 3058 and 3059, then misses 3060, so the longest run is 2 and the recent record is
        // 2 of 3.
        assertEquals("最长连中2期", ((TextView) act.findViewById(R.id.first)).getText().toString());
        assertEquals("近3期中2期", ((TextView) act.findViewById(R.id.second)).getText().toString());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each row gives the issue label, the draw, the picks text with its line break turned
            // into "/", and the resource id the result icon was made from.
            View row = act.adapter.getView(i, null, act.listView);
            rows.append(((TextView) row.findViewById(R.id.lotterynumber_term)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.match_number)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.numberdescription)).getText().toString().replace('\n', '/'))
                    .append(' ').append(shadowOf(((ImageView) row.findViewById(R.id.img_win)).getDrawable()).getCreatedFromResId())
                    .append(';');
        }
        // Picks show without semicolons, so "8;9;" reads "89". Issue 3061 has an empty draw and
        // the wait icon.
        assertEquals("第3058期 1234567 千位：12/个位：4 " + R.drawable.lo_win + ";第3059期 5678123 千位：5/个位：89 "
                + R.drawable.lo_win + ";第3060期 9012345 千位：9/个位：3 " + R.drawable.lo_noawrds + ";第3061期  千位：0/个位：0 "
                + R.drawable.lo_wait + ";", rows.toString());
    }

    @Test
    public void aMastersIconOnTheirPostOpensThatTypesMasters() throws Exception {
        threeMasters();
        // Opens 安's own page, whose posts carry a master icon for the type they are ranked in.
        ActViewUser act = Robolectric.buildActivity(ActViewUser.class, new Intent().putExtra("upk", ann.getString("upk")))
                .setup().get();
        ListView list = ((PullToRefreshPinnedListView) act.findViewById(R.id.lv)).getRefreshableView();
        // Waits for at least three items so that position 2 exists before it is drawn.
        StandIn.await(() -> list.getAdapter().getCount() > 2);
        list.getAdapter().getView(2, null, list).findViewById(R.id.dashi_1).performClick();
        Intent more = shadowOf(act).getNextStartedActivity();
        assertEquals(ActDashiMore.class.getName() + " 1 头尾",
                more.getComponent().getClassName() + " " + more.getStringExtra("type") + " " + more.getStringExtra("typeDesc"));
    }
}
