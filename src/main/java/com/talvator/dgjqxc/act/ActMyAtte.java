/*
 * Shows the users that one person follows, either the signed-in user or the user in the "upk"
 * extra, with search, two sort orders, follow and unfollow buttons and, on one's own list,
 * editable remarks. Pull to refresh, reaching the list end, search box edits, the search button, a
 * sort change and a successful login each become a message to MyHandler. Codes 4 and 7 start a
 * worker thread that calls requestAttentionList or requestSearchResults, which reports back with
 * code 5, 8, 6, 118 or 119. The busy flag, keyword and pendingKeyword tie these steps together,
 * and every worker calls finishRequest after its request so that the next one can start. Follow,
 * unfollow and remark changes run as AsyncTasks that patch the adapter's rows in place.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的，关注页面
 */
public class ActMyAtte extends BaseActvity {
    /**
     * Request code for the login screen; onActivityResult matches it and, on RESULT_OK, reloads
     * the first page of the list.
     */
    private static final int REQUEST_LOGIN = 1;
    private PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * Rows shown in the list. Code 5 replaces them and code 8 appends to them, and their count is
     * the offset sent when the next page is loaded.
     */
    AttentionAdapter adapter;
    /**
     * Created while the activity is constructed on the main thread, so every message and posted
     * runnable runs on the UI thread, including those sent from worker threads.
     */
    MyHandler handler = new MyHandler(this);
    private PullRefreshListeners.OnRefreshListener refreshListener = new RefreshListener(this);
    private PullRefreshListeners.OnRefreshListener loadMoreListener = new LoadMoreListener2(this);
    private View.OnClickListener followClickListener = new FollowClickListener();
    private View.OnClickListener unfollowClickListener = new UnfollowClickListener();
    private View.OnClickListener loginClickListener = new LoginClickListener();
    /**
     * True from the moment a worker is started on the UI thread until finishRequest's posted
     * runnable clears it. While it is set, next-page requests are dropped and first-page requests
     * are parked in pendingKeyword.
     */
    boolean busy = false;
    /**
     * The term of the last successful search, or "" once loadPage runs. Code 7 reads it to choose
     * between the next list page and the next search page. It is written on a worker thread and
     * read on the UI thread, and volatile makes the write visible there.
     */
    volatile String keyword = "";
    /**
     * null means nothing is queued, "" queues a first list page, and any other text queues a
     * search. Each busy call overwrites it, so only the latest survives: typing "a" and then "ab"
     * during a request leaves "ab".
     */
    private String pendingKeyword = null;
    SortFilterPopup sortPopup = null;
    /**
     * Either "1" or "2", starting as "2". Only requestAttentionList sends it, and changeSortType
     * reloads the first page when it changes.
     */
    String sortType = "2";
    private View.OnClickListener itemClickListener = new ItemClickListener2(this);

    private View.OnClickListener remarkClickListener = new RemarkClickListener(this);
    View.OnClickListener remarkConfirmListener = new RemarkConfirmListener(this);
    View.OnClickListener remarkCancelListener = new RemarkCancelListener(this);
    View placeholderView;
    AlertDialog dialog;
    LayoutInflater inflater;
    /**
     * Owner of the list being shown. When it equals the signed-in user id, the title, the search
     * tag and the remark column switch to the own-list form.
     */
    private String targetUpk = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myatte);
        inflater = LayoutInflater.from(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener5(this));
        findViewById(R.id.btnSearch).setOnClickListener(new SearchClickListener(this));

        if (getIntent().hasExtra("upk")) {
            targetUpk = getIntent().getStringExtra("upk");
        }

        // A missing or empty "upk" extra means the signed-in user's own list.
        if (TextUtils.isEmpty(targetUpk)) {
            targetUpk = UserSession.getUserId();
        }

        TextView titleView = (TextView) findViewById(R.id.menu_title);

        // On one's own list the search tag is shown; on someone else's list it is hidden and the
        // other title is used.
        if (UserSession.getUserId().equals(targetUpk)) {
            titleView.setText(R.string.my_atte_title);

            findViewById(R.id.search_tag).setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.ta_atte_title);

            findViewById(R.id.search_tag).setVisibility(View.GONE);
        }

        findViewById(R.id.menu_right3).setOnClickListener(new SortMenuClickListener(this));
        findViewById(R.id.menu_right2).setOnClickListener(new FilterMenuClickListener(this));

        // Built once here, so the check mark in the popup reflects the sortType value at this
        // moment ("2" by default).
        sortPopup = new SortFilterPopup(this, R.layout.menu_sort_filter, findViewById(R.id.menu_right3));

        adapter = new AttentionAdapter();

        refreshList = (PullToRefreshListView) findViewById(R.id.lv);
        refreshList.setOnRefreshListener(refreshListener);
        refreshList.setOnLoadMoreListener(loadMoreListener);
        listView = refreshList.getRefreshableView();
        // The ListView shows this view whenever the adapter has no rows, for example after a
        // search that finds nothing.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.searchcircle_empty, listView, false);
        listView.setEmptyView(emptyView);

        listView.setAdapter(adapter);

        // The "name" extra goes into the search box before the text watcher is attached, so
        // filling it in sends no message; the delayed first load picks it up instead.
        String name = getIntent().getStringExtra("name");

        EditText et = (EditText) findViewById(R.id.et_searchText);
        if (!TextUtils.isEmpty(name)) {
            et.setText(name);
        }

        // After 300 ms, DelayedInitTask sends code 4 with the trimmed box text, which loads the
        // list when the box is empty and searches otherwise.
        handler.postDelayed(new DelayedInitTask(this), 300);

        // Attached last, so that the setText above does not start a second request.
        et.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Holds the activity weakly; a message that arrives after the activity has been collected does
     * nothing.
     */
    static class MyHandler extends Handler {
        WeakReference<ActMyAtte> activityRef;

        MyHandler(ActMyAtte activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            ActMyAtte act = activityRef.get();

            if (act == null) {
                return;
            }

            switch (msg.what) {
                // Replaces all rows with a first page. An empty result clears the list, and the
                // empty view then shows.
                case 5: // 刷新成功
                    if (msg.obj != null) {
                        ArrayList<UserInfo2> items = (ArrayList<UserInfo2>) msg.obj;
                        act.adapter.setItems(items);
                    }

                    act.refreshList.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();

                    break;
                // Appends a next page. With 20 rows shown and 20 returned, the next offset becomes
                // "40".
                case 8: // 加载更多
                    if (msg.obj != null) {
                        ArrayList<UserInfo2> items = (ArrayList<UserInfo2>) msg.obj;
                        act.adapter.appendItems(items);
                    }

                    act.refreshList.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();

                    break;
                // Failure code that every worker passes as msgFailed. It ignores any text in obj
                // and shows the generic system_busy toast.
                case 6: // 系统繁忙
                    act.refreshList.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(act, R.string.system_busy);

                    break;
                // Sent when the HTTP code is not "200"; obj carries the msg_invalid_request text.
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    act.refreshList.onRefreshComplete();

                    ToastUtil.showToastText(act, (String) msg.obj);

                    break;
                // Sent when the server's state is "-1"; the whole message, including its rspMsg
                // text, is handed to logoutWithDialog.
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    act.refreshList.onRefreshComplete();

                    UserSession.logoutWithDialog(act, msg);

                    break;
                // Every first-page request passes through here, so loadPage and searchPage run
                // only on the UI thread.
                case 4:
                    // A null obj counts as an empty keyword and loads the plain list.
                    String kw = msg.obj != null ? ((String) msg.obj) : "";

                    if (TextUtils.isEmpty(kw)) {
                        // 加载第一页
                        act.loadPage();
                    } else {
                        act.searchPage(kw);
                    }

                    break;
                // Pages whichever source produced the current rows: an empty keyword means the
                // next list page, anything else means the next page of that search.
                case 7: // 加载更多
                    if (TextUtils.isEmpty(act.keyword)) { // 没有关键字
                        act.loadMorePage();
                    } else {
                        act.refreshPage();
                    }

                    break;
            }
        }
    }

    /**
     * The busy flag is set on the UI thread before the worker starts, so at most one list request
     * is started at a time. A first-page or search call made while it is set runs after the current
     * request ends; other calls are ignored.
     */
    private void loadPage() {
        if (!busy) {
            busy = true;
            // Cleared on the UI thread before the request, so that a later end-of-list event pages
            // the list and not an old search.
            keyword = "";

            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

            new LoadPageThread(this).start();
        } else {
            // Queued as "" so that finishRequest reloads the plain list once the running request
            // ends.
            pendingKeyword = "";
        }
    }

    /**
     * Does not set keyword; requestSearchResults stores it only when the server answers with state
     * "1", so a failed search leaves the previous keyword for paging.
     */
    private void searchPage(String keyword) {
        if (!busy) {
            busy = true;

            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

            new SearchThread(this, keyword).start();
        } else {
            // Parks the term; a newer first-page call made before the running request ends
            // replaces it.
            pendingKeyword = keyword;
        }
    }

    /**
     * Called on a worker thread when its request is done. Clears the busy flag on the UI thread
     * and then runs the search or first page asked for meanwhile, if any.
     */
    private void finishRequest() {
        // Posted instead of changing the fields directly because busy and pendingKeyword are read
        // on the UI thread. The runnable is queued after the result message the worker already
        // sent, so rows update before a queued request starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                busy = false;

                String next = pendingKeyword;
                pendingKeyword = null;

                // null means nothing was asked for meanwhile; "" is a real request for the plain
                // list.
                if (next != null) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = next;

                    // Resent as code 4 so that it takes the same path; busy is already false, so
                    // it starts at once.
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMorePage() {
        // Unlike first-page calls, a next-page call made while busy is dropped rather than queued,
        // since the list end will fire it again.
        if (!busy) {
            busy = true;

            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

            new LoadMoreThread(this).start();
        }
    }

    /**
     * 搜索 - 加载更多
     */
    private void refreshPage() {
        // Fetches the next page of the current search, using the stored keyword and the shown row
        // count as offset.
        if (!busy) {
            busy = true;

            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

            new RefreshThread(this).start();
        }
    }

    /**
     * 请求关注列表
     */
    final void requestAttentionList(String count, int msgSuccess, int msgFailed) {
        // Runs on a worker thread. count is the string offset ("0" for the first page), and the
        // caller chooses the success and failure message codes. Every path ends by sending one
        // message.
        Message msg = Message.obtain();

        try {
            JSONObject json = new JSONObject();
            // "upk" is the signed-in user making the call, and "infoUpk" is the owner of the list.
            json.put("upk", UserSession.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserSession.getToken());
            json.put("infoUpk", targetUpk);
            json.put("count", count);
            json.put("sortType", sortType);

            JSONObject jsonRsp = HttpClient.request(ApiEndpoints.getAttsListUrl(), "POST", json);

            // A response without "code" defaults to "-1", so it is handled as an HTTP failure with
            // code 118.
            String code = JsonUtil.getStringOrDefault(jsonRsp, "code", "-1");

            if (!"200".equals(code)) { // 网络错误
                msg.what = 118; // 请求失败
                msg.obj = getString(R.string.msg_invalid_request);

                handler.sendMessage(msg);

                return;
            }

            // 请求成功
            String ret = JsonUtil.getStringOrDefault(jsonRsp, "ret", "{}");

            // "ret" holds JSON text. When it is missing, "{}" is parsed, state defaults to "0",
            // and the failure branch sends msgFailed with the request_failed_2 text.
            JSONObject jsonResult = new JSONObject(ret);

            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");

            if ("-1".equals(state)) { // session会话过期
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.login_code_error));

                handler.sendMessage(msg);

            } else if ("1".equals(state)) { // 请求成功
                ArrayList<UserInfo2> list = new ArrayList<UserInfo2>();

                // Without a "data" key the list stays empty, and code 5 then clears the rows.
                if (jsonResult.has("data")) {
                    JSONArray array = jsonResult.getJSONArray("data");

                    int length = array.length();

                    JSONObject jsonItem = null;

                    for (int i = 0; i < length; i++) {
                        jsonItem = array.getJSONObject(i);

                        UserInfo2 att = new UserInfo2(jsonItem);

                        list.add(att);
                    }
                }

                // An empty list is still a success, so the handler replaces or appends nothing new
                // but ends the refresh.
                msg.what = msgSuccess;
                msg.obj = list;

                handler.sendMessage(msg);

            } else { // 请求失败
                msg.what = msgFailed;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.request_failed_2));

                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            // Any exception, such as a parse error or a failed request, sends msgFailed with no
            // text, which the handler for 6 shows as system_busy.
            e.printStackTrace();

            msg.what = msgFailed;

            handler.sendMessage(msg);
        }
    }

    /**
     * 请求搜索的结果
     */
    final void requestSearchResults(String count, String key, int msgSuccess, int msgFailed) {
        // Same flow as requestAttentionList, but for a keyword search: the owner goes in "toUpk"
        // and no sortType is sent.
        Message msg = Message.obtain();

        try {
            JSONObject json = new JSONObject();
            json.put("upk", UserSession.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserSession.getToken());
            json.put("toUpk", targetUpk);
            json.put("keyword", key);
            json.put("count", count);

            JSONObject jsonRsp = HttpClient.request(ApiEndpoints.queryAttsListUrl(), "POST", json);

            String code = JsonUtil.getStringOrDefault(jsonRsp, "code", "-1");

            if (!"200".equals(code)) { // 网络错误
                msg.what = 118; // 请求失败
                msg.obj = getString(R.string.msg_invalid_request);

                handler.sendMessage(msg);

                return;
            }

            // 请求成功
            String ret = JsonUtil.getStringOrDefault(jsonRsp, "ret", "{}");

            JSONObject jsonResult = new JSONObject(ret);

            String state = JsonUtil.getStringOrDefault(jsonResult, "state", "0");

            if ("-1".equals(state)) { // session会话过期
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.login_code_error));

                handler.sendMessage(msg);

            } else if ("1".equals(state)) { // 请求成功
                ArrayList<UserInfo2> list = new ArrayList<UserInfo2>();

                // A "data" value that is JSON null is treated as no rows.
                if (jsonResult.has("data") && !jsonResult.isNull("data")) {
                    JSONArray array = jsonResult.getJSONArray("data");

                    int length = array.length();

                    JSONObject jsonItem = null;

                    for (int i = 0; i < length; i++) {
                        jsonItem = array.getJSONObject(i);

                        UserInfo2 att = new UserInfo2(jsonItem);

                        list.add(att);
                    }
                }

                // Stored on the worker thread only on success and before the message is sent, so
                // when code 5 or 8 is handled, keyword matches the rows shown.
                keyword = key;

                msg.what = msgSuccess;
                msg.obj = list;

                handler.sendMessage(msg);

            } else { // 请求失败
                msg.what = msgFailed;
                msg.obj = JsonUtil.getStringOrDefault(jsonResult, "rspMsg", getString(R.string.request_failed_2));

                handler.sendEmptyMessage(msgFailed);
            }

        } catch (Exception e) {
            e.printStackTrace();

            msg.what = msgFailed;

            handler.sendMessage(msg);
        }
    }

    /**
     * Drop-down menu under menu_right3. Its content is inflated against the container for layout
     * params only and then wrapped in a focusable PopupWindow; its three click listeners close it,
     * and two of them also change the sort order.
     */
    class SortFilterPopup {
        private PopupWindow popupWindow;
        private LayoutInflater inflater;
        View contentView;
        private Context context;
        private int layoutId;
        private View anchor;

        public SortFilterPopup(Context context, int layoutId, View anchor) {
            this.context = context;
            this.layoutId = layoutId;
            this.anchor = anchor;

            init();
        }

        public void init() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutId, (ViewGroup) ActMyAtte.this.findViewById(R.id.container), false);

            // Focusable and outside-touchable so that a tap elsewhere closes it; older platform
            // levels only do this when a background drawable is set, as done below.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // 标记当前的排序方式
            if ("1".equals(sortType)) {
                contentView.findViewById(R.id.tag_1).setVisibility(View.VISIBLE);
            } else if ("2".equals(sortType)) {
                contentView.findViewById(R.id.tag_2).setVisibility(View.VISIBLE);
            }

            contentView.findViewById(R.id.item_1).setOnClickListener(new SortItem1ClickListener(this));
            contentView.findViewById(R.id.item_2).setOnClickListener(new SortItem2ClickListener(this));
            contentView.findViewById(R.id.tag_3).setOnClickListener(new SortTag3ClickListener(this));
        }

        public void show() {
            // Guarded so that repeated taps on the menu button do not show it twice.
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchor, 0, 0);
                popupWindow.update();
            }
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Attached to the action buttons instead of follow or unfollow while no user is logged in.
     */
    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 防止重复点击
            Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);

            // Ignores taps less than 600 ms after the last accepted one: taps at 1000 and 1400 ms
            // show one prompt, and a tap at 1700 ms shows another. Only accepted taps update the
            // timestamp.
            if (lastTime != null && System.currentTimeMillis() - lastTime < 600L) {
                return;
            }

            view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

            showLoginPrompt();
        }
    }

    /**
     * Uses the same keyed tag as FollowClickListener, because both are set on the same action
     * button.
     */
    class UnfollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 防止重复点击
            Long lastTime = (Long) view.getTag(R.id.tag_data_first);

            if (lastTime != null && System.currentTimeMillis() - lastTime < 600L) {
                return;
            }

            view.setTag(R.id.tag_data_first, System.currentTimeMillis());

            // The plain tag holds the row's UserInfo2, set in getView. The timestamp uses a keyed
            // tag so it does not overwrite it.
            UserInfo2 userInfo = (UserInfo2) view.getTag();

            if (userInfo != null) {
                // The task shows its own progress dialog before it runs and passes the row object
                // itself, so the row is changed in place.
                new UnfollowTask().execute(userInfo);
            }
        }
    }

    class FollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 防止重复点击
            Long lastTime = (Long) view.getTag(R.id.tag_data_first);

            if (lastTime != null && System.currentTimeMillis() - lastTime < 600L) {
                return;
            }

            view.setTag(R.id.tag_data_first, System.currentTimeMillis());

            UserInfo2 userInfo = (UserInfo2) view.getTag();

            if (userInfo != null) {
                // Following oneself is refused with a toast, and no request is sent.
                if (UserSession.getUserId().equals(userInfo.userPk2)) {
                    ToastUtil.showToastResId(ActMyAtte.this, R.string.msg_not_self_att);
                } else {
                    new FollowTask().execute(userInfo);
                }
            }
        }
    }

    /**
     * The background step posts actionType "1" and, on state "1", marks the same row object as
     * followed and raises its fans count. Any failure returns null. onPostExecute then updates the
     * adapter on the UI thread.
     */
    class FollowTask extends AsyncTask<UserInfo2, Object, UserInfo2> {
        @Override
        protected UserInfo2 doInBackground(UserInfo2... params) {
            return followInBackground(params);
        }

        @Override
        protected void onPostExecute(UserInfo2 userInfo) {
            handleFollowResult(userInfo);
        }

        /**
         * 在后台线程中关注
         */
        protected UserInfo2 followInBackground(UserInfo2... params) {
            JSONObject json = new JSONObject();

            try {
                json.put("upk", UserSession.getUserId());
                json.put("deviceType", "1");
                json.put("deviceId", DeviceUtils.getDeviceId(ActMyAtte.this));
                json.put("token", UserSession.getToken());
                json.put("toUpk", params[0].userPk2);
                // "1" follows; UnfollowTask sends "0" to the same endpoint.
                json.put("actionType", "1");

                JSONObject jsonRsp = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", json);

                String code = JsonUtil.getStringOrDefault(jsonRsp, "code", "-1");

                if ("200".equals(code)) {
                    String strRsp = JsonUtil.getStringOrDefault(jsonRsp, "ret", "{}");

                    JSONObject jsonRspBody = new JSONObject(strRsp);

                    // A missing "state" throws, goes to the catch, and ends as a null result with
                    // the failure toast.
                    if ("1".equals(jsonRspBody.getString("state"))) {
                        params[0].rel = "1";

                        // 处理粉丝数
                        String count = params[0].fans;
                        String fansCount = "";

                        // An empty count becomes "1", and "12" becomes "13". A non-numeric count
                        // throws and the method returns null.
                        if (TextUtils.isEmpty(count)) {
                            fansCount = "1";
                        } else {
                            fansCount = "" + (Integer.parseInt(count) + 1);
                        }

                        params[0].fans = fansCount;

                        return params[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread and dismisses any progress dialog that is showing before reporting
         * the result.
         */
        protected void handleFollowResult(UserInfo2 userInfo) {
            ProgressDialogUtil.dismissProgressDialog();

            if (userInfo != null) {

                AnalyticsEvents.reportAction(ActMyAtte.this, "关注");

                userInfo.rel = "1";

                // updateFollowState finds the row by userPk2 and redraws, which also shows the
                // fans count changed in the background.
                adapter.updateFollowState(userInfo);

                ToastUtil.showToastResId(ActMyAtte.this, R.string.att_action_att_success);
            } else {
                ToastUtil.showToastResId(ActMyAtte.this, R.string.att_action_fail);
            }
        }
    }

    class UnfollowTask extends AsyncTask<UserInfo2, Object, UserInfo2> {
        @Override
        protected UserInfo2 doInBackground(UserInfo2... params) {
            return unfollowInBackground(params);
        }

        @Override
        protected void onPostExecute(UserInfo2 userInfo) {
            handleUnfollowResult(userInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ProgressDialogUtil.showProgressDialog(ActMyAtte.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        /**
         * 在后台线程中取消关注
         */
        protected UserInfo2 unfollowInBackground(UserInfo2... params) {
            JSONObject json = new JSONObject();

            try {
                json.put("upk", UserSession.getUserId());
                json.put("deviceType", "1");
                json.put("deviceId", DeviceUtils.getDeviceId(ActMyAtte.this));
                json.put("token", UserSession.getToken());
                json.put("toUpk", params[0].userPk2);
                json.put("actionType", "0");

                JSONObject jsonRsp = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", json);

                String code = JsonUtil.getStringOrDefault(jsonRsp, "code", "-1");

                if ("200".equals(code)) {
                    String strRsp = JsonUtil.getStringOrDefault(jsonRsp, "ret", "{}");

                    JSONObject jsonRspBody = new JSONObject(strRsp);

                    if ("1".equals(jsonRspBody.getString("state"))) {
                        params[0].rel = "0";

                        // 处理粉丝数
                        String count = params[0].fans;
                        String fansCount = "";

                        // An empty count becomes "0", "5" becomes "4", and "0" stays "0" because
                        // negative values are clamped.
                        if (TextUtils.isEmpty(count)) {
                            fansCount = "0";
                        } else {
                            int c = Integer.parseInt(count) - 1;

                            if (c < 0) {
                                c = 0;
                            }

                            fansCount = "" + c;
                        }

                        params[0].fans = fansCount;

                        return params[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 处理取消关注的返回结果
         */
        protected void handleUnfollowResult(UserInfo2 userInfo) {
            ProgressDialogUtil.dismissProgressDialog();

            if (userInfo != null) {
                AnalyticsEvents.reportAction(ActMyAtte.this, "取消关注");

                userInfo.rel = "0";

                adapter.updateFollowState(userInfo);

                ToastUtil.showToastResId(ActMyAtte.this, R.string.att_action_un_att_success);
            } else {
                ToastUtil.showToastResId(ActMyAtte.this, R.string.att_action_fail);
            }
        }
    }

    /**
     * Backs the ListView with its own list of UserInfo2 rows. Each row's action button, remark
     * container and root view carry the row object as their plain tag, which the click listeners
     * read back.
     */
    class AttentionAdapter extends BaseAdapter {
        ImageLoader imageLoader = new ImageLoader(ActMyAtte.this, AppConstants.CacheType.HEAD_CACHE);

        ArrayList<UserInfo2> items = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(ActMyAtte.this);

        public AttentionAdapter() {
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }

            return items.size();
        }

        /**
         * Copies the entries into the adapter's own list, so the caller's list is not kept.
         */
        public void setItems(ArrayList<UserInfo2> list) {
            this.items.clear();
            this.items.addAll(list);

            notifyDataSetChanged();
        }

        public void appendItems(ArrayList<UserInfo2> list) {
            this.items.addAll(list);

            notifyDataSetChanged();
        }

        /**
         * Returns null for a position outside the list instead of throwing.
         */
        public UserInfo2 getItemAt(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }

            return null;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // Recycles convertView. The steps below set each flag's visibility, the listener
                // and the name colour in both branches, so a reused row does not keep them from an
                // earlier user.
                view = inflater.inflate(R.layout.my_atte_item, parent, false);
            }

            TextView nameView = (TextView) view.findViewById(R.id.name);
            ImageView vipFlagView = (ImageView) view.findViewById(R.id.isvip);
            ImageView darenFlagView = (ImageView) view.findViewById(R.id.isdaren);
            ImageView dashiFlagView = (ImageView) view.findViewById(R.id.isdashi);

            ImageView imageView = (ImageView) view.findViewById(R.id.head);
            TextView fansCountView = (TextView) view.findViewById(R.id.fans_count);
            TextView postCountView = (TextView) view.findViewById(R.id.post_count);
            ImageView imageViewAction = (ImageView) view.findViewById(R.id.btn_action);
            View remarkContainer = view.findViewById(R.id.remark_container);
            View remarkAddTag = view.findViewById(R.id.remart_tag);
            TextView remarkView = (TextView) view.findViewById(R.id.remark);

            UserInfo2 userInfo = getItemAt(position);

            if (userInfo != null) {
                nameView.setText(userInfo.name2);

                // "2" gets the female colour and everything else the male colour; VIP rows
                // override both with orange further down.
                if ("2".equals(userInfo.sex2)) {
                    nameView.setTextColor(ActMyAtte.this.getResources().getColor(R.color.color_female));
                } else {
                    nameView.setTextColor(ActMyAtte.this.getResources().getColor(R.color.color_male));
                }

                fansCountView.setText(String.format(getString(R.string.search_fans_count_format), userInfo.fans));
                postCountView.setText(String.format(getString(R.string.search_post_count_format), userInfo.postCount));

                // The action button carries the UserInfo2, which the follow and unfollow listeners
                // read back.
                imageViewAction.setTag(userInfo);

                // Any non-empty rel other than "0" counts as followed and gets the unfollow
                // listener; otherwise the follow listener is attached.
                if (!TextUtils.isEmpty(userInfo.rel) && !"0".equals(userInfo.rel)) {
                    imageViewAction.setImageResource(R.drawable.alread_atte);

                    imageViewAction.setOnClickListener(unfollowClickListener);
                } else {
                    imageViewAction.setImageResource(R.drawable.add_atte);

                    imageViewAction.setOnClickListener(followClickListener);
                }

                // When logged out, the login prompt replaces either listener, while the icon still
                // shows the follow state.
                if (!UserSession.isLoggedIn()) {
                    imageViewAction.setOnClickListener(loginClickListener);
                }

                // Prefers the head image URL, falls back to the thumbnail, and otherwise shows the
                // default head. The etag is passed along with the URL to the loader.
                if (userInfo.ossHead != null && !TextUtils.isEmpty(userInfo.ossHead.url)) {
                    imageLoader.display(userInfo.ossHead.url, imageView, imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
                } else if (userInfo.ossThumb != null && !TextUtils.isEmpty(userInfo.ossThumb.url)) {
                    imageLoader.display(userInfo.ossThumb.url, imageView, imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossThumb.etag));
                } else {
                    imageView.setImageResource(R.drawable.default_head);
                }

                // Only isVip "1" shows the badge; levels "0" and "1" share the vip1_0 image.
                if ("1".equals(userInfo.isVip)) {
                    String vipLevel = userInfo.vipLevel;

                    if ("0".equals(vipLevel)) {
                        vipFlagView.setImageResource(R.drawable.vip1_0);
                    } else if ("1".equals(vipLevel)) {
                        vipFlagView.setImageResource(R.drawable.vip1_0);
                    } else if ("2".equals(vipLevel)) {
                        vipFlagView.setImageResource(R.drawable.vip2_0);
                    } else if ("3".equals(vipLevel)) {
                        vipFlagView.setImageResource(R.drawable.vip3_0);
                    } else if ("4".equals(vipLevel)) {
                        vipFlagView.setImageResource(R.drawable.vip4_0);
                    }

                    vipFlagView.setVisibility(View.VISIBLE);
                    vipFlagView.setOnClickListener(VipClickListener.create(ActMyAtte.this));

                    // Set to "vip" on VIP rows and cleared on the others, so a recycled row does
                    // not carry the marker over.
                    imageView.setTag("vip");

                    nameView.setTextColor(getResources().getColor(R.color.vip_orange_color));
                } else {
                    vipFlagView.setVisibility(View.GONE);
                    imageView.setTag(null);
                }

                if("1".equals(userInfo.isDaren)){
                    darenFlagView.setVisibility(View.VISIBLE);
                }else {
                    darenFlagView.setVisibility(View.GONE);
                }

                // Any non-empty isExpert value shows the flag.
                if (TextUtils.isEmpty(userInfo.isExpert)) {
                    dashiFlagView.setVisibility(View.GONE);
                }else {
                    dashiFlagView.setVisibility(View.VISIBLE);
                }
            }

            // Remarks are shown and editable only on one's own list.
            if (targetUpk.equals(UserSession.getUserId())) {
                remarkContainer.setVisibility(View.VISIBLE);

                remarkContainer.setTag(userInfo);

                remarkContainer.setOnClickListener(remarkClickListener);

                // An empty remark shows the add tag; otherwise the remark text replaces it.
                if (TextUtils.isEmpty(userInfo.remark)) {
                    remarkAddTag.setVisibility(View.VISIBLE);
                    remarkView.setVisibility(View.GONE);
                } else {
                    remarkView.setText(userInfo.remark);
                    remarkView.setVisibility(View.VISIBLE);


                    remarkAddTag.setVisibility(View.GONE);
                }
            } else {
                remarkContainer.setVisibility(View.GONE);
            }

            // The row tag holds the UserInfo2 for the item click listener.
            view.setTag(userInfo);
            view.setOnClickListener(itemClickListener);

            return view;
        }

        /**
         * Linear search by userPk2 that copies only rel onto the first match. When nothing
         * matches, the list is not redrawn.
         */
        public void updateFollowState(UserInfo2 userInfo) {
            for (int i = 0; i < this.items.size(); i++) {
                if (items.get(i).userPk2.equals(userInfo.userPk2)) {
                    items.get(i).rel = userInfo.rel;

                    notifyDataSetChanged();

                    break;
                }
            }
        }

        /**
         * Same lookup as updateFollowState but copies the remark; an empty remark brings the add
         * tag back.
         */
        public void updateRemark(UserInfo2 userInfo) {
            for (int i = 0; i < this.items.size(); i++) {
                if (items.get(i).userPk2.equals(userInfo.userPk2)) {
                    items.get(i).remark = userInfo.remark;

                    notifyDataSetChanged();

                    break;
                }
            }
        }
    }

    /**
     * Posts the edited remark and returns the detached UserInfo2 it was given when the server
     * answers state "1", or null otherwise. onPostExecute copies the remark onto the matching row.
     */
    class RemarkTask extends AsyncTask<UserInfo2, Integer, UserInfo2> {
        @Override
        protected UserInfo2 doInBackground(UserInfo2... params) {
            return modifyRemark(params);
        }

        @Override
        protected void onPostExecute(UserInfo2 userInfo) {
            showRemarkResult(userInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ProgressDialogUtil.showProgressDialog(ActMyAtte.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        protected UserInfo2 modifyRemark(UserInfo2... params) {
            try {
                JSONObject json = new JSONObject();
                json.put("upk", UserSession.getUserId());
                json.put("deviceType", "1");
                json.put("deviceId", DeviceUtils.getDeviceId(ActMyAtte.this));
                json.put("token", UserSession.getToken());
                json.put("toUpk", params[0].userPk2);
                // The trimmed text may be "", which is sent as is and, on success, clears the
                // remark shown.
                json.put("remark", params[0].remark);

                JSONObject jsonRsp = HttpClient.request(ApiEndpoints.setAttRemarkUrl(), "POST", json);

                String code = JsonUtil.getStringOrDefault(jsonRsp, "code", "-1");

                if ("200".equals(code)) {
                    String strRsp = JsonUtil.getStringOrDefault(jsonRsp, "ret", "{}");

                    JSONObject rsp = new JSONObject(strRsp);

                    if ("1".equals(rsp.getString("state"))) {
                        return params[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showRemarkResult(UserInfo2 userInfo) {
            ProgressDialogUtil.dismissProgressDialog();

            if (userInfo != null) {
                adapter.updateRemark(userInfo);

                // The dialog is closed only on success, so after a failure the typed text stays
                // for another try.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                ToastUtil.showToastResId(ActMyAtte.this, R.string.modify_success);
            } else {
                ToastUtil.showToastResId(ActMyAtte.this, R.string.request_failed_2);
            }
        }
    }

    private void showLoginPrompt() {
        // Only the confirm button has a listener, which opens the login screen; cancel just closes
        // the dialog.
        DialogUtils.showResTwoButtonDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips, R.string.dlg_btn_to_login, new LoginDialogListener2(this), R.string.cancel, null);
    }

    final void openLogin() {
        Intent intent = new Intent();
        intent.setClass(ActMyAtte.this, ActLogin.class);

        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录完成
        if (requestCode == REQUEST_LOGIN) {
            // After a successful login, code 4 with no text reloads the plain first page, even if
            // the search box holds text.
            if (resultCode == Activity.RESULT_OK) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebUtils.markLoad(this, "myAtte-ActMyAtte");
    }

    @Override
    protected void onPause() {
        super.onPause();

        WebUtils.markClick(this, "myAtte-ActMyAtte");
    }

    /**
     * Choosing the current order does nothing. Otherwise it stores the order and asks for the
     * first page with the box text; with "tom" in the box, that becomes a search, which does not
     * send sortType.
     */
    final void changeSortType(String newSortType) {
        if (newSortType.equals(sortType)) {
            return;
        }

        sortType = newSortType;

        // This local shadows the keyword field, which stays unchanged here.
        String keyword = ((EditText) findViewById(R.id.et_searchText)).getText().toString();

        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = keyword.trim();

        handler.sendMessage(msg);
    }

    /** Pull down: reloads the first page, of the list or of the current search. */
    static class RefreshListener implements PullRefreshListeners.OnRefreshListener {
        private final WeakReference<ActMyAtte> ref;

        RefreshListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onRefresh() {
            ActMyAtte act = ref.get();
            if (act != null) {
                Message msg = Message.obtain();
                msg.what = 4;
                // Uses the last successful search term, not the current box text, so a pull
                // repeats what is on screen.
                msg.obj = act.keyword;
                act.handler.sendMessage(msg);
            }
        }
    }

    /** End of the list: loads the next page. */
    static class LoadMoreListener2 implements PullRefreshListeners.OnRefreshListener {
        private final WeakReference<ActMyAtte> ref;

        LoadMoreListener2(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onRefresh() {
            ActMyAtte act = ref.get();
            if (act != null) {
                act.handler.sendEmptyMessage(7);
            }
        }
    }

    /** The first load, with the "name" extra (if any) already in the search box. */
    static class DelayedInitTask implements Runnable {
        private final WeakReference<ActMyAtte> ref;

        DelayedInitTask(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void run() {
            ActMyAtte act = ref.get();
            // Skips the first load if the activity is already closing during the 300 ms delay.
            if (act != null && !act.isFinishing()) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = ((EditText) act.findViewById(R.id.et_searchText)).getText().toString().trim();
                act.handler.sendMessage(msg);
            }
        }
    }

    /** Each edit of the search box asks for a fresh first page (a search, or the list when empty). */
    static class SearchTextWatcher implements TextWatcher {
        private final WeakReference<ActMyAtte> ref;

        SearchTextWatcher(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ActMyAtte act = ref.get();
            if (act != null) {
                Message msg = Message.obtain();
                msg.what = 4;
                // Sent on every edit; while a request runs, the busy queue keeps only the last
                // term.
                msg.obj = s.toString().trim();
                act.handler.sendMessage(msg);
            }
        }
    }

    static class BackClickListener5 implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        BackClickListener5(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            if (act != null) {
                act.onBackPressed();
            }
        }
    }

    /** Searches the follow list for the text in the search box. */
    static class SearchClickListener implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        SearchClickListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            if (act != null) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = ((EditText) act.findViewById(R.id.et_searchText)).getText().toString().trim();
                act.handler.sendMessage(msg);
            }
        }
    }

    static class SortMenuClickListener implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        SortMenuClickListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            if (act != null) {
                act.sortPopup.show();
            }
        }
    }

    /** The fans list of the same user (ActMyFans' menu_right2 opens this list the same way). */
    static class FilterMenuClickListener implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        FilterMenuClickListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            if (act == null) {
                return;
            }
            // A logged-out user gets the login prompt instead of the fans screen.
            if (!UserSession.isLoggedIn()) {
                act.showLoginPrompt();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(act, ActMyFans.class);
            // Passes the list owner, so the fans shown belong to the same user as this list.
            intent.putExtra("upk", act.targetUpk);
            act.startActivity(intent);
        }
    }

    /** A row opens that user's page. */
    static class ItemClickListener2 implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        ItemClickListener2(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            Long lastTime = (Long) v.getTag(R.id.tag_data_first);
            // Same 600 ms tap guard as the action buttons, kept in a keyed tag on the row view so
            // the row's plain tag still holds its UserInfo2.
            if (act == null || (lastTime != null && System.currentTimeMillis() - lastTime < 600L)) {
                return;
            }
            v.setTag(R.id.tag_data_first, System.currentTimeMillis());
            UserInfo2 user = (UserInfo2) v.getTag();
            if (user != null) {
                Intent intent = new Intent();
                intent.setClass(act, ActViewUser.class);
                intent.putExtra("upk", user.userPk2);
                intent.putExtra("nickName", user.name2);
                act.startActivity(intent);
            }
        }
    }

    /** Opens the remark dialog for the row's user. */
    static class RemarkClickListener implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        RemarkClickListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            UserInfo2 user = (UserInfo2) v.getTag();
            if (act == null || user == null) {
                return;
            }
            // A new dialog is built on each tap. placeholderView and dialog are replaced, so the
            // confirm listener reads the text field of this dialog and RemarkTask closes it.
            View content = act.inflater.inflate(R.layout.dialog_remark, null);
            EditText et = (EditText) content.findViewById(R.id.et_remark);
            et.setText(user.remark);
            // The OK button carries the row so that the confirm listener knows whose remark to
            // change.
            content.findViewById(R.id.btn_ok).setTag(user);
            content.findViewById(R.id.btn_ok).setOnClickListener(act.remarkConfirmListener);
            content.findViewById(R.id.btn_cancel).setOnClickListener(act.remarkCancelListener);
            act.placeholderView = content;
            act.dialog = new AlertDialog.Builder(act).setView(content).create();
            act.dialog.show();
        }
    }

    /** Sends the remark typed in the dialog. */
    static class RemarkConfirmListener implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        RemarkConfirmListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            UserInfo2 user = (UserInfo2) v.getTag();
            if (act == null || user == null) {
                return;
            }
            // A new object holding only the key and the new remark, so the row itself changes only
            // after the server accepts it.
            UserInfo2 changed = new UserInfo2();
            changed.userPk2 = user.userPk2;
            changed.remark = ((EditText) act.placeholderView.findViewById(R.id.et_remark)).getText().toString().trim();
            act.new RemarkTask().execute(changed);
        }
    }

    static class RemarkCancelListener implements View.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        RemarkCancelListener(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(View v) {
            ActMyAtte act = ref.get();
            if (act != null && act.dialog != null) {
                act.dialog.dismiss();
            }
        }
    }

    static class LoginDialogListener2 implements android.content.DialogInterface.OnClickListener {
        private final WeakReference<ActMyAtte> ref;

        LoginDialogListener2(ActMyAtte act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            ActMyAtte act = ref.get();
            if (act != null) {
                act.openLogin();
            }
        }
    }

    /** Sort item 1: order "1". */
    class SortItem1ClickListener implements View.OnClickListener {
        private final SortFilterPopup popup;

        SortItem1ClickListener(SortFilterPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            ((TextView) findViewById(R.id.menu_right3)).setText(R.string.filter_1);
            // The menu label changes first; changeSortType then reloads only when the order
            // actually differs.
            popup.dismiss();
            changeSortType("1");
        }
    }

    /** Sort item 2: order "2". */
    class SortItem2ClickListener implements View.OnClickListener {
        private final SortFilterPopup popup;

        SortItem2ClickListener(SortFilterPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            ((TextView) findViewById(R.id.menu_right3)).setText(R.string.filter_3);
            popup.dismiss();
            changeSortType("2");
        }
    }

    /** Only closes the menu. */
    class SortTag3ClickListener implements View.OnClickListener {
        private final SortFilterPopup popup;

        SortTag3ClickListener(SortFilterPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.dismiss();
        }
    }

    /** First page of the follow list; clears the busy flag on the UI thread after its message is posted. */
    static class LoadPageThread extends java.lang.Thread {
        /**
         * Holds the activity strongly for as long as the request runs.
         */
        private final ActMyAtte act;

        LoadPageThread(ActMyAtte act) {
            this.act = act;
        }

        @Override
        public void run() {
            // Offset "0", success code 5 to replace the rows, failure code 6; finishRequest must
            // follow so that busy is cleared.
            act.requestAttentionList("0", 5, 6);
            act.finishRequest();
        }
    }

    /** Next page of the follow list, from the number of rows shown. */
    static class LoadMoreThread extends java.lang.Thread {
        private final ActMyAtte act;

        LoadMoreThread(ActMyAtte act) {
            this.act = act;
        }

        @Override
        public void run() {
            // The offset is the row count read on this thread when the request starts; with 15
            // rows shown it sends "15", and success code 8 appends.
            act.requestAttentionList(String.valueOf(act.adapter.getCount()), 8, 6);
            act.finishRequest();
        }
    }

    /** First page of a search. */
    static class SearchThread extends java.lang.Thread {
        private final ActMyAtte act;
        private final String key;

        SearchThread(ActMyAtte act, String key) {
            this.act = act;
            this.key = key;
        }

        @Override
        public void run() {
            // First search page for the given term; on success requestSearchResults stores the
            // term in keyword.
            act.requestSearchResults("0", key, 5, 6);
            act.finishRequest();
        }
    }

    /** Next page of the last search. */
    static class RefreshThread extends java.lang.Thread {
        private final ActMyAtte act;

        RefreshThread(ActMyAtte act) {
            this.act = act;
        }

        @Override
        public void run() {
            // Reads keyword once at the start, so the page requested belongs to the search whose
            // rows are shown.
            act.requestSearchResults(String.valueOf(act.adapter.getCount()), act.keyword, 8, 6);
            act.finishRequest();
        }
    }
}
