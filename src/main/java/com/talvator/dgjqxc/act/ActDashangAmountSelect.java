/*
 * Shows seven fixed tip amounts as a single-choice list and opens ActDashang with the chosen one.
 * The selected index goes as "choice" and AMOUNTS at that index as "amount", with the payee extras
 * passed on. When ActDashang returns RESULT_OK, this screen finishes too.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AnalyticsEvents;

import java.util.ArrayList;

public class ActDashangAmountSelect extends BaseActvity {
    private String payeeUpk;
    private String payeeName;

    /**
     * In the same order as item_1 to item_7; index i maps to item_(i+1), so the array length must
     * match the seven views.
     */
    static final int[] AMOUNTS = new int[]{2, 6, 8, 18, 66, 88, 188};
    private final int requestCode = 1;

    ArrayList<ImageView> amountImages = null;
    ArrayList<View> amountViews = null;
    /**
     * Index 2 selects 8 from AMOUNTS.
     */
    private int selectedIndex = 2;//默认为第3号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvents.reportEmpty2(this);
        setContentView(R.layout.act_dashang_amount_select);
        payeeUpk = getIntent().getStringExtra("toUpk");
        payeeName = getIntent().getStringExtra("toName");
        findViewById(R.id.left_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.center_text)).setText(R.string.dashang_title);
        amountImages = new ArrayList<ImageView>();
        amountImages.add((ImageView) findViewById(R.id.img_1));
        amountImages.add((ImageView) findViewById(R.id.img_2));
        amountImages.add((ImageView) findViewById(R.id.img_3));
        amountImages.add((ImageView) findViewById(R.id.img_4));
        amountImages.add((ImageView) findViewById(R.id.img_5));
        amountImages.add((ImageView) findViewById(R.id.img_6));
        amountImages.add((ImageView) findViewById(R.id.img_7));
        amountViews = new ArrayList<View>();
        amountViews.add(findViewById(R.id.item_1));
        amountViews.add(findViewById(R.id.item_2));
        amountViews.add(findViewById(R.id.item_3));
        amountViews.add(findViewById(R.id.item_4));
        amountViews.add(findViewById(R.id.item_5));
        amountViews.add(findViewById(R.id.item_6));
        amountViews.add(findViewById(R.id.item_7));
        for (int i = 0; i < amountViews.size(); i++) {
            // The position is stored under tb_label so the click listener can read back which item
            // it belongs to.
            amountViews.get(i).setTag(R.id.tb_label, i);
            amountViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int index = (Integer) arg0.getTag(R.id.tb_label);
                    selectedIndex = index;
                    // Clears every image to the unselected drawable before marking the clicked
                    // one.
                    resetAmountImages();
                    amountImages.get(selectedIndex).setImageResource(R.drawable.th_btn_choice_state_pressed);
                }
            });
        }
        // Marks the default before any click; the other images keep their layout drawable until
        // the first click.
        amountImages.get(selectedIndex).setImageResource(R.drawable.th_btn_choice_state_pressed);

        findViewById(R.id.order_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClick = (Long) v.getTag(R.id.ta_label);
                // 1000 ms debounce, keyed by a timestamp stored on the button, so a double tap
                // does not open two payment screens.
                if (lastClick != null && System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                v.setTag(R.id.ta_label, System.currentTimeMillis());
                Intent i = new Intent();
                i.setClass(ActDashangAmountSelect.this, ActDashang.class);
                i.putExtra("toUpk", payeeUpk);
                i.putExtra("toName", payeeName);
                // Sent as the index string, for example "2" with amount 8; ActDashang sends choice
                // to the server, not the amount.
                i.putExtra("choice", ""+selectedIndex);
                i.putExtra("amount", AMOUNTS[selectedIndex]);
                startActivityForResult(i, requestCode);
            }

        });
    }

    private void resetAmountImages() {
        for (int i = 0; i < amountImages.size(); i++) {
            amountImages.get(i).setImageResource(R.drawable.th_btn_choice_state_unselected);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter hides the field, so this.requestCode is needed to compare against the code
        // used in startActivityForResult.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(ActDashangAmountSelect.this, "dashangAmountSelect-ActDashangAmountSelect");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(ActDashangAmountSelect.this, "dashangAmountSelect-ActDashangAmountSelect");
    }
}
