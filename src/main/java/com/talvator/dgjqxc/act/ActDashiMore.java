/*
 * Paged screen of the masters of one plan type, with pull-to-refresh and load-more on a
 * PullToRefreshListView. load starts a worker running fetchMasters with an offset: 0 on refresh,
 * the number of rows shown on load-more. MoreHandler on the main thread then replaces the list,
 * appends the page or shows an error. The loading flag keeps one request in flight at a time.
 * Tapping a master opens ActDashiDetail with their name, id and this type.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.base.DashiStats;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * All masters (大师) of one plan type (extras "type" and "typeDesc"), paged; a master opens their
 * records of the type.
 */
public class ActDashiMore extends BaseActvity {

    /**
     * Both come from the launching intent. type is sent with each request, and both are passed on
     * to the detail screen.
     */
    private String type;
    private String typeDesc;
    private PullToRefreshListView pullList;
    private MasterAdapter adapter;
    private final MoreHandler handler = new MoreHandler(this);
    /**
     * Set on the main thread before a request starts and cleared by its worker. While it is set,
     * further refreshes and load-more calls are ignored.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashi_more);
        type = getIntent().getStringExtra("type");
        typeDesc = getIntent().getStringExtra("typeDesc");
        ((TextView) findViewById(R.id.menu_title)).setText(typeDesc);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new MasterAdapter();
        pullList = (PullToRefreshListView) findViewById(R.id.lv);
        pullList.getRefreshableView().setAdapter(adapter);
        pullList.setOnRefreshListener(new PullRefreshListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks from offset 0, so the answer replaces the list.
                load(0);
            }
        });
        pullList.setOnLoadMoreListener(new PullRefreshListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more uses the current row count as the offset. For example, 20 rows shown
                // sends "20" and the page is appended.
                load(adapter.getCount());
            }
        });
        // The first page loads as soon as the screen is built.
        load(0);
    }

    /** Loads the masters after the first {@code count}; 0 replaces the list, else they are appended. */
    private void load(final int count) {
        if (loading) {
            return;
        }
        loading = true;
        new Thread() {
            @Override
            public void run() {
                fetchMasters(count);
                // Cleared after the message is sent, whether the request succeeded or not.
                loading = false;
            }
        }.start();
    }

    /** Worker thread: posts 5 (replace) or 8 (append) with the masters, 118, 119 or 6. */
    final void fetchMasters(int count) {
        Message msg = Message.obtain();
        try {
            JSONObject param = new JSONObject();
            param.put("upk", UserSession.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(this));
            param.put("token", UserSession.getToken());
            param.put("type", type);
            param.put("count", String.valueOf(count));
            JSONObject rsp = HttpClient.request(ApiEndpoints.getDashiListUrl(), "POST", param);
            if (!"200".equals(JsonUtil.getStringOrDefault(rsp, "code", "-1"))) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
            } else {
                JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(rsp, "ret", "{}"));
                String state = JsonUtil.getStringOrDefault(ret, "state", "0");
                if ("-1".equals(state)) {
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                } else if ("1".equals(state)) {
                    ArrayList<Master> masters = new ArrayList<>();
                    JSONArray data = ret.isNull("data") ? new JSONArray() : ret.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        masters.add(new Master(data.getJSONObject(i)));
                    }
                    // The offset picks the code: 0 posts 5 to replace, any other value posts 8 to
                    // append.
                    msg.what = count == 0 ? 5 : 8;
                    msg.obj = masters;
                } else {
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
        }
        handler.sendMessage(msg);
    }

    /** One master: the user and their record of the type. */
    static class Master {
        final UserInfo2 user;
        final DashiStats stats = new DashiStats();

        /**
         * Missing userinfo or info throws. The constructor runs inside fetchMasters' try, so one
         * bad entry fails the whole page as code 6, while missing stats fields just become "".
         */
        Master(JSONObject json) throws Exception {
            user = new UserInfo2(json.getJSONObject("userinfo"));
            JSONObject info = json.getJSONObject("info");
            stats.statics = JsonUtil.getStringOrDefault(info, "statics", "");
            stats.max = JsonUtil.getStringOrDefault(info, "max", "");
            stats.returnRate = JsonUtil.getStringOrDefault(info, "returnRate", "");
        }
    }

    class MasterAdapter extends BaseAdapter {
        final ArrayList<Master> items = new ArrayList<>();
        /**
         * Uses the head-image cache type, so it shares that type's cache folder and stored keys
         * with any other loader of the type.
         */
        final ImageLoader imageLoader = new ImageLoader(ActDashiMore.this, AppConstants.CacheType.HEAD_CACHE);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Master getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ActDashiMore.this).inflate(R.layout.dashi_more_item, parent, false);
            }
            Master master = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(master.user.name2);
            ((TextView) view.findViewById(R.id.desc)).setText(master.stats.statics);
            ((TextView) view.findViewById(R.id.huibaolv)).setText(
                    TextUtils.isEmpty(master.stats.returnRate) ? "" : getString(R.string.format_huibaolv, master.stats.returnRate + "%"));
            ImageView head = (ImageView) view.findViewById(R.id.head);
            // The head's etag is the cache key, so a changed head image is downloaded again. Sizes
            // of 0 fall back to the screen's size.
            if (!TextUtils.isEmpty(master.user.ossHead.url)) {
                imageLoader.display(master.user.ossHead.url, head,
                        imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, master.user.ossHead.etag));
            } else {
                head.setImageResource(R.drawable.default_head);
            }
            // The tag hands the master to the shared click listener.
            view.setTag(master);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    }

    /** A master opens their records of this type. */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Master master = (Master) v.getTag();
            Intent intent = new Intent();
            intent.setClass(ActDashiMore.this, ActDashiDetail.class);
            intent.putExtra("name", master.user.name2);
            intent.putExtra("upk", master.user.userPk2);
            // The detail screen receives the same type and its title, scoping it to this type.
            intent.putExtra("type", type);
            intent.putExtra("typeDesc", typeDesc);
            intent.putExtra("showOther", false);
            startActivity(intent);
        }
    };

    static class MoreHandler extends Handler {
        private final WeakReference<ActDashiMore> ref;

        MoreHandler(ActDashiMore act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActDashiMore act = ref.get();
            if (act == null) {
                return;
            }
            // Called for every message, so the pull or load-more indicator also stops on errors.
            act.pullList.onRefreshComplete();
            switch (msg.what) {
                case 5:
                    act.adapter.items.clear();
                    // fall through: the page is added to the emptied list
                case 8:
                    // Appended rows keep their positions, so the next load-more offset grows by
                    // this page's size.
                    act.adapter.items.addAll((ArrayList<Master>) msg.obj);
                    act.adapter.notifyDataSetChanged();
                    break;
                case 6:
                case 118:
                    ToastUtil.showToastText(act, (String) msg.obj);
                    break;
                case 119:
                    // The whole message goes on, with the server's text in obj.
                    UserSession.logoutWithDialog(act, msg);
                    break;
            }
        }
    }
}
