/*
 * Holds one emoticon cell: its text code, drawable id, resource name and an optional bitmap.
 * FaceManager leaves every field unset for blank filler cells and sets only resId for the
 * backspace cell.
 */
package com.talvator.common.components.face;

import android.graphics.Bitmap;

public class FaceItem {
	private String code;
	private int resId;
	private Bitmap bitmap;
	private String resourceName;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getResourceName() {
		return resourceName;
	}

	public int getResId() {
		return resId;
	}

	public String getCode() {
		return code;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
