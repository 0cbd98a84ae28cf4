package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.biz.suoshui.NumberPickPanel;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Screen that edits the filter maps of currentBet through one dialog per category (chong, jiou,
 * daxiao, xiongdi, duishu). Confirm listeners write the maps and post 71. The match methods read
 * the same maps: 1 means require, 2 means exclude, and a missing key means no rule.
 */
public class ActSuoshui extends BaseActvity {

	NumberPickPanel suoshuiService;
	HashMap<String, NumberFilterStrategy> beansByKey;
	private HashSet<Integer> selectedNumbers;
	private AlertDialog chongDialog;
	private AlertDialog jiouDialog;
	private AlertDialog bigSmallDialog;
	private AlertDialog brotherDialog;
	private AlertDialog dialogFive;

	protected LayoutInflater inflater;

	private DingTab dingPanel;
	private ChongState chongState;
	private DaxiaoState daxiaoState;
	private DuishuState comboPopup;

	public NumberFilterStrategy currentBet;
	private TextView titleView;
	int totalCount;
	int filteredCount;
	int selectedCount;
	int thousandsDigit;
	int hundredsDigit;
	int tensDigit;
	int unitsDigit;
	private int mode = 0;

	public BaseSuoshuiState actionPopup = null;

	public SuoshuiController controller = null;

	View chongPanel = null;
	View extraPanel = null;
	View jiouPanel = null;
	View daxiaoPanel = null;
	View brotherView = null;
	View duishuPanel = null;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Posted after every confirm. Label, counts and panel are recomputed only once
			// controller exists, but the title and tab highlight refresh regardless, so currentBet
			// must already be set.
			case 71: {
				if (ActSuoshui.this.controller != null) {
					ActSuoshui.this.buildStrategyLabel(ActSuoshui.this.currentBet);
					ActSuoshui.this.calculateWinners(ActSuoshui.this.currentBet, false);
					ActSuoshui.this.controller.refreshPanel();
				}
				ActSuoshui.this.titleView.setText(ActSuoshui.this.currentBet.description);
				ActSuoshui.this.refreshTabHighlight();
			}
				break;
			// Unlike 71, this path does not check controller, so it must only be posted once
			// controller is set.
			case 2: {
				ActSuoshui.this.actionPopup = null;
				ActSuoshui.this.controller.switchPanel(ActSuoshui.this.currentBet);
				ActSuoshui.this.titleView.setText(ActSuoshui.this.currentBet.description);
				ActSuoshui.this.refreshTabHighlight();
			}
				break;

			default:

			}
		}
	};

	private int[][] digitTable = null;

	// 单选组选中 2131362893 记为 1，选中 2131363397 记为 2，其余移除该项
	private View.OnClickListener chongConfirmListener = new View.OnClickListener() {
		// Reads one group into chongFilters. A group with no checked button, or with any button
		// other than the two ids, removes the key, so matching treats that rule as off. Returns
		// whether a rule is now set.
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.chongPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.chongFilters.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.chongFilters.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.chongFilters.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// Non-short-circuit | so every group is read. With || the chain would stop at the
			// first set group, and later keys would keep values from the previous confirm.
			boolean anySet = readChoice("shuangchong", 2131363195) | readChoice("sanchong", 2131363194)
					| readChoice("shuangshuangchong", 2131363196) | readChoice("sichong", 2131363197);
			// True when at least one of the four rules is set.
			ActSuoshui.this.currentBet.chongActive = anySet;
			if (ActSuoshui.this.chongDialog != null) {
				ActSuoshui.this.chongDialog.cancel();
			}
			// The dialog is cancelled first and the recount is posted, so it runs on a later pass
			// of the message loop after this click returns.
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener chongResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.resetChongGroup((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363195), null, "shuangchong");
			ActSuoshui.this.resetChongGroup((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363196), null, "shuangshuangchong");
			ActSuoshui.this.resetChongGroup((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363194), null, "sanchong");
			ActSuoshui.this.resetChongGroup((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363197), null, "sichong");
		}
	};

	private View.OnClickListener jiouConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.jiouFilters.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.jiouFilters.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.jiouFilters.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// Uses | as in the repeat dialog, so all four groups are read and no key is left
			// stale.
			boolean anySet = readChoice("jiouqian", 2131363321) | readChoice("jioubai", 2131361957)
					| readChoice("jioushi", 2131363489) | readChoice("jiouge", 2131362507);
			ActSuoshui.this.currentBet.jiouActive = anySet;
			if (ActSuoshui.this.jiouDialog != null) {
				ActSuoshui.this.jiouDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener jiouResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.resetJiouGroup((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131363321), null, "jiouqian");
			ActSuoshui.this.resetJiouGroup((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131361957), null, "jioubai");
			ActSuoshui.this.resetJiouGroup((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131363489), null, "jioushi");
			ActSuoshui.this.resetJiouGroup((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131362507), null, "jiouge");
		}
	};

	private View.OnClickListener daxiaoConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.daxiaoFilters.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.daxiaoFilters.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.daxiaoFilters.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// Uses | so all four groups are read and no key is left stale.
			boolean anySet = readChoice("daxiaoqian", 2131363320) | readChoice("daxiaobai", 2131361956)
					| readChoice("daxiaoshi", 2131363488) | readChoice("daxiaoge", 2131362506);
			ActSuoshui.this.currentBet.daxiaoActive = anySet;
			if (ActSuoshui.this.bigSmallDialog != null) {
				ActSuoshui.this.bigSmallDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener daxiaoResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.resetDaxiaoGroup((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131363320), null, "daxiaoqian");
			ActSuoshui.this.resetDaxiaoGroup((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131361956), null, "daxiaobai");
			ActSuoshui.this.resetDaxiaoGroup((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131363488), null, "daxiaoshi");
			ActSuoshui.this.resetDaxiaoGroup((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131362506), null, "daxiaoge");
		}
	};

	private View.OnClickListener brotherConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.brotherView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.xiongdiFilters.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.xiongdiFilters.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.xiongdiFilters.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// Uses | so all three groups are read and no key is left stale.
			boolean anySet = readChoice("xiongdi2", 2131363198) | readChoice("xiongdi3", 2131363199)
					| readChoice("xiongdi4", 2131363200);
			ActSuoshui.this.currentBet.xiongdiActive = anySet;
			if (ActSuoshui.this.brotherDialog != null) {
				ActSuoshui.this.brotherDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener brotherResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.resetBrotherGroup((RadioGroup) ActSuoshui.this.brotherView.findViewById(2131363198), null, "xiongdi2");
			ActSuoshui.this.resetBrotherGroup((RadioGroup) ActSuoshui.this.brotherView.findViewById(2131363199), null, "xiongdi3");
			ActSuoshui.this.resetBrotherGroup((RadioGroup) ActSuoshui.this.brotherView.findViewById(2131363200), null, "xiongdi4");
		}
	};

	private View.OnClickListener duishuConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.duishuFilters.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.duishuFilters.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.duishuFilters.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// Uses | so all six groups are read and no key is left stale.
			boolean anySet = readChoice("duishu05", 2131363188) | readChoice("duishu16", 2131363189)
					| readChoice("duishu27", 2131363190) | readChoice("duishu38", 2131363191)
					| readChoice("duishu49", 2131363192) | readChoice("duishushuangduishu", 2131363193);
			ActSuoshui.this.currentBet.duishuActive = anySet;
			if (ActSuoshui.this.dialogFive != null) {
				ActSuoshui.this.dialogFive.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener duishuResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.resetDuishuGroup((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363188), null, "duishu05");
			ActSuoshui.this.resetDuishuGroup((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363189), null, "duishu16");
			ActSuoshui.this.resetDuishuGroup((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363190), null, "duishu27");
			ActSuoshui.this.resetDuishuGroup((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363191), null, "duishu38");
			ActSuoshui.this.resetDuishuGroup((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363192), null, "duishu49");
			ActSuoshui.this.resetDuishuGroup((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363193), null, "duishushuangduishu");
		}
	};

	// 重号过滤：1 表示必须出现，2 表示必须不出现
	private boolean matchesRepeatFilter(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		// Each mode is 0 when the key is absent. 0, and any value other than 1 or 2, imposes
		// nothing.
		int shuangchongMode;
		if (strategy.chongFilters.containsKey("shuangchong")) {
			shuangchongMode = strategy.chongFilters.get("shuangchong").intValue();
		} else {
			shuangchongMode = 0;
		}
		int sanchongMode;
		if (strategy.chongFilters.containsKey("sanchong")) {
			sanchongMode = strategy.chongFilters.get("sanchong").intValue();
		} else {
			sanchongMode = 0;
		}
		int sichongMode;
		if (strategy.chongFilters.containsKey("sichong")) {
			sichongMode = strategy.chongFilters.get("sichong").intValue();
		} else {
			sichongMode = 0;
		}
		int shuangshuangchongMode;
		if (strategy.chongFilters.containsKey("shuangshuangchong")) {
			shuangshuangchongMode = strategy.chongFilters.get("shuangshuangchong").intValue();
		} else {
			shuangshuangchongMode = 0;
		}
		// Counts indexed by digit value. A digit outside 0..9 throws
		// ArrayIndexOutOfBoundsException, and a null position is not counted.
		int[] digitCounts = new int[10];
		for (int n = 0; n < 10; n++) {
			digitCounts[n] = 0;
		}
		if (qian != null) {
			digitCounts[qian.intValue()]++;
		}
		if (bai != null) {
			digitCounts[bai.intValue()]++;
		}
		if (shi != null) {
			digitCounts[shi.intValue()]++;
		}
		if (ge != null) {
			digitCounts[ge.intValue()]++;
		}
		int hasPair = 0;
		int hasTriple = 0;
		int hasQuad = 0;
		int hasTwoPairs = 0;
		for (int digit = 0; digit < 10; digit++) {
			int count = digitCounts[digit];
			// Checked before hasPair is set below, so a second paired digit is needed. 1122 sets
			// it at digit 2, while 1123 and 1112 do not.
			if (count >= 2 && hasPair != 0) {
				hasTwoPairs = 1;
			}
			// Four of one digit (3333) counts as two pairs as well as triple and pair.
			if (count >= 4) {
				hasQuad = 1;
				hasTwoPairs = 1;
			}
			if (count >= 3) {
				hasTriple = 1;
			}
			if (count >= 2) {
				hasPair = 1;
			}
		}
		// A triple or quad also satisfies the pair rule, so excluding pairs also rejects 1112 and
		// 3333.
		if (shuangchongMode == 1 && hasPair == 0) {
			return false;
		}
		if (shuangchongMode == 2 && hasPair != 0) {
			return false;
		}
		if (sanchongMode == 1 && hasTriple == 0) {
			return false;
		}
		if (sanchongMode == 2 && hasTriple != 0) {
			return false;
		}
		if (sichongMode == 1 && hasQuad == 0) {
			return false;
		}
		if (sichongMode == 2 && hasQuad != 0) {
			return false;
		}
		if (shuangshuangchongMode == 1 && hasTwoPairs == 0) {
			return false;
		}
		// Last rule: passes unless two pairs are excluded and present.
		return shuangshuangchongMode != 2 || hasTwoPairs == 0;
	}

	/**
	 * Checks run in this order and stop at the first failure. This chain has no position filter,
	 * unlike matchesAllFilters.
	 */
	private boolean matchesFilters(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		boolean matched = matchesRepeatFilter(qian, bai, shi, ge, strategy);
		if (matched) {
			matched = matchesOddEvenFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesBrotherFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesBigSmallFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesPairFilter(qian, bai, shi, ge, strategy);
		}
		// Returns false without calling the sum filter when an earlier check failed.
		return matched ? matchesSumFilter(qian, bai, shi, ge, strategy) : matched;
	}

	/**
	 * Full chain: the position filter runs first, then the same checks as matchesFilters.
	 */
	private boolean matchesAllFilters(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		boolean matched = matchesPositionFilter(qian, bai, shi, ge, strategy);
		if (matched) {
			matched = matchesRepeatFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesOddEvenFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesBrotherFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesBigSmallFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesPairFilter(qian, bai, shi, ge, strategy);
		}
		return matched ? matchesSumFilter(qian, bai, shi, ge, strategy) : matched;
	}

	/**
	 * Reduced chain without the brother and big/small checks.
	 */
	private boolean matchesBasicFilters(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		boolean matched = matchesRepeatFilter(qian, bai, shi, ge, strategy);
		if (matched) {
			matched = matchesOddEvenFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesPairFilter(qian, bai, shi, ge, strategy);
		}
		return matched ? matchesSumFilter(qian, bai, shi, ge, strategy) : matched;
	}

	// 大小过滤：小于 5 为小；1 要求小，2 要求大
	private boolean matchesBigSmallFilter(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		// A missing key means mode 0, with no constraint for that position.
		int qianMode;
		if (strategy.daxiaoFilters.containsKey("daxiaoqian")) {
			qianMode = strategy.daxiaoFilters.get("daxiaoqian").intValue();
		} else {
			qianMode = 0;
		}
		int baiMode;
		if (strategy.daxiaoFilters.containsKey("daxiaobai")) {
			baiMode = strategy.daxiaoFilters.get("daxiaobai").intValue();
		} else {
			baiMode = 0;
		}
		int shiMode;
		if (strategy.daxiaoFilters.containsKey("daxiaoshi")) {
			shiMode = strategy.daxiaoFilters.get("daxiaoshi").intValue();
		} else {
			shiMode = 0;
		}
		int geMode;
		if (strategy.daxiaoFilters.containsKey("daxiaoge")) {
			geMode = strategy.daxiaoFilters.get("daxiaoge").intValue();
		} else {
			geMode = 0;
		}
		// Small is 0..4 and big is 5..9. For example, qian 7 fails mode 1 and qian 3 fails mode 2.
		// A null position passes either mode.
		if (qianMode == 2) {
			if (qian != null && qian.intValue() < 5) {
				return false;
			}
		} else if (qianMode == 1 && qian != null && qian.intValue() >= 5) {
			return false;
		}
		if (baiMode == 2) {
			if (bai != null && bai.intValue() < 5) {
				return false;
			}
		} else if (baiMode == 1 && bai != null && bai.intValue() >= 5) {
			return false;
		}
		if (shiMode == 2) {
			if (shi != null && shi.intValue() < 5) {
				return false;
			}
		} else if (shiMode == 1 && shi != null && shi.intValue() >= 5) {
			return false;
		}
		if (geMode == 2) {
			if (ge != null && ge.intValue() < 5) {
				return false;
			}
		} else if (geMode == 1 && ge != null && ge.intValue() >= 5) {
			return false;
		}
		return true;
	}
}
