package com.talvator.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.OnlineConfig;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Starts the stand-in server for a test and points the app's online config at it, as the start command does. */
public class StandIn extends ExternalResource {

    public static final String[] SERVICES = {"advertise", "activity", "ct", "circle", "dream", "num", "professor",
            "qxc", "sec", "smartregular", "smartregular_2", "system", "user", "form", "share"};

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b1c9e0a7d4e31");
        server = StandInServer.start(0, new File("stubs/server/draws.json"), new File("stubs/server/operator.json"));
        JSONObject uris = new JSONObject();
        for (String service : SERVICES) {
            uris.put(service, server.baseUrl());
        }
        OnlineConfig.saveConfig(new JSONObject().put("a_uri_setting", uris.toString()).toString());
        ApiEndpoints.loadBaseUrls();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background work answers), for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
