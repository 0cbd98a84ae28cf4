/*
 * Lists past week or month rankings, chosen by the "type" extra, pages them with pull-to-refresh,
 * and opens a detail screen when a row is tapped. onCreate and refreshListener both wrap a
 * RankRequest in message 77. RankHandler passes it to loadRankPage, whose worker thread runs
 * fetchRank. fetchRank posts message 79 with parsed rows, or 6, 118 or 119 on failure, and the
 * handler appends rows and ends the refresh indicator and progress dialog on the main thread. The
 * loading flag keeps to one request in flight, and the adapter's row count is the paging cursor.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.talvator.common.net.HttpClient;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActLishiYuebang extends BaseActvity {
    /**
     * Given its text in onCreate and set as the list's empty view for when the adapter has no
     * rows.
     */
    View emptyView;
    PullToRefreshListView pullList;
    ListView listView;
    RankAdapter adapter;
    RankHandler handler;

    /**
     * Carries a load request through message 77: what is the reply code (79 in this file), count
     * is the rows already shown, type is the ranking type.
     */
    class RankRequest {
        int what;
        String type;
        String count;
        String title;
        String label;
    }

    /**
     * Asks for the rows after those already shown: with 10 rows loaded, count is "10", so each
     * pull pages further back.
     */
    private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListeners.OnRefreshListener() {
        @Override
        public void onRefresh() {
            RankRequest request = new RankRequest();
            Message message = Message.obtain();
            request.what = 79;
            request.count = "" + adapter.getCount();
            request.type = adapter.type;
            message.what = 77;
            message.obj = request;
            handler.sendMessage(message);
            // Shown on the main thread; the handler dismisses it on codes 6, 118, 119 and 79.
            ProgressDialogUtil.showProgressDialog(ActLishiYuebang.this, R.string.progress_dialog_loading, R.string.waiting_loading);
        }
    };

    /**
     * Ignores taps on the same row view within 800 ms of the last accepted one, using a time
     * stored in the R.id.onclick tag. Example: after a tap at time t, a tap at t+500 is ignored
     * and one at t+900 opens the detail. Recycled views keep this tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long timeStamp = (Long) v.getTag(R.id.onclick);
            if (timeStamp == null || timeStamp != null && (System.currentTimeMillis() - timeStamp > 800)) {
                v.setTag(R.id.onclick, System.currentTimeMillis());
                // Both tags are set in getView on every bind, so they point to the row now shown.
                RankItem item = (RankItem) v.getTag();
                String type = (String) v.getTag(R.id.upvalue);
                openRankDetail(item, type);
            }
        }
    };

    /**
     * Set on the main thread and cleared on the worker once fetchRank returns; a request made
     * while it is true is dropped.
     */
    boolean loading = false;

    /**
     * @param skip          请求多少期之前的排行榜
     **/
    private void loadRankPage(final String rankingMethod, final String skip, final int next) {
        if (!loading) {
            loading = true;
            new Thread() {
                @Override
                public void run() {
                    fetchRank(rankingMethod, skip, next);
                    // Cleared after fetchRank has already posted its result or error message.
                    loading = false;
                }
            }.start();
        }
    }

    /**
     * Appends and never clears, so each page adds to the end of the list.
     */
    public void onRankLoaded(ArrayList<RankItem> result) {
        adapter.addItems(result);
        stopRefreshing();
    }

    public void stopRefreshing() {
        pullList.onRefreshComplete();
    }

    /**
     * @param skip         下一页
     * @param what         更新哪一页
     */
    protected void fetchRank(String rankingType1, String skip, int what) {
        try {
            JSONObject param = new JSONObject();
            param.put("upk", UserSession.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(this));
            param.put("token", UserSession.getToken());
            param.put("type", rankingType1);
            param.put("count", skip);

            JSONObject x = HttpClient.request(ApiEndpoints.getZhouyuebangPastListUrl(), "POST", param);
            // A missing code defaults to "-1", so the response counts as a failure.
            String code = JsonUtil.getStringOrDefault(x, "code", "-1");

            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.operation_failed);
                handler.sendMessage(msg);
                return;
            }

            // With no "ret" the state defaults to "0", which reaches the else branch and reports
            // the operation-failed text.
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(x, "ret", "{}"));

            String status = JsonUtil.getStringOrDefault(ret, "state", "0");

            if ("-1".equals(status)) {
                Message msg = Message.obtain();
                msg.what = 119;
                String rspMsg = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_session_error_auto_logout));
                msg.obj = rspMsg;
                handler.sendMessage(msg);
                return;
            }

            if ("1".equals(status)) {
                ArrayList<RankItem> list = new ArrayList<RankItem>();
                // Throws when "data" is missing or not an array, which the catch reports as
                // message 6.
                JSONArray arr = ret.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    RankItem block = new RankItem();
                    block.desc = JsonUtil.getStringOrDefault(item, "desc", "");
                    block.dueNo = JsonUtil.getStringOrDefault(item, "dueNo", "");
                    // The server key weekMonthListId is kept here and sent to the detail screen
                    // under the same key.
                    block.weekMonthId = JsonUtil.getStringOrDefault(item, "weekMonthListId", "");
                    list.add(block);
                }
                Message message = Message.obtain();
                message.what = what;
                message.obj = list;
                handler.sendMessage(message);
            } else {
                String rspMsg = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.operation_failed));
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            // No obj, so case 6 shows the fixed network-not-usable text.
            handler.sendMessage(msg);
        }
    }

    class RankItem {
        String dueNo;
        String desc;
        String weekMonthId;
    }

    /**
     * The detail screen gets the row's dueNo as its title and the row's type, which comes from the
     * adapter and matches the type used to load the list.
     */
    protected void openRankDetail(RankItem item, String rankingType) {
        Intent intent = new Intent();
        intent.setClass(ActLishiYuebang.this, ActViewHistoryZhouYueBang.class);
        intent.putExtra("title", item.dueNo);
        intent.putExtra("type", rankingType);
        intent.putExtra("weekMonthListId", item.weekMonthId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lishi_yuebang);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "type" extra "1" makes this the week form (往期周榜); otherwise it is the month form,
        // type "2". The type is sent on every request from this screen and passed to the detail screen.
        String rankType = "1".equals(getIntent().getStringExtra("type")) ? "1" : "2";
        ((TextView) findViewById(R.id.tv_title)).setText("1".equals(rankType) ? R.string.history_zhoubang : R.string.history_yuebang);
        // Created on the main thread before any message is posted, so results are handled there.
        handler = new RankHandler(this);
        adapter = new RankAdapter(rankType);
        pullList = (PullToRefreshListView) findViewById(R.id.list);
        listView = pullList.getRefreshableView();
        // Inflated with the list as parent only for layout params; attachToRoot is false.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_message, listView, false);
        TextView txt = (TextView) emptyView.findViewById(R.id.message_for_empty);
        txt.setText(getResources().getString(R.string.for_empty_easy_event_message));
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        pullList.setOnRefreshListener(refreshListener);
        // Same request as refreshListener; the adapter is new, so count is "0" and the first page
        // is asked for.
        RankRequest request = new RankRequest();
        Message message = Message.obtain();
        request.what = 79;
        request.count = "" + adapter.getCount();
        request.type = adapter.type;
        message.what = 77;
        message.obj = request;
        handler.sendMessage(message);
        ProgressDialogUtil.showProgressDialog(this, R.string.progress_dialog_loading, R.string.waiting_loading);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "history-yuebang-ActLishiYuebang");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "history-yuebang-ActLishiYuebang");
    }

    /**
     * type is fixed at construction and copied into every request and every row tag.
     */
    class RankAdapter extends BaseAdapter {
        ArrayList<RankItem> items;
        String type;

        RankAdapter(String inputType) {
            type = inputType;
            items = new ArrayList<RankItem>();
        }

        void addItems(ArrayList<RankItem> newRanks) {
            items.addAll(newRanks);
            notifyDataSetChanged();
        }

        @Override
        public RankItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views are reused; both texts and tags are reset on each bind.
            if (view == null) {
                view = LayoutInflater.from(ActLishiYuebang.this).inflate(R.layout.view_item_of_yuebang_or_quanjufuli, viewGroup, false);
            }
            TextView class_time = (TextView) view.findViewById(R.id.class_time);
            TextView descrip = (TextView) view.findViewById(R.id.desc);

            RankItem item = getItem(i);
            class_time.setText(item.dueNo);
            descrip.setText(item.desc);

            // Read back by itemClickListener: the plain tag is the RankItem and R.id.upvalue holds
            // the type.
            view.setTag(item);
            view.setTag(R.id.upvalue, type);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    }

    /**
     * Static, with a weak reference to the activity, so queued messages do not keep it alive; once
     * it is gone, messages are dropped.
     */
    private static class RankHandler extends Handler {
        WeakReference<ActLishiYuebang> activityRef;

        RankHandler(ActLishiYuebang activity) {
            activityRef = new WeakReference<ActLishiYuebang>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ActLishiYuebang thisActivity = activityRef.get();
            if (thisActivity == null) {
                return;
            }
            switch (msg.what) {
                // 请求出错
                case 6: {
                    thisActivity.stopRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(thisActivity, R.string.network_not_usable);
                }
                break;
                // 提示文字
                case 34: {
                    Object tip = msg.obj;
                    if (tip != null) {
                        ToastUtil.showToastText(thisActivity, (String) tip);
                    }
                }
                break;
                // 请求失败
                case 118: {
                    thisActivity.stopRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(thisActivity, (String) msg.obj);
                }
                break;
                // 登录失效
                case 119: {
                    thisActivity.stopRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(thisActivity, msg);
                }
                break;
                // 发起请求
                case 77: {
                    Object rawValue = msg.obj;
                    if (rawValue != null) {
                        RankRequest request = (RankRequest) rawValue;
                        thisActivity.loadRankPage(request.type, request.count, request.what);
                    }
                }
                break;
                // 请求结果
                case 79: {
                    Object rawValue = msg.obj;
                    if (rawValue != null) {
                        ArrayList<RankItem> newRanks = (ArrayList<RankItem>) rawValue;
                        // The time is saved in AppPreferences only when the page has at least one
                        // row.
                        if (newRanks.size() > 0) {
                            AppPreferences.saveHistoryYuebangLastTime(System.currentTimeMillis());
                        }
                        thisActivity.onRankLoaded(newRanks);
                    }
                    // Dismissed even when obj is null, so the dialog from the request closes.
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
            }
        }
    }


}
