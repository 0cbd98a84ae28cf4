package com.talvator.dgjqxc.act;
import com.talvator.lottery.bean.NumberFilterStrategy;

/**
 * Screen holding digit filters for numbers of up to four places, with bet1 as the thousands place
 * and bet4 as the units place. A null bet means that place is empty.
 */
public class ActSuoshui extends BaseActvity {
    /**
     * Pair filter on up to four digits. Returns false as soon as one chosen pair rule fails.
     */
    private boolean checkPairCounts(Integer bet1, Integer bet2, Integer bet3, Integer bet4, NumberFilterStrategy nfs) {
        // 对号规则：选号中0与5为对,1与6对....4与9对
        int duishu05 = 0;
        if (nfs.duishuMap.containsKey("duishu05")) {
            duishu05 = nfs.duishuMap.get("duishu05");
        }
        int duishu16 = 0;
        if (nfs.duishuMap.containsKey("duishu16")) {
            duishu16 = nfs.duishuMap.get("duishu16");
        }
        int duishu27 = 0;
        if (nfs.duishuMap.containsKey("duishu27")) {
            duishu27 = nfs.duishuMap.get("duishu27");
        }
        int duishu38 = 0;
        if (nfs.duishuMap.containsKey("duishu38")) {
            duishu38 = nfs.duishuMap.get("duishu38");
        }
        int duishu49 = 0;
        if (nfs.duishuMap.containsKey("duishu49")) {
            duishu49 = nfs.duishuMap.get("duishu49");
        }
        // 双对：各对号合计出现两对及以上
        int duishushuangduishu = 0;
        if (nfs.duishuMap.containsKey("duishushuangduishu")) {
            duishushuangduishu = nfs.duishuMap.get("duishushuangduishu");
        }
        // No pair option is set, so digit counting is skipped. This assumes the stored values are
        // not negative.
        if (duishu05 + duishu16 + duishu27 + duishu38 + duishu49 + duishushuangduishu == 0) {
            return true;   // 未选中对号，通过
        }
        // Counts each digit among the non-null bets. Every bet must be 0..9, or the increment
        // throws ArrayIndexOutOfBoundsException.
        int[] arr1 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (bet1 != null) {
            arr1[bet1] += 1;
        }
        if (bet2 != null) {
            arr1[bet2] += 1;
        }
        if (bet3 != null) {
            arr1[bet3] += 1;
        }
        if (bet4 != null) {
            arr1[bet4] += 1;
        }
        int gs05 = 0;
        // Each pass removes one 0 and one 5. The && stops at the first slot that runs out, so the
        // 5 is left alone when no 0 remains. Two passes cap the count at 2, the most four digits
        // can hold: 0,5,0,5 gives gs05 = 2, while 0,0,5,3 gives 1.
        if (--arr1[0] >= 0 && --arr1[5] >= 0) {
            gs05++;
            if (--arr1[0] >= 0 && --arr1[5] >= 0) {
                gs05++;
            }
        }
        int gs16 = 0;
        // Each pair block only decrements its own two slots, so the blocks can run in any order.
        if (--arr1[1] >= 0 && --arr1[6] >= 0) {
            gs16++;
            if (--arr1[1] >= 0 && --arr1[6] >= 0) {
                gs16++;
            }
        }
        int gs27 = 0;
        if (--arr1[2] >= 0 && --arr1[7] >= 0) {
            gs27++;
            if (--arr1[2] >= 0 && --arr1[7] >= 0) {
                gs27++;
            }
        }
        int gs38 = 0;
        if (--arr1[3] >= 0 && --arr1[8] >= 0) {
            gs38++;
            if (--arr1[3] >= 0 && --arr1[8] >= 0) {
                gs38++;
            }
        }
        int gs49 = 0;
        if (--arr1[4] >= 0 && --arr1[9] >= 0) {
            gs49++;
            if (--arr1[4] >= 0 && --arr1[9] >= 0) {
                gs49++;
            }
        }
        // Total pairs across all five kinds, 0..2 for four digits; 0,5,1,6 gives 2.
        int ss = (gs05 + gs27 + gs38 + gs16 + gs49);
        // For each pair kind, 1 demands at least one such pair and 2 rejects any; other values do
        // nothing.
        if (duishu05 == 1 && gs05 == 0) {
            return false;
        }
        if (duishu05 == 2 && gs05 > 0) {
            return false;
        }
        if (duishu16 == 1 && gs16 == 0) {
            return false;
        }
        if (duishu16 == 2 && gs16 > 0) {
            return false;
        }
        if (duishu27 == 1 && gs27 == 0) {
            return false;
        }
        if (duishu27 == 2 && gs27 > 0) {
            return false;
        }
        if (duishu38 == 1 && gs38 == 0) {
            return false;
        }
        if (duishu38 == 2 && gs38 > 0) {
            return false;
        }
        if (duishu49 == 1 && gs49 == 0) {
            return false;
        }
        if (duishu49 == 2 && gs49 > 0) {
            return false;
        }
        // 1 demands two or more pairs in total; 2 rejects two or more.
        if (duishushuangduishu == 1 && ss <= 1) {
            return false;
        }
        if (duishushuangduishu == 2 && ss > 1) {
            return false;
        }
        return true;
    }

    /**
     * Last-digit filters on the sums of any two, three or all four digits; returns true when the
     * number passes.
     */
    private boolean matchModTenSums(Integer bet1, Integer bet2, Integer bet3, Integer bet4, NumberFilterStrategy nfs) {
        int mod2c = nfs.choice2Mod;
        int mod3c = nfs.choice3Mod;
        int mod4c = nfs.choice4Mod;
        // Only one of the 2-, 3- and 4-digit last-digit filters runs, in that priority, and only
        // in mode 1, where at least one sum must end in a digit from the set. A mode-1 choice with
        // an empty set falls through to the next kind.
        if (mod2c == 1 && nfs.set2Mod.size() > 0) {
            // 2码之和去尾
            int[] arr = new int[]{-1, -1, -1, -1, -1, -1};
            int index = 0;
            if (bet1 != null) {
                if (bet2 != null) {
                    arr[index++] = (bet1 + bet2) % 10;
                }
                if (bet3 != null) {
                    arr[index++] = (bet1 + bet3) % 10;
                }
                if (bet4 != null) {
                    arr[index++] = (bet1 + bet4) % 10;
                }
            }
            if (bet2 != null) {
                if (bet3 != null) {
                    arr[index++] = (bet2 + bet3) % 10;
                }
                if (bet4 != null) {
                    arr[index++] = (bet2 + bet4) % 10;
                }
            }
            if (bet3 != null && bet4 != null) {
                arr[index] = (bet3 + bet4) % 10;
            }
            if (nfs.set2Mod.size() > 0) {
                if (!nfs.set2Mod.contains(arr[0]) && !nfs.set2Mod.contains(arr[1]) && !nfs.set2Mod.contains(arr[2])
                        && !nfs.set2Mod.contains(arr[3]) && !nfs.set2Mod.contains(arr[4]) && !nfs.set2Mod.contains(arr[5])) {
                    return false;
                }
            }
        } else if (mod3c == 1 && nfs.set3Mod.size() > 0) {
            // 3码之和去尾
            int[] arr = new int[]{-1, -1, -1, -1};
            int index = 0;
            if (bet1 != null && bet2 != null && bet3 != null) {
                arr[index++] = (bet1 + bet2 + bet3) % 10;
            }
            if (bet1 != null && bet2 != null && bet4 != null) {
                arr[index++] = (bet1 + bet2 + bet4) % 10;
            }
            if (bet1 != null && bet3 != null && bet4 != null) {
                arr[index++] = (bet1 + bet3 + bet4) % 10;
            }
            if (bet2 != null && bet3 != null && bet4 != null) {
                arr[index++] = (bet2 + bet3 + bet4) % 10;
            }
            if (nfs.set3Mod.size() > 0) {
                if (!nfs.set3Mod.contains(arr[0]) && !nfs.set3Mod.contains(arr[1])
                        && !nfs.set3Mod.contains(arr[2]) && !nfs.set3Mod.contains(arr[3])) {
                    return false;
                }
            }
        } else if (mod4c == 1 && nfs.set4Mod.size() > 0) {
            // 4码之和去尾
            int[] arr = new int[]{-1};
            int index = 0;
            // With any place null the slot stays -1, so the number is rejected unless the set
            // holds -1. Example: 1,2,3,4 gives 10 % 10 = 0.
            if (bet1 != null && bet2 != null && bet3 != null && bet4 != null) {
                arr[index++] = (bet1 + bet2 + bet3 + bet4) % 10;
            }
            if (nfs.set4Mod.size() > 0) {
                if (!nfs.set4Mod.contains(arr[0])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Raw-sum filters, all of which must pass. Mode 1 needs the sum in the set and rejects a
     * number missing one of the places. Mode 2 rejects a sum in the set but lets a missing place
     * through. Mode 1 with an empty set does nothing.
     */
    private boolean matchRawSums(Integer bet1, Integer bet2, Integer bet3, Integer bet4, NumberFilterStrategy nfs) {
        int axxd = nfs.choiceAXXD;
        int xbcx = nfs.choiceXBCX;
        int abxx = nfs.choiceABXX;
        int axcx = nfs.choiceAXCX;
        int xbxd = nfs.choiceXBXD;
        int xxcd = nfs.choiceXXCD;
        int abcx = nfs.choiceABCX;
        int abxd = nfs.choiceABXD;
        int axcd = nfs.choiceAXCD;
        int xbcd = nfs.choiceXBCD;
        int abcd = nfs.choiceABCD;
        int h2 = nfs.choice2;
        int h3 = nfs.choice3;
        // 首尾之和
        if (axxd == 1 && nfs.setAXXD.size() > 0) {
            if (bet1 == null || bet4 == null) {
                return false;
            }
            if (nfs.setAXXD.size() > 0 && !nfs.setAXXD.contains(bet1 + bet4)) {
                return false;
            }
        } else if (axxd == 2) {
            if (nfs.setAXXD.size() > 0) {
                if (bet1 != null && bet4 != null) {
                    if (nfs.setAXXD.contains(bet1 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // 第2，3位之和
        if (xbcx == 1 && nfs.setXBCX.size() > 0) {
            if (bet2 == null || bet3 == null) {
                return false;
            }
            if (!nfs.setXBCX.contains(bet2 + bet3)) {
                return false;
            }
        } else if (xbcx == 2) {
            if (nfs.setXBCX.size() > 0) {
                if (bet2 != null && bet3 != null) {
                    if (nfs.setXBCX.contains(bet2 + bet3)) {
                        return false;
                    }
                }
            }
        }
        // 前两位之和
        if (abxx == 1 && nfs.setABXX.size() > 0) {
            if (bet1 == null || bet2 == null) {
                return false;
            }
            if (!nfs.setABXX.contains(bet1 + bet2)) {
                return false;
            }
        } else if (abxx == 2) {
            if (nfs.setABXX.size() > 0) {
                if (bet1 != null && bet2 != null) {
                    if (nfs.setABXX.contains(bet1 + bet2)) {
                        return false;
                    }
                }
            }
        }
        // 第1,3位之和
        if (axcx == 1 && nfs.setAXCX.size() > 0) {
            if (bet1 == null || bet3 == null) {
                return false;
            }
            if (!nfs.setAXCX.contains(bet1 + bet3)) {
                return false;
            }
        } else if (axcx == 2) {
            if (nfs.setAXCX.size() > 0) {
                if (bet1 != null && bet3 != null) {
                    if (nfs.setAXCX.contains(bet1 + bet3)) {
                        return false;
                    }
                }
            }
        }
        // 第2,4位之和
        if (xbxd == 1 && nfs.setXBXD.size() > 0) {
            if (bet2 == null || bet4 == null) {
                return false;
            }
            if (!nfs.setXBXD.contains(bet2 + bet4)) {
                return false;
            }
        } else if (xbxd == 2) {
            if (nfs.setXBXD.size() > 0) {
                if (bet2 != null && bet4 != null) {
                    if (nfs.setXBXD.contains(bet2 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // 第3,4位之和
        if (xxcd == 1 && nfs.setXXCD.size() > 0) {
            if (bet3 == null || bet4 == null) {
                return false;
            }
            if (!nfs.setXXCD.contains(bet3 + bet4)) {
                return false;
            }
        } else if (xxcd == 2) {
            if (nfs.setXXCD.size() > 0) {
                if (bet3 != null && bet4 != null) {
                    if (nfs.setXXCD.contains(bet3 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // 前3位之和
        if (abcx == 1 && nfs.setABCX.size() > 0) {
            if (bet1 == null || bet2 == null || bet3 == null) {
                return false;
            }
            if (!nfs.setABCX.contains(bet1 + bet2 + bet3)) {
                return false;
            }
        } else if (abcx == 2) {
            if (nfs.setABCX.size() > 0) {
                if (bet1 != null && bet2 != null && bet3 != null) {
                    if (nfs.setABCX.contains(bet1 + bet2 + bet3)) {
                        return false;
                    }
                }
            }
        }
        // 1,2,4位之和
        if (abxd == 1 && nfs.setABXD.size() > 0) {
            if (bet1 == null || bet2 == null || bet4 == null) {
                return false;
            }
            if (!nfs.setABXD.contains(bet1 + bet2 + bet4)) {
                return false;
            }
        } else if (abxd == 2) {
            if (nfs.setABXD.size() > 0) {
                if (bet1 != null && bet2 != null && bet4 != null) {
                    if (nfs.setABXD.contains(bet1 + bet2 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // 1,3,4位之和
        if (axcd == 1 && nfs.setAXCD.size() > 0) {
            if (bet1 == null || bet3 == null || bet4 == null) {
                return false;
            }
            if (!nfs.setAXCD.contains(bet1 + bet3 + bet4)) {
                return false;
            }
        } else if (axcd == 2) {
            if (nfs.setAXCD.size() > 0) {
                if (bet1 != null && bet3 != null && bet4 != null) {
                    if (nfs.setAXCD.contains(bet1 + bet3 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // 2,3,4位之和
        if (xbcd == 1 && nfs.setXBCD.size() > 0) {
            if (bet2 == null || bet3 == null || bet4 == null) {
                return false;
            }
            if (!nfs.setXBCD.contains(bet2 + bet3 + bet4)) {
                return false;
            }
        } else if (xbcd == 2) {
            if (nfs.setXBCD.size() > 0) {
                if (bet2 != null && bet3 != null && bet4 != null) {
                    if (nfs.setXBCD.contains(bet2 + bet3 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // 四位之和
        if (abcd == 1 && nfs.setABCD.size() > 0) {
            if (bet1 == null || bet2 == null || bet3 == null || bet4 == null) {
                return false;
            }
            if (!nfs.setABCD.contains(bet1 + bet2 + bet3 + bet4)) {
                return false;
            }
        } else if (abcd == 2) {
            if (nfs.setABCD.size() > 0) {
                if (bet1 != null && bet2 != null && bet3 != null && bet4 != null) {
                    if (nfs.setABCD.contains(bet1 + bet2 + bet3 + bet4)) {
                        return false;
                    }
                }
            }
        }
        // Passes when any pair sum is in set2; sums run 0..18 for digits 0..9. Bets 1,2,3,4 give
        // 3,4,5,5,6,7.
        if (h2 == 1 && nfs.set2.size() > 0) {
            // 任意2码之和
            int[] arr = new int[]{-1, -1, -1, -1, -1, -1};
            int index = 0;
            if (bet1 != null) {
                if (bet2 != null) {
                    arr[index++] = bet1 + bet2;
                }
                if (bet3 != null) {
                    arr[index++] = bet1 + bet3;
                }
                if (bet4 != null) {
                    arr[index++] = bet1 + bet4;
                }
            }
            if (bet2 != null) {
                if (bet3 != null) {
                    arr[index++] = bet2 + bet3;
                }
                if (bet4 != null) {
                    arr[index++] = bet2 + bet4;
                }
            }
            if (bet3 != null && bet4 != null) {
                arr[index] = bet3 + bet4;
            }
            if (nfs.set2.size() > 0) {
                if (!nfs.set2.contains(arr[0]) && !nfs.set2.contains(arr[1]) && !nfs.set2.contains(arr[2])
                        && !nfs.set2.contains(arr[3]) && !nfs.set2.contains(arr[4]) && !nfs.set2.contains(arr[5])) {
                    return false;
                }
            }
        } else if (h2 == 2) {
            // 任意2码之和
            int[] arr = new int[]{-1, -1, -1, -1, -1, -1};
            int index = 0;
            if (bet1 != null) {
                if (bet2 != null) {
                    arr[index++] = bet1 + bet2;
                }
                if (bet3 != null) {
                    arr[index++] = bet1 + bet3;
                }
                if (bet4 != null) {
                    arr[index++] = bet1 + bet4;
                }
            }
            if (bet2 != null) {
                if (bet3 != null) {
                    arr[index++] = bet2 + bet3;
                }
                if (bet4 != null) {
                    arr[index++] = bet2 + bet4;
                }
            }
            if (bet3 != null && bet4 != null) {
                arr[index] = bet3 + bet4;
            }
            // Mode 2 rejects when any pair sum is in set2. Unfilled -1 slots only count if the set
            // holds -1.
            if (nfs.set2.size() > 0) {
                if (nfs.set2.contains(arr[0]) || nfs.set2.contains(arr[1]) || nfs.set2.contains(arr[2])
                        | nfs.set2.contains(arr[3]) || nfs.set2.contains(arr[4]) || nfs.set2.contains(arr[5])) {
                    return false;
                }
            }
        }
        // Passes when any three-digit sum is in set3. With one place null only one sum is formed;
        // with two or more null, none. Example: 1,2,3,4 gives 6,7,8,9.
        if (h3 == 1 && nfs.set3.size() > 0) {
            // 任意3码之和
            int[] arr = new int[]{-1, -1, -1, -1};
            int index = 0;
            if (bet1 != null && bet2 != null && bet3 != null) {
                arr[index++] = bet1 + bet2 + bet3;
            }
            if (bet1 != null && bet2 != null && bet4 != null) {
                arr[index++] = bet1 + bet2 + bet4;
            }
            if (bet1 != null && bet3 != null && bet4 != null) {
                arr[index++] = bet1 + bet3 + bet4;
            }
            if (bet2 != null && bet3 != null && bet4 != null) {
                arr[index++] = bet2 + bet3 + bet4;
            }
            if (nfs.set3.size() > 0) {
                if (!nfs.set3.contains(arr[0]) && !nfs.set3.contains(arr[1])
                        && !nfs.set3.contains(arr[2]) && !nfs.set3.contains(arr[3])) {
                    return false;
                }
            }
        } else if (h3 == 2) {
            // 任意3码之和
            int[] arr = new int[]{-1, -1, -1, -1};
            int index = 0;
            if (bet1 != null && bet2 != null && bet3 != null) {
                arr[index++] = bet1 + bet2 + bet3;
            }
            if (bet1 != null && bet2 != null && bet4 != null) {
                arr[index++] = bet1 + bet2 + bet4;
            }
            if (bet1 != null && bet3 != null && bet4 != null) {
                arr[index++] = bet1 + bet3 + bet4;
            }
            if (bet2 != null && bet3 != null && bet4 != null) {
                arr[index++] = bet2 + bet3 + bet4;
            }
            if (nfs.set3.size() > 0) {
                if (nfs.set3.contains(arr[0]) || nfs.set3.contains(arr[1])
                        || nfs.set3.contains(arr[2]) || nfs.set3.contains(arr[3])) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Parity filter per place: 1 requires an odd digit, 2 an even one, and other values ignore the
     * place. A null place always passes.
     */
    private boolean matchParity(Integer bet1, Integer bet2, Integer bet3, Integer bet4, NumberFilterStrategy nfs) {
        int dqian = 0;
        if (nfs.jiouMap.containsKey("jiouqian")) {
            dqian = nfs.jiouMap.get("jiouqian");
        }
        int dbai = 0;
        if (nfs.jiouMap.containsKey("jioubai")) {
            dbai = nfs.jiouMap.get("jioubai");
        }
        int dshi = 0;
        if (nfs.jiouMap.containsKey("jioushi")) {
            dshi = nfs.jiouMap.get("jioushi");
        }
        int dge = 0;
        if (nfs.jiouMap.containsKey("jiouge")) {
            dge = nfs.jiouMap.get("jiouge");
        }
        if (dqian == 1 || dqian == 2) {
            // 千位
            int o = dqian % 2;
            if(bet1 != null && (bet1 % 2) != o){
                return false;
            }
        }
        if (dbai == 1 || dbai == 2) {
            // 百位
            int o = dbai % 2;
            if(bet2 != null && (bet2 % 2) != o){
                return false;
            }
        }
        if (dshi == 1 || dshi == 2) {
            // 十位
            int o = dshi % 2;
            if(bet3 != null && (bet3 % 2) != o){
                return false;
            }
        }
        if (dge == 1 || dge == 2) {
            // 个位
            int o = dge % 2;
            if(bet4 != null && (bet4 % 2) != o){
                return false;
            }
        }
        return true;
    }
}
