/*
 * Profile and settings flows built on AccountsTestBase's register, login, alert, next and type
 * helpers; each test first registers and logs in a fresh account. Logout is checked locally and by
 * the server refusing the old token. Each profile field is edited through its own editor screen
 * opened from ActUserInfo. The values are checked on that screen after pause and resume, and again
 * in the user a new login returns. Two avatar tests write a large picture to the camera file: one
 * runs it through the crop screen and checks the upload downloads as an image; the other checks a
 * recreated screen still sends that file to cropping.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AccountsTestBase {

    @Test
    public void logsOutFromTheSettings() throws Exception {
        register("13800000001", "ann", "secret1");
        login("13800000001", "secret1");
        // The upk and token are read before logout clears the session, so they can be replayed
        // against the server afterwards.
        String upk = UserSession.getUserId();
        String token = UserSession.getToken();
        ActSetting act = Robolectric.buildActivity(ActSetting.class).setup().get();
        // Waiting until the cache size ends in "MB" lets the screen's startup work finish before
        // the logout click.
        StandIn.await(() -> ((TextView) act.findViewById(R.id.textview_cache_size)).getText().toString().endsWith("MB"));

        // The click opens a confirmation alert; only its positive button logs out and finishes the
        // screen.
        act.findViewById(R.id.button_pay).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(act::isFinishing);
        assertFalse(UserSession.isLoggedIn());
        // The old upk and token are replayed. The response's "ret" field is itself a JSON string,
        // so it is parsed again. A state of "-1" shows the server no longer accepts that token.
        JSONObject ret = new JSONObject(HttpClient.request(ApiEndpoints.getUserConfigAllUrl(), "POST",
                new JSONObject().put("upk", upk).put("token", token)).getString("ret"));
        assertEquals("-1", ret.getString("state"));
    }

    @Test
    public void editsEachProfileFieldAndTheServerKeepsIt() throws Exception {
        register("13800000001", "ann", "secret1");
        login("13800000001", "secret1");
        ActSetting settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        settings.findViewById(R.id.layout_local_setting).performClick();
        ActivityController<ActUserInfo> info = Robolectric.buildActivity(ActUserInfo.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ActUserInfo act = info.get();

        act.findViewById(R.id.lLay_nick_name).performClick();
        ActUserEditNickname nickname = next(act, ActUserEditNickname.class);
        // "12345" is refused with the nickname_number_limit toast, and the editor stays open for
        // the second try.
        type(nickname, R.id.et_nickname, "12345");
        nickname.findViewById(R.id.btn_nextstep).performClick();
        assertEquals(act.getString(R.string.nickname_number_limit), ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.et_nickname, "安妮");
        nickname.findViewById(R.id.btn_nextstep).performClick();
        // The editor finishes only once the nickname is saved, so finishing serves as the save
        // signal.
        StandIn.await(nickname::isFinishing);

        act.findViewById(R.id.lLay_gendar).performClick();
        ActUserEditGender gender = next(act, ActUserEditGender.class);
        gender.findViewById(R.id.lay_female).performClick();
        gender.findViewById(R.id.btn_nextstep).performClick();
        StandIn.await(gender::isFinishing);

        act.findViewById(R.id.lLay_qq_number).performClick();
        ActUserEditQQWeixin qq = next(act, ActUserEditQQWeixin.class);
        // Saving with both QQ and WeChat empty gives safe_at_least_one.
        qq.findViewById(R.id.btn_nextstep).performClick();
        assertEquals(act.getString(R.string.safe_at_least_one), ShadowToast.getTextOfLatestToast());
        Thread.sleep(900); // the save button takes one tap in 800 ms
        type(qq, R.id.et_qq, "123456");
        type(qq, R.id.et_weixin, "ann_wx");
        qq.findViewById(R.id.btn_nextstep).performClick();
        StandIn.await(() -> act.getString(R.string.isauth_success).equals(ShadowToast.getTextOfLatestToast()));

        act.findViewById(R.id.lLay_email).performClick();
        ActUserEditEmail email = next(act, ActUserEditEmail.class);
        // The address goes into the field with id edt_id_card, and btn_header_action saves it.
        type(email, R.id.edt_id_card, "ann@example.com");
        email.findViewById(R.id.btn_header_action).performClick();
        StandIn.await(() -> act.getString(R.string.success_has_modify).equals(ShadowToast.getTextOfLatestToast()));

        // The same screen instance is paused and resumed, then the five shown values are read from
        // it.
        info.pause().resume();
        assertEquals("安妮", ((TextView) act.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("女", ((TextView) act.findViewById(R.id.tv_gendar)).getText().toString());
        assertEquals("123456", ((TextView) act.findViewById(R.id.tv_qqnumber)).getText().toString());
        assertEquals("ann_wx", ((TextView) act.findViewById(R.id.tv_weixin)).getText().toString());
        assertEquals("ann@example.com", ((TextView) act.findViewById(R.id.tv_email)).getText().toString());

        // Logging out and in again fetches the user from the server, so these checks prove the
        // server kept the edits. Female is stored as sex2 "2".
        UserSession.logout();
        login("13800000001", "secret1");
        UserInfo2 user = UserSession.getCurrentUser();
        assertEquals("安妮", user.name2);
        assertEquals("2", user.sex2);
        assertEquals("ann_wx", user.weixin);
        assertEquals("ann@example.com", user.email);
    }

    @Test
    public void uploadsTheCroppedCameraPhotoAsTheAvatar() throws Exception {
        register("13800000001", "ann", "secret1");
        login("13800000001", "secret1");
        // External storage is marked mounted before the screen is built, since the camera file
        // sits in external files storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActUserInfo act = Robolectric.buildActivity(ActUserInfo.class).setup().get();
        act.findViewById(R.id.lLay_video_console_head_picture).performClick();
        act.findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The picture must be at this exact directory and name; the last test shows the screen
        // passes the same path to cropping.
        File photo = new File(act.getExternalFilesDir("camera"), "camera_avatar");
        // At 4 bytes per pixel, 2400x1600 is about 15 MB, so the crop result can only pass the
        // size check below if it is scaled down.
        Bitmap picture = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Null data, because the picture reaches the screen through the file and not through the
        // result intent.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);

        ActCropImage crop = next(act, ActCropImage.class);
        StandIn.await(() -> crop.cropImageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        View screen = crop.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888))); // the crop frame is placed when the picture is drawn
        assertNotNull(crop.cropImageView.getCroppedImage());
        crop.findViewById(R.id.right_textview_id).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // 1024 * 1024 is 1,048,576 bytes.
        assertTrue(((Bitmap) result.getParcelableExtra("data")).getByteCount() < 1024 * 1024); // the binder's limit
        // The crop result goes back to the profile screen against the intent it started for a
        // result, which triggers the upload.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);

        // The upload is done once the session user's ossHead has a URL.
        StandIn.await(() -> UserSession.getCurrentUser().ossHead.url != null);
        String url = UserSession.getCurrentUser().ossHead.url;
        assertTrue(url.startsWith(standIn.server.baseUrl()));
        File avatar = File.createTempFile("avatar", ".png");
        // The URL must point at the test server, and the downloaded file must decode as a bitmap.
        HttpClient.download(url, "avatar", avatar);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(avatar.getPath()));
    }

    @Test
    public void aCameraPhotoIsCroppedWhenTheProfileScreenWasMadeAnewMeanwhile() throws Exception {
        register("13800000001", "ann", "secret1");
        login("13800000001", "secret1");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // as when the system dropped the screen while the camera ran; 2 is the camera's request code
        ActUserInfo act = Robolectric.buildActivity(ActUserInfo.class).setup().get();
        // Null data as in a real camera return; the screen has to rebuild the file path itself.
        act.onActivityResult(2, Activity.RESULT_OK, null);
        Intent crop = shadowOf(act).getNextStartedActivity();
        assertEquals(ActCropImage.class.getName(), crop.getComponent().getClassName());
        // The crop intent must carry the camera file's path under "path".
        assertEquals(new File(act.getExternalFilesDir("camera"), "camera_avatar").getPath(), crop.getStringExtra("path"));
    }
}
