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

// Click handling for a number cell: checks the current selection for conflicts, updates the
// selected view and refreshes the number cells and the buy type choice.
// hasConflict(View) and refreshButtons() are declared elsewhere in this class.
public class NumberPickPanel {

	Activity activity;
	/**
	 * This is the text color for balls that are not in selectedNumbers.
	 */
	private int normalTextColor;
	/**
	 * This is the text color for balls that are in selectedNumbers.
	 */
	private int selectedTextColor;
	/**
	 * This is the working copy of the selected cell's numbers, replaced with a fresh clone on
	 * every switch.
	 */
	private HashSet<Integer> selectedNumbers;
	private AlertDialog dialog;
	private int gridSize ;
	/**
	 * This stays null until the first cell is chosen. After that it always holds a clicked cell,
	 * and the handler casts it to Button.
	 */
	private View selectedView = null;
	NumberFilterStrategy order;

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
									if (order.checkResults.size() > 0)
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
									PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) target
											.getTag(R.id.tagKeyAnswerstate);
									// This works on a copy, so picking numbers in the panel leaves
									// state.numbers unchanged.
									selectedNumbers = (HashSet<Integer>) state.numbers.clone();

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
									int buyType = state.buyType;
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

							if (order.checkResults.size() > 0)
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
							PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) target
									.getTag(R.id.tagKeyAnswerstate);
							selectedNumbers = (HashSet<Integer>) state.numbers.clone();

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

							int buyType = state.buyType;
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

				if (order.checkResults.size() > 0)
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
				PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) target
						.getTag(R.id.tagKeyAnswerstate);
				selectedNumbers = (HashSet<Integer>) state.numbers.clone();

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

				int buyType = state.buyType;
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

	/**
	 * This must be set to the panel's root before any cell is clicked. Every ball, radio group and
	 * button lookup goes through it, so a null here throws.
	 */
	View rootView = null;
}
