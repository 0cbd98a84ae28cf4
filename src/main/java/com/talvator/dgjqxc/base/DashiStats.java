package com.talvator.dgjqxc.base;

/**
 * A master's record for one plan type: the summary text, the longest run of hits and the return
 * rate.
 */
public class DashiStats {
    public String statics;
    public String max;
    public String returnRate;
}
