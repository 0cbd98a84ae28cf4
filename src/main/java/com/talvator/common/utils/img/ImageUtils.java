package com.talvator.common.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Copies the stream into the cache file of key and closes it. Returns the file's path, or null
     * when it cannot be written.
     */
    public static String cacheStream(ImageCache cache, String key, InputStream in) {
        File file = cache.getCacheFile(key);
        try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * original decodes the whole image. Otherwise the image is sampled down towards width x
     * height, and with a negative height it is scaled to width pixels wide (never enlarged).
     */
    public static Bitmap decodeBitmap(String path, boolean original, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (!original && width > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && (height <= 0 || opts.outHeight / (sample * 2) >= height)) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null && !original && width > 0 && height < 0 && bitmap.getWidth() > width) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }
}
