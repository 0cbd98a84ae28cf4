/*
 * Plain holder for a gift group; cards keeps the raw JSONArray without parsing it.
 */
package com.talvator.lottery.bean;

import org.json.JSONArray;

public class CardGroup {
    /** 活动Id */
    public String tid;
    /** 礼品Id */
    public String pid;
    /** 礼品名称 */
    public String name;
    /** 期号 */
    public String issue;
    public JSONArray cards;
}
