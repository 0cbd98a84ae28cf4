/*
 * Shows the draw history for one item of a combination statistic, with the row count capped by the
 * caller. onCreate reads the item code, four place values and a count from the intent, sets up the
 * list, then queues messages 4 and 120 on the handler. Message 4 starts loadHistoryItems on a
 * worker thread, which reports back through handler messages 5, 6, 118 or 119. The handler runs
 * these on the UI thread and passes the kept rows to HistoryAdapter, which colours the draw number
 * and marks its digits inside each hint line. Message 120 runs requestHistoryCount on another
 * thread, which posts its outcome as message 121.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants.CacheType;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActChangtiaoZuheTJItemHistory extends BaseActvity {
	private String title;
	private String item;
	private String qian;
	private String bai;
	private String shi;
	private String ge;
	String baiHints;
	String shiHints;
	String qianHints;
	View rootView = null;
	/**
	 * Colour for the single matched digit in a hint line; onCreate sets it to the black colour
	 * resource.
	 */
	private int matchColor = 0;

	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes 4 and 120 come from onCreate; 5, 6, 118 and 119 come from loadHistoryItems.
			switch (msg.what) {
			case 120: {
				startRefresh();
			}
				break;
			// Sent when the server state is "-1"; obj is the server's rspMsg or the login-failure
			// string.
			case 119: {
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(ActChangtiaoZuheTJItemHistory.this, msg);
			}
				break;
			// Sent when the HTTP code is not "200"; obj holds the message string to show.
			case 118: {
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(ActChangtiaoZuheTJItemHistory.this, (String) msg.obj);
			}
				break;
			// The dialog stays up until a 5, 6, 118 or 119 message dismisses it.
			case 4: {
				ProgressDialogUtil.showProgressDialog(ActChangtiaoZuheTJItemHistory.this, R.string.sys_prompt,
						R.string.loading);
				startLoadingItems();
			}
				break;
			case 5: {
				if (msg.obj != null) {
					// obj is the ArrayList built by loadHistoryItems, so the unchecked cast holds.
					ArrayList<HistoryItem> rspItems = (ArrayList<HistoryItem>) msg.obj;
					int bucnt = rspItems.size();
					// Keeps only the tail of the response. For example, with 150 items and count
					// 100, start is 50 and sublist(50, 150) is shown.
					if (count >= bucnt) {
						adapter.setItems(rspItems);
					} else {
						int start = bucnt - count;
						adapter.setItems(rspItems.subList(start, bucnt));
					}
					// Scrolls toward the end, where the newest kept rows and the footer sit.
					if (listView != null) {
						listView.smoothScrollToPosition(adapter.getCount());
					}
				}
				// Runs even when obj is null, which loadHistoryItems sends for an unknown state,
				// so the dialog never hangs.
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;
			case 6: {
				// obj is null on the exception path, which sends an empty message, so the generic
				// failure text is shown.
				if (msg.obj != null) {
					ToastUtil.showToastText(ActChangtiaoZuheTJItemHistory.this, (String) msg.obj);
				} else {
					ToastUtil.showToastResId(ActChangtiaoZuheTJItemHistory.this, R.string.req_failed);
				}
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;
			}
		}
	};

	/**
	 * Cap on shown rows; onCreate replaces it with the "count" extra, which also defaults to 100.
	 */
	private Integer count = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ssq_item);
		AnalyticsEvents.reportSlot056(this);
		Intent data = getIntent();
		title = data.getStringExtra("title");
		item = data.getStringExtra("item");
		qian = data.getStringExtra("qian");
		bai = data.getStringExtra("bai");
		shi = data.getStringExtra("shi");
		ge = data.getStringExtra("ge");
		count = data.getIntExtra("count", 100);
		((TextView) this.findViewById(R.id.centre_tv)).setText(title);
		findViewById(R.id.back_imageview_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActChangtiaoZuheTJItemHistory.this.finish();

			}
		});
		// Colours and the issue format are read before the adapter is attached because
		// createItemView uses them for every row.
		normalColor = getResources().getColor(R.color.black_color);
		highlightColor = getResources().getColor(R.color.red_color);
		issueFormat = getString(R.string.issue_format);
		adapter = new HistoryAdapter();
		listView = (ListView) this.findViewById(R.id.data_list_data_list_id);
		// A transparent spacer 55 dp high, e.g. 110 px at density 2.0, added as a non-selectable
		// footer so the last row is not pinned to the bottom edge.
		View footer = new View(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		footer.setBackgroundColor(Color.TRANSPARENT);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (55 * dm.density)));
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		matchColor = getResources().getColor(R.color.black_color);
		// Both messages are queued and only handled after onCreate returns; 4 is handled before
		// 120.
		handler.sendEmptyMessage(4);

		handler.sendEmptyMessage(120);
	}

	/**
	 * On HTTP "200" and state "1" it posts 121 with the parsed "ret" object. Another HTTP code
	 * returns with no message. Another state, or any exception, posts 121 with a null obj.
	 */
	private void requestHistoryCount() {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("pos", "5");
			String url = ApiEndpoints.queryOtherUrl();
			JSONObject rspJson = HttpClient.request(url, "POST", params);
			String rspCode = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if (!"200".equals(rspCode)) {
				return;
			}
			// "ret" holds JSON text that is parsed again; when it is missing, "{}" yields an empty
			// object whose state defaults to "1", so 121 is sent with that empty object.
			String rspMsg = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
			rspJson = new JSONObject(rspMsg);
			String retCode = JsonUtil.getStringOrDefault(rspJson, "state", "1");
			if ("1".equals(retCode)) {
				Message msg = Message.obtain();
				msg.obj = rspJson;
				msg.what = 121;
				handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = 121;
		handler.sendMessage(msg);
	}

	HistoryAdapter adapter;

	class HistoryAdapter extends BaseAdapter {
		/**
		 * View types for ordinary rows and the footer position; getView inflates a row only for
		 * itemType.
		 */
		int itemType = 0;
		int footerType = 1;
		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoZuheTJItemHistory.this);
		ArrayList<HistoryItem> items = new ArrayList<ActChangtiaoZuheTJItemHistory.HistoryItem>();
		ImageLoader imageLoader = new ImageLoader(ActChangtiaoZuheTJItemHistory.this, CacheType.AD_CACHE);

		public HistoryAdapter() {
		}

		@Override
		public HistoryItem getItem(int index) {
			return items.get(index);
		}

		/**
		 * Copies into the adapter's own list, so the subList view handed over by the handler is
		 * not kept.
		 */
		public void setItems(List<HistoryItem> historyItems) {
			items.clear();
			items.addAll(historyItems);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (position == items.size())
				return footerType;
			return itemType;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			if (itemType == getItemViewType(position)) {
				return createItemView(position, contentView, arg2);
			} else {
				return contentView;
			}

		}

		private View createItemView(int position, View contentView, ViewGroup arg2) {
			View itemview = inflater.inflate(R.layout.item_changtiao_zuhet, arg2, false);
			HistoryItem item = getItem(position);

			TextView titleView = (TextView) itemview.findViewById(R.id.item_title_tv);
			TextView numberView = (TextView) itemview.findViewById(R.id.item_numbers_tv);
			TextView hintsView = (TextView) itemview.findViewById(R.id.item_hints_tv);
			ImageView resultImageView = (ImageView) itemview.findViewById(R.id.item_result_imageview);
			// 分割线
			View jo_split = itemview.findViewById(R.id.splitview);
			// The issue is shown through the format string read in onCreate.
			String itemTitle = String.format(issueFormat, item.issue);
			titleView.setText(itemTitle);

			// The issue must be numeric: an empty or non-numeric value throws
			// NumberFormatException here. The divider is shown when the issue is divisible by 4,
			// e.g. 108 shows it and 109 hides it.
			int tempTitleId = Integer.valueOf(item.issue).intValue();
			if (tempTitleId % 4 == 0) {
				jo_split.setVisibility(View.VISIBLE);
			} else {
				jo_split.setVisibility(View.GONE);
			}
			// For a number longer than 4 characters, only the first four get normalColor and the
			// title turns to highlightColor; e.g. "12345" leaves "5" in the TextView's own colour.
			// A shorter non-empty number is coloured in full, and the title stays normal.
			if (item.number.length() > 4) {
				SpannableString typeString = new SpannableString(item.number);
				typeString.setSpan(new ForegroundColorSpan(normalColor), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				numberView.setText(typeString);
				titleView.setTextColor(highlightColor);
			} else {
				if (item.number.length() > 0) {
					SpannableString typeString = new SpannableString(item.number);
					typeString.setSpan(new ForegroundColorSpan(normalColor), 0, item.number.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					numberView.setText(typeString);
				} else {
					numberView.setText("");
				}
				titleView.setTextColor(normalColor);
			}
			// 开奖号码
			if (item.number.length() > 4) {
				String qs = item.number.substring(0, 1);
				String bs = item.number.substring(1, 2);
				String ss = item.number.substring(2, 3);
				String gs = item.number.substring(3, 4);
				List<SpannableString> hintStrings = new ArrayList<SpannableString>();
				String qianHints = null;
				String baiHints = null;
				String shiHints = null;
				String geHints = null;
				int qs_pos = -1;
				int bs_pos = -1;
				int ss_pos = -1;
				int gs_pos = -1;
				// The hint is split at an ASCII colon, then at a full-width colon, and only an
				// exact two-part split is searched. E.g. "A:0123" with qs "2" gives hpos 2 and
				// prefixLen 2, so the character at 4 is coloured. Only the first occurrence is
				// coloured; with no clean split or no match, the text is shown uncoloured.
				if (!TextUtils.isEmpty(item.qianText)) {
					qianHints = item.qianText;
					String[] tempHintsArray = qianHints.split(":");
					if (tempHintsArray.length == 2) {
						int hpos = tempHintsArray[1].indexOf(qs);
						if (hpos >= 0) {
							int prefixLen = tempHintsArray[0].length() + 1;
							qs_pos = prefixLen + hpos;
						}
					} else {
						tempHintsArray = qianHints.split("：");
						if (tempHintsArray.length == 2) {
							int hpos = tempHintsArray[1].indexOf(qs);
							if (hpos >= 0) {
								int prefixLen = tempHintsArray[0].length() + 1;
								qs_pos = prefixLen + hpos;
							}
						}
					}
					SpannableString hintsStr = new SpannableString(qianHints);
					if (qs_pos >= 0) {
						hintsStr.setSpan(new ForegroundColorSpan(matchColor), qs_pos, qs_pos + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					hintStrings.add(hintsStr);
				}
				if (!TextUtils.isEmpty(item.baiText)) {
					baiHints = item.baiText;
					String[] tempHintsArray = baiHints.split(":");
					if (tempHintsArray.length == 2) {
						int hpos = tempHintsArray[1].indexOf(bs);
						if (hpos >= 0) {
							int prefixLen = tempHintsArray[0].length() + 1;
							bs_pos = prefixLen + hpos;
						}
					} else {
						tempHintsArray = baiHints.split("：");
						if (tempHintsArray.length == 2) {
							int hpos = tempHintsArray[1].indexOf(bs);
							if (hpos >= 0) {
								int prefixLen = tempHintsArray[0].length() + 1;
								bs_pos = prefixLen + hpos;
							}
						}
					}
					SpannableString hintsStr = new SpannableString(baiHints);
					if (bs_pos >= 0) {
						hintsStr.setSpan(new ForegroundColorSpan(matchColor), bs_pos, bs_pos + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					hintStrings.add(hintsStr);
				}
				if (!TextUtils.isEmpty(item.shiText)) {
					shiHints = item.shiText;
					String[] tempHintsArray = shiHints.split(":");
					if (tempHintsArray.length == 2) {
						int hpos = tempHintsArray[1].indexOf(ss);
						if (hpos >= 0) {
							int prefixLen = tempHintsArray[0].length() + 1;
							ss_pos = prefixLen + hpos;
						}
					} else {
						tempHintsArray = shiHints.split("：");
						if (tempHintsArray.length == 2) {
							int hpos = tempHintsArray[1].indexOf(ss);
							if (hpos >= 0) {
								int prefixLen = tempHintsArray[0].length() + 1;
								ss_pos = prefixLen + hpos;
							}
						}
					}
					SpannableString hintsStr = new SpannableString(shiHints);
					if (ss_pos >= 0) {
						hintsStr.setSpan(new ForegroundColorSpan(matchColor), ss_pos, ss_pos + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					hintStrings.add(hintsStr);
				}
				if (!TextUtils.isEmpty(item.geText)) {
					geHints = item.geText;
					String[] tempHintsArray = geHints.split(":");
					if (tempHintsArray.length == 2) {
						int hpos = tempHintsArray[1].indexOf(gs);
						if (hpos >= 0) {
							int prefixLen = tempHintsArray[0].length() + 1;
							gs_pos = prefixLen + hpos;
						}
					} else {
						tempHintsArray = geHints.split("：");
						if (tempHintsArray.length == 2) {
							int hpos = tempHintsArray[1].indexOf(gs);
							if (hpos >= 0) {
								int prefixLen = tempHintsArray[0].length() + 1;
								gs_pos = prefixLen + hpos;
							}
						}
					}
					SpannableString hintsStr = new SpannableString(geHints);
					if (gs_pos >= 0) {
						hintsStr.setSpan(new ForegroundColorSpan(matchColor), gs_pos, gs_pos + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					hintStrings.add(hintsStr);
				}
				// Joins the lines with "\n" between them and no trailing newline, e.g. three hints
				// give h0\nh1\nh2; with no hints the view is left empty.
				hintsView.setText("");
				for (int i = 0; i <= hintStrings.size() - 2; i++) {
					hintsView.append(hintStrings.get(i));
					hintsView.append("\n");
				}
				if (hintStrings.size() > 0) {
					hintsView.append(hintStrings.get(hintStrings.size() - 1));
				}
			} else {
				// Numbers of 4 characters or fewer get the same joined hints as plain text, with
				// no digit marked.
				List<String> hintStrings = new ArrayList<String>();
				if (!TextUtils.isEmpty(item.qianText)) {
					hintStrings.add(item.qianText);
				}
				if (!TextUtils.isEmpty(item.baiText)) {
					hintStrings.add(item.baiText);
				}
				if (!TextUtils.isEmpty(item.shiText)) {
					hintStrings.add(item.shiText);
				}
				if (!TextUtils.isEmpty(item.geText)) {
					hintStrings.add(item.geText);
				}
				hintsView.setText("");
				for (int i = 0; i <= hintStrings.size() - 2; i++) {
					hintsView.append(hintStrings.get(i));
					hintsView.append("\n");
				}
				if (hintStrings.size() > 0) {
					hintsView.append(hintStrings.get(hintStrings.size() - 1));
				}
			}

			// "0" and any unknown value use the part drawable, "1" orange, and "2" the all
			// drawable; parsing defaults a missing isMatch to "0".
			if ("0".equals(item.matchState)) {
				resultImageView.setImageResource(R.drawable.jc_yb_result_part);
			} else if ("1".equals(item.matchState)) {
				resultImageView.setImageResource(R.drawable.jc_yb_result_orange);
			} else if ("2".equals(item.matchState)) {
				resultImageView.setImageResource(R.drawable.jc_yb_result_all);
			} else {
				resultImageView.setImageResource(R.drawable.jc_yb_result_part);
			}
			// The row keeps its HistoryItem as its tag.
			itemview.setTag(item);
			return itemview;
		}

	}

	/**
	 * One entry of the response "data" array; loadHistoryItems fills every field with a string
	 * default, so none is null.
	 */
	class HistoryItem {
		public String issue;
		public String number;
		public String matchState;
		public String qianText;
		public String baiText;
		public String shiText;
		public String geText;
	}

	/**
	 * Runs on the worker thread from startLoadingItems and reports each outcome to the handler
	 * instead of touching views.
	 */
	protected void loadHistoryItems() {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("item", item);
			// A null or non-numeric item throws here; the catch then sends message 6 and the
			// generic failure toast appears.
			int itemCode = Integer.parseInt(item);
			// The item code picks the place values sent: 1 qian+ge, 2 bai+shi, 3 qian+bai, 4
			// qian+shi, 5 bai+ge, 6 shi+ge, 7 qian+bai+shi, 8 qian+bai+ge, 9 qian+shi+ge, 10
			// bai+shi+ge, 11 all four. Any other code sends none of them.
			if (itemCode == 1 || itemCode == 3 || itemCode == 4 || itemCode == 7 || itemCode == 8 || itemCode == 9
					|| itemCode == 11) {
				params.put("qian", qian);
			}
			if (itemCode == 2 || itemCode == 3 || itemCode == 5 || itemCode == 7 || itemCode == 8 || itemCode == 10
					|| itemCode == 11) {
				params.put("bai", bai);
			}
			if (itemCode == 2 || itemCode == 4 || itemCode == 6 || itemCode == 7 || itemCode == 9 || itemCode == 10
					|| itemCode == 11) {
				params.put("shi", shi);
			}
			if (itemCode == 1 || itemCode == 5 || itemCode == 6 || itemCode == 8 || itemCode == 9 || itemCode == 10
					|| itemCode == 11) {
				params.put("ge", ge);
			}
			String url = ApiEndpoints.staticsCombineItemHistoryUrl();
			JSONObject rspJson = HttpClient.request(url, "POST", params);
			String rspCode = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if (!"200".equals(rspCode)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(2131755545);
				handler.sendMessage(msg);
				return;
			}
			String rspMsg = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
			rspJson = new JSONObject(rspMsg);
			ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
			// A missing state defaults to "0" and is treated as a failure. "-1" logs the user out,
			// "0" and "2" show rspMsg, "1" parses rows, and anything else posts 5 with null, which
			// only dismisses the dialog.
			String retCode = JsonUtil.getStringOrDefault(rspJson, "state", "0");
			if ("-1".equals(retCode)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(rspJson, "rspMsg", getString(R.string.login_msg_fail));
				handler.sendMessage(msg);
				return;
			} else if ("0".equals(retCode)) {
				rspMsg = JsonUtil.getStringOrDefault(rspJson, "rspMsg", getString(R.string.req_failed));
				Message msg = Message.obtain();
				msg.obj = rspMsg;
				msg.what = 6;
				handler.sendMessage(msg);
				return;
			} else if ("2".equals(retCode)) {
				rspMsg = JsonUtil.getStringOrDefault(rspJson, "rspMsg", getString(R.string.req_failed));
				Message msg = Message.obtain();
				msg.obj = rspMsg;
				msg.what = 6;
				handler.sendMessage(msg);
				return;
			} else if ("1".equals(retCode)) {
				// A missing "data" array throws and ends in message 6 through the catch.
				JSONArray dataArray = rspJson.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemJsonObject = dataArray.getJSONObject(i);
					HistoryItem temp = new HistoryItem();
					temp.issue = JsonUtil.getStringOrDefault(itemJsonObject, "issue", "");
					temp.number = JsonUtil.getStringOrDefault(itemJsonObject, "num", "");
					temp.matchState = JsonUtil.getStringOrDefault(itemJsonObject, "isMatch", "0");
					temp.qianText = JsonUtil.getStringOrDefault(itemJsonObject, "qian", "");
					temp.baiText = JsonUtil.getStringOrDefault(itemJsonObject, "bai", "");
					temp.shiText = JsonUtil.getStringOrDefault(itemJsonObject, "shi", "");
					temp.geText = JsonUtil.getStringOrDefault(itemJsonObject, "ge", "");
					items.add(temp);
				}
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = items;
				handler.sendMessage(msg);
				return;
			}
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = null;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog left open by message 4 when the activity goes before a result arrives.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	int normalColor = 0;
	String issueFormat = "";
	private int highlightColor = 0;
	private ListView listView = null;
	/**
	 * Set only while loadHistoryItems runs, so a second message 4 in that time starts no new load.
	 */
	private boolean loading = false;

	/**
	 * 加载历史数据
	 */
	protected void startLoadingItems() {
		if (!loading) {
			new Thread() {
				public void run() {
					loading = true;
					loadHistoryItems();
					loading = false;
				}
			}.start();
		}
	}

	boolean refreshing = false;

	private void startRefresh() {
		if (!refreshing) {
			// Set before the thread starts and cleared after requestHistoryCount returns, so
			// repeated 120 messages do not overlap.
			refreshing = true;
			new Thread() {

				@Override
				public void run() {
					requestHistoryCount();
					refreshing = false;
				}

			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both tracking calls use the same key, built from the screen tag and the class's simple
		// name.
		WebUtils.markLoad(this, "ZUHETJchangtiaoItemHistory-" + ActChangtiaoZuheTJItemHistory.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();

		WebUtils.markClick(this, "ZUHETJchangtiaoItemHistory-" + ActChangtiaoZuheTJItemHistory.class.getSimpleName());

	}
}
