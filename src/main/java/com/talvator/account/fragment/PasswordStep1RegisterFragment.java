/*
 * Runs the first step of a registration flow. It takes an 11-digit phone number and the user's
 * agreement to two protocol pages, then asks the server to send an SMS code to that number. The
 * send button checks the input on the main thread, and sendVerifyCodeAsync runs sendVerifyCode on
 * a worker thread. The outcome comes back as a Message to responseHandler, which shows a toast or
 * a warning dialog. When the server confirms the send, the handler passes the phone number to the
 * host through callbackHandler with what 73.
 */
package com.talvator.account.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActWebView;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class PasswordStep1RegisterFragment extends Fragment {

    private CheckBox agreeCheckBox;
    /**
     * Holds the number whose request last reached the server. The worker sets it before posting
     * the result message, so the handler forwards the number that was just sent.
     */
    private String phone = "";

    private EditText phoneInput;
    /**
     * Host handler that gets what 73 with the phone on success. It is used without a null check,
     * so setCallbackHandler must be called before a send can succeed.
     */
    private Handler callbackHandler;

    /**
     * True while a send is in flight. It is set on the main thread before the worker starts and
     * cleared by the worker when sendVerifyCode returns, so taps in between do nothing and open no
     * second progress dialog.
     */
    private Boolean requesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvents.reportSlot009(getActivity());
    }

    /**
     * Moves the blocking network call off the main thread. The progress dialog opened here is
     * closed by responseHandler when the result arrives, or by onDestroyView.
     */
    protected void sendVerifyCodeAsync(final String phone) {
        if(!requesting) {
            ProgressDialogUtil.showProgressDialog(this.getActivity(), R.string.titleDialogWaiting, R.string.textDialogWaitingAgain);
            requesting = true;
            Thread thread = new Thread() {
                public void run() {
                    sendVerifyCode(phone);
                    requesting = false;
                }
            };
            thread.start();
        }
    }

    /**
     * The no-argument Handler is created in a field initializer, so it is bound to the Looper of
     * the thread that builds the fragment. Worker threads post here so that dialogs and toasts run
     * on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // request failed, show the reason in a dialog
                case 114: {
                    ProgressDialogUtil.dismissProgressDialog();

                    if (null != msg.obj) {
                        DialogUtils.showTextOneButtonDialog(getActivity(), R.string.titleDialogWarning, (String)msg.obj, R.string.textDialogOK, null);
                    }

                    break;
                }


                // send result as a toast; arg1 == 1 means the code was sent
                case 34:
                {
                    ProgressDialogUtil.dismissProgressDialog();

                    if(null != msg.obj) {
                        String text = msg.obj.toString();
                        ToastUtil.showToastText(getActivity(), text);

                        if (1 == msg.arg1) {
                            AnalyticsEvents.reportSlot010(getActivity());
                            // A new Message is obtained because msg is still being dispatched and
                            // cannot be sent again.
                            Message backMessage = Message.obtain();
                            backMessage.what = 73;
                            backMessage.obj = phone;
                            callbackHandler.sendMessage(backMessage);
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View strengthenMobileView = inflater.inflate(R.layout.act_validate_phone, container, false);

        // The agreement row is shown explicitly. A tap anywhere on the row is passed to the
        // checkbox through performClick, so the whole row toggles it.
        strengthenMobileView.findViewById(R.id.checkBoxLayout).setVisibility(View.VISIBLE);

        agreeCheckBox = (CheckBox) strengthenMobileView.findViewById(R.id.agreeCheckBox);
        strengthenMobileView.findViewById(R.id.checkBoxLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.performClick();
            }
        });

        TextView agreeProtocolTextView = (TextView) strengthenMobileView.findViewById(R.id.agreeProtocolTextView);
        SpannableString spannableString = new SpannableString(getString(R.string.registerAgreementProtocol));
        ClickableSpan agreementSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The last open time is stored as a tag on the clicked view. For both spans that
                // view is the same TextView, so a second tap on either link within 1000 ms is
                // ignored. Example: taps at 0, 600 and 1200 ms open pages at 0 and 1200 only.
                Long lastClickTime = (Long) widget.getTag(R.id.lastClickTime);
                if(null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    widget.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActWebView.class);
                    // The URL is the protocol string resource with the current user id appended as
                    // the upk query parameter.
                    intent.putExtra("url", getString(R.string.registrationProtocol) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("allowResetTitle", true);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the base span's link colour but drops its underline.
                ds.setUnderlineText(false);
            }
        };

        // Uses the same debounce and page launch as agreementSpan, but for the privacy page.
        ClickableSpan privacySpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Long lastClickTime = (Long) widget.getTag(R.id.lastClickTime);
                if(null == lastClickTime || System.currentTimeMillis() - lastClickTime > 1000) {
                    widget.setTag(R.id.lastClickTime, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActWebView.class);
                    intent.putExtra("url", getString(R.string.privacyProtocol ) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("allowResetTitle", true);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The span ranges are fixed character offsets into the registerAgreementProtocol text: 8
        // to 15 for the agreement link and 17 to the end for the privacy link. Any change to that
        // text, or a translation of it, needs new offsets.
        spannableString.setSpan(agreementSpan, 8, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacySpan, 17, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreeProtocolTextView.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        agreeProtocolTextView.setMovementMethod(LinkMovementMethod.getInstance());

        phoneInput = (EditText) strengthenMobileView.findViewById(R.id.phoneEditText);


        TextView titleTextView = (TextView) strengthenMobileView.findViewById(R.id.textViewTitle);
        titleTextView.setText(R.string.registerTitle);

        View closeWindow = strengthenMobileView.findViewById(R.id.imageButtonLeft);
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Button buttonOK = (Button) strengthenMobileView.findViewById(R.id.buttonRight);
        buttonOK.setVisibility(View.VISIBLE);
        buttonOK.setTextColor(getResources().getColor(R.color.greenColor));
        buttonOK.setText(getResources().getString(R.string.sendSmsCode));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: agreement first, then the phone must be non-empty, digits
                // only and exactly 11 characters. Example: a 10-digit entry shows phoneInvalid,
                // while an 11-digit entry with the box unchecked shows agreeProtocol instead.
                if (agreeCheckBox.isChecked()) {
                    String phoneString = phoneInput.getText().toString();
                    if (!TextUtils.isEmpty(phoneString) && TextUtils.isDigitsOnly(phoneString) && phoneString.length() == 11) {
                        sendVerifyCodeAsync(phoneString);
                    } else {
                        ToastUtil.showToastResId(getActivity(), R.string.phoneInvalid);
                    }
                } else {
                    ToastUtil.showToastResId(getActivity(), R.string.agreeProtocol);
                }
            }
        });

        return strengthenMobileView;
    }



    /**
     * Blocking call made on the worker thread; it ends by posting at most one message to
     * responseHandler. The request sends upk as the fixed string "0", together with the device id,
     * the session token and the phone.
     */
    protected void sendVerifyCode(String phone) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("upk", "0");
            jsonRequest.put("deviceType", "1");
            jsonRequest.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jsonRequest.put("token", UserSession.getToken());
            jsonRequest.put("phone", phone);

            JSONObject jsonResult = HttpClient.request(ApiEndpoints.getSmsUserNewUrl(), "POST", jsonRequest);
            this.phone = phone;
            Message sendSmsResultMessage = Message.obtain();
            // Defaults to the warning-dialog path (114, arg1 -1); only state "1" switches it to
            // the toast path with arg1 1.
            sendSmsResultMessage.what = 114;
            sendSmsResultMessage.arg1 = -1;

            // A missing code reads as "-1", so any response without code "200" goes to the toast
            // path with a generic server error.
            if (!"200".equals(JsonUtil.getStringOrDefault(jsonResult, "code", "-1"))) {
                sendSmsResultMessage.what = 34;
                sendSmsResultMessage.arg1 = -1;
                sendSmsResultMessage.obj = getResources().getString(R.string.serverErrorOrBadNetworkAgain);
                responseHandler.sendMessage(sendSmsResultMessage);
                return;
            }

            String retArgs = JsonUtil.getStringOrDefault(jsonResult, "ret", "");
            // ret holds a JSON object encoded as a string. An empty or malformed ret, or one with
            // no state, throws here and ends in the catch block's network-error toast.
            JSONObject jsonMobileData = new JSONObject(retArgs);
            String state = jsonMobileData.getString("state");

            String text = null;
            // State "0" shows the server's rspMsg or a fallback, and states "2" and "3" show fixed
            // texts. Any other state leaves text null, so the handler only closes the progress
            // dialog.
            if ("0".equals(state)) {
                sendSmsResultMessage.what = 114;
                sendSmsResultMessage.arg1 = -1;
                text = JsonUtil.getStringOrDefault(jsonMobileData, "rspMsg", getResources().getString(R.string.strengthenMobileFailed));
            } else if ("1".equals(state)) {
                sendSmsResultMessage.what = 34;
                text = getResources().getString(R.string.sendSmsResult);
                sendSmsResultMessage.arg1 = 1;
            } else if ("2".equals(state)) {
                sendSmsResultMessage.what = 114;
                sendSmsResultMessage.arg1 = -1;
                text = getResources().getString(R.string.mobileServerError);
            } else if ("3".equals(state)) {
                sendSmsResultMessage.what = 114;
                sendSmsResultMessage.arg1 = -1;
                text = getResources().getString(R.string.mobileServerSystemError);
            }
            sendSmsResultMessage.obj = text;
            responseHandler.sendMessage(sendSmsResultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            // A screen closed meanwhile has no resources to read and no one to tell.
            if (!isAdded()) {
                return;
            }

            // Failures use the toast path with arg1 -1, so no callback reaches the host.
            Message sendSmsResultMessage = Message.obtain();
            sendSmsResultMessage.what = 34;
            sendSmsResultMessage.arg1 = -1;
            sendSmsResultMessage.obj = getResources().getString(R.string.connectNetworkError);
            responseHandler.sendMessage(sendSmsResultMessage);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes a progress dialog still open from a pending request so it does not outlive the
        // view.
        ProgressDialogUtil.dismissProgressDialog();

        super.onDestroyView();
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with attachFragmentPage in onResume under the same page label.
        WebUtils.detachFragmentPage(this, "password1-FragPasswordStep1Register");
    }

    @Override
    public void onResume() {
        super.onResume();

        WebUtils.attachFragmentPage(this, "password1-FragPasswordStep1Register");

        // Waits 300 ms, then focuses the phone field and opens the keyboard. The activity check
        // skips this if the fragment has been detached in the meantime.
        responseHandler.postDelayed(new Runnable() {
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
