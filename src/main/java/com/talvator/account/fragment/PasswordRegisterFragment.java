/*
 * Runs the last registration step, where the user enters a nickname, a password and a gender,
 * checks them, and then registers on a worker thread. register() sends the form as JSON and
 * reports its outcome to resultHandler as message codes 39, 40, 41, 42 or 118, and resultHandler
 * dismisses the progress dialog and shows the result. On success the user, unread counts and login
 * phone are stored, and the activity finishes with RESULT_OK. The host sets the public phone field
 * and may set parentHandler to take over back navigation.
 */
package com.talvator.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.NotifySettings;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

/**
 * 注册第3步填写信息
 */
public class PasswordRegisterFragment extends Fragment {

	private EditText nameInput;// 昵称输入框
	private EditText passwordInput;// 密码输入框
	private View tipPanel;// 层叠界面
	View rootView;// 根view
	/**
	 * Set by the host; it is sent as the registration phone and, on success, saved as the login
	 * phone.
	 */
	public String phone;
	/* 请求后台是否在执行 */
	private boolean submitting = false;
	
	private Handler parentHandler;// 父Handler
	private View showTipView;// 显示性别信息
	private TextView genderText;// 性别

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment; register() posts its outcome here from the worker thread.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 39:
				// 注册成功
				ProgressDialogUtil.dismissProgressDialog();
				// Checked because the fragment may be detached by the time the reply arrives.
				Activity activity = getActivity();
				if (activity == null) {
					break;
				}
				AnalyticsEvents.reportEmpty7(activity);
				AnalyticsEvents.reportSlot086(activity);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				break;
			// Server state "0"; msg.obj holds the server's rspMsg, or the register-failed string
			// when that field is absent.
			case 40:
				String msgStr = (String) msg.obj;
				ProgressDialogUtil.dismissProgressDialog();
				AnalyticsEvents.reportSlot090(getActivity());
				if (getActivity() == null) {
					break;
				}
				DialogUtils.showTextOneButtonDialog(getActivity(),
						R.string.notice, msgStr, R.string.i_know, null);
				break;
			// Server state "2".
			case 41:
				// 手机验证码错误
				ProgressDialogUtil.dismissProgressDialog();
				AnalyticsEvents.reportSlot090(getActivity());
				if (getActivity() == null) {
					break;
				}
				DialogUtils.showResOneButtonDialog(getActivity(),
						R.string.notice, R.string.msg_phone_code_error,
						R.string.i_know, null);
				break;
			// Sent when register() throws, for example on a network or JSON parse error.
			case 42:
				// 注册失败
				ProgressDialogUtil.dismissProgressDialog();
				AnalyticsEvents.reportSlot090(getActivity());
				ToastUtil.showToastResId(getActivity(), R.string.register_faile);
				break;
			// The response code was not "200"; msg.obj holds the generic exception string.
			case 118:
				// 注册失败
				String message = (String) msg.obj;
				ProgressDialogUtil.dismissProgressDialog();
				AnalyticsEvents.reportSlot090(getActivity());
				ToastUtil.showToastText(getActivity(), message);
				break;
			default:
				break;
			}
		}

	};
	/*
	 * 输入验证 返回0：通过验证 返回1：昵称只包含数字, 返回2：请输入有效的昵称
	 */
	private int validateName() {
		String name = nameInput.getText().toString();

		// Returns 2 for an empty name, a name with any of the listed space characters, or a
		// trimmed length outside 2 to 6; for example "ab" passes the length check and "abcdefg"
		// (7) fails it.
		if (TextUtils.isEmpty(name) || name.contains(" ") || name.contains("　")
				|| name.contains(" ") || name.contains("　")
				|| name.trim().length() < 2 || name.trim().length() > 6)
			return 2;
		// Only reached by names of valid length; "123" returns 1 here.
		if (TextUtils.isDigitsOnly(name))
			return 1;
		return 0;
	}

	private int validatePassword() {
		// Only 0 or 2 come back; "12345" (5 characters) gives 2.
		if (passwordInput.getText().toString().length() < 6)
			return 2;

		return 0;
	}

	// 提交按钮监听器
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the time of the last accepted click, and a click within 1000 ms of it
			// is dropped without updating the tag; clicks at 5000, 5800 and 6100 ms are accepted,
			// ignored (800) and accepted (1100).
			Long id = (Long) v.getTag(R.id.first_tag_time);
			if (id == null || System.currentTimeMillis() - id > 1000l) {
				// 防止多次点击提交按键
				v.setTag(R.id.first_tag_time, System.currentTimeMillis());
			} else {
				return;
			}

			// A result of 0 shows nothing: either validation passed and the request has started,
			// or a request is already running.
			int vresult = submit(resultHandler);
			if (vresult == 1) {
				ToastUtil.showToastResId(getActivity(),
						R.string.register_password_format_error);
			} else if (vresult == 2) {
				ToastUtil.showToastResId(getActivity(),
						R.string.register_name_format_error);
			} else if (vresult == 3) {
				ToastUtil.showToastResId(getActivity(),
						R.string.register_password_length_error);
			} else if (vresult == 4) {
				ToastUtil.showToastResId(getActivity(),
						R.string.fill_in_your_nickname);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsEvents.reportSlot072(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_password_step3_register,
				container, false);
		nameInput = (EditText) rootView.findViewById(R.id.name_input);
		passwordInput = (EditText) rootView.findViewById(R.id.password_input);
		ImageView passwordVisiableCheckBox = (ImageView) rootView
				.findViewById(R.id.password_visiable_check);
		// True means the password is shown; the first tap masks it and switches to the unvisible
		// icon, and each later tap flips it back.
		passwordVisiableCheckBox.setTag(R.id.second_tag_boolean, true);
		passwordVisiableCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((Boolean) v.getTag(R.id.second_tag_boolean)) {
					((ImageView) v).setImageResource(R.drawable.unvisible);
					passwordInput
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					v.setTag(R.id.second_tag_boolean, false);
				} else {
					((ImageView) v).setImageResource(R.drawable.visible);
					passwordInput
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					v.setTag(R.id.second_tag_boolean, true);
				}
			}
		});
		showTipView = rootView.findViewById(R.id.edit_password_sex);// 显示性别信息

		genderText = (TextView) rootView.findViewById(R.id.password_gender);// 性别的输入框
		tipPanel = rootView.findViewById(R.id.change_image_tip_panel);// 性别选择的界面阴影层

		showTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				KeyboardUtils.hideKeyboard(getActivity());
				tipPanel.setVisibility(View.VISIBLE);
				tipPanel.setAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			}
		});

		rootView.findViewById(R.id.women).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// register() compares this text with R.string.women to send sex "2";
						// anything else, including no choice, sends "1".
						genderText.setText(R.string.women);
						tipPanel.setAnimation(AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_out));
						tipPanel.setVisibility(View.GONE);
					}
				});
		// 选择“男”
		rootView.findViewById(R.id.man).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						genderText.setText(R.string.man);
						tipPanel.setAnimation(AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_out));
						tipPanel.setVisibility(View.GONE);
					}
				});
		// 取消选择性别选择
		rootView.findViewById(R.id.camcel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tipPanel.setAnimation(AnimationUtils.loadAnimation(
								getActivity(), android.R.anim.fade_out));
						tipPanel.setVisibility(View.GONE);
					}
				});

		// 性别选择界面阴影层监听
		tipPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipPanel.setAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				tipPanel.setVisibility(View.GONE);
			}
		});

		TextView title = (TextView) rootView.findViewById(R.id.action_title);
		title.setText(R.string.register);
		rootView.findViewById(R.id.back_act).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a parent handler, going back is handed to it as message 73;
						// otherwise the activity closes.
						if (parentHandler != null) {
							parentHandler
									.sendEmptyMessage(73);
						} else {
							Activity activity = getActivity();
							if (activity != null) {
								activity.finish();
							}
						}

					}
				});
		// The title bar's right-hand button serves as the submit button.
		Button submitButton = (Button) rootView.findViewById(R.id.action_right);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(getResources().getString(
				R.string.complete_registration));
		submitButton.setOnClickListener(submitClickListener);
		// After 300 ms the name field takes focus and the keyboard opens; the activity is checked
		// first because the fragment may have left by then.
		resultHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EditText e = (EditText) rootView
								.findViewById(R.id.name_input);
						e.requestFocus();
						KeyboardUtils.showKeyboard(activity, e);
					}
				});
			}
		}, 300);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the progress dialog does not outlive the fragment.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Blocks on the HTTP request, so it runs on the thread started by submit(); every outcome
	 * reaches the UI only through the handler argument.
	 */
	public void register(Handler handler) {
		// 请求后台注册
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("upk", "0");
			jsonObject.put("deviceType", "1");
			jsonObject.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			jsonObject.put("name", nameInput.getText().toString().trim());
			
			jsonObject.put("sex",
					getResources().getString(R.string.women).equals(
							genderText.getText().toString()) ? "2" : "1");

			jsonObject.put("phone", phone);

			jsonObject.put("version", "7.0");

			// The password is Base64-encoded and then MD5-hashed before sending, so the plain text
			// is not placed in the request.
			jsonObject.put("pwd", Md5Util.getStringMd5(Base64Utils
					.encodeBase64(passwordInput.getText().toString())));
			jsonObject.put("deviceSummary",
					DeviceUtils.getDeviceSummary(getActivity()));

			JSONObject f = HttpClient.request(
					ApiEndpoints.registryUrl(),
					"POST", jsonObject);

			// A missing code defaults to "-1" and so counts as a non-200 reply; "ret" is itself a
			// JSON string that is parsed a second time.
			if ("200".equals(JsonUtil.getStringOrDefault(f, "code", "-1"))) {
				String ret = JsonUtil.getStringOrDefault(f, "ret", "");
				JSONObject json=new JSONObject(ret);
				String state = json.getString("state");
				// State "1" is success, "0" carries a server message, and "2" means the phone code
				// was wrong.
				if ("1".equals(state)) {
					JSONObject result = json.getJSONObject("result");
					UserInfo2 user = new UserInfo2(result);
					user.loginType = 2;
					user.versionLoginByPhone = UserInfo2.SEX_OTHER;
					UserSession.saveCurrentUser(user);
					// msgTips is optional; each count is stored as a string only when present.
					if (!result.isNull("msgTips")) {
						JSONObject msgTips = result.getJSONObject("msgTips");
						UnreadCount unreadCount = new UnreadCount();
						if (!msgTips.isNull("systemCount")) {
							unreadCount.systemCount = msgTips.get(
									"systemCount").toString();
						}
						if (!msgTips.isNull("atMeCount")) {
							unreadCount.atMeCount = msgTips.get("atMeCount")
									.toString();
						}
						UserSession.setUserMsgTips(unreadCount.toJson());
					}
					// Every save is done before message 39 is sent, so the session is complete
					// before the activity finishes.
					AppPreferences.saveLoginPhone(phone);
					UserSession.saveUserVersion();
					new NotifySettings(getActivity()).release(
							getActivity());
					AnalyticsEvents.logKeyValue(user.userPk2, user.name2);
					AnalyticsEvents.logPair(user.userPk2, user.name2);
					handler.sendEmptyMessage(39);
				} else if ("0".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 40;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
							getString(R.string.register_faile));
					handler.sendMessage(msg);
				} else if ("2".equals(state)) {
					// 手机验证码错误
					handler.sendEmptyMessage(41);
				}

			} else {

				// Any non-200 code shows the generic exception text as a toast.
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getResources().getString(R.string.exception);
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any exception from building, sending or parsing the request ends here as message 42.
			e.printStackTrace();
			// 注册失败
			handler.sendEmptyMessage(42);
		}
	}

	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}

	/*
	 * 输入验证 返回0：已提交或正在提交, 返回2：请输入有效的昵称,
	 * 返回3：设置的密码长度应不少于6位, 返回4：昵称只包含数字
	 */
	public int submit(final Handler handler) {
		// While a request is running this returns 0 and does nothing. Name code 1 becomes 4, name
		// code 2 stays 2, and password code 2 becomes 3.
		if (!submitting) {
			// 验证昵称是否是只有数字
			int vresult = validateName();
			if (vresult == 1) {
				return 4;
			} else if (vresult == 2) {
				return 2;
			}
			// 验证密码长度是否不少于6位
			vresult = validatePassword();
			if (vresult == 1) {
				return 1;
			} else if (vresult == 2) {
				return 3;
			}
			ProgressDialogUtil.showProgressDialog(getActivity(),
					R.string.register_at, R.string.registering);
			// The submit listener is removed and submitting is set for the length of the request,
			// then both are restored so the user can retry after a failure.
			new Thread() {
				public void run() {
					Button v = (Button) rootView
							.findViewById(R.id.action_right);
					v.setOnClickListener(null);
					submitting = true;
					register(handler);
					submitting = false;
					v.setOnClickListener(submitClickListener);
				}
			}.start();
		}
		return 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with detachFragmentPage in onPause under the same page key.
		WebUtils.attachFragmentPage(this,
				"password3-FragPasswordStep3Register");
	}

	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this,
				"password3-FragPasswordStep3Register");
	}
}
