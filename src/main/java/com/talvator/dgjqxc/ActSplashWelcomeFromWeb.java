/*
 * Shows a splash image in an ImageView built in code, chosen from the stored screen aspect ratio,
 * and opens AppStarter 1500 ms later. onCreate saves the display metrics, reads them back to pick
 * the logo, then sends message 31, which the handler turns into openStarter. The back key is
 * swallowed while it waits, and onDestroy removes the pending message.
 */
package com.talvator.dgjqxc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.talvator.common.utils.WebUtils;
import com.talvator.lottery.biz.AppPreferences;

/**
 * 欢迎页面
 */
public class ActSplashWelcomeFromWeb extends Activity {
	private int logo13 = R.drawable.splashlogo13;
	private int logo15 = R.drawable.splashlogo15;
	private int logo16 = R.drawable.splashlogo16;
	private int logo17 = R.drawable.splashlogo17;
	private int logo18 = R.drawable.splashlogo18;
	private int currentLogo = logo18;

	/**
	 * Only message 31 is handled; it starts AppStarter and finishes this activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 启动主程序
			case 31:
				openStarter();
				break;
			}
		}
	};

	private void applyScreenMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPix = metric.widthPixels, heightPix = metric.heightPixels;
		float density = metric.density;
		if (widthPix > 0 && heightPix > 0) {
			AppPreferences.saveScreenResolution(widthPix, heightPix, density);
		}
	}

	protected void openStarter() {
		Intent intent = new Intent();
		intent.setClass(this, AppStarter.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyScreenMetrics();

		String resolution = AppPreferences.getScreenResolution().formatHeightRatio();
		// For example, "1.6" becomes "16" and picks splashlogo16; strings that match none of the
		// keys keep splashlogo18.
		resolution = resolution.replace(".", "");
		if ("13".equals(resolution)) {
			currentLogo = logo13;
		}
		if ("15".equals(resolution)) {
			currentLogo = logo15;
		}
		if ("16".equals(resolution)) {
			currentLogo = logo16;
		}
		if ("17".equals(resolution)) {
			currentLogo = logo17;
		}
		if ("18".equals(resolution)) {
			currentLogo = logo18;
		}

		// No layout file is used: the ImageView itself is the whole content view.
		ImageView imageview = new ImageView(this);
		imageview.setImageResource(currentLogo);
		setContentView(imageview);
		handler.sendEmptyMessageDelayed(31, 1500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back returns false without calling super, so the default back handling is skipped
			// during the delay.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "welcome_fromWEB-ActSplashWelcome");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "welcome_fromWEB-ActSplashWelcome");
	}

	@Override
	protected void onDestroy() {
		// Removes the only message this class sends, so openStarter is not called after destroy.
		handler.removeMessages(31);
		super.onDestroy();
	}
}
