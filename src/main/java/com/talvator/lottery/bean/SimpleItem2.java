package com.talvator.lottery.bean;

/**
 * Activity id, gift id and name. The fields stay null until a caller assigns them.
 */
public class SimpleItem2 {
	/** 活动ID */
	public String tid;
	/** 礼品ID */
	public String pid;
	/** 礼品名称 */
	public String name;
}
