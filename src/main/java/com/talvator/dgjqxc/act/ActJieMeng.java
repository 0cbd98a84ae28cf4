/*
 * Looks up a dream text and shows a block of digit lines for it, remembering the answer per input.
 * The trimmed text is Base64-encoded and suffixed with "_v1" to form the key into
 * table_jiemeng_tag. If a row comes back, its stored text is shown. Otherwise generateZhima builds
 * a new random text, which is inserted under that key, so the same input gets the same answer from
 * then on. Before any query, showIntro displays the labels without digits.
 */
package com.talvator.dgjqxc.act;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;

import java.util.Date;
import java.util.HashSet;
import java.util.Random;

/**
 * 解梦
 */
public class ActJieMeng extends BaseActvity {

    /**
     * Seeded with the current time in onCreate. Only generateZhima uses it.
     */
    private Random random;
    /**
     * True while a tap is being handled. Each return after it is set resets it, so an empty query
     * does not block later taps.
     */
    private boolean querying = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jiemeng);

        // Passing resource 0 removes the common page background for this screen.
        findViewById(R.id.page_common_bkg).setBackgroundResource(0);
        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText(R.string.title_name_jiemeng);
        title.setTextColor(getResources().getColor(R.color.common_title_color_jiemeng));
        ImageView divider = (ImageView) findViewById(R.id.common_infoDivider_img);
        divider.setImageResource(R.drawable.item_divider_full_no_radius);
        View closeBtn = findViewById(R.id.common_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        random = new Random();
        random.setSeed(new Date().getTime());
        findViewById(R.id.act_jiemeng_querry_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.act_jiemeng_dream_content_text);
                // The keyboard is hidden before the re-entry check, so every tap dismisses it,
                // even an ignored one.
                KeyboardUtils.hideKeyboard(ActJieMeng.this, editText);
                if (querying) {
                    return;
                }
                querying = true;
                // check
                String text = editText.getText().toString().trim();
                // Whitespace-only input is trimmed to an empty string first, so it fails this check
                // and never reaches the lookup.
                if (text == null || text.length() == 0) {
                    querying = false;
                    return;
                }
                text = text.trim();
                TextView result = (TextView) findViewById(R.id.act_jiemeng_querry_result_text);
                // The key depends only on the trimmed text, so two inputs differing only in
                // surrounding spaces share one cached answer.
                String source = Base64Utils.encodeBase64(text);
                source += "_v1";
                DbManager dbi = DbManager.getInstance();
                // Single quotes are doubled so the key sits inside the SQL string literal as one
                // value.
                Cursor cur = dbi.rawQuery(
                        "select [zhima] from [table_jiemeng_tag] where [source] = '" + source.replace("'", "''") + "'");
                String txt;
                // A non-null cursor is treated as a cache hit and read at column 0 as returned.
                // Null means no stored answer.
                if (null != cur) {
                    // get from cache
                    txt = cur.getString(0);
                    cur.close();
                } else {
                    // new one
                    txt = generateZhima();
                    // The new answer is stored under the key, so repeating the query returns this
                    // text instead of generating a new one.
                    ContentValues values = new ContentValues();
                    values.put("source", source);
                    values.put("zhima", txt);
                    dbi.insert("[table_jiemeng_tag]", values);
                }
                // Replaces the intro text that showIntro put in the same view.
                result.setText(txt);
                querying = false;
            }
        });
        showIntro();
    }

    /**
     * Shows the header and the three label lines, each ending in a newline, without any digits.
     * These are the same labels that generateZhima fills in.
     */
    void showIntro() {
        String hHead = getResources().getString(R.string.lun_zhima_zhe_head);
        String hTag0 = getResources().getString(R.string.lun_zhima_info_0);
        String hTag1 = getResources().getString(R.string.lun_zhima_info_1);
        String hTag2 = getResources().getString(R.string.lun_zhima_info_2);
        StringBuffer code = new StringBuffer();
        code.append(hHead);
        code.append("\n");
        code.append(hTag0);
        code.append("\n");
        code.append(hTag1);
        code.append("\n");
        code.append(hTag2);
        code.append("\n");
        TextView txt = (TextView) findViewById(R.id.act_jiemeng_querry_result_text);
        txt.setText(code.toString());
    }

    /**
     * Draws two random 4-digit strings, aa and bb, then derives three more lines from them: a from
     * their first digits, b from their last digits, and c from sums of a and b. The result is a
     * newline-separated text, with the labels read from string resources.
     */
    String generateZhima() {
        // A zero-length array, used only so that toArray returns Integer[].
        Integer[] aot = new Integer[0];
        StringBuffer code = new StringBuffer();
        String hHead = getResources().getString(R.string.lun_zhima_zhe_head);
        String hTag0 = getResources().getString(R.string.lun_zhima_info_0);
        String hTag1 = getResources().getString(R.string.lun_zhima_info_1);
        String hTag2 = getResources().getString(R.string.lun_zhima_info_2);
        String hTag4 = getResources().getString(R.string.lun_zhima_comma);
        int[] a = new int[5];
        int[] b = new int[5];
        int[] c = new int[3];
        // 随机数字
        int[] aa = new int[] {
                (random.nextInt() % 10 + 10) % 10,
                (random.nextInt() % 10 + 10) % 10,
                (random.nextInt() % 10 + 10) % 10,
                (random.nextInt() % 10 + 10) % 10,
        };
        // nextInt() % 10 lies in -9 to 9. Adding 10 and taking % 10 again maps it to 0 to 9. For
        // example, -7 becomes 3 and 7 stays 7. The same idiom picks array indices below.
        int[] bb = new int[] {
                (random.nextInt() % 10 + 10) % 10,
                (random.nextInt() % 10 + 10) % 10,
                (random.nextInt() % 10 + 10) % 10,
                (random.nextInt() % 10 + 10) % 10,
        };
        // 首位不能重复
        if (aa[0] == bb[0]) {
            // When the first digits match, bb[0] is redrawn from the nine other digits, so aa and
            // bb always start differently. Example: both 4 gives a draw from {0..9} without 4.
            HashSet<Integer> list = new HashSet<Integer>();
            for (int i = 0; i < 10; i++) {
                list.add(i);
            }
            list.remove(aa[0]);
            Integer[] array = list.toArray(aot);
            bb[0] = array[(random.nextInt() % array.length + array.length)
                    % array.length];
        }
        // 末位不能重复
        if (aa[3] == bb[3]) {
            // Same redraw for the last digit, so aa[3] and bb[3] always differ.
            HashSet<Integer> list = new HashSet<Integer>();
            for (int i = 0; i < 10; i++) {
                list.add(i);
            }
            list.remove(aa[3]);
            Integer[] array = list.toArray(aot);
            bb[3] = array[(random.nextInt() % array.length + array.length)
                    % array.length];
        }
        // 第三位与第一位同奇偶
        a[0] = aa[0];
        a[1] = bb[0];
        HashSet<Integer> aList = new HashSet<Integer>();
        int aO = a[0] % 2;
        for (int i = 0; i < 10; i++) {
            if (i % 2 == aO) {
                aList.add(i);
            }
        }
        aList.remove(a[0]);
        aList.remove(a[1]);
        Integer[] aArray = aList.toArray(aot);
        a[2] = aArray[(random.nextInt() % aArray.length + aArray.length)
                % aArray.length];

        // Refills the set with all ten digits and removes a[0] to a[2], leaving 7. a[3] is picked
        // and removed in the same statement, leaving 6 for a[4], so all five digits of a are
        // distinct.
        for (int i = 0; i < 10; i++) {
            aList.add(i);
        }
        aList.remove(a[0]);
        aList.remove(a[1]);
        aList.remove(a[2]);
        aArray = aList.toArray(aot);
        aList.remove(a[3] = aArray[(random.nextInt() % aArray.length + aArray.length)
                % aArray.length]);
        aArray = aList.toArray(aot);
        a[4] = aArray[(random.nextInt() % aArray.length + aArray.length)
                % aArray.length];
        // b repeats the construction of a, starting from the two distinct last digits.
        b[0] = aa[3];
        b[1] = bb[3];
        HashSet<Integer> bList = new HashSet<Integer>();
        int bO = b[0] % 2;
        for (int i = 0; i < 10; i++) {
            if (i % 2 == bO) {
                bList.add(i);
            }
        }
        bList.remove(b[0]);
        bList.remove(b[1]);
        Integer[] bArray = bList.toArray(aot);
        b[2] = bArray[(random.nextInt() % bArray.length + bArray.length)
                % bArray.length];

        for (int i = 0; i < 10; i++) {
            bList.add(i);
        }
        bList.remove(b[0]);
        bList.remove(b[1]);
        bList.remove(b[2]);
        bArray = bList.toArray(aot);
        bList.remove(b[3] = bArray[(random.nextInt() % bArray.length + bArray.length)
                % bArray.length]);
        bArray = bList.toArray(aot);
        b[4] = bArray[(random.nextInt() % bArray.length + bArray.length)
                % bArray.length];
        // c[0] and c[1] are last-digit sums, for example a[0]=7 and a[2]=9 gives 16 % 10 = 6. c[2]
        // is a random odd digit.
        c[0] = (a[0] + a[2]) % 10;
        c[1] = (b[0] + b[2]) % 10;
        int[] x0 =
        {
                1, 3, 5, 7, 9,
        };
        c[2] = x0[(random.nextInt() % x0.length + x0.length) % x0.length];

        code.append(hHead);
        code.append(aa[0]);
        code.append(aa[1]);
        code.append(aa[2]);
        code.append(aa[3]);
        code.append(",");
        code.append(bb[0]);
        code.append(bb[1]);
        code.append(bb[2]);
        code.append(bb[3]);
        code.append("\n");
        code.append(hTag0);
        code.append(a[0]);
        code.append(a[1]);
        code.append(hTag4);
        code.append(a[2]);
        code.append(a[3]);
        code.append(a[4]);
        code.append("\n");
        code.append(hTag1);
        code.append(b[0]);
        code.append(b[1]);
        code.append(hTag4);
        code.append(b[2]);
        code.append(b[3]);
        code.append(b[4]);
        code.append("\n");
        code.append(hTag2);
        code.append(c[0]);
        // c[1] is written only when it differs from c[0], so the last line has one or two digits
        // before the separator.
        if (c[0] != c[1]) {
            code.append(c[1]);
        }
        code.append(hTag4);
        code.append(c[2]);
        code.append("\n");
        return code.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking calls. onPause and onResume use the same tag string.
        WebUtils.markClick(this, "jiemeng-ActJiemeng");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "jiemeng-ActJiemeng");
    }

}
