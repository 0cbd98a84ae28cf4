/*
 * Draws an outlined oval inside the shape's bounds with one stroke paint. Its colour and width are
 * the only saved state: toJson writes them, and restoreFromJson reads them back after the base
 * shape restores its own fields.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圆形画笔(描边)
 * 
 * 
 */
public class CircleStrokeSprit extends EditableShape {
	public static final String TYPE = "CircleStrokeSprit";
	private Paint strokePaint = null;

	public CircleStrokeSprit(int color, float penSize) {
		this.strokePaint = createPaint();
		this.strokePaint.setColor(color);
		this.strokePaint.setStrokeWidth(penSize);
	}

	private Paint createPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.SQUARE);
		return p;
	}

	@Override
	public void draw2(Canvas canvas) {
		// Skips drawing until bounds exist and a paint is present.
		if (canvas == null || this.bounds == null || this.strokePaint == null) {
			return;
		}

		canvas.drawOval(this.bounds, this.strokePaint);
	}

	@Override
	public void restoreFromJson(JSONObject json) {
		super.restoreFromJson(json);
		try {
			// Missing keys default to "0", which gives colour 0 and a stroke width of zero.
			String sc = JsonUtil.getStringOrDefault(json, "color", "0");
			int color = Integer.valueOf(sc);
			sc = JsonUtil.getStringOrDefault(json, "penSize", "0");
			float ps = Float.valueOf(sc);
			setColor3(color);
			setPenSize(ps);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type",
					TYPE);
			json.put("color", "" + this.strokePaint.getColor());
			json.put("penSize", "" + this.strokePaint.getStrokeWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Creates the stroke paint on demand, so this setter works even if the paint was never built.
	 */
	public void setColor3(int color) {
		if (this.strokePaint == null) {
			this.strokePaint = createPaint();
		}
		this.strokePaint.setColor(color);
	}

	/**
	 * Same on-demand creation as setColor3; only the stroke width is changed here.
	 */
	public void setPenSize(float penSize) {
		if (this.strokePaint == null) {
			this.strokePaint = createPaint();
		}
		this.strokePaint.setStrokeWidth(penSize);
	}

}
