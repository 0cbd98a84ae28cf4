/*
 * A user search screen: the search button posts the typed keyword to a Handler, which starts a
 * worker thread that sends the keyword and an offset to the search endpoint and posts a parsed
 * page back. Pulling the list loads the next page, using the current row count as the offset. On
 * the main thread the handler replaces or appends adapter rows, updates the count text and closes
 * the progress dialog. Each row's follow button starts an AsyncTask that posts to the attention
 * endpoint and patches that row's follow state and fan count. The volatile flags searching and
 * loadingMore are shared between threads and keep two requests of the same kind from running at
 * once.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.components.stay.pull.lib.PullToRefreshBase;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSearchCircle extends BaseActvity {
	/**
	 * Follow handler, set on rows whose rel marks them as not followed. After the debounce and
	 * login check, it refuses to follow the current user and otherwise starts AttentionTask.
	 */
	class AttentionListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// The last click time is kept under a keyed tag, so the plain tag stays free for the
			// row data. For example, clicks at 1000 ms and 1400 ms are 400 ms apart, so the second
			// one returns here.
			Long lastTime = (Long)v.getTag(R.id.tag_data_first);
			long now = System.currentTimeMillis();
			if(lastTime!=null && now - lastTime<600){
				//if the two clicks are too close... ignore the second one
				return;
			}
			v.setTag(R.id.tag_data_first, System.currentTimeMillis());
			
			// checkLogin has already shown the login dialog when this returns false.
			if(!checkLogin()){
				return;
			}
			
			// The plain tag is the row's UserInfo2, set in getView().
			UserInfo2 ui = (UserInfo2)v.getTag();
			if(ui!=null){
				if(UserSession.getUserId().equals(ui.userPk2)){
					ToastUtil.showToastResId(ActSearchCircle.this, R.string.msg_not_self_att);
				}else{
					new AttentionTask().execute(ui);
				}
			}
		}
		
	}
	
	/**
	 * Unfollow handler, set on rows already followed. It uses the same debounce and login check
	 * but has no self check.
	 */
	class CancelAttentionListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			Long lastTime = (Long)v.getTag(R.id.tag_data_first);
			long now = System.currentTimeMillis();
			if(lastTime!=null && now - lastTime<600){
				//if the two clicks are too close... ignore the second one
				return;
			}
			v.setTag(R.id.tag_data_first, System.currentTimeMillis());
			
			if(!checkLogin()){
				return;
			}
			UserInfo2 ui = (UserInfo2)v.getTag();
			if(ui!=null){
				new CancelAttentionTask().execute(ui);
			}
		}
	}
	
	/**
	 * getView sets this on every row button while nobody is logged in, replacing the follow or
	 * unfollow listener. Its debounce uses the separate tag key tag_data_last_time.
	 */
	class LoginPromptListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 限制重复点击
			Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
			if ((lastTime != null)
					&& ((System.currentTimeMillis() - lastTime) < 600)) {
				// ignore second click
				return;
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

			showLoginDialog();
		}
	}
	
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that builds the
	 * activity. Worker threads post results to it, and the weak reference lets a finished activity
	 * be collected while messages are still queued.
	 */
	static class MessageHandler extends Handler {
		WeakReference<ActSearchCircle> activityRef;
		
		MessageHandler(ActSearchCircle activity) {
			activityRef = new WeakReference<ActSearchCircle>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActSearchCircle activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			// Each result case calls refreshList.onRefreshComplete() and dismisses the progress dialog, so the
			// dialog shown by search() or loadMore() closes on every outcome.
			switch(msg.what){
			// Sent by the search button with the keyword as obj. A null keyword is treated as an
			// empty first-page completion.
			case 4: // 开始搜索
				if(msg.obj != null){
					String keyword = (String)msg.obj;
					activity.search(keyword);
				}else{
					sendEmptyMessage(5);
				}
				break;
			// First-page result: the rows are replaced rather than appended.
			case 5: // 搜索完成
				if(msg.obj != null){
					SearchResult result = (SearchResult)msg.obj;
					TextView countDesc = (TextView)activity.findViewById(R.id.search_count_desc);
					countDesc.setText(activity.getString(R.string.search_count_format, result.totalCount + "" ));
					activity.refreshList.setVisibility(View.VISIBLE);
					activity.resultAdapter.setItems(result.items);
				}
				activity.refreshList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// Sent by the pull-to-refresh listener.
			case 7: // 加载更多
				activity.loadMore();
				break;
			case 8: // 加载更多完成
				if(msg.obj != null){
					SearchResult result = (SearchResult)msg.obj;
					// A page is appended only if it belongs to the current keyword and list length.
					if(TextUtils.equals(result.keyword, activity.keyword)
							&& (activity.resultAdapter.getCount() + "").equals(result.offset)){
						TextView countDesc = (TextView)activity.findViewById(R.id.search_count_desc);
						countDesc.setText(activity.getString(R.string.search_count_format, result.totalCount + "" ));
						activity.refreshList.setVisibility(View.VISIBLE);
						activity.resultAdapter.appendItems(result.items);
					}
				}
				activity.refreshList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// obj holds the server's rspMsg, or is null when requestSearch caught an exception.
			case 6: // 请求失败
				activity.refreshList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				if(msg.obj==null){
					ToastUtil.showToastResId(activity, R.string.request_failed_2);
				}else{
					ToastUtil.showToastText(activity, (String)msg.obj);
				}
				break;
			// The server reported state "-1". The whole Message, with rspMsg in obj, is passed to
			// the logout dialog.
			case 119: // 登录失效
				activity.refreshList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(activity, msg);
				break;
			// The HTTP-level code was not "200". obj is the invalid-request text.
			case 118: // 无效请求
				activity.refreshList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity,(String)msg.obj);
				break;
			}
		}
	}
	/**
	 * Holds one page of results. keyword and offset echo the request so that case 8 can reject
	 * pages that no longer fit the list.
	 */
	class SearchResult{
		int totalCount = 0;
		ArrayList<UserInfo2> items = new ArrayList<UserInfo2>();
		String keyword;
		String offset;

		public SearchResult() {
		}
	}
	
	class CancelAttentionTask extends AsyncTask<UserInfo2, Void, UserInfo2> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogUtil.showProgressDialog(ActSearchCircle.this, R.string.progress_title,R.string.progress_message_dealing);
		}

		@Override
		protected UserInfo2 doInBackground(UserInfo2... params) {

			return cancelAttention(params);
		}

		@Override
		protected void onPostExecute(UserInfo2 result) {
			onCancelResult(result);
		}

		/**
		 * Sends actionType "0". It succeeds only when code is "200" and ret.state is "1". It then
		 * sets rel to "0" and lowers fans by one, never below zero: "3" becomes "2", "0" stays "0"
		 * and empty becomes "0". Any other reply or exception returns null.
		 */
		protected UserInfo2 cancelAttention(UserInfo2... userbeans){

			JSONObject body = new JSONObject();
			try {
				body.put("upk", UserSession.getUserId());
				body.put("deviceType", "1");
				body.put("deviceId", DeviceUtils.getDeviceId(ActSearchCircle.this));
				body.put("token", UserSession.getToken());
				// params[0] is the row's own UserInfo2. It is changed here, and onCancelResult then
				// copies the changes into the matching row by upk.
				body.put("toUpk", userbeans[0].userPk2);
				body.put("actionType", "0");
				JSONObject response = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", body);
				//解析返回结果
				String code = JsonUtil.getStringOrDefault(response, "code", "{}");
				if ("200".equals(code)) {
					String result = JsonUtil.getStringOrDefault(response, "ret", "{}");
					JSONObject jobj = new JSONObject(result);
					String resultCode = jobj.getString("state");
					if("1".equals(resultCode)){

						//如果取消关注成功，修改该用户的关注状态和粉丝数
						userbeans[0].rel = "0";
						String fesCountStr = userbeans[0].fans;
						if(TextUtils.isEmpty(fesCountStr)){
							fesCountStr = "0";
						}else{
							// A non-numeric fans value throws here. The catch below then returns
							// null and the user sees a failure toast.
							int fesCount = Integer.parseInt(fesCountStr) - 1;
							if(fesCount<0){
								fesCount = 0;
							}
							fesCountStr = (fesCount+"");
						}
						userbeans[0].fans = fesCountStr;
						
						return userbeans[0];
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread. A null bean means the request failed, so only the toast is
		 * shown.
		 */
		protected void onCancelResult(UserInfo2 bean){
			ProgressDialogUtil.dismissProgressDialog();
			if(bean!=null){
				ToastUtil.showToastText(ActSearchCircle.this, "取消关注成功");
				bean.rel = "0";
				resultAdapter.updateItem(bean);
			}else{
				ToastUtil.showToastResId(ActSearchCircle.this, R.string.att_action_fail);
			}
		}
	}
	
	/**
	 * Mirror of CancelAttentionTask that follows instead of unfollowing.
	 */
	class AttentionTask extends AsyncTask<UserInfo2, Void, UserInfo2> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogUtil.showProgressDialog(ActSearchCircle.this, R.string.progress_title,R.string.progress_message_dealing);
		}

		@Override
		protected UserInfo2 doInBackground(UserInfo2... params) {

			return attention(params);
		}

		@Override
		protected void onPostExecute(UserInfo2 result) {
			onAttentionResult(result);
		}

		/**
		 * Sends actionType "1". On success it sets rel to "1" and raises fans by one: "4" becomes
		 * "5" and empty becomes "1". The same null-on-failure rule applies.
		 */
		protected UserInfo2 attention(UserInfo2... userbeans){

			JSONObject body = new JSONObject();
			try {
				body.put("upk", UserSession.getUserId());
				body.put("deviceType", "1");
				body.put("deviceId", DeviceUtils.getDeviceId(ActSearchCircle.this));
				body.put("token", UserSession.getToken());
				body.put("toUpk", userbeans[0].userPk2);
				body.put("actionType", "1");
				JSONObject response = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", body);
				//解析返回结果
				String code = JsonUtil.getStringOrDefault(response, "code", "{}");
				if ("200".equals(code)) {
					String result = JsonUtil.getStringOrDefault(response, "ret", "{}");
					JSONObject jobj = new JSONObject(result);
					String resultCode = jobj.getString("state");
					if("1".equals(resultCode)){
						//如果关注成功，修改该用户的关注状态和粉丝数
						userbeans[0].rel = "1";
						String fesCountStr = userbeans[0].fans;
						if(TextUtils.isEmpty(fesCountStr)){
							fesCountStr = "1";
						}else{
							fesCountStr = (Integer.parseInt(fesCountStr) + 1)+"";
						}
						userbeans[0].fans = fesCountStr;
						
						return userbeans[0];
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		protected void onAttentionResult(UserInfo2 bean){
			ProgressDialogUtil.dismissProgressDialog();
			if(bean!=null){
				ToastUtil.showToastText(ActSearchCircle.this, "关注成功");
				bean.rel = "1";
				resultAdapter.updateItem(bean);
			}else{
				ToastUtil.showToastResId(ActSearchCircle.this, R.string.att_action_fail);
			}
		}
	}

	/**
	 * Its items list is created once and never replaced. setItems and appendItems change it in
	 * place, then notify the ListView.
	 */
	class ResultAdapter extends BaseAdapter {
		ImageLoader imageLoader;
		ArrayList<UserInfo2> items;
		LayoutInflater inflater;

		public ResultAdapter() {
			imageLoader = new ImageLoader(ActSearchCircle.this, AppConstants.CacheType.HEAD_CACHE);
			items = new ArrayList<UserInfo2>();
			inflater = LayoutInflater.from(ActSearchCircle.this);
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setItems(ArrayList<UserInfo2> items) {
			this.items.clear();
			this.items.addAll(items);

			notifyDataSetChanged();
		}
		public void appendItems(ArrayList<UserInfo2> items){
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Returns null for an out-of-range index instead of throwing.
		 */
		public UserInfo2 getItemAt(int idx) {
			if (idx < 0 || idx >= items.size()) {
				return null;
			}
			return items.get(idx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.searchcircle_result_item, parent, false);
			}

			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView isvip = (ImageView) convertView.findViewById(R.id.isvip);
			ImageView isdaren = (ImageView) convertView.findViewById(R.id.isdaren);
			ImageView isdashi = (ImageView) convertView.findViewById(R.id.isdashi);
			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			TextView fans_count = (TextView) convertView.findViewById(R.id.fans_count);
			TextView post_count = (TextView) convertView.findViewById(R.id.post_count);
			ImageView btn_action = (ImageView) convertView.findViewById(R.id.btn_action);

			UserInfo2 item = getItemAt(position);
			if (item != null) {
				name.setText(item.name2);
				if ("2".equals(item.sex2)) {
					name.setTextColor(getResources().getColor(R.color.color_female));
				} else {
					name.setTextColor(getResources().getColor(R.color.color_male));
				}

				fans_count.setText(String.format(getString(R.string.search_fans_count_format), item.fans));
				post_count.setText(String.format(getString(R.string.search_post_count_format), item.postCount));
				
				btn_action.setTag(item);
				// An empty rel or "0" counts as not followed. Any other value shows the followed
				// icon and wires unfollow.
				if(!TextUtils.isEmpty(item.rel) && !"0".equals(item.rel)){
					btn_action.setImageResource(R.drawable.alread_atte);
					btn_action.setOnClickListener(cancelListener);
				}else{
					btn_action.setImageResource(R.drawable.add_atte);
					btn_action.setOnClickListener(attentionListener);
				}
				
				// This check comes after the follow wiring, so while logged out the icon still
				// shows the follow state but a click only prompts for login.
				if(!UserSession.isLoggedIn()){
					btn_action.setOnClickListener(loginListener );
				}
				
				
				// 设置头像
				if(item.ossThumb != null && !TextUtils.isEmpty(item.ossThumb.url)){
					imageLoader.display(item.ossThumb.url, head, imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, item.ossThumb.etag));
				}else if(item.ossHead!=null && !TextUtils.isEmpty(item.ossHead.url)){
					imageLoader.display(item.ossHead.url, head, imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, item.ossHead.etag));
				}else{
					head.setImageResource(R.drawable.default_head);
				}// 如果是vip
				// Levels "0" and "1" share one icon. Any other level leaves the icon unchanged.
				// The orange VIP colour overrides the colour chosen from sex above.
				if ("1".equals(item.isVip)) {

					String vipLevel = item.vipLevel;

					if ("0".equals(vipLevel)) {
						isvip.setImageResource(R.drawable.vip1_0);
					} else if ("1".equals(vipLevel)) {
						isvip.setImageResource(R.drawable.vip1_0);
					} else if ("2".equals(vipLevel)) {
						isvip.setImageResource(R.drawable.vip2_0);
					} else if ("3".equals(vipLevel)) {
						isvip.setImageResource(R.drawable.vip3_0);
					} else if ("4".equals(vipLevel)) {
						isvip.setImageResource(R.drawable.vip4_0);
					}
					name.setTextColor(getResources().getColor(R.color.vip_orange_color));

					isvip.setVisibility(View.VISIBLE);
					//vip标志的点击事件
					isvip.setOnClickListener(VipClickListener.create(ActSearchCircle.this));
					head.setTag("vip");
				} else {
					// 如果不是vip，隐藏相关UI
					isvip.setVisibility(View.GONE);
					head.setTag(null);
				}
				
				// 如果是达人
				if ("1".equals(item.isDaren)) {
					isdaren.setVisibility(View.VISIBLE);
				} else {
					isdaren.setVisibility(View.GONE);
				}
				// 如果有大师称号
				if (!TextUtils.isEmpty(item.isExpert)) {
					isdashi.setVisibility(View.VISIBLE);
				} else {
					isdashi.setVisibility(View.GONE);
				}
			}		
			
			// item may be null here when the position is out of range.
			convertView.setTag(item);
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}
		

		/**
		 * Matches rows by userPk2 and copies only rel and fans. It stops at the first match and
		 * does nothing when no row matches.
		 */
		public void updateItem(UserInfo2 bean) {
			for(int i=0;i<items.size();i++){
				UserInfo2 temp = items.get(i);
				if(temp.userPk2.equals(bean.userPk2)){
					temp.rel = bean.rel;
					temp.fans = bean.fans;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	private ListView listView;
	private PullToRefreshListView refreshList;
	ResultAdapter resultAdapter;
	
	private AttentionListener attentionListener = new AttentionListener();
	
	
	private CancelAttentionListener cancelListener = new CancelAttentionListener();
	
	private LoginPromptListener loginListener = new LoginPromptListener();

	/**
	 * Request code for the login activity, checked again in onActivityResult.
	 */
	private final int loginRequestCode = 1;
	MessageHandler handler = new MessageHandler(this);
	String keyword;
	/**
	 * volatile because the main thread sets these flags and the worker threads clear them.
	 */
	volatile boolean searching = false;
	volatile boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchcircle);

		TextView title = (TextView) findViewById(R.id.menu_title);
		title.setText(R.string.faxian_search_name);

		findViewById(R.id.btnMenuLeft).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnSearch).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText searchInput = (EditText) findViewById(R.id.search_input);
				String key = searchInput.getText().toString();
				if (!TextUtils.isEmpty(key)) {
					// An empty input sends nothing. A non-empty keyword goes through the handler
					// as message 4 instead of calling search directly.
					handler.sendMessage(handler.obtainMessage(4, key));//搜索
				}
			}
		});

		refreshList = (PullToRefreshListView) findViewById(R.id.lv);
		listView = refreshList.getRefreshableView();
		// The ListView shows this layout whenever the adapter has zero rows.
		View empty = LayoutInflater.from(this).inflate(R.layout.searchcircle_empty, listView, false);
		listView.setEmptyView(empty);

		resultAdapter = new ResultAdapter();
		listView.setAdapter(resultAdapter);
		refreshList.setOnLoadMoreListener(refreshListener);
		// Delayed 300 ms so the input can take focus and show the soft keyboard once the layout is
		// up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EditText input = (EditText) findViewById(R.id.search_input);
				if (input != null) {
					input.requestFocus();

					InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 300);
	}

	private PullRefreshListeners.OnRefreshListener refreshListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(7);
		}

	};

	/**
	 * Uses the keyword from the last search and the current row count as the offset, and reports
	 * through messages 8 and 6. A call while a load is running returns at once.
	 */
	public void loadMore() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

		Thread thread = new Thread() {
			@Override
			public void run() {
				requestSearch(keyword, resultAdapter.getCount() + "", 8, 6);
				// Cleared only after requestSearch returns, which is after its result message has
				// been sent.
				loadingMore = false;
			}
		};// search more
		thread.start();
	}

	/**
	 * Stores the keyword for later loadMore calls and always asks for offset "0", reporting
	 * through messages 5 and 6.
	 */
	public void search(String keyword) {
		if (searching) {
			return;
		}
		searching = true;
		this.keyword = keyword;
		ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

		Thread thread = new Thread() {
			@Override
			public void run() {
				requestSearch(ActSearchCircle.this.keyword, "0", 5, 6);
				searching = false;
			}
		};
		thread.start();
	}

	/**
	 * 请求搜索服务器获取搜索结果集
	 * @param doneWhat 请求成功时发送此消息
	 * @param doneEmptyWhat 请求失败时发送此消息
	 */
	final void requestSearch(String keyword, String offsetCount, int doneWhat, int doneEmptyWhat) {
		// Runs on a worker thread and sends exactly one message to the handler on every path.
		Message msg = Message.obtain();
		try {
			JSONObject params = new JSONObject();//发送数据
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("keyword", keyword);

			params.put("count", offsetCount);
			JSONObject json = HttpClient.request(ApiEndpoints.searchUrl(),	"POST", params);

			// A missing code defaults to "-1", so it takes the 118 path below.
			String code = JsonUtil.getStringOrDefault(json, "code", "-1");
			if(!"200".equals(code)) {
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}
			String strRet = JsonUtil.getStringOrDefault(json, "ret", "{}");
			JSONObject ret = new JSONObject(strRet);
			SearchResult result = new SearchResult();
			result.keyword = keyword;
			result.offset = offsetCount;
			String resultCode = JsonUtil.getStringOrDefault(ret, "state", "0");
			// Inside a 200 reply, state "-1" means an expired login (message 119). Any state other
			// than "1" sends doneEmptyWhat with rspMsg or the generic failure text.
			if ("-1".equals(resultCode)) {
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}else if (!"1".equals(resultCode)) {
				msg.what = doneEmptyWhat;
				msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msg);
				return;
			}
			if (!ret.isNull("total")) {
				// total is read through toString, so both a JSON number and a numeric string
				// parse.
				result.totalCount = Integer.parseInt(ret.get("total").toString());
			}

			if (!ret.isNull("data")) {
				JSONArray datas = ret.getJSONArray("data");
				int size = datas.length();
				for (int i = 0; i < size; i++) {
					UserInfo2 item = new UserInfo2(datas.getJSONObject(i));
					result.items.add(item);
				}
			}
			msg.what = doneWhat;
			msg.obj = result;
			handler.sendMessage(msg);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only through the catch, so obj stays null and the handler shows the generic
		// failure text.
		msg.what = doneEmptyWhat;
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns true when logged in. Otherwise it shows the login dialog and returns false, so
	 * callers just return.
	 */
	public boolean checkLogin() {
		if (!UserSession.isLoggedIn()) {
			showLoginDialog();
			return false;
		}
		return true;
	}
	
	private void showLoginDialog() {
		// The cancel button has no listener, so it only closes the dialog.
		DialogUtils.showResTwoButtonDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips, R.string.dlg_btn_to_login,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						gotoLogin();
					}
				}, R.string.cancel, null);
	}
	
	final void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		// The result comes back through onActivityResult with loginRequestCode.
		startActivityForResult(intent, loginRequestCode);
	}
	
	/**
	 * Debounced the same way as the follow listeners. Both branches open the user view with the
	 * row's upk.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Long lastTime = (Long) v.getTag(R.id.tag_data_first);
			long now = System.currentTimeMillis();
			if ((lastTime != null) && (now - lastTime) < 600) {
				return;
			}

			v.setTag(R.id.tag_data_first, System.currentTimeMillis());

			UserInfo2 ui = (UserInfo2) v.getTag();
			if (UserSession.getUserId().equals(ui.userPk2)) {
				// 查看自己的信息
				Intent i = new Intent();
				i.setClass(ActSearchCircle.this, ActViewUser.class);
				i.putExtra("upk", ui.userPk2);
				startActivity(i);
			} else {
				Intent i = new Intent();
				i.setClass(ActSearchCircle.this, ActViewUser.class);
				i.putExtra("upk", ui.userPk2);
				startActivity(i);
			}
		};
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the login request is handled. A returned userBean JSON string is parsed, and the
		// matching row gets its rel and fans from it. A parse error is only printed.
		switch (requestCode) {
		case loginRequestCode:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if(data.hasExtra("userBean")){
						try {
							String userBeanString = data.getStringExtra("userBean");
							UserInfo2 userBean = new UserInfo2(userBeanString);
							resultAdapter.updateItem(userBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause both report under the same page name.
		WebUtils.markLoad((Context) this, "search-ActSearchCircle");
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this, "search-ActSearchCircle");
	}
}
