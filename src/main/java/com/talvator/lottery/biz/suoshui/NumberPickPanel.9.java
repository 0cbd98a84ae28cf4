package com.talvator.lottery.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import java.util.HashSet;

/**
 * Panel holding a 37-cell number grid, an odd/even radio group and save/cancel buttons. One item
 * at a time is edited, and it is held in selectedView.
 */
public class NumberPickPanel {
	private int gridSize;
	private int normalTextColor;
	private int selectedTextColor;
	private HashSet<Integer> selectedNumbers; // 选中的
	NumberFilterStrategy order;
	Activity activity;
	private AlertDialog dialog;
	private View selectedView = null; // 目前被选中的tv

	View rootView = null;

	/**
	 * Handles a click on one answer item. It marks the item as the one being edited, loads its
	 * numbers and odd/even choice into the grid, and points the save and cancel buttons at it. The
	 * same sequence is written out in all three branches below, so a change must be made in each.
	 */
	View.OnClickListener itemClickListener8 = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// 重复点击当前项时不处理
			if (selectedView == v) {
				return;
			}

			// hasConflict is given the previous item, since selectedView is reassigned only after
			// this check. On the first click it is still null.
			if (hasConflict(selectedView)) {
				// The dialog appears only when hasConflict holds. Both of its buttons end by
				// switching to v, and only the confirm button clicks cancel first.
				DialogUtils.showResTwoButtonDialog(activity,
						R.string.general_hint,
						R.string.mj_clear_old_msg, R.string.general_confirm,
                        new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((Button) rootView.findViewById(R.id.mj_number_cancel)).performClick();
								
								refreshButtons();
								selectedView = v;
								if (order.conditions.size() > 0) {
									((Button) selectedView)
									.setBackgroundResource(R.drawable.blue_dice_image_dd);
							((Button) selectedView).setTextColor(activity
									.getResources().getColor(R.color.white));									
								} else {
									((Button) selectedView)
											.setBackgroundResource(R.drawable.green_dice_image_dd);
							((Button) selectedView).setTextColor(activity
									.getResources().getColor(R.color.white));									
								}
								
								TextView preViewTextView = ((TextView) ((View)v.getTag()).findViewById(R.id.answer_content_tv_1));
								preViewTextView.setVisibility(View.VISIBLE);
								preViewTextView.setText(activity.getString(R.string.mj_now_editing));
								
								String title1 = (String) v.getTag(R.id.order_title);

								AnswerSelection.AnswerSelectionState as = (AnswerSelection.AnswerSelectionState) v.getTag(R.id.answer_content);

								// 保存
								selectedNumbers = (HashSet<Integer>) as.numbers.clone();
								
								// 修改高亮
								TextView [] tvs = new TextView[37];
								// 展示
								int i = 0;
								
								tvs[ 0] = (TextView) rootView.findViewById(R.id.mj_number_w);
								tvs[ 1] = (TextView) rootView.findViewById(R.id.mj_number_t);
								tvs[ 2] = (TextView) rootView.findViewById(R.id.mj_number_th);
								tvs[ 3] = (TextView) rootView.findViewById(R.id.mj_number_f);
								tvs[ 4] = (TextView) rootView.findViewById(R.id.mj_number_fi);
								tvs[ 5] = (TextView) rootView.findViewById(R.id.mj_number_s);
								tvs[ 6] = (TextView) rootView.findViewById(R.id.mj_number_se);
								tvs[ 7] = (TextView) rootView.findViewById(R.id.mj_number_e);
								tvs[ 8] = (TextView) rootView.findViewById(R.id.mj_number_n);
								tvs[ 9] = (TextView) rootView.findViewById(R.id.mj_number_ni);
								tvs[ 10] = (TextView) rootView.findViewById(R.id.mj_number_to);
								tvs[ 11] = (TextView) rootView.findViewById(R.id.mj_number_tt);
								tvs[ 12] = (TextView) rootView.findViewById(R.id.mj_number_t4);
								tvs[ 13] = (TextView) rootView.findViewById(R.id.mj_number_t5);
								tvs[ 14] = (TextView) rootView.findViewById(R.id.mj_number_t6);
								tvs[ 15] = (TextView) rootView.findViewById(R.id.mj_number_t7);
								tvs[ 16] = (TextView) rootView.findViewById(R.id.mj_number_t8);
								tvs[ 17] = (TextView) rootView.findViewById(R.id.mj_number_m);
								tvs[ 18] = (TextView) rootView.findViewById(R.id.mj_number_tto);
								tvs[ 19] = (TextView) rootView.findViewById(R.id.mj_number_ttt);
								tvs[ 20] = (TextView) rootView.findViewById(R.id.mj_number_f4);
								tvs[ 21] = (TextView) rootView.findViewById(R.id.mj_number_f5);
								tvs[ 22] = (TextView) rootView.findViewById(R.id.mj_number_f6);
								tvs[ 23] = (TextView) rootView.findViewById(R.id.mj_number_f7);
								tvs[ 24] = (TextView) rootView.findViewById(R.id.mj_number_f8);
								tvs[ 25] = (TextView) rootView.findViewById(R.id.mj_number_fo);
								tvs[ 26] = (TextView) rootView.findViewById(R.id.mj_number_ft);
								tvs[ 27] = (TextView) rootView.findViewById(R.id.mj_number_fs);
								tvs[ 28] = (TextView) rootView.findViewById(R.id.mj_number_fth);
								tvs[ 29] = (TextView) rootView.findViewById(R.id.mj_number_ff);
								tvs[ 30] = (TextView) rootView.findViewById(R.id.mj_number_fff);
								tvs[ 31] = (TextView) rootView.findViewById(R.id.mj_number_f9);
								tvs[ 32] = (TextView) rootView.findViewById(R.id.mj_number_fo0);
								tvs[ 33] = (TextView) rootView.findViewById(R.id.mj_number_fo1);
								tvs[ 34] = (TextView) rootView.findViewById(R.id.mj_number_fo2);
								tvs[ 35] = (TextView) rootView.findViewById(R.id.mj_number_fo3);
								tvs[ 36] = (TextView) rootView.findViewById(R.id.mj_number_fo4);

								for (i = 0; i <= 27; i++) {
									tvs[i].setVisibility(View.VISIBLE);
									if (selectedNumbers.contains(Integer.valueOf(i))) {
										tvs[i].setBackgroundResource(R.drawable.rectangle_blue);
										tvs[i].setTextColor(selectedTextColor);
									} else {
										tvs[i].setBackgroundResource(R.drawable.rectangle_dark);
										tvs[i].setTextColor(normalTextColor);
									}
								}
								
								for (i = 28; i <= 36; i++) {
									tvs[i].setVisibility(View.INVISIBLE);
								}
								
								int oe = as.oddEven;
								RadioGroup rd = (RadioGroup) rootView
										.findViewById(R.id.mj_number_radio_group);
								// 1 选中单，2 选中双，其余默认选中单
								if (oe == 1) {
									rd.check(R.id.mj_number_odd);
									rd.setTag(rootView.findViewById(R.id.mj_number_odd));
								} else if (oe == 2) {
									rd.check(R.id.mj_number_even);
									rd.setTag(rootView.findViewById(R.id.mj_number_even));
								} else {
									rd.check(R.id.mj_number_odd);
									rd.setTag(rootView.findViewById(R.id.mj_number_odd));
								}
								
								Button cancel = (Button) rootView.findViewById(R.id.mj_number_cancel);
								Button save = (Button) rootView.findViewById(R.id.mj_number_save);
								cancel.setText(activity.getString(R.string.general_cancel) + " " + activity.getString(R.string.mj_now_editing));
								cancel.setTag(R.id.order_title, title1);
								cancel.setTag(R.id.answer_content, as);
								save.setText(activity.getString(R.string.general_save) + " " + activity.getString(R.string.mj_now_editing));
								save.setTag(R.id.order_title, title1);
								save.setTag(R.id.answer_content, as);
							}
				}, 2131756471, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Unlike the confirm branch, this path switches to v without
								// clicking cancel, so the cancel button's handler never runs for
								// the previous item.
								refreshButtons();
								selectedView = v;
								if (order.conditions.size() > 0) {
									((Button) selectedView)
									.setBackgroundResource(R.drawable.blue_dice_image_dd);
							((Button) selectedView).setTextColor(activity
									.getResources().getColor(R.color.white));									
								} else {
									((Button) selectedView)
											.setBackgroundResource(R.drawable.green_dice_image_dd);
							((Button) selectedView).setTextColor(activity
									.getResources().getColor(R.color.white));									
								}
								
								TextView preViewTextView = ((TextView) ((View)v.getTag()).findViewById(R.id.answer_content_tv_1));
								preViewTextView.setVisibility(View.VISIBLE);
								preViewTextView.setText(activity.getString(R.string.mj_now_editing));
								
								String title1 = (String) v.getTag(R.id.order_title);

								AnswerSelection.AnswerSelectionState as = (AnswerSelection.AnswerSelectionState) v.getTag(R.id.answer_content);

								// 保存
								selectedNumbers = (HashSet<Integer>) as.numbers.clone();
								
								// 修改高亮
								TextView [] tvs = new TextView[37];
								// 展示
								int i = 0;
								
								tvs[ 0] = (TextView) rootView.findViewById(R.id.mj_number_w);
								tvs[ 1] = (TextView) rootView.findViewById(R.id.mj_number_t);
								tvs[ 2] = (TextView) rootView.findViewById(R.id.mj_number_th);
								tvs[ 3] = (TextView) rootView.findViewById(R.id.mj_number_f);
								tvs[ 4] = (TextView) rootView.findViewById(R.id.mj_number_fi);
								tvs[ 5] = (TextView) rootView.findViewById(R.id.mj_number_s);
								tvs[ 6] = (TextView) rootView.findViewById(R.id.mj_number_se);
								tvs[ 7] = (TextView) rootView.findViewById(R.id.mj_number_e);
								tvs[ 8] = (TextView) rootView.findViewById(R.id.mj_number_n);
								tvs[ 9] = (TextView) rootView.findViewById(R.id.mj_number_ni);
								tvs[ 10] = (TextView) rootView.findViewById(R.id.mj_number_to);
								tvs[ 11] = (TextView) rootView.findViewById(R.id.mj_number_tt);
								tvs[ 12] = (TextView) rootView.findViewById(R.id.mj_number_t4);
								tvs[ 13] = (TextView) rootView.findViewById(R.id.mj_number_t5);
								tvs[ 14] = (TextView) rootView.findViewById(R.id.mj_number_t6);
								tvs[ 15] = (TextView) rootView.findViewById(R.id.mj_number_t7);
								tvs[ 16] = (TextView) rootView.findViewById(R.id.mj_number_t8);
								tvs[ 17] = (TextView) rootView.findViewById(R.id.mj_number_m);
								tvs[ 18] = (TextView) rootView.findViewById(R.id.mj_number_tto);
								tvs[ 19] = (TextView) rootView.findViewById(R.id.mj_number_ttt);
								tvs[ 20] = (TextView) rootView.findViewById(R.id.mj_number_f4);
								tvs[ 21] = (TextView) rootView.findViewById(R.id.mj_number_f5);
								tvs[ 22] = (TextView) rootView.findViewById(R.id.mj_number_f6);
								tvs[ 23] = (TextView) rootView.findViewById(R.id.mj_number_f7);
								tvs[ 24] = (TextView) rootView.findViewById(R.id.mj_number_f8);
								tvs[ 25] = (TextView) rootView.findViewById(R.id.mj_number_fo);
								tvs[ 26] = (TextView) rootView.findViewById(R.id.mj_number_ft);
								tvs[ 27] = (TextView) rootView.findViewById(R.id.mj_number_fs);
								tvs[ 28] = (TextView) rootView.findViewById(R.id.mj_number_fth);
								tvs[ 29] = (TextView) rootView.findViewById(R.id.mj_number_ff);
								tvs[ 30] = (TextView) rootView.findViewById(R.id.mj_number_fff);
								tvs[ 31] = (TextView) rootView.findViewById(R.id.mj_number_f9);
								tvs[ 32] = (TextView) rootView.findViewById(R.id.mj_number_fo0);
								tvs[ 33] = (TextView) rootView.findViewById(R.id.mj_number_fo1);
								tvs[ 34] = (TextView) rootView.findViewById(R.id.mj_number_fo2);
								tvs[ 35] = (TextView) rootView.findViewById(R.id.mj_number_fo3);
								tvs[ 36] = (TextView) rootView.findViewById(R.id.mj_number_fo4);

								for (i = 0; i <= 27; i++) {
									tvs[i].setVisibility(View.VISIBLE);
									if (selectedNumbers.contains(Integer.valueOf(i))) {
										tvs[i].setBackgroundResource(R.drawable.rectangle_blue);
										tvs[i].setTextColor(selectedTextColor);
									} else {
										tvs[i].setBackgroundResource(R.drawable.rectangle_dark);
										tvs[i].setTextColor(normalTextColor);
									}
								}
								
								for (i = 28; i <= 36; i++) {
									tvs[i].setVisibility(View.INVISIBLE);
								}
								
								int oe = as.oddEven;
								RadioGroup rd = (RadioGroup) rootView
										.findViewById(R.id.mj_number_radio_group);
								// 1 选中单，2 选中双，其余默认选中单
								if (oe == 1) {
									rd.check(R.id.mj_number_odd);
									rd.setTag(rootView.findViewById(R.id.mj_number_odd));
								} else if (oe == 2) {
									rd.check(R.id.mj_number_even);
									rd.setTag(rootView.findViewById(R.id.mj_number_even));
								} else {
									rd.check(R.id.mj_number_odd);
									rd.setTag(rootView.findViewById(R.id.mj_number_odd));
								}
								
								Button cancel = (Button) rootView.findViewById(R.id.mj_number_cancel);
								Button save = (Button) rootView.findViewById(R.id.mj_number_save);
								cancel.setText(activity.getString(R.string.general_cancel) + " " + activity.getString(R.string.mj_now_editing));
								cancel.setTag(R.id.order_title, title1);
								cancel.setTag(R.id.answer_content, as);
								save.setText(activity.getString(R.string.general_save) + " " + activity.getString(R.string.mj_now_editing));
								save.setTag(R.id.order_title, title1);
								save.setTag(R.id.answer_content, as);
							}
				});
			} else {
				// Runs while selectedView still points to the previous item.
				refreshButtons();
				selectedView = v;
				// The highlight colour depends only on whether order has conditions: blue when it
				// has any, green when the list is empty.
				if (order.conditions.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.blue_dice_image_dd);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.green_dice_image_dd);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.white));
				}
				
				// The unkeyed tag of every item must be a View holding answer_content_tv_1, and
				// the keyed tags order_title and answer_content must hold a String and an
				// AnswerSelectionState, or these casts throw.
				TextView preViewTextView = ((TextView) ((View)v.getTag()).findViewById(R.id.answer_content_tv_1));
				preViewTextView.setVisibility(View.VISIBLE);
				preViewTextView.setText(activity.getString(R.string.mj_now_editing));
				
				String title1 = (String) v.getTag(R.id.order_title);
				// as is the object held on v, not a copy, and it is handed to the save and cancel
				// buttons below. selectedNumbers gets a clone, so picks made in the grid stay
				// apart from as.numbers until save or cancel handles them.
				AnswerSelection.AnswerSelectionState as = (AnswerSelection.AnswerSelectionState) v.getTag(R.id.answer_content);

				// 保存
				selectedNumbers = (HashSet<Integer>) as.numbers.clone();
				
				// 修改高亮
				TextView [] tvs = new TextView[37];
				int i = 0;

				// Each cell is looked up again on every click. The order of ids here fixes which
				// number each cell stands for, so reordering them changes which numbers get
				// highlighted.
				tvs[ 0] = (TextView) rootView.findViewById(R.id.mj_number_w);
				tvs[ 1] = (TextView) rootView.findViewById(R.id.mj_number_t);
				tvs[ 2] = (TextView) rootView.findViewById(R.id.mj_number_th);
				tvs[ 3] = (TextView) rootView.findViewById(R.id.mj_number_f);
				tvs[ 4] = (TextView) rootView.findViewById(R.id.mj_number_fi);
				tvs[ 5] = (TextView) rootView.findViewById(R.id.mj_number_s);
				tvs[ 6] = (TextView) rootView.findViewById(R.id.mj_number_se);
				tvs[ 7] = (TextView) rootView.findViewById(R.id.mj_number_e);
				tvs[ 8] = (TextView) rootView.findViewById(R.id.mj_number_n);
				tvs[ 9] = (TextView) rootView.findViewById(R.id.mj_number_ni);
				tvs[ 10] = (TextView) rootView.findViewById(R.id.mj_number_to);
				tvs[ 11] = (TextView) rootView.findViewById(R.id.mj_number_tt);
				tvs[ 12] = (TextView) rootView.findViewById(R.id.mj_number_t4);
				tvs[ 13] = (TextView) rootView.findViewById(R.id.mj_number_t5);
				tvs[ 14] = (TextView) rootView.findViewById(R.id.mj_number_t6);
				tvs[ 15] = (TextView) rootView.findViewById(R.id.mj_number_t7);
				tvs[ 16] = (TextView) rootView.findViewById(R.id.mj_number_t8);
				tvs[ 17] = (TextView) rootView.findViewById(R.id.mj_number_m);
				tvs[ 18] = (TextView) rootView.findViewById(R.id.mj_number_tto);
				tvs[ 19] = (TextView) rootView.findViewById(R.id.mj_number_ttt);
				tvs[ 20] = (TextView) rootView.findViewById(R.id.mj_number_f4);
				tvs[ 21] = (TextView) rootView.findViewById(R.id.mj_number_f5);
				tvs[ 22] = (TextView) rootView.findViewById(R.id.mj_number_f6);
				tvs[ 23] = (TextView) rootView.findViewById(R.id.mj_number_f7);
				tvs[ 24] = (TextView) rootView.findViewById(R.id.mj_number_f8);
				tvs[ 25] = (TextView) rootView.findViewById(R.id.mj_number_fo);
				tvs[ 26] = (TextView) rootView.findViewById(R.id.mj_number_ft);
				tvs[ 27] = (TextView) rootView.findViewById(R.id.mj_number_fs);
				tvs[ 28] = (TextView) rootView.findViewById(R.id.mj_number_fth);
				tvs[ 29] = (TextView) rootView.findViewById(R.id.mj_number_ff);
				tvs[ 30] = (TextView) rootView.findViewById(R.id.mj_number_fff);
				tvs[ 31] = (TextView) rootView.findViewById(R.id.mj_number_f9);
				tvs[ 32] = (TextView) rootView.findViewById(R.id.mj_number_fo0);
				tvs[ 33] = (TextView) rootView.findViewById(R.id.mj_number_fo1);
				tvs[ 34] = (TextView) rootView.findViewById(R.id.mj_number_fo2);
				tvs[ 35] = (TextView) rootView.findViewById(R.id.mj_number_fo3);
				tvs[ 36] = (TextView) rootView.findViewById(R.id.mj_number_fo4);

				// The array index equals the number a cell stands for, so only 0 to 27 can be
				// highlighted. For example, with selectedNumbers {3, 27, 30}, tvs[3] and tvs[27]
				// turn blue and 30 has no visible cell.
				for (i = 0; i <= 27; i++) {
					tvs[i].setVisibility(View.VISIBLE);
					if (selectedNumbers.contains(Integer.valueOf(i))) {
						tvs[i].setBackgroundResource(R.drawable.rectangle_blue);
						tvs[i].setTextColor(selectedTextColor);
					} else {
						tvs[i].setBackgroundResource(R.drawable.rectangle_dark);
						tvs[i].setTextColor(normalTextColor);
					}
				}
				
				// INVISIBLE rather than GONE keeps the space of the nine unused cells, so the 28
				// visible cells do not shift.
				for (i = 28; i <= 36; i++) {
					tvs[i].setVisibility(View.INVISIBLE);
				}
				
				// Values other than 1 and 2, including 0, fall back to odd, so an unset choice
				// shows as odd.
				int oe = as.oddEven;
				RadioGroup rd = (RadioGroup) rootView
						.findViewById(R.id.mj_number_radio_group);
				// 1 选中单，2 选中双，其余默认选中单
				if (oe == 1) {
					rd.check(R.id.mj_number_odd);
					// The group's tag mirrors the checked button so the current choice can be read
					// back from the tag. Check and tag must be changed together.
					rd.setTag(rootView.findViewById(R.id.mj_number_odd));
				} else if (oe == 2) {
					rd.check(R.id.mj_number_even);
					rd.setTag(rootView.findViewById(R.id.mj_number_even));
				} else {
					rd.check(R.id.mj_number_odd);
					rd.setTag(rootView.findViewById(R.id.mj_number_odd));
				}
				
				Button cancel = (Button) rootView.findViewById(R.id.mj_number_cancel);
				Button save = (Button) rootView.findViewById(R.id.mj_number_save);
				cancel.setText(activity.getString(R.string.general_cancel) + " " + activity.getString(R.string.mj_now_editing));
				// Both buttons are retagged with the new item's title and state so they act on v
				// from now on, and their text gains the editing marker.
				cancel.setTag(R.id.order_title, title1);
				cancel.setTag(R.id.answer_content, as);
				save.setText(activity.getString(R.string.general_save) + " " + activity.getString(R.string.mj_now_editing));
				save.setTag(R.id.order_title, title1);
				save.setTag(R.id.answer_content, as);
			}
		}
	};


}
