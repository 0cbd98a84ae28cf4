/*
 * Serializable holder for a chosen entry: its text, its index and the ImageSet it points to.
 * detail has no accessors.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

public class Selection implements Serializable{

	private static final long serialVersionUID = -7060210544600464483L;
	
	public String text;
	public int index;
	public ImageSet detail;
	public String getText() {
		return text;
	}
	public int getIndex() {
		return index;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
