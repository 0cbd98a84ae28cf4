/*
 * Shows a full-screen splash image chosen from the stored screen aspect ratio, then after a
 * delayed handler message hands off to AppStarter, or to AppStarter plus ActShowBrand. onCreate
 * saves the display metrics to AppPreferences and reads them back to pick the logo. It then
 * inflates the layout and starts SplashLoadTask, whose onPostExecute sends message 31 or 96 to the
 * handler with a 1200 ms delay. The handler saves the metrics again and launches the next screens.
 * The skip button and onDestroy cancel pending messages so the splash does not navigate twice or
 * after it is gone.
 */
package com.talvator.dgjqxc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.dgjqxc.act.ActShowBrand;
import com.talvator.lottery.bean.AdItem;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.OnlineConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class ActSplashWelcome extends Activity {
	/**
	 * Text for the update dialogs; onCreate sets it to the default tip, and checkUpdate overwrites
	 * it from the online desc field.
	 */
	private String message = null;
	TextView skipButton;
	ImageView logoView;
	private boolean backBlocked = false;
	private int logo13 = R.drawable.splashlogo13;
	private int logo15 = R.drawable.splashlogo15;
	private int logo16 = R.drawable.splashlogo16;
	private int logo17 = R.drawable.splashlogo17;
	private int logo18 = R.drawable.splashlogo18;
	/**
	 * Fallback logo, kept when the aspect-ratio string matches none of 13, 15, 16, 17 or 18.
	 */
	private int currentLogo = logo18;

	/**
	 * Runs on the main thread: 31 opens only AppStarter, and 96 opens AppStarter followed by the
	 * brand page; both refresh the saved screen metrics first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 启动主程序
				case 31:
					applyScreenMetrics();
					openStarter();
					break;
				// 启动主程序 并且 启动广告页
				case 96:
					applyScreenMetrics();
					openBrandThenStarter();
					break;
			}
		}
	};

	/**
	 * Posted by the skip button, so navigation still goes through the handler queue on the main
	 * thread.
	 */
	private Runnable skipAction = new Runnable() {
		public void run() {
			openStarter();
		}
	};

	// 检查更新
	private boolean checkUpdate() {
		// Starts true and becomes false once any rule demands an update; a JSONException leaves it
		// at whatever value it had reached.
		boolean isContinue = true;

		String updateUrl;
		int currVersion = DeviceUtils.getVersionCode(getApplication());
		JSONObject versionObj = OnlineConfig.getVersionSetting();
		try {
			updateUrl = JsonUtil.getStringOrDefault(versionObj, "url", "");
			// A desc that is present but empty falls back to the default tip, so the dialog does
			// not show a blank message.
			if (!versionObj.isNull("desc")) {
				message = versionObj.getString("desc");
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.tip_check_update_default);
				}
			}
			if (!versionObj.isNull("minVersion")) {
				// Example: an installed version code of 20 with minVersion "21" shows the dialog
				// and stops startup from continuing.
				if (currVersion < Integer
						.parseInt(versionObj.get("minVersion").toString())) {
					showUpdateDialog(updateUrl);
					isContinue = false;
				}
			}
			// Returning here avoids a second dialog when minVersion already blocked startup, and
			// skips the list when forceVersions is absent.
			if (!isContinue || versionObj.isNull("forceVersions"))
				return isContinue;
			// forceVersions is a comma-separated list compared as exact strings, e.g. "15,18"
			// blocks version codes 15 and 18 but not 16; spaces are not trimmed, so " 18" would
			// not match.
			String[] forceVersions = versionObj.getString("forceVersions")
					.split(",");
			for (String ver : forceVersions) {
				if (ver.equals(String.valueOf(currVersion))) {
					showUpdateDialog(updateUrl);
					isContinue = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isContinue;
	}

	// 显示更新提示框
	private void showUpdateDialog(final String updateUrl) {
		// The progress dialog carries the same message as the choice dialog shown after it.
		ProgressDialogUtil.showProgressDialogWithMessage(this, R.string.check_update_title,
				message);

		// Without a download URL the positive button opens the app store page, otherwise it opens
		// the URL; either button ends with finish(), closing the splash.
		if (TextUtils.isEmpty(updateUrl)) {
			DialogUtils.showTextTwoButtonDialog(this, R.string.alert, message,
					R.string.check_update_goto_market,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openMarket();
							finish();
						}
					}, R.string.check_update_exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			DialogUtils.showTextTwoButtonDialog(this, R.string.alert, message,
					R.string.check_update_goto_market,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openDownloadUrl(updateUrl);
							finish();
						}
					}, R.string.check_update_exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}

	}

	private void applyScreenMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPix = metric.widthPixels, heightPix = metric.heightPixels;
		float density = metric.density;
		// Zero or negative sizes are not written, so a display that is not ready cannot overwrite
		// values saved earlier.
		if (widthPix > 0 && heightPix > 0) {
			AppPreferences.saveScreenResolution(widthPix, heightPix, density);
		}
	}

	private void openMarket() {
		// Store link built from this app's own package name.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A null from resolveActivity means no installed app handles the link, and startActivity
		// would then throw ActivityNotFoundException, so a toast and a dialog that finishes are
		// shown instead.
		if (null == intent.resolveActivity(getPackageManager())) {
			ToastUtil.showToastResId(this, R.string.error_platform);
			DialogUtils.showResOneButtonDialog(this, R.string.alert,
					R.string.error_platform, R.string.check_update_exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			startActivity(intent);
		}
	}

	protected void openDownloadUrl(String updateUrl) {
		Uri uri = Uri.parse(updateUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (null == intent.resolveActivity(getPackageManager())) {
			// The error text puts the URL into error_downlond_url as a format argument.
			DialogUtils.showTextOneButtonDialog(this, R.string.alert,
					getString(R.string.error_downlond_url, updateUrl),
					R.string.check_update_exit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			startActivity(intent);
		}
	}

	protected void openStarter() {
		Intent intent = new Intent();
		intent.setClass(this, AppStarter.class);
		startActivity(intent);
		// finish() removes the splash, so pressing back on the next screen does not return to it.
		finish();
	}

	protected void openBrandThenStarter() {
		Intent intent = new Intent();
		intent.setClass(this, AppStarter.class);
		startActivity(intent);

		// The brand page is started after AppStarter in the same call, and only then does the
		// splash finish.
		Intent brand = new Intent();
		brand.setClass(this, ActShowBrand.class);
		startActivity(brand);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the activity is not the root of its task, it finishes at once and builds no UI, so
		// a running app is shown instead of a second startup.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		message = getString(R.string.tip_check_update_default);

		// Metrics are saved before getScreenResolution is read below, so the logo choice reflects
		// this device.
		applyScreenMetrics();

		String resolution = AppPreferences.getScreenResolution().formatHeightRatio();
		// The dot is removed to compare against two-digit keys, e.g. a ratio string "1.7" becomes
		// "17" and selects splashlogo17.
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

		setContentView(R.layout.activity_act_splash_welcome);
		logoView = (ImageView) findViewById(R.id.imageView1);
		skipButton = (TextView) findViewById(R.id.btn_skip);
		logoView.setImageResource(currentLogo);
		// The button stays hidden but is still wired: removing message 31 first stops the delayed
		// launch from opening AppStarter a second time.
		skipButton.setVisibility(View.INVISIBLE);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeMessages(31);
				handler.post(skipAction);
			}
		});
		SplashLoadTask splashLoadTask = new SplashLoadTask();
		splashLoadTask.execute();
	}

	class SplashLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isGoon = false;
			return isGoon;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// For a true result the stored start-screen ad decides: types "1" and "2" send 96, any
			// other type sends 31, and a false result also sends 31, each after 1200 ms.
			if (result) {
				AdItem ad = AppPreferences.getStartScreenAd(ActSplashWelcome.this);
				if ("1".equals(ad.type)) {
					handler.sendEmptyMessageDelayed(96, 1200);
				} else if ("2".equals(ad.type)) {
					handler.sendEmptyMessageDelayed(96, 1200);
				} else {
					// 启动主程序
					handler.sendEmptyMessageDelayed(31, 1200);
				}
			} else {
				// 启动主程序
				handler.sendEmptyMessageDelayed(31, 1200);
			}
		}
	}

	/**
	 * Downloads url to the cache file that the given ImageCache maps for that URL; any exception
	 * is printed and the thread ends.
	 */
	class DownloadThread extends Thread {
		String url;
		String fileName;
		ImageCache loader;

		DownloadThread(String url, String name, ImageCache loader) {
			this.url = url;
			fileName = name;
			this.loader = loader;
		}

		@Override
		public void run() {
			try {
				HttpClient.download(url, fileName, loader.getCacheFile(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With backBlocked set, returning false skips super.onKeyDown, so the default back
		// handling does not run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!backBlocked) {

			} else {
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markShow(this, "welcome-ActSplashWelcome");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markRefresh(this, "welcome-ActSplashWelcome");
	}

	@Override
	protected void onDestroy() {
		// A null token clears every pending message and posted Runnable, so a delayed 31, 96 or
		// skipAction cannot start screens after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
