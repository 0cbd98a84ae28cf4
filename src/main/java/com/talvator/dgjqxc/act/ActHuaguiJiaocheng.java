/*
 * Shows a help screen with two rows, each opening ActWebView with a URL from string resources plus
 * the user id as upk, and its own title. Each row ignores taps that come within one second of its
 * last accepted tap.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.UserSession;

public class ActHuaguiJiaocheng extends BaseActvity {

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_huagui_jiaocheng);

		((TextView) findViewById(R.id.titleText)).setText(R.string.txt_btn_intr);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.linHuaguiTips).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The view tag holds the time of the last accepted tap. For example, after a tap
				// at t, a tap at t+600 ms is ignored and a tap at t+1200 ms is accepted and
				// stored; a gap of exactly 1000 ms is also ignored.
				Long tag = (Long) view.getTag(R.id.tag_last_click_time);
				if (tag == null || (System.currentTimeMillis() - tag) > 1000) {
					view.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
				} else {
					return;
				}
				Intent i = new Intent();
				i.setClass(ActHuaguiJiaocheng.this, ActWebView.class);
				// The user id is appended as the upk query parameter.
				String url = getString(R.string.url_intro_drop_egg)
						+ "?upk=" + UserSession.getUserId();
				i.putExtra("url", url);
				i.putExtra("title", getString(R.string.txt_title_huagui_guide));
				startActivity(i);
			}
		});

		// Uses the same debounce, but the tag lives on this row's view, so the two rows are timed
		// independently.
		findViewById(R.id.linProfile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Long tag = (Long) view.getTag(R.id.tag_last_click_time);
				if (tag == null || (System.currentTimeMillis() - tag) > 1000) {
					view.setTag(R.id.tag_last_click_time, System.currentTimeMillis());
				} else {
					return;
				}
				Intent i = new Intent();
				i.setClass(ActHuaguiJiaocheng.this, ActWebView.class);
				String url = getString(R.string.url_intro_profile) + "?upk=" + UserSession.getUserId();
				i.putExtra("url", url);
				i.putExtra("title", getString(R.string.txt_title_intro));
				startActivity(i);
			}
		});
	}

	/**
	 * Reports this page's label to WebUtils.markClick when the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "jiaocheng-ActHuaguiJiaocheng");
	}

	/**
	 * Reports the same label to WebUtils.markLoad when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "jiaocheng-ActHuaguiJiaocheng");
	}
}
