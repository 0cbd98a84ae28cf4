/*
 * Lets the user enter or view a payout account (account name and number) and submit it to the
 * server, with two help links that open ActWebView. onCreate fills the fields from the zfbName and
 * zfbAccount extras and unlocks them only when no account is on file or the state extra is "1". A
 * tap on submit validates, asks for confirmation and calls startSubmit, which runs submitAlipay on
 * a background thread. submitAlipay reports through AlipayResultHandler using the same codes as
 * the identity screen: 93 success, 94 failure text, 118 network error, 119 logout. The handler
 * closes the progress dialog and acts on the code.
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

public class ActEditZhifubao extends BaseActvity {
    /**
     * Raw state extra. "1" unlocks existing data for editing and lifts the name-match rule.
     */
    private String state;
    /**
     * Name from the identity record. When it is non-empty and state is not "1", the entered
     * account name must equal it.
     */
    private String idcardName;
    /**
     * Assigned at the end of onCreate, before any click can run. submitAlipay posts to it from the
     * worker thread.
     */
    private AlipayResultHandler resultHandler;
    /**
     * Set on the UI thread and cleared on the worker once submitAlipay returns, so only one
     * request runs at a time.
     */
    boolean submitting = false;

    /**
     * Runs on the main looper of the creating thread and holds the activity weakly. Messages that
     * arrive after the activity is gone are ignored.
     */
    private class AlipayResultHandler extends Handler {
        WeakReference<ActEditZhifubao> activityRef;

        AlipayResultHandler(ActEditZhifubao act) {
            activityRef = new WeakReference<ActEditZhifubao>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActEditZhifubao act = activityRef.get();
            if (act == null) return;

            // Every case dismisses the progress dialog. Only 93 sets RESULT_OK and finishes; 119
            // hands the message to logoutWithDialog.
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
     * Only checks that both fields are non-empty and, where required, that the name equals
     * idcardName exactly, with case and spaces counting. Unlike the identity screen, the account
     * text has no length rule.
     */
    private boolean validateInput() {
        EditText nameEt = (EditText) findViewById(R.id.nameEt0);
        String name = nameEt.getText().toString();
        EditText idcardEt = (EditText) findViewById(R.id.idcardNoEt);
        String idcard = idcardEt.getText().toString();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
            if (!"1".equals(state) && !TextUtils.isEmpty(idcardName) && !name.equals(idcardName)) {
                ToastUtil.showToastResId(this, R.string.toast_cannot_write_different_names_on_two_cards);
                return false;
            }
            return true;
        } else {
            ToastUtil.showToastResId(this, R.string.hint_enter_account_name_account_number);
        }
        return false;
    }

    /**
     * Field text is read here on the UI thread and passed into the thread as final copies.
     */
    private void startSubmit() {
        if (!submitting) {
            submitting = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.msg_wait, R.string.msg_submit_data);
            EditText nameEt = (EditText) findViewById(R.id.nameEt0);
            final String name = nameEt.getText().toString();
            EditText idcardEt = (EditText) findViewById(R.id.idcardNoEt);
            final String idcard = idcardEt.getText().toString();

            final Thread t = new Thread() {
                @Override
                public void run() {
                    submitAlipay(name, idcard);
                    submitting = false;
                }
            };
            t.start();
        }
    }

    /**
     * zName goes out as zfbName and zId, the account text, as zfbNo.
     */
    private void submitAlipay(String zName, String zId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("upk", UserSession.getUserId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonObject.put("token", UserSession.getToken());
            jsonObject.put("zfbName", zName);
            jsonObject.put("zfbNo", zId);
            JSONObject rspObj = HttpClient.request(ApiEndpoints.setShimingInfoZfbUrl(), "POST", jsonObject);
            // An absent or non-200 code, which defaults to "-1", becomes message 118 with the
            // network-error text.
            String code = JsonUtil.getStringOrDefault(rspObj, "code", "-1");
            if (!"200".equals(code)) {
                Message m = Message.obtain();
                m.what = 118;
                m.obj = getString(R.string.msg_network_error);
                resultHandler.sendMessage(m);
                return;
            }

            // A missing ret becomes "{}", whose state defaults to "0" and falls through to the
            // failure message 94.
            String ret = JsonUtil.getStringOrDefault(rspObj, "ret", "{}");
            JSONObject body = new JSONObject(ret);
            // This local state shadows the field of the same name, so the response does not change
            // the state that validateInput reads.
            String state = JsonUtil.getStringOrDefault(body, "state", "0");
            if ("-1".equals(state)) {
                Message m = Message.obtain();
                m.what = 119;
                m.obj = JsonUtil.getStringOrDefault(body, "rspMsg", getString(R.string.generic_message_login_state_failed));
                resultHandler.sendMessage(m);
                return;
            }
            // State "1" is the only success. "-1" above means a lost login, and any other value
            // shows rspMsg or a generic text.
            if ("1".equals(state)) {//success
                Message msg = Message.obtain();
                resultHandler.sendEmptyMessage(93);
                return;
            }
            Message m = Message.obtain();
            m.what = 94;
            m.obj = JsonUtil.getStringOrDefault(body, "rspMsg", getString(R.string.generic_operation_failed));
            resultHandler.sendMessage(m);
            return;

        } catch (Exception e) {
            // Request or JSON errors are still reported as message 94, so the progress dialog is
            // closed.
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
        setContentView(R.layout.activity_edit_zhifubao);
        findViewById(R.id.topBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.topTitle);
        titleTv.setText(R.string.hint_write_pay_treasure_informtion);

        // Each help button opens ActWebView with a url and a title extra. Each has its own 800 ms
        // tap window, kept in that view's tag.
        findViewById(R.id.callQqService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within 800 ms
                Long lastTime = (Long) v.getTag(R.id.tag_xml_data_id);
                if (lastTime == null || (System.currentTimeMillis() - lastTime) > 800) {
                    v.setTag(R.id.tag_xml_data_id, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActEditZhifubao.this, ActWebView.class);
                    i.putExtra("url", ActEditZhifubao.this.getString(R.string.url_about_alipay));
                    i.putExtra("title", ActEditZhifubao.this.getString(R.string.alipay_help_title));
                    startActivity(i);
                }
            }
        });
        findViewById(R.id.callMobileService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_xml_data_id);
                if (lastTime == null || (System.currentTimeMillis() - lastTime) > 800) {
                    v.setTag(R.id.tag_xml_data_id, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActEditZhifubao.this, ActWebView.class);
                    i.putExtra("url", ActEditZhifubao.this.getString(R.string.url_about_alipay_mobile));
                    i.putExtra("title", ActEditZhifubao.this.getString(R.string.alipay_help_title));
                    startActivity(i);
                }
            }
        });

        // Null or empty name and account become empty strings for display. state and idcardName
        // stay raw for validateInput.
        Intent intent = getIntent();
        String zfbName = intent.getStringExtra("zfbName");
        String zfbAccount = intent.getStringExtra("zfbAccount");
        state = intent.getStringExtra("state");
        idcardName = intent.getStringExtra("idcardName");
        if (TextUtils.isEmpty(zfbName)) {
            zfbName = "";
        }
        if (TextUtils.isEmpty(zfbAccount)) {
            zfbAccount = "";
        }

        // Both fields start locked with the hint hidden. They unlock only when no account is on
        // file or state is "1"; for example, an existing account with state "0" stays read-only.
        findViewById(R.id.hintTv).setVisibility(View.GONE);
        EditText nameEt = (EditText) findViewById(R.id.nameEt0);
        nameEt.setText(zfbName);
        nameEt.setFocusable(false);
        nameEt.setClickable(false);
        nameEt.setFocusableInTouchMode(false);
        EditText idcardEt = (EditText) findViewById(R.id.idcardNoEt);
        idcardEt.setText(zfbAccount);
        idcardEt.setFocusable(false);
        idcardEt.setClickable(false);
        idcardEt.setFocusableInTouchMode(false);
        if (TextUtils.isEmpty(zfbAccount)) {
            findViewById(R.id.hintTv).setVisibility(View.VISIBLE);
            nameEt.setFocusable(true);
            nameEt.setClickable(true);
            nameEt.setFocusableInTouchMode(true);
            idcardEt.setFocusable(true);
            idcardEt.setClickable(true);
            idcardEt.setFocusableInTouchMode(true);
        } else {
            if ("1".equals(state)) {
                findViewById(R.id.hintTv).setVisibility(View.VISIBLE);
                nameEt.setFocusable(true);
                nameEt.setClickable(true);
                nameEt.setFocusableInTouchMode(true);
                idcardEt.setFocusable(true);
                idcardEt.setClickable(true);
                idcardEt.setFocusableInTouchMode(true);
            }
        }

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_xml_data_id);
                // An 800 ms tap window kept in the button tag. Validation must pass before the
                // confirm dialog appears, and only Confirm calls startSubmit.
                if (lastTime == null || System.currentTimeMillis() - lastTime > 800) {
                    v.setTag(R.id.tag_xml_data_id, System.currentTimeMillis());
                    if (validateInput()) {
                        DialogUtils.showResTwoButtonDialog(ActEditZhifubao.this, R.string.generic_tips, R.string.hint_data_written_for_first_time,
                                R.string.generic_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startSubmit();
                                    }
                                }, R.string.generic_cancel, null);
                    }
                }
            }
        });

        // Click callbacks run only after onCreate returns, so this is set before submitAlipay can
        // post to it.
        resultHandler = new AlipayResultHandler(ActEditZhifubao.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this screen's page tag on pause; onResume reports the matching load event.
        WebUtils.markClick(this, "editZhifubao" + "-" + "ActEditZhifubao");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "editZhifubao" + "-" + "ActEditZhifubao");
    }
}
