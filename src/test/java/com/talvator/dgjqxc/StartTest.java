/*
 * Drives the start screens and the main screen against the server held by the StandIn rule. It
 * covers splash to AppStarter, AppStarter to guide and main, each main tab, the double back press
 * and the home red dot. Because the DbManager singleton outlives a test, the before-and-after
 * method clears what the screens store. Most checks first advance the main looper by a set time so
 * delayed posts run, then poll with StandIn.await until the server's answer shows in a view or the
 * database.
 */
package com.talvator.dgjqxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvator.account.fragment.DiscoveryFragment;
import com.talvator.account.fragment.LotteryHomeFragment;
import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.act.ActGuide;
import com.talvator.dgjqxc.act.ActMain;
import com.talvator.dgjqxc.fragment.FragCaiyouquan;
import com.talvator.dgjqxc.fragment.FragMingrenbang;
import com.talvator.dgjqxc.fragment.FragWo;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.DrawData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The database outlives a test: what the screens keep goes with each test. */
    @Before
    @After
    public void forgetWhatTheScreensKept() {
        DbManager db = DbManager.getInstance();
        for (String table : new String[] {"table_numberdomain_v2", "table_secdomain", "table_ctdomain"}) {
            // A null selection with null arguments deletes every row of each draw table.
            db.delete(table, null, null);
        }
        db.delete("table_summary_tag", "tag = 'yungui_v1'", null);
        ContentValues nothingNew = new ContentValues();
        nothingNew.put("is_newest", "0");
        // The summary rows are reset rather than deleted, since DbManagerTest shows they exist
        // from the start and are only ever updated. A null selection sets is_newest to 0 on every
        // row.
        db.update("table_summary_tag", nothingNew, null, null);
    }

    private static Intent nextStarted() {
        // Each call pops one recorded start from the queue and returns null once it is empty,
        // which the last check of the splash test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainWithTheGuideOnlyUntilTheGuideIsDone() throws Exception {
        Activity splash = Robolectric.buildActivity(ActSplashWelcome.class).setup().get();
        // Advances the main-looper clock by 1.3 seconds so that the splash's delayed start of
        // AppStarter has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(AppStarter.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity starter = Robolectric.buildActivity(AppStarter.class).setup().get();
        // the newest start comes back first: the guide over main
        assertEquals(ActGuide.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ActMain.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(starter.isFinishing());

        ActGuide guide = Robolectric.buildActivity(ActGuide.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vpGuide);
        // Pages to the last guide page before tapping skip; the idle lets the page change settle.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btnSkip).performClick();
        assertTrue(guide.isFinishing());

        // Drops the earlier starts so that only this AppStarter's starts are queued. With the
        // guide done, that is main alone, and the queue is then empty.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(AppStarter.class).setup();
        assertEquals(ActMain.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void mainShowsTheNewestDrawAndOpensEachTabOnce() throws Exception {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        TextView numDesc = main.findViewById(R.id.lottery_card_jianbiao).findViewById(R.id.lottery_main_card_desc);
        // the home tab asks the server half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The wait only looks for the issue number. The exact assertion then pins the format: the
        // issue in brackets, followed by the seven digits each followed by a space.
        StandIn.await(() -> numDesc.getText().toString().contains("3057"));
        assertEquals("【3057】期： 5 7 4 9 1 1 8 ", numDesc.getText().toString());
        // main keeps the server's draws in the draw table
        StandIn.await(() -> DbManager.getInstance().queryCount("table_numberdomain_v2", "where cissue='25057'") == 1);
        // The row keyed by cissue 25057 holds the short issue 3057 shown on the card.
        assertEquals("3057", DbManager.getInstance().queryString("table_numberdomain_v2", "issue", "where cissue='25057'"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof LotteryHomeFragment);

        // After each tab tap the idle lets the fragment transaction commit before main_frame is
        // checked.
        main.findViewById(R.id.maintab_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragMingrenbang);
        main.findViewById(R.id.maintab_analysis).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragCaiyouquan);
        main.findViewById(R.id.maintab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof DiscoveryFragment);
        main.findViewById(R.id.maintab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragWo);
    }

    @Test
    public void firstBackOnlyWarnsAndASecondOneLeaves() throws Exception {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // The first press shows the warning toast and keeps main open. The second comes with no
        // looper time passing in between and finishes main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** "1" while the home summary last brought the card of that tag, "0" once it brought nothing new. */
    private static String newest(String tag) {
        // The tag is pasted into the where clause as given.
        return DbManager.getInstance().queryString("table_summary_tag", "is_newest", "where tag = '" + tag + "'");
    }

    /** Taps a home card and runs the screen it opens until that screen has kept what it shows. */
    private static void read(ActMain main, int card, Callable<Boolean> kept) throws Exception {
        // The tapped card is expected to start one activity. Robolectric does not run started
        // activities by itself, so the popped intent's class is built here with that same intent.
        main.findViewById(card).performClick();
        Intent screen = nextStarted();
        Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
                .setup();
        // Lets delayed main-looper posts of the opened screen run before polling for what it
        // stores.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.await(kept);
    }

    @Test
    public void theHomeDotClearsOnceTheCardsAreReadAndComesBackWithANewDraw() throws Exception {
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        ActMain main = controller.get();
        View dot = main.findViewById(R.id.notice_red);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The tables were emptied before the test, so the first home request brings new ct and
        // regularsummary cards and both flags become 1 with the dot visible.
        StandIn.await(() -> "1".equals(newest("ct")) && "1".equals(newest("regularsummary")));
        assertEquals(View.VISIBLE, dot.getVisibility());

        DbManager db = DbManager.getInstance();
        // Each opened screen counts as read once it has stored what it shows: rows in
        // table_secdomain or table_ctdomain, or the yungui_v1 summary row. The jianbiao screen
        // needs no wait.
        read(main, R.id.lottery_card_xiaomishu, () -> db.queryCount("table_secdomain", "") > 0);
        read(main, R.id.lottery_card_jianbiao, () -> true);
        read(main, R.id.lottery_card_changtiao, () -> db.queryCount("table_ctdomain", "") > 0);
        read(main, R.id.lottery_card_yungui, () -> db.queryCount("table_summary_tag", "where tag = 'yungui_v1'") > 0);
        // back on the home screen, which asks the server again: nothing new
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.await(() -> "0".equals(newest("ct")) && "0".equals(newest("regularsummary")));
        // One more idle lets the view update that follows the flag change run before the dot is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // Adds draw 25058 / 3058 to the server, so the next home request brings a newer num card.
        // Its flag and the dot must come back, and ct reads 1 again as well.
        DrawData.addDraw(standIn.server, new JSONObject().put("countryIssue", "25058").put("issue", "3058")
                .put("num", "1234567").put("pubtime", 1748781000000L).put("time", 1748782500000L));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.await(() -> "1".equals(newest("num")) && dot.getVisibility() == View.VISIBLE);
        assertEquals("1", newest("ct"));
    }
}
