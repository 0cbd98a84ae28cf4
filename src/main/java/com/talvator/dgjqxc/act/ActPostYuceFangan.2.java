package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.NumberTag;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Screen for editing digit plans, one per NumberTag type. At most one saved plan exists per type,
 * keyed in pages by the type string.
 */
public class ActPostYuceFangan extends BaseActvity {

	/**
	 * Saved plans keyed by plan.type. Its size is what the counter text shows after every save or
	 * delete.
	 */
	HashMap<String, DigitPlan> pages;

	/**
	 * Null until the first bindPlan result is assigned. Every button and row handler dereferences
	 * it.
	 */
	private DigitPlan currentPlan = null;
	ListView listView;
	PlanItemAdapter adapter;

	AlertDialog confirmDialog;
	AlertDialog countLimitDialog;
	AlertDialog deleteDialog;
	AlertDialog clearDialog;

	AlertDialog resetDialog;
	AlertDialog deleteDialog2;
	AlertDialog fourthPickDialog;
	AlertDialog eighthPickDialog;

	/**
	 * Lays out the screen for tag. It loads the saved plan for tag.key from pages, or starts an
	 * empty one of that type. It sets which sections and rows show and binds every tap handler.
	 * Handlers read currentPlan at tap time, so the result must be assigned to currentPlan before
	 * any tap.
	 */
	private DigitPlan bindPlan(final NumberTag tag) {
		final ScrollView contentScroller = (ScrollView) findViewById(2131363418);
		// Switching plans returns the content to the top.
		contentScroller.smoothScrollTo(0, 0);
		final View section1 = findViewById(2131363317);
		final View section2 = findViewById(2131361953);
		final View section3 = findViewById(2131363485);
		final View section4 = findViewById(2131362503);

		final View addBtn = findViewById(2131361875);
		final View deleteHintView = findViewById(2131362361);
		final View deleteBtn = findViewById(2131362159);
		final View scbBtn = findViewById(2131362360);

		DigitPlan plan = pages.get(tag.key);

		// No saved plan for this type: the add button is offered, and the delete hint stays hidden
		// until the plan is stored.
		if (plan == null) {
			plan = new DigitPlan();
			plan.type = tag.key;

			addBtn.setVisibility(View.VISIBLE);
			deleteHintView.setVisibility(View.GONE);
		} else {
			addBtn.setVisibility(View.GONE);
			deleteHintView.setVisibility(View.VISIBLE);
		}

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// ignore repeated taps within one second
				Long ltv = (Long) v.getTag(2131363627);
				// The stamp is refreshed only when a tap is accepted, and the gap must exceed 1000
				// ms. Taps at 0, 400, 800 and 1200 ms open the dialog at 0 and 1200 only; a tap at
				// exactly 1000 is ignored.
				if (ltv == null || System.currentTimeMillis() - ltv > 1000) {
					v.setTag(2131363627,
							Long.valueOf(System.currentTimeMillis()));
				} else {
					return;
				}
				DialogUtils.showResTwoButtonDialog(
						ActPostYuceFangan.this,
						2131755175, 2131756027,
						2131756026, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removing before rebinding makes bindPlan see no stored plan. The
								// screen then shows the add button and a fresh grid built from an
								// empty plan of the same type.
								pages.remove(currentPlan.type);
								currentPlan = bindPlan(NumberTag
										.fromKey(currentPlan.type));
								// After the rebind, the detail view, counter and list are
								// refreshed from the new state.
								showDetail(currentPlan);
								((TextView) findViewById(2131363725))
										.setText(pages.size() + "");
								adapter.notifyDataSetChanged();
								ToastUtil.showToastResId(
										ActPostYuceFangan.this,
										2131756028);
							}
						}, 2131756025, null);
			}
		});



		scbBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same one-second guard as the delete button. The stamp lives in this view's own
				// keyed tag, so each button has its own window.
				Long ltv = (Long) v.getTag(2131363627);
				if (ltv == null || System.currentTimeMillis() - ltv > 1000) {
					v.setTag(2131363627, Long.valueOf(System.currentTimeMillis()));
				} else {
					return;
				}
				Set<String> keys = pages.keySet();
				// This path saves without the count limits used by the add button. Only validity
				// is checked before the entry under this type is replaced.
				if (!currentPlan.isValid()) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this, 2131755175,
							2131756139,
							2131756760, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					return;
				}

				// Storing first makes bindPlan load the saved plan, so the screen reflects what is
				// now in pages.
				pages.put(currentPlan.type, currentPlan);
				currentPlan = bindPlan(NumberTag.fromKey(currentPlan.type));
				showDetail(currentPlan);
				((TextView) findViewById(2131363725)).setText(pages.size() + "");
				adapter.notifyDataSetChanged();
				ToastUtil.showToastResId(ActPostYuceFangan.this, 2131756108);

			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same one-second guard. Without it, a double tap could run the add path twice
				// before the screen is rebound.
				Long ltv = (Long) v.getTag(2131363627);
				if (ltv == null || System.currentTimeMillis() - ltv > 1000) {
					v.setTag(2131363627, Long.valueOf(System.currentTimeMillis()));
				} else {
					return;
				}
				Set<String> keys = pages.keySet();
				// The count limits apply only when this type has no saved plan yet. Overwriting an
				// existing entry does not change how many types are saved, so it skips the counts.
				if (!keys.contains(currentPlan.type)) {
					// Counts the saved plans whose tag is visible and those whose tag is
					// selectable. pages keys equal plan.type, because plans are always stored
					// under their own type.
					int totalQianWei = 0;
					int totalBaiWei = 0;
					for (String key : keys) {
						DigitPlan plan = pages.get(key);
						NumberTag planTag = NumberTag.fromKey(plan.type);
						if (planTag.visible) {
							totalQianWei++;
						}
						if (planTag.selectable) {
							totalBaiWei++;
						}
					}

					// The plan being added is included, so the limit is tested on the total as it
					// would be after saving.
					NumberTag tag = NumberTag.fromKey(currentPlan.type);
					totalQianWei += tag.visible ? 1 : 0;
					totalBaiWei += tag.selectable ? 1 : 0;
					// More than 4 visible or more than 2 selectable is refused. With 4 visible
					// plans saved, adding a fifth visible type makes 5 and is refused. The limit
					// dialogs come before the validity check, so an over-limit invalid plan shows
					// the limit message.
					if (totalQianWei > 4) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, 2131755175,
								2131756130,
								2131756760, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						return;
					}

					if (totalBaiWei > 2) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, 2131755175,
								2131756129,
								2131756760, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						return;
					}
				}

				// Validity is checked last. A plan that passes the limits but is not valid is
				// neither stored nor rebound.
				if (!currentPlan.isValid()) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this, 2131755175,
							2131756139,
							2131756760, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					return;
				}

				// put must come before bindPlan. bindPlan then finds the saved entry, hides the
				// add button and shows the delete hint.
				pages.put(currentPlan.type, currentPlan);
				currentPlan = bindPlan(NumberTag.fromKey(currentPlan.type));
				showDetail(currentPlan);
				((TextView) findViewById(2131363725)).setText(pages.size() + "");
				adapter.notifyDataSetChanged();

			}
		});


		String tagKey = tag.key;
		ArrayList<View> rowViews = new ArrayList<View>();
		ArrayList<TextView> infoViews = new ArrayList<TextView>();

		View row = null;
		TextView info = null;

		((TextView) section1.findViewById(2131363672))
				.setText(tag.textResId);
		// The ten rows are added in order, so list index i is the row for digit i. The loop below
		// relies on exactly ten.
		row = section1.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Per-row tags: the keyed tag 2131363628 records the row's section, and the keyed tag
		// 2131363625 holds its digit. The plain tag holds the selection state, 0 or 1.
		for (int i = 0; i < 10; i++) {
			row = (View) rowViews.get(i);
			row.setTag(2131363628, section1);
			info = (TextView) infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			// Initial state comes from plan, the stored or fresh plan, while taps later edit
			// currentPlan. The caller must assign the returned plan to currentPlan for the two to
			// match.
			if (plan.qianSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				// A row already in the set starts at state 1, so its first tap deselects it.
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored entirely when the current type is not editable.
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					// Adding is refused once the set holds digitCount digits, but removing is
					// always allowed. With digitCount 3 and {1,4,7}, tapping 2 shows the toast
					// while tapping 4 removes it. The toast reuses tag.textResId, the same text as
					// the section header.
					if (currentPlan.qianSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.qianSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					// The state flips between 0 and 1: from 1, (1+1)%2 gives 0 and the digit is
					// removed.
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					// Leaving qianSet also drops the digit from qianZhuSet and qianZhongSet, so
					// neither keeps a digit that qianSet no longer has.
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.qianSet.remove(num);
						currentPlan.qianZhuSet.remove(num);
						currentPlan.qianZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.qianSet.add(num);
						currentPlan.qianZhuSet.remove(num);
						currentPlan.qianZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.qianSet.add(num);
						currentPlan.qianZhuSet.add(num);
						currentPlan.qianZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.qianSet.add(num);
						currentPlan.qianZhuSet.add(num);
						currentPlan.qianZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}

		// The lists are emptied so the next section's rows again occupy indexes 0 to 9.
		rowViews.clear();
		infoViews.clear();


		((TextView) section2.findViewById(2131363672))
				.setText(tag.textResId);
		row = section2.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Same binding as section1, for baiSet and its zhu and zhong sets.
		for (int i = 0; i < 10; i++) {
			row = (View) rowViews.get(i);
			row.setTag(2131363628, section2);
			info = (TextView) infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			if (plan.baiSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					// Same cap as section1, applied to baiSet.
					if (currentPlan.baiSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.baiSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.baiSet.remove(num);
						currentPlan.baiZhuSet.remove(num);
						currentPlan.baiZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.baiSet.add(num);
						currentPlan.baiZhuSet.remove(num);
						currentPlan.baiZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.baiSet.add(num);
						currentPlan.baiZhuSet.add(num);
						currentPlan.baiZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.baiSet.add(num);
						currentPlan.baiZhuSet.add(num);
						currentPlan.baiZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}

		rowViews.clear();
		infoViews.clear();


		((TextView) section3.findViewById(2131363672))
				.setText(tag.textResId);

		row = section3.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Same binding for shiSet and its zhu and zhong sets.
		for (int i = 0; i < 10; i++) {
			row = (View) rowViews.get(i);
			row.setTag(2131363628, section3);
			info = (TextView) infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			if (plan.shiSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					if (currentPlan.shiSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.shiSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.shiSet.remove(num);
						currentPlan.shiZhuSet.remove(num);
						currentPlan.shiZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.shiSet.add(num);
						currentPlan.shiZhuSet.remove(num);
						currentPlan.shiZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.shiSet.add(num);
						currentPlan.shiZhuSet.add(num);
						currentPlan.shiZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.shiSet.add(num);
						currentPlan.shiZhuSet.add(num);
						currentPlan.shiZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}

		rowViews.clear();
		infoViews.clear();


		((TextView) section4.findViewById(2131363672))
				.setText(tag.textResId);
		row = section4.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Same binding for geSet and its zhu and zhong sets.
		for (int i = 0; i < 10; i++) {
			row = (View) rowViews.get(i);
			row.setTag(2131363628, section4);
			info = (TextView) infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			if (plan.geSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					if (currentPlan.geSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.geSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.geSet.remove(num);
						currentPlan.geZhuSet.remove(num);
						currentPlan.geZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.geSet.add(num);
						currentPlan.geZhuSet.remove(num);
						currentPlan.geZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.geSet.add(num);
						currentPlan.geZhuSet.add(num);
						currentPlan.geZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.geSet.add(num);
						currentPlan.geZhuSet.add(num);
						currentPlan.geZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}


		// Visible sections per key, where section1 to section4 are backed by the qian, bai, shi
		// and ge sets. 1: {1,4}. 2: {2,3}. 3: {1,2}. 4: {1,3}. 5: {2,4}. 6: {3,4}. 7: {1,2,3}. 8:
		// {1,2,4}. 9: {1,3,4}. 10: {2,3,4}. 11: all four.
		if (tagKey.equals("1")) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		} else if ("2".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);
			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

		} else if ("3".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

		} else if ("4".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

		} else if ("5".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);

		} else if ("6".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		} else if ("7".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);
		} else if ("8".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);

		} else if ("9".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		} else if ("10".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		}
		// Keys 11 to 25 are tested by separate ifs rather than the chain above. Each compares a
		// distinct literal, so any key matches at most one branch. A key outside 1 to 25 changes
		// no section visibility and keeps whatever the previous call set.
		if ("11".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		}

		if ("12".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756378);
			// For this type, section1's rows are bound again. The listeners set here replace the
			// qianSet handlers attached in the shared loop above, so only the ren2List handler
			// runs on tap.
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {
				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				// The grid shows no stored choice for this type. Every row is reset to the
				// unselected background whatever ren2List already holds.
				row.setTag(0);
				row.setTag(2131363625, i);
				info.setText(i + "");
				info.setBackgroundResource(2131231060);
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						// Length cap for ren2List. Each entry is two digits, and entries are
						// joined by commas, so digitCount entries take 3*(digitCount-1)+2
						// characters. With digitCount 3 that is 8, exactly the length of
						// "12,34,56". Once the cap is reached, every tap only shows the toast.
						final int num = (Integer) v.getTag(2131363625);
						// entries are two digits each, separated by commas
						if (currentPlan.ren2List.length() >= 3 * (NumberTag.fromKey(currentPlan.type).digitCount - 1)
								+ 2) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						// The length mod 3 shows where the last entry stands. As this handler
						// builds the list, lengths are 0, 1, 2, 4, 5, 7, 8 and so on. Case 0 is
						// then reached only when the list is empty. Case 1 means the last entry
						// has one digit. Case 2 means the last entry is a full pair and a new
						// entry must start.
						switch (currentPlan.ren2List.length() % 3) {
						case 0:
						case 1:
							if (!TextUtils.isEmpty(currentPlan.ren2List)) {
								final String[] currentItem = currentPlan.ren2List
										.split(",");
								String lastBit = currentItem[currentItem.length - 1];
								String newValue = "";
								if (lastBit.length() > 0) {
									// Pairs are kept with the smaller digit first. With last entry
									// "5", tapping 3 gives "35" and tapping 7 gives "57". Tapping
									// 5 again gives "55", because the comparison is >=, so doubles
									// are allowed.
									if (Integer
											.parseInt(lastBit.charAt(0) + "") >= num) {
										newValue = num + lastBit;
									} else {
										newValue = lastBit + num;
									}
								} else {
									newValue = num + "";
								}

								// 检测重复
								for (int i = 0; i < currentItem.length - 1; i++) {
									// Only the earlier, complete entries are compared, because the
									// last entry is the one being completed. Since pairs are
									// ordered, tapping 3 onto "5" when "35" already exists is
									// refused. The list is left unchanged, still ending in "5".
									if (newValue.equals(currentItem[i])) {
										ToastUtil.showToastResId(
												ActPostYuceFangan.this,
												2131756144);
										return;
									}
								}

								// The list is rebuilt from the earlier entries plus the new last
								// entry. For "12,5" with a tap on 3, the result is "12,35".
								currentPlan.ren2List = "";
								for (int i = 0; i < currentItem.length - 1; i++) {
									currentPlan.ren2List += currentItem[i]
											+ ",";
								}
								currentPlan.ren2List += newValue;
							} else {
								currentPlan.ren2List += num;
							}
							break;
						// The last entry is complete, so a comma opens a new one. "12,35" with a
						// tap on 7 becomes "12,35,7". The isEmpty test only matters if a length
						// that is a multiple of 3 plus 2 could be empty, which it cannot be here.
						case 2:
							if (!TextUtils.isEmpty(currentPlan.ren2List)) {
								currentPlan.ren2List += ",";
							}
							currentPlan.ren2List += num;
							break;
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		if ("13".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756379);
			// Same rebinding as for key "12", but taps build ren3List. Rows again start unselected
			// regardless of the stored list.
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);
				row.setTag(2131363625, i);
				info.setText(i + "");
				info.setBackgroundResource(2131231060);
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						// Length cap for ren3List. Entries are three digits joined by commas, so
						// the limit is 4*(digitCount-1)+3 characters. With digitCount 2 that is 7,
						// the length of "123,456".
						final int num = (Integer) v.getTag(2131363625);
						// entries are three digits each, separated by commas
						if (currentPlan.ren3List.length() >= 4 * (NumberTag.fromKey(currentPlan.type).digitCount - 1)
								+ 3) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);

							return;
						}
						// The length mod 4 locates the end of the last entry. Remainders 1 and 2
						// mean it holds one or two digits, and 0 occurs only for the empty list.
						// Remainder 3 means the last entry is full.
						switch (currentPlan.ren3List.length() % 4) {
						case 0:
						case 1:
						case 2:
							if (!TextUtils.isEmpty(currentPlan.ren3List)) {
								final String[] currentItem = currentPlan.ren3List
										.split(",");
								String lastBit = currentItem[currentItem.length - 1];
								String newValue = "";
								if (lastBit.length() > 0) {
									// Digits are inserted so each entry stays in non-descending
									// order. "5" with a tap on 3 gives "35". "35" with 4 gives
									// "345", with 2 gives "235", and with 7 gives "357".
									if (Integer
											.parseInt(lastBit.charAt(0) + "") >= num) {
										newValue = num + lastBit;
									} else {
										// When the last entry has a single digit that is smaller
										// than num, the new digit simply goes after it: "3" with 8
										// gives "38".
										if (lastBit.length() > 1) {
											if (Integer
													.parseInt(lastBit
															.charAt(1) + "") >= num) {
												newValue = "" + lastBit.charAt(0)
														+ num
														+ lastBit.charAt(1);
											} else {
												newValue = lastBit + num;
											}

										} else {
											newValue = lastBit + num;
										}
									}
								} else {
									newValue = num + "";
								}

								// 检测重复
								for (int i = 0; i < currentItem.length - 1; i++) {
									// As with pairs, only the earlier entries are checked.
									// Ordering makes "531" and "135" the same entry, "135". On a
									// duplicate the list stays as it was.
									if (newValue.equals(currentItem[i])) {
										ToastUtil.showToastResId(
												ActPostYuceFangan.this,
												2131756144);
										return;
									}
								}
								currentPlan.ren3List = "";
								for (int i = 0; i < currentItem.length - 1; i++) {
									currentPlan.ren3List += currentItem[i]
											+ ",";
								}
								currentPlan.ren3List += newValue;
							} else {
								currentPlan.ren3List += num;
							}
							break;
						// A full three-digit entry is closed with a comma before the new digit.
						// "135" with a tap on 2 becomes "135,2".
						case 3:
							if (!TextUtils.isEmpty(currentPlan.ren3List)) {
								currentPlan.ren3List += ",";
							}
							currentPlan.ren3List += num;
							break;
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Keys 14 to 25 each show a single section and rebind its rows. This overwrites the
		// listeners and state tags set by the shared loop for that section, so the handler
		// attached last is the one that runs.
		if ("14".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);
			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
							currentPlan.qianZhuSet.remove(num);
							currentPlan.qianZhongSet.remove(num);
						}
						// Selecting here only adds to qianSet. Deselecting, above, still removes
						// the digit from qianZhuSet and qianZhongSet as well.
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		if ("15".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);
			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);
			rowViews.clear();
			infoViews.clear();

			row = section2.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.baiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.baiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.baiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.baiSet.remove(num);
							currentPlan.baiZhuSet.remove(num);
							currentPlan.baiZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.baiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		if ("16".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);
			rowViews.clear();
			infoViews.clear();

			row = section3.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.shiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.shiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.shiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.shiSet.remove(num);
							currentPlan.shiZhuSet.remove(num);
							currentPlan.shiZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.shiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		if ("17".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
			rowViews.clear();
			infoViews.clear();
			rowViews.clear();
			infoViews.clear();
			row = section4.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.geSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.geSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.geSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.geSet.remove(num);
							currentPlan.geZhuSet.remove(num);
							currentPlan.geZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.geSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		if ("18".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);
			rowViews.clear();
			infoViews.clear();
			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// For this type, deselecting removes the digit from qianSet only.
						// qianZhuSet and qianZhongSet are left as they are.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		if ("19".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);
			rowViews.clear();
			infoViews.clear();
			row = section2.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.baiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.baiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.baiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.baiSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.baiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}
		if ("20".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);
			rowViews.clear();
			infoViews.clear();

			row = section3.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.shiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.shiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.shiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.shiSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.shiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		} else if ("21".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
			rowViews.clear();
			infoViews.clear();
			rowViews.clear();
			infoViews.clear();

			row = section4.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.geSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.geSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.geSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.geSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.geSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}
		} else if ("22".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756507);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
							currentPlan.qianZhuSet.remove(num);
							currentPlan.qianZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}
		} else if ("23".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756668);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
							currentPlan.qianZhuSet.remove(num);
							currentPlan.qianZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		} else if ("24".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756579);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		} else if ("25".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756460);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = (View) rowViews.get(i);
				info = (TextView) infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}
		}

		// A new DigitPlan instance is returned, never the object held in pages. Saving puts
		// currentPlan back under its type.
		return new DigitPlan(plan);
	}

	/**
	 * Fills the list adapter with the NumberTag entries.
	 */
	private void initPlans() {
		ArrayList<NumberTag> tags = NumberTag.getAll();
		// When getAll returns nothing, keys 1 to 25 are used, the same keys bindPlan lays out.
		if (tags.size() == 0) {
			for (int i = 1; i <= 25; i++) {
				tags.add(NumberTag.fromKey(i + ""));
			}
		}
		adapter.setItems(tags);
	}

}
