/*
 * Shows the user's egg change records in a pull-to-refresh list that loads page by page. Pulling
 * down reloads from offset zero, and pulling up asks for more, using the current row count as the
 * offset. Each request runs on a new worker thread and posts a coded Message to MessageHandler,
 * which updates the adapter, the refresh state, the progress dialog and toasts on the thread that
 * created it. The loading and submitting flags let only one list request and one detail request
 * run at a time. Tapping a row of type 7 or 8 fetches that post's detail and opens it in
 * ActViewEggChangeRelative.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//蛋变动明细
public class ActEggChangeDetail extends BaseActvity {

	ChangeAdapter adapter;
	PullToRefreshListView listView;
	MessageHandler handler;

	/**
	 * Pull-down posts message 4, which MessageHandler routes to loadLatestChanges.
	 */
	private PullRefreshListeners.OnRefreshListener pullDownListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(4);
		}
	};

	/**
	 * Pull-up posts message 7, which MessageHandler routes to loadMoreChanges.
	 */
	private PullRefreshListeners.OnRefreshListener pullUpListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(7);
		}
	};

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_egg_change_detail);
		handler = new MessageHandler(this);
		TextView titleTextView = findViewById(R.id.titleText);
		titleTextView.setText(R.string.txt_egg_change_login_detail);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ChangeAdapter();
		listView = findViewById(R.id.listView);
		listView.setOnRefreshListener(pullDownListener);
		listView.setOnLoadMoreListener(pullUpListener);
		listView.getRefreshableView().setAdapter(adapter);
		// The first load goes through the same message 4 path, 500 ms after creation.
		handler.sendEmptyMessageDelayed(4, 500);
	}

	/**
	 * Set on the UI thread before a list request starts and cleared by the worker thread when
	 * loadEggChanges returns, so a pull made while a request is running is dropped.
	 */
	boolean loading = false;

	/**
	 * Static, holding the activity weakly, so queued messages do not keep a finished activity
	 * alive; messages that arrive after it is collected are ignored.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<ActEggChangeDetail> activityRef;

		MessageHandler(ActEggChangeDetail activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		public void handleMessage(Message m) {
			final ActEggChangeDetail activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (m.what) {
				case 4:
					activity.loadLatestChanges();
					break;
				case 7:
					activity.loadMoreChanges();
					break;
				case 5:
					// obj is the ArrayList<ChangeItem> built in loadEggChanges; code 5 replaces
					// the list, and code 8 below appends to it.
					activity.adapter.replaceItems((ArrayList<ChangeItem>) m.obj);
					activity.listView.onRefreshComplete();
					ProgressDialogUtil.dismissProgressDialog();
					break;
				case 8:
					activity.adapter.appendItems((ArrayList<ChangeItem>) m.obj);
					activity.listView.onRefreshComplete();
					ProgressDialogUtil.dismissProgressDialog();
					break;
				case 6:
					ProgressDialogUtil.dismissProgressDialog();
					activity.listView.onRefreshComplete();
					// obj is null only for messages posted without text, in which case only the
					// refresh and dialog are closed.
					if (m.obj != null) {
						ToastUtil.showToastText(activity, (String) m.obj);
					}
					break;
				case MSG_SHOW_TOAST:
					ProgressDialogUtil.dismissProgressDialog();
					if (m.obj != null) {
						ToastUtil.showToastText(activity, (String) m.obj);
					}
					break;
				case 119:
					ProgressDialogUtil.dismissProgressDialog();
					activity.listView.onRefreshComplete();
					// Code 119 comes from a response state of -1, with the server's rspMsg or a
					// timeout text in obj.
					UserSession.logoutWithDialog(activity, m);
					break;
				case 68:
					ProgressDialogUtil.dismissProgressDialog();
					ToastUtil.showToastResId(activity, R.string.txt_msg_no_permission);
					break;
				case 67:
					ProgressDialogUtil.dismissProgressDialog();
					// Code 67 carries the IssueDetail parsed by loadPostDetail.
					activity.openPostActivity((IssueDetail) m.obj);
					break;
				case 118: {
					ProgressDialogUtil.dismissProgressDialog();
					activity.listView.onRefreshComplete();
					String msg = (String) m.obj;
					ToastUtil.showToastText(activity, msg);
					break;
				}
			}
		}
	}

	/**
	 * Runs on a worker thread because HttpClient.request blocks. It sends the user id, device type
	 * "1", device id, token and the offset in count. A non-200 code posts 118, state -1 posts 119,
	 * state 1 posts the parsed rows, any other state posts 6 with rspMsg, and any exception posts
	 * 6 with a generic network error.
	 */
	private void loadEggChanges(String cnt) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("upk", UserSession.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(this));
			obj.put("token", UserSession.getToken());
			obj.put("count", cnt);

			JSONObject data = HttpClient.request(ApiEndpoints.getEggDetailUrl(), "POST", obj);
			// A missing code defaults to "-1" and falls to the server error branch.
			String code = JsonUtil.getStringOrDefault(data, "code", "-1");
			if ("200".equals(code)) {
				// "ret" is read as a string and parsed again. A missing ret becomes an empty
				// object whose state defaults to "0", which leads to message 6.
				JSONObject dataObject = new JSONObject(JsonUtil.getStringOrDefault(data, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(dataObject, "state", "0");
				if ("-1".equals(state)) {
					Message m = Message.obtain();
					m.what = 119;
					m.obj = JsonUtil.getStringOrDefault(dataObject, "rspMsg", getString(R.string.txt_error_timeout));
					handler.sendMessage(m);
					return;
				}
				if ("1".equals(state)) {
					// getJSONArray throws when "data" is missing, so the catch block reports
					// message 6.
					JSONArray items = dataObject.getJSONArray("data");
					ArrayList<ChangeItem> changes = new ArrayList<ChangeItem>();
					for(int i = 0; i < items.length(); i++) {
						JSONObject o = items.getJSONObject(i);
						ChangeItem item = new ChangeItem();
						// Missing fields become empty strings, so every ChangeItem field is
						// non-null.
						item.change = JsonUtil.getStringOrDefault(o, "change", "");
						item.description = JsonUtil.getStringOrDefault(o, "desc", "");
						item.time = JsonUtil.getStringOrDefault(o, "time", "");
						item.rid = JsonUtil.getStringOrDefault(o, "rid", "");
						item.type = JsonUtil.getStringOrDefault(o, "type", "");
						changes.add(item);
					}
					Message m = Message.obtain();
					// An offset of "0" replaces the list and any other offset appends. For
					// example, with 20 rows shown, a pull-up sends "20" and gets code 8; with an
					// empty list, a pull-up sends "0" and replaces the rows instead.
					m.what = "0".equals(cnt) ? 5 : 8;
					m.obj = changes;
					handler.sendMessage(m);
					return;
				} else {
					Message m = Message.obtain();
					m.what = 6;
					m.obj = JsonUtil.getStringOrDefault(dataObject, "rspMsg", getString(R.string.net_error_common));
					handler.sendMessage(m);
					return;
				}
			} else {
				Message m = Message.obtain();
				m.what = 118;
				m.obj = getString(R.string.txt_error_server);
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			Message m = Message.obtain();
			m.what = 6;
			m.obj = getString(R.string.net_error_common);
			handler.sendMessage(m);
		}
	}

	/**
	 * Shows a toast and closes the dialog without touching the list's refresh state; the post
	 * detail paths use it.
	 */
	private static final int MSG_SHOW_TOAST = 34;

	/**
	 * Set before a detail request starts and cleared by its worker thread, so taps made while one
	 * is running are ignored.
	 */
	boolean submitting = false;
	private void openPostDetail(String rid) {
		if (submitting) return;
		submitting = true;
		ProgressDialogUtil.showProgressDialog(this, R.string.txt_msg_waiting, R.string.txt_msg_process);
		new Thread() {
			public void run() {
				loadPostDetail(rid);
				submitting = false;
			}
		}.start();
	}

	/**
	 * Fetches one post by rid on a worker thread. State 1 builds an IssueDetail from "result",
	 * with user left null when userinfo is null and the post fields parsed only when postinfo is
	 * present. State 2 and other states toast rspMsg or a fallback text. A non-200 code posts 118,
	 * and any exception posts 68, the no-permission toast.
	 */
	private void loadPostDetail(String rid) {
        try {
			JSONObject obj = new JSONObject();
			obj.put("upk", UserSession.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(this));
			obj.put("token", UserSession.getToken());
			obj.put("rid", "" + rid);

			JSONObject data = HttpClient.request(ApiEndpoints.getPostItemUrl(), "POST", obj);

			String code = JsonUtil.getStringOrDefault(data, "code", "-1");
			if ("200".equals(code)) {
				JSONObject dataObject = new JSONObject(JsonUtil.getStringOrDefault(data, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(dataObject, "state", "0");
				if ("-1".equals(state)) {
					Message m = Message.obtain();
					m.what = 119;
					m.obj = JsonUtil.getStringOrDefault(dataObject, "rspMsg", getString(R.string.txt_error_timeout));
					handler.sendMessage(m);
					return;
				} else if ("1".equals(state)) {
					JSONObject issueObject = dataObject.getJSONObject("result");
					IssueDetail item = new IssueDetail();

                    if (!issueObject.isNull("userinfo")) {
						item.user = new UserInfo2(issueObject.getJSONObject("userinfo"));
                    } else {
                        item.user = null;
                    }

                    if (!issueObject.isNull("postinfo")) {
						JSONObject postObject = issueObject.getJSONObject("postinfo");
						item.parseFrom(postObject);
						// postappend is optional; it is parsed only when the key exists.
						if (issueObject.has("postappend")) {
							JSONArray appendArray = issueObject.getJSONArray("postappend");
							item.parsePostAppends(appendArray);
						}
                    }
					// The IssueDetail is posted even when postinfo was absent and only the user
					// part is filled.
					Message m = Message.obtain();
					m.what = 67;
					m.obj = item;
					m.arg1 = 1;
					handler.sendMessage(m);
				} else if ("2".equals(state)) {
					Message m = Message.obtain();
					m.what = MSG_SHOW_TOAST;
					m.obj = JsonUtil.getStringOrDefault(dataObject, "rspMsg", getString(R.string.txt_post_error7));
					handler.sendMessage(m);
				} else {
					Message m = Message.obtain();
					m.what = MSG_SHOW_TOAST;
					m.obj = JsonUtil.getStringOrDefault(dataObject, "rspMsg", getString(R.string.txt_post_error6));
					handler.sendMessage(m);
				}
			} else {
				Message m = Message.obtain();
				m.what = 118;
				m.obj = getString(R.string.txt_error_server);
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(68);
		}
	}

	/**
	 * Uses the adapter's current row count as the offset, so the server returns rows after those
	 * already shown.
	 */
	private void loadMoreChanges() {
		if (loading) return;
		loading = true;
		ProgressDialogUtil.showProgressDialog(this, R.string.txt_msg_waiting, R.string.txt_msg_process);
		new Thread() {
			public void run() {
				loadEggChanges("" + adapter.getCount());
				loading = false;
			}
		}.start();
	}

	/**
	 * Always sends offset "0", so the result replaces every row in the adapter.
	 */
	private void loadLatestChanges() {
		if (loading) return;
		loading = true;
		ProgressDialogUtil.showProgressDialog(this, R.string.txt_msg_waiting, R.string.txt_msg_process);
		new Thread() {
			public void run() {
				loadEggChanges("0");
				loading = false;
			}
		}.start();
	}

	/**
	 * Passes the post to the next screen as the JSON string from toJson under "postinfo", with
	 * showAction set to false.
	 */
	private void openPostActivity(IssueDetail item) {
		Intent i = new Intent();
		i.setClass(this, ActViewEggChangeRelative.class);
		Bundle extras = new Bundle();
		extras.putString("postinfo", item.toJson());
		extras.putBoolean("showAction", false);
		i.putExtras(extras);
		startActivity(i);
	}

	/**
	 * Its items are changed only by the handler's code 5 and 8 cases, which run on the thread that
	 * created the handler.
	 */
	class ChangeAdapter extends BaseAdapter {

		ArrayList<ChangeItem> items = new ArrayList<>();
		LayoutInflater inflater;

		ChangeAdapter() {
			inflater = LayoutInflater.from(
					ActEggChangeDetail.this);
		}

		/**
		 * Adds the new page after the existing rows, in server order.
		 */
		private void appendItems(ArrayList<ChangeItem> changes) {
			items.addAll(changes);
			notifyDataSetChanged();
		}

		/**
		 * Drops every existing row before adding the fresh page.
		 */
		private void replaceItems(ArrayList<ChangeItem> changes) {
			items.clear();
			items.addAll(changes);
			notifyDataSetChanged();
		}

		@Override
		public ChangeItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the items carry no numeric key.
			return position;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Recycled row views are reused, so every attribute set below must be set again on
			// each path.
			if (view == null) {
				view = inflater.inflate(R.layout.item_egg_change_login, viewGroup, false);
			}

			TextView desc = view.findViewById(R.id.txtDescription);
			TextView time = view.findViewById(R.id.txtTime);
			TextView change = view.findViewById(R.id.txtChange);
			View typeMark = view.findViewById(R.id.typeMark);

			ChangeItem item = getItem(position);
			desc.setText(item.description);
			time.setText(item.time);
			change.setText(item.change);
			// Only rows of type "7" or "8" show the mark and respond to taps; the tag gives the
			// shared listener the row's item.
			if ("7".equals(item.type) || "8".equals(item.type)) {
				typeMark.setVisibility(View.VISIBLE);
				view.setTag(R.id.tag_first, item);
				view.setOnClickListener(itemClickListener);
			} else {
				// Clears the listener a recycled view may still hold from an earlier type 7 or 8
				// row.
				view.setOnClickListener(null);
				typeMark.setVisibility(View.INVISIBLE);

			}
			return view;
		}
	}
	/**
	 * One listener is shared by all tappable rows; it reads the row's ChangeItem from the tag set
	 * in getView.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ChangeItem item = (ChangeItem) v.getTag(R.id.tag_first);
			openPostDetail(item.rid);
		}
	};
	/**
	 * One record parsed in loadEggChanges; the outer class reads the private fields directly
	 * because this class is nested in it.
	 */
	class ChangeItem {
		private String description;
		private String time;
		private String change;
		private String rid;
		private String type;
	}

	/**
	 * Reports this page's label to WebUtils.markClick when the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "egg-ActEggChangeDetail");
	}

	/**
	 * Reports the same label to WebUtils.markLoad when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "egg-ActEggChangeDetail");
	}
}
