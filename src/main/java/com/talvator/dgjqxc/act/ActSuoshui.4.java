package com.talvator.dgjqxc.act;

import android.view.View;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.biz.suoshui.NumberPickPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the picks that pass a NumberFilterStrategy's filters and stores the total, and optionally
 * the picks as text, in currentBet.
 */
public class ActSuoshui extends BaseActvity {

    NumberPickPanel service;

    HashMap<String, NumberFilterStrategy> beansByKey;

    private HashSet<Integer> selectedNumbers;

    // 统计结果（注数与号码）写入此对象
    public NumberFilterStrategy currentBet;

    View currentView = null;

    /**
     * Counts matching picks for resultBean, branching on its type ("DING", "XIAN", "DAO" or "HE").
     * A null or unknown type matches no branch, so the count written at the end is 0. When bext is
     * true, the picks are also written as space-separated text.
     */
    public void calculateWinners(NumberFilterStrategy resultBean, boolean bext) {
        StringBuilder sb = new StringBuilder();
        int wincount = 0;
        // Each of the four positions has its own digit set. subtype1 is the minimum number of
        // filled positions, and subtype2 chooses which positions are combined.
        if ("DING".equals(resultBean.type)) {
            int count = 0;
            // A set counts as filled when it is non-empty, whatever values it holds.
            if (resultBean.numberSet1.size() > 0) {
                count++;
            }
            if (resultBean.numberSet2.size() > 0) {
                count++;
            }
            if (resultBean.numberSet3.size() > 0) {
                count++;
            }
            if (resultBean.numberSet4.size() > 0) {
                count++;
            }

            // 没有满足最低定位个数要求，返回0注
            if (count < resultBean.subtype1) {
                resultBean.itemCount = 0;
                return;
            }

            //获取选中的位置号码
            ArrayList<Integer> a1 = new ArrayList<Integer>();
            // Only the digits 0 to 9 are copied, in ascending order, so each list is sorted. A set
            // that holds only other values still counted as filled above, but it adds nothing
            // here.
            ArrayList<Integer> a2 = new ArrayList<Integer>();
            ArrayList<Integer> a3 = new ArrayList<Integer>();
            ArrayList<Integer> a4 = new ArrayList<Integer>();
            for (int d = 0; d <= 9; d++) {
                if (resultBean.numberSet1.contains(d)) {
                    a1.add(d);
                }
                if (resultBean.numberSet2.contains(d)) {
                    a2.add(d);
                }
                if (resultBean.numberSet3.contains(d)) {
                    a3.add(d);
                }
                if (resultBean.numberSet4.contains(d)) {
                    a4.add(d);
                }
            }

            // 第四加第一
            if (9 == resultBean.subtype2) {
                // subtype2 is a position mask where position 1 = 8, 2 = 4, 3 = 2 and 4 = 1. For
                // example, 9 = 8 + 1 selects positions 1 and 4. The mask checks below are separate
                // ifs, not an else-if chain.
                for (Integer d1 : a1) {
                    for (Integer d4 : a4) {
                        // null marks a position outside the mask. That position is printed as X.
                        if (checkChongAll(d1, null, null, d4, resultBean)) {
                            wincount++;
                            // Each entry is four characters plus a trailing space, e.g. "3XX7 ".
                            // In this branch the text is built even when bext is false.
                            String ma = String.format("%s%s%s%s ", d1, "X", "X", d4);
                            sb.append(ma);

                        }
                    }
                }
            }

            // 第三加第一
            if (10 == resultBean.subtype2) {
                // Mask 10 = 8 + 2 selects positions 1 and 3.
                for (Integer d1 : a1) {
                    for (Integer d3 : a3) {
                        if (checkChongAll(d1, null, d3, null, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", d1, "X", d3, "X");
                            sb.append(ma);
                        }
                    }
                }
            }
            // 第二加第一
            if (12 == resultBean.subtype2) {
                // Mask 12 = 8 + 4 selects positions 1 and 2.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        if (checkChongAll(d1, d2, null, null, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", d1, d2, "X", "X");
                            sb.append(ma);

                        }
                    }
                }
            }

            // 第四加第二
            if (5 == resultBean.subtype2) {
                // Mask 5 = 4 + 1 selects positions 2 and 4.
                for (Integer d2 : a2) {
                    for (Integer d4 : a4) {
                        if (checkChongAll(null, d2, null, d4, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", "X", d2, "X", d4);
                            sb.append(ma);
                        }
                    }
                }
            }

            // 第二加第三
            if (6 == resultBean.subtype2) {
                // Mask 6 = 4 + 2 selects positions 2 and 3.
                for (Integer d2 : a2) {
                    for (Integer d3 : a3) {
                        if (checkChongAll(null, d2, d3, null, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", "X", d2, d3, "X");
                            sb.append(ma);
                        }
                    }
                }
            }

            // 第三加第四
            if (3 == resultBean.subtype2) {
                // Mask 3 = 2 + 1 selects positions 3 and 4.
                for (Integer d3 : a3) {
                    for (Integer d4 : a4) {
                        if (checkChongAll(null, null, d3, d4, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", "X", "X", d3, d4);
                            sb.append(ma);
                        }
                    }
                }
            }

            // 前三组合
            if (14 == resultBean.subtype2) {
                // Mask 14 = 8 + 4 + 2 selects positions 1, 2 and 3.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d3 : a3) {
                            if (checkChongAll(d1, d2, d3, null, resultBean)) {
                                wincount++;
                                String ma = String.format("%s%s%s%s ", d1, d2, d3, "X");
                                sb.append(ma);
                            }
                        }
                    }
                }
            }

            // 前二组合
            if (13 == resultBean.subtype2) {
                // Mask 13 = 8 + 4 + 1 selects positions 1, 2 and 4, skipping position 3.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d4 : a4) {
                            if (checkChongAll(d1, d2, null, d4, resultBean)) {
                                wincount++;
                                String ma = String.format("%s%s%s%s ", d1, d2, "X", d4);
                                sb.append(ma);
                            }
                        }
                    }
                }
            }
            // 　一三组合
            if (11 == resultBean.subtype2) {
                // Mask 11 = 8 + 2 + 1 selects positions 1, 3 and 4.
                for (Integer d1 : a1) {
                    for (Integer d3 : a3) {
                        for (Integer d4 : a4) {
                            if (checkChongAll(d1, null, d3, d4, resultBean)) {
                                wincount++;
                                String ma = String.format("%s%s%s%s ", d1, "X", d3, d4);
                                sb.append(ma);
                            }
                        }
                    }
                }
            }

            // 　二三组合
            if (7 == resultBean.subtype2) {
                // Mask 7 = 4 + 2 + 1 selects positions 2, 3 and 4.
                for (Integer d2 : a2) {
                    for (Integer d3 : a3) {
                        for (Integer d4 : a4) {
                            if (checkChongAll(null, d2, d3, d4, resultBean)) {
                                wincount++;
                                String ma = String.format("%s%s%s%s ", "X", d2, d3, d4);
                                sb.append(ma);
                            }
                        }
                    }
                }
            }
            // 四定
            if (4 == resultBean.subtype1) {
                // The four-position case is keyed on subtype1, not on subtype2. The candidates are
                // the product of the list sizes: sizes 2, 3, 1 and 2 give 12 before checkChongAll
                // filters them.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d3 : a3) {
                            for (Integer d4 : a4) {
                                if (checkChongAll(d1, d2, d3, d4, resultBean)) {
                                    wincount++;
                                    String ma = String.format("%s%s%s%s ", d1, d2, d3, d4);
                                    sb.append(ma);
                                }
                            }
                        }
                    }
                }
            }

        }// end ding
        else if ("XIAN".equals(resultBean.type)) {
            // Only numberSet1 is used, and the same digit pool serves every position.
            if (resultBean.numberSet1.size() == 0) {
                resultBean.itemCount = 0;
                return;
            }
            ArrayList<Integer> al1 = new ArrayList<Integer>();
            // The pool is ascending, so every pick printed below lists its digits in
            // non-decreasing order.
            for (int d1 = 0; d1 <= 9; d1++) {
                if (resultBean.numberSet1.contains(d1)) {
                    al1.add(d1);
                }
            }

            int subtype = resultBean.subtype1;
            // 双联组合2
            if (2 == subtype) {
                // Because j starts at i, each unordered pair with repetition is visited exactly
                // once. For example, the pool {1, 4, 7} gives 11, 14, 17, 44, 47 and 77, which is
                // 6 candidates.
                for (int i = 0; i < al1.size(); i++) {
                    Integer d1 = al1.get(i);
                    for (int j = i; j < al1.size(); j++) {
                        Integer d2 = al1.get(j);
                        if (checkShuangAll(d1, d2, null, null, resultBean)) {
                            wincount++;
                            // In this branch the text is only built when bext is true.
                            if (bext) {
                                String num = String.format("%s%s ", d1, d2);
                                sb.append(num);
                            }
                        }
                    }
                }
            } // 双联组合2

            // 双联组合3
            else if (3 == subtype) {
                // Triples with repetition: a pool of n digits gives (n+2)(n+1)n/6 candidates, so 3
                // digits give 10.
                for (int i = 0; i < al1.size(); i++) {
                    Integer d1 = al1.get(i);
                    for (int j = i; j < al1.size(); j++) {
                        Integer d2 = al1.get(j);
                        for (int k = j; k < al1.size(); k++) {
                            Integer d3 = al1.get(k);
                            if (checkShuangAll(d1, d2, d3, null, resultBean)) {
                                wincount++;
                                if (bext) {
                                    String num = String.format("%s%s%s ", d1, d2, d3);
                                    sb.append(num);
                                }
                            }
                        }
                    }
                }
            } // 双联组合3
            // 双联组合4
            else if (4 == subtype) {
                // Quadruples with repetition: a pool of 3 digits gives 15 candidates.
                for (int i = 0; i < al1.size(); i++) {
                    Integer d1 = al1.get(i);
                    for (int j = i; j < al1.size(); j++) {
                        Integer d2 = al1.get(j);
                        for (int k = j; k < al1.size(); k++) {
                            Integer d3 = al1.get(k);
                            for (int m = k; m < al1.size(); m++) {
                                Integer d4 = al1.get(m);
                                if (checkShuangAll(d1, d2, d3, d4, resultBean)) {
                                    wincount++;
                                    if (bext) {
                                        String num = String.format("%s%s%s%s ", d1, d2, d3, d4);
                                        sb.append(num);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }// end xian
        else if ("DAO".equals(resultBean.type)) {
            // quandaoList is one shared pool. Unlike XIAN, order matters here, and each position
            // must come from a different slot of the list.
            if (resultBean.quandaoList.size() < resultBean.subtype1) {
                resultBean.itemCount = 0;
                return;
            }

            // no 1
            if (9 == resultBean.subtype2) {
                // All rows are identical copies of quandaoList, one row per position in the pick.
                int[][] zuList = new int[2][resultBean.quandaoList.size()];
                int[] tempset = new int[2];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                }

                // Holds the keys of picks already tried, so equal digit tuples reached from
                // different slots are checked and counted only once.
                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        // Skips reusing the same slot. A digit can fill two positions only if it
                        // appears twice in the list.
                        if (i == a1)
                            continue;
                        // The key encodes the ordered pair: 3 then 7 gives 3700 and 7 then 3 gives
                        // 7300, so both orders are counted. Keys are unique only while every value
                        // is 0 to 9. The list [5, 5] yields "5XX5" once, because both slot orders
                        // give 5500.
                        Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100;

                        if (!exist.contains(num)) {
                            exist.add(num);
                            // These are ordered pairs from distinct slots. For example, [1, 2, 3]
                            // gives 6 candidates, and "1XX2" and "2XX1" are separate.
                            if (checkChongAll(zuList[0][i], null, null, zuList[1][a1], resultBean)) {
                                wincount++;
                                if (bext) {
                                    tempset[0] = zuList[0][i];
                                    tempset[1] = zuList[1][a1];
                                    String num_s = String.format("%sXX%s ", tempset[0], tempset[1]);
                                    sb.append(num_s);
                                }
                            }
                        }
                    }
                }
            } // no 1

            // no 2
            else if (10 == resultBean.subtype2) {
                // Same scheme as mask 9, with the second digit in position 3.
                int[][] zuList = new int[2][resultBean.quandaoList.size()];
                int[] tempset = new int[2];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100;

                        if (!exist.contains(num)) {
                            exist.add(num);
                            if (checkChongAll(zuList[0][i], null, zuList[1][a1], null, resultBean)) {
                                wincount++;
                                if (bext) {
                                    tempset[0] = zuList[0][i];
                                    tempset[1] = zuList[1][a1];
                                    String num_s = String.format("%sX%sX ", tempset[0], tempset[1]);
                                    sb.append(num_s);
                                }
                            }
                        }
                    }
                }
            } // no 2

            // no 3
            else if (12 == resultBean.subtype2) {
                // Same scheme, with the digits in positions 1 and 2.
                int[][] zuList = new int[2][resultBean.quandaoList.size()];
                int[] tempset = new int[2];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);

                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100;

                        if (!exist.contains(num)) {
                            exist.add(num);
                            if (checkChongAll(zuList[0][i], zuList[1][a1], null, null, resultBean)) {
                                wincount++;
                                if (bext) {
                                    tempset[0] = zuList[0][i];
                                    tempset[1] = zuList[1][a1];
                                    String num_s = String.format("%s%sXX ", tempset[0], tempset[1]);
                                    sb.append(num_s);
                                }
                            }
                        }
                    }
                }
            } // no 3

            // no 4
            else if (5 == resultBean.subtype2) {
                // Same scheme, with the digits in positions 2 and 4.
                int[][] zuList = new int[2][resultBean.quandaoList.size()];
                int[] tempset = new int[2];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);

                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100;

                        if (!exist.contains(num)) {
                            exist.add(num);
                            if (checkChongAll(null, zuList[0][i], null, zuList[1][a1], resultBean)) {
                                wincount++;
                                if (bext) {
                                    tempset[0] = zuList[0][i];
                                    tempset[1] = zuList[1][a1];
                                    String num_s = String.format("X%sX%s ", tempset[0], tempset[1]);
                                    sb.append(num_s);
                                }
                            }
                        }
                    }
                }
            } // no 4

            // no 5
            else if (6 == resultBean.subtype2) {
                // Same scheme, with the digits in positions 2 and 3.
                int[][] zuList = new int[2][resultBean.quandaoList.size()];
                int[] tempset = new int[2];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);

                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100;

                        if (!exist.contains(num)) {
                            exist.add(num);
                            if (checkChongAll(null, zuList[0][i], zuList[1][a1], null, resultBean)) {
                                wincount++;
                                if (bext) {
                                    tempset[0] = zuList[0][i];
                                    tempset[1] = zuList[1][a1];
                                    String num_s = String.format("X%s%sX ", tempset[0], tempset[1]);
                                    sb.append(num_s);
                                }
                            }
                        }
                    }
                }
            } // no 5

            // no 6
            else if (3 == resultBean.subtype2) {
                // Same scheme, with the digits in positions 3 and 4.
                int[][] zuList = new int[2][resultBean.quandaoList.size()];
                int[] tempset = new int[2];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);

                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100;

                        if (!exist.contains(num)) {
                            exist.add(num);
                            if (checkChongAll(null, null, zuList[0][i], zuList[1][a1], resultBean)) {
                                wincount++;
                                if (bext) {
                                    tempset[0] = zuList[0][i];
                                    tempset[1] = zuList[1][a1];
                                    String num_s = String.format("XX%s%s ", tempset[0], tempset[1]);
                                    sb.append(num_s);
                                }
                            }
                        }
                    }
                }
            } // no 6

            // no 7
            else if (14 == resultBean.subtype2) {
                // Three copies for the three-position masks. The pick takes three distinct slots
                // in order.
                int[][] zuList = new int[3][resultBean.quandaoList.size()];
                int[] tempset = new int[3];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                    zuList[2][i] = resultBean.quandaoList.get(i);
                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        for (int a2 = 0; a2 < resultBean.quandaoList.size(); a2++) {
                            // All three slots must differ. With n distinct digits this gives
                            // n(n-1)(n-2) ordered triples, e.g. 4 digits give 24.
                            if (i == a2 || a1 == a2)
                                continue;
                            // Three-digit key with a zero units place. For example, 1, 2, 3 gives
                            // 1230.
                            Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100 + zuList[2][a2] * 10;

                            if (!exist.contains(num)) {
                                exist.add(num);
                                if (checkChongAll(zuList[0][i], zuList[1][a1], zuList[2][a2], null, resultBean)) {
                                    wincount++;
                                    if (bext) {
                                        tempset[0] = zuList[0][i];
                                        tempset[1] = zuList[1][a1];
                                        tempset[2] = zuList[2][a2];
                                        String num_s = String.format("%s%s%sX ", tempset[0], tempset[1], tempset[2]);
                                        sb.append(num_s);
                                    }
                                }
                            }
                        }
                    }
                }
            } // no 7

            // no 8
            else if (13 == resultBean.subtype2) {
                int[][] zuList = new int[3][resultBean.quandaoList.size()];
                int[] tempset = new int[3];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                    zuList[2][i] = resultBean.quandaoList.get(i);
                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        for (int a2 = 0; a2 < resultBean.quandaoList.size(); a2++) {
                            if (i == a2 || a1 == a2)
                                continue;
                            Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100 + zuList[2][a2] * 10;

                            if (!exist.contains(num)) {
                                exist.add(num);
                                if (checkChongAll(zuList[0][i], zuList[1][a1], null, zuList[2][a2], resultBean)) {
                                    wincount++;
                                    if (bext) {
                                        tempset[0] = zuList[0][i];
                                        tempset[1] = zuList[1][a1];
                                        tempset[2] = zuList[2][a2];
                                        String num_s = String.format("%s%sX%s ", tempset[0], tempset[1], tempset[2]);
                                        sb.append(num_s);
                                    }
                                }
                            }
                        }
                    }
                }
            } // no 8

            // no 9
            else if (11 == resultBean.subtype2) {
                int[][] zuList = new int[3][resultBean.quandaoList.size()];
                int[] tempset = new int[3];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                    zuList[2][i] = resultBean.quandaoList.get(i);
                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        for (int a2 = 0; a2 < resultBean.quandaoList.size(); a2++) {
                            if (i == a2 || a1 == a2)
                                continue;
                            Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100 + zuList[2][a2] * 10;

                            if (!exist.contains(num)) {
                                exist.add(num);
                                if (checkChongAll(zuList[0][i], null, zuList[1][a1], zuList[2][a2], resultBean)) {
                                    wincount++;
                                    if (bext) {
                                        tempset[0] = zuList[0][i];
                                        tempset[1] = zuList[1][a1];
                                        tempset[2] = zuList[2][a2];
                                        String num_s = String.format("%sX%s%s ", tempset[0], tempset[1], tempset[2]);
                                        sb.append(num_s);
                                    }
                                }
                            }
                        }
                    }
                }
            } // no 9

            // no 10
            else if (7 == resultBean.subtype2) {
                int[][] zuList = new int[3][resultBean.quandaoList.size()];
                int[] tempset = new int[3];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                    zuList[2][i] = resultBean.quandaoList.get(i);
                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        for (int a2 = 0; a2 < resultBean.quandaoList.size(); a2++) {
                            if (i == a2 || a1 == a2)
                                continue;
                            Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100 + zuList[2][a2] * 10;

                            if (!exist.contains(num)) {
                                exist.add(num);
                                if (checkChongAll(null, zuList[0][i], zuList[1][a1], zuList[2][a2], resultBean)) {
                                    wincount++;
                                    if (bext) {
                                        tempset[0] = zuList[0][i];
                                        tempset[1] = zuList[1][a1];
                                        tempset[2] = zuList[2][a2];
                                        String num_s = String.format("X%s%s%s ", tempset[0], tempset[1], tempset[2]);
                                        sb.append(num_s);
                                    }
                                }
                            }
                        }
                    }
                }
            } // no 10

            else if (4 == resultBean.subtype1) {
                // This else-if is reached only when subtype2 matches none of the ten masks above
                // and subtype1 is 4.
                int[][] zuList = new int[4][resultBean.quandaoList.size()];
                int[] tempset = new int[4];

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    zuList[0][i] = resultBean.quandaoList.get(i);
                    zuList[1][i] = resultBean.quandaoList.get(i);
                    zuList[2][i] = resultBean.quandaoList.get(i);
                    zuList[3][i] = resultBean.quandaoList.get(i);
                }

                Set<Integer> exist = new HashSet<Integer>();

                for (int i = 0; i < resultBean.quandaoList.size(); i++) {
                    for (int a1 = 0; a1 < resultBean.quandaoList.size(); a1++) {
                        if (i == a1)
                            continue;
                        for (int a2 = 0; a2 < resultBean.quandaoList.size(); a2++) {
                            if (i == a2 || a1 == a2)
                                continue;
                            for (int a3 = 0; a3 < resultBean.quandaoList.size(); a3++) {
                                if (i == a3 || a1 == a3 || a2 == a3)
                                    continue;
                                // All four places are used, so 1, 2, 3, 4 gives the key 1234.
                                Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100 + zuList[2][a2] * 10
                                        + zuList[3][a3];

                                if (!exist.contains(num)) {
                                    exist.add(num);
                                    if (checkChongAll(zuList[0][i], zuList[1][a1], zuList[2][a2], zuList[3][a3],
                                            resultBean)) {
                                        wincount++;
                                        if (bext) {
                                            tempset[0] = zuList[0][i];
                                            tempset[1] = zuList[1][a1];
                                            tempset[2] = zuList[2][a2];
                                            tempset[3] = zuList[3][a3];
                                            if (4 == resultBean.subtype1) {
                                                String num_s = String.format("%s%s%s%s ", tempset[0], tempset[1],
                                                        tempset[2], tempset[3]);
                                                sb.append(num_s);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }// end dao
        else if ("HE".equals(resultBean.type)) {
                // An empty pool gives zero without scanning the 10,000 candidates.
                if (resultBean.numberSet1.size() == 0) {
                    resultBean.itemCount = 0;
                    return;
                }

                // Clearing before copying makes the mod set match numberSet1 exactly. A subtype1
                // other than 2, 3 or 4 leaves every mod set and choice flag as it was.
                if (resultBean.subtype1 == 2) {
                    resultBean.set2Mod.clear();
                    resultBean.set2Mod.addAll(resultBean.numberSet1);
                    resultBean.choice2Mod = 1;
                } else if (resultBean.subtype1 == 3) {
                    resultBean.set3Mod.clear();
                    resultBean.set3Mod.addAll(resultBean.numberSet1);
                    resultBean.choice3Mod = 1;
                } else if (resultBean.subtype1 == 4) {
                    resultBean.set4Mod.clear();
                    resultBean.set4Mod.addAll(resultBean.numberSet1);
                    resultBean.choice4Mod = 1;
                }

                // 每个位置都取 0-9 全部号码
                ArrayList<Integer> a1 = new ArrayList<Integer>();
                // Every position takes all digits 0 to 9, so the scan covers all 10,000 four-digit
                // picks and checkDuishuAll alone decides.
                ArrayList<Integer> a2 = new ArrayList<Integer>();
                ArrayList<Integer> a3 = new ArrayList<Integer>();
                ArrayList<Integer> a4 = new ArrayList<Integer>();
                for (int d = 0; d <= 9; d++) {
                    a1.add(d); a2.add(d); a3.add(d);a4.add(d);
                }

                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d3 : a3) {
                            for (Integer d4 : a4) {
                                if (!checkDuishuAll(d1, d2, d3, d4, resultBean)) {

                                } else {
                                    wincount++;
                                    String ma = String.format("%s%s%s%s ", d1, d2, d3, d4);
                                    sb.append(ma);
                                }
                            }
                        }
                    }
                }
            
        }

        // end he

        NumberFilterStrategy target = currentBet;
        // The total goes to currentBet, not resultBean, so currentBet must be non-null when this
        // line is reached.
        target.itemCount = wincount;
        if (bext) {
            // When bext is false, the earlier result text is kept, even in the branches that built
            // sb.
            target.result = sb.toString();
        }
    }

    // end cal
}
