/*
 * Holds arc shapes built by addDownLine and addUpLine; each takes its colour and stroke width from
 * the given Paint and becomes current. setValue appends shapes parsed from the cached "sprits"
 * array, indexOf writes the list back under the same key, and size drops the last shape. relocate
 * snaps arc ends onto content items and recomputes each arc from its new points.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.lottery.biz.AppPreferences;

public class KinkedLineLayer extends DataSource {

	private ArrayList<EditableShape> sprits;
	private EditableShape current = null;
	
	private static final String TYPE_NAME = "KinkedLineLayer";
	
	private float sizeScale=2.5f;
	
	public KinkedLineLayer(int width, int height, float scale) {
		this.sprits = new ArrayList<EditableShape>();
		this.sizeScale *= scale;
		this.reset();
	}
	
	@Override
	public String getValue() {
		return TYPE_NAME;
	}

	@Override
	public void setValue(String data) {
		String jsonstr = AppPreferences.getHuaguiCache(data, TYPE_NAME);
		JSONObject layerObj;
		try {
			layerObj = new JSONObject(jsonstr);
	    	if (layerObj.has("sprits")) {
		    	JSONArray array = layerObj.getJSONArray("sprits");
		    	EditableShape sprite;
		    	for (int index=0;index<array.length();index++) {
		    		// Shapes go after any already held, since nothing here clears the list first.
		    		// A failure partway keeps the shapes parsed before it.
		    		sprite = SpriteFactory.parseSprite(array.getJSONObject(index));
		    		if (sprite != null) {
		    			this.sprits.add(sprite);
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
		AppPreferences.saveHuaguiCache(path, TYPE_NAME, layerObj.toString());
		return 0;
	}

	@Override
	public int size() {
		this.removeLast();
		return  1;
	}

	public void relocate(ContentLayer contentLayer,AutoShapeLayer autoShapeLayer) {
		// 重新定位线条的首尾坐标
		if (contentLayer != null && autoShapeLayer != null) {
			RectF rect = new RectF();
			PointF targetPoint;
			int index=-1;
			for (EditableShape sprit : this.sprits) {
				if (sprit.startPoint != null) {
					targetPoint = sprit.startPoint;
					index=contentLayer.hitTest(targetPoint.x, targetPoint.y, rect);
					if(index != -1 && autoShapeLayer.containsHit(index)) {
						// The start moves first, so the later setEndPoint call computes the arc
						// from the new start.
						sprit.setStartPoint((rect.right+rect.left)/2f, (rect.top+rect.bottom)/2f);
					}
				}
				if (sprit.endPoint != null) {
					targetPoint = sprit.endPoint;
					index=contentLayer.hitTest(targetPoint.x, targetPoint.y, rect);
					if(index != -1 && autoShapeLayer.containsHit(index)) {
						sprit.setEndPoint((rect.right+rect.left)/2f, (rect.top+rect.bottom)/2f);
					} else {
						// Without a snap, the end is set to its own position anyway, so
						// setEndPoint recomputes the centre, angles and bounds from a start that
						// may have moved above.
						sprit.setEndPoint(sprit.endPoint.x, sprit.endPoint.y);
					}
				}
			}
		}
	}
	
	public void draw(Canvas canvas) {
		for (EditableShape sprit : this.sprits) {
			sprit.draw2(canvas);
		}
	}

	public void clearSelection() {
		this.current = null;
	}

	public EditableShape getCurrent() {
		return this.current;
	}

	public void reset() {
		this.sprits.clear();
		this.current = null;
	}
	
	public void removeLast() {
		if (this.sprits.size() > 0) {
			// current is cleared only when the removed shape is that same object.
			if (this.sprits.remove(this.sprits.size()-1) == this.current) {
				this.current = null;
			}
		}
	}

	public EditableShape addDownLine(Paint paint, int extraSpace) {
		KinkedLineDownSprit sprit = new KinkedLineDownSprit(paint.getColor(), paint.getStrokeWidth(), extraSpace);
		this.sprits.add(sprit);
		this.current = sprit;
		return this.current;
	}
	
	public EditableShape addUpLine(Paint paint, int extraSpace) {
		KinkedLineUpSprit sprit = new KinkedLineUpSprit(paint.getColor(), paint.getStrokeWidth(),extraSpace);
		this.sprits.add(sprit);
		this.current = sprit;
		return this.current;
	}

}
