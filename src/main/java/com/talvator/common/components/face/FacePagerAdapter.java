/*
 * Feeds a fixed list of prepared page views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that same view as its key, and destroyItem removes it
 * again.
 */
package com.talvator.common.components.face;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FacePagerAdapter extends PagerAdapter {

	private List<View> views;

	public FacePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The superclass default reports every page as unchanged, so notifyDataSetChanged does not
		// move or remove existing pages.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// So isViewFromObject matches a page only by identity.
		return view == object;
	}
}
