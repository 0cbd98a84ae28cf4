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
import com.talvator.common.utils.ToastUtil;
import com.talvator.lottery.bean.NumberFilterStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Panel state shared by the listeners below: cell colors, the current selected view, the root view
 * used for every lookup, and the NumberFilterStrategy `order` they write into. activity, handler,
 * order and rootView are used without null checks, so they must be set before any listener can
 * fire.
 */
public class NumberPickPanel {

    private int selectedColor;
    private int selectedFrontColor;
    private int normalTextColor;
    private int selectedBackColor;
    private int disabledColor;
    private int accentColor;
    private int hintColor;

    private ArrayList<View> cellViews;
    /**
     * clearListener empties this together with the highlights of all 37 cells. Code that adds to
     * it should restyle the matching cell too, so that a clear resets both together.
     */
    private HashSet<Integer> selectedNumbers;

    NumberFilterStrategy order;
    Activity activity;

    private AlertDialog dialog;
    private Handler handler;

    /**
     * applyListener tests this for a conflict, and clearListener clicks it again at the end of a
     * reset. clearListener dereferences it without a check, so it must be non-null whenever a
     * clear can run.
     */
    private View selectedView = null;
    View rootView = null;

    // Copies the filter state stored on the clicked view into the order
    private View.OnClickListener applyListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // The conflict check runs only when there is a current selection. On a conflict the
            // copy moves into the dialog's buttons and the early return below skips the direct
            // copy, so nothing is applied until the user picks a button.
            if (selectedView != null && hasConflict(selectedView)) {
                // Both buttons apply the same state. They differ only in that the first one clicks
                // the button 2131362467 first.
                DialogUtils.showResTwoButtonDialog(activity, 2131755175, 2131756470,
                        2131756475, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                // performClick runs that button's listener synchronously, so its
                                // effects happen before the copy below. Every order field the copy
                                // sets ends with the state's value, not with whatever that click
                                // left.
                                Button makeZero = (Button) rootView.findViewById(2131362467);
                                makeZero.performClick();
                                // `view` is the outer onClick's final parameter. The tag is read
                                // when the button is chosen, not when the dialog opened, so
                                // changes made to it in between are included.
                                PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) view
                                        .getTag(2131363628);

                                order.choiceAXXD = state.choiceAXXD;
                                order.choiceXBCX = state.choiceXBCX;
                                order.choiceABXX = state.choiceABXX;
                                order.choiceAXCX = state.choiceAXCX;

                                order.choiceXBXD = state.choiceXBXD;
                                order.choiceXXCD = state.choiceXXCD;
                                order.choiceABCX = state.choiceABCX;
                                order.choiceABXD = state.choiceABXD;
                                order.choiceAXCD = state.choiceAXCD;
                                order.choiceXBCD = state.choiceXBCD;
                                order.choiceABCD = state.choiceABCD;

                                order.choice2 = state.choice2;
                                order.choice3 = state.choice3;

                                // Each set is cleared and refilled rather than reassigned. order
                                // keeps its own set objects, so holders of those sets see the new
                                // contents, and later edits to the state's sets do not reach
                                // order.
                                order.setAXXD.clear();
                                order.setAXXD.addAll(state.setAXXD);
                                order.setXBCX.clear();
                                order.setXBCX.addAll(state.setXBCX);
                                order.setABXX.clear();
                                order.setABXX.addAll(state.setABXX);
                                order.setAXCX.clear();
                                order.setAXCX.addAll(state.setAXCX);
                                order.setXBXD.clear();
                                order.setXBXD.addAll(state.setXBXD);
                                order.setXXCD.clear();
                                order.setXXCD.addAll(state.setXXCD);
                                order.setABCX.clear();
                                order.setABCX.addAll(state.setABCX);
                                order.setABXD.clear();
                                order.setABXD.addAll(state.setABXD);
                                order.setAXCD.clear();
                                order.setAXCD.addAll(state.setAXCD);
                                order.setXBCD.clear();
                                order.setXBCD.addAll(state.setXBCD);
                                order.setABCD.clear();
                                order.setABCD.addAll(state.setABCD);
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                order.set3.clear();
                                order.set3.addAll(state.set3);

                                // hasFilterHeshu is true exactly when at least one of the 13 sets
                                // has an element; the choice values play no part. For example,
                                // set2 = {5} with the rest empty gives 1 > 0, so true; all empty
                                // gives 0, so false.
                                if (order.setAXXD.size()
                                        + order.setXBCX.size()
                                        + order.setABXX.size()
                                        + order.setAXCX.size()
                                        + order.setXBXD.size()
                                        + order.setXXCD.size()
                                        + order.setABCX.size()
                                        + order.setABXD.size()
                                        + order.setAXCD.size()
                                        + order.setXBCD.size()
                                        + order.setABCD.size() + order.set2.size() + order.set3.size() > 0) {
                                    order.hasFilterHeshu = true;
                                } else {
                                    order.hasFilterHeshu = false;
                                }

                                // dialog may be null, so it is cancelled only when present.
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                // This is sent last. The message is queued and handled after this
                                // listener returns, and by then order and hasFilterHeshu are fully
                                // updated.
                                handler.sendEmptyMessage(71);
                            }
                        }, 2131756472, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) view
                                        .getTag(2131363628);

                                order.choiceAXXD = state.choiceAXXD;
                                order.choiceXBCX = state.choiceXBCX;
                                order.choiceABXX = state.choiceABXX;
                                order.choiceAXCX = state.choiceAXCX;

                                order.choiceXBXD = state.choiceXBXD;
                                order.choiceXXCD = state.choiceXXCD;
                                order.choiceABCX = state.choiceABCX;
                                order.choiceABXD = state.choiceABXD;
                                order.choiceAXCD = state.choiceAXCD;
                                order.choiceXBCD = state.choiceXBCD;
                                order.choiceABCD = state.choiceABCD;

                                order.choice2 = state.choice2;
                                order.choice3 = state.choice3;

                                order.setAXXD.clear();
                                order.setAXXD.addAll(state.setAXXD);
                                order.setXBCX.clear();
                                order.setXBCX.addAll(state.setXBCX);
                                order.setABXX.clear();
                                order.setABXX.addAll(state.setABXX);
                                order.setAXCX.clear();
                                order.setAXCX.addAll(state.setAXCX);
                                order.setXBXD.clear();
                                order.setXBXD.addAll(state.setXBXD);
                                order.setXXCD.clear();
                                order.setXXCD.addAll(state.setXXCD);
                                order.setABCX.clear();
                                order.setABCX.addAll(state.setABCX);
                                order.setABXD.clear();
                                order.setABXD.addAll(state.setABXD);
                                order.setAXCD.clear();
                                order.setAXCD.addAll(state.setAXCD);
                                order.setXBCD.clear();
                                order.setXBCD.addAll(state.setXBCD);
                                order.setABCD.clear();
                                order.setABCD.addAll(state.setABCD);
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                order.set3.clear();
                                order.set3.addAll(state.set3);

                                if (order.setAXXD.size()
                                        + order.setXBCX.size()
                                        + order.setABXX.size()
                                        + order.setAXCX.size()
                                        + order.setXBXD.size()
                                        + order.setXXCD.size()
                                        + order.setABCX.size()
                                        + order.setABXD.size()
                                        + order.setAXCD.size()
                                        + order.setXBCD.size()
                                        + order.setABCD.size() + order.set2.size() + order.set3.size() > 0) {
                                    order.hasFilterHeshu = true;
                                } else {
                                    order.hasFilterHeshu = false;
                                }

                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                handler.sendEmptyMessage(71);
                            }
                        });
                return;
            }

            // Direct path, taken when there is no selection or no conflict. Precondition: the
            // clicked view carries an AnswerSelectionState under key 2131363628; without it state
            // is null and the first field read throws.
            PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) view
                    .getTag(2131363628);

            // The choice values are plain copies and do not affect hasFilterHeshu below.
            order.choiceAXXD = state.choiceAXXD;
            order.choiceXBCX = state.choiceXBCX;
            order.choiceABXX = state.choiceABXX;
            order.choiceAXCX = state.choiceAXCX;

            order.choiceXBXD = state.choiceXBXD;
            order.choiceXXCD = state.choiceXXCD;
            order.choiceABCX = state.choiceABCX;
            order.choiceABXD = state.choiceABXD;
            order.choiceAXCD = state.choiceAXCD;
            order.choiceXBCD = state.choiceXBCD;
            order.choiceABCD = state.choiceABCD;

            order.choice2 = state.choice2;
            order.choice3 = state.choice3;

            order.setAXXD.clear();
            order.setAXXD.addAll(state.setAXXD);
            order.setXBCX.clear();
            order.setXBCX.addAll(state.setXBCX);
            order.setABXX.clear();
            order.setABXX.addAll(state.setABXX);
            order.setAXCX.clear();
            order.setAXCX.addAll(state.setAXCX);
            order.setXBXD.clear();
            order.setXBXD.addAll(state.setXBXD);
            order.setXXCD.clear();
            order.setXXCD.addAll(state.setXXCD);
            order.setABCX.clear();
            order.setABCX.addAll(state.setABCX);
            order.setABXD.clear();
            order.setABXD.addAll(state.setABXD);
            order.setAXCD.clear();
            order.setAXCD.addAll(state.setAXCD);
            order.setXBCD.clear();
            order.setXBCD.addAll(state.setXBCD);
            order.setABCD.clear();
            order.setABCD.addAll(state.setABCD);
            order.set2.clear();
            order.set2.addAll(state.set2);
            order.set3.clear();
            order.set3.addAll(state.set3);

            // Same rule as in the dialog branches: true when any of the 13 sets is non-empty.
            if (order.setAXXD.size() + order.setXBCX.size() + order.setABXX.size() + order.setAXCX.size()
                    + order.setXBXD.size() + order.setXXCD.size() + order.setABCX.size() + order.setABXD.size()
                    + order.setAXCD.size() + order.setXBCD.size() + order.setABCD.size() + order.set2.size()
                    + order.set3.size() > 0) {
                order.hasFilterHeshu = true;
            } else {
                order.hasFilterHeshu = false;
            }

            if (dialog != null) {
                dialog.cancel();
            }
            handler.sendEmptyMessage(71);
        }
    };

    private View.OnClickListener clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) view
                    .getTag(2131363628);
            // Confirmation is asked only when the clicked state holds at least one filter element.
            // With all 13 sets empty, the same reset runs at once without a dialog.
            if (state.setAXXD.size() + state.setXBCX.size() + state.setABXX.size() + state.setAXCX.size()
                    + state.setXBXD.size() + state.setXXCD.size() + state.setABCX.size() + state.setABXD.size()
                    + state.setAXCD.size() + state.setXBCD.size() + state.setABCD.size() + state.set2.size()
                    + state.set3.size() > 0) {

                // Only the first button resets anything. The second gets no listener from here, so
                // choosing it leaves cells, state and order as they were.
                DialogUtils.showResTwoButtonDialog(activity, 2131755175, 2131756468,
                        2131756024, new DialogInterface.OnClickListener() {

                            // 清空全部显示信息(以及相关过滤条件),恢复初始状态
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Inside this method `dialog` is the DialogInterface parameter,
                                // which hides the panel's field of that name. The 37 ids are not
                                // in ascending order, but every cell gets the same reset, so the
                                // order of the array does not matter.
                                TextView[] cells = new TextView[]{
                                        (TextView) rootView.findViewById(2131363120),
                                        (TextView) rootView.findViewById(2131363121),
                                        (TextView) rootView.findViewById(2131363132),
                                        (TextView) rootView.findViewById(2131363143),
                                        (TextView) rootView.findViewById(2131363154),
                                        (TextView) rootView.findViewById(2131363155),
                                        (TextView) rootView.findViewById(2131363157),
                                        (TextView) rootView.findViewById(2131363159),
                                        (TextView) rootView.findViewById(2131363160),
                                        (TextView) rootView.findViewById(2131363161),
                                        (TextView) rootView.findViewById(2131363122),
                                        (TextView) rootView.findViewById(2131363123),
                                        (TextView) rootView.findViewById(2131363124),
                                        (TextView) rootView.findViewById(2131363125),
                                        (TextView) rootView.findViewById(2131363126),
                                        (TextView) rootView.findViewById(2131363127),
                                        (TextView) rootView.findViewById(2131363128),
                                        (TextView) rootView.findViewById(2131363129),
                                        (TextView) rootView.findViewById(2131363130),
                                        (TextView) rootView.findViewById(2131363131),
                                        (TextView) rootView.findViewById(2131363133),
                                        (TextView) rootView.findViewById(2131363134),
                                        (TextView) rootView.findViewById(2131363135),
                                        (TextView) rootView.findViewById(2131363136),
                                        (TextView) rootView.findViewById(2131363137),
                                        (TextView) rootView.findViewById(2131363138),
                                        (TextView) rootView.findViewById(2131363139),
                                        (TextView) rootView.findViewById(2131363140),
                                        (TextView) rootView.findViewById(2131363141),
                                        (TextView) rootView.findViewById(2131363142),
                                        (TextView) rootView.findViewById(2131363144),
                                        (TextView) rootView.findViewById(2131363145),
                                        (TextView) rootView.findViewById(2131363146),
                                        (TextView) rootView.findViewById(2131363147),
                                        (TextView) rootView.findViewById(2131363148),
                                        (TextView) rootView.findViewById(2131363149),
                                        (TextView) rootView.findViewById(2131363150)};
                                // i <= 36 visits indices 0 through 36, which is every entry.
                                // Adding or removing a cell means changing this bound too:
                                // otherwise cells are skipped or an ArrayIndexOutOfBoundsException
                                // is thrown.
                                for (int i = 0; i <= 36; i++) {
                                    cells[i].setBackgroundResource(2131231092);
                                    cells[i].setTextColor(normalTextColor);
                                }
                                selectedNumbers.clear();

                                RadioGroup shuRadioGroup = (RadioGroup) rootView.findViewById(2131363187);
                                // clearCheck comes first so that nothing is checked when the child
                                // is clicked below. setTag(null) removes the group's old tag
                                // before that click's listeners run.
                                shuRadioGroup.clearCheck();
                                shuRadioGroup.setTag(null);
                                shuRadioGroup.findViewById(2131362893).performClick();

                                // This is the same view as the outer onClick, with its tag re-read
                                // when the button is chosen.
                                PickListPage.AnswerSelectionState state = (PickListPage.AnswerSelectionState) view
                                        .getTag(2131363628);

                                // The tag object itself is emptied in place. A later apply from
                                // this view therefore copies empty sets and zero choices.
                                state.setAXXD.clear();
                                state.setXBCX.clear();
                                state.setABXX.clear();
                                state.setAXCX.clear();
                                state.setXBXD.clear();
                                state.setXXCD.clear();
                                state.setABCX.clear();
                                state.setABXD.clear();
                                state.setAXCD.clear();
                                state.setXBCD.clear();
                                state.setABCD.clear();
                                state.set2.clear();
                                state.set3.clear();

                                state.choiceAXXD = 0;
                                state.choiceXBCX = 0;
                                state.choiceABXX = 0;
                                state.choiceAXCX = 0;
                                state.choiceXBXD = 0;
                                state.choiceXXCD = 0;
                                state.choiceABCX = 0;
                                state.choiceABXD = 0;
                                state.choiceAXCD = 0;
                                state.choiceXBCD = 0;
                                state.choiceABCD = 0;
                                state.choice2 = 0;
                                state.choice3 = 0;

                                order.choiceAXXD = 0;
                                order.choiceXBCX = 0;
                                order.choiceABXX = 0;
                                order.choiceAXCX = 0;
                                order.choiceXBXD = 0;
                                order.choiceXXCD = 0;
                                order.choiceABCX = 0;
                                order.choiceABXD = 0;
                                order.choiceAXCD = 0;
                                order.choiceXBCD = 0;
                                order.choiceABCD = 0;
                                order.choice2 = 0;
                                order.choice3 = 0;

                                // order copies from the state that was just emptied, so every
                                // order set ends empty.
                                order.setAXXD.clear();
                                order.setAXXD.addAll(state.setAXXD);
                                order.setXBCX.clear();
                                order.setXBCX.addAll(state.setXBCX);
                                order.setABXX.clear();
                                order.setABXX.addAll(state.setABXX);
                                order.setAXCX.clear();
                                order.setAXCX.addAll(state.setAXCX);
                                order.setXBXD.clear();
                                order.setXBXD.addAll(state.setXBXD);
                                order.setXXCD.clear();
                                order.setXXCD.addAll(state.setXXCD);
                                order.setABCX.clear();
                                order.setABCX.addAll(state.setABCX);
                                order.setABXD.clear();
                                order.setABXD.addAll(state.setABXD);
                                order.setAXCD.clear();
                                order.setAXCD.addAll(state.setAXCD);
                                order.setXBCD.clear();
                                order.setXBCD.addAll(state.setXBCD);
                                order.setABCD.clear();
                                order.setABCD.addAll(state.setABCD);
                                order.set2.clear();
                                order.set2.addAll(state.set2);
                                order.set3.clear();
                                order.set3.addAll(state.set3);

                                // After the clears above, this condition is always false here.
                                if (order.setAXXD.size()
                                        + order.setXBCX.size()
                                        + order.setABXX.size()
                                        + order.setAXCX.size()
                                        + order.setXBXD.size()
                                        + order.setXXCD.size()
                                        + order.setABCX.size()
                                        + order.setABXD.size()
                                        + order.setAXCD.size()
                                        + order.setXBCD.size()
                                        + order.setABCD.size() + order.set2.size() + order.set3.size() > 0) {
                                    order.hasFilterHeshu = true;
                                } else {
                                    order.hasFilterHeshu = false;
                                }

                                // refreshButtons runs after order has been reset, so it sees the
                                // empty filter state.
                                refreshButtons();

                                // selectedView is set to null before its own click, so any
                                // listener that tests it, applyListener's conflict check among
                                // them, sees no selection during that click. It is not restored
                                // here. A null selectedView would throw on the click, so a clear
                                // needs a selection.
                                View _view = selectedView;
                                selectedView = null;
                                _view.performClick();
                                // The toast and the message follow the re-click, so the message is
                                // queued after everything that click changed.
                                ToastUtil.showToastResId(activity, 2131756469);
                                handler.sendEmptyMessage(71);
                            }
                        }, 2131756241, null);

            } else {
                // No-confirmation path, taken because all 13 sets are empty. The choice values may
                // still be nonzero, and they are zeroed below as well.
                TextView[] cells = new TextView[]{(TextView) rootView.findViewById(2131363120),
                        (TextView) rootView.findViewById(2131363121),
                        (TextView) rootView.findViewById(2131363132),
                        (TextView) rootView.findViewById(2131363143),
                        (TextView) rootView.findViewById(2131363154),
                        (TextView) rootView.findViewById(2131363155),
                        (TextView) rootView.findViewById(2131363157),
                        (TextView) rootView.findViewById(2131363159),
                        (TextView) rootView.findViewById(2131363160),
                        (TextView) rootView.findViewById(2131363161),
                        (TextView) rootView.findViewById(2131363122),
                        (TextView) rootView.findViewById(2131363123),
                        (TextView) rootView.findViewById(2131363124),
                        (TextView) rootView.findViewById(2131363125),
                        (TextView) rootView.findViewById(2131363126),
                        (TextView) rootView.findViewById(2131363127),
                        (TextView) rootView.findViewById(2131363128),
                        (TextView) rootView.findViewById(2131363129),
                        (TextView) rootView.findViewById(2131363130),
                        (TextView) rootView.findViewById(2131363131),
                        (TextView) rootView.findViewById(2131363133),
                        (TextView) rootView.findViewById(2131363134),
                        (TextView) rootView.findViewById(2131363135),
                        (TextView) rootView.findViewById(2131363136),
                        (TextView) rootView.findViewById(2131363137),
                        (TextView) rootView.findViewById(2131363138),
                        (TextView) rootView.findViewById(2131363139),
                        (TextView) rootView.findViewById(2131363140),
                        (TextView) rootView.findViewById(2131363141),
                        (TextView) rootView.findViewById(2131363142),
                        (TextView) rootView.findViewById(2131363144),
                        (TextView) rootView.findViewById(2131363145),
                        (TextView) rootView.findViewById(2131363146),
                        (TextView) rootView.findViewById(2131363147),
                        (TextView) rootView.findViewById(2131363148),
                        (TextView) rootView.findViewById(2131363149),
                        (TextView) rootView.findViewById(2131363150)};
                // Same bound as in the confirmed path: 0 through 36 covers all 37 cells.
                for (int i = 0; i <= 36; i++) {
                    cells[i].setBackgroundResource(2131231092);
                    cells[i].setTextColor(normalTextColor);
                }
                selectedNumbers.clear();

                RadioGroup shuRadioGroup = (RadioGroup) rootView.findViewById(2131363187);
                // clearCheck before the click, as in the confirmed path, so the child's click
                // starts with nothing checked.
                shuRadioGroup.clearCheck();
                shuRadioGroup.setTag(null);
                shuRadioGroup.findViewById(2131362893).performClick();

                // This is the same tag object as the state read above, and it is cleared in place.
                PickListPage.AnswerSelectionState clearedState = (PickListPage.AnswerSelectionState) view
                        .getTag(2131363628);
                clearedState.setAXXD.clear();
                clearedState.setXBCX.clear();
                clearedState.setABXX.clear();
                clearedState.setAXCX.clear();
                clearedState.setXBXD.clear();
                clearedState.setXXCD.clear();
                clearedState.setABCX.clear();
                clearedState.setABXD.clear();
                clearedState.setAXCD.clear();
                clearedState.setXBCD.clear();
                clearedState.setABCD.clear();
                clearedState.set2.clear();
                clearedState.set3.clear();

                clearedState.choiceAXXD = 0;
                clearedState.choiceXBCX = 0;
                clearedState.choiceABXX = 0;
                clearedState.choiceAXCX = 0;
                clearedState.choiceXBXD = 0;
                clearedState.choiceXXCD = 0;
                clearedState.choiceABCX = 0;
                clearedState.choiceABXD = 0;
                clearedState.choiceAXCD = 0;
                clearedState.choiceXBCD = 0;
                clearedState.choiceABCD = 0;
                clearedState.choice2 = 0;
                clearedState.choice3 = 0;

                order.choiceAXXD = 0;
                order.choiceXBCX = 0;
                order.choiceABXX = 0;
                order.choiceAXCX = 0;
                order.choiceXBXD = 0;
                order.choiceXXCD = 0;
                order.choiceABCX = 0;
                order.choiceABXD = 0;
                order.choiceAXCD = 0;
                order.choiceXBCD = 0;
                order.choiceABCD = 0;
                order.choice2 = 0;
                order.choice3 = 0;

                order.setAXXD.clear();
                order.setAXXD.addAll(clearedState.setAXXD);
                order.setXBCX.clear();
                order.setXBCX.addAll(clearedState.setXBCX);
                order.setABXX.clear();
                order.setABXX.addAll(clearedState.setABXX);
                order.setAXCX.clear();
                order.setAXCX.addAll(clearedState.setAXCX);
                order.setXBXD.clear();
                order.setXBXD.addAll(clearedState.setXBXD);
                order.setXXCD.clear();
                order.setXXCD.addAll(clearedState.setXXCD);
                order.setABCX.clear();
                order.setABCX.addAll(clearedState.setABCX);
                order.setABXD.clear();
                order.setABXD.addAll(clearedState.setABXD);
                order.setAXCD.clear();
                order.setAXCD.addAll(clearedState.setAXCD);
                order.setXBCD.clear();
                order.setXBCD.addAll(clearedState.setXBCD);
                order.setABCD.clear();
                order.setABCD.addAll(clearedState.setABCD);
                order.set2.clear();
                order.set2.addAll(clearedState.set2);
                order.set3.clear();
                order.set3.addAll(clearedState.set3);

                // Always false here, because every set was emptied just before it was copied.
                if (order.setAXXD.size() + order.setXBCX.size() + order.setABXX.size() + order.setAXCX.size()
                        + order.setXBXD.size() + order.setXXCD.size() + order.setABCX.size() + order.setABXD.size()
                        + order.setAXCD.size() + order.setXBCD.size() + order.setABCD.size() + order.set2.size()
                        + order.set3.size() > 0) {
                    order.hasFilterHeshu = true;
                } else {
                    order.hasFilterHeshu = false;
                }

                refreshButtons();

                // The selection is saved, set to null and clicked, as in the confirmed path. It
                // stays null unless that click sets it again.
                View _view = selectedView;
                selectedView = null;
                _view.performClick();
                ToastUtil.showToastResId(activity, 2131756469);
                handler.sendEmptyMessage(71);
            }
        }
    };
}
