package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvator.dgjqxc.R;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLevelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theLevelPageComesFromTheServerAndItsLinkOpensTheScoreHistory() throws Exception {
        JSONObject me = StandInUsers.register("我");
        StandInUsers.logIn(me);

        ActMyLevel act = Robolectric.buildActivity(ActMyLevel.class).setup().get();
        WebView web = (WebView) act.findViewById(R.id.webview_level);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(standIn.server.baseUrl() + "/web/level.html?upk=" + me.getString("upk") + "&"));
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        String page = new String(conn.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page, page.contains("我") && page.contains("js-dgjqxc://go?type=5"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        assertTrue(client.shouldOverrideUrlLoading(web, "js-dgjqxc://go?type=5"));
        assertEquals("com.talvator.dgjqxc.act.ActJifenminxi", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
