/*
 * Holds one saved set of number-filter settings and converts it to and from a JSON string. The
 * settings are four sets of chosen numbers, a map of four counts keyed by name, sixteen sets of
 * sum values each paired with an int choice, four keyed maps each paired with an on/off flag, two
 * ordered lists, and a few descriptive strings. fromJson builds a fresh instance from text, toJson
 * writes one back under the same property names, and reset empties an existing instance so it can
 * be refilled. All three work only on the public fields, so callers can also read and set those
 * fields directly between calls.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable, and the collections are created once per instance. reset
 * empties these collections rather than replacing them, so a reference a caller holds to one of
 * them stays attached to this object. fromJson does replace chongshuFilter with a new map.
 */
public class NumberFilterStrategy {

    /**
     * FILTER_MODE_A and FILTER_MODE_C are both 1, and B and D are both 2. This means code cannot
     * tell the two pairs apart by value, and a switch cannot use both names of a pair as case
     * labels, because Java rejects duplicate case constants.
     */
    public static final int FILTER_MODE_A = 1;
    public static final int FILTER_MODE_B = 2;
    public static final int FILTER_MODE_C = 1;
    public static final int FILTER_MODE_D = 2;

    /**
     * Each string here is used both as the JSON property name inside the nested "filterChongshu"
     * object and as the key in chongshuFilter. Changing one of these strings changes the stored
     * format and stops older saved text from being read.
     */
    public static final String SHUANGCHONG_KEY = "shuangchong";
    public static final String SHUANGSHUANGCHONG_KEY = "shuangshuangchong";
    public static final String SANCHONG_KEY = "sanchong";
    public static final String SICHONG_KEY = "sichong";

    /**
     * Unlike the chongshu keys, the jiou, daxiao, xiongdi and duishu keys are top-level JSON
     * properties. Each string is also the key in its matching map, so the JSON property name and
     * the map key always match.
     */
    public static final String JIOUQIAN_KEY = "jiouqian";
    public static final String JIOUBAI_KEY = "jioubai";
    public static final String JIOUSHI_KEY = "jioushi";
    public static final String JIOUGE_KEY = "jiouge";

    public static final String DAXIAOQIAN_KEY = "daxiaoqian";
    public static final String DAXIAOBAI_KEY = "daxiaobai";
    public static final String DAXIAOSHI_KEY = "daxiaoshi";
    public static final String DAXIAOGE_KEY = "daxiaoge";

    public static final String XIONGDI2_KEY = "xiongdi2";
    public static final String XIONGDI3_KEY = "xiongdi3";
    public static final String XIONGDI4_KEY = "xiongdi4";

    /**
     * The last key's text, "duishushuangduishu", does not follow the digit-pair pattern of the
     * other five. Saved JSON must use this exact text for the value to be read back.
     */
    public static final String DUISHU05_KEY = "duishu05";
    public static final String DUISHU16_KEY = "duishu16";
    public static final String DUISHU27_KEY = "duishu27";
    public static final String DUISHU38_KEY = "duishu38";
    public static final String DUISHU49_KEY = "duishu49";
    public static final String DUISHU_SHUANG_KEY = "duishushuangduishu";

    public static final String STRATEGY_BEAN_NAME = "SuoshuiStrategyBean";

    /**
     * The type field is read and written as any string. Neither fromJson nor toJson checks it
     * against these four values.
     */
    public static final String DING_TYPE = "DING";
    public static final String XIAN_TYPE = "XIAN";
    public static final String DAO_TYPE = "DAO";
    public static final String HE_TYPE = "HE";

    /**
     * CODE_3_ALT has the same value as CODE_3, and CODE_2_ALT has the same value as CODE_2. As
     * with the filter modes, both names of such a pair cannot appear as case labels in one switch.
     */
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_12 = 12;

    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_3_ALT = 3;
    public static final int CODE_14 = 14;
    public static final int CODE_13 = 13;
    public static final int CODE_11 = 11;
    public static final int CODE_7 = 7;
    public static final int CODE_15 = 15;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2_ALT = 2;

    /**
     * reset does not touch type, subtype1 or subtype2, so these survive a reset. The same holds
     * for description.
     */
    public String type = null;
    public int subtype1 = 0;
    public int subtype2 = 0;

    /**
     * Each flag is stored and read separately from its map or sets. A map can hold entries while
     * its flag is false, and this class does not keep the two in step.
     */
    public boolean hasFilterChongshu = false;
    public boolean hasFilterHeshu = false;
    /**
     * Each choice field pairs with the set of the same suffix, for example choiceAXXD with
     * setAXXD. toJson always writes every choice, so zero values round-trip as 0.
     */
    public int choiceAXXD = 0;
    public int choiceXBCX = 0;
    public int choiceABXX = 0;
    public int choiceAXCX = 0;
    public int choiceXBXD = 0;
    public int choiceXXCD = 0;
    public int choiceABCX = 0;
    public int choiceABXD = 0;
    public int choiceAXCD = 0;
    public int choiceXBCD = 0;
    public int choiceABCD = 0;
    public int choice2 = 0;
    public int choice3 = 0;
    public int choice2Mod = 0;
    public int choice3Mod = 0;
    public int choice4Mod = 0;

    public boolean hasFilterJiou = false;
    public boolean hasFilterDaxiao = false;
    public boolean hasFilterXiongdi = false;
    public boolean hasFilterDuishu = false;

    /**
     * These map to the JSON properties "count", "desc", "selectedNumStr" and "result". description
     * and selectedNumbers start as null, and toJson drops a property whose value is null.
     */
    public int itemCount;
    public String description;
    public String selectedNumbers;
    public String result;

    /**
     * These are sets, so repeated numbers in the input collapse: reading [3,7,3] into num1 gives
     * {3,7}. Insertion order is also lost, so toJson writes the numbers in hash iteration order.
     */
    public HashSet<Integer> numberSet1 = new HashSet<Integer>();
    public HashSet<Integer> numberSet2 = new HashSet<Integer>();
    public HashSet<Integer> numberSet3 = new HashSet<Integer>();
    public HashSet<Integer> numberSet4 = new HashSet<Integer>();
    /**
     * Unlike the number sets, these lists keep order and duplicates exactly as read. They are
     * filled with getInt rather than a cast.
     */
    public ArrayList<Integer> quandaoList = new ArrayList();
    public ArrayList<Integer> heshuList = new ArrayList();

    /**
     * Holds only the four keys listed above. Any other key inside "filterChongshu" is dropped when
     * the JSON is parsed.
     */
    public HashMap<String, Integer> chongshuFilter = new HashMap<String, Integer>();
    /**
     * Each set is stored under "filterHeshu" plus its suffix, for example setXBCD under
     * "filterHeshuXBCD". The mod sets use names such as "filterHeshu2Mod".
     */
    public HashSet<Integer> setAXXD = new HashSet<Integer>();
    public HashSet<Integer> setXBCX = new HashSet<Integer>();
    public HashSet<Integer> setABXX = new HashSet<Integer>();
    public HashSet<Integer> setAXCX = new HashSet<Integer>();
    public HashSet<Integer> setXBXD = new HashSet<Integer>();
    public HashSet<Integer> setXXCD = new HashSet<Integer>();
    public HashSet<Integer> setABCX = new HashSet<Integer>();
    public HashSet<Integer> setABXD = new HashSet<Integer>();
    public HashSet<Integer> setAXCD = new HashSet<Integer>();
    public HashSet<Integer> setXBCD = new HashSet<Integer>();
    public HashSet<Integer> setABCD = new HashSet<Integer>();
    public HashSet<Integer> set2 = new HashSet<Integer>();
    public HashSet<Integer> set3 = new HashSet<Integer>();
    public HashSet<Integer> set2Mod = new HashSet<Integer>();
    public HashSet<Integer> set3Mod = new HashSet<Integer>();
    public HashSet<Integer> set4Mod = new HashSet<Integer>();

    /**
     * Each map holds only the keys fromJson found with a non-null value. Its values are written
     * back one by one as top-level properties, not as a nested object.
     */
    public HashMap<String, Integer> jiouMap = new HashMap<String, Integer>();
    public HashMap<String, Integer> daxiaoMap = new HashMap<String, Integer>();
    public HashMap<String, Integer> xiongdiMap = new HashMap<String, Integer>();
    public HashMap<String, Integer> duishuMap = new HashMap<String, Integer>();

    /**
     * Parses the text into a new instance one property at a time, in the order shown. Missing
     * properties keep their field defaults. Processing stops at the first JSONException, and the
     * partly filled object is still returned. For example, {"subtype1":"x","num1":[5]} fails at
     * subtype1, so num1 is never read and the result holds only defaults. Text that cannot be
     * parsed at all also returns an all-default object.
     */
    public static NumberFilterStrategy fromJson(String json) {
        NumberFilterStrategy store = new NumberFilterStrategy();

        try {
            JSONObject obj = new JSONObject(json);
            // has() is true even for an explicit JSON null, so a null "type" would make getString
            // throw and end parsing early. toJson never writes such a null, because put with a
            // null value removes the key. The isNull checks used further down skip both missing
            // and null properties.
            if (obj.has("type")) {
                store.type = obj.getString("type");
            }
            if (obj.has("subtype1")) {
                store.subtype1 = obj.getInt("subtype1");
            }
            if (obj.has("subtype2")) {
                store.subtype2 = obj.getInt("subtype2");
            }
            if (!obj.isNull("num1")) {
                // The value is turned into text and parsed again, so the property is accepted
                // whether it holds a real JSON array or a string containing array text. Both [1,2]
                // and "[1,2]" yield {1,2}.
                JSONArray jsonArray = new JSONArray(obj.get("num1").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is cast straight to Integer. A fractional element such as 1.5
                    // comes back as a non-Integer and raises ClassCastException, which the
                    // JSONException handler below does not catch, so the exception reaches the
                    // caller.
                    store.numberSet1.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("num2")) {
                JSONArray jsonArray = new JSONArray(obj.get("num2").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.numberSet2.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("num3")) {
                JSONArray jsonArray = new JSONArray(obj.get("num3").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.numberSet3.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("num4")) {
                JSONArray jsonArray = new JSONArray(obj.get("num4").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.numberSet4.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterChongshu")) {
                // The nested object is parsed again from text, so it too may arrive as an object
                // or as a string. Each of the four keys is copied only if present, and a
                // non-integer value throws and ends parsing.
                store.chongshuFilter = new HashMap<String, Integer>();
                JSONObject objCs = new JSONObject(obj.get("filterChongshu").toString());
                if (objCs.has(SHUANGCHONG_KEY)) {
                    store.chongshuFilter.put(SHUANGCHONG_KEY, objCs.getInt(SHUANGCHONG_KEY));
                }
                if (objCs.has(SHUANGSHUANGCHONG_KEY)) {
                    store.chongshuFilter.put(SHUANGSHUANGCHONG_KEY, objCs.getInt(SHUANGSHUANGCHONG_KEY));
                }
                if (objCs.has(SANCHONG_KEY)) {
                    store.chongshuFilter.put(SANCHONG_KEY, objCs.getInt(SANCHONG_KEY));
                }
                if (objCs.has(SICHONG_KEY)) {
                    store.chongshuFilter.put(SICHONG_KEY, objCs.getInt(SICHONG_KEY));
                }
            }

            // These use has() with getInt, so a present but null choice throws and stops all later
            // reads. A numeric string such as "4" is converted to 4.
            if (obj.has("filterHeshuAXXDChoice")) {
                store.choiceAXXD = obj.getInt("filterHeshuAXXDChoice");
            }
            if (obj.has("filterHeshuXBCXChoice")) {
                store.choiceXBCX = obj.getInt("filterHeshuXBCXChoice");
            }
            if (obj.has("filterHeshuABXXChoice")) {
                store.choiceABXX = obj.getInt("filterHeshuABXXChoice");
            }
            if (obj.has("filterHeshuAXCXChoice")) {
                store.choiceAXCX = obj.getInt("filterHeshuAXCXChoice");
            }
            if (obj.has("filterHeshuXBXDChoice")) {
                store.choiceXBXD = obj.getInt("filterHeshuXBXDChoice");
            }
            if (obj.has("filterHeshuXXCDChoice")) {
                store.choiceXXCD = obj.getInt("filterHeshuXXCDChoice");
            }
            if (obj.has("filterHeshuABCXChoice")) {
                store.choiceABCX = obj.getInt("filterHeshuABCXChoice");
            }
            if (obj.has("filterHeshuABXDChoice")) {
                store.choiceABXD = obj.getInt("filterHeshuABXDChoice");
            }
            if (obj.has("filterHeshuAXCDChoice")) {
                store.choiceAXCD = obj.getInt("filterHeshuAXCDChoice");
            }
            if (obj.has("filterHeshuXBCDChoice")) {
                store.choiceXBCD = obj.getInt("filterHeshuXBCDChoice");
            }
            if (obj.has("filterHeshuABCDChoice")) {
                store.choiceABCD = obj.getInt("filterHeshuABCDChoice");
            }

            if (obj.has("filterHeshu2Choice")) {
                store.choice2 = obj.getInt("filterHeshu2Choice");
            }
            if (obj.has("filterHeshu3Choice")) {
                store.choice3 = obj.getInt("filterHeshu3Choice");
            }
            if (obj.has("filterHeshu2ChoiceMod")) {
                store.choice2Mod = obj.getInt("filterHeshu2ChoiceMod");
            }
            if (obj.has("filterHeshu3ChoiceMod")) {
                store.choice3Mod = obj.getInt("filterHeshu3ChoiceMod");
            }
            if (obj.has("filterHeshu4ChoiceMod")) {
                store.choice4Mod = obj.getInt("filterHeshu4ChoiceMod");
            }

            // The sixteen sum sets are read the same way as the number sets, with the same text
            // re-parse and the same Integer cast rule.
            if (!obj.isNull("filterHeshuAXXD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuAXXD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setAXXD.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuXBCX")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuXBCX").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setXBCX.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuABXX")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuABXX").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setABXX.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuAXCX")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuAXCX").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setAXCX.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuXBXD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuXBXD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setXBXD.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuXXCD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuXXCD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setXXCD.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuABCX")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuABCX").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setABCX.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuABXD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuABXD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setABXD.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuAXCD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuAXCD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setAXCD.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuXBCD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuXBCD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setXBCD.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshuABCD")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshuABCD").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.setABCD.add((Integer) jsonArray.get(i));
                }
            }

            if (!obj.isNull("filterHeshu2")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshu2").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.set2.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshu3")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshu3").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.set3.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshu2Mod")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshu2Mod").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.set2Mod.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshu3Mod")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshu3Mod").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.set3Mod.add((Integer) jsonArray.get(i));
                }
            }
            if (!obj.isNull("filterHeshu4Mod")) {
                JSONArray jsonArray = new JSONArray(obj.get("filterHeshu4Mod").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.set4Mod.add((Integer) jsonArray.get(i));
                }
            }

            // A property is copied into the map only when it is present and not null. An absent
            // key therefore stays absent, and toJson then leaves it out again.
            if (!obj.isNull(JIOUQIAN_KEY)) {
                store.jiouMap.put(JIOUQIAN_KEY, obj.getInt(JIOUQIAN_KEY));
            }
            if (!obj.isNull(JIOUBAI_KEY)) {
                store.jiouMap.put(JIOUBAI_KEY, obj.getInt(JIOUBAI_KEY));
            }
            if (!obj.isNull(JIOUSHI_KEY)) {
                store.jiouMap.put(JIOUSHI_KEY, obj.getInt(JIOUSHI_KEY));
            }
            if (!obj.isNull(JIOUGE_KEY)) {
                store.jiouMap.put(JIOUGE_KEY, obj.getInt(JIOUGE_KEY));
            }
            // getBoolean accepts a JSON boolean or the strings "true" and "false". Any other value
            // throws.
            if (!obj.isNull("hasFilterJiou")) {
                store.hasFilterJiou = obj.getBoolean("hasFilterJiou");
            }

            if (!obj.isNull(DAXIAOQIAN_KEY)) {
                store.daxiaoMap.put(DAXIAOQIAN_KEY, obj.getInt(DAXIAOQIAN_KEY));
            }
            if (!obj.isNull(DAXIAOBAI_KEY)) {
                store.daxiaoMap.put(DAXIAOBAI_KEY, obj.getInt(DAXIAOBAI_KEY));
            }
            if (!obj.isNull(DAXIAOSHI_KEY)) {
                store.daxiaoMap.put(DAXIAOSHI_KEY, obj.getInt(DAXIAOSHI_KEY));
            }
            if (!obj.isNull(DAXIAOGE_KEY)) {
                store.daxiaoMap.put(DAXIAOGE_KEY, obj.getInt(DAXIAOGE_KEY));
            }
            if (!obj.isNull("hasFilterDaxiao")) {
                store.hasFilterDaxiao = obj.getBoolean("hasFilterDaxiao");
            }

            if (!obj.isNull(XIONGDI2_KEY)) {
                store.xiongdiMap.put(XIONGDI2_KEY, obj.getInt(XIONGDI2_KEY));
            }
            if (!obj.isNull(XIONGDI3_KEY)) {
                store.xiongdiMap.put(XIONGDI3_KEY, obj.getInt(XIONGDI3_KEY));
            }
            if (!obj.isNull(XIONGDI4_KEY)) {
                store.xiongdiMap.put(XIONGDI4_KEY, obj.getInt(XIONGDI4_KEY));
            }
            if (!obj.isNull("hasFilterXiongdi")) {
                store.hasFilterXiongdi = obj.getBoolean("hasFilterXiongdi");
            }

            if (!obj.isNull(DUISHU05_KEY)) {
                store.duishuMap.put(DUISHU05_KEY, obj.getInt(DUISHU05_KEY));
            }
            if (!obj.isNull(DUISHU16_KEY)) {
                store.duishuMap.put(DUISHU16_KEY, obj.getInt(DUISHU16_KEY));
            }
            if (!obj.isNull(DUISHU27_KEY)) {
                store.duishuMap.put(DUISHU27_KEY, obj.getInt(DUISHU27_KEY));
            }
            if (!obj.isNull(DUISHU38_KEY)) {
                store.duishuMap.put(DUISHU38_KEY, obj.getInt(DUISHU38_KEY));
            }
            if (!obj.isNull(DUISHU49_KEY)) {
                store.duishuMap.put(DUISHU49_KEY, obj.getInt(DUISHU49_KEY));
            }
            if (!obj.isNull(DUISHU_SHUANG_KEY)) {
                store.duishuMap.put(DUISHU_SHUANG_KEY, obj.getInt(DUISHU_SHUANG_KEY));
            }
            if (!obj.isNull("hasFilterDuishu")) {
                store.hasFilterDuishu = obj.getBoolean("hasFilterDuishu");
            }

            // "count" is checked with has(), so an explicit null here throws. That skips desc,
            // both lists, the two flags, selectedNumStr and result.
            if (obj.has("count")) {
                store.itemCount = obj.getInt("count");
            }
            if (obj.has("desc")) {
                store.description = obj.getString("desc");
            }
            // getInt converts numbers and numeric strings, so an element of 1.5 becomes 1. This
            // differs from the cast used for the sets, which would throw on the same element.
            if (!obj.isNull("quandao")) {
                JSONArray jsonArray = new JSONArray(obj.get("quandao").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.quandaoList.add(jsonArray.getInt(i));
                }
            }
            if (!obj.isNull("heshu")) {
                JSONArray jsonArray = new JSONArray(obj.get("heshu").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    store.heshuList.add(jsonArray.getInt(i));
                }
            }
            if (!obj.isNull("hasFilterChongshu")) {
                store.hasFilterChongshu = obj.getBoolean("hasFilterChongshu");
            }
            if (!obj.isNull("hasFilterHeshu")) {
                store.hasFilterHeshu = obj.getBoolean("hasFilterHeshu");
            }
            if (!obj.isNull("selectedNumStr")) {
                store.selectedNumbers = obj.getString("selectedNumStr");
            }
            if (!obj.isNull("result")) {
                store.result = obj.getString("result");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return store;
    }

    /**
     * Empties every collection and sets every count, choice and flag back to zero or false on this
     * same object. It does not touch type, subtype1, subtype2 and description.
     */
    public void reset() {
        itemCount = 0;
        chongshuFilter.clear();
        setAXXD.clear();
        setXBCX.clear();
        setABXX.clear();
        setAXCX.clear();
        setXBXD.clear();
        setXXCD.clear();
        setABCX.clear();
        setABXD.clear();
        setAXCD.clear();
        setXBCD.clear();
        setABCD.clear();
        set2.clear();
        set3.clear();
        set2Mod.clear();
        set3Mod.clear();
        set4Mod.clear();

        jiouMap.clear();
        daxiaoMap.clear();
        xiongdiMap.clear();
        duishuMap.clear();

        choiceAXXD = 0;
        choiceXBCX = 0;
        choiceABXX = 0;
        choiceAXCX = 0;
        choiceXBXD = 0;
        choiceXXCD = 0;
        choiceABCX = 0;
        choiceABXD = 0;
        choiceAXCD = 0;
        choiceXBCD = 0;
        choiceABCD = 0;

        choice2 = 0;
        choice3 = 0;
        choice2Mod = 0;
        choice3Mod = 0;
        choice4Mod = 0;

        hasFilterChongshu = false;
        hasFilterHeshu = false;
        hasFilterJiou = false;
        hasFilterDaxiao = false;
        hasFilterXiongdi = false;
        hasFilterDuishu = false;

        numberSet1.clear();
        numberSet2.clear();
        numberSet3.clear();
        numberSet4.clear();
        quandaoList.clear();
        heshuList.clear();
        // These become empty strings rather than null, so a later toJson writes "selectedNumStr"
        // and "result" as "" instead of leaving them out.
        selectedNumbers = "";
        result = "";
    }

    /**
     * Writes all fields into one flat JSON object using the same property names fromJson reads.
     * Nested values are limited to the number arrays, the chongshu map and the sum sets. Calling
     * fromJson on the result restores the same fields, except that set order is not kept.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();

        try {
            // If type is null, put removes the key instead of storing null. fromJson then sees the
            // property as absent and leaves type null.
            obj.put("type", type);
            obj.put("subtype1", subtype1);
            obj.put("subtype2", subtype2);

            // Each number set is copied into an ArrayList in hash iteration order before being
            // stored. toArray with a zero-length array returns a new array of the right size each
            // time.
            Integer[] array = {};
            ArrayList<Integer> list = new ArrayList();
            for (Integer integer : numberSet1.toArray(array)) {
                list.add(integer);
            }
            array = new Integer[0];
            ArrayList<Integer> list2 = new ArrayList();
            for (Integer integer : numberSet2.toArray(array)) {
                list2.add(integer);
            }
            array = new Integer[0];
            ArrayList<Integer> list3 = new ArrayList();
            for (Integer integer : numberSet3.toArray(array)) {
                list3.add(integer);
            }
            array = new Integer[0];
            ArrayList<Integer> list4 = new ArrayList();
            for (Integer integer : numberSet4.toArray(array)) {
                list4.add(integer);
            }
            obj.put("num1", list);
            obj.put("num2", list2);
            obj.put("num3", list3);
            obj.put("num4", list4);

            // The map and the sets are stored as the collection objects themselves. fromJson reads
            // them back through its text re-parse, whether they end up written as nested JSON or
            // as text.
            obj.put("filterChongshu", chongshuFilter);

            obj.put("filterHeshuAXXD", setAXXD);
            obj.put("filterHeshuXBCX", setXBCX);
            obj.put("filterHeshuABXX", setABXX);
            obj.put("filterHeshuAXCX", setAXCX);
            obj.put("filterHeshuXBXD", setXBXD);
            obj.put("filterHeshuXXCD", setXXCD);
            obj.put("filterHeshuABCX", setABCX);
            obj.put("filterHeshuABXD", setABXD);
            obj.put("filterHeshuAXCD", setAXCD);
            obj.put("filterHeshuXBCD", setXBCD);
            obj.put("filterHeshuABCD", setABCD);

            obj.put("filterHeshu2", set2);
            obj.put("filterHeshu3", set3);

            obj.put("filterHeshu2Mod", set2Mod);
            obj.put("filterHeshu3Mod", set3Mod);
            obj.put("filterHeshu4Mod", set4Mod);

            // Every choice is written even when it is 0. fromJson therefore always finds these
            // properties present.
            obj.put("filterHeshuAXXDChoice", choiceAXXD);
            obj.put("filterHeshuXBCXChoice", choiceXBCX);
            obj.put("filterHeshuABXXChoice", choiceABXX);
            obj.put("filterHeshuAXCXChoice", choiceAXCX);
            obj.put("filterHeshuXBXDChoice", choiceXBXD);
            obj.put("filterHeshuXXCDChoice", choiceXXCD);
            obj.put("filterHeshuABCXChoice", choiceABCX);
            obj.put("filterHeshuABXDChoice", choiceABXD);
            obj.put("filterHeshuAXCDChoice", choiceAXCD);
            obj.put("filterHeshuXBCDChoice", choiceXBCD);
            obj.put("filterHeshuABCDChoice", choiceABCD);

            obj.put("filterHeshu2Choice", choice2);
            obj.put("filterHeshu3Choice", choice3);

            obj.put("filterHeshu2ChoiceMod", choice2Mod);
            obj.put("filterHeshu3ChoiceMod", choice3Mod);
            obj.put("filterHeshu4ChoiceMod", choice4Mod);

            // Only keys present in the map are written, so a round trip keeps the same set of
            // keys. The value is whatever Integer the map holds for that key.
            if (jiouMap.containsKey(JIOUQIAN_KEY)) {
                obj.put(JIOUQIAN_KEY, jiouMap.get(JIOUQIAN_KEY));
            }
            if (jiouMap.containsKey(JIOUBAI_KEY)) {
                obj.put(JIOUBAI_KEY, jiouMap.get(JIOUBAI_KEY));
            }
            if (jiouMap.containsKey(JIOUSHI_KEY)) {
                obj.put(JIOUSHI_KEY, jiouMap.get(JIOUSHI_KEY));
            }
            if (jiouMap.containsKey(JIOUGE_KEY)) {
                obj.put(JIOUGE_KEY, jiouMap.get(JIOUGE_KEY));
            }
            // Flags are written unconditionally, unlike the map entries above them.
            obj.put("hasFilterJiou", hasFilterJiou);

            if (daxiaoMap.containsKey(DAXIAOQIAN_KEY)) {
                obj.put(DAXIAOQIAN_KEY, daxiaoMap.get(DAXIAOQIAN_KEY));
            }
            if (daxiaoMap.containsKey(DAXIAOBAI_KEY)) {
                obj.put(DAXIAOBAI_KEY, daxiaoMap.get(DAXIAOBAI_KEY));
            }
            if (daxiaoMap.containsKey(DAXIAOSHI_KEY)) {
                obj.put(DAXIAOSHI_KEY, daxiaoMap.get(DAXIAOSHI_KEY));
            }
            if (daxiaoMap.containsKey(DAXIAOGE_KEY)) {
                obj.put(DAXIAOGE_KEY, daxiaoMap.get(DAXIAOGE_KEY));
            }
            obj.put("hasFilterDaxiao", hasFilterDaxiao);

            if (xiongdiMap.containsKey(XIONGDI2_KEY)) {
                obj.put(XIONGDI2_KEY, xiongdiMap.get(XIONGDI2_KEY));
            }
            if (xiongdiMap.containsKey(XIONGDI3_KEY)) {
                obj.put(XIONGDI3_KEY, xiongdiMap.get(XIONGDI3_KEY));
            }
            if (xiongdiMap.containsKey(XIONGDI4_KEY)) {
                obj.put(XIONGDI4_KEY, xiongdiMap.get(XIONGDI4_KEY));
            }
            obj.put("hasFilterXiongdi", hasFilterXiongdi);

            if (duishuMap.containsKey(DUISHU05_KEY)) {
                obj.put(DUISHU05_KEY, duishuMap.get(DUISHU05_KEY));
            }
            if (duishuMap.containsKey(DUISHU16_KEY)) {
                obj.put(DUISHU16_KEY, duishuMap.get(DUISHU16_KEY));
            }
            if (duishuMap.containsKey(DUISHU27_KEY)) {
                obj.put(DUISHU27_KEY, duishuMap.get(DUISHU27_KEY));
            }
            if (duishuMap.containsKey(DUISHU38_KEY)) {
                obj.put(DUISHU38_KEY, duishuMap.get(DUISHU38_KEY));
            }
            if (duishuMap.containsKey(DUISHU49_KEY)) {
                obj.put(DUISHU49_KEY, duishuMap.get(DUISHU49_KEY));
            }
            if (duishuMap.containsKey(DUISHU_SHUANG_KEY)) {
                obj.put(DUISHU_SHUANG_KEY, duishuMap.get(DUISHU_SHUANG_KEY));
            }
            obj.put("hasFilterDuishu", hasFilterDuishu);

            // A null description or selectedNumbers removes its key here, and fromJson then leaves
            // that field null.
            obj.put("count", itemCount);
            obj.put("desc", description);
            obj.put("quandao", quandaoList);
            obj.put("heshu", heshuList);
            obj.put("hasFilterChongshu", hasFilterChongshu);
            obj.put("hasFilterHeshu", hasFilterHeshu);
            obj.put("selectedNumStr", selectedNumbers);
            obj.put("result", result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The JSON is compact, and the property order depends on the JSON object's own key order,
        // not on the order of the put calls.
        return obj.toString();
    }
}
