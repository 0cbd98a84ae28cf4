/*
 * Lets the user pay a fixed tip to another user, optionally offsetting it with an egg balance,
 * through one of four payment channels. onCreate copies the payee, amount and choice extras into a
 * PaymentOrder and wires the channel buttons and egg toggle. It then shows a progress dialog until
 * the online pay-way config loads and initChannels picks the visible channels. Submitting posts
 * message 92 to DashangHandler, which calls startSubmit; submitOrder then runs on a worker thread,
 * posts the order over HTTP and reports results back as handler message codes. A Ping++ charge
 * from the server goes to Pingpp.createPayment, and onActivityResult stores the channel as last
 * used and shows the success dialog.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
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

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.PayChannelSelector;
import com.talvator.lottery.biz.UserSession;
import com.pingplusplus.android.Pingpp;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActDashang extends BaseActvity {
    String payeeUpk;
    String payeeName;
    private TextView totalText;
    private View eggPanel;
    private TextView eggUsedText;
    private TextView eggBalanceText;
    private ImageView eggCheckBox;
    private DashangHandler handler;

    int amount;
    String choice;
    /**
     * Shared between the UI listeners, which change channel and useEgg, and the worker thread in
     * submitOrder, which reads them to build the request.
     */
    PaymentOrder order;

    /**
     * Channel codes match the four select buttons: "1" wechat_wft, "2" ali_pingpp, "3" yl_pingpp,
     * "4" wechat_pingpp. amount feeds only the displayed totals; submitOrder sends choice instead.
     */
    class PaymentOrder {
        String toUpk;//用户ID
        String payerUpk;
        String clientType = "1";// 设备类型
        String channel;// 支付方式：1-微信, 2-支付宝, 3-银联
        String useEgg;// 是否使用鸡蛋 1-是，0-否
        int amount;
        String choice;//赞赏金额种类
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashang);
        Intent intent = getIntent();
        payeeUpk = intent.getStringExtra("toUpk");
        payeeName = intent.getStringExtra("toName");
        choice = intent.getStringExtra("choice");
        amount = intent.getIntExtra("amount", 0);
        AnalyticsEvents.reportAmount(this, amount+"");

        order = new PaymentOrder();
        order.clientType = "1";
        order.toUpk = payeeUpk;
        // Starts at "0", so the first egg toggle switches egg use on.
        order.useEgg = "0";
        order.amount = amount;
        order.choice = choice;
        // Created on the main thread, so messages sent from the submit thread are handled on the
        // UI thread.
        handler = new DashangHandler(this);
        findViewById(R.id.left_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.center_text)).setText(R.string.dashang_title);
        ((TextView) findViewById(R.id.info)).setText(payeeName);
        ((TextView) findViewById(R.id.amount)).setText(amount + getString(R.string.yuan));
        eggUsedText = (TextView) findViewById(R.id.egg_used);
        eggUsedText.setText("");
        eggBalanceText = (TextView) findViewById(R.id.egg_balance);
        eggBalanceText.setText("");
        eggCheckBox = (ImageView) findViewById(R.id.egg_checkbox);
        eggCheckBox.setOnClickListener(eggToggleListener);
        findViewById(R.id.egg_panel_clickable).setOnClickListener(eggToggleListener);
        totalText = (TextView) findViewById(R.id.total);
        eggPanel = findViewById(R.id.eggExchangePanel);
        findViewById(R.id.wechat_wft_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each channel button stores its code in the order and then repaints all four
                // radio images.
                order.channel = "1";
                highlightChannel("1");
            }
        });
        findViewById(R.id.wechat_pingpp_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                order.channel = "4";
                highlightChannel("4");
            }
        });
        findViewById(R.id.yl_pingpp_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                order.channel = "3";
                highlightChannel("3");
            }
        });
        findViewById(R.id.ali_pingpp_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                order.channel = "2";
                highlightChannel("2");
            }
        });
        ((Button) findViewById(R.id.order_submit_btn)).setOnClickListener(submitListener);
        // First draw before the pay config arrives, with useEgg still "0".
        updateAmountView();
        // The dialog stays up until fetchPayWay runs its callback, which sets up the channels and
        // then dismisses it.
        ProgressDialogUtil.showProgressDialog(ActDashang.this, R.string.dialog_title, R.string.mainpage_loading_info);
        OnlineConfig.fetchPayWay(this, new Runnable() {
            @Override
            public void run() {
                initChannels();
                ProgressDialogUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Picks the default channel from the last used pay way, then shows or hides each of the four
     * buttons by its enabled flag. When the default matches a shown button, performClick runs that
     * button's listener, which sets order.channel and highlights it. If the default's button is
     * hidden, order.channel keeps the resolved value but no image is highlighted.
     */
    private void initChannels() {
        PayChannelSelector pays = new PayChannelSelector();
        order.channel = pays.resolvePayType(UserSession.getLastPayWay());
        if (pays.isWxWftEnabled()) {
            findViewById(R.id.wechat_wft_select_btn).setVisibility(View.VISIBLE);
            if ("1".equals(order.channel)) {
                findViewById(R.id.wechat_wft_select_btn).performClick();
            }
        } else {
            findViewById(R.id.wechat_wft_select_btn).setVisibility(View.GONE);
        }
        if (pays.isWxPingppEnabled()) {
            findViewById(R.id.wechat_pingpp_select_btn).setVisibility(View.VISIBLE);
            if ("4".equals(order.channel)) {
                findViewById(R.id.wechat_pingpp_select_btn).performClick();
            }
        } else {
            findViewById(R.id.wechat_pingpp_select_btn).setVisibility(View.GONE);
        }
        if (pays.isZfbPingppEnabled()) {
            findViewById(R.id.ali_pingpp_select_btn).setVisibility(View.VISIBLE);
            if ("2".equals(order.channel)) {
                findViewById(R.id.ali_pingpp_select_btn).performClick();
            }
        } else {
            findViewById(R.id.ali_pingpp_select_btn).setVisibility(View.GONE);
        }
        if (pays.isYlPingppEnabled()) {
            findViewById(R.id.yl_pingpp_select_btn).setVisibility(View.VISIBLE);
            if ("3".equals(order.channel)) {
                findViewById(R.id.yl_pingpp_select_btn).performClick();
            }
        } else {
            findViewById(R.id.yl_pingpp_select_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four images to normal and then marks the one matching channel; a code other than
     * "1" to "4" leaves all four normal.
     */
    private void highlightChannel(String channel) {
        ImageView wftwx = (ImageView)findViewById(R.id.wechat_wft_select_img);
        ImageView wxpingpp = (ImageView)findViewById(R.id.wechat_pingpp_select_img);
        ImageView zfb = (ImageView)findViewById(R.id.ali_pingpp_select_img);
        ImageView yl = (ImageView)findViewById(R.id.yl_pingpp_select_img);
        wftwx.setImageResource(R.drawable.th_btn_choice_state_normal);
        wxpingpp.setImageResource(R.drawable.th_btn_choice_state_normal);
        zfb.setImageResource(R.drawable.th_btn_choice_state_normal);
        yl.setImageResource(R.drawable.th_btn_choice_state_normal);
        if ("3".equals(channel)) {
            yl.setImageResource(R.drawable.th_btn_choice_state_pressed);
        } else if ("2".equals(channel)) {
            zfb.setImageResource(R.drawable.th_btn_choice_state_pressed);
        } else if ("1".equals(channel)) {
            wftwx.setImageResource(R.drawable.th_btn_choice_state_pressed);
        } else if ("4".equals(channel)) {
            wxpingpp.setImageResource(R.drawable.th_btn_choice_state_pressed);
        }
    }

    /**
     * Shared by the checkbox and the panel. Each view keeps its own last-click time under
     * R.id.ta_label, so the 500 ms debounce applies per view, not across both.
     */
    private View.OnClickListener eggToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lastClick = (Long) v.getTag(R.id.ta_label);
            if (lastClick != null && System.currentTimeMillis() - lastClick <= 500) {
                return;
            }
            v.setTag(R.id.ta_label, System.currentTimeMillis());

            // Flips between "0" and "1"; any other value becomes "1".
            if ("1".equals(order.useEgg)) {
                order.useEgg = "0";
            } else {
                order.useEgg = "1";
            }
            updateAmountView();
        }
    };

    /**
     * For a logged-in user, parses the cached egg balance (empty means 0) and, when eggs are used,
     * subtracts up to the full amount. Example: amount 8, egg 5 gives ava -5, total 3, used "-5",
     * balance 0. With egg 20, ava is -8, total 0 and the egg panel is hidden.
     */
    private void updateAmountView() {
        if (UserSession.isLoggedIn()) {
            int total = order.amount;
            final UserInfo2 u = UserSession.getCurrentUser();
            int egg = 0;
            if (!TextUtils.isEmpty(u.egg)) {
                egg = Integer.parseInt(u.egg);
            }
            if ("1".equals(order.useEgg)) {
                // Negative on purpose: the used count is shown with a minus sign, and adding it to
                // the egg balance gives the remaining balance.
                int ava = -Math.min(egg, order.amount);
                total = order.amount + ava;
                eggUsedText.setText(ava + "");
                eggBalanceText.setText((egg + ava) + "");
                eggCheckBox.setImageResource(R.drawable.th_btn_choice_state_pressed);
            } else {
                eggUsedText.setText("0");
                eggBalanceText.setText(egg + "");
                eggCheckBox.setImageResource(R.drawable.th_btn_choice_state_normal);
            }
            totalText.setText(total + getString(R.string.yuan));
            if (total > 0) {
                eggPanel.setVisibility(View.VISIBLE);
            } else {
                eggPanel.setVisibility(View.GONE);
            }
        } else {
            // Logged out: no egg offset, so the total is the plain amount.
            totalText.setText(order.amount + getString(R.string.yuan));
            eggPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the activity through a WeakReference and drops messages once it has been collected.
     * Code 92 starts a submit, 93 is success without an external payment, 95 carries a Ping++
     * charge, 118 is a non-200 response, 119 an expired session, 34 a server failure and 6 an
     * exception in submitOrder.
     */
    private static class DashangHandler extends Handler {
        WeakReference<ActDashang> activityRef;
        DashangHandler(ActDashang activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ActDashang activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 6:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, activity.getResources().getString(R.string.exchange_doing));
                    break;
                case 92:
                    // The dialog is shown here, on the UI thread, before the worker thread starts;
                    // the other cases dismiss it.
                    ProgressDialogUtil.showProgressDialog(activity, R.string.dialog_title, R.string.processing_data);
                    activity.startSubmit();
                    break;
                case 93:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    activity.setResult(Activity.RESULT_OK);
                    // Sets RESULT_OK before the dialog so the caller sees success even if the
                    // dialog is not confirmed.
                    DialogUtils.showResOneButtonDialog(activity, R.string.dialog_tip_title, R.string.payment_succ, R.string.ok, activity.finishListener);
                    break;
                case 95:
                    if (msg.obj != null) {
                        String charge = (String) msg.obj;
                        activity.startPingpp(charge);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 94:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                // The tokenId sent in msg.obj for type "wft" is not used here; the dialog is only
                // dismissed.
                case 122:
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String) msg.obj);
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(activity, msg);
                    break;
                case 34:// 提交发生错误
                    ProgressDialogUtil.dismissProgressDialog();
                    // An empty server message falls back to the exchange_doing text.
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        ToastUtil.showToastText(activity, activity.getResources().getString(R.string.exchange_doing));
                    } else {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Debounces for 1000 ms and goes through the handler, so the progress dialog is shown on the
     * UI thread before the request starts.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lastClick = (Long)v.getTag(R.id.ta_label);
            if (lastClick != null && System.currentTimeMillis() - lastClick <= 1000) {
                return;
            }
            v.setTag(R.id.ta_label, System.currentTimeMillis());
            handler.sendEmptyMessage(92);
        }
    };

    /**
     * Blocks a second submission while one is running. It is set on the UI thread and cleared on
     * the worker thread once submitOrder returns, which always happens because submitOrder catches
     * every Exception.
     */
    private boolean paying = false;
    public void startSubmit() {
        if (paying) {
            return;
        }
        paying = true;
        new Thread() {
            @Override
            public void run() {
                ActDashang.this.submitOrder();
                paying = false;
            }
        }.start();
    }

    private static final int REQUEST_PAY = 1;
    private void startPingpp(String charge) {
        // Ping++ opens its own payment screen and reports back through onActivityResult with
        // Pingpp.REQUEST_CODE_PAYMENT.
        com.pingplusplus.android.Pingpp.createPayment(ActDashang.this, charge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled payment screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == com.pingplusplus.android.Pingpp.REQUEST_CODE_PAYMENT){// ping++支付
                // Only a "success" pay_result shows the dialog; any other value leaves the screen
                // open without a message.
                String result = data.getExtras().getString("pay_result");
                if("success".equals(result)) {
                    setResult(Activity.RESULT_OK);
                    String eggUseSt = eggUsedText.getText().toString();
                    if((!TextUtils.isEmpty(eggUseSt)) && !"0".equals(eggUseSt)) {
                    	if (!"-0".equals(eggUseSt)) {
                    	}
                    }
                    // Remembered so that initChannels preselects this channel next time.
                    UserSession.setLastPayWay(order.channel);
                    DialogUtils.showResOneButtonDialog(this, R.string.dialog_tip_title, R.string.payment_succ, R.string.ok, finishListener);
                }
            } else {
			    if (data == null) {
				    return;
			    }
    			// Other request codes carry their result in "resultCode", compared without regard
    			// to case.
    			String result = data.getExtras().getString("resultCode");
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                    setResult(Activity.RESULT_OK);
                    String eggUseSt = eggUsedText.getText().toString();
                    if((!TextUtils.isEmpty(eggUseSt)) && !"0".equals(eggUseSt)) {
                    	if (!"-0".equals(eggUseSt)) {
                    	}
                    }
                    UserSession.setLastPayWay(order.channel);
                    DialogUtils.showResOneButtonDialog(this, R.string.dialog_tip_title, R.string.payment_succ, R.string.ok, finishListener);
                }
            }
        }
    }
    /**
     * Finishing with RESULT_OK also makes ActDashangAmountSelect finish.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(ActDashang.this, "dashang-ActDashang");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(ActDashang.this, "dashang-ActDashang");
        // Rechecked on every resume so the egg toggle area shows only for a logged-in user.
        if (UserSession.isLoggedIn()) {
            findViewById(R.id.egg_panel_clickable).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.egg_panel_clickable).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the worker thread. It builds the request from session and order fields, requires
     * code "200", then parses the "ret" string as JSON and branches on its "state". Each
     * recognised state posts one handler message.
     */
    protected void submitOrder() {
        try {
            // One Message is obtained up front; each branch sends it at most once.
            Message msg = Message.obtain();

            JSONObject userInfo = new JSONObject();
            userInfo.put("upk", UserSession.getUserId());
            userInfo.put("deviceType", "1");
            userInfo.put("deviceId", DeviceUtils.getDeviceId(this));
            userInfo.put("token", UserSession.getToken());

            userInfo.put("toUpk", order.toUpk);
            // Overwrites the deviceType put above with order.clientType.
            userInfo.put("deviceType", order.clientType);
            userInfo.put("useEgg", order.useEgg);
            userInfo.put("chnl", order.channel);
            userInfo.put("choice", order.choice);
            JSONObject jsonResult = HttpClient.request(ApiEndpoints.setRewardUserUrl(), "POST", userInfo);
            String code = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
            if (!"200".equals(code)) {
                msg.what = 118;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
                return;
            }

            // "ret" holds JSON as a string. If it is missing, "{}" gives state "0", which posts 34
            // with an empty message, and the handler then shows exchange_doing.
            jsonResult = new JSONObject(JsonUtil.getStringOrDefault(jsonResult, "ret", "{}"));
            String rspState = JsonUtil.getStringOrDefault(jsonResult, "state", "0");//状态 1成功  0失败 2支付等待
            // State "-1" means the session has expired; the handler logs out with this message.
            if ("-1".equals(rspState)) {//session失效
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.force_exit_login));
                handler.sendMessage(msg);
            } else {
                String rspMsg = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", "");
                if ("0".equals(rspState)) {//失败
                    msg.what = 34;
                    msg.obj = rspMsg;
                    handler.sendMessage(msg);
                } else if ("1".equals(rspState)) {//成功
                    // The server's new egg balance replaces and persists the cached one, so the
                    // next updateAmountView shows it.
                    if (!jsonResult.isNull("egg")) {
                        String eggTotal = jsonResult.getString("egg");
                        UserInfo2 u = UserSession.getCurrentUser();
                        u.egg = eggTotal;
                        UserSession.saveCurrentUser(u);
                    }
                    handler.sendEmptyMessage(93);
                } else if ("2".equals(rspState)) {
                    String type = JsonUtil.getStringOrDefault(jsonResult, "type", "");
                    if ("wft".equals(type)) {
                        msg.what = 122;
                        msg.obj = JsonUtil.getStringOrDefault(jsonResult, "tokenId", "");
                        handler.sendMessage(msg);
                    } else if ("pingpp".equals(type) && !jsonResult.isNull("charge")) {
                        String charge = jsonResult.getString("charge");
                        msg.what = 95;
                        msg.obj = charge;
                        handler.sendMessage(msg);
                    }else {
                        msg.what = 34;
                        msg.obj = rspMsg;
                        handler.sendMessage(msg);
                    }
                }else if ("3".equals(rspState)) {//充值中
                	// State "3" means the recharge is in progress, reported as a failure toast
                	// with a default text.
                	rspMsg = TextUtils.isEmpty(rspMsg) ? getString(R.string.exchange_doing) : rspMsg;
                    msg.what = 34;
                    msg.obj = rspMsg;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception ex) {
            // Network, JSON and cast errors all end here as message 6.
            ex.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }
}
