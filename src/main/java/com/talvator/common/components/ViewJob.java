package com.talvator.common.components;

import android.view.View;

/**
 * A ViewTask under the name DirectController gives this kind of action.
 */
public abstract class ViewJob extends ViewTask {
    protected ViewJob(View view) {
        super(view);
    }
}
