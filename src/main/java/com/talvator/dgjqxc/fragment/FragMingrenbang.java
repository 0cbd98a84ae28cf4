/*
 * Shows five switchable ranking panels in one fragment: a daren list, dashi groups, a week
 * ranking, a month ranking and a panel of two buttons that open past lists. Each list panel owns a
 * pull-to-refresh list and an adapter, and its show() starts a load when the adapter is empty or
 * its saved refresh time has passed. Network and database work runs on small Thread subclasses
 * that call the fetch methods; every fetch ends by posting a Message to the one FragHandler, which
 * runs on the main thread and routes each result by its what code to a panel. The daren and dashi
 * lists come from a server summary stored in table_summary_tag and read back, while the week and
 * month rankings are fed straight from responses. Boolean flags stop a second load of the same
 * kind from starting while one is running.
 */
package com.talvator.dgjqxc.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActDashiDetail;
import com.talvator.dgjqxc.act.ActDashiMore;
import com.talvator.dgjqxc.act.ActLishiYuebang;
import com.talvator.dgjqxc.act.ActLogin;
import com.talvator.dgjqxc.act.ActViewUser;
import com.talvator.dgjqxc.act.ActViewUserZhouYueBang;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.dgjqxc.base.DashiGroup;
import com.talvator.dgjqxc.base.DashiStats;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragMingrenbang extends Fragment {

    private static final int TAB_FIRST = 0x0000;

    /**
     * Index 0 is the daren tab in switchTab, so the screen opens on the daren panel, which also
     * starts that panel's first load.
     */
    private static final int TAB_DEFAULT = TAB_FIRST;

    private Context context;
    private View rootView;
    /**
     * Built in onCreate, which runs on the main thread, so every message the worker threads post
     * is handled on the main thread. All panels and fetch methods post through this one instance.
     */
    FragHandler handler = null;
    /**
     * Set on the main thread by loadDashiMore and cleared by LoadDashiMoreThread once
     * fetchDashiSummary returns; while it is true, further requests for the dashi summary are
     * dropped, not queued.
     */
    boolean dashiLoading = false;

    /**
     * Both ranking panels are created in onCreate and bound to views in onCreateView; the handler
     * reaches them directly for results 72/75/80 (week) and 73/76/81 (month).
     */
    WeekRankPanel weekPanel;
    MonthRankPanel monthPanel;

    private DarenPanel darenPanel;

    private DashiPanel dashiPanel;

    private HistoryPanel historyPanel;

    /**
     * Static forwarders to private methods, used by the static listener and thread classes:
     * access$4400 switches the tab, access$4500 loads with a progress dialog, access$4600 fetches
     * the logged-in user's row of a period.
     */
    static void access$4400(FragMingrenbang fragment, int index) {
        fragment.switchTab(index);
    }

    static void access$4500(FragMingrenbang fragment, String weekMonthListId) {
        fragment.loadWeekMonthWithProgress(weekMonthListId);
    }

    static void access$4600(FragMingrenbang fragment, String weekMonthListId, int what) {
        fragment.fetchRankItem(weekMonthListId, what);
    }

    /**
     * context is assigned before any panel is built because RankingAdapter's constructor, run when
     * WeekRankPanel and MonthRankPanel are created, calls LayoutInflater.from(context). The null
     * checks keep an existing handler and existing panels, and with them any loaded data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (handler == null) {
            handler = new FragHandler(this);
        }
        if (weekPanel == null) {
            weekPanel = new WeekRankPanel();
        }
        if (monthPanel == null) {
            monthPanel = new MonthRankPanel();
        }
        if (darenPanel == null) {
            darenPanel = new DarenPanel();
        }
        if (dashiPanel == null) {
            dashiPanel = new DashiPanel();
        }
        if (historyPanel == null) {
            historyPanel = new HistoryPanel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing view is handed back with its panels, lists and data as they were. Its old
        // parent is emptied first because a view that still has a parent cannot be added to
        // another container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
            return rootView;
        }

        rootView = inflater.inflate(R.layout.frag_mingrenbang, container, false);
        // tag_1 to tag_5 map to tab indexes 0 to 4 through their TabListener subclasses; each
        // listener holds the fragment only weakly.
        rootView.findViewById(R.id.tag_1).setOnClickListener(new DarenTabListener(this));
        rootView.findViewById(R.id.tag_2).setOnClickListener(new DashiTabListener(this));
        rootView.findViewById(R.id.tag_3).setOnClickListener(new MonthTabListener(this));
        rootView.findViewById(R.id.tag_4).setOnClickListener(new WeekTabListener(this));
        rootView.findViewById(R.id.tag_5).setOnClickListener(new HistoryTabListener(this));

        rootView.findViewById(R.id.btn_shuoming).setOnClickListener(new RuleClickListener(this));
        // Every panel must have its views bound before switchTab runs, because selecting any tab
        // calls show or hide on all five panels, and those touch the contentView set in initView.
        darenPanel.initView(rootView);
        dashiPanel.initView(rootView);
        weekPanel.initView(rootView);
        monthPanel.initView(rootView);
        historyPanel.initView(rootView);
        switchTab(TAB_DEFAULT);
        return rootView;
    }

    /**
     * Indexes outside 0 to 4 do nothing. Each branch restyles the five tag views, shows one panel
     * and hides the other four, then reports an analytics slot; showing a list panel can start a
     * network or cache load.
     */
    private void switchTab(int index) {
        if (index == 0) {
            selectDarenTab();
            AnalyticsEvents.reportSlot025(getActivity());
        } else if (index == 1) {
            selectDashiTab();
            AnalyticsEvents.reportSlot026(getActivity());
        } else if (index == 2) {
            selectMonthTab();
            AnalyticsEvents.reportSlot028(getActivity());
        } else if (index == 3) {
            selectWeekTab();
            AnalyticsEvents.reportSlot029(getActivity());
        } else if (index == 4) {
            selectHistoryTab();
            AnalyticsEvents.reportSlot031(getActivity());
        }
    }

    /**
     * The chosen tag gets the reverse text colour and bg_tag_selected; the other four get the
     * level-2 colour and background resource 0, which removes their background. DarenPanel.show
     * loads from the cache and the server when its list is empty.
     */
    private void selectDarenTab() {
        final int selectedColor = getResources().getColor(R.color.text_color_reverse);
        final int normalColor = getResources().getColor(R.color.text_color_level_2);
        TextView button = (TextView) rootView.findViewById(R.id.tag_1);
        button.setTextColor(selectedColor);
        button.setBackgroundResource(R.drawable.bg_tag_selected);
        button = (TextView) rootView.findViewById(R.id.tag_2);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_3);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_4);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_5);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);

        darenPanel.show();
        dashiPanel.hide();
        weekPanel.hide();
        monthPanel.hide();
        historyPanel.hide();
    }

    /**
     * Same styling as selectDarenTab with tag_2 chosen; DashiPanel.show reads the cached dashi
     * summary or asks the server for a newer one.
     */
    private void selectDashiTab() {
        final int selectedColor = getResources().getColor(R.color.text_color_reverse);
        final int normalColor = getResources().getColor(R.color.text_color_level_2);
        TextView button = (TextView) rootView.findViewById(R.id.tag_1);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_2);
        button.setTextColor(selectedColor);
        button.setBackgroundResource(R.drawable.bg_tag_selected);
        button = (TextView) rootView.findViewById(R.id.tag_3);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_4);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_5);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);

        darenPanel.hide();
        dashiPanel.show();

        weekPanel.hide();
        monthPanel.hide();
        historyPanel.hide();
    }

    /**
     * Same styling with tag_3 chosen; MonthRankPanel.show requests the first month page through
     * handler case 4 and shows a progress dialog.
     */
    private void selectMonthTab() {
        final int selectedColor = getResources().getColor(R.color.text_color_reverse);
        final int normalColor = getResources().getColor(R.color.text_color_level_2);
        TextView button = (TextView) rootView.findViewById(R.id.tag_1);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_2);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_3);
        button.setTextColor(selectedColor);
        button.setBackgroundResource(R.drawable.bg_tag_selected);
        button = (TextView) rootView.findViewById(R.id.tag_4);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_5);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);

        darenPanel.hide();
        dashiPanel.hide();
        weekPanel.hide();
        monthPanel.show();
        historyPanel.hide();
    }

    /**
     * Same styling with tag_4 chosen; WeekRankPanel.show requests the first week page through
     * handler case 4 and shows a progress dialog.
     */
    private void selectWeekTab() {
        final int selectedColor = getResources().getColor(R.color.text_color_reverse);
        final int normalColor = getResources().getColor(R.color.text_color_level_2);
        TextView button = (TextView) rootView.findViewById(R.id.tag_1);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_2);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_3);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_4);
        button.setTextColor(selectedColor);
        button.setBackgroundResource(R.drawable.bg_tag_selected);
        button = (TextView) rootView.findViewById(R.id.tag_5);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);

        darenPanel.hide();
        dashiPanel.hide();

        weekPanel.show();
        monthPanel.hide();
        historyPanel.hide();
    }

    /**
     * Same styling with tag_5 chosen; the history panel only changes visibility and loads nothing.
     */
    private void selectHistoryTab() {
        final int selectedColor = getResources().getColor(R.color.text_color_reverse);
        final int normalColor = getResources().getColor(R.color.text_color_level_2);
        TextView button = (TextView) rootView.findViewById(R.id.tag_1);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_2);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_3);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_4);
        button.setTextColor(normalColor);
        button.setBackgroundResource(0);
        button = (TextView) rootView.findViewById(R.id.tag_5);
        button.setTextColor(selectedColor);
        button.setBackgroundResource(R.drawable.bg_tag_selected);

        darenPanel.hide();
        dashiPanel.hide();

        weekPanel.hide();
        monthPanel.hide();
        historyPanel.show();
    }

    /**
     * No flag guards this: each call starts a new LoadDashiThread that reads the cached dashi
     * summary and posts 83 with the parsed groups, possibly an empty list.
     */
    private void loadDashi() {
        new LoadDashiThread(this).start();
    }

    /**
     * The flag makes pulls, tab shows and resumes that arrive while a summary request is running
     * do nothing; LoadDashiMoreThread clears it when the fetch returns.
     */
    private void loadDashiMore() {
        if (!dashiLoading) {
            dashiLoading = true;
            new LoadDashiMoreThread(this).start();
        }
    }

    /**
     * Runs on a worker thread. A response code other than "200" posts 118 with a fixed message;
     * state "-1" posts 119 so the handler logs the user out; state "1" posts 85; any other state
     * posts 6 with rspMsg or request_failed_2; an exception posts 6 with no text.
     */
    final void fetchDashiSummary() {
        try {
            final JSONObject payload = new JSONObject();
            payload.put("upk", UserSession.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            payload.put("token", UserSession.getToken());
            payload.put("time", AppPreferences.getDashiTimeParamV2());

            payload.put("time", "0");

            // HttpClient.request returns the parsed response, so the call holds this worker thread
            // until the server answers; it must never run on the main thread.
            final JSONObject response = HttpClient.request(ApiEndpoints.getDashiSummaryUrl(), "POST", payload);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
                final Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            // The ret field is read as a string and parsed a second time into the object that
            // carries state, time, data and rspMsg.
            final JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
            final String state = JsonUtil.getStringOrDefault(data, "state", "0");
            if ("-1".equals(state)) { //提示登入错误
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(data, "rspMsg", this.getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            } else if ("1".equals(state)) {
                final Message message = Message.obtain();
                message.what = 85;
                final String remoteTime = JsonUtil.getStringOrDefault(data, "time", "0");
                // Equal times mean the stored summary is current, so arg1 0 tells the handler not
                // to reload it. Example: saved time "100", remote "100" gives arg1 0 and nothing
                // is written; remote "120" replaces the cached row, saves "120" and sends arg1 1,
                // and handler case 85 then sends 82 to rebuild the list from the cache.
                if (AppPreferences.getDashiTimeParamV2().equals(remoteTime)) {
                    message.arg1 = 0;
                    handler.sendMessage(message);
                    return;
                }
                final JSONArray rawGroups = data.getJSONArray("data");

                DbManager dbHelper = DbManager.getInstance();
                // Delete then insert keeps a single row under the dashi_summary tag, so
                // readSummary's first row is the summary written here.
                dbHelper.delete("table_summary_tag", "[tag]=?", new String[]{"dashi_summary"});
                ContentValues cv = new ContentValues();
                cv.put("tag", "dashi_summary");
                cv.put("data", rawGroups.toString());
                dbHelper.insert("table_summary_tag", cv);

                // The remote time is saved only after the new row is inserted, so the saved time
                // and the cached data are updated together on this path.
                AppPreferences.saveDashiTimeParamV2(remoteTime);
                message.arg1 = 1;
                handler.sendMessage(message);
                return;
            }

            final Message message = Message.obtain();
            message.what = 6;
            message.obj = JsonUtil.getStringOrDefault(data, "rspMsg", this.getString(R.string.request_failed_2));
            handler.sendMessage(message);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            final Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
            return;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Ends the pull-to-refresh state of the four list panels; the history panel has no list. The
     * handler calls this on summary results and on every failure code.
     */
    public void finishRefreshing() {
        weekPanel.stopRefresh();
        monthPanel.stopRefresh();
        darenPanel.stopRefresh();
        dashiPanel.stopRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        WebUtils.detachFragmentPage(this, "mingrenbang-FragMingrenbang");
    }

    /**
     * Calling show() again on the visible panel reruns its load check, so coming back to the
     * screen can refresh that list. The history panel is left out since showing it loads nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        WebUtils.attachFragmentPage(this, "mingrenbang-FragMingrenbang");

        if (weekPanel != null && weekPanel.isShown()) {
            weekPanel.show();
        }
        if (monthPanel != null && monthPanel.isShown()) {
            monthPanel.show();
        }
        if (dashiPanel != null && dashiPanel.isShown()) {
            dashiPanel.show();
        }
        if (darenPanel != null && darenPanel.isShown()) {
            darenPanel.show();
        }
    }

    /**
     * One parsed ranking response, passed to the handler as a message obj. users keep the server's
     * order; time is filled only by fetchWeekMonthDetail, so next pages leave it null.
     */
    class WeekMonthData {
        String description;
        String time;
        String reason;
        String dueNo;
        String weekMonthListId;

        ArrayList<UserInfo2> users;
    }

    /**
     * Serves first pages of both the week and the month list, since handler case 4 calls it for
     * either panel. One flag guards both, so a request that arrives while another is running is
     * dropped. The user id is read here on the main thread and handed to the thread, which asks
     * with time "0".
     */
    private void loadMonthRankPage(String type, String weekMonthListId, int what) {
        if (!monthLoading) {
            monthLoading = true;
            String upk = UserSession.getUserId();
            new LoadMonthRankThread(this, upk, type, weekMonthListId, what).start();
        }
    }

    /**
     * Carries a ranking request through the handler: messageWhat is the code the result will be
     * posted under (72, 73, 75 or 76 in this file), count is how many users are already loaded,
     * and weekMonthListId and rankType are copied into the request.
     */
    class MessagePayload {
        String weekMonthListId;
        int messageWhat;
        String count;
        String rankType;

        String time;
    }

    /**
     * Next-page loads for both lists share historyLoading, so only one runs at a time;
     * StartWeekMonthThread clears the flag when its fetch returns.
     */
    private void startWeekMonthLoad(String rankType, String weekMonthListId, String count, int what) {
        if (!historyLoading) {
            historyLoading = true;
            new StartWeekMonthThread(this, rankType, weekMonthListId, count, what).start();
        }
    }

    /**
     * Requests a whole period's ranking with the given user id, type and time. On state "1" the
     * weekmonth object's fields and its data array become a WeekMonthData posted under the
     * caller's what. The other outcomes follow fetchDashiSummary's 118/119/6 pattern, with rspMsg
     * or an empty string as the failure text.
     */
    final void fetchWeekMonthDetail(String upk, String rankType, String time, int what) {
        try {
            final JSONObject payload = new JSONObject();
            payload.put("upk", upk);
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            payload.put("token", UserSession.getToken());
            payload.put("type", rankType);
            payload.put("time", time);

            final JSONObject response = HttpClient.request(ApiEndpoints.getZhouyuebangDetailUrl(), "POST", payload);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
                final Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            final JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
            final String state = JsonUtil.getStringOrDefault(data, "state", "0");
            if ("-1".equals(state)) { //提示登入错误
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(data, "rspMsg", this.getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            } else if ("1".equals(state)) {
                final JSONObject rawWeekMonth = data.getJSONObject("weekmonth");

                WeekMonthData weekMonth = new WeekMonthData();
                weekMonth.users = new ArrayList<>();
                weekMonth.description = JsonUtil.getStringOrDefault(rawWeekMonth, "desc", "");
                weekMonth.dueNo = JsonUtil.getStringOrDefault(rawWeekMonth, "dueNo", "");
                weekMonth.reason = JsonUtil.getStringOrDefault(rawWeekMonth, "reason", "");
                weekMonth.time = JsonUtil.getStringOrDefault(rawWeekMonth, "time", "");
                weekMonth.weekMonthListId = JsonUtil.getStringOrDefault(rawWeekMonth, "weekMonthListId", "");

                // getJSONArray throws when data is missing or not an array; the exception lands in
                // the catch below and posts 6 without text, so a malformed response never reaches
                // the panel.
                final JSONArray rawUsers = rawWeekMonth.getJSONArray("data");
                for (int i = 0; i < rawUsers.length(); i++) {
                    weekMonth.users.add(new UserInfo2(rawUsers.getJSONObject(i)));
                }
                final Message message = Message.obtain();
                message.what = what;
                message.obj = weekMonth;
                handler.sendMessage(message);
                return;
            }

            final String errorMessage = JsonUtil.getStringOrDefault(data, "rspMsg", "");
            final Message message = Message.obtain();
            message.what = 6;
            message.obj = errorMessage;
            handler.sendMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
            final Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches the users after those already shown: count is filled by requestNextPage from
     * users.size(), so a list holding 20 users sends count "20". time is not read here, and the
     * panels skip empty fields, so the header keeps the updateTime from the first page.
     */
    protected void fetchWeekMonthList(String rankType, String weekMonthListId, String count, int what) {
        try {
            final JSONObject payload = new JSONObject();
            payload.put("upk", UserSession.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            payload.put("token", UserSession.getToken());
            payload.put("type", rankType);
            payload.put("weekMonthListId", weekMonthListId);
            payload.put("count", count);

            final JSONObject response = HttpClient.request(ApiEndpoints.getZhouyuebangPersionListUrl(), "POST", payload);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
                final Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            final JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
            final String state = JsonUtil.getStringOrDefault(data, "state", "0");
            if ("-1".equals(state)) { //提示登入错误
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(data, "rspMsg", this.getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            } else if ("1".equals(state)) {
                final JSONObject rawWeekMonth = data.getJSONObject("weekmonth");

                WeekMonthData weekMonth = new WeekMonthData();
                weekMonth.users = new ArrayList<>();
                weekMonth.description = JsonUtil.getStringOrDefault(rawWeekMonth, "desc", "");
                weekMonth.dueNo = JsonUtil.getStringOrDefault(rawWeekMonth, "dueNo", "");
                weekMonth.reason = JsonUtil.getStringOrDefault(rawWeekMonth, "reason", "");
                weekMonth.weekMonthListId = JsonUtil.getStringOrDefault(rawWeekMonth, "weekMonthListId", "");

                final JSONArray rawUsers = rawWeekMonth.getJSONArray("data");
                for (int i = 0; i < rawUsers.length(); i++) {
                    weekMonth.users.add(new UserInfo2(rawUsers.getJSONObject(i)));
                }
                final Message message = Message.obtain();
                message.what = what;
                message.obj = weekMonth;
                handler.sendMessage(message);
                return;
            }

            final String errorMessage = JsonUtil.getStringOrDefault(data, "rspMsg", "");
            final Message message = Message.obtain();
            message.what = 6;
            message.obj = errorMessage;
            handler.sendMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
            final Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        }
    }

    /**
     * Adapter for a week (rankType "1") or month ("2") ranking. Position 0 is a header about the
     * logged-in user and positions 1 to n show users 0 to n-1. The header fields below are copied
     * in by the panel's setData and appendData, and selfUser by setSelf.
     */
    class RankingAdapter extends BaseAdapter {
        int rank1Color = 0;
        int rank2Color = 0;
        int rank3Color = 0;
        int descColor = 0;
        int nameColor = 0;
        int vipColor = 0;
        String rankType;
        ImageLoader imageLoader;
        LayoutInflater inflater;

        private static final int TYPE_HEADER = 0x0000;
        private static final int TYPE_ITEM = TYPE_HEADER + 1;

        ArrayList<UserInfo2> users;

        /**
         * Colours are resolved once per adapter; context must already be set, which onCreate
         * ensures before the panels that build these adapters exist.
         */
        public RankingAdapter(String rankType) {
            this.inflater = LayoutInflater.from(context);
            this.rankType = rankType;

            rank1Color = getResources().getColor(R.color.ranking_1);
            rank2Color = getResources().getColor(R.color.ranking_2);
            rank3Color = getResources().getColor(R.color.ranking_3);

            nameColor = getResources().getColor(R.color.line_item_name_color);
            descColor = getResources().getColor(R.color.text_color_desc);
            vipColor = getResources().getColor(R.color.vip_orange_color);

            this.imageLoader = new ImageLoader(context, AppConstants.CacheType.HEAD_CACHE);
            this.users = new ArrayList<>();
        }

        /**
         * Only position 0 is the header; getView uses this to pick which builder inflates the row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getCount() {
            // An empty list shows no header either, so the count is 0 and the ListView's empty
            // view with the reason text appears. Otherwise one row is added for the header: 3
            // users give 4 rows.
            if (this.users.size() == 0) {
                return 0;
            }
            return this.users.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        /**
         * Position 0, the header, gives null; position p gives users[p-1], so position 1 is the
         * first user and position 3 the third.
         */
        public UserInfo2 getUser(int position) {
            if (position > 0) {
                return this.users.get(position - 1);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == TYPE_HEADER) {
                return buildHeaderView(position, convertView, parent);
            }
            return buildItemView(position, convertView, parent);
        }

        /**
         * setUsers replaces the list for a first page; appendUsers adds a further page after the
         * users already held. Both notify the list so it redraws.
         */
        void setUsers(ArrayList<UserInfo2> users) {
            this.users.clear();
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        void appendUsers(ArrayList<UserInfo2> users) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        /**
         * State shared by the header and every row. selfUpk starts empty, so the header shows the
         * prompt block until setSelf supplies a row whose userPk2 matches the session user.
         */
        public String dueNo;
        public String reason;
        public String description;
        public String updateTime;
        public String weekMonthListId;
        public UserInfo2 selfUser;
        public String selfUpk = "";

        /**
         * Inflated anew on each call and convertView is not used, so the header always reflects
         * the current session and selfUser. Logged out shows the prompt with default_head; logged
         * in and owning selfUser shows the user's own row; logged in otherwise shows the prompt
         * with the session user's head.
         */
        private View buildHeaderView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.mingrenbang_header, parent, false);

            TextView tipsTextView = (TextView) view.findViewById(R.id.user_zhouyuebang_not_view_tips);
            // rankType "2" gets the month wording; any other value gets the week wording.
            if ("2".equals(rankType)) {
                tipsTextView.setText(R.string.str_chakanwozaibenyuedechengji);
            } else {
                tipsTextView.setText(R.string.str_chakanwozaibenzhoudechengji);
            }

            TextView descTextView = (TextView) view.findViewById(R.id.desc);
            descTextView.setText(description);

            View notViewingBlock = view.findViewById(R.id.user_zhoubang_not_view);
            ImageView notViewingHead = (ImageView) view.findViewById(R.id.head_not_view);

            View notViewBlock = view.findViewById(R.id.user_zhoubang_viewing);
            ImageView headView = (ImageView) view.findViewById(R.id.head_viewing);

            TextView nameTextView = (TextView) view.findViewById(R.id.name_viewing);
            TextView rankingTextView = (TextView) view.findViewById(R.id.ranking_viewing);
            TextView postCountTextView = (TextView) view.findViewById(R.id.postcount_viewing);
            TextView huibaolvTextView = (TextView) view.findViewById(R.id.huibaolv_viewing);
            TextView matchCountTextView = (TextView) view.findViewById(R.id.match_count_viewing);
            ImageView isVipImageView = (ImageView) view.findViewById(R.id.isvip);

            // The listener is attached in every case: when logged out it opens the login screen,
            // otherwise it asks for the user's own row of this list's period.
            notViewingBlock.setOnClickListener(new LoginClickListener(this));

            if (!UserSession.isLoggedIn()) {
                notViewingBlock.setVisibility(View.VISIBLE);
                notViewBlock.setVisibility(View.GONE);
                notViewingHead.setImageResource(R.drawable.default_head);
            } else if (UserSession.getUserId().equals(selfUpk)) {
                notViewingBlock.setVisibility(View.GONE);
                notViewBlock.setVisibility(View.VISIBLE);

                // selfUser.ossHead is read without a null check, so a non-null selfUser must carry
                // an ossHead; an empty url shows default_head instead of loading.
                if (selfUser == null || TextUtils.isEmpty(selfUser.ossHead.url)) {
                    headView.setImageResource(R.drawable.default_head);
                } else {
                    this.imageLoader.display(selfUser.ossHead.url, headView, this.imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, selfUser.ossHead.etag));
                }
                if (selfUser != null) {
                    nameTextView.setText(selfUser.name);

                    // The fields are shown as the code reads them: userPk through format_ranking,
                    // postCount through format_join_count, userId with "%" through
                    // format_huibaolv, and joinCount as the match count.
                    rankingTextView.setText(getString(R.string.format_ranking, selfUser.userPk));
                    postCountTextView.setText(getString(R.string.format_join_count, selfUser.postCount));
                    huibaolvTextView.setText(getString(R.string.format_huibaolv, selfUser.userId + "%"));
                    matchCountTextView.setText(selfUser.joinCount);

                    if ("1".equals(selfUser.isVip)) {
                        nameTextView.setTextColor(getResources().getColor(R.color.vip_orange));
                        String vipLevel = selfUser.vipLevel;
                        // Levels "0" and "1" both show vip1_0; a level outside "0" to "4" leaves
                        // the image as inflated while still making it visible.
                        if ("0".equals(vipLevel)) {
                            isVipImageView.setImageResource(R.drawable.vip1_0);
                        } else if ("1".equals(vipLevel)) {
                            isVipImageView.setImageResource(R.drawable.vip1_0);
                        } else if ("2".equals(vipLevel)) {
                            isVipImageView.setImageResource(R.drawable.vip2_0);
                        } else if ("3".equals(vipLevel)) {
                            isVipImageView.setImageResource(R.drawable.vip3_0);
                        } else if ("4".equals(vipLevel)) {
                            isVipImageView.setImageResource(R.drawable.vip4_0);
                        }
                        isVipImageView.setVisibility(View.VISIBLE);
                        isVipImageView.setOnClickListener(VipClickListener.create(getActivity()));
                    } else {
                        nameTextView.setTextColor(getResources().getColor(R.color.line_item_name_color));
                        isVipImageView.setVisibility(View.GONE);
                    }
                } else {
                    nameTextView.setText("");
                    rankingTextView.setText("");
                    postCountTextView.setText("");
                    huibaolvTextView.setText("");
                    matchCountTextView.setText("");
                    isVipImageView.setVisibility(View.GONE);
                }
            } else {
                // Logged in but selfUpk is not the session user, for instance before setSelf has
                // run: the prompt block is shown with the session user's head, falling back to
                // default_head when the user, its ossHead or its url is missing.
                notViewingBlock.setVisibility(View.VISIBLE);
                if (UserSession.getCurrentUser() == null || UserSession.getCurrentUser().ossHead == null || TextUtils.isEmpty(UserSession.getCurrentUser().ossHead.url)) {
                    notViewingHead.setImageResource(R.drawable.default_head);
                } else {
                    this.imageLoader.display(UserSession.getCurrentUser().ossHead.url, notViewingHead, this.imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, UserSession.getCurrentUser().ossHead.etag));
                }
                notViewBlock.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * One listener serves every row; it reads the row's user, list id and title from the view
         * tags set in buildItemView, so no per-row listener is created.
         */
        private View.OnClickListener itemClickListener = new RankItemClickListener(this);

        /**
         * Inflated on each call without reusing convertView. userPk is shown as the rank text, and
         * "1", "2" and "3" get the three rank colours while every other value gets the desc
         * colour.
         */
        private View buildItemView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.month_week_current_item, parent, false);

            TextView rankingTextView = (TextView) view.findViewById(R.id.ranking);
            ImageView headView = (ImageView) view.findViewById(R.id.head);
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            ImageView isVipImageView = (ImageView) view.findViewById(R.id.isVip);
            TextView descTextView = (TextView) view.findViewById(R.id.desc);
            TextView huibaolvTextView = (TextView) view.findViewById(R.id.huibaolv);
            TextView matchCountTextView = (TextView) view.findViewById(R.id.match_count);

            // position is at least 1 here because position 0 is built as the header, so getUser
            // returns users[position-1] and not null.
            UserInfo2 userInfo = getUser(position);
            rankingTextView.setText(userInfo.userPk);
            if ("1".equals(userInfo.userPk)) {
                rankingTextView.setTextColor(rank1Color);
            } else if ("2".equals(userInfo.userPk)) {
                rankingTextView.setTextColor(rank2Color);
            } else if ("3".equals(userInfo.userPk)) {
                rankingTextView.setTextColor(rank3Color);
            } else {
                rankingTextView.setTextColor(descColor);
            }


            // ossHead is read without a null check, so every UserInfo2 in the list must carry one;
            // an empty url shows default_head.
            if (!TextUtils.isEmpty(userInfo.ossHead.url)) {
                this.imageLoader.display(userInfo.ossHead.url, headView, this.imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
            } else {
                headView.setImageResource(R.drawable.default_head);
            }

            nameTextView.setText(userInfo.name);
            if ("1".equals(userInfo.isVip)) {
                nameTextView.setTextColor(vipColor);
                isVipImageView.setVisibility(View.VISIBLE);
                String vipLevel = userInfo.vipLevel;
                // Unlike the header, any level other than "2", "3" or "4" falls back to vip1_0, so
                // a VIP row always shows a badge.
                if ("1".equals(vipLevel)) {
                    isVipImageView.setImageResource(R.drawable.vip1_0);
                } else if ("2".equals(vipLevel)) {
                    isVipImageView.setImageResource(R.drawable.vip2_0);
                } else if ("3".equals(vipLevel)) {
                    isVipImageView.setImageResource(R.drawable.vip3_0);
                } else if ("4".equals(vipLevel)) {
                    isVipImageView.setImageResource(R.drawable.vip4_0);
                } else {
                    isVipImageView.setImageResource(R.drawable.vip1_0);
                }
                isVipImageView.setOnClickListener(VipClickListener.create(getActivity()));
            } else {
                isVipImageView.setVisibility(View.GONE);
                nameTextView.setTextColor(nameColor);
            }

            // joinCount fills both the desc text, through format_join_count, and the match count;
            // an empty joinCount clears both. userId is shown with a percent sign, or cleared when
            // empty.
            if (!TextUtils.isEmpty(userInfo.joinCount)) {
                descTextView.setText(getString(R.string.format_join_count, userInfo.joinCount));
            } else {
                descTextView.setText("");
            }
            if (!TextUtils.isEmpty(userInfo.userId)) {
                huibaolvTextView.setText(userInfo.userId + "%");
            } else {
                huibaolvTextView.setText("");
            }
            if (!TextUtils.isEmpty(userInfo.joinCount)) {
                matchCountTextView.setText(userInfo.joinCount);
            } else {
                matchCountTextView.setText("");
            }

            // The default tag holds the UserInfo2 and tag_data_first the list id. tag_data_second
            // holds dueNo, and only for rank types "1" and "2".
            view.setTag(userInfo);
            view.setTag(R.id.tag_data_first, this.weekMonthListId);
            if (rankType.equals("1")) {
                view.setTag(R.id.tag_data_second, this.dueNo);
            }
            if (rankType.equals("2")) {
                view.setTag(R.id.tag_data_second, this.dueNo);
            }
            view.setOnClickListener(itemClickListener);

            return view;
        }
    }

    /**
     * Guards first-page loads of both ranking lists in loadMonthRankPage; LoadMonthRankThread
     * clears it after fetchWeekMonthDetail returns.
     */
    boolean monthLoading = false;

    /**
     * Month ranking in content_yuebang with a type "2" adapter. First pages arrive as 73, further
     * pages as 76 and the user's own row as 81; the last-refresh time is saved under the Yuebang
     * key.
     */
    class MonthRankPanel {
        View contentView;
        PullToRefreshListView refreshList;
        ListView listView;
        View emptyView;

        RankingAdapter adapter = new RankingAdapter("2");
        private PullRefreshListeners.OnRefreshListener refreshListener = new MonthRefreshListener(this, FragMingrenbang.this);

        void hide() {
            this.contentView.setVisibility(View.GONE);
        }

        /**
         * An empty adapter always requests the first page through handler case 4, with result code
         * 73, count "0" and list id "0", and shows a progress dialog that the 73 handler
         * dismisses. With data, the same request goes out when the current time is past the time
         * saved by the last non-empty setData.
         */
        void show() {
            this.contentView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                Message message1 = Message.obtain();
                MessagePayload payload = new MessagePayload();
                payload.messageWhat = 73;
                payload.count = "0";
                payload.weekMonthListId = "0";
                payload.rankType = adapter.rankType;

                message1.what = 4;
                message1.obj = payload;
                handler.sendMessage(message1);
                ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            } else {
                long lastRefreshTime = AppPreferences.getYuebangLastTime();
                if (System.currentTimeMillis() - lastRefreshTime > 0) {
                    Message message1 = Message.obtain();
                    MessagePayload payload = new MessagePayload();
                    payload.messageWhat = 73;
                    payload.count = "0";
                    payload.weekMonthListId = "0";
                    payload.rankType = adapter.rankType;

                    message1.what = 4;
                    message1.obj = payload;
                    handler.sendMessage(message1);
                    ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                }
            }
        }

        /**
         * userPk2 becomes selfUpk, which the header compares with the session user id; the
         * trailing show() makes the panel visible and reruns its load check.
         */
        public void setSelf(UserInfo2 userInfo) {
            adapter.selfUser = userInfo;
            adapter.selfUpk = userInfo.userPk2;
            adapter.notifyDataSetChanged();
            show();
        }

        /**
         * Replaces the users and saves the refresh time only for a non-empty result. Header fields
         * are overwritten only with non-empty values, so a response with an empty dueNo keeps the
         * previous one. reason always goes into the empty view, which the list shows when getCount
         * is 0.
         */
        public void setData(WeekMonthData data) {
            adapter.setUsers(data.users);
            if (data.users.size() != 0 && data.users.size() > 0) {
                AppPreferences.saveYuebangLastTime(System.currentTimeMillis());
            }

            if (!TextUtils.isEmpty(data.description)) {
                adapter.description = data.description;
            }
            if (!TextUtils.isEmpty(data.dueNo)) {
                adapter.dueNo = data.dueNo;
            }
            if (!TextUtils.isEmpty(data.reason)) {
                adapter.reason = data.reason;
            }
            if (!TextUtils.isEmpty(data.time)) {
                adapter.updateTime = data.time;
            }
            if (!TextUtils.isEmpty(data.weekMonthListId)) {
                adapter.weekMonthListId = data.weekMonthListId;
            }
            TextView reasonTextView = (TextView) emptyView.findViewById(R.id.reason);
            reasonTextView.setText(data.reason);
            adapter.notifyDataSetChanged();
            stopRefresh();
        }

        /**
         * Adds a further page after the users already held and updates the header fields as
         * setData does, without saving a refresh time; stopRefresh ends the load-more state.
         */
        public void appendData(WeekMonthData data) {
            adapter.appendUsers(data.users);

            if (!TextUtils.isEmpty(data.description)) {
                adapter.description = data.description;
            }
            if (!TextUtils.isEmpty(data.dueNo)) {
                adapter.dueNo = data.dueNo;
            }
            if (!TextUtils.isEmpty(data.reason)) {
                adapter.reason = data.reason;
            }
            if (!TextUtils.isEmpty(data.time)) {
                adapter.updateTime = data.time;
            }
            if (!TextUtils.isEmpty(data.weekMonthListId)) {
                adapter.weekMonthListId = data.weekMonthListId;
            }
            stopRefresh();
        }

        /**
         * R.id.lv is looked up inside this panel's container because each panel has its own lv.
         * The empty view is registered with the list, and MonthRefreshListener is installed as the
         * load-more listener.
         */
        public void initView(View contentView) {
            this.contentView = contentView.findViewById(R.id.content_yuebang);
            this.refreshList = (PullToRefreshListView) this.contentView.findViewById(R.id.lv);

            this.listView = refreshList.getRefreshableView();

            this.emptyView = LayoutInflater.from(context).inflate(R.layout.zhou_yue_bang_empty, listView, false);
            this.listView.setEmptyView(emptyView);

            this.listView.setAdapter(adapter);
            this.refreshList.setOnLoadMoreListener(this.refreshListener);
        }

        public boolean isShown() {
            return this.contentView.getVisibility() == View.VISIBLE;
        }

        public void stopRefresh() {
            this.refreshList.onRefreshComplete();
        }
    }

    /**
     * Week ranking in content_zhoubang with a type "1" adapter; it mirrors MonthRankPanel with
     * results 72 (first page), 75 (further pages) and 80 (own row), and saves its refresh time
     * under the Zhoubang key.
     */
    class WeekRankPanel {
        View contentView;
        View emptyView;
        PullToRefreshListView refreshList;
        ListView listView;

        RankingAdapter adapter = new RankingAdapter("1");
        private PullRefreshListeners.OnRefreshListener refreshListener = new WeekRefreshListener(this, FragMingrenbang.this);

        public void setSelf(UserInfo2 userInfo) {
            adapter.selfUser = userInfo;
            adapter.selfUpk = userInfo.userPk2;
            adapter.notifyDataSetChanged();
            show();
        }

        /**
         * Same rules as MonthRankPanel.setData: the refresh time is saved only for a non-empty
         * list, and empty header fields keep their previous values.
         */
        public void setData(WeekMonthData data) {
            adapter.setUsers(data.users);
            if (data.users.size() != 0 && data.users.size() > 0) {
                AppPreferences.saveZhoubangLastTime(System.currentTimeMillis());
            }

            if (!TextUtils.isEmpty(data.description)) {
                adapter.description = data.description;
            }
            if (!TextUtils.isEmpty(data.dueNo)) {
                adapter.dueNo = data.dueNo;
            }
            if (!TextUtils.isEmpty(data.reason)) {
                adapter.reason = data.reason;
            }
            if (!TextUtils.isEmpty(data.time)) {
                adapter.updateTime = data.time;
            }
            if (!TextUtils.isEmpty(data.weekMonthListId)) {
                adapter.weekMonthListId = data.weekMonthListId;
            }
            TextView reasonTextView = (TextView) emptyView.findViewById(R.id.reason);
            reasonTextView.setText(data.reason);
            adapter.notifyDataSetChanged();
            stopRefresh();
        }

        public void appendData(WeekMonthData data) {
            adapter.appendUsers(data.users);

            if (!TextUtils.isEmpty(data.description)) {
                adapter.description = data.description;
            }
            if (!TextUtils.isEmpty(data.dueNo)) {
                adapter.dueNo = data.dueNo;
            }
            if (!TextUtils.isEmpty(data.reason)) {
                adapter.reason = data.reason;
            }
            if (!TextUtils.isEmpty(data.time)) {
                adapter.updateTime = data.time;
            }
            if (!TextUtils.isEmpty(data.weekMonthListId)) {
                adapter.weekMonthListId = data.weekMonthListId;
            }
            adapter.notifyDataSetChanged();
            stopRefresh();
        }

        public void initView(View contentView) {
            this.contentView = contentView.findViewById(R.id.content_zhoubang);
            this.refreshList = (PullToRefreshListView) this.contentView.findViewById(R.id.lv);

            this.listView = refreshList.getRefreshableView();

            this.emptyView = LayoutInflater.from(context).inflate(R.layout.zhou_yue_bang_empty, listView, false);
            this.listView.setEmptyView(emptyView);

            this.listView.setAdapter(adapter);
            this.refreshList.setOnLoadMoreListener(this.refreshListener);
        }

        void hide() {
            this.contentView.setVisibility(View.GONE);
        }

        /**
         * Requests the first week page through handler case 4 with result code 72, count "0" and
         * list id "0" when the adapter is empty or the current time is past the saved week refresh
         * time, and shows a progress dialog that the 72 handler dismisses.
         */
        void show() {
            this.contentView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                Message message1 = Message.obtain();
                MessagePayload payload = new MessagePayload();
                payload.messageWhat = 72;
                payload.count = "0";
                payload.weekMonthListId = "0";
                payload.rankType = adapter.rankType;

                message1.what = 4;
                message1.obj = payload;
                handler.sendMessage(message1);
                ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            } else {
                long lastRefreshTime = AppPreferences.getZhoubangLastTime();
                if (System.currentTimeMillis() - lastRefreshTime > 0) {
                    Message message1 = Message.obtain();
                    MessagePayload payload = new MessagePayload();
                    payload.messageWhat = 72;
                    payload.count = "0";
                    payload.weekMonthListId = "0";
                    payload.rankType = adapter.rankType;

                    message1.what = 4;
                    message1.obj = payload;
                    handler.sendMessage(message1);
                    ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                }
            }
        }

        public boolean isShown() {
            return this.contentView.getVisibility() == View.VISIBLE;
        }

        public void stopRefresh() {
            this.refreshList.onRefreshComplete();
        }
    }

    /**
     * Guards next-page loads of both ranking lists in startWeekMonthLoad; StartWeekMonthThread
     * clears it after fetchWeekMonthList returns.
     */
    boolean historyLoading = false;

    /**
     * Holds no list and starts no load: its two buttons open ActLishiYuebang, the week one with
     * the extra type "1" and the month one with no type extra.
     */
    class HistoryPanel {
        View contentView;

        public void initView(View contentView) {
            this.contentView = contentView.findViewById(R.id.content_wangqi);
            this.contentView.findViewById(R.id.wangqi_zhoubang).setOnClickListener(new OpenWeekHistoryListener(this));
            this.contentView.findViewById(R.id.wangqi_yuebang).setOnClickListener(new OpenMonthHistoryListener(this));
        }

        final void openWeekHistory() {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActLishiYuebang.class);
            intent.putExtra("type", "1");
            startActivity(intent);
        }

        final void openMonthHistory() {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActLishiYuebang.class);
            startActivity(intent);
        }

        public void hide() {
            this.contentView.setVisibility(View.GONE);
        }

        public void show() {
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guards loadWeekMonthWithProgress; LoadWeekMonthThread clears it after the row fetch returns.
     */
    boolean weekMonthLoading = false;

    /**
     * The progress dialog shown here is dismissed by handler case 80 or 81 on success, or by cases
     * 6, 118 and 119 on failure.
     */
    private void loadWeekMonthWithProgress(String weekMonthListId) {
        if (!weekMonthLoading) {
            weekMonthLoading = true;
            ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            new LoadWeekMonthThread(this, weekMonthListId).start();
        }
    }

    boolean detailLoading = false;

    /**
     * Same as loadWeekMonthWithProgress but with its own flag, so a header click is not blocked by
     * a load started through access$4500.
     */
    final void loadRankDetailWithProgress(String weekMonthListId) {
        if (!detailLoading) {
            detailLoading = true;
            ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            new LoadRankDetailThread(this, weekMonthListId).start();
        }
    }

    /**
     * The result is posted under the caller's what together with the parsed UserInfo2. The handler
     * routes 80 to the week panel and 81 to the month panel.
     */
    private void fetchRankItem(String weekMonthListId, int what) {
        try {
            final JSONObject payload = new JSONObject();
            payload.put("upk", UserSession.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            payload.put("token", UserSession.getToken());
            payload.put("weekMonthListId", weekMonthListId);

            final JSONObject response = HttpClient.request(ApiEndpoints.getZhouyuebangCurrentSummaryUrl(), "POST", payload);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
                final Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            final JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
            final String state = JsonUtil.getStringOrDefault(data, "state", "0");
            // Unlike the other fetches, the login-error text here is always the login_code_error
            // resource, never the server's rspMsg.
            if ("-1".equals(state)) { //提示登入错误
                Message message = Message.obtain();
                message.what = 119;
                message.obj = getString(R.string.login_code_error);
                handler.sendMessage(message);
                return;
            } else if ("1".equals(state)) {
                // data here is a single object, parsed into one UserInfo2 that the 80 or 81
                // handler passes to setSelf.
                final JSONObject rawUser = data.getJSONObject("data");
                UserInfo2 user = new UserInfo2(rawUser);

                final Message message = Message.obtain();
                message.what = what;
                message.obj = user;
                handler.sendMessage(message);
                return;
            }

            final String errorMessage = JsonUtil.getStringOrDefault(data, "rspMsg", "");
            final Message message = Message.obtain();
            message.what = 6;
            message.obj = errorMessage;
            handler.sendMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.printStackTrace();
            final Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
        }
    }

    /**
     * Uses the context captured in onCreate; reached from the list header when no user is logged
     * in.
     */
    protected void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ActLogin.class);
        startActivity(intent);
    }

    protected void onItemSizeChanged(final int oldSize, final int newSize) {

    }

    /**
     * Called from a ranking row with the row's tag_data_second as title (dueNo for types "1" and
     * "2") and tag_data_first as list id; the user is passed on as its toJson string.
     */
    protected void openUserPage(UserInfo2 userInfo, String title, String listId) {
        Intent intent = new Intent();
        intent.setClass(context, ActViewUserZhouYueBang.class);
        intent.putExtra("title", title);
        intent.putExtra("weekMonthListId", listId);
        intent.putExtra("userinfo", userInfo.toJson());
        startActivity(intent);
    }

    /**
     * No flag guards this: each call starts a LoadDarenThread that reads the cached daren summary
     * and posts 87.
     */
    private void loadDarenList() {
        new LoadDarenThread(this).start();
    }

    /**
     * Set by loadDarenMore and cleared by LoadDarenMoreThread after fetchDarenSummary returns;
     * requests that arrive meanwhile are dropped.
     */
    boolean darenLoading = false;

    private void loadDarenMore() {
        if (!darenLoading) {
            darenLoading = true;
            new LoadDarenMoreThread(this).start();
        }
    }

    /**
     * Same shape as fetchDashiSummary for the daren list: it sends the saved daren time and posts
     * 89 on state "1". Handler case 89 reloads from the cache whatever arg1 holds, unlike case 85.
     */
    final void fetchDarenSummary() {
        try {
            final JSONObject payload = new JSONObject();
            payload.put("upk", UserSession.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            payload.put("token", UserSession.getToken());
            payload.put("time", AppPreferences.getDarenTimeParamV2());

            final JSONObject response = HttpClient.request(ApiEndpoints.getDarenListUrl(), "POST", payload);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
                final Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            final JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
            final String state = JsonUtil.getStringOrDefault(data, "state", "0");
            if ("-1".equals(state)) { //提示登入错误
                Message message = Message.obtain();
                message.what = 119;
                message.obj = JsonUtil.getStringOrDefault(data, "rspMsg", this.getString(R.string.login_code_error));
                handler.sendMessage(message);
                return;
            } else if ("1".equals(state)) {
                final Message message = Message.obtain();
                message.what = 89;
                final String remoteTime = JsonUtil.getStringOrDefault(data, "time", "0");
                // Equal times mean the cached daren summary already matches the server, so nothing
                // is written and arg1 is 0.
                if (AppPreferences.getDarenTimeParamV2().equals(remoteTime)) {
                    message.arg1 = 0;
                    handler.sendMessage(message);
                    return;
                }
                final JSONArray rawItems = data.getJSONArray("data");

                DbManager dbHelper = DbManager.getInstance();
                dbHelper.delete("table_summary_tag", "[tag]=?", new String[]{"daren_summary"});
                ContentValues cv = new ContentValues();
                cv.put("tag", "daren_summary");
                cv.put("data", rawItems.toString());
                dbHelper.insert("table_summary_tag", cv);

                AppPreferences.saveDarenTimeParamV2(remoteTime);
                message.arg1 = 1;
                handler.sendMessage(message);
                return;
            }

            final Message message = Message.obtain();
            message.what = 6;
            message.obj = JsonUtil.getStringOrDefault(data, "rspMsg",
                    getResources().getString(R.string.request_failed_2));
            handler.sendMessage(message);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            final Message message = Message.obtain();
            message.what = 6;
            handler.sendMessage(message);
            return;
        }
    }

    /**
     * Created once and shared by every row; each reads its data from the clicked view's tags, so
     * recycled rows need no new listener.
     */
    private View.OnClickListener dashiMoreListener = new DashiMoreListener(this);
    private View.OnClickListener dashiItemListener = new DashiItemListener(this);
    View.OnClickListener darenItemListener = new DarenItemListener(this);

    /**
     * One row per DashiGroup: its title, up to three users from entries, and a "more" block when
     * count is above 3. Rows are recycled through convertView, so every visibility and listener is
     * reset in getView.
     */
    class DashiAdapter extends BaseAdapter {
        ArrayList<DashiGroup> items = new ArrayList<>();
        LayoutInflater inflater;
        ImageLoader imageLoader;

        public DashiAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
            this.imageLoader = new ImageLoader(getActivity(), AppConstants.CacheType.HEAD_CACHE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public DashiGroup getEntry(int i) {
            return items.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.mingrenbang_dashi_list_item, parent, false);
            }

            TextView typeDescTextView = (TextView) convertView.findViewById(R.id.typeDesc);
            TextView emptyDescTextView = (TextView) convertView.findViewById(R.id.emptyDesc);
            View datasBlock = convertView.findViewById(R.id.datas);
            View item1Block = convertView.findViewById(R.id.item1);
            View item2Block = convertView.findViewById(R.id.item2);
            View item3Block = convertView.findViewById(R.id.item3);
            View item4Block = convertView.findViewById(R.id.item4);

            // item4 is left out of this list because it is the "more" block, handled on its own
            // above.
            ArrayList<View> dataItemBlocks = new ArrayList<>();
            dataItemBlocks.add(item1Block);
            dataItemBlocks.add(item2Block);
            dataItemBlocks.add(item3Block);

            DashiGroup entry = getEntry(position);

            typeDescTextView.setText(entry.title);

            // count must parse as an integer. Example: count "5" with two entries shows item1 and
            // item2, hides item3, and makes item4 visible with the group in its tag; count "0"
            // shows emptyDesc instead.
            Integer count = Integer.parseInt(entry.count);
            if (count != null && count > 0) {
                datasBlock.setVisibility(View.VISIBLE);
                emptyDescTextView.setVisibility(View.GONE);

                if (count > 3) {
                    item4Block.setVisibility(View.VISIBLE);
                    item4Block.setTag(R.id.tag_data_first, entry);
                    item4Block.setOnClickListener(dashiMoreListener);
                } else {
                    item4Block.setOnClickListener(null);
                    item4Block.setVisibility(View.INVISIBLE);
                }

                // A recycled row may still show blocks and listeners from an earlier group, so all
                // three are hidden and unhooked before this group's entries fill them.
                for (int i = 0; i < dataItemBlocks.size(); i++) {
                    dataItemBlocks.get(i).setVisibility(View.INVISIBLE);
                    dataItemBlocks.get(i).setOnClickListener(null);
                }

                // Shows at most three entries and never more than entries holds. An entry that
                // fails to parse is logged and the loop moves on to the next.
                for (int i = 0; i < entry.entries.length() && i < 3; i++) {
                    try {
                        JSONObject item = entry.entries.getJSONObject(i);
                        View view = dataItemBlocks.get(i);
                        view.setVisibility(View.VISIBLE);
                        JSONObject rawUser = item.getJSONObject("userinfo");
                        UserInfo2 userinfo = new UserInfo2(rawUser);
                        JSONObject rawInfo = item.getJSONObject("info");
                        DashiStats info = new DashiStats();

                        info.max = JsonUtil.getStringOrDefault(rawInfo, "max", "");
                        info.returnRate = JsonUtil.getStringOrDefault(rawInfo, "returnRate", "");
                        info.statics = JsonUtil.getStringOrDefault(rawInfo, "statics", "");

                        TextView textView = (TextView) view.findViewById(R.id.item_text_1);
                        ImageView imageView = (ImageView) view.findViewById(R.id.item1_img);
                        textView.setText(info.statics);
                        imageLoader.display(userinfo.ossHead.url, imageView, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, userinfo.ossHead.etag));

                        // DashiItemListener reads the user from tag_data_first and the group from
                        // the default tag; the DashiStats tag is stored alongside.
                        view.setTag(R.id.tag_data_first, userinfo);
                        view.setTag(R.id.tag_data_second, info);
                        view.setTag(entry);
                        view.setOnClickListener(dashiItemListener);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            } else {
                // A count of zero or less hides the data blocks and shows the group's emptyDesc
                // text.
                datasBlock.setVisibility(View.GONE);
                emptyDescTextView.setText(entry.emptyDesc);
                emptyDescTextView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public void setItems(ArrayList<DashiGroup> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void appendItems(ArrayList<DashiGroup> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Dashi list in content_dashi. Its data comes only from the cached summary through 83; message
     * 84 asks the server for a newer summary, and when it changed, case 85 sends 82, which reads
     * the cache again and posts 83.
     */
    class DashiPanel {
        View contentView;
        PullToRefreshListView refreshList;
        ListView listView;

        DashiAdapter adapter = new DashiAdapter();

        private View footerView;

        private PullRefreshListeners.OnRefreshListener refreshListener = new DashiRefreshListener(this, FragMingrenbang.this);

        public void initView(View contentView) {
            this.contentView = contentView.findViewById(R.id.content_dashi);
            this.refreshList = (PullToRefreshListView) this.contentView.findViewById(R.id.lv);

            this.listView = refreshList.getRefreshableView();

            // The footer is added before setAdapter, which older ListView versions require for
            // footers to appear.
            this.footerView = LayoutInflater.from(getActivity()).inflate(R.layout.mingrenbang_dashi_footer, null, false);

            this.listView.addFooterView(footerView);

            this.listView.setAdapter(adapter);
            this.refreshList.setOnLoadMoreListener(this.refreshListener);
        }

        void hide() {
            this.contentView.setVisibility(View.GONE);
        }

        void show() {
            this.contentView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                // load the cached summary first, then ask the server
                handler.sendEmptyMessage(82);
                handler.sendEmptyMessageDelayed(84, 500L);
                ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            } else {
                // With data already shown, a summary request goes out when the current time is
                // past the saved dashi time; it passes through loadDashiMore's flag.
                long lastRefreshTime = AppPreferences.getDashiLastTime();
                if (System.currentTimeMillis() - lastRefreshTime > 0) {
                    handler.sendEmptyMessage(84);
                }
            }
        }

        public void stopRefresh() {
            this.refreshList.onRefreshComplete();
        }

        public void setData(ArrayList<DashiGroup> entries) {
            this.adapter.setItems(entries);
        }

        public boolean isShown() {
            return this.contentView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Built from one object of the cached daren summary. lastPost is always created but keeps null
     * entries when there is no lastPost key. A parse failure ends the constructor early with the
     * error logged, leaving the later fields unset.
     */
    class DarenItem {
        String upk;
        String name;
        String thumbUrl;
        String thumbEtag;
        String md5Etag;
        String md5EtagAlt;
        String summary;
        String isVip;
        String vipLevel;
        String isDashi;
        String description;
        String issue;
        LastPostData lastPost;

        DarenItem(JSONObject item) {
            try {
                this.upk = JsonUtil.getStringOrDefault(item, "upk", "");
                this.name = JsonUtil.getStringOrDefault(item, "name", "");
                this.thumbUrl = JsonUtil.getStringOrDefault(item, "ossThumbUrl", "");
                this.thumbEtag = JsonUtil.getStringOrDefault(item, "ossThumbEtag", "");
                this.md5Etag = JsonUtil.getStringOrDefault(item, "ossMd5Etag", "");
                this.md5EtagAlt = JsonUtil.getStringOrDefault(item, "ossMd5Etag", "");
                this.summary = JsonUtil.getStringOrDefault(item, "summary", "");
                this.isVip = JsonUtil.getStringOrDefault(item, "isVIP", "");
                this.vipLevel = JsonUtil.getStringOrDefault(item, "vipLevel", "");
                this.isDashi = JsonUtil.getStringOrDefault(item, "isDashi", "");
                this.description = JsonUtil.getStringOrDefault(item, "desc", "");
                this.issue = JsonUtil.getStringOrDefault(item, "issue", "");
                this.lastPost = new LastPostData();
                // Entries keep the order of lastPost's data array; each holds desc, isMatch and
                // max as strings.
                if (item.has("lastPost")) {
                    JSONObject lp = item.getJSONObject("lastPost");
                    if (lp != null) {
                        this.lastPost.entries = new ArrayList<>();
                        this.lastPost.issue = JsonUtil.getStringOrDefault(lp, "issue", "");
                        JSONArray datas = lp.getJSONArray("data");
                        for (int j = 0; j < datas.length(); j++) {
                            YuceEntry entry = new YuceEntry();
                            JSONObject sube = datas.getJSONObject(j);
                            entry.description = JsonUtil.getStringOrDefault(sube, "desc", "");
                            entry.isMatch = JsonUtil.getStringOrDefault(sube, "isMatch", "");
                            entry.maxValue = JsonUtil.getStringOrDefault(sube, "max", "");
                            this.lastPost.entries.add(entry);
                        }
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Rows are recycled through convertView. Each shows name, head, summary, the last post's
     * entries on up to eight tag views, and the current issue and desc.
     */
    class DarenAdapter extends BaseAdapter {
        ArrayList<DarenItem> items = new ArrayList<>();
        LayoutInflater inflater;
        ImageLoader imageLoader;

        public DarenAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
            this.imageLoader = new ImageLoader(getActivity(), AppConstants.CacheType.HEAD_CACHE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public DarenItem getEntry(int i) {
            return items.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.content_daren_item, parent, false);
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
            ImageView headImageView = (ImageView) convertView.findViewById(R.id.head);
            TextView descTextView = (TextView) convertView.findViewById(R.id.desc);

            View lastTagView = convertView.findViewById(R.id.last_tag);
            View currentTagView = convertView.findViewById(R.id.current_tag);

            DarenItem entry = getEntry(position);

            nameTextView.setText(entry.name);

            if (!TextUtils.isEmpty(entry.thumbUrl)) {
                imageLoader.display(entry.thumbUrl, headImageView, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, entry.thumbEtag));
            } else {
                headImageView.setImageResource(R.drawable.default_head);
            }

            descTextView.setText("简介：" + entry.summary);

            // The last-post block is hidden when there are no entries, so a recycled row does not
            // keep another item's tags.
            if (entry.lastPost != null && entry.lastPost.entries != null && entry.lastPost.entries.size() != 0) {
                lastTagView.setVisibility(View.VISIBLE);
                ArrayList<View> tags = new ArrayList<>();
                tags.add(convertView.findViewById(R.id.tag_1));
                tags.add(convertView.findViewById(R.id.tag_2));
                tags.add(convertView.findViewById(R.id.tag_3));
                tags.add(convertView.findViewById(R.id.tag_4));
                tags.add(convertView.findViewById(R.id.tag_5));
                tags.add(convertView.findViewById(R.id.tag_6));
                tags.add(convertView.findViewById(R.id.tag_7));
                tags.add(convertView.findViewById(R.id.tag_8));

                TextView lastIssueTextView = (TextView) lastTagView.findViewById(R.id.last_issue);
                lastIssueTextView.setText("第" + entry.lastPost.issue + "期");

                // All eight tags are hidden first because a recycled row may still show more tags
                // than this item has entries.
                for (View tag : tags) {
                    tag.setVisibility(View.GONE);
                }

                if (entry.lastPost != null && entry.lastPost.entries != null && entry.lastPost.entries.size() > 0) {
                    ArrayList<YuceEntry> rawEntries = entry.lastPost.entries;
                    int size = tags.size();
                    // Example: 10 entries fill tags 1 to 8 and drop the rest; 3 entries show tags
                    // 1 to 3 while 4 to 8 stay hidden.
                    for (int i = 0; i < rawEntries.size() && i < size; i++) {
                        YuceEntry item = rawEntries.get(i);
                        View tagView = tags.get(i);
                        tagView.setVisibility(View.VISIBLE);
                        TextView yuceTextView = (TextView) tagView.findViewById(R.id.yuce_content);
                        TextView ismatchTextView = (TextView) tagView.findViewById(R.id.ismatch);
                        TextView maxTextView = (TextView) tagView.findViewById(R.id.max);

                        // Example: max "3" shows the lianzhong text with 3 and hides ismatch; max
                        // "1" or an empty max with isMatch "2" shows ismatch and hides max; any
                        // other isMatch hides both.
                        yuceTextView.setText(item.description);
                        if (!TextUtils.isEmpty(item.maxValue)) { //连中数不为空时
                            if (!"0".equals(item.maxValue) && !"1".equals(item.maxValue)) { //连中数不是0或1 ，则显示连中
                                ismatchTextView.setVisibility(View.GONE);
                                maxTextView.setText(getString(R.string.str_lianzhong_format, item.maxValue));
                                maxTextView.setVisibility(View.VISIBLE);
                            } else { //连中数是0或者1 时显示中或者不显示
                                maxTextView.setVisibility(View.GONE);
                                if ("2".equals(item.isMatch)) {
                                    ismatchTextView.setVisibility(View.VISIBLE);
                                } else {
                                    ismatchTextView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            maxTextView.setVisibility(View.GONE);
                            if ("2".equals(item.isMatch)) {
                                ismatchTextView.setVisibility(View.VISIBLE);
                            } else {
                                ismatchTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                lastTagView.setVisibility(View.GONE);
            }

            TextView issueTextView = (TextView) currentTagView.findViewById(R.id.current_issue);
            issueTextView.setText("第" + entry.issue + "期");

            TextView currentDescTextView = (TextView) currentTagView.findViewById(R.id.current_desc);
            currentDescTextView.setText(entry.description);

            convertView.setTag(entry);
            convertView.setOnClickListener(darenItemListener);

            return convertView;
        }

        public void setItems(ArrayList<DarenItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    /**
     * Daren list in content_daren with no load-more listener; like the dashi panel it loads from
     * the cache with 86 and asks the server with 88.
     */
    class DarenPanel {
        View contentView;
        PullToRefreshListView refreshList;
        ListView listView;

        DarenAdapter adapter = new DarenAdapter();

        public void initView(View contentView) {
            this.contentView = contentView.findViewById(R.id.content_daren);
            this.refreshList = (PullToRefreshListView) this.contentView.findViewById(R.id.lv);

            this.listView = refreshList.getRefreshableView();

            this.listView.setAdapter(adapter);
        }

        void hide() {
            this.contentView.setVisibility(View.GONE);
        }

        void show() {
            this.contentView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                // load the cached summary first, then ask the server
                handler.sendEmptyMessage(86);
                handler.sendEmptyMessageDelayed(88, 500L);
                ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
            } else {
                // With data already shown, a server request goes out when the current time is past
                // the saved daren view time, and it passes through loadDarenMore's flag.
                long lastRefreshTime = AppPreferences.getDarenLastViewTime();
                if (System.currentTimeMillis() - lastRefreshTime > 0) {
                    handler.sendEmptyMessage(88);
                }
            }
        }

        public void stopRefresh() {
            this.refreshList.onRefreshComplete();
        }

        public void setData(ArrayList<DarenItem> entries) {
            this.adapter.setItems(entries);
        }

        public boolean isShown() {
            return this.contentView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * One prediction of a daren's last post: its text, its match state and its max count, all as
     * strings from the server.
     */
    class YuceEntry {
        String description;
        String isMatch;
        String maxValue;
    }

    /**
     * The issue and entries of a daren's last post; entries is null when the item had no lastPost.
     */
    class LastPostData {
        String issue;
        ArrayList<YuceEntry> entries;
    }

    /**
     * Static and holding the fragment weakly, so queued and delayed messages, such as the 84 and
     * 88 sent 500 ms later, do not keep the fragment; messages that arrive after it is collected
     * are dropped.
     */
    static class FragHandler extends Handler {
        WeakReference<FragMingrenbang> fragmentRef;

        FragHandler(FragMingrenbang frag) {
            this.fragmentRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            final FragMingrenbang fragment = this.fragmentRef.get();
            if (fragment == null)
                return;

            switch (msg.what) {
                // obj is the ArrayList<DarenItem> from LoadDarenThread; an empty list clears the
                // adapter.
                case 87: {
                    if (msg.obj != null) {
                        ArrayList<DarenItem> entries = (ArrayList<DarenItem>) msg.obj;
                        fragment.darenPanel.setData(entries);
                    }
                }
                break;
                case 88: {
                    fragment.loadDarenMore();
                }
                break;
                case 86: {
                    fragment.loadDarenList();
                }
                break;
                case 89: {
                    // daren summary fetched: reload the list from the cache
                    fragment.finishRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    sendEmptyMessage(86);
                }
                break;
                // obj is the ArrayList<DashiGroup> from LoadDashiThread; an empty list clears the
                // adapter.
                case 83: {
                    if (msg.obj != null) {
                        ArrayList<DashiGroup> groups = (ArrayList<DashiGroup>) msg.obj;
                        fragment.dashiPanel.setData(groups);
                    }
                }
                break;
                case 85: {
                    // dashi summary fetched: reload from the cache only if it changed
                    fragment.finishRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.arg1 == 1) {
                        sendEmptyMessage(82);
                    }
                }
                break;
                case 84: {
                    fragment.loadDashiMore();
                }
                break;
                case 82: {
                    fragment.loadDashi();
                }
                break;
                // The user's own week row from fetchRankItem; setSelf stores it and shows the week
                // panel again, and the dialog from the click is dismissed.
                case 80: {
                    if (msg.obj != null) {
                        UserInfo2 userInfo = (UserInfo2) msg.obj;
                        fragment.weekPanel.setSelf(userInfo);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                case 81: {
                    if (msg.obj != null) {
                        UserInfo2 userInfo = (UserInfo2) msg.obj;
                        fragment.monthPanel.setSelf(userInfo);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // First week page from fetchWeekMonthDetail; it replaces the list and dismisses
                // the dialog shown by WeekRankPanel.show.
                case 72: {
                    if (msg.obj != null) {
                        final WeekMonthData rankData = (WeekMonthData) msg.obj;
                        fragment.weekPanel.setData(rankData);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                case 75: {
                    if (msg.obj != null) {
                        final WeekMonthData rankData = (WeekMonthData) msg.obj;
                        fragment.weekPanel.appendData(rankData);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // A next-page request built by requestNextPage; the fetch thread later posts the
                // page under payload.messageWhat, 75 or 76.
                case 74: {
                    if (msg.obj != null) {
                        MessagePayload payload = (MessagePayload) msg.obj;
                        fragment.startWeekMonthLoad(payload.rankType, payload.weekMonthListId, payload.count, payload.messageWhat);
                    }
                }
                break;
                case 76: {
                    if (msg.obj != null) {
                        final WeekMonthData rankData = (WeekMonthData) msg.obj;
                        fragment.monthPanel.appendData(rankData);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // Common failure code: a null obj comes from an exception and shows the
                // request_failed resource; otherwise the server's text is shown.
                case 6: {
                    fragment.finishRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj == null) {
                        ToastUtil.showToastResId(fragment.getActivity(), R.string.request_failed);
                    } else {
                        ToastUtil.showToastText(fragment.getActivity(), (String) msg.obj);
                    }
                }
                break;
                // Non-"200" response code; obj holds the msg_invalid_request text set by the
                // fetch.
                case 118: {
                    fragment.finishRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(fragment.getActivity(), (String) msg.obj);
                }
                break;
                // Login error: the message, whose obj holds rspMsg or login_code_error, is handed
                // to logoutWithDialog after refresh states and the dialog are cleared.
                case 119: {
                    fragment.finishRefreshing();
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(fragment.getActivity(), msg);
                }
                break;
                case 73: {
                    if (msg.obj != null) {
                        final WeekMonthData rankData = (WeekMonthData) msg.obj;
                        fragment.monthPanel.setData(rankData);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // First-page request from WeekRankPanel.show (result 72) or MonthRankPanel.show
                // (result 73); both go through loadMonthRankPage's single flag.
                case 4: {
                    if (msg.obj != null) {
                        MessagePayload payload = (MessagePayload) msg.obj;
                        fragment.loadMonthRankPage(payload.rankType, payload.weekMonthListId, payload.messageWhat);
                    }
                }
                break;
                // Shows a string obj as a toast; a null obj is ignored.
                case 34: {
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        ToastUtil.showToastText(fragment.getActivity(), message);
                    }
                }
                break;
            }
        }
    }

    /** The tabs: 0 experts (达人), 1 masters (大师), 2 month, 3 week, 4 past lists. */
    static class TabListener implements View.OnClickListener {
        /**
         * The weak reference means a click that arrives after the fragment is collected does
         * nothing.
         */
        private final WeakReference<FragMingrenbang> ref;
        private final int index;

        TabListener(FragMingrenbang fragment, int index) {
            this.ref = new WeakReference<>(fragment);
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            FragMingrenbang fragment = ref.get();
            if (fragment != null) {
                access$4400(fragment, index);
            }
        }
    }

    static class DarenTabListener extends TabListener {
        DarenTabListener(FragMingrenbang fragment) {
            super(fragment, 0);
        }
    }

    static class DashiTabListener extends TabListener {
        DashiTabListener(FragMingrenbang fragment) {
            super(fragment, 1);
        }
    }

    static class MonthTabListener extends TabListener {
        MonthTabListener(FragMingrenbang fragment) {
            super(fragment, 2);
        }
    }

    static class WeekTabListener extends TabListener {
        WeekTabListener(FragMingrenbang fragment) {
            super(fragment, 3);
        }
    }

    static class HistoryTabListener extends TabListener {
        HistoryTabListener(FragMingrenbang fragment) {
            super(fragment, 4);
        }
    }

    /** The rules of the lists. */
    static class RuleClickListener implements View.OnClickListener {
        private final WeakReference<FragMingrenbang> ref;

        RuleClickListener(FragMingrenbang fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            FragMingrenbang fragment = ref.get();
            // getActivity() is null once the fragment is detached, so the dialog is skipped then.
            if (fragment != null && fragment.getActivity() != null) {
                DialogUtils.showResOneButtonDialog(fragment.getActivity(), R.string.dialog_tips,
                        R.string.mingrenbang_rule, R.string.dlg_btn_know, null);
            }
        }
    }

    static class OpenWeekHistoryListener implements View.OnClickListener {
        /**
         * Holds the panel strongly; the panel is an inner class and so keeps its fragment alive as
         * long as this listener lives.
         */
        private final HistoryPanel panel;

        OpenWeekHistoryListener(HistoryPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onClick(View v) {
            panel.openWeekHistory();
        }
    }

    static class OpenMonthHistoryListener implements View.OnClickListener {
        private final HistoryPanel panel;

        OpenMonthHistoryListener(HistoryPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onClick(View v) {
            panel.openMonthHistory();
        }
    }

    /** End of the week list: the next page of its ranking (75 appends it). */
    static class WeekRefreshListener implements PullRefreshListeners.OnRefreshListener {
        private final WeekRankPanel panel;
        private final FragMingrenbang fragment;

        WeekRefreshListener(WeekRankPanel panel, FragMingrenbang fragment) {
            this.panel = panel;
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.requestNextPage(panel.adapter, 75);
        }
    }

    /** End of the month list: the next page of its ranking (76 appends it). */
    static class MonthRefreshListener implements PullRefreshListeners.OnRefreshListener {
        private final MonthRankPanel panel;
        private final FragMingrenbang fragment;

        MonthRefreshListener(MonthRankPanel panel, FragMingrenbang fragment) {
            this.panel = panel;
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.requestNextPage(panel.adapter, 76);
        }
    }

    /**
     * Example: a week list holding 20 users under list id "W" sends a payload with rankType "1",
     * count "20", id "W" and messageWhat 75; handler case 74 starts StartWeekMonthThread, whose 75
     * result is appended.
     */
    final void requestNextPage(RankingAdapter adapter, int what) {
        MessagePayload payload = new MessagePayload();
        payload.rankType = adapter.rankType;
        payload.weekMonthListId = adapter.weekMonthListId;
        payload.count = String.valueOf(adapter.users.size());
        payload.messageWhat = what;
        Message message = Message.obtain();
        message.what = 74;
        message.obj = payload;
        handler.sendMessage(message);
    }

    /** End of the masters list: asks the server for a newer summary. */
    static class DashiRefreshListener implements PullRefreshListeners.OnRefreshListener {
        private final DashiPanel panel;
        private final FragMingrenbang fragment;

        DashiRefreshListener(DashiPanel panel, FragMingrenbang fragment) {
            this.panel = panel;
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Goes through handler case 84 and loadDashiMore, so the pull is dropped when a
            // summary fetch is already running.
            fragment.handler.sendEmptyMessage(84);
        }
    }

    /** "See my result" in a list header: the logged-in user's own row, or the login. */
    class LoginClickListener implements View.OnClickListener {
        private final RankingAdapter adapter;

        LoginClickListener(RankingAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (!UserSession.isLoggedIn()) {
                openLoginActivity();
            } else if (!TextUtils.isEmpty(adapter.weekMonthListId)) {
                loadRankDetailWithProgress(adapter.weekMonthListId);
            }
        }
    }

    /** A ranked user: their posts of the period. */
    class RankItemClickListener implements View.OnClickListener {
        private final RankingAdapter adapter;

        RankItemClickListener(RankingAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The user comes from the default tag; the title and list id come from the tags set in
            // buildItemView.
            UserInfo2 userInfo = (UserInfo2) v.getTag();
            if (userInfo != null) {
                openUserPage(userInfo, (String) v.getTag(R.id.tag_data_second), (String) v.getTag(R.id.tag_data_first));
            }
        }
    }

    /** The own row's code: 80 for the week list's period, 81 for the month list's. */
    final int selfRowWhat(String weekMonthListId) {
        // Example: week id "W" and month id "M": "W" gives 80 and "M" gives 81. Any id that does
        // not match the week's, including when the week's is still null, gives 81.
        return weekMonthListId.equals(weekPanel.adapter.weekMonthListId) ? 80 : 81;
    }

    /** The current period's ranking, first page. */
    static class LoadMonthRankThread extends java.lang.Thread {
        private final FragMingrenbang fragment;
        private final String upk, type, weekMonthListId;
        private final int what;

        LoadMonthRankThread(FragMingrenbang fragment, String upk, String type, String weekMonthListId, int what) {
            this.fragment = fragment;
            this.upk = upk;
            this.type = type;
            this.weekMonthListId = weekMonthListId;
            this.what = what;
        }

        @Override
        public void run() {
            // The first page asks with time "0". The flag is cleared after the fetch returns;
            // every path of the fetch ends by posting a message, since its exceptions are caught
            // inside.
            fragment.fetchWeekMonthDetail(upk, type, "0", what);
            fragment.monthLoading = false;
        }
    }

    /** A further page of a period's ranking. */
    static class StartWeekMonthThread extends java.lang.Thread {
        private final FragMingrenbang fragment;
        private final String rankType, weekMonthListId, count;
        private final int what;

        StartWeekMonthThread(FragMingrenbang fragment, String rankType, String weekMonthListId, String count, int what) {
            this.fragment = fragment;
            this.rankType = rankType;
            this.weekMonthListId = weekMonthListId;
            this.count = count;
            this.what = what;
        }

        @Override
        public void run() {
            // count and list id come from requestNextPage; the flag is cleared whatever the
            // outcome.
            fragment.fetchWeekMonthList(rankType, weekMonthListId, count, what);
            fragment.historyLoading = false;
        }
    }

    /** The logged-in user's row of a period. */
    static class LoadWeekMonthThread extends java.lang.Thread {
        private final FragMingrenbang fragment;
        private final String weekMonthListId;

        LoadWeekMonthThread(FragMingrenbang fragment, String weekMonthListId) {
            this.fragment = fragment;
            this.weekMonthListId = weekMonthListId;
        }

        @Override
        public void run() {
            // The result code is picked by selfRowWhat, so the row goes to whichever panel holds
            // this list id.
            access$4600(fragment, weekMonthListId, fragment.selfRowWhat(weekMonthListId));
            fragment.weekMonthLoading = false;
        }
    }

    /** The logged-in user's row of a period, asked from a list header. */
    static class LoadRankDetailThread extends java.lang.Thread {
        private final FragMingrenbang fragment;
        private final String weekMonthListId;

        LoadRankDetailThread(FragMingrenbang fragment, String weekMonthListId) {
            this.fragment = fragment;
            this.weekMonthListId = weekMonthListId;
        }

        @Override
        public void run() {
            // Same fetch as LoadWeekMonthThread, started from a list header; it clears
            // detailLoading instead.
            access$4600(fragment, weekMonthListId, fragment.selfRowWhat(weekMonthListId));
            fragment.detailLoading = false;
        }
    }

    /** The cached summary of a tag in table_summary_tag, or null. */
    final JSONArray readSummary(String tag) {
        // Runs on worker threads and reads only the first matching row; the cursor is closed
        // before parsing. An empty or unparsable value gives null, which the loader threads treat
        // as an empty list.
        Cursor cursor = DbManager.getInstance().rawQuery("SELECT data FROM table_summary_tag WHERE tag = ?", new String[]{tag});
        String data = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(0);
            }
            cursor.close();
        }
        try {
            return TextUtils.isEmpty(data) ? null : new JSONArray(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The masters from the cached summary (83). */
    static class LoadDashiThread extends java.lang.Thread {
        private final FragMingrenbang fragment;

        LoadDashiThread(FragMingrenbang fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            JSONArray array = fragment.readSummary("dashi_summary");
            ArrayList<DashiGroup> groups = new ArrayList<>();
            try {
                // A null array posts an empty list. An element that fails to parse stops the loop,
                // and the groups parsed before it are still posted under 83.
                for (int i = 0; array != null && i < array.length(); i++) {
                    groups.add(new DashiGroup(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = Message.obtain();
            message.what = 83;
            message.obj = groups;
            fragment.handler.sendMessage(message);
        }
    }

    /** Asks the server for a newer masters summary (85). */
    static class LoadDashiMoreThread extends java.lang.Thread {
        private final FragMingrenbang fragment;

        LoadDashiMoreThread(FragMingrenbang fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // The flag is cleared after fetchDashiSummary has posted its result; a pull or show
            // that arrives before this line is dropped.
            fragment.fetchDashiSummary();
            fragment.dashiLoading = false;
        }
    }

    /** The experts from the cached summary (87). */
    static class LoadDarenThread extends java.lang.Thread {
        private final FragMingrenbang fragment;

        LoadDarenThread(FragMingrenbang fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            JSONArray array = fragment.readSummary("daren_summary");
            ArrayList<DarenItem> items = new ArrayList<>();
            try {
                for (int i = 0; array != null && i < array.length(); i++) {
                    // DarenItem is an inner class, so it is created through the fragment; its
                    // constructor catches its own failures, so a bad item yields a partly filled
                    // entry.
                    items.add(fragment.new DarenItem(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = Message.obtain();
            message.what = 87;
            message.obj = items;
            fragment.handler.sendMessage(message);
        }
    }

    /** Asks the server for a newer experts summary (89). */
    static class LoadDarenMoreThread extends java.lang.Thread {
        private final FragMingrenbang fragment;

        LoadDarenMoreThread(FragMingrenbang fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // The flag is cleared after fetchDarenSummary has posted its result, so a new request
            // can start.
            fragment.fetchDarenSummary();
            fragment.darenLoading = false;
        }
    }

    /** A type's "more": all its masters. */
    static class DashiMoreListener implements View.OnClickListener {
        private final WeakReference<FragMingrenbang> ref;

        DashiMoreListener(FragMingrenbang fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            FragMingrenbang fragment = ref.get();
            // tag_data_first holds the DashiGroup that getView sets on item4 when count is above
            // 3.
            DashiGroup group = (DashiGroup) v.getTag(R.id.tag_data_first);
            if (fragment != null && group != null) {
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), ActDashiMore.class);
                intent.putExtra("type", group.type);
                intent.putExtra("typeDesc", group.title);
                fragment.startActivity(intent);
            }
        }
    }

    /** A master: their records of the type. */
    static class DashiItemListener implements View.OnClickListener {
        private final WeakReference<FragMingrenbang> ref;

        DashiItemListener(FragMingrenbang fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            FragMingrenbang fragment = ref.get();
            // Both tags are set in DashiAdapter.getView; name2 and userPk2 of the user go to
            // ActDashiDetail with the group's type and title.
            UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_first);
            DashiGroup group = (DashiGroup) v.getTag();
            if (fragment != null && user != null && group != null) {
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), ActDashiDetail.class);
                intent.putExtra("name", user.name2);
                intent.putExtra("upk", user.userPk2);
                intent.putExtra("type", group.type);
                intent.putExtra("typeDesc", group.title);
                fragment.startActivity(intent);
            }
        }
    }

    /** An expert: their page. */
    static class DarenItemListener implements View.OnClickListener {
        private final WeakReference<FragMingrenbang> ref;

        DarenItemListener(FragMingrenbang fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            FragMingrenbang fragment = ref.get();
            // The default tag is the DarenItem set in DarenAdapter.getView; only its upk is passed
            // on.
            DarenItem item = (DarenItem) v.getTag();
            if (fragment != null && item != null) {
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), ActViewUser.class);
                intent.putExtra("upk", item.upk);
                fragment.startActivity(intent);
            }
        }
    }
}
