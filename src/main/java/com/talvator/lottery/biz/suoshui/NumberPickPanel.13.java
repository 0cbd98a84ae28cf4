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

// Panel for picking numbers.
public class NumberPickPanel {
    /**
     * Working copy of the selected cell's numbers. It is replaced with a new clone on every cell
     * switch.
     */
    private HashSet<Integer> selectedNumbers;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * Null until the first cell is chosen. It is compared by reference with the clicked view to
     * detect repeat taps.
     */
    private View selectedView = null;
    View rootView = null;
    Activity activity;
    private int gridSize;
    /**
     * Its entries list decides which background the selected cell gets.
     */
    NumberFilterStrategy order;
    private AlertDialog dialog;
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
                                if (order.entries.size() > 0)  {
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
                                PickListPage.AnswerSelectionState ans = (PickListPage.AnswerSelectionState) view
                                        .getTag(R.id.cell_item);
                                // The set is cloned, so toggling numbers in the grid changes only
                                // this working copy. ans.numbers keeps its stored contents until
                                // something writes back to it. Integer elements cannot change, so
                                // the shallow clone is fully independent.
                                selectedNumbers = (HashSet<Integer>) ans.numbers.clone();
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
                                int type = ans.type;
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
                                if (order.entries.size() > 0)  {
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
                                PickListPage.AnswerSelectionState ans = (PickListPage.AnswerSelectionState) view
                                        .getTag(R.id.cell_item);
                                // Working copy again, so grid edits leave ans.numbers unchanged.
                                selectedNumbers = (HashSet<Integer>) ans.numbers.clone();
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
                                int type = ans.type;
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
            // The background depends on whether order.entries is empty. The text is white in both
            // cases, so only the drawable differs.
            if (order.entries.size() > 0) {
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
            PickListPage.AnswerSelectionState ans = (PickListPage.AnswerSelectionState) view
                    .getTag(R.id.cell_item);
            // Working copy, so grid edits leave the cell's stored ans.numbers unchanged.
            selectedNumbers = (HashSet<Integer>) ans.numbers.clone();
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
            int type = ans.type;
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
}
