/*
 * Shows a pull-to-refresh list of articles. They are fetched from the server, merged into
 * table_secdomain and then read back from that table for display. Worker threads do the HTTP and
 * database work and report to the main-thread handler by message code. Code 4 refreshes the newest
 * page and 7 loads an older one. Codes 5 and 8 mean the database is updated: 5 leads to a reset
 * reload (2 then 3) and 8 to an append reload (0 then 1). Codes 6, 118 and 119 end a load with a
 * failure toast, a network error toast or a login-expiry dialog. onCreate starts the first refresh
 * 500 ms after launch, and tapping a row that has an htmlUrl opens it in ActWebView.
 */
package com.talvator.dgjqxc.act;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.Article;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;

import com.talvator.common.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小蜜书
 */
public class ActXiaomishu extends BaseActvity{
	private PullToRefreshListView pullList;
	private ListView listView;
	
	/**
	 * Holds the displayed rows. Its last item is the oldest loaded article, which loadMore uses as
	 * the paging cursor.
	 */
	ArticleAdapter adapter;
	
	/**
	 * Created on the activity's main thread, so handleMessage runs there and may touch views,
	 * which the worker threads must not do.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				loadLocalAppend();
				break;
			case 1:
				pullList.onRefreshComplete();
				// LocalQueryThread always puts an ArrayList<Article> in obj for codes 1 and 3.
				adapter.appendItems((ArrayList<Article>)msg.obj);
				// Scrolls 200 px over 100 ms to bring the appended rows into view.
				listView.smoothScrollBy(200, 100);
				ToastUtil.showToastResId(ActXiaomishu.this, R.string.page_rander_success);
				break;
			case 2:
				loadLocalReset();
				break;
			case 3:
				pullList.onRefreshComplete();
				adapter.replaceItems((ArrayList<Article>)msg.obj);
				ToastUtil.showToastResId(ActXiaomishu.this, R.string.page_rander_success);
				break;
			case 4:
				refresh();
				break;
			case 5:
				// Sent after fetchLatest stores the newest page; the list is reloaded from offset
				// 0 and replaced.
				handler.sendEmptyMessage(2);
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 6:
				pullList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				// Always shows the fixed failure text, whatever msg.obj holds.
				ToastUtil.showToastResId(ActXiaomishu.this, R.string.page_rander_failed);
				break;
			case 7:
				loadMore();
				break;
			case 8:
				// fetchOlder sends 8 on success, on an exception and when there is no last item,
				// so an append from the database runs in each of those cases.
				handler.sendEmptyMessage(0);
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 118:
				pullList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(ActXiaomishu.this, (String)msg.obj);
				break;
			case 119:
				pullList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				// msg.obj carries the server's rspMsg, or the login_expire text when it is absent.
				UserSession.logoutWithDialog(ActXiaomishu.this, msg);
				break;
			}
		};
	};
	private PullRefreshListeners.OnRefreshListener topRefreshListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(4);
		}
	};
	private PullRefreshListeners.OnRefreshListener bottomRefreshListener = new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 加载下一页
			handler.sendEmptyMessage(7);
		}
	};
	
	/**
	 * Guards against overlapping refreshes. A pull that arrives while one is running is dropped,
	 * and the flag clears when fetchLatest returns, which catches its own exceptions.
	 */
	private boolean refreshing = false;
	private void refresh(){
		if(!refreshing){
			refreshing = true;
			new Thread(){
				public void run(){
					fetchLatest();
					refreshing = false;
				};
			}.start();
		}
	}
	
	protected boolean loadingMore = false;// 是否已经提交加载下一页
	private void loadMore(){
		if(!loadingMore){
			loadingMore = true;
			new Thread(){
				public void run(){
					// With an empty list, getCount()-1 is -1, getItem returns null, and fetchOlder
					// sends 8 without a request, which leads to a local read from offset 0.
					fetchOlder(adapter.getItem(adapter.getCount()-1));
					loadingMore = false;
				};
			}.start();
		}
	}

	/**
	 * 拉取首页数据，并插入更新到DB
	 */
	protected void fetchLatest() {
		// Runs on a worker thread. A time of "0" asks for the first (newest) page.
		try{
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType","1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token",UserSession.getToken());
			params.put("time","0");//拿首页数据
			JSONObject json = HttpClient.request(ApiEndpoints.getSecListUrl(),"POST",params);
			
			// A missing code defaults to "-1", so any response without code "200" ends with
			// message 118.
			String cd = JsonUtil.getStringOrDefault(json, "code", "-1");
			if(!"200".equals(cd)){
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.page_network_error);
				handler.sendMessage(msg);
				return;
			}
			// "ret" holds JSON text that is parsed again. Without it the object is empty, the
			// state defaults to "0" and the method ends with message 6.
			JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));
			String state = JsonUtil.getStringOrDefault(data,"state", "0");
			if("-1".equals(state)){
			    Message msg0 = Message.obtain();
			    msg0.what = 119;
			    msg0.obj = JsonUtil.getStringOrDefault(data,"rspMsg", getString(R.string.login_expire));
			    handler.sendMessage(msg0);
			    return;
			}
			if("1".equals(state)){
				JSONArray arr = data.getJSONArray("data");
				if(arr != null) {
					int len = arr.length();
					DbManager dbm = DbManager.getInstance();
					String deleteSql = getString(R.string.secdomain_delete_old);
					// Rows matched by the secdomain_delete_old resource SQL are removed before the
					// new page is merged.
					dbm.delete("table_secdomain", deleteSql, null);

					for (int i = 0; i < len; i++) {
						JSONObject jo = arr.getJSONObject(i);

						String id = jo.getString("id");
						String title = jo.getString("title");
						String content = jo.getString("summary");
						long publishtimems = jo.getLong("pubtime");
						String time = jo.get("time").toString();//时间对比时用
						String url = jo.isNull("htmlUrl") ? null : jo.getString("htmlUrl");

						// Doubling quotes keeps the id inside the string literal; for example, id
						// a"b becomes where sec_id="a""b".
						String sql = "where sec_id=\""+id.replace("\"", "\"\"")+"\"";

						if (dbm.queryCount("table_secdomain", sql) > 0) {
							//update data
							ContentValues values = new ContentValues();
							values.put("title", title);
							values.put("summary", content);
							// The displayed pubtime is stored as yyyy-MM-dd, while the raw time
							// value is kept separately for paging comparisons.
							values.put("pubtime", DateUtils.formatTime(publishtimems,"yyyy-MM-dd"));
							values.put("time", time);
							values.put("htmlUrl", url);
							String where = "sec_id=?";
							String[] whereArgs = new String[]{id};
							dbm.update("table_secdomain", values, where, whereArgs);
						} else {

							//insert data
							ContentValues values = new ContentValues();
							values.put("title", title);
							values.put("summary", content);
							values.put("pubtime", DateUtils.formatTime(publishtimems,"yyyy-MM-dd"));
							values.put("time", time);
							values.put("sec_id", id);
							values.put("htmlUrl", url);
							dbm.insert("table_secdomain", values);

						}

						// Only the first array element is copied into the table_summary_tag row
						// tagged "sec", with its count reset to "0".
						if (i == 0) { // 保存最新替代内容，到推荐一级列表中

							JSONObject tagJson = new JSONObject();
							tagJson.put("title", title);
							tagJson.put("summary", content);
							tagJson.put("pubtime", time);
							tagJson.put("count", "0");

							ContentValues values = new ContentValues();
							values.put("data", tagJson.toString());
							String where = "tag=?";
							String[] whereArgs = new String[]{"sec"};
							dbm.update("table_summary_tag", values, where, whereArgs);
						}
					}
				}
				
				handler.sendEmptyMessage(5);
				return;
			}
			// Reached for any state other than "-1" or "1".
			Message msg1 = Message.obtain();
			msg1.what = 6;
			msg1.obj = JsonUtil.getStringOrDefault(data,"rspMsg", getString(R.string.page_request_failed));
			handler.sendMessage(msg1);
			return;
		}catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * 
	 * 查询此前较老的数据，并插入更新到DB
	 * @param lastItem  当前本地所有数据中最老的那条数据
	 */
	protected void fetchOlder(Article lastItem) {
		// Called with null when the list is empty; this skips the request and goes straight to a
		// local append.
		if(lastItem == null){
			handler.sendEmptyMessage(8);
			return;
		}
		try{
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType","1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token",UserSession.getToken());
			// The raw server time of the oldest loaded row serves as the paging cursor.
			params.put("time",lastItem.time);//当前最老的时间
			JSONObject json = HttpClient.request(ApiEndpoints.getSecListUrl(),"POST",params);
			
			String cd = JsonUtil.getStringOrDefault(json, "code", "-1");
			if(!"200".equals(cd)){
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.page_network_error);
				handler.sendMessage(msg);
				return;
			}
			JSONObject data = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));
			String state = JsonUtil.getStringOrDefault(data,"state", "0");
			if("-1".equals(state)){
			    Message msg0 = Message.obtain();
			    msg0.what = 119;
			    msg0.obj = JsonUtil.getStringOrDefault(data,"rspMsg", getString(R.string.login_expire));
			    handler.sendMessage(msg0);
			    return;
			}
			if(!"1".equals(state)){
				Message msg1 = Message.obtain();
				msg1.what = 6;
				msg1.obj = JsonUtil.getStringOrDefault(data,"rspMsg", getString(R.string.page_request_failed));
				handler.sendMessage(msg1);
				return;
			}
			JSONArray arr = data.getJSONArray("data");
			if(arr != null) {
				int len = arr.length();
				DbManager dbm = DbManager.getInstance();

				String deleteSql = getString(R.string.secdomain_delete_old_older);
				// Rows matched by the secdomain_delete_old_older resource SQL, bound to the cursor
				// time, are cleared before the older page is merged.
				dbm.delete("table_secdomain", deleteSql, new String[]{lastItem.time});

				for (int i = 0; i < len; i++) {
					JSONObject jo = arr.getJSONObject(i);

					String id = jo.getString("id");
					String title = jo.getString("title");
					String content = jo.getString("summary");
					long publishtimems = jo.getLong("pubtime");
					String time = jo.get("time").toString();
					String url = jo.isNull("htmlUrl") ? null : jo.getString("htmlUrl");

					String sql = "where sec_id=\""+id.replace("\"", "\"\"")+"\"";

					if (dbm.queryCount("table_secdomain", sql) > 0) {
						//update data
						ContentValues values = new ContentValues();
						values.put("title", title);
						values.put("summary", content);
						values.put("pubtime", DateUtils.formatTime(publishtimems,"yyyy-MM-dd"));
						values.put("time", time);
						values.put("htmlUrl", url);
						String where = "sec_id=?";
						String[] whereArgs = new String[]{id};
						dbm.update("table_secdomain", values, where, whereArgs);
					} else {

						//insert data
						ContentValues values = new ContentValues();
						values.put("title", title);
						values.put("summary", content);
						values.put("pubtime", DateUtils.formatTime(publishtimems,"yyyy-MM-dd"));
						values.put("time", time);
						values.put("htmlUrl", url);
						values.put("sec_id", id);
						dbm.insert("table_secdomain", values);


					}
				}
			}
			// Both success and a caught exception end with 8, so the local append runs in either
			// case.
			handler.sendEmptyMessage(8);
		} catch(Exception e){
			e.printStackTrace();
			handler.sendEmptyMessage(8);
		}
	}
	
	protected void loadLocalAppend(){
		// The offset is the current row count, so the read continues after the shown rows. For
		// example, with 20 rows shown it reads from offset 20 and appends (code 1).
		new LocalQueryThread(adapter.getCount(),1).start();
	}	
	
	protected void loadLocalReset(){
		// Reads from offset 0 and replaces the whole list (code 3).
		new LocalQueryThread(0,3).start();
	}

	private class LocalQueryThread extends Thread {
		private int offset;
		private int messageWhat;
		LocalQueryThread(int offset, int messageWhat){
			this.offset = offset;
			this.messageWhat = messageWhat;
		}
		
		@Override
		public void run() {
			// The offset is both formatted into the resource SQL and passed as a bound argument,
			// so either placeholder style in the resource gets the value.
			String sql = String.format(getResources().getString(R.string.secdomain_select), offset);
			ArrayList<Article> list = new ArrayList<Article>();
			Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[] { String.valueOf(offset) });
			if (cursor != null) {
				// Calls moveToFirst only on a non-empty cursor. An empty result still posts an
				// empty list, so an append adds nothing and a reset clears the list.
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					
					do{
						String id = cursor.getString(cursor.getColumnIndex("sec_id"));
						String title =cursor.getString(cursor.getColumnIndex("title"));
						String summary = cursor.getString(cursor.getColumnIndex("summary"));
						String pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
						String time = cursor.getString(cursor.getColumnIndex("time"));
						String url = cursor.getString(cursor.getColumnIndex("htmlUrl"));
						
						Article article = new Article(id, title, summary, time, pubTime, url);
						list.add(article);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			Message m = Message.obtain();
			m.what = messageWhat;
			m.obj = list;
			handler.sendMessage(m);
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsEvents.reportOperEnter(this);

		setContentView(R.layout.act_xiaomishu);
		((TextView) findViewById(R.id.titleName)).setText(R.string.channel_xiaomishu);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Created before the list is wired up; the first handler message that uses it comes 500 ms
		// later.
		adapter = new ArticleAdapter();
		pullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullList.setOnRefreshListener(topRefreshListener);
		pullList.setOnLoadMoreListener(bottomRefreshListener);
		listView = pullList.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				Article item = adapter.getItem(position);
				if(!TextUtils.isEmpty(item.htmlUrl)){
					Intent intent = new Intent();
					intent.setClass(ActXiaomishu.this,ActWebView.class);
					// For example, page.html becomes page.html?upk=7 for user 7, and page.html?a=1
					// becomes page.html?a=1&upk=7.
					String url	= item.htmlUrl.contains("?") ? item.htmlUrl + "&upk=" + UserSession.getUserId()
							: item.htmlUrl + "?upk=" + UserSession.getUserId();
					intent.putExtra("url",url);
					intent.putExtra("back",getString(R.string.channel_xiaomishu));
					intent.putExtra("title", item.title);
					intent.putExtra("shareDesc", item.summary);
					startActivity(intent);
				}
			}
		});
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the dialog and the refresh if the activity is already closing when the 500
				// ms delay ends.
				if (!isFinishing()) {
					ProgressDialogUtil.showProgressDialog(ActXiaomishu.this, R.string.page_loading_tip_title, R.string.page_loading_access_server_tip);
					handler.sendEmptyMessage(4);
				}
			}
		}, 500);
		

	}
	
	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same tag string as the markLoad call in onResume.
		WebUtils.markClick(this, "xiaomishu-ActXiaomishu");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "xiaomishu-ActXiaomishu");
	}
	
	class ArticleAdapter extends BaseAdapter{
		ArrayList<Article> items = new ArrayList<Article>();
		LayoutInflater inflater;

		ArticleAdapter() {
			inflater = LayoutInflater.from(ActXiaomishu.this);
		}
		
		public void appendItems(ArrayList<Article> datas){
			items.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void replaceItems(ArrayList<Article> datas){
			items.clear();
			items.addAll(datas);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Article getItem(int position) {
			// Returns null for any position out of range; loadMore relies on this when the list is
			// empty.
			return position<items.size() && position >=0 ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Article item = items.get(position);
			View v = convertView;
			// Reuses a recycled row view and inflates a new one only when none is supplied.
			if (v == null) {
				v = inflater.inflate(R.layout.act_xiaomishu_item, parent, false);
			}
			TextView title = (TextView) v.findViewById(R.id.article_title);
			TextView content = (TextView) v.findViewById(R.id.article_summary);
			TextView publishtime = (TextView) v.findViewById(R.id.article_tiem);
			View dot = v.findViewById(R.id.article_dot);
			title.setText(item.title);
			content.setText(item.summary);
			publishtime.setText(item.pubTime);
			// The dot is shown only on rows with an htmlUrl, which are the only rows that open a
			// page when tapped.
			if(!TextUtils.isEmpty(item.htmlUrl)){
				dot.setVisibility(View.VISIBLE);
			}else{
				dot.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
