/*
 * Lets the user pick a VIP level, optionally buy it for another user chosen on a search screen,
 * and optionally offset the price with their egg balance, then submits the purchase to the
 * backend. The network work (loadVipData, fetchUserInfo, submitOrder) runs on plain background
 * threads that do not touch views; those threads post numbered messages to a Handler, which
 * updates the UI on the thread that created it. The chosen level, the recipient and the egg toggle
 * live in orderState: refreshPriceView reads it to show the payable amount, and submitOrder reads
 * it to build the request. Startup sends message 4 to load the levels, and the pay button sends
 * message 92 only once a level is selected. An order that still needs payment opens ActPay, and
 * that screen's result leads to the success dialog.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.SimpleItem;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The caller gets RESULT_OK only after a purchase succeeds, either directly through message 93 or
 * when ActPay returns OK; leaving by the back arrow or a dialog that only finishes keeps the
 * platform's default result.
 */
public class ActBeVip extends BaseActvity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private static final int REQUEST_PAY = 1;
    private static final int REQUEST_LOGIN = 2;//登录
    private static final int REQUEST_SEARCH_USER = 3;//查找人

    /**
     * Built while the activity is constructed, so handleMessage runs on that thread; the worker
     * threads only post messages to it.
     */
    private ActBeVipHandler handler = new ActBeVipHandler(this);
    /**
     * Checked by reloadVipData and set around the loadVipData call inside the worker thread, so a
     * reload is skipped while the flag is up.
     */
    private boolean loadingVip = false;
    /**
     * The same guard for submitOrderAsync, raised and lowered around submitOrder on its thread.
     */
    private boolean submitting = false;
    /**
     * Level to preselect once prices arrive: message 5 maps "1" to "4" to v1 to v4 and "zuanshi"
     * to z. onCreate overwrites it with the "targetLevel" intent extra and falls back to "4" when
     * that extra is missing or empty.
     */
    String targetLevel = "4";//默认等级

    /**
     * Static and holding the activity weakly, so queued messages do not keep a closed screen
     * alive; each message looks the activity up again and is dropped once it has been collected.
     */
    private static class ActBeVipHandler extends Handler {

        WeakReference<ActBeVip> activityRef;

        ActBeVipHandler(ActBeVip registerActivity) {
            activityRef = new WeakReference<ActBeVip>(registerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null reference means the activity is gone, so the message is ignored, including
            // any progress dialog it would have dismissed.
            final ActBeVip registerActivity = activityRef.get();
            if (registerActivity == null) {
                return;
            }
            // Message codes: 4 starts loading; 5 delivers the levels; 6 reports a failure; 63 and
            // 119 handle session problems; 28 redraws prices after a user reload; 92 submits; 93
            // and 95 handle purchase outcomes; 118 and 94 show a toast.
            switch (msg.what) {
                // The wait dialog is shown here on the UI thread before the loader thread starts;
                // messages 5, 6, 63, 118 or 119 later dismiss it.
                case 4:
                    ProgressDialogUtil.showProgressDialog(registerActivity, R.string.progress_title_wait, R.string.progress_tip_reading_data);
                    registerActivity.reloadVipData();
                    break;
                // msg.obj is the ArrayList built in loadVipData, which may be empty.
                case 5:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ArrayList<VipLevelItem> levels = (ArrayList<VipLevelItem>) msg.obj;
                        // Levels are bound to their views before any selection, because
                        // selectLevel reads the VipLevelItem stored as each view's tag. Any
                        // targetLevel other than the five handled values selects nothing, and the
                        // pay button then asks the user to choose a level.
                        registerActivity.showLevels(levels);
                        //选定默认等级
                        if ("1".equals(registerActivity.targetLevel)) {
                            registerActivity.selectLevel("v1");
                        } else if ("2".equals(registerActivity.targetLevel)) {
                            registerActivity.selectLevel("v2");
                        } else if ("3".equals(registerActivity.targetLevel)) {
                            registerActivity.selectLevel("v3");
                        } else if ("4".equals(registerActivity.targetLevel)) {
                            registerActivity.selectLevel("v4");
                        } else if ("zuanshi".equals(registerActivity.targetLevel)) {
                            registerActivity.selectLevel("z");
                        }
                    }
                    break;
                // msg.obj holds the server's rspMsg, or a fallback string, and is shown in a
                // dialog. The exception paths send no object, which falls back to a generic toast.
                case 6:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        DialogUtils.showTextOneButtonDialog(registerActivity, R.string.dialog_title_text, (String) msg.obj, R.string.text_i_know, null);
                    } else {
                        ToastUtil.showToastResId(registerActivity, R.string.toast_request_failed);
                    }
                    break;
                // Posted when a user-info call returns state "2", right after UserSession.logout;
                // the dialog's single button closes the screen.
                case 63://被人占用的提示
                    ProgressDialogUtil.dismissProgressDialog();
                    DialogUtils.showResOneButtonDialog(registerActivity, R.string.dialog_title_text, R.string.text_user_is_owned, R.string.text_i_know,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    registerActivity.finish();
                                }
                            });
                    break;

                // Posted by fetchUserInfo after the refreshed user was saved, so the egg figures
                // in the price view are recomputed from the new balance.
                case 28://刷新用户数据后更新价格
                    ProgressDialogUtil.dismissProgressDialog();
                    registerActivity.refreshPriceView();
                    break;
                // Network or HTTP failure from any worker: the toast is the only reaction, and
                // orderState is not touched.
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(registerActivity, (String) msg.obj);
                    break;
                // Passes the whole message to UserSession.logoutWithDialog, then redraws the
                // prices from whatever current user UserSession returns afterwards.
                case 119:
                    //需要重新登录
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(registerActivity, msg);
                    registerActivity.refreshPriceView();
                    break;
                // The pay listener sends this only after the agreement, login and level checks
                // pass. The dialog is shown here on the UI thread before submitOrder starts on its
                // own thread.
                case 92:
                    ProgressDialogUtil.showProgressDialog(registerActivity, R.string.progress_title_wait,
                            R.string.progress_tip_reading_data);
                    registerActivity.submitOrderAsync();
                    break;
                // The purchase completed without a payment page. setResult runs before the dialog,
                // so the caller still receives RESULT_OK if the screen is closed without tapping
                // the button.
                case 93:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        ToastUtil.showToastText(registerActivity, (String) msg.obj);
                    }
                    registerActivity.setResult(RESULT_OK);
                    DialogUtils.showResOneButtonDialog(registerActivity, R.string.dialog_title_text, R.string.vip_buy_tip_success,
                            R.string.text_i_know, registerActivity.resultOkListener);
                    break;
                // arg1 tells openPay which flow this is: 0 for buying for oneself, 1 for buying
                // for the chosen recipient. The dialog is dismissed after ActPay has been started.
                case 95://拉起支付页面，aid,billing类型
                    SimpleItem paydata = (SimpleItem) msg.obj;
                    if (paydata != null) {
                        registerActivity.openPay(msg.arg1, paydata);//0：给自己购买；1：赠送
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 94://提示信息
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        ToastUtil.showToastText(registerActivity, (String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the login screen; its OK result reaches onActivityResult as REQUEST_LOGIN, which
     * reloads the user info.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        this.startActivityForResult(intent, REQUEST_LOGIN);//登录后返回查询页面
    }

    /**
     * Two-button prompt shown by checkLogin. Only the login button acts; cancel just closes the
     * dialog.
     */
    private void showLoginRequired() {
        DialogUtils.showResTwoButtonDialog(ActBeVip.this, R.string.dialog_title_text,
                R.string.login_unlogin_dialog_title_vip, R.string.login_unlogin_dialog_button_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLogin();
                    }
                }, R.string.text_cancel, null);
    }

    /**
     * Packs the backend's payment fields, held in a SimpleItem, under "billrequestbean" and the
     * flow type as a string under "type". onActivityResult later reads a "type" string from
     * ActPay's result extras to pick the success dialog.
     */
    private void openPay(int type, SimpleItem paydata) {
		/*
		 * 启动支付页面
		 */
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("billrequestbean", paydata);
        //这里传入支付类型
        bundle.putString("type", type + "");
        intent.putExtras(bundle);
        intent.setClass(this, ActPay.class);
        this.startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only OK results are handled; a cancelled login, search or payment leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                reloadUserInfo();
                return;
            }
            // The search screen returns the chosen user as a JSON string under "userinfo". A parse
            // failure or missing extra is printed and ignored, and the previous recipient, if any,
            // stays in place.
            if (requestCode == REQUEST_SEARCH_USER) {
                //查找好友，返回ID，名字
                try {
                    // getExtras and getString feed straight into the JSONObject constructor, so an
                    // absent extra fails here and lands in the catch.
                    Bundle bundle = intent.getExtras();
                    JSONObject userinfo = new JSONObject(bundle.getString("userinfo"));
                    UserInfo2 user = new UserInfo2(userinfo);
                    this.findViewById(R.id.bevip_userinfo_layout).setVisibility(View.VISIBLE);
                    ((TextView) this.findViewById(R.id.bevip_userinfo_view)).setText(this.getString(R.string.bevip_tip_open4other_toname, user.name2));
                    // A non-empty toUpk switches submitOrder to the gift branch and skips the
                    // login check in the pay listener.
                    orderState.toUpk = user.userPk2;
                    orderState.toName = user.name2;
                    //隐藏“找好友”按钮
                    this.findViewById(R.id.bevip_vip4other_find_btn).setVisibility(View.GONE);
                    // Gift orders do not send useEgg, so the egg row is hidden and the toggle
                    // forced off. This keeps refreshPriceView from subtracting eggs that the gift
                    // request would not apply.
                    this.findViewById(R.id.bevip_myegg_layout).setVisibility(View.GONE);
                    //限制为不使用彩蛋
                    orderState.useEgg = false;
                    refreshPriceView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (requestCode == REQUEST_PAY) {
                // The pay screen's result extras are read for "type": "0" shows the self-purchase
                // success dialog, "1" shows the gift dialog naming orderState.toName, and any
                // other value shows nothing.
                Bundle bundle = intent.getExtras();
                String type = bundle.getString("type");
                if ("0".equals(type)) {
                    //自己购买成功
                    DialogUtils.showResOneButtonDialog(ActBeVip.this, R.string.dialog_title_text, R.string.vip_buy_tip_success,
                            R.string.text_i_know, resultOkListener);
                } else if ("1".equals(type)) {
                    //给别人购买成功
                    DialogUtils.showTextOneButtonDialog(ActBeVip.this, R.string.dialog_title_text, ActBeVip.this.getString(R.string.vip_buyandgiven_tip_success, orderState.toName),
                            R.string.text_i_know, resultOkListener);
                }
            }
        }
    }

    /**
     * Shared by every success dialog: it sets RESULT_OK and closes the screen.
     */
    private DialogInterface.OnClickListener resultOkListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_OK);
            ActBeVip.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsEvents.reportSlot057(this);

        this.setContentView(R.layout.act_bevip_new);
        TextView actTitle = (TextView) this.findViewById(R.id.head_title_text);
        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty treats that
        // the same as "".
        targetLevel = this.getIntent().getStringExtra("targetLevel");
        if (TextUtils.isEmpty(targetLevel)) {
            targetLevel = "4";
        }
        // "showRight" defaults to true, so a caller must pass false explicitly to hide the header
        // button that opens ActVip.
        boolean showRightButton = getIntent().getBooleanExtra("showRight", true);
        if (showRightButton) {
            findViewById(R.id.head_right_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.head_right_button).setVisibility(View.GONE);
        }
        actTitle.setText(R.string.bevip_title);
        //set returnclick
        this.findViewById(R.id.head_left_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActBeVip.this.finish();
            }
        });
        // The agreement box starts ticked. Its state lives in the view tag under
        // onclick_agreement_checked, and isProtocolChecked reads it back from there.
        this.findViewById(R.id.bevip_wxbtn_view).setTag(R.id.onclick_agreement_checked, Boolean.TRUE);
        this.findViewById(R.id.bevip_wxbtn_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounce used by most click handlers here. The time of the last accepted click
                // is kept in the view tag under onclick_agreement_key, and a click is ignored
                // unless more than 800 ms have passed; for example, a second tap 300 ms after the
                // first does nothing.
                Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
                if ((null == checkclick) || (800 < System.currentTimeMillis() - checkclick.longValue())) {
                    v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                    Boolean v2 = (Boolean) v.getTag(R.id.onclick_agreement_checked);
                    // Only an explicit FALSE flips to ticked; TRUE or a missing tag flips to
                    // unticked, and the image is swapped to match.
                    if ((null != v2) && (false == v2)) {
                        v.setTag(R.id.onclick_agreement_checked, Boolean.TRUE);
                        ((ImageView) v).setImageResource(R.drawable.corner_protocol_check_selected);
                    } else {
                        v.setTag(R.id.onclick_agreement_checked, Boolean.FALSE);
                        ((ImageView) v).setImageResource(R.drawable.corner_protocol_check_normal);
                    }
                }
            }
        });
        TextView agreementView = (TextView) this.findViewById(R.id.bevip_wxbtn_agreement_view);
        String agreement = this.getString(R.string.vip_wx_protocol);
        SpannableString span = new SpannableString(agreement);
        // Colours only the keyword inside the agreement sentence. endIndex is startIndex plus the
        // keyword length, so a keyword found at 5 with length 4 colours characters 5 through 8.
        int startIndex = agreement.indexOf(this.getString(R.string.vip_wx_protocol_keyword));
        int endIndex = startIndex + this.getString(R.string.vip_wx_protocol_keyword).length();
        span.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.common_link_text)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(span);
        agreementView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
                if ((null == checkclick) || (800 < System.currentTimeMillis() - checkclick.longValue())) {
                    v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                    Intent intent = new Intent();
                    intent.setClass(ActBeVip.this, ActWebView.class);
                    // The current user id is appended to the agreement link as the upk query
                    // parameter.
                    intent.putExtra("url", ActBeVip.this.getString(R.string.vip_wx_protocol_typetwo_link) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", ActBeVip.this.getString(R.string.vip_wx_protocol_typetwo));
                    ActBeVip.this.startActivity(intent);
                }
            }
        });

        // Same 800 ms debounce, then opens ActVip without expecting a result.
        this.findViewById(R.id.head_right_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
                if ((null == checkclick) || (800 < System.currentTimeMillis() - checkclick.longValue())) {
                    v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                    Intent intent = new Intent();
                    intent.setClass(ActBeVip.this, ActVip.class);
                    startActivity(intent);
                }
            }
        });
        //查找好友
        this.findViewById(R.id.bevip_vip4other_find_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The find button and the recipient text both open the same search screen, each
                // with its own debounce timestamp.
                Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
                if ((null == checkclick) || (800 < System.currentTimeMillis() - checkclick.longValue())) {
                    v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                    openUserSearch();
                }
            }
        });
        //文本框，调出查找好友界面
        ((TextView) this.findViewById(R.id.bevip_userinfo_view)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
                if ((null == checkclick) || (800 < System.currentTimeMillis() - checkclick.longValue())) {
                    v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                    openUserSearch();
                }
            }
        });
        //关闭已选好友
        this.findViewById(R.id.bevip_userinfo_close_view).setOnClickListener(new View.OnClickListener() {

            // No debounce here, since clearing the recipient twice has the same effect as clearing
            // it once.
            @Override
            public void onClick(View v) {
                //显示“查找好友”按钮
                ActBeVip.this.findViewById(R.id.bevip_vip4other_find_btn).setVisibility(View.VISIBLE);
                // The egg row comes back, but useEgg keeps the false value set when the recipient
                // was picked, so the toggle shows off until it is tapped.
                ActBeVip.this.findViewById(R.id.bevip_myegg_layout).setVisibility(View.VISIBLE);
                //解除限制为不使用彩蛋
                orderState.toUpk = "";//这里要置空
                // Emptying toUpk returns submitOrder to the self-purchase branch and brings back
                // the login requirement in the pay listener.
                ActBeVip.this.findViewById(R.id.bevip_userinfo_layout).setVisibility(View.GONE);
                refreshPriceView();
            }
        });
        // The egg texts start blank and stay blank until refreshPriceView runs with a non-null
        // current user.
        this.eggDeductView = (TextView) this.findViewById(R.id.bevip_egg_deduct_view);
        this.eggDeductView.setText("");
        this.eggRemainView = (TextView) this.findViewById(R.id.bevip_egg_remain_view);
        this.eggRemainView.setText("");
        this.eggToggleIcon = (ImageView) this.findViewById(R.id.bevip_egg_btn);
        this.eggToggleIcon.setOnClickListener(this.eggClickListener);

        // The egg icon and its whole row share one listener and so one toggle, though each view
        // keeps its own debounce timestamp.
        this.findViewById(R.id.bevip_myegg_layout).setOnClickListener(this.eggClickListener);
        this.payButton = (Button) this.findViewById(R.id.bevip_pay_button);
        this.payButton.setOnClickListener(this.payClickListener);

        // Whether the entry button shows depends on OnlineConfig.isVipBaoyue, rechecked in this
        // callback once fetchVipBaoyue finishes.
        OnlineConfig.fetchVipBaoyue(this, new Runnable() {
            @Override
            public void run() {
                ActBeVip.this.refreshEntryVisibility();
            }
        });
        // Draws the initial total from orderState.price "0" before any level exists; message 4
        // then starts loading the levels.
        this.refreshPriceView();
        handler.sendEmptyMessage(4);
    }

    /**
     * Each level layout carries the VipLevelItem that showLevels stored as its tag, so a tap
     * resolves to that item's type.
     */
    private View.OnClickListener levelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //设定选中
            VipLevelItem level = (VipLevelItem) v.getTag();
            selectLevel(level.type);
        }

    };

    /**
     * Uses a shorter 500 ms debounce. Each accepted tap flips useEgg and recomputes the payable
     * amount straight away.
     */
    private View.OnClickListener eggClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
            if ((null == checkclick) || (500 < System.currentTimeMillis() - checkclick.longValue())) {
                v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                if (orderState.useEgg) {
                    orderState.useEgg = false;
                } else {
                    orderState.useEgg = true;
                }
                refreshPriceView();
            }
        }
    };

    /**
     * Uses a 1000 ms debounce, then three checks in order. The agreement must be ticked. The user
     * must be logged in unless a recipient is chosen, and checkLogin shows the login prompt on
     * failure. A level must be selected. Only after all three does it send message 92.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
            if ((null == checkclick) || (1000 < System.currentTimeMillis() - checkclick.longValue())) {
                v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                if (isProtocolChecked() == false) {
                    ToastUtil.showToastResId(ActBeVip.this, R.string.toast_wxpay_protocol_need_check);
                    return;
                }
                //需要判断是否登录
                if ((TextUtils.isEmpty(orderState.toUpk)) && (false == checkLogin())) {
                    return;
                }
                //此处需要判断是否选定vip类型
                if (TextUtils.isEmpty(orderState.vipId)) {
                    ToastUtil.showToastResId(ActBeVip.this, R.string.vip_need_select_level);
                    return;
                }
                handler.sendEmptyMessage(92);
            }
        }
    };

    /**
     * A missing tag counts as ticked, so only an explicit FALSE blocks payment.
     */
    private boolean isProtocolChecked() {
        Boolean checked = (Boolean) this.findViewById(R.id.bevip_wxbtn_view).getTag(R.id.onclick_agreement_checked);
        if ((checked == null) || (null != checked && checked.booleanValue())) {
            return true;
        }
        return false;
    }

    /**
     * Shows the entry and attaches entryClickListener when OnlineConfig.isVipBaoyue is true;
     * otherwise it hides the entry and removes its listener.
     */
    private void refreshEntryVisibility() {
        if (OnlineConfig.isVipBaoyue()) {
            View entry = this.findViewById(R.id.entry_btn);
            entry.setVisibility(View.VISIBLE);
            entry.setOnClickListener(entryClickListener);
        } else {
            View entry = this.findViewById(R.id.entry_btn);
            entry.setVisibility(View.GONE);
            entry.setOnClickListener(null);
        }
    }

    /**
     * The same 800 ms debounce as the header buttons, then opens ActDashibaoshi without expecting
     * a result.
     */
    View.OnClickListener entryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Long checkclick = (Long) v.getTag(R.id.onclick_agreement_key);
            if ((null == checkclick) || (800 < System.currentTimeMillis() - checkclick.longValue())) {
                v.setTag(R.id.onclick_agreement_key, Long.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent();
                intent.setClass(ActBeVip.this, ActDashibaoshi.class);
                ActBeVip.this.startActivity(intent);
            }
        }
    };

    /**
     * Starts loadVipData on a new thread unless loadingVip is set; the results come back only as
     * handler messages.
     */
    private void reloadVipData() {
        if (false == loadingVip) {
            new Thread() {

                @Override
                public void run() {
                    // The flag is lowered after loadVipData returns on every path, because
                    // loadVipData catches its own exceptions.
                    loadingVip = true;
                    loadVipData();
                    loadingVip = false;
                }

            }.start();
        }
    }

    /**
     * Guard for reloadUserInfo. It is raised on the calling thread before the worker starts and
     * lowered by the worker when fetchUserInfo returns.
     */
    private boolean loadingUser = false;

    private void reloadUserInfo() {
        if (false == loadingUser) {
            // The wait dialog is dismissed by whichever message fetchUserInfo posts: 28, 63, 6,
            // 118 or 119.
            loadingUser = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title_wait, R.string.progress_tip_user_info_requesting);
            new Thread() {

                @Override
                public void run() {
                    fetchUserInfo();
                    loadingUser = false;
                }

            }.start();
        }
    }

    private void openUserSearch() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserSearchForVip.class);
        this.startActivityForResult(intent, REQUEST_SEARCH_USER);
    }

    /**
     * Hides all five level layouts first, so a level missing from the response stays hidden. Each
     * known type then reuses its fixed layout. Types other than z and v1 to v4 are skipped, z
     * appears only when OnlineConfig.isDiamondAndroidEnabled is true, and a repeated type
     * overwrites the earlier binding.
     */
    private void showLevels(List<VipLevelItem> list) {
        View zLayout = this.findViewById(R.id.bevip_z_layout);
        View v4Layout = this.findViewById(R.id.bevip_v4_layout);
        View v3Layout = this.findViewById(R.id.bevip_v3_layout);
        View v2Layout = this.findViewById(R.id.bevip_v2_layout);
        View v1Layout = this.findViewById(R.id.bevip_v1_layout);
        zLayout.setVisibility(View.GONE);
        v4Layout.setVisibility(View.GONE);
        v3Layout.setVisibility(View.GONE);
        v2Layout.setVisibility(View.GONE);
        v1Layout.setVisibility(View.GONE);
        for (int i = 0; i < list.size(); i++) {
            VipLevelItem data = list.get(i);
            View item = null;
            if ("z".equals(data.type)) {
                if (!OnlineConfig.isDiamondAndroidEnabled()) {
                    continue;
                }
                item = zLayout;
            } else if ("v1".equals(data.type)) {
                item = v1Layout;
            } else if ("v2".equals(data.type)) {
                item = v2Layout;
            } else if ("v3".equals(data.type)) {
                item = v3Layout;
            } else if ("v4".equals(data.type)) {
                item = v4Layout;
            } else {
                continue;
            }
            //结构已经存在
            item.setOnClickListener(levelClickListener);
            // selectLevel and levelClickListener read this tag back, so a layout without a tag
            // cannot be selected.
            item.setTag(data);
            item.setVisibility(View.VISIBLE);
            TextView tv = (TextView) item.findViewById(R.id.vip_level_title_view);
            if (!TextUtils.isEmpty(data.desc)) {
                tv.setText(data.desc);
            } else {
                tv.setText("");
            }
            TextView price = (TextView) item.findViewById(R.id.real_price_text);
            TextView oldPrice = (TextView) item.findViewById(R.id.original_price_view);
            price.setText(data.priceDesc);
            // The old price is shown in the currency format only when the server sent one; the
            // current price shows priceDesc exactly as received.
            if (!TextUtils.isEmpty(data.oldPriceDesc)) {
                oldPrice.setText(this.getString(R.string.common_money_with_unit, data.oldPriceDesc));
                oldPrice.setVisibility(View.VISIBLE);
            } else {
                oldPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets all five icons, then marks the layout for the given type. An unknown type, or a
     * layout that showLevels never tagged, returns after the reset and leaves orderState
     * unchanged.
     */
    private void selectLevel(String level) {
        View zLayout = this.findViewById(R.id.bevip_z_layout);
        View v4Layout = this.findViewById(R.id.bevip_v4_layout);
        View v3Layout = this.findViewById(R.id.bevip_v3_layout);
        View v2Layout = this.findViewById(R.id.bevip_v2_layout);
        View v1Layout = this.findViewById(R.id.bevip_v1_layout);
        ((ImageView) zLayout.findViewById(R.id.select_icon)).setImageResource(R.drawable.item_unselected);
        ((ImageView) v4Layout.findViewById(R.id.select_icon)).setImageResource(R.drawable.item_unselected);
        ((ImageView) v3Layout.findViewById(R.id.select_icon)).setImageResource(R.drawable.item_unselected);
        ((ImageView) v2Layout.findViewById(R.id.select_icon)).setImageResource(R.drawable.item_unselected);
        ((ImageView) v1Layout.findViewById(R.id.select_icon)).setImageResource(R.drawable.item_unselected);
        //选中
        View chosen = null;
        if ("z".equals(level)) {
            chosen = zLayout;
        }
        if ("v1".equals(level)) {
            chosen = v1Layout;
        }
        if ("v2".equals(level)) {
            chosen = v2Layout;
        }
        if ("v3".equals(level)) {
            chosen = v3Layout;
        }
        if ("v4".equals(level)) {
            chosen = v4Layout;
        }
        // The type checks are independent ifs but the values are distinct, so at most one
        // assignment takes effect.
        if (chosen == null) {
            return;
        }
        VipLevelItem levelChosen = (VipLevelItem) chosen.getTag();
        if (levelChosen == null) {
            return;
        }
        ((ImageView) chosen.findViewById(R.id.select_icon)).setImageResource(R.drawable.item_selected);
        // These three fields are what submitOrder sends and refreshPriceView prices. A non-empty
        // vipId is also what the pay listener checks before submitting.
        orderState.vipId = levelChosen.id;
        orderState.vipType = levelChosen.type;
        orderState.price = levelChosen.price;
        refreshPriceView();
    }

    /**
     * Returns true when a user is logged in; otherwise it shows the login prompt and returns
     * false.
     */
    protected boolean checkLogin() {
        if (UserSession.isLoggedIn() == false) {
            //提示登陆
            showLoginRequired();
            return false;
        }
        return true;
    }

    /**
     * Runs on a worker thread after a login and reports by message. It posts 28 on success, 63 for
     * state "2", 119 for "-1", 118 for an HTTP code other than "200", and 6 for any other state or
     * any exception.
     */
    protected void fetchUserInfo() {
        //查询用户信息
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserSession.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserSession.getToken());

            JSONObject data = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", postData);
            // The response code is read as a string with "-1" as default, so a missing code is
            // treated as a network failure.
            if (!"200".equals(JsonUtil.getStringOrDefault(data, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.toast_net_error);
                handler.sendMessage(msg);
                return;
            }
            String ret = JsonUtil.getStringOrDefault(data, "ret", "{}");
            JSONObject retjson = new JSONObject(ret);
            // getString throws when "state" is missing, and the catch turns that into message 6.
            String state = retjson.getString("state");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getString(R.string.toast_backend_error);
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                JSONObject user = retjson.getJSONObject("result");
                UserInfo2 uobj = new UserInfo2(user);
                // loginType and versionLoginByPhone are copied from the stored user into the new
                // object before it replaces the stored one, so those values carry over.
                uobj.loginType = UserSession.getCurrentUser().loginType;
                uobj.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
                //获取消息数
                if (!user.isNull("msgTips")) {
                    JSONObject msgTips = user.getJSONObject("msgTips");
                    UnreadCount unreadCount = new UnreadCount();
                    if (!msgTips.isNull("systemCount"))
                        unreadCount.systemCount = msgTips.get("systemCount").toString();
                    if (!msgTips.isNull("atMeCount"))
                        unreadCount.atMeCount = msgTips.get("atMeCount").toString();
                    UserSession.setUserMsgTips(unreadCount.toJson());
                }
                // The user is saved before message 28 is posted, so the price refresh on the UI
                // thread reads the new egg balance.
                UserSession.saveCurrentUser(uobj);
                handler.sendEmptyMessage(28);//刷新用户数据ID等
            } else if ("2".equals(state)) {
                // Logout happens here on the worker thread, before the handler shows the dialog
                // that closes the screen.
                UserSession.logout();//退出登录
                handler.sendEmptyMessage(63);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_request_failed));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Runs on the loader thread in two phases. When a user is logged in, it first refreshes the
     * stored user with the same request as fetchUserInfo, but success posts nothing and an unknown
     * state falls through. It then requests the price list with the same session values. A non-200
     * code, or state "-1" or "2" from the first call, returns before the price request.
     */
    protected void loadVipData() {
        //load vip data
        try {
            // Logged-out users skip the user refresh, so the price request goes out with whatever
            // id and token UserSession reports for no session.
            if (UserSession.isLoggedIn()) {
                //取客户信息，名字
                JSONObject postData = new JSONObject();
                postData.put("upk", UserSession.getUserId());
                postData.put("deviceType", "1");
                postData.put("deviceId", DeviceUtils.getDeviceId(this));
                postData.put("token", UserSession.getToken());

                JSONObject data = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", postData);
                if (!"200".equals(JsonUtil.getStringOrDefault(data, "code", "-1"))) {
                    Message msg = Message.obtain();
                    msg.what = 118;
                    msg.obj = getString(R.string.toast_net_error);
                    handler.sendMessage(msg);
                    return;
                }
                String ret = JsonUtil.getStringOrDefault(data, "ret", "{}");
                JSONObject retjson = new JSONObject(ret);
                String state = retjson.getString("state");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = getString(R.string.toast_backend_error);
                    handler.sendMessage(msg);
                    return;
                }
                if ("1".equals(state)) {
                    JSONObject user = retjson.getJSONObject("result");
                    UserInfo2 uobj = new UserInfo2(user);
                    uobj.loginType = UserSession.getCurrentUser().loginType;
                    uobj.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
                    //获取消息数
                    if (!user.isNull("msgTips")) {
                        JSONObject msgTips = user.getJSONObject("msgTips");
                        UnreadCount unreadCount = new UnreadCount();
                        if (!msgTips.isNull("systemCount"))
                            unreadCount.systemCount = msgTips.get("systemCount").toString();
                        if (!msgTips.isNull("atMeCount"))
                            unreadCount.atMeCount = msgTips.get("atMeCount").toString();
                        UserSession.setUserMsgTips(unreadCount.toJson());
                    }
                    // Unlike fetchUserInfo, no message 28 is sent here; the price view is redrawn
                    // when message 5 selects a level.
                    UserSession.saveCurrentUser(uobj);
                    //不做处理
                } else if ("2".equals(state)) {
                    // Returns after logging out, so no price list is requested and message 63
                    // closes the screen.
                    UserSession.logout();//退出登录
                    handler.sendEmptyMessage(63);
                    return;
                }
            }

            //取VIP价格信息
            JSONObject postData = new JSONObject();
            // The price request carries the same four session fields as the user-info request.
            postData.put("upk", UserSession.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserSession.getToken());

            // An HTTP code other than "200" posts message 118 and returns without touching the
            // level views.
            JSONObject data = HttpClient.request(ApiEndpoints.getVipPriceUrl(), "POST", postData);
            if (!"200".equals(JsonUtil.getStringOrDefault(data, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.toast_net_error);
                handler.sendMessage(msg);
                return;
            }
            String ret = JsonUtil.getStringOrDefault(data, "ret", "{}");
            JSONObject retjson = new JSONObject(ret);
            // A missing state defaults to "0" here, so it ends in the error branch instead of
            // throwing.
            String state = JsonUtil.getStringOrDefault(retjson, "state", "0");
            //需要重新登录
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_backend_error));
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                // getJSONArray throws when "data" is missing, which ends in message 6. An empty
                // array yields an empty list, and every level stays hidden.
                JSONArray array = retjson.getJSONArray("data");
                ArrayList<VipLevelItem> list = new ArrayList<ActBeVip.VipLevelItem>();
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.getJSONObject(i);
                        VipLevelItem vip = new VipLevelItem();
                        vip.id = JsonUtil.getStringOrDefault(item, "id", "");
                        vip.desc = JsonUtil.getStringOrDefault(item, "desc", "");
                        vip.type = JsonUtil.getStringOrDefault(item, "type", "");//类型需要跟接口
                        vip.price = JsonUtil.getStringOrDefault(item, "price", "");
                        vip.priceDesc = JsonUtil.getStringOrDefault(item, "priceDesc", "");
                        vip.oldPriceDesc = JsonUtil.getStringOrDefault(item, "oldPriceDesc", "");
                        list.add(vip);
                    }
                }
                // Each array entry becomes a VipLevelItem with "" for any absent field. Its type
                // must be z or v1 to v4 for showLevels to display it.
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = list;
                handler.sendMessage(msg);
                return;
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_request_failed));
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            // Any parse or network exception becomes message 6 without text, which shows the
            // generic failure toast.
            handler.sendEmptyMessage(6);

        }
    }

    /**
     * Runs submitOrder on a new thread unless submitting is set; message 92 has already shown the
     * wait dialog.
     */
    public void submitOrderAsync() {
        if (false == submitting) {
            new Thread() {

                @Override
                public void run() {
                    // The flag is lowered once submitOrder returns, and submitOrder catches its
                    // own exceptions.
                    submitting = true;
                    submitOrder();
                    submitting = false;
                }

            }.start();
        }
    }

    /** 提交的订单信息 */
    private VipOrderState orderState = new VipOrderState();

    /**
     * Mutable order draft, edited on the UI thread by clicks and results and read by the submit
     * thread. An empty or null toUpk means buying for oneself. price is a decimal string that
     * starts at "0", and useEgg starts true.
     */
    class VipOrderState {
        String toUpk;//给谁买
        String vipId;//vipid
        String vipType;//vip type
        String price = "0";//price
        boolean useEgg = true;//使用彩蛋
        String toName = "";//给谁买的名字
    }

    /**
     * Picks the endpoint by recipient. With toUpk empty and a logged-in user it calls buyVipUrl
     * and sends the egg flag; with toUpk set it calls buyVipOtherUrl without it. Exceptions become
     * message 6.
     */
    protected void submitOrder() {
        //操作传给后台，aid,全走接口
        try {
            if ((TextUtils.isEmpty(orderState.toUpk)) && true == UserSession.isLoggedIn()) {
                JSONObject postData = new JSONObject();
                postData.put("upk", UserSession.getUserId());
                postData.put("deviceType", "1");
                postData.put("deviceId", DeviceUtils.getDeviceId(this));
                postData.put("token", UserSession.getToken());
                //增加ID，类型，是否使用彩蛋，价格
                postData.put("id", orderState.vipId);
                postData.put("type", orderState.vipType);
                // The egg flag is sent as "1" or "0", matching the toggle that refreshPriceView
                // shows.
                if (orderState.useEgg) {
                    postData.put("useEgg", "1");
                } else {
                    postData.put("useEgg", "0");
                }
                postData.put("price", orderState.price);

                JSONObject data = HttpClient.request(ApiEndpoints.buyVipUrl(), "POST", postData);
                if (!"200".equals(JsonUtil.getStringOrDefault(data, "code", "-1"))) {
                    Message msg = Message.obtain();
                    msg.what = 118;
                    msg.obj = getString(R.string.toast_net_error);
                    handler.sendMessage(msg);
                    return;
                }
                String ret = JsonUtil.getStringOrDefault(data, "ret", "{}");
                JSONObject retjson = new JSONObject(ret);
                String state = JsonUtil.getStringOrDefault(retjson, "state", "0");
                //需要重新登录
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_backend_error));
                    handler.sendMessage(msg);
                    return;
                }
                // State "1" means the order was settled without a payment page. The server's
                // remaining egg count, defaulting to "0", is written into the stored user so the
                // next price refresh uses it.
                if ("1".equals(state)) {
                    //已付款
                    UserInfo2 ui = UserSession.getCurrentUser();
                    ui.egg = JsonUtil.getStringOrDefault(retjson, "egg", "0");
                    UserSession.saveCurrentUser(ui);
                    //刷新彩蛋。
                    Message msg = Message.obtain();
                    msg.what = 93;
                    handler.sendMessage(msg);
                    return;
                } else if ("2".equals(state)) {
                    //前往付款
                    SimpleItem paydata = new SimpleItem();
                    // State "2" means payment is still needed. aid, needPay and desc travel to
                    // ActPay in SimpleItem's title, subtitle and iconUrl fields.
                    paydata.title = JsonUtil.getStringOrDefault(retjson, "aid", "");
                    paydata.subtitle = JsonUtil.getStringOrDefault(retjson, "needPay", "");
                    paydata.iconUrl = JsonUtil.getStringOrDefault(retjson, "desc", "");
                    Message msg = Message.obtain();
                    msg.what = 95;
                    msg.arg1 = 0;//打开自己购买的
                    msg.obj = paydata;
                    handler.sendMessage(msg);
                    return;
                } else {
                    //其它错误
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_request_failed));
                    handler.sendMessage(msg);
                    return;
                }
            }
            else if (false == TextUtils.isEmpty(orderState.toUpk)) {
                JSONObject postData = new JSONObject();
                postData.put("upk", UserSession.getUserId());
                postData.put("deviceType", "1");
                postData.put("deviceId", DeviceUtils.getDeviceId(this));
                postData.put("token", UserSession.getToken());
                //给别人购买的话，要传别人ID，类型，价格
                postData.put("toUpk", orderState.toUpk);
                // The gift request sends the recipient and the chosen level but no useEgg flag.
                postData.put("id", orderState.vipId);
                postData.put("type", orderState.vipType);
                postData.put("price", orderState.price);

                JSONObject data = HttpClient.request(ApiEndpoints.buyVipOtherUrl(), "POST", postData);
                if (!"200".equals(JsonUtil.getStringOrDefault(data, "code", "-1"))) {
                    Message msg = Message.obtain();
                    msg.what = 118;
                    msg.obj = getString(R.string.toast_net_error);
                    handler.sendMessage(msg);
                    return;
                }
                String ret = JsonUtil.getStringOrDefault(data, "ret", "{}");
                JSONObject retjson = new JSONObject(ret);
                String state = JsonUtil.getStringOrDefault(retjson, "state", "0");
                //需要重新登录
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_backend_error));
                    handler.sendMessage(msg);
                    return;
                }
                // For gifts, state "1" already means payment is needed, unlike the self-purchase
                // branch, where "1" means the order is settled.
                if ("1".equals(state)) {
                    //前往付款
                    SimpleItem paydata = new SimpleItem();
                    paydata.title = JsonUtil.getStringOrDefault(retjson, "aid", "");
                    paydata.subtitle = JsonUtil.getStringOrDefault(retjson, "needPay", "");
                    paydata.iconUrl = JsonUtil.getStringOrDefault(retjson, "desc", "");
                    Message msg = Message.obtain();
                    msg.what = 95;
                    msg.obj = paydata;
                    msg.arg1 = 1;//给别人购买
                    handler.sendMessage(msg);
                    return;
                } else {
                    //其它错误
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(retjson, "rspMsg", getString(R.string.toast_request_failed));
                    handler.sendMessage(msg);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen under the label bevip-ActBeVip; onPause records the same label with
        // markClick.
        WebUtils.markLoad(this, "bevip-ActBeVip");
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "bevip-ActBeVip");
    }

    private TextView eggDeductView;

    private TextView eggRemainView;

    private ImageView eggToggleIcon;

    private Button payButton;

    /**
     * The payable amount is the price minus the egg deduction, where the deduction is the smaller
     * of the price and the egg count. For example, price "30" with egg "12" shows -12 deducted and
     * 0 remaining, and pays 18. With egg "50" it deducts 30, leaves 20 and pays 0.
     */
    private void refreshPriceView() {
        UserInfo2 user = UserSession.getCurrentUser();
        // An empty price counts as zero; any other value must be a valid decimal string, or the
        // BigDecimal constructor throws.
        BigDecimal priceDec = TextUtils.isEmpty(orderState.price) ? BigDecimal.ZERO : new BigDecimal(orderState.price);
        BigDecimal money = priceDec;

        // Without a current user the egg views are left unchanged and the full price is shown on
        // the button.
        if (user != null) {
            int egg = 0;
            if (!TextUtils.isEmpty(user.egg)) {
                // egg must hold an integer string, because parseInt throws NumberFormatException
                // on anything else; an empty string counts as zero.
                egg = Integer.parseInt(user.egg);
            }
            //使用彩蛋
            if (orderState.useEgg) {
                // The deduction is negated so it can be added to both the price and the egg
                // balance and displayed with its minus sign.
                BigDecimal deduct = priceDec.min(BigDecimal.valueOf(egg)).negate();
                money = money.add(deduct);
                eggDeductView.setText(deduct.toPlainString());
                eggRemainView.setText(BigDecimal.valueOf(egg).add(deduct).toPlainString());
                eggToggleIcon.setImageResource(R.drawable.item_selected);
            } else {
                eggDeductView.setText("0");
                eggRemainView.setText("" + egg);
                eggToggleIcon.setImageResource(R.drawable.item_unselected);
            }
        }

        // toPlainString avoids exponent notation, so "18.00" or "0" is shown as written.
        payButton.setText(getString(R.string.buy_lottery_pay, money.toPlainString()));
    }

    /**
     * One purchasable level, as parsed from the price response. type picks the layout, price is
     * sent with the order and used by refreshPriceView, and priceDesc and oldPriceDesc are display
     * text only.
     */
    private class VipLevelItem {
        String id;//vip id
        String type;//etc: v4
        String desc;//vip word
        String price;//价格
        String priceDesc;//vip price
        String oldPriceDesc;//原价描述
    }


}
