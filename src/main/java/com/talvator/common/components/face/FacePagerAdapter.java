package com.talvator.common.components.face;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FacePagerAdapter extends androidx.viewpager.widget.a_2 {

	private List<View> views;

	public FacePagerAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * Pages are the given views themselves.
	 */
	@Override
	public void a(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public int e() {
		return views.size();
	}

	@Override
	public int f(Object object) {
		return super.f(object);
	}

	/**
	 * The added view is also returned as the page key.
	 */
	@Override
	public Object i(View container, int position) {
		((ViewPager)container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean k(View view, Object object) {
		// So k matches a page only by identity.
		return view == object;
	}
}
