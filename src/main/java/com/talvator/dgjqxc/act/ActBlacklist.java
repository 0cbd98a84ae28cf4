/*
 * Shows the logged-in user's blacklist as a pull-to-refresh list with a keyword search box, and
 * removes single users from it through a server call. Every load goes through BlacklistHandler. A
 * msg_search message picks a full refresh or a keyword search, which starts a worker thread. That
 * thread posts the parsed BlacklistPage back as a message, and the handler then replaces or
 * appends the adapter's rows and updates the count label. Reaching the end of the list posts
 * msg_pull_up, which fetches the next page using the number of rows already shown as the offset.
 * The flags searching and loading drop any new first-page or next-page request while one of that
 * kind is running, and count mirrors the server's total so a removal can lower it locally.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActBlacklist extends BaseActvity {

	private PullToRefreshListView pullListView;
	private ListView listView;
	BlacklistAdapter adapter;

	/**
	 * Number of blacklisted users as last reported by the server. It is set from a page's total,
	 * lowered by one on each successful removal and shown in limit_desc.
	 */
	private int count;

	private final int startPage = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actblacklist);

		TextView title = (TextView) findViewById(R.id.menu_title);
		title.setText(R.string.blacklist_title);

		findViewById(R.id.btnMenuLeft).setOnClickListener(
				new BackClickListener(this));

		findViewById(R.id.btnMenuRight).setOnClickListener(
				new RightMenuClickListener(this));

		View searchClickListener = findViewById(R.id.btnSearch);
		searchClickListener.setOnClickListener(new SearchClickListener(this));

		pullListView = (PullToRefreshListView) findViewById(R.id.lv);
		listView = pullListView.getRefreshableView();

		// Shown by the list whenever the adapter has no rows.
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.searchcircle_empty, listView, false);
		listView.setEmptyView(emptyView);

		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
		// RefreshListener is set only as the load-more listener; it posts msg_pull_up to fetch the
		// next page.
		pullListView.setOnLoadMoreListener(refreshListener);

		String defaultKeyword = getIntent().getStringExtra("name");
		EditText et = (EditText) findViewById(R.id.et_searchText);
		// A keyword passed in the intent under "name" prefills the box; with none, the box keeps
		// its layout text.
		if (!TextUtils.isEmpty(defaultKeyword)) {
			et.setText(defaultKeyword);
		}
		et.setSelection(et.getText().length());
		handler.postDelayed(new ShowKeyboardTask(this), 300);
		// The watcher is attached only after the default text is set, so setting that text sends
		// no msg_search and only the explicit message below starts the first load.
		et.addTextChangedListener(new SearchTextWatcher(this));

		// First load: a non-empty default keyword starts a search, and null or empty fetches the
		// whole list (see the msg_search case).
		Message msg = Message.obtain();
		msg.what = BlacklistHandler.msg_search;
		msg.obj = defaultKeyword;
		handler.sendMessage(msg);
	}

	/**
	 * Holds the rows shown. items is never reassigned: setItems copies into it and addItems
	 * appends, each followed by notifyDataSetChanged. getCount also serves as the paging offset
	 * read by the load-more threads.
	 */
	class BlacklistAdapter extends BaseAdapter {

		ImageLoader imageLoader = new ImageLoader(ActBlacklist.this,
				AppConstants.CacheType.HEAD_CACHE);

		ArrayList<UserInfo2> items = new ArrayList<UserInfo2>();
		LayoutInflater inflater;

		public BlacklistAdapter() {
			inflater = LayoutInflater.from(ActBlacklist.this);
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		public void setItems(ArrayList<UserInfo2> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		public void addItems(ArrayList<UserInfo2> items) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * Bounds-checked lookup: an index outside 0..size-1 gives null instead of throwing, and
		 * getView then leaves the row's fields as they were.
		 */
		public UserInfo2 getItemAt(int position) {
			if (position < 0 || position >= items.size()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = inflater.inflate(R.layout.searchblacklist_result_item,
						parent, false);
			} else {
				v = convertView;
			}

			TextView name = (TextView) v.findViewById(R.id.name);

			ImageView vip = (ImageView) v.findViewById(R.id.isvip);
			ImageView daren = (ImageView) v.findViewById(R.id.isdaren);
			ImageView dashi = (ImageView) v.findViewById(R.id.isdashi);

			ImageView head = (ImageView) v.findViewById(R.id.head);

			TextView fansCount = (TextView) v.findViewById(R.id.fans_count);
			TextView postCount = (TextView) v.findViewById(R.id.post_count);

			View removeFromBlacklistView = v.findViewById(R.id.btn_action);

			UserInfo2 item = getItemAt(position);
			if (item != null) {
				name.setText(item.name2);
				// Sex "2" picks the female colour, and anything else, including null, the male
				// one. The VIP branch below runs later and overrides either with orange.
				if ("2".equals(item.sex2)) {
					name.setTextColor(getResources().getColor(
							R.color.color_female));
				} else {
					name.setTextColor(getResources().getColor(
							R.color.color_male));
				}

				fansCount.setText(String.format(
						getString(R.string.search_fans_count_format),
						item.fans));
				postCount.setText(String.format(
						getString(R.string.search_post_count_format),
						item.postCount));

				// The row's user is stored on the remove button's plain tag, where
				// RemoveClickListener reads it back.
				removeFromBlacklistView.setTag(item);
				removeFromBlacklistView
						.setOnClickListener(removeClickListener);

				// prefer the first avatar source, fall back to the second one
				if (item.ossHead != null
						&& !TextUtils.isEmpty(item.ossHead.url)) {
					imageLoader.display(
							item.ossHead.url,
							head,
							imageLoader.new DisplayOptions(
									R.drawable.default_head, 0,
									0,
									item.ossHead.etag));
				} else if (item.ossThumb != null
						&& !TextUtils.isEmpty(item.ossThumb.url)) {
					imageLoader.display(
							item.ossThumb.url,
							head,
							imageLoader.new DisplayOptions(
									R.drawable.default_head, 0,
									0,
									item.ossThumb.etag));
				} else {
					head.setImageResource(R.drawable.default_head);
				}

				// Only the strings "0" to "4" choose a badge here, with "0" and "1" sharing
				// vip1_0; any other level sets no image.
				if ("1".equals(item.isVip)) {
					String vipLevel = item.vipLevel;
					if ("0".equals(vipLevel)) {
						vip.setImageResource(R.drawable.vip1_0);
					} else if ("1".equals(vipLevel)) {
						vip.setImageResource(R.drawable.vip1_0);
					} else if ("2".equals(vipLevel)) {
						vip.setImageResource(R.drawable.vip2_0);
					} else if ("3".equals(vipLevel)) {
						vip.setImageResource(R.drawable.vip3_0);
					} else if ("4".equals(vipLevel)) {
						vip.setImageResource(R.drawable.vip4_0);
					}

					name.setTextColor(getResources().getColor(
							R.color.vip_orange_color));

					vip.setVisibility(View.VISIBLE);
					vip.setOnClickListener(VipClickListener.create(ActBlacklist.this));
					// The head view's tag records whether the row is a VIP: "vip" or null.
					head.setTag("vip");
				} else {
					vip.setVisibility(View.GONE);
					head.setTag(null);
				}

				if ("1".equals(item.isDaren)) {
					daren.setVisibility(View.VISIBLE);
				} else {
					daren.setVisibility(View.GONE);
				}

				// Any non-empty isExpert value shows the expert icon; its content is not
				// inspected.
				if (TextUtils.isEmpty(item.isExpert)) {
					dashi.setVisibility(View.GONE);
				} else {
					dashi.setVisibility(View.VISIBLE);
				}

			}
			// The whole row carries the user as well, so ItemClickListener can open that user's
			// page; a null item makes the click do nothing.
			v.setTag(item);
			v.setOnClickListener(itemClickListener);
			return v;
		}

		/**
		 * Removes only the first row whose userPk2 equals the target's, then stops. Rows are
		 * matched by key, not by identity, so the user held by a task result still matches after
		 * the list has been reloaded with the same user.
		 */
		public void removeItem(UserInfo2 removeTarget) {
			UserInfo2 user;
			for (int i = 0; i < items.size(); i++) {
				user = items.get(i);
				if (user.userPk2.equals(removeTarget.userPk2)) {
					items.remove(i);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * One listener instance is shared by every row's remove button; the user comes from the
	 * clicked view's tag.
	 */
	private RemoveClickListener removeClickListener = new RemoveClickListener();

	class RemoveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Drops a click that comes within 600 ms of the last accepted one on the same button.
			// The time is kept under its own tag key, because the plain tag holds the UserInfo2
			// read below. It is stored before the login check, so a tap that only opens the login
			// dialog also starts the window.
			Long last = (Long) v
					.getTag(R.id.tag_data_first);
			if (last != null
					&& (System.currentTimeMillis() - last) < 600) {
				return;
			}
			v.setTag(R.id.tag_data_first,
					System.currentTimeMillis());

			if (!checkLoggedIn()) {
				return;
			}

			// The plain tag was set by getView; a button without a user does nothing.
			UserInfo2 user = (UserInfo2) v.getTag();
			if (user != null) {
				new RemoveFromBlacklistTask()
						.execute(user);
			}
		}
	}

	/**
	 * Removes one user from the blacklist on a background thread while a progress dialog is up;
	 * only params[0] is used.
	 */
	class RemoveFromBlacklistTask extends
			AsyncTask<UserInfo2, Void, RemoveResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogUtil.showProgressDialog(ActBlacklist.this,
					R.string.progress_title,
					R.string.progress_message_dealing);
		}

		@Override
		protected RemoveResult doInBackground(UserInfo2... params) {
			return removeFromBlacklist(params);
		}

		/**
		 * Builds the request from the session (upk, token), the device id and the target's userPk2
		 * as toUpk. A non-200 code gives state "0" with the invalid-request text. Otherwise state
		 * and rspMsg come from the "ret" object, defaulting to "0" and request_failed_2. An
		 * exception leaves state, message and user all null.
		 */
		protected RemoveResult removeFromBlacklist(UserInfo2... params) {
			JSONObject data;
			JSONObject response;
			RemoveResult rr = new RemoveResult();
			data = new JSONObject();
			try {
				data.put("upk", UserSession.getUserId());
				data.put("deviceType", "1");
				data.put("deviceId",
						DeviceUtils.getDeviceId(ActBlacklist.this));
				data.put("token",
						UserSession.getToken());
				data.put("toUpk", params[0].userPk2);

				response = HttpClient.request(
						ApiEndpoints.blacklistRemoveUrl(),
						"POST", data);
				if (!"200".equals(JsonUtil
						.getStringOrDefault(response, "code", "-1"))) {
					rr.state = "0";
					rr.message = getString(R.string.msg_invalid_request);
					rr.user = params[0];
					return rr;
				}

				// ret arrives as a string holding JSON, so it is parsed again; a missing ret
				// becomes "{}" and so state "0".
				JSONObject result = new JSONObject(
						JsonUtil.getStringOrDefault(response, "ret", "{}"));

				String state = JsonUtil.getStringOrDefault(result, "state", "0");
				String rspMsg = JsonUtil.getStringOrDefault(result, "rspMsg",
						getString(R.string.request_failed_2));
				rr.state = state;
				rr.message = rspMsg;
				rr.user = params[0];
				return rr;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rr;
		}

		@Override
		protected void onPostExecute(RemoveResult result) {
            handleRemoveResult(result);
		}
		
		/**
		 * Dismisses the dialog first, then acts on the state. "1" is success, "0" a failure
		 * toasted with the server's message or system_busy, and "-1" an invalid login that logs
		 * the user out with a dialog. Any other state, including the null left by an exception,
		 * only dismisses the dialog.
		 */
		protected void handleRemoveResult(RemoveResult result) {
			ProgressDialogUtil.dismissProgressDialog();
            if ("1".equals(result.state)) {// 移除成功
            	result.message = getString(R.string.str_jiechuchenggong);
            	ToastUtil.showToastText(ActBlacklist.this, result.message);

				// remove this item
            	adapter.removeItem(result.user);
				// Lowers the local total instead of reloading; for example, a total of 12 shows as
				// 11 after one removal.
				count--;
				TextView limitDesc = (TextView) findViewById(R.id.limit_desc);
				limitDesc.setText(getString(R.string.blacklist_count_format,
						"" + count));
			} else if ("0".equals(result.state)) {
				if (TextUtils.isEmpty(result.message)) {
					result.message = getString(R.string.system_busy);
				}
				ToastUtil.showToastText(ActBlacklist.this, result.message);
			} else if ("-1".equals(result.state)) {
				Message msg = Message.obtain();
				msg.obj = getString(R.string.login_code_error);
				UserSession.logoutWithDialog(ActBlacklist.this, msg);
			}
			
		}
	}

	/**
	 * Outcome of one removal: state "1", "0" or "-1" as handled above, the text to toast and the
	 * user to drop from the list.
	 */
	class RemoveResult {
		String state;
		String message;
		UserInfo2 user;
	}

	/**
	 * Uses the same 600 ms double-tap guard as RemoveClickListener, but stores the time under
	 * tag_data_last_time, then prompts to log in.
	 */
	class LoginPromptClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
			if (lastTime != null
					&& ((System.currentTimeMillis() - lastTime) < 600)) {
				return;
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

			showLoginDialog();
		}

	}

	/**
	 * Opens the help page in ActWebView, with the user id added as an upk query parameter: helpUrl
	 * + "?upk=" + id.
	 */
	protected void openHelp() {
		Intent intent = new Intent();
		intent.setClass(this, ActWebView.class);

		String helpUrl = getString(R.string.url_v7_lahei_shuoming);
		helpUrl += "?upk=" + UserSession.getUserId();

		intent.putExtra("url", helpUrl);
		intent.putExtra("back", getString(R.string.back));
		intent.putExtra("title", getString(R.string.blacklist_help_oper));
		intent.putExtra("shareDesc", getString(R.string.blacklist_help_oper));
		startActivity(intent);
	}

	/**
	 * Next page of the current search. It shares the loading flag with loadMore, so a next-page
	 * request asked for while another is running is dropped.
	 */
	public void loadMoreSearch() {
		if (!loading) {
			loading = true;
			ProgressDialogUtil.showProgressDialog(ActBlacklist.this,
					R.string.progress_title,
					R.string.progress_message_dealing);
			new LoadMoreSearchThread(ActBlacklist.this).start();
		}
	}

	/**
	 * Keyword of the list being shown. Null or empty means the plain blacklist, and msg_pull_up
	 * uses it to choose the next-page call.
	 */
	String keyword;
	/**
	 * Set on the main thread when a first-page request starts and cleared by its worker thread
	 * when done. While it is set, further searches and refreshes are dropped, not queued.
	 */
	boolean searching = false;

	public void searchByKeyword(String keyword) {
		if (!searching) {
			searching = true;
			this.keyword = keyword;
			ProgressDialogUtil.showProgressDialog(ActBlacklist.this,
					R.string.progress_title, R.string.progress_message_dealing);
			new SearchThread(this).start();
		}
	}

	boolean loading = false;

	public void loadMore() {
		if (!loading) {
			loading = true;
			ProgressDialogUtil.showProgressDialog(ActBlacklist.this,
					R.string.progress_title,
					R.string.progress_message_dealing);
			new LoadMoreThread(ActBlacklist.this).start();
		}
	}

	/**
	 * Reloads the unfiltered first page and clears keyword so that later pages also come from the
	 * plain list.
	 */
	public void refreshList() {
		if (!searching) {
			searching = true;
			this.keyword = "";
			ProgressDialogUtil.showProgressDialog(ActBlacklist.this,
					R.string.progress_title,
					R.string.progress_message_dealing);
			new RefreshThread(ActBlacklist.this).start();
		}
	}

	private PullRefreshListeners.OnRefreshListener refreshListener = new RefreshListener(this);

	/**
	 * Runs on a worker thread and reports only by message, with page as the offset sent under
	 * "count". A non-200 code posts 118 with the invalid-request text, and state "-1" posts 119
	 * with the server text. Otherwise rows from the "result" array go out under success. Any
	 * exception posts fail with no object.
	 */
	final void searchBlacklistPage(String keyword, String page, int success,
			int fail) {
		JSONObject data;
		JSONObject response;
		String ret;
		JSONObject result;
		String state;
		String code;
		JSONArray datas;
		JSONObject userObj;
		BlacklistPage blacklistPageResult;
		Message msg = Message.obtain();
		try {
			data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("keyword", keyword);
			data.put("count", page);

			response = HttpClient.request(ApiEndpoints.blacklistQueryUrl(), "POST",
					data);

			code = JsonUtil.getStringOrDefault(response, "code", "-1");
			if (!"200".equals(code)) {
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			ret = JsonUtil.getStringOrDefault(response, "ret", "{}");
			result = new JSONObject(ret);

			state = JsonUtil.getStringOrDefault(result, "state", "0");
			if ("-1".equals(state)) {
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg",
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}

			blacklistPageResult = new BlacklistPage();
			// A total of -1 tells the handler to leave count and the label alone, since search
			// pages carry no total.
			blacklistPageResult.total = -1;
			blacklistPageResult.state = state;
			if (!result.isNull("result")) {
				datas = result.getJSONArray("result");
				int length = datas.length();
				for (int i = 0; i < length; i++) {
					userObj = datas.getJSONObject(i);
					blacklistPageResult.items.add(new UserInfo2(userObj));
				}
			}

			msg.what = success;
			msg.obj = blacklistPageResult;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = fail;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Follows the same flow as searchBlacklistPage without a keyword, against the list URL. It
	 * reads rows from "data" and the total from "total".
	 */
	final void fetchBlacklistPage(String page, int success, int fail) {
		JSONObject data;
		JSONObject response;
		String ret;
		JSONObject result;
		String state;
		String code;
		JSONArray datas;
		JSONObject userObj;
		BlacklistPage blacklistPageResult;
		Message msg = Message.obtain();
		try {
			data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("count", page);

			response = HttpClient.request(ApiEndpoints.getBlacklistListUrl(), "POST",
					data);

			code = JsonUtil.getStringOrDefault(response, "code", "-1");
			if (!"200".equals(code)) {
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			ret = JsonUtil.getStringOrDefault(response, "ret", "{}");
			result = new JSONObject(ret);

			state = JsonUtil.getStringOrDefault(result, "state", "0");
			if ("-1".equals(state)) {
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg",
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}

			blacklistPageResult = new BlacklistPage();
			blacklistPageResult.state = state;
			// total may come as a number or a numeric string, since it is turned into text before
			// parsing; a non-numeric value throws and sends the fail message. With no total it
			// stays 0 from the constructor, so the label reads 0.
			if (!result.isNull("total")) {
				blacklistPageResult.total = Integer.parseInt(""
						+ result.get("total"));
			}
			if (!result.isNull("data")) {
				datas = result.getJSONArray("data");
				int length = datas.length();
				for (int i = 0; i < length; i++) {
					userObj = datas.getJSONObject(i);
					blacklistPageResult.items.add(new UserInfo2(userObj));
				}
			}

			msg.what = success;
			msg.obj = blacklistPageResult;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = fail;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns false and shows the login prompt when no user is logged in.
	 */
	public boolean checkLoggedIn() {
		if (!UserSession.isLoggedIn()) {
			showLoginDialog();
			return false;
		}
		return true;
	}

	/**
	 * Two-button dialog: the confirm button opens ActLogin through LoginDialogListener, and cancel
	 * has no listener.
	 */
	private void showLoginDialog() {
		DialogUtils.showResTwoButtonDialog(this, R.string.dialog_tips,
				R.string.dlg_to_login_tips,
				R.string.dlg_btn_to_login, new LoginDialogListener(this),
				R.string.cancel, null);
	}

	final void openLoginPage() {
		Intent intent = new Intent();
		intent.setClass(ActBlacklist.this, ActLogin.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this page's tag to WebUtils on each resume; onPause does the same through
		// markClick.
		WebUtils.markLoad((Context) this, "act-ActBlacklist");
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this, "act-ActBlacklist");
	}

	public View.OnClickListener itemClickListener = new ItemClickListener(this);

	class BlacklistPage {

		String state;
		/**
		 * The constructor resets this to 0, so -1 holds only when it is set again afterwards, as
		 * searchBlacklistPage does.
		 */
		int total = -1;
		ArrayList<UserInfo2> items;

		public BlacklistPage() {
			total = 0;
			items = new ArrayList<UserInfo2>();
		}
	}

	/**
	 * Created with the activity; all loads and their results pass through it on the main thread.
	 */
	BlacklistHandler handler = new BlacklistHandler(this);

	/**
	 * Static and holding the activity weakly, so queued messages do not keep it reachable.
	 */
	static class BlacklistHandler extends Handler {

		WeakReference<ActBlacklist> activityRef;

		BlacklistHandler(ActBlacklist activity) {
			activityRef = new WeakReference<ActBlacklist>(activity);
		}

		/**
		 * The page fetchers also send the codes 118 and 119, which are handled below as plain
		 * numbers.
		 */
		static final int msg_search = 4;
		static final int msg_blacklist_page_up = 5;
		static final int msg_blacklist_page_up_failed = 6;
		static final int msg_pull_up = 7;
		static final int msg_blacklist_page_down = 8;

		@Override
		public void handleMessage(Message msg) {
			ActBlacklist activity = activityRef.get();
			switch (msg.what) {
			// A null or empty keyword means the whole list; anything else starts a keyword search.
			case msg_search:
				if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
					activity.searchByKeyword((String) msg.obj);
				} else {
					activity.refreshList();
				}
				break;
			// First page: replaces all rows. Only a total of 0 or more updates count and
			// limit_desc.
			case msg_blacklist_page_up:
				if (msg.obj != null) {
					BlacklistPage searchResultPage = (BlacklistPage) msg.obj;
					int total = searchResultPage.total;
					if (total >= 0) {
						activity.count = total;
						TextView limitDesc = (TextView) activity
								.findViewById(R.id.limit_desc);
						limitDesc.setText(activity.getString(
								R.string.blacklist_count_format, "" + total));
					}

					activity.adapter.setItems(searchResultPage.items);
				}

				activity.pullListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				return;
			// Next page: appends the rows; the total is handled as in the first-page case.
			case msg_blacklist_page_down:
				if (msg.obj != null) {
					BlacklistPage searchResultPage = (BlacklistPage) msg.obj;
					int total = searchResultPage.total;
					if (total >= 0) {
						activity.count = total;
						TextView limitDesc = (TextView) activity
								.findViewById(R.id.limit_desc);
						limitDesc.setText(activity.getString(
								R.string.blacklist_count_format, "" + total));
					}

					activity.adapter.addItems(searchResultPage.items);
				}

				activity.pullListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				return;
			// Any exception in a fetch ends here, for first pages and next pages alike.
			case msg_blacklist_page_up_failed:
				ToastUtil.showToastResId(activity, R.string.system_busy);
				activity.pullListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				return;
			// End of list: an empty keyword (also null, before any search) pages the plain list;
			// otherwise the search is paged.
			case msg_pull_up:
				if (TextUtils.isEmpty(activity.keyword)) {
					activity.loadMore();
				} else {
					activity.loadMoreSearch();
				}
				break;
			// Non-200 HTTP code from a fetch: stops the pull spinner and the dialog, then toasts
			// the text in msg.obj.
			case 118:
				activity.pullListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			// Server state "-1": the message, with the server's text as obj, is handed to
			// logoutWithDialog.
			case 119:
				activity.pullListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(activity, msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This and the other static listeners below hold the activity weakly and do nothing once it
	 * has been collected.
	 */
	static class BackClickListener implements View.OnClickListener {
		private final WeakReference<ActBlacklist> ref;

		BackClickListener(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void onClick(View v) {
			ActBlacklist activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/** The help page of the blacklist. */
	static class RightMenuClickListener implements View.OnClickListener {
		private final WeakReference<ActBlacklist> ref;

		RightMenuClickListener(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void onClick(View v) {
			ActBlacklist activity = ref.get();
			if (activity != null) {
				activity.openHelp();
			}
		}
	}

	/** Searches the blacklist for the text in the search box (the whole list when it is empty). */
	static class SearchClickListener implements View.OnClickListener {
		private final WeakReference<ActBlacklist> ref;

		SearchClickListener(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void onClick(View v) {
			ActBlacklist activity = ref.get();
			if (activity != null) {
				Message msg = Message.obtain();
				msg.what = BlacklistHandler.msg_search;
				// The box text is trimmed, so spaces alone count as empty and load the whole list.
				msg.obj = ((EditText) activity.findViewById(R.id.et_searchText)).getText().toString().trim();
				activity.handler.sendMessage(msg);
			}
		}
	}

	/** Each edit of the search box asks for a fresh first page. */
	static class SearchTextWatcher implements TextWatcher {
		private final WeakReference<ActBlacklist> ref;

		SearchTextWatcher(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ActBlacklist activity = ref.get();
			if (activity != null) {
				Message msg = Message.obtain();
				msg.what = BlacklistHandler.msg_search;
				msg.obj = s.toString().trim();
				activity.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs 300 ms after onCreate and is skipped if the activity is gone or finishing.
	 */
	static class ShowKeyboardTask implements Runnable {
		private final WeakReference<ActBlacklist> ref;

		ShowKeyboardTask(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void run() {
			ActBlacklist activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				KeyboardUtils.showKeyboard(activity, activity.findViewById(R.id.et_searchText));
			}
		}
	}

	/** End of the list: the next page (of the search, when there is one). */
	static class RefreshListener implements PullRefreshListeners.OnRefreshListener {
		private final WeakReference<ActBlacklist> ref;

		RefreshListener(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void onRefresh() {
			ActBlacklist activity = ref.get();
			if (activity != null) {
				activity.handler.sendEmptyMessage(BlacklistHandler.msg_pull_up);
			}
		}
	}

	/**
	 * Positive button of the login prompt.
	 */
	static class LoginDialogListener implements android.content.DialogInterface.OnClickListener {
		private final WeakReference<ActBlacklist> ref;

		LoginDialogListener(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			ActBlacklist activity = ref.get();
			if (activity != null) {
				activity.openLoginPage();
			}
		}
	}

	/** A row opens that user's page. */
	static class ItemClickListener implements View.OnClickListener {
		private final WeakReference<ActBlacklist> ref;

		ItemClickListener(ActBlacklist activity) {
			ref = new WeakReference<ActBlacklist>(activity);
		}

		@Override
		public void onClick(View v) {
			ActBlacklist activity = ref.get();
			UserInfo2 user = (UserInfo2) v.getTag();
			if (activity != null && user != null) {
				Intent intent = new Intent();
				intent.setClass(activity, ActViewUser.class);
				intent.putExtra("upk", user.userPk2);
				activity.startActivity(intent);
			}
		}
	}

	/** First page of the blacklist; the rows shown are the offset of the next pages. */
	static class RefreshThread extends java.lang.Thread {
		/**
		 * The worker threads hold the activity strongly for the length of one request.
		 */
		private final ActBlacklist activity;

		RefreshThread(ActBlacklist activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.fetchBlacklistPage("0", BlacklistHandler.msg_blacklist_page_up,
					BlacklistHandler.msg_blacklist_page_up_failed);
			// Cleared on this worker thread once the result message has been posted, which allows
			// searches and refreshes again.
			activity.searching = false;
		}
	}

	static class LoadMoreThread extends java.lang.Thread {
		private final ActBlacklist activity;

		LoadMoreThread(ActBlacklist activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The offset is the row count when this thread runs; for example, with 20 rows shown
			// it sends count "20".
			activity.fetchBlacklistPage(String.valueOf(activity.adapter.getCount()),
					BlacklistHandler.msg_blacklist_page_down, BlacklistHandler.msg_blacklist_page_up_failed);
			activity.loading = false;
		}
	}

	static class SearchThread extends java.lang.Thread {
		private final ActBlacklist activity;

		SearchThread(ActBlacklist activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// A new search always starts at offset "0", and its page replaces the rows.
			activity.searchBlacklistPage(activity.keyword, "0", BlacklistHandler.msg_blacklist_page_up,
					BlacklistHandler.msg_blacklist_page_up_failed);
			activity.searching = false;
		}
	}

	static class LoadMoreSearchThread extends java.lang.Thread {
		private final ActBlacklist activity;

		LoadMoreSearchThread(ActBlacklist activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Next page of the search at the current row count, appended through
			// msg_blacklist_page_down.
			activity.searchBlacklistPage(activity.keyword, String.valueOf(activity.adapter.getCount()),
					BlacklistHandler.msg_blacklist_page_down, BlacklistHandler.msg_blacklist_page_up_failed);
			activity.loading = false;
		}
	}
}
