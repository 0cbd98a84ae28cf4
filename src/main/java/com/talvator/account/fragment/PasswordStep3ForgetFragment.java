/*
 * Last step of a password reset by SMS: the user types a new password of at least six characters,
 * can toggle its visibility, and submits. `submit` checks the length, shows a progress dialog and
 * runs `submitReset` on a worker thread. The host must fill `phone` and `smsCode` beforehand. On
 * success, `submitReset` stores the returned user, unread counts and login phone, starts
 * `NotifySettings`, and posts 54. On 54, `handler` sets `RESULT_OK` and closes the activity;
 * failures end in a dialog or a toast.
 */
package com.talvator.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.NotifySettings;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import org.json.JSONObject;

public class PasswordStep3ForgetFragment extends Fragment {

	private boolean isSubmitting;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the fragment has left its activity are dropped, since every
			// branch needs the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 54: { // password reset succeeded
				ProgressDialogUtil.dismissProgressDialog();
				getActivity().setResult(Activity.RESULT_OK);
				ToastUtil.showToastResId(getActivity(), R.string.toast_change_pwd_succ);
				getActivity().finish();
			}
				break;
			case 55: { // password reset rejected
				ProgressDialogUtil.dismissProgressDialog();
				if (null != msg.obj) {
					String message = (String) msg.obj;
					DialogUtils.showTextOneButtonDialog(getActivity(), R.string.login_account_register, message,
							R.string.dialog_ok, null);
				} else {
					ToastUtil.showToastResId(getActivity(), R.string.except_service_busy);
				}
			}
				break;
			case 56: { // exception
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastResId(getActivity(), R.string.except_service_busy);
			}
				break;
			case 34: {
				ProgressDialogUtil.dismissProgressDialog();
				if (null != msg.obj) {
					String message = msg.obj.toString();
					ToastUtil.showToastText(getActivity(), message);
				}
			}
				break;
			// Carries a ready-made text for a response whose code was not "200".
			case 118: { // request failed
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(getActivity(), (String) msg.obj);
			}
				break;
			default:
				break;
			}
		}
	};

	public String smsCode;
	public String phone;
	private String newPassword;
	private EditText passwordInput;

	/**
	 * Returns 2 when the password is shorter than six characters, and 0 otherwise. For example,
	 * "abc12" has length 5, so 2.
	 */
	private int checkPasswordLength() {
		int msg = 0;
		String passwordText = passwordInput.getText().toString();
		if (6 > passwordText.length()) {
			msg = 2;// 设置长度过短
		}
		return msg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on the worker thread started by `submit` and reports only through `handler`.
	 */
	public void submitReset() {
		try {
			JSONObject headerjson = new JSONObject();
			headerjson.put("upk", UserSession.getUserId());
			headerjson.put("deviceType", "1");
			headerjson.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			headerjson.put("deviceSummary", DeviceUtils.getDeviceSummary(getActivity()));
			headerjson.put("token", UserSession.getToken());
			headerjson.put("phone", phone);
			// The new password is sent as the MD5 of its Base64 encoding.
			headerjson.put("pwd",
					Md5Util.getStringMd5(Base64Utils.encodeBase64(newPassword)));
			headerjson.put("sms", smsCode);

			JSONObject j = HttpClient.sendRequest(ApiEndpoints.resetPwdSmsUrl(), "POST", headerjson);

			if (!"200".equals(JsonUtil.getStringOrDefault(j, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.toast_failed_register);
				handler.sendMessage(msg);
				return;
			}
			String ret = JsonUtil.getStringOrDefault(j, "ret", "");
			JSONObject json = new JSONObject(ret);
			String state = json.getString("state");
			// State "1" carries a "result" object describing the logged-in user, which replaces
			// the stored session user.
			if ("1".equals(state)) {
				json = json.getJSONObject("result");
				UserInfo2 userInfo = new UserInfo2(json);

				userInfo.loginType = 2;
				userInfo.versionLoginByPhone = UserInfo2.SEX_OTHER;

				// "msgTips" is optional; only the counts it actually contains are copied into the
				// saved unread summary.
				if (!json.isNull("msgTips")) {
					JSONObject msgTipsJson = json.getJSONObject("msgTips");
					UnreadCount unreadCount = new UnreadCount();

					if (!msgTipsJson.isNull("systemCount")) {
						unreadCount.systemCount = msgTipsJson.get("systemCount").toString();
					}
					if (!msgTipsJson.isNull("atMeCount")) {
						unreadCount.atMeCount = msgTipsJson.get("atMeCount").toString();
					}

					UserSession.setUserMsgTips(unreadCount.toJson()); // 更新未读消息数目
				}

				UserSession.saveCurrentUser(userInfo);
				AppPreferences.saveLoginPhone(phone);
				UserSession.saveUserVersion();

				NotifySettings notifySettings = new NotifySettings(getActivity());
				notifySettings.start();

				AnalyticsEvents.logPair(userInfo.userPk2, userInfo.name2);
				handler.sendEmptyMessage(54);
			} else {
				Message msg = Message.obtain();
				msg.what = 55;
				msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
						getString(R.string.except_service_busy));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(56);
		}
	}

	private Handler callbackHandler;

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_register_3, container, false);

		TextView title = (TextView) v.findViewById(R.id.tv_title);
		title.setText(R.string.resetpwd_item_title);

		View backButton = v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackHandler != null) {
					// Message 73 asks the host to step back; without a callback, the activity is
					// closed.
					callbackHandler.sendEmptyMessage(73);
				} else {
					getActivity().finish();
				}
			}
		});

		Button button = (Button) v.findViewById(R.id.btn_done);
		button.setVisibility(View.VISIBLE);
		button.setTextColor(getResources().getColor(R.color.action_button_normal));
		button.setText(getResources().getString(R.string.btn_submit));
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only 2 (too short) is returned by the length check; 0 means a request started or
				// is already running.
				int msgCode = submit();
				if (2 == msgCode) {
					ToastUtil.showToastResId(getActivity(), R.string.toast_pwd_short);
				} else if (1 == msgCode) {
					ToastUtil.showToastResId(getActivity(), R.string.toast_pwd_empty);
				}
			}
		});

		passwordInput = (EditText) v.findViewById(R.id.editText_password);
		View passwordShowImage = v.findViewById(R.id.img_showpwd);
		// The tag records the toggle state. A click while it is true masks the text and sets it to
		// false; a click while false shows plain text and sets it back to true.
		passwordShowImage.setTag(R.id.image_view_is_open, true);
		passwordShowImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((Boolean) v.getTag(R.id.image_view_is_open)) {
					((ImageView) v).setImageResource(R.drawable.ic_open_eye_on);
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					v.setTag(R.id.image_view_is_open, false);
				} else {
					((ImageView) v).setImageResource(R.drawable.ic_open_eye_off);
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					v.setTag(R.id.image_view_is_open, true);
				}
			}
		});
		return v;
	}

	/**
	 * The password is read here on the UI thread, before the worker starts, so `submitReset` sees
	 * a settled value. `isSubmitting` is cleared on the worker once the reset call returns.
	 */
	public int submit() {
		if (!isSubmitting) {
			int msgCode = checkPasswordLength();
			if (msgCode == 2) {
				return 2;
			} else if (msgCode == 1) {
				return 1;
			}

			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.dialog_reging,
					R.string.dialog_reging_text);
			newPassword = passwordInput.getText().toString();
			isSubmitting = true;
			Thread registerThread = new Thread() {
				@Override
				public void run() {
					submitReset();
					isSubmitting = false;
				}
			};
			registerThread.start();
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		// Closes any progress dialog still open when the fragment goes away mid-request.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this, "password3-FragPasswordStep3forget");
	}

	@Override
	public void onResume() {
		super.onResume();
		WebUtils.attachFragmentPage(this, "password3-FragPasswordStep3forget");

		// After 300 ms, focuses the password field and opens the keyboard, unless the fragment has
		// been detached by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						passwordInput.requestFocus();
						KeyboardUtils.showKeyboard(getActivity(), passwordInput);
					}
				});
			}
		}, 300);
	}
}
