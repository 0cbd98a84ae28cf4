/*
 * Serializable group with a code, title and kind, holding its OptionItem entries in an initially
 * empty list.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBean  implements Serializable {
	private static final long serialVersionUID = 7028398616248083460L;
	public String code; 
	public String title; 
	public String kind; 
	public ArrayList<OptionItem> items = new ArrayList<OptionItem>();
	
}
