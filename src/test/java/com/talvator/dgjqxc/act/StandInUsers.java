package com.talvator.dgjqxc.act;

import androidx.fragment.app.FragmentActivity;

import com.talvator.common.net.HttpClient;
import com.talvator.dgjqxc.fragment.FragWo;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Accounts on the stand-in server, registered the way a phone does: SMS code (read off its console), check, register. */
public final class StandInUsers {

    private static long nextPhone = 13800000001L;

    private StandInUsers() {
    }

    /** Registers a user and returns its login result (upk, token, name…). */
    public static JSONObject register(String name) throws Exception {
        String phone = String.valueOf(nextPhone++);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            post(ApiEndpoints.getSmsUserNewUrl(), new JSONObject().put("phone", phone));
        } finally {
            System.setOut(console);
        }
        Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(printed.toString("UTF-8"));
        if (!m.find()) {
            throw new AssertionError("no SMS code for " + phone);
        }
        post(ApiEndpoints.validateSmsUrl(), new JSONObject().put("phone", phone).put("sms", m.group(1)));
        return post(ApiEndpoints.registryUrl(), new JSONObject().put("phone", phone).put("name", name)
                .put("sex", "1").put("pwd", "pw")).getJSONObject("result");
    }

    /** Makes the user the app's logged-in user. */
    public static void logIn(JSONObject user) throws Exception {
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
    }

    /** Posts as the given user (upk and token added) and returns "ret". */
    public static JSONObject postAs(JSONObject user, String url, JSONObject body) throws Exception {
        return post(url, body.put("upk", user.getString("upk")).put("token", user.getString("token")).put("deviceType", "1"));
    }

    /** Posts a 头尾 (type 1) plan for the coming issue: the picks of the thousands and units places. */
    public static void plan(JSONObject user, String qian, String ge) throws Exception {
        postAs(user, ApiEndpoints.formPostUrl(), new JSONObject().put("tag", "1").put("content", "")
                .put("dataJson", "[{\"type\":\"1\",\"qian\":\"" + qian + "\",\"ge\":\"" + ge + "\"}]"));
    }

    /** 我的 (FragWo) as the main screen shows it; it asks the server for the logged-in user at once. */
    public static FragWo showWo() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragWo wo = new FragWo();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wo).commitNow();
        return wo;
    }

    public static JSONObject post(String url, JSONObject body) throws Exception {
        JSONObject ret = new JSONObject(HttpClient.request(url, "POST", body).getString("ret"));
        if (!"1".equals(ret.optString("state"))) {
            throw new AssertionError(url + ": " + ret);
        }
        return ret;
    }
}
