/*
 * Screen that lists plan types with the names of the masters in each, fetched once from the
 * server. onCreate builds the list and starts a worker thread running fetchGroups. That method
 * posts a Message whose what code tells ListHandler on the main thread to fill the adapter, show a
 * toast or log the user out. Tapping a row opens ActDashiMore for that type, and the optional
 * button opens ActDashibaoshi.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.base.DashiGroup;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The masters (大师) whose new plans the 大势报时 subscription announces, by plan type; a type
 * opens all its masters. Unless the extra "showBaoyue" is false, a button leads to the
 * subscription.
 */
public class ActDashiListForNotify extends BaseActvity {

    /**
     * Filled only by ListHandler on the main thread, from the list that fetchGroups posts.
     */
    private GroupAdapter adapter;
    /**
     * Created with the activity on the main thread, so its messages are handled there. It holds
     * the activity only weakly.
     */
    private final ListHandler handler = new ListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashi_list_for_notify);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.dashi_list_for_notify);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View baoyue = findViewById(R.id.btn_baoyue);
        // The button shows unless the extra is present and false.
        baoyue.setVisibility(getIntent().getBooleanExtra("showBaoyue", true) ? View.VISIBLE : View.GONE);
        baoyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActDashiListForNotify.this, ActDashibaoshi.class);
                startActivity(intent);
            }
        });
        adapter = new GroupAdapter();
        ListView list = (ListView) findViewById(R.id.lv);
        list.setAdapter(adapter);
        // The request blocks, so it runs on a plain thread and reports back only through the
        // handler.
        new Thread() {
            @Override
            public void run() {
                fetchGroups();
            }
        }.start();
    }

    /** Worker thread: the masters summary, posted as 5, or 118, 119, 6. */
    final void fetchGroups() {
        Message msg = Message.obtain();
        try {
            JSONObject param = new JSONObject();
            // The session's user id and token identify the caller. The same four identity fields
            // are sent by ActDashiMore's request.
            param.put("upk", UserSession.getUserId());
            param.put("deviceType", "1");
            param.put("deviceId", DeviceUtils.getDeviceId(this));
            param.put("token", UserSession.getToken());
            param.put("time", "0");
            JSONObject rsp = HttpClient.request(ApiEndpoints.getDashiSummaryUrl(), "POST", param);
            // A missing "code" defaults to "-1", so a malformed wrapper also counts as a failed
            // request and posts 118.
            if (!"200".equals(JsonUtil.getStringOrDefault(rsp, "code", "-1"))) {
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
            } else {
                JSONObject ret = new JSONObject(JsonUtil.getStringOrDefault(rsp, "ret", "{}"));
                // The server's state picks the case. "-1" posts 119 for a logout and "1" posts the
                // groups as 5. Anything else, including a missing state, posts 6 with the server's
                // rspMsg if there is one.
                String state = JsonUtil.getStringOrDefault(ret, "state", "0");
                if ("-1".equals(state)) {
                    msg.what = 119;
                    msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
                } else if ("1".equals(state)) {
                    ArrayList<DashiGroup> groups = new ArrayList<>();
                    // A null or absent data gives an empty list rather than an exception. A
                    // malformed entry throws and turns the whole answer into 6.
                    JSONArray data = ret.isNull("data") ? new JSONArray() : ret.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        groups.add(new DashiGroup(data.getJSONObject(i)));
                    }
                    msg.what = 5;
                    msg.obj = groups;
                } else {
                    msg.what = 6;
                    msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
                }
            }
        } catch (Exception e) {
            // Network, JSON and parsing errors all end as code 6 with the generic failure text.
            e.printStackTrace();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
        }
        handler.sendMessage(msg);
    }

    class GroupAdapter extends BaseAdapter {
        final ArrayList<DashiGroup> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DashiGroup getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when the list offers no recycled row. Reused rows have every field set
            // again below.
            if (view == null) {
                view = LayoutInflater.from(ActDashiListForNotify.this).inflate(R.layout.view_item_of_yuebang_or_quanjufuli, parent, false);
            }
            DashiGroup group = getItem(position);
            ((TextView) view.findViewById(R.id.class_time)).setText(group.title);
            StringBuilder names = new StringBuilder();
            // Each entry's userinfo is parsed on every bind, and entries that fail are skipped.
            // For example, three entries with the middle one broken show "A、C".
            for (int i = 0; i < group.entries.length(); i++) {
                try {
                    UserInfo2 user = new UserInfo2(group.entries.getJSONObject(i).getJSONObject("userinfo"));
                    names.append(names.length() == 0 ? "" : "、").append(user.name2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ((TextView) view.findViewById(R.id.desc)).setText(names.length() == 0 ? group.emptyDesc : names.toString());
            // The tag carries the group to the shared click listener, which reads type and title
            // from it.
            view.setTag(group);
            view.setOnClickListener(groupClickListener);
            return view;
        }
    }

    /** A type opens all its masters. */
    private final View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DashiGroup group = (DashiGroup) v.getTag();
            Intent intent = new Intent();
            intent.setClass(ActDashiListForNotify.this, ActDashiMore.class);
            intent.putExtra("type", group.type);
            intent.putExtra("typeDesc", group.title);
            startActivity(intent);
        }
    };

    static class ListHandler extends Handler {
        private final WeakReference<ActDashiListForNotify> ref;

        ListHandler(ActDashiListForNotify act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may be gone by the time the worker answers; the message is then
            // dropped.
            ActDashiListForNotify act = ref.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case 5:
                    act.adapter.items.clear();
                    // Replaces the whole list, since all groups arrive in one answer.
                    act.adapter.items.addAll((ArrayList<DashiGroup>) msg.obj);
                    act.adapter.notifyDataSetChanged();
                    break;
                case 6:
                case 118:
                    ToastUtil.showToastText(act, (String) msg.obj);
                    break;
                case 119:
                    // The message is passed on whole, with the server's text in obj.
                    UserSession.logoutWithDialog(act, msg);
                    break;
            }
        }
    }
}
