/*
 * Serializable plain holder for a title, subtitle, icon URL and key.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

public class SimpleItem implements Serializable{
	public String title;
	public String subtitle;
	public String iconUrl;
	public String key;
}
