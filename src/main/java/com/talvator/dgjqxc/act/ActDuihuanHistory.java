/*
 * Shows a paged list of history records fetched from the server, with pull-down to reload the list
 * and pull-up to append more rows. Control always passes through HistoryHandler. A refresh request
 * (what 4) or a load-more request (7) makes the activity start a worker thread that runs
 * requestHistory, which posts a result code back to the same handler on the main thread. Code 5
 * replaces the adapter rows, 8 appends them, and 118, 119 and 6 end the refresh and report the
 * error. The shared loading flag lets one request run at a time, and tapping a row opens the
 * detail screen with that row's id.
 */
package com.talvator.dgjqxc.act;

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

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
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

public class ActDuihuanHistory extends BaseActvity {
    
    private PullToRefreshListView pullListView;
    private ListView listView;
    private HistoryAdapter adapter;
    private HistoryHandler handler;
    /**
     * Set on the main thread before a worker starts and cleared on the worker after requestHistory
     * returns; volatile makes the worker's write visible to the main thread's next check.
     */
    private volatile boolean loading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dhjl);
        
        // Created before any listener or the delayed start below can post to it, since all of them
        // send messages through this handler.
        handler = new HistoryHandler(ActDuihuanHistory.this);
        findViewById(R.id.header_backBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.dhjl_question_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap counts only if more than 800 ms have passed since the last
                // accepted tap, and the time is kept in the view's tag. Example: accepted at 1000
                // ms, ignored at 1500 (500 ≤ 800), accepted at 1900 (900 > 800).
                Long lastClickTime = (Long) v.getTag(R.id.tag_last_click_time);
                if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime) > 800) {
                    v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActDuihuanHistory.this, ActWebView.class);
                    // The help page URL gets the current user id appended as the upk query
                    // parameter.
                    intent.putExtra("url",  
                            getString(R.string.urls_dgjq_whatxc) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.titles_whatis_xc));
                    intent.putExtra("allowResetTitle", true);
                    ActDuihuanHistory.this.startActivity(intent);
                }
            }
        });
        pullListView = (PullToRefreshListView) findViewById(R.id.dhjl_pullListView);
        listView = pullListView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(ActDuihuanHistory.this);
        // Inflated with the list as layout parent but not attached (false), so the list's layout
        // params apply without adding the view to the list.
        View emptyViewLayout = inflater.inflate(R.layout.view_empty, listView, false);
        listView.setEmptyView(emptyViewLayout);
        // pull down: reload the first page
        pullListView.setOnRefreshListener(new com.talvator.common.components.stay.pull.lib.PullRefreshListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The dialog is shown here and dismissed by the handler on every outcome of the
                // request: 5, 8, 118, 119 or 6.
                ProgressDialogUtil.showProgressDialog(ActDuihuanHistory.this,
                        R.string.progressdialog_title, R.string.progressdialog_msg);
                handler.sendEmptyMessage(4);
            }
        });
        // pull up: load the next page
        pullListView.setOnLoadMoreListener(new com.talvator.common.components.stay.pull.lib.PullRefreshListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ProgressDialogUtil.showProgressDialog(ActDuihuanHistory.this,
                        R.string.progressdialog_title, R.string.progressdialog_msg);
                handler.sendEmptyMessage(7);
            }
        });
        // Stays invisible until a 5 or 8 result arrives; the error codes 118, 119 and 6 do not
        // make it visible.
        pullListView.setVisibility(View.INVISIBLE);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        // The first load starts 500 ms after creation and is skipped if the activity is already
        // finishing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ProgressDialogUtil.showProgressDialog(ActDuihuanHistory.this,
                            R.string.progressdialog_title, R.string.progressdialog_msg);
                    handler.sendEmptyMessage(4);
                }
            }
        }, 500);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "duihuanHistory-ActDuihuanHistory");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "duihuanHistory-ActDuihuanHistory");
    }

    /**
     * Requests with count "0" and result code 5, so the handler replaces every row instead of
     * appending. If a request is already running, this returns at once.
     */
    private void loadFirstPage() {
        if (loading) {
            return;
        }
        
        loading = true;
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread until the server answers; loading is cleared only
                // afterwards, which keeps a second refresh or load-more from starting meanwhile.
                requestHistory("0", 5);
                loading = false;
            }
        }.start();
    }
    
    private void openDetail(HistoryItem item) {
        Intent intent = new Intent();
        intent.setClass(this, ActDuihuanHistoryDetail.class);
        intent.putExtra("id", item.itemId);
        startActivity(intent);
    }
    
    /**
     * Uses the current row count as the count sent to the server, with result code 8 so the new
     * rows are appended.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        
        loading = true;
        // Read on the main thread before the worker starts, so the value is fixed for this
        // request. Example: 20 rows sends count "20".
        final String count = adapter.getCount() + "";
        new Thread() {
            @Override
            public void run() {
                requestHistory(count, 8);
                loading = false;
            }
        }.start();
    }
    
    // Runs on a worker thread; results are posted to the handler with the given what code
    private void requestHistory(String count, int whatType) {
        // Response mapping: a code other than "200" (a missing code reads as "-1") gives 118,
        // state "-1" gives 119, state "1" gives whatType with the parsed rows, and any other state
        // gives 6. A missing "ret" parses as "{}", whose state defaults to "0", so it ends as 6 with
        // an empty message.
        try {
            // Sent fields: user id, device type "1", device id, session token, the count, and a
            // tag.
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(ActDuihuanHistory.this));
            params.put("token", UserSession.getToken());
            params.put("count", count);
            // The tag is the MD5 of count followed by the user id. Example: count "20" hashes "20"
            // directly followed by the user id text.
            params.put("tag", Md5Util.getStringMd5(count + UserSession.getUserId()));
            
            JSONObject respJson = HttpClient.request(ApiEndpoints.getEggExchangeHistoryUrl(), "POST", params);
            // A response without "code" reads as "-1" and takes the network-failure path.
            if (!"200".equals(JsonUtil.getStringOrDefault(respJson, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msgs_net_timeout);
                handler.sendMessage(msg);
                return;
            }
            
            String retString = JsonUtil.getStringOrDefault(respJson, "ret", "{}");
            // Throws if ret is not valid JSON text; the catch below then posts 6 with no message,
            // and the handler falls back to msg_server_error.
            JSONObject retJson = new JSONObject(retString);
            String state = JsonUtil.getStringOrDefault(retJson, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg", getString(R.string.msg_token_invalid));
                handler.sendMessage(msg);
                return;
            }
            if (!"1".equals(state)) {
                String failMsg = JsonUtil.getStringOrDefault(retJson, "rspMsg", "");
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = failMsg;
                handler.sendMessage(msg);
                return;
            }
            
            // Always true here, because every other state has already returned above.
            if ("1".equals(state)) {
                ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
                // A missing or non-array "data" throws and ends in the catch, giving code 6.
                // Missing fields inside a row become empty strings.
                JSONArray dataArray = retJson.getJSONArray("data");
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    HistoryItem item = new HistoryItem();
                    JSONObject eachJson = dataArray.getJSONObject(i);
                    item.itemId = JsonUtil.getStringOrDefault(eachJson, "id", "");
                    item.description = JsonUtil.getStringOrDefault(eachJson, "desc", "");
                    item.time = JsonUtil.getStringOrDefault(eachJson, "time", "");
                    items.add(item);
                }
                
                Message msg = Message.obtain();
                msg.what = whatType;
                msg.obj = items;
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // obj stays null on this path, so the handler shows its default server-error text.
            Message msg = Message.obtain();
            msg.what = 6;
            handler.sendMessage(msg);
        }
    }
    
    
    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a finished
     * activity in memory; once the activity is collected, messages are dropped.
     */
    static class HistoryHandler extends Handler {
        WeakReference<ActDuihuanHistory> activityRef;
        
        HistoryHandler(ActDuihuanHistory activity) { 
            activityRef = new WeakReference<ActDuihuanHistory>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ActDuihuanHistory activity = activityRef.get();
            if (activity == null) { return; }
            
            // Codes 4 and 7 start requests; 5 and 8 deliver rows; 118, 119 and 6 report failures.
            // Every result case ends the pull animation and dismisses the dialog.
            switch (msg.what) {
            // network failure
            case 118:
                activity.pullListView.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                ToastUtil.showToastText(activity, (String) msg.obj);
                break;
            // invalid token
            case 119:
                activity.pullListView.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                // The whole message is passed on; its obj holds the server's rspMsg or
                // msg_token_invalid.
                UserSession.logoutWithDialog(activity, msg);
                break;
            // refresh request
            case 4:
                activity.loadFirstPage();
                break;
                
            // load-more request
            case 7:
                activity.loadMore();
                break;
                
            // first page loaded
            case 5:
                activity.pullListView.setVisibility(View.VISIBLE);
                // Always non-null for codes posted by requestHistory; an empty list still clears
                // the rows.
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<HistoryItem> items = (ArrayList<HistoryItem>) msg.obj;
                    activity.adapter.replaceItems(items);
                }
                activity.pullListView.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                break;
            
            // next page loaded
            case 8:
                activity.pullListView.setVisibility(View.VISIBLE);
                if (msg.obj != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<HistoryItem> items = (ArrayList<HistoryItem>) msg.obj;
                    // Rows are added after the current ones, so the next loadMore count grows by
                    // the size of this page.
                    activity.adapter.appendItems(items);
                }
                activity.pullListView.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                break;
                
            // request failed
            case 6:
                activity.pullListView.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                // obj is null on the exception path and may be empty when the server sent no
                // rspMsg; both cases use msg_server_error.
                String failMsg = null;
                if (msg.obj != null) {
                    failMsg = (String) msg.obj;
                }
                if (TextUtils.isEmpty(failMsg)) {
                    failMsg = activity.getString(R.string.msg_server_error);
                }
                ToastUtil.showToastText(activity, failMsg);
                break;
            }
            
            super.handleMessage(msg);
        }
    }
    
    /**
     * Inner (non-static) so row clicks can call the activity's openDetail and the inflater can use
     * the activity as context.
     */
    class HistoryAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
        
        HistoryAdapter() {
            inflater = LayoutInflater.from(ActDuihuanHistory.this);
        }
        
        private void appendItems(ArrayList<HistoryItem> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        
        /**
         * Clears before adding, so a refresh never leaves rows from an older load.
         */
        private void replaceItems(ArrayList<HistoryItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        
        @Override
        public HistoryItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the server id lives in HistoryItem.itemId.
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            // Reuses a recycled row view when one is given; otherwise inflates a new row without
            // attaching it to the parent.
            if (root == null) {
                root = inflater.inflate(R.layout.item_dhjl, parent, false);
            }
            
            TextView descView = (TextView) root.findViewById(R.id.item_dhjl_desc_tv);
            TextView timeView = (TextView) root.findViewById(R.id.item_dhjl_time_tv);
            
            HistoryItem item = getItem(position);
            descView.setText(item.description);
            timeView.setText(item.time);
            
            // The item is stored in the row's tag each time it is bound, so a recycled view's
            // click reads the item it shows now, not the one it showed before.
            root.setTag(item);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same 800 ms debounce as the help button, tracked per row view.
                    Long lastClickTime = (Long) v.getTag(R.id.tag_last_click_time);
                    if (lastClickTime == null || (System.currentTimeMillis() - lastClickTime) > 800) {
                        v.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
                        HistoryItem item = (HistoryItem) v.getTag();
                        openDetail(item);
                    }
                }
            });
            return root;
        }
    }
    
    /**
     * One parsed row from the response's "data" array; missing fields are empty strings.
     */
    class HistoryItem {
        String itemId;
        String description;
        String time;
    }
}
