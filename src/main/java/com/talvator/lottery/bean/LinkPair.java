/*
 * Plain holder of a name, value, icon URL and link URL, with no parsing.
 */
package com.talvator.lottery.bean;

public class LinkPair {
    public String name;
    public String value;
    public String iconUrl;
    public String url;
}
