/*
 * Holds straight line shapes made by addLine, which becomes current, and draws them in order while
 * skipping null entries. setValue appends shapes parsed from the cached "sprits" array, indexOf
 * saves the list under the same key through AppPreferences, and size removes the last shape.
 * relocate moves line ends that hit a content item accepted by autoShapeLayer onto that item's
 * centre.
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

public class LineAutoLayer extends DataSource {

	private ArrayList<EditableShape> sprits;
	private EditableShape current = null;
	
	private static final String TYPE_NAME = "LineAutoLayer";

	public LineAutoLayer(int width, int height, float scale) {
		this.sprits = new ArrayList<EditableShape>();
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
		    		// Parsed shapes are appended after any already held, because the list is not
		    		// cleared here. A thrown error stops the loop but keeps the earlier shapes.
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
						sprit.setStartPoint((rect.right+rect.left)/2f, (rect.top+rect.bottom)/2f);
					}
				}
				if (sprit.endPoint != null) {
					targetPoint = sprit.endPoint;
					index=contentLayer.hitTest(targetPoint.x, targetPoint.y, rect);
					if(index != -1 && autoShapeLayer.containsHit(index)) {
						// An unmatched end is left alone here. Shapes added by addLine are
						// LineSprit, which rebuilds its path from its points on each draw, so
						// nothing needs recomputing.
						sprit.setEndPoint((rect.right+rect.left)/2f, (rect.top+rect.bottom)/2f);
					}
				}
			}
		}
	}
	
	public void draw(Canvas canvas) {
		for (EditableShape sprit : this.sprits) {
			if (sprit!=null) {
				sprit.draw2(canvas);
			}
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
			if (this.sprits.remove(this.sprits.size()-1) == this.current) {
				this.current = null;
			}
		}
	}

	public EditableShape addLine(Paint paint){
		LineSprit sprit = new LineSprit(paint);
		this.sprits.add(sprit);
		this.current = sprit;
		return this.current;
	}
}
