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
 * Number-picking panel that edits one order button at a time. The selected order's picks are
 * loaded into a working copy and shown on 37 number cells. Save and cancel buttons are bound to
 * that order.
 */
public class NumberPickPanel {

    private int mode;

    private int normalTextColor;

    private int selectedTextColor;

    Activity activity;

    private AlertDialog dialog;

    /**
     * The order button currently open for editing, or null before any button has been picked.
     */
    private View selectedView = null;

    /**
     * The working copy of the open order's picks, replaced on every switch.
     */
    private HashSet<Integer> selectedNumbers;

    View rootView = null;

    NumberFilterStrategy order;

    /**
     * One listener serves every order button. Each button must carry the row view as its plain
     * tag, the order number under R.id.ordernumber and an AnswerSelectionState under
     * R.id.ornercon. Otherwise the casts below fail.
     */
    View.OnClickListener numberClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Tapping the button already being edited is ignored. Reloading would overwrite the
            // working set and lose unsaved picks.
            if(selectedView == v){
                return;
            }


            // The conflict check looks at the button being left, before any state changes. A
            // conflict means asking whether to save or drop the open edit first.
            if(hasConflict(selectedView)){

                DialogUtils.showResTwoButtonDialog(activity,R.string.tips,
                        R.string.suoshui_hasconflict,
                        R.string.suoshui_clear,
                        new  DialogInterface.OnClickListener(){
                            // This button saves first, then runs the same switch steps as the
                            // direct path below.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // commit the pending edit before switching
                                Button pendingSaveBtn = (Button)rootView.findViewById(R.id.save_btn);
                                // This click has to run before refreshButtons(), before
                                // selectedView changes and before the save button is retagged
                                // below. Its handler still reads the previous order's number and
                                // state from the save button's tags. Moved later, it would save
                                // against the order being opened.
                                pendingSaveBtn.performClick();

                                refreshButtons();
                                selectedView = v;


                                // Background colour follows whether the panel's order has any
                                // items: blue when it has, grey when it is empty. Text is white
                                // either way.
                                if(order.items.size()>0){
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_blue_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_grey_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //修改状态
                                View sView = (View)v.getTag();
                                // The order button's untagged tag is the row view that owns the
                                // status label. The status is shown as editing for the opened
                                // order.
                                TextView statusView = (TextView)sView.findViewById(R.id.status);
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText(activity.getString(R.string.suoshui_editing));

                                String orderNumber = (String)v.getTag(R.id.ordernumber);
                                final AnswerSelectionState ass = (AnswerSelectionState)v.getTag(R.id.ornercon);
                                // Edits go to a copy, so the order's saved set stays unchanged
                                // until save runs, and cancel can drop the picks. The copy is
                                // shallow, which is enough because Integer values are immutable.
                                selectedNumbers = (HashSet<Integer>)ass.selectedNumbers.clone();

                                // The array position is the number the cell stands for, since
                                // index i is tested with selectedNumbers.contains(i). Reordering
                                // entries moves numbers between cells. There are 37 entries, for
                                // positions 0 to 36.
                                TextView[] numbers = new TextView[]{

                                        (TextView)rootView.findViewById(R.id.zero),
                                        (TextView)rootView.findViewById(R.id.one),
                                        (TextView)rootView.findViewById(R.id.two),
                                        (TextView)rootView.findViewById(R.id.three),
                                        (TextView)rootView.findViewById(R.id.four),
                                        (TextView)rootView.findViewById(R.id.five),
                                        (TextView)rootView.findViewById(R.id.six),
                                        (TextView)rootView.findViewById(R.id.seven),
                                        (TextView)rootView.findViewById(R.id.eight),
                                        (TextView)rootView.findViewById(R.id.nine),
                                        (TextView)rootView.findViewById(R.id.n0),
                                        (TextView)rootView.findViewById(R.id.n1),
                                        (TextView)rootView.findViewById(R.id.n2),
                                        (TextView)rootView.findViewById(R.id.n3),
                                        (TextView)rootView.findViewById(R.id.n4),
                                        (TextView)rootView.findViewById(R.id.n5),
                                        (TextView)rootView.findViewById(R.id.n6),
                                        (TextView)rootView.findViewById(R.id.n7),
                                        (TextView)rootView.findViewById(R.id.n8),
                                        (TextView)rootView.findViewById(R.id.n9),
                                        (TextView)rootView.findViewById(R.id.n01),
                                        (TextView)rootView.findViewById(R.id.n11),
                                        (TextView)rootView.findViewById(R.id.n21),
                                        (TextView)rootView.findViewById(R.id.n31),
                                        (TextView)rootView.findViewById(R.id.n41),
                                        (TextView)rootView.findViewById(R.id.n51),
                                        (TextView)rootView.findViewById(R.id.n61),
                                        (TextView)rootView.findViewById(R.id.n71),
                                        (TextView)rootView.findViewById(R.id.n81),
                                        (TextView)rootView.findViewById(R.id.n91),
                                        (TextView)rootView.findViewById(R.id.n02),
                                        (TextView)rootView.findViewById(R.id.n12),
                                        (TextView)rootView.findViewById(R.id.n22),
                                        (TextView)rootView.findViewById(R.id.n32),
                                        (TextView)rootView.findViewById(R.id.n42),
                                        (TextView)rootView.findViewById(R.id.n52),
                                        (TextView)rootView.findViewById(R.id.n62),

                                };
                                // The bound 36 must stay equal to numbers.length - 1. A larger
                                // bound throws ArrayIndexOutOfBoundsException, and a smaller one
                                // leaves the last cells showing another order's marks. Picks
                                // outside 0..36 are never drawn.
                                for(int i = 0 ;i <= 36;i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    if(selectedNumbers.contains(i)){
                                        numbers[i].setBackgroundResource(R.drawable.suoshuip_selected);
                                        numbers[i].setTextColor(selectedTextColor);
                                    }else{
                                        numbers[i].setBackgroundResource(R.drawable.suoshui_number_bg);
                                        numbers[i].setTextColor(normalTextColor);
                                    }
                                }

                                int orderType = ass.type;
                                RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.suoshui_n_group);
                                // Type 1 maps to twoin and type 2 to threein. Any other value,
                                // including an unset type, falls back to twoin, so the group
                                // always ends with one button checked.
                                if(orderType == 1){
                                    rg.check(R.id.twoin);
                                    // The group's tag holds the checked radio button view. It is
                                    // set together with check() so that code reading the tag sees
                                    // the same choice as the UI.
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                } else if(orderType == 2){
                                    rg.check(R.id.threein);
                                    rg.setTag(rootView.findViewById(R.id.threein) );
                                }else{
                                    rg.check(R.id.twoin);
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                }

                                Button saveBtn = (Button)rootView.findViewById(R.id.save_btn);
                                Button cancelBtn1 = (Button)rootView.findViewById(R.id.cancel_btn);
                                // The label joins two strings with a space, marking the button as
                                // acting on the order now being edited.
                                saveBtn.setText(activity.getString(R.string.edit)+" "+activity.getString(R.string.suoshui_editing));
                                // The save and cancel buttons carry the order number and the same
                                // state object as this order button. Their handlers act on
                                // whichever order was opened last, and they share one state
                                // instance rather than copies.
                                saveBtn.setTag(R.id.ordernumber,orderNumber);
                                saveBtn.setTag(R.id.ornercon,ass);

                                cancelBtn1.setText(activity.getString(R.string.cancel)+" "+activity.getString(R.string.suoshui_editing));
                                cancelBtn1.setTag(R.id.ordernumber,orderNumber);
                                cancelBtn1.setTag(R.id.ornercon,ass);
                            }
                        },
                        R.string.clear_cancel,
                        new  DialogInterface.OnClickListener(){
                            // This button runs the same switch steps as the direct path below,
                            // with no save first.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // This branch switches without saving. The panel's working set is
                                // replaced by the new order's copy, so picks made on the previous
                                // order are discarded.
                                refreshButtons();
                                selectedView = v;


                                if(order.items.size()>0){
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_blue_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((Button)selectedView).setBackgroundResource(R.drawable.btn_grey_bg);
                                    ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //修改状态
                                View sView = (View)v.getTag();
                                TextView statusView = (TextView)sView.findViewById(R.id.status);
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setText(activity.getString(R.string.suoshui_editing));

                                String orderNumber = (String)v.getTag(R.id.ordernumber);
                                final AnswerSelectionState ass = (AnswerSelectionState)v.getTag(R.id.ornercon);
                                selectedNumbers = (HashSet<Integer>)ass.selectedNumbers.clone();

                                TextView[] numbers = new TextView[]{

                                        (TextView)rootView.findViewById(R.id.zero),
                                        (TextView)rootView.findViewById(R.id.one),
                                        (TextView)rootView.findViewById(R.id.two),
                                        (TextView)rootView.findViewById(R.id.three),
                                        (TextView)rootView.findViewById(R.id.four),
                                        (TextView)rootView.findViewById(R.id.five),
                                        (TextView)rootView.findViewById(R.id.six),
                                        (TextView)rootView.findViewById(R.id.seven),
                                        (TextView)rootView.findViewById(R.id.eight),
                                        (TextView)rootView.findViewById(R.id.nine),
                                        (TextView)rootView.findViewById(R.id.n0),
                                        (TextView)rootView.findViewById(R.id.n1),
                                        (TextView)rootView.findViewById(R.id.n2),
                                        (TextView)rootView.findViewById(R.id.n3),
                                        (TextView)rootView.findViewById(R.id.n4),
                                        (TextView)rootView.findViewById(R.id.n5),
                                        (TextView)rootView.findViewById(R.id.n6),
                                        (TextView)rootView.findViewById(R.id.n7),
                                        (TextView)rootView.findViewById(R.id.n8),
                                        (TextView)rootView.findViewById(R.id.n9),
                                        (TextView)rootView.findViewById(R.id.n01),
                                        (TextView)rootView.findViewById(R.id.n11),
                                        (TextView)rootView.findViewById(R.id.n21),
                                        (TextView)rootView.findViewById(R.id.n31),
                                        (TextView)rootView.findViewById(R.id.n41),
                                        (TextView)rootView.findViewById(R.id.n51),
                                        (TextView)rootView.findViewById(R.id.n61),
                                        (TextView)rootView.findViewById(R.id.n71),
                                        (TextView)rootView.findViewById(R.id.n81),
                                        (TextView)rootView.findViewById(R.id.n91),
                                        (TextView)rootView.findViewById(R.id.n02),
                                        (TextView)rootView.findViewById(R.id.n12),
                                        (TextView)rootView.findViewById(R.id.n22),
                                        (TextView)rootView.findViewById(R.id.n32),
                                        (TextView)rootView.findViewById(R.id.n42),
                                        (TextView)rootView.findViewById(R.id.n52),
                                        (TextView)rootView.findViewById(R.id.n62),

                                };
                                for(int i = 0 ;i <= 36;i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    if(selectedNumbers.contains(i)){
                                        numbers[i].setBackgroundResource(R.drawable.suoshuip_selected);
                                        numbers[i].setTextColor(selectedTextColor);
                                    }else{
                                        numbers[i].setBackgroundResource(R.drawable.suoshui_number_bg);
                                        numbers[i].setTextColor(normalTextColor);
                                    }
                                }

                                int orderType = ass.type;
                                RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.suoshui_n_group);
                                if(orderType == 1){
                                    rg.check(R.id.twoin);
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                } else if(orderType == 2){
                                    rg.check(R.id.threein);
                                    rg.setTag(rootView.findViewById(R.id.threein) );
                                }else{
                                    rg.check(R.id.twoin);
                                    rg.setTag(rootView.findViewById(R.id.twoin) );
                                }

                                Button saveBtn = (Button)rootView.findViewById(R.id.save_btn);
                                Button cancelBtn1 = (Button)rootView.findViewById(R.id.cancel_btn);
                                saveBtn.setText(activity.getString(R.string.edit)+" "+activity.getString(R.string.suoshui_editing));
                                saveBtn.setTag(R.id.ordernumber,orderNumber);
                                saveBtn.setTag(R.id.ornercon,ass);

                                cancelBtn1.setText(activity.getString(R.string.cancel)+" "+activity.getString(R.string.suoshui_editing));
                                cancelBtn1.setTag(R.id.ordernumber,orderNumber);
                                cancelBtn1.setTag(R.id.ornercon,ass);
                            }
                        });
                // Nothing switches here. The switch runs only inside a dialog button callback. If
                // neither callback runs, the previous button stays selected and its edit stays
                // pending.
                return;
            }

            // No conflict was found, so the switch to v happens at once.
            refreshButtons();
            selectedView = v;


            if(order.items.size()>0){
                ((Button)selectedView).setBackgroundResource(R.drawable.btn_blue_bg);
                ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }else{
                ((Button)selectedView).setBackgroundResource(R.drawable.btn_grey_bg);
                ((Button)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            //修改状态
            View sView = (View)v.getTag();
            TextView statusView = (TextView)sView.findViewById(R.id.status);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(activity.getString(R.string.suoshui_editing));

            String orderNumber = (String)v.getTag(R.id.ordernumber);
            final AnswerSelectionState ass = (AnswerSelectionState)v.getTag(R.id.ornercon);
            // As in the dialog paths, the copy keeps the stored set untouched until save.
            selectedNumbers = (HashSet<Integer>)ass.selectedNumbers.clone();

            TextView[] numbers = new TextView[]{

                    (TextView)rootView.findViewById(R.id.zero),
                    (TextView)rootView.findViewById(R.id.one),
                    (TextView)rootView.findViewById(R.id.two),
                    (TextView)rootView.findViewById(R.id.three),
                    (TextView)rootView.findViewById(R.id.four),
                    (TextView)rootView.findViewById(R.id.five),
                    (TextView)rootView.findViewById(R.id.six),
                    (TextView)rootView.findViewById(R.id.seven),
                    (TextView)rootView.findViewById(R.id.eight),
                    (TextView)rootView.findViewById(R.id.nine),
                    (TextView)rootView.findViewById(R.id.n0),
                    (TextView)rootView.findViewById(R.id.n1),
                    (TextView)rootView.findViewById(R.id.n2),
                    (TextView)rootView.findViewById(R.id.n3),
                    (TextView)rootView.findViewById(R.id.n4),
                    (TextView)rootView.findViewById(R.id.n5),
                    (TextView)rootView.findViewById(R.id.n6),
                    (TextView)rootView.findViewById(R.id.n7),
                    (TextView)rootView.findViewById(R.id.n8),
                    (TextView)rootView.findViewById(R.id.n9),
                    (TextView)rootView.findViewById(R.id.n01),
                    (TextView)rootView.findViewById(R.id.n11),
                    (TextView)rootView.findViewById(R.id.n21),
                    (TextView)rootView.findViewById(R.id.n31),
                    (TextView)rootView.findViewById(R.id.n41),
                    (TextView)rootView.findViewById(R.id.n51),
                    (TextView)rootView.findViewById(R.id.n61),
                    (TextView)rootView.findViewById(R.id.n71),
                    (TextView)rootView.findViewById(R.id.n81),
                    (TextView)rootView.findViewById(R.id.n91),
                    (TextView)rootView.findViewById(R.id.n02),
                    (TextView)rootView.findViewById(R.id.n12),
                    (TextView)rootView.findViewById(R.id.n22),
                    (TextView)rootView.findViewById(R.id.n32),
                    (TextView)rootView.findViewById(R.id.n42),
                    (TextView)rootView.findViewById(R.id.n52),
                    (TextView)rootView.findViewById(R.id.n62),

            };
            // The same bound rule holds here: 36 must track numbers.length - 1.
            for(int i = 0 ;i <= 36;i++){
                numbers[i].setVisibility(View.VISIBLE);
                if(selectedNumbers.contains(i)){
                    numbers[i].setBackgroundResource(R.drawable.suoshuip_selected);
                    numbers[i].setTextColor(selectedTextColor);
                }else{
                    numbers[i].setBackgroundResource(R.drawable.suoshui_number_bg);
                    numbers[i].setTextColor(normalTextColor);
                }
            }

            // Types other than 1 and 2 fall back to twoin, as in the dialog paths.
            int orderType = ass.type;
            RadioGroup rg = (RadioGroup)rootView.findViewById(R.id.suoshui_n_group);
            if(orderType == 1){
                rg.check(R.id.twoin);
                rg.setTag(rootView.findViewById(R.id.twoin) );
            } else if(orderType == 2){
                rg.check(R.id.threein);
                rg.setTag(rootView.findViewById(R.id.threein) );
            }else{
                rg.check(R.id.twoin);
                rg.setTag(rootView.findViewById(R.id.twoin) );
            }

            Button saveBtn = (Button)rootView.findViewById(R.id.save_btn);
            Button cancelBtn1 = (Button)rootView.findViewById(R.id.cancel_btn);
            saveBtn.setText(activity.getString(R.string.edit)+" "+activity.getString(R.string.suoshui_editing));
            saveBtn.setTag(R.id.ordernumber,orderNumber);
            saveBtn.setTag(R.id.ornercon,ass);

            cancelBtn1.setText(activity.getString(R.string.cancel)+" "+activity.getString(R.string.suoshui_editing));
            cancelBtn1.setTag(R.id.ordernumber,orderNumber);
            cancelBtn1.setTag(R.id.ornercon,ass);

        }
    };

}
