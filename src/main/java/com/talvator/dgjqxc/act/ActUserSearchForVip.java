/*
 * Searches users by keyword and lets the caller pick a VIP from the results. A tap on the search
 * button posts message 4 to SearchHandler, which calls search. Both search and loadMore run
 * requestSearch on a new thread. requestSearch posts its outcome back as a message, and the
 * handler turns it into list updates, toasts or a logout on the main thread. The keyword field is
 * shared, so pull-to-refresh and load-more reuse the last search term. The searching and loading
 * flags ignore a second call of the same kind while one is running. Tapping a row opens that
 * user's profile, while tapping its action button returns the user if it is a VIP.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user search other users by keyword and pick one. Picking a VIP returns that UserInfo2 to
 * the caller; picking a non-VIP only shows a toast.
 */
public class ActUserSearchForVip extends BaseActvity{

	
	private PullToRefreshListView refreshListView;
	/**
	 * Created during field initialization, so it binds to the thread that constructs the activity.
	 * Worker threads send to it, and every UI change happens in handleMessage.
	 */
	SearchHandler handler = new SearchHandler(this);
	private ListView listView;
	SearchResultAdapter adapter;
	/**
	 * Holds the last term passed to search; refresh reruns it and loadMore pages with it, so a
	 * loadMore before any search runs with keyword still null.
	 */
	String keyword;
	private final int firstCount = 1;
	
	/**
	 * Pulling down reruns the search with the stored keyword. Reaching the end appends the next
	 * page.
	 */
	private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			ActUserSearchForVip.this.search(keyword);
		}
	};
	private PullRefreshListeners.OnRefreshListener loadMoreListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			ActUserSearchForVip.this.loadMore();
		}
	};
	/**
	 * Set on the main thread in search and cleared by the worker after requestSearch returns;
	 * while it is set, further search calls are ignored.
	 */
	boolean searching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchuser_forvip);
		((TextView) findViewById(R.id.menu_title))
				.setText(R.string.str_zengsong);
		findViewById(R.id.btnMenuLeft).setOnClickListener(
				new OnClickListener() { // 返回
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The search goes through the handler rather than calling search directly; the trimmed
		// text is never null, so case 4 always reaches search, even for an empty string.
		findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = ((EditText) findViewById(R.id.et_searchText)).getText().toString().trim();
				handler.sendMessage(msg);
			}
		});
		
		this.refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.lv);
		this.listView = this.refreshListView.getRefreshableView();

		// The ListView shows this view whenever the adapter has no rows, including before the
		// first search.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.searchuser_forvip_empty, listView, false);
		this.listView.setEmptyView(emptyView);
		this.adapter = new SearchResultAdapter();
		this.listView.setAdapter(this.adapter);
		this.refreshListView.setOnRefreshListener(this.refreshListener);
		this.refreshListView.setOnLoadMoreListener(this.loadMoreListener);

		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 300);
	}


	/**
	 * Keeps the rows in one list that replaceItems resets and appendItems extends; both notify the
	 * ListView, so they must run on the main thread, where the handler calls them.
	 */
	class SearchResultAdapter extends BaseAdapter {
		ImageLoader imageLoader;
		ArrayList<UserInfo2> items = new ArrayList<UserInfo2>();
		LayoutInflater inflater;

		@Override
		public int getCount() {
			if (this.items == null)
				return 0;
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getItemAt(position);
		}

		public SearchResultAdapter() {
			this.imageLoader = new ImageLoader(ActUserSearchForVip.this, AppConstants.CacheType.HEAD_CACHE);
			this.inflater = LayoutInflater.from(ActUserSearchForVip.this);
		}

		public void replaceItems(ArrayList<UserInfo2> items) {
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}

		public void appendItems(ArrayList<UserInfo2> items) {
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}

		/**
		 * Out-of-range positions give null instead of throwing; getView then leaves that row's
		 * fields as they were.
		 */
		public UserInfo2 getItemAt(int position) {
			if (position < 0 || position >= items.size())
				return null;
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so each badge's visibility is set again below
			// to keep an earlier user's badges from showing.
			View view = convertView;
			if (view == null) {
				view = this.inflater.inflate(R.layout.searchuser_forvip_result_item,
						parent, false);
			}
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView isvip = (ImageView) view.findViewById(R.id.isvip);			
			ImageView daren = (ImageView) view.findViewById(R.id.isdaren);
			ImageView dashi = (ImageView) view.findViewById(R.id.isdashi);
			ImageView head = (ImageView) view.findViewById(R.id.head);
			TextView fansCount = (TextView) view.findViewById(R.id.fans_count);
			TextView postCount = (TextView) view.findViewById(R.id.post_count);
			
			ImageView actionButton = (ImageView) view.findViewById(R.id.btn_action);
			
			UserInfo2 userInfo = this.getItemAt(position);
			if (userInfo != null) {
				name.setText(userInfo.name2);
				// sex: 2=女
				if ("2".equals(userInfo.sex2)) {
					// The sex colour is set first so that the VIP branch below can override it
					// with orange.
					name.setTextColor(getResources().getColor(R.color.color_female));
				} else {
					name.setTextColor(getResources().getColor(R.color.color_male));
				}
				
				// 粉丝数和帖子数
				fansCount.setText(String.format(getString(R.string.search_fans_count_format), userInfo.fans));
				postCount.setText(String.format(getString(R.string.search_post_count_format), userInfo.postCount));
				
				actionButton.setTag(userInfo);
				actionButton.setOnClickListener(actionClickListener);
				
				// 用户头像
				if (userInfo.ossThumb != null && !TextUtils.isEmpty(userInfo.ossThumb.url)) {
					this.imageLoader.display(userInfo.ossThumb.url,
							head,
							this.imageLoader.new DisplayOptions(
									R.drawable.default_head, 0, 0,
									userInfo.ossThumb.etag));
				} else if (userInfo.ossHead != null && !TextUtils.isEmpty(userInfo.ossHead.url)) {
					this.imageLoader.display(userInfo.ossHead.url,
							head,
							this.imageLoader.new DisplayOptions(
									R.drawable.default_head, 0, 0,
									userInfo.ossHead.etag));
				} else {
					head.setImageResource(R.drawable.default_head);
				}

				// 皇冠, vip信息
				if ("1".equals(userInfo.isVip)) {
					// VIP会员
					String vip_type = userInfo.vipLevel;
					// Levels "0" and "1" share the same badge.
					if("0".equals(vip_type)){
						isvip.setImageResource(R.drawable.vip1_0);
					}else if("1".equals(vip_type)){
						isvip.setImageResource(R.drawable.vip1_0);
					}else if("2".equals(vip_type)){
						isvip.setImageResource(R.drawable.vip2_0);
					}else if("3".equals(vip_type)){
						isvip.setImageResource(R.drawable.vip3_0);
					}else if("4".equals(vip_type)){
						isvip.setImageResource(R.drawable.vip4_0);
					}
					name.setTextColor(getResources().getColor(R.color.vip_orange_color));
					isvip.setVisibility(View.VISIBLE);
					// The head view's tag is "vip" for VIP rows and null for all others.
					head.setTag("vip");
				} else {
					head.setTag(null);
					isvip.setVisibility(View.GONE);
				}

				// 达人信息
				if ("1".equals(userInfo.isDaren)) {
					daren.setVisibility(View.VISIBLE);
				} else {
					daren.setVisibility(View.GONE);
				}

				// 大师信息
				if (TextUtils.isEmpty(userInfo.isExpert)) {
					dashi.setVisibility(View.GONE);
				} else {
					dashi.setVisibility(View.VISIBLE);
				}
			}
			// The user, or null, goes on the row's tag so itemClickListener can read it back.
			view.setTag(userInfo);
			view.setOnClickListener(itemClickListener);
			return view;
		}

	}

	/**
	 * Opens the tapped user's profile, passing userPk2 as "upk".
	 */
	public OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UserInfo2 item = (UserInfo2) v.getTag();
			Intent intent = new Intent();
			intent.setClass(ActUserSearchForVip.this, ActViewUser.class);
			intent.putExtra("upk", item.userPk2);
			startActivity(intent);
		}
	};

	/**
	 * Carries one page from the worker to the handler: total is the server's hit count and items
	 * holds the parsed users.
	 */
	class SearchResult {
		int total = 0;
		ArrayList<UserInfo2> items = new ArrayList<UserInfo2>();
	}

	/**
	 * Static with a weak reference, so queued messages do not hold the activity. What 4 starts a
	 * search, 5 and 8 deliver results, and 6, 118 and 119 report failures.
	 */
	static class SearchHandler extends Handler {

		WeakReference<ActUserSearchForVip> activityRef;

		SearchHandler(ActUserSearchForVip activity) {
			this.activityRef = new WeakReference<ActUserSearchForVip>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActUserSearchForVip activity = this.activityRef.get();
			switch (msg.what) {
			case 4: { // 按关键字搜索
				// A null keyword reaches case 5 with no result, which only ends the refresh
				// animation and hides the progress dialog.
				if (msg.obj == null) {
					this.sendEmptyMessage(5);
				} else {
					activity.search((String) msg.obj);
				}
				break;
			}
			case 5: { // 搜索结果
				if (msg.obj != null) {
					SearchResult result = (SearchResult) msg.obj;
					TextView search_count_desc = (TextView) activity.findViewById(R.id.search_count_desc);
					// Shows the server's total, not the list size; for example, a first page of 20
					// users with total 57 displays 57.
					search_count_desc.setText(activity.getString(R.string.search_count_format, result.total+""));
					activity.refreshListView.setVisibility(View.VISIBLE);
					// Case 5 replaces the list and case 8 appends to it; otherwise the two cases
					// are the same.
					activity.adapter.replaceItems(result.items);
				}
				activity.refreshListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			}
			case 6: // 请求失败
				activity.refreshListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				// A null obj comes from the exception path in requestSearch, which sends no text,
				// so the default message is shown instead.
				if (msg.obj == null)
					ToastUtil.showToastResId(activity,
							R.string.request_failed_2);
				else
					ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			case 7: { // 加载更多
				activity.loadMore();
				break;
			}
			case 8: { // 加载更多的结果
				if (msg.obj != null) {
					SearchResult result = (SearchResult) msg.obj;
					TextView search_count_desc = (TextView) activity.findViewById(R.id.search_count_desc);
					search_count_desc.setText(activity.getString(R.string.search_count_format, result.total+""));
					activity.refreshListView.setVisibility(View.VISIBLE);
					activity.adapter.appendItems(result.items);
				}
				activity.refreshListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			}
			case 118: { // 无效请求
				activity.refreshListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			}
			case 119: { // 未登录或已注销
				activity.refreshListView.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				// The whole message, with the server's rspMsg in obj, goes to the logout dialog.
				UserSession.logoutWithDialog(activity, msg);
				break;
			}
			}
		}
	}

	boolean loading = false;
	/**
	 * Shows the progress dialog and requests the next page on a worker thread. Results arrive as
	 * message 8 and failures as 6. Calls made while a page is loading are ignored.
	 */
	public void loadMore() {
		if (!loading) {
			loading = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
			new Thread(){
				public void run() {
					// The second argument is the number of rows shown, as the other lists send it.
					// With 20 rows loaded it sends "20", while a fresh search sends "0".
					requestSearch(keyword, String.valueOf(adapter.items.size()),
										8,
										6);
					// Cleared only after requestSearch has sent its message, so a second load-more
					// cannot start until the first request has finished.
					loading = false;
				};
			}.start();
		}
	}

	/**
	 * Stores the keyword, then fetches from count "0" on a worker thread. Results arrive as
	 * message 5, which replaces the list, and failures arrive as 6.
	 */
	public void search(String keyword) {
		if (!this.searching) {
			this.searching = true;
			this.keyword = keyword;
			ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
			new Thread() {
				public void run() {
					requestSearch(ActUserSearchForVip.this.keyword, "0",
										5,
										6);
					searching = false;
				};
			}.start();
		}

	}
	
	/**
	 * search接口
	 * 
	 * @param keyWord 关键字
	 * @param count 数量
	 * @param success 成功时发送的消息
	 * @param failed 失败时发送的消息
	 */
	final void requestSearch(String keyWord, String count, int success,
			int failed) {
		// One Message serves every outcome; each exit sets what and obj before that path's single
		// send.
		Message msg = Message.obtain();
		try {
			JSONObject req = new JSONObject();
			// The session's user id, the device id and the token go with every request;
			// "deviceType" is always "1".
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(ActUserSearchForVip.this));
			req.put("token", UserSession.getToken());
			req.put("keyword", keyWord);
			req.put("count", count);

			String url = ApiEndpoints.searchUrl();
			JSONObject response = HttpClient.request(url, "POST", req);
			// A missing code reads as "-1", so a reply without one is treated as an invalid
			// request (118), not as the caller's failed code.
			if (!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))) {
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			// An absent ret parses as an empty object; its state then defaults to "0" and lands in
			// the failed branch below.
			String ret = JsonUtil.getStringOrDefault(response, "ret", "{}");
			JSONObject result = new JSONObject(ret);
			SearchResult sr = new SearchResult();
			/**
			 * result.state: 1 成功, -1 未登录或已注销, 其他为失败
			 */
			String state = JsonUtil.getStringOrDefault(result, "state", "0");
			// State "-1" goes to 119 whatever the caller passed. Any state other than "1" goes to
			// the caller's failed code, with the server's rspMsg or a default text.
			if ("-1".equals(state)) {
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			} else if (!"1".equals(state)) {
				msg.what = failed;
				msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg",
								getString(R.string.request_failed_2));
				handler.sendMessage(msg);
				return;
			}

			if (!result.isNull("total")) {
				// total is read through toString, so it parses whether the server sends a number
				// or a string; a non-numeric value throws into the catch and reports failure.
				sr.total = Integer.parseInt(result.get("total").toString());
			}
			if (!result.isNull("data")) {
				JSONArray array = result.getJSONArray("data");
				int len = array.length();
				for (int i = 0; i < len; ++i) {
					JSONObject jobj = array.getJSONObject(i);
					// Each array element becomes one UserInfo2; an element that is not an object
					// throws, and the whole page is then reported as failed.
					UserInfo2 item = new UserInfo2(jobj);
					sr.items.add(item);
				}
			}
			msg.what = success;
			msg.obj = sr;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = failed;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page tag is used on resume and on pause.
		WebUtils.markLoad(this, "search-ActSearchCircle");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "search-ActSearchCircle");
	}
	
	/**
	 * Only VIPs can be returned. The user goes back as JSON under "userinfo" with result -1, which
	 * is Activity.RESULT_OK, and the screen closes. Others get a toast and the screen stays open.
	 */
	private OnClickListener actionClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserInfo2 item = (UserInfo2) v.getTag();
			if(!"1".equals(item.isVip)){
				//非会员
				ToastUtil.showToastText(ActUserSearchForVip.this, "他不是会员哦");
			}else{
				final Intent intent = new Intent();
				intent.putExtra("userinfo", item.toJson());
				setResult(-1, intent);
				finish();
			}			
		}
	};
}
