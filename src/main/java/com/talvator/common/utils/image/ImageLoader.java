/*
 * Loads pictures into ImageViews off the main thread. display sets the placeholder, records which
 * URL the view now wants and hands the work to a shared pool. load fetches http/https addresses
 * into the disk cache and decodes local paths directly. It downloads again when the caller's cache
 * key differs from the one stored in SharedPreferences. The bitmap is posted back to the main
 * thread and set only if the view still wants that URL.
 */
package com.talvator.common.utils.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.lottery.bean.AppConstants;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL (http/https, kept in the disk cache of its cache type) or a local file into
 * an ImageView, showing a default image until it arrives.
 */
public class ImageLoader {
    /**
     * Shared by every loader, so at most three images load at once across the app; further tasks
     * wait in the queue.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    /**
     * Carries results back to the main thread, the only thread allowed to touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ImageCache cache;
    /** The cache key each cached URL was fetched under. */
    private final SharedPreferences keys;
    private final DisplayMetrics screen;
    /** The URL each view waits for; a later display on the same view replaces it. */
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context, AppConstants.CacheType type) {
        cache = new ImageCache(context, type);
        // One preferences file per cache type, keyed by URL, so the same URL in two cache types
        // keeps separate keys.
        keys = context.getSharedPreferences("image_keys_" + type.getValue(), Context.MODE_PRIVATE);
        screen = context.getResources().getDisplayMetrics();
    }

    /**
     * defaultImage 0 keeps what the view shows; a width or height of 0 or less means the screen's;
     * onLoaded runs on the main thread once the load ends; a cached URL is fetched again when its
     * cacheKey changes.
     */
    public class DisplayOptions {
        final int defaultImage;
        final int width;
        final int height;
        final Runnable onLoaded;
        final String cacheKey;
        final boolean adjustViewBounds;

        public DisplayOptions(int defaultImage, int width, int height, String cacheKey) {
            this(defaultImage, width, height, null, cacheKey, false);
        }

        public DisplayOptions(int defaultImage, int width, int height, Runnable onLoaded) {
            this(defaultImage, width, height, onLoaded, null, false);
        }

        public DisplayOptions(int defaultImage, int width, int height, Runnable onLoaded, String cacheKey) {
            this(defaultImage, width, height, onLoaded, cacheKey, false);
        }

        public DisplayOptions(int defaultImage, int width, int height, String cacheKey, boolean adjustViewBounds) {
            this(defaultImage, width, height, null, cacheKey, adjustViewBounds);
        }

        private DisplayOptions(int defaultImage, int width, int height, Runnable onLoaded, String cacheKey,
                               boolean adjustViewBounds) {
            this.defaultImage = defaultImage;
            // Reads the outer loader's screen metrics, which is why options are built as
            // loader.new DisplayOptions. Both sizes end up positive.
            this.width = width > 0 ? width : screen.widthPixels;
            this.height = height > 0 ? height : screen.heightPixels;
            this.onLoaded = onLoaded;
            this.cacheKey = cacheKey;
            this.adjustViewBounds = adjustViewBounds;
        }
    }

    public void display(final String url, final ImageView view, final DisplayOptions options) {
        if (options.defaultImage != 0) {
            view.setImageResource(options.defaultImage);
        }
        if (options.adjustViewBounds) {
            view.setAdjustViewBounds(true);
        }
        // A recycled list row overwrites its older URL here, so the older load's result is later
        // ignored.
        pending.put(view, url);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null URL skips loading and leaves the default image.
                final Bitmap bitmap = TextUtils.isEmpty(url) ? null : load(url, options);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap, or a view that has since asked for another URL, keeps
                        // what it shows.
                        if (bitmap != null && TextUtils.equals(url, pending.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                        // Runs whether or not the bitmap was set, failures included.
                        if (options.onLoaded != null) {
                            options.onLoaded.run();
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, DisplayOptions options) {
        File file;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            file = cache.getCacheFile(url);
            // Interned strings make equal URLs share one lock, so two workers never download the
            // same address at once. The second worker then finds the key already stored.
            synchronized (url.intern()) {
                String fetchedKey = keys.getString(url, null);
                // A null cacheKey matches a missing stored key, so such a URL is fetched once. A
                // stored key "a" with option key "b" fetches again.
                if (!file.exists() || !TextUtils.equals(fetchedKey, options.cacheKey)) {
                    try {
                        HttpClient.download(url, url, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    // Stored only after a successful download, so a failed one is retried on the
                    // next display.
                    keys.edit().putString(url, options.cacheKey).apply();
                }
            }
        } else {
            file = new File(url.startsWith("file://") ? url.substring(7) : url);
        }
        // width and height are always positive here, so the image is only sampled down, never
        // scaled.
        return ImageUtils.decodeBitmap(file.getPath(), false, options.width, options.height);
    }
}
