/*
 * Shows a swipeable pager of VIP pages under a row of five tabs, and sends taps on page buttons
 * either to other screens or to other pages. onCreate wires the tab and button listeners and asks
 * OnlineConfig whether the fifth page should exist. It then builds the page views and attaches the
 * pager, whose adapter serves views straight from the shared pageViews array. Page changes flow
 * from the pager's listener into updateLevelTabs, which restyles the tabs. A success result from
 * the become-VIP screen is passed back to this screen's caller, and this screen then closes.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.OnlineConfig;

public class ActVip extends BaseActvity {

	/**
	 * Request code for the ActBeVip launch, so onActivityResult can recognise its result. Because
	 * it is a final field with a constant initializer, it is a constant expression and can serve
	 * as a switch case label.
	 */
	final private int requestCode = 100;
	
	/**
	 * Controls whether the fifth page is built. It starts true and is cleared in onCreate when
	 * OnlineConfig disables the feature, which must happen before initPageViews reads it.
	 */
	private boolean isVip = true;

	/**
	 * 1-based number of the highlighted tab, compared with pager position plus one. Because it
	 * starts at 1, a first selection of page 0 returns early and leaves the tab styles as they
	 * are.
	 */
	private int currentLevel = 1;
	/**
	 * Assigned in onCreate after initPageViews runs. The click listeners built there read it only
	 * when tapped, by which time it is set.
	 */
	ViewPager pager;

	/**
	 * Highlights the tab for a 1-based level. It first hides every underline view and greys every
	 * label, then shows the chosen tab's underline and turns its label red. Repeating the current
	 * level returns early. A level outside 1 to 5 still updates currentLevel but leaves all five
	 * tabs grey. Example: selecting pager page 2 calls this with 3, so vTab3V becomes visible and
	 * vTab3Tx turns red.
	 */
	private void updateLevelTabs(int level) {
		if (level == currentLevel)
			return;
		currentLevel = level;
		View v1 = this.findViewById(R.id.vTab1V);
		View v2 = this.findViewById(R.id.vTab2V);
		View v3 = this.findViewById(R.id.vTab3V);
		View v4 = this.findViewById(R.id.vTab4V);
		View v5 = this.findViewById(R.id.vTab5V);
		TextView t1 = (TextView) this.findViewById(R.id.vTab1Tx);
		TextView t2 = (TextView) this.findViewById(R.id.vTab2Tx);
		TextView t3 = (TextView) this.findViewById(R.id.vTab3Tx);
		TextView t4 = (TextView) this.findViewById(R.id.vTab4Tx);
		TextView t5 = (TextView) this.findViewById(R.id.vTab5Tx);
		v1.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);
		v4.setVisibility(View.GONE);
		v5.setVisibility(View.GONE);
		t1.setTextColor(this.getResources().getColor(R.color.Gray));
		t2.setTextColor(this.getResources().getColor(R.color.Gray));
		t3.setTextColor(this.getResources().getColor(R.color.Gray));
		t4.setTextColor(this.getResources().getColor(R.color.Gray));
		t5.setTextColor(this.getResources().getColor(R.color.Gray));
		switch (level) {
		case 1:
			v1.setVisibility(View.VISIBLE);
			t1.setTextColor(this.getResources().getColor(R.color.Red));
			break;
		case 2:
			v2.setVisibility(View.VISIBLE);
			t2.setTextColor(this.getResources().getColor(R.color.Red));
			break;
		case 3:
			v3.setVisibility(View.VISIBLE);
			t3.setTextColor(this.getResources().getColor(R.color.Red));
			break;
		case 4:
			v4.setVisibility(View.VISIBLE);
			t4.setTextColor(this.getResources().getColor(R.color.Red));
			break;
		case 5:
			v5.setVisibility(View.VISIBLE);
			t5.setTextColor(this.getResources().getColor(R.color.Red));
			break;
		}
	}

	/**
	 * Page views in pager order, created by initPageViews and handed to the pager by
	 * VipPagerAdapter. The length is 5 when isVip is true and 4 otherwise, and that length is the
	 * page count.
	 */
	View[] pageViews;

	/**
	 * Inflates each page against vDib for layout parameters without attaching it, then wires the
	 * page buttons. Page 0's three buttons open other screens. The vXuanduanLianM button on each
	 * later page steps back one page (1 to 0, 2 to 1, 3 to 2, 4 to 3). Page 1's and page 2's
	 * vXuanduanLian buttons open further screens.
	 */
	@SuppressWarnings("deprecation")
	private void initPageViews(){
		LayoutInflater inflater = LayoutInflater.from(this);
		
		if(this.isVip){
			pageViews = new View[5];
			pageViews[0] = inflater.inflate(R.layout.view_xuanduanlian, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[1] = inflater.inflate(R.layout.view_tuijian_vip1, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[2] = inflater.inflate(R.layout.view_tuijian_vip2, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[3] = inflater.inflate(R.layout.view_tuijian_vip3, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[4] = inflater.inflate(R.layout.view_guanwang, (LinearLayout) findViewById(R.id.vDib), false);
			// This page exists only in the five-page layout; its vXuanduanLianM button animates
			// back to page 3.
			pageViews[4].findViewById(R.id.vXuanduanLianM).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Debounce: the tag under cnadTimeout holds the time of the last accepted tap,
					// and a tap counts only when more than 1000 ms have passed since then.
					// Example: for taps at 5000, 5600 and 6100 ms, the second is dropped (600 ms)
					// and does not move the stored time, so the third passes (1100 ms). The same
					// guard repeats in each page handler below.
					Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
					if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
						v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
					}else{
						return ;
					}
					pager.setCurrentItem(3, true);
				}
			});
		}else{
			pageViews = new View[4];
			pageViews[0] = inflater.inflate(R.layout.view_xuanduanlian, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[1] = inflater.inflate(R.layout.view_tuijian_vip1, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[2] = inflater.inflate(R.layout.view_tuijian_vip2, (LinearLayout) findViewById(R.id.vDib), false);
			pageViews[3] = inflater.inflate(R.layout.view_tuijian_vip3, (LinearLayout) findViewById(R.id.vDib), false);
		}
		// Pages 0 to 3 are wired after the branch because both layouts share these four pages.
		pageViews[0].findViewById(R.id.vXuanduanLianM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				openChangtiao();
			}
		});
		
		pageViews[0].findViewById(R.id.vXuanduanLian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				openChangtiaoLengre();
			}
		});

		pageViews[0].findViewById(R.id.vYunGui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				openYungui();
			}
		});
		pageViews[1].findViewById(R.id.vXuanduanLianM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				pager.setCurrentItem(0, true);
			}
		});
		pageViews[1].findViewById(R.id.vXuanduanLian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}

				openChangtiaoZhuhe();
			}
		});
		pageViews[2].findViewById(R.id.vXuanduanLianM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				pager.setCurrentItem(1, true);
			}
		});
		pageViews[2].findViewById(R.id.vXuanduanLian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				openZixuangui();
			}
		});
		pageViews[3].findViewById(R.id.vXuanduanLianM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				if (targetTime == null || System.currentTimeMillis() - targetTime > 1000) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				pager.setCurrentItem(2, true);
			}
		});

	}
	
	/**
	 * Opens ActBeVip for a result, with targetLevel passed as the string "4" and showRight as
	 * false. The outcome arrives in onActivityResult under requestCode.
	 */
	private void openBeVip() {
		Intent i = new Intent();
		i.setClass(ActVip.this, ActBeVip.class);
        i.putExtra("targetLevel", "4");
        i.putExtra("showRight", false);
		ActVip.this.startActivityForResult(i, requestCode);
	}
	
	private void openChangtiao() {
		Intent it = new Intent();
		it.setClass(ActVip.this, ActChangtiaoTJ.class);
		ActVip.this.startActivity(it);
	}

	/**
	 * Opens the same screen as openChangtiao, told apart only by the type extra "lengre".
	 * openChangtiaoZhuhe does the same with "zhuhe".
	 */
	private void openChangtiaoLengre() {
		Intent it = new Intent();
		it.setClass(ActVip.this, ActChangtiaoTJ.class);
		it.putExtra("type","lengre");
		ActVip.this.startActivity(it);
	}

	private void openYungui() {
		Intent it = new Intent();
		it.setClass(ActVip.this, ActYungui.class);
		ActVip.this.startActivity(it);
	}

	private void openChangtiaoZhuhe() {
		Intent it = new Intent();
		it.setClass(ActVip.this, ActChangtiaoTJ.class);
		it.putExtra("type","zhuhe");
		ActVip.this.startActivity(it);
	}
	
	private void openZixuangui() {
		Intent it = new Intent();
		it.setClass(ActVip.this, ActZixuangui.class);
		ActVip.this.startActivity(it);
	}
	
    /**
     * When the ActBeVip launch returns RESULT_OK, this screen reports RESULT_OK to its own caller
     * and closes. Any other result for that code leaves it open. Other request codes go to the
     * superclass.
     */
    @Override
	protected void onActivityResult(int req, int res, Intent it) {
		switch (req) {
		case requestCode:
			if (res == Activity.RESULT_OK) {	
				setResult(Activity.RESULT_OK);
				ActVip.this.finish();
			}
			break;
		default:
			super.onActivityResult(req, res, it);
			break;
		}
	}
    
	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		AnalyticsEvents.reportSlot059(this);
		
		TextView titleTx = (TextView) this.findViewById(R.id.vMainTitle);
		titleTx.setText(R.string.main_tab_text_vip);

		this.findViewById(R.id.vBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActVip.this.finish();
			}
		});

		// Tab n selects page n-1 without animation, and the page listener registered below then
		// restyles the tabs.
		this.findViewById(R.id.vTab1T).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		this.findViewById(R.id.vTab2T).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		this.findViewById(R.id.vTab3T).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(2);
			}
		});
		this.findViewById(R.id.vTab4T).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(3);
			}
		});
		this.findViewById(R.id.vTab5T).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(4);
			}
		});

		// With the feature off, the fifth tab is hidden and isVip is cleared, so initPageViews
		// builds only four pages. This block must stay above the initPageViews call.
		if (!OnlineConfig.isDiamondAndroidEnabled()) {
			this.findViewById(R.id.vTab5T).setVisibility(View.GONE);
			this.isVip = false;
		}

		this.findViewById(R.id.vBeVip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long targetTime = (Long) v.getTag(R.id.cnadTimeout);
				// Same debounce as the page buttons, but with an 800 ms window.
				if (targetTime == null || System.currentTimeMillis() - targetTime > 800) {
					v.setTag(R.id.cnadTimeout, System.currentTimeMillis());
				}else{
					return ;
				}
				openBeVip();
			}
		});
		initPageViews();
		pager = (ViewPager) this.findViewById(R.id.v_view_pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int i){
				// Pager positions are 0-based and tab levels are 1-based, hence the +1.
				updateLevelTabs(i+1);
			}
		});
		// The adapter reads pageViews for its count, so initPageViews must have filled the array
		// before setAdapter.
		final VipPagerAdapter adapter = new VipPagerAdapter();
		pager.setAdapter(adapter);
		// Simulates a tap on the first tab so the pager starts on page 0.
		this.findViewById(R.id.vTab1T).performClick();

	}

	/**
	 * Passes the label vip-ActVip to WebUtils on every pause; onResume makes the matching load
	 * call with the same label.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this,"vip-ActVip");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this,"vip-ActVip");
	}

	/**
	 * Serves the pre-built pageViews to the pager. Each page's key object is its own view, which
	 * isViewFromObject checks by identity.
	 */
	class VipPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// ViewPager passes positions below getCount, so the modulo leaves the index unchanged
			// and removal targets the same view that instantiateItem added.
			container.removeView(pageViews[position % pageViews.length]);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = pageViews[position % pageViews.length];
			//必须判断，有可能产生java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first. 的错误
			if (pageView.getParent() != null){
				((ViewGroup) pageView.getParent()).removeAllViews();
			}
			// The view is inserted at index 0. The returned view is the key later handed to
			// isViewFromObject and destroyItem.
			container.addView(pageViews[position % pageViews.length], 0);

			//这里返回状态
			return pageViews[position % pageViews.length];
		}

	}

}
