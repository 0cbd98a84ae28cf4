/*
 * Lets a logged-in user change their password. submitForm checks three text fields on the UI
 * thread, then starts a worker thread that runs resetPassword. resetPassword posts the session id,
 * token, device id and both hashed passwords, then turns the JSON reply into a message code.
 * ResetPassHandler gets that code on the main thread, dismisses the progress dialog shown by
 * submitForm and shows a toast; it closes the screen on success or passes a session reply to
 * UserSession.logoutWithDialog. The submitting flag stops a second request from starting while one
 * is in flight.
 */
package com.talvator.dgjqxc.act;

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
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActResetPass extends BaseActvity {

	private ResetPassHandler handler;
	private boolean submitting = false;

	/**
	 * Holds the activity only through a WeakReference, so a reply that arrives after the activity
	 * has been collected does not keep it alive.
	 */
	private static class ResetPassHandler extends Handler {
		WeakReference<ActResetPass> activityRef;

		ResetPassHandler(ActResetPass mainActivity) {
			activityRef = new WeakReference<ActResetPass>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActResetPass activity = activityRef.get();
			// Null once the activity has been collected; the message is then ignored.
			if (activity == null)
				return;
			switch (msg.what) {
			// Sent when the reply state is "1"; finishing returns to the previous screen.
			case 51:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastResId(activity,
						R.string.reset_ok_login_again);
				activity.finish();
				break;
			case 52:
				ProgressDialogUtil.dismissProgressDialog();
				String rspMsg = (String) msg.obj;
				// State "0" sends the server's rspMsg, or the system_error text if it has none,
				// while an unknown state sends no obj at all, so an empty obj falls back to
				// reset_nok.
				if (TextUtils.isEmpty(rspMsg)) {
					ToastUtil.showToastResId(activity, R.string.reset_nok);
				} else {
					ToastUtil.showToastText(activity, rspMsg);
				}
				break;
			// Any exception in resetPassword ends here, including a failed request, bad JSON or a
			// missing state key.
			case 53:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastResId(activity, R.string.system_error);
				break;
			// The reply code was not "200"; obj holds the request_error text.
			case 118: {
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, (String) msg.obj);
			}
				break;
			// State "-1"; the message, with rspMsg or the session_expired text in obj, is passed
			// whole to UserSession.logoutWithDialog.
			case 119: {
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(activity, msg);
			}
				break;
			}
		}

	}

	/**
	 * Runs on the worker thread and blocks on HttpClient.request; it reports only through handler
	 * messages and touches no views. Each password is sent as the MD5 of its Base64 encoding.
	 */
	protected void resetPassword(final String pass, final String newPass) {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("pwd", Md5Util.getStringMd5(Base64Utils.encodeBase64(pass)));
			params.put("newPwd", Md5Util.getStringMd5(Base64Utils.encodeBase64(newPass)));
			JSONObject json = HttpClient.request(ApiEndpoints.resetPwdUrl(), "POST", params);

			// A missing code defaults to "-1", which takes the request_error branch.
			String code = JsonUtil.getStringOrDefault(json,"code", "-1");
			if ("200".equals(code)) {
				// ret holds a JSON string; a missing ret gives "{}", and getString("state") on
				// that throws, which ends in message 53.
				String restStr = JsonUtil.getStringOrDefault(json, "ret", "{}");
				JSONObject result = new JSONObject(restStr);
				String state = result.getString("state");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.session_expired));
					handler.sendMessage(msg);
					return;
				} else if ("0".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 52;
					msg.obj = JsonUtil.getStringOrDefault(result, "rspMsg", getString(R.string.system_error));
					handler.sendMessage(msg);
					return;
				} else if ("1".equals(state)) {
					handler.sendEmptyMessage(51);
				} else {
					handler.sendEmptyMessage(52);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.request_error);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(53);
		}
	}

	/**
	 * Checks run in order: the current password must be non-empty, the new one at least 6
	 * characters (so "abc12", length 5, is rejected), and the new one must match the confirmation;
	 * each failure shows a toast and returns before any request.
	 */
	protected void submitForm() {
		EditText passInput = (EditText) findViewById(R.id.editText_password);
		EditText newPassInput = (EditText) findViewById(R.id.editText_repassword);
		EditText confirmPassInput = (EditText) findViewById(R.id.editText_new_password);

		final String pass = passInput.getText().toString();
		final String newPass = newPassInput.getText().toString();
		String confirmPass = confirmPassInput.getText().toString();

		if (pass.length() == 0) {
			ToastUtil.showToastResId(this, R.string.pls_input_pass);
			return;
		}
		if (newPass.length() < 6) {
			ToastUtil.showToastResId(this, R.string.pass_limit);
			return;
		}
		if (!newPass.equals(confirmPass)) {
			ToastUtil.showToastResId(this, R.string.wrong_repass);
			return;
		}
		// Taps while a request is running are ignored; the worker thread clears the flag after
		// resetPassword returns, whatever the outcome.
		if (!submitting) {
			ProgressDialogUtil.showProgressDialog(this, R.string.loading, R.string.please_wait);
			submitting = true;
			new Thread() {
				public void run() {
					resetPassword(pass, newPass);
					submitting = false;
				}
			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset);

		// Created before the click listeners are set, so the worker thread always has a handler to
		// post to.
		handler = new ResetPassHandler(this);

		TextView tvTitle = (TextView) findViewById(R.id.textview_title);
		tvTitle.setText(R.string.reset_self_pass);

		findViewById(R.id.imageButton_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		Button btnRight = (Button) findViewById(R.id.button_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getResources().getString(R.string.box_ok));

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitForm();
			}
		});

		// After 300 ms, focuses the current-password field and opens the keyboard.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						View v = findViewById(R.id.editText_password);
						v.requestFocus();
						KeyboardUtils.showKeyboard(ActResetPass.this, v);
					}
				});
			}
		}, 300);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same label is passed to markClick here and to markLoad in onResume.
		WebUtils.markClick(this, "edit_pass-ActResetPass");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "edit_pass-ActResetPass");
	}
}
