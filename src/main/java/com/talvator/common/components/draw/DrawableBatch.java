/*
 * Collects drawables with their target rectangles and paints them later, in the order they were
 * added. add creates the list on first use, and draw does nothing before that.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DrawableBatch {

	private ArrayList<DrawItem> items;
	
	public void add(Drawable drawable,int left,int top,int right,int bottom) {
		if (this.items == null) {
			this.items = new ArrayList<DrawItem>();
		}
		DrawItem item = new DrawItem();
		item.drawable = drawable;
		item.left = left;
		item.right = right;
		item.top = top;
		item.bottom = bottom;
		this.items.add(item);
	}

	public void draw(Canvas canvas) {
		if(items != null) {
			for (DrawItem info : items) {
				info.draw(canvas);
			}
		}
	}
	
	class DrawItem {
		int left;
		int right;
		int top;
		int bottom;
		Drawable drawable;
		
		protected void draw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			// Bounds are set just before each draw, so one Drawable added twice at different
			// places is drawn at each place in turn.
			drawable.setBounds(left, top, right, bottom);
			drawable.draw(canvas);
		}
	}
}
