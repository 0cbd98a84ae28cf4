/*
 * Pairs an image URL with its etag, plus a selection flag and an optional size string. toJson
 * writes only url and etag, so selected and size are not kept in that string.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageRef implements Serializable {
	private static final long serialVersionUID = 1620401106317997390L;
	public String url;
	public String etag;
    public boolean selected = false;
    /** The picture's size as "widthxheight" when the server gives one; UI use only. */
    public String size;

	public ImageRef(String url, String etag) {
    	this.url = url;
    	this.etag = etag;
    }

    public ImageRef() {}

    public String toJson() {
		JSONObject json = new JSONObject();
    	try {
			json.put("url", this.url);
			json.put("etag", this.etag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
