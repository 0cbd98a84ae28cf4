/*
 * Builds, counts and saves a four-digit number filter held in currentBet, a NumberFilterStrategy
 * with a type ("DING", "XIAN", "DAO" or "HE"), a digit count in subtype1, a position mask in
 * subtype2, the chosen digits and one map or set per filter. Four tab popups swap currentBet for a
 * cached strategy through getOrCreateBean and post message 2, and PanelSwitcher then shows the
 * panel for that type. Digit taps, the five filter dialogs and the reset button change currentBet
 * in place and post message 71, which rebuilds its label, recounts it with calculateWinners and
 * rebinds the shown panel. calculateWinners builds the candidates for the type, using null for
 * positions outside the play, and passes each through a chain of matcher methods. Save recounts
 * with text output, writes the strategy's JSON into the stored array at the intent's "index" and
 * finishes. onCreate must set currentBet before it builds the panels and popups, because their
 * constructors read it.
 */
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
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import com.talvator.common.utils.DbManager;
import java.util.ArrayList;
import java.util.Set;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;
import org.json.JSONArray;
import org.json.JSONException;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.PopupWindow;
import java.util.Collections;
import android.widget.ImageView;

/**
 * Every dialog listener, panel and popup below is an inner class that reads and writes the
 * activity's currentBet field directly. Once a popup assigns another strategy to currentBet, all
 * later taps, dialogs and counts act on that object, while the previous strategy stays unchanged
 * in beansByKey.
 */
public class ActSuoshui extends BaseActvity {

	/**
	 * Its only use in this class is showSelectDialog, called from each panel's select button with
	 * this activity, selectedNumbers, currentBet and the handler that processes messages 71 and 2.
	 */
	NumberPickPanel suoshuiService;
	/**
	 * Cache of strategies under the key "A" + type + "B" + subtype1 + "C" + subtype2, for example
	 * "ADINGB2C9". Leaving a play and coming back returns the same object with its digits and
	 * filters intact. onCreate seeds it with the first strategy under the same key format, so
	 * getOrCreateBean finds that one too.
	 */
	HashMap<String, NumberFilterStrategy> beansByKey;
	private HashSet<Integer> selectedNumbers;
	/**
	 * Each show*Dialog method stores its newest dialog in one of these five fields, and the
	 * matching confirm listener cancels that dialog after copying its radio choices into
	 * currentBet.
	 */
	private AlertDialog chongDialog;
	private AlertDialog jiouDialog;
	private AlertDialog bigSmallDialog;
	private AlertDialog brotherDialog;
	private AlertDialog dialogFive;

	protected LayoutInflater inflater;


	/**
	 * The strategy that every panel, dialog listener and count works on. onCreate sets it from the
	 * intent JSON or builds a default "DING" strategy; after that it is replaced only by popup
	 * choices, which all go through getOrCreateBean.
	 */
	public NumberFilterStrategy currentBet;
	private TextView titleView;
	int totalCount;
	int filteredCount;
	int selectedCount;
	int thousandsDigit;
	int hundredsDigit;
	int tensDigit;
	int unitsDigit;
	/**
	 * Slot of the stored JSON array that save overwrites. It comes from the intent extra "index"
	 * and defaults to 0.
	 */
	private int mode = 0;



	/**
	 * Content views of the filter dialogs: chongPanel, jiouPanel, daxiaoPanel, brotherView and
	 * duishuPanel are replaced on each show*Dialog call. The confirm and reset listeners find
	 * their radio groups through these fields, so they act on the most recently shown dialog of
	 * that kind.
	 */
	View chongPanel = null;
	View extraPanel = null;
	View jiouPanel = null;
	View daxiaoPanel = null;
	View brotherView = null;
	View duishuPanel = null;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity and serialises the refreshes. Message 71 follows any change to the current
	 * strategy's digits or filters, and message 2 follows a popup choosing another strategy. Other
	 * codes fall into the empty default branch and do nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Order matters: buildStrategyLabel and calculateWinners update selectedNumbers and
			// itemCount before refreshPanel rebinds, and BasePanel.bind prints itemCount in its "共
			// N 组" text. The null check skips the recount and rebind while onCreate has not yet
			// created the PanelSwitcher; the title and tabs are still updated.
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
			// actionPopup is cleared because the popup that posted this message has already
			// dismissed itself. Without this, the next tap on that tab would take the close branch
			// in initTabs and need a second tap to open. No recount runs here, so the panel shows
			// whatever itemCount the chosen strategy already carries.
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
		// Copies one radio group of the repeat dialog into chongshuFilter under key. A checked
		// button is stored as 1 or 2 as noted above; with no checked button the key is removed,
		// which matchesRepeatFilter reads as mode 0, no constraint. Returns whether a value was
		// stored.
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.chongPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.chongshuFilter.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.chongshuFilter.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.chongshuFilter.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// The non-short-circuit | makes all four readChoice calls run, so every key is written
			// or removed even after an earlier group returned true; with || the later groups would
			// keep their old values. hasFilterChongshu then tells BasePanel.bind whether to mark
			// the repeat button as active.
			boolean anySet = readChoice("shuangchong", 2131363195) | readChoice("sanchong", 2131363194)
					| readChoice("shuangshuangchong", 2131363196) | readChoice("sichong", 2131363197);
			ActSuoshui.this.currentBet.hasFilterChongshu = anySet;
			// The dialog is closed first, then message 71 recounts itemCount with the updated map
			// and rebinds the panel.
			if (ActSuoshui.this.chongDialog != null) {
				ActSuoshui.this.chongDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	/**
	 * Reset only clears the four radio groups and their tags, through applyFirstRadioState with a
	 * null map. chongshuFilter and hasFilterChongshu keep their values until confirm is pressed,
	 * which then removes every key because no group is checked.
	 */
	private View.OnClickListener chongResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.applyFirstRadioState((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363195), null, "shuangchong");
			ActSuoshui.this.applyFirstRadioState((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363196), null, "shuangshuangchong");
			ActSuoshui.this.applyFirstRadioState((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363194), null, "sanchong");
			ActSuoshui.this.applyFirstRadioState((RadioGroup) ActSuoshui.this.chongPanel.findViewById(2131363197), null, "sichong");
		}
	};

	/**
	 * Same pattern as the repeat dialog, writing jiouMap under "jiouqian", "jioubai", "jioushi"
	 * and "jiouge". matchParity reads 1 as an odd digit and 2 as an even digit at the position the
	 * key names.
	 */
	private View.OnClickListener jiouConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.jiouMap.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.jiouMap.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.jiouMap.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// | again forces all four groups to be read; hasFilterJiou becomes true when at least
			// one position has a choice.
			boolean anySet = readChoice("jiouqian", 2131363321) | readChoice("jioubai", 2131361957)
					| readChoice("jioushi", 2131363489) | readChoice("jiouge", 2131362507);
			ActSuoshui.this.currentBet.hasFilterJiou = anySet;
			// Closing the dialog and posting 71 recounts the current strategy with the new parity
			// rules.
			if (ActSuoshui.this.jiouDialog != null) {
				ActSuoshui.this.jiouDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	/**
	 * Clears the four parity groups on screen only; jiouMap changes when confirm is pressed
	 * afterwards.
	 */
	private View.OnClickListener jiouResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.applyFourthRadioState((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131363321), null, "jiouqian");
			ActSuoshui.this.applyFourthRadioState((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131361957), null, "jioubai");
			ActSuoshui.this.applyFourthRadioState((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131363489), null, "jioushi");
			ActSuoshui.this.applyFourthRadioState((RadioGroup) ActSuoshui.this.jiouPanel.findViewById(2131362507), null, "jiouge");
		}
	};

	/**
	 * Writes daxiaoMap in the same way. matchesBigSmallFilter reads 1 as a digit from 0 to 4 and 2
	 * as a digit from 5 to 9 for the qian, bai, shi or ge digit that the key suffix names.
	 */
	private View.OnClickListener daxiaoConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.daxiaoMap.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.daxiaoMap.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.daxiaoMap.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// All four groups are read with |; hasFilterDaxiao is true when any of them holds a
			// choice.
			boolean anySet = readChoice("daxiaoqian", 2131363320) | readChoice("daxiaobai", 2131361956)
					| readChoice("daxiaoshi", 2131363488) | readChoice("daxiaoge", 2131362506);
			ActSuoshui.this.currentBet.hasFilterDaxiao = anySet;
			// Cancelling and then posting 71 recounts with the new big/small rules.
			if (ActSuoshui.this.bigSmallDialog != null) {
				ActSuoshui.this.bigSmallDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	/**
	 * Visual reset only; daxiaoMap changes on the next confirm.
	 */
	private View.OnClickListener daxiaoResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.applySecondRadioState((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131363320), null, "daxiaoqian");
			ActSuoshui.this.applySecondRadioState((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131361956), null, "daxiaobai");
			ActSuoshui.this.applySecondRadioState((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131363488), null, "daxiaoshi");
			ActSuoshui.this.applySecondRadioState((RadioGroup) ActSuoshui.this.daxiaoPanel.findViewById(2131362506), null, "daxiaoge");
		}
	};

	/**
	 * Writes xiongdiMap under "xiongdi2", "xiongdi3" and "xiongdi4"; matchesXiongdiRules tests
	 * runs of two, three and four consecutive digits against these keys.
	 */
	private View.OnClickListener brotherConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.brotherView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.xiongdiMap.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.xiongdiMap.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.xiongdiMap.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// This dialog has three groups, all read with | before hasFilterXiongdi is set.
			boolean anySet = readChoice("xiongdi2", 2131363198) | readChoice("xiongdi3", 2131363199)
					| readChoice("xiongdi4", 2131363200);
			ActSuoshui.this.currentBet.hasFilterXiongdi = anySet;
			// Cancelling and then posting 71 recounts with the new run rules.
			if (ActSuoshui.this.brotherDialog != null) {
				ActSuoshui.this.brotherDialog.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	/**
	 * Clears the three groups on screen; xiongdiMap is left until confirm.
	 */
	private View.OnClickListener brotherResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.applyFifthRadioState((RadioGroup) ActSuoshui.this.brotherView.findViewById(2131363198), null, "xiongdi2");
			ActSuoshui.this.applyFifthRadioState((RadioGroup) ActSuoshui.this.brotherView.findViewById(2131363199), null, "xiongdi3");
			ActSuoshui.this.applyFifthRadioState((RadioGroup) ActSuoshui.this.brotherView.findViewById(2131363200), null, "xiongdi4");
		}
	};

	/**
	 * Writes duishuMap for the five digit couples and the "duishushuangduishu" key;
	 * checkPairCounts reads all six.
	 */
	private View.OnClickListener duishuConfirmListener = new View.OnClickListener() {
		private boolean readChoice(String key, int groupId) {
			int checkedId = ((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedId == 2131362893) {
				ActSuoshui.this.currentBet.duishuMap.put(key, 1);
				return true;
			}
			if (checkedId == 2131363397) {
				ActSuoshui.this.currentBet.duishuMap.put(key, 2);
				return true;
			}
			ActSuoshui.this.currentBet.duishuMap.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// Six groups read with |, so a cleared group removes its key even when an earlier
			// group set a value; hasFilterDuishu is true when any key remains.
			boolean anySet = readChoice("duishu05", 2131363188) | readChoice("duishu16", 2131363189)
					| readChoice("duishu27", 2131363190) | readChoice("duishu38", 2131363191)
					| readChoice("duishu49", 2131363192) | readChoice("duishushuangduishu", 2131363193);
			ActSuoshui.this.currentBet.hasFilterDuishu = anySet;
			// dialogFive is the pair dialog's handle; it is closed before the recount message is
			// posted.
			if (ActSuoshui.this.dialogFive != null) {
				ActSuoshui.this.dialogFive.cancel();
			}
			ActSuoshui.this.handler.sendEmptyMessage(71);
		}
	};

	/**
	 * Clears the six groups on screen; duishuMap changes on the next confirm.
	 */
	private View.OnClickListener duishuResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActSuoshui.this.applyThirdRadioState((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363188), null, "duishu05");
			ActSuoshui.this.applyThirdRadioState((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363189), null, "duishu16");
			ActSuoshui.this.applyThirdRadioState((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363190), null, "duishu27");
			ActSuoshui.this.applyThirdRadioState((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363191), null, "duishu38");
			ActSuoshui.this.applyThirdRadioState((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363192), null, "duishu49");
			ActSuoshui.this.applyThirdRadioState((RadioGroup) ActSuoshui.this.duishuPanel.findViewById(2131363193), null, "duishushuangduishu");
		}
	};

	// 重号过滤：1 表示必须出现，2 表示必须不出现
	private boolean matchesRepeatFilter(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		// Each mode is 0 when its key is missing, otherwise the stored value. Values other than 1
		// and 2 match none of the tests below and so impose nothing.
		int shuangchongMode;
		if (strategy.chongshuFilter.containsKey("shuangchong")) {
			shuangchongMode = strategy.chongshuFilter.get("shuangchong").intValue();
		} else {
			shuangchongMode = 0;
		}
		int sanchongMode;
		if (strategy.chongshuFilter.containsKey("sanchong")) {
			sanchongMode = strategy.chongshuFilter.get("sanchong").intValue();
		} else {
			sanchongMode = 0;
		}
		int sichongMode;
		if (strategy.chongshuFilter.containsKey("sichong")) {
			sichongMode = strategy.chongshuFilter.get("sichong").intValue();
		} else {
			sichongMode = 0;
		}
		int shuangshuangchongMode;
		if (strategy.chongshuFilter.containsKey("shuangshuangchong")) {
			shuangshuangchongMode = strategy.chongshuFilter.get("shuangshuangchong").intValue();
		} else {
			shuangshuangchongMode = 0;
		}
		// Count of each digit among the positions in play. Example: 3, 3, 7, 3 gives a count of 3
		// for digit 3 and 1 for digit 7.
		int[] digitCounts = new int[10];
		for (int n = 0; n < 10; n++) {
			digitCounts[n] = 0;
		}
		// A null position is not part of the candidate and adds nothing. A present digit indexes
		// the array directly, so a value outside 0 to 9 would throw
		// ArrayIndexOutOfBoundsException.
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
		// Flags derived from the counts: a pair is any digit appearing at least twice, a triple at
		// least three times, a quad four times, and two pairs are either two digits with a count
		// of 2 or more, or one digit with a count of 4.
		int hasPair = 0;
		int hasTriple = 0;
		int hasQuad = 0;
		int hasTwoPairs = 0;
		for (int digit = 0; digit < 10; digit++) {
			int count = digitCounts[digit];
			// This test runs before hasPair is set for the current digit, so only an earlier
			// repeated digit can complete two pairs. Example: 1, 1, 2, 2 sets hasPair at digit 1
			// and hasTwoPairs at digit 2, while 3, 3, 7, 3 leaves hasTwoPairs at 0 because digit 3
			// is the only repeated digit.
			if (count >= 2 && hasPair != 0) {
				hasTwoPairs = 1;
			}
			// Four of one digit, for example 4, 4, 4, 4, counts both as a quad and as two pairs.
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
		// Mode 1 rejects a candidate that lacks the pattern and mode 2 rejects one that has it;
		// the first failing rule returns false.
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
		// The last rule is folded into the return: the candidate passes unless two pairs are
		// excluded (mode 2) and present.
		return shuangshuangchongMode != 2 || hasTwoPairs == 0;
	}

	/**
	 * Used by the DING, DAO and HE counts, whose candidates are already built from the chosen
	 * digits, so no position check is made. Runs the repeat, parity, xiongdi, big/small and pair
	 * checks in turn, each only if all earlier ones passed, then both sum checks; the result is
	 * true only when every check passes.
	 */
	private boolean matchesFilters(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		boolean matched = matchesRepeatFilter(qian, bai, shi, ge, strategy);
		if (matched) {
			matched = matchParity(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesXiongdiRules(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesBigSmallFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = checkPairCounts(qian, bai, shi, ge, strategy);
		}
		return matched ? (matchRawSums(qian, bai, shi, ge, strategy) && matchModTenSums(qian, bai, shi, ge, strategy)) : matched;
	}

	/**
	 * Same chain as matchesFilters, preceded by matchesPositionFilter, so a digit outside a
	 * non-empty position set fails before any other check runs.
	 */
	private boolean matchesAllFilters(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		boolean matched = matchesPositionFilter(qian, bai, shi, ge, strategy);
		if (matched) {
			matched = matchesRepeatFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchParity(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesXiongdiRules(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = matchesBigSmallFilter(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = checkPairCounts(qian, bai, shi, ge, strategy);
		}
		return matched ? (matchRawSums(qian, bai, shi, ge, strategy) && matchModTenSums(qian, bai, shi, ge, strategy)) : matched;
	}

	// 定位过滤：某一位选了号码时，该位数字须在其中
	private boolean matchesPositionFilter(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		// Example: numberSet1 = {1, 2} with qian = 3 fails; qian = null, or an empty numberSet1,
		// passes for that position.
		return inPositionSet(qian, strategy.numberSet1) && inPositionSet(bai, strategy.numberSet2)
				&& inPositionSet(shi, strategy.numberSet3) && inPositionSet(ge, strategy.numberSet4);
	}

	/**
	 * A null digit means the position is not in the candidate and passes. The set itself must be
	 * non-null, since isEmpty is called on it before contains.
	 */
	private boolean inPositionSet(Integer digit, HashSet<Integer> set) {
		return digit == null || set.isEmpty() || set.contains(digit);
	}

	/**
	 * Reduced chain without the parity and big/small checks.
	 */
	private boolean matchesBasicFilters(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		// XIAN counts call this, and the XIAN play has no parity or big/small input:
		// showJiouDialog and showSizeDialog return at once for that type, and BasePanel.bind greys
		// both buttons. Order and short-circuiting otherwise match matchesFilters.
		boolean matched = matchesRepeatFilter(qian, bai, shi, ge, strategy);
		if (matched) {
			matched = matchesXiongdiRules(qian, bai, shi, ge, strategy);
		}
		if (matched) {
			matched = checkPairCounts(qian, bai, shi, ge, strategy);
		}
		return matched ? (matchRawSums(qian, bai, shi, ge, strategy) && matchModTenSums(qian, bai, shi, ge, strategy)) : matched;
	}

	// 大小过滤：小于 5 为小；1 要求小，2 要求大
	private boolean matchesBigSmallFilter(Integer qian, Integer bai, Integer shi, Integer ge, NumberFilterStrategy strategy) {
		// A missing key gives mode 0, which leaves that digit unchecked. Digit 5 counts as big:
		// with "daxiaoqian" = 2, qian 3 is rejected and qian 5 passes; with mode 1, qian 5 is
		// rejected and qian 4 passes. A null digit passes whatever the mode.
		int qianMode;
		if (strategy.daxiaoMap.containsKey("daxiaoqian")) {
			qianMode = strategy.daxiaoMap.get("daxiaoqian").intValue();
		} else {
			qianMode = 0;
		}
		int baiMode;
		if (strategy.daxiaoMap.containsKey("daxiaobai")) {
			baiMode = strategy.daxiaoMap.get("daxiaobai").intValue();
		} else {
			baiMode = 0;
		}
		int shiMode;
		if (strategy.daxiaoMap.containsKey("daxiaoshi")) {
			shiMode = strategy.daxiaoMap.get("daxiaoshi").intValue();
		} else {
			shiMode = 0;
		}
		int geMode;
		if (strategy.daxiaoMap.containsKey("daxiaoge")) {
			geMode = strategy.daxiaoMap.get("daxiaoge").intValue();
		} else {
			geMode = 0;
		}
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

    /**
     * Reads one mode per digit couple (d with d + 5) plus the two-pair key, counts how many
     * separate couples the candidate holds, then applies each key: mode 1 requires at least one
     * such couple, mode 2 forbids it.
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
        if (duishu05 + duishu16 + duishu27 + duishu38 + duishu49 + duishushuangduishu == 0) {
            return true;   // 未选中对号，通过
        }
        // Count of the non-null digits; each present position adds one.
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
        // Couples are counted by using up digit counts: each test takes one d and one d + 5, and
        // && skips the second decrement once the first digit has run out. Example: 0, 5, 0, 5
        // gives counts 2 and 2, both tests succeed, gs05 = 2; 0, 0, 5, 7 gives 2 and 1, the first
        // test succeeds, the second fails on digit 5, gs05 = 1. A failed test can leave a count
        // negative, which affects nothing else because each couple touches only its own two
        // digits.
        int gs05 = 0;
        if (--arr1[0] >= 0 && --arr1[5] >= 0) {
            gs05++;
            if (--arr1[0] >= 0 && --arr1[5] >= 0) {
                gs05++;
            }
        }
        int gs16 = 0;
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
        // Total couples over all five digit pairs; four digits hold at most two. Example: 0, 5, 1,
        // 6 gives gs05 = 1 and gs16 = 1, so ss = 2.
        int ss = (gs05 + gs27 + gs38 + gs16 + gs49);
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
        // Two-pair mode 1 needs ss of at least 2 and mode 2 needs ss of at most 1; 0, 5, 0, 5
        // counts as two couples just like 0, 5, 1, 6.
        if (duishushuangduishu == 1 && ss <= 1) {
            return false;
        }
        if (duishushuangduishu == 2 && ss > 1) {
            return false;
        }
        return true;
    }

    /**
     * At most one branch runs, tried in the order two, three, four digits; a branch applies when
     * its choice is 1 and its set is non-empty. Sums are taken modulo 10, so 7 + 8 = 15 is tested
     * as 5. For an HE play calculateWinners fills these sets from numberSet1 before counting.
     */
    private boolean matchModTenSums(Integer bet1, Integer bet2, Integer bet3, Integer bet4, NumberFilterStrategy nfs) {
        int mod2c = nfs.choice2Mod;
        int mod3c = nfs.choice3Mod;
        int mod4c = nfs.choice4Mod;
        if (mod2c == 1 && nfs.set2Mod.size() > 0) {
            // 2码之和去尾
            int[] arr = new int[]{-1, -1, -1, -1, -1, -1};
            // One slot per pair of non-null positions, filled left to right; slots left unfilled
            // keep -1 and match only if the set holds -1. Example: 3, 8, null, null fills slot 0
            // with (3 + 8) % 10 = 1, and set2Mod = {1} lets the candidate pass.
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
                // The last pair writes without advancing index, since no slot follows it.
                arr[index] = (bet3 + bet4) % 10;
            }
            if (nfs.set2Mod.size() > 0) {
                // Passes when any computed last digit is in set2Mod; the candidate is rejected
                // only when none is.
                if (!nfs.set2Mod.contains(arr[0]) && !nfs.set2Mod.contains(arr[1]) && !nfs.set2Mod.contains(arr[2])
                        && !nfs.set2Mod.contains(arr[3]) && !nfs.set2Mod.contains(arr[4]) && !nfs.set2Mod.contains(arr[5])) {
                    return false;
                }
            }
        } else if (mod3c == 1 && nfs.set3Mod.size() > 0) {
            // 3码之和去尾
            int[] arr = new int[]{-1, -1, -1, -1};
            // The four triples of positions; a candidate with three digits fills one slot.
            // Example: 2, 4, 9, null gives (2 + 4 + 9) % 10 = 5.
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
            // Needs all four digits; with any null position the single slot keeps -1. Example: 1,
            // 2, 3, 4 gives 10 % 10 = 0, which passes when set4Mod holds 0.
            int index = 0;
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
     * Applies each fixed-position sum rule, then the any-two and any-three rules. Mode 1 with a
     * non-empty set requires every position in the rule to be present and the plain sum, not
     * reduced modulo 10, to be in the set; mode 2 rejects a sum found in the set and lets absent
     * positions through. Sums range from 0 to 18 for two digits, 0 to 27 for three and 0 to 36 for
     * four.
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
            // Example with setAXXD = {9}: 4XX5 sums to 9 and passes, 4XX6 sums to 10 and fails,
            // and in mode 1 a candidate without both the first and the last digit fails outright.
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
            // Mode 2 example: setXBCX = {0} rejects X00X and accepts X01X; when either middle
            // digit is null the rule is skipped.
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
            // Three-digit rules follow the same scheme: setABCX = {6} accepts 123X, since 1 + 2 +
            // 3 = 6, and rejects 124X.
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
            // Example: setABCD = {10} accepts 1234 and 5500; any null position fails this rule in
            // mode 1.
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
        // Any-two rule in mode 1: passes when at least one sum of two present digits is in set2;
        // unfilled slots keep -1. Example: set2 = {10} and 1, 9, 2, null gives sums 10, 3 and 11,
        // so the candidate passes.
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
            // Mode 2 builds the same sums and rejects the candidate when any of them is in set2;
            // an empty set2 rejects nothing.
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
                if (nfs.set2.contains(arr[0]) || nfs.set2.contains(arr[1]) || nfs.set2.contains(arr[2])
                        | nfs.set2.contains(arr[3]) || nfs.set2.contains(arr[4]) || nfs.set2.contains(arr[5])) {
                    return false;
                }
            }
        }
        // Any-three rule in mode 1: passes when some sum of three present digits is in set3.
        // Example: set3 = {6} and 1, 2, 3, 9 gives 6, 12, 13 and 14, so it passes.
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
            // Mode 2 rejects the candidate when any three-digit sum is in set3.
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
        // Reaching this point means no enabled rule rejected the candidate.
        return true;
    }
    private boolean matchParity(Integer bet1, Integer bet2, Integer bet3, Integer bet4, NumberFilterStrategy nfs) {
        // Each mode is 0 when its key is missing; only 1 and 2 are acted on below.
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
        // mode % 2 turns the stored value into the required remainder: 1 requires an odd digit and
        // 2 an even one. Example: "jiouqian" = 1 with bet1 = 4 gives 4 % 2 = 0, which differs from
        // 1, so the candidate is rejected; a null digit passes.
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

	/** 选中的标签文字颜色 */
    int colIndex;
	/** 普通的标签文字颜色 */
    int colorDefault;

	/**
	 * 根据兄弟号条件判断号码是否符合
	 */
	private boolean matchesXiongdiRules(Integer ba, Integer ten, Integer indiv,
			Integer dec, NumberFilterStrategy bet) {
		
		// Each flag is 0 when its key is missing; a2, a3 and a4 belong to runs of two, three and
		// four consecutive digits.
		int a2 = bet.xiongdiMap.containsKey("xiongdi2") ? bet.xiongdiMap.get("xiongdi2") : 0;
		int a3 = bet.xiongdiMap.containsKey("xiongdi3") ? bet.xiongdiMap.get("xiongdi3") : 0;
		int a4 = bet.xiongdiMap.containsKey("xiongdi4") ? bet.xiongdiMap.get("xiongdi4") : 0;
		
		// 要求为全部
		if (a2 + a3 + a4 == 0) {
			return true;
		}
		// 两连、三连、四连号
		boolean matchTen = false;
		boolean matchInv = false;
		boolean matchDec = false;
		// The set holds the candidate's digits, plus null for any absent position. null never
		// equals a digit, so contains(0) to contains(9) see only the present digits, and repeated
		// digits collapse into one entry.
		HashSet<Integer> allSet = new HashSet<Integer>();
		allSet.add(ba);
		allSet.add(ten);
		allSet.add(indiv);
		allSet.add(dec);
		// Each block starts a run at one digit and steps up by one, with 9 followed by 0; matchTen
		// marks a run of two, matchInv of three and matchDec of four. Example: 8, 9, 0, 5 sets
		// matchTen and matchInv through the blocks that start at 8 and 9, but not matchDec,
		// because 1 is missing.
		if (allSet.contains(0) && allSet.contains(1)) {
			matchTen = true;
			if(allSet.contains(2)){
				matchInv = true;
				if(allSet.contains(3)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(1) && allSet.contains(2)) {
			matchTen = true;
			if(allSet.contains(3)){
				matchInv = true;
				if(allSet.contains(4)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(2) && allSet.contains(3)) {
			matchTen = true;
			if(allSet.contains(4)){
				matchInv = true;
				if(allSet.contains(5)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(3) && allSet.contains(4)) {
			matchTen = true;
			if(allSet.contains(5)){
				matchInv = true;
				if(allSet.contains(6)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(4) && allSet.contains(5)) {
			matchTen = true;
			if(allSet.contains(6)){
				matchInv = true;
				if(allSet.contains(7)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(5) && allSet.contains(6)) {
			matchTen = true;
			if(allSet.contains(7)){
				matchInv = true;
				if(allSet.contains(8)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(6) && allSet.contains(7)) {
			matchTen = true;
			if(allSet.contains(8)){
				matchInv = true;
				if(allSet.contains(9)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(7) && allSet.contains(8)) {
			matchTen = true;
			if(allSet.contains(9)){
				matchInv = true;
				if(allSet.contains(0)){
					matchDec = true;
				}
			}
		}
		if (allSet.contains(8) && allSet.contains(9)) {
			matchTen = true;
			if(allSet.contains(0)){
				matchInv = true;
				if(allSet.contains(1)){
					matchDec = true;
				}
			}
		}
		// The run that starts at 9 continues with 0, so 9, 0, 1, 2 sets all three flags.
		if (allSet.contains(9) && allSet.contains(0)) {
			matchTen = true;
			if(allSet.contains(1)){
				matchInv = true;
				if(allSet.contains(2)){
					matchDec = true;
				}
			}
		}
		// 1 表示必须是兄弟号，2 表示必须不是
		if (a2 == 1 && !matchTen) {
			// Any run of three also contains a run of two, so "xiongdi2" = 2 also rejects every
			// candidate holding a run of three.
			return false;
		}
		if (a2 == 2 && matchTen) {
			return false;
		}

		if (a3 == 1 && !matchInv) {
			return false;
		}

		if (a3 == 2 && matchInv) {
			return false;
		}

		if (a4 == 1 && !matchDec) {
			return false;
		}

		if (a4 == 2 && matchDec) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the four digit columns of the table named by a string resource. For each column and
	 * digit it keeps the index of the first row holding that digit, or the row count when no row
	 * does. Example: column "one" holding 3, 7, 3, 0 gives 0 for digit 3, 1 for 7, 3 for 0 and 4
	 * for every other digit. Row i of the result is shown in cell A to D through
	 * DingPanel.fillAllGrids.
	 */
	private int[][] loadCodeTable() {
		String tablename = getResources().getString(2131755776);
		ArrayList<Integer> mapping1 = new ArrayList<Integer>();
		ArrayList<Integer> mapping2 = new ArrayList<Integer>();
		ArrayList<Integer> mapping3 = new ArrayList<Integer>();
		ArrayList<Integer> mapping4 = new ArrayList<Integer>();

		// With a null cursor or no rows the lists stay empty, len is 0 and every entry of the
		// result is 0.
		Cursor cur = DbManager.getInstance().query(tablename);
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					String ba = cur.getString(cur.getColumnIndex("one"));
					String ten = cur.getString(cur.getColumnIndex("two"));
					String ind = cur.getString(cur.getColumnIndex("three"));
					String dec = cur.getString(cur.getColumnIndex("four"));
					
					// Values are parsed with Integer.valueOf, so a null or non-numeric cell throws
					// NumberFormatException out of onCreate.
					mapping1.add(Integer.valueOf(ba));
					mapping2.add(Integer.valueOf(ten));
					mapping3.add(Integer.valueOf(ind));
					mapping4.add(Integer.valueOf(dec));					
				} while (cur.moveToNext());
			}
			// The cursor is closed once every row is copied; the lookups below use only the lists.
			cur.close();
		}

		// 每个数字在各列中第一次出现的行号，没有则为行数
		int[][] code = new int[4][10];
		int len = mapping1.size();

		// Linear search per digit: break keeps the earliest row, and len marks a digit that no row
		// holds.
		for (int i = 0; i <= 9; i++) {
			code[0][i] = len;
			for (int k = 0; k < len; k++) {
				if (i == mapping1.get(k)) {
					code[0][i] = k;
					break;
				}
			}

		}
		
		for (int i = 0; i <= 9; i++) {
			code[1][i] = len;
			for (int k = 0; k < len; k++) {
				if (i == mapping2.get(k)) {
					code[1][i] = k;
					break;
				}
			}

		}
		
		for (int i = 0; i <= 9; i++) {
			code[2][i] = len;
			for (int k = 0; k < len; k++) {
				if (i == mapping3.get(k)) {
					code[2][i] = k;
					break;
				}
			}

		}
		
		for (int i = 0; i <= 9; i++) {
			code[3][i] = len;
			for (int k = 0; k < len; k++) {
				if (i == mapping4.get(k)) {
					code[3][i] = k;
					break;
				}
			}

		}

		return code;
	}

	private NumberFilterStrategy getOrCreateBean(String type, int kind,
			int mode, String ding) {
		// Example: type "DING", kind 2, mode 9 gives the key "ADINGB2C9". An existing entry is
		// returned as it is, so it keeps the description it was first created with and the ding
		// argument is ignored.
		String beankey = "A" + type + "B" + kind + "C" + mode;
		if (!beansByKey.containsKey(beankey)) {
			NumberFilterStrategy bean = new NumberFilterStrategy();
			bean.type = type;
			bean.subtype1 = kind;
			bean.subtype2 = mode;
			bean.description = ding;
			beansByKey.put(beankey, bean);
		}

		return beansByKey.get(beankey);
	}

	/**
	 * Builds the four tab popups, all anchored to the same view, and wires the four tab labels.
	 * Each tab toggles: tapping the tab whose popup is open dismisses it and clears actionPopup;
	 * tapping another tab closes the open popup, then shows its own and marks its label. The popup
	 * constructors read currentBet, so this must run after onCreate has set it.
	 */
	private void initTabs() {
		dingPanel = new DingOptionPopup(ActSuoshui.this,
				2131558851, 
				findViewById(2131363007));
		
		daxiaoState = new ModePopup(ActSuoshui.this,
				2131558853, findViewById(2131363007));
		
		
		comboPopup= new ComboPopup(ActSuoshui.this,
				2131558852, findViewById(2131363007));
	
		
		chongState= new DaoTab(ActSuoshui.this,
				R.layout.popup_dao, 
				findViewById(2131363007));
		
		//定
				findViewById(2131362067).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing the old popup fires ActionPopup's dismiss listener, which
						// resets all tabs through refreshTabHighlight. That happens before this
						// tab is recoloured below, so the new highlight is not overwritten.
						if(actionPopup == dingPanel){
							actionPopup.dismissPopup();
							actionPopup = null;
						}else{
							if(actionPopup != null){
								actionPopup.dismissPopup();
							}
							actionPopup = dingPanel;
							actionPopup.showPopup();
							// 图标缩小到 2/3
						    Drawable image = getResources().getDrawable(2131231859);
							// Both drawables are shrunk with integer arithmetic, so an intrinsic
							// width of 50 becomes 33. setCompoundDrawables draws with these bounds
							// as they are, so they must be set before that call.
							image.setBounds(0, 0, image.getIntrinsicWidth()*2/3, image.getIntrinsicHeight()*2/3);
							Drawable image_down = getResources().getDrawable(2131231861);
							image_down.setBounds(0, 0, image_down.getIntrinsicWidth()*2/3, image_down.getIntrinsicHeight()*2/3);
							
							TextView tv = (TextView)findViewById(2131362068);
							
							TextView tv2 = (TextView)findViewById(2131362118);
							
							TextView tv3 = (TextView)findViewById(2131362094);
							
							TextView tv4 = (TextView)findViewById(2131362084);
							
							
							// The opened tab gets colIndex and the second drawable; the other
							// three get colorDefault and the first drawable.
							tv.setTextColor(colIndex);
							tv2.setTextColor(colorDefault);
							tv3.setTextColor(colorDefault);
							tv4.setTextColor(colorDefault);
							
							tv.setCompoundDrawables(null, null, image_down, null);
							tv2.setCompoundDrawables(null, null, image, null);
							tv3.setCompoundDrawables(null, null, image, null);
							tv4.setCompoundDrawables(null, null, image, null);
							
						}
					}
				});
		
				
				//xian
				 findViewById(2131362117).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same toggle for the popup that offers the XIAN plays; the second tab
							// label is marked.
							if(actionPopup == daxiaoState){
								actionPopup.dismissPopup();
								actionPopup = null;
							}else{
								if(actionPopup != null){
									actionPopup.dismissPopup();
								}
								actionPopup = daxiaoState;
								actionPopup.showPopup();
								
								Drawable image = getResources().getDrawable(2131231859);
								image.setBounds(0, 0, image.getIntrinsicWidth()*2/3, image.getIntrinsicHeight()*2/3);
								Drawable image_down = getResources().getDrawable(2131231861);
								image_down.setBounds(0, 0, image_down.getIntrinsicWidth()*2/3, image_down.getIntrinsicHeight()*2/3);
								
								TextView tv = (TextView)findViewById(2131362068);
								
								TextView tv2 = (TextView)findViewById(2131362118);
								
								TextView tv3 = (TextView)findViewById(2131362094);
								
								TextView tv4 = (TextView)findViewById(2131362084);
								
															
								tv2.setTextColor(colIndex);
								tv.setTextColor(colorDefault);
								tv3.setTextColor(colorDefault);
								tv4.setTextColor(colorDefault);
								
								tv.setCompoundDrawables(null, null, image, null);
								tv2.setCompoundDrawables(null, null, image_down, null);
								tv3.setCompoundDrawables(null, null, image, null);
								tv4.setCompoundDrawables(null, null, image, null);
								
							}
						}
					});
				
				//dao
				findViewById(2131362093).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle for the popup that offers the DAO plays; the third tab label
						// is marked.
						if(actionPopup == chongState){
							actionPopup.dismissPopup();
							actionPopup = null;
						}else{
							if(actionPopup != null){
								actionPopup.dismissPopup();
							}
							actionPopup = chongState;
							actionPopup.showPopup();
							
							Drawable image = getResources().getDrawable(2131231859);
							image.setBounds(0, 0, image.getIntrinsicWidth()*2/3, image.getIntrinsicHeight()*2/3);
							Drawable image_down = getResources().getDrawable(2131231861);
							image_down.setBounds(0, 0, image_down.getIntrinsicWidth()*2/3, image_down.getIntrinsicHeight()*2/3);
							
							TextView tv = (TextView)findViewById(2131362068);
							
							TextView tv2 = (TextView)findViewById(2131362118);
							
							TextView tv3 = (TextView)findViewById(2131362094);
							
							TextView tv4 = (TextView)findViewById(2131362084);
							
							
							tv3.setTextColor(colIndex);
							tv2.setTextColor(colorDefault);
							tv.setTextColor(colorDefault);
							tv4.setTextColor(colorDefault);
							
							tv.setCompoundDrawables(null, null, image, null);
							tv2.setCompoundDrawables(null, null, image, null);
							tv3.setCompoundDrawables(null, null, image_down, null);
							tv4.setCompoundDrawables(null, null, image, null);
							
						}
					}
				});
				
				//he
				findViewById(2131362083).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle for the popup that offers the HE plays; the fourth tab label
						// is marked.
						if(actionPopup == comboPopup){
							actionPopup.dismissPopup();
							actionPopup = null;
						}else{
							if(actionPopup != null){
								actionPopup.dismissPopup();
							}
							actionPopup = comboPopup;
							actionPopup.showPopup();
							
							Drawable image = getResources().getDrawable(2131231859);
							image.setBounds(0, 0, image.getIntrinsicWidth()*2/3, image.getIntrinsicHeight()*2/3);
							Drawable image_down = getResources().getDrawable(2131231861);
							image_down.setBounds(0, 0, image_down.getIntrinsicWidth()*2/3, image_down.getIntrinsicHeight()*2/3);
							
							TextView tv = (TextView)findViewById(2131362068);
							
							TextView tv2 = (TextView)findViewById(2131362118);
							
							TextView tv3 = (TextView)findViewById(2131362094);
							
							TextView tv4 = (TextView)findViewById(2131362084);
							
							
							tv4.setTextColor(colIndex);
							tv.setTextColor(colorDefault);
							tv2.setTextColor(colorDefault);
							tv3.setTextColor(colorDefault);
							
							tv.setCompoundDrawables(null, null, image, null);
							
							tv2.setCompoundDrawables(null, null, image, null);
							tv3.setCompoundDrawables(null, null, image, null);
							tv4.setCompoundDrawables(null, null, image_down, null);
							
						}
					}
				});
				
				// Sets the initial look of the tabs from currentBet's type.
				refreshTabHighlight();
	}

	/**
	 * Puts a radio group into the state stored under k. Values 1 and 2 check the option that
	 * readChoice maps back to that value and store that button as the group's tag; any other
	 * value, a null map or a missing key clears both. The tag is what setupRadioGroup's listener
	 * compares against to decide whether a tap unchecks.
	 */
	private void applyFirstRadioState(RadioGroup bs1,
			HashMap<String, Integer> u, String k) {
		if (u != null && u.containsKey(k)) {
			int x = u.get(k);
			switch (x) {
			case 1:
				bs1.check(2131362893);
				bs1.setTag(bs1.findViewById(2131362893));
				break;
			case 2:
				bs1.check(2131363397);
				bs1.setTag(bs1.findViewById(2131363397));
				break;
			default:
				bs1.clearCheck();
				bs1.setTag(null);
				break;

			}
		}else {
			bs1.clearCheck();
			bs1.setTag(null);
		}
	}

	/**
	 * Same behaviour as applyFirstRadioState; the big/small dialog uses it.
	 */
	private void applySecondRadioState(RadioGroup bs,
			HashMap<String, Integer> u, String keyBSN) {
		if (u != null && u.containsKey(keyBSN)) {
			int x = u.get(keyBSN);
			switch (x) {
			case 1:
				bs.check(2131362893);
				bs.setTag(bs.findViewById(2131362893));
				break;
			case 2:
				bs.check(2131363397);
				bs.setTag(bs.findViewById(2131363397));
				break;
			default:
				bs.clearCheck();
				bs.setTag(null);
				break;

			}
		}else {
			bs.clearCheck();
			bs.setTag(null);
		}
	}

	/**
	 * Same behaviour as applyFirstRadioState; the pair dialog uses it.
	 */
	private void applyThirdRadioState(RadioGroup bs,
			HashMap<String, Integer> u, String keyBSN) {
		if (u != null && u.containsKey(keyBSN)) {
			int x = u.get(keyBSN);
			switch (x) {
			case 1:
				bs.check(2131362893);
				bs.setTag(bs.findViewById(2131362893));
				break;
			case 2:
				bs.check(2131363397);
				bs.setTag(bs.findViewById(2131363397));
				break;
			default:
				bs.clearCheck();
				bs.setTag(null);
				break;

			}
		}else {
			bs.clearCheck();
			bs.setTag(null);
		}
	}

	/**
	 * Same behaviour as applyFirstRadioState; the parity dialog uses it.
	 */
	private void applyFourthRadioState(RadioGroup bs, HashMap<String, Integer> u,
			String keyBSN) {
		if (u != null && u.containsKey(keyBSN)) {
			int x = u.get(keyBSN);
			switch (x) {
			case 1:
				bs.check(2131362893);
				bs.setTag(bs.findViewById(2131362893));
				break;
			case 2:
				bs.check(2131363397);
				bs.setTag(bs.findViewById(2131363397));
				break;
			default:
				bs.clearCheck();
				bs.setTag(null);
				break;
			
			}
		}else {
			bs.clearCheck();
			bs.setTag(null);
		}
	}

	/**
	 * Restyles the four tab labels from currentBet.type alone: all get colorDefault and the plain
	 * drawable, then the label for "DING", "XIAN", "DAO" or "HE" gets colIndex and a third
	 * drawable. It runs after each popup closes and after messages 71 and 2, so the tabs follow
	 * the current strategy rather than the last popup opened. Any other type only recolours the
	 * third label.
	 */
	private void refreshTabHighlight() {
				TextView tv = (TextView)findViewById(2131362068);
				
				TextView tv2 = (TextView)findViewById(2131362118);
				
				TextView tv3 = (TextView)findViewById(2131362094);
				
				TextView tv4 = (TextView)findViewById(2131362084);
				
				
				tv2.setTextColor(colorDefault);
				tv.setTextColor(colorDefault);
				tv3.setTextColor(colorDefault);
				tv4.setTextColor(colorDefault);
				
				Drawable image = getResources().getDrawable(2131231859);
				image.setBounds(0, 0, image.getIntrinsicWidth()*2/3, image.getIntrinsicHeight()*2/3);
				Drawable image_down = getResources().getDrawable(2131231860);
				image_down.setBounds(0, 0, image_down.getIntrinsicWidth()*2/3, image_down.getIntrinsicHeight()*2/3);
				
				
				tv.setCompoundDrawables(null, null, image, null);
				tv2.setCompoundDrawables(null, null, image, null);
				tv3.setCompoundDrawables(null, null, image, null);
				tv4.setCompoundDrawables(null, null, image, null);
				
				// 按当前注单的类型标出对应的标签
				if ("DING".equals(currentBet.type)) {
					tv.setCompoundDrawables(null, null, image_down, null);
					tv.setTextColor(colIndex);

				}else if ("XIAN".equals(currentBet.type)) {
					tv2.setCompoundDrawables(null, null, image_down, null);
					tv2.setTextColor(colIndex);
					
				}else if ("DAO".equals(currentBet.type)) {
					tv3.setCompoundDrawables(null, null, image_down, null);
					tv3.setTextColor(colIndex);

				}else if ("HE".equals(currentBet.type)) {
					tv4.setCompoundDrawables(null, null, image_down, null);
					tv4.setTextColor(colIndex);

				}
				else{
					tv3.setTextColor(colIndex);
				}
				
		
			}

	/**
	 * Same behaviour as applyFirstRadioState; the xiongdi dialog uses it.
	 */
	private void applyFifthRadioState(RadioGroup bs2,
			HashMap<String, Integer> u, String keyBSN) {
		if (u != null && u.containsKey(keyBSN)) {
			int x = u.get(keyBSN);
			switch (x) {
			case 1:
				bs2.check(2131362893);
				bs2.setTag(bs2.findViewById(2131362893));
				break;
			case 2:
				bs2.check(2131363397);
				bs2.setTag(bs2.findViewById(2131363397));
				break;
			default:
				bs2.clearCheck();
				bs2.setTag(null);
				break;
				
			}
		}else {
			bs2.clearCheck();
			bs2.setTag(null);
		}
	}
	
	/** 让单选按钮再次点击时可以取消选中 */
	private void setupRadioGroup(RadioGroup bs){
		
		// Tags link the parts: each option button's tag is its group, and the group's tag is the
		// button last checked here or by an apply*RadioState call. Tapping that same button again
		// clears the group, so a choice can be withdrawn; tapping the other button checks it and
		// moves the tag to it.
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup r = (RadioGroup) v.getTag();
				if (v.equals(r.getTag())) {
					((RadioButton)v).setChecked(false);
					r.setTag(null);
					r.clearCheck();
				}
				else {
					((RadioButton)v).setChecked(true);
					r.check(v.getId());
					r.setTag(v);
				}
			}

		};

		View bs1_1 = bs.findViewById(2131362893);
		View bs1_2 = bs.findViewById(2131363397);
		// The group's tag is cleared here, so the stored state has to be applied afterwards; the
		// show*Dialog methods call apply*RadioState after this for that reason.
		bs.setTag(null);

			bs1_1.setTag(bs);
			bs1_2.setTag(bs);
			bs1_1.setOnClickListener(l);
			bs1_2.setOnClickListener(l);
		
	}

    NumberPickPanel service;

    View currentView = null;

    /**
     * Counts the candidates of resultBean's play that pass the filters and stores the count in
     * itemCount; with bext true it also stores them in result as space-separated patterns, with X
     * for positions outside the play. DING builds candidates from the four position sets, XIAN
     * from numberSet1 with repeats, DAO from ordered picks out of quandaoList, and HE from all
     * 10000 four-digit numbers. An early return sets itemCount to 0 and leaves result unchanged.
     */
    public void calculateWinners(NumberFilterStrategy resultBean, boolean bext) {
        StringBuilder sb = new StringBuilder();
        int wincount = 0;
        if ("DING".equals(resultBean.type)) {
            // A DING play needs at least subtype1 non-empty position sets, otherwise the count is
            // 0. Example: subtype1 = 2 with only numberSet1 filled returns 0.
            int count = 0;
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
            ArrayList<Integer> a2 = new ArrayList<Integer>();
            ArrayList<Integer> a3 = new ArrayList<Integer>();
            ArrayList<Integer> a4 = new ArrayList<Integer>();
            // Scanning 0 to 9 puts each list in ascending order, so the patterns come out sorted.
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
                // subtype2 is a position mask: 8 for the first digit, 4 the second, 2 the third
                // and 1 the fourth, so 9 means first plus fourth. Example: numberSet1 = {1, 2} and
                // numberSet4 = {5} give 1XX5 and 2XX5, each counted only if matchesFilters accepts
                // it.
                for (Integer d1 : a1) {
                    for (Integer d4 : a4) {
                        if (matchesFilters(d1, null, null, d4, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", d1, "X", "X", d4);
                            sb.append(ma);

                        }
                    }
                }
            }

            // 第三加第一
            if (10 == resultBean.subtype2) {
                // Mask 10 = 8 + 2: the first and third positions vary, the others are null.
                for (Integer d1 : a1) {
                    for (Integer d3 : a3) {
                        if (matchesFilters(d1, null, d3, null, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", d1, "X", d3, "X");
                            sb.append(ma);
                        }
                    }
                }
            }
            // 第二加第一
            if (12 == resultBean.subtype2) {
                // Mask 12 = 8 + 4: the first and second positions.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        if (matchesFilters(d1, d2, null, null, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", d1, d2, "X", "X");
                            sb.append(ma);

                        }
                    }
                }
            }

            // 第四加第二
            if (5 == resultBean.subtype2) {
                // Mask 5 = 4 + 1: the second and fourth positions.
                for (Integer d2 : a2) {
                    for (Integer d4 : a4) {
                        if (matchesFilters(null, d2, null, d4, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", "X", d2, "X", d4);
                            sb.append(ma);
                        }
                    }
                }
            }

            // 第二加第三
            if (6 == resultBean.subtype2) {
                // Mask 6 = 4 + 2: the second and third positions.
                for (Integer d2 : a2) {
                    for (Integer d3 : a3) {
                        if (matchesFilters(null, d2, d3, null, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", "X", d2, d3, "X");
                            sb.append(ma);
                        }
                    }
                }
            }

            // 第三加第四
            if (3 == resultBean.subtype2) {
                // Mask 3 = 2 + 1: the third and fourth positions.
                for (Integer d3 : a3) {
                    for (Integer d4 : a4) {
                        if (matchesFilters(null, null, d3, d4, resultBean)) {
                            wincount++;
                            String ma = String.format("%s%s%s%s ", "X", "X", d3, d4);
                            sb.append(ma);
                        }
                    }
                }
            }

            // 前三组合
            if (14 == resultBean.subtype2) {
                // Mask 14 = 8 + 4 + 2: every combination of the first three lists, for example 2 ×
                // 2 × 3 = 12 candidates for lists of those sizes.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d3 : a3) {
                            if (matchesFilters(d1, d2, d3, null, resultBean)) {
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
                // Mask 13 = 8 + 4 + 1: the first, second and fourth positions.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d4 : a4) {
                            if (matchesFilters(d1, d2, null, d4, resultBean)) {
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
                // Mask 11 = 8 + 2 + 1: the first, third and fourth positions.
                for (Integer d1 : a1) {
                    for (Integer d3 : a3) {
                        for (Integer d4 : a4) {
                            if (matchesFilters(d1, null, d3, d4, resultBean)) {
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
                // Mask 7 = 4 + 2 + 1: the second, third and fourth positions.
                for (Integer d2 : a2) {
                    for (Integer d3 : a3) {
                        for (Integer d4 : a4) {
                            if (matchesFilters(null, d2, d3, d4, resultBean)) {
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
                // The four-digit play is chosen by subtype1 = 4, not by the mask; every
                // combination of the four lists is tried, for example 2 × 3 × 1 × 4 = 24
                // candidates for lists of those sizes.
                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d3 : a3) {
                            for (Integer d4 : a4) {
                                if (matchesFilters(d1, d2, d3, d4, resultBean)) {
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
            // A XIAN play needs at least one digit in numberSet1, and every position draws from
            // that one set.
            if (resultBean.numberSet1.size() == 0) {
                resultBean.itemCount = 0;
                return;
            }
            ArrayList<Integer> al1 = new ArrayList<Integer>();
            for (int d1 = 0; d1 <= 9; d1++) {
                if (resultBean.numberSet1.contains(d1)) {
                    al1.add(d1);
                }
            }

            int subtype = resultBean.subtype1;
            // 双联组合2
            if (2 == subtype) {
                // Inner loops start at the outer index, so each group of digits is visited once,
                // in non-decreasing order, and a digit may repeat. Example: {1, 2} with subtype 2
                // gives 11, 12 and 22; ten digits give 55 pairs, 220 triples for subtype 3 and 715
                // quadruples for subtype 4.
                for (int i = 0; i < al1.size(); i++) {
                    Integer d1 = al1.get(i);
                    for (int j = i; j < al1.size(); j++) {
                        Integer d2 = al1.get(j);
                        if (matchesBasicFilters(d1, d2, null, null, resultBean)) {
                            wincount++;
                            // Text is built only when bext is true, as on save; the recount after
                            // each tap only counts.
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
                for (int i = 0; i < al1.size(); i++) {
                    Integer d1 = al1.get(i);
                    for (int j = i; j < al1.size(); j++) {
                        Integer d2 = al1.get(j);
                        for (int k = j; k < al1.size(); k++) {
                            Integer d3 = al1.get(k);
                            if (matchesBasicFilters(d1, d2, d3, null, resultBean)) {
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
                for (int i = 0; i < al1.size(); i++) {
                    Integer d1 = al1.get(i);
                    for (int j = i; j < al1.size(); j++) {
                        Integer d2 = al1.get(j);
                        for (int k = j; k < al1.size(); k++) {
                            Integer d3 = al1.get(k);
                            for (int m = k; m < al1.size(); m++) {
                                Integer d4 = al1.get(m);
                                if (matchesBasicFilters(d1, d2, d3, d4, resultBean)) {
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
            // A DAO play needs at least subtype1 entries in quandaoList. Entries may repeat,
            // because DaoPanel adds a digit on every tap, so a digit entered twice can fill two
            // positions.
            if (resultBean.quandaoList.size() < resultBean.subtype1) {
                resultBean.itemCount = 0;
                return;
            }

            // no 1
            if (9 == resultBean.subtype2) {
                // Both rows of zuList copy the list. Picks use two different indices, and the key
                // a * 1000 + b * 100 drops orderings that give the same digits. Example: [1, 2]
                // gives 1XX2 and 2XX1; [3, 3] gives 3XX3 once, because both index orders produce
                // the key 3300.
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
                            if (matchesFilters(zuList[0][i], null, null, zuList[1][a1], resultBean)) {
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
                // Same scheme with the picked digits in the first and third positions (mask 10).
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
                            if (matchesFilters(zuList[0][i], null, zuList[1][a1], null, resultBean)) {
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
                // Same scheme with the picked digits in the first and second positions (mask 12).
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
                            if (matchesFilters(zuList[0][i], zuList[1][a1], null, null, resultBean)) {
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
                // Same scheme with the picked digits in the second and fourth positions (mask 5).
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
                            if (matchesFilters(null, zuList[0][i], null, zuList[1][a1], resultBean)) {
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
                // Same scheme with the picked digits in the second and third positions (mask 6).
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
                            if (matchesFilters(null, zuList[0][i], zuList[1][a1], null, resultBean)) {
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
                // Same scheme with the picked digits in the third and fourth positions (mask 3).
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
                            if (matchesFilters(null, null, zuList[0][i], zuList[1][a1], resultBean)) {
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
                // Three positions use three distinct indices, so a list of n distinct digits gives
                // n × (n − 1) × (n − 2) ordered candidates, 24 for four digits. Mask 14 puts them
                // in the first three positions.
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
                                if (matchesFilters(zuList[0][i], zuList[1][a1], zuList[2][a2], null, resultBean)) {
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
                // Three picks placed in the first, second and fourth positions (mask 13).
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
                                if (matchesFilters(zuList[0][i], zuList[1][a1], null, zuList[2][a2], resultBean)) {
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
                // Three picks placed in the first, third and fourth positions (mask 11).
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
                                if (matchesFilters(zuList[0][i], null, zuList[1][a1], zuList[2][a2], resultBean)) {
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
                // Three picks placed in the second, third and fourth positions (mask 7).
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
                                if (matchesFilters(null, zuList[0][i], zuList[1][a1], zuList[2][a2], resultBean)) {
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
                // Reached for subtype1 = 4 when subtype2 matches none of the masks above, as with
                // mask 15, which DaoTab's four-digit choice uses. Four distinct indices give every
                // ordering, and the key drops repeats. Example: [1, 1, 2, 3] yields 12 distinct
                // numbers instead of 24.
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
                                Integer num = zuList[0][i] * 1000 + zuList[1][a1] * 100 + zuList[2][a2] * 10
                                        + zuList[3][a3];

                                if (!exist.contains(num)) {
                                    exist.add(num);
                                    if (matchesFilters(zuList[0][i], zuList[1][a1], zuList[2][a2], zuList[3][a3],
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
                // An HE play needs at least one digit in numberSet1.
                if (resultBean.numberSet1.size() == 0) {
                    resultBean.itemCount = 0;
                    return;
                }

                // The chosen digits become the modulo-10 sum set for subtype1 digits and that rule
                // is switched on, so matchModTenSums passes a number when some sum of subtype1 of
                // its digits ends in a chosen digit. This overwrites any earlier set of that size
                // on the strategy.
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
                ArrayList<Integer> a2 = new ArrayList<Integer>();
                ArrayList<Integer> a3 = new ArrayList<Integer>();
                ArrayList<Integer> a4 = new ArrayList<Integer>();
                // Each position takes 0 to 9, so 10 × 10 × 10 × 10 = 10000 candidates are tested.
                // Example: subtype1 = 4 and numberSet1 = {0} with no other filter passes exactly
                // the numbers whose digit sum ends in 0, such as 1234, which is 1000 numbers.
                for (int d = 0; d <= 9; d++) {
                    a1.add(d); a2.add(d); a3.add(d);a4.add(d);
                }

                for (Integer d1 : a1) {
                    for (Integer d2 : a2) {
                        for (Integer d3 : a3) {
                            for (Integer d4 : a4) {
                                if (!matchesFilters(d1, d2, d3, d4, resultBean)) {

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

        NumberFilterStrategy target = resultBean;
        // itemCount is written on every full run; result only when bext is true, so the recount
        // after each tap leaves the previous text in place.
        target.itemCount = wincount;
        if (bext) {
            target.result = sb.toString();
        }
    }

    // end cal
	int bgUnselected;
	/**
	 * bgUnselected and bgSelected colour the header rows of the DING and DAO popups.
	 */
	int bgSelected;
	/**
	 * HePanel uses this colour for number buttons that are not selected.
	 */
	int colorSelected;
	/**
	 * Text colour for the table numbers in the DING cells and for the disabled XIAN buttons.
	 */
	int colorMuted;
	/**
	 * Text colour for selected number buttons and active filter buttons.
	 */
	int colorHighlight;
	private AlertDialog duplicateDialog;
    /**
     * 辅助模式窗口
     */
    public ActionPopup actionPopup = null;

    /**
     * Created in onCreate; message 71 skips the recount while it is still null, message 2 uses it
     * without a check.
     */
    public PanelSwitcher controller = null;

    private int[][] numbers_set = null; // 号码池

	/**
	 * Builds a new big/small dialog on each call and keeps its handle and content view in fields
	 * for the confirm and reset listeners. HE shows all four position rows; DING and DAO show rows
	 * by the mask below.
	 */
	protected void showSizeDialog() {
		// 现玩法不显示此框
		if("XIAN".equals(currentBet.type)) return;
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		bigSmallDialog = dialog;
        daxiaoPanel = inflater.inflate(R.layout.sx_sh_dialog_size, null);
		// 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	// Bit 8 keeps the qian row, 4 bai, 2 shi and 1 ge; with mask 12 only the qian and bai
        	// rows remain.
        	if((currentBet.subtype2&8)>0)daxiaoPanel.findViewById(R.id.qian).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.qian).setVisibility(View.GONE);
        	if((currentBet.subtype2&4)>0)daxiaoPanel.findViewById(R.id.bai).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.bai).setVisibility(View.GONE);
        	if((currentBet.subtype2&2)>0)daxiaoPanel.findViewById(R.id.shi).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.shi).setVisibility(View.GONE);
        	if((currentBet.subtype2&1)>0)daxiaoPanel.findViewById(R.id.ge).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.ge).setVisibility(View.GONE);
        }
        if("HE".equals(currentBet.type)){
        	daxiaoPanel.findViewById(R.id.qian).setVisibility(View.VISIBLE);
        	daxiaoPanel.findViewById(R.id.bai).setVisibility(View.VISIBLE);
        	daxiaoPanel.findViewById(R.id.shi).setVisibility(View.VISIBLE);
        	daxiaoPanel.findViewById(R.id.ge).setVisibility(View.VISIBLE);
        }

        // Click handling is set up before the stored state is applied, because setupRadioGroup
        // clears the group tag that applySecondRadioState then sets.
        setupRadioGroup((RadioGroup) daxiaoPanel.findViewById(R.id.qian_group));
        setupRadioGroup((RadioGroup) daxiaoPanel.findViewById(R.id.bai_group));
        setupRadioGroup((RadioGroup) daxiaoPanel.findViewById(R.id.shi_group));
        setupRadioGroup((RadioGroup) daxiaoPanel.findViewById(R.id.ge_group));

        applySecondRadioState((RadioGroup) daxiaoPanel.findViewById(R.id.qian_group),currentBet.daxiaoMap, "daxiaoqian");
        applySecondRadioState((RadioGroup) daxiaoPanel.findViewById(R.id.bai_group),currentBet.daxiaoMap, "daxiaobai");
        applySecondRadioState((RadioGroup) daxiaoPanel.findViewById(R.id.shi_group),currentBet.daxiaoMap, "daxiaoshi");
        applySecondRadioState((RadioGroup) daxiaoPanel.findViewById(R.id.ge_group),currentBet.daxiaoMap, "daxiaoge");

        Button ok = (Button)daxiaoPanel.findViewById(R.id.ok);
        Button reset = (Button)daxiaoPanel.findViewById(R.id.reset);
        ok.setOnClickListener(daxiaoConfirmListener);
        reset.setOnClickListener(daxiaoResetListener);
        // Touching outside does not dismiss it; it closes through its ok button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);
        // The content view is set on the window after show(); the ok and reset listeners reach
        // this view through daxiaoPanel.
        window.setContentView(daxiaoPanel);
        
	}

	/**
	 * Pair dialog: unlike the size and parity dialogs it is offered for XIAN too. Its radio state
	 * comes from duishuMap, and confirm writes the six keys back.
	 */
	protected void showPairDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialogFive = dialog;
        duishuPanel = inflater.inflate(R.layout.sx_sh_dialog_pair_five, null);


        // 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	// The "wang" row appears only for plays with more than three digits; the XIAN block
        	// below applies the same rule, and HE always shows it.
        	if(currentBet.subtype1>3)duishuPanel.findViewById(R.id.wang).setVisibility(View.VISIBLE);else duishuPanel.findViewById(R.id.wang).setVisibility(View.GONE);
        }
        if("XIAN".equals(currentBet.type)){
        	if(currentBet.subtype1>3)duishuPanel.findViewById(R.id.wang).setVisibility(View.VISIBLE);else duishuPanel.findViewById(R.id.wang).setVisibility(View.GONE);	
        }
        if("HE".equals(currentBet.type)){
           duishuPanel.findViewById(R.id.wang).setVisibility(View.VISIBLE);
        }
        
        setupRadioGroup((RadioGroup) duishuPanel.findViewById(R.id.rg05));
        setupRadioGroup((RadioGroup) duishuPanel.findViewById(R.id.rg16));
        setupRadioGroup((RadioGroup) duishuPanel.findViewById(R.id.rg27));
        setupRadioGroup((RadioGroup) duishuPanel.findViewById(R.id.rg38));
        setupRadioGroup((RadioGroup) duishuPanel.findViewById(R.id.rg49));
        setupRadioGroup((RadioGroup) duishuPanel.findViewById(R.id.rgshuangdui));

        applyThirdRadioState((RadioGroup) duishuPanel.findViewById(R.id.rg05),currentBet.duishuMap, "duishu05");
        applyThirdRadioState((RadioGroup) duishuPanel.findViewById(R.id.rg16),currentBet.duishuMap, "duishu16");
        applyThirdRadioState((RadioGroup) duishuPanel.findViewById(R.id.rg27),currentBet.duishuMap, "duishu27");
        applyThirdRadioState((RadioGroup) duishuPanel.findViewById(R.id.rg38),currentBet.duishuMap, "duishu38");
        applyThirdRadioState((RadioGroup) duishuPanel.findViewById(R.id.rg49),currentBet.duishuMap, "duishu49");
        applyThirdRadioState((RadioGroup) duishuPanel.findViewById(R.id.rgshuangdui),currentBet.duishuMap, "duishushuangduishu");

        Button ok = (Button)duishuPanel.findViewById(R.id.ok);
        Button reset = (Button)duishuPanel.findViewById(R.id.reset);
        ok.setOnClickListener(duishuConfirmListener);
        reset.setOnClickListener(duishuResetListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);
        
        window.setContentView(duishuPanel);
	}

    /**
     * Mirrors showSizeDialog: XIAN returns at once, DING and DAO show rows by the subtype2 bits,
     * HE shows all four, and confirm writes jiouMap.
     */
    protected void showJiouDialog() {
    	// 现玩法不显示此框
		if("XIAN".equals(currentBet.type)) return;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
		jiouDialog = dialog;
        jiouPanel = inflater.inflate(R.layout.sx_sh_dialog_jiou, null);


        // 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	if((currentBet.subtype2&8)>0)jiouPanel.findViewById(R.id.jiou_qian).setVisibility(View.VISIBLE);else jiouPanel.findViewById(R.id.jiou_qian).setVisibility(View.GONE);
        	if((currentBet.subtype2&4)>0)jiouPanel.findViewById(R.id.jiou_bai).setVisibility(View.VISIBLE);else jiouPanel.findViewById(R.id.jiou_bai).setVisibility(View.GONE);
        	if((currentBet.subtype2&2)>0)jiouPanel.findViewById(R.id.jiou_shi).setVisibility(View.VISIBLE);else jiouPanel.findViewById(R.id.jiou_shi).setVisibility(View.GONE);
        	if((currentBet.subtype2&1)>0)jiouPanel.findViewById(R.id.jiou_ge).setVisibility(View.VISIBLE);else jiouPanel.findViewById(R.id.jiou_ge).setVisibility(View.GONE);
        }
        if("HE".equals(currentBet.type)){
        	jiouPanel.findViewById(R.id.jiou_qian).setVisibility(View.VISIBLE);
        	jiouPanel.findViewById(R.id.jiou_bai).setVisibility(View.VISIBLE);
        	jiouPanel.findViewById(R.id.jiou_shi).setVisibility(View.VISIBLE);
        	jiouPanel.findViewById(R.id.jiou_ge).setVisibility(View.VISIBLE);
        }

        setupRadioGroup((RadioGroup) jiouPanel.findViewById(R.id.qian_group2));
        setupRadioGroup((RadioGroup) jiouPanel.findViewById(R.id.bai_group2));
        setupRadioGroup((RadioGroup) jiouPanel.findViewById(R.id.shi_group2));
        setupRadioGroup((RadioGroup) jiouPanel.findViewById(R.id.ge_group2));

        applyFourthRadioState((RadioGroup) jiouPanel.findViewById(R.id.qian_group2),currentBet.jiouMap, "jiouqian");
        applyFourthRadioState((RadioGroup) jiouPanel.findViewById(R.id.bai_group2),currentBet.jiouMap, "jioubai");
        applyFourthRadioState((RadioGroup) jiouPanel.findViewById(R.id.shi_group2),currentBet.jiouMap, "jioushi");
        applyFourthRadioState((RadioGroup) jiouPanel.findViewById(R.id.ge_group2),currentBet.jiouMap, "jiouge");

        Button ok = (Button)jiouPanel.findViewById(R.id.ok);
        Button reset = (Button)jiouPanel.findViewById(R.id.reset);
        ok.setOnClickListener(jiouConfirmListener);
        reset.setOnClickListener(jiouResetListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);

        window.setContentView(jiouPanel);
        
	}

	/**
	 * Repeat dialog, offered for all four types. Its state comes from chongshuFilter, and confirm
	 * writes the four keys back.
	 */
	protected void showDuplicateDialog() {

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		chongDialog = dialog;
        chongPanel = inflater.inflate(R.layout.sx_sh_dialog_chong, null);

		// 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"XIAN".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	// "sichong" and "shuangshuangchong" need subtype1 > 3 and "sanchong" needs subtype1 >
        	// 2; "shuangchong" keeps its layout visibility. Example: subtype1 = 3 shows "sanchong"
        	// and hides the other two.
        	if(currentBet.subtype1>3){
        		chongPanel.findViewById(R.id.sichong).setVisibility(View.VISIBLE);
        		chongPanel.findViewById(R.id.shuangshuangchong).setVisibility(View.VISIBLE);
        	}else{
        		chongPanel.findViewById(R.id.sichong).setVisibility(View.GONE);
            	chongPanel.findViewById(R.id.shuangshuangchong).setVisibility(View.GONE);        		
        	}
        	if(currentBet.subtype1>2)chongPanel.findViewById(R.id.sanchong).setVisibility(View.VISIBLE);else chongPanel.findViewById(R.id.sanchong).setVisibility(View.GONE);
        }
        if("HE".equals(currentBet.type)){
        	chongPanel.findViewById(R.id.shuangchong).setVisibility(View.VISIBLE);
        	chongPanel.findViewById(R.id.shuangshuangchong).setVisibility(View.VISIBLE);
        	chongPanel.findViewById(R.id.sanchong).setVisibility(View.VISIBLE);
        	chongPanel.findViewById(R.id.sichong).setVisibility(View.VISIBLE);
        }


        setupRadioGroup((RadioGroup) chongPanel.findViewById(R.id.shuangchong_group));
        setupRadioGroup((RadioGroup) chongPanel.findViewById(R.id.shuangshuangchong_group));
        setupRadioGroup((RadioGroup) chongPanel.findViewById(R.id.sanchong_group));
        setupRadioGroup((RadioGroup) chongPanel.findViewById(R.id.sichong_goup));


        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.shuangchong_group),currentBet.chongshuFilter, "shuangchong");
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.shuangshuangchong_group),currentBet.chongshuFilter, "shuangshuangchong");
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.sanchong_group),currentBet.chongshuFilter, "sanchong");
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.sichong_goup),currentBet.chongshuFilter, "sichong");

        Button ok = (Button)chongPanel.findViewById(R.id.ok);
        Button reset = (Button)chongPanel.findViewById(R.id.reset);
        ok.setOnClickListener(chongConfirmListener);
        reset.setOnClickListener(chongResetListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);

        window.setContentView(chongPanel);
	}

	/**
	 * "xiongdi4" is shown only when subtype1 > 3 and "xiongdi3" when subtype1 > 2, since a run of
	 * four distinct digits needs four positions and a run of three needs three; HE shows both.
	 */
	protected void showBrotherDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        brotherDialog = dialog;
        brotherView = inflater.inflate(R.layout.sx_sh_dialog_brother, null);

        // 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)||"XIAN".equals(currentBet.type)){
        	if(currentBet.subtype1>3)brotherView.findViewById(R.id.xiongdi4).setVisibility(View.VISIBLE);else brotherView.findViewById(R.id.xiongdi4).setVisibility(View.GONE);
        	if(currentBet.subtype1>2)brotherView.findViewById(R.id.xiongdi3).setVisibility(View.VISIBLE);else brotherView.findViewById(R.id.xiongdi3).setVisibility(View.GONE);
        }
        if("HE".equals(currentBet.type)){
        	brotherView.findViewById(R.id.xiongdi4).setVisibility(View.VISIBLE);
        	brotherView.findViewById(R.id.xiongdi3).setVisibility(View.VISIBLE);
        }
        
        
        setupRadioGroup((RadioGroup) brotherView.findViewById(R.id.xiongdi2_group));
        setupRadioGroup((RadioGroup) brotherView.findViewById(R.id.xiongdi3_group));
        setupRadioGroup((RadioGroup) brotherView.findViewById(R.id.xiongdi4_group));

        applyFifthRadioState((RadioGroup)brotherView.findViewById(R.id.xiongdi2_group),currentBet.xiongdiMap, "xiongdi2");
        applyFifthRadioState((RadioGroup)brotherView.findViewById(R.id.xiongdi3_group),currentBet.xiongdiMap, "xiongdi3");
        applyFifthRadioState((RadioGroup)brotherView.findViewById(R.id.xiongdi4_group),currentBet.xiongdiMap, "xiongdi4");
        Button ok = (Button)brotherView.findViewById(R.id.ok);
        Button reset = (Button)brotherView.findViewById(R.id.reset);
        ok.setOnClickListener(brotherConfirmListener);
        reset.setOnClickListener(brotherResetListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);
        
        window.setContentView(brotherView);

	}

    /**
     * Opens ActWebView with a title, the guide URL followed by "?upk=" and the current user id,
     * and a back label.
     */
    protected void openHelpPage() {
        // 注意url携带用户身份信息
        Intent intent = new Intent();
        intent.setClass(this, ActWebView.class);
        intent.putExtra("title", getString(R.string.buying_guide));
        intent.putExtra("url", getString(R.string.url_guide_suoshui)+"?upk="+UserSession.getUserId());
        intent.putExtra("back", getString(R.string.back));
        startActivity(intent);
    }

    /**
     * Order follows the dependencies: currentBet and beansByKey must exist before PanelSwitcher,
     * whose panel constructors bind currentBet, and before initTabs, whose popups read it.
     * loadCodeTable fills numberGrid before updateGrid copies it into the DING panel, and
     * switchPanel then attaches the panel for currentBet's type.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sx_sh);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // 顶部按钮
        titleView = (TextView) findViewById(R.id.titile);
        titleView.setText(R.string.sh_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpPage();
            }
        });

		suoshuiService = new NumberPickPanel();
		colorDefault = getResources().getColor(R.color.qp_fc_default);
		colorSelected = getResources().getColor(R.color.qp_bc_selected_strong);
		colorUnselected = getResources().getColor(R.color.qp_bc_selected_strong);
		colIndex = getResources().getColor(R.color.sx_cl_index);
		colorMuted = getResources().getColor(R.color.qp_fc_muted);
		colorHighlight = getResources().getColor(R.color.qp_bc_hightlight2);
		bgUnselected = getResources().getColor(R.color.qp_panel_bg_color);
		bgSelected = getResources().getColor(R.color.qp_bc_hightlight);
		beansByKey = new HashMap<String, NumberFilterStrategy>();

		// Slot in the stored array that save overwrites.
		mode = getIntent().getIntExtra("index", 0);

		// A non-empty "SuoshuiStrategyBean" extra restores a saved strategy; otherwise a "DING"
		// play with four digits and mask 15, all four positions, is created.
		String currentBetJsonStr = getIntent().getStringExtra("SuoshuiStrategyBean");
		if(!TextUtils.isEmpty(currentBetJsonStr)){
			currentBet =NumberFilterStrategy.fromJson(currentBetJsonStr);

        }else{
            currentBet = new NumberFilterStrategy();
            currentBet.type = "DING";
            currentBet.subtype1 = 4;
            currentBet.description="四定";
            currentBet.subtype2 =15;
        }
        // Registered under getOrCreateBean's key format, so picking the same play from a popup
        // returns this object.
        beansByKey.put("A"+currentBet.type+"B"+currentBet.subtype1+"C"+currentBet.subtype2, currentBet);

        // 重置
        View buttonReset = this.findViewById(R.id.btnReset);
        buttonReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // reset is called on the current object itself, so the cached entry in beansByKey
                // changes too; message 71 then recounts and rebinds.
                currentBet.reset();
                handler.sendEmptyMessage(71);
            }
        });

        // 保存
        View buttonSave = this.findViewById(R.id.btnSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                // itemCount is the value from the last recount; a zero count shows a toast and
                // saves nothing.
                if(currentBet.itemCount==0){
                    ToastUtil.showToastResId(ActSuoshui.this,R.string.str_num_is_null);
                    return;
                }
               // Recounts with bext true so result holds the matching patterns before toJson
               // serialises the strategy.
               calculateWinners(currentBet, true);
                String pack = AppPreferences.getSuoshuiStrategy();
                JSONArray packarray = null;
                try {
                    // The stored string is parsed as a JSON array and slot mode is overwritten;
                    // JSONArray.put(index, value) pads with nulls when mode is past the end. If
                    // parsing fails the stack trace is printed, no result code is set and the
                    // activity still finishes.
                    packarray = new JSONArray(pack);
                    packarray.put(mode, currentBet.toJson());
                    AppPreferences.saveSuoshuiStrategy(packarray.toString());
                    setResult(RESULT_OK);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // buildStatsMap runs whether or not storing succeeded.
                buildStatsMap(currentBet);
                finish();
            }
        });

        // 选号面板
        controller = new PanelSwitcher((ViewGroup) findViewById(R.id.lay_entry));
		initTabs();
        numberGrid = this.loadCodeTable();
        controller.updateGrid();
        controller.switchPanel(currentBet);

        titleView.setText(currentBet.description);
        refreshTabHighlight();
	}

    // 处理按键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // While a popup is open, back only closes it: super.onKeyDown is skipped and false is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionPopup != null && actionPopup.isPopupShowing()) {
                actionPopup.dismissPopup();
                return false;
            }
        }
        return super.onKeyDown(keyCode, e);
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Reports this screen under the tag "suoshui-ActSuoshui" through WebUtils on pause;
        // onResume does the same with markLoad.
        WebUtils.markClick(this, "suoshui-ActSuoshui");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        WebUtils.markLoad(this, "suoshui-ActSuoshui");
	}
	
	/**
	 * Builds a map of labels for the strategy: the play name; for DING with two or three digits, a
	 * pattern of A, B, C, D or X by which position sets are non-empty (numberSet1 and numberSet4
	 * filled give "AXXD"); the repeat flag and its modes as text; and the sum flag.
	 */
	protected void buildStatsMap(NumberFilterStrategy record){
		HashMap<String, String> statsMap = new HashMap<String, String>();
		if("DING".equals(record.type)){	
			if(4 ==record.subtype1){
				statsMap.put("type", "四定");
			}
			else if(3 ==record.subtype1){
				statsMap.put("type", "三定");
				String subType = "";
				if (record.numberSet1 != null && record.numberSet1.size() > 0) {
					subType += "A";
				} else {
					subType += "X";
				}
				if (record.numberSet2 != null && record.numberSet2.size() > 0) {
					subType += "B";
				} else {
					subType += "X";
				}
				if (record.numberSet3 != null && record.numberSet3.size() > 0) {
					subType += "C";
				} else {
					subType += "X";
				}

				if (record.numberSet4 != null && record.numberSet4.size() > 0) {
					subType += "D";
				} else {
					subType += "X";
				}
				statsMap.put("subType", subType);
			}
			else if(2 ==record.subtype1){
				statsMap.put("type","二定");
				String subType = "";
				if (record.numberSet1 != null && record.numberSet1.size() > 0) {
					subType += "A";
				} else {
					subType += "X";
				}
				if (record.numberSet2 != null && record.numberSet2.size() > 0) {
					subType += "B";
				} else {
					subType += "X";
				}
				if (record.numberSet3 != null && record.numberSet3.size() > 0) {
					subType += "C";
				} else {
					subType += "X";
				}

				if (record.numberSet4 != null && record.numberSet4.size() > 0) {
					subType += "D";
				} else {
					subType += "X";
				}
				statsMap.put("subType", subType);
			}
		}
		else if("XIAN".equals(record.type)){
			String subType = "";
			if(4 ==record.subtype1){
				subType = "四现";
			}
			else if(3 ==record.subtype1){
				subType = "三现";
			}
			else if(2 ==record.subtype1){
				subType = "二现";
			}
			statsMap.put("type", subType);			
		}
		else if("DAO".equals(record.type)){
			statsMap.put("type", "全倒");
		}
		statsMap.put("hasQuChong", String.valueOf(record.hasFilterChongshu));
		//统计重号
			if(record.hasFilterChongshu){
			// Mode values index this array directly, so 1 and 2 map to the second and third
			// labels; a value above 2 would throw ArrayIndexOutOfBoundsException.
			String[] texts = new String[]{"不过滤", "包含", "排除"};
			
			if(record.chongshuFilter.containsKey("shuangchong")){
				statsMap.put("shuangChong", texts[record.chongshuFilter.get("shuangchong")]);
			}
			
			if(record.chongshuFilter.containsKey("sanchong")){
				statsMap.put("sanChong", texts[record.chongshuFilter.get("sanchong")]);
			}
			
			if(record.chongshuFilter.containsKey("sichong")){
				statsMap.put("siChong", texts[record.chongshuFilter.get("sichong")]);
			}
			if(record.chongshuFilter.containsKey("shuangshuangchong")){
				statsMap.put("shuangshuangChong", texts[record.chongshuFilter.get("shuangshuangchong")]);
			}
		}
		statsMap.put("hasHeShu", String.valueOf(record.hasFilterHeshu));

	}

    /**
     * Rebuilds selectedNumbers as text from the strategy's digits. For DING, a position in the
     * subtype2 mask lists its digits in ascending order, or "?" when it has none, a position
     * outside the mask shows "X", and positions are joined by ", ". Example: mask 9, numberSet1 =
     * {3, 1} and an empty numberSet4 give "13, X, X, ?". XIAN and HE list numberSet1 in ascending
     * order.
     */
    public void buildStrategyLabel(NumberFilterStrategy record){
        record.selectedNumbers = "";
        if("DING".equals(record.type)==true){
            int hashCount = 0;
            hashCount += (record.numberSet1.size()>0)?1:0;
            hashCount += (record.numberSet2.size()>0)?1:0;
            hashCount += (record.numberSet3.size()>0)?1:0;
            hashCount += (record.numberSet4.size()>0)?1:0;
            // With no digits in any position the label stays the empty string set above.
            if(hashCount==0) return;
            // 选择了第一个号码了么？
            if(8 ==(record.subtype2&8)){
                String strNum = "";
                for(int it=0;it<=9;it++){
                    if(record.numberSet1.contains(it)){
                        strNum +=it;
                    }
                }
                if("".equals(strNum)) strNum="?";
                record.selectedNumbers += strNum;
            }
            else{
                record.selectedNumbers += "X";
            }
            

            record.selectedNumbers += ", ";

            // 选择了第二个号码了么？
            if(4 ==(record.subtype2&4)){
                String strNum = "";
                for(int it=0;it<=9;it++){
                    if(record.numberSet2.contains(it)){
                        strNum +=it;
                    }
                }
                if("".equals(strNum)) strNum="?";
                record.selectedNumbers += strNum;
            }
            else{
                record.selectedNumbers += "X";
            }

            record.selectedNumbers += ", ";
            
            // 选择了第三个号码了么？
            if(2 ==(record.subtype2&2)){
                String strNum = "";
                for(int it=0;it<=9;it++){
                    if(record.numberSet3.contains(it)){
                        strNum +=it;
                    }
                }
                if("".equals(strNum)) strNum="?";
                record.selectedNumbers += strNum;
            }
            else{
                record.selectedNumbers += "X";
            }

            record.selectedNumbers += ", ";
            
            // 选择了第四个号码了么？
            if(1 ==(record.subtype2&1)){
                String strNum = "";
                for(int it=0;it<=9;it++){
                    if(record.numberSet4.contains(it)){
                        strNum +=it;
                    }
                }
                if("".equals(strNum)) strNum="?";
                record.selectedNumbers += strNum;
            }
            else{
                record.selectedNumbers += "X";
            }
        }
        // XIAN and HE write numberSet1's digits without separators, for example "147".
        if("XIAN".equals(record.type)==true){
            String strNum = "";
            for(int it=0;it<=9;it++){
                if(record.numberSet1.contains(it)){
                    strNum +=it;
                }
            }
            record.selectedNumbers += strNum;
        }
        if("DAO".equals(record.type)==true){
            
            // DAO digits are appended in stored order, and a repeated entry appears twice.
            for(Integer quanDao:record.quandaoList){
                record.selectedNumbers +=quanDao;
            }
        }
        if("HE".equals(record.type)==true){
            String strNum = "";
            for(int it=0;it<=9;it++){
                if(record.numberSet1.contains(it)){
                    strNum +=it;
                }
            }
            record.selectedNumbers += strNum;
        }
        
    }

	private DaoTab chongState;
	private ModePopup daxiaoState;

	private ComboPopup comboPopup;
	private DingOptionPopup dingPanel;

	/**
	 * Popup for the HE plays: each of its three options switches currentBet to the cached "HE"
	 * strategy for two, three or four digits, always with subtype2 0, closes the popup and posts
	 * message 2.
	 */
	class ComboPopup extends ActionPopup {

		/**
		 * Fields are set before initView, which inflates layoutRes with context and anchor; every
		 * ActionPopup subclass here follows the same order.
		 */
		public ComboPopup(Context ctx, int layout, View anchor) {
			context = ctx;
			layoutRes = layout;
			this.anchor = anchor;
			initView();
		}

		@Override
		public void initView() {
			super.initView();
			int twoHE = 2131362534;
			int threeHE = 2131362550;
			int fourHE = 2131362551;
			contentView.findViewById(twoHE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoHE);
					TextView threeTv = (TextView) contentView.findViewById(threeHE);
					TextView fourTv = (TextView) contentView.findViewById(fourHE);
					twoTv.setTextColor(colIndex);
					threeTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("HE", 2, 0, "二数合");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			contentView.findViewById(threeHE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoHE);
					TextView threeTv = (TextView) contentView.findViewById(threeHE);
					TextView fourTv = (TextView) contentView.findViewById(fourHE);
					threeTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("HE", 3, 0, "三数合");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			contentView.findViewById(fourHE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoHE);
					TextView threeTv = (TextView) contentView.findViewById(threeHE);
					TextView fourTv = (TextView) contentView.findViewById(fourHE);
					fourTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					threeTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("HE", 4, 0, "四数合");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			// initView runs once, from the constructor, so this initial highlight reflects
			// currentBet at that time; later choices recolour through the click handlers.
			if ("HE".equals(currentBet.type)) {
				int d = currentBet.subtype1;
				if (2 == d) {
					TextView rightTv = (TextView) contentView.findViewById(twoHE);
					rightTv.setTextColor(colIndex);
				} else if (3 == d) {
					TextView rightTv = (TextView) contentView.findViewById(threeHE);
					rightTv.setTextColor(colIndex);
				} else if (4 == d) {
					TextView rightTv = (TextView) contentView.findViewById(fourHE);
					rightTv.setTextColor(colIndex);
				}
			}
		}
	}

	/**
	 * A struct for a bet
	 * 
	 */
	class Bet {

		Bet() {
			digits = 0;
			index = 0;
		}

		// Game type
		String gameType;
		/**
		 * Becomes the strategy's description, which the title shows.
		 */
		String label;
		String pattern; // For example, A X X D
		/**
		 * digits and index become subtype1 and subtype2 in getOrCreateBean; index is the position
		 * mask, for example 9 for "A X X D".
		 */
		int digits;
		int index;
	}

	/**
	 * Popup for the DAO plays: the two- and three-digit headers fill the list with their options,
	 * and the four-digit header selects "DAO" with four digits and mask 15 directly. Choosing a
	 * list row or the four-digit header switches currentBet, closes the popup and posts message 2.
	 */
	class DaoTab extends ActionPopup {
		private ListView betList;
		
		private ArrayList<Bet> twoDigitBets;
		private ArrayList<Bet> threeDigitBets;
		
		/**
		 * Lists Bet options. A row is highlighted when its type, digit count and mask equal
		 * currentBet's, and tapping it fetches or creates that strategy.
		 */
		class BetAdapter extends BaseAdapter {
			private ArrayList<Bet> items;
			BetAdapter(ArrayList<Bet> i) { this.items = i; }
			@Override
			public int getCount() { return items == null ? 0 : items.size(); }

			@Override
			public Bet getItem(int position) {
				return (items != null && position < items.size()) ? items
						.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated once and reused; the tag and a new click listener are set on
				// every bind, so a reused row acts for the item it shows now.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_2, parent,
							false);
				}
				Bet item = items.get(position);
				TextView tv = (TextView) convertView.findViewById(R.id.text1);
				tv.setText(item.pattern);
				if (item.gameType.equals(currentBet.type) && item.digits == currentBet.subtype1 && item.index == currentBet.subtype2) {
					tv.setTextColor(colIndex);
				} else {
					tv.setTextColor(colorDefault);
				}
				convertView.setTag(item);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bet item = (Bet) v.getTag();
						currentBet = getOrCreateBean(item.gameType,
								item.digits, item.index, item.label);
						dismissPopup();
						handler.sendEmptyMessage(2);
					}
				});
				return convertView;
			}
		}
		
		private BetAdapter twoDigitAdapter;
		private BetAdapter threeDigitAdapter;
		
		/**
		 * Each mask adds the position bits: 9 = 8 + 1 for "A X X D", 6 = 4 + 2 for "X B C X", and
		 * 12, 10, 5 and 3 for the rest.
		 */
		private ArrayList<Bet> buildTwoDigitBets() {
			ArrayList<Bet> al = new ArrayList<Bet>();
			Bet a = new Bet();
			a.gameType =  "DAO";
			a.digits = 2;
			a.index = 9;
			a.label = "全倒 二定 头尾";
			a.pattern = "A X X D";
			al.add(a);
			
			Bet b = new Bet();
			b.gameType =  "DAO";
			b.digits = 2;
			b.index = 6;
			b.label = "全倒 二定 中肚";
			b.pattern = "X B C X";
			al.add(b);
			
			Bet c = new Bet();
			c.gameType =  "DAO";
			c.digits = 2;
			c.index = 12;
			c.label = "全倒 二定 ABXX";
			c.pattern = "A B X X";
			al.add(c);
			
			Bet d = new Bet();
			d.gameType =  "DAO";
			d.digits = 2;
			d.index = 10;
			d.label = "全倒 二定 AXCX";
			d.pattern = "A X C X";
			al.add(d);
			
			Bet e = new Bet();
			e.gameType =  "DAO";
			e.digits = 2;
			e.index = 5;
			e.label = "全倒 二定 XBXD";
			e.pattern = "X B X D";
			al.add(e);
			
			Bet f = new Bet();
			f.gameType =  "DAO";
			f.digits = 2;
			f.index = 3;
			f.label = "全倒 二定 XXCD";
			f.pattern = "X X C D";
			al.add(f);
			
			return al;
		}
		/**
		 * Three-position masks: 14 = 8 + 4 + 2, 13 = 8 + 4 + 1, 11 = 8 + 2 + 1, 7 = 4 + 2 + 1.
		 */
		private ArrayList<Bet> buildThreeDigitBets() {
			ArrayList<Bet> al = new ArrayList<Bet>();
			Bet g = new Bet();
			g.gameType =  "DAO";
			g.digits = 3;
			g.index = 14;
			g.label = "全倒 三定 ABCX";
			g.pattern = "A B C X";
			al.add(g);
			
			Bet h = new Bet();
			h.gameType =  "DAO";
			h.digits = 3;
			h.index = 13;
			h.label = "全倒 三定 ABXD";
			h.pattern = "A B X D";
			al.add(h);
			
			Bet j = new Bet();
			j.gameType =  "DAO";
			j.digits = 3;
			j.index = 11;
			j.label = "全倒 三定 AXCD";
			j.pattern = "A X C D";
			al.add(j);
			
			Bet k = new Bet();
			k.gameType =  "DAO";
			k.digits = 3;
			k.index = 7;
			k.label = "全倒 三定 XBCD";
			k.pattern = "X B C D";
			al.add(k);
			return al;
		}
		
		public DaoTab(Context ctx, int layout, View anchor) {
			context = ctx;
			layoutRes = layout;
			this.anchor = anchor;
			initView();
		}

		@Override
		public void initView() {
			// Both adapters are built once; the headers only change which one the list shows.
			super.initView();
			betList = (ListView) contentView.findViewById(R.id.halfCents);
			
			twoDigitBets = buildTwoDigitBets();
			threeDigitBets = buildThreeDigitBets();
			
			twoDigitAdapter = new BetAdapter(twoDigitBets);
			threeDigitAdapter = new BetAdapter(threeDigitBets);
			
			contentView.findViewById(R.id.two).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView twoTv = (TextView) contentView
									.findViewById(R.id.twoTv);
							TextView threeTv = (TextView) contentView
									.findViewById(R.id.threeTv);
							TextView fourTv = (TextView) contentView
									.findViewById(R.id.fourTv);

							twoTv.setTextColor(colIndex);
							twoTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.top_arrow_selector, 0);
							threeTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							threeTv.setTextColor(colorDefault);
							fourTv.setTextColor(colorDefault);
							View two_half = contentView
									.findViewById(R.id.two_half);
							
							View three_half = contentView
									.findViewById(R.id.three_half);
							View four_half = contentView
									.findViewById(R.id.four_half);

							// The tapped header hides its *_half view (INVISIBLE keeps its space)
							// and shows the other two, and it takes bgSelected while the others
							// take bgUnselected.
							two_half.setVisibility(View.INVISIBLE);

							three_half.setVisibility(View.VISIBLE);
							four_half.setVisibility(View.VISIBLE);
							v.setBackgroundColor(bgSelected);
							contentView.findViewById(R.id.three).setBackgroundColor(bgUnselected);
							contentView.findViewById(R.id.four).setBackgroundColor(bgUnselected);
							
							betList.setAdapter(twoDigitAdapter);
						}
					});
			contentView.findViewById(R.id.three).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView twoTv = (TextView) contentView
									.findViewById(R.id.twoTv);
							TextView threeTv = (TextView) contentView
									.findViewById(R.id.threeTv);
							TextView fourTv = (TextView) contentView
									.findViewById(R.id.fourTv);

							threeTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.top_arrow_selector, 0);
							twoTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							threeTv.setTextColor(colIndex);
							twoTv.setTextColor(colorDefault);
							fourTv.setTextColor(colorDefault);

							View two_half = contentView
									.findViewById(R.id.two_half);
							View three_half = contentView
									.findViewById(R.id.three_half);
							View four_half = contentView
									.findViewById(R.id.four_half);

							two_half.setVisibility(View.VISIBLE);
							three_half.setVisibility(View.INVISIBLE);
							four_half.setVisibility(View.VISIBLE);

							v.setBackgroundColor(bgSelected);
							contentView.findViewById(R.id.two).setBackgroundColor(bgUnselected);
							contentView.findViewById(R.id.four).setBackgroundColor(bgUnselected);
							betList.setAdapter(threeDigitAdapter);
						}
					});
			contentView.findViewById(R.id.four).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView twoTv = (TextView) contentView
									.findViewById(R.id.twoTv);
							TextView threeTv = (TextView) contentView
									.findViewById(R.id.threeTv);
							TextView fourTv = (TextView) contentView
									.findViewById(R.id.fourTv);

							twoTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							threeTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							fourTv.setTextColor(colIndex);
							twoTv.setTextColor(colorDefault);
							threeTv.setTextColor(colorDefault);

							View two_half = contentView
									.findViewById(R.id.two_half);

							View three_half = contentView
									.findViewById(R.id.three_half);
							View four_half = contentView
									.findViewById(R.id.four_half);

							two_half.setVisibility(View.VISIBLE);
							three_half.setVisibility(View.VISIBLE);
							four_half.setVisibility(View.INVISIBLE);
							v.setBackgroundColor(bgSelected);
							contentView.findViewById(R.id.two).setBackgroundColor(bgUnselected);
							contentView.findViewById(R.id.three).setBackgroundColor(bgUnselected);
							
							// The four-digit header has no options, so the list is emptied and the
							// strategy is chosen at once.
							betList.setAdapter(null);
							currentBet = getOrCreateBean("DAO",
									4, 15, "全倒 四定");
							dismissPopup();
							handler.sendEmptyMessage(2);
						}
					});
			// The initial look follows currentBet only when it is a DAO play; otherwise all
			// headers keep their layout state.
			if("DAO".equals(currentBet.type)){
				int d = currentBet.subtype1;
				if(2 == d){
					TextView twoTv = (TextView) contentView
							.findViewById(R.id.twoTv);
					twoTv.setTextColor(colIndex);
					View two_half = contentView
							.findViewById(R.id.two_half);
					two_half.setVisibility(View.INVISIBLE);
					contentView.findViewById(R.id.two).setBackgroundColor(
							bgSelected);
					betList.setAdapter(twoDigitAdapter);
				} else if(3 == d) {
					TextView threeTv = (TextView) contentView
							.findViewById(R.id.threeTv);
					threeTv.setTextColor(colIndex);
					View three_half = contentView
							.findViewById(R.id.three_half);
					three_half.setVisibility(View.INVISIBLE);
					contentView.findViewById(R.id.three).setBackgroundColor(
							bgSelected);
					betList.setAdapter(threeDigitAdapter);
				} else if(4 == d){
					TextView fourTv = (TextView) contentView
							.findViewById(R.id.fourTv);
					fourTv.setTextColor(colIndex);
					View four_half = contentView
							.findViewById(R.id.four_half);
					four_half.setVisibility(View.INVISIBLE);
					contentView.findViewById(R.id.four).setBackgroundColor(
							bgSelected);
				}
			} 
			
		}
	}
	/**
	 * Popup for the XIAN plays: its three options switch currentBet to the cached "XIAN" strategy
	 * for two, three or four digits with subtype2 0, close the popup and post message 2.
	 */
	class ModePopup extends ActionPopup {
		public ModePopup(Context ctx, int layout, View anchor) {
			context = ctx;
			layoutRes = layout;
			this.anchor = anchor;
			initView();
		}

		@Override
		public void initView() {
			super.initView();

			int twoXIAN = 2131364003;
			int threeXIAN = 2131364004;
			int fourXIAN = 2131364005;
			
			contentView.findViewById(twoXIAN).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoXIAN);
					TextView threeTv = (TextView) contentView.findViewById(threeXIAN);
					TextView fourTv = (TextView) contentView.findViewById(fourXIAN);
					twoTv.setTextColor(colIndex);
					threeTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("XIAN", 2, 0, "二字现");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			
			contentView.findViewById(threeXIAN).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoXIAN);
					TextView threeTv = (TextView) contentView.findViewById(threeXIAN);
					TextView fourTv = (TextView) contentView.findViewById(fourXIAN);
					
					threeTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("XIAN", 3, 0, "三字现");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			
			contentView.findViewById(fourXIAN).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoXIAN);
					TextView threeTv = (TextView) contentView.findViewById(threeXIAN);
					TextView fourTv = (TextView) contentView.findViewById(fourXIAN);
					
					fourTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					threeTv.setTextColor(colorDefault);
					
					currentBet = getOrCreateBean("XIAN", 4, 0, "四字现");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			if ("XIAN".equals(currentBet.type)) {
				int d = currentBet.subtype1;
				if (2 == d) {
					TextView rightTv = (TextView) contentView.findViewById(twoXIAN);
					rightTv.setTextColor(colIndex);
				} else if (3 == d) {
					TextView rightTv = (TextView) contentView.findViewById(threeXIAN);
					rightTv.setTextColor(colIndex);

				} else if (4 == d) {
					TextView rightTv = (TextView) contentView.findViewById(fourXIAN);
					rightTv.setTextColor(colIndex);
				}
			}
		}

	}
    /**
     * Table from loadCodeTable, four rows of ten values; onCreate fills it before
     * PanelSwitcher.updateGrid reads it.
     */
    private int[][] numberGrid = null;


    /**
     * Popup for the DING plays, built like DaoTab: the two- and three-digit headers show option
     * lists with the same masks as DaoTab's, and the four-digit header selects "DING" with four
     * digits and mask 15.
     */
    class DingOptionPopup extends ActionPopup {
        private ListView optionList;

        private OptionAdapter dingAdapter;
        private OptionAdapter sanDingAdapter;

        private ArrayList<Bet> dingOptions;
        private ArrayList<Bet> sanDingOptions;

        public DingOptionPopup(Context context, int layoutResource, View anchorView) {
            this.context = context;
            this.layoutRes = layoutResource;
            this.anchor = anchorView;
            initView();
        }

        /**
         * Same six two-position masks as the DAO list, with DING labels.
         */
        private ArrayList<Bet> buildDingOptions() {
            ArrayList<Bet> list = new ArrayList<Bet>();
            Bet bean1 = new Bet();
            bean1.gameType = "DING";
            bean1.digits = 2;
            bean1.index = 9;
            bean1.label = "二定 头尾";
            bean1.pattern = "A X X D";
            list.add(bean1);

            Bet bean2 = new Bet();
            bean2.gameType = "DING";
            bean2.digits = 2;
            bean2.index = 6;
            bean2.label = "二定 中肚";
            bean2.pattern = "X B C X";
            list.add(bean2);

            Bet bean3 = new Bet();
            bean3.gameType = "DING";
            bean3.digits = 2;
            bean3.index = 12;
            bean3.label = "二定 ABXX";
            bean3.pattern = "A B X X";
            list.add(bean3);

            Bet bean4 = new Bet();
            bean4.gameType = "DING";
            bean4.digits = 2;
            bean4.index = 10;
            bean4.label = "二定 AXCX";
            bean4.pattern = "A X C X";
            list.add(bean4);

            Bet bean5 = new Bet();
            bean5.gameType = "DING";
            bean5.digits = 2;
            bean5.index = 5;
            bean5.label = "二定 XBXD";
            bean5.pattern = "X B X D";
            list.add(bean5);

            Bet bean6 = new Bet();
            bean6.gameType = "DING";
            bean6.digits = 2;
            bean6.index = 3;
            bean6.label = "二定 XXCD";
            bean6.pattern = "X X C D";
            list.add(bean6);

            return list;
        }

        /**
         * Same four three-position masks as the DAO list, with DING labels.
         */
        private ArrayList<Bet> buildSanDingOptions() {
            ArrayList<Bet> list = new ArrayList<Bet>();
            Bet bean1 = new Bet();
            bean1.gameType = "DING";
            bean1.digits = 3;
            bean1.index = 14;
            bean1.label = "三定 ABCX";
            bean1.pattern = "A B C X";
            list.add(bean1);

            Bet bean2 = new Bet();
            bean2.gameType = "DING";
            bean2.digits = 3;
            bean2.index = 13;
            bean2.label = "三定 ABXD";
            bean2.pattern = "A B X D";
            list.add(bean2);

            Bet bean3 = new Bet();
            bean3.gameType = "DING";
            bean3.digits = 3;
            bean3.index = 11;
            bean3.label = "三定 AXCD";
            bean3.pattern = "A X C D";
            list.add(bean3);

            Bet bean4 = new Bet();
            bean4.gameType = "DING";
            bean4.digits = 3;
            bean4.index = 7;
            bean4.label = "三定 XBCD";
            bean4.pattern = "X B C D";
            list.add(bean4);

            return list;
        }

        @Override
        public void initView() {
            super.initView();

            optionList = (ListView) contentView.findViewById(R.id.option_list);

            dingOptions = buildDingOptions();
            sanDingOptions = buildSanDingOptions();

            dingAdapter = new OptionAdapter(dingOptions);
            sanDingAdapter = new OptionAdapter(sanDingOptions);

            // Header taps restyle the three headers and swap the adapters; only the four-digit
            // header changes currentBet.
            contentView.findViewById(R.id.erding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvErDing.setTextColor(colIndex);
                    tvErDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setTextColor(colorDefault);
                    tvSiDing.setTextColor(colorDefault);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v1.setVisibility(View.INVISIBLE);
                    v2.setVisibility(View.VISIBLE);
                    v3.setVisibility(View.VISIBLE);

                    contentView.findViewById(R.id.erding).setBackgroundColor(bgSelected);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgUnselected);

                    optionList.setAdapter(dingAdapter);
                }
            });

            contentView.findViewById(R.id.sanding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvSanDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_collapse, 0);
                    tvErDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setTextColor(colIndex);
                    tvErDing.setTextColor(colorDefault);
                    tvSiDing.setTextColor(colorDefault);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v1.setVisibility(View.VISIBLE);
                    v2.setVisibility(View.INVISIBLE);
                    v3.setVisibility(View.VISIBLE);

                    contentView.findViewById(R.id.erding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgSelected);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgUnselected);

                    optionList.setAdapter(sanDingAdapter);
                }
            });

            contentView.findViewById(R.id.siding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvErDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_expand, 0);
                    tvSanDing.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_collapse, 0);
                    tvSiDing.setTextColor(colIndex);
                    tvErDing.setTextColor(colorDefault);
                    tvSanDing.setTextColor(colorDefault);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v1.setVisibility(View.VISIBLE);
                    v2.setVisibility(View.VISIBLE);
                    v3.setVisibility(View.INVISIBLE);

                    contentView.findViewById(R.id.erding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgUnselected);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgSelected);

                    // The four-digit header has no option list, so the list is emptied and the
                    // strategy chosen directly.
                    optionList.setAdapter(null);
                    currentBet = getOrCreateBean("DING", 4, 15, "四定");
                    dismissPopup();
                    handler.sendEmptyMessage(2);
                }
            });

            // initialize states
            if ("DING".equals(currentBet.type)) {
                int mod = currentBet.subtype1;
                if (2 == mod) {
                    TextView tvErDing = (TextView) contentView.findViewById(R.id.erding_text);
                    tvErDing.setTextColor(colIndex);
                    View v1 = contentView.findViewById(R.id.erding_flag);
                    v1.setVisibility(View.INVISIBLE);
                    contentView.findViewById(R.id.erding).setBackgroundColor(bgSelected);
                    optionList.setAdapter(dingAdapter);
                } else if (3 == mod) {
                    TextView tvSanDing = (TextView) contentView.findViewById(R.id.sanding_text);
                    tvSanDing.setTextColor(colIndex);
                    View v2 = contentView.findViewById(R.id.sanding_flag);
                    v2.setVisibility(View.INVISIBLE);
                    contentView.findViewById(R.id.sanding).setBackgroundColor(bgSelected);
                    optionList.setAdapter(sanDingAdapter);
                } else if (4 == mod) {
                    TextView tvSiDing = (TextView) contentView.findViewById(R.id.siding_text);
                    tvSiDing.setTextColor(colIndex);
                    View v3 = contentView.findViewById(R.id.siding_flag);
                    v3.setVisibility(View.INVISIBLE);
                    contentView.findViewById(R.id.siding).setBackgroundColor(bgSelected);
                }
            }
        }

        /**
         * Same role as DaoTab's BetAdapter, for the DING lists. getItem returns null past the end,
         * and a row tap fetches or creates the strategy for the row's type, digit count and mask.
         */
        class OptionAdapter extends BaseAdapter {
            private ArrayList<Bet> options;

            OptionAdapter(ArrayList<Bet> options) {
                this.options = options;
            }

            @Override
            public Bet getItem(int position) {
                if (options != null && position < options.size()) {
                    return options.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return options == null ? 0 : options.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // A recycled row is reused; its text, colour, tag and listener are all set again
                // below.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.dingoption_list_item, parent, false);
                } else {
                    view = convertView;
                }

                Bet bet = options.get(position);
                TextView tvOption = (TextView) view.findViewById(R.id.dingoption_text);
                tvOption.setText(bet.pattern);
                if (bet.gameType.equals(currentBet.type)) {
                    if (bet.digits == currentBet.subtype1 && bet.index == currentBet.subtype2) {
                        tvOption.setTextColor(colIndex);
                    } else {
                        tvOption.setTextColor(colorDefault);
                    }
                } else {
                    tvOption.setTextColor(colorDefault);
                }

                view.setTag(bet);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bet bean = (Bet) v.getTag();
                        currentBet = getOrCreateBean(
                                bean.gameType, bean.digits, bean.index,
                                bean.label
                        );
                        dismissPopup();
                        handler.sendEmptyMessage(2);
                    }
                });
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

        }
    }

    /**
     * Base for the four tab popups. Subclasses set context, layoutRes and anchor and then call
     * initView, which creates the PopupWindow; dismissPopup checks for a missing window, while
     * isPopupShowing and showPopup need initView to have run.
     */
    class ActionPopup {
        protected PopupWindow window;
        protected View contentView;
        protected Context context;
        protected int layoutRes;
        protected View anchor;
        protected LayoutInflater inflater;

        public void dismissPopup() {
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        }

        public void initView() {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot false, anchor only supplies layout parameters; the content is not
            // added to it.
            contentView = inflater.inflate(layoutRes, (ViewGroup) anchor, false);

            // Full width and wrapped height; focusable so it receives key events, and outside
            // touches dismiss it.
            window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setAnimationStyle(android.R.style.Animation_Dialog);
            window.setOutsideTouchable(true);
            window.setFocusable(true);

            // A non-null background is set because on older platform versions a PopupWindow
            // without one does not close on outside touches or the back key.
            window.setBackgroundDrawable(new BitmapDrawable());

            // Whenever the popup closes, by a choice, an outside touch or back, the tabs are
            // restyled from currentBet.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    refreshTabHighlight();
                }
            });
        }

        /**
         * Reports the window's state; the tab handlers and onKeyDown use it to decide whether to
         * close or open.
         */
        public boolean isPopupShowing() {
            return window.isShowing();
        }

        /**
         * Shows the popup just below anchor, offset by 1 pixel vertically; a call while it is
         * already showing does nothing.
         */
        public void showPopup() {
            if (!window.isShowing()) {
                window.showAsDropDown(anchor, 0, 1);
                window.update();
            }
        }
    }

    /**
     * Owns the four type panels and keeps one of them attached to container. All four are built at
     * once, each inflating its layout and binding currentBet, so construction needs currentBet to
     * be set.
     */
    class PanelSwitcher {
        ViewGroup container;
        private DingPanel dingPanel;
        private XianPanel xianPanel;
        private DaoPanel daoPanel;
        private HePanel hePanel;
        private BasePanel currentPanel;

        public PanelSwitcher(ViewGroup container) {
            this.container = container;
            dingPanel = new DingPanel(container);
            xianPanel = new XianPanel(container);
            daoPanel = new DaoPanel(container);
            hePanel = new HePanel(container);
        }

        /**
         * Same type: the attached panel is rebound with the new strategy. Different type: the
         * matching panel is bound first, then container's children are replaced by its root view.
         */
        public void switchPanel(NumberFilterStrategy strategy) {
            if (currentPanel != null && currentPanel.sectionKey.equals(strategy.type)) {
                currentPanel.bind(strategy);
            } else {
                if ("DING".equals(strategy.type)) {
                    currentPanel = dingPanel;
                } else if ("XIAN".equals(strategy.type)) {
                    currentPanel = xianPanel;
                } else if ("DAO".equals(strategy.type)) {
                    currentPanel = daoPanel;
                } else if ("HE".equals(strategy.type)) {
                    currentPanel = hePanel;
                }
                if (currentPanel != null) {
                    currentPanel.bind(strategy);
                    container.removeAllViews();
                    container.addView(currentPanel.rootView);
                }
            }
        }

        /**
         * Rebinds the attached panel with currentBet, so the button states, title and count follow
         * the last recount.
         */
        public void refreshPanel() {
            if (currentPanel != null) {
                currentPanel.bind(currentBet);
            }
        }

        /**
         * Only the DING panel shows the table.
         */
        public void updateGrid() {
            dingPanel.fillAllGrids(numberGrid);
        }
    }

    /**
     * Panel for the HE play: ten digit buttons toggle numberSet1, and six buttons open the filter
     * dialogs or the select dialog.
     */
    class HePanel extends BasePanel {
        View panelView;
        protected LayoutInflater inflater;

        HePanel(ViewGroup container) {
            sectionKey = "HE";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Binds currentBet even when it is not an HE play; bind then stops after the shared
            // styling.
            bindViews(container, currentBet);
        }

        private void bindViews(ViewGroup container, NumberFilterStrategy strategy) {
            rootView = inflater.inflate(
                    R.layout.panel_he, container, false);

            rootView.findViewById(R.id.bet_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            rootView.findViewById(R.id.select_numbers).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            rootView.findViewById(R.id.chong_na).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiouDialog();
                }
            });
            rootView.findViewById(R.id.s_bigsmall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeDialog();
                }
            });
            rootView.findViewById(R.id.chong_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            rootView.findViewById(R.id.chong_san).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });
            panelView = rootView.findViewById(R.id.panel_view);

            bind(strategy);
        }

        /**
         * Each button is styled from numbers and wired to toggle its digit in that same set, so
         * taps change the strategy in place; every tap posts message 71 to recount.
         */
        private void setupNumberButtons(View v, HashSet<Integer> numbers) {
            View[] views = new View[]{
                    v.findViewById(R.id.number_0),
                    v.findViewById(R.id.number_1),
                    v.findViewById(R.id.number_2),
                    v.findViewById(R.id.number_3),
                    v.findViewById(R.id.number_4),
                    v.findViewById(R.id.number_5),
                    v.findViewById(R.id.number_6),
                    v.findViewById(R.id.number_7),
                    v.findViewById(R.id.number_8),
                    v.findViewById(R.id.number_9),
            };

            boolean selected;
            for (int i = 0; i <= 9; i++) {
                selected = numbers != null && numbers.contains(i);
                if (selected) {
                    views[i].setBackgroundResource(R.drawable.numbutton_select_bg);
                    ((TextView) views[i]).setTextColor(colorHighlight);
                } else {
                    views[i].setBackgroundResource(R.drawable.numbutton_bg);
                    ((TextView) views[i]).setTextColor(colorSelected);
                }
                // each button carries the set it toggles and its own digit
                views[i].setTag(2131363625, numbers);
                views[i].setTag(Integer.valueOf(i));
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashSet<Integer> set = (HashSet<Integer>) view.getTag(2131363625);
                        Integer i = (Integer) view.getTag();
                        if (set.contains(i)) {
                            view.setBackgroundResource(R.drawable.numbutton_bg);
                            ((TextView) view).setTextColor(colorSelected);
                            set.remove(i);
                        } else {
                            view.setBackgroundResource(R.drawable.numbutton_select_bg);
                            ((TextView) view).setTextColor(colorHighlight);
                            set.add(i);
                        }
                        handler.sendEmptyMessage(71);
                    }
                });
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);

            // The two titles are looked up through the activity, not through rootView.
            TextView t1 = (TextView) findViewById(R.id.city_title);
            TextView t2 = (TextView) findViewById(R.id.region_title);
            t1.setTextColor(getResources().getColor(R.color.gray_text));
            t2.setTextColor(getResources().getColor(R.color.gray_text));

            // For a strategy of another type only the shared styling above applies.
            if (!sectionKey.equals(strategy.type)) return;

            setupNumberButtons(panelView, strategy.numberSet1);
        }
    }

    /**
     * Panel for the DAO play: digit buttons append to quandaoList, and six buttons open the filter
     * dialogs or the select dialog.
     */
    class DaoPanel extends BasePanel {
        View panelView;
        protected LayoutInflater inflater;

        DaoPanel(ViewGroup container) {
            sectionKey = "DAO";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Binds currentBet whatever its type; bind returns early for a non-DAO strategy.
            bindViews(container, currentBet);
        }

        private void bindViews(ViewGroup container, NumberFilterStrategy strategy) {
            rootView = inflater.inflate(
                    R.layout.panel_dao, container, false);
            rootView.findViewById(R.id.select_numbers).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            rootView.findViewById(R.id.chong_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            rootView.findViewById(R.id.s_bigsmall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeDialog();
                }
            });
            rootView.findViewById(R.id.chong_na).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiouDialog();
                }
            });
            rootView.findViewById(R.id.bet_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            rootView.findViewById(R.id.chong_san).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });
            panelView = rootView.findViewById(R.id.panel_view);

            bind(strategy);
        }

        /**
         * Appends the tapped digit and re-sorts, keeping quandaoList ascending with repeats
         * allowed; once it holds ten entries a tap shows the limit toast instead. Example: [2, 5]
         * then 3 gives [2, 3, 5], and 3 again gives [2, 3, 3, 5].
         */
        private View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer row = (Integer) v.getTag();
                if (currentBet.quandaoList.size() < 10) {
                    currentBet.quandaoList.add(row);
                    Collections.sort(currentBet.quandaoList);
                    handler.sendEmptyMessage(71);
                } else {
                    ToastUtil.showToastResId(ActSuoshui.this, R.string.limit_ten);
                }
            }
        };


        /**
         * Only tags each button with its digit and gives all ten the shared listener; the buttons
         * get no selected styling here.
         */
        private void setupNumberButtons(ArrayList<Integer> numbers, View v) {
            View[] views = new View[]{
                    v.findViewById(R.id.number_0),
                    v.findViewById(R.id.number_1),
                    v.findViewById(R.id.number_2),
                    v.findViewById(R.id.number_3),
                    v.findViewById(R.id.number_4),
                    v.findViewById(R.id.number_5),
                    v.findViewById(R.id.number_6),
                    v.findViewById(R.id.number_7),
                    v.findViewById(R.id.number_8),
                    v.findViewById(R.id.number_9),
            };

            for (int i = 0; i <= 9; i++) {
                View tv = views[i];
                tv.setTag(Integer.valueOf(i));
                tv.setOnClickListener(numberClickListener);
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);

            TextView t1 = (TextView) findViewById(R.id.city_title);
            TextView t2 = (TextView) findViewById(R.id.region_title);
            t1.setTextColor(getResources().getColor(R.color.gray_text_dark));
            t2.setTextColor(getResources().getColor(R.color.gray_text_dark));

            if (!sectionKey.equals(strategy.type)) return;

            setupNumberButtons(strategy.quandaoList, panelView);
        }
    }
    int colorUnselected;


    /**
     * Panel for the DING play with four cells, one per position. Each cell has ten digit buttons
     * bound to numberSet1 to numberSet4, an area that selects or clears all ten digits, and a row
     * of ten table values.
     */
    class DingPanel extends BasePanel {
        View cellA, cellB, cellC, cellD;
        protected LayoutInflater inflater;
        /**
         * The help button of every cell opens the same dialog.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        };

        DingPanel(ViewGroup parentView) {
            this.sectionKey = "DING";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bindView(parentView, currentBet);
        }

        private void bindView(ViewGroup parent, NumberFilterStrategy strategy) {
            View view = inflater.inflate(R.layout.layout_dupan_ding, parent, false);
            rootView = view;

            cellA = view.findViewById(R.id.cell_A);
            cellB = view.findViewById(R.id.cell_B);
            cellC = view.findViewById(R.id.cell_C);
            cellD = view.findViewById(R.id.cell_D);
            ((TextView) cellA.findViewById(R.id.tv_title)).setText(R.string.ding_a_title);
            ((TextView) cellB.findViewById(R.id.tv_title)).setText(R.string.ding_b_title);
            ((TextView) cellC.findViewById(R.id.tv_title)).setText(R.string.ding_c_title);
            ((TextView) cellD.findViewById(R.id.tv_title)).setText(R.string.ding_d_title);

            cellA.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);
            cellB.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);
            cellC.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);
            cellD.findViewById(R.id.imgbtn_help).setOnClickListener(clickListener);

            view.findViewById(R.id.tv_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            view.findViewById(R.id.tv_jiou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiouDialog();
                }
            });
            view.findViewById(R.id.tv_daxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSizeDialog();
                }
            });
            view.findViewById(R.id.tv_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            view.findViewById(R.id.tv_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });

            // 刷新按钮样式、标题及号码
            bind(strategy);
        }

        /**
         * Two-position masks: a cell is visible when its bit is set (A 8, B 4, C 2, D 1). Example:
         * 5 = 4 + 1 shows B and D. A mask not listed leaves visibility unchanged.
         */
        private void applyVisibility(final NumberFilterStrategy strategy) {
            int row = strategy.subtype2;
            switch (row) {
                case 3:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.GONE);
                    break;
                case 9:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.GONE);
                    break;
                case 12:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Styles one cell from its set and wires its ten buttons. It runs on every bind, so tags
         * and listeners are replaced and point at the sets of the strategy bound last.
         */
        private void renderRow(final View cell, final HashSet<Integer> dataSet) {
            final View extraArea = cell.findViewById(R.id.extra_area);

            final TextView tv49 = (TextView) extraArea.findViewById(R.id.tv49);
            final ImageView iv49 = (ImageView) extraArea
                    .findViewById(R.id.iv49_change);

            // The select-all area shows its full look only when the set holds all ten digits.
            if (dataSet.size() >= 10) {
                iv49.setImageResource(R.drawable.xuanfuchuan);
                tv49.setTextColor(getResources().getColor(R.color.write));
            } else {
                iv49.setImageResource(R.drawable.xuanfu);
                tv49.setTextColor(getResources().getColor(R.color.black));
            }

            View cell0 = cell.findViewById(R.id.viewball0);
            View cell1 = cell.findViewById(R.id.viewball1);
            View cell2 = cell.findViewById(R.id.viewball2);
            View cell3 = cell.findViewById(R.id.viewball3);
            View cell4 = cell.findViewById(R.id.viewball4);
            View cell5 = cell.findViewById(R.id.viewball5);
            View cell6 = cell.findViewById(R.id.viewball6);
            View cell7 = cell.findViewById(R.id.viewball7);
            View cell8 = cell.findViewById(R.id.viewball8);
            View cell9 = cell.findViewById(R.id.viewball9);

            View[] allViews = new View[10];
            allViews[0] = cell0;
            allViews[1] = cell1;
            allViews[2] = cell2;
            allViews[3] = cell3;
            allViews[4] = cell4;
            allViews[5] = cell5;
            allViews[6] = cell6;
            allViews[7] = cell7;
            allViews[8] = cell8;
            allViews[9] = cell9;

            for (int j = 0; j <= 9; j++) {
                if (dataSet.contains(j)) {
                    allViews[j].setBackgroundResource(R.drawable.select);
                    ((TextView) allViews[j]).setTextColor(colorHighlight);
                } else {
                    allViews[j].setBackgroundResource(R.drawable.unselect);
                    ((TextView) allViews[j]).setTextColor(colorUnselected);
                }
                // Three tags per button: the set under R.id.destination, the digit as the plain
                // tag and the select-all area under R.id.view_extra; the click listener reads all
                // three back.
                allViews[j].setTag(R.id.destination, dataSet);
                allViews[j].setTag(j);
                allViews[j].setTag(R.id.view_extra, extraArea);
                allViews[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashSet<Integer> target = (HashSet<Integer>) v
                                .getTag(R.id.destination);
                        int number = (Integer) v.getTag();
                        View extra = (View) v.getTag(R.id.view_extra);
                        // Removing any digit resets the select-all area's look; adding marks it
                        // full once the set holds all ten digits (size > 9).
                        if (target.contains((Integer) v.getTag())) {
                            v.setBackgroundResource(R.drawable.unselect);
                            ((TextView) v).setTextColor(colorUnselected);
                            target.remove(Integer.valueOf(number));
                            ((ImageView) extra.findViewById(R.id.iv49_change))
                                    .setImageResource(R.drawable.xuanfu);
                            ((TextView) extra.findViewById(R.id.tv49))
                                    .setTextColor(getResources().getColor(
                                            R.color.black));
                        } else {
                            v.setBackgroundResource(R.drawable.select);
                            ((TextView) v).setTextColor(colorHighlight);
                            target.add(Integer.valueOf(number));
                            if (target.size() > 9) {
                                ((ImageView) extra.findViewById(R.id.iv49_change))
                                        .setImageResource(R.drawable.xuanfuchuan);
                                ((TextView) extra.findViewById(R.id.tv49))
                                        .setTextColor(getResources().getColor(
                                                R.color.write));
                            }
                        }
                        handler.sendEmptyMessage(71);
                    }
                });
            }
        }

        /**
         * Three-position masks: 7 shows B, C, D; 11 shows A, C, D; 13 shows A, B, D; 14 shows A,
         * B, C.
         */
        private void applyVisibilityVariant(final NumberFilterStrategy strategy) {
            int mode = strategy.subtype2;
            switch (mode) {
                case 7:
                    cellA.setVisibility(View.GONE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.GONE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.GONE);
                    cellD.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    cellA.setVisibility(View.VISIBLE);
                    cellB.setVisibility(View.VISIBLE);
                    cellC.setVisibility(View.VISIBLE);
                    cellD.setVisibility(View.GONE);
                    break;
                default:
            }
        }

        private void showAllCells(final NumberFilterStrategy strategy) {
            cellA.setVisibility(View.VISIBLE);
            cellB.setVisibility(View.VISIBLE);
            cellC.setVisibility(View.VISIBLE);
            cellD.setVisibility(View.VISIBLE);
        }

        /**
         * Writes row rowIndex of grid into the cell's ten text fields in digit order and mutes
         * their colour. Example: grid[0][3] = 0 shows 0 under digit 3 of cell A.
         */
        private void fillNumbers(View container, int[][] grid, int rowIndex) {
            TextView[] textFields = new TextView[10];
            TextView tvA = (TextView) container
                    .findViewById(R.id.bottem_five_a);
            TextView tvB = (TextView) container
                    .findViewById(R.id.bottem_five_b);
            TextView tvC = (TextView) container
                    .findViewById(R.id.bottem_five_c);
            TextView tvD = (TextView) container
                    .findViewById(R.id.bottem_five_d);
            TextView tvE = (TextView) container
                    .findViewById(R.id.bottem_five_e);
            TextView tvF = (TextView) container
                    .findViewById(R.id.bottem_five_f);
            TextView tvG = (TextView) container
                    .findViewById(R.id.bottem_five_g);
            TextView tvH = (TextView) container
                    .findViewById(R.id.bottem_five_h);
            TextView tvI = (TextView) container
                    .findViewById(R.id.bottem_five_i);
            TextView tvJ = (TextView) container
                    .findViewById(R.id.bottem_five_j);
            textFields[0] = tvA;
            textFields[1] = tvB;
            textFields[2] = tvC;
            textFields[3] = tvD;
            textFields[4] = tvE;
            textFields[5] = tvF;
            textFields[6] = tvG;
            textFields[7] = tvH;
            textFields[8] = tvI;
            textFields[9] = tvJ;
            for (int j = 0; j < 10; j++) {
                textFields[j].setText(grid[rowIndex][j] + "");
                textFields[j].setTextColor(colorMuted);
            }
        }

        /**
         * super.bind styles the shared buttons, title and count; the rest runs only for a DING
         * strategy. Cells are re-rendered before their visibility is set from subtype1: 2 and 3
         * use the mask, 4 shows all four.
         */
        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);

            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            TextView maiExplain = (TextView) findViewById(R.id.main_explation);

            mainTitle.setTextColor(getResources().getColor(R.color.black));
            maiExplain.setTextColor(getResources().getColor(R.color.black));

            if (!sectionKey.equals(strategy.type)) {
                return;
            }
            renderRow(cellA, strategy.numberSet1);
            renderRow(cellB, strategy.numberSet2);
            renderRow(cellC, strategy.numberSet3);
            renderRow(cellD, strategy.numberSet4);
            // Case 4 falls into default, which only breaks.
            switch (strategy.subtype1) {
                case 2:
                    applyVisibility(strategy);
                    break;
                case 3:
                    applyVisibilityVariant(strategy);
                    break;
                case 4:
                    showAllCells(strategy);
                default:
                    break;
            }

            // Each select-all area carries the strategy in its tag, so its listener edits the sets
            // of the strategy bound last. A set with fewer than ten digits gets all of 0 to 9
            // (HashSet ignores those already present), a full set is cleared; the digit buttons
            // are restyled by the rebind that message 71 triggers.
            final View extraA = cellA.findViewById(R.id.extra_area);
            final View extraB = cellB.findViewById(R.id.extra_area);
            final View extraC = cellC.findViewById(R.id.extra_area);
            final View extraD = cellD.findViewById(R.id.extra_area);
            extraA.setTag(R.id.destination, strategy);
            extraB.setTag(R.id.destination, strategy);
            extraC.setTag(R.id.destination, strategy);
            extraD.setTag(R.id.destination, strategy);

            // Example: numberSet1 = {1, 2} becomes 0 to 9 on the first tap and empty on the
            // second.
            extraA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet1.size() < 10) {
                        target.numberSet1.add(Integer.valueOf(0));
                        target.numberSet1.add(Integer.valueOf(1));
                        target.numberSet1.add(Integer.valueOf(2));
                        target.numberSet1.add(Integer.valueOf(3));
                        target.numberSet1.add(Integer.valueOf(4));
                        target.numberSet1.add(Integer.valueOf(5));
                        target.numberSet1.add(Integer.valueOf(6));
                        target.numberSet1.add(Integer.valueOf(7));
                        target.numberSet1.add(Integer.valueOf(8));
                        target.numberSet1.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet1.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });
            extraB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet2.size() < 10) {
                        target.numberSet2.add(Integer.valueOf(0));
                        target.numberSet2.add(Integer.valueOf(1));
                        target.numberSet2.add(Integer.valueOf(2));
                        target.numberSet2.add(Integer.valueOf(3));
                        target.numberSet2.add(Integer.valueOf(4));
                        target.numberSet2.add(Integer.valueOf(5));
                        target.numberSet2.add(Integer.valueOf(6));
                        target.numberSet2.add(Integer.valueOf(7));
                        target.numberSet2.add(Integer.valueOf(8));
                        target.numberSet2.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet2.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });
            extraC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet3.size() < 10) {
                        target.numberSet3.add(Integer.valueOf(0));
                        target.numberSet3.add(Integer.valueOf(1));
                        target.numberSet3.add(Integer.valueOf(2));
                        target.numberSet3.add(Integer.valueOf(3));
                        target.numberSet3.add(Integer.valueOf(4));
                        target.numberSet3.add(Integer.valueOf(5));
                        target.numberSet3.add(Integer.valueOf(6));
                        target.numberSet3.add(Integer.valueOf(7));
                        target.numberSet3.add(Integer.valueOf(8));
                        target.numberSet3.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet3.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });
            extraD.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NumberFilterStrategy target = (NumberFilterStrategy) v
                            .getTag(R.id.destination);
                    if (target.numberSet4.size() < 10) {
                        target.numberSet4.add(Integer.valueOf(0));
                        target.numberSet4.add(Integer.valueOf(1));
                        target.numberSet4.add(Integer.valueOf(2));
                        target.numberSet4.add(Integer.valueOf(3));
                        target.numberSet4.add(Integer.valueOf(4));
                        target.numberSet4.add(Integer.valueOf(5));
                        target.numberSet4.add(Integer.valueOf(6));
                        target.numberSet4.add(Integer.valueOf(7));
                        target.numberSet4.add(Integer.valueOf(8));
                        target.numberSet4.add(Integer.valueOf(9));
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfuchuan);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.write));
                    } else {
                        target.numberSet4.clear();
                        ((ImageView) v.findViewById(R.id.iv49_change))
                                .setImageResource(R.drawable.xuanfu);
                        ((TextView) v.findViewById(R.id.tv49))
                                .setTextColor(getResources().getColor(
                                        R.color.black));
                    }
                    handler.sendEmptyMessage(71);
                }
            });

        }

        /**
         * Shows a fixed help layout whose cancel button closes it.
         */
        protected void showDialog() {
            final AlertDialog dialog = new AlertDialog.Builder(
                    ActSuoshui.this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dupan_ding_dialog_view);
            ((Button) window.findViewById(R.id.btn_cancel))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
        }

        /**
         * Table rows 0 to 3 go to cells A to D.
         */
        public void fillAllGrids(int[][] currentGrid) {
            fillNumbers(cellA, currentGrid, 0);
            fillNumbers(cellB, currentGrid, 1);
            fillNumbers(cellC, currentGrid, 2);
            fillNumbers(cellD, currentGrid, 3);
        }
    }

    /**
     * Panel for the XIAN play: one cell of ten buttons toggles numberSet1, plus buttons for the
     * repeat, select, xiongdi and pair dialogs; the parity and big/small dialogs are not wired
     * here.
     */
    class XianPanel extends BasePanel {
        View cellView;
        protected LayoutInflater inflater;

        XianPanel(ViewGroup parentView) {
            this.sectionKey = "XIAN";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bindView(parentView, currentBet);
        }

        private void bindView(final ViewGroup parent, final NumberFilterStrategy state) {
            View view = inflater.inflate(R.layout.layout_dupan_xian, parent, false);
            rootView = view;
            view.findViewById(R.id.tv_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDuplicateDialog();
                }
            });
            view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suoshuiService.showSelectDialog(ActSuoshui.this, selectedNumbers, currentBet, handler);
                }
            });
            view.findViewById(R.id.tv_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrotherDialog();
                }
            });
            view.findViewById(R.id.tv_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPairDialog();
                }
            });

            cellView = view.findViewById(R.id.cell_A);
            bind(state);
        }

        /**
         * Styles and wires ten buttons for dataSet; a null set draws every button as unselected.
         * Each tap toggles the digit in the set and posts message 71.
         */
        private void renderNumbers(View containerView, final HashSet<Integer> dataSet) {
            View[] allViews = new View[10];
            allViews[0] = containerView.findViewById(R.id.viewball0);
            allViews[1] = containerView.findViewById(R.id.viewball1);
            allViews[2] = containerView.findViewById(R.id.viewball2);
            allViews[3] = containerView.findViewById(R.id.viewball3);
            allViews[4] = containerView.findViewById(R.id.viewball4);
            allViews[5] = containerView.findViewById(R.id.viewball5);
            allViews[6] = containerView.findViewById(R.id.viewball6);
            allViews[7] = containerView.findViewById(R.id.viewball7);
            allViews[8] = containerView.findViewById(R.id.viewball8);
            allViews[9] = containerView.findViewById(R.id.viewball9);
            for (int i = 0; i <= 9; i++) {
                if ((dataSet != null) && (dataSet.contains(Integer.valueOf(i)))) {
                    allViews[i].setBackgroundResource(R.drawable.select);
                    ((TextView) allViews[i]).setTextColor(colorHighlight);
                } else {
                    allViews[i].setBackgroundResource(R.drawable.unselect);
                    ((TextView) allViews[i]).setTextColor(colorUnselected);
                }
                allViews[i].setTag(R.id.destination, dataSet);
                allViews[i].setTag(i);
                allViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashSet<Integer>  target = (HashSet<Integer>) v
                                .getTag(R.id.destination);
                        int number = (Integer) v.getTag();
                        if (target.contains((Integer) v.getTag())) {
                            v.setBackgroundResource(R.drawable.unselect);
                            ((TextView) v).setTextColor(colorUnselected);
                            target.remove(Integer.valueOf(number));
                        } else {
                            v.setBackgroundResource(R.drawable.select);
                            ((TextView) v).setTextColor(colorHighlight);
                            target.add(Integer.valueOf(number));
                        }
                        handler.sendEmptyMessage(71);
                    }
                });
            }
        }

        @Override
        public void bind(NumberFilterStrategy strategy) {
            super.bind(strategy);
            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            TextView maiExplain = (TextView) findViewById(R.id.main_explation);

            mainTitle.setTextColor(getResources().getColor(R.color.black));
            maiExplain.setTextColor(getResources().getColor(R.color.black));

            // Only a XIAN strategy reaches renderNumbers.
            if (!sectionKey.equals(strategy.type)) {
                return;
            }

            renderNumbers(cellView, strategy.numberSet1);
        }
    }

    /**
     * Shared part of the four panels: sectionKey names the type a panel serves and rootView is its
     * inflated layout. bind marks each filter button active from its has* flag, greys the
     * big/small and parity buttons for XIAN, and writes the strategy's description and its "共 N 组"
     * count.
     */
    class BasePanel {
        public String sectionKey;
        public View rootView;

        public void bind(NumberFilterStrategy strategy) {
            // Each button's look follows its has* flag, which the dialog confirm listeners set.
            TextView tvChong = (TextView) rootView.findViewById(R.id.tv_choose);
            if (strategy.hasFilterChongshu) {
                tvChong.setBackgroundResource(R.drawable.xuanzhongde);
                tvChong.setTextColor(colorHighlight);
            } else {
                tvChong.setBackgroundResource(R.drawable.xuanzhong);
                tvChong.setTextColor(colorDefault);
            }

            TextView tvSelect = (TextView) rootView.findViewById(R.id.tv_select);
            if (strategy.hasFilterHeshu) {
                tvSelect.setBackgroundResource(R.drawable.xuanzhongde);
                tvSelect.setTextColor(colorHighlight);
            } else {
                tvSelect.setBackgroundResource(R.drawable.xuanzhong);
                tvSelect.setTextColor(colorDefault);
            }

            TextView tvJiou = (TextView) rootView.findViewById(R.id.tv_jiou);
            if (strategy.hasFilterJiou) {
                tvJiou.setBackgroundResource(R.drawable.xuanzhongde);
                tvJiou.setTextColor(colorHighlight);
            } else {
                tvJiou.setBackgroundResource(R.drawable.xuanzhong);
                tvJiou.setTextColor(colorDefault);
            }

            TextView tvDaxiao = (TextView) rootView.findViewById(R.id.tv_daxiao);
            if (strategy.hasFilterDaxiao) {
                tvDaxiao.setBackgroundResource(R.drawable.xuanzhongde);
                tvDaxiao.setTextColor(colorHighlight);
            } else {
                tvDaxiao.setBackgroundResource(R.drawable.xuanzhong);
                tvDaxiao.setTextColor(colorDefault);
            }


            TextView tvXiongdi = (TextView) rootView.findViewById(R.id.tv_xiongdi);
            if (strategy.hasFilterXiongdi) {
                tvXiongdi.setBackgroundResource(R.drawable.xuanzhongde);
                tvXiongdi.setTextColor(colorHighlight);
            } else {
                tvXiongdi.setBackgroundResource(R.drawable.xuanzhong);
                tvXiongdi.setTextColor(colorDefault);
            }
            
            TextView tvDuishu = (TextView) rootView.findViewById(R.id.tv_duishu);
            if (strategy.hasFilterDuishu) {
                tvDuishu.setBackgroundResource(R.drawable.xuanzhongde);
                tvDuishu.setTextColor(colorHighlight);
            } else {
                tvDuishu.setBackgroundResource(R.drawable.xuanzhong);
                tvDuishu.setTextColor(colorDefault);
            }

            // 如果是现 盘口 设置 大小、单双 不可用
            if ("XIAN".equals(strategy.type)) {
                tvDaxiao.setTextColor(colorMuted);
                tvDaxiao.setBackgroundResource(R.drawable.bg_suoshui_button_noallowed);

                tvJiou.setTextColor(colorMuted);
                tvJiou.setBackgroundResource(R.drawable.bg_suoshui_button_noallowed);
            }

            // The title and count are found through the activity, and bind runs after each
            // recount, so the count shown follows the latest itemCount.
            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            TextView maiExplain = (TextView) findViewById(R.id.main_explation);

            mainTitle.setText(strategy.description);
            maiExplain.setText("共 " + strategy.itemCount + " 组");
        }
    }

}
