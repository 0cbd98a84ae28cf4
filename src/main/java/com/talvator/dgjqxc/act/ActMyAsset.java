/*
 * Sets up a title, a back button and two entries that, behind a repeat-tap guard, report two
 * AnalyticsEvents slots and start another activity; lifecycle labels go to WebUtils on pause and
 * resume.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AnalyticsEvents;

/**
 * Two entries: the income entry opens the earnings screen (ActShouyiDuihuanEgg) and the asset
 * entry opens ActAsset.
 */
public class ActMyAsset extends BaseActvity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myasset);

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.myasset);
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_shouyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last accepted click time is kept on the view under a fixed tag key; a click
                // counts only if none is stored or more than 1000 ms have passed. Example: taps at
                // 0, 600 and 1200 ms open the screen at 0 and 1200, and the ignored tap at 600
                // does not reset the timer.
                Long last = (Long) v.getTag(2131363627);
                long now = System.currentTimeMillis();
                if (last == null || now - last > 1000) {
                    v.setTag(2131363627, System.currentTimeMillis());
                    openIncome();
                }
            }
        });
        findViewById(R.id.ll_asset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 1000 ms guard, kept on this view's own tag, so the two entries don't block
                // each other.
                Long last = (Long) v.getTag(2131363627);
                long now = System.currentTimeMillis();
                if (last == null || now - last > 1000) {
                    v.setTag(2131363627, System.currentTimeMillis());
                    openAsset();
                }
            }
        });
    }

    private void openAsset(){
        // Both entries report the same two slots, 113 then 112, before starting their screen.
        AnalyticsEvents.reportSlot113(this);
        AnalyticsEvents.reportSlot112(this);
        Intent intent = new Intent();
        intent.setClass(this, ActAsset.class);
        startActivity(intent);
    }

    private void openIncome() {
        AnalyticsEvents.reportSlot113(this);
        AnalyticsEvents.reportSlot112(this);
        Intent intent = new Intent();
        intent.setClass(this, ActShouyiDuihuanEgg.class);
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The label is "newasset-" plus the runtime simple name; onResume passes the same label to
        // markLoad.
        WebUtils.markClick(this, "newasset-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "newasset-" + getClass().getSimpleName());
    }
}
