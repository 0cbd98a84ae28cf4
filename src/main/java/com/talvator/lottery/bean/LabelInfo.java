/*
 * Plain holder of five display strings, all null until assigned.
 */
package com.talvator.lottery.bean;

public class LabelInfo {

    public String title;
    public String subtitle;
    public String value;
    public String unit;
    public String note;
}
