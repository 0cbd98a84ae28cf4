/*
 * Shows two entries that open ActFavorite and ActFavoriteZhinenggui, each behind an 800 ms
 * repeat-tap guard, plus a back button and WebUtils lifecycle labels.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;

public class ActMyCollection extends BaseActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycollection);

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.myfavorites);
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last accepted tap time lives in the view's tag; a tap is accepted if none is
                // stored or over 800 ms have passed, so taps at 0 and 500 ms open one screen and a
                // tap at 900 ms opens another.
                Long last = (Long) v.getTag(2131363627);
                long now = System.currentTimeMillis();
                if (last == null || now - last > 800) {
                    v.setTag(2131363627, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActMyCollection.this, ActFavorite.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.rl_favorite_zhinenggui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard on this view's own tag, so the two entries don't block each other.
                Long last=(Long)v.getTag(2131363627);
                long now=System.currentTimeMillis();
                if(last==null||now-last>800){
                    v.setTag(2131363627,System.currentTimeMillis());

                    Intent intent=new Intent();
                    intent.setClass(ActMyCollection.this,ActFavoriteZhinenggui.class);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();

        // The label is "myCollection-" plus the runtime class name, matching the markLoad call in
        // onResume.
        WebUtils.markClick(this, "myCollection-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        WebUtils.markLoad(this, "myCollection-" + getClass().getSimpleName());
    }
}
