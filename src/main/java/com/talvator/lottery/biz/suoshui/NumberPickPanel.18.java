package com.talvator.lottery.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.lottery.bean.NumberFilterStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Dialog that lets the user choose the positions, sums or plain numbers a filter works on.
 */
public class NumberPickPanel {

    Activity activity;

    NumberFilterStrategy order;

    private Handler handler ;

    private int normalTextColor ;

    private int selectedTextColor;

    private int gridSize;

    private int disabledColor;

    private int hintColor;

    private int accentColor ;

    private int borderColor;

    /**
     * The set the grid cells toggle. It starts as the caller's set, but the plain-grid branches
     * replace it with a copy of the selection state's numbers.
     */
    private HashSet<Integer> selectedNumbers;

    private AlertDialog dialog;

    /**
     * Holds the option buttons of the one panel shown by the latest call. It is recreated on every
     * call, and the grid cells are never in it.
     */
    private ArrayList<View> cellViews;

    private View selectedView = null;

    /**
     * Root of the layout inflated on each call. Every option button carries it as its plain tag.
     */
    View rootView = null;

    /**
     * Builds and shows the picker for one filter. Both activity and order must be non-null,
     * because each is dereferenced before anything is shown. Which panel appears depends on
     * order.type ("DING", "XIAN", "DAO" or "HE") and, except for "HE", on subtype1 and subtype2.
     * Any other type, including null, leaves every panel hidden and only wires the number grid.
     * Each call inflates a fresh layout and overwrites the fields, so one instance drives one
     * dialog at a time.
     */
    public void showSelectDialog(Activity activity , HashSet<Integer> selectedNumbers , NumberFilterStrategy order ,Handler handler){
        this.activity = activity;

        this.selectedNumbers = selectedNumbers;

        this.order = order;

        this.handler = handler;

        this.gridSize = activity.getResources().getColor(2131100554);

        this.normalTextColor = this.activity.getResources().getColor(2131100557);

        this.hintColor = this.activity.getResources().getColor(2131100261);

        this.disabledColor = this.activity.getResources().getColor(2131100551);

        this.selectedTextColor = this.activity.getResources().getColor(2131100564);

        this.accentColor = this.activity.getResources().getColor(2131100536);

        this.borderColor = this.activity.getResources().getColor(2131100520);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // toggles a number cell in and out of the current selection
        final View.OnClickListener cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView gridTV = (TextView) v;

                // The tag is the Integer set in the final loop, which is the cell's index in
                // grids. Any other plain tag on a grid cell would make this cast throw
                // ClassCastException.
                int number = (Integer) v.getTag();

                // The field is read when a cell is clicked, not when this listener is built. The
                // plain-grid branches later point it at a copy, so in those cases these clicks
                // change the copy. In all other cases they change the set passed in by the caller.
                if (NumberPickPanel.this.selectedNumbers.contains(number)) {
                    NumberPickPanel.this.selectedNumbers.remove(number);

                    // Background and text colour always change as a pair. 2131231094 with
                    // selectedTextColor marks a selected cell, and 2131231092 with normalTextColor
                    // marks an unselected one. The restore loops below use the same pairs, so
                    // change both places together.
                    v.setBackgroundResource(2131231092);

                    gridTV.setTextColor(normalTextColor);
                } else {
                    NumberPickPanel.this.selectedNumbers.add(number);

                    v.setBackgroundResource(2131231094);

                    gridTV.setTextColor(selectedTextColor);
                }
            }
        };

        // The container is passed only so the root's layout parameters can be resolved. With
        // attachToRoot false the view is not added to it. If the id is not found, the parent is
        // null and those parameters are dropped.
        rootView = LayoutInflater.from(activity).inflate(2131558845, (ViewGroup) activity.findViewById(2131362188), false);

        // Reset on every call so nothing from an earlier dialog is carried over.
        selectedView = null;

        // Array position, not id order, fixes each cell's number. The loop at the end tags index i
        // with Integer i, so reordering these entries changes which number a cell toggles. Every
        // loop over this array runs from 0 to 36, so it must hold exactly 37 entries.
        final TextView[] grids = new TextView[]{
                (TextView)rootView.findViewById(2131363120), (TextView)rootView.findViewById(2131363121), (TextView)rootView.findViewById(2131363132), (TextView)rootView.findViewById(2131363143), (TextView)rootView.findViewById(2131363154),
                (TextView)rootView.findViewById(2131363155), (TextView)rootView.findViewById(2131363157), (TextView)rootView.findViewById(2131363159), (TextView)rootView.findViewById(2131363160), (TextView)rootView.findViewById(2131363161),
                (TextView)rootView.findViewById(2131363122), (TextView)rootView.findViewById(2131363123), (TextView)rootView.findViewById(2131363124), (TextView)rootView.findViewById(2131363125), (TextView)rootView.findViewById(2131363126),
                (TextView)rootView.findViewById(2131363127), (TextView)rootView.findViewById(2131363128), (TextView)rootView.findViewById(2131363129), (TextView)rootView.findViewById(2131363130), (TextView)rootView.findViewById(2131363131),
                (TextView)rootView.findViewById(2131363133), (TextView)rootView.findViewById(2131363134), (TextView)rootView.findViewById(2131363135), (TextView)rootView.findViewById(2131363136), (TextView)rootView.findViewById(2131363137),
                (TextView)rootView.findViewById(2131363138),(TextView)rootView.findViewById(2131363139),(TextView)rootView.findViewById(2131363140),
                (TextView)rootView.findViewById(2131363141),(TextView)rootView.findViewById(2131363142),(TextView)rootView.findViewById(2131363144),
                (TextView)rootView.findViewById(2131363145), (TextView)rootView.findViewById(2131363146), (TextView)rootView.findViewById(2131363147), (TextView)rootView.findViewById(2131363148), (TextView)rootView.findViewById(2131363149),
                (TextView)rootView.findViewById(2131363150),
        };

        // One state object is created per dialog. Every option button, and the select-all and
        // clear buttons, share it through tag 2131363628, so they all act on the same state. The
        // grid branches read its selectedNumbers and sortMode.
        final PickListPage.AnswerSelectionState selectionState = new PickListPage.AnswerSelectionState(order);

        final View dingSelectionPanel = rootView.findViewById(2131363835);

        final View dingSelectionPanel2 = rootView.findViewById(2131363831);

        final View dingSelectionPanel3 = rootView.findViewById(2131363832);

        final View dingSelectionPanel4 = rootView.findViewById(2131363833);

        final View dingSelectionPanel5 = rootView.findViewById(2131363834);

        final View xianSelectionPanel = rootView.findViewById(2131363837);

        final View heSelectionPanel = rootView.findViewById(2131363836);

        // All seven panels start hidden. Each branch below makes at most one visible, so an
        // unhandled type or subtype shows none of them.
        dingSelectionPanel.setVisibility(View.GONE);

        dingSelectionPanel2.setVisibility(View.GONE);

        dingSelectionPanel3.setVisibility(View.GONE);

        dingSelectionPanel4.setVisibility(View.GONE);

        dingSelectionPanel5.setVisibility(View.GONE);

        xianSelectionPanel.setVisibility(View.GONE);

        heSelectionPanel.setVisibility(View.GONE);

        Button confirmButton = (Button)rootView.findViewById(2131362467);

        Button resetButton = (Button)rootView.findViewById(2131362464);

        confirmButton.setOnClickListener(confirmListener);

        resetButton.setOnClickListener(resetListener);

        Button selectAllers = (Button)rootView.findViewById(2131362114);

        Button discardAllers = (Button)rootView.findViewById(2131362023);

        selectAllers.setTag(2131363628,selectionState);

        discardAllers.setTag(2131363628,selectionState);

        selectAllers.setOnClickListener(applyListener);

        discardAllers.setOnClickListener(clearListener);

        cellViews = new ArrayList<View>() ;

        // each option button is tagged with the root view, its position code (2131363625)
        // and the shared selection state (2131363628)
        if ( "DING".equals(this.order.type)){
            // If subtype1 is above 3, the 13-option panel is shown. If it is exactly 3, a
            // five-button panel is chosen by subtype2. Anything lower, including zero and negative
            // values, shows the plain number grid.
            NumberFilterStrategy currentOrder = this.order;
            int subtype1 = currentOrder.subtype1;
            if (subtype1 > 3) {
                dingSelectionPanel.setVisibility(View.VISIBLE);

                // Every lookup is scoped to the panel rather than rootView. The panels reuse the
                // same child ids, such as 2131362541 and 2131362542. rootView.findViewById returns
                // the first match in the tree, which could belong to a hidden panel.
                final View gridbutton200 = dingSelectionPanel.findViewById(2131362541);
                final View gridbutton201 = dingSelectionPanel.findViewById(2131362547);
                final View gridbutton202 = dingSelectionPanel.findViewById(2131362538);
                final View gridbutton203 = dingSelectionPanel.findViewById(2131362540);
                final View gridbutton204 = dingSelectionPanel.findViewById(2131362548);
                final View gridbutton205 = dingSelectionPanel.findViewById(2131362549);
                final View gridbutton206 = dingSelectionPanel.findViewById(2131362536);
                final View gridbutton207 = dingSelectionPanel.findViewById(2131362537);
                final View gridbutton208 = dingSelectionPanel.findViewById(2131362539);
                final View gridbutton209 = dingSelectionPanel.findViewById(2131362546);
                final View gridbutton210 = dingSelectionPanel.findViewById(2131362535);
                final View gridbutton211 = dingSelectionPanel.findViewById(2131362542);
                final View gridbutton212 = dingSelectionPanel.findViewById(2131362543);

                cellViews.add(gridbutton200);
                cellViews.add(gridbutton201);
                cellViews.add(gridbutton202);
                cellViews.add(gridbutton203);
                cellViews.add(gridbutton204);
                cellViews.add(gridbutton205);
                cellViews.add(gridbutton206);
                cellViews.add(gridbutton207);
                cellViews.add(gridbutton208);
                cellViews.add(gridbutton209);
                cellViews.add(gridbutton210);
                cellViews.add(gridbutton211);
                cellViews.add(gridbutton212);


                // The loop walks the whole list, but the list holds only this branch's buttons.
                // cellViews was just recreated and only one branch runs. The plain tag and the
                // keyed tags are separate slots, so setting rootView here does not clear the keyed
                // tags set next.
                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                // Each position code matches the listener attached below, for example "axxd" goes
                // with axxdListener. Keep the code and the listener in step when moving or adding
                // a button. Keyed tags must use resource ids; Android rejects other keys.
                gridbutton200.setTag(2131363625,"axxd");
                gridbutton201.setTag(2131363625,"xbcx");
                gridbutton202.setTag(2131363625,"abxx");
                gridbutton203.setTag(2131363625,"axcx");
                gridbutton204.setTag(2131363625,"xbxd");
                gridbutton205.setTag(2131363625,"xxcd");
                gridbutton206.setTag(2131363625,"abcx");
                gridbutton207.setTag(2131363625,"abxd");
                gridbutton208.setTag(2131363625,"axcd");
                gridbutton209.setTag(2131363625,"xbcd");
                gridbutton210.setTag(2131363625,"abcd");
                gridbutton211.setTag(2131363625,"he2");
                gridbutton212.setTag(2131363625,"he3");

                gridbutton200.setTag(2131363628,selectionState);
                gridbutton201.setTag(2131363628,selectionState);
                gridbutton202.setTag(2131363628,selectionState);
                gridbutton203.setTag(2131363628,selectionState);
                gridbutton204.setTag(2131363628,selectionState);
                gridbutton205.setTag(2131363628,selectionState);
                gridbutton206.setTag(2131363628,selectionState);
                gridbutton207.setTag(2131363628,selectionState);
                gridbutton208.setTag(2131363628,selectionState);
                gridbutton209.setTag(2131363628,selectionState);
                gridbutton210.setTag(2131363628,selectionState);
                gridbutton211.setTag(2131363628,selectionState);
                gridbutton212.setTag(2131363628,selectionState);

                gridbutton200.setOnClickListener(axxdListener);
                gridbutton201.setOnClickListener(xbcxListener);
                gridbutton202.setOnClickListener(abxxListener);
                gridbutton203.setOnClickListener(axcxListener);
                gridbutton204.setOnClickListener(xbxdListener);
                gridbutton205.setOnClickListener(xxcdListener);
                gridbutton206.setOnClickListener(abcxListener);
                gridbutton207.setOnClickListener(abxdListener);
                gridbutton208.setOnClickListener(axcdListener);
                gridbutton209.setOnClickListener(xbcdListener);
                gridbutton210.setOnClickListener(abcdListener);
                gridbutton211.setOnClickListener(he2Listener);
                gridbutton212.setOnClickListener(he3Listener);

                // This fires the first option's listener once, so the dialog opens with that
                // option active. performClick runs synchronously before the dialog is shown, so
                // all tags and listeners must be set before this line.
                gridbutton200.performClick();
            } else if (subtype1 > 2) {
                // These subtype2 checks are separate ifs, but 14, 13, 11 and 7 are distinct, so at
                // most one panel is built. Any other value leaves all five-button panels hidden,
                // with no option pre-clicked.
                if (currentOrder.subtype2 == 14) {
                    dingSelectionPanel5.setVisibility(View.VISIBLE);

                    View btnWW = dingSelectionPanel5.findViewById(2131362547);
                    View btnQW = dingSelectionPanel5.findViewById(2131362538);
                    View btnBW = dingSelectionPanel5.findViewById(2131362540);
                    View btnYiJiaHao = dingSelectionPanel5.findViewById(2131362545);
                    View btnHeZhi = dingSelectionPanel5.findViewById(2131362542);

                    cellViews.add(btnWW);
                    cellViews.add(btnQW);
                    cellViews.add(btnBW);
                    cellViews.add(btnYiJiaHao);
                    cellViews.add(btnHeZhi);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }
                    btnWW.setTag(2131363625,"xbcx");
                    btnQW.setTag(2131363625,"abxx");
                    btnBW.setTag(2131363625,"axcx");
                    ((Button) btnYiJiaHao).setText(this.activity.getString(2131756183));
                    btnYiJiaHao.setTag(2131363625, "abcx");
                    btnYiJiaHao.setOnClickListener(abcxListener);
                    btnHeZhi.setTag(2131363625,"he2");

                    btnWW.setTag(2131363628,selectionState);
                    btnQW.setTag(2131363628,selectionState);
                    btnBW.setTag(2131363628,selectionState);
                    btnYiJiaHao.setTag(2131363628,selectionState);
                    btnHeZhi.setTag(2131363628,selectionState);

                    btnWW.setOnClickListener(xbcxListener);
                    btnQW.setOnClickListener(abxxListener);
                    btnBW.setOnClickListener(axcxListener);
                    btnHeZhi.setOnClickListener(he2Listener);

                    btnWW.performClick();
                }
                if (this.order.subtype2 == 13) {
                    dingSelectionPanel4.setVisibility(View.VISIBLE);

                    View btnAH = dingSelectionPanel4.findViewById(2131362541);
                    View btnBH = dingSelectionPanel4.findViewById(2131362538);
                    View btnCH = dingSelectionPanel4.findViewById(2131362548);
                    View btnYJH = dingSelectionPanel4.findViewById(2131362545);
                    View btnZXHZ = dingSelectionPanel4.findViewById(2131362542);

                    cellViews.add(btnAH);
                    cellViews.add(btnBH);
                    cellViews.add(btnCH);
                    cellViews.add(btnYJH);
                    cellViews.add(btnZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnAH.setTag(2131363625,"axxd");
                    btnBH.setTag(2131363625,"abxx");
                    btnCH.setTag(2131363625,"xbxd");
                    ((Button) btnYJH).setText(this.activity.getString(2131756184));
                    btnYJH.setTag(2131363625,"abxd");
                    btnYJH.setOnClickListener(abxdListener);
                    btnZXHZ.setTag(2131363625,"he2");

                    btnAH.setTag(2131363628,selectionState);
                    btnBH.setTag(2131363628,selectionState);
                    btnCH.setTag(2131363628,selectionState);
                    btnYJH.setTag(2131363628,selectionState);
                    btnZXHZ.setTag(2131363628,selectionState);

                    btnAH.setOnClickListener(axxdListener);
                    btnBH.setOnClickListener(abxxListener);
                    btnCH.setOnClickListener(xbxdListener);
                    btnZXHZ.setOnClickListener(he2Listener);

                    btnAH.performClick();
                }
                if (this.order.subtype2 == 11) {
                    dingSelectionPanel3.setVisibility(View.VISIBLE);

                    View btnIAH = dingSelectionPanel3.findViewById(2131362541);
                    View btnIBW = dingSelectionPanel3.findViewById(2131362540);
                    View btnICW = dingSelectionPanel3.findViewById(2131362549);
                    View btnIYJH = dingSelectionPanel3.findViewById(2131362545);
                    View btnIZXHZ = dingSelectionPanel3.findViewById(2131362542);

                    cellViews.add(btnIAH);
                    cellViews.add(btnIBW);
                    cellViews.add(btnICW);
                    cellViews.add(btnIYJH);
                    cellViews.add(btnIZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnIAH.setTag(2131363625,"axxd");
                    btnIBW.setTag(2131363625,"axcx");
                    btnICW.setTag(2131363625,"xxcd");
                    ((Button) btnIYJH).setText(this.activity.getString(2131756186));
                    btnIYJH.setTag(2131363625,"axcd");
                    btnIYJH.setOnClickListener(axcdListener);
                    btnIZXHZ.setTag(2131363625,"he2");

                    btnIAH.setTag(2131363628,selectionState);
                    btnIBW.setTag(2131363628,selectionState);
                    btnICW.setTag(2131363628,selectionState);
                    btnIYJH.setTag(2131363628,selectionState);
                    btnIZXHZ.setTag(2131363628,selectionState);

                    btnIAH.setOnClickListener(axxdListener);
                    btnIBW.setOnClickListener(axcxListener);
                    btnICW.setOnClickListener(xxcdListener);
                    btnIZXHZ.setOnClickListener(he2Listener);

                    btnIAH.performClick();
                }
                if (this.order.subtype2 == 7) {
                    dingSelectionPanel2.setVisibility(View.VISIBLE);

                    View btnWAH = dingSelectionPanel2.findViewById(2131362547);
                    View btnWBW = dingSelectionPanel2.findViewById(2131362548);
                    View btnWCW = dingSelectionPanel2.findViewById(2131362549);
                    View btnWYJH = dingSelectionPanel2.findViewById(2131362545);
                    View btnWZXHZ = dingSelectionPanel2.findViewById(2131362542);

                    cellViews.add(btnWAH);
                    cellViews.add(btnWBW);
                    cellViews.add(btnWCW);
                    cellViews.add(btnWYJH);
                    cellViews.add(btnWZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnWAH.setTag(2131363625,"xbcx");
                    btnWBW.setTag(2131363625,"xbxd");
                    btnWCW.setTag(2131363625,"xxcd");
                    ((Button) btnWYJH).setText(this.activity.getString(2131756189));
                    btnWYJH.setTag(2131363625, "xbcd");
                    btnWYJH.setOnClickListener(xbcdListener);
                    btnWZXHZ.setTag(2131363625,"he2");

                    btnWAH.setTag(2131363628,selectionState);
                    btnWBW.setTag(2131363628,selectionState);
                    btnWCW.setTag(2131363628,selectionState);
                    btnWYJH.setTag(2131363628,selectionState);
                    btnWZXHZ.setTag(2131363628,selectionState);

                    btnWAH.setOnClickListener(xbcxListener);
                    btnWBW.setOnClickListener(xbxdListener);
                    btnWCW.setOnClickListener(xxcdListener);
                    btnWZXHZ.setOnClickListener(he2Listener);

                    btnWAH.performClick();
                }
            } else {
                // plain number grid: only 0-18 are shown, restored from the saved selection
                rootView.findViewById(2131363545).setVisibility(View.GONE);
                // clone() gives an independent shallow copy, and Integer elements cannot change.
                // From here on, toggles change only this copy. Both selectionState.selectedNumbers
                // and the caller's set stay as they were. The cast is unchecked because clone()
                // returns Object.
                this.selectedNumbers = (HashSet<Integer>) selectionState.selectedNumbers.clone();

                // Cells 0 to 18 are restored from the copy, so each cell's look matches its
                // membership before the first click. A stored number above 18 stays in the set but
                // has no visible cell.
                for (int i = 0; i <= 18; i++) {
                    grids[i].setVisibility(View.VISIBLE);
                    if (this.selectedNumbers.contains(i)) {
                        grids[i].setBackgroundResource(2131231094);
                        grids[i].setTextColor(selectedTextColor);
                    } else {
                        grids[i].setBackgroundResource(2131231092);
                        grids[i].setTextColor(normalTextColor);
                    }
                }

                // INVISIBLE rather than GONE keeps the space of cells 19 to 36, so the visible
                // cells 0 to 18 stay where the layout puts them. Invisible views receive no touch
                // events, even though the final loop also gives them the click listener.
                for (int i = 19; i <= 36; i++) {
                    grids[i].setVisibility(View.INVISIBLE);
                }
                // sortMode 2 checks 2131363397. The value 1, and every other value including 0,
                // checks 2131362893. The group's tag is set to the checked button view each time,
                // so keep tag and check() in step when adding a mode.
                int funcIndex = selectionState.sortMode;
                final RadioGroup radios1 = (RadioGroup) rootView.findViewById(2131363187);
                if (funcIndex == 1) {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                } else if (funcIndex == 2) {
                    radios1.check(2131363397);
                    radios1.setTag(rootView.findViewById(2131363397));
                } else {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                }
                // For the plain grid, these replace applyListener and clearListener set earlier. A
                // view keeps only its last OnClickListener. The panel branches keep the earlier
                // listeners, and the tag 2131363628 on both buttons stays set either way.
                selectAllers.setOnClickListener(gridApplyListener);
                discardAllers.setOnClickListener(gridClearListener);
            }

        }

        // XIAN above 3 offers three buttons: he2, he3 and abcd. At exactly 3 it uses the same
        // panel with the third button hidden. Lower values show the plain number grid, set up as
        // in DING.
        if ("XIAN".equals(this.order.type)){
            int subtype1 = this.order.subtype1;
            if (subtype1 > 3) {
                xianSelectionPanel.setVisibility(View.VISIBLE);

                View btnHeziXian31 = xianSelectionPanel.findViewById(2131362542);
                View btnHeziXian32 = xianSelectionPanel.findViewById(2131362543);
                View btnHeziXian33 = xianSelectionPanel.findViewById(2131362544);

                cellViews.add(btnHeziXian31);
                cellViews.add(btnHeziXian32);
                cellViews.add(btnHeziXian33);

                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                btnHeziXian31.setTag(2131363625,"he2");
                btnHeziXian32.setTag(2131363625,"he3");
                btnHeziXian33.setTag(2131363625,"abcd");

                btnHeziXian31.setTag(2131363628,selectionState);
                btnHeziXian32.setTag(2131363628,selectionState);
                btnHeziXian33.setTag(2131363628,selectionState);

                btnHeziXian31.setOnClickListener(he2Listener);
                btnHeziXian32.setOnClickListener(he3Listener);
                btnHeziXian33.setOnClickListener(abcdListener);

                btnHeziXian31.performClick();
            } else if (subtype1 > 2) {
                xianSelectionPanel.setVisibility(View.VISIBLE);

                View btnHeziXian = xianSelectionPanel.findViewById(2131362542);
                View btnHeziXian2 = xianSelectionPanel.findViewById(2131362543);
                // The hidden third button gets no tags or listener in this branch, so only he2 and
                // he3 can be chosen.
                xianSelectionPanel.findViewById(2131362544).setVisibility(View.GONE);

                cellViews.add(btnHeziXian);
                cellViews.add(btnHeziXian2);

                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                btnHeziXian.setTag(2131363625,"he2");
                btnHeziXian2.setTag(2131363625,"he3");

                btnHeziXian.setTag(2131363628,selectionState);
                btnHeziXian2.setTag(2131363628,selectionState);

                btnHeziXian.setOnClickListener(he2Listener);
                btnHeziXian2.setOnClickListener(he3Listener);

                btnHeziXian.performClick();
            } else {
                // Same plain-grid setup as in DING, using the same number range, colour pairs and
                // sortMode mapping.
                rootView.findViewById(2131363545).setVisibility(View.GONE);
                this.selectedNumbers = (HashSet<Integer>)selectionState.selectedNumbers.clone();

                for (int i = 0; i <= 18; i++) {
                    grids[i].setVisibility(View.VISIBLE);
                    if (this.selectedNumbers.contains(i)) {
                        grids[i].setBackgroundResource(2131231094);
                        grids[i].setTextColor(selectedTextColor);
                    } else {
                        grids[i].setBackgroundResource(2131231092);
                        grids[i].setTextColor(normalTextColor);
                    }
                }

                for (int i = 19; i <= 36; i++) {
                    grids[i].setVisibility(View.INVISIBLE);
                }

                int funcIndex = selectionState.sortMode;
                final RadioGroup radios1 = (RadioGroup) rootView.findViewById(2131363187);
                if (funcIndex == 1) {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                } else if (funcIndex == 2) {
                    radios1.check(2131363397);
                    radios1.setTag(rootView.findViewById(2131363397));
                } else {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                }
                selectAllers.setOnClickListener(gridApplyListener);
                discardAllers.setOnClickListener(gridClearListener);
            }

        }

        // DAO reuses DING's panels, position codes and listeners unchanged. The two blocks are
        // identical and must be edited together to stay alike.
        if ( "DAO".equals(this.order.type)){
            NumberFilterStrategy currentOrder = this.order;
            int subtype1 = currentOrder.subtype1;
            if (subtype1 > 3) {
                dingSelectionPanel.setVisibility(View.VISIBLE);

                final View gridbutton200 = dingSelectionPanel.findViewById(2131362541);
                final View gridbutton201 = dingSelectionPanel.findViewById(2131362547);
                final View gridbutton202 = dingSelectionPanel.findViewById(2131362538);
                final View gridbutton203 = dingSelectionPanel.findViewById(2131362540);
                final View gridbutton204 = dingSelectionPanel.findViewById(2131362548);
                final View gridbutton205 = dingSelectionPanel.findViewById(2131362549);
                final View gridbutton206 = dingSelectionPanel.findViewById(2131362536);
                final View gridbutton207 = dingSelectionPanel.findViewById(2131362537);
                final View gridbutton208 = dingSelectionPanel.findViewById(2131362539);
                final View gridbutton209 = dingSelectionPanel.findViewById(2131362546);
                final View gridbutton210 = dingSelectionPanel.findViewById(2131362535);
                final View gridbutton211 = dingSelectionPanel.findViewById(2131362542);
                final View gridbutton212 = dingSelectionPanel.findViewById(2131362543);

                cellViews.add(gridbutton200);
                cellViews.add(gridbutton201);
                cellViews.add(gridbutton202);
                cellViews.add(gridbutton203);
                cellViews.add(gridbutton204);
                cellViews.add(gridbutton205);
                cellViews.add(gridbutton206);
                cellViews.add(gridbutton207);
                cellViews.add(gridbutton208);
                cellViews.add(gridbutton209);
                cellViews.add(gridbutton210);
                cellViews.add(gridbutton211);
                cellViews.add(gridbutton212);


                for (int m= 0 ; m< cellViews.size() ;m++){
                    View cell = cellViews.get(m);
                    cell.setTag(rootView);
                }

                gridbutton200.setTag(2131363625,"axxd");
                gridbutton201.setTag(2131363625,"xbcx");
                gridbutton202.setTag(2131363625,"abxx");
                gridbutton203.setTag(2131363625,"axcx");
                gridbutton204.setTag(2131363625,"xbxd");
                gridbutton205.setTag(2131363625,"xxcd");
                gridbutton206.setTag(2131363625,"abcx");
                gridbutton207.setTag(2131363625,"abxd");
                gridbutton208.setTag(2131363625,"axcd");
                gridbutton209.setTag(2131363625,"xbcd");
                gridbutton210.setTag(2131363625,"abcd");
                gridbutton211.setTag(2131363625,"he2");
                gridbutton212.setTag(2131363625,"he3");

                gridbutton200.setTag(2131363628,selectionState);
                gridbutton201.setTag(2131363628,selectionState);
                gridbutton202.setTag(2131363628,selectionState);
                gridbutton203.setTag(2131363628,selectionState);
                gridbutton204.setTag(2131363628,selectionState);
                gridbutton205.setTag(2131363628,selectionState);
                gridbutton206.setTag(2131363628,selectionState);
                gridbutton207.setTag(2131363628,selectionState);
                gridbutton208.setTag(2131363628,selectionState);
                gridbutton209.setTag(2131363628,selectionState);
                gridbutton210.setTag(2131363628,selectionState);
                gridbutton211.setTag(2131363628,selectionState);
                gridbutton212.setTag(2131363628,selectionState);

                gridbutton200.setOnClickListener(axxdListener);
                gridbutton201.setOnClickListener(xbcxListener);
                gridbutton202.setOnClickListener(abxxListener);
                gridbutton203.setOnClickListener(axcxListener);
                gridbutton204.setOnClickListener(xbxdListener);
                gridbutton205.setOnClickListener(xxcdListener);
                gridbutton206.setOnClickListener(abcxListener);
                gridbutton207.setOnClickListener(abxdListener);
                gridbutton208.setOnClickListener(axcdListener);
                gridbutton209.setOnClickListener(xbcdListener);
                gridbutton210.setOnClickListener(abcdListener);
                gridbutton211.setOnClickListener(he2Listener);
                gridbutton212.setOnClickListener(he3Listener);

                gridbutton200.performClick();
            } else if (subtype1 > 2) {
                if (currentOrder.subtype2 == 14) {
                    dingSelectionPanel5.setVisibility(View.VISIBLE);

                    View btnWW = dingSelectionPanel5.findViewById(2131362547);
                    View btnQW = dingSelectionPanel5.findViewById(2131362538);
                    View btnBW = dingSelectionPanel5.findViewById(2131362540);
                    View btnYiJiaHao = dingSelectionPanel5.findViewById(2131362545);
                    View btnHeZhi = dingSelectionPanel5.findViewById(2131362542);

                    cellViews.add(btnWW);
                    cellViews.add(btnQW);
                    cellViews.add(btnBW);
                    cellViews.add(btnYiJiaHao);
                    cellViews.add(btnHeZhi);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }
                    btnWW.setTag(2131363625,"xbcx");
                    btnQW.setTag(2131363625,"abxx");
                    btnBW.setTag(2131363625,"axcx");
                    ((Button) btnYiJiaHao).setText(this.activity.getString(2131756183));
                    btnYiJiaHao.setTag(2131363625, "abcx");
                    btnYiJiaHao.setOnClickListener(abcxListener);
                    btnHeZhi.setTag(2131363625,"he2");

                    btnWW.setTag(2131363628,selectionState);
                    btnQW.setTag(2131363628,selectionState);
                    btnBW.setTag(2131363628,selectionState);
                    btnYiJiaHao.setTag(2131363628,selectionState);
                    btnHeZhi.setTag(2131363628,selectionState);

                    btnWW.setOnClickListener(xbcxListener);
                    btnQW.setOnClickListener(abxxListener);
                    btnBW.setOnClickListener(axcxListener);
                    btnHeZhi.setOnClickListener(he2Listener);

                    btnWW.performClick();
                }
                if (this.order.subtype2 == 13) {
                    dingSelectionPanel4.setVisibility(View.VISIBLE);

                    View btnAH = dingSelectionPanel4.findViewById(2131362541);
                    View btnBH = dingSelectionPanel4.findViewById(2131362538);
                    View btnCH = dingSelectionPanel4.findViewById(2131362548);
                    View btnYJH = dingSelectionPanel4.findViewById(2131362545);
                    View btnZXHZ = dingSelectionPanel4.findViewById(2131362542);

                    cellViews.add(btnAH);
                    cellViews.add(btnBH);
                    cellViews.add(btnCH);
                    cellViews.add(btnYJH);
                    cellViews.add(btnZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnAH.setTag(2131363625,"axxd");
                    btnBH.setTag(2131363625,"abxx");
                    btnCH.setTag(2131363625,"xbxd");
                    ((Button) btnYJH).setText(this.activity.getString(2131756184));
                    btnYJH.setTag(2131363625,"abxd");
                    btnYJH.setOnClickListener(abxdListener);
                    btnZXHZ.setTag(2131363625,"he2");

                    btnAH.setTag(2131363628,selectionState);
                    btnBH.setTag(2131363628,selectionState);
                    btnCH.setTag(2131363628,selectionState);
                    btnYJH.setTag(2131363628,selectionState);
                    btnZXHZ.setTag(2131363628,selectionState);

                    btnAH.setOnClickListener(axxdListener);
                    btnBH.setOnClickListener(abxxListener);
                    btnCH.setOnClickListener(xbxdListener);
                    btnZXHZ.setOnClickListener(he2Listener);

                    btnAH.performClick();
                }
                if (this.order.subtype2 == 11) {
                    dingSelectionPanel3.setVisibility(View.VISIBLE);

                    View btnIAH = dingSelectionPanel3.findViewById(2131362541);
                    View btnIBW = dingSelectionPanel3.findViewById(2131362540);
                    View btnICW = dingSelectionPanel3.findViewById(2131362549);
                    View btnIYJH = dingSelectionPanel3.findViewById(2131362545);
                    View btnIZXHZ = dingSelectionPanel3.findViewById(2131362542);

                    cellViews.add(btnIAH);
                    cellViews.add(btnIBW);
                    cellViews.add(btnICW);
                    cellViews.add(btnIYJH);
                    cellViews.add(btnIZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnIAH.setTag(2131363625,"axxd");
                    btnIBW.setTag(2131363625,"axcx");
                    btnICW.setTag(2131363625,"xxcd");
                    ((Button) btnIYJH).setText(this.activity.getString(2131756186));
                    btnIYJH.setTag(2131363625,"axcd");
                    btnIYJH.setOnClickListener(axcdListener);
                    btnIZXHZ.setTag(2131363625,"he2");

                    btnIAH.setTag(2131363628,selectionState);
                    btnIBW.setTag(2131363628,selectionState);
                    btnICW.setTag(2131363628,selectionState);
                    btnIYJH.setTag(2131363628,selectionState);
                    btnIZXHZ.setTag(2131363628,selectionState);

                    btnIAH.setOnClickListener(axxdListener);
                    btnIBW.setOnClickListener(axcxListener);
                    btnICW.setOnClickListener(xxcdListener);
                    btnIZXHZ.setOnClickListener(he2Listener);

                    btnIAH.performClick();
                }
                if (this.order.subtype2 == 7) {
                    dingSelectionPanel2.setVisibility(View.VISIBLE);

                    View btnWAH = dingSelectionPanel2.findViewById(2131362547);
                    View btnWBW = dingSelectionPanel2.findViewById(2131362548);
                    View btnWCW = dingSelectionPanel2.findViewById(2131362549);
                    View btnWYJH = dingSelectionPanel2.findViewById(2131362545);
                    View btnWZXHZ = dingSelectionPanel2.findViewById(2131362542);

                    cellViews.add(btnWAH);
                    cellViews.add(btnWBW);
                    cellViews.add(btnWCW);
                    cellViews.add(btnWYJH);
                    cellViews.add(btnWZXHZ);

                    for (int m= 0 ; m< cellViews.size() ;m++){
                        View cell = cellViews.get(m);
                        cell.setTag(rootView);
                    }

                    btnWAH.setTag(2131363625,"xbcx");
                    btnWBW.setTag(2131363625,"xbxd");
                    btnWCW.setTag(2131363625,"xxcd");
                    ((Button) btnWYJH).setText(this.activity.getString(2131756189));
                    btnWYJH.setTag(2131363625, "xbcd");
                    btnWYJH.setOnClickListener(xbcdListener);
                    btnWZXHZ.setTag(2131363625,"he2");

                    btnWAH.setTag(2131363628,selectionState);
                    btnWBW.setTag(2131363628,selectionState);
                    btnWCW.setTag(2131363628,selectionState);
                    btnWYJH.setTag(2131363628,selectionState);
                    btnWZXHZ.setTag(2131363628,selectionState);

                    btnWAH.setOnClickListener(xbcxListener);
                    btnWBW.setOnClickListener(xbxdListener);
                    btnWCW.setOnClickListener(xxcdListener);
                    btnWZXHZ.setOnClickListener(he2Listener);

                    btnWAH.performClick();
                }
            } else {
                rootView.findViewById(2131363545).setVisibility(View.GONE);
                this.selectedNumbers = (HashSet<Integer>)selectionState.selectedNumbers.clone();

                for (int i = 0; i <= 18; i++) {
                    grids[i].setVisibility(View.VISIBLE);
                    if (this.selectedNumbers.contains(i)) {
                        grids[i].setBackgroundResource(2131231094);
                        grids[i].setTextColor(selectedTextColor);
                    } else {
                        grids[i].setBackgroundResource(2131231092);
                        grids[i].setTextColor(normalTextColor);
                    }
                }

                for (int i = 19; i <= 36; i++) {
                    grids[i].setVisibility(View.INVISIBLE);
                }

                int funcIndex = selectionState.sortMode;
                final RadioGroup radios1 = (RadioGroup) rootView.findViewById(2131363187);
                if (funcIndex == 1) {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                } else if (funcIndex == 2) {
                    radios1.check(2131363397);
                    radios1.setTag(rootView.findViewById(2131363397));
                } else {
                    radios1.check(2131362893);
                    radios1.setTag(rootView.findViewById(2131362893));
                }
                selectAllers.setOnClickListener(gridApplyListener);
                discardAllers.setOnClickListener(gridClearListener);
            }

        }

        // HE ignores subtype1 and subtype2 and always shows the full 13-option panel. The last two
        // buttons take their labels from string resources.
        if ( "HE".equals(this.order.type)){
            heSelectionPanel.setVisibility(View.VISIBLE);

            final View iazx= heSelectionPanel.findViewById(2131362541);
            final View ibzx= heSelectionPanel.findViewById(2131362547);
            final View iczx= heSelectionPanel.findViewById(2131362538);
            final View idzx= heSelectionPanel.findViewById(2131362540);
            final View iezx= heSelectionPanel.findViewById(2131362548);
            final View iabzx= heSelectionPanel.findViewById(2131362549);
            final View iacyx= heSelectionPanel.findViewById(2131362536);
            final View iadzx= heSelectionPanel.findViewById(2131362537);
            final View ibczx= heSelectionPanel.findViewById(2131362539);
            final View ibdzx= heSelectionPanel.findViewById(2131362546);
            final View icdzx= heSelectionPanel.findViewById(2131362535);
            final Button isanxing= (Button)heSelectionPanel.findViewById(2131362542);
            final Button isixing= (Button)heSelectionPanel.findViewById(2131362543);

            cellViews.add(iazx);
            cellViews.add(ibzx);
            cellViews.add(iczx);
            cellViews.add(idzx);
            cellViews.add(iezx);
            cellViews.add(iabzx);
            cellViews.add(iacyx);
            cellViews.add(iadzx);
            cellViews.add(ibczx);
            cellViews.add(ibdzx);
            cellViews.add(icdzx);
            cellViews.add(isanxing);
            cellViews.add(isixing);


            for (int m= 0 ; m< cellViews.size() ;m++){
                View cell = cellViews.get(m);
                cell.setTag(rootView);
            }


            iazx.setTag(2131363625,"axxd");
            ibzx.setTag(2131363625,"xbcx");
            iczx.setTag(2131363625,"abxx");
            idzx.setTag(2131363625, "axcx");
            iezx.setTag(2131363625,"xbxd");
            iabzx.setTag(2131363625,"xxcd");
            iacyx.setTag(2131363625,"abcx");
            iadzx.setTag(2131363625,"abxd");
            ibczx.setTag(2131363625,"axcd");
            ibdzx.setTag(2131363625,"xbcd");
            icdzx.setTag(2131363625,"abcd");
            isanxing.setTag(2131363625,"he2");
            isanxing.setText(2131756178);
            isixing.setTag(2131363625,"he3");
            isixing.setText(2131756180);

            iazx.setTag(2131363628,selectionState);
            ibzx.setTag(2131363628,selectionState);
            iczx.setTag(2131363628,selectionState);
            idzx.setTag(2131363628,selectionState);
            iezx.setTag(2131363628,selectionState);
            iabzx.setTag(2131363628,selectionState);
            iacyx.setTag(2131363628,selectionState);
            iadzx.setTag(2131363628,selectionState);
            ibczx.setTag(2131363628,selectionState);
            ibdzx.setTag(2131363628,selectionState);
            icdzx.setTag(2131363628,selectionState);
            isanxing.setTag(2131363628,selectionState);
            isixing.setTag(2131363628,selectionState);

            iazx.setOnClickListener(axxdListener);
            ibzx.setOnClickListener(xbcxListener);
            iczx.setOnClickListener(abxxListener);
            idzx.setOnClickListener(axcxListener);
            iezx.setOnClickListener(xbxdListener);
            iabzx.setOnClickListener(xxcdListener);
            iacyx.setOnClickListener(abcxListener);
            iadzx.setOnClickListener(abxdListener);
            ibczx.setOnClickListener(axcdListener);
            ibdzx.setOnClickListener(xbcdListener);
            icdzx.setOnClickListener(abcdListener);
            isanxing.setOnClickListener(he2Listener);
            isixing.setOnClickListener(he3Listener);

            iazx.performClick();
        }

        // This loop runs after every branch, so the grid always gets its tags and listener, even
        // when a panel is shown instead. The tag i is the number a cell adds to or removes from
        // selectedNumbers.
        for ( int i  = 0 ; i <= 36 ; i++){
            grids[i].setTag(Integer.valueOf(i));
            grids[i].setOnClickListener(cellClickListener);
        }

        // The radio group is bound in every branch, but only the plain-grid branches choose which
        // button is checked.
        bindRadioGroup((RadioGroup) rootView.findViewById(2131363187));
        // Touching outside the dialog does not dismiss it. The back key still cancels, because
        // cancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        // show() must come before setContentView. AlertDialog installs its own content when it is
        // first shown, so a content view set earlier would be replaced by the default layout.
        dialog.show();

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Element 0 of getScreenSize is used as the width, so the dialog spans the full screen
        // width. The height keeps the window's existing value.
        attributes.width= DeviceUtils.getScreenSize(this.activity)[0];

        window.setAttributes(attributes);
        window.setContentView(rootView);

        // The field is assigned only after show(). Until then it holds the previous call's dialog,
        // or null on the first call.
        this.dialog = dialog;
    }
}
