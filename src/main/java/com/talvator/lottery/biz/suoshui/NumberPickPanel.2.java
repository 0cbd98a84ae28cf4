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
 * Lets the user pick numbers for one cell at a time: the clicked cell's saved numbers are loaded
 * into a working set and shown on a grid of 19 number views (0 to 18), and the reset and save
 * buttons are tied to that cell.
 */
public class NumberPickPanel {
	private int gridSize;
	private int normalTextColor; // 没有被选择的，普通的数字的字体颜色
	private int selectedTextColor; // 选中的数字的字体颜色
	private HashSet<Integer> selectedNumbers; // 当前被选中的
	NumberFilterStrategy order;
	Activity activity;
	private AlertDialog dialog;
	/**
	 * The cell button now being edited; null until the first cell is clicked.
	 */
	private View selectedView = null;
	View rootView = null;

	/**
	 * 点击数字格子：点击同一个格子时不处理；先判断有无冲突，再刷新按钮并恢复所选格子的号码状态
	 */
	View.OnClickListener itemClickListener2 = new View.OnClickListener() {

		// The three branches below run the same setup for v, so a change to one of them must be
		// made in all three. Only the edit-now path clears the previous cell first.
		@Override
		public void onClick(final View v) {
			// Clicking the current cell again would re-clone state.numbers below and throw away
			// picks not yet saved.
			if (selectedView == v) {
				return;
			}
			// The conflict check is made on the cell being left, not on v.
			if (NumberPickPanel.this.hasConflict(selectedView)) { // 先判断有无冲突，如果有，弹出对话框。如果没有，则直接显示数字
				// 如果用户坚持修改，则清除冲突，并进入编辑状态
				DialogUtils.showResTwoButtonDialog(activity, R.string.warm_prompt, R.string.str_cancel,
						R.string.str_edit_now, new DialogInterface.OnClickListener() {
							// Edit now: clear the previous cell, then switch to v.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 1.清除数字冲突
								rootView.findViewById(R.id.btn_delete_number)
										.performClick();
								// 2.进入编辑状态
								refreshButtons(); // 刷新按钮
								// The highlight depends on whether order has items; the text is
								// white either way.
								NumberPickPanel.this.selectedView = v;
								if(order.items.size()>0){
									((Button) selectedView).setBackgroundResource(R.drawable.bet_double_selected_btn_bg);
									((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
								}else {
									((Button) selectedView).setBackgroundResource(R.drawable.bet_double_btn_hl);
									((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
								}
								
								// The untagged tag of each cell must be a View holding
								// tv_box_display_title; anything else fails the cast, and null
								// fails the lookup.
								TextView tvTitle = (TextView) ((View) v.getTag()).findViewById(R.id.tv_box_display_title);
								tvTitle.setVisibility(View.VISIBLE);
								tvTitle.setText(activity.getString(R.string.bet_double_number_dan));
								// This click must come before btnReset's tags are moved to v
								// further down, because until then they still point at the
								// previous cell.
								String numberCell = (String) v
										.getTag(R.id.numberCell);
								NumberSelection.AnswerSelectionState state = (NumberSelection.AnswerSelectionState) v
										.getTag(R.id.state);
								// A working copy, so picks made on the grid leave state.numbers
								// untouched until the save button uses it.
								NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) state.numbers
										.clone();
								// The number is the array index, not the id name: number 0 is
								// tv_0, 1 is tv_00, 2 is tv_01, and so on up to 18, which is
								// tv_017. Moving an entry changes which view shows which number.
								TextView[] tvs = new TextView[37];
								tvs[0] = (TextView)rootView.findViewById(R.id.tv_0);
								tvs[1] = (TextView)rootView.findViewById(R.id.tv_00);
								tvs[2] = (TextView)rootView.findViewById(R.id.tv_01);
								tvs[3] = (TextView)rootView.findViewById(R.id.tv_02);
								tvs[4] = (TextView)rootView.findViewById(R.id.tv_03);
								tvs[5] = (TextView)rootView.findViewById(R.id.tv_04);
								tvs[6] = (TextView)rootView.findViewById(R.id.tv_05);
								tvs[7] = (TextView)rootView.findViewById(R.id.tv_06);
								tvs[8] = (TextView)rootView.findViewById(R.id.tv_07);
								tvs[9] = (TextView)rootView.findViewById(R.id.tv_08);
								tvs[10] = (TextView)rootView.findViewById(R.id.tv_09);
								tvs[11] = (TextView)rootView.findViewById(R.id.tv_010);
								tvs[12] = (TextView)rootView.findViewById(R.id.tv_011);
								tvs[13] = (TextView)rootView.findViewById(R.id.tv_012);
								tvs[14] = (TextView)rootView.findViewById(R.id.tv_013);
								tvs[15] = (TextView)rootView.findViewById(R.id.tv_014);
								tvs[16] = (TextView)rootView.findViewById(R.id.tv_015);
								tvs[17] = (TextView)rootView.findViewById(R.id.tv_016);
								tvs[18] = (TextView)rootView.findViewById(R.id.tv_017);
								tvs[19] = (TextView)rootView.findViewById(R.id.tv_018);
								tvs[20] = (TextView)rootView.findViewById(R.id.tv_1);
								tvs[21] = (TextView)rootView.findViewById(R.id.tv_10);
								tvs[22] = (TextView)rootView.findViewById(R.id.tv_11);
								tvs[23] = (TextView)rootView.findViewById(R.id.tv_12);
								tvs[24] = (TextView)rootView.findViewById(R.id.tv_13);
								tvs[25] = (TextView)rootView.findViewById(R.id.tv_14);
								tvs[26] = (TextView)rootView.findViewById(R.id.tv_15);
								tvs[27] = (TextView)rootView.findViewById(R.id.tv_16);
								tvs[28] = (TextView)rootView.findViewById(R.id.tv_17);
								tvs[29] = (TextView)rootView.findViewById(R.id.tv_18);
								tvs[30] = (TextView)rootView.findViewById(R.id.tv_19);
								tvs[31] = (TextView)rootView.findViewById(R.id.tv_2);
								tvs[32] = (TextView)rootView.findViewById(R.id.tv_3);
								tvs[33] = (TextView)rootView.findViewById(R.id.tv_4);
								tvs[34] = (TextView)rootView.findViewById(R.id.tv_5);
								tvs[35] = (TextView)rootView.findViewById(R.id.tv_6);
								tvs[36] = (TextView)rootView.findViewById(R.id.tv_8);
								
								// Only numbers 0 to 18 are pickable. For example, with
								// selectedNumbers = {0, 5}, tvs[0] (tv_0) and tvs[5] (tv_04) get
								// the selected background and color, and the other 17 get the
								// normal ones.
								for (int i = 0; i <= 18; ++i) {
									tvs[i].setVisibility(View.VISIBLE);
									if (NumberPickPanel.this.selectedNumbers
											.contains(i)) {
										tvs[i].setBackgroundResource(R.drawable.selected_number_bg);
										tvs[i].setTextColor(NumberPickPanel.this.selectedTextColor);
									} else {
										tvs[i].setBackgroundResource(R.drawable.not_selected_number_bg);
										tvs[i].setTextColor(NumberPickPanel.this.normalTextColor);
									}

								}
								// Indices 19 to 36 are hidden but stay in the layout, since
								// INVISIBLE keeps their space.
								for (int i = 19; i <= 36; i++
									) {
									tvs[i].setVisibility(View.INVISIBLE);
								}
								int selectionType = state.selectionType;

								RadioGroup rg = (RadioGroup) rootView
										.findViewById(R.id.rgSelectionType);
								// selectionType 1 or any unknown value checks rb_Dant, and 2
								// checks rb_tuo.
								if (selectionType == 1) {
									rg.check(R.id.rb_Dant);
									// The group's tag is kept as the checked RadioButton view,
									// matching whatever was just checked.
									rg.setTag(rootView
											.findViewById(R.id.rb_Dant));
								} else if (selectionType == 2) {
									rg.check(R.id.rb_tuo);
									rg.setTag(rootView.findViewById(R.id.rb_tuo));
								} else {
									rg.check(R.id.rb_Dant); // 默认拖胆码
									rg.setTag(rootView.findViewById(R.id.rb_Dant));
								}
								Button btnReset = (Button) rootView
										.findViewById(R.id.btn_delete_number); // 重置按钮
								Button btnSave = (Button) rootView
										.findViewById(R.id.btn_save_number); // 确定按钮
								// Both button labels have the form "<action> <dan label>", joined
								// by a single space.
								btnReset.setText(activity
										.getString(R.string.common_reset)
										+ " "
										+ activity
												.getString(R.string.bet_double_number_dan));
								btnReset.setTag(R.id.numberCell, numberCell); // 当前正在选择的模块
								btnReset.setTag(R.id.state, state);

								btnSave.setText(activity
										.getString(R.string.common_ok)
										+ " "
										+ activity
												.getString(R.string.bet_double_number_dan));
								btnSave.setTag(R.id.numberCell, numberCell); // 当前正在选择的模块
								btnSave.setTag(R.id.state, state);
							}
						}, R.string.common_cancel_edit, new DialogInterface.OnClickListener() {
							// Cancel edit: switch to v without clearing anything, so the previous
							// cell keeps its numbers.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								refreshButtons(); // 刷新按钮

								NumberPickPanel.this.selectedView = v;
								if(order.items.size()>0){
									((Button) selectedView).setBackgroundResource(R.drawable.bet_double_selected_btn_bg);
									((Button) selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.white1));
								}else {
									((Button) selectedView).setBackgroundResource(R.drawable.bet_double_btn_hl);
									((Button) selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.white1));
								}
								
								// From here on the steps match the edit-now path for v.
								TextView tvTitle = (TextView) ((View) v.getTag()).findViewById(R.id.tv_box_display_title);
								tvTitle.setVisibility(View.VISIBLE);
								tvTitle.setText(activity.getString(R.string.bet_double_number_dan));
								String numberCell = (String) v
										.getTag(R.id.numberCell);
								NumberSelection.AnswerSelectionState state = (NumberSelection.AnswerSelectionState) v
										.getTag(R.id.state);
								// Again a working copy of the cell's saved numbers.
								NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) state.numbers
										.clone();
								TextView[] tvs = new TextView[37];
								tvs[0] = (TextView)rootView.findViewById(R.id.tv_0);
								tvs[1] = (TextView)rootView.findViewById(R.id.tv_00);
								tvs[2] = (TextView)rootView.findViewById(R.id.tv_01);
								tvs[3] = (TextView)rootView.findViewById(R.id.tv_02);
								tvs[4] = (TextView)rootView.findViewById(R.id.tv_03);
								tvs[5] = (TextView)rootView.findViewById(R.id.tv_04);
								tvs[6] = (TextView)rootView.findViewById(R.id.tv_05);
								tvs[7] = (TextView)rootView.findViewById(R.id.tv_06);
								tvs[8] = (TextView)rootView.findViewById(R.id.tv_07);
								tvs[9] = (TextView)rootView.findViewById(R.id.tv_08);
								tvs[10] = (TextView)rootView.findViewById(R.id.tv_09);
								tvs[11] = (TextView)rootView.findViewById(R.id.tv_010);
								tvs[12] = (TextView)rootView.findViewById(R.id.tv_011);
								tvs[13] = (TextView)rootView.findViewById(R.id.tv_012);
								tvs[14] = (TextView)rootView.findViewById(R.id.tv_013);
								tvs[15] = (TextView)rootView.findViewById(R.id.tv_014);
								tvs[16] = (TextView)rootView.findViewById(R.id.tv_015);
								tvs[17] = (TextView)rootView.findViewById(R.id.tv_016);
								tvs[18] = (TextView)rootView.findViewById(R.id.tv_017);
								tvs[19] = (TextView)rootView.findViewById(R.id.tv_018);
								tvs[20] = (TextView)rootView.findViewById(R.id.tv_1);
								tvs[21] = (TextView)rootView.findViewById(R.id.tv_10);
								tvs[22] = (TextView)rootView.findViewById(R.id.tv_11);
								tvs[23] = (TextView)rootView.findViewById(R.id.tv_12);
								tvs[24] = (TextView)rootView.findViewById(R.id.tv_13);
								tvs[25] = (TextView)rootView.findViewById(R.id.tv_14);
								tvs[26] = (TextView)rootView.findViewById(R.id.tv_15);
								tvs[27] = (TextView)rootView.findViewById(R.id.tv_16);
								tvs[28] = (TextView)rootView.findViewById(R.id.tv_17);
								tvs[29] = (TextView)rootView.findViewById(R.id.tv_18);
								tvs[30] = (TextView)rootView.findViewById(R.id.tv_19);
								tvs[31] = (TextView)rootView.findViewById(R.id.tv_2);
								tvs[32] = (TextView)rootView.findViewById(R.id.tv_3);
								tvs[33] = (TextView)rootView.findViewById(R.id.tv_4);
								tvs[34] = (TextView)rootView.findViewById(R.id.tv_5);
								tvs[35] = (TextView)rootView.findViewById(R.id.tv_6);
								tvs[36] = (TextView)rootView.findViewById(R.id.tv_8);
								
								for (int i = 0; i <= 18; ++i) {
									tvs[i].setVisibility(View.VISIBLE);

									if (NumberPickPanel.this.selectedNumbers
											.contains(i)) {
										tvs[i].setBackgroundResource(R.drawable.selected_number_bg);
										tvs[i].setTextColor(NumberPickPanel.this.selectedTextColor);
									} else {
										tvs[i].setBackgroundResource(R.drawable.not_selected_number_bg);
										tvs[i].setTextColor(NumberPickPanel.this.normalTextColor);
									}

								}
								for (int i = 19; i <= 36; i++) {
									tvs[i].setVisibility(View.INVISIBLE);
								}
								int selectionType = state.selectionType;

								RadioGroup rg = (RadioGroup) rootView
										.findViewById(R.id.rgSelectionType);
								if (selectionType == 1) {
									rg.check(R.id.rb_Dant);
									rg.setTag(rootView
											.findViewById(R.id.rb_Dant));
								} else if (selectionType == 2) {
									rg.check(R.id.rb_tuo);
									rg.setTag(rootView.findViewById(R.id.rb_tuo));
								} else {
									rg.check(R.id.rb_Dant); // 默认拖胆码
									rg.setTag(rootView.findViewById(R.id.rb_Dant));
								}
								Button btnReset = (Button) rootView
										.findViewById(R.id.btn_delete_number); // 重置按钮
								Button btnSave = (Button) rootView
										.findViewById(R.id.btn_save_number); // 确定按钮
								btnReset.setText(activity
										.getString(R.string.common_reset)
										+ " "
										+ activity
												.getString(R.string.bet_double_number_dan));
								btnReset.setTag(R.id.numberCell, numberCell); // 当前正在选择的模块
								btnReset.setTag(R.id.state, state);

								btnSave.setText(activity
										.getString(R.string.common_ok)
										+ " "
										+ activity
												.getString(R.string.bet_double_number_dan));
								// Save and reset must both carry the cell and state, so either
								// button acts on v.
								btnSave.setTag(R.id.numberCell, numberCell); // 当前正在选择的模块
								btnSave.setTag(R.id.state, state);
								
							}
						});
			} else { // 冲突的情况 ---end
				
				// No conflict: switch to v directly, with the same steps as the dialog paths.
				refreshButtons(); // 刷新按钮

				NumberPickPanel.this.selectedView = v;
				if(order.items.size()>0){
					((Button) selectedView).setBackgroundResource(R.drawable.bet_double_selected_btn_bg);
					((Button) selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.white1));
				}else {
					((Button) selectedView).setBackgroundResource(R.drawable.bet_double_btn_hl);
					((Button) selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.white1));
				}
				
				TextView tvTitle = (TextView) ((View) v.getTag()).findViewById(R.id.tv_box_display_title);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(activity.getString(R.string.bet_double_number_dan));
				String numberCell = (String) v.getTag(R.id.numberCell);
				NumberSelection.AnswerSelectionState state = (NumberSelection.AnswerSelectionState) v
						.getTag(R.id.state);
				// Re-cloned on every switch, so picks not saved on the previous cell are dropped
				// here.
				NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) state.numbers
						.clone();
				TextView[] tvs = new TextView[37];
				tvs[0] = (TextView)rootView.findViewById(R.id.tv_0);
				tvs[1] = (TextView)rootView.findViewById(R.id.tv_00);
				tvs[2] = (TextView)rootView.findViewById(R.id.tv_01);
				tvs[3] = (TextView)rootView.findViewById(R.id.tv_02);
				tvs[4] = (TextView)rootView.findViewById(R.id.tv_03);
				tvs[5] = (TextView)rootView.findViewById(R.id.tv_04);
				tvs[6] = (TextView)rootView.findViewById(R.id.tv_05);
				tvs[7] = (TextView)rootView.findViewById(R.id.tv_06);
				tvs[8] = (TextView)rootView.findViewById(R.id.tv_07);
				tvs[9] = (TextView)rootView.findViewById(R.id.tv_08);
				tvs[10] = (TextView)rootView.findViewById(R.id.tv_09);
				tvs[11] = (TextView)rootView.findViewById(R.id.tv_010);
				tvs[12] = (TextView)rootView.findViewById(R.id.tv_011);
				tvs[13] = (TextView)rootView.findViewById(R.id.tv_012);
				tvs[14] = (TextView)rootView.findViewById(R.id.tv_013);
				tvs[15] = (TextView)rootView.findViewById(R.id.tv_014);
				tvs[16] = (TextView)rootView.findViewById(R.id.tv_015);
				tvs[17] = (TextView)rootView.findViewById(R.id.tv_016);
				tvs[18] = (TextView)rootView.findViewById(R.id.tv_017);
				tvs[19] = (TextView)rootView.findViewById(R.id.tv_018);
				tvs[20] = (TextView)rootView.findViewById(R.id.tv_1);
				tvs[21] = (TextView)rootView.findViewById(R.id.tv_10);
				tvs[22] = (TextView)rootView.findViewById(R.id.tv_11);
				tvs[23] = (TextView)rootView.findViewById(R.id.tv_12);
				tvs[24] = (TextView)rootView.findViewById(R.id.tv_13);
				tvs[25] = (TextView)rootView.findViewById(R.id.tv_14);
				tvs[26] = (TextView)rootView.findViewById(R.id.tv_15);
				tvs[27] = (TextView)rootView.findViewById(R.id.tv_16);
				tvs[28] = (TextView)rootView.findViewById(R.id.tv_17);
				tvs[29] = (TextView)rootView.findViewById(R.id.tv_18);
				tvs[30] = (TextView)rootView.findViewById(R.id.tv_19);
				tvs[31] = (TextView)rootView.findViewById(R.id.tv_2);
				tvs[32] = (TextView)rootView.findViewById(R.id.tv_3);
				tvs[33] = (TextView)rootView.findViewById(R.id.tv_4);
				tvs[34] = (TextView)rootView.findViewById(R.id.tv_5);
				tvs[35] = (TextView)rootView.findViewById(R.id.tv_6);
				tvs[36] = (TextView)rootView.findViewById(R.id.tv_8);
				// Same mapping as above, with index i standing for number i.
				for (int i = 0; i <= 18; ++i) {
					tvs[i].setVisibility(View.VISIBLE);

					if (NumberPickPanel.this.selectedNumbers.contains(i)) {
						tvs[i].setBackgroundResource(R.drawable.selected_number_bg);
						tvs[i].setTextColor(NumberPickPanel.this.selectedTextColor);
					} else {
						tvs[i].setBackgroundResource(R.drawable.not_selected_number_bg);
						tvs[i].setTextColor(NumberPickPanel.this.normalTextColor);
					}

				}
				for (int i = 19; i <= 36; i++) {
					tvs[i].setVisibility(View.INVISIBLE);
				}
				int selectionType = state.selectionType;

				RadioGroup rg = (RadioGroup) rootView
						.findViewById(R.id.rgSelectionType);
				if (selectionType == 1) {
					rg.check(R.id.rb_Dant);
					rg.setTag(rootView.findViewById(R.id.rb_Dant));
				} else if (selectionType == 2) {
					rg.check(R.id.rb_tuo);
					rg.setTag(rootView.findViewById(R.id.rb_tuo));
				} else {
					rg.check(R.id.rb_Dant); // 默认拖胆码
					rg.setTag(rootView.findViewById(R.id.rb_Dant));
				}
				Button btnReset = (Button) rootView
						.findViewById(R.id.btn_delete_number); // 重置按钮
				Button btnSave = (Button) rootView
						.findViewById(R.id.btn_save_number); // 确定按钮
				btnReset.setText(activity.getString(R.string.common_reset)
						+ " "
						+ activity.getString(R.string.bet_double_number_dan));
				// From now on the reset and save buttons act on v, until another cell is clicked.
				btnReset.setTag(R.id.numberCell, numberCell); // 当前正在选择的模块
				btnReset.setTag(R.id.state, state);

				btnSave.setText(activity.getString(R.string.common_ok)
						+ " "
						+ activity.getString(R.string.bet_double_number_dan));
				btnSave.setTag(R.id.numberCell, numberCell); // 当前正在选择的模块
				btnSave.setTag(R.id.state, state);
			}

		}
	};

	
}
