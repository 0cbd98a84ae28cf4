package com.talvator.dgjqxc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A statistic tag of the strip statistics (such as "ABCD"): its code, its label, and its entries
 * per period count ("2", "4", "100" or a custom count).
 */
public class TypeTag implements Serializable {
    private static final long serialVersionUID = 3093518207215443891L;

    public String typeTag;
    public String desc;
    public HashMap<String, ArrayList<CountEntry>> countMap = new HashMap<String, ArrayList<CountEntry>>();
}
