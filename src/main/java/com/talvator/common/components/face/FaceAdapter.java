/*
 * Supplies the cells of one emoticon grid page: each FaceItem in its list becomes a square
 * ImageView showing the item's drawable on the cell background, and views passed back in as
 * convertView are reused.
 */
package com.talvator.common.components.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvator.dgjqxc.R;

import java.util.List;

public class FaceAdapter extends BaseAdapter {

	private Context context;
	List<FaceItem> items;
	float density;

	FaceAdapter(Context context, List<FaceItem> data, float density) {
		super();
		this.context = context;
		this.items = data;
		this.density = density;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid rather than an exception.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = null;
		// New cells are 40 dp square because the size is multiplied by density, so density 2.0
		// gives 80 pixels. Padding is 8 raw pixels at any density.
		if (convertView == null) {
			view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams((int) (40*density),(int)(40*density)));
			view.setAdjustViewBounds(false);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setPadding(8, 8, 8, 8);
		} else {
			view = (ImageView) convertView;
		}

		// Image and background are set on every call, because a reused view still shows the
		// previous item's image.
		view.setImageResource(items.get(position).getResId());
		view.setBackgroundResource(R.drawable.bg_face_cell);
		return view;
	}
}
