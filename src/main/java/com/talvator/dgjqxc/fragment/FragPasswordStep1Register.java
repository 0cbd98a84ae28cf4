/*
 * Collects a phone number for registration, requires the agreement checkbox, and asks the server
 * on a worker thread to text a code to that number. The Next button validates the input and calls
 * startSmsRequest. That method shows a progress dialog and runs sendSmsCode off the main thread.
 * sendSmsCode posts its result to uiHandler as what 34, where arg1 1 means sent and -1 means
 * failed. On success uiHandler sends message 2 to the handler given through setCallbackHandler,
 * which is how the host learns this step is done. The loading flag stops a second request from
 * starting while one is in flight.
 */
package com.talvator.dgjqxc.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.InputMethodUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.dgjqxc.core.Navigator;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class FragPasswordStep1Register extends Fragment {

	CheckBox checkBox;

	EditText phoneInput;

	/**
	 * Trimmed phone text; written on the main thread during validation and on success, and by
	 * sendSmsCode on its worker thread.
	 */
	String phone = "";

	Handler callbackHandler;

	/**
	 * True from startSmsRequest until uiHandler handles the reply; while it is true, further Next
	 * taps start no request.
	 */
	Boolean loading = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsEvents.reportSlot009(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.password_step1, container, false);

		{// add protol button
			view.findViewById(R.id.protol).setVisibility(View.VISIBLE);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			view.findViewById(R.id.protol).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			TextView checkboxText = (TextView) view.findViewById(R.id.checkbox_tv);
			// Both links sit at fixed character offsets into this string resource: chars 8 to 15,
			// and 17 to the end. Rewording the text moves the links, and a string shorter than 15
			// chars makes setSpan throw.
			SpannableString spanStr = new SpannableString(getString(R.string.str_agreeprotol));
			spanStr.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// 用户服务协议
					Navigator.showUserAgreement(getActivity());
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(R.color.red_text));
					ds.setUnderlineText(true);
				}
			}, 8, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			spanStr.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// 隐私权政策
					Navigator.showPrivacyPolicy(getActivity());
					// Unlike the agreement link, this one also closes the host activity after
					// opening the policy page.
					getActivity().finish();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(R.color.red_text));
					ds.setUnderlineText(true);
				}
			}, 17, spanStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			checkboxText.setText(spanStr);
			// Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
			checkboxText.setMovementMethod(LinkMovementMethod.getInstance());
		}

		phoneInput = (EditText) view.findViewById(R.id.phone);

		((TextView) view.findViewById(R.id.menu_title)).setText(R.string.register_step1_title);

		view.findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}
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
				// The checkbox is checked before the phone, so an unchecked box is reported even
				// when the number is also wrong.
				if (!checkBox.isChecked()) {
					ToastUtil.showToastResId(getActivity(), R.string.register_warning_nat_agree);
					return;
				}
				phone = phoneInput.getText().toString().trim();
				// The phone must be exactly 11 digits after trimming: " 12345678901 " passes,
				// while "1234567890" (10 digits) and "1234-567890" fail.
				if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
					// 手机号码输入错误
					ToastUtil.showToastResId(getActivity(), R.string.phone_input_error);
					return;
				}
				startSmsRequest(phone);
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this, "password1-FragPasswordStep1Register");
	}

	@Override
	public void onResume() {
		super.onResume();
		WebUtils.attachFragmentPage(this, "password1-FragPasswordStep1Register");

		// Waits 300 ms before focusing the field and raising the keyboard, and checks getActivity
		// again because the fragment may have been detached during the delay.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				phoneInput.requestFocus();
				InputMethodUtils.showSoftInput(getActivity(), false);
			}
		}, 300);
	}

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message message) {
			if (getActivity() == null) {
				return;
			}
			// Every reply ends the request, so the dialog closes and loading clears before the
			// result is looked at.
			ProgressDialogUtil.dismissProgressDialog();
			loading = false;
			switch (message.what) {
			case 34:
				String content = (String) message.obj;
				if (message.arg1 == 1) {
					// 短信发送成功
					loading = true;
					phone = phoneInput.getText().toString().trim();
					// Message 2 only tells the host that the code was sent; the host decides which
					// step follows.
					if (callbackHandler != null) {
						callbackHandler.sendEmptyMessage(2);
					}
				} else if (message.arg1 == -1) {
					DialogUtils.showTextOneButtonDialog(getActivity(), R.string.dlg_title_tips, content, R.string.dlg_btn_confirm, null);
				}
				loading = false;
				break;
			}
		}
	};

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	protected void startSmsRequest(final String phone) {
		// Guards against double taps; it is set here on the main thread and cleared in uiHandler.
		if (!loading) {
			loading = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendSmsCode(phone);
				}
			}).start();
		}
	}

	protected void sendSmsCode(String phone) {
		try {
			JSONObject data = new JSONObject();
			data.put("upk", "0");
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			data.put("token", UserSession.getToken());
			data.put("phone", phone);

			// A blocking network call, which is why this runs on the thread started by
			// startSmsRequest.
			JSONObject response = HttpClient.request(ApiEndpoints.getSmsUserNewUrl(), "POST", data);

			this.phone = phone;

			Message msg = Message.obtain();
			msg.arg1 = -1;
			msg.what = 114;

			// A response without code reads as "-1" and takes this failure branch.
			String code = JsonUtil.getStringOrDefault(response, "code", "-1");
			if (!"200".equals(code)) {
				msg.what = 34;
				msg.arg1 = -1;
				msg.obj = getResources().getString(R.string.msg_invalid_request);
				uiHandler.sendMessage(msg);
				return;
			}

			// ret holds a JSON object encoded as a string, so it is parsed a second time. A
			// missing ret gives an empty string, and parsing that throws into the catch below.
			String ret = JsonUtil.getStringOrDefault(response, "ret", "");

			JSONObject jsonObject = new JSONObject(ret);
			String state = jsonObject.getString("state");
			String rspMsg = null;

			if ("0".equals(state)) {
				// 错误
				msg.what = 34;
				msg.arg1 = -1;
				// Prefers the server's own rspMsg text and falls back to a local string.
				rspMsg = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0));

			} else if ("1".equals(state)) {
				// 成功
				msg.what = 34;
				rspMsg = getResources().getString(R.string.valid_sms_send_success);
				msg.arg1 = 1;
			} else if ("2".equals(state)) {
				msg.what = 34;
				msg.arg1 = -1;
				rspMsg = getResources().getString(R.string.dlg_sms_fail_2);

			} else if ("3".equals(state)) {
				msg.what = 34;
				msg.arg1 = -1;
				rspMsg = getResources().getString(R.string.dlg_sms_fail_3);
			}
			msg.obj = rspMsg;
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
			msg.obj = getResources().getString(R.string.system_busy);
			uiHandler.sendMessage(msg);
		}
	}

	public void onDestroy() {
		// Closes a dialog that is still shown for a request that has not answered yet.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}
}
