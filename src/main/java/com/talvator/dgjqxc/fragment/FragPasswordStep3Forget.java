/*
 * Handles the last step of a password reset, where the user enters a new password that is then
 * sent with the phone number and SMS code from earlier steps. submit checks that the password is
 * at least six characters, shows a progress dialog and starts a worker thread that runs
 * sendResetRequest. That worker posts a result code to handler. On success it first stores the
 * returned user, unread counts, login phone and credentials, and starts the message service.
 * handler dismisses the dialog and, for each result, sends what=5 to callbackHandler. The host
 * must therefore call setCallbackHandler and set phone and smsCode before submit.
 */
package com.talvator.dgjqxc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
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

public class FragPasswordStep3Forget extends Fragment {
    EditText passwordInput;
    /**
     * The password text is copied here on the UI thread inside submit, and the worker thread reads
     * it later in sendResetRequest.
     */
    private String password;
    /**
     * submit checks this flag first; while it is true, submit returns 0 and sends nothing.
     */
    boolean busy;
    /**
     * The host supplies this through setCallbackHandler. Result codes 54, 55, 56 and 118 each send
     * it what=5, so it must be set before any reply can arrive.
     */
    Handler callbackHandler;

    /**
     * Filled in by the host, together with smsCode, and sent unchanged as the phone and sms fields
     * of the reset request.
     */
    public String phone;
    public String smsCode;

    /**
     * Receives worker results on the looper of the thread that built the fragment, normally the
     * main thread, so toasts and the callback run there. The progress dialog is dismissed first,
     * even when the activity is gone and the rest of the handling is skipped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage (Message msg){
            ProgressDialogUtil.dismissProgressDialog();
            if (getActivity() == null) {
                return;
            }

            // 54 means success and shows no toast. 55 carries the server's rspMsg text, 118
            // carries the invalid-request text, and 56 follows an exception.
            switch (msg.what){
                case 54:
                    callbackHandler.sendEmptyMessage(5);
                    break;
                case 55:
                    callbackHandler.sendEmptyMessage(5);
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 56:
                    callbackHandler.sendEmptyMessage(5);
                    Toast.makeText(getActivity(), getString(R.string.system_busy), Toast.LENGTH_SHORT).show();
                    break;
                case 118:
                    callbackHandler.sendEmptyMessage(5);
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.password_step3_forgot, container,false);

        //header
        ((TextView) rootView.findViewById(R.id.menu_title)).setText(R.string.password_step3_title);
        rootView.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        Button rightButton = (Button) rootView.findViewById(R.id.menu_right3);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(R.color.red_text));
        rightButton.setText(getResources().getString(R.string.step_finish));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        passwordInput = (EditText) rootView.findViewById(R.id.password);
        View eyeBtn = rootView.findViewById(R.id.eye);
        // The tag is true while the password is masked. Each tap flips it and switches the
        // transformation method and the icon to match.
        eyeBtn.setTag(R.id.tag_data_first, true);
        eyeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if ((boolean) v.getTag(R.id.tag_data_first)){
                    v.setTag(R.id.tag_data_first, false);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageView) v.findViewById(R.id.eye_view)).setImageResource(R.drawable.login_open_eyes);
                }else{
                    v.setTag(R.id.tag_data_first, true);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) v.findViewById(R.id.eye_view)).setImageResource(R.drawable.login_close_eyes);
                }
                // Puts the caret after the last character so that typing continues at the end
                // after the display changes.
                int position = passwordInput.getText().length();
                Editable etText = passwordInput.getText();
                Selection.setSelection(etText, position);
            }
        });
        
        return rootView;
    }
    
    public int submit(){
        if (busy) return 0;
        // validatePassword returns 0 for six or more characters and 2 otherwise. For example,
        // "abc12" (five characters) returns 2 here, and no dialog or request starts.
        int vStatus = validatePassword();
        if (vStatus == 2) return 2;
        if (vStatus == 1) return 1;

        ProgressDialogUtil.showProgressDialog(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
        // Read before the worker starts, so the background thread works on a String and never on
        // the EditText.
        this.password = passwordInput.getText().toString();

        // Network work runs off the main thread. Results come back only as handler messages.
        new Thread(){
            @Override
            public void run() {
                sendResetRequest();
            }
        }.start();
        
        return 0;
    }
    public void sendResetRequest(){
        try{
            JSONObject json = new JSONObject();
            json.put("upk", UserSession.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            json.put("deviceSummary",DeviceUtils.getDeviceSummary(getActivity()));
            json.put("token", UserSession.getToken());
            json.put("phone", phone);
            // Only a digest is sent: the password is Base64-encoded first, and that text is passed
            // to Md5Util.
            json.put("pwd", Md5Util.getStringMd5(Base64Utils.encodeBase64(password)));
            json.put("sms", smsCode);
            JSONObject resultJson = HttpClient.request(ApiEndpoints.resetPwdSmsUrl(), "POST", json);

            // A missing code defaults to "-1", so any reply without code "200" becomes message
            // 118.
            if (!"200".equals(JsonUtil.getStringOrDefault(resultJson, "code", "-1"))){
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }
            // The payload is a JSON string nested under ret. If ret is absent, the empty default
            // makes new JSONObject throw, which ends in the catch as message 56. A missing state
            // field does the same.
            String jsonStr = JsonUtil.getStringOrDefault(resultJson, "ret", "");
            resultJson = new JSONObject(jsonStr);
            String state = resultJson.getString("state");
            
            // State "1" means the reset succeeded. The returned result object becomes the current
            // user, marked as a registered user who has never logged in.
            if ("1".equals(state)){
                resultJson = resultJson.getJSONObject("result");
                UserInfo2 userInfo = new UserInfo2(resultJson);
                //设置用户类型为注册用户
                userInfo.loginType = 2;
                //设置用户有未登录标识
                userInfo.loginState = UserInfo2.NEVER_LOGGED;

                // Unread counts are stored only when msgTips is present. Each count goes through
                // toString, so a numeric 3 is stored as "3".
                if (!resultJson.isNull("msgTips")) {
                    resultJson = resultJson.getJSONObject("msgTips");
                    UnreadCount msgTips = new UnreadCount();
                    if (!resultJson.isNull("systemCount")) {
                        msgTips.systemCount = resultJson.get("systemCount").toString();
                    }
                    if (!resultJson.isNull("atMeCount")) {
                        msgTips.atMeCount = resultJson.get("atMeCount").toString();
                    }
                    UserSession.setUserMsgTips(msgTips.toJson());
                }
                    
                UserSession.saveCurrentUser(userInfo);

                AppPreferences.saveLoginPhone(phone);
                //清除上个用户的数据，加载当前用户数据
                UserSession.saveUserVersion();
                
                SessionHelper sessionHelper = new SessionHelper(getActivity());
                sessionHelper.saveCredential();
                
                //启动与服务器消息的通讯连接
                Navigator.startMessageService(userInfo.userId, userInfo.imPassword);

                // Sent only after every store and the message-service start above, so the host
                // moves on once the session is in place.
                handler.sendEmptyMessage(54);
            }else {
                Message message = Message.obtain();
                message.what = 55;
                // Any state other than "1" shows the server's rspMsg, or the busy text when rspMsg
                // is absent.
                message.obj = JsonUtil.getStringOrDefault(resultJson, "rspMsg", getString(R.string.system_busy));
                handler.sendMessage(message);
            }
        }catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(56);
        }
    }

    private int validatePassword(){
        int res = 2;
        int len = passwordInput.getText().toString().length();
        if (6 <= len) res = 0;
        return res;
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with detachFragmentPage in onPause, using the same page name.
        WebUtils.attachFragmentPage(this,"password3-FragPasswordStep3forget");
        // Posted as a Runnable, so it runs 300 ms later on the handler's thread without going
        // through handleMessage and without touching the dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(passwordInput, InputMethodManager.SHOW_FORCED);
            }
        }, 300);

    }

    @Override
    public void onPause() {
        super.onPause();
        WebUtils.detachFragmentPage(this, "password3-FragPasswordStep3forget");
    }

    @Override
    public void onDestroy() {
        // Dismissed here so that a dialog shown by submit does not outlive the fragment when no
        // reply has arrived.
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }
}
