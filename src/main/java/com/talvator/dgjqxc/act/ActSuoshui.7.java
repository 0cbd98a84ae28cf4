package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.biz.suoshui.NumberPickPanel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ActSuoshui extends BaseActvity {
    NumberPickPanel suoshuiService;
    private DingOptionPopup dingPanel;
    private DaoTab chongState;
    private ModePopup daxiaoState;
    private ComboPopup comboPopup;
    public NumberFilterStrategy currentBet;
    int colIndex;

    int colorDefault;
    int colorSelected;
    int colorHighlight;

    private int mode = 0;

    public ActionPopup actionPopup = null;
    private int[][] numberGrid = null;

    int bgSelected;
    int bgUnselected;

    private AlertDialog bigSmallDialog;
    private AlertDialog jiouDialog;
    private AlertDialog chongDialog;
    private AlertDialog brotherDialog;
    private AlertDialog dialogFive;

    private HashSet<Integer> selectedNumbers;

    /**
     * One selectable option row. gameType, digits and index are what getOrCreateBean receives and
     * what identifies the row as currently chosen. Only pattern is shown in the list.
     */
    class Bet {
        String gameType;
        int digits = 0;
        int index = 0;
        String label;
        String pattern;
    }

    class DingOptionPopup extends ActionPopup {
        private ListView optionList;

        private OptionAdapter dingAdapter;
        private OptionAdapter sanDingAdapter;

        private ArrayList<Bet> dingOptions;
        private ArrayList<Bet> sanDingOptions;

        /**
         * The caller must set currentBet before building this popup, because initView reads
         * currentBet.type while restoring the selected tab.
         */
        public DingOptionPopup(Context context, int layoutResource, View anchorView) {
            this.context = context;
            this.layoutRes = layoutResource;
            this.anchor = anchorView;
            initView();
        }

        /**
         * Each index is the sum of 8, 4, 2 and 1 for the fixed A, B, C and D positions. For
         * example, "A X X D" gives 8 + 1 = 9 and "X B C X" gives 4 + 2 = 6. The digits value is
         * the count of fixed letters. getView matches digits and index together against
         * currentBet.subtype1 and subtype2, so each pair must stay unique across all options.
         */
        private ArrayList<Bet> buildDingOptions() {
            ArrayList<Bet> list = new ArrayList<Bet>();
            Bet bean1 = new Bet();
            bean1.gameType = "DING";
            bean1.digits = 2;
            bean1.index = 9;
            bean1.label = "二定 头尾";
            bean1.pattern = "A X X D";
            list.add(bean1);

            Bet bean2 = new Bet();
            bean2.gameType = "DING";
            bean2.digits = 2;
            bean2.index = 6;
            bean2.label = "二定 中肚";
            bean2.pattern = "X B C X";
            list.add(bean2);

            Bet bean3 = new Bet();
            bean3.gameType = "DING";
            bean3.digits = 2;
            bean3.index = 12;
            bean3.label = "二定 ABXX";
            bean3.pattern = "A B X X";
            list.add(bean3);

            Bet bean4 = new Bet();
            bean4.gameType = "DING";
            bean4.digits = 2;
            bean4.index = 10;
            bean4.label = "二定 AXCX";
            bean4.pattern = "A X C X";
            list.add(bean4);

            Bet bean5 = new Bet();
            bean5.gameType = "DING";
            bean5.digits = 2;
            bean5.index = 5;
            bean5.label = "二定 XBXD";
            bean5.pattern = "X B X D";
            list.add(bean5);

            Bet bean6 = new Bet();
            bean6.gameType = "DING";
            bean6.digits = 2;
            bean6.index = 3;
            bean6.label = "二定 XXCD";
            bean6.pattern = "X X C D";
            list.add(bean6);

            return list;
        }

        /**
         * Same rule as the two-position list, with three positions fixed. For example, "A B C X"
         * gives 8 + 4 + 2 = 14. The four-position choice (index 15 = 8 + 4 + 2 + 1) has no list
         * and is chosen directly by the siding tab.
         */
        private ArrayList<Bet> buildSanDingOptions() {
            ArrayList<Bet> list = new ArrayList<Bet>();
            Bet bean1 = new Bet();
            bean1.gameType = "DING";
            bean1.digits = 3;
            bean1.index = 14;
            bean1.label = "三定 ABCX";
            bean1.pattern = "A B C X";
            list.add(bean1);

            Bet bean2 = new Bet();
            bean2.gameType = "DING";
            bean2.digits = 3;
            bean2.index = 13;
            bean2.label = "三定 ABXD";
            bean2.pattern = "A B X D";
            list.add(bean2);

            Bet bean3 = new Bet();
            bean3.gameType = "DING";
            bean3.digits = 3;
            bean3.index = 11;
            bean3.label = "三定 AXCD";
            bean3.pattern = "A X C D";
            list.add(bean3);

            Bet bean4 = new Bet();
            bean4.gameType = "DING";
            bean4.digits = 3;
            bean4.index = 7;
            bean4.label = "三定 XBCD";
            bean4.pattern = "X B C D";
            list.add(bean4);

            return list;
        }

        @Override
        public void initView() {
            super.initView();

            optionList = (ListView) contentView.findViewById(R.id.option_list);

            dingOptions = buildDingOptions();
            sanDingOptions = buildSanDingOptions();

            dingAdapter = new OptionAdapter(dingOptions);
            sanDingAdapter = new OptionAdapter(sanDingOptions);

            contentView.findViewById(R.id.erding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvErDing.setTextColor(colIndex);
                    tvErDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setTextColor(colorDefault);
                    tvSiDing.setTextColor(colorDefault);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    // The flag view is hidden on the selected tab and shown on the others. All
                    // three handlers follow this pattern.
                    v1.setVisibility(View.INVISIBLE);
                    v2.setVisibility(View.VISIBLE);
                    v3.setVisibility(View.VISIBLE);

                    contentView.findViewById(R.id.erding).setBackgroundColor(bgSelected);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgUnselected);

                    // Swapping adapters is what changes the list between the two-position and
                    // three-position options. Both adapters are built once in initView and reused.
                    optionList.setAdapter(dingAdapter);
                }
            });

            contentView.findViewById(R.id.sanding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvSanDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_collapse, 0);
                    tvErDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setTextColor(colIndex);
                    tvErDing.setTextColor(colorDefault);
                    tvSiDing.setTextColor(colorDefault);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v1.setVisibility(View.VISIBLE);
                    v2.setVisibility(View.INVISIBLE);
                    v3.setVisibility(View.VISIBLE);

                    contentView.findViewById(R.id.erding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgSelected);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgUnselected);

                    optionList.setAdapter(sanDingAdapter);
                }
            });

            contentView.findViewById(R.id.siding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvErDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_collapse, 0);
                    tvSiDing.setTextColor(colIndex);
                    tvErDing.setTextColor(colorDefault);
                    tvSanDing.setTextColor(colorDefault);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v1.setVisibility(View.VISIBLE);
                    v2.setVisibility(View.VISIBLE);
                    v3.setVisibility(View.INVISIBLE);

                    contentView.findViewById(R.id.erding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgSelected);

                    // The four-position tab has no sub-options, so it clears the list and commits
                    // the choice at once. It then dismisses the popup and sends message 2, the
                    // same path a list-row click takes.
                    optionList.setAdapter(null);
                    currentBet = getOrCreateBean("DING", 4, 15, "四定");
                    dismissPopup();
                    handler.sendEmptyMessage(2);
                }
            });

            // initialize states
            if ("DING".equals(currentBet.type)) {
                // Only the tab that matches subtype1 is styled here. The other tabs keep their
                // layout defaults. For 4, no adapter is set, so the list stays empty.
                int mod = currentBet.subtype1;
                if (2 == mod) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    tvErDing.setTextColor(colIndex);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    v1.setVisibility(View.INVISIBLE);
                    contentView.findViewById(R.id.erding).setBackgroundColor(bgSelected);
                    optionList.setAdapter(dingAdapter);
                } else if (3 == mod) {
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    tvSanDing.setTextColor(colIndex);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    v2.setVisibility(View.INVISIBLE);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgSelected);
                    optionList.setAdapter(sanDingAdapter);
                } else if (4 == mod) {
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvSiDing.setTextColor(colIndex);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v3.setVisibility(View.INVISIBLE);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgSelected);
                }
            }
        }

        class OptionAdapter extends BaseAdapter {
            private ArrayList<Bet> options;

            OptionAdapter(ArrayList<Bet> options) {
                this.options = options;
            }

            @Override
            public Bet getItem(int position) {
                // A position at or past the end returns null instead of throwing.
                if (options != null && position < options.size()) {
                    return options.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return options == null ? 0 : options.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.dingoption_list_item, parent, false);
                } else {
                    view = convertView;
                }

                Bet bet = options.get(position);
                TextView tvOption = (TextView) view.findViewById(R.id.dingoption_text);
                tvOption.setText(bet.pattern);
                // A row is highlighted only when its type, digits and index all match currentBet.
                // Every other row is explicitly reset to colorDefault, because a recycled view may
                // still carry the highlight colour.
                if (bet.gameType.equals(currentBet.type)) {
                    if (bet.digits == currentBet.subtype1 && bet.index == currentBet.subtype2) {
                        tvOption.setTextColor(colIndex);
                    } else {
                        tvOption.setTextColor(colorDefault);
                    }
                } else {
                    tvOption.setTextColor(colorDefault);
                }

                // The Bet travels on the view's tag, so the click handler reads whichever option
                // this recycled view was last bound to.
                view.setTag(bet);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bet bean = (Bet) v.getTag();
                        // currentBet is replaced with the result for this row's values. The popup
                        // closes before the handler is told to refresh.
                        currentBet = getOrCreateBean(
                                bean.gameType, bean.digits, bean.index,
                                bean.label
                        );
                        dismissPopup();
                        handler.sendEmptyMessage(2);
                    }
                });
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

        }
    }

    /**
     * Base for the drop-down popups. Subclasses set context, layoutRes and anchor before calling
     * initView, which uses all three.
     */
    class ActionPopup {
        protected PopupWindow window;
        protected View contentView;
        protected Context context;
        protected int layoutRes;
        protected View anchor;
        protected LayoutInflater inflater;

        public void dismissPopup() {
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        }

        public void initView() {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The anchor is cast to ViewGroup, so a non-ViewGroup anchor throws
            // ClassCastException. It only supplies layout params; attachToRoot is false.
            contentView = inflater.inflate(layoutRes, (ViewGroup) anchor, false);

            window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setAnimationStyle(android.R.style.Animation_Dialog);
            window.setOutsideTouchable(true);
            window.setFocusable(true);

            // On older Android versions, a PopupWindow without a background drawable ignores
            // outside touches and the back key. The empty BitmapDrawable keeps those dismissals
            // working.
            window.setBackgroundDrawable(new BitmapDrawable());

            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, whether from code, an outside touch or the back key,
                    // refreshes the tab highlight.
                    refreshTabHighlight();
                }
            });
        }

        public boolean isPopupShowing() {
            // window is created in initView, so calling this before initView throws
            // NullPointerException.
            return window.isShowing();
        }

        public void showPopup() {
            // Showing an already visible popup does nothing. The popup is placed one pixel below
            // the anchor.
            if (!window.isShowing()) {
                window.showAsDropDown(anchor, 0, 1);
                window.update();
            }
        }
    }

    /**
     * All four panels are built once in the constructor and reused. Each constructor binds
     * currentBet, so currentBet must be set before this object is created.
     */
    class PanelSwitcher {
        ViewGroup container;
        private DingPanel dingPanel;
        private XianPanel xianPanel;
        private DaoPanel daoPanel;
        private HePanel hePanel;
        private BasePanel currentPanel;

        public PanelSwitcher(ViewGroup container) {
            this.container = container;
            dingPanel = new DingPanel(container);
            xianPanel = new XianPanel(container);
            daoPanel = new DaoPanel(container);
            hePanel = new HePanel(container);
        }

        public void switchPanel(NumberFilterStrategy strategy) {
            // If the type is unchanged, the panel is only rebound and the container is left
            // untouched.
            if (currentPanel != null && currentPanel.sectionKey.equals(strategy.type)) {
                currentPanel.bind(strategy);
            } else {
                if ("DING".equals(strategy.type)) {
                    currentPanel = dingPanel;
                } else if ("XIAN".equals(strategy.type)) {
                    currentPanel = xianPanel;
                } else if ("DAO".equals(strategy.type)) {
                    currentPanel = daoPanel;
                } else if ("HE".equals(strategy.type)) {
                    currentPanel = hePanel;
                }
                // If nothing has been shown yet and the type matches none of the four keys,
                // nothing is added to the container.
                if (currentPanel != null) {
                    // The panel is bound before it is attached, so it never appears with stale
                    // content.
                    currentPanel.bind(strategy);
                    // The container holds at most one panel at a time.
                    container.removeAllViews();
                    container.addView(currentPanel.rootView);
                }
            }
        }

        public void refreshPanel() {
            if (currentPanel != null) {
                // This binds currentBet, not the strategy last passed to switchPanel.
                currentPanel.bind(currentBet);
            }
        }

        public void updateGrid() {
            // Always fills dingPanel, whichever panel is current.
            dingPanel.fillAllGrids(numberGrid);
        }
    }

    class HePanel extends BasePanel {
        View panelView;
        protected LayoutInflater inflater;

        HePanel(ViewGroup container) {
            // sectionKey must be set before bindViews, because bind compares it with the
            // strategy's type.
            sectionKey = "HE";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bindViews(container, currentBet);
        }

        private void bindViews(ViewGroup container, NumberFilterStrategy strategy) {
            rootView = inflater.inflate(
                    R.layout.panel_he, container, false);

            rootView.findViewById(R.id.bet_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            rootView.findViewById(R.id.select_numbers).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            rootView.findViewById(R.id.chong_na).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiouDialog();
                }
            });
            rootView.findViewById(R.id.s_bigsmall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeDialog();
                }
            });
            rootView.findViewById(R.id.chong_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            rootView.findViewById(R.id.chong_san).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });
            panelView = rootView.findViewById(R.id.panel_view);

            // The first bind runs during construction, using currentBet.
            bind(strategy);
        }

        /**
         * Buttons 0 to 9 are styled from membership in numbers, and each click toggles membership
         * in that same set. The layout must supply number_0 through number_9 as TextViews for the
         * casts to hold.
         */
        private void setupNumberButtons(View v, HashSet<Integer> numbers) {
            View[] views = new View[]{
                    v.findViewById(R.id.number_0),
                    v.findViewById(R.id.number_1),
                    v.findViewById(R.id.number_2),
                    v.findViewById(R.id.number_3),
                    v.findViewById(R.id.number_4),
                    v.findViewById(R.id.number_5),
                    v.findViewById(R.id.number_6),
                    v.findViewById(R.id.number_7),
                    v.findViewById(R.id.number_8),
                    v.findViewById(R.id.number_9),
            };

            boolean selected;
            for (int i = 0; i <= 9; i++) {
                // A null set shows every button as unselected.
                selected = numbers != null && numbers.contains(i);
                if (selected) {
                    views[i].setBackgroundResource(R.drawable.numbutton_select_bg);
                    ((TextView) views[i]).setTextColor(colorHighlight);
                } else {
                    views[i].setBackgroundResource(R.drawable.numbutton_bg);
                    ((TextView) views[i]).setTextColor(colorSelected);
                }
                // each button carries the set it toggles and its own digit
                views[i].setTag(2131363625, numbers);
                views[i].setTag(Integer.valueOf(i));
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The set is changed in place. This is the same object as the bound
                        // strategy's numberSet1, so the strategy sees the change without any
                        // copy-back.
                        HashSet<Integer> set = (HashSet<Integer>) view.getTag(2131363625);
                        Integer i = (Integer) view.getTag();
                        if (set.contains(i)) {
                            view.setBackgroundResource(R.drawable.numbutton_bg);
                            ((TextView) view).setTextColor(colorSelected);
                            set.remove(i);
                        } else {
                            view.setBackgroundResource(R.drawable.numbutton_select_bg);
                            ((TextView) view).setTextColor(colorHighlight);
                            set.add(i);
                        }
                        // Message 71 follows every change to the chosen numbers, here and in
                        // DaoPanel.
                        handler.sendEmptyMessage(71);
                    }
                });
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);

            TextView t1 = (TextView) findViewById(R.id.city_title);
            TextView t2 = (TextView) findViewById(R.id.region_title);
            // The titles are restyled on every bind, even when the strategy belongs to another
            // panel. Only the number buttons are skipped by the early return.
            t1.setTextColor(getResources().getColor(R.color.gray_text));
            t2.setTextColor(getResources().getColor(R.color.gray_text));

            if (!sectionKey.equals(strategy.type)) return;

            setupNumberButtons(panelView, strategy.numberSet1);
        }
    }

    class DaoPanel extends BasePanel {
        View panelView;
        protected LayoutInflater inflater;

        DaoPanel(ViewGroup container) {
            sectionKey = "DAO";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bindViews(container, currentBet);
        }

        private void bindViews(ViewGroup container, NumberFilterStrategy strategy) {
            rootView = inflater.inflate(
                    R.layout.panel_dao, container, false);
            rootView.findViewById(R.id.select_numbers).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            rootView.findViewById(R.id.chong_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            rootView.findViewById(R.id.s_bigsmall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeDialog();
                }
            });
            rootView.findViewById(R.id.chong_na).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiouDialog();
                }
            });
            rootView.findViewById(R.id.bet_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            rootView.findViewById(R.id.chong_san).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });
            panelView = rootView.findViewById(R.id.panel_view);

            bind(strategy);
        }

        /**
         * Tapping a digit appends it to currentBet.quandaoList and re-sorts the list ascending.
         * Repeats are kept, so tapping 7, 3, 7 gives [3, 7, 7]. Once the list holds 10 entries,
         * taps only show the limit toast and the list is left unchanged.
         */
        private View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer row = (Integer) v.getTag();
                // This writes to currentBet, not to the strategy passed to bind.
                if (currentBet.quandaoList.size() < 10) {
                    currentBet.quandaoList.add(row);
                    Collections.sort(currentBet.quandaoList);
                    handler.sendEmptyMessage(71);
                } else {
                    ToastUtil.showToastResId(ActSuoshui.this, R.string.limit_ten);
                }
            }
        };


        /**
         * Only tags and the shared listener are attached here. Unlike HePanel, these buttons show
         * no selected state.
         */
        private void setupNumberButtons(ArrayList<Integer> numbers, View v) {
            View[] views = new View[]{
                    v.findViewById(R.id.number_0),
                    v.findViewById(R.id.number_1),
                    v.findViewById(R.id.number_2),
                    v.findViewById(R.id.number_3),
                    v.findViewById(R.id.number_4),
                    v.findViewById(R.id.number_5),
                    v.findViewById(R.id.number_6),
                    v.findViewById(R.id.number_7),
                    v.findViewById(R.id.number_8),
                    v.findViewById(R.id.number_9),
            };

            for (int i = 0; i <= 9; i++) {
                View tv = views[i];
                tv.setTag(Integer.valueOf(i));
                tv.setOnClickListener(numberClickListener);
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);

            TextView t1 = (TextView) findViewById(R.id.city_title);
            TextView t2 = (TextView) findViewById(R.id.region_title);
            t1.setTextColor(getResources().getColor(R.color.gray_text_dark));
            t2.setTextColor(getResources().getColor(R.color.gray_text_dark));

            // For a strategy of another type, the buttons keep their previous tags and listener.
            if (!sectionKey.equals(strategy.type)) return;

            setupNumberButtons(strategy.quandaoList, panelView);
        }
    }
}
