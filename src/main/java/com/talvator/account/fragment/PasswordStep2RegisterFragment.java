/*
 * Second step of phone registration: it shows the phone number, lets the user request an SMS code,
 * and submits the typed code for validation. Each network call runs on its own short-lived thread
 * and reports back to `handler` by message code. The handler closes the progress dialog and shows
 * a dialog or toast. A validated code goes on to `callbackHandler` as message 74.
 * `CountdownThread` is started in `onResume` and posts a tick each second, computed from
 * `expireTime`, which drives the send-code button's label and enabled state. `onPause` parks the
 * thread on `countdownLock`, and `onDestroy` stops it.
 */
package com.talvator.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.util.TreeMap;

import com.talvator.common.net.HttpClient;

import org.json.JSONObject;

public class PasswordStep2RegisterFragment extends Fragment {

	/**
	 * Created once, in the first `onResume`, and cleared in `onDestroy`.
	 */
	private CountdownThread countdownThread;
	/**
	 * Monitor the countdown thread waits on while paused; `onResume` and `onDestroy` call
	 * `notifyAll` on it to wake that thread.
	 */
	private Object countdownLock = new java.lang.Object();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// `arg1` is the number of seconds left. While it is zero or more, the button reads
			// "label(n)", looks disabled and has no listener. Once it goes negative, the click
			// listener is restored. With `expireTime` still 0 the value is far below zero, so the
			// button starts out enabled.
			case 28: { // countdown tick
				if (sendCodeButton != null) {
					String text = originalButtonText;
					if (msg.arg1 >= 0) {
						text = text + "(" + msg.arg1 + ")";
						sendCodeButton.setBackgroundResource(R.drawable.btn_orange_disabled);
						sendCodeButton.setOnClickListener(null);
					} else {
						sendCodeButton.setBackgroundResource(R.drawable.btn_orange);
						sendCodeButton.setOnClickListener(sendCodeClickListener);
					}
					sendCodeButton.setText(text);
				}
			}
				break;
			case 114: { // sms request answered with a message to show in a dialog
				ProgressDialogUtil.dismissProgressDialog();
				if (null != msg.obj) {
					String message = (String) msg.obj;
					DialogUtils.showTextOneButtonDialog(getActivity(), R.string.login_account_register, message,
							R.string.dialog_ok, null);
				}
			}
				break;
			case 34: { // sms request failed or answered with a toast
				ProgressDialogUtil.dismissProgressDialog();
				if (null != msg.obj) {
					String message = msg.obj.toString();
					ToastUtil.showToastText(getActivity(), message);
				}
			}
				break;
			// The forwarded value is the `smsCode` field captured at click time, not `msg.obj`,
			// which carries the phone.
			case 36: { // sms code validated
				ProgressDialogUtil.dismissProgressDialog();
				Message ms = Message.obtain();
				AnalyticsEvents.reportEmpty6(getActivity());
				ms.what = 74;
				ms.obj = smsCode;
				callbackHandler.sendMessage(ms);
			}
				break;
			case 37: { // sms code rejected
				ProgressDialogUtil.dismissProgressDialog();
				String message = (String) msg.obj;
				DialogUtils.showTextOneButtonDialog(getActivity(), R.string.login_account_register, message,
						R.string.dialog_ok, null);
			}
				break;
			case 38: { // exception
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastResId(getActivity(), R.string.except_service_busy);
			}
				break;
			default: {
			}
				break;
			}
		}
	};

	private Button sendCodeButton;
	private String originalButtonText;
	private EditText smsCodeInput;
	/**
	 * These flags keep at most one SMS request and one submission in flight; each is cleared on
	 * its worker thread once the call returns.
	 */
	private boolean isRequestingSms = false;
	private boolean isSubmitting = false;

	public String phone = "";
	public String smsCode = "";
	/**
	 * Millisecond time at which the last SMS request started; the countdown runs for 60 seconds
	 * from this moment.
	 */
	public long expireTime = 0;

	private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Accepts only an 11-character, all-digit phone. When a request is already running,
			// `requestSmsCode` returns false, so `expireTime`, and with it the countdown, is left
			// unchanged.
			if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.length() == 11) {
				if (requestSmsCode(phone)) {
					// Restarting the window here makes the next tick compute about 60.
					expireTime = DateUtils.currentTimeMillis();
				}
			} else {
				ToastUtil.showToastResId(getActivity(), R.string.toast_phone_wrong);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsEvents.reportSlot069(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_register_2, container, false);

		// The views looked up below are kept in fields because the handler and `submit` use them
		// later.
		TextView title = (TextView) v.findViewById(R.id.tv_title);
		title.setText(R.string.account_register_pwd);

		View backButton = v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackHandler != null) {
					// Message 72 asks the host to step back; without a callback, the activity
					// itself is closed.
					callbackHandler.sendEmptyMessage(72);
				} else {
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});

		Button button = (Button) v.findViewById(R.id.btn_done);
		button.setVisibility(View.VISIBLE);
		button.setTextColor(getResources().getColor(R.color.action_button_normal));
		button.setText(getResources().getString(R.string.btn_done));
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is read from the input at click time; `submit` then checks it before
				// any request is made.
				smsCode = smsCodeInput.getText().toString();
				submit();
			}
		});

		TextView phoneText = (TextView) v.findViewById(R.id.tv_phone);
		phoneText.setText(phone);

		sendCodeButton = (Button) v.findViewById(R.id.btn_sendcode);
		smsCodeInput = (EditText) v.findViewById(R.id.editText_smscode);
		// Base label that each tick re-renders, with or without the "(n)" suffix.
		originalButtonText = getString(R.string.btn_inputauthcode);

		return v;
	}

	@Override
	public void onDestroy() {
		if (null != countdownThread) {
			// The stop flag and `notifyAll` are set under the lock. A paused thread blocked in
			// `wait` then wakes, sees `isStopped` and leaves both loops; without the notify it
			// would stay blocked.
			synchronized (countdownLock) {
				countdownThread.stopCountdown();
				countdownLock.notifyAll();
			}
			countdownThread = null;
		}
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * It starts paused, so nothing is posted until `resumeCountdown` is called and the lock is
	 * notified. After that it loops: wait while paused, compute the seconds left, post tick 28,
	 * sleep one second. It exits once the stop flag is seen.
	 */
	private class CountdownThread extends Thread {
		private Message msg;

		private boolean isPaused = true;
		private boolean isStopped = false;
		private int time = 0;

		public void pause() {
			isPaused = true;
		}

		public void resumeCountdown() {
			isPaused = false;
		}

		public void stopCountdown() {
			isStopped = true;
		}

		private int computeRemainingSeconds() {
			long currentTimeInMillis = DateUtils.currentTimeMillis();
			// The result is 60 minus the whole seconds elapsed since `expireTime`. Example:
			// `expireTime` was 10 000 ms ago, so -10 + 60 = 50; after 61 s it is -1, which
			// re-enables the button.
			return (int) ((expireTime - currentTimeInMillis) / 1000 + 60);
		}

		@Override
		public void run() {
			while (!isStopped) {
				synchronized (countdownLock) {
					// Looping, rather than waiting once, rechecks both flags after every wake-up;
					// an interrupt is swallowed and the wait resumes.
					while (isPaused && !isStopped) {
						try {
							countdownLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				time = computeRemainingSeconds();

				msg = Message.obtain();
				msg.arg1 = time;
				msg.what = 28;
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The progress dialog is shown before the worker starts. The return value is true when a
	 * request was started, and false when one is already running.
	 */
	protected boolean requestSmsCode(final String phone) {
		if (!isRequestingSms) {
			isRequestingSms = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.dialog_reging,
					R.string.dialog_reging_text);

			Thread requestSmsCodeThread = new Thread() {
				@Override
				public void run() {
					sendSmsCodeRequest(phone);
					isRequestingSms = false;
				}
			};
			requestSmsCodeThread.start();
			return true;
		}
		return false;
	}

	/**
	 * Posts upk "0", deviceType "1", device id, session token and phone to the SMS endpoint. Only
	 * the "ret" payload of a response whose code is "200" is examined further.
	 */
	protected void sendSmsCodeRequest(final String phone) {
		try {
			String upk = "0";
			String type = "1";
			JSONObject headerjo = new JSONObject();

			this.phone = phone;
			headerjo.put("upk", upk);
			headerjo.put("deviceType", type);
			headerjo.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			headerjo.put("token", UserSession.getToken());
			headerjo.put("phone", phone);

			TreeMap<String, String> sortedParams = new TreeMap<String, String>(); // 升序排列参数
			sortedParams.put("deviceType", type);
			sortedParams.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			sortedParams.put("token", UserSession.getToken());
			sortedParams.put("phone", phone);

			// 发送post
			JSONObject j = HttpClient.sendRequest(ApiEndpoints.getSmsUserNewUrl(), "POST", headerjo);
			this.phone = phone;

			Message msg = Message.obtain();
			// A missing "code" reads as "-1", so it is treated as a failed request.
			if (!"200".equals(JsonUtil.getStringOrDefault(j, "code", "-1"))) {
				msg.what = 34;
				msg.obj = getResources().getString(R.string.toast_failed_register);
				handler.sendMessage(msg);
				return;
			}
			// "ret" holds JSON as a string. An empty or malformed value makes the parse throw,
			// which the catch turns into the busy toast.
			String ret = JsonUtil.getStringOrDefault(j, "ret", "");
			JSONObject json = new JSONObject(ret);
			String state = json.getString("state");
			// States 0, 2 and 3 produce dialog 114 with their own texts, and state 1 produces a
			// success toast. Any other state leaves `what` at 0, which falls to the handler's
			// default branch.
			if ("0".equals(state)) {
				msg.what = 114;
				msg.arg1 = -1;
				msg.obj = getResources().getString(R.string.toast_smsuser_failed_register);
			} else if ("1".equals(state)) {
				msg.what = 34;
				msg.obj = getResources().getString(R.string.toast_smsuser_succ_register);
				msg.arg1 = 1;
			} else if ("2".equals(state)) {
				msg.what = 114;
				msg.arg1 = -1;
				msg.obj = getResources().getString(R.string.toast_smsuser_smscode_err_register);
			} else if ("3".equals(state)) {
				msg.what = 114;
				msg.arg1 = -1;
				msg.obj = getResources().getString(R.string.toast_smsuser_pwd_err_register);
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// A screen closed meanwhile has no resources to read and no one to tell.
			if (!isAdded()) {
				return;
			}
			Message msg = Message.obtain();
			msg.what = 34;
			msg.arg1 = -1;
			msg.obj = getResources().getString(R.string.except_service_busy);
			handler.sendMessage(msg);
		}
	}

	private Handler callbackHandler;

	/**
	 * Receives 72 on back and 74 with the SMS code once it validates.
	 */
	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Returns 1 for a bad phone and 2 for an empty code, each after a toast. It returns 0 when a
	 * validation thread starts, and also when one is already running, in which case nothing is
	 * done.
	 */
	public int submit() {
		if (!isSubmitting) {
			if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
				ToastUtil.showToastResId(getActivity(), R.string.toast_phone_wrong);
				return 1;
			}
			if (TextUtils.isEmpty(smsCode)) {
				ToastUtil.showToastResId(getActivity(), R.string.toast_smscode_empty);
				return 2;
			}

			isSubmitting = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.dialog_reging,
					R.string.dialog_reging_text);
			Thread registerThread = new Thread() {
				@Override
				public void run() {
					submitRegister(handler);
					isSubmitting = false;
				}
			};
			registerThread.start();
		}
		return 0;
	}

	/**
	 * Posts phone and SMS code to the validation endpoint. State "1" sends 36 with the phone; any
	 * other state sends 37 with the server's "rspMsg" or a fallback text; a non-200 code sends 34;
	 * any exception sends 38.
	 */
	private void submitRegister(Handler handler) {
		try {
			String upk = "0";
			String type = "1";
			JSONObject headerjson = new JSONObject();

			String phoneStr = phone;

			headerjson.put("upk", upk);
			headerjson.put("deviceType", type);
			headerjson.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			headerjson.put("token", UserSession.getToken());
			headerjson.put("phone", phoneStr);
			headerjson.put("sms", smsCode);

			// 获取数据
			JSONObject j = HttpClient.sendRequest(ApiEndpoints.validateSmsUrl(), "POST", headerjson);

			Message msg = Message.obtain();

			if (!"200".equals(JsonUtil.getStringOrDefault(j, "code", "-1"))) {
				msg.what = 34;
				msg.arg1 = -1;
				msg.obj = getResources().getString(R.string.toast_failed_register);
				handler.sendMessage(msg);
				return;
			}
			String ret = JsonUtil.getStringOrDefault(j, "ret", "");
			JSONObject json = new JSONObject(ret);
			String state = json.getString("state");
			if ("1".equals(state)) {
				msg.what = 36;
				msg.obj = phoneStr;
			} else {
				msg.what = 37;
				msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.toast_reg_fail));
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(38);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != countdownThread) {
			synchronized (countdownLock) {
				// Only the flag is set. The thread blocks at its next pass through the wait loop,
				// so no notify is needed here.
				countdownThread.pause();
			}
		}
		KeyboardUtils.hideKeyboard(getActivity());
		WebUtils.detachFragmentPage(this, "password2-FragPasswordStep2Register");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the countdown thread on the first resume only; later resumes just clear the pause
		// flag and wake it.
		WebUtils.attachFragmentPage(this, "password2-FragPasswordStep2Register");
		if (null == countdownThread) {
			countdownThread = new CountdownThread();
			countdownThread.start();
		}
		synchronized (countdownLock) {
			countdownThread.resumeCountdown();
			countdownLock.notifyAll();
		}
		// The 300 ms delay lets the layout settle before focusing the code field and opening the
		// keyboard; a detached fragment skips it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						smsCodeInput.requestFocus();
						KeyboardUtils.showKeyboard(getActivity(), smsCodeInput);
					}
				});
			}
		}, 300);
	}
}
