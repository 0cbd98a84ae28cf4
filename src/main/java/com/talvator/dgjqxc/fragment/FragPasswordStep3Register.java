/*
 * Handles the last step of registration: the user picks a nickname, a gender and a password, which
 * are posted together with the phone number from earlier steps. The finish button runs
 * submitListener, which calls submit and turns its status code into a toast. submit checks the
 * nickname first, then the password, sets busy, and runs sendRegisterRequest on a worker thread.
 * On success the worker stores the returned user, unread counts, phone and credentials, and
 * registers and starts the message account. Every reply reaches handler, which clears busy,
 * dismisses the dialog, and for most codes sends what=5 to the host's callbackHandler.
 */
package com.talvator.dgjqxc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.dgjqxc.manager.Navigator;
import com.talvator.dgjqxc.manager.SessionHelper;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class FragPasswordStep3Register extends Fragment {
	EditText passwordInput;
	private EditText nicknameInput;
	View rootView;
	private View genderItem;
	/**
	 * The panel with male, female and cancel choices. Tapping genderItem opens or closes it, and
	 * any choice closes it.
	 */
	View genderSelector;
	/**
	 * Shows the chosen gender. sendRegisterRequest compares this text with the male string to
	 * choose the sex code.
	 */
	TextView genderText;

	/**
	 * Set by the host from an earlier step and sent unchanged as the phone field.
	 */
	public String phone;

	/**
	 * Must be set through setCallbackHandler before a reply arrives, because codes 39, 40, 42 and
	 * 118 send it what=5.
	 */
	Handler callbackHandler;

	/**
	 * submit sets this just before the worker starts, and handler clears it on every message.
	 * While a request runs, further taps make submit return 0.
	 */
	boolean busy = false;

	/**
	 * Receives worker results on the looper of the thread that created the fragment. The dialog
	 * and busy are reset before the code is examined, so the user can submit again after any
	 * reply.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismissProgressDialog();
			busy = false;
			switch (msg.what) {
			// 41 comes from state "2", meaning the phone is already registered. Only a toast is
			// shown and the host gets no what=5, so the user stays on this screen to change input.
			case 41:
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.register_failed_phone_exist, Toast.LENGTH_SHORT).show();
				break;
			// 39 means registration succeeded. The host is told to move on, and the toast appears
			// only while the activity still exists.
			case 39: 
				callbackHandler.sendEmptyMessage(5);
				if (getActivity() != null)
					Toast.makeText(getActivity(),
						R.string.register_success, Toast.LENGTH_SHORT).show();
				break;
			// 40 comes from state "0" and 42 from an exception. Both show the same fixed failure
			// text.
			case 40:
			case 42:
				callbackHandler.sendEmptyMessage(5);
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.register_failed, Toast.LENGTH_SHORT).show();
				break;
			case 118:
				callbackHandler.sendEmptyMessage(5);
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
			
		}
	};

	/**
	 * Status 0 covers both a started request and a call ignored because busy was set, so it shows
	 * nothing. 2 and 4 are nickname errors, and 3 means the password is too short.
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int status = submit(handler);
			switch (status) {
			case 0:
				break;
			case 1:
				Toast.makeText(getActivity(), R.string.register_failed_phone_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getActivity(), R.string.register_failed_name_error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), (getResources().getString(R.string.password_error)), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getActivity(),
						R.string.nickname_contain_illegal_character_or_empty, Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Navigator.prepareRegister(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.password_step3_zhuce, container,
				false);
		nicknameInput = (EditText) rootView.findViewById(R.id.nickname);

		passwordInput = (EditText) rootView.findViewById(R.id.password);
		ImageView eyeBtn = (ImageView) rootView.findViewById(R.id.eye);
		// The tag is true while the password is masked. Each tap flips it and switches the
		// transformation method and the icon itself.
		eyeBtn.setTag(R.id.tag_data_first, true);
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((boolean) v.getTag(R.id.tag_data_first)) {
					v.setTag(R.id.tag_data_first, false);
					passwordInput
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					((ImageView) v)
							.setImageResource(R.drawable.login_open_eyes);
				} else {
					v.setTag(R.id.tag_data_first, true);
					passwordInput
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					((ImageView) v)
							.setImageResource(R.drawable.login_close_eyes);
				}
				// Puts the caret after the last character so that typing continues at the end
				// after the display changes.
				int position = passwordInput.getText().length();
				Editable etText = passwordInput.getText();
				Selection.setSelection(etText, position);
			}
		});

		genderItem = rootView.findViewById(R.id.item_gender);
		genderText = (TextView) rootView.findViewById(R.id.gender);
		genderSelector = rootView.findViewById(R.id.ll_selector);
		// isShown also accounts for ancestor visibility, and each tap opens or closes the selector
		// panel.
		genderItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (genderSelector.isShown()) {
					genderSelector.setVisibility(View.GONE);
				} else {
					genderSelector.setVisibility(View.VISIBLE);
				}
			}
		});
		rootView.findViewById(R.id.gender_male).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						genderText.setText(getResources().getString(
								R.string.male));
						genderSelector.setVisibility(View.GONE);
					}
				});
		rootView.findViewById(R.id.gender_female).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						genderText.setText(getResources().getString(
								R.string.female));
						genderSelector.setVisibility(View.GONE);
					}
				});
		rootView.findViewById(R.id.gender_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						genderSelector.setVisibility(View.GONE);
					}
				});
		genderSelector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// swallow clicks on the selector panel
			}
		});

		// header
		((TextView) rootView.findViewById(R.id.menu_title))
				.setText(R.string.register_step3_title);
		rootView.findViewById(R.id.btnMenuLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		Button rightButton = (Button) rootView.findViewById(R.id.menu_right3);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getResources().getString(R.string.step_finish));
		rightButton.setOnClickListener(submitListener);

		// Runs 300 ms after the view is built, and raises the keyboard on the nickname field only
		// if the fragment is visible at that moment.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FragPasswordStep3Register.this.isVisible()) {
					InputMethodManager manager = (InputMethodManager) nicknameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.showSoftInput(nicknameInput, InputMethodManager.SHOW_FORCED);
				}
			}
		}, 300);

		return rootView;
	}

	/**
	 * Returns 0 for six or more characters and 2 otherwise. submit turns 2 into status 3.
	 */
	private int validatePassword() {
		int res = 2;
		int len = passwordInput.getText().toString().length();
		if (6 <= len)
			res = 0;
		return res;
	}

	// 2-6 characters without spaces, not digits only
	// 0:ok 1:digits only 2:empty, contains spaces or wrong length
	private int validateNickname() {
		// Examples: "ab12" passes and is not all digits, so it returns 0. "1234" returns 1. "a",
		// "abcdefg" and "a b" each return 2. Length is measured after trim; since spaces are
		// already rejected, trim can only strip other whitespace such as tabs.
		String nickname = nicknameInput.getText().toString();
		// Rejects empty text and any name containing an ASCII space or a full-width space
		// anywhere.
		if (!TextUtils.isEmpty(nickname) && !nickname.contains(" ") && !nickname.contains("　")){
			if (!nickname.contains(" ") && !nickname.contains("　") && nickname != null && nickname.trim().length() >= 2 && nickname.trim().length() <= 6){
				if (TextUtils.isDigitsOnly(nickname)) {
					return 1;
				}else {
					return 0;
				}

			}else{
				return 2;
			}
		}else return 2;
	}

	// 0:ok 1:password error 2:nickname error 3:password too short 4:nickname digits only
	public int submit(final Handler handler) {
		if (busy)
			return 0;
		// The nickname is checked before the password, so when both are wrong, only the nickname
		// toast appears.
		int vStatus = validateNickname();
		if (vStatus == 1)
			return 4;
		if (vStatus == 2)
			return 2;

		vStatus = validatePassword();
		if (vStatus == 1)
			return 1;
		if (vStatus == 2)
			return 3;

		ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title,
				R.string.progress_message_dealing);
		// Set only after both checks pass, so a validation failure never blocks the next attempt.
		busy = true;
		new Thread() {
			@Override
			public void run() {
				sendRegisterRequest(handler);
			}
		}.start();

		return 0;
	}

	public void sendRegisterRequest(Handler handler) {
		try {
			JSONObject json = new JSONObject();
			// upk is "0" because no user exists yet. The phone and the hashed password identify
			// the new account.
			json.put("upk", "0");
			json.put("deviceType", "1");
			json.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			json.put("name", nicknameInput.getText().toString().trim());
			// "1" when the gender text equals the male string. Any other text, including whatever
			// the layout shows before a choice, sends "2".
			json.put(
					"sex",
					getResources().getString(R.string.male).equals(
							genderText.getText().toString()) ? "1" : "2");
			json.put("phone", phone);
			json.put("version", "7.0");
			// Only a digest is sent: the password is Base64-encoded, and that text is passed to
			// Md5Util.
			json.put("pwd", Md5Util.getStringMd5(Base64Utils.encodeBase64(passwordInput.getText().toString())));
			json.put("deviceSummary", DeviceUtils.getDeviceSummary(getActivity()));
			JSONObject resultJson = HttpClient.request(ApiEndpoints.registryUrl(), "POST", json);
			// A missing code defaults to "-1", so any reply without code "200" becomes message 118
			// with the invalid-request text.
			if (!"200".equals(JsonUtil.getStringOrDefault(resultJson, "code", "-1"))) {
				Message message = Message.obtain();
				message.what = 118;
				message.obj = getResources().getString(
						R.string.msg_invalid_request);
				handler.sendMessage(message);
				return;
			}
			// The payload is a JSON string under ret. An absent ret leaves "", which makes new
			// JSONObject throw and ends as message 42, as does a missing state.
			String jsonStr = JsonUtil.getStringOrDefault(resultJson, "ret", "");
			resultJson = new JSONObject(jsonStr);
			String state = resultJson.getString("state");

			// State "1" means the account was created. The returned result becomes the current
			// user, marked as a registered user who has never logged in.
			if ("1".equals(state)) {
				// set userInfo
				resultJson = resultJson.getJSONObject("result");
				UserInfo2 userInfo = new UserInfo2(resultJson);
				// set userInfo auth to registered_user
				userInfo.loginType = 2;
				// having never logged
				userInfo.loginState = UserInfo2.NEVER_LOGGED;
				UserSession.saveCurrentUser(userInfo);
				
				//message-context
				if(!resultJson.isNull("msgTips")){
					resultJson = resultJson.getJSONObject("msgTips");
					UnreadCount msgTips = new UnreadCount();
					if(!resultJson.isNull("systemCount")){
						msgTips.systemCount = resultJson.get("systemCount").toString();
	                }
	                if(!resultJson.isNull("atMeCount")){
	                	msgTips.atMeCount = resultJson.get("atMeCount").toString();
	                }
	                UserSession.setUserMsgTips(msgTips.toJson());
				}
				// save phoneNo
				AppPreferences.saveLoginPhone(phone);
				UserSession.saveUserVersion();

				// save sessionCredential
				SessionHelper sessionHelper = new SessionHelper(getActivity());
				// Saves credentials using the hosting activity, after the user record, the phone
				// and the user version have been written.
				sessionHelper.saveCredentialFor(getActivity());

				// Registers the message account with the returned id and IM password, then starts
				// the message service with the same pair.
				Navigator.registerMessageAccount(userInfo.userId, userInfo.imPassword);
				// connect to server msg
				Navigator.startMessageService(userInfo.userId, userInfo.imPassword);
				// Sent last, so the host advances only after every store and message-service call
				// above has run.
				handler.sendEmptyMessage(39);
			} else {
				// State "0" becomes message 40, and state "2" becomes message 41.
				if ("0".equals(state)) {
					Message message = Message.obtain();
					message.what = 40;
					message.obj = JsonUtil.getStringOrDefault(resultJson, "rspMsg",
							getString(R.string.system_busy));
					handler.sendMessage(message);
					return;
				}else{
					if ("2".equals(state)) {
						handler.sendEmptyMessage(41);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(42);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with detachFragmentPage in onPause, using the same page name.
		WebUtils.attachFragmentPage(this, "password3-FragPasswordStep3Register");
	}

	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this, "password3-FragPasswordStep3Register");
	}

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	@Override
	public void onDestroy() {
		// Dismissed here so that a dialog shown by submit does not outlive the fragment when no
		// reply has arrived.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

}
