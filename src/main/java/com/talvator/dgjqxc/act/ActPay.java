/*
 * Shows a payment page for a bill passed in the launching intent, lets the user pick one of four
 * pay channels, asks the server for payment data on a background thread and hands the returned
 * charge to the Pingpp SDK. On creation it waits for OnlineConfig.fetchPayWay, then shows only the
 * enabled channels and preselects the last-used one. The chosen channel code lives in
 * billRequest.key, which is shared by the row click listeners, refreshChannelIcons and
 * requestPayment. The worker thread never touches views; it posts numbered messages to PayHandler,
 * which dismisses the progress dialog and acts on the main thread. Payment outcomes arrive in
 * onActivityResult, which returns payType to the caller with RESULT_OK on success.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.SimpleItem;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.PayChannelSelector;
import com.talvator.lottery.biz.UserSession;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;

import com.talvator.common.net.HttpClient;

import org.json.JSONObject;

/**
 * 支付页面
 */
public class ActPay extends BaseActvity {

    /**
     * Created in onCreate before any request can start; requestPayment posts every outcome through
     * it, so it must exist before startPay runs.
     */
    private PayHandler handler = null;
    /**
     * Keeps startPay from launching a second request; set on the main thread and cleared by the
     * worker thread after requestPayment returns.
     */
    private boolean paying = false;
    /**
     * Read from the "type" extra in onCreate and echoed back unchanged in the result intent on
     * success.
     */
    private String payType = "";
    /**
     * The bill from the launching intent: key holds the chosen channel code ("1" to "4") sent as
     * "chnl", title is sent as "aid", subtitle is the amount text and iconUrl is shown as the
     * description.
     */
    private SimpleItem billRequest = null;
    /**
     * Returns payType to the caller with RESULT_OK and closes the page, the same result that a
     * successful payment produces in onActivityResult.
     */
    private DialogInterface.OnClickListener resultListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent i = new Intent();
            i.putExtra("type", payType);
            ActPay.this.setResult(RESULT_OK, i);
            finish();
        }
    };
    /**
     * Runs inside the fetchPayWay callback once the online pay-way settings are loaded. It first
     * sets the default channel from the pay way stored by the last successful request, then shows
     * each channel row only if PayChannelSelector reports it enabled, so refreshChannelIcons
     * called right after can mark the preselected row.
     */
    private void updateChannelVisibility() {
        PayChannelSelector helper = new PayChannelSelector();
        billRequest.key = helper.resolvePayType(UserSession.getLastPayWay());
        if (helper.isWxPingppEnabled()) {
            findViewById(R.id.rl_pay_wx).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_pay_wx).setVisibility(View.GONE);
        }

        if (helper.isWxWftEnabled()) {
            findViewById(R.id.rl_pay_wx_wft).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_pay_wx_wft).setVisibility(View.GONE);
        }

        if (helper.isZfbPingppEnabled()) {
            findViewById(R.id.rl_pay_alipay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_pay_alipay).setVisibility(View.GONE);
        }

        if (helper.isYlPingppEnabled()) {
            findViewById(R.id.rl_pay_yl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_pay_yl).setVisibility(View.GONE);
        }
    }

    /**
     * 根据当前选中的支付渠道刷新勾选图标
     */
    private void refreshChannelIcons() {
        // Channel code to icon: "1" checks cBox1, "4" cBox2, "2" cBox3 and "3" cBox4, matching the
        // row listeners in onCreate for rl_pay_wx, rl_pay_wx_wft, rl_pay_alipay and rl_pay_yl.
        ImageView tv1 = findViewById(R.id.cBox1);
        ImageView tv2 = findViewById(R.id.cBox2);
        ImageView tv3 = findViewById(R.id.cBox3);
        ImageView tv4 = findViewById(R.id.cBox4);
        // All icons are cleared first so at most one ends up checked; a key outside "1" to "4"
        // leaves all four unchecked.
        tv1.setImageResource(R.drawable.ic_unselected);
        tv2.setImageResource(R.drawable.ic_unselected);
        tv3.setImageResource(R.drawable.ic_unselected);
        tv4.setImageResource(R.drawable.ic_unselected);
        if ("3".equals(billRequest.key)) {
            tv4.setImageResource(R.drawable.ic_selected);
        } else if ("2".equals(billRequest.key)) {
            tv3.setImageResource(R.drawable.ic_selected);
        } else if ("1".equals(billRequest.key)) {
            tv1.setImageResource(R.drawable.ic_selected);
        } else if ("4".equals(billRequest.key)) {
            tv2.setImageResource(R.drawable.ic_selected);
        }
    }

    /**
     * Hands the server's charge JSON string to the Pingpp SDK; its result comes back in
     * onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
     */
    private void createPayment(String charge) {
        Pingpp.createPayment(this, charge);
    }

    /**
     * 开始支付
     */
    private void startPay() {
        // Only one request runs at a time; since requestPayment catches every exception, the
        // worker always reaches the line that clears the flag. Two quick calls start just one
        // thread.
        if (!paying) {
            paying = true;
            // Stays up until PayHandler receives a message from the worker and dismisses it.
            ProgressDialogUtil.showProgressDialog(this,
                    R.string.dialog_msg_input_wait,
                    R.string.dialog_msg_waiting);
            new Thread() {
                public void run() {
                    // Blocking HTTP call kept off the main thread; its results reach the UI only
                    // through handler messages.
                    requestPayment();
                    paying = false;
                };
            }.start();
        }
    }

    /**
     * 请求支付的数据
     */
    private void requestPayment() {
        // Builds the bill request from the user session, device id and chosen channel; network and
        // JSON failures end in the catch block as message 118.
        try {
            JSONObject json = new JSONObject();
            json.put("upk", UserSession.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserSession.getToken());
            json.put("chnl", billRequest.key);
            json.put("aid", billRequest.title);
            JSONObject ret = HttpClient.request(
                    ApiEndpoints.getBillUrl(), "POST", json);
            // A missing "code" becomes "-1", so any response without code "200" counts as a failed
            // payment.
            String code = JsonUtil.getStringOrDefault(ret, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.pay_failed);
                handler.sendMessage(msg);
                return;
            }

            // The "ret" field is itself a JSON string that is parsed again; if it is missing, "{}"
            // gives a state of "0".
            String dataStr = JsonUtil.getStringOrDefault(ret, "ret", "{}");
            JSONObject data = new JSONObject(dataStr);
            String state = JsonUtil.getStringOrDefault(data, "state", "0");
            // State "-1" sends message 119 so PayHandler logs the user out, showing the server's
            // rspMsg or a fallback text.
            if ("-1".equals(state)) {
                Message msg = new Message();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(data, "rspMsg",
                        getString(R.string.username_password_not_match));
                handler.sendMessage(msg);
                //> 服务器返回数据正确
            } else if ("1".equals(state)) {
                // Stored only on success, so the next visit preselects this channel through
                // updateChannelVisibility.
                UserSession.setLastPayWay(billRequest.key);
                String type = JsonUtil.getStringOrDefault(data, "type", "");
                //> wft支付数据处理
                if ("wft".equals(type)) {
                    Message msg = Message.obtain();
                    msg.obj = JsonUtil.getStringOrDefault(data, "tokenId", "");
                    msg.what = 122;
                    handler.sendMessage(msg);
                    //> pingpp支付数据处理
                } else if ("pingpp".equals(type)) {
                    Message msg = Message.obtain();
                    msg.obj = JsonUtil.getStringOrDefault(data, "charge", "{}");
                    msg.what = 95;
                    handler.sendMessage(msg);
                }
                //> 服务器返回数据不正确
            } else if ("0".equals(state)) {
                Message msg = Message.obtain();
                msg.obj = JsonUtil
                        .getStringOrDefault(data, "rspMsg", "支付失败，请重试或更换支付方式");
                msg.what = 118;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 118;
            msg.obj = getString(R.string.pay_failed);
            handler.sendMessage(msg);
        }
    }

    /**
     * Holds the page weakly so queued messages do not keep a finished activity alive; messages
     * arriving after it is collected are dropped.
     */
    static class PayHandler extends Handler {

        WeakReference<ActPay> activity;

        PayHandler(ActPay act) {
            this.activity = new WeakReference<ActPay>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActPay a = activity.get();
            if (a == null) {
                return;
            }
            // Every handled code dismisses the progress dialog before acting.
            switch (msg.what) {
                // charge数据处理
                case 95:
                    ProgressDialogUtil.dismissProgressDialog();
                    a.createPayment((String) msg.obj);
                    break;
                // 停止等待对话框
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(a, (String) msg.obj);
                    break;
                // 停止等待对话框
                case 122:
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(a, msg);
                    break;
            }
        }
    }

    /**
     * 处理支付结果的数据
     *
     * @param requestCode 请求码
     * @param resultCode  支付结果码
     * @param data        支付结果信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        //支付页面返回处理
        if (resultCode == RESULT_OK) {
            // Reached only for RESULT_OK. For the Pingpp request code the page stays open unless
            // pay_result is "success", so the user can try another channel.
            String result = "";
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    AnalyticsEvents.reportSlot093(ActPay.this);
                    Intent i = new Intent();
                    i.putExtra("type", payType);
                    ActPay.this.setResult(RESULT_OK, i);
                    finish();
                }
            } else {
                // Other request codes read a "resultCode" extra, compared ignoring case; success
                // sets the result and reports the event, anything else shows a cancel toast, and
                // the page closes either way.
                if (data == null) {
                    return;
                }
                String result1 = data.getExtras().getString("resultCode");
                if (!TextUtils.isEmpty(result1)
                        && result1.equalsIgnoreCase("success")) {
                    Intent i = new Intent();
                    i.putExtra("type", payType);
                    ActPay.this.setResult(RESULT_OK, i);
                    AnalyticsEvents.reportSlot093(ActPay.this);
                } else {
                    Toast.makeText(this, "您取消了支付", Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_pay);
        AnalyticsEvents.reportSlot048(ActPay.this);
        handler = new PayHandler(this);
        findViewById(R.id.button_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_user_pay);
        // The extras must carry a SimpleItem under "billrequestbean", because every later method
        // reads fields of billRequest.
        Bundle extras = this.getIntent().getExtras();
        billRequest = (SimpleItem) extras.getSerializable("billrequestbean");
        payType = extras.getString("type");
        ((TextView) findViewById(R.id.rech_money)).setText(billRequest.subtitle + "元");
        ((TextView) findViewById(R.id.rech_desc)).setText(billRequest.iconUrl);
        Button btnPay = findViewById(R.id.btn_submit);
        // Example: subtitle "30元" gives "30" as the button's format argument, while rech_money
        // shows "30元" as is.
        btnPay.setText(getString(R.string.ic_pay_money, billRequest.subtitle.replace("元", "") + ""));
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap counts only if more than 800 ms have passed since the last accepted tap,
                // kept as a view tag. Accepted at 1000 ms, a tap at 1500 is ignored and one at
                // 1900 is accepted, because ignored taps do not move the tag.
                Long tag = (Long) v.getTag(R.id.tag_tap);
                if (null == tag
                        || System.currentTimeMillis() - tag > 800) {
                    v.setTag(R.id.tag_tap,
                            System.currentTimeMillis());
                    startPay();
                }
            }
        });

        findViewById(R.id.rl_pay_wx).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row sets its channel code and redraws the icons; the codes must
                        // stay in step with refreshChannelIcons.
                        billRequest.key = "1";
                        refreshChannelIcons();
                    }
                });

        findViewById(R.id.rl_pay_wx_wft).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        billRequest.key = "4";
                        refreshChannelIcons();
                    }
                });


        findViewById(R.id.rl_pay_alipay).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        billRequest.key = "2";
                        refreshChannelIcons();
                    }
                });
        findViewById(R.id.rl_pay_yl).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        billRequest.key = "3";
                        refreshChannelIcons();
                    }
                });

        // Covers the wait for the online pay-way config; the callback shows the enabled channels,
        // preselects one and dismisses the dialog.
        ProgressDialogUtil.showProgressDialog(this,
                R.string.dialog_msg_input_wait,
                R.string.dialog_msg_waiting);
        OnlineConfig.fetchPayWay(ActPay.this, new Runnable() {

            @Override
            public void run() {
                updateChannelVisibility();
                refreshChannelIcons();
                ProgressDialogUtil.dismissProgressDialog();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The page tag matches the one passed to markLoad in onResume.
        WebUtils.markClick(this, "pay-ActPay");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "pay-ActPay");
    }

}
