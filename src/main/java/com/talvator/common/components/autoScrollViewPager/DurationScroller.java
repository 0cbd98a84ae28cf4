/*
 * Scroller that multiplies the duration of every five-argument startScroll call by a settable
 * factor, so the owning pager can lengthen or shorten page animations.
 */
package com.talvator.common.components.autoScrollViewPager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * class for controlling the scroll speed
 */
public class DurationScroller extends Scroller {

    private double scrollFactor = 1;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is cast to int: 250 ms with factor 1.5 gives 375 ms, and with 0.5 gives 125
        // ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
