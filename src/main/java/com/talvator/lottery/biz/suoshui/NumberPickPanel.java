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
			String tipInfo = (String) v.getTag(R.id.tag_list);
			FilterSelection.AnswerSelectionState state = (FilterSelection.AnswerSelectionState) v
					.getTag(R.id.tag_position);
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
			// The flag is read before it is recomputed below, and the toast follows this older
			// value, not the new one. The unselected tip appears only when no option was filtered
			// before this confirm and no number is picked now. Every other case shows the same
			// filter message.
			boolean hasFilterHeshu = order.hasFilterHeshu;
			if (size > 0) {
				order.hasFilterHeshu = true;
			} else {
				order.hasFilterHeshu = false;
			}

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
			String tipInfo = (String) v.getTag(R.id.tag_list);
			FilterSelection.AnswerSelectionState state = (FilterSelection.AnswerSelectionState) v
					.getTag(R.id.tag_position);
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

}
