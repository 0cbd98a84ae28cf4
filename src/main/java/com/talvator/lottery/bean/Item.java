/*
 * Serializable plain record of title, content and date strings, all unset by default.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

public class Item implements Serializable {
    private static final long serialVersionUID = -6100170587387472535L;

    public String title;
    public String content;
    public String date;
}
