/*
 * Advances a ViewPager on a timer and can slow down or speed up its page animations. A
 * ScrollHandler message with what 0 drives the loop: each one moves one page through
 * scrollToNextItem and queues the next after the interval plus the animation it just started.
 * DurationScroller is put into the pager's private scroller field at construction and scales every
 * page animation. The handler sets its factor to speedFactor for the timed step and back to
 * durationFactor afterwards. Touch dispatch pauses the timer while a finger is down and, depending
 * on touchMode, decides what a drag past the first or last page does.
 */
package com.talvator.common.components.autoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

/**
 * ViewPager which can scroll automatically
 */
public class AutoScrollViewPager extends ViewPager {
    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Holds the pager through a weak reference, so a queued delayed message does not keep the view
     * reachable after it is gone.
     */
    private static class ScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager pager) {
            this.pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only kind that is sent, by sendScrollMessage, and it is handled
            // only while the pager is still referenced.
            if (msg.what == 0) {
                AutoScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // The animation that setCurrentItem starts inside scrollToNextItem reads this
                    // factor, so timed page changes run at speedFactor.
                    pager.scroller.setScrollFactor(pager.speedFactor);
                    pager.scrollToNextItem();
                    // Restored before the next message so that pages moved by hand animate with
                    // durationFactor instead.
                    pager.scroller.setScrollFactor(pager.durationFactor);
                    // getDuration reports the animation just started, so the next tick waits for
                    // it to finish and then for the full interval.
                    pager.sendScrollMessage(pager.interval + pager.scroller.getDuration());
                }
            }
        }
    }

    /**
     * Pause in milliseconds between the end of one page animation and the next timed move.
     */
    private long interval = 1500;

    private int direction = DIRECTION_RIGHT;

    private boolean cycle = true;

    private boolean stopScrollWhenTouch = true;

    private int touchMode = TOUCH_MODE_NONE;

    private boolean borderAnimation = true;

    /**
     * Multiplier applied to animation duration for timed page changes; a value above 1 lengthens
     * them.
     */
    private double speedFactor = 1.0;

    /**
     * Multiplier applied to animation duration for every other page change.
     */
    private double durationFactor = 1.0;

    private boolean autoScrolling = false;
    /**
     * Set when a touch paused a running auto-scroll, so only that case resumes on ACTION_UP.
     */
    private boolean resumeAfterTouch = false;

    private float touchX = 0f, downX = 0f;

    private DurationScroller scroller = null;

    public static final int DEFAULT_INTERVAL = 1500;

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BORDER_SCROLL = 1;
    public static final int TOUCH_MODE_BORDER_BLOCK = 2;
    /**
     * Alias of TOUCH_MODE_NONE: no special handling at the edges.
     */
    public static final int BORDER_MODE_NONE = TOUCH_MODE_NONE;

    private Handler handler;

    /**
     * Removing first keeps at most one tick pending, so repeated starts reschedule it instead of
     * stacking ticks.
     */
    private void sendScrollMessage(long delayTimeInMills) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    /**
     * Swaps ViewPager's private mScroller for a DurationScroller through reflection. If this
     * fails, the exception is printed and the pager keeps its own scroller, so the speed and
     * duration factors have no effect.
     */
    private void initScroller() {
        scroller = new DurationScroller(getContext(), null);
        try {
            java.lang.reflect.Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        handler = new ScrollHandler(this);

        initScroller();
    }

    public boolean isStopScrollWhenTouch() {
        return stopScrollWhenTouch;
    }

    /**
     * Moves one page in the configured direction, and does nothing with no adapter or fewer than
     * two pages. Any direction other than DIRECTION_LEFT counts as right.
     */
    public void scrollToNextItem() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count <= 1) {
                return;
            }

            if (this.direction == DIRECTION_LEFT) {
                currentItem--;
            } else {
                currentItem++;
            }

            // Only stepping past an end reaches these branches. With 3 pages on item 2 moving
            // right, currentItem becomes 3, which equals count, so cycle jumps to item 0 (animated
            // if borderAnimation is set). Without cycle the pager stays put.
            if (currentItem < 0) {
                if (cycle) {
                    setCurrentItem(count - 1, borderAnimation);
                }
            } else if (currentItem == count) {
                if (cycle) {
                    setCurrentItem(0, borderAnimation);
                }
            } else {
                setCurrentItem(currentItem, true);
            }

        }
    }

    public void setSpeedFactor(double factor) {
        this.speedFactor = factor;
    }

    /**
     * @param borderAnimation the borderAnimation to set
     */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * @param stopScrollWhenTouch if true, stops scrolling when touch. the auto scrolling state will be recovered when the touch ends.
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setDurationFactor(double factor) {
        this.durationFactor = factor;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // First delay is the interval plus the last animation duration divided by speedFactor and
        // multiplied by durationFactor. For example, 1500 + 250 / 2.0 × 1.0 = 1625 ms.
        sendScrollMessage((long) (interval + (double) scroller.getDuration() / speedFactor * durationFactor));
    }

    public void startAutoScrollAfter(int autoScrollDelay) {
        autoScrolling = true;
        // Uses the given delay exactly, with no added animation time.
        sendScrollMessage(autoScrollDelay);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // A finger down during auto-scroll cancels the pending tick and marks it for resumption.
        // The matching ACTION_UP restarts it with the full delay from startAutoScroll.
        if (stopScrollWhenTouch) {
            if ((action == MotionEvent.ACTION_DOWN) && autoScrolling) {
                resumeAfterTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (resumeAfterTouch) {
                    resumeAfterTouch = false;
                    startAutoScroll();
                }
            }
        }

        // Edge handling applies only in the two border modes. The x of the first event of a
        // gesture is kept in downX so later moves can tell the drag direction.
        if (touchMode == TOUCH_MODE_BORDER_BLOCK || touchMode == TOUCH_MODE_BORDER_SCROLL) {
            touchX = ev.getX();

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }

            int currentItem = getCurrentItem();

            PagerAdapter adapter = getAdapter();

            int pageCount = adapter == null ? 0 : adapter.getCount();

            // Matches a drag toward the missing neighbour: rightward on the first page or leftward
            // on the last. With no adapter, pageCount - 1 is -1, so only the first-page case can
            // match.
            if (currentItem == 0 && downX <= touchX || currentItem == pageCount - 1
                    && downX >= touchX) {

                // 2 is TOUCH_MODE_BORDER_BLOCK: the parent is allowed to take the gesture.
                if (touchMode == 2) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // TOUCH_MODE_BORDER_SCROLL jumps to the mirror page. With 5 pages, page 0 goes
                    // to 4 and page 4 goes to 0.
                    if (pageCount > 1)
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Outside the edge cases the parent is told not to intercept, so horizontal swipes stay
        // with the pager.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public int getDirection() {
        // Normalises any stored value other than DIRECTION_LEFT to DIRECTION_RIGHT.
        return (direction == DIRECTION_LEFT ? DIRECTION_LEFT : DIRECTION_RIGHT);
    }

    public long getInterval() {
        return interval;
    }

    public int getTouchMode() {
        return touchMode;
    }

    /**
     * @return the borderAnimation
     */
    public boolean isBorderAnimation() {
        return borderAnimation;
    }

    /**
     * @return the cycle
     */
    public boolean isCycle() {
        return cycle;
    }

}
