package com.talvator.common.components.stay.pull.lib;

/**
 * The listener of the pull-to-refresh lists, for both the pull-down refresh and the load-more at
 * the end.
 */
public class PullRefreshListeners {

    public interface OnRefreshListener {
        void onRefresh();
    }
}
