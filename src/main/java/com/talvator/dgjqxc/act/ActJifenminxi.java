/*
 * Shows the signed-in user's score history as a paged list, with the current score in a header.
 * The list starts empty and no rows are loaded on the UI thread: onCreate posts message 4 and each
 * pull-to-refresh posts message 7, and ScoreHandler turns these into loadFirstPage or
 * loadNextPage. Each load starts a worker thread that runs loadScoreDetail, which posts its
 * outcome back to ScoreHandler as a result code (5 or 8) or an error code (6, 118, 119). The
 * handler then replaces or appends adapter rows and refreshes the score text on the main thread.
 * The shared loading flag keeps to one request at a time.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActJifenminxi extends BaseActvity {
    /**
     * Holds every row shown so far; its count is the paging cursor for the next request.
     */
    private ScoreAdapter adapter;
    PullToRefreshListView listView;
    ScoreHandler handler;
    /**
     * Set on the main thread before a worker starts and cleared on the worker after
     * loadScoreDetail returns; a load asked for while it is true is dropped, not queued.
     */
    boolean loading = false;

    /**
     * One history row, filled from the JSON keys desc, time and score; a missing key gives an
     * empty string.
     */
    class ScoreItem {
        public String desc;
        public String time;
        public String score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jifenmingxi);
        // Created on the main thread in onCreate, so its messages run there; it must exist before
        // the refresh listener or the first-page message can post to it.
        handler = new ScoreHandler(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActJifenminxi.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.my_jifenminxi);
        ((TextView) findViewById(R.id.jifen_value)).setText(UserSession.getGrade());
        adapter = new ScoreAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // A pull posts message 7, which becomes loadNextPage, so pulling pages forward and does
        // not reload from the start.
        listView.setOnRefreshListener(new PullRefreshListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉到底刷新
                handler.sendEmptyMessage(7);
            }
        });
        listView.getRefreshableView().setAdapter(adapter);
        // 加载第一页
        handler.sendEmptyMessage(4);
    }


    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(ActJifenminxi.this, "levelDetail-ActJifenminxi");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(ActJifenminxi.this, "levelDetail-ActJifenminxi");
    }

    /**
     * Runs on a worker thread and does not touch views; it reports only through handler. cursor is
     * the number of rows already shown, and next is the message code for success (5 replaces rows,
     * 8 appends them). A non-200 code gives 118, state -1 gives 119, state 0 gives 6 with the
     * server text, and any exception gives 6 with no text.
     */
    private void loadScoreDetail(int cursor, final int next) {
        try {
            JSONObject param = new JSONObject();
            param.put("upk", UserSession.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(this));
            param.put("token", UserSession.getToken());
            // Sent as a string: with 20 rows already shown, count is "20".
            param.put("count", "" + cursor);

            JSONObject x = HttpClient.request(ApiEndpoints.getVipScoreHistoryUrl(), "POST", param);
            // A missing code defaults to "-1", which fails the "200" check and is reported as an
            // operation failure.
            String code = JsonUtil.getStringOrDefault(x, "code", "-1");

            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.operation_failed);
                handler.sendMessage(msg);
                return;
            }
            // With no "ret" the body is "{}", so state defaults to "0" and message 6 carries an
            // empty rspMsg, which the handler replaces with the network message.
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
            if ("0".equals(status)) {
                String rspMsg = JsonUtil.getStringOrDefault(ret, "rspMsg", "");
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(status)) {
                ArrayList<ScoreItem> list = new ArrayList<ScoreItem>();
                String vipScore = JsonUtil.getStringOrDefault(ret, "vipScore", "0");
                // A present but empty vipScore is stored as "0" rather than an empty header.
                if (TextUtils.isEmpty(vipScore)) {
                    vipScore = "0";
                }
                // getJSONArray throws when "data" is missing or not an array; the catch below
                // reports that as message 6.
                JSONArray arr = ret.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    ScoreItem block = new ScoreItem();
                    block.desc = JsonUtil.getStringOrDefault(item, "desc", "");
                    block.time = JsonUtil.getStringOrDefault(item, "time", "");
                    block.score = JsonUtil.getStringOrDefault(item, "score", "");
                    list.add(block);
                }
                // Stored before the message is posted, so refreshScoreText in the handler reads
                // the new score.
                UserSession.setGrade(vipScore);
                Message message = Message.obtain();
                message.what = next;
                message.obj = list;
                handler.sendMessage(message);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No obj is set, so case 6 falls back to the network-not-usable text.
            handler.sendEmptyMessage(6);
        }
    }

    private void refreshScoreText() {
        ((TextView) findViewById(R.id.jifen_value)).setText(UserSession.getGrade());
    }

    private void loadFirstPage() {
        if (!loading) {
            loading = true;
            new Thread() {
                @Override
                public void run() {
                    loadScoreDetail(0, 5);
                    // Cleared only after the result message has been posted, so the handler may
                    // process the result while the flag is still true.
                    loading = false;
                }
            }.start();
        }
    }

    private void loadNextPage() {
        if (!loading) {
            loading = true;
            // Read on the main thread before the worker starts: with 15 rows shown, the request
            // asks from count "15".
            final int cursor = adapter.getCount();
            new Thread() {
                @Override
                public void run() {
                    loadScoreDetail(cursor, 8);
                    loading = false;
                }
            }.start();
        }
    }

    class ScoreAdapter extends BaseAdapter {
        ArrayList<ScoreItem> items;
        LayoutInflater inflater;

        ScoreAdapter() {
            items = new ArrayList<ScoreItem>();
            inflater = LayoutInflater.from(ActJifenminxi.this);
        }

        /**
         * Used for message 8, so the next cursor becomes the old count plus the new page size.
         */
        public void appendItems(ArrayList<ScoreItem> newOnes) {
            items.addAll(newOnes);
            adapter.notifyDataSetChanged();
        }

        /**
         * Used for message 5, so a first-page load discards earlier rows instead of adding
         * duplicates.
         */
        public void replaceItems(ArrayList<ScoreItem> newItems) {
            items.clear();
            items.addAll(newItems);
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; all three texts are set on every bind, so no value from an
            // earlier row stays.
            if (view == null) {
                view = inflater.inflate(R.layout.item_of_jifen_online, viewGroup, false);
            }
            TextView timeText = (TextView) view.findViewById(R.id.time);
            TextView descText = (TextView) view.findViewById(R.id.desc);
            TextView scoreText = (TextView) view.findViewById(R.id.jifen_value);
            ScoreItem item = items.get(i);
            timeText.setText(item.time);
            descText.setText(item.desc);
            scoreText.setText(item.score);
            return view;
        }
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished activity alive; once it is collected, messages are dropped.
     */
    static class ScoreHandler extends Handler {
        WeakReference<ActJifenminxi> activityRef;

        ScoreHandler(ActJifenminxi activity) {
            activityRef = new WeakReference<ActJifenminxi>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ActJifenminxi thisActivity = activityRef.get();
            if (thisActivity == null) {
                return;
            }
            switch (msg.what) {
                // 请求出错
                case 6: {
                    Object tip = msg.obj;
                    // Takes obj as a String; the exception path sends none, so it falls to the
                    // resource text.
                    if (tip != null && !TextUtils.isEmpty((String) tip)) {
                        ToastUtil.showToastText(thisActivity, (String) msg.obj);
                    } else {
                        ToastUtil.showToastResId(thisActivity, R.string.network_not_usable);
                    }
                    thisActivity.listView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // 请求失败
                case 118: {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(thisActivity, (String) msg.obj);
                    thisActivity.listView.onRefreshComplete();
                }
                break;
                // 登录失效
                case 119: {
                    ProgressDialogUtil.dismissProgressDialog();
                    // Passes the whole message, whose obj holds the server's rspMsg or the default
                    // logout text.
                    UserSession.logoutWithDialog(thisActivity, msg);
                }
                break;
                case 4: {
                    thisActivity.loadFirstPage();
                }
                break;
                case 7: {
                    thisActivity.loadNextPage();
                }
                break;
                // 第一页结果
                case 5: {
                    Object rawValue = msg.obj;
                    if (rawValue != null) {
                        // Only loadScoreDetail sends code 5, always with an ArrayList of
                        // ScoreItem, which makes this unchecked cast hold.
                        ArrayList<ScoreItem> newItems = (ArrayList<ScoreItem>) rawValue;
                        thisActivity.adapter.replaceItems(newItems);
                    }
                    thisActivity.refreshScoreText();
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // 下一页结果
                case 8: {
                    Object rawValue = msg.obj;
                    if (rawValue != null) {
                        ArrayList<ScoreItem> newOnes = (ArrayList<ScoreItem>) rawValue;
                        thisActivity.adapter.appendItems(newOnes);
                    }
                    // Runs even when obj is null, so the header always matches the stored score
                    // after a page.
                    thisActivity.refreshScoreText();
                    thisActivity.listView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
            }
            super.handleMessage(msg);
        }
    }

}
