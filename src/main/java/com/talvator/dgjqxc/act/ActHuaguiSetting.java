/*
 * Edits the saved preferences for the huagui chart: five groups of tap-to-select options and one
 * 20 to 80 slider. Saved values are read and applied only after the slider's first layout pass.
 * Each option tap is saved to AppPreferences at once, but the slider value is saved only if the
 * user confirms on exit. The close button and the back key both go through confirmExit, which
 * compares originalValue with currentValue to decide whether to ask. Every exit path that finishes
 * the activity first calls showSummary, which reports the stored skin, issue count and click type
 * to AnalyticsEvents.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.components.NumSeekBar;
import com.talvator.common.components.RepeatTask;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ThemeStyle;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;

/**
 * 画龟设置
 */
public class ActHuaguiSetting extends BaseActvity {
    /**
     * The slider for the issue count. It is set up by setupBrightnessSlider, which also sets its
     * range and its value listener.
     */
    private NumSeekBar seekBar;
    /**
     * The slider value as of the last setupBrightnessSlider call. confirmExit compares it with
     * currentValue to tell whether the slider was moved.
     */
    private int originalValue;
    /**
     * Tracks the slider position from each value callback. It reaches AppPreferences only through
     * confirmListener.
     */
    private int currentValue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_huagui_setting);
        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText(R.string.title_name_huagui_setting);
        title.setTextColor(getResources().getColor(R.color.common_title_color_huagui));
        ImageView divider = (ImageView) findViewById(R.id.common_infoDivider_img);
        divider.setImageResource(R.drawable.item_divider_full_no_radius);
        View closeBtn = findViewById(R.id.common_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        seekBar = (NumSeekBar) findViewById(R.id.act_huagui_setting_timeText_seekBar);
        // Settings are applied on the slider's first global layout pass rather than directly in
        // onCreate. Until then no option view has a click listener, because the select* methods
        // are what attach them.
        ViewTreeObserver vto = seekBar.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before doing any work. Otherwise each later layout
                // pass would call applySettings again, and setupBrightnessSlider would reset
                // currentValue to the stored value, discarding an unsaved slider change.
                seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
                ThemeStyle settings = readSettings();
                applySettings(settings);
            }

        };
        vto.addOnGlobalLayoutListener(listener);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is routed to confirmExit without calling super, so the key alone never closes the
        // screen. Only confirmExit or the save dialog calls finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmExit() {
        // Only the slider needs confirmation, because option taps are already saved. Example:
        // opened at 30 and dragged to 45 shows the dialog, while dragged back to 30 exits straight
        // away.
        if (this.originalValue != this.currentValue) {
            DialogUtils.showResTwoButtonDialog(this, R.string.common_warning, R.string.huagui_save_confirm,
                    R.string.huagui_save_confirm_button, confirmListener, R.string.huagui_save_cancel_button, cancelListener);
        } else {
            showSummary();
            finish();
        }
    }

    /**
     * Saves currentValue as the issue count before showSummary runs. showSummary reads from
     * AppPreferences, so the report carries the new count. This is the only path in this class
     * that sets RESULT_OK.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // 保存期数
            AppPreferences.saveHuaguiIssueCount(ActHuaguiSetting.this.currentValue);
            showSummary();
            setResult(RESULT_OK);
            finish();
        }
    };
    /**
     * Does not finish or save. It puts the slider back to originalValue, which also sets
     * currentValue equal to it, so the next exit attempt passes without a prompt.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setupBrightnessSlider(ActHuaguiSetting.this.originalValue);
        }
    };

    /**
     * Drives every selector from the stored values. The background uses the style's primary
     * colour, and the default mode is read directly from AppPreferences instead of from the
     * ThemeStyle.
     */
    private void applySettings(final ThemeStyle settings) {
        findViewById(R.id.page_common_bkg).setBackgroundColor(settings.primaryColor);
        selectStyle(settings.styleIndex);
        selectModeOption(settings.width);
        setupBrightnessSlider(settings.height);
        selectBrightnessOption(settings.padding);
        selectEyeOption(settings.radius);
        selectColorOption(AppPreferences.getHuaguiDefaultMode());
    }

    /**
     * Builds a ThemeStyle from the stored huagui preferences, with literal 0 in the fourth and
     * fifth argument positions.
     */
    private ThemeStyle readSettings() {
        return ThemeStyle.create(AppPreferences.getHuaguiSkin(), AppPreferences.getHuaguiClickType(),
                AppPreferences.getHuaguiIssueCount(), 0, 0, AppPreferences.getHuaguiKinkedLine(),
                AppPreferences.getHuaguiDefaultDrawType());
    }

    /**
     * Turns the stored skin index and click type, each 0 to 3, into display names for the
     * analytics report. Any other index leaves the name null, and null is what gets reported.
     */
    private void showSummary() {
        int skinIndex = AppPreferences.getHuaguiSkin();
        String skinName = null;
        switch (skinIndex) {
            case 0:
                skinName = "经典";
                break;
            case 1:
                skinName = "护眼";
                break;
            case 2:
                skinName = "夜间";
                break;
            case 3:
                skinName = "怀旧";
                break;
        }
        int clickTypeValue = AppPreferences.getHuaguiClickType();
        String clickTypeName = null;
        switch (clickTypeValue) {
            case 0:
                clickTypeName = "实心圆";
                break;
            case 1:
                clickTypeName = "空心圆";
                break;
            case 2:
                clickTypeName = "实心方";
                break;
            case 3:
                clickTypeName = "空心方";
                break;
        }
        // Everything is read from AppPreferences, not from the screen. The issue count becomes a
        // string by concatenation, for example 45 becomes "45".
        AnalyticsEvents.reportSkinSettings(this, skinName, AppPreferences.getHuaguiIssueCount() + "", clickTypeName);
    }

    // 风格

    private View.OnClickListener styleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The plain view tag is a Boolean that marks the currently selected option. Tapping
            // the selected option again returns early, so it is neither saved nor re-rendered.
            Object checked = v.getTag();
            if (null != checked && checked.equals(true)) {
                return;
            }
            // The option's value sits under R.id.tag_int_value, which is set by selectStyle.
            // toString plus parseInt turns the boxed Integer back into an int.
            int value = Integer.parseInt(v.getTag(R.id.tag_int_value).toString());
            selectStyle(value);
            // Saved right away; there is no undo on exit for option choices.
            AppPreferences.saveHuaguiSkin(value);

            // ThemeStyle.applyStyle(null, value) is used here only to preview the new style's
            // background colour, matching what applySettings does at startup.
            findViewById(R.id.page_common_bkg).setBackgroundColor(ThemeStyle.applyStyle(null, value).primaryColor);
        }
    };

    /**
     * Rebuilds the whole group on each call. All four options are cleared, reattached to the
     * listener and retagged with values 0 to 3, then one is marked. An unknown value such as 7
     * fills option 0 on screen, but the stored preference is left unchanged.
     */
    private void selectStyle(final int value) {
        ImageView option0Image = (ImageView) findViewById(R.id.act_huagui_setting_color_option_0_image);
        ImageView option1Image = (ImageView) findViewById(R.id.act_huagui_setting_color_option_1_image);
        ImageView option2Image = (ImageView) findViewById(R.id.act_huagui_setting_color_option_2_image);
        ImageView option3Image = (ImageView) findViewById(R.id.act_huagui_setting_color_option_3_image);
        option0Image.setImageResource(R.drawable.common_empty);
        option1Image.setImageResource(R.drawable.common_empty);
        option2Image.setImageResource(R.drawable.common_empty);
        option3Image.setImageResource(R.drawable.common_empty);
        View option0 = findViewById(R.id.act_huagui_setting_color_option_0);
        View option1 = findViewById(R.id.act_huagui_setting_color_option_1);
        View option2 = findViewById(R.id.act_huagui_setting_color_option_2);
        View option3 = findViewById(R.id.act_huagui_setting_color_option_3);
        option0.setOnClickListener(styleClickListener);
        option1.setOnClickListener(styleClickListener);
        option2.setOnClickListener(styleClickListener);
        option3.setOnClickListener(styleClickListener);
        option0.setTag(false);
        option1.setTag(false);
        option2.setTag(false);
        option3.setTag(false);
        option0.setTag(R.id.tag_int_value, 0);
        option1.setTag(R.id.tag_int_value, 1);
        option2.setTag(R.id.tag_int_value, 2);
        option3.setTag(R.id.tag_int_value, 3);
        // Setting the selected option's tag to true is what makes styleClickListener ignore a
        // repeat tap on it.
        switch (value) {
            case 0:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
            case 1:
                option1.setTag(true);
                option1Image.setImageResource(R.drawable.common_fill);
                break;
            case 2:
                option2.setTag(true);
                option2Image.setImageResource(R.drawable.common_fill);
                break;
            case 3:
                option3.setTag(true);
                option3Image.setImageResource(R.drawable.common_fill);
                break;
            default:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
        }
    }

    // 模式

    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object checked = v.getTag();
            if (null != checked && checked.equals(true)) {
                return;
            }
            // Same tag protocol as the style group. The value 0 to 3 is the click type that
            // showSummary names.
            int value = Integer.parseInt(v.getTag(R.id.tag_int_value).toString());
            selectModeOption(value);
            AppPreferences.saveHuaguiClickType(value);
        }
    };

    /**
     * Same rebuild pattern as selectStyle, applied to the four click-type options. Values outside
     * 0 to 3 show option 0 as selected.
     */
    private void selectModeOption(final int value) {
        ImageView option0Image = (ImageView) findViewById(R.id.act_huagui_setting_mode_option_0_image);
        ImageView option1Image = (ImageView) findViewById(R.id.act_huagui_setting_mode_option_1_image);
        ImageView option2Image = (ImageView) findViewById(R.id.act_huagui_setting_mode_option_2_image);
        ImageView option3Image = (ImageView) findViewById(R.id.act_huagui_setting_mode_option_3_image);
        option0Image.setImageResource(R.drawable.common_empty);
        option1Image.setImageResource(R.drawable.common_empty);
        option2Image.setImageResource(R.drawable.common_empty);
        option3Image.setImageResource(R.drawable.common_empty);
        View option0 = findViewById(R.id.act_huagui_setting_mode_option_0);
        View option1 = findViewById(R.id.act_huagui_setting_mode_option_1);
        View option2 = findViewById(R.id.act_huagui_setting_mode_option_2);
        View option3 = findViewById(R.id.act_huagui_setting_mode_option_3);
        option0.setOnClickListener(modeClickListener);
        option1.setOnClickListener(modeClickListener);
        option2.setOnClickListener(modeClickListener);
        option3.setOnClickListener(modeClickListener);
        option0.setTag(false);
        option1.setTag(false);
        option2.setTag(false);
        option3.setTag(false);
        option0.setTag(R.id.tag_int_value, 0);
        option1.setTag(R.id.tag_int_value, 1);
        option2.setTag(R.id.tag_int_value, 2);
        option3.setTag(R.id.tag_int_value, 3);
        switch (value) {
            case 0:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
            case 1:
                option1.setTag(true);
                option1Image.setImageResource(R.drawable.common_fill);
                break;
            case 2:
                option2.setTag(true);
                option2Image.setImageResource(R.drawable.common_fill);
                break;
            case 3:
                option3.setTag(true);
                option3Image.setImageResource(R.drawable.common_fill);
                break;
            default:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
        }
    }

    // 期数

    private void setupBrightnessSlider(final int value) {
        // Both values start equal, so confirmExit sees no change until the slider reports a new
        // position. This method is also the reset path used by cancelListener.
        this.originalValue = value;
        this.currentValue = value;
        // The range is fixed at 20 to 80 on every call.
        seekBar.setMinValue(20);
        seekBar.setMaxValue(80);
        seekBar.setValue(value);
        seekBar.invalidate();
        // Each call installs a fresh value listener on the slider, replacing whatever listener was
        // set before.
        seekBar.setValueListener(new RepeatTask(seekBar) {
            @Override
            public void onUpdate(int newPos, boolean caceled) {
                TextView textView = (TextView) findViewById(R.id.act_huagui_setting_timeText_value_text);
                // The value label is shown while the position updates and hidden when the caceled
                // flag is true. currentValue is updated in both cases, so a caceled update still
                // counts as a change.
                if (caceled) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
                textView.setText(newPos + "");
                ActHuaguiSetting.this.currentValue = newPos;
            }
        });
    }

    private View.OnClickListener brightnessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object checked = v.getTag();
            if (null != checked && checked.equals(true)) {
                return;
            }
            int value = Integer.parseInt(v.getTag(R.id.tag_int_value).toString());
            // Saved before the group is re-rendered. The values are 0 and 1, and anything else
            // shows option 0.
            AppPreferences.saveHuaguiKinkedLine(value);
            selectBrightnessOption(value);

        }
    };

    /**
     * Two-option version of the same rebuild pattern. Each call reattaches brightnessClickListener
     * and resets the Boolean tags.
     */
    private void selectBrightnessOption(final int value) {
        ImageView option0Image = (ImageView) findViewById(R.id.act_huagui_setting_brightness_option_0_image);
        ImageView option1Image = (ImageView) findViewById(R.id.act_huagui_setting_brightness_option_1_image);
        option0Image.setImageResource(R.drawable.common_empty);
        option1Image.setImageResource(R.drawable.common_empty);
        View option0 = findViewById(R.id.act_huagui_setting_brightness_option_0);
        View option1 = findViewById(R.id.act_huagui_setting_brightness_option_1);
        option0.setOnClickListener(brightnessClickListener);
        option1.setOnClickListener(brightnessClickListener);
        option0.setTag(false);
        option1.setTag(false);
        option0.setTag(R.id.tag_int_value, 0);
        option1.setTag(R.id.tag_int_value, 1);
        switch (value) {
            case 0:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
            case 1:
                option1.setTag(true);
                option1Image.setImageResource(R.drawable.common_fill);
                break;
            default:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
        }
    }

    private View.OnClickListener eyeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object checked = v.getTag();
            if (null != checked && checked.equals(true)) {
                return;
            }
            // For this group, tag_int_value holds 0 or 30, so 30 is what gets saved as the default
            // draw type.
            int value = Integer.parseInt(v.getTag(R.id.tag_int_value).toString());
            AppPreferences.saveHuaguiDefaultDrawType(value);
            selectEyeOption(value);
        }
    };

    private void selectEyeOption(final int value) {
        ImageView option0Image = (ImageView) findViewById(R.id.act_huagui_setting_size_option_0_image);
        ImageView option1Image = (ImageView) findViewById(R.id.act_huagui_setting_size_option_1_image);
        option0Image.setImageResource(R.drawable.common_empty);
        option1Image.setImageResource(R.drawable.common_empty);
        View option0 = findViewById(R.id.act_huagui_setting_size_option_0);
        View option1 = findViewById(R.id.act_huagui_setting_size_option_1);
        option0.setOnClickListener(eyeClickListener);
        option1.setOnClickListener(eyeClickListener);
        option0.setTag(false);
        option1.setTag(false);
        option0.setTag(R.id.tag_int_value, 0);
        // The second option's value is 30, not 1. The switch below matches on 30, so a stored 1
        // falls to default and shows option 0.
        option1.setTag(R.id.tag_int_value, 30);
        switch (value) {
            case 0:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
            case 30:
                option1.setTag(true);
                option1Image.setImageResource(R.drawable.common_fill);
                break;
            default:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
        }
    }

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object checked = v.getTag();
            if (null != checked && checked.equals(true)) {
                return;
            }
            int value = Integer.parseInt(v.getTag(R.id.tag_int_value).toString());
            // Stored as the default mode. applySettings reads this same preference back when the
            // screen opens.
            AppPreferences.saveHuaguiDefaultMode(value);
            selectColorOption(value);
        }
    };

    /**
     * Two-option selector with values 0 and 1. Any other value shows option 0.
     */
    private void selectColorOption(final int value) {
        ImageView option0Image = (ImageView) findViewById(R.id.act_huagui_setting_view_type_option_0_image);
        ImageView option1Image = (ImageView) findViewById(R.id.act_huagui_setting_view_type_option_1_image);
        option0Image.setImageResource(R.drawable.common_empty);
        option1Image.setImageResource(R.drawable.common_empty);
        View option0 = findViewById(R.id.act_huagui_setting_view_type_option_0);
        View option1 = findViewById(R.id.act_huagui_setting_view_type_option_1);
        option0.setOnClickListener(colorClickListener);
        option1.setOnClickListener(colorClickListener);
        option0.setTag(false);
        option1.setTag(false);
        option0.setTag(R.id.tag_int_value, 0);
        option1.setTag(R.id.tag_int_value, 1);
        switch (value) {
            case 0:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
            case 1:
                option1.setTag(true);
                option1Image.setImageResource(R.drawable.common_fill);
                break;
            default:
                option0.setTag(true);
                option0Image.setImageResource(R.drawable.common_fill);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking calls. onPause and onResume use the same tag string.
        WebUtils.markClick(this, "huaguiSetting-ActHuaguiSetting");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "huaguiSetting-ActHuaguiSetting");
    }

}
