/*
 * Plain holder of a share's title, subtitle, link, image URL and description.
 */
package com.talvator.lottery.bean;

public class ShareInfo {
	public String title;
	public String subtitle;
	public String url;
	public String imageUrl;
	public String desc;
}
