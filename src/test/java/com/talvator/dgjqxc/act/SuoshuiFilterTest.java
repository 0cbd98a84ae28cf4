/*
 * Robolectric tests of the ActSuoshui number filter. Each test passes a strategy bean in JSON as
 * the SuoshuiStrategyBean extra, giving the digits picked for each place (num1..num4) or a single
 * pool for a XIAN bet. Rules chosen in dialogs through choose, or sums picked on the number panel,
 * narrow the numbers, and btnSave stores the strategy in AppPreferences. The first entry of that
 * stored array holds count and result, and in the first test ActSuoshuiList and ActSuoshuiResult
 * read the same stored strategy afterwards. The last test checks that saving with no numbers is
 * refused and nothing is stored.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuoshuiFilterTest {

    // Picks one button of a rule dialog's radio group and confirms the dialog.
    private static void choose(ActSuoshui act, int filterButton, int group, int button) {
        // Clicking the filter button opens its dialog, so the latest dialog is the one just shown.
        act.findViewById(filterButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(group)).findViewById(button).performClick();
        dialog.findViewById(R.id.ok).performClick();
        // Lets the main-looper work queued by the OK click run before the next rule or save.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rulesKeepOnlyTheMatchingNumbers() throws Exception {
        // 3 x 2 x 2 x 2 = 24 four-place numbers before the rules.
        JSONObject bean = new JSONObject().put("type", "DING").put("subtype1", 4).put("subtype2", 15)
                .put("num1", new JSONArray("[1,2,6]")).put("num2", new JSONArray("[3,8]"))
                .put("num3", new JSONArray("[0,8]")).put("num4", new JSONArray("[4,9]"));
        // Only this test passes an index extra; the others give only the bean.
        Intent intent = new Intent().putExtra("index", 0).putExtra("SuoshuiStrategyBean", bean.toString());
        ActSuoshui act = Robolectric.buildActivity(ActSuoshui.class, intent).setup().get();
        // the 定 panel shows every ball's digit, picked (1) or not (0), over its ball
        View thousands = act.findViewById(R.id.cell_A);
        // The first two balls of the thousands cell are checked for a text-on-background contrast
        // ratio of at least 3 (ColorUtils yields 1 to 21).
        for (int ball : new int[]{R.id.viewball0, R.id.viewball1}) {
            TextView digit = thousands.findViewById(ball);
            // The cast requires each ball's background to be a GradientDrawable.
            int background = ((GradientDrawable) digit.getBackground()).getColor().getDefaultColor();
            assertTrue(ColorUtils.calculateContrast(digit.getCurrentTextColor(), background) >= 3);
        }

        // The ids lian_da and xiao_da occur in several groups, which is why choose looks the
        // button up inside the given group.
        choose(act, R.id.tv_jiou, R.id.qian_group2, R.id.lian_da);     // thousands odd: 1
        choose(act, R.id.tv_daxiao, R.id.bai_group, R.id.xiao_da);     // hundreds big: 8
        choose(act, R.id.tv_choose, R.id.shuangchong_group, R.id.xiao_da); // no repeated digit
        // Saving writes the filtered strategy into AppPreferences, which the list screen below
        // reads.
        act.findViewById(R.id.btnSave).performClick();

        // 1 8 {0,8} {4,9} leaves 1804, 1809, 1884, 1889; 1884 and 1889 repeat the 8.
        JSONObject saved = new JSONObject(new JSONArray(AppPreferences.getSuoshuiStrategy()).getString(0));
        assertEquals(2, saved.getInt("count"));
        // Each kept number is followed by one space, including the last.
        assertEquals("1804 1809 ", saved.getString("result"));

        // The list offers the saved strategy's results; the result screen shows the kept numbers
        // (the splash screen stores the screen size it wraps them to).
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        AppPreferences.saveScreenResolution(dm.widthPixels, dm.heightPixels, dm.density);
        ActSuoshuiList list = Robolectric.buildActivity(ActSuoshuiList.class).setup().get();
        // The list's count comes from the saved count of 2.
        assertEquals("共 2注", ((TextView) list.findViewById(R.id.suoshui_filter_cnt)).getText().toString());
        list.findViewById(R.id.suoshui_filter_result).performClick();
        // The result screen is built from the intent the list started, so it shows the strategy
        // the list offered.
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        ActSuoshuiResult result = Robolectric.buildActivity(ActSuoshuiResult.class, next).setup().get();
        ListView rows = (ListView) result.findViewById(R.id.suoshui_list_view);
        View row = rows.getAdapter().getView(0, null, rows);
        // The result row separates numbers with two spaces, unlike the single space in the saved
        // result.
        assertEquals("1804  1809  ", ((TextView) row.findViewById(R.id.text_list_item2)).getText().toString());
    }

    @Test
    public void sumsPickedOnTheNumberPanelFilterTheNumbers() throws Exception {
        // 2 x 2 x 2 x 2 = 16 numbers before the sums are applied.
        JSONObject bean = new JSONObject().put("type", "DING").put("subtype1", 4).put("subtype2", 15)
                .put("num1", new JSONArray("[1,2]")).put("num2", new JSONArray("[3,8]"))
                .put("num3", new JSONArray("[0,8]")).put("num4", new JSONArray("[4,9]"));
        Intent intent = new Intent().putExtra("SuoshuiStrategyBean", bean.toString());
        ActSuoshui act = Robolectric.buildActivity(ActSuoshui.class, intent).setup().get();

        // The panel opens on its first option, thousands + units; keep the sums 5 and 6.
        act.findViewById(R.id.tv_select).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Sums 5 and 6 kept: units 4 gives 1+4=5 and 2+4=6, while units 9 gives 10 and 11, which
        // drop out.
        panel.findViewById(R.id.cell_5).performClick();
        panel.findViewById(R.id.cell_6).performClick();
        panel.findViewById(R.id.lian_da).performClick();
        panel.findViewById(R.id.pick_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        act.findViewById(R.id.btnSave).performClick();

        // Of the 16 numbers, thousands + units is 5 for 1xx4 and 6 for 2xx4.
        JSONObject saved = new JSONObject(new JSONArray(AppPreferences.getSuoshuiStrategy()).getString(0));
        // The eight kept numbers are in ascending order, each followed by a space.
        assertEquals("1304 1384 1804 1884 2304 2384 2804 2884 ", saved.getString("result"));
    }

    @Test
    public void theBrotherRuleFiltersAXianBet() throws Exception {
        // 二字现 over the pool {1,2,5}: 11 12 15 22 25 55, of which only 12 holds two neighbours.
        JSONObject bean = new JSONObject().put("type", "XIAN").put("subtype1", 2).put("subtype2", 0)
                .put("num1", new JSONArray("[1,2,5]"));
        Intent intent = new Intent().putExtra("SuoshuiStrategyBean", bean.toString());
        ActSuoshui act = Robolectric.buildActivity(ActSuoshui.class, intent).setup().get();

        // Only the pair 12 holds two consecutive digits, so it is the one result.
        choose(act, R.id.tv_xiongdi, R.id.xiongdi2_group, R.id.lian_da);
        act.findViewById(R.id.btnSave).performClick();

        JSONObject saved = new JSONObject(new JSONArray(AppPreferences.getSuoshuiStrategy()).getString(0));
        assertEquals("12 ", saved.getString("result"));
    }

    @Test
    public void savingWithoutNumbersIsRefused() {
        // With no bean there are no numbers to filter.
        ActSuoshui act = Robolectric.buildActivity(ActSuoshui.class).setup().get();
        act.findViewById(R.id.btnSave).performClick();
        assertEquals(act.getString(R.string.str_num_is_null), ShadowToast.getTextOfLatestToast());
        // The stored strategy is still the empty array, so nothing was saved.
        assertEquals("[]", AppPreferences.getSuoshuiStrategy());
    }
}
