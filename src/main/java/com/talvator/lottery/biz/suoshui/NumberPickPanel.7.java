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
 * Number input panel for one label item at a time. It loads the item's saved numbers and mode into
 * the wn cells and the mode group, and points the Confirm and Save buttons at that item.
 */
public class NumberPickPanel {
    private int accentColor;
    private int normalTextColor;
    private int selectedTextColor;
    private int highlightColor;
    /**
     * Working copy of the loaded item's numbers. Each new selection replaces it with a clone, so
     * changes here do not reach the item's own set.
     */
    private HashSet<Integer> selectedNumbers;
    NumberFilterStrategy order;
    Activity activity;
    private AlertDialog dialog;
    /**
     * Label button currently loaded into the panel. It is null until the first item is picked and
     * is compared by reference.
     */
    private View selectedView = null;
    View rootView = null;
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
                        // The background depends only on whether order.selections is empty, not on
                        // v itself. Text is white in both cases.
                        if(order.selections.size()>0) {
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
                        final PickListPage.AnswerSelectionState tag = (PickListPage.AnswerSelectionState)v.getTag(R.id.ww_view_tag);
                        // Integers are immutable, so this shallow HashSet clone fully separates
                        // the two sets.
                        NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) tag.numbers.clone();//克隆另一个,避免影响tag中的原始数据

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
                        final int               mode   = tag.mode;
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
                        if(order.selections.size()>0) {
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
                        final PickListPage.AnswerSelectionState tag = (PickListPage.AnswerSelectionState)v.getTag(R.id.ww_view_tag);
                        // The previous item's working copy is discarded here.
                        NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) tag.numbers.clone();//克隆另一个,避免影响tag中的原始数据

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

                        final int               mode   = tag.mode;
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
                if(order.selections.size()>0) {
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
                final PickListPage.AnswerSelectionState tag = (PickListPage.AnswerSelectionState)v.getTag(R.id.ww_view_tag);
                // A fresh copy again, so editing the panel leaves the item's saved numbers
                // untouched.
                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) tag.numbers.clone();//克隆另一个,避免影响tag中的原始数据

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


                final int               mode   = tag.mode;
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
}
