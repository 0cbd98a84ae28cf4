/*
 * Serializable group record whose item count reserves one slot on top of its sub-items.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable {
    private static final long serialVersionUID = 5369925797586387085L;

    public String id;
    public String name;
    public String code;
    public String description;
    public ArrayList<SubGroupItem> items;

    /**
     * Adds one to the size of items: three items give 4, and a null list still gives 1.
     */
    public int getItemCount() {
        if (items == null) return 1;
        return items.size() + 1;
    }
}
