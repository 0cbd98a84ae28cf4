/*
 * Precomputes the filled rectangles of a chart's background grid and draws them in list order.
 * buildSegments lays out, as fractions of the width, column bands in four theme colors, then thin
 * accent lines, then one horizontal band per row. Every fourth absolute row index gets a thin rule
 * instead of a full-height band. Each Segment stores a color index rather than a color, so
 * setColors applies on the next draw, while update rebuilds the geometry for a new row window.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.talvator.lottery.bean.ThemeStyle;

import java.util.ArrayList;

/**
 * 网格装饰
 *
 */
public class ChartGrid extends DataSource {
    /**
     * All segments share one Paint, so draw sets the color from colors immediately before filling.
     * The color is looked up at draw time, not stored.
     */
    class Segment {
        int colorIndex;
        Paint paint;
        RectF bounds;

        protected void draw(Canvas canvas) {
            paint.setColor(colors[colorIndex]);
            canvas.drawRect(bounds, paint);
        }
    }

    private ArrayList<Segment> segments = null;
    private float rowHeight;
    private int width;
    private int height;
    /**
     * Indexed theme colors: 0 secondary, 1 border, 2 background, 3 divider, 4 accent.
     */
    private int[] colors = new int[5];
    private int startIndex;
    private int rowCount;
    private float tickStep;

    public ChartGrid(int chartWidth, int chartHeight, float rowHeight, int startIndex, int rowCount, ThemeStyle style) {
        this.height = chartHeight;
        this.width = chartWidth;
        this.rowHeight = rowHeight;
        // Vertical gap added before every row in buildSegments.
        this.tickStep = this.width * 0.125f;
        this.startIndex = startIndex;
        this.rowCount = rowCount;
        this.colors[0] = style.secondaryColor;
        this.colors[1] = style.borderColor;
        this.colors[2] = style.backgroundColor;
        this.colors[3] = style.dividerColor;
        this.colors[4] = style.accentColor;
        buildSegments();
    }

    private void buildSegments() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (segments == null) {
            segments = new ArrayList<ChartGrid.Segment>();

        }

        // The list is reused and cleared, so each rebuild replaces the segments instead of
        // appending to them.
        segments.clear();
        float offset = 0;

        // Worked for width 320: w1 = 40, w2 = 26, w3 = 227, w4 = 3. The first three bands then
        // span x 0–40, 40–66 and 66–227, since the third band's right edge is w3 itself.
        float w1 = width * 0.125f, w2 = width * 0.08125f, w3 = width * 0.709375f, w4 = width * 0.009375f;

        float tw1 = width * 0.2015625f, tw2 = width * 0.2109375f, tw3 = width * 0.125f,
                tw4 = width * 0.33125f, tw5 = width * 0.45625f, tw6 = width * 0.58125f,
                tw7 = width * 0.8125f, tw8 = width * 0.90625f;
        Segment seg = new Segment();

        seg.bounds = new RectF(offset, 0, offset + w1, height);
        seg.colorIndex = 0;
        seg.paint = paint;
        segments.add(seg);

        offset += w1;
        seg = new Segment();
        seg.bounds = new RectF(offset, 0, offset + w2, height);
        seg.colorIndex = 1;
        seg.paint = paint;
        segments.add(seg);

        offset += w2;
        seg = new Segment();
        seg.bounds = new RectF(offset, 0, w3, height);
        seg.colorIndex = 2;
        seg.paint = paint;
        segments.add(seg);

        seg = new Segment();
        seg.bounds = new RectF(w3, 0, this.width, height);
        seg.colorIndex = 3;
        seg.paint = paint;
        segments.add(seg);

        // Added after the divider band, so this accent strip, 3 px wide at width 320, paints over
        // the divider's left edge.
        seg = new Segment();
        seg.bounds = new RectF(w3, 0, w4 + w3, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        // Accent stripe from tw1 to tw2, which is 64.5 to 67.5 at width 320. The six lines after
        // it are 1 px wide each.
        seg = new Segment();
        seg.bounds = new RectF(tw1, 0, tw2, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        seg = new Segment();
        seg.bounds = new RectF(tw3, 0, tw3 + 1, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        seg = new Segment();
        seg.bounds = new RectF(tw4, 0, tw4 + 1, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);


        seg = new Segment();
        seg.bounds = new RectF(tw5, 0, tw5 + 1, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        seg = new Segment();
        seg.bounds = new RectF(tw6, 0, tw6 + 1, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        seg = new Segment();
        seg.bounds = new RectF(tw7, 0, tw7 + 1, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        seg = new Segment();
        seg.bounds = new RectF(tw8, 0, tw8 + 1, height);
        seg.colorIndex = 4;
        seg.paint = paint;
        segments.add(seg);

        offset = 0;
        // offset restarts at the top and grows by tickStep before each row. A row where
        // (startIndex + idx) is divisible by 4 gets a w4-tall rule and pushes later rows down by
        // w4. Other rows get a rowHeight-tall band without moving offset. With width 320 and
        // startIndex 0, row 0 is a rule at 40–43, row 1 starts at 83 and row 2 at 123.
        for (int idx = 0; idx < rowCount; idx++) {
            seg = new Segment();
            seg.colorIndex = 4;
            offset += tickStep;
            float h = rowHeight * 1;
            if ((startIndex + idx) % 4 == 0) {
                seg.paint = paint;
                seg.bounds = new RectF(0, offset, this.width, offset + w4);
                offset += w4;
            } else {
                seg.paint = paint;
                seg.bounds = new RectF(0, offset, this.width, offset + h * 1);
            }
            segments.add(seg);
        }
    }

    /**
     * The grid carries no data: getValue returns null, setValue ignores its input, indexOf returns
     * 0 for any input and size returns 1.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String targetValue) {

    }

    @Override
    public int indexOf(String targetValue) {
        return 0;
    }

    @Override
    public int size() {
        return 1;
    }

    /**
     * Changing the row window shifts which rows fall on the divisible-by-4 rule, so the segments
     * are rebuilt.
     */
    public void update(int startIndex, int rowCount) {
        this.startIndex = startIndex;
        this.rowCount = rowCount;
        buildSegments();
    }

    /**
     * No rebuild is needed because segments resolve colors by index at draw time.
     */
    public void setColors(ThemeStyle style) {
        this.colors[0] = style.secondaryColor;
        this.colors[1] = style.borderColor;
        this.colors[2] = style.backgroundColor;
        this.colors[3] = style.dividerColor;
        this.colors[4] = style.accentColor;
    }

    public void draw(Canvas canvas) {
        if (segments != null) {
            for (Segment segment : segments) {
                if (segment != null) {
                    segment.draw(canvas);
                }
            }
        }
    }

}
