/*
 * Lets the user enter or view an identity record (name and card number) and submit it to the
 * server. onCreate reads the current values plus the idCardState and zfbName extras, fills the two
 * fields and unlocks them only when no card number is on file or idCardState is "1". A tap on
 * submit runs validateInput and asks for confirmation. startSubmit then sends the data on a
 * background thread through submitIdCard. That method reports to IdCardResultHandler on the main
 * thread, which closes the progress dialog and then finishes with RESULT_OK, shows a message, or
 * calls UserSession.logoutWithDialog.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActEditShenfenzheng extends BaseActvity {
    /**
     * Raw idCardState extra. "1" unlocks existing data for editing and lifts the name-match rule
     * in validateInput.
     */
    private String idCardState;//1可修改
    /**
     * Name from the launching intent. When it is non-empty and idCardState is not "1", the entered
     * name must equal it.
     */
    private String zfbName;
    /**
     * Assigned at the end of onCreate. submitIdCard posts to it from the worker thread.
     */
    IdCardResultHandler resultHandler;
    /**
     * True from the moment startSubmit begins until the worker thread returns, so a second
     * confirmation cannot start a parallel request.
     */
    boolean submitting = false;

    /**
     * Built on the UI thread with the no-argument Handler constructor, so messages sent from the
     * worker run on the main looper. The activity is held only weakly, and a message that arrives
     * after it has been collected is dropped.
     */
    private class IdCardResultHandler extends Handler {
        WeakReference<ActEditShenfenzheng> activityRef;

        IdCardResultHandler(ActEditShenfenzheng act) {
            activityRef = new WeakReference<ActEditShenfenzheng>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActEditShenfenzheng act = activityRef.get();
            if (act == null) return;

            // 93 is success, 94 a server or parse failure with text, 118 a non-200 response
            // carrying the network-error text, and 119 server state -1, whose message goes to
            // logoutWithDialog.
            switch (msg.what) {
                case 93:
                    act.setResult(RESULT_OK);
                    ProgressDialogUtil.dismissProgressDialog();
                    act.finish();
                    break;

                case 94:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        ToastUtil.showToastText(act, (String) msg.obj);
                    }
                    break;

                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(act, msg);
                    break;

                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        ToastUtil.showToastText(act, (String) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Both fields must be non-empty. Unless idCardState is "1", a non-empty zfbName must equal the
     * entered name exactly. Last, the trimmed number must be 15 or 18 characters long, so 17
     * characters is rejected. Empty fields show the same toast as a bad length.
     */
    private boolean validateInput() {
        EditText nameEt = (EditText) findViewById(R.id.nameEt0);
        String name = nameEt.getText().toString();
        EditText idcardEt = (EditText) findViewById(R.id.idcardNoEt);
        String idcard = idcardEt.getText().toString();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
            if (!"1".equals(idCardState) && !TextUtils.isEmpty(zfbName) && !name.equals(zfbName)) {
                ToastUtil.showToastResId(this, R.string.toast_cannot_write_different_names_on_two_cards);
                return false;
            }
            if (idcard.trim().length() == 15 || idcard.trim().length() == 18) {
                return true;
            } else {
                ToastUtil.showToastResId(this, R.string.toast_please_enter_18_digit_id);
                return false;
            }
        } else {
            ToastUtil.showToastResId(this, R.string.toast_please_enter_18_digit_id);
        }
        return false;
    }

    /**
     * Reads the field text on the UI thread before the thread starts. Each handler case dismisses
     * the progress dialog shown here.
     */
    private void startSubmit() {
        if (!submitting) {
            submitting = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.msg_wait, R.string.msg_submit_data);
            EditText nameEt = (EditText) findViewById(R.id.nameEt0);
            final String name = nameEt.getText().toString();
            EditText idcardEt = (EditText) findViewById(R.id.idcardNoEt);
            final String idcard = idcardEt.getText().toString();

            Thread t = new Thread() {
                @Override
                public void run() {
                    submitIdCard(name, idcard);
                    // Cleared on the worker thread once submitIdCard returns, whatever the
                    // outcome.
                    submitting = false;
                }
            };
            t.start();
        }
    }

    /**
     * Called with the entered name first and the card number second, so zId is sent as idcardName
     * and zName as idcardNo.
     */
    private void submitIdCard(String zId, String zName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("upk", UserSession.getUserId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonObject.put("token", UserSession.getToken());
            jsonObject.put("idcardName", zId);
            jsonObject.put("idcardNo", zName);
            JSONObject rspObj = HttpClient.request(ApiEndpoints.setShimingInfoIdcardUrl(), "POST", jsonObject);
            // A missing code defaults to "-1". Any absent or non-200 code is therefore reported as
            // a network error through message 118.
            String code = JsonUtil.getStringOrDefault(rspObj, "code", "-1");
            if (!"200".equals(code)) {
                Message m = Message.obtain();
                m.what = 118;
                m.obj = getString(R.string.msg_network_error);
                resultHandler.sendMessage(m);
                return;
            }

            // A missing ret parses as an empty object. Its state then defaults to "0" and ends in
            // the generic failure branch, message 94.
            String ret = JsonUtil.getStringOrDefault(rspObj, "ret", "{}");
            JSONObject body = new JSONObject(ret);
            String state = JsonUtil.getStringOrDefault(body, "state", "0");
            // State -1 stands for a lost login. rspMsg, or a default text, goes to the handler,
            // which passes the message to logoutWithDialog.
            if ("-1".equals(state)) {
                Message m = Message.obtain();
                m.what = 119;
                m.obj = JsonUtil.getStringOrDefault(body, "rspMsg", getString(R.string.generic_message_login_state_failed));
                resultHandler.sendMessage(m);
                return;
            }
            // State "1" is the only success. The handler then sets RESULT_OK for the caller and
            // finishes.
            if ("1".equals(state)) {//success
                Message msg = Message.obtain();
                resultHandler.sendEmptyMessage(93);
                return;
            }
            // Any other state, such as "0" or "2", shows the server's rspMsg or a generic failure
            // text.
            Message m = Message.obtain();
            m.what = 94;
            m.obj = JsonUtil.getStringOrDefault(body, "rspMsg", getString(R.string.generic_operation_failed));
            resultHandler.sendMessage(m);
            return;

        } catch (Exception e) {
            // Network and JSON errors end up here and are still reported as message 94, so the
            // progress dialog is closed.
            e.printStackTrace();
            Message m = Message.obtain();
            m.what = 94;
            m.obj = getResources().getString(R.string.generic_operation_failed);
            resultHandler.sendMessage(m);
            return;
        }
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shenfenzheng);
        findViewById(R.id.topBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.topTitle);
        titleTv.setText(R.string.hint_write_id_card);

        // Null or empty text values become empty strings for display. idCardState and zfbName stay
        // raw for validateInput.
        Intent intent = getIntent();
        String cardId = intent.getStringExtra("idCardNo");
        String cardName = intent.getStringExtra("idCardName");
        idCardState = intent.getStringExtra("idCardState");
        zfbName = intent.getStringExtra("zfbName");

        if (TextUtils.isEmpty(cardId)) {
            cardId = "";
        }
        if (TextUtils.isEmpty(cardName)) {
            cardName = "";
        }

        // Both fields start locked with the hint hidden. They unlock with the hint shown only when
        // no card number is on file or idCardState is "1"; for example, an existing number with
        // state "0" stays read-only.
        findViewById(R.id.hintTv).setVisibility(View.GONE);
        EditText nameEt = (EditText) findViewById(R.id.nameEt0);
        nameEt.setFocusable(false);
        nameEt.setClickable(false);
        nameEt.setFocusableInTouchMode(false);
        EditText idcardEt = (EditText) findViewById(R.id.idcardNoEt);
        idcardEt.setFocusable(false);
        idcardEt.setClickable(false);
        idcardEt.setFocusableInTouchMode(false);
        if (TextUtils.isEmpty(cardId)) {
            findViewById(R.id.hintTv).setVisibility(View.VISIBLE);
            nameEt.setFocusable(true);
            nameEt.setClickable(true);
            nameEt.setFocusableInTouchMode(true);
            idcardEt.setFocusable(true);
            idcardEt.setClickable(true);
            idcardEt.setFocusableInTouchMode(true);
        } else {
            if ("1".equals(idCardState)) {
                findViewById(R.id.hintTv).setVisibility(View.VISIBLE);
                nameEt.setFocusable(true);
                nameEt.setClickable(true);
                nameEt.setFocusableInTouchMode(true);
                idcardEt.setFocusable(true);
                idcardEt.setClickable(true);
                idcardEt.setFocusableInTouchMode(true);
            }
        }
        nameEt.setText(cardName);
        idcardEt.setText(cardId);

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within 800 ms
                Long lastTime = (Long) v.getTag(R.id.tag_xml_data_id);
                if (lastTime == null || System.currentTimeMillis() - lastTime > 800) {
                    v.setTag(R.id.tag_xml_data_id, System.currentTimeMillis());
                    // Confirmation is asked only after validation passes. Cancel passes no
                    // listener, so nothing is submitted from it.
                    if (validateInput()) {
                        DialogUtils.showResTwoButtonDialog(ActEditShenfenzheng.this, R.string.generic_tips, R.string.hint_data_written_for_first_time, R.string.generic_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSubmit();
                            }
                        }, R.string.generic_cancel, null);
                    }
                }
            }
        });

        // Click callbacks run only after onCreate returns, so this is set before any submit can
        // reach submitIdCard.
        resultHandler = new IdCardResultHandler(ActEditShenfenzheng.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same page-tag reporting pair as the other edit screens: a click event on pause and a
        // load event on resume.
        WebUtils.markClick(this, "editShenfenzheng" + "-" + "ActEditShenfenzheng");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "editShenfenzheng" + "-" + "ActEditShenfenzheng");
    }
}
