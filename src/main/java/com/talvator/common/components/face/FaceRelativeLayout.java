/*
 * Shows the emoticon panel. After inflation it takes FaceManager's pages, builds one 7-column grid
 * per page between two blank placeholder pages, and adds one indicator dot per page with the
 * placeholder dots hidden. init runs findViews, createPages, createIndicators and initPager in
 * that order, since each step uses fields the one before fills. Swiping onto a placeholder moves
 * back to the nearest real page. A grid click either deletes text before the cursor of the
 * EditText given to setEditText, or inserts the tapped face's code as an image span and notifies
 * the listener.
 */
package com.talvator.common.components.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talvator.dgjqxc.R;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	private EditText editText;

	public interface FaceSelectListener {
		void onFaceSelected(FaceItem faceItem);

		void onFaceCleared();
	}

	private Activity activity;
	private List<FaceAdapter> adapters;
	private List<List<FaceItem>> faceGroups;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private View placeholder;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> indicatorDots;
	/**
	 * An index into adapters, one less than the pager position because of the leading placeholder
	 * page.
	 */
	private int currentPage = 0;

	private FaceSelectListener listener;

	public FaceRelativeLayout(Context context) {
		super(context);
		// The context must be an Activity, because the Activity supplies window metrics and builds
		// the views.
		activity = (Activity)context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview the context is not cast, and init skips all setup there.
		if(!isInEditMode()) {
			activity = (Activity) context;
		}
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity)context;
	}

	private void initPager() {
		viewPager.setAdapter(new FacePagerAdapter(pageViews));
		// Item 1 is the first real page, since item 0 is the leading placeholder.
		viewPager.setCurrentItem(1);
		currentPage = 0;
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int position) {

				// On a placeholder, currentPage is briefly -1 or the number of face pages, until
				// the move back selects a real page.
				currentPage = position-1;
				updateIndicator(position);
				// the first and last pages are blank placeholders, so move back onto a real page
				if (position == indicatorDots.size()-1 || position == 0) {
					// Example with 3 face pages: positions run 0–4, so landing on 4 moves to 3 and
					// lights dot 3, and landing on 0 moves to 1.
					if (position == 0) {
						viewPager.setCurrentItem(position+1);
						indicatorDots.get(1).setBackgroundResource(R.drawable.cir_ind_y);
					}else {
						viewPager.setCurrentItem(position-1);
						indicatorDots.get(position-1).setBackgroundResource(R.drawable.cir_ind_y);
					}
				}
			}
		});
	}

	private void createIndicators() {
		indicatorDots = new ArrayList<>();
		// Dots match pageViews one to one, placeholders included, so a dot's index equals its
		// pager position. The width and height of 8 are raw pixels.
		for (int i=0; i<pageViews.size(); i++) {
			ImageView dot = new ImageView(activity);
			dot.setBackgroundResource(R.drawable.cir_ind_n);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 10;
			lp.rightMargin = 10;

			lp.width = 8;
			lp.height = 8;

			indicatorLayout.addView(dot, lp);
			if (i == 0 || i == pageViews.size()-1) {
				dot.setVisibility(GONE);
			}
			if (i == 1) {
				dot.setBackgroundResource(R.drawable.cir_ind_y);
			}
			indicatorDots.add(dot);
		}
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.face_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.face_indicator);
	}

	private void createPages() {

		// The display density sizes the grid cells in FaceAdapter.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		pageViews = new ArrayList<>();
		View pre = new View(activity);
		pre.setBackgroundColor(0X00000000);
		pageViews.add(pre);

		adapters = new ArrayList<>();
		// An empty pages list, as when FaceManager had not loaded before inflation, leaves only
		// the two placeholders.
		for(int i=0; i<faceGroups.size(); i++) {
			GridView pageView = new GridView(activity);
			FaceAdapter adapter = new FaceAdapter(activity, faceGroups.get(i), metrics.density);
			pageView.setAdapter(adapter);
			adapters.add(adapter);
			pageView.setOnItemClickListener(this);
			pageView.setNumColumns(7);
			pageView.setBackgroundColor(0X00000000);
			pageView.setHorizontalSpacing(1);
			pageView.setVerticalSpacing(1);
			pageView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			pageView.setCacheColorHint(0);
			pageView.setPadding(5, 0, 5, 0);
			pageView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			pageView.setGravity(Gravity.CENTER);
			pageViews.add(pageView);
		}
		View next = new View(activity);
		next.setBackgroundColor(0X00000000);
		pageViews.add(next);
	}

	private void init() {
		if(!isInEditMode()) {
			findViews();
			createPages();
			createIndicators();
			initPager();
		}
	}

	public void updateIndicator(int index) {
		// Starts at 1 because dot 0 belongs to the hidden leading placeholder.
		for (int i = 1; i < indicatorDots.size(); i++) {
			if (index == i) {
				indicatorDots.get(i).setBackgroundResource(
						R.drawable.cir_ind_y);
			} else {
				indicatorDots.get(i).setBackgroundResource(
						R.drawable.cir_ind_n);
			}
		}
	}

	public void setOnFaceSelectListener(FaceSelectListener listener) {
		this.listener = listener;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This is the same list object as FaceManager.pages, read once here. FaceManager.reload
		// must have run before inflation for the panel to have faces.
		faceGroups = FaceManager.getInstance().pages;
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the 21 items of one page, and currentPage picks that grid's adapter.
		FaceItem item = (FaceItem) adapters.get(currentPage).getItem(position);
		// editText must be set through setEditText before any click.
		int index = editText.getSelectionStart();
		if (item.getResId() == R.drawable.btn_backspace) {
			String itemText = editText.getText().toString();
			// With the cursor at the start, the backspace cell does nothing, since its code is
			// unset and nothing is inserted below.
			if (index > 0) {
				String subStr = itemText.substring(0,index);
				// Example: for "hi[smile]" with the cursor at 9, the character before the cursor
				// is "]" and the last "[" is at 2, so characters 2–9 are deleted, leaving "hi".
				if ("]".equals(subStr.substring(index - 1))) {
					int tmpIndex = subStr.lastIndexOf("[");//从后向前，取得"["字符的位置
					if (tmpIndex != -1) {
						// 删除"["到光标之间的表情代码
						editText.getText().delete(tmpIndex, index);
						return;
					}
				}
				//删除一个字符
				editText.getText().delete(index-1,index);
				return;
			}

		}
		// Blank filler cells have no code, so tapping them does nothing.
		if (!TextUtils.isEmpty(item.getCode())) {
			if (listener != null) {
				listener.onFaceSelected(item);
			}
			SpannableString spannableString = FaceManager.getInstance().createSpannable(getContext(), item.getResId(), item.getCode());
			// The code text itself is inserted under its image span, so the text keeps the
			// bracketed code that the backspace branch removes as a whole.
			editText.getEditableText().insert(index,spannableString);
		}
	}
}
