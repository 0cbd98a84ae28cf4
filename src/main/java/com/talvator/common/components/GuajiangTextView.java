/*
 * Draws a title and a text, then covers them with a solid bitmap that the finger erases along one
 * growing path. onDraw repaints the whole cover on each frame and then clears the full scratch
 * path from it, so earlier strokes stay rubbed away. setContent resets both the path and the
 * cover.
 */
package com.talvator.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: a title over a text that is hidden under a cover until it is rubbed away.
 */
public class GuajiangTextView extends View {
    private String title = "";
    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path scratch = new Path();
    private int coverColor;
    private Bitmap cover;

    public GuajiangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // CLEAR makes the stroked pixels transparent. Because it is drawn on the separate cover
        // bitmap, it removes only the cover, and the text drawn beneath shows through.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setContent(String title, String text, int textColor, int coverColor) {
        this.title = title;
        this.text = text;
        this.coverColor = coverColor;
        textPaint.setColor(textColor);
        scratch.reset();
        cover = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Text sizes follow the height. Example: h = 300 draws the title at size 60 on y = 75 and
        // the text at size 100 on y = 225.
        textPaint.setTextSize(h / 5f);
        canvas.drawText(title, w / 2f, h / 4f, textPaint);
        textPaint.setTextSize(h / 3f);
        canvas.drawText(text, w / 2f, h * 3 / 4f, textPaint);
        // The cover is created again only when the view size changes.
        if (cover == null || cover.getWidth() != w || cover.getHeight() != h) {
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas coverCanvas = new Canvas(cover);
        coverCanvas.drawColor(coverColor);
        coverCanvas.drawPath(scratch, erasePaint);
        canvas.drawBitmap(cover, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN starts a new subpath. Every other action, including ACTION_UP, extends the
        // current one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scratch.moveTo(event.getX(), event.getY());
        } else {
            scratch.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
