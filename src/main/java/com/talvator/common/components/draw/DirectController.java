/*
 * Turns a LinearLayout into a vertical drag handle that reports how far it has been pulled from
 * rest. ScrollBar holds the handle position; onDraw lays out the first child around it, and
 * onTouchEvent moves it within maxOffset of the view's vertical center, passing changes in offset
 * to scrollListener. A press on the handle within 200 ms of the previous release posts tapAction.
 * Holding for 1500 ms without moving posts longPressAction. A press released without moving posts
 * releaseAction 300 ms later. On release the handle snaps back to rest.
 */
package com.talvator.common.components.draw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talvator.common.components.DirectTask;
import com.talvator.common.components.ViewAction;
import com.talvator.common.components.ViewJob;
import com.talvator.common.components.ViewTask;

public class DirectController extends LinearLayout {
    private ViewAction tapAction;
    private ViewTask longPressAction;
    private DirectTask scrollListener;
    private ViewJob releaseAction;

    private ScrollBar scrollBar;
    private Paint paint;

    private int defaultLength = 100;

    private int viewWidth;
    private int viewHeight;

    private int measuredWidth;
    private int measuredHeight;

    /**
     * Largest distance in px the handle may travel from rest in either direction. It is set in
     * setup and read by ScrollBar.
     */
    private int maxOffset;

    private boolean initialized = false;
    private boolean dragging = false;
    private float touchDownY = 0;
    /**
     * Distance from the touch-down y beyond which a press counts as a drag and its long press is
     * cancelled.
     */
    private int minMoveDistance = 4;

    private long lastUpTime = 0;
    private boolean moved = false;
    /**
     * Last clamped offset reported, so each move sends only the change since then.
     */
    private int lastScrollOffset = 0;

    public DirectController(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public DirectController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @TargetApi(11)
    public DirectController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }


    /**
     * Runs on every onMeasure, and from onDraw if no measure has set it up yet. Each call builds a
     * new ScrollBar, which resets the handle to rest.
     */
    private void setup(int newWidth, int newHeight) {
        this.viewWidth = newWidth;
        this.viewHeight = newHeight;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xC0808080);

        DisplayMetrics metrics = new DisplayMetrics();
        // Outside edit mode the context must be an Activity so display density can be read. In
        // edit mode maxOffset stays 0 and the handle cannot leave rest.
        if (!isInEditMode()) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: width 100, height 600, density 2 gives 300 - 80 - 72 = 148 px.
            maxOffset = (int) ((this.viewHeight / 2 - viewWidth * 0.8f) - 36 * metrics.density);

            // Keeps the larger of the current value and 4 × density. Density 2 raises it to 8;
            // density 0.75 gives 3, so it stays 4.
            minMoveDistance =
                    (int) (4 * metrics.density) < minMoveDistance ? minMoveDistance : (int) (4 * metrics.density);
        }
        // Length is half the width and margin is 0.8 × width. The handle rests at x = width / 2
        // and y = height / 2.
        scrollBar = new ScrollBar(
                this.viewWidth / 2,
                (int) (this.viewWidth * 0.8f),
                this.viewWidth / 2,
                this.viewHeight / 2
        );
        initialized = true;
    }

    /**
     * EXACTLY and AT_MOST both take the full spec size; UNSPECIFIED falls back to 500 px.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = 500;
        }

        return result;
    }

    /**
     * Same rule as measureWidth, applied to the height spec.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else {
            result = 500;
        }
        return result;
    }

    public void setTapAction(ViewAction tapAction) {
        this.tapAction = tapAction;
    }

    public void setLongPressAction(ViewTask longPressAction) {
        this.longPressAction = longPressAction;
    }

    public void setScrollListener(DirectTask scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setReleaseAction(ViewJob releaseAction) {
        this.releaseAction = releaseAction;
    }

    /**
     * Positions the first child rather than drawing anything. With width 100 and height 600, the
     * child spans x 0–100 and y 220–380 around the handle's center at 300.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!initialized) {
            setup(measuredWidth, measuredHeight);
        }
        if (getChildCount() > 0) {
            if (getChildCount() > 0 && scrollBar != null) {
                View child = getChildAt(0);
                child.layout(0,
                        scrollBar.getPos() - scrollBar.getMargin(),
                        scrollBar.getStartPos() + scrollBar.getLength(),
                        scrollBar.getPos() + scrollBar.getMargin());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredHeight = measureHeight(heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        setup(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchDownY = y;
                // Only a press within length px of the handle's center starts any action. Other
                // presses are ignored, though still consumed.
                if (scrollBar.isTouchInside(y)) {
                    long last = System.currentTimeMillis();
                    // Clearing a pending release lets a quick second press replace it with
                    // tapAction.
                    getHandler().removeCallbacks(releaseAction);
                    if (last - lastUpTime < 200) {
                        getHandler().post(tapAction);
                        // Marking the press as moved keeps ACTION_UP from posting releaseAction
                        // for a tap, and dragging stays false.
                        moved = true;
                    } else {
                        getHandler().postDelayed(longPressAction, 1500);
                        dragging = true;
                        scrollBar.moveTo((int) y);
                        invalidate();
                        if (scrollListener != null) {
                            getHandler().removeCallbacks(scrollListener);
                            // Offset baseline for the drag, taken after the handle jumps to the
                            // touch point.
                            lastScrollOffset = scrollBar.computeScrollOffset();
                            getHandler().post(scrollListener);
                        }
                        // Needs a first child; the same child is unpressed on release.
                        getChildAt(0).setPressed(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Only travel from the touch-down point counts, so small jitter still allows
                    // the long press.
                    if (Math.abs(touchDownY - y) > minMoveDistance) {
                        moved = true;
                        getHandler().removeCallbacks(longPressAction);
                    }
                    scrollBar.moveTo((int) y);
                    invalidate();
                    if (scrollListener != null) {
                        getHandler().removeCallbacks(scrollListener);
                        // Reports the previous offset minus the new one, so dragging 10 px down
                        // sends -10. The listener is then posted to run again on the handler.
                        scrollListener.execute(lastScrollOffset - scrollBar.computeScrollOffset());
                        lastScrollOffset = scrollBar.computeScrollOffset();
                        getHandler().post(scrollListener);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: it ends as an up does, but posts no release action.
                moved = true;
            case MotionEvent.ACTION_UP:
                lastUpTime = System.currentTimeMillis();
                getHandler().removeCallbacks(longPressAction);
                // releaseAction fires only for a press that started a drag and never moved past
                // minMoveDistance.
                if (dragging && !moved) {
                    getHandler().postDelayed(releaseAction, 300);
                }
                dragging = false;
                getChildAt(0).setPressed(false);
                scrollBar.settle();
                invalidate();
                getHandler().removeCallbacks(scrollListener);
                break;
            default:
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    /**
     * Handle geometry in px. pos is the current y center and originEnd the resting y. startPos and
     * origin are the x start. margin is half the child's height.
     */
    class ScrollBar {
        private int length;
        private int margin;

        private int startPos;
        private int pos;
        private int origin;
        private int originEnd;

        public ScrollBar(int length, int margin, int origin, int originEnd) {
            this.length = length;
            this.margin = margin;
            this.origin = origin;
            this.originEnd = originEnd;
            this.startPos = origin;
            this.pos = originEnd;
        }

        /**
         * Clamped distance from rest. With originEnd 300 and maxOffset 148, pos 500 yields 148 and
         * pos 250 yields -50.
         */
        public int computeScrollOffset() {
            int offset = pos - originEnd;
            if (offset > maxOffset) {
                offset = maxOffset;
            } else if (offset < -maxOffset) {
                offset = -maxOffset;
            }
            return offset;
        }

        public int getLength() {
            return length;
        }

        public int getMargin() {
            return margin;
        }

        public int getStartPos() {
            return startPos;
        }

        public int getPos() {
            return pos;
        }

        /**
         * Hit test on y only: with length 50 and pos 300, y from 250 to 350 counts as inside.
         */
        public boolean isTouchInside(float y) {
            return length >= Math.abs(y - pos);
        }

        public void settle() {
            startPos = origin;
            pos = originEnd;
        }

        /**
         * Checks only the bound in the direction of travel. Moving down to 500 with originEnd 300
         * and maxOffset 148 stops at 448; moving up to 100 stops at 152.
         */
        public void moveTo(int newPos) {
            if (newPos > pos) {
                if (originEnd + maxOffset <= newPos) {
                    pos = originEnd + maxOffset;
                } else {
                    pos = newPos;
                }
            } else {
                if (originEnd - maxOffset >= newPos) {
                    pos = originEnd - maxOffset;
                } else {
                    pos = newPos;
                }
            }
        }
    }
}
