/*
 * A ListView that draws a copy of the nearest section row at or above the first visible row pinned
 * over its top edge. Each scroll runs updatePinned(), which finds that section, gets and lays out
 * its view from the adapter, and computes an upward offset when the next section row reaches it.
 * dispatchDraw paints the copy with an optional shadow. dispatchTouchEvent keeps any touch that
 * starts on the copy and turns a release there into a click on the section's position.
 */
package com.talvator.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row above the first visible row pinned at its top, until the
 * next section row pushes it out. Tapping the pinned row clicks that section.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * An adapter whose rows of the pinned view types are section rows.
     */
    public interface PinnedSectionAdapter extends ListAdapter {
        /**
         * Receives the view type of a row, not its position.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener scrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;
    private boolean shadowVisible = true;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x55000000, 0x00000000});
    private boolean touchOnPinned;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The call goes to super so the list reports to itself. The overridden setOnScrollListener
        // only stores the outside listener, which onScroll and onScrollStateChanged forward to.
        super.setOnScrollListener(this);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updatePinned(firstVisibleItem, visibleItemCount);
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        // The view type comes from the outer adapter, which accounts for header rows, while only
        // the wrapped adapter can answer whether that type is pinned.
        ListAdapter inner = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        return inner instanceof PinnedSectionAdapter
                && ((PinnedSectionAdapter) inner).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visible) {
        int section = first;
        // Walks up from the first visible row to the nearest section row. This ends at -1 when
        // there is none or when no adapter is set.
        while (section >= 0 && (getAdapter() == null || section >= getAdapter().getCount() || !isPinned(section))) {
            section--;
        }
        // No copy is needed when the first visible row is itself the section and is not scrolled
        // above the top padding, since the real row already shows.
        if (section < 0 || getChildCount() == 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // The previous view is passed back for reuse only when the same section is still pinned.
        View view = getAdapter().getView(section, section == pinnedPosition ? pinnedView : null, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The view is measured to the list's inner width and its own height, because it is never
        // added to the list as a child.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = section;
        pinnedOffset = 0;
        // The first visible section row below pushes the copy up. Example: a copy 40 high and a
        // next section top of 25 give an offset of -15. A top of 60 or more gives 0.
        for (int i = 1; i < visible; i++) {
            if (isPinned(first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                pinnedOffset = Math.min(0, top - pinnedView.getHeight());
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            if (shadowVisible) {
                // The shadow is 6dp tall and is drawn just under the copy.
                shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(),
                        pinnedView.getHeight() + (int) (6 * getResources().getDisplayMetrics().density));
                shadow.draw(canvas);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hit area shrinks by the push-up offset, so only the visible part of the copy counts.
        boolean onPinned = pinnedView != null && ev.getX() >= getPaddingLeft()
                && ev.getY() >= getPaddingTop() && ev.getY() < getPaddingTop() + pinnedOffset + pinnedView.getHeight();
        // Whether a gesture belongs to the copy is decided only at ACTION_DOWN and then kept until
        // UP or CANCEL.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchOnPinned = onPinned;
        }
        if (!touchOnPinned) {
            return super.dispatchTouchEvent(ev);
        }
        // The click fires only if the finger is released still over the copy.
        if (ev.getAction() == MotionEvent.ACTION_UP && onPinned) {
            performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchOnPinned = false;
        }
        return true;
    }
}
