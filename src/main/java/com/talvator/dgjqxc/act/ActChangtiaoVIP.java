/*
 * Shows the entries stored for one issue, each with a logo, a name and a count of images, and
 * opens a picture viewer when an entry is tapped. onCreate queues message 4 and then message 2 on
 * a main-thread handler. Message 4 shows a progress dialog and starts a worker thread. That thread
 * may first refresh the logged-in user, then asks the server for the issue's list and stores the
 * returned array in table_summary_tag. Message 2 starts a worker that parses the stored JSON and
 * posts message 3 to fill the adapter. After a successful store, message 5 re-posts 2, so the list
 * is read again from the database.
 */
package com.talvator.dgjqxc.act;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.AppConstants.CacheType;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActChangtiaoVIP extends BaseActvity{
	
	ChangtiaoAdapter adapter;
	
	
	/**
	 * Worker threads never touch views; they post message codes here, and the handler carries them
	 * out on the main thread.
	 */
	private ActivityHandler handler;
	private final int pageType=1;
	
	/**
	 * Taken from the "issue" extra. It is the suffix of the cache tag, and fetchList does nothing
	 * when it is empty.
	 */
	private String issue = "";
	/**
	 * Read from the extra spelled "isOpend", so the sender has to use that exact key.
	 */
	private boolean isOpened = false;
	/**
	 * The three flags are set on the calling thread and cleared in the worker's finally block. A
	 * second call while a worker is running returns without starting another.
	 */
	boolean listLoading =false;
	boolean historyLoading = false;
	boolean refreshing =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actchangtiaovip);
		handler=new ActivityHandler(this);
		
		issue = getIntent().getStringExtra("issue");
		isOpened = getIntent().getBooleanExtra("isOpend", false);
		
		
		TextView tvTitle=(TextView)findViewById(R.id.menu_title);
		tvTitle.setText(getResources().getString(R.string.ct_history_content_issue, issue));
		View back=findViewById(R.id.btnMenuLeft);
		back.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				
				ActChangtiaoVIP.this.finish();
			}
		});

		adapter = new ChangtiaoAdapter();
		ListView list = ((ListView)findViewById(R.id.lv));
		// The empty view is inflated against the list only for layout params and is then added to
		// the list's parent. setEmptyView only switches visibility, so the view has to be in the
		// hierarchy already. It starts GONE until the adapter reports zero rows.
		View view = LayoutInflater.from(this).inflate(R.layout.searchcircle_empty, list,false);
		view.setVisibility(View.GONE);
		((ViewGroup)list.getParent()).addView(view);
		list.setEmptyView(view);
		list.setAdapter(adapter);
		
		
		
		// 4: request from server, 2: load cached list
		handler.sendEmptyMessage(4);
		// Messages run in order, so the cached list can appear while the server request is still
		// running. The server path later triggers 2 again to show the fresh copy.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Runs on the main thread from message 3. With three items the tips line gets "3" through
	 * format_changtiao_vip_tips, and with none it gets changtiao_vip_empty.
	 */
	public void showItems(ArrayList<ChangtiaoItem> items)
	{
		TextView tvTips=(TextView)findViewById(R.id.tips);
		if(items.size()==0)
			tvTips.setText(getResources().getString(R.string.changtiao_vip_empty));
		else
			tvTips.setText(getResources().getString(R.string.format_changtiao_vip_tips,
					String.valueOf(items.size())));
		adapter.setItems(items);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		//统计
		WebUtils.markLoad(this, "ChangtiaoVIP-ActChangtiaoVIP");

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		WebUtils.markClick(this, "ChangtiaoVIP-ActChangtiaoVIP");
	}
	
	/**
	 * Starts the server sync on a worker thread. Any exception that escapes syncFromServer becomes
	 * message 6, which dismisses the dialog and shows request_failed.
	 */
	protected void fetchList() {
		
		if(listLoading)
			return;
		
		if(TextUtils.isEmpty(issue))
			return ;
			
		this.listLoading =true;
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					if(TextUtils.isEmpty(issue))
						return;
					syncFromServer();

				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(6);
				}finally{
					listLoading=false;
				}
			
				
			}}).start();

	}
	
	/**
	 * Starts a worker that runs loadCachedItems, guarded by historyLoading in the same way
	 * listLoading guards fetchList.
	 */
	protected void loadRemoteItems() {
		
		if(historyLoading)
			return ;
		this.historyLoading = true;
		new Thread(new Runnable(){

			public void run() {
				try{
					loadCachedItems();
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(6);
				}finally{
					historyLoading = false;
				}
			}}).start();
	}

	/**
	 * Runs on a worker thread and ends every path by posting message 3. obj is null when no cached
	 * text exists. Otherwise obj is the parsed list.
	 */
	protected void loadCachedItems() {
		Message msg = Message.obtain();
		msg.what = 3;
		
		DbManager dbHelper=DbManager.getInstance();
		// quotes are doubled so the issue value cannot break out of the SQL literal
		Cursor cursor= dbHelper.rawQuery("select [data] from table_summary_tag where [tag]='CHANGTIAO_VIP_" + String.valueOf(issue).replace("'", "''") + "'");
		
		// Only the first matching row is read; syncFromServer keeps one row per tag by deleting
		// before it inserts.
		String text=null;
		if(cursor!=null){
			if(cursor.moveToFirst())
				text=cursor.getString(0);
			cursor.close();
		}
		
		// A null obj makes the handler dismiss the dialog while leaving the current rows
		// untouched.
		if(TextUtils.isEmpty(text)){
			handler.sendMessage(msg);
			return;
		}
		ArrayList<ChangtiaoItem> items = null;
		// The list is created before parsing, so a parse failure still posts whatever was built.
		// If the text is not an array, the result is an empty list and the empty tip shows. If
		// entry 2 of 5 is malformed, entries 0 and 1 are shown.
		try{
			items = new ArrayList<ChangtiaoItem>();
			JSONArray results = new JSONArray(text);
			for (int i = 0, len = results.length(); i < len; i++) {
				JSONObject v = results.getJSONObject(i);
				ChangtiaoItem t = new ChangtiaoItem();
				t.name = JsonUtil.getStringOrDefault(v, "name", "");
				// Missing keys default to "", so every parsed item gets a non-null logo.
				t.logo = new ImageRef(JsonUtil.getStringOrDefault(v, AppConstants.OSS_LOGO_URL_KEY, ""), JsonUtil.getStringOrDefault(v, AppConstants.OSS_LOGO_ETAG_KEY, ""));
				t.desc = JsonUtil.getStringOrDefault(v, "desc", "");
				t.subItems = new ArrayList<ImageRef>();
				// Without "list" the entry keeps an empty subItems list. The row then shows "0张",
				// and a tap opens the single-picture screen.
				if(v.has("list"))
				{
					JSONArray items1 = v.getJSONArray("list");
					for (int j = 0, l = items1.length(); j < l; j++) {
						JSONObject v1 = items1.getJSONObject(j);
						t.subItems.add(new ImageRef(JsonUtil.getStringOrDefault(v1,
								AppConstants.OSS_MD5_URL_KEY, ""), JsonUtil.getStringOrDefault(v1,
								AppConstants.OSS_MD5_ETAG_KEY, "")));
					}
				}
				
				items.add(t);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		msg.obj = items;
		handler.sendMessage(msg);
		
	}

	/**
	 * Has two phases: a user refresh when logged in, then the list request. Both use the same upk,
	 * deviceType, deviceId and token fields.
	 */
	protected void syncFromServer() {
		DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
		
		if(UserSession.isLoggedIn()){
			try
			{
				JSONObject requestArgs=new JSONObject();
				requestArgs.put("upk", UserSession.getUserId());
				requestArgs.put("deviceType", "1");
				requestArgs.put("deviceId", DeviceUtils.getDeviceId(this));
				requestArgs.put("token", UserSession.getToken());
				
				
				JSONObject response= HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", requestArgs);
			
				// A missing code defaults to "-1", so it is handled like any non-200 reply.
				String code=JsonUtil.getStringOrDefault(response, "code", "-1");
				if("200".equals(code)){
					String text=JsonUtil.getStringOrDefault(response, "ret", "{}");
					JSONObject result=new JSONObject(text);

					String state=result.getString("state");
					
					// On state -1, message 119 makes the handler dismiss the dialog and call
					// logoutWithDialog. The return also skips the list request.
					if("-1".equals(state)){
						Message message=Message.obtain();
						message.what=119;
						message.obj=getString(R.string.login_code_error);
						handler.sendMessage(message);
						
						return;
					}
					
					
					//登录成功
					if("1".equals(state)){

						JSONObject ret=result.getJSONObject("result");

						UserInfo2 userinfo=new UserInfo2(ret);
						// These two fields are carried over from the stored user because the
						// server copy does not carry them, so saving the new UserInfo2 keeps them.
						userinfo.loginType=UserSession.getCurrentUser().loginType;
						userinfo.versionLoginByPhone=UserSession.getCurrentUser().versionLoginByPhone;
						
						
						// Counts are kept as strings via toString, so a JSON number 3 is stored as
						// "3".
						if(!ret.isNull("msgTips")){
							JSONObject msgTipsObj=ret.getJSONObject("msgTips");
							UnreadCount msgTips=new UnreadCount();
							if(!msgTipsObj.isNull("systemCount"))
								msgTips.systemCount=msgTipsObj.get("systemCount").toString();
							if(!msgTipsObj.isNull("atMeCount"))
								msgTips.atMeCount=msgTipsObj.get("atMeCount").toString();
							UserSession.setUserMsgTips(msgTips.toJson());
						}
						
						UserSession.saveCurrentUser(userinfo);						
					}else if("2".equals(state)){

						// After this local logout, execution still goes on to the list request
						// below.
						UserSession.logout();
					}
				}
				
			}catch(Exception ex){
				
				// A failed user refresh is only logged, and the list request still runs.
				ex.printStackTrace();
			}
		}
		
		try{
			JSONObject args=new JSONObject();
			args.put("upk", UserSession.getUserId());
			args.put("deviceType","1");
			args.put("deviceId",DeviceUtils.getDeviceId(this));
			args.put("token", UserSession.getToken());
			args.put("issue", issue);
			
			JSONObject response=HttpClient.request(ApiEndpoints.getVipListUrl(), "POST", args);
			String code = JsonUtil.getStringOrDefault(response, "code", "-1");
			// A non-200 reply posts 118, which dismisses the dialog and toasts
			// msg_invalid_request.
			if (!"200".equals(code)) {
				// 请求异常
				Message message = Message.obtain();
				message.what = 118;
				message.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(message);
				return;
			}
			
			String text = JsonUtil.getStringOrDefault(response, "ret", "{}");
			JSONObject result = new JSONObject(text);
			String state = result.getString("state");
			// The server's rspMsg is preferred here, and login_code_error is used only when rspMsg
			// is absent.
			if ("-1".equals(state)) {
				Message message = Message.obtain();
				message.what = 119;
				message.obj = JsonUtil.getStringOrDefault(result, "rspMsg",
						this.getString(R.string.login_code_error));
				handler.sendMessage(message);
				return;
			}

			// The cache row is replaced by a delete and an insert under the same tag. For issue
			// "15" the tag is "CHANGTIAO_VIP_15". Message 5 then re-posts 2, which rereads and
			// shows this data.
			if ("1".equals(state)) {
				String data = result.getJSONArray("data").toString();
				DbManager dbHelper = DbManager.getInstance();
				dbHelper.delete("table_summary_tag", "[tag]= ?",
						new String[] { "CHANGTIAO_VIP_" + issue});

				ContentValues cvs = new ContentValues();
				cvs.put("tag", "CHANGTIAO_VIP_" + issue);
				cvs.put("data", data);

				dbHelper.insert("table_summary_tag", cvs);

				handler.sendEmptyMessage(5);

			} else {
				// getString throws when rspMsg is missing, and the outer catch turns that into
				// message 6. A non-empty text goes out as 114, which shows a dialog and then a
				// toast.
				String strMessage = result.getString("rspMsg");

				Message msg = Message.obtain();
				if (TextUtils.isEmpty(strMessage)) {
					msg.what = 6;
				} else {
					msg.what = 114;
				}
				msg.obj = strMessage;
				handler.sendMessage(msg);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			handler.sendEmptyMessage(6);
		}
		
	}
	
	/**
	 * Runs syncUser on its own worker thread, guarded by refreshing. In this class it is started
	 * only by message 112.
	 */
	private void refreshUser()
	{
		if(refreshing) return;
		refreshing=true;
		new Thread(new Runnable(){
			public void run() {
				try{
					syncUser();
				}finally{
					refreshing=false;
				}
			}}).start();
	}
	
	/**
	 * Same request as the first phase of syncFromServer, but a non-200 reply is reported as 118.
	 * After a state-2 logout it posts 63 and returns.
	 */
	final void syncUser()
	{
		if(UserSession.isLoggedIn()){
			try
			{
				JSONObject requestArgs=new JSONObject();
				requestArgs.put("upk", UserSession.getUserId());
				requestArgs.put("deviceType", "1");
				requestArgs.put("deviceId", DeviceUtils.getDeviceId(this));
				requestArgs.put("token", UserSession.getToken());
				
				
				JSONObject response= HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", requestArgs);
			
				String code=JsonUtil.getStringOrDefault(response, "code", "-1");
				if(!"200".equals(code)){
					Message message=Message.obtain();
					message.what=118;
					message.obj=getString(R.string.msg_invalid_request);
					handler.sendMessage(message);
					return;
				}

				String text=JsonUtil.getStringOrDefault(response, "ret", "{}");
				JSONObject result=new JSONObject(text);

				String state=result.getString("state");
				
				if("-1".equals(state)){
					Message message=Message.obtain();
					message.what=119;
					message.obj=getString(R.string.login_code_error);
					handler.sendMessage(message);
					
					return;
				}
				
				//登录成功
				if("1".equals(state)){

					JSONObject ret=result.getJSONObject("result");

					UserInfo2 userinfo=new UserInfo2(ret);
					userinfo.loginType=UserSession.getCurrentUser().loginType;
					userinfo.versionLoginByPhone=UserSession.getCurrentUser().versionLoginByPhone;
					
					
					if(!ret.isNull("msgTips")){
						JSONObject msgTipsObj=ret.getJSONObject("msgTips");
						UnreadCount msgTips=new UnreadCount();
						if(!msgTipsObj.isNull("systemCount"))
							msgTips.systemCount=msgTipsObj.get("systemCount").toString();
						if(!msgTipsObj.isNull("atMeCount"))
							msgTips.atMeCount=msgTipsObj.get("atMeCount").toString();
						UserSession.setUserMsgTips(msgTips.toJson());
					}
					
					UserSession.saveCurrentUser(userinfo);						
				}else if("2".equals(state)){

					UserSession.logout();
					
					handler.sendEmptyMessage(63);
					return;
				}
				
			}catch(Exception ex){
				
				ex.printStackTrace();
			}
		}
	}
	
	protected void goToLogin() {
		Intent intent=new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
	}

	
	/**
	 * Keeps its own list, so rows change only through setItems.
	 */
	class ChangtiaoAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		ImageLoader imageLoader = new ImageLoader(ActChangtiaoVIP.this,
				CacheType.APP_CACHE);
		ArrayList<ChangtiaoItem> items;
		public ChangtiaoAdapter(){
			inflater = LayoutInflater.from(ActChangtiaoVIP.this);
			items = new ArrayList<ChangtiaoItem>();
		}
		public int getCount() {
			return items.size();
		}

		public ChangtiaoItem getItemAt(int position) {
			return items.get(position);
		}

		public Object getItem(int position) {
			return getItemAt( position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given. The item is stored as the view's tag so the
		 * shared click listener can recover it.
		 */
		public View getView(int position, View view, ViewGroup viewGroup) {
			if(view == null)
				view = inflater.inflate(R.layout.changtiaovip_item, viewGroup,false);
			
			ChangtiaoItem item = getItemAt(position);
			
			ImageView logo = (ImageView)view.findViewById(R.id.logo);
			TextView name = (TextView)view.findViewById(R.id.name);
			TextView count = (TextView)view.findViewById(R.id.count);
			
			name.setText(item.name);
			
			// Shows the image count with the 张 suffix, for example "4张" for four subItems.
			count.setText(item.subItems != null ? (""+item.subItems.size() +"张"):"");
			// The loader gets default_ct_logo as a placeholder along with the logo's etag.
			if(item.logo != null)
				imageLoader.display(item.logo.url, logo,
						imageLoader. new DisplayOptions(
								R.drawable.default_ct_logo, -1,
								-1, item.logo.etag));
			else
				logo.setImageResource(R.drawable.default_ct_logo);
			
			view.setTag(item);
			view.setOnClickListener(itemClickListener);
			
			return view;
		}
		
		
		/**
		 * Copies the given list into the adapter's own list, so later changes to the caller's list
		 * don't affect the rows until the next call.
		 */
		public void setItems(ArrayList<ChangtiaoItem> items1)
		{
			items.clear();
			items.addAll(items1);
			notifyDataSetChanged();
		}
		
		
		
	}
	
	
	/**
	 * One listener serves every row and reads the item from the row's tag.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			onItemClick((ChangtiaoItem)v.getTag());
		}};
	
	/**
	 * Reports the item name to analytics, then opens the gallery when there is more than one image
	 * and the single-picture screen otherwise. The ImageRef list goes in the "urls" extra.
	 */
	protected void onItemClick(ChangtiaoItem item)
	{
		AnalyticsEvents.reportItemName(this, item.name);
		AnalyticsEvents.reportName(this, item.name);
		Intent intent = new Intent();
		intent.setClass(this, item.subItems.size() > 1 ?ActGalleryExplore.class : ActPictureExplore.class);
		intent.putExtra("urls", item.subItems);
		intent.putExtra("backdesc", getResources().getString(R.string.changtiao));
		intent.putExtra("shareable", false);
		
		startActivity(intent);
	}

	
	/**
	 * Static, holding the activity only weakly, so queued messages don't keep a finished activity
	 * alive. Messages arriving after it has been collected are dropped.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<ActChangtiaoVIP> activityRef;

		ActivityHandler(ActChangtiaoVIP activity) {
			activityRef = new WeakReference<ActChangtiaoVIP>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ActChangtiaoVIP activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			switch (msg.what) {
			
			case 112:
				activity.refreshUser();
				break;
				
			case 4:
				ProgressDialogUtil.showProgressDialog(activity, R.string.progress_title,
						R.string.progress_message_dealing);
				activity.fetchList();
				break;
			// The server copy has been stored, so the database read runs again through message 2.
			case 5:
				//本地加载
				activity.handler.sendEmptyMessage(2);
				break;
				
			case 2:
				activity.loadRemoteItems();
				break;
				
			// Dismisses the dialog even when obj is null (nothing cached), in which case the list
			// keeps its rows.
			case 3:
				if(msg.obj != null)
				{
					activity.showItems((ArrayList<ChangtiaoItem>)msg.obj);
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 6:
				ProgressDialogUtil.dismissProgressDialog();
				if (msg.obj != null) {
					ToastUtil.showToastText(activity, (String) msg.obj);
					break;
				}
				ToastUtil.showToastResId(activity, R.string.request_failed);
				break;
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(activity, msg);
				break;
			case 114:					
				ProgressDialogUtil.dismissProgressDialog();
				DialogUtils.showTextOneButtonDialog(activity, R.string.dialog_tips, (String) msg.obj,
						R.string.sure,
						new DialogInterface.OnClickListener() {

							// The button only closes the dialog.
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
				// falls through to the toast as well
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			}

		}

	}
	
	/**
	 * Plain holder filled by loadCachedItems. desc is parsed but the adapter does not display it.
	 */
	class ChangtiaoItem {
		public String name;
		public ImageRef logo;
		public String desc;
		public static final int placeholderIcon = R.drawable.changtiao_vip;
		public ArrayList<ImageRef> subItems;
	}

	/**
	 * Opens the purchase screen with request code 1. onActivityResult reacts to that code only on
	 * RESULT_OK.
	 */
	protected void openVipPurchase() {
		AnalyticsEvents.reportFromLevel(this, "长条VIP", "1");
		
		Intent intent=new Intent();
		intent.setClass(this, ActBeVip.class);
		intent.putExtra("targetLevel", "1");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK)
			return;
		switch(requestCode)
		{
		case 1:
			// A completed purchase reruns the whole fetch through message 4, progress dialog
			// included.
			handler.sendEmptyMessage(4);
			break;
		}
		return ;
	}
}
