/*
 * A text bubble: multi-line text wrapped inside a box, drawn over an optional nine-patch
 * background chosen by colour, with an edit frame and two corner control points while editing.
 * setText splits the text into lines. measureMaxLineWidth and measureTextHeight walk the same
 * greedy wrap as the draw methods, and fitWidth and fitTextSize use them to size either the box or
 * the font. Background bitmaps are static and shared by every bubble, so loadBgBitmaps has to be
 * called before backgrounds can appear. toJson and restoreFromJson write and read the same keys,
 * and equals and hashCode rely only on id.
 */
package com.talvator.common.components.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.UUID;

import org.json.JSONObject;

import app.ui.theme.ColorPalette;
import com.talvator.common.utils.JsonUtil;

/**
 * 文字气泡。
 */
public class TextSprit extends EditableShape {

    //文字区域右侧预留的宽度
    protected static final float TEXT_MARGIN = 6.0F;

    public static final String TYPE = "TextSprit";

    //文本框内的文字
    protected String text;
    //按换行拆分后的各行文字
    protected String[] lines;
    protected Paint textPaint = null;
    /**
     * Index into bgBitmaps. It is set from the colour by updateBgIndex, and it is also read from
     * JSON.
     */
    protected int currentBgIndex;
    protected float textSize;

    //绘制文字的间距
    protected float topBottomPadding, lineSpacing;
    //字体的最小和最大限制
    protected float minSize = 8;
    protected float maxSize = 48;
    protected float defaultSize = 20;
    //计算文本文字宽度的Rectangle
    protected Rect textBounds = new Rect();
    //边框周边的小圆点的半径
    protected float radius = 10;
    //文字的默认颜色
    protected final int noColor = Color.WHITE;
    //默认状态时候，tip的画笔
    protected Paint tipsPaint;
    //编辑状态时候，填充圆的画笔
    protected Paint fillPaint;
    //绘制提示字的画笔
    protected Paint tipsTouPaint;
    /**
     * Width of the hint glyph, cached so that the glyph can be centred on the bottom-left control
     * point.
     */
    private float tipsCharWidth = 0;
    //边框和文字的padding
    protected float padding;
    //编辑边框的线宽
    protected float tipsLineWidth = 2;

    //画气泡背景需要
    public static Bitmap[] bgBitmaps;
    protected final int bgFrameCount = 5;
    protected final int bgFrameLimit = 6;
    protected final int bgFrameStep = 5;

    //是否带背景
    protected boolean drawWithBg = true;
    //控制点的扩展点击范围
    protected float extendArea = 5;
    /**
     * A new random UUID is generated per instance. equals and hashCode compare only this value,
     * and the layer uses it to relink undo records after loading.
     */
    public String id;//序列化的时候和相互比较的

    public TextSprit(int color, float scale) {
        id = UUID.randomUUID().toString();
        // The padding between the box and its frame grows with scale. For example, scale 1 gives
        // 22 and scale 2 gives 28.
        padding = scale * 6 + 10 + 6;
        textPaint = newPaint();
        textPaint.setColor(noColor);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Every size is multiplied by scale once, at construction. restoreFromJson later loads the
        // already scaled values directly.
        minSize *= scale;
        maxSize *= scale;
        radius *= scale;
        extendArea *= scale;
        tipsLineWidth *= scale;
        topBottomPadding = lineSpacing = 5 * scale;
        textSize = defaultSize * scale;

        tipsPaint = newPaint();
        tipsPaint.setAntiAlias(true);
        tipsPaint.setStyle(Paint.Style.STROKE);
        tipsPaint.setStrokeJoin(Paint.Join.ROUND);
        tipsPaint.setStrokeCap(Paint.Cap.SQUARE);
        tipsPaint.setStrokeWidth(tipsLineWidth);
        tipsPaint.setColor(color);

        fillPaint = newPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.SQUARE);
        fillPaint.setColor(color);
        tipsTouPaint = newTextPaint(scale);
        tipsCharWidth = tipsTouPaint.measureText("透", 0, 1);
        updateBgIndex(color);
    }

    /**
     * The array is static, so this drops the backgrounds for every bubble. Drawing then skips the
     * background until loadBgBitmaps runs again.
     */
    public static void recycleBgBitmaps() {
        if (bgBitmaps != null) {
            for (int i = 0; i < bgBitmaps.length; i++) {
                if (bgBitmaps[i] != null && !bgBitmaps[i].isRecycled()) {
                    bgBitmaps[i].recycle();
                }
                bgBitmaps[i] = null;
            }
        }
        bgBitmaps = null;
    }

    //取最后一个与颜色匹配的背景序号，没有匹配时为0
    private void updateBgIndex(int color) {
        int index = 0;
        for (int i = 0; i < ColorPalette.colors.length; i++) {
            if (color == ColorPalette.colors[i]) {
                index = i;
            }
        }
        currentBgIndex = index;
    }

    private Paint newPaint() {
        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.FILL);
        pt.setStrokeJoin(Paint.Join.ROUND);
        pt.setStrokeCap(Paint.Cap.SQUARE);
        return pt;
    }

    public static void loadBgBitmaps(Context context) {
        // The array is sized to ColorPalette.resourceIds. Only slots that are empty or recycled
        // are decoded, so repeated calls are cheap.
        if (bgBitmaps == null) {
            bgBitmaps = new Bitmap[ColorPalette.resourceIds.length];
        }

        for (int i = 0; i < bgBitmaps.length; i++) {
            if (bgBitmaps[i] == null || bgBitmaps[i].isRecycled()) {
                bgBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), ColorPalette.resourceIds[i]);
            }
        }
    }

    /**
     * 生成对新的文本的画笔。
     */
    private Paint newTextPaint(float scale) {
        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.FILL);
        pt.setStrokeJoin(Paint.Join.ROUND);
        pt.setStrokeCap(Paint.Cap.SQUARE);

        pt.setTextSize(12f * scale);
        pt.setColor(Color.WHITE);
        return pt;
    }

    /**
     * Wraps each line at the current textSize, rebuilds bounds.bottom from the wrapped height, and
     * returns the widest segment.
     */
    private float measureMaxLineWidth() {
        textPaint.setTextSize(textSize);

        float maxWidth = 0;
        // The height starts from the top and bottom padding, and each segment then adds its ink
        // height plus lineSpacing.
        bounds.bottom = bounds.top + 2 * topBottomPadding;
        for (int i = 0; i < lines.length; i++) {
            int breakText = 0;

            do {
                int end = lines[i].length();
                if (end == 0) {
                    // An empty line has no ink bounds, so the full font height (descent minus
                    // ascent) is used instead.
                    bounds.bottom += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                    break;
                }

                //从行尾往前缩短，直到这一段能放进框内，剩下的部分作为下一段
                do {
                    textPaint.getTextBounds(lines[i], breakText, end, textBounds);
                    //得到这一段文字的宽度
                    float tw = textPaint.measureText(lines[i], breakText, end);

                    // This fit test uses the advance width against the whole box width. The draw
                    // methods instead compare ink width against the width minus TEXT_MARGIN.
                    if (tw <= bounds.right - bounds.left) {
                        bounds.bottom += textBounds.bottom - textBounds.top + lineSpacing;

                        if (tw > maxWidth)
                            maxWidth = tw;

                        break;
                    }
                } while (--end > breakText);

                // The rest of the line becomes the next segment. For example, if only the first 4
                // of 6 characters fit, breakText becomes 4 and "ef" is measured next. If not even
                // one character fits, the rest of the line is skipped.
                if (end != breakText && end < lines[i].length()) {
                    breakText = end;
                    continue;
                }

                break;
            } while (true);
        }
        // The spacing added after the last segment is taken off again.
        bounds.bottom -= lineSpacing;
        return maxWidth;
    }

    public void fitWidth() {
        // A width near 0 means nothing fitted. This can happen with a box too narrow for one
        // character or a text of empty lines.
        float width = measureMaxLineWidth();
        if (width < 0.1f) {
            //先把右边的扩宽50
            bounds.right += 50;
            width = measureMaxLineWidth();
        }

        // If nothing fits even after widening, the width falls back to 10.
        float fw = width < 0.1f ? 10 : width;

        // The box is tightened to the widest segment plus the margin. For example, a widest
        // segment of 100 gives right = left + 106.
        bounds.right = bounds.left + fw + TEXT_MARGIN;
    }

    //只会增大文字，然后重新适配宽度
    public void growTextSizeTo(float ts) {
        if (textSize < ts) {
            textSize = ts;
        }
        fitWidth();
    }

    /**
     * 用二分查找计算合理的文字大小
     */
    public void fitTextSize() {
        // Finds the largest whole font size whose wrapped height stays below the inner height of
        // the current box. The box itself is kept, and only textSize changes.
        float maxWidth = bounds.right - bounds.left - TEXT_MARGIN;
        float maxHeight = bounds.bottom - bounds.top - 2 * topBottomPadding;

        int lo = (int) minSize, hi = (int) maxSize;
        while (lo <= hi) {
            // Addition binds tighter than the shift, so this is (lo + hi) / 2. With min 8 and max
            // 48, the first probe is 28.
            int step = lo + hi >> 1;
            if (maxHeight > measureTextHeight(step, maxWidth)) {
                lo = step + 1;
            } else {
                hi = step - 1;
            }
        }

        // hi ends as the last size that fitted. If even minSize fails, hi is minSize minus 1 and
        // the clamp lifts it back to minSize.
        clampTextSize(hi);
    }


    /**
     * 对文字的大小做一个限制，不能大，也不能小，如果超出限制范围，那么就以最大和最小值为准
     */
    protected void clampTextSize(float ts) {
        // The value is held within minSize and maxSize. For example, with scale 1, 60 becomes 48
        // and 5 becomes 8.
        textSize = ts < minSize ? minSize : ts;
        textSize = textSize > maxSize ? maxSize : textSize;
    }

    /**
     * The fill paint, frame paint and background index follow the given colour. The text colour
     * stays at noColor.
     */
    public void setColor6(int color) {
        if (textPaint == null) {
            textPaint = newPaint();
        }
        textPaint.setColor(noColor);

        if (fillPaint != null) {
            fillPaint.setColor(color);
        }

        if (tipsPaint != null) {
            tipsPaint.setColor(color);
        }
        updateBgIndex(color);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置文字大小，并限制在范围内
     */
    public void setTextSizeClamped(float ts) {
        if (textPaint == null) {
            textPaint = newPaint();
        }
        clampTextSize(ts);
    }

    public void setText(String text) {
        // String.split drops trailing empty strings, so "a\n" gives one line. An empty text gives
        // a single empty line.
        this.text = text;
        this.lines = text.split("\n");
    }

    /**
     * 绘制背景和文字，编辑状态下再绘制边框和控制点
     */
    @Override
    public void draw2(Canvas canvas) {
        // Painting order is background, then text, then the edit frame and control points, so that
        // each layer lies over the one before it.
        if (canvas == null || bounds == null) {
            return;
        }
        if (textPaint == null) {
            return;
        }
        if (drawWithBg) {
            //最底层的是背景
            if (bgBitmaps != null && currentBgIndex < bgBitmaps.length) {
                Bitmap map = bgBitmaps[currentBgIndex];
                if (map != null && !map.isRecycled()) {
                    // The background extends a fixed 16 past the box on each side. This amount is
                    // not scaled, unlike padding.
                    int padding = 16;
                    RectF box = new RectF(bounds.left - padding, bounds.top - padding, bounds.right + padding,
                            bounds.bottom + padding);
                    NinePatch ninePatch = new NinePatch(bgBitmaps[currentBgIndex],
                            bgBitmaps[currentBgIndex].getNinePatchChunk(), null);
                    ninePatch.draw(canvas, box);
                }
            }
        }

        // With a background the text is drawn in noColor. Without one it takes the frame colour so
        // that it stays visible.
        if (drawWithBg) {
            textPaint.setColor(noColor);
        } else {
            textPaint.setColor(tipsPaint.getColor());
        }
        float y = this.bounds.top + topBottomPadding;
        textPaint.setTextSize(textSize);

        for (int i = 0; i < lines.length; i++) {
            int breakText = 0;

            do {
                int end = lines[i].length();
                if (end == 0) {
                    y += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                    break;
                }

                do {
                    textPaint.getTextBounds(lines[i], breakText, end, textBounds);
                    // x centres the segment in the box minus TEXT_MARGIN. For example, left 0,
                    // right 106 and ink width 80 give (0 + 106 - 6 - 80) / 2 = 10.
                    if (textBounds.right - textBounds.left <= bounds.right - bounds.left - TEXT_MARGIN) {
                        //水平居中绘制这一段文字
                        canvas.drawText(lines[i], breakText, end, (bounds.left + bounds.right - TEXT_MARGIN -
                                        textBounds.right + textBounds.left) / 2,
                                y
                                        + (textBounds.bottom - textBounds.top) / 2 + textPaint.getFontMetrics().bottom,
                                textPaint);
                        y += textBounds.bottom - textBounds.top + lineSpacing;
                        break;
                    }
                } while (--end > breakText);
                if (end != breakText && end < lines[i].length()) {
                    breakText = end;
                    continue;
                }

                break;
            } while (true);
        }
        // The frame and control points are drawn padding outside the box. The right-hand circle
        // marks the point that hitsBottomRightTips tests, and the left-hand circle (with the hint
        // glyph) marks hitsBottomLeftTips.
        if (isEditing()) {
            canvas.drawRect(bounds.left - padding, bounds.top - padding,
                    bounds.right + padding, bounds.bottom + padding, tipsPaint);
            canvas.drawCircle(bounds.right + padding, bounds.bottom + padding, radius, fillPaint);
            canvas.drawCircle(bounds.left - padding, bounds.bottom + padding, radius, fillPaint);
            //在左下角的控制点上绘制提示字
            canvas.drawText("透",
                    bounds.left - padding - tipsCharWidth / 2, bounds.bottom + padding
                            + tipsTouPaint.getFontMetrics().bottom, tipsTouPaint);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two bubbles are equal when their ids match, whatever their text or position.
        if (o instanceof TextSprit)
            return id.equals(((TextSprit) o).id);

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean isHitting(float x, float y) {
        // The hit area is the box grown by padding on each side, with edges inclusive. This is the
        // area inside the drawn frame.
        float left = bounds.left - padding;
        float right = bounds.right + padding;
        float top = bounds.top - padding;
        float bottom = bounds.bottom + padding;

        return left <= x && right >= x && top <= y && bottom >= y;
    }

    @Override
    public void restoreFromJson(JSONObject json) {
        if (json == null)
            return;

        // The base class reads its own fields first, and the fields below overwrite only this
        // class's values.
        super.restoreFromJson(json);

        try {
            id = JsonUtil.getStringOrDefault(json, "id", "");
            topBottomPadding = Float.valueOf(JsonUtil.getStringOrDefault(json, "topBottomPadding", "0"));
            lineSpacing = Float.valueOf(JsonUtil.getStringOrDefault(json, "lineSpacing", "0"));
            textSize = Float.valueOf(JsonUtil.getStringOrDefault(json, "textSize", "0"));
            minSize = Float.valueOf(JsonUtil.getStringOrDefault(json, "MIN_SIZE", "0"));
            maxSize = Float.valueOf(JsonUtil.getStringOrDefault(json, "MAX_SIZE", "0"));
            defaultSize = Float.valueOf(JsonUtil.getStringOrDefault(json, "DEFAULT_SIZE", "0"));
            text = JsonUtil.getStringOrDefault(json, "text", "");
            lines = text.split("\n");
            radius = Float.valueOf(JsonUtil.getStringOrDefault(json, "radius", "0"));
            padding = Float.valueOf(JsonUtil.getStringOrDefault(json, "padding", "0"));
            tipsLineWidth = Float.valueOf(JsonUtil.getStringOrDefault(json, "tipsLineWidth", "0"));
            currentBgIndex = Integer.valueOf(JsonUtil.getStringOrDefault(json, "currentBgIndex", "0"));
            // The key names must match the ones toJson writes, including "MIN_SIZE" and
            // "extendAreaO".
            extendArea = Float.valueOf(JsonUtil.getStringOrDefault(json, "extendAreaO", "0"));
            drawWithBg = Boolean.valueOf(JsonUtil.getStringOrDefault(json, "drawWithBg", "true"));

            // setColor6 runs last, so currentBgIndex is recomputed from the saved frame colour and
            // replaces the stored index. The hint paint is rebuilt at scale 1 and then given the
            // saved size.
            int tipsColor = Integer.valueOf(JsonUtil.getStringOrDefault(json, "tipsPaint.color", "0"));
            tipsTouPaint = newTextPaint(1.0f);
            tipsTouPaint.setTextSize(Float.valueOf(JsonUtil.getStringOrDefault(json, "tipsTouPaint.textSize", "1")));
            tipsCharWidth = tipsTouPaint.measureText("透", 0, 1);
            setColor6(tipsColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        // Numbers and booleans are stored as strings, and restoreFromJson parses them back with
        // valueOf.
        JSONObject json = super.toJson();
        try {
            json.put("id", id);
            json.put("type", TYPE);
            json.put("topBottomPadding", "" + topBottomPadding);
            json.put("lineSpacing", "" + lineSpacing);
            json.put("textSize", "" + textSize);
            json.put("MIN_SIZE", "" + minSize);
            json.put("MAX_SIZE", "" + maxSize);
            json.put("DEFAULT_SIZE", "" + defaultSize);
            json.put("text", text);
            json.put("radius", "" + radius);
            json.put("padding", "" + padding);
            json.put("tipsLineWidth", "" + tipsLineWidth);
            json.put("currentBgIndex", "" + currentBgIndex);
            json.put("extendAreaO", "" + extendArea);
            json.put("drawWithBg", "" + drawWithBg);
            if (tipsPaint != null) {
                json.put("tipsPaint.color", "" + tipsPaint.getColor());
            }
            if (tipsTouPaint != null) {
                json.put("tipsTouPaint.textSize", "" + tipsTouPaint.getTextSize());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void toggleBg() {
        // Switches between the bubble background and plain text, which also changes the text
        // colour used by the draw methods.
        if (drawWithBg)
            drawWithBg = false;

        else
            drawWithBg = true;
    }

    /**
     * 计算文字高度，有放不下的文字时返回Float.MAX_VALUE
     */
    protected float measureTextHeight(float textSize, float maxWidth) {
        // Uses the same wrap as drawing but against a caller-given width. fitTextSize can
        // therefore probe sizes without changing the box.
        textPaint.setTextSize(textSize);

        float height = 0;
        for (int i = 0; i < lines.length; i++) {
            int breakText = 0;

            do {
                int end = lines[i].length();
                if (end == 0) {
                    height += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                    break;
                }

                do {
                    textPaint.getTextBounds(lines[i], breakText, end, textBounds);
                    if (textBounds.right - textBounds.left <= maxWidth) {
                        height += textBounds.bottom - textBounds.top + lineSpacing;
                        break;
                    }
                } while (--end > breakText);

                // Not even one character fits at this size. MAX_VALUE makes fitTextSize treat the
                // size as too large.
                if (end == breakText) {
                    return Float.MAX_VALUE;
                }
                if (end < lines[i].length()) {
                    breakText = end;
                    continue;
                }
                break;
            } while (true);
        }
        // The trailing spacing is removed, so the result is the sum of segment heights plus the
        // gaps between them.
        return height - lineSpacing;
    }

    /**
     * 只绘制背景和文字
     */
    public void drawText(Canvas canvas) {
        // Same background and text pass as draw2, but without the frame or control points,
        // whatever the editing state.
        if (canvas == null || bounds == null) {
            return;
        }
        if (textPaint == null) {
            return;
        }
        if (drawWithBg) {
            //最底层的是背景
            if (bgBitmaps != null && currentBgIndex < bgBitmaps.length) {
                Bitmap map = bgBitmaps[currentBgIndex];
                if (map != null && !map.isRecycled()) {
                    int padding = 16;
                    RectF box = new RectF(bounds.left - padding, bounds.top - padding, bounds.right + padding,
                            bounds.bottom + padding);
                    NinePatch ninePatch = new NinePatch(bgBitmaps[currentBgIndex],
                            bgBitmaps[currentBgIndex].getNinePatchChunk(), null);
                    ninePatch.draw(canvas, box);
                }
            }
        }

        if (drawWithBg) {
            textPaint.setColor(noColor);
        } else {
            textPaint.setColor(tipsPaint.getColor());
        }
        float y = this.bounds.top + topBottomPadding;
        textPaint.setTextSize(textSize);

        for (int i = 0; i < lines.length; i++) {
            int breakText = 0;

            do {
                int end = lines[i].length();
                if (end == 0) {
                    y += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                    break;
                }

                do {
                    textPaint.getTextBounds(lines[i], breakText, end, textBounds);
                    if (textBounds.right - textBounds.left <= bounds.right - bounds.left - TEXT_MARGIN) {
                        canvas.drawText(lines[i], breakText, end, (bounds.left + bounds.right - TEXT_MARGIN -
                                        textBounds.right + textBounds.left) / 2,
                                y
                                        + (textBounds.bottom - textBounds.top) / 2 + textPaint.getFontMetrics().bottom,
                                textPaint);
                        y += textBounds.bottom - textBounds.top + lineSpacing;
                        break;
                    }
                } while (--end > breakText);
                if (end != breakText && end < lines[i].length()) {
                    breakText = end;
                    continue;
                }

                break;
            } while (true);
        }
    }

    public String getText() {
        return text;
    }


    /**
     * 判断点击的位置是不是在右下角的控制点区域
     */
    public boolean hitsBottomRightTips(float x, float y) {
        // Tests a square reaching radius + extendArea from the bottom-right control point,
        // exclusive on its lower edge. For example, radius 10 and extendArea 5 give 15 on each
        // side.
        return bounds.right + padding - radius - extendArea <= x
                && bounds.bottom + padding - radius - extendArea <= y
                && bounds.right + padding + radius + extendArea >= x
                && bounds.bottom + padding + radius + extendArea > y;
    }

    /**
     * 判断点击的位置是不是在左下角的控制点区域
     */
    public boolean hitsBottomLeftTips(float x, float y) {
        // Same square test around the bottom-left control point, at left - padding.
        return bounds.left - padding - radius - extendArea <= x
                && bounds.bottom + padding - radius - extendArea <= y
                && bounds.left - padding + radius + extendArea >= x
                && bounds.bottom + padding + radius + extendArea > y;
    }
}
