/*
 * Keeps one draw group and one list of draw entries in static fields, so every caller shares the
 * same cached data until clearAll resets it.
 */
package com.talvator.common.utils;

import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.MultiLevelGroup;

import java.util.ArrayList;

public class DataCache {

    private static MultiLevelGroup current;
    private static ArrayList<DrawEntry> items;

    /**
     * Empties the list and the group's children before dropping the references, so any code still
     * holding those same objects also sees them empty.
     */
    public static void clearAll() {
        if (items != null)
            items.clear();
        if (current != null && current.children != null)
            current.children.clear();
        items = null;
        current = null;
    }

    public static MultiLevelGroup getCurrent() {
        return current;
    }

    public static ArrayList<DrawEntry> getItems() {
        if (items == null)
            items = new ArrayList<DrawEntry>();
        return items;
    }

    public static void setCurrent(MultiLevelGroup group) {
        current = group;
    }

    /**
     * Copies lis into the cached list instead of keeping lis itself. Passing the cached list
     * returns early, because clearing it first would wipe the source. A null lis leaves the cache
     * empty.
     */
    public static void setItems(ArrayList<DrawEntry> lis) {
        if (items == null)
            items = new ArrayList<DrawEntry>();
        if (lis == items)
            return;
        items.clear();
        if (lis != null)
            items.addAll(lis);
    }

}
