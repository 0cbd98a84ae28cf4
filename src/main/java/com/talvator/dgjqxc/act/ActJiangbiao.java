/*
 * Shows a local table of issue records, each holding seven single-character numbers and a sum,
 * lets the user search that table, and keeps it in step with a server. Worker threads and an
 * AsyncTask read the local database or call the server, then post their results to MessageHandler
 * as numbered messages, so adapters and views are only changed by handler code on the main thread.
 * Start-up runs a chain of messages: 78 fetches the action list, 79 stores it and sends 4, 4 syncs
 * with the server, 5 or 6 reports the outcome, and 5 triggers 2, which reloads the list through 3.
 * The fields endIssue, latestIssue and selectedIssue are shared by the loaders and the row
 * builders. They decide which rows are queried and how each row is coloured.
 */
package com.talvator.dgjqxc.act;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ActionInfo;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.NumberSummary;
import com.talvator.lottery.biz.ActionRouter;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two panes live in one layout: the record list (dgjqxc_srollview) and the search results
 * (dgjqxc_summary). Each place that switches between them shows one pane and hides the other.
 */
public class ActJiangbiao extends BaseActvity {
    /**
     * Only a result that comes back with this request code and RESULT_OK changes endIssue in
     * onActivityResult.
     */
    private int requestCode = 1;
    /**
     * Created in onCreate. Every worker thread posts its result here instead of touching views
     * itself.
     */
    private MessageHandler handler;
    /**
     * Pull list that wraps listView. Its two callbacks load older rows at the top or choose
     * between paging and syncing at the bottom.
     */
    PullToRefreshListView recordPullView;
    RecordAdapter recordAdapter;
    ListView listView;
    /**
     * Inner ListView of summaryPullView. The search-result handlers move its selection after each
     * page is appended.
     */
    ListView summaryListView;
    PullToRefreshListView summaryPullView = null;
    SearchResultAdapter searchAdapter;

    /**
     * Issue picked from a search result. buildRecordView paints the row with this issue yellow.
     * The field starts empty, so no row is highlighted until a pick is made.
     */
    private String selectedIssue = "";
    private String lastIssue = "";

    /**
     * Wires the search box, the back button and both pull lists, then schedules two delayed steps.
     * After 100 ms the progress dialog opens and message 78 starts the start-up chain. After 300
     * ms the soft keyboard is hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dgjqxc_jiangbiao3);
        AnalyticsEvents.reportSlot004(this);

        // The handler is constructed on the main thread, so it binds to the main Looper and every
        // handleMessage call runs there.
        handler = new MessageHandler(this);

        searchBox = (EditText) findViewById(R.id.dgjqxc_search_box);
        // Only afterTextChanged does any work. The other two callbacks are required by the
        // interface and are left empty.
        searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Clearing the box cancels any running search. A cancelled AsyncTask does not
                // reach onPostExecute, so it cannot flip the panes back afterwards. The record
                // pane is then shown again.
                if (TextUtils.isEmpty(key)) {
                    if (searchTask != null) {
                        searchTask.cancel(true);
                    }
                    findViewById(R.id.dgjqxc_srollview).setVisibility(View.VISIBLE);
                    findViewById(R.id.dgjqxc_summary).setVisibility(View.GONE);
                } else {
                    // Each non-empty edit starts a new search from offset 0 and cancels the
                    // previous one inside startSearch.
                    startSearch(key);
                }
            }
        };
        searchBox.addTextChangedListener(searchWatcher);

        findViewById(R.id.dgjqxc_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both adapters are created before their lists are set up. Their constructors read colours
        // from resources, which needs the activity's Context.
        recordAdapter = new RecordAdapter();
        searchAdapter = new SearchResultAdapter();

        recordPullView = (PullToRefreshListView) findViewById(R.id.dgjqxc_record_listview);
        // Pulling down sends message 0 to load earlier rows. Pulling up is handled by
        // bottomLoadListener, which either widens the local window or syncs.
        recordPullView.setOnRefreshListener(topRefreshListener);
        recordPullView.setOnLoadMoreListener(bottomLoadListener);
        listView = recordPullView.getRefreshableView();

        listView.setAdapter(recordAdapter);

        summaryPullView = (PullToRefreshListView) findViewById(R.id.dgjqxc_summary_listview);
        // Only load-more is wired on the summary list. Reaching its end sends 74, which fetches
        // the next page of search results for the same keyword.
        summaryPullView.setOnLoadMoreListener(headerRefreshListener);
        summaryListView = summaryPullView.getRefreshableView();
        // Inflated with attachToRoot set to false. ListView shows this view instead of rows
        // whenever the search adapter reports a count of zero.
        View emptyStateView = LayoutInflater.from(this).inflate(
                R.layout.dgjqxc_jiangbiao_searchresult_empty_state, summaryListView, false);
        summaryListView.setEmptyView(emptyStateView);
        summaryListView.setAdapter(searchAdapter);

        // Message 78 begins the chain 78, 79, 4, then 5 or 6. Messages 5, 6 and 119 are the ones
        // in the handler that dismiss the dialog opened here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.showProgressDialog(ActJiangbiao.this, R.string.progress_title, R.string.now_load);
                handler.sendEmptyMessage(78);
            }
        }, 100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // postDelayed already runs this Runnable on the main Looper, so runOnUiThread
                // executes the hide immediately rather than queuing it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.hideKeyboard(ActJiangbiao.this);
                    }
                });
            }
        }, 300);
    }

    /**
     * Reads rows from offset 0 up to endIssue and posts them as message 3. That message replaces
     * the whole adapter list, so rows added earlier by paging are dropped.
     */
    private void loadLatestRecords() {
        PrependRecordsThread thread = new PrependRecordsThread(0, endIssue, 3);
        thread.start();
    }

    /**
     * Static, holding the activity through a WeakReference, so queued and delayed messages do not
     * keep the activity reachable. Once the activity has been collected, every message is ignored.
     */
    static class MessageHandler extends Handler {
        WeakReference<ActJiangbiao> activityRef;

        MessageHandler(ActJiangbiao activity) {
            activityRef = new WeakReference<ActJiangbiao>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActJiangbiao activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Routing: 0 calls loadOlderRecords, 1 prepends rows, 2 calls loadLatestRecords, 3
            // replaces rows, 4 starts a sync, 5 and 6 end a sync, 74 loads more search results, 76
            // and 77 page forward, 78 and 79 fetch and store actions, 119 ends the session.
            switch (msg.what) {
                case 0:
                    activity.loadOlderRecords();
                    return;
                // Sent by fetchActions when the server state is -1. msg.obj carries the server's
                // rspMsg text, or the token-expired string when that text is missing. The progress
                // dialog is closed before the logout dialog is shown.
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(activity, msg);
                    return;
                case 2:
                    activity.loadLatestRecords();
                    return;
                case 76:
                    activity.loadNextPage();
                    return;
                case 72:
                    activity.startSearch((String) msg.obj);
                    return;
                case 73:
                    activity.findViewById(R.id.dgjqxc_srollview).setVisibility(View.GONE);
                    activity.findViewById(R.id.dgjqxc_summary).setVisibility(View.VISIBLE);
                    activity.searchAdapter.setResults((ArrayList) msg.obj);
                    ProgressDialogUtil.dismissProgressDialog();
                    return;
                // Comes from the summary list's load-more pull, through headerRefreshListener.
                case 74:
                    activity.loadMoreSearch();
                    return;
                case 75:
                    ArrayList<NumberSummary> list = (ArrayList<NumberSummary>) msg.obj;
                    final int offset = list.size();
                    activity.searchAdapter.appendResults(list);
                    activity.summaryListView.setSelection(offset - 1);
                    activity.summaryPullView.onRefreshComplete();
                    ToastUtil.showToastResId(activity, R.string.view_info);

                    ProgressDialogUtil.dismissProgressDialog();
                    return;
                // Result of loadLatestRecords. The list is replaced, scrolled to its last row and
                // its refresh state ended. The record pane is shown again, which also returns the
                // screen from search results after an issue has been picked.
                case 3:
                    activity.recordAdapter.replaceRecords((ArrayList<NumberSummary>) msg.obj);
                    final int last = activity.recordAdapter.getCount();
                    activity.listView.setSelection(last - 1);
                    activity.recordPullView.onRefreshComplete();

                    activity.findViewById(R.id.dgjqxc_srollview).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.dgjqxc_summary).setVisibility(View.GONE);
                    try {
                        // The header names the issue after the newest local one. For example,
                        // latestIssue "118" gives 119. A non-numeric value throws
                        // NumberFormatException, which is caught, and the header keeps its old
                        // text.
                        if(!TextUtils.isEmpty(activity.latestIssue)){
                            Integer i = Integer.parseInt(activity.latestIssue);
                            i = i + 1;
                            activity.recordAdapter.setHeaderText(activity.getString(R.string.search_on_period, i.toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Sent after the action list is stored, and by bottomLoadListener when there is
                // nothing further to show locally.
                case 4:
                    activity.startSync();
                    return;
                // Rows from loadOlderRecords go in front of the existing ones. Selecting offset0 -
                // 1 leaves the view on the last inserted row, just above the row that was first
                // before. For example, 30 new rows give selection 29, so the list does not jump to
                // the top.
                case 1:
                    ArrayList<NumberSummary> list0 = (ArrayList<NumberSummary>) msg.obj;
                    final int offset0 = list0.size();
                    activity.recordAdapter.prependRecords(list0);
                    activity.listView.setSelection(offset0 - 1);
                    activity.recordPullView.onRefreshComplete();
                    ToastUtil.showToastResId(activity, R.string.view_info);
                    return;
                // appendRecords skips issues that are already listed, so overlapping windows from
                // repeated forward pages add no duplicate rows.
                case 77:
                    activity.recordAdapter.appendRecords((ArrayList<NumberSummary>) msg.obj);
                    activity.recordPullView.onRefreshComplete();
                    ToastUtil.showToastResId(activity, R.string.view_info);
                    return;
                // Sync succeeded. Message 2 reloads the local list so that newly stored issues
                // appear, and the start-up dialog is closed.
                case 5:
                    activity.handler.sendEmptyMessage(2);
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(activity, R.string.view_info);
                    return;
                // Runs the network call on its own thread, because this handler runs on the main
                // thread.
                case 78:
                    activity.fetchActionsAsync();
                    return;
                // Reached on each exit path of fetchActions, with the parsed list or with null.
                // setActions treats null as an empty list. Message 4 then starts the sync, so the
                // start-up chain continues whether or not the fetch worked.
                case 79:
                    activity.recordAdapter.setActions((ArrayList<ActionEntry>) msg.obj);
                    activity.handler.sendEmptyMessage(4);
                    return;
                // Sync failed or threw an exception. The toast, the end of the pull state and the
                // dialog dismissal let the user try again with another pull.
                case 6:
                    ToastUtil.showToastResId(activity, R.string.toast_loading_failed);
                    activity.recordPullView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    return;
            }
        }
    }

    /**
     * Called only from the thread started in fetchActionsAsync. It needs HTTP-level code "200",
     * then state "1" inside the nested ret JSON text. State "-1" also sends the session message
     * 119. Each exit path sends one message 79 so that the sync still starts.
     */
    private void fetchActions() {
        try {
            JSONObject jb = new JSONObject();
            // RemoveRecordThread and syncFromServer send the same four identity fields: upk,
            // deviceType "1", deviceId and token.
            jb.put("upk", UserSession.getUserId());
            jb.put("deviceType", "1");
            jb.put("deviceId", DeviceUtils.getDeviceId(this));
            jb.put("token", UserSession.getToken());

            JSONObject result = HttpClient.request(ApiEndpoints.getRecommandInfoUrl(), "POST", jb);
            // A missing code defaults to "-1", which fails the check, so a response without a code
            // takes the same path as a server error.
            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if (!"200".equals(code)) {
                handler.sendEmptyMessage(79);
                return;
            }

            // ret is a JSON string inside the response and is parsed a second time. A missing ret
            // becomes "{}", whose state defaults to "0", and falls through to the plain 79 at the
            // end.
            String msg = JsonUtil.getStringOrDefault(result, "ret", "{}");
            JSONObject ret = new JSONObject(msg);
            String returnCode = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("1".equals(returnCode)) {
                ArrayList<ActionEntry> actions = new ArrayList<ActionEntry>();
                JSONArray jsonArr = ret.getJSONArray("data");
                for (int i = 0; i < jsonArr.length(); i++) {
                    ActionEntry item = new ActionEntry();
                    JSONObject act = jsonArr.getJSONObject(i);
                    item.id = JsonUtil.getStringOrDefault(act, "id", "");
                    item.action = JsonUtil.getStringOrDefault(act, "action", "");
                    item.desc = JsonUtil.getStringOrDefault(act, "desc", "");
                    item.url = JsonUtil.getStringOrDefault(act, "url", "");

                    // Entries without an id or a desc are dropped. The id is reported when the
                    // action is tapped, and desc is the label shown in the footer slot.
                    if (!TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(item.desc)) {
                        actions.add(item);
                    }
                }
                Message message = Message.obtain();
                message.what = 79;
                message.obj = actions;
                handler.sendMessage(message);
                return;
            } else if ("-1".equals(returnCode)) {
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.token_out_of_time));
                handler.sendMessage(message);
                // Both messages are queued: the logout dialog shows, and the chain still moves on
                // to the sync with an empty action list.
                handler.sendEmptyMessage(79);
                return;
            }
            handler.sendEmptyMessage(79);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, including malformed JSON, a 79 with no list is sent so that the
            // start-up chain is not left waiting.
            Message message = Message.obtain();
            message.what = 79;
            handler.sendMessage(message);
        }
    }

    private void fetchActionsAsync() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                fetchActions();
            }
        };
        thread.start();
    }

    /**
     * Routes the tapped action through ActionRouter, with its url given both directly and inside a
     * one-field JSON payload. The tap is then reported on a separate thread. If building or
     * routing throws, the exception is logged and the report thread is not started.
     */
    private void performAction(ActionEntry ae) {
        try {
            JSONObject data = new JSONObject();
            data.put("url", ae.url);

            ActionInfo actionInfo = new ActionInfo("", "", "", ae.url, ae.action, data);
            ActionRouter.route(this, actionInfo);

            // 向服务器上报点击
            RemoveRecordThread thread = new RemoveRecordThread(ae.id);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the id of a tapped action, with the identity fields, to the statistics endpoint. Any
     * exception is only logged, so the thread ends without affecting the screen.
     */
    class RemoveRecordThread extends Thread {

        /**
         * Holds the id of an ActionEntry passed in from performAction.
         */
        String issueId;

        RemoveRecordThread(String id) {
            issueId = id;
        }

        @Override
        public void run() {
            try {
                JSONObject jb = new JSONObject();
                jb.put("upk", UserSession.getUserId());
                jb.put("deviceType", "1");
                jb.put("deviceId", DeviceUtils.getDeviceId(ActJiangbiao.this));
                jb.put("token", UserSession.getToken());
                jb.put("id", issueId);

                JSONObject result = HttpClient.request(ApiEndpoints.setRecommandInfoStaticsUrl(), "POST", jb);
                JsonUtil.getStringOrDefault(result, "code", "-1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Taps on the same view within 800 ms of the last accepted tap are ignored. The timestamp is
     * stored on the view itself under the footer_actions tag key, so each slot has its own
     * debounce. The entry is read from the action_id tag that buildFooterView set.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lastClicked = (Long) v.getTag(R.id.dgjqxc_jiangbiao_footer_actions);
            if (lastClicked == null || System.currentTimeMillis() - lastClicked > 800) {
                v.setTag(R.id.dgjqxc_jiangbiao_footer_actions, System.currentTimeMillis());
                ActionEntry entry = (ActionEntry) v.getTag(R.id.dgjqxc_jiangbiao_action_id);
                performAction(entry);
            }
        }
    };

    /**
     * One action from the server. id is used for the click report, action and url for routing, and
     * desc as the slot's label.
     */
    class ActionEntry {
        String id;
        String action;
        String desc;
        String url;
    }

    /**
     * Lists the records followed by a single footer row, so even an empty list shows the footer.
     * Row colours depend on the activity's selectedIssue and latestIssue fields. The footer
     * depends on the actions list and headerText.
     */
    class RecordAdapter extends BaseAdapter {
        ArrayList<NumberSummary> records;
        ArrayList<ActionEntry> actions;
        /**
         * getItemViewType returns recordType for every position below records.size() and
         * footerType for the one position after them.
         */
        private int recordType = 1;
        private int footerType = 2;
        /**
         * An int colour, used with setTextColor(int). The other colours are ColorStateList values.
         */
        int primaryColor = 0;
        LayoutInflater inflater;
        ColorStateList normalColor = null;
        ColorStateList secondaryColor = null;
        ColorStateList tertiaryColor = null;
        ColorStateList accentColor = null;
        String headerText;

        RecordAdapter() {
            records = new ArrayList<NumberSummary>();
            actions = new ArrayList<ActionEntry>();
            inflater = LayoutInflater.from(ActJiangbiao.this);
            primaryColor = (getResources().getColor(R.color.yellow));
            normalColor = getResources().getColorStateList(R.color.black);
            secondaryColor = getResources().getColorStateList(R.color.light_grey_4);
            tertiaryColor = getResources().getColorStateList(R.color.light_gray);
            accentColor = getResources().getColorStateList(R.color.dark_gray);
        }

        /**
         * Copies the entries into the adapter's own list. Null, sent by the error paths of message
         * 79, clears it, which switches the footer back to the single-button layout.
         */
        private void setActions(ArrayList<ActionEntry> newActions) {
            actions.clear();
            if (newActions != null) {
                actions.addAll(newActions);
            }
            notifyDataSetChanged();
        }

        /**
         * Unlike appendRecords there is no duplicate check. The whole batch goes in before the
         * existing rows, keeping its given order.
         */
        public void prependRecords(ArrayList<NumberSummary> newRecords) {
            records.addAll(0, newRecords);
            notifyDataSetChanged();
        }

        /**
         * Skips any new record whose issue already appears in the list, compared with equals. The
         * work grows with list size times batch size, and every listed record needs a non-null
         * issue.
         */
        public void appendRecords(ArrayList<NumberSummary> newRecords) {
            for (NumberSummary ns : newRecords) {
                boolean needAppend = true;
                for (NumberSummary os : records) {
                    if (os.issue.equals(ns.issue)) {
                        needAppend = false;
                        break;
                    }
                }

                if (needAppend) {
                    records.add(ns);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Used by message 3. The caller's list is copied, so later changes to it do not affect the
         * adapter.
         */
        public void replaceRecords(ArrayList<NumberSummary> newRecords) {
            records.clear();
            records.addAll(newRecords);
            notifyDataSetChanged();
        }

        /**
         * The extra 1 is the footer row, which is always present.
         */
        @Override
        public int getCount() {
            return records.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // The footer position has no record and returns null.
            if (i < records.size()) {
                return records.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int positoin) {
            if (positoin < records.size()) {
                return recordType;
            } else {
                return footerType;
            }
        }

        /**
         * Always dispatches on the position type. Both builders inflate a new view and ignore the
         * recycled one they are given.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == recordType) {
                return buildRecordView(i, view, viewGroup);
            } else {
                return buildFooterView(i, view, viewGroup);
            }

        }

        /**
         * Only stores the text. The footer shows it the next time buildFooterView runs with a
         * non-empty actions list.
         */
        public void setHeaderText(String text) {
            this.headerText = text;
        }

        /**
         * With no actions, the footer is a button that opens ActWebView. Otherwise it shows
         * headerText and fills up to ten action slots. A new view is inflated on every call.
         */
        private View buildFooterView(int i, View view, ViewGroup viewGroup) {
            if (actions.size() == 0) {
                view = inflater.inflate(R.layout.dgjqxc_jiangbiao_footer, viewGroup, false);
                view.findViewById(R.id.dgjqxc_jiangbiao_weihe_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1000 ms debounce, using a timestamp stored on the button under the
                        // footer_actions tag key.
                        Long lastClick = (Long) v.getTag(R.id.dgjqxc_jiangbiao_footer_actions);
                        if (lastClick == null || System.currentTimeMillis() - lastClick > 1000) {
                            v.setTag(R.id.dgjqxc_jiangbiao_footer_actions, System.currentTimeMillis());
                            AnalyticsEvents.reportSlot051(ActJiangbiao.this);

                            Intent intent = new Intent();
                            intent.setClass(ActJiangbiao.this, ActWebView.class);
                            // The URL is the prefix string resource with the user id appended as
                            // the upk query parameter.
                            intent.putExtra("url", getString(R.string.ouhe_prifix_url) + "?upk=" + UserSession.getUserId());
                            intent.putExtra("title", getString(R.string.dgjqxc_title));
                            startActivity(intent);
                        }
                    }
                });
                return view;
            }

            view = inflater.inflate(R.layout.dgjqxc_jiangbiao_footer_tip, viewGroup, false);
            TextView headerTextView = (TextView) view.findViewById(R.id.dgjqxc_footer_text);
            headerTextView.setText(headerText);

            // 调整action布局
            ArrayList<View> textViews = new ArrayList<View>();
            // The ten slot views are gathered in order, so the index into textViews matches the
            // index into actions.
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action1));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action2));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action3));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action4));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action5));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action6));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action7));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action8));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action9));
            textViews.add(view.findViewById(R.id.dgjqxc_jiangbiao_footer_action10));

            int index = 0;
            // Fills one slot per action, in order. There are ten slots, so an eleventh action
            // would make textViews.get throw IndexOutOfBoundsException. For example, 3 actions
            // make slots 1 to 3 visible, and the next loop hides slots 4 to 10.
            while (index < actions.size()) {
                View action = textViews.get(index);
                action.setVisibility(View.VISIBLE);
                action.setTag(R.id.dgjqxc_jiangbiao_action_id, actions.get(index));
                TextView tv = (TextView) action.findViewById(R.id.dgjqxc_jiangbiao_footer_action_text);
                tv.setText(actions.get(index).desc);

                action.setOnClickListener(actionClickListener);
                index++;
            }
            // Hides the remaining slots, because the layout's own visibility for them is not
            // relied on.
            while (index < textViews.size()) {
                textViews.get(index).setVisibility(View.GONE);
                index++;
            }

            return view;
        }

        /**
         * Colours each row in one of three styles, tested in order: selectedIssue gives a yellow
         * background and yellow text, latestIssue gives dark-grey numbers, and otherwise the first
         * four numbers are black and the last three light grey. The row is tagged with its record
         * for itemClickListener.
         */
        private View buildRecordView(int i, View view, ViewGroup viewGroup) {
            final NumberSummary record = records.get(i);
            view = inflater.inflate(R.layout.dgjqxc_jiangbiao_list_item3, viewGroup, false);
            TextView time = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_time);

            TextView period = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_period);
            TextView cperiod = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_period2);
            TextView day = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_day);
            TextView sum = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_sum);
            TextView one = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num1);
            TextView two = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num2);
            TextView three = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num3);
            TextView four = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num4);
            TextView five = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num5);
            TextView six = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num6);
            TextView seven = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num7);
            View defaultState = view.findViewById(R.id.dgjqxc_jiangbiao_new);

            time.setText(record.time);
            period.setText(record.issue);
            cperiod.setText(record.countryIssue);
            day.setText(record.day);
            one.setText(record.num1);
            two.setText(record.num2);
            three.setText(record.num3);
            four.setText(record.num4);
            five.setText(record.num5);
            six.setText(record.num6);
            seven.setText(record.num7);
            sum.setText(record.sum);

            // 每隔四期显示标记
            try {
                // The marker is hidden first, so a non-numeric issue, whose parse throws and is
                // caught, leaves it hidden. For example, issue 120 gives 120 % 4 == 0 and the
                // marker shows; issue 121 keeps it hidden.
                defaultState.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(record.issue)) {
                    Integer page = Integer.parseInt(record.issue);
                    if (page != null && page % 4 == 0) {
                        defaultState.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 背景色
            if (selectedIssue.equals(record.issue)) { // 选中的一期
                // This branch wins over the latestIssue branch when the same row matches both
                // fields.
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_7).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_6).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_5).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_4).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_3).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_2).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_1).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_0).setBackgroundResource(R.color.light_yellow);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag).setBackgroundResource(R.color.light_yellow);

                // primaryColor is the int yellow read in the constructor, so every text in the
                // selected row shares one colour.
                period.setTextColor(primaryColor);
                cperiod.setTextColor(primaryColor);
                day.setTextColor(primaryColor);
                one.setTextColor(primaryColor);
                two.setTextColor(primaryColor);
                three.setTextColor(primaryColor);
                four.setTextColor(primaryColor);
                five.setTextColor(primaryColor);
                six.setTextColor(primaryColor);
                seven.setTextColor(primaryColor);
                sum.setTextColor(primaryColor);

            } else if (latestIssue.equals(record.issue)) { // 查询到的最新数据
                // Uses the same grid drawables as the default branch. Only the colours of numbers
                // five to seven differ: all seven numbers use accentColor here.
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_7).setBackgroundResource(R.drawable.ddgrid_linecolor);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_6).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_5).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_4).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_3).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_2).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_1).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_0).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag).setBackgroundResource(R.drawable.dgrid_linecolor_2);

                period.setTextColor(tertiaryColor);
                cperiod.setTextColor(secondaryColor);
                day.setTextColor(tertiaryColor);
                one.setTextColor(accentColor);
                two.setTextColor(accentColor);
                three.setTextColor(accentColor);
                four.setTextColor(accentColor);
                five.setTextColor(accentColor);
                six.setTextColor(accentColor);
                seven.setTextColor(accentColor);
                sum.setTextColor(tertiaryColor);
            } else {
                // Default style. The first four numbers use normalColor and the last three
                // tertiaryColor, the same split SearchResultAdapter uses before highlighting.
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_7).setBackgroundResource(R.drawable.ddgrid_linecolor);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_6).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_5).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_4).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_3).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_2).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_1).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag_0).setBackgroundResource(R.drawable.dgrid_linecolor_2);
                view.findViewById(R.id.dgjqxc_jiangbiao_flag).setBackgroundResource(R.drawable.dgrid_linecolor_2);

                period.setTextColor(tertiaryColor);
                cperiod.setTextColor(secondaryColor);
                day.setTextColor(tertiaryColor);
                one.setTextColor(normalColor);
                two.setTextColor(normalColor);
                three.setTextColor(normalColor);
                four.setTextColor(normalColor);
                five.setTextColor(tertiaryColor);
                six.setTextColor(tertiaryColor);
                seven.setTextColor(tertiaryColor);
                sum.setTextColor(tertiaryColor);
            }

            // itemClickListener reads the record back from this tag.
            view.setTag(record);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    }

    /**
     * Lists search results and colours the first match of searchKeyword in both issue fields and
     * across the seven numbers. Unlike RecordAdapter it reuses convertView, so every colour is set
     * again on each bind.
     */
    class SearchResultAdapter extends BaseAdapter {
        ArrayList<NumberSummary> results;
        LayoutInflater inflater;

        int highlightColor = 0;
        ColorStateList primaryColor = null;
        ColorStateList secondaryColor = null;
        ColorStateList tertiaryColor = null;
        ColorStateList accentColor = null;

        SearchResultAdapter() {
            results = new ArrayList<NumberSummary>();
            inflater = LayoutInflater.from(ActJiangbiao.this);

            highlightColor = getResources().getColor(R.color.light_yellow);
            primaryColor = getResources().getColorStateList(R.color.black);
            secondaryColor = getResources().getColorStateList(R.color.light_grey_4);
            tertiaryColor = getResources().getColorStateList(R.color.light_gray);
            accentColor = getResources().getColorStateList(R.color.dark_gray);
        }

        /**
         * Used for later pages. The rows go after the current ones with no duplicate check.
         */
        public void appendResults(ArrayList<NumberSummary> newResult) {
            results.addAll(newResult);
            notifyDataSetChanged();
        }

        /**
         * Used when offset is 0. The list is replaced and the caller's list copied.
         */
        public void setResults(ArrayList<NumberSummary> r) {
            results.clear();
            results.addAll(r);
            notifyDataSetChanged();
        }

        /**
         * Out-of-range positions, including negative ones, return null instead of throwing.
         */
        @Override
        public NumberSummary getItem(int i) {
            if (i < results.size() && i >= 0) {
                return results.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reused views keep their earlier text and colours. Every field below is set again so
            // that no value from a previous row remains.
            NumberSummary record = results.get(i);
            if (view == null) {
                view = inflater.inflate(R.layout.dgjqxc_jiangbiao_list_item2, viewGroup, false);
            }

            TextView time = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_time);

            TextView period = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_period);
            TextView cperiod = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_period2);
            TextView day = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_day);
            TextView sum = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_sum);
            TextView one = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num1);
            TextView two = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num2);
            TextView three = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num3);
            TextView four = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num4);
            TextView five = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num5);
            TextView six = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num6);
            TextView seven = (TextView) view.findViewById(R.id.dgjqxc_jiangbiao_num7);

            final ArrayList<TextView> redArray = new ArrayList<TextView>();
            redArray.add(one);
            redArray.add(two);
            redArray.add(three);
            redArray.add(four);
            redArray.add(five);
            redArray.add(six);
            redArray.add(seven);

            time.setText(record.time);
            // Only the first occurrence of searchKeyword is coloured. SPAN_EXCLUSIVE_EXCLUSIVE
            // limits the colour to exactly those characters. indexOf needs record.issue to be
            // non-null.
            SpannableString spn = new SpannableString(record.issue);
            int index = record.issue.indexOf(searchKeyword);
            if (index >= 0) {
                ForegroundColorSpan redColor = new ForegroundColorSpan(highlightColor);
                spn.setSpan(redColor, index, index + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            period.setText(spn);

            // Same highlighting for countryIssue, which is matched on its own, so both fields can
            // show a highlight at once.
            SpannableString sppsn = new SpannableString(record.countryIssue);
            int cindex = record.countryIssue.indexOf(searchKeyword);
            if (cindex >= 0) {
                ForegroundColorSpan redColor = new ForegroundColorSpan(highlightColor);
                sppsn.setSpan(redColor, cindex, cindex + searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cperiod.setText(sppsn);

            day.setText(record.day);
            one.setText(record.num1);
            two.setText(record.num2);
            three.setText(record.num3);
            four.setText(record.num4);
            five.setText(record.num5);
            six.setText(record.num6);
            seven.setText(record.num7);

            // Resets the default colours first, because a recycled row may still carry the
            // previous row's highlight.
            for (int j = 0; j < 4; j++) {
                redArray.get(j).setTextColor(primaryColor);
            }

            for (int j = 4; j < 7; j++) {
                redArray.get(j).setTextColor(tertiaryColor);
            }

            // Joins the seven numbers so that a keyword spanning several of them can be found. The
            // match index equals the number position only while each value is one character, as
            // syncFromServer stores them. For example, 1 to 7 with keyword 45 gives "1234567", x
            // is 3, and num4 and num5 are recoloured.
            String trim = record.num1 + record.num2 + record.num3 + record.num4 + record.num5 + record.num6 + record.num7;
            int x = trim.indexOf(searchKeyword);
            if (x >= 0) {
                for (int y = 0; y < searchKeyword.length(); y++) {
                    redArray.get(x + y).setTextColor(accentColor);
                }
            }
            sum.setText(record.sum);

            view.setTag(record);

            // The issue button has its own record tag. A tap reopens the record list around that
            // issue through issueClickListener.
            View bt = view.findViewById(R.id.dgjqxc_jiangbiao_issue);
            bt.setTag(record);
            bt.setOnClickListener(issueClickListener);

            view.setOnClickListener(itemClickListener);
            return view;
        }

    }

    /**
     * Reads one page with the dgjqxc_query_key_words query, keeps the cursor order, and posts the
     * list under messageWhat.
     */
    class AppendRecordsThread extends Thread {
        private int offset;
        private int messageWhat;
        private String issue;

        AppendRecordsThread(int offset, String issue, int messageWhat) {
            this.offset = offset;
            this.messageWhat = messageWhat;
            this.issue = issue;
        }

        @Override
        public void run() {
            // The resource string is formatted with issue and offset, and the same two values are
            // also bound as selection arguments.
            String query = String.format(getResources().getString(R.string.dgjqxc_query_key_words), issue, offset);

            ArrayList<NumberSummary> appendDatas = new ArrayList<NumberSummary>();
            // 读数据库
            DbManager dm = DbManager.getInstance();
            Cursor cursor = dm.rawQuery(query, new String[] { issue, String.valueOf(offset) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String issue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String realIssue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String six = cursor.getString(cursor.getColumnIndex("six"));
                        String seven = cursor.getString(cursor.getColumnIndex("seven"));
                        String pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
                        String sumCount = cursor.getString(cursor.getColumnIndex("sum"));
                        String time = "";
                        String day = "";
                        String ftime = "";
                        if (pubTime != null && pubTime.length() > 0) {
                            // pubtime needs at least ten characters, as the yyyy-MM-dd text
                            // written by syncFromServer has. The three hyphen-separated parts give
                            // day (the third part) and a slash-joined time, and ftime comes from
                            // DateUtils on the full value.
                            String[] arr = pubTime.substring(0, 10).split("-");
                            ftime = DateUtils.getShortChineseWeekday(pubTime);
                            if (arr.length == 3) {
                                day = arr[2];
                                time = arr[0] + "/" + arr[1] + "/" + arr[2];
                            }
                        }
                        appendDatas.add(new NumberSummary(issue, time, day, ftime, issue, realIssue, one, two, three,
                                four, five, six, seven, sumCount));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed on the worker thread before posting, so the handler only
                // receives plain objects.
                cursor.close();
            }

            Message message = Message.obtain();
            message.what = messageWhat;
            message.obj = appendDatas;
            handler.sendMessage(message);
        }
    }

    /**
     * Maps rows the same way as AppendRecordsThread but uses the query_numdb1 query and inserts
     * each row at index 0. loadLatestRecords uses it with offset 0 and message 3, and
     * loadOlderRecords with the current row count and message 1.
     */
    class PrependRecordsThread extends Thread {
        private int offset;
        private int messageWhat;
        String issue;

        PrependRecordsThread(int offset, String issue, int messageWhat) {
            this.offset = offset;
            this.messageWhat = messageWhat;
            this.issue = issue;
        }

        @Override
        public void run() {
            String query = String.format(getResources().getString(R.string.query_numdb1), issue, offset);

            ArrayList<NumberSummary> queryData = new ArrayList<NumberSummary>();
            // 读数据库
            DbManager dm = DbManager.getInstance();
            Cursor cursor = dm.rawQuery(query, new String[] { issue, String.valueOf(offset) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String issue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String realIssue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String six = cursor.getString(cursor.getColumnIndex("six"));
                        String seven = cursor.getString(cursor.getColumnIndex("seven"));
                        String pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
                        String sumCount = cursor.getString(cursor.getColumnIndex("sum"));
                        String time = "";
                        String day = "";
                        String ftime = "";
                        if (pubTime != null && pubTime.length() > 0) {
                            String[] arr = pubTime.substring(0, 10).split("-");
                            ftime = DateUtils.getShortChineseWeekday(pubTime);
                            if (arr.length == 3) {
                                day = arr[2];
                                time = arr[0] + "/" + arr[1] + "/" + arr[2];
                            }
                        }
                        // add(0, …) reverses the order, so the cursor's last row becomes the
                        // list's first. For example, rows A, B, C give the list C, B, A.
                        queryData.add(0, new NumberSummary(issue, time, day, ftime, issue, realIssue, one, two, three,
                                four, five, six, seven, sumCount));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            Message message = Message.obtain();
            message.what = messageWhat;
            message.obj = queryData;
            handler.sendMessage(message);
        }
    }

    /**
     * Same as PrependRecordsThread with offset fixed at 0. loadNextPage uses it with the raised
     * endIssue and message 77.
     */
    class LatestRecordsThread extends Thread {
        private int offset = 0;
        private int messageWhat;
        String issue;

        LatestRecordsThread(String issue, int messageWhat) {
            this.messageWhat = messageWhat;
            this.issue = issue;
        }

        @Override
        public void run() {
            // offset is never changed after its initializer, so every run reads the window that
            // ends at issue.
            String query = String.format(getResources().getString(R.string.query_numdb1), issue, offset);

            ArrayList<NumberSummary> queryData = new ArrayList<NumberSummary>();
            // 读数据库
            DbManager dm = DbManager.getInstance();
            Cursor cursor = dm.rawQuery(query, new String[] { issue, String.valueOf(offset) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String issue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String realIssue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String six = cursor.getString(cursor.getColumnIndex("six"));
                        String seven = cursor.getString(cursor.getColumnIndex("seven"));
                        String pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
                        String sumCount = cursor.getString(cursor.getColumnIndex("sum"));
                        String time = "";
                        String day = "";
                        String ftime = "";
                        if (pubTime != null && pubTime.length() > 0) {
                            String[] arr = pubTime.substring(0, 10).split("-");
                            ftime = DateUtils.getShortChineseWeekday(pubTime);
                            if (arr.length == 3) {
                                day = arr[2];
                                time = arr[0] + "/" + arr[1] + "/" + arr[2];
                            }
                        }
                        queryData.add(0, new NumberSummary(issue, time, day, ftime, issue, realIssue, one, two, three,
                                four, five, six, seven, sumCount));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            Message message = Message.obtain();
            message.what = messageWhat;
            message.obj = queryData;
            handler.sendMessage(message);
        }
    }

    /**
     * The offset is the number of rows already shown, passed to the query with endIssue. For
     * example, 30 rows shown gives offset 30. The result arrives as message 1 and is prepended.
     */
    private void loadOlderRecords() {
        PrependRecordsThread thread = new PrependRecordsThread(recordAdapter.records.size(), endIssue, 1);
        thread.start();
    }

    /**
     * Bound to the record list's pull-down gesture. It defers the work to the handler through
     * message 0.
     */
    PullRefreshListeners.OnRefreshListener topRefreshListener = new PullRefreshListeners.OnRefreshListener() {
        // 下拉刷新回调
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Chooses between local paging and a server sync. An empty list, an empty endIssue, or a last
     * row whose issue equals latestIssue all send message 4. Otherwise message 76 widens the local
     * window.
     */
    PullRefreshListeners.OnRefreshListener bottomLoadListener = new PullRefreshListeners.OnRefreshListener() {
        // 上拉刷新回调
        @Override
        public void onRefresh() {
            // 向下加载
            ArrayList<NumberSummary> ll = recordAdapter.records;
            if (ll.isEmpty()) {
                handler.sendEmptyMessage(4);
                return;
            }
            // The last row is the one compared, because forward pages are appended at the end.
            NumberSummary ns = ll.get(ll.size() - 1);
            if (latestIssue.equals(ns.issue) || TextUtils.isEmpty(endIssue)) {
                // 当前page的最后一条已经是最新了
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(76);
            }
        }
    };

    /**
     * Raises endIssue by 30 and reloads from offset 0 up to it. For example, "150" becomes "180".
     * It is reached only when endIssue is non-empty, and the value must be numeric for parseInt.
     */
    private void loadNextPage() {
        int eissue = Integer.parseInt(endIssue) + 30;
        endIssue = String.valueOf(eissue);
        LatestRecordsThread lt = new LatestRecordsThread(endIssue, 77);
        lt.start();
    }

    /**
     * Upper issue bound for every local record query. It is empty until issueClickListener or
     * onActivityResult sets it, and each forward page raises it by 30.
     */
    String endIssue = "";
    /**
     * Set on the main thread by startSync and cleared by the sync thread. It is volatile so the
     * next check sees the cleared value.
     */
    protected volatile boolean syncing = false;

    /**
     * A second request while a sync is running is ignored, so at most one sync thread runs at a
     * time from this screen.
     */
    protected void startSync() {
        if (!syncing) {
            syncing = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        syncFromServer();
                    } finally {
                        // The flag is cleared in finally, so later syncs are not blocked even when
                        // syncFromServer throws.
                        syncing = false;
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Runs on the thread started by startSync. It reads the newest local issue and stored time,
     * asks the server for records since that time, and upserts each into table_numberdomain_v2 by
     * cissue. It then rebuilds the num row of table_summary_tag from the newest record and ends
     * with message 5 on success or 6 otherwise.
     */
    protected void syncFromServer() {
        DbManager dm = DbManager.getInstance();
        try {
            // 获取本地的最新一期的期号
            Cursor curcursor = dm.rawQuery(getResources().getString(R.string.query_num));
            if (curcursor != null) {
                if (curcursor.getCount() > 0) {
                    curcursor.moveToFirst();
                    // latestIssue is taken from the issue column of the first query_num row. When
                    // the table is empty, the earlier value is kept.
                    latestIssue = curcursor.getString(curcursor.getColumnIndex("issue"));
                }
                curcursor.close();
            }

            // time column of the row with the highest cissue. A null or empty result, as with an
            // empty table, sends "0" instead.
            String time = dm.queryString("table_numberdomain_v2", "time", "order by cissue desc");
            if (time == null || time.equals("")) {
                time = "0";
            }

            // start updating
            JSONObject jb = new JSONObject();
            jb.put("upk", UserSession.getUserId());
            jb.put("deviceType", "1");
            jb.put("deviceId", DeviceUtils.getDeviceId(this));
            jb.put("token", UserSession.getToken());
            jb.put("time", time);

            JSONObject result = HttpClient.request(ApiEndpoints.getNumUrl(), "POST", jb);
            String code = JsonUtil.getStringOrDefault(result, "code", "-1");

            if ("200".equals(code)) {
                String msg = JsonUtil.getStringOrDefault(result, "ret", "{}");
                JSONObject ret = new JSONObject(msg);
                String returnCode = JsonUtil.getStringOrDefault(ret, "state", "0");
                if ("1".equals(returnCode)) {
                    // 更新数据库
                    JSONArray jsonArr = ret.getJSONArray("data");
                    // With no data array the method returns without sending 5 or 6. finally still
                    // runs and refreshes latestIssue.
                    if (jsonArr == null)
                        return;

                    int len = jsonArr.length();

                    for (int i = 0; i < len; i++) {
                        JSONObject jo = jsonArr.getJSONObject(i);
                        // The server's countryIssue is stored in column cissue and the server's
                        // issue in column issue.
                        String issue = jo.getString("countryIssue");
                        String country = jo.getString("issue");
                        String sum = jo.getString("sum");
                        String num = jo.getString("num");
                        long pubtime = jo.getLong("pubtime");
                        String t = "" + jo.getLong("time");
                        String state = jo.get("state").toString();

                        // A count check on cissue decides between insert and update. Double quotes
                        // are doubled so the value stays one SQL string literal; for example, a"b
                        // becomes "a""b".
                        if (dm.queryCount("table_numberdomain_v2",
                                "where cissue=\"" + issue.replace("\"", "\"\"") + "\"") <= 0) {
                            ContentValues cv = new ContentValues();
                            cv.put("cissue", issue);
                            cv.put("issue", country);
                            cv.put("sum", sum);
                            // num needs at least seven characters, one per column. For example,
                            // 8302715 gives one=8, two=3, three=0, four=2, five=7, six=1, seven=5.
                            cv.put("one", num.substring(0, 1));
                            cv.put("two", num.substring(1, 2));
                            cv.put("three", num.substring(2, 3));
                            cv.put("four", num.substring(3, 4));
                            cv.put("five", num.substring(4, 5));
                            cv.put("six", num.substring(5, 6));
                            cv.put("seven", num.substring(6, 7));
                            // Stored as yyyy-MM-dd, exactly ten characters, which the loaders
                            // later cut with substring(0, 10).
                            cv.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                            cv.put("time", t);
                            cv.put("state", state);
                            dm.insert("table_numberdomain_v2", cv);
                        } else {
                            // 更新
                            ContentValues cv = new ContentValues();
                            cv.put("issue", country);
                            cv.put("sum", sum);
                            cv.put("one", num.substring(0, 1));
                            cv.put("two", num.substring(1, 2));
                            cv.put("three", num.substring(2, 3));
                            cv.put("four", num.substring(3, 4));
                            cv.put("five", num.substring(4, 5));
                            cv.put("six", num.substring(5, 6));
                            cv.put("seven", num.substring(6, 7));
                            cv.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                            cv.put("time", t);
                            cv.put("state", state);
                            // The update leaves cissue untouched, since it is the key being
                            // matched, and rewrites every other column.
                            dm.update("table_numberdomain_v2", cv, "cissue=?", new String[] { issue });
                        }
                    }
                    // end for
                    // 更新summary
                    String latest = getResources().getString(R.string.query_num);
                    // The summary row is rebuilt from the query_num result. The numbers are joined
                    // with single spaces, and pubtime in the JSON comes from the time column, not
                    // from pubtime.
                    Cursor cursor = DbManager.getInstance().rawQuery(latest);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String issue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String six = cursor.getString(cursor.getColumnIndex("six"));
                        String seven = cursor.getString(cursor.getColumnIndex("seven"));
                        String pubtime = cursor.getString(cursor.getColumnIndex("time"));
                        cursor.close();

                        JSONObject ja = new JSONObject();
                        ja.put("countryIssue", cissue);
                        ja.put("issue", issue);
                        ja.put("num", one + " " + two + " " + three + " " + four + " " + five + " " + six + " " + seven);
                        ja.put("pubtime", pubtime);

                        ContentValues values = new ContentValues();
                        values.put("data", ja.toString());
                        // Only the row tagged "num" is updated. If that row does not exist,
                        // nothing is written.
                        dm.update("table_summary_tag", values, "tag=?", new String[] { "num" });
                    } else if (cursor != null) {
                        cursor.close();
                    }

                    // This return still runs the finally block, so latestIssue is refreshed before
                    // the reload that message 5 starts reads it.
                    handler.sendEmptyMessage(5);
                    return;
                }
            }
            // 获取最新数据失败
            handler.sendEmptyMessage(6);
            // Reached when the HTTP code is not "200" or the state is not "1".
            return;
        } catch (Exception e) {
            // 获取最新数据异常
            e.printStackTrace();
            // Exceptions, such as a num shorter than seven characters or a missing JSON key, stop
            // the loop partway. Rows already written stay stored.
            handler.sendEmptyMessage(6);
        } finally {
            // 重新查询本地最新一期的期号
            Cursor curcursor = dm.rawQuery(getResources().getString(R.string.query_num));
            // Re-reads the newest issue after any inserts, on every exit path, so the renderers
            // and bottomLoadListener compare against the updated table.
            if (curcursor != null) {
                if (curcursor.getCount() > 0) {
                    curcursor.moveToFirst();
                    latestIssue = curcursor.getString(curcursor.getColumnIndex("issue"));
                }

                curcursor.close();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When a screen started with request code 1 returns RESULT_OK, its "endIssue" extra becomes
     * the new upper bound and the list reloads up to it. data must be non-null in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            endIssue = data.getStringExtra("endIssue");
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Each resume sends message 2, so the local list is read again whenever the screen returns to
     * the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "jiangbiao-ActJiangbiao");
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "jiangbiao-ActJiangbiao");
    }

    /**
     * The dialog is dismissed before super.onDestroy so it does not outlive the activity window it
     * belongs to.
     */
    @Override
    protected void onDestroy() {
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * A tap on a record or search row only hides the keyboard.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NumberSummary record = (NumberSummary) v.getTag();
            KeyboardUtils.hideKeyboard(ActJiangbiao.this);
        }
    };

    //
    // 以下是搜索相关实现
    //
    TextView searchBox = null;
    /**
     * Newest local issue. syncFromServer writes it on its thread, and the row builders,
     * bottomLoadListener and message 3 read it on the main thread. It stays empty until a sync has
     * read the database.
     */
    private String latestIssue = "";
    TextWatcher searchWatcher = null;
    /**
     * Keyword of the latest search, used for both paging and highlighting. It is only updated by
     * startSearch.
     */
    private String searchKeyword = "";
    LoadRecordsTask searchTask = new LoadRecordsTask();

    /**
     * Cancels any running task first. A cancelled AsyncTask does not reach onPostExecute, so an
     * earlier keyword's results cannot overwrite newer ones. A new task object is created each
     * time because an AsyncTask can be executed only once.
     */
    private void startSearch(String keyword) {
        searchKeyword = keyword;
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new LoadRecordsTask();
        searchTask.query = searchKeyword;
        searchTask.offset = 0;
        searchTask.execute();
    }

    /**
     * The offset is the current result count. For example, 20 results shown means the next query
     * starts at 20, and onPostExecute appends the new rows instead of replacing.
     */
    private void loadMoreSearch() {
        ProgressDialogUtil.showProgressDialog(ActJiangbiao.this, R.string.progress_title, R.string.now_load);

        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new LoadRecordsTask();
        searchTask.query = searchKeyword;
        searchTask.offset = searchAdapter.getCount();
        searchTask.execute();
    }

    /**
     * Queries the local table on AsyncTask's worker thread with the same resource string and row
     * mapping as AppendRecordsThread. onPostExecute then runs on the main thread and may touch the
     * views directly.
     */
    class LoadRecordsTask extends AsyncTask<Void, Void, ArrayList<NumberSummary>> {
        String query = "";
        int offset = 0;

        @Override
        protected ArrayList<NumberSummary> doInBackground(Void... params) {
            ArrayList<NumberSummary> searchResults = new ArrayList<NumberSummary>();
            String sql = String.format(getResources().getString(R.string.dgjqxc_query_key_words), query, offset);

            // 读数据库
            DbManager dm = DbManager.getInstance();
            Cursor cursor = dm.rawQuery(sql, new String[] { query, String.valueOf(offset) });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String issue = cursor.getString(cursor.getColumnIndex("cissue"));
                        String realIssue = cursor.getString(cursor.getColumnIndex("issue"));
                        String one = cursor.getString(cursor.getColumnIndex("one"));
                        String two = cursor.getString(cursor.getColumnIndex("two"));
                        String three = cursor.getString(cursor.getColumnIndex("three"));
                        String four = cursor.getString(cursor.getColumnIndex("four"));
                        String five = cursor.getString(cursor.getColumnIndex("five"));
                        String six = cursor.getString(cursor.getColumnIndex("six"));
                        String seven = cursor.getString(cursor.getColumnIndex("seven"));
                        String pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
                        String sumCount = cursor.getString(cursor.getColumnIndex("sum"));
                        String time = "";
                        String day = "";
                        String ftime = "";
                        if (pubTime != null && pubTime.length() > 0) {
                            String[] arr = pubTime.substring(0, 10).split("-");
                            ftime = DateUtils.getShortChineseWeekday(pubTime);
                            if (arr.length == 3) {
                                day = arr[2];
                                time = arr[0] + "/" + arr[1] + "/" + arr[2];
                            }
                        }
                        searchResults.add(new NumberSummary(issue, time, day, ftime, issue, realIssue, one, two, three,
                                four, five, six, seven, sumCount));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            return searchResults;
        }

        @Override
        protected void onPostExecute(ArrayList<NumberSummary> numberSummaries) {
            super.onPostExecute(numberSummaries);

            // Offset 0 marks a new search. The results replace the list, and the search pane
            // replaces the record pane.
            if (offset == 0) {
                findViewById(R.id.dgjqxc_srollview).setVisibility(View.GONE);
                findViewById(R.id.dgjqxc_summary).setVisibility(View.VISIBLE);
                searchAdapter.setResults(numberSummaries);
                ProgressDialogUtil.dismissProgressDialog();
            } else {
                // The count is taken before appending, so the selection lands on the last row that
                // was already shown. For example, 20 shown and 20 new gives selection 19.
                int offset = searchAdapter.getCount();
                searchAdapter.appendResults(numberSummaries);
                summaryListView.setSelection(offset - 1);
                summaryPullView.onRefreshComplete();
                ToastUtil.showToastResId(ActJiangbiao.this, R.string.view_info);
                ProgressDialogUtil.dismissProgressDialog();
            }

            AnalyticsEvents.reportSlot007(ActJiangbiao.this);
        }
    }

    /**
     * Registered in onCreate as the summary list's load-more listener, so it runs on a bottom pull
     * and requests the next page of results.
     */
    PullRefreshListeners.OnRefreshListener headerRefreshListener = new PullRefreshListeners.OnRefreshListener() {

        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(74);
        }
    };

    /**
     * Picking an issue from the search results sets endIssue to that issue plus 7, marks it
     * selected, and reloads the record list through messages 2 and 3. Message 3 also switches back
     * to the record pane. For example, issue 120 gives endIssue 127, with row 120 painted yellow.
     */
    private View.OnClickListener issueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NumberSummary record = (NumberSummary) v.getTag();
            if (record == null)
                return;

            String startIssue = record.issue;
            // 结束期号取所选期号之后的第七期
            final int eIssue = Integer.valueOf(Integer.parseInt(startIssue)) + 7;
            endIssue = eIssue + "";
            selectedIssue = startIssue;

            // The watcher is detached while the box is cleared, so afterTextChanged does not run
            // for the empty text and cancel the task or switch panes again. It is attached again
            // right after.
            searchBox.removeTextChangedListener(searchWatcher);
            searchBox.setText("");
            searchBox.addTextChangedListener(searchWatcher);

            KeyboardUtils.hideKeyboard(ActJiangbiao.this);
            // The keyboard is hidden before the reload so that the record list is shown at full
            // height once message 3 switches panes.
            handler.sendEmptyMessage(2);
            AnalyticsEvents.reportSlot006(ActJiangbiao.this);
        }
    };
};
