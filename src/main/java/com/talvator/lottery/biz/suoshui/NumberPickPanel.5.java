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
 * Number picking panel. Each answer button carries its own saved state in tags, and the panel
 * edits a copy of the numbers for whichever button is selected.
 */
public class NumberPickPanel {
	View rootView = null;

	/**
	 * Starts as null, so the first click checks hasConflict(null) before any view has been
	 * selected.
	 */
	private View selectedView = null;
    /**
     * Working copy of the selected view's numbers, replaced with a fresh clone on every switch.
     */
    private HashSet<Integer> selectedNumbers;
	NumberFilterStrategy order;
	Activity activity;
	private AlertDialog dialog;
    private int normalTextColor, disabledColor, selectedTextColor;
    private int gridSize;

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
                        // The highlight drawable depends on whether order.danNumbers is empty; the
                        // text turns white in both cases.
                        if (order.danNumbers.size() > 0) {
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
                        PickListPage.AnswerSelectionState nstate = (PickListPage.AnswerSelectionState) v.getTag(2131363628);
                        // Work on a copy so that toggling numbers in the panel leaves
                        // nstate.numbers unchanged until it is committed; the copy is shallow, but
                        // the elements are immutable Integers.
                        selectedNumbers = (HashSet<Integer>) nstate.numbers.clone();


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
                        int previousModeNumber = nstate.mode;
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
                        if (order.danNumbers.size() > 0) {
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
                        PickListPage.AnswerSelectionState nstate = (PickListPage.AnswerSelectionState) v.getTag(2131363628);
                        selectedNumbers = (HashSet<Integer>) nstate.numbers.clone();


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
                        int previousModeNumber = nstate.mode;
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

                if (order.danNumbers.size() > 0) {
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
                PickListPage.AnswerSelectionState nstate = (PickListPage.AnswerSelectionState) v.getTag(2131363628);
                selectedNumbers = (HashSet<Integer>) nstate.numbers.clone();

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
                int previousModeNumber = nstate.mode;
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
}
