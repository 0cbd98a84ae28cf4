/*
 * Stores a screen's width, height and density, and computes both aspect ratios once in the
 * constructor. parse and toJson convert to and from a JSON string with width, height and density
 * keys. toJson writes density as a string, and parse accepts it either as a number or as a numeric
 * string.
 */
package com.talvator.lottery.bean;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSize {

	private static final String KEY_WIDTH = "width";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_DENSITY = "density";

    public int width;
    public int height;
    public float density;

    private float heightPerWidth;
    private float widthPerHeight;
    
    public ScreenSize(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;

        // Multiplying by 1f forces float division, so width 1080 and height 1920 give 1.7777
        // rather than 1. The ratios are not recomputed if the public width or height fields change
        // later.
        heightPerWidth = height * 1f / width;
        widthPerHeight = width * 1f / height;
    }

    /**
     * 解析json字符串，获取结果
     *
     * @param json json格式的字符串
     * @return ScreenSize 对象
     */
    public static ScreenSize parse(String json) {
    	// Returns null when the text is not valid JSON or when width or height is missing, null or
    	// zero. A missing density becomes 0.
    	ScreenSize size = null;
    	try {
    		JSONObject obj = new JSONObject(json);
    		int width = 0;
    		if (!obj.isNull(KEY_WIDTH)) {
                width = obj.getInt(KEY_WIDTH);
            }
    		int height = 0;
    		if (!obj.isNull(KEY_HEIGHT)) {
                height = obj.getInt(KEY_HEIGHT);
            }
    		float density = 0;
    		if (!obj.isNull(KEY_DENSITY)) {
    		    // Going through toString accepts both a JSON number and the string written by
    		    // toJson; for example, "2.0" becomes 2.0f.
    		    density = Float.parseFloat(obj.get(KEY_DENSITY).toString());
            }
    		if (width != 0 && height != 0) {
                size = new ScreenSize(width, height, density);
            }
    	} catch (Exception e) {
    		e.toString();
    	}
    	return size;
    }

    /**
     * 获取高和宽的比值
     */
    public String formatHeightRatio() {
    	// The pattern "##0.0" keeps one decimal digit, so a ratio of 1.7777 formats as "1.8".
    	DecimalFormat format = new DecimalFormat("##0.0");
    	return format.format(heightPerWidth);
    }

    /**
     * 获取宽和高的比值
     */
    public String formatWidthRatio() {
    	DecimalFormat format = new DecimalFormat("##0.0");
    	return format.format(widthPerHeight);
    }
    
    /**
     * 输出json格式
     */
    public String toJson() {
		JSONObject obj = new JSONObject();
		String json;
		try {
			obj.put(KEY_WIDTH, width);
			obj.put(KEY_HEIGHT, height);
			// Written as a string, which parse reads back through Float.parseFloat.
			obj.put(KEY_DENSITY, String.valueOf(density));
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Falls back to an empty object if any put fails.
			json = "{}";
		}
		return json;
	}
}
