/*
 * Shows a paged list of past cash entries, each a time and an income, in a pull-to-refresh list.
 * Pull-down and the first load post message 4, and pull-up posts message 7, to HistoryHandler.
 * These start refreshHistory or loadMoreHistory on the main thread, and each runs requestHistory
 * on a worker thread that posts the parsed rows or an error code back to the same handler. Message
 * 5 replaces the adapter's rows, message 8 appends them, and 6, 118 and 119 report errors or log
 * out. The shared isLoading flag lets only one request run at a time.
 */
package com.talvator.dgjqxc.act;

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
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActShouyiDuihuanCashHistory extends BaseActvity {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private HistoryAdapter adapter;

	/**
	 * Set on the main thread before a worker starts and cleared by that worker after
	 * requestHistory returns; volatile so the main thread sees the cleared value.
	 */
	volatile boolean isLoading = false;
	
	/**
	 * Adapter over an in-memory list that is changed only from HistoryHandler messages 5 and 8, so
	 * only on the main thread.
	 */
	class HistoryAdapter extends BaseAdapter {

		ArrayList<HistoryItem> items;
		LayoutInflater inflater;
		
		HistoryAdapter() {
			items = new ArrayList<HistoryItem>();
			inflater = LayoutInflater.from(ActShouyiDuihuanCashHistory.this);
		}
		
		public void appendItems(ArrayList<HistoryItem> newItems) {
			items.addAll(newItems);
			notifyDataSetChanged();
		}
		
		/**
		 * Used for refreshes, where the server's first page replaces everything shown so far.
		 */
		public void replaceItems(ArrayList<HistoryItem> newItems) {
			items.clear();
			items.addAll(newItems);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HistoryItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so an id names a different row after replaceItems.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			// A recycled row is reused when the list passes one; a new row is inflated only when
			// convertView is null.
			if (ret == null) {
				ret = inflater.inflate(R.layout.item_cash_info, parent, false);
			}
			TextView time = (TextView) ret.findViewById(R.id.time);
			TextView income = (TextView) ret.findViewById(R.id.income);

			HistoryItem item = getItem(position);
			
			time.setText(item.time);
			income.setText(item.income);

			return ret;
		}
	}

	class HistoryItem {
		String time, income;
	}

	/**
	 * Turns worker results into list and dialog changes on the main thread. The weak reference
	 * lets a finished activity be collected, and any message that arrives after that is dropped.
	 */
	class HistoryHandler extends Handler {

		WeakReference<ActShouyiDuihuanCashHistory> wr;

		HistoryHandler(ActShouyiDuihuanCashHistory act) {
			wr = new WeakReference<ActShouyiDuihuanCashHistory>(act);
		}

		@Override
		public void handleMessage(Message msg) {

			ActShouyiDuihuanCashHistory act = wr.get();
			if (act == null) {
				return;
			}

			switch (msg.what) {
			// 118 means the server's "code" was not "200"; the list is shown and the network error
			// text is toasted.
			case 118:
				act.refreshListView.setVisibility(View.VISIBLE);
				ProgressDialogUtil.dismissProgressDialog();
				act.refreshListView.onRefreshComplete();
				if (msg.obj != null) {
					ToastUtil.showToastText(act, (String) msg.obj);
				}
				break;
			case 119:
				act.refreshListView.setVisibility(View.VISIBLE);
				ProgressDialogUtil.dismissProgressDialog();
				act.refreshListView.onRefreshComplete();
				UserSession.logoutWithDialog(act, msg);
				break;
			// Messages 4 and 7 only start a request and leave the list alone, so the progress
			// dialog stays up until a result or error message dismisses it.
			case 4:
				refreshHistory();
				break;
			case 6:
				act.refreshListView.setVisibility(View.VISIBLE);
				ProgressDialogUtil.dismissProgressDialog();
				act.refreshListView.onRefreshComplete();
				if (msg.obj != null) {
					ToastUtil.showToastText(act, (String) msg.obj);
				}
				break;
			case 7:
				loadMoreHistory();
				break;
			case 5:
				// The list is hidden in onCreate and is first shown once a request finishes.
				act.refreshListView.setVisibility(View.VISIBLE);
				act.refreshListView.onRefreshComplete();
				// msg.obj is the list built in requestHistory; an empty list clears all rows, so
				// the empty view appears.
				act.adapter.replaceItems((ArrayList<HistoryItem>) msg.obj);
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 8:
				act.refreshListView.setVisibility(View.VISIBLE);
				act.refreshListView.onRefreshComplete();
				// Rows are appended, so the offset sent by the next load-more grows by the number
				// of rows received.
				act.adapter.appendItems((ArrayList<HistoryItem>) msg.obj);
				ProgressDialogUtil.dismissProgressDialog();
				break;
			}
		}
	}

	HistoryHandler handler;

	@Override
	protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cash_history);

		findViewById(R.id.actbarBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.actbarTxtTitle)).setText(R.string.current_cash_history);

		// The handler must exist before the listeners can fire and before the first message 4 is
		// sent at the end of onCreate.
		handler = new HistoryHandler(this);
		adapter = new HistoryAdapter();

		refreshListView = (PullToRefreshListView) findViewById(R.id.listContainer);
		listView = refreshListView.getRefreshableView();

		View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_listview, listView, false);
		listView.setEmptyView(emptyView);

		refreshListView.setOnRefreshListener(new PullRefreshListeners.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ProgressDialogUtil.showProgressDialog(ActShouyiDuihuanCashHistory.this, R.string.app_name,
						R.string.dlg_brand_loading);
				handler.sendEmptyMessage(4);
			}
		});

		refreshListView.setOnLoadMoreListener(new PullRefreshListeners.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ProgressDialogUtil.showProgressDialog(ActShouyiDuihuanCashHistory.this, R.string.app_name,
						R.string.dlg_brand_loading);
				handler.sendEmptyMessage(7);
			}
		});

		// Stays invisible until the first request finishes, so the empty view is not shown before
		// loading finishes.
		refreshListView.setVisibility(View.INVISIBLE);

		listView.setAdapter(adapter);
		// Starts the first load through the same path as a pull-down refresh.
		handler.sendEmptyMessage(4);
	}

	private void refreshHistory() {
		// While a request is running the call is ignored, so a refresh started during a load-more
		// does nothing, and the indicator stays until the running request's result arrives.
		if (!isLoading) {
			isLoading = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.app_name, R.string.dlg_brand_loading);
			new Thread() {
				public void run() {
					// Offset "0" asks for entries from the start, and message 5 makes the result
					// replace the rows.
					requestHistory("0", 5);
					isLoading = false;
				};
			}.start();
		}
	}


	private void loadMoreHistory() {
		if (!isLoading) {
			isLoading = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.app_name, R.string.dlg_brand_loading);
			// The current row count is sent as the offset: with 20 rows shown, "count" is "20". It
			// is read on the main thread before the worker starts.
			final String count = String.valueOf(adapter.getCount());
			new Thread() {
				public void run() {
					requestHistory(count, 8);
					isLoading = false;
				};
			}.start();
		}
	}

	/**
	 * Runs on a worker thread and reports every outcome with exactly one message to handler. The
	 * reply is checked in two layers: "code" must be "200", then "ret" is parsed as a JSON string,
	 * and its "state" picks the branch: "-1" logs out (119), "1" posts the rows under the caller's
	 * what, and anything else posts the server's rspMsg (6).
	 */
	private void requestHistory(String count, int what) {

		try {
			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(this));
			req.put("token", UserSession.getToken());
			req.put("count", count);
			JSONObject ret = HttpClient.request(ApiEndpoints.getShouyiTixianHistoryUrl(), "POST", req);

			String code = JsonUtil.getStringOrDefault(ret, "code", "-1");
			if ("200".equals(code)) {
				// "ret" holds JSON as a string and is parsed again; if it is missing, "{}" is
				// used, its state defaults to "0", and the error branch is taken.
				JSONObject rsp = new JSONObject(JsonUtil.getStringOrDefault(ret, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(rsp, "state", "0");
				if ("-1".equals(state)) {
					Message m = Message.obtain();
					m.what = 119;
					m.obj = getResources().getString(R.string.logout_msg);
					handler.sendMessage(m);
				} else if ("1".equals(state)) {
					// getJSONArray throws if "data" is missing or is not an array, and the catch
					// below turns that into message 6.
					JSONArray dataArray = rsp.getJSONArray("data");
					ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
					for (int i = 0; i < dataArray.length(); i++) {
						HistoryItem item = new HistoryItem();
						JSONObject dataItem = dataArray.getJSONObject(i);
						// Missing fields become empty strings, so such a row shows blank text.
						item.time = JsonUtil.getStringOrDefault(dataItem, "time", "");
						item.income = JsonUtil.getStringOrDefault(dataItem, "shouyi", "");
						items.add(item);
					}
					Message m = Message.obtain();
					m.what = what;
					m.obj = items;
					handler.sendMessage(m);
				} else {
					Message m = Message.obtain();
					m.what = 6;
					String rspMsg = JsonUtil.getStringOrDefault(rsp, "rspMsg", getString(R.string.data_unknown_error));
					m.obj = rspMsg;
					handler.sendMessage(m);
				}
			} else {
				Message m = Message.obtain();
				m.what = 118;
				m.obj = getResources().getString(R.string.network_error);
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.what = 6;
			m.obj = getResources().getString(R.string.data_unknown_error);
			handler.sendMessage(m);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "duihuanHistory-ActShouyiDuihuanCashHistory");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "duihuanHistory-ActShouyiDuihuanCashHistory");
	}

}
