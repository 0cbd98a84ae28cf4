/*
 * Checks ActWebView and its two variants. Each one loads the url extra and shows the title extra,
 * and its WebViewClient turns page links that carry a type into screen launches. linksOf fetches a
 * served activity page over HTTP and pulls out its href values, so the links tested are exactly
 * the ones the StandIn server's pages hold. open builds a screen from those two extras. Each test
 * then reads the last loaded url and the client from the shadow WebView, and the next started
 * intent from the shadow activity.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** What the WebView engine does with a page: fetch it and collect its links. */
    private static List<String> linksOf(String url) throws Exception {
        // The whole body is read before matching and decoded as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(out);
        }
        List<String> links = new ArrayList<>();
        // Captures only double-quoted href values; single-quoted or unquoted links are not
        // collected.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(out.toString("UTF-8"));
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    private static <T extends Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", url).putExtra("title", "活动");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void pageLinksOfEachTypeOpenTheirScreens() throws Exception {
        // screens[type - 1] names the screen each link type opens; types 1 to 3 hold null, and the
        // seen check below starts at type 4.
        String[] screens = {null, null, null, "ActBeVip", "ActJifenminxi", "ActChangtiaoTJ", "ActZixuangui",
                "ActViewUserZhouYueBang", "ActDashibaoshi", "ActDashiListForNotify"};
        // Sized 11 so the array is indexed by type, 1 to 10, with slot 0 unused.
        boolean[] seen = new boolean[11];
        for (int page = 1; page <= 5; page++) {
            String url = standIn.server.baseUrl() + "/web/activity/" + page + ".html";
            ActWebView act = open(ActWebView.class, url);
            WebView webView = act.findViewById(R.id.webView);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            assertEquals("活动", ((TextView) act.findViewById(R.id.vMainTitle)).getText().toString());
            WebViewClient client = shadowOf(webView).getWebViewClient();
            for (String link : linksOf(url)) {
                int type = Integer.parseInt(link.replaceAll(".*type=(\\d+).*", "$1"));
                // True means the client handled the link itself instead of letting the WebView
                // load it; the link is the failure message.
                assertTrue(link, client.shouldOverrideUrlLoading(webView, link));
                // getNextStartedActivity removes the intent, so each link's launch is checked on
                // its own.
                Intent next = shadowOf(act).getNextStartedActivity();
                assertEquals("com.talvator.dgjqxc.act." + screens[type - 1], next.getComponent().getClassName());
                // Only types 4 and 8 have their extras checked.
                if (type == 4) {
                    assertEquals("2", next.getStringExtra("targetLevel"));
                } else if (type == 8) {
                    assertEquals("10001", next.getStringExtra("upk"));
                    assertEquals("12", next.getStringExtra("title"));
                    assertEquals("3", next.getStringExtra("weekMonthListId"));
                }
                seen[type] = true;
            }
        }
        // Across the five pages, every type from 4 to 10 must have appeared at least once.
        for (int type = 4; type <= 10; type++) {
            assertTrue("type " + type, seen[type]);
        }
    }

    @Test
    public void aLinkOfAnUnknownTypeStaysOnThePage() {
        ActWebView act = open(ActWebView.class, standIn.server.baseUrl() + "/web/activity/1.html");
        WebView webView = act.findViewById(R.id.webView);
        // Type 1 maps to no screen, so the client returns false, leaving the url to the WebView,
        // and starts nothing.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "js-dgjqxc://go?type=1&value=3"));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aPageFollowedToAnotherStaysThereAfterThePauseAndResume() {
        String url = standIn.server.baseUrl() + "/web/activity/1.html";
        ActivityController<ActWebView> screen = Robolectric.buildActivity(ActWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), ActWebView.class).putExtra("url", url)).setup();
        WebView webView = screen.get().findViewById(R.id.webView);
        String next = standIn.server.baseUrl() + "/web/activity/2.html";
        // The return value is ignored; what matters is that the followed url, not the url extra,
        // is still the one loaded after the pause and resume.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
        screen.pause().resume();
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theShareAndDuobaoPagesLoadOnceAndFollowDeepLinks() throws Exception {
        String url = standIn.server.baseUrl() + "/web/activity/2.html";
        ActWebViewWithShare share = open(ActWebViewWithShare.class, url);
        WebView shareView = share.findViewById(R.id.webview);
        assertEquals(url, shadowOf(shareView).getLastLoadedUrl());
        assertEquals("活动", ((TextView) share.findViewById(R.id.titleName)).getText().toString());
        // On both variants, the first link of page 2 is expected to open ActChangtiaoTJ.
        assertTrue(shadowOf(shareView).getWebViewClient().shouldOverrideUrlLoading(shareView, linksOf(url).get(0)));
        assertEquals("com.talvator.dgjqxc.act.ActChangtiaoTJ",
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        ActWebViewForDuobao duobao = open(ActWebViewForDuobao.class, url);
        WebView duobaoView = duobao.findViewById(R.id.webView);
        assertEquals(url, shadowOf(duobaoView).getLastLoadedUrl());
        assertTrue(shadowOf(duobaoView).getWebViewClient().shouldOverrideUrlLoading(duobaoView, linksOf(url).get(0)));
        assertEquals("com.talvator.dgjqxc.act.ActChangtiaoTJ",
                shadowOf(duobao).getNextStartedActivity().getComponent().getClassName());
    }
}
