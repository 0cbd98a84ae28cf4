package com.talvator.lottery.bean;

/**
 * The home card's summary of the newest regular (yungui) groups: its text and publish date.
 */
public class RegularSummary {
	public String summary;
	public String pubDate;
}
