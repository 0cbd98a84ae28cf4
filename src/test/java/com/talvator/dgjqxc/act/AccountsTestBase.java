package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.Md5Util;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stand-in server and the steps the account tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountsTestBase {

    @Rule
    public StandIn standIn = new StandIn();

    /** Registers an account on the server the way the register screens call it. */
    protected void register(String phone, String name, String password) throws Exception {
        JSONObject p = new JSONObject().put("upk", "0").put("phone", phone);
        HttpClient.request(ApiEndpoints.getSmsUserNewUrl(), "POST", p);
        HttpClient.request(ApiEndpoints.validateSmsUrl(), "POST", p.put("sms", standIn.server.lastSms(phone)));
        HttpClient.request(ApiEndpoints.registryUrl(), "POST", p.put("name", name).put("sex", "1")
                .put("pwd", Md5Util.getStringMd5(Base64Utils.encodeBase64(password))));
    }

    /** Logs in through ActLogin and returns it once it has finished. */
    protected ActLogin login(String phone, String password) throws Exception {
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
        ((EditText) act.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) act.findViewById(R.id.et_password)).setText(password);
        act.findViewById(R.id.btn_login).performClick();
        StandIn.await(() -> act.isFinishing() || alert() != null);
        return act;
    }

    /** The latest dialog with a message, other than a progress dialog. */
    protected static AlertDialog alert() {
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) ? (AlertDialog) d : null;
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** The step the frame shows, once the user has taken a moment over it (its keyboard is up). */
    protected static Fragment shown(FragmentActivity act, int frame) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return act.getSupportFragmentManager().findFragmentById(frame);
    }
}
