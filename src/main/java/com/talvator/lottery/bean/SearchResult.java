/*
 * Holds one issue's search fields. winner, lucky and mine are non-null right after construction.
 */
package com.talvator.lottery.bean;

public class SearchResult {
    public String issue;
    public String rest;
    public String time;
    public String total;
    public String countdown;
    public String prize;
    public PairInfo winner = new PairInfo();
    public ExtraInfo lucky = new ExtraInfo();
    public PairInfo mine = new PairInfo();
}
