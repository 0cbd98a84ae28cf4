/*
 * Shows the saved number-filter strategies, read from a JSON array string in AppPreferences, with
 * the last stored entry first and the sum of their itemCount. onResume reloads the list each time
 * the screen returns, so edits made in ActSuoshui show up on return. Rows can be opened for
 * editing or deleted, and the whole list can be cleared. The activity's records and the adapter's
 * items are separate lists in the same order: changes go to records first and are then copied in
 * with setItems. When the stored array is empty, ActSuoshui is started for a result, and a result
 * other than RESULT_OK closes this screen.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActSuoshuiList extends BaseActvity {
    /**
     * Marks the ActSuoshui launches whose non-OK return should close this list; the add and edit
     * buttons use startActivity instead, so cancelling those never finishes this screen.
     */
    private static final int REQUEST_CODE = 1;
    SuoshuiListAdapter adapter;
    /**
     * Display order, the reverse of the stored JSON order: records.get(0) is the last array
     * element, and positions here match adapter positions.
     */
    ArrayList<NumberFilterStrategy> records;
    /**
     * Sum of itemCount over records, recomputed by updateTotal; the result button opens
     * ActSuoshuiResult only while it is above zero.
     */
    private int total = 0;

    /**
     * Recomputes the sum from scratch rather than adjusting it, so it is right after reloads,
     * deletes and resets alike; records with 12 and 30 items show total_prefix + 42 + notes.
     */
    private void updateTotal() {
        TextView totalView = (TextView) findViewById(R.id.suoshui_filter_cnt);
        total = 0;
        for (NumberFilterStrategy r : records) {
            total += r.itemCount;
        }
        totalView.setText(getResources().getString(R.string.total_prefix) + total + getResources().getString(R.string.notes));
    }

    /**
     * Parses the stored string only to test its length; a string that is not a JSON array is
     * logged and nothing is started.
     */
    private void promptIfEmpty() {
        String str = AppPreferences.getSuoshuiStrategy();

        try {
            JSONArray arr = new JSONArray(str);
            if (arr.length() == 0) {
                // 需要直接进入下一页
                Intent intent = new Intent();
                intent.setClass(this, ActSuoshui.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds records from storage; whatever records ends up holding is then copied to the
     * adapter and summed.
     */
    private void loadRecords() {
        String str = AppPreferences.getSuoshuiStrategy();

        try {
            JSONArray arr = new JSONArray(str);
            // Cleared only after the string parses, so bad JSON keeps the old list; the reverse
            // loop below puts the last stored strategy at display position 0, which removeItem and
            // the row click rely on.
            records.clear();

            // reverse
            for (int i = arr.length() - 1; i >= 0; i--) {
                NumberFilterStrategy dto = NumberFilterStrategy.fromJson(arr.getString(i));
                records.add(dto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.setItems(records);
        updateTotal();
    }

    /**
     * Opens ActSuoshui for a result, then empties the list and stores an empty JSON array, so
     * storage, adapter and total all read zero even if the user comes back without saving.
     */
    protected void resetRecords() {
        Intent intent = new Intent();
        intent.setClass(this, ActSuoshui.class);
        startActivityForResult(intent, REQUEST_CODE);

        records.clear();
        AppPreferences.saveSuoshuiStrategy(new JSONArray(records).toString());

        adapter.setItems(records);
        updateTotal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the empty-list launches use REQUEST_CODE; returning from them without RESULT_OK
        // means there is still nothing to show, so the screen closes.
        if (requestCode == REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.suoshui_records_list);
        AnalyticsEvents.reportSlot037(this);

        TextView textView = (TextView) this.findViewById(R.id.click_text_name);
        textView.setText(R.string.sosthistoryitem);


        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) this.findViewById(R.id.suoshui_list_view);
        adapter = new SuoshuiListAdapter();
        // Created here because onResume, which runs after onCreate, calls loadRecords on this
        // list.
        records = new ArrayList<>();
        listView.setAdapter(adapter);

        this.findViewById(R.id.suoshui_fixed_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActSuoshuiList.this, ActSuoshui.class);
                // The current count is the index just past the last stored element, marking a new
                // entry.
                intent.putExtra("index", records.size());
                startActivity(intent);
            }
        });

        this.findViewById(R.id.suoshui_filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset asks for confirmation first; the cancel button gets no listener, so it
                // only closes the dialog.
                DialogUtils.showResTwoButtonDialog(ActSuoshuiList.this, R.string.common_info_title,
                        R.string.suoshui_reset_warning, R.string.btn_reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetRecords();
                            }
                        }, R.string.btn_cancel, null);
            }
        });

        this.findViewById(R.id.suoshui_filter_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total > 0) {
                    Intent intent = new Intent();
                    intent.setClass(ActSuoshuiList.this, ActSuoshuiResult.class);
                    startActivity(intent);
                }
            }
        });

        // startActivityForResult only queues the launch, so onResume still runs loadRecords for
        // this screen.
        promptIfEmpty();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebUtils.markClick(this, "suoshuilist-ActSuoshuiList");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "suoshuilist-ActSuoshuiList");
        loadRecords();
    }

    class SuoshuiListAdapter extends BaseAdapter {
        /**
         * Filled only through setItems, which copies; it is a different list object from records.
         */
        ArrayList<NumberFilterStrategy> items = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(ActSuoshuiList.this);

        public SuoshuiListAdapter() {
        }

        public void setItems(ArrayList<NumberFilterStrategy> newItems) {
            items.clear();
            items.addAll(newItems);

            notifyDataSetChanged();
        }

        /**
         * position is a display position, which is also an index into records. The remaining
         * records are written back in reverse so the stored array keeps its order: display [C, B,
         * A] minus B stores [A, C]. Emptying the list launches ActSuoshui for a result, as
         * promptIfEmpty does.
         */
        protected void removeItem(int position) {
            try {
                records.remove(position);

                JSONArray arr = new JSONArray();
                for (int i = records.size() - 1; i >= 0; i--) {
                    arr.put(records.get(i).toJson());
                }

                AppPreferences.saveSuoshuiStrategy(arr.toString());

                setItems(records);
                updateTotal();

                if (records.size() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(ActSuoshuiList.this, ActSuoshui.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;

            return items.size();
        }

        @Override
        public NumberFilterStrategy getItem(int position) {
            try {
                return items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns null when position is outside items; the exception is logged rather than
            // thrown.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.suoshui_records_list_item, parent, false);
            }

            TextView fixedView = (TextView) convertView.findViewById(R.id.suoshui_filter_info_1);
            TextView suoshuiView = (TextView) convertView.findViewById(R.id.suoshui_filter_info_2);
            TextView cntView = (TextView) convertView.findViewById(R.id.suoshui_filter_info_4);
            View divView = convertView.findViewById(R.id.suoshui_filter_div);
            View btnView = convertView.findViewById(R.id.suoshui_pair_del);

            NumberFilterStrategy dto = getItem(position);
            fixedView.setText("" + dto.selectedNumbers);
            suoshuiView.setText("" + dto.description);
            cntView.setText(dto.itemCount + getResources().getString(R.string.notes));

            // The divider shows when any of the six filter flags is set; INVISIBLE rather than
            // GONE keeps the row layout the same either way.
            boolean hasFlag = (dto.hasFilterChongshu || dto.hasFilterHeshu || dto.hasFilterJiou
                    || dto.hasFilterDaxiao || dto.hasFilterXiongdi || dto.hasFilterDuishu);

            if (hasFlag) {
                divView.setVisibility(View.VISIBLE);
            } else {
                divView.setVisibility(View.INVISIBLE);
            }

            // Rows are recycled, so the position is written into the tag at every bind and read
            // back from the view on click.
            btnView.setTag(position);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem((int) v.getTag());
                }
            });

            convertView.setTag(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewPosition = (int) v.getTag();
                    Intent intent = new Intent();
                    // Converts the display position back to a storage index: with 5 records,
                    // tapping row 0 sends 4, the last stored element. The strategy itself is
                    // passed as JSON for ActSuoshui to edit.
                    intent.putExtra("index", records.size() - viewPosition - 1);
                    intent.putExtra("SuoshuiStrategyBean", items.get(viewPosition).toJson());
                    intent.setClass(ActSuoshuiList.this, ActSuoshui.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
