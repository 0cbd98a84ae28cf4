/*
 * Shows the card entries of one history record, whose id arrives as the "id" intent extra from the
 * history list. About 500 ms after creation it posts what 4 to DetailHandler, which starts a
 * worker thread running requestDetails. That method posts code 5 with the parsed cards, or 118,
 * 119 or 6 on failure, back to the handler on the main thread. The adapter draws each card's
 * amount, number, password and valid time, and each row's two buttons copy the number or password
 * to the system clipboard.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDuihuanHistoryDetail extends BaseActvity {
    
    /**
     * Replaced in onCreate by the intent extra. If the extra is absent, getStringExtra returns
     * null, and the string concatenation in requestDetails then hashes the text "null" followed by
     * the user id.
     */
    private String id = "";
    private DetailHandler handler;
    private DetailAdapter adapter;
    /**
     * Guards loadDetails so only one request runs at a time; cleared on the worker thread once
     * requestDetails returns.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dhjl_detail);
        
        handler = new DetailHandler(ActDuihuanHistoryDetail.this);
        id = getIntent().getStringExtra("id");
        findViewById(R.id.header_backBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.dhjl_question_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_last_click_time);
                // Debounce: only a tap more than 800 ms after the last accepted tap opens the help
                // page.
                if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime) > 800) {
                    v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActDuihuanHistoryDetail.this, ActWebView.class);
                    intent.putExtra("url",  
                            getString(R.string.urls_dgjq_whatxc) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.titles_whatis_xc));
                    intent.putExtra("allowResetTitle", true);
                    ActDuihuanHistoryDetail.this.startActivity(intent);
                }
            }
        });
        
        // A plain ListView with no pull-to-refresh; the detail is loaded only once, by the delayed
        // start below.
        ListView detailListView = (ListView) findViewById(R.id.dhjl_pullListView);
        adapter = new DetailAdapter();
        detailListView.setAdapter(adapter);

        // Starts the single load 500 ms after creation unless the activity is already finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ProgressDialogUtil.showProgressDialog(ActDuihuanHistoryDetail.this,
                            R.string.progressdialog_title, R.string.progressdialog_msg);
                    handler.sendEmptyMessage(4);
                }
            }
        }, 500);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "duihuanHistoryDetail-ActDuihuanHistoryDetail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "duihuanHistoryDetail-ActDuihuanHistoryDetail");
    }

    /**
     * Returns at once if a request is running; otherwise the request runs on a new thread so the
     * network call stays off the main thread.
     */
    private void loadDetails() {
        if (loading) {
            return;
        }
        
        loading = true;
        new Thread() {
            @Override
            public void run() {
                requestDetails();
                loading = false;
            }
        }.start();
    }
    
    // Runs on a worker thread; results are posted to the handler
    private void requestDetails() {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(ActDuihuanHistoryDetail.this));
            params.put("token", UserSession.getToken());
            params.put("id", id);
            // The tag is the MD5 of the record id followed by the user id.
            params.put("tag", Md5Util.getStringMd5(id + UserSession.getUserId()));
            
            JSONObject respJson = HttpClient.request(ApiEndpoints.getEggExchangeHistoryDetailUrl(), "POST", params);
            // A response without "code" reads as "-1" and takes the network-failure path with
            // msgs_net_timeout.
            if (!"200".equals(JsonUtil.getStringOrDefault(respJson, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msgs_net_timeout);
                handler.sendMessage(msg);
                return;
            }
            
            // A missing ret becomes "{}", whose state reads as "0", so it ends as code 6 with
            // msg_server_error_detail.
            String retString = JsonUtil.getStringOrDefault(respJson, "ret", "{}");
            JSONObject retJson = new JSONObject(retString);
            String state = JsonUtil.getStringOrDefault(retJson, "state", "0");
            // State "-1" means an invalid token; the server's rspMsg is used, or msg_token_invalid
            // when it is absent.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg", getString(R.string.msg_token_invalid));
                handler.sendMessage(msg);
                return;
            }
            if ("0".equals(state)) {
                // Unlike the list screen, the fallback here is msg_server_error_detail, so the
                // handler shows that text when rspMsg is missing.
                String failMsg = JsonUtil.getStringOrDefault(retJson, "rspMsg", getString(R.string.msg_server_error_detail));
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = failMsg;
                handler.sendMessage(msg);
                return;
            }
            
            if ("1".equals(state)) {
                ArrayList<CardItem> items = new ArrayList<CardItem>();
                // A missing "data" array throws, and the catch below posts 6.
                JSONArray dataArray = retJson.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    CardItem item = new CardItem();
                    JSONObject eachJson = dataArray.getJSONObject(i);
                    item.amount = JsonUtil.getStringOrDefault(eachJson, "amount", "");
                    item.cardNo = JsonUtil.getStringOrDefault(eachJson, "cardNo", "");
                    item.cardPass = JsonUtil.getStringOrDefault(eachJson, "cardPass", "");
                    item.validTime = JsonUtil.getStringOrDefault(eachJson, "validTime", "");
                    items.add(item);
                }
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = items;
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty message has a null obj, so the handler shows msg_server_error.
            handler.sendEmptyMessage(6);
        }
    }
    
    /**
     * Holds the activity weakly, so pending messages do not keep a closed screen alive; messages
     * arriving after it is collected are ignored.
     */
    static class DetailHandler extends Handler {
        WeakReference<ActDuihuanHistoryDetail> activityRef;
        
        DetailHandler(ActDuihuanHistoryDetail activity) { 
            activityRef = new WeakReference<ActDuihuanHistoryDetail>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ActDuihuanHistoryDetail activity = activityRef.get();
            if (activity == null) { return; }
            
            switch (msg.what) {
            // network failure
            case 118:
                ProgressDialogUtil.dismissProgressDialog();
                ToastUtil.showToastText(activity, (String) msg.obj);
                break;
            // invalid token
            case 119:
                ProgressDialogUtil.dismissProgressDialog();
                UserSession.logoutWithDialog(activity, msg);
                break;
            // load request
            case 4:
                // Starts the worker request; the progress dialog was already shown by the delayed
                // start.
                activity.loadDetails();
                break;
            // cards loaded
            case 5:
                // Replaces every card with the new list; an empty list leaves the adapter empty.
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<CardItem> cards = (ArrayList<CardItem>) msg.obj;
                    activity.adapter.replaceItems(cards);
                }
                ProgressDialogUtil.dismissProgressDialog();
                break;
            // request failed
            case 6:
                // obj is null on the exception path; a null or empty message falls back to
                // msg_server_error.
                String failMsg = null;
                if (msg.obj != null) {
                    failMsg = (String) msg.obj;
                }
                if (TextUtils.isEmpty(failMsg)) {
                    failMsg = activity.getResources().getString(R.string.msg_server_error);
                }
                ToastUtil.showToastText(activity, failMsg);
                ProgressDialogUtil.dismissProgressDialog();
                break;
            }
        }
    }
    
    /**
     * Inner (non-static) so it can reach the activity's getString, getSystemService and context
     * for toasts.
     */
    class DetailAdapter extends BaseAdapter {
        ArrayList<CardItem> items = new ArrayList<CardItem>();
        LayoutInflater inflater = LayoutInflater.from(ActDuihuanHistoryDetail.this);
        
        private void replaceItems(ArrayList<CardItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        
        @SuppressLint("NewApi")
        protected void copyToClipboard(String text) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
        }
        
        @Override
        public CardItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            // Reuses the recycled row view when given; otherwise inflates item_yhj_card
            // unattached.
            if (root == null) {
                root = inflater.inflate(R.layout.item_yhj_card, parent, false);
            }
            
            TextView amountView = (TextView) root.findViewById(R.id.item_card_anmount);
            TextView cardNoView = (TextView) root.findViewById(R.id.item_card_no);
            TextView cardPassView = (TextView) root.findViewById(R.id.item_card_password);
            TextView cardTimeView = (TextView) root.findViewById(R.id.item_card_time);
            View cardNoCopyBtn = root.findViewById(R.id.item_card_no_copy_btn);
            View cardPassCopyBtn = root.findViewById(R.id.item_card_password_copy_btn);
            
            CardItem item = getItem(position);
            // The amount text is followed directly by the labels_yuan string, with no separator
            // added.
            amountView.setText(item.amount + getString(R.string.labels_yuan));
            cardNoView.setText(item.cardNo);
            cardPassView.setText(item.cardPass);
            // labels_yhj_validTime_colon is a format string that takes the valid time as its only
            // argument.
            cardTimeView.setText(getString(R.string.labels_yhj_validTime_colon, item.validTime));
            // Each button's tag is reset on every bind, so a recycled row copies the card it shows
            // now.
            cardNoCopyBtn.setTag(item);
            cardNoCopyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardItem item = (CardItem) v.getTag();
                    copyToClipboard(item.cardNo);
                    ToastUtil.showToastResId(ActDuihuanHistoryDetail.this, R.string.msg_copy_card_no);
                }
            });
            cardPassCopyBtn.setTag(item);
            cardPassCopyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardItem item = (CardItem) v.getTag();
                    copyToClipboard(item.cardPass);
                    ToastUtil.showToastResId(ActDuihuanHistoryDetail.this, R.string.msg_copy_card_password);
                }
            });
            return root;
        }
    }
    
    /**
     * One parsed card from the response's "data" array; missing fields are empty strings.
     */
    class CardItem {
        String amount;
        String cardNo;
        String cardPass;
        String validTime;
    }
    
}
