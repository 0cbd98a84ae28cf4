/*
 * Draws the outline of its bounds with one anti-aliased STROKE paint whose color and width come
 * from the constructor or from JSON. toJson adds type, color and width as strings to the base
 * fields, and restoreFromJson reads them back, treating missing values as 0.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class RectStrokeSprite extends EditableShape {
	/**
	 * SpriteFactory compares the saved "type" with this string to choose this class.
	 */
	public static final String TYPE_NAME = "RectStrokeSprit";

	private Paint strokePaint = null;

	public RectStrokeSprite(int color, float strokeWidth) {
		this.strokePaint = createPaint();
		this.strokePaint.setColor(color);
		this.strokePaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * STROKE style draws only the outline, centred on the rectangle's edges.
	 */
	private Paint createPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.STROKE);
		p.setStrokeJoin(Join.ROUND);
		p.setStrokeCap(Cap.SQUARE);
		return p;
	}

	@Override
	public void draw2(Canvas canvas) {
		if (canvas == null)
			return;
		// Nothing is drawn until bounds are set.
		if (this.bounds != null && this.strokePaint != null) {
			canvas.drawRect(this.bounds, this.strokePaint);
		}
	}

	@Override
	public void restoreFromJson(JSONObject json) {
		super.restoreFromJson(json);
		try {
			// Missing values become 0, so a shape saved without a width restores with a zero
			// stroke width.
			int color = Integer.valueOf(JsonUtil.getStringOrDefault(json, "color", "0"));
			float penSize = Float.valueOf(JsonUtil.getStringOrDefault(json, "penSize", "0"));
			setColor5(color);
			setPenSize(penSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type", RectStrokeSprite.TYPE_NAME);
			json.put("color", "" + this.strokePaint.getColor());
			json.put("penSize", "" + this.strokePaint.getStrokeWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Creates the paint when missing, so restoring works even if the paint was never built.
	 */
	public void setColor5(int color) {
		if (this.strokePaint == null) {
			this.strokePaint = createPaint();
		}
		this.strokePaint.setColor(color);
	}

	public void setPenSize(float size) {
		if (this.strokePaint == null) {
			this.strokePaint = createPaint();
		}
		this.strokePaint.setStrokeWidth(size);
	}
}
