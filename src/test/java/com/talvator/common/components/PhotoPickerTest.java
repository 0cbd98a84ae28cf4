/*
 * Checks that the photo picker, opened on a three-photo album with a limit of two, returns only
 * the first two photos tapped, in tap order. The open helper builds the album and gives each
 * photo's image URI a one-byte stream in the shadow content resolver. It then builds the picker
 * with the album and limit as extras, and drains the main looper before handing the activity back.
 */
package com.talvator.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.talvator.common.components.pickgallery.ActPhotoPick;
import com.talvator.dgjqxc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import app.photo.model.PhotoAlbum;
import app.photo.model.PhotoItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    private static ActPhotoPick open() {
        // Runs each AsyncTask body inline on the calling thread, so whatever the picker starts
        // through AsyncTask has done its work before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhotoAlbum album = new PhotoAlbum();
        album.setName("Camera");
        // Ids 11 to 13 make three photos, one more than the maxLimits of 2 passed below, so the
        // test's third tap falls past the limit.
        for (int id = 11; id <= 13; id++) {
            album.getItems().add(new PhotoItem(id, "/sdcard/DCIM/" + id + ".jpg"));
            // The stream is registered under EXTERNAL_CONTENT_URI with the photo id appended, so a
            // read of that content URI gets one zero byte instead of failing.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), new ByteArrayInputStream(new byte[1]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPhotoPick.class)
                .putExtra("album", album).putExtra("maxLimits", 2);
        ActPhotoPick pick = Robolectric.buildActivity(ActPhotoPick.class, intent).setup().get();
        // The inline executor still leaves main-looper posts queued, such as AsyncTask completion
        // callbacks, and this idle runs them before the grid is used.
        shadowOf(Looper.getMainLooper()).idle();
        return pick;
    }

    @Test
    public void returnsTheChosenPhotosUpToTheLimit() {
        ActPhotoPick pick = open();
        GridView grid = pick.findViewById(R.id.photo_gridView);
        // Cells 2, 0 and 1 hold photos 13, 11 and 12, so with a limit of 2 the third tap must not
        // add 12. The expected result is therefore 13 then 11, in tap order rather than grid
        // order.
        grid.getChildAt(2).performClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        pick.findViewById(R.id.confirm_btn).performClick();

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        // Ids come back as strings in one list and file paths in a parallel list of the same
        // order.
        assertEquals(Arrays.asList("13", "11"), result.getStringArrayListExtra("ids"));
        assertEquals(Arrays.asList("/sdcard/DCIM/13.jpg", "/sdcard/DCIM/11.jpg"), result.getStringArrayListExtra("result"));
    }
}
