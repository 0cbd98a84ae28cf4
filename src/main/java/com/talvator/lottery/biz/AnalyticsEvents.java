/*
 * Converts short numeric string codes into fixed Chinese text labels and gathers them, along with
 * values supplied by the caller, into string-keyed maps. Every method is static and the class
 * declares no fields, so calls share no state and can be made in any order. Most helpers work the
 * same way. They copy a raw argument into a local text variable, overwrite it when an if/else
 * chain matches a known code, and then put the result under a fixed key in a HashMap created for
 * that call. Codes that match nothing pass through unchanged. Some keys are written
 * unconditionally, while others are written only when their value is non-empty.
 */
package com.talvator.lottery.biz;

import android.content.Context;
import android.text.TextUtils;

import com.talvator.lottery.bean.NumberTag;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static methods and no instance or static fields, so a Context argument is the only
 * per-call input beyond the listed strings and numbers. Each map is a local HashMap, so what one
 * call stores is never visible to another.
 */
public class AnalyticsEvents {

    // region Slots

    public static void reportSlot001(Context context) {
    }

    public static void reportSlot002(Context context) {
    }

    public static void reportSlot003(Context context) {
    }

    public static void reportSlot004(Context context) {
    }

    public static void reportSlot005(Context context) {
    }

    public static void reportSlot006(Context context) {
    }

    public static void reportSlot007(Context context) {
    }

    public static void reportSlot008(Context context) {
    }

    public static void reportSlot009(Context context) {
    }

    public static void reportSlot010(Context context) {
    }

    public static void reportSlot011(Context context) {
    }

    public static void reportSlot012(Context context) {
    }

    public static void reportSlot013(Context context) {
    }

    public static void reportSlot014(Context context) {
    }

    public static void reportSlot015(Context context) {
    }

    public static void reportSlot016(Context context) {
    }

    public static void reportSlot017(Context context) {
    }

    public static void reportSlot018(Context context) {
    }

    public static void reportSlot019(Context context) {
    }

    public static void reportSlot020(Context context) {
    }

    public static void reportSlot021(Context context) {
    }

    public static void reportSlot022(Context context) {
    }

    public static void reportSlot023(Context context) {
    }

    public static void reportSlot024(Context context) {
    }

    public static void reportSlot025(Context context) {
    }

    public static void reportSlot026(Context context) {
    }

    public static void reportSlot027(Context context) {
    }

    public static void reportSlot028(Context context) {
    }

    public static void reportSlot029(Context context) {
    }

    public static void reportSlot030(Context context) {
    }

    public static void reportSlot031(Context context) {
    }

    public static void reportSlot032(Context context) {
    }

    public static void reportSlot033(Context context) {
    }

    public static void reportSlot034(Context context) {
    }

    public static void reportSlot035(Context context) {
    }

    public static void reportSlot036(Context context) {
    }

    public static void reportSlot037(Context context) {
    }

    public static void reportSlot038(Context context) {
    }

    public static void reportSlot039(Context context) {
    }

    public static void reportSlot040(Context context) {
    }

    public static void reportSlot041(Context context) {
    }

    public static void reportSlot042(Context context) {
    }

    public static void reportSlot043(Context context) {
    }

    public static void reportSlot044(Context context) {
    }

    public static void reportSlot045(Context context) {
    }

    public static void reportSlot046(Context context) {
    }

    public static void reportSlot047(Context context) {
    }

    public static void reportSlot048(Context context) {
    }

    public static void reportSlot049(Context context) {
    }

    public static void reportSlot050(Context context) {
    }

    public static void reportSlot051(Context context) {
    }

    public static void reportSlot052(Context context) {
    }

    public static void reportSlot053(Context context) {
    }

    public static void reportSlot054(Context context) {
    }

    public static void reportSlot055(Context context) {
    }

    public static void reportSlot056(Context context) {
    }

    public static void reportSlot057(Context context) {
    }

    public static void reportSlot058(Context context) {
    }

    public static void reportSlot059(Context context) {
    }

    public static void reportSlot060(Context context) {
    }

    public static void reportSlot061(Context context) {
    }

    public static void reportSlot062(Context context) {
    }

    public static void reportSlot063(Context context) {
    }

    public static void reportSlot064(Context context) {
    }

    public static void reportSlot065(Context context) {
    }

    public static void reportSlot066(Context context) {
    }

    public static void reportSlot067(Context context) {
    }

    public static void reportSlot068(Context context) {
    }

    public static void reportSlot069(Context context) {
    }

    public static void reportSlot070(Context context) {
    }

    public static void reportSlot071(Context context) {
    }

    public static void reportSlot072(Context context) {
    }

    public static void reportSlot073(Context context) {
    }

    public static void reportSlot074(Context context) {
    }

    public static void reportSlot075(Context context) {
    }

    public static void reportSlot076(Context context) {
    }

    public static void reportSlot077(Context context) {
    }

    public static void reportSlot078(Context context) {
    }

    public static void reportSlot079(Context context) {
    }

    public static void reportSlot080(Context context) {
    }

    public static void reportSlot081(Context context) {
    }

    public static void reportSlot082(Context context) {
    }

    public static void reportSlot083(Context context) {
    }

    public static void reportSlot084(Context context) {
    }

    public static void reportSlot085(Context context) {
    }

    public static void reportSlot086(Context context) {
    }

    public static void reportSlot087(Context context) {
    }

    public static void reportSlot088(Context context) {
    }

    public static void reportSlot089(Context context) {
    }

    public static void reportSlot090(Context context) {
    }

    public static void reportSlot091(Context context) {
    }

    public static void reportSlot092(Context context) {
    }

    public static void reportSlot093(Context context) {
    }

    public static void reportSlot094(Context context) {
    }

    public static void reportSlot095(Context context) {
    }

    public static void reportSlot096(Context context) {
    }

    public static void reportSlot097(Context context) {
    }

    public static void reportSlot098(Context context) {
    }

    public static void reportSlot099(Context context) {
    }

    public static void reportSlot100(Context context) {
    }

    public static void reportSlot101(Context context) {
    }

    public static void reportSlot102(Context context) {
    }

    public static void reportSlot103(Context context) {
    }

    public static void reportSlot104(Context context) {
    }

    public static void reportSlot105(Context context) {
    }

    public static void reportSlot106(Context context) {
    }

    public static void reportSlot107(Context context) {
    }

    public static void reportSlot108(Context context) {
    }

    public static void reportSlot109(Context context) {
    }

    public static void reportSlot110(Context context) {
    }

    public static void reportSlot111(Context context) {
    }

    public static void reportSlot112(Context context) {
    }

    public static void reportSlot113(Context context) {
    }

    public static void reportSlot114(Context context) {
    }

    public static void reportSlot115(Context context) {
    }

    public static void reportSlot116(Context context) {
    }

    public static void reportSlot117(Context context) {
    }

    public static void reportSlot118(Context context) {
    }

    public static void reportSlot119(Context context) {
    }

    // endregion Slots

    // region Helpers

    public static void logPair(String key, String value) {
    }

    public static void logKeyValue(String key, String value) {
    }

    public static void reportPayment(Context context, String name, String payWay, String elements, String egg) {
        // Both text variables start as the raw codes, so an unrecognised code such as payWay "4"
        // keeps the value "4" instead of becoming null or empty.
        String elementsText = elements;
        String payWayText = payWay;
        // Uses "1".equals(payWay) rather than payWay.equals("1"), so a null payWay falls through
        // every branch without a NullPointerException and payWayText stays null.
        if ("1".equals(payWay)) {
            payWayText = "微信";
        } else if ("2".equals(payWay)) {
            payWayText = "支付宝";
        } else if ("3".equals(payWay)) {
            payWayText = "银联";
        }
        // Recognises elements codes "0", "1" and "2", each mapped to its own fixed label. Any
        // other value, including null, is kept as given.
        if ("0".equals(elements)) {
            elementsText = "鸡蛋";
        } else if ("1".equals(elements)) {
            elementsText = "混合";
        } else if ("2".equals(elements)) {
            elementsText = "现金";
        }
        // A HashMap accepts null values, so name and egg are stored even when they are null.
        // payWay and elements get the stricter empty check below.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        // TextUtils.isEmpty treats both null and "" as empty. For example, payWay null leaves
        // payWayText null and the "payWay" key is left out, while payWay "" also leaves it out
        // because "" matches no code.
        if (!TextUtils.isEmpty(payWayText)) {
            map.put("payWay", payWayText);
        }
        if (!TextUtils.isEmpty(elementsText)) {
            map.put("elements", elementsText);
        }
        // egg is stored exactly as passed, with no translation or emptiness check, so a null egg
        // becomes a null value under "egg".
        map.put("egg", egg);
    }

    /**
     * Fills a map with five entries describing one filter setting: a position label, a rule-type
     * label, the interval and digit count as given, and the filter values. Both position and type
     * are string codes; anything outside the known codes is copied through unchanged.
     */
    public static void buildFilterParams(Context context,
            String position,
            String type,
            String interval,
            String digits,
            String filterValues) {
        // Defaulting to the raw arguments means that, for example, position "6" or type "17" end
        // up in the map as "6" and "17".
        String positionText = position;
        String typeText = type;
        // Position codes run from "1" to "5". The first is a fixed catch-all label and the other
        // four are single-character labels, one per code.
        if ("1".equals(position)) {
            positionText = "不限";
        } else if ("2".equals(position)) {
            positionText = "千";
        } else if ("3".equals(position)) {
            positionText = "百";
        } else if ("4".equals(position)) {
            positionText = "十";
        } else if ("5".equals(position)) {
            positionText = "个";
        }
        // Type codes run from "1" to "16" and are compared as whole strings. That is why "1" does
        // not match "10" through "16": "10" only equals "10" and reaches its own branch further
        // down.
        if ("1".equals(type)) {
            typeText = "杀码规1";
        } else if ("2".equals(type)) {
            typeText = "杀码规2";
        } else if ("3".equals(type)) {
            typeText = "铁率规";
        } else if ("4".equals(type)) {
            typeText = "铁杀规";
        } else if ("5".equals(type)) {
            typeText = "对应规";
        } else if ("6".equals(type)) {
            typeText = "对应单双规";
        } else if ("7".equals(type)) {
            typeText = "合数单双";
        } else if ("8".equals(type)) {
            typeText = "色牌规";
        } else if ("9".equals(type)) {
            typeText = "大小规";
        } else if ("10".equals(type)) {
            typeText = "头尾不合";
        } else if ("11".equals(type)) {
            typeText = "中肚不合";
        } else if ("12".equals(type)) {
            typeText = "千百不合";
        } else if ("13".equals(type)) {
            typeText = "千十不合";
        } else if ("14".equals(type)) {
            typeText = "百个不合";
        } else if ("15".equals(type)) {
            typeText = "十个不合";
        } else if ("16".equals(type)) {
            typeText = "值围不合";
        }
        // The five keys are fixed Chinese strings, and every entry is put unconditionally except
        // the filter-values entry, which chooses between two values.
        Map<String, String> map = new HashMap<>();
        map.put("位置", positionText);
        map.put("类型", typeText);
        map.put("间隔", interval);
        map.put("位数", digits);
        // Empty or null filterValues is replaced by a fixed placeholder label, so the "过滤值" key is
        // always present and never holds null or "".
        if (TextUtils.isEmpty(filterValues)) {
            map.put("过滤值", "无");
        } else {
            map.put("过滤值", filterValues);
        }
    }

    /**
     * Applies exactly the same position and type code tables, keys and empty-filter placeholder as
     * buildFilterParams. Any change to one table has to be repeated here and in
     * buildFilterParamsWide to keep the three in step.
     */
    public static void buildFilterParamsShort(Context context,
            String position,
            String type,
            String interval,
            String digits,
            String filterValues) {
        String positionText = position;
        String typeText = type;
        if ("1".equals(position)) {
            positionText = "不限";
        } else if ("2".equals(position)) {
            positionText = "千";
        } else if ("3".equals(position)) {
            positionText = "百";
        } else if ("4".equals(position)) {
            positionText = "十";
        } else if ("5".equals(position)) {
            positionText = "个";
        }
        if ("1".equals(type)) {
            typeText = "杀码规1";
        } else if ("2".equals(type)) {
            typeText = "杀码规2";
        } else if ("3".equals(type)) {
            typeText = "铁率规";
        } else if ("4".equals(type)) {
            typeText = "铁杀规";
        } else if ("5".equals(type)) {
            typeText = "对应规";
        } else if ("6".equals(type)) {
            typeText = "对应单双规";
        } else if ("7".equals(type)) {
            typeText = "合数单双";
        } else if ("8".equals(type)) {
            typeText = "色牌规";
        } else if ("9".equals(type)) {
            typeText = "大小规";
        } else if ("10".equals(type)) {
            typeText = "头尾不合";
        } else if ("11".equals(type)) {
            typeText = "中肚不合";
        } else if ("12".equals(type)) {
            typeText = "千百不合";
        } else if ("13".equals(type)) {
            typeText = "千十不合";
        } else if ("14".equals(type)) {
            typeText = "百个不合";
        } else if ("15".equals(type)) {
            typeText = "十个不合";
        } else if ("16".equals(type)) {
            typeText = "值围不合";
        }
        Map<String, String> map = new HashMap<>();
        map.put("位置", positionText);
        map.put("类型", typeText);
        map.put("间隔", interval);
        map.put("位数", digits);
        if (TextUtils.isEmpty(filterValues)) {
            map.put("过滤值", "无");
        } else {
            map.put("过滤值", filterValues);
        }
    }

    /**
     * Third copy of the same translation. Position "1" to "5" and type "1" to "16" become the same
     * labels, and empty filterValues becomes the same placeholder.
     */
    public static void buildFilterParamsWide(Context context,
            String position,
            String type,
            String interval,
            String digits,
            String filterValues) {
        String positionText = position;
        String typeText = type;
        if ("1".equals(position)) {
            positionText = "不限";
        } else if ("2".equals(position)) {
            positionText = "千";
        } else if ("3".equals(position)) {
            positionText = "百";
        } else if ("4".equals(position)) {
            positionText = "十";
        } else if ("5".equals(position)) {
            positionText = "个";
        }
        if ("1".equals(type)) {
            typeText = "杀码规1";
        } else if ("2".equals(type)) {
            typeText = "杀码规2";
        } else if ("3".equals(type)) {
            typeText = "铁率规";
        } else if ("4".equals(type)) {
            typeText = "铁杀规";
        } else if ("5".equals(type)) {
            typeText = "对应规";
        } else if ("6".equals(type)) {
            typeText = "对应单双规";
        } else if ("7".equals(type)) {
            typeText = "合数单双";
        } else if ("8".equals(type)) {
            typeText = "色牌规";
        } else if ("9".equals(type)) {
            typeText = "大小规";
        } else if ("10".equals(type)) {
            typeText = "头尾不合";
        } else if ("11".equals(type)) {
            typeText = "中肚不合";
        } else if ("12".equals(type)) {
            typeText = "千百不合";
        } else if ("13".equals(type)) {
            typeText = "千十不合";
        } else if ("14".equals(type)) {
            typeText = "百个不合";
        } else if ("15".equals(type)) {
            typeText = "十个不合";
        } else if ("16".equals(type)) {
            typeText = "值围不合";
        }
        Map<String, String> map = new HashMap<>();
        map.put("位置", positionText);
        map.put("类型", typeText);
        map.put("间隔", interval);
        map.put("位数", digits);
        if (TextUtils.isEmpty(filterValues)) {
            map.put("过滤值", "无");
        } else {
            map.put("过滤值", filterValues);
        }
    }

    /**
     * Stores the category string unchanged under the key "type", with no null or empty handling.
     */
    public static void reportCategory(Context context, String category) {
        Map<String, String> map = new HashMap<>();
        map.put("type", category);
    }

    /**
     * Puts the tag argument under "name", the same key used by reportName, reportTitle,
     * reportItemName and reportEntryName.
     */
    public static void reportLabel(Context context, String tag) {
        Map<String, String> map = new HashMap<>();
        map.put("name", tag);
    }

    public static void reportName(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
    }

    public static void reportTitle(Context context, String title) {
        Map<String, String> map = new HashMap<>();
        map.put("name", title);
    }

    public static void reportItemName(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
    }

    public static void reportEntryName(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
    }

    /**
     * Only the exact string "1" selects the first label. Every other value, including null, "0"
     * and "2", selects the second label, so "name" always holds one of two fixed strings.
     */
    public static void reportMode(Context context, String mode) {
        String modeText = "1".equals(mode) ? "懒人模式" : "简约模式";
        Map<String, String> map = new HashMap<>();
        map.put("name", modeText);
    }

    /**
     * The amount is kept as the caller's string, with no parsing or formatting.
     */
    public static void reportAmount(Context context, String amount) {
        Map<String, String> map = new HashMap<>();
        map.put("amount", amount);
    }

    public static void reportEmpty1(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty2(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty3(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty4(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty5(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty6(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty7(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    public static void reportEmpty8(Context context) {
        Map<String, String> map = new HashMap<>();
    }

    /**
     * Stores the issue under the Latin key "qishu", while reportIssueD, reportIssueCategory and
     * reportIssueKind use a Chinese key for the same kind of value.
     */
    public static void reportIssueA(Context context, String issue) {
        Map<String, String> map = new HashMap<>();
        map.put("qishu", issue);
    }

    public static void reportIssueB(Context context, String issue) {
        Map<String, String> map = new HashMap<>();
        map.put("qishu", issue);
    }

    /**
     * Same single-entry shape as reportIssueA but with the Chinese key "期数", so maps from the two
     * methods cannot be merged by key.
     */
    public static void reportIssueD(Context context, String issue) {
        Map<String, String> map = new HashMap<>();
        map.put("期数", issue);
    }

    /**
     * Translates channel codes "0" to "4" into five fixed labels. Any other code, such as "5", is
     * stored as given, so this method knows fewer codes than reportIssueF.
     */
    public static void reportIssueE(Context context, String issue, String channel) {
        String channelText = channel;
        Map<String, String> map = new HashMap<>();
        if ("0".equals(channel)) {
            channelText = "头条";
        } else if ("1".equals(channel)) {
            channelText = "预测";
        } else if ("2".equals(channel)) {
            channelText = "图纸";
        } else if ("3".equals(channel)) {
            channelText = "幽默";
        } else if ("4".equals(channel)) {
            channelText = "彩友";
        }
        map.put("期号", issue);
        map.put("频道", channelText);
    }

    /**
     * Extends the reportIssueE table with codes "5" and "6". For example, channel "6" yields its
     * own label here, but would be stored as the raw "6" by reportIssueE.
     */
    public static void reportIssueF(Context context, String issue, String channel) {
        String channelText = channel;
        Map<String, String> map = new HashMap<>();
        if ("0".equals(channel)) {
            channelText = "头条";
        } else if ("1".equals(channel)) {
            channelText = "预测";
        } else if ("2".equals(channel)) {
            channelText = "图纸";
        } else if ("3".equals(channel)) {
            channelText = "幽默";
        } else if ("4".equals(channel)) {
            channelText = "彩友";
        } else if ("5".equals(channel)) {
            channelText = "老母鸡汤";
        } else if ("6".equals(channel)) {
            channelText = "筛选";
        }
        map.put("期号", issue);
        map.put("频道", channelText);
    }

    /**
     * The "" + issue concatenation turns a null issue into the four-character string "null",
     * whereas reportIssueKind stores a null issue as an actual null value.
     */
    public static void reportIssueCategory(Context context, String issue, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("期数", "" + issue);
        map.put("类型", type);
    }

    /**
     * Stores issue and type as given under the same two keys as reportIssueCategory, without
     * converting issue to a string first.
     */
    public static void reportIssueKind(Context context, String issue, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("期数", issue);
        map.put("类型", type);
    }

    /**
     * The plain type methods A to E all store their argument unchanged under "type", including
     * null or "".
     */
    public static void reportType(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
    }

    public static void reportTypeA(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
    }

    public static void reportTypeB(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
    }

    public static void reportTypeC(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
    }

    public static void reportTypeD(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
    }

    public static void reportTypeE(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
    }

    /**
     * Unlike reportTypeA through reportTypeE, this one skips the "type" key entirely when the
     * argument is null or "", so the map can end up empty.
     */
    public static void reportTypeF(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
    }

    /**
     * Uses the same empty-skipping rule as reportTypeF, so a null type leaves the map with no
     * entries.
     */
    public static void reportTypeG(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
    }

    /**
     * Maps an int index instead of a string code. Indexes 0 to 3 pick fixed labels, and anything
     * else, such as -1 or 4, keeps the initial fallback label.
     */
    public static void reportTag(Context context, int index) {
        String tag = "未知";
        if (index == 0) {
            tag = "头条";
        } else if (index == 1) {
            tag = "预测";
        } else if (index == 2) {
            tag = "老母鸡";
        } else if (index == 3) {
            tag = "我的彩友";
        }
        Map<String, String> map = new HashMap<>();
        map.put("tag", tag);
    }

    /**
     * Always writes both "type" and "subTag", using a fixed placeholder label whenever the
     * corresponding argument is null or "".
     */
    public static void reportTag2(Context context, String type, String room) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            // The NumberTag lookup runs only for non-empty keys. When fromKey returns null the raw
            // type string is stored instead, so an unknown key like "xyz" appears as "xyz".
            NumberTag numberTag = NumberTag.fromKey(type);
            if (numberTag != null) {
                map.put("type", numberTag.label);
            } else {
                map.put("type", type);
            }
        } else {
            map.put("type", "空");
        }
        // room.equals is safe here because the isEmpty check has already excluded null. Room "2"
        // and "3" get fixed labels, and any other non-empty room, such as "5", is stored as given.
        if (!TextUtils.isEmpty(room)) {
            if (room.equals("2")) {
                map.put("subTag", "规律");
            } else if (room.equals("3")) {
                map.put("subTag", "图纸");
            } else {
                map.put("subTag", room);
            }
        } else {
            map.put("subTag", "空");
        }
    }

    /**
     * Performs the same type lookup and room translation as reportTag2, with identical keys and
     * placeholders, so the two must change together.
     */
    public static void reportTag3(Context context, String type, String room) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            NumberTag numberTag = NumberTag.fromKey(type);
            if (numberTag != null) {
                map.put("type", numberTag.label);
            } else {
                map.put("type", type);
            }
        } else {
            map.put("type", "空");
        }
        if (!TextUtils.isEmpty(room)) {
            if (room.equals("2")) {
                map.put("subTag", "规律");
            } else if (room.equals("3")) {
                map.put("subTag", "图纸");
            } else {
                map.put("subTag", room);
            }
        } else {
            map.put("subTag", "空");
        }
    }

    /**
     * Converts the login flag into the strings "yes" or "no", so the map holds only string values.
     * title and url are stored as passed, null included.
     */
    public static void reportPageA(Context context, String title, String url, boolean isLogin) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("url", url);
        if (isLogin) {
            map.put("isLogin", "yes");
        } else {
            map.put("isLogin", "no");
        }
    }

    /**
     * Identical to reportPageA in keys and in how it encodes the boolean.
     */
    public static void reportPageB(Context context, String title, String url, boolean isLogin) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("url", url);
        if (isLogin) {
            map.put("isLogin", "yes");
        } else {
            map.put("isLogin", "no");
        }
    }

    /**
     * index + "" turns the int into its decimal text, so index 3 is stored as "3" and -1 as "-1".
     */
    public static void reportIndexed(Context context, String name, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("index", index + "");
    }

    public static void reportIndexed2(Context context, String name, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("index", index + "");
    }

    /**
     * The map holds only the name entry.
     */
    public static void reportNameIndexed(Context context, String name, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
    }

    public static void reportNamePosition(Context context, String name, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
    }

    public static void reportNameAt(Context context, String name, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
    }

    /**
     * Stores the action argument unchanged under the key "action".
     */
    public static void reportAction(Context context, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
    }

    public static void reportPlatform(Context context, String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", platform);
    }

    public static void reportFrom(Context context, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
    }

    public static void reportFrom2(Context context, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
    }

    /**
     * Records two independent values, from and level, without translation or empty checks.
     */
    public static void reportFromLevel(Context context, String from, String level) {
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("level", level);
    }

    public static void reportKind(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("type", name);
    }

    /**
     * Stores channel and state as given under "chnl" and "state".
     */
    public static void reportKind3(Context context, String chnl, String state, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("chnl", chnl);
        map.put("state", state);
        "success".equals(state);
    }

    /**
     * The map gets one constant entry whose key and value are both "rel".
     */
    public static void reportRelation(Context context, String issue) {
        Map<String, String> map = new HashMap<>();
        map.put("rel", "rel");
    }

    /**
     * Encodes the boolean as "yes" or "no" under "success", the same convention as the isLogin
     * flag in reportPageA.
     */
    public static void reportSuccess(Context context, boolean success) {
        Map<String, String> map = new HashMap<>();
        if (success) {
            map.put("success", "yes");
        } else {
            map.put("success", "no");
        }
    }

    /**
     * Stores the three settings values verbatim, each under a key matching its parameter name.
     */
    public static void reportSkinSettings(Context context, String skin, String issueCount, String clickShowWay) {
        Map<String, String> map = new HashMap<>();
        map.put("skin", skin);
        map.put("issueCount", issueCount);
        map.put("clickShowWay", clickShowWay);
    }

    /**
     * Writes a single constant "oper" entry, "enter". reportOperPushMore uses the same key with a
     * different constant.
     */
    public static void reportOperEnter(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("oper", "enter");
    }

    public static void reportOperPushMore(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("oper", "push_more");
    }

    /**
     * The map holds the tab value under "chnl".
     */
    public static void reportChannel(Context context, String tab, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("chnl", tab);
        if (!"1".equals(tab) && !"2".equals(tab)) {
            "3".equals(tab);
        }
    }

    /**
     * Combines four values under four keys. The int index is converted to text the same way as in
     * reportIndexed, so index 0 becomes "0".
     */
    public static void reportDetail(Context context, String title, String detail, String issue, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("type", title);
        map.put("qishu", issue);
        map.put("ctType", detail);
        map.put("index", index + "");
    }

    /**
     * vipType is stored raw under "vipType". payType and from go through the same pay-way and
     * element tables as reportPayment, and price is always added as decimal text.
     */
    public static void reportVipPurchase1(Context context,
            String vipType,
            String payType,
            int price,
            String from) {
        String vipTypeText = vipType;
        String payTypeText = payType;
        String fromText = from;
        Map<String, String> map = new HashMap<>();
        map.put("vipType", vipTypeText);
        // payTypeText still equals payType when the later branches run, so testing payTypeText for
        // "2" or "3" gives the same result as testing payType.
        if ("1".equals(payType)) {
            payTypeText = "微信";
        } else if ("2".equals(payTypeText)) {
            payTypeText = "支付宝";
        } else if ("3".equals(payTypeText)) {
            payTypeText = "银联";
        }
        // Uses the element-code table from reportPayment: "0", "1" and "2" get fixed labels, and
        // other values stay as given.
        if ("0".equals(from)) {
            fromText = "鸡蛋";
        } else if ("1".equals(from)) {
            fromText = "混合";
        } else if ("2".equals(from)) {
            fromText = "现金";
        }
        if (!TextUtils.isEmpty(payTypeText)) {
            map.put("payWay", payTypeText);
        }
        if (!TextUtils.isEmpty(fromText)) {
            map.put("elements", fromText);
        }
        // Concatenating with "" turns the int price into text, so 1200 is stored as "1200". A
        // price of 0 is still stored, as "0".
        map.put("price", "" + price);
    }

    /**
     * Follows reportVipPurchase1 step for step, producing the same "vipType", "payWay" and
     * "elements" entries, but adds no "price" entry to its map.
     */
    public static void reportVipPurchase2(Context context,
            String vipType,
            String payType,
            int price,
            String from) {
        String vipTypeText = vipType;
        String payTypeText = payType;
        String fromText = from;
        Map<String, String> map = new HashMap<>();
        map.put("vipType", vipTypeText);
        if ("1".equals(payType)) {
            payTypeText = "微信";
        } else if ("2".equals(payTypeText)) {
            payTypeText = "支付宝";
        } else if ("3".equals(payTypeText)) {
            payTypeText = "银联";
        }
        if ("0".equals(from)) {
            fromText = "鸡蛋";
        } else if ("1".equals(from)) {
            fromText = "混合";
        } else if ("2".equals(from)) {
            fromText = "现金";
        }
        if (!TextUtils.isEmpty(payTypeText)) {
            map.put("payWay", payTypeText);
        }
        if (!TextUtils.isEmpty(fromText)) {
            map.put("elements", fromText);
        }
    }

    /**
     * The payType argument is stored raw under "rechargeType", while the from argument, not
     * payType, is what goes through the pay-way label table and ends up under "payWay".
     */
    public static void reportRecharge(Context context, String payType, String from, int is_yb) {
        String payTypeText = payType;
        String fromText = from;
        Map<String, String> map = new HashMap<>();
        map.put("rechargeType", payTypeText);
        // fromText starts as from, so checking fromText for "2" and "3" matches the same inputs as
        // checking from. A null or empty from leaves out the "payWay" key.
        if ("1".equals(from)) {
            fromText = "微信";
        } else if ("2".equals(fromText)) {
            fromText = "支付宝";
        } else if ("3".equals(fromText)) {
            fromText = "银联";
        }
        if (!TextUtils.isEmpty(fromText)) {
            map.put("payWay", fromText);
        }
    }

    // endregion Helpers
}
