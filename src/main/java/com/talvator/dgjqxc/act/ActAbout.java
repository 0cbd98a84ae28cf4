/*
 * Shows the about screen with the app name and version, and opens ActWebView on the regulation
 * page when that row is tapped. The back row closes the screen, and each resume and pause is
 * reported through WebUtils under the same page key.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.UserSession;

public class ActAbout  extends BaseActvity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.account_about);
		
		View backBtnLay = findViewById(R.id.back_btn_lay);
		backBtnLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		View regulationBtnLay = findViewById(R.id.regulation_btn_lay);
		regulationBtnLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The user id goes after "?upk=", so the regulation URL resource must carry no
				// query of its own for the result to stay a single query string.
				intent.putExtra("url", getString(R.string.url_regulation) + "?upk=" + UserSession.getUserId());
				intent.putExtra("title", getString(R.string.regulation));
				intent.putExtra("back", getString(R.string.account_about));
				intent.setClass(ActAbout.this, ActWebView.class);
				startActivity(intent);
			}
		});
		
		TextView appNameText = (TextView)findViewById(R.id.app_name);
		// The header joins the app name, a space, "V" and the version name, so a version name of
		// 1.2 shows as "<app name> V1.2".
		appNameText.setText(getString(R.string.app_name) + " V" + DeviceUtils.getVersionName(getApplication()));
		
		TextView appVersionText = (TextView)findViewById(R.id.app_version);
		appVersionText.setText(DeviceUtils.getVersionName(getApplication()) + "");
	}
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "about-ActAbout");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "about-ActAbout");
	}
}
