/*
 * Serializable group of images with display texts and a selection flag. Besides the images list it
 * keeps separate first and second references. The three-argument constructor builds these from the
 * given refs.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageSet implements Serializable{

	private static final long serialVersionUID = -7060210544600464481L;

		public static int iconResId = 2131232134;
		
	
	public String title;
	public String detail;
	public String cover;
	public String subtitle;

	
	public String label;
	public String key;
	public String date;
	public String tag;
	/** "1" when the category is for members only. */
	public String isVip = "0";
	
	public boolean selected = false;
	public ImageRef first;
	public ImageRef second;
	public ArrayList<ImageRef> images = new ArrayList<ImageRef>();
	public String total="0";

	public ImageSet(){
		
	}
	
	/**
	 * The label argument is stored in key, not in label. A null ref becomes an empty ImageRef. A
	 * non-null ref is rebuilt from its url and etag. images receives the passed second object
	 * itself, and only when second is non-null.
	 */
	public ImageSet(String label, ImageRef first, ImageRef second){
		this.key = label;
		if(first!=null){
			this.first= new ImageRef(first.url, first.etag);
		}else{
			this.first = new ImageRef();
		}
		if(second!=null){
			this.second= new ImageRef(second.url, second.etag);
			images.add(second);
		}else{
			this.second = new ImageRef();
		}
	}
	
}
