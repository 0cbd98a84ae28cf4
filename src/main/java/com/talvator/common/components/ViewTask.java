package com.talvator.common.components;

import android.view.View;

/**
 * An action on a view that is posted to a Handler: run() calls execute().
 */
public abstract class ViewTask implements Runnable {
    protected final View view;

    protected ViewTask(View view) {
        this.view = view;
    }

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
