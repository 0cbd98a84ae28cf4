/*
 * Shows one post with its hot and latest comments in a pinned-section list, and lets the user
 * comment, reply, like, report, buy locked content and act on a comment's author. Network calls
 * run on short-lived threads or AsyncTasks. Each builds a JSON POST with the user id, device id
 * and token, then reports back by sending numbered messages to CommentHandler, which does the view
 * work on the main thread. The two comment lists are shared state: workers hand new lists to the
 * main thread, which replaces or merges them while locking each list on itself, and the adapter
 * derives every row position from their sizes and showFooter. Boolean in-progress flags are set
 * before a guarded worker starts and cleared in its finally block, so that request is not started
 * twice while one runs. onCreate reads the post from the intent before building views, then queues
 * message 4 for the first load and 120 for the config request.
 */
package com.talvator.dgjqxc.act;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.face.FaceManager;
import com.talvator.common.components.face.FaceRelativeLayout;
import app.ui.theme.TextTriple;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.SystemPrefs;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.bean.post.PostDialogs;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.dgjqxc.data.Comment2;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Ad;
import com.talvator.lottery.bean.Post;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker methods (requestPostAction, postComment, loadMoreByTime, fetchCommentPage,
 * loadInitialComments, and the report, buy and unlock requests) report back only through
 * uiHandler, either as numbered messages or as runnables posted to it; the handler's switch is the
 * map from message code to UI effect.
 */
public class ActComment extends BaseActvity {
    /**
     * Content root; PostMorePopup is anchored to it, and the pay dialogs receive it as their
     * parent ViewGroup.
     */
    View rootView;
    PinnedSectionListView listView;
    /**
     * Its row layout (header, hidden ad row, section titles, comments, then a loading or empty
     * row) is recomputed from the two lists and showFooter on every call; see getCount and
     * getItemViewType.
     */
    CommentAdapter adapter;
    /**
     * Filled only by replaceCommentsOnUi on a full reload; hot rows read it at index position - 3.
     */
    ArrayList<Comment2> hotComments;
    /**
     * A comment posted here is inserted at index 0, paged results are appended at the end, and the
     * time of the last element is the cursor sent for the next page.
     */
    ArrayList<Comment2> latestComments;
    CommentReportPopup commentReportPopup;
    /**
     * Shared inflater used by the popup classes' initPopup methods.
     */
    LayoutInflater layoutInflater;
    /**
     * The comment entry panel (R.id.input). It stays GONE until a comment or reply action opens
     * it.
     */
    private View inputView;
    PostReportPopup postReportPopup;
    /**
     * true: the list holds all comments and paging goes through loadMoreComments. false: the
     * post-owner mode, paged through refreshComments and fetchCommentPage.
     * LouzhuFilterClickListener flips it, and message 7 reads it.
     */
    boolean loadMoreFirst = true;
    /**
     * Reset to null after a successful post. The reply target that is actually sent is the tag on
     * the gentie label, set by updateReplyTarget.
     */
    Comment2 replyTarget = null;
    /**
     * Parsed from the intent in onCreate and replaced by updatePostInfo after a purchase. It is
     * handed back to the caller as JSON when the screen is left by back.
     */
    IssueDetail post = null;
    int pageOffset = 0;
    int pageLimit = 0;
    /**
     * When true the adapter adds a loading row at the end. It is set before a load starts
     * (messages 4 and 7, the owner filter) and cleared when one ends (messages 5, 6 and 8); the
     * scroll listener asks for no further page while it is true.
     */
    public boolean showFooter = true;
    LouzhuPopup louzhuPopup = null;
    NotLouzhuPopup notLouzhuPopup = null;
    BlacklistPopup postedPopup = null;
    /**
     * Ids of comments liked in this screen. An id is added on tap before the request and removed
     * on the main thread if the server rejects it; the adapter reads the set to draw the
     * highlighted like state.
     */
    HashSet<String> likedCommentIds = new HashSet<>();
    /**
     * Holds the activity only weakly, so messages still queued after the activity is gone are
     * dropped.
     */
    Handler uiHandler = new CommentHandler(this);
    /**
     * Single-flight guard shared by loadMoreComments and refreshCommentList; the worker threads
     * clear it in their finally blocks.
     */
    boolean loadingMore = false;
    /**
     * Guards sendCommentContent. It is set before SendCommentThread starts and cleared there when
     * postComment returns or throws.
     */
    boolean reportInProgress = false;
    boolean ownerLoading = false;
    private Ad pendingAction = null;
    private View marginTopView = null;
    /**
     * Guards requestRecommendAction and refreshComments; their threads clear it in finally blocks.
     */
    boolean loadingTop = false;
    /**
     * These listener instances are shared by every row. Each reads its target from the clicked
     * view's tags instead of a captured row object, which is why the adapter sets tags on each
     * bind.
     */
    private View.OnClickListener postZanListener = new PostZanClickListener(this);
    private View.OnClickListener postMenuListener = new PostMenuClickListener(this);
    private View.OnClickListener commentMenuListener = new CommentMenuClickListener(this);
    private View.OnClickListener itemActionListener = new ItemActionClickListener(this);
    private View.OnClickListener commentZanListener = new CommentZanClickListener(this);
    private View.OnClickListener commentActionListener = new CommentActionClickListener(this);
    private View.OnClickListener imageClickListener = new ImageClickListener(this);
    View.OnClickListener louzhuFilterListener = new LouzhuFilterClickListener(this);
    View.OnClickListener sortClickListener = new SortClickListener(this);
    /**
     * Guards startReportComment; ReportCommentThread clears it.
     */
    boolean actionInProgress = false;
    /**
     * Guards startReportPost; ReportPostThread clears it.
     */
    boolean deletePending = false;
    private View.OnClickListener userClickListener = new UserClickListener(this);
    private DialogInterface.OnClickListener sensitiveConfirmListener = new SensitiveConfirmListener(this);
    private DialogInterface.OnClickListener blockConfirmListener = new BlockConfirmListener(this);
    /**
     * Guards loadCommentConfig; AdConfigThread clears it.
     */
    boolean loadingConfig = false;
    private View.OnClickListener payClickListener = new PayClickListener(this);
    /**
     * Guards startBuyContent; BuyContentThread clears it.
     */
    boolean buyInProgress = false;
    /**
     * Guards startUnlockContent; UnlockContentThread clears it.
     */
    boolean rebuyInProgress = false;
    private View.OnClickListener expertClickListener = new ExpertClickListener(this);
    /** The comment a row menu acts on (reply, report, delete, block). */
    Comment2 reportTarget = null;
    /**
     * Built on the first tap of a post menu or action tag and reused after that.
     */
    PostMorePopup postMorePopup = null;

    /**
     * Runs on the main thread for message 121, after the config request succeeded: a new
     * ad_item_margintop view is inflated into marginTopView and pendingAction is cleared.
     */
    private void resetMarginView(JSONObject obj) {
        marginTopView = LayoutInflater.from(this).inflate(R.layout.ad_item_margintop, null, false);
        pendingAction = null;
    }

    /**
     * Sets up the screen in a fixed order: emoticon setup, layout, the post from the intent, title
     * bar, input panel, adapter and list, popups, then the delayed first load and the config
     * request.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The emoticon manager is reloaded and given the screen density here, before any row
        // converts comment text through it.
        FaceManager.getInstance().reload(this, false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        FaceManager.getInstance().setDensity(dm.density);
        setContentView(R.layout.comment);
        rootView = findViewById(R.id.content);
        layoutInflater = LayoutInflater.from(this);

        // Must run before anything reads post: the adapter header, the popup listeners and the
        // owner filter all depend on it.
        readPostFromIntent();

        View anchor = findViewById(R.id.content);
        // The post report popup is anchored to the content view; the comment report popup further
        // down is anchored to the list.
        postReportPopup = new PostReportPopup(anchor);

        TextView tvTitle = (TextView) findViewById(R.id.menu_title);
        tvTitle.setText(R.string.pinglun);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener(this));
        // menu_right3 serves as the filter button; LouzhuFilterClickListener swaps its label when
        // loadMoreFirst flips.
        Button btnLouzhu = (Button) findViewById(R.id.menu_right3);
        btnLouzhu.setTextColor(this.getResources().getColor(R.color.red_text));
        btnLouzhu.setText(R.string.str_viewcommentlouzhu);
        btnLouzhu.setOnClickListener(louzhuFilterListener);
        btnLouzhu.setVisibility(View.VISIBLE);

        inputView = findViewById(R.id.input);
        // Hidden at start. A click on the panel's own area, not on a child that takes its own
        // click, closes it through hideInputBox.
        inputView.setVisibility(View.GONE);
        inputView.setOnClickListener(new InputViewClickListener(this));

        hotComments = new ArrayList<>();
        latestComments = new ArrayList<>();
        adapter = new CommentAdapter();
        // With the prefix off, the header title is built from the issue text alone.
        adapter.setShowPrefix(false);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setShadowVisible(false);
        listView.setAdapter(adapter);
        // Paging is driven by scroll-idle events that reach the last row, not by getView.
        listView.setOnScrollListener(new CommentScrollListener(this));

        findViewById(R.id.input_btn).setOnClickListener(new InputButtonClickListener(this));
        findViewById(R.id.cross).setOnClickListener(new CrossClickListener(this));
        findViewById(R.id.tick).setOnClickListener(new TickClickListener(this));
        // Switches between the emoticon panel and the soft keyboard.
        findViewById(R.id.wenzi_biaoqing).setOnClickListener(new FaceToggleClickListener(this));

        final EditText content = (EditText) findViewById(R.id.et_input);
        // A tap on the text field hides the emoticon panel, so the panel and the keyboard don't
        // show at the same time.
        content.setOnClickListener(new EditTextClickListener(this));

        commentReportPopup = new CommentReportPopup(listView);

        FaceRelativeLayout biaoqingLayer = (FaceRelativeLayout) findViewById(R.id.input_biaoqing_layer);
        // Emoticons picked in the panel are written into et_input.
        biaoqingLayer.setEditText(content);

        // Starts without a reply target: the gentie label shows its default text and carries no
        // tag.
        updateReplyTarget((Comment2) null);

        // Row menus: LouzhuPopup is shown when the current user owns the post, NotLouzhuPopup
        // otherwise. BlacklistPopup lists reasons for the block-removal request.
        louzhuPopup = new LouzhuPopup(anchor);
        notLouzhuPopup = new NotLouzhuPopup(anchor);
        postedPopup = new BlacklistPopup(anchor);

        // First load after 300 ms: message 4 turns the loading row on and calls
        // refreshCommentList.
        uiHandler.sendEmptyMessageDelayed(4, 300);

        String valueInPrefs = SystemPrefs.getSystemString(getResources().getString(R.string.last_comment_warning_version_key), "");
        String value = getResources().getString(R.string.last_comment_warning_version_value);
        // The warning dialog appears only while the stored value differs from the resource value.
        // CommentWarningRunnable stores the resource value, so the warning shows once for each
        // value of that resource.
        if (!value.equals(valueInPrefs)) {
            uiHandler.postDelayed(new CommentWarningRunnable(this), 100);
        }

        // Message 120 starts the config request; its success comes back as message 121.
        uiHandler.sendEmptyMessage(120);
    }

    /**
     * Main-thread handler for message 60. msg.obj is the comment rebuilt from the server reply, or
     * null when the reply had no result object; then the list is left as it was, but the panel,
     * text and reply label are still reset and the success toast still shows.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCommentPosted(Message msg) {
        if (msg.obj != null) {
            Comment2 comment = (Comment2) msg.obj;
            synchronized (this.latestComments) {
                // Index 0 puts the new comment at the top of the latest section. The lock matches
                // the one used by replaceCommentsOnUi and by message 8.
                this.latestComments.add(0, comment);
            }
            // Raises the header's comment count; the header shows it on its next bind.
            incrementCommentCount();
            this.adapter.notifyDataSetChanged();
        }
        ProgressDialogUtil.dismissProgressDialog();
        // The progress dialog opened by sendCommentContent is already closed; the panel is hidden,
        // then the text and reply label are reset in that order.
        hideInputBox();
        ((EditText) findViewById(R.id.et_input)).setText("");
        this.replyTarget = null;
        updateReplyTarget((Comment2) null);
        ToastUtil.showToastResId(this, R.string.comment_success);
    }

    /**
     * Starts a new PostActionThread for each call. The callers are the post like (type 1), the
     * post menu's shoucang item (type 3) and message 29 with arg2 set to 1.
     */
    private void startPostAction(final IssueDetail post, final int actionType) {
        new PostActionThread(this, post, actionType).start();
    }

    /**
     * Runs off the main thread. A failed request undoes the local social-action mark for types
     * other than 3 and tells the user why; state 1 records the action as done for this rid.
     */
    private void requestPostAction(IssueDetail post, int actionType) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("rid", post.rid);
            // actionType is sent as a decimal string, so type 1 goes out as "1".
            params.put("actionType", "" + actionType);

            String request = ApiEndpoints.setPostEvaluateCountUrl();
            JSONObject obj = HttpClient.request(request, "POST", params);
            // A reply without code defaults to -1 and is treated like any other non-200 status.
            String httpCode = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if (!"200".equals(httpCode)) {
                // Type 3 has no local mark to undo: the shoucang item does not set one before the
                // request starts.
                if (actionType != 3) {
                    UserSession.clearSocialAction(actionType, post.rid);
                }
                Message msg = Message.obtain();
                msg.what = 118;
                // Message 118 closes any progress dialog and shows this text as a toast.
                msg.obj = getString(R.string.msg_invalid_request);
                this.uiHandler.sendMessage(msg);
                return;
            }

            // ret is a JSON string nested in the reply and parsed a second time. A missing ret
            // parses as an empty object, whose state then defaults to 0.
            JSONObject result = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String code = JsonUtil.getStringOrDefault(result, "state", "0");
            // State -1 goes to message 119, which hands the message to UserSession's logout
            // dialog.
            if ("-1".equals(code)) {
                if (actionType != 3) {
                    UserSession.clearSocialAction(actionType, post.rid);
                }
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                this.uiHandler.sendMessage(msg);
                return;
            }

            // getString throws when state is absent, so such a reply ends in the catch block, with
            // its rollback and messages 28 and 30.
            if ("1".equals(result.getString("state"))) {
                UserSession.setSocialActionDone(actionType, post.rid);
            } else {
                if (actionType != 3) {
                    UserSession.clearSocialAction(actionType, post.rid);
                }
            }
            // Any rspMsg, on success or not, is shown as a toast through message 34.
            if (!result.isNull("rspMsg")) {
                Message message = Message.obtain();
                message.obj = result.getString("rspMsg");
                message.what = 34;
                this.uiHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // On an exception the mark is undone, message 28 redraws the header so the like button
            // comes back, and message 30 shows the busy toast.
            e.printStackTrace();
            if (actionType != 3) {
                UserSession.clearSocialAction(actionType, post.rid);
            }
            uiHandler.sendEmptyMessage(28);
            uiHandler.sendEmptyMessage(30);
        }
    }

    /**
     * Posted to the main thread because likedCommentIds is a plain HashSet that the adapter reads
     * there. The redraw gives the comment's like button its click back.
     */
    private void unmarkLikedComment(final String cid) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                likedCommentIds.remove(cid);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Starts a CommentZanThread, which runs sendNewComment for the given comment id.
     */
    private void loadCommentsAsync(final String cid) {
        new CommentZanThread(this, cid).start();
    }


    /**
     * 评论赞功能
     */
    protected void sendNewComment(String cid) {
        // Runs off the UI thread. On any non-success reply, the like is rolled back in both the
        // table_user_data row and likedCommentIds (the latter on the UI thread), and the list is refreshed.
        try {
            // Same credential fields as the other requests, plus the post's rid and the liked
            // comment's cid.
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("rid", post.rid);
            params.put("cid", cid);

            String request = ApiEndpoints.setPostCommentZanUrl();
            JSONObject obj = HttpClient.request(request, "POST", params);
            String httpCode = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if (!"200".equals(httpCode)) {
                // The stored row is matched on user id, the comment-like tag, rid and comment id;
                // all but the tag are bound as arguments.
                DbManager.getInstance().delete("table_user_data", "uid=? and tag=\"" + AppConstants.POST_COMMENT_LIKE_KEY + "\" and rid=? and id=?", new String[]{UserSession.getUserId(), post.rid, cid});
                unmarkLikedComment(cid);

                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.uiHandler.sendMessage(msg);

                return;
            }

            JSONObject result = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            // A reply without state throws here and ends in the catch block, which only sends
            // message 30.
            String code = result.getString("state");
            // State 1 keeps the like that was already drawn; nothing else is sent.
            if ("1".equals(code)) {
                return;
            }

            DbManager.getInstance().delete("table_user_data", "uid=? and tag=\"" + AppConstants.POST_COMMENT_LIKE_KEY + "\" and rid=? and id=?", new String[]{UserSession.getUserId(), post.rid, cid});
            unmarkLikedComment(cid);

            String description = null;
            if (!result.isNull("rspMsg")) {
                description = result.getString("rspMsg");
            }
            Message msg = Message.obtain();
            // Message 30 shows the generic busy toast.
            msg.what = 30;
            msg.obj = description;
            this.uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(30);
        }
    }

    /**
     * Runs on the main thread for message 59. While reportInProgress is set, a second send does
     * nothing.
     */
    protected void sendCommentContent(String content) {
        if (!reportInProgress) {
            reportInProgress = true;
            // Closed by whichever reply postComment sends: 60, 61, 62, 115, 116, 118 or 119.
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            Comment2 comment = new Comment2();

            View v = findViewById(R.id.gentie);
            // The reply target comes from the gentie label's tag, not from the replyTarget field.
            // A null tag sends a plain comment with no atInfo.
            Comment2 replyTarget = (Comment2) v.getTag();
            if (null != replyTarget) {
                comment.atInfo = replyTarget.info;
            }
            comment.info.content = content;
            // The author is the current user; postComment sends its userPk2 as upk.
            comment.info.user = UserSession.getCurrentUser();

            new SendCommentThread(this, comment).start();
        }
    }

    /**
     * Runs on SendCommentThread. The reply state picks the message: -1 gives 119; 1 gives 60 with
     * the parsed comment; 0 gives 62; 2 gives 115, whose dialog leads to the block-removal
     * request; 3 gives 116, whose dialog reopens the panel. Exceptions give 61.
     */
    protected void postComment(Comment2 comment) {
        try {
            JSONObject params = new JSONObject();
            // upk comes from the comment's author, which sendCommentContent set to the current
            // user.
            params.put("upk", comment.info.user.userPk2);
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("rid", post.rid);
            params.put("comment", comment.info.content);
            if (null != comment.atInfo) {
                // at_cid is sent only for replies; it is the cid of the comment being answered.
                params.put("at_cid", comment.atInfo.cid);
            }

            String request = ApiEndpoints.setPostCommentUrl();
            JSONObject obj = HttpClient.request(request, "POST", params);
            String httpCode = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if (!"200".equals(httpCode)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.uiHandler.sendMessage(msg);
                return;
            }
            JSONObject result = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            // A missing state throws here and ends as message 61.
            String code = result.getString("state");
            if ("-1".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
                this.uiHandler.sendMessage(msg);
                return;
            }

            Object msg = null;
            if ("1".equals(code)) {
                // Without a result object msg stays null, and message 60 then resets the input
                // without adding to the list.
                if (!result.isNull("result")) {
                    Comment2 resultComment = new Comment2();
                    msg = resultComment;
                    JSONObject data = result.getJSONObject("result");
                    if (!data.isNull("time")) {
                        resultComment.time = data.getString("time");
                    }
                    if (!data.isNull("goodtimes")) {
                        resultComment.goodTimes = data.getString("goodtimes");
                    }
                    if (!data.isNull("info")) {
                        // CommentInfo is an inner class of Comment2, so an enclosing instance is
                        // needed to create one; the fields set below come from the reply's info
                        // object.
                        resultComment.info = comment.new CommentInfo();
                        JSONObject info = data.getJSONObject("info");
                        if (!info.isNull("cid")) {
                            resultComment.info.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            resultComment.info.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            resultComment.info.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            resultComment.info.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            resultComment.info.createTime = info.getString("createTime");
                        }
                    }
                    // atinfo describes the comment this one answers and is read with the same keys
                    // as info.
                    if (!data.isNull("atinfo")) {
                        resultComment.atInfo = comment.new CommentInfo();
                        JSONObject atinfo = data.getJSONObject("atinfo");
                        if (!atinfo.isNull("cid")) {
                            resultComment.atInfo.cid = atinfo.getString("cid");
                        }
                        if (!atinfo.isNull("comment")) {
                            resultComment.atInfo.content = atinfo.getString("comment");
                        }
                        if (!atinfo.isNull("floor")) {
                            resultComment.atInfo.floor = atinfo.getString("floor");
                        }
                        if (!atinfo.isNull("userinfo")) {
                            resultComment.atInfo.user = new UserInfo2(atinfo.getJSONObject("userinfo"));
                        }
                        if (!atinfo.isNull("createTime")) {
                            resultComment.atInfo.createTime = atinfo.getString("createTime");
                        }
                    }
                }
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 60;
                this.uiHandler.sendMessage(message);
            } else if ("0".equals(code)) {
                // State 0: rspMsg, when present, is the text of message 62's dialog; without it,
                // 62 shows the busy toast instead.
                if (!result.isNull("rspMsg")) {
                    msg = result.getString("rspMsg");
                }
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 62;
                this.uiHandler.sendMessage(message);
            } else if ("2".equals(code)) {
                if (!result.isNull("rspMsg")) {
                    msg = JsonUtil.getStringOrDefault(result, "rspMsg", (String) null);
                }
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 115;
                this.uiHandler.sendMessage(message);
            } else if ("3".equals(code)) {
                // State 3 without rspMsg leaves msg null, and message 116 then only closes the
                // progress dialog.
                if (!result.isNull("rspMsg")) {
                    msg = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.str_comment_senstive_content_tips));
                }

                Message message = Message.obtain();
                message.obj = msg;
                message.what = 116;
                this.uiHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a missing state or a malformed result object, ends as
            // message 61: the progress dialog closes and the busy toast shows.
            uiHandler.sendEmptyMessage(61);
        }
    }

    /**
     * Opens the entry panel with the emoticon panel hidden and the emoticon button reset to its
     * default icon.
     */
    protected void showInputBox() {
        findViewById(R.id.input_biaoqing_layer).setVisibility(View.GONE);
        View v = findViewById(R.id.input);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        ImageButton imgBtn = (ImageButton) findViewById(R.id.wenzi_biaoqing);
        imgBtn.setImageResource(R.drawable.item_comment_btn_biaoqing);

        // The keyboard is requested 300 ms later, after the panel has been made visible and its
        // fade-in has started.
        uiHandler.postDelayed(new ShowKeyboardRunnable(this), 300);
    }

    protected void hideInputBox() {
        // The keyboard is hidden first, then the fade-out is started before the panel is set GONE.
        KeyboardUtils.hideKeyboard(this);
        View v = findViewById(R.id.input);
        v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        v.setVisibility(View.GONE);
    }

    /**
     * Pages the all-comments list. The cursor is the time of the last comment held; with an empty
     * list it stays null, and loadMoreByTime then only sends message 8, which turns the loading
     * row off.
     */
    protected void loadMoreComments() {
        if (!loadingMore) {
            String time = null;
            if ((this.latestComments != null) && (null != this.latestComments) && (this.latestComments.size() > 0)) {
                time = this.latestComments.get(this.latestComments.size() - 1).time;
            }

            // Set before the thread starts; LoadMoreThread clears it in its finally block.
            loadingMore = true;
            new LoadMoreThread(this, time).start();
        }
    }

    /**
     * Runs on LoadMoreThread. Sends the cursor time and returns the parsed page as message 8. A
     * non-200 status goes to 118, state -1 to 119, other non-1 states and exceptions to 6.
     */
    protected void loadMoreByTime(final String time) {
        try {
            if ((time == null) || (time.length() == 0)) {
                uiHandler.sendEmptyMessage(8);
                return;
            }

            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("rid", post.rid);
            // time is the last held comment's time, as chosen by loadMoreComments.
            params.put("time", time);

            String request = ApiEndpoints.getPostCommentListUrl();
            JSONObject obj = HttpClient.request(request, "POST", params);
            String code = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.uiHandler.sendMessage(msg);
                return;
            }

            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                this.uiHandler.sendMessage(msg);
                return;
            }

            // Non-1 states show rspMsg, or a generic failure text, in message 6's dialog.
            if (!"1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
                this.uiHandler.sendMessage(msg);
                return;
            }

            ArrayList<Comment2> comments = new ArrayList<>();
            // A reply without cmtList yields an empty page; message 8 then just turns the loading
            // row off.
            if (!ret.isNull("cmtList")) {
                JSONArray jsonArray = ret.getJSONArray("cmtList");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    Comment2 comment = new Comment2();
                    JSONObject entry = jsonArray.getJSONObject(i);
                    if (!entry.isNull("time")) {
                        comment.time = entry.getString("time");
                    }
                    if (!entry.isNull("goodtimes")) {
                        comment.goodTimes = entry.getString("goodtimes");
                    }
                    if (!entry.isNull("info")) {
                        comment.info = comment.new CommentInfo();
                        JSONObject info = entry.getJSONObject("info");
                        if (!info.isNull("cid")) {
                            comment.info.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            comment.info.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            comment.info.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            comment.info.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            comment.info.createTime = info.getString("createTime");
                        }
                    }
                    if (!entry.isNull("atinfo")) {
                        comment.atInfo = comment.new CommentInfo();
                        JSONObject info = entry.getJSONObject("atinfo");
                        if (!info.isNull("cid")) {
                            comment.atInfo.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            comment.atInfo.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            comment.atInfo.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            comment.atInfo.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            comment.atInfo.createTime = info.getString("createTime");
                        }
                    }
                    comments.add(comment);
                }
            }

            // On the main thread the page is merged by mergeLatestComments, which skips comments
            // already held.
            Message message = Message.obtain();
            message.what = 8;
            message.obj = comments;
            uiHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Message 72 lands here; the full reload runs on RecommendActionThread under the loadingTop
     * guard.
     */
    private void requestRecommendAction() {
        if (!loadingTop) {
            loadingTop = true;
            new RecommendActionThread(this).start();
        }
    }

    /**
     * Pages the post-owner list. With no comments held the cursor is 0, which fetchCommentPage
     * treats as a full reload; right after the filter button clears latestComments, this call
     * therefore loads the first page and replaces both lists.
     */
    private void refreshComments() {
        if (!loadingTop) {
            String time = null;
            if ((this.latestComments != null) && (null != this.latestComments) && (this.latestComments.size() > 0)) {
                time = this.latestComments.get(this.latestComments.size() - 1).time;
            } else {
                time = "0";
            }
            final String ftime = time;
            // Set before the thread starts; RefreshCommentsThread clears it in its finally block.
            loadingTop = true;
            new RefreshCommentsThread(this, ftime).start();
        }
    }

    /**
     * Runs off the UI thread. A time of "0" is a full reload: message 5, with the lists replaced on
     * the UI thread. Any other time appends a page: message 8 carrying the list. An empty time
     * sends a bare 8.
     */
    private void fetchCommentPage(final String time) {
        try {
            if (TextUtils.isEmpty(time)) {
                uiHandler.sendEmptyMessage(8);
                return;
            }
            // The message code is fixed before the request so it follows the cursor: 0 gives 5,
            // any other value 8.
            Message message = Message.obtain();
            if ("0".equals(time)) {
                message.what = 5;
            } else {
                message.what = 8;
            }
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            // infoUpk is the post owner's id, so this call needs post.user; without it the
            // resulting exception is caught and ends as message 6.
            params.put("infoUpk", post.user.userPk2);
            params.put("rid", post.rid);
            params.put("time", time);

            String request = ApiEndpoints.queryPostUserCommentUrl();
            JSONObject obj = HttpClient.request(request, "POST", params);
            String code = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.uiHandler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                this.uiHandler.sendMessage(msg);
                return;
            }
            if (!"1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
                this.uiHandler.sendMessage(msg);
                return;
            }
            // Unlike the other list replies, data is required here: getJSONArray throws without it
            // and the catch sends message 6.
            JSONArray data = ret.getJSONArray("data");
            ArrayList<Comment2> comments = new ArrayList<>();
            for (int i = 0; i < data.length(); ++i) {
                Comment2 comment = new Comment2();
                JSONObject entry = data.getJSONObject(i);
                if (!entry.isNull("time")) {
                    comment.time = entry.getString("time");
                }
                if (!entry.isNull("goodtimes")) {
                    comment.goodTimes = entry.getString("goodtimes");
                }
                if (!entry.isNull("info")) {
                    comment.info = comment.new CommentInfo();
                    JSONObject info = entry.getJSONObject("info");
                    if (!info.isNull("cid")) {
                        comment.info.cid = info.getString("cid");
                    }
                    if (!info.isNull("comment")) {
                        comment.info.content = info.getString("comment");
                    }
                    if (!info.isNull("floor")) {
                        comment.info.floor = info.getString("floor");
                    }
                    if (!info.isNull("userinfo")) {
                        comment.info.user = new UserInfo2(info.getJSONObject("userinfo"));
                    }
                    if (!info.isNull("createTime")) {
                        comment.info.createTime = info.getString("createTime");
                    }
                }
                if (!entry.isNull("atinfo")) {
                    comment.atInfo = comment.new CommentInfo();
                    JSONObject info = entry.getJSONObject("atinfo");
                    if (!info.isNull("cid")) {
                        comment.atInfo.cid = info.getString("cid");
                    }
                    if (!info.isNull("comment")) {
                        comment.atInfo.content = info.getString("comment");
                    }
                    if (!info.isNull("floor")) {
                        comment.atInfo.floor = info.getString("floor");
                    }
                    if (!info.isNull("userinfo")) {
                        comment.atInfo.user = new UserInfo2(info.getJSONObject("userinfo"));
                    }
                    if (!info.isNull("createTime")) {
                        comment.atInfo.createTime = info.getString("createTime");
                    }
                }
                comments.add(comment);
            }
            // On reload, hot comments are cleared and latest comments replaced on the UI thread
            // before the UI is told. Each list is locked on itself while it changes.
            if (message.what == 5) {
                replaceCommentsOnUi(new ArrayList<Comment2>(), comments);
            } else {
                message.obj = comments;
            }
            // replaceCommentsOnUi posted its runnable on this same handler before this send, and a
            // handler runs undelayed work in queue order, so both lists are already replaced when
            // message 5 is handled.
            this.uiHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Message 4 lands here. It shares loadingMore with all-comments paging, so a full reload and a
     * page fetch in that mode never run together.
     */
    protected void refreshCommentList() {
        if (!loadingMore) {
            loadingMore = true;
            new LoadCommentsThread(this).start();
        }
    }

    /**
     * Runs off the UI thread and loads the first page (time "0"). hot and cmtList are each
     * optional, and a missing one leaves that list empty. Both lists are replaced on the UI
     * thread before 5 is handled.
     */
    protected void loadInitialComments() {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("rid", post.rid);
            // Cursor 0 asks for the first page, which may carry the hot list as well as the latest
            // list.
            params.put("time", "0");

            String request = ApiEndpoints.getPostCommentListUrl();
            JSONObject obj = HttpClient.request(request, "POST", params);
            String code = JsonUtil.getStringOrDefault(obj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.uiHandler.sendMessage(msg);
                return;
            }

            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                this.uiHandler.sendMessage(msg);
                return;
            }

            if (!"1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
                this.uiHandler.sendMessage(msg);
                return;
            }

            ArrayList<Comment2> comments = new ArrayList<>();
            ArrayList<Comment2> hots = new ArrayList<>();
            // The hot list and cmtList are read into separate lists with the same per-entry
            // parsing.
            if (!ret.isNull("hot")) {
                JSONArray jsonArray = ret.getJSONArray("hot");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    Comment2 comment = new Comment2();
                    JSONObject entry = jsonArray.getJSONObject(i);
                    if (!entry.isNull("time")) {
                        comment.time = entry.getString("time");
                    }
                    if (!entry.isNull("goodtimes")) {
                        comment.goodTimes = entry.getString("goodtimes");
                    }
                    if (!entry.isNull("info")) {
                        comment.info = comment.new CommentInfo();
                        JSONObject info = entry.getJSONObject("info");
                        if (!info.isNull("cid")) {
                            comment.info.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            comment.info.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            comment.info.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            comment.info.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            comment.info.createTime = info.getString("createTime");
                        }
                    }
                    if (!entry.isNull("atinfo")) {
                        comment.atInfo = comment.new CommentInfo();
                        JSONObject info = entry.getJSONObject("atinfo");
                        if (!info.isNull("cid")) {
                            comment.atInfo.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            comment.atInfo.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            comment.atInfo.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            comment.atInfo.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            comment.atInfo.createTime = info.getString("createTime");
                        }
                    }
                    hots.add(comment);
                }
            }

            if (!ret.isNull("cmtList")) {
                JSONArray jsonArray = ret.getJSONArray("cmtList");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    Comment2 comment = new Comment2();
                    JSONObject entry = jsonArray.getJSONObject(i);
                    if (!entry.isNull("time")) {
                        comment.time = entry.getString("time");
                    }
                    if (!entry.isNull("goodtimes")) {
                        comment.goodTimes = entry.getString("goodtimes");
                    }
                    if (!entry.isNull("info")) {
                        comment.info = comment.new CommentInfo();
                        JSONObject info = entry.getJSONObject("info");
                        if (!info.isNull("cid")) {
                            comment.info.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            comment.info.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            comment.info.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            comment.info.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            comment.info.createTime = info.getString("createTime");
                        }
                    }
                    if (!entry.isNull("atinfo")) {
                        comment.atInfo = comment.new CommentInfo();
                        JSONObject info = entry.getJSONObject("atinfo");
                        if (!info.isNull("cid")) {
                            comment.atInfo.cid = info.getString("cid");
                        }
                        if (!info.isNull("comment")) {
                            comment.atInfo.content = info.getString("comment");
                        }
                        if (!info.isNull("floor")) {
                            comment.atInfo.floor = info.getString("floor");
                        }
                        if (!info.isNull("userinfo")) {
                            comment.atInfo.user = new UserInfo2(info.getJSONObject("userinfo"));
                        }
                        if (!info.isNull("createTime")) {
                            comment.atInfo.createTime = info.getString("createTime");
                        }
                    }
                    comments.add(comment);
                }
            }
            replaceCommentsOnUi(hots, comments);
            // Sent after the replacement runnable was posted, so message 5 finds both lists
            // already filled.
            uiHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Copies into the existing list objects instead of assigning new ones, because the
     * synchronized blocks elsewhere lock on these instances; swapping the objects would change
     * which lock those blocks take.
     */
    private void replaceCommentsOnUi(final ArrayList<Comment2> hots, final ArrayList<Comment2> comments) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each list is cleared and refilled under its own lock, hot list first.
                synchronized (hotComments) {
                    hotComments.clear();
                    hotComments.addAll(hots);
                }
                synchronized (latestComments) {
                    latestComments.clear();
                    latestComments.addAll(comments);
                }
            }
        });
    }

    private void readPostFromIntent() {
        // The starting intent must carry extras with a "postinfo" JSON string. A parse error is
        // logged and leaves an empty IssueDetail.
        String postinfo = getIntent().getExtras().getString("postinfo");
        this.post = new IssueDetail();
        try {
            JSONObject jsonObject = new JSONObject(postinfo);
            this.post.parseFrom(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOwnerInfo() {
        if (!ownerLoading) {
            new OwnerInfoThread(this).start();
        }
    }

    /**
     * Returns true when logged in. Otherwise it shows the blacklist-worded login dialog, whose
     * confirm opens the login screen, and returns false.
     */
    final boolean checkLoginWithBlacklistTip() {
        boolean canUseEverything = UserSession.isLoggedIn();
        if (canUseEverything) {
            return true;
        }

        showBlacklistLoginDialog(getString(R.string.dlg_msg_lahei_not_login), getString(R.string.dlg_btn_sure_lahei_not_login), getString(R.string.cancel));
        return false;
    }

    /**
     * Same check and dialog as checkLogin; callers go ahead only when it returns true.
     */
    final boolean checkLoginOrPrompt() {
        boolean canUseEverything = UserSession.isLoggedIn();
        if (canUseEverything) {
            return true;
        }

        showLoginDialog();
        return false;
    }

    /**
     * Two-button dialog: confirm opens the login screen, cancel only closes it.
     */
    private void showLoginDialog() {
        DialogUtils.showResTwoButtonDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips, R.string.dlg_btn_to_login, new ToLoginClickListener(this), R.string.cancel, null);
    }

    private void showBlacklistLoginDialog(String msg, String confirm, String cancel) {
        DialogUtils.showAllTextTwoButtonDialog(this, getString(R.string.dialog_tips), msg, confirm, new BlacklistLoginClickListener(this), cancel, null);
    }

    /**
     * The login screen receives this screen's title as backDesc.
     */
    final void openLogin() {
        Intent intent = new Intent();
        intent.putExtra("backDesc", getString(R.string.pinglun));
        intent.setClass(this, ActLogin.class);
        startActivity(intent);
    }

    /**
     * Visit tracking uses the same tag in onPause and onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick((Context) this, "postcomment-ActComment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad((Context) this, "postcomment-ActComment");
        // loadOwnerInfo runs on every return to the screen.
        loadOwnerInfo();
    }

    /**
     * Only the back key gets extra handling. With the entry panel open, back closes it and returns
     * without calling super, so the screen stays. Otherwise the post goes into the result as JSON
     * before super handles the key, so the caller receives the counts changed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            View v = findViewById(R.id.input);
            if (v.getVisibility() == View.VISIBLE) {
                hideInputBox();
                return false;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("postinfo", this.post.toJson());
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateReplyTarget(Comment2 comment) {
        TextView tvGentie = (TextView) findViewById(R.id.gentie);
        if (comment == null) {
            tvGentie.setBackgroundResource(0);
            tvGentie.setOnClickListener(null);
            tvGentie.setText(R.string.gentie);
            tvGentie.setTag(null);
        } else {
            tvGentie.setBackgroundResource(R.drawable.bg_comment_ref);
            tvGentie.setText("@" + comment.info.floor + getString(R.string.floor_str));
            tvGentie.setTag(comment);
            tvGentie.setOnClickListener(new ReplyTargetClickListener(this));
        }
    }

    /**
     * commentTimes must hold an integer string, and 5 becomes 6. Integer.parseInt throws on
     * anything else.
     */
    private void incrementCommentCount() {
        post.commentTimes = "" + (Integer.parseInt(post.commentTimes) + 1);
    }

    /**
     * A single image opens the single-picture viewer, several open the gallery; null or an empty
     * list does nothing.
     */
    public void viewImages(ArrayList<ImageRef> images) {
        if (images != null && images.size() != 0) {
            Class target = images.size() == 1 ? ActPictureExplore.class : ActGalleryExplore.class;
            Intent intent = new Intent();
            intent.setClass(this, target);
            intent.putExtra("urls", images);
            intent.putExtra("backdesc", getResources().getString(R.string.pinglun));
            startActivity(intent);
        }
    }

    /**
     * Same choice as above, with currentPage set to the tapped image's index so the gallery opens
     * there.
     */
    public void viewImages(ArrayList<ImageRef> images, int currentPage) {
        if (images != null && images.size() != 0) {
            Class target = images.size() == 1 ? ActPictureExplore.class : ActGalleryExplore.class;
            Intent intent = new Intent();
            intent.setClass(this, target);
            intent.putExtra("urls", images);
            intent.putExtra("backdesc", getString(R.string.pinglun));
            intent.putExtra("currentPage", currentPage);
            startActivity(intent);
        }
    }

    /**
     * Copies goodTimes, badTimes and shareTimes into the shown post and redraws through message
     * 28.
     */
    private void updatePostCounts(IssueDetail newPost) {
        post.goodTimes = newPost.goodTimes;
        post.badTimes = newPost.badTimes;
        post.shareTimes = newPost.shareTimes;
        uiHandler.sendEmptyMessage(28);
    }

    /**
     * Single-flight through actionInProgress; the progress text is shown as a toast while the
     * report runs.
     */
    final void startReportComment(String rid, String commentId, String type) {
        if (!actionInProgress) {
            actionInProgress = true;
            ToastUtil.showToastResId(this, R.string.progress_message_dealing);
            new ReportCommentThread(this, rid, commentId, type).start();
        }
    }

    /**
     * Runs on ReportCommentThread. Sends commentId and the report type, and the reply text comes
     * back as a toast through message 34. State -1 goes to 119 with a fixed text rather than
     * rspMsg. Exceptions are only logged and send no message.
     */
    final void reportComment(String rid, String commentId, String type) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("commentId", commentId);
            params.put("type", type);

            JSONObject obj = HttpClient.request(ApiEndpoints.reportPostCommentUrl(), "POST", params);
            if (!"200".equals(JsonUtil.getStringOrDefault(obj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getString(R.string.login_code_error);
                uiHandler.sendMessage(msg);
                return;
            }
            // State 1 falls back to the already-reported text and any other state to the busy
            // text; a present rspMsg wins in both cases.
            String tips = "1".equals(state)
                    ? JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.str_yijubao))
                    : JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.system_busy));
            Message msg = Message.obtain();
            msg.what = 34;
            msg.obj = tips;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still showing before the window is destroyed.
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Single-flight through deletePending; this reports the whole post, not one comment.
     */
    private void startReportPost(String rid, String type) {
        if (!deletePending) {
            deletePending = true;
            ToastUtil.showToastResId(this, R.string.progress_message_dealing);
            new ReportPostThread(this, rid, type).start();
        }
    }

    /**
     * Runs on ReportPostThread. Same reply handling as reportComment, except that state -1 passes
     * rspMsg to message 119.
     */
    private void reportPost(String rid, String type) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("rid", rid);
            params.put("type", type);

            JSONObject obj = HttpClient.request(ApiEndpoints.reportPostUrl(), "POST", params);
            if (!"200".equals(JsonUtil.getStringOrDefault(obj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            }
            String tips = "1".equals(state)
                    ? JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.str_yijubao))
                    : JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.system_busy));
            Message msg = Message.obtain();
            msg.what = 34;
            msg.obj = tips;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the analytics event, then opens the user page with the user's id as upk.
     */
    private void openUserPage(UserInfo2 user) {
        AnalyticsEvents.reportSlot109(this);
        Intent intent = new Intent();
        intent.setClass(this, ActViewUser.class);
        intent.putExtra("upk", user.userPk2);
        startActivity(intent);
    }

    /**
     * Runs loadInitialComments on a RefreshPostThread.
     */
    private void refreshPostInfo(IssueDetail post) {
        new RefreshPostThread(this, post).start();
    }

    /**
     * Sends a type 1 post action on a new thread.
     */
    protected void startPostRequest(IssueDetail post) {
        new PostRequestThread(this, post).start();
    }

    /**
     * Appends the page in order, skipping any comment that contains() already finds; held [A, B]
     * plus page [B, C] gives [A, B, C]. Message 8 calls it while holding the latestComments lock.
     * A null page is ignored.
     */
    private void mergeLatestComments(ArrayList<Comment2> comments) {
        if (comments == null) {
            return;
        }
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            if (!latestComments.contains(comments.get(i))) {
                latestComments.add(comments.get(i));
            }
        }
    }

    /**
     * Asks for removal from a block with the chosen reason, addressed to the post's owner; the
     * request runs as a SendCommentTask.
     */
    final void applyRemoveBlacklist(String reason) {
        AnalyticsEvents.reportTypeE(this, "\u8bc4\u8bba");
        CommentRequest request = new CommentRequest();
        request.upk = UserSession.getUserId();
        request.content = reason;
        request.toUpk = post.user.userPk2;
        new SendCommentTask().execute(new CommentRequest[]{request});
    }

    /**
     * True when logged in; otherwise shows the login dialog and returns false.
     */
    final boolean checkLogin() {
        if (!UserSession.isLoggedIn()) {
            showLoginDialog();
            return false;
        }
        return true;
    }

    /**
     * Sends a type 1 post action only for a logged-in user.
     */
    private void requestPostIfLoggedIn(IssueDetail post) {
        if (checkLogin()) {
            startPostRequest(post);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Message 120 lands here; AdConfigThread runs requestAdConfig.
     */
    private void loadCommentConfig() {
        if (!loadingConfig) {
            loadingConfig = true;
            new AdConfigThread(this).start();
        }
    }

    /**
     * Asks for the pos 3 config. Failures are silent: a non-200 status returns and exceptions are
     * only logged. A missing state counts as 1, and state 1 hands ret to the main thread as
     * message 121.
     */
    final void requestAdConfig() {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("pos", "3");
            JSONObject obj = HttpClient.request(ApiEndpoints.queryOtherUrl(), "POST", params);
            if (!"200".equals(JsonUtil.getStringOrDefault(obj, "code", "-1"))) {
                return;
            }
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            if ("1".equals(JsonUtil.getStringOrDefault(ret, "state", "1"))) {
                Message msg = Message.obtain();
                msg.obj = ret;
                msg.what = 121;
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 92 with arg1 2 lands here. The three texts are copied so the worker uses the values
     * as they were at the tap: primaryText goes out as anonymous, secondaryText as rid,
     * tertiaryText as buyRid.
     */
    private void startBuyContent(TextTriple params) {
        if (!buyInProgress) {
            buyInProgress = true;
            TextTriple copy = new TextTriple();
            copy.primaryText = params.primaryText;
            copy.tertiaryText = params.tertiaryText;
            copy.secondaryText = params.secondaryText;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new BuyContentThread(this, copy).start();
        }
    }

    /**
     * Runs on BuyContentThread against buyPostPicUrl. State 1 saves the new egg balance (0 when
     * absent) and sends 93 with the post rebuilt from result; 2 sends 117 to offer a recharge;
     * other states send 94; -1 goes to 119 and a non-200 status to 118.
     */
    private void buyContent(TextTriple buyParams) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("anonymous", buyParams.primaryText);
            params.put("rid", buyParams.secondaryText);
            params.put("buyRid", buyParams.tertiaryText);
            JSONObject obj = HttpClient.request(ApiEndpoints.buyPostPicUrl(), "POST", params);
            if (!"200".equals(JsonUtil.getStringOrDefault(obj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                String egg = JsonUtil.getStringOrDefault(ret, "egg", "0");
                UserInfo2 me = UserSession.getCurrentUser();
                me.egg = egg;
                UserSession.saveCurrentUser(me);
                IssueDetail newPost = new IssueDetail();
                // result is required; getJSONObject throws without it and the catch only logs.
                JSONObject result = ret.getJSONObject("result");
                if (!result.isNull("userinfo")) {
                    newPost.user = new UserInfo2(result.getJSONObject("userinfo"));
                }
                if (!result.isNull("postinfo")) {
                    newPost.parseFrom(result.getJSONObject("postinfo"));
                    // Appends are read only inside the postinfo branch, so a reply without
                    // postinfo gives a post with no appends.
                    if (result.has("postappend")) {
                        newPost.parsePostAppends(result.getJSONArray("postappend"));
                    }
                }
                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = newPost;
                uiHandler.sendMessage(msg);
                return;
            }
            if ("2".equals(state)) {
                String tips = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));
                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = tips;
                uiHandler.sendMessage(msg);
                return;
            }
            String tips = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
            Message msg = Message.obtain();
            msg.what = 94;
            msg.obj = tips;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any message 92 other than arg1 2 lands here; same copy and guard steps as startBuyContent.
     */
    private void startUnlockContent(TextTriple params) {
        if (!rebuyInProgress) {
            rebuyInProgress = true;
            TextTriple copy = new TextTriple();
            copy.primaryText = params.primaryText;
            copy.tertiaryText = params.tertiaryText;
            copy.secondaryText = params.secondaryText;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new UnlockContentThread(this, copy).start();
        }
    }

    /**
     * Same flow and messages as buyContent, sent to buyPostUrl.
     */
    private void unlockContent(TextTriple buyParams) {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("anonymous", buyParams.primaryText);
            params.put("rid", buyParams.secondaryText);
            params.put("buyRid", buyParams.tertiaryText);
            JSONObject obj = HttpClient.request(ApiEndpoints.buyPostUrl(), "POST", params);
            if (!"200".equals(JsonUtil.getStringOrDefault(obj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                String egg = JsonUtil.getStringOrDefault(ret, "egg", "0");
                UserInfo2 me = UserSession.getCurrentUser();
                me.egg = egg;
                UserSession.saveCurrentUser(me);
                IssueDetail newPost = new IssueDetail();
                JSONObject result = ret.getJSONObject("result");
                if (!result.isNull("userinfo")) {
                    newPost.user = new UserInfo2(result.getJSONObject("userinfo"));
                }
                if (!result.isNull("postinfo")) {
                    newPost.parseFrom(result.getJSONObject("postinfo"));
                    if (result.has("postappend")) {
                        newPost.parsePostAppends(result.getJSONArray("postappend"));
                    }
                }
                Message msg = Message.obtain();
                msg.what = 93;
                msg.obj = newPost;
                uiHandler.sendMessage(msg);
                return;
            }
            if ("2".equals(state)) {
                String tips = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));
                Message msg = Message.obtain();
                msg.what = 117;
                msg.obj = tips;
                uiHandler.sendMessage(msg);
                return;
            }
            String tips = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
            Message msg = Message.obtain();
            msg.what = 94;
            msg.obj = tips;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the analytics event and opens the asset screen.
     */
    protected void openAsset() {
        AnalyticsEvents.reportSlot108(this);
        Intent intent = new Intent();
        intent.setClass(this, ActAsset.class);
        startActivity(intent);
    }

    /**
     * Replaces the shown post with the bought one and redraws; the header then reads the new pay
     * states, images and appends.
     */
    private void updatePostInfo(IssueDetail post) {
        this.post = post;
        adapter.notifyDataSetChanged();
    }

    /**
     * Lays out rows from the two lists. With both empty there are three rows: header, ad, and
     * either the loading row or the empty row. Otherwise 2 hot comments, 3 latest and the footer
     * on give 10 rows: 0 header, 1 ad, 2 hot title, 3-4 hot, 5 latest title, 6-8 latest, 9
     * loading.
     */
    class CommentAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
        /**
         * Row view types from getItemViewType; isItemViewTypePinned pins types 4 and 5, the two
         * section titles.
         */
        public final int TYPE_POST_HEADER = 0;
        public final int TYPE_AD = 1;
        public final int TYPE_COMMENT = 2;
        public final int TYPE_HOT_COMMENT = 3;
        public final int TYPE_HOT_TITLE = 4;
        public final int TYPE_NEW_TITLE = 5;
        public final int TYPE_LOADING = 6;
        public final int TYPE_EMPTY = 7;
        /**
         * Colors are read once, when the adapter is built.
         */
        int zanHighlightColor = 0;
        int textLevel2Color = 0;
        int lineItemNameColor = 0;
        int redTextColor = 0;
        int tabCurrentColor = 0;
        int lineItemDescColor = 0;
        boolean showPrefix = false;
        /**
         * Separate image caches for post images, avatars and ads.
         */
        ImageLoader appCache;
        ImageLoader headCache;
        ImageLoader adCache;
        LayoutInflater inflater;

        public CommentAdapter() {
            this.zanHighlightColor = ActComment.this.getResources().getColor(R.color.comment_zan_highlight);
            this.textLevel2Color = ActComment.this.getResources().getColor(R.color.text_color_level_2);
            this.lineItemNameColor = ActComment.this.getResources().getColor(R.color.line_item_name_color);
            this.redTextColor = ActComment.this.getResources().getColor(R.color.red_text);
            this.tabCurrentColor = ActComment.this.getResources().getColor(R.color.tab_current_text_v2);
            this.lineItemDescColor = ActComment.this.getResources().getColor(R.color.line_item_desc_color);

            this.appCache = new ImageLoader(ActComment.this, AppConstants.CacheType.APP_CACHE);
            this.headCache = new ImageLoader(ActComment.this, AppConstants.CacheType.HEAD_CACHE);
            this.adCache = new ImageLoader(ActComment.this, AppConstants.CacheType.AD_CACHE);
            this.inflater = LayoutInflater.from(ActComment.this);
        }

        /**
         * When set, the header title gets a prefix chosen by post.type.
         */
        public void setShowPrefix(boolean show) {
            this.showPrefix = show;
        }

        @Override
        public int getCount() {
            // Both lists empty: header, ad, and the footer or empty row at position 2.
            if ((ActComment.this.hotComments == null || ActComment.this.hotComments.size() == 0) && (ActComment.this.latestComments == null || ActComment.this.latestComments.size() == 0)) {
                return 3;
            }
            // Header and ad rows, one more for the footer when shown, then each non-empty section
            // adds a title row plus one row per comment.
            int total = 2;
            if (ActComment.this.showFooter) {
                total++;
            }

            if ((ActComment.this.hotComments != null) && (ActComment.this.hotComments.size() > 0)) {
                total += ActComment.this.hotComments.size() + 1;
            }

            if ((ActComment.this.latestComments != null) && (ActComment.this.latestComments.size() > 0)) {
                total += ActComment.this.latestComments.size() + 1;
            }
            return total;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_POST_HEADER;
            }

            if (position == 1) {
                return TYPE_AD;
            }

            // The empty row appears only in the three-row case with the footer off, since any
            // non-empty section gives at least four rows.
            if (position == 2 && position == getCount() - 1 && !ActComment.this.showFooter) {
                return TYPE_EMPTY;
            }

            // When shown, the footer is always the last row; this is checked before the sections.
            if (ActComment.this.showFooter && position == getCount() - 1) {
                return TYPE_LOADING;
            }

            if ((ActComment.this.hotComments != null) && (ActComment.this.hotComments.size() > 0)) {
                if (position == 2) {
                    return TYPE_HOT_TITLE;
                }

                // Hot rows run from position 3 through 2 plus the hot count; with 2 hot comments,
                // positions 3 and 4.
                if (position - 2 <= ActComment.this.hotComments.size()) {
                    return TYPE_HOT_COMMENT;
                }
            }

            // The latest title sits right before the latest block. With 10 rows, 3 latest comments
            // and the footer on, 5 + 1 + 3 equals 10 - 1, so position 5 is the title.
            if (position + 1 + ActComment.this.latestComments.size() == getCount() - (ActComment.this.showFooter ? 1 : 0)) {
                return TYPE_NEW_TITLE;
            }
            return TYPE_COMMENT;
        }

        @Override
        public Object getItem(int position) {
            int type = getItemViewType(position);
            Object o = null;
            try {
                if (type == TYPE_HOT_COMMENT) {
                    // Hot rows map to hotComments at position - 3, so position 3 is the first hot
                    // comment.
                    o = ActComment.this.hotComments.get(position - 3);
                }
                if (type == TYPE_COMMENT) {
                    // Latest rows count back from the end: 3 latest + position 6 - 10 rows + 1 for
                    // the footer gives index 0. An index out of range is logged and null is
                    // returned.
                    o = ActComment.this.latestComments.get(ActComment.this.latestComments.size() + position - getCount() + (ActComment.this.showFooter ? 1 : 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is inflated anew and convertView is not reused, so nothing from a recycled row
         * carries over into the next bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == TYPE_POST_HEADER) {
                return buildPostHeader(position, convertView, parent);
            }

            if (TYPE_HOT_TITLE == type) {
                convertView = this.inflater.inflate(R.layout.comment_item_hot, parent, false);
                return convertView;
            }

            if (TYPE_NEW_TITLE == type) {
                convertView = this.inflater.inflate(R.layout.comment_item_new, parent, false);
                return convertView;
            }

            if (TYPE_EMPTY == type) {
                convertView = this.inflater.inflate(R.layout.comment_item_empty, parent, false);
                return convertView;
            }

            if (TYPE_LOADING == type) {
                convertView = this.inflater.inflate(R.layout.comment_item_loading, parent, false);
                return convertView;
            }

            if (TYPE_AD == type) {
                convertView = this.inflater.inflate(R.layout.ad_item, parent, false);
                convertView.findViewById(R.id.ad_biz).setVisibility(View.GONE);
                // The ad row is inflated but set GONE, so it holds position 1 without showing.
                convertView.setVisibility(View.GONE);
                return convertView;
            }

            if ((TYPE_COMMENT == type) || (TYPE_HOT_COMMENT == type)) {
                convertView = this.inflater.inflate(R.layout.comment_item_content, parent, false);

                final Comment2 comment = (Comment2) getItem(position);
                // A null comment, from a failed getItem, leaves the inflated row unbound.
                if (null != comment) {
                    TextView tvName = (TextView) convertView.findViewById(R.id.name);
                    TextView tvFloor = (TextView) convertView.findViewById(R.id.floor);
                    View btnZan = convertView.findViewById(R.id.btnZan);
                    ImageView zanImg = (ImageView) convertView.findViewById(R.id.zan_img);
                    TextView tvZanText = (TextView) convertView.findViewById(R.id.zanText);
                    TextView tvComment = (TextView) convertView.findViewById(R.id.content);
                    View refComment = convertView.findViewById(R.id.ref_comment);
                    TextView tvRefContent = (TextView) convertView.findViewById(R.id.ref_content);
                    TextView tvRefName = (TextView) convertView.findViewById(R.id.ref_name);
                    TextView tvRefFloor = (TextView) convertView.findViewById(R.id.ref_floor);
                    TextView tvRefTime = (TextView) convertView.findViewById(R.id.ref_time);
                    TextView tvTime = (TextView) convertView.findViewById(R.id.time);
                    View btnComment = convertView.findViewById(R.id.btnComment);
                    ImageView imgHead = (ImageView) convertView.findViewById(R.id.head);
                    ImageView isvip = (ImageView) convertView.findViewById(R.id.isvip);
                    ImageView isdaren = (ImageView) convertView.findViewById(R.id.isdaren);
                    View tvLouzhu = convertView.findViewById(R.id.louzhu);
                    // A missing author is replaced by an empty UserInfo2 so the field reads below
                    // don't fail; the tags set below still carry the original, possibly null,
                    // user.
                    UserInfo2 infoUser = comment.info.user != null ? comment.info.user : new UserInfo2();
                    View viewDashi = convertView.findViewById(R.id.isdashi);
                    viewDashi.setOnClickListener(expertClickListener);
                    // The expert badge shows when isExpert is non-empty.
                    if (TextUtils.isEmpty(infoUser.isExpert)) {
                        viewDashi.setVisibility(View.GONE);
                    } else {
                        viewDashi.setVisibility(View.VISIBLE);
                    }

                    // Avatar, name and owner badge carry the author under tag_data_first for
                    // userClickListener, which ignores a null user.
                    imgHead.setTag(R.id.tag_data_first, comment.info.user);
                    imgHead.setOnClickListener(userClickListener);
                    tvName.setTag(R.id.tag_data_first, comment.info.user);
                    tvName.setOnClickListener(userClickListener);
                    isvip.setTag(R.id.tag_data_first, comment.info.user);
                    tvLouzhu.setTag(R.id.tag_data_first, comment.info.user);
                    tvLouzhu.setOnClickListener(userClickListener);

                    tvName.setText(infoUser.name2);
                    // Sex 2 gets the female color and any other value the male color; a VIP author
                    // then has it overridden by the VIP color below.
                    if ("2".equals(infoUser.sex2)) {
                        tvName.setTextColor(getResources().getColor(R.color.color_female));
                    } else {
                        tvName.setTextColor(getResources().getColor(R.color.color_male));
                    }

                    if ("1".equals(infoUser.isVip)) {
                        final String vipLevel = infoUser.vipLevel;
                        // Levels 0 and 1 share the first badge; any other value keeps the layout's
                        // image.
                        if ("0".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("1".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("2".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip2_0);
                        } else if ("3".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip3_0);
                        } else if ("4".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip4_0);
                        }
                        isvip.setVisibility(View.VISIBLE);
                        isvip.setOnClickListener(VipClickListener.create(ActComment.this));
                        tvName.setTextColor(getResources().getColor(R.color.color_vip));
                        // The unkeyed tag is a separate slot from tag_data_first, so marking the
                        // avatar vip keeps the author available to the click listener.
                        imgHead.setTag("vip");
                    } else {
                        isvip.setVisibility(View.GONE);
                        imgHead.setTag(null);
                    }

                    if ("1".equals(infoUser.isDaren)) {
                        isdaren.setVisibility(View.VISIBLE);
                    } else {
                        isdaren.setVisibility(View.GONE);
                    }
                    // The owner badge compares the author with the post's owner; post.user must be
                    // set for this row to bind.
                    if (ActComment.this.post.user.userPk2.equals(infoUser.userPk2)) {
                        tvLouzhu.setVisibility(View.VISIBLE);
                    } else {
                        tvLouzhu.setVisibility(View.GONE);
                    }

                    tvFloor.setText(comment.info.floor + getString(R.string.floor_str));

                    tvZanText.setText(comment.goodTimes);
                    btnZan.setTag(comment);
                    // A comment liked in this screen is drawn highlighted and loses its click, so
                    // it can't be liked twice from here.
                    if (ActComment.this.likedCommentIds.contains(comment.info.cid)) {
                        tvZanText.setTextColor(ActComment.this.getResources().getColor(R.color.comment_zan_highlight));
                        zanImg.setImageResource(R.drawable.comment_zan_1);
                        btnZan.setOnClickListener(null);
                    } else {
                        tvZanText.setTextColor(ActComment.this.getResources().getColor(R.color.comment_light_grey));
                        zanImg.setImageResource(R.drawable.item_comment_btn_zan);
                        btnZan.setOnClickListener(ActComment.this.commentZanListener);
                    }

                    tvComment.setText(FaceManager.getInstance().toExpressionText(ActComment.this, comment.info.content));
                    // The quoted block shows only when the answered comment has non-empty text.
                    if ((null != comment.atInfo) && (!TextUtils.isEmpty(comment.atInfo.content))) {
                        refComment.setVisibility(View.VISIBLE);
                        UserInfo2 atUser = comment.atInfo.user != null ? comment.atInfo.user : new UserInfo2();

                        // Quoted name color: the sex color first, then VIP orange over it for a
                        // VIP author.
                        if ("2".equals(atUser.sex2)) {
                            tvRefName.setTextColor(ActComment.this.getResources().getColor(R.color.color_female));
                        } else {
                            tvRefName.setTextColor(ActComment.this.getResources().getColor(R.color.color_male));
                        }
                        if ("1".equals(atUser.isVip)) {
                            tvRefName.setTextColor(ActComment.this.getResources().getColor(R.color.vip_orange_color));
                        }

                        tvRefName.setText("@" + atUser.name2);
                        tvRefFloor.setText("(" + comment.atInfo.floor + getString(R.string.floor_str) + ")");
                        try {
                            // A missing or non-numeric atInfo.createTime is logged, and the
                            // reference time text stays as inflated.
                            tvRefTime.setText(DateUtils.formatTime(Long.parseLong(comment.atInfo.createTime), "MM-dd HH:mm"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tvRefContent.setText(FaceManager.getInstance().toExpressionText(ActComment.this, comment.atInfo.content));
                    } else {
                        refComment.setVisibility(View.GONE);
                    }

                    try {
                        // comment.time must parse as a long; otherwise the error is logged and the
                        // inflated text stays.
                        tvTime.setText(DateUtils.formatTime(Long.parseLong(comment.time), "yyyy-MM-dd HH:mm:ss"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Avatar source: the thumbnail URL first, then the full head URL, else the
                    // default drawable; the etag is handed to the loader with the URL.
                    if (infoUser.ossThumb != null && !TextUtils.isEmpty(infoUser.ossThumb.url)) {
                        headCache.display(infoUser.ossThumb.url, imgHead, headCache.new DisplayOptions(R.drawable.comment_default_head, 0, 0, infoUser.ossThumb.etag));
                    } else if (infoUser.ossHead != null && !TextUtils.isEmpty(infoUser.ossHead.url)) {
                        headCache.display(infoUser.ossHead.url, imgHead, headCache.new DisplayOptions(R.drawable.comment_default_head, 0, 0, infoUser.ossHead.etag));
                    } else {
                        imgHead.setImageResource(R.drawable.comment_default_head);
                    }

                    // The reply button and the whole row carry the comment: the button opens the
                    // panel with it as the target, and the row opens the owner or non-owner menu.
                    btnComment.setTag(comment);
                    btnComment.setOnClickListener(new CommentReplyClickListener(this));
                    convertView.setTag(comment);
                    convertView.setOnClickListener(new CommentItemClickListener(this));
                }
                return convertView;
            }

            return null;
        }

        /**
         * Binds the post header. Pay states decide what shows: a locked post shows only its price
         * button; otherwise images or an image-pay panel; then the first append, if any, by the
         * same rules, and finally whether the menu and report tags stay.
         */
        private View buildPostHeader(int position, View convertView, ViewGroup parent) {
            convertView = this.inflater.inflate(R.layout.circle_posted_item, parent, false);
            // Without a post the bare layout is returned.
            if (ActComment.this.post == null) {
                return convertView;
            }
            final UserInfo2 userInfo = ActComment.this.post.user;
            View btnPay = convertView.findViewById(R.id.btn_pay);
            TextView payDesc = (TextView) convertView.findViewById(R.id.pay_desc);
            View imgPayPart = convertView.findViewById(R.id.imgPayPart);
            ImageView imgPayImg = (ImageView) convertView.findViewById(R.id.img_pay_img);
            TextView imgPayTv = (TextView) convertView.findViewById(R.id.img_pay_tv);
            View actionPartNew = convertView.findViewById(R.id.action_part_new);
            ImageView imgHead = (ImageView) convertView.findViewById(R.id.head);
            TextView tvName = (TextView) convertView.findViewById(R.id.name);
            ImageView isvip = (ImageView) convertView.findViewById(R.id.isvip);
            ImageView isVipNew = (ImageView) convertView.findViewById(R.id.iszuanshivip);
            ImageView isdaren = (ImageView) convertView.findViewById(R.id.isdaren);
            ImageView tagChakan = (ImageView) convertView.findViewById(R.id.post_action_tag);
            ImageView tagJubao = (ImageView) convertView.findViewById(R.id.post_action_report_tag);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.time);
            TextView tvContent = (TextView) convertView.findViewById(R.id.content);
            TableLayout imgContainer = (TableLayout) convertView.findViewById(R.id.imgContainer);
            ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
            ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
            ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
            ImageView img4 = (ImageView) convertView.findViewById(R.id.img4);
            ImageView img5 = (ImageView) convertView.findViewById(R.id.img5);
            ImageView img6 = (ImageView) convertView.findViewById(R.id.img6);
            ImageView img7 = (ImageView) convertView.findViewById(R.id.img7);
            ImageView img8 = (ImageView) convertView.findViewById(R.id.img8);
            // Image slot i shows post.images at index i; the layout provides eight slots.
            ArrayList<ImageView> imgs = new ArrayList<ImageView>();
            imgs.add(img1);
            imgs.add(img2);
            imgs.add(img3);
            imgs.add(img4);
            imgs.add(img5);
            imgs.add(img6);
            imgs.add(img7);
            imgs.add(img8);

            // The menu and report tags start visible; the pay-state checks at the end may hide
            // them again.
            tagChakan.setVisibility(View.VISIBLE);
            tagJubao.setVisibility(View.VISIBLE);
            final View rankLayer = convertView.findViewById(R.id.paihang);
            // The ranking strip starts hidden; a week rank, a month rank or expert tags make it
            // visible.
            rankLayer.setVisibility(View.GONE);
            TextView tvZhoubang = (TextView) convertView.findViewById(R.id.zhoubang);
            TextView tvYuebang = (TextView) convertView.findViewById(R.id.yuebang);
            TextView tvHuibaolvBang = (TextView) convertView.findViewById(R.id.huibaolv);

            imgHead.setTag(R.id.tag_data_first, userInfo);
            imgHead.setOnClickListener(userClickListener);
            tvName.setTag(R.id.tag_data_first, userInfo);
            tvName.setOnClickListener(userClickListener);
            isvip.setTag(R.id.tag_data_first, userInfo);
            if (userInfo != null) {
                if (userInfo.ossThumb != null && !TextUtils.isEmpty(userInfo.ossThumb.url)) {
                    headCache.display(userInfo.ossThumb.url, imgHead, headCache.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossThumb.etag));
                } else if (userInfo.ossHead != null && !TextUtils.isEmpty(userInfo.ossHead.url)) {
                    headCache.display(userInfo.ossHead.url, imgHead, headCache.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
                } else {
                    imgHead.setImageResource(R.drawable.default_head);
                }

                tvName.setText(userInfo.name2);
                if ("2".equals(userInfo.sex2)) {
                    tvName.setTextColor(getResources().getColor(R.color.color_female));
                } else {
                    tvName.setTextColor(getResources().getColor(R.color.color_male));
                }

                // A diamond member shows the diamond badge instead of the VIP badge and skips the
                // VIP name color.
                if ("1".equals(userInfo.isDiamond)) {
                    isVipNew.setVisibility(View.VISIBLE);
                    isvip.setVisibility(View.GONE);
                    imgHead.setTag("vip");
                } else {
                    isVipNew.setVisibility(View.GONE);
                    if ("1".equals(userInfo.isVip)) {
                        final String vipLevel = userInfo.vipLevel;
                        if ("0".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("1".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip1_0);
                        } else if ("2".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip2_0);
                        } else if ("3".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip3_0);
                        } else if ("4".equals(vipLevel)) {
                            isvip.setImageResource(R.drawable.vip4_0);
                        }
                        isvip.setVisibility(View.VISIBLE);
                        isvip.setOnClickListener(VipClickListener.create(ActComment.this));
                        tvName.setTextColor(getResources().getColor(R.color.color_vip));
                        imgHead.setTag("vip");
                    } else {
                        isvip.setVisibility(View.GONE);
                        imgHead.setTag(null);
                    }
                }

                if ("1".equals(userInfo.isDaren)) {
                    isdaren.setVisibility(View.VISIBLE);
                } else {
                    isdaren.setVisibility(View.GONE);
                }
            }

            if (ActComment.this.post.matched) {
                convertView.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.ismatch).setVisibility(View.GONE);
            }
            // Both tags carry the post; their listeners open the post menu and the report popup
            // after a login check.
            tagChakan.setTag(ActComment.this.post);
            tagChakan.setOnClickListener(new PostActionTagClickListener(this));
            tagJubao.setTag(ActComment.this.post);
            tagJubao.setOnClickListener(new PostReportTagClickListener(this));
            if (!TextUtils.isEmpty(ActComment.this.post.weekRanking)) {
                rankLayer.setVisibility(View.VISIBLE);
                tvZhoubang.setVisibility(View.VISIBLE);
                tvZhoubang.setText(getString(R.string.format_zhoubang_ranking, ActComment.this.post.weekRanking));
            } else {
                tvZhoubang.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(ActComment.this.post.monthRanking)) {
                rankLayer.setVisibility(View.VISIBLE);
                tvYuebang.setVisibility(View.VISIBLE);
                tvYuebang.setText(getString(R.string.format_yuebang_ranking, ActComment.this.post.monthRanking));
            } else {
                tvYuebang.setVisibility(View.GONE);
            }
            if (null != userInfo) {
                // Expert tags are parsed from isExpert; at most four are shown, each opening
                // MoreClickListener with its own tag.
                ArrayList<NumberTag> tags = NumberTag.parseList(userInfo.isExpert);
                ArrayList<ImageView> dashiViews = new ArrayList<ImageView>();
                dashiViews.add((ImageView) convertView.findViewById(R.id.dashi_1));
                dashiViews.add((ImageView) convertView.findViewById(R.id.dashi_2));
                dashiViews.add((ImageView) convertView.findViewById(R.id.dashi_3));
                dashiViews.add((ImageView) convertView.findViewById(R.id.dashi_4));

                for (ImageView v : dashiViews) {
                    v.setVisibility(View.GONE);
                }

                if ((null != tags) && (tags.size() != 0)) {
                    rankLayer.setVisibility(View.VISIBLE);

                    for (int i = 0; (i < tags.size()) && (i < dashiViews.size()); i++) {
                        dashiViews.get(i).setImageResource(tags.get(i).iconResId);
                        dashiViews.get(i).setVisibility(View.VISIBLE);
                        dashiViews.get(i).setTag(R.id.tag_data_first, tags.get(i));
                        dashiViews.get(i).setOnClickListener(MoreClickListener.newInstance(ActComment.this));
                    }
                }
            }

            // The profit rate shows only when it truncates to more than 0: 12.5 gives 12 and shows
            // 12.5%, 0.8 gives 0 and hides the line, and unparsable text leaves -1 and hides it.
            if (!TextUtils.isEmpty(ActComment.this.post.profitRate)) {
                int lv = -1;
                try {
                    lv = (int) Float.parseFloat(ActComment.this.post.profitRate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (lv > 0) {
                    tvHuibaolvBang.setVisibility(View.VISIBLE);
                    tvHuibaolvBang.setText(getString(R.string.format_huibaolv, ActComment.this.post.profitRate + "%"));
                } else {
                    tvHuibaolvBang.setVisibility(View.GONE);
                }
            } else {
                tvHuibaolvBang.setVisibility(View.GONE);
            }

            // Types 1, 2, 3 and 5 map to prefixes; other types, or showPrefix off, give none.
            String prefix = "";
            if (this.showPrefix) {
                if ("1".equals(ActComment.this.post.type)) {
                    prefix = getString(R.string.str_post_prefix_yuce);
                } else if ("2".equals(ActComment.this.post.type)) {
                    prefix = getString(R.string.str_post_prefix_tuzhi);
                } else if ("3".equals(ActComment.this.post.type)) {
                    prefix = getString(R.string.str_post_prefix_youmo);
                } else if ("5".equals(ActComment.this.post.type)) {
                    prefix = getString(R.string.str_post_prefix_laomuji);
                }
            }

            tvTitle.setText("第" + ActComment.this.post.issue + "期" + prefix);
            // post.time must parse as a long, or this throws.
            tvTime.setText(DateUtils.formatTimeSmart(Long.parseLong(ActComment.this.post.time), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            tvContent.setText(ActComment.this.post.content);
            if (TextUtils.isEmpty(ActComment.this.post.content)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }

            View rewardAction = convertView.findViewById(R.id.action_reward);
            rewardAction.setTag(userInfo);
            ImageView rewardImg = (ImageView) convertView.findViewById(R.id.reward_img);
            // Without post.user the reward action is hidden.
            if (userInfo != null && "1".equals(userInfo.reward)) {
                rewardAction.setVisibility(View.VISIBLE);
                rewardAction.setOnClickListener(new RewardClickListener(this));
                rewardImg.setImageResource(R.drawable.item_user_reward_selector);
            } else {
                rewardAction.setVisibility(View.GONE);
                rewardAction.setOnClickListener(null);
                rewardImg.setImageResource(R.drawable.user_reward_1);
            }

            View zanAction = convertView.findViewById(R.id.action_zan);
            TextView zanCount = (TextView) convertView.findViewById(R.id.zan_count);
            ImageView zanImg = (ImageView) zanAction.findViewById(R.id.zan_img);
            zanAction.setTag(ActComment.this.post);
            // A social action 1 marked done for this rid means the post is liked: no click,
            // highlighted count.
            if ("1".equals(UserSession.getSocialActionState(1, ActComment.this.post.rid))) {
                zanAction.setOnClickListener(null);
                zanImg.setImageResource(R.drawable.zan_1);
                zanCount.setTextColor(this.zanHighlightColor);
            } else {
                zanAction.setOnClickListener(ActComment.this.postZanListener);
                zanImg.setImageResource(R.drawable.zan_0);
                zanCount.setTextColor(this.textLevel2Color);
            }
            // An empty count is shown as 0.
            if (!TextUtils.isEmpty(ActComment.this.post.goodTimes)) {
                zanCount.setText(ActComment.this.post.goodTimes);
            } else {
                zanCount.setText("0");
            }

            View commentAction = convertView.findViewById(R.id.action_comment);
            TextView commentCount = (TextView) convertView.findViewById(R.id.comment_count);
            commentAction.setTag(ActComment.this.post);
            if (!TextUtils.isEmpty(ActComment.this.post.commentTimes)) {
                commentCount.setText(ActComment.this.post.commentTimes);
            } else {
                commentCount.setText("0");
            }

            commentAction.setOnClickListener(ActComment.this.commentActionListener);

            // ruleAllowed: the post's payState is neither 2 nor 3. appendShowAllowed, after the
            // negation below, is true unless the first append has payState 2 or 3. payState 1 with
            // no appends gives true and true.
            boolean ruleAllowed = !"2".equals(ActComment.this.post.payState) && !"3".equals(ActComment.this.post.payState);
            boolean appendShowAllowed = (ActComment.this.post.postAppends != null && ActComment.this.post.postAppends.size() != 0) && ("2".equals(ActComment.this.post.postAppends.get(0).payState) || "3".equals(ActComment.this.post.postAppends.get(0).payState));
            appendShowAllowed = !appendShowAllowed;
            // Without num, both flags must hold for the action bar to show; with num, a matched
            // post shows it too.
            if (TextUtils.isEmpty(ActComment.this.post.num)) {
                if (ruleAllowed && appendShowAllowed) {
                    commentAction.setOnClickListener(ActComment.this.commentActionListener);
                    actionPartNew.setVisibility(View.VISIBLE);
                } else {
                    commentAction.setOnClickListener(null);
                    actionPartNew.setVisibility(View.GONE);
                }
            } else {
                if ((ruleAllowed && appendShowAllowed) || ActComment.this.post.matched) {
                    commentAction.setOnClickListener(ActComment.this.commentActionListener);
                    actionPartNew.setVisibility(View.VISIBLE);
                } else {
                    actionPartNew.setVisibility(View.GONE);
                }
            }

            // payState 2 without num: only the price button shows. Images, image-pay panel, action
            // bar, appends and the two tags are hidden, and the header takes no row click.
            if ("2".equals(ActComment.this.post.payState) && TextUtils.isEmpty(ActComment.this.post.num)) {
                tagChakan.setVisibility(View.GONE);
                tagJubao.setVisibility(View.GONE);

                // 收费事件显示价格
                btnPay.setVisibility(View.VISIBLE);
                payDesc.setText(getString(R.string.format_pay_price_tag, ActComment.this.post.price));
                btnPay.setTag(ActComment.this.post);
                // Both tag slots carry the post rid; PostPayClickListener passes them to the card
                // dialog.
                btnPay.setTag(R.id.tag_data_first, ActComment.this.post.rid);
                btnPay.setTag(R.id.tag_data_second, ActComment.this.post.rid);
                btnPay.setOnClickListener(new PostPayClickListener(this));

                imgContainer.setVisibility(View.GONE);
                imgPayPart.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
                convertView.findViewById(R.id.action_part_new).setVisibility(View.GONE);
                convertView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            } else {
                btnPay.setVisibility(View.GONE);
                // Images show when payState is 3, num is set, or imgPayState is not 2; otherwise
                // the image-pay panel takes their place.
                if (("3".equals(ActComment.this.post.payState) || !TextUtils.isEmpty(ActComment.this.post.num)) || !"2".equals(ActComment.this.post.imgPayState)) {
                    imgPayPart.setVisibility(View.GONE);
                    if ((null != ActComment.this.post.images) && (ActComment.this.post.images.size() != 0)) {
                        imgContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; (i < ActComment.this.post.images.size()); ++i) {
                            ImageRef postImg = ActComment.this.post.images.get(i);
                            imgs.get(i).setVisibility(View.VISIBLE);
                            appCache.display(postImg.url, imgs.get(i), appCache.new DisplayOptions(R.drawable.no_image, -1, -1, postImg.etag));
                        }

                        // 隐藏多余的图片
                        for (int i = ActComment.this.post.images.size(); (i < imgs.size()); ++i) {
                            imgs.get(i).setVisibility(View.INVISIBLE);
                        }

                        // Empty slots in the shown rows stay INVISIBLE so the grid keeps its
                        // shape, and with 4 images or fewer slots 4 to 7 become GONE. With 3
                        // images slot 3 is invisible and 4-7 gone; with 6 images slots 6 and 7 are
                        // invisible.
                        if (ActComment.this.post.images.size() <= 4) {
                            for (int i = 4; i < imgs.size(); ++i) {
                                imgs.get(i).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        imgContainer.setVisibility(View.GONE);
                    }

                    // Each image carries the whole list and its index, so the viewer opens on the
                    // tapped image.
                    if (null != ActComment.this.post.images) {
                        for (int i = 0; i < ActComment.this.post.images.size(); i++) {
                            ImageView img = imgs.get(i);
                            img.setTag(ActComment.this.post.images);
                            img.setTag(R.id.tag_data_first, i);
                            img.setOnClickListener(ActComment.this.imageClickListener);
                        }
                    }
                } else {
                    imgContainer.setVisibility(View.GONE);
                    imgPayPart.setVisibility(View.VISIBLE);
                    // subType 2 and 3 pick the panel's image and text; other values keep the
                    // layout's.
                    if ("2".equals(ActComment.this.post.subType)) {
                        imgPayImg.setImageResource(R.drawable.img_pay_gui);
                        imgPayTv.setText(R.string.str_chakanguilv);
                    } else if ("3".equals(ActComment.this.post.subType)) {
                        imgPayImg.setImageResource(R.drawable.img_pay_tu);
                        imgPayTv.setText(R.string.str_chakantuzhi);
                    }

                    // PayClickListener reads subType from tag_data_forth and the ids from
                    // tag_data_first and tag_data_second; for the post itself both ids are its
                    // rid.
                    imgPayPart.setTag(ActComment.this.post);
                    imgPayPart.setTag(R.id.tag_data_first, ActComment.this.post.rid);
                    imgPayPart.setTag(R.id.tag_data_second, ActComment.this.post.rid);
                    imgPayPart.setTag(R.id.tag_data_third, ActComment.this.post.imgPrice);
                    imgPayPart.setTag(R.id.tag_data_forth, ActComment.this.post.subType);
                    imgPayPart.setOnClickListener(payClickListener);
                }
            }

            // appendPart is hidden first and shown again only when the post has an append.
            convertView.findViewById(R.id.appendPart).setVisibility(View.GONE);
            if ((ActComment.this.post.postAppends != null) && (ActComment.this.post.postAppends.size() > 0)) {// 追加
                // Only the first append is shown.
                final Post append = ActComment.this.post.postAppends.get(0);
                convertView.findViewById(R.id.appendPart).setVisibility(View.VISIBLE);
                TextView tvAppendTime = (TextView) convertView.findViewById(R.id.appendTime);
                TextView tvAppendContent = (TextView) convertView.findViewById(R.id.appendContent);
                View appendBtnPay = convertView.findViewById(R.id.append_btn_pay);
                TextView appendPayDesc = (TextView) convertView.findViewById(R.id.append_pay_desc);
                View appendImgPayPart = convertView.findViewById(R.id.appendimgPayPart);
                ImageView appendImgPayImg = (ImageView) convertView.findViewById(R.id.appendimg_pay_img);
                TextView appendImgPayTv = (TextView) convertView.findViewById(R.id.appendimg_pay_tv);
                TableLayout appendImgContainer = (TableLayout) convertView.findViewById(R.id.appendContainer);
                ImageView appendImg1 = (ImageView) convertView.findViewById(R.id.appendImg1);
                ImageView appendImg2 = (ImageView) convertView.findViewById(R.id.appendImg2);
                ImageView appendImg3 = (ImageView) convertView.findViewById(R.id.appendImg3);
                ImageView appendImg4 = (ImageView) convertView.findViewById(R.id.appendImg4);
                ImageView appendImg5 = (ImageView) convertView.findViewById(R.id.appendImg5);
                ImageView appendImg6 = (ImageView) convertView.findViewById(R.id.appendImg6);
                ImageView appendImg7 = (ImageView) convertView.findViewById(R.id.appendImg7);
                ImageView appendImg8 = (ImageView) convertView.findViewById(R.id.appendImg8);
                ArrayList<ImageView> appendImgs = new ArrayList<ImageView>();
                appendImgs.add(appendImg1);
                appendImgs.add(appendImg2);
                appendImgs.add(appendImg3);
                appendImgs.add(appendImg4);
                appendImgs.add(appendImg5);
                appendImgs.add(appendImg6);
                appendImgs.add(appendImg7);
                appendImgs.add(appendImg8);

                // The append's pubTime must parse as a long.
                tvAppendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(append.pubTime), "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                tvAppendContent.setText(append.content);
                if (TextUtils.isEmpty(append.content)) {
                    tvAppendContent.setVisibility(View.GONE);
                } else {
                    tvAppendContent.setVisibility(View.VISIBLE);
                }

                // An append with payState 2 on a post without num gets its own price button; its
                // second id is the append's resourceId rather than the post rid.
                if ("2".equals(append.payState) && TextUtils.isEmpty(ActComment.this.post.num)) {
                    // 收费事件显示价格
                    appendBtnPay.setVisibility(View.VISIBLE);
                    appendPayDesc.setText(getString(R.string.format_pay_price_tag, append.price));
                    appendBtnPay.setTag(append);
                    appendBtnPay.setTag(R.id.tag_data_first, ActComment.this.post.rid);
                    appendBtnPay.setTag(R.id.tag_data_second, append.resourceId);
                    appendBtnPay.setTag(R.id.tag_data_third, ActComment.this.post);
                    appendBtnPay.setOnClickListener(new AppendPayClickListener(this));
                    appendImgPayPart.setVisibility(View.GONE);
                    appendImgContainer.setVisibility(View.GONE);
                } else {
                    appendBtnPay.setVisibility(View.GONE);
                    // Same visibility rule as the post's images, applied to the append's payState,
                    // num and imgPayState.
                    if (("3".equals(append.payState) || !TextUtils.isEmpty(append.num)) || !"2".equals(append.imgPayState)) {
                        appendImgPayPart.setVisibility(View.GONE);
                        if ((null != append.imageList) && (append.imageList.size() != 0)) {
                            appendImgContainer.setVisibility(View.VISIBLE);
                            for (int i = 0; (i < append.imageList.size()); ++i) {
                                ImageRef postImg = append.imageList.get(i);
                                appendImgs.get(i).setVisibility(View.VISIBLE);
                                appCache.display(postImg.url, appendImgs.get(i), appCache.new DisplayOptions(R.drawable.no_image, -1, -1, postImg.etag));
                            }

                            // 隐藏多余的图片
                            for (int i = append.imageList.size(); (i < appendImgs.size()); ++i) {
                                appendImgs.get(i).setVisibility(View.INVISIBLE);
                            }

                            if (append.imageList.size() <= 4) {
                                for (int i = 4; i < appendImgs.size(); ++i) {
                                    appendImgs.get(i).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            appendImgContainer.setVisibility(View.GONE);
                        }

                        if (null != append.imageList) {
                            for (int i = 0; i < append.imageList.size(); i++) {
                                ImageView img = appendImgs.get(i);
                                img.setTag(append.imageList);
                                img.setTag(R.id.tag_data_first, i);
                                img.setOnClickListener(ActComment.this.imageClickListener);
                            }
                        }
                    } else {
                        appendImgPayPart.setVisibility(View.VISIBLE);
                        if ("2".equals(append.subType)) {
                            appendImgPayImg.setImageResource(R.drawable.img_pay_gui);
                            appendImgPayTv.setText(R.string.str_chakanguilv);
                        } else if ("3".equals(append.subType)) {
                            appendImgPayImg.setImageResource(R.drawable.img_pay_tu);
                            appendImgPayTv.setText(R.string.str_chakantuzhi);
                        }

                        appendImgPayPart.setTag(ActComment.this.post);
                        appendImgPayPart.setTag(R.id.tag_data_first, ActComment.this.post.rid);
                        // For an append the second id is its resourceId; the first stays the post
                        // rid.
                        appendImgPayPart.setTag(R.id.tag_data_second, append.resourceId);
                        appendImgPayPart.setTag(R.id.tag_data_third, append.imgPrice);
                        appendImgPayPart.setTag(R.id.tag_data_forth, append.subType);
                        appendImgPayPart.setOnClickListener(payClickListener);
                        appendImgContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                convertView.findViewById(R.id.append).setVisibility(View.GONE);
            }

            // The two tags stay visible only when the post's payState is 0 or 1 and the first
            // append, if any, also has 0 or 1; a post with 1 and an append with 2 hides them.
            if ((("0".equals(ActComment.this.post.payState) || "1".equals(ActComment.this.post.payState)))) {
                if ((ActComment.this.post.postAppends != null) && (ActComment.this.post.postAppends.size() > 0)) {
                    Post append = ActComment.this.post.postAppends.get(0);
                    if (!("0".equals(append.payState) || "1".equals(append.payState))) {
                        tagChakan.setVisibility(View.GONE);
                        tagJubao.setVisibility(View.GONE);
                    }
                }
            } else {
                tagChakan.setVisibility(View.GONE);
                tagJubao.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * The hot and latest titles stay pinned at the top while their section scrolls under them.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == TYPE_HOT_TITLE || viewType == TYPE_NEW_TITLE;
        }

        /**
         * Removes the first comment with this id from each list, then redraws. It runs on the main
         * thread after a confirmed delete; commentId must not be null.
         */
        public void removeComment(String commentId) {
            int removed = -1;
            if (ActComment.this.hotComments != null) {
                for (int i = 0; i < ActComment.this.hotComments.size(); i++) {
                    Comment2 c = ActComment.this.hotComments.get(i);
                    if (commentId.equals(c.info.cid)) {
                        removed = i;
                        break;
                    }
                }
                if (removed >= 0) {
                    ActComment.this.hotComments.remove(removed);
                }
            }

            removed = -1;
            if (ActComment.this.latestComments != null) {
                for (int i = 0; i < ActComment.this.latestComments.size(); i++) {
                    Comment2 c = ActComment.this.latestComments.get(i);
                    if (commentId.equals(c.info.cid)) {
                        removed = i;
                        break;
                    }
                }

                if (removed >= 0) {
                    ActComment.this.latestComments.remove(removed);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Sends the block-removal request built by applyRemoveBlacklist: progress dialog before,
     * network in the background, toast after.
     */
    class SendCommentTask extends AsyncTask<CommentRequest, Integer, SendCommentResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActComment.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        @Override
        protected SendCommentResult doInBackground(CommentRequest... commentRequests) {
            return requestSendComment(commentRequests);
        }

        @Override
        protected void onPostExecute(SendCommentResult sendCommentResult) {
            onCommentSent(sendCommentResult);
        }

        /**
         * Uses only the first CommentRequest. A non-200 status returns state error; an exception
         * returns null.
         */
        protected SendCommentResult requestSendComment(CommentRequest... commentRequests) {
            JSONObject params = new JSONObject();
            try {
                params.put("upk", commentRequests[0].upk);
                params.put("toUpk", commentRequests[0].toUpk);
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(ActComment.this));
                params.put("token", UserSession.getToken());
                params.put("content", commentRequests[0].content);

                String serverUrl = ApiEndpoints.blacklistRemoveApplyUrl();
                JSONObject obj = HttpClient.request(serverUrl, "POST", params);
                String code = JsonUtil.getStringOrDefault(obj, "code", "-1");
                if (!"200".equals(code)) {
                    SendCommentResult failedResult = new SendCommentResult();
                    failedResult.state = "error";
                    return failedResult;
                }

                JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
                SendCommentResult result = new SendCommentResult();
                result.state = JsonUtil.getStringOrDefault(ret, "state", "0");
                // A missing rspMsg becomes an empty string, so the result handler can substitute a
                // default.
                result.message = JsonUtil.getStringOrDefault(ret, "rspMsg", "");
                result.request = commentRequests[0];
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * null gives the busy toast. error takes the invalid-request text and, matching no state
         * below, ends as a toast. -1 goes to 119; 0 and 1 fall back to the busy and success texts
         * when empty; any other state shows the raw message.
         */
        protected void onCommentSent(SendCommentResult sendCommentResult) {
            ProgressDialogUtil.dismissProgressDialog();
            if (sendCommentResult == null) {
                ToastUtil.showToastResId(ActComment.this, R.string.system_busy);
                return;
            }
            if ("error".equals(sendCommentResult.state)) {
                sendCommentResult.message = getString(R.string.msg_invalid_request);
            }

            if ("-1".equals(sendCommentResult.state)) {// 未登录
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getString(R.string.login_code_error);
                uiHandler.sendMessage(msg);
                return;
            }

            if ("0".equals(sendCommentResult.state)) {
                if (TextUtils.isEmpty(sendCommentResult.message)) {
                    sendCommentResult.message = getString(R.string.system_busy);
                }
            } else if ("1".equals(sendCommentResult.state)) {
                if (TextUtils.isEmpty(sendCommentResult.message)) {
                    sendCommentResult.message = getString(R.string.str_removeblacklist_apply_success);
                }
            }

            ToastUtil.showToastText(ActComment.this, sendCommentResult.message);
        }

    }

    /**
     * Filled by applyRemoveBlacklist with upk, toUpk and content.
     */
    class CommentRequest {
        String rid;
        String operatorUpk;
        String cid;
        String type;
        String upk;
        String toUpk;
        String content;
    }

    /**
     * Full-screen popup with three removal reasons, opened from message 115's dialog. Each reason
     * item carries its text as the tag that applyRemoveBlacklist sends.
     */
    class BlacklistPopup {
        protected PopupWindow popupWindow;
        protected View popupView;
        protected View anchorView;

        public BlacklistPopup(View anchorView) {
            this.anchorView = anchorView;
            this.initPopup();
        }

        public void initPopup() {
            popupView = layoutInflater.inflate(R.layout.apply_blacklist_popup_action, (ViewGroup) anchorView, false);
            // MATCH_PARENT in both directions makes the popup cover the screen, so a tap on its
            // background reaches popupView's dismiss listener.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            // Overrides the focusable flag passed to the constructor.
            popupWindow.setFocusable(false);
            // A background drawable is set because PopupWindow on older Android releases ignores
            // outside touches without one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.item_1).setTag(getString(R.string.str_apply_blacklist_remove_1));
            popupView.findViewById(R.id.item_1).setOnClickListener(new BlacklistReasonOneClickListener(this));
            popupView.findViewById(R.id.item_2).setTag(getString(R.string.str_apply_blacklist_remove_2));
            popupView.findViewById(R.id.item_2).setOnClickListener(new BlacklistReasonTwoClickListener(this));
            popupView.findViewById(R.id.item_3).setTag(getString(R.string.str_apply_blacklist_remove_3));
            popupView.findViewById(R.id.item_3).setOnClickListener(new BlacklistReasonThreeClickListener(this));

            popupView.setOnClickListener(new BlacklistPopupBackgroundClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new BlacklistPopupCancelClickListener(this));
        }

        /**
         * Shows at the top-left of the anchor's window; a call while it is already showing does
         * nothing.
         */
        public void showPopup() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void dismissPopup() {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Adds the comment's author to the user's blacklist; started by the owner menu's fifth item.
     */
    class BlacklistTask extends AsyncTask<OperationParams, Integer, OperationResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActComment.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        @Override
        protected OperationResult doInBackground(OperationParams... params) {
            return requestBlacklistAdd(params);
        }

        @Override
        protected void onPostExecute(OperationResult result) {
            onBlacklistResult(result);

        }

        /**
         * Sends upk and toUpk from louzhuOperation. A non-200 status returns state error; an
         * exception returns null.
         */
        protected OperationResult requestBlacklistAdd(OperationParams... operationEntities) {
            JSONObject params = new JSONObject();
            try {
                params.put("upk", operationEntities[0].upk);
                params.put("toUpk", operationEntities[0].toUpk);
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(ActComment.this));
                params.put("token", UserSession.getToken());

                String actionUrl = ApiEndpoints.addBlacklistUrl();
                JSONObject obj = HttpClient.request(actionUrl, "POST", params);
                String code = JsonUtil.getStringOrDefault(obj, "code", "-1");
                if (!"200".equals(code)) {
                    OperationResult failedResult = new OperationResult();
                    failedResult.state = "error";
                    return failedResult;
                }

                JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
                OperationResult result = new OperationResult();

                result.state = JsonUtil.getStringOrDefault(ret, "state", "0");
                result.message = JsonUtil.getStringOrDefault(ret, "rspMsg", "");
                result.params = operationEntities[0];
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * null gives the busy toast, error goes to 118 and -1 to 119. State 1 offers the blacklist
         * screen and 2 the VIP screen in a dialog; 0 and any other state end in a toast of rspMsg,
         * 0 falling back to the busy text.
         */
        protected void onBlacklistResult(OperationResult result) {
            ProgressDialogUtil.dismissProgressDialog();
            if (result == null) {
                ToastUtil.showToastResId(ActComment.this, R.string.system_busy);
                return;
            }
            if ("error".equals(result.state)) { // 服务器返回状态错
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }

            if ("-1".equals(result.state)) {// 未登录
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getString(R.string.login_code_error);
                uiHandler.sendMessage(msg);
                return;
            }

            if ("0".equals(result.state)) {
                if (TextUtils.isEmpty(result.message)) {
                    result.message = getString(R.string.system_busy);
                }
                ToastUtil.showToastText(ActComment.this, result.message);
            } else if ("1".equals(result.state)) {
                DialogUtils.showResTwoButtonDialog(ActComment.this, R.string.dialog_tips, R.string.dlg_msg_lahei_success_and_view, R.string.dlg_btn_sure_success_and_view, new ViewBlacklistClickListener(this), R.string.cancel, null);
                return;
            } else if ("2".equals(result.state)) {
                String msg = result.message;
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.delete_and_blacklist_fail_to_be_vip);
                }
                DialogUtils.showTextTwoButtonDialog(ActComment.this, R.string.dialog_tips, msg, R.string.dlg_btn_to_be_vip, new BlacklistToBeVipClickListener(this), R.string.cancel, null);
                return;
            }

            ToastUtil.showToastText(ActComment.this, result.message);
        }
    }

    /**
     * Deletes the menu's comment on behalf of the post owner: type 1 deletes it, type 2 deletes it
     * and blacklists its author.
     */
    class DeleteCommentTask extends AsyncTask<OperationParams, Integer, OperationResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActComment.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        @Override
        protected OperationResult doInBackground(OperationParams... operationEntities) {
            return requestDeleteComment(operationEntities);
        }

        @Override
        protected void onPostExecute(OperationResult result) {
            onDeleteCommentResult(result);
        }

        protected OperationResult requestDeleteComment(OperationParams... operationEntities) {
            JSONObject params = new JSONObject();
            try {
                params.put("upk", operationEntities[0].operatorUpk);
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(ActComment.this));
                params.put("token", UserSession.getToken());
                params.put("rid", operationEntities[0].rid);
                params.put("cid", operationEntities[0].cid);
                params.put("type", operationEntities[0].type);

                String actionUrl = ApiEndpoints.deletePostCommentUrl();
                JSONObject obj = HttpClient.request(actionUrl, "POST", params);
                // Here a missing code defaults to 0, which is still not 200 and gives state error.
                String code = JsonUtil.getStringOrDefault(obj, "code", "0");
                if (!"200".equals(code)) {
                    OperationResult failedResult = new OperationResult();
                    failedResult.state = "error";

                    failedResult.message = getString(R.string.msg_invalid_request);
                    failedResult.params = operationEntities[0];
                    return failedResult;
                }

                JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret", "{}"));
                OperationResult result = new OperationResult();

                result.state = JsonUtil.getStringOrDefault(ret, "state", "0");
                result.message = JsonUtil.getStringOrDefault(ret, "rspMsg", "");
                result.params = operationEntities[0];
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * null, error, -1 and 0 are handled as in BlacklistTask. State 1 with an empty message
         * removes the comment from both lists and confirms by type; state 2 offers the VIP screen.
         */
        protected void onDeleteCommentResult(OperationResult result) {
            ProgressDialogUtil.dismissProgressDialog();
            if (result == null) {
                ToastUtil.showToastResId(ActComment.this, R.string.system_busy);
                return;
            }
            if ("error".equals(result.state)) { // 服务器返回状态错
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                uiHandler.sendMessage(msg);
                return;
            }

            if ("-1".equals(result.state)) {// 未登录
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getString(R.string.login_code_error);
                uiHandler.sendMessage(msg);
                return;
            }

            if ("0".equals(result.state)) {
                if (TextUtils.isEmpty(result.message)) {
                    result.message = getString(R.string.system_busy);
                }
                ToastUtil.showToastText(ActComment.this, result.message);
                return;
            }

            if ("1".equals(result.state)) {// 提交成功
                if (TextUtils.isEmpty(result.message)) {
                    // The comment leaves the lists only after the server has confirmed the delete.
                    adapter.removeComment(result.params.cid);
                    if ("1".equals(result.params.type)) {
                        result.message = getString(R.string.str_already_delete);
                    } else if ("2".equals(result.params.type)) {
                        result.message = getString(R.string.str_already_delete_and_black_list);
                        DialogUtils.showTextTwoButtonDialog(ActComment.this, R.string.dialog_tips, result.message, R.string.str_chakanlaheiliebiao, new DeleteViewBlacklistClickListener(this), R.string.cancel, null);
                        return;
                    } else {
                        result.message = getString(R.string.str_oper_success);
                    }

                    ToastUtil.showToastText(ActComment.this, result.message);
                    return;
                }
            } else if ("2".equals(result.state)) {// 不是会员
                String msgFobidden = result.message;
                if (TextUtils.isEmpty(msgFobidden)) {
                    msgFobidden = getString(R.string.delete_and_blacklist_fail_to_be_vip);
                }
                DialogUtils.showTextTwoButtonDialog(ActComment.this, R.string.dialog_tips, msgFobidden, R.string.dlg_btn_to_be_vip, new DeleteToBeVipClickListener(this), R.string.cancel, null);
                return;
            }
        }
    }

    /**
     * Result of a SendCommentTask request: the reply state, or error for a non-200 status.
     */
    class SendCommentResult {
        String state; // 请求结果
        String message;
        CommentRequest request;
    }

    /**
     * Result of a blacklist or delete request; params is the request it answers, used to remove
     * the right comment.
     */
    class OperationResult {
        String state;
        String message;
        OperationParams params;
    }

    /**
     * Built by louzhuOperation from reportTarget and the session.
     */
    class OperationParams {
        String rid;
        String operatorUpk;
        String cid;
        String type;
        String upk;
        String toUpk;
    }

    /**
     * Menu for a viewer who doesn't own the post: item 1 replies, 2 opens the report reasons, 3
     * follows the author, 4 opens the author's page.
     */
    class NotLouzhuPopup {
        protected PopupWindow popupWindow;
        protected View popupView;
        protected View anchorView;

        public NotLouzhuPopup(View anchorView) {
            this.anchorView = anchorView;
            this.initPopup();
        }

        public void initPopup() {
            popupView = layoutInflater.inflate(R.layout.circle_not_louzhu_popup_action, (ViewGroup) anchorView, false);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.item_1).setOnClickListener(new NotLouzhuItemOneClickListener(this));
            popupView.findViewById(R.id.item_2).setOnClickListener(new NotLouzhuItemTwoClickListener(this));
            popupView.findViewById(R.id.item_3).setOnClickListener(new NotLouzhuItemThreeClickListener(this));
            popupView.findViewById(R.id.item_4).setOnClickListener(new NotLouzhuItemFourClickListener(this));

            popupView.setOnClickListener(new NotLouzhuPopupBackgroundClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new NotLouzhuPopupCancelClickListener(this));
        }

        public void showPopup() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void dismissPopup() {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Menu for the post owner: item 1 replies, 2 opens the report reasons, 3 deletes, 4 deletes
     * and blacklists, 5 blacklists, 6 opens the author's page.
     */
    class LouzhuPopup {
        protected PopupWindow popupWindow;
        protected View popupView;
        protected View anchorView;

        public LouzhuPopup(View anchorView) {
            this.anchorView = anchorView;
            this.initPopup();
        }

        public void initPopup() {
            popupView = layoutInflater.inflate(R.layout.circle_louzhu_popup_action, (ViewGroup) anchorView, false);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.item_1).setOnClickListener(new LouzhuItemOneClickListener(this));
            popupView.findViewById(R.id.item_2).setOnClickListener(new LouzhuItemTwoClickListener(this));
            popupView.findViewById(R.id.item_3).setOnClickListener(new LouzhuItemThreeClickListener(this));
            popupView.findViewById(R.id.item_4).setOnClickListener(new LouzhuItemFourClickListener(this));
            popupView.findViewById(R.id.item_5).setOnClickListener(new LouzhuItemFiveClickListener(this));
            popupView.findViewById(R.id.item_6).setOnClickListener(new LouzhuItemSixClickListener(this));

            popupView.setOnClickListener(new LouzhuPopupBackgroundClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new LouzhuPopupCancelClickListener(this));
        }

        public void showPopup() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void dismissPopup() {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Report reasons for the whole post: type_1 to type_5 send types 1 to 5 through
     * startReportPost.
     */
    class PostReportPopup {
        protected PopupWindow popupWindow;
        protected View popupView;
        protected View anchorView;

        public PostReportPopup(View anchorView) {
            this.anchorView = anchorView;
            this.initPopup();
        }

        public void initPopup() {
            popupView = layoutInflater.inflate(R.layout.circle_jubao_popup_action, (ViewGroup) anchorView, false);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.type_1).setOnClickListener(new PostReportTypeOneClickListener(this));
            popupView.findViewById(R.id.type_2).setOnClickListener(new PostReportTypeTwoClickListener(this));
            popupView.findViewById(R.id.type_3).setOnClickListener(new PostReportTypeThreeClickListener(this));
            popupView.findViewById(R.id.type_4).setOnClickListener(new PostReportTypeFourClickListener(this));
            popupView.findViewById(R.id.type_5).setOnClickListener(new PostReportTypeFiveClickListener(this));
            popupView.setOnClickListener(new PostReportPopupBackgroundClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new PostReportPopupCancelClickListener(this));
        }

        public void showPopup() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void dismissPopup() {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Post menu with a jubao item that opens the post report popup and a shoucang item that sends
     * a type 3 post action.
     */
    class PostMorePopup {
        protected PopupWindow popupWindow;
        protected View popupView;
        protected View anchorView;

        public PostMorePopup(View anchorView) {
            this.anchorView = anchorView;
            this.initPopup();
        }

        public void initPopup() {
            popupView = layoutInflater.inflate(R.layout.circle_posted_popup_action, (ViewGroup) anchorView, false);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.jubao).setOnClickListener(new PostMoreJubaoClickListener(this));
            popupView.findViewById(R.id.cancel).setOnClickListener(new PostMoreCancelClickListener(this));
            popupView.setOnClickListener(new PostMoreBackgroundClickListener(this));
        }

        /**
         * The shoucang item's text and listener are set on every show, before the window appears.
         */
        public void showPopup() {
            if (!popupWindow.isShowing()) {
                TextView tvShoucang = (TextView) popupView.findViewById(R.id.shoucang);
                tvShoucang.setText(R.string.str_shoucang);
                tvShoucang.setOnClickListener(new PostMoreShoucangClickListener(this));
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void dismissPopup() {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Follows a user through modifyAttsUrl with actionType 1; progress dialog before, toast after.
     */
    class FollowUserTask extends AsyncTask<UserInfo2, Integer, UserInfo2> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActComment.this, R.string.progress_title, R.string.progress_message_dealing);
        }

        @Override
        protected UserInfo2 doInBackground(UserInfo2... userInfos) {
            return followUserRequest(userInfos);
        }

        @Override
        protected void onPostExecute(UserInfo2 userInfo) {
            onFollowResult(userInfo);
        }

        /**
         * A non-200 status or a non-1 state returns null. On success the passed UserInfo2 itself
         * is marked rel 1, so the comment data that shares it sees the change.
         */
        protected UserInfo2 followUserRequest(UserInfo2... userInfos) {
            JSONObject params = new JSONObject();
            try {
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(ActComment.this));
                params.put("token", UserSession.getToken());
                params.put("toUpk", userInfos[0].userPk2);
                params.put("actionType", "1");

                final String serverUrl = ApiEndpoints.modifyAttsUrl();
                JSONObject obj = HttpClient.request(serverUrl, "POST", params);
                String code = JsonUtil.getStringOrDefault(obj, "code", "{}");
                if (!"200".equals(code)) {
                    return null;
                }

                String ret = JsonUtil.getStringOrDefault(obj, "ret", "{}");
                JSONObject result = new JSONObject(ret);
                if ("1".equals(result.getString("state"))) {
                    userInfos[0].rel = "1"; // 标记已关注
                    return userInfos[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onFollowResult(UserInfo2 userInfo) {
            ProgressDialogUtil.dismissProgressDialog();
            if (null != userInfo) {
                AnalyticsEvents.reportTypeF(ActComment.this, "关注");
                ToastUtil.showToastResId(ActComment.this, R.string.att_action_att_success);
            } else {
                ToastUtil.showToastResId(ActComment.this, R.string.att_action_fail);
            }
        }
    }

    /**
     * Uses the same layout as PostReportPopup, but its types report the comment held in
     * reportTarget.
     */
    class CommentReportPopup {
        protected PopupWindow popupWindow;
        protected View popupView;
        protected View anchorView;

        public CommentReportPopup(View anchorView) {
            this.anchorView = anchorView;
            this.initPopup();
        }

        public void initPopup() {
            popupView = layoutInflater.inflate(R.layout.circle_jubao_popup_action, (ViewGroup) anchorView, false);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupView.findViewById(R.id.type_1).setOnClickListener(new CommentReportTypeOneClickListener(this));
            popupView.findViewById(R.id.type_2).setOnClickListener(new CommentReportTypeTwoClickListener(this));
            popupView.findViewById(R.id.type_3).setOnClickListener(new CommentReportTypeThreeClickListener(this));
            popupView.findViewById(R.id.type_4).setOnClickListener(new CommentReportTypeFourClickListener(this));
            popupView.findViewById(R.id.type_5).setOnClickListener(new CommentReportTypeFiveClickListener(this));
            popupView.setOnClickListener(new CommentReportPopupBackgroundClickListener(this));

            popupView.findViewById(R.id.cancel).setOnClickListener(new CommentReportPopupCancelClickListener(this));
        }

        public void showPopup() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
            }
        }

        public boolean isPopupShowing() {
            return popupWindow.isShowing();
        }

        public void dismissPopup() {
            if ((popupWindow != null) && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Puts the post, as JSON, into the result before finishing, as the back key does.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("postinfo", post.toJson());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    class InputViewClickListener implements View.OnClickListener {
        InputViewClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            hideInputBox();
        }
    }

    class CrossClickListener implements View.OnClickListener {
        CrossClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            hideInputBox();
        }
    }

    /**
     * Opens the panel for a new comment: any reply target is cleared first.
     */
    class InputButtonClickListener implements View.OnClickListener {
        InputButtonClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                updateReplyTarget((Comment2) null);
                showInputBox();
            }
        }
    }

    /**
     * Rejects text that is empty after trimming, such as three spaces; otherwise sends the
     * untrimmed text as message 59, so the send starts from the handler.
     */
    class TickClickListener implements View.OnClickListener {
        TickClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            String text = ((EditText) findViewById(R.id.et_input)).getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                ToastUtil.showToastResId(ActComment.this, R.string.str_comment_empty);
                return;
            }
            Message msg = Message.obtain();
            msg.what = 59;
            msg.obj = text;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Toggles the emoticon panel; showing it hides the keyboard for et_input.
     */
    class FaceToggleClickListener implements View.OnClickListener {
        FaceToggleClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            View layer = findViewById(R.id.input_biaoqing_layer);
            boolean show = layer.getVisibility() != View.VISIBLE;
            layer.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                KeyboardUtils.hideKeyboard(ActComment.this, findViewById(R.id.et_input));
            }
        }
    }

    class EditTextClickListener implements View.OnClickListener {
        EditTextClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            findViewById(R.id.input_biaoqing_layer).setVisibility(View.GONE);
        }
    }

    class ReplyTargetClickListener implements View.OnClickListener {
        ReplyTargetClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            updateReplyTarget((Comment2) null);
        }
    }

    class ToLoginClickListener implements DialogInterface.OnClickListener {
        ToLoginClickListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            openLogin();
        }
    }

    class BlacklistLoginClickListener implements DialogInterface.OnClickListener {
        BlacklistLoginClickListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            openLogin();
        }
    }

    /**
     * Confirm button of message 115's dialog: opens the block-removal reasons.
     */
    class BlockConfirmListener implements DialogInterface.OnClickListener {
        BlockConfirmListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            postedPopup.showPopup();
        }
    }

    /**
     * Confirm button of message 116's dialog: reopens the panel. et_input is cleared only after a
     * successful post, so the refused text is still there to edit.
     */
    class SensitiveConfirmListener implements DialogInterface.OnClickListener {
        SensitiveConfirmListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showInputBox();
        }
    }

    /**
     * Opens the VIP screen after a blacklist request returned state 2.
     */
    class BlacklistToBeVipClickListener implements DialogInterface.OnClickListener {
        BlacklistToBeVipClickListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(ActComment.this, ActBeVip.class);
            startActivity(intent);
        }
    }

    class DeleteToBeVipClickListener implements DialogInterface.OnClickListener {
        DeleteToBeVipClickListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(ActComment.this, ActBeVip.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the blacklist screen after a successful blacklist request.
     */
    class ViewBlacklistClickListener implements DialogInterface.OnClickListener {
        ViewBlacklistClickListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(ActComment.this, ActBlacklist.class);
            startActivity(intent);
        }
    }

    class DeleteViewBlacklistClickListener implements DialogInterface.OnClickListener {
        DeleteViewBlacklistClickListener(Object owner) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(ActComment.this, ActBlacklist.class);
            startActivity(intent);
        }
    }

    /**
     * Optimistic like: the rid is marked done and the count raised before the request, and
     * requestPostAction undoes the mark on failure. 9 becomes 10; a non-numeric count becomes 1.
     */
    class PostZanClickListener implements View.OnClickListener {
        PostZanClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            IssueDetail item = (IssueDetail) v.getTag();
            if (item == null || !checkLogin()) {
                return;
            }
            UserSession.setSocialActionDone(1, item.rid);
            try {
                item.goodTimes = "" + (Integer.parseInt(item.goodTimes) + 1);
            } catch (NumberFormatException e) {
                item.goodTimes = "1";
            }
            adapter.notifyDataSetChanged();
            startPostAction(item, 1);
        }
    }

    /**
     * Same as the input button: a new comment with no target.
     */
    class CommentActionClickListener implements View.OnClickListener {
        CommentActionClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                updateReplyTarget((Comment2) null);
                showInputBox();
            }
        }
    }

    /**
     * Reply from a row's comment button; the row's comment becomes the target.
     */
    class CommentReplyClickListener implements View.OnClickListener {
        CommentReplyClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                updateReplyTarget((Comment2) v.getTag());
                showInputBox();
            }
        }
    }

    /**
     * Stores the comment in reportTarget, then opens LouzhuPopup when the current user owns the
     * post and NotLouzhuPopup otherwise; every menu item acts on reportTarget.
     */
    class CommentItemClickListener implements View.OnClickListener {
        CommentItemClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Comment2 comment = (Comment2) v.getTag();
            if (comment == null || !checkLogin()) {
                return;
            }
            reportTarget = comment;
            if (post.user != null && UserSession.getUserId().equals(post.user.userPk2)) {
                louzhuPopup.showPopup();
            } else {
                notLouzhuPopup.showPopup();
            }
        }
    }

    /**
     * Same flow as CommentItemClickListener.
     */
    class CommentMenuClickListener implements View.OnClickListener {
        CommentMenuClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Comment2 comment = (Comment2) v.getTag();
            if (comment == null || !checkLogin()) {
                return;
            }
            reportTarget = comment;
            if (post.user != null && UserSession.getUserId().equals(post.user.userPk2)) {
                louzhuPopup.showPopup();
            } else {
                notLouzhuPopup.showPopup();
            }
        }
    }

    /**
     * Same flow as CommentItemClickListener.
     */
    class ItemActionClickListener implements View.OnClickListener {
        ItemActionClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Comment2 comment = (Comment2) v.getTag();
            if (comment == null || !checkLogin()) {
                return;
            }
            reportTarget = comment;
            if (post.user != null && UserSession.getUserId().equals(post.user.userPk2)) {
                louzhuPopup.showPopup();
            } else {
                notLouzhuPopup.showPopup();
            }
        }
    }

    /**
     * Likes a comment once: a null tag, a logged-out user or an id already in the set does
     * nothing. The id and count change first (4 becomes 5, non-numeric becomes 1); message 29 with
     * arg2 0 then redraws and starts the request.
     */
    class CommentZanClickListener implements View.OnClickListener {
        CommentZanClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Comment2 comment = (Comment2) v.getTag();
            if (comment == null || !checkLogin() || likedCommentIds.contains(comment.info.cid)) {
                return;
            }
            likedCommentIds.add(comment.info.cid);
            try {
                comment.goodTimes = "" + (Integer.parseInt(comment.goodTimes) + 1);
            } catch (NumberFormatException e) {
                comment.goodTimes = "1";
            }
            Message msg = Message.obtain();
            msg.what = 29;
            msg.obj = comment;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The image list is the unkeyed tag and the index sits in tag_data_first; a missing index
     * opens at 0.
     */
    class ImageClickListener implements View.OnClickListener {
        ImageClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Object index = v.getTag(R.id.tag_data_first);
            viewImages((ArrayList<ImageRef>) v.getTag(), index instanceof Integer ? (Integer) index : 0);
        }
    }

    /**
     * Opens the page of the user in tag_data_first; a null user does nothing.
     */
    class UserClickListener implements View.OnClickListener {
        UserClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            UserInfo2 user = (UserInfo2) v.getTag(R.id.tag_data_first);
            if (user != null) {
                openUserPage(user);
            }
        }
    }

    /**
     * Acts only when the view carries a NumberTag under tag_data_first, handing the click to
     * MoreClickListener.
     */
    class ExpertClickListener implements View.OnClickListener {
        ExpertClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.tag_data_first);
            if (tag instanceof NumberTag) {
                MoreClickListener.newInstance(ActComment.this).onClick(v);
            }
        }
    }

    /**
     * Opens the reward amount screen for the post's author after a login check, passing the
     * author's id and name.
     */
    class RewardClickListener implements View.OnClickListener {
        RewardClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            UserInfo2 user = (UserInfo2) v.getTag();
            if (user != null && checkLogin()) {
                Intent intent = new Intent();
                intent.setClass(ActComment.this, ActDashangAmountSelect.class);
                intent.putExtra("toUpk", user.userPk2);
                intent.putExtra("toName", user.name2);
                startActivity(intent);
            }
        }
    }

    class LouzhuFilterClickListener implements View.OnClickListener {
        LouzhuFilterClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            // 只看楼主: the owner's comments (fetchCommentPage) or, again, all of them.
            loadMoreFirst = !loadMoreFirst;
            ((Button) v).setText(loadMoreFirst ? R.string.str_viewcommentlouzhu : R.string.str_viewcommentall);
            // latestComments is cleared under its lock. Back in all-comments mode, message 4
            // reloads everything; in owner mode the empty list makes refreshComments send cursor
            // 0, and that reload also empties the hot list.
            synchronized (latestComments) {
                latestComments.clear();
            }
            if (loadMoreFirst) {
                uiHandler.sendEmptyMessage(4);
            } else {
                showFooter = true;
                adapter.notifyDataSetChanged();
                refreshComments();
            }
        }
    }

    /**
     * Reloads the list through message 4.
     */
    class SortClickListener implements View.OnClickListener {
        SortClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * The post menu popup is built on first use and then reused.
     */
    class PostActionTagClickListener implements View.OnClickListener {
        PostActionTagClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                if (postMorePopup == null) {
                    postMorePopup = new PostMorePopup(rootView);
                }
                postMorePopup.showPopup();
            }
        }
    }

    class PostMenuClickListener implements View.OnClickListener {
        PostMenuClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                if (postMorePopup == null) {
                    postMorePopup = new PostMorePopup(rootView);
                }
                postMorePopup.showPopup();
            }
        }
    }

    class PostReportTagClickListener implements View.OnClickListener {
        PostReportTagClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                postReportPopup.showPopup();
            }
        }
    }

    /**
     * Opens the card dialog with the post issue, the two ids from the tags and the owner's id, or
     * null without an owner.
     */
    class PostPayClickListener implements View.OnClickListener {
        PostPayClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            IssueDetail item = (IssueDetail) v.getTag();
            if (checkLogin()) {
                PostDialogs.showCardDialog(ActComment.this, uiHandler, (ViewGroup) rootView, post.issue, (String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second), post.user == null ? null : post.user.userPk2, "");
            }
        }
    }

    class AppendPayClickListener implements View.OnClickListener {
        AppendPayClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                PostDialogs.showCardDialog(ActComment.this, uiHandler, (ViewGroup) rootView, post.issue, (String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second), post.user == null ? null : post.user.userPk2, "");
            }
        }
    }

    /**
     * Opens the award dialog for a locked image panel with subType, issue, both ids and the
     * owner's id.
     */
    class PayClickListener implements View.OnClickListener {
        PayClickListener(Object owner) {
        }

        @Override
        public void onClick(View v) {
            if (checkLogin()) {
                PostDialogs.showAwardDialog(ActComment.this, uiHandler, (ViewGroup) rootView, (String) v.getTag(R.id.tag_data_forth), post.issue, (String) v.getTag(R.id.tag_data_first), (String) v.getTag(R.id.tag_data_second), post.user == null ? null : post.user.userPk2);
            }
        }
    }

    /** A report-type button of the post's report popup: closes it and reports the post with that type. */
    class PostReportTypeClickListener implements View.OnClickListener {
        final PostReportPopup owner;
        final String type;

        PostReportTypeClickListener(PostReportPopup owner, String type) {
            this.owner = owner;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            startReportPost(post.rid, type);
        }
    }

    /**
     * Types 1 to 5 match type_1 to type_5 in the popup layout.
     */
    class PostReportTypeOneClickListener extends PostReportTypeClickListener {
        PostReportTypeOneClickListener(PostReportPopup owner) {
            super(owner, "1");
        }
    }

    class PostReportTypeTwoClickListener extends PostReportTypeClickListener {
        PostReportTypeTwoClickListener(PostReportPopup owner) {
            super(owner, "2");
        }
    }

    class PostReportTypeThreeClickListener extends PostReportTypeClickListener {
        PostReportTypeThreeClickListener(PostReportPopup owner) {
            super(owner, "3");
        }
    }

    class PostReportTypeFourClickListener extends PostReportTypeClickListener {
        PostReportTypeFourClickListener(PostReportPopup owner) {
            super(owner, "4");
        }
    }

    class PostReportTypeFiveClickListener extends PostReportTypeClickListener {
        PostReportTypeFiveClickListener(PostReportPopup owner) {
            super(owner, "5");
        }
    }

    /** A report-type button of a comment's report popup: closes it and reports the chosen comment with that type. */
    class CommentReportTypeClickListener implements View.OnClickListener {
        final CommentReportPopup owner;
        final String type;

        CommentReportTypeClickListener(CommentReportPopup owner, String type) {
            this.owner = owner;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // A null reportTarget skips the report; the popup still closes.
            if (reportTarget != null) {
                startReportComment(post.rid, reportTarget.info.cid, type);
            }
        }
    }

    /**
     * Types 1 to 5 match type_1 to type_5 in the popup layout, applied to the menu's comment.
     */
    class CommentReportTypeOneClickListener extends CommentReportTypeClickListener {
        CommentReportTypeOneClickListener(CommentReportPopup owner) {
            super(owner, "1");
        }
    }

    class CommentReportTypeTwoClickListener extends CommentReportTypeClickListener {
        CommentReportTypeTwoClickListener(CommentReportPopup owner) {
            super(owner, "2");
        }
    }

    class CommentReportTypeThreeClickListener extends CommentReportTypeClickListener {
        CommentReportTypeThreeClickListener(CommentReportPopup owner) {
            super(owner, "3");
        }
    }

    class CommentReportTypeFourClickListener extends CommentReportTypeClickListener {
        CommentReportTypeFourClickListener(CommentReportPopup owner) {
            super(owner, "4");
        }
    }

    class CommentReportTypeFiveClickListener extends CommentReportTypeClickListener {
        CommentReportTypeFiveClickListener(CommentReportPopup owner) {
            super(owner, "5");
        }
    }

    /**
     * Background taps and the cancel buttons only close their popup.
     */
    class PostReportPopupBackgroundClickListener implements View.OnClickListener {
        final PostReportPopup owner;

        PostReportPopupBackgroundClickListener(PostReportPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class PostReportPopupCancelClickListener implements View.OnClickListener {
        final PostReportPopup owner;

        PostReportPopupCancelClickListener(PostReportPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class CommentReportPopupBackgroundClickListener implements View.OnClickListener {
        final CommentReportPopup owner;

        CommentReportPopupBackgroundClickListener(CommentReportPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class CommentReportPopupCancelClickListener implements View.OnClickListener {
        final CommentReportPopup owner;

        CommentReportPopupCancelClickListener(CommentReportPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class BlacklistPopupBackgroundClickListener implements View.OnClickListener {
        final BlacklistPopup owner;

        BlacklistPopupBackgroundClickListener(BlacklistPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class BlacklistPopupCancelClickListener implements View.OnClickListener {
        final BlacklistPopup owner;

        BlacklistPopupCancelClickListener(BlacklistPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class LouzhuPopupBackgroundClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuPopupBackgroundClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class LouzhuPopupCancelClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuPopupCancelClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class NotLouzhuPopupBackgroundClickListener implements View.OnClickListener {
        final NotLouzhuPopup owner;

        NotLouzhuPopupBackgroundClickListener(NotLouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class NotLouzhuPopupCancelClickListener implements View.OnClickListener {
        final NotLouzhuPopup owner;

        NotLouzhuPopupCancelClickListener(NotLouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class PostMoreBackgroundClickListener implements View.OnClickListener {
        final PostMorePopup owner;

        PostMoreBackgroundClickListener(PostMorePopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class PostMoreCancelClickListener implements View.OnClickListener {
        final PostMorePopup owner;

        PostMoreCancelClickListener(PostMorePopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
        }
    }

    class PostMoreJubaoClickListener implements View.OnClickListener {
        final PostMorePopup owner;

        PostMoreJubaoClickListener(PostMorePopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // The post menu closes before the report popup opens, so only one shows at a time.
            owner.dismissPopup();
            postReportPopup.showPopup();
        }
    }

    class PostMoreShoucangClickListener implements View.OnClickListener {
        final PostMorePopup owner;

        PostMoreShoucangClickListener(PostMorePopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // A type 3 post action, which has no local mark to undo on failure.
            owner.dismissPopup();
            startPostAction(post, 3);
        }
    }

    class BlacklistReasonOneClickListener implements View.OnClickListener {
        final BlacklistPopup owner;

        BlacklistReasonOneClickListener(BlacklistPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // The reason text is the clicked item's tag, set in initPopup.
            owner.dismissPopup();
            applyRemoveBlacklist((String) v.getTag());
        }
    }

    class BlacklistReasonTwoClickListener implements View.OnClickListener {
        final BlacklistPopup owner;

        BlacklistReasonTwoClickListener(BlacklistPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            applyRemoveBlacklist((String) v.getTag());
        }
    }

    class BlacklistReasonThreeClickListener implements View.OnClickListener {
        final BlacklistPopup owner;

        BlacklistReasonThreeClickListener(BlacklistPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            applyRemoveBlacklist((String) v.getTag());
        }
    }

    class LouzhuItemOneClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuItemOneClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // Reply: the menu's comment becomes the reply target and the panel opens.
            updateReplyTarget(reportTarget);
            showInputBox();
        }
    }

    class LouzhuItemTwoClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuItemTwoClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // Report: the report popup then reports reportTarget's cid.
            commentReportPopup.showPopup();
        }
    }

    /** The owner's operation (type) on the comment the popup is for: by the logged-in user, on its author. */
    OperationParams louzhuOperation(String type) {
        OperationParams params = new OperationParams();
        params.rid = post.rid;
        // reportTarget is set by the row listener before any menu opens. The author may be absent,
        // which gives a null toUpk.
        params.cid = reportTarget.info.cid;
        params.operatorUpk = UserSession.getUserId();
        params.upk = UserSession.getUserId();
        params.toUpk = reportTarget.info.user == null ? null : reportTarget.info.user.userPk2;
        params.type = type;
        return params;
    }

    class LouzhuItemThreeClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuItemThreeClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // Type 1 deletes the comment.
            new DeleteCommentTask().execute(louzhuOperation("1"));
        }
    }

    class LouzhuItemFourClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuItemFourClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // Type 2 deletes it and blacklists its author.
            new DeleteCommentTask().execute(louzhuOperation("2"));
        }
    }

    class LouzhuItemFiveClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuItemFiveClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // Blacklists the comment's author through BlacklistTask.
            new BlacklistTask().execute(louzhuOperation("3"));
        }
    }

    class LouzhuItemSixClickListener implements View.OnClickListener {
        final LouzhuPopup owner;

        LouzhuItemSixClickListener(LouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            // Nothing happens when the comment has no author.
            if (reportTarget.info.user != null) {
                openUserPage(reportTarget.info.user);
            }
        }
    }

    class NotLouzhuItemOneClickListener implements View.OnClickListener {
        final NotLouzhuPopup owner;

        NotLouzhuItemOneClickListener(NotLouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            updateReplyTarget(reportTarget);
            showInputBox();
        }
    }

    class NotLouzhuItemTwoClickListener implements View.OnClickListener {
        final NotLouzhuPopup owner;

        NotLouzhuItemTwoClickListener(NotLouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            commentReportPopup.showPopup();
        }
    }

    class NotLouzhuItemThreeClickListener implements View.OnClickListener {
        final NotLouzhuPopup owner;

        NotLouzhuItemThreeClickListener(NotLouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            if (reportTarget.info.user != null) {
                // Follows the author; on success FollowUserTask marks the user object as followed.
                new FollowUserTask().execute(reportTarget.info.user);
            }
        }
    }

    class NotLouzhuItemFourClickListener implements View.OnClickListener {
        final NotLouzhuPopup owner;

        NotLouzhuItemFourClickListener(NotLouzhuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.dismissPopup();
            if (reportTarget.info.user != null) {
                openUserPage(reportTarget.info.user);
            }
        }
    }

    class ShowKeyboardRunnable implements Runnable {
        ShowKeyboardRunnable(Object owner) {
        }

        @Override
        public void run() {
            // Runs 300 ms after showInputBox, with et_input as the target view.
            KeyboardUtils.showKeyboard(ActComment.this, findViewById(R.id.et_input));
        }
    }

    class CommentWarningRunnable implements Runnable {
        CommentWarningRunnable(Object owner) {
        }

        @Override
        public void run() {
            // The value is stored before the dialog shows, so the warning does not return for this
            // value.
            SystemPrefs.putSystemString(getString(R.string.last_comment_warning_version_key), getString(R.string.last_comment_warning_version_value));
            DialogUtils.showResOneButtonDialog(ActComment.this, R.string.attention_title, R.string.str_comment_senstive_content_tips, R.string.sure, null);
        }
    }

    /**
     * Only scroll-state changes matter here; onScroll does nothing.
     */
    class CommentScrollListener implements android.widget.AbsListView.OnScrollListener {
        CommentScrollListener(Object owner) {
        }

        @Override
        public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            // A scroll that comes to rest on the last row asks for the next page (7).
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                    && !loadingMore && !showFooter) {
                // Message 7 chooses all-comments or owner-only paging by loadMoreFirst.
                uiHandler.sendEmptyMessage(7);
            }
        }

        @Override
        public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Worker for requestPostAction; it has no flag to clear.
     */
    class PostActionThread extends java.lang.Thread {
        final IssueDetail post;
        final int actionType;

        PostActionThread(Object owner, IssueDetail post, int actionType) {
            this.post = post;
            this.actionType = actionType;
        }

        @Override
        public void run() {
            requestPostAction(post, actionType);
        }
    }

    class CommentZanThread extends java.lang.Thread {
        final String cid;

        CommentZanThread(Object owner, String cid) {
            this.cid = cid;
        }

        @Override
        public void run() {
            sendNewComment(cid);
        }
    }

    /**
     * Clears reportInProgress in finally, so an exception in postComment still allows the next
     * send.
     */
    class SendCommentThread extends java.lang.Thread {
        final Comment2 comment;

        SendCommentThread(Object owner, Comment2 comment) {
            this.comment = comment;
        }

        @Override
        public void run() {
            try {
                postComment(comment);
            } finally {
                reportInProgress = false;
            }
        }
    }

    /**
     * Clears loadingMore in finally, whether the page arrived or not.
     */
    class LoadMoreThread extends java.lang.Thread {
        final String time;

        LoadMoreThread(Object owner, String time) {
            this.time = time;
        }

        @Override
        public void run() {
            try {
                loadMoreByTime(time);
            } finally {
                loadingMore = false;
            }
        }
    }

    /**
     * Clears loadingTop in finally, whether the page arrived or not.
     */
    class RefreshCommentsThread extends java.lang.Thread {
        final String time;

        RefreshCommentsThread(Object owner, String time) {
            this.time = time;
        }

        @Override
        public void run() {
            try {
                fetchCommentPage(time);
            } finally {
                loadingTop = false;
            }
        }
    }

    /**
     * Full reload for message 72, under loadingTop.
     */
    class RecommendActionThread extends java.lang.Thread {

        RecommendActionThread(Object owner) {
        }

        @Override
        public void run() {
            try {
                loadInitialComments();
            } finally {
                loadingTop = false;
            }
        }
    }

    /**
     * Full reload for message 4, under loadingMore.
     */
    class LoadCommentsThread extends java.lang.Thread {

        LoadCommentsThread(Object owner) {
        }

        @Override
        public void run() {
            try {
                loadInitialComments();
            } finally {
                loadingMore = false;
            }
        }
    }

    /**
     * Clears actionInProgress in finally after the comment report.
     */
    class ReportCommentThread extends java.lang.Thread {
        final String rid;
        final String commentId;
        final String type;

        ReportCommentThread(Object owner, String rid, String commentId, String type) {
            this.rid = rid;
            this.commentId = commentId;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                reportComment(rid, commentId, type);
            } finally {
                actionInProgress = false;
            }
        }
    }

    /**
     * Clears deletePending in finally after the post report.
     */
    class ReportPostThread extends java.lang.Thread {
        final String rid;
        final String type;

        ReportPostThread(Object owner, String rid, String type) {
            this.rid = rid;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                reportPost(rid, type);
            } finally {
                deletePending = false;
            }
        }
    }

    /**
     * Clears loadingConfig in finally after the config request.
     */
    class AdConfigThread extends java.lang.Thread {

        AdConfigThread(Object owner) {
        }

        @Override
        public void run() {
            try {
                requestAdConfig();
            } finally {
                loadingConfig = false;
            }
        }
    }

    /**
     * Clears buyInProgress in finally after the purchase request.
     */
    class BuyContentThread extends java.lang.Thread {
        final TextTriple params;

        BuyContentThread(Object owner, TextTriple params) {
            this.params = params;
        }

        @Override
        public void run() {
            try {
                buyContent(params);
            } finally {
                buyInProgress = false;
            }
        }
    }

    /**
     * Clears rebuyInProgress in finally after the unlock request.
     */
    class UnlockContentThread extends java.lang.Thread {
        final TextTriple params;

        UnlockContentThread(Object owner, TextTriple params) {
            this.params = params;
        }

        @Override
        public void run() {
            try {
                unlockContent(params);
            } finally {
                rebuyInProgress = false;
            }
        }
    }

    class OwnerInfoThread extends java.lang.Thread {

        OwnerInfoThread(Object owner) {
        }

        @Override
        public void run() {
            try {
                // Nothing in this screen fetches the owner's info; the flag only guards the call.
            } finally {
                ownerLoading = false;
            }
        }
    }

    /**
     * Type 1 post action, started without a flag.
     */
    class PostRequestThread extends java.lang.Thread {
        final IssueDetail post;

        PostRequestThread(Object owner, IssueDetail post) {
            this.post = post;
        }

        @Override
        public void run() {
            requestPostAction(post, 1);
        }
    }

    /**
     * Full reload that sets no flag.
     */
    class RefreshPostThread extends java.lang.Thread {
        final IssueDetail post;

        RefreshPostThread(Object owner, IssueDetail post) {
            this.post = post;
        }

        @Override
        public void run() {
            loadInitialComments();
        }
    }

    /** Too few eggs: recharge. */
    static class RechargeClickListener implements DialogInterface.OnClickListener {
        final ActComment activity;

        RechargeClickListener(Handler handler, ActComment activity) {
            this.activity = activity;
        }

        /**
         * Opens the recharge screen; used by message 117's dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(activity, ActRecharge.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages don't keep a closed activity
     * alive; once it is gone, each message is dropped.
     */
    static class CommentHandler extends Handler {
        WeakReference<ActComment> activityRef;

        CommentHandler(ActComment activity) {
            this.activityRef = new WeakReference<ActComment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActComment activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // All view work for worker replies happens here on the main thread; each case is one
            // message code sent from this class.
            switch (msg.what) {
                // Reload: the loading row turns on, then refreshCommentList, which does nothing
                // while loadingMore is set.
                case 4: {
                    activity.showFooter = true;
                    activity.refreshCommentList();
                }
                break;
                // A full reload has finished. The lists were already replaced, so only the view
                // is refreshed.
                case 5:
                    activity.showFooter = false;
                    activity.adapter.notifyDataSetChanged();
                    PinnedSectionListView listView = activity.listView;
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // Failure: the loading row turns off, progress closes, and the text, if any, shows
                // in a dialog.
                case 6:
                    activity.showFooter = false;
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        DialogUtils.showTextOneButtonDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
                    }
                    break;
                // Next page: the loading row turns on, then all-comments or owner-only paging runs
                // by loadMoreFirst.
                case 7:
                    if (activity.loadMoreFirst) {
                        activity.showFooter = true;
                        activity.adapter.notifyDataSetChanged();

                        activity.loadMoreComments();
                    } else {
                        activity.showFooter = true;
                        activity.adapter.notifyDataSetChanged();

                        activity.refreshComments();
                    }
                    break;
                // Page arrived: the loading row goes away even when the page is empty or null.
                case 8: {
                    activity.showFooter = false;
                    ArrayList<Comment2> comments = (ArrayList<Comment2>) msg.obj;
                    if ((comments != null) && (comments.size() > 0)) {
                        synchronized (activity.latestComments) {
                            activity.mergeLatestComments(comments);
                        }
                    }
                    activity.adapter.notifyDataSetChanged();
                }
                break;
                case 28:
                    activity.adapter.notifyDataSetChanged();
                    break;
                // arg2 1 means a post action with arg1 as its type; otherwise a comment like,
                // already marked, is drawn and its request started.
                case 29:
                    if (msg.arg2 == 1) {
                        activity.startPostAction((IssueDetail) msg.obj, msg.arg1);
                    } else {
                        activity.adapter.notifyDataSetChanged();
                        if (null != msg.obj) {
                            activity.loadCommentsAsync(((Comment2) msg.obj).info.cid);
                        }
                    }
                    break;
                case 30:
                    ToastUtil.showToastResId(activity, R.string.system_busy);
                    break;
                case 34:
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                // Text from TickClickListener goes to sendCommentContent.
                case 59: {
                    String command = msg.obj.toString();
                    activity.sendCommentContent(command);
                }
                break;
                case 60:
                    activity.onCommentPosted(msg);
                    break;
                case 61:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(activity, R.string.system_busy);
                    break;
                // Server refused the comment: its reason in a dialog, or the busy toast without
                // one.
                case 62:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                        ProgressDialogUtil.dismissProgressDialog();
                        new AlertDialog.Builder(activity).setTitle(R.string.attention_title).setMessage((String) msg.obj).setPositiveButton("确定", null).show();
                    } else {
                        ToastUtil.showToastResId(activity, R.string.system_busy);
                    }
                    break;
                // Closes progress and shows a fixed notice dialog.
                case 63: {
                    ProgressDialogUtil.dismissProgressDialog();
                    new AlertDialog.Builder(activity).setTitle(R.string.attention_title).setMessage(R.string.user_comment_system_fobidden).setPositiveButton("确定", null).show();
                }
                break;
                case 72: {
                    activity.requestRecommendAction();
                }
                break;
                // arg1 2 starts a buy, any other value an unlock; obj is the TextTriple holding
                // anonymous, rid and buyRid.
                case 92: {
                    TextTriple postParams = (TextTriple) msg.obj;
                    if (msg.arg1 == 2) {
                        activity.startBuyContent(postParams);
                    } else {
                        activity.startUnlockContent(postParams);
                    }
                }
                break;
                // Purchase done: success dialog, then the bought post replaces the shown one
                // before progress closes.
                case 93: {
                    DialogUtils.showResOneButtonDialog(activity, R.string.dialog_tips, R.string.str_buy_content_success_tips, R.string.sure, null);
                    if (null != msg.obj) {
                        activity.updatePostInfo((IssueDetail) msg.obj);
                    }

                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;
                // Purchase failed: the reason in a dialog, or the busy toast when it is empty.
                case 94: {
                    ProgressDialogUtil.dismissProgressDialog();
                    String msgFailed = (String) msg.obj;
                    if (!TextUtils.isEmpty(msgFailed)) {
                        DialogUtils.showTextOneButtonDialog(activity, R.string.dialog_tips, msgFailed, R.string.sure, null);
                    } else {
                        ToastUtil.showToastResId(activity, R.string.system_busy);
                    }
                }
                break;
                // Comment state 2: a default text when the server gave none; confirm opens the
                // block-removal reasons.
                case 115: {
                    String msgF = (String) msg.obj;
                    if (TextUtils.isEmpty(msgF)) {
                        msgF = activity.getString(R.string.str_yibeiduifangpingbi);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    DialogUtils.showTextTwoButtonDialog(activity, R.string.dialog_tips, msgF, R.string.str_qingqiujiechupingbi, activity.blockConfirmListener, R.string.cancel, null);
                }
                break;
                // Comment state 3: with text, a dialog whose confirm reopens the panel.
                case 116: {
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj && !TextUtils.isEmpty((String) msg.obj)) {
                        ProgressDialogUtil.dismissProgressDialog();
                        DialogUtils.showTextTwoButtonDialog(activity, R.string.attention_title, (String) msg.obj, R.string.str_comment_senstive_content_btn_sure, activity.sensitiveConfirmListener, R.string.cancel, null);
                    }
                }
                break;
                // Purchase state 2: confirm opens the recharge screen.
                case 117: {
                    ProgressDialogUtil.dismissProgressDialog();

                    DialogUtils.showTextTwoButtonDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.dlg_sure_chongzhijidan, new RechargeClickListener(this, activity), R.string.cancel, null);
                }
                break;
                // Status not 200: the invalid-request text as a toast.
                case 118: {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String) msg.obj);
                }
                break;
                // State -1: UserSession runs its logout dialog with this message.
                case 119: {
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(activity, msg);
                }
                break;
                case 120:
                    activity.loadCommentConfig();
                    break;
                // Config succeeded; ret goes to resetMarginView.
                case 121: {
                    activity.resetMarginView((JSONObject) msg.obj);
                }
                break;
            }
        }
    }
}
