/*
 * Shows one user's profile page. At the top is a header with follow, counts and tab buttons. Below
 * it is a pinned-section list whose rows depend on the tab: posts grouped by issue (0), posts
 * carrying the user's comments (1), or a score tab (2) with ability, month-ranking and
 * week-ranking sub-tabs. Every server call runs on a short-lived worker thread or AsyncTask and
 * posts a numbered message to UserHandler, which updates UserAdapter on the main thread. Busy
 * flags set before a worker starts and cleared by it make repeated taps harmless. Start-up is
 * ordered: 72 loads the header, then 4 loads the current tab.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.theme.TextTriple;
import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.face.FaceManager;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.bean.post.PostDialogs;
import com.talvator.lottery.bean.Ad;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.dgjqxc.model.Comment;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.dgjqxc.model.EstimateInfo;
import com.talvator.lottery.bean.Post;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all page state. userUpk decides between the own-page and other-user variants of many rows
 * and buttons. resultIntent, together with setResult, carries a changed user ("userBean") or a
 * bought post ("postinfo") back to whichever screen opened this page.
 */
public class ActViewUser extends BaseActvity {
    /**
     * Loader for the header's head picture. itemHeadCache below draws the author heads inside post
     * rows, and both loaders are created with the head cache type.
     */
    ImageLoader headCache;
    /**
     * Created once in onCreate and reused for the whole visit. A follow change and a purchase made
     * during one visit therefore both end up as extras of the same returned result.
     */
    Intent resultIntent;
    ImageLoader itemHeadCache;
    /**
     * Single adapter for every tab; it reads tab and its own subTab on each call, so switching
     * tabs only needs a redraw and a reload rather than a new adapter.
     */
    UserAdapter adapter;
    /**
     * Pull-to-refresh wrapper around the list. Only its load-more listener is set, so reaching the
     * end of the list sends 7. Full reloads never come from the list itself; they come from code
     * 4.
     */
    PullToRefreshPinnedListView listView;
    /**
     * Inner list taken from listView in onCreate. It is the view that actually holds the adapter
     * and pins the issue rows while scrolling.
     */
    PinnedSectionListView pinnedListView;
    /**
     * The four popups are built once in onCreate on the root container and are then only shown or
     * hidden; none is rebuilt per row.
     */
    PostedPopup postedPopup;
    ReportPopup reportPopup;
    LayoutInflater inflater;
    View container;
    BlacklistPopup blacklistPopup;
    /**
     * Post whose menu icon or report icon was tapped last. The report-type listeners and the
     * favourite listener act on it after their popup closes, so it must be set before those popups
     * open.
     */
    IssueDetail currentPost;
    OtherPopup otherPopup;
    /**
     * Current tab: 0 posts, 1 comments, 2 score. UserAdapter reads it on every getCount, getItem
     * and getItemViewType call, and handler codes 4 and 7 use it to choose which request to start.
     */
    int tab = 0;
    /**
     * Tab whose data the adapter last received. Code 8 appends a page only when this equals tab
     * and otherwise replaces the list. A page that arrives after a tab switch therefore never
     * joins the rows of the other tab.
     */
    private int lastTab = 0;
    /**
     * Every worker result comes back through this handler. It runs on the main thread and holds
     * the activity only weakly.
     */
    UserHandler handler = new UserHandler(this);
    /**
     * Id of the user shown. An empty value is replaced in onCreate by the session's own id. A
     * match with that id selects the own-page variants of the buttons, labels, estimate and
     * ability rows.
     */
    String userUpk = "";
    /**
     * Shared by every list load: user info, posts, comments and rankings. While it is set, refresh
     * and load-more calls return at once. Each worker thread clears it after its request, so only
     * one list request runs at a time.
     */
    boolean loading = false;
    /**
     * Wired as the list's load-more listener in onCreate; it only sends 7, and the handler then
     * picks the request for the current tab.
     */
    private PullRefreshListeners.OnRefreshListener refreshListener = new ViewUserRefreshListener(this);
    /**
     * The three sub-tab listeners are fields so that createHeaderView can rebind the same objects
     * to the sub-tab labels each time the header row is inflated again.
     */
    public View.OnClickListener tag3Listener = new ViewUserZhoubangTabListener(this);
    public View.OnClickListener tag2Listener = new ViewUserYuebangTabListener(this);
    public View.OnClickListener tag1Listener = new ViewUserAbilityTabListener(this);
    /**
     * Separate flag for reloadUserInfo. Reloading the header after a profile edit can therefore
     * run while a list load still holds loading.
     */
    boolean followLoading = false;
    private View.OnClickListener postedClick = new ViewUserPostedTabListener(this);
    private View.OnClickListener commentClick = new ViewUserCommentTabListener(this);
    private View.OnClickListener scoreClick = new ViewUserScoreTabListener(this);
    /**
     * The header's follow button gets one of these two shared handlers depending on the shown
     * user's rel value; the handlers themselves keep their tap timing in the view's tag.
     */
    private FollowClick followClick = new FollowClick();
    private UnfollowClick unfollowClick = new UnfollowClick();
    private View.OnClickListener zanClick = new ViewUserZanListener(this);
    private View.OnClickListener deleteClick = new ViewUserDeleteListener(this);
    private View.OnClickListener editClick = new ViewUserEditListener(this);
    private View.OnClickListener headClick = new ViewUserHeadListener(this);
    boolean pending = false;
    private View.OnClickListener replyClick = new ViewUserReplyListener(this);
    private View.OnClickListener imageClick = new ViewUserImageListener(this);
    /**
     * Set while a report request runs and cleared by the report worker. Further reports are
     * dropped until then.
     */
    boolean reportLoading = false;
    private final int modePosts = 1;
    private final int modeComments = 2;
    private View.OnClickListener commentMoreClick = new ViewUserCommentMoreListener(this);
    private View.OnClickListener historyClick = new ViewUserHistoryListener(this);
    /**
     * Each of these four flags guards one request type: post purchase, estimate time, content
     * purchase and post deletion. Each is cleared by that request's worker thread, so repeated
     * taps start at most one request of each type at a time.
     */
    boolean payLoading = false;
    boolean estimateLoading = false;
    private View.OnClickListener payClick = new ViewUserPayListener(this);
    boolean eggLoading = false;
    boolean deletePostLoading = false;

    /**
     * Static bridges through which the static worker and listener classes reach the private
     * request methods. Each one forwards its arguments unchanged and adds no logic.
     */
    static void access$4900(ActViewUser user, String s) {
        user.requestPostDetail(s);
    }

    static void access$5000(ActViewUser user, String s, int i1, int i2) {
        user.requestComments(s, i1, i2);
    }

    static void access$5100(ActViewUser user, String s, String s1, String s2) {
        user.reportPost(s, s1, s2);
    }

    static void access$5500(ActViewUser user, long l1) {
        user.requestSetEstimateTime(l1);
    }

    static void access$5900(ActViewUser user, String s) {
        user.applyRemoveBlacklist(s);
    }

    static void access$6000(ActViewUser user, String s, int i1, int i2) {
        user.requestPosts(s, i1, i2);
    }

    static void access$6100(ActViewUser user, String s, String s1, String s2) {
        user.requestReport(s, s1, s2);
    }

    static void access$6400(ActViewUser user, TextTriple params) {
        user.requestBuyPost(params);
    }

    static void access$6600(ActViewUser user, String s) {
        user.requestDeletePost(s);
    }

    static void access$6900(ActViewUser user, TextTriple params) {
        user.requestBuyPostContent(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_user);

        container = findViewById(R.id.container);
        resultIntent = new Intent();

        // Expression data is loaded and given the screen density before the list can draw.
        // createPostView later turns comment text into expression spans with it.
        FaceManager.getInstance().reload(this, false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        FaceManager.getInstance().setDensity(dm.density);

        // Two loaders of the same cache type: headCache for the header picture and itemHeadCache
        // for the heads in post rows.
        headCache = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        itemHeadCache = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        inflater = LayoutInflater.from(this);

        // The "upk" extra names the user to show. Without the extra, or with an empty value, the
        // page falls back to the logged-in user and becomes the own page.
        if(getIntent() != null && getIntent().hasExtra("upk")) {
            userUpk = getIntent().getStringExtra("upk");
        }
        if(TextUtils.isEmpty(userUpk)) {
            userUpk = UserSession.getUserId();
        }

        // The right title button differs by owner. On the own page it opens ActUserInfo with
        // request code 2, whose OK result reloads the header. On another user's page it opens the
        // popup with the blacklist actions.
        if(userUpk.equals(UserSession.getUserId())) {
            Button editButton = (Button)findViewById(R.id.menu_right3);
            editButton.setVisibility(View.VISIBLE);
            editButton.setText(R.string.user_info_setting);
            editButton.setOnClickListener(new ViewUserSettingListener(this));
        }
        else {
            Button editButton = (Button)findViewById(R.id.menu_right3);
            editButton.setVisibility(View.VISIBLE);
            editButton.setText(R.string.setting);
            editButton.setOnClickListener(new ViewUserMoreListener(this));
        }

        // Every popup is built now and anchored on the root container, so each one exists before
        // any row or menu asks to show it.
        otherPopup = new OtherPopup(findViewById(R.id.container));
        blacklistPopup = new BlacklistPopup(findViewById(R.id.container));

        findViewById(R.id.btnMenuLeft).setOnClickListener(new ViewUserBackListener(this));

        TextView titleView = (TextView)findViewById(R.id.menu_title);
        titleView.setText(R.string.user_info);

        postedPopup = new PostedPopup(findViewById(R.id.container));
        reportPopup = new ReportPopup(findViewById(R.id.container));

        adapter = new UserAdapter();
        // With the prefix off, post titles show only the issue text, never a type prefix, whatever
        // type the post has.
        adapter.setShowTitlePrefix(false);

        // Only load-more is wired. The list never triggers a full reload by itself; reloads come
        // through code 4.
        listView = (PullToRefreshPinnedListView)findViewById(R.id.lv);
        listView.setOnLoadMoreListener(refreshListener);
        pinnedListView = listView.getRefreshableView();
        pinnedListView.setAdapter(adapter);

        findViewById(R.id.btnReward).setOnClickListener(new ViewUserRewardListener(this));

        // The caller receives OK even when nothing changes. Follow, unfollow and purchases later
        // call setResult again with resultIntent, which then carries the changed data.
        setResult(RESULT_OK);

        // The dialog stays up until a result code of the first tab load dismisses it. 72 starts
        // the user info load, and that worker sends 4 once the header request has finished.
        ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
        handler.sendEmptyMessage(72);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the next page of the current score sub-tab. Ranking pages are asked by how many items
     * are already held: with 20 month items, count is "20", type "2", and the result arrives as
     * 77, which appends. The ability sub-tab has no paging, so it clears the flag at once and
     * sends 81 without data. 81 then only dismisses the dialog and ends the refresh animation.
     */
    public void loadMoreScore() {
        if(! loading) {
            loading = true;
            if(adapter.subTab == 0) {
                loading = false;
                ProgressDialogUtil.dismissProgressDialog();
                handler.sendEmptyMessage(81);
                return;
            }

            int action;
            String count;
            String type;
            if(adapter.subTab == 1) {
                action = 77;
                count = "" + adapter.yuebangItems.size();
                type = "2";
            }
            else {
                action = 75;
                count = "" + adapter.zhoubangItems.size();
                type = "1";
            }
            new ViewUserLoadMoreRankingThread(this, type, count, action).start();
        }
    }

    /**
     * Runs on a worker thread. The reply is layered. The outer "code" must be "200". "ret" holds a
     * JSON text whose "state" decides the rest: "-1" sends 119 to log out, "1" sends the parsed
     * items as action, and anything else sends errorAction with rspMsg. A count of "0" asks for
     * the first page. The other request methods below follow the same layering.
     */
    protected void requestRankingList(String type, String count, int action, int errorAction) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserSession.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserSession.getToken());
            postData.put("infoUpk", userUpk);
            postData.put("type", type);
            postData.put("count", count);

            JSONObject json = HttpClient.request(ApiEndpoints.getZhouyuebangPersionListUrl(), "POST", postData);

            // A missing code defaults to "-1". An answer without one is therefore handled like any
            // other failure at that level and shown through 118.
            String code = JsonUtil.getStringOrDefault(json, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            // A missing "ret" becomes "{}". Its state then defaults to "0", which lands on
            // errorAction rather than on success or logout.
            String content = JsonUtil.getStringOrDefault(json, "ret", "{}");
            JSONObject data = new JSONObject(content);
            String state = JsonUtil.getStringOrDefault(data, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(data, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                ArrayList<RankingItem> result = new ArrayList<RankingItem>();

                // getJSONArray throws when "data" is absent. The catch then sends errorAction
                // without a message, and code 6 shows its default failure text.
                JSONArray jos = data.getJSONArray("data");
                for(int i = 0; i < jos.length(); i ++) {
                    JSONObject nodeData = jos.getJSONObject(i);
                    RankingItem rankingItem = new RankingItem();

                    rankingItem.desc = JsonUtil.getStringOrDefault(nodeData, "desc", "");
                    // The title comes from "dueNo". This is what the ranking rows show as their
                    // title and what showRankingHistory passes to the history screen.
                    rankingItem.title = JsonUtil.getStringOrDefault(nodeData, "dueNo", "");
                    rankingItem.ranking = JsonUtil.getStringOrDefault(nodeData, "ranking", "");
                    rankingItem.weekMonthListId = JsonUtil.getStringOrDefault(nodeData, "weekMonthListId", "");

                    result.add(rankingItem);
                }

                Message msg = Message.obtain();
                msg.what = action;
                msg.obj = result;
                handler.sendMessage(msg);
            }
            else {
                String message = JsonUtil.getStringOrDefault(data, "rspMsg", "");

                Message msg = Message.obtain();
                msg.what = errorAction;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Sent with no message object. Code 6, which every caller passes here, then falls back
            // to its default failure text.
            handler.sendEmptyMessage(errorAction);
        }
    }

    /**
     * Reloads the current score sub-tab from its first page. Ability (0) starts requestAbility,
     * which keeps no busy flag, so loading is cleared at once and the dialog is dismissed here.
     * Month (1) uses type "2" and result 76. Week (2) uses type "1" and result 74. Both results
     * replace the list rather than append.
     */
    public void refreshScore() {
        if(! loading) {
            loading = true;
            if(adapter.subTab == 0) {
                new ViewUserRefreshAbilityThread(this).start();
                loading = false;
                ProgressDialogUtil.dismissProgressDialog();
                return;
            }

            int action;
            String type;
            if(adapter.subTab == 1) {
                action = 76;
                type = "2";
            }
            else {
                action = 74;
                type = "1";
            }
            new ViewUserRefreshRankingThread(this, type, action).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes a fixed page tag to WebUtils when the page comes to the front. onPause below
        // passes the same tag to markClick when the page leaves.
        WebUtils.markLoad((Context) this, "viewUser-ActViewUser");
    }

    @Override
    protected void onPause() {
        super.onPause();

        WebUtils.markClick((Context) this, "viewUser-ActViewUser");
    }

    /**
     * Shows the busy dialog itself, because load-more comes from the list. refreshComments shows
     * none and leaves that to whoever sends 4.
     */
    public void loadMoreComments() {
        if(! loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new ViewUserLoadMoreCommentsThread(this).start();
        }
    }

    /**
     * Full reload of the comments tab: time "0", and result 5 replaces all groups.
     */
    public void refreshComments() {
        if(! loading) {
            loading = true;
            new ViewUserRefreshCommentsThread(this).start();
        }
    }

    /**
     * Full reload of the posts tab: time "0", and result 5 replaces all groups, including any
     * estimate entry.
     */
    public void refreshPosts() {
        if(! loading) {
            loading = true;
            new ViewUserRefreshPostsThread(this).start();
        }
    }

    public void loadMorePosts() {
        if(! loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new ViewUserLoadMorePostsThread(this).start();
        }
    }

    /**
     * Asks for one page of the shown user's posts, from time: "0" for the first page, or
     * lastPostTime for the next. One Message is obtained up front, and every path sends it exactly
     * once, either as action with a list or as errorAction. A state other than "1" or "-1" still
     * sends action with an empty list, so code 5 then shows no posts.
     */
    private void requestPosts(String time, int action, int errorAction) {
        Message msg = Message.obtain();
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("infoUpk", userUpk);
            data.put("time", time);

            JSONObject result = HttpClient.request(ApiEndpoints.getUserPostUrl(), "POST", data);

            if(! "200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String content = JsonUtil.getStringOrDefault(result, "ret", "{}");
            JSONObject json = new JSONObject(content);
            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            ArrayList<IssueDetail> posts = new ArrayList<IssueDetail>();
            if("1".equals(state)) {
                // The endpoint returns one userinfo for the whole page. Every post built below
                // shares that one object as its author.
                UserInfo2 user = null;
                if(! json.isNull("userinfo")) {
                    user = new UserInfo2(json.getJSONObject("userinfo"));
                }

                if(json.has("data")) {
                    JSONArray array = json.getJSONArray("data");
                    int length = array.length();
                    for(int i = 0; i < length; i ++) {
                        JSONObject nodeData = array.getJSONObject(i);
                        // An element becomes a row only if it carries a post, an ad or a biz
                        // object. Elements with none of the three are skipped and take no row.
                        if(! nodeData.isNull("postinfo") || ! nodeData.isNull("ad") || ! nodeData.isNull("biz")) {
                            IssueDetail post = new IssueDetail();
                            post.user = user;
                            if(! nodeData.isNull("postinfo")) {
                                post.parseFrom(nodeData.getJSONObject("postinfo"));
                                if(nodeData.has("postappend") && ! nodeData.isNull("postappend")) {
                                    post.parsePostAppends(nodeData.getJSONArray("postappend"));
                                }
                            }
                            // An element may hold both a post and ad data. parseAd then fills the
                            // ad part of the same IssueDetail rather than a separate one.
                            if(! nodeData.isNull("ad") || ! nodeData.isNull("biz")) {
                                post.parseAd(nodeData);
                            }
                            posts.add(post);
                        }
                    }
                }

                // The estimate entry is only read on the first page. On the own page it appears
                // when either its state or its abilityState is "1", so the owner can still see the
                // set button. On another user's page only a state of "1" shows it.
                if("0".equals(time) && json.has("estimateInfo") && ! json.isNull("estimateInfo")) {
                    if(userUpk.equals(UserSession.getUserId())) {
                        JSONObject estimateData = json.getJSONObject("estimateInfo");
                        String estimateState = JsonUtil.getStringOrDefault(estimateData, "state", "0");
                        String abilityState = JsonUtil.getStringOrDefault(estimateData, "abilityState", "0");
                        if("1".equals(estimateState) || "1".equals(abilityState)) {
                            EstimateInfo estimateInfo = new EstimateInfo();
                            estimateInfo.desc = JsonUtil.getStringOrDefault(estimateData, "desc", "");
                            estimateInfo.abilityState = JsonUtil.getStringOrDefault(estimateData, "abilityState", "0");
                            estimateInfo.state = estimateState;
                            estimateInfo.issue = JsonUtil.getStringOrDefault(estimateData, "issue", "");
                            IssueDetail post = new IssueDetail();
                            post.issue = estimateInfo.issue;
                            post.estimate = estimateInfo;
                            // Inserted at index 0 of the result. showEstimateTime later looks for
                            // it as the first item of the first group.
                            posts.add(0, post);
                        }
                    }
                    else {
                        JSONObject estimateData = json.getJSONObject("estimateInfo");
                        String estimateState = JsonUtil.getStringOrDefault(estimateData, "state", "0");
                        if("1".equals(estimateState)) {
                            EstimateInfo estimateInfo = new EstimateInfo();
                            estimateInfo.desc = JsonUtil.getStringOrDefault(estimateData, "desc", "");
                            estimateInfo.abilityState = JsonUtil.getStringOrDefault(estimateData, "abilityState", "0");
                            estimateInfo.state = estimateState;
                            estimateInfo.issue = JsonUtil.getStringOrDefault(estimateData, "issue", "");
                            IssueDetail post = new IssueDetail();
                            post.issue = estimateInfo.issue;
                            post.estimate = estimateInfo;
                            posts.add(0, post);
                        }
                    }
                }
            }

            msg.what = action;
            msg.obj = posts;
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            // An exception sends errorAction with the shared message and no text. Code 6 turns
            // that into its default failure text.
            msg.what = errorAction;
            handler.sendMessage(msg);
        }
    }

    /**
     * Asks for one page of the posts the shown user commented on. Unlike requestPosts, every
     * element carries its own userinfo, because these posts belong to different authors. Each
     * comment may hold "info" (the comment itself) and "atinfo" (the comment it answers). Each
     * field is read only when it is not null.
     */
    private void requestComments(String time, int action, int errorAction) {
        Message msg = Message.obtain();
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("infoUpk", userUpk);
            data.put("time", time);

            JSONObject result = HttpClient.request(ApiEndpoints.getUserCommentListUrl(), "POST", data);

            if(! "200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                JSONArray array = json.getJSONArray("data");
                ArrayList<IssueDetail> posts = new ArrayList<IssueDetail>();
                for(int i = 0; i < array.length(); i ++) {
                    JSONObject nodeData = array.getJSONObject(i);
                    IssueDetail post = new IssueDetail();
                    if(! nodeData.isNull("userinfo")) {
                        post.user = new UserInfo2(nodeData.getJSONObject("userinfo"));
                    }
                    if(! nodeData.isNull("postinfo")) {
                        post.parseFrom(nodeData.getJSONObject("postinfo"));
                        if(nodeData.has("postappend") && ! nodeData.isNull("postappend")) {
                            post.parsePostAppends(nodeData.getJSONArray("postappend"));
                        }
                    }
                    // Without cmtList the post keeps its initial comments value. createPostView
                    // skips the comment lines entirely when that value is null.
                    if(! nodeData.isNull("cmtList")) {
                        JSONArray commentArray = nodeData.getJSONArray("cmtList");
                        post.comments = new ArrayList<Comment>();
                        for(int j = 0; j < commentArray.length(); j ++) {
                            Comment comment = new Comment();
                            JSONObject commentData = commentArray.getJSONObject(j);
                            if(! commentData.isNull("time")) {
                                comment.time = commentData.getString("time");
                            }
                            if(! commentData.isNull("goodtimes")) {
                                comment.goodTimes = commentData.getString("goodtimes");
                            }
                            if(! commentData.isNull("info")) {
                                // CommentInfo is an inner class of Comment, so it is created
                                // through the comment instance that will own it.
                                comment.info = comment.new CommentInfo();
                                JSONObject infoData = commentData.getJSONObject("info");
                                if(! infoData.isNull("cid")) {
                                    comment.info.cid = infoData.getString("cid");
                                }
                                if(! infoData.isNull("comment")) {
                                    comment.info.comment = infoData.getString("comment");
                                }
                                if(! infoData.isNull("floor")) {
                                    comment.info.floor = infoData.getString("floor");
                                }
                                if(! infoData.isNull("userinfo")) {
                                    comment.info.user = new UserInfo2(infoData.getJSONObject("userinfo"));
                                }
                                if(! infoData.isNull("createTime")) {
                                    comment.info.createTime = infoData.getString("createTime");
                                }
                            }
                            if(! commentData.isNull("atinfo")) {
                                comment.atInfo = comment.new CommentInfo();
                                JSONObject atData = commentData.getJSONObject("atinfo");
                                if(! atData.isNull("cid")) {
                                    comment.atInfo.cid = atData.getString("cid");
                                }
                                if(! atData.isNull("comment")) {
                                    comment.atInfo.comment = atData.getString("comment");
                                }
                                if(! atData.isNull("floor")) {
                                    comment.atInfo.floor = atData.getString("floor");
                                }
                                if(! atData.isNull("userinfo")) {
                                    comment.atInfo.user = new UserInfo2(atData.getJSONObject("userinfo"));
                                }
                                if(! atData.isNull("createTime")) {
                                    comment.atInfo.createTime = atData.getString("createTime");
                                }
                            }
                            post.comments.add(comment);
                        }
                    }
                    posts.add(post);
                }

                msg.what = action;
                msg.obj = posts;
                handler.sendMessage(msg);
                return;
            }

            // Any state other than "1" or "-1" ends as errorAction, with the server text or a
            // default. Code 6 shows it as a toast.
            msg.what = errorAction;
            msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            msg.what = errorAction;
            handler.sendMessage(msg);
        }
    }

    /**
     * Guarded by the shared loading flag. Its worker clears the flag and then sends 4 to load the
     * current tab.
     */
    public void loadUserInfo() {
        if(! loading) {
            loading = true;
            new ViewUserLoadUserInfoThread(this).start();
        }
    }

    /**
     * Used after a return from the profile screen. requestUserInfoAndRefresh sends 4 itself after
     * the header data, so this worker sends nothing further.
     */
    public void reloadUserInfo() {
        if(! followLoading) {
            followLoading = true;
            new ViewUserReloadUserInfoThread(this).start();
        }
    }

    /**
     * Fetches the profile. Success sends 73 with the parsed UserInfo2; a failure other than the
     * login state sends 6.
     */
    protected void requestUserInfo() {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("infoUpk", userUpk);

            JSONObject result = HttpClient.request(ApiEndpoints.getUserInfoPublicUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String content = JsonUtil.getStringOrDefault(result, "ret", "{}");
            JSONObject json = new JSONObject(content);

            if("-1".equals(JsonUtil.getStringOrDefault(json, "state", "0"))) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            // Here state is read with get rather than the string helper. A missing state throws
            // and ends in code 6 through the catch.
            if("1".equals(json.get("state"))) {
                JSONObject nodeObject = json.getJSONObject("userInfo");
                UserInfo2 userInfo = new UserInfo2(nodeObject);

                Message msg = Message.obtain();
                msg.what = 73;
                msg.obj = userInfo;
                handler.sendMessage(msg);
            }
            else {
                Message msg = Message.obtain();
                msg.what = 6;
                // rspMsg is attached only when present. Otherwise code 6 falls back to its default
                // failure text.
                if(! json.isNull("rspMsg")) {
                    msg.obj = json.getString("rspMsg");
                }

                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Same request and replies as requestUserInfo, but a successful answer is followed by 4, which
     * reloads the current tab after the header.
     */
    protected void requestUserInfoAndRefresh() {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("infoUpk", userUpk);

            JSONObject result = HttpClient.request(ApiEndpoints.getUserInfoPublicUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String content = JsonUtil.getStringOrDefault(result, "ret", "{}");
            JSONObject json = new JSONObject(content);

            if("-1".equals(JsonUtil.getStringOrDefault(json, "state", "0"))) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(json.get("state"))) {
                JSONObject nodeObject = json.getJSONObject("userInfo");
                UserInfo2 userInfo = new UserInfo2(nodeObject);

                Message msg = Message.obtain();
                msg.what = 73;
                msg.obj = userInfo;
                handler.sendMessage(msg);

                // Sent right after 73. Both go into the same main-thread queue, so the header is
                // updated before the tab refresh starts.
                handler.sendEmptyMessage(4);
            }
            else {
                Message msg = Message.obtain();
                msg.what = 6;
                if(! json.isNull("rspMsg")) {
                    msg.obj = json.getString("rspMsg");
                }

                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Fetches one post by rid. Success sends 67 with arg1 1, which makes the handler open the
     * comment screen for it. State "2" and any other failure send 34 with the server text or a
     * default, shown as a toast.
     */
    private void requestPostDetail(String rid) {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("rid", rid);
            JSONObject result = HttpClient.request(ApiEndpoints.getPostItemUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));

            // getString throws when "state" is missing, which ends in the catch.
            String state = json.getString("state");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                JSONObject nodeData = json.getJSONObject("result");
                IssueDetail post = new IssueDetail();

                UserInfo2 user = null;
                if(! nodeData.isNull("userinfo")) {
                    user = new UserInfo2(nodeData.getJSONObject("userinfo"));
                }

                if(! nodeData.isNull("postinfo")) {
                    post.parseFrom(nodeData.getJSONObject("postinfo"));

                    if(nodeData.has("postappend")) {
                        post.parsePostAppends(nodeData.getJSONArray("postappend"));
                    }
                }

                post.user = user;

                Message msg = Message.obtain();
                msg.what = 67;
                msg.obj = post;
                // The handler opens the comment screen only when arg1 is 1.
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
            else if("2".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_post_deleted));
                handler.sendMessage(msg);
            }
            else {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_action_fail));
                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(68);
        }
    }

    /**
     * One picture opens ActPictureExplore; two or more open ActGalleryExplore. The list and the
     * start index go as extras. A null or empty list opens nothing.
     */
    public void showImages(ArrayList<ImageRef> urls, int currentPage) {
        if (urls == null || urls.size() == 0) {
            return;
        }

        Class exploreClass = null;
        if (urls.size() == 1) {
            exploreClass = ActPictureExplore.class;
        }
        else {
            exploreClass = ActGalleryExplore.class;
        }

        Intent intent = new Intent();
        intent.setClass(this, exploreClass);
        intent.putExtra("urls", urls);
        intent.putExtra("currentPage", currentPage);
        startActivity(intent);
    }

    /**
     * Copies the counters of postInfo onto every held post with the same rid, compared without
     * case, across all groups. Rows with an empty rid, such as the estimate entry, are skipped.
     * The list is redrawn even when nothing matched.
     */
    protected void updatePostCounts(IssueDetail postInfo) {
        for(ArrayList<IssueDetail> group : adapter.postGroups) {
            for(IssueDetail p : group) {
                if(! TextUtils.isEmpty(p.rid)) {
                    if(p.rid.equalsIgnoreCase(postInfo.rid)) {
                        p.goodTimes = postInfo.goodTimes;
                        p.badTimes = postInfo.badTimes;
                        p.collectCount = postInfo.collectCount;

                        p.readCount = postInfo.readCount;
                        p.shareTimes = postInfo.shareTimes;
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * A toast is shown at the start instead of a dialog. reportLoading drops further reports until
     * the worker ends.
     */
    private void reportPost(String rid, String type, String desc) {
        if(! reportLoading) {
            reportLoading = true;
            ToastUtil.showToastResId(this, R.string.progress_message_dealing);
            new ViewUserReportThread(this, rid, type, desc).start();
        }
    }

    /**
     * Sends a report for rid. The outcome, success or not, is shown through 34, and so is the
     * busy text after an exception.
     */
    private void requestReport(String upk, String rid, String type) {
        // upk comes from the caller; the report worker passes the session id. Both outcomes and
        // exceptions are reported through 34, with no separate error code.
        try {
            JSONObject data = new JSONObject();
            data.put("upk", upk);
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("rid", rid);
            data.put("type", type);

            JSONObject result = HttpClient.request(ApiEndpoints.reportPostUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));

            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            String msg = null;
            if("1".equals(state)) {
                msg = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_yijubao));
            }
            else {
                msg = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.system_busy));
            }

            Message message = Message.obtain();
            message.what = 34;
            message.obj = msg;
            handler.sendMessage(message);
        }
        catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 34;
            message.obj = getString(R.string.system_busy);
            handler.sendMessage(message);
        }
    }

    /**
     * Callers use the result as a gate. false means the login dialog is already up and the action
     * must stop there.
     */
    final boolean checkLogin() {
        if(! UserSession.isLoggedIn()) {
            showLoginDialog();
            return false;
        }

        return true;
    }

    /**
     * The confirm button opens ActLogin through ViewUserLoginDialogListener; cancel only closes
     * the dialog.
     */
    private void showLoginDialog() {
        DialogUtils.showResTwoButtonDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips, R.string.dlg_btn_to_login,
                new ViewUserLoginDialogListener(this), R.string.cancel, null);
    }

    final void toLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        startActivity(intent);
    }

    /**
     * Both this method and cancelCollectPost run requestPostAction with action 3 on a new thread.
     */
    protected void collectPost(IssueDetail postInfo) {
        new ViewUserCollectThread(this, postInfo).start();
    }

    private void cancelCollectPost(IssueDetail postInfo) {
        new ViewUserCancelCollectThread(this, postInfo).start();
    }

    /**
     * The list is of the shown user, not of the viewer, because userUpk is passed as the "upk"
     * extra. A fixed analytics label is reported first.
     */
    protected void showFans() {
        AnalyticsEvents.reportFrom(this, "粉丝");

        Intent intent = new Intent();
        intent.putExtra("upk", userUpk);
        intent.setClass(this, ActMyFans.class);
        startActivity(intent);
    }

    /**
     * Same as showFans, but opens the attention list of the shown user.
     */
    protected void showAttention() {
        AnalyticsEvents.reportFrom(this, "关注");

        Intent intent = new Intent();
        intent.putExtra("upk", userUpk);
        intent.setClass(this, ActMyAtte.class);
        startActivity(intent);
    }

    /**
     * The post travels as JSON under "postinfo" with request code 1. onActivityResult reads the
     * returned JSON and swaps the updated post into the list.
     */
    protected void openComment(IssueDetail postInfo) {
        Intent detailIntent = new Intent();
        detailIntent.setClass(this, ActComment.class);
        Bundle bundle = new Bundle();
        bundle.putString("backDesc", getString(R.string.user_info));
        bundle.putString("postinfo", postInfo.toJson());
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Code 1 rebuilds the post from the returned JSON. A parse failure is only logged,
                // and replacePost then acts on whatever the post holds.
                String postInfoStr = data.getStringExtra("postinfo");
                IssueDetail post = new IssueDetail();
                try {
                    post.parseFrom(new JSONObject(postInfoStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.replacePost(post);
            }
            else if(requestCode == 2) {
                // Code 2 follows the profile screen opened with that request code, so the header
                // is fetched again.
                reloadUserInfo();
            }
        }
    }

    /**
     * Runs requestPostAction off the main thread. It is reached from code 29 and from the like
     * listener.
     */
    private void doPostAction(IssueDetail postInfo, int action) {
        new ViewUserPostActionThread(this, postInfo, action).start();
    }

    /**
     * Sends one social action for a post. Action 1 (like) is marked done on the device before the
     * request, so every failure path clears it again and the row shows the like button once more.
     * Action 3 (favourite) is never cleared here. On state "1" the action is marked done, and any
     * rspMsg is shown through 34. Exceptions send no message.
     */
    final void requestPostAction(IssueDetail postInfo, int action) {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("rid", postInfo.rid);
            data.put("actionType", "" + action);

            JSONObject result = HttpClient.request(ApiEndpoints.setPostEvaluateCountUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                if(action != 3) {
                    UserSession.clearSocialAction(action, postInfo.rid);
                }

                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));

            if("-1".equals(JsonUtil.getStringOrDefault(json, "state", "0"))) {
                if(action != 3) {
                    UserSession.clearSocialAction(action, postInfo.rid);
                }

                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(json.getString("state"))) {
                UserSession.setSocialActionDone(action, postInfo.rid);
            }
            else {
                if(action != 3) {
                    UserSession.clearSocialAction(action, postInfo.rid);
                }
            }

            if(! json.isNull("rspMsg")) {
                Message msg = Message.obtain();
                msg.obj = json.getString("rspMsg");
                msg.what = 34;
                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if(action != 3) {
                UserSession.clearSocialAction(action, postInfo.rid);
            }
        }
    }

    /**
     * Opens ActMoreComment with both the shown user's id and the post's rid.
     */
    final void showMoreComments(IssueDetail postInfo) {
        Intent intent = new Intent();
        intent.setClass(this, ActMoreComment.class);
        intent.putExtra("upk", userUpk);
        intent.putExtra("rid", postInfo.rid);
        startActivity(intent);
    }

    /**
     * content is the reason text chosen in BlacklistPopup. The target is the header user's
     * userPk2, and SendMessageTask shows the outcome.
     */
    private void applyRemoveBlacklist(String content) {
        AnalyticsEvents.reportLabel(this, "个人信息");

        MessageParams params = new MessageParams();
        params.fromUpk = UserSession.getUserId();
        params.content = content;
        if(adapter != null && adapter.userInfo != null) {
            params.toUpk = adapter.userInfo.userPk2;
            new SendMessageTask().execute(new MessageParams[]{params});
        }
    }

    /**
     * Asks the server to blacklist the header's user. BlacklistTask handles the dialog and the
     * outcome.
     */
    final void addBlacklist() {
        AnalyticsEvents.reportName(this, "个人信息");

        MessageParams params = new MessageParams();
        params.fromUpk = UserSession.getUserId();
        if(adapter != null && adapter.userInfo != null) {
            params.toUpk = adapter.userInfo.userPk2;
            new BlacklistTask().execute(new MessageParams[]{params});
        }
    }

    /**
     * type is "1" for a week row and "2" for a month row, as the history rows tag themselves.
     */
    protected void showRankingHistory(RankingItem rankingItem, String type) {
        Intent intent = new Intent();
        intent.setClass(this, ActViewHistoryZhouYueBang.class);
        intent.putExtra("title", rankingItem.title);
        intent.putExtra("type", type);
        intent.putExtra("weekMonthListId", rankingItem.weekMonthListId);
        startActivity(intent);
    }

    /**
     * Favourites only for a logged-in viewer; otherwise the login dialog appears and nothing is
     * sent.
     */
    final void tryCollectPost(IssueDetail post) {
        if (checkLogin()) {
            collectPost(post);
        }
    }

    /**
     * Reached from code 92. payLoading drops further taps until the worker clears it. Every reply
     * code the request can send (93, 94, 117, 118, 119) dismisses the dialog.
     */
    private void buyPost(TextTriple params) {
        if(! payLoading) {
            payLoading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new ViewUserBuyPostThread(this, params).start();
        }
    }

    /**
     * The three texts of params map to the "anonymous", "rid" and "buyRid" fields. On state "1"
     * the returned "egg" value is stored into the saved session user, and the post parsed from the
     * reply goes out as 93. State "2" sends 117, whose dialog offers the top-up screen. Any other
     * state sends 94 with the server text or a default.
     */
    private void requestBuyPost(TextTriple params) {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("anonymous", params.primaryText);
            data.put("rid", params.secondaryText);
            data.put("buyRid", params.tertiaryText);

            JSONObject result = HttpClient.request(ApiEndpoints.buyPostUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));

            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                String egg = JsonUtil.getStringOrDefault(json, "egg", "0");
                // Reads, changes and saves the session user, so other screens reading UserSession
                // see the new "egg" value.
                UserInfo2 userSelf = UserSession.getCurrentUser();
                userSelf.egg = egg;
                UserSession.saveCurrentUser(userSelf);

                IssueDetail post = new IssueDetail();

                JSONObject nodeData = json.getJSONObject("result");
                if(! nodeData.isNull("userinfo")) {
                    post.user = new UserInfo2(nodeData.getJSONObject("userinfo"));
                }

                if(! nodeData.isNull("postinfo")) {
                    post.parseFrom(nodeData.getJSONObject("postinfo"));
                    if(nodeData.has("postappend")) {
                        post.parsePostAppends(nodeData.getJSONArray("postappend"));
                    }
                }

                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = post;
                handler.sendMessage(msg);
            }
            else if("2".equals(state)) {
                String message = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = message;
                handler.sendMessage(msg);
            }
            else {
                String message = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(94);
        }
    }

    /**
     * Opens ActAsset after reporting an analytics slot.
     */
    protected void showAsset() {
        AnalyticsEvents.reportSlot102(this);

        Intent intent = new Intent();
        intent.setClass(this, ActAsset.class);
        startActivity(intent);
    }

    /**
     * Puts the bought post on resultIntent so the caller can update its own copy, then swaps the
     * post into this list by rid.
     */
    protected void onPostBought(IssueDetail post) {
        resultIntent.putExtra("postinfo", post.toJson());
        setResult(RESULT_OK, resultIntent);
        adapter.replacePost(post);
    }

    /**
     * Reached from code 78, which the estimate time picker sends. estimateLoading drops further
     * requests until the worker clears it.
     */
    private void setEstimateTime(long time) {
        if(! estimateLoading) {
            estimateLoading = true;
            new ViewUserSetEstimateTimeThread(this, time).start();
        }
    }

    /**
     * time is epoch milliseconds from the estimate picker. Success sends 79 with the time
     * formatted as "yyyy-MM-dd HH:mm"; a pick of 21:05 gives today's date followed by "21:05".
     * Other states and exceptions go through 6.
     */
    private void requestSetEstimateTime(long time) {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("estimateTime", time);

            JSONObject result = HttpClient.request(ApiEndpoints.setEstimatePostTimeUrl(), "POST", data);

            if(! "200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 79;
                msg.obj = DateUtils.formatTime(time, "yyyy-MM-dd HH:mm");
                handler.sendMessage(msg);
                return;
            }

            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed);
            handler.sendMessage(msg);
        }
    }

    /**
     * The triple is copied field by field, so the worker reads its own object.
     */
    private void buyPostContent(TextTriple params) {
        if(! eggLoading) {
            eggLoading = true;

            TextTriple requestParams = new TextTriple();
            requestParams.primaryText = params.primaryText;
            requestParams.tertiaryText = params.tertiaryText;
            requestParams.secondaryText = params.secondaryText;

            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new ViewUserBuyContentThread(this, requestParams).start();
        }
    }

    /**
     * Same flow and reply codes as requestBuyPost, sent to the picture-purchase endpoint. The
     * three texts map to the same three fields.
     */
    private void requestBuyPostContent(TextTriple params) {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("anonymous", params.primaryText);
            data.put("rid", params.secondaryText);
            data.put("buyRid", params.tertiaryText);

            JSONObject result = HttpClient.request(ApiEndpoints.buyPostPicUrl(), "POST", data);

            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if(! "200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));

            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                String egg = JsonUtil.getStringOrDefault(json, "egg", "0");
                UserInfo2 userSelf = UserSession.getCurrentUser();
                userSelf.egg = egg;
                UserSession.saveCurrentUser(userSelf);

                IssueDetail post = new IssueDetail();

                JSONObject nodeData = json.getJSONObject("result");
                if(! nodeData.isNull("userinfo")) {
                    post.user = new UserInfo2(nodeData.getJSONObject("userinfo"));
                }

                if(! nodeData.isNull("postinfo")) {
                    post.parseFrom(nodeData.getJSONObject("postinfo"));
                    if(nodeData.has("postappend")) {
                        post.parsePostAppends(nodeData.getJSONArray("postappend"));
                    }
                }

                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = post;
                handler.sendMessage(msg);
            }
            else if("2".equals(state)) {
                String message = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));

                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = message;
                handler.sendMessage(msg);
            }
            else {
                String message = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));

                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(94);
        }
    }

    /**
     * Shows the dialog and starts the delete worker. deletePostLoading drops further deletes until
     * it ends. rid may be a post's rid or an append's resourceId.
     */
    void deletePost(int position, String rid) {
        if(! deletePostLoading) {
            deletePostLoading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new ViewUserDeletePostThread(this, rid).start();
        }
    }

    /**
     * On state "1" the reply 80 makes the handler reload the current tab and show a fixed deleted
     * text. Other states and exceptions go through 6 with the server text or a default.
     */
    private void requestDeletePost(String rid) {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("rid", rid);

            JSONObject result = HttpClient.request(ApiEndpoints.delUserPostUrl(), "POST", data);

            if(! "200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 80;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(msg);
                return;
            }

            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Asks for the shown user's ability list. State "1" sends 81 with one AbilityItem per entry;
     * "2" sends 82, which shows a fixed toast; anything else sends 6. No busy flag is kept, so
     * refreshScore can start another request while one runs.
     */
    final void requestAbility() {
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("infoUpk", userUpk);

            JSONObject result = HttpClient.request(ApiEndpoints.getUserAbilityUrl(), "POST", data);

            if(! "200".equals(JsonUtil.getStringOrDefault(result, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(result, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            if("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if("1".equals(state)) {
                ArrayList<AbilityItem> items = new ArrayList<AbilityItem>();
                JSONArray array = json.getJSONArray("data");
                for(int i = 0; i < array.length(); i ++) {
                    JSONObject nodeData = array.getJSONObject(i);
                    AbilityItem item = new AbilityItem();
                    item.position = JsonUtil.getStringOrDefault(nodeData, "pos", "");
                    item.positionDesc = JsonUtil.getStringOrDefault(nodeData, "posDesc", "");
                    item.score = JsonUtil.getStringOrDefault(nodeData, "result", "");
                    item.maxScore = JsonUtil.getStringOrDefault(nodeData, "max", "");
                    item.returnRate = JsonUtil.getStringOrDefault(nodeData, "returnRate", "");
                    item.isDashi = JsonUtil.getStringOrDefault(nodeData, "isDashi", "");
                    // Two-character backslash-n sequences in demand are turned into real line
                    // breaks before the ability row shows them.
                    item.demand = JsonUtil.getStringOrDefault(nodeData, "demand", "").replace("\\n", "\n");
                    items.add(item);
                }

                Message msg = Message.obtain();
                msg.what = 81;
                msg.obj = items;
                handler.sendMessage(msg);
                return;
            }

            if("2".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 82;
                handler.sendMessage(msg);
                return;
            }

            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * One row of the ability sub-tab, with every field kept as the server's string. position
     * ("pos") and positionDesc ("posDesc") also become the "type" and "typeDesc" extras of
     * ActDashiDetail.
     */
    class AbilityItem {
        String position;
        String positionDesc;
        String score;
        String maxScore;
        String returnRate;
        String isDashi;
        String demand;
    }

    /**
     * Full-screen menu on another user's page with two actions: add the user to the blacklist, and
     * ask to be taken off theirs.
     */
    class OtherPopup {
        protected PopupWindow popupWindow;
        protected View contentView;
        protected View anchorView;

        public OtherPopup(View anchorView) {
            this.anchorView = anchorView;
            setupPopup();
        }

        public void setupPopup() {
            // Inflated with the container as parent for layout parameters only (attach false). The
            // popup window then holds the view.
            contentView = ActViewUser.this.inflater.inflate(R.layout.view_user_other_popup_action, (ViewGroup)anchorView, false);
            // MATCH_PARENT on both axes, so the content view covers the screen and a tap on its
            // empty part reaches the outside listener.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);

            // A background drawable is set because PopupWindow on older platforms dismisses on
            // outside touches only when it has one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.item_1).setOnClickListener(new ViewUserOtherFirstItemListener(this));
            contentView.findViewById(R.id.item_2).setOnClickListener(new ViewUserOtherSecondItemListener(this));
            contentView.setOnClickListener(new ViewUserOtherOutsideListener(this));
            contentView.findViewById(R.id.cancel).setOnClickListener(new ViewUserOtherCancelListener(this));
        }

        /**
         * Drawn at the top left of the anchor's window. A call while the popup is already shown
         * does nothing.
         */
        public void showPopup() {
            if(! this.popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void hidePopup() {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Reason picker for asking to be taken off the shown user's blacklist. It is built the same
     * way as OtherPopup.
     */
    class BlacklistPopup {
        protected PopupWindow popupWindow;
        protected View contentView;
        protected View anchorView;

        public BlacklistPopup(View anchorView) {
            this.anchorView = anchorView;
            setupPopup();
        }

        public void setupPopup() {
            contentView = ActViewUser.this.inflater.inflate(R.layout.apply_blacklist_popup_action, (ViewGroup)anchorView, false);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Each reason text is stored as its item's tag. The reason listeners send that tag as
            // the request content.
            contentView.findViewById(R.id.item_1).setTag(ActViewUser.this.getString(R.string.str_apply_blacklist_remove_1));
            contentView.findViewById(R.id.item_1).setOnClickListener(new ViewUserBlacklistFirstReasonListener(this));

            contentView.findViewById(R.id.item_2).setTag(ActViewUser.this.getString(R.string.str_apply_blacklist_remove_2));
            contentView.findViewById(R.id.item_2).setOnClickListener(new ViewUserBlacklistSecondReasonListener(this));

            contentView.findViewById(R.id.item_3).setTag(ActViewUser.this.getString(R.string.str_apply_blacklist_remove_3));
            contentView.findViewById(R.id.item_3).setOnClickListener(new ViewUserBlacklistThirdReasonListener(this));

            contentView.setOnClickListener(new ViewUserBlacklistOutsideListener(this));
            contentView.findViewById(R.id.cancel).setOnClickListener(new ViewUserBlacklistCancelListener(this));
        }

        public void showPopup() {
            if(! this.popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void hidePopup() {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Only fromUpk, toUpk and content are filled and read by the two tasks below.
     */
    class MessageParams {
        String id;
        String name;
        String avatar;
        String type;
        String fromUpk;
        String toUpk;
        String content;
    }

    /**
     * Reply of one task. state holds "error" for a failure at the HTTP level, or else the server's
     * state. request keeps the parameters that were sent.
     */
    class ActionResult {
        String state;
        String message;
        MessageParams request;
    }

    /**
     * Sends the chosen reason to the blacklist-removal endpoint. onPreExecute shows the dialog on
     * the main thread, doInBackground sends the request, and onPostExecute dismisses the dialog
     * and reports.
     */
    class SendMessageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestSendMessage((MessageParams[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSendResult((ActionResult)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActViewUser.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        protected ActionResult requestSendMessage(MessageParams... params) {
            JSONObject data = new JSONObject();
            try {
                data.put("upk", params[0].fromUpk);
                data.put("toUpk", params[0].toUpk);
                data.put("deviceType", "1");
                data.put("deviceId", DeviceUtils.getDeviceId(ActViewUser.this));
                data.put("token", UserSession.getToken());
                data.put("content", params[0].content);

                JSONObject json = HttpClient.request(ApiEndpoints.blacklistRemoveApplyUrl(), "POST", data);

                String code = JsonUtil.getStringOrDefault(json, "code", "-1");
                if(! "200".equals(code)) {
                    ActionResult actionResult = new ActionResult();
                    actionResult.state = "error";
                    return actionResult;
                }

                JSONObject response = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));

                ActionResult actionResult = new ActionResult();
                actionResult.state = JsonUtil.getStringOrDefault(response, "state", "0");
                actionResult.message = JsonUtil.getStringOrDefault(response, "rspMsg", "");
                actionResult.request = params[0];

                return actionResult;
            }
            catch (Exception e) {
                e.printStackTrace();
                // A null result stands for any exception. showSendResult turns it into an "error"
                // result.
                return null;
            }
        }

        /**
         * "error" gets the invalid-request text. "-1" is handed to 119 for logout and stops there.
         * "0" without text gets a busy text, and "1" without text gets the success text. The final
         * toast then shows whatever message was chosen.
         */
        protected void showSendResult(ActionResult result) {
            ProgressDialogUtil.dismissProgressDialog();

            if(result == null) {
                result = new ActionResult();
                result.state = "error";
            }

            if("error".equals(result.state)) {
                result.message = ActViewUser.this.getString(R.string.msg_invalid_request);
            }

            if("-1".equals(result.state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = ActViewUser.this.getString(R.string.login_code_error);
                ActViewUser.this.handler.sendMessage(msg);
                return;
            }

            if("0".equals(result.state)) {
                if(TextUtils.isEmpty(result.message)) {
                    result.message = ActViewUser.this.getString(R.string.system_busy);
                }
                ToastUtil.showToastText(ActViewUser.this, result.message);
            }
            else if("1".equals(result.state)) {
                if(TextUtils.isEmpty(result.message)) {
                    result.message = ActViewUser.this.getString(R.string.str_removeblacklist_apply_success);
                }
            }

            ToastUtil.showToastText(ActViewUser.this, result.message);
        }
    }

    /**
     * Sends the blacklist request for the header's user, with the same dialog handling as
     * SendMessageTask.
     */
    class BlacklistTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestBlacklist((MessageParams[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBlacklistResult((ActionResult)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActViewUser.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        protected ActionResult requestBlacklist(MessageParams... params) {
            JSONObject data = new JSONObject();
            try {
                data.put("upk", params[0].fromUpk);
                data.put("toUpk", params[0].toUpk);
                data.put("deviceType", "1");
                data.put("deviceId", DeviceUtils.getDeviceId(ActViewUser.this));
                data.put("token", UserSession.getToken());

                JSONObject json = HttpClient.request(ApiEndpoints.addBlacklistUrl(), "POST", data);

                String code = JsonUtil.getStringOrDefault(json, "code", "-1");
                if(! "200".equals(code)) {
                    ActionResult actionResult = new ActionResult();
                    actionResult.state = "error";
                    return actionResult;
                }

                JSONObject response = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));

                ActionResult actionResult = new ActionResult();
                actionResult.state = JsonUtil.getStringOrDefault(response, "state", "0");
                actionResult.message = JsonUtil.getStringOrDefault(response, "rspMsg", "");
                actionResult.request = params[0];

                return actionResult;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * "error" goes to 118 and "-1" to 119. "0" toasts the server text or a busy text. "1"
         * offers to open ActBlacklist. "2" offers ActBeVip with the server text or a default.
         * Other states reach the final toast of rspMsg.
         */
        protected void showBlacklistResult(ActionResult result) {
            ProgressDialogUtil.dismissProgressDialog();

            if(result == null) {
                result = new ActionResult();
                result.state = "error";
            }

            if("error".equals(result.state)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = ActViewUser.this.getString(R.string.msg_invalid_request);
                ActViewUser.this.handler.sendMessage(msg);
                return;
            }

            if("-1".equals(result.state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = ActViewUser.this.getString(R.string.login_code_error);
                ActViewUser.this.handler.sendMessage(msg);
                return;
            }

            if("0".equals(result.state)) {
                if(TextUtils.isEmpty(result.message)) {
                    result.message = ActViewUser.this.getString(R.string.system_busy);
                }

                ToastUtil.showToastText(ActViewUser.this, result.message);
            }
            else {
                if("1".equals(result.state)) {
                    DialogUtils.showResTwoButtonDialog(ActViewUser.this, R.string.dialog_tips, R.string.dlg_msg_lahei_success_and_view,
                            R.string.dlg_btn_sure_success_and_view, new ViewUserBlacklistSuccessListener(this),
                            R.string.cancel, null);
                    return;
                }

                if("2".equals(result.state)) {
                    String msg = result.message;
                    if(TextUtils.isEmpty(msg)) {
                        msg = ActViewUser.this.getString(R.string.delete_and_blacklist_fail_to_be_vip);
                    }

                    DialogUtils.showTextTwoButtonDialog(ActViewUser.this, R.string.dialog_tips, msg, R.string.dlg_btn_to_be_vip,
                            new ViewUserToBeVipListener(this), R.string.cancel, null);
                    return;
                }
            }

            ToastUtil.showToastText(ActViewUser.this, result.message);
        }
    }

    /**
     * Drop-down menu with the two blacklist actions. It is sized to its content and inflated
     * through the context's inflater service rather than the activity's field.
     */
    class PostMenuPopup {
        private PopupWindow popupWindow;
        private LayoutInflater inflater;
        private View contentView;
        private Context context;
        private int layoutId;
        private View anchorView;

        public PostMenuPopup(Context context2, int layoutId2, View anchorView2) {
            context = context2;
            layoutId = layoutId2;
            anchorView = anchorView2;
            setupPopup();
        }

        public void setupPopup() {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutId, null);

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            contentView.findViewById(R.id.menu_add_blacklist).setOnClickListener(new ViewUserAddBlacklistMenuListener(this));
            contentView.findViewById(R.id.menu_remove_blacklist_apply).setOnClickListener(new ViewUserRemoveBlacklistMenuListener(this));
        }

        public void showPopup() {
            if (! popupWindow.isShowing()) {
                // Shown under the anchor, shifted 10 pixels up from the anchor's bottom edge.
                popupWindow.showAsDropDown(anchorView, 0, -10);
                popupWindow.update();
            }
        }

        public void hidePopup() {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Full-screen picker of five report types for currentPost. Each type listener hides the popup
     * and sends the report.
     */
    class ReportPopup {
        protected PopupWindow popupWindow;
        protected View contentView;
        protected View anchorView;

        public ReportPopup(View anchorView) {
            this.anchorView = anchorView;
            setupPopup();
        }

        public void setupPopup() {
            contentView = ActViewUser.this.inflater.inflate(R.layout.circle_jubao_popup_action, (ViewGroup)anchorView, false);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.type_1).setOnClickListener(new ViewUserReportType1Listener(this));
            contentView.findViewById(R.id.type_2).setOnClickListener(new ViewUserReportType2Listener(this));
            contentView.findViewById(R.id.type_3).setOnClickListener(new ViewUserReportType3Listener(this));
            contentView.findViewById(R.id.type_4).setOnClickListener(new ViewUserReportType4Listener(this));
            contentView.findViewById(R.id.type_5).setOnClickListener(new ViewUserReportType5Listener(this));
            contentView.setOnClickListener(new ViewUserReportOutsideListener(this));
            contentView.findViewById(R.id.cancel).setOnClickListener(new ViewUserReportCancelListener(this));
        }

        public void showPopup() {
            if(! this.popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void hidePopup() {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Full-screen menu of a post with a favourite entry and a report entry.
     */
    class PostedPopup {
        protected PopupWindow popupWindow;
        protected View contentView;
        protected View anchorView;

        public PostedPopup(View anchorView) {
            this.anchorView = anchorView;
            setupPopup();
        }

        public void setupPopup() {
            contentView = ActViewUser.this.inflater.inflate(R.layout.circle_posted_popup_action, (ViewGroup)anchorView, false);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.jubao).setOnClickListener(new ViewUserPostedReportListener(this));
            contentView.findViewById(R.id.cancel).setOnClickListener(new ViewUserPostedCancelListener(this));
            contentView.setOnClickListener(new ViewUserPostedOutsideListener(this));
        }

        /**
         * The favourite entry's text and listener are reset each time the popup opens, before it
         * is shown.
         */
        public void showPopup() {
            if(! this.popupWindow.isShowing()) {
                TextView shoucangView = (TextView)contentView.findViewById(R.id.shoucang);
                shoucangView.setText(R.string.str_shoucang);
                shoucangView.setOnClickListener(new ViewUserCollectListener(this));

                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void hidePopup() {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Unfollows a user by sending actionType "0" to the follow endpoint. On state "1" the user's
     * rel becomes "0" and fans drops by one, floored at zero: "5" gives "4", "0" gives "0", and an
     * empty value gives "0". Any failure, including a fans value that is not a number, returns
     * null and shows the failure toast.
     */
    class UnfollowTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestUnfollow((UserInfo2[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showUnfollowResult((UserInfo2)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected UserInfo2 requestUnfollow(UserInfo2... users) {
            JSONObject data = new JSONObject();
            try {
                data.put("upk", UserSession.getUserId());
                data.put("deviceType", "1");
                data.put("deviceId", DeviceUtils.getDeviceId(ActViewUser.this));
                data.put("token", UserSession.getToken());
                data.put("toUpk", users[0].userPk2);
                data.put("actionType", "0");

                JSONObject json = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", data);
                // The code default here is "{}", which never equals "200", so a missing code
                // counts as a failure.
                if(! "200".equals(JsonUtil.getStringOrDefault(json, "code", "{}"))) {
                    return null;
                }

                if("1".equals(new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}")).getString("state"))) {
                    users[0].rel = "0";
                    String fans = users[0].fans;
                    String count;
                    if(TextUtils.isEmpty(fans)) {
                        count = "0";
                    }
                    else {
                        int value = Integer.parseInt(fans) - 1;
                        count = "" + (value < 0 ? 0 : value);
                    }
                    users[0].fans = count;
                    return users[0];
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The changed user is put on resultIntent as "userBean" for the caller and copied into the
         * header, which then redraws the button for following again.
         */
        protected void showUnfollowResult(UserInfo2 user) {
            if(user != null) {
                AnalyticsEvents.reportAction(ActViewUser.this, "取消关注");
                user.rel = "0";
                ActViewUser.this.resultIntent.putExtra("userBean", user.toJson());
                ActViewUser.this.setResult(RESULT_OK, ActViewUser.this.resultIntent);
                ActViewUser.this.adapter.setUserInfo(user);
            }
            else {
                ToastUtil.showToastResId(ActViewUser.this, R.string.att_action_fail);
            }
        }
    }

    /**
     * Header button handler when the shown user is already followed. Taps are spaced by a 600 ms
     * window kept in the view's tag: taps at 0, 400 and 700 ms start requests only at 0 and 700.
     * The time is stored before the login check, so a refused tap also opens the window.
     */
    class UnfollowClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long lastTime = (Long)v.getTag(R.id.tag_data_last_time);
            if(lastTime == null || System.currentTimeMillis() - lastTime > 600L) {
                v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                if(! ActViewUser.this.checkLogin()) {
                    return;
                }

                UserInfo2 user = (UserInfo2)v.getTag();
                if(user != null) {
                    new UnfollowTask().execute(new UserInfo2[]{user});
                }
            }
        }
    }

    /**
     * Follows a user with actionType "1". On state "1" rel becomes "1" and fans rises by one: "5"
     * gives "6", and an empty value gives "1".
     */
    class FollowTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestFollow((UserInfo2[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFollowResult((UserInfo2)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected UserInfo2 requestFollow(UserInfo2... users) {
            JSONObject data = new JSONObject();
            try {
                data.put("upk", UserSession.getUserId());
                data.put("deviceType", "1");
                data.put("deviceId", DeviceUtils.getDeviceId(ActViewUser.this));
                data.put("token", UserSession.getToken());
                data.put("toUpk", users[0].userPk2);
                data.put("actionType", "1");

                JSONObject json = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", data);
                if(! "200".equals(JsonUtil.getStringOrDefault(json, "code", "{}"))) {
                    return null;
                }

                String content = JsonUtil.getStringOrDefault(json, "ret", "{}");
                if("1".equals(new JSONObject(content).getString("state"))) {
                    users[0].rel = "1";
                    String fans = users[0].fans;
                    String count = TextUtils.isEmpty(fans) ? "1" : "" + (Integer.parseInt(fans) + 1);
                    users[0].fans = count;
                    return users[0];
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showFollowResult(UserInfo2 user) {
            if(user != null) {
                AnalyticsEvents.reportAction(ActViewUser.this, "关注");
                user.rel = "1";
                ActViewUser.this.resultIntent.putExtra("userBean", user.toJson());
                ActViewUser.this.setResult(RESULT_OK, ActViewUser.this.resultIntent);
                ActViewUser.this.adapter.setUserInfo(user);
            }
            else {
                ToastUtil.showToastResId(ActViewUser.this, R.string.att_action_fail);
            }
        }
    }

    /**
     * Same 600 ms spacing as UnfollowClick. It also refuses to follow the viewer's own id and
     * shows a toast instead.
     */
    class FollowClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long lastTime = (Long)v.getTag(R.id.tag_data_last_time);
            if(lastTime == null || System.currentTimeMillis() - lastTime > 600L) {
                v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));

                if(! ActViewUser.this.checkLogin()) {
                    return;
                }

                UserInfo2 user = (UserInfo2)v.getTag();
                if(user != null) {
                    if(UserSession.getUserId().equals(user.userPk2)) {
                        ToastUtil.showToastResId(ActViewUser.this, R.string.msg_not_self_att);
                    }
                    else {
                        new FollowTask().execute(new UserInfo2[]{user});
                    }
                }
            }
        }
    }

    /**
     * Flattens the tab's data into list rows. Row 0 is always the header. On tabs 0 and 1 each
     * issue group takes one issue row plus one row per item, and the issue row shows its group's
     * first item. On tab 2 the rows depend on subTab. getView inflates a fresh view for every row
     * and ignores recycled ones.
     */
    class UserAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
        /**
         * Row types returned by getItemViewType. Only typeIssue is pinned, by
         * isItemViewTypePinned.
         */
        private int typeHeader = 0;
        private int typeIssue = 1;
        private int typePost = 2;
        private int typeZhoubangItem = 3;
        private int typeYuebangItem = 4;
        private int typeAbility = 5;
        private int typeZhoubangEmpty = 6;
        private int typeYuebangEmpty = 7;
        private int typeEstimate = 8;
        private int typeAbilityEmpty = 9;
        private int typeAbilityHeader = 10;
        private int typeAbilityFooter = 11;
        private int typeAd = 12;

        // 0: ability, 1: month ranking, 2: week ranking
        private int subTab = 0;

        /**
         * Colors are read once from resources in the constructor and then used while drawing rows.
         */
        int colorVip = 0;
        int colorZan = 0;
        int colorText = 0;
        int colorLineName = 0;
        int colorRed = 0;
        int colorTabText = 0;
        int colorDesc = 0;
        int colorMale = 0;
        int colorFemale = 0;
        int colorNameHighlight = 0;

        /**
         * Loader for post and append pictures. adCacheLoader below uses the ad cache type.
         */
        ImageLoader cacheLoader = new ImageLoader(ActViewUser.this, AppConstants.CacheType.APP_CACHE);
        private View.OnClickListener tagClick = new ViewUserHeadTagListener(this);
        boolean showTitlePrefix = false;
        /**
         * Ranking rows of the week and month sub-tabs. Their sizes also give the count that
         * loadMoreScore sends for the next page.
         */
        ArrayList<RankingItem> zhoubangItems = new ArrayList<RankingItem>();
        ArrayList<RankingItem> yuebangItems = new ArrayList<RankingItem>();
        ArrayList<AbilityItem> abilityItems = new ArrayList<AbilityItem>();
        /**
         * Issue groups in descending numeric issue order. postGroupIndex maps an issue string to
         * its group so later posts of the same issue join it. Tabs 0 and 1 share these lists.
         */
        ArrayList<ArrayList<IssueDetail>> postGroups = new ArrayList<ArrayList<IssueDetail>>();
        /**
         * Starts empty so the header can be drawn before 73 arrives.
         */
        UserInfo2 userInfo = new UserInfo2();
        HashMap<String, ArrayList<IssueDetail>> postGroupIndex = new HashMap<String, ArrayList<IssueDetail>>();
        LayoutInflater inflater = LayoutInflater.from(ActViewUser.this);
        ImageLoader adCacheLoader;

        public UserAdapter() {
            colorVip = getResources().getColor(R.color.vip_orange_color);
            colorZan = getResources().getColor(R.color.comment_zan_highlight);
            colorText = getResources().getColor(R.color.text_color_level_2);
            colorLineName = getResources().getColor(R.color.line_item_name_color);
            colorRed = getResources().getColor(R.color.red_text);

            colorTabText = getResources().getColor(R.color.tab_current_text_v2);
            colorDesc = getResources().getColor(R.color.line_item_desc_color);

            colorMale = getResources().getColor(R.color.color_male);
            colorFemale = getResources().getColor(R.color.color_female);

            colorNameHighlight = getResources().getColor(R.color.line_item_name_color);

            adCacheLoader = new ImageLoader(ActViewUser.this, AppConstants.CacheType.AD_CACHE);
        }

        public void setSubTab(int subTab) {
            this.subTab = subTab;
        }

        /**
         * The set methods replace a list and the append methods add a page after it; each one
         * redraws.
         */
        public void setZhoubangList(ArrayList<RankingItem> list) {
            zhoubangItems.clear();
            zhoubangItems.addAll(list);
            notifyDataSetChanged();
        }

        public void appendZhoubangList(ArrayList<RankingItem> list) {
            zhoubangItems.addAll(list);
            notifyDataSetChanged();
        }

        public void setYuebangList(ArrayList<RankingItem> list) {
            yuebangItems.clear();
            yuebangItems.addAll(list);
            notifyDataSetChanged();
        }

        public void appendYuebangList(ArrayList<RankingItem> list) {
            yuebangItems.addAll(list);
            notifyDataSetChanged();
        }

        public void setAbilityList(ArrayList<AbilityItem> list) {
            abilityItems.clear();
            abilityItems.addAll(list);
            notifyDataSetChanged();
        }

        public void setShowTitlePrefix(boolean showTitlePrefix) {
            this.showTitlePrefix = showTitlePrefix;
        }

        /**
         * The user is copied through its JSON form, so later changes to the passed object do not
         * reach the header. If the copy throws, the previous user stays. The reward button outside
         * the list is shown only when reward is "1".
         */
        public void setUserInfo(UserInfo2 user) {
            try {
                userInfo = new UserInfo2(user.toJson());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if("1".equals(userInfo.reward)) {
                findViewById(R.id.btnReward).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.btnReward).setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }

        /**
         * Tabs 0 and 1 count 1, plus one issue row and the items for each group: groups of 2 and 3
         * give 1 + 3 + 4 = 8. Tab 2: an empty sub-tab always has 2 rows, header and empty row.
         * Ability has header, column header, items and footer (3 + n); the rankings have header
         * and items (1 + n).
         */
        @Override
        public int getCount() {
            if(tab == 0) {
                if(postGroups == null || postGroups.size() == 0) {
                    return 1;
                }
                else {
                    int count = 1;
                    for(ArrayList<IssueDetail> group : postGroups) {
                        count += 1;
                        count += group.size();
                    }
                    return count;
                }
            }
            else if(1 == tab) {
                if(postGroups == null || postGroups.size() == 0) {
                    return 1;
                }
                else {
                    int count = 1;
                    for(ArrayList<IssueDetail> group : postGroups) {
                        count += 1;
                        count += group.size();
                    }
                    return count;
                }
            }
            else if(2 == tab) {
                if(subTab == 0) {
                    if(abilityItems.size() == 0) {
                        return 2;
                    }
                    else {
                        return 3 + abilityItems.size();
                    }
                }
                else if(subTab == 1) {
                    if(yuebangItems.size() == 0) {
                        return 2;
                    }
                    else {
                        return 1 + yuebangItems.size();
                    }
                }
                else if(subTab == 2) {
                    if(zhoubangItems.size() == 0) {
                        return 2;
                    }
                    else {
                        return 1 + zhoubangItems.size();
                    }
                }
            }

            return 1;
        }

        /**
         * Rebuilds the groups from a whole page. An item with eleType "0" starts or joins the
         * group of its issue. Any other item, such as an ad, joins the group of the last "0" item
         * before it. An item that comes before any "0" item is dropped.
         */
        public void setPosts(ArrayList<IssueDetail> posts) {
            postGroups.clear();
            postGroupIndex.clear();

            ArrayList<IssueDetail> currentGroup = null;
            for(IssueDetail post : posts) {
                if("0".equals(post.eleType)) {
                    currentGroup = postGroupIndex.get(post.issue);
                    if(currentGroup == null) {
                        currentGroup = new ArrayList<IssueDetail>();

                        // groups stay sorted by issue, newest first
                        int insertIndex = 0;
                        // The new group goes before the first group whose head issue is
                        // numerically smaller. With groups 105 and 103, a new 104 is placed at
                        // index 1. A non-numeric issue is only logged, so a group with no smaller
                        // head goes to the end.
                        for(insertIndex = 0; insertIndex < postGroups.size(); insertIndex ++) {
                            ArrayList<IssueDetail> group = postGroups.get(insertIndex);
                            if(group != null && group.size() > 0) {
                                IssueDetail head = group.get(0);
                                try {
                                    int old = Integer.parseInt(head.issue);
                                    int cur = Integer.parseInt(post.issue);
                                    if(old < cur) {
                                        break;
                                    }
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        postGroups.add(insertIndex, currentGroup);
                        postGroupIndex.put(post.issue, currentGroup);
                    }
                    currentGroup.add(post);
                }
                else {
                    if(currentGroup != null) {
                        currentGroup.add(post);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Same grouping as setPosts, but the existing groups are kept. A next page whose posts
         * share an issue already shown is merged into that group instead of starting a new one.
         * currentGroup starts null again, so non-"0" items before the page's first "0" item are
         * dropped.
         */
        public void appendPosts(ArrayList<IssueDetail> posts) {
            ArrayList<IssueDetail> currentGroup = null;
            for(IssueDetail post : posts) {
                if("0".equals(post.eleType)) {
                    currentGroup = postGroupIndex.get(post.issue);
                    if(currentGroup == null) {
                        currentGroup = new ArrayList<IssueDetail>();

                        int insertIndex = 0;
                        for(insertIndex = 0; insertIndex < postGroups.size(); insertIndex ++) {
                            ArrayList<IssueDetail> group = postGroups.get(insertIndex);
                            if(group != null && group.size() > 0) {
                                IssueDetail head = group.get(0);
                                try {
                                    int old = Integer.parseInt(head.issue);
                                    int cur = Integer.parseInt(post.issue);
                                    if(old < cur) {
                                        break;
                                    }
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        postGroups.add(insertIndex, currentGroup);
                        postGroupIndex.put(post.issue, currentGroup);
                    }
                    currentGroup.add(post);
                }
                else {
                    if(currentGroup != null) {
                        currentGroup.add(post);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Acts only when the first item of the first group is the estimate entry. Its text becomes
         * the viewer's name, a fixed text and the chosen time, and state "1" hides the set button
         * on the next draw.
         */
        public void showEstimateTime(String time) {
            if(postGroups.size() > 0) {
                ArrayList<IssueDetail> headGroup = postGroups.get(0);
                if(headGroup.size() > 0 && headGroup.get(0).estimate != null) {
                    EstimateInfo estimateInfo = headGroup.get(0).estimate;
                    estimateInfo.desc = UserSession.getCurrentUser().name2 + ",设置了预计发布心水时间：" + time;
                    estimateInfo.state = "1";
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Replaces the first held item with the same rid, compared with case, unlike
         * updatePostCounts. The list is redrawn only when an item was found.
         */
        public void replacePost(IssueDetail post) {
            boolean changed = false;
            for(ArrayList<IssueDetail> group : postGroups) {
                for(int i = 0; i < group.size(); i ++) {
                    if(! TextUtils.isEmpty(group.get(i).rid) && group.get(i).rid.equals(post.rid)) {
                        group.set(i, post);
                        changed = true;
                        break;
                    }
                }

                if(changed) {
                    break;
                }
            }

            if(changed) {
                notifyDataSetChanged();
            }
        }

        /**
         * Walks the groups the same way getCount counts them. Position 5 with groups of 2 and 3
         * becomes 4 after the header, skips the first group's 3 rows to reach 1, and returns the
         * second group's first item. An issue row (offset 0) also returns its group's first item.
         */
        @Override
        public Object getItem(int position) {
            if(position < 0) {
                return null;
            }
            else if(position == 0) {
                return userInfo;
            }

            if(tab == 0) {
                position --;
                for(ArrayList<IssueDetail> group : postGroups) {
                    if(position <= group.size()) {
                        if(position == 0) {
                            return group.get(0);
                        }
                        else {
                            return group.get(position - 1);
                        }
                    }

                    position = position - group.size() - 1;
                }
            }
            else if(1 == tab) {
                position --;
                for(ArrayList<IssueDetail> group : postGroups) {
                    if(position <= group.size()) {
                        if(position == 0) {
                            return group.get(0);
                        }
                        else {
                            return group.get(position - 1);
                        }
                    }

                    position = position - group.size() - 1;
                }
            }
            else if(2 == tab) {
                // Ability items start at row 2, after the header and the column header. Ranking
                // items start at row 1.
                if(subTab == 0) {
                    return abilityItems.get(position - 2);
                }
                else if(subTab == 1) {
                    return yuebangItems.get(position - 1);
                }
                else if(subTab == 2) {
                    return zhoubangItems.get(position - 1);
                }
            }

            return null;
        }

        /**
         * In the post tabs, an item row is typeEstimate if it carries an estimate, typePost if its
         * eleType is "0", and typeAd otherwise. A position past all groups counts as an issue row.
         * On tab 2, row 1 of a non-empty ability list is the column header and row n + 2 is the
         * footer.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return typeHeader;
            }

            if(tab == 0) {
                position --;
                for(ArrayList<IssueDetail> group : postGroups) {
                    if(position <= group.size()) {
                        if(position == 0) {
                            return typeIssue;
                        }
                        else {
                            IssueDetail post = group.get(position - 1);
                            if(post.estimate != null) {
                                return typeEstimate;
                            }

                            if("0".equals(post.eleType)) {
                                return typePost;
                            }

                            return typeAd;
                        }
                    }

                    position = position - group.size() - 1;
                }

                return typeIssue;
            }
            else if(1 == tab) {
                position --;
                for(ArrayList<IssueDetail> group : postGroups) {
                    if(position <= group.size()) {
                        if(position == 0) {
                            return typeIssue;
                        }
                        else {
                            IssueDetail post = group.get(position - 1);
                            if(post.estimate != null) {
                                return typeEstimate;
                            }

                            if("0".equals(post.eleType)) {
                                return typePost;
                            }

                            return typeAd;
                        }
                    }
                    position = position - group.size() - 1;
                }

                return typeIssue;
            }
            else {
                if(subTab == 0) {
                    if(abilityItems.size() == 0) {
                        return typeAbilityEmpty;
                    }
                    else {
                        if(position == 1) {
                            return typeAbilityHeader;
                        }
                        else if(position == abilityItems.size() + 2) {
                            return typeAbilityFooter;
                        }
                        else {
                            return typeAbility;
                        }
                    }
                }
                else if(1 == subTab) {
                    if(yuebangItems.size() == 0) {
                        return typeYuebangEmpty;
                    }
                    else {
                        return typeYuebangItem;
                    }
                }
                else if(2 == subTab) {
                    if(zhoubangItems.size() == 0) {
                        return typeZhoubangEmpty;
                    }
                    else {
                        return typeZhoubangItem;
                    }
                }
                else {
                    return typeAbility;
                }
            }
        }

        /**
         * Dispatches on the row type. Views are always inflated again, so the passed view reaches
         * only createAdView.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if(typeHeader == viewType) {
                view = createHeaderView(parent);
            }
            else if(typeIssue == viewType) {
                view = createIssueView(parent, position);
            }
            else if(typePost == viewType) {
                view = createPostView(parent, position);
            }
            else if(typeZhoubangItem == viewType) {
                view = createWeekHistoryView(parent, position);
            }
            else if(typeYuebangItem == viewType) {
                view = createMonthHistoryView(parent, position);
            }
            else if(typeAbilityEmpty == viewType) {
                view = createAbilityEmptyView(parent, position);
            }
            else if(typeAbilityHeader == viewType) {
                view = createAbilityHeaderView(parent, position);
            }
            else if(typeAbility == viewType) {
                view = createAbilityView(parent, position);
            }
            else if(typeAbilityFooter == viewType) {
                view = createAbilityFooterView(parent, position);
            }
            else if(typeZhoubangEmpty == viewType) {
                view = createZhoubangEmptyView(parent, position);
            }
            else if(typeYuebangEmpty == viewType) {
                view = createYuebangEmptyView(parent, position);
            }
            else if(typeEstimate == viewType) {
                view = createEstimateView(parent, position);
            }
            else if(typeAd == viewType) {
                view = createAdView(position, view, parent);
            }

            return view;
        }

        /**
         * The ad row is inflated and then hidden, so ad items take no space in the list.
         */
        private View createAdView(int position, View view, ViewGroup parent) {
            View adView = inflater.inflate(R.layout.ad_item, parent, false);
            Ad ad = ((IssueDetail)getItem(position)).ad;
            adView.setVisibility(View.GONE);

            return adView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == typeIssue;
        }

        /**
         * A set estimate (state "1") hides the button. Otherwise only the owner sees it. With
         * abilityState "1" it opens the time picker; without it, it shows a tip.
         */
        private View createEstimateView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.view_user_estimate, parent, false);
            TextView estimateDescView = (TextView)view.findViewById(R.id.estimateDesc);
            View setButton = view.findViewById(R.id.setButton);

            EstimateInfo estimateInfo = ((IssueDetail)getItem(position)).estimate;
            estimateDescView.setText(estimateInfo.desc);
            if("1".equals(estimateInfo.state)) {
                setButton.setVisibility(View.GONE);
            }
            else {
                if(UserSession.getUserId().equals(userUpk)) {
                    setButton.setVisibility(View.VISIBLE);

                    if("1".equals(estimateInfo.abilityState)) {
                        setButton.setOnClickListener(new ViewUserEstimateSetListener(this));
                    }
                    else {
                        setButton.setOnClickListener(new ViewUserEstimateTipListener(this));
                    }
                }
                else {
                    setButton.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Builds one post row: author, badges, rankings, text, paywalls, pictures, the first
         * append, review state and up to five comments. Visibility is set in layers, and later
         * steps override earlier ones. The pay-state check at the end therefore has the last word
         * on the two menu icons.
         */
        private View createPostView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.view_user_item, parent, false);

            final IssueDetail post = (IssueDetail)getItem(position);
            final UserInfo2 user = post.user;

            final View btn_pay = view.findViewById(R.id.btn_pay);
            final TextView pay_desc = (TextView)view.findViewById(R.id.pay_desc);

            final View imgPayPart = view.findViewById(R.id.imgPayPart);
            final ImageView imgIcon = (ImageView)view.findViewById(R.id.img_pay_img);
            final TextView imgDesc = (TextView)view.findViewById(R.id.img_pay_tv);

            final View actionPart = view.findViewById(R.id.action_part_new);

            final ImageView headView = (ImageView)view.findViewById(R.id.head);
            final TextView nameView = (TextView)view.findViewById(R.id.name);
            final ImageView isVipView = (ImageView)view.findViewById(R.id.isvip);
            final ImageView isZuanshiVipView = (ImageView)view.findViewById(R.id.iszuanshivip);
            final ImageView isDarenView = (ImageView)view.findViewById(R.id.isdaren);
            final ImageView actionTag = (ImageView)view.findViewById(R.id.post_action_tag);
            final ImageView reportTag = (ImageView)view.findViewById(R.id.post_action_report_tag);
            final View auditingTagView = view.findViewById(R.id.isauditing);
            final View deleteTagView = view.findViewById(R.id.delete);
            final TextView titleView = (TextView)view.findViewById(R.id.title);
            final TextView timeView = (TextView)view.findViewById(R.id.time);
            final TextView contentView = (TextView)view.findViewById(R.id.content);
            final TableLayout imgContainerView = (TableLayout)view.findViewById(R.id.imgContainer);
            final ImageView img01 = (ImageView)view.findViewById(R.id.img1);
            final ImageView img02 = (ImageView)view.findViewById(R.id.img2);
            final ImageView img03 = (ImageView)view.findViewById(R.id.img3);
            final ImageView img04 = (ImageView)view.findViewById(R.id.img4);
            final ImageView img05 = (ImageView)view.findViewById(R.id.img5);
            final ImageView img06 = (ImageView)view.findViewById(R.id.img6);
            final ImageView img07 = (ImageView)view.findViewById(R.id.img7);
            final ImageView img08 = (ImageView)view.findViewById(R.id.img8);
            // Eight picture slots in fixed order; picture i of the post goes into slot i.
            final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
            imageViews.add(img01); imageViews.add(img02); imageViews.add(img03);
            imageViews.add(img04); imageViews.add(img05); imageViews.add(img06);
            imageViews.add(img07); imageViews.add(img08);

            actionTag.setVisibility(View.VISIBLE);
            reportTag.setVisibility(View.VISIBLE);

            final View rankingsView = view.findViewById(R.id.paihang);
            rankingsView.setVisibility(View.GONE);
            final TextView zhoubangView = (TextView)view.findViewById(R.id.zhoubang);
            final TextView yuebangView = (TextView)view.findViewById(R.id.yuebang);
            final TextView huibaoView = (TextView)view.findViewById(R.id.huibaolv);

            // The author is stored under tag_data_first on the head, name and badge views.
            headView.setTag(R.id.tag_data_first, user);
            nameView.setTag(R.id.tag_data_first, user);
            isVipView.setTag(R.id.tag_data_first, user);
            // The thumbnail is preferred over the full head picture. With neither, the default
            // head is shown.
            if(user != null) {
                if(user.ossThumb != null && !TextUtils.isEmpty(user.ossThumb.url)) {
                    itemHeadCache.display(user.ossThumb.url, headView, itemHeadCache.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossThumb.etag));
                }
                else if(user.ossHead != null && !TextUtils.isEmpty(user.ossHead.url)) {
                    itemHeadCache.display(user.ossHead.url, headView, itemHeadCache.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossHead.etag));
                }
                else {
                    headView.setImageResource(R.drawable.default_head);
                }

                nameView.setText(user.name2);
                // Name color: sex "2" gives the female color and anything else the male color. A
                // VIP author later gets the VIP color instead.
                if("2".equals(user.sex2)) {
                    nameView.setTextColor(getResources().getColor(R.color.color_female));
                }
                else {
                    nameView.setTextColor(getResources().getColor(R.color.color_male));
                }

                // A diamond author shows only the diamond badge. Otherwise a VIP author shows the
                // level badge, and levels "0" and "1" share one image.
                if("1".equals(user.isDiamond)) {
                    isZuanshiVipView.setVisibility(View.VISIBLE);
                    isVipView.setVisibility(View.GONE);

                    // The head's plain tag is "vip" for diamond and VIP authors, and null for
                    // others.
                    headView.setTag("vip");
                }
                else {
                    isZuanshiVipView.setVisibility(View.GONE);

                    if("1".equals(user.isVip)) {
                        String vipLevel = user.vipLevel;
                        if("0".equals(vipLevel)) {
                            isVipView.setImageResource(R.drawable.vip1_0);
                        }
                        else if("1".equals(vipLevel)) {
                            isVipView.setImageResource(R.drawable.vip1_0);
                        }
                        else if("2".equals(vipLevel)) {
                            isVipView.setImageResource(R.drawable.vip2_0);
                        }
                        else if("3".equals(vipLevel)) {
                            isVipView.setImageResource(R.drawable.vip3_0);
                        }
                        else if("4".equals(vipLevel)) {
                            isVipView.setImageResource(R.drawable.vip4_0);
                        }

                        isVipView.setVisibility(View.VISIBLE);
                        isVipView.setOnClickListener(VipClickListener.create(ActViewUser.this));

                        nameView.setTextColor(getResources().getColor(R.color.color_vip));
                        headView.setTag("vip");
                    }
                    else {
                        isVipView.setVisibility(View.GONE);
                        headView.setTag(null);
                    }
                }

                if("1".equals(user.isDaren)) {
                    isDarenView.setVisibility(View.VISIBLE);
                }
                else {
                    isDarenView.setVisibility(View.GONE);
                }
            }

            if("1".equals(post.matchTag)) {
                view.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
            }
            else {
                view.findViewById(R.id.ismatch).setVisibility(View.GONE);
            }

            // Both icons carry the post. Their listeners store it in currentPost before opening a
            // popup.
            actionTag.setTag(post);
            actionTag.setOnClickListener(new ViewUserActionTagListener(this));

            reportTag.setTag(post);
            reportTag.setOnClickListener(new ViewUserReportTagListener(this));

            // 显示排行情况
            if(! TextUtils.isEmpty(post.weekRanking)) {
                rankingsView.setVisibility(View.VISIBLE);
                zhoubangView.setVisibility(View.VISIBLE);
                zhoubangView.setText(getString(R.string.format_zhoubang_ranking, post.weekRanking));
            }
            else {
                zhoubangView.setVisibility(View.GONE);
            }

            if(! TextUtils.isEmpty(post.monthRanking)) {
                rankingsView.setVisibility(View.VISIBLE);
                yuebangView.setVisibility(View.VISIBLE);
                yuebangView.setText(getString(R.string.format_yuebang_ranking, post.monthRanking));
            }
            else {
                yuebangView.setVisibility(View.GONE);
            }

            // 显示大师标签
            if(user != null) {
                // Tags parsed from isExpert fill at most four icons; any further tags are ignored.
                ArrayList<NumberTag> dashiTags = NumberTag.parseList(user.isExpert);

                final ArrayList<ImageView> dashiViews = new ArrayList<ImageView>();
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_1));
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_2));
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_3));
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_4));

                for (ImageView dashiView : dashiViews) {
                    dashiView.setVisibility(View.GONE);
                }

                if(dashiTags != null && dashiTags.size() != 0) {
                    rankingsView.setVisibility(View.VISIBLE);
                    for(int i = 0; i < dashiTags.size() && i < dashiViews.size(); i ++) {
                        dashiViews.get(i).setImageResource(dashiTags.get(i).iconResId);
                        dashiViews.get(i).setVisibility(View.VISIBLE);
                        dashiViews.get(i).setTag(R.id.tag_data_first, dashiTags.get(i));
                        dashiViews.get(i).setOnClickListener(MoreClickListener.newInstance(ActViewUser.this));
                    }
                }
            }

            // The return rate is shown only when its integer part is above zero. "12.5" shows
            // "12.5%"; "0.8" and a non-number are hidden.
            if(! TextUtils.isEmpty(post.profitRate)) {
                int rate = -1;
                try {
                    rate = (int)Float.parseFloat(post.profitRate);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                if(rate > 0) {
                    huibaoView.setVisibility(View.VISIBLE);
                    huibaoView.setText(getString(R.string.format_huibaolv, post.profitRate + "%"));
                }
                else {
                    huibaoView.setVisibility(View.GONE);
                }
            }
            else {
                huibaoView.setVisibility(View.GONE);
            }

            // showTitlePrefix is false on this page, so the title is only the issue text. Types
            // "1", "2", "3" and "5" would otherwise add a prefix.
            String titlePrefix = "";
            if(showTitlePrefix) {
                if("1".equals(post.type)) {
                    titlePrefix = getString(R.string.str_post_prefix_yuce);
                }
                else if("2".equals(post.type)) {
                    titlePrefix = getString(R.string.str_post_prefix_tuzhi);
                }
                else if("3".equals(post.type)) {
                    titlePrefix = getString(R.string.str_post_prefix_youmo);
                }
                else if("5".equals(post.type)) {
                    titlePrefix = getString(R.string.str_post_prefix_laomuji);
                }
            }
            titleView.setText("第" + post.issue + "期" + titlePrefix);
            // time holds epoch milliseconds as text. A missing or bad value leaves the time blank.
            try {
                timeView.setText(DateUtils.formatTimeSmart(Long.parseLong(post.time), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
            }
            catch(Exception e) {
                timeView.setText("");
                e.printStackTrace();
            }
            contentView.setText(post.content);
            if(TextUtils.isEmpty(post.content)) {
                contentView.setVisibility(View.GONE);
            }
            else {
                contentView.setVisibility(View.VISIBLE);
            }

            // The reward button carries the author and appears only when the author's reward is
            // "1".
            final View actionRewardView = view.findViewById(R.id.action_reward);
            actionRewardView.setTag(user);

            ImageView rewardImgView = (ImageView)view.findViewById(R.id.reward_img);

            if(user != null && "1".equals(user.reward)) {
                actionRewardView.setVisibility(View.VISIBLE);
                actionRewardView.setOnClickListener(new ViewUserItemRewardListener(this));
                rewardImgView.setImageResource(R.drawable.item_user_reward_selector);
            }
            else {
                actionRewardView.setVisibility(View.GONE);
                actionRewardView.setOnClickListener(null);
                rewardImgView.setImageResource(R.drawable.user_reward_1);
            }

            final View zanView = view.findViewById(R.id.action_zan);
            final TextView zanCountView = (TextView)view.findViewById(R.id.zan_count);
            final ImageView zan_img = (ImageView)zanView.findViewById(R.id.zan_img);

            zanView.setTag(post);
            // A like already marked on the device shows the highlighted icon and drops the
            // listener, so the post cannot be liked twice from this row.
            if("1".equals(UserSession.getSocialActionState(1, post.rid))) {
                zanView.setOnClickListener(null);
                zan_img.setImageResource(R.drawable.zan_1);
                zanCountView.setTextColor(colorZan);
            }
            else {
                zanView.setOnClickListener(zanClick);
                zan_img.setImageResource(R.drawable.zan_0);
                zanCountView.setTextColor(colorText);
            }

            if(! TextUtils.isEmpty(post.goodTimes)) {
                zanCountView.setText(post.goodTimes);
            }
            else {
                zanCountView.setText("0");
            }

            final View replyView = view.findViewById(R.id.action_comment);
            final TextView replyCountView = (TextView)view.findViewById(R.id.comment_count);
            replyView.setTag(post);

            if(! TextUtils.isEmpty(post.commentTimes)) {
                replyCountView.setText(post.commentTimes);
            }
            else {
                replyCountView.setText("0");
            }

            replyView.setOnClickListener(replyClick);

            // A payState of "2" or "3", on the post or on its first append, marks commenting as
            // closed. The block below applies this to the reply button and the action bar.
            boolean replyEnable = true;
            if(("2".equals(post.payState) || "3".equals(post.payState))) {
                replyEnable = false;
            }

            boolean appendReplyEnable = true;
            if(post.postAppends != null && post.postAppends.size() != 0) {
                if("2".equals(post.postAppends.get(0).payState) || "3".equals(post.postAppends.get(0).payState)) {
                    appendReplyEnable = false;
                }
            }

            // While lotteryNumbers is empty, the pay states alone decide. Once lotteryNumbers is
            // set, matched can also reopen commenting, because the test reads (replyEnable &&
            // appendReplyEnable) || matched.
            if(TextUtils.isEmpty(post.num)) {
                if(replyEnable && appendReplyEnable) {
                    replyView.setOnClickListener(replyClick);
                    actionPart.setVisibility(View.VISIBLE);
                }
                else {
                    // 隐藏的心水禁止创建评论
                    replyView.setOnClickListener(null);
                    actionPart.setVisibility(View.GONE);
                }
            }
            else {
                if(replyEnable && appendReplyEnable || post.matched) {
                    replyView.setOnClickListener(replyClick);
                    actionPart.setVisibility(View.VISIBLE);
                }
                else {
                    actionPart.setVisibility(View.GONE);
                }
            }

            // Locked post without num: both menus are hidden and only the pay button remains,
            // showing the price. Its first and second tags both hold the post's rid, and
            // ViewUserPayButtonListener passes them on. Pictures, the action bar and the row click
            // are removed; the append section is decided again below.
            if("2".equals(post.payState) && TextUtils.isEmpty(post.num)) {
                actionTag.setVisibility(View.GONE);
                reportTag.setVisibility(View.GONE);

                btn_pay.setVisibility(View.VISIBLE);
                pay_desc.setText(getString(R.string.format_pay_price_tag, post.price));

                btn_pay.setTag(post);
                btn_pay.setTag(R.id.tag_data_first, post.rid);
                btn_pay.setTag(R.id.tag_data_second, post.rid);

                btn_pay.setOnClickListener(new ViewUserPayButtonListener(this));

                imgContainerView.setVisibility(View.GONE);
                imgPayPart.setVisibility(View.GONE);

                view.setOnClickListener(null);

                view.findViewById(R.id.action_part_new).setVisibility(View.GONE);
                view.findViewById(R.id.appendPart).setVisibility(View.GONE);
            }
            else {
                btn_pay.setVisibility(View.GONE);

                // Picture paywall, shown only when payState is not "3", num is empty and
                // imgPayState is "2". The four tags carry rid, rid, picture price and imgPayState
                // for ViewUserPayListener.
                if(! "3".equals(post.payState) && TextUtils.isEmpty(post.num) && "2".equals(post.imgPayState)) {
                    imgPayPart.setVisibility(View.VISIBLE);

                    if("2".equals(post.imgPayState)) {
                        imgIcon.setImageResource(R.drawable.img_pay_gui);
                        imgDesc.setText(R.string.str_chakanguilv);
                    }
                    else if("3".equals(post.imgPayState)) {
                        imgIcon.setImageResource(R.drawable.img_pay_tu);
                        imgDesc.setText(R.string.str_chakantuzhi);
                    }

                    imgPayPart.setTag(post);
                    imgPayPart.setTag(R.id.tag_data_first, post.rid);
                    imgPayPart.setTag(R.id.tag_data_second, post.rid);
                    imgPayPart.setTag(R.id.tag_data_third, post.imgPrice);
                    imgPayPart.setTag(R.id.tag_data_forth, post.imgPayState);

                    imgPayPart.setOnClickListener(payClick);
                    imgContainerView.setVisibility(View.GONE);
                }
                else {
                    imgPayPart.setVisibility(View.GONE);

                    // Used slots are shown and the rest of the eight made invisible, so the grid
                    // keeps its width. With four or fewer pictures the second row is removed. For
                    // example, 3 pictures show slots 1 to 3, leave slot 4 invisible and remove
                    // slots 5 to 8.
                    if(post.images == null || post.images.size() == 0) {
                        imgContainerView.setVisibility(View.GONE);
                    }
                    else {
                        imgContainerView.setVisibility(View.VISIBLE);
                        for(int i = 0; i < post.images.size(); i ++) {
                            ImageRef image = post.images.get(i);
                            imageViews.get(i).setVisibility(View.VISIBLE);
                            cacheLoader.display(image.url, imageViews.get(i), cacheLoader.new DisplayOptions(R.drawable.no_image, -1, -1, image.etag));
                        }
                        for(int i = post.images.size(); i < 8; i ++) {
                            imageViews.get(i).setVisibility(View.INVISIBLE);
                        }

                        if(post.images.size() <= 4) {
                            for(int i = 4; i < 8; i ++) {
                                imageViews.get(i).setVisibility(View.GONE);
                            }
                        }
                    }

                    // Each picture carries the whole list and its own index, so a tap opens the
                    // viewer at that picture.
                    if(post.images != null) {
                        for(int i = 0; i < post.images.size(); i ++) {
                            ImageView imgView = imageViews.get(i);
                            imgView.setTag(post.images);
                            imgView.setTag(R.id.tag_data_first, Integer.valueOf(i));
                            imgView.setOnClickListener(imageClick);
                        }
                    }
                }
            }

            // 追加信息处理部分
            view.findViewById(R.id.appendPart).setVisibility(View.GONE);
            // Only the first append is drawn; any others are not shown in the row.
            if(post.postAppends != null && post.postAppends.size() > 0) {
                final Post append = post.postAppends.get(0);

                view.findViewById(R.id.appendPart).setVisibility(View.VISIBLE);
                TextView appendTimeView = (TextView)view.findViewById(R.id.appendTime);
                TextView appendContentView = (TextView)view.findViewById(R.id.appendContent);
                final View appendBtn_pay = view.findViewById(R.id.append_btn_pay);
                final TextView append_pay_desc = (TextView)view.findViewById(R.id.append_pay_desc);
                final View appendImgPayPart = view.findViewById(R.id.appendimgPayPart);
                final ImageView appendImgIcon = (ImageView)view.findViewById(R.id.appendimg_pay_img);
                final TextView appendImgDesc = (TextView)view.findViewById(R.id.appendimg_pay_tv);
                final View appendAuditingTagView = view.findViewById(R.id.append_isauditing);
                final View appenDdeleteTagView = view.findViewById(R.id.append_delete);
                final TableLayout appendImgContainerView = (TableLayout)view.findViewById(R.id.appendContainer);
                final ImageView appendImg1 = (ImageView)view.findViewById(R.id.appendImg1);
                final ImageView appendImg2 = (ImageView)view.findViewById(R.id.appendImg2);
                final ImageView appendImg3 = (ImageView)view.findViewById(R.id.appendImg3);
                final ImageView appendImg4 = (ImageView)view.findViewById(R.id.appendImg4);
                final ImageView appendImg5 = (ImageView)view.findViewById(R.id.appendImg5);
                final ImageView appendImg6 = (ImageView)view.findViewById(R.id.appendImg6);
                final ImageView appendImg7 = (ImageView)view.findViewById(R.id.appendImg7);
                final ImageView appendImg8 = (ImageView)view.findViewById(R.id.appendImg8);
                final ArrayList<ImageView> appendImageViews = new ArrayList<ImageView>();
                appendImageViews.add(appendImg1); appendImageViews.add(appendImg2); appendImageViews.add(appendImg3);
                appendImageViews.add(appendImg4); appendImageViews.add(appendImg5); appendImageViews.add(appendImg6);
                appendImageViews.add(appendImg7); appendImageViews.add(appendImg8);

                try {
                    appendTimeView.setText(DateUtils.formatTimeSmart(Long.parseLong(append.pubTime), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
                }
                catch(Exception e) {
                    appendTimeView.setText("");
                    e.printStackTrace();
                }
                appendContentView.setText(append.content);
                if(TextUtils.isEmpty(append.content)) {
                    appendContentView.setVisibility(View.GONE);
                }
                else {
                    appendContentView.setVisibility(View.VISIBLE);
                }

                // An append is locked by its own payState but by the post's num. Its pay button
                // carries the post's rid, the append's resourceId and the post itself.
                if("2".equals(append.payState) && TextUtils.isEmpty(post.num)) {
                    appendBtn_pay.setVisibility(View.VISIBLE);
                    append_pay_desc.setText(getString(R.string.format_pay_price_tag, append.price));

                    appendBtn_pay.setTag(append);
                    appendBtn_pay.setTag(R.id.tag_data_first, post.rid);
                    appendBtn_pay.setTag(R.id.tag_data_second, append.resourceId);
                    appendBtn_pay.setTag(R.id.tag_data_third, post);

                    appendBtn_pay.setOnClickListener(new ViewUserAppendPayListener(this));

                    appendImgPayPart.setVisibility(View.GONE);
                    appendImgContainerView.setVisibility(View.GONE);
                }
                else {
                    appendBtn_pay.setVisibility(View.GONE);

                    // The append's picture paywall is checked against the append's own num.
                    if(! "3".equals(append.payState) && TextUtils.isEmpty(append.num) && "2".equals(append.imgPayState)) {
                        appendImgPayPart.setVisibility(View.VISIBLE);

                        if("2".equals(append.imgPayState)) {
                            appendImgIcon.setImageResource(R.drawable.img_pay_gui);
                            appendImgDesc.setText(R.string.str_chakanguilv);
                        }
                        else if("3".equals(append.imgPayState)) {
                            appendImgIcon.setImageResource(R.drawable.img_pay_tu);
                            appendImgDesc.setText(R.string.str_chakantuzhi);
                        }

                        appendImgPayPart.setTag(post);
                        appendImgPayPart.setTag(R.id.tag_data_first, post.rid);
                        appendImgPayPart.setTag(R.id.tag_data_second, append.resourceId);
                        appendImgPayPart.setTag(R.id.tag_data_third, append.imgPrice);
                        appendImgPayPart.setTag(R.id.tag_data_forth, append.imgPayState);

                        appendImgPayPart.setOnClickListener(payClick);
                        appendImgContainerView.setVisibility(View.GONE);
                    }
                    else {
                        appendImgPayPart.setVisibility(View.GONE);

                        // Thumbnails are drawn, but a tap opens imageList, the append's full
                        // pictures.
                        if(append.thumbList == null || append.thumbList.size() == 0) {
                            appendImgContainerView.setVisibility(View.GONE);
                        }
                        else {
                            appendImgContainerView.setVisibility(View.VISIBLE);
                            for(int i = 0; i < append.thumbList.size(); i ++) {
                                ImageRef image = append.thumbList.get(i);
                                appendImageViews.get(i).setVisibility(View.VISIBLE);
                                cacheLoader.display(image.url, appendImageViews.get(i), cacheLoader.new DisplayOptions(R.drawable.no_image, -1, -1, image.etag));
                            }
                            for(int i = append.thumbList.size(); i < 8; i ++) {
                                appendImageViews.get(i).setVisibility(View.INVISIBLE);
                            }

                            if(append.thumbList.size() <= 4) {
                                for(int i = 4; i < 8; i ++) {
                                    appendImageViews.get(i).setVisibility(View.GONE);
                                }
                            }
                        }

                        if(append.imageList != null) {
                            for(int i = 0; i < append.imageList.size(); i ++) {
                                ImageView imgView = appendImageViews.get(i);
                                imgView.setTag(append.imageList);
                                imgView.setTag(R.id.tag_data_first, Integer.valueOf(i));
                                imgView.setOnClickListener(imageClick);
                            }
                        }
                    }
                }

                // An append in state "2" shows its review and delete tags. Delete sends the
                // append's resourceId.
                if("2".equals(append.state)) {
                    appendAuditingTagView.setVisibility(View.VISIBLE);
                    appenDdeleteTagView.setVisibility(View.VISIBLE);
                    appenDdeleteTagView.setTag(R.id.tag_data_first, append);
                    appenDdeleteTagView.setOnClickListener(new ViewUserAppendDeleteListener(this));
                }
            }
            else {
                view.findViewById(R.id.appendPart).setVisibility(View.GONE);
            }

            // A post in state "2" cannot be commented on or reported, and it shows the review and
            // delete tags.
            if("2".equals(post.state)) {
                replyView.setOnClickListener(null);

                auditingTagView.setVisibility(View.VISIBLE);
                deleteTagView.setVisibility(View.VISIBLE);
                reportTag.setVisibility(View.GONE);
                actionTag.setVisibility(View.GONE);

                deleteTagView.setTag(R.id.tag_data_first, post);
                deleteTagView.setOnClickListener(new ViewUserPostDeleteListener(this));
            }
            else {
                auditingTagView.setVisibility(View.GONE);
                deleteTagView.setVisibility(View.GONE);
            }

            View commentLine_1 = view.findViewById(R.id.comment_line_1);
            View commentLine_2 = view.findViewById(R.id.comment_line_2);
            View commentLine_3 = view.findViewById(R.id.comment_line_3);
            View commentLine_4 = view.findViewById(R.id.comment_line_4);
            View commentLine_5 = view.findViewById(R.id.comment_line_5);

            View commentLine_more = view.findViewById(R.id.comment_line_more);
            commentLine_more.setTag(post);
            commentLine_more.setOnClickListener(commentMoreClick);

            // All five comment lines and the more row start hidden and are shown only as they are
            // filled.
            commentLine_1.setVisibility(View.GONE);
            commentLine_2.setVisibility(View.GONE);
            commentLine_3.setVisibility(View.GONE);
            commentLine_4.setVisibility(View.GONE);
            commentLine_5.setVisibility(View.GONE);
            commentLine_more.setVisibility(View.GONE);

            ArrayList<View> lineViews = new ArrayList<View>();
            lineViews.add(commentLine_1);
            lineViews.add(commentLine_2);
            lineViews.add(commentLine_3);
            lineViews.add(commentLine_4);
            lineViews.add(commentLine_5);

            // Up to five comments are shown. The more row appears when the post has five or more.
            if(post.comments != null) {
                for(int iC = 0; iC < 5; iC ++) {
                    if(iC >= post.comments.size()) {
                        break;
                    }

                    View lineView = lineViews.get(iC);
                    Comment comment = post.comments.get(iC);

                    final TextView oriName = (TextView)lineView.findViewById(R.id.ori_name);
                    final TextView oriFloor = (TextView)lineView.findViewById(R.id.ori_floor);
                    final TextView oriContent = (TextView)lineView.findViewById(R.id.ori_content);

                    // A comment without a user is drawn with an empty user. The VIP color wins
                    // over the sex color.
                    if(comment.info != null) {
                        UserInfo2 infoUser = comment.info.user != null ? comment.info.user : new UserInfo2();
                        oriName.setText(infoUser.name2);
                        if("2".equals(infoUser.sex2)) {
                            oriName.setTextColor(colorFemale);
                        }
                        else {
                            oriName.setTextColor(colorMale);
                        }
                        if("1".equals(infoUser.isVip)) {
                            oriName.setTextColor(colorVip);
                        }

                        oriFloor.setText("(" + comment.info.floor + "楼)");
                        oriContent.setText(FaceManager.getInstance().toExpressionText(ActViewUser.this, comment.info.comment));
                    }

                    // The answered comment is appended after the text as a highlighted "//@name",
                    // followed by its floor and its expression text.
                    if(comment.atInfo != null) {
                        SpannableString atNameStr = new SpannableString("//@" + (comment.atInfo.user != null ? comment.atInfo.user.name2 : ""));
                        atNameStr.setSpan(new ForegroundColorSpan(colorNameHighlight), 0, atNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString atContentStr = FaceManager.getInstance().toExpressionText(ActViewUser.this, comment.atInfo.comment);

                        oriContent.append(atNameStr);
                        oriContent.append("(" + comment.atInfo.floor + "楼)");
                        oriContent.append(atContentStr);
                    }

                    lineView.setVisibility(View.VISIBLE);
                }

                if(post.comments.size() < 5) {
                    commentLine_more.setVisibility(View.GONE);
                }
                else {
                    commentLine_more.setVisibility(View.VISIBLE);
                }
            }

            // On the comments tab the action bar is always hidden.
            if(tab == 1) {
                view.findViewById(R.id.action_part_new).setVisibility(View.GONE);
            }

            // The menu icons stay only when the post's payState is "0" or "1" and the first
            // append, if any, is also "0" or "1". A post at "1" with an append at "2" hides them.
            if("0".equals(post.payState) || "1".equals(post.payState)) {
                if(post.postAppends != null && post.postAppends.size() > 0) {
                    Post append = post.postAppends.get(0);
                    if(! ("0".equals(append.payState) || "1".equals(append.payState))) {
                        actionTag.setVisibility(View.GONE);
                        reportTag.setVisibility(View.GONE);
                    }
                }
            }
            else {
                actionTag.setVisibility(View.GONE);
                reportTag.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Issue row: the issue and, when num is set, the numbers; otherwise a fixed placeholder.
         */
        private View createIssueView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.view_user_issue, parent, false);

            TextView issueView = (TextView)view.findViewById(R.id.issue);
            TextView numbersView = (TextView)view.findViewById(R.id.numbers);

            IssueDetail post = (IssueDetail)getItem(position);
            issueView.setText("第" + post.issue + "期");
            if(post.num != null && !TextUtils.isEmpty(post.num)) {
                numbersView.setText(post.num);
            }
            else {
                numbersView.setText("待开奖");
            }

            return view;
        }

        /**
         * Builds the header from userInfo and the current tab and sub-tab.
         */
        private View createHeaderView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_user_head_part, parent, false);

            TextView nameView = (TextView)view.findViewById(R.id.name);
            ImageView headView = (ImageView)view.findViewById(R.id.head);
            ImageView isVipView = (ImageView)view.findViewById((R.id.isvip));
            ImageView isDarenView = (ImageView)view.findViewById((R.id.isdaren));
            ImageView isZuanshiVipView = (ImageView)view.findViewById((R.id.iszuanshivip));
            TextView atteView = (TextView)view.findViewById(R.id.atte);
            TextView fansView = (TextView)view.findViewById(R.id.fans);

            View myPostedView = view.findViewById(R.id.my_posted);
            View myPostedSelectedView = view.findViewById(R.id.my_posted_selected);
            TextView myPostedTagView = (TextView)view.findViewById(R.id.my_posted_tag);

            View myCommentView = view.findViewById(R.id.my_comment);
            View myCommentSelectedView = view.findViewById(R.id.my_comment_selected);
            TextView myCommentTagView = (TextView)view.findViewById(R.id.my_comment_tag);

            View myScoreView = view.findViewById(R.id.my_score);
            View myScoreSelectedView = view.findViewById(R.id.my_score_selected);
            TextView myScoreTagView = (TextView)view.findViewById(R.id.my_score_tag);

            final ImageView actionButton = (ImageView)view.findViewById(R.id.btn_action);
            final TextView countView = (TextView)view.findViewById(R.id.count);
            final View subTabView = view.findViewById(R.id.ll_subType);

            int[] screenSize = DeviceUtils.getScreenSize(ActViewUser.this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)headView.getLayoutParams();
            // The head size scales with the screen at 124 per 640 of width. A 1080-pixel screen
            // gives 124 × 1080 / 640 = 209 pixels per side.
            lp.width = (int)(124 * screenSize[0] / 640.0);
            lp.height = (int)(124 * screenSize[0] / 640.0);

            // No follow button appears before the user is loaded (empty userPk2) or on the own
            // page. rel "1" or "2" gives the followed image and unfollow; an empty rel or "0"
            // gives follow.
            if(TextUtils.isEmpty(userInfo.userPk2) || UserSession.getUserId().equals(userInfo.userPk2)) {
                actionButton.setVisibility(View.GONE);
            }
            else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTag(userInfo);
                if("1".equals(userInfo.rel) || "2".equals(userInfo.rel)) {
                    actionButton.setImageResource(R.drawable.item_view_user_already_atte_selector);
                    actionButton.setOnClickListener(unfollowClick);
                }
                else if(TextUtils.isEmpty(userInfo.rel) || "0".equals(userInfo.rel)) {
                    actionButton.setImageResource(R.drawable.item_view_user_add_atte_selector);
                    actionButton.setOnClickListener(followClick);
                }
            }

            nameView.setText(userInfo.name2);

            if("2".equals(userInfo.sex2)) {
                nameView.setTextColor(colorFemale);
            }
            else {
                nameView.setTextColor(colorMale);
            }

            // The head opens its picture or the profile only when a picture URL exists.
            if(! TextUtils.isEmpty(userInfo.ossThumb.url)) {
                headCache.display(userInfo.ossThumb.url, headView, headCache.new DisplayOptions(R.drawable.default_head, -1, -1, userInfo.ossThumb.etag));
                headView.setTag(R.id.tag_data_first, userInfo);
                headView.setOnClickListener(tagClick);
            }
            else if(! TextUtils.isEmpty(userInfo.ossHead.url)) {
                headCache.display(userInfo.ossHead.url, headView, headCache.new DisplayOptions(R.drawable.default_head, -1, -1, userInfo.ossHead.etag));
                headView.setTag(R.id.tag_data_first, userInfo);
                headView.setOnClickListener(tagClick);
            }
            else {
                headView.setImageResource(R.drawable.default_head);
            }

            if("1".equals(userInfo.isDiamond)) {
                isZuanshiVipView.setVisibility(View.VISIBLE);
                isVipView.setVisibility(View.GONE);
            }
            else {
                isZuanshiVipView.setVisibility(View.GONE);

                if("1".equals(userInfo.isVip)) {
                    String vipLevel = userInfo.vipLevel;
                    if("0".equals(vipLevel)) {
                        isVipView.setImageResource(R.drawable.vip1_0);
                    }
                    else if("1".equals(vipLevel)) {
                        isVipView.setImageResource(R.drawable.vip1_0);
                    }
                    else if("2".equals(vipLevel)) {
                        isVipView.setImageResource(R.drawable.vip2_0);
                    }
                    else if("3".equals(vipLevel)) {
                        isVipView.setImageResource(R.drawable.vip3_0);
                    }
                    else if("4".equals(vipLevel)) {
                        isVipView.setImageResource(R.drawable.vip4_0);
                    }

                    isVipView.setVisibility(View.VISIBLE);
                    isVipView.setOnClickListener(VipClickListener.create(ActViewUser.this));

                    nameView.setTextColor(getResources().getColor(R.color.color_vip));
                }
                else {
                    isVipView.setVisibility(View.GONE);
                }
            }

            if("1".equals(userInfo.isDaren)) {
                isDarenView.setVisibility(View.VISIBLE);
            }
            else {
                isDarenView.setVisibility(View.GONE);
            }

            if(userInfo != null) {
                ArrayList<NumberTag> dashiTags = NumberTag.parseList(userInfo.isExpert);

                final ArrayList<ImageView> dashiViews = new ArrayList<ImageView>();
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_1));
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_2));
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_3));
                dashiViews.add((ImageView)view.findViewById(R.id.dashi_4));

                for (ImageView dashiView : dashiViews) {
                    dashiView.setVisibility(View.GONE);
                }

                if(dashiTags != null && dashiTags.size() != 0) {
                    for(int i = 0; i < dashiTags.size() && i < dashiViews.size(); i ++) {
                        dashiViews.get(i).setImageResource(dashiTags.get(i).iconResId);
                        dashiViews.get(i).setVisibility(View.VISIBLE);
                        dashiViews.get(i).setTag(R.id.tag_data_first, dashiTags.get(i));
                        dashiViews.get(i).setOnClickListener(MoreClickListener.newInstance(ActViewUser.this));
                    }
                }
            }

            // Counts are shown with fixed prefixes. Tapping them opens the attention and fans
            // lists of the shown user.
            atteView.setText("关注 " + userInfo.attentionCount);
            fansView.setText("粉丝 " + userInfo.fans);

            atteView.setOnClickListener(new ViewUserAtteListener(this));
            fansView.setOnClickListener(new ViewUserFansListener(this));

            myPostedView.setOnClickListener(postedClick);
            myCommentView.setOnClickListener(commentClick);
            myScoreView.setOnClickListener(scoreClick);

            // The new mark on the score tab stays until that tab has been opened once.
            if(! AppPreferences.isMyScoreViewed()) {
                myScoreView.findViewById(R.id.tag_new).setVisibility(View.VISIBLE);
            }
            else {
                myScoreView.findViewById(R.id.tag_new).setVisibility(View.GONE);
            }

            // The own page gets the labels named with "my_", and another user's page the labels
            // named with "ta_".
            if(UserSession.getUserId().equals(userUpk)) {
                myPostedTagView.setText(R.string.my_posted_title);
                myCommentTagView.setText(R.string.my_comment_title);
                myScoreTagView.setText(R.string.my_score_title);
            }
            else {
                myPostedTagView.setText(R.string.ta_posted_title);
                myCommentTagView.setText(R.string.ta_comment_title);
                myScoreTagView.setText(R.string.ta_score_title);
            }

            // The selected tab gets the bar and the highlight color. Tab 0 shows the post count,
            // tab 1 an empty count, and tab 2 hides the count and shows the sub-tab row.
            if(tab == 0) {
                myPostedSelectedView.setVisibility(View.VISIBLE);
                myPostedTagView.setTextColor(getResources().getColor(R.color.main_base_v7));

                myCommentSelectedView.setVisibility(View.GONE);
                myCommentTagView.setTextColor(getResources().getColor(R.color.text_color_level_1));

                myScoreSelectedView.setVisibility(View.GONE);
                myScoreTagView.setTextColor(getResources().getColor(R.color.text_color_level_1));

                countView.setText(String.format(getString(R.string.format_total_post), userInfo.postCount));
                countView.setVisibility(View.VISIBLE);
                subTabView.setVisibility(View.GONE);
            }
            else if(tab == 1) {
                myPostedSelectedView.setVisibility(View.GONE);
                myPostedTagView.setTextColor(getResources().getColor(R.color.text_color_level_1));

                myCommentSelectedView.setVisibility(View.VISIBLE);
                myCommentTagView.setTextColor(getResources().getColor(R.color.main_base_v7));

                myScoreSelectedView.setVisibility(View.GONE);
                myScoreTagView.setTextColor(getResources().getColor(R.color.text_color_level_1));

                countView.setText("");
                countView.setVisibility(View.VISIBLE);
                subTabView.setVisibility(View.GONE);
            }
            else if(tab == 2) {
                myPostedSelectedView.setVisibility(View.GONE);
                myPostedTagView.setTextColor(getResources().getColor(R.color.text_color_level_1));

                myCommentSelectedView.setVisibility(View.GONE);
                myCommentTagView.setTextColor(getResources().getColor(R.color.text_color_level_1));

                myScoreSelectedView.setVisibility(View.VISIBLE);
                myScoreTagView.setTextColor(getResources().getColor(R.color.main_base_v7));

                countView.setText("");
                countView.setVisibility(View.GONE);
                subTabView.setVisibility(View.VISIBLE);

                final TextView tag_1 = (TextView)subTabView.findViewById(R.id.tag_1);
                final TextView tag_2 = (TextView)subTabView.findViewById(R.id.tag_2);
                final TextView tag_3 = (TextView)subTabView.findViewById(R.id.tag_3);
                // Each sub-tab label carries the sub-tab row as its tag.
                tag_1.setTag(subTabView);
                tag_2.setTag(subTabView);
                tag_3.setTag(subTabView);

                tag_1.setOnClickListener(tag1Listener);
                tag_2.setOnClickListener(tag2Listener);
                tag_3.setOnClickListener(tag3Listener);

                ColorStateList csl = null;

                try {
                    csl = getResources().getColorStateList(R.color.text_color_level_2_or_reverse_selector);
                }
                catch (Exception e) {

                }

                // The selected sub-tab gets white text and the selected background; the others get
                // the selector colors and no background.
                if(subTab == 0) {
                    tag_1.setTextColor(getResources().getColor(R.color.white));
                    tag_1.setBackgroundResource(R.drawable.bg_tag_selected);

                    tag_2.setTextColor(csl);
                    tag_2.setBackgroundResource(0);
                    tag_3.setTextColor(csl);
                    tag_3.setBackgroundResource(0);
                }
                else if(subTab == 1) {
                    tag_1.setTextColor(csl);
                    tag_1.setBackgroundResource(0);

                    tag_2.setTextColor(getResources().getColor(R.color.white));
                    tag_2.setBackgroundResource(R.drawable.bg_tag_selected);

                    tag_3.setTextColor(csl);
                    tag_3.setBackgroundResource(0);
                }
                else if(subTab == 2) {
                    tag_1.setTextColor(csl);
                    tag_1.setBackgroundResource(0);

                    tag_2.setTextColor(csl);
                    tag_2.setBackgroundResource(0);

                    tag_3.setTextColor(getResources().getColor(R.color.white));
                    tag_3.setBackgroundResource(R.drawable.bg_tag_selected);
                }
            }

            return view;
        }

        public View createYuebangEmptyView(ViewGroup parent, int position) {
            return inflater.inflate(R.layout.gerennengli_yuebang_empty, parent, false);
        }

        public View createZhoubangEmptyView(ViewGroup parent, int position) {
            return inflater.inflate(R.layout.gerennengli_zhoubang_empty, parent, false);
        }

        /**
         * Own-page rows add the requirement text, replaced by a fixed label when isDashi is "1".
         * Both variants tag the row with the item and the header user for ActDashiDetail.
         */
        public View createAbilityView(ViewGroup parent, int position) {
            if(UserSession.getUserId().equals(userUpk)) {
                View view = inflater.inflate(R.layout.gerennengli_item_self, parent, false);
                AbilityItem item = (AbilityItem)getItem(position);

                TextView tvPosition = (TextView)view.findViewById(R.id.tvPos);
                TextView score = (TextView)view.findViewById(R.id.score);
                TextView max = (TextView)view.findViewById(R.id.max);
                TextView huibaolv = (TextView)view.findViewById(R.id.huibaolv);
                TextView yaoqiu = (TextView)view.findViewById(R.id.yaoqiu);
                TextView yijingshidashi = (TextView)view.findViewById(R.id.yijingshidashi);

                tvPosition.setText("" + item.positionDesc);
                score.setText("" + item.score);
                max.setText("" + item.maxScore);
                huibaolv.setText(item.returnRate + "%");
                yaoqiu.setText("" + item.demand);

                if("1".equals(item.isDashi)) {
                    yijingshidashi.setVisibility(View.VISIBLE);
                    yaoqiu.setVisibility(View.GONE);
                }
                else {
                    yijingshidashi.setVisibility(View.GONE);
                    yaoqiu.setVisibility(View.VISIBLE);
                }

                view.setTag(R.id.tag_data_first, item);
                view.setTag(R.id.tag_data_second, userInfo);

                view.setOnClickListener(new ViewUserSelfAbilityListener(this));

                return view;
            }
            else {
                View view = inflater.inflate(R.layout.gerennengli_item_other, parent, false);

                AbilityItem item = (AbilityItem)getItem(position);

                TextView tvPosition = (TextView)view.findViewById(R.id.tvPos);
                TextView score = (TextView)view.findViewById(R.id.score);
                TextView max = (TextView)view.findViewById(R.id.max);
                TextView huibaolv = (TextView)view.findViewById(R.id.huibaolv);

                tvPosition.setText("" + item.positionDesc);
                score.setText("" + item.score);
                max.setText("" + item.maxScore);
                huibaolv.setText(item.returnRate + "%");

                view.setTag(R.id.tag_data_first, item);
                view.setTag(R.id.tag_data_second, userInfo);

                view.setOnClickListener(new ViewUserOtherAbilityListener(this));

                return view;
            }
        }

        /**
         * Tapping the empty ability row sends 4, which reloads the score tab.
         */
        public View createAbilityEmptyView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.gerennengli_empty, parent, false);

            view.setOnClickListener(new ViewUserAbilityEmptyListener(this));

            return view;
        }

        public View createAbilityHeaderView(ViewGroup parent, int position) {
            if(UserSession.getUserId().equals(userUpk)) {
                return inflater.inflate(R.layout.gerennengli_header_self, parent, false);
            }
            else {
                return inflater.inflate(R.layout.gerennengli_header_other, parent, false);
            }
        }

        public View createAbilityFooterView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.gerennengli_footer, parent, false);

            view.setOnClickListener(new ViewUserAbilityFooterListener(this));

            return view;
        }

        /**
         * Month rows tag themselves with "2" and week rows with "1"; that type is passed on to the
         * history screen.
         */
        public View createMonthHistoryView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.view_user_month_history_item, parent, false);

            TextView title = (TextView)view.findViewById(R.id.title);
            TextView desc = (TextView)view.findViewById(R.id.desc);
            TextView ranking = (TextView)view.findViewById(R.id.ranking);

            RankingItem item = (RankingItem)getItem(position);
            title.setText(item.title);
            desc.setText(item.desc);
            if(! TextUtils.isEmpty(item.ranking)) {
                ranking.setText(getString(R.string.str_ranking_prefix) + item.ranking);
            }
            else {
                ranking.setText("");
            }

            view.setTag(item);
            view.setTag(R.id.tag_data_first, "2");
            view.setOnClickListener(historyClick);

            return view;
        }

        public View createWeekHistoryView(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.view_user_week_history_item, parent, false);

            TextView title = (TextView)view.findViewById(R.id.title);
            TextView desc = (TextView)view.findViewById(R.id.desc);
            TextView ranking = (TextView)view.findViewById(R.id.ranking);

            RankingItem item = (RankingItem)getItem(position);
            title.setText(item.title);
            desc.setText(item.desc);
            if(! TextUtils.isEmpty(item.ranking)) {
                ranking.setText(getString(R.string.str_ranking_prefix) + item.ranking);
            }
            else {
                ranking.setText("");
            }

            view.setTag(item);
            view.setTag(R.id.tag_data_first, "1");
            view.setOnClickListener(historyClick);

            return view;
        }

        /**
         * The position itself is used as the id.
         */
        @Override
        public long getItemId(int id) {
            return id;
        }
    }

    /**
     * One past ranking row: its title comes from "dueNo", and its weekMonthListId opens its
     * history.
     */
    class RankingItem {
        String weekMonthListId;
        String title;
        String desc;
        String ranking;
    }

    /**
     * Static and holding the activity weakly, so a message still queued after the page is gone is
     * dropped instead of keeping the page alive.
     */
    static class UserHandler extends Handler {
        WeakReference<ActViewUser> activityRef;

        UserHandler(ActViewUser activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActViewUser user = activityRef.get();
            if(user == null) {
                return;
            }

            switch(msg.what) {
                // 34: toast of the text, if any.
                case 34:
                    if(msg.obj != null) {
                        ToastUtil.showToastText(user, (String)msg.obj);
                    }
                    break;
                // 67: the post detail is loaded, so the comment screen opens.
                case 67:
                    if(msg.arg1 == 1) {
                        user.openComment((IssueDetail)msg.obj);
                    }
                    break;
                // 117: too little to buy; the dialog offers the top-up screen.
                case 117:
                    DialogUtils.showTextTwoButtonDialog(user, R.string.dialog_tips, (String)msg.obj, R.string.dlg_sure_chongzhijidan,
                            new ViewUserRechargeDialogListener(this, user), R.string.cancel, null);
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // refresh the current tab
                case 4:
                    if(user.tab == 0) {
                        user.refreshPosts();
                    }
                    else if(user.tab == 1) {
                        user.refreshComments();
                    }
                    else if(user.tab == 2) {
                        user.refreshScore();
                    }
                    break;
                // 5: a first page replaces all groups and records which tab now owns the data.
                case 5:
                    if(msg.obj != null) {
                        user.adapter.setPosts((ArrayList)msg.obj);
                    }
                    user.lastTab = user.tab;
                    user.listView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // 6: generic failure. The given text or a default is shown, and the dialog and
                // refresh animation end.
                case 6: {
                    String text = user.getString(R.string.request_failed);
                    if(msg.obj != null && ! TextUtils.isEmpty((String)msg.obj)) {
                        text = (String)msg.obj;
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    user.listView.onRefreshComplete();
                    ToastUtil.showToastText(user, text);
                    break;
                }
                // load more for the current tab
                case 7:
                    if(user.tab == 0) {
                        user.loadMorePosts();
                    }
                    else if(user.tab == 1) {
                        user.loadMoreComments();
                    }
                    else if(user.tab == 2) {
                        user.loadMoreScore();
                    }
                    break;
                // 8: a next page. It is appended when still on the same tab and otherwise replaces
                // the list. An empty page shows that there is no more.
                case 8:
                    if(msg.obj != null) {
                        ArrayList posts = (ArrayList)msg.obj;
                        if(user.lastTab == user.tab) {
                            user.adapter.appendPosts(posts);
                        }
                        else {
                            user.adapter.setPosts(posts);
                        }
                        if(posts.size() == 0) {
                            ToastUtil.showToastResId(user, R.string.str_no_more_data);
                        }
                    }
                    user.lastTab = user.tab;
                    user.listView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // 28 redraws the list; 29 runs a post action with the action code in arg1.
                case 28:
                    user.refreshList();
                    break;
                case 29:
                    user.doPostAction((IssueDetail)msg.obj, msg.arg1);
                    break;
                // 72 starts the header load; 73 carries the loaded user into the header.
                case 72:
                    user.loadUserInfo();
                    break;
                case 73:
                    if(msg.obj != null) {
                        UserInfo2 info = (UserInfo2)msg.obj;
                        if(user.adapter != null) {
                            user.adapter.setUserInfo(info);
                        }
                    }
                    break;
                // 74 to 77 set or append the week (74, 75) and month (76, 77) rankings. Only the
                // append codes also end the pull animation.
                case 74:
                    if(msg.obj != null) {
                        user.adapter.setZhoubangList((ArrayList)msg.obj);
                        user.lastTab = user.tab;
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 75:
                    if(msg.obj != null) {
                        user.adapter.appendZhoubangList((ArrayList)msg.obj);
                        user.lastTab = user.tab;
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    user.listView.onRefreshComplete();
                    break;
                case 76:
                    if(msg.obj != null) {
                        user.adapter.setYuebangList((ArrayList)msg.obj);
                        user.lastTab = user.tab;
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 77:
                    if(msg.obj != null) {
                        user.adapter.appendYuebangList((ArrayList)msg.obj);
                        user.lastTab = user.tab;
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    user.listView.onRefreshComplete();
                    break;
                // 78 comes from the estimate time picker with the chosen time.
                case 78:
                    ProgressDialogUtil.showProgressDialog(user, R.string.progress_title, R.string.progress_message_dealing);
                    user.setEstimateTime(((Long)msg.obj).longValue());
                    break;
                case 79:
                    user.adapter.showEstimateTime((String)msg.obj);
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // 80: a delete succeeded, so 4 reloads the current tab.
                case 80:
                    sendEmptyMessage(4);
                    ToastUtil.showToastResId(user, R.string.str_post_deleted);
                    break;
                // 81: ability list. A null object only ends the dialog and the animation.
                case 81:
                    if(msg.obj != null) {
                        user.adapter.setAbilityList((ArrayList)msg.obj);
                        user.lastTab = user.tab;
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    user.listView.onRefreshComplete();
                    break;
                case 82:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(user, "个人能力正在计算中,请稍后再查看..");
                    break;
                // 92: arg1 2 buys content; any other value buys the post.
                case 92: {
                    TextTriple params = (TextTriple)msg.obj;
                    if(msg.arg1 == 2) {
                        user.buyPostContent(params);
                    }
                    else {
                        user.buyPost(params);
                    }
                    break;
                }
                case 93:
                    DialogUtils.showResOneButtonDialog(user, R.string.dialog_tips, R.string.str_buy_content_success_tips, R.string.sure, null);
                    if(msg.obj != null) {
                        user.onPostBought((IssueDetail)msg.obj);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // 118: failure text at the HTTP level. 119 hands the message to UserSession for
                // logout.
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    user.listView.onRefreshComplete();
                    ToastUtil.showToastText(user, (String)msg.obj);
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    user.listView.onRefreshComplete();
                    UserSession.logoutWithDialog(user, msg);
                    break;
                // 94: a purchase failed. A server text gets a dialog; no text gets a toast.
                case 94: {
                    ProgressDialogUtil.dismissProgressDialog();
                    String text = (String)msg.obj;
                    if(! TextUtils.isEmpty(text)) {
                        DialogUtils.showTextOneButtonDialog(user, R.string.dialog_tips, text, R.string.sure, null);
                    }
                    else {
                        ToastUtil.showToastResId(user, R.string.system_busy);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** The last post's time on the current tab, from which the next page is asked ("0": none). */
    final String lastPostTime() {
        // Scans from the last group's last item backwards for the first non-empty time. Groups [[a
        // 100, b 90], [c 80, an ad without time]] give "80". With nothing loaded it returns "0",
        // the first-page value.
        ArrayList<ArrayList<IssueDetail>> groups = adapter.postGroups;
        for (int i = groups.size() - 1; i >= 0; i--) {
            ArrayList<IssueDetail> group = groups.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                if (! TextUtils.isEmpty(group.get(j).time)) {
                    return group.get(j).time;
                }
            }
        }
        return "0";
    }

    /** Switches the tab (0 posts, 1 comments, 2 score) and loads it. */
    final void switchTab(int newTab) {
        // tab is set before redrawing, so the header highlights the new tab at once. The rows keep
        // the old data until 5 arrives.
        tab = newTab;
        adapter.notifyDataSetChanged();
        ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
        handler.sendEmptyMessage(4);
    }

    /** Switches the score sub-tab (0 ability, 1 month, 2 week) and loads it. */
    final void switchSubTab(int subTab) {
        // Reloads through refreshScore directly. If a list load holds loading, no new request
        // starts.
        adapter.setSubTab(subTab);
        adapter.notifyDataSetChanged();
        ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
        refreshScore();
    }

    /** Opens a screen of another area. */
    final void openScreen(Class<?> screen, Intent intent, int requestCode) {
        // A positive request code starts the screen for a result, so ActUserInfo opened with code
        // 2 leads to a header reload.
        intent.setClass(this, screen);
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /** The reward screen for a user. */
    final void openReward(UserInfo2 user) {
        // Needs a user and a logged-in viewer. The target's id and name go as "toUpk" and
        // "toName".
        if (user != null && checkLogin()) {
            openScreen(ActDashangAmountSelect.class, new Intent().putExtra("toUpk", user.userPk2).putExtra("toName", user.name2), 0);
        }
    }

    /** Base of the listeners that act on the page itself. */
    abstract static class PageListener implements View.OnClickListener {
        /**
         * Weak reference, so a click arriving after the page is gone does nothing.
         */
        final WeakReference<ActViewUser> ref;

        PageListener(ActViewUser activity) {
            ref = new WeakReference<ActViewUser>(activity);
        }

        @Override
        public void onClick(View v) {
            ActViewUser activity = ref.get();
            if (activity != null) {
                onClick(activity, v);
            }
        }

        abstract void onClick(ActViewUser activity, View v);
    }

    /** End of the list: the next page of the current tab. */
    static class ViewUserRefreshListener implements PullRefreshListeners.OnRefreshListener {
        final WeakReference<ActViewUser> ref;

        ViewUserRefreshListener(ActViewUser activity) {
            ref = new WeakReference<ActViewUser>(activity);
        }

        @Override
        public void onRefresh() {
            ActViewUser activity = ref.get();
            if (activity != null) {
                activity.handler.sendEmptyMessage(7);
            }
        }
    }

    /**
     * The sub-tab labels bound in createHeaderView: ability (0), month (1) and week (2).
     */
    static class ViewUserAbilityTabListener extends PageListener {
        ViewUserAbilityTabListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.switchSubTab(0); }
    }

    static class ViewUserYuebangTabListener extends PageListener {
        ViewUserYuebangTabListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.switchSubTab(1); }
    }

    static class ViewUserZhoubangTabListener extends PageListener {
        ViewUserZhoubangTabListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.switchSubTab(2); }
    }

    /**
     * Tab buttons in the header for posts (0) and comments (1).
     */
    static class ViewUserPostedTabListener extends PageListener {
        ViewUserPostedTabListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.switchTab(0); }
    }

    static class ViewUserCommentTabListener extends PageListener {
        ViewUserCommentTabListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.switchTab(1); }
    }

    /** The score tab; opening it clears its "new" mark for good. */
    static class ViewUserScoreTabListener extends PageListener {
        ViewUserScoreTabListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) {
            AppPreferences.saveMyScoreViewed(true);
            a.switchTab(2);
        }
    }

    /** Like a post (once): counted at once, undone by requestPostAction if the server refuses. */
    static class ViewUserZanListener extends PageListener {
        ViewUserZanListener(ActViewUser a) { super(a); }
        /**
         * Needs a tagged post and a logged-in viewer. An empty count counts as 0, so it becomes
         * "1"; a count that is not a number is left unchanged.
         */
        void onClick(ActViewUser a, View v) {
            IssueDetail post = (IssueDetail) v.getTag();
            if (post == null || ! a.checkLogin()) {
                return;
            }
            UserSession.setSocialActionDone(1, post.rid);
            try {
                post.goodTimes = String.valueOf(Integer.parseInt(TextUtils.isEmpty(post.goodTimes) ? "0" : post.goodTimes) + 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            a.refreshList();
            a.doPostAction(post, 1);
        }
    }

    static class ViewUserDeleteListener extends PageListener {
        ViewUserDeleteListener(ActViewUser a) { super(a); }
        /**
         * Deletes at once, without the confirmation the review-state delete tag asks for.
         */
        void onClick(ActViewUser a, View v) {
            IssueDetail post = (IssueDetail) v.getTag(R.id.tag_data_first);
            if (post != null) {
                a.deletePost(0, post.rid);
            }
        }
    }

    /** Own profile editing. */
    static class ViewUserEditListener extends PageListener {
        ViewUserEditListener(ActViewUser a) { super(a); }
        /**
         * Request code 2 reloads the header on return.
         */
        void onClick(ActViewUser a, View v) { a.openScreen(ActUserInfo.class, new Intent(), 2); }
    }

    /** A user's head: that user's page. */
    static class ViewUserHeadListener extends PageListener {
        ViewUserHeadListener(ActViewUser a) { super(a); }
        /**
         * Opens another instance of this page for a different user. The shown user's own head does
         * nothing.
         */
        void onClick(ActViewUser a, View v) {
            UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_first);
            if (user != null && ! user.userPk2.equals(a.userUpk)) {
                a.openScreen(ActViewUser.class, new Intent().putExtra("upk", user.userPk2), 0);
            }
        }
    }

    /** A post's comments. */
    static class ViewUserReplyListener extends PageListener {
        ViewUserReplyListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) {
            IssueDetail post = (IssueDetail) v.getTag();
            if (post != null) {
                a.openComment(post);
            }
        }
    }

    /** A picture of a post: its pictures from that one on. */
    static class ViewUserImageListener extends PageListener {
        ViewUserImageListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) {
            // A missing index opens the viewer at the first picture.
            ArrayList<ImageRef> images = (ArrayList<ImageRef>) v.getTag();
            Integer index = (Integer) v.getTag(R.id.tag_data_first);
            if (images != null) {
                a.showImages(images, index == null ? 0 : index);
            }
        }
    }

    /** The user's further comments under a post. */
    static class ViewUserCommentMoreListener extends PageListener {
        ViewUserCommentMoreListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) {
            IssueDetail post = (IssueDetail) v.getTag();
            if (post != null) {
                a.showMoreComments(post);
            }
        }
    }

    /** A past week (tag "1") or month (tag "2") ranking. */
    static class ViewUserHistoryListener extends PageListener {
        ViewUserHistoryListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) {
            RankingItem item = (RankingItem) v.getTag();
            if (item != null) {
                a.showRankingHistory(item, (String) v.getTag(R.id.tag_data_first));
            }
        }
    }

    /** Paid pictures: the award dialog, whose choice comes back as 92 with arg1 2. */
    static class ViewUserPayListener extends PageListener {
        ViewUserPayListener(ActViewUser a) { super(a); }
        /**
         * The dialog receives the picture pay state, the issue, both rid tags and the author. When
         * the post has no author, the shown user is used instead.
         */
        void onClick(ActViewUser a, View v) {
            IssueDetail post = (IssueDetail) v.getTag();
            if (post != null && a.checkLogin()) {
                PostDialogs.showAwardDialog(a, a.handler, (ViewGroup) a.container, (String) v.getTag(R.id.tag_data_forth),
                        post.issue, (String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second),
                        post.user == null ? a.userUpk : post.user.userPk2);
            }
        }
    }

    /** A paid post: the buy dialog, whose choice comes back as 92. */
    class ViewUserPayButtonListener implements View.OnClickListener {
        ViewUserPayButtonListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // The post comes from the view's plain tag. Its two rid tags and its author, or the
            // shown user when missing, go to the dialog with an empty last argument.
            IssueDetail post = (IssueDetail) v.getTag();
            if (post != null && checkLogin()) {
                PostDialogs.showCardDialog(ActViewUser.this, handler, (ViewGroup) container, post.issue,
                        (String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second),
                        post.user == null ? userUpk : post.user.userPk2, "");
            }
        }
    }

    /** A paid append: the buy dialog for the append. */
    class ViewUserAppendPayListener implements View.OnClickListener {
        ViewUserAppendPayListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // For an append the post sits in the third tag. The first two tags carry the post's
            // rid and the append's resourceId.
            IssueDetail post = (IssueDetail) v.getTag(R.id.tag_data_third);
            if (post != null && checkLogin()) {
                PostDialogs.showCardDialog(ActViewUser.this, handler, (ViewGroup) container, post.issue,
                        (String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second),
                        post.user == null ? userUpk : post.user.userPk2, "");
            }
        }
    }

    /** Own page: the profile; another user's page: its menu (blacklist). */
    static class ViewUserSettingListener extends PageListener {
        ViewUserSettingListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.openScreen(ActUserInfo.class, new Intent(), 2); }
    }

    static class ViewUserMoreListener extends PageListener {
        ViewUserMoreListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.otherPopup.showPopup(); }
    }

    static class ViewUserBackListener extends PageListener {
        ViewUserBackListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.finish(); }
    }

    /** Rewards the page's user. */
    static class ViewUserRewardListener extends PageListener {
        ViewUserRewardListener(ActViewUser a) { super(a); }
        void onClick(ActViewUser a, View v) { a.openReward(a.adapter.userInfo); }
    }

    /**
     * Login dialog confirm: opens ActLogin if the page is still alive.
     */
    static class ViewUserLoginDialogListener implements android.content.DialogInterface.OnClickListener {
        final WeakReference<ActViewUser> ref;

        ViewUserLoginDialogListener(ActViewUser a) {
            ref = new WeakReference<ActViewUser>(a);
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            ActViewUser a = ref.get();
            if (a != null) {
                a.toLogin();
            }
        }
    }

    /** Base of the worker threads: each runs one request and clears its flag. */
    abstract static class PageThread extends java.lang.Thread {
        /**
         * Holds the activity strongly, so the page stays reachable until the request ends.
         */
        final ActViewUser a;

        PageThread(ActViewUser a) {
            this.a = a;
        }
    }

    static class ViewUserLoadUserInfoThread extends PageThread {
        ViewUserLoadUserInfoThread(ActViewUser a) { super(a); }
        public void run() {
            a.requestUserInfo();
            // Cleared before 4 is sent, because the refresh that 4 starts does nothing while
            // loading is set.
            a.loading = false;
            // the header first, then the posts tab
            a.handler.sendEmptyMessage(4);
        }
    }

    static class ViewUserReloadUserInfoThread extends PageThread {
        ViewUserReloadUserInfoThread(ActViewUser a) { super(a); }
        public void run() {
            // requestUserInfoAndRefresh sends 4 itself on success, so only the flag is cleared
            // here.
            a.requestUserInfoAndRefresh();
            a.followLoading = false;
        }
    }

    static class ViewUserRefreshPostsThread extends PageThread {
        ViewUserRefreshPostsThread(ActViewUser a) { super(a); }
        public void run() {
            // First page of posts: time "0", 5 on success, 6 on error.
            access$6000(a, "0", 5, 6);
            a.loading = false;
        }
    }

    static class ViewUserLoadMorePostsThread extends PageThread {
        ViewUserLoadMorePostsThread(ActViewUser a) { super(a); }
        public void run() {
            // Next page, asked from the last held time; 8 on success.
            access$6000(a, a.lastPostTime(), 8, 6);
            a.loading = false;
        }
    }

    static class ViewUserRefreshCommentsThread extends PageThread {
        ViewUserRefreshCommentsThread(ActViewUser a) { super(a); }
        public void run() {
            // Comments use the same codes as posts, so 5 and 8 serve both tabs.
            access$5000(a, "0", 5, 6);
            a.loading = false;
        }
    }

    static class ViewUserLoadMoreCommentsThread extends PageThread {
        ViewUserLoadMoreCommentsThread(ActViewUser a) { super(a); }
        public void run() {
            access$5000(a, a.lastPostTime(), 8, 6);
            a.loading = false;
        }
    }

    static class ViewUserRefreshAbilityThread extends PageThread {
        ViewUserRefreshAbilityThread(ActViewUser a) { super(a); }
        public void run() {
            // No flag is cleared here, since requestAbility keeps none.
            a.requestAbility();
        }
    }

    static class ViewUserRefreshRankingThread extends PageThread {
        final String type;
        final int action;

        ViewUserRefreshRankingThread(ActViewUser a, String type, int action) {
            super(a);
            this.type = type;
            this.action = action;
        }

        public void run() {
            // A count of "0" asks for the first ranking page.
            a.requestRankingList(type, "0", action, 6);
            a.loading = false;
        }
    }

    static class ViewUserLoadMoreRankingThread extends PageThread {
        final String type, count;
        final int action;

        ViewUserLoadMoreRankingThread(ActViewUser a, String type, String count, int action) {
            super(a);
            this.type = type;
            this.count = count;
            this.action = action;
        }

        public void run() {
            a.requestRankingList(type, count, action, 6);
            a.loading = false;
        }
    }

    static class ViewUserReportThread extends PageThread {
        final String rid, type, desc;

        ViewUserReportThread(ActViewUser a, String rid, String type, String desc) {
            super(a);
            this.rid = rid;
            this.type = type;
            this.desc = desc;
        }

        public void run() {
            // The session id is passed as the report's upk.
            access$6100(a, UserSession.getUserId(), rid, type);
            a.reportLoading = false;
        }
    }

    /** Favourites a post (action 3 toggles the favourite). */
    static class ViewUserCollectThread extends PageThread {
        final IssueDetail post;

        ViewUserCollectThread(ActViewUser a, IssueDetail post) {
            super(a);
            this.post = post;
        }

        public void run() {
            // Action 3 is used both for collecting and for cancelling.
            a.requestPostAction(post, 3);
        }
    }

    static class ViewUserCancelCollectThread extends PageThread {
        final IssueDetail post;

        ViewUserCancelCollectThread(ActViewUser a, IssueDetail post) {
            super(a);
            this.post = post;
        }

        public void run() {
            a.requestPostAction(post, 3);
        }
    }

    static class ViewUserPostActionThread extends PageThread {
        final IssueDetail post;
        final int action;

        ViewUserPostActionThread(ActViewUser a, IssueDetail post, int action) {
            super(a);
            this.post = post;
            this.action = action;
        }

        public void run() {
            a.requestPostAction(post, action);
        }
    }

    static class ViewUserBuyPostThread extends PageThread {
        final TextTriple params;

        ViewUserBuyPostThread(ActViewUser a, TextTriple params) {
            super(a);
            this.params = params;
        }

        public void run() {
            access$6400(a, params);
            a.payLoading = false;
        }
    }

    static class ViewUserBuyContentThread extends PageThread {
        final TextTriple params;

        ViewUserBuyContentThread(ActViewUser a, TextTriple params) {
            super(a);
            this.params = params;
        }

        public void run() {
            access$6900(a, params);
            a.eggLoading = false;
        }
    }

    static class ViewUserSetEstimateTimeThread extends PageThread {
        final long time;

        ViewUserSetEstimateTimeThread(ActViewUser a, long time) {
            super(a);
            this.time = time;
        }

        public void run() {
            access$5500(a, time);
            a.estimateLoading = false;
        }
    }

    static class ViewUserDeletePostThread extends PageThread {
        final String rid;

        ViewUserDeletePostThread(ActViewUser a, String rid) {
            super(a);
            this.rid = rid;
        }

        public void run() {
            access$6600(a, rid);
            a.deletePostLoading = false;
        }
    }

    /** Another user's menu: add to the blacklist. */
    class ViewUserOtherFirstItemListener implements View.OnClickListener {
        final OtherPopup popup;

        ViewUserOtherFirstItemListener(OtherPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            // Hides the menu first, then checks login before blacklisting.
            popup.hidePopup();
            if (checkLogin()) {
                addBlacklist();
            }
        }
    }

    /** Another user's menu: ask to be taken off their blacklist (a reason first). */
    class ViewUserOtherSecondItemListener implements View.OnClickListener {
        final OtherPopup popup;

        ViewUserOtherSecondItemListener(OtherPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            // A logged-in viewer gets the reason picker.
            popup.hidePopup();
            if (checkLogin()) {
                blacklistPopup.showPopup();
            }
        }
    }

    class ViewUserOtherOutsideListener implements View.OnClickListener {
        final OtherPopup popup;

        ViewUserOtherOutsideListener(OtherPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
        }
    }

    /**
     * Cancel behaves exactly like a tap outside.
     */
    class ViewUserOtherCancelListener extends ViewUserOtherOutsideListener {
        ViewUserOtherCancelListener(OtherPopup popup) {
            super(popup);
        }
    }

    /** A reason (the view's tag) for asking to be taken off the blacklist. */
    class ViewUserBlacklistFirstReasonListener implements View.OnClickListener {
        final BlacklistPopup popup;

        ViewUserBlacklistFirstReasonListener(BlacklistPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the reason text set by BlacklistPopup. The two subclasses differ only
            // in name.
            popup.hidePopup();
            access$5900(ActViewUser.this, (String) v.getTag());
        }
    }

    class ViewUserBlacklistSecondReasonListener extends ViewUserBlacklistFirstReasonListener {
        ViewUserBlacklistSecondReasonListener(BlacklistPopup popup) {
            super(popup);
        }
    }

    class ViewUserBlacklistThirdReasonListener extends ViewUserBlacklistFirstReasonListener {
        ViewUserBlacklistThirdReasonListener(BlacklistPopup popup) {
            super(popup);
        }
    }

    class ViewUserBlacklistOutsideListener implements View.OnClickListener {
        final BlacklistPopup popup;

        ViewUserBlacklistOutsideListener(BlacklistPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
        }
    }

    class ViewUserBlacklistCancelListener extends ViewUserBlacklistOutsideListener {
        ViewUserBlacklistCancelListener(BlacklistPopup popup) {
            super(popup);
        }
    }

    /** After blacklisting: the blacklist, searched for this user. */
    class ViewUserBlacklistSuccessListener implements android.content.DialogInterface.OnClickListener {
        ViewUserBlacklistSuccessListener(BlacklistTask task) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Opens ActBlacklist with the user's name as the "name" extra.
            Intent intent = new Intent();
            intent.setClass(ActViewUser.this, ActBlacklist.class);
            intent.putExtra("name", adapter.userInfo.name2);
            startActivity(intent);
        }
    }

    /** The blacklist is full for a non-member: become one. */
    class ViewUserToBeVipListener implements android.content.DialogInterface.OnClickListener {
        ViewUserToBeVipListener(BlacklistTask task) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(ActViewUser.this, ActBeVip.class);
            startActivity(intent);
        }
    }

    class ViewUserAddBlacklistMenuListener implements View.OnClickListener {
        final PostMenuPopup popup;

        ViewUserAddBlacklistMenuListener(PostMenuPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
            if (checkLogin()) {
                addBlacklist();
            }
        }
    }

    class ViewUserRemoveBlacklistMenuListener implements View.OnClickListener {
        final PostMenuPopup popup;

        ViewUserRemoveBlacklistMenuListener(PostMenuPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
            if (checkLogin()) {
                blacklistPopup.showPopup();
            }
        }
    }

    /** Reports the chosen post with report type 1 to 5 (the view's text is the reason). */
    class ViewUserReportType1Listener implements View.OnClickListener {
        final ReportPopup popup;
        final String type;

        ViewUserReportType1Listener(ReportPopup popup) {
            // Type "1" by default; the subclasses pass "2" to "5".
            this(popup, "1");
        }

        ViewUserReportType1Listener(ReportPopup popup, String type) {
            this.popup = popup;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
            // A report needs a current post and a logged-in viewer. The tapped view's text, if it
            // is a TextView, is passed along.
            if (currentPost != null && checkLogin()) {
                access$5100(ActViewUser.this, currentPost.rid, type,
                        v instanceof TextView ? ((TextView) v).getText().toString() : "");
            }
        }
    }

    class ViewUserReportType2Listener extends ViewUserReportType1Listener {
        ViewUserReportType2Listener(ReportPopup popup) {
            super(popup, "2");
        }
    }

    class ViewUserReportType3Listener extends ViewUserReportType1Listener {
        ViewUserReportType3Listener(ReportPopup popup) {
            super(popup, "3");
        }
    }

    class ViewUserReportType4Listener extends ViewUserReportType1Listener {
        ViewUserReportType4Listener(ReportPopup popup) {
            super(popup, "4");
        }
    }

    class ViewUserReportType5Listener extends ViewUserReportType1Listener {
        ViewUserReportType5Listener(ReportPopup popup) {
            super(popup, "5");
        }
    }

    class ViewUserReportOutsideListener implements View.OnClickListener {
        final ReportPopup popup;

        ViewUserReportOutsideListener(ReportPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
        }
    }

    class ViewUserReportCancelListener extends ViewUserReportOutsideListener {
        ViewUserReportCancelListener(ReportPopup popup) {
            super(popup);
        }
    }

    /** A post's menu: report it. */
    class ViewUserPostedReportListener implements View.OnClickListener {
        final PostedPopup popup;

        ViewUserPostedReportListener(PostedPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
            // The report picker opens for the same currentPost.
            reportPopup.showPopup();
        }
    }

    class ViewUserPostedOutsideListener implements View.OnClickListener {
        final PostedPopup popup;

        ViewUserPostedOutsideListener(PostedPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
        }
    }

    class ViewUserPostedCancelListener extends ViewUserPostedOutsideListener {
        ViewUserPostedCancelListener(PostedPopup popup) {
            super(popup);
        }
    }

    /** A post's menu: favourite it. */
    class ViewUserCollectListener implements View.OnClickListener {
        final PostedPopup popup;

        ViewUserCollectListener(PostedPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.hidePopup();
            // Favouriting needs a current post; tryCollectPost adds the login check.
            if (currentPost != null) {
                tryCollectPost(currentPost);
            }
        }
    }

    /** The header's head: own page, the profile; another user's, their picture. */
    class ViewUserHeadTagListener implements View.OnClickListener {
        ViewUserHeadTagListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_first);
            if (user == null) {
                return;
            }
            // The own head opens the profile with code 2. Another user's head opens the full head
            // picture, not the thumbnail, and does nothing when there is none.
            if (UserSession.getUserId().equals(user.userPk2)) {
                openScreen(ActUserInfo.class, new Intent(), 2);
            } else if (user.ossHead != null && ! TextUtils.isEmpty(user.ossHead.url)) {
                ArrayList<ImageRef> urls = new ArrayList<ImageRef>();
                urls.add(user.ossHead);
                showImages(urls, 0);
            }
        }
    }

    /** Own estimate: picks a time today, sent as 78. */
    class ViewUserEstimateSetListener implements View.OnClickListener {
        ViewUserEstimateSetListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // The Calendar is captured at the click. The picker starts at the current time in
            // 24-hour mode, and the chosen hour and minute replace today's, with seconds zeroed:
            // picking 21:05 gives today at 21:05:00.
            final java.util.Calendar now = java.util.Calendar.getInstance();
            new android.app.TimePickerDialog(ActViewUser.this, new android.app.TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                    now.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
                    now.set(java.util.Calendar.MINUTE, minute);
                    now.set(java.util.Calendar.SECOND, 0);
                    Message msg = Message.obtain();
                    msg.what = 78;
                    msg.obj = Long.valueOf(now.getTimeInMillis());
                    handler.sendMessage(msg);
                }
            }, now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE), true).show();
        }
    }

    /** The ability does not allow an estimate yet: says so. */
    class ViewUserEstimateTipListener implements View.OnClickListener {
        ViewUserEstimateTipListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            ToastUtil.showToastResId(ActViewUser.this, R.string.str_estimate_need_ability);
        }
    }

    /** A post's menu (favourite, report). */
    class ViewUserActionTagListener implements View.OnClickListener {
        ViewUserActionTagListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // The tapped post becomes currentPost before the menu opens.
            currentPost = (IssueDetail) v.getTag();
            postedPopup.showPopup();
        }
    }

    /** Reports a post. */
    class ViewUserReportTagListener implements View.OnClickListener {
        ViewUserReportTagListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // currentPost is set even when the login check fails.
            currentPost = (IssueDetail) v.getTag();
            if (checkLogin()) {
                reportPopup.showPopup();
            }
        }
    }

    /** Rewards a post's author. */
    class ViewUserItemRewardListener implements View.OnClickListener {
        ViewUserItemRewardListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // The tag holds the post's author.
            openReward((UserInfo2) v.getTag());
        }
    }

    /** Deletes an own post under review, after asking. */
    class ViewUserPostDeleteListener implements View.OnClickListener {
        ViewUserPostDeleteListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // A confirmation dialog comes first; only its sure button deletes.
            final IssueDetail post = (IssueDetail) v.getTag(R.id.tag_data_first);
            if (post == null) {
                return;
            }
            DialogUtils.showResTwoButtonDialog(ActViewUser.this, R.string.dialog_tips, R.string.str_delete_post_confirm,
                    R.string.sure, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            deletePost(0, post.rid);
                        }
                    }, R.string.cancel, null);
        }
    }

    /** Deletes an own append under review, after asking. */
    class ViewUserAppendDeleteListener implements View.OnClickListener {
        ViewUserAppendDeleteListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // An append is deleted by its resourceId.
            final Post append = (Post) v.getTag(R.id.tag_data_first);
            if (append == null) {
                return;
            }
            DialogUtils.showResTwoButtonDialog(ActViewUser.this, R.string.dialog_tips, R.string.str_delete_post_confirm,
                    R.string.sure, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            deletePost(0, append.resourceId);
                        }
                    }, R.string.cancel, null);
        }
    }

    class ViewUserAtteListener implements View.OnClickListener {
        ViewUserAtteListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            showAttention();
        }
    }

    class ViewUserFansListener implements View.OnClickListener {
        ViewUserFansListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            showFans();
        }
    }

    /** An ability row: the user's records of that plan type. */
    class ViewUserSelfAbilityListener implements View.OnClickListener {
        ViewUserSelfAbilityListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // Own and other ability rows both open ActDashiDetail with the name, id, type and
            // description.
            AbilityItem item = (AbilityItem) v.getTag(R.id.tag_data_first);
            UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_second);
            if (item != null && user != null) {
                Intent intent = new Intent();
                intent.setClass(ActViewUser.this, ActDashiDetail.class);
                intent.putExtra("name", user.name2);
                intent.putExtra("upk", user.userPk2);
                intent.putExtra("type", item.position);
                intent.putExtra("typeDesc", item.positionDesc);
                startActivity(intent);
            }
        }
    }

    class ViewUserOtherAbilityListener extends ViewUserSelfAbilityListener {
        ViewUserOtherAbilityListener(UserAdapter adapter) {
            super(adapter);
        }
    }

    /** No ability yet: asks again. */
    class ViewUserAbilityEmptyListener implements View.OnClickListener {
        ViewUserAbilityEmptyListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // Shows the dialog, then sends 4 to reload the current tab.
            ProgressDialogUtil.showProgressDialog(ActViewUser.this, R.string.progress_title, R.string.progress_message_dealing);
            handler.sendEmptyMessage(4);
        }
    }

    /** What the ability is. */
    class ViewUserAbilityFooterListener implements View.OnClickListener {
        ViewUserAbilityFooterListener(UserAdapter adapter) {
        }

        @Override
        public void onClick(View v) {
            // Shows the rule text in a one-button dialog.
            DialogUtils.showResOneButtonDialog(ActViewUser.this, R.string.dialog_tips, R.string.str_ability_rule, R.string.sure, null);
        }
    }

    /** Too few eggs to buy: the top-up screen. */
    static class ViewUserRechargeDialogListener implements android.content.DialogInterface.OnClickListener {
        final WeakReference<ActViewUser> ref;

        ViewUserRechargeDialogListener(UserHandler handler, ActViewUser a) {
            ref = new WeakReference<ActViewUser>(a);
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Opens ActRecharge if the page is still alive.
            ActViewUser a = ref.get();
            if (a != null) {
                Intent intent = new Intent();
                intent.setClass(a, ActRecharge.class);
                a.startActivity(intent);
            }
        }
    }
}
