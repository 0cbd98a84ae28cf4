/*
 * Shows a home page of nine cards, four of which display cached summaries with "new" badges, and
 * opens a page when any card is clicked. On resume, message 2 starts a background read of the
 * summary rows, which fills the summary objects and posts 3 to redraw the cards. 500 ms later,
 * message 4 starts a worker thread that posts the newest local times to the summary endpoint. That
 * worker writes each returned section into table_summary_tag and saves the matching view flag as
 * false so its badge shows. It may also pull number rows into table_numberdomain_v2, then posts 5
 * to reload and refresh the activity's badges. Worker threads touch views only by posting to
 * HomeHandler, which handles messages on the thread that created it in onCreate.
 */
package com.talvator.account.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActChangtiao;
import com.talvator.dgjqxc.act.ActChangtiaoTJ;
import com.talvator.dgjqxc.act.ActHuagui;
import com.talvator.dgjqxc.act.ActJiangbiao;
import com.talvator.dgjqxc.act.ActMain;
import com.talvator.dgjqxc.act.ActJieMeng;
import com.talvator.dgjqxc.act.ActSuoshuiList;
import com.talvator.dgjqxc.act.ActWebView;
import com.talvator.dgjqxc.act.ActXiaomishu;
import com.talvator.dgjqxc.act.ActYungui;
import com.talvator.dgjqxc.act.ActZixuangui;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.Article;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.lottery.bean.LinkItem;
import com.talvator.lottery.bean.NumberSummary;
import com.talvator.lottery.bean.RegularSummary;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开奖页首页
 */
public class LotteryHomeFragment extends Fragment {
    /**
     * These four summary objects are created once in onCreate and then changed in place by
     * DataLoadThread from the sec, num, ct and regularsummary rows. bindCards and refreshCards
     * read them on the main thread.
     */
    Article secSummary;
    NumberSummary numSummary;
    ImageSet ctSummary;
    RegularSummary regularSummary;
    /**
     * Rebuilt on each DataLoadThread run from the notify list saved in preferences: cleared first,
     * then one LinkItem added per array element.
     */
    ArrayList<LinkItem> items;

    /**
     * Set to the host activity in onCreate. DataLoadThread and the item click listener read string
     * resources through it.
     */
    private Context appContext;
    /**
     * Kept across onCreateView calls, so a returning fragment can reuse the same view tree instead
     * of inflating a new one.
     */
    View rootView;
    private LayoutInflater inflater;
    private int[] iconIds = new int[]{R.drawable.moon, R.drawable.toys};
    private ImageLoader imageCache;
    /**
     * Volatile because syncFromServer sets it on the main thread while the worker thread clears it
     * at the end of a sync.
     */
    private volatile boolean isSyncing = false;
    /**
     * Created in onCreate with the no-argument Handler constructor, which binds it to that
     * thread's looper. Messages posted from the loader and sync threads are therefore handled on
     * the main thread.
     */
    private HomeHandler handler = null;

    /**
     * onActivityResult reopens the changtiao page when a result with this request code comes back
     * as RESULT_OK.
     */
    private static final int REQUEST_CODE_CHANGTIAO = 0x1;

    /**
     * This handler runs every UI step of the page. 2 reads the local cache, 3 redraws the cards, 4
     * starts the server sync, 5 reloads and refreshes badges, 6 shows the network-error toast, 118
     * shows the text it carries and 119 logs out with a dialog.
     * Any other "what" is ignored.
     */
    private static class HomeHandler extends Handler {
        /**
         * Weak, so queued or delayed messages, such as the 500 ms message 4, do not keep a
         * finished fragment reachable. Once the reference is cleared, handleMessage drops every
         * message.
         */
        WeakReference<LotteryHomeFragment> activityRef;

        HomeHandler(LotteryHomeFragment fragment) {
            activityRef = new WeakReference<LotteryHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LotteryHomeFragment theActivity = activityRef.get();
            if (theActivity == null) {
                return;
            }

            // Every case runs on the main thread, so cases 2 and 4 only start a thread and return.
            // Case 5 does not redraw by itself: it posts 2, whose loader later posts 3.
            switch (msg.what) {
                case 6://弹框提示，网络异常
                    ToastUtil.showToastResId(theActivity.getActivity(), R.string.msg_network_error);
                    break;
                case 118:
                    ToastUtil.showToastText(theActivity.getActivity(), (String) msg.obj);
                    break;
                case 119:
                    UserSession.logoutWithDialog(theActivity.getActivity(), msg);
                    break;
                case 2: //从本地进行数据查询
                    theActivity.loadLocalData();
                    break;
                case 3: //刷新界面数据
                    theActivity.refreshCards();
                    break;
                case 4: // 开启异步线程，开始进行远程网络分析与同步操作
                    theActivity.syncFromServer();
                    break;
                case 5:
                    //重新加载本地数据，并刷新主界面角标
                    theActivity.handler.sendEmptyMessage(2);
                    // The value of getActivity() is cast to ActMain, so any other type throws here. The null
                    // check only skips the badge refresh.
                    ActMain main = (ActMain) theActivity.getActivity();
                    if(main!=null) main.refreshBadges();
                    break;
            }
        }
    }

    /**
     * Runs before onCreateView, so bindCards finds the summary objects already created. Each field
     * is set only when null, so existing values are kept if onCreate runs again on the same
     * instance.
     */
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        appContext = getActivity();
        if (handler == null) {
            this.handler = new HomeHandler(this);
        }
        if (imageCache == null) {
            imageCache = new ImageLoader(getActivity(), AppConstants.CacheType.APP_CACHE);
        }
        if (secSummary == null) secSummary = new Article();
        if (numSummary == null) numSummary = new NumberSummary();
        if (ctSummary == null) ctSummary = new ImageSet();
        if (regularSummary == null) regularSummary = new RegularSummary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // The first call inflates and binds. A later call whose view still has a parent empties
        // that parent and returns the view without binding again. If the view has no parent,
        // control falls through and bindCards runs on it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottery_home, container, false);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                return rootView;
            }
        }
        this.inflater = inflater;

        bindCards(rootView);
        return rootView;
    }

    /**
     * Prepares a newly bound view. It finds all nine cards and gives the first five their icon,
     * title and starting text, with their badges hidden. Every card gets a click listener. Text
     * and badges are updated later by refreshCards once the cache has loaded.
     */
    void bindCards(View root) {

        View secCard = root.findViewById(R.id.lottery_card_xiaomishu);
        View numCard = root.findViewById(R.id.lottery_card_jianbiao);
        View ctCard = root.findViewById(R.id.lottery_card_changtiao);
        View regularCard = root.findViewById(R.id.lottery_card_yungui);
        View mengmiCard = root.findViewById(R.id.lottery_card_mengmi);
        View tongjiCard = root.findViewById(R.id.lottery_card_tongji);
        View huaguiCard = root.findViewById(R.id.lottery_card_huagui);
        View suoshuiCard = root.findViewById(R.id.lottery_card_suoshui);
        View zixuanguiCard = root.findViewById(R.id.lottery_card_zixuangui);

        //秘书
        secCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);
        ((ImageView) secCard.findViewById(R.id.lottery_main_card_icon)).setImageResource(R.drawable.secretary);
        ((TextView) secCard.findViewById(R.id.lottery_main_card_title)).setText(R.string.txt_lottery_card_title_secretary);
        ((TextView) secCard.findViewById(R.id.lottery_main_card_time)).setText(secSummary.pubTime);
        ((TextView) secCard.findViewById(R.id.lottery_main_card_desc)).setText(secSummary.summary);

        //简表
        numCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);
        ((ImageView) numCard.findViewById(R.id.lottery_main_card_icon)).setImageResource(R.drawable.lottery);
        ((TextView) numCard.findViewById(R.id.lottery_main_card_title)).setText(R.string.txt_lottery_card_title_jianbiao);
        ((TextView) numCard.findViewById(R.id.lottery_main_card_time)).setText(numSummary.pubDate);
        ((TextView) numCard.findViewById(R.id.lottery_main_card_desc)).setText("");


        //长条
        ctCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);
        ((ImageView) ctCard.findViewById(R.id.lottery_main_card_icon)).setImageResource(R.drawable.changtiao);
        ((TextView) ctCard.findViewById(R.id.lottery_main_card_title)).setText(R.string.txt_lottery_card_title_changtiao);
        ((TextView) ctCard.findViewById(R.id.lottery_main_card_time)).setText(ctSummary.detail);
        ((TextView) ctCard.findViewById(R.id.lottery_main_card_desc)).setText(ctSummary.cover);

        //匀柜
        regularCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);//设置小红点隐藏
        ((ImageView) regularCard.findViewById(R.id.lottery_main_card_icon)).setImageResource(R.drawable.ice_cooler);//设置图片
        ((TextView) regularCard.findViewById(R.id.lottery_main_card_title)).setText(R.string.txt_lottery_card_title_yungui);//设置标题


        // The regular card falls back to a string resource when no summary text is cached, and to
        // an empty date when no date is cached.
        TextView cardDesc = (TextView) regularCard.findViewById(R.id.lottery_main_card_time);//显示日期
        TextView cardMsg = (TextView) regularCard.findViewById(R.id.lottery_main_card_desc);//显示文本



        if (regularSummary != null && !TextUtils.isEmpty(regularSummary.summary)) {
            cardMsg.setText(regularSummary.summary);//添加文本
        } else {
            cardMsg.setText(R.string.txt_lottery_card_msg_yungui);
        }

        if (regularSummary != null && !TextUtils.isEmpty(regularSummary.pubDate)) {
            cardDesc.setText(regularSummary.pubDate);//添加文本
        } else {
            cardDesc.setText("");//添加文本
        }



        //梦迷卡片
        mengmiCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);
        ((ImageView) mengmiCard.findViewById(R.id.lottery_main_card_icon)).setImageResource(R.drawable.trend);
        ((TextView) mengmiCard.findViewById(R.id.lottery_main_card_title)).setText(getString(R.string.txt_lottery_card_title_mengmi));
        ((TextView) mengmiCard.findViewById(R.id.lottery_main_card_time)).setText("");
        ((TextView) mengmiCard.findViewById(R.id.lottery_main_card_desc)).setText(R.string.txt_lottery_card_msg_mengmi);

        // Each listener debounces through a timestamp stored under the view tag R.id.img_id. A
        // click is accepted only when no stamp exists or more than 800 ms have passed, and only
        // accepted clicks refresh the stamp. Example: clicks at 1000, 1500 and 1900 ms open the
        // page at 1000 and at 1900, since 500 is not over 800 but 900 is.
        secCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开小秘书
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openXiaomishuPage();
                }
            }
        });
        ctCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开长条
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openChangtiaoPage();
                }
            }
        });
        numCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开简表
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openJiangbiaoPage();
                }
            }
        });

        huaguiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开花鬼
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openHuaguiPage();
                }
            }
        });
        tongjiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开统计
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openTongjiPage();
                }
            }
        });

        //运柜卡片点击事件
        regularCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开运柜
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openYunguiPage();
                }
            }
        });

        mengmiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 800)//打开梦迷
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openMengmiPage();
                }
            }
        });

        // The suoshui and zixuangui cards use a 500 ms window instead of 800 ms.
        suoshuiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 500)//打开索水
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openSuoshuiPage();
                }
            }
        });
        //点击自选柜
        zixuanguiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tag = (Long) v.getTag(R.id.img_id);
                if (tag == null || (System.currentTimeMillis() - tag) > 500)//打开自选柜
                {
                    v.setTag(R.id.img_id, System.currentTimeMillis());
                    openZixuanguiPage();
                }
            }
        });


    }

    /**
     * Any other request code, or a result other than RESULT_OK, is passed on to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, int result, final Intent data) {
        if (REQUEST_CODE_CHANGTIAO == requestCode
                && result == Activity.RESULT_OK) {
            openChangtiaoPage();
        } else {
            super.onActivityResult(requestCode, result, data);
        }
    }

    /**
     * Called from message 4 on the main thread. The flag is checked and set there before the
     * thread starts, so two message-4 calls in a row cannot both start a worker.
     */
    protected void syncFromServer() {
        if (!isSyncing) {
            isSyncing = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // isSyncing is set before the worker starts and cleared by it. While it is
                    // true, further calls start no new thread.
                    isSyncing = true;
                    fetchSummaries();
                    isSyncing = false;
                }
            };
            thread.start();

        }
    }

    /**
     * Runs on the sync worker thread. It reads the newest local times and the cached yungui_v1
     * issue, then posts them with the user id, device id and token. A code other than "200" posts
     * 118, state "-1" posts 119, state "1" stores the sections and posts 5, and any other state
     * posts 6. Any exception thrown along the way is caught and posts 6.
     */
    protected void fetchSummaries() {
        DbManager dbManager = null;
        try {
            dbManager = DbManager.getInstance();
            String secTime = dbManager.queryString("table_secdomain", "time", "order by [time] desc");
            String numTime = dbManager.queryString("table_numberdomain_v2", "time", "order by [time] desc");
            String ctTime = dbManager.queryString("table_ctdomain", "time", "order by [time] desc");
            String issue = "";
            // The issue comes from the data JSON of the row tagged yungui_v1. A parse failure is
            // only printed, which leaves issue empty, so it is sent as "0".
            String yunguiData = dbManager.queryString("table_summary_tag", "data", "where [tag] = \"yungui_v1\"");//获取当前的匀柜字段
            try {
                JSONObject yunguiObject = null;
                if (!TextUtils.isEmpty(yunguiData)) {
                    yunguiObject = new JSONObject(yunguiData);
                    issue = JsonUtil.getStringOrDefault(yunguiObject, "issue", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null or empty query result is sent as "0" rather than an empty string. For
            // example, no rows in table_ctdomain gives ctTime "0".
            secTime = TextUtils.isEmpty(secTime) ? "0" : secTime;
            numTime = TextUtils.isEmpty(numTime) ? "0" : numTime;
            ctTime = TextUtils.isEmpty(ctTime) ? "0" : ctTime;
            issue = TextUtils.isEmpty(issue) ? "0" : issue;

            //使用post方式，调用网络请求
            JSONObject body = new JSONObject();
            body.put("upk", UserSession.getUserId());
            body.put("deviceType", "1");
            body.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            body.put("token", UserSession.getToken());
            body.put("secTime", secTime);
            body.put("numTime", numTime);
            body.put("ctTime", ctTime);
            body.put("issue", issue);


            String jsonData;

            JSONObject jsonObj = HttpClient.request(ApiEndpoints.getQxcSummaryUrl(),
                    "POST", body);

            String respCode = JsonUtil.getStringOrDefault(jsonObj, "code", "0");
            // A missing "code" falls back to "0", so the response is treated as a failure.
            if (!"200".equals(respCode)) {
                Message msg2 = Message.obtain();
                msg2.what = 118;
                // getString needs the fragment to be attached. If it is not, the exception reaches
                // the outer catch and message 6 is posted instead of 118.
                msg2.obj = getString(R.string.txt_common_resp_error);
                handler.sendMessage(msg2);
                return;
            }
            // "ret" holds the payload as JSON text, which is parsed a second time. A missing "ret"
            // becomes "{}", whose state defaults to "0" and ends in message 6.
            jsonData = JsonUtil.getStringOrDefault(jsonObj, "ret", "{}");
            JSONObject myObj = new JSONObject(jsonData);
            String state = JsonUtil.getStringOrDefault(myObj, "state", "0");
            if ("-1".equals(state)) {
                Message msg2 = Message.obtain();
                msg2.what = 119;
                // The logout call receives the whole message, with the server's rspMsg text in
                // obj.
                msg2.obj = JsonUtil.getStringOrDefault(myObj, "rspMsg", "{}");
                handler.sendMessage(msg2);
                return;
            }
            if ("1".equals(state)) {
                boolean hasNum = false;
                ContentValues value;
                // getJSONObject throws when "result" is absent, which ends in message 6 through
                // the outer catch. Each of the four sections below updates its tag row either way.
                // A present section writes is_newest "1" plus the new data; an absent one writes
                // only is_newest "0" and keeps the old data.
                JSONObject result = myObj.getJSONObject("result");
                if (result != null) {
                    if (!result.isNull("sec")) {
                        JSONObject secObj = result.getJSONObject("sec");
                        String data = secObj.toString();
                        //更新本地sec缓存
                        value = new ContentValues();
                        // Saving the view flag as false after this makes refreshCards show the
                        // card's badge until the matching open method saves the flag as true. The
                        // num, ct and regularsummary sections follow the same pattern.
                        value.put("is_newest", "1");
                        value.put("data", data);
                        //显示小红点
                        AppPreferences.saveViewXiaomishuTag(false);
                    } else {
                        value = new ContentValues();
                        value.put("is_newest", "0");
                    }
                    dbManager.update("table_summary_tag", value, "tag=?", new String[]{"sec"});
                    if (!result.isNull("num")) {//简表
                        JSONObject secObj = result.getJSONObject("num");
                        String data = secObj.getString("num");
                        // Short numbers get a space after each character for display. Example:
                        // "1234567" becomes "1 2 3 4 5 6 7 " with a trailing space, while a value
                        // of 10 or more characters is stored unchanged.
                        if (data.length() < 10) {
                            String str = "";
                            for (int i = 0; i < data.length(); i++) {
                                str = str + data.charAt(i) + " ";
                            }
                            secObj.put("num", str);
                        }
                        data = secObj.toString();
                        //更新本地缓存
                        value = new ContentValues();
                        value.put("is_newest", "1");
                        value.put("data", data);
                        // Marks that a new number section arrived, so syncNumberData runs later in
                        // this method.
                        hasNum = true;
                        //显示小红点
                        AppPreferences.saveViewNewNum(false);
                    } else {
                        value = new ContentValues();
                        value.put("is_newest", "0");
                    }
                    dbManager.update("table_summary_tag", value, "tag=?", new String[]{"num"});


                    if (!result.isNull("ct")) {//长条
                        JSONObject secObj = result.getJSONObject("ct");
                        String data = secObj.toString();
                        //更新本地缓存
                        value = new ContentValues();
                        value.put("is_newest", "1");
                        value.put("data", data);

                        //显示小红点
                        AppPreferences.saveViewChangtiaoTag(false);

                    } else {
                        value = new ContentValues();
                        value.put("is_newest", "0");
                    }
                    dbManager.update("table_summary_tag", value, "tag=?", new String[]{"ct"});


                    if (!result.isNull("regularsummary")) {//运柜
                        JSONObject secObj = result.getJSONObject("regularsummary");
                        String data = secObj.toString();
                        //更新本地缓存
                        value = new ContentValues();
                        value.put("is_newest", "1");
                        value.put("data", data);

                        //显示小红点
                        AppPreferences.saveViewNewYungui(false);
                    } else {
                        value = new ContentValues();
                        value.put("is_newest", "0");
                    }
                    dbManager.update("table_summary_tag", value, "tag=?", new String[]{"regularsummary"});

                    // The notify list is saved as raw JSON text, which DataLoadThread parses back
                    // into items. notify, actvity_time and msgTips are written only when present;
                    // an absent key leaves the stored value as it was.
                    if (!result.isNull("notify")) {
                        AppPreferences.saveNotifyList(result.get("notify").toString());
                    }

                    if (!result.isNull("actvity_time")) {
                        String lastActivityTime = result.getString("actvity_time");
                        AppPreferences.saveLastActivitySystemTime(lastActivityTime);
                    }
                    if (!result.isNull("msgTips")) {
                        String msgTips = result.getString("msgTips");
                        UserSession.setUserMsgTips(msgTips);
                    }
                    // Runs on this same worker thread, so its rows are written before message 5 is
                    // posted. Errors inside syncNumberData post 6 but do not stop message 5.
                    if (hasNum) {
                        syncNumberData(dbManager);
                    }

                }
                // Posted after any state "1" reply whose result parsed, even when none of the four
                // sections was present.
                handler.sendEmptyMessage(5);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                // The rspMsg, or a fallback text, is attached to the message. Case 6 in the
                // handler shows its fixed string resource and does not read obj.
                msg.obj = JsonUtil.getStringOrDefault(myObj, "rspMsg", getString(R.string.txt_common_msg_error));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with attachFragmentPage in onResume under the same page name.
        WebUtils.detachFragmentPage(this, "qxcfrag-FragQXC");
    }

    @Override
    public void onResume() {
        super.onResume();
        WebUtils.attachFragmentPage(this, "qxcfrag-FragQXC");

        // Message 2 redraws from the cache first. Message 4 follows 500 ms later to start the
        // server sync, which ends in another reload through message 5.
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * Each call starts a new DataLoadThread with no guard like isSyncing, so a load from onResume
     * and one from message 5 can run at the same time over the same summary objects and items.
     */
    protected void loadLocalData() {
        //从本地数据库同步数据
        DataLoadThread thread = new DataLoadThread(0, 3);
        thread.start();
    }

    /**
     * Reads each row of the summary query on a background thread and copies the sec, num, ct and
     * regularsummary JSON into the summary objects. It then rebuilds items from the saved notify
     * list and posts resultWhat.
     */
    private class DataLoadThread extends Thread {
        private int mode;
        private int resultWhat;

        DataLoadThread(int mode, int resultWhat) {
            this.mode = mode;
            this.resultWhat = resultWhat;
        }

        @Override
        public void run() {
            // The SQL text comes from a string resource. Each row is read by the column names tag,
            // data and is_newest.
            String sql = appContext.getResources().getString(R.string.sql_query_summary);
            DbManager dbManager = DbManager.getInstance();
            Cursor cursor = dbManager.rawQuery(sql);
            // A null cursor or zero rows skips straight to the notify list, leaving the summary
            // objects as they were.
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    do {
                        String tag = cursor.getString(cursor.getColumnIndex("tag"));
                        String data = cursor.getString(cursor.getColumnIndex("data"));
                        String is_newest = cursor.getString(cursor.getColumnIndex("is_newest"));
                        if ("sec".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject secObj = new JSONObject(data);
                                    // Every key is read before any field is assigned. A missing
                                    // key therefore throws before the object changes, and the card
                                    // keeps its previous text.
                                    String title = secObj.getString("title");
                                    String summary = secObj.getString("summary");
                                    //毫秒时间戳，格式化为日期
                                    long pubtime = secObj.getLong("pubtime");

                                    secSummary.title = title;
                                    secSummary.summary = summary;
                                    secSummary.pubTime = DateUtils.formatTime(pubtime, "yyyy-MM-dd");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if ("num".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject numberObj = new JSONObject(data);
                                    // The same rule holds here: countryIssue goes to countryIssue
                                    // and issue to issue. num is the text already spaced by
                                    // fetchSummaries when it was shorter than 10 characters.
                                    String issue = numberObj.getString("countryIssue");
                                    String virtualIss = numberObj.getString("issue");
                                    String numbers = numberObj.getString("num");
                                    long pubtime = numberObj.getLong("pubtime");

                                    numSummary.countryIssue = issue;
                                    numSummary.issue = virtualIss;
                                    numSummary.num = numbers;
                                    numSummary.pubDate = DateUtils.formatTime(pubtime, "yyyy-MM-dd");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if ("ct".equals(tag) && data != null) {
                            try {
                                if (data.length() > 0) {
                                    JSONObject ctObj = new JSONObject(data);
                                    String title = ctObj.getString("title");
                                    String summary = ctObj.getString("summary");
                                    long pubtime = ctObj.getLong("pubtime");

                                    // The ImageSet fields carry different content here: subtitle
                                    // holds the title, cover the summary and detail the formatted
                                    // date. bindCards and refreshCards read them with the same
                                    // mapping.
                                    ctSummary.subtitle = title;
                                    ctSummary.cover = summary;
                                    ctSummary.detail = DateUtils.formatTime(pubtime, "yyyy-MM-dd");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if ("regularsummary".equals(tag)&&data != null) {
                            try {
                                if (data.length() > 0) {//处理运柜表的数据
                                    JSONObject regularObj = new JSONObject(data);
                                    String summary = regularObj.getString("summary");
                                    // Unlike the other sections, pubtime is optional here: a null
                                    // or missing value sets an empty date, which the card shows as
                                    // blank. A missing summary still throws before either field
                                    // changes.
                                    if(!regularObj.isNull("pubtime")) {
                                        long pubtimes = regularObj.getLong("pubtime");
                                        String pubdescet = DateUtils.formatTime(pubtimes, "yyyy-MM-dd");
                                        regularSummary.pubDate=pubdescet;
                                    }else{
                                        regularSummary.pubDate="";
                                    }
                                    regularSummary.summary=summary;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Created on first use and cleared on each run. A failed parse leaves only the items
            // added before the failure, and an empty array leaves the list empty.
            if(items==null) items=new ArrayList<LinkItem>();
            items.clear();
            String notifyData=AppPreferences.getNotifyList();
            JSONArray notifyObj=null;
            try{
                notifyObj=new JSONArray(notifyData);
                for(int i=0; i<notifyObj.length(); i++){
                    JSONObject itemObj=notifyObj.getJSONObject(i);
                    LinkItem item=new LinkItem(itemObj);
                    items.add(item);
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }


            // resultWhat is 3 when the thread is started from loadLocalData, so the cards are
            // redrawn after every load.
            Message msg = Message.obtain();
            msg.what = resultWhat;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the time of the row with the highest cissue, or "0" when there is none, to the number
     * endpoint. Each returned item is then written into table_numberdomain_v2: a row whose cissue
     * already exists is updated, and any other item is inserted. A non-200 code, a state other
     * than "1" or any exception posts message 6.
     */
    private void syncNumberData(DbManager dbManager) {
        try {
            String maxTimeStr = dbManager.queryString("table_numberdomain_v2", "time", "order by cissue desc");
            String timeStr = "0";
            if (maxTimeStr == null || maxTimeStr.equals("")) {
                timeStr = "0";
            } else {
                timeStr = maxTimeStr;
            }

            //使用post方式，调用网络请求，更新本地数据库的号码数据
            JSONObject body = new JSONObject();
            body.put("upk", UserSession.getUserId());
            body.put("deviceType", "1");
            body.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            body.put("token", UserSession.getToken());
            body.put("time", timeStr);

            String jsonData;
            JSONObject jsonObj = HttpClient.request(ApiEndpoints.getNumUrl(),
                    "POST", body);

            // A missing code defaults to "-1", which is not "200", so it counts as a failure.
            String respCode = JsonUtil.getStringOrDefault(jsonObj, "code", "-1");
            if (!"200".equals(respCode)) {
                handler.sendEmptyMessage(6);
                return;
            }
            jsonData = JsonUtil.getStringOrDefault(jsonObj, "ret", "{}");
            JSONObject myObj = new JSONObject(jsonData);
            String state = JsonUtil.getStringOrDefault(myObj, "state", "0");
            if ("1".equals(state)) {
                //处理具体业务数据
                JSONArray dataObj = myObj.getJSONArray("data");
                if (dataObj != null) {
                    int size = dataObj.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = dataObj.getJSONObject(i);
                        String cissue = obj.getString("countryIssue");//实际期号
                        String issue = obj.getString("issue");//虚拟期号
                        String sum = obj.getString("sum");//和值
                        String num = obj.getString("num");//号码
                        long pubtime = obj.getLong("pubtime");
                        // time is read as a long and turned into text. state is taken through
                        // get(...).toString(), so either a number or a string is accepted.
                        String time1 = obj.getLong("time") + "";//时间戳
                        String state1 = obj.get("state").toString();

                        //判断该期是否存在，存在则更新，否则插入
                        int count = dbManager.queryCount("table_numberdomain_v2", "where cissue=\"" + cissue.replace("\"", "\"\"") + "\"");
                        if (count > 0) {// 更新
                            ContentValues values = new ContentValues();
                            values.put("issue", issue);

                            values.put("sum", sum);
                            // num must have at least 7 characters. A shorter value throws here,
                            // the catch in this method posts message 6, and the rest of the batch is
                            // dropped while rows already written stay written.
                            values.put("one", num.substring(0, 1));
                            // Each column takes one character in order. For num "3581204", one is
                            // "3", two is "5" and seven is "4"; characters past the seventh are
                            // not stored.
                            values.put("two", num.substring(1, 2));
                            values.put("three", num.substring(2, 3));
                            values.put("four", num.substring(3, 4));
                            values.put("five", num.substring(4, 5));
                            values.put("six", num.substring(5, 6));
                            values.put("seven", num.substring(6, 7));
                            values.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                            values.put("time", time1);
                            values.put("state", state1);

                            // The update keys on cissue and leaves that column as it is, while the
                            // insert below sets it.
                            dbManager.update("table_numberdomain_v2", values, "cissue=?",
                                    new String[]{cissue});
                        } else {// 插入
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
                            values.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
                            values.put("time", time1);
                            values.put("state", state1);

                            dbManager.insert("table_numberdomain_v2", values);
                        }
                    }
                }
            } else {
                handler.sendEmptyMessage(6);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }


    //链接状态为"0"时的处理，默认不做任何事
    protected void onItemUnavailable() {

    }

    //点击运柜卡片
    protected void openYunguiPage() {

        // Reports the entry event first, then opens the page. Saving the flag as true afterwards
        // hides the regular card's badge at the next refreshCards.
        AnalyticsEvents.reportOperEnter(appContext);
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActYungui.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewNewYungui(true);
    }

    /**
     * This method, openChangtiaoPage, openJiangbiaoPage and openYunguiPage each start their
     * activity and then save their view flag as true. That hides the card's badge on the next
     * refreshCards until fetchSummaries saves the flag as false again.
     */
    private void openXiaomishuPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActXiaomishu.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewXiaomishuTag(true);
    }

    /**
     * Also reached from onActivityResult on an OK result for REQUEST_CODE_CHANGTIAO.
     */
    private void openChangtiaoPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActChangtiao.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewChangtiaoTag(true);
    }

    private void openJiangbiaoPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActJiangbiao.class);
        getActivity().startActivity(intent);
        AppPreferences.saveViewNewNum(true);
    }

    private void openHuaguiPage() {
        AnalyticsEvents.reportSlot024(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActHuagui.class);
        getActivity().startActivity(intent);
    }

    /**
     * Debounces at 1000 ms through the same R.id.img_id tag, then reads the LinkItem from the
     * view's plain tag. An item with status "0" goes to onItemUnavailable, and an item with a
     * non-empty url opens ActWebView. Anything else does nothing beyond the analytics report.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long tag = (Long) v.getTag(R.id.img_id);
            if (tag == null || (System.currentTimeMillis() - tag) > 1000)//防抖动
            {
                v.setTag(R.id.img_id, System.currentTimeMillis());
                LinkItem link = (LinkItem) v.getTag();
                AnalyticsEvents.reportSlot023(getActivity());
                if (link != null && !TextUtils.isEmpty(link.status) && "0".equals(link.status)) {
                    onItemUnavailable();
                    return;
                }
                if (link != null && !TextUtils.isEmpty(link.url)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActWebView.class);

                    String URL = link.url;
                    if (!TextUtils.isEmpty(URL)) {
                        // Appends timestamp and upk as query parameters, using & when the url
                        // already has a query. Example: "page?a=1" becomes
                        // "page?a=1&timestamp=<now>&upk=<user id>", while "page" becomes
                        // "page?timestamp=<now>&upk=<user id>".
                        if (URL.contains("?")) {
                            URL += "&timestamp=" + System.currentTimeMillis() + "&upk=" + UserSession.getUserId();
                        } else {
                            URL += "?timestamp=" + System.currentTimeMillis() + "&upk=" + UserSession.getUserId();
                        }
                    }
                    intent.putExtra("shareDesc", link.desc);
                    intent.putExtra("url", URL);
                    intent.putExtra("title", appContext.getResources().getString(R.string.txt_mengmi));
                    // shareUrl gets the url without the added parameters, while url carries the
                    // stamped one.
                    intent.putExtra("shareUrl", link.url);
                    AnalyticsEvents.reportPageB(appContext, link.desc, link.url, UserSession.isLoggedIn());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * The huagui, tongji, mengmi, suoshui and zixuangui pages save no view flag, and refreshCards
     * shows no badge for their cards.
     */
    protected void openTongjiPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActChangtiaoTJ.class);
        getActivity().startActivity(intent);
    }

    protected void openMengmiPage() {
        AnalyticsEvents.reportSlot027(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActJieMeng.class);
        startActivity(intent);
    }

    protected void openSuoshuiPage() {
        AnalyticsEvents.reportSlot030(getActivity());
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActSuoshuiList.class);
        startActivity(intent);
    }

    //点击自选柜
    protected void openZixuanguiPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActZixuangui.class);
        startActivity(intent);
    }

    /**
     * Redraws the four summary cards from the summary objects. Each badge shows only while its
     * view flag is false.
     */
    protected void refreshCards() {
        // When isAdded() is false, no view is touched. The summary fields still hold the loaded values
        // for the next refresh.
        if (!isAdded()) return;
        View secCard = rootView.findViewById(R.id.lottery_card_xiaomishu);
        View numCard = rootView.findViewById(R.id.lottery_card_jianbiao);
        View ctCard = rootView.findViewById(R.id.lottery_card_changtiao);
        View ygCard = rootView.findViewById(R.id.lottery_card_yungui);
        // The secretary badge uses INVISIBLE when hidden, so it keeps its space, while the other
        // three use GONE.
        if (!AppPreferences.isViewXiaomishuTag())
            secCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.VISIBLE);
        else
            secCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.INVISIBLE);
        ((TextView) secCard.findViewById(R.id.lottery_main_card_time)).setText(secSummary.pubTime);
        ((TextView) secCard.findViewById(R.id.lottery_main_card_desc)).setText(secSummary.title + " " + secSummary.summary);

        // The description joins issue and num as 【issue】期： num. With issue "123" and num "1 2 3",
        // it reads 【123】期： 1 2 3.
        if (!AppPreferences.isViewNewNum())
            numCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.VISIBLE);
        else
            numCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);

        ((TextView) numCard.findViewById(R.id.lottery_main_card_time)).setText(numSummary.pubDate);
        ((TextView) numCard.findViewById(R.id.lottery_main_card_desc)).setText("【" + numSummary.issue + "】期：" + " " + numSummary.num);

        if (!AppPreferences.isViewChangtiaoTag())
            ctCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.VISIBLE);
        else
            ctCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);
        ((TextView) ctCard.findViewById(R.id.lottery_main_card_time)).setText(ctSummary.detail);
        ((TextView) ctCard.findViewById(R.id.lottery_main_card_desc)).setText(ctSummary.subtitle + " " + ctSummary.cover);

        TextView cardMsg = (TextView) ygCard.findViewById(R.id.lottery_main_card_desc);
        TextView cardDesc = (TextView) ygCard.findViewById(R.id.lottery_main_card_time);//显示日期
        if (!AppPreferences.isViewNewYungui())
            ygCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.VISIBLE);
        else
            ygCard.findViewById(R.id.lottery_main_card_new_flag).setVisibility(View.GONE);


        // Unlike bindCards, an empty summary leaves the card's current text, such as the
        // string-resource fallback, in place. An empty date still clears the date.
        if (regularSummary != null && !TextUtils.isEmpty(regularSummary.summary)) {
            cardMsg.setText(regularSummary.summary);//添加文本
        }
        if (regularSummary != null && !TextUtils.isEmpty(regularSummary.pubDate)) {
            cardDesc.setText(regularSummary.pubDate);//添加文本
        } else {
            cardDesc.setText("");//添加文本
        }

    }

}
