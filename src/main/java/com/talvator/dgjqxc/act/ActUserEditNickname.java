/*
 * Lets the signed-in user change the nickname. validateAndSubmit checks the text in the input box,
 * shows a progress dialog and runs submitNickname on a worker thread. submitNickname sends the new
 * name, stores the returned user and any unread counts in UserSession, and posts a result code to
 * the handler. The handler always closes the progress dialog first and then finishes the screen,
 * shows a toast or starts the logout dialog. Two buttons start the same path, and only btn_ok has
 * a click time filter.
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
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class ActUserEditNickname extends BaseActvity {

    /**
     * Every branch dismisses the progress dialog that validateAndSubmit opened, so each outcome
     * posted by submitNickname must go through here. 34 shows the server's refusal text, 51
     * finishes the screen, 52 and 53 show the generic socket error, 118 shows the network error
     * and 119 starts the logout dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34: { // 昵称修改失败
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(ActUserEditNickname.this, (String) msg.obj);
                    break;
                }
                case 51: {  //服务器修改成功
                    ProgressDialogUtil.dismissProgressDialog();
                    finish();
                    break;
                }
                case 52: { //服务器修改失败
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(ActUserEditNickname.this, R.string.errmsg_socket_exception);
                    break;
                }
                case 53: {  //服务器返回值异常
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(ActUserEditNickname.this, R.string.errmsg_socket_exception);
                    break;
                }
                case 118: {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(ActUserEditNickname.this, (String)(msg.obj));
                    break;
                }
                case 119: {
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(ActUserEditNickname.this, msg);
                    break;
                }

            }
        }

    };

    /**
     * Set to true inside the worker thread and cleared after submitNickname returns;
     * validateAndSubmit starts nothing while it is true.
     */
    private boolean busy = false;

    /**
     * Blocking network call on the worker thread; results leave this method only as handler
     * messages.
     */
    protected void submitNickname(String nickname) {
        try {
            // 设置传到服务器的参数
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("upk", UserSession.getUserId());
            jsonEntity.put("deviceType", "1");
            jsonEntity.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonEntity.put("token", UserSession.getToken());
            jsonEntity.put("newName", nickname);

            // 获取返回值
            JSONObject jsonReturn = HttpClient.request(ApiEndpoints.reviseNicknameUrl(), "POST", jsonEntity);
            // A missing "code" falls back to "-1", so it counts as a non-200 reply and posts 118.
            if (!"200".equals(JsonUtil.getStringOrDefault(jsonReturn, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.errmsg_network);
                handler.sendMessage(msg);
                return;
            }

            // 返回值的数据
            String ret = JsonUtil.getStringOrDefault(jsonReturn, "ret", "{}");
            JSONObject jo = new JSONObject(ret);
            String state = jo.getString("state");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_logout));
                handler.sendMessage(msg);
            } else if ("0".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_update_nickname));
                handler.sendMessage(msg);
            } else if("1".equals(state)) {//昵称修改成功
                JSONObject jsonObject = jo.getJSONObject("result");
                // getJSONObject throws when "result" is absent, which ends in code 53 rather than
                // 51.
                UserInfo2 userInfo = new UserInfo2(jsonObject);
                // 更新用户信息
                userInfo.loginType = UserSession.getCurrentUser().loginType;

                // The unread counts are optional. Each count present is turned into a string with
                // toString, so a numeric 3 is stored as "3". A count that is absent stays at
                // whatever UnreadCount starts with.
                if (!jsonObject.isNull("msgTips")) {
                    JSONObject msgTips = jsonObject.getJSONObject("msgTips");
                    UnreadCount unreadCount = new UnreadCount();
                    if (!msgTips.isNull("systemCount")) {
                        unreadCount.systemCount = msgTips.get("systemCount").toString();
                    }

                    if (!msgTips.isNull("atMeCount")) {
                        unreadCount.atMeCount = msgTips.get("atMeCount").toString();
                    }
                    UserSession.setUserMsgTips(unreadCount.toJson());
                }
                // The user is saved before 51 is posted, so the session holds the new name when
                // the screen closes.
                UserSession.saveCurrentUser(userInfo);

                handler.sendEmptyMessage(51);
            } else {
                String rspMsg = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_update_nickname));
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(53);
        }
    }

    /**
     * Rules, checked in order: not empty, no ASCII space and no full-width space U+3000, trimmed
     * length 2 to 6 UTF-16 units, and not digits only. Example: "ab" passes, "a" and "abcdefg"
     * fail the length check, and "1234" fails the digits check with its own message.
     */
    protected void validateAndSubmit() {
        final String nickname = ((EditText) findViewById(R.id.et_nickname)).getText().toString();
        if (!busy) {
            if (TextUtils.isEmpty(nickname) || nickname.contains(" ") || nickname.contains("　")) {
                ToastUtil.showToastResId(this, R.string.nickname_limit);
                return;
            }
            if (nickname.contains(" ") || nickname.contains("　")) {
                ToastUtil.showToastResId(this, R.string.nickname_limit);
                return;
            }
            if (nickname.trim().length() < 2 || nickname.trim().length() > 6) {
                ToastUtil.showToastResId(this, R.string.nickname_limit);
                return;
            }
            // TextUtils.isDigitsOnly tests each character with Character.isDigit, so digits from
            // other scripts also count as digits here.
            if (TextUtils.isDigitsOnly(nickname)) {
                ToastUtil.showToastResId(this, R.string.nickname_number_limit);
                return;
            }
            // Shown on the main thread before the worker starts; only the handler branches dismiss
            // it.
            ProgressDialogUtil.showProgressDialog(this, R.string.loading, R.string.saving_data);
            new Thread() {
                @Override
                public void run() {
                    busy = true;
                    submitNickname(nickname);
                    busy = false;
                }
            }.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_edit_nickname);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.lable_nickname);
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
                validateAndSubmit();
            }
        });

        ((EditText) findViewById(R.id.et_nickname)).setText("" + UserSession.getCurrentUser().name2);

        // The view tag keeps the time of the last accepted tap, and a tap within 800 ms of it is
        // dropped without updating the tag. Example: taps at 1000 ms, 1700 ms and 1900 ms give one
        // accepted, one dropped (700 ≤ 800) and one accepted (900 > 800).
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止重复点击
                Long ts = (Long) v.getTag(R.id.view_tag);
                if (ts != null && System.currentTimeMillis() - ts <= 800) {
                    return;
                }
                v.setTag(R.id.view_tag, System.currentTimeMillis());

                validateAndSubmit();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes a fixed tag string to WebUtils on pause; onResume passes the same tag to
        // markLoad.
        WebUtils.markClick(this, "edit_nickname-ActUserEditNickname");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "edit_nickname-ActUserEditNickname");
    }
}
