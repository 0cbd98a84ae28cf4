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
 * Panel that edits the numbers and mode of one record at a time. selectedView is the cell being
 * edited, and selectedNumbers is a working copy of its record's numbers.
 */
public class NumberPickPanel {
    Activity activity;
    View rootView = null;

    private int gridSize;
    private HashSet<Integer> selectedNumbers;
    private View selectedView = null;
    private int normalTextColor, selectedTextColor, borderColor;
    private AlertDialog dialog;
    NumberFilterStrategy order;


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
                                // The tag_value tag must hold a SlotHolder.BetRecord and tag_name
                                // a String, or these casts throw ClassCastException.
                                final SlotHolder.BetRecord record = (SlotHolder.BetRecord) v.getTag(R.id.tag_value);
                                // clone gives the panel its own set, so picking and unpicking
                                // numbers does not change record.numbers. Integer elements are
                                // immutable, so a shallow copy is enough.
                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) record.numbers.clone();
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
                                int mode = record.mode;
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
                                final SlotHolder.BetRecord record = (SlotHolder.BetRecord) v.getTag(R.id.tag_value);
                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) record.numbers.clone();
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
                                int mode = record.mode;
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
            final SlotHolder.BetRecord record = (SlotHolder.BetRecord) v.getTag(R.id.tag_value);
            NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) record.numbers.clone();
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
            int mode = record.mode;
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
}
