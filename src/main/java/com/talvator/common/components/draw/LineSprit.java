/*
 * Draws one straight stroke from startPoint to endPoint with its paint. It saves and restores the
 * paint's colour and width as JSON on top of the base shape data.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class LineSprit extends EditableShape {

	public static final String TYPE_NAME = "LineSprit";
	public Paint paint;
	public Path path;

	public LineSprit(Paint paint) {
		// Keeps the caller's Paint object itself, so later changes to it show in this line until
		// restoreFromJson swaps in a new one.
		this.paint = paint;
		this.path = new Path();
	}

	private Paint createPaint(int color, float penSize) {
		Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penSize);
        paint.setColor(color);
		return paint;
	}
	
	@Override
	public void draw2(Canvas canvas) {
		if (canvas != null && this.endPoint != null && this.startPoint != null && this.paint != null) {
			// The path is rebuilt on every draw, so moving either point needs no other update.
			// Nothing is drawn until both points exist.
			this.path.reset();
			this.path.moveTo(this.startPoint.x, this.startPoint.y);
			this.path.lineTo(this.endPoint.x, this.endPoint.y);
			canvas.drawPath(this.path, this.paint);
		}
	}

	@Override
	public void restoreFromJson(JSONObject object) {
		super.restoreFromJson(object);
		try {
			// A bad colour or penSize string ends the try before the paint is replaced.
			int color = Integer.valueOf(JsonUtil.getStringOrDefault(object, "color", "0"));
			Paint paint = this.createPaint(color, Float.valueOf(JsonUtil.getStringOrDefault(object, "penSize", "0")));
			this.paint = paint;
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject obj = super.toJson();
		try {
			obj.put("type", LineSprit.TYPE_NAME);
			obj.put("color", paint.getColor()+"");
			obj.put("penSize", paint.getStrokeWidth()+"");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
}
