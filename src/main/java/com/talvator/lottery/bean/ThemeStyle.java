/*
 * Bundles a drawing style: a colour set chosen by a style id, a stroke width from a fixed table, a
 * stroke colour from ColorPalette.colors, and size, padding and corner radius. create makes a new
 * instance and passes it to applyStyle to fill the colours, then sets the other values. applyStyle
 * given null reads six stored preferences and calls create with them. Because create always passes
 * a non-null instance, that call never loops back.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

import app.ui.theme.ColorPalette;
import com.talvator.lottery.biz.AppPreferences;

public class ThemeStyle implements Serializable {
	private static final long serialVersionUID = 896691144636478219L;

    /**
     * applyStyle matches ids by the literal values 0 to 3. Id 4, or any other id, falls to the
     * default branch, which sets the same colours as 0 and styleIndex 0.
     */
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;
    public static final int STYLE_DEFAULT = 0;

    public static final int SIZE_SMALL = 10;
    public static final int SIZE_LARGE = 20;

    /**
     * Reached only through an index taken modulo the table length, so any non-negative index picks
     * a width; index 5 gives 5 % 4 = 1, which is 5f. A negative index keeps its sign under Java's
     * %, so it must not be passed.
     */
    public static final float[] STROKE_WIDTHS = {2.5f, 5f, 7.5f, 11};

    public static final String VERSION = "1.0";

	/**
	 * Set by applyStyle to the id that chose the colours, or to 0 for an unknown id.
	 */
	public int styleIndex;
	public int iconColor;
	public int backgroundColor;
	public int dividerColor;
	public int highlightColor;
	public int primaryColor;
	public int secondaryColor;
	public int textColor;
	public int hintColor;
    public int borderColor;
    public int strokeColor;
    public int accentColor;

    /**
     * Kept equal to STROKE_WIDTHS[strokeWidthIndex] by create and setStrokeWidth; assigning either
     * field directly breaks that link.
     */
    public float strokeWidth;
    public int strokeWidthIndex;

    public int width;
    public int height;
    public int padding;

    public static final int DEFAULT_RADIUS = 30;
    /**
     * Stays 30 only on instances not built through create, which overwrites it.
     */
    public int radius = DEFAULT_RADIUS;

    /**
     * Colours are applied first and then the other values are set. For example, create(2, 100, 50,
     * 6, c, p, r) gives styleIndex 2, strokeWidthIndex 6 % 4 = 2 and strokeWidth 7.5f.
     */
    public static ThemeStyle create(int styleId, int width, int height, int strokeWidthIndex,
                                    int strokeColorIndex, int padding, int radius) {
        ThemeStyle style = new ThemeStyle();
        applyStyle(style, styleId);
        style.width = width;
        style.height = height;

        style.strokeWidthIndex = strokeWidthIndex % STROKE_WIDTHS.length;
        style.strokeWidth = STROKE_WIDTHS[style.strokeWidthIndex];

        // The colour index is also taken modulo the palette length, so it must be non-negative.
        style.strokeColor = ColorPalette.colors[strokeColorIndex % ColorPalette.colors.length];

        style.padding = padding;

        style.radius = radius;

        return style;
    }

    /**
     * Stores only the resulting colour; no colour index is kept on the instance.
     */
    public void setStrokeColor(int colorIndex) {
        int index = colorIndex % ColorPalette.colors.length;
        this.strokeColor = ColorPalette.colors[index];
    }

    /**
     * Updates the index and the width together so they stay in step.
     */
    public void setStrokeWidth(int widthIndex) {
        int index = widthIndex % STROKE_WIDTHS.length;
        this.strokeWidthIndex = index;
        this.strokeWidth = STROKE_WIDTHS[index];
    }

    /**
     * With a non-null style, it overwrites ten colour fields and styleIndex in place and returns
     * the same instance. Stroke colour, stroke width, size, padding and radius are left untouched.
     */
    public static ThemeStyle applyStyle(ThemeStyle style, int styleId) {
        if (style == null) {
            // no instance given: build one from the stored preferences
            int red = AppPreferences.getHuaguiClickType();
            int row = AppPreferences.getHuaguiIssueCount();
            int spot = AppPreferences.getHuaguiSize();
            int planeColor = AppPreferences.getHuaguiColor();
            int planeSize = AppPreferences.getHuaguiKinkedLine();
            int drawType = AppPreferences.getHuaguiDefaultDrawType();
            // The six preference values go, in order, to width, height, stroke width index, stroke
            // colour index, padding and radius.
            return create(styleId, red, row, spot, planeColor, planeSize, drawType);
        } else {
            switch (styleId) {
                case 0:
                    style.iconColor = 0xffbfbdbd;
                    style.accentColor = 0xffdddcdd;
                    style.primaryColor = 0xff898989;
                    style.secondaryColor = 0xff898989;

                    style.textColor = 0xff898989;
                    style.hintColor = 0xff898989;
                    style.borderColor = 0xfff1f1f0;
                    style.backgroundColor = 0xffffffff;
                    style.dividerColor = 0xfff1f1f0;
                    style.highlightColor = 0xffffffff;
                    style.styleIndex = 0;
                    break;
                case 1:
                    style.primaryColor = 0xff90c382;
                    style.secondaryColor = 0xff90c382;
                    style.iconColor = 0xff89b097;
                    style.accentColor = 0xff89b097;

                    style.textColor = 0xff89b097;
                    style.hintColor = 0xff89b097;
                    style.borderColor = 0xffdfecbb;
                    style.backgroundColor = 0xffffffff;
                    style.dividerColor = 0xffdfecbb;
                    style.highlightColor = 0xffffffff;
                    style.styleIndex = 1;
                    break;
                case 2:
                    // In this set, primary, secondary, border, background and divider colours
                    // share one value.
                    style.primaryColor = 0xff2a2a2a;
                    style.secondaryColor = 0xff2a2a2a;
                    style.iconColor = 0xff898989;
                    style.accentColor = 0xff4f4e4e;

                    style.textColor = 0xff898989;
                    style.hintColor = 0xffffffff;
                    style.borderColor = 0xff2a2a2a;
                    style.backgroundColor = 0xff2a2a2a;
                    style.dividerColor = 0xff2a2a2a;
                    style.highlightColor = 0xff898989;
                    style.styleIndex = 2;
                    break;
                case 3:
                    style.primaryColor = 0xff39383e;
                    // This is the only set where secondaryColor differs from primaryColor.
                    style.secondaryColor = 0xfff75b69;
                    style.iconColor = 0xff000000;
                    style.accentColor = 0xff39383e;

                    style.textColor = 0xffffffff;
                    style.hintColor = 0xff000000;
                    style.borderColor = 0xff39383e;
                    style.backgroundColor = 0xffffffff;
                    style.dividerColor = 0xfff0eff5;
                    style.highlightColor = 0xff000000;
                    style.styleIndex = 3;
                    break;
                default:
                    style.iconColor = 0xffbfbdbd;
                    style.accentColor = 0xffdddcdd;
                    style.primaryColor = 0xff898989;
                    style.secondaryColor = 0xff898989;

                    style.textColor = 0xff898989;
                    style.hintColor = 0xff898989;
                    style.borderColor = 0xfff1f1f0;
                    style.backgroundColor = 0xffffffff;
                    style.dividerColor = 0xfff1f1f0;
                    style.highlightColor = 0xffffffff;
                    style.styleIndex = 0;
                    break;
            }
        }

        // The same instance that was passed in, or the new one when style was null.
        return style;
    }

}
