/*
 * Shows a menu of post types: four buttons open posting screens for a result, and two open a web
 * page in ActWebView with the user id added. Each posting screen gets the "title" extra this
 * screen was started with. When any posting screen returns, this screen closes. Only a RESULT_OK
 * from the Mianshen screen is passed back to this screen's caller. Every button ignores a click
 * that comes within 1000 ms of its last handled click.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvator.common.utils.PermissionUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.UserSession;

public class ActPostTypeSelect extends BaseActvity {

	/**
	 * The request codes let onActivityResult tell which post screen returned, though only
	 * REQUEST_MIANSHEN has its own case there.
	 */
	private static final int REQUEST_MIANSHEN = 0;

	private static final int REQUEST_TUGUI = 1;

	private static final int REQUEST_TUZHI = 2;

	private static final int REQUEST_LAOMUJI = 3;

	/**
	 * Replaced in onCreate by the launching intent's "title" extra, which is null if the launcher
	 * set none. It is then forwarded unchanged to every post screen.
	 */
	String title = "";

	private void openMianshenPost() {
		Intent intent = new Intent();
		intent.setClass(this, ActPostMianshen.class);
		intent.putExtra("title", title);
		// Started for a result so that onActivityResult runs, and closes this screen, when the
		// post screen returns.
		startActivityForResult(intent, REQUEST_MIANSHEN);
	}

	private void openLaomujiPost() {
		Intent intent = new Intent();
		intent.setClass(this, ActPostLaomuji.class);
		intent.putExtra("title", title);
		startActivityForResult(intent, REQUEST_LAOMUJI);
	}

	private void openTuguiPost() {
		Intent intent = new Intent();
		intent.setClass(this, ActPostTugui.class);
		intent.putExtra("title", title);
		startActivityForResult(intent, REQUEST_TUGUI);
	}

	private void openTuzhiPost() {
		Intent intent = new Intent();
		intent.setClass(this, ActPostTuzhi.class);
		intent.putExtra("title", title);
		startActivityForResult(intent, REQUEST_TUZHI);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning child closes this screen. Only a RESULT_OK from the Mianshen screen is
		// passed on as RESULT_OK. Results coming back under the other three codes are dropped.
		switch (requestCode) {
			case REQUEST_MIANSHEN: {
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
				}
				finish();
			}
				break;
			default:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dgjqxc_act_posttypeselect);
		Intent intent = getIntent();

		title = intent.getStringExtra("title");

		// Clicking this view, found by a literal numeric id, closes the screen without setting a
		// result.
		findViewById(2131362130).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.post_btn_laomuji).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click is handled only if this view has no stored timestamp or its last handled
				// click is more than 1000 ms old. For example, with a stamp at 5000, a click at
				// 5800 is ignored, and a click at 6100 opens the screen and restamps the view.
				// Every button here uses the same check.
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					openLaomujiPost();
				}
			}
		});
		findViewById(R.id.post_btn_mianshen).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					openMianshenPost();
				}
			}
		});
		findViewById(R.id.post_btn_tuzhi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					// Only the Tuzhi and Tugui buttons request permissions, and in both the post
					// screen is started in the same handler call right after the request.
					PermissionUtil.requestPermissions(ActPostTypeSelect.this);
					openTuzhiPost();
				}
			}
		});
		findViewById(R.id.post_btn_tugui).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					PermissionUtil.requestPermissions(ActPostTypeSelect.this);
					openTuguiPost();
				}
			}
		});
		findViewById(R.id.post_btn_xianxiank).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActPostTypeSelect.this, ActWebView.class);
					// The URL is the string resource followed by "?upk=" and the current user id.
					// Only this page also gets allowResetTitle set to true.
					intent.putExtra("url", getString(R.string.url_xianxiankan) + "?upk=" + UserSession.getUserId());
					intent.putExtra("title", getString(R.string.title_xianxiankan));
					intent.putExtra("allowResetTitle", true);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.post_btn_daoxiank).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Long val = (Long) v.getTag(R.id.view_tag_time);
				if (val == null || (System.currentTimeMillis() - val) > 1000) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActPostTypeSelect.this, ActWebView.class);
					intent.putExtra("url", getString(R.string.url_daoxiank) + "?upk=" + UserSession.getUserId());
					intent.putExtra("title", getString(R.string.title_daoxiank));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The same tag string goes to markClick on pause and to markLoad on resume, so each
		// visible period of the screen is bracketed by the pair.
		WebUtils.markClick(this, "fabiaoTypeSelect-ActPostTypeSelect");
	}

	@Override
	protected void onResume() {
		super.onResume();

		WebUtils.markLoad(this, "fabiaoTypeSelect-ActPostTypeSelect");
	}
}
