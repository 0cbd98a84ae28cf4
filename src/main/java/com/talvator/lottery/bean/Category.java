/*
 * Holder for a code and title with LabelInfo lists grouped under string keys.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class Category {
	public String code;
	public String title;
	
	public HashMap<String, ArrayList<LabelInfo>> groups = new HashMap<String, ArrayList<LabelInfo>>();
}
