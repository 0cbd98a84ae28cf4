/*
 * Draws a filled circle shape with a drop shadow and a white ring. draw2 paints three ovals from
 * the shared bounds: the shadow shifted down by offset, then the ring on the exact bounds, then
 * the fill colour inset by offset on every side so that the ring shows as a border. Colour, pen
 * size and scale are saved by toJson and read back by restoreFromJson as string fields. The
 * setters rebuild all three paints on demand when the fill paint is missing.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圆形画笔(填充)
 * 
 * 
 */
public class CircleFillSprit extends EditableShape {
	public static final String TYPE = "CircleFillSprit";
	final private int ringColor = Color.WHITE;
	final private int shadowColor = 0x80808080;
	private Paint fillPaint = null;
	private Paint ringPaint = null;
	private Paint shadowPaint = null;
	/**
	 * Used both as the inset of the fill and as the downward shift of the shadow, in pixels.
	 */
	private int offset = 3;
	private float scale = 1.0f;

	public CircleFillSprit(int color, float penSize, float scale) {
		this.fillPaint = createPaint();
		this.fillPaint.setColor(color);
		this.fillPaint.setStrokeWidth(penSize);

		this.ringPaint = createPaint();
		this.ringPaint.setColor(this.ringColor);
		this.ringPaint.setStrokeWidth(penSize);

		this.scale = scale;
		// Scales the default offset, and the int cast truncates: 3 at scale 2 gives 6, and 3 at
		// scale 1.5 gives 4.
		this.offset = (int) (offset * scale);
		this.shadowPaint = createPaint();
		this.shadowPaint.setColor(shadowColor);
		this.shadowPaint.setStrokeWidth(penSize);

	}

	private Paint createPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.SQUARE);
		return p;
	}

	@Override
	public void draw2(Canvas canvas) {
		// Bounds come from the base shape and may still be unset, so nothing is drawn then.
		if (canvas == null || this.bounds == null || this.fillPaint == null) {
			return;
		}

		RectF fillRect = new RectF(this.bounds);
		fillRect.left += offset;
		fillRect.right -= offset;
		fillRect.top += offset;
		fillRect.bottom -= offset;

		RectF shadowRect = new RectF(this.bounds);
		shadowRect.top += offset;
		shadowRect.bottom += offset;

		// The order matters: shadow first, ring over it, fill last, so the fill covers the ring's
		// centre and leaves a ring offset pixels wide.
		canvas.drawOval(shadowRect, this.shadowPaint);
		canvas.drawOval(this.bounds, this.ringPaint);
		canvas.drawOval(fillRect, this.fillPaint);
	}

	@Override
	public void restoreFromJson(JSONObject json) {
		super.restoreFromJson(json);
		
		try {
			// Missing keys default to "0", which gives colour 0 and pen size 0; a non-numeric
			// string throws NumberFormatException, which this JSONException catch does not handle.
			String sc = JsonUtil.getStringOrDefault(json, "color", "0");
			int color = Integer.valueOf(sc);
			sc = JsonUtil.getStringOrDefault(json, "penSize", "0");
			float ps = Float.valueOf(sc);
			sc = JsonUtil.getStringOrDefault(json, "mScale", "0");
			scale = Float.valueOf(sc);
			// Scales whatever offset currently holds, in the same way as the constructor.
			this.offset = (int) (offset * scale);
			setColor2(color);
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
			json.put("color", "" + this.fillPaint.getColor());
			json.put("penSize", "" + this.fillPaint.getStrokeWidth());
			json.put("mScale", "" + this.scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Only the fill colour changes; the ring and the shadow keep their fixed colours.
	 */
	public void setColor2(int color) {
		if (this.fillPaint == null) {
			this.fillPaint = createPaint();
			this.ringPaint = createPaint();
			this.ringPaint.setColor(this.ringColor);
			this.shadowPaint = createPaint();
			this.shadowPaint.setColor(shadowColor);
		}
		this.fillPaint.setColor(color);
	}

	/**
	 * The pen size goes to the fill paint on every call, but to the ring and shadow paints only
	 * when they are being recreated.
	 */
	public void setPenSize(float penSize) {
		if (this.fillPaint == null) {
			this.fillPaint = createPaint();
			this.ringPaint = createPaint();
			this.ringPaint.setColor(this.ringColor);
			this.ringPaint.setStrokeWidth(penSize);
			this.shadowPaint = createPaint();
			this.shadowPaint.setColor(shadowColor);
			this.shadowPaint.setStrokeWidth(penSize);
		}
		this.fillPaint.setStrokeWidth(penSize);
	}

}
