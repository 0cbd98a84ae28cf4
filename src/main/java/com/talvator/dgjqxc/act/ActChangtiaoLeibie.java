/*
 * Shows a pull-to-refresh list of entries for one category, where each entry has a label, a flag,
 * a tag and zero or more images. Pull-down, resume and returning from login or VIP screens post
 * message 4, and pull-up or a footer tap post message 7. The handler runs refresh() or
 * loadMoreItems() on the main thread, and these start a worker thread that calls loadData() or
 * loadMore(). Those parse the server reply and post result or error messages back to UiHandler,
 * which updates LeibieAdapter and closes the progress dialog. The shared loading flag lets only
 * one request run at a time, and lastUpk/lastVip let onResume reload when the session changes.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.talvator.common.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 长条类别
 */
public class ActChangtiaoLeibie extends BaseActvity {
	/**
	 * Copied from the launching intent: title fills the header, type is sent with each request,
	 * logoUrl/logoEtag draw the same logo on every row, and isVip "1" turns off sharing in the
	 * image viewer.
	 */
	private String title,type,logoUrl,logoEtag,isVip;
	private PullToRefreshListView refreshList;
	private ListView listView=null;
	private View footerView;
	private LeibieAdapter adapter=null;
	/**
	 * Request codes that onActivityResult uses to tell the VIP page from the login page.
	 */
	private int requestCodeVip = 1;
	private int requestCodeLogin = 2;
	private UiHandler uiHandler;
	/**
	 * Copied into every parsed ImageRef.selected; true when the intent lacks the extra.
	 */
	private boolean showFromBottom=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lott_changtiao_leibie_act);
		// Created here on the main thread, so messages posted later from worker threads are
		// handled on the main thread.
		uiHandler=new UiHandler(this);
		
		//从上一个界面获取参数
		title=getIntent().getStringExtra("title");
		type=getIntent().getStringExtra("type");
		logoUrl=getIntent().getStringExtra("logoUrl");
		logoEtag=getIntent().getStringExtra("logoEtag");
		isVip=getIntent().getStringExtra("isVip");
		showFromBottom=getIntent().getBooleanExtra("showFromBottom", true);
		
		((TextView)findViewById(R.id.lott_header_title)).setText(title);
		findViewById(R.id.lott_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		refreshList = (PullToRefreshListView) findViewById(R.id.lott_changtiao_leibie_list_view);//下拉刷新上拉加载对象
		refreshList.setOnRefreshListener(pullDownListener); // 设置下拉刷新监听器
		refreshList.setOnLoadMoreListener(pullUpListener); // 设置上拉加载监听器
		
		listView=refreshList.getRefreshableView();
		adapter=new LeibieAdapter(this);
		// Inflated with listView as parent only for layout params, then kept hidden until the
		// adapter first holds items; tapping it loads the next page like a pull-up.
		footerView=LayoutInflater.from(this).inflate(R.layout.lott_changtiao_leibie_footer, listView,false);
		footerView.setVisibility(View.INVISIBLE);
		footerView.setOnClickListener(footerClickListener);
		// Added before setAdapter, which older ListView versions require for footers.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 页面统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "changtiaoleibie-ActChangtiaoLeibie");
	}
	/**
	 * 页面统计；用户或会员状态变化后重新加载
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "changtiaoleibie-ActChangtiaoLeibie");
		
		// Reloads when the user id or VIP state differs from the values refresh() last recorded;
		// before any refresh these are "" and false, so an empty id with no VIP triggers no load
		// here.
		if (!lastUpk.equals(UserSession.getUserId())) {
			ProgressDialogUtil.showProgressDialog(ActChangtiaoLeibie.this, R.string.changtiao_loading, R.string.dialog_title_loading);
			uiHandler.sendEmptyMessage(4);
		} else if (lastVip != UserSession.isVipUser()) {
			ProgressDialogUtil.showProgressDialog(ActChangtiaoLeibie.this, R.string.changtiao_loading, R.string.dialog_title_loading);
			uiHandler.sendEmptyMessage(4);
		}
	}
	/**
	 * Session snapshot taken in refresh(), read by onResume.
	 */
	String lastUpk="";
	boolean lastVip=false;
	/**
	 * Both listeners show the progress dialog first; the handler result or error cases dismiss it.
	 */
	private PullRefreshListeners.OnRefreshListener pullDownListener=new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			ProgressDialogUtil.showProgressDialog(ActChangtiaoLeibie.this, R.string.changtiao_loading, R.string.dialog_title_loading);
			uiHandler.sendEmptyMessage(4);
		}
	};
	private PullRefreshListeners.OnRefreshListener pullUpListener=new PullRefreshListeners.OnRefreshListener() {
		@Override
		public void onRefresh() {
			ProgressDialogUtil.showProgressDialog(ActChangtiaoLeibie.this, R.string.changtiao_loading, R.string.dialog_title_loading);
			uiHandler.sendEmptyMessage(7);
		}
	};
	
	/**
	 * Set on the main thread and cleared on the worker thread once its request ends; while true,
	 * refresh() and loadMoreItems() return without doing anything.
	 */
	boolean loading=false;
	public void refresh(){
		if(!loading){
			loading=true;
			// Recorded before the request so that onResume compares against the session this list
			// was loaded for.
			lastUpk=UserSession.getUserId();
			lastVip=UserSession.isVipUser();
			new Thread(){
				public void run() {
					loadData();
					loading=false;
				}
			}.start();
		}
	}
	/**
	 * Pages by cursor: the label of the last loaded row is sent as issue, so if the last row's
	 * label is "105" the request asks for what follows "105"; with an empty list it sends "0", the
	 * same as a first-page load.
	 */
	public void loadMoreItems(){
		if(!loading){
			loading=true;
			final String lastIssue;
			if(adapter.getCount()>0){
				ImageSet item=adapter.getItem(adapter.getCount()-1);
				lastIssue=item.label;
			}else{
				lastIssue="0";
			}
			new Thread(){
				public void run() {
					loadMore(lastIssue);
					loading=false;
				}
			}.start();
		}
	}
	
	/**
	 * 请求服务器数据
	 */
	private void loadData() {
		// Builds the POST body from the session, device and category; the reply is parsed in the
		// same way as in loadMore.
		try {
			JSONObject upp=new JSONObject();
			upp.put("upk", UserSession.getUserId());
			upp.put("deviceType", "1");
			upp.put("deviceId", DeviceUtils.getDeviceId(this));
			upp.put("token", UserSession.getToken());
			upp.put("type", type);
			// Issue "0" requests the first page.
			upp.put("issue", "0");
			
			JSONObject ret = HttpClient.request(ApiEndpoints.getListUrl(), "POST", upp);
			// A missing code reads as "-1", so any reply whose code is not "200" becomes message
			// 118 with the network error text.
			String code=JsonUtil.getStringOrDefault(ret, "code","-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.exception_network);
				uiHandler.sendMessage(msg);
				return ;
			}
			// The "ret" field carries JSON as a string and is parsed again; if it is absent, "{}"
			// has no "state", getString throws, and the catch below posts 6.
			String json=JsonUtil.getStringOrDefault(ret, "ret", "{}");
			JSONObject jsonObj = new JSONObject(json);
			
			ArrayList<ImageSet> dates=new ArrayList<ImageSet>();
			// State "-1" leads to message 119 (logout), "1"/"2"/"3" carry a list, and any other
			// value toasts rspMsg or the no-result text through message 6.
			final String state= jsonObj.getString("state");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				String exception=JsonUtil.getStringOrDefault(jsonObj, "rspMsg",getString(R.string.exception_loading));
				msg.obj = exception;
				uiHandler.sendMessage(msg);
			}else if("1".equals(state)||"2".equals(state)||"3".equals(state)){
				// A null or missing data field yields an empty list, which still replaces the
				// adapter's rows in case 5.
				if(!jsonObj.isNull("data")) {
					JSONArray list=jsonObj.getJSONArray("data");
					final int count = list.length();
					for(int i = 0; i <count; i++){
						JSONObject row=list.getJSONObject(i);
						ImageSet item=new ImageSet();
						String issue = JsonUtil.getStringOrDefault(row, "issue", "");
						String mis = JsonUtil.getStringOrDefault(row, "miss", "0");
						String game=JsonUtil.getStringOrDefault(row, "num", "");
						item.label=issue;
						// A miss value of "1" marks the row; getView then shows the yifa text, and
						// a click on such a row never brings up the VIP prompt.
						item.selected="1".equals(mis);
						item.tag=game;
						if(!row.isNull("pics")){
							JSONArray l_picUrls=row.getJSONArray("pics");
							int size2=l_picUrls.length();
							for(int j=0;j<size2;j++){
								JSONObject row2=l_picUrls.getJSONObject(j);
								ImageRef ref=new ImageRef(JsonUtil.getStringOrDefault(row2, "ossMd5Url", ""),
										JsonUtil.getStringOrDefault(row2, "ossMd5Etag", ""));
								ref.selected=showFromBottom;
								item.images.add(ref);
							}
						}
						dates.add(item);
					}
				}
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = dates;
				try{
					// Carries the state as 1, 2 or 3; case 5 of the handler does not read arg1.
					msg.arg1=Integer.parseInt(state);
				}catch (Exception e) {
					e.printStackTrace();
				}
				uiHandler.sendMessage(msg);
			}else {
				final String msgContent = JsonUtil.getStringOrDefault(jsonObj, "rspMsg", getResources().getString(R.string.query_no_result));
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = msgContent;
				uiHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any parse or network exception posts 6 with no text, so the user sees the generic
			// unknown-error toast.
			e.printStackTrace();
			uiHandler.sendEmptyMessage(6);
		}
	}
	/**
	 * Like loadData but sends the given cursor and posts message 8, whose arg1 drives a gate in
	 * the handler.
	 */
	private void loadMore(String issue) {
		try {
			JSONObject upp=new JSONObject();
			upp.put("upk", UserSession.getUserId());
			upp.put("deviceType", "1");
			upp.put("deviceId", DeviceUtils.getDeviceId(this));
			upp.put("token", UserSession.getToken());
			upp.put("type", type);
			upp.put("issue", issue);
			
			JSONObject ret = HttpClient.request(ApiEndpoints.getListUrl(), "POST", upp);
			String code=JsonUtil.getStringOrDefault(ret, "code","-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.exception_network);
				uiHandler.sendMessage(msg);
				return ;
			}
			String json=JsonUtil.getStringOrDefault(ret, "ret", "{}");
			JSONObject jsonObj = new JSONObject(json);
			
			ArrayList<ImageSet> dates=new ArrayList<ImageSet>();
			final String state= jsonObj.getString("state");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				String exception=JsonUtil.getStringOrDefault(jsonObj, "rspMsg",getString(R.string.exception_loading));
				msg.obj = exception;
				uiHandler.sendMessage(msg);
			}else if("1".equals(state)||"2".equals(state)||"3".equals(state)){
				if(!jsonObj.isNull("data")) {
					JSONArray list=jsonObj.getJSONArray("data");
					final int count = list.length();
					for(int i = 0; i <count; i++){
						JSONObject row=list.getJSONObject(i);
						ImageSet item=new ImageSet();
						String issue1 = JsonUtil.getStringOrDefault(row, "issue", "");
						String mis = JsonUtil.getStringOrDefault(row, "miss", "0");
						String game=JsonUtil.getStringOrDefault(row, "num", "");
						item.label=issue1;
						item.selected="1".equals(mis);
						item.tag=game;
						if(!row.isNull("pics")){
							JSONArray l_picUrls=row.getJSONArray("pics");
							int size2=l_picUrls.length();
							for(int j=0;j<size2;j++){
								JSONObject row2=l_picUrls.getJSONObject(j);
								ImageRef ref=new ImageRef(JsonUtil.getStringOrDefault(row2, "ossMd5Url", ""),
										JsonUtil.getStringOrDefault(row2, "ossMd5Etag", ""));
								ref.selected=showFromBottom;
								item.images.add(ref);
							}
						}
						dates.add(item);
					}
				}
				Message msg = Message.obtain();
				msg.what = 8;
				msg.obj = dates;
				try{
					// State "1" leaves arg1 at 0 from Message.obtain; "2" or "3" sets it to 3,
					// which shows the VIP dialog instead of appending when rows already exist.
					if(!"1".equals(state)){
						msg.arg1=3;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				uiHandler.sendMessage(msg);
			}else {
				final String msgContent = JsonUtil.getStringOrDefault(jsonObj, "rspMsg", getResources().getString(R.string.query_no_result));
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = msgContent;
				uiHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(6);
		}
	}
	
	/**
	 * Drops taps within 1000 ms of the last accepted tap on the same view; for example, a tap 600
	 * ms later is ignored, while one 1200 ms later goes through and resets the timestamp.
	 */
	private View.OnClickListener itemClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			Long lastTag=(Long) v.getTag(R.id.onclick_tag);
			if(lastTag==null||System.currentTimeMillis()-lastTag>1000){
				v.setTag(R.id.onclick_tag, System.currentTimeMillis());
			}else{
				return;
			}
			
			// The row's ImageSet is set as the view tag in getView.
			ImageSet item= (ImageSet) v.getTag();
			if(item!=null&&item.images!=null&&item.images.size()>0){
				if(item.images.size()>0){
					Intent intent = new Intent();
					// Two or more images open the gallery; exactly one opens the single-picture
					// viewer.
					intent.setClass(ActChangtiaoLeibie.this,item.images.size()>1?ActGalleryExplore.class:ActPictureExplore.class);
					intent.putExtra("urls", item.images);
					intent.putExtra("backdesc", "");
					intent.putExtra("title", item.key);
					intent.putExtra("currentPage", 0);
					intent.putExtra("orientationHorizontal", true);
					// Sharing is switched off only for "1"; otherwise the extra is left unset.
					if("1".equals(isVip)){
						intent.putExtra("shareable", false);
					}
					startActivity(intent);
				}
			}else{
				// A row without images shows the VIP dialog only when it is not marked and the
				// user is not VIP; otherwise the tap does nothing.
				if (!item.selected && !UserSession.isVipUser()) {
					uiHandler.sendEmptyMessage(110);
				}
			}
		};
	};
	/**
	 * Uses the same 1000 ms debounce as row taps, then asks for the next page.
	 */
	private View.OnClickListener footerClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			Long lastTag=(Long) v.getTag(R.id.onclick_tag);
			if(lastTag==null||System.currentTimeMillis()-lastTag>1000){
				v.setTag(R.id.onclick_tag, System.currentTimeMillis());
			}else{
				return;
			}
			
			ProgressDialogUtil.showProgressDialog(ActChangtiaoLeibie.this, R.string.changtiao_loading, R.string.dialog_title_loading);
			uiHandler.sendEmptyMessage(7);
		};
	}; 
	
	/**
	 * Reports analytics, then opens the VIP page for level "1"; a RESULT_OK return reloads the
	 * list.
	 */
	private void goBeVip() {
		AnalyticsEvents.reportFromLevel(ActChangtiaoLeibie.this,"长条类别","1");
		AnalyticsEvents.reportSlot068(ActChangtiaoLeibie.this);
		Intent intent = new Intent();
		intent.setClass(ActChangtiaoLeibie.this, ActBeVip.class);
		intent.putExtra("targetLevel", "1");
		startActivityForResult(intent, requestCodeVip);
	}
	protected void goLogin() {
		Intent intent = new Intent();
		intent.setClass(ActChangtiaoLeibie.this, ActLogin.class);
		startActivityForResult(intent, requestCodeLogin);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCodeLogin) {
				uiHandler.sendEmptyMessage(4);
			} else if (requestCode == requestCodeVip) {
				uiHandler.sendEmptyMessage(4);
			}
		}
	}
	// 附加到activity
	static class UiHandler extends Handler {
		WeakReference<ActChangtiaoLeibie> activityRef;

		UiHandler(ActChangtiaoLeibie mainHandler) {
			activityRef = new WeakReference<ActChangtiaoLeibie>(mainHandler);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActChangtiaoLeibie activity = activityRef.get();
			// The activity has been collected, so the message is dropped.
			if (activity == null) {
				return;
			}
			// 4 and 7 start loads, 5 and 8 deliver rows, 6 and 118 toast errors, 110 and 111 show
			// VIP or login dialogs, and 119 logs out.
			switch (msg.what) {
			case 4:
				activity.refresh();
				break;
			case 5://刷新结果集
				if(msg.obj!=null){
					ArrayList<ImageSet> list2=(ArrayList<ImageSet>) msg.obj;
					activity.adapter.replaceItems(list2);
				}
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 6:
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				if (msg.obj != null) {
					String content = (String) msg.obj;
					ToastUtil.showToastText(activity, content);
				} else {
					ToastUtil.showToastResId(activity, R.string.exception_unknown);
				}
				break;
			case 7:
				activity.loadMoreItems();
				break;
			case 8:
				if(msg.obj!=null){
					// The arg1 gate applies only when rows already exist; on an empty list the
					// page is appended whatever the state.
					if(activity.adapter.getCount()>0){
						int arg1=msg.arg1;
						if(arg1==2){
							sendEmptyMessage(111);
							return;
						}else if(arg1==3){
							sendEmptyMessage(110);
							return;
						}
					}
					ArrayList<ImageSet> list2=(ArrayList<ImageSet>) msg.obj;
					// An empty page toasts no-more-data; adding it leaves the rows unchanged.
					if(list2!=null&&list2.size()==0){
						ToastUtil.showToastResId(activity, R.string.no_more_data);
					}
					activity.adapter.addItems(list2);
				}
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				break;
				
			case 110:
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				// The positive button opens the VIP page; the cancel button has no listener and
				// only closes the dialog.
				DialogUtils.showResTwoButtonDialog(activity, R.string.changtiao_dialog_title, R.string.changtiao_dialog_vip1, R.string.changtiao_dialog_vip3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.goBeVip();
							}
						}, R.string.changtiao_dialog_cancle, null);
				break;
			case 111:
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				DialogUtils.showResTwoButtonDialog(activity, R.string.changtiao_dialog_title, R.string.changtiao_dialog_login, R.string.changtiao_dialog_login2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//如果未登录，去登陆
								if(!UserSession.isLoggedIn()){
									activity.goLogin();
								} else{
									activity.goLogin();
								}
							}
						}, R.string.dialog_cancel, null);
				break;
			case 118:
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;

			case 119:
				activity.refreshList.onRefreshComplete(); // 停止刷新或加载动画
				ProgressDialogUtil.dismissProgressDialog();
				// The message is passed on whole; its obj holds the server's rspMsg or the
				// loading-error text.
				UserSession.logoutWithDialog(activity, msg);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Owns the rows shown in the list and shows the footer once rows exist; refresh replaces the
	 * rows, while load-more appends to them.
	 */
	class LeibieAdapter extends BaseAdapter{
		LayoutInflater inflater;
		ArrayList<ImageSet> items=new ArrayList<ImageSet>();
		com.talvator.common.utils.image.ImageLoader imageLoader;
		
		public LeibieAdapter(Context context){
			inflater=LayoutInflater.from(context);
			// One loader is shared by all rows and uses the system cache type.
			imageLoader=new ImageLoader(context,AppConstants.CacheType.SYSTEM_CACHE);
		}
		
		/**
		 * Once shown, the footer stays visible, even if replaceItems later receives an empty list.
		 */
		public void addItems(ArrayList<ImageSet> dates){
			items.addAll(dates);
			if(items.size()>0){
				footerView.setVisibility(View.VISIBLE);
			}
			notifyDataSetChanged();
		}
		public void replaceItems(ArrayList<ImageSet> dates){
			items.clear();
			items.addAll(dates);
			if(items.size()>0){
				footerView.setVisibility(View.VISIBLE);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public ImageSet getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, which is why every field below is reset on each call, such as
			// clearing the issue text and hiding the arrow.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.lott_changtiao_leibie_item, parent,false);
			}
			
			ImageView logo = (ImageView) view.findViewById(R.id.lott_changtiao_leibie_item_logo);
			TextView name = (TextView) view.findViewById(R.id.lott_changtiao_leibie_item_name);
			TextView issue=(TextView) view.findViewById(R.id.lott_changtiao_leibie_item_issue);
			TextView game=(TextView) view.findViewById(R.id.lott_changtiao_leibie_item_game);
			ImageView arror=(ImageView) view.findViewById(R.id.lott_changtiao_leibie_arror);
			ImageSet item=getItem(position);
			
			//设置logo
			if(!TextUtils.isEmpty(logoUrl)){
				// The same category logo is drawn on every row, with ImageSet.iconResId as the
				// placeholder; nothing is loaded when logoUrl is empty.
				imageLoader.display(logoUrl, logo, imageLoader.new DisplayOptions(
						ImageSet.iconResId, -1, -1,
						logoEtag));
			}
			
			name.setText(getResources().getString(R.string.changtiao_formatter, item.label));
			issue.setText(item.selected?getString(R.string.changtiao_yifa):"");
			if(!TextUtils.isEmpty(item.tag)){
				game.setText(item.tag);
			}else{
				game.setText(R.string.default_tag);
			}
			
			// The arrow marks rows that open a viewer when tapped.
			if(item.images.size() > 0){
				arror.setVisibility(View.VISIBLE);
			}else{
				arror.setVisibility(View.INVISIBLE);
			}
			
			// The shared itemClickListener reads the row's data back from this tag.
			view.setTag(item);
			view.setOnClickListener(itemClickListener);
			return view;
		}
	}
}
