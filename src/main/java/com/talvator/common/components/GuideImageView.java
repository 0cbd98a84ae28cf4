package com.talvator.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A guide overlay: everything but the highlight area is dimmed, and the guide image drawn on top.
 */
public class GuideImageView extends ImageView {
    private final Rect highlight = new Rect();

    public GuideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightArea(int left, int top, int right, int bottom) {
        highlight.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipOutRect(highlight);
        canvas.drawColor(0xB0000000);
        canvas.restore();
        super.onDraw(canvas);
    }
}
