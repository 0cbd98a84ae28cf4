/*
 * Records a freehand stroke as a Path together with the numbers needed to rebuild it. setStart
 * moves to the first point, and each addCurve appends a quadratic segment and stores its control
 * and end points in four parallel lists. setEnd finishes with a straight line to the last point.
 * toJson writes the paint and these numbers as strings, and restoreFromJson replays the same calls
 * in the same order to rebuild the path. draw2 draws nothing while path or paint is null.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.talvator.common.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手绘 Path
 * 
 * 
 */
public class DrawPathSprit extends EditableShape {
	public static final String TYPE = "DrawPath";
	public Paint paint;
	public Path path = new Path();
	private float startX;
	private float startY;
	/**
	 * x1List and y1List hold the control points, and x2List and y2List the end points; each
	 * addCurve adds one entry to each, so all four keep equal length.
	 */
	private ArrayList<Float> x1List = new ArrayList<Float>();
	private ArrayList<Float> x2List = new ArrayList<Float>();
	private ArrayList<Float> y1List = new ArrayList<Float>();
	private ArrayList<Float> y2List = new ArrayList<Float>();
	private float endX;
	private float endY;

	/**
	 * Round joins and caps keep freehand strokes smooth at corners and at both ends.
	 */
	private Paint createPaint(int color, float penSize) {
		Paint p = new Paint();

		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setColor(color);
		p.setStrokeWidth(penSize);
		return p;
	}

	@Override
	public void draw2(Canvas canvas) {
		if (this.path == null || this.paint == null)
			return;

		canvas.drawPath(this.path, this.paint);
	}

	@Override
	public void restoreFromJson(JSONObject json) {
		// Nothing is cleared first, so calling this on a used instance appends to its existing
		// path and lists.
		try {
			String sc = JsonUtil.getStringOrDefault(json, "color", "0");
			int color = Integer.valueOf(sc);
			sc = JsonUtil.getStringOrDefault(json, "penSize", "0");
			float ps = Float.valueOf(sc);
			this.paint = createPaint(color, ps);

			sc = JsonUtil.getStringOrDefault(json, "startX", "0");
			float sx = Float.valueOf(sc);

			sc = JsonUtil.getStringOrDefault(json, "startY", "0");
			float sy = Float.valueOf(sc);

			sc = JsonUtil.getStringOrDefault(json, "endX", "0");
			float ex = Float.valueOf(sc);

			sc = JsonUtil.getStringOrDefault(json, "endY", "0");
			float ey = Float.valueOf(sc);

			ArrayList<Float> x1list = new ArrayList<Float>();
			ArrayList<Float> x2list = new ArrayList<Float>();
			ArrayList<Float> y1list = new ArrayList<Float>();
			ArrayList<Float> y2list = new ArrayList<Float>();

			// Each list is optional. The curves are replayed x1list.size() times, so a shorter y1,
			// x2 or y2 list throws IndexOutOfBoundsException. The catch prints it, and the path
			// keeps the segments already added but gets no final line.
			if (json.has("x1list")) {
				JSONArray x1array = json.getJSONArray("x1list");
				for (int i = 0, size = x1array.length(); i < size; ++i) {
					float f = Float.valueOf(x1array.getString(i));
					x1list.add(f);
				}
			}
			if (json.has("x2list")) {
				JSONArray x2array = json.getJSONArray("x2list");
				for (int i = 0, size = x2array.length(); i < size; ++i) {
					float f = Float.valueOf(x2array.getString(i));
					x2list.add(f);
				}
			}
			if (json.has("y1list")) {
				JSONArray y1array = json.getJSONArray("y1list");
				for (int i = 0, size = y1array.length(); i < size; ++i) {
					float f = Float.valueOf(y1array.getString(i));
					y1list.add(f);
				}
			}
			if (json.has("y2list")) {
				JSONArray y2array = json.getJSONArray("y2list");
				for (int i = 0, size = y2array.length(); i < size; ++i) {
					float f = Float.valueOf(y2array.getString(i));
					y2list.add(f);
				}
			}
			// The order must match recording: moveTo first, then the curves, then the final
			// lineTo.
			this.setStart(sx, sy);
			for (int i = 0, size = x1list.size(); i < size; ++i) {
				this.addCurve(x1list.get(i), y1list.get(i), x2list.get(i),
						y2list.get(i));
			}
			this.setEnd(ex, ey);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public JSONObject toJson() {
		// Starts from a new object rather than super.toJson(), so only these fields are saved. If
		// paint is null, the NullPointerException is caught and the result holds just the type.
		JSONObject json = new JSONObject();
		try {
			json.put("type", TYPE);
			json.put("color", "" + this.paint.getColor());
			json.put("penSize", "" + this.paint.getStrokeWidth());
			json.put("startX", "" + this.startX);
			json.put("startY", "" + this.startY);
			json.put("endX", "" + this.endX);
			json.put("endY", "" + this.endY);

			JSONArray x1array = new JSONArray();
			JSONArray y1array = new JSONArray();
			JSONArray x2array = new JSONArray();
			JSONArray y2array = new JSONArray();

			for (float f : this.x1List) {
				// Each float is stored in its string form and read back with Float.valueOf.
				x1array.put("" + f);
			}
			for (float f : this.x2List) {
				x2array.put("" + f);
			}
			for (float f : this.y1List) {
				y1array.put("" + f);
			}
			for (float f : this.y2List) {
				y2array.put("" + f);
			}
			json.put("x1list", x1array);
			json.put("x2list", x2array);
			json.put("y1list", y1array);
			json.put("y2list", y2array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 设置起始点坐标
	 */
	public void setStart(float x, float y) {
		// Must be called before addCurve or setEnd; otherwise the path starts from (0, 0).
		this.startX = x;
		this.startY = y;
		this.path.moveTo(x, y);
	}

	/**
	 * 设置结束点坐标
	 */
	public void setEnd(float x, float y) {
		// Adds a straight segment from the last curve's end, or from the start point when there
		// are no curves, to (x, y).
		this.path.lineTo(x, y);
		this.endX = x;
		this.endY = y;

	}

	/**
	 * 添加一段二次曲线(控制点 x1,y1,终点 x2,y2)
	 */
	public void addCurve(float x1, float y1, float x2, float y2) {
		// Stores the points before drawing so that toJson can replay the same segment; for
		// example, addCurve(10, 20, 30, 40) bends toward (10, 20) and ends at (30, 40).
		this.x1List.add(x1);
		this.x2List.add(x2);
		this.y1List.add(y1);
		this.y2List.add(y2);
		this.path.quadTo(x1, y1, x2, y2);
	}

}
