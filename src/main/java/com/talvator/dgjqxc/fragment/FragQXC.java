package com.talvator.dgjqxc.fragment;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.Article;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.lottery.bean.LinkItem;
import com.talvator.lottery.bean.NumberSummary;
import com.talvator.lottery.bean.RegularSummary;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.dgjqxc.act.ActChangtiao;
import com.talvator.dgjqxc.act.ActChangtiaoTJ;
import com.talvator.dgjqxc.act.ActHuagui;
import com.talvator.dgjqxc.act.ActJiangbiao;
import com.talvator.dgjqxc.act.ActMain;
import com.talvator.dgjqxc.act.ActJieMeng;
import com.talvator.dgjqxc.act.ActSuoshuiList;
import com.talvator.dgjqxc.act.ActXiaomishu;
import com.talvator.dgjqxc.act.ActYungui;
import com.talvator.dgjqxc.act.ActZixuangui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragQXC extends Fragment {
    private LayoutInflater inflater;
    Context context;
    View rootView;
    private ImageLoader cache;

    Article secSummary;
    NumberSummary numSummary;
    ImageSet ctSummary;
    RegularSummary regularSummary;
    ArrayList<LinkItem> items;

    private int[] indicatorIcons = { R.drawable.item_indicator_not_current,R.drawable.item_indicator_current };
    boolean loaded = false;

    private static final int REQUEST_CHANGTIAO = 0X1;
    private MessageHandler handler = null;
    /**
     * This holds the fragment weakly so queued messages do not keep it alive, and messages that
     * arrive after it is collected are dropped. Codes: 2 reloads the summaries from the database,
     * 3 redraws the items, 4 syncs with the server, 5 means the sync finished, 6 shows a
     * failure toast, 118 shows the text it carries and 119 logs out with a dialog.
     */
    private static class MessageHandler extends Handler {
        WeakReference<FragQXC> activityRef;
        MessageHandler(FragQXC activityRef) {this.activityRef = new WeakReference<FragQXC>(activityRef);}
        @Override
        public void handleMessage(Message msg) {
            FragQXC activity = activityRef.get();
            if (activity == null) {return;}
            switch (msg.what) {
            case 2:
                activity.loadSummaries();
                break;
            case 3:
                activity.updateItemViews();
                break;
            case 4:
                activity.refreshData();
                break;
            case 5:
                {
                    // After a successful sync the stored summaries are read again (2, then 3). The
                    // host activity is also asked to refresh, and the cast requires it to be an
                    // ActMain.
                    activity.handler.sendEmptyMessage(2);
                    ActMain act = (ActMain) activity.getActivity();
                    if(act!=null){
                        act.refreshBadges();
                    }
                }
                break;
            case 118:
                ToastUtil.showToastText(activity.getActivity(), (String) msg.obj);
                break;
            case 119:
                UserSession.logoutWithDialog(activity.getActivity(), msg);
                break;
            case 6:
                ToastUtil.showToastResId(activity.getActivity(), R.string.request_failed);
            default:
                break;
            }

        }

    };

    /**
     * Network and database work run on a new thread, and results return to the UI thread through
     * handler.
     */
    protected void refreshData() {
        if(!loaded){
            new Thread() {
                @Override
                public void run() {
                    syncData();
                }
            }.start();
        }
    }

    protected synchronized void syncData() {
        try {
            DbManager db = DbManager.getInstance();
            String secTime = db.queryString("table_secdomain", "time", "order by [time] desc");
            String numTime = db.queryString("table_numberdomain_v2", "time", "order by [time] desc");
            String ctTime = db.queryString("table_ctdomain", "time", "order by [time] desc");
            // The regular issue is stored as JSON under the yungui_v1 tag. If it can't be parsed,
            // regularTime stays empty and is sent as "0".
            String regularIssue = db.queryString("table_summary_tag", "data", "where [tag] = \"yungui_v1\"");
            String regularTime = "";
            if(!TextUtils.isEmpty(regularIssue)){
                JSONObject json;
                try {
                    json = new JSONObject(regularIssue);
                    regularTime = JsonUtil.getStringOrDefault(json, "issue", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A section with no local data is sent as "0", which asks for it from the start.
            secTime = TextUtils.isEmpty(secTime) ? "0" : secTime;
            numTime = TextUtils.isEmpty(numTime) ? "0" : numTime;
            ctTime = TextUtils.isEmpty(ctTime) ? "0" : ctTime;
            regularTime = TextUtils.isEmpty(regularTime) ? "0" : regularTime;
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            params.put("token", UserSession.getToken());
            params.put("secTime", secTime);
            params.put("numTime", numTime);
            params.put("ctTime", ctTime);
            params.put("issue", regularTime);
            JSONObject obj = HttpClient.request(ApiEndpoints.getQxcSummaryUrl(), "POST", params);
            String code = JsonUtil.getStringOrDefault(obj, "code", "0");
            if ("200".equals(code)) {
                // The payload under "ret" is itself a JSON string and must be parsed a second
                // time. A missing ret yields an empty object, whose state then defaults to "0".
                obj = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
                String state = JsonUtil.getStringOrDefault(obj, "state", "0");
                if("-1".equals(state)){
                    Message m = Message.obtain();
                    m.what = 119;
                    m.obj = JsonUtil.getStringOrDefault(obj, "rspMsg", "{}");
                    handler.sendMessage(m);
                }else if("1".equals(state)){
                    //保存到数据库
                    obj = obj.getJSONObject("result");
                    ContentValues values = null;
                    boolean refreshNumbers = false;
                    if (obj != null) {
                        // ******************** 小蜜书 ********************
                        if (obj.isNull("sec")) {
                            // A null section clears only is_newest. The update writes just the
                            // given columns, so the data stored earlier stays and can still be
                            // shown.
                            values = new ContentValues();
                            values.put("is_newest", "0");
                        } else {
                            String data = obj.getJSONObject("sec").toString();
                            values = new ContentValues();
                            // New data sets is_newest and resets the read flag, so updateItemViews
                            // shows the badge until the user opens that screen.
                            values.put("is_newest", "1");
                            values.put("data", data);
                            // 重置AppPrefs中的secRead
                            AppPreferences.saveViewXiaomishuTag(false);
                        }
                        db.update("table_summary_tag", values,
                                "tag=?", new String[] { "sec" });

                        // ******************** 数字球 ********************
                        if (obj.isNull("num")) {
                            values = new ContentValues();
                            values.put("is_newest", "0");
                        } else {
                            refreshNumbers = true;

                            JSONObject numbersData = obj.getJSONObject("num");

                            // 判断如果是123，则加上空格变为1 2 3
                            String num = numbersData.getString("num");
                            // The server may send the digits unspaced. Anything under 10
                            // characters gets a space after each character, so "1234567" becomes
                            // "1 2 3 4 5 6 7 " (14 characters, trailing space included). An
                            // already spaced "1 2 3 4 5 6 7" is 13 characters and is left as it
                            // is.
                            if (num.length()<10) {
                                String newNum = "";
                                for (int i = 0; i < num.length(); i++) {
                                    newNum += num.charAt(i) + " ";
                                }
                                numbersData.put("num", newNum);
                            }

                            String data = numbersData.toString();

                            values = new ContentValues();
                            values.put("is_newest", "1");
                            values.put("data", data);

                            // 重置AppPrefs中的numRead
                            AppPreferences.saveViewNewNum(false);
                        }
                        db.update("table_summary_tag", values,
                                "tag=?", new String[] { "num" });

                        // ******************** 畅跳 ********************
                        if (obj.isNull("ct")) {
                            values = new ContentValues();
                            values.put("is_newest", "0");
                        } else {
                            String data = obj.getJSONObject("ct").toString();
                            values = new ContentValues();
                            values.put("is_newest", "1");
                            values.put("data", data);

                            // 重置AppPrefs中的ctRead
                            AppPreferences.saveViewChangtiaoTag(false);
                        }
                        db.update("table_summary_tag", values,
                                "tag=?", new String[] { "ct" });

                        // ******************** 运规 ********************
                        if (obj.isNull("regularsummary")) {
                            values = new ContentValues();
                            values.put("is_newest", "0");
                        } else {
                            String data = obj.getJSONObject("regularsummary").toString();
                            values = new ContentValues();
                            values.put("is_newest", "1");
                            values.put("data", data);

                            // 重置AppPrefs中的regularRead
                            AppPreferences.saveViewNewYungui(false);
                        }
                        db.update("table_summary_tag", values,
                                "tag=?", new String[] { "regularsummary" });

                        // 保存通知信息
                        if (!obj.isNull("notify")) {
                            String notifyJson = obj.get("notify").toString();
                            AppPreferences.saveNotifyList(notifyJson);
                        }

                        // 保存活动信息
                        if (!obj.isNull("actvity_time")) {
                            AppPreferences.saveLastActivitySystemTime(obj.getString("actvity_time"));
                        }

                        if (!obj.isNull("msgTips")) {
                            UserSession.setUserMsgTips(obj.getString("msgTips"));
                        }
                    }

                    // ******************** 数字球 ********************
                    if (refreshNumbers) {
                        saveNumberDomain(db);
                    }
                    handler.sendEmptyMessage(5);
                }else{
                    Message m = Message.obtain();
                    m.what = 6;
                    m.obj = JsonUtil.getStringOrDefault(obj, "rspMsg", getString(R.string.system_busy));
                    handler.sendMessage(m);
                }

            } else {
                Message m = Message.obtain();
                m.what = 118;
                m.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    private void saveNumberDomain(DbManager db) {
        try {
            // The time of the row with the highest cissue is sent so the server can return only
            // later rows. An empty table sends "0".
            String time = db.queryString("table_numberdomain_v2", "time"
                    , "order by cissue desc");
            if(time==null||time.equals("")){
                time = "0";
            }
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            params.put("token", UserSession.getToken());
            params.put("time", time);
            JSONObject obj = HttpClient.request(ApiEndpoints.getNumUrl(), "POST", params);
            String code = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if ("200".equals(code)) {
                String data = JsonUtil.getStringOrDefault(obj, "ret", "{}");
                obj = new JSONObject(data);
                String state = JsonUtil.getStringOrDefault(obj, "state", "0");
                if ("1".equals(state)) {
                    JSONArray children = obj.getJSONArray("data");
                    if (children != null) {
                        int len = children.length();
                        for (int i = 0; i < len; i++) {
                            obj = children.getJSONObject(i);

                            String cissue = obj.getString("countryIssue");
                            String issue = obj.getString("issue");
                            String sum = obj.getString("sum");
                            String num = obj.getString("num");
                            long pubtime = obj.getLong("pubtime");
                            // time is read as a long and stored as its decimal string.
                            String times = obj.getLong("time")+"";
                            // state may be any JSON type, so it is stored as its string form.
                            String states = obj.get("state").toString();
                            // 转义双引号，防止拼接SQL时被注入
                            String where = "where cissue=\"" + cissue.replace("\"", "\"\"") + "\"";
                            int cnt = db.queryCount("table_numberdomain_v2", where);
                            // This is an upsert keyed by cissue: the count decides between update
                            // and insert, so cissue has to identify a single row.
                            if (cnt > 0) { //数据库中有，更新数据库
                                ContentValues values = new ContentValues();
                                values.put("issue", issue);
                                values.put("sum", sum);
                                // Each digit column takes one character, so num must be the
                                // unspaced form with at least 7 characters: "1234567" gives
                                // one="1" through seven="7". A shorter value throws here, and the
                                // outer catch then drops this row and every later one and the
                                // sync is reported as failed.
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                values.put("six", num.substring(5, 6));
                                values.put("seven", num.substring(6, 7));
                                values.put("pubtime",
                                        DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                                values.put("time", times);
                                values.put("state", states);
                                db.update("table_numberdomain_v2", values,
                                        "cissue=?", new String[] { cissue });
                            } else { //数据库中没有，插入数据库
                                ContentValues values = new ContentValues();
                                values.put("cissue", cissue);
                                values.put("issue", issue);
                                values.put("sum", sum);
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                values.put("six", num.substring(5, 6));
                                values.put("seven", num.substring(6, 7));
                                values.put("pubtime",
                                        DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                                values.put("time", times);
                                values.put("state", states);
                                db.insert("table_numberdomain_v2", values);
                            }
                        }
                    }

                } else {
                    handler.sendEmptyMessage(6);
                }
            } else {

                handler.sendEmptyMessage(6);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Each field is created only while it is still null, so an existing handler, cache or
        // summary is kept.
        if(handler==null){
            handler = new MessageHandler(this);
        }
        if (this.cache == null) {
            this.cache = new ImageLoader(getActivity(),
                    AppConstants.CacheType.APP_CACHE);
        }
        if(secSummary==null){
            secSummary = new Article();
        }
        if(numSummary==null){
            numSummary = new NumberSummary();
        }
        if(ctSummary==null){
            ctSummary = new ImageSet();
        }
        if(regularSummary==null){
            regularSummary = new RegularSummary();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A cached view still attached to a
        // container is detached by clearing that container and returned without rebinding.
        // bindItems runs after a fresh inflate, or when the cached view has no parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_qxc, container, false);
        } else if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeAllViews();
            }
            return rootView;
        }
        this.inflater = inflater;
        bindItems(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        WebUtils.attachFragmentPage(this,"qxcfrag-FragQXC");
        View v = rootView;

        // Local data is shown first (2), and the server sync starts 500 ms later (4). Every resume
        // does both.
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        WebUtils.detachFragmentPage(this,"qxcfrag-FragQXC");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.qxc_item_logo:

                break;
            }
        }
    };

    /**
     * This sets the first, badge-free state of each item from whatever the summaries hold and
     * wires the click handlers. Badges and newer text come later from updateItemViews.
     */
    void bindItems(View rootView) {
        View xiaomishu = rootView.findViewById(R.id.item_xiaomishu);
        View jiangbiao = rootView.findViewById(R.id.item_jiangbiao);
        View changtiao = rootView.findViewById(R.id.item_changtiao);
        View yungui = rootView.findViewById(R.id.item_yungui);
        View jiemeng = rootView.findViewById(R.id.item_jiemeng);
        View changtiaotj = rootView.findViewById(R.id.item_changtiaotj);
        View huagui = rootView.findViewById(R.id.item_huagui);
        View suoshui = rootView.findViewById(R.id.item_suoshui);
        View zixuangui = rootView.findViewById(R.id.item_zixuangui);

        xiaomishu.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        ((ImageView) xiaomishu.findViewById(R.id.qxc_item_logo)).setImageResource(R.drawable.gonggao);
        ((TextView) xiaomishu.findViewById(R.id.qxc_item_title)).setText(R.string.xiaomishu);
        ((TextView) xiaomishu.findViewById(R.id.qxc_item_time)).setText(secSummary.time);
        ((TextView) xiaomishu.findViewById(R.id.qxc_item_desc)).setText(secSummary.summary);

        jiangbiao.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        ((ImageView) jiangbiao.findViewById(R.id.qxc_item_logo)).setImageResource(R.drawable.jiangbiao);
        ((TextView) jiangbiao.findViewById(R.id.qxc_item_title)).setText(R.string.jiangbiao);
        ((TextView) jiangbiao.findViewById(R.id.qxc_item_time)).setText(numSummary.pubDate);
        ((TextView) jiangbiao.findViewById(R.id.qxc_item_desc)).setText("");

        changtiao.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        ((ImageView) changtiao.findViewById(R.id.qxc_item_logo)).setImageResource(R.drawable.changtiao);
        ((TextView) changtiao.findViewById(R.id.qxc_item_title)).setText(R.string.changtiao);
        ((TextView) changtiao.findViewById(R.id.qxc_item_time)).setText(ctSummary.detail);
        ((TextView) changtiao.findViewById(R.id.qxc_item_desc)).setText(ctSummary.cover);

        yungui.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        ((ImageView) yungui.findViewById(R.id.qxc_item_logo)).setImageResource(R.drawable.yungui);
        ((TextView) yungui.findViewById(R.id.qxc_item_title)).setText(R.string.yungui);
        TextView regularSummaryTimeTextView = (TextView) yungui.findViewById(R.id.qxc_item_time);
        TextView regularSummaryDescTextView = (TextView) yungui.findViewById(R.id.qxc_item_desc);
        // Without a stored summary, the item falls back to the fixed yungui_desc text.
        if(regularSummary!=null && !TextUtils.isEmpty(regularSummary.summary)){
            regularSummaryDescTextView.setText(regularSummary.summary);
        }else{
            regularSummaryDescTextView.setText(R.string.yungui_desc);
        }
        if(regularSummary!=null && !TextUtils.isEmpty(regularSummary.pubDate)){
            regularSummaryTimeTextView.setText(regularSummary.pubDate);
        }else{
            regularSummaryTimeTextView.setText("");
        }

        jiemeng.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        ((ImageView) jiemeng.findViewById(R.id.qxc_item_logo)).setImageResource(R.drawable.jiemeng);
        ((TextView) jiemeng.findViewById(R.id.qxc_item_title)).setText(getString(R.string.mengmi));
        ((TextView) jiemeng.findViewById(R.id.qxc_item_time)).setText("");
        ((TextView) jiemeng.findViewById(R.id.qxc_item_desc)).setText(R.string.mengmi_desc);

        xiaomishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openXiaomishu();
            }
        });
        changtiao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openChangtiao();
            }
        });
        jiangbiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJiangbiao();
            }
        });
        huagui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHuagui();
            }
        });
        changtiaotj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangtiaoTJ();
            }
        });
        yungui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYungui();
            }
        });
        jiemeng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMengmi();
            }
        });
        suoshui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSuoshuiList();
            }
        });
        zixuangui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZixuangui();
            }
        });
    }

    protected void openZixuangui() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActZixuangui.class);
        startActivity(intent);
    }

    protected void openMengmi() {
        AnalyticsEvents.reportSlot027(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActJieMeng.class);
        startActivity(intent);
    }

    protected void openSuoshuiList() {
        AnalyticsEvents.reportSlot030(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActSuoshuiList.class);
        startActivity(intent);
    }

    protected void updateItemViews() {
        // Messages can arrive after the fragment is detached, and touching its views or resources
        // then would fail.
        if(!isAdded()){
            return;
        }
        View xiaomishu = rootView.findViewById(R.id.item_xiaomishu);
        View jiangbiao = rootView.findViewById(R.id.item_jiangbiao);
        View changtiao = rootView.findViewById(R.id.item_changtiao);
        View yungui = rootView.findViewById(R.id.item_yungui);

        if (!AppPreferences.isViewXiaomishuTag()) {
            xiaomishu.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.VISIBLE);
        } else {
            // Only this badge uses INVISIBLE, so it keeps its space once read. The others collapse
            // with GONE.
            xiaomishu.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.INVISIBLE);
        }
        ((TextView) xiaomishu.findViewById(R.id.qxc_item_time)).setText(secSummary.time);
        ((TextView) xiaomishu.findViewById(R.id.qxc_item_desc)).setText(secSummary.title +" "+ secSummary.summary);

        if (!AppPreferences.isViewNewNum()) {
            jiangbiao.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.VISIBLE);
        } else {
            jiangbiao.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        }
        ((TextView) jiangbiao.findViewById(R.id.qxc_item_time)).setText(numSummary.pubDate);
        ((TextView) jiangbiao.findViewById(R.id.qxc_item_desc)).setText("【"+numSummary.issue + "】期： "+numSummary.num);

        if (!AppPreferences.isViewChangtiaoTag()) {
            changtiao.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.VISIBLE);
        } else {
            changtiao.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        }
        ((TextView) changtiao.findViewById(R.id.qxc_item_time)).setText(ctSummary.detail);
        ((TextView) changtiao.findViewById(R.id.qxc_item_desc)).setText(ctSummary.title +" "+ctSummary.cover);

        TextView regularSummaryTimeTextView = (TextView) yungui.findViewById(R.id.qxc_item_time);
        TextView regularSummaryDescTextView = (TextView) yungui.findViewById(R.id.qxc_item_desc);

        if(!AppPreferences.isViewNewYungui()){
            yungui.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.VISIBLE);
        }else{
            yungui.findViewById(R.id.qxc_item_circle_small_tips).setVisibility(View.GONE);
        }
        // An empty summary leaves the current text, so the yungui_desc fallback set in bindItems
        // stays.
        if(regularSummary!=null && !TextUtils.isEmpty(regularSummary.summary)){
            regularSummaryDescTextView.setText(regularSummary.summary);
        }
        if(regularSummary!=null && !TextUtils.isEmpty(regularSummary.pubDate)){
            regularSummaryTimeTextView.setText(regularSummary.pubDate);
        }else{
            regularSummaryTimeTextView.setText("");
        }
    }

    protected void loadSummaries() {
        new SummaryLoader(0, 3).start();
    }

    /**
     * Reads the stored summaries and the lottery issues on a background thread, then posts
     * messageWhat so the views are updated on the UI thread. The summary fields are written here,
     * and updateItemViews reads them only after that message.
     */
    private class SummaryLoader extends Thread {
        private int startIndex = 0;
        private int messageWhat = -1;

        SummaryLoader(int startIndex, int messageWhat) {
            this.startIndex = startIndex;
            this.messageWhat = messageWhat;
        }

        @Override
        public void run() {
            String sql = context.getResources().getString(R.string.query_summary_1);
            Cursor cursor = DbManager.getInstance().rawQuery(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String tag = cursor.getString(cursor
                                .getColumnIndex("tag"));
                        String data = cursor.getString(cursor
                                .getColumnIndex("data"));
                        String isNewest = cursor.getString(cursor
                                .getColumnIndex("is_newest"));
                        // Each tag is parsed on its own. A malformed or incomplete entry is
                        // skipped, and its summary keeps its earlier values.
                        if ("sec".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject json = new JSONObject(data);
                                    String title = json.getString("title");
                                    String summary = json.getString("summary");
                                    long pubtime = json.getLong("pubtime");
                                    secSummary.title = title;
                                    secSummary.summary = summary;
                                    secSummary.time = DateUtils.formatTime(pubtime, "yyyy-MM-dd");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if ("num".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject json = new JSONObject(data);
                                    String countryIssue = json.getString("countryIssue");
                                    String issue = json.getString("issue");
                                    String num = json.getString("num");
                                    long pubtime = json.getLong("pubtime");
                                    numSummary.countryIssue = countryIssue;
                                    numSummary.issue = issue;
                                    numSummary.num = num;
                                    numSummary.pubDate = DateUtils.formatTime(pubtime, "yyyy-MM-dd");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if ("ct".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject json = new JSONObject(data);
                                    String title = json.getString("title");
                                    String summary = json.getString("summary");
                                    long pubtime = json.getLong("pubtime");
                                    ctSummary.title = title;
                                    ctSummary.cover = summary;
                                    ctSummary.detail = DateUtils.formatTime(pubtime, "yyyy-MM-dd");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if ("regularsummary".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject json = new JSONObject(data);
                                    String summary = json.getString("summary");
                                    // pubtime is optional for this tag, and an absent or null
                                    // value shows an empty time.
                                    if(!json.isNull("pubtime")){
                                        String pubtime = DateUtils.formatTime(json.getLong("pubtime"), "yyyy-MM-dd");
                                        regularSummary.pubDate = pubtime;
                                    }else{
                                        regularSummary.pubDate = "";
                                    }
                                    regularSummary.summary = summary;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            if (items == null)
                items = new ArrayList<LinkItem>();
            // The list is rebuilt from the preference string each time. If parsing fails partway,
            // the issues read so far stay in the list.
            items.clear();

            String tmp = AppPreferences.getNotifyList();
            try {
                JSONArray array = new JSONArray(tmp);
                for(int i = 0; i < array.length(); i++) {
                    LinkItem issue = new LinkItem(array.getJSONObject(i));
                    items.add(issue);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Message m = Message.obtain();
            m.what = messageWhat;
            handler.sendMessage(m);
        }
    }

    /**
     * The read flag is set after starting the screen, so the badge is hidden at the next
     * updateItemViews, which onResume triggers.
     */
    final void openXiaomishu() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActXiaomishu.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewXiaomishuTag(true);
    }

    final void openJiangbiao() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActJiangbiao.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewNewNum(true);
    }

    final void openChangtiao() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActChangtiao.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewChangtiaoTag(true);
    }

    final void openHuagui() {
        AnalyticsEvents.reportSlot024(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActHuagui.class);
        getActivity().startActivity(intent);
    }

    protected void openYungui() {
        AnalyticsEvents.reportOperEnter(context);
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActYungui.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewNewYungui(true);
    }

    protected void placeholder() {

    }

    protected void openChangtiaoTJ() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), ActChangtiaoTJ.class);
        getActivity().startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful REQUEST_CHANGTIAO result reopens the changtiao screen, and every other
        // result goes to the default handling.
        if(REQUEST_CHANGTIAO==requestCode&&resultCode ==Activity.RESULT_OK){
            openChangtiao();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
