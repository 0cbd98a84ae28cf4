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
 * Shows the number grid and order-style choice for the option picked from a list, using a working
 * copy of that option's picks. activity, rootView and order must be set before any option is
 * clicked, because every path below uses them without a null check.
 */
public class NumberPickPanel {

    Activity activity;
    View rootView = null;
    NumberFilterStrategy order;
    /**
     * Working copy of the current option's picks, held as 0-based cell indexes. It is replaced by
     * a fresh clone each time the selected option changes.
     */
    private HashSet<Integer> selectedNumbers;       //选择的号码

    // 号码的一些定义
    private View selectedView = null;   //当前所选中的号码的view，每个号码都对应一个view
    private AlertDialog dialog;
    private Handler handler;

    private int gridSize;
    private int normalTextColor, selectedTextColor, hintColor;

    // Switches to the clicked option. If the current option still has pending picks,
    // the user is asked first whether to submit them (confirm) or drop them (cancel).
    View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View NumberClickView) {

            // Clicking the option that is already selected does nothing. There is no prompt, and
            // the grid is not reloaded from the stored state, so picks made on the panel stay as
            // they are.
            if (selectedView == NumberClickView)
                return;

            // selectedView is null until the first option has been clicked, and it is passed to
            // hasConflict as it is.
            if (hasConflict(selectedView)) {

                DialogUtils.showResTwoButtonDialog(activity,
                        R.string.notice_label, R.string.current_link_changed_and_forfeit,
                        R.string.confirm_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                ((Button) rootView
                                        .findViewById(R.id.order_confirm)).performClick();
                                // This runs before selectedView is reassigned, so refreshButtons
                                // still sees the previous option as the selected one.
                                refreshButtons();

                                selectedView = NumberClickView;
                                // Both branches set the same text colour. Only the background
                                // differs, depending on whether the strategy has any conditions.
                                if (order.conditions.size() > 0) {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findchoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findnochoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                }

                                // The option button's plain tag must be its list row view, and
                                // that row must contain an R.id.size TextView. Otherwise the cast
                                // or the setVisibility call fails.
                                View pickListItem = ((View) NumberClickView
                                        .getTag());
                                TextView tv = (TextView) pickListItem
                                        .findViewById(R.id.size);
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity
                                        .getString(R.string.wait_to_bet) );

                                // The option button must carry a String under talvator_issue_item and
                                // an AnswerSelectionState under talvator_answer_selection_state. If
                                // the state is missing, the clone below throws a
                                // NullPointerException.
                                String issue_item = (String) NumberClickView
                                        .getTag(R.id.talvator_issue_item);

                                PickListPage.AnswerSelectionState answerSelectionState = (PickListPage.AnswerSelectionState) NumberClickView
                                        .getTag(R.id.talvator_answer_selection_state);

                                // The panel works on a copy of the stored picks. Toggling numbers
                                // here leaves answerSelectionState.selectedNumbers as it was,
                                // which is why switching away on the cancel path is enough to drop
                                // pending picks. The copy is shallow, which is enough because
                                // Integer values cannot change.
                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) answerSelectionState.selectedNumbers
                                        .clone();

                                // Array index i holds cell tv(i+1), and a cell is highlighted when
                                // the set contains its index, so picks are stored 0-based. For
                                // example, a set of {0, 5} highlights tv1 and tv6.
                                TextView[] textViews = new TextView[37];
                                textViews[0] = (TextView) rootView
                                        .findViewById(R.id.tv1);
                                textViews[1] = (TextView) rootView
                                        .findViewById(R.id.tv2);
                                textViews[2] = (TextView) rootView
                                        .findViewById(R.id.tv3);
                                textViews[3] = (TextView) rootView
                                        .findViewById(R.id.tv4);
                                textViews[4] = (TextView) rootView
                                        .findViewById(R.id.tv5);
                                textViews[5] = (TextView) rootView
                                        .findViewById(R.id.tv6);
                                textViews[6] = (TextView) rootView
                                        .findViewById(R.id.tv7);
                                textViews[7] = (TextView) rootView
                                        .findViewById(R.id.tv8);
                                textViews[8] = (TextView) rootView
                                        .findViewById(R.id.tv9);
                                textViews[9] = (TextView) rootView
                                        .findViewById(R.id.tv10);
                                textViews[10] = (TextView) rootView
                                        .findViewById(R.id.tv11);
                                textViews[11] = (TextView) rootView
                                        .findViewById(R.id.tv12);
                                textViews[12] = (TextView) rootView
                                        .findViewById(R.id.tv13);
                                textViews[13] = (TextView) rootView
                                        .findViewById(R.id.tv14);
                                textViews[14] = (TextView) rootView
                                        .findViewById(R.id.tv15);
                                textViews[15] = (TextView) rootView
                                        .findViewById(R.id.tv16);
                                textViews[16] = (TextView) rootView
                                        .findViewById(R.id.tv17);
                                textViews[17] = (TextView) rootView
                                        .findViewById(R.id.tv18);
                                textViews[18] = (TextView) rootView
                                        .findViewById(R.id.tv19);
                                textViews[19] = (TextView) rootView
                                        .findViewById(R.id.tv20);
                                textViews[20] = (TextView) rootView
                                        .findViewById(R.id.tv21);
                                textViews[21] = (TextView) rootView
                                        .findViewById(R.id.tv22);
                                textViews[22] = (TextView) rootView
                                        .findViewById(R.id.tv23);
                                textViews[23] = (TextView) rootView
                                        .findViewById(R.id.tv24);
                                textViews[24] = (TextView) rootView
                                        .findViewById(R.id.tv25);
                                textViews[25] = (TextView) rootView
                                        .findViewById(R.id.tv26);
                                textViews[26] = (TextView) rootView
                                        .findViewById(R.id.tv27);
                                textViews[27] = (TextView) rootView
                                        .findViewById(R.id.tv28);
                                textViews[28] = (TextView) rootView
                                        .findViewById(R.id.tv29);
                                textViews[29] = (TextView) rootView
                                        .findViewById(R.id.tv30);
                                textViews[30] = (TextView) rootView
                                        .findViewById(R.id.tv31);
                                textViews[31] = (TextView) rootView
                                        .findViewById(R.id.tv32);
                                textViews[32] = (TextView) rootView
                                        .findViewById(R.id.tv33);
                                textViews[33] = (TextView) rootView
                                        .findViewById(R.id.tv34);
                                textViews[34] = (TextView) rootView
                                        .findViewById(R.id.tv35);
                                textViews[35] = (TextView) rootView
                                        .findViewById(R.id.tv36);
                                textViews[36] = (TextView) rootView
                                        .findViewById(R.id.tv37);

                                // 设置玩法按钮规则状态
                                for (int i = 0; i < textViews.length; i++) {
                                    // Only indexes 0 to 18 (cells tv1 to tv19) are shown, and tv20
                                    // to tv37 are hidden on every switch. INVISIBLE keeps their
                                    // space in the layout, where GONE would collapse it. A stored
                                    // number of 19 or more stays in the set but has no visible
                                    // cell.
                                    if (i > 18) {
                                        textViews[i].setVisibility(View.INVISIBLE);
                                        continue;
                                    }

                                    textViews[i].setVisibility(View.VISIBLE);
                                    // Inside the listener, selectedNumbers refers to the outer
                                    // field, which now holds the clone just made for the new
                                    // option.
                                    if (selectedNumbers.contains(i)) {
                                        textViews[i].setBackgroundResource(R.drawable.numberchoose);
                                        textViews[i].setTextColor(selectedTextColor);
                                    } else {
                                        textViews[i].setBackgroundResource(R.drawable.numbernochoose);
                                        textViews[i].setTextColor(normalTextColor);
                                    }
                                }

                                // 勾选相关的下注方式
                                int order_style = answerSelectionState.orderStyle;
                                // orderStyle 1 checks single, 2 checks dantuo, and any other
                                // value, including 0, falls back to single. The group's tag is
                                // always set to the RadioButton view that was just checked, so the
                                // tag and the checked id stay in step.
                                RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.order_style_group);
                                // 如果是单式就默认先选上
                                if (order_style == 1) {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                } else if (order_style == 2) {
                                    rg.check(R.id.order_style_dantuo);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_dantuo));
                                } else {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                }

                                Button confirmBtn = (Button) rootView.findViewById(R.id.order_confirm);
                                Button forecastBtn = (Button) rootView
                                        .findViewById(R.id.order_footprint);

                                String order_type = activity.getString(R.string.order_bet);
                                String forecast_type = activity.getString(R.string.order_forecast_bet);
                                // Each label is rebuilt from its base string, a space and the
                                // wait_to_bet text. Any earlier suffix is therefore replaced, not
                                // appended to.
                                confirmBtn
                                        .setText(order_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet) );
                                // Retagging both buttons points later confirm and forecast clicks
                                // at the new option's issue item and selection state. Until this
                                // line they still carry the previous option's values.
                                confirmBtn.setTag(R.id.talvator_issue_item, issue_item);
                                confirmBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                                forecastBtn
                                        .setText(forecast_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet) );
                                forecastBtn.setTag(R.id.talvator_issue_item,
                                        issue_item);
                                forecastBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                            }
                        },
                        R.string.cancel_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                // This is the same switch as the confirm callback, but without
                                // clicking the confirm button, so the previous option's pending
                                // picks are never submitted. There are three copies of this switch
                                // (here, the confirm callback and the else branch), and they must
                                // be changed together.
                                refreshButtons();

                                selectedView = NumberClickView;
                                if (order.conditions.size() > 0) {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findchoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                } else {
                                    ((Button) selectedView)
                                            .setBackgroundResource(R.drawable.findnochoose);
                                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                                }

                                View pickListItem = ((View) NumberClickView
                                        .getTag());
                                TextView tv = (TextView) pickListItem
                                        .findViewById(R.id.size);
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity
                                        .getString(R.string.wait_to_bet));

                                String issue_item = (String) NumberClickView
                                        .getTag(R.id.talvator_issue_item);

                                PickListPage.AnswerSelectionState answerSelectionState = (PickListPage.AnswerSelectionState) NumberClickView
                                        .getTag(R.id.talvator_answer_selection_state);

                                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) answerSelectionState.selectedNumbers
                                        .clone();

                                TextView[] textViews = new TextView[37];
                                textViews[0] = (TextView) rootView
                                        .findViewById(R.id.tv1);
                                textViews[1] = (TextView) rootView
                                        .findViewById(R.id.tv2);
                                textViews[2] = (TextView) rootView
                                        .findViewById(R.id.tv3);
                                textViews[3] = (TextView) rootView
                                        .findViewById(R.id.tv4);
                                textViews[4] = (TextView) rootView
                                        .findViewById(R.id.tv5);
                                textViews[5] = (TextView) rootView
                                        .findViewById(R.id.tv6);
                                textViews[6] = (TextView) rootView
                                        .findViewById(R.id.tv7);
                                textViews[7] = (TextView) rootView
                                        .findViewById(R.id.tv8);
                                textViews[8] = (TextView) rootView
                                        .findViewById(R.id.tv9);
                                textViews[9] = (TextView) rootView
                                        .findViewById(R.id.tv10);
                                textViews[10] = (TextView) rootView
                                        .findViewById(R.id.tv11);
                                textViews[11] = (TextView) rootView
                                        .findViewById(R.id.tv12);
                                textViews[12] = (TextView) rootView
                                        .findViewById(R.id.tv13);
                                textViews[13] = (TextView) rootView
                                        .findViewById(R.id.tv14);
                                textViews[14] = (TextView) rootView
                                        .findViewById(R.id.tv15);
                                textViews[15] = (TextView) rootView
                                        .findViewById(R.id.tv16);
                                textViews[16] = (TextView) rootView
                                        .findViewById(R.id.tv17);
                                textViews[17] = (TextView) rootView
                                        .findViewById(R.id.tv18);
                                textViews[18] = (TextView) rootView
                                        .findViewById(R.id.tv19);
                                textViews[19] = (TextView) rootView
                                        .findViewById(R.id.tv20);
                                textViews[20] = (TextView) rootView
                                        .findViewById(R.id.tv21);
                                textViews[21] = (TextView) rootView
                                        .findViewById(R.id.tv22);
                                textViews[22] = (TextView) rootView
                                        .findViewById(R.id.tv23);
                                textViews[23] = (TextView) rootView
                                        .findViewById(R.id.tv24);
                                textViews[24] = (TextView) rootView
                                        .findViewById(R.id.tv25);
                                textViews[25] = (TextView) rootView
                                        .findViewById(R.id.tv26);
                                textViews[26] = (TextView) rootView
                                        .findViewById(R.id.tv27);
                                textViews[27] = (TextView) rootView
                                        .findViewById(R.id.tv28);
                                textViews[28] = (TextView) rootView
                                        .findViewById(R.id.tv29);
                                textViews[29] = (TextView) rootView
                                        .findViewById(R.id.tv30);
                                textViews[30] = (TextView) rootView
                                        .findViewById(R.id.tv31);
                                textViews[31] = (TextView) rootView
                                        .findViewById(R.id.tv32);
                                textViews[32] = (TextView) rootView
                                        .findViewById(R.id.tv33);
                                textViews[33] = (TextView) rootView
                                        .findViewById(R.id.tv34);
                                textViews[34] = (TextView) rootView
                                        .findViewById(R.id.tv35);
                                textViews[35] = (TextView) rootView
                                        .findViewById(R.id.tv36);
                                textViews[36] = (TextView) rootView
                                        .findViewById(R.id.tv37);

                                // 设置玩法按钮规则状态
                                for (int i = 0; i < textViews.length; i++) {
                                    if (i > 18) {
                                        textViews[i]
                                                .setVisibility(View.INVISIBLE);
                                        continue;
                                    }

                                    textViews[i].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i)) {
                                        textViews[i]
                                                .setBackgroundResource(R.drawable.numberchoose);
                                        textViews[i]
                                                .setTextColor(selectedTextColor);
                                    } else {
                                        textViews[i]
                                                .setBackgroundResource(R.drawable.numbernochoose);
                                        textViews[i]
                                                .setTextColor(normalTextColor);
                                    }
                                }

                                // 勾选相关的下注方式
                                int order_style = answerSelectionState.orderStyle;
                                RadioGroup rg = (RadioGroup) rootView
                                        .findViewById(R.id.order_style_group);
                                // 如果是单式就默认先选上
                                if (order_style == 1) {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                } else if (order_style == 2) {
                                    rg.check(R.id.order_style_dantuo);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_dantuo));
                                } else {
                                    rg.check(R.id.order_style_single);
                                    rg.setTag(rootView
                                            .findViewById(R.id.order_style_single));
                                }

                                Button confirmBtn = (Button) rootView
                                        .findViewById(R.id.order_confirm);
                                Button forecastBtn = (Button) rootView
                                        .findViewById(R.id.order_footprint);

                                String order_type = activity.getString(R.string.order_bet);
                                String forecast_type = activity.getString(R.string.order_forecast_bet);
                                confirmBtn
                                        .setText(order_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet));
                                confirmBtn.setTag(R.id.talvator_issue_item,
                                        issue_item);
                                confirmBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                                forecastBtn
                                        .setText(forecast_type
                                                + " "
                                                + activity
                                                .getString(R.string.wait_to_bet));
                                forecastBtn.setTag(R.id.talvator_issue_item,
                                        issue_item);
                                forecastBtn
                                        .setTag(R.id.talvator_answer_selection_state,
                                                answerSelectionState);
                            }
                        });

                // The dialog does not block, so this return stops the switch from happening now.
                // The new option is only taken up inside one of the two button callbacks above,
                // after the user answers.
                return;
            } else {
                // 所选中的号码的view更替
                refreshButtons();

                // When hasConflict returns false, the switch runs at once, with no dialog and no
                // click on the confirm button.
                selectedView = NumberClickView;
                if (order.conditions.size() > 0) {
                    ((Button) selectedView)
                            .setBackgroundResource(R.drawable.findchoose);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                } else {
                    ((Button) selectedView)
                            .setBackgroundResource(R.drawable.findnochoose);
                    ((Button) selectedView).setTextColor(activity.getResources().getColor(R.color.white1));
                }

                View pickListItem = ((View) NumberClickView.getTag());
                TextView tv = (TextView) pickListItem.findViewById(R.id.size);
                tv.setVisibility(View.VISIBLE);
                tv.setText(activity.getString(R.string.wait_to_bet));

                String issue_item = (String) NumberClickView
                        .getTag(R.id.talvator_issue_item);

                PickListPage.AnswerSelectionState answerSelectionState = (PickListPage.AnswerSelectionState) NumberClickView
                        .getTag(R.id.talvator_answer_selection_state);

                NumberPickPanel.this.selectedNumbers = (HashSet<Integer>) answerSelectionState.selectedNumbers
                        .clone();

                TextView[] textViews = new TextView[37];
                textViews[0] = (TextView) rootView.findViewById(R.id.tv1);
                textViews[1] = (TextView) rootView.findViewById(R.id.tv2);
                textViews[2] = (TextView) rootView.findViewById(R.id.tv3);
                textViews[3] = (TextView) rootView.findViewById(R.id.tv4);
                textViews[4] = (TextView) rootView.findViewById(R.id.tv5);
                textViews[5] = (TextView) rootView.findViewById(R.id.tv6);
                textViews[6] = (TextView) rootView.findViewById(R.id.tv7);
                textViews[7] = (TextView) rootView.findViewById(R.id.tv8);
                textViews[8] = (TextView) rootView.findViewById(R.id.tv9);
                textViews[9] = (TextView) rootView.findViewById(R.id.tv10);
                textViews[10] = (TextView) rootView.findViewById(R.id.tv11);
                textViews[11] = (TextView) rootView.findViewById(R.id.tv12);
                textViews[12] = (TextView) rootView.findViewById(R.id.tv13);
                textViews[13] = (TextView) rootView.findViewById(R.id.tv14);
                textViews[14] = (TextView) rootView.findViewById(R.id.tv15);
                textViews[15] = (TextView) rootView.findViewById(R.id.tv16);
                textViews[16] = (TextView) rootView.findViewById(R.id.tv17);
                textViews[17] = (TextView) rootView.findViewById(R.id.tv18);
                textViews[18] = (TextView) rootView.findViewById(R.id.tv19);
                textViews[19] = (TextView) rootView.findViewById(R.id.tv20);
                textViews[20] = (TextView) rootView.findViewById(R.id.tv21);
                textViews[21] = (TextView) rootView.findViewById(R.id.tv22);
                textViews[22] = (TextView) rootView.findViewById(R.id.tv23);
                textViews[23] = (TextView) rootView.findViewById(R.id.tv24);
                textViews[24] = (TextView) rootView.findViewById(R.id.tv25);
                textViews[25] = (TextView) rootView.findViewById(R.id.tv26);
                textViews[26] = (TextView) rootView.findViewById(R.id.tv27);
                textViews[27] = (TextView) rootView.findViewById(R.id.tv28);
                textViews[28] = (TextView) rootView.findViewById(R.id.tv29);
                textViews[29] = (TextView) rootView.findViewById(R.id.tv30);
                textViews[30] = (TextView) rootView.findViewById(R.id.tv31);
                textViews[31] = (TextView) rootView.findViewById(R.id.tv32);
                textViews[32] = (TextView) rootView.findViewById(R.id.tv33);
                textViews[33] = (TextView) rootView.findViewById(R.id.tv34);
                textViews[34] = (TextView) rootView.findViewById(R.id.tv35);
                textViews[35] = (TextView) rootView.findViewById(R.id.tv36);
                textViews[36] = (TextView) rootView.findViewById(R.id.tv37);

                // 设置玩法按钮规则状态
                for (int i = 0; i < textViews.length; i++) {
                    if (i > 18) {
                        textViews[i].setVisibility(View.INVISIBLE);
                        continue;
                    }

                    textViews[i].setVisibility(View.VISIBLE);
                    if (selectedNumbers.contains(i)) {
                        textViews[i].setBackgroundResource(R.drawable.numberchoose);
                        textViews[i].setTextColor(selectedTextColor);
                    } else {
                        textViews[i].setBackgroundResource(R.drawable.numbernochoose);
                        textViews[i].setTextColor(normalTextColor);
                    }
                }

                // 勾选相关的下注方式
                int order_style = answerSelectionState.orderStyle;
                RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.order_style_group);
                // 如果是单式就默认先选上
                if (order_style == 1) {
                    rg.check(R.id.order_style_single);
                    rg.setTag(rootView.findViewById(R.id.order_style_single));
                } else if (order_style == 2) {
                    rg.check(R.id.order_style_dantuo);
                    rg.setTag(rootView.findViewById(R.id.order_style_dantuo));
                } else {
                    rg.check(R.id.order_style_single);
                    rg.setTag(rootView.findViewById(R.id.order_style_single));
                }

                Button confirmBtn = (Button) rootView
                        .findViewById(R.id.order_confirm);
                Button forecastBtn = (Button) rootView
                        .findViewById(R.id.order_footprint);

                String order_type = activity.getString(R.string.order_bet);
                String forecast_type = activity.getString(R.string.order_forecast_bet);
                confirmBtn.setText(order_type + " "
                        + activity.getString(R.string.wait_to_bet));
                confirmBtn.setTag(R.id.talvator_issue_item, issue_item);
                confirmBtn.setTag(R.id.talvator_answer_selection_state,
                        answerSelectionState);
                forecastBtn.setText(forecast_type + " "
                        + activity.getString(R.string.wait_to_bet));
                forecastBtn.setTag(R.id.talvator_issue_item, issue_item);
                forecastBtn.setTag(R.id.talvator_answer_selection_state,
                        answerSelectionState);
            }
        }
    };

}
