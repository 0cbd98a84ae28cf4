/*
 * Click handler that opens ActVip from the activity passed to create. The intent's target class is
 * set using the application instance, but it is started through the stored activity, which must
 * not be null. The constructor is package-private, so code outside the package uses create.
 */
package com.talvator.lottery.bean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talvator.common.utils.App;
import com.talvator.dgjqxc.act.ActVip;

public class VipClickListener implements View.OnClickListener{
    Activity activity = null;

    VipClickListener(Activity activity){
        this.activity = activity;
    };

    public static VipClickListener create(Activity activity){
        return new  VipClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        in.setClass(App.getInstance(), ActVip.class);
        activity.startActivity(in);
    }

}
