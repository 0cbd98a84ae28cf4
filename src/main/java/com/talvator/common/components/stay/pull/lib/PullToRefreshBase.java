/*
 * A vertical LinearLayout with a text header above a list that the subclass creates. Dragging down
 * while the list is at its top grows the header to half the drag distance. Releasing at or past
 * 60dp calls the refresh listener and holds the header open. The list's scroll callback separately
 * calls the load-more listener when the last row shows. Both flags block further pulls and loads
 * until onRefreshComplete() clears them and closes the header.
 */
package com.talvator.common.components.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.dgjqxc.R;

/**
 * A list under a header that is pulled down to refresh. Reaching the end of a list longer than
 * the view loads more, once for each length of the list. onRefreshComplete() ends either.
 */
public abstract class PullToRefreshBase<T extends ListView> extends LinearLayout implements AbsListView.OnScrollListener {
    private final TextView header;
    private final T refreshableView;
    /**
     * The platform's minimum drag distance before a move counts as a pull.
     */
    private final int touchSlop;
    private final int threshold;
    private PullRefreshListeners.OnRefreshListener refreshListener;
    private PullRefreshListeners.OnRefreshListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * The item count at which load-more last fired, or -1 for none, so each list length triggers
     * it once.
     */
    private int loadedAtCount = -1;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header starts at height 0, so it is hidden until a pull.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        // Replacing this listener through getRefreshableView() stops load-more, because both list
        // kinds keep a single scroll listener.
        refreshableView.setOnScrollListener(this);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * A list's empty view set before it is in a layout goes below the list here; the list shows it
     * in its place while it is empty, and pulling on it refreshes.
     */
    void addEmptyView(View emptyView) {
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(PullRefreshListeners.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(PullRefreshListeners.OnRefreshListener listener) {
        loadMoreListener = listener;
    }

    private boolean isRefreshing() {
        return refreshing || loadingMore;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // refreshing is cleared before setHeaderHeight, so the closed header's text is the
        // pull-down one.
        loadingMore = false;
        setHeaderHeight(0);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top.
        return refreshableView.getChildCount() == 0 || (refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
        // While refreshing, the refreshing text wins. Otherwise the text shows whether releasing
        // now would refresh.
        header.setText(refreshing ? R.string.pull_refreshing : height >= threshold ? R.string.pull_release : R.string.pull_down);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is intercepted without a refresh listener or while a refresh or load-more runs.
        if (refreshListener == null || isRefreshing()) {
            return false;
        }
        // A pull starts only on a downward move past the touch slop while the list is at its top.
        // From then on, the events go to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && isAtTop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Routing through the intercept logic lets this view track a drag that no child consumed.
        // Returning true on ACTION_DOWN keeps the rest of that gesture coming here.
        if (!pulling && !onInterceptTouchEvent(ev)) {
            // no child took the touch (an empty list): the pull is followed here
            return ev.getAction() == MotionEvent.ACTION_DOWN && refreshListener != null && !isRefreshing()
                    || super.onTouchEvent(ev);
        }
        // The header grows at half the finger speed. Example: at density 2, the threshold is
        // 120px, so a drag of 240px is needed.
        int height = Math.max(0, (int) (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(height);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Only ACTION_UP can refresh; CANCEL always closes the header.
                if (height >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    // Resetting this lets load-more fire again after a refresh even if the list
                    // length is unchanged.
                    loadedAtCount = -1;
                    setHeaderHeight(threshold);
                    refreshListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 20 items with 8 visible fire once at first = 12 and set loadedAtCount to 20.
        // The next call comes when the count changes or after a refresh. A list that fits on
        // screen never loads more.
        if (loadMoreListener != null && !isRefreshing() && totalItemCount > visibleItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != loadedAtCount) {
            loadingMore = true;
            loadedAtCount = totalItemCount;
            loadMoreListener.onRefresh();
        }
    }
}
