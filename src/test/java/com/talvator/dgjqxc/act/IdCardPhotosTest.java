/*
 * Drives the ID-card photo screen under Robolectric. The pick helper puts a small JPEG behind a
 * MediaStore image URI, then walks the screen's own path: a click on the slot's image view, the
 * dialog option, and the album result carrying that photo id. The upload test logs in a user
 * created on the server and fills all three slots. It then commits, waits for the success alert,
 * and asks the server how many ID-card images it holds for that user. The other test commits with
 * no session and no photo, and expects the front-photo prompt.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class IdCardPhotosTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Picks the album photo with this id for the slot behind the image view. */
    private static void pick(ActEditShenfenzhengImg screen, int imageViewId, int photoId) {
        // A real 64x40 bitmap compressed to JPEG gives bytes that decode as an image, so the
        // screen can load whatever it reads from the URI.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        // The URI is the external images URI with the photo id appended (id 11 gives
        // .../media/11), so it must be built from the same id that is later returned in "ids". The
        // supplier makes a new stream on each call, so the bytes can be read more than once.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId),
                () -> new ByteArrayInputStream(bytes));
        screen.findViewById(imageViewId).performClick();
        // The image-view click opens a dialog; its ble_question view is the choice that starts the
        // album activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.ble_question).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(photoId));
        // The result is delivered against the intent the screen started, so the screen matches it
        // to its own request and reads the photo id from the "ids" list.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ids", ids));
    }

    @Test
    public void uploadsTheThreePhotos() throws Exception {
        JSONObject user = VipData.user(standIn.server, "13900000008", "gus", 0);
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
        ActEditShenfenzhengImg screen = Robolectric.buildActivity(ActEditShenfenzhengImg.class, new Intent()).setup().get();
        pick(screen, R.id.image_view_first, 11);
        pick(screen, R.id.image_view_second, 12);
        pick(screen, R.id.image_view_third, 13);
        StandIn.await(() -> true);
        screen.findViewById(R.id.btn_commit).performClick();
        // The null check is needed because the wait polls before any alert exists. Success is
        // judged only by the alert's message equalling modify_successed.
        StandIn.await(() -> ShadowAlertDialog.getLatestDialog() != null && screen.getString(R.string.modify_successed)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
        // Three stored images means one upload for each of the three slots.
        assertEquals(3, VipData.idcardImages(standIn.server, user.getString("upk")));
    }

    @Test
    public void asksForTheFrontPhotoFirst() throws Exception {
        ActEditShenfenzhengImg screen = Robolectric.buildActivity(ActEditShenfenzhengImg.class, new Intent()).setup().get();
        // No photo has been picked, so the first missing slot, the front one, is what the toast
        // names.
        screen.findViewById(R.id.btn_commit).performClick();
        StandIn.await(() -> true);
        assertEquals(screen.getString(R.string.no_image_first), ShadowToast.getTextOfLatestToast());
    }
}
