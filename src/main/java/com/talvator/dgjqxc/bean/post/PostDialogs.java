/*
 * Builds and shows two variants of a card dialog from one layout. Each has two action buttons that
 * send a message with code 92 to the caller's Handler, carrying a TextTriple of choice ("0" or
 * "1"), icon id and content id. Every action tap is debounced for one second and must pass
 * checkLogin first; otherwise a login prompt appears instead. The Dialog is stored as each
 * button's default view tag, so every listener can read it back to dismiss it. The award variant
 * differs only by setting arg1 to 2, choosing its title from a type code and having no comment
 * button.
 */
package com.talvator.dgjqxc.bean.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.theme.TextTriple;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActDashibaoshi;
import com.talvator.dgjqxc.act.ActLogin;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.UserSession;

public class PostDialogs {
    /**
     * Returns true only for a logged-in session. Otherwise it shows the two-button login prompt
     * and returns false, so callers must stop at once on false.
     */
    private static boolean checkLogin(Activity activity) {
        if (!UserSession.isLoggedIn()) {
            showLoginRequired(activity);
            return false;
        }
        return true;
    }

    /**
     * Inflates the card layout into a new styled Dialog and wires the cancel, two action and
     * optional comment buttons. The dialog is shown at the end. Parent is passed with attachToRoot
     * false, so it only supplies layout params.
     */
    public static void showCardDialog(final Activity activity, final Handler handler, final ViewGroup view, final String issue, final String iconId,
            final String contentId, final String contentOwner, String type) {
        final View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_card, view, false);
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(customView);

        TextView title = (TextView) customView.findViewById(R.id.card_title);
        // The title is the raw type argument followed by a fixed suffix, so a null type would show
        // as the text "null".
        title.setText(type + "心水");
        TextView tv = (TextView) customView.findViewById(R.id.tv_desp);
        TextView tv1 = (TextView) customView.findViewById(R.id.tv_desp_owner);
        tv.setText(activity.getString(R.string.tip_post_card, issue));
        tv1.setText(activity.getString(R.string.tip_post_multi_owner, UserSession.getCurrentUser().name));

        // The owner tip shows only when contentOwner is non-empty and equals the current user id.
        // An empty or null owner always hides it.
        if (!TextUtils.isEmpty(contentOwner) && contentOwner.equals(UserSession.getUserId())) {
            customView.findViewById(R.id.tv_owner_tip).setVisibility(View.VISIBLE);
        } else {
            customView.findViewById(R.id.tv_owner_tip).setVisibility(View.GONE);
        }
        View iv = customView.findViewById(R.id.op_cancle);
        View red = customView.findViewById(R.id.op_animal);
        View orange = customView.findViewById(R.id.op_restrain);
        View comment = customView.findViewById(R.id.op_comment);
        // Each listener gets the dialog back from the view's default tag instead of a captured
        // variable, so any button can dismiss its own dialog.
        iv.setTag(dialog);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                dlg.dismiss();
            }
        });
        orange.setTag(dialog);
        // The ids are stored under keyed tags on the button and read back at click time to fill
        // the message.
        orange.setTag(R.id.idx, iconId);
        orange.setTag(R.id.zione, contentId);
        orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long timestamp = (Long) v.getTag(R.id.two);
                // The last accepted tap time is kept under the R.id.two tag. For example, an
                // accepted tap at 5000 ms stores 5000; a tap at 5800 ms gives 800 <= 1000, so
                // nothing is sent and the dialog is only dismissed.
                if (null != timestamp && System.currentTimeMillis() - timestamp <= 1000) {
                    // filter heavy click in 1 second
                } else {
                    v.setTag(R.id.two, System.currentTimeMillis());
                    // Returning here skips the dismiss, so the card dialog stays open under the
                    // login prompt. The timestamp was already stamped, so a tap within a second
                    // after that only dismisses.
                    if (!checkLogin(activity)) {
                        return;
                    }
                    // The progress dialog is shown before the message is posted, so it is already
                    // up when the handler runs.
                    ProgressDialogUtil.showProgressDialog(activity, R.string.please_wait, R.string.messages_processing);
                    String icon = (String) v.getTag(R.id.idx);
                    String content = (String) v.getTag(R.id.zione);
                    TextTriple result = new TextTriple();
                    // "0" marks this button and "1" marks the other. The handler tells the two
                    // choices apart only by this text.
                    result.primaryText = "0";
                    result.secondaryText = icon;
                    result.tertiaryText = content;
                    // Message.obtain returns a cleared message, so arg1 stays 0 here. That is what
                    // separates this card variant from the award variant, which sets arg1 to 2.
                    Message msg = Message.obtain();
                    msg.what = 92;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                // Dismissal runs for accepted taps and for debounced taps alike, but not after a
                // failed login check.
                Dialog dlg = (Dialog) v.getTag();
                dlg.dismiss();
            }
        });

        red.setTag(dialog);
        red.setTag(R.id.idx, iconId);
        red.setTag(R.id.zione, contentId);
        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long timestamp = (Long) v.getTag(R.id.two);
                if (null != timestamp && System.currentTimeMillis() - timestamp <= 1000) {
                    // filter heavy click in 1 second
                } else {
                    v.setTag(R.id.two, System.currentTimeMillis());
                    if (!checkLogin(activity)) {
                        return;
                    }
                    ProgressDialogUtil.showProgressDialog(activity, R.string.please_wait, R.string.messages_processing);
                    String icon = (String) v.getTag(R.id.idx);
                    String content = (String) v.getTag(R.id.zione);
                    TextTriple result = new TextTriple();
                    result.primaryText = "1";
                    result.secondaryText = icon;
                    result.tertiaryText = content;
                    Message msg = Message.obtain();
                    msg.what = 92;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                Dialog dlg = (Dialog) v.getTag();
                dlg.dismiss();
            }
        });
        // The comment button exists only when the online flag is on. It opens the ActDashibaoshi
        // screen rather than messaging the handler, after the same debounce and login check.
        if (OnlineConfig.isDsbyEnabled()) {
            comment.setVisibility(View.VISIBLE);
            comment.setTag(dialog);
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long timestamp = (Long) v.getTag(R.id.two);
                    if (null != timestamp && System.currentTimeMillis() - timestamp <= 1000) {
                        // filter heavy click in 1 second
                    } else {
                        v.setTag(R.id.two, System.currentTimeMillis());
                        if (!checkLogin(activity)) {
                            return;
                        }
                        openDashiBaoshi(activity);
                    }
                    Dialog dlg = (Dialog) v.getTag();
                    dlg.dismiss();
                }
            });
        } else {
            comment.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Same flow as showCardDialog, but type comes second in the parameter list and is a code
     * rather than title text. Both action messages carry arg1 = 2.
     */
    public static void showAwardDialog(final Activity activity, final Handler handler, final ViewGroup view, final String type, final String issue,
            final String iconId, final String contentId, final String contentOwner) {
        final View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_card, view, false);
        final Dialog dialog = new Dialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(customView);

        TextView title = (TextView) customView.findViewById(R.id.card_title);
        TextView tv = (TextView) customView.findViewById(R.id.tv_desp);
        TextView tv1 = (TextView) customView.findViewById(R.id.tv_desp_owner);

        // Only codes "2" and "3" set a title. Any other code, including null, keeps whatever title
        // the layout defines.
        if ("2".equals(type)) {
            title.setText(activity.getString(R.string.tip_post_card_hd_title));
        } else if ("3".equals(type)) {
            title.setText(activity.getString(R.string.tip_post_card_bc_title));
        }

        tv.setText(activity.getString(R.string.tip_post_card, issue));
        tv1.setText(activity.getString(R.string.tip_post_multi_owner, UserSession.getCurrentUser().name));

        if (!TextUtils.isEmpty(contentOwner) && contentOwner.equals(UserSession.getUserId())) {
            customView.findViewById(R.id.tv_owner_tip).setVisibility(View.VISIBLE);
        } else {
            customView.findViewById(R.id.tv_owner_tip).setVisibility(View.GONE);
        }
        View iv = customView.findViewById(R.id.op_cancle);
        View red = customView.findViewById(R.id.op_animal);
        // The op_comment view is not looked up in this variant, so it keeps its layout defaults
        // and has no listener.
        View orange = customView.findViewById(R.id.op_restrain);
        iv.setTag(dialog);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dlg = (Dialog) v.getTag();
                dlg.dismiss();
            }
        });
        orange.setTag(dialog);
        orange.setTag(R.id.idx, iconId);
        orange.setTag(R.id.zione, contentId);
        orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long timestamp = (Long) v.getTag(R.id.two);
                if (null != timestamp && System.currentTimeMillis() - timestamp <= 1000) {
                    // filter heavy click in 1 second
                } else {
                    v.setTag(R.id.two, System.currentTimeMillis());
                    if (!checkLogin(activity)) {
                        return;
                    }
                    ProgressDialogUtil.showProgressDialog(activity, R.string.please_wait, R.string.messages_processing);
                    String icon = (String) v.getTag(R.id.idx);
                    String content = (String) v.getTag(R.id.zione);
                    TextTriple result = new TextTriple();
                    result.primaryText = "0";
                    result.secondaryText = icon;
                    result.tertiaryText = content;
                    Message msg = Message.obtain();
                    // arg1 = 2 is the only field that separates this message from the card
                    // dialog's message with the same what and obj shape.
                    msg.arg1 = 2;
                    msg.what = 92;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                Dialog dlg = (Dialog) v.getTag();
                dlg.dismiss();
            }
        });

        red.setTag(dialog);
        red.setTag(R.id.idx, iconId);
        red.setTag(R.id.zione, contentId);
        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long timestamp = (Long) v.getTag(R.id.two);
                if (null != timestamp && System.currentTimeMillis() - timestamp <= 1000) {
                    // filter heavy click in 1 second
                } else {
                    v.setTag(R.id.two, System.currentTimeMillis());
                    if (!checkLogin(activity)) {
                        return;
                    }
                    ProgressDialogUtil.showProgressDialog(activity, R.string.please_wait, R.string.messages_processing);
                    String icon = (String) v.getTag(R.id.idx);
                    String content = (String) v.getTag(R.id.zione);
                    TextTriple result = new TextTriple();
                    result.primaryText = "1";
                    result.secondaryText = icon;
                    result.tertiaryText = content;
                    Message msg = Message.obtain();
                    msg.what = 92;
                    msg.obj = result;
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
                Dialog dlg = (Dialog) v.getTag();
                dlg.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Explicit intent, started from the given activity, so it joins that activity's task.
     */
    private static void openDashiBaoshi(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActDashibaoshi.class);
        activity.startActivity(intent);
    }

    private static void openLogin(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ActLogin.class);
        activity.startActivity(intent);
    }

    /**
     * The positive button opens the login screen. The cancel button has a null listener and only
     * closes the prompt.
     */
    private static void showLoginRequired(final Activity activity) {
        DialogUtils.showResTwoButtonDialog(activity, R.string.dialog_title, R.string.login_required, R.string.login_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLogin(activity);
            }
        }, R.string.cancel, null);
    }
}
