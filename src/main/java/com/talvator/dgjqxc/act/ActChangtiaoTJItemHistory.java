/*
 * Shows a history list for one typeTag/type pair, kept in a local database table and refreshed
 * from the server. On creation the handler gets message 4, which shows a progress dialog and
 * starts a background sync. The sync thread posts numbered messages back to the handler, which
 * then reads the cached response on a separate thread. The parsed items return to the main thread
 * through message 3 and are handed to the adapter. The last sync time and tag are stored next to
 * the cached response, so the next request can send them. Each row formats its issue, number and
 * content, shows a state icon, and opens the row's pictures when tapped.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state comes from the launching intent's extras; worker threads reach the UI only through
 * the handler below.
 */
public class ActChangtiaoTJItemHistory extends BaseActvity {
    private String title;
    /**
     * Maximum number of rows to show, read from the "count" extra (default 3); message 3 compares
     * it with the cached list size.
     */
    private Integer count;
    private String typeName;
    /**
     * typeTag and type together form the cache key, and are sent to the server as "paramtype" and
     * "type".
     */
    String typeTag;
    String type;
    String typeTagDesc;
    HistoryAdapter adapter;
    LinearLayout bottomLayout;
    View placeholderView = null;
    /**
     * Set in onCreate from the same colour resource as primaryColor; used to colour the matched
     * parts of a row's content.
     */
    private int highlightColor = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ActChangtiaoTJItemHistory.this.startLoadCache();
                    break;
                case 3:
                    Object obj = msg.obj;
                    if (obj != null) {
                        ArrayList<HistoryItem> arrlist = (ArrayList<HistoryItem>) obj;
                        int length = arrlist.size();
                        // Example: count 3 and 2 cached items gives 3 >= 2, so both items are
                        // shown as they are.
                        if (count >= length) {
                            //如果子集数据过小，则直接显示
                            adapter.setItems(arrlist);
                        } else {
                            // Example: count 3 and 10 items gives subList(6, 10), which keeps
                            // indices 6 to 9 (four items). setItems copies the elements, so the
                            // view of arrlist is not kept.
                            List<HistoryItem> subHistory = arrlist.subList(length - count - 1, length);
                            adapter.setItems(subHistory);
                        }
                        if (listView != null) {
                            // adapter.getCount() is the index just past the last item, which is
                            // where the footer sits, so the list scrolls to its end.
                            listView.smoothScrollToPosition(adapter.getCount());
                        }
                    }
                    // Dismisses the dialog opened by case 4 even when obj is null, so a load with
                    // no result still closes it.
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 4:
                    // The dialog stays up until case 3, 118 or 119 dismisses it.
                    ProgressDialogUtil.showProgressDialog(ActChangtiaoTJItemHistory.this, R.string.str_sync_data_title, 2131755746);
                    startSync();
                    break;
                case 5:
                    // Sent after a successful sync, whether or not new data was stored; either way
                    // the cached copy is read and shown.
                    handler.sendEmptyMessage(2);
                    break;
                case 6:
                    // After a sync exception the toast is shown, and the older cached rows are
                    // still loaded.
                    ToastUtil.showToastResId(ActChangtiaoTJItemHistory.this, 2131755802);
                    handler.sendEmptyMessage(2);
                    break;
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    // Sync puts the error text in obj as a String for this code.
                    String str  = (String) msg.obj;
                    ToastUtil.showToastText(ActChangtiaoTJItemHistory.this,str);
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    // The whole message goes to the logout dialog; its obj carries the server's
                    // rspMsg, or a default failure text.
                    UserSession.logoutWithDialog(ActChangtiaoTJItemHistory.this, msg);
                    break;
                case 120:
                    startStateFetch();
                    break;
            }
        }
    };
    /**
     * Read by LoadHistoryThread. syncHistoryFromServer writes the same prefix as a literal, so
     * both must stay equal or the loader will not find what sync stored.
     */
    private final String cachePrefix = "changtiao_tj_v1_";
    /**
     * Set and cleared inside the sync worker thread; startSync checks it before starting another
     * one.
     */
    private boolean syncing = false;

    int primaryColor = 0;
    String emptyText = "";
    private int secondaryColor = 0;
    private ListView listView = null;
    /**
     * Guards startStateFetch; it is cleared when requestState returns.
     */
    boolean loading = false;

    /**
     * 请求地址
     */
    private void requestState() {
        // Runs on the worker thread from startStateFetch. It posts a fixed "pos" of "5" together
        // with the session fields.
        try {
            JSONObject json = new JSONObject();
            json.put("upk", UserSession.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserSession.getToken());
            json.put("pos", 5 + "");

            String urlString = ApiEndpoints.queryOtherUrl();
            JSONObject rstun = HttpClient.request(urlString, "POST", json);

            // A non-200 code returns at once, without posting any message.
            if(!"200".equals(JsonUtil.getStringOrDefault(rstun, "code", "-1"))) {
                return;
            }

            JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(rstun, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "1");

            // State "1" posts 121 with the parsed ret. Any other state, or an exception, falls
            // through to an empty 121.
            if ("1".equals(state)) {
                Message message = Message.obtain();
                message.obj = ret;
                message.what = 121;
                handler.sendMessage(message);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = 121;
        handler.sendMessage(msg);
    }

    /**
     * Opens the gallery screen for several pictures and the single-picture screen for one. The
     * caller never passes an empty list.
     */
    private void openPictures(ArrayList<ImageRef> pictures, String title, String typeName) {
        final Intent intent = new Intent();
        if (pictures.size() > 1) {
            intent.setClass(this, ActGalleryExplore.class);
        } else {
            intent.setClass(this, ActPictureExplore.class);
        }
        intent.putExtra("urls", pictures);
        // The extras cross over: "title" gets typeName, and "backdesc" gets this screen's title.
        intent.putExtra("title", typeName);
        intent.putExtra("backdesc", title);
        intent.putExtra("orientationHorizontal", true);
        this.startActivity(intent);
    }

    /**
     * Starts requestState on a new thread, unless one started here is still running.
     */
    private void startStateFetch() {
        if (!loading) {
            loading = true;
            new Thread() {
                public void run() {
                    // requestState catches its own exceptions, so this reset is reached once it
                    // returns.
                    requestState();
                    loading = false;
                }
            }.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        typeTag = intent.getStringExtra("typeTag");
        type = intent.getStringExtra("type");
        typeTagDesc = intent.getStringExtra("typeTagDesc");
        // Rows shown default to 3 when the extra is missing.
        count = intent.getIntExtra("count", 3);
        typeName = intent.getStringExtra("typeName");

        this.setContentView(R.layout.tj_trendhistory);
        AnalyticsEvents.reportSlot053(this);

        TextView tv = (TextView)this.findViewById(R.id.tx_title);
        tv.setText(title);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        primaryColor = getResources().getColor(R.color.lottery_primary_color);
        secondaryColor = getResources().getColor(R.color.lottery_secondary_color);
        emptyText = this.getString(R.string.str_lottery_series);
        adapter = new HistoryAdapter();
        listView = (ListView) this.findViewById(R.id.list);

        //footerview，高度 55dip
        View footerview = new View(this);
        // Adds 55 dp of transparent space below the last row; for example, a density of 2.0 gives
        // 110 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        footerview.setBackgroundColor(Color.TRANSPARENT);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) (55 * metrics.density));
        footerview.setLayoutParams(params);
        // Passing false makes the footer not selectable, so taps on the empty space do nothing.
        listView.addFooterView(footerview, null, false);

        listView.setAdapter(adapter);
        highlightColor = getResources().getColor(R.color.lottery_primary_color);
        // This is queued, so it runs after onCreate returns, when the adapter and list are already
        // set for message 3.
        handler.sendEmptyMessage(4);

        //底部布局
        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        // Queued after message 4, so the state fetch starts while the sync thread may still be
        // running.
        handler.sendEmptyMessage(120);
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open, so none is left showing after the activity is
        // gone.
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same page name is passed to markClick on pause and to markLoad on resume.
        WebUtils.markClick(this, "TJchangtiaoItemHistory-ActChangtiaoTJItemHistory");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "TJchangtiaoItemHistory-ActChangtiaoTJItemHistory");
    }

    /**
     * Runs on the sync worker thread. It sends the last stored time and tag, saves a new response
     * if it has rows, and posts one message to say how it ended.
     */
    protected void syncHistoryFromServer() {
        try {
            DbManager dbManager = DbManager.getInstance();
            // Example: typeTag "a" and type "b" give the rows "changtiao_tj_v1_a_b",
            // "changtiao_tj_v1_a_b_time" and "changtiao_tj_v1_a_b_tag".
            String keyPrefix =  "changtiao_tj_v1_" + typeTag + "_" + type;
            String keyTime = keyPrefix + "_time";
            String keyTag = keyPrefix + "_tag";
            String cacheTime = dbManager.queryString("table_summary_tag", "data", "where [tag] = \"" + keyTime + "\"");
            String cacheTag = dbManager.queryString("table_summary_tag", "data", "where [tag] = \"" + keyTag + "\"");
            // When there is no stored time or tag, "0" is sent for each one.
            if (TextUtils.isEmpty(cacheTime)) {
                cacheTime = "0";
            }
            if (TextUtils.isEmpty(cacheTag)) {
                cacheTag = "0";
            }

            JSONObject json = new JSONObject();
            json.put("upk", UserSession.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserSession.getToken());
            json.put("paramtype", typeTag);
            json.put("type", type);
            json.put("time", cacheTime);
            json.put("tag", cacheTag);

            String urlString = ApiEndpoints.staticsItemHistoryUrl();
            JSONObject rstun = HttpClient.request(urlString, "POST", json);

            String code = JsonUtil.getStringOrDefault(rstun, "code", "-1");
            // A non-200 code becomes message 118 with the network error text, and nothing in the
            // cache changes.
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = this.getString(R.string.str_net_error);
                handler.sendMessage(msg);
                return;
            }

            String result = JsonUtil.getStringOrDefault(rstun, "ret", "{}");
            JSONObject resultJson = new JSONObject(result);

            String state = JsonUtil.getStringOrDefault(resultJson, "state", "0");
            // State "-1" becomes message 119, which logs the user out with a dialog.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(resultJson, "rspMsg", getString(R.string.str_data_syn_fail));
                handler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) {
                // The cache is replaced only when resultList is present and not empty; otherwise
                // the old cached rows stay and are shown.
                if (!resultJson.isNull("resultList") && resultJson.getJSONArray("resultList").length() > 0) {
                    // Deleting before inserting keeps one row per tag.
                    dbManager.delete("table_summary_tag", "[tag]=?", new String[]{"changtiao_tj_v1_" + typeTag + "_" + type});
                    ContentValues cv = new ContentValues();
                    cv.put("tag", "changtiao_tj_v1_" + typeTag + "_" + type);
                    // The whole ret text is stored; LoadHistoryThread later reads resultList back
                    // out of it.
                    cv.put("data", result);
                    dbManager.insert("table_summary_tag", cv);

                    // The time and tag rows are deleted before the new ones are written. If the
                    // response leaves one out, its row stays absent and the next request sends
                    // "0".
                    dbManager.delete("table_summary_tag", "[tag]=?", new String[]{keyTime});
                    dbManager.delete("table_summary_tag", "[tag]=?", new String[]{keyTag});

                    if (!resultJson.isNull("time")) {
                        String time = resultJson.getString("time");
                        ContentValues cv_time = new ContentValues();
                        cv_time.put("tag", keyTime);
                        cv_time.put("data", time);
                        dbManager.insert("table_summary_tag", cv_time);
                    }

                    if (!resultJson.isNull("tag")) {
                        String tag = resultJson.getString("tag");
                        ContentValues cv_tag = new ContentValues();
                        cv_tag.put("tag", keyTag);
                        cv_tag.put("data", tag);
                        dbManager.insert("table_summary_tag", cv_tag);
                    }
                }
                // State "1", with or without new rows, and any other state both post 5, which
                // reloads the cache.
                Message msg = Message.obtain();
                msg.what = 5;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Parse, network or database exceptions end in message 6, which shows a toast and
            // still loads the cache.
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Reads the cache off the main thread; the result comes back as message 3.
     */
    protected void startLoadCache() {
        new LoadHistoryThread(3).start();
    }

    /**
     * The flag is set inside the new thread and cleared when the sync returns.
     */
    protected void startSync() {
        if (!syncing) {
            new Thread() {
                public void run() {
                    syncing = true;
                    syncHistoryFromServer();
                    syncing = false;
                }
            }.start();
        }
    }

    /**
     * Holds the rows currently shown; only the handler changes them, through setItems.
     */
    class HistoryAdapter extends BaseAdapter {

        int TYPE_ITEM = 0;
        int TYPE_FOOTER = 1;
        ImageLoader imageLoader = new ImageLoader(ActChangtiaoTJItemHistory.this, AppConstants.CacheType.AD_CACHE);
        LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJItemHistory.this);
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

        public HistoryAdapter() {

        }

        /**
         * Replaces the contents with copies of the given elements and then refreshes the list.
         */
        public void setItems(List<HistoryItem> values) {
            items.clear();
            items.addAll(values);
            notifyDataSetChanged();
        }

        public HistoryItem getItem(int arg0) {
            return items.get(arg0);
        }

        /**
         * The row id is its position.
         */
        public long getItemId(int arg0) {
            return arg0;
        }

        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            //footerview 显示在 第 items.size() 行上，因此 footerview 的itemtype 为  TYPE_FOOTER
            if (position == items.size()){
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // For the footer type, convertView is returned as it is instead of building a row.
            return TYPE_ITEM == getItemViewType(position) ? buildItemView(position, convertView, parent) : convertView;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. The row shows issue,
         * number, content and icon, and a tap opens the row's pictures.
         */
        public View buildItemView(int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(R.layout.tj_trendhistory_item, parent, false);
            final HistoryItem item = getItem(position);
            TextView txIssue = (TextView) view.findViewById(R.id.tx_issue);
            TextView txNum = (TextView) view.findViewById(R.id.tx_num);
            TextView txContent = (TextView) view.findViewById(R.id.tx_content);
            ImageView tIcon = (ImageView) view.findViewById(R.id.icon);
            View bottomDivder = view.findViewById(R.id.bottom_divider);

            // emptyText is a format string from resources, and the issue fills its placeholder.
            txIssue.setText(String.format(emptyText, item.issue));

            //期号为4的倍数时显示divider
            if (Integer.valueOf(item.issue).intValue() % 4 == 0) {
                bottomDivder.setVisibility(View.VISIBLE);
            } else {
                bottomDivder.setVisibility(View.GONE);
            }

            // Example: for num "12345", "1234" is coloured with primaryColor and the issue text
            // gets secondaryColor. Four or fewer characters colour the whole num, and the issue
            // gets primaryColor.
            if (item.num.length() > 4) {
                SpannableString spannableString = new SpannableString(item.num);
                spannableString.setSpan(new ForegroundColorSpan(primaryColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txNum.setText(spannableString);
                txIssue.setTextColor(secondaryColor);
            } else {
                if (item.num.length() > 0) {
                    SpannableString spannableString = new SpannableString(item.num);
                    spannableString.setSpan(new ForegroundColorSpan(primaryColor), 0, item.num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txNum.setText(spannableString);
                } else {
                    txNum.setText("");
                }
                txIssue.setTextColor(primaryColor);
            }
            String content = "";
            if (!TextUtils.isEmpty(item.content)) {
                // Example: "A:1;2,3" splits into "A" and "1;2,3". The loop builds "A: 1, 2, 3, "
                // and then the last two characters are cut. With no colon, or more than one, only
                // ";" becomes ",".
                String[]schemes = item.content.split(":");
                if (schemes.length == 2) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(schemes[0]);
                    builder.append(": ");
                    for (String s : schemes[1].replace(";", ",").split(",")) {
                        builder.append(s);
                        builder.append(", ");
                    }
                    content = builder.substring(0, builder.length() - 2);
                } else {
                    content = item.content.replace(";", ",");
                }
            }
            SpannableString contentString = new SpannableString(content);
            // Highlighting happens only when match is "1"; matchItem is a comma-separated list of
            // pieces to colour.
            if ("1".equals(item.match) && !TextUtils.isEmpty(item.matchItem)) {
                for (String i : item.matchItem.split(",")) {
                    // indexOf finds only the first occurrence. Example: "2" in "A: 1, 2, 3" starts
                    // at 6, so characters 6 to 7 are coloured.
                    int start = content.indexOf(i);
                    if (start >= 0) {
                        contentString.setSpan(new ForegroundColorSpan(highlightColor), start, start + i.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            txContent.setText(contentString);

            // State "0" gets the lose icon, "1" win and "2" on-track; null or any other value also
            // gets the lose icon.
            if ("0".equals(item.state)) {
                tIcon.setImageResource(R.drawable.ic_trend_lose);
            } else if ("1".equals(item.state)) {
                tIcon.setImageResource(R.drawable.ic_trend_win);
            } else if ("2".equals(item.state)) {
                tIcon.setImageResource(R.drawable.ic_trend_ontrack);
            } else {
                tIcon.setImageResource(R.drawable.ic_trend_lose);
            }

            // The item is stored as the view's tag, and the click listener reads it back from
            // there.
            view.setTag(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryItem item = (HistoryItem) v.getTag();
                    if (item.pics != null && item.pics.size() != 0) {
                        for (ImageRef holder : item.pics) {
                            // Every picture is marked selected unless this screen's title starts
                            // with the best-choice string.
                            holder.selected = !title.startsWith(getString(R.string.str_best_choice));
                        }
                        openPictures(item.pics, title, typeName);
                    } else {
                        // A row with no pictures shows a one-button hint dialog instead.
                        DialogUtils.showTextOneButtonDialog(ActChangtiaoTJItemHistory.this, R.string.str_hint_message, ActChangtiaoTJItemHistory.this.getString(R.string.str_tj_chang_tiao_no_pictures), R.string.str_btn_ok, null);

                    }
                }
            });
            return view;
        }
    }

    /**
     * Filled by LoadHistoryThread. A key missing from the JSON leaves its field null, but pics is
     * created for every item.
     */
    class HistoryItem {
        public String issue;
        public String num;
        public String content;
        public String state;
        public ArrayList<ImageRef> pics;
        public String match;
        public String matchItem;
    }

    /**
     * Reads the cached response for the current key, parses its resultList and posts the list with
     * the given message code.
     */
    private class LoadHistoryThread extends Thread {
        private int messageWhat;

        LoadHistoryThread(int messageWhat) {
            this.messageWhat = messageWhat;
        }

        @Override
        public void run() {
            // Built the same way as the key that syncHistoryFromServer writes to.
            String tag = cachePrefix + typeTag + "_" + type;
            // The SQL comes from a string resource; the tag is both put into the format and passed
            // as a bound argument.
            String sql = String.format(ActChangtiaoTJItemHistory.this.getResources().getString(R.string.str_sql32),tag);
            Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[] { tag });
            ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        String jsonString = cursor.getString(0);
                        cursor.close();
                        JSONObject json = new JSONObject(jsonString);
                        if (!json.isNull("resultList")) {
                            JSONArray resultList = json.getJSONArray("resultList");
                            int len = resultList.length();
                            JSONObject jsonItem = null;
                            for (int i = 0; i < len; ++i) {
                                jsonItem = resultList.getJSONObject(i);
                                HistoryItem HistoryItem = new HistoryItem();
                                if (jsonItem.has("issue")) {
                                    HistoryItem.issue = jsonItem.getString("issue");
                                }
                                if (jsonItem.has("num")) {
                                    HistoryItem.num = jsonItem.getString("num");
                                }
                                if (jsonItem.has("content")) {
                                    HistoryItem.content = jsonItem.getString("content");
                                }
                                if (jsonItem.has("state")) {
                                    HistoryItem.state = jsonItem.getString("state");
                                }
                                // pics is created before the check, so an item without "pics" has
                                // an empty list, not null.
                                HistoryItem.pics = new ArrayList<ImageRef>();
                                if (!jsonItem.isNull("pics")) {
                                    JSONArray array_pics = jsonItem.getJSONArray("pics");
                                    for (int j = 0; j < array_pics.length(); j++) {
                                        JSONObject jsonPic = array_pics.getJSONObject(j);
                                        ImageRef holder = new ImageRef();
                                        // url and etag default to "" when their keys are absent.
                                        holder.url = JsonUtil.getStringOrDefault(jsonPic, AppConstants.OSS_MD5_URL_KEY, "");
                                        holder.etag = JsonUtil.getStringOrDefault(jsonPic, AppConstants.OSS_MD5_ETAG_KEY, "");
                                        HistoryItem.pics.add(holder);
                                    }
                                }
                                if (jsonItem.has("match")) {
                                    HistoryItem.match = jsonItem.getString("match");
                                }
                                if (jsonItem.has("matchItem")) {
                                    HistoryItem.matchItem = jsonItem.getString("matchItem");
                                }
                                items.add(HistoryItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Items parsed before the exception stay in the list and are still posted.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Posted whether parsing worked or not, even with an empty list, so message 3 always
            // gets a chance to close the progress dialog.
            Message msg = Message.obtain();
            msg.what = messageWhat;
            msg.obj = items;
            handler.sendMessage(msg);
        }
    }
}
