/*
 * Runs the first step of password recovery: the user types a phone number and taps next, which
 * asks the server to text a verification code. requestSmsCode checks the sending flag and runs
 * sendSmsCode on a new thread. sendSmsCode posts its outcome to handler. On success the handler
 * opens step two with the stored phone and the callback from setCallback; otherwise it shows a
 * toast. Each handler branch clears sending and hides the progress dialog, so a new request can
 * start only after a reply has been handled.
 */
package com.talvator.dgjqxc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.dgjqxc.helper.Navigator;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

/**
 * 在忘记密码的情况下进行第1步：输入手机号码
 */
public class FragPasswordStep1Forget extends Fragment{
	
	EditText phoneEdit;
	/**
	 * Passed on to step two unchanged; set through setCallback.
	 */
	Handler callback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.password_step1, container, false);
		phoneEdit = (EditText)root.findViewById(R.id.phone);
		
		// Keeps the number at 11 characters at most.
		phoneEdit.addTextChangedListener(phoneWatcher);
		
		((TextView)root.findViewById(R.id.menu_title)).setText(R.string.password_step1_title);//验证手机号码
		
		root.findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {	//返回
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// 发送验证码
		Button btnSetRight = (Button) root.findViewById(R.id.menu_right3);
		btnSetRight.setVisibility(View.VISIBLE);
		btnSetRight.setTextColor(getResources().getColor(R.color.red_text));
		btnSetRight.setText(getResources().getString(R.string.step_next));
		btnSetRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The trimmed text is sent as is; no format check runs here before the
					// request.
					requestSmsCode(phoneEdit.getText().toString().trim());
				} catch (Exception e) {
					ToastUtil.showToastText(getActivity(),e.getMessage());
				}
			}
		});
		
		//隐藏协议说明
		root.findViewById(R.id.protol).setVisibility(View.GONE);
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WebUtils.attachFragmentPage(this, "password1-FragPasswordStep1Forget");
		// The runnable runs on handler, so the focus request happens on the main thread after 300
		// ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				phoneEdit.requestFocus();
			}
		}, 300);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this, "password1-FragPasswordStep1Forget");
	}
	
	public void setCallback(Handler callback) {
		this.callback = callback;
	}
	
	/**
	 * Set before the thread starts and cleared only by the handler, so taps while a request is
	 * pending do nothing.
	 */
	Boolean sending = false;
	protected void requestSmsCode(final String strPhone) {
			
		if(!this.sending) {
			this.sending = true;
			ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
			
			new Thread(){
				public void run() {
					sendSmsCode(strPhone); //获取短信验证码
				};
			}.start(); 
		}
	}
	
	/**
	 * Written by the worker with the number it sent, and read by the handler when it opens step
	 * two.
	 */
	String phone = "";
	/**
	 * 获取忘记密码的短信验证码
	 */
	protected void sendSmsCode(String strPhone){
		try {
			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			req.put("token", UserSession.getToken());
			req.put("phone", strPhone);
			
			String url = ApiEndpoints.getSmsUserOldUrl();
			JSONObject response = HttpClient.request(url, "POST", req);
			// Stored before the reply is checked, so it holds the last number tried even when the
			// request fails.
			phone = strPhone;
			if(!"200".equals(JsonUtil.getStringOrDefault(response, "code", "-1"))){
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}
			
			String ret = JsonUtil.getStringOrDefault(response, "ret", "");
			JSONObject result = new JSONObject(ret);
			// Defaults to a failure (114) and becomes 34 with arg1 1 only when state is "1".
			// States 0, 2 and 3 carry rspMsg or their own default text, and any other state sends
			// 114 with an empty text.
			Message msg = Message.obtain();
			msg.what = 114;
			msg.arg1 = -1;
			/**
			 * result.state:
	 				1 发送成功
	 				0 发送失败 rspMsg（失败时存在）
	 				2, 3 获取失败
			 */
			StringBuilder rspMsg = new StringBuilder();
			
			// getString throws when state is missing, which leads to the catch below and the
			// system-busy message.
			String state = result.getString("state");
			if ("0".equals(state)) // 获取短信验证码失败
			{
				rspMsg.append(JsonUtil.getStringOrDefault(result, "rspMsg", getResources().getString(R.string.dlg_sms_fail_0)));
			} else if ("1".equals(state)) // 获取短信验证码成功
			{
				rspMsg.append(getResources().getString(R.string.valid_sms_send_success));	//短信发送成功！
				msg.what = 34;
				msg.arg1 = 1;
				
			}else if ("2".equals(state)) // 获取短信验证码失败
			{
				rspMsg.append(JsonUtil.getStringOrDefault(result, "rspMsg", getResources().getString(R.string.dlg_forget_sms_fail_2)));
			}else if ("3".equals(state)) // 获取短信验证码失败
			{
				rspMsg.append(JsonUtil.getStringOrDefault(result, "rspMsg", getResources().getString(R.string.dlg_forget_sms_fail_3)));
			}
			
			msg.obj = rspMsg.toString();
			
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
			msg.obj = getString(R.string.system_busy);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onDestroy() {
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * Created with the no-argument constructor while the fragment is built, so it runs on that
	 * thread's looper. The worker posts here so that toasts and navigation happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				
				case 34:{
					if (msg.arg1 == 1) {	//成功
						//手机验证码发送成功
						Navigator.openPasswordStep2(FragPasswordStep1Forget.this, callback, phone);
					} 
					else if( msg.arg1 == -1){	//失败
						ToastUtil.showToastText(FragPasswordStep1Forget.this.getActivity(), (String)msg.obj);
					}
					else{
						ToastUtil.showToastText(FragPasswordStep1Forget.this.getActivity(), (String)msg.obj);
					}
					sending = false;
					ProgressDialogUtil.dismissProgressDialog();
				}break;
				// 114 carries the server's state message and 118 a non-200 reply; both only show
				// the text.
				case 114:
				case 118:{	//请求失败
					ToastUtil.showToastText(FragPasswordStep1Forget.this.getActivity(), (String)msg.obj);
					sending = false;
					ProgressDialogUtil.dismissProgressDialog();
				}break;
			  }
		  }
	  };
	
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//输入控制
			String phone = FragPasswordStep1Forget.this.phoneEdit.getText().toString();
			// For example, pasting 13 digits keeps the first 11 and moves the cursor to the end.
			// setText fires this watcher again, but the length is then 11, so nothing more
			// changes.
			if(phone.length() > 11) {
				String phone2 = phone.substring(0, 11);
				FragPasswordStep1Forget.this.phoneEdit.setText(phone2);			
				FragPasswordStep1Forget.this.phoneEdit.setSelection(phone2.length());
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
