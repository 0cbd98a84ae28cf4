/*
 * Covers the live section: ActZhiboList's links to the channel page and the video, ActMedia's
 * playback and full-screen toggle, the discovery tab's countdown in ActMain, and the player's
 * error path. The live urls reach the app through AppPreferences, filled from the StandIn server.
 * So a test first waits for them, or, for the error case, saves a url the server does not serve.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZhiboMediaTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void liveListOpensTheChannelPageAndPlaysTheLiveVideo() throws Exception {
        String web = standIn.server.baseUrl() + "/web/";
        ActZhiboList list = Robolectric.buildActivity(ActZhiboList.class).setup().get();
        // The list screen stores both live urls from the server, and the buttons below read them,
        // so both must be in place first.
        StandIn.await(() -> AppPreferences.getUrlZhiboJcw().equals(web + "live/jcw.html")
                && AppPreferences.getUrlZhiboDirect().equals(web + "media/live.mp4"));

        list.findViewById(R.id.channel1).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(web + "live/jcw.html", page.getStringExtra("url"));
        assertEquals(list.getString(R.string.v_zhibo_jcw), page.getStringExtra("title"));

        list.findViewById(R.id.bt_go_media).performClick();
        Intent media = shadowOf(list).getNextStartedActivity();
        assertEquals(ActMedia.class.getName(), media.getComponent().getClassName());
        ActMedia act = Robolectric.buildActivity(ActMedia.class, media).setup().get();
        // READY means the file was fetched and its tracks read; the player's duration is in
        // milliseconds, so 2000 is two seconds.
        StandIn.await(() -> act.player.getPlaybackState() == Player.STATE_READY);
        assertTrue(act.player.getCurrentTracks().containsType(C.TRACK_TYPE_VIDEO));
        assertEquals(2000, act.player.getDuration());

        View screen = act.findViewById(R.id.ibtn_screen);
        // Each click flips the orientation and the full-screen flag together, so two clicks return
        // to portrait with the flag cleared.
        screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        assertTrue((act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        screen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        assertEquals(0, act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void theDiscoveryTabCountsDownToTheLiveDraw() throws Exception {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // main takes the online config, with the live schedule, as it shows
        StandIn.await(() -> OnlineConfig.getZhibo().has("restStartDate"));
        main.findViewById(R.id.maintab_discover).performClick();
        // Runs the tab switch's posted work before the countdown view is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = main.findViewById(R.id.tv_5);
        StandIn.await(() -> status.getText().length() > 0);
        String text = status.getText().toString();
        // Which of the three shows depends on the clock against the schedule: a countdown such as
        // 1天2小时3分4秒, whose day and hour parts may be absent, or the live or ended text.
        assertTrue(text, text.matches("(\\d+天)?(\\d+小时)?\\d+分\\d+秒") || text.equals("直播中") || text.equals("本期直播已结束"));
    }

    @Test
    public void aVideoTheServerDoesNotHaveTakesTheErrorPath() throws Exception {
        AppPreferences.saveUrlZhiboDirect(standIn.server.baseUrl() + "/web/media/missing.mp4");
        ActMedia act = Robolectric.buildActivity(ActMedia.class).setup().get();
        // the player retries a failed load on its clock before it gives up
        StandIn.await(() -> {
            // Each poll moves the main looper's clock on by a second, so retry delays pass without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return act.player.getPlayerError() != null;
        });
        assertEquals(PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, act.player.getPlayerError().errorCode);
        // The error's code name is also logged under the "media" tag.
        assertTrue(ShadowLog.getLogsForTag("media").stream().anyMatch(l -> l.msg.equals("ERROR_CODE_IO_BAD_HTTP_STATUS")));
    }
}
