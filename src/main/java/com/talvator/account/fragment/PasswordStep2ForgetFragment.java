/*
 * Runs the second step of a password-reset flow: the user types the SMS code sent to phone, and
 * the fragment asks the server to check it. Network calls run on worker threads started by
 * startSmsRequest and submitForm, and each result returns to uiHandler as a Message that shows a
 * toast or a warning dialog. A verified code goes to the host through backHandler with what 74. A
 * CountdownThread posts a tick each second that labels the resend button with the seconds left
 * since deadline and enables it once the count goes negative. onResume, onPause and onDestroyView
 * start, resume, pause and stop that thread through the shared lock object.
 */
package com.talvator.account.fragment;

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

import com.talvator.common.net.HttpClient;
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
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class PasswordStep2ForgetFragment extends Fragment {
    /**
     * Host handler that gets 74 with the verified code, and 72 when the close button is pressed;
     * both uses check it for null.
     */
    private Handler backHandler;

    /**
     * Read when the view is created, so a value assigned later is not shown on screen but is still
     * used by resend and submit.
     */
    public String phone = "";
    /**
     * Filled from the code field when the OK button is tapped, read by verifySmsCode on the worker
     * thread, and returned to the host on success.
     */
    public String smsCode = "";
    /**
     * Time of the last started resend, in DateUtils.currentTimeMillis units; the countdown runs
     * for 60 seconds after it.
     */
    public long deadline = 0;

    /**
     * Monitor for CountdownThread. The lifecycle methods change its pause and stop flags while
     * holding it, and call notifyAll so a waiting thread checks the flags again.
     */
    private Object lock = new Object();
    /**
     * Base label of the countdown button, loaded in onCreateView; each tick appends the seconds
     * left.
     */
    private String title;

    private Button countdownButton;
    private EditText codeInput;
    /**
     * Bound to the Looper of the thread that builds the fragment. Worker threads and the countdown
     * post here so views are touched only on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // countdown tick; a negative value re-enables resending
                case 28: {
                    if (countdownButton != null) {
                        String text = title;
                        // Example: arg1 45 gives the title plus "(45)" on a gray button with no
                        // listener, while arg1 -1 restores the green background and
                        // resendClickListener.
                        if (msg.arg1 >= 0) {
                            text += "(" + msg.arg1 + ")";
                            countdownButton.setBackgroundResource(R.drawable.btn_verify_code_gray);
                            countdownButton.setOnClickListener(null);
                        } else {
                            countdownButton.setBackgroundResource(R.drawable.btn_verify_code_green);
                            countdownButton.setOnClickListener(resendClickListener);
                        }
                        countdownButton.setText(text);
                    }
                    break;
                }

                // Toast path: a successful resend and a network failure during resend both arrive
                // here.
                case 34:
                {
                    ProgressDialogUtil.dismissProgressDialog();

                    if(null != msg.obj) {
                        String text = msg.obj.toString();
                        ToastUtil.showToastText(getActivity(), text);
                    }

                    break;
                }

                // Non-200 response from either the resend request or the verify request.
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(getActivity(), (String) msg.obj);
                    break;

                // Code rejected by the server, shown with its rspMsg or the smspasswordError
                // fallback.
                case 37:
                    ProgressDialogUtil.dismissProgressDialog();
                    DialogUtils.showTextOneButtonDialog(getActivity(), R.string.titleDialogWarning, (String) msg.obj, R.string.textDialogOK, null);
                    break;

                // code verified, hand it back to the host
                case 36: {
                    ProgressDialogUtil.dismissProgressDialog();
                    // A fresh Message is needed because the one being handled is still in use by
                    // the Looper and cannot be sent again. It carries smsCode, not the phone that
                    // verifySmsCode put in msg.obj.
                    msg = Message.obtain();
                    msg.what = 74;
                    msg.obj = smsCode;
                    if (null != backHandler) {
                        backHandler.sendMessage(msg);
                    }

                    break;
                }

                // Resend not accepted: states other than "1" arrive here with the server text or a
                // fallback.
                case 114: {
                    ProgressDialogUtil.dismissProgressDialog();
                    if (null != msg.obj) {
                        DialogUtils.showTextOneButtonDialog(getActivity(), R.string.titleDialogWarning, (String)msg.obj, R.string.textDialogOK, null);
                    }
                    break;
                }

                // Any exception during verification. This message carries no text, so the error
                // string is read here on the main thread.
                case 38: {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastResId(getActivity(), R.string.connectNetworkError);
                    break;
                }
            }
        }
    };
    /**
     * These flags guard the two worker requests. Each is set on the main thread before its thread
     * starts and cleared by that thread when the request returns, so a tap in between is ignored.
     */
    private boolean sendingCode = false;
    private boolean verifying = false;

    /**
     * Validates the stored phone, not a field on screen: it must be non-empty, digits only and
     * exactly 11 characters. deadline is reset only when a request actually started, so the
     * countdown restarts at 60 even if the server later refuses the send.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.length() == 11) {
                if (startSmsRequest(phone)) {
                    deadline = DateUtils.currentTimeMillis();
                }
            } else {
                ToastUtil.showToastResId(getActivity(), R.string.phoneInvalid);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View strengthenMobileView = inflater.inflate(R.layout.act_verify_code, container, false);

        TextView titleTextView = (TextView) strengthenMobileView.findViewById(R.id.textViewTitle);
        titleTextView.setText(R.string.titleVerifyCode);

        View closeWindow = strengthenMobileView.findViewById(R.id.imageButtonLeft);
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a host handler, the close press is reported as 72; without one, the
                // activity is finished directly.
                if (null != backHandler) {
                    backHandler.sendEmptyMessage(72);
                } else {
                    Activity currentActivity = getActivity();
                    if (null != currentActivity) {
                        currentActivity.finish();
                    }
                }
            }
        });

        Button buttonOK = (Button) strengthenMobileView.findViewById(R.id.buttonRight);
        buttonOK.setVisibility(View.VISIBLE);
        buttonOK.setTextColor(getResources().getColor(R.color.greenColor));
        buttonOK.setText(getResources().getString(R.string.sendSmsCode));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is copied into smsCode because the worker thread reads the field, not
                // the view.
                smsCode = codeInput.getText().toString();
                submitForm();
            }
        });

        TextView phoneTextView = (TextView) strengthenMobileView.findViewById(R.id.phoneEditText);
        phoneTextView.setText(phone);
        countdownButton = (Button) strengthenMobileView.findViewById(R.id.countDownButton);
        codeInput = (EditText) strengthenMobileView.findViewById(R.id.codeEditText);
        title = getString(R.string.get_verify_code);
        return strengthenMobileView;
    }

    /**
     * Starts paused. Each loop waits on lock until resumed or stopped, then posts one tick with
     * the seconds left and sleeps one second. A pause only takes effect at the next loop, so one
     * more tick can follow it.
     */
    private class CountdownThread extends Thread {
        private boolean paused = true;
        private boolean stopped = false;
        private int remainingSeconds = 0;
        private Message msg;

        /**
         * The count is (deadline - now) / 1000 + 60, with integer division truncating toward zero.
         * Example: 15,400 ms after deadline gives -15 + 60 = 45; 61,000 ms after gives -1, which
         * the handler treats as finished.
         */
        private int computeRemaining() {
            long current = DateUtils.currentTimeMillis();
            return (int) ((deadline - current) / 1000 + 60L);
        }

        public void pause() {
            paused = true;
        }

        public void resumeCountdown() {
            paused = false;
        }

        public void stopCountdown() {
            stopped = true;
        }

        public void run() {
            while(stopped == false) {
                synchronized (lock) {
                    // The flags are checked while holding lock, so a resume's notifyAll cannot
                    // slip in between the check and the wait. An interrupt just checks the flags
                    // again.
                    while (paused && !stopped) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            continue;
                        }
                    }
                }

                remainingSeconds = computeRemaining();
                msg = Message.obtain();
                msg.arg1 = remainingSeconds;
                msg.what = 28;
                uiHandler.sendMessage(msg);

                try {
                    // An interrupted sleep is logged and the loop goes on; only stopCountdown ends
                    // it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in onResume when null and cleared in onDestroyView, so each view lifetime gets its
     * own thread.
     */
    private CountdownThread countdownThread;

    @Override
    public void onDestroyView() {
        // Stop and notifyAll run under lock, so a paused thread wakes, sees stopped and leaves
        // run. Dropping the reference makes the next onResume start a new thread.
        if (null != countdownThread) {
            synchronized (lock) {
                countdownThread.stopCountdown();
                lock.notifyAll();
            }
            countdownThread = null;
        }

        super.onDestroyView();
    }

    /**
     * Returns true only when a new request was started; with one already in flight it returns
     * false and changes nothing. The progress dialog is closed by whichever uiHandler case the
     * result reaches.
     */
    protected boolean startSmsRequest(final String phone) {
        if(!sendingCode) {
            ProgressDialogUtil.showProgressDialog(this.getActivity(), R.string.titleDialogWaiting, R.string.textDialogWaitingAgain);
            sendingCode = true;
            Thread thread = new Thread() {
                public void run() {
                    requestSmsCode(phone);
                    sendingCode = false;
                }
            };
            thread.start();
            return true;
        }
        return false;
    }

    protected void requestSmsCode(String phone) {
        try {
            JSONObject jsonRequest = new JSONObject();
            // This request sends the session user id as upk.
            jsonRequest.put("upk", UserSession.getUserId());
            jsonRequest.put("deviceType", "1");
            jsonRequest.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jsonRequest.put("token", UserSession.getToken());
            jsonRequest.put("phone", phone);

            JSONObject jsonResult = HttpClient.request(ApiEndpoints.getSmsUserOldUrl(), "POST", jsonRequest);
            this.phone = phone;

            // A missing code reads as "-1", so anything but "200" is reported as a server or
            // network error toast (118).
            if (!"200".equals(JsonUtil.getStringOrDefault(jsonResult, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.serverErrorOrBadNetworkAgain);
                uiHandler.sendMessage(msg);
                return;
            }

            String retArgs = JsonUtil.getStringOrDefault(jsonResult, "ret", "");
            JSONObject jsonMobileData = new JSONObject(retArgs);
            Message msg = Message.obtain();
            // Defaults to the warning dialog (114); only state "1" switches it to the toast path.
            msg.what = 114;
            msg.arg1 = -1;
            String state = jsonMobileData.getString("state");
            String text = "";

            // States "0", "2" and "3" use the server's rspMsg when it is present and non-empty,
            // and otherwise a fallback string for that state.
            if ("0".equals(state)) {
                text = JsonUtil.getStringOrDefault(jsonMobileData, "rspMsg", "");
                if (TextUtils.isEmpty(text)) {
                    text = getResources().getString(R.string.strengthenMobileFailed);
                }
            } else if ("1".equals(state)) {
                msg.arg1 = 1;
                text = getResources().getString(R.string.sendSmsResult);
                msg.what = 34;
            } else if ("2".equals(state)) {
                text = JsonUtil.getStringOrDefault(jsonMobileData, "rspMsg", "");
                if (TextUtils.isEmpty(text)) {
                    text = getResources().getString(R.string.sendSmsResultExceed);
                }
            } else if ("3".equals(state)) {
                text = JsonUtil.getStringOrDefault(jsonMobileData, "rspMsg", "");
                if (TextUtils.isEmpty(text)) {
                    text = getResources().getString(R.string.sendSmsResultOverflow);
                }
            }
            msg.obj = text;
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // A screen closed meanwhile has no resources to read and no one to tell.
            if (!isAdded()) {
                return;
            }

            // A failure while sending goes to the toast path with the network error text.
            Message msgNetwork = Message.obtain();
            msgNetwork.what = 34;
            msgNetwork.arg1 = -1;
            msgNetwork.obj = getString(R.string.connectNetworkError);
            uiHandler.sendMessage(msgNetwork);
        }
    }

    public void setBackHandler(Handler callbackHandler) {
        this.backHandler = callbackHandler;
    }

    /**
     * Returns 1 for an invalid phone, 2 for an empty code, and 0 when verification started or one
     * is already running. Example: an empty phone returns 1 before the code is checked.
     */
    public int submitForm() {
        if(!verifying) {
            if(TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() != 11) {
                ToastUtil.showToastResId(getActivity(), R.string.phoneInvalid);
                return 1;
            } else if(TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToastResId(getActivity(), R.string.smsCodeEmpty);
                return 2;
            } else {
                ProgressDialogUtil.showProgressDialog(this.getActivity(), R.string.titleDialogWaiting, R.string.textDialogWaitingAgain);
                verifying = true;
                Thread thread = new Thread() {
                    public void run() {
                        verifySmsCode(uiHandler);
                        verifying = false;
                    }
                };
                thread.start();
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * Runs on the worker thread and posts exactly one message to responseHandler. It sends 118 for
     * a non-200 code, 36 for state "1" and 37 for any other state. It sends 38 on any exception,
     * including a missing or malformed ret.
     */
    private void verifySmsCode(Handler responseHandler) {
        try {
            JSONObject jsonRequest = new JSONObject();
            // The phone is copied into a local once, so the request and the success message use
            // the same value.
            String phone = this.phone;
            jsonRequest.put("upk", UserSession.getUserId());
            jsonRequest.put("deviceType", "1");
            jsonRequest.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            jsonRequest.put("token", UserSession.getToken());
            jsonRequest.put("phone", phone);
            jsonRequest.put("sms", smsCode);

            JSONObject jsonResult = HttpClient.request(ApiEndpoints.validateSmsUrl(), "POST", jsonRequest);
            if (!"200".equals(JsonUtil.getStringOrDefault(jsonResult, "code", "-1"))) {
                Message msgVerifyResult = Message.obtain();
                msgVerifyResult.what = 118;
                msgVerifyResult.obj = getString(R.string.serverErrorOrBadNetworkAgain);
                responseHandler.sendMessage(msgVerifyResult);
                return;
            }

            String retArgs = JsonUtil.getStringOrDefault(jsonResult, "ret", "");
            JSONObject jsonMobileData = new JSONObject(retArgs);
            String state = jsonMobileData.getString("state");
            if ("1".equals(state)) {
                Message msgVerifyResult = Message.obtain();
                msgVerifyResult.what = 36;
                msgVerifyResult.obj = phone;
                responseHandler.sendMessage(msgVerifyResult);
            } else {
                String message = JsonUtil.getStringOrDefault(jsonMobileData, "rspMsg", getString(R.string.smspasswordError));
                Message msgVerifyResult = Message.obtain();
                msgVerifyResult.what = 37;
                msgVerifyResult.obj = message;
                responseHandler.sendMessage(msgVerifyResult);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Message msg = Message.obtain();
            msg.what = 38;
            responseHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is changed under lock to stay ordered with the thread's wait loop, and the
        // keyboard is hidden as the screen leaves the foreground.
        if (null != countdownThread) {
            synchronized (lock) {
                countdownThread.pause();
            }
        }

        KeyboardUtils.hideKeyboard(getActivity());

        WebUtils.detachFragmentPage(this, "password2-FragPasswordStep2Forget");
    }

    @Override
    public void onResume() {
        super.onResume();
        WebUtils.attachFragmentPage(this, "password2-FragPasswordStep2Forget");
        // The thread is created on the first resume, or after onDestroyView, and then released
        // from its wait under lock.
        if (null == countdownThread) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
        synchronized (lock) {
            countdownThread.resumeCountdown();
            lock.notifyAll();
        }

        // Focuses the code field and opens the keyboard 300 ms after resuming; this is skipped if
        // the fragment has lost its activity by then.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (null == activity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeInput.requestFocus();
                        KeyboardUtils.showKeyboard(activity, codeInput);
                    }
                });
            }
        }, 300);
    }
}
