/*
 * Serializable section record with a sort order and an entries list of Item that stays null until
 * assigned.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionData implements Serializable {
    private static final long serialVersionUID = 1392749085719376885L;

    public String title;
    public String content;
    public int sortOrder;
    public ArrayList<Item> entries;
}
