package com.talvator.common.utils.img;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the device's photos by their MediaStore id and makes entries for saved pictures.
 */
public class ImageStreamLoader {

    /**
     * Returns null when the photo cannot be opened.
     */
    public static InputStream openStream(Context context, int photoId) {
        try {
            return context.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A new JPEG entry named name in Pictures/folder, to be written through the content resolver.
     */
    public static Uri createImageUri(Context context, String name, String folder) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
