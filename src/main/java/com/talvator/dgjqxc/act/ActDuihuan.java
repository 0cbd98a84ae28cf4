/*
 * An Android screen that shows the signed-in user's avatar, name, VIP badge and egg balances, and
 * exchanges eggs in fixed amounts of 50, 100, 300 or 500. Both network calls run on worker
 * threads: refreshEggStatus is started by DelayedRefreshTask and exchangeWithType by
 * ExchangeThread. Each reports back only by sending a Message to ExchangeHandler. On the main
 * thread the handler dismisses the progress dialog, writes the new balances into the session user
 * and exchangeEggCount, and calls refreshUserView. Balances are first read half a second after
 * onCreate, and the button of the success dialog triggers another read.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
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
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 鸡蛋兑换页面
 */

public class ActDuihuan extends BaseActvity {
	/**
	 * Created in onCreate before any worker starts, since every worker path reports only through
	 * it.
	 */
	private ExchangeHandler handler;
	/**
	 * Static, so one loader is built on the first onCreate and every later instance of this screen
	 * reuses it.
	 */
	private static ImageLoader imageCache;
	
	/**
	 * Exchangeable egg count as sent by the server; while it is empty, refreshUserView leaves the
	 * available-egg text blank.
	 */
	private String exchangeEggCount = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actduihuan);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener4(this));
		
		if (imageCache == null) {
			imageCache = new ImageLoader(this,AppConstants.CacheType.HEAD_CACHE);
		}
		
		// Must exist before the listeners and the delayed task, because both lead to code that
		// sends messages to it.
		handler = new ExchangeHandler(this);
		bindClickListeners();
		// The task runs on the main looper 500 ms later, shows the wait dialog and starts the
		// balance read.
		handler.postDelayed(new DelayedRefreshTask(this), 500);
	}
	/**
	 * 绑定点击按钮
	 */
	private void bindClickListeners() {
		findViewById(R.id.btnMenuRight).setOnClickListener(new RightMenuClickListener(this));
		findViewById(R.id.item_card_tips).setOnClickListener(new TipsClickListener(this));
		findViewById(R.id.item_50).setOnClickListener(new Exchange50ClickListener(this));
		findViewById(R.id.item_100).setOnClickListener(new Exchange100ClickListener(this));
		findViewById(R.id.item_300).setOnClickListener(new Exchange300ClickListener(this));
		findViewById(R.id.item_500).setOnClickListener(new Exchange500ClickListener(this));
		
		findViewById(R.id.btn_history).setOnClickListener(new HistoryClickListener(this));
	}

	/**
	 * True from a tap until ExchangeThread has finished its request, so taps in between are
	 * ignored. It is set on the main thread and cleared on the worker thread.
	 */
	boolean exchanging = false;
	private void exchange(int money) {
		if (!exchanging) {
			exchanging = true;
			ProgressDialogUtil.showProgressDialog(this, 
					R.string.progress_title, R.string.progress_message_dealing);
			// The amount becomes the request's type string, so a tap on the 100 item sends type
			// "100".
			new ExchangeThread(this,"" + money).start();
		}
	}

	protected void openHistory() {
		Intent intent = new Intent();
		intent.setClass(this, ActDuihuanHistory.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the header from the session user, so it must run on the main thread after any
	 * balance change. The avatar comes from ossHead if it has a URL, otherwise from ossThumb,
	 * otherwise from the default drawable.
	 */
	private void refreshUserView() {
		UserInfo2 sessionInfo = UserSession.getCurrentUser();
		ImageView mHead = (ImageView) findViewById(R.id.head);
		if (sessionInfo.ossHead != null && !TextUtils.isEmpty(sessionInfo.ossHead.url)) {
			imageCache.display(sessionInfo.ossHead.url, mHead,
					imageCache.new DisplayOptions(R.drawable.default_head, 0, 0, sessionInfo.ossHead.etag));
		} else if (sessionInfo.ossThumb != null && !TextUtils.isEmpty(sessionInfo.ossThumb.url)) {
			imageCache.display(sessionInfo.ossThumb.url, mHead,
					imageCache.new DisplayOptions(R.drawable.default_head, 0, 0, sessionInfo.ossThumb.etag));
		} else {
			mHead.setImageResource(R.drawable.default_head);
		}
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(sessionInfo.name2);
		TextView rest_egg = (TextView) findViewById(R.id.rest_egg);
		// Shows the session user's egg balance, which handler messages 5 and 93 overwrite.
		rest_egg.setText(getResources().getString(R.string.format_jidanyuer,sessionInfo.egg));
		ImageView isvip = ((ImageView) findViewById(R.id.isvip));
		// VIP users get an orange name and a badge by level. Levels "0" and "1" share vip1_0, and
		// any other level leaves the badge image as it was. Non-VIP users get no badge and a name
		// color chosen by sex2, where "2" selects the female color.
		if ("1".equals(sessionInfo.isVip)) {
			name.setTextColor(getResources().getColor(R.color.vip_orange_color));
			String viplevel = sessionInfo.vipLevel;
			if ("0".equals(viplevel)) {
				isvip.setImageResource(R.drawable.vip1_0);
			} else if ("1".equals(viplevel)) {
				isvip.setImageResource(R.drawable.vip1_0);
			} else if ("2".equals(viplevel)) {
				isvip.setImageResource(R.drawable.vip2_0);
			} else if ("3".equals(viplevel)) {
				isvip.setImageResource(R.drawable.vip3_0);
			} else if ("4".equals(viplevel)) {
				isvip.setImageResource(R.drawable.vip4_0);
			}
			isvip.setOnClickListener(VipClickListener.create(this));
		} else {
			isvip.setVisibility(View.GONE);
			if ("2".equals(sessionInfo.sex2)) {
				name.setTextColor(getResources().getColor(R.color.color_female));
			} else {
				name.setTextColor(getResources().getColor(R.color.color_male));
			}
		}
		String available_egg_tmp = "";
		TextView avaliable_egg = (TextView) findViewById(R.id.available_egg);
		// Example: exchangeEggCount "120" gives the format_jidanyuer_2 text filled with 120, and
		// "" gives an empty line.
		if (!TextUtils.isEmpty(exchangeEggCount)) {
			available_egg_tmp = 
					getResources().getString(R.string.format_jidanyuer_2, exchangeEggCount);
		}
		avaliable_egg.setText(available_egg_tmp);
	}
	
	/**
	 * Holds the activity weakly, so messages that arrive after it is gone are dropped. Codes: 68
	 * ends a read without new balances, 5 carries read balances, 93 a successful exchange, 94 a
	 * failed exchange, 118 an HTTP error and 119 a login-state error.
	 */
	static class ExchangeHandler extends Handler {
		WeakReference<ActDuihuan> activityRef;
		ExchangeHandler(ActDuihuan act) {
			activityRef = new WeakReference<ActDuihuan>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			ActDuihuan act = activityRef.get();
			if (act == null) {
				return;
			}

			switch (msg.what) {
			// Sent on an exception in the read and when the read returns a state other than 1 or
			// -1; the header is redrawn from the existing values.
			case 68:
				ProgressDialogUtil.dismissProgressDialog();
				act.refreshUserView();
				break;
			// Without an ExchangeResult, only the dialog is closed and the header redrawn.
			case 5:
				if (msg.obj != null) {
					ExchangeResult er = (ExchangeResult) msg.obj;
					UserSession.getCurrentUser().egg = er.eggCount;
					act.exchangeEggCount = er.exchangeEggCount;
				}
				ProgressDialogUtil.dismissProgressDialog();
				act.refreshUserView();
				break;
			// Example: a failure sent with sendEmptyMessage(94) has a null obj, so the default
			// fail text is shown.
			case 94:
				ProgressDialogUtil.dismissProgressDialog();
				String msg_obj = null;
	            if (msg.obj != null) {
	            	msg_obj = (String) msg.obj;
	            }
				DialogUtils.showTextOneButtonDialog(act,
						R.string.dialog_tips,
						TextUtils.isEmpty(msg_obj) ? act.getResources().getString(R.string.str_duihuan_fail_tips) : msg_obj,
						R.string.sure,
						null);
				break;
			// Stores the new balances, then shows the success dialog; its button starts a fresh
			// read from the server.
			case 93:
				if (msg.obj != null) {
					ExchangeResult er = (ExchangeResult) msg.obj;
					UserSession.getCurrentUser().egg = er.eggCount;
					act.exchangeEggCount = er.exchangeEggCount;
					DialogUtils.showTextOneButtonDialog(act,
							R.string.dialog_tips,
							act.getString(R.string.str_duihuan_success_tips),
							R.string.sure,
							new ExchangeSuccessDialogListener(this, act));
				}
				act.refreshUserView();
				ProgressDialogUtil.dismissProgressDialog();

				break;
			// The obj is the invalid-request text set by the sender.
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(act, 
						(String) msg.obj);
				break;
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				// The whole message is passed on, and its obj holds the server's rspMsg or the
				// login-error text.
				UserSession.logoutWithDialog(act, msg);
				break;
			}
		}
	}

	//刷新蛋的状态
	final void  refreshEggStatus(){
		// Runs on a worker thread because HttpClient.request blocks. It posts user id, device type
		// "1", device id and token, then sends exactly one message: 118, 119, 5 or 68.
		JSONObject response = null; 
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject();
			jsonobj.put("upk", UserSession.getUserId());
			jsonobj.put("deviceType", "1");
			jsonobj.put("deviceId", DeviceUtils.getDeviceId(this));
			jsonobj.put("token", UserSession.getToken());
			
			response = HttpClient.request(ApiEndpoints.eggExchangeLineUrl(), 
					"POST", jsonobj);
			// A missing code defaults to "-1", so a reply without one is treated like a non-200
			// reply.
			String code = JsonUtil.getStringOrDefault(response, "code", "-1");
			if (!"200".equals(code)) { // http网络错误
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);

				return;
			}
			// A missing ret becomes "{}", whose state defaults to "0". That falls through to
			// message 68 here, and to 94 in exchangeWithType.
			String ret = JsonUtil.getStringOrDefault(response, "ret", "{}");
			jsonobj = new JSONObject(ret);
			String state = JsonUtil.getStringOrDefault(jsonobj, "state", "0");
			if ("-1".equals(state)) {
				// 登陆状态错误：-1
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj =JsonUtil.getStringOrDefault(jsonobj, "rspMsg", 
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else {
				if ("1".equals(state)) {
					// Missing fields default to "0", so the header then shows a balance of 0.
					String egg = JsonUtil.getStringOrDefault(jsonobj, "egg", "0");
					String exchangeEgg = JsonUtil.getStringOrDefault(jsonobj, "exchangeEgg", "0");
				
					// 设置余额
					// Values are carried in message 5, which applies and re-renders them on the
					// main thread.
					ExchangeResult er = new ExchangeResult();
					er.eggCount = egg;
					er.exchangeEggCount = exchangeEgg;
					
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = er;
					handler.sendMessage(msg);
				} else {
					String rspMsg = JsonUtil.getStringOrDefault(jsonobj,
							"rspMsg",
							getString(R.string.request_failed_2));
					Message msg = Message.obtain();
					msg.what = 68;
					msg.obj = rspMsg;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or network exception still sends 68, so the wait dialog is closed.
			handler.sendEmptyMessage(68);
		}
	}
	
	//兑换
	private void exchangeWithType(String type) {
		// Same request and reply handling as refreshEggStatus plus the type field. It also runs on
		// a worker thread, but reports through 93 and 94 instead of 5 and 68.
		JSONObject response = null; 
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject();
			jsonobj.put("upk", UserSession.getUserId());
			jsonobj.put("deviceType", "1");
			jsonobj.put("deviceId", DeviceUtils.getDeviceId(this));
			jsonobj.put("token", UserSession.getToken());
			jsonobj.put("type", type);
			
			response = HttpClient.request(ApiEndpoints.setEggExchangeUrl(), 
					"POST", jsonobj);
			String code = JsonUtil.getStringOrDefault(response, "code", "-1");
			if (!"200".equals(code)) { // http网络错误
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);

				return;
			}
			String ret = JsonUtil.getStringOrDefault(response, "ret", "{}");
			jsonobj = new JSONObject(ret);
			String state = JsonUtil.getStringOrDefault(jsonobj, "state", "0");
			if ("-1".equals(state)) {
				// 登陆状态错误：-1
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj =JsonUtil.getStringOrDefault(jsonobj, "rspMsg", 
						getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else {
				// Only state "1" counts as success; every other state except "-1" is reported as a
				// failure with the server's rspMsg.
				if ("1".equals(state)) {
					String egg = JsonUtil.getStringOrDefault(jsonobj, "egg", "0");
					String exchangeEgg = JsonUtil.getStringOrDefault(jsonobj, "exchangeEgg", "0");
					
					ExchangeResult er = new ExchangeResult();
					er.eggCount = egg;
					er.exchangeEggCount = exchangeEgg;
					
					Message msg = Message.obtain();
					msg.what = 93;
					msg.obj = er;
					handler.sendMessage(msg);
				} else {
					String rspMsg = JsonUtil.getStringOrDefault(jsonobj,
							"rspMsg",
							getString(R.string.request_failed_2));
					Message msg = Message.obtain();
					msg.what = 94;
					msg.obj = rspMsg;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Sent with no obj, so the handler falls back to the default fail text.
			handler.sendEmptyMessage(94);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this, "duihuan-ActDuihuan");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad((Context) this, "duihuan-ActDuihuan");
		// Redraws from the session each time the screen returns, for example after the history
		// screen.
		refreshUserView();
	}

	/**
	 * Carries the two balance strings from a worker thread to ExchangeHandler in msg.obj.
	 */
	class ExchangeResult {
		String eggCount;
		String exchangeEggCount;
	}

	static class BackClickListener4 implements View.OnClickListener {
		private final ActDuihuan act;
		BackClickListener4(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.finish();
		}
	}

	/** Shows the wait dialog and reads the egg balances on a worker thread (answer: 5 or 68). */
	static class DelayedRefreshTask implements Runnable {
		private final ActDuihuan act;
		DelayedRefreshTask(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void run() {
			// Skips both the dialog and the request if the screen is closing, for example when the
			// user leaves within the 500 ms delay.
			if (act.isFinishing()) {
				return;
			}
			ProgressDialogUtil.showProgressDialog(act, R.string.progress_title, R.string.progress_message_dealing);
			new Thread() {
				@Override
				public void run() {
					act.refreshEggStatus();
				}
			}.start();
		}
	}

	/** The exchange rules page. */
	static class RightMenuClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		RightMenuClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(act, ActWebView.class);
			// The user id is appended as the upk query parameter to the rules page URL.
			intent.putExtra("url", act.getString(R.string.urls_dgjq_whatxc) + "?upk=" + UserSession.getUserId());
			intent.putExtra("title", act.getString(R.string.titles_whatis_xc));
			intent.putExtra("allowResetTitle", true);
			act.startActivity(intent);
		}
	}

	static class TipsClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		TipsClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			DialogUtils.showResOneButtonDialog(act, R.string.dialog_tips, R.string.str_duihuan_card_tips, R.string.sure, null);
		}
	}

	static class Exchange50ClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		Exchange50ClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.exchange(50);
		}
	}

	static class Exchange100ClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		Exchange100ClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.exchange(100);
		}
	}

	static class Exchange300ClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		Exchange300ClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.exchange(300);
		}
	}

	static class Exchange500ClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		Exchange500ClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.exchange(500);
		}
	}

	static class HistoryClickListener implements View.OnClickListener {
		private final ActDuihuan act;
		HistoryClickListener(ActDuihuan act) {
			this.act = act;
		}
		@Override
		public void onClick(View v) {
			act.openHistory();
		}
	}

	/** Exchanges on a worker thread (answer: 93, 94, 118 or 119), then allows the next exchange. */
	static class ExchangeThread extends Thread {
		private final ActDuihuan act;
		private final String type;
		ExchangeThread(ActDuihuan act, String type) {
			this.act = act;
			this.type = type;
		}
		@Override
		public void run() {
			act.exchangeWithType(type);
			// Cleared only after exchangeWithType returns, which is after its result message has
			// been queued.
			act.exchanging = false;
		}
	}

	/** After a successful exchange, the balances are read again from the server. */
	static class ExchangeSuccessDialogListener implements DialogInterface.OnClickListener {
		private final Handler handler;
		private final ActDuihuan act;
		ExchangeSuccessDialogListener(Handler handler, ActDuihuan act) {
			this.handler = handler;
			this.act = act;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Posting runs the refresh task on the main thread, so it shows the wait dialog and
			// reads the balances again.
			handler.post(new DelayedRefreshTask(act));
		}
	}
}
