/*
 * Shows the user's system notices in a pull-to-refresh list. All UI work goes through one Handler,
 * and network and database work runs on short worker threads. On open, the current user's cached
 * notice array is read from the local table_summary_tag table and shown, and a network refresh
 * starts 500 ms later. A successful refresh replaces the cached row and reloads the list from that
 * cache, while load-more sends the last row's time and appends the parsed reply directly. Workers
 * report back only through numbered messages, and volatile flags set on the UI thread keep at most
 * one refresh and one load-more running.
 */
package com.talvator.dgjqxc.act;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.ActionInfo;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.biz.ActionRouter;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知
 */
public class ActSystemMsg extends BaseActvity {

    /**
     * Pull wrapper whose inner ListView is kept in listView by onCreate; handler cases that end a
     * load clear its indicator through onRefreshComplete.
     */
    private PullToRefreshListView pullListView;
    private ListView listView;

    /**
     * Holds the rows shown in the list; items changes only in handler cases 3 and 8 on the UI
     * thread, and each change calls notifyDataSetChanged so the list redraws.
     */
    class MessageAdapter extends BaseAdapter {

        ArrayList<ActionInfo> items;
        LayoutInflater inflater;

        public MessageAdapter() {
            items = new ArrayList<>();
            this.inflater = LayoutInflater.from(ActSystemMsg.this);
        }

        /**
         * Used by load-more to add rows after the existing ones; an empty list still triggers a
         * redraw.
         */
        public void appendItems(ArrayList<ActionInfo> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Used after each cache read, so rows that load-more appended are dropped whenever the
         * cache is reloaded.
         */
        public void replaceItems(ArrayList<ActionInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Returns null for any index outside the list instead of throwing. loadMoreMessages relies
         * on this: on an empty list it asks for index 0 - 1 = -1 and gets null.
         */
        @Override
        public ActionInfo getItem(int i) {
            if (i < items.size() && i >= 0) {
                return items.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses convertView when one is given and fills in title, content and date. The flag is
         * shown only for rows that lead somewhere, meaning a reward code or a non-empty url. The
         * ActionInfo is stored as the view's tag so itemClickListener can read it back.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ActionInfo actionInfo = items.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_item, viewGroup, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            TextView contentView = (TextView) convertView.findViewById(R.id.content);
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            View flag = convertView.findViewById(R.id.flag);

            titleView.setText(actionInfo.title);
            contentView.setText(actionInfo.content);
            // time must be a decimal long string; anything else leaves the time blank.
            try {
                timeView.setText(DateUtils.formatTime(Long.parseLong(actionInfo.time), "yyyy-MM-dd"));
            } catch (NumberFormatException e) {
                timeView.setText("");
            }

            if (ActionRouter.isRewardCode(actionInfo)) {
                flag.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(actionInfo.url)) {
                flag.setVisibility(View.VISIBLE);
            } else {
                flag.setVisibility(View.GONE);
            }

            // The plain tag holds the row data, while the keyed tag item_last_click_ts is kept
            // apart for the tap debounce; a reused view keeps its old timestamp.
            convertView.setTag(actionInfo);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }
    }

    /**
     * Created in onCreate before the first message is sent, so every handler case can use it.
     */
    MessageAdapter adapter;

    /**
     * Runs on the thread that built the activity, so every view and adapter change funnels through
     * here. Case 2 starts a cache read and 3 shows its result. Cases 4 and 7 start a refresh or a
     * load-more, and 5 and 8 report their success. Cases 6 and 118 are failures, and 119 is a
     * server state of -1, whose message is handed to logoutWithDialog.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    loadCachedMessages();
                    break;
                case 3:
                    pullListView.onRefreshComplete();
                    // Raw cast: CacheLoader always posts an ArrayList of ActionInfo here, empty
                    // when the cache is missing or unreadable.
                    adapter.replaceItems((ArrayList) msg.obj);
                    break;
                case 4:
                    refreshMessages();
                    break;
                case 5:
                    // A refresh writes the new list only to the database, so the screen is updated
                    // by reading the cache again through case 2 and then 3.
                    handler.sendEmptyMessage(2);
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(ActSystemMsg.this, R.string.success);
                    break;
                case 6:
                    pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(ActSystemMsg.this, R.string.load_failed);
                    break;
                case 7:
                    loadMoreMessages();
                    break;
                case 8:
                    // obj is null when 8 came from sendEmptyMessage because there was no last
                    // row. The indicator and dialog are still cleared.
                    if (msg.obj != null) {
                        ArrayList<ActionInfo> content = (ArrayList<ActionInfo>) msg.obj;
                        adapter.appendItems(content);
                        // Scrolls the list by 200 px over 100 ms so the newly appended rows come
                        // into view.
                        listView.smoothScrollBy(200, 100);
                    }
                    pullListView.onRefreshComplete();
                    ToastUtil.showToastResId(ActSystemMsg.this, R.string.success);
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    pullListView.onRefreshComplete();
                    String message = (String) msg.obj;
                    ToastUtil.showToastText(ActSystemMsg.this, message);
                    break;
                case 119:
                    UserSession.logoutWithDialog(ActSystemMsg.this, msg);
                    pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Both pull callbacks only post a message, so each fetch is started from the handler and not
     * from inside the widget's callback.
     */
    private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListeners.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(4);
        }
    };

    private PullRefreshListeners.OnRefreshListener loadMoreListener = new PullRefreshListeners.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(7);
        }
    };

    /**
     * Set on the UI thread before the worker starts, and cleared by the worker once
     * fetchLatestMessages returns, whatever the outcome. A pull while it is set starts nothing.
     */
    private volatile boolean loading = false;

    private void refreshMessages() {
        if (!loading) {
            loading = true;
            new Thread() {
                @Override
                public void run() {
                    fetchLatestMessages();
                    loading = false;
                }
            }.start();
        }
    }

    /**
     * Same guard for load-more, cleared after fetchMessagesBefore returns.
     */
    protected volatile boolean loadingMore = false;

    private void loadMoreMessages() {
        if (!loadingMore) {
            loadingMore = true;
            // Taken on the UI thread, where the adapter list is changed, and handed to the worker;
            // null when the list is empty.
            final ActionInfo last = adapter.getItem(adapter.getCount() - 1);
            new Thread() {
                @Override
                public void run() {
                    fetchMessagesBefore(last);
                    loadingMore = false;
                }
            }.start();
        }
    }

    /**
     * Asks for the newest page by sending time "0". A code other than "200" posts 118 with the
     * network error text. Inside a 200 reply, ret is parsed as an object whose state picks the
     * outcome: -1 logs out, 1 stores the list, and anything else posts 6. A missing state counts
     * as "0", so it also posts 6.
     */
    protected void fetchLatestMessages() {
        try {
            JSONObject jReqData = new JSONObject();
            jReqData.put("upk", UserSession.getUserId());
            jReqData.put("deviceType", "1");
            jReqData.put("deviceId", DeviceUtils.getDeviceId(this));
            jReqData.put("token", UserSession.getToken());
            jReqData.put("time", "0");

            JSONObject jo = HttpClient.request(ApiEndpoints.getMsgSystemListUrl(), "POST", jReqData);
            String code = JsonUtil.getStringOrDefault(jo, "code", "-1");
            if ("200".equals(code)) {
                String ret = JsonUtil.getStringOrDefault(jo, "ret", "{}");
                JSONObject jret = new JSONObject(ret);

                String state = JsonUtil.getStringOrDefault(jret, "state", "0");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg", getString(R.string.failed));
                    handler.sendMessage(msg);
                    return;
                } else if ("1".equals(state)) {
                    JSONArray list = jret.getJSONArray("data");
                    if (list != null) {
                        DbManager instance = DbManager.getInstance();
                        // Deletes this user's earlier cache entry before the new row is inserted.
                        // The where clause comes from a string resource, formatted with the user
                        // id, and the id is also bound as its argument.
                        String sql = String.format(getString(R.string.sql_delete_template_table_summary_tag), UserSession.getUserId());
                        instance.delete("table_summary_tag", sql, new String[] { UserSession.getUserId() });

                        // The key includes the user id, so caches of different users stay apart.
                        String tag = "system_msg_v1_" + UserSession.getUserId();

                        ContentValues values = new ContentValues();
                        values.put("tag", tag);
                        // The raw JSON array text is stored, and CacheLoader parses it again when
                        // the list is reloaded.
                        values.put("data", list.toString());
                        instance.insert("table_summary_tag", values);

                        // A successful refresh marks all system notices as read by saving
                        // systemCount as "0".
                        UnreadCount msgTips = UserSession.getUserMsgTips();
                        msgTips.systemCount = "0";
                        UserSession.setUserMsgTips(msgTips.toJson());
                    }
                    // Posted only after the database write, so the cache reload that case 5 starts
                    // sees the new row.
                    handler.sendEmptyMessage(5);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg", getString(R.string.load_fail_msg));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse, database or network exception ends in case 6, which clears the dialog and
            // the indicator.
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Requests the page after the last shown row by sending that row's time as the cursor. It
     * parses the reply itself and posts the rows with 8, leaving the cache untouched. Codes and
     * states are handled as in fetchLatestMessages.
     */
    protected void fetchMessagesBefore(ActionInfo last) {
        if (last == null) {
            handler.sendEmptyMessage(8);
            return;
        }

        try {
            JSONObject jReqData = new JSONObject();
            jReqData.put("upk", UserSession.getUserId());
            jReqData.put("deviceType", "1");
            jReqData.put("deviceId", DeviceUtils.getDeviceId(this));
            jReqData.put("token", UserSession.getToken());
            jReqData.put("time", last.time);

            JSONObject jo = HttpClient.request(ApiEndpoints.getMsgSystemListUrl(), "POST", jReqData);
            String code = JsonUtil.getStringOrDefault(jo, "code", "-1");
            if ("200".equals(code)) {
                String ret = JsonUtil.getStringOrDefault(jo, "ret", "{}");
                JSONObject jret = new JSONObject(ret);

                String state = JsonUtil.getStringOrDefault(jret, "state", "0");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg", getString(R.string.failed));
                    handler.sendMessage(msg);
                    return;
                } else if ("1".equals(state)) {

                    ArrayList<ActionInfo> items = new ArrayList<ActionInfo>();
                    JSONArray array = jret.getJSONArray("data");

                    if (array != null) {
                        for (int i = 0, n = array.length(); i < n; i++) {
                            JSONObject jo2 = array.getJSONObject(i);
                            // getString throws when title, content or time is absent. The catch
                            // below then reports a load failure.
                            String title = jo2.getString("title");
                            String content = jo2.getString("content");
                            // get followed by toString accepts time as either a JSON number or a
                            // string, so 1700 and "1700" both become "1700".
                            String time = jo2.get("time").toString();
                            String url = null;
                            // A url that is missing or JSON null stays Java null, which the
                            // adapter's isEmpty check treats as no link.
                            if (!jo2.isNull("url"))
                                url = jo2.getString("url");
                            // msgType falls back to "-1" here, whereas CacheLoader falls back to
                            // an empty string.
                            String msgType = JsonUtil.getStringOrDefault(jo2, "msgType", "-1");
                            JSONObject param = null;
                            // param is kept only when the key is present and not JSON null.
                            if (jo2.has("param") && !jo2.isNull("param")) {
                                param = jo2.getJSONObject("param");
                            }
                            ActionInfo item = new ActionInfo(title, content, time, url, msgType, param);
                            items.add(item);
                        }
                    }

                    // An empty data array still posts 8 with an empty list, which appends nothing
                    // but reports success.
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.obj = items;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(jret, "rspMsg", getString(R.string.load_fail_msg));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Posts 6, which clears the dialog and indicator and reports the failure.
            handler.sendEmptyMessage(6);
        }
    }

    protected void loadCachedMessages() {
        // The 3 tells CacheLoader to post its result to the handler case that replaces the list.
        new CacheLoader(3).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.sys_notify);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new MessageAdapter();
        pullListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnLoadMoreListener(loadMoreListener);
        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        // Same web view launch as itemClickListener, but without the reward-code branch and with
        // the row title also passed as shareDesc.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionInfo ai = adapter.getItem(position);

                if (!TextUtils.isEmpty(ai.url)) {
                    Intent intent = new Intent();
                    intent.setClass(ActSystemMsg.this, ActWebView.class);
                    if (ai.url.contains("?"))
                        intent.putExtra("url", ai.url + "&upk=" + UserSession.getUserId());
                    else
                        intent.putExtra("url", ai.url + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.sys_notify));
                    intent.putExtra("shareDesc", ai.title);
                    ActSystemMsg.this.startActivity(intent);
                }
            }
        });

        // Cached rows are requested at once and the network refresh 500 ms later. The isFinishing
        // check skips the dialog and the fetch if the activity is already closing by then.
        handler.sendEmptyMessage(2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ProgressDialogUtil.showProgressDialog(ActSystemMsg.this, R.string.loading, R.string.please_wait);
                    handler.sendEmptyMessage(4);
                }
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog left open by the delayed refresh or by a fetch still running before
        // the activity goes away.
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Handles taps on rows through the listener that getView sets. A tap less than 1000 ms after
     * the last accepted tap on the same view is dropped. For example, after an accepted tap at
     * 5000 ms, one at 5800 ms is ignored and the stored time stays 5000, so a tap at 6001 ms goes
     * through.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /// 防止连点
            Long ts = (Long) view.getTag(R.id.item_last_click_ts);
            if (ts == null || (System.currentTimeMillis() - ts) > 1000) {
                view.setTag(R.id.item_last_click_ts, System.currentTimeMillis());
            } else {
                return;
            }
            ActionInfo ai = (ActionInfo) view.getTag();

            // Reward codes go to ActionRouter even when the row also has a url. Otherwise a url
            // opens ActWebView with the user id added as upk, joined with & when the url already
            // has a query, so "page?a=1" becomes "page?a=1&upk=" plus the id.
            if (ActionRouter.isRewardCode(ai)) {
                ActionRouter.route(ActSystemMsg.this, ai);
            } else if (!TextUtils.isEmpty(ai.url)) {
                Intent intent = new Intent();
                intent.setClass(ActSystemMsg.this, ActWebView.class);
                if (ai.url.contains("?"))
                    intent.putExtra("url", ai.url + "&upk=" + UserSession.getUserId());
                else
                    intent.putExtra("url", ai.url + "?upk=" + UserSession.getUserId());
                intent.putExtra("title", getString(R.string.sys_notify));
                ActSystemMsg.this.startActivity(intent);
            }

        }
    };

    /**
     * Reads the current user's cached array off the UI thread and posts the parsed rows to the
     * handler case given as what.
     */
    private class CacheLoader extends Thread {

        private int what;

        CacheLoader(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            String sql = getResources().getString(R.string.sql_template_table_summary_tag);
            sql = String.format(sql, UserSession.getUserId());

            ArrayList<ActionInfo> items = new ArrayList<ActionInfo>();
            String response = null;

            DbManager instance = DbManager.getInstance();
            // Only the first column of the first row is read; with no cursor or no row, response
            // stays null and an empty list is posted.
            Cursor cursor = instance.rawQuery(sql, new String[] { UserSession.getUserId() });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    response = cursor.getString(0);
                }
                cursor.close();
            }

            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        // Missing fields are read with empty-string defaults, not with getString
                        // as in the network parse.
                        String title = JsonUtil.getStringOrDefault(jo, "title", "");
                        String content = JsonUtil.getStringOrDefault(jo, "content", "");
                        String time = JsonUtil.getStringOrDefault(jo, "time", "");
                        String url = JsonUtil.getStringOrDefault(jo, "url", "");
                        String msgType = JsonUtil.getStringOrDefault(jo, "msgType", "");
                        JSONObject param = null;
                        if (jo.has("param") && !jo.isNull("param")) {
                            param = jo.getJSONObject("param");
                        }
                        ActionInfo ai = new ActionInfo(title, content, time, url, msgType, param);
                        items.add(ai);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = items;
            handler.sendMessage(msg);
        }
    }

    /**
     * Paired with markLoad in onResume, both using the same tag string.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "systemmsg-ActSystemMsg");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "systemmsg-ActSystemMsg");
    }
}
