/*
 * Shows one user's history for a single prediction type as a list, with two header figures and
 * links to that user's profile, other histories and the post behind a row. Loading runs as a chain
 * through DetailHandler on the main thread: onCreate posts 120, which starts loadAd on a worker
 * thread; loadAd answers with 121, which becomes 4 and starts loadDetail on another worker thread.
 * loadDetail parses the rows, prepares each row's coloured description with highlightNumbers and
 * posts 5, after which the adapter, header and list are refreshed. Tapping a row either opens the
 * profile or runs loadPost, whose result (67) opens ActComment. Each of the three loaders has a
 * busy flag that blocks a second start while one is running.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.Ad;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.talvator.common.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * type, typeDesc and userPk come from the launching intent in onCreate; statics, maxValue and
 * returnRate are written by loadDetail on a worker thread before it posts message 5.
 */
public class ActDashiDetail extends BaseActvity {

    /**
     * When non-null, the adapter counts one extra position after the items and renders footerView
     * there.
     */
    Ad info = null;
    PullToRefreshListView refreshList;
    ListView listView;
    DashiAdapter adapter;
    View footerView = null;
    /**
     * Created in onCreate before the first message is posted; every background loader reports back
     * through it.
     */
    DetailHandler handler;

    /**
     * Numeric key of the prediction type, sent to the server and parsed by highlightNumbers to
     * pick a colouring rule; typeDesc is its display label.
     */
    String type;
    String typeDesc;
    /**
     * Filled from the response's info object by loadDetail; bindHeader shows maxValue and statics,
     * and returnRate is parsed alongside them.
     */
    String statics;
    String maxValue;
    String returnRate;
    /**
     * Key of the user whose history is shown; sent as toUpk and passed on to ActViewUser.
     */
    String userPk;

    /**
     * Static with a weak reference so queued messages do not hold the activity; once it has been
     * collected, incoming messages are dropped.
     */
    static class DetailHandler extends Handler {

        WeakReference<ActDashiDetail> activityRef;

        DetailHandler(ActDashiDetail activity) {
            activityRef = new WeakReference<ActDashiDetail>(activity);
        }


        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ActDashiDetail activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Sent by loadAd on every path; its obj is not read here, and the message only
                // hands over to the detail load through 4.
                case 121:
                    // load list
                    sendEmptyMessage(4);
                    break;
                case 4:
                    activity.startDetailLoad();
                    break;
                // Runs on the main thread after loadDetail has set the header fields, so
                // bindHeader reads fresh values; selecting getCount() scrolls to the end of the
                // list.
                case 5:
                    // load the list data
                    activity.adapter.setItems((ArrayList<DashiItem>) msg.obj);
                    activity.bindHeader();
                    activity.listView.setSelection(activity.adapter.getCount());
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // Post lookup refused by the server; the server text is shown only when present.
                case 34:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    }
                    break;
                // Shows the message text, or the fixed string resource when obj is null.
                case 42:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtil.showToastText(activity, (String) msg.obj);
                    } else {
                        ToastUtil.showToastResId(activity, 2131756765);
                    }
                    break;
                // Both always carry a string: 118 follows a non-200 response, 6 a failure state or
                // an exception in loadDetail.
                case 6:
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String) msg.obj);
                    break;
                // Follows state -1 from the server; the whole message, with its rspMsg text, goes
                // to UserSession.logoutWithDialog.
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    UserSession.logoutWithDialog(activity, msg);
                    break;
                // First step of the load chain, posted by onCreate.
                case 120:
                    activity.startAdLoad();
                    break;

                // Post loaded by loadPost; the dialog is closed before ActComment is opened.
                case 67:
                    ProgressDialogUtil.dismissProgressDialog();
                    IssueDetail issueDetail = (IssueDetail) msg.obj;
                    // open issue activity
                    activity.openComment(issueDetail);
                    break;
                // loadPost threw while requesting or parsing.
                case 68:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(activity, 2131756765);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on a worker thread started by startDetailLoad and sends the viewer's session fields
     * plus toUpk and type. A code other than 200 gives 118, state -1 gives 119, state 1 gives 5
     * with the parsed rows, and any other state gives 6. Any exception, including a missing info
     * or data key, also gives 6.
     */
    private void loadDetail() {
        try {
            JSONObject paraObj = new JSONObject();
            paraObj.put("upk", UserSession.getUserId());
            paraObj.put("deviceType", "1");
            paraObj.put("deviceId", DeviceUtils.getDeviceId(this));
            paraObj.put("token", UserSession.getToken());
            paraObj.put("toUpk", userPk);
            paraObj.put("type", type);
            JSONObject retObj = HttpClient.request(ApiEndpoints.getDashiDetailUrl(), "POST",
                    paraObj);

            // A missing code counts as -1, so only an explicit 200 continues.
            if (!"200".equals(JsonUtil.getStringOrDefault(retObj,
                    "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_fail);
                handler.sendMessage(msg);
                return;
            }
            // ret is itself a JSON string; a missing one parses as {}, so the state default 0
            // applies and the failure branch is taken.
            JSONObject respObj = new JSONObject(JsonUtil.getStringOrDefault(retObj,
                    "ret", "{}"));

            String state = JsonUtil.getStringOrDefault(respObj, "state",
                    "0");
            // -1 leads to the logout flow, with rspMsg or a fallback string as text.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.obj = JsonUtil.getStringOrDefault(respObj, "rspMsg",
                        getString(2131755486));
                msg.what = 119;
                handler.sendMessage(msg);
            } else if ("1".equals(state)) {
                JSONObject infoObj = respObj
                        .getJSONObject("info");
                // Set before message 5 is sent, which orders them before bindHeader reads them on
                // the main thread.
                statics = JsonUtil.getStringOrDefault(infoObj, "statics", "");
                maxValue = JsonUtil.getStringOrDefault(infoObj, "max", "");
                returnRate = JsonUtil.getStringOrDefault(infoObj, "returnRate", "");
                JSONArray list = respObj
                        .getJSONArray("data");
                DashiItem dashiItem;
                ArrayList<DashiItem> lists = new ArrayList<>();
                JSONObject item;
                // An empty data array still yields message 5 with an empty list, which clears the
                // adapter.
                for (int i = 0; i < list.length(); i++) {
                    item = list.getJSONObject(i);
                    dashiItem = new DashiItem();
                    dashiItem.issue = JsonUtil.getStringOrDefault(item, "issue",
                            "");
                    dashiItem.number = JsonUtil.getStringOrDefault(item, "num", "");
                    // Defaults apply per row: showCenter 1 centres the text, and isMatch 0 selects
                    // the waiting icon.
                    dashiItem.showCenter = JsonUtil.getStringOrDefault(item, "showCenter", "1");
                    dashiItem.matchState = JsonUtil.getStringOrDefault(item, "isMatch", "0");
                    // Turns literal backslash-n pairs into real line breaks; highlightNumbers
                    // relies on those breaks to find where each labelled line ends.
                    dashiItem.description = JsonUtil.getStringOrDefault(item, "desc", "").replace("\\n", "\n");
                    dashiItem.rid = JsonUtil.getStringOrDefault(item, "rid", "");
                    // Colouring is done here, off the main thread, so the adapter only sets the
                    // prepared span.
                    dashiItem.highlighted = highlightNumbers(dashiItem);
                    lists.add(dashiItem);
                }

                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = lists;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(respObj, "rspMsg",
                        getString(2131755803));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(2131756765);
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on a worker thread from startAdLoad and requests position 7. Every path, including
     * failures and exceptions, ends by posting exactly one 121, so the detail load always follows;
     * only success attaches the parsed response as obj.
     */
    private void loadAd() {
        try {
            JSONObject paraObj = new JSONObject();
            paraObj.put("upk", UserSession.getUserId());
            paraObj.put("deviceType", "1");
            paraObj.put("deviceId", DeviceUtils.getDeviceId(this));
            paraObj.put("token", UserSession.getToken());
            paraObj.put("pos", "7");
            JSONObject retObj = HttpClient.request(ApiEndpoints.queryOtherUrl(), "POST",
                    paraObj);

            if (!"200".equals(JsonUtil.getStringOrDefault(retObj,
                    "code", "-1"))) {
                handler.sendEmptyMessage(121);
                return;
            }
            JSONObject respObj = new JSONObject(JsonUtil.getStringOrDefault(retObj,
                    "ret", "{}"));

            // An absent state counts as success here, whereas loadDetail and loadPost default it
            // to 0.
            String state = JsonUtil.getStringOrDefault(respObj, "state", "1");
            if ("1".equals(state)) {
                Message msg = Message.obtain();
                msg.obj = respObj;
                msg.what = 121;
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a state other than 1 or after an exception.
        Message msg = Message.obtain();
        msg.what = 121;
        handler.sendMessage(msg);
    }

    /**
     * Runs on a worker thread from startPostLoad. A non-200 code gives 118, state -1 gives 119,
     * state 2 and any other state give 34 with rspMsg or a fallback string, and an exception gives
     * 68.
     */
    private void loadPost(String rid) {
        try {
            JSONObject paraObj = new JSONObject();
            paraObj.put("upk", UserSession.getUserId());
            paraObj.put("deviceType", "1");
            paraObj.put("deviceId", DeviceUtils.getDeviceId(this));
            paraObj.put("token", UserSession.getToken());
            paraObj.put("rid", rid + "");
            JSONObject retObj = HttpClient.request(ApiEndpoints.getPostItemUrl(),
                    "POST", paraObj);
            if (!"200".equals(JsonUtil.getStringOrDefault(retObj,
                    "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_fail);
                handler.sendMessage(msg);
                return;
            }
            JSONObject respObj = new JSONObject(JsonUtil.getStringOrDefault(retObj,
                    "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(respObj, "state",
                    "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(respObj, "rspMsg",
                        getString(2131755486));
                handler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) {
                // A null userinfo leaves user null; postappend is parsed only when postinfo is
                // present and the key exists.
                JSONObject resultObj = respObj
                        .getJSONObject("result");
                IssueDetail issueDetail = new IssueDetail();
                issueDetail.user = (resultObj.isNull("userinfo")) ? null
                        : new UserInfo2(
                        resultObj.getJSONObject("userinfo"));

                if (!resultObj.isNull("postinfo")) {
                    issueDetail.parseFrom(resultObj
                            .getJSONObject("postinfo"));
                    if (resultObj.has("postappend")) {
                        issueDetail.parsePostAppends(resultObj
                                .getJSONArray("postappend"));
                    }
                }
                Message msg = Message.obtain();
                msg.what = 67;
                msg.obj = issueDetail;
                msg.arg1 = 1;
                handler.sendMessage(msg);
                return;
            } else if ("2".equals(state)) {
                // State 2 falls back to debate_inexistence_error when the server sends no rspMsg.
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(respObj, "rspMsg",
                        getString(R.string.debate_inexistence_error));
                handler.sendMessage(msg);
                return;
            } else {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonUtil.getStringOrDefault(respObj, "rspMsg",
                        getString(2131755919));
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(68);
        }
    }

    /**
     * Runs only from message 5; R.id.first shows maxValue and R.id.second shows statics.
     */
    private void bindHeader() {
        TextView t1 = (TextView) findViewById(R.id.first);
        TextView t2 = (TextView) findViewById(R.id.second);
        t1.setText(maxValue);
        t2.setText(statics);
    }

    /**
     * Opens ActDashiMore for the same type, passing the label resolved in onCreate.
     */
    private void openMore() {
        Intent intent = new Intent();
        intent.setClass(this, ActDashiMore.class);
        intent.putExtra("type", type);
        intent.putExtra("typeDesc", typeDesc);
        startActivity(intent);
    }

    /**
     * Set on the main thread and cleared on the worker once loadDetail returns, which it also does
     * on failure because it catches its own exceptions.
     */
    private boolean detailLoading = false;

    /**
     * Shows the progress dialog and starts loadDetail unless a load is running; each result
     * message loadDetail posts (5, 6, 118, 119) closes the dialog.
     */
    private void startDetailLoad() {
        if (!detailLoading) {
            detailLoading = true;
            ProgressDialogUtil.showProgressDialog(this,
                    R.string.dialog_title_normal_wait,
                    R.string.dialog_content_normal_loading_list);
            new Thread() {
                @Override
                public void run() {
                    loadDetail();
                    detailLoading = false;
                }
            }.start();
        }
    }

    /**
     * Guards startAdLoad the same way detailLoading guards startDetailLoad.
     */
    boolean adLoading = false;

    /**
     * One history row as parsed by loadDetail; highlighted holds the description with its colour
     * spans already applied.
     */
    private class DashiItem {
        String showCenter;
        String issue;
        String number;
        SpannableString highlighted;
        String description;
        String rid;
        String matchState;
    }

    /**
     * Rows come from setItems; when info is set, one extra position at the end renders footerView.
     */
    class DashiAdapter extends BaseAdapter {
        /**
         * The position equal to items.size() gets TYPE_FOOTER; all others are normal rows.
         */
        int TYPE_NORMAL = 0, TYPE_FOOTER = 1;
        ArrayList<DashiItem> items = new ArrayList<>();
        ImageLoader imageCache = new ImageLoader(ActDashiDetail.this,
                AppConstants.CacheType.AD_CACHE);

        public DashiItem getItem(int index) {
            return items.get(index);
        }

        /**
         * Copies the elements into the adapter's own list, so later changes to the caller's list
         * do not reach the adapter.
         */
        public void setItems(ArrayList<DashiItem> tlist) {
            items.clear();
            items.addAll(tlist);
            notifyDataSetChanged();
        }

        public View getFooterView() {
            return footerView;
        }

        @Override
        public int getCount() {
            // Two items with info set give 3 positions, the last being the footer.
            return items.size() + ((info == null) ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == items.size()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public View getView(int position, View reuseView, ViewGroup parent) {
            if (TYPE_NORMAL == getItemViewType(position)) {
                return buildItemView(position, reuseView, parent);
            } else {
                return getFooterView();
            }
        }

        /**
         * A new row is inflated on each call; its tag holds the DashiItem that itemClickListener
         * reads back.
         */
        public View buildItemView(int position, View reuseView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(
                    R.layout.list_item_lotterys, parent, false);
            TextView txtIssue = (TextView) rowView
                    .findViewById(R.id.lotterynumber_term);
            TextView txtMatchNumber = (TextView) rowView
                    .findViewById(R.id.match_number);
            ImageView imgWin = (ImageView) rowView
                    .findViewById(R.id.img_win);
            TextView txtDescription = (TextView) rowView
                    .findViewById(R.id.numberdescription);
            View divider = rowView.findViewById(R.id.divider);
            DashiItem df = getItem(position);

            // Issue 123, for example, is shown as 第123期.
            txtIssue.setText("第" + df.issue + "期");
            // For numbers longer than four characters, orange covers the whole string and blue is
            // layered over indexes 0 to 3; for 123456 the tail 56 carries only orange. Shorter
            // numbers are entirely blue.
            if (df.number.length() > 4) {
                SpannableString span = new SpannableString(df.number);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, df.number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                txtMatchNumber.setText(span);
            } else {
                txtMatchNumber.setText(df.number);
                txtMatchNumber.setTextColor(getResources().getColor(R.color.text_blue));
            }

            // logo win
            if ("1".equals(df.matchState)) {
                // matchState 1 shows lo_win, 2 shows lo_noawrds, and any other value, including
                // the default 0, shows lo_wait.
                imgWin.setImageResource(R.drawable.lo_win);
            } else if ("2".equals(df.matchState)) {
                imgWin.setImageResource(R.drawable.lo_noawrds);
            } else {
                imgWin.setImageResource(R.drawable.lo_wait);
            }

            // The divider is hidden only for a row with state 0 whose number has more than four
            // characters.
            if ("0".equals(df.matchState) && df.number.length() > 4) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // highlighted was prepared in loadDetail; showCenter 1 centres it, and any other value
            // centres it vertically only.
            txtDescription.setText(df.highlighted);
            if ("1".equals(df.showCenter)) {
                txtDescription.setGravity(Gravity.CENTER);
            } else {
                txtDescription.setGravity(Gravity.CENTER_VERTICAL);
            }
            rowView.setTag(df);
            rowView.setOnClickListener(itemClickListener);
            return rowView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Views without a tag are ignored. Rows whose number is empty or shorter than four characters
     * open the user profile; longer numbers open the linked post, and a row with an empty rid does
     * nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (null == tag)
                return;
            DashiItem df = (DashiItem) tag;
            if (TextUtils.isEmpty(df.number) || df.number.length() < 4) {
                openUser();
            } else {
                if (TextUtils.isEmpty(df.rid))
                    return;
                startPostLoad(df.rid);
            }

        }
    };

    /**
     * Blocks a second post load while one runs; cleared on the worker thread after loadPost
     * returns.
     */
    boolean postLoading = false;

    /**
     * Shows the progress dialog and fetches the post for rid on a worker thread; taps while a load
     * is running are ignored.
     */
    private void startPostLoad(final String rid) {
        if (!postLoading) {
            postLoading = true;
            ProgressDialogUtil.showProgressDialog(ActDashiDetail.this,
                    R.string.dialog_title_normal_wait,
                    R.string.dialog_content_normal_loading_list);
            new Thread() {
                @Override
                public void run() {
                    loadPost(rid);
                    postLoading = false;
                }
            }.start();
        }
    }

    /**
     * Hands the post to ActComment as a JSON string under postinfo in the extras.
     */
    private void openComment(IssueDetail issueDetail) {
        Intent intent = new Intent();
        intent.setClass(this, ActComment.class);

        Bundle bundle = new Bundle();
        bundle.putString("postinfo", issueDetail.toJson());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Starts loadAd without a progress dialog; the dialog appears once message 4 starts the detail
     * load.
     */
    private void startAdLoad() {
        if (!adLoading) {
            adLoading = true;
            new Thread() {
                @Override
                public void run() {
                    loadAd();
                    adLoading = false;
                }
            }.start();
        }
    }

    /**
     * Reads name, upk, type and typeDesc from the intent, wires the header, list and optional
     * bottom bar, then posts 120. The adapter and handler exist before that message, so every
     * later handler case finds them.
     */
    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simpledetaillist);
        AnalyticsEvents.reportSlot062(this);
        // header
        String name = getIntent().getStringExtra("name");
        userPk = getIntent().getStringExtra("upk");
        type = getIntent().getStringExtra("type");
        typeDesc = getIntent().getStringExtra("typeDesc");
        // A type known to NumberTag replaces the passed typeDesc with its label, which the bottom
        // button text then uses.
        if (null != NumberTag.fromKey(type)) {
            typeDesc = NumberTag.fromKey(type).label;
        }

        (findViewById(R.id.header_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txtHeader = (TextView) findViewById(R.id.header_center);
        txtHeader.setText(name);
        View btnMore = findViewById(R.id.header_right);
        Button btn = (Button) btnMore;
        btn.setTextColor(getResources().getColor(R.color.gold));
        btn.setText(R.string.my_lotterylist_header_right);
        // Taps within 800 ms of the last accepted tap are ignored, and the time of each accepted
        // tap is kept in the view's tag. With taps at 1000, 1500 and 1900 ms, 1500 is dropped (500
        // ≤ 800) and 1900 passes (900 > 800), because the dropped tap did not update the tag.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long last = (Long) view.getTag(2131363627);
                if (last == null || System.currentTimeMillis() - last > 800L) {
                    view.setTag(2131363627, System.currentTimeMillis());
                    openUser();
                }
            }
        });
        btn.setVisibility(View.VISIBLE);
        // init list
        adapter = new DashiAdapter();
        // Bound to the adapter before any data message can arrive.
        listView = (ListView) findViewById(2131362964);
        listView.setAdapter(adapter);

        handler = new DetailHandler(this);
        // showOther defaults to true; when false, the bottom bar is removed from the layout.
        if (getIntent().getBooleanExtra("showOther", true)) {
            (findViewById(R.id.bottom)).setVisibility(View.VISIBLE);
            Button btnOther = (Button) findViewById(R.id.btn_other);
            btnOther.setText(getString(R.string.other_history, typeDesc));
            // Same 800 ms tap filter as the header button, here opening ActDashiMore.
            btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Long last = (Long) view.getTag(2131363627);
                    if (last == null || System.currentTimeMillis() - last > 800L) {
                        view.setTag(2131363627, System.currentTimeMillis());
                        openMore();
                    }
                }
            });
        } else {
            (findViewById(R.id.bottom)).setVisibility(View.GONE);
        }
        // Posted rather than called directly, so the load chain starts only after onCreate has
        // returned.
        handler.sendEmptyMessage(120);
    }

    /**
     * Passes this screen's tag to WebUtils on pause; onResume passes the same tag to markLoad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "dashi-detail-ActDashiDetail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "dashi-detail-ActDashiDetail");
    }

    /**
     * Builds the coloured description for one row, choosing the rule by the numeric type: 1 to 11
     * colour digits inside labelled lines, and 12 to 25 apply only when matchState is 2. An empty
     * type returns the plain text. A non-numeric type, or a number shorter than the digits a rule
     * reads, throws inside the try, and the span is returned with whatever colours were set before
     * that.
     */
    public SpannableString highlightNumbers(DashiItem df) {
        SpannableString span = new SpannableString(df.description);

        if (TextUtils.isEmpty(type)) {
            return span;
        }

        int color = getResources().getColor(R.color.text_blue);
        try {
            int t = Integer.parseInt(type);
            // For each label 千位：, 百位：, 十位：, 个位： the matching digit of number (index 0 to 3) is
            // searched only between the label and the end of its line, and up to three hits are
            // coloured. With text 千位：1 3 5 and number 3092, the line text starts at index 3, '3'
            // is at offset 2, so index 5 is coloured.
            if (1 <= t && t <= 11) {
                //千位
                int index = df.description.indexOf("千位：");
                if (-1 != index) {
                    // Without a following line break the segment runs to the end of the text.
                    int indexN = df.description.indexOf("\n", index);
                    indexN = (indexN == -1) ? df.description.length() : indexN;

                    // Skips the three label characters.
                    int start = index + 3;
                    int temp = df.description.substring(start, indexN).indexOf(df.number.charAt(0));
                    if (temp >= 0) {
                        span.setSpan(new ForegroundColorSpan(color),
                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 2
                        start = start + temp + 1;
                        // Each further search starts one past the previous hit, so the same
                        // character is never coloured twice.
                        if (start < indexN) {
                            temp = df.description.substring(start, indexN).indexOf(df.number.charAt(0));
                            if (temp >= 0) {
                                span.setSpan(new ForegroundColorSpan(color),
                                        start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // 3
                                start = start + temp + 1;
                                if (start < indexN) {
                                    temp = df.description.substring(start, indexN).indexOf(df.number.charAt(0));
                                    if (temp >= 0) {
                                        span.setSpan(new ForegroundColorSpan(color),
                                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                    }
                }
                //百位
                index = df.description.indexOf("百位：");
                if (-1 != index) {
                    int indexN = df.description.indexOf("\n", index);
                    indexN = (indexN == -1) ? df.description.length() : indexN;
                    int start = index + 3;
                    // Same three-hit search as the first label, using the second character of
                    // number.
                    int temp = df.description.substring(start, indexN).indexOf(df.number.charAt(1));
                    if (temp >= 0) {
                        span.setSpan(new ForegroundColorSpan(color),
                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 2
                        start = start + temp + 1;
                        if (start < indexN) {
                            temp = df.description.substring(start, indexN).indexOf(df.number.charAt(1));
                            if (temp >= 0) {
                                span.setSpan(new ForegroundColorSpan(color),
                                        start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // 3
                                start = start + temp + 1;
                                if (start < indexN) {
                                    temp = df.description.substring(start, indexN).indexOf(df.number.charAt(1));
                                    if (temp >= 0) {
                                        span.setSpan(new ForegroundColorSpan(color),
                                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                    }
                }
                //十位
                index = df.description.indexOf("十位：");
                if (-1 != index) {
                    int indexN = df.description.indexOf("\n", index);
                    indexN = (indexN == -1) ? df.description.length() : indexN;
                    int start = index + 3;
                    int temp = df.description.substring(start, indexN).indexOf(df.number.charAt(2));
                    if (temp >= 0) {
                        span.setSpan(new ForegroundColorSpan(color),
                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 2
                        start = start + temp + 1;
                        if (start < indexN) {
                            temp = df.description.substring(start, indexN).indexOf(df.number.charAt(2));
                            if (temp >= 0) {
                                span.setSpan(new ForegroundColorSpan(color),
                                        start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // 3
                                start = start + temp + 1;
                                if (start < indexN) {
                                    temp = df.description.substring(start, indexN).indexOf(df.number.charAt(2));
                                    if (temp >= 0) {
                                        span.setSpan(new ForegroundColorSpan(color),
                                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                    }
                }
                //个位
                index = df.description.indexOf("个位：");
                if (-1 != index) {
                    int indexN = df.description.indexOf("\n", index);
                    indexN = (indexN == -1) ? df.description.length() : indexN;
                    int start = index + 3;
                    int temp = df.description.substring(start, indexN).indexOf(df.number.charAt(3));
                    if (temp >= 0) {
                        span.setSpan(new ForegroundColorSpan(color),
                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 2
                        start = start + temp + 1;
                        if (start < indexN) {
                            temp = df.description.substring(start, indexN).indexOf(df.number.charAt(3));
                            if (temp >= 0) {
                                span.setSpan(new ForegroundColorSpan(color),
                                        start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // 3
                                start = start + temp + 1;
                                if (start < indexN) {
                                    temp = df.description.substring(start, indexN).indexOf(df.number.charAt(3));
                                    if (temp >= 0) {
                                        span.setSpan(new ForegroundColorSpan(color),
                                                start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // From type 12 upward nothing is coloured unless matchState is 2; values with no
                // rule below, such as 0, return the plain text.
                if (!"2".equals(df.matchState)) {
                    return span;
                }
                // After the first line, the text is read as a comma list of two-digit pairs, and a
                // pair is coloured when both its digits can be taken from number's four digits,
                // counting repeats. The stride of 3 assumes each token is two digits plus a comma.
                // With number 3092 and text X\n30,11,29, 30 colours indexes 2–3, 11 is skipped and
                // 29 colours 8–9.
                if (t == 12) {
                    int start = df.description.indexOf("\n") + 1;
                    String[] temp = df.description.substring(start, df.description.length()).split(",");
                    int fullStart = start;
                    for (String s : temp) {

                        // The counts are rebuilt for every pair, so a digit used by one pair is
                        // available again for the next.
                        int[] ln = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        // Each of number's first four characters must be a digit 0–9, or parsing
                        // throws and ends the colouring.
                        ln[Integer.parseInt(df.number.substring(0, 1))]++;
                        ln[Integer.parseInt(df.number.substring(1, 2))]++;
                        ln[Integer.parseInt(df.number.substring(2, 3))]++;
                        ln[Integer.parseInt(df.number.substring(3, 4))]++;

                        // A pair like 33 needs two 3s in number, since the first is subtracted
                        // before the second is checked.
                        int s1 = Integer.parseInt(s.substring(0, 1));
                        if (ln[s1] != 0) {
                            ln[s1]--;
                            int s2 = Integer.parseInt(s.substring(1, 2));
                            if (ln[s2] != 0) {
                                span.setSpan(new ForegroundColorSpan(color), fullStart, fullStart + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // full length
                        fullStart += 3;
                    }
                } else if (t == 13) {
                    // Type 13 applies the pair rule to three-digit groups: all three digits must
                    // be available from number, with a stride of 4 for three digits plus a comma.
                    int start = df.description.indexOf("\n") + 1;
                    String[] temp = df.description.substring(start, df.description.length()).split(",");
                    int fullStart = start;
                    for (String s : temp) {
                        int[] ln = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        ln[Integer.parseInt(df.number.substring(0, 1))]++;
                        ln[Integer.parseInt(df.number.substring(1, 2))]++;
                        ln[Integer.parseInt(df.number.substring(2, 3))]++;
                        ln[Integer.parseInt(df.number.substring(3, 4))]++;

                        int s1 = Integer.parseInt(s.substring(0, 1));
                        if (ln[s1] != 0) {
                            ln[s1]--;
                            int s2 = Integer.parseInt(s.substring(1, 2));
                            if (ln[s2] != 0) {
                                ln[s2]--;
                                int s3 = Integer.parseInt(s.substring(2, 3));
                                if (ln[s3] != 0) {
                                    span.setSpan(new ForegroundColorSpan(color), fullStart, fullStart + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        // full length
                        fullStart += 4;
                    }
                } else if (t == 14) {
                    // Types 14 to 17 each take one digit of number (index t − 14) and colour up to
                    // three occurrences anywhere in the text, stopping at the first miss; type 15
                    // with number 3092 looks for '0'.
                    int temp = df.description.indexOf(df.number.charAt(0));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        return span;
                    }
                    // 2
                    int start = temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(0));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                    // 3
                    start = start + temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(0));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                } else if (t == 15) {
                    // Second digit of number, with the same three-step search as type 14.
                    int temp = df.description.indexOf(df.number.charAt(1));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        return span;
                    }
                    // 2
                    int start = temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(1));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                    // 3
                    start = start + temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(1));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                } else if (t == 16) {
                    int temp = df.description.indexOf(df.number.charAt(2));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        return span;
                    }
                    // 2
                    int start = temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(2));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                    // 3
                    start = start + temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(2));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                } else if (t == 17) {
                    int temp = df.description.indexOf(df.number.charAt(3));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        return span;
                    }
                    // 2
                    int start = temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(3));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                    // 3
                    start = start + temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(df.number.charAt(3));
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                } else if (18 <= t && t <= 21) {
                    // Types 18 to 21 colour everything after the first full-width colon; with no
                    // colon nothing is coloured.
                    int temp = df.description.indexOf("：");
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp + 1, df.description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (t == 22) {
                    // 首尾和
                    int sum = (Integer.parseInt(df.number.charAt(0) + "")
                            + Integer.parseInt(df.number.charAt(3) + "")) % 10;

                    // Type 22 searches for the last digit of the sum of number's first and fourth
                    // digits: 3092 gives (3 + 2) % 10 = 5, so up to three 5s are coloured.
                    int temp = df.description.indexOf(sum + "");
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        return span;
                    }
                    // 2
                    int start = temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(sum + "");
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                    // 3
                    start = start + temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(sum + "");
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                } else if (t == 23) {
                    // 中间和
                    int sum = (Integer.parseInt(df.number.charAt(1) + "")
                            + Integer.parseInt(df.number.charAt(2) + "")) % 10;

                    // Type 23 uses the two middle digits instead: 3092 gives (0 + 9) % 10 = 9.
                    int temp = df.description.indexOf(sum + "");
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        return span;
                    }
                    // 2
                    int start = temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(sum + "");
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                    // 3
                    start = start + temp + 1;
                    if (start < df.description.length()) {
                        temp = df.description.substring(start).indexOf(sum + "");
                        if (temp > -1) {
                            span.setSpan(new ForegroundColorSpan(color),
                                    start + temp, start + temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            return span;
                        }
                    } else {
                        return span;
                    }
                } else if (t == 24) {
                    // Type 24 colours only the first occurrence of each of number's four digits; a
                    // digit repeated in number hits the same position again.
                    int temp = df.description.indexOf(df.number.charAt(0));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    temp = df.description.indexOf(df.number.charAt(1));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    temp = df.description.indexOf(df.number.charAt(2));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    temp = df.description.indexOf(df.number.charAt(3));
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                } else if (t == 25) {
                    // Type 25 colours from after the first full-width colon to the end, as types
                    // 18 to 21 do.
                    int temp = df.description.indexOf("：");
                    if (temp > -1) {
                        span.setSpan(new ForegroundColorSpan(color),
                                temp + 1, df.description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any rule, and after an exception, with whatever spans were already set.
        return span;
    }

    /**
     * Records an analytics event, then opens ActViewUser for the user whose history is shown,
     * taken from userPk, not the viewer.
     */
    private void openUser() {
        AnalyticsEvents.reportSlot088(this);
        Intent intent = new Intent();
        intent.setClass(this, ActViewUser.class);
        intent.putExtra("upk", userPk);
        startActivity(intent);
    }
}
