/*
 * Shows a swipeable gallery of images whose numeric ids arrive as a string list in the launching
 * intent. onCreate builds one page layout per id up front, copies each image stream into the app
 * cache and has the image loader display the cached copy. When a page's image finishes,
 * LoadingHider hides that page's loading view. The adapter hands out these prebuilt layouts by
 * position, and onPageSelected keeps the "n/total" title in step.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvator.common.components.ScaleImageView;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.img.ImageUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActGalleryLocalExplore extends BaseActvity implements ViewPager.OnPageChangeListener {
	LayoutInflater inflater;
	private ViewPager viewPager;
	private ArrayList<LinearLayout> pageLayouts;
	ImageLoader imageLoader;
	private ExploreHandler handler;
	private ArrayList<String> ids;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_gallery_explore);
		handler = new ExploreHandler(this);
		inflater = LayoutInflater.from(ActGalleryLocalExplore.this);
		imageLoader = new ImageLoader(this, AppConstants.CacheType.APP_CACHE);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The intent must carry "ids", and each entry is later passed to Integer.parseInt, so each
		// must be a decimal integer string.
		ids = getIntent().getStringArrayListExtra("ids");
		int currentPage = 0;
		if (getIntent().hasExtra("currentPage")) {
			currentPage = getIntent().getIntExtra("currentPage", 0);
		}
		TextView titleTxt = (TextView) findViewById(R.id.menu_title);
		findViewById(R.id.top_menu_action).setBackgroundResource(R.color.header_footer);
		// This text is for the first page. The page listener is registered before setCurrentItem,
		// so starting on a later page can rewrite it through onPageSelected.
		titleTxt.setText("1/" + ids.size());
		titleTxt.setTextColor(getResources().getColor(R.color.white));
		((ImageView) findViewById(R.id.menu_left)).setImageResource(R.drawable.item_back_selector);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new BackClickListener(this));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pageLayouts = new ArrayList<LinearLayout>();
		// Every page is built here, so index i in pageLayouts matches index i in ids and the pager
		// position.
		for (int i = 0; i < ids.size(); i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.common_scale_image_view, viewPager, false);
			ScaleImageView imageView = (ScaleImageView) layout.findViewById(R.id.scaleImageView);
			pageLayouts.add(layout);
			InputStream imgStream = ImageStreamLoader.openStream(this, Integer.parseInt(ids.get(i)));
			// With no stream, nothing is displayed and the page keeps its loading view visible.
			if (imgStream != null) {
				String localUrl = ImageUtils.cacheStream(new ImageCache(this, AppConstants.CacheType.APP_CACHE), ids.get(i), imgStream);
				// LoadingHider captures the page index i, so the loader's callback hides the
				// loading view on this page only.
				imageLoader.display(localUrl, imageView, imageLoader.new DisplayOptions(R.drawable.loading, -1, -1, new LoadingHider(i)));
			}
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(ActGalleryLocalExplore.this);
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		TextView titleTxt = (TextView) findViewById(R.id.menu_title);
		// Positions are zero-based and the int addition runs before the string join, so position 2
		// of 5 pages shows "3/5".
		titleTxt.setText(arg0 + 1 + "/" + pageLayouts.size());
	}

	/** The title bar's back button. */
	static class BackClickListener implements View.OnClickListener {
		private final ActGalleryLocalExplore activity;

		BackClickListener(ActGalleryLocalExplore activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * Looks up its page in pageLayouts by position, so it relies on onCreate having filled that
	 * list before the callback runs.
	 */
	class LoadingHider implements Runnable {
		private int position;

		LoadingHider(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			LinearLayout layout = pageLayouts.get(position);
			layout.findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

	/**
	 * Pages are never inflated here; the same prebuilt layouts are added and removed by position.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageLayouts.size();
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageLayouts.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageLayouts.get(arg1), 0);
			// The layout itself is the key object, which is why isViewFromObject can compare by
			// identity.
			return pageLayouts.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private static class ExploreHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued, and
		 * handleMessage returns once it is gone.
		 */
		WeakReference<ActGalleryLocalExplore> activityRef;

		ExploreHandler(ActGalleryLocalExplore activity) {
			activityRef = new WeakReference<ActGalleryLocalExplore>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActGalleryLocalExplore mActivity = activityRef.get();
			if (mActivity == null) {
				return;
			}
			switch (msg.what) {

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The string tags this screen in the load mark, and onPause sends the same tag as a click
		// mark.
		WebUtils.markLoad((Context) this, "exploreLocal-ActGalleryLocalExplore");
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this, "exploreLocal-ActGalleryLocalExplore");
	}
}
