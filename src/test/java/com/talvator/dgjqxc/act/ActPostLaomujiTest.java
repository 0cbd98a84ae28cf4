/*
 * Posts to the circle from the text-and-pictures, plan and drawing screens under Robolectric
 * against the StandIn server. Test pictures are small JPEGs registered as MediaStore content, and
 * a chosen set is handed to each screen through onActivityResult with request code 2. AsyncTask
 * work runs inline, so posts reach the server during the click. Each post is checked by reading it
 * back through CircleData or VipData. The empty-text and discard prompts are checked through the
 * latest AlertDialog.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.server.CircleData;
import standin.server.DrawData;
import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActPostLaomujiTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Returns the bytes of a new 8x8 black RGB JPEG. Each registration gets its own stream,
     * because a ByteArrayInputStream can be read only once.
     */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private ActPostLaomuji open() throws Exception {
        // Creates bob on the server and saves him as the current user, so posts go out under his
        // key and token.
        String[] user = CircleData.addUser(standIn.server, "13800000002", "bob");
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"" + user[0] + "\",\"name\":\"bob\",\"token\":\"" + user[1] + "\"}"));
        UserSession.saveUserVersion();
        // Runnable::run makes AsyncTask background work run on the calling thread, so a post is
        // sent during the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPostLaomuji.class).putExtra("title", "老母鸡");
        return Robolectric.buildActivity(ActPostLaomuji.class, intent).setup().get();
    }

    @Test
    public void postsTextWithTwoPictures() throws Exception {
        ActPostLaomuji activity = open();
        for (int id = 21; id <= 22; id++) {
            // Registers image content URIs 21 and 22 under MediaStore external images, the ids
            // handed over next.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    new ByteArrayInputStream(jpeg()));
        }
        // Request code 2 with an "ids" list mimics the picker returning the chosen pictures.
        activity.onActivityResult(2, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("21", "22"))));
        ((EditText) activity.findViewById(R.id.a_post_laomuji_recent_edit)).setText("今天的老母鸡下蛋了");
        // btn_right sends the post.
        activity.findViewById(R.id.btn_right).performClick();

        StandIn.await(() -> CircleData.postCount(standIn.server) == 1);
        // lastPost's array: index 2 carries the text, and index 3 reads "2", matching the two
        // pictures attached.
        String[] post = CircleData.lastPost(standIn.server);
        assertEquals("5", post[1]);
        assertEquals("今天的老母鸡下蛋了", post[2]);
        assertEquals("2", post[3]);
    }

    @Test
    public void aMasterWhosePlanHitPostsAPaidPlanPost() throws Exception {
        JSONObject ann = StandInUsers.register("安");
        // ann's plan holds 1 and 4, and the next draw 1234567 holds both.
        StandInUsers.plan(ann, "1;", "4;");
        DrawData.drawNext(standIn.server, "1234567");
        // ann is logged in with the user info the server returns for her.
        StandInUsers.logIn(StandInUsers.postAs(ann, ApiEndpoints.getUserInfoUrl(), new JSONObject()).getJSONObject("result"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActPostTugui activity = Robolectric.buildActivity(ActPostTugui.class).setup().get();
        // the pay toggle shows, set to paid
        assertEquals(View.VISIBLE, activity.findViewById(R.id.area_btn_cash).getVisibility());
        // The pay toggle's title shows the paid wording from the start.
        assertEquals(activity.getString(R.string.cash_normal), ((TextView) activity.findViewById(R.id.title_cash)).getText().toString());

        DigitPlan plan = new DigitPlan();
        plan.type = "1";
        plan.qianNumbers = "5;";
        // Request code 1 hands a list of plans to the screen under "data".
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<>(Arrays.asList(plan))));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 41), new ByteArrayInputStream(jpeg()));
        // Request code 2 attaches the one registered picture, id 41.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("41"))));
        activity.findViewById(R.id.btn_post).performClick();

        // The wait ends once the server holds two posts.
        StandIn.await(() -> CircleData.postCount(standIn.server) == 2);
        // Index 0 of lastPost is the post id, which VipData uses to fetch the stored post.
        JSONObject post = VipData.post(standIn.server, CircleData.lastPost(standIn.server)[0], "0").getJSONObject("postinfo");
        // The post is stored with price "10" and payState "2".
        assertEquals("10 2", post.getString("price") + " " + post.getString("payState"));
    }

    @Test
    public void emptyTextAsksForContent() throws Exception {
        ActPostLaomuji activity = open();
        // Sending with no text shows a prompt instead of posting.
        activity.findViewById(R.id.btn_right).performClick();

        assertEquals(activity.getString(R.string.post_trend_empty_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing reaches the server.
        assertEquals(0, CircleData.postCount(standIn.server));
    }

    @Test
    public void backWithTypedTextAsksBeforeDiscarding() throws Exception {
        ActPostLaomuji activity = open();
        ((EditText) activity.findViewById(R.id.a_post_laomuji_recent_edit)).setText("今天的老母鸡下蛋了");
        activity.findViewById(R.id.btn_back).performClick();

        // With typed text, back keeps the screen open and asks to confirm the discard.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.str_confirm_discard),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void drawingPostSendsItsPicturesAndDescription() throws Exception {
        // open() is used only to log bob in and make AsyncTask inline; its activity is not used.
        open();
        ActPostTuzhi activity = Robolectric.buildActivity(ActPostTuzhi.class,
                new Intent(RuntimeEnvironment.getApplication(), ActPostTuzhi.class).putExtra("title", "图纸")).setup().get();
        // Sending before any picture is chosen asks for one.
        activity.findViewById(R.id.top_bar_right_text_button).performClick();
        assertEquals(activity.getString(R.string.please_selectimg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        for (int id = 31; id <= 32; id++) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    new ByteArrayInputStream(jpeg()));
        }
        activity.onActivityResult(2, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("31", "32"))));
        ((EditText) activity.findViewById(R.id.select_lottery_item_desc)).setText("本期图纸");
        activity.findViewById(R.id.top_bar_right_text_button).performClick();

        StandIn.await(() -> CircleData.postCount(standIn.server) == 1);
        // Index 3 reads "2", one per picture sent.
        assertEquals("2", CircleData.lastPost(standIn.server)[3]);
    }
}
