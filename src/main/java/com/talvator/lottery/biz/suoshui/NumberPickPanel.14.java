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
 * Number-picking panel in which each item button carries its own saved numbers and suit type.
 * Clicking an item loads that state into one shared grid of number views and one shared suit radio
 * group.
 */
public class NumberPickPanel {

    Activity activity;
    /**
     * Only the size of items is read here, to pick the selected item's background.
     */
    NumberFilterStrategy order;

    private AlertDialog dialog;
    /**
     * The working copy of the numbers for the selected item. It is replaced by a fresh clone on
     * every item switch.
     */
    private HashSet<Integer> selectedNumbers;

    /**
     * Null until the first item is clicked. hasConflict is called with this value, so it also sees
     * null on the first click.
     */
    private View selectedView = null;

    private int gridSize;
    private int normalTextColor;
    private int selectedTextColor;

    /**
     * Must point to the inflated panel before any item is clicked, because every view lookup in
     * the listener goes through it.
     */
    View rootView = null;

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
                                if (order.items.size() > 0) {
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

                                SelectionModel.AnswerSelectionState nn = (SelectionModel.AnswerSelectionState) v
                                        .getTag(R.id.tag_original_order_strategy);

                                // This is a separate copy, so grid edits leave nn.numbers
                                // unchanged.
                                selectedNumbers = (HashSet<Integer>) nn.numbers.clone();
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
                                int mmm = nn.suitType;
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
                                if (order.items.size() > 0) {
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

                                SelectionModel.AnswerSelectionState nn = (SelectionModel.AnswerSelectionState) v
                                        .getTag(R.id.tag_original_order_strategy);

                                // This is a separate copy, so grid edits leave nn.numbers
                                // unchanged.
                                selectedNumbers = (HashSet<Integer>) nn.numbers.clone();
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
                                int mmm = nn.suitType;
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
                if (order.items.size() > 0) {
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

                SelectionModel.AnswerSelectionState nn = (SelectionModel.AnswerSelectionState) v
                        .getTag(R.id.tag_original_order_strategy);

                // HashSet.clone copies the set itself, and the Integer elements are immutable.
                // Changes made in the panel therefore do not reach nn.numbers until something
                // writes them back. nn.numbers must be non-null, or this line throws.
                selectedNumbers = (HashSet<Integer>) nn.numbers.clone();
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
                int mmm = nn.suitType;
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
}
