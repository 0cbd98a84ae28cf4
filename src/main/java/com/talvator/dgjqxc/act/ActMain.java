/*
 * Hosts a five-tab bottom bar that swaps one fragment at a time into the main frame, and keeps the
 * tab icons, text colours and three badges in step with stored preferences. A background thread
 * posts the newest locally stored timestamps to a summary endpoint and writes the returned
 * sections into table_summary_tag. When a new number section arrives, it also pulls numbered rows
 * into table_numberdomain_v2. Worker code reports back only through integer-coded messages to
 * MainHandler, which on the main thread shows toasts, starts the logout dialog, restarts the sync
 * or refreshes badges. onCreate must build the handler before the fragment list, and the fragment
 * list before the first tab click. onResume restarts the sync only while a non-home tab is
 * current.
 */
package com.talvator.dgjqxc.act;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talvator.common.utils.DataCache;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.PermissionUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.NotifySettings;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.UserApi;
import com.talvator.lottery.biz.UserSession;
import com.talvator.account.fragment.DiscoveryFragment;
import com.talvator.account.fragment.LotteryHomeFragment;
import com.talvator.common.net.HttpClient;
import com.talvator.dgjqxc.fragment.FragCaiyouquan;
import com.talvator.dgjqxc.fragment.FragMingrenbang;
import com.talvator.dgjqxc.fragment.FragWo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity with bottom tab navigation bar containing 5 tabs.
 * Each tab hosts a different fragment with its own layout.
 */
public class ActMain extends BaseFragmentActivity {

    /**
     * Set by the first back press and cleared by message 31 two seconds later; a second back press
     * while it is true finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * Created once in onCreate and also handed to FragWo, so worker threads and that fragment
     * deliver results through the same main-thread handler.
     */
    private MainHandler mainHandler;
    private boolean refreshing = false;
    /**
     * Index into fragments of the tab last swapped in by selectTab; starts at 0 to match the home
     * tab clicked in onCreate.
     */
    private int currentTab = 0;
    /**
     * Filled in onCreate in tab order 0 to 4; selectTab ignores any index that is not below its
     * size.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String title;
    /**
     * Lets startSync run at most one sync thread at a time; it is set on the calling thread and
     * cleared by the worker once syncRemoteData returns.
     */
    private boolean syncInProgress = false;

    /**
     * Each badge reads only stored preferences or session data, so this runs on every resume and
     * again after each successful sync through message 28.
     */
    public void refreshBadges() {
        updateNoticeBadge();
        updateUpgradeBadge();
        updateCountBadge();
    }

    /**
     * Runs on the sync thread after syncRemoteData has stored a new num section, asking the server
     * for rows newer than the stored time and upserting them by countryIssue. Every failure path,
     * whether a non-200 code, a state other than "1" or any exception while parsing or writing,
     * ends in message 6 with no text, so the handler shows the default network error.
     */
    private void syncNumberDomain(com.talvator.common.utils.DbManager db) {
        try {
            // Takes the time of the row with the highest cissue, not the largest time as
            // syncRemoteData does; an empty table yields "0", which asks for everything.
            String time = db.queryString("table_numberdomain_v2", "time", "order by cissue desc");
            if (time == null || time.equals("")) {
                time = "0";
            }
            JSONObject submitJson = new JSONObject();
            submitJson.put("upk", UserSession.getUserId());
            submitJson.put("deviceType", "1");
            submitJson.put("deviceId", DeviceUtils.getDeviceId(this));
            submitJson.put("token", UserSession.getToken());
            submitJson.put("time", time);

            JSONObject response = HttpClient.request(
                    ApiEndpoints.getNumUrl(), "POST", submitJson);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
                mainHandler.sendEmptyMessage(6);
            } else {
                String ret = JsonUtil.getStringOrDefault(response, "ret", "{}");
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(JsonUtil.getStringOrDefault(retObj, "state", "0"))) {
                    JSONArray dataArr = retObj.getJSONArray("data");
                    if (dataArr != null) {
                        int size = dataArr.length();
                        // Each item is matched on countryIssue: an existing row is updated in
                        // place, otherwise a new row is inserted with cissue set, so repeated
                        // syncs of the same issue do not add duplicate rows.
                        for (int j = 0; j < size; j++) {
                            JSONObject item = dataArr.getJSONObject(j);
                            String cissue = item.getString("countryIssue");
                            String issue = item.getString("issue");
                            String sum = item.getString("sum");
                            String num = item.getString("num");
                            long pubtime = item.getLong("pubtime");
                            String time2 = item.getLong("time") + "";
                            String state = item.get("state").toString();
                            // sqlEscapeString quotes the value so it can be spliced into the where
                            // clause; the update below passes cissue as a bound argument instead.
                            int count = db.queryCount("table_numberdomain_v2", "where cissue=" + DatabaseUtils.sqlEscapeString(cissue));
                            if (count > 0) {
                                ContentValues values = new ContentValues();
                                values.put("issue", issue);
                                values.put("sum", sum);
                                // num needs at least seven characters, each stored in its own
                                // column, so "8302157" gives one="8", two="3" through seven="7"; a
                                // shorter string makes substring throw and the catch ends the loop
                                // at that item.
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                values.put("six", num.substring(5, 6));
                                values.put("seven", num.substring(6, 7));
                                // pubtime arrives as a long and is stored as a yyyy-MM-dd string,
                                // while time keeps the raw long as text so the next call can send
                                // it as its starting point.
                                values.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                                values.put("time", time2);
                                values.put("state", state);
                                db.update("table_numberdomain_v2", values, "cissue=?", new String[]{cissue});
                            } else {
                                ContentValues values2 = new ContentValues();
                                values2.put("cissue", cissue);
                                values2.put("issue", issue);
                                values2.put("sum", sum);
                                values2.put("one", num.substring(0, 1));
                                values2.put("two", num.substring(1, 2));
                                values2.put("three", num.substring(2, 3));
                                values2.put("four", num.substring(3, 4));
                                values2.put("five", num.substring(4, 5));
                                values2.put("six", num.substring(5, 6));
                                values2.put("seven", num.substring(6, 7));
                                values2.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                                values2.put("time", time2);
                                values2.put("state", state);
                                db.insert("table_numberdomain_v2", values2);
                            }
                        }
                    }
                } else {
                    // A state other than "1" counts as failure, as does a non-200 code above.
                    mainHandler.sendEmptyMessage(6);
                }
            }
        } catch (Exception e) {
            mainHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Uses replace, so only one tab fragment is attached to main_frame at a time. If the fragment
     * is already added it is the one showing, so nothing is committed and the highlight is set
     * back on currentTab. commitAllowingStateLoss lets the swap go through even after the activity
     * has saved its state, though such a change may not survive a restore.
     */
    private void selectTab(int index) {
        if (index < this.fragments.size()) {
            if (this.fragments.get(index).isAdded()) {
                highlightTab(this.currentTab);
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_frame, this.fragments.get(index));
                transaction.commitAllowingStateLoss();
                this.currentTab = index;
                // Analytics fire only when the tab actually changes, so tapping the tab already
                // shown reports nothing.
                if (index == 1) {
                    AnalyticsEvents.reportSlot019(this);
                }
                if (index == 2) {
                    // For tab 2 the last viewed tag id is reported together with the max issue
                    // stored for that tag, both passed as strings.
                    int tagId = AppPreferences.getCircleLastViewingTag();
                    AnalyticsEvents.reportIssueF(this, AppPreferences.getCircleTagMaxIssue("" + tagId), "" + tagId);
                    AnalyticsEvents.reportSlot018(this);
                }
                if (index == 4) {
                    AnalyticsEvents.reportSlot065(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds and initialises NotifySettings off the main thread; the task returns nothing and has
     * no onPostExecute.
     */
    class InitDataTask extends AsyncTask<Void, Void, Void> {
        InitDataTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            NotifySettings notifySettings = new NotifySettings(ActMain.this);
            notifySettings.init(ActMain.this);
            return null;
        }
    }

    /**
     * Uploads the notification switches once; after the stored sync version becomes "1", later
     * launches skip the work and return false.
     */
    class StatusCheckTask extends AsyncTask<Void, Void, Boolean> {
        StatusCheckTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            if (!"1".equals(AppPreferences.getUserConfigSyncVersion())) {
                // A logged-out user counts as done without any upload, so the version is saved and
                // the upload will not run later even after login.
                if (!UserSession.isLoggedIn()) {
                    result = true;
                } else {
                    String sound = NotifySettings.isSoundEnabled() ? "1" : "0";
                    String attention = NotifySettings.isAttentionNotifyEnabled() ? "1" : "0";
                    String comment = NotifySettings.isCommentNotifyEnabled() ? "1" : "0";
                    // system is always sent as "1", unlike the other four flags, which follow the
                    // local NotifySettings switches.
                    String system = "1";
                    String post = NotifySettings.isPostNotifyEnabled() ? "1" : "0";
                    String json = UserApi.updateSettings(ActMain.this, post, comment, attention, sound, system);
                    // Only a reply whose state is "1" marks success; unparsable JSON or any other
                    // state leaves the version unsaved, so the next launch tries again.
                    try {
                        JSONObject resultJson = new JSONObject(json);
                        if (resultJson.has("state") && "1".equals(resultJson.getString("state"))) {
                            result = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread after the background work, so the version is
            // saved only once the outcome is known.
            if (result) {
                AppPreferences.saveUserConfigSyncVersion("1");
            }
        }
    }

    /**
     * Double-press exit: the first press arms exitPending and shows a toast, and a second press
     * within the window finishes the activity.
     */
    private void handleBackPress() {
        if (this.exitPending) {
            finish();
            return;
        }
        this.exitPending = true;
        ToastUtil.showToastResId(this, R.string.toast_again_back);
        // Message 31 disarms exitPending after 2000 ms, which sets the length of the window for
        // the second press.
        this.mainHandler.sendEmptyMessageDelayed(31, 2000L);
    }

    /**
     * Runs on the startSync worker thread, so all UI effects go through mainHandler. A non-200
     * code sends 118 with the network error text. State "-1" sends 119 carrying rspMsg to start
     * the logout dialog. State "1" updates the tables and then sends 28. Any other state sends 6
     * with rspMsg or a generic error, and any exception sends 6 with no text.
     */
    protected void syncRemoteData() {
        String secTime;
        String numTime;
        String ctTime;
        String issue;
        try {
            com.talvator.common.utils.DbManager dbManager = com.talvator.common.utils.DbManager.getInstance();
            // Each table's newest time is posted so the server can tell what the device already
            // holds.
            secTime = dbManager.queryString("table_secdomain", "time", "order by [time] desc");
            numTime = dbManager.queryString("table_numberdomain_v2", "time", "order by [time] desc");
            ctTime = dbManager.queryString("table_ctdomain", "time", "order by [time] desc");
            // The issue comes from the data JSON stored on the yungui_v1 tag row; a missing row,
            // unreadable JSON or a missing key all give "".
            String issue2 = dbManager.queryString("table_summary_tag", "data", "where [tag] = \"yungui_v1\"");
            if (!TextUtils.isEmpty(issue2)) {
                try {
                    issue = JsonUtil.getStringOrDefault(new JSONObject(issue2), "issue", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    issue = "";
                }
            } else {
                issue = "";
            }
            // Empty values become "0"; with empty tables and no yungui_v1 row, secTime, numTime,
            // ctTime and issue are all posted as "0".
            String secTime2 = TextUtils.isEmpty(secTime) ? "0" : secTime;
            String numTime2 = TextUtils.isEmpty(numTime) ? "0" : numTime;
            String ctTime2 = TextUtils.isEmpty(ctTime) ? "0" : ctTime;
            String issue3 = TextUtils.isEmpty(issue) ? "0" : issue;
            JSONObject submitJson = new JSONObject();
            submitJson.put("upk", UserSession.getUserId());
            submitJson.put("deviceType", "1");
            submitJson.put("deviceId", DeviceUtils.getDeviceId(this));
            submitJson.put("token", UserSession.getToken());
            submitJson.put("secTime", secTime2);
            submitJson.put("numTime", numTime2);
            submitJson.put("ctTime", ctTime2);
            submitJson.put("issue", issue3);
            JSONObject response = HttpClient.request(
                    ApiEndpoints.getQxcSummaryUrl(), "POST", submitJson);
            if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "0"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.error_network_request_failed);
                mainHandler.sendMessage(msg);
                return;
            }
            JSONObject resultObj = new JSONObject(JsonUtil.getStringOrDefault(response, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(resultObj, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(resultObj, "rspMsg", "{}");
                mainHandler.sendMessage(msg);
                return;
            }
            // A state of "1" means success; the result object, when present, carries the new
            // sections.
            if ("1".equals(state)) {
                JSONObject result = resultObj.getJSONObject("result");
                if (result != null) {
                    boolean hasNewNum;
                    // sec, num, ct and regularsummary all follow one pattern. A null section sets
                    // is_newest to "0" on its tag row. A present section stores its JSON in data,
                    // sets is_newest to "1" and clears the matching viewed flag, which makes
                    // updateNoticeBadge show notice_red.
                    if (result.isNull("sec")) {
                        ContentValues values = new ContentValues();
                        values.put("is_newest", "0");
                        dbManager.update("table_summary_tag", values, "tag=?", new String[]{"sec"});
                    } else {
                        String data = result.getJSONObject("sec").toString();
                        ContentValues values2 = new ContentValues();
                        values2.put("is_newest", "1");
                        values2.put("data", data);
                        AppPreferences.saveViewXiaomishuTag(false);
                        dbManager.update("table_summary_tag", values2, "tag=?", new String[]{"sec"});
                    }
                    if (result.isNull("num")) {
                        ContentValues values3 = new ContentValues();
                        values3.put("is_newest", "0");
                        dbManager.update("table_summary_tag", values3, "tag=?", new String[]{"num"});
                        hasNewNum = false;
                    } else {
                        JSONObject numObj = result.getJSONObject("num");
                        String numStr = numObj.getString("num");
                        // Strings shorter than ten characters are spaced out one character at a
                        // time, so "1234567" becomes "1 2 3 4 5 6 7 " with a trailing space;
                        // strings of ten or more characters are stored unchanged.
                        if (numStr.length() < 10) {
                            String numer = "";
                            for (int i = 0; i < numStr.length(); i++) {
                                numer = numer + numStr.charAt(i) + " ";
                            }
                            numObj.put("num", numer);
                        }
                        String dataStr = numObj.toString();
                        ContentValues values4 = new ContentValues();
                        values4.put("is_newest", "1");
                        values4.put("data", dataStr);
                        AppPreferences.saveViewNewNum(false);
                        hasNewNum = true;
                        dbManager.update("table_summary_tag", values4, "tag=?", new String[]{"num"});
                    }
                    if (result.isNull("ct")) {
                        ContentValues values5 = new ContentValues();
                        values5.put("is_newest", "0");
                        dbManager.update("table_summary_tag", values5, "tag=?", new String[]{"ct"});
                    } else {
                        String data2 = result.getJSONObject("ct").toString();
                        ContentValues values6 = new ContentValues();
                        values6.put("is_newest", "1");
                        values6.put("data", data2);
                        AppPreferences.saveViewChangtiaoTag(false);
                        dbManager.update("table_summary_tag", values6, "tag=?", new String[]{"ct"});
                    }
                    if (result.isNull("regularsummary")) {
                        ContentValues values7 = new ContentValues();
                        values7.put("is_newest", "0");
                        dbManager.update("table_summary_tag", values7, "tag=?", new String[]{"regularsummary"});
                    } else {
                        String data3 = result.getJSONObject("regularsummary").toString();
                        ContentValues values8 = new ContentValues();
                        values8.put("is_newest", "1");
                        values8.put("data", data3);
                        AppPreferences.saveViewNewYungui(false);
                        dbManager.update("table_summary_tag", values8, "tag=?", new String[]{"regularsummary"});
                    }
                    // notify, actvity_time and msgTips are optional; actvity_time is what
                    // updateUpgradeBadge compares against, and msgTips is what updateCountBadge
                    // reads back through UserSession.
                    if (!result.isNull("notify")) {
                        AppPreferences.saveNotifyList(result.get("notify").toString());
                    }
                    if (!result.isNull("actvity_time")) {
                        AppPreferences.saveLastActivitySystemTime(result.getString("actvity_time"));
                    }
                    if (!result.isNull("msgTips")) {
                        UserSession.setUserMsgTips(result.getString("msgTips"));
                    }
                    // Number rows are fetched only after the num summary row is written; if that
                    // fetch fails it sends 6, but message 28 below is still sent, so the badges
                    // refresh as well.
                    if (hasNewNum) {
                        syncNumberDomain(dbManager);
                    }
                }
                // Badges are refreshed on the main thread through message 28 once every section
                // has been written, whether or not result was present.
                mainHandler.sendEmptyMessage(28);
                return;
            }
            // Reached for any state other than "1" or "-1"; the server's rspMsg is used when
            // present.
            Message msg2 = Message.obtain();
            msg2.what = 6;
            msg2.obj = JsonUtil.getStringOrDefault(resultObj, "rspMsg", getString(R.string.txt_common_msg_error));
            mainHandler.sendMessage(msg2);
        } catch (Exception e2) {
            e2.printStackTrace();
            mainHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Returns at once if a sync thread is already running, so repeated resumes or repeated message
     * 4 do not stack up network calls.
     */
    protected void startSync() {
        if (!this.syncInProgress) {
            this.syncInProgress = true;
            new Thread() {
                @Override
                public void run() {
                    ActMain.this.syncRemoteData();
                    // syncRemoteData catches every Exception itself, so the failure paths shown
                    // reach this line and unlock the next sync.
                    ActMain.this.syncInProgress = false;
                }
            }.start();
        }
    }

    /**
     * Highlights before selecting; when the target fragment is already showing, selectTab
     * highlights currentTab again, which is that same tab.
     */
    class TabClickListener implements View.OnClickListener {
        private int tabIndex;

        TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            ActMain.this.highlightTab(this.tabIndex);
            ActMain.this.selectTab(this.tabIndex);
        }
    }

    /**
     * Holds the activity only weakly, so a pending message such as the delayed 31 does not keep a
     * finished activity reachable; once the activity is gone, messages are dropped.
     */
    private static class MainHandler extends Handler {
        WeakReference<ActMain> activityRef;

        public MainHandler(ActMain activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            ActMain activity = this.activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 6:
                        // Message 6 without obj falls back to the network error string, which
                        // covers the bare sendEmptyMessage(6) calls from the sync code.
                        ToastUtil.showToastText(activity, message.obj != null ? (String) message.obj
                                : activity.getString(R.string.error_network_request_failed));
                        return;
                    case 4:
                        // Sent by onResume when a non-home tab is current; startSync still ignores
                        // it while a sync is running.
                        activity.startSync();
                        return;
                    case 28:
                        activity.refreshBadges();
                        return;
                    case 31:
                        activity.exitPending = false;
                        return;
                    case 118:
                        ToastUtil.showToastText(activity, (String) message.obj);
                        return;
                    case 119:
                        // The whole message is passed on, and its obj holds the server's rspMsg
                        // set by syncRemoteData.
                        UserSession.logoutWithDialog(activity, message);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Order matters here: the handler exists before FragWo receives it, and all five fragments are
     * in the list before the home tab is clicked, so that selectTab(0) finds its fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PermissionUtil.requestPermissions(this);
        if (this.mainHandler == null) {
            this.mainHandler = new MainHandler(this);
        }
        ensureNotificationChannel();
        View tabHome = findViewById(R.id.maintab_home);
        View tabNumber = findViewById(R.id.maintab_number);
        View tabDiscover = findViewById(R.id.maintab_discover);
        View tabAnalysis = findViewById(R.id.maintab_analysis);
        View tabMine = findViewById(R.id.maintab_me);
        // Views and indices do not follow layout order: maintab_discover opens index 3 and
        // maintab_analysis opens index 2, matching the positions of the fragments added below.
        tabHome.setOnClickListener(new TabClickListener(0));
        tabNumber.setOnClickListener(new TabClickListener(1));
        tabDiscover.setOnClickListener(new TabClickListener(3));
        tabAnalysis.setOnClickListener(new TabClickListener(2));
        tabMine.setOnClickListener(new TabClickListener(4));
        LotteryHomeFragment fragLottery = new LotteryHomeFragment();
        this.fragments.add(fragLottery);
        FragMingrenbang fragNumber = new FragMingrenbang();
        this.fragments.add(fragNumber);
        FragCaiyouquan fragAnalysis = new FragCaiyouquan();
        this.fragments.add(fragAnalysis);
        DiscoveryFragment fragDiscovery = new DiscoveryFragment();
        this.fragments.add(fragDiscovery);
        FragWo fragMine = new FragWo();
        fragMine.setExternalHandler(this.mainHandler);
        this.fragments.add(fragMine);
        // performClick runs TabClickListener(0) at once, highlighting tab 0 and committing
        // LotteryHomeFragment into main_frame.
        tabHome.performClick();
        String channel = null;
        try {
            // 128 is PackageManager.GET_META_DATA, without which metaData would not be filled in.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), 128);
            if (info != null && info.metaData != null) {
                channel = info.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.isEmpty(channel);
        this.title = getResources().getString(R.string.app_name);
        // Both tasks go through AsyncTask's default serial executor, so InitDataTask's background
        // work finishes before StatusCheckTask's begins.
        new InitDataTask().execute(new Void[0]);
        clearOldCacheIfDue();
        new StatusCheckTask().execute(new Void[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; for it, super.onKeyDown is not called, so the default back
        // handling is skipped and only handleBackPress decides whether to finish.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        handleBackPress();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markResume(this);
        // A resume on any tab other than home starts a sync through message 4; on the home tab no
        // sync is started here.
        if (this.currentTab != 0) {
            this.mainHandler.sendEmptyMessage(4);
        }
        // Badges are refreshed from stored state on every resume, before any new sync result
        // arrives.
        refreshBadges();
        DataCache.clearAll();
        OnlineConfig.syncConfig(this);
    }

    /**
     * Recolours all five labels and swaps all five icons, so exactly one tab looks selected after
     * any index from 0 to 4.
     */
    public void highlightTab(int index) {
        int colorLight = getResources().getColor(R.color.yellow_d8663c);
        int colorDim = getResources().getColor(R.color.text_light_666666);
        TextView txt0 = (TextView) findViewById(R.id.tv_tab0);
        TextView txt1 = (TextView) findViewById(R.id.tv_tab1);
        TextView txt2 = (TextView) findViewById(R.id.tv_tab2);
        TextView txt3 = (TextView) findViewById(R.id.tv_tab3);
        TextView txt4 = (TextView) findViewById(R.id.tv_tab4);
        ImageView img0 = (ImageView) findViewById(R.id.bottom_img0);
        ImageView img1 = (ImageView) findViewById(R.id.bottom_img1);
        ImageView img2 = (ImageView) findViewById(R.id.bottom_img2);
        ImageView img3 = (ImageView) findViewById(R.id.bottom_img3);
        ImageView img4 = (ImageView) findViewById(R.id.bottom_img4);
        // Column 0 holds each tab's unselected drawable and column 1 its selected drawable; the
        // chosen tab's row uses column 1.
        int[][] tabImgs = {
            {R.drawable.tab_lottery_n, R.drawable.tab_lottery},
            {R.drawable.tab_number_n, R.drawable.tab_number},
            {R.drawable.tab_community_n, R.drawable.tab_community},
            {R.drawable.tab_search_n, R.drawable.tab_search},
            {R.drawable.tab_mine_n, R.drawable.tab_mine}
        };
        // An index outside 0 to 4 matches no case and leaves every label and icon as it was.
        switch (index) {
            case 0:
                txt0.setTextColor(colorLight);
                txt1.setTextColor(colorDim);
                txt2.setTextColor(colorDim);
                txt3.setTextColor(colorDim);
                txt4.setTextColor(colorDim);
                img0.setImageResource(tabImgs[0][1]);
                img1.setImageResource(tabImgs[1][0]);
                img2.setImageResource(tabImgs[2][0]);
                img3.setImageResource(tabImgs[3][0]);
                img4.setImageResource(tabImgs[4][0]);
                break;
            case 1:
                txt0.setTextColor(colorDim);
                txt1.setTextColor(colorLight);
                txt2.setTextColor(colorDim);
                txt3.setTextColor(colorDim);
                txt4.setTextColor(colorDim);
                img0.setImageResource(tabImgs[0][0]);
                img1.setImageResource(tabImgs[1][1]);
                img2.setImageResource(tabImgs[2][0]);
                img3.setImageResource(tabImgs[3][0]);
                img4.setImageResource(tabImgs[4][0]);
                break;
            case 2:
                txt0.setTextColor(colorDim);
                txt1.setTextColor(colorDim);
                txt2.setTextColor(colorLight);
                txt3.setTextColor(colorDim);
                txt4.setTextColor(colorDim);
                img0.setImageResource(tabImgs[0][0]);
                img1.setImageResource(tabImgs[1][0]);
                img2.setImageResource(tabImgs[2][1]);
                img3.setImageResource(tabImgs[3][0]);
                img4.setImageResource(tabImgs[4][0]);
                break;
            case 3:
                txt0.setTextColor(colorDim);
                txt1.setTextColor(colorDim);
                txt2.setTextColor(colorDim);
                txt3.setTextColor(colorLight);
                txt4.setTextColor(colorDim);
                img0.setImageResource(tabImgs[0][0]);
                img1.setImageResource(tabImgs[1][0]);
                img2.setImageResource(tabImgs[2][0]);
                img3.setImageResource(tabImgs[3][1]);
                img4.setImageResource(tabImgs[4][0]);
                break;
            case 4:
                txt0.setTextColor(colorDim);
                txt1.setTextColor(colorDim);
                txt2.setTextColor(colorDim);
                txt3.setTextColor(colorDim);
                txt4.setTextColor(colorLight);
                img0.setImageResource(tabImgs[0][0]);
                img1.setImageResource(tabImgs[1][0]);
                img2.setImageResource(tabImgs[2][0]);
                img3.setImageResource(tabImgs[3][0]);
                img4.setImageResource(tabImgs[4][1]);
                break;
        }
    }

    /**
     * Prunes four image caches on a background thread, at most once per window measured from the
     * last saved clear time.
     */
    private void clearOldCacheIfDue() {
        long lastClearTime = AppPreferences.getLastCacheClearTime();
        // at most once every three hours
        if (System.currentTimeMillis() - lastClearTime > 10800000L) {
            // The timestamp is saved before the thread starts, so a launch inside the window skips
            // clearing even if the previous run is still going or failed.
            AppPreferences.saveLastCacheClearTime(System.currentTimeMillis());
            new Thread() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    ImageCache cache = new ImageCache(ActMain.this);
                    ImageCache headCache = new ImageCache(ActMain.this, AppConstants.CacheType.HEAD_CACHE);
                    ImageCache appCache = new ImageCache(ActMain.this, AppConstants.CacheType.APP_CACHE);
                    ImageCache adCache = new ImageCache(ActMain.this, AppConstants.CacheType.AD_CACHE);
                    // All four caches use the same now and the same argument 14, so they are
                    // pruned against one cutoff.
                    headCache.clearExpired(now, 14);
                    cache.clearExpired(now, 14);
                    appCache.clearExpired(now, 14);
                    adCache.clearExpired(now, 14);
                }
            }.start();
        }
    }

    /**
     * Both preferences must hold decimal long strings; the badge shows when the last activity time
     * is newer than the viewed time, so viewed "100" and activity "150" make it visible.
     */
    private void updateUpgradeBadge() {
        if (Long.parseLong(AppPreferences.getActivityViewdTime()) < Long.parseLong(AppPreferences.getLastActivitySystemTime())) {
            findViewById(R.id.upgrade_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.upgrade_notice).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * notice_red is hidden only when all four viewed flags are true; syncRemoteData clears one
     * flag for each new section it stores.
     */
    private void updateNoticeBadge() {
        if (AppPreferences.isViewXiaomishuTag() && AppPreferences.isViewNewNum() &&
                AppPreferences.isViewChangtiaoTag() && AppPreferences.isViewNewYungui()) {
            findViewById(R.id.notice_red).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.notice_red).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows count_red when the at-me and system counts add up to more than zero; empty fields
     * count as 0, so "2" and "" give 2 and the badge shows. A logged-out user gets no counts, so
     * the badge is hidden.
     */
    private void updateCountBadge() {
        UnreadCount msgCount = null;
        if (UserSession.isLoggedIn()) {
            msgCount = UserSession.getUserMsgTips();
        }
        int others = 0;
        int call = 0;
        if (msgCount != null && !TextUtils.isEmpty(msgCount.atMeCount)) {
            call = Integer.parseInt(msgCount.atMeCount);
        }
        if (msgCount != null && !TextUtils.isEmpty(msgCount.systemCount)) {
            others = Integer.parseInt(msgCount.systemCount);
        }
        int total = call + others;
        if (total > 0) {
            findViewById(R.id.count_red).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.count_red).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * TargetApi only affects lint checks; NotificationChannel exists from API 26 on, so callers
     * must check the SDK level first, as ensureNotificationChannel does.
     */
    @TargetApi(26)
    private void createNotificationChannel2(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Importance 4 is NotificationManager.IMPORTANCE_HIGH; creating a channel that already exists
     * with the same id and values changes nothing, so this can run on every onCreate.
     */
    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel2("push_channel_system", "系统提醒", 4);
        }
    }
}
