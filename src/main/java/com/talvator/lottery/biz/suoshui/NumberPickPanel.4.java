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
 * 数字投注面板
 *
 */
public class NumberPickPanel{
    /**
     * This is the item button picked last, or null before the first click. Its plain tag must be
     * the item's root view. Its R.id.odds and R.id.info tags must hold a String and a
     * PickListPage.AnswerSelectionState.
     */
    private View selectedView = null;
    /**
     * These are the text colors for highlighted and plain number cells.
     */
    private int gridSize, selectedTextColor, normalTextColor;
    /**
     * This is the working copy of the selected item's numbers. It is replaced with a fresh clone
     * on every switch.
     */
    private HashSet<Integer> selectedNumbers;
    NumberFilterStrategy order;
    Activity activity;
    private AlertDialog dialog;

    /**
     * This is the panel root holding the number cells, orderGroup, confirm_btn and add_btn. It
     * must be set before the first item click.
     */
    View rootView = null;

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
                                if (order.items.size() > 0) {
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
                                PickListPage.AnswerSelectionState tag = (PickListPage.AnswerSelectionState) view.getTag(R.id.info);

                                // HashSet.clone gives a new set holding the same Integer elements,
                                // so toggles made to selectedNumbers leave tag.numbers unchanged.
                                // The confirm and add buttons still receive tag itself, not this
                                // copy.
                                selectedNumbers = (HashSet<Integer>) tag.numbers.clone();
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
                                int group = tag.groupType;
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
                                if (order.items.size() > 0) {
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
                                PickListPage.AnswerSelectionState tag = (PickListPage.AnswerSelectionState) view.getTag(R.id.info);

                                selectedNumbers = (HashSet<Integer>) tag.numbers.clone();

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

                                int group = tag.groupType;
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
            if (order.items.size() > 0) {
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
            PickListPage.AnswerSelectionState tag = (PickListPage.AnswerSelectionState) view.getTag(R.id.info);

            selectedNumbers = (HashSet<Integer>) tag.numbers.clone();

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

            int group = tag.groupType;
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

}
