package com.talvator.lottery.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.lottery.bean.NumberFilterStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Number panel that shows one cell at a time as selected and edits a private copy of that cell's
 * number set. cellClickListener3 switches the selection from one cell to another.
 */
public class NumberPickPanel {

	private int gridSize;

	// 号码的普通字体颜色
	private int normalTextColor;

	// 选中的号码彩色字体
	private int selectedTextColor;

	private ArrayList<View> cellViews;

	// 选中的号码
	private HashSet<Integer> selectedNumbers;

	/**
	 * Only its filters list is read here: a non-empty list picks a different background for the
	 * selected cell.
	 */
	NumberFilterStrategy order;

	Activity activity;

	// 对话框
	private AlertDialog dialog;

	/**
	 * Starts as null, so the first click passes null to hasConflict. Cells are compared by
	 * identity, never by content.
	 */
	private View selectedView = null;

	// click listener

	// 选号面板
	View rootView = null;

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
						if (order.filters.size() > 0) {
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
						final NumberSelection.AnswerSelectionState selectState = (NumberSelection.AnswerSelectionState) view.getTag(2131363628);

						// 获取选号box
						selectedNumbers = (HashSet<Integer>) selectState.numbers.clone();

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
						for (int number = 0; number <= 27; number++) {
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
						for (int i = 28; i <= 36; i++) {
							textViews[i].setVisibility(View.INVISIBLE);
						}

						// pickType 1 and every value other than 2 check the same radio button. The
						// group's tag is set to the checked button view, so the tag always matches
						// the checked state after a switch.
						int zhushiShiypte = selectState.pickType;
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

						if (order.filters.size() > 0) {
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
						final NumberSelection.AnswerSelectionState selectState = (NumberSelection.AnswerSelectionState) view.getTag(2131363628);

						// 获取选号box
						selectedNumbers = (HashSet<Integer>) selectState.numbers.clone();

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
						for (int number = 0; number <= 27; number++) {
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
						for (int i = 28; i <= 36; i++) {
							textViews[i].setVisibility(View.INVISIBLE);
						}

						int zhushiShiypte = selectState.pickType;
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

				if (order.filters.size() > 0) {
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
				final NumberSelection.AnswerSelectionState selectState = (NumberSelection.AnswerSelectionState) view.getTag(2131363628);

				// 获取选号box
				selectedNumbers = (HashSet<Integer>) selectState.numbers.clone();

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
				for (int number = 0; number <= 27; number++) {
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
				for (int i = 28; i <= 36; i++) {
					textViews[i].setVisibility(View.INVISIBLE);
				}

				int zhushiShiypte = selectState.pickType;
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

}
