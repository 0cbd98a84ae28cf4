/*
 * Shows one stored week or month ranking, chosen by the "type" extra ("1" week, "2" month), as a
 * paged list. The list's first row is a header about the logged-in user. Showing a panel whose
 * list is empty posts a request through UiHandler, which starts RankFetchTask; that thread calls
 * requestRankList, and the reply comes back to the handler as a code that either replaces (72, 73)
 * or appends (75, 76) the panel's rows. Pulling at the end of a list asks for the next page, using
 * the current row count as the offset. Tapping the header's prompt fetches the user's own row
 * through WeekTask or MonthTask, which reply with codes 80 and 81. The monthPanel flag is shared
 * by both panels so that only one ranking fetch runs at a time.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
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
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.UserSession;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.bean.AppConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 描述:周悦榜
 *
 */
public class ActViewHistoryZhouYueBang extends BaseActvity {

	/**
	 * Created in onCreate on the main thread, so worker threads post to it and every view change
	 * happens in handleMessage.
	 */
	UiHandler handler = null;
	/**
	 * Each flag is set when WeekTask or MonthTask starts and is cleared on that worker thread once
	 * requestUserInfo returns. While it is set, a second tap on the header prompt does nothing.
	 */
	boolean weekLoading = false, monthLoading = false;
	/**
	 * Guards the ranking fetches of both panels: startRankTask sets it and skips any call while it
	 * is true. The handler resets it on codes 72, 73, 75, 76, 6, 118 and 119; replies 80 and 81
	 * leave it as it is.
	 */
	boolean monthPanel = false;

	/**
	 * Both values come from the intent extras. type picks the panel shown at start, and
	 * weekMonthListId is sent with every ranking and user-row request and also seeds both
	 * adapters.
	 */
	String type = null;
	String weekMonthListId = null;

	WeekPanel weekPanel;
	MonthPanel monthPanelHolder;

	/**
	 * Dispatches on msg.what on the main thread. It holds the activity weakly, so a message that
	 * arrives after the activity has been collected is dropped.
	 */
	static class UiHandler extends Handler {

		WeakReference<ActViewHistoryZhouYueBang> activityRef;

		UiHandler(ActViewHistoryZhouYueBang activity) {
			activityRef = new WeakReference<ActViewHistoryZhouYueBang>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActViewHistoryZhouYueBang activity = activityRef.get();
			if (activity == null)
				return;
			int code = msg.what;
			// Code 4 is posted by showPanel for a first page and code 74 by requestNextPage for
			// later pages; both carry RequestParams and end in startRankTask. All other codes are
			// replies whose obj, when set, is the parsed result or a message text.
			switch (code) {
			case 4:
				if (msg.obj != null) {
					RequestParams params = (RequestParams) msg.obj;
					activity.startRankTask(params.type, params.weekMonthListId,
							params.count, params.code);
				}
				break;
			case 74:
				if (msg.obj != null) {
					RequestParams params = (RequestParams) msg.obj;
					activity.startRankTask(params.type, params.weekMonthListId,
							params.count, params.code);
				}
				break;
			// Codes 80 and 81 deliver a UserInfo2 to the week and month panel. Each also dismisses
			// the progress dialog opened before the request.
			case 80:
				if (msg.obj != null) {
					UserInfo2 info = (UserInfo2) msg.obj;
					activity.weekPanel.setRankUser(info);
				}
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				break;
			case 81:
				if (msg.obj != null) {
					UserInfo2 info = (UserInfo2) msg.obj;
					activity.monthPanelHolder.setRankUser(info);
				}
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				break;
			// 72 and 73 replace a panel's rows with a first page, while 75 and 76 append a further
			// page to the week or month panel respectively.
			case 72:
				activity.monthPanel = false;
				if (msg.obj != null) {
					WeekMonthData weekMonth = (WeekMonthData) msg.obj;
					activity.weekPanel.applyWeekMonth(weekMonth);
				}
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				break;
			case 75:
				activity.monthPanel = false;
				if (msg.obj != null) {
					WeekMonthData weekMonth = (WeekMonthData) msg.obj;
					activity.weekPanel.appendWeekMonth(weekMonth);
				}
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				break;
			case 73:
				activity.monthPanel = false;
				if (msg.obj != null) {
					WeekMonthData weekMonth = (WeekMonthData) msg.obj;
					activity.monthPanelHolder.applyWeekMonth(weekMonth);
				}
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				break;
			case 76:
				activity.monthPanel = false;
				if (msg.obj != null) {
					WeekMonthData weekMonth = (WeekMonthData) msg.obj;
					activity.monthPanelHolder.appendWeekMonth(weekMonth);
				}
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				break;
			// Code 6 comes from any exception or from a reply state other than "1" or "-1". It
			// shows a fixed text and ignores obj. It ends the pull-to-refresh state on both panels
			// because the reply does not say which panel asked.
			case 6:
				activity.monthPanel = false;
				activity.refreshPanels();
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastResId(activity, R.string.request_failed);
				break;
			case 34:
				if (msg.obj != null)
					ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			// 118 comes from a non-"200" code, and both request methods set its obj to the
			// msg_invalid_request text.
			case 118:
				activity.monthPanel = false;
				activity.refreshPanels();
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			// 119 comes from a reply state of "-1"; the whole Message, with the rspMsg text as
			// obj, is handed to UserSession.logoutWithDialog.
			case 119:
				activity.monthPanel = false;
				activity.refreshPanels();
				com.talvator.common.utils.ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(activity, msg);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actviewhistoryzhouyuebang);

		// The handler must exist before any panel is shown, since showPanel posts to it.
		handler = new UiHandler(this);
		Intent intent = this.getIntent();
		type = intent.getStringExtra("type");
		weekMonthListId = intent.getStringExtra("weekMonthListId");
		String title = intent.getStringExtra("title");

		TextView titleView = (TextView) findViewById(R.id.menu_title);
		titleView.setText(title);

		View backButton = findViewById(R.id.btnMenuLeft);
		backButton.setOnClickListener(new BackClickListener2(this));

		// bindViews looks up each panel inside R.id.content, so it needs setContentView to have
		// run first. Both adapters start with the list id from the intent until a reply brings a
		// non-empty one.
		weekPanel = new WeekPanel();
		monthPanelHolder = new MonthPanel();
		weekPanel.adapter.weekMonthListId = weekMonthListId;
		monthPanelHolder.adapter.weekMonthListId = weekMonthListId;
		weekPanel.bindViews(findViewById(R.id.content));
		monthPanelHolder.bindViews(findViewById(R.id.content));

		// Both panels are hidden first. showPanel then makes one visible and, because its list is
		// still empty, posts that panel's first-page request. With any type other than "1" or "2",
		// nothing is shown or fetched.
		weekPanel.hidePanel();
		monthPanelHolder.hidePanel();

		if ("1".equals(type))
			weekPanel.showPanel();
		else if ("2".equals(type))
			monthPanelHolder.showPanel();
	}

	/**
	 * Week ranking list (adapter type "1") inside the content_zhoubang layout. It holds the list,
	 * its adapter and the empty view, and turns handler replies into adapter updates.
	 */
	class WeekPanel {

		View contentLayout;
		PullToRefreshListView pullRefreshList;
		ListView listView;
		RankAdapter adapter = new RankAdapter("1");
		ImageLoader imageCache = new ImageLoader(ActViewHistoryZhouYueBang.this,
				AppConstants.CacheType.HEAD_CACHE);

		View emptyView;

		private PullRefreshListeners.OnRefreshListener refreshListener = new WeekRefreshListener(
				this, ActViewHistoryZhouYueBang.this);

		public WeekPanel() {

		}

		/**
		 * Takes the logged-in user's row from code 80. ownerId becomes user.userPk2, which the
		 * header compares with the session user id to choose between showing the user's own
		 * figures and the "see my result" prompt. showPanel fetches again only if the list is
		 * still empty.
		 */
		public void setRankUser(UserInfo2 user) {

			adapter.selectedUser = user;
			adapter.ownerId = user.userPk2;
			adapter.notifyDataSetChanged();
			showPanel();
		}

		/**
		 * Replaces all rows. Each text field is copied only when it is non-empty, so an empty
		 * value keeps the one from an earlier page. The reason text is written to the empty view
		 * as given, even when empty, since that view is what the list shows when the page has no
		 * rows.
		 */
		public void applyWeekMonth(WeekMonthData weekMonth) {

			adapter.replaceData(weekMonth.rankList);
			if (!TextUtils.isEmpty(weekMonth.desc))
				adapter.desc = weekMonth.desc;
			if (!TextUtils.isEmpty(weekMonth.dueNo))
				adapter.dueNo = weekMonth.dueNo;
			if (!TextUtils.isEmpty(weekMonth.reason))
				adapter.reason = weekMonth.reason;
			if (!TextUtils.isEmpty(weekMonth.status))
				adapter.status = weekMonth.status;
			if (!TextUtils.isEmpty(weekMonth.weekMonthListId))
				adapter.weekMonthListId = weekMonth.weekMonthListId;
			TextView reasonTextView = (TextView) emptyView
					.findViewById(R.id.reason);
			reasonTextView.setText(weekMonth.reason);
			// onRefreshComplete ends the pull state that the load-more gesture started.
			refreshList();
		}

		/**
		 * Adds the page after the existing rows and copies metadata under the same non-empty rule
		 * as applyWeekMonth. The empty view's reason text is left as it is.
		 */
		public void appendWeekMonth(WeekMonthData weekMonth) {

			adapter.appendData(weekMonth.rankList);

			if (!TextUtils.isEmpty(weekMonth.desc))
				adapter.desc = weekMonth.desc;
			if (!TextUtils.isEmpty(weekMonth.dueNo))
				adapter.dueNo = weekMonth.dueNo;
			if (!TextUtils.isEmpty(weekMonth.reason))
				adapter.reason = weekMonth.reason;
			if (!TextUtils.isEmpty(weekMonth.status))
				adapter.status = weekMonth.status;
			if (!TextUtils.isEmpty(weekMonth.weekMonthListId))
				adapter.weekMonthListId = weekMonth.weekMonthListId;

			refreshList();
		}

		/**
		 * The empty view is inflated with the list as its layout parent but not attached (false),
		 * then registered as the list's empty view. The load-more listener fires at the end of the
		 * list.
		 */
		public void bindViews(View parent) {

			contentLayout = parent.findViewById(R.id.content_zhoubang);
			pullRefreshList = (PullToRefreshListView) contentLayout
					.findViewById(R.id.lv);
			listView = pullRefreshList.getRefreshableView();

			emptyView = LayoutInflater.from(ActViewHistoryZhouYueBang.this)
					.inflate(R.layout.zhou_yue_bang_empty, listView, false);
			listView.setEmptyView(emptyView);

			listView.setAdapter(adapter);
			pullRefreshList.setOnLoadMoreListener(refreshListener);

		}

		void hidePanel() {
			contentLayout.setVisibility(View.GONE);
		}

		/**
		 * The first page is requested by posting code 4 with offset "0" and reply code 72, so the
		 * request passes through startRankTask and its monthPanel guard. The progress dialog
		 * opened here is closed by the reply handler.
		 */
		void showPanel() {

			contentLayout.setVisibility(View.VISIBLE);

			if (adapter.getCount() == 0) {
				RequestParams params = new RequestParams();
				Message msg = Message.obtain();
				params.code = 72;
				params.count = "0";
				params.weekMonthListId = weekMonthListId;
				params.type = adapter.type;
				msg.what = 4;
				msg.obj = params;
				handler.sendMessage(msg);
				com.talvator.common.utils.ProgressDialogUtil.showProgressDialog(ActViewHistoryZhouYueBang.this,
						R.string.progress_title,
						R.string.progress_message_dealing);
			}
		}

		public void refreshList() {
			pullRefreshList.onRefreshComplete();
		}
	}

	/**
	 * Month counterpart of WeekPanel: adapter type "2" in the content_yuebang layout. Its reply
	 * codes are 73 for the first page, 76 for later pages and 81 for the user's own row.
	 */
	class MonthPanel {

		View contentLayout;
		PullToRefreshListView pullRefreshList;
		ListView listView;
		RankAdapter adapter = new RankAdapter("2");
		ImageLoader imageCache = new ImageLoader(ActViewHistoryZhouYueBang.this,
				AppConstants.CacheType.HEAD_CACHE);

		TextView nameTextView;
		TextView rankingView;
		TextView postCountView;
		TextView matchCountView;
		TextView huibaolvView;
		TextView reasonView;

		View headerView;
		ImageView headerImageView;
		View notRankLayout;
		ImageView headImageViewNotRank;
		ImageView vipIconView;

		View emptyView;

		private PullRefreshListeners.OnRefreshListener refreshListener = new MonthRefreshListener(
				this, ActViewHistoryZhouYueBang.this);

		public MonthPanel() {

		}

		public void setRankUser(UserInfo2 user) {

			adapter.selectedUser = user;
			adapter.ownerId = user.userPk2;
			adapter.notifyDataSetChanged();
			showPanel();
		}

		public void applyWeekMonth(WeekMonthData weekMonth) {

			adapter.replaceData(weekMonth.rankList);

			if (!TextUtils.isEmpty(weekMonth.desc))
				adapter.desc = weekMonth.desc;
			if (!TextUtils.isEmpty(weekMonth.dueNo))
				adapter.dueNo = weekMonth.dueNo;
			if (!TextUtils.isEmpty(weekMonth.reason))
				adapter.reason = weekMonth.reason;
			if (!TextUtils.isEmpty(weekMonth.status))
				adapter.status = weekMonth.status;
			if (!TextUtils.isEmpty(weekMonth.weekMonthListId))
				adapter.weekMonthListId = weekMonth.weekMonthListId;

			TextView reasonTextView = (TextView) emptyView
					.findViewById(R.id.reason);
			reasonTextView.setText(weekMonth.reason);

			refreshList();
		}

		/**
		 * When appending, this panel also rewrites the empty view's reason text.
		 */
		public void appendWeekMonth(WeekMonthData weekMonth) {

			adapter.appendData(weekMonth.rankList);

			if (!TextUtils.isEmpty(weekMonth.desc))
				adapter.desc = weekMonth.desc;
			if (!TextUtils.isEmpty(weekMonth.dueNo))
				adapter.dueNo = weekMonth.dueNo;
			if (!TextUtils.isEmpty(weekMonth.reason))
				adapter.reason = weekMonth.reason;
			if (!TextUtils.isEmpty(weekMonth.status))
				adapter.status = weekMonth.status;
			if (!TextUtils.isEmpty(weekMonth.weekMonthListId))
				adapter.weekMonthListId = weekMonth.weekMonthListId;

			TextView reasonTextView = (TextView) emptyView
					.findViewById(R.id.reason);
			reasonTextView.setText(weekMonth.reason);

			refreshList();
		}

		public void bindViews(View parent) {

			contentLayout = parent.findViewById(R.id.content_yuebang);
			pullRefreshList = (PullToRefreshListView) contentLayout
					.findViewById(R.id.lv);
			listView = pullRefreshList.getRefreshableView();

			emptyView = LayoutInflater.from(ActViewHistoryZhouYueBang.this)
					.inflate(R.layout.zhou_yue_bang_empty, listView, false);
			listView.setEmptyView(emptyView);

			listView.setAdapter(adapter);
			pullRefreshList.setOnLoadMoreListener(refreshListener);

		}

		void hidePanel() {
			contentLayout.setVisibility(View.GONE);
		}

		/**
		 * Same flow as the week panel, with reply code 73.
		 */
		void showPanel() {
			contentLayout.setVisibility(View.VISIBLE);

			if (adapter.getCount() == 0) {
				RequestParams params = new RequestParams();
				Message msg = Message.obtain();
				params.code = 73;
				params.count = "0";
				params.weekMonthListId = weekMonthListId;
				params.type = adapter.type;
				msg.what = 4;
				msg.obj = params;
				handler.sendMessage(msg);
				com.talvator.common.utils.ProgressDialogUtil.showProgressDialog(ActViewHistoryZhouYueBang.this,
						R.string.progress_title,
						R.string.progress_message_dealing);
			}
		}

		public void refreshList() {
			pullRefreshList.onRefreshComplete();
		}
	}

	protected void openLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
	}

	/**
	 * The second argument is stored as the "title" extra; RankItemClickListener passes the row's
	 * dueNo there. userInfo is passed as its JSON text.
	 */
	protected void openUserDetail(UserInfo2 userInfo, String type,
			String weekMonthListId) {
		Intent intent = new Intent();
		intent.setClass(this, ActViewUserZhouYueBang.class);
		intent.putExtra("title", type);
		intent.putExtra("weekMonthListId", weekMonthListId);
		intent.putExtra("userinfo", userInfo.toJson());
		startActivity(intent);
	}

	/**
	 * Opens the progress dialog and starts WeekTask unless one is already running. The handler
	 * closes the dialog on code 80 or on a failure code (6, 118, 119).
	 */
	final void startWeekTask(String type, String ownerId) {
		if (!weekLoading) {
			weekLoading = true;
			com.talvator.common.utils.ProgressDialogUtil.showProgressDialog(this, R.string.progress_title,
					R.string.progress_message_dealing);
			WeekTask task = new WeekTask(this, type, ownerId);
			task.start();
		}
	}

	final void startMonthTask(String type, String ownerId) {
		if (!monthLoading) {
			monthLoading = true;
			com.talvator.common.utils.ProgressDialogUtil.showProgressDialog(this, R.string.progress_title,
					R.string.progress_message_dealing);
			MonthTask task = new MonthTask(this, type, ownerId);
			task.start();
		}
	}

	/**
	 * Blocking network call, to be run off the main thread. Every outcome is posted to the
	 * handler: 119 for state -1, the caller's code with a UserInfo2 for state 1, 6 for any other
	 * state, 118 when code is not "200", and 6 with no obj on any exception.
	 */
	private void requestUserInfo(String type, String userId, int code) {

		try {
			JSONObject params = new JSONObject();
			params.put("upk", userId);
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("weekMonthListId", weekMonthListId);
			JSONObject obj = HttpClient.request(ApiEndpoints.getZhouyuebangPersionSummaryUrl(), "POST", params);

			// A missing "code" reads as "-1", which takes the 118 branch.
			String c = JsonUtil.getStringOrDefault(obj, "code", "-1");
			if ("200".equals(c)) {

				// "ret" is read as text and parsed again. When it is absent, "{}" yields state
				// "0", so the reply is code 6 with an empty message.
				JSONObject content = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret",
						"{}"));

				String state = JsonUtil.getStringOrDefault(content, "state", "0");

				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(content, "rspMsg",
							getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				if ("1".equals(state)) {

					// A state "1" reply without a "data" object throws here and ends in the catch
					// as code 6.
					JSONObject weekListJSON = content.getJSONObject("data");

					UserInfo2 userInfo = new UserInfo2(weekListJSON);
					Message msg = Message.obtain();
					msg.what = code;
					msg.obj = userInfo;

					handler.sendMessage(msg);
					return;
				} else {
					String message = JsonUtil.getStringOrDefault(content, "rspMsg", "");
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = message;
					handler.sendMessage(msg);
					return;
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();

			Message msg = Message.obtain();
			msg.what = 6;

			handler.sendMessage(msg);
			return;
		}
	}

	/**
	 * Ends the pull-to-refresh state on both panels; the failure codes call it because their
	 * messages carry no panel code.
	 */
	public void refreshPanels() {
		weekPanel.refreshList();
		monthPanelHolder.refreshList();
	}

	/**
	 * Runs on the main thread from the handler. If a fetch is already running, the request is
	 * dropped, not queued. userId is read from the session at call time.
	 */
	private void startRankTask(String type, String weekMonthListId,
			String count, int code) {

		if (!monthPanel) {
			monthPanel = true;
			String userId = UserSession.getUserId();
			RankFetchTask task = new RankFetchTask(this, userId, type, weekMonthListId,
					count, code);
			task.start();
		}
	}

	/**
	 * Blocking network call, run on RankFetchTask's thread. It sends the offset count ("0" for a
	 * first page, the current row count later) with the period type and list id. It posts the
	 * reply under the caller's code with a WeekMonthData, or under 119, 6 or 118 just as
	 * requestUserInfo does.
	 */
	protected void requestRankList(String userId, String type,
			String weekMonthListId, String count, int code) {

		try {
			JSONObject params = new JSONObject();
			params.put("upk", userId);
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("type", type);
			params.put("weekMonthListId", weekMonthListId);
			params.put("count", count);
			JSONObject obj = HttpClient.request(ApiEndpoints.getZhouyuebangDetailUrl(), "POST", params);

			String c = JsonUtil.getStringOrDefault(obj, "code", "-1");
			if ("200".equals(c)) {

				JSONObject content = new JSONObject(JsonUtil.getStringOrDefault(obj, "ret",
						"{}"));

				String state = JsonUtil.getStringOrDefault(content, "state", "0");

				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(content, "rspMsg",
							getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				if ("1".equals(state)) {

					// Rows are taken from weekmonth.data in the order the server sends them. A
					// missing weekmonth or data throws into the catch (code 6). status is not
					// filled here, so it stays null and the panels never copy it.
					JSONObject weekMonthJSON = content.getJSONObject("weekmonth");

					WeekMonthData weekMonth = new WeekMonthData();
					weekMonth.rankList = new ArrayList<UserInfo2>();
					weekMonth.desc = JsonUtil.getStringOrDefault(weekMonthJSON, "desc", "");
					weekMonth.dueNo = JsonUtil.getStringOrDefault(weekMonthJSON, "dueNo", "");
					weekMonth.reason = JsonUtil.getStringOrDefault(weekMonthJSON, "reason", "");
					weekMonth.weekMonthListId = JsonUtil.getStringOrDefault(weekMonthJSON,
							"weekMonthListId", "");
					JSONArray dataArray = weekMonthJSON.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						weekMonth.rankList.add(new UserInfo2(dataArray.getJSONObject(i)));
					}
					Message msg = Message.obtain();
					msg.what = code;
					msg.obj = weekMonth;

					handler.sendMessage(msg);
					return;
				} else {
					String message = JsonUtil.getStringOrDefault(content, "rspMsg", "");
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = message;
					handler.sendMessage(msg);
					return;
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();

			Message msg = Message.obtain();
			msg.what = 6;

			handler.sendMessage(msg);
			return;
		}
	}

	/**
	 * Payload of codes 4 and 74: the period type, the row offset as text, the list id and the code
	 * the fetch should reply with.
	 */
	class RequestParams {
		String type;
		String count;
		int code;
		String weekMonthListId;
		String key;
	}

	/**
	 * One parsed ranking page plus its text fields; only requestRankList builds it.
	 */
	class WeekMonthData {

		ArrayList<UserInfo2> rankList;

		String weekMonthListId;

		String desc;

		String dueNo;

		String reason;

		String status;

	}

	/**
	 * Builds the rows of one panel. Position 0 is the header and positions from 1 on are ranked
	 * users, so positions run one ahead of items. Both the header and the rows are inflated anew
	 * on every getView call, and the recycled view is not used.
	 */
	class RankAdapter extends BaseAdapter {

		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;
		ArrayList<UserInfo2> items;
		ImageLoader imageLoader;
		LayoutInflater inflater;

		/**
		 * The user's own row from requestUserInfo. The header shows it only while ownerId equals
		 * the session user id.
		 */
		UserInfo2 selectedUser;
		/**
		 * The colours are resolved once, in the constructor.
		 */
		int rank1Color = 0;
		int rank2Color = 0;
		int rank3Color = 0;
		int descColor = 0;
		int nameColor = 0;
		int vipColor = 0;

		/**
		 * Metadata from the latest page that had non-empty values. desc goes into the header, and
		 * weekMonthListId and dueNo go into each row's tags.
		 */
		String weekMonthListId;
		String desc;
		String dueNo;
		String reason;
		String status;
		String type;
		/**
		 * Starts empty, so a logged-in user sees the prompt until setRankUser sets it, unless the
		 * session user id is itself empty.
		 */
		String ownerId = "";

		/**
		 * These hold the widgets of the header built most recently and are reassigned on every
		 * header build.
		 */
		TextView headerTitle;

		View notRankView;
		ImageView notRankHead;

		View viewingLayout;
		ImageView viewingHead;
		TextView viewingName;
		TextView viewingRanking;
		TextView viewingPostCount;
		TextView viewingHuibaolv;
		TextView viewingMatchCount;
		ImageView viewingVipIcon;

		private View.OnClickListener itemClickListener = new RankItemClickListener(this);

		public RankAdapter(String type) {

			this.type = type;
			rank1Color = getResources().getColor(R.color.ranking_1);
			rank2Color = getResources().getColor(R.color.ranking_2);
			rank3Color = getResources().getColor(R.color.ranking_3);
			nameColor = getResources().getColor(R.color.line_item_name_color);
			descColor = getResources().getColor(R.color.text_color_desc);
			vipColor = getResources().getColor(R.color.vip_orange_color);
			inflater = LayoutInflater.from(ActViewHistoryZhouYueBang.this);
			imageLoader = new ImageLoader(ActViewHistoryZhouYueBang.this,
					AppConstants.CacheType.HEAD_CACHE);

			items = new ArrayList<UserInfo2>();
		}

		/**
		 * With no rows the count is 0, not 1, so the list shows its empty view instead of a lone
		 * header. For example, 3 rows give 4 positions: the header at 0 and the rows at 1 to 3.
		 */
		@Override
		public int getCount() {

			if (items.size() > 0) {
				return items.size() + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			return TYPE_ITEM;
		}

		/**
		 * Position 0 (the header) maps to null, and position p > 0 maps to items.get(p - 1); for
		 * example, position 2 is the second ranked user.
		 */
		public UserInfo2 getEntry(int position) {
			if (position > 0) {
				return items.get(position - 1);
			}
			return null;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (getItemViewType(position) == TYPE_HEADER) {
				return buildHeaderView(position, view, parent);
			} else {
				return buildItemView(position, view, parent);
			}
		}

		/**
		 * Header with the period text (desc) and either the user's figures or a tappable prompt. A
		 * user who is not logged in sees the prompt with the default head. A logged-in user whose
		 * id matches ownerId sees selectedUser's figures. Any other logged-in user sees the prompt
		 * with the session user's head.
		 */
		private View buildHeaderView(int position, View view, ViewGroup parent) {
			View layout = inflater.inflate(R.layout.mingrenbang_header, parent,
					false);

			notRankView = layout.findViewById(R.id.user_zhoubang_not_view);
			notRankHead = (ImageView) layout.findViewById(R.id.head_not_view);
			viewingLayout = layout.findViewById(R.id.user_zhoubang_viewing);
			viewingHead = (ImageView) layout.findViewById(R.id.head_viewing);
			viewingName = (TextView) layout.findViewById(R.id.name_viewing);
			viewingRanking = (TextView) layout
					.findViewById(R.id.ranking_viewing);
			viewingPostCount = (TextView) layout
					.findViewById(R.id.postcount_viewing);
			viewingHuibaolv = (TextView) layout
					.findViewById(R.id.huibaolv_viewing);
			viewingMatchCount = (TextView) layout
					.findViewById(R.id.match_count_viewing);
			viewingVipIcon = (ImageView) layout.findViewById(R.id.isvip);

			TextView descView = (TextView) layout.findViewById(R.id.desc);
			descView.setText(desc);

			TextView notViewDesc = (TextView) notRankView
					.findViewById(R.id.user_zhouyuebang_not_view_tips);
			// The prompt text is the week or month variant according to the adapter type; for any
			// other type the layout's own text stays.
			if ("1".equals(type))
				notViewDesc.setText(R.string.str_chakanwozaibenzhoudechengji);
			else if ("2".equals(type))
				notViewDesc.setText(R.string.str_chakanwozaibenyuedechengji);

			// Tapping the prompt either opens login or fetches the user's own row.
			notRankView
					.setOnClickListener(new NotRankClickListener(RankAdapter.this));

			if (!UserSession.isLoggedIn()) {
				notRankView.setVisibility(View.VISIBLE);
				viewingLayout.setVisibility(View.GONE);
				notRankHead.setImageResource(R.drawable.default_head);
			} else {
				if (UserSession.getUserId()
						.equals(ownerId)) {
					notRankView.setVisibility(View.GONE);
					viewingLayout.setVisibility(View.VISIBLE);

					if (selectedUser != null
							&& !TextUtils.isEmpty(selectedUser.ossHead.url)) {
						imageLoader
								.display(selectedUser.ossHead.url,
										viewingHead,
										imageLoader.new DisplayOptions(
												R.drawable.default_head,
												0,
												0,
												selectedUser.ossHead.etag));
					} else {
						viewingHead.setImageResource(R.drawable.default_head);
					}

					if (selectedUser != null) {
						viewingName.setText(selectedUser.name2);
						// Figures are taken from the UserInfo2 fields as they stand: the ranking
						// from userPk, the percentage from userId with "%" added, and the match
						// count from joinCount.
						viewingRanking.setText(getString(
								R.string.format_ranking, selectedUser.userPk));

						String postCount = getString(
								R.string.format_join_count,
								selectedUser.postCount);

						viewingPostCount.setText(postCount);

						viewingHuibaolv.setText(getString(
								R.string.format_huibaolv, selectedUser.userId + "%"));

						viewingMatchCount.setText(selectedUser.joinCount);

						// VIP levels "0" and "1" share the level-1 icon. A level outside "0" to
						// "4" leaves the icon the layout was inflated with.
						if ("1".equals(selectedUser.isVip)) {
							viewingName.setTextColor(ActViewHistoryZhouYueBang.this
									.getResources().getColor(
											R.color.vip_orange));

							String level = selectedUser.vipLevel;
							if ("0".equals(level))
								viewingVipIcon.setImageResource(R.drawable.vip1_0);
							else if ("1".equals(level))
								viewingVipIcon.setImageResource(R.drawable.vip1_0);
							else if ("2".equals(level))
								viewingVipIcon.setImageResource(R.drawable.vip2_0);
							else if ("3".equals(level))
								viewingVipIcon.setImageResource(R.drawable.vip3_0);
							else if ("4".equals(level))
								viewingVipIcon.setImageResource(R.drawable.vip4_0);
							viewingVipIcon.setVisibility(View.VISIBLE);
							viewingVipIcon.setOnClickListener(VipClickListener
									.create(ActViewHistoryZhouYueBang.this));
						} else {
							viewingName
									.setTextColor(ActViewHistoryZhouYueBang.this
											.getResources().getColor(
													R.color.line_item_name_color));
							viewingVipIcon.setVisibility(View.GONE);
						}
					} else {
						// With no selectedUser loaded yet, every figure is blanked and the VIP
						// icon is hidden.
						viewingName.setText("");
						viewingRanking.setText("");
						viewingPostCount.setText("");

						viewingHuibaolv.setText("");

						viewingMatchCount.setText("");
						viewingVipIcon.setVisibility(View.GONE);
					}

				} else {
					notRankView.setVisibility(View.VISIBLE);

					// The session user or its ossHead may be absent; in that case the default head
					// is shown.
					if (UserSession
							.getCurrentUser() != null
							&& UserSession
									.getCurrentUser().ossHead != null
							&& !TextUtils
									.isEmpty(UserSession
											.getCurrentUser().ossHead.url)) {
						imageLoader
								.display(UserSession
										.getCurrentUser().ossHead.url,
										notRankHead,
										imageLoader.new DisplayOptions(
												R.drawable.default_head,
												0,
												0,
												UserSession
														.getCurrentUser().ossHead.etag));
					} else {
						notRankHead.setImageResource(R.drawable.default_head);
					}

					viewingLayout.setVisibility(View.GONE);
					
				}
			}

			return layout;
		}

		/**
		 * A ranked row. userPk is shown as the rank text: "1", "2" and "3" get their own colours,
		 * and any other value gets the description colour.
		 */
		private View buildItemView(int position, View view, ViewGroup parent) {

			View layout = inflater.inflate(R.layout.month_week_current_item,
					parent, false);

			TextView rankingView = (TextView) layout
					.findViewById(R.id.ranking);
			ImageView headView = (ImageView) layout.findViewById(R.id.head);
			TextView nameView = (TextView) layout.findViewById(R.id.name);
			ImageView vipIconView = (ImageView) layout.findViewById(R.id.isVip);
			TextView descView = (TextView) layout.findViewById(R.id.desc);
			TextView huibaolvView = (TextView) layout
					.findViewById(R.id.huibaolv);
			TextView matchCountView = (TextView) layout
					.findViewById(R.id.match_count);

			UserInfo2 userInfo = getEntry(position);
			rankingView.setText(userInfo.userPk);
			if ("1".equals(userInfo.userPk))
				rankingView.setTextColor(rank1Color);
			else if ("2".equals(userInfo.userPk))
				rankingView.setTextColor(rank2Color);
			else if ("3".equals(userInfo.userPk))
				rankingView.setTextColor(rank3Color);
			else
				rankingView.setTextColor(descColor);
			if (!TextUtils.isEmpty(userInfo.ossHead.url)) {
				imageLoader.display(userInfo.ossHead.url,
						headView,
						imageLoader.new DisplayOptions(
								R.drawable.default_head, 0, 0,
								userInfo.ossHead.etag));
			} else {
				headView.setImageResource(R.drawable.default_head);
			}

			nameView.setText(userInfo.name2);

			// In rows, any VIP level other than "2" to "4", including an empty or unknown one,
			// shows the level-1 icon.
			if ("1".equals(userInfo.isVip)) {
				nameView.setTextColor(vipColor);
				vipIconView.setVisibility(View.VISIBLE);
				String level = userInfo.vipLevel;
				if ("1".equals(level))
					vipIconView.setImageResource(R.drawable.vip1_0);
				else if ("2".equals(level))
					vipIconView.setImageResource(R.drawable.vip2_0);
				else if ("3".equals(level))
					vipIconView.setImageResource(R.drawable.vip3_0);
				else if ("4".equals(level))
					vipIconView.setImageResource(R.drawable.vip4_0);
				else
					vipIconView.setImageResource(R.drawable.vip1_0);

				vipIconView.setOnClickListener(VipClickListener
						.create(ActViewHistoryZhouYueBang.this));
			} else {
				nameView.setTextColor(nameColor);
				vipIconView.setVisibility(View.GONE);
			}

			// joinCount fills both the desc text (through format_join_count) and the match count,
			// and an empty value blanks both. userId with "%" added goes into the huibaolv view.
			if (!TextUtils.isEmpty(userInfo.joinCount)) {
				descView.setText(getString(R.string.format_join_count,
						userInfo.joinCount));
			} else
				descView.setText("");

			if (!TextUtils.isEmpty(userInfo.userId)) {
				huibaolvView.setText(userInfo.userId + "%");
			} else
				huibaolvView.setText("");

			if (!TextUtils.isEmpty(userInfo.joinCount)) {
				matchCountView.setText(userInfo.joinCount);
			} else
				matchCountView.setText("");

			// The row carries its UserInfo2 as the plain tag, plus the list id and dueNo as keyed
			// tags, for itemClickListener. For types other than "1" or "2" the dueNo tag is not
			// set.
			layout.setTag(userInfo);

			layout.setTag(R.id.tag_data_first, weekMonthListId);
			if (type.equals("1"))
				layout.setTag(R.id.tag_data_second, dueNo);
			if (type.equals("2"))
				layout.setTag(R.id.tag_data_second, dueNo);
				
			layout.setOnClickListener(itemClickListener);
			return layout;
		}

		/**
		 * replaceData clears before adding, so a first page replaces the rows rather than merging
		 * with them. appendData keeps the existing rows, which is why the next offset is
		 * items.size().
		 */
		void replaceData(ArrayList<UserInfo2> data) {
			items.clear();
			items.addAll(data);
			notifyDataSetChanged();
		}

		void appendData(ArrayList<UserInfo2> data) {
			items.addAll(data);
			notifyDataSetChanged();
		}

	}

	/**
	 * Passes the page tag to WebUtils.markLoad on each resume and to WebUtils.markClick on each
	 * pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad((Context) this,
				"viewHistoryZhouyueBang-ActViewHistoryZhouYueBang");
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this,
				"viewHistoryZhouyueBang-ActViewHistoryZhouYueBang");
	}

	/**
	 * Back button: holds the activity weakly and finishes it if it is still present.
	 */
	static class BackClickListener2 implements View.OnClickListener {
		private final WeakReference<ActViewHistoryZhouYueBang> ref;

		BackClickListener2(ActViewHistoryZhouYueBang activity) {
			ref = new WeakReference<ActViewHistoryZhouYueBang>(activity);
		}

		@Override
		public void onClick(View v) {
			ActViewHistoryZhouYueBang activity = ref.get();
			if (activity != null)
				activity.finish();
		}
	}

	/** End of the week list: asks for the next page (code 75 appends it). */
	static class WeekRefreshListener implements PullRefreshListeners.OnRefreshListener {
		private final WeekPanel panel;
		private final ActViewHistoryZhouYueBang activity;

		WeekRefreshListener(WeekPanel panel, ActViewHistoryZhouYueBang activity) {
			this.panel = panel;
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.requestNextPage(panel.adapter, 75);
		}
	}

	/** End of the month list: asks for the next page (code 76 appends it). */
	static class MonthRefreshListener implements PullRefreshListeners.OnRefreshListener {
		private final MonthPanel panel;
		private final ActViewHistoryZhouYueBang activity;

		MonthRefreshListener(MonthPanel panel, ActViewHistoryZhouYueBang activity) {
			this.panel = panel;
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.requestNextPage(panel.adapter, 76);
		}
	}

	/**
	 * The offset is the number of rows already shown, not counting the header. For example, after
	 * a first page of 20 rows the next request sends count "20". The list id is always the one
	 * from the intent, never one updated by a reply.
	 */
	final void requestNextPage(RankAdapter adapter, int code) {
		RequestParams params = new RequestParams();
		params.code = code;
		params.count = String.valueOf(adapter.items.size());
		params.weekMonthListId = weekMonthListId;
		params.type = adapter.type;
		Message msg = Message.obtain();
		msg.what = 74;
		msg.obj = params;
		handler.sendMessage(msg);
	}

	/** The logged-in user's own row of this week (code 80). */
	static class WeekTask extends java.lang.Thread {
		private final ActViewHistoryZhouYueBang activity;
		private final String type;
		private final String ownerId;

		WeekTask(ActViewHistoryZhouYueBang activity, String type, String ownerId) {
			this.activity = activity;
			this.type = type;
			this.ownerId = ownerId;
		}

		/**
		 * The loading flag is cleared on this thread after requestUserInfo has posted its reply.
		 */
		@Override
		public void run() {
			activity.requestUserInfo(type, ownerId, 80);
			activity.weekLoading = false;
		}
	}

	/** The logged-in user's own row of this month (code 81). */
	static class MonthTask extends java.lang.Thread {
		private final ActViewHistoryZhouYueBang activity;
		private final String type;
		private final String ownerId;

		MonthTask(ActViewHistoryZhouYueBang activity, String type, String ownerId) {
			this.activity = activity;
			this.type = type;
			this.ownerId = ownerId;
		}

		@Override
		public void run() {
			activity.requestUserInfo(type, ownerId, 81);
			activity.monthLoading = false;
		}
	}

	/** One page of the ranking; the handler clears the loading flag when it handles the reply. */
	static class RankFetchTask extends java.lang.Thread {
		private final ActViewHistoryZhouYueBang activity;
		private final String userId, type, weekMonthListId, count;
		private final int code;

		RankFetchTask(ActViewHistoryZhouYueBang activity, String userId, String type, String weekMonthListId,
				String count, int code) {
			this.activity = activity;
			this.userId = userId;
			this.type = type;
			this.weekMonthListId = weekMonthListId;
			this.count = count;
			this.code = code;
		}

		@Override
		public void run() {
			activity.requestRankList(userId, type, weekMonthListId, count, code);
		}
	}

	/** A ranked user: their posts of this period. */
	class RankItemClickListener implements View.OnClickListener {
		private final RankAdapter adapter;

		RankItemClickListener(RankAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * Rows carry their UserInfo2 in the plain tag. The keyed tags pass the dueNo (used as the
		 * title) and the list id on to openUserDetail.
		 */
		@Override
		public void onClick(View v) {
			UserInfo2 userInfo = (UserInfo2) v.getTag();
			if (userInfo != null)
				openUserDetail(userInfo, (String) v.getTag(R.id.tag_data_second),
						(String) v.getTag(R.id.tag_data_first));
		}
	}

	/** "See my result": asks for the logged-in user's row, or for a login. */
	class NotRankClickListener implements View.OnClickListener {
		private final RankAdapter adapter;

		NotRankClickListener(RankAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * A user who is not logged in is sent to ActLogin. Otherwise type "1" fetches the week row
		 * and any other type fetches the month row.
		 */
		@Override
		public void onClick(View v) {
			if (!UserSession.isLoggedIn()) {
				openLogin();
			} else if ("1".equals(adapter.type)) {
				startWeekTask(adapter.type, UserSession.getUserId());
			} else {
				startMonthTask(adapter.type, UserSession.getUserId());
			}
		}
	}
}
