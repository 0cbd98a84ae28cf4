/*
 * Shows the live-broadcast screen: a back button, a channel row that opens a web page for a stored
 * URL, and a button that opens ActMedia. onCreate starts a worker thread that posts the user's id,
 * device and token to the lottery URL list endpoint. It stores the returned jcw, zgtcw and tx URLs
 * in AppPreferences, where openChannel later reads them. Each onResume hides the channel1 view and
 * asks OnlineConfig to refresh, saving its "direct" URL when non-empty.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.OnlineConfig;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ActZhiboList extends BaseActvity {
	/**
	 * Four display names filled in onCreate. openChannel indexes it by position, so only positions
	 * 0 to 3 are valid.
	 */
	private String[] titles = null;
	
	private void hideBadge() {
		final View view = findViewById(R.id.channel1);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Called only from the worker thread started in onCreate. A non-200 code leaves the stored
	 * URLs unchanged, each of jcw, zgtcw and tx is saved only when present and non-null, and any
	 * exception is printed and dropped.
	 */
	protected void fetchConfig() {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("upk", UserSession.getUserId());
			obj.put("deviceType", "1");
			final String deviceId = DeviceUtils.getDeviceId(this);
			obj.put("deviceId", deviceId);
			
			obj.put("token", UserSession.getToken());
			
			final JSONObject result = HttpClient.request(ApiEndpoints.getLotteryUrlListUrl(),
					"POST", obj);
			String oauth = JsonUtil.getStringOrDefault(result,
					"code", "-1");
			if (!"200".equals(oauth)) // 请求数据错误
			{
				
			}
			else {
				// 提取返回结果 ret数据项目
				final String ret = JsonUtil.getStringOrDefault(result, "ret",
						"{}");
				final JSONObject jsonobj = new JSONObject(ret);
				
				if (!jsonobj.isNull("result")) {
					final JSONObject ro = jsonobj.getJSONObject("result");
					if (!ro.isNull("jcw")) {
						final String url = ro.getString("jcw");
						AppPreferences.saveUrlZhiboJcw(url);
					}
					if (!ro.isNull("zgtcw")) {
						final String url = ro.getString("zgtcw");
						AppPreferences.saveUrlZhiboZgtcw(url);
					}
					if (!ro.isNull("tx")) {
						final String url = ro.getString("tx");
						AppPreferences.saveUrlZhiboTencent(url);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void openMedia() {
		Intent intent = new Intent();
		intent.setClass(this, ActMedia.class);
		startActivity(intent);
	}
	
	protected void openChannel(int position) {
		Intent intent = new Intent();
		String url = "";
		// Position 0 picks the jcw URL; 1 and every other value pick the zgtcw URL.
		switch (position) {
		case 0:
			url = AppPreferences.getUrlZhiboJcw();
			break;
		case 1:
		default:
			url = AppPreferences.getUrlZhiboZgtcw();
			break;
		}
		
		// titles[position] throws for any position outside 0 to 3, before the web screen starts.
		AnalyticsEvents.reportNameIndexed(this, titles[position], position);

		intent.setClass(this, ActWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", titles[position]);
		// The web screen gets this screen's title as its back label and is told not to use its
		// cache.
		intent.putExtra("back", getString(R.string.title_zhibo));
		intent.putExtra("useCache", false);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_zhibo_list);
		
		AnalyticsEvents.reportSlot013(this);
		
		final TextView tvTitle = ((TextView)findViewById(R.id.tv_title));
		tvTitle.setText(R.string.title_zhibo);
		
		final View viewBack = findViewById(R.id.viewBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titles = new String[] {
			getString(R.string.v_zhibo_jcw),
			getString(R.string.v_zhibo_zgtcw),
			getString(R.string.v_zhibo_txlc),
			getString(R.string.v_zhibo_txly)
		};
		
		final View Channel1 = findViewById(R.id.channel1);
		Channel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChannel(0); // 竞彩网转播
			}
		});
		
		final View Bt = findViewById(R.id.bt_go_media);
		Bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last opening time lives on the button's own tag, so taps within 1000 ms of
				// it are ignored; a missing tag means the first tap.
				final Long lastClickTime = (Long) v.getTag(R.id.tag_item);
				if (lastClickTime == null
						|| System.currentTimeMillis() - lastClickTime > 1000L) {
					v.setTag(R.id.tag_item, System.currentTimeMillis());
					openMedia();
				}
			}
		});
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				fetchConfig();
			}
		};
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "zhibo-ActZhiboList");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "zhibo-ActZhiboList");
		
		// Hides the channel1 view again on every resume.
		hideBadge();
		
		// 刷新直播地址
		OnlineConfig.fetchZhibo(this, new Runnable() {
			@Override
			public void run() {
				// 处理配置
				final JSONObject zhibo = OnlineConfig.getZhibo();
				try {
					final String direct = JsonUtil.getStringOrDefault(zhibo, "direct", "");
					if (!TextUtils.isEmpty(direct)) {
						AppPreferences.saveUrlZhiboDirect(direct);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
