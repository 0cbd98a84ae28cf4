package com.talvator.lottery.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import android.content.DialogInterface;
import com.talvator.common.utils.DialogUtils;
import android.widget.RadioButton;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.talvator.common.utils.DeviceUtils;

// Click handlers of the number-pick panel: confirming and resetting the number selection
// of one filter option.
public class NumberPickPanel {

	/**
	 * Supplies the resources for button colours and the context for the toasts.
	 */
	Activity activity;
	/**
	 * Holds the per-option number sets and choice values. Both handlers keep these equal to the
	 * matching fields of the state object carried on the clicked view.
	 */
	NumberFilterStrategy order;
	// 选中的数字集合
	private HashSet<Integer> selectedNumbers;

	// 选中的按钮view
	private View selectedView = null;

	private int gridSize;
	private int hintColor;
	private int selectedTextColor;
	// 数字正常时的文本颜色
	private int normalTextColor;
	private int accentColor;
	private int borderColor;
	private int disabledColor;
	private ArrayList<View> cellViews;

	/**
	 * Receives message 71 at the end of every confirm and reset.
	 */
	private Handler handler;

	private AlertDialog dialog;

	/**
	 * Must be the inflated panel that contains my_radiogroup and cell_0 to cell_36. Both handlers
	 * look these views up in it on every click.
	 */
	View rootView = null;

	/**
	 * 完成按钮的监听器
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag_list tag names the option this click confirms. A value matching none of the
			// branches below leaves every set untouched. The click still recomputes the flag,
			// shows a toast and notifies the handler.
			String tipInfo = (String) v.getTag(R.id.tag_egg_enabled);
			AnswerSelectionState state = (AnswerSelectionState) v
					.getTag(R.id.tag_row_section);
			RadioGroup radios = (RadioGroup) NumberPickPanel.this.rootView
					.findViewById(R.id.my_radiogroup);
			// getCheckedRadioButtonId returns -1 when nothing is checked, which lands in the
			// default branch, so an unchecked group stores choice 0. lian_da stores 1 and xiao_da
			// stores 2.
			int redioIndex = radios.getCheckedRadioButtonId();
			int tag = 0;
			switch (redioIndex) {
			case R.id.lian_da:
				tag = 1;
				break;
			case R.id.xiao_da:
				tag = 2;
				break;
			default:
				tag = 0;
				break;
			}

			if ("axxd".equals(tipInfo)) {
				// The option's set is replaced by the current picks in both state and order,
				// together with its choice value. After a confirm the two objects agree for this
				// option.
				state.setAXXD.clear();
				state.setAXXD.addAll(selectedNumbers);
				state.choiceAXXD = tag;
				order.setAXXD.clear();
				order.setAXXD.addAll(selectedNumbers);
				order.choiceAXXD = tag;
				// A red circle marks an option holding at least one number, and a plain circle
				// marks one this confirm left empty. The text stays white either way. selectedView
				// must be a non-null Button for these casts.
				if (order.setAXXD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("xbcx".equals(tipInfo)) {
				state.setXBCX.clear();
				state.setXBCX.addAll(selectedNumbers);
				state.choiceXBCX = tag;
				order.setXBCX.clear();
				order.setXBCX.addAll(selectedNumbers);
				order.choiceXBCX = tag;
				if (order.setXBCX.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("abxx".equals(tipInfo)) {
				state.setABXX.clear();
				state.setABXX.addAll(selectedNumbers);
				state.choiceABXX = tag;
				order.setABXX.clear();
				order.setABXX.addAll(selectedNumbers);
				order.choiceABXX = tag;
				if (order.setABXX.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("axcx".equals(tipInfo)) {
				state.setAXCX.clear();
				state.setAXCX.addAll(selectedNumbers);
				state.choiceAXCX = tag;
				order.setAXCX.clear();
				order.setAXCX.addAll(selectedNumbers);
				order.choiceAXCX = tag;
				if (order.setAXCX.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("xbxd".equals(tipInfo)) {
				state.setXBXD.clear();
				state.setXBXD.addAll(selectedNumbers);
				state.choiceXBXD = tag;
				order.setXBXD.clear();
				order.setXBXD.addAll(selectedNumbers);
				order.choiceXBXD = tag;
				if (order.setXBXD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("xxcd".equals(tipInfo)) {
				state.setXXCD.clear();
				state.setXXCD.addAll(selectedNumbers);
				state.choiceXXCD = tag;
				order.setXXCD.clear();
				order.setXXCD.addAll(selectedNumbers);
				order.choiceXXCD = tag;
				if (order.setXXCD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("abcx".equals(tipInfo)) {
				state.setABCX.clear();
				state.setABCX.addAll(selectedNumbers);
				state.choiceABCX = tag;
				order.setABCX.clear();
				order.setABCX.addAll(selectedNumbers);
				order.choiceABCX = tag;
				if (order.setABCX.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("abxd".equals(tipInfo)) {
				state.setABXD.clear();
				state.setABXD.addAll(selectedNumbers);
				state.choiceABXD = tag;
				order.setABXD.clear();
				order.setABXD.addAll(selectedNumbers);
				order.choiceABXD = tag;
				if (order.setABXD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("axcd".equals(tipInfo)) {
				state.setAXCD.clear();
				state.setAXCD.addAll(selectedNumbers);
				state.choiceAXCD = tag;
				order.setAXCD.clear();
				order.setAXCD.addAll(selectedNumbers);
				order.choiceAXCD = tag;
				if (order.setAXCD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("xbcd".equals(tipInfo)) {
				state.setXBCD.clear();
				state.setXBCD.addAll(selectedNumbers);
				state.choiceXBCD = tag;
				order.setXBCD.clear();
				order.setXBCD.addAll(selectedNumbers);
				order.choiceXBCD = tag;
				if (order.setXBCD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("abcd".equals(tipInfo)) {
				state.setABCD.clear();
				state.setABCD.addAll(selectedNumbers);
				state.choiceABCD = tag;
				order.setABCD.clear();
				order.setABCD.addAll(selectedNumbers);
				order.choiceABCD = tag;
				if (order.setABCD.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			if ("he2".equals(tipInfo)) {
				state.set2.clear();
				state.set2.addAll(selectedNumbers);
				state.choice2 = tag;
				order.set2.clear();
				order.set2.addAll(selectedNumbers);
				order.choice2 = tag;
				if (order.set2.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}

			}
			if ("he3".equals(tipInfo)) {
				state.set3.clear();
				state.set3.addAll(selectedNumbers);
				state.choice3 = tag;
				order.set3.clear();
				order.set3.addAll(selectedNumbers);
				order.choice3 = tag;
				if (order.set3.size() > 0) {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle_red);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				} else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.circle);
					((Button) selectedView).setTextColor(activity
							.getResources().getColor(R.color.color_white));
				}
			}
			// The count covers all thirteen option sets. For example, 3 numbers in setAXXD and 2
			// in set2 give 5, which keeps hasFilterHeshu true.
			int size = order.setAXXD.size() + order.setXBCX.size()
					+ order.setABXX.size() + order.setAXCX.size()
					+ order.setXBXD.size() + order.setXXCD.size()
					+ order.setABCX.size() + order.setABXD.size()
					+ order.setAXCD.size() + order.setXBCD.size()
					+ order.setABCD.size() + order.set2.size() + order.set3
					.size();
			if (size > 0) {
				order.hasFilterHeshu = true;
			} else {
				order.hasFilterHeshu = false;
			}
			// The toast follows the recomputed flag: the unselected tip appears when no option
			// holds numbers after this confirm and no number is picked now.
			boolean hasFilterHeshu = order.hasFilterHeshu;

			// 根据hasFilterHeshu 显示提示
			if (hasFilterHeshu) {
				ToastUtil.showToastResId(activity, R.string.heshu_filter_msg);
			} else if (selectedNumbers.size() == 0) {
				ToastUtil.showToastResId(activity, R.string.tip_numberzone_unselected);
			} else{
				ToastUtil.showToastResId(activity, R.string.heshu_filter_msg);
			}
			// The message is sent only after order and hasFilterHeshu are updated, so its receiver
			// sees the new filter state.
			handler.sendEmptyMessage(71);
		}
	};

	/**
	 * 重置按钮的监听器
	 */
	View.OnClickListener resetListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tipInfo = (String) v.getTag(R.id.tag_egg_enabled);
			AnswerSelectionState state = (AnswerSelectionState) v
					.getTag(R.id.tag_row_section);
			// Reset sets the choice to 1, the value confirm derives from lian_da. This matches the
			// radio button clicked further down.
			if ("axxd".equals(tipInfo)) {
				state.setAXXD.clear();
				state.choiceAXXD = 1;
				order.setAXXD.clear();
				order.choiceAXXD = 1;
			}
			if ("xbcx".equals(tipInfo)) {
				state.setXBCX.clear();
				state.choiceXBCX = 1;
				order.setXBCX.clear();
				order.choiceXBCX = 1;
			}
			if ("abxx".equals(tipInfo)) {
				state.setABXX.clear();
				state.choiceABXX = 1;
				order.setABXX.clear();
				order.choiceABXX = 1;
			}
			if ("axcx".equals(tipInfo)) {
				state.setAXCX.clear();
				state.choiceAXCX = 1;
				order.setAXCX.clear();
				order.choiceAXCX = 1;
			}
			if ("xbxd".equals(tipInfo)) {
				state.setXBXD.clear();
				state.choiceXBXD = 1;
				order.setXBXD.clear();
				order.choiceXBXD = 1;
			}
			if ("xxcd".equals(tipInfo)) {
				state.setXXCD.clear();
				state.choiceXXCD = 1;
				order.setXXCD.clear();
				order.choiceXXCD = 1;
			}
			if ("abcx".equals(tipInfo)) {
				state.setABCX.clear();
				state.choiceABCX = 1;
				order.setABCX.clear();
				order.choiceABCX = 1;
			}
			if ("abxd".equals(tipInfo)) {
				state.setABXD.clear();
				state.choiceABXD = 1;
				order.setABXD.clear();
				order.choiceABXD = 1;
			}
			if ("axcd".equals(tipInfo)) {
				state.setAXCD.clear();
				state.choiceAXCD = 1;
				order.setAXCD.clear();
				order.choiceAXCD = 1;
			}
			if ("xbcd".equals(tipInfo)) {
				state.setXBCD.clear();
				state.choiceXBCD = 1;
				order.setXBCD.clear();
				order.choiceXBCD = 1;
			}
			if ("abcd".equals(tipInfo)) {
				state.setABCD.clear();
				state.choiceABCD = 1;
				order.setABCD.clear();
				order.choiceABCD = 1;
			}
			if ("he2".equals(tipInfo)) {
				state.set2.clear();
				state.choice2 = 1;
				order.set2.clear();
				order.choice2 = 1;
			}
			if ("he3".equals(tipInfo)) {
				state.set3.clear();
				state.choice3 = 1;
				order.set3.clear();
				order.choice3 = 1;
			}
			((Button) selectedView).setBackgroundResource(R.drawable.circle);
			((Button) selectedView).setTextColor(activity.getResources()
					.getColor(R.color.color_white));
			// The array holds cell_0 to cell_36. Every index is filled below, though not in
			// ascending order, and the loop touches all 37. Each of these ids must therefore exist
			// in rootView.
			TextView[] txviews = new TextView[37];
			txviews[0] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_0)));
			txviews[1] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_1)));
			txviews[2] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_2)));
			txviews[3] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_3)));
			txviews[4] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_4)));
			txviews[5] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_5)));
			txviews[11] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_11)));
			txviews[6] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_6)));
			txviews[12] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_12)));
			txviews[7] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_7)));
			txviews[13] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_13)));
			txviews[8] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_8)));
			txviews[14] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_14)));
			txviews[9] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_9)));
			txviews[15] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_15)));
			txviews[10] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_10)));
			txviews[16] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_16)));
			txviews[17] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_17)));
			txviews[18] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_18)));
			txviews[19] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_19)));
			txviews[20] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_20)));
			txviews[21] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_21)));
			txviews[22] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_22)));
			txviews[23] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_23)));
			txviews[24] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_24)));
			txviews[25] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_25)));
			txviews[26] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_26)));
			txviews[27] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_27)));
			txviews[28] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_28)));
			txviews[29] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_29)));
			txviews[30] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_30)));
			txviews[31] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_31)));
			txviews[32] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_32)));
			txviews[33] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_33)));
			txviews[34] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_34)));
			txviews[35] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_35)));
			txviews[36] = ((TextView) (NumberPickPanel.this.rootView
					.findViewById(R.id.cell_36)));
			for (int i = 0; i <= 36; i++) {
				txviews[i].setBackgroundResource(R.drawable.font_box);
				txviews[i].setTextColor(normalTextColor);
			}

			// With the picks cleared, a later confirm without new picks stores an empty set for
			// that option.
			selectedNumbers.clear();
			RadioGroup radios = (RadioGroup) NumberPickPanel.this.rootView
					.findViewById(R.id.my_radiogroup);
			// A click on a radio button that is already checked does not change its state.
			// Clearing the group first makes the click on lian_da register as a fresh check and
			// fire any check listener. It also leaves the group matching the choice of 1 set
			// above.
			radios.clearCheck();
			radios.setTag(null);
			radios.findViewById(R.id.lian_da).performClick();
			ToastUtil.showToastResId(activity, R.string.reselect_tip);
			// Only the option named by tipInfo was emptied. The flag stays true while any other
			// option still holds numbers.
			int size = order.setAXXD.size() + order.setXBCX.size()
					+ order.setABXX.size() + order.setAXCX.size()
					+ order.setXBXD.size() + order.setXXCD.size()
					+ order.setABCX.size() + order.setABXD.size()
					+ order.setAXCD.size() + order.setXBCD.size()
					+ order.setABCD.size() + order.set2.size() + order.set3
					.size();
			if (size > 0) {
				order.hasFilterHeshu = true;
			} else {
				order.hasFilterHeshu = false;
			}
			// The message is sent after the flag is recomputed, as in the confirm handler.
			handler.sendEmptyMessage(71);
		}
	};


	/**
	 * 点击数字格子：点击同一个格子时不处理；先判断有无冲突，再刷新按钮并恢复所选格子的号码状态
	 */
	View.OnClickListener itemClickListener2 = new View.OnClickListener() {

		// The three branches below run the same setup for v, so a change to one of them must be
		// made in all three. Only the edit-now path clears the previous cell first.
		@Override
		public void onClick(final View v) {
			// Clicking the current cell again would re-clone state.setFor(numberCell) below and throw away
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
								if(hasSaved(selectedView)){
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
								AnswerSelectionState state = (AnswerSelectionState) v
										.getTag(R.id.state);
								// A working copy, so picks made on the grid leave state.setFor(numberCell)
								// untouched until the save button uses it.
								NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) state.setFor(numberCell)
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
								int selectionType = state.choiceFor(numberCell);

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
								if(hasSaved(selectedView)){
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
								AnswerSelectionState state = (AnswerSelectionState) v
										.getTag(R.id.state);
								// Again a working copy of the cell's saved numbers.
								NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) state.setFor(numberCell)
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
								int selectionType = state.choiceFor(numberCell);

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
				if(hasSaved(selectedView)){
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
				AnswerSelectionState state = (AnswerSelectionState) v
						.getTag(R.id.state);
				// Re-cloned on every switch, so picks not saved on the previous cell are dropped
				// here.
				NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) state.setFor(numberCell)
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
				int selectionType = state.choiceFor(numberCell);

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

    // Switches to the clicked option. If the current option still has pending picks,
    // the user is asked first whether to submit them (confirm) or drop them (cancel).
    View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View NumberClickView) {

            // Clicking the option that is already selected does nothing. There is no prompt, and
            // the grid is not reloaded from the stored state, so picks made on the panel stay as
            // they are.
            if (selectedView == NumberClickView)
                return;

            // selectedView is null until the first option has been clicked, and it is passed to
            // hasConflict as it is.
            if (hasConflict(selectedView)) {

                DialogUtils.showResTwoButtonDialog(activity,
                        R.string.notice_label, R.string.current_link_changed_and_forfeit,
                        R.string.confirm_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                ((Button) rootView
                                        .findViewById(R.id.order_confirm)).performClick();
                                // This runs before selectedView is reassigned, so refreshButtons
                                // still sees the previous option as the selected one.
                                refreshButtons();

                                selectedView = NumberClickView;
                                // Both branches set the same text colour. Only the background
                                // differs, depending on whether the strategy has any conditions.
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findchoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findnochoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                }

                                // The option button's plain tag must be its list row view, and
                                // that row must contain an R.id.size TextView. Otherwise the cast
                                // or the setVisibility call fails.
                                View pickListItem = ((View) NumberClickView
                                        .getTag());
                                TextView tv = (TextView) pickListItem
                                        .findViewById(R.id.size);
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity
                                        .getString(R.string.wait_to_bet) );

                                // The option button must carry a String under talvator_issue_item and
                                // an AnswerSelectionState under talvator_answer_selection_state. If
                                // the state is missing, the clone below throws a
                                // NullPointerException.
                                String issue_item = (String) NumberClickView
                                        .getTag(R.id.talvator_issue_item);

                                AnswerSelectionState answerSelectionState = (AnswerSelectionState) NumberClickView
                                        .getTag(R.id.talvator_answer_selection_state);

                                // The panel works on a copy of the stored picks. Toggling numbers
                                // here leaves answerSelectionState.setFor(issue_item) as it was,
                                // which is why switching away on the cancel path is enough to drop
                                // pending picks. The copy is shallow, which is enough because
                                // Integer values cannot change.
                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) answerSelectionState.setFor(issue_item)
                                        .clone();

                                // Array index i holds cell tv(i+1), and a cell is highlighted when
                                // the set contains its index, so picks are stored 0-based. For
                                // example, a set of {0, 5} highlights tv1 and tv6.
                                TextView[] textViews = new TextView[37];
                                textViews[0] = (TextView) rootView
                                        .findViewById(R.id.tv1);
                                textViews[1] = (TextView) rootView
                                        .findViewById(R.id.tv2);
                                textViews[2] = (TextView) rootView
                                        .findViewById(R.id.tv3);
                                textViews[3] = (TextView) rootView
                                        .findViewById(R.id.tv4);
                                textViews[4] = (TextView) rootView
                                        .findViewById(R.id.tv5);
                                textViews[5] = (TextView) rootView
                                        .findViewById(R.id.tv6);
                                textViews[6] = (TextView) rootView
                                        .findViewById(R.id.tv7);
                                textViews[7] = (TextView) rootView
                                        .findViewById(R.id.tv8);
                                textViews[8] = (TextView) rootView
                                        .findViewById(R.id.tv9);
                                textViews[9] = (TextView) rootView
                                        .findViewById(R.id.tv10);
                                textViews[10] = (TextView) rootView
                                        .findViewById(R.id.tv11);
                                textViews[11] = (TextView) rootView
                                        .findViewById(R.id.tv12);
                                textViews[12] = (TextView) rootView
                                        .findViewById(R.id.tv13);
                                textViews[13] = (TextView) rootView
                                        .findViewById(R.id.tv14);
                                textViews[14] = (TextView) rootView
                                        .findViewById(R.id.tv15);
                                textViews[15] = (TextView) rootView
                                        .findViewById(R.id.tv16);
                                textViews[16] = (TextView) rootView
                                        .findViewById(R.id.tv17);
                                textViews[17] = (TextView) rootView
                                        .findViewById(R.id.tv18);
                                textViews[18] = (TextView) rootView
                                        .findViewById(R.id.tv19);
                                textViews[19] = (TextView) rootView
                                        .findViewById(R.id.tv20);
                                textViews[20] = (TextView) rootView
                                        .findViewById(R.id.tv21);
                                textViews[21] = (TextView) rootView
                                        .findViewById(R.id.tv22);
                                textViews[22] = (TextView) rootView
                                        .findViewById(R.id.tv23);
                                textViews[23] = (TextView) rootView
                                        .findViewById(R.id.tv24);
                                textViews[24] = (TextView) rootView
                                        .findViewById(R.id.tv25);
                                textViews[25] = (TextView) rootView
                                        .findViewById(R.id.tv26);
                                textViews[26] = (TextView) rootView
                                        .findViewById(R.id.tv27);
                                textViews[27] = (TextView) rootView
                                        .findViewById(R.id.tv28);
                                textViews[28] = (TextView) rootView
                                        .findViewById(R.id.tv29);
                                textViews[29] = (TextView) rootView
                                        .findViewById(R.id.tv30);
                                textViews[30] = (TextView) rootView
                                        .findViewById(R.id.tv31);
                                textViews[31] = (TextView) rootView
                                        .findViewById(R.id.tv32);
                                textViews[32] = (TextView) rootView
                                        .findViewById(R.id.tv33);
                                textViews[33] = (TextView) rootView
                                        .findViewById(R.id.tv34);
                                textViews[34] = (TextView) rootView
                                        .findViewById(R.id.tv35);
                                textViews[35] = (TextView) rootView
                                        .findViewById(R.id.tv36);
                                textViews[36] = (TextView) rootView
                                        .findViewById(R.id.tv37);

                                // 设置玩法按钮规则状态
                                for (int i = 0; i < textViews.length; i++) {
                                    // Only indexes 0 to 18 (cells tv1 to tv19) are shown, and tv20
                                    // to tv37 are hidden on every switch. INVISIBLE keeps their
                                    // space in the layout, where GONE would collapse it. A stored
                                    // number of 19 or more stays in the set but has no visible
                                    // cell.
                                    if (i > 18) {
                                        textViews[i].setVisibility(View.INVISIBLE);
                                        continue;
                                    }

                                    textViews[i].setVisibility(View.VISIBLE);
                                    // Inside the listener, selectedNumbers refers to the outer
                                    // field, which now holds the clone just made for the new
                                    // option.
                                    if (selectedNumbers.contains(i)) {
                                        textViews[i].setBackgroundResource(R.drawable.numberchoose);
                                        textViews[i].setTextColor(selectedTextColor);
                                    } else {
                                        textViews[i].setBackgroundResource(R.drawable.numbernochoose);
                                        textViews[i].setTextColor(normalTextColor);
                                    }
                                }

                                // 勾选相关的下注方式
                                int order_style = answerSelectionState.choiceFor(issue_item);
                                // orderStyle 1 checks single, 2 checks dantuo, and any other
                                // value, including 0, falls back to single. The group's tag is
                                // always set to the RadioButton view that was just checked, so the
                                // tag and the checked id stay in step.
                                RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.order_style_group);
                                // 如果是单式就默认先选上
                                if (order_style == 1) {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                } else if (order_style == 2) {
                                    rg.check(R.id.order_style_dantuo);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_dantuo));
                                } else {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                }

                                Button confirmBtn = (Button) rootView.findViewById(R.id.order_confirm);
                                Button forecastBtn = (Button) rootView
                                        .findViewById(R.id.order_footprint);

                                String order_type = activity.getString(R.string.order_bet);
                                String forecast_type = activity.getString(R.string.order_forecast_bet);
                                // Each label is rebuilt from its base string, a space and the
                                // wait_to_bet text. Any earlier suffix is therefore replaced, not
                                // appended to.
                                confirmBtn
                                        .setText(order_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet) );
                                // Retagging both buttons points later confirm and forecast clicks
                                // at the new option's issue item and selection state. Until this
                                // line they still carry the previous option's values.
                                confirmBtn.setTag(R.id.talvator_issue_item, issue_item);
                                confirmBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                                forecastBtn
                                        .setText(forecast_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet) );
                                forecastBtn.setTag(R.id.talvator_issue_item,
                                        issue_item);
                                forecastBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                            }
                        },
                        R.string.cancel_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                // This is the same switch as the confirm callback, but without
                                // clicking the confirm button, so the previous option's pending
                                // picks are never submitted. There are three copies of this switch
                                // (here, the confirm callback and the else branch), and they must
                                // be changed together.
                                refreshButtons();

                                selectedView = NumberClickView;
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findchoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findnochoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                }

                                View pickListItem = ((View) NumberClickView
                                        .getTag());
                                TextView tv = (TextView) pickListItem
                                        .findViewById(R.id.size);
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity
                                        .getString(R.string.wait_to_bet));

                                String issue_item = (String) NumberClickView
                                        .getTag(R.id.talvator_issue_item);

                                AnswerSelectionState answerSelectionState = (AnswerSelectionState) NumberClickView
                                        .getTag(R.id.talvator_answer_selection_state);

                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) answerSelectionState.setFor(issue_item)
                                        .clone();

                                TextView[] textViews = new TextView[37];
                                textViews[0] = (TextView) rootView
                                        .findViewById(R.id.tv1);
                                textViews[1] = (TextView) rootView
                                        .findViewById(R.id.tv2);
                                textViews[2] = (TextView) rootView
                                        .findViewById(R.id.tv3);
                                textViews[3] = (TextView) rootView
                                        .findViewById(R.id.tv4);
                                textViews[4] = (TextView) rootView
                                        .findViewById(R.id.tv5);
                                textViews[5] = (TextView) rootView
                                        .findViewById(R.id.tv6);
                                textViews[6] = (TextView) rootView
                                        .findViewById(R.id.tv7);
                                textViews[7] = (TextView) rootView
                                        .findViewById(R.id.tv8);
                                textViews[8] = (TextView) rootView
                                        .findViewById(R.id.tv9);
                                textViews[9] = (TextView) rootView
                                        .findViewById(R.id.tv10);
                                textViews[10] = (TextView) rootView
                                        .findViewById(R.id.tv11);
                                textViews[11] = (TextView) rootView
                                        .findViewById(R.id.tv12);
                                textViews[12] = (TextView) rootView
                                        .findViewById(R.id.tv13);
                                textViews[13] = (TextView) rootView
                                        .findViewById(R.id.tv14);
                                textViews[14] = (TextView) rootView
                                        .findViewById(R.id.tv15);
                                textViews[15] = (TextView) rootView
                                        .findViewById(R.id.tv16);
                                textViews[16] = (TextView) rootView
                                        .findViewById(R.id.tv17);
                                textViews[17] = (TextView) rootView
                                        .findViewById(R.id.tv18);
                                textViews[18] = (TextView) rootView
                                        .findViewById(R.id.tv19);
                                textViews[19] = (TextView) rootView
                                        .findViewById(R.id.tv20);
                                textViews[20] = (TextView) rootView
                                        .findViewById(R.id.tv21);
                                textViews[21] = (TextView) rootView
                                        .findViewById(R.id.tv22);
                                textViews[22] = (TextView) rootView
                                        .findViewById(R.id.tv23);
                                textViews[23] = (TextView) rootView
                                        .findViewById(R.id.tv24);
                                textViews[24] = (TextView) rootView
                                        .findViewById(R.id.tv25);
                                textViews[25] = (TextView) rootView
                                        .findViewById(R.id.tv26);
                                textViews[26] = (TextView) rootView
                                        .findViewById(R.id.tv27);
                                textViews[27] = (TextView) rootView
                                        .findViewById(R.id.tv28);
                                textViews[28] = (TextView) rootView
                                        .findViewById(R.id.tv29);
                                textViews[29] = (TextView) rootView
                                        .findViewById(R.id.tv30);
                                textViews[30] = (TextView) rootView
                                        .findViewById(R.id.tv31);
                                textViews[31] = (TextView) rootView
                                        .findViewById(R.id.tv32);
                                textViews[32] = (TextView) rootView
                                        .findViewById(R.id.tv33);
                                textViews[33] = (TextView) rootView
                                        .findViewById(R.id.tv34);
                                textViews[34] = (TextView) rootView
                                        .findViewById(R.id.tv35);
                                textViews[35] = (TextView) rootView
                                        .findViewById(R.id.tv36);
                                textViews[36] = (TextView) rootView
                                        .findViewById(R.id.tv37);

                                // 设置玩法按钮规则状态
                                for (int i = 0; i < textViews.length; i++) {
                                    if (i > 18) {
                                        textViews[i]
                                                .setVisibility(View.INVISIBLE);
                                        continue;
                                    }

                                    textViews[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        textViews[i]
                                                .setBackgroundResource(R.drawable.numberchoose);
                                        textViews[i]
                                                .setTextColor(selectedTextColor);
                                    } else {
                                        textViews[i]
                                                .setBackgroundResource(R.drawable.numbernochoose);
                                        textViews[i]
                                                .setTextColor(normalTextColor);
                                    }
                                }

                                // 勾选相关的下注方式
                                int order_style = answerSelectionState.choiceFor(issue_item);
                                RadioGroup rg = (RadioGroup) rootView
                                        .findViewById(R.id.order_style_group);
                                // 如果是单式就默认先选上
                                if (order_style == 1) {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                } else if (order_style == 2) {
                                    rg.check(R.id.order_style_dantuo);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_dantuo));
                                } else {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                }

                                Button confirmBtn = (Button) rootView
                                        .findViewById(R.id.order_confirm);
                                Button forecastBtn = (Button) rootView
                                        .findViewById(R.id.order_footprint);

                                String order_type = activity.getString(R.string.order_bet);
                                String forecast_type = activity.getString(R.string.order_forecast_bet);
                                confirmBtn
                                        .setText(order_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet));
                                confirmBtn.setTag(R.id.talvator_issue_item,
                                        issue_item);
                                confirmBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                                forecastBtn
                                        .setText(forecast_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet));
                                forecastBtn.setTag(R.id.talvator_issue_item,
                                        issue_item);
                                forecastBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                            }
                        });

                // The dialog does not block, so this return stops the switch from happening now.
                // The new option is only taken up inside one of the two button callbacks above,
                // after the user answers.
                return;
            } else {
                // 所选中的号码的view更替
                refreshButtons();

                // When hasConflict returns false, the switch runs at once, with no dialog and no
                // click on the confirm button.
                selectedView = NumberClickView;
                if (hasSaved(selectedView)) {
                    ((Button) selectedView)
                            .setBackgroundResource(R.drawable.findchoose);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                } else {
                    ((Button) selectedView)
                            .setBackgroundResource(R.drawable.findnochoose);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                }

                View pickListItem = ((View) NumberClickView.getTag());
                TextView tv = (TextView) pickListItem.findViewById(R.id.size);
                tv.setVisibility(View.VISIBLE);
                tv.setText(activity.getString(R.string.wait_to_bet));

                String issue_item = (String) NumberClickView
                        .getTag(R.id.talvator_issue_item);

                AnswerSelectionState answerSelectionState = (AnswerSelectionState) NumberClickView
                        .getTag(R.id.talvator_answer_selection_state);

                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) answerSelectionState.setFor(issue_item)
                        .clone();

                TextView[] textViews = new TextView[37];
                textViews[0] = (TextView) rootView.findViewById(R.id.tv1);
                textViews[1] = (TextView) rootView.findViewById(R.id.tv2);
                textViews[2] = (TextView) rootView.findViewById(R.id.tv3);
                textViews[3] = (TextView) rootView.findViewById(R.id.tv4);
                textViews[4] = (TextView) rootView.findViewById(R.id.tv5);
                textViews[5] = (TextView) rootView.findViewById(R.id.tv6);
                textViews[6] = (TextView) rootView.findViewById(R.id.tv7);
                textViews[7] = (TextView) rootView.findViewById(R.id.tv8);
                textViews[8] = (TextView) rootView.findViewById(R.id.tv9);
                textViews[9] = (TextView) rootView.findViewById(R.id.tv10);
                textViews[10] = (TextView) rootView.findViewById(R.id.tv11);
                textViews[11] = (TextView) rootView.findViewById(R.id.tv12);
                textViews[12] = (TextView) rootView.findViewById(R.id.tv13);
                textViews[13] = (TextView) rootView.findViewById(R.id.tv14);
                textViews[14] = (TextView) rootView.findViewById(R.id.tv15);
                textViews[15] = (TextView) rootView.findViewById(R.id.tv16);
                textViews[16] = (TextView) rootView.findViewById(R.id.tv17);
                textViews[17] = (TextView) rootView.findViewById(R.id.tv18);
                textViews[18] = (TextView) rootView.findViewById(R.id.tv19);
                textViews[19] = (TextView) rootView.findViewById(R.id.tv20);
                textViews[20] = (TextView) rootView.findViewById(R.id.tv21);
                textViews[21] = (TextView) rootView.findViewById(R.id.tv22);
                textViews[22] = (TextView) rootView.findViewById(R.id.tv23);
                textViews[23] = (TextView) rootView.findViewById(R.id.tv24);
                textViews[24] = (TextView) rootView.findViewById(R.id.tv25);
                textViews[25] = (TextView) rootView.findViewById(R.id.tv26);
                textViews[26] = (TextView) rootView.findViewById(R.id.tv27);
                textViews[27] = (TextView) rootView.findViewById(R.id.tv28);
                textViews[28] = (TextView) rootView.findViewById(R.id.tv29);
                textViews[29] = (TextView) rootView.findViewById(R.id.tv30);
                textViews[30] = (TextView) rootView.findViewById(R.id.tv31);
                textViews[31] = (TextView) rootView.findViewById(R.id.tv32);
                textViews[32] = (TextView) rootView.findViewById(R.id.tv33);
                textViews[33] = (TextView) rootView.findViewById(R.id.tv34);
                textViews[34] = (TextView) rootView.findViewById(R.id.tv35);
                textViews[35] = (TextView) rootView.findViewById(R.id.tv36);
                textViews[36] = (TextView) rootView.findViewById(R.id.tv37);

                // 设置玩法按钮规则状态
                for (int i = 0; i < textViews.length; i++) {
                    if (i > 18) {
                        textViews[i].setVisibility(View.INVISIBLE);
                        continue;
                    }

                    textViews[i].setVisibility(View.VISIBLE);
                    if (selectedNumbers.contains(i)) {
                        textViews[i].setBackgroundResource(R.drawable.numberchoose);
                        textViews[i].setTextColor(selectedTextColor);
                    } else {
                        textViews[i].setBackgroundResource(R.drawable.numbernochoose);
                        textViews[i].setTextColor(normalTextColor);
                    }
                }

                // 勾选相关的下注方式
                int order_style = answerSelectionState.choiceFor(issue_item);
                RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.order_style_group);
                // 如果是单式就默认先选上
                if (order_style == 1) {
                    rg.check(R.id.order_style_single);
                    rg.setTag(rootView.findViewById(R.id.order_style_single));
                } else if (order_style == 2) {
                    rg.check(R.id.order_style_dantuo);
                    rg.setTag(rootView.findViewById(R.id.order_style_dantuo));
                } else {
                    rg.check(R.id.order_style_single);
                    rg.setTag(rootView.findViewById(R.id.order_style_single));
                }

                Button confirmBtn = (Button) rootView
                        .findViewById(R.id.order_confirm);
                Button forecastBtn = (Button) rootView
                        .findViewById(R.id.order_footprint);

                String order_type = activity.getString(R.string.order_bet);
                String forecast_type = activity.getString(R.string.order_forecast_bet);
                confirmBtn.setText(order_type + " "
                        + activity.getString(R.string.wait_to_bet));
                confirmBtn.setTag(R.id.talvator_issue_item, issue_item);
                confirmBtn.setTag(R.id.talvator_answer_selection_state,
                        answerSelectionState);
                forecastBtn.setText(forecast_type + " "
                        + activity.getString(R.string.wait_to_bet));
                forecastBtn.setTag(R.id.talvator_issue_item, issue_item);
                forecastBtn.setTag(R.id.talvator_answer_selection_state,
                        answerSelectionState);
            }
        }
    };

    /**
     * 选中条目，并按其状态刷新号码区、组合和按钮
     */
    View.OnClickListener itemClickListener3 = new View.OnClickListener() {
        // The clicked view is cast to Button, so this listener only works on Button items.
        @Override
        public void onClick(final View view) {
            // A second click on the current item is ignored, so numbers already toggled in the
            // panel are not reset from the item's state.
            if(selectedView == view) return;
            // The check is made on the item being left, not on the one just clicked. On a
            // conflict, the switch happens only inside one of the dialog callbacks below, and
            // nothing after the dialog call in this method runs.
            if(hasConflict(selectedView)) {
                // Both callbacks end with the clicked item selected. The first runs the confirm
                // button's click before switching, and the second switches without it.
                DialogUtils.showResTwoButtonDialog(activity, R.string.warning, R.string.order_conflict, R.string.order_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Button)(rootView.findViewById(R.id.confirm_btn))).performClick();
                                refreshButtons();
                                selectedView = view;
                                // Only the background depends on whether order has items. The text
                                // color is the same in both branches.
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.btn_red_pressed);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.gb_bg_content_secondary));
                                } else {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.btn_red_normal);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.gb_bg_content_secondary));
                                }
                                // The cast fails unless the button's plain tag is a View.
                                View rootViewItem = (View) view.getTag();
                                TextView mNotice = (TextView) rootViewItem.findViewById(R.id.notice);
                                mNotice.setVisibility(View.VISIBLE);

                                mNotice.setText(activity.getString(R.string.group));

                                final String odds = (String) view.getTag(R.id.odds);
                                // A missing R.id.info tag leaves tag null, and the clone below
                                // then throws.
                                AnswerSelectionState tag = (AnswerSelectionState) view.getTag(R.id.info);

                                // HashSet.clone gives a new set holding the same Integer elements,
                                // so toggles made to selectedNumbers leave tag.setFor(odds) unchanged.
                                // The confirm and add buttons still receive tag itself, not this
                                // copy.
                                selectedNumbers = (HashSet<Integer>) tag.setFor(odds).clone();
                                // The index order is fixed. Indices 0-9 are numberArea_0_0 to 0_9,
                                // 10-20 are numberArea_1_0 to 1_10, and 21-36 are numberArea_2_0
                                // to 2_15, 37 cells in all. For example, index 12 is
                                // numberArea_1_2 and index 21 is numberArea_2_0.
                                TextView area[] = {(TextView) rootView.findViewById(R.id.numberArea_0_0),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_1),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_2),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_3),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_4),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_5),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_6),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_7),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_8),
                                        (TextView) rootView.findViewById(R.id.numberArea_0_9),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_0),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_1),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_2),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_3),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_4),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_5),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_6),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_7),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_8),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_9),
                                        (TextView) rootView.findViewById(R.id.numberArea_1_10),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_0),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_1),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_2),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_3),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_4),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_5),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_6),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_7),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_8),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_9),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_10),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_11),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_12),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_13),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_14),
                                        (TextView) rootView.findViewById(R.id.numberArea_2_15)
                                };

                                // Number n lights cell n, so only 0 to 18 can show as selected:
                                // the whole first row plus numberArea_1_0 to numberArea_1_8.
                                // Numbers outside that range stay in the set but are not drawn.
                                for (int i = 0; i <= 18; i++) {
                                    area[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        area[i].setBackgroundResource(R.drawable.btn_lan_pressed);
                                        area[i].setTextColor(selectedTextColor);
                                    } else {
                                        area[i].setBackgroundResource(R.drawable.btn_lan_normal);
                                        area[i].setTextColor(normalTextColor);
                                    }
                                }

                                // INVISIBLE keeps the hidden cells' layout space, so the visible
                                // cells do not shift.
                                for (int i = 19; i <= 36; i++) {
                                    area[i].setVisibility(View.INVISIBLE);
                                }

                                // Only groupType 2 selects radio4. A value of 1, and every other
                                // value including 0, checks radio0.
                                int group = tag.choiceFor(odds);
                                //添加初始化组合
                                RadioGroup rgp = (RadioGroup) rootView.findViewById(R.id.orderGroup);
                                if (group == 1) {
                                    rgp.check(R.id.radio0);
                                    rgp.setTag(rootViewItem.findViewById(R.id.radio0));
                                } else if (group == 2) {
                                    rgp.check(R.id.radio4);
                                    rgp.setTag(rootViewItem.findViewById(R.id.radio4));
                                } else {
                                    rgp.check(R.id.radio0);
                                    rgp.setTag(rootViewItem.findViewById(R.id.radio0));
                                }
                                // Both buttons are retagged with the new item's odds and state
                                // object, so their own click handlers act on that item from here
                                // on.
                                Button mConfirmBtn = (Button) rootView.findViewById(R.id.confirm_btn);
                                Button mAddBtn = (Button) rootView.findViewById(R.id.add_btn);
                                // The label is the two strings joined by one space.
                                mConfirmBtn.setText(activity.getString(R.string.confirm_select) + " " + activity.getString(R.string.group));
                                mConfirmBtn.setTag(R.id.odds, odds);
                                mConfirmBtn.setTag(R.id.info, tag);
                                mAddBtn.setText(activity.getString(R.string.add) + " " + activity.getString(R.string.group));
                                mAddBtn.setTag(R.id.odds, odds);
                                mAddBtn.setTag(R.id.info, tag);
                            }
                        }, R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the same switch as the first callback, without clicking
                                // the confirm button first.
                                refreshButtons();
                                selectedView = view;
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.btn_red_pressed);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.gb_bg_content_secondary));
                                } else {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.btn_red_normal);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.gb_bg_content_secondary));
                                }
                                View rootViewItem = (View) view.getTag();
                                TextView mNotice = (TextView) rootViewItem.findViewById(R.id.notice);
                                mNotice.setVisibility(View.VISIBLE);

                                mNotice.setText(activity.getString(R.string.group));

                                final String odds = (String) view.getTag(R.id.odds);
                                AnswerSelectionState tag = (AnswerSelectionState) view.getTag(R.id.info);

                                selectedNumbers = (HashSet<Integer>) tag.setFor(odds).clone();

                                // This array is filled in the same index order as the one in the
                                // first callback.
                                TextView area[] = new TextView[37];

                                area[0] = (TextView) rootView.findViewById(R.id.numberArea_0_0);
                                area[1] = (TextView) rootView.findViewById(R.id.numberArea_0_1);
                                area[2] = (TextView) rootView.findViewById(R.id.numberArea_0_2);
                                area[3] = (TextView) rootView.findViewById(R.id.numberArea_0_3);
                                area[4] = (TextView) rootView.findViewById(R.id.numberArea_0_4);
                                area[5] = (TextView) rootView.findViewById(R.id.numberArea_0_5);
                                area[6] = (TextView) rootView.findViewById(R.id.numberArea_0_6);
                                area[7] = (TextView) rootView.findViewById(R.id.numberArea_0_7);
                                area[8] = (TextView) rootView.findViewById(R.id.numberArea_0_8);
                                area[9] = (TextView) rootView.findViewById(R.id.numberArea_0_9);
                                area[10] = (TextView) rootView.findViewById(R.id.numberArea_1_0);
                                area[11] = (TextView) rootView.findViewById(R.id.numberArea_1_1);
                                area[12] = (TextView) rootView.findViewById(R.id.numberArea_1_2);
                                area[13] = (TextView) rootView.findViewById(R.id.numberArea_1_3);
                                area[14] = (TextView) rootView.findViewById(R.id.numberArea_1_4);
                                area[15] = (TextView) rootView.findViewById(R.id.numberArea_1_5);
                                area[16] = (TextView) rootView.findViewById(R.id.numberArea_1_6);
                                area[17] = (TextView) rootView.findViewById(R.id.numberArea_1_7);
                                area[18] = (TextView) rootView.findViewById(R.id.numberArea_1_8);
                                area[19] = (TextView) rootView.findViewById(R.id.numberArea_1_9);
                                area[20] = (TextView) rootView.findViewById(R.id.numberArea_1_10);
                                area[21] = (TextView) rootView.findViewById(R.id.numberArea_2_0);
                                area[22] = (TextView) rootView.findViewById(R.id.numberArea_2_1);
                                area[23] = (TextView) rootView.findViewById(R.id.numberArea_2_2);
                                area[24] = (TextView) rootView.findViewById(R.id.numberArea_2_3);
                                area[25] = (TextView) rootView.findViewById(R.id.numberArea_2_4);
                                area[26] = (TextView) rootView.findViewById(R.id.numberArea_2_5);
                                area[27] = (TextView) rootView.findViewById(R.id.numberArea_2_6);
                                area[28] = (TextView) rootView.findViewById(R.id.numberArea_2_7);
                                area[29] = (TextView) rootView.findViewById(R.id.numberArea_2_8);
                                area[30] = (TextView) rootView.findViewById(R.id.numberArea_2_9);
                                area[31] = (TextView) rootView.findViewById(R.id.numberArea_2_10);
                                area[32] = (TextView) rootView.findViewById(R.id.numberArea_2_11);
                                area[33] = (TextView) rootView.findViewById(R.id.numberArea_2_12);
                                area[34] = (TextView) rootView.findViewById(R.id.numberArea_2_13);
                                area[35] = (TextView) rootView.findViewById(R.id.numberArea_2_14);
                                area[36] = (TextView) rootView.findViewById(R.id.numberArea_2_15);

                                for (int i = 0; i <= 18; i++) {
                                    area[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        area[i].setBackgroundResource(R.drawable.btn_lan_pressed);
                                        area[i].setTextColor(selectedTextColor);
                                    } else {
                                        area[i].setBackgroundResource(R.drawable.btn_lan_normal);
                                        area[i].setTextColor(normalTextColor);
                                    }
                                }

                                for (int i = 19; i <= 36; i++) {
                                    area[i].setVisibility(View.INVISIBLE);
                                }

                                int group = tag.choiceFor(odds);
                                //添加初始化组合
                                RadioGroup rgp = (RadioGroup) rootView.findViewById(R.id.orderGroup);
                                if (group == 1) {
                                    rgp.check(R.id.radio0);
                                    rgp.setTag(rootViewItem.findViewById(R.id.radio0));
                                } else if (group == 2) {
                                    rgp.check(R.id.radio4);
                                    rgp.setTag(rootViewItem.findViewById(R.id.radio4));
                                } else {
                                    rgp.check(R.id.radio0);
                                    rgp.setTag(rootViewItem.findViewById(R.id.radio0));
                                }
                                Button mConfirmBtn = (Button) rootView.findViewById(R.id.confirm_btn);
                                Button mAddBtn = (Button) rootView.findViewById(R.id.add_btn);
                                mConfirmBtn.setText(activity.getString(R.string.confirm_select) + " " + activity.getString(R.string.group));
                                mConfirmBtn.setTag(R.id.odds, odds);
                                mConfirmBtn.setTag(R.id.info, tag);
                                mAddBtn.setText(activity.getString(R.string.add) + " " + activity.getString(R.string.group));
                                mAddBtn.setTag(R.id.odds, odds);
                                mAddBtn.setTag(R.id.info, tag);
                            }
                        });
                // The dialog does not block, so returning here keeps the direct switch below from
                // running as well as a callback.
                return;
            }

            refreshButtons();
            // refreshButtons runs while selectedView still refers to the previous item.
            // selectedView is reassigned only afterwards.
            selectedView = view;
            if (hasSaved(selectedView)) {
                ((Button) selectedView).setBackgroundResource(R.drawable.btn_red_pressed);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.gb_bg_content_secondary));
            } else {
                ((Button) selectedView).setBackgroundResource(R.drawable.btn_red_normal);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.gb_bg_content_secondary));
            }
            View rootViewItem = (View) view.getTag();
            TextView mNotice = (TextView) rootViewItem.findViewById(R.id.notice);
            mNotice.setVisibility(View.VISIBLE);

            mNotice.setText(activity.getString(R.string.group));

            final String odds = (String) view.getTag(R.id.odds);
            AnswerSelectionState tag = (AnswerSelectionState) view.getTag(R.id.info);

            selectedNumbers = (HashSet<Integer>) tag.setFor(odds).clone();

            TextView area[] = new TextView[37];

            area[0] = (TextView) rootView.findViewById(R.id.numberArea_0_0);
            area[1] = (TextView) rootView.findViewById(R.id.numberArea_0_1);
            area[2] = (TextView) rootView.findViewById(R.id.numberArea_0_2);
            area[3] = (TextView) rootView.findViewById(R.id.numberArea_0_3);
            area[4] = (TextView) rootView.findViewById(R.id.numberArea_0_4);
            area[5] = (TextView) rootView.findViewById(R.id.numberArea_0_5);
            area[6] = (TextView) rootView.findViewById(R.id.numberArea_0_6);
            area[7] = (TextView) rootView.findViewById(R.id.numberArea_0_7);
            area[8] = (TextView) rootView.findViewById(R.id.numberArea_0_8);
            area[9] = (TextView) rootView.findViewById(R.id.numberArea_0_9);
            area[10] = (TextView) rootView.findViewById(R.id.numberArea_1_0);
            area[11] = (TextView) rootView.findViewById(R.id.numberArea_1_1);
            area[12] = (TextView) rootView.findViewById(R.id.numberArea_1_2);
            area[13] = (TextView) rootView.findViewById(R.id.numberArea_1_3);
            area[14] = (TextView) rootView.findViewById(R.id.numberArea_1_4);
            area[15] = (TextView) rootView.findViewById(R.id.numberArea_1_5);
            area[16] = (TextView) rootView.findViewById(R.id.numberArea_1_6);
            area[17] = (TextView) rootView.findViewById(R.id.numberArea_1_7);
            area[18] = (TextView) rootView.findViewById(R.id.numberArea_1_8);
            area[19] = (TextView) rootView.findViewById(R.id.numberArea_1_9);
            area[20] = (TextView) rootView.findViewById(R.id.numberArea_1_10);
            area[21] = (TextView) rootView.findViewById(R.id.numberArea_2_0);
            area[22] = (TextView) rootView.findViewById(R.id.numberArea_2_1);
            area[23] = (TextView) rootView.findViewById(R.id.numberArea_2_2);
            area[24] = (TextView) rootView.findViewById(R.id.numberArea_2_3);
            area[25] = (TextView) rootView.findViewById(R.id.numberArea_2_4);
            area[26] = (TextView) rootView.findViewById(R.id.numberArea_2_5);
            area[27] = (TextView) rootView.findViewById(R.id.numberArea_2_6);
            area[28] = (TextView) rootView.findViewById(R.id.numberArea_2_7);
            area[29] = (TextView) rootView.findViewById(R.id.numberArea_2_8);
            area[30] = (TextView) rootView.findViewById(R.id.numberArea_2_9);
            area[31] = (TextView) rootView.findViewById(R.id.numberArea_2_10);
            area[32] = (TextView) rootView.findViewById(R.id.numberArea_2_11);
            area[33] = (TextView) rootView.findViewById(R.id.numberArea_2_12);
            area[34] = (TextView) rootView.findViewById(R.id.numberArea_2_13);
            area[35] = (TextView) rootView.findViewById(R.id.numberArea_2_14);
            area[36] = (TextView) rootView.findViewById(R.id.numberArea_2_15);

            for (int i = 0; i <= 18; i++) {
                area[i].setVisibility(View.VISIBLE);
                if (selectedNumbers.contains(i)) {
                    area[i].setBackgroundResource(R.drawable.btn_lan_pressed);
                    area[i].setTextColor(selectedTextColor);
                } else {
                    area[i].setBackgroundResource(R.drawable.btn_lan_normal);
                    area[i].setTextColor(normalTextColor);
                }
            }

            for (int i = 19; i <= 36; i++) {
                area[i].setVisibility(View.INVISIBLE);
            }

            int group = tag.choiceFor(odds);
            //添加初始化组合
            RadioGroup rgp = (RadioGroup) rootView.findViewById(R.id.orderGroup);
            if (group == 1) {
                rgp.check(R.id.radio0);
                rgp.setTag(rootView.findViewById(R.id.radio0));
            } else if (group == 2) {
                rgp.check(R.id.radio4);
                rgp.setTag(rootView.findViewById(R.id.radio4));
            } else {
                rgp.check(R.id.radio0);
                rgp.setTag(rootView.findViewById(R.id.radio0));
            }
            Button mConfirmBtn = (Button) rootView.findViewById(R.id.confirm_btn);
            Button mAddBtn = (Button) rootView.findViewById(R.id.add_btn);
            mConfirmBtn.setText(activity.getString(R.string.confirm_select) + " " + activity.getString(R.string.group));
            mConfirmBtn.setTag(R.id.odds, odds);
            mConfirmBtn.setTag(R.id.info, tag);
            mAddBtn.setText(activity.getString(R.string.add) + " " + activity.getString(R.string.group));
            mAddBtn.setTag(R.id.odds, odds);
            mAddBtn.setTag(R.id.info, tag);
        }
    };

	// 号码选择面板按钮按下时的Click事件
	View.OnClickListener itemClickListener1 = new View.OnClickListener() {
		// Handles a click on one answer button. It makes that button the selected one, reloads its
		// saved numbers and mode into the panel, and points add_number and xb_number at its state.
		@Override
		public void onClick(final View v) {
            // Clicking the view that is already selected does nothing, so the panel is not
            // reloaded and unsaved picks are kept.
            if (selectedView == v) {
				return;
            }

            // The switch to v happens only inside the dialog callbacks, so selectedView keeps the
            // earlier view until the user picks a button. Confirm commits the earlier picks before
            // switching, and cancel switches without committing them.
            if (hasConflict(selectedView)) {
                DialogUtils.showResTwoButtonDialog(activity, R.string.app_name, R.string.awardMsg3, R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						((Button) rootView.findViewById(R.id.add_number)).performClick();
                        // Called before selectedView moves to v and before the new highlight is
                        // applied, so anything it does to the buttons comes before that highlight.
                        refreshButtons();

                        selectedView = v;
                        // The highlight drawable depends on whether the option has saved numbers; the
                        // text turns white in both cases.
                        if (hasSaved(selectedView)) {
                            ((Button) selectedView).setBackgroundResource(R.drawable.bg_bet_choice_withdan_selected);
                            ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((Button) selectedView).setBackgroundResource(R.drawable.bg_bet_choice_nodan_selected);
                            ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        // v's plain tag must be a View that contains R.id.ball_text; that label is
                        // shown with the award text.
                        TextView textView = (TextView)((View) v.getTag()).findViewById(R.id.ball_text);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(activity.getString(R.string.award));

                        // v must carry both of these keyed tags; the same two keys are copied onto
                        // add_number and xb_number below.
                        String maxAwardResult = (String) v.getTag(2131363625);
                        AnswerSelectionState nstate = (AnswerSelectionState) v.getTag(2131363628);
                        // Work on a copy so that toggling numbers in the panel leaves
                        // nstate.setFor(maxAwardResult) unchanged until it is committed; the copy is shallow, but
                        // the elements are immutable Integers.
                        selectedNumbers = (HashSet<Integer>) nstate.setFor(maxAwardResult).clone();


						// Slot i maps to view id i + 1, so the order of these 37 lookups must
						// match that numbering. Only slots 0 to 18 are used below.
						TextView[] tview = new TextView[37];

						tview[0] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_01);
						tview[1] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_02);
						tview[2] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_03);
						tview[3] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_04);
						tview[4] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_05);
						tview[5] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_06);
						tview[6] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_07);
						tview[7] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_08);
						tview[8] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_09);
						tview[9] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_10);
						tview[10] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_11);
						tview[11] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_12);
						tview[12] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_13);
						tview[13] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_14);
						tview[14] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_15);
						tview[15] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_16);
						tview[16] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_17);
						tview[17] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_18);
						tview[18] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_19);
						tview[19] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_20);
						tview[20] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_21);
						tview[21] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_22);
						tview[22] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_23);
						tview[23] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_24);
						tview[24] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_25);
						tview[25] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_26);
						tview[26] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_27);
						tview[27] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_28);
						tview[28] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_29);
						tview[29] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_30);
						tview[30] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_31);
						tview[31] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_32);
						tview[32] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_33);
						tview[33] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_34);
						tview[34] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_35);
						tview[35] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_36);
						tview[36] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_37);

						for (int i = 0; i <= 18; i++) {
							// 显示前19个号码，此前选择的号码设置为选中
							tview[i].setVisibility(View.VISIBLE);

							// Saved numbers are zero-based slot indexes: value 0 lights
							// slip_detail_opt_number_01 and value 18 lights
							// slip_detail_opt_number_19. A stored value of 19 or more is never
							// drawn as selected.
							if (selectedNumbers.contains(i)) {
								tview[i].setBackgroundResource(R.drawable.bg_bet_choice_selected);
								tview[i].setTextColor(selectedTextColor);
							} else {
								tview[i].setBackgroundResource(R.drawable.bg_bet_choice_unselected);
								tview[i].setTextColor(normalTextColor);
							}
						}

						// Slots 19 to 36 are made INVISIBLE rather than GONE, so they keep their
						// place in the layout.
						for (int i = 19; i <= 36; i++) {
							// 其余号码不显示
							tview[i].setVisibility(View.INVISIBLE);
						}

                        // 重置此前的单复和胆奖按钮的选择
                        int previousModeNumber = nstate.choiceFor(maxAwardResult);
                        // The mode is restored on every switch, so the radio choice always follows
                        // the selected view and not the one before it.
                        RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.RadioGroup02);

                        // Mode 1 and any value other than 1 or 2, including 0, restore the dan
                        // button; only mode 2 restores jiang.
                        if (previousModeNumber == 1) {
                            radioGroup.check(R.id.dan);
                            // The group's tag holds the checked button view and is set together
                            // with check() in every branch, so the two always agree.
                            radioGroup.setTag(rootView.findViewById(R.id.dan));
                        } else if (previousModeNumber == 2) {
                            radioGroup.check(R.id.jiang);
                            radioGroup.setTag(rootView.findViewById(R.id.jiang));
                        } else {
                            radioGroup.check(R.id.dan);
                            radioGroup.setTag(rootView.findViewById(R.id.dan));
                        }

                        Button selectButton = (Button) rootView.findViewById(R.id.add_number);
                        Button xbNumberButton = (Button) rootView.findViewById(R.id.xb_number);
                        // The label combines the select and award strings with a space between
                        // them; xb_number gets the same treatment with the random number string.
                        selectButton.setText(activity.getString(R.string.select) + " " + activity.getString(R.string.award));
                        // Both action buttons get the same award string and the same nstate
                        // reference, so either button acts on the state of the view just selected.
                        // These setTag calls store the reference, not a copy.
                        selectButton.setTag(2131363625, maxAwardResult);
                        selectButton.setTag(2131363628, nstate);

                        xbNumberButton.setText(activity.getString(R.string.randomnumber) + " " + activity.getString(R.string.award));
                        xbNumberButton.setTag(2131363625, maxAwardResult);
                        xbNumberButton.setTag(2131363628, nstate);
                    }

                }, R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Unlike the confirm path, add_number is not clicked here, so the earlier
                      // view's pending picks are dropped when selectedNumbers is replaced below.
                      refreshButtons();

                        selectedView = v;
                        if (hasSaved(selectedView)) {
                            ((Button) selectedView).setBackgroundResource(R.drawable.bg_bet_choice_withdan_selected);
                            ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((Button) selectedView).setBackgroundResource(R.drawable.bg_bet_choice_nodan_selected);
                            ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        TextView textView = (TextView)((View) v.getTag()).findViewById(R.id.ball_text);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(activity.getString(R.string.award));

                        String maxAwardResult = (String) v.getTag(2131363625);
                        AnswerSelectionState nstate = (AnswerSelectionState) v.getTag(2131363628);
                        selectedNumbers = (HashSet<Integer>) nstate.setFor(maxAwardResult).clone();


						TextView[] tview = new TextView[37];

						tview[0] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_01);
						tview[1] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_02);
						tview[2] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_03);
						tview[3] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_04);
						tview[4] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_05);
						tview[5] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_06);
						tview[6] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_07);
						tview[7] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_08);
						tview[8] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_09);
						tview[9] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_10);
						tview[10] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_11);
						tview[11] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_12);
						tview[12] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_13);
						tview[13] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_14);
						tview[14] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_15);
						tview[15] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_16);
						tview[16] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_17);
						tview[17] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_18);
						tview[18] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_19);
						tview[19] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_20);
						tview[20] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_21);
						tview[21] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_22);
						tview[22] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_23);
						tview[23] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_24);
						tview[24] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_25);
						tview[25] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_26);
						tview[26] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_27);
						tview[27] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_28);
						tview[28] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_29);
						tview[29] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_30);
						tview[30] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_31);
						tview[31] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_32);
						tview[32] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_33);
						tview[33] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_34);
						tview[34] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_35);
						tview[35] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_36);
						tview[36] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_37);

						for (int i = 0; i <= 18; i++) {
							// 显示前19个号码，此前选择的号码设置为选中
							tview[i].setVisibility(View.VISIBLE);

							if (selectedNumbers.contains(i)) {
								tview[i].setBackgroundResource(R.drawable.bg_bet_choice_selected);
								tview[i].setTextColor(selectedTextColor);
							} else {
								tview[i].setBackgroundResource(R.drawable.bg_bet_choice_unselected);
								tview[i].setTextColor(normalTextColor);
							}
						}

                    for (int i = 19; i <= 36; i++) {
							// 其余号码不显示
							tview[i].setVisibility(View.INVISIBLE);
						}

                        // 重置此前的单复和胆奖按钮的选择
                        int previousModeNumber = nstate.choiceFor(maxAwardResult);
                        RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.RadioGroup02);

                        if (previousModeNumber == 1) {
                            radioGroup.check(R.id.dan);
                            radioGroup.setTag(rootView.findViewById(R.id.dan));
                        } else if (previousModeNumber == 2) {
                            radioGroup.check(R.id.jiang);
                            radioGroup.setTag(rootView.findViewById(R.id.jiang));
                        } else {
                            radioGroup.check(R.id.dan);
                            radioGroup.setTag(rootView.findViewById(R.id.dan));
                        }

                        Button selectButton = (Button) rootView.findViewById(R.id.add_number);
                        Button xbNumberButton = (Button) rootView.findViewById(R.id.xb_number);
                        selectButton.setText(activity.getString(R.string.select) + " " + activity.getString(R.string.award));
                        selectButton.setTag(2131363625, maxAwardResult);
                        selectButton.setTag(2131363628, nstate);

                        xbNumberButton.setText(activity.getString(R.string.randomnumber) + " " + activity.getString(R.string.award));
                        xbNumberButton.setTag(2131363625, maxAwardResult);
                        xbNumberButton.setTag(2131363628, nstate);
                    }
                });
			} else {
                // With no conflict the switch is immediate and no dialog is shown; the steps below
                // match the two dialog callbacks, except for the add_number click on confirm.
                refreshButtons();

                selectedView = v;

                if (hasSaved(selectedView)) {
                    ((Button) selectedView).setBackgroundResource(R.drawable.bg_bet_choice_withdan_selected);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((Button) selectedView).setBackgroundResource(R.drawable.bg_bet_choice_nodan_selected);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }

				TextView textView = (TextView)((View) v.getTag()).findViewById(R.id.ball_text);
				textView.setVisibility(View.VISIBLE);
				textView.setText(activity.getString(R.string.award));

                String maxAwardResult = (String) v.getTag(2131363625);
                AnswerSelectionState nstate = (AnswerSelectionState) v.getTag(2131363628);
                selectedNumbers = (HashSet<Integer>) nstate.setFor(maxAwardResult).clone();

				TextView[] tview = new TextView[37];

				tview[0] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_01);
				tview[1] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_02);
				tview[2] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_03);
				tview[3] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_04);
				tview[4] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_05);
				tview[5] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_06);
				tview[6] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_07);
				tview[7] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_08);
				tview[8] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_09);
				tview[9] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_10);
				tview[10] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_11);
				tview[11] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_12);
				tview[12] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_13);
				tview[13] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_14);
				tview[14] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_15);
				tview[15] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_16);
				tview[16] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_17);
				tview[17] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_18);
				tview[18] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_19);
				tview[19] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_20);
				tview[20] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_21);
				tview[21] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_22);
				tview[22] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_23);
				tview[23] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_24);
				tview[24] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_25);
				tview[25] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_26);
				tview[26] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_27);
				tview[27] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_28);
				tview[28] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_29);
				tview[29] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_30);
				tview[30] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_31);
				tview[31] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_32);
				tview[32] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_33);
				tview[33] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_34);
				tview[34] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_35);
				tview[35] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_36);
				tview[36] = (TextView)rootView.findViewById(R.id.slip_detail_opt_number_37);

				for (int i = 0; i <= 18; i++) {
					// 显示前19个号码，此前选择的号码设置为选中
					tview[i].setVisibility(View.VISIBLE);

					if (selectedNumbers.contains(i)) {
						tview[i].setBackgroundResource(R.drawable.bg_bet_choice_selected);
						tview[i].setTextColor(selectedTextColor);
					} else {
						tview[i].setBackgroundResource(R.drawable.bg_bet_choice_unselected);
						tview[i].setTextColor(normalTextColor);
					}
				}

				for (int i = 19; i <= 36; i++) {
					// 其余号码不显示
					tview[i].setVisibility(View.INVISIBLE);
				}
                // 重置此前的单复和胆奖按钮的选择
                int previousModeNumber = nstate.choiceFor(maxAwardResult);
                RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.RadioGroup02);

                if (previousModeNumber == 1) {
                    radioGroup.check(R.id.dan);
                    radioGroup.setTag(rootView.findViewById(R.id.dan));
                } else if (previousModeNumber == 2) {
                    radioGroup.check(R.id.jiang);
                    radioGroup.setTag(rootView.findViewById(R.id.jiang));
                } else {
                    radioGroup.check(R.id.dan);
                    radioGroup.setTag(rootView.findViewById(R.id.dan));
                }

                Button selectButton = (Button) rootView.findViewById(R.id.add_number);
                Button xbNumberButton = (Button) rootView.findViewById(R.id.xb_number);
                selectButton.setText(activity.getString(R.string.select) + " " + activity.getString(R.string.award));
                selectButton.setTag(2131363625, maxAwardResult);
                selectButton.setTag(2131363628, nstate);

                xbNumberButton.setText(activity.getString(R.string.randomnumber) + " " + activity.getString(R.string.award));
                xbNumberButton.setTag(2131363625, maxAwardResult);
                xbNumberButton.setTag(2131363628, nstate);
            }
		}
	};

    // Switches the selected item, asking for confirmation first when the current one has unsaved changes,
    // then redraws the number grid for the newly selected item.
    View.OnClickListener itemClickListener5 = new View.OnClickListener() {

        // The three branches below repeat the same body for opening an item. A change to how an
        // item is opened must be made in all three.
        @Override
        public void onClick(View v) {
            // Clicking the item that is already open does nothing, so its edits in progress are
            // kept.
            if (selectedView == v) {
                return;
            } else {

                // On the first click selectedView is still null and is passed to hasConflict as
                // is. The dialog offers two ways on: apply the current item's edits first (first
                // button) or drop them (second button). Both then open v.
                if (hasConflict(selectedView)) {
                    DialogUtils.showResTwoButtonDialog(activity, R.string.default_dialog_title, R.string.string_suoshui_tip3, R.string.string_suoshui_tip3_c1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((Button) rootView.findViewById(R.id.ok)).performClick();
                                    refreshButtons();
                                    selectedView = v;

                                    //先改变选中状态
                                    if (hasSaved(selectedView)) {
                                        ((Button) selectedView).setBackgroundResource(R.drawable.bg_button_orange);
                                        ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.textcolor));
                                    } else {
                                        ((Button) selectedView).setBackgroundResource(R.drawable.bg_button_grey);
                                        ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.textcolor));
                                    }

                                    //还原该项的数字
                                    View parentView = (View) v.getTag();
                                    TextView textView = parentView.findViewById(R.id.suoshui_item_title);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(activity.getString(R.string.update));
                                    String key = (String) v.getTag(R.id.suoshui_bet_key);
                                    final AnswerSelectionState record = (AnswerSelectionState) v.getTag(R.id.bet_record);

                                    selectedNumbers = (HashSet<Integer>) record.setFor(key).clone();

                                    //初始化所有的slot
                                    TextView[] slotViews = new TextView[]{
                                            (TextView) rootView.findViewById(R.id.number_1),
                                            (TextView) rootView.findViewById(R.id.number_2),
                                            (TextView) rootView.findViewById(R.id.number_3),
                                            (TextView) rootView.findViewById(R.id.number_4),
                                            (TextView) rootView.findViewById(R.id.number_5),
                                            (TextView) rootView.findViewById(R.id.number_6),
                                            (TextView) rootView.findViewById(R.id.number_7),
                                            (TextView) rootView.findViewById(R.id.number_8),
                                            (TextView) rootView.findViewById(R.id.number_9),
                                            (TextView) rootView.findViewById(R.id.number_10),
                                            (TextView) rootView.findViewById(R.id.number_11),
                                            (TextView) rootView.findViewById(R.id.number_12),
                                            (TextView) rootView.findViewById(R.id.number_13),
                                            (TextView) rootView.findViewById(R.id.number_14),
                                            (TextView) rootView.findViewById(R.id.number_15),
                                            (TextView) rootView.findViewById(R.id.number_16),
                                            (TextView) rootView.findViewById(R.id.number_17),
                                            (TextView) rootView.findViewById(R.id.number_18),
                                            (TextView) rootView.findViewById(R.id.number_19),
                                            (TextView) rootView.findViewById(R.id.number_20),
                                            (TextView) rootView.findViewById(R.id.number_21),
                                            (TextView) rootView.findViewById(R.id.number_22),
                                            (TextView) rootView.findViewById(R.id.number_23),
                                            (TextView) rootView.findViewById(R.id.number_24),
                                            (TextView) rootView.findViewById(R.id.number_25),
                                            (TextView) rootView.findViewById(R.id.number_26),
                                            (TextView) rootView.findViewById(R.id.number_27),
                                            (TextView) rootView.findViewById(R.id.number_28),
                                            (TextView) rootView.findViewById(R.id.number_29),
                                            (TextView) rootView.findViewById(R.id.number_30),
                                            (TextView) rootView.findViewById(R.id.number_31),
                                            (TextView) rootView.findViewById(R.id.number_32),
                                            (TextView) rootView.findViewById(R.id.number_33),
                                            (TextView) rootView.findViewById(R.id.number_34),
                                            (TextView) rootView.findViewById(R.id.number_35),
                                            (TextView) rootView.findViewById(R.id.number_36),
                                            (TextView) rootView.findViewById(R.id.number_37)};


// 显示格子0-18
                                    for (int i = 0; i <= 18; i++) {
                                        slotViews[i].setVisibility(View.VISIBLE);

                                        if (selectedNumbers.contains(i)) {
                                            slotViews[i].setBackgroundResource(R.drawable.ball_orange);
                                            slotViews[i].setTextColor(selectedTextColor);
                                        } else {
                                            slotViews[i].setBackgroundResource(R.drawable.ball_grey);
                                            slotViews[i].setTextColor(normalTextColor);
                                        }
                                    }

                                    //隐藏19-36
                                    for (int i = 19; i <= 36; i++) {
                                        slotViews[i].setVisibility(View.INVISIBLE);
                                    }


                                    //设置玩法
                                    int curentPLayType = record.choiceFor(key);
                                    RadioGroup group = (RadioGroup) rootView.findViewById(R.id.suoshui_play_type);

                                    if (curentPLayType == 1) {
                                        group.check(R.id.one_way_all);
                                        group.setTag(rootView.findViewById(R.id.one_way_all));
                                    } else if (curentPLayType == 2) {
                                        group.check(R.id.ten_way_all);
                                        group.setTag(rootView.findViewById(R.id.ten_way_all));
                                    } else {
                                        group.check(R.id.one_way_all);
                                        group.setTag(rootView.findViewById(R.id.one_way_all));
                                    }

                                    // The confirm button is re-tagged only here, after the ok
                                    // click above has already run for the item being left.
                                    Button confirmButton = (Button) rootView.findViewById(R.id.ok);
                                    Button cancelButton = (Button) rootView.findViewById(R.id.cancel);

                                    confirmButton.setText(activity.getString(R.string.adjust) + " " + activity.getString(R.string.update));
                                    confirmButton.setTag(R.id.suoshui_bet_key, key);
                                    confirmButton.setTag(R.id.bet_record, record);
                                    cancelButton.setText(activity.getString(R.string.cancel) + " " + activity.getString(R.string.update));
                                    cancelButton.setTag(R.id.suoshui_bet_key, key);
                                    cancelButton.setTag(R.id.bet_record, record);


                                }
                            },
                            R.string.string_suoshui_tip3_c0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This is the same as the other dialog branch but without the
                                    // ok click, so the current item's unsaved edits are not
                                    // applied.
                                    refreshButtons();
                                    selectedView = v;

                                    //先改变选中状态
                                    if (hasSaved(selectedView)) {
                                        ((Button) selectedView).setBackgroundResource(R.drawable.bg_button_orange);
                                        ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.textcolor));
                                    } else {
                                        ((Button) selectedView).setBackgroundResource(R.drawable.bg_button_grey);
                                        ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.textcolor));
                                    }

                                    //还原该项的数字
                                    View parentView = (View) v.getTag();
                                    TextView textView = parentView.findViewById(R.id.suoshui_item_title);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(activity.getString(R.string.update));
                                    String key = (String) v.getTag(R.id.suoshui_bet_key);
                                    final AnswerSelectionState record = (AnswerSelectionState) v.getTag(R.id.bet_record);

                                    selectedNumbers = (HashSet<Integer>) record.setFor(key).clone();

                                    //初始化所有的slot
                                    TextView[] slotViews = new TextView[]{
                                            (TextView) rootView.findViewById(R.id.number_1),
                                            (TextView) rootView.findViewById(R.id.number_2),
                                            (TextView) rootView.findViewById(R.id.number_3),
                                            (TextView) rootView.findViewById(R.id.number_4),
                                            (TextView) rootView.findViewById(R.id.number_5),
                                            (TextView) rootView.findViewById(R.id.number_6),
                                            (TextView) rootView.findViewById(R.id.number_7),
                                            (TextView) rootView.findViewById(R.id.number_8),
                                            (TextView) rootView.findViewById(R.id.number_9),
                                            (TextView) rootView.findViewById(R.id.number_10),
                                            (TextView) rootView.findViewById(R.id.number_11),
                                            (TextView) rootView.findViewById(R.id.number_12),
                                            (TextView) rootView.findViewById(R.id.number_13),
                                            (TextView) rootView.findViewById(R.id.number_14),
                                            (TextView) rootView.findViewById(R.id.number_15),
                                            (TextView) rootView.findViewById(R.id.number_16),
                                            (TextView) rootView.findViewById(R.id.number_17),
                                            (TextView) rootView.findViewById(R.id.number_18),
                                            (TextView) rootView.findViewById(R.id.number_19),
                                            (TextView) rootView.findViewById(R.id.number_20),
                                            (TextView) rootView.findViewById(R.id.number_21),
                                            (TextView) rootView.findViewById(R.id.number_22),
                                            (TextView) rootView.findViewById(R.id.number_23),
                                            (TextView) rootView.findViewById(R.id.number_24),
                                            (TextView) rootView.findViewById(R.id.number_25),
                                            (TextView) rootView.findViewById(R.id.number_26),
                                            (TextView) rootView.findViewById(R.id.number_27),
                                            (TextView) rootView.findViewById(R.id.number_28),
                                            (TextView) rootView.findViewById(R.id.number_29),
                                            (TextView) rootView.findViewById(R.id.number_30),
                                            (TextView) rootView.findViewById(R.id.number_31),
                                            (TextView) rootView.findViewById(R.id.number_32),
                                            (TextView) rootView.findViewById(R.id.number_33),
                                            (TextView) rootView.findViewById(R.id.number_34),
                                            (TextView) rootView.findViewById(R.id.number_35),
                                            (TextView) rootView.findViewById(R.id.number_36),
                                            (TextView) rootView.findViewById(R.id.number_37)};


// 显示格子0-18
                                    for (int i = 0; i <= 18; i++) {
                                        slotViews[i].setVisibility(View.VISIBLE);

                                        if (selectedNumbers.contains(i)) {
                                            slotViews[i].setBackgroundResource(R.drawable.ball_orange);
                                            slotViews[i].setTextColor(selectedTextColor);
                                        } else {
                                            slotViews[i].setBackgroundResource(R.drawable.ball_grey);
                                            slotViews[i].setTextColor(normalTextColor);
                                        }
                                    }

                                    //隐藏19-36
                                    for (int i = 19; i <= 36; i++) {
                                        slotViews[i].setVisibility(View.INVISIBLE);
                                    }


                                    //设置玩法
                                    int curentPLayType = record.choiceFor(key);
                                    RadioGroup group = (RadioGroup) rootView.findViewById(R.id.suoshui_play_type);

                                    if (curentPLayType == 1) {
                                        group.check(R.id.one_way_all);
                                        group.setTag(rootView.findViewById(R.id.one_way_all));
                                    } else if (curentPLayType == 2) {
                                        group.check(R.id.ten_way_all);
                                        group.setTag(rootView.findViewById(R.id.ten_way_all));
                                    } else {
                                        group.check(R.id.one_way_all);
                                        group.setTag(rootView.findViewById(R.id.one_way_all));
                                    }

                                    Button confirmButton = (Button) rootView.findViewById(R.id.ok);
                                    Button cancelButton = (Button) rootView.findViewById(R.id.cancel);

                                    confirmButton.setText(activity.getString(R.string.adjust) + " " + activity.getString(R.string.update));
                                    confirmButton.setTag(R.id.suoshui_bet_key, key);
                                    confirmButton.setTag(R.id.bet_record, record);
                                    cancelButton.setText(activity.getString(R.string.cancel) + " " + activity.getString(R.string.update));
                                    cancelButton.setTag(R.id.suoshui_bet_key, key);
                                    cancelButton.setTag(R.id.bet_record, record);
                                }
                            });
                    // The switch waits for a dialog button, so selectedView keeps the old item
                    // until one is chosen. If the dialog closes without a choice, nothing changes.
                    return;
                } else {
                    // refreshButtons runs before v is styled below, so the style set for v is the
                    // last one applied to it.
                    refreshButtons();
                    selectedView = v;

                    //先改变选中状态
                    if (hasSaved(selectedView)) {
                        ((Button) selectedView).setBackgroundResource(R.drawable.bg_button_orange);
                        ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.textcolor));
                    } else {
                        ((Button) selectedView).setBackgroundResource(R.drawable.bg_button_grey);
                        ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.textcolor));
                    }


                    //还原该项的数字
                    View parentView = (View) v.getTag();
                    TextView textView = parentView.findViewById(R.id.suoshui_item_title);
                    textView.setVisibility(View.VISIBLE);
                    // The row title is made visible with the update label to mark this item as the
                    // one under edit.
                    textView.setText(activity.getString(R.string.update));
                    String key = (String) v.getTag(R.id.suoshui_bet_key);
                    final AnswerSelectionState record = (AnswerSelectionState) v.getTag(R.id.bet_record);

                    // This is a working copy of the record's numbers. Grid taps change only this
                    // set, so the record stays untouched until confirmed and cancel can drop the
                    // edits. HashSet.clone is shallow, which is enough because Integer values are
                    // immutable.
                    selectedNumbers = (HashSet<Integer>) record.setFor(key).clone();

                    //初始化所有的slot
                    TextView[] slotViews = new TextView[]{
                            (TextView) rootView.findViewById(R.id.number_1),
                            (TextView) rootView.findViewById(R.id.number_2),
                            (TextView) rootView.findViewById(R.id.number_3),
                            (TextView) rootView.findViewById(R.id.number_4),
                            (TextView) rootView.findViewById(R.id.number_5),
                            (TextView) rootView.findViewById(R.id.number_6),
                            (TextView) rootView.findViewById(R.id.number_7),
                            (TextView) rootView.findViewById(R.id.number_8),
                            (TextView) rootView.findViewById(R.id.number_9),
                            (TextView) rootView.findViewById(R.id.number_10),
                            (TextView) rootView.findViewById(R.id.number_11),
                            (TextView) rootView.findViewById(R.id.number_12),
                            (TextView) rootView.findViewById(R.id.number_13),
                            (TextView) rootView.findViewById(R.id.number_14),
                            (TextView) rootView.findViewById(R.id.number_15),
                            (TextView) rootView.findViewById(R.id.number_16),
                            (TextView) rootView.findViewById(R.id.number_17),
                            (TextView) rootView.findViewById(R.id.number_18),
                            (TextView) rootView.findViewById(R.id.number_19),
                            (TextView) rootView.findViewById(R.id.number_20),
                            (TextView) rootView.findViewById(R.id.number_21),
                            (TextView) rootView.findViewById(R.id.number_22),
                            (TextView) rootView.findViewById(R.id.number_23),
                            (TextView) rootView.findViewById(R.id.number_24),
                            (TextView) rootView.findViewById(R.id.number_25),
                            (TextView) rootView.findViewById(R.id.number_26),
                            (TextView) rootView.findViewById(R.id.number_27),
                            (TextView) rootView.findViewById(R.id.number_28),
                            (TextView) rootView.findViewById(R.id.number_29),
                            (TextView) rootView.findViewById(R.id.number_30),
                            (TextView) rootView.findViewById(R.id.number_31),
                            (TextView) rootView.findViewById(R.id.number_32),
                            (TextView) rootView.findViewById(R.id.number_33),
                            (TextView) rootView.findViewById(R.id.number_34),
                            (TextView) rootView.findViewById(R.id.number_35),
                            (TextView) rootView.findViewById(R.id.number_36),
                            (TextView) rootView.findViewById(R.id.number_37)};


// 显示格子0-18
                    for (int i = 0; i <= 18; i++) {
                        // Number i is drawn on slot number_(i+1). Number 0 is number_1 and number
                        // 18 is number_19, so 19 slots cover numbers 0 to 18.
                        slotViews[i].setVisibility(View.VISIBLE);

                        // A number in the record above 18 has no visible slot here and is not
                        // shown.
                        if (selectedNumbers.contains(i)) {
                            slotViews[i].setBackgroundResource(R.drawable.ball_orange);
                            slotViews[i].setTextColor(selectedTextColor);
                        } else {
                            slotViews[i].setBackgroundResource(R.drawable.ball_grey);
                            slotViews[i].setTextColor(normalTextColor);
                        }
                    }

                    //隐藏19-36
                    for (int i = 19; i <= 36; i++) {
                        // INVISIBLE rather than GONE, so slots number_20 to number_37 keep their
                        // layout space and the visible grid does not shift.
                        slotViews[i].setVisibility(View.INVISIBLE);
                    }


                    //设置玩法
                    int curentPLayType = record.choiceFor(key);
                    RadioGroup group = (RadioGroup) rootView.findViewById(R.id.suoshui_play_type);

                    // Play type 1 selects one_way_all and 2 selects ten_way_all. Any other value,
                    // including 0, falls back to one_way_all.
                    if (curentPLayType == 1) {
                        group.check(R.id.one_way_all);
                        // The group's tag holds the checked button itself and is set together with
                        // check in every branch, so the two always agree.
                        group.setTag(rootView.findViewById(R.id.one_way_all));
                    } else if (curentPLayType == 2) {
                        group.check(R.id.ten_way_all);
                        group.setTag(rootView.findViewById(R.id.ten_way_all));
                    } else {
                        group.check(R.id.one_way_all);
                        group.setTag(rootView.findViewById(R.id.one_way_all));
                    }

                    Button confirmButton = (Button) rootView.findViewById(R.id.ok);
                    Button cancelButton = (Button) rootView.findViewById(R.id.cancel);

                    // Both labels take the update form, showing that an existing record is open
                    // rather than a new one.
                    confirmButton.setText(activity.getString(R.string.adjust) + " " + activity.getString(R.string.update));
                    // Confirm and cancel carry the key and record of the item now open, so their
                    // handlers act on it.
                    confirmButton.setTag(R.id.suoshui_bet_key, key);
                    confirmButton.setTag(R.id.bet_record, record);
                    cancelButton.setText(activity.getString(R.string.cancel) + " " + activity.getString(R.string.update));
                    cancelButton.setTag(R.id.suoshui_bet_key, key);
                    cancelButton.setTag(R.id.bet_record, record);


                }

            }

        }
    };
    private int highlightColor;
    /**
     * Each label button v must be a Button whose plain tag is a View holding editBoxLabel. It must
     * carry a String under ww_view_label and an AnswerSelectionState under ww_view_tag, or the
     * casts below fail.
     */
    View.OnClickListener itemClickListener6 = new View.OnClickListener() //号码输入面板的标号点击事件
    {
        @Override
        public void onClick(final View v)
        {
            // Clicking the loaded item again does nothing, so unsaved edits in selectedNumbers are
            // kept.
            if(selectedView == v){
                return;//同一个不需要操作
            }

            // The conflict check is on the previously loaded item, before selectedView moves to v.
            // When there is a conflict, switching waits for the dialog answer, so the old item
            // stays loaded until then.
            if(hasConflict(selectedView))
            {
                // The first button confirms the previous item, then loads v.
                DialogUtils.showResTwoButtonDialog(activity, R.string.WW_NUMBER_MIX, R.string.WW_CLEAR, R.string.WW_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Button)rootView.findViewById(R.id.wnConfirm)).performClick();
                        // The new item's styling comes after refreshButtons, so it is the last
                        // write to that view.
                        refreshButtons();
                        // selectedView changes only here, after the user answers, so it still
                        // names the old item while the dialog is open.
                        selectedView = v;
                        // The background depends only on whether the option has saved numbers, not on
                        // v itself. Text is white in both cases.
                        if(hasSaved(selectedView)) {
                            ((Button)selectedView).setBackgroundResource(R.mipmap.shape_btn_corner_round);
                            ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.soccer_white));
                        }else {
                            ((Button) selectedView).setBackgroundResource(R.mipmap.shape_btn_corner_round_corlor);
                            ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.soccer_white));
                        }
                        TextView widget = ((TextView) ((View) v.getTag()).findViewById(R.id.editBoxLabel));
                        widget.setVisibility(View.VISIBLE);
                        widget.setText(activity.getString(R.string.WW_EDIT));
                        String currentTitle = (String)v.getTag(R.id.ww_view_label);//读取保存在tag当中的文本
                        // A null state here fails at the clone on the next line.
                        final AnswerSelectionState tag = (AnswerSelectionState)v.getTag(R.id.ww_view_tag);
                        // Integers are immutable, so this shallow HashSet clone fully separates
                        // the two sets.
                        NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) tag.setFor(currentTitle).clone();//克隆另一个,避免影响tag中的原始数据

                        // There are 37 slots for wn0 to wn36, but only 0 to 18 are used. A saved
                        // number above 18 gets no visible cell, though it stays in
                        // selectedNumbers.
                        final TextView[]              numbers = new TextView[37];
                        numbers[0] = rootView.findViewById(R.id.wn0);
                        numbers[1] = rootView.findViewById(R.id.wn1);
                        numbers[2] = rootView.findViewById(R.id.wn2);
                        numbers[3] = rootView.findViewById(R.id.wn3);
                        numbers[4] = rootView.findViewById(R.id.wn4);
                        numbers[5] = rootView.findViewById(R.id.wn5);
                        numbers[6] = rootView.findViewById(R.id.wn6);
                        numbers[7] = rootView.findViewById(R.id.wn7);
                        numbers[8] = rootView.findViewById(R.id.wn8);
                        numbers[9] = rootView.findViewById(R.id.wn9);
                        numbers[10] = rootView.findViewById(R.id.wn10);
                        numbers[11] = rootView.findViewById(R.id.wn11);
                        numbers[12] = rootView.findViewById(R.id.wn12);
                        numbers[13] = rootView.findViewById(R.id.wn13);
                        numbers[14] = rootView.findViewById(R.id.wn14);
                        numbers[15] = rootView.findViewById(R.id.wn15);
                        numbers[16] = rootView.findViewById(R.id.wn16);
                        numbers[17] = rootView.findViewById(R.id.wn17);
                        numbers[18] = rootView.findViewById(R.id.wn18);
                        numbers[19] = rootView.findViewById(R.id.wn19);
                        numbers[20] = rootView.findViewById(R.id.wn20);
                        numbers[21] = rootView.findViewById(R.id.wn21);
                        numbers[22] = rootView.findViewById(R.id.wn22);
                        numbers[23] = rootView.findViewById(R.id.wn23);
                        numbers[24] = rootView.findViewById(R.id.wn24);
                        numbers[25] = rootView.findViewById(R.id.wn25);
                        numbers[26] = rootView.findViewById(R.id.wn26);
                        numbers[27] = rootView.findViewById(R.id.wn27);
                        numbers[28] = rootView.findViewById(R.id.wn28);
                        numbers[29] = rootView.findViewById(R.id.wn29);
                        numbers[30] = rootView.findViewById(R.id.wn30);
                        numbers[31] = rootView.findViewById(R.id.wn31);
                        numbers[32] = rootView.findViewById(R.id.wn32);
                        numbers[33] = rootView.findViewById(R.id.wn33);
                        numbers[34] = rootView.findViewById(R.id.wn34);
                        numbers[35] = rootView.findViewById(R.id.wn35);
                        numbers[36] = rootView.findViewById(R.id.wn36);

                        // Cells 0 to 18 inclusive, 19 in all, are shown and painted from the
                        // working copy.
                        for (int i = 0; i <= 18; ++i) {
                            numbers[i].setVisibility(View.VISIBLE);
                            if (selectedNumbers.contains(i)) {
                                numbers[i].setBackgroundResource(R.mipmap.select);
                                numbers[i].setTextColor(selectedTextColor);
                            } else {
                                numbers[i].setBackgroundResource(R.mipmap.noselect);
                                numbers[i].setTextColor(normalTextColor);
                            }
                        }

                        // Cells 19 to 36 are hidden explicitly, so none stay visible from an
                        // earlier layout.
                        for (int i = 19; i <= 36; ++i) {
                            numbers[i].setVisibility(View.INVISIBLE);
                        }

                        // Mode 2 selects DanTuo. Mode 1, 0 or any other value selects Fushi.
                        final int               mode   = tag.choiceFor(currentTitle);
                        final RadioGroup        wModeGroup = rootView.findViewById(R.id.wnModeGroup);
                        if (mode == 1) { //0  1:复式  2:胆拖   默认复式
                            wModeGroup.check(R.id.wnModeFushi);
                            // The group's tag holds the checked RadioButton view and is set
                            // together with check(), so anything reading the tag sees the same
                            // mode as the checked button.
                            wModeGroup.setTag(rootView.findViewById(R.id.wnModeFushi));
                        } else if (mode == 2) {
                            wModeGroup.check(R.id.wnModeDanTuo);
                            wModeGroup.setTag(rootView.findViewById(R.id.wnModeDanTuo));
                        } else {
                            wModeGroup.check(R.id.wnModeFushi);
                            wModeGroup.setTag(rootView.findViewById(R.id.wnModeFushi));
                        }

                        Button btnConfirm = rootView.findViewById(R.id.wnConfirm);
                        Button btnSave = rootView.findViewById(R.id.wnSave);
                        // The button texts switch to their edit form while a saved item is loaded.
                        btnConfirm.setText(activity.getString(R.string.WW_CONFIRM) + " " + activity.getString(R.string.WW_EDIT));
                        btnConfirm.setTag(R.id.ww_view_label, currentTitle);
                        // The item's own state object, not the clone, is attached, so the Confirm
                        // and Save handlers know which item the working copy belongs to.
                        btnConfirm.setTag(R.id.ww_view_tag, tag);
                        btnSave.setText(activity.getString(R.string.WW_SAVE) + " " + activity.getString(R.string.WW_EDIT));
                        btnSave.setTag(R.id.ww_view_label, currentTitle);
                        btnSave.setTag(R.id.ww_view_tag, tag);
                    }
                }, 2131756471, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This refresh and styling follow the same order as in the first listener.
                        refreshButtons();
                        selectedView = v;
                        if(hasSaved(selectedView)) {
                            ((Button)selectedView).setBackgroundResource(R.mipmap.shape_btn_corner_round);
                            ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.soccer_white));
                        }else {
                            ((Button) selectedView).setBackgroundResource(R.mipmap.shape_btn_corner_round_corlor);
                            ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.soccer_white));
                        }
                        // Same tag layout as in the first listener. A different tag type on v
                        // fails here.
                        TextView widget = ((TextView) ((View) v.getTag()).findViewById(R.id.editBoxLabel));
                        widget.setVisibility(View.VISIBLE);
                        widget.setText(activity.getString(R.string.WW_EDIT));
                        String currentTitle = (String)v.getTag(R.id.ww_view_label);//读取保存在tag当中的文本
                        final AnswerSelectionState tag = (AnswerSelectionState)v.getTag(R.id.ww_view_tag);
                        // The previous item's working copy is discarded here.
                        NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) tag.setFor(currentTitle).clone();//克隆另一个,避免影响tag中的原始数据

                        // Same cell table as above. Its range must stay in step with the other two
                        // blocks.
                        final TextView[]              numbers = new TextView[37];
                        numbers[0] = rootView.findViewById(R.id.wn0);
                        numbers[1] = rootView.findViewById(R.id.wn1);
                        numbers[2] = rootView.findViewById(R.id.wn2);
                        numbers[3] = rootView.findViewById(R.id.wn3);
                        numbers[4] = rootView.findViewById(R.id.wn4);
                        numbers[5] = rootView.findViewById(R.id.wn5);
                        numbers[6] = rootView.findViewById(R.id.wn6);
                        numbers[7] = rootView.findViewById(R.id.wn7);
                        numbers[8] = rootView.findViewById(R.id.wn8);
                        numbers[9] = rootView.findViewById(R.id.wn9);
                        numbers[10] = rootView.findViewById(R.id.wn10);
                        numbers[11] = rootView.findViewById(R.id.wn11);
                        numbers[12] = rootView.findViewById(R.id.wn12);
                        numbers[13] = rootView.findViewById(R.id.wn13);
                        numbers[14] = rootView.findViewById(R.id.wn14);
                        numbers[15] = rootView.findViewById(R.id.wn15);
                        numbers[16] = rootView.findViewById(R.id.wn16);
                        numbers[17] = rootView.findViewById(R.id.wn17);
                        numbers[18] = rootView.findViewById(R.id.wn18);
                        numbers[19] = rootView.findViewById(R.id.wn19);
                        numbers[20] = rootView.findViewById(R.id.wn20);
                        numbers[21] = rootView.findViewById(R.id.wn21);
                        numbers[22] = rootView.findViewById(R.id.wn22);
                        numbers[23] = rootView.findViewById(R.id.wn23);
                        numbers[24] = rootView.findViewById(R.id.wn24);
                        numbers[25] = rootView.findViewById(R.id.wn25);
                        numbers[26] = rootView.findViewById(R.id.wn26);
                        numbers[27] = rootView.findViewById(R.id.wn27);
                        numbers[28] = rootView.findViewById(R.id.wn28);
                        numbers[29] = rootView.findViewById(R.id.wn29);
                        numbers[30] = rootView.findViewById(R.id.wn30);
                        numbers[31] = rootView.findViewById(R.id.wn31);
                        numbers[32] = rootView.findViewById(R.id.wn32);
                        numbers[33] = rootView.findViewById(R.id.wn33);
                        numbers[34] = rootView.findViewById(R.id.wn34);
                        numbers[35] = rootView.findViewById(R.id.wn35);
                        numbers[36] = rootView.findViewById(R.id.wn36);

                        for (int i = 0; i <= 18; ++i) {
                            numbers[i].setVisibility(View.VISIBLE);
                            if (selectedNumbers.contains(i)) {
                                numbers[i].setBackgroundResource(R.mipmap.select);
                                numbers[i].setTextColor(selectedTextColor);
                            } else {
                                numbers[i].setBackgroundResource(R.mipmap.noselect);
                                numbers[i].setTextColor(normalTextColor);
                            }
                        }

                        for (int i = 19; i <= 36; ++i) {
                            numbers[i].setVisibility(View.INVISIBLE);
                        }

                        final int               mode   = tag.choiceFor(currentTitle);
                        final RadioGroup        wModeGroup = rootView.findViewById(R.id.wnModeGroup);
                        // The mode mapping must match the other two blocks.
                        if (mode == 1) { //0  1:复式  2:胆拖   默认复式
                            wModeGroup.check(R.id.wnModeFushi);
                            wModeGroup.setTag(rootView.findViewById(R.id.wnModeFushi));
                        } else if (mode == 2) {
                            wModeGroup.check(R.id.wnModeDanTuo);
                            wModeGroup.setTag(rootView.findViewById(R.id.wnModeDanTuo));
                        } else {
                            wModeGroup.check(R.id.wnModeFushi);
                            wModeGroup.setTag(rootView.findViewById(R.id.wnModeFushi));
                        }

                        Button btnConfirm = rootView.findViewById(R.id.wnConfirm);
                        Button btnSave = rootView.findViewById(R.id.wnSave);
                        btnConfirm.setText(activity.getString(R.string.WW_CONFIRM) + " " + activity.getString(R.string.WW_EDIT));
                        btnConfirm.setTag(R.id.ww_view_label, currentTitle);
                        // Confirm and Save point at v's state, as in the first listener.
                        btnConfirm.setTag(R.id.ww_view_tag, tag);
                        btnSave.setText(activity.getString(R.string.WW_SAVE) + " " + activity.getString(R.string.WW_EDIT));
                        btnSave.setTag(R.id.ww_view_label, currentTitle);
                        btnSave.setTag(R.id.ww_view_tag, tag);
                    }
                });
            }else{
                // With no conflict, v is loaded at once. The three load blocks in this listener
                // repeat the same steps, so a change to one must be made in all three.
                refreshButtons();
                selectedView = v;
                if(hasSaved(selectedView)) {
                    ((Button) selectedView).setBackgroundResource(R.mipmap.shape_btn_corner_round);
                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.soccer_white));
                }else {
                    ((Button)selectedView).setBackgroundResource(R.mipmap.shape_btn_corner_round_corlor);
                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.soccer_white));
                }
                TextView widget = (TextView) ((View)v.getTag()).findViewById(R.id.editBoxLabel);
                widget.setVisibility(View.VISIBLE);
                widget.setText(activity.getString(R.string.WW_EDIT));
                String currentTitle = (String)v.getTag(R.id.ww_view_label);//读取保存在tag当中的文本
                final AnswerSelectionState tag = (AnswerSelectionState)v.getTag(R.id.ww_view_tag);
                // A fresh copy again, so editing the panel leaves the item's saved numbers
                // untouched.
                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) tag.setFor(currentTitle).clone();//克隆另一个,避免影响tag中的原始数据

                final TextView[]              numbers = new TextView[37];
                numbers[0] = rootView.findViewById(R.id.wn0);
                numbers[1] = rootView.findViewById(R.id.wn1);
                numbers[2] = rootView.findViewById(R.id.wn2);
                numbers[3] = rootView.findViewById(R.id.wn3);
                numbers[4] = rootView.findViewById(R.id.wn4);
                numbers[5] = rootView.findViewById(R.id.wn5);
                numbers[6] = rootView.findViewById(R.id.wn6);
                numbers[7] = rootView.findViewById(R.id.wn7);
                numbers[8] = rootView.findViewById(R.id.wn8);
                numbers[9] = rootView.findViewById(R.id.wn9);
                numbers[10] = rootView.findViewById(R.id.wn10);
                numbers[11] = rootView.findViewById(R.id.wn11);
                numbers[12] = rootView.findViewById(R.id.wn12);
                numbers[13] = rootView.findViewById(R.id.wn13);
                numbers[14] = rootView.findViewById(R.id.wn14);
                numbers[15] = rootView.findViewById(R.id.wn15);
                numbers[16] = rootView.findViewById(R.id.wn16);
                numbers[17] = rootView.findViewById(R.id.wn17);
                numbers[18] = rootView.findViewById(R.id.wn18);
                numbers[19] = rootView.findViewById(R.id.wn19);
                numbers[20] = rootView.findViewById(R.id.wn20);
                numbers[21] = rootView.findViewById(R.id.wn21);
                numbers[22] = rootView.findViewById(R.id.wn22);
                numbers[23] = rootView.findViewById(R.id.wn23);
                numbers[24] = rootView.findViewById(R.id.wn24);
                numbers[25] = rootView.findViewById(R.id.wn25);
                numbers[26] = rootView.findViewById(R.id.wn26);
                numbers[27] = rootView.findViewById(R.id.wn27);
                numbers[28] = rootView.findViewById(R.id.wn28);
                numbers[29] = rootView.findViewById(R.id.wn29);
                numbers[30] = rootView.findViewById(R.id.wn30);
                numbers[31] = rootView.findViewById(R.id.wn31);
                numbers[32] = rootView.findViewById(R.id.wn32);
                numbers[33] = rootView.findViewById(R.id.wn33);
                numbers[34] = rootView.findViewById(R.id.wn34);
                numbers[35] = rootView.findViewById(R.id.wn35);
                numbers[36] = rootView.findViewById(R.id.wn36);

                // Same 0 to 18 range as in the dialog listeners.
                for (int i = 0; i <= 18; ++i) {
                    numbers[i].setVisibility(View.VISIBLE);
                    if (selectedNumbers.contains(i)) {
                        numbers[i].setBackgroundResource(R.mipmap.select);
                        numbers[i].setTextColor(selectedTextColor);
                    } else {
                        numbers[i].setBackgroundResource(R.mipmap.noselect);
                        numbers[i].setTextColor(normalTextColor);
                    }
                }

                for (int i = 19; i <= 36; ++i) {
                    numbers[i].setVisibility(View.INVISIBLE);
                }


                final int               mode   = tag.choiceFor(currentTitle);
                final RadioGroup        wModeGroup = rootView.findViewById(R.id.wnModeGroup);
                // Same mode mapping: only 2 gives DanTuo.
                if (mode == 1) { //0  1:复式  2:胆拖   默认复式
                    wModeGroup.check(R.id.wnModeFushi);
                    wModeGroup.setTag(rootView.findViewById(R.id.wnModeFushi));
                } else if (mode == 2) {
                    wModeGroup.check(R.id.wnModeDanTuo);
                    wModeGroup.setTag(rootView.findViewById(R.id.wnModeDanTuo));
                } else {
                    wModeGroup.check(R.id.wnModeFushi);
                    wModeGroup.setTag(rootView.findViewById(R.id.wnModeFushi));
                }

                Button btnConfirm = rootView.findViewById(R.id.wnConfirm);
                Button btnSave = rootView.findViewById(R.id.wnSave);
                btnConfirm.setText(activity.getString(R.string.WW_CONFIRM) + " " + activity.getString(R.string.WW_EDIT));
                btnConfirm.setTag(R.id.ww_view_label, currentTitle);
                // Confirm and Save are retargeted to v, so their next click acts on this item.
                btnConfirm.setTag(R.id.ww_view_tag, tag);
                btnSave.setText(activity.getString(R.string.WW_SAVE) + " " + activity.getString(R.string.WW_EDIT));
                btnSave.setTag(R.id.ww_view_label, currentTitle);
                btnSave.setTag(R.id.ww_view_tag, tag);

            }

        }
    };


    /**
     * Click handler for the cells that hold records. It makes v the selected cell and loads its
     * record into the number grid, the mode radio group and the save and reset buttons.
     */
    View.OnClickListener itemClickListener7 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Tapping the cell that is already selected does nothing, so its unsaved picks are not
            // reloaded from its record.
            if (NumberPickPanel.this.selectedView == v) {
                return;
            }
            // selectedView still holds the previous cell here, and is null before any cell has
            // been picked. If it reports a conflict, the switch to v is deferred to the dialog's
            // buttons.
            if (hasConflict(NumberPickPanel.this.selectedView)) {
                DialogUtils.showResTwoButtonDialog(activity, R.string.prompt, R.string.dialog_tip_message_judge_conflict_open,
                        R.string.dialog_tip_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int which) {
                                ((Button) NumberPickPanel.this.rootView.findViewById(R.id.btnSave)).performClick();
                                // refreshButtons runs while selectedView still points at the old
                                // cell, before v becomes the selection.
                                refreshButtons();

                                //当前选中的子view变了，选中的摇数也随之变化
                                NumberPickPanel.this.selectedView = v;

                                // order must be non-null here. A non-empty setABCX gives the
                                // chosen cell the "selecting" background and an empty one the
                                // "select" background. The text colour is the same in both cases.
                                if (order.setABCX.size() > 0) {
                                    ((Button) NumberPickPanel.this.selectedView).setBackgroundResource(R.drawable.bg_spinner_dialog_selecting);
                                    ((Button) NumberPickPanel.this.selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.txt_color_dialog_btn));
                                } else {
                                    ((Button) NumberPickPanel.this.selectedView).setBackgroundResource(R.drawable.bg_spinner_dialog_select);
                                    ((Button) NumberPickPanel.this.selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.txt_color_dialog_btn));
                                }

                                //当前选中金额部分标题要显示
                                TextView titleView = (TextView) ((View) v.getTag()).findViewById(R.id.tvName);
                                // v's plain tag must be the view that contains R.id.tvName. That
                                // title is shown for the newly chosen cell.
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(activity.getString(R.string.txt_bet_total_amount));

                                //点击单元格后提起最开始保存的数据
                                final String key = (String) v.getTag(R.id.tag_name);
                                // The tag_value tag must hold a AnswerSelectionState and tag_name
                                // a String, or these casts throw ClassCastException.
                                final AnswerSelectionState record = (AnswerSelectionState) v.getTag(R.id.tag_value);
                                // clone gives the panel its own set, so picking and unpicking
                                // numbers does not change record.setFor(key). Integer elements are
                                // immutable, so a shallow copy is enough.
                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) record.setFor(key).clone();
                                /*********************更新面板**********************/
                                // 37 个号码格，这里只显示前 28 个
                                TextView[] views2 = new TextView[37];
                                // The array index is the number the cell stands for, and it is
                                // matched against selectedNumbers below. The ids are not listed in
                                // ascending order, so each line fixes which view shows which
                                // number. Every id must resolve in rootView, or the loops below
                                // throw a NullPointerException.
                                views2[0] = NumberPickPanel.this.rootView.findViewById(2131363120);
                                views2[1] = NumberPickPanel.this.rootView.findViewById(2131363121);
                                views2[2] = NumberPickPanel.this.rootView.findViewById(2131363132);
                                views2[3] = NumberPickPanel.this.rootView.findViewById(2131363143);
                                views2[4] = NumberPickPanel.this.rootView.findViewById(2131363154);
                                views2[5] = NumberPickPanel.this.rootView.findViewById(2131363155);
                                views2[6] = NumberPickPanel.this.rootView.findViewById(2131363157);
                                views2[7] = NumberPickPanel.this.rootView.findViewById(2131363159);
                                views2[8] = NumberPickPanel.this.rootView.findViewById(2131363160);
                                views2[9] = NumberPickPanel.this.rootView.findViewById(2131363161);
                                views2[10] = NumberPickPanel.this.rootView.findViewById(2131363122);
                                views2[11] = NumberPickPanel.this.rootView.findViewById(2131363123);
                                views2[12] = NumberPickPanel.this.rootView.findViewById(2131363124);
                                views2[13] = NumberPickPanel.this.rootView.findViewById(2131363125);
                                views2[14] = NumberPickPanel.this.rootView.findViewById(2131363126);
                                views2[15] = NumberPickPanel.this.rootView.findViewById(2131363127);
                                views2[16] = NumberPickPanel.this.rootView.findViewById(2131363128);
                                views2[17] = NumberPickPanel.this.rootView.findViewById(2131363129);
                                views2[18] = NumberPickPanel.this.rootView.findViewById(2131363130);
                                views2[19] = NumberPickPanel.this.rootView.findViewById(2131363131);
                                views2[20] = NumberPickPanel.this.rootView.findViewById(2131363133);
                                views2[21] = NumberPickPanel.this.rootView.findViewById(2131363134);
                                views2[22] = NumberPickPanel.this.rootView.findViewById(2131363135);
                                views2[23] = NumberPickPanel.this.rootView.findViewById(2131363136);
                                views2[24] = NumberPickPanel.this.rootView.findViewById(2131363137);
                                views2[25] = NumberPickPanel.this.rootView.findViewById(2131363138);
                                views2[26] = NumberPickPanel.this.rootView.findViewById(2131363139);
                                views2[27] = NumberPickPanel.this.rootView.findViewById(2131363140);
                                views2[28] = NumberPickPanel.this.rootView.findViewById(2131363141);
                                views2[29] = NumberPickPanel.this.rootView.findViewById(2131363142);
                                views2[30] = NumberPickPanel.this.rootView.findViewById(2131363144);
                                views2[31] = NumberPickPanel.this.rootView.findViewById(2131363145);
                                views2[32] = NumberPickPanel.this.rootView.findViewById(2131363146);
                                views2[33] = NumberPickPanel.this.rootView.findViewById(2131363147);
                                views2[34] = NumberPickPanel.this.rootView.findViewById(2131363148);
                                views2[35] = NumberPickPanel.this.rootView.findViewById(2131363149);
                                views2[36] = NumberPickPanel.this.rootView.findViewById(2131363150);

                                // Only numbers 0 to 27 can be highlighted. A stored number of 28
                                // or more stays in selectedNumbers but is shown nowhere; for
                                // example, {3, 30} lights only cell 3.
                                for (int i = 0; i <= 27; i++) {
                                    views2[i].setVisibility(View.VISIBLE);
                                    if (NumberPickPanel.this.selectedNumbers.contains(i)) {
                                        views2[i].setBackgroundResource(2131231094);
                                        views2[i].setTextColor(NumberPickPanel.this.selectedTextColor);
                                    } else {
                                        views2[i].setBackgroundResource(R.drawable.bg_spinner_dialog_normal);
                                        views2[i].setTextColor(NumberPickPanel.this.normalTextColor);
                                    }
                                }
                                // INVISIBLE rather than GONE keeps the hidden cells' space, so the
                                // 28 visible cells do not shift.
                                for (int i = 28; i <= 36; i++) {
                                    views2[i].setVisibility(View.INVISIBLE);
                                }
                                // mode 2 selects rbIndent, while 1 and every other value fall back
                                // to rb44. The group's tag is always set to the checked button.
                                int mode = record.choiceFor(key);
                                RadioGroup rgModes = NumberPickPanel.this.rootView.findViewById(R.id.rgModes2);
                                if (mode == 1) {
                                    rgModes.check(R.id.rb44);
                                    // check may fire the group's change listener before this
                                    // setTag runs, so a listener reading the tag at that point
                                    // still sees the previous button.
                                    rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rb44));
                                }else if(mode == 2) {
                                    rgModes.check(R.id.rbIndent);
                                    rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rbIndent));
                                }else{
                                    rgModes.check(R.id.rb44);
                                    rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rb44));
                                }
                                
                                Button save = NumberPickPanel.this.rootView.findViewById(R.id.btnSave);
                                Button reset = NumberPickPanel.this.rootView.findViewById(R.id.btnReset);
                                save.setText(activity.getString(R.string.btn_text_save) + " " + activity.getString(R.string.txt_bet_total_amount));
                                // From here save and reset carry this cell's key and record. The
                                // next switch relies on this, since the performClick above acts on
                                // whatever these tags hold at that moment.
                                save.setTag(R.id.tag_name, key);
                                save.setTag(R.id.tag_value, record);
                                reset.setText(activity.getString(R.string.use_cleared) + " " + activity.getString(R.string.txt_bet_total_amount));
                                reset.setTag(R.id.tag_name, key);
                                reset.setTag(R.id.tag_value, record);
                            }
                        }, R.string.dialog_tip_discard, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int which) {
                                // Discard path: nothing is saved. The unsaved picks in
                                // selectedNumbers are replaced by the clone of v's record below.
                                refreshButtons();

                                //当前选中的子view变了，选中的摇数也随之变化
                                NumberPickPanel.this.selectedView = v;

                                if (order.setABCX.size() > 0) {
                                    ((Button) NumberPickPanel.this.selectedView).setBackgroundResource(R.drawable.bg_spinner_dialog_selecting);
                                    ((Button) NumberPickPanel.this.selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.txt_color_dialog_btn));
                                } else {
                                    ((Button) NumberPickPanel.this.selectedView).setBackgroundResource(R.drawable.bg_spinner_dialog_select);
                                    ((Button) NumberPickPanel.this.selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.txt_color_dialog_btn));
                                }

                                //当前选中金额部分标题要显示
                                TextView titleView = (TextView) ((View) v.getTag()).findViewById(R.id.tvName);
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(activity.getString(R.string.txt_bet_total_amount));

                                //点击单元格后提起最开始保存的数据
                                final String key = (String) v.getTag(R.id.tag_name);
                                final AnswerSelectionState record = (AnswerSelectionState) v.getTag(R.id.tag_value);
                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) record.setFor(key).clone();
                                /*********************更新面板**********************/
                                // 37 个号码格，这里只显示前 28 个
                                TextView[] views2 = new TextView[37];
                                views2[0] = NumberPickPanel.this.rootView.findViewById(2131363120);
                                views2[1] = NumberPickPanel.this.rootView.findViewById(2131363121);
                                views2[2] = NumberPickPanel.this.rootView.findViewById(2131363132);
                                views2[3] = NumberPickPanel.this.rootView.findViewById(2131363143);
                                views2[4] = NumberPickPanel.this.rootView.findViewById(2131363154);
                                views2[5] = NumberPickPanel.this.rootView.findViewById(2131363155);
                                views2[6] = NumberPickPanel.this.rootView.findViewById(2131363157);
                                views2[7] = NumberPickPanel.this.rootView.findViewById(2131363159);
                                views2[8] = NumberPickPanel.this.rootView.findViewById(2131363160);
                                views2[9] = NumberPickPanel.this.rootView.findViewById(2131363161);
                                views2[10] = NumberPickPanel.this.rootView.findViewById(2131363122);
                                views2[11] = NumberPickPanel.this.rootView.findViewById(2131363123);
                                views2[12] = NumberPickPanel.this.rootView.findViewById(2131363124);
                                views2[13] = NumberPickPanel.this.rootView.findViewById(2131363125);
                                views2[14] = NumberPickPanel.this.rootView.findViewById(2131363126);
                                views2[15] = NumberPickPanel.this.rootView.findViewById(2131363127);
                                views2[16] = NumberPickPanel.this.rootView.findViewById(2131363128);
                                views2[17] = NumberPickPanel.this.rootView.findViewById(2131363129);
                                views2[18] = NumberPickPanel.this.rootView.findViewById(2131363130);
                                views2[19] = NumberPickPanel.this.rootView.findViewById(2131363131);
                                views2[20] = NumberPickPanel.this.rootView.findViewById(2131363133);
                                views2[21] = NumberPickPanel.this.rootView.findViewById(2131363134);
                                views2[22] = NumberPickPanel.this.rootView.findViewById(2131363135);
                                views2[23] = NumberPickPanel.this.rootView.findViewById(2131363136);
                                views2[24] = NumberPickPanel.this.rootView.findViewById(2131363137);
                                views2[25] = NumberPickPanel.this.rootView.findViewById(2131363138);
                                views2[26] = NumberPickPanel.this.rootView.findViewById(2131363139);
                                views2[27] = NumberPickPanel.this.rootView.findViewById(2131363140);
                                views2[28] = NumberPickPanel.this.rootView.findViewById(2131363141);
                                views2[29] = NumberPickPanel.this.rootView.findViewById(2131363142);
                                views2[30] = NumberPickPanel.this.rootView.findViewById(2131363144);
                                views2[31] = NumberPickPanel.this.rootView.findViewById(2131363145);
                                views2[32] = NumberPickPanel.this.rootView.findViewById(2131363146);
                                views2[33] = NumberPickPanel.this.rootView.findViewById(2131363147);
                                views2[34] = NumberPickPanel.this.rootView.findViewById(2131363148);
                                views2[35] = NumberPickPanel.this.rootView.findViewById(2131363149);
                                views2[36] = NumberPickPanel.this.rootView.findViewById(2131363150);

                                for (int i = 0; i <= 27; i++) {
                                    views2[i].setVisibility(View.VISIBLE);
                                    if (NumberPickPanel.this.selectedNumbers.contains(i)) {
                                        views2[i].setBackgroundResource(2131231094);
                                        views2[i].setTextColor(NumberPickPanel.this.selectedTextColor);
                                    } else {
                                        views2[i].setBackgroundResource(R.drawable.bg_spinner_dialog_normal);
                                        views2[i].setTextColor(NumberPickPanel.this.normalTextColor);
                                    }
                                }
                                for (int i = 28; i <= 36; i++) {
                                    views2[i].setVisibility(View.INVISIBLE);
                                }
                                int mode = record.choiceFor(key);
                                RadioGroup rgModes = NumberPickPanel.this.rootView.findViewById(R.id.rgModes2);
                                if (mode == 1) {
                                    rgModes.check(R.id.rb44);
                                    rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rb44));
                                }else if(mode == 2) {
                                    rgModes.check(R.id.rbIndent);
                                    rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rbIndent));
                                }else{
                                    rgModes.check(R.id.rb44);
                                    rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rb44));
                                }

                                Button save = NumberPickPanel.this.rootView.findViewById(R.id.btnSave);
                                Button reset = NumberPickPanel.this.rootView.findViewById(R.id.btnReset);
                                save.setText(activity.getString(R.string.btn_text_save) + " " + activity.getString(R.string.txt_bet_total_amount));
                                save.setTag(R.id.tag_name, key);
                                save.setTag(R.id.tag_value, record);
                                reset.setText(activity.getString(R.string.use_cleared) + " " + activity.getString(R.string.txt_bet_total_amount));
                                reset.setTag(R.id.tag_name, key);
                                reset.setTag(R.id.tag_value, record);
                            }
                        });
                // Without this return the switch below would run at once, before the user has
                // chosen to save or discard.
                return;
            }
            // No conflict, so the switch happens straight away with the same steps as the two
            // dialog branches. A change to one copy of this refresh belongs in all three.
            refreshButtons();
            //当前选中的子view变了，选中的摇数也随之变化
            NumberPickPanel.this.selectedView = v;
            if (order.setABCX.size() > 0) {
                ((Button) NumberPickPanel.this.selectedView).setBackgroundResource(R.drawable.bg_spinner_dialog_selecting);
                ((Button) NumberPickPanel.this.selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.txt_color_dialog_btn));
            } else {
                ((Button) NumberPickPanel.this.selectedView).setBackgroundResource(R.drawable.bg_spinner_dialog_select);
                ((Button) NumberPickPanel.this.selectedView).setTextColor(NumberPickPanel.this.activity.getResources().getColor(R.color.txt_color_dialog_btn));
            }

            //当前选中金额部分标题要显示
            TextView titleView = (TextView) ((View) v.getTag()).findViewById(R.id.tvName);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(activity.getString(R.string.txt_bet_total_amount));

            //点击单元格后提起最开始保存的数据
            final String key = (String) v.getTag(R.id.tag_name);
            final AnswerSelectionState record = (AnswerSelectionState) v.getTag(R.id.tag_value);
            NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) record.setFor(key).clone();
            /*********************更新面板**********************/
            // 37 个号码格，这里只显示前 28 个
            TextView[] views2 = new TextView[37];
            views2[0] = NumberPickPanel.this.rootView.findViewById(2131363120);
            views2[1] = NumberPickPanel.this.rootView.findViewById(2131363121);
            views2[2] = NumberPickPanel.this.rootView.findViewById(2131363132);
            views2[3] = NumberPickPanel.this.rootView.findViewById(2131363143);
            views2[4] = NumberPickPanel.this.rootView.findViewById(2131363154);
            views2[5] = NumberPickPanel.this.rootView.findViewById(2131363155);
            views2[6] = NumberPickPanel.this.rootView.findViewById(2131363157);
            views2[7] = NumberPickPanel.this.rootView.findViewById(2131363159);
            views2[8] = NumberPickPanel.this.rootView.findViewById(2131363160);
            views2[9] = NumberPickPanel.this.rootView.findViewById(2131363161);
            views2[10] = NumberPickPanel.this.rootView.findViewById(2131363122);
            views2[11] = NumberPickPanel.this.rootView.findViewById(2131363123);
            views2[12] = NumberPickPanel.this.rootView.findViewById(2131363124);
            views2[13] = NumberPickPanel.this.rootView.findViewById(2131363125);
            views2[14] = NumberPickPanel.this.rootView.findViewById(2131363126);
            views2[15] = NumberPickPanel.this.rootView.findViewById(2131363127);
            views2[16] = NumberPickPanel.this.rootView.findViewById(2131363128);
            views2[17] = NumberPickPanel.this.rootView.findViewById(2131363129);
            views2[18] = NumberPickPanel.this.rootView.findViewById(2131363130);
            views2[19] = NumberPickPanel.this.rootView.findViewById(2131363131);
            views2[20] = NumberPickPanel.this.rootView.findViewById(2131363133);
            views2[21] = NumberPickPanel.this.rootView.findViewById(2131363134);
            views2[22] = NumberPickPanel.this.rootView.findViewById(2131363135);
            views2[23] = NumberPickPanel.this.rootView.findViewById(2131363136);
            views2[24] = NumberPickPanel.this.rootView.findViewById(2131363137);
            views2[25] = NumberPickPanel.this.rootView.findViewById(2131363138);
            views2[26] = NumberPickPanel.this.rootView.findViewById(2131363139);
            views2[27] = NumberPickPanel.this.rootView.findViewById(2131363140);
            views2[28] = NumberPickPanel.this.rootView.findViewById(2131363141);
            views2[29] = NumberPickPanel.this.rootView.findViewById(2131363142);
            views2[30] = NumberPickPanel.this.rootView.findViewById(2131363144);
            views2[31] = NumberPickPanel.this.rootView.findViewById(2131363145);
            views2[32] = NumberPickPanel.this.rootView.findViewById(2131363146);
            views2[33] = NumberPickPanel.this.rootView.findViewById(2131363147);
            views2[34] = NumberPickPanel.this.rootView.findViewById(2131363148);
            views2[35] = NumberPickPanel.this.rootView.findViewById(2131363149);
            views2[36] = NumberPickPanel.this.rootView.findViewById(2131363150);

            for (int i = 0; i <= 27; i++) {
                views2[i].setVisibility(View.VISIBLE);
                if (NumberPickPanel.this.selectedNumbers.contains(i)) {
                    views2[i].setBackgroundResource(2131231094);
                    views2[i].setTextColor(NumberPickPanel.this.selectedTextColor);
                } else {
                    views2[i].setBackgroundResource(R.drawable.bg_spinner_dialog_normal);
                    views2[i].setTextColor(NumberPickPanel.this.normalTextColor);
                }
            }
            for (int i = 28; i <= 36; i++) { views2[i].setVisibility(View.INVISIBLE);}
            int mode = record.choiceFor(key);
            RadioGroup rgModes = NumberPickPanel.this.rootView.findViewById(R.id.rgModes2);
            if (mode == 1) {
                rgModes.check(R.id.rb44);
                rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rb44));
            }else if(mode == 2) {
                rgModes.check(R.id.rbIndent);
                rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rbIndent));
            }else{
                rgModes.check(R.id.rb44);
                rgModes.setTag(NumberPickPanel.this.rootView.findViewById(R.id.rb44));
            }

            Button save = NumberPickPanel.this.rootView.findViewById(R.id.btnSave);
            Button reset = NumberPickPanel.this.rootView.findViewById(R.id.btnReset);
            save.setText(activity.getString(R.string.btn_text_save) + " " + activity.getString(R.string.txt_bet_total_amount));
            save.setTag(R.id.tag_name, key);
            save.setTag(R.id.tag_value, record);
            reset.setText(activity.getString(R.string.use_cleared) + " " + activity.getString(R.string.txt_bet_total_amount));
            reset.setTag(R.id.tag_name, key);
            reset.setTag(R.id.tag_value, record);
        }
    };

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
								if (hasSaved(selectedView)) {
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

								AnswerSelectionState as = (AnswerSelectionState) v.getTag(R.id.answer_content);

								// 保存
								selectedNumbers = (HashSet<Integer>) as.setFor(title1).clone();
								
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
								
								int oe = as.choiceFor(title1);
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
								if (hasSaved(selectedView)) {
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

								AnswerSelectionState as = (AnswerSelectionState) v.getTag(R.id.answer_content);

								// 保存
								selectedNumbers = (HashSet<Integer>) as.setFor(title1).clone();
								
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
								
								int oe = as.choiceFor(title1);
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
				if (hasSaved(selectedView)) {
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
				// apart from as.setFor(title1) until save or cancel handles them.
				AnswerSelectionState as = (AnswerSelectionState) v.getTag(R.id.answer_content);

				// 保存
				selectedNumbers = (HashSet<Integer>) as.setFor(title1).clone();
				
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
				int oe = as.choiceFor(title1);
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

	// 号码点击事件
	View.OnClickListener cellClickListener3 = new View.OnClickListener() {
		// Every clicked view must be a Button carrying three tags: a View as its plain tag, a
		// String under 2131363625 and an AnswerSelectionState under 2131363628. A missing or wrong
		// tag fails with a cast or null error partway through the switch.
		@Override
		public void onClick(final View view) {

			// 点击当前号码
			if (selectedView == view)
				return;

			// hasConflict is asked about the old cell before selectedView changes. When it reports
			// a conflict, the switch waits for a dialog choice; both buttons go on to switch, and
			// only the first one runs the extra click first.
			if (hasConflict(selectedView)) {

				DialogUtils.showResTwoButtonDialog(activity, 2131755175, 2131756470, 2131756474, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This click runs synchronously while selectedView and the tags on this
						// button still belong to the old cell, so it acts on the old cell's state.
						// Moving it after the tags are rewritten below would make it act on the
						// new cell instead.
						Button anyButton = (Button) rootView.findViewById(2131362467);
						anyButton.performClick();

						// Runs while selectedView still points to the old cell, before the new one
						// is stored.
						refreshButtons();

						selectedView = view;

						// The text colour is the same in both branches; only the background
						// depends on whether any filters exist.
						if (hasSaved(selectedView)) {
							((Button) selectedView).setBackgroundResource(2131231718);
							((Button) selectedView).setTextColor(activity.getResources().getColor(2131100521));
						} else {
							((Button) selectedView).setBackgroundResource(2131231717);
							((Button) selectedView).setTextColor(activity.getResources().getColor(2131100521));
						}

						// The clicked cell's plain tag is another view, whose child label is shown
						// with a fixed string.
						View yiziBtn = (View) view.getTag();

						TextView textView = (TextView) yiziBtn.findViewById(2131362533);
						textView.setVisibility(View.VISIBLE);
						textView.setText(activity.getString(2131756186));

						final String betCode = (String) view.getTag(2131363625);
						final AnswerSelectionState selectState = (AnswerSelectionState) view.getTag(2131363628);

						// 获取选号box
						selectedNumbers = (HashSet<Integer>) selectState.setFor(betCode).clone();

						// 全部号码
						TextView[] textViews = new TextView[37];
						// The array index is the number the view stands for, so this order has to
						// follow the layout, not ascending ids. For example, index 2 is id
						// 2131363132, not 2131363122. Exactly 37 entries fit; one more would
						// overflow the array.
						int index = 0;
						textViews[index++] = (TextView) rootView.findViewById(2131363120);
						textViews[index++] = (TextView) rootView.findViewById(2131363121);
						textViews[index++] = (TextView) rootView.findViewById(2131363132);
						textViews[index++] = (TextView) rootView.findViewById(2131363143);
						textViews[index++] = (TextView) rootView.findViewById(2131363154);
						textViews[index++] = (TextView) rootView.findViewById(2131363155);
						textViews[index++] = (TextView) rootView.findViewById(2131363157);
						textViews[index++] = (TextView) rootView.findViewById(2131363159);
						textViews[index++] = (TextView) rootView.findViewById(2131363160);
						textViews[index++] = (TextView) rootView.findViewById(2131363161);
						textViews[index++] = (TextView) rootView.findViewById(2131363122);
						textViews[index++] = (TextView) rootView.findViewById(2131363123);
						textViews[index++] = (TextView) rootView.findViewById(2131363124);
						textViews[index++] = (TextView) rootView.findViewById(2131363125);
						textViews[index++] = (TextView) rootView.findViewById(2131363126);
						textViews[index++] = (TextView) rootView.findViewById(2131363127);
						textViews[index++] = (TextView) rootView.findViewById(2131363128);
						textViews[index++] = (TextView) rootView.findViewById(2131363129);
						textViews[index++] = (TextView) rootView.findViewById(2131363130);
						textViews[index++] = (TextView) rootView.findViewById(2131363131);
						textViews[index++] = (TextView) rootView.findViewById(2131363133);
						textViews[index++] = (TextView) rootView.findViewById(2131363134);
						textViews[index++] = (TextView) rootView.findViewById(2131363135);
						textViews[index++] = (TextView) rootView.findViewById(2131363136);
						textViews[index++] = (TextView) rootView.findViewById(2131363137);
						textViews[index++] = (TextView) rootView.findViewById(2131363138);
						textViews[index++] = (TextView) rootView.findViewById(2131363139);
						textViews[index++] = (TextView) rootView.findViewById(2131363140);
						textViews[index++] = (TextView) rootView.findViewById(2131363141);
						textViews[index++] = (TextView) rootView.findViewById(2131363142);
						textViews[index++] = (TextView) rootView.findViewById(2131363144);
						textViews[index++] = (TextView) rootView.findViewById(2131363145);
						textViews[index++] = (TextView) rootView.findViewById(2131363146);
						textViews[index++] = (TextView) rootView.findViewById(2131363147);
						textViews[index++] = (TextView) rootView.findViewById(2131363148);
						textViews[index++] = (TextView) rootView.findViewById(2131363149);
						textViews[index++] = (TextView) rootView.findViewById(2131363150);

						// 前位
						for (int number = 0; number <= maxSum(betCode); number++) {
							textViews[number].setVisibility(View.VISIBLE);
							if (selectedNumbers.contains(number)) {
								// 选中
								textViews[number].setBackgroundResource(2131231094);
								textViews[number].setTextColor(selectedTextColor);
							} else {
								textViews[number].setBackgroundResource(2131231092);
								textViews[number].setTextColor(normalTextColor);

							}
						}
						// 隐藏后位
						for (int i = maxSum(betCode) + 1; i <= 36; i++) {
							textViews[i].setVisibility(View.INVISIBLE);
						}

						// pickType 1 and every value other than 2 check the same radio button. The
						// group's tag is set to the checked button view, so the tag always matches
						// the checked state after a switch.
						int zhushiShiypte = selectState.choiceFor(betCode);
						RadioGroup radioGroup = (RadioGroup) rootView.findViewById(2131363187);
						if (zhushiShiypte == 1) {

							radioGroup.check(2131362893);

							radioGroup.setTag(rootView.findViewById(2131362893));

						} else if (zhushiShiypte == 2) {

							radioGroup.check(2131363397);

							radioGroup.setTag(rootView.findViewById(2131363397));

						} else {
							radioGroup.check(2131362893);

							radioGroup.setTag(rootView.findViewById(2131362893));

						}

						// Both buttons get the new cell's betCode and selectState. A later click
						// on 2131362467, including the one in the conflict path, reads these tags,
						// so they must be rewritten on every switch.
						Button rad3any12Button = (Button) rootView.findViewById(2131362467);
						Button rad3any3Button = (Button) rootView.findViewById(2131362464);

						rad3any12Button.setText(activity.getString(2131755938) + " " + activity.getString(2131756186));
						rad3any12Button.setTag(2131363625, betCode);
						rad3any12Button.setTag(2131363628, selectState);

						rad3any3Button.setText(activity.getString(2131756336) + " " + activity.getString(2131756186));

						rad3any3Button.setTag(2131363625, betCode);
						rad3any3Button.setTag(2131363628, selectState);

					}
				}, 2131756471, new DialogInterface.OnClickListener() {
					// Second dialog button: switches to the clicked cell without the extra click,
					// so the old cell's state is left as it was.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// These steps repeat the first button's and the no-conflict branch's
						// steps. All three have to stay identical so the new cell looks the same
						// whichever path ran.
						refreshButtons();

						selectedView = view;

						if (hasSaved(selectedView)) {
							((Button) selectedView).setBackgroundResource(2131231718);
							((Button) selectedView).setTextColor(activity.getResources().getColor(2131100521));
						} else {
							((Button) selectedView).setBackgroundResource(2131231717);
							((Button) selectedView).setTextColor(activity.getResources().getColor(2131100521));
						}

						View yiziBtn = (View) view.getTag();

						TextView textView = (TextView) yiziBtn.findViewById(2131362533);
						textView.setVisibility(View.VISIBLE);
						textView.setText(activity.getString(2131756186));

						final String betCode = (String) view.getTag(2131363625);
						final AnswerSelectionState selectState = (AnswerSelectionState) view.getTag(2131363628);

						// 获取选号box
						selectedNumbers = (HashSet<Integer>) selectState.setFor(betCode).clone();

						// 全部号码
						TextView[] textViews = new TextView[37];
						int index = 0;
						textViews[index++] = (TextView) rootView.findViewById(2131363120);
						textViews[index++] = (TextView) rootView.findViewById(2131363121);
						textViews[index++] = (TextView) rootView.findViewById(2131363132);
						textViews[index++] = (TextView) rootView.findViewById(2131363143);
						textViews[index++] = (TextView) rootView.findViewById(2131363154);
						textViews[index++] = (TextView) rootView.findViewById(2131363155);
						textViews[index++] = (TextView) rootView.findViewById(2131363157);
						textViews[index++] = (TextView) rootView.findViewById(2131363159);
						textViews[index++] = (TextView) rootView.findViewById(2131363160);
						textViews[index++] = (TextView) rootView.findViewById(2131363161);
						textViews[index++] = (TextView) rootView.findViewById(2131363122);
						textViews[index++] = (TextView) rootView.findViewById(2131363123);
						textViews[index++] = (TextView) rootView.findViewById(2131363124);
						textViews[index++] = (TextView) rootView.findViewById(2131363125);
						textViews[index++] = (TextView) rootView.findViewById(2131363126);
						textViews[index++] = (TextView) rootView.findViewById(2131363127);
						textViews[index++] = (TextView) rootView.findViewById(2131363128);
						textViews[index++] = (TextView) rootView.findViewById(2131363129);
						textViews[index++] = (TextView) rootView.findViewById(2131363130);
						textViews[index++] = (TextView) rootView.findViewById(2131363131);
						textViews[index++] = (TextView) rootView.findViewById(2131363133);
						textViews[index++] = (TextView) rootView.findViewById(2131363134);
						textViews[index++] = (TextView) rootView.findViewById(2131363135);
						textViews[index++] = (TextView) rootView.findViewById(2131363136);
						textViews[index++] = (TextView) rootView.findViewById(2131363137);
						textViews[index++] = (TextView) rootView.findViewById(2131363138);
						textViews[index++] = (TextView) rootView.findViewById(2131363139);
						textViews[index++] = (TextView) rootView.findViewById(2131363140);
						textViews[index++] = (TextView) rootView.findViewById(2131363141);
						textViews[index++] = (TextView) rootView.findViewById(2131363142);
						textViews[index++] = (TextView) rootView.findViewById(2131363144);
						textViews[index++] = (TextView) rootView.findViewById(2131363145);
						textViews[index++] = (TextView) rootView.findViewById(2131363146);
						textViews[index++] = (TextView) rootView.findViewById(2131363147);
						textViews[index++] = (TextView) rootView.findViewById(2131363148);
						textViews[index++] = (TextView) rootView.findViewById(2131363149);
						textViews[index++] = (TextView) rootView.findViewById(2131363150);

						// 前位
						for (int number = 0; number <= maxSum(betCode); number++) {
							textViews[number].setVisibility(View.VISIBLE);
							if (selectedNumbers.contains(number)) {
								// 选中
								textViews[number].setBackgroundResource(2131231094);
								textViews[number].setTextColor(selectedTextColor);
							} else {
								textViews[number].setBackgroundResource(2131231092);
								textViews[number].setTextColor(normalTextColor);

							}
						}
						// 隐藏后位
						for (int i = maxSum(betCode) + 1; i <= 36; i++) {
							textViews[i].setVisibility(View.INVISIBLE);
						}

						int zhushiShiypte = selectState.choiceFor(betCode);
						RadioGroup radioGroup = (RadioGroup) rootView.findViewById(2131363187);
						if (zhushiShiypte == 1) {

							radioGroup.check(2131362893);

							radioGroup.setTag(rootView.findViewById(2131362893));

						} else if (zhushiShiypte == 2) {

							radioGroup.check(2131363397);

							radioGroup.setTag(rootView.findViewById(2131363397));

						} else {
							radioGroup.check(2131362893);

							radioGroup.setTag(rootView.findViewById(2131362893));

						}

						Button rad3any12Button = (Button) rootView.findViewById(2131362467);
						Button rad3any3Button = (Button) rootView.findViewById(2131362464);

						rad3any12Button.setText(activity.getString(2131755938) + " " + activity.getString(2131756186));
						rad3any12Button.setTag(2131363625, betCode);
						rad3any12Button.setTag(2131363628, selectState);

						rad3any3Button.setText(activity.getString(2131756336) + " " + activity.getString(2131756186));

						rad3any3Button.setTag(2131363625, betCode);
						rad3any3Button.setTag(2131363628, selectState);

					}
				});

			} else {
				// No conflict: switch straight away, with the same steps as the dialog paths and
				// no extra click.
				refreshButtons();

				selectedView = view;

				if (hasSaved(selectedView)) {
					((Button) selectedView).setBackgroundResource(2131231718);
					((Button) selectedView).setTextColor(activity.getResources().getColor(2131100521));
				} else {
					((Button) selectedView).setBackgroundResource(2131231717);
					((Button) selectedView).setTextColor(activity.getResources().getColor(2131100521));
				}

				View yiziBtn = (View) view.getTag();

				TextView textView = (TextView) yiziBtn.findViewById(2131362533);
				textView.setVisibility(View.VISIBLE);
				textView.setText(activity.getString(2131756186));

				// Declared final only because the dialog paths use them inside anonymous classes;
				// here they are read right away.
				final String betCode = (String) view.getTag(2131363625);
				final AnswerSelectionState selectState = (AnswerSelectionState) view.getTag(2131363628);

				// 获取选号box
				selectedNumbers = (HashSet<Integer>) selectState.setFor(betCode).clone();

				// 全部号码
				TextView[] textViews = new TextView[37];
				int index = 0;
				textViews[index++] = (TextView) rootView.findViewById(2131363120);
				textViews[index++] = (TextView) rootView.findViewById(2131363121);
				textViews[index++] = (TextView) rootView.findViewById(2131363132);
				textViews[index++] = (TextView) rootView.findViewById(2131363143);
				textViews[index++] = (TextView) rootView.findViewById(2131363154);
				textViews[index++] = (TextView) rootView.findViewById(2131363155);
				textViews[index++] = (TextView) rootView.findViewById(2131363157);
				textViews[index++] = (TextView) rootView.findViewById(2131363159);
				textViews[index++] = (TextView) rootView.findViewById(2131363160);
				textViews[index++] = (TextView) rootView.findViewById(2131363161);
				textViews[index++] = (TextView) rootView.findViewById(2131363122);
				textViews[index++] = (TextView) rootView.findViewById(2131363123);
				textViews[index++] = (TextView) rootView.findViewById(2131363124);
				textViews[index++] = (TextView) rootView.findViewById(2131363125);
				textViews[index++] = (TextView) rootView.findViewById(2131363126);
				textViews[index++] = (TextView) rootView.findViewById(2131363127);
				textViews[index++] = (TextView) rootView.findViewById(2131363128);
				textViews[index++] = (TextView) rootView.findViewById(2131363129);
				textViews[index++] = (TextView) rootView.findViewById(2131363130);
				textViews[index++] = (TextView) rootView.findViewById(2131363131);
				textViews[index++] = (TextView) rootView.findViewById(2131363133);
				textViews[index++] = (TextView) rootView.findViewById(2131363134);
				textViews[index++] = (TextView) rootView.findViewById(2131363135);
				textViews[index++] = (TextView) rootView.findViewById(2131363136);
				textViews[index++] = (TextView) rootView.findViewById(2131363137);
				textViews[index++] = (TextView) rootView.findViewById(2131363138);
				textViews[index++] = (TextView) rootView.findViewById(2131363139);
				textViews[index++] = (TextView) rootView.findViewById(2131363140);
				textViews[index++] = (TextView) rootView.findViewById(2131363141);
				textViews[index++] = (TextView) rootView.findViewById(2131363142);
				textViews[index++] = (TextView) rootView.findViewById(2131363144);
				textViews[index++] = (TextView) rootView.findViewById(2131363145);
				textViews[index++] = (TextView) rootView.findViewById(2131363146);
				textViews[index++] = (TextView) rootView.findViewById(2131363147);
				textViews[index++] = (TextView) rootView.findViewById(2131363148);
				textViews[index++] = (TextView) rootView.findViewById(2131363149);
				textViews[index++] = (TextView) rootView.findViewById(2131363150);

				// 前位
				for (int number = 0; number <= maxSum(betCode); number++) {
					textViews[number].setVisibility(View.VISIBLE);
					if (selectedNumbers.contains(number)) {
						// 选中
						textViews[number].setBackgroundResource(2131231094);
						textViews[number].setTextColor(selectedTextColor);
					} else {
						textViews[number].setBackgroundResource(2131231092);
						textViews[number].setTextColor(normalTextColor);

					}
				}
				// 隐藏后位
				for (int i = maxSum(betCode) + 1; i <= 36; i++) {
					textViews[i].setVisibility(View.INVISIBLE);
				}

				int zhushiShiypte = selectState.choiceFor(betCode);
				RadioGroup radioGroup = (RadioGroup) rootView.findViewById(2131363187);
				if (zhushiShiypte == 1) {

					radioGroup.check(2131362893);

					radioGroup.setTag(rootView.findViewById(2131362893));

				} else if (zhushiShiypte == 2) {

					radioGroup.check(2131363397);

					radioGroup.setTag(rootView.findViewById(2131363397));

				} else {
					radioGroup.check(2131362893);

					radioGroup.setTag(rootView.findViewById(2131362893));

				}

				Button rad3any12Button = (Button) rootView.findViewById(2131362467);
				Button rad3any3Button = (Button) rootView.findViewById(2131362464);

				rad3any12Button.setText(activity.getString(2131755938) + " " + activity.getString(2131756186));
				rad3any12Button.setTag(2131363625, betCode);
				rad3any12Button.setTag(2131363628, selectState);

				rad3any3Button.setText(activity.getString(2131756336) + " " + activity.getString(2131756186));

				rad3any3Button.setTag(2131363625, betCode);
				rad3any3Button.setTag(2131363628, selectState);
			}
		}
	};
    private int position;

    /**
     * The same selection steps appear in both dialog callbacks and in the direct path below. A
     * change to one copy must be made in all three, or the grid will differ depending on how the
     * seat was reached.
     */
    View.OnClickListener seatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (selectedView == v) //防止连续点击一个图标
                return;

            // The check runs on the seat being left, not on v. While the dialog is open nothing
            // changes; the switch to v happens only inside one of its two button callbacks.
            if (hasConflict(selectedView)) { //有冲突信息弹出选择
                DialogUtils.showResTwoButtonDialog(activity, R.string.title_notice, R.string.view_pick_list_pick_order_error_msg, R.string.btn_commit
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Commit path: press OK for the old seat first. Until the end of
                                // this callback, OK's key_tag and key_state still point at the
                                // previous seat. Moving this after the tag updates below would
                                // commit the new seat instead.
                                Button btn = (Button) rootView.findViewById(R.id.btn_ok);
                                // performClick runs OK's click handler on this thread before the
                                // seat switches.
                                btn.performClick();
                                refreshButtons();
                                selectedView = v;
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                } else {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_last_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                }
                                // The plain tag of a seat button must be a View that contains
                                // mTvTroopName. Any other tag fails the cast.
                                TextView tvTroopName = (TextView) ((View) v.getTag()).findViewById(R.id.mTvTroopName);
                                tvTroopName.setVisibility(View.VISIBLE);
                                tvTroopName.setText(activity.getString(R.string.suoshui_mode_selected));
                                // Each seat button must carry a String under key_tag and an
                                // AnswerSelectionState under key_state. Both are handed on
                                // unchanged to OK and cancel.
                                String strTag = (String) v.getTag(R.id.key_tag);
                                AnswerSelectionState state = (AnswerSelectionState) v.getTag(R.id.key_state);
                                // HashSet.clone makes a shallow copy, so adding to or removing
                                // from selectedNumbers leaves state.setFor(strTag) untouched until
                                // something writes it back. The elements are immutable Integers,
                                // so sharing them is harmless.
                                selectedNumbers = (HashSet<Integer>) state.setFor(strTag).clone();
                                TextView[] t = new TextView[]{
                                        (TextView) rootView.findViewById(R.id.btn_p0), (TextView) rootView.findViewById(R.id.btn_p1), (TextView) rootView.findViewById(R.id.btn_p2), (TextView) rootView.findViewById(R.id.btn_p3)
                                        , (TextView) rootView.findViewById(R.id.btn_p4), (TextView) rootView.findViewById(R.id.btn_p5), (TextView) rootView.findViewById(R.id.btn_p6), (TextView) rootView.findViewById(R.id.btn_p7)
                                        , (TextView) rootView.findViewById(R.id.btn_p8), (TextView) rootView.findViewById(R.id.btn_p9), (TextView) rootView.findViewById(R.id.btn_p10), (TextView) rootView.findViewById(R.id.btn_p11)
                                        , (TextView) rootView.findViewById(R.id.btn_p12), (TextView) rootView.findViewById(R.id.btn_p13), (TextView) rootView.findViewById(R.id.btn_p14), (TextView) rootView.findViewById(R.id.btn_p15)
                                        , (TextView) rootView.findViewById(R.id.btn_p16), (TextView) rootView.findViewById(R.id.btn_p17), (TextView) rootView.findViewById(R.id.btn_p18), (TextView) rootView.findViewById(R.id.btn_p19)
                                        , (TextView) rootView.findViewById(R.id.btn_p20), (TextView) rootView.findViewById(R.id.btn_p21), (TextView) rootView.findViewById(R.id.btn_p22), (TextView) rootView.findViewById(R.id.btn_p23)
                                        , (TextView) rootView.findViewById(R.id.btn_p24), (TextView) rootView.findViewById(R.id.btn_p25), (TextView) rootView.findViewById(R.id.btn_p26), (TextView) rootView.findViewById(R.id.btn_p27)
                                        , (TextView) rootView.findViewById(R.id.btn_p28), (TextView) rootView.findViewById(R.id.btn_p29), (TextView) rootView.findViewById(R.id.btn_p30), (TextView) rootView.findViewById(R.id.btn_p31)
                                        , (TextView) rootView.findViewById(R.id.btn_p32), (TextView) rootView.findViewById(R.id.btn_p33), (TextView) rootView.findViewById(R.id.btn_p34), (TextView) rootView.findViewById(R.id.btn_p35)
                                        , (TextView) rootView.findViewById(R.id.btn_p36)};
                                // Only cells 0 to 27 are used. Index i is the view btn_p<i>, so
                                // t[5] shows number 5. A number outside 0..27 in the set is never
                                // highlighted.
                                for (int i = 0; i <= 27; i++) {
                                    t[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_selected_text_white_bg);
                                        t[i].setTextColor(selectedTextColor);
                                    } else {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_normal_text_white_bg);
                                        t[i].setTextColor(normalTextColor);
                                    }
                                }
                                // Cells 28 to 36 are hidden with INVISIBLE rather than GONE, so
                                // they keep their space and the grid layout does not shift.
                                for (int i = 28; i <= 36; i++) {
                                    t[i].setVisibility(View.INVISIBLE);
                                }
                                int type = state.choiceFor(strTag);
                                RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_suoshui_type);
                                // Type 2 selects rb_lian_random. Type 1 and every other value,
                                // including 0, fall back to rb_lian.
                                if (type == 1) {
                                    radioGroup.check(R.id.rb_lian);
                                    // The group's tag holds the checked RadioButton view itself
                                    // and must always match the checked id.
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                } else if (type == 2) {
                                    radioGroup.check(R.id.rb_lian_random);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian_random));
                                } else {
                                    radioGroup.check(R.id.rb_lian);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                }
                                // From here on, OK and cancel act on this seat. They hold the same
                                // state object as the seat button, not a copy, so a handler that
                                // writes to it changes the seat's saved state.
                                final Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
                                final Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
                                btnOk.setText(activity.getString(R.string.btn_confirm_order) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnOk.setTag(R.id.key_tag, strTag);
                                btnOk.setTag(R.id.key_state, state);
                                btnCancel.setText(activity.getString(R.string.title_cancel) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnCancel.setTag(R.id.key_tag, strTag);
                                btnCancel.setTag(R.id.key_state, state);
                            }
                        }, R.string.btn_not_commit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discard path: the old seat's pending edits are not committed,
                                // and the panel switches to v straight away.
                                refreshButtons();
                                selectedView = v;
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                } else {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_last_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                }
                                TextView tvTroopName = (TextView) ((View) v.getTag()).findViewById(R.id.mTvTroopName);
                                tvTroopName.setVisibility(View.VISIBLE);
                                tvTroopName.setText(activity.getString(R.string.suoshui_mode_selected));
                                String strTag = (String) v.getTag(R.id.key_tag);
                                AnswerSelectionState state = (AnswerSelectionState) v.getTag(R.id.key_state);
                                selectedNumbers = (HashSet<Integer>) state.setFor(strTag).clone();
                                TextView[] t = new TextView[]{
                                        (TextView) rootView.findViewById(R.id.btn_p0), (TextView) rootView.findViewById(R.id.btn_p1), (TextView) rootView.findViewById(R.id.btn_p2), (TextView) rootView.findViewById(R.id.btn_p3)
                                        , (TextView) rootView.findViewById(R.id.btn_p4), (TextView) rootView.findViewById(R.id.btn_p5), (TextView) rootView.findViewById(R.id.btn_p6), (TextView) rootView.findViewById(R.id.btn_p7)
                                        , (TextView) rootView.findViewById(R.id.btn_p8), (TextView) rootView.findViewById(R.id.btn_p9), (TextView) rootView.findViewById(R.id.btn_p10), (TextView) rootView.findViewById(R.id.btn_p11)
                                        , (TextView) rootView.findViewById(R.id.btn_p12), (TextView) rootView.findViewById(R.id.btn_p13), (TextView) rootView.findViewById(R.id.btn_p14), (TextView) rootView.findViewById(R.id.btn_p15)
                                        , (TextView) rootView.findViewById(R.id.btn_p16), (TextView) rootView.findViewById(R.id.btn_p17), (TextView) rootView.findViewById(R.id.btn_p18), (TextView) rootView.findViewById(R.id.btn_p19)
                                        , (TextView) rootView.findViewById(R.id.btn_p20), (TextView) rootView.findViewById(R.id.btn_p21), (TextView) rootView.findViewById(R.id.btn_p22), (TextView) rootView.findViewById(R.id.btn_p23)
                                        , (TextView) rootView.findViewById(R.id.btn_p24), (TextView) rootView.findViewById(R.id.btn_p25), (TextView) rootView.findViewById(R.id.btn_p26), (TextView) rootView.findViewById(R.id.btn_p27)
                                        , (TextView) rootView.findViewById(R.id.btn_p28), (TextView) rootView.findViewById(R.id.btn_p29), (TextView) rootView.findViewById(R.id.btn_p30), (TextView) rootView.findViewById(R.id.btn_p31)
                                        , (TextView) rootView.findViewById(R.id.btn_p32), (TextView) rootView.findViewById(R.id.btn_p33), (TextView) rootView.findViewById(R.id.btn_p34), (TextView) rootView.findViewById(R.id.btn_p35)
                                        , (TextView) rootView.findViewById(R.id.btn_p36)};
                                for (int i = 0; i <= 27; i++) {
                                    t[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_selected_text_white_bg);
                                        t[i].setTextColor(selectedTextColor);
                                    } else {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_normal_text_white_bg);
                                        t[i].setTextColor(normalTextColor);
                                    }
                                }
                                for (int i = 28; i <= 36; i++) {
                                    t[i].setVisibility(View.INVISIBLE);
                                }
                                int type = state.choiceFor(strTag);
                                RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_suoshui_type);
                                if (type == 1) {
                                    radioGroup.check(R.id.rb_lian);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                } else if (type == 2) {
                                    radioGroup.check(R.id.rb_lian_random);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian_random));
                                } else {
                                    radioGroup.check(R.id.rb_lian);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                }
                                final Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
                                final Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
                                btnOk.setText(activity.getString(R.string.btn_confirm_order) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnOk.setTag(R.id.key_tag, strTag);
                                btnOk.setTag(R.id.key_state, state);
                                btnCancel.setText(activity.getString(R.string.title_cancel) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnCancel.setTag(R.id.key_tag, strTag);
                                btnCancel.setTag(R.id.key_state, state);
                            }
                        });
                // Stops the direct switch below; it would otherwise run before the user answers
                // the dialog.
                return;
            }
            // No conflict: switch to v at once.
            refreshButtons();
            selectedView = v;
            // v is cast to Button, so only Buttons may use this listener. The drawable depends
            // only on whether order has any items; the text turns white either way.
            if (hasSaved(selectedView)) {
                ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_selected_button_white_bg);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
            } else {
                ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_last_selected_button_white_bg);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
            }
            TextView tvTroopName = (TextView) ((View) v.getTag()).findViewById(R.id.mTvTroopName);
            tvTroopName.setVisibility(View.VISIBLE);
            tvTroopName.setText(activity.getString(R.string.suoshui_mode_selected));
            String strTag = (String) v.getTag(R.id.key_tag);
            AnswerSelectionState state = (AnswerSelectionState) v.getTag(R.id.key_state);
            // A fresh copy replaces the previous seat's working set, so edits made there and not
            // committed through OK are dropped.
            selectedNumbers = (HashSet<Integer>) state.setFor(strTag).clone();
            TextView[] t = new TextView[]{
                    (TextView) rootView.findViewById(R.id.btn_p0), (TextView) rootView.findViewById(R.id.btn_p1), (TextView) rootView.findViewById(R.id.btn_p2), (TextView) rootView.findViewById(R.id.btn_p3)
                    , (TextView) rootView.findViewById(R.id.btn_p4), (TextView) rootView.findViewById(R.id.btn_p5), (TextView) rootView.findViewById(R.id.btn_p6), (TextView) rootView.findViewById(R.id.btn_p7)
                    , (TextView) rootView.findViewById(R.id.btn_p8), (TextView) rootView.findViewById(R.id.btn_p9), (TextView) rootView.findViewById(R.id.btn_p10), (TextView) rootView.findViewById(R.id.btn_p11)
                    , (TextView) rootView.findViewById(R.id.btn_p12), (TextView) rootView.findViewById(R.id.btn_p13), (TextView) rootView.findViewById(R.id.btn_p14), (TextView) rootView.findViewById(R.id.btn_p15)
                    , (TextView) rootView.findViewById(R.id.btn_p16), (TextView) rootView.findViewById(R.id.btn_p17), (TextView) rootView.findViewById(R.id.btn_p18), (TextView) rootView.findViewById(R.id.btn_p19)
                    , (TextView) rootView.findViewById(R.id.btn_p20), (TextView) rootView.findViewById(R.id.btn_p21), (TextView) rootView.findViewById(R.id.btn_p22), (TextView) rootView.findViewById(R.id.btn_p23)
                    , (TextView) rootView.findViewById(R.id.btn_p24), (TextView) rootView.findViewById(R.id.btn_p25), (TextView) rootView.findViewById(R.id.btn_p26), (TextView) rootView.findViewById(R.id.btn_p27)
                    , (TextView) rootView.findViewById(R.id.btn_p28), (TextView) rootView.findViewById(R.id.btn_p29), (TextView) rootView.findViewById(R.id.btn_p30), (TextView) rootView.findViewById(R.id.btn_p31)
                    , (TextView) rootView.findViewById(R.id.btn_p32), (TextView) rootView.findViewById(R.id.btn_p33), (TextView) rootView.findViewById(R.id.btn_p34), (TextView) rootView.findViewById(R.id.btn_p35)
                    , (TextView) rootView.findViewById(R.id.btn_p36)};
            for (int i = 0; i <= 27; i++) {
                t[i].setVisibility(View.VISIBLE);
                // Each cell gets both its background and its text colour every time, so no
                // highlight from the previous seat is carried over.
                if (selectedNumbers.contains(i)) {
                    t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_selected_text_white_bg);
                    t[i].setTextColor(selectedTextColor);
                } else {
                    t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_normal_text_white_bg);
                    t[i].setTextColor(normalTextColor);
                }
            }
            for (int i = 28; i <= 36; i++) {
                t[i].setVisibility(View.INVISIBLE);
            }
            // state.choiceFor(strTag) is read as an int. Only the values 1 and 2 are told apart.
            int type = state.choiceFor(strTag);
            RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_suoshui_type);
            if (type == 1) {
                radioGroup.check(R.id.rb_lian);
                radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
            } else if (type == 2) {
                radioGroup.check(R.id.rb_lian_random);
                radioGroup.setTag(rootView.findViewById(R.id.rb_lian_random));
            } else {
                radioGroup.check(R.id.rb_lian);
                radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
            }
            final Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
            final Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
            // The button text is the confirm string and the selected-mode string joined by one
            // space. The cancel text below is built the same way.
            btnOk.setText(activity.getString(R.string.btn_confirm_order) + " " + activity.getString(R.string.suoshui_mode_selected));
            btnOk.setTag(R.id.key_tag, strTag);
            btnOk.setTag(R.id.key_state, state);
            btnCancel.setText(activity.getString(R.string.title_cancel) + " " + activity.getString(R.string.suoshui_mode_selected));
            btnCancel.setTag(R.id.key_tag, strTag);
            btnCancel.setTag(R.id.key_state, state);
        }
    };

    private int mode;

    /**
     * One listener serves every order button. Each button must carry the row view as its plain
     * tag, the order number under R.id.ordernumber and an AnswerSelectionState under
     * R.id.ornercon. Otherwise the casts below fail.
     */
    View.OnClickListener numberClickListener2 = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Tapping the button already being edited is ignored. Reloading would overwrite the
            // working set and lose unsaved picks.
            if(selectedView == v){
                return;
            }


            // The conflict check looks at the button being left, before any state changes. A
            // conflict means asking whether to save or drop the open edit first.
            if(hasConflict(selectedView)){

                DialogUtils.showResTwoButtonDialog(activity,R.string.tips,
                        R.string.suoshui_hasconflict,
                        R.string.suoshui_clear,
                        new  DialogInterface.OnClickListener(){
                            // This button saves first, then runs the same switch steps as the
                            // direct path below.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // commit the pending edit before switching
                                Button pendingSaveBtn = (Button)rootView.findViewById(R.id.save_btn);
                                // This click has to run before refreshButtons(), before
                                // selectedView changes and before the save button is retagged
                                // below. Its handler still reads the previous order's number and
                                // state from the save button's tags. Moved later, it would save
                                // against the order being opened.
                                pendingSaveBtn.performClick();

                                refreshButtons();
                                selectedView = v;


                                // Background colour follows whether the panel's order has any
                                // items: blue when it has, grey when it is empty. Text is white
                                // either way.
                                if(hasSaved(selectedView)){
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_blue_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_grey_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //修改状态
                                View sView = (View)v.getTag();
                                // The order button's untagged tag is the row view that owns the
                                // status label. The status is shown as editing for the opened
                                // order.
                                TextView statusView = (TextView)sView.findViewById(R.id.status);
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText(activity.getString(R.string.suoshui_editing));

                                String orderNumber = (String)v.getTag(R.id.ordernumber);
                                final AnswerSelectionState ass = (AnswerSelectionState)v.getTag(R.id.ornercon);
                                // Edits go to a copy, so the order's saved set stays unchanged
                                // until save runs, and cancel can drop the picks. The copy is
                                // shallow, which is enough because Integer values are immutable.
                                selectedNumbers = (HashSet<Integer>)ass.setFor(orderNumber).clone();

                                // The array position is the number the cell stands for, since
                                // index i is tested with selectedNumbers.contains(i). Reordering
                                // entries moves numbers between cells. There are 37 entries, for
                                // positions 0 to 36.
                                TextView[] numbers = new TextView[]{

                                        (TextView)rootView.findViewById(R.id.zero),
                                        (TextView)rootView.findViewById(R.id.one),
                                        (TextView)rootView.findViewById(R.id.two),
                                        (TextView)rootView.findViewById(R.id.three),
                                        (TextView)rootView.findViewById(R.id.four),
                                        (TextView)rootView.findViewById(R.id.five),
                                        (TextView)rootView.findViewById(R.id.six),
                                        (TextView)rootView.findViewById(R.id.seven),
                                        (TextView)rootView.findViewById(R.id.eight),
                                        (TextView)rootView.findViewById(R.id.nine),
                                        (TextView)rootView.findViewById(R.id.n0),
                                        (TextView)rootView.findViewById(R.id.n1),
                                        (TextView)rootView.findViewById(R.id.n2),
                                        (TextView)rootView.findViewById(R.id.n3),
                                        (TextView)rootView.findViewById(R.id.n4),
                                        (TextView)rootView.findViewById(R.id.n5),
                                        (TextView)rootView.findViewById(R.id.n6),
                                        (TextView)rootView.findViewById(R.id.n7),
                                        (TextView)rootView.findViewById(R.id.n8),
                                        (TextView)rootView.findViewById(R.id.n9),
                                        (TextView)rootView.findViewById(R.id.n01),
                                        (TextView)rootView.findViewById(R.id.n11),
                                        (TextView)rootView.findViewById(R.id.n21),
                                        (TextView)rootView.findViewById(R.id.n31),
                                        (TextView)rootView.findViewById(R.id.n41),
                                        (TextView)rootView.findViewById(R.id.n51),
                                        (TextView)rootView.findViewById(R.id.n61),
                                        (TextView)rootView.findViewById(R.id.n71),
                                        (TextView)rootView.findViewById(R.id.n81),
                                        (TextView)rootView.findViewById(R.id.n91),
                                        (TextView)rootView.findViewById(R.id.n02),
                                        (TextView)rootView.findViewById(R.id.n12),
                                        (TextView)rootView.findViewById(R.id.n22),
                                        (TextView)rootView.findViewById(R.id.n32),
                                        (TextView)rootView.findViewById(R.id.n42),
                                        (TextView)rootView.findViewById(R.id.n52),
                                        (TextView)rootView.findViewById(R.id.n62),

                                };
                                // The bound 36 must stay equal to numbers.length - 1. A larger
                                // bound throws ArrayIndexOutOfBoundsException, and a smaller one
                                // leaves the last cells showing another order's marks. Picks
                                // outside 0..36 are never drawn.
                                for(int i = 0 ;i <= 36;i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    if(selectedNumbers.contains(i)){
                                        numbers[i].setBackgroundResource(R.drawable.suoshuip_selected);
                                        numbers[i].setTextColor(selectedTextColor);
                                    }else{
                                        numbers[i].setBackgroundResource(R.drawable.suoshui_number_bg);
                                        numbers[i].setTextColor(normalTextColor);
                                    }
                                }

                                int orderType = ass.choiceFor(orderNumber);
                                RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.suoshui_n_group);
                                // Type 1 maps to twoin and type 2 to threein. Any other value,
                                // including an unset type, falls back to twoin, so the group
                                // always ends with one button checked.
                                if(orderType == 1){
                                    rg.check(R.id.twoin);
                                    // The group's tag holds the checked radio button view. It is
                                    // set together with check() so that code reading the tag sees
                                    // the same choice as the UI.
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                } else if(orderType == 2){
                                    rg.check(R.id.threein);
                                    rg.setTag(rootView.findViewById(R.id.threein) );
                                }else{
                                    rg.check(R.id.twoin);
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                }

                                Button saveBtn = (Button)rootView.findViewById(R.id.save_btn);
                                Button cancelBtn1 = (Button)rootView.findViewById(R.id.cancel_btn);
                                // The label joins two strings with a space, marking the button as
                                // acting on the order now being edited.
                                saveBtn.setText(activity.getString(R.string.edit)+" "+activity.getString(R.string.suoshui_editing));
                                // The save and cancel buttons carry the order number and the same
                                // state object as this order button. Their handlers act on
                                // whichever order was opened last, and they share one state
                                // instance rather than copies.
                                saveBtn.setTag(R.id.ordernumber,orderNumber);
                                saveBtn.setTag(R.id.ornercon,ass);

                                cancelBtn1.setText(activity.getString(R.string.cancel)+" "+activity.getString(R.string.suoshui_editing));
                                cancelBtn1.setTag(R.id.ordernumber,orderNumber);
                                cancelBtn1.setTag(R.id.ornercon,ass);
                            }
                        },
                        R.string.clear_cancel,
                        new  DialogInterface.OnClickListener(){
                            // This button runs the same switch steps as the direct path below,
                            // with no save first.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // This branch switches without saving. The panel's working set is
                                // replaced by the new order's copy, so picks made on the previous
                                // order are discarded.
                                refreshButtons();
                                selectedView = v;


                                if(hasSaved(selectedView)){
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_blue_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_grey_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //修改状态
                                View sView = (View)v.getTag();
                                TextView statusView = (TextView)sView.findViewById(R.id.status);
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText(activity.getString(R.string.suoshui_editing));

                                String orderNumber = (String)v.getTag(R.id.ordernumber);
                                final AnswerSelectionState ass = (AnswerSelectionState)v.getTag(R.id.ornercon);
                                selectedNumbers = (HashSet<Integer>)ass.setFor(orderNumber).clone();

                                TextView[] numbers = new TextView[]{

                                        (TextView)rootView.findViewById(R.id.zero),
                                        (TextView)rootView.findViewById(R.id.one),
                                        (TextView)rootView.findViewById(R.id.two),
                                        (TextView)rootView.findViewById(R.id.three),
                                        (TextView)rootView.findViewById(R.id.four),
                                        (TextView)rootView.findViewById(R.id.five),
                                        (TextView)rootView.findViewById(R.id.six),
                                        (TextView)rootView.findViewById(R.id.seven),
                                        (TextView)rootView.findViewById(R.id.eight),
                                        (TextView)rootView.findViewById(R.id.nine),
                                        (TextView)rootView.findViewById(R.id.n0),
                                        (TextView)rootView.findViewById(R.id.n1),
                                        (TextView)rootView.findViewById(R.id.n2),
                                        (TextView)rootView.findViewById(R.id.n3),
                                        (TextView)rootView.findViewById(R.id.n4),
                                        (TextView)rootView.findViewById(R.id.n5),
                                        (TextView)rootView.findViewById(R.id.n6),
                                        (TextView)rootView.findViewById(R.id.n7),
                                        (TextView)rootView.findViewById(R.id.n8),
                                        (TextView)rootView.findViewById(R.id.n9),
                                        (TextView)rootView.findViewById(R.id.n01),
                                        (TextView)rootView.findViewById(R.id.n11),
                                        (TextView)rootView.findViewById(R.id.n21),
                                        (TextView)rootView.findViewById(R.id.n31),
                                        (TextView)rootView.findViewById(R.id.n41),
                                        (TextView)rootView.findViewById(R.id.n51),
                                        (TextView)rootView.findViewById(R.id.n61),
                                        (TextView)rootView.findViewById(R.id.n71),
                                        (TextView)rootView.findViewById(R.id.n81),
                                        (TextView)rootView.findViewById(R.id.n91),
                                        (TextView)rootView.findViewById(R.id.n02),
                                        (TextView)rootView.findViewById(R.id.n12),
                                        (TextView)rootView.findViewById(R.id.n22),
                                        (TextView)rootView.findViewById(R.id.n32),
                                        (TextView)rootView.findViewById(R.id.n42),
                                        (TextView)rootView.findViewById(R.id.n52),
                                        (TextView)rootView.findViewById(R.id.n62),

                                };
                                for(int i = 0 ;i <= 36;i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    if(selectedNumbers.contains(i)){
                                        numbers[i].setBackgroundResource(R.drawable.suoshuip_selected);
                                        numbers[i].setTextColor(selectedTextColor);
                                    }else{
                                        numbers[i].setBackgroundResource(R.drawable.suoshui_number_bg);
                                        numbers[i].setTextColor(normalTextColor);
                                    }
                                }

                                int orderType = ass.choiceFor(orderNumber);
                                RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.suoshui_n_group);
                                if(orderType == 1){
                                    rg.check(R.id.twoin);
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                } else if(orderType == 2){
                                    rg.check(R.id.threein);
                                    rg.setTag(rootView.findViewById(R.id.threein) );
                                }else{
                                    rg.check(R.id.twoin);
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                }

                                Button saveBtn = (Button)rootView.findViewById(R.id.save_btn);
                                Button cancelBtn1 = (Button)rootView.findViewById(R.id.cancel_btn);
                                saveBtn.setText(activity.getString(R.string.edit)+" "+activity.getString(R.string.suoshui_editing));
                                saveBtn.setTag(R.id.ordernumber,orderNumber);
                                saveBtn.setTag(R.id.ornercon,ass);

                                cancelBtn1.setText(activity.getString(R.string.cancel)+" "+activity.getString(R.string.suoshui_editing));
                                cancelBtn1.setTag(R.id.ordernumber,orderNumber);
                                cancelBtn1.setTag(R.id.ornercon,ass);
                            }
                        });
                // Nothing switches here. The switch runs only inside a dialog button callback. If
                // neither callback runs, the previous button stays selected and its edit stays
                // pending.
                return;
            }

            // No conflict was found, so the switch to v happens at once.
            refreshButtons();
            selectedView = v;


            if(hasSaved(selectedView)){
                ((Button)selectedView).setBackgroundResource(R.drawable.btn_blue_bg);
                ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }else{
                ((Button)selectedView).setBackgroundResource(R.drawable.btn_grey_bg);
                ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            //修改状态
            View sView = (View)v.getTag();
            TextView statusView = (TextView)sView.findViewById(R.id.status);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(activity.getString(R.string.suoshui_editing));

            String orderNumber = (String)v.getTag(R.id.ordernumber);
            final AnswerSelectionState ass = (AnswerSelectionState)v.getTag(R.id.ornercon);
            // As in the dialog paths, the copy keeps the stored set untouched until save.
            selectedNumbers = (HashSet<Integer>)ass.setFor(orderNumber).clone();

            TextView[] numbers = new TextView[]{

                    (TextView)rootView.findViewById(R.id.zero),
                    (TextView)rootView.findViewById(R.id.one),
                    (TextView)rootView.findViewById(R.id.two),
                    (TextView)rootView.findViewById(R.id.three),
                    (TextView)rootView.findViewById(R.id.four),
                    (TextView)rootView.findViewById(R.id.five),
                    (TextView)rootView.findViewById(R.id.six),
                    (TextView)rootView.findViewById(R.id.seven),
                    (TextView)rootView.findViewById(R.id.eight),
                    (TextView)rootView.findViewById(R.id.nine),
                    (TextView)rootView.findViewById(R.id.n0),
                    (TextView)rootView.findViewById(R.id.n1),
                    (TextView)rootView.findViewById(R.id.n2),
                    (TextView)rootView.findViewById(R.id.n3),
                    (TextView)rootView.findViewById(R.id.n4),
                    (TextView)rootView.findViewById(R.id.n5),
                    (TextView)rootView.findViewById(R.id.n6),
                    (TextView)rootView.findViewById(R.id.n7),
                    (TextView)rootView.findViewById(R.id.n8),
                    (TextView)rootView.findViewById(R.id.n9),
                    (TextView)rootView.findViewById(R.id.n01),
                    (TextView)rootView.findViewById(R.id.n11),
                    (TextView)rootView.findViewById(R.id.n21),
                    (TextView)rootView.findViewById(R.id.n31),
                    (TextView)rootView.findViewById(R.id.n41),
                    (TextView)rootView.findViewById(R.id.n51),
                    (TextView)rootView.findViewById(R.id.n61),
                    (TextView)rootView.findViewById(R.id.n71),
                    (TextView)rootView.findViewById(R.id.n81),
                    (TextView)rootView.findViewById(R.id.n91),
                    (TextView)rootView.findViewById(R.id.n02),
                    (TextView)rootView.findViewById(R.id.n12),
                    (TextView)rootView.findViewById(R.id.n22),
                    (TextView)rootView.findViewById(R.id.n32),
                    (TextView)rootView.findViewById(R.id.n42),
                    (TextView)rootView.findViewById(R.id.n52),
                    (TextView)rootView.findViewById(R.id.n62),

            };
            // The same bound rule holds here: 36 must track numbers.length - 1.
            for(int i = 0 ;i <= 36;i++){
                numbers[i].setVisibility(View.VISIBLE);
                if(selectedNumbers.contains(i)){
                    numbers[i].setBackgroundResource(R.drawable.suoshuip_selected);
                    numbers[i].setTextColor(selectedTextColor);
                }else{
                    numbers[i].setBackgroundResource(R.drawable.suoshui_number_bg);
                    numbers[i].setTextColor(normalTextColor);
                }
            }

            // Types other than 1 and 2 fall back to twoin, as in the dialog paths.
            int orderType = ass.choiceFor(orderNumber);
            RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.suoshui_n_group);
            if(orderType == 1){
                rg.check(R.id.twoin);
                rg.setTag(rootView.findViewById(R.id.twoin) );
            } else if(orderType == 2){
                rg.check(R.id.threein);
                rg.setTag(rootView.findViewById(R.id.threein) );
            }else{
                rg.check(R.id.twoin);
                rg.setTag(rootView.findViewById(R.id.twoin) );
            }

            Button saveBtn = (Button)rootView.findViewById(R.id.save_btn);
            Button cancelBtn1 = (Button)rootView.findViewById(R.id.cancel_btn);
            saveBtn.setText(activity.getString(R.string.edit)+" "+activity.getString(R.string.suoshui_editing));
            saveBtn.setTag(R.id.ordernumber,orderNumber);
            saveBtn.setTag(R.id.ornercon,ass);

            cancelBtn1.setText(activity.getString(R.string.cancel)+" "+activity.getString(R.string.suoshui_editing));
            cancelBtn1.setTag(R.id.ordernumber,orderNumber);
            cancelBtn1.setTag(R.id.ornercon,ass);

        }
    };
    // Click on a bet cell: if the current cell needs confirmation, a dialog is shown first;
    // then the clicked cell is selected and the number grid and bottom buttons are refreshed.
    View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // A second tap on the already selected cell does nothing. This keeps unsaved grid
            // edits from being overwritten by a fresh clone of the stored numbers.
            if (selectedView == view) {
                return;
            }
            // When hasConflict reports true for the current cell, the switch does not happen here.
            // A two-button dialog is shown instead, and the branch returns. The new cell is then
            // selected only from one of the dialog callbacks, after the user answers.
            if (hasConflict(selectedView)) {
                DialogUtils.showResTwoButtonDialog(activity, R.string.generic_ts,
                        R.string.order_multi_bet_modify_info3,
                        R.string.order_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive answer: the left bottom button is clicked first, while
                                // it still carries the outgoing cell's tags. Those tags are
                                // replaced with the new cell's only near the end of this callback,
                                // so moving this click below that point would apply it to the new
                                // cell.
                                Button btn = (Button) rootView.findViewById(R.id.bottom_titlebar_left_btn);
                                btn.performClick();
                                refreshButtons();
                                selectedView = view;
                                if (hasSaved(selectedView))  {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.code_green_selector
                                                    );
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.white));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(2131231717);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.white));
                                }
                                // The cell's plain tag must be a View that contains
                                // select_bet_info. If it is null or another type, the call throws.
                                TextView selectedName = (TextView) ((View) view
                                        .getTag()).findViewById(R.id.select_bet_info);
                                selectedName.setVisibility(View.VISIBLE);
                                selectedName.setText(activity.getString(R.string.done_b));
                                String tag = (String) view.getTag(R.id.cell_tag);
                                AnswerSelectionState ans = (AnswerSelectionState) view
                                        .getTag(R.id.cell_item);
                                // The set is cloned, so toggling numbers in the grid changes only
                                // this working copy. ans.setFor(tag) keeps its stored contents until
                                // something writes back to it. Integer elements cannot change, so
                                // the shallow clone is fully independent.
                                selectedNumbers = (HashSet<Integer>) ans.setFor(tag).clone();
                                TextView[] tvs = new TextView[37];
                                tvs[0] = (TextView) rootView.findViewById(R.id.number_1);
                                tvs[1] = (TextView) rootView.findViewById(R.id.number_2);
                                tvs[2] = (TextView) rootView.findViewById(R.id.number_3);
                                tvs[3] = (TextView) rootView.findViewById(R.id.number_4);
                                tvs[4] = (TextView) rootView.findViewById(R.id.number_5);
                                tvs[5] = (TextView) rootView.findViewById(R.id.number_6);
                                tvs[6] = (TextView) rootView.findViewById(R.id.number_7);
                                tvs[7] = (TextView) rootView.findViewById(R.id.number_8);
                                tvs[8] = (TextView) rootView.findViewById(R.id.number_9);
                                tvs[9] = (TextView) rootView.findViewById(R.id.number_10);
                                tvs[10] = (TextView) rootView.findViewById(R.id.number_11);
                                tvs[11] = (TextView) rootView.findViewById(R.id.number_12);
                                tvs[12] = (TextView) rootView.findViewById(R.id.number_13);
                                tvs[13] = (TextView) rootView.findViewById(R.id.number_14);
                                tvs[14] = (TextView) rootView.findViewById(R.id.number_15);
                                tvs[15] = (TextView) rootView.findViewById(R.id.number_16);
                                tvs[16] = (TextView) rootView.findViewById(R.id.number_17);
                                tvs[17] = (TextView) rootView.findViewById(R.id.number_18);
                                tvs[18] = (TextView) rootView.findViewById(R.id.number_19);
                                tvs[19] = (TextView) rootView.findViewById(R.id.number_20);
                                tvs[20] = (TextView) rootView.findViewById(R.id.number_21);
                                tvs[21] = (TextView) rootView.findViewById(R.id.number_22);
                                tvs[22] = (TextView) rootView.findViewById(R.id.number_23);
                                tvs[23] = (TextView) rootView.findViewById(R.id.number_24);
                                tvs[24] = (TextView) rootView.findViewById(R.id.number_25);
                                tvs[25] = (TextView) rootView.findViewById(R.id.number_26);
                                tvs[26] = (TextView) rootView.findViewById(R.id.number_27);
                                tvs[27] = (TextView) rootView.findViewById(R.id.number_28);
                                tvs[28] = (TextView) rootView.findViewById(R.id.number_29);
                                tvs[29] = (TextView) rootView.findViewById(R.id.number_30);
                                tvs[30] = (TextView) rootView.findViewById(R.id.number_31);
                                tvs[31] = (TextView) rootView.findViewById(R.id.number_32);
                                tvs[32] = (TextView) rootView.findViewById(R.id.number_33);
                                tvs[33] = (TextView) rootView.findViewById(R.id.number_34);
                                tvs[34] = (TextView) rootView.findViewById(R.id.number_35);
                                tvs[35] = (TextView) rootView.findViewById(R.id.number_36);
                                tvs[36] = (TextView) rootView.findViewById(R.id.number_37);
                                // The highlight uses the value i itself, so number_1 matches 0 in
                                // the set.
                                for (int i = 0; i <= 18; i++) {
                                    tvs[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers
                                            .contains(i)) {
                                        tvs[i].setBackgroundResource(
                                                R.drawable.code_deep_green);
                                        tvs[i].setTextColor(selectedTextColor);
                                    } else {
                                        tvs[i].setBackgroundResource(
                                                R.drawable.code_green);
                                        tvs[i].setTextColor(normalTextColor);
                                    }
                                }
                                // Views past index 18 stay in the layout but are not drawn.
                                for (int i = 19; i < tvs.length; i++) {
                                    tvs[i].setVisibility(View.INVISIBLE);
                                }
                                // Type 1 and any value other than 2 both check rbqh. The group's
                                // tag is kept pointing at the checked button.
                                int type = ans.choiceFor(tag);
                                RadioGroup rgBarSingle = (RadioGroup) rootView.findViewById(R.id.rgBarSingle);
                                if(type==1){
                                    rgBarSingle.check(R.id.rbqh);
                                    rgBarSingle.setTag(rootView.findViewById(R.id.rbqh));
                                }else if (type==2){
                                    rgBarSingle.check(R.id.rbcentralHorizontal);
                                    rgBarSingle.setTag(rootView.findViewById(R.id.rbcentralHorizontal));
                                }else {
                                    rgBarSingle.check(R.id.rbqh);
                                    rgBarSingle.setTag(rootView.findViewById(R.id.rbqh));
                                }
                                // fix the title btn
                                Button danBtn = (Button) rootView
                                        .findViewById(R.id.bottom_titlebar_left_btn);
                                Button tuoBtn = (Button) rootView
                                        .findViewById(R.id.bottom_titlebar_right_btn);
                                danBtn.setText(activity.getString(R.string.order_multi_bet_set_d)
                                        + " " + activity.getString(R.string.done_b));
                                // The left button is retagged with the new cell. A later
                                // conflict's positive answer clicks it with these tags.
                                danBtn.setTag(R.id.cell_tag, tag);
                                danBtn.setTag(R.id.cell_item, ans);
                                tuoBtn.setText(activity.getString(R.string.order_multi_bet_set_t)
                                        + " " + activity.getString(R.string.done_b));
                                tuoBtn.setTag(R.id.cell_tag, tag);
                                tuoBtn.setTag(R.id.cell_item, ans);
                            }
                        }, R.string.order_negative, new DialogInterface.OnClickListener() {
                            // Negative answer: the switch goes ahead with the same steps as the
                            // positive path, but without clicking the left bottom button first.
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                refreshButtons();
                                selectedView = view;
                                if (hasSaved(selectedView))  {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.code_green_selector);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.white));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(2131231717);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.white));
                                }
                                // The plain tag must be the View holding the status label.
                                TextView selectedName = (TextView) ((View) view
                                        .getTag()).findViewById(R.id.select_bet_info);
                                selectedName.setVisibility(View.VISIBLE);
                                selectedName.setText(activity.getString(R.string.done_b));
                                String tag = (String) view.getTag(R.id.cell_tag);
                                AnswerSelectionState ans = (AnswerSelectionState) view
                                        .getTag(R.id.cell_item);
                                // Working copy again, so grid edits leave ans.setFor(tag) unchanged.
                                selectedNumbers = (HashSet<Integer>) ans.setFor(tag).clone();
                                TextView[] tvs = new TextView[37];
                                tvs[0] = (TextView) rootView.findViewById(R.id.number_1);
                                tvs[1] = (TextView) rootView.findViewById(R.id.number_2);
                                tvs[2] = (TextView) rootView.findViewById(R.id.number_3);
                                tvs[3] = (TextView) rootView.findViewById(R.id.number_4);
                                tvs[4] = (TextView) rootView.findViewById(R.id.number_5);
                                tvs[5] = (TextView) rootView.findViewById(R.id.number_6);
                                tvs[6] = (TextView) rootView.findViewById(R.id.number_7);
                                tvs[7] = (TextView) rootView.findViewById(R.id.number_8);
                                tvs[8] = (TextView) rootView.findViewById(R.id.number_9);
                                tvs[9] = (TextView) rootView.findViewById(R.id.number_10);
                                tvs[10] = (TextView) rootView.findViewById(R.id.number_11);
                                tvs[11] = (TextView) rootView.findViewById(R.id.number_12);
                                tvs[12] = (TextView) rootView.findViewById(R.id.number_13);
                                tvs[13] = (TextView) rootView.findViewById(R.id.number_14);
                                tvs[14] = (TextView) rootView.findViewById(R.id.number_15);
                                tvs[15] = (TextView) rootView.findViewById(R.id.number_16);
                                tvs[16] = (TextView) rootView.findViewById(R.id.number_17);
                                tvs[17] = (TextView) rootView.findViewById(R.id.number_18);
                                tvs[18] = (TextView) rootView.findViewById(R.id.number_19);
                                tvs[19] = (TextView) rootView.findViewById(R.id.number_20);
                                tvs[20] = (TextView) rootView.findViewById(R.id.number_21);
                                tvs[21] = (TextView) rootView.findViewById(R.id.number_22);
                                tvs[22] = (TextView) rootView.findViewById(R.id.number_23);
                                tvs[23] = (TextView) rootView.findViewById(R.id.number_24);
                                tvs[24] = (TextView) rootView.findViewById(R.id.number_25);
                                tvs[25] = (TextView) rootView.findViewById(R.id.number_26);
                                tvs[26] = (TextView) rootView.findViewById(R.id.number_27);
                                tvs[27] = (TextView) rootView.findViewById(R.id.number_28);
                                tvs[28] = (TextView) rootView.findViewById(R.id.number_29);
                                tvs[29] = (TextView) rootView.findViewById(R.id.number_30);
                                tvs[30] = (TextView) rootView.findViewById(R.id.number_31);
                                tvs[31] = (TextView) rootView.findViewById(R.id.number_32);
                                tvs[32] = (TextView) rootView.findViewById(R.id.number_33);
                                tvs[33] = (TextView) rootView.findViewById(R.id.number_34);
                                tvs[34] = (TextView) rootView.findViewById(R.id.number_35);
                                tvs[35] = (TextView) rootView.findViewById(R.id.number_36);
                                tvs[36] = (TextView) rootView.findViewById(R.id.number_37);
                                // The same rule as the other paths: index i is highlighted when
                                // the set holds i.
                                for (int i = 0; i <= 18; i++) {
                                    tvs[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers
                                            .contains(i)) {
                                        tvs[i].setBackgroundResource(
                                                R.drawable.code_deep_green);
                                        tvs[i].setTextColor(selectedTextColor);
                                    } else {
                                        tvs[i].setBackgroundResource(
                                                R.drawable.code_green);
                                        tvs[i].setTextColor(normalTextColor);
                                    }
                                }
                                for (int i = 19; i < tvs.length; i++) {
                                    tvs[i].setVisibility(View.INVISIBLE);
                                }
                                // The same type mapping as the other paths: only 2 selects
                                // rbcentralHorizontal.
                                int type = ans.choiceFor(tag);
                                RadioGroup rgBarSingle = (RadioGroup) rootView.findViewById(R.id.rgBarSingle);
                                if(type==1){
                                    rgBarSingle.check(R.id.rbqh);
                                    rgBarSingle.setTag(rootView.findViewById(R.id.rbqh));
                                }else if (type==2){
                                    rgBarSingle.check(R.id.rbcentralHorizontal);
                                    rgBarSingle.setTag(rootView.findViewById(R.id.rbcentralHorizontal));
                                }else {
                                    rgBarSingle.check(R.id.rbqh);
                                    rgBarSingle.setTag(rootView.findViewById(R.id.rbqh));
                                }
                                // fix the title btn
                                Button danBtn = (Button) rootView
                                        .findViewById(R.id.bottom_titlebar_left_btn);
                                Button tuoBtn = (Button) rootView
                                        .findViewById(R.id.bottom_titlebar_right_btn);
                                danBtn.setText(activity.getString(R.string.order_multi_bet_set_d)
                                        + " " + activity.getString(R.string.done_b));
                                // Both bottom buttons are retagged so their handlers act on the
                                // newly selected cell.
                                danBtn.setTag(R.id.cell_tag, tag);
                                danBtn.setTag(R.id.cell_item, ans);
                                tuoBtn.setText(activity.getString(R.string.order_multi_bet_set_t)
                                        + " " + activity.getString(R.string.done_b));
                                tuoBtn.setTag(R.id.cell_tag, tag);
                                tuoBtn.setTag(R.id.cell_item, ans);
                            }
                        });
                // Without this return, the direct switch below would run at once, before the user
                // has answered the dialog.
                return;
            }
            // This direct path and both dialog callbacks repeat the same switch steps. A change to
            // one of them must be made to all three, or the panel will behave differently
            // depending on how the cell was reached.
            refreshButtons();
            // selectedView is reassigned only after refreshButtons has run, so refreshButtons
            // still sees the previous cell here. It also must be set before the casts below,
            // because they go through selectedView, and the clicked view must be a Button.
            selectedView = view;
            // The background depends on whether the option has saved numbers. The text is white in both
            // cases, so only the drawable differs.
            if (hasSaved(selectedView)) {
                ((Button) selectedView).setBackgroundResource(R.drawable.code_green_selector);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(
                        R.color.white));
            } else {
                ((Button) selectedView).setBackgroundResource(2131231717);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white));

            }
            // The cell's untagged getTag() must hold the enclosing view that contains
            // select_bet_info. The keyed tags cell_tag and cell_item hold the cell's String key
            // and its AnswerSelectionState. A missing or wrongly typed tag throws here.
            TextView selectedName = (TextView) ((View) view.getTag())
                    .findViewById(R.id.select_bet_info);
            selectedName.setVisibility(View.VISIBLE);
            selectedName.setText(activity.getString(R.string.done_b));
            String tag = (String) view.getTag(R.id.cell_tag);
            AnswerSelectionState ans = (AnswerSelectionState) view
                    .getTag(R.id.cell_item);
            // Working copy, so grid edits leave the cell's stored ans.setFor(tag) unchanged.
            selectedNumbers = (HashSet<Integer>) ans.setFor(tag).clone();
            // All 37 number views are looked up, but only indices 0 to 18 are shown. That gives 19
            // pickable numbers; the rest are hidden below.
            TextView[] tvs = new TextView[37];
            tvs[0] = (TextView) rootView.findViewById(R.id.number_1);
            tvs[1] = (TextView) rootView.findViewById(R.id.number_2);
            tvs[2] = (TextView) rootView.findViewById(R.id.number_3);
            tvs[3] = (TextView) rootView.findViewById(R.id.number_4);
            tvs[4] = (TextView) rootView.findViewById(R.id.number_5);
            tvs[5] = (TextView) rootView.findViewById(R.id.number_6);
            tvs[6] = (TextView) rootView.findViewById(R.id.number_7);
            tvs[7] = (TextView) rootView.findViewById(R.id.number_8);
            tvs[8] = (TextView) rootView.findViewById(R.id.number_9);
            tvs[9] = (TextView) rootView.findViewById(R.id.number_10);
            tvs[10] = (TextView) rootView.findViewById(R.id.number_11);
            tvs[11] = (TextView) rootView.findViewById(R.id.number_12);
            tvs[12] = (TextView) rootView.findViewById(R.id.number_13);
            tvs[13] = (TextView) rootView.findViewById(R.id.number_14);
            tvs[14] = (TextView) rootView.findViewById(R.id.number_15);
            tvs[15] = (TextView) rootView.findViewById(R.id.number_16);
            tvs[16] = (TextView) rootView.findViewById(R.id.number_17);
            tvs[17] = (TextView) rootView.findViewById(R.id.number_18);
            tvs[18] = (TextView) rootView.findViewById(R.id.number_19);
            tvs[19] = (TextView) rootView.findViewById(R.id.number_20);
            tvs[20] = (TextView) rootView.findViewById(R.id.number_21);
            tvs[21] = (TextView) rootView.findViewById(R.id.number_22);
            tvs[22] = (TextView) rootView.findViewById(R.id.number_23);
            tvs[23] = (TextView) rootView.findViewById(R.id.number_24);
            tvs[24] = (TextView) rootView.findViewById(R.id.number_25);
            tvs[25] = (TextView) rootView.findViewById(R.id.number_26);
            tvs[26] = (TextView) rootView.findViewById(R.id.number_27);
            tvs[27] = (TextView) rootView.findViewById(R.id.number_28);
            tvs[28] = (TextView) rootView.findViewById(R.id.number_29);
            tvs[29] = (TextView) rootView.findViewById(R.id.number_30);
            tvs[30] = (TextView) rootView.findViewById(R.id.number_31);
            tvs[31] = (TextView) rootView.findViewById(R.id.number_32);
            tvs[32] = (TextView) rootView.findViewById(R.id.number_33);
            tvs[33] = (TextView) rootView.findViewById(R.id.number_34);
            tvs[34] = (TextView) rootView.findViewById(R.id.number_35);
            tvs[35] = (TextView) rootView.findViewById(R.id.number_36);
            tvs[36] = (TextView) rootView.findViewById(R.id.number_37);
            for (int i = 0; i <= 18; i++) {
                tvs[i].setVisibility(View.VISIBLE);
                // The view at index i is highlighted when the set contains the value i. For
                // example, a set {0, 5} highlights number_1 and number_6, because the array starts
                // at number_1.
                if (selectedNumbers.contains(i)) {
                    tvs[i].setBackgroundResource(R.drawable.code_deep_green);
                    tvs[i].setTextColor(selectedTextColor);
                } else {
                    tvs[i].setBackgroundResource(R.drawable.code_green);
                    tvs[i].setTextColor(normalTextColor);
                }
            }
            // INVISIBLE keeps the hidden views' layout space, so the 19 visible cells stay where
            // they are.
            for (int i = 19; i < tvs.length; i++) {
                tvs[i].setVisibility(View.INVISIBLE);
            }
            // Only type 2 selects rbcentralHorizontal. Type 1 and every other value select rbqh.
            // The checked button is also stored as the group's tag, so readers of the tag see the
            // same choice as the group.
            int type = ans.choiceFor(tag);
            RadioGroup rgBarSingle = (RadioGroup) rootView.findViewById(R.id.rgBarSingle);
            if(type==1){
                rgBarSingle.check(R.id.rbqh);
                rgBarSingle.setTag(rootView.findViewById(R.id.rbqh));
            }else if (type==2){
                rgBarSingle.check(R.id.rbcentralHorizontal);
                rgBarSingle.setTag(rootView.findViewById(R.id.rbcentralHorizontal));
            }else {
                rgBarSingle.check(R.id.rbqh);
                rgBarSingle.setTag(rootView.findViewById(R.id.rbqh));
            }
            // fix the title btn
            Button danBtn = (Button) rootView.findViewById(R.id.bottom_titlebar_left_btn);
            Button tuoBtn = (Button) rootView.findViewById(R.id.bottom_titlebar_right_btn);
            danBtn.setText(activity.getString(R.string.order_multi_bet_set_d) + " "
                    + activity.getString(R.string.done_b));
            // Both bottom buttons now carry the new cell's key and state. Their click handlers,
            // and the left-button click on a later conflict, act on this cell.
            danBtn.setTag(R.id.cell_tag, tag);
            danBtn.setTag(R.id.cell_item, ans);
            tuoBtn.setText(activity.getString(R.string.order_multi_bet_set_t) + " "
                    + activity.getString(R.string.done_b));
            tuoBtn.setTag(R.id.cell_tag, tag);
            tuoBtn.setTag(R.id.cell_item, ans);
        }
    };

    // Switches the selected item and loads its saved numbers and suit type into the panel.
    // If the current item has a conflict, the user is asked first whether to keep it or reset.
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the already selected item does nothing. This keeps unsaved edits in the
            // grid from being reloaded over.
            if (selectedView == v) {
                return;
            }
            // The check is made against the item being left, not the one clicked. Nothing is
            // switched until the user answers the dialog. v is final so both dialog callbacks can
            // use it after onClick has returned.
            if (hasConflict(selectedView)) {
                DialogUtils.showResTwoButtonDialog(activity, R.string.msg_error,
                        R.string.msg_conflict, R.string.msg_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The right-hand confirm button is looked up here only so its
                                // click handler can store the current item before the switch.
                                Button confirm = (Button) rootView
                                        .findViewById(R.id.button_panel_bottom_right);
                                // This runs before refreshButtons and before the confirm buttons'
                                // tags are overwritten further down. The click therefore still
                                // acts on the previously selected item's id and state. Moving it
                                // after the tag updates would apply the old item's edits to the
                                // newly clicked one.
                                confirm.performClick();
                                refreshButtons();
                                selectedView = v;
                                // v's plain tag must be a View holding textView_indicate, as in
                                // the no-conflict branch.
                                TextView describBtn = (TextView) ((View) v.getTag())
                                        .findViewById(R.id.textView_indicate);
                                describBtn.setVisibility(View.VISIBLE);
                                describBtn.setText(activity.getString(R.string.select));
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.unselected_button);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.bottom_left_button_text));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.common_dialog_two_bottom_left_selector);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.bottom_left_button_text));
                                }
                                String bb = (String) v.getTag(R.id.tag_original_id);

                                AnswerSelectionState nn = (AnswerSelectionState) v
                                        .getTag(R.id.tag_original_order_strategy);

                                // This is a separate copy, so grid edits leave nn.setFor(bb)
                                // unchanged.
                                selectedNumbers = (HashSet<Integer>) nn.setFor(bb).clone();
                                // This block loads the clicked item in the same way as the
                                // no-conflict branch below.
                                TextView[] btnGridNum = new TextView[37];
                                btnGridNum[0] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_00);
                                btnGridNum[1] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_01);
                                btnGridNum[2] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_02);
                                btnGridNum[3] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_09);
                                btnGridNum[4] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_10);
                                btnGridNum[5] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_11);
                                btnGridNum[6] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_12);
                                btnGridNum[7] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_13);
                                btnGridNum[8] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_14);
                                btnGridNum[9] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_15);
                                btnGridNum[10] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_03);
                                btnGridNum[11] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_04);
                                btnGridNum[12] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_05);
                                btnGridNum[13] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_06);
                                btnGridNum[14] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_07);
                                btnGridNum[15] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_08);
                                btnGridNum[16] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_16);
                                btnGridNum[17] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_17);
                                btnGridNum[18] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_18);
                                btnGridNum[19] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_19);
                                btnGridNum[20] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_20);
                                btnGridNum[21] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_21);
                                btnGridNum[22] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_22);
                                btnGridNum[23] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_23);
                                btnGridNum[24] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_24);
                                btnGridNum[25] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_25);
                                btnGridNum[26] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_26);
                                btnGridNum[27] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_27);
                                btnGridNum[28] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_28);
                                btnGridNum[29] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_29);
                                btnGridNum[30] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_30);
                                btnGridNum[31] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_31);
                                btnGridNum[32] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_32);
                                btnGridNum[33] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_33);
                                btnGridNum[34] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_34);
                                btnGridNum[35] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_35);
                                btnGridNum[36] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_36);
                                for (int i = 0; i <= 27; i++) {
                                    btnGridNum[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        btnGridNum[i]
                                                .setBackgroundResource(R.drawable.common_panel_number_selected);
                                        btnGridNum[i].setTextColor(selectedTextColor);
                                    } else {
                                        btnGridNum[i]
                                                .setBackgroundResource(R.drawable.common_panel_number_unselected);
                                        btnGridNum[i].setTextColor(normalTextColor);

                                    }
                                }
                                // Views 28 to 36 are hidden here as in the no-conflict branch.
                                for (int j = 28; j <= 36; j++) {
                                    btnGridNum[j].setVisibility(View.INVISIBLE);
                                }
                                int mmm = nn.choiceFor(bb);
                                RadioGroup rg = (RadioGroup) rootView
                                        .findViewById(R.id.radioGroup_suit_type);
                                // Values other than 1 and 2 fall back to single suit.
                                if (mmm == 1) {
                                    rg.check(R.id.radioButton_single_suit);
                                    rg.setTag(rootView.findViewById(R.id.radioButton_single_suit));
                                } else if (mmm == 2) {
                                    rg.check(R.id.radioButton_multi_suit);
                                    rg.setTag(rootView.findViewById(R.id.radioButton_multi_suit));
                                } else {
                                    rg.check(R.id.radioButton_single_suit);
                                    rg.setTag(rootView.findViewById(R.id.radioButton_single_suit));
                                }
                                Button confirmStart = (Button) rootView
                                        .findViewById(R.id.button_panel_bottom_right);
                                Button confirmSelect = (Button) rootView
                                        .findViewById(R.id.button_panel_bottom_middle);
                                confirmStart.setText(activity.getString(R.string.start) + " "
                                        + activity.getString(R.string.select));
                                confirmStart.setTag(R.id.tag_original_id, bb);
                                // These tags are replaced here only after the save triggered by
                                // performClick above has already used the old values.
                                confirmStart.setTag(R.id.tag_original_order_strategy, nn);

                                confirmSelect.setText(activity.getString(R.string.start_longsign) + " "
                                        + activity.getString(R.string.select));
                                confirmSelect.setTag(R.id.tag_original_id, bb);
                                // Both confirm buttons now refer to the newly selected item.
                                confirmSelect.setTag(R.id.tag_original_order_strategy, nn);
                            }
                        }, R.string.msg_reset, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In the reset path the current item is not saved first. Its
                                // unsaved edits in selectedNumbers and the suit group are replaced
                                // by the newly clicked item's stored state.
                                refreshButtons();
                                selectedView = v;
                                // v's plain tag must be a View holding textView_indicate, as in
                                // the no-conflict branch.
                                TextView describBtn = (TextView) ((View) v.getTag())
                                        .findViewById(R.id.textView_indicate);
                                describBtn.setVisibility(View.VISIBLE);
                                describBtn.setText(activity.getString(R.string.select));
                                if (hasSaved(selectedView)) {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.unselected_button);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.bottom_left_button_text));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.common_dialog_two_bottom_left_selector);
                                    ((Button) selectedView).setTextColor(activity.getResources()
                                            .getColor(R.color.bottom_left_button_text));
                                }
                                String bb = (String) v.getTag(R.id.tag_original_id);

                                AnswerSelectionState nn = (AnswerSelectionState) v
                                        .getTag(R.id.tag_original_order_strategy);

                                // This is a separate copy, so grid edits leave nn.setFor(bb)
                                // unchanged.
                                selectedNumbers = (HashSet<Integer>) nn.setFor(bb).clone();
                                // This block loads the clicked item in the same way as the
                                // no-conflict branch below.
                                TextView[] btnGridNum = new TextView[37];
                                btnGridNum[0] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_00);
                                btnGridNum[1] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_01);
                                btnGridNum[2] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_02);
                                btnGridNum[3] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_09);
                                btnGridNum[4] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_10);
                                btnGridNum[5] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_11);
                                btnGridNum[6] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_12);
                                btnGridNum[7] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_13);
                                btnGridNum[8] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_14);
                                btnGridNum[9] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_15);
                                btnGridNum[10] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_03);
                                btnGridNum[11] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_04);
                                btnGridNum[12] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_05);
                                btnGridNum[13] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_06);
                                btnGridNum[14] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_07);
                                btnGridNum[15] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_08);
                                btnGridNum[16] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_16);
                                btnGridNum[17] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_17);
                                btnGridNum[18] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_18);
                                btnGridNum[19] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_19);
                                btnGridNum[20] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_20);
                                btnGridNum[21] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_21);
                                btnGridNum[22] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_22);
                                btnGridNum[23] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_23);
                                btnGridNum[24] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_24);
                                btnGridNum[25] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_25);
                                btnGridNum[26] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_26);
                                btnGridNum[27] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_27);
                                btnGridNum[28] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_28);
                                btnGridNum[29] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_29);
                                btnGridNum[30] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_30);
                                btnGridNum[31] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_31);
                                btnGridNum[32] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_32);
                                btnGridNum[33] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_33);
                                btnGridNum[34] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_34);
                                btnGridNum[35] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_35);
                                btnGridNum[36] = (TextView) rootView
                                        .findViewById(R.id.button_number_item_lovely_36);
                                for (int i = 0; i <= 27; i++) {
                                    btnGridNum[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        btnGridNum[i]
                                                .setBackgroundResource(R.drawable.common_panel_number_selected);
                                        btnGridNum[i].setTextColor(selectedTextColor);
                                    } else {
                                        btnGridNum[i]
                                                .setBackgroundResource(R.drawable.common_panel_number_unselected);
                                        btnGridNum[i].setTextColor(normalTextColor);

                                    }
                                }
                                // Views 28 to 36 are hidden here as in the no-conflict branch.
                                for (int j = 28; j <= 36; j++) {
                                    btnGridNum[j].setVisibility(View.INVISIBLE);
                                }
                                int mmm = nn.choiceFor(bb);
                                RadioGroup rg = (RadioGroup) rootView
                                        .findViewById(R.id.radioGroup_suit_type);
                                // Values other than 1 and 2 fall back to single suit.
                                if (mmm == 1) {
                                    rg.check(R.id.radioButton_single_suit);
                                    rg.setTag(rootView.findViewById(R.id.radioButton_single_suit));
                                } else if (mmm == 2) {
                                    rg.check(R.id.radioButton_multi_suit);
                                    rg.setTag(rootView.findViewById(R.id.radioButton_multi_suit));
                                } else {
                                    rg.check(R.id.radioButton_single_suit);
                                    rg.setTag(rootView.findViewById(R.id.radioButton_single_suit));
                                }
                                Button confirmStart = (Button) rootView
                                        .findViewById(R.id.button_panel_bottom_right);
                                Button confirmSelect = (Button) rootView
                                        .findViewById(R.id.button_panel_bottom_middle);
                                confirmStart.setText(activity.getString(R.string.start) + " "
                                        + activity.getString(R.string.select));
                                confirmStart.setTag(R.id.tag_original_id, bb);
                                confirmStart.setTag(R.id.tag_original_order_strategy, nn);

                                confirmSelect.setText(activity.getString(R.string.start_longsign) + " "
                                        + activity.getString(R.string.select));
                                confirmSelect.setTag(R.id.tag_original_id, bb);
                                // Both confirm buttons now refer to the newly selected item.
                                confirmSelect.setTag(R.id.tag_original_order_strategy, nn);
                            }
                        });

            } else {
                // v is styled only after refreshButtons has run, so the selected look set below is
                // what stays on v.
                refreshButtons();
                // selectedView is reassigned before the casts below, which assume the clicked view
                // is a Button.
                selectedView = v;
                // Precondition: every item button's plain tag is a View that contains
                // textView_indicate. That view is shown with the select label to mark the newly
                // selected item.
                TextView describBtn = (TextView) ((View) v.getTag())
                        .findViewById(R.id.textView_indicate);
                describBtn.setVisibility(View.VISIBLE);
                describBtn.setText(activity.getString(R.string.select));
                // The background depends only on whether order already holds items. The text
                // colour is the same in both branches.
                if (hasSaved(selectedView)) {
                    ((Button) selectedView).setBackgroundResource(R.drawable.unselected_button);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(
                            R.color.bottom_left_button_text));
                } else {
                    ((Button) selectedView)
                            .setBackgroundResource(R.drawable.common_dialog_two_bottom_left_selector);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(
                            R.color.bottom_left_button_text));
                }
                // Precondition: each item button carries a String under tag_original_id and an
                // AnswerSelectionState under tag_original_order_strategy. A missing tag makes nn
                // null and fails at the clone below. A tag of another type fails at the cast.
                String bb = (String) v.getTag(R.id.tag_original_id);

                AnswerSelectionState nn = (AnswerSelectionState) v
                        .getTag(R.id.tag_original_order_strategy);

                // HashSet.clone copies the set itself, and the Integer elements are immutable.
                // Changes made in the panel therefore do not reach nn.setFor(bb) until something
                // writes them back. nn.setFor(bb) must be non-null, or this line throws.
                selectedNumbers = (HashSet<Integer>) nn.setFor(bb).clone();
                TextView[] btnGridNum = new TextView[37];
                // The array index, not the id suffix, is the number that gets tested against
                // selectedNumbers. Indices 3 to 9 hold the views with ids 09 to 15, and indices 10
                // to 15 hold the views with ids 03 to 08. So number 3 lights the view with id 09,
                // and number 10 lights the view with id 03. Reordering these lines changes which
                // view shows which number.
                btnGridNum[0] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_00);
                btnGridNum[1] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_01);
                btnGridNum[2] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_02);
                btnGridNum[3] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_09);
                btnGridNum[4] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_10);
                btnGridNum[5] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_11);
                btnGridNum[6] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_12);
                btnGridNum[7] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_13);
                btnGridNum[8] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_14);
                btnGridNum[9] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_15);
                btnGridNum[10] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_03);
                btnGridNum[11] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_04);
                btnGridNum[12] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_05);
                btnGridNum[13] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_06);
                btnGridNum[14] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_07);
                btnGridNum[15] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_08);
                btnGridNum[16] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_16);
                btnGridNum[17] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_17);
                btnGridNum[18] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_18);
                btnGridNum[19] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_19);
                btnGridNum[20] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_20);
                btnGridNum[21] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_21);
                btnGridNum[22] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_22);
                btnGridNum[23] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_23);
                btnGridNum[24] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_24);
                btnGridNum[25] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_25);
                btnGridNum[26] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_26);
                btnGridNum[27] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_27);
                btnGridNum[28] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_28);
                btnGridNum[29] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_29);
                btnGridNum[30] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_30);
                btnGridNum[31] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_31);
                btnGridNum[32] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_32);
                btnGridNum[33] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_33);
                btnGridNum[34] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_34);
                btnGridNum[35] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_35);
                btnGridNum[36] = (TextView) rootView
                        .findViewById(R.id.button_number_item_lovely_36);
                // Only numbers 0 to 27 are shown. Each view's background and text colour are set
                // from selectedNumbers on every switch, so no styling from the previously selected
                // item carries over. A number in the set outside 0 to 27 is kept in the set but
                // never drawn.
                for (int i = 0; i <= 27; i++) {
                    btnGridNum[i].setVisibility(View.VISIBLE);
                    if (selectedNumbers.contains(i)) {
                        btnGridNum[i].setBackgroundResource(R.drawable.common_panel_number_selected);
                        btnGridNum[i].setTextColor(selectedTextColor);
                    } else {
                        btnGridNum[i]
                                .setBackgroundResource(R.drawable.common_panel_number_unselected);
                        btnGridNum[i].setTextColor(normalTextColor);
                    }
                }
                // The array holds 37 slots, but views 28 to 36 are always hidden on a switch.
                // INVISIBLE keeps their space in the layout, so the visible cells stay where they
                // are.
                for (int j = 28; j <= 36; j++) {
                    btnGridNum[j].setVisibility(View.INVISIBLE);
                }
                int mmm = nn.choiceFor(bb);
                RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.radioGroup_suit_type);
                // suitType 1 selects single suit and 2 selects multi suit. Any other value,
                // including 0 from an unset state, falls back to single suit. The group's tag is
                // set to the checked radio button view so later code can read the current choice
                // from the tag.
                if (mmm == 1) {
                    rg.check(R.id.radioButton_single_suit);
                    rg.setTag(rootView.findViewById(R.id.radioButton_single_suit));
                } else if (mmm == 2) {
                    rg.check(R.id.radioButton_multi_suit);
                    rg.setTag(rootView.findViewById(R.id.radioButton_multi_suit));
                } else {
                    rg.check(R.id.radioButton_single_suit);
                    rg.setTag(rootView.findViewById(R.id.radioButton_single_suit));
                }
                Button confirmStart = (Button) rootView.findViewById(R.id.button_panel_bottom_right);
                Button confirmSelect = (Button) rootView
                        .findViewById(R.id.button_panel_bottom_middle);
                // The button texts are rebuilt from string resources on every switch. They are not
                // left as whatever a previous item set.
                confirmStart.setText(activity.getString(R.string.start) + " " + activity.getString(R.string.select));
                confirmStart.setTag(R.id.tag_original_id, bb);
                // The two confirm buttons carry the selected item's id and state object in tags. A
                // later confirm therefore acts on the item that was loaded last. Both buttons must
                // be retagged on every switch, or they keep pointing at the previous item.
                confirmStart.setTag(R.id.tag_original_order_strategy, nn);

                confirmSelect.setText(activity.getString(R.string.start_longsign) + " "
                        + activity.getString(R.string.select));
                confirmSelect.setTag(R.id.tag_original_id, bb);
                confirmSelect.setTag(R.id.tag_original_order_strategy, nn);
            }
        }
    };

	/**
	 * Shared click handler for the number cells. Each cell must carry three tags: a plain tag
	 * holding a View that contains tv_buy_result, a String under tagKeyCode and an
	 * AnswerSelectionState under tagKeyAnswerstate. A missing or mistyped tag throws here.
	 */
	View.OnClickListener cellClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(final View target) {

			// Clicking the cell that is already selected does nothing, so no dialog appears and
			// the panel keeps its current picks.
			if (selectedView == target) {
				return;
			}
			// The check runs on the cell being left, not on the clicked one. It decides whether
			// the switch must go through the dialog first.
			if (hasConflict(selectedView)) {

					// Both dialog buttons end up selecting the target. They differ only in whether
					// the confirm button is clicked for the previous cell first.
					DialogUtils.showResTwoButtonDialog(activity,
							R.string.app_name, R.string.reenter_bet_code,
							2131756474,new DialogInterface.OnClickListener() {
								// The simulated confirm click must come before selectedView and
								// the button tags change. At this point the confirm button still
								// holds the code and state of the previous cell, so that cell is
								// the one confirmed.
								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									// 模拟点击确定按钮
									((Button) rootView
											.findViewById(R.id.button_pick_confirm)).performClick();
									// The refresh runs first and the target is styled after it, so
									// the target's look set below is the last one applied.
									refreshButtons();
									selectedView = target;

									((TextView) ((View)target.getTag()).findViewById(R.id.tv_buy_result))
											.setVisibility(View.VISIBLE);
									((TextView) ((View)target.getTag()).findViewById(R.id.tv_buy_result))
											.setText(activity.getString(R.string.ticket_checkbet_wait));

									// Only the background depends on whether order has check
									// results. The text is red in both cases.
									if (hasSaved(selectedView))
									{
										((Button) selectedView)
												.setBackgroundResource(R.drawable.bg_round_corner_zhitou_selected4);
										((Button) selectedView)
												.setTextColor(activity.getResources()
														.getColor(R.color.red));

									}
									else {
										((Button) selectedView)
												.setBackgroundResource(R.drawable.bg_round_corner_zhitou_selected3);
										((Button) selectedView)
												.setTextColor(activity.getResources()
														.getColor(R.color.red));
									}

									String code = (String) target.getTag(R.id.tagKeyCode);
									AnswerSelectionState state = (AnswerSelectionState) target
											.getTag(R.id.tagKeyAnswerstate);
									// This works on a copy, so picking numbers in the panel leaves
									// state.setFor(code) unchanged.
									selectedNumbers = (HashSet<Integer>) state.setFor(code).clone();

									// The array index equals the ball number, so numView[7] is
									// button_pick07. The loop below needs all 37 entries, 0
									// through 36.
									TextView[] numView = new TextView[]{
											(TextView)rootView.findViewById(R.id.button_pick00),
											(TextView)rootView.findViewById(R.id.button_pick01),
											(TextView)rootView.findViewById(R.id.button_pick02),
											(TextView)rootView.findViewById(R.id.button_pick03),
											(TextView)rootView.findViewById(R.id.button_pick04),
											(TextView)rootView.findViewById(R.id.button_pick05),
											(TextView)rootView.findViewById(R.id.button_pick06),
											(TextView)rootView.findViewById(R.id.button_pick07),
											(TextView)rootView.findViewById(R.id.button_pick08),
											(TextView)rootView.findViewById(R.id.button_pick09),

											(TextView)rootView.findViewById(R.id.button_pick10),
											(TextView)rootView.findViewById(R.id.button_pick11),
											(TextView)rootView.findViewById(R.id.button_pick12),
											(TextView)rootView.findViewById(R.id.button_pick13),
											(TextView)rootView.findViewById(R.id.button_pick14),
											(TextView)rootView.findViewById(R.id.button_pick15),
											(TextView)rootView.findViewById(R.id.button_pick16),
											(TextView)rootView.findViewById(R.id.button_pick17),
											(TextView)rootView.findViewById(R.id.button_pick18),
											(TextView)rootView.findViewById(R.id.button_pick19),

											(TextView)rootView.findViewById(R.id.button_pick20),
											(TextView)rootView.findViewById(R.id.button_pick21),
											(TextView)rootView.findViewById(R.id.button_pick22),
											(TextView)rootView.findViewById(R.id.button_pick23),
											(TextView)rootView.findViewById(R.id.button_pick24),
											(TextView)rootView.findViewById(R.id.button_pick25),
											(TextView)rootView.findViewById(R.id.button_pick26),
											(TextView)rootView.findViewById(R.id.button_pick27),
											(TextView)rootView.findViewById(R.id.button_pick28),
											(TextView)rootView.findViewById(R.id.button_pick29),

											(TextView)rootView.findViewById(R.id.button_pick30),
											(TextView)rootView.findViewById(R.id.button_pick31),
											(TextView)rootView.findViewById(R.id.button_pick32),
											(TextView)rootView.findViewById(R.id.button_pick33),
											(TextView)rootView.findViewById(R.id.button_pick34),
											(TextView)rootView.findViewById(R.id.button_pick35),
											(TextView)rootView.findViewById(R.id.button_pick36)
									};


									for (int i = 0; i <= 36; i++) {
										numView[i].setVisibility(View.VISIBLE);

										// Numbers in the set outside 0..36 have no ball and are
										// never shown.
										if (selectedNumbers.contains(i)) {
											numView[i]
													.setBackgroundResource(R.drawable.bg_ball_round_red);
											numView[i].setTextColor(selectedTextColor);

										} else {
											numView[i]
													.setBackgroundResource(R.drawable.bg_ball_round_gray);
											numView[i].setTextColor(normalTextColor);
										}
									}

									// A buyType of 1 selects single and 2 selects multi. Any other
									// value falls back to single.
									int buyType = state.choiceFor(code);
									RadioGroup buy_type_radio_group = (RadioGroup) rootView
											.findViewById(R.id.buy_type_radio_group);

									if (buyType == 1) {
										buy_type_radio_group.check(R.id.single_radio_button);
										// The group's tag holds the checked RadioButton itself,
										// and every branch keeps it in step with check().
										buy_type_radio_group.setTag(rootView
												.findViewById(R.id.single_radio_button));
									} else if (buyType == 2) {
										buy_type_radio_group.check(R.id.multi_radio_button);
										buy_type_radio_group.setTag(rootView
												.findViewById(R.id.multi_radio_button));
									} else {
										buy_type_radio_group.check(R.id.single_radio_button);
										buy_type_radio_group.setTag(rootView
												.findViewById(R.id.single_radio_button));
									}

									Button confirmButton = (Button) rootView
											.findViewById(R.id.button_pick_confirm);
									Button cancelButton = (Button) rootView
											.findViewById(R.id.button_pick_cancel);
									// 确定按钮,重写赋值和标签
									confirmButton.setText(activity
											.getString(R.string.system_ok)
											+ " "
											+ activity.getString(R.string.ticket_checkbet_wait));
									// The confirm and cancel buttons now carry the newly selected
									// cell's code and state. The next conflict dialog confirms
									// through these tags.
									confirmButton
											.setTag(R.id.tagKeyCode, code);
									confirmButton.setTag(R.id.tagKeyAnswerstate,
											state);

									cancelButton.setText(activity
											.getString(R.string.system_cancel)
											+ " "
											+ activity.getString(R.string.ticket_checkbet_wait));
									cancelButton.setTag(R.id.tagKeyCode, code);
									cancelButton.setTag(R.id.tagKeyAnswerstate,
											state);

								}
					},2131756471,new DialogInterface.OnClickListener() {
						// This button switches without the simulated confirm click, and
						// selectedNumbers is then replaced by the target's copy.
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// These are the same steps as the confirm path above, without the
							// simulated confirm click.
							refreshButtons();
							selectedView = target;

							((TextView) ((View)target.getTag()).findViewById(R.id.tv_buy_result))
									.setVisibility(View.VISIBLE);
							((TextView) ((View)target.getTag()).findViewById(R.id.tv_buy_result))
									.setText(activity.getString(R.string.ticket_checkbet_wait));

							if (hasSaved(selectedView))
							{
								((Button) selectedView)
										.setBackgroundResource(R.drawable.bg_round_corner_zhitou_selected4);
								((Button) selectedView)
										.setTextColor(activity.getResources()
												.getColor(R.color.red));

							}
							else {
								((Button) selectedView)
										.setBackgroundResource(R.drawable.bg_round_corner_zhitou_selected3);
								((Button) selectedView)
										.setTextColor(activity.getResources()
												.getColor(R.color.red));
							}

							String code = (String) target.getTag(R.id.tagKeyCode);
							AnswerSelectionState state = (AnswerSelectionState) target
									.getTag(R.id.tagKeyAnswerstate);
							selectedNumbers = (HashSet<Integer>) state.setFor(code).clone();

							TextView[] numView = new TextView[]{
									(TextView)rootView.findViewById(R.id.button_pick00),
									(TextView)rootView.findViewById(R.id.button_pick01),
									(TextView)rootView.findViewById(R.id.button_pick02),
									(TextView)rootView.findViewById(R.id.button_pick03),
									(TextView)rootView.findViewById(R.id.button_pick04),
									(TextView)rootView.findViewById(R.id.button_pick05),
									(TextView)rootView.findViewById(R.id.button_pick06),
									(TextView)rootView.findViewById(R.id.button_pick07),
									(TextView)rootView.findViewById(R.id.button_pick08),
									(TextView)rootView.findViewById(R.id.button_pick09),

									(TextView)rootView.findViewById(R.id.button_pick10),
									(TextView)rootView.findViewById(R.id.button_pick11),
									(TextView)rootView.findViewById(R.id.button_pick12),
									(TextView)rootView.findViewById(R.id.button_pick13),
									(TextView)rootView.findViewById(R.id.button_pick14),
									(TextView)rootView.findViewById(R.id.button_pick15),
									(TextView)rootView.findViewById(R.id.button_pick16),
									(TextView)rootView.findViewById(R.id.button_pick17),
									(TextView)rootView.findViewById(R.id.button_pick18),
									(TextView)rootView.findViewById(R.id.button_pick19),

									(TextView)rootView.findViewById(R.id.button_pick20),
									(TextView)rootView.findViewById(R.id.button_pick21),
									(TextView)rootView.findViewById(R.id.button_pick22),
									(TextView)rootView.findViewById(R.id.button_pick23),
									(TextView)rootView.findViewById(R.id.button_pick24),
									(TextView)rootView.findViewById(R.id.button_pick25),
									(TextView)rootView.findViewById(R.id.button_pick26),
									(TextView)rootView.findViewById(R.id.button_pick27),
									(TextView)rootView.findViewById(R.id.button_pick28),
									(TextView)rootView.findViewById(R.id.button_pick29),

									(TextView)rootView.findViewById(R.id.button_pick30),
									(TextView)rootView.findViewById(R.id.button_pick31),
									(TextView)rootView.findViewById(R.id.button_pick32),
									(TextView)rootView.findViewById(R.id.button_pick33),
									(TextView)rootView.findViewById(R.id.button_pick34),
									(TextView)rootView.findViewById(R.id.button_pick35),
									(TextView)rootView.findViewById(R.id.button_pick36)
							};


							for (int i = 0; i <= 36; i++) {
								numView[i].setVisibility(View.VISIBLE);

								if (selectedNumbers.contains(i)) {
									numView[i]
											.setBackgroundResource(R.drawable.bg_ball_round_red);
									numView[i].setTextColor(selectedTextColor);

								} else {
									numView[i]
											.setBackgroundResource(R.drawable.bg_ball_round_gray);
									numView[i].setTextColor(normalTextColor);
								}
							}

							int buyType = state.choiceFor(code);
							RadioGroup buy_type_radio_group = (RadioGroup) rootView
									.findViewById(R.id.buy_type_radio_group);

							if (buyType == 1) {
								buy_type_radio_group.check(R.id.single_radio_button);
								buy_type_radio_group.setTag(rootView
										.findViewById(R.id.single_radio_button));
							} else if (buyType == 2) {
								buy_type_radio_group.check(R.id.multi_radio_button);
								buy_type_radio_group.setTag(rootView
										.findViewById(R.id.multi_radio_button));
							} else {
								buy_type_radio_group.check(R.id.single_radio_button);
								buy_type_radio_group.setTag(rootView
										.findViewById(R.id.single_radio_button));
							}

							Button confirmButton = (Button) rootView
									.findViewById(R.id.button_pick_confirm);
							Button cancelButton = (Button) rootView
									.findViewById(R.id.button_pick_cancel);
							// 确定按钮,重写赋值和标签
							confirmButton.setText(activity
									.getString(R.string.system_ok)
									+ " "
									+ activity.getString(R.string.ticket_checkbet_wait));
							confirmButton
									.setTag(R.id.tagKeyCode, code);
							confirmButton.setTag(R.id.tagKeyAnswerstate,
									state);

							cancelButton.setText(activity
									.getString(R.string.system_cancel)
									+ " "
									+ activity.getString(R.string.ticket_checkbet_wait));
							cancelButton.setTag(R.id.tagKeyCode, code);
							cancelButton.setTag(R.id.tagKeyAnswerstate,
									state);

						}
					});


			} else {

				// With no conflict, the switch happens at once using the same steps as the dialog
				// paths.
				refreshButtons();
				selectedView = target;

				((TextView)((View)target.getTag()).findViewById(R.id.tv_buy_result))
						.setVisibility(View.VISIBLE);
				((TextView)((View)target.getTag()).findViewById(R.id.tv_buy_result))
						.setText(activity.getString(R.string.ticket_checkbet_wait));

				if (hasSaved(selectedView))
				{
					((Button) selectedView)
							.setBackgroundResource(R.drawable.bg_round_corner_zhitou_selected4);
					((Button) selectedView)
							.setTextColor(activity.getResources()
									.getColor(R.color.red));

				}
				else {
					((Button) selectedView)
							.setBackgroundResource(R.drawable.bg_round_corner_zhitou_selected3);
					((Button) selectedView)
							.setTextColor(activity.getResources()
									.getColor(R.color.red));
				}

				String code = (String) target.getTag(R.id.tagKeyCode);
				AnswerSelectionState state = (AnswerSelectionState) target
						.getTag(R.id.tagKeyAnswerstate);
				selectedNumbers = (HashSet<Integer>) state.setFor(code).clone();

				TextView[] numView = new TextView[]{
						(TextView)rootView.findViewById(R.id.button_pick00),
						(TextView)rootView.findViewById(R.id.button_pick01),
						(TextView)rootView.findViewById(R.id.button_pick02),
						(TextView)rootView.findViewById(R.id.button_pick03),
						(TextView)rootView.findViewById(R.id.button_pick04),
						(TextView)rootView.findViewById(R.id.button_pick05),
						(TextView)rootView.findViewById(R.id.button_pick06),
						(TextView)rootView.findViewById(R.id.button_pick07),
						(TextView)rootView.findViewById(R.id.button_pick08),
						(TextView)rootView.findViewById(R.id.button_pick09),

						(TextView)rootView.findViewById(R.id.button_pick10),
						(TextView)rootView.findViewById(R.id.button_pick11),
						(TextView)rootView.findViewById(R.id.button_pick12),
						(TextView)rootView.findViewById(R.id.button_pick13),
						(TextView)rootView.findViewById(R.id.button_pick14),
						(TextView)rootView.findViewById(R.id.button_pick15),
						(TextView)rootView.findViewById(R.id.button_pick16),
						(TextView)rootView.findViewById(R.id.button_pick17),
						(TextView)rootView.findViewById(R.id.button_pick18),
						(TextView)rootView.findViewById(R.id.button_pick19),

						(TextView)rootView.findViewById(R.id.button_pick20),
						(TextView)rootView.findViewById(R.id.button_pick21),
						(TextView)rootView.findViewById(R.id.button_pick22),
						(TextView)rootView.findViewById(R.id.button_pick23),
						(TextView)rootView.findViewById(R.id.button_pick24),
						(TextView)rootView.findViewById(R.id.button_pick25),
						(TextView)rootView.findViewById(R.id.button_pick26),
						(TextView)rootView.findViewById(R.id.button_pick27),
						(TextView)rootView.findViewById(R.id.button_pick28),
						(TextView)rootView.findViewById(R.id.button_pick29),

						(TextView)rootView.findViewById(R.id.button_pick30),
						(TextView)rootView.findViewById(R.id.button_pick31),
						(TextView)rootView.findViewById(R.id.button_pick32),
						(TextView)rootView.findViewById(R.id.button_pick33),
						(TextView)rootView.findViewById(R.id.button_pick34),
						(TextView)rootView.findViewById(R.id.button_pick35),
						(TextView)rootView.findViewById(R.id.button_pick36)
				};


				for (int i = 0; i <= 36; i++) {
					numView[i].setVisibility(View.VISIBLE);

					if (selectedNumbers.contains(i)) {
						numView[i]
								.setBackgroundResource(R.drawable.bg_ball_round_red);
						numView[i].setTextColor(selectedTextColor);

					} else {
						numView[i]
								.setBackgroundResource(R.drawable.bg_ball_round_gray);
						numView[i].setTextColor(normalTextColor);
					}
				}

				int buyType = state.choiceFor(code);
				RadioGroup buy_type_radio_group = (RadioGroup) rootView
						.findViewById(R.id.buy_type_radio_group);

				if (buyType == 1) {
					buy_type_radio_group.check(R.id.single_radio_button);
					buy_type_radio_group.setTag(rootView
							.findViewById(R.id.single_radio_button));
				} else if (buyType == 2) {
					buy_type_radio_group.check(R.id.multi_radio_button);
					buy_type_radio_group.setTag(rootView
							.findViewById(R.id.multi_radio_button));
				} else {
					buy_type_radio_group.check(R.id.single_radio_button);
					buy_type_radio_group.setTag(rootView
							.findViewById(R.id.single_radio_button));
				}

				Button confirmButton = (Button) rootView
						.findViewById(R.id.button_pick_confirm);
				Button cancelButton = (Button) rootView
						.findViewById(R.id.button_pick_cancel);
				// 确定按钮,重写赋值和标签
				confirmButton.setText(activity
						.getString(R.string.system_ok)
						+ " "
						+ activity.getString(R.string.ticket_checkbet_wait));
				confirmButton
						.setTag(R.id.tagKeyCode, code);
				confirmButton.setTag(R.id.tagKeyAnswerstate,
						state);

				cancelButton.setText(activity
						.getString(R.string.system_cancel)
						+ " "
						+ activity.getString(R.string.ticket_checkbet_wait));
				cancelButton.setTag(R.id.tagKeyCode, code);
				cancelButton.setTag(R.id.tagKeyAnswerstate,
						state);
			}

		}
	};

    private int selectedColor;
    private int selectedFrontColor;
    private int selectedBackColor;

    // Copies the filter state stored on the clicked view into the order
    private View.OnClickListener applyListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // The conflict check runs only when there is a current selection. On a conflict the
            // copy moves into the dialog's buttons and the early return below skips the direct
            // copy, so nothing is applied until the user picks a button.
            if (selectedView != null && hasConflict(selectedView)) {
                // Both buttons apply the same state. They differ only in that the first one clicks
                // the button 2131362467 first.
                DialogUtils.showResTwoButtonDialog(activity, 2131755175, 2131756470,
                        2131756475, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                // performClick runs that button's listener synchronously, so its
                                // effects happen before the copy below. Every order field the copy
                                // sets ends with the state's value, not with whatever that click
                                // left.
                                Button makeZero = (Button) rootView.findViewById(2131362467);
                                makeZero.performClick();
                                // `view` is the outer onClick's final parameter. The tag is read
                                // when the button is chosen, not when the dialog opened, so
                                // changes made to it in between are included.
                                AnswerSelectionState state = (AnswerSelectionState) view
                                        .getTag(2131363628);

                                order.choiceAXXD = state.choiceAXXD;
                                order.choiceXBCX = state.choiceXBCX;
                                order.choiceABXX = state.choiceABXX;
                                order.choiceAXCX = state.choiceAXCX;

                                order.choiceXBXD = state.choiceXBXD;
                                order.choiceXXCD = state.choiceXXCD;
                                order.choiceABCX = state.choiceABCX;
                                order.choiceABXD = state.choiceABXD;
                                order.choiceAXCD = state.choiceAXCD;
                                order.choiceXBCD = state.choiceXBCD;
                                order.choiceABCD = state.choiceABCD;

                                order.choice2 = state.choice2;
                                order.choice3 = state.choice3;

                                // Each set is cleared and refilled rather than reassigned. order
                                // keeps its own set objects, so holders of those sets see the new
                                // contents, and later edits to the state's sets do not reach
                                // order.
                                order.setAXXD.clear();
                                order.setAXXD.addAll(state.setAXXD);
                                order.setXBCX.clear();
                                order.setXBCX.addAll(state.setXBCX);
                                order.setABXX.clear();
                                order.setABXX.addAll(state.setABXX);
                                order.setAXCX.clear();
                                order.setAXCX.addAll(state.setAXCX);
                                order.setXBXD.clear();
                                order.setXBXD.addAll(state.setXBXD);
                                order.setXXCD.clear();
                                order.setXXCD.addAll(state.setXXCD);
                                order.setABCX.clear();
                                order.setABCX.addAll(state.setABCX);
                                order.setABXD.clear();
                                order.setABXD.addAll(state.setABXD);
                                order.setAXCD.clear();
                                order.setAXCD.addAll(state.setAXCD);
                                order.setXBCD.clear();
                                order.setXBCD.addAll(state.setXBCD);
                                order.setABCD.clear();
                                order.setABCD.addAll(state.setABCD);
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                order.set3.clear();
                                order.set3.addAll(state.set3);

                                // hasFilterHeshu is true exactly when at least one of the 13 sets
                                // has an element; the choice values play no part. For example,
                                // set2 = {5} with the rest empty gives 1 > 0, so true; all empty
                                // gives 0, so false.
                                if (order.setAXXD.size()
                                        + order.setXBCX.size()
                                        + order.setABXX.size()
                                        + order.setAXCX.size()
                                        + order.setXBXD.size()
                                        + order.setXXCD.size()
                                        + order.setABCX.size()
                                        + order.setABXD.size()
                                        + order.setAXCD.size()
                                        + order.setXBCD.size()
                                        + order.setABCD.size() + order.set2.size() + order.set3.size() > 0) {
                                    order.hasFilterHeshu = true;
                                } else {
                                    order.hasFilterHeshu = false;
                                }

                                // dialog may be null, so it is cancelled only when present.
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                // This is sent last. The message is queued and handled after this
                                // listener returns, and by then order and hasFilterHeshu are fully
                                // updated.
                                handler.sendEmptyMessage(71);
                            }
                        }, 2131756472, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                AnswerSelectionState state = (AnswerSelectionState) view
                                        .getTag(2131363628);

                                order.choiceAXXD = state.choiceAXXD;
                                order.choiceXBCX = state.choiceXBCX;
                                order.choiceABXX = state.choiceABXX;
                                order.choiceAXCX = state.choiceAXCX;

                                order.choiceXBXD = state.choiceXBXD;
                                order.choiceXXCD = state.choiceXXCD;
                                order.choiceABCX = state.choiceABCX;
                                order.choiceABXD = state.choiceABXD;
                                order.choiceAXCD = state.choiceAXCD;
                                order.choiceXBCD = state.choiceXBCD;
                                order.choiceABCD = state.choiceABCD;

                                order.choice2 = state.choice2;
                                order.choice3 = state.choice3;

                                order.setAXXD.clear();
                                order.setAXXD.addAll(state.setAXXD);
                                order.setXBCX.clear();
                                order.setXBCX.addAll(state.setXBCX);
                                order.setABXX.clear();
                                order.setABXX.addAll(state.setABXX);
                                order.setAXCX.clear();
                                order.setAXCX.addAll(state.setAXCX);
                                order.setXBXD.clear();
                                order.setXBXD.addAll(state.setXBXD);
                                order.setXXCD.clear();
                                order.setXXCD.addAll(state.setXXCD);
                                order.setABCX.clear();
                                order.setABCX.addAll(state.setABCX);
                                order.setABXD.clear();
                                order.setABXD.addAll(state.setABXD);
                                order.setAXCD.clear();
                                order.setAXCD.addAll(state.setAXCD);
                                order.setXBCD.clear();
                                order.setXBCD.addAll(state.setXBCD);
                                order.setABCD.clear();
                                order.setABCD.addAll(state.setABCD);
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                order.set3.clear();
                                order.set3.addAll(state.set3);

                                if (order.setAXXD.size()
                                        + order.setXBCX.size()
                                        + order.setABXX.size()
                                        + order.setAXCX.size()
                                        + order.setXBXD.size()
                                        + order.setXXCD.size()
                                        + order.setABCX.size()
                                        + order.setABXD.size()
                                        + order.setAXCD.size()
                                        + order.setXBCD.size()
                                        + order.setABCD.size() + order.set2.size() + order.set3.size() > 0) {
                                    order.hasFilterHeshu = true;
                                } else {
                                    order.hasFilterHeshu = false;
                                }

                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                handler.sendEmptyMessage(71);
                            }
                        });
                return;
            }

            // Direct path, taken when there is no selection or no conflict. Precondition: the
            // clicked view carries an AnswerSelectionState under key 2131363628; without it state
            // is null and the first field read throws.
            AnswerSelectionState state = (AnswerSelectionState) view
                    .getTag(2131363628);

            // The choice values are plain copies and do not affect hasFilterHeshu below.
            order.choiceAXXD = state.choiceAXXD;
            order.choiceXBCX = state.choiceXBCX;
            order.choiceABXX = state.choiceABXX;
            order.choiceAXCX = state.choiceAXCX;

            order.choiceXBXD = state.choiceXBXD;
            order.choiceXXCD = state.choiceXXCD;
            order.choiceABCX = state.choiceABCX;
            order.choiceABXD = state.choiceABXD;
            order.choiceAXCD = state.choiceAXCD;
            order.choiceXBCD = state.choiceXBCD;
            order.choiceABCD = state.choiceABCD;

            order.choice2 = state.choice2;
            order.choice3 = state.choice3;

            order.setAXXD.clear();
            order.setAXXD.addAll(state.setAXXD);
            order.setXBCX.clear();
            order.setXBCX.addAll(state.setXBCX);
            order.setABXX.clear();
            order.setABXX.addAll(state.setABXX);
            order.setAXCX.clear();
            order.setAXCX.addAll(state.setAXCX);
            order.setXBXD.clear();
            order.setXBXD.addAll(state.setXBXD);
            order.setXXCD.clear();
            order.setXXCD.addAll(state.setXXCD);
            order.setABCX.clear();
            order.setABCX.addAll(state.setABCX);
            order.setABXD.clear();
            order.setABXD.addAll(state.setABXD);
            order.setAXCD.clear();
            order.setAXCD.addAll(state.setAXCD);
            order.setXBCD.clear();
            order.setXBCD.addAll(state.setXBCD);
            order.setABCD.clear();
            order.setABCD.addAll(state.setABCD);
            order.set2.clear();
            order.set2.addAll(state.set2);
            order.set3.clear();
            order.set3.addAll(state.set3);

            // Same rule as in the dialog branches: true when any of the 13 sets is non-empty.
            if (order.setAXXD.size() + order.setXBCX.size() + order.setABXX.size() + order.setAXCX.size()
                    + order.setXBXD.size() + order.setXXCD.size() + order.setABCX.size() + order.setABXD.size()
                    + order.setAXCD.size() + order.setXBCD.size() + order.setABCD.size() + order.set2.size()
                    + order.set3.size() > 0) {
                order.hasFilterHeshu = true;
            } else {
                order.hasFilterHeshu = false;
            }

            if (dialog != null) {
                dialog.cancel();
            }
            handler.sendEmptyMessage(71);
        }
    };

    private View.OnClickListener clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            AnswerSelectionState state = (AnswerSelectionState) view
                    .getTag(2131363628);
            // Confirmation is asked only when the clicked state holds at least one filter element.
            // With all 13 sets empty, the same reset runs at once without a dialog.
            if (state.setAXXD.size() + state.setXBCX.size() + state.setABXX.size() + state.setAXCX.size()
                    + state.setXBXD.size() + state.setXXCD.size() + state.setABCX.size() + state.setABXD.size()
                    + state.setAXCD.size() + state.setXBCD.size() + state.setABCD.size() + state.set2.size()
                    + state.set3.size() > 0) {

                // Only the first button resets anything. The second gets no listener from here, so
                // choosing it leaves cells, state and order as they were.
                DialogUtils.showResTwoButtonDialog(activity, 2131755175, 2131756468,
                        2131756024, new DialogInterface.OnClickListener() {

                            // 清空全部显示信息(以及相关过滤条件),恢复初始状态
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Inside this method `dialog` is the DialogInterface parameter,
                                // which hides the panel's field of that name. The 37 ids are not
                                // in ascending order, but every cell gets the same reset, so the
                                // order of the array does not matter.
                                TextView[] cells = new TextView[]{
                                        (TextView) rootView.findViewById(2131363120),
                                        (TextView) rootView.findViewById(2131363121),
                                        (TextView) rootView.findViewById(2131363132),
                                        (TextView) rootView.findViewById(2131363143),
                                        (TextView) rootView.findViewById(2131363154),
                                        (TextView) rootView.findViewById(2131363155),
                                        (TextView) rootView.findViewById(2131363157),
                                        (TextView) rootView.findViewById(2131363159),
                                        (TextView) rootView.findViewById(2131363160),
                                        (TextView) rootView.findViewById(2131363161),
                                        (TextView) rootView.findViewById(2131363122),
                                        (TextView) rootView.findViewById(2131363123),
                                        (TextView) rootView.findViewById(2131363124),
                                        (TextView) rootView.findViewById(2131363125),
                                        (TextView) rootView.findViewById(2131363126),
                                        (TextView) rootView.findViewById(2131363127),
                                        (TextView) rootView.findViewById(2131363128),
                                        (TextView) rootView.findViewById(2131363129),
                                        (TextView) rootView.findViewById(2131363130),
                                        (TextView) rootView.findViewById(2131363131),
                                        (TextView) rootView.findViewById(2131363133),
                                        (TextView) rootView.findViewById(2131363134),
                                        (TextView) rootView.findViewById(2131363135),
                                        (TextView) rootView.findViewById(2131363136),
                                        (TextView) rootView.findViewById(2131363137),
                                        (TextView) rootView.findViewById(2131363138),
                                        (TextView) rootView.findViewById(2131363139),
                                        (TextView) rootView.findViewById(2131363140),
                                        (TextView) rootView.findViewById(2131363141),
                                        (TextView) rootView.findViewById(2131363142),
                                        (TextView) rootView.findViewById(2131363144),
                                        (TextView) rootView.findViewById(2131363145),
                                        (TextView) rootView.findViewById(2131363146),
                                        (TextView) rootView.findViewById(2131363147),
                                        (TextView) rootView.findViewById(2131363148),
                                        (TextView) rootView.findViewById(2131363149),
                                        (TextView) rootView.findViewById(2131363150)};
                                // i <= 36 visits indices 0 through 36, which is every entry.
                                // Adding or removing a cell means changing this bound too:
                                // otherwise cells are skipped or an ArrayIndexOutOfBoundsException
                                // is thrown.
                                for (int i = 0; i <= 36; i++) {
                                    cells[i].setBackgroundResource(2131231092);
                                    cells[i].setTextColor(normalTextColor);
                                }
                                selectedNumbers.clear();

                                RadioGroup shuRadioGroup = (RadioGroup) rootView.findViewById(2131363187);
                                // clearCheck comes first so that nothing is checked when the child
                                // is clicked below. setTag(null) removes the group's old tag
                                // before that click's listeners run.
                                shuRadioGroup.clearCheck();
                                shuRadioGroup.setTag(null);
                                shuRadioGroup.findViewById(2131362893).performClick();

                                // This is the same view as the outer onClick, with its tag re-read
                                // when the button is chosen.
                                AnswerSelectionState state = (AnswerSelectionState) view
                                        .getTag(2131363628);

                                // The tag object itself is emptied in place. A later apply from
                                // this view therefore copies empty sets and zero choices.
                                state.setAXXD.clear();
                                state.setXBCX.clear();
                                state.setABXX.clear();
                                state.setAXCX.clear();
                                state.setXBXD.clear();
                                state.setXXCD.clear();
                                state.setABCX.clear();
                                state.setABXD.clear();
                                state.setAXCD.clear();
                                state.setXBCD.clear();
                                state.setABCD.clear();
                                state.set2.clear();
                                state.set3.clear();

                                state.choiceAXXD = 0;
                                state.choiceXBCX = 0;
                                state.choiceABXX = 0;
                                state.choiceAXCX = 0;
                                state.choiceXBXD = 0;
                                state.choiceXXCD = 0;
                                state.choiceABCX = 0;
                                state.choiceABXD = 0;
                                state.choiceAXCD = 0;
                                state.choiceXBCD = 0;
                                state.choiceABCD = 0;
                                state.choice2 = 0;
                                state.choice3 = 0;

                                order.choiceAXXD = 0;
                                order.choiceXBCX = 0;
                                order.choiceABXX = 0;
                                order.choiceAXCX = 0;
                                order.choiceXBXD = 0;
                                order.choiceXXCD = 0;
                                order.choiceABCX = 0;
                                order.choiceABXD = 0;
                                order.choiceAXCD = 0;
                                order.choiceXBCD = 0;
                                order.choiceABCD = 0;
                                order.choice2 = 0;
                                order.choice3 = 0;

                                // order copies from the state that was just emptied, so every
                                // order set ends empty.
                                order.setAXXD.clear();
                                order.setAXXD.addAll(state.setAXXD);
                                order.setXBCX.clear();
                                order.setXBCX.addAll(state.setXBCX);
                                order.setABXX.clear();
                                order.setABXX.addAll(state.setABXX);
                                order.setAXCX.clear();
                                order.setAXCX.addAll(state.setAXCX);
                                order.setXBXD.clear();
                                order.setXBXD.addAll(state.setXBXD);
                                order.setXXCD.clear();
                                order.setXXCD.addAll(state.setXXCD);
                                order.setABCX.clear();
                                order.setABCX.addAll(state.setABCX);
                                order.setABXD.clear();
                                order.setABXD.addAll(state.setABXD);
                                order.setAXCD.clear();
                                order.setAXCD.addAll(state.setAXCD);
                                order.setXBCD.clear();
                                order.setXBCD.addAll(state.setXBCD);
                                order.setABCD.clear();
                                order.setABCD.addAll(state.setABCD);
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                order.set3.clear();
                                order.set3.addAll(state.set3);

                                // After the clears above, this condition is always false here.
                                if (order.setAXXD.size()
                                        + order.setXBCX.size()
                                        + order.setABXX.size()
                                        + order.setAXCX.size()
                                        + order.setXBXD.size()
                                        + order.setXXCD.size()
                                        + order.setABCX.size()
                                        + order.setABXD.size()
                                        + order.setAXCD.size()
                                        + order.setXBCD.size()
                                        + order.setABCD.size() + order.set2.size() + order.set3.size() > 0) {
                                    order.hasFilterHeshu = true;
                                } else {
                                    order.hasFilterHeshu = false;
                                }

                                // refreshButtons runs after order has been reset, so it sees the
                                // empty filter state.
                                refreshButtons();

                                // selectedView is set to null before its own click, so any
                                // listener that tests it, applyListener's conflict check among
                                // them, sees no selection during that click. It is not restored
                                // here. A null selectedView would throw on the click, so a clear
                                // needs a selection.
                                View _view = selectedView;
                                selectedView = null;
                                _view.performClick();
                                // The toast and the message follow the re-click, so the message is
                                // queued after everything that click changed.
                                ToastUtil.showToastResId(activity, 2131756469);
                                handler.sendEmptyMessage(71);
                            }
                        }, 2131756241, null);

            } else {
                // No-confirmation path, taken because all 13 sets are empty. The choice values may
                // still be nonzero, and they are zeroed below as well.
                TextView[] cells = new TextView[]{(TextView) rootView.findViewById(2131363120),
                        (TextView) rootView.findViewById(2131363121),
                        (TextView) rootView.findViewById(2131363132),
                        (TextView) rootView.findViewById(2131363143),
                        (TextView) rootView.findViewById(2131363154),
                        (TextView) rootView.findViewById(2131363155),
                        (TextView) rootView.findViewById(2131363157),
                        (TextView) rootView.findViewById(2131363159),
                        (TextView) rootView.findViewById(2131363160),
                        (TextView) rootView.findViewById(2131363161),
                        (TextView) rootView.findViewById(2131363122),
                        (TextView) rootView.findViewById(2131363123),
                        (TextView) rootView.findViewById(2131363124),
                        (TextView) rootView.findViewById(2131363125),
                        (TextView) rootView.findViewById(2131363126),
                        (TextView) rootView.findViewById(2131363127),
                        (TextView) rootView.findViewById(2131363128),
                        (TextView) rootView.findViewById(2131363129),
                        (TextView) rootView.findViewById(2131363130),
                        (TextView) rootView.findViewById(2131363131),
                        (TextView) rootView.findViewById(2131363133),
                        (TextView) rootView.findViewById(2131363134),
                        (TextView) rootView.findViewById(2131363135),
                        (TextView) rootView.findViewById(2131363136),
                        (TextView) rootView.findViewById(2131363137),
                        (TextView) rootView.findViewById(2131363138),
                        (TextView) rootView.findViewById(2131363139),
                        (TextView) rootView.findViewById(2131363140),
                        (TextView) rootView.findViewById(2131363141),
                        (TextView) rootView.findViewById(2131363142),
                        (TextView) rootView.findViewById(2131363144),
                        (TextView) rootView.findViewById(2131363145),
                        (TextView) rootView.findViewById(2131363146),
                        (TextView) rootView.findViewById(2131363147),
                        (TextView) rootView.findViewById(2131363148),
                        (TextView) rootView.findViewById(2131363149),
                        (TextView) rootView.findViewById(2131363150)};
                // Same bound as in the confirmed path: 0 through 36 covers all 37 cells.
                for (int i = 0; i <= 36; i++) {
                    cells[i].setBackgroundResource(2131231092);
                    cells[i].setTextColor(normalTextColor);
                }
                selectedNumbers.clear();

                RadioGroup shuRadioGroup = (RadioGroup) rootView.findViewById(2131363187);
                // clearCheck before the click, as in the confirmed path, so the child's click
                // starts with nothing checked.
                shuRadioGroup.clearCheck();
                shuRadioGroup.setTag(null);
                shuRadioGroup.findViewById(2131362893).performClick();

                // This is the same tag object as the state read above, and it is cleared in place.
                AnswerSelectionState clearedState = (AnswerSelectionState) view
                        .getTag(2131363628);
                clearedState.setAXXD.clear();
                clearedState.setXBCX.clear();
                clearedState.setABXX.clear();
                clearedState.setAXCX.clear();
                clearedState.setXBXD.clear();
                clearedState.setXXCD.clear();
                clearedState.setABCX.clear();
                clearedState.setABXD.clear();
                clearedState.setAXCD.clear();
                clearedState.setXBCD.clear();
                clearedState.setABCD.clear();
                clearedState.set2.clear();
                clearedState.set3.clear();

                clearedState.choiceAXXD = 0;
                clearedState.choiceXBCX = 0;
                clearedState.choiceABXX = 0;
                clearedState.choiceAXCX = 0;
                clearedState.choiceXBXD = 0;
                clearedState.choiceXXCD = 0;
                clearedState.choiceABCX = 0;
                clearedState.choiceABXD = 0;
                clearedState.choiceAXCD = 0;
                clearedState.choiceXBCD = 0;
                clearedState.choiceABCD = 0;
                clearedState.choice2 = 0;
                clearedState.choice3 = 0;

                order.choiceAXXD = 0;
                order.choiceXBCX = 0;
                order.choiceABXX = 0;
                order.choiceAXCX = 0;
                order.choiceXBXD = 0;
                order.choiceXXCD = 0;
                order.choiceABCX = 0;
                order.choiceABXD = 0;
                order.choiceAXCD = 0;
                order.choiceXBCD = 0;
                order.choiceABCD = 0;
                order.choice2 = 0;
                order.choice3 = 0;

                order.setAXXD.clear();
                order.setAXXD.addAll(clearedState.setAXXD);
                order.setXBCX.clear();
                order.setXBCX.addAll(clearedState.setXBCX);
                order.setABXX.clear();
                order.setABXX.addAll(clearedState.setABXX);
                order.setAXCX.clear();
                order.setAXCX.addAll(clearedState.setAXCX);
                order.setXBXD.clear();
                order.setXBXD.addAll(clearedState.setXBXD);
                order.setXXCD.clear();
                order.setXXCD.addAll(clearedState.setXXCD);
                order.setABCX.clear();
                order.setABCX.addAll(clearedState.setABCX);
                order.setABXD.clear();
                order.setABXD.addAll(clearedState.setABXD);
                order.setAXCD.clear();
                order.setAXCD.addAll(clearedState.setAXCD);
                order.setXBCD.clear();
                order.setXBCD.addAll(clearedState.setXBCD);
                order.setABCD.clear();
                order.setABCD.addAll(clearedState.setABCD);
                order.set2.clear();
                order.set2.addAll(clearedState.set2);
                order.set3.clear();
                order.set3.addAll(clearedState.set3);

                // Always false here, because every set was emptied just before it was copied.
                if (order.setAXXD.size() + order.setXBCX.size() + order.setABXX.size() + order.setAXCX.size()
                        + order.setXBXD.size() + order.setXXCD.size() + order.setABCX.size() + order.setABXD.size()
                        + order.setAXCD.size() + order.setXBCD.size() + order.setABCD.size() + order.set2.size()
                        + order.set3.size() > 0) {
                    order.hasFilterHeshu = true;
                } else {
                    order.hasFilterHeshu = false;
                }

                refreshButtons();

                // The selection is saved, set to null and clicked, as in the confirmed path. It
                // stays null unless that click sets it again.
                View _view = selectedView;
                selectedView = null;
                _view.performClick();
                ToastUtil.showToastResId(activity, 2131756469);
                handler.sendEmptyMessage(71);
            }
        }
    };


    /**
     * Saves the current selection and radio choice into the clicked button's state and into order,
     * then closes the dialog and notifies the handler.
     */
    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view must carry an AnswerSelectionState under pick_item_set_state. There
            // is no null check, so a view without it throws here.
            AnswerSelectionState state = (AnswerSelectionState)v.getTag(R.id.tag_row_section);
            RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.my_radiogroup);
            int checkedId = radioGroup.getCheckedRadioButtonId();
            // The radio maps to a choice count: nothing checked gives 0, one_of_two gives 1,
            // two_of_two gives 2. Any other id also stays 0.
            int chooseInAll = 0;
            if(checkedId != -1){
                if(checkedId==R.id.lian_da){
                    chooseInAll = 1;
                }
                if(checkedId==R.id.xiao_da){
                    chooseInAll = 2;
                }
            }
            
            // The button's state is updated first, and order is then copied from state.set2, so
            // both end up holding the same numbers.
            state.set2.clear();
            state.set2.addAll(selectedNumbers);
            state.choice2 = chooseInAll;
            
            order.choice2 = chooseInAll;
            order.set2.clear();
            order.set2.addAll(state.set2);
            // hasFilterHeshu is true only when at least one number was saved. An empty selection
            // turns the filter off even if a radio choice is set.
            if(order.set2.size()>0){
                order.hasFilterHeshu=true;
            }else{
                order.hasFilterHeshu=false;
            }
            
            // The dialog may be null when the panel is not shown in one; cancelling is skipped
            // then.
            if (dialog != null) {
                dialog.cancel();
            }
            
            ToastUtil.showToastResId(activity, R.string.choose_save_success);
            // Message 71 is sent after both save and clear, so the handler must be set before
            // either button can be clicked.
            handler.sendEmptyMessage(71);
        }
    };
    
    /** 清空已选号码的按钮监听. */
    View.OnClickListener clearListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation only when a saved set exists. An empty set is reset at once.
            // Both paths then perform the same reset, toast and handler message.
            if (order.set2.size() > 0) {
                DialogUtils.showResTwoButtonDialog(activity,
                        R.string.dialog_title,
                        R.string.dialog_ssq_he2_all_forward_content,
                        R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This reads the outer listener's view v, not the dialog, so the
                                // state tag is taken from the clicked button when the user
                                // confirms.
                                AnswerSelectionState state = (AnswerSelectionState)v.getTag(R.id.tag_row_section);
                                state.set2.clear();
                                state.choice2 = 0;
                                TextView[] views = new TextView[] { 
                                    (TextView) rootView.findViewById(R.id.cell_0),
                                    (TextView) rootView.findViewById(R.id.cell_1),
                                    (TextView) rootView.findViewById(R.id.cell_2),
                                    (TextView) rootView.findViewById(R.id.cell_3),
                                    (TextView) rootView.findViewById(R.id.cell_4),
                                    (TextView) rootView.findViewById(R.id.cell_5),
                                    (TextView) rootView.findViewById(R.id.cell_6),
                                    (TextView) rootView.findViewById(R.id.cell_7),
                                    (TextView) rootView.findViewById(R.id.cell_8),
                                    (TextView) rootView.findViewById(R.id.cell_9),
                                    (TextView) rootView.findViewById(R.id.cell_10),
                                    (TextView) rootView.findViewById(R.id.cell_11),
                                    (TextView) rootView.findViewById(R.id.cell_12),
                                    (TextView) rootView.findViewById(R.id.cell_13),
                                    (TextView) rootView.findViewById(R.id.cell_14),
                                    (TextView) rootView.findViewById(R.id.cell_15),
                                    (TextView) rootView.findViewById(R.id.cell_16),
                                    (TextView) rootView.findViewById(R.id.cell_17),
                                    (TextView) rootView.findViewById(R.id.cell_18),
                                    (TextView) rootView.findViewById(R.id.cell_19),
                                    (TextView) rootView.findViewById(R.id.cell_20),
                                    (TextView) rootView.findViewById(R.id.cell_21),
                                    (TextView) rootView.findViewById(R.id.cell_22),
                                    (TextView) rootView.findViewById(R.id.cell_23),
                                    (TextView) rootView.findViewById(R.id.cell_24),
                                    (TextView) rootView.findViewById(R.id.cell_25),
                                    (TextView) rootView.findViewById(R.id.cell_26),
                                    (TextView) rootView.findViewById(R.id.cell_27),
                                    (TextView) rootView.findViewById(R.id.cell_28),
                                    (TextView) rootView.findViewById(R.id.cell_29),
                                    (TextView) rootView.findViewById(R.id.cell_30),
                                    (TextView) rootView.findViewById(R.id.cell_31),
                                    (TextView) rootView.findViewById(R.id.cell_32),
                                    (TextView) rootView.findViewById(R.id.cell_33),
                                    (TextView) rootView.findViewById(R.id.cell_34),
                                    (TextView) rootView.findViewById(R.id.cell_35),
                                    (TextView) rootView.findViewById(R.id.cell_36) 
                                    };
                                // The bound must stay equal to the array length: 37 cells, indices
                                // 0 to 36. Adding or removing a cell means changing both the array
                                // and this loop.
                                for (int i = 0; i <= 36; i++) {
                                    views[i].setBackgroundResource(R.drawable.bg_cell);
                                    views[i].setTextColor(normalTextColor);
                                }
                                selectedNumbers.clear();
                                
                                // The state was just emptied, so choice2 becomes 0, set2 ends up
                                // empty and hasFilterHeshu is always false on this path.
                                order.choice2 = state.choice2;
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                if(order.set2.size()>0){
                                    order.hasFilterHeshu=true;
                                }else{
                                    order.hasFilterHeshu=false;
                                }
                                
                                // Order matters here. The check and the group tag are reset first,
                                // then performClick runs the listener set in bindRadioGroup. That
                                // listener checks one_of_two and stores it as the group tag. The
                                // radio therefore shows one_of_two while he2Type and choice2 stay
                                // 0.
                                RadioGroup group = (RadioGroup)rootView.findViewById(R.id.my_radiogroup);
                                group.clearCheck();
                                group.setTag(null);
                                group.findViewById(R.id.lian_da).performClick();
                                
                                ToastUtil.showToastResId(activity, R.string.choose_clear_success);
                                handler.sendEmptyMessage(71);
                            }
                        }, R.string.dialog_cancle, null);
            } else {  
                // Same reset as the confirmed branch; changes to one must be mirrored in the
                // other.
                AnswerSelectionState state = (AnswerSelectionState)v.getTag(R.id.tag_row_section);
                state.set2.clear();
                state.choice2 = 0;
                TextView[] views = new TextView[] { 
                        (TextView) rootView.findViewById(R.id.cell_0),
                        (TextView) rootView.findViewById(R.id.cell_1),
                        (TextView) rootView.findViewById(R.id.cell_2),
                        (TextView) rootView.findViewById(R.id.cell_3),
                        (TextView) rootView.findViewById(R.id.cell_4),
                        (TextView) rootView.findViewById(R.id.cell_5),
                        (TextView) rootView.findViewById(R.id.cell_6),
                        (TextView) rootView.findViewById(R.id.cell_7),
                        (TextView) rootView.findViewById(R.id.cell_8),
                        (TextView) rootView.findViewById(R.id.cell_9),
                        (TextView) rootView.findViewById(R.id.cell_10),
                        (TextView) rootView.findViewById(R.id.cell_11),
                        (TextView) rootView.findViewById(R.id.cell_12),
                        (TextView) rootView.findViewById(R.id.cell_13),
                        (TextView) rootView.findViewById(R.id.cell_14),
                        (TextView) rootView.findViewById(R.id.cell_15),
                        (TextView) rootView.findViewById(R.id.cell_16),
                        (TextView) rootView.findViewById(R.id.cell_17),
                        (TextView) rootView.findViewById(R.id.cell_18),
                        (TextView) rootView.findViewById(R.id.cell_19),
                        (TextView) rootView.findViewById(R.id.cell_20),
                        (TextView) rootView.findViewById(R.id.cell_21),
                        (TextView) rootView.findViewById(R.id.cell_22),
                        (TextView) rootView.findViewById(R.id.cell_23),
                        (TextView) rootView.findViewById(R.id.cell_24),
                        (TextView) rootView.findViewById(R.id.cell_25),
                        (TextView) rootView.findViewById(R.id.cell_26),
                        (TextView) rootView.findViewById(R.id.cell_27),
                        (TextView) rootView.findViewById(R.id.cell_28),
                        (TextView) rootView.findViewById(R.id.cell_29),
                        (TextView) rootView.findViewById(R.id.cell_30),
                        (TextView) rootView.findViewById(R.id.cell_31),
                        (TextView) rootView.findViewById(R.id.cell_32),
                        (TextView) rootView.findViewById(R.id.cell_33),
                        (TextView) rootView.findViewById(R.id.cell_34),
                        (TextView) rootView.findViewById(R.id.cell_35),
                        (TextView) rootView.findViewById(R.id.cell_36) 
                        };
                for (int i = 0; i <= 36; i++) {
                    views[i].setBackgroundResource(R.drawable.bg_cell);
                    views[i].setTextColor(normalTextColor);
                }
                selectedNumbers.clear();
                
                order.choice2 = state.choice2;
                order.set2.clear();
                order.set2.addAll(state.set2);
                if(order.set2.size()>0){
                    order.hasFilterHeshu=true;
                }else{
                    order.hasFilterHeshu=false;
                }
                
                RadioGroup group = (RadioGroup)rootView.findViewById(R.id.my_radiogroup);
                group.clearCheck();
                group.setTag(null);
                group.findViewById(R.id.lian_da).performClick();
                
                ToastUtil.showToastResId(activity, R.string.choose_clear_success);
                handler.sendEmptyMessage(71);
            }  
        }
    };

    /**
     * Returns true when the panel differs from what is saved for this button's type. That happens
     * when the saved type is non-zero and differs from the current radio choice, or when the saved
     * set differs from selectedNumbers. A saved type of 0 matches any radio choice. A null button
     * returns false, and so does a tag naming no known type, because set stays null.
     */
    private boolean hasConflict(View buttonView) {
        if (buttonView == null) {
            return false;
        }
        
        RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.my_radiogroup);
        int checkedId = radioGroup.getCheckedRadioButtonId();
        int chooseInAll = 0;
        if(checkedId != -1){
            if(checkedId==R.id.lian_da){
                chooseInAll = 1;
            }
            if(checkedId==R.id.xiao_da){
                chooseInAll = 2;
            }
        }
        
        String ballType = (String) buttonView.getTag(R.id.tag_egg_enabled);
        AnswerSelectionState state = (AnswerSelectionState)buttonView.getTag(R.id.tag_row_section);
        HashSet<Integer> set = null;
        
        // The type strings are checked one after another. A tag can match at most one of them, so
        // at most one set is picked.
        if("axxd".equals(ballType))
        {
            if(state.choiceAXXD!=0 && state.choiceAXXD!=chooseInAll) return true;
            set = state.setAXXD;
        }
        
        if("xbcx".equals(ballType))
        {
            if(state.choiceXBCX!=0 && state.choiceXBCX!=chooseInAll) return true;
            set = state.setXBCX;
        }
        
        if("abxx".equals(ballType))
        {
            if(state.choiceABXX!=0 && state.choiceABXX!=chooseInAll) return true;
            set = state.setABXX;
        }
        
        if("axcx".equals(ballType))
        {
            if(state.choiceAXCX!=0 && state.choiceAXCX!=chooseInAll) return true;
            set = state.setAXCX;
        }
        
        if("xbxd".equals(ballType))
        {
            if(state.choiceXBXD!=0 && state.choiceXBXD!=chooseInAll) return true;
            set = state.setXBXD;
        }
        
        if("xxcd".equals(ballType))
        {
            if(state.choiceXXCD!=0 && state.choiceXXCD!=chooseInAll) return true;
            set = state.setXXCD;
        }
        
        if("abcx".equals(ballType))
        {
            if(state.choiceABCX!=0 && state.choiceABCX!=chooseInAll) return true;
            set = state.setABCX;
        }
        
        if("abxd".equals(ballType))
        {
            if(state.choiceABXD!=0 && state.choiceABXD!=chooseInAll) return true;
            set = state.setABXD;
        }
        
        if("axcd".equals(ballType))
        {
            if(state.choiceAXCD!=0 && state.choiceAXCD!=chooseInAll) return true;
            set = state.setAXCD;
        }
        
        if("xbcd".equals(ballType))
        {
            if(state.choiceXBCD!=0 && state.choiceXBCD!=chooseInAll) return true;
            set = state.setXBCD;
        }
        
        if("abcd".equals(ballType))
        {
            if(state.choiceABCD!=0 && state.choiceABCD!=chooseInAll) return true;
            set = state.setABCD;
        }
        
        if("he2".equals(ballType))
        {
            if(state.choice2!=0 && state.choice2!=chooseInAll) return true;
            set = state.set2;
        }
        
        if("he3".equals(ballType))
        {
            if(state.choice3!=0 && state.choice3!=chooseInAll) return true;
            set = state.set3;
        }
        
        //与保存的号码集合比较
        if (set != null && selectedNumbers != null) {
            if (set.size() != selectedNumbers.size()) {
                return true;
            }
            for (Integer ball : selectedNumbers) {
                if (!set.contains(ball)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Links two radio buttons to their group by hand. Each button's untagged tag holds the group,
     * and the group's tag holds the last clicked button, starting at null.
     */
    private void bindRadioGroup(RadioGroup group) {
        
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the tag set below; a click before binding would give a null group.
                RadioGroup group = (RadioGroup)v.getTag();
                ((RadioButton)v).setChecked(true);
                group.check(v.getId());
                group.setTag(v);
            }
        };
        
        View rdbOf1 = group.findViewById(R.id.lian_da);
        View rdbOf2 = group.findViewById(R.id.xiao_da);
        
        // Starts with no remembered button; the clear path resets it to null again before its
        // performClick.
        group.setTag(null);
        rdbOf1.setTag(group);
        rdbOf2.setTag(group);
        
        rdbOf1.setOnClickListener(onClick);
        rdbOf2.setOnClickListener(onClick);
    }

    /** 刷新按钮的样式 */
    private void refreshButtons() {
        // A null or empty list leaves every button as it is.
        if (cellViews == null || cellViews.size() == 0) {
            return;
        }
        for (int i = 0; i < cellViews.size(); i++) {
            // Every entry is cast to Button and must carry both the type tag and the state tag;
            // otherwise the cast or the state lookup fails.
            View btn = cellViews.get(i);
            String ballType = (String)btn.getTag(R.id.tag_egg_enabled);
            AnswerSelectionState state = (AnswerSelectionState)btn.getTag(R.id.tag_row_section);
            if("axxd".equals(ballType))
            {
                if (state.setAXXD.size() > 0) {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xbcx".equals(ballType))
            {
                if (state.setXBCX.size() > 0) {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abxx".equals(ballType))
            {
                if (state.setABXX.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("axcx".equals(ballType))
            {
                if (state.setAXCX.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xbxd".equals(ballType))
            {
                if (state.setXBXD.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xxcd".equals(ballType))
            {
                if (state.setXXCD.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abcx".equals(ballType))
            {
                if (state.setABCX.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abxd".equals(ballType))
            {
                if (state.setABXD.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("axcd".equals(ballType))
            {
                if (state.setAXCD.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xbcd".equals(ballType))
            {
                if (state.setXBCD.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abcd".equals(ballType))
            {
                if (state.setABCD.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("he2".equals(ballType))
            {
                if (state.set2.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("he3".equals(ballType))
            {
                if (state.set3.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
        }
    }


    // The option buttons of the panels. Every option switches the grid the same way; the grid
    // shows the sums its positions can reach (two places 0-18, three 0-27, four 0-36).
    View.OnClickListener axxdListener = cellClickListener3, xbcxListener = cellClickListener3,
            abxxListener = cellClickListener3, axcxListener = cellClickListener3,
            xbxdListener = cellClickListener3, xxcdListener = cellClickListener3,
            abcxListener = cellClickListener3, abxdListener = cellClickListener3,
            axcdListener = cellClickListener3, xbcdListener = cellClickListener3,
            abcdListener = cellClickListener3, he2Listener = cellClickListener3,
            he3Listener = cellClickListener3;
    // The plain grid holds the two-digit sum only.
    View.OnClickListener gridApplyListener = saveListener, gridClearListener = clearListener2;

    /**
     * The picks of one dialog: a copy of order's option sets and choices, shared by every option
     * button of the dialog (tag tag_row_section); confirm and reset copy them back to order.
     */
    static class AnswerSelectionState extends NumberFilterStrategy {
        AnswerSelectionState(NumberFilterStrategy order) {
            for (String key : KEYS) {
                setFor(key).addAll(optionSet(order, key));
            }
            choiceAXXD = order.choiceAXXD; choiceXBCX = order.choiceXBCX; choiceABXX = order.choiceABXX;
            choiceAXCX = order.choiceAXCX; choiceXBXD = order.choiceXBXD; choiceXXCD = order.choiceXXCD;
            choiceABCX = order.choiceABCX; choiceABXD = order.choiceABXD; choiceAXCD = order.choiceAXCD;
            choiceXBCD = order.choiceXBCD; choiceABCD = order.choiceABCD; choice2 = order.choice2; choice3 = order.choice3;
        }

        HashSet<Integer> setFor(String key) {
            return optionSet(this, key);
        }

        int choiceFor(String key) {
            switch (key) {
            case "axxd": return choiceAXXD;
            case "xbcx": return choiceXBCX;
            case "abxx": return choiceABXX;
            case "axcx": return choiceAXCX;
            case "xbxd": return choiceXBXD;
            case "xxcd": return choiceXXCD;
            case "abcx": return choiceABCX;
            case "abxd": return choiceABXD;
            case "axcd": return choiceAXCD;
            case "xbcd": return choiceXBCD;
            case "abcd": return choiceABCD;
            case "he3": return choice3;
            default: return choice2;
            }
        }
    }

    static final String[] KEYS = {"axxd", "xbcx", "abxx", "axcx", "xbxd", "xxcd", "abcx", "abxd", "axcd", "xbcd", "abcd", "he2", "he3"};

    // The set an option key names: a letter keeps its place in the sum, x leaves it out.
    static HashSet<Integer> optionSet(NumberFilterStrategy s, String key) {
        switch (key) {
        case "axxd": return s.setAXXD;
        case "xbcx": return s.setXBCX;
        case "abxx": return s.setABXX;
        case "axcx": return s.setAXCX;
        case "xbxd": return s.setXBXD;
        case "xxcd": return s.setXXCD;
        case "abcx": return s.setABCX;
        case "abxd": return s.setABXD;
        case "axcd": return s.setAXCD;
        case "xbcd": return s.setXBCD;
        case "abcd": return s.setABCD;
        case "he3": return s.set3;
        default: return s.set2;
        }
    }

    // Highest sum of an option: 9 for each place it adds.
    static int maxSum(String key) {
        return key.startsWith("he") ? 9 * (key.charAt(2) - '0') : 9 * key.replace("x", "").length();
    }

    // Whether order already holds numbers for the option the button stands for.
    private boolean hasSaved(View option) {
        return !optionSet(order, (String) option.getTag(R.id.tag_egg_enabled)).isEmpty();
    }

    /**
     * Builds and shows the picker for one filter. Both activity and order must be non-null,
     * because each is dereferenced before anything is shown. Which panel appears depends on
     * order.type ("DING", "XIAN", "DAO" or "HE") and, except for "HE", on subtype1 and subtype2.
     * Any other type, including null, leaves every panel hidden and only wires the number grid.
     * Each call inflates a fresh layout and overwrites the fields, so one instance drives one
     * dialog at a time.
     */
    public void showSelectDialog(Activity activity , HashSet<Integer> selectedNumbers , NumberFilterStrategy order ,Handler handler){
        this.activity = activity;

        this.selectedNumbers = selectedNumbers;

        this.order = order;

        this.handler = handler;

        this.gridSize = activity.getResources().getColor(2131100554);

        this.normalTextColor = this.activity.getResources().getColor(2131100557);

        this.hintColor = this.activity.getResources().getColor(2131100261);

        this.disabledColor = this.activity.getResources().getColor(2131100551);

        this.selectedTextColor = this.activity.getResources().getColor(2131100564);

        this.accentColor = this.activity.getResources().getColor(2131100536);

        this.borderColor = this.activity.getResources().getColor(2131100520);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // toggles a number cell in and out of the current selection
        final View.OnClickListener cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView gridTV = (TextView) v;

                // The tag is the Integer set in the final loop, which is the cell's index in
                // grids. Any other plain tag on a grid cell would make this cast throw
                // ClassCastException.
                int number = (Integer) v.getTag();

                // The field is read when a cell is clicked, not when this listener is built. The
                // plain-grid branches later point it at a copy, so in those cases these clicks
                // change the copy. In all other cases they change the set passed in by the caller.
                if (NumberPickPanel.this.selectedNumbers.contains(number)) {
                    NumberPickPanel.this.selectedNumbers.remove(number);

                    // Background and text colour always change as a pair. 2131231094 with
                    // selectedTextColor marks a selected cell, and 2131231092 with normalTextColor
                    // marks an unselected one. The restore loops below use the same pairs, so
                    // change both places together.
                    v.setBackgroundResource(2131231092);

                    gridTV.setTextColor(normalTextColor);
                } else {
                    NumberPickPanel.this.selectedNumbers.add(number);

                    v.setBackgroundResource(2131231094);

                    gridTV.setTextColor(selectedTextColor);
                }
            }
        };

        // The container is passed only so the root's layout parameters can be resolved. With
        // attachToRoot false the view is not added to it. If the id is not found, the parent is
        // null and those parameters are dropped.
        rootView = LayoutInflater.from(activity).inflate(2131558845, (ViewGroup) activity.findViewById(2131362188), false);

        // Reset on every call so nothing from an earlier dialog is carried over.
        selectedView = null;

        // Array position, not id order, fixes each cell's number. The loop at the end tags index i
        // with Integer i, so reordering these entries changes which number a cell toggles. Every
        // loop over this array runs from 0 to 36, so it must hold exactly 37 entries.
        final TextView[] grids = new TextView[]{
                (TextView)rootView.findViewById(2131363120), (TextView)rootView.findViewById(2131363121), (TextView)rootView.findViewById(2131363132), (TextView)rootView.findViewById(2131363143), (TextView)rootView.findViewById(2131363154),
                (TextView)rootView.findViewById(2131363155), (TextView)rootView.findViewById(2131363157), (TextView)rootView.findViewById(2131363159), (TextView)rootView.findViewById(2131363160), (TextView)rootView.findViewById(2131363161),
                (TextView)rootView.findViewById(2131363122), (TextView)rootView.findViewById(2131363123), (TextView)rootView.findViewById(2131363124), (TextView)rootView.findViewById(2131363125), (TextView)rootView.findViewById(2131363126),
                (TextView)rootView.findViewById(2131363127), (TextView)rootView.findViewById(2131363128), (TextView)rootView.findViewById(2131363129), (TextView)rootView.findViewById(2131363130), (TextView)rootView.findViewById(2131363131),
                (TextView)rootView.findViewById(2131363133), (TextView)rootView.findViewById(2131363134), (TextView)rootView.findViewById(2131363135), (TextView)rootView.findViewById(2131363136), (TextView)rootView.findViewById(2131363137),
                (TextView)rootView.findViewById(2131363138),(TextView)rootView.findViewById(2131363139),(TextView)rootView.findViewById(2131363140),
                (TextView)rootView.findViewById(2131363141),(TextView)rootView.findViewById(2131363142),(TextView)rootView.findViewById(2131363144),
                (TextView)rootView.findViewById(2131363145), (TextView)rootView.findViewById(2131363146), (TextView)rootView.findViewById(2131363147), (TextView)rootView.findViewById(2131363148), (TextView)rootView.findViewById(2131363149),
                (TextView)rootView.findViewById(2131363150),
        };

        // One state object is created per dialog. Every option button, and the select-all and
        // clear buttons, share it through tag 2131363628, so they all act on the same state. The
        // grid branches read its selectedNumbers and sortMode.
        final AnswerSelectionState selectionState = new AnswerSelectionState(order);

        final View dingSelectionPanel = rootView.findViewById(2131363835);

        final View dingSelectionPanel2 = rootView.findViewById(2131363831);

        final View dingSelectionPanel3 = rootView.findViewById(2131363832);

        final View dingSelectionPanel4 = rootView.findViewById(2131363833);

        final View dingSelectionPanel5 = rootView.findViewById(2131363834);

        final View xianSelectionPanel = rootView.findViewById(2131363837);

        final View heSelectionPanel = rootView.findViewById(2131363836);

        // All seven panels start hidden. Each branch below makes at most one visible, so an
        // unhandled type or subtype shows none of them.
        dingSelectionPanel.setVisibility(View.GONE);

        dingSelectionPanel2.setVisibility(View.GONE);

        dingSelectionPanel3.setVisibility(View.GONE);

        dingSelectionPanel4.setVisibility(View.GONE);

        dingSelectionPanel5.setVisibility(View.GONE);

        xianSelectionPanel.setVisibility(View.GONE);

        heSelectionPanel.setVisibility(View.GONE);

        Button confirmButton = (Button)rootView.findViewById(2131362467);

        Button resetButton = (Button)rootView.findViewById(2131362464);

        confirmButton.setOnClickListener(confirmListener);

        resetButton.setOnClickListener(resetListener);

        Button selectAllers = (Button)rootView.findViewById(2131362114);

        Button discardAllers = (Button)rootView.findViewById(2131362023);

        selectAllers.setTag(2131363628,selectionState);

        discardAllers.setTag(2131363628,selectionState);

        selectAllers.setOnClickListener(applyListener);

        discardAllers.setOnClickListener(clearListener);

        cellViews = new ArrayList<View>() ;

        // each option button is tagged with the root view, its position code (2131363625)
        // and the shared selection state (2131363628)
        if ( "DING".equals(this.order.type)){
            // If subtype1 is above 3, the 13-option panel is shown. If it is exactly 3, a
            // five-button panel is chosen by subtype2. Anything lower, including zero and negative
            // values, shows the plain number grid.
            NumberFilterStrategy currentOrder = this.order;
            int subtype1 = currentOrder.subtype1;
            if (subtype1 > 3) {
                dingSelectionPanel.setVisibility(View.VISIBLE);

                // Every lookup is scoped to the panel rather than rootView. The panels reuse the
                // same child ids, such as 2131362541 and 2131362542. rootView.findViewById returns
                // the first match in the tree, which could belong to a hidden panel.
                final View gridbutton200 = dingSelectionPanel.findViewById(2131362541);
                final View gridbutton201 = dingSelectionPanel.findViewById(2131362547);
                final View gridbutton202 = dingSelectionPanel.findViewById(2131362538);
                final View gridbutton203 = dingSelectionPanel.findViewById(2131362540);
                final View gridbutton204 = dingSelectionPanel.findViewById(2131362548);
                final View gridbutton205 = dingSelectionPanel.findViewById(2131362549);
                final View gridbutton206 = dingSelectionPanel.findViewById(2131362536);
                final View gridbutton207 = dingSelectionPanel.findViewById(2131362537);
                final View gridbutton208 = dingSelectionPanel.findViewById(2131362539);
                final View gridbutton209 = dingSelectionPanel.findViewById(2131362546);
                final View gridbutton210 = dingSelectionPanel.findViewById(2131362535);
                final View gridbutton211 = dingSelectionPanel.findViewById(2131362542);
                final View gridbutton212 = dingSelectionPanel.findViewById(2131362543);

                cellViews.add(gridbutton200);
                cellViews.add(gridbutton201);
                cellViews.add(gridbutton202);
                cellViews.add(gridbutton203);
                cellViews.add(gridbutton204);
                cellViews.add(gridbutton205);
                cellViews.add(gridbutton206);
                cellViews.add(gridbutton207);
                cellViews.add(gridbutton208);
                cellViews.add(gridbutton209);
                cellViews.add(gridbutton210);
                cellViews.add(gridbutton211);
                cellViews.add(gridbutton212);


                // The loop walks the whole list, but the list holds only this branch's buttons.
                // cellViews was just recreated and only one branch runs. The plain tag and the
                // keyed tags are separate slots, so setting rootView here does not clear the keyed
                // tags set next.
                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                // Each position code matches the listener attached below, for example "axxd" goes
                // with axxdListener. Keep the code and the listener in step when moving or adding
                // a button. Keyed tags must use resource ids; Android rejects other keys.
                gridbutton200.setTag(2131363625,"axxd");
                gridbutton201.setTag(2131363625,"xbcx");
                gridbutton202.setTag(2131363625,"abxx");
                gridbutton203.setTag(2131363625,"axcx");
                gridbutton204.setTag(2131363625,"xbxd");
                gridbutton205.setTag(2131363625,"xxcd");
                gridbutton206.setTag(2131363625,"abcx");
                gridbutton207.setTag(2131363625,"abxd");
                gridbutton208.setTag(2131363625,"axcd");
                gridbutton209.setTag(2131363625,"xbcd");
                gridbutton210.setTag(2131363625,"abcd");
                gridbutton211.setTag(2131363625,"he2");
                gridbutton212.setTag(2131363625,"he3");

                gridbutton200.setTag(2131363628,selectionState);
                gridbutton201.setTag(2131363628,selectionState);
                gridbutton202.setTag(2131363628,selectionState);
                gridbutton203.setTag(2131363628,selectionState);
                gridbutton204.setTag(2131363628,selectionState);
                gridbutton205.setTag(2131363628,selectionState);
                gridbutton206.setTag(2131363628,selectionState);
                gridbutton207.setTag(2131363628,selectionState);
                gridbutton208.setTag(2131363628,selectionState);
                gridbutton209.setTag(2131363628,selectionState);
                gridbutton210.setTag(2131363628,selectionState);
                gridbutton211.setTag(2131363628,selectionState);
                gridbutton212.setTag(2131363628,selectionState);

                gridbutton200.setOnClickListener(axxdListener);
                gridbutton201.setOnClickListener(xbcxListener);
                gridbutton202.setOnClickListener(abxxListener);
                gridbutton203.setOnClickListener(axcxListener);
                gridbutton204.setOnClickListener(xbxdListener);
                gridbutton205.setOnClickListener(xxcdListener);
                gridbutton206.setOnClickListener(abcxListener);
                gridbutton207.setOnClickListener(abxdListener);
                gridbutton208.setOnClickListener(axcdListener);
                gridbutton209.setOnClickListener(xbcdListener);
                gridbutton210.setOnClickListener(abcdListener);
                gridbutton211.setOnClickListener(he2Listener);
                gridbutton212.setOnClickListener(he3Listener);

                // This fires the first option's listener once, so the dialog opens with that
                // option active. performClick runs synchronously before the dialog is shown, so
                // all tags and listeners must be set before this line.
                gridbutton200.performClick();
            } else if (subtype1 > 2) {
                // These subtype2 checks are separate ifs, but 14, 13, 11 and 7 are distinct, so at
                // most one panel is built. Any other value leaves all five-button panels hidden,
                // with no option pre-clicked.
                if (currentOrder.subtype2 == 14) {
                    dingSelectionPanel5.setVisibility(View.VISIBLE);

                    View btnWW = dingSelectionPanel5.findViewById(2131362547);
                    View btnQW = dingSelectionPanel5.findViewById(2131362538);
                    View btnBW = dingSelectionPanel5.findViewById(2131362540);
                    View btnYiJiaHao = dingSelectionPanel5.findViewById(2131362545);
                    View btnHeZhi = dingSelectionPanel5.findViewById(2131362542);

                    cellViews.add(btnWW);
                    cellViews.add(btnQW);
                    cellViews.add(btnBW);
                    cellViews.add(btnYiJiaHao);
                    cellViews.add(btnHeZhi);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }
                    btnWW.setTag(2131363625,"xbcx");
                    btnQW.setTag(2131363625,"abxx");
                    btnBW.setTag(2131363625,"axcx");
                    ((Button) btnYiJiaHao).setText(this.activity.getString(2131756183));
                    btnYiJiaHao.setTag(2131363625, "abcx");
                    btnYiJiaHao.setOnClickListener(abcxListener);
                    btnHeZhi.setTag(2131363625,"he2");

                    btnWW.setTag(2131363628,selectionState);
                    btnQW.setTag(2131363628,selectionState);
                    btnBW.setTag(2131363628,selectionState);
                    btnYiJiaHao.setTag(2131363628,selectionState);
                    btnHeZhi.setTag(2131363628,selectionState);

                    btnWW.setOnClickListener(xbcxListener);
                    btnQW.setOnClickListener(abxxListener);
                    btnBW.setOnClickListener(axcxListener);
                    btnHeZhi.setOnClickListener(he2Listener);

                    btnWW.performClick();
                }
                if (this.order.subtype2 == 13) {
                    dingSelectionPanel4.setVisibility(View.VISIBLE);

                    View btnAH = dingSelectionPanel4.findViewById(2131362541);
                    View btnBH = dingSelectionPanel4.findViewById(2131362538);
                    View btnCH = dingSelectionPanel4.findViewById(2131362548);
                    View btnYJH = dingSelectionPanel4.findViewById(2131362545);
                    View btnZXHZ = dingSelectionPanel4.findViewById(2131362542);

                    cellViews.add(btnAH);
                    cellViews.add(btnBH);
                    cellViews.add(btnCH);
                    cellViews.add(btnYJH);
                    cellViews.add(btnZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnAH.setTag(2131363625,"axxd");
                    btnBH.setTag(2131363625,"abxx");
                    btnCH.setTag(2131363625,"xbxd");
                    ((Button) btnYJH).setText(this.activity.getString(2131756184));
                    btnYJH.setTag(2131363625,"abxd");
                    btnYJH.setOnClickListener(abxdListener);
                    btnZXHZ.setTag(2131363625,"he2");

                    btnAH.setTag(2131363628,selectionState);
                    btnBH.setTag(2131363628,selectionState);
                    btnCH.setTag(2131363628,selectionState);
                    btnYJH.setTag(2131363628,selectionState);
                    btnZXHZ.setTag(2131363628,selectionState);

                    btnAH.setOnClickListener(axxdListener);
                    btnBH.setOnClickListener(abxxListener);
                    btnCH.setOnClickListener(xbxdListener);
                    btnZXHZ.setOnClickListener(he2Listener);

                    btnAH.performClick();
                }
                if (this.order.subtype2 == 11) {
                    dingSelectionPanel3.setVisibility(View.VISIBLE);

                    View btnIAH = dingSelectionPanel3.findViewById(2131362541);
                    View btnIBW = dingSelectionPanel3.findViewById(2131362540);
                    View btnICW = dingSelectionPanel3.findViewById(2131362549);
                    View btnIYJH = dingSelectionPanel3.findViewById(2131362545);
                    View btnIZXHZ = dingSelectionPanel3.findViewById(2131362542);

                    cellViews.add(btnIAH);
                    cellViews.add(btnIBW);
                    cellViews.add(btnICW);
                    cellViews.add(btnIYJH);
                    cellViews.add(btnIZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnIAH.setTag(2131363625,"axxd");
                    btnIBW.setTag(2131363625,"axcx");
                    btnICW.setTag(2131363625,"xxcd");
                    ((Button) btnIYJH).setText(this.activity.getString(2131756186));
                    btnIYJH.setTag(2131363625,"axcd");
                    btnIYJH.setOnClickListener(axcdListener);
                    btnIZXHZ.setTag(2131363625,"he2");

                    btnIAH.setTag(2131363628,selectionState);
                    btnIBW.setTag(2131363628,selectionState);
                    btnICW.setTag(2131363628,selectionState);
                    btnIYJH.setTag(2131363628,selectionState);
                    btnIZXHZ.setTag(2131363628,selectionState);

                    btnIAH.setOnClickListener(axxdListener);
                    btnIBW.setOnClickListener(axcxListener);
                    btnICW.setOnClickListener(xxcdListener);
                    btnIZXHZ.setOnClickListener(he2Listener);

                    btnIAH.performClick();
                }
                if (this.order.subtype2 == 7) {
                    dingSelectionPanel2.setVisibility(View.VISIBLE);

                    View btnWAH = dingSelectionPanel2.findViewById(2131362547);
                    View btnWBW = dingSelectionPanel2.findViewById(2131362548);
                    View btnWCW = dingSelectionPanel2.findViewById(2131362549);
                    View btnWYJH = dingSelectionPanel2.findViewById(2131362545);
                    View btnWZXHZ = dingSelectionPanel2.findViewById(2131362542);

                    cellViews.add(btnWAH);
                    cellViews.add(btnWBW);
                    cellViews.add(btnWCW);
                    cellViews.add(btnWYJH);
                    cellViews.add(btnWZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnWAH.setTag(2131363625,"xbcx");
                    btnWBW.setTag(2131363625,"xbxd");
                    btnWCW.setTag(2131363625,"xxcd");
                    ((Button) btnWYJH).setText(this.activity.getString(2131756189));
                    btnWYJH.setTag(2131363625, "xbcd");
                    btnWYJH.setOnClickListener(xbcdListener);
                    btnWZXHZ.setTag(2131363625,"he2");

                    btnWAH.setTag(2131363628,selectionState);
                    btnWBW.setTag(2131363628,selectionState);
                    btnWCW.setTag(2131363628,selectionState);
                    btnWYJH.setTag(2131363628,selectionState);
                    btnWZXHZ.setTag(2131363628,selectionState);

                    btnWAH.setOnClickListener(xbcxListener);
                    btnWBW.setOnClickListener(xbxdListener);
                    btnWCW.setOnClickListener(xxcdListener);
                    btnWZXHZ.setOnClickListener(he2Listener);

                    btnWAH.performClick();
                }
            } else {
                // plain number grid: only 0-18 are shown, restored from the saved selection
                rootView.findViewById(2131363545).setVisibility(View.GONE);
                // clone() gives an independent shallow copy, and Integer elements cannot change.
                // From here on, toggles change only this copy. Both selectionState.set2
                // and the caller's set stay as they were. The cast is unchecked because clone()
                // returns Object.
                this.selectedNumbers = (HashSet<Integer>) selectionState.set2.clone();

                // Cells 0 to 18 are restored from the copy, so each cell's look matches its
                // membership before the first click. A stored number above 18 stays in the set but
                // has no visible cell.
                for (int i = 0; i <= 18; i++) {
                    grids[i].setVisibility(View.VISIBLE);
                    if (this.selectedNumbers.contains(i)) {
                        grids[i].setBackgroundResource(2131231094);
                        grids[i].setTextColor(selectedTextColor);
                    } else {
                        grids[i].setBackgroundResource(2131231092);
                        grids[i].setTextColor(normalTextColor);
                    }
                }

                // INVISIBLE rather than GONE keeps the space of cells 19 to 36, so the visible
                // cells 0 to 18 stay where the layout puts them. Invisible views receive no touch
                // events, even though the final loop also gives them the click listener.
                for (int i = 19; i <= 36; i++) {
                    grids[i].setVisibility(View.INVISIBLE);
                }
                // sortMode 2 checks 2131363397. The value 1, and every other value including 0,
                // checks 2131362893. The group's tag is set to the checked button view each time,
                // so keep tag and check() in step when adding a mode.
                int funcIndex = selectionState.choice2;
                final RadioGroup radios1 = (RadioGroup) rootView.findViewById(2131363187);
                if (funcIndex == 1) {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                } else if (funcIndex == 2) {
                    radios1.check(2131363397);
                    radios1.setTag(rootView.findViewById(2131363397));
                } else {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                }
                // For the plain grid, these replace applyListener and clearListener set earlier. A
                // view keeps only its last OnClickListener. The panel branches keep the earlier
                // listeners, and the tag 2131363628 on both buttons stays set either way.
                selectAllers.setOnClickListener(gridApplyListener);
                discardAllers.setOnClickListener(gridClearListener);
            }

        }

        // XIAN above 3 offers three buttons: he2, he3 and abcd. At exactly 3 it uses the same
        // panel with the third button hidden. Lower values show the plain number grid, set up as
        // in DING.
        if ("XIAN".equals(this.order.type)){
            int subtype1 = this.order.subtype1;
            if (subtype1 > 3) {
                xianSelectionPanel.setVisibility(View.VISIBLE);

                View btnHeziXian31 = xianSelectionPanel.findViewById(2131362542);
                View btnHeziXian32 = xianSelectionPanel.findViewById(2131362543);
                View btnHeziXian33 = xianSelectionPanel.findViewById(2131362544);

                cellViews.add(btnHeziXian31);
                cellViews.add(btnHeziXian32);
                cellViews.add(btnHeziXian33);

                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                btnHeziXian31.setTag(2131363625,"he2");
                btnHeziXian32.setTag(2131363625,"he3");
                btnHeziXian33.setTag(2131363625,"abcd");

                btnHeziXian31.setTag(2131363628,selectionState);
                btnHeziXian32.setTag(2131363628,selectionState);
                btnHeziXian33.setTag(2131363628,selectionState);

                btnHeziXian31.setOnClickListener(he2Listener);
                btnHeziXian32.setOnClickListener(he3Listener);
                btnHeziXian33.setOnClickListener(abcdListener);

                btnHeziXian31.performClick();
            } else if (subtype1 > 2) {
                xianSelectionPanel.setVisibility(View.VISIBLE);

                View btnHeziXian = xianSelectionPanel.findViewById(2131362542);
                View btnHeziXian2 = xianSelectionPanel.findViewById(2131362543);
                // The hidden third button gets no tags or listener in this branch, so only he2 and
                // he3 can be chosen.
                xianSelectionPanel.findViewById(2131362544).setVisibility(View.GONE);

                cellViews.add(btnHeziXian);
                cellViews.add(btnHeziXian2);

                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                btnHeziXian.setTag(2131363625,"he2");
                btnHeziXian2.setTag(2131363625,"he3");

                btnHeziXian.setTag(2131363628,selectionState);
                btnHeziXian2.setTag(2131363628,selectionState);

                btnHeziXian.setOnClickListener(he2Listener);
                btnHeziXian2.setOnClickListener(he3Listener);

                btnHeziXian.performClick();
            } else {
                // Same plain-grid setup as in DING, using the same number range, colour pairs and
                // sortMode mapping.
                rootView.findViewById(2131363545).setVisibility(View.GONE);
                this.selectedNumbers = (HashSet<Integer>)selectionState.set2.clone();

                for (int i = 0; i <= 18; i++) {
                    grids[i].setVisibility(View.VISIBLE);
                    if (this.selectedNumbers.contains(i)) {
                        grids[i].setBackgroundResource(2131231094);
                        grids[i].setTextColor(selectedTextColor);
                    } else {
                        grids[i].setBackgroundResource(2131231092);
                        grids[i].setTextColor(normalTextColor);
                    }
                }

                for (int i = 19; i <= 36; i++) {
                    grids[i].setVisibility(View.INVISIBLE);
                }

                int funcIndex = selectionState.choice2;
                final RadioGroup radios1 = (RadioGroup) rootView.findViewById(2131363187);
                if (funcIndex == 1) {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                } else if (funcIndex == 2) {
                    radios1.check(2131363397);
                    radios1.setTag(rootView.findViewById(2131363397));
                } else {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                }
                selectAllers.setOnClickListener(gridApplyListener);
                discardAllers.setOnClickListener(gridClearListener);
            }

        }

        // DAO reuses DING's panels, position codes and listeners unchanged. The two blocks are
        // identical and must be edited together to stay alike.
        if ( "DAO".equals(this.order.type)){
            NumberFilterStrategy currentOrder = this.order;
            int subtype1 = currentOrder.subtype1;
            if (subtype1 > 3) {
                dingSelectionPanel.setVisibility(View.VISIBLE);

                final View gridbutton200 = dingSelectionPanel.findViewById(2131362541);
                final View gridbutton201 = dingSelectionPanel.findViewById(2131362547);
                final View gridbutton202 = dingSelectionPanel.findViewById(2131362538);
                final View gridbutton203 = dingSelectionPanel.findViewById(2131362540);
                final View gridbutton204 = dingSelectionPanel.findViewById(2131362548);
                final View gridbutton205 = dingSelectionPanel.findViewById(2131362549);
                final View gridbutton206 = dingSelectionPanel.findViewById(2131362536);
                final View gridbutton207 = dingSelectionPanel.findViewById(2131362537);
                final View gridbutton208 = dingSelectionPanel.findViewById(2131362539);
                final View gridbutton209 = dingSelectionPanel.findViewById(2131362546);
                final View gridbutton210 = dingSelectionPanel.findViewById(2131362535);
                final View gridbutton211 = dingSelectionPanel.findViewById(2131362542);
                final View gridbutton212 = dingSelectionPanel.findViewById(2131362543);

                cellViews.add(gridbutton200);
                cellViews.add(gridbutton201);
                cellViews.add(gridbutton202);
                cellViews.add(gridbutton203);
                cellViews.add(gridbutton204);
                cellViews.add(gridbutton205);
                cellViews.add(gridbutton206);
                cellViews.add(gridbutton207);
                cellViews.add(gridbutton208);
                cellViews.add(gridbutton209);
                cellViews.add(gridbutton210);
                cellViews.add(gridbutton211);
                cellViews.add(gridbutton212);


                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                gridbutton200.setTag(2131363625,"axxd");
                gridbutton201.setTag(2131363625,"xbcx");
                gridbutton202.setTag(2131363625,"abxx");
                gridbutton203.setTag(2131363625,"axcx");
                gridbutton204.setTag(2131363625,"xbxd");
                gridbutton205.setTag(2131363625,"xxcd");
                gridbutton206.setTag(2131363625,"abcx");
                gridbutton207.setTag(2131363625,"abxd");
                gridbutton208.setTag(2131363625,"axcd");
                gridbutton209.setTag(2131363625,"xbcd");
                gridbutton210.setTag(2131363625,"abcd");
                gridbutton211.setTag(2131363625,"he2");
                gridbutton212.setTag(2131363625,"he3");

                gridbutton200.setTag(2131363628,selectionState);
                gridbutton201.setTag(2131363628,selectionState);
                gridbutton202.setTag(2131363628,selectionState);
                gridbutton203.setTag(2131363628,selectionState);
                gridbutton204.setTag(2131363628,selectionState);
                gridbutton205.setTag(2131363628,selectionState);
                gridbutton206.setTag(2131363628,selectionState);
                gridbutton207.setTag(2131363628,selectionState);
                gridbutton208.setTag(2131363628,selectionState);
                gridbutton209.setTag(2131363628,selectionState);
                gridbutton210.setTag(2131363628,selectionState);
                gridbutton211.setTag(2131363628,selectionState);
                gridbutton212.setTag(2131363628,selectionState);

                gridbutton200.setOnClickListener(axxdListener);
                gridbutton201.setOnClickListener(xbcxListener);
                gridbutton202.setOnClickListener(abxxListener);
                gridbutton203.setOnClickListener(axcxListener);
                gridbutton204.setOnClickListener(xbxdListener);
                gridbutton205.setOnClickListener(xxcdListener);
                gridbutton206.setOnClickListener(abcxListener);
                gridbutton207.setOnClickListener(abxdListener);
                gridbutton208.setOnClickListener(axcdListener);
                gridbutton209.setOnClickListener(xbcdListener);
                gridbutton210.setOnClickListener(abcdListener);
                gridbutton211.setOnClickListener(he2Listener);
                gridbutton212.setOnClickListener(he3Listener);

                gridbutton200.performClick();
            } else if (subtype1 > 2) {
                if (currentOrder.subtype2 == 14) {
                    dingSelectionPanel5.setVisibility(View.VISIBLE);

                    View btnWW = dingSelectionPanel5.findViewById(2131362547);
                    View btnQW = dingSelectionPanel5.findViewById(2131362538);
                    View btnBW = dingSelectionPanel5.findViewById(2131362540);
                    View btnYiJiaHao = dingSelectionPanel5.findViewById(2131362545);
                    View btnHeZhi = dingSelectionPanel5.findViewById(2131362542);

                    cellViews.add(btnWW);
                    cellViews.add(btnQW);
                    cellViews.add(btnBW);
                    cellViews.add(btnYiJiaHao);
                    cellViews.add(btnHeZhi);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }
                    btnWW.setTag(2131363625,"xbcx");
                    btnQW.setTag(2131363625,"abxx");
                    btnBW.setTag(2131363625,"axcx");
                    ((Button) btnYiJiaHao).setText(this.activity.getString(2131756183));
                    btnYiJiaHao.setTag(2131363625, "abcx");
                    btnYiJiaHao.setOnClickListener(abcxListener);
                    btnHeZhi.setTag(2131363625,"he2");

                    btnWW.setTag(2131363628,selectionState);
                    btnQW.setTag(2131363628,selectionState);
                    btnBW.setTag(2131363628,selectionState);
                    btnYiJiaHao.setTag(2131363628,selectionState);
                    btnHeZhi.setTag(2131363628,selectionState);

                    btnWW.setOnClickListener(xbcxListener);
                    btnQW.setOnClickListener(abxxListener);
                    btnBW.setOnClickListener(axcxListener);
                    btnHeZhi.setOnClickListener(he2Listener);

                    btnWW.performClick();
                }
                if (this.order.subtype2 == 13) {
                    dingSelectionPanel4.setVisibility(View.VISIBLE);

                    View btnAH = dingSelectionPanel4.findViewById(2131362541);
                    View btnBH = dingSelectionPanel4.findViewById(2131362538);
                    View btnCH = dingSelectionPanel4.findViewById(2131362548);
                    View btnYJH = dingSelectionPanel4.findViewById(2131362545);
                    View btnZXHZ = dingSelectionPanel4.findViewById(2131362542);

                    cellViews.add(btnAH);
                    cellViews.add(btnBH);
                    cellViews.add(btnCH);
                    cellViews.add(btnYJH);
                    cellViews.add(btnZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnAH.setTag(2131363625,"axxd");
                    btnBH.setTag(2131363625,"abxx");
                    btnCH.setTag(2131363625,"xbxd");
                    ((Button) btnYJH).setText(this.activity.getString(2131756184));
                    btnYJH.setTag(2131363625,"abxd");
                    btnYJH.setOnClickListener(abxdListener);
                    btnZXHZ.setTag(2131363625,"he2");

                    btnAH.setTag(2131363628,selectionState);
                    btnBH.setTag(2131363628,selectionState);
                    btnCH.setTag(2131363628,selectionState);
                    btnYJH.setTag(2131363628,selectionState);
                    btnZXHZ.setTag(2131363628,selectionState);

                    btnAH.setOnClickListener(axxdListener);
                    btnBH.setOnClickListener(abxxListener);
                    btnCH.setOnClickListener(xbxdListener);
                    btnZXHZ.setOnClickListener(he2Listener);

                    btnAH.performClick();
                }
                if (this.order.subtype2 == 11) {
                    dingSelectionPanel3.setVisibility(View.VISIBLE);

                    View btnIAH = dingSelectionPanel3.findViewById(2131362541);
                    View btnIBW = dingSelectionPanel3.findViewById(2131362540);
                    View btnICW = dingSelectionPanel3.findViewById(2131362549);
                    View btnIYJH = dingSelectionPanel3.findViewById(2131362545);
                    View btnIZXHZ = dingSelectionPanel3.findViewById(2131362542);

                    cellViews.add(btnIAH);
                    cellViews.add(btnIBW);
                    cellViews.add(btnICW);
                    cellViews.add(btnIYJH);
                    cellViews.add(btnIZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnIAH.setTag(2131363625,"axxd");
                    btnIBW.setTag(2131363625,"axcx");
                    btnICW.setTag(2131363625,"xxcd");
                    ((Button) btnIYJH).setText(this.activity.getString(2131756186));
                    btnIYJH.setTag(2131363625,"axcd");
                    btnIYJH.setOnClickListener(axcdListener);
                    btnIZXHZ.setTag(2131363625,"he2");

                    btnIAH.setTag(2131363628,selectionState);
                    btnIBW.setTag(2131363628,selectionState);
                    btnICW.setTag(2131363628,selectionState);
                    btnIYJH.setTag(2131363628,selectionState);
                    btnIZXHZ.setTag(2131363628,selectionState);

                    btnIAH.setOnClickListener(axxdListener);
                    btnIBW.setOnClickListener(axcxListener);
                    btnICW.setOnClickListener(xxcdListener);
                    btnIZXHZ.setOnClickListener(he2Listener);

                    btnIAH.performClick();
                }
                if (this.order.subtype2 == 7) {
                    dingSelectionPanel2.setVisibility(View.VISIBLE);

                    View btnWAH = dingSelectionPanel2.findViewById(2131362547);
                    View btnWBW = dingSelectionPanel2.findViewById(2131362548);
                    View btnWCW = dingSelectionPanel2.findViewById(2131362549);
                    View btnWYJH = dingSelectionPanel2.findViewById(2131362545);
                    View btnWZXHZ = dingSelectionPanel2.findViewById(2131362542);

                    cellViews.add(btnWAH);
                    cellViews.add(btnWBW);
                    cellViews.add(btnWCW);
                    cellViews.add(btnWYJH);
                    cellViews.add(btnWZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnWAH.setTag(2131363625,"xbcx");
                    btnWBW.setTag(2131363625,"xbxd");
                    btnWCW.setTag(2131363625,"xxcd");
                    ((Button) btnWYJH).setText(this.activity.getString(2131756189));
                    btnWYJH.setTag(2131363625, "xbcd");
                    btnWYJH.setOnClickListener(xbcdListener);
                    btnWZXHZ.setTag(2131363625,"he2");

                    btnWAH.setTag(2131363628,selectionState);
                    btnWBW.setTag(2131363628,selectionState);
                    btnWCW.setTag(2131363628,selectionState);
                    btnWYJH.setTag(2131363628,selectionState);
                    btnWZXHZ.setTag(2131363628,selectionState);

                    btnWAH.setOnClickListener(xbcxListener);
                    btnWBW.setOnClickListener(xbxdListener);
                    btnWCW.setOnClickListener(xxcdListener);
                    btnWZXHZ.setOnClickListener(he2Listener);

                    btnWAH.performClick();
                }
            } else {
                rootView.findViewById(2131363545).setVisibility(View.GONE);
                this.selectedNumbers = (HashSet<Integer>)selectionState.set2.clone();

                for (int i = 0; i <= 18; i++) {
                    grids[i].setVisibility(View.VISIBLE);
                    if (this.selectedNumbers.contains(i)) {
                        grids[i].setBackgroundResource(2131231094);
                        grids[i].setTextColor(selectedTextColor);
                    } else {
                        grids[i].setBackgroundResource(2131231092);
                        grids[i].setTextColor(normalTextColor);
                    }
                }

                for (int i = 19; i <= 36; i++) {
                    grids[i].setVisibility(View.INVISIBLE);
                }

                int funcIndex = selectionState.choice2;
                final RadioGroup radios1 = (RadioGroup) rootView.findViewById(2131363187);
                if (funcIndex == 1) {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                } else if (funcIndex == 2) {
                    radios1.check(2131363397);
                    radios1.setTag(rootView.findViewById(2131363397));
                } else {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                }
                selectAllers.setOnClickListener(gridApplyListener);
                discardAllers.setOnClickListener(gridClearListener);
            }

        }

        // HE ignores subtype1 and subtype2 and always shows the full 13-option panel. The last two
        // buttons take their labels from string resources.
        if ( "HE".equals(this.order.type)){
            heSelectionPanel.setVisibility(View.VISIBLE);

            final View iazx= heSelectionPanel.findViewById(2131362541);
            final View ibzx= heSelectionPanel.findViewById(2131362547);
            final View iczx= heSelectionPanel.findViewById(2131362538);
            final View idzx= heSelectionPanel.findViewById(2131362540);
            final View iezx= heSelectionPanel.findViewById(2131362548);
            final View iabzx= heSelectionPanel.findViewById(2131362549);
            final View iacyx= heSelectionPanel.findViewById(2131362536);
            final View iadzx= heSelectionPanel.findViewById(2131362537);
            final View ibczx= heSelectionPanel.findViewById(2131362539);
            final View ibdzx= heSelectionPanel.findViewById(2131362546);
            final View icdzx= heSelectionPanel.findViewById(2131362535);
            final Button isanxing= (Button)heSelectionPanel.findViewById(2131362542);
            final Button isixing= (Button)heSelectionPanel.findViewById(2131362543);

            cellViews.add(iazx);
            cellViews.add(ibzx);
            cellViews.add(iczx);
            cellViews.add(idzx);
            cellViews.add(iezx);
            cellViews.add(iabzx);
            cellViews.add(iacyx);
            cellViews.add(iadzx);
            cellViews.add(ibczx);
            cellViews.add(ibdzx);
            cellViews.add(icdzx);
            cellViews.add(isanxing);
            cellViews.add(isixing);


            for (int m= 0 ; m< cellViews.size() ;m++){
                View cell = cellViews.get(m);
                cell.setTag(rootView);
            }


            iazx.setTag(2131363625,"axxd");
            ibzx.setTag(2131363625,"xbcx");
            iczx.setTag(2131363625,"abxx");
            idzx.setTag(2131363625, "axcx");
            iezx.setTag(2131363625,"xbxd");
            iabzx.setTag(2131363625,"xxcd");
            iacyx.setTag(2131363625,"abcx");
            iadzx.setTag(2131363625,"abxd");
            ibczx.setTag(2131363625,"axcd");
            ibdzx.setTag(2131363625,"xbcd");
            icdzx.setTag(2131363625,"abcd");
            isanxing.setTag(2131363625,"he2");
            isanxing.setText(2131756178);
            isixing.setTag(2131363625,"he3");
            isixing.setText(2131756180);

            iazx.setTag(2131363628,selectionState);
            ibzx.setTag(2131363628,selectionState);
            iczx.setTag(2131363628,selectionState);
            idzx.setTag(2131363628,selectionState);
            iezx.setTag(2131363628,selectionState);
            iabzx.setTag(2131363628,selectionState);
            iacyx.setTag(2131363628,selectionState);
            iadzx.setTag(2131363628,selectionState);
            ibczx.setTag(2131363628,selectionState);
            ibdzx.setTag(2131363628,selectionState);
            icdzx.setTag(2131363628,selectionState);
            isanxing.setTag(2131363628,selectionState);
            isixing.setTag(2131363628,selectionState);

            iazx.setOnClickListener(axxdListener);
            ibzx.setOnClickListener(xbcxListener);
            iczx.setOnClickListener(abxxListener);
            idzx.setOnClickListener(axcxListener);
            iezx.setOnClickListener(xbxdListener);
            iabzx.setOnClickListener(xxcdListener);
            iacyx.setOnClickListener(abcxListener);
            iadzx.setOnClickListener(abxdListener);
            ibczx.setOnClickListener(axcdListener);
            ibdzx.setOnClickListener(xbcdListener);
            icdzx.setOnClickListener(abcdListener);
            isanxing.setOnClickListener(he2Listener);
            isixing.setOnClickListener(he3Listener);

            iazx.performClick();
        }

        // This loop runs after every branch, so the grid always gets its tags and listener, even
        // when a panel is shown instead. The tag i is the number a cell adds to or removes from
        // selectedNumbers.
        for ( int i  = 0 ; i <= 36 ; i++){
            grids[i].setTag(Integer.valueOf(i));
            grids[i].setOnClickListener(cellClickListener);
        }

        // The radio group is bound in every branch, but only the plain-grid branches choose which
        // button is checked.
        bindRadioGroup((RadioGroup) rootView.findViewById(2131363187));
        // Touching outside the dialog does not dismiss it. The back key still cancels, because
        // cancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        // show() must come before setContentView. AlertDialog installs its own content when it is
        // first shown, so a content view set earlier would be replaced by the default layout.
        dialog.show();

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Element 0 of getScreenSize is used as the width, so the dialog spans the full screen
        // width. The height keeps the window's existing value.
        attributes.width= DeviceUtils.getScreenSize(this.activity)[0];

        window.setAttributes(attributes);
        window.setContentView(rootView);

        // The field is assigned only after show(). Until then it holds the previous call's dialog,
        // or null on the first call.
        this.dialog = dialog;
    }
}
