/*
 * Shows a gender picker for the signed-in user and sends the chosen value to the server. Tapping
 * the male or female row only moves a checkmark icon, and the visible icon is the only record of
 * the choice. The save button reads that icon and runs submitGender on a worker thread, guarded by
 * the busy flag. submitGender posts one result code to the handler, which finishes the screen,
 * shows a toast or starts the logout dialog on the thread that created the activity.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class ActUserEditGender extends BaseActvity {
    /**
     * Created on the activity's thread, so handleMessage runs there and can touch views and call
     * finish even though the codes are posted from the worker thread. The codes are: 51 success,
     * 52 server refusal with its text, 53 any exception, 118 non-200 reply code, and 119 expired
     * session.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51: {  //服务器修改成功
                    finish();
                    break;
                }
                case 52: { //服务器修改失败
                    ToastUtil.showToastText(ActUserEditGender.this, (String)(msg.obj));
                    break;
                }
                case 53: {  //服务器返回值异常
                    ToastUtil.showToastResId(ActUserEditGender.this, R.string.errmsg_socket_exception);
                    break;
                }
                case 118: {
                    ToastUtil.showToastText(ActUserEditGender.this, (String)(msg.obj));
                    break;
                }
                case 119: {
                    UserSession.logoutWithDialog(ActUserEditGender.this, msg);
                    break;
                }

            }
        }

    };

    /**
     * Set by save before the worker starts and cleared by the worker after submitGender returns;
     * while it is true, save sends nothing.
     */
    private boolean busy = false;

    /**
     * Maps the stored sex2 value to an icon: "1" shows the male mark and "2" shows the female
     * mark. Any other value, null included, leaves both icons as the layout defines them.
     */
    private void refreshGenderView() {
        if ("1".equals(UserSession.getCurrentUser().sex2)) { // 男
            findViewById(R.id.iv_male).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_female).setVisibility(View.INVISIBLE);
        } else if ("2".equals(UserSession.getCurrentUser().sex2)) { // 女
            findViewById(R.id.iv_male).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_female).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the worker thread because HttpClient.request blocks; it returns nothing and reports
     * every outcome only through a handler message.
     */
    protected void submitGender(String gender) {
        try {
            // 设置传到服务器的参数
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("upk", UserSession.getUserId());
            jsonEntity.put("deviceType", "1");
            jsonEntity.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonEntity.put("token", UserSession.getToken());
            jsonEntity.put("sex", gender);

            // 获取返回值
            JSONObject jsonReturn = HttpClient.request(ApiEndpoints.updateInfoUrl(), "POST", jsonEntity);
            // A reply with no "code" field falls back to "-1", so it is treated like a non-200
            // reply and posts 118.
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
            String state = JsonUtil.getStringOrDefault(jo, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_logout));
                handler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) { //修改成功
                // getJSONObject throws if "result" is missing, which sends the flow to the catch
                // block and code 53 instead of 51.
                JSONObject jsonObject = jo.getJSONObject("result");
                UserInfo2 userInfo = new UserInfo2(jsonObject);
                // 更新用户信息
                userInfo.loginType = UserSession.getCurrentUser().loginType;
                userInfo.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
                // The user is saved before 51 is posted, so the session already holds the new
                // gender when the screen finishes.
                UserSession.saveCurrentUser(userInfo);
                handler.sendEmptyMessage(51);
            } else { //修改失败
                Message msg = Message.obtain();
                msg.what = 52;
                msg.obj = JsonUtil.getStringOrDefault(jo, "rspMsg", getString(R.string.errmsg_update_personinfo));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(53);
        }
    }

    protected void save() {
        View maleIcon = findViewById(R.id.iv_male);
        View femaleIcon = findViewById(R.id.iv_female);
        final String gender;
        if (maleIcon.getVisibility() == View.VISIBLE) {
            gender = "1";
        } else if (femaleIcon.getVisibility() == View.VISIBLE) {
            gender = "2";
        } else {
            gender = null;
        }

        if (!busy) {
            // With neither icon visible there is nothing to send, so the click is ignored without
            // a message.
            if (gender == null) {
                return;
            }
            busy = true;
            // busy is cleared even when the request fails, because submitGender catches every
            // exception itself and always returns normally.
            new Thread() {
                @Override
                public void run() {
                    submitGender(gender);
                    busy = false;
                }
            }.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_edit_gender);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.lable_gender);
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
                save();
            }
        });
        // Row taps only swap the icons; nothing reaches the server until the save button is
        // pressed.
        findViewById(R.id.lay_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.iv_male).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_female).setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.lay_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.iv_male).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_female).setVisibility(View.VISIBLE);
            }
        });

        // Runs after the listeners are set and sets the initial checkmark from the stored session
        // user.
        refreshGenderView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A fixed tag string is passed to WebUtils when the screen pauses, and the matching
        // markLoad call runs on resume.
        WebUtils.markClick(this, "edit_gender-ActUserEditGender");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "edit_gender-ActUserEditGender");
    }
}
