/*
 * Runs the login, register, forgot-password and change-password flows against the server held by
 * AccountsTestBase. Its helpers register accounts straight over HTTP, log in through ActLogin,
 * type into fields and follow started activities. Multi-step flows wait until the fragment in the
 * host frame is a different instance. Two tests destroy the host activity after the session is set
 * but before the main looper handles the reply, then check the user is still kept.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvator.account.fragment.PasswordRegisterFragment;
import com.talvator.account.fragment.PasswordStep3ForgetFragment;
import com.talvator.common.net.HttpClient;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AccountsTestBase {

    @Test
    public void logsInTheUserWhosePhoneAndPasswordMatch() throws Exception {
        // Two accounts make the login pick the one whose phone matches rather than the first one
        // stored.
        register("13800000001", "ann", "secret1");
        register("13800000002", "bob", "secret2");

        // login returns once ActLogin finishes or an alert appears; here it finishes.
        ActLogin act = login("13800000002", "secret2");
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("bob", UserSession.getCurrentUser().name2);
        assertEquals(2, UserSession.getCurrentUser().loginType);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyOneIsNotSent() throws Exception {
        register("13800000001", "ann", "secret1");
        // With the wrong password, login returns on the alert, which carries the server's error
        // text.
        ActLogin act = login("13800000001", "wrong!");
        assertFalse(act.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        assertTrue(shadowOf(alert()).getMessage().toString().contains("密码错误"));

        // An empty password is rejected on the screen with a toast, which is checked right after
        // the click.
        type(act, R.id.et_password, "");
        act.findViewById(R.id.btn_login).performClick();
        assertEquals(act.getString(R.string.toast_pwd_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersInThreeStepsWithTheSmsCode() throws Exception {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // next asserts the started class and builds that activity with the same intent.
        ActRegisterMain act = next(login, ActRegisterMain.class);

        // shown idles 500 ms before reading the frame. Holding the current step lets the await
        // spot the switch by comparing instances.
        Fragment step = shown(act, R.id.frame);
        type(act, R.id.phoneEditText, "13900000009");
        act.findViewById(R.id.buttonRight).performClick();
        StandIn.await(() -> shown(act, R.id.frame) != step);

        // The code the server last recorded for this phone, typed in the way a user would.
        String code = standIn.server.lastSms("13900000009");
        assertNotNull(code);
        type(act, R.id.editText_smscode, code);
        Fragment step2 = shown(act, R.id.frame);
        act.findViewById(R.id.btn_done).performClick();
        StandIn.await(() -> shown(act, R.id.frame) != step2);

        type(act, R.id.name_input, "小明");
        // Opens the sex choice and picks women, which the session later holds as sex2 "2".
        act.findViewById(R.id.edit_password_sex).performClick();
        act.findViewById(R.id.women).performClick();
        type(act, R.id.password_input, "secret9");
        act.findViewById(R.id.action_right).performClick();
        StandIn.await(act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        UserInfo2 user = UserSession.getCurrentUser();
        assertTrue(UserSession.isLoggedIn());
        assertEquals("小明", user.name2);
        assertEquals("2", user.sex2);
        // Logging out and back in with the new password proves the server stored it.
        UserSession.logout();
        login("13900000009", "secret9");
        assertTrue(UserSession.isLoggedIn());
    }

    /** The user leaves once the server has answered (the worker logs the user in) but before the screen handles it. */
    private static void leaveBeforeTheAnswerIsHandled(ActivityController<FragmentActivity> host) throws Exception {
        // Polls every 20 ms, up to 500 times (about 10 seconds), for the worker to set the
        // session. It then waits another 300 ms, destroys the host, and only after that drains the
        // main looper, so the reply is handled with the screen already gone.
        for (int i = 0; i < 500 && !UserSession.isLoggedIn(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheLastRegisterStepWhileItIsSentRegistersWithoutACrash() throws Exception {
        // The SMS code is requested and validated over HTTP first, so the last register step can
        // be hosted alone in a plain FragmentActivity.
        JSONObject p = new JSONObject().put("upk", "0").put("phone", "13900000009");
        HttpClient.request(ApiEndpoints.getSmsUserNewUrl(), "POST", p);
        HttpClient.request(ApiEndpoints.validateSmsUrl(), "POST", p.put("sms", standIn.server.lastSms("13900000009")));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PasswordRegisterFragment step = new PasswordRegisterFragment();
        // The phone is set straight on the fragment in place of the earlier steps.
        step.phone = "13900000009";
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        type(host.get(), R.id.name_input, "小明");
        type(host.get(), R.id.password_input, "secret9");
        host.get().findViewById(R.id.action_right).performClick();

        leaveBeforeTheAnswerIsHandled(host);
        // The session still holds the new user after the screen that sent the request was
        // destroyed.
        assertEquals("小明", UserSession.getCurrentUser().name2);
    }

    @Test
    public void leavingTheNewPasswordStepWhileItIsSentResetsWithoutACrash() throws Exception {
        register("13800000002", "bob", "secret2");
        JSONObject p = new JSONObject().put("upk", "0").put("phone", "13800000002");
        HttpClient.request(ApiEndpoints.getSmsUserOldUrl(), "POST", p);
        HttpClient.request(ApiEndpoints.validateSmsUrl(), "POST", p.put("sms", standIn.server.lastSms("13800000002")));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PasswordStep3ForgetFragment step = new PasswordStep3ForgetFragment();
        step.phone = "13800000002";
        // The step gets the same code that was just validated.
        step.smsCode = standIn.server.lastSms("13800000002");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        type(host.get(), R.id.editText_password, "newpass");
        host.get().findViewById(R.id.btn_done).performClick();

        leaveBeforeTheAnswerIsHandled(host);
        // After the reset the session holds bob, even though the host was destroyed.
        assertEquals("bob", UserSession.getCurrentUser().name2);
    }

    @Test
    public void resetsAForgottenPasswordWithTheSmsCode() throws Exception {
        register("13800000001", "ann", "secret1");
        register("13800000002", "bob", "secret2");
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        ActForgetpassMain act = next(login, ActForgetpassMain.class);

        Fragment step = shown(act, R.id.frgMain);
        type(act, R.id.title_edit, "13800000002");
        act.findViewById(R.id.title_msg_btn).performClick();
        StandIn.await(() -> shown(act, R.id.frgMain) != step);

        Fragment step2 = shown(act, R.id.frgMain);
        act.findViewById(R.id.buttonRight).performClick();
        // Continuing with no code only shows the empty-code toast, and the step stays.
        assertEquals(act.getString(R.string.smsCodeEmpty), ShadowToast.getTextOfLatestToast());
        type(act, R.id.codeEditText, standIn.server.lastSms("13800000002"));
        act.findViewById(R.id.buttonRight).performClick();
        StandIn.await(() -> shown(act, R.id.frgMain) != step2);

        type(act, R.id.editText_password, "newpass");
        act.findViewById(R.id.btn_done).performClick();
        StandIn.await(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("bob", UserSession.getCurrentUser().name2);

        UserSession.logout();
        // The old password leaves ActLogin open and the new one finishes it, so the reset changed
        // the stored password.
        assertFalse(login("13800000002", "secret2").isFinishing());
        assertTrue(login("13800000002", "newpass").isFinishing());
    }

    @Test
    public void changesThePasswordOfTheUserLoggedIn() throws Exception {
        register("13800000001", "ann", "secret1");
        login("13800000001", "secret1");
        ActResetPass act = Robolectric.buildActivity(ActResetPass.class).setup().get();
        type(act, R.id.editText_password, "secret1");
        type(act, R.id.editText_repassword, "secret8");
        type(act, R.id.editText_new_password, "secret9");
        // The repeat, secret8, differs from the new password, secret9, so the screen shows the
        // mismatch toast.
        act.findViewById(R.id.button_right).performClick();
        assertEquals(act.getString(R.string.wrong_repass), ShadowToast.getTextOfLatestToast());

        // Making the new password match the repeat lets the change go through.
        type(act, R.id.editText_new_password, "secret8");
        act.findViewById(R.id.button_right).performClick();
        StandIn.await(act::isFinishing);
        UserSession.logout();
        assertTrue(login("13800000001", "secret8").isFinishing());
    }
}
