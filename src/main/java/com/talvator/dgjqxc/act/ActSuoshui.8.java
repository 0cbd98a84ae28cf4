package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.biz.suoshui.NumberPickPanel;
import java.util.HashSet;

/**
 * Screen for building a NumberFilterStrategy. Panels read and mutate currentBet through their bind
 * calls and click handlers, and report every change to the handler with message 71.
 */
public class ActSuoshui extends BaseActvity {
    protected LayoutInflater inflater;
    public NumberFilterStrategy currentBet;

    NumberPickPanel suoshuiService;

    private int mode = 0;

    private HashSet<Integer> selectedNumbers;
    private int[][] numberGrid = null;

    private ChongState chongState;
    private DaxiaoState daxiaoState;
    int colorDefault;
    int colorUnselected;
    int colorMuted;
    int colorHighlight;

    public BaseSuoshuiState actionPopup = null;


    private AlertDialog chongDialog;
    private AlertDialog jiouDialog;
    private AlertDialog bigSmallDialog;
    private AlertDialog brotherDialog;
    private AlertDialog dialogFive;


    /**
     * Panel for strategy type "DING" with four cells, A to D. Each cell has ten digit balls, 0 to
     * 9, backed by numberSet1 to numberSet4.
     */
    class DingPanel extends BasePanel {
        View cellA, cellB, cellC, cellD;
        protected LayoutInflater inflater;
        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * bindView attaches it. All four help buttons share it and open the same dialog.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        };

        DingPanel(ViewGroup parentView) {
            // Must be set before bindView, because bindView ends in bind(), which compares
            // sectionKey with strategy.type.
            this.sectionKey = "DING";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // currentBet must be non-null here; bind dereferences it without a check.
            bindView(parentView, currentBet);
        }

        private void bindView(ViewGroup parent, NumberFilterStrategy strategy) {
            View view = inflater.inflate(R.layout.layout_dupan_ding, parent, false);
            // rootView must be assigned before bind(), since BasePanel.bind looks up the buttons
            // through it.
            rootView = view;

            cellA = view.findViewById(R.id.cell_A);
            cellB = view.findViewById(R.id.cell_B);
            cellC = view.findViewById(R.id.cell_C);
            cellD = view.findViewById(R.id.cell_D);
            ((TextView) cellA.findViewById(R.id.tv_title)).setText(R.string.ding_a_title);
            ((TextView) cellB.findViewById(R.id.tv_title)).setText(R.string.ding_b_title);
            ((TextView) cellC.findViewById(R.id.tv_title)).setText(R.string.ding_c_title);
            ((TextView) cellD.findViewById(R.id.tv_title)).setText(R.string.ding_d_title);

            cellA.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);
            cellB.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);
            cellC.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);
            cellD.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);

            view.findViewById(R.id.tv_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            view.findViewById(R.id.tv_jiou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiouDialog();
                }
            });
            view.findViewById(R.id.tv_daxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeDialog();
                }
            });
            view.findViewById(R.id.tv_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            view.findViewById(R.id.tv_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });

            // 刷新按钮样式、标题及号码
            bind(strategy);
        }

        /**
         * subtype2 acts as a 4-bit mask with A=8, B=4, C=2, D=1, and each case shows exactly its
         * two set bits. For example, 10 = 8+2 shows A and C. Any other value leaves the visibility
         * from the previous bind unchanged.
         */
        private void applyVisibility(final NumberFilterStrategy strategy) {
            int row = strategy.subtype2;
            switch (row) {
                case 3:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.GONE);
                    break;
                case 9:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.GONE);
                    break;
                case 12:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Paints one cell from dataSet and wires its ten balls. dataSet must be non-null and
         * should hold only digits 0 to 9, since only those are shown. The set itself is stored in
         * each ball's tag, so it must be changed in place. If a new set is assigned to the
         * strategy, the old one keeps receiving clicks until bind runs again.
         */
        private void renderRow(final View cell, final HashSet<Integer> dataSet) {
            final View extraArea = cell.findViewById(R.id.extra_area);

            final TextView tv49 = (TextView) extraArea.findViewById(R.id.tv49);
            final ImageView iv49 = (ImageView) extraArea
                    .findViewById(R.id.iv49_change);

            // A size of 10 means every digit 0 to 9 is selected, which drives the "all" icon. This
            // must match the size checks in the click handlers below and in bind().
            if (dataSet.size() >= 10) {
                iv49.setImageResource(R.drawable.xuanfuchuan);
                tv49.setTextColor(getResources().getColor(R.color.write));
            } else {
                iv49.setImageResource(R.drawable.xuanfu);
                tv49.setTextColor(getResources().getColor(R.color.black));
            }

            View cell0 = cell.findViewById(R.id.viewball0);
            View cell1 = cell.findViewById(R.id.viewball1);
            View cell2 = cell.findViewById(R.id.viewball2);
            View cell3 = cell.findViewById(R.id.viewball3);
            View cell4 = cell.findViewById(R.id.viewball4);
            View cell5 = cell.findViewById(R.id.viewball5);
            View cell6 = cell.findViewById(R.id.viewball6);
            View cell7 = cell.findViewById(R.id.viewball7);
            View cell8 = cell.findViewById(R.id.viewball8);
            View cell9 = cell.findViewById(R.id.viewball9);

            View[] allViews = new View[10];
            allViews[0] = cell0;
            allViews[1] = cell1;
            allViews[2] = cell2;
            allViews[3] = cell3;
            allViews[4] = cell4;
            allViews[5] = cell5;
            allViews[6] = cell6;
            allViews[7] = cell7;
            allViews[8] = cell8;
            allViews[9] = cell9;

            for (int j = 0; j <= 9; j++) {
                if (dataSet.contains(j)) {
                    allViews[j].setBackgroundResource(R.drawable.select);
                    ((TextView) allViews[j]).setTextColor(colorHighlight);
                } else {
                    allViews[j].setBackgroundResource(R.drawable.unselect);
                    ((TextView) allViews[j]).setTextColor(colorUnselected);
                }
                // The keyed tags hold the backing set and the cell's extra area. The plain tag
                // holds the digit as an Integer. onClick reads all three back instead of capturing
                // locals.
                allViews[j].setTag(R.id.destination, dataSet);
                allViews[j].setTag(j);
                allViews[j].setTag(R.id.view_extra, extraArea);
                allViews[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashSet<Integer> target = (HashSet<Integer>) v
                                .getTag(R.id.destination);
                        int number = (Integer) v.getTag();
                        View extra = (View) v.getTag(R.id.view_extra);
                        if (target.contains((Integer) v.getTag())) {
                            v.setBackgroundResource(R.drawable.unselect);
                            ((TextView) v).setTextColor(colorUnselected);
                            // After a removal the set can no longer hold all ten digits, so the
                            // "all" icon always reverts here.
                            target.remove(Integer.valueOf(number));
                            ((ImageView) extra.findViewById(R.id.iv49_change))
                                    .setImageResource(R.drawable.xuanfu);
                            ((TextView) extra.findViewById(R.id.tv49))
                                    .setTextColor(getResources().getColor(
                                            R.color.black));
                        } else {
                            v.setBackgroundResource(R.drawable.select);
                            ((TextView) v).setTextColor(colorHighlight);
                            target.add(Integer.valueOf(number));
                            // Same test as size >= 10: the icon flips only once this add completes
                            // the set of ten.
                            if (target.size() > 9) {
                                ((ImageView) extra.findViewById(R.id.iv49_change))
                                        .setImageResource(R.drawable.xuanfuchuan);
                                ((TextView) extra.findViewById(R.id.tv49))
                                        .setTextColor(getResources().getColor(
                                                R.color.write));
                            }
                        }
                        // Sent after every ball toggle, whether it added or removed.
                        handler.sendEmptyMessage(71);
                    }
                });
            }
        }

        /**
         * Three-cell version of applyVisibility, using the same mask. Each case leaves out one
         * bit: 7 = 4+2+1 hides A, 11 hides B, 13 hides C, 14 hides D.
         */
        private void applyVisibilityVariant(final NumberFilterStrategy strategy) {
            int mode = strategy.subtype2;
            switch (mode) {
                case 7:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.GONE);
                    break;
                default:
            }
        }

        /**
         * The strategy argument is unused; subtype1 4 always shows every cell.
         */
        private void showAllCells(final NumberFilterStrategy strategy) {
            cellA.setVisibility(View.VISIBLE);
            cellB.setVisibility(View.VISIBLE);
            cellC.setVisibility(View.VISIBLE);
            cellD.setVisibility(View.VISIBLE);
        }

        /**
         * Writes grid[rowIndex][0..9] into the ten bottom labels in the muted colour. The grid
         * must have a row at rowIndex with at least 10 entries, or this throws
         * ArrayIndexOutOfBoundsException.
         */
        private void fillNumbers(View container, int[][] grid, int rowIndex) {
            TextView[] textFields = new TextView[10];
            TextView tvA = (TextView) container
                    .findViewById(R.id.bottem_five_a);
            TextView tvB = (TextView) container
                    .findViewById(R.id.bottem_five_b);
            TextView tvC = (TextView) container
                    .findViewById(R.id.bottem_five_c);
            TextView tvD = (TextView) container
                    .findViewById(R.id.bottem_five_d);
            TextView tvE = (TextView) container
                    .findViewById(R.id.bottem_five_e);
            TextView tvF = (TextView) container
                    .findViewById(R.id.bottem_five_f);
            TextView tvG = (TextView) container
                    .findViewById(R.id.bottem_five_g);
            TextView tvH = (TextView) container
                    .findViewById(R.id.bottem_five_h);
            TextView tvI = (TextView) container
                    .findViewById(R.id.bottem_five_i);
            TextView tvJ = (TextView) container
                    .findViewById(R.id.bottem_five_j);
            textFields[0] = tvA;
            textFields[1] = tvB;
            textFields[2] = tvC;
            textFields[3] = tvD;
            textFields[4] = tvE;
            textFields[5] = tvF;
            textFields[6] = tvG;
            textFields[7] = tvH;
            textFields[8] = tvI;
            textFields[9] = tvJ;
            for (int j = 0; j < 10; j++) {
                textFields[j].setText(grid[rowIndex][j] + "");
                textFields[j].setTextColor(colorMuted);
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            // Runs first so the button styles and the title text are set even when the early
            // return below skips the cells.
            super.bind(strategy);

            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            TextView maiExplain = (TextView) findViewById(R.id.main_explation);

            mainTitle.setTextColor(getResources().getColor(R.color.black));
            maiExplain.setTextColor(getResources().getColor(R.color.black));

            // A strategy of another type only restyles the shared buttons and the title. The cells
            // keep their previous numbers and listeners.
            if (!sectionKey.equals(strategy.type)) {
                return;
            }
            // Rendering happens before visibility is applied, so hidden cells are painted and
            // wired too.
            renderRow(cellA, strategy.numberSet1);
            renderRow(cellB, strategy.numberSet2);
            renderRow(cellC, strategy.numberSet3);
            renderRow(cellD, strategy.numberSet4);
            // subtype1 picks how many cells are visible: 2, 3 or 4. Other values leave visibility
            // untouched.
            switch (strategy.subtype1) {
                case 2:
                    applyVisibility(strategy);
                    break;
                case 3:
                    applyVisibilityVariant(strategy);
                    break;
                case 4:
                    // Falling through into default has no effect, because default only breaks.
                    showAllCells(strategy);
                default:
                    break;
            }

            final View extraA = cellA.findViewById(R.id.extra_area);
            final View extraB = cellB.findViewById(R.id.extra_area);
            final View extraC = cellC.findViewById(R.id.extra_area);
            final View extraD = cellD.findViewById(R.id.extra_area);
            // The strategy itself is stored, not one of its sets. The select-all toggles below
            // therefore read numberSetN at click time and follow whatever set the strategy holds
            // then.
            extraA.setTag(R.id.destination, strategy);
            extraB.setTag(R.id.destination, strategy);
            extraC.setTag(R.id.destination, strategy);
            extraD.setTag(R.id.destination, strategy);

            extraA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    // Select-all toggle. Below ten digits it adds all of 0 to 9, and the HashSet
                    // ignores digits already present. At ten it clears the set. Only the icon is
                    // repainted here; the balls are not.
                    if (target.numberSet1.size() < 10) {
                        target.numberSet1.add(Integer.valueOf(0));
                        target.numberSet1.add(Integer.valueOf(1));
                        target.numberSet1.add(Integer.valueOf(2));
                        target.numberSet1.add(Integer.valueOf(3));
                        target.numberSet1.add(Integer.valueOf(4));
                        target.numberSet1.add(Integer.valueOf(5));
                        target.numberSet1.add(Integer.valueOf(6));
                        target.numberSet1.add(Integer.valueOf(7));
                        target.numberSet1.add(Integer.valueOf(8));
                        target.numberSet1.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet1.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });
            // Same toggle as extraA, for numberSet2.
            extraB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet2.size() < 10) {
                        target.numberSet2.add(Integer.valueOf(0));
                        target.numberSet2.add(Integer.valueOf(1));
                        target.numberSet2.add(Integer.valueOf(2));
                        target.numberSet2.add(Integer.valueOf(3));
                        target.numberSet2.add(Integer.valueOf(4));
                        target.numberSet2.add(Integer.valueOf(5));
                        target.numberSet2.add(Integer.valueOf(6));
                        target.numberSet2.add(Integer.valueOf(7));
                        target.numberSet2.add(Integer.valueOf(8));
                        target.numberSet2.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet2.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });
            // Same toggle as extraA, for numberSet3.
            extraC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet3.size() < 10) {
                        target.numberSet3.add(Integer.valueOf(0));
                        target.numberSet3.add(Integer.valueOf(1));
                        target.numberSet3.add(Integer.valueOf(2));
                        target.numberSet3.add(Integer.valueOf(3));
                        target.numberSet3.add(Integer.valueOf(4));
                        target.numberSet3.add(Integer.valueOf(5));
                        target.numberSet3.add(Integer.valueOf(6));
                        target.numberSet3.add(Integer.valueOf(7));
                        target.numberSet3.add(Integer.valueOf(8));
                        target.numberSet3.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet3.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });
            // Same toggle as extraA, for numberSet4.
            extraD.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet4.size() < 10) {
                        target.numberSet4.add(Integer.valueOf(0));
                        target.numberSet4.add(Integer.valueOf(1));
                        target.numberSet4.add(Integer.valueOf(2));
                        target.numberSet4.add(Integer.valueOf(3));
                        target.numberSet4.add(Integer.valueOf(4));
                        target.numberSet4.add(Integer.valueOf(5));
                        target.numberSet4.add(Integer.valueOf(6));
                        target.numberSet4.add(Integer.valueOf(7));
                        target.numberSet4.add(Integer.valueOf(8));
                        target.numberSet4.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet4.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });

        }

        /**
         * Help dialog shared by all four cells. A new dialog is built on every tap.
         */
        protected void showDialog() {
            final AlertDialog dialog = new AlertDialog.Builder(
                    ActSuoshui.this).create();
            dialog.show();
            Window window = dialog.getWindow();
            // Set after show() because AlertDialog installs its own layout when it is first shown,
            // which would replace a content view set earlier.
            window.setContentView(R.layout.dupan_ding_dialog_view);
            ((Button) window.findViewById(R.id.btn_cancel))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
        }

        /**
         * Grid rows 0 to 3 map to cells A to D. The grid needs at least 4 rows of 10 entries.
         */
        public void fillAllGrids(int[][] currentGrid) {
            fillNumbers(cellA, currentGrid, 0);
            fillNumbers(cellB, currentGrid, 1);
            fillNumbers(cellC, currentGrid, 2);
            fillNumbers(cellD, currentGrid, 3);
        }
    }

    /**
     * Panel for strategy type "XIAN", with a single cell backed by numberSet1. Only four of the
     * six filter buttons get listeners here, but the layout must still contain all six ids,
     * because BasePanel.bind styles every one of them.
     */
    class XianPanel extends BasePanel {
        View cellView;
        protected LayoutInflater inflater;

        XianPanel(ViewGroup parentView) {
            this.sectionKey = "XIAN";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bindView(parentView, currentBet);
        }

        private void bindView(final ViewGroup parent, final NumberFilterStrategy state) {
            View view = inflater.inflate(R.layout.layout_dupan_xian, parent, false);
            rootView = view;
            view.findViewById(R.id.tv_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            view.findViewById(R.id.tv_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            view.findViewById(R.id.tv_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });

            // Must be looked up before bind(), which renders into cellView.
            cellView = view.findViewById(R.id.cell_A);
            bind(state);
        }

        /**
         * Paints and wires the ten balls of the single cell. Unlike renderRow, there is no "all"
         * icon to keep in sync.
         */
        private void renderNumbers(View containerView, final HashSet<Integer> dataSet) {
            View[] allViews = new View[10];
            allViews[0] = containerView.findViewById(R.id.viewball0);
            allViews[1] = containerView.findViewById(R.id.viewball1);
            allViews[2] = containerView.findViewById(R.id.viewball2);
            allViews[3] = containerView.findViewById(R.id.viewball3);
            allViews[4] = containerView.findViewById(R.id.viewball4);
            allViews[5] = containerView.findViewById(R.id.viewball5);
            allViews[6] = containerView.findViewById(R.id.viewball6);
            allViews[7] = containerView.findViewById(R.id.viewball7);
            allViews[8] = containerView.findViewById(R.id.viewball8);
            allViews[9] = containerView.findViewById(R.id.viewball9);
            for (int i = 0; i <= 9; i++) {
                // A null set paints every ball as unselected.
                if ((dataSet != null) && (dataSet.contains(Integer.valueOf(i)))) {
                    allViews[i].setBackgroundResource(R.drawable.select);
                    ((TextView) allViews[i]).setTextColor(colorHighlight);
                } else {
                    allViews[i].setBackgroundResource(R.drawable.unselect);
                    ((TextView) allViews[i]).setTextColor(colorUnselected);
                }
                // Keyed tag holds the backing set and the plain tag holds the digit, the same
                // scheme as renderRow.
                allViews[i].setTag(R.id.destination, dataSet);
                allViews[i].setTag(i);
                allViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashSet<Integer>  target = (HashSet<Integer>) v
                                .getTag(R.id.destination);
                        int number = (Integer) v.getTag();
                        if (target.contains((Integer) v.getTag())) {
                            v.setBackgroundResource(R.drawable.unselect);
                            ((TextView) v).setTextColor(colorUnselected);
                            target.remove(Integer.valueOf(number));
                        } else {
                            v.setBackgroundResource(R.drawable.select);
                            ((TextView) v).setTextColor(colorHighlight);
                            target.add(Integer.valueOf(number));
                        }
                        // Sent after every toggle, the same as in DingPanel.
                        handler.sendEmptyMessage(71);
                    }
                });
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);
            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            TextView maiExplain = (TextView) findViewById(R.id.main_explation);

            mainTitle.setTextColor(getResources().getColor(R.color.black));
            maiExplain.setTextColor(getResources().getColor(R.color.black));

            if (!sectionKey.equals(strategy.type)) {
                return;
            }

            renderNumbers(cellView, strategy.numberSet1);
        }
    }

    /**
     * Shared behaviour for panels. Subclasses must set sectionKey and rootView before bind() is
     * called.
     */
    class BasePanel {
        public String sectionKey;
        public View rootView;

        /**
         * Restyles the six filter buttons from the strategy's hasFilter flags, then fills the
         * title. The strategy must be non-null, and rootView must contain tv_choose, tv_select,
         * tv_jiou, tv_daxiao, tv_xiongdi and tv_duishu.
         */
        public void bind(NumberFilterStrategy strategy) {
            TextView tvChong = (TextView) rootView.findViewById(R.id.tv_choose);
            if (strategy.hasFilterChongshu) {
                tvChong.setBackgroundResource(R.drawable.xuanzhongde);
                tvChong.setTextColor(colorHighlight);
            } else {
                tvChong.setBackgroundResource(R.drawable.xuanzhong);
                tvChong.setTextColor(colorDefault);
            }

            TextView tvSelect = (TextView) rootView.findViewById(R.id.tv_select);
            if (strategy.hasFilterHeshu) {
                tvSelect.setBackgroundResource(R.drawable.xuanzhongde);
                tvSelect.setTextColor(colorHighlight);
            } else {
                tvSelect.setBackgroundResource(R.drawable.xuanzhong);
                tvSelect.setTextColor(colorDefault);
            }

            TextView tvJiou = (TextView) rootView.findViewById(R.id.tv_jiou);
            if (strategy.hasFilterJiou) {
                tvJiou.setBackgroundResource(R.drawable.xuanzhongde);
                tvJiou.setTextColor(colorHighlight);
            } else {
                tvJiou.setBackgroundResource(R.drawable.xuanzhong);
                tvJiou.setTextColor(colorDefault);
            }

            TextView tvDaxiao = (TextView) rootView.findViewById(R.id.tv_daxiao);
            if (strategy.hasFilterDaxiao) {
                tvDaxiao.setBackgroundResource(R.drawable.xuanzhongde);
                tvDaxiao.setTextColor(colorHighlight);
            } else {
                tvDaxiao.setBackgroundResource(R.drawable.xuanzhong);
                tvDaxiao.setTextColor(colorDefault);
            }


            TextView tvXiongdi = (TextView) rootView.findViewById(R.id.tv_xiongdi);
            if (strategy.hasFilterXiongdi) {
                tvXiongdi.setBackgroundResource(R.drawable.xuanzhongde);
                tvXiongdi.setTextColor(colorHighlight);
            } else {
                tvXiongdi.setBackgroundResource(R.drawable.xuanzhong);
                tvXiongdi.setTextColor(colorDefault);
            }
            
            TextView tvDuishu = (TextView) rootView.findViewById(R.id.tv_duishu);
            if (strategy.hasFilterDuishu) {
                tvDuishu.setBackgroundResource(R.drawable.xuanzhongde);
                tvDuishu.setTextColor(colorHighlight);
            } else {
                tvDuishu.setBackgroundResource(R.drawable.xuanzhong);
                tvDuishu.setTextColor(colorDefault);
            }

            // 如果是现 盘口 设置 大小、单双 不可用
            if ("XIAN".equals(strategy.type)) {
                // Must stay after the regular styling of tv_daxiao and tv_jiou so that the
                // disabled look overrides their flag-based state.
                tvDaxiao.setTextColor(colorMuted);
                tvDaxiao.setBackgroundResource(R.drawable.bg_suoshui_button_noallowed);

                tvJiou.setTextColor(colorMuted);
                tvJiou.setBackgroundResource(R.drawable.bg_suoshui_button_noallowed);
            }

            // These resolve through the activity, not rootView, so the title views belong to the
            // activity layout and are shared by every panel.
            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            TextView maiExplain = (TextView) findViewById(R.id.main_explation);

            mainTitle.setText(strategy.description);
            // itemCount is shown as a plain integer inside the fixed "共 … 组" text.
            maiExplain.setText("共 " + strategy.itemCount + " 组");
        }
    }

    class Bet {
        String label;
        String pattern;
        String gameType;
        int digits = 0;
        int index = 0;
    }
}
