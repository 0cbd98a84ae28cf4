/*
 * An ImageView that places its picture with a base matrix from fit() and applies the user's zoom
 * matrix after it, in view coordinates. fit() runs when the picture, the view size or the fit
 * options change. It uses the size given by setImageSize while the drawable has no size yet.
 * Pinching scales zoom between 1x and 4x around the fingers, and a one-finger drag pans only while
 * zoomed. Each touch tells the GalleryViewPager whether it may take the gesture.
 */
package com.talvator.common.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view (whole inside it, or across its width at the top or bottom) and
 * is zoomed by pinching and moved by dragging. While it is zoomed its ViewPager does not page.
 */
public class ScaleImageView extends ImageView {
    /**
     * base maps the picture into the view; zoom holds the pinch and pan on top of it.
     * applyMatrix() combines them.
     */
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean fitInside;
    private boolean alignBottom;
    private int expectedWidth;
    private int expectedHeight;
    /**
     * The current zoom factor, always kept between 1 and 4.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private GalleryViewPager viewPager;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3.5, a gesture factor of 1.5 is clamped to 4, so zoom is
                // scaled by 4/3.5, about 1.14.
                float target = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                // Resetting at 1x also drops any pan, so an unzoomed picture always sits exactly
                // where fit() placed it.
                if (scale == 1f) {
                    zoom.reset();
                } else {
                    zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The picture's size as "widthxheight", used until the picture itself arrives.
     */
    public void setImageSize(String size) {
        // Splits on x, * or X. "640x480" gives 640 and 480. Any other number of parts keeps the
        // earlier size, and a number that fails to parse sets both to 0.
        String[] parts = size == null ? new String[0] : size.split("[x*X]");
        if (parts.length == 2) {
            try {
                expectedWidth = Integer.parseInt(parts[0].trim());
                expectedHeight = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                expectedWidth = expectedHeight = 0;
            }
        }
    }

    /**
     * Has the same effect as setFitInside.
     */
    public void setHorizontal(boolean horizontal) {
        setFitInside(horizontal);
    }

    public void setFitInside(boolean fitInside) {
        this.fitInside = fitInside;
        fit();
    }

    public void setAlignBottom(boolean alignBottom) {
        this.alignBottom = alignBottom;
        fit();
    }

    public void setViewPager(GalleryViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts unzoomed.
        zoom.reset();
        scale = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        int dw = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : expectedWidth;
        int dh = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : expectedHeight;
        if (dw <= 0 || dh <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 540x2000 picture give s = min(2, 0.96) = 0.96 when
        // fitting inside, and 2 (width fit) otherwise.
        float s = fitInside ? Math.min((float) getWidth() / dw, (float) getHeight() / dh) : (float) getWidth() / dw;
        float dy = getHeight() - dh * s;
        base.setScale(s, s);
        // The picture is always centred horizontally. Vertically, alignBottom puts its bottom at
        // the view's bottom, even when dy is negative. Otherwise a fitted picture with spare
        // height is centred, and anything else starts at the top.
        base.postTranslate((getWidth() - dw * s) / 2, alignBottom ? dy : (dy > 0 && fitInside ? dy / 2 : 0));
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A pan needs exactly one finger, so moves during a pinch are left to the scale detector.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
        if (viewPager != null) {
            // The pager is kept from paging while the picture is zoomed or more than one finger is
            // down.
            viewPager.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
