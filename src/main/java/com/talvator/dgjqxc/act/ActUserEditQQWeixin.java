/*
 * Edits the QQ and Weixin contact fields of the signed-in user. onCreate fills both boxes from the
 * stored user. The save button passes an 800 ms tap filter, then save checks that at least one
 * field is filled and runs submitQqWeixin on a worker thread, guarded by the submitting flag.
 * submitQqWeixin sends only the non-empty fields, saves the returned user and posts a result code
 * to a WeakHandler. The WeakHandler dismisses the progress dialog and reacts on the activity's
 * thread. On success it sets RESULT_OK and closes the screen only when the caller asked for
 * saveAndClose.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActUserEditQQWeixin extends BaseActvity {

    /**
     * Assigned in onCreate, before any save can be clicked, because submitQqWeixin posts to it
     * from the worker thread.
     */
    private WeakHandler handler;

    /**
     * Read from the "saveAndClose" intent extra, which defaults to false. When false, a successful
     * save shows a toast and sets the result but keeps the screen open.
     */
    boolean saveAndClose = false;

    private void finishIfSaveAndClose() {
        if (saveAndClose) {
            finish();
        }
    }

    /**
     * Static and holding the activity only weakly, so messages still queued do not keep a closed
     * activity reachable. When the reference is already cleared, the message is dropped.
     */
    private static class WeakHandler extends Handler {
        WeakReference<ActUserEditQQWeixin> activityRef;
        WeakHandler(ActUserEditQQWeixin activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActUserEditQQWeixin activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // RESULT_OK is set on every success, so a caller sees it even when the screen is
                // closed later with the back button.
                case 51: {  //安全认证修改成功
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(activity, R.string.isauth_success);
                    activity.setResult(RESULT_OK);
                    activity.finishIfSaveAndClose();
                    break;
                }
                case 52: { //安全认证修改失败
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String)(msg.obj));
                    break;
                }
                case 53: {  //服务器返回值异常
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(activity, R.string.errmsg_socket_exception);
                    break;
                }

                case 118: {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String)(msg.obj));
                    break;
                }
                case 119: {
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(activity, msg);
                    break;
                }

            }
        }
    }

    /**
     * Set by save before the fields are read. It is cleared on the empty-input return and by the
     * worker after submitQqWeixin, and save does nothing while it is true.
     */
    boolean submitting = false;
    /**
     * An empty field is left out of the payload rather than sent as "". Example: qq "12345" with
     * an empty weixin sends only the qq key.
     */
    protected void submitQqWeixin(final String qq, final String weixin) {
        try {
            // 设置传到服务器的参数
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("upk", UserSession.getUserId());
            jsonEntity.put("deviceType", "1");
            jsonEntity.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonEntity.put("token", UserSession.getToken());
            if (!TextUtils.isEmpty(qq)) {
                jsonEntity.put("qq", qq);
            }
            if (!TextUtils.isEmpty(weixin)) {
                jsonEntity.put("weixin", weixin);
            }

            // 获取返回值
            JSONObject jsonReturn = HttpClient.request(ApiEndpoints.updateContactUrl(), "POST", jsonEntity);
            // A missing "code" falls back to "-1" and is handled as a network failure (118).
            if (!"200".equals(JsonUtil.getStringOrDefault(jsonReturn, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.errmsg_network);
                handler.sendMessage(msg);
                return;
            }

            // 返回值的数据
            String ret = JsonUtil.getStringOrDefault(jsonReturn, "ret", "{}");
            JSONObject jo = new JSONObject(ret);
            // With no "ret" the payload is "{}" and getString throws on the missing "state", so
            // the catch block posts 53.
            String state = jo.getString("state");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_logout));
                handler.sendMessage(msg);
                return;
            } else if ("0".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 52;//安全认证修改失败
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_socket_exception));
                handler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) {//安全认证修改成功
                // A missing "result" throws here, and the flow goes to the catch block and code
                // 53.
                JSONObject jsonObject = jo.getJSONObject("result");
                UserInfo2 userInfo = new UserInfo2(jsonObject);
                // 更新用户信息
                userInfo.loginType = UserSession.getCurrentUser().loginType;
                // Login type and phone login version are taken from the stored user, replacing
                // whatever the reply holds for them, before the new user is saved.
                userInfo.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
                UserSession.saveCurrentUser(userInfo);

                handler.sendEmptyMessage(51);
            } else {
                Message msg = Message.obtain();
                msg.what = 52;//安全认证修改失败
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_socket_exception));
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(53);
        }
    }

    protected void save() {
        if (submitting) {
            return;
        }
        submitting = true;
        final String qq = ((EditText) findViewById(R.id.et_qq)).getText().toString();
        final String weixin = ((EditText) findViewById(R.id.et_weixin)).getText().toString();
        // Both fields empty means nothing to send, so a toast is shown and submitting is reset at
        // once so a later click can proceed.
        if (TextUtils.isEmpty(qq) && TextUtils.isEmpty(weixin)) {
            ToastUtil.showToastResId(this, R.string.safe_at_least_one);
            submitting = false;
            return;
        }
        ProgressDialogUtil.showProgressDialog(this, R.string.loading, R.string.saving_data);
        // The request blocks, so it runs off the main thread. submitQqWeixin catches all
        // exceptions, so submitting is always cleared afterwards.
        new Thread(){
            @Override
            public void run() {
                submitQqWeixin(qq, weixin);
                submitting = false;
            }
        }.start();

    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_edit_qq_weixin);

        handler = new WeakHandler(this);

        getIntent().getStringExtra("title");
        // Decides whether a successful save also closes the screen; see finishIfSaveAndClose.
        saveAndClose = getIntent().getBooleanExtra("saveAndClose", false);

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.my_social_account));
        findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_nextstep = (Button) findViewById(R.id.btn_nextstep);
        btn_nextstep.setVisibility(View.VISIBLE);
        btn_nextstep.setText(getResources().getString(R.string.bt_save));
        btn_nextstep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 防止重复点击
                Long ts = (Long) v.getTag(R.id.view_tag);
                if (ts != null && System.currentTimeMillis() - ts <= 800) {
                    return;
                }
                v.setTag(R.id.view_tag, System.currentTimeMillis());
                save();
            }
        });

        // A null user or an empty stored value leaves that input box as the layout defines it.
        UserInfo2 userInfo = UserSession.getCurrentUser();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.qq)) {
                ((EditText) findViewById(R.id.et_qq)).setText(userInfo.qq);
            }

            if (!TextUtils.isEmpty(userInfo.weixin)) {
                ((EditText) findViewById(R.id.et_weixin)).setText(userInfo.weixin);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes a fixed tag string to WebUtils on pause; onResume passes the same tag to
        // markLoad.
        WebUtils.markClick(this, "editUserInfo-ActUserEditQQWeixin");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "editUserInfo-ActUserEditQQWeixin");
    }
}
