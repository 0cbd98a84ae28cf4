/*
 * Shows a list of DrawEntry rows taken from DataCache, lets the user reorder them through a
 * drop-down popup, and posts a single entry to the server in the background. onCreate copies the
 * cached items into results, sets up the banner and list, then queues a Message built from the
 * msgID and msgStr extras for ResultHandler. The handler sets viewState and calls
 * updateResultView, which copies results into ResultAdapter. viewState decides which click
 * listeners getView attaches to each row. Sorting rewrites results in place and refreshes the
 * adapter the same way.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DataCache;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.DefaultSettings;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.MultiLevelGroup;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActZixuanguiResult extends BaseActvity {
	/**
	 * Request code for the VIP page; onActivityResult finishes this screen when that page returns
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_VIP = 1;
	int pageSize = 10;
	int defaultMode = 1;
	private ResultPopup popup;
	/**
	 * Working list behind the adapter. sortResults replaces its contents, and detailClick hands
	 * this same list object to DataCache, so the detail screen gets the current order.
	 */
	ArrayList<DrawEntry> results;
	ResultAdapter adapter;
	DefaultSettings resultSummary;
	ResultHandler handler;
	private String keyword;
	private int msgId;
	private String msgStr;
	/**
	 * Row behaviour selector read by getView: 1 wires submit and detail clicks, 0 sends every
	 * click to the VIP page, 2 hides the row button and keeps detail clicks. Only ResultHandler
	 * sets it.
	 */
	int viewState = 0;
	private final int MODE_A = 0;
	private final int MODE_B = 1;
	/**
	 * Sort chosen in the popup; a choice re-sorts only when it differs from this value.
	 */
	private int sortOrder = MODE_A;
	/**
	 * Row button listener: takes the DrawEntry stored on the button under
	 * zhixuangui_result_list_item_tag and starts a ResultRequestTask for it.
	 */
	private OnClickListener submitClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// ignore repeated taps within 800 ms
			Long issuedTime = (Long) view.getTag(R.id.result_loading);
			// The time of the last accepted tap is kept on the view itself under result_loading. A
			// tap 500 ms after it is dropped; a tap 900 ms after it goes through and becomes the
			// new reference time.
			if (issuedTime != null
					&& System.currentTimeMillis() - issuedTime <= 800) {
				return;
			}
			view.setTag(R.id.result_loading, System.currentTimeMillis());
			DrawEntry current = (DrawEntry) view
					.getTag(R.id.zhixuangui_result_list_item_tag);
			new ResultRequestTask().execute(current);
		}
	};
	/**
	 * Row listener with a 1000 ms tap window. It wraps the tapped entry's issue and the whole
	 * results list in a MultiLevelGroup stored in DataCache, then opens ActYunguiDetail with the
	 * row position as "index".
	 */
	private OnClickListener detailClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Long issuedTime = (Long) view.getTag(R.id.result_loading);
			if (issuedTime != null
					&& System.currentTimeMillis() - issuedTime <= 1000) {
				return;
			}
			view.setTag(R.id.result_loading, System.currentTimeMillis());
			// The untagged tag holds the DrawEntry and the keyed tag holds the Integer position;
			// both are set in getView.
			DrawEntry clickEntry = (DrawEntry) view.getTag();
			MultiLevelGroup clickItem = new MultiLevelGroup();
			clickItem.subtitle = clickEntry.issue;
			clickItem.children = results;
			clickItem.title = "1";
			// Stored before startActivity so the group is already in DataCache when the detail
			// screen starts.
			DataCache.setCurrent(clickItem);
			Bundle bundle = new Bundle();
			// The adapter position matches the index in results, because setItems copies results
			// in order.
			bundle.putInt("index",
					(Integer) view
							.getTag(R.id.zhixuangui_result_list_item_tag));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(ActZixuanguiResult.this, ActYunguiDetail.class);
			startActivity(intent);
		}
	};
	private OnClickListener vipClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			openVipPage();
		}
	};

	/**
	 * Copies results into the adapter and notifies it, so changes to results appear only after
	 * this call.
	 */
	private void updateResultView(int mode) {
		adapter.setItems(results);
		String summaryText;
		if (TextUtils.isEmpty(keyword)) {
			summaryText = getString(R.string.foreachitem);
		} else {
			summaryText = String.format(getString(R.string.spoint), keyword);
		}
	}

	/**
	 * Builds the new order in temp before clearing results. The popup passes results itself as
	 * snapshot, so clearing first would lose the items.
	 */
	private void sortResults(List<DrawEntry> snapshot, int modeIndex) {
		ArrayList<DrawEntry> temp = new ArrayList<DrawEntry>();
		if (modeIndex == MODE_A) {
			// insertion sort, descending by sort value
			for (int sourceIndex = 0; sourceIndex < snapshot.size(); sourceIndex++) {
				DrawEntry sourceItem = snapshot.get(sourceIndex);
				int insertPos = temp.size();
				// Each item scans temp from the end toward the front and stops at the first stored
				// order that is strictly greater. Orders 3, 7a, 7b give 7b, 7a, 3, so equal values
				// end up in reverse input order. order must parse as an int, or
				// NumberFormatException propagates.
				for (insertPos = temp.size() - 1; insertPos >= 0; insertPos--) {
					Integer currentVal = Integer
							.parseInt(sourceItem.order);
					Integer nextVal = Integer
							.valueOf(Integer.parseInt(temp.get(insertPos).order));
					if (nextVal > currentVal) {
						break;
					}
				}
				// insertPos is -1 when no stored value is greater, so the item goes to the front;
				// otherwise it goes just after the greater value.
				insertPos++;
				temp.add(insertPos, sourceItem);
			}
		} else if (MODE_B == modeIndex) {
			// group by leading digit of the number, the rest follow
			for (int digit = 0; digit <= 9; digit++) {
				// Digits are tried from 0 to 9, and within one digit items keep their input order.
				// Results "52", "07", "5", "x1" give "07", "52", "5", "x1".
				for (int i = 0; i < snapshot.size(); i++) {
					String digitStr = digit+"";
					DrawEntry sourceItem = snapshot.get(i);
					// The contains check also keeps an item that appears twice in snapshot from
					// being added twice.
					if (!temp.contains(sourceItem) && sourceItem.result.startsWith(digitStr)) {
						temp.add(sourceItem);
					}
				}
			}
			// Items whose result does not start with a digit, such as "x1" above, are appended
			// last in input order.
			for (int j = 0; j < snapshot.size(); j++) {
				DrawEntry sourceItem = snapshot.get(j);
				if (!temp.contains(sourceItem)) {
					temp.add(sourceItem);
				}
			}
		}
		results.clear();
		results.addAll(temp);
		updateResultView(defaultMode);
	}

	/**
	 * Reports the analytics events, then opens ActBeVip with targetLevel "3" and waits for its
	 * result under REQUEST_CODE_VIP.
	 */
	private void openVipPage() {
		AnalyticsEvents.reportFromLevel(this, "智能规搜索结果", "3");
        AnalyticsEvents.reportSlot095(this);
		Intent intent = new Intent();
		intent.setClass(this, ActBeVip.class);
		intent.putExtra("targetLevel", "3");
		startActivityForResult(intent, REQUEST_CODE_VIP);
	}

	/**
	 * Dismisses the popup first, so show, which acts only when the window is hidden, displays it
	 * again under the filter view.
	 */
	protected void refreshPopup() {
		if (popup != null)
			popup.hide();
		popup.show();
	}

	/**
	 * Opens ActWebViewForDuobao at the request_boader URL, with the current user id appended as
	 * the upk query parameter.
	 */
	protected void openWebPage() {
		Intent intent = new Intent();
		intent.setClass(ActZixuanguiResult.this, ActWebViewForDuobao.class);
		String url = getString(R.string.request_boader);
		String upk = UserSession.getUserId();
		intent.putExtra("url", url + "?upk=" + upk);
		intent.putExtra("title", getString(R.string.userinfo));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK from the VIP page closes this screen; every other result goes to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_VIP:
				finish();
				return;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zhixuangui_result);
		// The popup is anchored to the filter view, so it drops down beneath it.
		popup = new ResultPopup(this, findViewById(R.id.result_keyword_filter));
		handler = new ResultHandler(this);
		boolean isShowDetail = getIntent().getBooleanExtra("history", false);
		String resultTitle = getIntent().getStringExtra("title");
		// The list is seeded from the items held in DataCache, not from the intent.
		ArrayList<DrawEntry> snapshot = DataCache.getItems();

		if (results == null) {
			results = new ArrayList<DrawEntry>();
		}
		results.addAll(snapshot);
		// msgID chooses the banner branch below and, through the queued message, the viewState
		// that the handler sets.
		msgId = getIntent().getIntExtra("msgID", 0);
		msgStr = getIntent().getStringExtra("msgStr");

		TextView titleView = (TextView) findViewById(R.id.zhixuangui_result_title);
		titleView.setText(resultTitle);
		findViewById(R.id.zhixuangui_result_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Opens the sort popup behind an 800 ms tap window. When msgID is 110, this listener is
		// replaced further down.
		findViewById(R.id.result_keyword_filter).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						Long lastClickTime = (Long) view.getTag(R.id.result_loading);
						if (lastClickTime != null
								&& System.currentTimeMillis() - lastClickTime <= 800) {
							return;
						}
						view.setTag(R.id.result_loading, System.currentTimeMillis());
						refreshPopup();
					}
				});
		ListView listView = (ListView) findViewById(R.id.zhixuangui_result_list);
		adapter = new ResultAdapter();
		// With the history extra, the banner is hidden only for a VIP user whose vipLevel is "3"
		// or "4". Everyone else sees the banner and a non-clickable footer.
		if (isShowDetail) {
			((TextView) findViewById(R.id.zhixuangui_result_state_banner_msg))
					.setText(getString(R.string.banner_vip_tip2));
			UserInfo2 user = UserSession.getCurrentUser();
			if (user != null && "1".equals(user.isVip)
					&& ("3".equals(user.vipLevel) || "4".equals(user.vipLevel))) {
				findViewById(R.id.zhixuangui_result_state_banner).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.zhixuangui_result_state_banner).setVisibility(
						View.VISIBLE);
				View lowerPage = LayoutInflater.from(this).inflate(
						R.layout.fragment_result_footer3, null);
				lowerPage.setClickable(false);
				listView.addFooterView(lowerPage);
			}
		} else if (msgId != 110) {
			findViewById(R.id.zhixuangui_result_state_banner).setVisibility(View.GONE);
		} else {
			findViewById(R.id.zhixuangui_result_state_banner).setVisibility(
					View.VISIBLE);
			((ImageView) findViewById(R.id.zhixuangui_result_state_banner_btn))
					.setImageResource(R.drawable.myinfo_kefu_normal);
			findViewById(R.id.result_keyword_filter).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							Long lastClickTime = (Long) view.getTag(R.id.result_loading);
							if (lastClickTime != null
									&& System.currentTimeMillis() - lastClickTime <= 800) {
								return;
							}
							view.setTag(R.id.result_loading, System.currentTimeMillis());
							openWebPage();
						}
					});
		}
		// setAdapter follows addFooterView; older platform versions require footers to be added
		// before the adapter is set.
		listView.setAdapter(adapter);
		findViewById(R.id.zhixuangui_result_state_banner_msg).setOnClickListener(
				vipClick);
		// The message is queued, not handled at once, so ResultHandler runs after onCreate
		// returns. The adapter stays empty until a message with what 8, 5 or 110 is handled.
		Message msg = Message.obtain();
		msg.what = msgId;
		msg.obj = msgStr;
		handler.sendMessage(msg);
		AnalyticsEvents.reportSlot098(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page key as markLoad in onResume, so the two calls pair up.
		WebUtils.markClick(this, "zixuanguiresult-ActZhixuanguiResult");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "zixuanguiresult-ActZhixuanguiResult");
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep a finished activity alive; the
	 * message is dropped once the activity is gone.
	 */
	static class ResultHandler extends Handler {
		WeakReference<ActZixuanguiResult> activityRef;

		public ResultHandler(ActZixuanguiResult activity) {
			activityRef = new WeakReference<ActZixuanguiResult>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActZixuanguiResult activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// what maps to viewState as 8 to 2, 5 to 1 and 110 to 0, and each case refreshes the
			// list. Other values are ignored.
			switch (msg.what) {
			case 8:
				activity.viewState = 2;
				activity.updateResultView(activity.defaultMode);
				break;
			case 5:
				activity.viewState = 1;
				activity.updateResultView(activity.defaultMode);
				break;
			case 110:
				activity.viewState = 0;
				activity.updateResultView(activity.defaultMode);
				// For 110, the VIP purchase dialog appears only when msg.obj, the msgStr extra, is
				// empty; its confirm button opens the VIP page.
				String msgDesc = (String) msg.obj;
				if (TextUtils.isEmpty(msgDesc)) {
					DialogUtils.showResTwoButtonDialog(activity, R.string.tip,
							R.string.vip_popup_msg, R.string.button_buy_vip,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									activity.openVipPage();
								}
							}, R.string.cancel, null);
				}
				break;
			}
		}
	}

	/**
	 * Keeps its own copy of the rows, refilled only through setItems.
	 */
	class ResultAdapter extends BaseAdapter {
		ArrayList<DrawEntry> items = new ArrayList<DrawEntry>();
		LayoutInflater inflater = LayoutInflater.from(ActZixuanguiResult.this);

		private void setItems(List<DrawEntry> newItems) {
			items.clear();
			items.addAll(newItems);
			notifyDataSetChanged();
		}

		@Override
		public DrawEntry getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int ignored) {
			// The position doubles as the row id.
			return (long) ignored;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View reusableView, ViewGroup parent) {
			// Rows are recycled, so every text, tag and listener is set again on each call.
			if (reusableView == null) {
				reusableView = inflater.inflate(
						R.layout.zhixuangui_result_list_item, parent, false);
			}
			TextView nameText = (TextView) reusableView
					.findViewById(R.id.zhixuangui_result_list_item_displayName);
			TextView amountText = (TextView) reusableView
					.findViewById(R.id.zhixuangui_result_list_item_amount);
			TextView betsText = (TextView) reusableView
					.findViewById(R.id.zhixuangui_result_list_item_bets);
			TextView codeText = (TextView) reusableView
					.findViewById(R.id.zhixuangui_result_list_item_number);
			TextView rankValText = (TextView) reusableView
					.findViewById(R.id.zhixuangui_result_list_item_sort_value);
			TextView noteText = (TextView) reusableView
					.findViewById(R.id.zhixuangui_result_list_item_remark);
			View clickTarget = reusableView
					.findViewById(R.id.zhixuangui_result_list_item_btn);

			DrawEntry current = getItem(position);
			nameText.setText(current.name);
			amountText.setText(getString(R.string.amount, current.regularIssues));
			betsText.setText(getString(R.string.bets, current.repeatCount));
			codeText.setText(getString(R.string.zixuan_gui_number,
					current.result));
			rankValText.setText(getString(R.string.zixuan_gui_sortvalue,
					current.order));
			noteText.setText(current.listComment);
			// submitClick reads the DrawEntry from the button. detailClick reads the DrawEntry
			// from the row's untagged tag and the position from the row's keyed tag.
			clickTarget.setTag(R.id.zhixuangui_result_list_item_tag, current);
			reusableView.setTag(current);
			reusableView.setTag(R.id.zhixuangui_result_list_item_tag, position);
			if (1 == viewState) {
				clickTarget.setOnClickListener(submitClick);
				reusableView.setOnClickListener(detailClick);
			} else if (viewState == 0) {
				clickTarget.setOnClickListener(vipClick);
				reusableView.setOnClickListener(vipClick);
			} else if (2 == viewState) {
				clickTarget.setVisibility(View.GONE);
				reusableView.setOnClickListener(detailClick);
			}
			return reusableView;
		}
	}

	/**
	 * Full-screen drop-down with two sort choices. Each choice moves the check mark, records
	 * sortOrder and re-sorts results, then closes the popup; tapping the background also closes
	 * it.
	 */
	class ResultPopup {
		protected LayoutInflater inflater;
		protected Context context;
		protected View anchorView;
		protected PopupWindow popupWindow;
		protected View contentView;
		protected int ignoredInt;

		public ResultPopup(Context context, View anchor) {
			this.context = context;
			this.anchorView = anchor;
			initView();
		}

		public void hide() {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		public void initView() {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(
					R.layout.zhixuangui_result_keyword_filter, null);
			// The first check mark starts visible, matching the initial sortOrder MODE_A.
			contentView.findViewById(R.id.zixuangui_result_order_checked)
					.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.zixuangui_result_order_by_amount)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (sortOrder != MODE_A) {
								contentView.findViewById(R.id.zixuangui_result_order_checked)
										.setVisibility(View.VISIBLE);
								contentView.findViewById(R.id.zixuangui_result_order_checked_2)
										.setVisibility(View.INVISIBLE);
								sortOrder = MODE_A;
								sortResults(results, MODE_A);
							}
							hide();
						}
					});
			contentView.findViewById(R.id.zixuangui_result_order_by_number)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (sortOrder != MODE_B) {
								contentView.findViewById(R.id.zixuangui_result_order_checked)
										.setVisibility(View.INVISIBLE);
								contentView.findViewById(R.id.zixuangui_result_order_checked_2)
										.setVisibility(View.VISIBLE);
								sortOrder = MODE_B;
								sortResults(results, MODE_B);
							}
							hide();
						}
					});
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hide();
				}
			});
			// The last constructor argument asks for focus, but setFocusable(false) below
			// overrides it before the window is ever shown.
			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
						}
					});
		}

		public boolean isShowing() {
			return popupWindow.isShowing();
		}

		public void show() {
			if (!popupWindow.isShowing()) {
				// Drops the window 1 pixel below the anchor; update applies the settings to the
				// shown window.
				popupWindow.showAsDropDown(anchorView, 0, 1);
				popupWindow.update();
			}
		}
	}

	/**
	 * Posts one entry to the server off the main thread and reports the outcome in a toast. The
	 * progress dialog shown in onPreExecute is dismissed at the end of onPostExecute on every
	 * path.
	 */
	class ResultRequestTask extends AsyncTask<DrawEntry, Void, String> {
		private Exception error;

		@Override
		protected String doInBackground(DrawEntry... params) {
			String result = null;
			try {
				// The body starts from the entry's rawJson and adds the user id, a digest of that
				// id joined with buildTableString, device fields and the token. A null or
				// malformed rawJson ends up in the catch.
				JSONObject post = new JSONObject(params[0].rawJson);
				post.put(
						"desTag",
						Md5Util.getStringMd5(UserSession.getUserId()
								+ Md5Util.buildTableString()));
				post.put("upk", UserSession.getUserId());
				post.put("deviceType", "1");
				post.put("deviceId", DeviceUtils.getDeviceId(ActZixuanguiResult.this));
				post.put("token", UserSession.getToken());
				String url = ApiEndpoints.setFavoriteUrl();
				result = HttpClient.sendRequest(url, "POST", post.toString());
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String data) {
			try {
				if (!TextUtils.isEmpty(data)) {
					JSONObject jsonObject = new JSONObject(data);
					// state defaults to "0" when absent. "-1" logs the user out through a dialog
					// carrying rspMsg or a default text. "0", "1" and "2" toast rspMsg or their
					// own default string. Other values show nothing.
					String state = JsonUtil.getStringOrDefault(jsonObject, "state", "0");
					String msg = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", "");
					if ("-1".equals(state)) {
						Message msgLoginErr = Message.obtain();
						msgLoginErr.what = 119;
						if (TextUtils.isEmpty(msg)) {
							msgLoginErr.obj = getString(R.string.error_user_logined);
						} else {
							msgLoginErr.obj = msg;
						}
						UserSession.logoutWithDialog(ActZixuanguiResult.this,
								msgLoginErr);
					} else if ("0".equals(state)) {
						if (TextUtils.isEmpty(msg)) {

							msg = getResources().getString(R.string.commit_result_2);
						}
						ToastUtil.showToastText(ActZixuanguiResult.this, msg);
					} else if ("1".equals(state)) {
						if (TextUtils.isEmpty(msg)) {

							msg = getResources().getString(R.string.commit_result_3);
						}
						ToastUtil.showToastText(ActZixuanguiResult.this, msg);
					} else if ("2".equals(state)) {
						if (TextUtils.isEmpty(msg)) {

							msg = getResources().getString(R.string.commit_result_1);
						}
						ToastUtil.showToastText(ActZixuanguiResult.this, msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (error != null) {
				ToastUtil.showToastResId(ActZixuanguiResult.this, R.string.error_request);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogUtil.showProgressDialog(
					ActZixuanguiResult.this, R.string.ggzl_loading_title,
					R.string.ggzl_loading_bodys);
		}
	}

}
