/*
 * Draws a circular arc joining a start and an end point. It is built like KinkedLineDownSprit, but
 * the centre choice, the auxiliary offsets and the angle rule run the opposite way. setEndPoint
 * solves the centre, then stores the bounding square, start angle and sweep used by draw2. It
 * reads startPoint without a null check, so the start must be set first. toJson and
 * restoreFromJson carry the paint, angles and offset.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class KinkedLineUpSprit extends EditableShape {

	public static final String TYPE_NAME = "KinkedLineUpSprit";
	
	private Paint paint=null;
	private float startAngle = 0f;
	private float sweepAngle = 0f;
	private float extraSpace = 0f;
	
	private final int pointCount = 2;
	
	public KinkedLineUpSprit(int color,float penSize,int extraSpace) {
		this.paint = this.createPaint(color, penSize);
		// Scales the caller's offset by 0.0625, so 32 becomes 2.
		this.extraSpace = extraSpace*0.0625f;
		this.bounds = new RectF();
		this.startAngle = 0f;
		this.sweepAngle = 0f;
	}
	
	private Paint createPaint(int color,float penSize) {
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
		if (canvas != null && this.bounds != null && this.paint != null) {
			canvas.drawArc(this.bounds, startAngle, sweepAngle, false, this.paint);
		}
	}

	@Override
	public void restoreFromJson(JSONObject object) {
		super.restoreFromJson(object);
		try {
			// All values are parsed before any field changes, so a bad entry leaves the paint and
			// angles as they were. extraSpace is saved already scaled and is assigned without
			// scaling again.
			int color = Integer.valueOf(JsonUtil.getStringOrDefault(object, "color", "0"));
			Paint paint = this.createPaint(color, Float.valueOf(JsonUtil.getStringOrDefault(object, "penSize", "0")));
			float startAngle = Float.valueOf(JsonUtil.getStringOrDefault(object, "startAngle", "0"));
			float sweepAngle = Float.valueOf(JsonUtil.getStringOrDefault(object, "sweepAngle", "0"));
			float extraSpace = Float.valueOf(JsonUtil.getStringOrDefault(object, "extraSpace", "0"));
			this.paint = paint;
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
			this.extraSpace = extraSpace;
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	@Override
	public void setEndPoint(float x, float y) {
		if (this.endPoint == null) {
			this.endPoint = new PointF();
		}
		this.endPoint.x = x;
		this.endPoint.y = y;
		// 由起点和终点求圆心(px,py)，再算出圆弧的起始角、扫过角和外接矩形
		float absx = Math.abs(this.startPoint.x-x);
		float absy = Math.abs(this.startPoint.y - y);
		float px = 0,py = 0;
		// When the gap is mostly horizontal and more than 2 vertically, px is the start's x if the
		// start is higher or level, else the end's x, and py comes from equal distances. Start
		// (0,0) and end (10,5) give px 0, py (100-0+25-0)/2/5 = 12.5 and radius 12.5.
		if (absx >= absy) {
			if (absy > 2) {
				if (this.startPoint.y > y) {
					px = x;	
				} else {
					px = this.startPoint.x;
				}
				py = ((x-px)*(x-px)-(this.startPoint.x-px)*(this.startPoint.x-px)+y*y-this.startPoint.y*this.startPoint.y)/2/(y-this.startPoint.y);
			} else {
				// 两点接近水平，借助偏移extraSpace的辅助点求圆心
				px = (this.startPoint.x + x)/2;
				// The circle passes through the end and an auxiliary point at the midpoint x,
				// extraSpace above the start (smaller y).
				float dy = this.startPoint.y-this.extraSpace;
				py = ((x-px)*(x-px)-(px-px)*(px-px)+y*y-dy*dy)/2/(y-dy);
			}
		} else {
			if (absx > 2) {
				if (this.startPoint.y > y) {
					py = this.startPoint.y;
				} else {
					py = y;
				}
				px = ((y-py)*(y-py)-(this.startPoint.y-py)*(this.startPoint.y-py)+x*x-this.startPoint.x*this.startPoint.x)/2/(x-this.startPoint.x);
			} else {
				// 两点接近竖直，借助偏移extraSpace的辅助点求圆心
				py = (this.startPoint.y + y)/2;
				float dx = 0;
				// The auxiliary x is taken from the left-hand point (the start on equal x). It is
				// moved left by extraSpace when that point is the lower one, otherwise right.
				if (this.startPoint.x <= x) {
					if (this.startPoint.y > y) {
						dx = this.startPoint.x-this.extraSpace;
					} else {
						dx = this.startPoint.x+this.extraSpace;
					}
				} else {
					if (y > this.startPoint.y){
						dx = x - this.extraSpace;
					} else {
						dx = x + this.extraSpace;
					}
				}
				px = ((y-py)*(y-py)-(py-py)*(py-py)+x*x-dx*dx)/2/(x-dx);
			}
		}
		float radius2 = (this.startPoint.x-px)*(this.startPoint.x-px)+(this.startPoint.y-py)*(this.startPoint.y-py);
		double radius = Math.sqrt(radius2);
		float tempx = 0,tempy=0;
		// The endpoint with the smaller x starts the arc. On equal x it is the one with the larger
		// y, with the start winning a tie.
		if (this.startPoint.x<this.endPoint.x) {
			tempx = this.startPoint.x;
			tempy = this.startPoint.y;
		} else if (this.startPoint.x==this.endPoint.x) {
			if (this.startPoint.y>=this.endPoint.y) {
				tempx = this.startPoint.x;
				tempy = this.startPoint.y;
			} else {
				tempx = this.endPoint.x;
				tempy = this.endPoint.y;
			}
		} else {
			tempx = this.endPoint.x;
			tempy = this.endPoint.y;
		}
		double d = (tempx-px)/radius;
		d = (d>1d?1d:d);
		d = Math.acos((d<-1?-1:d));
		d = Math.toDegrees(d);
		// acos gives 0 to 180. Any angle up to 90, or any point above the centre, becomes 360
		// minus itself. In the example the start (0,0) about centre (0,12.5) has cos 0, so 90
		// becomes 270.
		if ((d <= 90) || (tempy<py)) {
			d = 360-d;
		} 
		this.startAngle = (float)d;
		// The sweep is the angle between the radius vectors, 0 to 180 degrees. Here 93.75/156.25 =
		// 0.6 gives about 53.13, so the arc runs clockwise from 270 to the end at about 323.13.
		double ds = ((this.startPoint.x-px)*(this.endPoint.x-px) + (this.startPoint.y - py)*(this.endPoint.y-py))/radius2;
		ds = (ds>1?1:ds);
		ds =Math.acos((ds<-1d?-1d:ds));
		ds = Math.toDegrees(ds);
		this.sweepAngle = (float) ds;
		this.bounds.left = (float) (px-radius);
		this.bounds.right = (float)(px+radius);
		this.bounds.top = (float) (py-radius);
		this.bounds.bottom = (float)(py+radius);
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = super.toJson();
		try {
			obj.put("type", KinkedLineUpSprit.TYPE_NAME);
			obj.put("color", paint.getColor()+"");
			obj.put("penSize", paint.getStrokeWidth()+"");
			obj.put("startAngle", startAngle+"");
			obj.put("sweepAngle", sweepAngle);
			obj.put("extraSpace", extraSpace);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
