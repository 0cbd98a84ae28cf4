/*
 * Sells recharge amounts in two steps. First it fetches the priced items from the server and shows
 * one row per item, plus a last row where the user types a custom amount. When a buy button is
 * pressed, the chosen count is sent to the server, and the order that comes back opens ActPay.
 * Network calls run on plain threads and report back only by numbered messages to messageHandler,
 * which does all the UI work on the main thread. Purchases are blocked while the agree image's tag
 * is false. selectedItem must exist before the custom row is built.
 */
package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.SimpleItem;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActRecharge extends BaseActvity {

	/**
	 * Request code for ActPay. onActivityResult reacts only when this code comes back with
	 * RESULT_OK.
	 */
	private static final int REQUEST_PAY = 1;

	/**
	 * Created as a field initialiser on the main thread, so it runs on the main looper. Codes: 4
	 * starts a load, 5 delivers the item list, 6 ends a load or submit and toasts obj if any, 92
	 * submits obj as a count, 94 means the submit threw, 95 opens payment for obj, 118 toasts obj,
	 * and 119 logs out.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message mesg) {
			switch (mesg.what) {
				case 4: {
					ProgressDialogUtil.showProgressDialog(ActRecharge.this, R.string.progress_loading_title,
							R.string.progress_loading_message);
					// The load runs on a worker thread, and its outcome returns as message 5, 6,
					// 118 or 119.
					loadItemsAsync();
				}
					break;
				case 5: {
					ProgressDialogUtil.dismissProgressDialog();
					if (mesg.obj != null) {
						// requestItems sends code 5 only with an ArrayList of RechargeItem, so the
						// unchecked cast holds.
						List<RechargeItem> items = (List<RechargeItem>) mesg.obj;
						showRechargeItems(items);
					}
				}
					break;
				case 6: {
					ProgressDialogUtil.dismissProgressDialog();
					// obj is null when the worker caught an exception, because it then sends an
					// empty 6. In that case only the dialog is dismissed.
					if (mesg.obj != null) {
						ToastUtil.showToastText(ActRecharge.this, (String) mesg.obj);
					}
				}
					break;
				case 92: {
					ProgressDialogUtil.showProgressDialog(ActRecharge.this, R.string.progress_loading_title,
							R.string.progress_loading_message);
					String count = (String) mesg.obj;
					// The dialog is shown on the main thread, and submitRecharge then moves the
					// network call to a worker thread.
					submitRecharge(count);
				}
					break;
				case 94: {
					ProgressDialogUtil.dismissProgressDialog();
					ToastUtil.showToastResId(ActRecharge.this, R.string.toast_submit_failed);

				}
					break;
				case 95: {
					ProgressDialogUtil.dismissProgressDialog();
					// obj is the SimpleItem that doRecharge filled from the order response.
					startPayActivity((SimpleItem) mesg.obj);
				}
					break;
				case 118: {
					ProgressDialogUtil.dismissProgressDialog();
					ToastUtil.showToastText(ActRecharge.this, (String) mesg.obj);
				}
					break;
				case 119: {
					ProgressDialogUtil.dismissProgressDialog();
					// The whole message, with the server's rspMsg or a default text in obj, is
					// handed over for the logout dialog.
					UserSession.logoutWithDialog(ActRecharge.this, mesg);
				}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Set by submitRecharge on the main thread and cleared by the worker once doRecharge returns.
	 * While it is true, further submits return at once.
	 */
	private boolean paying = false;

	/**
	 * Set and cleared inside the loader thread, so it blocks a new load only after that thread has
	 * begun running.
	 */
	private boolean loadingItems = false;

	/**
	 * Sent to ActPay as the "type" extra.
	 */
	String billType = "recharge";

	/**
	 * The custom-amount row, added last by showRechargeItems. amountWatcher writes the amount
	 * label into this row.
	 */
	View customView;
	/**
	 * Holds only the typed custom amount, as a string in itemCount. It is created once in
	 * onCreate. Fixed items are not stored here; their count comes from the button's tag.
	 */
	RechargeItem selectedItem;

	/**
	 * One priced entry parsed from the server's "data" array. Every field is a string, and a
	 * missing key gives "". This class reads only itemDesc, priceDesc and itemCount.
	 */
	private class RechargeItem {
		String itemId;
		String itemDesc;
		String discountDesc;
		String itemCount;
		String priceDesc;
		String saveDesc;
	}

	/**
	 * Rebuilds the table from scratch, adding one row per item in list order with the item set as
	 * its buy button's tag. The custom row is added last. An empty list leaves only the custom
	 * row.
	 */
	private void showRechargeItems(List<RechargeItem> items) {
		TableLayout tblPax = (TableLayout) findViewById(R.id.act_recharge_tbllist);
		tblPax.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < items.size(); i++) {
			View itemView = inflater.inflate(R.layout.dgjqxc_layout_recharge_item, tblPax, false);
			tblPax.addView(itemView);
			RechargeItem item = items.get(i);
			((TextView) itemView.findViewById(R.id.recharge_item_title)).setText(item.itemDesc);
			((TextView) itemView.findViewById(R.id.recharge_item_desc)).setText(item.priceDesc);
			Button btnItem = (Button) itemView.findViewById(R.id.btn_buy_item);
			btnItem.setTag(item);
			btnItem.setOnClickListener(itemClickListener);
		}
		View realCustomView = inflater.inflate(R.layout.dgjqxc_layout_recharge_custom_price, tblPax, false);
		// customView is reassigned on every rebuild, so the watcher and the click listener act on
		// the newest custom row.
		tblPax.addView(customView = realCustomView);
		EditText txtCustom = (EditText) customView.findViewById(R.id.txt_custom_count);
		txtCustom.addTextChangedListener(amountWatcher);
		Button btnCustom = (Button) customView.findViewById(R.id.btn_buy_item);
		btnCustom.setOnClickListener(customClickListener);
	}

	/**
	 * Reads the flag stored on the agree image. A missing tag counts as agreed, so only an
	 * explicit false blocks a purchase.
	 */
	private boolean isAgreed() {
		View imgAgree = findViewById(R.id.imgbtn_agree);
		Boolean agree = (Boolean) imgAgree.getTag(R.id.view_tag_agree);
		return (agree == null || agree);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Long val = (Long) v.getTag(R.id.view_tag_time);
			// Clicks within 800 ms of the last handled click on the same button are dropped.
			if (val == null || (System.currentTimeMillis() - val) > 800) {
				v.setTag(R.id.view_tag_time, System.currentTimeMillis());
				if (!isAgreed()) {
					ToastUtil.showToastText(ActRecharge.this, getString(R.string.no_agree_rechage_warning));
					return;
				}

				// The fixed item's count, not its id, is what gets submitted.
				RechargeItem item = (RechargeItem) v.getTag();
				Message mesg = Message.obtain();
				mesg.what = 92;
				mesg.obj = item.itemCount;
				messageHandler.sendMessage(mesg);
			}
		}
	};

	private View.OnClickListener customClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Long val = (Long) v.getTag(R.id.view_tag_time);
			if (val == null || (System.currentTimeMillis() - val) > 800) {
				v.setTag(R.id.view_tag_time, System.currentTimeMillis());
				if (!isAgreed()) {
					ToastUtil.showToastText(ActRecharge.this, getString(R.string.no_agree_rechage_warning));
					return;
				}
				// Rejects an empty amount or "0". The watcher turns cleared text into "0", so a
				// blank field is rejected here too.
				if (TextUtils.isEmpty(selectedItem.itemCount) || "0".equals(selectedItem.itemCount)) {
					ToastUtil.showToastResId(ActRecharge.this, R.string.custom_count_warning);
					return;
				}
				Message mesg = Message.obtain();
				mesg.what = 92;
				mesg.obj = selectedItem.itemCount;
				messageHandler.sendMessage(mesg);
			}
		}
	};

	private TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit overwrites itemCount with the raw text. Empty text becomes "0", so the
			// label then reads "0" followed by the gold unit.
			selectedItem.itemCount = s.toString();
			if (TextUtils.isEmpty(selectedItem.itemCount)) {
				selectedItem.itemCount = "0";
			}
			try {
				BigInteger num = new BigInteger(selectedItem.itemCount);
				// Amounts of 1000 or more are clamped to "999", so "1500" becomes "999" with a
				// toast. The listener is detached around setText, because setText would otherwise
				// re-enter afterTextChanged. If the text cannot be parsed as an integer, it is kept as
				// typed.
				if (num.compareTo(BigInteger.valueOf(1000)) >= 0) {
					EditText numView = (EditText) findViewById(R.id.txt_custom_count);
					numView.removeTextChangedListener(this);
					numView.setText("999");
					selectedItem.itemCount = "999";
					numView.addTextChangedListener(this);
					ToastUtil.showToastResId(ActRecharge.this, R.string.custom_count_warning2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((TextView) customView.findViewById(R.id.recharge_item_desc)).setText(selectedItem.itemCount
					+ getString(R.string.gold_unit));
		}
	};

	/**
	 * Joins the order id, price and item name on separate lines and skips the empty parts. For
	 * example, ("A1", "", "Gold") gives "A1\nGold". price and itemName must be non-null, since
	 * length() is called on both.
	 */
	public void showAlertDialog(String orderId, String price, String itemName) {
		String mesg = orderId;
		if (price.length() != 0) {
			mesg += "\n" + price;
		}
		if (itemName.length() != 0) {
			mesg += "\n" + itemName;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mesg);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Runs on the loader thread and reports only through messageHandler. It sends 118 when the
	 * response code is not "200", 119 when state is "-1", 5 with the parsed list when state is
	 * "1", and 6 for any other state or any exception.
	 */
	protected void requestItems() {

		try {
			ArrayList<RechargeItem> items = new ArrayList<RechargeItem>();
			JSONObject json = new JSONObject();
			json.put("upk", UserSession.getUserId());
			json.put("deviceType", "1");
			json.put("deviceId", DeviceUtils.getDeviceId(this));
			json.put("token", UserSession.getToken());
			// The body carries the user id, device type "1", the device id and the session token.
			JSONObject retJson = HttpClient.request(ApiEndpoints.getRechargePriceUrl(), "POST", json);
			if (!"200".equals(JsonUtil.getStringOrDefault(retJson, "code", "-1"))) {
				//http error
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.http_error);
				messageHandler.sendMessage(msg);
				return;
			}
			// The payload is a JSON string stored under "ret" and is parsed a second time. If
			// "ret" is missing, "{}" gives an empty body whose state defaults to "0", so the code
			// falls to the final branch.
			JSONObject bodyJson = new JSONObject(JsonUtil.getStringOrDefault(retJson, "ret", "{}"));
			String status = JsonUtil.getStringOrDefault(bodyJson, "state", "0");
			if ("-1".equals(status)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(bodyJson, "rspMsg", getString(R.string.defalut_error));
				messageHandler.sendMessage(msg);
				return;
			} else if ("1".equals(status)) {
				// getJSONArray throws if "data" is absent, which lands in the catch and sends an
				// empty 6.
				JSONArray itemArr = bodyJson.getJSONArray("data");
				int len = itemArr.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemObj = itemArr.getJSONObject(i);
					RechargeItem item = new RechargeItem();
					item.itemId = JsonUtil.getStringOrDefault(itemObj, "id", "");
					item.itemDesc = JsonUtil.getStringOrDefault(itemObj, "desc", "");
					item.discountDesc = JsonUtil.getStringOrDefault(itemObj, "discountDesc", "");
					item.itemCount = JsonUtil.getStringOrDefault(itemObj, "count", "");
					item.priceDesc = JsonUtil.getStringOrDefault(itemObj, "priceDesc", "");
					item.saveDesc = JsonUtil.getStringOrDefault(itemObj, "saveDesc", "");
					items.add(item);
				}
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = items;
				messageHandler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = 6;
				// Uses the server's rspMsg when present, otherwise a string resource referenced by
				// a literal numeric id.
				msg.obj = JsonUtil.getStringOrDefault(bodyJson, "rspMsg", getString(2131755803));
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// No text is attached, so the handler only dismisses the progress dialog.
			messageHandler.sendEmptyMessage(6);
		}
	}

	protected void loadItemsAsync() {
		// Returns without loading while an earlier loader thread is still running.
		if (loadingItems) {
			return;
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				loadingItems = true;
				requestItems();
				loadingItems = false;
			}
		};
		t.start();
	}

	/**
	 * Only a RESULT_OK under REQUEST_PAY matters. It is passed on to this screen's caller, and a
	 * success dialog is shown whose button closes the screen. Any other result leaves the screen
	 * open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_PAY: {
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					DialogUtils.showResOneButtonDialog(this, R.string.title_dialog, R.string.message_pay_result_success,
							R.string.btn_ok_title, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dgjqxc_act_recharge);
		TextView titleView = (TextView) findViewById(R.id.title_txt);
		AnalyticsEvents.reportSlot050(this);
		titleView.setText(R.string.title_recharge);
		findViewById(R.id.title_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_btn_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActRecharge.this, ActWebView.class);
					intent.putExtra("url", getString(R.string.url_rechage_introduce) + "?upk=" + UserSession.getUserId());
					intent.putExtra("title", getString(R.string.title_rechage_introduce));
					startActivity(intent);
				}
			}
		});

		// Starts as agreed, matching isAgreed's default for a missing tag.
		findViewById(R.id.imgbtn_agree).setTag(R.id.view_tag_agree, true);
		findViewById(R.id.imgbtn_agree).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 800) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Boolean agree = (Boolean) v.getTag(R.id.view_tag_agree);
					// Only an explicit false switches back to true. Both true and a missing tag
					// become false, and the icon changes to match.
					if (agree != null && !agree) {
						v.setTag(R.id.view_tag_agree, true);
						((ImageView) v).setImageResource(R.drawable.icon_ok);
					} else {
						v.setTag(R.id.view_tag_agree, false);
						((ImageView) v).setImageResource(R.drawable.icon_not_ok);
					}
				}
			}
		});

		//填写协议信息
		TextView txtTitle = (TextView) findViewById(R.id.txt_agree);
		String desc = getString(R.string.text_rechage_dingyuehetong);
		SpannableString sp = new SpannableString(desc);
		// Colours the first occurrence of the clickable phrase inside the full agreement sentence.
		// The span ends at the start index plus the phrase length.
		int indexStart = desc.indexOf(getString(R.string.text_rechage_dingyuehetong_custom));
		int indexEnd = indexStart + getString(R.string.text_rechage_dingyuehetong_custom).length();
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_highlight)), indexStart, indexEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(sp);
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 800) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActRecharge.this, ActWebView.class);
					intent.putExtra("url", getString(R.string.url_rechage_hetong) + "?upk=" + UserSession.getUserId());
					intent.putExtra("title", getString(R.string.text_rechage_dingyuehetong_custom));
					startActivity(intent);
				}
			}
		});

		// Online config flags, read once here, show or hide the VIP and dashibaoshi buttons. Their
		// click listeners are attached either way.
		if (OnlineConfig.isDiamondAndroidEnabled()) {
			findViewById(R.id.btn_vip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_vip).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_vip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 800) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent itent = new Intent();
					itent.setClass(ActRecharge.this, ActBeVip.class);
					startActivity(itent);
				}
			}
		});
		if (OnlineConfig.isDsbyEnabled()) {
			findViewById(R.id.btn_dashibaoshi).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_dashibaoshi).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_dashibaoshi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 800) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent itent = new Intent();
					itent.setClass(ActRecharge.this, ActDashibaoshi.class);
					startActivity(itent);
				}
			}
		});
		// Must come before message 4, because the custom row built after loading attaches
		// amountWatcher and customClickListener, and both dereference selectedItem.
		selectedItem = new RechargeItem();
		messageHandler.sendEmptyMessage(4);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog still showing, for example when the screen closes while a
		// load or submit is running.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "recharge-ActRecharge");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "recharge-ActRecharge");
	}

	/**
	 * The flag is set before the thread starts, so a second tap that gets through the debounce
	 * before the first submit finishes is dropped.
	 */
	protected void submitRecharge(final String count) {
		if (paying) {
			return;
		}
		paying = true;
		Thread t = new Thread() {
			@Override
			public void run() {
				doRecharge(count);
				paying = false;
			}
		};
		t.start();
	}

	/**
	 * Runs on the submit thread. It sends the same fields as requestItems plus count, and the
	 * status branches map to messages the same way. On state "1" the order fields are packed into
	 * SimpleItem's fields (aid into title, needPay into subtitle, desc into iconUrl) and sent as
	 * 95. Any exception sends 94.
	 */
	protected void doRecharge(String count) {

		try {
			JSONObject json = new JSONObject();
			json.put("upk", UserSession.getUserId());
			json.put("deviceType", "1");
			json.put("deviceId", DeviceUtils.getDeviceId(this));
			json.put("token", UserSession.getToken());
			json.put("count", count);
			JSONObject retJson = HttpClient.request(ApiEndpoints.buyRechargeUrl(), "POST", json);
			if (!"200".equals(JsonUtil.getStringOrDefault(retJson, "code", "-1"))) {
				//http error
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.http_error);
				messageHandler.sendMessage(msg);
				return;
			}
			JSONObject bodyJson = new JSONObject(JsonUtil.getStringOrDefault(retJson, "ret", "{}"));
			String status = JsonUtil.getStringOrDefault(bodyJson, "state", "0");
			if ("-1".equals(status)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonUtil.getStringOrDefault(bodyJson, "rspMsg", getString(R.string.defalut_error));
				messageHandler.sendMessage(msg);
				return;
			} else if ("1".equals(status)) {
				SimpleItem item = new SimpleItem();
				item.title = JsonUtil.getStringOrDefault(bodyJson, "aid", "");
				item.subtitle = JsonUtil.getStringOrDefault(bodyJson, "needPay", "");
				item.iconUrl = JsonUtil.getStringOrDefault(bodyJson, "desc", "");
				Message msg = Message.obtain();
				msg.what = 95;
				msg.arg1 = 0;
				msg.obj = item;
				messageHandler.sendMessage(msg);
				return;
			} else {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = JsonUtil.getStringOrDefault(bodyJson, "rspMsg", getString(2131755803));
				messageHandler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageHandler.sendEmptyMessage(94);
		}
	}

	/**
	 * Hands the order to ActPay as a Serializable extra under "billrequestbean", with type
	 * "recharge". The payment result comes back to onActivityResult under REQUEST_PAY.
	 */
	private void startPayActivity(SimpleItem item) {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("billrequestbean", item);
		bundle.putString("type", billType + "");
		i.putExtras(bundle);
		i.setClass(this, ActPay.class);
		startActivityForResult(i, REQUEST_PAY);
	}
}
