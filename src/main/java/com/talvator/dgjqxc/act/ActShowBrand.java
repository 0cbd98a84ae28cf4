/*
 * Shows a full-screen splash image chosen by the screen's height ratio and closes itself after
 * three seconds or when the skip text is tapped. onCreate schedules message 31 on BrandHandler.
 * The skip listener removes that pending message and posts skipRunnable instead, so both paths end
 * in skipToMain, which finishes the activity. The back key is swallowed, so the timer or the skip
 * text is the way out.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AdItem;
import com.talvator.lottery.biz.AppPreferences;

import java.lang.ref.WeakReference;

/**
 * 全屏显示品牌图片的界面
 */
public class ActShowBrand extends BaseActvity {
	private BrandHandler handler;

	TextView skipView;
	ImageView brandImage;

	AdItem brandConfig;
	
	/**
	 * splash18 is also the default when the ratio matches none of the checks below.
	 */
	private int brandImageRes13 = R.drawable.splash13, brandImageRes15 = R.drawable.splash15, brandImageRes16 = R.drawable.splash16,
			brandImageRes17 = R.drawable.splash17, brandImageRes18 = R.drawable.splash18, currentImageRes = R.drawable.splash18;

	private int delayMillis = 3000;
	
	private Runnable skipRunnable = new Runnable() {
		public void run() {
			skipToMain();
		}
	};

	protected void skipToMain() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		handler = new BrandHandler(this);
		brandConfig = AppPreferences.getStartScreenAd(this);

		setContentView(R.layout.act_brand_show);
		brandImage = (ImageView) findViewById(R.id.brandImage);
		skipView = (TextView) findViewById(R.id.skipView);

		// The dot is stripped from the formatted ratio, so a string such as "1.8" becomes "18" and
		// selects splash18; any other result keeps the default.
		String currentResolution = AppPreferences.getScreenResolution().formatHeightRatio().replace(".", "");
		if("13".equals(currentResolution)){
			currentImageRes = brandImageRes13;
		}
		if("15".equals(currentResolution)){
			currentImageRes = brandImageRes15;
		}
		if("16".equals(currentResolution)){
			currentImageRes = brandImageRes16;
		}
		if("17".equals(currentResolution)){
			currentImageRes = brandImageRes17;
		}
		if("18".equals(currentResolution)){
			currentImageRes = brandImageRes18;
		}
		brandImage.setImageResource(currentImageRes);
		

		skipView.setVisibility(View.VISIBLE);
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending 31 is removed first, so the timer cannot call skipToMain a second
				// time after a tap.
				handler.removeMessages(31);
				handler.post(skipRunnable);
			}
		});
		
		// Message 31 finishes the screen through skipToMain after delayMillis.
		handler.sendEmptyMessageDelayed(31, delayMillis);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without calling super, so the default back handling that
		// would finish the activity never starts.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markShow(this, "ad-ActShowBrand");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markRefresh(this, "ad-ActShowBrand");
	}

	/**
	 * Static, with a weak reference to the activity, so a delayed 31 that arrives after the
	 * activity is gone is dropped.
	 */
	private static class BrandHandler extends Handler {

		WeakReference<ActShowBrand> wr;

		public BrandHandler(ActShowBrand act) {
			wr = new WeakReference<ActShowBrand>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			ActShowBrand mAct = wr.get();
			if (mAct == null)
				return;
			switch (msg.what) {
			case 31:
				mAct.skipToMain();
				break;
			}
		}
	}

}
