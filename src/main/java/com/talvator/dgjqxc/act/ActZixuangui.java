/*
 * Runs a number-selection query screen where the user picks a position, a rule type, a ratio and
 * several numeric filters, posts them to the server and opens a result screen with the parsed
 * entries. The three popups and the button handlers all write into one shared DefaultSettings,
 * which loadResultData reads on a worker thread. Outcomes come back to the main thread as Handler
 * messages: 4 starts loading, 5 delivers entries, 6, 118 and 119 report failures, and 110 opens a
 * sample result. Entries reach the result activity through DataCache rather than the Intent.
 * onResume separately refreshes the stored user profile and unread counts on another thread.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DataCache;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.HexColorParser;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.DefaultSettings;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.Item;
import com.talvator.lottery.bean.SectionData;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能选码活动
 * 继承BaseActvity，包含智能选码的完整选号流程和结果展示
 */
public class ActZixuangui extends BaseActvity {
    /** 消息处理器 */
    private ZixuanguiHandler handler;
    
    /** 智能选码查询参数 */
    private DefaultSettings queryParams;

    /** 结果页标题中的issue编号 */
    private String issueName = "";

    /** 信息加载标志 */
    boolean infoLoading = false;
    
    /** 弹出窗口管理器 */
    private PositionPopup positionPopup;
    /**
     * Shows the rule list. Its OK button writes queryParams.secondCode and then calls
     * applyDefaultValue, which resets both queryParams.ratio and the ratio field, so changing the
     * rule type always replaces a ratio entered earlier.
     */
    private RuleTypePopup ruleTypePopup;
    /**
     * Holds four ratio popups and picks one from queryParams.secondCode each time it opens. Its OK
     * button copies the chosen ratio into queryParams.ratio and the ratio field.
     */
    private NumberPopup numberPopup;
    
    /** 数据加载标志 */
    boolean loading = false;
    
    
    /**
     * 智能选码主界面的消息处理器
     */
    static class ZixuanguiHandler extends Handler {
        /**
         * Held weakly so that a message still queued after the activity is destroyed does not keep
         * the activity reachable; handleMessage drops such messages when get() returns null.
         */
        WeakReference<ActZixuangui> activityRef;
        
        /**
         * Built in onCreate on the main thread, so handleMessage runs on the main looper even
         * though loadResultData posts from its worker thread.
         */
        ZixuanguiHandler(ActZixuangui activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Dispatches on msg.what. The worker thread sends only 5, 6, 110, 118 and 119, while 4
         * comes from the two query buttons. Every handled code except 4 dismisses the progress
         * dialog that the buttons opened, so any new result code needs to close it too.
         */
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then ignored and no dialog
            // is touched.
            ActZixuangui activity = activityRef.get();
            if (activity == null) return;
            
            switch (msg.what) {
                // 启动数据加载
                case 4:
                    // Runs on the main thread; startLoading ignores this request while an earlier
                    // load thread is still running.
                    activity.startLoading();
                    break;
                // 数据加载完成
                case 5:
                    // obj is the ArrayList built by loadResultData. A null obj skips straight to
                    // dismissing the progress dialog.
                    if (msg.obj != null) {
                        ArrayList<DrawEntry> items = (ArrayList<DrawEntry>) msg.obj;
                        // An empty list, for example a state-1 response whose data array has
                        // length 0, shows the no-data dialog instead of an empty result page.
                        // Otherwise mode "0" (live query) opens the result page with type 5 and
                        // any other mode with type 8. arg1 carries the parsed mode and becomes the
                        // history flag.
                        if (items.size() == 0) {
                            // 无数据
                            DialogUtils.showResOneButtonDialog(
                                activity,
                                R.string.dialog_hint_info_wait,
                                R.string.err_dgj_200,
                                R.string.dialog_hint_btn_ok, null
                            );
                        } else {
                            // 根据查询模式跳转到不同结果页
                            if ("0".equals(activity.queryParams.mode)) {
                                // 实时查询
                                activity.openResultPage(items, 5, "", msg.arg1);
                            } else {
                                // 历史查询
                                activity.openResultPage(items, 8, "", msg.arg1);
                            }
                        }
                    }
                    // Placed after both branches, so the dialog closes whether a page opened, the
                    // no-data dialog appeared or obj was null.
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // 错误反馈
                case 6:
                    // Shows the text that loadResultData put in obj: rspMsg for state 0 or 3, that
                    // state's fallback string, or the generic network error after an exception.
                    ProgressDialogUtil.dismissProgressDialog();
                    DialogUtils.showTextOneButtonDialog(
                        activity,
                        R.string.dialog_hint_info_title,
                        (String) msg.obj,
                        R.string.dialog_hint_btn_ok,
                        null
                    );
                    break;
                // The default label sits before cases 110, 118 and 119, but Java matches case
                // labels regardless of their order, so those codes still reach their own branches.
                default:
                    break;
                // 演示结果页
                case 110:
                    // Sent for state 2 without an obj, so the argument is null here;
                    // showDemoResult builds its entry from queryParams.
                    activity.showDemoResult((String) msg.obj);
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                // 服务器返回错误，提示信息
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    // Used when the response code is not "200"; it shows a short toast rather than
                    // a dialog.
                    ToastUtil.showToastText(activity, (String) msg.obj);
                    break;
                // 弹出提示后自动登出
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    // State -1 from the server; the whole message, with the login-error text in
                    // obj, is handed to UserSession.logoutWithDialog.
                    UserSession.logoutWithDialog(activity, msg);
                    break;
            }
        }
    }
    
    /**
     * 加载智能选码查询结果
     * 根据查询类型加载实时或历史选码结果
     */
    private void loadResultData() {
        // Runs on the worker thread started by startLoading and never touches views; every outcome
        // is reported by posting a message to handler. The request is built from queryParams and
        // the response is parsed into DrawEntry objects. Any exception falls through to the
        // network-error message after the catch block.
        try{
            // The first four keys identify the session and device; the remaining ones carry the
            // user's query.
            JSONObject requestParams = new JSONObject();
            requestParams.put("upk", UserSession.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId", DeviceUtils.getDeviceId(this));
            requestParams.put("token", UserSession.getToken());
            // queryParams fields map to request keys as follows: firstCode as position, secondCode
            // as interfaceRegularType, thirdCode as interval, fourthCode as bits, fifthCode as
            // repeatCount, suffix as filter, ratio as calculateNums and mode as queryHistory. The
            // query buttons fill thirdCode, fifthCode, suffix and mode just before sending message
            // 4.
            requestParams.put("position", queryParams.firstCode);
            requestParams.put("interfaceRegularType", queryParams.secondCode);
            requestParams.put("interval", queryParams.thirdCode);
            requestParams.put("bits", queryParams.fourthCode);
            // 重复后缀参数可选
            if(!TextUtils.isEmpty(queryParams.suffix)){
                // An empty or null suffix is sent as an empty filter string rather than omitted,
                // so every request carries the filter key.
                requestParams.put("filter", queryParams.suffix);
            }else {
                requestParams.put("filter", "");
            }
            requestParams.put("repeatCount", queryParams.fifthCode);
            requestParams.put("calculateNums", queryParams.ratio);
            requestParams.put("queryHistory", queryParams.mode);
            
            // A blocking POST, which is why this method has to stay off the main thread. The
            // response carries a code and, under ret, a JSON string that is parsed again below.
            JSONObject resultJson = HttpClient.request(ApiEndpoints.seniorUrl(), "POST", requestParams);
            // A missing code defaults to "-1", which fails the "200" check below like any other
            // value.
            String serverCode = JsonUtil.getStringOrDefault(resultJson, "code", "-1");
            
            if (!"200".equals(serverCode)) {
                // 服务器错误
                Message errorMsg = Message.obtain();
                errorMsg.what = 118;
                errorMsg.obj = getString(R.string.err_server_response);
                handler.sendMessage(errorMsg);
                return;
            }
            
            // ret is itself serialized JSON. A missing ret becomes "{}", whose state then defaults
            // to "0" and produces the error dialog with the network-error text.
            String resultData = JsonUtil.getStringOrDefault(resultJson, "ret", "{}");
            JSONObject data = new JSONObject(resultData);
            
            // state selects the outcome: -1 forced logout (119), 0 error dialog (6), 1 result list
            // (5), 2 sample result (110), and 3 error dialog with a different fallback text (6).
            String state = JsonUtil.getStringOrDefault(data, "state", "0");
            // 未登录
            if ("-1".equals(state)) {
                Message errorMsg = Message.obtain();
                errorMsg.what = 119;
                errorMsg.obj = getString(R.string.login_message_illegal_login);
                handler.sendMessage(errorMsg);
            } else if ("0".equals(state)) {
                // 错误提示
                String msgText = JsonUtil.getStringOrDefault(data, "rspMsg", getResources().getString(R.string.err_network));
                Message errorMsg = Message.obtain();
                errorMsg.what = 6;
                errorMsg.obj = msgText;
                handler.sendMessage(errorMsg);
            } 
            // 加载结果数据
            else if ("1".equals(state)) {
                // 统计查询参数
                {
                    // Analytics for the query fields are reported here only after the server has
                    // answered with state 1.
                    DefaultSettings qp = queryParams;
                    AnalyticsEvents.buildFilterParamsWide(
                        this, 
                        qp.firstCode, qp.secondCode, 
                        qp.thirdCode, qp.fourthCode, 
                        qp.suffix
                    );
                }
                // Entries are appended in the order of the server's data array.
                ArrayList<DrawEntry> itemList = new ArrayList<DrawEntry>();
                
                // 期号
                String lastIssue = JsonUtil.getStringOrDefault(data, "issue", "");
                // 查找数据数组
                JSONArray dataArray = data.getJSONArray("data");
                // Each element of data becomes one DrawEntry. A missing data array makes
                // getJSONArray throw, and the user gets the network-error dialog.
                int len = dataArray.length();
                for (int i = 0; i < len; i++) {
                    DrawEntry drawItem = new DrawEntry();
                    JSONObject item = dataArray.getJSONObject(i);
                    // upk is written into the item before it is serialized, so rawJson always
                    // contains the user id alongside the server fields.
                    item.put("upk", UserSession.getUserId());
                    drawItem.rawJson = item.toString();
                    
                    String name = JsonUtil.getStringOrDefault(item, "name", "");
                    String type = JsonUtil.getStringOrDefault(item, "type", "");
                    String DescType = JsonUtil.getStringOrDefault(item, "descType", "");
                    String result = JsonUtil.getStringOrDefault(item, "result", "");
                    // Defaults when a key is absent: hit "2", member "0", colorType "000000";
                    // every other field defaults to an empty string.
                    String hit = JsonUtil.getStringOrDefault(item, "hit", "2");
                    String member = JsonUtil.getStringOrDefault(item, "member", "0");
                    // 注释描述 comment
                    String comment = JsonUtil.getStringOrDefault(item, "comment", ""); 
                    String colorType = JsonUtil.getStringOrDefault(item, "colorType", "000000");
                    String listComment = JsonUtil.getStringOrDefault(item, "listComment", "");
                    String order = JsonUtil.getStringOrDefault(item, "order", "");
                    String regularName = JsonUtil.getStringOrDefault(item, "regularName", "");
                    
                    String position = JsonUtil.getStringOrDefault(item, "position", "");
                    String catalog = JsonUtil.getStringOrDefault(item, "catalog", "");
                    String repeatCount = JsonUtil.getStringOrDefault(item, "repeatCount", "");					
                    String regularType = JsonUtil.getStringOrDefault(item, "regularType", "");					 
                    String valueDuishu = JsonUtil.getStringOrDefault(item, "valueDuishu", "");	
                    String regularIssues = JsonUtil.getStringOrDefault(item, "regularIssues", "");					
                    String regularInterval = JsonUtil.getStringOrDefault(item, "regularInterval", "");
                    String bits = JsonUtil.getStringOrDefault(item, "bits", "");					
                    String hezhi = JsonUtil.getStringOrDefault(item, "hezhi", "");
                    String firstCombo = JsonUtil.getStringOrDefault(item, "firstCombo", "");
                    String secondCombo = JsonUtil.getStringOrDefault(item, "secondCombo", "");
                    String duiYing = JsonUtil.getStringOrDefault(item, "duiYing", "");
                    String calculateNums = JsonUtil.getStringOrDefault(item, "calculateNums", "");
                    
                    drawItem.name = name; 
                    // The name read from the item is replaced by one built from order and result;
                    // for example, order "3" and result "58" give "【3】 结果：58".
                    drawItem.name = "【" + order + "】 结果：" + result;
                    drawItem.type = type;
                    drawItem.result = result;
                    drawItem.hit = hit;
                    drawItem.member = member;
                    drawItem.comment = comment;
                    drawItem.descType = DescType;
                    // colorType is a hex string like its default "000000" and is stored as the int
                    // that HexColorParser produces.
                    drawItem.color = HexColorParser.parseHexColor(colorType);
                    drawItem.listComment = listComment;
                    drawItem.order = order;
                    drawItem.regularName = regularName;
                    // Every entry gets the response-level issue, not a per-item value.
                    drawItem.issue = lastIssue;
                    drawItem.position = position;
                    drawItem.catalog = catalog;
                    drawItem.repeatCount = repeatCount;
                    drawItem.regularType = regularType;
                    drawItem.valueDuishu = valueDuishu;
                    drawItem.regularIssues = regularIssues;
                    drawItem.regularInterval = regularInterval;
                    drawItem.bits = bits;
                    drawItem.hezhi = hezhi;
                    drawItem.firstCombo = firstCombo;
                    drawItem.secondCombo = secondCombo;
                    drawItem.duiYing = duiYing;
                    drawItem.calculateNums = calculateNums;
                    
                    if(!TextUtils.isEmpty(drawItem.comment)){
                        // Turns the two-character sequence backslash followed by n, as sent in the
                        // JSON text, into real line breaks. Empty or missing comments are left as
                        // they are.
                        drawItem.comment = drawItem.comment.replace("\\n", "\n");
                    }
                    	
                    // regular stays null when the key is absent or JSON null, and becomes a list
                    // (possibly empty) only when an array is present, so readers must check for
                    // null.
                    drawItem.regular = null;
                    JSONArray regularArray = item.isNull("regular") ? null : item.getJSONArray("regular");
                    if (regularArray != null) {
                        drawItem.regular = new ArrayList<SectionData>();
                        int sectionCount = regularArray.length();
                        for (int j = 0; j < sectionCount; j++) {
                            SectionData section = new SectionData();
                            JSONObject resionItem = regularArray.getJSONObject(j);
                            // Each region object maps to a SectionData with reused field names:
                            // regionstyle goes into title, linestyle into content and the parsed
                            // color into sortOrder. The defaults are "0", "0" and "FFFFFF".
                            String regionstyle = JsonUtil.getStringOrDefault(resionItem, "regionstyle", "0");
                            String linestyle = JsonUtil.getStringOrDefault(resionItem, "linestyle", "0");
                            String color = JsonUtil.getStringOrDefault(resionItem, "color", "FFFFFF");
                            section.title = regionstyle;
                            section.content = linestyle;
                            // Convert hex color string to int
                            section.sortOrder = HexColorParser.parseHexColor(color);
                            // 区域数字列表
                            section.entries = null;
                            // entries stays null unless numberlist is present and not JSON null.
                            if (!resionItem.isNull("numberlist")) {
                                JSONArray numberListAry = resionItem.getJSONArray("numberlist");
                                section.entries = new ArrayList<Item>();
                                int itemCount = numberListAry.length();
                                for (int k = 0; k < itemCount; k++) {
                                    JSONObject numItem = numberListAry.getJSONObject(k);
                                    if (numItem != null) {
                                        Item resultItem = new Item();
                                        // Item fields are reused as well: issue goes into title,
                                        // index into content (default "-1") and circlestyle into
                                        // date (default "0"). Code reading these entries from
                                        // DataCache has to use the same mapping.
                                        String issue = JsonUtil.getStringOrDefault(numItem, "issue", "");
                                        String index = JsonUtil.getStringOrDefault(numItem, "index", "-1");
                                        String circlestyle = JsonUtil.getStringOrDefault(numItem, "circlestyle", "0");
                                        resultItem.title = issue;
                                        resultItem.content = index;
                                        resultItem.date = circlestyle;
                                        section.entries.add(resultItem);
                                    }
                                }
                            }
                            drawItem.regular.add(section);
                        }
                    }
                    itemList.add(drawItem);
                }
                // Posted only after the whole array has parsed, so a failure midway produces the
                // network-error dialog and no partial list.
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = itemList;
                // arg1 becomes the history flag: mode "0" gives 0 and "1" gives 1, and
                // openResultPage treats any value above 0 as history. An empty mode also gives 0.
                // A non-numeric mode would throw here and end in the network-error dialog.
                if(TextUtils.isEmpty(queryParams.mode)){
                    msg.arg1 = 0;
                }else{
                    msg.arg1 = Integer.parseInt(queryParams.mode);
                }
                // Set before the message is queued so that openResultPage, which runs later on the
                // main thread, builds its title from this response's issue.
                this.issueName = lastIssue;
                handler.sendMessage(msg);
                return;
            }else if("2".equals(state)){
                {
                    // State 2 reports analytics with the short variant and then asks the handler
                    // for the sample result page instead of a real list.
                    DefaultSettings qp = queryParams;
                    AnalyticsEvents.buildFilterParamsShort(
                        this, 
                        qp.firstCode, qp.secondCode, 
                        qp.thirdCode, qp.fourthCode, 
                        qp.suffix
                    );
                }
                UserSession.isVipUser();
                Message msg = Message.obtain();
                msg.what = 110;
                handler.sendMessage(msg);
                return;
            }else if("3".equals(state)){
                // State 3 has its own fallback text when rspMsg is missing; otherwise it is
                // handled like state 0.
                String msgText = JsonUtil.getStringOrDefault(data, "rspMsg", getResources().getString(R.string.err_dgj_020));
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = msgText;
                handler.sendMessage(msg);
                return;
            }
            // Reached after the -1 and 0 branches, which post their message but do not return on
            // their own; returning here keeps them from also posting the network error below.
            return;
        } catch (Exception e) {
            // Any exception from the HTTP call, JSON parsing or a non-numeric mode ends here and
            // falls through to the generic message.
            e.printStackTrace();
        }
        // Reached only from the catch block, since every path through the try returns.
        String msgText = getResources().getString(R.string.err_network);
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = msgText;
        handler.sendMessage(msg);
    }
    
    /**
     * 获取消息提示
     * 包括用户信息和未读消息数
     */
    private void loadMessageTips() {
        // Runs on the thread started in onResume. When a user is logged in, it fetches the profile
        // and unread counts and writes them into UserSession. A non-200 code, a state other than
        // "1" or any exception leaves the stored user as it was and shows nothing.
        if (UserSession.isLoggedIn()) {
            try {
                JSONObject requestData = new JSONObject();
                requestData.put("upk", UserSession.getUserId());
                requestData.put("deviceType", "1");
                requestData.put("deviceId", DeviceUtils.getDeviceId(this));
                requestData.put("token", UserSession.getToken());
                
                JSONObject responseData = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", requestData);
                String responseCode = JsonUtil.getStringOrDefault(responseData, "code", "-1");
                
                if (!"200".equals(responseCode)) {
                    return;
                }
                
                String responseText = JsonUtil.getStringOrDefault(responseData, "ret", "{}");
                JSONObject retData = new JSONObject(responseText);
                // getString throws when state is missing; the catch below absorbs that.
                if ("1".equals(retData.getString("state"))) {
                    JSONObject userObject = retData.getJSONObject("result");
                    UserInfo2 userInfo = new UserInfo2(userObject);
                    // These two login fields are copied from the current session user onto the
                    // newly built UserInfo2 before it is saved, so the refresh keeps them.
                    userInfo.loginType = UserSession.getCurrentUser().loginType;
                    userInfo.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
                    
                    // msgTips is optional. When it is present, each count is stored as its string
                    // form (a numeric 3 becomes "3"), and a missing count leaves that UnreadCount
                    // field unset by this code.
                    if (!userObject.isNull("msgTips")) {
                        JSONObject msgTipsObject = userObject.getJSONObject("msgTips");
                        UnreadCount unreadCount = new UnreadCount();
                        if (!msgTipsObject.isNull("systemCount")) {
                            unreadCount.systemCount = msgTipsObject.get("systemCount").toString();
                        }
                        if (!msgTipsObject.isNull("atMeCount")) {
                            unreadCount.atMeCount = msgTipsObject.get("atMeCount").toString();
                        }
                        UserSession.setUserMsgTips(unreadCount.toJson());
                    }
                    // Saved even when msgTips was absent, so the profile refresh does not depend
                    // on the counts.
                    UserSession.saveCurrentUser(userInfo);
                }
            } catch (Exception e) {
                // Errors are only printed; the screen does not change.
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * 启动数据加载流程
     */
    private void startLoading(){
        // Called from handler case 4 on the main thread. The loading flag keeps a second query
        // from starting while the first one's thread is still running; for example, a second tap
        // after the 1000 ms debounce but before the response arrives is ignored.
        if(!loading){
            loading = true;
            Thread loadingThread = new Thread(){
                @Override
                public void run(){
                    loadResultData();
                    // Cleared only after loadResultData returns, which is after its result message
                    // has been queued.
                    loading = false;
                }
            };
            loadingThread.start();
        }
    }

    /**
     * 设置规律类型选项
     * 根据位置选择设置默认规律类型
     */
    private void fixRegularType(){
        // Called after a new position is confirmed. Position "1" accepts rule types 3, 4 and 10 to
        // 16, and any other position accepts 1, 2 and 5 to 9; a rule outside that set is replaced
        // by 3 or 5 respectively. For example, switching to position 1 while rule 5 is selected
        // sets rule 3 and, through applyDefaultValue, ratio "4".
        if(queryParams.firstCode.equals("1")){
            int index = Integer.parseInt(queryParams.secondCode);
            if(index != 3 && index != 4 && index != 10 && index != 11 && index != 12
                    && index != 13 && index != 14 && index != 15 && index != 16){
                queryParams.secondCode = "3";
                ruleTypePopup.applyDefaultValue(Integer.parseInt(queryParams.secondCode));
            }
        }else{
            // For example, position 2 with rule 12 becomes rule 5 with ratio "2:3". A rule already
            // in the allowed set keeps both its rule and its ratio.
            int index = Integer.parseInt(queryParams.secondCode);
            if(index != 1 && index != 2 && index != 5 && index != 6 && index != 7 && index != 8
                    && index != 9){
                queryParams.secondCode = "5";
                ruleTypePopup.applyDefaultValue(Integer.parseInt(queryParams.secondCode));
            }
        }
    }
    
    /**
     * Order matters here. The layout must be set before the popups are built, because their
     * constructors update views found through the activity. queryParams must also exist first,
     * because the RuleTypePopup constructor reads secondCode and writes ratio.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhixuangui);
        AnalyticsEvents.reportSlot113(this);
        AnalyticsEvents.reportSlot042(this);
        
        // Created here so that it belongs to the main thread's looper.
        handler = new ZixuanguiHandler(this);
        queryParams = new DefaultSettings();
        
        // All three popups anchor to the title bar and inflate their layouts once; later opens
        // reuse those views.
        positionPopup = new PositionPopup(this, findViewById(R.id.act_base_title_bar));
        ruleTypePopup = new RuleTypePopup(this, findViewById(R.id.act_base_title_bar));
        numberPopup = new NumberPopup(this, findViewById(R.id.act_base_title_bar));
        
        findViewById(R.id.base_title_back).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        
        ((TextView)findViewById(R.id.base_title_content)).setText(R.string.title_lotter_method_item_number_zxg);
        // 使用说明按钮
        findViewById(R.id.btn_help_experience).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Debounce shared by most buttons: the last click time is stored in the view's
                // click_tag tag, and a click within 1000 ms of it is ignored. For example, with
                // clicks at 5000 ms and 5600 ms, the second gives 600, which is not above 1000, so
                // nothing happens; a click at 6100 ms passes and records a new time.
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    // The help page receives the user id as an upk query parameter appended to the
                    // configured URL.
                    intent.putExtra("url", getString(R.string.help_experience_url) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.help_experience));
                    startActivity(intent);
                }
            }});
        // 选择位置按钮
        findViewById(R.id.act_zhixuangui_position).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    positionPopup.show();
                }
            }});
        // 选择规律类型按钮
        findViewById(R.id.act_zhixuangui_ruleType).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    ruleTypePopup.show();
                }
            }});
        // 选择号码按钮
        findViewById(R.id.act_zhixuangui_ruleNumber).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens without the debounce the other buttons use; showForType does nothing if
                // the matching window is already showing.
                numberPopup.showForType();
            }});
        // 实时选码按钮
        findViewById(R.id.button_new_zhixuangui).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    // 保存后缀
                    String suffix = ((EditText)findViewById(R.id.act_zhixuangui_last_filter)).getText().toString();
                    // Only an all-digit suffix is kept: "07" is sent, while "7a" or an empty field
                    // clears it to "".
                    if(!TextUtils.isEmpty(suffix) && TextUtils.isDigitsOnly(suffix)){
                        queryParams.suffix = suffix;
                    }else{
                        queryParams.suffix = "";
                    }
                    // 保存间隔期数
                    String interval = ((EditText)findViewById(R.id.act_zhixuangui_no_repeat_numbers)).getText().toString();
                    // Interval and repeat count fall back to "3" when the field is empty or holds
                    // non-digits; "-2", for instance, is rejected because isDigitsOnly fails on
                    // the minus sign.
                    if(!TextUtils.isEmpty(interval) && TextUtils.isDigitsOnly(interval)){
                        queryParams.thirdCode = interval;
                    }else{
                        queryParams.thirdCode = "3";
                    }
                    // 保存出几次
                    String times = ((EditText)findViewById(R.id.act_zhixuangui_repeat_numbers)).getText().toString();
                    if(!TextUtils.isEmpty(times) && TextUtils.isDigitsOnly(times)){
                        queryParams.fifthCode = times;
                    }else{
                        queryParams.fifthCode = "3";
                    }
                    // 保存比例值
                    String ratio = ((EditText)findViewById(R.id.act_zhixuangui_ruleNumber)).getText().toString();
                    // An empty ratio field keeps the previous queryParams.ratio, which is the
                    // default from applyDefaultValue or the last popup choice.
                    if(!TextUtils.isEmpty(ratio)){
                        queryParams.ratio = ratio;
                    }
                    // mode "0" marks a live query; the history button below differs only by
                    // setting "1".
                    queryParams.mode = "0";
                    // Opened before loading starts; the handler branches for the result codes
                    // close it.
                    ProgressDialogUtil.showProgressDialog(ActZixuangui.this, R.string.dialog_hint_info_wait, R.string.dialog_hint_info_loading);
                    // Queued to handler case 4, which calls startLoading.
                    handler.sendEmptyMessage(4);
                    // Reports the query fields at click time, before the server has answered;
                    // loadResultData reports again on state 1 or 2.
                    AnalyticsEvents.buildFilterParams(
                        ActZixuangui.this, 
                        queryParams.firstCode, queryParams.secondCode, 
                        queryParams.thirdCode, queryParams.fourthCode, 
                        queryParams.suffix
                    );
                }
            }});
        // 4位选择
        findViewById(R.id.act_zhixuangui_bits_4).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The 4 and 7 buttons work as a pair: the tapped one gets the selected background
                // and text colour, the other is reset, and fourthCode, sent as bits, becomes "4"
                // or "7".
                TextView tv_4 = (TextView)findViewById(R.id.act_zhixuangui_bits_4);
                tv_4.setBackgroundResource(R.drawable.btn_bg_bits_selected);
                tv_4.setTextColor(getResources().getColor(R.color.color_btn_text_green));
                TextView tv_7 = (TextView)findViewById(R.id.act_zhixuangui_bits_7);
                tv_7.setBackgroundResource(R.drawable.btn_bg_bits_normal);
                tv_7.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
                queryParams.fourthCode = "4";
            }});
        // 7位选择
        findViewById(R.id.act_zhixuangui_bits_7).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                TextView tv_4 = (TextView)findViewById(R.id.act_zhixuangui_bits_4);
                tv_4.setBackgroundResource(R.drawable.btn_bg_bits_normal);
                tv_4.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
                TextView tv_7 = (TextView)findViewById(R.id.act_zhixuangui_bits_7);
                tv_7.setBackgroundResource(R.drawable.btn_bg_bits_selected);
                tv_7.setTextColor(getResources().getColor(R.color.color_btn_text_green));
                queryParams.fourthCode = "7";
            }});
        // 号码近期表现说明
        findViewById(R.id.act_zhixuangui_number_shuoming).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each explanation button uses the same debounce and opens ActWebView with its own
                // URL and title, with the user id appended as upk.
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.choice_number_state_url) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.num_nearperformance_title));
                    startActivity(intent);
                }
            }});
        // 说明页面
        findViewById(R.id.act_zhixuangui_shuoming_2).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.zhixuangui_shuoming_url_2) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.zhixuangui_shuoming_title_2));
                    startActivity(intent);
                }
            }});
        // 说明页面
        findViewById(R.id.act_zhixuangui_shuoming_3).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.zhixuangui_shuoming_url_3) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.zhixuangui_shuoming_title_3));
                    startActivity(intent);
                }
            }});
        // 说明页面
        findViewById(R.id.act_zhixuangui_shuoming_4).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.zhixuangui_shuoming_url_4) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.zhixuangui_shuoming_title_4));
                    startActivity(intent);
                }
            }});
        // 说明页面
        findViewById(R.id.act_zhixuangui_shuoming_5).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.zhixuangui_shuoming_url_5) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.zhixuangui_shuoming_title_5));
                    startActivity(intent);
                }
            }});
        // 说明页面
        findViewById(R.id.act_zhixuangui_shuoming_6).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.zhixuangui_shuoming_url_6) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.zhixuangui_shuoming_title_6));
                    startActivity(intent);
                }
            }});
        // 说明页面
        findViewById(R.id.act_zhixuangui_shuoming_7).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.zhixuangui_shuoming_url_7) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.zhixuangui_shuoming_title_7));
                    startActivity(intent);
                }
            }});
        // 历史查询按钮
        findViewById(R.id.button_old_zhixuangui).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same field collection and fallbacks as the live query button. Only mode differs;
                // arg1 later becomes 1, so the result page opens with type 8 and the history flag
                // set.
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    // 保存后缀
                    String suffix = ((EditText)findViewById(R.id.act_zhixuangui_last_filter)).getText().toString();
                    if(!TextUtils.isEmpty(suffix) && TextUtils.isDigitsOnly(suffix)){
                        queryParams.suffix = suffix;
                    }else{
                        queryParams.suffix = "";
                    }
                    // 保存间隔期数
                    String interval = ((EditText)findViewById(R.id.act_zhixuangui_no_repeat_numbers)).getText().toString();
                    if(!TextUtils.isEmpty(interval) && TextUtils.isDigitsOnly(interval)){
                        queryParams.thirdCode = interval;
                    }else{
                        queryParams.thirdCode = "3";
                    }
                    // 保存出几次
                    String times = ((EditText)findViewById(R.id.act_zhixuangui_repeat_numbers)).getText().toString();
                    if(!TextUtils.isEmpty(times) && TextUtils.isDigitsOnly(times)){
                        queryParams.fifthCode = times;
                    }else{
                        queryParams.fifthCode = "3";
                    }
                    // 保存比例值
                    String ratio = ((EditText)findViewById(R.id.act_zhixuangui_ruleNumber)).getText().toString();
                    if(!TextUtils.isEmpty(ratio)){
                        queryParams.ratio = ratio;
                    }
                    // The "1" here also reaches the server as queryHistory.
                    queryParams.mode = "1";
                    ProgressDialogUtil.showProgressDialog(ActZixuangui.this, R.string.dialog_hint_info_wait, R.string.dialog_hint_info_loading);
                    handler.sendEmptyMessage(4);
                    AnalyticsEvents.buildFilterParams(
                        ActZixuangui.this, 
                        queryParams.firstCode, queryParams.secondCode, 
                        queryParams.thirdCode, queryParams.fourthCode, 
                        queryParams.suffix
                    );
                }
            }});
        // 投注模式帮助按钮
        findViewById(R.id.btn_pour_mode_help).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Long clickTime = (Long)v.getTag(R.id.click_tag);
                if(clickTime == null || System.currentTimeMillis() - clickTime > 1000){
                    v.setTag(R.id.click_tag, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    intent.putExtra("url", getString(R.string.choice_entry_bet_mode_url) + "?upk=" + UserSession.getUserId());
                    intent.putExtra("title", getString(R.string.segained_bet_pattern));
                    startActivity(intent);
                }
            }});
    }
    
    
    /**
     * Paired with onResume; both report the same page key through WebUtils.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "zixuangui-ActZhixuangui");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "zixuangui-ActZhixuangui");
        
        // Guard so the assignment below always has an object to write to.
        if(queryParams == null){
            queryParams = new DefaultSettings();
        }
        // prefix is refreshed with the device id on every resume.
        queryParams.prefix = DeviceUtils.getDeviceId(this);
        
        // infoLoading prevents overlapping profile refreshes when the activity resumes again while
        // a fetch is still running; it is cleared when loadMessageTips returns.
        if(!infoLoading){
            infoLoading = true;
            Thread messageThread = new Thread(){
                @Override
                public void run(){
                	loadMessageTips();
                	infoLoading = false;
                }
            };
            messageThread.start();
        }
    }
    
    /**
     * 打开选号结果页面
     * @param listData 结果数据列表
     * @param resultType 结果类型
     * @param args 附加参数
     * @param historicalFlag 是否历史查询标志
     */
    public void openResultPage(ArrayList<DrawEntry> listData, int resultType, String args, int historicalFlag){
        // Called on the main thread from handleMessage or showDemoResult. The entry list goes
        // through DataCache rather than the Intent, so it has to be stored before startActivity;
        // the bundle carries only the title, the result type as msgID and the history flag.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(ActZixuangui.this, ActZixuanguiResult.class);
        // 如果没有期号，使用默认标题
        String title = getString(R.string.act_noclick_zhixuangui);
        // 有期号时标题包含期号
        if(!TextUtils.isEmpty(issueName)){
            // With an issue, the title comes from the format string with issueName filling its
            // placeholder. Before any successful load issueName is "", so the plain default title
            // is used.
            title = String.format(getString(R.string.head_act_hall_item_title), issueName);
        }
        DataCache.setItems(listData);
        bundle.putString("title", title);
        bundle.putInt("msgID", resultType);
        // Any historicalFlag above 0 means history, such as 1 from mode "1"; the sample page
        // passes 0.
        bundle.putBoolean("history", historicalFlag > 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    
    /**
     * 显示演示结果
     * @param message 消息内容
     */
    public void showDemoResult(String message){
        // Builds one sample entry from queryParams for state-2 responses and opens it with result
        // type 110 and no history flag.
        ArrayList<DrawEntry> list = new ArrayList<DrawEntry>();
        DrawEntry drawItem = new DrawEntry();
        drawItem.order = "1";
        // 位置
        drawItem.position = "千位";
        // firstCode "3", "4" and "5" each select their own position label; "2" and any other value
        // keep the initial label.
        if("2".equals(queryParams.firstCode)){
            drawItem.position = "千位";
        }else if("3".equals(queryParams.firstCode)){
            drawItem.position = "百位";
        }else if("4".equals(queryParams.firstCode)){
            drawItem.position = "十位";
        }else if("5".equals(queryParams.firstCode)){
            drawItem.position = "个位";
        }
        // 规律
        drawItem.regularName = "对应规";
        // secondCode "1" to "16" each map to a fixed rule label; any other value keeps the initial
        // label, which is the same as the one for "5".
        if("1".equals(queryParams.secondCode)){
            drawItem.regularName = "杀码规1";
        }else if("2".equals(queryParams.secondCode)){
            drawItem.regularName = "杀码规2";
        }else if("3".equals(queryParams.secondCode)){
            drawItem.regularName = "铁率规";
        }else if("4".equals(queryParams.secondCode)){
            drawItem.regularName = "铁杀规";
        }else if("5".equals(queryParams.secondCode)){
            drawItem.regularName = "对应规";
        }else if("6".equals(queryParams.secondCode)){
            drawItem.regularName = "对应单双规";
        }else if("7".equals(queryParams.secondCode)){
            drawItem.regularName = "合数单双规";
        }else if("8".equals(queryParams.secondCode)){
            drawItem.regularName = "色牌规";
        }else if("9".equals(queryParams.secondCode)){
            drawItem.regularName = "大小规";
        }else if("10".equals(queryParams.secondCode)){
            drawItem.regularName = "头尾不合";
        }else if("11".equals(queryParams.secondCode)){
            drawItem.regularName = "中肚不合";
        }else if("12".equals(queryParams.secondCode)){
            drawItem.regularName = "千百不合";
        }else if("13".equals(queryParams.secondCode)){
            drawItem.regularName = "千十不合";
        }else if("14".equals(queryParams.secondCode)){
            drawItem.regularName = "百个不合";
        }else if("15".equals(queryParams.secondCode)){
            drawItem.regularName = "十个不合";
        }else if("16".equals(queryParams.secondCode)){
            drawItem.regularName = "值围不合";
        }
        // 结果
        drawItem.result = "未知";
        
        // 重复次数
        drawItem.repeatCount = "8次";
        // 介绍
        drawItem.listComment = getString(R.string.choice_number_term);
        // Result, repeat count and list comment are fixed values rather than server data.
        list.add(drawItem);
        openResultPage(list, 110, "", 0);
    }
    
    /**
     * 位置选择弹出窗口
     */
    class PositionPopup {
        /**
         * Keeps one inflated view and one PopupWindow for the lifetime of the activity.
         * selectedPosition holds the pending choice until OK copies it into queryParams.firstCode.
         */
        protected PopupWindow popup;
        protected View anchorView;
        protected Activity activity;
        protected LayoutInflater inflater;
        protected View contentView;
        /**
         * Pending position as a string from "1" to "5"; it starts as "2", matching the label set
         * at the end of initPopup.
         */
        public String selectedPosition = "";
        
        /**
         * 构造函数
         * @param activity 活动实例
         * @param anchor 锚点视图
         */
        public PositionPopup(Activity activity, View anchor){
            this.anchorView = anchor;
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            /** 默认位置为2 */
            selectedPosition = "2";
            initPopup();
        }
        
        /**
         * 选择位置按钮的颜色。
         * @param position 位置
         * @return 选择的位置字符串
         */
        protected String selectPosition(int position) {
            // Resets all five position buttons to the unselected look, then highlights the one for
            // position, and returns the number as a string (3 gives "3"). A value outside 1 to 5
            // leaves every button unselected but is still returned.
            int selectorColor = getResources().getColor(R.color.color_btn_text_green);
            ColorStateList textColors = null;

            // If the select_white colour list cannot be loaded, the exception is ignored and the
            // reset below falls back to a single plain colour.
            try {
                textColors = getResources().getColorStateList(R.color.select_white);
            } catch (Exception e) {
            }
            
            TextView tv_position_one = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_position_one);
            TextView tv_position_two = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_position_two);
            TextView tv_position_three = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_position_three);
            TextView tv_position_four = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_position_four);
            TextView tv_position_five = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_position_five);
            // 设置背景颜色
            tv_position_one.setBackgroundResource(R.drawable.btn_bg_white);
            tv_position_two.setBackgroundResource(R.drawable.btn_bg_white);
            tv_position_three.setBackgroundResource(R.drawable.btn_bg_white);
            tv_position_four.setBackgroundResource(R.drawable.btn_bg_white);
            tv_position_five.setBackgroundResource(R.drawable.btn_bg_white);
            // 设置字体颜色
            if (textColors != null) {
                tv_position_one.setTextColor(textColors);
                tv_position_two.setTextColor(textColors);
                tv_position_three.setTextColor(textColors);
                tv_position_four.setTextColor(textColors);
                tv_position_five.setTextColor(textColors);
            } else {
                tv_position_one.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
                tv_position_two.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
                tv_position_three.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
                tv_position_four.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
                tv_position_five.setTextColor(getResources().getColor(R.color.color_btn_csl_green_normal));
            }
            // select one 
            if (1 == position) {
                tv_position_one.setBackgroundResource(R.drawable.btn_bg_green);
                tv_position_one.setTextColor(selectorColor);
                // select two
            } else if (2 == position) {
                tv_position_two.setBackgroundResource(R.drawable.btn_bg_green);
                tv_position_two.setTextColor(selectorColor);
                // select three
            } else if (3 == position) {
                tv_position_three.setBackgroundResource(R.drawable.btn_bg_green);
                tv_position_three.setTextColor(selectorColor);
                // select four
            } else if (4 == position) {
                tv_position_four.setBackgroundResource(R.drawable.btn_bg_green);
                tv_position_four.setTextColor(selectorColor);
                // select five
            } else if (5 == position) {
                tv_position_five.setBackgroundResource(R.drawable.btn_bg_green);
                tv_position_five.setTextColor(selectorColor);
            }
            return position + "";
        }
        
        
        /**
         * 关闭弹出窗口
         */
        public void dismiss() {
            // Does nothing when the window is not showing, so cancel and outside taps can call it
            // freely.
            if(popup != null && popup.isShowing()){
                popup.dismiss();
            }
        }
        
        /**
         * 初始化弹出窗口
         */
        public void initPopup(){
            // Inflated with the anchor as parent for layout parameters only; attachToRoot is
            // false, so the view is not added to the title bar.
            contentView = inflater.inflate(R.layout.popup_bet_zhixuangui_position, (ViewGroup)anchorView, false);
            
            // Full-screen window. Focusable is passed as true in the constructor and then switched
            // off by setFocusable(false).
            popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            popup.setOutsideTouchable(true);
            popup.setFocusable(false);
            popup.setBackgroundDrawable(new BitmapDrawable());
            
            // The content view fills the screen, so taps that miss the buttons land here and close
            // the popup; the buttons handle their own clicks.
            contentView.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismiss();
                }});
            
            // Position buttons only record and highlight a pending choice; nothing reaches
            // queryParams until OK.
            contentView.findViewById(R.id.act_zhixuangui_popup_position_one).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    selectedPosition = selectPosition(1);
                }});
            
            contentView.findViewById(R.id.act_zhixuangui_popup_position_two).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    selectedPosition = selectPosition(2);
                }});
            
            contentView.findViewById(R.id.act_zhixuangui_popup_position_three).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    selectedPosition = selectPosition(3);
                }});
            
            contentView.findViewById(R.id.act_zhixuangui_popup_position_four).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    selectedPosition = selectPosition(4);
                }});
            
            contentView.findViewById(R.id.act_zhixuangui_popup_position_five).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    selectedPosition = selectPosition(5);
                }});
            
            // Cancel closes without copying selectedPosition into queryParams.
            contentView.findViewById(R.id.popup_btn_cancel).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismiss();
                }});
            
            contentView.findViewById(R.id.popup_btn_ok).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // firstCode is set first because fixRegularType reads it to decide which rule
                    // types are allowed for the new position.
                    queryParams.firstCode = selectedPosition;
                    setTitle(Integer.parseInt(queryParams.firstCode));
                    // 选择的位置和规律不匹配，重置为默认设置
                    fixRegularType();
                    dismiss();
                }});
            
            // The initial label matches the default selectedPosition "2".
            setTitle(2);
        }
        
        public boolean isShowing(){
            return popup.isShowing();
        }
        
        /**
         * Maps positions 1 to 5 onto five label resources by index position-1; any other value
         * throws ArrayIndexOutOfBoundsException.
         */
        public void setTitle(int position){
            ((TextView)findViewById(R.id.act_zhixuangui_position)).setText(new int[]{R.string.block_hall_msg_bit_1,R.string.block_hall_msg_bit_2,R.string.block_hall_msg_bit_3,R.string.block_hall_msg_bit_4,R.string.block_hall_msg_bit_5}[position-1]);
        }
        
        /**
         * 显示位置选择弹出窗口
         */
        public void show(){
            // Highlights the committed firstCode, which must parse as an int, then shows the
            // window full-screen at the anchor's origin.
            if(!popup.isShowing()){
                // 高亮当前位置
                selectPosition(Integer.parseInt(queryParams.firstCode));
                popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popup.update();
            }
        }
    }
    
    /**
     * 规律类型选择弹出窗口
     */
    class RuleTypePopup {
        /**
         * Same single-window design as PositionPopup, with 19 rule buttons; selectedRule holds the
         * pending rule until OK copies it into queryParams.secondCode.
         */
        protected PopupWindow popup;
        protected View anchorView;
        protected LayoutInflater inflater;
        protected Activity activity;
        protected View contentView;
        /**
         * Pending rule number as a string; it starts as "5".
         */
        String selectedRule;
        
        /**
         * 构造函数
         * @param activity 活动实例
         * @param anchor 锚点视图
         */
        public RuleTypePopup(Activity activity, View anchor){
            this.anchorView = anchor;
            // 选择默认值设置
            this.selectedRule = "5";
            
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            initPopup();
            // Sets the rule label and the default ratio at start-up. The argument 5 picks only the
            // label; the ratio comes from the current queryParams.secondCode.
            applyDefaultValue(5);
        }
        
        /**
         * 根据选择的规律设置选择按钮的颜色
         * @param rule 规律类型
         * @return 规律类型字符串
         */
        private String selectRule(int rule){
            // Resets all 19 buttons, then highlights list index rule-1, so rule must be 1 to 19 or
            // get throws IndexOutOfBoundsException. Returns the rule as a string; for example, 12
            // gives "12".
            int selectorColor = getResources().getColor(R.color.color_btn_text_green);
            ColorStateList textColors = null;

            try {
                textColors = getResources().getColorStateList(R.color.select_white);
            } catch (Exception e) {
            }
            
            // 保存19个规律
            ArrayList<TextView> tvList = new ArrayList<TextView>();
            TextView tv_rule_one = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_one);
            TextView tv_rule_two = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_two);
            TextView tv_rule_three = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_three);
            TextView tv_rule_four = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_rule_four);
            TextView tv_rule_five = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_rule_five);
            TextView tv_rule_six = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_six);
            TextView tv_rule_seven = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_seven);
            TextView tv_rule_eight = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_eight); 
            TextView tv_rule_nine = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_nine);   
            TextView tv_rule_ten = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_ten);
            TextView tv_rule_eleven = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_eleven);   
            TextView tv_rule_twelve = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_twelve);
            TextView tv_rule_thirteen = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_thirteen);
            TextView tv_rule_fourteen = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_fourteen);
            TextView tv_rule_fifteen = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_fifteen);
            TextView tv_rule_sixteen = (TextView)contentView.findViewById(R.id.act_zhixuangui_popup_rule_sixteen);
            TextView tv_rule_seventeen = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_seventeen);
            TextView tv_rule_eightteen = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_eightteen);
            TextView tv_rule_nineteen = (TextView) contentView.findViewById(R.id.act_zhixuangui_popup_rule_nineteen);
            
            // List order must follow the rule numbers 1 to 19, since the selected button is found
            // by its index.
            tvList.add(tv_rule_one);
            tvList.add(tv_rule_two);
            tvList.add(tv_rule_three);
            tvList.add(tv_rule_four);
            tvList.add(tv_rule_five);
            tvList.add(tv_rule_six);
            tvList.add(tv_rule_seven);
            tvList.add(tv_rule_eight);
            tvList.add(tv_rule_nine);
            tvList.add(tv_rule_ten);
            tvList.add(tv_rule_eleven);
            tvList.add(tv_rule_twelve);
            tvList.add(tv_rule_thirteen);
            tvList.add(tv_rule_fourteen);
            tvList.add(tv_rule_fifteen);
            tvList.add(tv_rule_sixteen);
            tvList.add(tv_rule_seventeen);
            tvList.add(tv_rule_eightteen);
            tvList.add(tv_rule_nineteen);
            
            // 恢复所有按钮背景和文字颜色
            for(int i=0; i<tvList.size(); i++){
                tvList.get(i).setBackgroundResource(R.drawable.btn_bg_white);
                if (textColors != null) {
                    tvList.get(i).setTextColor(textColors);
                } else {
                    // Fallback colour used when the colour list could not be loaded.
                    tvList.get(i).setTextColor(getResources().getColor(R.color.ball_blue));
                }
            }
            // 选取规律，设置背景和文字颜色
            tvList.get(rule-1).setBackgroundResource(R.drawable.btn_bg_green);
            tvList.get(rule-1).setTextColor(selectorColor);
            
            return rule + "";
        }
        
        /**
         * 设置规律类型的默认值
         * @param rule 规律索引
         */
        private void applyDefaultValue(int rule){
            ((TextView)findViewById(R.id.act_zhixuangui_ruleType)).setText(new int[]{
                R.string.block_hall_msg_rule_1,
                R.string.block_hall_msg_rule_2,
                R.string.block_hall_msg_rule_3,
                R.string.block_hall_msg_rule_4,
                R.string.block_hall_msg_rule_5,
                R.string.block_hall_msg_rule_6,
                R.string.block_hall_msg_rule_7,
                R.string.block_hall_msg_rule_8,
                R.string.block_hall_msg_rule_9,
                R.string.block_hall_msg_rule_10,
                R.string.block_hall_msg_rule_11,
                R.string.block_hall_msg_rule_12,
                R.string.block_hall_msg_rule_13,
                R.string.block_hall_msg_rule_14,
                R.string.block_hall_msg_rule_15,
                R.string.block_hall_msg_rule_16,
                R.string.block_hall_msg_rule_17,
                R.string.block_hall_msg_rule_18,
                R.string.block_hall_msg_rule_19
            }[rule - 1]);
            
            ArrayList<String> listSingleSelect = new ArrayList<String>();
            ArrayList<String> listValueSelect = new ArrayList<String>();
            ArrayList<String> listOneToSix = new ArrayList<String>();
            ArrayList<String> listRuleRatio = new ArrayList<String>();
            
            listSingleSelect.add("1");
            listSingleSelect.add("2");
            listSingleSelect.add("3");
            listSingleSelect.add("4");
            listSingleSelect.add("5");
            listSingleSelect.add("6");
            
            listValueSelect.add("2");
            listValueSelect.add("3");
            listValueSelect.add("4");
            listValueSelect.add("5");
            listValueSelect.add("6");
            
            listOneToSix.add("1:1");
            listOneToSix.add("1:2");
            listOneToSix.add("1:3");
            listOneToSix.add("1:4");
            listOneToSix.add("1:5");
            listOneToSix.add("1:6");
            
            listRuleRatio.add("1:2");
            listRuleRatio.add("1:3");
            listRuleRatio.add("1:4");
            listRuleRatio.add("2:1");
            listRuleRatio.add("2:2");
            listRuleRatio.add("2:3");
            listRuleRatio.add("2:4");
            listRuleRatio.add("3:1");
            listRuleRatio.add("3:2");
            listRuleRatio.add("3:3");
            listRuleRatio.add("3:4");
            // 默认比例设置
            int defaultRegular = Integer.parseInt(queryParams.secondCode);
            // The label above is picked by rule-1 from 19 resources. The default ratio is keyed on
            // queryParams.secondCode, not on the argument, so callers set secondCode first: 3
            // gives "4", 4 gives "1", 5 gives "2:3", 1 or 2 give "1:3", and anything else gives
            // "3". The value goes into both queryParams.ratio and the ratio field, replacing any
            // earlier entry.
            switch (defaultRegular) {
                case 3 :
                    EditText hl_radio = (EditText)findViewById(R.id.act_zhixuangui_ruleNumber);
                    queryParams.ratio = "4";
                    hl_radio.setText("4");
                    break;

                case 5 :
                    EditText dy_radio = (EditText)findViewById(R.id.act_zhixuangui_ruleNumber);
                    queryParams.ratio = "2:3";
                    dy_radio.setText("2:3");
                    break;

                case 4 :
                    EditText ts_radio = (EditText)findViewById(R.id.act_zhixuangui_ruleNumber);
                    queryParams.ratio = "1";
                    ts_radio.setText("1");
                    break;
                
                case 1 :
                case 2 :
                    EditText dm_radio = (EditText)findViewById(R.id.act_zhixuangui_ruleNumber);
                    queryParams.ratio = "1:3";
                    dm_radio.setText("1:3");
                    break;
                default :
                    EditText other_radio = (EditText)findViewById(R.id.act_zhixuangui_ruleNumber);
                    queryParams.ratio = "3";
                    other_radio.setText("3");
                    break;
            }
        }
        
        /**
         * 关闭弹出窗口
         */
        public void dismiss(){
            if(popup != null && popup.isShowing()){
                popup.dismiss();
            }
        }
        
        /**
         * 初始化弹出窗口
         */
        public void initPopup(){
            contentView = inflater.inflate(R.layout.popup_bet_zhixuangui_rule_type, (ViewGroup)anchorView, false);
            
            popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
            popup.setOutsideTouchable(true);
            popup.setFocusable(false);
            popup.setBackgroundDrawable(new BitmapDrawable());
            
            contentView.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismiss();
                }});
            
            contentView.findViewById(R.id.popup_btn_cancel).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismiss();
                }});
            
            contentView.findViewById(R.id.popup_btn_ok).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 更新选择
                    queryParams.secondCode = selectedRule;

                    // secondCode is written before this call because applyDefaultValue reads it to
                    // choose the default ratio. Confirming resets the ratio even when the same
                    // rule is picked again.
                    applyDefaultValue(Integer.parseInt(queryParams.secondCode));
                    dismiss();
                }});
            
            // 设置默认规律类型
            selectRule(5); 
        }
        
        public boolean isShowing(){
            return popup.isShowing();
        }
        
        /**
         * 显示规律类型弹出窗口
         */
        public void show(){
            // Highlights the committed rule, then enables only the rules allowed for the committed
            // position before binding the click handlers.
            if(!popup.isShowing()){
                selectRule(Integer.parseInt(queryParams.secondCode));
                
                // 根据位置设置可选的规律
                if(queryParams.firstCode.equals("1")){
                    // Position "1" enables rules 3, 4, 10 to 16, 18 and 19 and disables the rest;
                    // both enabled and clickable are set for each button.
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_one).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_two).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_three).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_four).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_five).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_six).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seven).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eight).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nine).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_ten).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eleven).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_twelve).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_thirteen).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fourteen).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fifteen).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_sixteen).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seventeen).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eightteen).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nineteen).setEnabled(true);
                    // 设置是否可点击
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_one).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_two).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_three).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_four).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_five).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_six).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seven).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eight).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nine).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_ten).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eleven).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_twelve).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_thirteen).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fourteen).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fifteen).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_sixteen).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seventeen).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eightteen).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nineteen).setClickable(true);
                }else{
                    // Every other position enables rules 1, 2, 5 to 9 and 17, exactly the
                    // complement of the set above.
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_one).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_two).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_three).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_four).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_five).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_six).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seven).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eight).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nine).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_ten).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eleven).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_twelve).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_thirteen).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fourteen).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fifteen).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_sixteen).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seventeen).setEnabled(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eightteen).setEnabled(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nineteen).setEnabled(false);
                    // 设置是否可点击
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_one).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_two).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_three).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_four).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_five).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_six).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seven).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eight).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nine).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_ten).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eleven).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_twelve).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_thirteen).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fourteen).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_fifteen).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_sixteen).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_seventeen).setClickable(true);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_eightteen).setClickable(false);
                    contentView.findViewById(R.id.act_zhixuangui_popup_rule_nineteen).setClickable(false);
                }
                
                // 设置点击响应菜单
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_one).setOnClickListener(new OnClickListener(){
                    // Listeners are attached on every open, and each call replaces the previous
                    // one. setOnClickListener marks the view clickable, so for the rules disabled
                    // above it is setEnabled(false) that keeps taps from reaching these handlers.
                    @Override
                    public void onClick(View v) { 
                        // Taps only record and highlight a pending rule; OK commits it.
                        selectedRule = selectRule(1);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_two).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(2);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_three).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(3);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_four).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(4);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_five).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) { 
                        selectedRule = selectRule(5);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_six).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(6);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_seven).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(7);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_eight).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(8);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_nine).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(9);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_ten).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(10);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_eleven).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(11);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_twelve).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(12);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_thirteen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(13);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_fourteen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(14);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_fifteen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(15);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_sixteen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(16);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_seventeen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) { 
                        selectedRule = selectRule(17);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_eightteen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(18);
                    }});
                
                contentView.findViewById(R.id.act_zhixuangui_popup_rule_nineteen).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        selectedRule = selectRule(19);
                    }});
            }
            // 显示弹出窗口
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            popup.update();
        }
    }
    
    /**
     * 号码选择弹出窗口
     */
    class NumberPopup { 
        /**
         * Four prebuilt ratio windows, one per rule group: type12 serves rules 1 and 2, type5 rule
         * 5, type4 rule 4 and type3 every other rule. Each layout has its own set of ratio
         * buttons.
         */
        protected PopupWindow popupType4;
        protected PopupWindow popupType3;
        protected PopupWindow popupType12;
        protected PopupWindow popupType5;
        protected View viewType4;
        protected View viewType3;
        protected View viewType12;
        protected View viewType5;
        protected View anchorView;

        protected LayoutInflater inflater;
        protected Activity activity;
        String selectedType;
        
        /**
         * 重置比例类型5弹窗中15个按钮的颜色
         * @param popupView 弹出视图
         */
        private void resetFifteenButtons(View popupView){
            // Restores the unselected colour and background on the 15 ratio buttons of the type-5
            // layout. Each id is looked up inside popupView, so buttons with the same ids in the
            // other layouts are untouched.
            TextView tv_30_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_30_2);
            tv_30_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_30_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_20_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_20_3);
            tv_20_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_20_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_15_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_15_2);
            tv_15_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_15_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_10_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_10_3);
            tv_10_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_10_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_5_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_5_2);
            tv_5_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_5_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_4_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_4_1);
            tv_4_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_4_1.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_8_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_8_2);
            tv_8_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_8_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_7_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_7_3);
            tv_7_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_7_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_7_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_7_2);
            tv_7_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_7_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_5_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_5_1);
            tv_5_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_5_1.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_3_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_3_1);
            tv_3_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_3_1.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_40_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_40_1);
            tv_40_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_40_1.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_50_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_50_2);
            tv_50_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_50_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_6_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_6_1);
            tv_6_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_6_1.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_7_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_7_1);
            tv_7_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_7_1.setBackgroundResource(R.drawable.btn_bg_white);
        }
        
        /**
         * 重置比例类型3弹窗中5个按钮的颜色
         * @param popupView 弹出视图
         */
        private void resetFiveButtons(View popupView){
            // Same reset for the five buttons of the type-3 layout.
            TextView tv_30_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_30_2);
            tv_30_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_30_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_20_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_20_3);
            tv_20_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_20_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_15_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_15_2);
            tv_15_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_15_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_10_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_10_3);
            tv_10_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_10_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_5_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_5_2);
            tv_5_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_5_2.setBackgroundResource(R.drawable.btn_bg_white);
        }

        /**
         * 重置比例类型4弹窗中6个按钮的颜色
         * @param popupView 弹出视图
         */
        private void resetSixButtonsH(View popupView){
            // Reset for the six buttons of the type-4 layout.
            TextView tv_30_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_30_2);
            tv_30_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_30_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_20_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_20_3);
            tv_20_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_20_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_15_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_15_2);
            tv_15_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_15_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_10_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_10_3);
            tv_10_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_10_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_5_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_5_2);
            tv_5_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_5_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_4_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_4_1);
            tv_4_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_4_1.setBackgroundResource(R.drawable.btn_bg_white);
        }

        /**
         * 重置比例类型1、2弹窗中6个按钮的颜色
         * @param popupView 弹出视图
         */
        private void resetSixButtonsI(View popupView){
            // Identical reset used for the type-12 layout, which has the same six button ids as
            // type 4.
            TextView tv_30_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_30_2);
            tv_30_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_30_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_20_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_20_3);
            tv_20_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_20_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_15_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_15_2);
            tv_15_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_15_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_10_3 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_10_3);
            tv_10_3.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_10_3.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_5_2 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_5_2);
            tv_5_2.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_5_2.setBackgroundResource(R.drawable.btn_bg_white);
            TextView tv_4_1 = (TextView) popupView.findViewById(R.id.act_zhixuangui_popup_number_4_1);
            tv_4_1.setTextColor(getResources().getColorStateList(R.color.select_white));
            tv_4_1.setBackgroundResource(R.drawable.btn_bg_white);
        }

        /**
         * 構造函數，并创建4，3，12，5比例的弹出窗口
         * @param activity 活动实例
         * @param anchor 锚点视图
         */
        public NumberPopup(Activity activity, View anchor){
            // All four windows are built up front, so showForType only has to preselect a button
            // and show.
            this.anchorView = anchor;
            this.selectedType = "5";
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            inflatePopups();
        }
        
        /**
         * 創建4，3，12，5的弹出窗口，并设置点击效果
         */
        private void inflatePopups() {
            // Each layout is inflated separately, so the same button id names a different view in
            // each; every lookup below starts from the right parent.
            viewType3 = inflater.inflate(R.layout.popup_bet_zhixuangui_number_type_3, (ViewGroup)anchorView, false);
            viewType4 = inflater.inflate(R.layout.popup_bet_zhixuangui_number_type_4, (ViewGroup)anchorView, false);
            viewType12 = inflater.inflate(R.layout.popup_bet_zhixuangui_number_type_12, (ViewGroup)anchorView, false);
            viewType5 = inflater.inflate(R.layout.popup_bet_zhixuangui_number_type_5, (ViewGroup)anchorView, false);

            // 4
            popupType4 = new PopupWindow(viewType4, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupType4.setAnimationStyle(android.R.style.Animation_Dialog);
            popupType4.setOutsideTouchable(true);
            popupType4.setFocusable(false);
            popupType4.setBackgroundDrawable(new BitmapDrawable());
            // 3
            popupType3 = new PopupWindow(viewType3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupType3.setAnimationStyle(android.R.style.Animation_Dialog);
            popupType3.setOutsideTouchable(true);
            popupType3.setFocusable(false);
            popupType3.setBackgroundDrawable(new BitmapDrawable());
            // 12
            popupType12 = new PopupWindow(viewType12, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupType12.setAnimationStyle(android.R.style.Animation_Dialog);
            popupType12.setOutsideTouchable(true);
            popupType12.setFocusable(false);
            popupType12.setBackgroundDrawable(new BitmapDrawable());
            // 5
            popupType5 = new PopupWindow(viewType5, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupType5.setAnimationStyle(android.R.style.Animation_Dialog);
            popupType5.setOutsideTouchable(true);
            popupType5.setFocusable(false);
            popupType5.setBackgroundDrawable(new BitmapDrawable());
            
            // type=4
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_30_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType4);
            // Each ratio button stores its own layout root under the popup_base_view key, so one
            // shared listener can find the matching OK button and reset the right set of buttons.
            // Keyed tags are stored apart from the plain tag, which holds the ratio text.
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_20_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType4);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_15_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType4);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_10_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType4);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_5_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType4);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_4_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType4);
            // 设置点击回调
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_30_2).setOnClickListener(pickType4Listener);
            // One listener per layout type, because each type resets a different set of buttons.
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_20_3).setOnClickListener(pickType4Listener);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_15_2).setOnClickListener(pickType4Listener);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_10_3).setOnClickListener(pickType4Listener);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_5_2).setOnClickListener(pickType4Listener);
            viewType4.findViewById(R.id.act_zhixuangui_popup_number_4_1).setOnClickListener(pickType4Listener);
            // 确认按钮
            viewType4.findViewById(R.id.popup_btn_ok).setOnClickListener(pickCustomListener);
            // OK in every layout shares pickCustomListener; cancel closes whichever window is open
            // without changing the ratio.
            viewType4.findViewById(R.id.popup_btn_cancel).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismissAll();
                }});
            // type=3
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_30_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType3);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_20_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType3);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_15_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType3);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_10_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType3);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_5_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType3);
            // 点击回调
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_30_2).setOnClickListener(pickType3Listener);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_20_3).setOnClickListener(pickType3Listener);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_15_2).setOnClickListener(pickType3Listener);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_10_3).setOnClickListener(pickType3Listener);
            viewType3.findViewById(R.id.act_zhixuangui_popup_number_5_2).setOnClickListener(pickType3Listener);
            // 确认按钮
            viewType3.findViewById(R.id.popup_btn_ok).setOnClickListener(pickCustomListener);
            viewType3.findViewById(R.id.popup_btn_cancel).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismissAll();
                }});
            // type=12
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_30_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType12);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_20_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType12);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_15_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType12);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_10_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType12);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_5_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType12);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_4_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType12);
            // 绑定回调
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_30_2).setOnClickListener(pickType12Listener);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_20_3).setOnClickListener(pickType12Listener);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_15_2).setOnClickListener(pickType12Listener);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_10_3).setOnClickListener(pickType12Listener);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_5_2).setOnClickListener(pickType12Listener);
            viewType12.findViewById(R.id.act_zhixuangui_popup_number_4_1).setOnClickListener(pickType12Listener);
            // 确认按钮
            viewType12.findViewById(R.id.popup_btn_ok).setOnClickListener(pickCustomListener);
            viewType12.findViewById(R.id.popup_btn_cancel).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismissAll();
                }});
            // type=5
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_30_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_20_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_15_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_10_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_5_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_4_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_8_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_7_3).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_7_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_5_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_3_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_40_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_50_2).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_6_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_7_1).setTag(R.id.act_zhixuangui_popup_base_view, viewType5);
            // 点击回调
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_30_2).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_20_3).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_15_2).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_10_3).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_5_2).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_4_1).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_8_2).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_7_3).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_7_2).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_5_1).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_3_1).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_40_1).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_50_2).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_6_1).setOnClickListener(pickType5Listener);
            viewType5.findViewById(R.id.act_zhixuangui_popup_number_7_1).setOnClickListener(pickType5Listener);
            // 确认按钮
            viewType5.findViewById(R.id.popup_btn_ok).setOnClickListener(pickCustomListener);
            viewType5.findViewById(R.id.popup_btn_cancel).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    dismissAll();
                }});
        }
        
        /**
         * The pick handlers share one pattern: read the ratio text from the plain tag, find the
         * layout root from the keyed tag, store the text on that layout's OK button, reset the
         * layout's buttons and highlight the tapped one. For example, tapping a button tagged
         * "2:3" leaves "2:3" on OK until another pick.
         */
        private OnClickListener pickType5Listener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                String text = v.getTag().toString();
                View parent = (View)v.getTag(R.id.act_zhixuangui_popup_base_view);
                parent.findViewById(R.id.popup_btn_ok).setTag(text);
                resetFifteenButtons(parent);
                
                TextView activted = (TextView)v;
                activted.setTextColor(getResources().getColor(R.color.color_btn_text_green));
                activted.setBackgroundResource(R.drawable.btn_bg_green);
            }};
            
        /**
         * Type-12 variant, using the six-button reset.
         */
        private OnClickListener pickType12Listener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                String text = v.getTag().toString();
                View parent = (View)v.getTag(R.id.act_zhixuangui_popup_base_view);
                parent.findViewById(R.id.popup_btn_ok).setTag(text);
                resetSixButtonsI(parent);
                
                TextView activted = (TextView)v;
                activted.setTextColor(getResources().getColor(R.color.color_btn_text_green));
                activted.setBackgroundResource(R.drawable.btn_bg_green);
            }};
            
        /**
         * Type-3 variant, using the five-button reset.
         */
        private OnClickListener pickType3Listener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                String text = v.getTag().toString();
                View parent = (View)v.getTag(R.id.act_zhixuangui_popup_base_view);
                parent.findViewById(R.id.popup_btn_ok).setTag(text);
                resetFiveButtons(parent);
                
                TextView activted = (TextView)v;
                activted.setTextColor(getResources().getColor(R.color.color_btn_text_green));
                activted.setBackgroundResource(R.drawable.btn_bg_green);
            }};
            
        /**
         * Type-4 variant, using the six-button reset.
         */
        private OnClickListener pickType4Listener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                String text = v.getTag().toString();
                View parent = (View)v.getTag(R.id.act_zhixuangui_popup_base_view);
                parent.findViewById(R.id.popup_btn_ok).setTag(text);
                resetSixButtonsH(parent);
                
                TextView activted = (TextView)v;
                activted.setTextColor(getResources().getColor(R.color.color_btn_text_green));
                activted.setBackgroundResource(R.drawable.btn_bg_green);
            }};
            
        /**
         * Commits the pending ratio. The OK button's plain tag, set by the last pick handler or by
         * the preselection in showForType, goes into the ratio field and queryParams.ratio, and
         * then every window closes.
         */
        private OnClickListener pickCustomListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                ((EditText)findViewById(R.id.act_zhixuangui_ruleNumber)).setText(tag);
                queryParams.ratio = tag;
                dismissAll();
            }};
            
        /** 关闭所有窗口 */
        public void dismissAll(){
            // Checks each of the four windows, because nothing records which one is open.
            if(popupType4 != null && popupType4.isShowing()){
                popupType4.dismiss();
            }
            if(popupType3 != null && popupType3.isShowing()){
                popupType3.dismiss();
            }
            if(popupType12 != null && popupType12.isShowing()){
                popupType12.dismiss();
            }
            if(popupType5 != null && popupType5.isShowing()){
                popupType5.dismiss();
            }
        }
        
        public boolean isAnyShowing(){
            return popupType4.isShowing() || popupType3.isShowing() || popupType12.isShowing() || popupType5.isShowing();
        }
        
        /**
         * Chooses the window from queryParams.secondCode, then preselects the button whose plain
         * tag equals queryParams.ratio by performing a click, which runs the pick handler and sets
         * the OK tag. If no tag matches, for example a ratio typed by hand that no button offers,
         * no button is preselected.
         */
        public void showForType(){
            if("1".equals(queryParams.secondCode) || "2".equals(queryParams.secondCode)){
                if(!popupType12.isShowing()){
                    int[] textViews = new int[]{
                        R.id.act_zhixuangui_popup_number_30_2, R.id.act_zhixuangui_popup_number_20_3, R.id.act_zhixuangui_popup_number_15_2,
                        R.id.act_zhixuangui_popup_number_10_3, R.id.act_zhixuangui_popup_number_5_2, R.id.act_zhixuangui_popup_number_4_1};
                    for(int i=0; i<textViews.length; i++){
                        int id = textViews[i];
                        // Each listed button must carry a String plain tag, since the cast and
                        // equals are applied to it.
                        String tag = (String) viewType12.findViewById(id).getTag();
                        if(tag.equals(queryParams.ratio)){
                            // performClick runs pickType12Listener, so the highlight and the OK
                            // tag match the stored ratio before the window appears.
                            viewType12.findViewById(id).performClick();
                            break;
                        }
                    }
                    popupType12.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                    popupType12.update();
                    // Returns after showing. When the chosen window is already open, the method
                    // falls through without doing anything.
                    return;
                }
            }else if("5".equals(queryParams.secondCode)){
                // Rule 5 uses the 15-button layout.
                if(!popupType5.isShowing()){
                    int[] textViews = new int[]{
                        R.id.act_zhixuangui_popup_number_30_2, R.id.act_zhixuangui_popup_number_20_3, R.id.act_zhixuangui_popup_number_15_2,
                        R.id.act_zhixuangui_popup_number_10_3, R.id.act_zhixuangui_popup_number_5_2, R.id.act_zhixuangui_popup_number_4_1,
                        R.id.act_zhixuangui_popup_number_8_2, R.id.act_zhixuangui_popup_number_7_3, R.id.act_zhixuangui_popup_number_7_2,
                        R.id.act_zhixuangui_popup_number_5_1, R.id.act_zhixuangui_popup_number_3_1, R.id.act_zhixuangui_popup_number_40_1,
                        R.id.act_zhixuangui_popup_number_50_2, R.id.act_zhixuangui_popup_number_6_1, R.id.act_zhixuangui_popup_number_7_1};
                    for(int i=0; i<textViews.length; i++){
                        int id = textViews[i];
                        String tag = (String) viewType5.findViewById(id).getTag();
                        if(tag.equals(queryParams.ratio)){
                            viewType5.findViewById(id).performClick();
                            break;
                        }
                    }
                    popupType5.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                    popupType5.update();
                    return;
                }
            }else if("4".equals(queryParams.secondCode)){
                // Rule 4 uses the six-button type-4 layout.
                if(!popupType4.isShowing()){
                    int[] textViews = new int[]{
                        R.id.act_zhixuangui_popup_number_30_2, R.id.act_zhixuangui_popup_number_20_3, R.id.act_zhixuangui_popup_number_15_2,
                        R.id.act_zhixuangui_popup_number_10_3, R.id.act_zhixuangui_popup_number_5_2, R.id.act_zhixuangui_popup_number_4_1};
                    for(int i=0; i<textViews.length; i++){
                        int id = textViews[i];
                        String tag = (String) viewType4.findViewById(id).getTag();
                        if(tag.equals(queryParams.ratio)){
                            viewType4.findViewById(id).performClick();
                            break;
                        }
                    }
                    popupType4.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                    popupType4.update();
                    return;
                }
            }else if(!popupType3.isShowing()) {
                // Every other rule, including 3 and rules 6 to 19, uses the five-button type-3
                // layout.
                int[] textViews = new int[]{
                    R.id.act_zhixuangui_popup_number_30_2, R.id.act_zhixuangui_popup_number_20_3, R.id.act_zhixuangui_popup_number_15_2,
                    R.id.act_zhixuangui_popup_number_10_3, R.id.act_zhixuangui_popup_number_5_2};
                for(int i=0; i<textViews.length; i++){
                    int id = textViews[i];
                    String tag = (String) viewType3.findViewById(id).getTag();
                    if(tag.equals(queryParams.ratio)){
                        viewType3.findViewById(id).performClick();
                        break;
                    }
                }
                popupType3.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                popupType3.update();
                return;
            } 
        }
    }
}
