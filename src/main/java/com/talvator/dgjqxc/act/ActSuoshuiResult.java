/*
 * Loads the same stored strategies as the list screen, newest first, and shows each one's result
 * numbers as a grid of padded cells wrapped to the screen width. computeLayout measures the custom
 * font to set charsPerLine and textWidth and must run before loadAndWrap, which splits each result
 * into cells, keeps them per record in wrappedLines and replaces result with the wrapped display
 * text. A tap on a cell is mapped from its character offset back to a cell index and, after
 * confirmation, that cell is removed. A popup from the more button copies the cells to the
 * clipboard or opens help.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.bean.ScreenSize;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActSuoshuiResult extends BaseActvity {
    /**
     * Display order, the reverse of the stored JSON array; wrappedLines and the adapter use the
     * same positions.
     */
    private ArrayList<NumberFilterStrategy> records;
    /**
     * One list per record holding its padded cells in order; tap mapping, deletion and copying all
     * index into it, while each record's result holds only the joined display text.
     */
    private ArrayList<ArrayList<String>> wrappedLines;
    /**
     * Cells per wrapped line; computeLayout replaces this starting value before any wrapping is
     * done.
     */
    private int charsPerLine = 6; //排列组合每行显示个数
    Typeface typeface;
    /**
     * Pixel width given to every result TextView so its own wrapping agrees with the line breaks
     * inserted by loadAndWrap.
     */
    int textWidth = 0;

    private int total = 0;
    TextView totalView;
    private ResultPopup resultPopup;
    private ResultAdapter adapter;


    /**
     * Built from wrappedLines, so cells deleted on this screen are left out. Each record with a
     * non-zero itemCount adds description:selectedNumbers, a new line, the key-words string, its
     * trimmed cells joined by commas, then the separator line; cells " 123 " and "4567" give
     * 123,4567. If every count is zero the builder stays empty.
     */
    private StringBuilder buildCopyText() {
        StringBuilder text = new StringBuilder();
        int cnt = records.size();

        for (int a = 0; a < cnt; a++) {
            NumberFilterStrategy rec = this.records.get(a);
            ArrayList<String> lines = wrappedLines.get(a);

            if (rec.itemCount != 0) {
                text.append(rec.description).append(":").append(rec.selectedNumbers)
                        .append("\n").append(getString(R.string.suoshui_key_words));

                for (String line : lines) {
                    text.append(line.trim());
                    text.append(",");
                }

                // remove last comma
                text.replace(text.length() - 1, text.length(), "");
                text.append("\n").append(getString(R.string.suoshui_sub_line)).append("\n");
            }
        }
        return text;
    }


    /**
     * Finds how many cells fit on a line: the screen width less 8 density units per side, against
     * widths measured in the result font. Starting from 3, line4Cnt grows while one more "0000  "
     * cell plus a closing "0000 \n" still fits. At 1080 px and density 3, 1032 remain; with
     * num4Len 60 and nLength 50 the loop stops at 16 since 60*17+50 = 1070 does not fit, giving
     * charsPerLine 17 and textWidth 1010.
     */
    private void computeLayout(){
        ScreenSize size = AppPreferences.getScreenResolution();

        View mTestLayout;
        // A throwaway row is inflated only so the measurements use the same TextView and paint
        // setup that getView draws with.
        mTestLayout = LayoutInflater.from(this).inflate(R.layout.suoshui_result_list_item, (ViewGroup)findViewById(R.id.suoshui_list_view), false);
        TextView tView = (TextView)mTestLayout.findViewById(R.id.text_list_item2);
        tView.setTypeface(typeface);
        Paint paint = tView.getPaint();
        int nLength = (int)paint.measureText("0000 \n");
        int num4Len = (int)paint.measureText("0000  ");
        float width = size.width;
        // A zero or negative density counts as 1, making the padding 8 px per side.
        float xdpi = size.density > 0 ? size.density : 1.f;
        //paddtion left right
        width -= (8.f * xdpi);
        width -= (8.f * xdpi);
        int screenWidth = (int)width;
        int line4Cnt = 3;   //3个编码加上换行占一行
        while (screenWidth > (num4Len * (line4Cnt + 1) + nLength)){
            line4Cnt++;
        }
        textWidth = num4Len * line4Cnt + nLength;
        charsPerLine = line4Cnt + 1;
    }

    /**
     * The footer is added only when there is content, so an empty result shows the no_content
     * toast and leaves the clipboard untouched.
     */
    private void copyResults() {
        StringBuilder text = buildCopyText();

        if (text.length() > 0) {
            text.append(getString(R.string.weixin_footer));

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text.toString());
            ToastUtil.showToastResId(this, R.string.copy_success);
        } else {
            ToastUtil.showToastResId(this, R.string.no_content);
        }
    }

    /**
     * Resets total and records on each call; a string that is not a JSON array leaves records
     * empty, and an element that fails part-way keeps only those read before it.
     */
    private void loadAndWrap() {
        total = 0;

        String str = AppPreferences.getSuoshuiStrategy();
        records = new ArrayList<>();

        try {
            JSONArray arr = new JSONArray(str);

            // reverse
            for (int i = arr.length() - 1; i >= 0; i--) {
                NumberFilterStrategy dto = NumberFilterStrategy.fromJson(arr.getString(i));
                records.add(dto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateTotal(records);

        wrappedLines = new ArrayList<>();
        for (int a = 0; a < records.size(); a++) {
            NumberFilterStrategy rec = records.get(a);

            // Pieces between repeated spaces come out of split as empty cells.
            String[] cells = rec.result.split(" ");
            ArrayList<String> lines = new ArrayList<>();
            StringBuilder lineTemp = new StringBuilder();

            int length = cells.length;
            for (int b = 0; b < length; b++) {
                String cell = cells[b].trim();

                // pad 3- and 2-character cells to a common width
                if (cell.length() == 3) {
                    cell = " " + cell + " ";
                } else if (cell.length() == 2) {
                    cell = "  " + cell + "  ";
                }

                // Only the padded cell goes into lines; the separators below belong to the display
                // text alone.
                lines.add(cell);
                lineTemp.append(cell);

                // A line break follows every charsPerLine-th cell except the last; every other
                // cell, the last included, is followed by two spaces. With charsPerLine 6 and
                // 4-character cells a full line is 35 characters including its newline, which
                // CharTouchListener relies on.
                if (b != length - 1 && (b + 1) % charsPerLine == 0) {
                    // don't append space to end of line, instead, append a line break here
                    lineTemp.append("\n");
                } else {
                    lineTemp.append("  ");
                }
            }

            wrappedLines.add(lines);
            // Replaces result in memory with the wrapped text; the stored string is not rewritten
            // here.
            records.get(a).result = lineTemp.toString();
        }

        // adapter must already exist, and updateTotal above needs totalView, so onCreate sets both
        // before calling this.
        adapter.setItems(records);
    }

    /**
     * Sums itemCount over the given list; it runs again after each deleted cell so the shown sum
     * follows the lowered count.
     */
    private void updateTotal(ArrayList<NumberFilterStrategy> newRecords) {
        total = 0;
        for (NumberFilterStrategy r : newRecords) {
            total += r.itemCount;
        }
        totalView.setText(getResources().getString(R.string.total_prefix) + total + getResources().getString(R.string.notes));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suoshui_result);

        TextView textView = (TextView) this.findViewById(R.id.click_text_name);
        textView.setText(R.string.suoshui_result);

        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn = (Button) findViewById(R.id.btn_more);
        btn.setText(R.string.act_more);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultPopup.show();
            }
        });

        // Built once; its views and listeners are set up in the constructor, so the more button
        // only has to show it.
        resultPopup = new ResultPopup(this, R.layout.suoshui_result_popup, btn);

        typeface = Typeface.createFromAsset(getAssets(), "font/new_suoshui.ttf");
        totalView = (TextView) findViewById(R.id.permu_sum_view);
        ListView listView = (ListView) this.findViewById(R.id.suoshui_list_view);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);

        // Order matters: the typeface above is used for measuring, and charsPerLine and textWidth
        // must be set before loadAndWrap inserts line breaks.
        computeLayout();
        loadAndWrap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "suoshuiResult-ActSuoshuiResult");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "suoshuiResult-ActSuoshuiResult");
    }

    class ResultAdapter extends BaseAdapter {
        ArrayList<NumberFilterStrategy> items = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(ActSuoshuiResult.this);

        public ResultAdapter() {
        }

        public void setItems(ArrayList<NumberFilterStrategy> newItems) {
            items.clear();
            items.addAll(newItems);

            notifyDataSetChanged();
        }

        /**
         * Ignores position and refreshes the whole list.
         */
        public void refreshItem(int position) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NumberFilterStrategy getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.suoshui_result_list_item, parent, false);
            }

            TextView fixedView = (TextView) convertView.findViewById(R.id.suoshui_filter_info_2);
            TextView cntView = (TextView) convertView.findViewById(R.id.suoshui_filter_info_4);
            TextView textListText = (TextView) convertView.findViewById(R.id.text_list_item2);

            NumberFilterStrategy dto = getItem(position);
            fixedView.setText(dto.description + ":" + dto.selectedNumbers);
            cntView.setText(dto.itemCount + getResources().getString(R.string.notes));

            textListText.setTypeface(typeface);
            textListText.setText(dto.result);

            // Fallback measured from a fixed sample line when textWidth is still zero; once set,
            // the one width serves every row.
            if (textWidth == 0) {
                Paint paint = textListText.getPaint();
                textWidth = (int) paint.measureText("0000  0000  0000  0000  0000  0000 0\n");
            }

            textListText.setWidth(textWidth);
            // A new listener per bind captures this row's position and the TextView whose Layout
            // it reads.
            textListText.setOnTouchListener(new CharTouchListener(position, textListText));

            return convertView;
        }
    }

    /**
     * Drop-down menu under the more button with copy, help and cancel entries; the mark_code entry
     * is hidden.
     */
    class ResultPopup {
        private int layoutRes;
        private Context context;
        private View contentView;
        private LayoutInflater inflater;
        private PopupWindow popupWindow;
        private View anchorView;    // show as drop down popup

        public ResultPopup(Context context, int contentViewId, View anchorView) {
            this.context = context;
            this.layoutRes = contentViewId;
            this.anchorView = anchorView;

            setupPopup();
        }

        /**
         * Does nothing when the window is missing or not showing.
         */
        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public void setupPopup() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutRes, (ViewGroup) findViewById(R.id.main_view), false);

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);    // touchable
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            contentView.findViewById(R.id.copycodes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies first, then closes the menu whatever the copy outcome.
                    copyResults();
                    dismiss();
                }
            });

            contentView.findViewById(R.id.mark_code).setVisibility(View.GONE);

            contentView.findViewById(R.id.mark_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            contentView.findViewById(R.id.help_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    openHelpPage();
                }
            });

            contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Taps while the popup is already open are ignored.
         */
        public void show() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchorView, 0, 0);
                popupWindow.update();
            }
        }

        protected void openHelpPage() {
            Intent intent = new Intent();
            intent.setClass(ActSuoshuiResult.this, ActWebView.class);
            intent.putExtra("title", getString(R.string.help));
            // The help URL carries the current user id as the upk query parameter.
            intent.putExtra("url", getString(R.string.urlhelpSsk) + "?upk=" + UserSession.getUserId());
            intent.putExtra("back", getString(R.string.back));
            startActivity(intent);
        }
    }

    /**
     * Turns a tap on a row's result text into the index of the cell under the finger. ACTION_DOWN
     * stores the character offset; ACTION_UP counts as a tap only when it lands on the same
     * offset, so a drag onto another character does nothing.
     */
    class CharTouchListener implements View.OnTouchListener {
        private TextView textView;
        private int row;
        private int lastOffset = -1;

        public CharTouchListener(int row, TextView textView) {
            this.row = row;
            this.textView = textView;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            //点击的x坐标
            int x = (int) event.getX();
            //点击的y坐标
            int y = (int) event.getY();
            // The touch point is adjusted by the TextView's left and top margins and its vertical
            // scroll before the Layout turns it into a line and a character offset.
            Layout layout = textView.getLayout();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            int leftMargin = params.leftMargin;
            int topMargin = params.topMargin;
            if (action == MotionEvent.ACTION_DOWN) {
                int nLine = layout.getLineForVertical(y - topMargin + textView.getScrollY());
                lastOffset = layout.getOffsetForHorizontal(nLine, x - leftMargin);
            } else if (action == MotionEvent.ACTION_UP) {
                int nLine = layout.getLineForVertical(y - topMargin + textView.getScrollY());
                int curOffset = layout.getOffsetForHorizontal(nLine, (x - leftMargin));
                if (lastOffset == curOffset) {
                    ArrayList<String> lines = wrappedLines.get(row);
                    NumberFilterStrategy rec = records.get(row);
                    String selection = "";
                    // Each 4-digit cell takes 6 characters: the digits and two spaces, or the
                    // digits and a newline at line end, so a full line is charsPerLine*6-1
                    // characters. XIAN records with subtype1 3 pad 3-character cells to 5 plus 2
                    // spaces (7); subtype1 2 pads 2-character cells to 6 plus 2 (8).
                    int offsetBase = charsPerLine * 6 - 1;
                    int divisor = 6;

                    if (rec.type.equals("XIAN") && rec.subtype1 == 3) {
                        offsetBase = charsPerLine * 7 - 1;
                        divisor = 7;
                    } else if (rec.type.equals("XIAN") && rec.subtype1 == 2) {
                        offsetBase = charsPerLine * 8 - 1;
                        divisor = 8;
                    }

                    // m is the wrapped line and p the cell within it. With charsPerLine 6 and
                    // divisor 6, offsetBase is 35; offset 47 gives m 1 and p (47-35)/6 = 2, so
                    // cell index 1*6+2 = 8.
                    int m = curOffset / offsetBase;
                    int n = m * offsetBase;
                    int p = (curOffset - n) / divisor;
                    int lineValIndex = m * charsPerLine + p;

                    // Indexes at or past the end of lines are ignored, so no dialog opens.
                    if (lines.size() > 0 && lines.size() > lineValIndex) {
                        selection = lines.get(lineValIndex);

                        DialogUtils.showAllTextTwoButtonDialog(ActSuoshuiResult.this, getString(R.string.suoshui_delete_title),
                                String.format(getString(R.string.suoshui_delete_warning), selection), getString(R.string.btn_delete), new DeleteItemListener(row, lineValIndex),
                                getString(R.string.btn_cancel), null);
                    }
                }
            }
            // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to
            // this listener through ACTION_UP.
            return true;
        }
    }

    /**
     * Removes one cell from a record once the user confirms, rebuilds its display text and lowers
     * its itemCount by one. The change lives only in this screen's records and wrappedLines, so
     * copying reflects it, but nothing here saves it to AppPreferences and a new visit loads the
     * stored strategies again.
     */
    class DeleteItemListener implements DialogInterface.OnClickListener {
        private int position;
        private int index;

        public DeleteItemListener(int position, int index) {
            this.position = position;
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            NumberFilterStrategy rec = records.get(position);
            ArrayList<String> lines = wrappedLines.get(position);
            lines.remove(index);
            StringBuilder builder = new StringBuilder();
            int nLineSize = lines.size();
            for (int i = 0; i < nLineSize; i++) {
                String cell = lines.get(i);
                // Same layout as loadAndWrap: the last cell always ends with two spaces and a
                // newline replaces the spaces after every earlier charsPerLine-th cell, so later
                // tap offsets still line up.
                if (i != nLineSize - 1) {
                    if ((i + 1) % charsPerLine == 0) {
                        // don't append space to end of line, instead, append a line break here
                        builder.append(cell);
                        builder.append("\n");
                    }
                    else {
                        builder.append(cell);
                        builder.append("  ");
                    }
                }
                else {
                    builder.append(cell);
                    builder.append("  ");
                }
            }
            rec.result = builder.toString();
            rec.itemCount--;
            adapter.refreshItem(position);
            updateTotal(records);
            adapter.notifyDataSetChanged();
        }
    }

}
