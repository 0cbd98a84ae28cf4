/*
 * Turns an ActionInfo's string event type into navigation. route compares the code with fixed
 * strings and either does nothing or calls one private open method. Most open methods start an
 * activity with an empty Intent; a few first read values such as "name", "url" or "title" from
 * info.params. Codes 19 and 32 instead run an AsyncTask that posts the post id with the
 * UserSession id and token to the post-item endpoint, parses the reply into an IssueDetail, and
 * opens the comment or detail screen from onPostExecute. isRewardCode separately decides whether a
 * code should lead anywhere.
 */
package com.talvator.lottery.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActActivity;
import com.talvator.dgjqxc.act.ActBeVip;
import com.talvator.dgjqxc.act.ActBlacklist;
import com.talvator.dgjqxc.act.ActChangtiao;
import com.talvator.dgjqxc.act.ActChangtiaoTJ;
import com.talvator.dgjqxc.act.ActComment;
import com.talvator.dgjqxc.act.ActDashiListForNotify;
import com.talvator.dgjqxc.act.ActDashibaoshi;
import com.talvator.dgjqxc.act.ActHuagui;
import com.talvator.dgjqxc.act.ActJiangbiao;
import com.talvator.dgjqxc.act.ActMyAsset;
import com.talvator.dgjqxc.act.ActMyAtte;
import com.talvator.dgjqxc.act.ActMyFans;
import com.talvator.dgjqxc.act.ActRecharge;
import com.talvator.dgjqxc.act.ActSetting;
import com.talvator.dgjqxc.act.ActSuoshuiList;
import com.talvator.dgjqxc.act.ActSystemMsg;
import com.talvator.dgjqxc.act.ActUserInfo;
import com.talvator.dgjqxc.act.ActViewEggChangeRelative;
import com.talvator.dgjqxc.act.ActViewUser;
import com.talvator.dgjqxc.act.ActVip;
import com.talvator.dgjqxc.act.ActWebView;
import com.talvator.dgjqxc.act.ActYungui;
import com.talvator.dgjqxc.act.ActZixuangui;
import com.talvator.lottery.bean.ActionInfo;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRouter {

    /**
     * 跳转处理 // -2 无事件 // -1：跳转到webview // 11, 匠心 // 12, 畅聊 //
     * 13, 畅聊提交 // 14, 晕贵 // 15, 话贵 // 16, 缩水榜 // 19, 评论页面post // 20,
     * 我的消息 // 21, 抱蛋期 // 22, 设置 // 23, 加入我们 // 24, 充值页面 //
     * 27, 关注 // 28, 粉丝 // 31 添加到黑名单
     * // 32 帖子详情页面 //
     */
    public static void route(Activity activity, ActionInfo info) {
        // Every comparison is written as "literal".equals(code), so a null eventType matches no
        // branch and route returns without doing anything, as does any code not listed, such as
        // "17" or "99".
        String code = info.eventType;
        // "-2" means no event, so route returns before any activity is started.
        if ("-2".equals(code)) {
            return;
        } else if ("-1".equals(code)) {
            // "-1" is the only branch that uses info beyond its event type and params, because
            // openWebView falls back to info.url.
            openWebView(activity, info);
        } else if ("11".equals(code)) {
            openJiangbiao(activity);
        } else if ("12".equals(code)) {
            openChangtiao(activity);
        } else if ("13".equals(code)) {
            openChangtiaoTJ(activity);
        } else if ("14".equals(code)) {
            openYungui(activity);
        } else if ("15".equals(code)) {
            openHuagui(activity);
        } else if ("16".equals(code)) {
            openSuoshuiList(activity);
        } else if ("19".equals(code)) {
            // Codes 19 and 32 need an Activity rather than a Context because the screen is opened
            // later from an AsyncTask callback, once the network request has finished.
            openCommentPost(activity, info);
        } else if ("20".equals(code)) {
            openMyMsg(activity);
        } else if ("21".equals(code)) {
            openMainActivity(activity);
        } else if ("22".equals(code)) {
            openSetting(activity);
        } else if ("23".equals(code)) {
            openBeVip(activity);
        } else if ("24".equals(code)) {
            openRecharge(activity);
        } else if ("27".equals(code)) {
            openMyAtte(activity);
        } else if ("28".equals(code)) {
            openMyFans(activity);
        } else if ("31".equals(code)) {
            openBlacklist(activity, info);
        } else if ("32".equals(code)) {
            openPostInfo(activity, info);
        } else if ("35".equals(code)) {
            // 36 and 38 both go to openVip, so the two codes open the same ActVip screen.
            openDashiList(activity, info);
        } else if ("36".equals(code)) {
            openVip(activity, info);
        } else if ("37".equals(code)) {
            openMyAsset(activity, info);
        } else if ("38".equals(code)) {
            openVip(activity, info);
        } else if ("39".equals(code)) {
            openZixuangui(activity, info);
        } else if ("40".equals(code)) {//大势报时
            openDashibaoshi(activity, info);
        }
    }

    /**
     * 广告图是否应该跳走
     * @param info
     * @return
     */
    public static boolean isRewardCode(ActionInfo info) {
        // Result rules, traced: "-2" gives false, "-1" gives true, "11" parses to 11 and gives
        // true, "5" gives false, and "abc" or a null code makes Integer.parseInt throw, which is
        // caught, so it gives false. A numeric code of at least 10 gives true even when route has
        // no branch for it, such as "17".
        boolean result = false;
        String code = info.eventType;
        if ("-2".equals(code)) {
            return result;
        } else if ("-1".equals(code)) {
            return true;
        } else {
            try {
                // Negative codes other than "-1" parse but fail the c >= 10 test, so for example
                // "-3" gives false.
                int c = Integer.parseInt(code);
                if (c >= 10) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private static void doNothingA(Context context) {
    }

    /**
     * 大势报时
     * @param context
     * @param info
     */
    private static void openDashibaoshi(Context context, ActionInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, ActDashibaoshi.class);
        context.startActivity(intent);
    }

    /**
     * 自选柜
     *
     * @param context
     * @param info
     */
    private static void openZixuangui(Context context, ActionInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, ActZixuangui.class);
        context.startActivity(intent);
    }

    private static void openMainActivity(Context context) {
        Intent i = new Intent();
        i.setClass(context, ActActivity.class);
        context.startActivity(i);
    }

    /**
     * 我的资产
     *
     * @param context
     * @param info
     */
    private static void openMyAsset(Context context, ActionInfo info) {
        // The analytics event is reported before the Intent is built, so it is counted even if
        // starting the activity then fails.
        AnalyticsEvents.reportSlot011(context);
        Intent intent = new Intent();
        intent.setClass(context, ActMyAsset.class);
        context.startActivity(intent);
    }

    /**
     * 我的消息
     *
     * @param context
     */
    private static void openMyMsg(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActSystemMsg.class);
        context.startActivity(intent);
    }

    /**
     * 加入我们
     *
     * @param context
     */
    private static void openBeVip(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActBeVip.class);
        context.startActivity(intent);
    }

    /**
     * 添加黑名单
     *
     * @param context
     * @param info
     */
    private static void openBlacklist(Context context, ActionInfo info) {
        // A missing "name" key or a read failure leaves userName as "", and the blacklist screen
        // still opens with that empty "name" extra.
        JSONObject obj = info.params;
        String userName = "";
        try {
            userName = JsonUtil.getStringOrDefault(obj, "name", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setClass(context, ActBlacklist.class);
        intent.putExtra("name", userName);
        context.startActivity(intent);
    }

    /**
     * 畅聊
     *
     * @param context
     */
    private static void openChangtiao(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActChangtiao.class);
        context.startActivity(intent);
    }

    /**
     * 畅聊填写
     *
     * @param context
     */
    private static void openChangtiaoTJ(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActChangtiaoTJ.class);
        context.startActivity(intent);
    }

    /**
     * 大师榜
     *
     * @param context
     * @param info
     */
    private static void openDashiList(Context context, ActionInfo info) {

        // info is accepted but not read, so every code routed here opens the same list screen with
        // no extras.
        Intent intent = new Intent();
        intent.setClass(context, ActDashiListForNotify.class);
        context.startActivity(intent);
    }

    private static void doNothingK(Context context) {
    }

    /**
     * 话贵
     *
     * @param context
     */
    private static void openHuagui(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActHuagui.class);
        context.startActivity(intent);
    }

    /**
     * 匠材
     */
    private static void openJiangbiao(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActJiangbiao.class);
        context.startActivity(intent);
    }

    /**
     * 自己关注的人员列表
     *
     * @param context
     */
    private static void openMyAtte(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActMyAtte.class);
        context.startActivity(intent);
    }

    /**
     * 自己的粉丝列表
     *
     * @param context
     */
    private static void openMyFans(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActMyFans.class);
        context.startActivity(intent);
    }

    private static void openPostInfo(Activity activity, ActionInfo info) {
        // pid comes from params "pid"; if it is missing, empty or unreadable, nothing is requested
        // and no screen opens.
        JSONObject obj = info.params;
        String pid = "";
        try {
            pid = JsonUtil.getStringOrDefault(obj, "pid", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!TextUtils.isEmpty(pid)) {// 需要获取详情
            // PostInfoTask is a non-static inner class, so it needs an enclosing ActionRouter
            // instance; one is created only to build the task.
            new ActionRouter().new PostInfoTask(activity).execute(pid);
        }
    }

    private static void openCommentPost(Activity activity, ActionInfo info) {
        JSONObject obj = info.params;
        String pid = "";
        try {
            pid = JsonUtil.getStringOrDefault(obj, "pid", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!TextUtils.isEmpty(pid)) {// 需要获取详情
            // Same pattern as openPostInfo, but the task opens the comment screen instead of the
            // post detail screen.
            new ActionRouter().new CommentOpenTask(activity).execute(pid);
        }
    }

    /**
     * 充值界面
     *
     * @param context
     */
    private static void openRecharge(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActRecharge.class);
        context.startActivity(intent);
    }

    /**
     * 设置界面
     *
     * @param context
     */
    private static void openSetting(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActSetting.class);
        context.startActivity(intent);
    }

    /**
     * 缩水
     *
     * @param context
     */
    private static void openSuoshuiList(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActSuoshuiList.class);
        context.startActivity(intent);
    }

    private static void openSystemMsg(Context context, ActionInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, ActSystemMsg.class);
        context.startActivity(intent);
    }

    /**
     * 用户信息
     * @param context
     */
    private static void openUserInfo(Context context){
        Intent intent = new Intent();
        intent.setClass(context, ActUserInfo.class);
        context.startActivity(intent);
    }
    private static void openViewUser(Context context, ActionInfo info) {

        // 打开查看其他人的资料
        JSONObject obj = info.params;
        // The "name" value from params is passed to the screen under the key "upk"; on a missing
        // key or a read failure it stays "".
        String upk = "";
        try {
            upk = JsonUtil.getStringOrDefault(obj, "name", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The analytics event is reported before the Intent is built, so it is counted even if
        // starting the activity then fails.
        AnalyticsEvents.reportSlot012(context);
        Intent intent = new Intent();
        intent.setClass(context, ActViewUser.class);
        intent.putExtra("upk", upk);
        context.startActivity(intent);
    }

    private static void openVip(Context context, ActionInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, ActVip.class);
        context.startActivity(intent);
    }

    /**
     * 晕贵
     *
     * @param context
     */
    private static void openYungui(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActYungui.class);
        context.startActivity(intent);
    }

    private static void openWebView(Context context, ActionInfo info) {
        JSONObject obj = info.params;
        String title = "";
        String url = "";
        // Only JSONException is caught here, which the language allows only because
        // getStringOrDefault declares it; any other exception leaves this method and no web view
        // opens.
        try {
            // Uses info.url as the default when params has no "url". The url is read before the
            // title, so a failure reading the title still keeps the url.
            url = JsonUtil.getStringOrDefault(obj, "url", info.url);// 没有url时用跳转链接字段
            title = JsonUtil.getStringOrDefault(obj, "title", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(context, ActWebView.class);
        // Both extras are always set, so the receiving screen gets "" for a missing title rather
        // than no extra at all.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (TextUtils.isEmpty(title)) {// 无标题时允许页面重设标题
            intent.putExtra("allowResetTitle", true);
        }
        context.startActivity(intent);
    }

    /**
     * 根据贴子的ID，获取详情需要的信息后，打开详情。
     */
    class PostInfoTask extends AsyncTask<String, Void, IssueDetail> {

        /**
         * The task keeps the Activity for its whole life: doInBackground uses it to get the device
         * id, and onPostExecute starts the detail screen from it.
         */
        private Activity activity;

        public PostInfoTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Only calls super; no progress UI is shown before the request.
            super.onPreExecute();
        }

        @Override
        protected IssueDetail doInBackground(String... params) {

            // Request body fields: upk is the user id, deviceType is the fixed string "1",
            // deviceId comes from the activity, token is the session token, and rid is the post id
            // passed to execute. With "" + params[0], a null id is sent as the text "null".
            UserInfo2 info = null;
            IssueDetail detail = null;
            try {
                JSONObject object = new JSONObject();
                object.put("upk", UserSession.getUserId());
                object.put("deviceType", "1");
                object.put("deviceId", DeviceUtils.getDeviceId(activity));
                object.put("token", UserSession.getToken());
                object.put("rid", "" + params[0]);
                JSONObject json = HttpClient.request(ApiEndpoints.getPostItemUrl(), "POST", object);
                // A missing "code" defaults to "-1", so any reply without code "200" ends the task
                // with null and nothing opens.
                if (!"200".equals(JsonUtil.getStringOrDefault(json, "code", "-1"))) {
                    return null;
                }
                // "ret" holds a JSON string that is parsed a second time. If it is missing, "{}"
                // is used, then getString("state") throws, the catch runs, and the result is null.
                JSONObject retJson = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));
                // Any state other than "1" skips building, so detail stays null.
                if ("1".equals(retJson.getString("state"))) {
                    JSONObject result = retJson.getJSONObject("result");
                    detail = new IssueDetail();
                    // userinfo and postinfo are both optional. With no postinfo, the detail is
                    // still returned with only its user set, and the screen still opens.
                    if (!result.isNull("userinfo")) {
                        info = new UserInfo2(result.getJSONObject("userinfo"));
                    }
                    if (!result.isNull("postinfo")) {
                        detail.parseFrom(result.getJSONObject("postinfo"));
                        // postappend is parsed only when postinfo is present, and it must be a
                        // JSON array; any other type throws and makes the whole result null.
                        if (result.has("postappend")) {
                            detail.parsePostAppends(result.getJSONArray("postappend"));// 追加内容的获取
                        }
                    }
                    detail.user = info;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                detail = null;
            }
            return detail;
        }

        @Override
        protected void onPostExecute(IssueDetail detail) {

            // Runs on the UI thread after doInBackground. A null detail, from any of the failure
            // paths above, ends here silently.
            if (detail != null) {
                Intent intent = new Intent();
                intent.setClass(activity, ActViewEggChangeRelative.class);
                Bundle b = new Bundle();
                // The parsed detail is passed along as a JSON string under "postinfo", so the
                // receiving screen has to rebuild the IssueDetail from that text.
                b.putString("postinfo",detail.toJson());
                intent.putExtras(b);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 根据贴子的ID，获取详情需要的信息后，打开评论。
     */
    class CommentOpenTask extends AsyncTask<String, Void, IssueDetail> {

        /**
         * Holds the Activity for the same two uses as in PostInfoTask: the device id in the
         * background and starting the comment screen afterwards.
         */
        private Activity activity;

        public CommentOpenTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Only calls super; no progress UI is shown before the request.
            super.onPreExecute();
        }

        @Override
        protected IssueDetail doInBackground(String... params) {

            // Same request fields, response checks and null-on-failure rules as
            // PostInfoTask.doInBackground, so a change to the endpoint or to the reply format has
            // to be made in both tasks.
            UserInfo2 info = null;
            IssueDetail detail = null;
            try {
                JSONObject object = new JSONObject();
                object.put("upk", UserSession.getUserId());
                object.put("deviceType", "1");
                object.put("deviceId", DeviceUtils.getDeviceId(activity));
                object.put("token", UserSession.getToken());
                object.put("rid", "" + params[0]);
                JSONObject json = HttpClient.request(ApiEndpoints.getPostItemUrl(), "POST", object);
                // A missing "code" defaults to "-1", so any reply without code "200" ends the task
                // with null and nothing opens.
                if (!"200".equals(JsonUtil.getStringOrDefault(json, "code", "-1"))) {
                    return null;
                }
                // A missing "ret" becomes "{}", and reading its "state" then throws into the catch
                // below, so the result is null.
                JSONObject retJson = new JSONObject(JsonUtil.getStringOrDefault(json, "ret", "{}"));
                if ("1".equals(retJson.getString("state"))) {
                    JSONObject result = retJson.getJSONObject("result");
                    detail = new IssueDetail();
                    if (!result.isNull("userinfo")) {
                        info = new UserInfo2(result.getJSONObject("userinfo"));
                    }
                    if (!result.isNull("postinfo")) {
                        detail.parseFrom(result.getJSONObject("postinfo"));
                        if (result.has("postappend")) {
                            detail.parsePostAppends(result.getJSONArray("postappend"));// 追加内容的获取
                        }
                    }
                    detail.user = info;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                detail = null;
            }
            return detail;
        }

        @Override
        protected void onPostExecute(IssueDetail detail) {

            // A null detail, from any failure in doInBackground, ends here and no comment screen
            // opens.
            if (detail != null) {
                Intent intent = new Intent();
                intent.setClass(activity, ActComment.class);
                Bundle b = new Bundle();
                // Unlike the detail screen, the comment screen also gets a "backDesc" text read
                // from a string resource through the activity.
                b.putString("backDesc",activity.getString(R.string.app_route_backnamedesc_default));
                b.putString("postinfo",detail.toJson());
                intent.putExtras(b);
                activity.startActivity(intent);
            }
        }
    }
}
