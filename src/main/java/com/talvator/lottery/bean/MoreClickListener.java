package com.talvator.lottery.bean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvator.common.utils.App;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActDashiMore;

/**
 * Click handler shared by views that carry a NumberTag. It opens ActDashiMore for that tag's key
 * and label.
 */
public class MoreClickListener implements View.OnClickListener {
    Activity activity;

    MoreClickListener(Activity activity) {
        this.activity = activity;
    }

    public static MoreClickListener newInstance(Activity activity) {
        return new MoreClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The tag is read under the R.id.tag_data_first key, where the callers put it. Views with
        // no tag there are ignored silently.
        NumberTag tag = (NumberTag) v.getTag(R.id.tag_data_first);
        if (null == tag) {
            return;
        }
        Intent intent = new Intent();
        // The class is set through the application context, but the launch goes through the
        // activity, so no new-task flag is needed.
        intent.setClass(App.getInstance(), ActDashiMore.class);
        intent.putExtra("type", tag.key);
        intent.putExtra("typeDesc", tag.label);
        activity.startActivity(intent);
    }
}
