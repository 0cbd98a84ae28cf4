/*
 * Shows a seven-digit random number in a GuajiangTextView, drawn with a text colour and a cover
 * colour, and builds a new number each time the refresh button is pressed.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvator.common.components.GuajiangTextView;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;

import java.util.Date;
import java.util.Random;

public class ActGuajiang extends BaseActvity {

	private void refreshNumbers() {
		Random rand = new Random();    //实例化Random类
		// Seeded from the current time in milliseconds, so two refreshes within the same
		// millisecond give the same digits.
		rand.setSeed(new Date().getTime());
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < 7; ++i) {
			// nextInt can be negative, so the remainder lies between -9 and 9.
			int rdGet = rand.nextInt() % 10;
			// Adding 10 before the second % maps any remainder into 0..9; for example, -3 becomes
			// 7 and 4 stays 4.
			rdGet = (rdGet + 10) % 10;
			temp.append("" + rdGet);
		}

		GuajiangTextView view = findViewById(R.id.randomView);

		// Passes the header text, the digit string, the text colour and the cover colour to the
		// view.
		view.setContent(getResources().getString(R.string.txt_random_center_top),
				temp.toString(),
				getResources().getColor(R.color.txt_cr_random),
				getResources().getColor(R.color.txt_cr_random_cover));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guajiang);

		TextView titleTextView = findViewById(R.id.titleText);
		titleTextView.setText(R.string.txt_bottom_random);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button actionButton = findViewById(R.id.btnAction);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(getResources().getString(R.string.txt_refresh));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshNumbers();
			}
		});

		// Fills in the first number as soon as the screen opens.
		refreshNumbers();
	}


	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "guajiang-ActGuajiang");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "guajiang-ActGuajiang");
	}
}
