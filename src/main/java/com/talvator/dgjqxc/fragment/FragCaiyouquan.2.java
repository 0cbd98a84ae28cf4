package com.talvator.dgjqxc.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.FeedResponse;
import com.talvator.dgjqxc.act.ActLogin;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragCaiyouquan extends Fragment implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {

    View rootView;
    private com.talvator.common.components.stay.pull.lib.PullToRefreshListView[] listViews;
    private LinearLayout[] bannerViews;
    ViewPager viewPager;
    private int pageSize = 2;
    FeedAdapter hotAdapter;
    private FeedAdapter yuceAdapter;
    private FeedAdapter caiyouAdapter;
    private FeedAdapter laomujiAdapter;
    ImageLoader appCache;
    ImageLoader avatarLoader;
    ImageLoader pictureLoader;
    private com.talvator.common.components.stay.pull.lib.c.b refreshListener = new HotRefreshListener(this);
    private com.talvator.common.components.stay.pull.lib.c.b topLoadMoreListener = new HotLoadMoreListener(this);
    private com.talvator.common.components.stay.pull.lib.c.b laomujiListener = new TopicRefreshListener(this);
    private com.talvator.common.components.stay.pull.lib.c.b caiyouListener = new TopicLoadMoreListener(this);
    private TextView tagTitle;

    LayoutInflater inflater = null;
    boolean loadingHot = false;
    boolean issueLoading = false;
    boolean loadingLaomuji = false;
    /**
     * 用来标识请求的是哪个分类数据，或最新数据
     */
    HashSet<String> seenIds = new HashSet<String>();
    PostHolder banner;
    String currentIssue;
    android.os.Handler handler;

    ArrayList<TagItem> topicList;

    class TagItem {
        String issueNo;
        String count;
    }

    /**
     * 最新一期的信息
     */
    class IssueList {
        String title;
        ArrayList<TagItem> groupTopics;
        String author = "";
        String hint = "";
        String note = "";
    }

    class UserInfo {
        String author;
        String area;
        String category;
        String description;
        String date;
        String extra;
    }

    UserInfo queryParams;

    boolean refreshing = false;

    IssueMenuPopup actionHandler1;

    int pageCount = 3;

    HashMap<String, FeedAdapter> adapterMap = null;

    /**
     * 初始化各个控件
     */
    private void initViews() {
        if (bannerViews == null) {
            bannerViews = new LinearLayout[4];
            LinearLayout group = (LinearLayout) rootView.findViewById(R.id.viewGroup);
            for (int i = 0; i < bannerViews.length; i++) {
                // Inflated against group only for layout params, and not attached to it here.
                LinearLayout tmp = (LinearLayout) inflater.inflate(R.layout.circle_content_list, group, false);
                bannerViews[i] = tmp;
            }

        }

        // Keys "0" to "3" match the tab indices that onPageSelected and onResume put into msg.obj.
        if (adapterMap == null) {
            adapterMap = new HashMap<>();
        }
        if (hotAdapter == null) {
            hotAdapter = new FeedAdapter();
            hotAdapter.setPinned(false);
            adapterMap.put("0", hotAdapter);
        }

        if (yuceAdapter == null) {
            yuceAdapter = new FeedAdapter();
            adapterMap.put("1", yuceAdapter);
        }

        if (laomujiAdapter == null) {
            laomujiAdapter = new FeedAdapter();
            adapterMap.put("2", laomujiAdapter);
        }

        if (caiyouAdapter == null) {
            caiyouAdapter = new FeedAdapter();
            caiyouAdapter.setPinned(false);
            adapterMap.put("3", caiyouAdapter);
        }

        if (listViews == null) {
            listViews = new com.talvator.common.components.stay.pull.lib.PullToRefreshListView[4];
        }
        ListView listView;

        // 默认的空视图
        LinearLayout parent = (LinearLayout) rootView;
        // Each list gets its own empty-view instance, because a list toggles its empty view's
        // visibility and a shared one would be switched by two lists.
        View ecv1 = inflater.inflate(R.layout.circle_empty_toutiao, parent, false);
        View ecv2 = inflater.inflate(R.layout.circle_empty_caiyou, parent, false);
        View ecv3 = inflater.inflate(R.layout.circle_empty_content, parent, false);
        View ecv4 = inflater.inflate(R.layout.circle_empty_content, parent, false);

        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[0].findViewById(R.id.lv);
            listView = (ListView) phl.d();
            listView.setAdapter(hotAdapter);
            listView.setEmptyView(ecv1);

            // Only the hot tab has its own pair of listeners. Tabs 1 to 3 below share
            // laomujiListener and caiyouListener.
            phl.a(refreshListener);
            phl.b(topLoadMoreListener);
            listViews[0] = phl;
        }


        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[1].findViewById(R.id.lv);
            listView = (ListView) phl.d();
            listView.setAdapter(yuceAdapter);
            listView.setEmptyView(ecv3);

            phl.a(laomujiListener);
            phl.b(caiyouListener);
            listViews[1] = phl;
        }

        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[2].findViewById(R.id.lv);
            listView = (ListView) phl.d();
            listView.setAdapter(laomujiAdapter);
            listView.setEmptyView(ecv4);

            phl.a(laomujiListener);
            phl.b(caiyouListener);
            listViews[2] = phl;
        }

        {
            PullToRefreshListView phl = (PullToRefreshListView) bannerViews[3].findViewById(R.id.lv);
            listView = (ListView) phl.d();
            listView.setAdapter(caiyouAdapter);
            listView.setEmptyView(ecv2);

            phl.a(laomujiListener);
            phl.b(caiyouListener);
            listViews[3] = phl;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            WebUtils.attachFragmentPage(this, "caiyouquan-FragCaiyouquan");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 1000 * 60 * 30 = 1,800,000 ms, so data older than 30 minutes is reloaded on resume. The
        // hot tab uses 97, and other tabs use 100 with the tab index as a string in obj. This
        // needs viewPager and handler to be set already.
        if (System.currentTimeMillis() - AppPreferences.getCircleLastViewTime() > 1000 * 60 * 30) {
            Message msg = Message.obtain();
            msg.arg1 = 2;
            if (viewPager.getCurrentItem() == 0) {
                msg.what = 97;
            } else {
                msg.obj = viewPager.getCurrentItem() + "";
                msg.what = 100;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            WebUtils.detachFragmentPage(this, "caiyouquan-FragCaiyouquan");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (viewPager != null) {
            // Saves the visible tab so it can be restored later. The check allows pausing before
            // the pager is set.
            AppPreferences.saveCircleLastViewingTag(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置头部tab条状态
     */
    @Override
    public void onPageSelected(int index) {
        View t0 = rootView.findViewById(R.id.hot_tag_current);
        View t1 = rootView.findViewById(R.id.yuce_tag_current);
        View t2 = rootView.findViewById(R.id.laomuji_tag_current);
        View t3 = rootView.findViewById(R.id.caiyou_tag_current);
        TextView tv0 = (TextView) rootView.findViewById(R.id.hot_tag);
        TextView tv1 = (TextView) rootView.findViewById(R.id.yuce_tag);
        TextView tv2 = (TextView) rootView.findViewById(R.id.laomuji_tag);
        TextView tv3 = (TextView) rootView.findViewById(R.id.caiyou_tag);
        t0.setVisibility(View.GONE);
        t1.setVisibility(View.GONE);
        t2.setVisibility(View.GONE);
        t3.setVisibility(View.GONE);
        // The filter tag is reset only while the filter list is hidden, so an open filter panel
        // keeps its highlighted state across tab switches.
        if (rootView.findViewById(R.id.filter_lv_part).getVisibility() != View.VISIBLE) {
            ((TextView) rootView.findViewById(R.id.filter_text)).setTextColor(getResources().getColor(R.color.line_item_name_color));
            rootView.findViewById(R.id.search_tag_current).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.search_jiantou)).setImageResource(R.drawable.frag_caiyouquan_filter_tag_0);
        }
        tv0.setTextColor(getResources().getColor(R.color.line_item_name_color));
        tv1.setTextColor(getResources().getColor(R.color.line_item_name_color));
        tv2.setTextColor(getResources().getColor(R.color.line_item_name_color));
        tv3.setTextColor(getResources().getColor(R.color.line_item_name_color));

        int tag = 0;
        // arg1 tells the handler why the load happens: 1 when no topics are cached, 2 when the
        // last refresh is over 30 minutes old, and 0 otherwise.
        if (topicList == null || topicList.size() == 0) {
            tag = 1;
        } else {
            // 判断是否需要更新
            long time = AppPreferences.getCircleLastViewTime();

            if (System.currentTimeMillis() - time > 1000 * 60 * 30) {
                tag = 2;
            }
        }

        Message msg = Message.obtain();
        msg.arg1 = tag;
        switch (index) {
            case 0:
                AnalyticsEvents.reportSlot014(getActivity());
                tv0.setTextColor(getResources().getColor(R.color.red_text));
                t0.setVisibility(View.VISIBLE);
                msg.what = 97;
                handler.sendMessage(msg);
                break;

            case 1:
                AnalyticsEvents.reportSlot015(getActivity());
                tv1.setTextColor(getResources().getColor(R.color.red_text));
                t1.setVisibility(View.VISIBLE);
                msg.what = 100;
                msg.obj = index + "";
                handler.sendMessage(msg);
                break;
            case 2:
                AnalyticsEvents.reportSlot017(getActivity());
                tv2.setTextColor(getResources().getColor(R.color.red_text));
                t2.setVisibility(View.VISIBLE);
                msg.what = 100;
                msg.obj = index + "";
                handler.sendMessage(msg);
                break;
            case 3:
                AnalyticsEvents.reportSlot020(getActivity());
                tv3.setTextColor(getResources().getColor(R.color.red_text));
                t3.setVisibility(View.VISIBLE);
                // Tab 3 reloads the chosen issue with message 4 once currentIssue is set. Without
                // one, it falls back to the per-tab load (100) like tabs 1 and 2.
                if (TextUtils.isEmpty(currentIssue)) {
                    msg.what = 100;
                    msg.obj = index + "";
                    handler.sendMessage(msg);
                } else {
                    msg.what = 4;
                    msg.obj = currentIssue;
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * Performs the HTTP request on the calling thread and reports only through handler messages. A
     * non-200 code gives 118, state "-1" gives 119 with rspMsg, state "1" gives 98 with an
     * IssueList, any other state gives an empty 98, and any exception gives 99.
     */
    final void fetchLotteryInfo(String upk, String lotteryId, int tag) {
        try {
            Message msg = Message.obtain();
            msg.arg1 = tag;

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            // The upk parameter is sent as "issue" and lotteryId as "version". The request's own
            // upk comes from UserSession, not from the argument.
            data.put("issue", upk);
            data.put("version", lotteryId);

            JSONObject json = HttpClient.request(ApiEndpoints.checkHotContentUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String data1 = JsonUtil.getStringOrDefault(json, "ret", "{}");

            JSONObject arr1 = new JSONObject(data1);
            String status = JsonUtil.getStringOrDefault(arr1, "state", "0");

            IssueList userInfo = new IssueList();
            // "0" is the same key the hot tab uses in adapterMap.
            userInfo.title = "0";

            if ("-1".equals(status)) {
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(status)) {
                // Field names differ from the JSON keys: author takes "state", hint takes
                // "newest_issue" and note takes "newest_version". groupTopics stays null when
                // "numbers" is absent, and is an empty list for an empty array.
                if (!arr1.isNull("result")) {
                    JSONObject obj = arr1.getJSONObject("result");
                    if (!obj.isNull("state")) {
                        userInfo.author = obj.getString("state");
                    }
                    if (!obj.isNull("newest_issue")) {
                        userInfo.hint = obj.getString("newest_issue");
                    }
                    if (!obj.isNull("numbers")) {
                        userInfo.groupTopics = new ArrayList<>();
                        JSONArray dates = obj.getJSONArray("numbers");
                        for (int i = 0; i < dates.length(); i++) {
                            JSONObject dateJson = dates.getJSONObject(i);
                            TagItem tagItem = new TagItem();
                            // A "numbers" entry missing "issue" or "num" throws, and the whole
                            // result is reported as 99 instead.
                            tagItem.issueNo = dateJson.getString("issue");
                            tagItem.count = dateJson.getString("num");
                            userInfo.groupTopics.add(tagItem);
                        }
                    }
                    if (!obj.isNull("newest_version")) {
                        userInfo.note = obj.getString("newest_version");
                    }
                }
                msg.what = 98;
                msg.obj = userInfo;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(98);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(99);
        }
    }

    /**
     * Same flow as fetchLotteryInfo, but success is 101 and an exception is 102. A state other
     * than "1" or "-1" posts no message at all.
     */
    final void fetchTagNumbers(String upk, String deviceType, String token, int tag) {
        try {
            String category = mapCategoryCode(deviceType);
            Message msg = Message.obtain();
            msg.arg1 = tag;

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("issue", upk);
            data.put("tag", category);
            // deviceType is sent (after mapCategoryCode) as "tag", and token is sent as "time".
            data.put("time", token);

            JSONObject json = HttpClient.request(ApiEndpoints.checkOtherContentUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            String data1 = JsonUtil.getStringOrDefault(json, "ret", "{}");

            JSONObject arr1 = new JSONObject(data1);

            IssueList userInfo = new IssueList();
            // title keeps the unmapped deviceType, so the handler sees the same tab key the caller
            // passed.
            userInfo.title = deviceType;
            String status = JsonUtil.getStringOrDefault(arr1, "state", "0");
            if ("-1".equals(status)) {
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if (status.equals("1")) {
                if (!arr1.isNull("result")) {
                    JSONObject obj = arr1.getJSONObject("result");
                    if (!obj.isNull("state")) {
                        userInfo.author = obj.getString("state");
                    }
                    if (!obj.isNull("newest_issue")) {
                        userInfo.hint = obj.getString("newest_issue");
                    }
                    if (!obj.isNull("numbers")) {
                        userInfo.groupTopics = new ArrayList<>();
                        JSONArray dates = obj.getJSONArray("numbers");
                        for (int i = 0; i < dates.length(); i++) {
                            JSONObject dateJson = dates.getJSONObject(i);
                            TagItem tagItem = new TagItem();
                            tagItem.issueNo = dateJson.getString("issue");
                            tagItem.count = dateJson.getString("num");
                            userInfo.groupTopics.add(tagItem);
                        }
                    }
                    if (!obj.isNull("newest_version")) {
                        userInfo.note = obj.getString("newest_version");
                    }
                }
                msg.what = 101;
                msg.obj = userInfo;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * lotteryId is sent as "issue", trendType as "version" and topicId as "count". Success posts
     * positionTag1, with a Comment only when state is "1" and null for any other state except
     * "-1". Exceptions post an empty positionTag2.
     */
    final void fetchTrendPage(String lotteryId, String trendType, String topicId, int positionTag1, int positionTag2) {
        try {
            Message msg = Message.obtain();

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("issue", lotteryId);
            data.put("version", trendType);
            data.put("count", topicId);

            JSONObject json = HttpClient.request(ApiEndpoints.getHotContentListUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String data1 = JsonUtil.getStringOrDefault(json, "ret", "{}");
            JSONObject arr1 = new JSONObject(data1);

            String message = JsonUtil.getStringOrDefault(arr1, "state", "0");
            if ("-1".equals(message)) {
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            Comment data2 = "1".equals(message) ? new Comment(arr1) : null;
            msg.what = positionTag1;
            msg.obj = data2;
            handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(positionTag2);
        }
    }

    final void fetchTagPage(String pageToken, String data1, String lotteryId, int positionTag1, int positionTag2) {
        try {
            String category = mapCategoryCode(data1);
            Message msg = Message.obtain();

            org.json.JSONObject data = new org.json.JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", com.talvator.common.utils.DeviceUtils.getDeviceId(getActivity()));
            data.put("token", UserSession.getToken());
            data.put("tag", category);
            data.put("issue", pageToken);
            // pageToken is sent as "issue" and lotteryId as "time".
            data.put("time", lotteryId);

            JSONObject json = HttpClient.request(ApiEndpoints.getOtherContentListUrl(), "POST", data);

            String statusCode = JsonUtil.getStringOrDefault(json, "code", "-1");
            if (!"200".equals(statusCode)) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String data2 = JsonUtil.getStringOrDefault(json, "ret", "{}");
            JSONObject arr1 = new JSONObject(data2);

            String message = JsonUtil.getStringOrDefault(arr1, "state", "0");
            if ("-1".equals(message)) {
                // state "-1" is reported here as 118, the same code used for a non-200 response,
                // with rspMsg as obj.
                msg.what = 118;
                msg.obj = JsonUtil.getStringOrDefault(arr1, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            Comment data3 = "1".equals(message) ? new Comment(arr1) : null;
            msg.what = positionTag1;
            msg.obj = data3;
            // data1 must be a decimal string such as "2", because it is echoed back in arg1. A
            // non-numeric value throws here, after the request has already been sent, and ends up
            // as an empty positionTag2 message.
            msg.arg1 = Integer.parseInt(data1);
            handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(positionTag2);
        }
    }

    private void startPageLoad(int position) {
        // The flag is set before the thread starts and is not cleared in this class. Further calls
        // do nothing until it is reset.
        if (!loadingHot) {
            loadingHot = true;
            new PageLoader(this, position).start();
        }
    }

    private void startIssueLoad(String issue) {
        if (!issueLoading) {
            issueLoading = true;
            new IssueLoader(this, issue).start();
        }
    }

    private void startTagLoad(String issue) {
        if (!loadingLaomuji) {
            loadingLaomuji = true;
            new CircleMenuAdapter(this, issue).start();
        }
    }

    private void startListLoad(String listType, int position) {
        // seenIds is shared by startListLoad, startDetailLoad and startTagDetailLoad. A key added
        // by one of them also blocks the others until it is removed from the set.
        if (!seenIds.contains(listType)) {
            seenIds.add(listType);
            new IssueListLoader(this, listType, position).start();
        }
    }

    private void startDetailLoad(String deviceId, String comments) {
        if (!seenIds.contains(comments)) {
            seenIds.add(comments);
            new DetailLoader(this, deviceId, comments).start();
        }
    }

    private void startTagDetailLoad(String issue, String postId) {
        if (!seenIds.contains(postId)) {
            seenIds.add(postId);
            // postId must be one of the keys "0" to "3" registered in initViews, because
            // adapterMap holds no other entries. The same string is both the seenIds guard and the
            // adapter key.
            FeedAdapter ve = adapterMap.get(postId);
            // An empty adapter asks from cursor "0". Otherwise the request continues from the
            // adapter's last cursor, so paging depends on comments staying in load order.
            String rt = ve.comments.size() == 0 ? "0" : ve.findLastCursor();
            new TagDetailLoader(this, issue, postId, rt).start();
        }
    }

    /**
     * 检测用户的登录状态
     * <p/>
     * 本方法会显示登录对话框
     */
    final boolean checkLogin() {
        // Returns false and shows the login dialog when no user is logged in, so callers can
        // simply stop on false.
        boolean t = UserSession.isLoggedIn();
        if (!t) {
            showLoginDialog();
        }
        return t;
    }

    private void showLoginDialog() {
        com.talvator.common.utils.DialogUtils.showResTwoButtonDialog(getActivity()
                , R.string.dialog_tips
                , R.string.dlg_to_login_tips
                , R.string.dlg_btn_sure_free_registry_and_login
                , new LoginDialogListener(this)
                , R.string.cancel
                , null
        );
    }

    /**
     * 去登录
     */
    final void openLogin() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActLogin.class);
        startActivity(intent);
    }

}
