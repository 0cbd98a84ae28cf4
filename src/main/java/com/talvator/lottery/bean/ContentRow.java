package com.talvator.lottery.bean;

import java.io.Serializable;

/**
 * One row of the draw table under the drawing board: the country issue, the issue, the sum and
 * the seven digits, as strings (empty in the padding rows after the last draw).
 */
public class ContentRow implements Serializable {
    private static final long serialVersionUID = -2419087517335271905L;

    public String cissue;
    public String issue;
    public String sum;
    public String one;
    public String two;
    public String three;
    public String four;
    public String five;
    public String six;
    public String seven;

    public ContentRow(String cissue, String issue, String sum, String one, String two, String three,
            String four, String five, String six, String seven) {
        this.cissue = cissue;
        this.issue = issue;
        this.sum = sum;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.five = five;
        this.six = six;
        this.seven = seven;
    }
}
