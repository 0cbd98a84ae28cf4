/*
 * Second step of password recovery: shows the phone number handed in through the public phone
 * field, reads the SMS code the user types, and checks it with the server. Next calls
 * validateAndSubmit, which checks the phone and code and then runs verifySmsCode on a worker
 * thread. Its result comes back to uiHandler, and a success (what 36, phone in obj) is forwarded
 * as a copy to the callback handler. startSmsRequest can resend a code through the existing-user
 * SMS endpoint. A CountdownThread is created in the first onResume, paused in onPause and stopped
 * in onDestroy. It ticks once a second to drive the send button's label from deadline, and it
 * shares lock with the fragment for those changes.
 */
package com.talvator.dgjqxc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.InputMethodUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 找回密码向导中验证手机号界面
 * 
 */
public class FragPasswordStep2Forget extends Fragment {

	/**
	 * 手机号
	 */
	public String phone = "";

	/**
	 * Enabled, disabled and relabeled only by countdown ticks in uiHandler.
	 */
	Button sendButton;

	String tips;

	EditText validCodeInput;

	/**
	 * Trimmed code from the input, captured on the main thread before verifySmsCode reads it on a
	 * worker thread.
	 */
	public String validCode = "";

	/**
	 * 下一步回调Handler
	 */
	Handler callbackHandler;

	/**
	 * A millisecond timestamp that the countdown compares with DateUtils.currentTimeMillis. At 0
	 * the computed remaining time is far below zero, so the send button stays enabled.
	 */
	public long deadline = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.password_step2, container, false);

		((TextView) view.findViewById(R.id.menu_title)).setText(R.string.password_step2_title);

		view.findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		Button btnNext = (Button) view.findViewById(R.id.menu_right3);
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setTextColor(getResources().getColor(R.color.red_text));
		btnNext.setText(getResources().getString(R.string.step_next));
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}

				// 收起输入法
				InputMethodUtils.hideSoftInput(getActivity());

				// 用户输入的短信验证码
				validCode = validCodeInput.getText().toString().trim();

				// Returns 1 for a bad phone, 2 for an empty code and 0 otherwise. It also returns
				// 0 when a submission is already running, so 0 does not mean that a request
				// started.
				int rst = validateAndSubmit();

				if (rst == 1) {
					// 手机号码输入错误
					return;
				} else if (rst == 2) {
					// 短信验证码错误
					return;
				}
			}
		});

		((TextView) view.findViewById(R.id.phone)).setText(phone);
		sendButton = (Button) view.findViewById(R.id.send);

		validCodeInput = (EditText) view.findViewById(R.id.valid_code);
		tips = getString(R.string.password_step2_tips2);

		return view;
	}

	boolean busy = false;

	protected boolean startSmsRequest(final String phone) {
		if (!busy) {
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendSmsCode(phone);
				}
			}).start();
			return true;
		}
		return false;
	}

	protected void sendSmsCode(String phone) {
		try {
			JSONObject data = new JSONObject();
			// Sends the logged-in user's id as upk, where the register flow sends "0".
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			data.put("token", UserSession.getToken());
			data.put("phone", phone);

			// A blocking call to the existing-user SMS endpoint, so this must stay off the main
			// thread.
			JSONObject response = HttpClient.request(ApiEndpoints.getSmsUserOldUrl(), "POST", data);
			// {"code":"200","ret":"{\"state\":\"1\"}"}

			this.phone = phone;

			String code = JsonUtil.getStringOrDefault(response, "code", "-1");

			// A response without code reads as "-1". This path uses what 118, which uiHandler
			// shows as a toast.
			if (!"200".equals(code)) {
				// 错误
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				uiHandler.sendMessage(msg);
				return;
			}

			String ret = JsonUtil.getStringOrDefault(response, "ret", "");

			// ret is a JSON string inside the response. An empty or malformed ret, or one without
			// state, throws and ends in the catch block below.
			JSONObject jsonObject = new JSONObject(ret);
			String state = jsonObject.getString("state");

			// Starts out as a failure message; only state 1 turns it into what 34 with arg1 1.
			Message msg = Message.obtain();
			msg.arg1 = -1;
			msg.what = 114;

			String content = "";

			if ("0".equals(state)) {
				// 错误
				content = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", "");
				if (TextUtils.isEmpty(content)) {
					content = getResources().getString(R.string.dlg_sms_fail_0);
				}
			} else if ("1".equals(state)) {
				// 成功
				msg.what = 34;
				content = getResources().getString(R.string.valid_sms_send_success);
				msg.arg1 = 1;
			} else if ("2".equals(state)) {
				content = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", "");
				if (TextUtils.isEmpty(content)) {
					content = getResources().getString(R.string.dlg_forget_sms_fail_2);
				}
			} else if ("3".equals(state)) {
				content = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", "");
				if (TextUtils.isEmpty(content)) {
					content = getResources().getString(R.string.dlg_forget_sms_fail_3);
				}
			}
			msg.obj = content;
			uiHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			// A screen closed meanwhile has no resources to read and no one to tell.
			if (!isAdded()) {
				return;
			}
			// 更新UI
			Message msg = Message.obtain();
			msg.arg1 = -1;
			msg.what = 34;
			msg.obj = getString(R.string.system_busy);
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * volatile because it is set on the main thread and cleared on the worker thread in
	 * verifySmsCode's finally block.
	 */
	volatile boolean submitting = false;

	public int validateAndSubmit() {
		if (!submitting) {

			// phone here is the value the host set before showing this step, not typed text, yet
			// it must still be exactly 11 digits.
			if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
				// 手机号码输入错误
				ToastUtil.showToastResId(getActivity(), R.string.phone_input_error);
				return 1;
			}

			if (TextUtils.isEmpty(validCode)) {
				// 请输入短信验证码
				ToastUtil.showToastResId(getActivity(), R.string.valid_code_input_error);
				return 2;
			}

			// Set before the thread starts, so a second tap in the meantime is ignored;
			// verifySmsCode clears it in finally whatever the outcome.
			submitting = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					verifySmsCode(uiHandler);
				}
			}).start();
		}
		return 0;
	}

	private void verifySmsCode(Handler handler) {
		try {
			JSONObject data = new JSONObject();

			// 用户输入的手机号码
			String phone = this.phone;
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(getActivity()));// 设备唯一识别码
			data.put("token", UserSession.getToken());
			data.put("phone", phone);
			// Sends the code typed by the user together with the same phone the code was sent to.
			data.put("sms", validCode);

			JSONObject response = HttpClient.request(ApiEndpoints.validateSmsUrl(), "POST", data);

			String code = JsonUtil.getStringOrDefault(response, "code", "-1");
			if (!"200".equals(code)) {
				// 错误

				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);

				return;
			}

			String ret = JsonUtil.getStringOrDefault(response, "ret", "");

			JSONObject jsonObject = new JSONObject(ret);
			String state = jsonObject.getString("state");
			// Only state "1" counts as verified. Any other state becomes what 37, using the
			// server's rspMsg or a local fallback text. A ret without state throws and ends as
			// message 38.
			if ("1".equals(state)) {
				// 验证成功
				Message msg = Message.obtain();
				msg.what = 36;
				msg.obj = phone;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = 37;
				String content = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getString(R.string.dlg_valid_sms_fail));
				msg.obj = content;
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception, from building the request to parsing ret, is shown as a system-busy
			// toast through message 38.
			handler.sendEmptyMessage(38);
		} finally {
			// Cleared whatever the outcome, so the user can submit again after a failure.
			submitting = false;
		}
	}

	// 消息方式，线程控制，每个 1 秒，进入页面时启动
	private CountdownThread countdownThread;
	private Object lock = new Object();
	Handler uiHandler = new Handler() {
		public void handleMessage(Message message) {
			if (getActivity() == null) {
				return;
			}
			// Every message but the countdown tick ends a request and closes its progress dialog.
			if (message.what != 28) {
				ProgressDialogUtil.dismissProgressDialog();
			}
			switch (message.what) {

			// 开始倒计时
			case 28:
				// The thread sends (deadline - now) / 1000 + 60, and 60 is added again here. With
				// deadline equal to now that gives 60 + 60 = 120 and a disabled button. It
				// re-enables once now is 120 seconds or more past deadline.
				int arg1 = message.arg1 + 60;
				if (arg1 > 0) {
					sendButton.setEnabled(false);
					// The 1 and 2 in the format are minimum widths, not argument positions, so the
					// count and label fill the slots in order.
					sendButton.setText(String.format(Locale.getDefault(), "(%1d)%2s", arg1, getResources().getString(R.string.send_valid_code)));
				} else {
					sendButton.setEnabled(true);
					sendButton.setText(R.string.send_valid_code);
				}
				break;

			// 短信发送成功提示
			case 34:
				Toast.makeText(getActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
				validCodeInput.requestFocus();
				break;

			case 35:
				DialogUtils.showResOneButtonDialog(getActivity(), R.string.dlg_title_tips, R.string.dlg_valid_sms_check_fail, R.string.dlg_btn_confirm, null);
				break;

			case 36:
				if (callbackHandler != null) {
					// The Looper recycles message after handleMessage returns, so a copy is
					// forwarded instead of the original.
					callbackHandler.sendMessage(Message.obtain(message));
				}
				break;

			case 37:

				Toast.makeText(getActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
				break;

			case 38:
				Toast.makeText(getActivity(), R.string.system_busy, Toast.LENGTH_LONG).show();
				break;

			case 118:
				Toast.makeText(getActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	View.OnClickListener nextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.menu_right3:
				// 下一步
				if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
					ToastUtil.showToastResId(getActivity(), R.string.phone_input_error);
					return;
				}
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		WebUtils.attachFragmentPage(this, "password2-FragPasswordStep2Forget");
		// Only the first resume creates and starts the thread; later resumes reuse it.
		if (countdownThread == null) {
			countdownThread = new CountdownThread();
			countdownThread.start();
		}
		// 激活 CountdownThread
		synchronized (lock) {
			countdownThread.resumeCountdown();
			lock.notifyAll();
		}
		// Delays focusing the code field by 300 ms and checks getActivity again, since the
		// fragment may detach in the meantime.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				validCodeInput.requestFocus();
				InputMethodUtils.showSoftInput(getActivity(), false);
			}
		}, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (countdownThread != null) {
			// 暂停 CountdownThread
			synchronized (lock) {
				countdownThread.pause();
			}
		}
		// 收起输入法
		InputMethodUtils.hideSoftInput(getActivity());
		WebUtils.detachFragmentPage(this, "password2-FragPasswordStep2Forget");
	}

	public void onDestroy() {
		if (countdownThread != null) {
			synchronized (lock) {
				countdownThread.requestStop();
				lock.notifyAll();
			}
			// Dropping the reference lets a later onResume start a new thread instead of reusing
			// the stopped one.
			countdownThread = null;
		}
		super.onDestroy();
	}

	/**
	 * Ticks the countdown: while not paused, it sends a what 28 message with the remaining seconds
	 * and then sleeps one second. It starts paused, so nothing is sent until onResume calls
	 * resumeCountdown and notifies lock.
	 */
	private class CountdownThread extends Thread {

		private boolean paused = true;
		private boolean stopped = false;
		private int remainingSeconds = 0;
		private Message message;

		@Override
		public void run() {
			while (!stopped) {
				synchronized (lock) {
					// Loops instead of waiting once, so a wake-up without a resume goes back to
					// waiting, while a stop ends the wait even when paused.
					while (paused && !stopped) {
						// 暂停时，释放资源，直到重新 notifyALl()
						try {
							lock.wait();
						} catch (InterruptedException e) {}
					}
				}

				// After a stop wakes the wait, one last tick is still sent before the outer loop
				// sees stopped.
				remainingSeconds = computeRemainingSeconds();
				message = Message.obtain();
				message.arg1 = remainingSeconds;
				message.what = 28;
				uiHandler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		public void requestStop() {
			stopped = true;
		}

		public void pause() {
			paused = true;
		}

		public void resumeCountdown() {
			paused = false;
		}

		// 剩余秒数
		private int computeRemainingSeconds() {
			long now = DateUtils.currentTimeMillis();
			// Integer division truncates toward zero: with 2500 ms left this gives 2 + 60 = 62.
			return (int) ((deadline - now) / 1000L + 60);
		}
	}

	/**
	 * 设置回调
	 */
	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

}
