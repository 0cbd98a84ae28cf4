package com.talvator.lottery.biz;

import static org.junit.Assert.assertEquals;

import com.talvator.lottery.bean.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @Test
    public void endpointsTakeTheirBaseUrlsFromTheOnlineConfig() throws Exception {
        JSONObject uris = new JSONObject()
                .put("system", "http://127.0.0.1:8001/")
                .put("user", "http://127.0.0.1:8002");
        OnlineConfig.saveConfig(new JSONObject().put("a_uri_setting", uris.toString()).toString());
        ApiEndpoints.loadBaseUrls();
        assertEquals("http://127.0.0.1:8001/dgjqxc/system/v7/config/all", ApiEndpoints.configAllUrl());
        assertEquals("http://127.0.0.1:8002/dgjqxc/user/v7/get/user/config/all", ApiEndpoints.getUserConfigAllUrl());
    }
}
