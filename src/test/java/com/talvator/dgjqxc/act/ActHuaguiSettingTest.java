/*
 * Picks one option in each of four groups on the board settings screen. It checks that each pick
 * is saved to AppPreferences at once and that the night skin repaints the page. It also checks
 * that back leaves without asking when the issue count is unchanged.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActHuaguiSettingTest {

    @Test
    public void eachOptionIsSavedAsItIsPicked() {
        // visible() attaches the window, and the looper idle lets posted layout work finish before
        // the clicks.
        ActHuaguiSetting activity = Robolectric.buildActivity(ActHuaguiSetting.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.act_huagui_setting_color_option_2).performClick();
        activity.findViewById(R.id.act_huagui_setting_mode_option_3).performClick();
        activity.findViewById(R.id.act_huagui_setting_brightness_option_1).performClick();
        activity.findViewById(R.id.act_huagui_setting_view_type_option_1).performClick();
        // Each group saves the index of its picked option: colour to skin, mode to click type,
        // brightness to kinked line, and view type to default mode.
        assertEquals(2, AppPreferences.getHuaguiSkin());
        assertEquals(3, AppPreferences.getHuaguiClickType());
        assertEquals(1, AppPreferences.getHuaguiKinkedLine());
        assertEquals(1, AppPreferences.getHuaguiDefaultMode());
        // the skin picked is the palette its label names: 夜间 turns the page dark
        ViewGroup night = activity.findViewById(R.id.act_huagui_setting_color_option_2);
        // Child 1 of the option row is its label.
        assertEquals("夜间", ((TextView) night.getChildAt(1)).getText().toString());
        // 0xff2a2a2a is an opaque dark grey, the night page background.
        assertEquals(0xff2a2a2a, ((ColorDrawable) activity.findViewById(R.id.page_common_bkg).getBackground()).getColor());

        // the issue count is unchanged, so back leaves without asking
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // isFinishing confirms that back closed the screen directly, with no prompt shown in
        // between.
        assertTrue(activity.isFinishing());
    }
}
