package com.talvator.lottery.bean;

import java.io.Serializable;

/**
 * One draw as the draw table shows it: country issue and issue, the date parts, the seven digits
 * and their sum; num and pubDate hold the latest draw on the home card.
 */
public class NumberSummary implements Serializable {
    private static final long serialVersionUID = 5816334309412218824L;

    public String id;
    public String time;
    public String day;
    public String weekday;
    public String countryIssue;
    public String issue;
    public String num1;
    public String num2;
    public String num3;
    public String num4;
    public String num5;
    public String num6;
    public String num7;
    public String sum;
    public String num;
    public String pubDate;

    public NumberSummary() {
    }

    public NumberSummary(String id, String time, String day, String weekday, String countryIssue,
            String issue, String num1, String num2, String num3, String num4, String num5,
            String num6, String num7, String sum) {
        this.id = id;
        this.time = time;
        this.day = day;
        this.weekday = weekday;
        this.countryIssue = countryIssue;
        this.issue = issue;
        this.num1 = num1;
        this.num2 = num2;
        this.num3 = num3;
        this.num4 = num4;
        this.num5 = num5;
        this.num6 = num6;
        this.num7 = num7;
        this.sum = sum;
    }
}
