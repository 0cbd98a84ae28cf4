/*
 * Serializable option entry with a code, label, icon, flag and remark. isFlagged compares flag
 * with "1" and gives false for null.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

public class OptionItem implements Serializable {

	private static final long serialVersionUID = 2931529079659009017L;
	public String code;
	public String label;
	public String icon;
	public String flag;
	public String remark;
	
	// flag为"1"时返回true
	public boolean isFlagged(){
		if("1".equals(flag)){
			return true;
		}
		return false;
	}
}
