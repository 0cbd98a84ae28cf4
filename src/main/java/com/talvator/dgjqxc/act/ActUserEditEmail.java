/*
 * Lets the user change the email on their account. The field is prefilled from the saved user, and
 * the header button sends its text to the server on a worker thread. The result comes back as
 * numbered messages to EmailHandler, which holds the activity only weakly and drops messages once
 * it is gone. A success replaces the saved user with the server's copy, keeping two login fields
 * from the old one.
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

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActUserEditEmail extends BaseActvity {

    @Override
    protected void onCreate(@androidx.annotation.NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_email);

        // Created before any click listener can call submit, since submitEmail posts through this
        // field.
        handler = new EmailHandler(this);

        ((TextView)findViewById(R.id.header_title)).setText(R.string.user_set_email);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btnSubmit = (Button)findViewById(R.id.btn_header_action);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText(getResources().getString(R.string.tip_sub_modify));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounces the button: a tap within 800 ms of the last accepted one does nothing.
                // After a tap at 1000 ms, one at 1700 ms is ignored and one at 1801 ms is
                // accepted.
                Long ts = (Long)view.getTag(R.id.item_last_click_ts);
                if(ts == null || (System.currentTimeMillis() - ts) > 800) {
                    view.setTag(R.id.item_last_click_ts, System.currentTimeMillis());
                    submit();
                }
            }
        });

        UserInfo2 u = UserSession.getCurrentUser();
        // The field is filled only when a user exists and its email is non-empty.
        if (u!=null) {
            if (!TextUtils.isEmpty(u.email)) {
                EditText edtComment = (EditText)findViewById(R.id.edt_id_card);
                edtComment.setText(u.email);
            }
        }
    }

    /**
     * The submitting flag is checked and set on the UI thread, so a second submit while a request
     * runs is dropped. The flag is cleared at once for an empty field, or by the worker after
     * submitEmail returns. Text made only of spaces is not empty and is sent.
     */
    protected void submit(){
        if (!submitting) {
            submitting = true;

            // Read on the UI thread before the worker starts, so the worker gets a fixed copy of
            // the text.
            final String email = ((EditText)findViewById(R.id.edt_id_card)).getText().toString();

            if(!TextUtils.isEmpty(email)) {
                ProgressDialogUtil.showProgressDialog(this, R.string.loading, R.string.please_wait);
                new Thread() {
                    @Override
                    public void run() {
                        submitEmail(email);
                        submitting = false;
                    }
                }.start();
            } else {
                ToastUtil.showToastResId(this, R.string.invalide_param);
                submitting = false;
            }
        }
    }

    volatile boolean submitting = false;
    /**
     * Sends the email with the user id, device id and token. A code other than 200 posts 118.
     * Inside ret, state -1 posts 119 for logout, while 0 or any unknown state posts 52 with the
     * server text or a default. State 1 saves the new user and posts 51.
     */
    protected void submitEmail(String email) {
        try {
            JSONObject jReqData = new JSONObject();
            jReqData.put("upk", UserSession.getUserId());
            jReqData.put("deviceType", "1");
            jReqData.put("deviceId", DeviceUtils.getDeviceId(this));
            jReqData.put("token", UserSession.getToken());
            jReqData.put("email", email);

            JSONObject jo = HttpClient.request(ApiEndpoints.updateContactUrl(), "POST", jReqData);

            String code = JsonUtil.getStringOrDefault(jo, "code", "-1");
            if("200".equals(code)){
                String ret = JsonUtil.getStringOrDefault(jo, "ret", "{}");
                JSONObject jret = new JSONObject(ret);

                // getString throws when state is absent, which lands in the catch and posts 53.
                String state = jret.getString("state");
                if  ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg", getString(R.string.failed));
                    handler.sendMessage(msg);
                    return;
                }else if ("0".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 52;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg", getString(R.string.tips_error_input));
                    handler.sendMessage(msg);
                    return;
                }else if ("1".equals(state)) {
                    JSONObject jo2 = jret.getJSONObject("result");

                    UserInfo2 uiu2 = new UserInfo2(jo2);
                    // The copy built from result takes loginType and versionLoginByPhone from the
                    // stored user, so those two values survive the save.
                    uiu2.loginType = UserSession.getCurrentUser().loginType;
                    uiu2.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
                    UserSession.saveCurrentUser(uiu2);

                    handler.sendEmptyMessage(51);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 52;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg",  getString(R.string.tips_error_input));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.network_error);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building, sending or parsing ends in 53, which shows a fixed
            // error text.
            handler.sendEmptyMessage(53);
        }
    }

    /**
     * Static and holding a weak reference, so a pending message does not keep the activity alive;
     * once the activity is collected, messages are ignored.
     */
    private static class EmailHandler extends Handler{
        WeakReference<ActUserEditEmail> activity;

        EmailHandler(ActUserEditEmail msgDetail) {
            this.activity = new WeakReference<ActUserEditEmail>(msgDetail);
        }

        public void handleMessage(Message msg) {
            ActUserEditEmail context = activity.get();
            if (context == null) return;

            // Every case first dismisses the progress dialog that submit showed, then reports the
            // outcome.
            switch (msg.what) {
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(context, (String) msg.obj);
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(context, msg);
                    break;
                case 51:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(context, R.string.success_has_modify);
                    break;
                case 52:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(context, (String) msg.obj);
                    break;
                case 53:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(context, R.string.tips_error_input);
                    break;
            }
        }
    }

    private EmailHandler handler;

    /**
     * Paired with markLoad in onResume, both using the same tag string.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "editUserInfo-ActUserEditEmail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "editUserInfo-ActUserEditEmail");
    }
}
