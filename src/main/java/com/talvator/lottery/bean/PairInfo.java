/*
 * Plain holder of three strings and two ImageRef fields that each new instance creates instead of
 * leaving null.
 */
package com.talvator.lottery.bean;

public class PairInfo {

    public String title;
    public String summary;
    public String detail;
    public ImageRef leftStats = new ImageRef();
    public ImageRef rightStats = new ImageRef();
}
