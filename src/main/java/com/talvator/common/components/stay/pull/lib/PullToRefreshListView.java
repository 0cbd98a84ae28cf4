/*
 * The pull-to-refresh layout built around a plain ListView.
 */
package com.talvator.common.components.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The empty view is placed in the outer layout here before the ListView starts switching
        // its visibility.
        return new ListView(context, attrs) {
            @Override
            public void setEmptyView(View emptyView) {
                addEmptyView(emptyView);
                super.setEmptyView(emptyView);
            }
        };
    }
}
