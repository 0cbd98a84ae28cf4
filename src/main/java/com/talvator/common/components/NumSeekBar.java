/*
 * A horizontal slider over whole numbers between min and max, with the current value drawn on the
 * knob. The knob position is taken from the value in knobX(). A touch does the reverse mapping,
 * clamps the result through setValue, and reports it to a RepeatTask on every event, marking when
 * the finger is released.
 */
package com.talvator.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over whole numbers from min to max, with its value drawn on the knob.
 */
public class NumSeekBar extends View {
    private int minValue = 0;
    private int maxValue = 100;
    private int value = 0;
    private RepeatTask valueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The knob radius is 12dp. It also serves as the text size, the inset of the track ends, and
     * half the measured height.
     */
    private final float radius;

    public NumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValue(int value) {
        // Only this method clamps. setMinValue and setMaxValue leave the current value as it is.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public void setValueListener(RepeatTask listener) {
        this.valueListener = listener;
    }

    private float knobX() {
        float track = getWidth() - 2 * radius;
        // Example: width 300 and radius 20 give a track of 260, so value 50 in 0..100 puts the
        // knob at 20 + 130 = 150. An empty range keeps the knob at the left end.
        return radius + (maxValue == minValue ? 0 : track * (value - minValue) / (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (2 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(radius, cy - 2, getWidth() - radius, cy + 2, paint);
        paint.setColor(0xFF3F51B5);
        canvas.drawCircle(knobX(), cy, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // Lowering the baseline by a third of the radius roughly centres the number vertically in
        // the knob.
        canvas.drawText(String.valueOf(value), knobX(), cy + radius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float track = getWidth() - 2 * radius;
        if (track > 0) {
            // This is the inverse of knobX(). With the same numbers, x = 150 gives round(130/260 *
            // 100) = 50. Touches beyond the track ends are clamped by setValue.
            setValue(minValue + Math.round((event.getX() - radius) / track * (maxValue - minValue)));
        }
        // The listener is called for every touch action, including ACTION_DOWN, and the flag is
        // true only on ACTION_UP or ACTION_CANCEL.
        boolean released = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        if (valueListener != null) {
            valueListener.onUpdate(value, released);
        }
        return true;
    }
}
