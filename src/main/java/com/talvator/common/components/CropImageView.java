/*
 * Lets the user choose a square part of a shown picture and returns that part as a bitmap.
 * FIT_CENTER places the picture. onDraw sets the frame to 80% of the picture's shorter side,
 * centred, whenever the frame is empty or no longer lies inside the picture. onTouchEvent moves
 * the frame by finger deltas that are clamped to the picture, and getCroppedImage maps the frame
 * back through the inverse image matrix. All three share the frame, kept in view coordinates, and
 * imageBounds().
 */
package com.talvator.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture whole with a square frame over it that the finger moves; getCroppedImage()
 * cuts the framed part out of the picture.
 */
public class CropImageView extends ImageView {
    /**
     * Stays empty until the first onDraw with a picture, so getCroppedImage returns null before
     * then.
     */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint();
    /**
     * Previous touch point; every event updates it, so ACTION_DOWN sets the start of a drag.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The picture's bounds in view coordinates. */
    private RectF imageBounds() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF image = imageBounds();
        if (frame.isEmpty() || !image.contains(frame)) {
            // Example: a picture shown at 400x300 gives a side of 0.8 * 300 = 240.
            float side = Math.min(image.width(), image.height()) * 0.8f;
            frame.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
        }
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && getDrawable() != null) {
            RectF image = imageBounds();
            // The delta is clamped so the frame stays inside the picture. Example: with image.left
            // 0 and frame.left 10, a move of -30 becomes max(-10, min(room right, -30)) = -10.
            float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, event.getX() - lastX));
            float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, event.getY() - lastY));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The framed part at the picture's own resolution, or null while no picture is shown.
     */
    public Bitmap getCroppedImage() {
        if (!(getDrawable() instanceof BitmapDrawable) || frame.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse turns view pixels into bitmap pixels. The padding is removed first because
        // the matrix does not include it.
        getImageMatrix().invert(inverse);
        RectF r = new RectF(frame);
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        // Rounding can leave the rectangle slightly outside the bitmap, so its edges are clamped
        // to the bitmap before cutting.
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int width = Math.min(source.getWidth() - left, Math.round(r.width()));
        int height = Math.min(source.getHeight() - top, Math.round(r.height()));
        return width > 0 && height > 0 ? Bitmap.createBitmap(source, left, top, width, height) : null;
    }
}
