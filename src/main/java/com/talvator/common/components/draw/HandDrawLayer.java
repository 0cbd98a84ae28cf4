/*
 * Keeps a list of freehand strokes, draws them in insertion order, and saves or loads them through
 * AppPreferences as a JSON object with a "sprits" array, keyed by a path plus this layer's type
 * name. setValue loads, indexOf saves and size removes the last stroke. addSprit appends a stroke
 * and makes it current; removeLast and reset drop strokes and clear current when it goes.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.lottery.biz.AppPreferences;

public class HandDrawLayer extends DataSource {

	private static final String LAYER_TYPE = "HandDrawLayer";
	
	private ArrayList<DrawPathSprit> sprits;
	private DrawPathSprit current = null;
	
	public HandDrawLayer() {
		this.sprits = new ArrayList<DrawPathSprit>();
		this.reset();
	}
	
	@Override
	public String getValue() {
		return LAYER_TYPE;
	}

	@Override
	public void setValue(String data) {
		String jsonstr = AppPreferences.getHuaguiCache(data, LAYER_TYPE);
		JSONObject layerObj;
		try {
			// reset runs only after the cached string parses, so an unreadable cache leaves the
			// present strokes in place.
			layerObj = new JSONObject(jsonstr);
			this.reset();
			if (layerObj.has("sprits")) {
		    	JSONArray array = layerObj.getJSONArray("sprits");
		    	EditableShape sprite;
		    	for (int index=0;index<array.length();index++) {
		    		sprite = SpriteFactory.parseSprite(array.getJSONObject(index));
		    		if (sprite != null) {
		    			// Each parsed shape is cast to DrawPathSprit. Any other type throws, the
		    			// catch ends loading, and strokes added before it stay.
		    			this.sprits.add((DrawPathSprit) sprite);
		    		}
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int indexOf(String path) {
		JSONObject layerObj = new JSONObject();
		JSONArray sprits = new JSONArray();
		try {
			for (int index=0;index<this.sprits.size();index++) {
				sprits.put(this.sprits.get(index).toJson());
			}
			layerObj.put("sprits", sprits);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppPreferences.saveHuaguiCache(path, LAYER_TYPE, layerObj.toString());
		return 0;
	}

	@Override
	public int size() {
		this.removeLast();
		return 1;
	}

	public void draw(Canvas canvas) {
		for (DrawPathSprit sprit : this.sprits) {
			sprit.draw2(canvas);
		}
	}

	public void clearSelection() {
		this.current = null;
	}

	public DrawPathSprit getCurrent() {
		return this.current;
	}

	public void reset() {
		this.sprits.clear();
		this.current = null;
	}
	
	public void removeLast() {
		if (this.sprits.size() > 0) {
			// The comparison is by reference, so current is cleared only when the removed stroke
			// is that same object.
			if (this.sprits.remove(this.sprits.size()-1) == this.current) {
				this.current = null;
			}
		}
	}

	public DrawPathSprit addSprit(Paint paint) {
		DrawPathSprit drawPath = new DrawPathSprit();
		drawPath.paint = paint;
		if (this.sprits == null) {
			this.sprits = new ArrayList<DrawPathSprit>();
		}
		this.sprits.add(drawPath);
		this.current = drawPath;
		return this.current;
	}
	
}
