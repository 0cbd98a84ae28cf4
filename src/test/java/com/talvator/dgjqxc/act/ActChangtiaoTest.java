/*
 * Drives the strip screen through Robolectric against the StandIn server. One test checks which
 * categories each issue shows a strip for and the logo picture of each category cell. One test
 * follows a members-only category from the category grid into its own screen as a non-member. One
 * test checks that, with the server stopped, the screen reports the failure and still switches
 * tabs. Most waits poll with StandIn.await, often idling the main looper inside the poll so that
 * results posted back to it get delivered.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ActChangtiaoTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void eachIssueShowsTheCategoriesWithAStripAtThatDraw() throws Exception {
        ActChangtiao activity = Robolectric.buildActivity(ActChangtiao.class).setup().get();
        // Advances the main looper clock so that delayed work posted during setup runs before
        // polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // stubs/server/draws.json holds 12 draws; all come on one page, newest first
        StandIn.await(() -> {
            // Each check idles the main looper, so that results posted back to it land in the
            // adapter while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            return activity.issueAdapter.getCount() == 12;
        });
        // 3057 5749118 after 3056 3194874, 3055 9754321, 3054 9378657, 3053 3518190: the thousands
        // (5,3,9,9,3) and hundreds (7,1,7,3,5) are odd five draws running, the hundreds prime
        // five and the thousands two, tens (4,9) and units (9,8,4,6,0) composite; nothing even,
        // big or small stands two draws at any place
        HashMap<String, Object> newest = activity.issueAdapter.getIssue(0);
        assertEquals("3057", newest.get("issue"));
        // names() lists each category's key in list order, so the newest draw shows only odd,
        // prime and composite.
        assertEquals("[单, 质, 合]", names(newest));
        // 3056 3194874: a strip of each of the six
        assertEquals("[单, 双, 大, 小, 质, 合]", names(activity.issueAdapter.getIssue(1)));
        // Index 11 is the twelfth and oldest entry, which confirms the newest-first order across
        // the single page.
        assertEquals("3046", activity.issueAdapter.getIssue(11).get("issue"));

        // each cell shows its category's logo, the server's picture of that category
        GridView cells = activity.issueAdapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.gv);
        // Each string is the digit set that names a category, and it also forms the server picture
        // name ct_<type>.png for that category's logo.
        String[] types = {"13579", "12357", "04689"};
        for (int i = 0; i < types.length; i++) {
            ImageView logo = cells.getAdapter().getView(i, null, cells).findViewById(R.id.logo);
            String picture = standIn.server.baseUrl() + "/web/media/ct_" + types[i] + ".png";
            // Logos are fetched and decoded off the main thread, so the test waits until the
            // ImageView holds a bitmap.
            StandIn.await(() -> logo.getDrawable() instanceof BitmapDrawable);
            // Robolectric describes a bitmap decoded from a file as "Bitmap for file:" followed by
            // its path. Matching the ImageCache file for the picture URL therefore shows the logo
            // was loaded from that downloaded picture.
            assertEquals("Bitmap for file:" + new ImageCache(activity, AppConstants.CacheType.APP_CACHE).getCacheFile(picture),
                    shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getDescription());
        }
    }

    @Test
    public void aMembersCategoryIsLockedForOthers() throws Exception {
        ActChangtiao activity = Robolectric.buildActivity(ActChangtiao.class).setup().get();
        // tag_right switches to the category tab, which fills categoryAdapter.
        activity.findViewById(R.id.tag_right).performClick();
        StandIn.await(() -> activity.categoryAdapter.getCount() == 6);
        // 质 (prime digits) is for members (stubs/server/operator.json)
        activity.categoryAdapter.getView(4, null, activity.categoryGrid).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("质", open.getStringExtra("title"));
        // The members-only flag travels in the Intent as the string "1", not as a boolean.
        assertEquals("1", open.getStringExtra("isVip"));

        // The category screen is built from exactly the Intent the click started.
        ActChangtiaoLeibie category = Robolectric.buildActivity(ActChangtiaoLeibie.class, open).setup().get();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter. Unwrapping it
        // means the count covers only the data rows.
        ListAdapter rows = ((HeaderViewListAdapter) ((PullToRefreshListView) category
                .findViewById(R.id.lott_changtiao_leibie_list_view)).getRefreshableView().getAdapter()).getWrappedAdapter();
        StandIn.await(() -> rows.getCount() == 12);
        // 3057's hundreds stand prime five draws running, which a non-member is not told; a tap asks to join
        View newest = rows.getView(0, null, new FrameLayout(activity));
        // For a non-member the issue text of the newest row is left empty.
        assertEquals("", ((TextView) newest.findViewById(R.id.lott_changtiao_leibie_item_issue)).getText().toString());
        newest.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The tap produces a dialog whose message is the join prompt string.
        assertEquals(activity.getString(R.string.changtiao_dialog_vip1), shadowOf(prompt).getMessage().toString());
    }

    @SuppressWarnings("unchecked")
    private static String names(HashMap<String, Object> issue) {
        ArrayList<String> names = new ArrayList<>();
        for (ImageSet category : (ArrayList<ImageSet>) issue.get("list")) {
            names.add(category.key);
        }
        return names.toString();
    }

    @Test
    public void withoutTheServerTheScreenSaysTheRequestFailedAndTheTabsSwitch() throws Exception {
        // The server is stopped before the activity is built, so the very first request fails.
        standIn.server.stop();
        ActChangtiao activity = Robolectric.buildActivity(ActChangtiao.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The failure toast is shown asynchronously, so the test waits for any toast and then
        // checks its text.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.request_failed_2), ShadowToast.getTextOfLatestToast());
        // No issues are loaded when the request fails.
        assertEquals(0, activity.issueAdapter.getCount());

        activity.findViewById(R.id.tag_right).performClick();
        // Tab index 1 is the right-hand tab. Selecting it shows the category grid and hides the
        // pull-to-refresh issue list, even though nothing was loaded.
        assertEquals(1, activity.selectedTab);
        assertEquals(View.VISIBLE, activity.categoryGrid.getVisibility());
        assertTrue(activity.pullRefreshView.getVisibility() != View.VISIBLE);
    }
}
