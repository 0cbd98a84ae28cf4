package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Editor for prediction plans, with one saved plan per type. The saved plans go back to the caller
 * as the "data" extra, ordered as the adapter lists the types.
 */
public class ActPostYuceFangan extends BaseActvity {
	/** 计划列表 */
	ListView listView;

	/** 计划列表的适配器 */
	PlanItemAdapter adapter;

	/** 已选择的预测方案 */
	HashMap<String, DigitPlan> pages;

	/**
	 * The plan being edited. It is compared with the saved plan of the same type in pages to
	 * detect unsaved edits.
	 */
	private DigitPlan currentPlan = null;

	AlertDialog confirmDialog;
	AlertDialog countLimitDialog;
	AlertDialog clearDialog;
	AlertDialog deleteDialog2;
	AlertDialog fourthPickDialog;
	AlertDialog eighthPickDialog;

	private void showHundredsFocusDialog(final DigitPlan p) {
		deleteDialog2 = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_pick_number, null);
		// show() runs before the custom view is set, so the AlertDialog has already built its own
		// content. The setContentView call at the end then replaces it. The width is stretched to
		// the full screen width.
		deleteDialog2.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView td1 = (TextView) view.findViewById(R.id.nd_item_kind_one);
		TextView td2 = (TextView) view.findViewById(R.id.nd_item_kind_two);
		TextView td3 = (TextView) view.findViewById(R.id.nd_item_kind_three);
		TextView td4 = (TextView) view.findViewById(R.id.nd_item_kind_four);
		TextView td5 = (TextView) view.findViewById(R.id.nd_item_kind_five);
		view.findViewById(R.id.nd_item_row_six).setVisibility(View.GONE);

		List<TextView> tds = new ArrayList<TextView>();
		tds.add(td1);
		tds.add(td2);
		tds.add(td3);
		tds.add(td4);
		tds.add(td5);
		// Picks are made on this clone. The plan's own focus set changes only through the reset
		// button (cleared) or the bottom button (clone written back).
		final HashSet<Integer> baiZhong = (HashSet<Integer>) p.baiZhongSet
				.clone();
		Button btnReset = (Button) view.findViewById(R.id.btnclear);
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);

		// 初始化号码
		for (int i = 0; i < tds.size(); i++) {
			tds.get(i).setOnClickListener(null);
			tds.get(i).setText("");
			tds.get(i).setTextColor(getResources().getColor(R.color.band_color));
			tds.get(i).setBackgroundResource(R.drawable.border_notselect);
			tds.get(i).setVisibility(View.INVISIBLE);
		}
		// 处理号码显示
		int nextIndex = 0;
		for (int num = 0; num <= 9; num++) {
			// 已选择
			if (p.baiZhuSet.contains(num)) {
				TextView td = tds.get(nextIndex);
				tds.get(nextIndex).setVisibility(View.VISIBLE);
				td.setText(num + "");
				td.setOnClickListener(keyPickListener);
				td.setTag(R.id.td_param_one, baiZhong);
				td.setTag(R.id.td_param_three, num);
				td.setTag(p.baiZhuSet);
				// 班中选择
				if (p.baiZhongSet.contains(num)) {
					td.setTextColor(getResources().getColor(R.color.white));
					td.setBackgroundResource(R.drawable.border_selected);
				} else { // 普通
					td.setTextColor(getResources()
							.getColor(R.color.band_color));
					td.setBackgroundResource(R.drawable.border_notselect);
				}
				nextIndex += 1;
				// At most five tiles exist here (row six is hidden), so any main digits after the
				// fifth lowest are not shown.
				if (nextIndex >= tds.size()) {
					break;
				}
			}
		}

		tvTitle.setText("百位：选择重点");

		// The reset button carries the working set, the tiles and the plan in view tags so its
		// listener can clear all three.
		btnReset.setTag(R.id.td_param_tow, baiZhong);
		btnReset.setTag(R.id.td_param_three, tds);
		btnReset.setTag(R.id.td_param_one, p);
		btnReset.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashSet<Integer> baiZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_tow);
				baiZhong.clear();
				List<TextView> tvs = (List<TextView>) v
						.getTag(R.id.td_param_three);
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				p.baiZhongSet.clear();
				showDetail(p);
				for (TextView tv : tvs) {
					tv.setTextColor(getResources().getColor(R.color.band_color));
					tv.setBackgroundResource(R.drawable.border_notselect);
				}
			}
		});

		btnCancel.setTag(R.id.td_param_one, p);
		btnCancel.setTag(R.id.td_param_three, baiZhong);
		btnCancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				HashSet<Integer> baiZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_three);
				p.baiZhongSet.clear();
				// This writes the dialog's working set back into the plan. Closing the dialog any
				// other way leaves the plan's focus set as it was.
				p.baiZhongSet.addAll(baiZhong);
				showDetail(p);
				deleteDialog2.cancel();
			}
		});

		Window dialogWindow = deleteDialog2.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0];
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
	}

	// 百位主攻选择
	private void showHundredsMainDialog(final DigitPlan p) {
		countLimitDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_pick_number, null);
		countLimitDialog.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView td1 = (TextView) view.findViewById(R.id.nd_item_kind_one);
		TextView td2 = (TextView) view.findViewById(R.id.nd_item_kind_two);
		TextView td3 = (TextView) view.findViewById(R.id.nd_item_kind_three);
		TextView td4 = (TextView) view.findViewById(R.id.nd_item_kind_four);
		TextView td5 = (TextView) view.findViewById(R.id.nd_item_kind_five);
		TextView td6 = (TextView) view.findViewById(R.id.nd_item_kind_six);

		List<TextView> tds = new ArrayList<TextView>();
		tds.add(td1);
		tds.add(td2);
		tds.add(td3);
		tds.add(td4);
		tds.add(td5);
		tds.add(td6);
		// Main picks are collected on this clone until the bottom button writes them back.
		final HashSet<Integer> baiZhu = (HashSet<Integer>) p.baiZhuSet.clone();
		Button btnReset = (Button) view.findViewById(R.id.btnclear);
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);

		// 初始化号码
		for (int i = 0; i < tds.size(); i++) {
			tds.get(i).setOnClickListener(null);
			tds.get(i).setText("");
			tds.get(i).setTextColor(getResources().getColor(R.color.band_color));
			tds.get(i).setBackgroundResource(R.drawable.border_notselect);
			tds.get(i).setVisibility(View.INVISIBLE);
		}
		// 处理号码显示
		int index = 0;
		for (int num = 0; num <= 9; num++) {
			// 已主攻选择
			if (p.baiSet.contains(num)) {
				TextView td = tds.get(index);
				td.setVisibility(View.VISIBLE);
				td.setText(num + "");
				td.setOnClickListener(mainPickListener);
				td.setTag(R.id.td_param_one, baiZhu);
				td.setTag(R.id.td_param_three, num);
				td.setTag(p.baiSet);
				if (p.baiZhuSet.contains(num)) {
					td.setTextColor(getResources().getColor(R.color.white));
					td.setBackgroundResource(R.drawable.border_selected);
				} else {
					td.setTextColor(getResources()
							.getColor(R.color.band_color));
					td.setBackgroundResource(R.drawable.border_notselect);
				}
				index += 1;
				// Six tiles are available, so at most the six lowest digits of baiSet are offered.
				if (index >= tds.size()) {
					break;
				}
			}
		}

		tvTitle.setText("百位：选择主攻");

		btnReset.setTag(R.id.td_param_tow, baiZhu);
		btnReset.setTag(R.id.td_param_three, tds);
		btnReset.setTag(R.id.td_param_one, p);
		btnReset.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashSet<Integer> baiZhu = (HashSet<Integer>) v
						.getTag(R.id.td_param_tow);
				baiZhu.clear();
				List<TextView> tvs = (List<TextView>) v
						.getTag(R.id.td_param_three);
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				// Clearing the main digits also clears the focus digits, because focus digits are
				// only allowed among the main digits.
				p.baiZhuSet.clear();
				p.baiZhongSet.clear();
				showDetail(p);
				for (TextView tv : tvs) {
					tv.setTextColor(getResources().getColor(R.color.band_color));
					tv.setBackgroundResource(R.drawable.border_notselect);
				}
			}
		});

		btnCancel.setTag(R.id.td_param_one, p);
		btnCancel.setTag(R.id.td_param_three, baiZhu);
		btnCancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				HashSet<Integer> baiZhu = (HashSet<Integer>) v
						.getTag(R.id.td_param_three);
				p.baiZhuSet.clear();
				p.baiZhuSet.addAll(baiZhu);
				// 更新班中
				for (int dan = 0; dan <= 9; dan++) {
					if (p.baiZhongSet.contains(dan)
							&& (p.baiZhuSet.contains(dan) == false)) {
						p.baiZhongSet.remove(dan);
					}
				}
				showDetail(p);
				countLimitDialog.cancel();
			}
		});

		Window dialogWindow = countLimitDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0];
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
	}

	private void showUnitsFocusDialog(final DigitPlan p) {
		eighthPickDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_pick_number, null);
		eighthPickDialog.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView td1 = (TextView) view.findViewById(R.id.nd_item_kind_one);
		TextView td2 = (TextView) view.findViewById(R.id.nd_item_kind_two);
		TextView td3 = (TextView) view.findViewById(R.id.nd_item_kind_three);
		TextView td4 = (TextView) view.findViewById(R.id.nd_item_kind_four);
		TextView td5 = (TextView) view.findViewById(R.id.nd_item_kind_five);
		view.findViewById(R.id.nd_item_row_six).setVisibility(View.GONE);

		List<TextView> tds = new ArrayList<TextView>();
		tds.add(td1);
		tds.add(td2);
		tds.add(td3);
		tds.add(td4);
		tds.add(td5);
		final HashSet<Integer> geZhong = (HashSet<Integer>) p.geZhongSet
				.clone();
		Button btnReset = (Button) view.findViewById(R.id.btnclear);
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);

		// 初始化号码
		for (int i = 0; i < tds.size(); i++) {
			tds.get(i).setOnClickListener(null);
			tds.get(i).setText("");
			tds.get(i).setTextColor(getResources().getColor(R.color.band_color));
			tds.get(i).setBackgroundResource(R.drawable.border_notselect);
			tds.get(i).setVisibility(View.INVISIBLE);
		}
		// 处理号码显示
		int nextIndex = 0;
		for (int num = 0; num <= 9; num++) {
			// 已选择
			if (p.geZhuSet.contains(num)) {
				TextView td = tds.get(nextIndex);
				td.setVisibility(View.VISIBLE);
				td.setText(num + "");
				td.setOnClickListener(keyPickListener);
				td.setTag(R.id.td_param_one, geZhong);
				td.setTag(R.id.td_param_three, num);
				td.setTag(p.geZhuSet);
				// 个中选择
				if (p.geZhongSet.contains(num)) {
					td.setTextColor(getResources().getColor(R.color.white));
					td.setBackgroundResource(R.drawable.border_selected);
				} else { // 普通
					td.setTextColor(getResources()
							.getColor(R.color.band_color));
					td.setBackgroundResource(R.drawable.border_notselect);
				}
				nextIndex += 1;
				if (nextIndex >= tds.size()) {
					break;
				}
			}
		}

		tvTitle.setText("个位：选择重点");

		btnReset.setTag(R.id.td_param_tow, geZhong);
		btnReset.setTag(R.id.td_param_three, tds);
		btnReset.setTag(R.id.td_param_one, p);
		btnReset.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashSet<Integer> geZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_tow);
				geZhong.clear();
				List<TextView> tvs = (List<TextView>) v
						.getTag(R.id.td_param_three);
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				p.geZhongSet.clear();
				showDetail(p);
				for (TextView tv : tvs) {
					tv.setTextColor(getResources().getColor(R.color.band_color));
					tv.setBackgroundResource(R.drawable.border_notselect);
				}
			}
		});

		btnCancel.setTag(R.id.td_param_one, p);
		btnCancel.setTag(R.id.td_param_three, geZhong);
		btnCancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				HashSet<Integer> geZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_three);
				p.geZhongSet.clear();
				p.geZhongSet.addAll(geZhong);
				showDetail(p);
				eighthPickDialog.cancel();
			}
		});

		Window dialogWindow = eighthPickDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0];
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
	}

	protected void onPlanItemSelected(final int selectedPosition) {
		DigitPlan existsPlan = pages.get(currentPlan.type);

		// The plan counts as unchanged when nothing is saved for this type and nothing is entered,
		// or when the saved and current plans format to the same string. Only a real change
		// prompts to save or discard before switching.
		if (!((existsPlan == null && currentPlan.hasAnyNumbers()==false) || (existsPlan!=null && existsPlan
				.format(false).equals(currentPlan.format(false))))) {
			DialogUtils.showResTwoButtonDialog(this, R.string.app_name,
					R.string.submit_plan_query, R.string.cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentPlan.isValid() == false) {
								DialogUtils
										.showResOneButtonDialog(
												ActPostYuceFangan.this,
												R.string.app_name,
												R.string.submit_plan_invalid,
												R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												});
								return;
							}
							@SuppressWarnings("unchecked")
							Set<String> keys = pages.keySet();
							// The limits apply only when a new type is added. Replacing a plan of
							// a type already in pages never trips them.
							if (keys.contains(currentPlan.type) == false) {

								int visibleCount = 0;
								int selectableCount = 0;

								for (String type : keys) {
									NumberTag tag = NumberTag.fromKey(pages
											.get(type).type);
									if (tag.visible) {
										visibleCount++;
									}
									if (tag.selectable) {
										selectableCount++;
									}
								}

								NumberTag newTag = NumberTag
										.fromKey(currentPlan.type);
								visibleCount += newTag.visible ? 1 : 0;
								selectableCount += newTag.selectable ? 1 : 0;

								// The totals include the new type. For example, four visible plans
								// already saved plus one more visible type gives 5, which is
								// rejected. The visible limit is checked first, so it wins when
								// both are exceeded.
								if (visibleCount > 4) { // 限制最多四个
									DialogUtils
											.showResOneButtonDialog(
													ActPostYuceFangan.this,
													R.string.app_name,
													R.string.submit_4_limit,
													R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
									return;
								} else if (selectableCount > 2) {// 限制最多两个
									DialogUtils
											.showResOneButtonDialog(
													ActPostYuceFangan.this,
													R.string.app_name,
													R.string.submit_2_limit,
													R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
									return;
								}

							}
							// 保存此玩法
							pages.put(currentPlan.type, currentPlan);
							// After saving, the editor is rebuilt for the same type and
							// selectedPosition is not loaded. Moving to the tapped item takes
							// another tap.
							currentPlan = bindPlan(NumberTag
									.fromKey(currentPlan.type));
							showDetail(currentPlan);
							((TextView) findViewById(R.id.planCount))
									.setText(pages.size() + "");
							adapter.notifyDataSetChanged();
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									R.string.submit_plan_success);
						}
					}, R.string.submit_plan_not_save,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discarding only loads the tapped item. pages keeps whatever was last
							// saved for the abandoned type.
							loadPlanAt(selectedPosition);
							adapter.setSelectedPosition(selectedPosition);
							adapter.notifyDataSetChanged();
						}
					});
		} else {
			loadPlanAt(selectedPosition);
			adapter.setSelectedPosition(selectedPosition);
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_yucefangan);

		pages = new HashMap<String, DigitPlan>();

		currentPlan = new DigitPlan();
		/**
		 * 处理传递过来的数据
		 */
		int titleId = R.string.submit_yucefangan_post;
		Intent intent = getIntent();
		Object data = intent.getSerializableExtra("data");
		if (data != null) {
			ArrayList<DigitPlan> list = (ArrayList<DigitPlan>) data;
			for (DigitPlan p : list) {
				// Plans are keyed by type, so a later plan of an already present type replaces the
				// earlier one.
				pages.put(p.type, p);
			}
			// An empty list still counts as a new post, not an edit.
			if (list.size() > 0) {
				titleId = R.string.submit_yucefangan_edit;
			}
		}
		((TextView) findViewById(R.id.planCount)).setText(pages.size() + "");
		((TextView) findViewById(R.id.title)).setText(titleId);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断当前所填的内容
				DigitPlan tempPlan = pages.get(currentPlan.type);
				boolean canBack = true;
				// 当前内容发生变化
				if (tempPlan == null) {
					if (currentPlan.hasAnyNumbers()) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, R.string.app_name,
								R.string.submit_plan_not_post, R.string.ok,
								null);
						canBack = false;
					}
				} else if (tempPlan.format(false).equals(
						currentPlan.format(false)) == false) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this,
							R.string.app_name,
							R.string.submit_plan_note_post,
							R.string.ok,
							null);
					canBack = false;
				}

				if (canBack) {
					// With nothing saved, leaving returns RESULT_CANCELED and no data.
					if (pages.size() == 0) {
						setResult(Activity.RESULT_CANCELED);
						finish();
						return;
					}
					List<DigitPlan> tempList = new ArrayList<DigitPlan>();
					// The result follows the adapter's order, not the HashMap's, so the caller
					// gets the plans in display order.
					for (int i = 0; i < adapter.getCount(); i++) {

						NumberTag tag = adapter.getItem(i);
						if (pages.containsKey(tag.key)) {
							tempList.add(pages.get(tag.key));
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", (ArrayList<DigitPlan>) tempList);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					// 这里直接提交
					finish();
					finish();
				}
			}
		});
		findViewById(R.id.help).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Long tag = (Long) v.getTag(R.id.view_tag_time);
				// Taps within one second of the last accepted tap are ignored, so a double tap
				// does not open the page twice.
				if (tag == null
						|| (System.currentTimeMillis() - tag > 1000L)) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActPostYuceFangan.this, ActWebView.class);
					intent.putExtra("url",
							getString(R.string.url_yuceplan) + "?upk="
									+ UserSession.getUserId());
					intent.putExtra("title", getString(R.string.link_yuceplan));
					intent.putExtra("allowResetTitle", true);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Long tag = (Long) v.getTag(R.id.view_tag_time);
				if (tag != null
						&& (System.currentTimeMillis() - tag <= 1000L)) {
					return;
				}
				// The timestamp is updated even when the submit is later blocked, so a retry must
				// wait one second.
				v.setTag(R.id.view_tag_time, System.currentTimeMillis());

				// 判断当前所填的内容
				DigitPlan tempPlan = pages.get(currentPlan.type);
				// 当前内容发生变化
				boolean andPost = true;
				if (tempPlan == null) {
					if (currentPlan.hasAnyNumbers()) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, R.string.app_name,
								R.string.submit_plan_not_post, R.string.ok,
								null);
						andPost = false;
					}
				} else if (tempPlan.format(false).equals(
						currentPlan.format(false)) == false) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this, R.string.app_name,
							R.string.submit_plan_note_post, R.string.ok, null);
					andPost = false;
				}

				if (andPost) {
					// Unlike leaving, submitting with nothing saved stays on the screen and only
					// shows a message.
					if (pages.size() == 0) {
						ToastUtil.showToastResId(ActPostYuceFangan.this, R.string.post_plan_empty);
						return;
					}

					List<DigitPlan> tempList = new ArrayList<DigitPlan>();
					for (int i = 0; i < adapter.getCount(); i++) {

						NumberTag item = adapter.getItem(i);
						if (pages.containsKey(item.key)) {
							tempList.add(pages.get(item.key));
						}
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", (ArrayList<DigitPlan>) tempList);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					// 这里直接提交
					finish();
				}
			}
		});

		listView = ((ListView) this.findViewById(R.id.plans));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onPlanItemSelected(position);
			}
		});
		adapter = new PlanItemAdapter();
		listView.setAdapter(adapter);

		initPlans();
		// 获得选择项
		int selectedPosition = 0;
		// The screen starts on the first type in list order that already has a saved plan, or on
		// item 0 when none is saved.
		for (int index = 0; index < adapter.getCount(); index++) {
			NumberTag tag = adapter.getItem(index);
			if (pages.get(tag.key) != null) {
				selectedPosition = index;
				break;
			}
		}

		onPlanItemSelected(selectedPosition);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean canExit = confirm();
			if (canExit)
				finish();
			return canExit;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "postYuceFangan-ActPostYuceFangan");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "postYuceFangan-ActPostYuceFangan");
	}

	@SuppressWarnings("unchecked")
	protected void loadPlanAt(int position) {
		NumberTag tag = adapter.getItem(position);
		// With no item at this position, currentPlan is kept and just redrawn.
		if (tag != null) {
			DigitPlan p = bindPlan(tag);
			currentPlan = new DigitPlan(p);
		}
		showDetail(currentPlan);
	}

}
