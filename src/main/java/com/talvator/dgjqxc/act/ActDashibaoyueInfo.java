/*
 * Shows the user's membership type and expiry date, with buttons that open ActDashiListForNotify
 * and ActDashibaoshi. Every onResume posts message 4, which starts a background request to the
 * user info endpoint, so the data reloads whenever the user returns, for example after buying on
 * ActDashibaoshi. The worker thread builds a MembershipInfo and posts it as code 5, or posts 6 or
 * 118 with toast text, or 119 for a login prompt; MembershipInfoHandler applies each code on the
 * main thread.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActDashibaoyueInfo extends BaseActvity {

    /**
     * Assigned at the end of onCreate, which always runs before the first onResume posts to it.
     */
    MembershipInfoHandler handler;


    /**
     * Filled on the worker thread and only read by showMembershipInfo after it has been handed
     * over through the handler.
     */
    class MembershipInfo {
        String userType;
        String userTypeLabel;
        String expireDate;

        /**
         * "0" means no expiry and stays empty. Other values are parsed as a long and formatted as
         * yyyy-MM-dd; a value that cannot be parsed also leaves it empty, which hides the expiry
         * line.
         */
        public void setExpireDate(String p) {
            this.expireDate = "";
            if ("0".equals(p)) {
                this.expireDate = "";
            } else {
                try {
                    this.expireDate = DateUtils.formatTime(Long.parseLong(p), "yyyy-MM-dd");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * The label is chosen from the login state first and then from the type code: "1" and "2"
         * each get their own label, and any other code gets the logged-out label.
         */
        public void setUserType(String userType){
            this.userType = userType;
            if (!UserSession.isLoggedIn()) {
                this.userTypeLabel="未登陆";
            }else if ("1".equals(userType)){
                this.userTypeLabel="普通用户";
            }else if ("2".equals(userType)) {
                this.userTypeLabel="包月用户";
            }else
                this.userTypeLabel="未登陆";
        }

    }
    /**
     * Stops overlapping fetches when the screen resumes again before the last request finishes;
     * the worker clears it afterwards.
     */
    boolean isLoading = false;


    private void openDashiListForNotify(){
        Intent intent = new Intent();
        intent.setClass(ActDashibaoyueInfo.this, ActDashiListForNotify.class);
        startActivity(intent);
    }
    private void openDashibaoshi(){
        Intent intent = new Intent();
        intent.setClass(ActDashibaoyueInfo.this, ActDashibaoshi.class);
        startActivity(intent);
    }
    private void startMembershipFetch() {
        if (!isLoading) {
            isLoading = true;

            ProgressDialogUtil.showProgressDialog(this
                    ,R.string.request_wait,R.string.request_wait_desc);
            new Thread(){
                public void run() {
                    fetchMembershipInfo();
                    isLoading = false;
                }
            }.start();

        }
    }
    /**
     * Posts the session credentials and maps the reply. A non-200 code gives 118, state "-1" gives
     * 119 with the server text, "0" gives 6, and "1" gives 5 with a MembershipInfo. Missing
     * userType or baoShiTime fields default to "0".
     */
    private void fetchMembershipInfo(){
        try {

            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType","1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token",UserSession.getToken());

            JSONObject apiResult= HttpClient.request(ApiEndpoints.getUserBaoshiInfoUrl()
                    , "POST", params);
            String code = JsonUtil.getStringOrDefault(apiResult, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.network_exception);
                handler.sendMessage(msg);
                return;
            }


            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(apiResult, "ret","{}"));
            // Unlike JsonUtil's defaulted lookups, getString throws when "state" is absent, and
            // that case ends in the catch with data_get_fail.
            String state = ret.getString("state");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.need_login_first));
                handler.sendMessage(msg);
            }else if ("0".equals(state)) {

                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.data_get_fail));
                handler.sendMessage(msg);
            } else if ("1".equals(state)){

                MembershipInfo info = new MembershipInfo();
                info.setUserType(JsonUtil.getStringOrDefault(ret, "userType", "0"));
                info.setExpireDate(JsonUtil.getStringOrDefault(ret, "baoShiTime", "0"));
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = info;
                handler.sendMessage(msg);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getResources().getString(R.string.data_get_fail);
            handler.sendMessage(msg);
        }
    }
    /**
     * Hides the expiry and type lines when their text is empty, and shows exactly one description
     * block: the month block only for type "2", the normal block otherwise.
     */
    private void showMembershipInfo(MembershipInfo info){
        if (!TextUtils.isEmpty(info.expireDate)) {
            TextView expireTime = (TextView) findViewById(R.id.baoyue_pay_expire_time);
            expireTime.setText(getString(R.string.membership_expire_time_text, info.expireDate));
            expireTime.setVisibility(View.VISIBLE);
        }else{
            ((TextView)findViewById(R.id.baoyue_pay_expire_time)).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.userTypeLabel)) {
            TextView userType = (TextView)findViewById(R.id.baoyue_pay_user_type);
            userType.setVisibility(View.VISIBLE);
            userType.setText(getString(R.string.membership_user_type_text, info.userTypeLabel));
        }else{
            ((TextView)findViewById(R.id.baoyue_pay_user_type)).setVisibility(View.GONE);
        }

        View monthInfo = findViewById(R.id.baoyue_month_desc);
        View normalInfo = findViewById(R.id.baoyue_normal_desc);

        // Both blocks are hidden first so that a reload with a different type never leaves both
        // visible.
        monthInfo.setVisibility(View.GONE);
        normalInfo.setVisibility(View.GONE);
        if ("2".equals(info.userType)) {
            monthInfo.setVisibility(View.VISIBLE);
        }else{
            normalInfo.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashibaoyue_desc);
        TextView tvTitle = (TextView)findViewById(R.id.text_title_title);
        tvTitle.setText(R.string.user_menu_dashibaoyue);
        findViewById(R.id.btn_title_return).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ActDashibaoyueInfo.this.finish();
            }
        });
        findViewById(R.id.btn_baoyue_dashi).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // tag 2131363627 holds the time of the last accepted click
                Long ts = (Long)view.getTag(2131363627);
                if (ts!=null && System.currentTimeMillis()-ts<=800) return;

                view.setTag(2131363627,System.currentTimeMillis());
                openDashiListForNotify();
            }
        });
        findViewById(R.id.baoyue_pay_bottom_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Long ts = (Long)view.getTag(2131363627);
                if (ts!=null && System.currentTimeMillis()-ts<=800) return;

                view.setTag(2131363627,System.currentTimeMillis());
                openDashibaoshi();
            }
        });
        handler = new MembershipInfoHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "dashibaoyue-ActDashibaoyueInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "dashibaoyue-ActDashibaoyueInfo");
        // Posted on every resume, not only the first, so the data is refreshed after returning
        // from the purchase screen.
        handler.sendEmptyMessage(4);
    }

    /**
     * Same weak-reference pattern as the purchase screen's handler: messages that arrive after the
     * activity is collected are dropped.
     */
    static class MembershipInfoHandler extends Handler {
        WeakReference<ActDashibaoyueInfo> activityRef;

        MembershipInfoHandler(ActDashibaoyueInfo v) {
            activityRef = new WeakReference<ActDashibaoyueInfo>(v);
        }
        @Override
        public void handleMessage(Message msg) {
            ActDashibaoyueInfo activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 4:
                    activity.startMembershipFetch();
                    break;
                case 5:
                    ProgressDialogUtil.dismissProgressDialog();
                    activity.showMembershipInfo((MembershipInfo)msg.obj);
                    break;
                case 6:
                    ProgressDialogUtil.dismissProgressDialog();
                    // Each sender in this screen sets obj, and a null obj would only dismiss the
                    // dialog without a toast.
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    // Hands the message, carrying the server's rspMsg or the default login text,
                    // to UserSession.logoutWithDialog.
                    UserSession.logoutWithDialog(activity,msg);
                    break;
                default:
                    break;
            }
        }
    }
}
