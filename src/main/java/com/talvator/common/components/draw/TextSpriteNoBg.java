/*
 * Draws a sprite's text lines with no background box, wrapping each line to the bounds width and
 * stacking rows downward from the top padding; drawText also adds a frame and corner circle while
 * the sprite is being edited. textPaint carries the text colour. measurePaint stays white with
 * fake bold and only measures, so the wrapping and row heights follow the bolder width. setColor6
 * recolours the paints, and toJson and restoreFromJson carry that colour through the
 * "mPaint.color" key as a decimal string.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONObject;

public class TextSpriteNoBg extends TextSprit {
	private Paint measurePaint = null;
	private final int defaultColor = 0xFFFFFFFF;
	public static final String TYPE_NAME = "TextSpritNoBg";

	@Override
	public void setColor6(int color) {
		// textPaint is created here when missing, so a colour can be set before any drawing paint
		// exists.
		if (textPaint == null){
			textPaint = newPaint();
		}
		textPaint.setColor(color);
		// An existing measurePaint keeps its white colour, since it only measures and never draws.
		if(measurePaint == null){
			measurePaint = newPaint();
			measurePaint.setColor(0xFFFFFFFF);
			measurePaint.setFlags(Paint.ANTI_ALIAS_FLAG| Paint.FAKE_BOLD_TEXT_FLAG);
		}
		// fillPaint and tipsPaint take the colour only if they already exist; neither is created
		// here.
		if(fillPaint != null) {
			fillPaint.setColor(color);
		}
		if(tipsPaint != null) {
			tipsPaint.setColor(color);
		}
	}

	private Paint newPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		return paint;
	}

	public TextSpriteNoBg(int size, float textScale){
		super(size, textScale);
		textPaint.setColor(defaultColor);
		measurePaint = newPaint();
		measurePaint.setColor(0xFFFFFFFF);
		measurePaint.setFlags(Paint.ANTI_ALIAS_FLAG| Paint.FAKE_BOLD_TEXT_FLAG);
	}

	@Override
	public void drawText(Canvas canvas){
		if(canvas==null || this.bounds==null || textPaint==null){
			return;
		}

			float startX;
			// startX is the running vertical position: it starts at the top of bounds plus
			// topBottomPadding and grows by each drawn row's height plus lineSpacing.
			startX = this.bounds.top + topBottomPadding;
			textPaint.setTextSize(this.textSize);
			measurePaint.setTextSize(this.textSize);
			// each line is wrapped: the longest prefix that fits the bounds width is drawn, then the rest
			for(int i = 0; i<lines.length; i++) {
				int startPos = 0;   //start index of this term
				for (; ; ) {
					int count = lines[i].length();
					// An empty line draws nothing but still advances by descent minus ascent, each
					// truncated to int, plus lineSpacing, so blank rows keep their space.
					if(count==0) {
						startX+=(int)textPaint.descent() - (int)textPaint.ascent()  + lineSpacing;
						break;
					}
					// Shrinks count from the end of the line until the characters from startPos to
					// count fit the bounds width less 6 pixels. Example: if a 10-character line
					// fits only 6, characters 0 to 6 are drawn, then the next pass starts at 6
					// with count back at 10.
					do {
						textPaint.getTextBounds(lines[i], startPos, count, textBounds);
						// This second call overwrites textBounds, so the fit test and the row
						// height use measurePaint's fake-bold measurement.
						measurePaint.getTextBounds(lines[i], startPos, count, textBounds);
						if ((textBounds.right - textBounds.left) <= (bounds.right - bounds.left - 6)) {
							// The baseline is the row top plus half the measured height plus the
							// font's bottom metric.
							canvas.drawText(lines[i], startPos, count, bounds.left,
									startX + ((textBounds.bottom - textBounds.top)/2) + textPaint.getFontMetrics().bottom, textPaint);
							startX += textBounds.bottom - textBounds.top  + lineSpacing;
							break;
						}
					} while (--count > startPos);
					// Stops once the rest of the line has been drawn, or when not even one
					// character fits; in that case the rest of the line stays undrawn and no row
					// is advanced.
					if(count==startPos||(count>=lines[i].length())){
						break;
					}
					startPos = count;
				}
			}
			// While editing, a frame is drawn padding pixels outside bounds with tipsPaint, and a
			// circle of radius sits at its bottom-right corner with fillPaint.
			if (this.isEditing()) {
				canvas.drawRect(this.bounds.left-padding, this.bounds.top-padding, this.bounds.right+padding, this.bounds.bottom+padding, tipsPaint);
				canvas.drawCircle(this.bounds.right+padding, this.bounds.bottom+padding, this.radius, fillPaint);
			}
	}

	/**
	 * Lays out the same wrapped rows as drawText but never draws the editing frame or circle.
	 */
	@Override
	public void draw2(Canvas canvas) {
		if (canvas == null || this.bounds == null || textPaint == null) {
			return;
		}

		float startX = this.bounds.top + topBottomPadding;
		textPaint.setTextSize(this.textSize);
		measurePaint.setTextSize(this.textSize);
		// each line is wrapped: the longest prefix that fits the bounds width is drawn, then the rest
		for(int i = 0; i<lines.length; i++){
			int startPos = 0;   //start index of this term
			for(;;){
				int count = lines[i].length();
				if(count==0){
					startX+=(int)textPaint.descent() - (int)textPaint.ascent()  + lineSpacing;
					break;
				}
				do {
					textPaint.getTextBounds(lines[i], startPos, count, textBounds);
					measurePaint.getTextBounds(lines[i], startPos, count, textBounds);
					if((textBounds.right - textBounds.left) <= (bounds.right - bounds.left - 6)) {
						canvas.drawText(lines[i], startPos, count, bounds.left,
								startX + ((textBounds.bottom - textBounds.top)/2) + textPaint.getFontMetrics().bottom, textPaint);
						startX += textBounds.bottom - textBounds.top  + lineSpacing;
						break;
					}
				} while (--count > startPos);
				if(count==startPos||(count>=lines[i].length())){
					break;
				}
				startPos = count;
			}

		}
	}

	@Override
	public void restoreFromJson(JSONObject json){
		super.restoreFromJson(json);
		try {
			// Integer.valueOf parses the signed decimal string written by toJson. A missing key
			// gives 0, and a non-number is caught and printed, leaving the paints' colours as they
			// were.
			this.setColor6(Integer.valueOf(JsonUtil.getStringOrDefault(json, "mPaint.color", "0")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject toJson(){
		JSONObject json = super.toJson();
		try {
			json.put("type", "TextSpritNoBg");
			// The colour is stored as a signed decimal string, so opaque white 0xFFFFFFFF is
			// written as "-1" and parses back to the same int.
			json.put("mPaint.color", "" + textPaint.getColor());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
