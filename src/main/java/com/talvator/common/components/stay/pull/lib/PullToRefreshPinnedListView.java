/*
 * The pull-to-refresh layout built around a PinnedSectionListView, keeping its pinned section
 * rows.
 */
package com.talvator.common.components.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talvator.common.components.PinnedSectionListView;

public class PullToRefreshPinnedListView extends PullToRefreshBase<PinnedSectionListView> {

    public PullToRefreshPinnedListView(Context context) {
        super(context);
    }

    public PullToRefreshPinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedSectionListView createRefreshableView(Context context, AttributeSet attrs) {
        // Like the plain variant, an empty view joins the outer layout as soon as the list is
        // given it.
        return new PinnedSectionListView(context, attrs) {
            @Override
            public void setEmptyView(View emptyView) {
                addEmptyView(emptyView);
                super.setEmptyView(emptyView);
            }
        };
    }
}
