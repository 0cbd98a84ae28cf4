package com.talvator.common.utils.img;

import android.content.Context;

import com.talvator.common.utils.Md5Util;
import com.talvator.lottery.bean.AppConstants;

import java.io.File;

/**
 * One image cache folder on disk, per cache type, under the app's cache directory. A key (a URL,
 * a photo id) maps to one file; a path that is already a file of this cache maps to itself.
 */
public class ImageCache {
    private final File dir;

    public ImageCache(Context context) {
        this(context, AppConstants.CacheType.SYSTEM_CACHE);
    }

    public ImageCache(Context context, AppConstants.CacheType type) {
        dir = new File(context.getCacheDir(), type.getValue());
        dir.mkdirs();
    }

    public File getCacheFile(String key) {
        if (key.startsWith(dir.getPath() + File.separator)) {
            return new File(key);
        }
        return new File(dir, Md5Util.getStringMd5(key));
    }

    public String getCachedPath(String key) {
        return getCacheFile(key).getAbsolutePath();
    }

    public long getSize() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    public void clear() {
        clearExpired(Long.MAX_VALUE, 0);
    }

    /**
     * Deletes the files last written more than days days before now.
     */
    public void clearExpired(long now, int days) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (now - f.lastModified() > days * 24L * 3600 * 1000) {
                f.delete();
            }
        }
    }
}
