/*
 * Draws a filled rectangle in three passes over the bounds inherited from EditableShape: a shadow
 * copy shifted right and down by inset, a white rectangle over the full bounds, and the color
 * rectangle shrunk by inset on every side, which leaves a white border over a shadow. inset starts
 * at 3 and is multiplied by scale and truncated to int. toJson and restoreFromJson carry the fill
 * color, stroke width and scale so SpriteFactory can rebuild the shape.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class RectFillSprite extends EditableShape {
	public static final String TYPE_NAME = "RectFillSprit";
	private Paint fillPaint = null;
	private final int WHITE = 0xffffffff;
	private Paint borderPaint = null;
	private Paint shadowPaint = null;
	private final int SHADOW_COLOR = 0x80808080;
	/**
	 * Pixel offset for the shadow and the border; e.g. scale 1.5 gives (int) 4.5 = 4.
	 */
	private int inset = 3;
	private float scale;

	/**
	 * All three paints share strokeWidth; with FILL style it does not change how the rectangles
	 * are drawn, but toJson saves it.
	 */
	public RectFillSprite(int color, float strokeWidth, float scale) {
		fillPaint = createPaint();
		fillPaint.setColor(color);
		fillPaint.setStrokeWidth(strokeWidth);

		borderPaint = createPaint();
		borderPaint.setColor(WHITE);
		borderPaint.setStrokeWidth(strokeWidth);

		this.scale = scale;
		this.inset = (int) (this.inset * scale);
		shadowPaint = createPaint();
		shadowPaint.setColor(SHADOW_COLOR);
		shadowPaint.setStrokeWidth(strokeWidth);
	}

	private Paint createPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setStrokeJoin(Join.ROUND);
		p.setStrokeCap(Cap.SQUARE);
		return p;
	}

	@Override
	public void draw2(Canvas canvas) {
		if (canvas == null)
			return;

		// Order matters: each later pass covers the earlier ones, so the white and color
		// rectangles sit on top of the shadow.
		if (this.bounds != null && this.fillPaint != null) {
			{
				// 绘制底边
				RectF shadow = new RectF(this.bounds);
				// Moving all four edges by the same amount keeps the size and only offsets the
				// copy.
				shadow.top = shadow.top + this.inset;
				shadow.bottom = shadow.bottom + this.inset;
				shadow.left = shadow.left + this.inset;
				shadow.right = shadow.right + this.inset;
				canvas.drawRect(shadow, this.shadowPaint);
			}

			{
				// 绘制边框
				canvas.drawRect(this.bounds, this.borderPaint);
			}

			{
				// 绘制填容区
				RectF inner = new RectF(this.bounds);
				// Shrinking each side by inset makes the white border inset wide, e.g. a 40-wide
				// bounds with inset 3 gives a 34-wide fill.
				inner.left = inner.left + this.inset;
				inner.right = inner.right - this.inset;
				inner.top = inner.top + this.inset;
				inner.bottom = inner.bottom - this.inset;
				canvas.drawRect(inner, this.fillPaint);
			}
		}
	}

	@Override
	public void restoreFromJson(JSONObject json) {
		super.restoreFromJson(json);
		try {
			int color = Integer.valueOf(JsonUtil.getStringOrDefault(json, "color", "0"));
			float penSize = Float.valueOf(JsonUtil.getStringOrDefault(json, "penSize", "0"));

			// A missing mScale counts as 1, so inset stays unchanged.
			scale = Float.valueOf(JsonUtil.getStringOrDefault(json, "mScale", ""+1));
			// Multiplies the current inset, which is 3 when SpriteFactory builds the shape with
			// scale 1; mScale 2 then gives 6.
			this.inset = (int) (this.inset * scale);

			setColor4(color);
			setPenSize(penSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type", RectFillSprite.TYPE_NAME);
			// Color and width come from the fill paint and are written as strings, which
			// restoreFromJson parses back.
			json.put("color", "" + this.fillPaint.getColor());
			json.put("penSize", "" + this.fillPaint.getStrokeWidth());
			json.put("mScale", ""+scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Creates all three paints when missing, with border and shadow keeping their fixed colors;
	 * only the fill color follows the argument.
	 */
	public void setColor4(int color) {
		if (this.fillPaint == null) {
			this.fillPaint = createPaint();

			this.borderPaint = createPaint();
			this.borderPaint.setColor(WHITE);

			this.shadowPaint = createPaint();
			this.shadowPaint.setColor(SHADOW_COLOR);
		}
		this.fillPaint.setColor(color);
	}

	/**
	 * When the paints already exist only the fill width changes; in the creation branch the border
	 * and shadow also get the size.
	 */
	public void setPenSize(float size) {
		if (this.fillPaint == null) {
			this.fillPaint = createPaint();

			this.borderPaint = createPaint();
			this.borderPaint.setColor(WHITE);
			this.borderPaint.setStrokeWidth(size);

			this.shadowPaint = createPaint();
			this.shadowPaint.setColor(SHADOW_COLOR);
			this.shadowPaint.setStrokeWidth(size);
		}
		this.fillPaint.setStrokeWidth(size);
	}
}
