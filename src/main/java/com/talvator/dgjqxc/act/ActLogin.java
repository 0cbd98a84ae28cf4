/*
 * Logs a user in by phone number and password: submit checks the input on the UI thread, then runs
 * login on a new thread, which makes the network call and reports the outcome to a handler created
 * with the activity. On success the user and any message tips go into UserSession, the phone
 * number is saved for prefilling next time, and the screen finishes with RESULT_OK. The register
 * and forget-password screens are started for a result, and when either returns OK with a
 * logged-in session this screen finishes with RESULT_OK as well.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.NotifySettings;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

/**
 * 手机号登录. Screens that need a user start it (some for a result); it ends with RESULT_OK once a
 * user is logged in, here or through registration or the password reset, which log in too.
 * Extra "backDesc": the text of the back button.
 */
public class ActLogin extends BaseActvity {

	/**
	 * Request codes for the two child screens; onActivityResult does not tell them apart and
	 * checks only the result code and the session.
	 */
	private final int requestRegister = 1;
	private final int requestForget = 2;

	/**
	 * Set in submit on the UI thread and cleared by the worker thread once login returns, so at
	 * most one login thread is started at a time.
	 */
	private boolean submitting = false;

	private EditText phoneInput;
	private EditText passwordInput;

	/**
	 * Carries the worker's outcome back to the thread the activity was created on, where toasts,
	 * dialogs and finish are called; every branch that handles a message first dismisses the
	 * progress dialog shown by submit.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 51: // 登录成功
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastResId(ActLogin.this, R.string.login_success);
				setResult(RESULT_OK);
				finish();
				break;
			case 52: // 登录失败
				ProgressDialogUtil.dismissProgressDialog();
				// The text is the server's rspMsg, or the default login-failed string when rspMsg
				// is absent.
				DialogUtils.showTextOneButtonDialog(ActLogin.this, R.string.notice, (String) msg.obj,
						R.string.i_know, null);
				break;
			case 118: // 请求失败
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(ActLogin.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread and blocks on the request; it touches no views and reports its
	 * outcome only through handler messages.
	 */
	protected void login(String phone, String password) {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", "0");
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("deviceSummary", DeviceUtils.getDeviceSummary(this));
			params.put("phone", phone);
			// The password is not sent as typed: it is Base64-encoded, then MD5-hashed.
			params.put("pwd", Md5Util.getStringMd5(Base64Utils.encodeBase64(password)));

			JSONObject j = HttpClient.request(ApiEndpoints.loginTelUrl(), "POST", params);
			// A response with no code defaults to "-1", so it is treated like any non-200 reply
			// and shown as a request error (118).
			if (!"200".equals(JsonUtil.getStringOrDefault(j, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.request_error);
				handler.sendMessage(msg);
				return;
			}
			// The payload arrives as a JSON string under "ret" and is parsed a second time; a
			// missing ret becomes "{}", whose state defaults to "0" and leads to the login-failed
			// branch.
			JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(j, "ret", "{}"));
			if ("1".equals(JsonUtil.getStringOrDefault(json, "state", "0"))) {
				JSONObject result = json.getJSONObject("result");
				UserInfo2 user = new UserInfo2(result);
				user.loginType = 2;
				user.versionLoginByPhone = UserInfo2.SEX_OTHER;
				// msgTips is optional and is stored only when it is present and not JSON null.
				if (!result.isNull("msgTips")) {
					UserSession.setUserMsgTips(new UnreadCount(result.getJSONObject("msgTips").toString()).toJson());
				}
				// The user is stored before message 51 is sent, so by the time the handler sets
				// RESULT_OK the session already holds the new user.
				UserSession.saveCurrentUser(user);
				AppPreferences.saveLoginPhone(phone);
				UserSession.saveUserVersion();
				new NotifySettings(this).start();
				handler.sendEmptyMessage(51);
			} else {
				Message msg = Message.obtain();
				msg.what = 52;
				msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_failed));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 118;
			msg.obj = getString(R.string.connectNetworkError);
			handler.sendMessage(msg);
		}
	}

	protected void submit() {
		final String phone = phoneInput.getText().toString();
		final String password = passwordInput.getText().toString();
		// The phone must be exactly 11 digits: "1380013800" (10 digits) or "1380013800a" is
		// rejected. The empty check comes first because isDigitsOnly("") returns true.
		if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
			ToastUtil.showToastResId(this, R.string.phoneInvalid);
			return;
		}
		// Only emptiness is checked, so a password of spaces passes.
		if (password.length() == 0) {
			ToastUtil.showToastResId(this, R.string.toast_pwd_empty);
			return;
		}
		// A tap while a login is still running is ignored without any message.
		if (!submitting) {
			submitting = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.login_at, R.string.please_wait);
			new Thread() {
				public void run() {
					login(phone, password);
					// Cleared after every attempt, whatever the result, so a failed login can be
					// retried.
					submitting = false;
				}
			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.login);
		Button back = (Button) findViewById(R.id.btn_back);
		// With no backDesc, or an empty one, the button keeps the text from the layout.
		String backDesc = getIntent().getStringExtra("backDesc");
		if (!TextUtils.isEmpty(backDesc)) {
			back.setText(backDesc);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneInput = (EditText) findViewById(R.id.et_phone);
		passwordInput = (EditText) findViewById(R.id.et_password);
		String lastPhone = AppPreferences.getLoginPhone();
		// A stored "0" is treated like no saved phone.
		if (!TextUtils.isEmpty(lastPhone) && !"0".equals(lastPhone)) {
			phoneInput.setText(lastPhone);
		}

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActLogin.this, ActRegisterMain.class);
				startActivityForResult(intent, requestRegister);
			}
		});
		findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActLogin.this, ActForgetpassMain.class);
				startActivityForResult(intent, requestForget);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration and the password reset both end logged in.
		if (resultCode == RESULT_OK && UserSession.isLoggedIn()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog here so it does not outlive the activity when the screen
		// closes during a login.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with markLoad in onResume under the same page tag.
		WebUtils.markClick(this, "login-ActLogin");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "login-ActLogin");
	}
}
