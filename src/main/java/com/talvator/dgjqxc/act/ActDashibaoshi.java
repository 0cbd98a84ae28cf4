/*
 * Loads a list of priced items from the server, lets the user pick one, optionally offsets its
 * price with the user's egg balance, and submits a purchase. onCreate ends by posting message 4,
 * which starts a background price fetch. The worker threads report only by posting codes back to
 * DashibaoshiHandler on the main thread: 5 price list, 6 error text, 93 paid, 95 payment needed,
 * 118 network error, 119 login required. The current choice lives in eggState, which
 * selectPriceItem and the egg toggle write and refreshPriceView and submitPurchase read. When the
 * server says more payment is needed, ActPay is opened for a result, and its success shows the
 * same order-success dialog as a direct purchase.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.SimpleItem;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDashibaoshi extends BaseActvity {
    /**
     * Created in onCreate before any listener or message can start a worker thread, because both
     * fetch and purchase threads post every outcome through it.
     */
    DashibaoshiHandler handler;

    /**
     * One server price entry. It is stored as the tag of its layout so click handlers can read it
     * back. In selectPriceItem, type "2" maps to the baoyue layout and type "1" to the missyao
     * layout.
     */
    class ChoosePriceItem{
        public String id;
        public String type;
        public String classicDesc;

        public String balanceDesc;
        public String price;
    }



    /**
     * Current purchase choice, shared by the UI handlers and the purchase thread. useEgg starts
     * true, so the balance is applied by default.
     */
    class EggState{
        private boolean useEgg = true;

        /**
         * Stays null until selectPriceItem runs, and the pay button refuses to purchase while it
         * is empty.
         */
        private String itemId;

        /**
         * Kept as the JSON string and parsed with Integer.parseInt in refreshPriceView, so it must
         * hold an integer; "0" lets the view render before any item is chosen.
         */
        private String price = "0";
    }
    EggState eggState;

    /**
     * Matched by the literal 1 checked in onActivityResult when ActPay returns.
     */
    private final int requestCode = 1;

    /**
     * Stops a second purchase thread from starting while one is still running; the worker clears
     * it after submitPurchase returns.
     */
    boolean isPaying= false;
    private void startPurchase() {
        if (!isPaying) {
            isPaying = true;

            ProgressDialogUtil.showProgressDialog(this
                    ,R.string.request_wait,R.string.request_wait_desc);
            // submitPurchase runs off the main thread and touches no views, reporting only through
            // handler messages.
            new Thread(){
                public void run() {

                    submitPurchase();
                    // Cleared after submitPurchase returns, which includes the paths where it
                    // caught an exception, so a failed attempt can be retried.
                    isPaying = false;
                }
            }.start();

        }
    }
    /**
     * Posts the session user id, token, device id, chosen item id, useEgg as "1" or "0" and the
     * price to the purchase endpoint. It then maps the reply to one handler message: a non-200
     * code gives 118, state "-1" gives 119, "1" gives 93, "2" gives 95, and any other state gives
     * 6.
     */
    private void submitPurchase(){
        try {

            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType","1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token",UserSession.getToken());
            params.put("id", eggState.itemId);
            params.put("useEgg", eggState.useEgg ? "1" : "0");
            params.put("price", eggState.price);

            JSONObject apiResult = HttpClient.request(ApiEndpoints.buyBaoshiUrl()
                    , "POST", params);
            // A reply without "code" defaults to "-1", so it is reported as a network failure
            // rather than parsed further.
            String code = JsonUtil.getStringOrDefault(apiResult, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_exception);
                handler.sendMessage(msg);
                return;
            }

            // "ret" arrives as a nested JSON string. The "{}" default yields an empty object whose
            // state falls back to "0", which reaches the final else and shows data_get_fail.
            JSONObject ret = new JSONObject(
                    JsonUtil.getStringOrDefault(apiResult, "ret","{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj= getString(R.string.need_login_first);
                handler.sendMessage(msg);
            }else if ("1".equals(state)) {
                UserInfo2 user = UserSession.getCurrentUser();
                user.egg = JsonUtil.getStringOrDefault(ret, "egg","0");
                UserSession.saveCurrentUser(user);
                Message msg = Message.obtain();
                msg.what = 93;
                handler.sendMessage(msg);
            }else if ("2".equals(state)){
                SimpleItem simpleItem = new SimpleItem();
                simpleItem.title = JsonUtil.getStringOrDefault(ret, "aid","");
                simpleItem.subtitle = JsonUtil.getStringOrDefault(ret, "needPay","");
                simpleItem.iconUrl = JsonUtil.getStringOrDefault(ret, "desc","");
                Message msg = Message.obtain();
                msg.what = 95;
                msg.obj = simpleItem;
                handler.sendMessage(msg);
            }else{
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.data_get_fail));
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.operate_exception);
            handler.sendMessage(msg);

        }
    }

    /**
     * Hands the payment request to ActPay under "billrequestbean", with type "dashi_" plus the
     * chosen id; for example, id "7" gives "dashi_7".
     */
    private void startPayActivity(SimpleItem p) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("billrequestbean", p);
        mBundle.putString("type","dashi_"+eggState.itemId);
        intent.putExtras(mBundle);
        intent.setClass(ActDashibaoshi.this, ActPay.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the ChoosePriceItem tag that showPriceItems put on the clicked layout and selects by
     * its type.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ChoosePriceItem item = (ChoosePriceItem)view.getTag();
            selectPriceItem(item.type);
        }
    };

    private View.OnClickListener onEggClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // tag 2131363627 holds the time of the last accepted click
            Long ts = (Long)view.getTag(2131363627);
            // Ignores taps within 500 ms of the last accepted one; for example, a second tap 300
            // ms later is dropped and the timestamp is not updated.
            if (ts!=null && System.currentTimeMillis()-ts<=500) return;

            view.setTag(2131363627,System.currentTimeMillis());

            // Flips whether the egg balance is applied, then recomputes the shown deduction and
            // the pay amount.
            if (eggState.useEgg) {
                eggState.useEgg = false;
            } else {
                eggState.useEgg = true;
            }

            refreshPriceView();
        }
    };
    /**
     * Resets both layouts' indicators to unselected, keeps only the layout matching type, and
     * marks it selected if it carries a price tag. Both indicators use the same id,
     * pay_button_baoyue, looked up inside each layout.
     */
    private void selectPriceItem(String type) {
        View itemBaoYue = findViewById(R.id.pay_layout_baoyue);
        View itemMissyao = findViewById(R.id.pay_layout_missyao);

        ImageView currentBaoyue = (ImageView) itemBaoYue.findViewById(R.id.pay_button_baoyue);
        ImageView currentMissyao = (ImageView) itemMissyao.findViewById(R.id.pay_button_baoyue);
        currentBaoyue.setImageResource(R.drawable.xuanze_fang);
        currentMissyao.setImageResource(R.drawable.xuanze_fang);
        // After these two lines at most one layout reference is non-null: "1" keeps missyao, "2"
        // keeps baoyue.
        itemMissyao = "1".equals(type)?itemMissyao:null;
        itemBaoYue = "2".equals(type)?itemBaoYue:null;

        ChoosePriceItem item = (ChoosePriceItem)(itemBaoYue!=null?itemBaoYue.getTag():itemMissyao.getTag());
        // An untagged layout leaves both indicators unselected and eggState unchanged.
        if (item==null)return;
        if (itemBaoYue != null) {
            currentBaoyue = (ImageView) itemBaoYue.findViewById(R.id.pay_button_baoyue);
            currentBaoyue.setImageResource(R.drawable.xuanze_shi);
        } else {
            currentMissyao = (ImageView) itemMissyao.findViewById(R.id.pay_button_baoyue);
            currentMissyao.setImageResource(R.drawable.xuanze_shi);
        }

        // Records the choice for submitPurchase and redraws, so the pay button shows the new price
        // minus any egg deduction.
        eggState.itemId = item.id;
        eggState.price = item.price;
        refreshPriceView();
    }
    /**
     * Same single-flight guard as isPaying, for the price list request.
     */
    boolean isLoadingPrices = false;
    private void startPriceFetch() {
        if (!isLoadingPrices) {
            isLoadingPrices = true;
            ProgressDialogUtil.showProgressDialog(this, R.string.request_wait, R.string.request_wait_desc);
            new Thread(){
                public void run() {
                    fetchPriceList();
                    isLoadingPrices = false;
                }
            }.start();

        }
    }

    /**
     * Requests the price list with the session credentials. On state "1" it maps every entry of
     * the "data" array into a ChoosePriceItem and posts the list as message 5; the other outcomes
     * post 118, 119 or 6 just as submitPurchase does.
     */
    private void fetchPriceList(){
        try {

            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType","1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token",UserSession.getToken());

            ArrayList<ChoosePriceItem> items = new ArrayList<ChoosePriceItem>();
            JSONObject apiResult = HttpClient.request(ApiEndpoints.getBaoshiPriceUrl()
                    , "POST", params);
            String code = JsonUtil.getStringOrDefault(apiResult, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.network_exception);
                handler.sendMessage(msg);
                return;
            }

            JSONObject ret = new JSONObject(
                    JsonUtil.getStringOrDefault(apiResult, "ret","{}"));
            String state = JsonUtil.getStringOrDefault(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj=  JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.need_login_first));
                handler.sendMessage(msg);
            }else if ("1".equals(state)) {
                // A missing "data" array throws and ends in the catch, which posts message 6.
                JSONArray dataItems = ret.getJSONArray("data");
                for (int i=0;i<dataItems.length();i++) {
                    JSONObject item = dataItems.getJSONObject(i);
                    ChoosePriceItem p = new ChoosePriceItem();
                    p.id = JsonUtil.getStringOrDefault(item, "id","");
                    // The server's oldPriceDesc becomes balanceDesc and priceDesc becomes
                    // classicDesc; showPriceItems hides the balance line when it is empty.
                    p.balanceDesc = JsonUtil.getStringOrDefault(item, "oldPriceDesc","");
                    p.price = JsonUtil.getStringOrDefault(item, "price","");
                    p.classicDesc = JsonUtil.getStringOrDefault(item, "priceDesc","");
                    p.type = JsonUtil.getStringOrDefault(item, "type","");
                    items.add(p);
                }
                // The list is posted even when empty; showPriceItems then configures nothing.
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = items;
                handler.sendMessage(msg);
            }else{
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonUtil.getStringOrDefault(ret, "rspMsg", getString(R.string.data_get_fail));
                handler.sendMessage(msg);
                return;
            }

        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(2131755802);
            handler.sendMessage(msg);
        }
    }
    /**
     * Shared by the direct purchase success (message 93) and the return from ActPay. It reports
     * RESULT_OK to the caller and closes the screen.
     */
    private DialogInterface.OnClickListener onResultDialogListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    ActDashibaoshi.this.finish();
                }
            };
    /**
     * Reads the enable flag from the circle view's tag; a missing tag counts as enabled. onCreate
     * sets it to true.
     */
    private boolean isEggEnabled(){
        View enableCircle = findViewById(R.id.dashibaoshi_pay_enable_egg);
        // tag 2131363625 holds whether eggs may be used
        Boolean enabled = (Boolean)enableCircle.getTag(2131363625);
        if (enabled == null)return true;
        return enabled;
    }

    /**
     * Recomputes the egg deduction and pay amount from eggState and the session user. For example,
     * price "30" with egg "12" and useEgg on gives selectedCount -12, payPrice 18 and a remaining
     * 0; with egg "50" it gives -30, pay 0 and remaining 20. With no session user, the egg views
     * are left as they are and the full price is shown.
     */
    private void refreshPriceView() {
        TextView selectEggCount = (TextView)findViewById(R.id.dashibaoshi_pay_selected_bao_count);
        TextView restEggCount = (TextView)findViewById(R.id.dashibaoshi_property_dabi_count);

        ImageView eggImage = (ImageView)findViewById(R.id.dashibaoshi_pay_egg_image);
        int eggRestCount = 0;
        UserInfo2 u = UserSession.getCurrentUser();
        Integer requiredPayPrice = Integer.parseInt(eggState.price);
        int payPrice = requiredPayPrice;
        if (u!=null) {
            // An empty egg field counts as a zero balance.
            eggRestCount = (TextUtils.isEmpty(u.egg)?0:Integer.parseInt(u.egg));

            if(eggState.useEgg) {
                // Negative so the label reads as a deduction and adding it to the price subtracts;
                // the balance can never cover more than the price.
                int selectedCount = -Math.min(eggRestCount,requiredPayPrice);
                payPrice = requiredPayPrice+selectedCount;
                selectEggCount.setText(""+selectedCount);
                restEggCount.setText(""+(eggRestCount+selectedCount));
                eggImage.setImageResource(R.drawable.xuanze_shi);
            } else {
                selectEggCount.setText("0");
                restEggCount.setText(""+(eggRestCount));
                eggImage.setImageResource(R.drawable.xuanze_fang);
            }
        }
        Button payButton = (Button)findViewById(R.id.dashibaoshi_paybutton);
        payButton.setText(getString(R.string.missyao_pay_button_text,""+payPrice));
    }
    /**
     * Only a RESULT_OK from request 1 shows the success dialog; a cancelled payment changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK&&requestCode ==1){
            Bundle extra = data.getExtras();
            extra.getString("type");
            DialogUtils.showTextOneButtonDialog(this, R.string.dialog_default_title
                    ,getString(R.string.ordersuccessful_tip),R.string.ordersuccessful_title,onResultDialogListener);
        }
    }

    /**
     * Builds the screen, wires the title, list, pay, egg-enable and agreement listeners, and
     * finally posts message 4 to load prices.
     */
    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashibaoshi);
        TextView tvTitle = (TextView)findViewById(R.id.text_title_title);
        tvTitle.setText(R.string.user_menu_dashibaoshi);
        findViewById(R.id.btn_title_return).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ActDashibaoshi.this.finish();
            }
        });
        // Must precede both the listeners that start worker threads and the message 4 posted at
        // the end.
        handler = new DashibaoshiHandler(this);
        findViewById(R.id.btn_property_dashi).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Long ts = (Long)view.getTag(2131363627);
                // Same debounce as the egg toggle, but with an 800 ms window.
                if (ts!=null && System.currentTimeMillis()-ts<=800) return;

                view.setTag(2131363627,System.currentTimeMillis());
                Intent intent = new Intent();
                intent.setClass(ActDashibaoshi.this, ActDashiListForNotify.class);
                // The list screen is opened with showBaoyue set to false.
                intent.putExtra("showBaoyue",false);
                ActDashibaoshi.this.startActivity(intent);

            }
        });
        // Created before the egg listener is attached and before prices arrive, since both read
        // it.
        eggState = new EggState();
        findViewById(2131363889).setOnClickListener(onEggClickListener);
        findViewById(R.id.dashibaoshi_paybutton).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Long ts = (Long)view.getTag(2131363627);
                if (ts!=null && System.currentTimeMillis()-ts<=800) return;

                view.setTag(2131363627,System.currentTimeMillis());

                // Checks run in order: an item must be chosen, the egg switch must be enabled, and
                // only then is login checked.
                if (TextUtils.isEmpty(eggState.itemId)) {
                    ToastUtil.showToastText(ActDashibaoshi.this, getString(R.string.choose_dashi_desc));
                } else if(!isEggEnabled()){
                    ToastUtil.showToastResId(ActDashibaoshi.this, R.string.missyao_disable_egg_desc);
                } else {

                    if (UserSession.isLoggedIn()) {
                        startPurchase();
                    } else {
                        // A logged-out user is offered ActLogin, and cancelling does nothing; the
                        // purchase is not resumed after login, so the user must tap again.
                        DialogUtils.showResTwoButtonDialog(ActDashibaoshi.this,R.string.dialog_default_title
                                ,R.string.pay_need_login_first,R.string.pay_goto_login,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(ActDashibaoshi.this, ActLogin.class);
                                        startActivity(intent);
                                    }
                                }
                                ,R.string.dialog_button_cancel,null);
                    }

                }
            }
        });
        View enableCircle = findViewById(R.id.dashibaoshi_pay_enable_egg);
        // Starts enabled, so isEggEnabled returns true until the circle is tapped.
        enableCircle.setTag(2131363625,true);
        enableCircle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Long ts = (Long)view.getTag(2131363627);
                if (ts!=null && System.currentTimeMillis()-ts<=800) return;

                view.setTag(2131363627,System.currentTimeMillis());

                // A null or true tag becomes false and a false tag becomes true, swapping the
                // image to match.
                Boolean enabled = (Boolean)view.getTag(2131363625);
                if (enabled!=null&&!enabled) {
                    view.setTag(2131363625,true);
                    ((ImageView)view).setImageResource(R.drawable.shi);
                }else {
                    view.setTag(2131363625,false);
                    ((ImageView)view).setImageResource(R.drawable.fei);
                }

            }
        });

        TextView agree = (TextView) findViewById(R.id.missyao_agree_text);
        String txtAgree =getString(R.string.missyao_agree_desc);
        SpannableString stylesp = new SpannableString(txtAgree);
        // Assumes the link text occurs inside the agreement text. For example, with the link at
        // index 5 and length 4, characters 5 to 8 are coloured.
        int startInd = txtAgree.indexOf(getString(R.string.missyao_agree_link));
        int len= getString(R.string.missyao_agree_link).length();
        int endInd = startInd+len;
        stylesp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextFourth))
                , startInd, endInd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agree.setText(stylesp);
        agree.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Long ts = (Long)view.getTag(2131363627);
                if (ts!=null && System.currentTimeMillis()-ts<=800) return;

                view.setTag(2131363627,System.currentTimeMillis());
                Intent intent = new Intent();
                intent.setClass(ActDashibaoshi.this, ActWebView.class);
                // Appends the session user id as the upk query parameter.
                String url = getString(R.string.missyao_protocol_url)+"?upk="+UserSession.getUserId();
                intent.putExtra("url",url);
                intent.putExtra("title",getString(2131756217));
                ActDashibaoshi.this.startActivity(intent);


            }
        });
        // Handled after onCreate returns, on a later turn of the main loop, and starts the single
        // price fetch for this screen.
        handler.sendEmptyMessage(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this screen's tag to WebUtils when the screen pauses; onResume reports the same
        // tag on load.
        WebUtils.markClick(this, "dashibaoshi-ActDashibaoshi");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "dashibaoshi-ActDashibaoshi");

    }




    /**
     * Only type "2" entries set up the baoyue layout: its description, its balance line (hidden
     * when empty), its tag and its click listener. A later type "2" entry overwrites an earlier
     * one. It then selects the first visible layout by simulating a click, preferring baoyue.
     */
    private void showPriceItems(ArrayList<ChoosePriceItem> items){
        for (int i=0;i<items.size();i++) {
            ChoosePriceItem item = items.get(i);
            if ("2".equals(item.type)) {
                View itemBaoYue = findViewById(R.id.pay_layout_baoyue);
                itemBaoYue.setVisibility(View.VISIBLE);
                TextView classic = (TextView)itemBaoYue.findViewById(R.id.pay_price_desc_baoyue);

                TextView balance = (TextView)itemBaoYue.findViewById(R.id.pay_price_balance_desc_baoyue);
                classic.setText(item.classicDesc);
                if (TextUtils.isEmpty(item.balanceDesc)) {
                    balance.setVisibility(View.GONE);
                }else{
                    balance.setVisibility(View.VISIBLE);
                    balance.setText(getString(R.string.price_balance_prefix_text,item.balanceDesc));
                }
                itemBaoYue.setTag(item);
                itemBaoYue.setOnClickListener(onItemClickListener);
            }
        }

       if( findViewById(R.id.pay_layout_baoyue).getVisibility()  == View.VISIBLE) {
           findViewById(R.id.pay_layout_baoyue).performClick();
       } else if(findViewById(R.id.pay_layout_missyao).getVisibility()== View.VISIBLE){
           findViewById(R.id.pay_layout_missyao).performClick();
       }
    }
    /**
     * Runs on the main thread's looper and holds the activity weakly, so queued messages do not
     * keep a finished screen alive; messages arriving after it is collected are dropped.
     */
    static class DashibaoshiHandler extends Handler {
        WeakReference<ActDashibaoshi> activityRef;

        DashibaoshiHandler(ActDashibaoshi v) {
            activityRef = new WeakReference<ActDashibaoshi>(v);
        }
        @Override
        public void handleMessage(Message msg) {
            ActDashibaoshi activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 4:
                    // Starts the price fetch; the progress dialog shown there stays up until a
                    // result message dismisses it.
                    activity.startPriceFetch();
                    break;
                case 5:
                    ProgressDialogUtil.dismissProgressDialog();
                    // obj is the ArrayList that fetchPriceList built.
                    activity.showPriceItems((ArrayList<ChoosePriceItem>)msg.obj);
                    break;
                case 6:
                    ProgressDialogUtil.dismissProgressDialog();
                    if (msg.obj!=null){
                        ToastUtil.showToastText(activity, (String)msg.obj);
                    }else{
                        ToastUtil.showToastResId(activity, R.string.data_get_fail);
                    }


                    break;
                case 95:
                    if (msg.obj!=null) {
                        // ActPay is started before the progress dialog is dismissed; a null obj
                        // only dismisses the dialog.
                        activity.startPayActivity((SimpleItem)msg.obj);
                    }
                    ProgressDialogUtil.dismissProgressDialog();
                    break;
                case 93:
                    ProgressDialogUtil.dismissProgressDialog();
                    DialogUtils.showTextOneButtonDialog(activity, R.string.dialog_default_title
                            ,activity.getString(R.string.ordersuccessful_tip),R.string.ordersuccessful_title,activity.onResultDialogListener);
                    break;
                case 118:
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.showToastText(activity, (String)msg.obj);
                    break;
                case 119:
                    ProgressDialogUtil.dismissProgressDialog();
                    // Passes the whole message, whose obj holds the server or default login text,
                    // to UserSession.logoutWithDialog.
                    UserSession.logoutWithDialog(activity,msg);
                    break;
                default:
                    break;
            }
        }
    }
}
