package com.talvator.lottery.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import java.util.HashSet;

/**
 * Number grid editor for bet items. One item is open at a time, tracked by selectedView, with its
 * numbers copied into selectedNumbers for editing.
 */
public class NumberPickPanel {
    NumberFilterStrategy order;
    Activity activity;
    private AlertDialog dialog;

    private Handler handler;

    /**
     * The item button currently open in the grid. It is null until the first item is clicked.
     */
    private View selectedView = null;

    private int gridSize;
    /**
     * The working set of picked numbers for the open item. It is replaced by a fresh copy each
     * time an item is opened.
     */
    private HashSet<Integer> selectedNumbers;

    private int selectedTextColor;
    private int normalTextColor;
    View rootView = null;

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
                                    if (order.selected.size() > 0) {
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
                                    final SlotHolder.BetRecord record = (SlotHolder.BetRecord) v.getTag(R.id.bet_record);

                                    selectedNumbers = (HashSet<Integer>) record.numbers.clone();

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
                                    int curentPLayType = record.playType;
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
                                    if (order.selected.size() > 0) {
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
                                    final SlotHolder.BetRecord record = (SlotHolder.BetRecord) v.getTag(R.id.bet_record);

                                    selectedNumbers = (HashSet<Integer>) record.numbers.clone();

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
                                    int curentPLayType = record.playType;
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
                    if (order.selected.size() > 0) {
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
                    final SlotHolder.BetRecord record = (SlotHolder.BetRecord) v.getTag(R.id.bet_record);

                    // This is a working copy of the record's numbers. Grid taps change only this
                    // set, so the record stays untouched until confirmed and cancel can drop the
                    // edits. HashSet.clone is shallow, which is enough because Integer values are
                    // immutable.
                    selectedNumbers = (HashSet<Integer>) record.numbers.clone();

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
                    int curentPLayType = record.playType;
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
}
