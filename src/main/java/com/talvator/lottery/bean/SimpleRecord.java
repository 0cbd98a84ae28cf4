/*
 * Plain holder for a record's date, title and content, filled field by field.
 */
package com.talvator.lottery.bean;

public class SimpleRecord {
	public String date;
	public String title;
	public String content;
	
	public SimpleRecord(){
		
	}
}
