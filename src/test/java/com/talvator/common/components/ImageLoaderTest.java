/*
 * Tests ImageLoader against a JDK HTTP server on localhost. display waits until the completion
 * callback fires, running main-looper tasks in between, and returns the view. The first test shows
 * that a new loader given the same cache key is served from the disk cache without a second
 * request. The second shows that an image first cached with no key is fetched again once a key is
 * given, so the newer image is the one shown.
 */
package com.talvator.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.lottery.bean.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static ImageView display(ImageLoader loader, String url, String cacheKey) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        final boolean[] done = {false};
        loader.display(url, view, loader.new DisplayOptions(android.R.drawable.ic_menu_report_image, -1, -1,
                () -> done[0] = true, cacheKey));
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, idling the main looper each
        // time so posted callbacks can run.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return view;
    }

    @Test
    public void loadsOverHttpThenFromTheDiskCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG: the width is checked after the first load and the height after the
        // second.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port, which is read back through getAddress to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
        Application app = RuntimeEnvironment.getApplication();
        try {
            ImageView first = display(new ImageLoader(app, AppConstants.CacheType.APP_CACHE), url, "k1");
            assertEquals(40, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        } finally {
            // The server is stopped before the second display, so that image can only come from
            // the cache, and the request count stays at 1.
            server.stop(0);
        }
        ImageView second = display(new ImageLoader(app, AppConstants.CacheType.APP_CACHE), url, "k1");
        assertEquals(30, ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());
        assertEquals(1, requests.get());
    }

    @Test
    public void anImageCachedWithoutAKeyIsFetchedAgainOnceAKeyIsGiven() throws Exception {
        // The served width changes between calls, 40 first and 20 later, so the test can tell a
        // fresh download from a cached copy.
        AtomicInteger width = new AtomicInteger(40);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/head.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width.get(), 30, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/head.png";
        Application app = RuntimeEnvironment.getApplication();
        try {
            display(new ImageLoader(app, AppConstants.CacheType.APP_CACHE), url, null);
            width.set(20);
            // Showing width 20 proves the keyed request reached the server and did not reuse the
            // image cached under no key.
            ImageView changed = display(new ImageLoader(app, AppConstants.CacheType.APP_CACHE), url, "k2");
            assertEquals(20, ((BitmapDrawable) changed.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }
}
