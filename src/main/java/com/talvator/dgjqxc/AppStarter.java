/*
 * Routes startup: it always starts ActMain, and also starts ActGuide when the version saved under
 * preference_app_version differs from the app_version string resource. ActGuide is started after
 * ActMain, so it is launched last, and then the router finishes itself.
 */
package com.talvator.dgjqxc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvator.common.utils.SystemPrefs;
import com.talvator.dgjqxc.act.ActGuide;
import com.talvator.dgjqxc.act.ActMain;

/**
 * 启动主界面，保存的版本与当前版本不同时再显示引导页
 */
public class AppStarter extends Activity {

	private void openGuide() {
		Intent intent = new Intent();
		intent.setClass(this, ActGuide.class);
		startActivity(intent);
	}

	private void openMain() {
		Intent intent = new Intent();
		intent.setClass(this, ActMain.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openMain();
		String value = SystemPrefs.getSystemString(getResources().getString(R.string.preference_app_version), "");
		String appVersion = getResources().getString(R.string.app_version);
		if (!appVersion.equals(value)) {
			openGuide();
		}
		// finish() keeps this routing activity out of the back stack.
		finish();
	}

}
