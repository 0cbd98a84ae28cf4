/*
 * Checks that API endpoint URLs are built from the base URLs saved in the online config, and that
 * syncing fetches the server's config into the cache. The StandIn rule runs before each test,
 * starting a local server and pointing every service's base URL at it.
 */
package com.talvator.lottery.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void endpointsTakeTheirBaseUrlsFromTheOnlineConfig() throws Exception {
        JSONObject uris = new JSONObject()
                .put("system", "http://127.0.0.1:8001/")
                .put("user", "http://127.0.0.1:8002");
        OnlineConfig.saveConfig(new JSONObject().put("a_uri_setting", uris.toString()).toString());
        ApiEndpoints.loadBaseUrls();
        // The system base ends in "/" and the user base does not, yet both URLs carry exactly one
        // slash before "dgjqxc", so a trailing slash on a base makes no difference.
        assertEquals("http://127.0.0.1:8001/dgjqxc/system/v7/config/all", ApiEndpoints.configAllUrl());
        assertEquals("http://127.0.0.1:8002/dgjqxc/user/v7/get/user/config/all", ApiEndpoints.getUserConfigAllUrl());
    }

    @Test
    public void syncStoresTheServersConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineConfig.syncConfig(activity);
        // Runs the main looper, for at most ten seconds, until the cached config holds the pay-way
        // key the server sends.
        StandIn.await(() -> OnlineConfig.getCachedConfig().contains("a_pay_way"));
        assertEquals(standIn.server.baseUrl() + "/dgjqxc/num/v7/get/num", ApiEndpoints.getNumUrl());
        assertTrue(OnlineConfig.getPayWay().length() > 0);
    }
}
