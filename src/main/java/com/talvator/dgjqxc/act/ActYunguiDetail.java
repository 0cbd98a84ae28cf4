package com.talvator.dgjqxc.act;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.talvator.common.components.ViewingView;
import com.talvator.common.utils.DataCache;
import com.talvator.common.utils.DbManager;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ContentRow;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.MultiLevelGroup;
import com.talvator.lottery.bean.ThemeStyle;

import java.util.ArrayList;

/**
 * One plan of the rule screens (yungui, zixuangui, favourites) drawn on the draw table: the entry
 * at "index" of the group handed over in "data" (or DataCache's current group), over the draws up
 * to the group's issue (its subtitle) and the two issues after it.
 */
public class ActYunguiDetail extends BaseActvity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yungui_detail);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MultiLevelGroup group = (MultiLevelGroup) getIntent().getSerializableExtra("data");
		if (group == null) {
			group = DataCache.getCurrent();
		}
		int index = getIntent().getIntExtra("index", 0);
		if (group == null || group.children == null || index < 0 || index >= group.children.size()) {
			finish();
			return;
		}
		DrawEntry entry = group.children.get(index);
		((TextView) findViewById(R.id.title)).setText(entry.name);

		int issue = Integer.parseInt(group.subtitle);
		ArrayList<ContentRow> rows = new ArrayList<ContentRow>();
		Cursor cursor = DbManager.getInstance().rawQuery(getString(R.string.sql_plan_rows),
				new String[] { String.valueOf(issue) });
		if (cursor != null) {
			do {
				rows.add(0, new ContentRow(cursor.getString(cursor.getColumnIndex("cissue")),
						cursor.getString(cursor.getColumnIndex("issue")), cursor.getString(cursor.getColumnIndex("sum")),
						cursor.getString(cursor.getColumnIndex("one")), cursor.getString(cursor.getColumnIndex("two")),
						cursor.getString(cursor.getColumnIndex("three")), cursor.getString(cursor.getColumnIndex("four")),
						cursor.getString(cursor.getColumnIndex("five")), cursor.getString(cursor.getColumnIndex("six")),
						cursor.getString(cursor.getColumnIndex("seven"))));
			} while (cursor.moveToNext());
			cursor.close();
		}
		// blank rows for the issues not drawn yet, up to two after the plan's issue
		int last = rows.isEmpty() ? issue - 1 : Integer.parseInt(rows.get(rows.size() - 1).issue);
		while (last < issue + 2) {
			last++;
			rows.add(new ContentRow("", "" + last, "", "", "", "", "", "", "", ""));
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewingView viewing = (ViewingView) findViewById(R.id.viewing);
		viewing.setPages(entry.name, rows, ThemeStyle.applyStyle(null, 0), dm);
		viewing.drawPage(group, index);
	}
}
