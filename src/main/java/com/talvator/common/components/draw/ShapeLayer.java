/*
 * Holds an ordered list of shapes drawn in insertion order, with the most recently added shape
 * kept as the selection. Each add method builds a shape from a Paint's color and stroke width,
 * appends it and returns it; size() removes the last shape as a one-step undo. indexOf(key) saves
 * the list as JSON through AppPreferences, and setValue(key) appends shapes parsed from that JSON.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.lottery.biz.AppPreferences;

public class ShapeLayer extends DataSource {

	/**
	 * Returned by getValue and used as the second part of the cache key.
	 */
	private static final String TYPE_NAME = "ShapeLayer";

	private EditableShape selectedSprite = null;

	/**
	 * List order is drawing order, so later shapes appear on top.
	 */
	private ArrayList<EditableShape> sprites = new ArrayList<EditableShape>();

	private float strokeWidth = 2.5f;
	private float scale;

	/**
	 * width and height are not kept; scale is passed on to the filled shapes.
	 */
	public ShapeLayer(int width, int height, float scale) {
		this.scale = scale;
		this.strokeWidth = this.strokeWidth * scale;
		clear();
	}

	@Override
	public String getValue() {
		return ShapeLayer.TYPE_NAME;
	}

	/**
	 * Appends to the current list without clearing it; each array item is a shape's own JSON,
	 * passed directly to SpriteFactory, and unknown types are skipped.
	 */
	@Override
	public void setValue(String value) {
		String json = AppPreferences.getHuaguiCache(value, ShapeLayer.TYPE_NAME);
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("sprits")) {
				JSONArray array = obj.getJSONArray("sprits");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					EditableShape sprite = SpriteFactory.parseSprite(item);
					if (sprite != null) {
						sprites.add(sprite);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An exception while building leaves the object without "sprits", and that object is still
	 * saved; 0 is returned in every case.
	 */
	@Override
	public int indexOf(String value) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < sprites.size(); i++) {
				array.put(sprites.get(i).toJson());
			}
			obj.put("sprits", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppPreferences.saveHuaguiCache(value, ShapeLayer.TYPE_NAME, obj.toString());
		return 0;
	}

	/**
	 * Removes the newest shape and returns 1, even when the list was empty.
	 */
	@Override
	public int size() {
		removeLast();
		return 1;
	}

	/**
	 * Only non-null shapes are ever appended, so no null check is made before drawing.
	 */
	public void drawAll(Canvas c) {
		for (EditableShape sprite : sprites) {
			sprite.draw2(c);
		}
	}

	public void clearSelection() {
		this.selectedSprite = null;
	}

	public EditableShape getSelection() {
		return this.selectedSprite;
	}

	public void clear() {
		sprites.clear();
		this.selectedSprite = null;
	}

	/**
	 * An empty list is left alone; removing the selected shape also clears the selection.
	 */
	public void removeLast() {
		if (sprites.size() > 0) {
			if (sprites.remove(sprites.size() - 1) == this.selectedSprite) {
				this.selectedSprite = null;
			}
		}
	}

	/**
	 * Each add method makes the new shape the selection and returns it to the caller.
	 */
	public EditableShape addCircleStroke(Paint paint) {
		CircleStrokeSprit s1 = new CircleStrokeSprit(paint.getColor(), paint.getStrokeWidth());
		sprites.add(s1);
		this.selectedSprite = s1;
		return s1;
	}

	public EditableShape addCircleFill(Paint paint) {
		CircleFillSprit s1 = new CircleFillSprit(paint.getColor(), paint.getStrokeWidth(), scale);
		sprites.add(s1);
		this.selectedSprite = s1;
		return s1;
	}

	public EditableShape addRectStroke(Paint paint) {
		RectStrokeSprite s1 = new RectStrokeSprite(paint.getColor(), paint.getStrokeWidth());
		sprites.add(s1);
		this.selectedSprite = s1;
		return s1;
	}

	public EditableShape addRectFill(Paint paint) {
		RectFillSprite s1 = new RectFillSprite(paint.getColor(), paint.getStrokeWidth(), scale);
		sprites.add(s1);
		this.selectedSprite = s1;
		return s1;
	}
}
