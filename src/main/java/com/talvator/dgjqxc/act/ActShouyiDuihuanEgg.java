/*
 * Lets the user exchange a whole-number part of an earnings balance loaded from the server.
 * onResume posts message 4 to EggHandler, which starts requestAccountInfo. Its worker runs
 * loadAccountInfo and posts message 5, whose balance is stored in amount and shown. The exchange
 * button checks the typed number against amount and asks for confirmation, then startExchange runs
 * exchange on a worker. The result comes back as 93, a success dialog that closes the screen, or
 * as an error code. Two volatile flags keep at most one account load and one exchange running at a
 * time.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.ShareInfo;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActShouyiDuihuanEgg extends BaseActvity {

	EggHandler handler;
	/**
	 * The exchangeable balance as the server's string. It is "0.00" until a load succeeds and is
	 * written only from message 5 on the main thread.
	 */
	String amount;

	/**
	 * Both flags are set on the main thread and cleared by their worker once its request returns.
	 */
	volatile boolean isLoadingAccount = false;
	private volatile boolean isExchanging = false;

	/**
	 * Only whole numbers above zero pass, and only up to the loaded amount. With amount "12.50", "12" passes,
	 * "13" fails, and "12.5" fails to parse and returns false.
	 */
	private boolean isValidAmount() {
		String inputAmount = ((EditText) findViewById(R.id.amountEdit)).getText().toString().trim();
		try {
			Integer input = Integer.parseInt(inputAmount);
			// The int is compared as a float with amount, which is read fresh each time. Before a
			// successful load, "0.00" rejects every input, and a non-numeric amount makes
			// parseFloat throw, so every input fails.
			return input > 0 && input <= Float.parseFloat(amount);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void updateAmountText() {
		((TextView) findViewById(R.id.amountView)).setText(getString(R.string.egg_amount_can_use, amount));
	}

	/**
	 * 进行兑换
	 */
	private void startExchange() {
		// A tap while an exchange is still running is dropped.
		if (!isExchanging) {
			isExchanging = true;
			// The text is read on the main thread, so the worker gets a fixed string taken at
			// confirmation time and not the one checked by isValidAmount.
			final String content = ((EditText) findViewById(R.id.amountEdit)).getText().toString().trim();
			new Thread() {
				public void run() {
					exchange(content);
					isExchanging = false;
				}
			}.start();
		}
	}

	/**
	 * 兑换请求
	 */
	private void exchange(String shouyi) {
		try {
			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(this));
			req.put("token", UserSession.getToken());
			// The trimmed text goes to the server as typed; it was checked as an integer only at
			// tap time.
			req.put("shouyi", shouyi);

			JSONObject ret = HttpClient.request(ApiEndpoints.setShouyiDuihuanUrl(), "POST", req);

			String code = JsonUtil.getStringOrDefault(ret, "code", "-1");
			if ("200".equals(code)) {
				JSONObject rsp = new JSONObject(JsonUtil.getStringOrDefault(ret, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(rsp, "state", "0");
				// On logout the server's rspMsg is used if present, with the local logout text as
				// fallback.
				if ("-1".equals(state)) {
					Message m = Message.obtain();
					m.what = 119;
					m.obj = JsonUtil.getStringOrDefault(rsp, "rspMsg", getString(R.string.logout_msg));
					handler.sendMessage(m);
				} else if ("1".equals(state)) {
					Message m = Message.obtain();
					// Success carries no data; the handler only shows the confirmation dialog.
					m.what = 93;
					handler.sendMessage(m);
				} else {
					Message m = Message.obtain();
					m.what = 94;
					String rspMsg = JsonUtil.getStringOrDefault(rsp, "rspMsg", getString(R.string.data_unknown_error));
					m.obj = rspMsg;
					handler.sendMessage(m);
				}
			} else {
				Message m = Message.obtain();
				m.what = 118;
				m.obj = getResources().getString(R.string.network_error);
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.what = 6;
			m.obj = getResources().getString(R.string.data_unknown_error);
			handler.sendMessage(m);
		}

	}

	/**
	 * 启动获取账户信息的线程
	 */
	private void requestAccountInfo() {

		// A second message 4 while a load is running, for example after a quick pause and resume,
		// starts no new request.
		if (!isLoadingAccount) {
			isLoadingAccount = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.app_name, R.string.dlg_brand_loading);
			new Thread() {
				public void run() {
					loadAccountInfo();
					isLoadingAccount = false;
				};
			}.start();
		}
	}

	/**
	 * 发送请求获取账户信息
	 */
	private void loadAccountInfo() {

		try {
			JSONObject req = new JSONObject();
			req.put("upk", UserSession.getUserId());
			req.put("deviceType", "1");
			req.put("deviceId", DeviceUtils.getDeviceId(this));
			req.put("token", UserSession.getToken());
			JSONObject ret = HttpClient.request(ApiEndpoints.getShouyiInfoUrl(), "POST", req);

			String code = JsonUtil.getStringOrDefault(ret, "code", "-1");
			if ("200".equals(code)) {
				JSONObject rsp = new JSONObject(JsonUtil.getStringOrDefault(ret, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(rsp, "state", "0");
				if ("-1".equals(state)) {
					Message m = Message.obtain();
					m.what = 119;
					String rspMsg = JsonUtil.getStringOrDefault(rsp, "rspMsg", getString(R.string.logout_msg));
					m.obj = rspMsg;
					handler.sendMessage(m);
				} else if ("1".equals(state)) {
					// ShareInfo only carries the values here: title holds current, subtitle
					// freeze, url withdrawaledAmount, imageUrl shiming and desc
					// canExchangeEggEarnings. In this file the handler reads only desc.
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.title = JsonUtil.getStringOrDefault(rsp, "current", "0.00");
					shareInfo.subtitle = JsonUtil.getStringOrDefault(rsp, "freeze", "0.00");
					shareInfo.url = JsonUtil.getStringOrDefault(rsp, "withdrawaledAmount", "0.00");
					shareInfo.imageUrl = JsonUtil.getStringOrDefault(rsp, "shiming", "0");
					shareInfo.desc = JsonUtil.getStringOrDefault(rsp, "canExchangeEggEarnings", "0");

					Message m = Message.obtain();
					m.what = 5;
					m.obj = shareInfo;
					handler.sendMessage(m);
				} else {
					Message m = Message.obtain();
					m.what = 6;
					String rspMsg = JsonUtil.getStringOrDefault(rsp, "rspMsg", getString(R.string.data_unknown_error));
					m.obj = rspMsg;
					handler.sendMessage(m);
				}
			} else {
				Message m = Message.obtain();
				m.what = 118;
				m.obj = getString(R.string.network_error);
				handler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = 6;
			m.obj = getString(R.string.data_unknown_error);
			handler.sendMessage(m);
		}
	}

	/**
	 * The weak reference lets a finished activity be collected; messages that arrive after that
	 * are ignored.
	 */
	private class EggHandler extends Handler {

		WeakReference<ActShouyiDuihuanEgg> wr;

		EggHandler(ActShouyiDuihuanEgg act) {
			wr = new WeakReference<ActShouyiDuihuanEgg>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			ActShouyiDuihuanEgg act = wr.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				if (msg.obj != null) {
					ToastUtil.showToastText(act, (String) msg.obj);
				}
				break;
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(act, msg);
				break;
			case 4:
					act.requestAccountInfo();
				break;
			case 5:
				ShareInfo shareInfo = (ShareInfo) msg.obj;
				if (shareInfo != null) {
					// desc holds canExchangeEggEarnings, which is "0" when the server leaves it
					// out.
					act.amount = shareInfo.desc;
					act.updateAmountText();
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 6:
				ProgressDialogUtil.dismissProgressDialog();
				if (msg.obj != null) {
					ToastUtil.showToastText(act, (String) msg.obj);
				}
				break;
			case 93:
				ProgressDialogUtil.dismissProgressDialog();
				// After a successful exchange, the dialog's button closes this screen.
				DialogUtils.showResOneButtonDialog(act, 2131755175, R.string.pay_eggexchange_succ,
						2131756760, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				break;
			case 94:
				ProgressDialogUtil.dismissProgressDialog();
				if (msg.obj != null)
					ToastUtil.showToastText(act, (String) msg.obj);
				break;
			}
		}
	}

	@Override
	protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_egg_exchange);

		// actionbar
		findViewById(R.id.actbarBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.actbarTxtTitle)).setText(R.string.egg_exchange);

		getIntent();
		amount = "0.00";
		((TextView) findViewById(R.id.amountView)).setText(getString(R.string.egg_amount_can_use, amount));

		findViewById(R.id.btnExchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ignore repeated taps within 800 ms
				Long last = (Long) v.getTag(R.id.tmTag);
				if (last == null || System.currentTimeMillis() - last > 800) {
					v.setTag(R.id.tmTag, System.currentTimeMillis());
					// Validation runs against the balance shown at tap time, before any
					// confirmation dialog.
					if (!isValidAmount()) {
						ToastUtil.showToastResId(ActShouyiDuihuanEgg.this, R.string.data_wrong_input);
						return;
					} else {
						DialogUtils.showResTwoButtonDialog(ActShouyiDuihuanEgg.this, 2131755175, R.string.egg_exchange_notify, R.string.dlg_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startExchange();
									}
								}, R.string.dlg_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								});
					}
				}
			}
		});

		// Sets the field to "0", which isValidAmount rejects because it needs a number above zero.
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.amountEdit)).setText("0");
			}
		});

		// Created at the end of onCreate, which is before onResume, its first user.
		handler = new EggHandler(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "duihuanEgg-ActShouyiDuihuanEgg");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "duihuanEgg-ActShouyiDuihuanEgg");
		// The balance is reloaded each time the screen returns to the foreground, so the shown
		// amount follows the server's current value.
		handler.sendEmptyMessage(4);
	}

}
