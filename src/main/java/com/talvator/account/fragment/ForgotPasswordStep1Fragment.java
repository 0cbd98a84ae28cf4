/*
 * Collects an 11-digit phone number and requests a verification code for it. The request runs on a
 * background thread, and its outcome is posted to resultHandler, which dismisses the progress
 * dialog and shows a toast or dialog. On success it forwards the phone number as message 73 to the
 * handler given by setNavigationHandler, which must be set before a successful reply arrives. A
 * TextWatcher keeps the input digits-only, and onResume focuses the input and opens the keyboard
 * after a short delay.
 */
package com.talvator.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

/**
 * 发送验证码界面
 */
public class ForgotPasswordStep1Fragment extends Fragment {

    private EditText phoneInput;
    private Handler navHandler;
    private String phoneNumber = "";
    /**
     * Set while a request is in flight, so a second tap does nothing; the worker thread clears it
     * when the request returns.
     */
    private Boolean requesting = false;
    /**
     * Handles replies from the worker. 34 toasts and, when arg1 is 1, forwards the phone number;
     * 118 toasts a failure text; 114 shows the reply in a one-button dialog. Each case dismisses
     * the progress dialog shown by sendVerificationCode.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    ProgressDialogUtil.dismissProgressDialog();
                    Object message = msg.obj;
                    if (message != null) {
                        String toastMessage = message.toString();
                        ToastUtil.showToastText(getActivity(),
                                toastMessage);
                        // arg1 is 1 only for server state 1; the catch path sets -1, so an error
                        // toasts without moving on.
                        if (1 == msg.arg1) {
                            Message showMessage = Message.obtain();
                            showMessage.what = 73;
                            showMessage.obj = phoneNumber;
                            navHandler.sendMessage(showMessage);
                        }
                    }
                    break;
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(getActivity(), (String) msg.obj);
                    break;
                case 114:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        DialogUtils.showTextOneButtonDialog(getActivity(),
                                2131755175, (String) msg.obj, 2131756760, null);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the progress dialog and runs the request off the UI thread. requestVerificationCode
     * catches its own exceptions, so requesting is reset after every attempt.
     */
    protected void sendVerificationCode(final String phone) {
        if (!requesting) {
            ProgressDialogUtil.showProgressDialog(getActivity(), 2131755749,
                    2131755746);
            requesting = true;
            new Thread() {
                @Override
                public void run() {
                    requestVerificationCode(phone);
                    requesting = false;
                }
            }.start();
        }
    }

    protected void requestVerificationCode(String phone) {
        try {
            String resetPasswordMessage = "";
            // The request body carries the user id, a fixed device type, the device id, the token
            // and the phone.
            JSONObject request = new JSONObject();
            request.put("upk",
                    UserSession.getUserId());
            request.put("deviceType",
                    "1");
            request.put("deviceId",
                    DeviceUtils.getDeviceId(getActivity()));
            request.put("token",
                    UserSession.getToken());
            request.put("phone", phone);


            JSONObject jsonObject = HttpClient.request(
                    ApiEndpoints.getSmsUserOldUrl(),
                    "POST", request);

            // Stored before parsing so resultHandler can forward it on success.
            phoneNumber = phone;

            // A missing code defaults to -1 and takes the failure branch.
            String responseCode = JsonUtil.getStringOrDefault(
                    jsonObject, "code",
                    "-1");
            if ("200".equals(responseCode)) {
                String retValue = JsonUtil.getStringOrDefault(
                        jsonObject, "ret", "");
                // ret is itself a JSON string. Bad JSON or a missing state throws into the catch,
                // which sends a toast without navigation.
                JSONObject resultJson = new JSONObject(retValue);
                Message message = Message.obtain();
                // Defaults to the dialog; only state 1 switches to a toast plus navigation. States
                // 0, 2 and 3 use rspMsg or a fixed fallback text, and any other state leaves an
                // empty message.
                message.what = 114;
                message.arg1 = -1;
                String state = resultJson.getString("state");
                if ("0".equals(state)) {
                    resetPasswordMessage = JsonUtil.getStringOrDefault(
                            resultJson, "rspMsg",
                            getResources().getString(2131755211));
                } else if ("1".equals(state)) {
                    resetPasswordMessage = getResources().getString(
                            2131756940);
                    message.what = 34;
                    message.arg1 = 1;
                } else if ("2"
                        .equals(state)) {
                    resetPasswordMessage = JsonUtil.getStringOrDefault(
                            resultJson, "rspMsg",
                            getResources().getString(2131755198));
                } else if ("3"
                        .equals(state)) {
                    resetPasswordMessage = JsonUtil.getStringOrDefault(
                            resultJson, "rspMsg",
                            getResources().getString(2131755199));
                }
                message.obj = resetPasswordMessage;
                resultHandler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 118;
                message.obj = getString(2131755545);
                resultHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A screen closed meanwhile has no resources to read and no one to tell.
            if (!isAdded()) {
                return;
            }
            Message message = Message.obtain();
            message.what = 34;
            message.arg1 = -1;
            message.obj = getString(2131756765);
            resultHandler.sendMessage(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                2131558794, container, false);
        phoneInput = (EditText) view.findViewById(R.id.title_edit);
        phoneInput.addTextChangedListener(digitsWatcher);
        TextView txtView = (TextView) view.findViewById(R.id.title_msg_tv);
        txtView.setText(2131755693);
        view.findViewById(R.id.title_back_ibtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        Button resetButton = (Button) view.findViewById(R.id.title_msg_btn);
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setTextColor(getResources().getColor(
                2131100507));
        resetButton.setText(getResources().getString(
                2131755841));
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                // Accepts only non-empty, all-digit input of exactly 11 characters; anything else
                // shows a hint toast.
                if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone)
                        && phone.length() == 11) {
                    sendVerificationCode(phone);
                } else {
                    ToastUtil.showToastResId(getActivity(), 2131755730);
                }
            }
        });

        view.findViewById(R.id.forget_phone2).setVisibility(View.GONE);

        return view;
    }

    /**
     * Rejects any edit that leaves a non-digit. beforeTextChanged saves the text, and
     * afterTextChanged restores it with the cursor at the end. Example: typing a letter after 138
     * puts back 138. The listener is removed during setText so the restore does not trigger it
     * again; an empty field counts as digits-only and is kept.
     */
    private TextWatcher digitsWatcher = new TextWatcher() {
        String originText = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            originText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (!TextUtils.isDigitsOnly(text)) {
                phoneInput.removeTextChangedListener(this);
                phoneInput.setText(originText);
                phoneInput.setSelection(originText.length());
                phoneInput.addTextChangedListener(this);
            }
        }
    };

    public void setNavigationHandler(Handler navHandler) {
        this.navHandler = navHandler;
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog left open by a pending request so it does not outlive the screen.
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        WebUtils.detachFragmentPage(this, "password1-FragPasswordStep1Forget");
    }

    @Override
    public void onResume() {
        super.onResume();
        WebUtils.attachFragmentPage(this, "password1-FragPasswordStep1Forget");
        // Waits 300 ms, then focuses the input and opens the keyboard; a fragment with no activity
        // by then skips this.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (null == activity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        KeyboardUtils.showKeyboard(activity, phoneInput);
                    }
                });
            }
        }, 300);
    }
}
