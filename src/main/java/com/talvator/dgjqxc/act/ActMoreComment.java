/*
 * Shows a pull-to-refresh list of comments for the item given by the "rid" and "upk" intent
 * extras. Opening the screen or pulling down posts message 4, which fetches from time "0" on a
 * worker thread. Loading more posts message 7, which fetches from the time of the last listed row.
 * The worker parses the reply into Thread beans and posts one result code to CommentHandler, which
 * on the main thread replaces or appends the adapter rows, or shows a toast or the logout prompt.
 * The loading flag keeps at most one fetch running.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.face.FaceManager;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.Thread;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMoreComment extends BaseActvity {

    private PullToRefreshListView  pullListView;
    private ListView listView;
    private CommentAdapter adapter;
    /**
     * Created with the activity, so it binds to the main thread's Looper; the worker threads post
     * to it so every adapter and view change happens on the main thread.
     */
    private CommentHandler handler = new CommentHandler(this);
    private String rid;
    private String upk;

    /**
     * Holds the activity only weakly, so pending messages don't keep a finished screen alive; a
     * message arriving after the activity is collected is dropped. Codes 4 and 7 start a fetch, 5
     * replaces rows, 8 appends rows, and 6, 118 and 119 end the fetch with a toast or logout.
     */
    private static class CommentHandler extends Handler {
        WeakReference<ActMoreComment> activityRef;

        CommentHandler(ActMoreComment activity) {
            this.activityRef = new WeakReference<ActMoreComment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActMoreComment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    activity.refreshComments();
                    break;
                case 7:
                    activity.loadMoreComments();
                    break;
                case 5:
                    // A null obj still ends the refresh animation and dismisses the dialog below,
                    // so the list never stays in its loading state.
                    if (msg.obj != null) {
                        ArrayList<Thread> comments = (ArrayList<Thread>) msg.obj;
                        activity.adapter.replaceComments(comments);
                    }
                    activity.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 8:
                    if (msg.obj != null) {
                        ArrayList<Thread> comments = (ArrayList<Thread>) msg.obj;
                        activity.adapter.addComments(comments);
                    }
                    activity.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 6:
                    activity.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    // An empty or null obj comes from the catch branch of fetchComments, which
                    // sends only the code; that case falls back to a fixed string resource, while
                    // a server message is shown as it is.
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        ToastUtil.showToastResId(activity, 2131756765);
                    } else {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                case 118:
                    activity.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String) msg.obj);
                    break;
                case 119:
                    activity.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    // Sent when the server's state is "-1"; the whole message, carrying the server
                    // text, is passed on for the logout prompt.
                    UserSession.logoutWithDialog(activity, msg);
                    break;
            }

        }
    }

    /**
     * Both listeners only post a code instead of fetching here, so the loading guard and the
     * dialog in refreshComments and loadMoreComments run on the main thread.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_comment);

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.more_comment);
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rid = getIntent().getStringExtra("rid");
        upk = getIntent().getStringExtra("upk");
        adapter = new CommentAdapter();
        pullListView = (PullToRefreshListView) findViewById(R.id.list);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnLoadMoreListener(loadMoreListener);
        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        // Starts the first load once the list and adapter exist, through the same path as a
        // pull-down.
        handler.sendEmptyMessage(4);

    }

    /**
     * Set on the main thread before a worker starts and cleared by that worker after fetchComments
     * returns; while it is true, further refresh and load-more requests are ignored, not queued.
     */
    private boolean loading = false;

    private void refreshComments() {
        if (!loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.title_dialog_wait, R.string.msg_loading);
            new java.lang.Thread() {
                @Override
                public void run() {
                    // Time "0" requests the first page; success posts 5, so the adapter replaces
                    // all its rows.
                    fetchComments("0", 5, 6);
                    loading = false;
                }
            }.start();
        }
    }

    private void loadMoreComments() {
        if (!loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.title_dialog_wait, R.string.msg_loading);
            String lastId = "0";
            // Walks back from the last row to the first one with a non-null threadTitle, which
            // holds that row's "time" field, and uses it as the paging cursor. Example: rows with
            // times "30", "20" and null give "20"; an empty list, or no row with a time, leaves
            // "0", the same cursor as a refresh.
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                Thread last = adapter.getItem(i);
                if (last.threadTitle != null) {
                    lastId = last.threadTitle.toString();
                    break;
                }
            }
            // Copied into a final local so the anonymous thread can read it.
            final String f=lastId;
            new java.lang.Thread() {
                @Override
                public void run() {
                    // Success posts 8, so the new rows are appended after the existing ones.
                    fetchComments(f, 8, 6);
                    loading = false;
                }
            }.start();
        }
    }

    /**
     * Runs on a worker thread and touches no views; each path through it ends in one handler
     * message. normal is the code for a parsed list; error is sent only when an exception is
     * thrown, while an unknown state uses 6 and a non-200 code uses 118.
     */
    private void fetchComments(String time, int normal, int error) {
        // A null or empty cursor is treated as "0", the first page.
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        try {
            JSONObject data = new JSONObject();
            data.put("upk", UserSession.getUserId());
            data.put("deviceType", "1");
            data.put("deviceId", DeviceUtils.getDeviceId(this));
            data.put("token", UserSession.getToken());
            data.put("infoUpk", upk);
            data.put("rid", rid);
            data.put("time", time);
            JSONObject json = HttpClient.request(ApiEndpoints.queryPostUserCommentUrl(), "POST", data);
            // The top-level "code" must be the string "200"; a missing code defaults to "-1" and
            // takes the 118 branch.
            if ("200".equals(JsonUtil.getStringOrDefault(json, "code", "-1"))) {
                // "ret" carries the payload as a JSON string that is parsed again; a missing ret
                // becomes an empty object whose state defaults to "0", which ends in the error
                // branch with code 6.
                JSONObject rspData = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));
                String state = JsonUtil.getStringOrDefault(rspData, "state", "0");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(rspData, "rspMsg", getString(R.string.network_error_tip3));
                    handler.sendMessage(msg);
                } else if ("1".equals(state)) {
                    ArrayList<Thread> comments = new ArrayList<Thread>();
                    JSONArray list = rspData.getJSONArray("data");
                    Thread thread = null;
                    JSONObject row = null;
                    // Each row maps field by field into a Thread bean: "time" into threadTitle,
                    // "goodtimes" into threadSubtitle, "info" into main and "atinfo" into reply.
                    // Missing or null keys leave the field null, so the adapter must cope with an
                    // absent main, reply or sender.
                    for (int i = 0; i < list.length(); i++) {
                        thread = new Thread();
                        row = list.getJSONObject(i);
                        if (!row.isNull("time"))
                            thread.threadTitle = row.getString("time");
                        if (!row.isNull("goodtimes"))
                            thread.threadSubtitle = row.getString("goodtimes");
                        if (!row.isNull("info")) {
                            // Message2 is an inner class of Thread, so it is created through this
                            // row's instance. Inside it, "cid" goes to text, "comment" to time,
                            // "floor" to imgUrl and "createTime" to imgEtag.
                            thread.main = thread.new Message2();
                            JSONObject message = row.getJSONObject("info");
                            if (!message.isNull("cid"))
                                thread.main.text = message.getString("cid");
                            if (!message.isNull("comment"))
                                thread.main.time = message.getString("comment");
                            if (!message.isNull("floor"))
                                thread.main.imgUrl = message.getString("floor");
                            if (!message.isNull("userinfo"))
                                thread.main.sender = new UserInfo2(message.getJSONObject("userinfo"));
                            if (!message.isNull("createTime"))
                                thread.main.imgEtag = message.getString("createTime");
                        }
                        if (!row.isNull("atinfo")) {
                            thread.reply = thread.new Message2();
                            JSONObject message = row.getJSONObject("atinfo");
                            if (!message.isNull("cid"))
                                thread.reply.text = message.getString("cid");
                            if (!message.isNull("comment"))
                                thread.reply.time = message.getString("comment");
                            if (!message.isNull("floor"))
                                thread.reply.imgUrl = message.getString("floor");
                            if (!message.isNull("userinfo"))
                                thread.reply.sender = new UserInfo2(message.getJSONObject("userinfo"));
                            if (!message.isNull("createTime"))
                                thread.reply.imgEtag = message.getString("createTime");
                        }
                        comments.add(thread);
                    }

                    // An empty "data" array still posts the normal code with an empty list, which
                    // for load-more leads to the no-more-data toast in addComments.
                    Message msg = Message.obtain();
                    msg.what = normal;
                    msg.obj = comments;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(rspData, "rspMsg", getString(R.string.network_error_tip4));
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_error_tip2);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Network failure, malformed JSON and a missing "data" array all land here; no text is
            // attached, so the handler shows its default toast.
            e.printStackTrace();
            handler.sendEmptyMessage(error);
        }
    }

    /**
     * Inner class so it can use the activity's resources and context; its list is changed only by
     * handler messages on the main thread.
     */
    class CommentAdapter extends BaseAdapter {
        ArrayList<Thread> comments = new ArrayList<Thread>();
        LayoutInflater inflater = LayoutInflater.from(ActMoreComment.this);

        CommentAdapter() {
            highlightColor = getResources().getColor(R.color.hightlight_color);
            floorColor = getResources().getColor(R.color.comment_floor_text);
            defaultColor = getResources().getColor(R.color.personal_name);
        }

        public void addComments(ArrayList<Thread> data) {
            comments.addAll(data);
            notifyDataSetChanged();
            // Runs after the list update; an empty page is treated as the end of the list and
            // reported by a toast.
            if (data.size() == 0) {
                ToastUtil.showToastResId(ActMoreComment.this, R.string.no_more_data);
            }
        }

        public void replaceComments(ArrayList<Thread> data) {
            comments.clear();
            comments.addAll(data);
            notifyDataSetChanged();
        }

        public Thread getItem(int position) {
            // Out-of-range positions return null; loadMoreComments only asks for positions below
            // getCount.
            if (position < 0 || position >= comments.size()) {
                return null;
            }
            return comments.get(position);
        }

        public int getCount() {
            return comments.size();
        }

        public long getItemId(int position) {
            return position;
        }

        int highlightColor = 0;
        int floorColor = 0;
        int defaultColor =0;
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_comment2, parent, false);
            }

            Thread message = getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.text_name);
            TextView floor = (TextView) convertView.findViewById(R.id.text_floor);
            TextView text = (TextView) convertView.findViewById(R.id.text_text);

            // Views are recycled, so both branches set all three views before the reply is
            // appended; without that, a reused row would keep the previous row's text and append
            // to it.
            if (message.main != null) {
                UserInfo2 sender = message.main.sender;
                name.setText(sender != null ? sender.name2 : "");

                // sex2 "2" gets defaultColor, anything else (including no sender) gets floorColor,
                // and isVip "1" then overrides either with highlightColor.
                if (sender != null && "2".equals(sender.sex2)) {
                    name.setTextColor(defaultColor);
                } else {
                    name.setTextColor(floorColor);
                }
                if (sender != null && "1".equals(sender.isVip)) {
                    name.setTextColor(highlightColor);
                }
                // imgUrl holds the row's "floor" value, so a floor of "3" shows as "(3楼)".
                floor.setText("(" + message.main.imgUrl + "楼)");

                // The comment body, stored in time, is passed through FaceManager before display.
                CharSequence str = FaceManager.getInstance().toExpressionText(ActMoreComment.this, message.main.time);
                text.setText(str);

            } else {
                name.setText("");
                floor.setText("");
                text.setText("");
            }

            if (message.reply != null) {
                // Appended after the main text: "//@" plus the replied user's name in
                // highlightColor, the replied floor in brackets, then the replied comment.
                // Example: a reply by name "A" on floor "2" appends "//@A(2楼)" and then its text.
                SpannableString refer = new SpannableString("//@" + (message.reply.sender != null ? message.reply.sender.name2 : ""));
                refer.setSpan(new ForegroundColorSpan(highlightColor), 0, refer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString time = FaceManager.getInstance().toExpressionText(ActMoreComment.this, message.reply.time);

                text.append(refer);
                text.append("(" + message.reply.imgUrl + "楼)");
                text.append(time);
            }

            return convertView;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        // The label is "moreComment-" plus the runtime class's simple name, here
        // "moreComment-ActMoreComment"; onResume passes the same label to markLoad.
        WebUtils.markClick(this, "moreComment-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebUtils.markLoad(this, "moreComment-" + getClass().getSimpleName());
    }
}
