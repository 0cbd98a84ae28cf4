/*
 * Shows a pull-to-refresh list of activity entries fetched by POST from the activity-list
 * endpoint, each with an image, title, state and a set of linked sub-entries. Network work runs on
 * a plain background thread in requestList, which parses the response and posts a Message to
 * ActHandler; the handler updates the adapter, clears isLoading and dismisses the progress dialog.
 * Refresh (code 4) and load-more (code 7) both start through the handler and share the isLoading
 * flag, so a second request is not started while one is pending. Load-more pages by sending the
 * sortNo of the last row. Tapping a row or sub-entry opens ActWebView with the link and title
 * stored in view tags.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen holding the list, its adapter and the single loading flag; all UI changes happen through
 * the handler's messages, never directly from the worker threads.
 */
public class ActActivity extends BaseActvity {
    /**
     * Created during construction, so it is bound to the activity's thread; requestList posts
     * every outcome here from its background thread.
     */
    ActHandler handler = new ActHandler(this);
    /**
     * Pull-down and load-more listeners only post messages, so the actual refresh or loadMore call
     * always runs on the handler's thread.
     */
    private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListener(this);
    private PullRefreshListeners.OnRefreshListener loadMoreListener = new LoadMoreListener(this);

    // Message codes: 4 refresh, 5 refresh result, 6 failure, 7 load more, 8 load-more result,
    // 118 invalid request, 119 login state error.
    static class ActHandler extends Handler {
        /**
         * Weak so a pending message does not keep a finished activity alive; if the activity is
         * gone, handleMessage drops the message.
         */
        WeakReference<ActActivity> activityRef;

        ActHandler(ActActivity table) {
            activityRef = new WeakReference<>(table);
        }

        @Override
        public void handleMessage(Message msg) {
            ActActivity act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    act.refresh();
                    break;
                // Replaces the whole list, then saves the largest "time" value seen so far as the
                // viewed time.
                case 5: {
                    if (msg.obj != null) {
                        ArrayList<ActItem> items = (ArrayList<ActItem>) msg.obj;
                        act.adapter.setItems(items);
                        // Starts from the stored value so the saved time never goes down. Example:
                        // stored 100 with item times "150", "abc" and "120" gives 150; "abc" fails
                        // to parse and is skipped by the empty catch.
                        long lastMaxTime = Long.parseLong(AppPreferences.getActivityViewdTime());
                        for (ActItem item : items) {
                            if (!TextUtils.isEmpty(item.time)) {
                                try {
                                    Long long1 = Long.parseLong(item.time);
                                    if (long1 > lastMaxTime) {
                                        lastMaxTime = long1;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        AppPreferences.saveActivityViewdTime("" + lastMaxTime);
                    }
                    // Every result case ends the pull animation, hides the dialog and clears
                    // isLoading so the next refresh or load-more can start.
                    act.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    act.isLoading = false;
                    break;
                }
                // A null obj comes from the catch in requestList (sendEmptyMessage);
                // TextUtils.isEmpty treats it as empty and shows the generic busy text instead of
                // a server message.
                case 6: {
                    act.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    act.isLoading = false;
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        ToastUtil.showToastResId(act, R.string.system_busy);
                    } else {
                        ToastUtil.showToastText(act, (String) msg.obj);
                    }
                    break;
                }
                case 7: {
                    act.loadMore();
                    break;
                }
                // Appends the next page to the end of the current rows instead of replacing them.
                case 8: {
                    if (msg.obj != null) {
                        ArrayList<ActItem> items = (ArrayList<ActItem>) msg.obj;
                        act.adapter.addItems(items);
                    }
                    act.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    act.isLoading = false;
                    break;
                }
                // Sent when the HTTP-level code is not "200"; obj is always the invalid-request
                // string.
                case 118:
                    act.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    act.isLoading = false;
                    ToastUtil.showToastText(act, (String) msg.obj);
                    break;
                // The whole Message, including the server's rspMsg in obj, is handed to the logout
                // dialog.
                case 119: {
                    act.pullListView.onRefreshComplete();
                    ProgressDialogUtil.dismissProgressDialog();
                    act.isLoading = false;
                    UserSession.logoutWithDialog(act, msg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Ignored while a request is pending; otherwise asks for the first page with sortNo "0" and
     * routes results to code 5 (replace) or 6 (failure).
     */
    private void refresh() {
        if (!isLoading) {
            isLoading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            new Thread() {
                public void run() {
                    requestList("0", 5, 6);
                }
            }.start();
        }
    }

    /**
     * Same guard as refresh; results go to code 8, so they are appended.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
            // With an empty list the cursor stays "0", so the first page is fetched but appended;
            // otherwise the last row's sortNo marks where the next page starts.
            String sortNo = "0";
            if (adapter.getCount() > 0) {
                ActItem item = adapter.getItemAt(adapter.getCount() - 1);
                sortNo = item.sortNo.toString();
            }
            new LoadMoreThread(this, sortNo).start();
        }
    }

    private PullToRefreshListView pullListView;
    private ListView listView;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        AnalyticsEvents.reportSlot119(this);
        TextView tvMenuTitle = (TextView) findViewById(R.id.menu_title);
        tvMenuTitle.setText(R.string.faxian_activity_name);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener(this));

        adapter = new ItemAdapter();

        pullListView = (PullToRefreshListView) findViewById(R.id.lv);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnLoadMoreListener(loadMoreListener);

        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        // Queued rather than called directly, so the first load starts after onCreate returns and
        // takes the same guarded path as a pull-down.
        handler.sendEmptyMessage(4);
    }

    /**
     * Read and written only from refresh, loadMore and the handler cases, all on the activity's
     * thread.
     */
    boolean isLoading = false;

    /**
     * Runs on a background thread. The caller picks which message codes report success and
     * failure, so refresh and load-more share one parser; login and HTTP errors always use 119 and
     * 118.
     */
    final void requestList(String sortNo, int successMsg, int failureMsg) {
        // Null or empty cursor is sent as "0", the first-page value.
        if (TextUtils.isEmpty(sortNo))
            sortNo = "0";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("upk", UserSession.getUserId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("token", UserSession.getToken());
            jsonObject.put("sortNo", sortNo);

            JSONObject ret = HttpClient.request(ApiEndpoints.getActivityListUrl(), "POST", jsonObject);
            // A missing "code" defaults to "-1", which fails the check below and reports the
            // invalid-request message.
            String requestCode = JsonUtil.getStringOrDefault(ret, "code", "-1");
            if (!"200".equals(requestCode)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // The "ret" field holds JSON as a string and is parsed a second time; if it is
            // missing, "{}" yields state "0", which takes the failure branch.
            JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(ret, "ret", "{}"));
            String state = JsonUtil.getStringOrDefault(json, "state", "0");
            // State "-1" means the login is no longer valid, "1" means success with a "data"
            // array, and anything else is a failure with the server's rspMsg.
            if (
                    "-1".equals(state)
                    ) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
            } else if ("1".equals(state)) {
                // A missing or non-array "data" throws here and ends in the catch, which sends the
                // failure code with no message.
                JSONArray array = json.getJSONArray("data");
                ArrayList<ActItem> items = new ArrayList<>();
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    ActItem item = new ActItem();
                    // Each field is optional; absent or JSON-null keys leave the item's field
                    // null.
                    if (!object.isNull("state")) {
                        item.state = object.getString("state");
                    }
                    if (!object.isNull(AppConstants.OSS_LOGO_URL_KEY)) {
                        String imageUrl = object.getString(AppConstants.OSS_LOGO_URL_KEY);
                        String imageMarker = null;
                        if (!object.isNull(AppConstants.OSS_LOGO_ETAG_KEY)) {
                            imageMarker = object.getString(AppConstants.OSS_LOGO_ETAG_KEY);
                        }
                        item.image = new ImageRef(imageUrl, imageMarker);
                    }
                    if (!object.isNull("linkUrl")) {
                        item.linkUrl = object.getString("linkUrl");
                        String lowerLinkUrl = item.linkUrl.toLowerCase(Locale.CHINA);
                        if (!lowerLinkUrl.startsWith("http") && (!lowerLinkUrl.startsWith("https"))) {
                            item.linkUrl = "http://" + item.linkUrl;
                        }
                    }
                    if (!object.isNull("title")) {
                        item.title = object.getString("title");
                    }
                    if (!object.isNull("time")) {
                        item.time = object.getString("time");
                    }
                    if (!object.isNull("sortNo")) {
                        // Taken with get().toString so a numeric or string sortNo both become
                        // text, e.g. 12 becomes "12".
                        item.sortNo = object.get("sortNo").toString();
                    }
                    if (!object.isNull("data")) {
                        JSONArray children = object.getJSONArray("data");
                        int subLength = children.length();
                        for (int k = 0; k <
                                subLength;
                             k++) {
                            JSONObject subObject = children.getJSONObject(k);
                            SubItem subItem = new SubItem();
                            if (!subObject.isNull("title")) {
                                subItem.title = subObject.getString("title");
                            }
                            if (!subObject.isNull("url")) {
                                subItem.url = subObject.getString("url");
                                String lowerSubUrl = subItem.url.toLowerCase(Locale.CHINA);
                                if (!lowerSubUrl.startsWith("http") && (!lowerSubUrl.startsWith("https")
                                        )) {
                                    subItem.url = "http://" + subItem.url;
                                }
                            }
                            item.children.add(subItem);
                        }
                    }
                    items.add(item);
                }
                Message msg = Message.obtain();
                msg.what = successMsg;
                msg.obj = items;
                handler.

                        sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = failureMsg;
                msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
                handler.

                        sendMessage(msg);
            }
        } catch (
                Exception e) {
            // Any parse, network or JSON error sends the failure code with a null obj, so the
            // handler shows the generic busy text.
            e.printStackTrace();
            handler.sendEmptyMessage(failureMsg);
        }

    }

    /**
     * Adapter over the list built by requestList; setItems and addItems are called only from the
     * handler, followed by notifyDataSetChanged.
     */
    class ItemAdapter extends BaseAdapter {
        ArrayList<ActItem> items = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(ActActivity.this);
        /**
         * Caches loaded images in the app cache; each row's etag is passed along with its url.
         */
        ImageLoader imageLoader = new ImageLoader(ActActivity.this, AppConstants.CacheType.APP_CACHE);


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Returns null for any position outside the list; loadMore only asks for count - 1 after
         * checking the list is not empty.
         */
        public ActItem getItemAt(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one, so every view below is reset for the new item.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_item, parent, false);
            }
            ActItem item = getItemAt(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView imageDesc = (TextView) view.findViewById(R.id.image_desc);
            TextView stateDesc = (TextView) view.findViewById(R.id.image_state_desc);
            LinearLayout contentParts = (LinearLayout) view.findViewById(R.id.contentParts);
            View imageContainer = view.findViewById(R.id.imageContainer);
            // Rows without an image pass a null url, leaving the no_image placeholder.
            imageLoader.display(item.image == null ? null : item.image.url, imageView, imageLoader.new DisplayOptions(R.drawable.no_image, -1,
                    -1, item.image == null ? null : item.image.etag, true));
            imageDesc.setText(item.title);
            if (TextUtils.isEmpty(item.title)) {
                // INVISIBLE rather than GONE keeps the row's layout height the same whether or not
                // a title exists.
                imageDesc.setVisibility(View.INVISIBLE);
            } else {
                imageDesc.setVisibility(View.VISIBLE);
            }
            int textColor = 0;
            // State "3" shows the state label and greys the sub-entry text; every other state,
            // including null, hides the label and uses black.
            if ("3".equals(item.state)) {
                stateDesc.setVisibility(View.VISIBLE);
                textColor = getResources().getColor(R.color.grey_text);
            } else {
                stateDesc.setVisibility(View.INVISIBLE);
                textColor = getResources().getColor(R.color.black);
            }
            if (!TextUtils.isEmpty(item.linkUrl)) {
                // The link and title go into the view's tags, where ItemClickListener reads them;
                // without a link the listener is cleared so a recycled row does not open an old
                // link.
                imageContainer.setTag(item.linkUrl);
                imageContainer.setTag(R.id.tag_data_first, item.title);
                imageContainer.setOnClickListener(itemClickListener);
            } else {
                imageContainer.setOnClickListener(null);
            }
            // Required because a recycled row still holds the previous item's sub-entries.
            contentParts.removeAllViews();
            int length = item.children.size();
            for (int i = 0; i < length; i++) {
                SubItem childItem = item.children.get(i);
                // A new child view is inflated for every sub-entry on each bind; none are reused.
                View childView = inflater.inflate(R.layout.activity_item_item, contentParts, false);
                TextView partDesc = (TextView) childView.findViewById(R.id.title);
                View arrow = childView.findViewById(R.id.next);
                partDesc.setText(childItem.title);
                partDesc.setTextColor(textColor);
                if (!TextUtils.isEmpty(childItem.url)) {
                    childView.setTag(childItem.url);
                    childView.setTag(R.id.tag_data_first, childItem.title);
                    childView.setOnClickListener(itemClickListener);
                } else {
                    childView.setOnClickListener(null);
                }
                arrow.setVisibility(View.VISIBLE);
                contentParts.addView(childView);
            }

            return view;
        }

        /**
         * Copies the given rows into the adapter's own list, replacing all current rows.
         */
        public void setItems(ArrayList<ActItem> appItems) {
            items.clear();
            items.addAll(appItems);
            notifyDataSetChanged();
        }

        /**
         * Appends without checking for rows already shown, so a repeated page would appear twice.
         */
        public void addItems(ArrayList<ActItem> appItems) {
            items.addAll(appItems);
            notifyDataSetChanged();
        }
    }

    /**
     * All values are kept as received text; sortNo is the paging cursor and time is compared
     * numerically only when the viewed time is saved.
     */
    class ActItem {
        ImageRef image;
        String state;
        String linkUrl;
        String time;
        String title;
        String sortNo;
        ArrayList<SubItem> children = new ArrayList<>();
    }

    class SubItem {
        String title;
        String url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as loaded under the name "activity-ActActivity"; onPause records a
        // click under the same name.
        WebUtils.markLoad((Context) this, "activity-ActActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick((Context) this, "activity-ActActivity");
    }

    /**
     * Shared by every row and sub-entry view; assigned during construction, before getView can
     * run.
     */
    private View.OnClickListener itemClickListener = new ItemClickListener(this);


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /** Pull-down: message 4 refreshes the first page. */
    static class PullRefreshListener implements PullRefreshListeners.OnRefreshListener {
        private final ActActivity act;

        PullRefreshListener(ActActivity act) {
            this.act = act;
        }

        @Override
        public void onRefresh() {
            // Code 4 makes the handler call refresh, which does nothing while a request is
            // pending.
            act.handler.sendEmptyMessage(4);
        }
    }

    /** End of the list: message 7 loads the next page. */
    static class LoadMoreListener implements PullRefreshListeners.OnRefreshListener {
        private final ActActivity act;

        LoadMoreListener(ActActivity act) {
            this.act = act;
        }

        @Override
        public void onRefresh() {
            // Code 7 makes the handler call loadMore, which reads the cursor from the current last
            // row.
            act.handler.sendEmptyMessage(7);
        }
    }

    /** Requests the page after the given sortNo; code 8 appends it, code 6 reports failure. */
    static class LoadMoreThread extends Thread {
        private final ActActivity act;
        private final String sortNo;

        LoadMoreThread(ActActivity act, String sortNo) {
            this.act = act;
            this.sortNo = sortNo;
        }

        @Override
        public void run() {
            // Code 8 appends on success; code 6 is also used by refresh, so both paths share the
            // failure toast.
            act.requestList(sortNo, 8, 6);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final ActActivity act;

        BackClickListener(ActActivity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            // Closes the screen; the menu's left button has no other action.
            act.finish();
        }
    }

    /** Opens the row's link (view tag) in ActWebView, titled with tag_data_first. */
    static class ItemClickListener implements View.OnClickListener {
        private final ActActivity act;

        ItemClickListener(ActActivity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(act, ActWebView.class);
            // Both tags are set together in getView whenever a click listener is attached, so the
            // casts read the values stored there.
            intent.putExtra("url", (String) v.getTag());
            intent.putExtra("title", (String) v.getTag(R.id.tag_data_first));
            act.startActivity(intent);
        }
    }
}
