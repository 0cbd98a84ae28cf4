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
 * Seat picker panel. A click on a seat button loads that seat's saved numbers and mode into the
 * shared number grid and the OK and cancel buttons.
 */
public class NumberPickPanel {
    private int position;

    NumberFilterStrategy order;
    Activity activity;
    View rootView = null;

    private AlertDialog dialog;

    /**
     * Last seat button picked. It is null until the first click and is compared by reference, so
     * only that exact view counts as a repeat click.
     */
    private View selectedView = null;
    /**
     * Working copy of the picked seat's numbers. The grid highlights are drawn from this set, not
     * from the seat's own state.
     */
    private HashSet<Integer> selectedNumbers;

    private int normalTextColor;
    private int selectedTextColor;

    /**
     * The same selection steps appear in both dialog callbacks and in the direct path below. A
     * change to one copy must be made in all three, or the grid will differ depending on how the
     * seat was reached.
     */
    View.OnClickListener seatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (selectedView == v) //防止连续点击一个图标
                return;

            // The check runs on the seat being left, not on v. While the dialog is open nothing
            // changes; the switch to v happens only inside one of its two button callbacks.
            if (hasConflict(selectedView)) { //有冲突信息弹出选择
                DialogUtils.showResTwoButtonDialog(activity, R.string.title_notice, R.string.view_pick_list_pick_order_error_msg, R.string.btn_commit
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Commit path: press OK for the old seat first. Until the end of
                                // this callback, OK's key_tag and key_state still point at the
                                // previous seat. Moving this after the tag updates below would
                                // commit the new seat instead.
                                Button btn = (Button) rootView.findViewById(R.id.btn_ok);
                                // performClick runs OK's click handler on this thread before the
                                // seat switches.
                                btn.performClick();
                                refreshButtons();
                                selectedView = v;
                                if (order.items.size() > 0) {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                } else {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_last_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                }
                                // The plain tag of a seat button must be a View that contains
                                // mTvTroopName. Any other tag fails the cast.
                                TextView tvTroopName = (TextView) ((View) v.getTag()).findViewById(R.id.mTvTroopName);
                                tvTroopName.setVisibility(View.VISIBLE);
                                tvTroopName.setText(activity.getString(R.string.suoshui_mode_selected));
                                // Each seat button must carry a String under key_tag and an
                                // AnswerSelectionState under key_state. Both are handed on
                                // unchanged to OK and cancel.
                                String strTag = (String) v.getTag(R.id.key_tag);
                                PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) v.getTag(R.id.key_state);
                                // HashSet.clone makes a shallow copy, so adding to or removing
                                // from selectedNumbers leaves state.numbers untouched until
                                // something writes it back. The elements are immutable Integers,
                                // so sharing them is harmless.
                                selectedNumbers = (HashSet<Integer>) state.numbers.clone();
                                TextView[] t = new TextView[]{
                                        (TextView) rootView.findViewById(R.id.btn_p0), (TextView) rootView.findViewById(R.id.btn_p1), (TextView) rootView.findViewById(R.id.btn_p2), (TextView) rootView.findViewById(R.id.btn_p3)
                                        , (TextView) rootView.findViewById(R.id.btn_p4), (TextView) rootView.findViewById(R.id.btn_p5), (TextView) rootView.findViewById(R.id.btn_p6), (TextView) rootView.findViewById(R.id.btn_p7)
                                        , (TextView) rootView.findViewById(R.id.btn_p8), (TextView) rootView.findViewById(R.id.btn_p9), (TextView) rootView.findViewById(R.id.btn_p10), (TextView) rootView.findViewById(R.id.btn_p11)
                                        , (TextView) rootView.findViewById(R.id.btn_p12), (TextView) rootView.findViewById(R.id.btn_p13), (TextView) rootView.findViewById(R.id.btn_p14), (TextView) rootView.findViewById(R.id.btn_p15)
                                        , (TextView) rootView.findViewById(R.id.btn_p16), (TextView) rootView.findViewById(R.id.btn_p17), (TextView) rootView.findViewById(R.id.btn_p18), (TextView) rootView.findViewById(R.id.btn_p19)
                                        , (TextView) rootView.findViewById(R.id.btn_p20), (TextView) rootView.findViewById(R.id.btn_p21), (TextView) rootView.findViewById(R.id.btn_p22), (TextView) rootView.findViewById(R.id.btn_p23)
                                        , (TextView) rootView.findViewById(R.id.btn_p24), (TextView) rootView.findViewById(R.id.btn_p25), (TextView) rootView.findViewById(R.id.btn_p26), (TextView) rootView.findViewById(R.id.btn_p27)
                                        , (TextView) rootView.findViewById(R.id.btn_p28), (TextView) rootView.findViewById(R.id.btn_p29), (TextView) rootView.findViewById(R.id.btn_p30), (TextView) rootView.findViewById(R.id.btn_p31)
                                        , (TextView) rootView.findViewById(R.id.btn_p32), (TextView) rootView.findViewById(R.id.btn_p33), (TextView) rootView.findViewById(R.id.btn_p34), (TextView) rootView.findViewById(R.id.btn_p35)
                                        , (TextView) rootView.findViewById(R.id.btn_p36)};
                                // Only cells 0 to 27 are used. Index i is the view btn_p<i>, so
                                // t[5] shows number 5. A number outside 0..27 in the set is never
                                // highlighted.
                                for (int i = 0; i <= 27; i++) {
                                    t[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_selected_text_white_bg);
                                        t[i].setTextColor(selectedTextColor);
                                    } else {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_normal_text_white_bg);
                                        t[i].setTextColor(normalTextColor);
                                    }
                                }
                                // Cells 28 to 36 are hidden with INVISIBLE rather than GONE, so
                                // they keep their space and the grid layout does not shift.
                                for (int i = 28; i <= 36; i++) {
                                    t[i].setVisibility(View.INVISIBLE);
                                }
                                int type = state.type;
                                RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_suoshui_type);
                                // Type 2 selects rb_lian_random. Type 1 and every other value,
                                // including 0, fall back to rb_lian.
                                if (type == 1) {
                                    radioGroup.check(R.id.rb_lian);
                                    // The group's tag holds the checked RadioButton view itself
                                    // and must always match the checked id.
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                } else if (type == 2) {
                                    radioGroup.check(R.id.rb_lian_random);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian_random));
                                } else {
                                    radioGroup.check(R.id.rb_lian);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                }
                                // From here on, OK and cancel act on this seat. They hold the same
                                // state object as the seat button, not a copy, so a handler that
                                // writes to it changes the seat's saved state.
                                final Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
                                final Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
                                btnOk.setText(activity.getString(R.string.btn_confirm_order) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnOk.setTag(R.id.key_tag, strTag);
                                btnOk.setTag(R.id.key_state, state);
                                btnCancel.setText(activity.getString(R.string.title_cancel) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnCancel.setTag(R.id.key_tag, strTag);
                                btnCancel.setTag(R.id.key_state, state);
                            }
                        }, R.string.btn_not_commit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discard path: the old seat's pending edits are not committed,
                                // and the panel switches to v straight away.
                                refreshButtons();
                                selectedView = v;
                                if (order.items.size() > 0) {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                } else {
                                    ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_last_selected_button_white_bg);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
                                }
                                TextView tvTroopName = (TextView) ((View) v.getTag()).findViewById(R.id.mTvTroopName);
                                tvTroopName.setVisibility(View.VISIBLE);
                                tvTroopName.setText(activity.getString(R.string.suoshui_mode_selected));
                                String strTag = (String) v.getTag(R.id.key_tag);
                                PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) v.getTag(R.id.key_state);
                                selectedNumbers = (HashSet<Integer>) state.numbers.clone();
                                TextView[] t = new TextView[]{
                                        (TextView) rootView.findViewById(R.id.btn_p0), (TextView) rootView.findViewById(R.id.btn_p1), (TextView) rootView.findViewById(R.id.btn_p2), (TextView) rootView.findViewById(R.id.btn_p3)
                                        , (TextView) rootView.findViewById(R.id.btn_p4), (TextView) rootView.findViewById(R.id.btn_p5), (TextView) rootView.findViewById(R.id.btn_p6), (TextView) rootView.findViewById(R.id.btn_p7)
                                        , (TextView) rootView.findViewById(R.id.btn_p8), (TextView) rootView.findViewById(R.id.btn_p9), (TextView) rootView.findViewById(R.id.btn_p10), (TextView) rootView.findViewById(R.id.btn_p11)
                                        , (TextView) rootView.findViewById(R.id.btn_p12), (TextView) rootView.findViewById(R.id.btn_p13), (TextView) rootView.findViewById(R.id.btn_p14), (TextView) rootView.findViewById(R.id.btn_p15)
                                        , (TextView) rootView.findViewById(R.id.btn_p16), (TextView) rootView.findViewById(R.id.btn_p17), (TextView) rootView.findViewById(R.id.btn_p18), (TextView) rootView.findViewById(R.id.btn_p19)
                                        , (TextView) rootView.findViewById(R.id.btn_p20), (TextView) rootView.findViewById(R.id.btn_p21), (TextView) rootView.findViewById(R.id.btn_p22), (TextView) rootView.findViewById(R.id.btn_p23)
                                        , (TextView) rootView.findViewById(R.id.btn_p24), (TextView) rootView.findViewById(R.id.btn_p25), (TextView) rootView.findViewById(R.id.btn_p26), (TextView) rootView.findViewById(R.id.btn_p27)
                                        , (TextView) rootView.findViewById(R.id.btn_p28), (TextView) rootView.findViewById(R.id.btn_p29), (TextView) rootView.findViewById(R.id.btn_p30), (TextView) rootView.findViewById(R.id.btn_p31)
                                        , (TextView) rootView.findViewById(R.id.btn_p32), (TextView) rootView.findViewById(R.id.btn_p33), (TextView) rootView.findViewById(R.id.btn_p34), (TextView) rootView.findViewById(R.id.btn_p35)
                                        , (TextView) rootView.findViewById(R.id.btn_p36)};
                                for (int i = 0; i <= 27; i++) {
                                    t[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_selected_text_white_bg);
                                        t[i].setTextColor(selectedTextColor);
                                    } else {
                                        t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_normal_text_white_bg);
                                        t[i].setTextColor(normalTextColor);
                                    }
                                }
                                for (int i = 28; i <= 36; i++) {
                                    t[i].setVisibility(View.INVISIBLE);
                                }
                                int type = state.type;
                                RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_suoshui_type);
                                if (type == 1) {
                                    radioGroup.check(R.id.rb_lian);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                } else if (type == 2) {
                                    radioGroup.check(R.id.rb_lian_random);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian_random));
                                } else {
                                    radioGroup.check(R.id.rb_lian);
                                    radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
                                }
                                final Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
                                final Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
                                btnOk.setText(activity.getString(R.string.btn_confirm_order) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnOk.setTag(R.id.key_tag, strTag);
                                btnOk.setTag(R.id.key_state, state);
                                btnCancel.setText(activity.getString(R.string.title_cancel) + " " + activity.getString(R.string.suoshui_mode_selected));
                                btnCancel.setTag(R.id.key_tag, strTag);
                                btnCancel.setTag(R.id.key_state, state);
                            }
                        });
                // Stops the direct switch below; it would otherwise run before the user answers
                // the dialog.
                return;
            }
            // No conflict: switch to v at once.
            refreshButtons();
            selectedView = v;
            // v is cast to Button, so only Buttons may use this listener. The drawable depends
            // only on whether order has any items; the text turns white either way.
            if (order.items.size() > 0) {
                ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_selected_button_white_bg);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
            } else {
                ((Button) selectedView).setBackgroundResource(R.drawable.anim_suoshui_last_selected_button_white_bg);
                ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.color_white));
            }
            TextView tvTroopName = (TextView) ((View) v.getTag()).findViewById(R.id.mTvTroopName);
            tvTroopName.setVisibility(View.VISIBLE);
            tvTroopName.setText(activity.getString(R.string.suoshui_mode_selected));
            String strTag = (String) v.getTag(R.id.key_tag);
            PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) v.getTag(R.id.key_state);
            // A fresh copy replaces the previous seat's working set, so edits made there and not
            // committed through OK are dropped.
            selectedNumbers = (HashSet<Integer>) state.numbers.clone();
            TextView[] t = new TextView[]{
                    (TextView) rootView.findViewById(R.id.btn_p0), (TextView) rootView.findViewById(R.id.btn_p1), (TextView) rootView.findViewById(R.id.btn_p2), (TextView) rootView.findViewById(R.id.btn_p3)
                    , (TextView) rootView.findViewById(R.id.btn_p4), (TextView) rootView.findViewById(R.id.btn_p5), (TextView) rootView.findViewById(R.id.btn_p6), (TextView) rootView.findViewById(R.id.btn_p7)
                    , (TextView) rootView.findViewById(R.id.btn_p8), (TextView) rootView.findViewById(R.id.btn_p9), (TextView) rootView.findViewById(R.id.btn_p10), (TextView) rootView.findViewById(R.id.btn_p11)
                    , (TextView) rootView.findViewById(R.id.btn_p12), (TextView) rootView.findViewById(R.id.btn_p13), (TextView) rootView.findViewById(R.id.btn_p14), (TextView) rootView.findViewById(R.id.btn_p15)
                    , (TextView) rootView.findViewById(R.id.btn_p16), (TextView) rootView.findViewById(R.id.btn_p17), (TextView) rootView.findViewById(R.id.btn_p18), (TextView) rootView.findViewById(R.id.btn_p19)
                    , (TextView) rootView.findViewById(R.id.btn_p20), (TextView) rootView.findViewById(R.id.btn_p21), (TextView) rootView.findViewById(R.id.btn_p22), (TextView) rootView.findViewById(R.id.btn_p23)
                    , (TextView) rootView.findViewById(R.id.btn_p24), (TextView) rootView.findViewById(R.id.btn_p25), (TextView) rootView.findViewById(R.id.btn_p26), (TextView) rootView.findViewById(R.id.btn_p27)
                    , (TextView) rootView.findViewById(R.id.btn_p28), (TextView) rootView.findViewById(R.id.btn_p29), (TextView) rootView.findViewById(R.id.btn_p30), (TextView) rootView.findViewById(R.id.btn_p31)
                    , (TextView) rootView.findViewById(R.id.btn_p32), (TextView) rootView.findViewById(R.id.btn_p33), (TextView) rootView.findViewById(R.id.btn_p34), (TextView) rootView.findViewById(R.id.btn_p35)
                    , (TextView) rootView.findViewById(R.id.btn_p36)};
            for (int i = 0; i <= 27; i++) {
                t[i].setVisibility(View.VISIBLE);
                // Each cell gets both its background and its text colour every time, so no
                // highlight from the previous seat is carried over.
                if (selectedNumbers.contains(i)) {
                    t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_selected_text_white_bg);
                    t[i].setTextColor(selectedTextColor);
                } else {
                    t[i].setBackgroundResource(R.drawable.anim_suoshui_seat_normal_text_white_bg);
                    t[i].setTextColor(normalTextColor);
                }
            }
            for (int i = 28; i <= 36; i++) {
                t[i].setVisibility(View.INVISIBLE);
            }
            // state.type is read as an int. Only the values 1 and 2 are told apart.
            int type = state.type;
            RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_suoshui_type);
            if (type == 1) {
                radioGroup.check(R.id.rb_lian);
                radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
            } else if (type == 2) {
                radioGroup.check(R.id.rb_lian_random);
                radioGroup.setTag(rootView.findViewById(R.id.rb_lian_random));
            } else {
                radioGroup.check(R.id.rb_lian);
                radioGroup.setTag(rootView.findViewById(R.id.rb_lian));
            }
            final Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
            final Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
            // The button text is the confirm string and the selected-mode string joined by one
            // space. The cancel text below is built the same way.
            btnOk.setText(activity.getString(R.string.btn_confirm_order) + " " + activity.getString(R.string.suoshui_mode_selected));
            btnOk.setTag(R.id.key_tag, strTag);
            btnOk.setTag(R.id.key_state, state);
            btnCancel.setText(activity.getString(R.string.title_cancel) + " " + activity.getString(R.string.suoshui_mode_selected));
            btnCancel.setTag(R.id.key_tag, strTag);
            btnCancel.setTag(R.id.key_state, state);
        }
    };

}
