/*
 * Screen that builds a list of DigitPlan entries and posts them to the server as a single form. On
 * creation it opens ActPostYuceFangan for a result, and each returned list replaces draft.items
 * and redraws the rows through refreshItems. The submit button posts message 92 to
 * MianshenHandler, whose handling calls startSubmit, which runs submitPost on a worker thread; the
 * outcome comes back as message 93, 94 or 119 and is shown as a dialog on the main thread. The
 * draft and the volatile submitting flag are shared by the click listeners, the worker thread and
 * the result callbacks.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.Md5Util;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.OrderForm;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActPostMianshen extends BaseActvity {
    /**
     * Created in onCreate on the main thread, so every message it handles runs on the main looper
     * and may touch views and dialogs.
     */
    private MianshenHandler handler;

    /**
     * Holds the plans and the form fields that submitPost sends; built in onCreate and changed by
     * onActivityResult and refreshItems.
     */
    private OrderForm draft = null;

    private static final int REQUEST_CODE_YUCE = 1;
    /**
     * Set on the main thread in startSubmit and cleared on the worker thread after submitPost
     * returns; volatile so each thread sees the other's write. The add and predict buttons also
     * check it, so the list cannot be reopened during a post.
     */
    private volatile boolean submitting = false;

    private static class MianshenHandler extends Handler {
        /**
         * The handler reaches the activity only through this weak reference, so a queued message
         * does not keep the activity alive.
         */
        WeakReference<ActPostMianshen> activityRef;

        MianshenHandler(ActPostMianshen activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActPostMianshen activity = this.activityRef.get();

            switch (msg.what) {
                // Message 92 is sent by the submit listener after the progress dialog is shown,
                // and it starts the background post.
                case 92: {
                    activity.startSubmit();
                }
                break;

                case 93: {
                    // RESULT_OK is set before the dialog, so whatever started this screen gets it
                    // when the confirm button finishes the activity.
                    activity.setResult(RESULT_OK);

                    DialogUtils.showResOneButtonDialog(activity, R.string.title_settings, R.string.tip_post_succ, R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });

                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;

                case 94: {
                    // The server's rspMsg, or an exception message, arrives in msg.obj; when it is
                    // null or empty, the username_passwd_wrong string is shown instead.
                    String errMsg = "";
                    if (msg.obj != null) {
                        errMsg = (String) msg.obj;
                    }
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = activity.getString(R.string.username_passwd_wrong);
                    }

                    DialogUtils.showTextOneButtonDialog(activity, R.string.title_settings, errMsg, R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    ProgressDialogUtil.dismissProgressDialog();
                }
                break;

                // Sent when the server returns state "-1"; msg.obj carries rspMsg or the
                // rsp_state_neg1 fallback, and the whole message goes to
                // UserSession.logoutWithDialog.
                case 119: {
                    ProgressDialogUtil.dismissProgressDialog();

                    UserSession.logoutWithDialog(activity, msg);
                }
                break;
            }
            super.handleMessage(msg);
        }
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The time of the last accepted tap is stored as a view tag; a second tap within 2000
            // ms of it is dropped. For example, taps at t=0 and t=1500 send one post, while a
            // third tap at t=2500 is accepted again.
            Long clickTime = (Long) v.getTag(R.id.image);
            if (clickTime != null) {
                long deltaTime = System.currentTimeMillis() - clickTime;
                if (deltaTime <= 2000)
                    return;
            }

            if (!UserSession.isLoggedIn()) {
                DialogUtils.showResTwoButtonDialog(ActPostMianshen.this, R.string.title_settings, R.string.tip_login_for, R.string.dlg_goto_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goLogin();
                    }
                }, R.string.cancel, null);
                return;
            }

            // Checked after login, so an empty list gives the no-plan dialog only to logged-in
            // users.
            if (draft.items.size() == 0) {
                DialogUtils.showResOneButtonDialog(ActPostMianshen.this, R.string.title_settings, R.string.tip_no_plan, R.string.confirm, null);
                return;
            }

            AnalyticsEvents.reportTypeA(ActPostMianshen.this, "免审");

            // The tap time is stored only after the login and empty checks pass, so a rejected tap
            // does not start the 2000 ms block.
            v.setTag(R.id.image, System.currentTimeMillis());

            ProgressDialogUtil.showProgressDialog(ActPostMianshen.this, 2131755749, R.string.tips_http_posting);
            handler.sendEmptyMessage(92);
        }
    };

    /**
     * Returns true when the list is empty and the caller may finish at once. Otherwise it shows a
     * give-up dialog whose confirm button finishes the activity, and it returns false so the
     * caller does nothing more.
     */
    private boolean confirmLeave() {
        if (draft.items.size() > 0) {
            DialogUtils.showResTwoButtonDialog(this, R.string.title_settings, R.string.tip_confirm_give_up, R.string.dialog_give_up, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActPostMianshen.this.finish();
                }
            }, R.string.cancel, null);
            return false;
        }

        return true;
    }

    /**
     * Rebuilds one row per plan, switches between the add button and the notify area, and
     * recomputes draft.status, the text sent as "content".
     */
    private void refreshItems() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout container = (LinearLayout) this.findViewById(R.id.container);
        container.removeAllViews();

        for (DigitPlan ln : draft.items) {
            View view = inflater.inflate(R.layout.item_photo_touzhu, container, false);

            TextView tv1 = view.findViewById(R.id.tag);
            TextView tv2 = view.findViewById(R.id.content);
            View tv3 = view.findViewById(R.id.separator);
            View tv4 = view.findViewById(R.id.divider);

            // NumberTag.fromKey maps the plan's type to a label and two flags. INVISIBLE keeps
            // each flagged view's space in the row, so rows stay aligned.
            NumberTag nt = NumberTag.fromKey(ln.type);
            tv1.setText(nt.label);
            tv2.setText(ln.format(false));
            if (nt.selectable) {
                tv3.setVisibility(View.VISIBLE);
            } else {
                tv3.setVisibility(View.INVISIBLE);
            }
            if (nt.visible) {
                tv4.setVisibility(View.VISIBLE);
            } else {
                tv4.setVisibility(View.INVISIBLE);
            }

            container.addView(view);
        }

        if (draft.items.size() == 0) {
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_notify).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_add).setVisibility(View.GONE);
            findViewById(R.id.ll_notify).setVisibility(View.VISIBLE);
        }

        // Joins each plan's format(true) text with a blank line between entries and then trims the
        // final "\n\n". Plans "A" and "B" build "A\n\nB\n\n", which becomes "A\n\nB"; an empty
        // list leaves "" untouched.
        StringBuilder sb = new StringBuilder();
        for (DigitPlan p : draft.items) {
            sb.append(p.format(true));
            sb.append("\n");
            sb.append("\n");
        }
        draft.status = sb.toString();
        if (!TextUtils.isEmpty(draft.status)) {
            draft.status = draft.status.substring(0, draft.status.length() - "\n\n".length());
        }
    }

    private void goLogin() {
        Intent intent = new Intent();

        intent.setClass(ActPostMianshen.this, com.talvator.dgjqxc.act.ActLogin.class);
        ActPostMianshen.this.startActivity(intent);
    }

    /**
     * Runs on the worker thread from startSubmit, so it never touches views; all feedback goes
     * back as handler messages.
     */
    protected void submitPost() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("upk", UserSession.getUserId());
            params.put("token", UserSession.getToken());
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("deviceType", "1");
            params.put("postVersion", "7.0.0");

            // Draft fields are sent under different keys: status as content, amount as tag, remark
            // as subTag, issue as extContent and createTime as needPay. onCreate sets them to "1",
            // "1", "" and "0".
            params.put("content", draft.status);
            params.put("tag", draft.amount);
            params.put("subTag", draft.remark);
            params.put("dataJson", draft.toJsonArray());
            params.put("extContent", draft.issue);
            params.put("needPay", draft.createTime);

            String table = Md5Util.buildTableString();
            // desTag is the MD5 of the user id concatenated with the string from
            // Md5Util.buildTableString.
            params.put("desTag", Md5Util.getStringMd5(UserSession.getUserId() + table));

            // Posted as multipart with an empty image list under "imgFiles".
            String response = HttpClient.postMultipart(ApiEndpoints.formPostUrl(), params, "imgFiles", new ArrayList<String>());
            JSONObject jsonObject = new JSONObject(response);

            // A missing state counts as "0", the failure path; a state other than "-1", "0" or "1"
            // sends no message.
            String state = JsonUtil.getStringOrDefault(jsonObject, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", getString(R.string.rsp_state_neg1));
                handler.sendMessage(msg);
            } else if ("0".equals(state)) {
                String tips = JsonUtil.getStringOrDefault(jsonObject, "rspMsg", "");
                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = tips;
                handler.sendMessage(msg);
            } else if ("1".equals(state)) {
                //成功
                handler.sendEmptyMessage(93);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a JSON parse failure, becomes message 94 with the exception
            // text. If that text is null, the handler shows its default message.
            Message msg = Message.obtain();
            msg.what = 94;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * The list goes in as the "data" extra, and the picked list comes back under the same key in
     * onActivityResult.
     */
    protected void openPredictPlan(ArrayList<DigitPlan> list) {
        Intent intent = new Intent();
        intent.setClass(this, ActPostYuceFangan.class);
        intent.putExtra("data", list);
        startActivityForResult(intent, REQUEST_CODE_YUCE);
    }

    public void startSubmit() {
        // Check-then-set on the main thread, where message 92 is handled, so a second 92 arriving
        // during a post is ignored.
        if (submitting)
            return;
        submitting = true;
        Thread t = new Thread() {
            public void run() {
                submitPost();
                // submitPost catches Exception, so the flag is reset after any failure that
                // surfaces as an Exception.
                submitting = false;
            }
        };
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_YUCE) {
                // On RESULT_OK the returned list replaces the draft's items outright instead of
                // being merged with them.
                Serializable s = data.getSerializableExtra("data");
                if (s != null) {
                    ArrayList<DigitPlan> newPlans = (ArrayList<DigitPlan>) s;
                    draft.items.clear();
                    draft.items.addAll(newPlans);

                    refreshItems();
                }

                // An empty result list ends the screen, since nothing is left to post.
                if (draft.items.size() == 0) {
                    finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_YUCE) {
            // Cancelling the picker finishes this screen, both on the first open from onCreate and
            // on later opens.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_post_mianshen);

        handler = new MianshenHandler(this);

        //界面初始化
        String title = getIntent().getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(TextUtils.isEmpty(title) ? "预测" : title);

        //成员变量初始化
        openPredictPlan(new ArrayList<DigitPlan>());

        draft = new OrderForm();
        draft.orderId = UserSession.getUserId();
        draft.amount = "1";
        draft.remark = "1";

        draft.items = new ArrayList<DigitPlan>();
        draft.status = "";
        draft.issue = "";
        draft.createTime = "0";

        //监听器初始化
        View btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long clickTime = (Long) v.getTag(R.id.image);
                // The back button ignores taps within 800 ms of the last accepted tap, a shorter
                // window than the add and predict buttons use.
                if (clickTime == null || System.currentTimeMillis() - clickTime > 800) {
                    v.setTag(R.id.image, System.currentTimeMillis());
                    boolean toleave = confirmLeave();
                    if (toleave)
                        finish();
                }
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Long clickTime = (Long) view.getTag(R.id.image);
                if (clickTime != null) {
                    long deltaTime = System.currentTimeMillis() - clickTime;
                    if (deltaTime <= 1000)
                        return;
                }

                view.setTag(R.id.image, System.currentTimeMillis());

                if (submitting)
                    return;

                openPredictPlan(new ArrayList<DigitPlan>());
            }
        });

        View btnPredict = findViewById(R.id.btn_predict);
        btnPredict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Long clickTime = (Long) view.getTag(R.id.image);
                if (clickTime != null) {
                    long deltaTime = System.currentTimeMillis() - clickTime;
                    if (deltaTime <= 1000)
                        return;
                }

                view.setTag(R.id.image, System.currentTimeMillis());

                if (submitting)
                    return;

                // Unlike the add button, this passes the current items, so the picker starts from
                // the existing plans and its result replaces them.
                openPredictPlan(draft.items);
            }
        });

        View btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(submitClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key goes through the same confirmLeave check as the back button.
            // When the give-up dialog is shown, it returns false.
            boolean toleave = confirmLeave();
            if (toleave) {
                finish();
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Reports this screen to WebUtils.markClick when paused; onResume reports the same label
        // to markLoad.
        WebUtils.markClick(this, "fabiaoMianshen-ActPostMianshen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "fabiaoMianshen-ActPostMianshen");
    }
}
