/*
 * Shows a first-run guide as a pager of five full-screen images. The image set is chosen from the
 * screen height ratio, and a row of dots and a skip button follow the current page. The skip
 * button appears only on the last page; it stores the app version and closes the guide, while the
 * back key does nothing here. The screen also requests permissions when it opens, and when write
 * storage is granted under request code 123 it runs a one-line database query on a worker thread.
 */
package com.talvator.dgjqxc.act;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.PermissionUtil;
import com.talvator.common.utils.SystemPrefs;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;

import java.util.ArrayList;

//新手引导页
public class ActGuide extends BaseActvity {

	private ArrayList<View> pageViews;
	private ImageView[] dots; // 小圆点

	/**
	 * Each theme lists five pages; the arrays must keep equal lengths because the page count and
	 * dot count both come from the chosen array.
	 */
	private int[] theme13Images = {
			R.drawable.guide_13_0,
			R.drawable.guide_13_1,
			R.drawable.guide_13_2,
			R.drawable.guide_13_3,
			R.drawable.guide_13_4
	};
	private int[] theme15Images = {
			R.drawable.guide_15_0,
			R.drawable.guide_15_1,
			R.drawable.guide_15_2,
			R.drawable.guide_15_3,
			R.drawable.guide_15_4
	};
	private int[] theme16Images = {
			R.drawable.guide_16_0,
			R.drawable.guide_16_1,
			R.drawable.guide_16_2,
			R.drawable.guide_16_3,
			R.drawable.guide_16_4
	};
	private int[] theme17Images = {
			R.drawable.guide_17_0,
			R.drawable.guide_17_1,
			R.drawable.guide_17_2,
			R.drawable.guide_17_3,
			R.drawable.guide_17_4
	};
	private int[] theme18Images = {
			R.drawable.guide_18_0,
			R.drawable.guide_18_1,
			R.drawable.guide_18_2,
			R.drawable.guide_18_3,
			R.drawable.guide_18_4
	};
	/**
	 * Used when the ratio string matches none of the checks in onCreate.
	 */
	private int[] selectedImages = theme18Images; // 默认值是theme18Images
	private int[] dotDrawables = {R.drawable.guide_indicator_normal, R.drawable.guide_indicator_active};

	/**
	 * With five pages, the skip button shows only at position 4.
	 */
	protected void updateSkipButton(int position) {
		View skipButton = findViewById(R.id.btnSkip);
		if (position == pageViews.size() - 1) {
			skipButton.setVisibility(View.VISIBLE);
		} else {
			skipButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets every dot, then highlights the one at position, which must be below dots.length.
	 */
	protected void updateDotIndicator(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(dotDrawables[0]);
		}
		dots[position].setImageResource(dotDrawables[1]);
	}
    /**
     * Returning false for back without calling super stops the back key from closing the guide;
     * other keys keep the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //如果点击了返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        //其他的执行正常逻辑
        return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);

		PermissionUtil.requestPermissions(this);

		findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the current app version under the key AppStarter reads, and then closes the guide.
				SystemPrefs.putSystemString(getResources().getString(R.string.preference_app_version),
						getResources().getString(R.string.app_version));
				finish();
			}
		});

		// Removes dots from the formatted ratio, so a value such as "1.7" compares as "17".
		String res = AppPreferences.getScreenResolution().formatHeightRatio().replace(".", "");
		// The checks are independent, but at most one can match because the strings differ.
		if ("13".equals(res)) {
			selectedImages = theme13Images;
		}
		if ("15".equals(res)) {
			selectedImages = theme15Images;
		}
		if ("16".equals(res)) {
			selectedImages = theme16Images;
		}
		if ("17".equals(res)) {
			selectedImages = theme17Images;
		}
		if ("18".equals(res)) {
			selectedImages = theme18Images;
		}

		ViewPager pager = findViewById(R.id.vpGuide);
		pageViews = new ArrayList<>();
		// One FIT_XY ImageView per image, built once and reused by the pager adapter.
		for (int i = 0; i < selectedImages.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(selectedImages[i]);
			pageViews.add(iv);
		}
		pager.setAdapter(new GuidePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				updateDotIndicator(position);
				updateSkipButton(position);
			}
		});

		// The dots use the same array length as the pages, so a pager position indexes both.
		dots = new ImageView[selectedImages.length];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// The margins are in pixels, since LayoutParams margins take raw pixel values.
		params.leftMargin = 10;
		params.rightMargin = 10;
		ViewGroup group = findViewById(R.id.indicatorBar);
		for (int i = 0; i < selectedImages.length; i++) {
			ImageView imageView = new ImageView(this);
			dots[i] = imageView;
			dots[i].setImageResource(dotDrawables[0]);
			if (i == 0) { //默认选中第一张图片
				dots[i].setImageResource(dotDrawables[1]);
			}
			group.addView(imageView, params);
		}
		pager.setCurrentItem(0);
		// Sets the skip button for page 0 directly, since the listener is not called for the
		// starting page.
		updateSkipButton(0);
	}

	/**
	 * Serves the prebuilt page views. getCount equals the list size, so position % size always
	 * returns position unchanged.
	 */
	public class GuidePagerAdapter extends PagerAdapter {
		private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		@Override
		public void destroyItem(View container, int position, Object object) {
			int size = pageViews.size();
			((ViewPager) container).removeView(pageViews.get(position % size));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key, as instantiateItem returns the view it added.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			int size = pageViews.size();
			((ViewPager) container).addView(pageViews.get(position % size),
					layoutParams);
			return pageViews.get(position % size);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "guide-ActGuide");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Acts only on request code 123, and only once write storage is found granted; the loop
		// returns after starting the query.
		if (requestCode == 123) {
			for (int i = 0; i < permissions.length; i++) {
				if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						new Thread(){
							public void run() {
								DbManager manager = DbManager.getInstance();
								try {
									// A trivial query run through DbManager.getInstance on a
									// worker thread; any failure is only printed.
									manager.rawQuery("SELECT 1;");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						return;
					}
				}
			}
		}
	}

	/**
	 * Reports this page's label to WebUtils.markLoad when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "guide-ActGuide");
	}
}
