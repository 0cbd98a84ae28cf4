/*
 * Shows the user's egg balance and refreshes it from the server each time the screen resumes, with
 * links to recharge, the egg change detail, an exchange screen and a help page. onResume first
 * draws the balance from the saved user, opens a progress dialog and posts message 4. The handler
 * then starts a background thread running fetchAssetInfo, which posts a result code back. The
 * handler runs those codes on the main thread, where it closes the dialog. After a good response
 * it draws the balance again from the user that fetchAssetInfo saved into UserSession.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 
 * 我的资产
 *
 */
public class ActAsset extends BaseActvity {
	/**
	 * Created in onCreate; both the main thread and the fetch thread post to it.
	 */
	AssetHandler handler;

	/**
	 * The activity is held only through a WeakReference, so queued messages do not keep a finished
	 * activity alive, and messages arriving after it is collected are dropped.
	 */
	private static class AssetHandler extends Handler {
		WeakReference<ActAsset> activityRef;

		AssetHandler(ActAsset activity) {
			activityRef = new WeakReference<ActAsset>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActAsset activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Message 4 starts the background fetch. Messages 5 (success), 6 (failure), 63
			// (session ended), 118 (network error) and 119 (bad token) close the dialog opened in
			// onResume, and 5 also redraws the balance from the saved user. Other codes are ignored.
			switch (msg.what) {
			case 4:
				activity.refreshAsset();
				break;
			
			case 6:
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 5:
				ProgressDialogUtil.dismissProgressDialog();
				activity.showBalance();
				break;
			case 63:
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				// msg.obj here is the error text that fetchAssetInfo attaches when the code is not
				// 200.
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(activity, msg);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_asset);
		// The handler must exist before onResume posts to it; the implicit no-argument Handler
		// constructor binds it to this thread's looper, the main one.
		handler = new AssetHandler(this);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.my_asset);

		findViewById(R.id.back_btn_lay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		findViewById(R.id.recharge_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Long lastClickTime = (Long) v.getTag(R.id.TAG_CLICK_TIME);
					    // Taps within 800 ms of the last accepted tap on this button are ignored;
					    // the egg detail row uses the same 800 ms and the exchange button uses 500
					    // ms.
					    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 800){
					    	v.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
							openRecharge();
					    }
					}
				});

		View actionBarBtn = findViewById(R.id.action_btn_lay);
		ImageView actionBarBtnImg = (ImageView)actionBarBtn.findViewById(R.id.action_img_btn);
		actionBarBtnImg.setImageResource(R.drawable.sidebar_ic_help);
		actionBarBtn.setVisibility(View.VISIBLE);
		actionBarBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(ActAsset.this, ActWebView.class);
            	intent.putExtra("url", getString(R.string.url_qa) + "?upk=" + UserSession.getUserId());
            	intent.putExtra("title", getString(R.string.helper_and_feedback));
    			startActivity(intent);
			}
		});
		// 蛋变动明细
		findViewById(R.id.balance_egg_task).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Long lastClickTime = (Long)arg0.getTag(R.id.TAG_CLICK_TIME);
			    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 800){
			    	arg0.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
					openEggChangeDetail();
			    }
			}
		});
		
		//点击兑换金币
		View btnExchageScore = findViewById(R.id.btn_duihuan_jib);
		btnExchageScore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Long lastClickTime = (Long)arg0.getTag(R.id.TAG_CLICK_TIME);
			    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 500){
			    	arg0.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActAsset.this, ActShouyiDuihuanEgg.class);
					startActivity(intent);
			    }
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "about-ActAsset");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "about-ActAsset");
		// The saved balance is drawn first so the screen shows a value while the request runs.
		showBalance();
		ProgressDialogUtil.showProgressDialog(this, R.string.app_waiting,
				R.string.msg_loading);
		// Message 4 leads to refreshAsset, which moves the network call off the main thread.
		handler.sendEmptyMessage(4);
	}

	/**
	 * 展示余额;
	 */
	private void showBalance() {
		TextView balanceText = (TextView) findViewById(R.id.egg_text);
		UserInfo2 user = UserSession.getCurrentUser();
		String balanceStr = user.egg;
		// A null or empty egg value shows as 0; any other string is shown as given, with no number
		// parsing.
		if (!TextUtils.isEmpty(balanceStr)) {
			balanceText.setText(balanceStr + "");
		} else {
			balanceText.setText("0");
		}
	}

	/**
	 * 打开蛋变动明细
	 */
	private void openEggChangeDetail() {
		AnalyticsEvents.reportSlot016(this);
		Intent intent = new Intent();
		intent.setClass(this, ActEggChangeDetail.class);
		startActivity(intent);
	}

	// 获取用户资产信息;
	protected void fetchAssetInfo() {
		// Runs on the thread started by refreshAsset, so it reaches the UI only by posting
		// messages to handler.
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("upk", UserSession.getUserId());
			requestObject.put("deviceType", "1");
			requestObject.put("deviceId",DeviceUtils.getDeviceId(this));
			requestObject.put("token", UserSession.getToken());// token;
			// 发送请求：
			JSONObject retJsonObject = HttpClient.request(
					ApiEndpoints.getUserInfoUrl(), "POST", requestObject);
			// A missing code counts as "-1", so like any value other than "200" it is treated as a
			// failure.
			String code = JsonUtil.getStringOrDefault(retJsonObject, "code",
					"-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;// 请求出错；
				msg.obj = getString(R.string.operation_gone_error);
				handler.sendMessage(msg);
				return;
			}
			// A missing ret field becomes an empty object; getString then throws for the absent
			// state, and the catch posts message 6.
			String result = JsonUtil.getStringOrDefault(retJsonObject, "ret",
					"{}");
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("state");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = getString(R.string.network_error);
				handler.sendMessage(msg);
				return;
			} else if ("1".equals(state)) {
				JSONObject retJson = jsonObject.getJSONObject("result");
				UserInfo2 currentUser = new UserInfo2(retJson);
				// loginType and versionLoginByPhone are carried over from the stored user into the
				// new one before it replaces the stored one.
				currentUser.loginType = UserSession.getCurrentUser().loginType;
				currentUser.versionLoginByPhone = UserSession
						.getCurrentUser().versionLoginByPhone;
				// Unread counts are saved only when msgTips is present. Each count is kept as
				// text, so a number 3 becomes "3", and an absent count keeps UnreadCount's
				// default.
				if (!retJson.isNull("msgTips")) {
					JSONObject msgTipsObject = retJson.getJSONObject("msgTips");
					UnreadCount unreadCount = new UnreadCount();
					if (!msgTipsObject.isNull("systemCount")) {
						unreadCount.systemCount = msgTipsObject.get(
								"systemCount").toString();
					}
					if (!msgTipsObject.isNull("atMeCount")) {
						unreadCount.atMeCount = msgTipsObject.get("atMeCount")
								.toString();
					}
					UserSession.setUserMsgTips(unreadCount.toJson());
				}
				// The user must be saved before message 5 is posted, because the handler's
				// showBalance reads it back from UserSession.
				UserSession.saveCurrentUser(currentUser);
				handler.sendEmptyMessage(5);
			} else if ("2".equals(state)) {
				// State 2 logs out here, and message 63 then only closes the dialog.
				UserSession.logout();
				handler.sendEmptyMessage(63);
			} else {
				Message msg = Message.obtain();
				msg.what = 6;
				// rspMsg falls back to the op_failed string when it is absent.
				msg.obj = JsonUtil.getStringOrDefault(jsonObject, "rspMsg",
						getString(R.string.op_failed));
				handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			// Any parse or network exception ends in message 6, which closes the dialog without
			// showing text.
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	protected void openRecharge() {
		Intent intent = new Intent();
		intent.setClass(this, ActRecharge.class);
		startActivityForResult(intent,requestCode);
	}

	/**
	 * Request code passed with the recharge launch in openRecharge.
	 */
	private int requestCode=1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void refreshAsset() {
		// A fresh thread is started on each call, and its outcome comes back only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				fetchAssetInfo();
			}
		}.start();
	}
}
