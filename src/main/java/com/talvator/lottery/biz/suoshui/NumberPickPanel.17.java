package com.talvator.lottery.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Number picker panel of 37 cells with a two-way radio choice. It saves the selection into a
 * button's AnswerSelectionState and into the shared NumberFilterStrategy.
 */
public class NumberPickPanel {

    private int gridSize;
    
    private int normalTextColor;

    /** 各类型筛选按钮的View列表. */
    private ArrayList<View> cellViews = null;
    
    /**
     * Numbers currently chosen on the panel. Save copies them out, clear empties them, and
     * hasConflict compares them with the saved set.
     */
    private HashSet<Integer> selectedNumbers;
    
    /**
     * Receives choice2, set2 and hasFilterHeshu on save and clear. It must be non-null before
     * either listener runs.
     */
    NumberFilterStrategy order = null;

    /**
     * Used for the dialogs, toasts and colour lookups; it must be set before any listener runs.
     */
    Activity activity = null;

    private AlertDialog dialog = null;

    private Handler handler = null;

    /** 整个号码面板的根视图. */
    View rootView = null;

    /**
     * Saves the current selection and radio choice into the clicked button's state and into order,
     * then closes the dialog and notifies the handler.
     */
    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view must carry an AnswerSelectionState under pick_item_set_state. There
            // is no null check, so a view without it throws here.
            PickPage.AnswerSelectionState state = (PickPage.AnswerSelectionState)v.getTag(R.id.pick_item_set_state);
            RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);
            int checkedId = radioGroup.getCheckedRadioButtonId();
            // The radio maps to a choice count: nothing checked gives 0, one_of_two gives 1,
            // two_of_two gives 2. Any other id also stays 0.
            int chooseInAll = 0;
            if(checkedId != -1){
                if(checkedId==R.id.one_of_two){
                    chooseInAll = 1;
                }
                if(checkedId==R.id.two_of_two){
                    chooseInAll = 2;
                }
            }
            
            // The button's state is updated first, and order is then copied from state.he2Set, so
            // both end up holding the same numbers.
            state.he2Set.clear();
            state.he2Set.addAll(selectedNumbers);
            state.he2Type = chooseInAll;
            
            order.choice2 = chooseInAll;
            order.set2.clear();
            order.set2.addAll(state.he2Set);
            // hasFilterHeshu is true only when at least one number was saved. An empty selection
            // turns the filter off even if a radio choice is set.
            if(order.set2.size()>0){
                order.hasFilterHeshu=true;
            }else{
                order.hasFilterHeshu=false;
            }
            
            // The dialog may be null when the panel is not shown in one; cancelling is skipped
            // then.
            if (dialog != null) {
                dialog.cancel();
            }
            
            ToastUtil.showToastResId(activity, R.string.choose_save_success);
            // Message 71 is sent after both save and clear, so the handler must be set before
            // either button can be clicked.
            handler.sendEmptyMessage(71);
        }
    };
    
    /** 清空已选号码的按钮监听. */
    View.OnClickListener clearListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation only when a saved set exists. An empty set is reset at once.
            // Both paths then perform the same reset, toast and handler message.
            if (order.set2.size() > 0) {
                DialogUtils.showResTwoButtonDialog(activity,
                        R.string.dialog_title,
                        R.string.dialog_ssq_he2_all_forward_content,
                        R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This reads the outer listener's view v, not the dialog, so the
                                // state tag is taken from the clicked button when the user
                                // confirms.
                                PickPage.AnswerSelectionState state = (PickPage.AnswerSelectionState)v.getTag(R.id.pick_item_set_state);
                                state.he2Set.clear();
                                state.he2Type = 0;
                                TextView[] views = new TextView[] { 
                                    (TextView) rootView.findViewById(R.id.zero_btn_txt),
                                    (TextView) rootView.findViewById(R.id.one_btn_txt),
                                    (TextView) rootView.findViewById(R.id.two_btn_txt),
                                    (TextView) rootView.findViewById(R.id.three_btn_txt),
                                    (TextView) rootView.findViewById(R.id.four_btn_txt),
                                    (TextView) rootView.findViewById(R.id.five_btn_txt),
                                    (TextView) rootView.findViewById(R.id.six_btn_txt),
                                    (TextView) rootView.findViewById(R.id.seven_btn_txt),
                                    (TextView) rootView.findViewById(R.id.eight_btn_txt),
                                    (TextView) rootView.findViewById(R.id.nine_btn_txt),
                                    (TextView) rootView.findViewById(R.id.ten_btn_txt),
                                    (TextView) rootView.findViewById(R.id.eleven_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twelve_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirteen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.fourteen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.fifteen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.sixteen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.seventeen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.eighteen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.nineteen_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twenty_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentyone_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentytwo_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentythree_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentyfour_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentyfive_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentysix_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentyseven_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentyeight_btn_txt),
                                    (TextView) rootView.findViewById(R.id.twentynine_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirty_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirtyone_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirtytwo_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirtythree_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirtyfour_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirtyfive_btn_txt),
                                    (TextView) rootView.findViewById(R.id.thirtysix_btn_txt) 
                                    };
                                // The bound must stay equal to the array length: 37 cells, indices
                                // 0 to 36. Adding or removing a cell means changing both the array
                                // and this loop.
                                for (int i = 0; i <= 36; i++) {
                                    views[i].setBackgroundResource(R.drawable.bg_cell);
                                    views[i].setTextColor(normalTextColor);
                                }
                                selectedNumbers.clear();
                                
                                // The state was just emptied, so choice2 becomes 0, set2 ends up
                                // empty and hasFilterHeshu is always false on this path.
                                order.choice2 = state.he2Type;
                                order.set2.clear();
                                order.set2.addAll(state.he2Set);
                                if(order.set2.size()>0){
                                    order.hasFilterHeshu=true;
                                }else{
                                    order.hasFilterHeshu=false;
                                }
                                
                                // Order matters here. The check and the group tag are reset first,
                                // then performClick runs the listener set in bindRadioGroup. That
                                // listener checks one_of_two and stores it as the group tag. The
                                // radio therefore shows one_of_two while he2Type and choice2 stay
                                // 0.
                                RadioGroup group = (RadioGroup)rootView.findViewById(R.id.radiogroup);
                                group.clearCheck();
                                group.setTag(null);
                                group.findViewById(R.id.one_of_two).performClick();
                                
                                ToastUtil.showToastResId(activity, R.string.choose_clear_success);
                                handler.sendEmptyMessage(71);
                            }
                        }, R.string.dialog_cancle, null);
            } else {  
                // Same reset as the confirmed branch; changes to one must be mirrored in the
                // other.
                PickPage.AnswerSelectionState state = (PickPage.AnswerSelectionState)v.getTag(R.id.pick_item_set_state);
                state.he2Set.clear();
                state.he2Type = 0;
                TextView[] views = new TextView[] { 
                        (TextView) rootView.findViewById(R.id.zero_btn_txt),
                        (TextView) rootView.findViewById(R.id.one_btn_txt),
                        (TextView) rootView.findViewById(R.id.two_btn_txt),
                        (TextView) rootView.findViewById(R.id.three_btn_txt),
                        (TextView) rootView.findViewById(R.id.four_btn_txt),
                        (TextView) rootView.findViewById(R.id.five_btn_txt),
                        (TextView) rootView.findViewById(R.id.six_btn_txt),
                        (TextView) rootView.findViewById(R.id.seven_btn_txt),
                        (TextView) rootView.findViewById(R.id.eight_btn_txt),
                        (TextView) rootView.findViewById(R.id.nine_btn_txt),
                        (TextView) rootView.findViewById(R.id.ten_btn_txt),
                        (TextView) rootView.findViewById(R.id.eleven_btn_txt),
                        (TextView) rootView.findViewById(R.id.twelve_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirteen_btn_txt),
                        (TextView) rootView.findViewById(R.id.fourteen_btn_txt),
                        (TextView) rootView.findViewById(R.id.fifteen_btn_txt),
                        (TextView) rootView.findViewById(R.id.sixteen_btn_txt),
                        (TextView) rootView.findViewById(R.id.seventeen_btn_txt),
                        (TextView) rootView.findViewById(R.id.eighteen_btn_txt),
                        (TextView) rootView.findViewById(R.id.nineteen_btn_txt),
                        (TextView) rootView.findViewById(R.id.twenty_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentyone_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentytwo_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentythree_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentyfour_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentyfive_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentysix_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentyseven_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentyeight_btn_txt),
                        (TextView) rootView.findViewById(R.id.twentynine_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirty_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirtyone_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirtytwo_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirtythree_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirtyfour_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirtyfive_btn_txt),
                        (TextView) rootView.findViewById(R.id.thirtysix_btn_txt) 
                        };
                for (int i = 0; i <= 36; i++) {
                    views[i].setBackgroundResource(R.drawable.bg_cell);
                    views[i].setTextColor(normalTextColor);
                }
                selectedNumbers.clear();
                
                order.choice2 = state.he2Type;
                order.set2.clear();
                order.set2.addAll(state.he2Set);
                if(order.set2.size()>0){
                    order.hasFilterHeshu=true;
                }else{
                    order.hasFilterHeshu=false;
                }
                
                RadioGroup group = (RadioGroup)rootView.findViewById(R.id.radiogroup);
                group.clearCheck();
                group.setTag(null);
                group.findViewById(R.id.one_of_two).performClick();
                
                ToastUtil.showToastResId(activity, R.string.choose_clear_success);
                handler.sendEmptyMessage(71);
            }  
        }
    };

    /**
     * Returns true when the panel differs from what is saved for this button's type. That happens
     * when the saved type is non-zero and differs from the current radio choice, or when the saved
     * set differs from selectedNumbers. A saved type of 0 matches any radio choice. A null button
     * returns false, and so does a tag naming no known type, because set stays null.
     */
    private boolean hasConflict(View buttonView) {
        if (buttonView == null) {
            return false;
        }
        
        RadioGroup radioGroup = (RadioGroup)rootView.findViewById(R.id.radiogroup);
        int checkedId = radioGroup.getCheckedRadioButtonId();
        int chooseInAll = 0;
        if(checkedId != -1){
            if(checkedId==R.id.one_of_two){
                chooseInAll = 1;
            }
            if(checkedId==R.id.two_of_two){
                chooseInAll = 2;
            }
        }
        
        String ballType = (String) buttonView.getTag(R.id.pick_item_tag);
        PickPage.AnswerSelectionState state = (PickPage.AnswerSelectionState)buttonView.getTag(R.id.pick_item_set_state);
        HashSet<Integer> set = null;
        
        // The type strings are checked one after another. A tag can match at most one of them, so
        // at most one set is picked.
        if("axxd".equals(ballType))
        {
            if(state.axxdType!=0 && state.axxdType!=chooseInAll) return true;
            set = state.axxdSet;
        }
        
        if("xbcx".equals(ballType))
        {
            if(state.xbcxType!=0 && state.xbcxType!=chooseInAll) return true;
            set = state.xbcxSet;
        }
        
        if("abxx".equals(ballType))
        {
            if(state.abxxType!=0 && state.abxxType!=chooseInAll) return true;
            set = state.abxxSet;
        }
        
        if("axcx".equals(ballType))
        {
            if(state.axcxType!=0 && state.axcxType!=chooseInAll) return true;
            set = state.axcxSet;
        }
        
        if("xbxd".equals(ballType))
        {
            if(state.xbxdType!=0 && state.xbxdType!=chooseInAll) return true;
            set = state.xbxdSet;
        }
        
        if("xxcd".equals(ballType))
        {
            if(state.xxcdType!=0 && state.xxcdType!=chooseInAll) return true;
            set = state.xxcdSet;
        }
        
        if("abcx".equals(ballType))
        {
            if(state.abcxType!=0 && state.abcxType!=chooseInAll) return true;
            set = state.abcxSet;
        }
        
        if("abxd".equals(ballType))
        {
            if(state.abxdType!=0 && state.abxdType!=chooseInAll) return true;
            set = state.abxdSet;
        }
        
        if("axcd".equals(ballType))
        {
            if(state.axcdType!=0 && state.axcdType!=chooseInAll) return true;
            set = state.axcdSet;
        }
        
        if("xbcd".equals(ballType))
        {
            if(state.xbcdType!=0 && state.xbcdType!=chooseInAll) return true;
            set = state.xbcdSet;
        }
        
        if("abcd".equals(ballType))
        {
            if(state.abcdType!=0 && state.abcdType!=chooseInAll) return true;
            set = state.abcdSet;
        }
        
        if("he2".equals(ballType))
        {
            if(state.he2Type!=0 && state.he2Type!=chooseInAll) return true;
            set = state.he2Set;
        }
        
        if("he3".equals(ballType))
        {
            if(state.he3Type!=0 && state.he3Type!=chooseInAll) return true;
            set = state.he3Set;
        }
        
        //与保存的号码集合比较
        if (set != null && selectedNumbers != null) {
            if (set.size() != selectedNumbers.size()) {
                return true;
            }
            for (Integer ball : selectedNumbers) {
                if (!set.contains(ball)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Links two radio buttons to their group by hand. Each button's untagged tag holds the group,
     * and the group's tag holds the last clicked button, starting at null.
     */
    private void bindRadioGroup(RadioGroup group) {
        
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the tag set below; a click before binding would give a null group.
                RadioGroup group = (RadioGroup)v.getTag();
                ((RadioButton)v).setChecked(true);
                group.check(v.getId());
                group.setTag(v);
            }
        };
        
        View rdbOf1 = group.findViewById(R.id.one_of_two);
        View rdbOf2 = group.findViewById(R.id.two_of_two);
        
        // Starts with no remembered button; the clear path resets it to null again before its
        // performClick.
        group.setTag(null);
        rdbOf1.setTag(group);
        rdbOf2.setTag(group);
        
        rdbOf1.setOnClickListener(onClick);
        rdbOf2.setOnClickListener(onClick);
    }

    /** 刷新按钮的样式 */
    private void refreshButtons() {
        // A null or empty list leaves every button as it is.
        if (cellViews == null || cellViews.size() == 0) {
            return;
        }
        for (int i = 0; i < cellViews.size(); i++) {
            // Every entry is cast to Button and must carry both the type tag and the state tag;
            // otherwise the cast or the state lookup fails.
            View btn = cellViews.get(i);
            String ballType = (String)btn.getTag(R.id.pick_item_tag);
            PickPage.AnswerSelectionState state = (PickPage.AnswerSelectionState)btn.getTag(R.id.pick_item_set_state);
            if("axxd".equals(ballType))
            {
                if (state.axxdSet.size() > 0) {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xbcx".equals(ballType))
            {
                if (state.xbcxSet.size() > 0) {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abxx".equals(ballType))
            {
                if (state.abxxSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("axcx".equals(ballType))
            {
                if (state.axcxSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xbxd".equals(ballType))
            {
                if (state.xbxdSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xxcd".equals(ballType))
            {
                if (state.xxcdSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abcx".equals(ballType))
            {
                if (state.abcxSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abxd".equals(ballType))
            {
                if (state.abxdSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("axcd".equals(ballType))
            {
                if (state.axcdSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("xbcd".equals(ballType))
            {
                if (state.xbcdSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("abcd".equals(ballType))
            {
                if (state.abcdSet.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("he2".equals(ballType))
            {
                if (state.he2Set.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
            if("he3".equals(ballType))
            {
                if (state.he3Set.size() > 0) {
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs);
                } else {
                    btn.setBackgroundResource(R.drawable.bg_selected_cell_ajjs_light);
                    ((Button)btn).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
        }
    }
    
}
