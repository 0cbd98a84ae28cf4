/*
 * Holds a digit plan over four positions, shown as 千位, 百位, 十位 and 个位 and matched against
 * characters 0 to 3 of a drawn number; a type code from "1" to "25" picks which groups or lists
 * the plan uses. The plan exists in three forms: integer sets edited in memory, display text, and
 * semicolon-delimited strings loaded from JSON. format renders the sets for the current type and,
 * as it does so, writes that type's delimited strings; parseFrom goes the other way and rebuilds
 * the sets from the strings. isValid checks the groups a type requires, and getHighlightRanges
 * rebuilds the layout of format(true) to return character spans that match a drawn number.
 */
package com.talvator.lottery.bean;

import android.text.TextUtils;

import com.talvator.common.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * A plain bean with public, mutable fields that format and parseFrom read and write directly, so
 * the sets and the delimited strings can differ until one of those two methods runs again.
 * Integers outside 0 to 9 can sit in the sets. Every loop that turns a set into text, checks
 * validity or measures highlights walks only 0 to 9, so such values never reach those results.
 * hasAnyNumbers tests set size instead and still counts them.
 */
public class DigitPlan implements Serializable {
    /**
     * Fixes the serialization identity, so a stream written by Java serialization reads back as
     * long as the field layout stays compatible. Every field type here, String and HashSet of
     * Integer, is itself serializable.
     */
    private static final long serialVersionUID = 6170736826512907319L;
    /**
     * The type code as a decimal string. format, isValid and getHighlightRanges compare it with
     * "1" to "25", and it is passed to NumberTag.fromKey for the bracketed label. As a reference
     * field it starts null. format and isValid call type.equals before anything else, so it must
     * be set before either runs. parseFrom assigns it from the "type" key with "" as the fallback,
     * and "" matches no branch.
     */
    public String type;

    /**
     * Base digit choices, one set per position. getHighlightRanges compares qianSet, baiSet,
     * shiSet and geSet with characters 0, 1, 2 and 3 of the drawn number. Types 22 to 25 reuse
     * qianSet for values that are not tied to one position. For 22 and 23 they are compared with a
     * digit sum, and for 24 and 25 they are a plain list that is highlighted as a whole. Only
     * members 0 to 9 are ever printed or checked.
     */
    public HashSet<Integer> qianSet = new HashSet<Integer>();
    public HashSet<Integer> baiSet = new HashSet<Integer>();
    public HashSet<Integer> shiSet = new HashSet<Integer>();
    public HashSet<Integer> geSet = new HashSet<Integer>();
    /**
     * Second tier of digits per position, printed after the base digits behind the label " 主攻".
     * isValid never requires these sets and hasAnyNumbers never counts them. A plan with only this
     * tier filled therefore fails every positional type in isValid and reports no numbers from
     * hasAnyNumbers.
     */
    public HashSet<Integer> qianZhuSet = new HashSet<Integer>();
    public HashSet<Integer> baiZhuSet = new HashSet<Integer>();
    public HashSet<Integer> shiZhuSet = new HashSet<Integer>();
    public HashSet<Integer> geZhuSet = new HashSet<Integer>();
    /**
     * Third tier, printed after the 主攻 tier behind the label " 重点". It follows the same rules as
     * the second tier: it is shown, saved and highlighted, but never required. For types 22 and
     * 23, qianZhongSet is the source of touWeiHeZhongRaw or zhongDuHeZhongRaw.
     */
    public HashSet<Integer> qianZhongSet = new HashSet<Integer>();
    public HashSet<Integer> baiZhongSet = new HashSet<Integer>();
    public HashSet<Integer> shiZhongSet = new HashSet<Integer>();
    public HashSet<Integer> geZhongSet = new HashSet<Integer>();
    /**
     * Comma-separated entries for type 12, such as "12,35,79". format prints it exactly as stored.
     * getHighlightRanges walks it entry by entry and adds one character per comma, so its exact
     * spelling decides the highlight offsets, including any empty entries between commas.
     * parseFrom fills it from ren2Raw by turning each ";" into ",".
     */
    public String ren2List = "";
    /**
     * Same as ren2List, but for type 13. isValid requires each non-empty entry to be three
     * characters long, and highlighting matches entries with matchesOneDigit.
     */
    public String ren3List = "";

    /**
     * Serialized form of each set: every digit followed by ";", in ascending order, so {7,3}
     * becomes "3;7;". For positional types, format writes a group's string only when the group has
     * digits. parseFrom reads these strings back under keys such as "qian", "qianZhu" and
     * "qianZhong" and splits them into the sets. The trailing ";" does no harm there, because
     * String.split drops trailing empty tokens.
     */
    public String qianNumbers = "";
    public String qianZhuNumbers = "";
    public String qianZhongNumbers = "";

    public String baiNumbers = "";
    public String baiZhuNumbers = "";
    public String baiZhongNumbers = "";

    public String shiNumbers = "";
    public String shiZhuNumbers = "";
    public String shiZhongNumbers = "";

    public String geNumbers = "";
    public String geZhuNumbers = "";
    public String geZhongNumbers = "";


    /**
     * Per-type serialized strings, one or more for each type from 12 to 25. format writes only the
     * fields of the active type and leaves the others as they were. parseFrom reads all of them
     * and merges their digits into the shared sets, so a value still held in another type's field
     * also lands in the sets when the plan is parsed back. ren2Raw is the semicolon form of
     * ren2List: "12,35" is stored as "12;35".
     */
    public String ren2Raw = "";
    public String ren3Raw = "";
    /**
     * Types 14 to 17 store the base digits of 千位, 百位, 十位 or 个位 here. parseFrom adds them back into
     * qianSet, baiSet, shiSet or geSet. For these types the 主攻 and 重点 tiers do not get fields of
     * their own; they go through the shared qianZhuNumbers-style fields.
     */
    public String dingQianRaw = "";
    public String dingBaiRaw = "";
    public String dingShiRaw = "";
    public String dingGeRaw = "";
    /**
     * Types 18 to 21 store the base digits of a single position here, with no tier strings at all.
     * parseFrom merges them into the same base sets that the ding fields feed.
     */
    public String shaQianRaw = "";
    public String shaBaiRaw = "";
    public String shaShiRaw = "";
    public String shaGeRaw = "";
    /**
     * Type 22 stores qianSet, qianZhuSet and qianZhongSet here as three delimited strings.
     * getHighlightRanges reads the Zhu and Zhong strings directly rather than the sets. parseFrom
     * merges all three back into the matching qian sets.
     */
    public String touWeiHeRaw = "";
    public String touWeiHeZhuRaw = "";
    public String touWeiHeZhongRaw = "";
    /**
     * The type 23 counterpart of the touWeiHe fields, filled by format and read by
     * getHighlightRanges and parseFrom in the same way.
     */
    public String zhongDuHeRaw = "";
    public String zhongDuHeZhuRaw = "";
    public String zhongDuHeZhongRaw = "";
    /**
     * Types 24 and 25 store qianSet here. parseFrom merges both strings back into qianSet.
     */
    public String wenmaRaw = "";
    public String sishuRaw = "";

    /**
     * Leaves every set empty, every string "" and type null. Assign type before calling format or
     * isValid.
     */
    public DigitPlan(){

    }

    /**
     * Copies another plan field by field. The sets are this object's own HashSets, filled with
     * addAll, so later edits to one plan's sets do not reach the other. plan must be non-null, and
     * so must its sets, because addAll is called on each of them.
     */
    public DigitPlan(DigitPlan plan){
        qianSet.addAll(plan.qianSet);
        baiSet.addAll(plan.baiSet);
        shiSet.addAll(plan.shiSet);
        geSet.addAll(plan.geSet);
        qianZhuSet.addAll(plan.qianZhuSet);
        baiZhuSet.addAll(plan.baiZhuSet);
        shiZhuSet.addAll(plan.shiZhuSet);
        geZhuSet.addAll(plan.geZhuSet);
        qianZhongSet.addAll(plan.qianZhongSet);
        baiZhongSet.addAll(plan.baiZhongSet);
        shiZhongSet.addAll(plan.shiZhongSet);
        geZhongSet.addAll(plan.geZhongSet);
        // From here on, the strings, type included, are assigned by reference. String is
        // immutable, so reassigning a field later in either plan leaves the other plan unchanged.
        ren2List = plan.ren2List;
        ren3List = plan.ren3List;
        type = plan.type;
        qianNumbers = plan.qianNumbers;
        qianZhuNumbers = plan.qianZhuNumbers;
        qianZhongNumbers = plan.qianZhongNumbers;

        baiNumbers = plan.baiNumbers;
        baiZhuNumbers = plan.baiZhuNumbers;
        baiZhongNumbers = plan.baiZhongNumbers;

        shiNumbers = plan.shiNumbers;
        shiZhuNumbers = plan.shiZhuNumbers;
        shiZhongNumbers = plan.shiZhongNumbers;

        geNumbers = plan.geNumbers;
        geZhuNumbers = plan.geZhuNumbers;
        geZhongNumbers = plan.geZhongNumbers;


        ren2Raw = plan.ren2Raw;
        ren3Raw = plan.ren3Raw;
        dingQianRaw = plan.dingQianRaw;
        dingBaiRaw = plan.dingBaiRaw;
        dingShiRaw = plan.dingShiRaw;
        dingGeRaw = plan.dingGeRaw;
        shaQianRaw = plan.shaQianRaw;
        shaBaiRaw = plan.shaBaiRaw;
        shaShiRaw = plan.shaShiRaw;
        shaGeRaw = plan.shaGeRaw;
        touWeiHeRaw = plan.touWeiHeRaw;
        touWeiHeZhuRaw = plan.touWeiHeZhuRaw;
        touWeiHeZhongRaw = plan.touWeiHeZhongRaw;
        zhongDuHeRaw = plan.zhongDuHeRaw;
        zhongDuHeZhuRaw = plan.zhongDuHeZhuRaw;
        zhongDuHeZhongRaw = plan.zhongDuHeZhongRaw;
        wenmaRaw = plan.wenmaRaw;
        sishuRaw = plan.sishuRaw;
    }

    /**
     * Checks whether every character of ren2 can be struck out of winNumber, one occurrence each,
     * with exactly two characters left over. getHighlightRanges passes the first four drawn
     * characters, so the result is true when ren2 is two characters found among those four, with
     * repeats counted. Example: ren2 "17" against "7123": striking '1' leaves "723" and striking
     * '7' leaves "23", two remain, so the result is true. ren2 "11" fails on its second '1',
     * because "7123" holds only one.
     */
    private boolean matchesTwoDigits(String ren2, String winNumber){
        for (int i = 0; i < ren2.length(); i ++){
            if (winNumber.indexOf(ren2.charAt(i)) >= 0){
                // Reassigning the parameter changes only this method's copy. replaceFirst takes a
                // regular expression; a single digit is a pattern that matches itself, so exactly
                // its first occurrence is removed.
                winNumber = winNumber.replaceFirst("" + ren2.charAt(i), "");
            } else {
                return false;
            }
        }
        // With a four-character winNumber, two leftovers means ren2 had exactly two characters. An
        // empty ren2 leaves four and a three-character ren2 leaves one, so both return false.
        return winNumber.length() == 2;
    }

    /**
     * The same strike-out check as matchesTwoDigits, but it requires exactly one character left
     * over. Against four drawn characters that means a three-character ren2 contained in them.
     * Example: "172" against "7123": striking '1' leaves "723", '7' leaves "23" and '2' leaves
     * "3", one remains, so the result is true. Type 13 highlighting uses it.
     */
    private boolean matchesOneDigit(String ren2, String winNumber){
        for (int i = 0; i < ren2.length(); i ++){
            if (winNumber.indexOf(ren2.charAt(i)) >= 0){
                winNumber = winNumber.replaceFirst("" + ren2.charAt(i), "");
            } else {
                return false;
            }
        }
        // A two-character entry leaves two characters and returns false here, so such an entry in
        // ren3List is never highlighted.
        return winNumber.length() == 1;
    }

    /**
     * Builds the display text for the current type from the sets and writes that type's serialized
     * fields as it goes, so after the sets are edited the delimited strings reflect the edit only
     * once this has run. With addNumberLimit true, the text opens with "[label]" when NumberTag
     * knows the code. It then adds "\n" for types 1 to 13 or "：" for 14 to 25, and adds that
     * separator even when there is no label. With false, neither the tag nor the separator
     * appears.
     */
    public String format(boolean addNumberLimit){
        String numbers;
        String tag;
        // A local copy of the field. Every branch compares this local, and the first comparison,
        // type.equals("1"), requires it to be non-null.
        String type = this.type;
        String qianDigits = "";
        // May be null for a code NumberTag does not know. In that case only the tag is left out;
        // the type branches below still run.
        NumberTag numberTag = NumberTag.fromKey(type);
        numbers = "";
        // Walks 0 to 9 in order, so the digits come out sorted whatever the HashSet order, and
        // members outside 0 to 9 are dropped. It builds two forms at once. qianDigits is for
        // display, such as "37", and numbers puts a ";" after each digit, such as "3;7;". The
        // qian-based fields receive numbers.
        for (int i = 0; i < 10; i++){
            if (qianSet.contains(i)){
                qianDigits = qianDigits + i;
                numbers += i + ";";
            }
        }
        // The same two-form loop runs for each of the other eleven sets, giving one digits string
        // and one ";"-terminated string per set. All twelve are computed on every call, whichever
        // type is active.
        String qianZhuDigits = "";
        String qianZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (qianZhuSet.contains(i)){
                qianZhuDigits = qianZhuDigits + i;
                qianZhuNumbers += i + ";";
            }
        }
        String qianZhongDigits = "";
        String qianZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (qianZhongSet.contains(i)){
                qianZhongDigits = qianZhongDigits + i;
                qianZhongNumbers += i + ";";
            }
        }
        String baiDigits = "";
        String baiNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiSet.contains(i)){
                baiDigits = baiDigits + i;
                baiNumbers += i + ";";
            }
        }
        String baiZhuDigits = "";
        String baiZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiZhuSet.contains(i)){
                baiZhuDigits = baiZhuDigits + i;
                baiZhuNumbers += i + ";";
            }
        }
        String baiZhongDigits = "";
        String baiZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiZhongSet.contains(i)){
                baiZhongDigits = baiZhongDigits + i;
                baiZhongNumbers += i + ";";
            }
        }
        String shiDigits = "";
        String shiNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiSet.contains(i)){
                shiDigits = shiDigits + i;
                shiNumbers += i + ";";
            }
        }
        String shiZhuDigits = "";
        String shiZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiZhuSet.contains(i)){
                shiZhuDigits = shiZhuDigits + i;
                shiZhuNumbers += i + ";";
            }
        }
        String shiZhongDigits = "";
        String shiZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiZhongSet.contains(i)){
                shiZhongDigits = shiZhongDigits + i;
                shiZhongNumbers += i + ";";
            }
        }
        String geDigits = "";
        String geNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geSet.contains(i)){
                geDigits = geDigits + i;
                geNumbers += i + ";";
            }
        }
        String geZhuDigits = "";
        String geZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geZhuSet.contains(i)){
                geZhuDigits = geZhuDigits + i;
                geZhuNumbers += i + ";";
            }
        }
        String geZhongDigits = "";
        String geZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geZhongSet.contains(i)){
                geZhongDigits = geZhongDigits + i;
                geZhongNumbers += i + ";";
            }
        }


        // Only the branch that matches type appends here. Types 1 to 10 form an else-if chain and
        // 11 to 25 are separate ifs, but type holds a single value, so at most one branch runs.
        StringBuilder numbersBld = new StringBuilder();
        if (addNumberLimit && numberTag != null){
            tag = "[" + numberTag.label + "]";
            numbersBld.append(tag);
        }
        // Type 1 shows the 千位 and 个位 groups. Trace with qianSet {3,7}, qianZhuSet {7}, geSet {0},
        // the other sets empty, format(true) and label L: the text is "[L]\n千位：37 主攻7\n个位：0".
        // qianNumbers becomes "3;7;", qianZhuNumbers "7;" and geNumbers "0;". The empty tiers add
        // neither a label nor a field write.
        if (type.equals("1")){
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            // The position label is appended whatever the group holds, so an empty 千位 group shows
            // as "千位：" with nothing after it.
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                // The field is assigned only when the group is non-empty. If the set was emptied
                // after an earlier call, the field keeps its earlier string, and parseFrom would
                // load those digits again.
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        } else if (type.equals("2")){
            // Type 2 shows 百位 and 十位 and writes the bai and shi fields and their tiers.
            // getHighlightRanges lines these groups up with characters 1 and 2 of the drawn
            // number.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }
            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }
        } else if ("3".equals(type)){
            // Type 3 shows 千位 then 百位, the two groups isValid requires for this code. It writes
            // the qian and bai strings.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }

            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }
        } else if ("4".equals(type)){
            // Type 4 shows 千位 then 十位 and skips 百位. It writes the qian and shi strings.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits)) {
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }
        } else if ("5".equals(type)){
            // Type 5 shows 百位 then 个位 and writes the bai and ge strings.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits)) {
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        } else if ("6".equals(type)){
            // Type 6 shows the last two positions, 十位 and 个位, and writes the shi and ge strings.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("十位：");
            if (!TextUtils.isEmpty(shiDigits)) {
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits)) {
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        } else if ("7".equals(type)){
            // Types 7 to 10 each show three of the four positions in position order. Type 7 leaves
            // out 个位, so the ge strings are not touched.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }

            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }
        } else if ("8".equals(type)){
            // Type 8 leaves out 十位 and shows 千位, 百位 and 个位.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }

            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }

            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        } else if ("9".equals(type)){
            // Type 9 leaves out 百位 and shows 千位, 十位 and 个位.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }

            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        } else if ("10".equals(type)){
            // Type 10 leaves out 千位, so it is the only three-group type that never writes the qian
            // strings.
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }

            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        }

        // Type 11 shows all four groups in position order and writes all twelve ";" strings whose
        // groups are non-empty. Being a separate if rather than part of the chain does not change
        // the result, because a type that matched 1 to 10 cannot also equal "11".
        if ("11".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                numbersBld.append(qianDigits);
                this.qianNumbers = numbers;
            }
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }

            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                numbersBld.append(baiDigits);
                this.baiNumbers = baiNumbers;
            }
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                numbersBld.append(shiDigits);
                this.shiNumbers = shiNumbers;
            }
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }

            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                numbersBld.append(geDigits);
                this.geNumbers = geNumbers;
            }
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        }

        // Type 12 prints ren2List exactly as stored, with no position label. "12,35" is shown as
        // "12,35", and the semicolon form goes to ren2Raw.
        if ("12".equals(type)){

            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append(ren2List);

            // Only commas are swapped. Entries are not checked here; isValid does that.
            this.ren2Raw = ren2List.replace(",", ";");
        }

        // Type 13 does the same with ren3List and ren3Raw. Its entries are expected to be three
        // characters long.
        if ("13".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("\n");
            }
            numbersBld.append(ren3List);

            this.ren3Raw = ren3List.replace(",", ";");
        }

        // Types 14 to 17 print one position's base digits straight after the separator, with no
        // position label, then the 主攻 and 重点 tiers. Unlike types 1 to 11, the ding field is
        // written even when the group is empty, so an empty qianSet leaves dingQianRaw as "". With
        // addNumberLimit false, the text starts directly with the digits.
        if ("14".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(qianDigits);
            this.dingQianRaw = numbers;

            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
                // The tiers still go to the shared qianZhuNumbers and qianZhongNumbers fields.
                // Types 1, 3, 4, 7, 8, 9, 11 and 14 all write these same two strings.
                this.qianZhuNumbers = qianZhuNumbers;
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
                this.qianZhongNumbers = qianZhongNumbers;
            }
        }

        // Type 15 works like 14 for the 百位 sets: baiSet goes into dingBaiRaw, and the tiers go
        // into baiZhuNumbers and baiZhongNumbers.
        if ("15".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(baiDigits);
            this.dingBaiRaw = baiNumbers;

            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(baiZhuDigits);
                this.baiZhuNumbers = baiZhuNumbers;
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(baiZhongDigits);
                this.baiZhongNumbers = baiZhongNumbers;
            }
        }

        // Type 16 works like 14 for the 十位 sets and saves shiSet into dingShiRaw.
        if ("16".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(shiDigits);
            this.dingShiRaw = shiNumbers;

            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(shiZhuDigits);
                this.shiZhuNumbers = shiZhuNumbers;
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(shiZhongDigits);
                this.shiZhongNumbers = shiZhongNumbers;
            }
        }

        // Type 17 works like 14 for the 个位 sets and saves geSet into dingGeRaw.
        if ("17".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(geDigits);
            this.dingGeRaw = geNumbers;

            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(geZhuDigits);
                this.geZhuNumbers = geZhuNumbers;
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(geZhongDigits);
                this.geZhongNumbers = geZhongNumbers;
            }
        }

        // Types 18 to 21 print one position's base digits only. No 主攻 or 重点 tier is shown or
        // saved, even when those sets are filled. The sha field is written whether or not the
        // group is empty.
        if ("18".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(qianDigits);

            this.shaQianRaw = numbers;
        }

        // Type 19 shows and saves baiSet.
        if ("19".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(baiDigits);

            this.shaBaiRaw = baiNumbers;
        }

        // Type 20 shows and saves shiSet.
        if ("20".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(shiDigits);

            this.shaShiRaw = shiNumbers;
        }

        // Type 21 shows and saves geSet.
        if ("21".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(geDigits);

            this.shaGeRaw = geNumbers;
        }

        // Type 22 prints qianSet's digits, then the qianZhuSet and qianZhongSet tiers, and stores
        // all three in the touWeiHe fields. getHighlightRanges compares these digits with a sum of
        // two drawn digits rather than with a single position.
        if ("22".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(qianDigits);

            this.touWeiHeRaw = numbers;

            // qianZhuNumbers here is the local built above, not the field, so stripping its
            // semicolons gives back the same string as qianZhuDigits.
            qianZhuDigits = qianZhuNumbers.replace(";", "");
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
            }
            // touWeiHeZhuRaw is written even when empty, so getHighlightRanges reads the same
            // digits that were printed here.
            this.touWeiHeZhuRaw = qianZhuNumbers;
            qianZhongDigits = qianZhongNumbers.replace(";", "");
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
            }
            this.touWeiHeZhongRaw = qianZhongNumbers;
        }

        // Type 23 mirrors type 22 with the zhongDuHe fields. Only the highlight differs: its sum
        // uses characters 1 and 2 of the drawn number instead of 0 and 3.
        if ("23".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(qianDigits);

            this.zhongDuHeRaw = numbers;

            qianZhuDigits = qianZhuNumbers.replace(";", "");
            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                numbersBld.append(qianZhuDigits);
            }
            // Written even when empty, like the touWeiHe strings, so getHighlightRanges sees
            // exactly the tiers printed here.
            this.zhongDuHeZhuRaw = qianZhuNumbers;
            qianZhongDigits = qianZhongNumbers.replace(";", "");
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                numbersBld.append(qianZhongDigits);
            }
            this.zhongDuHeZhongRaw = qianZhongNumbers;
        }

        // Types 24 and 25 print qianSet's digits with no tiers. getHighlightRanges marks their
        // whole digit run without looking at the drawn number.
        if ("24".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(qianDigits);

            this.wenmaRaw = numbers;
        }

        if ("25".equals(type)){
            if (addNumberLimit) {
                numbersBld.append("：");
            }
            numbersBld.append(qianDigits);

            this.sishuRaw = numbers;
        }

        // For a code outside "1" to "25", nothing past the tag is appended, so the result is
        // "[label]", or "" when there is no label or addNumberLimit is false.
        return numbersBld.toString();
    }

    /**
     * Reports whether the plan has the base digits its type needs. Only base sets and ren lists
     * are checked, never the tiers. Required groups: 1 千位 and 个位; 2 百位 and 十位; 3 千位 and 百位; 4 千位
     * and 十位; 5 百位 and 个位; 6 十位 and 个位; 7 all but 个位; 8 all but 十位; 9 all but 百位; 10 all but 千位;
     * 11 all four; 14 to 25 one set each. Unknown codes pass.
     */
    public boolean isValid(){
        String numbers;
        String type = this.type;
        String qianDigits = "";
        // These loops match format's, so a set counts as empty when it has no member from 0 to 9.
        // qianSet {12} therefore fails any type that needs 千位, even though hasAnyNumbers counts
        // it.
        numbers = "";
        for (int i = 0; i < 10; i++){
            if (qianSet.contains(i)){
                qianDigits = qianDigits + i;
                numbers += i + ";";
            }
        }
        String qianZhuDigits = "";
        String qianZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (qianZhuSet.contains(i)){
                qianZhuDigits = qianZhuDigits + i;
                qianZhuNumbers += i + ";";
            }
        }
        String qianZhongDigits = "";
        String qianZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (qianZhongSet.contains(i)){
                qianZhongDigits = qianZhongDigits + i;
                qianZhongNumbers += i + ";";
            }
        }
        String baiDigits = "";
        String baiNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiSet.contains(i)){
                baiDigits = baiDigits + i;
                baiNumbers += i + ";";
            }
        }
        String baiZhuDigits = "";
        String baiZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiZhuSet.contains(i)){
                baiZhuDigits = baiZhuDigits + i;
                baiZhuNumbers += i + ";";
            }
        }
        String baiZhongDigits = "";
        String baiZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiZhongSet.contains(i)){
                baiZhongDigits = baiZhongDigits + i;
                baiZhongNumbers += i + ";";
            }
        }
        String shiDigits = "";
        String shiNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiSet.contains(i)){
                shiDigits = shiDigits + i;
                shiNumbers += i + ";";
            }
        }
        String shiZhuDigits = "";
        String shiZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiZhuSet.contains(i)){
                shiZhuDigits = shiZhuDigits + i;
                shiZhuNumbers += i + ";";
            }
        }
        String shiZhongDigits = "";
        String shiZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiZhongSet.contains(i)){
                shiZhongDigits = shiZhongDigits + i;
                shiZhongNumbers += i + ";";
            }
        }
        String geDigits = "";
        String geNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geSet.contains(i)){
                geDigits = geDigits + i;
                geNumbers += i + ";";
            }
        }
        String geZhuDigits = "";
        String geZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geZhuSet.contains(i)){
                geZhuDigits = geZhuDigits + i;
                geZhuNumbers += i + ";";
            }
        }
        String geZhongDigits = "";
        String geZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geZhongSet.contains(i)){
                geZhongDigits = geZhongDigits + i;
                geZhongNumbers += i + ";";
            }
        }

        // Like format, this needs type to be non-null, because equals is called on it.
        if (type.equals("1")){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        } else if (type.equals("2")){
            // Type 2 needs both 百位 and 十位. Each failing check returns at once, so the order of
            // checks decides nothing but speed.
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }
            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }
        } else if ("3".equals(type)){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }
        } else if ("4".equals(type)){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }
        } else if ("5".equals(type)){
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }
            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        } else if ("6".equals(type)){
            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }
            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        } else if ("7".equals(type)){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }

            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }
        } else if ("8".equals(type)){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }

            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        } else if ("9".equals(type)){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }

            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        } else if ("10".equals(type)){
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }
            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }

            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        }

        // Type 11 is the only code that needs all four base groups.
        if ("11".equals(type)){
            if (TextUtils.isEmpty(qianDigits)){
                return false;
            }
            if (TextUtils.isEmpty(baiDigits)){
                return false;
            }

            if (TextUtils.isEmpty(shiDigits)){
                return false;
            }

            if (TextUtils.isEmpty(geDigits)){
                return false;
            }
        }

        // Type 12 needs a non-empty ren2List whose non-empty comma entries all have exactly two
        // characters. Only length is checked, not whether the characters are digits.
        if ("12".equals(type)){
            if (TextUtils.isEmpty(this.ren2List)){
                return false;
            }

            // Examples: "12,,35" passes, because the empty middle entry is skipped. "12,3" fails
            // on "3". ",," passes the emptiness test, and because split drops trailing empty
            // strings it yields no entries at all, so it passes too.
            for(String element : ren2List.split(",")){
                if (!TextUtils.isEmpty(element)){
                    if (element.length() != 2){
                        return false;
                    }
                }
            }
        }

        // Type 13 applies the same rule with three-character entries, so "123,45" fails on "45".
        if ("13".equals(type)) {
            if (TextUtils.isEmpty(this.ren3List)){
                return false;
            }

            for(String element : ren3List.split(",")){
                if (!TextUtils.isEmpty(element)){
                    if (element.length() != 3){
                        return false;
                    }
                }
            }
        }

        // Types 14 to 17 need only their one base set. The tiers they print are optional.
        if ("14".equals(type)) {

            if (TextUtils.isEmpty(qianDigits)) {
                return false;
            }
        }

        if ("15".equals(type)) {
            if (TextUtils.isEmpty(baiDigits)) {
                return false;
            }
        }

        if ("16".equals(type)) {
            if (TextUtils.isEmpty(shiDigits)) {
                return false;
            }
        }

        if ("17".equals(type)) {
            if (TextUtils.isEmpty(geDigits)) {
                return false;
            }
        }

        // Types 18 to 21 also need only the base set of their position.
        if ("18".equals(type)) {
            if (TextUtils.isEmpty(qianDigits)) {
                return false;
            }
        }

        if ("19".equals(type)) {
            if (TextUtils.isEmpty(baiDigits)) {
                return false;
            }
        }

        if ("20".equals(type)) {
            if (TextUtils.isEmpty(shiDigits)) {
                return false;
            }
        }

        if ("21".equals(type)) {
            if (TextUtils.isEmpty(geDigits)) {
                return false;
            }
        }

        // Types 22 to 25 all draw on qianSet, so each needs at least one digit from 0 to 9 there.
        if ("22".equals(type)) {
            if (TextUtils.isEmpty(qianDigits)) {
                return false;
            }
        }

        if ("23".equals(type)) {
            if (TextUtils.isEmpty(qianDigits)) {
                return false;
            }
        }

        if ("24".equals(type)) {
            if (TextUtils.isEmpty(qianDigits)) {
                return false;
            }
        }

        if ("25".equals(type)) {
            if (TextUtils.isEmpty(qianDigits)) {

                return false;
            }
        }

        // Reached by every plan that failed no check, including unknown codes and "".
        return true;
    }

    /**
     * Returns character offsets into the text that format(true) produces, as a flat list of start
     * and end pairs with exclusive ends: element 2k is a start and 2k+1 its end. The text is
     * rebuilt in a local builder that is never returned, only so that each group's offset can be
     * read from the builder length before the group is appended. For plans that pass isValid,
     * groups follow format(true) one for one, except that types 22 and 23 take their tiers from
     * the stored strings.
     */
    public ArrayList<Integer> getHighlightRanges(String winNumber){
        ArrayList<Integer> ranges = new ArrayList<Integer>();

        String numbers;
        String tag;
        String type = this.type;
        NumberTag tagValue = NumberTag.fromKey(type);
        // A code with no label produces no tag and nothing to measure, so the list comes back
        // empty and winNumber is never read.
        if (tagValue == null){
            return ranges;
        }

        // The same twelve loops as format, so these digit strings equal the ones format prints for
        // the same sets.
        String qianDigits = "";
        numbers = "";
        for (int i = 0; i < 10; i++){
            if (qianSet.contains(i)){
                qianDigits = qianDigits + i;
                numbers += i + ";";
            }
        }
        String qianZhuDigits = "";
        String qianZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (qianZhuSet.contains(i)){
                qianZhuDigits = qianZhuDigits + i;
                qianZhuNumbers += i + ";";
            }
        }
        String qianZhongDigits = "";
        String qianZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (qianZhongSet.contains(i)){
                qianZhongDigits = qianZhongDigits + i;
                qianZhongNumbers += i + ";";
            }
        }
        String baiDigits = "";
        String baiNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiSet.contains(i)){
                baiDigits = baiDigits + i;
                baiNumbers += i + ";";
            }
        }
        String baiZhuDigits = "";
        String baiZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiZhuSet.contains(i)){
                baiZhuDigits = baiZhuDigits + i;
                baiZhuNumbers += i + ";";
            }
        }
        String baiZhongDigits = "";
        String baiZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (baiZhongSet.contains(i)){
                baiZhongDigits = baiZhongDigits + i;
                baiZhongNumbers += i + ";";
            }
        }
        String shiDigits = "";
        String shiNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiSet.contains(i)){
                shiDigits = shiDigits + i;
                shiNumbers += i + ";";
            }
        }
        String shiZhuDigits = "";
        String shiZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiZhuSet.contains(i)){
                shiZhuDigits = shiZhuDigits + i;
                shiZhuNumbers += i + ";";
            }
        }
        String shiZhongDigits = "";
        String shiZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (shiZhongSet.contains(i)){
                shiZhongDigits = shiZhongDigits + i;
                shiZhongNumbers += i + ";";
            }
        }
        String geDigits = "";
        String geNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geSet.contains(i)){
                geDigits = geDigits + i;
                geNumbers += i + ";";
            }
        }
        String geZhuDigits = "";
        String geZhuNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geZhuSet.contains(i)){
                geZhuDigits = geZhuDigits + i;
                geZhuNumbers += i + ";";
            }
        }
        String geZhongDigits = "";
        String geZhongNumbers = "";
        for (int i = 0; i < 10; i++){
            if (geZhongSet.contains(i)){
                geZhongDigits = geZhongDigits + i;
                geZhongNumbers += i + ";";
            }
        }


        // Every non-empty result starts with the tag span [0, tag length). A four-character label
        // gives "[" plus 4 plus "]", six characters, and so the pair 0, 6.
        StringBuilder numbersBld = new StringBuilder();
        tag = "[" + tagValue.label + "]";
        numbersBld.append(tag);
        ranges.add(0);
        ranges.add(numbersBld.length());

        // Type 1 compares 千位 digits with character 0 and 个位 digits with character 3, so winNumber
        // needs at least four characters or charAt throws. Trace with a four-character label,
        // qianSet {3,7}, qianZhuSet {7} and winNumber "7125": the tag ends at 6, and "\n千位："
        // brings the length to 10. '7' is at index 1 of "37", giving [11,12). After "37" and " 主攻"
        // the length is 15, and '7' at index 0 of "7" gives [15,16).
        if (type.equals("1")){
            int index ;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                // Digits in a group are unique because they come from a set, so indexOf finding
                // the first match finds the only one.
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    // The offset is taken before the digits are appended: numbersBld.length() is
                    // where the group starts, and index is the digit's place within the group.
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                // Here the tiers are appended only when the base group is non-empty. Plans that
                // pass isValid always have this base group, so for them the layout matches
                // format(true).
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits)) {

                // 个位 pairs with character 3, the last of the four the positional types read.
                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        } else if (type.equals("2")){
            // Type 2 measures 百位 against character 1 and 十位 against character 2. For each group
            // the same base, 主攻 and 重点 spans are added, each covering at most one digit.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);

                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }
            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);

                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
        } else if ("3".equals(type)){
            // Type 3 reads characters 0 and 1, for 千位 and 百位.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }
            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);

                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }
        } else if ("4".equals(type)){
            // Type 4 reads characters 0 and 2, for 千位 and 十位.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }
            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);
                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
        } else if ("5".equals(type)){
            // Type 5 reads characters 1 and 3, for 百位 and 个位.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);
                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits)) {

                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        } else if ("6".equals(type)){
            // Type 6 reads characters 2 and 3, for 十位 and 个位.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);
                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits)) {

                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        } else if ("7".equals(type)){
            // Type 7 reads characters 0, 1 and 2. It never reads character 3, so a three-character
            // winNumber is enough for this code.
            int index;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }
            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);
                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);
                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
        } else if ("8".equals(type)){

            // Type 8 reads characters 0, 1 and 3, skipping 十位.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }

            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);
                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        } else if ("9".equals(type)){
            // Type 9 reads characters 0, 2 and 3, skipping 百位.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }

            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);
                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        } else if ("10".equals(type)){

            // Type 10 reads characters 1, 2 and 3, so the first drawn digit never affects its
            // highlights.
            int index ;
            numbersBld.append("\n");
            numbersBld.append("百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);
                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }
            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);
                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        }

        // Type 11 reads all four characters. A single draw can mark up to three spans per group
        // (base, 主攻 and 重点), twelve in all after the tag pair.
        if ("11".equals(type)){

            int index ;
            numbersBld.append("\n");
            numbersBld.append("千位：");
            if (!TextUtils.isEmpty(qianDigits) ){
                index = qianDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianDigits);
                if (!TextUtils.isEmpty(qianZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = qianZhuDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhuDigits);
                }
                if (!TextUtils.isEmpty(qianZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = qianZhongDigits.indexOf(winNumber.charAt(0));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(qianZhongDigits);
                }
            }
            numbersBld.append("\n百位：");
            if (!TextUtils.isEmpty(baiDigits) ){
                index = baiDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiDigits);
                if (!TextUtils.isEmpty(baiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = baiZhuDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhuDigits);
                }
                if (!TextUtils.isEmpty(baiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = baiZhongDigits.indexOf(winNumber.charAt(1));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(baiZhongDigits);
                }
            }
            numbersBld.append("\n十位：");
            if (!TextUtils.isEmpty(shiDigits) ){
                index = shiDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiDigits);
                if (!TextUtils.isEmpty(shiZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = shiZhuDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhuDigits);
                }
                if (!TextUtils.isEmpty(shiZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = shiZhongDigits.indexOf(winNumber.charAt(2));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(shiZhongDigits);
                }
            }
            numbersBld.append("\n个位：");
            if (!TextUtils.isEmpty(geDigits) ){
                index = geDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geDigits);
                if (!TextUtils.isEmpty(geZhuDigits)) {
                    numbersBld.append(" 主攻");
                    index = geZhuDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhuDigits);
                }
                if (!TextUtils.isEmpty(geZhongDigits)) {
                    numbersBld.append(" 重点");
                    index = geZhongDigits.indexOf(winNumber.charAt(3));
                    if (index >= 0){
                        ranges.add(numbersBld.length() + index);
                        ranges.add(numbersBld.length() + index + 1);
                    }
                    numbersBld.append(geZhongDigits);
                }
            }
        }

        // Type 12 lights whole entries of ren2List. Each entry that matchesTwoDigits accepts
        // against the first four drawn characters gets one span covering that entry. substring(0,
        // 4) requires at least four characters.
        if ("12".equals(type)){
            numbersBld.append("\n");
            String[] elements = ren2List.split(",");
            // index tracks where each entry starts, and adding length + 1 steps over the entry and
            // its comma. Trace with ren2List "12,57" after a six-character tag and "\n" (start 7),
            // winNumber "7125": "12" is contained, so [7,9) is added and index becomes 10; "57"
            // also matches, giving [10,12).
            int index = numbersBld.length();
            for(String element : elements){
                if (matchesTwoDigits(element,  winNumber.substring(0, 4))){
                    ranges.add(index);
                    ranges.add(index + element.length());
                }
                // An empty entry between commas still advances index by one, for its comma, which
                // keeps later entries aligned with the printed list.
                index += element.length() + 1;
            }
            numbersBld.append(ren2List);

        }


        // Type 13 does the same for three-character entries through matchesOneDigit. With
        // winNumber "7125", entry "715" matches and "716" does not, because 6 is not drawn.
        if ("13".equals(type)){
            numbersBld.append("\n");
            String[] elements = ren3List.split(",");
            int index = numbersBld.length();
            for(String element : elements){
                if (matchesOneDigit(element,  winNumber.substring(0, 4))){
                    ranges.add(index);
                    ranges.add(index + element.length());
                }
                index += element.length() + 1;
            }
            numbersBld.append(ren3List);
        }

        // Types 14 to 17 measure one group with no position label. The "：" separator is appended
        // first, so the offsets count it. The base group is measured even when it is empty;
        // indexOf then returns -1 and no pair is added.
        if ("14".equals(type)){
            numbersBld.append("：");
            int index = qianDigits.indexOf(winNumber.charAt(0));
            if (index >= 0){
                ranges.add(numbersBld.length() + index);
                ranges.add(numbersBld.length() + index + 1);
            }
            numbersBld.append(qianDigits);

            if (!TextUtils.isEmpty(qianZhuDigits)) {
                numbersBld.append(" 主攻");
                index = qianZhuDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianZhuDigits);
            }
            if (!TextUtils.isEmpty(qianZhongDigits)) {
                numbersBld.append(" 重点");
                index = qianZhongDigits.indexOf(winNumber.charAt(0));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(qianZhongDigits);
            }
        }

        if ("15".equals(type)){
            numbersBld.append("：");
            // Type 15 compares the 百位 digits with character 1.
            int index = baiDigits.indexOf(winNumber.charAt(1));
            if (index >= 0){
                ranges.add(numbersBld.length() + index);
                ranges.add(numbersBld.length() + index + 1);
            }
            numbersBld.append(baiDigits);
            if (!TextUtils.isEmpty(baiZhuDigits)) {
                numbersBld.append(" 主攻");
                index = baiZhuDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiZhuDigits);
            }
            if (!TextUtils.isEmpty(baiZhongDigits)) {
                numbersBld.append(" 重点");
                index = baiZhongDigits.indexOf(winNumber.charAt(1));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(baiZhongDigits);
            }
        }

        if ("16".equals(type)){
            numbersBld.append("：");
            // Type 16 compares the 十位 digits with character 2.
            int index = shiDigits.indexOf(winNumber.charAt(2));
            if (index >= 0){
                ranges.add(numbersBld.length() + index);
                ranges.add(numbersBld.length() + index + 1);
            }
            numbersBld.append(shiDigits);
            if (!TextUtils.isEmpty(shiZhuDigits)) {
                numbersBld.append(" 主攻");
                index = shiZhuDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiZhuDigits);
            }
            if (!TextUtils.isEmpty(shiZhongDigits)) {
                numbersBld.append(" 重点");
                index = shiZhongDigits.indexOf(winNumber.charAt(2));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(shiZhongDigits);
            }
        }

        if ("17".equals(type)){
            numbersBld.append("：");
            // Type 17 compares the 个位 digits with character 3.
            int index = geDigits.indexOf(winNumber.charAt(3));
            if (index >= 0){
                ranges.add(numbersBld.length() + index);
                ranges.add(numbersBld.length() + index + 1);
            }
            numbersBld.append(geDigits);
            if (!TextUtils.isEmpty(geZhuDigits)) {
                numbersBld.append(" 主攻");
                index = geZhuDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geZhuDigits);
            }
            if (!TextUtils.isEmpty(geZhongDigits)) {
                numbersBld.append(" 重点");
                index = geZhongDigits.indexOf(winNumber.charAt(3));
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(geZhongDigits);
            }
        }

        // Types 18 to 21 mark the whole base group as one span, whatever winNumber holds. qianSet
        // {0,4,8}, after a six-character tag and the separator (start 7), gives [7,10). An empty
        // group yields a pair whose start equals its end.
        if ("18".equals(type)){
            numbersBld.append("：");
            ranges.add(numbersBld.length());
            ranges.add(numbersBld.length() + qianDigits.length());
            numbersBld.append(qianDigits);
        }

        if ("19".equals(type)){
            numbersBld.append("：");
            ranges.add(numbersBld.length());
            ranges.add(numbersBld.length() + baiDigits.length());
            numbersBld.append(baiDigits);
        }

        if ("20".equals(type)){
            numbersBld.append("：");
            ranges.add(numbersBld.length());
            ranges.add(numbersBld.length() + shiDigits.length());
            numbersBld.append(shiDigits);
        }

        if ("21".equals(type)){
            numbersBld.append("：");
            ranges.add(numbersBld.length());
            ranges.add(numbersBld.length() + geDigits.length());
            numbersBld.append(geDigits);
        }

        // Type 22 marks the digit equal to (character 0 + character 3) mod 10. For "7125", 7 + 5 =
        // 12 and 12 % 10 = 2, so a 2 among the shown digits is marked. Both characters must be
        // decimal digits; otherwise Integer.parseInt throws NumberFormatException, and nothing
        // here catches it.
        if ("22".equals(type)){
            numbersBld.append("：");
            Integer sum = Integer.parseInt("" + winNumber.charAt(0)) + Integer.parseInt("" + winNumber.charAt(3));
            sum = sum % 10;
            int index = qianDigits.indexOf(sum.toString());
            if (index >= 0){
                ranges.add(numbersBld.length() + index);
                ranges.add(numbersBld.length() + index + 1);
            }
            numbersBld.append(qianDigits);
            // The tiers come from touWeiHeZhuRaw and touWeiHeZhongRaw, not from the sets. They
            // reflect the last format call for this type or the last parseFrom, so set edits made
            // after either of those are not seen here.
            String touWeiHeZhuDigits = touWeiHeZhuRaw.replace(";", "");
            if (!TextUtils.isEmpty(touWeiHeZhuDigits)) {
                numbersBld.append(" 主攻");
                index = touWeiHeZhuDigits.indexOf(sum.toString());
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(touWeiHeZhuDigits);
            }
            String touWeiHeZhongDigits = touWeiHeZhongRaw.replace(";", "");
            if (!TextUtils.isEmpty(touWeiHeZhongDigits)) {
                numbersBld.append(" 重点");
                index = touWeiHeZhongDigits.indexOf(sum.toString());
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(touWeiHeZhongDigits);
            }
        }

        // Type 23 uses (character 1 + character 2) mod 10: "7125" gives 1 + 2 = 3, and "7985"
        // gives 17, so 7.
        if ("23".equals(type)){
            numbersBld.append("：");
            Integer sum = Integer.parseInt("" + winNumber.charAt(1)) + Integer.parseInt("" + winNumber.charAt(2));
            sum = sum % 10;
            int index = qianDigits.indexOf(sum.toString());
            if (index >= 0){
                ranges.add(numbersBld.length() + index);
                ranges.add(numbersBld.length() + index + 1);
            }
            numbersBld.append(qianDigits);

            // Reads the stored zhongDuHe strings instead of the sets, with the same effect as for
            // type 22.
            String zhongDuHeZhuDigits = zhongDuHeZhuRaw.replace(";", "");
            if (!TextUtils.isEmpty(zhongDuHeZhuDigits)) {
                numbersBld.append(" 主攻");
                index = zhongDuHeZhuDigits.indexOf(sum.toString());
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(zhongDuHeZhuDigits);
            }
            String zhongDuHeZhongDigits = zhongDuHeZhongRaw.replace(";", "");
            if (!TextUtils.isEmpty(zhongDuHeZhongDigits)) {
                numbersBld.append(" 重点");
                index = zhongDuHeZhongDigits.indexOf(sum.toString());
                if (index >= 0){
                    ranges.add(numbersBld.length() + index);
                    ranges.add(numbersBld.length() + index + 1);
                }
                numbersBld.append(zhongDuHeZhongDigits);
            }
        }

        // Types 24 and 25 mark the whole qianSet group, like types 18 to 21, without reading
        // winNumber.
        if ("24".equals(type)){
            numbersBld.append("：");
            ranges.add(numbersBld.length());
            ranges.add(numbersBld.length() + qianDigits.length());
            numbersBld.append(qianDigits);
        }

        if ("25".equals(type)){
            numbersBld.append("：");
            ranges.add(numbersBld.length());
            ranges.add(numbersBld.length() + qianDigits.length());
            numbersBld.append(qianDigits);
        }

        // A code outside "1" to "25" that still has a label returns only the tag pair.
        return ranges;
    }

    /**
     * Loads a plan from JSON in two passes. First every string field is read, and the twelve sets
     * are cleared and refilled from the qian, bai, shi and ge strings and their tier strings. Then
     * the type-specific strings are merged into those sets without clearing, so each set ends as a
     * union: qian "1;" with dingQian "4;" leaves qianSet {1,4}. The set objects are refilled in
     * place, so other references to them see the new contents.
     */
    public void parseFrom(JSONObject jsonObject){
        try {
            // "" is passed as the default for every key. For type, "" matches no branch in format,
            // isValid or getHighlightRanges.
            type = JsonUtil.getStringOrDefault(jsonObject, "type", "");

            qianNumbers = JsonUtil.getStringOrDefault(jsonObject, "qian", "");
            qianZhuNumbers = JsonUtil.getStringOrDefault(jsonObject, "qianZhu", "");
            qianZhongNumbers = JsonUtil.getStringOrDefault(jsonObject, "qianZhong", "");

            baiNumbers = JsonUtil.getStringOrDefault(jsonObject, "bai", "");
            baiZhuNumbers = JsonUtil.getStringOrDefault(jsonObject, "baiZhu", "");
            baiZhongNumbers = JsonUtil.getStringOrDefault(jsonObject, "baiZhong", "");

            shiNumbers = JsonUtil.getStringOrDefault(jsonObject, "shi", "");
            shiZhuNumbers = JsonUtil.getStringOrDefault(jsonObject, "shiZhu", "");
            shiZhongNumbers = JsonUtil.getStringOrDefault(jsonObject, "shiZhong", "");

            geNumbers = JsonUtil.getStringOrDefault(jsonObject, "ge", "");
            geZhuNumbers = JsonUtil.getStringOrDefault(jsonObject, "geZhu", "");
            geZhongNumbers = JsonUtil.getStringOrDefault(jsonObject, "geZhong", "");

            ren2Raw = JsonUtil.getStringOrDefault(jsonObject, "ren2", "");
            ren3Raw = JsonUtil.getStringOrDefault(jsonObject, "ren3", "");
            dingQianRaw = JsonUtil.getStringOrDefault(jsonObject, "dingQian", "");
            dingBaiRaw = JsonUtil.getStringOrDefault(jsonObject, "dingBai", "");
            dingShiRaw = JsonUtil.getStringOrDefault(jsonObject, "dingShi", "");
            dingGeRaw = JsonUtil.getStringOrDefault(jsonObject, "dingGe", "");
            shaQianRaw = JsonUtil.getStringOrDefault(jsonObject, "shaQian", "");
            shaBaiRaw = JsonUtil.getStringOrDefault(jsonObject, "shaBai", "");
            shaShiRaw = JsonUtil.getStringOrDefault(jsonObject, "shaShi", "");
            shaGeRaw = JsonUtil.getStringOrDefault(jsonObject, "shaGe", "");
            touWeiHeRaw = JsonUtil.getStringOrDefault(jsonObject, "touWeiHe", "");
            touWeiHeZhuRaw = JsonUtil.getStringOrDefault(jsonObject, "touWeiHeZhu", "");
            touWeiHeZhongRaw = JsonUtil.getStringOrDefault(jsonObject, "touWeiHeZhong", "");
            zhongDuHeRaw = JsonUtil.getStringOrDefault(jsonObject, "zhongDuHe", "");
            zhongDuHeZhuRaw = JsonUtil.getStringOrDefault(jsonObject, "zhongDuHeZhu", "");
            zhongDuHeZhongRaw = JsonUtil.getStringOrDefault(jsonObject, "zhongDuHeZhong", "");
            wenmaRaw = JsonUtil.getStringOrDefault(jsonObject, "wenma", "");
            sishuRaw = JsonUtil.getStringOrDefault(jsonObject, "sishu", "");

            // Each ";" string becomes a set: split it, skip empty tokens, parse the rest. "3;7;"
            // gives tokens "3" and "7", because split drops the trailing empty token. "" gives one
            // empty token, which is skipped, leaving the set empty. clear() runs first, so digits
            // from an earlier load do not survive.
            String[] values = qianNumbers.split(";");
            qianSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    // A token that is not an integer, such as "a" or " 3", is logged and skipped
                    // while the remaining tokens still load. A value that parses but lies outside
                    // 0 to 9, such as "12", is kept.
                    e.printStackTrace();
                }
            }

            values = qianZhuNumbers.split(";");
            qianZhuSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianZhuSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = qianZhongNumbers.split(";");
            qianZhongSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianZhongSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The remaining nine blocks repeat the clear-and-fill step for the bai, shi and ge
            // sets and their tiers, each reading the string assigned above.
            values = baiNumbers.split(";");
            baiSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        baiSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = baiZhuNumbers.split(";");
            baiZhuSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        baiZhuSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = baiZhongNumbers.split(";");
            baiZhongSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        baiZhongSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = shiNumbers.split(";");
            shiSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        shiSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = shiZhuNumbers.split(";");
            shiZhuSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        shiZhuSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = shiZhongNumbers.split(";");
            shiZhongSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        shiZhongSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = geNumbers.split(";");
            geSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        geSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = geZhuNumbers.split(";");
            geZhuSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        geZhuSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = geZhongNumbers.split(";");
            geZhongSet.clear();
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        geZhongSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The ren lists are rebuilt by turning ";" back into ",", the reverse of format:
            // "12;35" becomes "12,35". No entry lengths are checked here.
            ren2List = ren2Raw.replace(";", ",");
            ren3List = ren3Raw.replace(";", ",");


            // From here on the sets are not cleared. The ding strings add their digits to base
            // sets already filled from qian, bai, shi and ge.
            values = dingQianRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = dingBaiRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        baiSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = dingShiRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        shiSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = dingGeRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        geSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The sha strings merge into the same base sets as ding. For a type 18 plan, the shown
            // 千位 digits are therefore the union of the qian and shaQian strings.
            values = shaQianRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = shaBaiRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        baiSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = shaShiRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        shiSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = shaGeRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        geSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The touWeiHe strings feed the qian sets tier by tier: the base string into qianSet,
            // Zhu into qianZhuSet and Zhong into qianZhongSet.
            values = touWeiHeRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = touWeiHeZhuRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianZhuSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = touWeiHeZhongRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianZhongSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The zhongDuHe strings merge into the same three qian sets in the same order.
            values = zhongDuHeRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = zhongDuHeZhuRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianZhuSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = zhongDuHeZhongRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianZhongSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // wenma and sishu both merge into qianSet, the set types 24 and 25 print.
            values = wenmaRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            values = sishuRaw.split(";");
            for (String value : values) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        qianSet.add(Integer.parseInt(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            // Anything thrown outside the per-token handlers ends parsing at that point. Fields
            // and sets assigned before it keep their new values, and the rest keep their old ones.
            // The exception is logged and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * True when any base set or ren list has content. Only set size is tested, so qianSet {12},
     * which format never prints, still counts. The tier sets and the raw strings are ignored, so a
     * plan with only qianZhuSet filled returns false.
     */
    public boolean hasAnyNumbers(){
        if (qianSet.size() > 0){
            return true;
        }
        if (baiSet.size() > 0){
            return true;
        }
        if (shiSet.size() > 0){
            return true;
        }

        if (geSet.size() > 0){
            return true;
        }

        // The ren lists count by length alone, so a lone "," counts as numbers even though
        // splitting it yields no entries.
        if (ren2List.length() > 0){
            return true;
        }

        if (ren3List.length() > 0){
            return true;
        }
        return false;
    }
}
