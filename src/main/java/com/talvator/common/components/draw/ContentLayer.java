/*
 * Lays out and draws a grid of text cells, one row per ContentRow. initItems turns each row into
 * nine ContentItem cells, using column edges that are fixed fractions of width, and draw renders
 * every cell centred in its box. itemBounds holds the tappable cells and runs parallel to
 * itemIndexes. hitTest and findIndex therefore return positions in itemBounds, and select and
 * deselect translate those back to items. The selection state of each cell can be saved to the
 * preferences cache by indexOf and read back by setValue, keyed by cacheFileName and this layer's
 * type.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.bean.ContentRow;
import com.talvator.lottery.bean.ThemeStyle;
import com.talvator.lottery.biz.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内容层绘制类
 * 
 */
public class ContentLayer extends DataSource {
	private final static String TYPE = "ContentLayer";
	private int columns;
	private ArrayList<ContentRow> rows;
	private int width;
	/**
	 * One eighth of the width (20/160); at width 800 each row is 100 pixels tall.
	 */
	private float rowHeight;

	/**
	 * One text cell: its box from start to end, a colour taken from the outer colors array by
	 * colorIndex, and selection fields that affect only its text colour.
	 */
	class ContentItem {
		/**
		 * selectedType value meaning no selection type; deselect resets to it.
		 */
		private static final int NONE = -1;
		PointF start;
		PointF end;
		Paint paint;
		String text;
		int colorIndex;
		float textSize;
		boolean selected = false;
		int selectedType = NONE;
		Rect textBounds = new Rect();

		/**
		 * A selected cell whose selectedType is 1 or 3 is drawn white; every other case uses its
		 * palette colour. The Paint is shared by all cells, so colour and size must be set here
		 * before measuring.
		 */
		protected void draw(Canvas canvas) {
			if (this.selected) {
				if (this.selectedType == 3 || this.selectedType == 1) {
					this.paint.setColor(Color.WHITE);
				} else {
					this.paint.setColor(colors[this.colorIndex]);
				}
			} else {
				this.paint.setColor(colors[this.colorIndex]);
			}
			this.paint.setTextSize(this.textSize);
			this.paint
					.getTextBounds(this.text, 0, this.text.length(),
							this.textBounds);

			// Horizontal centring: x is the left edge plus half of the unused width, so for a cell
			// from 0 to 100 with text 40 wide, x is 30.
			float left = this.start.x;
			float width = this.end.x - this.start.x;
			float measuredWidth = this.paint.measureText(this.text);
			float emptyWidth = width - measuredWidth;
			float xOff2 = emptyWidth / 2;
			float x = left + xOff2;

			float top = this.start.y;
			float bottom = this.end.y;
			// The baseline sits half the glyph height below the cell's midpoint, halved with
			// integer division: a cell from 0 to 100 with text 15 high gives y = 50 + 7 = 57.
			int height = textBounds.bottom - textBounds.top;
			float y = (top + bottom) / 2 + height / 2;

			canvas.drawText(this.text, x, y, this.paint);
		}
	}

	/**
	 * Every cell in row order, nine per row.
	 */
	private ArrayList<ContentItem> items = null;
	/**
	 * Rectangles of the tappable cells in row order, 8 per row or 9 when extended.
	 */
	private ArrayList<RectF> itemBounds = null;
	private ArrayList<Integer> itemIndexes = null;
	/**
	 * Palette read through colorIndex: 0 highlight, 1 text, 2 hint and 3 icon from the theme, and
	 * 4 for the row whose issue equals selectedKey. initItems fills only 0 to 3; setColors also
	 * sets 4 to red.
	 */
	private int[] colors = new int[5];
	/**
	 * When true, the issue cell of each row is tappable too, which makes the per-row step 9
	 * instead of 8 in findIndex and hitTest.
	 */
	private boolean extended = false;
	private String selectedKey = null;
	private float scale;

	public ContentLayer(int width, int columns, float scale,
			ArrayList<ContentRow> rows, ThemeStyle style) {
		this.columns = columns;
		this.width = width;
		this.scale = scale;
		this.rowHeight = (float) width * (20f / 160f);
		// Copies the row list, not the rows in it, so a later change to the caller's list does not
		// alter this layer.
		this.rows = new ArrayList<ContentRow>();
		this.rows.addAll(rows);

		this.initItems(style);
	}

	public ContentLayer(int width, int columns, float scale,
			ArrayList<ContentRow> rows, ThemeStyle style, boolean extended) {
		this.columns = columns;
		this.width = width;
		this.scale = scale;
		this.rowHeight = (float) width * (20f / 160f);
		this.rows = new ArrayList<ContentRow>();
		this.rows.addAll(rows);

		this.extended = extended;

		this.initItems(style);
	}

	public ContentLayer(int width, int columns, float scale,
			ArrayList<ContentRow> rows, ThemeStyle style, boolean extended,
			String selectedKey) {
		this.columns = columns;
		this.width = width;
		this.scale = scale;
		this.rowHeight = (float) width * (20f / 160f);
		this.rows = new ArrayList<ContentRow>();
		this.rows.addAll(rows);

		this.extended = extended;
		this.selectedKey = selectedKey;

		this.initItems(style);
	}

	private RectF makeRect(PointF start, PointF end) {
		RectF r = new RectF();
		r.left = start.x;
		r.right = end.x;
		r.top = start.y;
		r.bottom = end.y;
		return r;
	}

	private void initItems(ThemeStyle style) {

		if (style != null) {
			this.colors[0] = style.highlightColor;
			this.colors[1] = style.textColor;
			this.colors[2] = style.hintColor;
			this.colors[3] = style.iconColor;
		}

		// Font sizes scale with scale: the issue cell uses 14, the sum cell 12, the next four
		// cells 22 and the last three 16, each multiplied by scale.
		float textSize0 = 22f * this.scale;
		float textSize1 = 16f * this.scale;
		float textSize2 = 12f * this.scale;
		float textSize3 = this.scale * 14f;
		// Extra vertical space added after every row whose issue number is divisible by 4; at
		// width 800 it is 7.5 pixels.
		float gap = (float) this.width * (0.75f / 80f);

		// 各列的左右边界
		float b0 = 0f;
		// Column edges as fractions of width in eightieths; at width 800 they are 0, 100, 165,
		// 265, 365, 465, 565, 575, 650, 725 and 800. The span from b6 to b7 belongs to no cell.
		float b1 = (float) this.width * (10f / 80f) + b0;
		float b2 = (float) this.width * (6.5f / 80f) + b1;
		float b3 = (float) this.width * (26.5f / 80f);
		float b4 = (float) this.width * (36.5f / 80f);
		float b5 = (float) this.width * (46.5f / 80f);
		float b6 = (float) this.width * (56.5f / 80f);
		float b7 = (float) this.width * (1f / 80f) + b6;
		float b8 = (float) this.width * (65f / 80f);
		float b9 = (float) this.width * (72.5f / 80f);
		float b10 = (float) this.width;

		// A single Paint shared by every cell; ContentItem.draw sets its colour and size before
		// each use.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		this.items = new ArrayList<ContentLayer.ContentItem>();
		this.itemBounds = new ArrayList<RectF>();
		this.itemIndexes = new ArrayList<Integer>();

		float h = 0;
		// Each row adds 9 items. itemBounds and itemIndexes get 8 entries per row, or 9 when
		// extended includes the openCode cell. itemIndexes maps a bounds position back to its
		// items index.
		for (ContentRow row : this.rows) {
			// The issue cell always uses colorIndex 0, even on the selected row, and it enters
			// itemBounds only when extended is true.
			ContentItem k = new ContentItem();
			k.colorIndex = 0;
			k.paint = paint;
			k.end = new PointF(b1, h + this.rowHeight);
			k.start = new PointF(b0, h);
			k.text = row.issue;
			k.textSize = textSize3;
			this.items.add(k);
			if (this.extended) {
				this.itemBounds.add(makeRect(k.start, k.end));
				this.itemIndexes.add(this.items.size() - 1);
			}

			ContentItem qi = new ContentItem();
			// This cell and every later cell in the row switch to colorIndex 4 when the row's
			// issue equals selectedKey; a null selectedKey never matches.
			if (row.issue.equals(this.selectedKey)) {
				qi.colorIndex = 4;
			} else {
				qi.colorIndex = 1;
			}
			qi.paint = paint;
			qi.end = new PointF(b2, h + this.rowHeight);
			qi.start = new PointF(b1, h);
			qi.text = row.sum;
			qi.textSize = textSize2;
			this.items.add(qi);
			this.itemBounds.add(makeRect(qi.start, qi.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem yiluo = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				yiluo.colorIndex = 4;
			} else {
				yiluo.colorIndex = 2;
			}
			yiluo.paint = paint;
			yiluo.end = new PointF(b3, h + this.rowHeight);
			yiluo.start = new PointF(b2, h);
			yiluo.text = row.one;
			yiluo.textSize = textSize0;
			this.items.add(yiluo);
			this.itemBounds.add(makeRect(yiluo.start, yiluo.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem da = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				da.colorIndex = 4;
			} else {
				da.colorIndex = 2;
			}
			da.paint = paint;
			da.end = new PointF(b4, h + this.rowHeight);
			da.start = new PointF(b3, h);
			da.text = row.two;
			da.textSize = textSize0;
			this.items.add(da);
			this.itemBounds.add(makeRect(da.start, da.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem xiao = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				xiao.colorIndex = 4;
			} else {
				xiao.colorIndex = 2;
			}
			xiao.paint = paint;
			xiao.end = new PointF(b5, h + this.rowHeight);
			xiao.start = new PointF(b4, h);
			xiao.text = row.three;
			xiao.textSize = textSize0;
			this.items.add(xiao);
			this.itemBounds.add(makeRect(xiao.start, xiao.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem dan = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				dan.colorIndex = 4;
			} else {
				dan.colorIndex = 2;
			}
			dan.paint = paint;
			dan.end = new PointF(b6, h + this.rowHeight);
			dan.start = new PointF(b5, h);
			dan.text = row.four;
			dan.textSize = textSize0;
			this.items.add(dan);
			this.itemBounds.add(makeRect(dan.start, dan.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem shuang = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				shuang.colorIndex = 4;
			} else {
				shuang.colorIndex = 3;
			}
			shuang.paint = paint;
			shuang.end = new PointF(b8, h + this.rowHeight);
			// Starts at b7 rather than b6, leaving the gap between those two edges empty.
			shuang.start = new PointF(b7, h);
			shuang.text = row.five;
			shuang.textSize = textSize1;
			this.items.add(shuang);
			this.itemBounds.add(makeRect(shuang.start, shuang.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem zhihe = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				zhihe.colorIndex = 4;
			} else {
				zhihe.colorIndex = 3;
			}
			zhihe.paint = paint;
			zhihe.end = new PointF(b9, h + this.rowHeight);
			zhihe.start = new PointF(b8, h);
			zhihe.text = row.six;
			zhihe.textSize = textSize1;
			this.items.add(zhihe);
			this.itemBounds.add(makeRect(zhihe.start, zhihe.end));
			this.itemIndexes.add(this.items.size() - 1);

			ContentItem weishu = new ContentItem();
			if (row.issue.equals(this.selectedKey)) {
				weishu.colorIndex = 4;
			} else {
				weishu.colorIndex = 3;
			}
			weishu.paint = paint;
			weishu.end = new PointF(b10, h + this.rowHeight);
			weishu.start = new PointF(b9, h);
			weishu.text = row.seven;
			weishu.textSize = textSize1;
			this.items.add(weishu);
			this.itemBounds.add(makeRect(weishu.start, weishu.end));
			this.itemIndexes.add(this.items.size() - 1);

			h += this.rowHeight;

			// parseInt needs issue to be a decimal integer, or NumberFormatException escapes the
			// constructor. Example at width 800: issues 3, 4 and 5 put their rows at 0, 100 and
			// 207.5.
			if (Integer.parseInt(row.issue) % 4 == 0) {
				h += gap;
			}

		}
	}

	@Override
	public String getValue() {
		return TYPE;
	}

	@Override
	public void setValue(String cacheFileName) {
		// Reads the JSON saved by indexOf and sets selectedType on each listed item by its items
		// index; the selected flag is not set here. Indexes at or beyond items.size() are ignored,
		// and a parse failure is printed, leaving the remaining entries unapplied.
		String v = AppPreferences.getHuaguiCache(cacheFileName, TYPE);
		try {
			JSONObject root = new JSONObject(v);
			if (root.has("sprits")) {
				JSONArray array = root.getJSONArray("sprits");
				if (array != null) {
					for (int i = 0, size = array.length(); i < size; ++i) {
						JSONObject item = array.getJSONObject(i);

						int index = Integer.valueOf(JsonUtil
								.getStringOrDefault(item, "index", "0"));
						int selectedType = Integer.valueOf(JsonUtil
								.getStringOrDefault(item, "selectedType", "-1"));

						if (this.items != null && index < this.items.size()) {
							this.items.get(index).selectedType = selectedType;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public int indexOf(String cacheFileName) {
		// Saves the items index and selectedType of every selected item, both as strings, under
		// "sprits" for this cache file; the return value is always 0.
		int index = 0;
		JSONObject root = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0, size = this.items.size(); i < size; ++i) {
				if (this.items.get(i).selected) {
					int selectedType = this.items.get(i).selectedType;
					JSONObject child = new JSONObject();
					child.put("index", "" + i);
					child.put("selectedType", "" + selectedType);
					array.put(child);
				}
			}
			root.put("sprits", array);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AppPreferences.saveHuaguiCache(cacheFileName, TYPE, root.toString());
		return index;
	}

	@Override
	public int size() {
		return 1;
	}

	/**
	 * Replaces only the row list. Cells and bounds were built by initItems at construction and
	 * stay as they were, but findIndex reads the first issue from this new list.
	 */
	public void setRows(ArrayList<ContentRow> rows) {
		this.rows.clear();
		this.rows.addAll(rows);
	}

	public void setColors(ThemeStyle style) {
		if (style != null) {
			this.colors[0] = style.highlightColor;
			this.colors[1] = style.textColor;
			this.colors[2] = style.hintColor;
			this.colors[3] = style.iconColor;
		}
		// Index 4 is the colour of the selected row and is only set here.
		this.colors[4] = Color.RED;
	}

	public void draw(Canvas canvas) {
		if (this.items != null) {
			for (ContentItem item : this.items) {
				item.draw(canvas);
			}
		}
	}

	/**
	 * Computes a bounds position arithmetically instead of searching: (openCode minus the first
	 * row's issue) times step, plus position. With first issue 100, openCode 103, extended false
	 * and position 2, the result is 26. This relies on consecutive issue numbers; a negative
	 * result returns -1, and bounds, when given, receives that cell's rectangle.
	 */
	public int findIndex(String openCode, int position, RectF bounds) {
		if (this.rows == null || this.rows.size() == 0)
			return -1;

		String firstOpenCode = this.rows.get(0).issue;
		int rowStartValue = Integer.parseInt(firstOpenCode);
		int activeRowIndex = Integer.parseInt(openCode) - rowStartValue;
		int step = 8;
		if (this.extended)
			step = 9;
		activeRowIndex *= step;
		activeRowIndex += position;
		if (activeRowIndex < 0)
			return -1;

		if (bounds != null) {
			bounds.left = this.itemBounds.get(activeRowIndex).left;
			bounds.top = this.itemBounds.get(activeRowIndex).top;
			bounds.right = this.itemBounds.get(activeRowIndex).right;
			bounds.bottom = this.itemBounds.get(activeRowIndex).bottom;
		}

		return activeRowIndex;
	}

	public int hitTest(float x, float y, RectF bounds) {
		// Walks the rows by step, and tests only the first rectangle of each row against y, with
		// top exclusive and bottom inclusive. Within the matching row it scans up to step cells
		// for x in the same way. A y inside a row with an x in no cell, such as the b6 to b7 gap,
		// returns -1 without checking later rows.
		if (this.itemBounds == null || this.itemBounds.size() <= 0)
			return -1;

		int start = 0;
		int step = 8;

		if (this.extended)
			step = 9;

		int max = this.itemBounds.size();

		do {
			RectF rowBounds = this.itemBounds.get(start);
			if (rowBounds.top < y && rowBounds.bottom >= y) {
				int offset = 0;
				do {
					RectF rect = this.itemBounds.get(start + offset);

					if (rect.left < x && rect.right >= x) {
						if (bounds != null) {
							bounds.left = rect.left;
							bounds.right = rect.right;
							bounds.top = rect.top;
							bounds.bottom = rect.bottom;
						}
						return start + offset;
					}

					if (++offset >= step)
						break;
				} while (start + offset < max);

				return -1;

			} else {
				start += step;
			}
		} while (start < max);

		return -1;
	}

	public void deselect(int index) {
		// index is a bounds position from hitTest or findIndex, mapped here to its items index;
		// both selection fields are reset.
		index = this.itemIndexes.get(index);
		this.items.get(index).selected = false;
		this.items.get(index).selectedType = ContentItem.NONE;
	}

	public void clearSelection() {
		// Clears only the selected flag; selectedType values are left as they are.
		if (this.items == null)
			return;

		for (ContentItem item : this.items)
			item.selected = false;
	}

	public void select(int index, int selectedType) {
		// Uses the same mapping as deselect; the selectedType then decides the colour in
		// ContentItem.draw.
		index = this.itemIndexes.get(index);
		this.items.get(index).selected = true;
		this.items.get(index).selectedType = selectedType;
	}
}
