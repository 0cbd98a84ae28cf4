/*
 * Shows the user's "me" page: a fixed menu wired in onCreateView, plus a logged-in section that
 * bindLoginState fills from the user cached in UserSession. onResume clears web cookies and
 * rebinds the view, and when a user is logged in it posts message 4 to WoHandler, which calls
 * loadData. loadData starts LoadDataThread, whose refreshUserInfo runs the profile request off the
 * main thread and reports the outcome back to WoHandler as a message code. On success the user is
 * saved and message 5 rebinds the view and forwards 28 to any handler set through
 * setExternalHandler. Each small listener class holds the fragment and calls one open method,
 * which mostly logs an analytics event and starts an activity.
 */
package com.talvator.dgjqxc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.App;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.dgjqxc.helper.CookieHelper;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.dgjqxc.act.ActAbout;
import com.talvator.dgjqxc.act.ActBlacklist;
import com.talvator.dgjqxc.act.ActDashibaoyueInfo;
import com.talvator.dgjqxc.act.ActLogin;
import com.talvator.dgjqxc.act.ActMyAsset;
import com.talvator.dgjqxc.act.ActMyAtte;
import com.talvator.dgjqxc.act.ActMyCollection;
import com.talvator.dgjqxc.act.ActMyFans;
import com.talvator.dgjqxc.act.ActMyLevel;
import com.talvator.dgjqxc.act.ActSetting;
import com.talvator.dgjqxc.act.ActSystemMsg;
import com.talvator.dgjqxc.act.ActViewUser;
import com.talvator.dgjqxc.act.ActVip;
import com.talvator.dgjqxc.act.ActWebView;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

/** 
 * 我的
 */
public class FragWo extends Fragment {
	/**
	 * The host activity, captured in onCreate and used by bindLoginState and several open methods
	 * for resources and intents.
	 */
	private Context mContext;
	/** root view. */
	private View mRootView = null;
	
	/**
	 * Created in onCreate on the main thread, so the no-argument Handler binds to that thread's
	 * looper; refreshUserInfo posts to it from the worker thread, so replies are handled on the
	 * main thread.
	 */
	private WoHandler	mUiHandler = null;
	
	/** 外部的handler */
	private Handler mExternalHandler = null;
	
	/**
	 * Static, so one image loader is shared by every FragWo instance; the first onCreate creates
	 * it and later instances reuse it.
	 */
	private static ImageLoader sHeadCache;
	/** data already loaded */
	protected boolean mDataLoaded = false;
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		if (mUiHandler == null) {
			mUiHandler = new WoHandler(this);
		}
		if (sHeadCache == null) {
			sHeadCache = new ImageLoader(mContext, AppConstants.CacheType.HEAD_CACHE);
		}

		
	}
	
	/**
	 * Starts a new worker thread on each call while mDataLoaded is false, so repeated resumes can
	 * start several refreshes.
	 */
	protected void loadData() {
		if (!mDataLoaded) {
			LoadDataThread loadDataThread = new LoadDataThread(this);
			loadDataThread.start();
		}
	}
	
	/**
	 * Blocks on the network, so it is only called from LoadDataThread. Outcomes map to handler
	 * codes: a response code other than "200" sends 118 with a toast text, state "-1" sends 119,
	 * "1" saves the user and sends 5, "2" logs out and sends 63, any other state sends 6 with the
	 * server's rspMsg, and any exception sends 6.
	 */
	protected void refreshUserInfo() {
		
		try {
			JSONObject reqParams = new JSONObject();
			reqParams.put("upk", UserSession.getUserId());
			reqParams.put("deviceType", "1");
			reqParams.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			reqParams.put("token", UserSession.getToken());

			JSONObject rspObject = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", reqParams);
			// The default "-1" makes a response without a "code" field take the failure path
			// rather than throw.
			if (!"200".equals(JsonUtil.getStringOrDefault(rspObject, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				mUiHandler.sendMessage(msg);
				return;
			}

			// A missing "ret" yields an empty object, whose getString("state") then throws
			// JSONException and ends in the catch with message 6.
			String rspData = JsonUtil.getStringOrDefault(rspObject, "ret", "{}");
			JSONObject jsonObject = new JSONObject(rspData);
			String state = jsonObject.getString("state");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = getString(R.string.login_code_error);
				mUiHandler.sendMessage(msg);
				return;
			}

			if ("1".equals(state)) {
				JSONObject result = jsonObject.getJSONObject("result");
				UserInfo2 userInfo = new UserInfo2(result);
				// The user built from the response gets the login name and password copied from
				// the cached user, so saveCurrentUser keeps them.
				userInfo.loginName = UserSession.getCurrentUser().loginName;
				userInfo.loginPassword = UserSession.getCurrentUser().loginPassword;
				
				// 解析消息提示
				if (!result.isNull("msgTips")) {
					// Tips are only replaced when the result has msgTips; otherwise the earlier
					// stored counts stay. toString accepts either a number or a string, e.g. 3
					// becomes "3".
					JSONObject msgJson = result.getJSONObject("msgTips");
					UnreadCount tips = new UnreadCount();
					if (!msgJson.isNull("systemCount")) {
						tips.systemCount = msgJson.get("systemCount").toString();
					}
					if (!msgJson.isNull("atMeCount")) {
						tips.atMeCount = msgJson.get("atMeCount").toString();
					}
					UserSession.setUserMsgTips(tips.toJson());
				}
				
				// Saved before message 5 is sent, because case 5 calls bindLoginState, which reads
				// UserSession.getCurrentUser.
				UserSession.saveCurrentUser(userInfo);
				mUiHandler.sendEmptyMessage(5);
				return;
			} else if ("2".equals(state)) {
				// 需要重新登录
				UserSession.logout();
				mUiHandler.sendEmptyMessage(63);
				return;
			}

			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getString(R.string.request_failed_2));
			mUiHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// Sent without a text; case 6 in WoHandler ignores the message either way.
			mUiHandler.sendEmptyMessage(6);
		}
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment framework adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.frag_wo, container, false);
		
		// The shared title bar is reused here with its left button hidden and the page title set.
		view.findViewById(R.id.menu_left).setVisibility(View.GONE);
		
		TextView textView = (TextView)view.findViewById(R.id.menu_title);
		textView.setText(R.string.wo);
		
		// setting
		view.findViewById(R.id.item_setting).setOnClickListener(new SettingClickListener(this));

		// login
		view.findViewById(R.id.item_register_login).setOnClickListener(new LoginClickListener(this));
		
		// head
		view.findViewById(R.id.item_head).setOnClickListener(new HeadClickListener(this));

		view.findViewById(R.id.item_favorite).setOnClickListener(new FavoriteClickListener(this));

		// The VIP row uses the shared VipClickListener factory, the same listener bindLoginState
		// puts on the VIP badge.
		view.findViewById(R.id.item_vip).setOnClickListener(VipClickListener.create(getActivity()));

		view.findViewById(R.id.item_message).setOnClickListener(new MessageClickListener(this));
		view.findViewById(R.id.item_asset).setOnClickListener(new AssetClickListener(this));
		view.findViewById(R.id.item_blacklist).setOnClickListener(new BlacklistClickListener(this));
		view.findViewById(R.id.item_level).setOnClickListener(new LevelClickListener(this));
		view.findViewById(R.id.item_dashi).setOnClickListener(new DashiClickListener(this));
		
		// Kept for later bindLoginState calls from onResume and WoHandler; it stays null until
		// this method runs.
		mRootView = view;
		return view;
	}
	
	/**
	 * 拼装设备信息
	 */
	protected void buildDeviceInfo() {

		// Collects user and device fields into a JSON object: the logged-in branch adds profile,
		// VIP and contact fields, the other branch only version, device id and time. Any exception
		// stops filling, leaving the fields put so far.
		final JSONObject json = new JSONObject();

		if ( UserSession.isLoggedIn()) {
			try {
				UserInfo2 userInfo = UserSession.getCurrentUser();
				json.put("upk", userInfo.userPk2);
				json.put("QQ", userInfo.qq);
				json.put("微信", userInfo.weixin);
				json.put("会员", UserSession.isVipUser() ? "是" : "否");
				json.put("会员等级", userInfo.vipLevel);
				json.put("会员积分", userInfo.vipScore);
				json.put("电话", AppPreferences.getLoginPhone());
				json.put("当前版本", "" + DeviceUtils.getVersionName(App.getInstance()));
				json.put("大师", userInfo.isExpert);
				json.put("达人", "1".equals(userInfo.isDaren) ? "是" : "否");
				json.put("设备号", DeviceUtils.getDeviceId(getActivity()));
				json.put("发起时间", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				if ( !TextUtils.isEmpty(userInfo.vipExpireTime) ) {
					// vipExpireTime is parsed as a long and formatted like currentTimeMillis
					// above; an empty value skips the field and a non-numeric one throws into the
					// catch.
					json.put("会员到期时间", DateUtils.formatTime(Long.parseLong(userInfo.vipExpireTime), "yyyy-MM-dd"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				json.put("当前版本", "" + DeviceUtils.getVersionName(App.getInstance()));
				json.put("设备号", DeviceUtils.getDeviceId(getActivity()));
				json.put("发起时间", DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * open messages.
	 */
	protected void openMessages() {
		AnalyticsEvents.reportSlot032(getActivity());
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActSystemMsg.class);
		startActivity(intent);
	}
	
	/**
	 * open assets.
	 */
	protected void openAssets() {
		// Opening assets reports two analytics events before starting the activity.
		AnalyticsEvents.reportSlot033(getActivity());
		
		AnalyticsEvents.reportSlot022(getActivity());
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActMyAsset.class);
		startActivity(intent);
	}
	
	/**
	 * open blacklist
	 */
	protected void openBlacklist() {
		AnalyticsEvents.reportSlot034(getActivity());
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActBlacklist.class);
		startActivity(intent);
	}
	
	/**
	 * open user profile.
	 */
	protected void openUserProfile() {
		AnalyticsEvents.reportSlot021(getActivity());
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActViewUser.class);
		// Passes the current user's id as "upk"; openUserList opens the same activity without that
		// extra.
		intent.putExtra("upk", UserSession.getUserId());
		startActivity(intent);
	}
	
	/**
	 * open vip.
	 */
	protected void openVip() {
		Intent intent= new Intent();
		intent.setClass(mContext, ActVip.class);
		startActivity(intent);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to detachFragmentPage in onPause.
		WebUtils.attachFragmentPage(this, "wofrag-FragWo");
		clearWebData();
		
		// The handler message is queued, so bindLoginState below first draws the cached user and
		// the refresh result rebinds later.
		if ( UserSession.isLoggedIn() ) {
			mUiHandler.sendEmptyMessage(4);
		}
		bindLoginState(mRootView);
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this, "wofrag-FragWo");
	}

	/**
	 * Needs the root view from onCreateView. The logged-in branch shows the profile block and
	 * hides the login row; the other branch does the reverse.
	 */
	private void bindLoginState(View view) {
		// 已登录
		if ( UserSession.isLoggedIn() ) {
			UserInfo2 userInfo = UserSession.getCurrentUser();
			// 显示登录之后的个人中心
			view.findViewById(R.id.after_login).setVisibility(View.VISIBLE);
			view.findViewById(R.id.item_register_login).setVisibility(View.GONE);

			TextView nameView = (TextView) view.findViewById(R.id.name);
			TextView vipTimeView = (TextView) view.findViewById(R.id.vip_expiretime);

			ImageView vipView = (ImageView) view.findViewById(R.id.isvip);
			ImageView darenView = (ImageView) view.findViewById(R.id.isdaren);
			// 添加大师标识
			ImageView dashiView = (ImageView) view.findViewById(R.id.isdashi);

			nameView.setText(userInfo.name2);

			// Sex "2" gets the female color, anything else the male color; a VIP user's color is
			// replaced below.
			if ("2".equals(userInfo.sex2)) {
				nameView.setTextColor(mContext.getResources().getColor(R.color.color_female));
			} else {
				nameView.setTextColor(mContext.getResources().getColor(R.color.color_male));
			}

			if ("1".equals(userInfo.isVip)) {
				vipView.setVisibility(View.VISIBLE);
				String level = userInfo.vipLevel;
				// Levels "0" and "1" share one icon; any other level keeps whatever image the view
				// already had.
				if("0".equals(level)) {
					vipView.setImageResource(R.drawable.vip1_0);
				}else if("1".equals(level)) {
					vipView.setImageResource(R.drawable.vip1_0);
				}else if("2".equals(level)) {
					vipView.setImageResource(R.drawable.vip2_0);
				}else if("3".equals(level)) {
					vipView.setImageResource(R.drawable.vip3_0);
				}else if("4".equals(level)) {
					vipView.setImageResource(R.drawable.vip4_0);
				}
				vipView.setOnClickListener(VipClickListener.create(getActivity()));
				nameView.setTextColor(mContext.getResources().getColor(R.color.color_vip));
				vipTimeView.setVisibility(View.VISIBLE);
				try {
					// A null or non-numeric expiry time throws and is caught, leaving the expiry
					// text unchanged.
					vipTimeView.setText(String.format(mContext.getString(R.string.wo_vip_expire_time_fmt),
							DateUtils.formatTime(Long.parseLong(userInfo.vipExpireTime), "yyyy-MM-dd")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vipView.setVisibility(View.GONE); // isvip
				vipView.setImageResource(R.drawable.putong);
				
				// For non-VIP users the icon is hidden and the expiry line gets the not-VIP text.
				vipTimeView.setText(R.string.str_not_vip);
			}

			if("1".equals(userInfo.isDaren)) {
				darenView.setVisibility(View.VISIBLE);
			}else{
				darenView.setVisibility(View.GONE);
			}
			
			// Any non-empty isExpert value shows the expert badge.
			if ( !TextUtils.isEmpty(userInfo.isExpert) ) {
				dashiView.setVisibility(View.VISIBLE);
			} else {
				dashiView.setVisibility(View.GONE);
			}

			ImageView headView = (ImageView) view.findViewById(R.id.head);
			
			// The head image prefers ossHead, then ossThumb, then the default drawable; the etag
			// goes into the display options with the default head as placeholder.
			if(userInfo.ossHead != null && !TextUtils.isEmpty(userInfo.ossHead.url)) {
				sHeadCache.display(userInfo.ossHead.url, headView, 
						sHeadCache.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
			} else if (userInfo.ossThumb != null && !TextUtils.isEmpty(userInfo.ossThumb.url)) {
				sHeadCache.display(userInfo.ossThumb.url, headView, 
						sHeadCache.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossThumb.etag));
			} else {
				headView.setImageResource(R.drawable.default_head);
			}
			
			((TextView) view.findViewById(R.id.post_count)).setText(userInfo.postCount);
			((TextView) view.findViewById(R.id.atte_count)).setText(userInfo.attentionCount);
			((TextView) view.findViewById(R.id.fans_count)).setText(userInfo.fans);

			// Reads the tips that refreshUserInfo stored in UserSession, so the badge reflects the
			// last saved counts.
			updateUnreadCount(view);

			// 关注
			view.findViewById(R.id.item_atte).setOnClickListener(new AttentionClickListener(this));
			// 发布
			view.findViewById(R.id.item_post).setOnClickListener(new PostClickListener(this));

			// 粉丝
			view.findViewById(R.id.item_fans).setOnClickListener(new FansClickListener(this));
		} else {
			// 未登录
			view.findViewById(R.id.after_login).setVisibility(View.GONE);
			view.findViewById(R.id.item_register_login).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports two analytics events, then opens the follow list for the current user's id.
	 */
	protected void openMyAttention() {
		AnalyticsEvents.reportSlot035(getActivity());
		AnalyticsEvents.reportSlot036(getActivity());
		Intent intent= new Intent();
		intent.putExtra("upk", UserSession.getUserId());
		intent.setClass(getActivity(), ActMyAtte.class);
		startActivity(intent);
	}

	protected void openMyFans() {
		AnalyticsEvents.reportSlot038(getActivity());
		AnalyticsEvents.reportSlot039(getActivity());
		Intent intent= new Intent();
		intent.putExtra("upk", UserSession.getUserId());
		intent.setClass(getActivity(), ActMyFans.class);
		startActivity(intent);
	}
	
	protected void openUserList() {
		AnalyticsEvents.reportSlot021(getActivity());
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActViewUser.class);
		startActivity(intent);
	}
	
	/**
	 * Sums system and at-me counts, with an empty count read as 0, and caps the shown number at
	 * 99: 120 + 5 = 125 shows "99", while 0 clears and hides the badge.
	 */
	private void updateUnreadCount(View containerView) {
		TextView unreadTextView = (TextView)containerView.findViewById(R.id.unread_count);
		UnreadCount tips = UserSession.getUserMsgTips();
		int atMeMsgCount = Integer.parseInt(TextUtils.isEmpty(tips.atMeCount) ? "0" :  tips.atMeCount);
		int systemMsgCount = Integer.parseInt(TextUtils.isEmpty(tips.systemCount) ? "0" :  tips.systemCount);
		
		int unreadMsgCount = systemMsgCount + atMeMsgCount;
		if (unreadMsgCount > 0) {
			unreadTextView.setText("" + (unreadMsgCount > 99 ? 99 : unreadMsgCount));
			unreadTextView.setVisibility(View.VISIBLE);
		} else {
			unreadTextView.setText("");
			unreadTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * contact us.
	 */
	private void openContactUs() {
		// Each call builds the contact URL from the activity base URL and a fresh random UUID, so
		// no two URLs are the same.
		AnalyticsEvents.reportSlot040(mContext);
		Intent intent= new Intent();
		intent.setClass(mContext, ActWebView.class);
		intent.putExtra("title", mContext.getString(R.string.contact_ways));
		intent.putExtra("url", mContext.getString(R.string.contact_way_url,
				ApiEndpoints.getActivityBaseUrl(), UUID.randomUUID().toString()));
		intent.putExtra("back", mContext.getString(R.string.back));
		intent.putExtra("allowOpenLocal", true);
		startActivity(intent);
	}
	
	final void openSettings() {
		AnalyticsEvents.reportSlot041(mContext);
		Intent intent= new Intent();
		intent.setClass(mContext, ActSetting.class);
		startActivity(intent);
	}

	/**
	 * open login activity.
	 */
	final void openLogin() {
		Intent intent= new Intent();
		intent.setClass(mContext, ActLogin.class);
		startActivity(intent);
	}
	
	/**
	 * May be left unset or set to null; case 5 checks for null before forwarding.
	 */
	public void setExternalHandler(Handler handler) {
		mExternalHandler = handler;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		// Dismisses any progress dialog still shown by the handler's error paths before the
		// fragment is torn down.
		ProgressDialogUtil.dismissProgressDialog();
		
		super.onDestroy();
	}

	public void openMyCollection() {
		AnalyticsEvents.reportSlot043(getActivity());
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActMyCollection.class);
		startActivity(intent);
	}

	private void openAbout() {
		AnalyticsEvents.reportSlot044(getActivity());
		
		Intent intent= new Intent();
		intent.setClass(mContext, ActAbout.class);
		startActivity(intent);
	}
	
	final void openMyLevel() {
		AnalyticsEvents.reportSlot045(getActivity());
		
		Intent intent= new Intent();
		intent.setClass(mContext, ActMyLevel.class);
		startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	final void openDashiInfo() {
		Intent intent= new Intent();
		intent.setClass(getActivity(), ActDashibaoyueInfo.class);
		startActivity(intent);
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished fragment
	 * alive.
	 */
	private static class WoHandler extends Handler {
		WeakReference<FragWo> mFragRef = null;

		WoHandler(FragWo frag) {
			this.mFragRef = new WeakReference<FragWo>(frag);
		}

		/** {@inheritDoc} */
		@Override
		public void handleMessage(Message msg) {
			FragWo frag = mFragRef.get();
			// Messages arriving after the fragment was collected are dropped.
			if (null == frag) {
				return;
			}
			
			switch (msg.what) {
			// Sent by case 119 after logout, so the page redraws in its logged-out state.
			case 2:
				frag.bindLoginState(frag.mRootView);
				break;

			case 4:
				frag.loadData();
				break;
			// Follows a successful refresh: redraws from the newly saved user, then tells the
			// external handler.
			case 5: 
				frag.bindLoginState(frag.mRootView);
				if (null != frag.mExternalHandler) {
					frag.mExternalHandler.sendEmptyMessage(28);
				}
				break;
			case 6: {
				// do nothing.
				break;
			}
			case 63: {
				ToastUtil.showToastResId(frag.getActivity(), R.string.str_need_relogin);
				break;
			}
			
			case 119: {
				ProgressDialogUtil.dismissProgressDialog();
				// The logout helper receives the message, whose obj holds the error text set in
				// refreshUserInfo; the dismissal above runs first.
				UserSession.logoutWithDialog(frag.getActivity(), msg);
				sendEmptyMessage(2);
				break;
			}
			
			// Shows the text that refreshUserInfo put in msg.obj when the response code was not
			// "200".
			case 118: {
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(frag.getActivity(), (String) msg.obj);
				break;
			}
			
			default: {
				break;
			}
			} // end of switch
		}
	}

	private void clearWebData() {
		// Runs on every onResume, syncing web cookies with a null argument.
		CookieHelper.syncCookies(getActivity(), null);
	}

	/** Loads the profile off the main thread. */
	static class LoadDataThread extends Thread {
		/**
		 * A strong reference held for the whole request, so the fragment stays reachable until
		 * refreshUserInfo returns.
		 */
		private final FragWo frag;

		LoadDataThread(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void run() {
			frag.refreshUserInfo();
		}
	}

	/**
	 * Each listener class stores the fragment and forwards the click to one open method; the
	 * others below follow the same shape.
	 */
	static class SettingClickListener implements View.OnClickListener {
		private final FragWo frag;

		SettingClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openSettings();
		}
	}

	static class LoginClickListener implements View.OnClickListener {
		private final FragWo frag;

		LoginClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openLogin();
		}
	}

	static class HeadClickListener implements View.OnClickListener {
		private final FragWo frag;

		HeadClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openUserProfile();
		}
	}

	static class FavoriteClickListener implements View.OnClickListener {
		private final FragWo frag;

		FavoriteClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openMyCollection();
		}
	}

	static class MessageClickListener implements View.OnClickListener {
		private final FragWo frag;

		MessageClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openMessages();
		}
	}

	static class AssetClickListener implements View.OnClickListener {
		private final FragWo frag;

		AssetClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openAssets();
		}
	}

	static class BlacklistClickListener implements View.OnClickListener {
		private final FragWo frag;

		BlacklistClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openBlacklist();
		}
	}

	static class LevelClickListener implements View.OnClickListener {
		private final FragWo frag;

		LevelClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openMyLevel();
		}
	}

	static class DashiClickListener implements View.OnClickListener {
		private final FragWo frag;

		DashiClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openDashiInfo();
		}
	}

	static class AttentionClickListener implements View.OnClickListener {
		private final FragWo frag;

		AttentionClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openMyAttention();
		}
	}

	/** My posts: the user page without an upk. */
	static class PostClickListener implements View.OnClickListener {
		private final FragWo frag;

		PostClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openUserList();
		}
	}

	static class FansClickListener implements View.OnClickListener {
		private final FragWo frag;

		FansClickListener(FragWo frag) {
			this.frag = frag;
		}

		@Override
		public void onClick(View v) {
			frag.openMyFans();
		}
	}
}
