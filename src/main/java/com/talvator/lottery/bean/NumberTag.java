/*
 * Maps the keys "1" to "25" to shared NumberTag objects that carry a label, two resource ids, a
 * digit count and visible/selectable flags. fromKey builds a tag the first time its key is
 * requested, sets its range fields through applyRange in the constructor, and caches it in a
 * static map so later calls return the same object. parseList turns a semicolon-separated key
 * string into tags by calling fromKey for each part. getAll and setAll manage a separate static
 * list that only setAll fills.
 */
package com.talvator.lottery.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NumberTag {

    public String key;
    public String label;
    public int textResId;
    public int iconResId;
    /**
     * Stays 0 for any key outside 1 to 25, since applyRange only sets it inside those ranges.
     */
    public int digitCount;

    public boolean visible = true;
    /**
     * Left true for keys 1 to 13; fromKey sets it false for keys 14 to 25.
     */
    public boolean selectable = true;

    /**
     * Cached tags are shared, so changing a field such as visible on a returned tag changes it for
     * every later fromKey call with that key.
     */
    private static HashMap<String, NumberTag> tagCache = new HashMap<>();
    /**
     * Kept apart from tagCache: fromKey never adds here, and only setAll fills it.
     */
    private static ArrayList<NumberTag> allTags = new ArrayList<>();

    /**
     * Private, so fromKey is the only way to create a tag, which keeps one object per cached key.
     */
    private NumberTag(String key, String label) {
        this.key = key;
        this.label = label;
        this.textResId = 0;
        this.iconResId = 0;
        this.digitCount = 0;
        applyRange(key);
    }

    /**
     * Parses the key as a decimal int; a non-numeric key would throw NumberFormatException, but
     * fromKey only constructs tags for "1" to "25". Keys 1 to 11, 14 to 17 and 22 to 23 get the
     * same text resource id with digitCount 6. Key 12 gives 4, key 13 gives 15, keys 18 to 21 give
     * 2, and keys 24 and 25 give 1.
     */
    private void applyRange(String key) {
        int k = Integer.parseInt(key);
        if (k > 0 && k <= 11) {
            textResId = 2131756492;
            digitCount = 6;
        } else if (k == 12) {
            textResId = 2131756491;
            digitCount = 4;
        } else if (k == 13) {
            textResId = 2131756489;
            digitCount = 15;
        } else if (k >= 14 && k <= 17) {
            textResId = 2131756492;
            digitCount = 6;
        } else if (k >= 18 && k <= 21) {
            textResId = 2131756490;
            digitCount = 2;
        } else if (k >= 22 && k <= 23) {
            textResId = 2131756492;
            digitCount = 6;
        } else if (k >= 24 && k <= 25) {
            textResId = 2131756488;
            digitCount = 1;
        }
    }

    /**
     * Checks the cache first, then matches the exact string, so "01", " 1", "" or null all fall
     * through to null. Those misses are not cached. For example, fromKey("14") constructs a tag
     * with digitCount 6, sets its icon id and selectable false, caches it, and returns the same
     * object on every later call.
     */
    public static NumberTag fromKey(String key) {
        if (tagCache.containsKey(key)) {
            return tagCache.get(key);
        }
        if ("1".equals(key)) {
            NumberTag tag = new NumberTag(key, "头尾");
            tag.iconResId = 2131231310;
            tagCache.put(key, tag);
            return tag;
        }
        if ("2".equals(key)) {
            NumberTag tag = new NumberTag(key, "中肚");
            tag.iconResId = 2131231317;
            tagCache.put(key, tag);
            return tag;
        }
        if ("3".equals(key)) {
            NumberTag tag = new NumberTag(key, "ABXX");
            tag.iconResId = 2131231296;
            tagCache.put(key, tag);
            return tag;
        }
        if ("4".equals(key)) {
            NumberTag tag = new NumberTag(key, "AXCX");
            tag.iconResId = 2131231298;
            tagCache.put(key, tag);
            return tag;
        }
        if ("5".equals(key)) {
            NumberTag tag = new NumberTag(key, "XBXD");
            tag.iconResId = 2131231314;
            tagCache.put(key, tag);
            return tag;
        }
        if ("6".equals(key)) {
            NumberTag tag = new NumberTag(key, "XXCD");
            tag.iconResId = 2131231315;
            tagCache.put(key, tag);
            return tag;
        }
        if ("7".equals(key)) {
            NumberTag tag = new NumberTag(key, "ABCX");
            tag.iconResId = 2131231294;
            tagCache.put(key, tag);
            return tag;
        }
        if ("8".equals(key)) {
            NumberTag tag = new NumberTag(key, "ABXD");
            tag.iconResId = 2131231295;
            tagCache.put(key, tag);
            return tag;
        }
        if ("9".equals(key)) {
            NumberTag tag = new NumberTag(key, "AXCD");
            tag.iconResId = 2131231297;
            tagCache.put(key, tag);
            return tag;
        }
        if ("10".equals(key)) {
            NumberTag tag = new NumberTag(key, "XBCD");
            tag.iconResId = 2131231313;
            tagCache.put(key, tag);
            return tag;
        }
        if ("11".equals(key)) {
            NumberTag tag = new NumberTag(key, "芝麻");
            tag.iconResId = 2131231316;
            tagCache.put(key, tag);
            return tag;
        }
        if ("12".equals(key)) {
            NumberTag tag = new NumberTag(key, "二字现");
            tag.iconResId = 2131231303;
            tagCache.put(key, tag);
            return tag;
        }
        if ("13".equals(key)) {
            NumberTag tag = new NumberTag(key, "三字现");
            tag.iconResId = 2131231304;
            tagCache.put(key, tag);
            return tag;
        }
        if ("14".equals(key)) {
            NumberTag tag = new NumberTag(key, "定头");
            tag.iconResId = 2131231301;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("15".equals(key)) {
            NumberTag tag = new NumberTag(key, "定百");
            tag.iconResId = 2131231299;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("16".equals(key)) {
            NumberTag tag = new NumberTag(key, "定十");
            tag.iconResId = 2131231300;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("17".equals(key)) {
            NumberTag tag = new NumberTag(key, "定尾");
            tag.iconResId = 2131231302;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("18".equals(key)) {
            NumberTag tag = new NumberTag(key, "杀头");
            tag.iconResId = 2131231307;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("19".equals(key)) {
            NumberTag tag = new NumberTag(key, "杀百");
            tag.iconResId = 2131231305;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("20".equals(key)) {
            NumberTag tag = new NumberTag(key, "杀十");
            tag.iconResId = 2131231306;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("21".equals(key)) {
            NumberTag tag = new NumberTag(key, "杀尾");
            tag.iconResId = 2131231308;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("22".equals(key)) {
            NumberTag tag = new NumberTag(key, "头尾合");
            tag.iconResId = 2131231311;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("23".equals(key)) {
            NumberTag tag = new NumberTag(key, "中肚合");
            tag.iconResId = 2131231318;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("24".equals(key)) {
            NumberTag tag = new NumberTag(key, "稳码");
            tag.iconResId = 2131231312;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        if ("25".equals(key)) {
            NumberTag tag = new NumberTag(key, "死数");
            tag.iconResId = 2131231309;
            tag.selectable = false;
            tagCache.put(key, tag);
            return tag;
        }
        // Unknown keys are not cached, so callers must handle null on every call.
        return null;
    }

    /**
     * Null or empty input returns null, not an empty list. Otherwise the string is split on ';'
     * and parts fromKey does not know are skipped, so "1;x;12" gives two tags and "x" gives an
     * empty list. Empty parts such as the middle one in "1;;2" are dropped because fromKey("")
     * returns null, and "1;1" yields the same object twice.
     */
    public static ArrayList<NumberTag> parseList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ArrayList<NumberTag> items = new ArrayList<>();
        String[] parts = str.split(";");
        for (String part : parts) {
            NumberTag tag = fromKey(part);
            if (tag != null) {
                items.add(tag);
            }
        }
        return items;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes what later getAll calls
     * return.
     */
    public static ArrayList<NumberTag> getAll() {
        return allTags;
    }

    /**
     * Clears first and then copies the references from items. A null argument makes addAll throw
     * after the clear, which leaves the list empty.
     */
    public static void setAll(ArrayList<NumberTag> items) {
        allTags.clear();
        allTags.addAll(items);
    }
}
