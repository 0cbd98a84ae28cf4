/*
 * Lets the user build one DigitPlan per NumberTag type, save several of them into the pages map
 * keyed by type, and hand the saved list back to the calling activity as the "data" result. A side
 * list (PlanItemAdapter over NumberTag items) picks the type. bindPlan then wires four ten-digit
 * sections to edit the currentPlan field, and showDetail renders a summary whose lines open eight
 * pick dialogs for the *ZhuSet and *ZhongSet subsets of each digit set. Those dialogs work on
 * clones through mainPickListener and keyPickListener and write back on confirm. Unsaved edits are
 * detected by comparing format(false) of currentPlan with the saved entry before switching type,
 * leaving or submitting, and new saves are capped by counts of visible and selectable tags.
 */
package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DigitPlan;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ScrollView;
import com.talvator.common.utils.DialogUtils;
import com.talvator.lottery.bean.NumberTag;
import java.util.Set;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import com.talvator.common.utils.WebUtils;
import com.talvator.lottery.biz.UserSession;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


/**
 * Screen holding all editing state in pages, currentPlan and adapter. The digit-row handlers
 * installed by bindPlan read the currentPlan field at tap time. The dialog buttons and the summary
 * views in showDetail instead carry their plan in view tags, so they keep editing the instance
 * they were built with.
 */
public class ActPostYuceFangan extends BaseActvity {

	/**
	 * Type list; item clicks go through onPlanItemSelected, which guards unsaved edits before
	 * switching.
	 */
	ListView listView;
	/**
	 * Saved plans keyed by DigitPlan.type, which is a NumberTag key. Presence here means "saved":
	 * the adapter paints the item as saved, canSelectTag and the add button skip the count limits
	 * for it, and the change checks compare currentPlan against this entry.
	 */
	HashMap<String,DigitPlan> pages;
	/**
	 * Created in onCreate before initPlans and the first onPlanItemSelected, both of which read
	 * it.
	 */
	PlanItemAdapter adapter;
	/**
	 * One field per pick dialog so each confirm listener can cancel its own dialog. The names do
	 * not follow the methods: showFirstPickDialog uses clearDialog, Second resetDialog, Third
	 * confirmDialog, Fourth fourthPickDialog, Fifth deleteDialog, HundredsFocus deleteDialog2,
	 * HundredsMain countLimitDialog, UnitsFocus eighthPickDialog. Each show method reassigns its
	 * field, so only the latest dialog of that kind is reachable.
	 */
	AlertDialog confirmDialog, countLimitDialog,deleteDialog,clearDialog,resetDialog,deleteDialog2,fourthPickDialog,eighthPickDialog;

	/**
	 * Working plan being edited. bindPlan's result replaces it after every save, delete or type
	 * switch. It starts as an empty DigitPlan in onCreate so the first onPlanItemSelected has
	 * something to compare against pages.
	 */
	private DigitPlan currentPlan = null;

	/**
	 * Toggle shared by the dialogs that choose a Zhu set. Each digit view carries three tags: the
	 * default tag is the full source set, tag_list_data is the dialog's working clone, and
	 * tag_adapter is the digit. A chosen digit is removed on tap. An unchosen one is added unless
	 * the clone would then be as large as the source. Example: source {1,3,5}, clone {1}: adding 3
	 * makes 2 >= 3 false, so it is added; adding 5 next makes 3 >= 3, so the limit toast shows.
	 * Nothing reaches the plan until the dialog's confirm button runs.
	 */
	private View.OnClickListener mainPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView tv_digit = (TextView)view;
			HashSet<Integer> allSet = (HashSet<Integer>)view.getTag();
			HashSet<Integer> gezhuSet = (HashSet<Integer>)view.getTag(R.id.tag_list_data);
			Integer digit = (Integer)view.getTag(R.id.tag_adapter);
			// Slots left unfilled by a dialog get no digit tag and no listener, so a null digit
			// means the view was never filled and the tap is ignored.
			if(digit != null){
				if(gezhuSet.contains(digit)){
					// Unchosen look; every dialog uses this colour and background pair for digits
					// outside the clone.
					tv_digit.setTextColor(getResources().getColor(2131100557));
					tv_digit.setBackgroundResource(2131231092);
					gezhuSet.remove(digit);
				}else{
//					不能把全部号码都选为主攻
					if((gezhuSet.size()+1)>=(allSet.size()))
					{
						// (size + 1) >= source size keeps at least one source digit out of the
						// subset; with a one-digit source nothing can be chosen at all.
						showPickLimitTip();
						return;
					}else {
						// Chosen look, applied together with the add so the colour matches clone
						// membership.
						tv_digit.setTextColor(getResources().getColor(2131100564));
						tv_digit.setBackgroundResource(2131231093);
						gezhuSet.add(digit);
					}
				}
			}
		}
	};

//	个位主攻选择（最多显示6码）
	private void showFirstPickDialog(DigitPlan plan) {
		// Builds and shows the dialog that edits plan.geZhuSet from the digits in plan.geSet; z3
		// in showDetail opens it. Taps change only the clone gezhuTemp, so closing without confirm
		// leaves geZhuSet unchanged. The clear button is the exception: it writes to the plan at
		// once. Confirm copies the clone back and then drops geZhongSet digits that are no longer
		// in geZhuSet.
		clearDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		// show() runs before the window content is replaced. AlertDialog installs its own layout
		// when first shown, so the setContentView at the end overrides it instead of being
		// overwritten by it.
		clearDialog.show();

		TextView tv_qiuming = (TextView) dialogView.findViewById(R.id.tv_qiu_name);

		TextView lqiu1 = (TextView) dialogView.findViewById(R.id.tv_lotery_1);
		TextView lqiu2 = (TextView) dialogView.findViewById(R.id.tv_lotery_2);
		TextView lqiu3 = (TextView) dialogView.findViewById(R.id.tv_lotery_3);
		TextView lqiu4 = (TextView) dialogView.findViewById(R.id.tv_lotery_4);
		TextView lqiu5 = (TextView) dialogView.findViewById(R.id.tv_lotery_5);
		TextView lqiu6 = (TextView) dialogView.findViewById(R.id.tv_lotery_6);

		// Six slots; their list order is the order in which digits are displayed.
		final List<TextView> tvLailQiuList = new ArrayList<>();
		tvLailQiuList.add(lqiu1);
		tvLailQiuList.add(lqiu2);
		tvLailQiuList.add(lqiu3);
		tvLailQiuList.add(lqiu4);
		tvLailQiuList.add(lqiu5);
		tvLailQiuList.add(lqiu6);

		// Scratch copy for the taps; the cast needs geZhuSet to be a HashSet at runtime.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.geZhuSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		// Every slot is blanked, painted unchosen, stripped of its listener and made INVISIBLE
		// before filling. INVISIBLE keeps the unused slots' space so the row does not shift.
		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		// Scans digits 0 to 9 in ascending order and fills slots left to right with the digits in
		// geSet. Example: geSet {2,5,8} puts 2, 5, 8 in slots 1 to 3 and leaves slots 4 to 6
		// invisible.
		for (int i = 0; i <= 9; i++) {
			if (plan.geSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
				tempRedBall.setOnClickListener(mainPickListener);
				// These three tags are what mainPickListener reads: the clone, the digit, and (as
				// the default tag) geSet as the size limit source.
				tempRedBall.setTag(R.id.tag_list_data, gezhuTemp);
				tempRedBall.setTag(R.id.tag_adapter, i);
				tempRedBall.setTag(plan.geSet);
				// Initial look comes from geZhuSet itself, which the clone still equals at this
				// point.
				if (plan.geZhuSet.contains(i)) {
					tempRedBall.setTextColor(getResources().getColor(2131100564));
					tempRedBall.setBackgroundResource(2131231093);
				} else {
					tempRedBall.setTextColor(getResources().getColor(2131100557));
					tempRedBall.setBackgroundResource(2131231092);
				}

				index++;
				// Stops after six slots; if geSet held more than six digits, the higher ones would
				// not be offered.
				if (index >= 6)
					break;
			}
		}

		// Title text is set per dialog; the layout is shared with the other pick dialogs.
		tv_qiuming.setText("个位：选择主攻");

		// Tags let the anonymous listener reach the clone, the slot list and the plan without
		// capturing locals.
		btn_qingkong.setTag(2131363629, gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter, tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data, plan);
		// Clear empties the clone and also clears geZhongSet and geZhuSet on the plan immediately,
		// without waiting for confirm. It then refreshes the summary and repaints all six slots as
		// unchosen, so the clear stays in effect even if the dialog is then dismissed.
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);

//				清空主攻和重点
				DigitPlan plan = ((DigitPlan) v.getTag(R.id.tag_list_data));
				plan.geZhongSet.clear();
				plan.geZhuSet.clear();

				showDetail(plan);
				for (TextView redBall : tvLailQiuList) {
					redBall.setTextColor(getResources().getColor(2131100557));
					redBall.setBackgroundResource(2131231092);
				}
			}
		});

		// Confirm reads the plan and the clone from its own tags.
		btn_queding.setTag(R.id.tag_list_data, plan);
		btn_queding.setTag(R.id.tag_adapter, gezhuTemp);
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = ((DigitPlan) v.getTag(R.id.tag_list_data));
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);

				// The plan keeps its geZhuSet object and has it refilled from the clone, rather
				// than having it replaced by the clone.
				plan.geZhuSet.clear();
				plan.geZhuSet.addAll(gezhuTemp);

//				移除不在主攻中的重点
				for(int i =0;i<=9;i++) {
					// Keeps geZhongSet inside geZhuSet after the Zhu choice changed.
					if(plan.geZhongSet.contains(i)) {
						if(!plan.geZhuSet.contains(i)){
							// Example: geZhuSet becomes {1,4} while geZhongSet was {1,7}; 7 is
							// removed here and geZhongSet ends as {1}.
							plan.geZhongSet.remove(i);
						}
					}

				}

				// Refreshes the summary; the Zhong line's visibility depends on the new Zhu size,
				// so it may appear or disappear here.
				showDetail(plan);

				// cancel dismisses the dialog that this method stored in clearDialog.
				clearDialog.cancel();
			}
		});

		// The window exists once show() has run, so its attributes can be changed here.
		Window window = clearDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		// Index 0 of DeviceUtils.getScreenSize is used as the width, so the dialog spans the
		// screen width.
		lp.width = DeviceUtils.getScreenSize(ActPostYuceFangan.this)[0];
		window.setAttributes(lp);

		// Replaces the AlertDialog's own content with the inflated layout.
		window.setContentView(dialogView);
	}

	/**
	 * <p>Description: 千位重点选择</p>
	 */
	private void showSecondPickDialog(DigitPlan plan) {
		// Edits plan.qianZhongSet by choosing among the digits of plan.qianZhuSet; c0 in
		// showDetail opens it. It follows the clone-then-confirm pattern with keyPickListener and
		// five slots. Confirm only copies the clone back, because no smaller subset has to be
		// pruned. Clear wipes qianZhongSet on the plan at once.
		resetDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		resetDialog.show();

		// Title view shared with the other pick dialogs.
		TextView tv_qiuming = (TextView) dialogView.findViewById(R.id.tv_qiu_name);
//      隐藏多余的位置，只用五个
		dialogView.findViewById(2131363158).setVisibility(View.GONE);

		// Five slots; the sixth is hidden just above.
		TextView lqiu1 = (TextView) dialogView.findViewById(R.id.tv_lotery_1);
		TextView lqiu2 = (TextView) dialogView.findViewById(R.id.tv_lotery_2);
		TextView lqiu3 = (TextView) dialogView.findViewById(R.id.tv_lotery_3);
		TextView lqiu4 = (TextView) dialogView.findViewById(R.id.tv_lotery_4);
		TextView lqiu5 = (TextView) dialogView.findViewById(R.id.tv_lotery_5);

		final List<TextView> tvLailQiuList = new ArrayList<>();
		tvLailQiuList.add(lqiu1);
		tvLailQiuList.add(lqiu2);
		tvLailQiuList.add(lqiu3);
		tvLailQiuList.add(lqiu4);
		tvLailQiuList.add(lqiu5);

		// Scratch copy of the current Zhong choices; only confirm moves it into the plan.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.qianZhongSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		// Same slot reset as the Zhu dialogs, so no slot keeps text or a listener from inflation.
		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		for (int i = 0; i <= 9; i++) {
			// Offers only Zhu digits, so a Zhong digit can only be picked from qianZhuSet. The
			// default tag qianZhuSet is the limit source that keyPickListener compares against.
			if (plan.qianZhuSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
				// keyPickListener shows the Zhong-specific limit toast instead of the Zhu one.
				tempRedBall.setOnClickListener(keyPickListener);
				tempRedBall.setTag(R.id.tag_list_data,gezhuTemp);
				tempRedBall.setTag(R.id.tag_adapter,i);
				tempRedBall.setTag(plan.qianZhuSet);
				if (plan.qianZhongSet.contains(i)) {
					tempRedBall.setTextColor(getResources().getColor(2131100564));
					tempRedBall.setBackgroundResource(2131231093);
				} else {
					tempRedBall.setTextColor(getResources().getColor(2131100557));
					tempRedBall.setBackgroundResource(2131231092);
				}

				index++;
				// Cap is the five-slot list size here, not the fixed six used by the Zhu dialogs.
				if (index >= tvLailQiuList.size())
					break;
			}
		}

		// Title set after the slots, before the buttons are wired.
		tv_qiuming.setText("千位：选择重点");

		// Same tag keys as in the Zhu dialogs, so the clear listener below has the same shape.
		btn_qingkong.setTag(2131363629,gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter,tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data,plan);
		// Clear affects only qianZhongSet and the clone; qianZhuSet is untouched.
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				plan.qianZhongSet.clear();
				showDetail(plan);
				for (TextView redBall : tvLailQiuList) {
					redBall.setTextColor(getResources().getColor(2131100557));
					redBall.setBackgroundResource(2131231092);
				}
			}
		});
		btn_queding.setTag(R.id.tag_list_data,plan);
		btn_queding.setTag(R.id.tag_adapter,gezhuTemp);
		// Confirm replaces qianZhongSet with the clone; no pruning is needed because the offered
		// digits all came from qianZhuSet.
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				// Clear-then-addAll keeps the plan's own set object.
				plan.qianZhongSet.clear();
				plan.qianZhongSet.addAll(gezhuTemp);
				showDetail(plan);
				// Closes the dialog this method stored in resetDialog.
				resetDialog.cancel();
			}
		});

		Window window = resetDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = DeviceUtils.getScreenSize(ActPostYuceFangan.this)[0];
		window.setAttributes(lp);

		window.setContentView(dialogView);
	}

	/**
	 * Toggle for the Zhong dialogs. The default tag is the Zhu set and the clone is the Zhong
	 * working copy, so at least one Zhu digit must stay out of Zhong. Example: Zhu {2,6} and an
	 * empty clone: adding 2 makes 1 >= 2 false, so it is allowed; adding 6 next makes 2 >= 2, so
	 * it is rejected with showSecondPickLimitTip.
	 */
	private View.OnClickListener keyPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The cast holds because only TextView slots get this listener.
			TextView tv_digit = (TextView)view;
			HashSet<Integer> allSet = (HashSet<Integer>)view.getTag();
			HashSet<Integer> gezhuSet = (HashSet<Integer>)view.getTag(R.id.tag_list_data);
			Integer digit = (Integer)view.getTag(R.id.tag_adapter);
			if(digit != null){
				// Removing is always allowed; only adding is size-checked.
				if(gezhuSet.contains(digit)){
					tv_digit.setTextColor(getResources().getColor(2131100557));
					tv_digit.setBackgroundResource(2131231092);
					gezhuSet.remove(digit);
				}else{
//					不能把全部主攻号码都选为重点
					if((gezhuSet.size()+1)>=(allSet.size())) {
						showSecondPickLimitTip();
						return;
					}else {
						// Chosen look for Zhong, the same pair the Zhu dialogs use.
						tv_digit.setTextColor(getResources().getColor(2131100564));
						tv_digit.setBackgroundResource(2131231093);
						gezhuSet.add(digit);
					}
				}
			}
		}
	};

	/**
	 * <p>Description: 千位主攻选择</p>
	 */
	private void showThirdPickDialog(DigitPlan plan) {
		// Zhu dialog for the qian sets: offers qianSet digits, edits a clone of qianZhuSet with
		// mainPickListener, and prunes qianZhongSet on confirm. z0 in showDetail opens it, and
		// confirmDialog holds it.
		confirmDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		confirmDialog.show();

		TextView tv_qiuming = (TextView) dialogView.findViewById(R.id.tv_qiu_name);

		TextView lqiu1 = (TextView) dialogView.findViewById(R.id.tv_lotery_1);
		TextView lqiu2 = (TextView) dialogView.findViewById(R.id.tv_lotery_2);
		TextView lqiu3 = (TextView) dialogView.findViewById(R.id.tv_lotery_3);
		TextView lqiu4 = (TextView) dialogView.findViewById(R.id.tv_lotery_4);
		TextView lqiu5 = (TextView) dialogView.findViewById(R.id.tv_lotery_5);
		TextView lqiu6 = (TextView) dialogView.findViewById(R.id.tv_lotery_6);

		final List<TextView> tvLailQiuList = new ArrayList<>();
		tvLailQiuList.add(lqiu1);
		tvLailQiuList.add(lqiu2);
		tvLailQiuList.add(lqiu3);
		tvLailQiuList.add(lqiu4);
		tvLailQiuList.add(lqiu5);
		tvLailQiuList.add(lqiu6);

		// Scratch copy of qianZhuSet.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.qianZhuSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		// Blank every slot before filling, as in the other dialogs.
		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}
		int index = 0;
		for (int i = 0; i <= 9; i++) {
			// Source digits are qianSet, scanned 0 to 9; qianSet is also the default tag used as
			// the limit.
			if (plan.qianSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
				tempRedBall.setOnClickListener(mainPickListener);
				tempRedBall.setTag(R.id.tag_list_data, gezhuTemp);
				tempRedBall.setTag(R.id.tag_adapter, i);
				tempRedBall.setTag(plan.qianSet);
				if (plan.qianZhuSet.contains(i)) {
					tempRedBall.setTextColor(getResources().getColor(2131100564));
					tempRedBall.setBackgroundResource(2131231093);
				} else {
					tempRedBall.setTextColor(getResources().getColor(2131100557));
					tempRedBall.setBackgroundResource(2131231092);
				}

				index++;
				// At most six digits are offered.
				if (index >= 6)
					break;
			}
		}

		tv_qiuming.setText("千位：选择主攻");

		btn_qingkong.setTag(2131363629, gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter, tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data, plan);
		// Clear wipes qianZhongSet and qianZhuSet on the plan at once, as well as the clone.
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);

				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				plan.qianZhongSet.clear();
				plan.qianZhuSet.clear();
				showDetail(plan);
				for (TextView redBall : tvLailQiuList) {
					redBall.setTextColor(getResources().getColor(2131100557));
					redBall.setBackgroundResource(2131231092);
				}
			}
		});

		btn_queding.setTag(R.id.tag_list_data, plan);
		btn_queding.setTag(R.id.tag_adapter, gezhuTemp);
		// Confirm copies the clone into qianZhuSet and then drops Zhong digits that lost their Zhu
		// digit.
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				plan.qianZhuSet.clear();
				plan.qianZhuSet.addAll(gezhuTemp);

//				移除不在主攻中的重点
				for(int i =0;i<=9;i++) {
					// Example: qianZhuSet now {0,3}, qianZhongSet {3,9}: 9 is removed and {3}
					// remains.
					if(plan.qianZhongSet.contains(i)) {
						if(!plan.qianZhuSet.contains(i)){
							plan.qianZhongSet.remove(i);
						}
					}

				}

				showDetail(plan);
				// Closes the dialog stored in confirmDialog.
				confirmDialog.cancel();
			}
		});

		Window window = confirmDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = DeviceUtils.getScreenSize(ActPostYuceFangan.this)[0];
		window.setAttributes(lp);

		window.setContentView(dialogView);
	}

	/**
	 * <p>Description: 十位重点选择</p>
	 */
	private void showFourthPickDialog(DigitPlan plan) {
		// Zhong dialog for the shi sets: offers shiZhuSet digits in five slots and edits a clone
		// of shiZhongSet with keyPickListener. c2 in showDetail opens it, and fourthPickDialog
		// holds it.
		fourthPickDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		fourthPickDialog.show();

		TextView tv_qiuming = (TextView) dialogView.findViewById(R.id.tv_qiu_name);
//      隐藏多余的位置，只用五个
		dialogView.findViewById(2131363158).setVisibility(View.GONE);

		TextView lqiu1 = (TextView) dialogView.findViewById(R.id.tv_lotery_1);
		TextView lqiu2 = (TextView) dialogView.findViewById(R.id.tv_lotery_2);
		TextView lqiu3 = (TextView) dialogView.findViewById(R.id.tv_lotery_3);
		TextView lqiu4 = (TextView) dialogView.findViewById(R.id.tv_lotery_4);
		TextView lqiu5 = (TextView) dialogView.findViewById(R.id.tv_lotery_5);

		final List<TextView> tvLailQiuList = new ArrayList<>();
		tvLailQiuList.add(lqiu1);
		tvLailQiuList.add(lqiu2);
		tvLailQiuList.add(lqiu3);
		tvLailQiuList.add(lqiu4);
		tvLailQiuList.add(lqiu5);

		// Scratch copy of shiZhongSet.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.shiZhongSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		// Reset of all five slots before filling.
		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		for (int i = 0; i <= 9; i++) {
			// Only digits already in shiZhuSet are offered.
			if (plan.shiZhuSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
				// Limit source is shiZhuSet through the default tag set two lines below.
				tempRedBall.setOnClickListener(keyPickListener);
				tempRedBall.setTag(R.id.tag_list_data,gezhuTemp);
				tempRedBall.setTag(R.id.tag_adapter,i);
				tempRedBall.setTag(plan.shiZhuSet);
				if (plan.shiZhongSet.contains(i)) {
					tempRedBall.setTextColor(getResources().getColor(2131100564));
					tempRedBall.setBackgroundResource(2131231093);
				} else {
					tempRedBall.setTextColor(getResources().getColor(2131100557));
					tempRedBall.setBackgroundResource(2131231092);
				}

				index++;
				// Stops when all five slots are used.
				if (index >= tvLailQiuList.size())
					break;
			}
		}

		tv_qiuming.setText("十位：选择重点");

		btn_qingkong.setTag(2131363629,gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter,tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data,plan);
		// Clear wipes shiZhongSet on the plan immediately, as well as the clone.
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				plan.shiZhongSet.clear();
				showDetail(plan);
				for (TextView redBall : tvLailQiuList) {
					redBall.setTextColor(getResources().getColor(2131100557));
					redBall.setBackgroundResource(2131231092);
				}
			}
		});
		btn_queding.setTag(R.id.tag_list_data,plan);
		btn_queding.setTag(R.id.tag_adapter,gezhuTemp);
		// Confirm copies the clone into shiZhongSet, refreshes and closes.
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				// The set object is kept and refilled.
				plan.shiZhongSet.clear();
				plan.shiZhongSet.addAll(gezhuTemp);
				showDetail(plan);
				fourthPickDialog.cancel();
			}
		});

		Window window = fourthPickDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = DeviceUtils.getScreenSize(ActPostYuceFangan.this)[0];
		window.setAttributes(lp);

		window.setContentView(dialogView);
	}

	/**
	 * <p>Description: 十位主攻选择</p>
	 */
	private void showFifthPickDialog(DigitPlan plan) {
		// Zhu dialog for the shi sets: offers shiSet digits in six slots, edits a clone of
		// shiZhuSet with mainPickListener, and prunes shiZhongSet on confirm. z2 in showDetail
		// opens it, and deleteDialog holds it.
		deleteDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		deleteDialog.show();

		TextView tv_qiuming = (TextView) dialogView.findViewById(R.id.tv_qiu_name);

		TextView lqiu1 = (TextView) dialogView.findViewById(R.id.tv_lotery_1);
		TextView lqiu2 = (TextView) dialogView.findViewById(R.id.tv_lotery_2);
		TextView lqiu3 = (TextView) dialogView.findViewById(R.id.tv_lotery_3);
		TextView lqiu4 = (TextView) dialogView.findViewById(R.id.tv_lotery_4);
		TextView lqiu5 = (TextView) dialogView.findViewById(R.id.tv_lotery_5);
		TextView lqiu6 = (TextView) dialogView.findViewById(R.id.tv_lotery_6);

		final List<TextView> tvLailQiuList = new ArrayList<>();
		tvLailQiuList.add(lqiu1);
		tvLailQiuList.add(lqiu2);
		tvLailQiuList.add(lqiu3);
		tvLailQiuList.add(lqiu4);
		tvLailQiuList.add(lqiu5);
		tvLailQiuList.add(lqiu6);

		// Scratch copy of shiZhuSet.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.shiZhuSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		// Slot reset as in the other dialogs.
		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		for (int i = 0; i <= 9; i++) {
			// shiSet supplies both the offered digits and the size limit.
			if (plan.shiSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
				tempRedBall.setOnClickListener(mainPickListener);
				tempRedBall.setTag(R.id.tag_list_data, gezhuTemp);
				tempRedBall.setTag(R.id.tag_adapter, i);
				tempRedBall.setTag(plan.shiSet);
				if (plan.shiZhuSet.contains(i)) {
					tempRedBall.setTextColor(getResources().getColor(2131100564));
					tempRedBall.setBackgroundResource(2131231093);
				} else {
					tempRedBall.setTextColor(getResources().getColor(2131100557));
					tempRedBall.setBackgroundResource(2131231092);
				}

				index++;
				// Six-slot cap.
				if (index >= 6)
					break;
			}
		}
		tv_qiuming.setText("十位：选择主攻");

		btn_qingkong.setTag(2131363629, gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter, tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data, plan);
		// Clear wipes shiZhongSet and shiZhuSet on the plan at once.
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				plan.shiZhongSet.clear();
				plan.shiZhuSet.clear();
				showDetail(plan);
				for (TextView redBall : tvLailQiuList) {
					redBall.setTextColor(getResources().getColor(2131100557));
					redBall.setBackgroundResource(2131231092);
				}
			}
		});

		btn_queding.setTag(R.id.tag_list_data, plan);
		btn_queding.setTag(R.id.tag_adapter, gezhuTemp);
		// Confirm copies the clone back and prunes the Zhong set.
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				// Refill of the existing shiZhuSet object.
				plan.shiZhuSet.clear();
				plan.shiZhuSet.addAll(gezhuTemp);

//				移除不在主攻中的重点
				for(int i =0;i<=9;i++) {
					// A digit that stays in shiZhongSet while missing from the new shiZhuSet is
					// removed, so Zhong remains a subset of Zhu.
					if(plan.shiZhongSet.contains(i)) {
						if(!plan.shiZhuSet.contains(i)){
							plan.shiZhongSet.remove(i);
						}
					}

				}
				showDetail(plan);
				deleteDialog.cancel();
			}
		});

		Window window = deleteDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = DeviceUtils.getScreenSize(ActPostYuceFangan.this)[0];
		window.setAttributes(lp);

		window.setContentView(dialogView);
	}

	/**
	 * Toast from keyPickListener when a Zhong choice would cover every Zhu digit.
	 */
	private void showSecondPickLimitTip() {
		ToastUtil.showToastResId(this,2131756146);
	}

	/**
	 * Toast from mainPickListener when a Zhu choice would cover every digit of the parent set.
	 */
	private void showPickLimitTip() {
		ToastUtil.showToastResId(this,2131756148);
	}

	// ---- ActPostYuceFangan.2.java
	private DigitPlan bindPlan(final NumberTag tag) {
		// Rebuilds the editing form for one NumberTag and returns the plan to edit. It takes the
		// saved plan from pages, or a fresh one of that type, and paints four ten-digit sections
		// from its sets. It wires the add, save and delete buttons, hides and relabels sections
		// per tag key, and for keys 12 to 25 replaces the row handlers of the shown section. Row
		// handlers act on the currentPlan field, so callers must assign the returned value to
		// currentPlan before the next tap.
		final ScrollView contentScroller = (ScrollView) findViewById(2131363418);
		// Scroll to the top so a newly chosen type starts at its first section.
		contentScroller.smoothScrollTo(0, 0);
		// section1 to section4 are edited as the qian, bai, shi and ge sets respectively by the
		// handlers below.
		final View section1 = findViewById(2131363317);
		final View section2 = findViewById(2131361953);
		final View section3 = findViewById(2131363485);
		final View section4 = findViewById(2131362503);

		// addBtn is shown for unsaved types and deleteHintView for saved ones; the delete and save
		// buttons get their handlers regardless of which is visible.
		final View addBtn = findViewById(2131361875);
		final View deleteHintView = findViewById(2131362361);
		final View deleteBtn = findViewById(2131362159);
		final View scbBtn = findViewById(2131362360);

		// Once a new plan's type is set, plan is only read in this method; the row handlers write
		// to currentPlan instead.
		DigitPlan plan = pages.get(tag.key);

		// A new DigitPlan gets the tag key as its type, so later pages lookups and
		// NumberTag.fromKey calls work on it.
		if (plan == null) {
			plan = new DigitPlan();
			plan.type = tag.key;

			addBtn.setVisibility(View.VISIBLE);
			deleteHintView.setVisibility(View.GONE);
		} else {
			addBtn.setVisibility(View.GONE);
			deleteHintView.setVisibility(View.VISIBLE);
		}

		// Delete removes the saved entry for the current type after a confirmation.
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// ignore repeated taps within one second
				Long ltv = (Long) v.getTag(2131363627);
				if (ltv == null || System.currentTimeMillis() - ltv > 1000) {
					v.setTag(2131363627,
							Long.valueOf(System.currentTimeMillis()));
				} else {
					return;
				}
				// Two-button dialog; only the first button has a listener, so the second only
				// closes it.
				DialogUtils.showResTwoButtonDialog(
						ActPostYuceFangan.this,
						2131755175, 2131756027,
						2131756026, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removing first makes the rebind below find no saved plan. It
								// then returns an empty plan of the same type and shows the add
								// button again.
								pages.remove(currentPlan.type);
								currentPlan = bindPlan(NumberTag
										.fromKey(currentPlan.type));
								// Refresh the summary for the now empty plan.
								showDetail(currentPlan);
								((TextView) findViewById(2131363725))
										.setText(pages.size() + "");
								// Repaint the list so this type loses its saved styling.
								adapter.notifyDataSetChanged();
								ToastUtil.showToastResId(
										ActPostYuceFangan.this,
										2131756028);
							}
						}, 2131756025, null);
			}
		});



		// Save stores currentPlan over its entry if isValid() passes; unlike the add button it
		// applies no count limits.
		scbBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Same one-second guard as the delete button, keyed on this view's own tag.
				Long ltv = (Long) v.getTag(2131363627);
				if (ltv == null || System.currentTimeMillis() - ltv > 1000) {
					v.setTag(2131363627, Long.valueOf(System.currentTimeMillis()));
				} else {
					return;
				}
				Set<String> keys = pages.keySet();
				// An invalid plan is rejected with a one-button notice and nothing is stored.
				if (!currentPlan.isValid()) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this, 2131755175,
							2131756139,
							2131756760, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					return;
				}

				// Store, then rebind so the form and currentPlan are rebuilt from the stored
				// entry.
				pages.put(currentPlan.type, currentPlan);
				currentPlan = bindPlan(NumberTag.fromKey(currentPlan.type));
				showDetail(currentPlan);
				((TextView) findViewById(2131363725)).setText(pages.size() + "");
				adapter.notifyDataSetChanged();
				ToastUtil.showToastResId(ActPostYuceFangan.this, 2131756108);

			}
		});

		// Adds currentPlan to pages. A type not yet saved is first counted against the limits:
		// visible tags over saved plans plus this one must not exceed 4, and selectable ones must
		// not exceed 2. Example: three saved visible types plus this visible one gives 4, which is
		// allowed; with four already saved it would be 5 and a dialog stops the add.
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Long ltv = (Long) v.getTag(2131363627);
				if (ltv == null || System.currentTimeMillis() - ltv > 1000) {
					v.setTag(2131363627, Long.valueOf(System.currentTimeMillis()));
				} else {
					return;
				}
				Set<String> keys = pages.keySet();
				// A type already in pages was counted when it was saved, so re-adding it skips the
				// limits.
				if (!keys.contains(currentPlan.type)) {
					int totalQianWei = 0;
					int totalBaiWei = 0;
					// Counts use each saved plan's own type through NumberTag.fromKey.
					for (String key : keys) {
						DigitPlan plan = pages.get(key);
						NumberTag planTag = NumberTag.fromKey(plan.type);
						if (planTag.visible) {
							totalQianWei++;
						}
						if (planTag.selectable) {
							totalBaiWei++;
						}
					}

					// The type being added is counted too.
					NumberTag tag = NumberTag.fromKey(currentPlan.type);
					totalQianWei += tag.visible ? 1 : 0;
					totalBaiWei += tag.selectable ? 1 : 0;
					// The visible limit is tested first, so when both are exceeded only its dialog
					// shows.
					if (totalQianWei > 4) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, 2131755175,
								2131756130,
								2131756760, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						return;
					}

					// At most two selectable tags may be saved.
					if (totalBaiWei > 2) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, 2131755175,
								2131756129,
								2131756760, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						return;
					}
				}

				// Validity is checked after the limits.
				if (!currentPlan.isValid()) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this, 2131755175,
							2131756139,
							2131756760, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					return;
				}

				// Store and rebuild, the same as the save path.
				pages.put(currentPlan.type, currentPlan);
				currentPlan = bindPlan(NumberTag.fromKey(currentPlan.type));
				showDetail(currentPlan);
				((TextView) findViewById(2131363725)).setText(pages.size() + "");
				// Repaint the list so the new type shows as saved.
				adapter.notifyDataSetChanged();

			}
		});


		// rowViews and infoViews are scratch lists reused per section: filled with ten rows and
		// their text views, then cleared before the next section.
		String tagKey = tag.key;
		ArrayList<View> rowViews = new ArrayList<View>();
		ArrayList<TextView> infoViews = new ArrayList<TextView>();

		View row = null;
		TextView info = null;

		((TextView) section1.findViewById(2131363672))
				.setText(tag.textResId);
		// The rows are fetched by the same fixed ids in the same order in every section, so list
		// index i always holds digit i.
		row = section1.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section1.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Paints section1 from plan.qianSet. Each row stores its section and its digit in keyed
		// tags and a 0/1 selection state in the default tag, which is 1 for digits already in
		// qianSet.
		for (int i = 0; i < 10; i++) {
			row = rowViews.get(i);
			row.setTag(2131363628, section1);
			info = infoViews.get(i);
			// Default state 0; the check below sets it to 1 for chosen digits.
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			// Chosen digits get the selected colour and background pair; all others get the plain
			// pair.
			if (plan.qianSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			// Generic handler for keys 1 to 11. Keys 12 to 25 set new handlers on these same rows
			// further down, which replace this one.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A type that is not saved and would break the count limits makes canSelectTag
					// show its dialog, and the tap does nothing; this repeats on every such tap.
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					// Digit comes from the keyed tag, not from the row's text.
					int num = (Integer) v.getTag(2131363625);
					// Adding is refused once qianSet holds digitCount digits; removing is not
					// limited. Example: with digitCount 5 and five digits chosen, tapping a sixth
					// shows the tag's text as a toast, and tapping a chosen one deselects it.
					if (currentPlan.qianSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.qianSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					// i = ++i % 2 flips the stored state: 0 becomes 1 and 1 becomes 0.
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					// Deselecting drops the digit from qianSet and from both subsets, keeping
					// qianZhuSet and qianZhongSet inside qianSet.
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.qianSet.remove(num);
						currentPlan.qianZhuSet.remove(num);
						currentPlan.qianZhongSet.remove(num);
					}
					// Selecting adds to qianSet and also clears the digit from both subsets, so a
					// re-selected digit starts without Zhu or Zhong status.
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.qianSet.add(num);
						currentPlan.qianZhuSet.remove(num);
						currentPlan.qianZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.qianSet.add(num);
						currentPlan.qianZhuSet.add(num);
						currentPlan.qianZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.qianSet.add(num);
						currentPlan.qianZhuSet.add(num);
						currentPlan.qianZhongSet.add(num);
					}

					// Summary is refreshed after each tap.
					showDetail(currentPlan);
				}
			});
		}

		// Empty the scratch lists before section2 fills them.
		rowViews.clear();
		infoViews.clear();


		((TextView) section2.findViewById(2131363672))
				.setText(tag.textResId);
		// Section2 follows the same steps over baiSet.
		row = section2.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section2.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Same painting and generic handler as section1, over baiSet, baiZhuSet and baiZhongSet.
		for (int i = 0; i < 10; i++) {
			row = rowViews.get(i);
			row.setTag(2131363628, section2);
			info = infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			// Initial state from the plan being bound, not from currentPlan.
			if (plan.baiSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			// Replaced later for keys 15 and 19, which use section2 alone.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					if (currentPlan.baiSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.baiSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.baiSet.remove(num);
						currentPlan.baiZhuSet.remove(num);
						currentPlan.baiZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.baiSet.add(num);
						currentPlan.baiZhuSet.remove(num);
						currentPlan.baiZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.baiSet.add(num);
						currentPlan.baiZhuSet.add(num);
						currentPlan.baiZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.baiSet.add(num);
						currentPlan.baiZhuSet.add(num);
						currentPlan.baiZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}

		// Reset before section3.
		rowViews.clear();
		infoViews.clear();


		((TextView) section3.findViewById(2131363672))
				.setText(tag.textResId);

		// Section3 follows the same steps over shiSet.
		row = section3.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section3.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Same painting and generic handler, over shiSet, shiZhuSet and shiZhongSet.
		for (int i = 0; i < 10; i++) {
			row = rowViews.get(i);
			row.setTag(2131363628, section3);
			info = infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			// Chosen digits start in state 1.
			if (plan.shiSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			// Replaced later for keys 16 and 20.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					if (currentPlan.shiSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.shiSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.shiSet.remove(num);
						currentPlan.shiZhuSet.remove(num);
						currentPlan.shiZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.shiSet.add(num);
						currentPlan.shiZhuSet.remove(num);
						currentPlan.shiZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.shiSet.add(num);
						currentPlan.shiZhuSet.add(num);
						currentPlan.shiZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.shiSet.add(num);
						currentPlan.shiZhuSet.add(num);
						currentPlan.shiZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}

		// Reset before section4.
		rowViews.clear();
		infoViews.clear();


		((TextView) section4.findViewById(2131363672))
				.setText(tag.textResId);
		// Section4 follows the same steps over geSet.
		row = section4.findViewById(2131363306);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363307);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363308);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363309);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363310);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363311);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363312);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363313);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363314);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		row = section4.findViewById(2131363315);
		info = (TextView) row.findViewById(2131363119);
		rowViews.add(row);
		infoViews.add(info);

		// Same painting and generic handler, over geSet, geZhuSet and geZhongSet.
		for (int i = 0; i < 10; i++) {
			row = rowViews.get(i);
			row.setTag(2131363628, section4);
			info = infoViews.get(i);
			row.setTag(0);// 用于切换展示不同背景
			row.setTag(2131363625, i);
			info.setText(i + "");
			// Chosen digits start in state 1.
			if (plan.geSet.contains(i)) {
				info.setTextColor(getResources().getColor(2131100586));
				info.setBackgroundResource(2131231059);
				row.setTag(1);
			} else {
				info.setTextColor(getResources().getColor(2131099843));
				info.setBackgroundResource(2131231060);
			}

			// Replaced later for keys 17 and 21.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
						return;
					}
					int num = (Integer) v.getTag(2131363625);
					if (currentPlan.geSet.size() >= NumberTag
							.fromKey(currentPlan.type).digitCount
							&& !currentPlan.geSet.contains(num)) {
						ToastUtil.showToastResId(ActPostYuceFangan.this,
								NumberTag.fromKey(currentPlan.type).textResId);
						return;
					}
					int i = (Integer) v.getTag();
					i = ++i % 2;
					v.setTag(i);
					TextView info = (TextView) v
							.findViewById(2131363119);
					if (i == 0) {
						info.setTextColor(getResources().getColor(2131099843));
						info.setBackgroundResource(2131231060);
						currentPlan.geSet.remove(num);
						currentPlan.geZhuSet.remove(num);
						currentPlan.geZhongSet.remove(num);
					}
					if (i == 1) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.geSet.add(num);
						currentPlan.geZhuSet.remove(num);
						currentPlan.geZhongSet.remove(num);
					}
					if (i == 2) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.geSet.add(num);
						currentPlan.geZhuSet.add(num);
						currentPlan.geZhongSet.remove(num);
					}
					if (i == 3) {
						info.setTextColor(getResources().getColor(2131100586));
						info.setBackgroundResource(2131231059);
						currentPlan.geSet.add(num);
						currentPlan.geZhuSet.add(num);
						currentPlan.geZhongSet.add(num);
					}

					showDetail(currentPlan);
				}
			});
		}


		// Keys 1 to 11 pick which sections show and give each shown section a fixed heading per
		// section. Example: key 1 shows section1 and section4, key 2 shows section2 and section3,
		// and key 7 shows the first three. These pairings match the rows that showDetail shows for
		// the same key.
		if (tagKey.equals("1")) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		} else if ("2".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);
			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

		} else if ("3".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

		} else if ("4".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

		} else if ("5".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);

		} else if ("6".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		} else if ("7".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);
		} else if ("8".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);

		} else if ("9".equals(tagKey)) {

			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		} else if ("10".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		}
		// Key 11 is tested as its own if after the chain and shows all four sections.
		if ("11".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
		}

		// Key 12 uses section1 alone to build plan.ren2List, a comma-separated string of two-digit
		// entries, instead of a digit set. Its rows are fetched again and given handlers that
		// replace the generic ones. They are painted plain with no selected state, because the
		// string holds the choice.
		if ("12".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756378);
			// Clear the lists that still hold section4's rows.
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			// Each row keeps its digit tag; only the background is reset, so text colour is left
			// from the generic pass above.
			for (int i = 0; i < 10; i++) {
				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);
				row.setTag(2131363625, i);
				info.setText(i + "");
				info.setBackgroundResource(2131231060);
				// Handler that appends or merges one digit into ren2List per tap; there is no
				// removal here.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same count-limit guard as the other rows.
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						// The list is full at digitCount entries of two digits with commas
						// between, which is 3 * (digitCount - 1) + 2 characters. Example:
						// digitCount 3 gives 8, the length of "12,34,56".
						final int num = (Integer) v.getTag(2131363625);
						// entries are two digits each, separated by commas
						if (currentPlan.ren2List.length() >= 3 * (NumberTag.fromKey(currentPlan.type).digitCount - 1)
								+ 2) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						// The length mod 3 locates the tap. Remainder 2 means the last entry is
						// complete, so a comma and a new entry start. Otherwise the digit is
						// merged into the unfinished last entry. Example: "12,34" (length 5)
						// tapped 7 becomes "12,34,7".
						switch (currentPlan.ren2List.length() % 3) {
						case 0:
						case 1:
							// An empty string skips the merge and starts the first entry with the
							// digit.
							if (!TextUtils.isEmpty(currentPlan.ren2List)) {
								final String[] currentItem = currentPlan.ren2List
										.split(",");
								// The unfinished last entry is the text after the final comma.
								String lastBit = currentItem[currentItem.length - 1];
								String newValue = "";
								// The digit goes before the existing one if that one is not
								// smaller, and after it otherwise, so each pair reads low to high.
								// Example: "12,3" tapped 1 gives the entry "13", and tapped 5
								// gives "35".
								if (lastBit.length() > 0) {
									if (Integer
											.parseInt(lastBit.charAt(0) + "") >= num) {
										newValue = num + lastBit;
									} else {
										newValue = lastBit + num;
									}
								} else {
									newValue = num + "";
								}

								// 检测重复
								for (int i = 0; i < currentItem.length - 1; i++) {
									// Compares the finished pair with every earlier entry.
									// Example: "12,1" tapped 2 makes "12", which equals the first
									// entry, so the duplicate toast shows and the string stays
									// "12,1".
									if (newValue.equals(currentItem[i])) {
										ToastUtil.showToastResId(
												ActPostYuceFangan.this,
												2131756144);
										return;
									}
								}

								// Rebuilds the string from the earlier entries plus the merged
								// one: "12,3" merged to "13" becomes "12,13".
								currentPlan.ren2List = "";
								for (int i = 0; i < currentItem.length - 1; i++) {
									currentPlan.ren2List += currentItem[i]
											+ ",";
								}
								currentPlan.ren2List += newValue;
							} else {
								// Empty list: the digit begins the first entry.
								currentPlan.ren2List += num;
							}
							break;
						// Last entry is complete, so a separator comes first unless the string is
						// empty.
						case 2:
							if (!TextUtils.isEmpty(currentPlan.ren2List)) {
								currentPlan.ren2List += ",";
							}
							currentPlan.ren2List += num;
							break;
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Key 13 builds plan.ren3List the same way with three-digit entries. Digits inside an
		// entry are kept in non-decreasing order, and a full entry is followed by a comma before
		// the next digit.
		if ("13".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756379);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			// Rows get fresh handlers and a plain background, as for key 12.
			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);
				row.setTag(2131363625, i);
				info.setText(i + "");
				info.setBackgroundResource(2131231060);
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						// Full at digitCount three-digit entries with commas, which is 4 *
						// (digitCount - 1) + 3 characters; for digitCount 2 that is 7, the length
						// of "123,456".
						final int num = (Integer) v.getTag(2131363625);
						// entries are three digits each, separated by commas
						if (currentPlan.ren3List.length() >= 4 * (NumberTag.fromKey(currentPlan.type).digitCount - 1)
								+ 3) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);

							return;
						}
						// Remainder 3 means the last entry already has three digits, so a new
						// entry starts. Remainders 0 to 2 merge the digit into the unfinished
						// entry; the empty string takes the else branch below.
						switch (currentPlan.ren3List.length() % 4) {
						case 0:
						case 1:
						case 2:
							if (!TextUtils.isEmpty(currentPlan.ren3List)) {
								final String[] currentItem = currentPlan.ren3List
										.split(",");
								// The unfinished entry has one or two digits.
								String lastBit = currentItem[currentItem.length - 1];
								String newValue = "";
								if (lastBit.length() > 0) {
									// Insertion keeps the entry sorted: the digit goes before the
									// first digit if that one is not smaller, between the digits
									// if the second is not smaller, and at the end otherwise.
									// Examples: "25" tapped 3 gives "235", "25" tapped 7 gives
									// "257", and "5" tapped 3 gives "35".
									if (Integer
											.parseInt(lastBit.charAt(0) + "") >= num) {
										newValue = num + lastBit;
									} else {
										// A one-digit entry has no second digit to compare, so the
										// digit is appended.
										if (lastBit.length() > 1) {
											if (Integer
													.parseInt(lastBit
															.charAt(1) + "") >= num) {
												newValue = "" + lastBit.charAt(0)
														+ num
														+ lastBit.charAt(1);
											} else {
												newValue = lastBit + num;
											}

										} else {
											// "5" tapped 7 gives "57".
											newValue = lastBit + num;
										}
									}
								} else {
									newValue = num + "";
								}

								// 检测重复
								for (int i = 0; i < currentItem.length - 1; i++) {
									// Compares against every earlier entry. A two-digit merge
									// result can never equal a three-digit entry, so only the
									// third digit of an entry can trigger the duplicate toast.
									if (newValue.equals(currentItem[i])) {
										ToastUtil.showToastResId(
												ActPostYuceFangan.this,
												2131756144);
										return;
									}
								}
								// Rebuild from the earlier entries plus the merged one, e.g.
								// "123,25" tapped 7 gives "123,257".
								currentPlan.ren3List = "";
								for (int i = 0; i < currentItem.length - 1; i++) {
									currentPlan.ren3List += currentItem[i]
											+ ",";
								}
								currentPlan.ren3List += newValue;
							} else {
								currentPlan.ren3List += num;
							}
							break;
						// Three digits are in place, so a comma and a new entry start.
						case 3:
							if (!TextUtils.isEmpty(currentPlan.ren3List)) {
								currentPlan.ren3List += ",";
							}
							currentPlan.ren3List += num;
							break;
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Keys 14 to 17 show one section each (14 qian, 15 bai, 16 shi, 17 ge). Their handlers
		// toggle membership in that section's main set. Deselecting also clears the digit from the
		// two subsets, while selecting leaves the subsets as they are.
		if ("14".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);
			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			// Rows are painted from plan.qianSet with the same 0/1 state tag as the generic pass.
			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section1 handler for this key.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Deselecting clears the digit from qianSet and both subsets.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
							currentPlan.qianZhuSet.remove(num);
							currentPlan.qianZhongSet.remove(num);
						}
						// Selecting only adds to qianSet.
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Key 15 does the same with section2 and the bai sets.
		if ("15".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);
			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);
			rowViews.clear();
			infoViews.clear();

			row = section2.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.baiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section2 handler.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.baiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.baiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Deselecting clears the digit from baiSet and both subsets.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.baiSet.remove(num);
							currentPlan.baiZhuSet.remove(num);
							currentPlan.baiZhongSet.remove(num);
						}
						// Selecting only adds to baiSet.
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.baiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Key 16 does the same with section3 and the shi sets.
		if ("16".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);
			rowViews.clear();
			infoViews.clear();

			row = section3.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.shiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section3 handler.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.shiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.shiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Deselecting clears the digit from shiSet and both subsets.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.shiSet.remove(num);
							currentPlan.shiZhuSet.remove(num);
							currentPlan.shiZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.shiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Key 17 does the same with section4 and the ge sets.
		if ("17".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
			rowViews.clear();
			infoViews.clear();
			rowViews.clear();
			infoViews.clear();
			row = section4.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.geSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section4 handler.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.geSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.geSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Deselecting clears the digit from geSet and both subsets.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.geSet.remove(num);
							currentPlan.geZhuSet.remove(num);
							currentPlan.geZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.geSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Keys 18 to 21 mirror keys 14 to 17 section by section, but deselecting removes the digit
		// from the main set only and leaves its subsets as they were.
		if ("18".equals(tagKey)) {
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756732);
			rowViews.clear();
			infoViews.clear();
			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section1 handler for key 18.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Only qianSet changes; qianZhuSet and qianZhongSet keep any digit removed
						// here.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}

		// Key 19: section2 over baiSet, with main-set-only toggling.
		if ("19".equals(tagKey)) {
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.VISIBLE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section2.findViewById(2131362258))
					.setText(2131756733);
			rowViews.clear();
			infoViews.clear();
			row = section2.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section2.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.baiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section2 handler.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.baiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.baiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Only baiSet changes on deselect.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.baiSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.baiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		}
		// Key 20: section3 over shiSet, with main-set-only toggling; keys 21 to 25 hang off this
		// if as an else-if chain.
		if ("20".equals(tagKey)) {

			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.VISIBLE);
			section4.setVisibility(View.GONE);

			((TextView) section3.findViewById(2131362258))
					.setText(2131756734);
			rowViews.clear();
			infoViews.clear();

			row = section3.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section3.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.shiSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section3 handler.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}
						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.shiSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.shiSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}
						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Only shiSet changes on deselect.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.shiSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.shiSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		} else if ("21".equals(tagKey)) {
			// Key 21: section4 over geSet, with main-set-only toggling.
			section1.setVisibility(View.GONE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.VISIBLE);

			((TextView) section4.findViewById(2131362258))
					.setText(2131756735);
			rowViews.clear();
			infoViews.clear();
			rowViews.clear();
			infoViews.clear();

			row = section4.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section4.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.geSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section4 handler.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.geSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.geSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Only geSet changes on deselect.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.geSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.geSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}
		} else if ("22".equals(tagKey)) {
			// Keys 22 to 25 all use section1 over qianSet, each with its own heading. Keys 22 and
			// 23 clear the subsets on deselect, and keys 24 and 25 do not.
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756507);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				// Replaces the generic section1 handler for key 22.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Deselecting clears the digit from qianSet and both subsets.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
							currentPlan.qianZhuSet.remove(num);
							currentPlan.qianZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}
		} else if ("23".equals(tagKey)) {
			// Key 23: same handler as key 22 with a different heading.
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756668);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Deselecting clears the digit from qianSet and both subsets.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
							currentPlan.qianZhuSet.remove(num);
							currentPlan.qianZhongSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		} else if ("24".equals(tagKey)) {
			// Key 24: section1 over qianSet; deselecting touches qianSet only.
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756579);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Only qianSet changes on deselect.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}

		} else if ("25".equals(tagKey)) {
			// Key 25: same as key 24 with a different heading.
			section1.setVisibility(View.VISIBLE);
			section2.setVisibility(View.GONE);
			section3.setVisibility(View.GONE);
			section4.setVisibility(View.GONE);

			((TextView) section1.findViewById(2131362258))
					.setText(2131756460);
			rowViews.clear();
			infoViews.clear();

			row = section1.findViewById(2131363306);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363307);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363308);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363309);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363310);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363311);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363312);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363313);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363314);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			row = section1.findViewById(2131363315);
			info = (TextView) row.findViewById(2131363119);
			rowViews.add(row);
			infoViews.add(info);

			for (int i = 0; i < 10; i++) {

				row = rowViews.get(i);
				info = infoViews.get(i);
				row.setTag(0);// 用于切换展示不同背景
				row.setTag(2131363625, i);
				info.setText(i + "");
				if (plan.qianSet.contains(i)) {
					info.setTextColor(getResources().getColor(2131100586));
					info.setBackgroundResource(2131231059);
					row.setTag(1);
				} else {
					info.setTextColor(getResources().getColor(2131099843));
					info.setBackgroundResource(2131231060);
				}

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!canSelectTag(NumberTag.fromKey(currentPlan.type))) {
							return;
						}

						int num = (Integer) v.getTag(2131363625);
						if (currentPlan.qianSet.size() >= NumberTag
								.fromKey(currentPlan.type).digitCount
								&& !currentPlan.qianSet.contains(num)) {
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									NumberTag.fromKey(currentPlan.type).textResId);
							return;
						}

						int i = (Integer) v.getTag();
						i = ++i % 2;
						v.setTag(i);
						TextView info = (TextView) v
								.findViewById(2131363119);
						// Only qianSet changes on deselect.
						if (i == 0) {
							info.setTextColor(getResources().getColor(2131099843));
							info.setBackgroundResource(2131231060);
							currentPlan.qianSet.remove(num);
						}
						if (i == 1) {
							info.setTextColor(getResources().getColor(2131100586));
							info.setBackgroundResource(2131231059);
							currentPlan.qianSet.add(num);
						}

						showDetail(currentPlan);
					}
				});
			}
		}

		// Returns a new DigitPlan object made by the DigitPlan(DigitPlan) constructor, so the
		// caller never holds the instance stored in pages.
		return new DigitPlan(plan);
	}

	/**
	 * Fills the adapter with the NumberTag list; this must run after adapter is created.
	 */
	private void initPlans() {
		ArrayList<NumberTag> tags = NumberTag.getAll();
		// Falls back to keys "1" to "25" when NumberTag.getAll() returns nothing.
		if (tags.size() == 0) {
			for (int i = 1; i <= 25; i++) {
				tags.add(NumberTag.fromKey(i + ""));
			}
		}
		// setItems copies the tags into the adapter's own list and repaints.
		adapter.setItems(tags);
	}


	// ---- ActPostYuceFangan.3.java
    private void showDetail(DigitPlan plan) {
        // Renders plan as a summary and points each summary line at the dialog that edits it. Keys
        // 1 to 11 and 14 to 17 use four digit rows (qian, bai, shi, ge), each with a main line, a
        // Zhu line and a Zhong line. Keys 22 and 23 use one row, and any other type shows
        // plan.format(true) as one title. The plan object is stored in each clickable view's tag,
        // so the dialogs edit that same instance.
        if (plan == null || TextUtils.isEmpty(plan.type)) {
            return;
        }
        // parseInt throws NumberFormatException for a non-numeric type; the check above only
        // handles null and empty.
        int ptype = Integer.parseInt(plan.type);
        // Four-row layout with the type label in brackets.
        if (ptype >= 1 && ptype <= 11) {
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText("[" + NumberTag.fromKey("" + ptype).label + "]");
            TextView s0 = (TextView) findViewById(R.id.s0);
            TextView s1 = (TextView) findViewById(R.id.s1);
            TextView s2 = (TextView) findViewById(R.id.s2);
            TextView s3 = (TextView) findViewById(R.id.s3);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView z1 = (TextView) findViewById(R.id.z1);
            TextView z2 = (TextView) findViewById(R.id.z2);
            TextView z3 = (TextView) findViewById(R.id.z3);
            TextView c0 = (TextView) findViewById(R.id.c0);
            TextView c1 = (TextView) findViewById(R.id.c1);
            TextView c2 = (TextView) findViewById(R.id.c2);
            TextView c3 = (TextView) findViewById(R.id.c3);

            String ss0 = "千位：";
            // Each line is a fixed prefix followed by the set's digits in ascending order, because
            // the loop scans 0 to 9; qianSet {7,2} gives the prefix followed by "27".
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }
            String ss1 = "百位：";
            for (int i = 0; i < 10; i++) {
                if (plan.baiSet.contains(i)) {
                    ss1 += i;
                }
            }
            String ss2 = "十位：";
            for (int i = 0; i < 10; i++) {
                if (plan.shiSet.contains(i)) {
                    ss2 += i;
                }
            }
            String ss3 = "个位：";
            for (int i = 0; i < 10; i++) {
                if (plan.geSet.contains(i)) {
                    ss3 += i;
                }
            }
            s0.setText(ss0);
            s1.setText(ss1);
            s2.setText(ss2);
            s3.setText(ss3);

            // Zhu lines start with the single character "主" and append the Zhu digits.
            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }
            String zz1 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhuSet.contains(i)) {
                    zz1 += i;
                }
            }
            String zz2 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhuSet.contains(i)) {
                    zz2 += i;
                }
            }
            String zz3 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhuSet.contains(i)) {
                    zz3 += i;
                }
            }
            // A length of 1 means no digits were appended, so a prompt suffix is added: an empty
            // set gives "主攻？" and {3,7} gives "主37".
            if (zz0.length() == 1) {
                zz0 += "攻？";
            }
            if (zz1.length() == 1) {
                zz1 += "攻？";
            }
            if (zz2.length() == 1) {
                zz2 += "攻？";
            }
            if (zz3.length() == 1) {
                zz3 += "攻？";
            }
            z0.setText(zz0);
            z1.setText(zz1);
            z2.setText(zz2);
            z3.setText(zz3);

            // Zhong lines start with "重" and follow the same pattern.
            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }
            String cz1 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhongSet.contains(i)) {
                    cz1 += i;
                }
            }
            String cz2 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhongSet.contains(i)) {
                    cz2 += i;
                }
            }
            String cz3 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhongSet.contains(i)) {
                    cz3 += i;
                }
            }
            // No Zhong digits gives "重点？".
            if (cz0.length() == 1)
                cz0 += "点？";
            if (cz1.length() == 1)
                cz1 += "点？";
            if (cz2.length() == 1)
                cz2 += "点？";
            if (cz3.length() == 1)
                cz3 += "点？";
            c0.setText(cz0);
            c1.setText(cz1);
            c2.setText(cz2);
            c3.setText(cz3);

            // Main lines open the Zhu dialogs: z0 qian (showThirdPickDialog), z1 bai, z2 shi
            // (showFifthPickDialog), z3 ge (showFirstPickDialog).
            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });
            // The same plan object goes into each tag, so every dialog opened from this summary
            // edits it.
            z1.setTag(R.id.tag_drop, plan);
            z1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsMainDialog(plan);
                }
            });
            // z2 edits shiZhuSet.
            z2.setTag(R.id.tag_drop, plan);
            z2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFifthPickDialog(plan);
                }
            });
            // z3 edits geZhuSet.
            z3.setTag(R.id.tag_drop, plan);
            z3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFirstPickDialog(plan);
                }
            });

            // Zhong lines open the Zhong dialogs: c0 qian (showSecondPickDialog), c1 bai, c2 shi
            // (showFourthPickDialog), c3 ge.
            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            // c1 edits baiZhongSet.
            c1.setTag(R.id.tag_drop, plan);
            c1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsFocusDialog(plan);
                }
            });
            // c2 edits shiZhongSet.
            c2.setTag(R.id.tag_drop, plan);
            c2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFourthPickDialog(plan);
                }
            });
            // c3 edits geZhongSet.
            c3.setTag(R.id.tag_drop, plan);
            c3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showUnitsFocusDialog(plan);
                }
            });
            // A Zhu line appears only when its main set has at least two digits, which matches the
            // listener rule that one digit must stay out of the subset. Example: qianSet {4} hides
            // z0; {4,8} shows it.
            if (plan.qianSet.size() > 1) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.baiSet.size() > 1) {
                z1.setVisibility(View.VISIBLE);
            } else {
                z1.setVisibility(View.GONE);
            }
            if (plan.shiSet.size() > 1) {
                z2.setVisibility(View.VISIBLE);
            } else {
                z2.setVisibility(View.GONE);
            }
            if (plan.geSet.size() > 1) {
                z3.setVisibility(View.VISIBLE);
            } else {
                z3.setVisibility(View.GONE);
            }
            // A Zhong line needs at least two Zhu digits, for the same reason one level down.
            if (plan.qianZhuSet.size() > 1) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }
            if (plan.baiZhuSet.size() > 1) {
                c1.setVisibility(View.VISIBLE);
            } else {
                c1.setVisibility(View.GONE);
            }
            if (plan.shiZhuSet.size() > 1) {
                c2.setVisibility(View.VISIBLE);
            } else {
                c2.setVisibility(View.GONE);
            }
            if (plan.geZhuSet.size() > 1) {
                c3.setVisibility(View.VISIBLE);
            } else {
                c3.setVisibility(View.GONE);
            }

            // Four row containers, one per digit position.
            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            // row0 to row3 correspond to qian, bai, shi and ge, matching section1 to section4 in
            // bindPlan for the same key.
            row0.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);

            // Show only the digit rows that belong to this plan type
            if (ptype == 1) {
                row0.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 2) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 3) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
            } else if (ptype == 4) {
                row0.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 5) {
                row1.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 6) {
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 7) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 8) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 9) {
                row0.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 10) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 11) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            }
            // Label stays visible for keys 1 to 11.
            tv_type.setVisibility(View.VISIBLE);
        } else if (ptype >= 14 && ptype <= 17) {
            // Keys 14 to 17 reuse the four-row layout with different prefixes and a hidden type
            // label, and show only the row for the key.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText(NumberTag.fromKey("" + ptype).label);
            // The label text is set but kept hidden.
            tv_type.setVisibility(View.GONE);
            TextView s0 = (TextView) findViewById(R.id.s0);
            TextView s1 = (TextView) findViewById(R.id.s1);
            TextView s2 = (TextView) findViewById(R.id.s2);
            TextView s3 = (TextView) findViewById(R.id.s3);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView z1 = (TextView) findViewById(R.id.z1);
            TextView z2 = (TextView) findViewById(R.id.z2);
            TextView z3 = (TextView) findViewById(R.id.z3);
            TextView c0 = (TextView) findViewById(R.id.c0);
            TextView c1 = (TextView) findViewById(R.id.c1);
            TextView c2 = (TextView) findViewById(R.id.c2);
            TextView c3 = (TextView) findViewById(R.id.c3);

            // The prefixes differ from the 1 to 11 branch; the digit listing works the same way.
            String ss0 = "定头：";
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }
            String ss1 = "定百：";
            for (int i = 0; i < 10; i++) {
                if (plan.baiSet.contains(i)) {
                    ss1 += i;
                }
            }
            String ss2 = "定十：";
            for (int i = 0; i < 10; i++) {
                if (plan.shiSet.contains(i)) {
                    ss2 += i;
                }
            }
            String ss3 = "定尾：";
            for (int i = 0; i < 10; i++) {
                if (plan.geSet.contains(i)) {
                    ss3 += i;
                }
            }
            s0.setText(ss0);
            s1.setText(ss1);
            s2.setText(ss2);
            s3.setText(ss3);

            // Zhu and Zhong lines, their dialogs and their visibility rules are the same as in the
            // branch above.
            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }
            String zz1 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhuSet.contains(i)) {
                    zz1 += i;
                }
            }
            String zz2 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhuSet.contains(i)) {
                    zz2 += i;
                }
            }
            String zz3 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhuSet.contains(i)) {
                    zz3 += i;
                }
            }
            if (zz0.length() == 1)
                zz0 += "攻？";
            if (zz1.length() == 1)
                zz1 += "攻？";
            if (zz2.length() == 1)
                zz2 += "攻？";
            if (zz3.length() == 1)
                zz3 += "攻？";
            z0.setText(zz0);
            z1.setText(zz1);
            z2.setText(zz2);
            z3.setText(zz3);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }
            String cz1 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhongSet.contains(i)) {
                    cz1 += i;
                }
            }
            String cz2 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhongSet.contains(i)) {
                    cz2 += i;
                }
            }
            String cz3 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhongSet.contains(i)) {
                    cz3 += i;
                }
            }
            if (cz0.length() == 1)
                cz0 += "点？";
            if (cz1.length() == 1)
                cz1 += "点？";
            if (cz2.length() == 1)
                cz2 += "点？";
            if (cz3.length() == 1)
                cz3 += "点？";
            c0.setText(cz0);
            c1.setText(cz1);
            c2.setText(cz2);
            c3.setText(cz3);

            // Same bindings from summary lines to dialogs as for keys 1 to 11.
            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });
            z1.setTag(R.id.tag_drop, plan);
            z1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsMainDialog(plan);
                }
            });
            z2.setTag(R.id.tag_drop, plan);
            z2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFifthPickDialog(plan);
                }
            });
            z3.setTag(R.id.tag_drop, plan);
            z3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFirstPickDialog(plan);
                }
            });

            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            c1.setTag(R.id.tag_drop, plan);
            c1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsFocusDialog(plan);
                }
            });
            c2.setTag(R.id.tag_drop, plan);
            c2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFourthPickDialog(plan);
                }
            });
            c3.setTag(R.id.tag_drop, plan);
            c3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showUnitsFocusDialog(plan);
                }
            });
            // Same thresholds: more than one digit shows a Zhu line, and more than one Zhu digit
            // shows a Zhong line.
            if (plan.qianSet.size() > 1) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.baiSet.size() > 1) {
                z1.setVisibility(View.VISIBLE);
            } else {
                z1.setVisibility(View.GONE);
            }
            if (plan.shiSet.size() > 1) {
                z2.setVisibility(View.VISIBLE);
            } else {
                z2.setVisibility(View.GONE);
            }
            if (plan.geSet.size() > 1) {
                z3.setVisibility(View.VISIBLE);
            } else {
                z3.setVisibility(View.GONE);
            }
            if (plan.qianZhuSet.size() > 1) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }
            if (plan.baiZhuSet.size() > 1) {
                c1.setVisibility(View.VISIBLE);
            } else {
                c1.setVisibility(View.GONE);
            }
            if (plan.shiZhuSet.size() > 1) {
                c2.setVisibility(View.VISIBLE);
            } else {
                c2.setVisibility(View.GONE);
            }
            if (plan.geZhuSet.size() > 1) {
                c3.setVisibility(View.VISIBLE);
            } else {
                c3.setVisibility(View.GONE);
            }

            // All rows are hidden first, then the row for the key is shown.
            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            row0.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);

            // Keys 14 to 17 map in order to row0 to row3.
            if (ptype == 14) {
                row0.setVisibility(View.VISIBLE);
            } else if (ptype == 15) {
                row1.setVisibility(View.VISIBLE);
            } else if (ptype == 16) {
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 17) {
                row3.setVisibility(View.VISIBLE);
            }
        } else if (ptype == 22) {
            // Keys 22 and 23 build a single row from qianSet and its subsets, using only s0, z0
            // and c0.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText(NumberTag.fromKey("" + ptype).label);
            tv_type.setVisibility(View.GONE);

            TextView contain = (TextView) findViewById(R.id.s0);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView c0 = (TextView) findViewById(R.id.c0);

            // Prefix for key 22; digits are appended in ascending order.
            String ss0 = "头尾合：";
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }

            // s0 shows the main digits of this one row.
            contain.setText(ss0);

            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }

            if (zz0.length() == 1)
                zz0 += "攻？";

            z0.setText(zz0);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }

            if (cz0.length() == 1)
                cz0 += "点？";

            c0.setText(cz0);

            // z0 opens the qian Zhu dialog, as for the four-row types.
            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });

            // c0 opens the qian Zhong dialog.
            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            // Threshold is > 0 here rather than > 1; with exactly one digit the line shows, but
            // the dialog's limit still blocks choosing it.
            if (plan.qianSet.size() > 0) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            // The Zhong line also appears as soon as there is one Zhu digit.
            if (plan.qianZhuSet.size() > 0) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }

            // Only row0 is shown for this key.
            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            // The other rows stay hidden even if an earlier four-row type showed them.
            row0.setVisibility(View.VISIBLE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
        } else if (ptype == 23) {
            // Key 23 is the same as key 22 with a different prefix.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText(NumberTag.fromKey("" + ptype).label);
            tv_type.setVisibility(View.GONE);

            TextView contain = (TextView) findViewById(R.id.s0);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView c0 = (TextView) findViewById(R.id.c0);

            // Prefix for key 23.
            String ss0 = "中肚合：";
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }

            contain.setText(ss0);

            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }

            if (zz0.length() == 1)
                zz0 += "攻？";

            z0.setText(zz0);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }

            if (cz0.length() == 1)
                cz0 += "点？";

            c0.setText(cz0);

            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });

            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            // Same > 0 thresholds as key 22.
            if (plan.qianSet.size() > 0) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.qianZhuSet.size() > 0) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }

            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            row0.setVisibility(View.VISIBLE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
        } else {
            // Other plan types show only a plain text summary
            String detail = plan.format(true);
            // Types such as 12, 13, 18 to 21, 24 and 25 are summarised by format(true) alone, and
            // the row layout is hidden.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.VISIBLE);
            item_title.setText(detail);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.GONE);
        }
    }


	// ---- ActPostYuceFangan.4.java
	private void showHundredsFocusDialog(final DigitPlan p) {
		// Zhong dialog for the bai sets: offers baiZhuSet digits in five slots and edits a clone
		// of baiZhongSet with keyPickListener; c1 opens it. It uses the view_pick_number layout
		// and td_param tags, but follows the same clone, clear and confirm pattern as the other
		// dialogs.
		deleteDialog2 = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_pick_number, null);
		deleteDialog2.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView td1 = (TextView) view.findViewById(R.id.nd_item_kind_one);
		TextView td2 = (TextView) view.findViewById(R.id.nd_item_kind_two);
		TextView td3 = (TextView) view.findViewById(R.id.nd_item_kind_three);
		TextView td4 = (TextView) view.findViewById(R.id.nd_item_kind_four);
		TextView td5 = (TextView) view.findViewById(R.id.nd_item_kind_five);
		// Removing the sixth slot row leaves five slots.
		view.findViewById(R.id.nd_item_row_six).setVisibility(View.GONE);

		List<TextView> tds = new ArrayList<TextView>();
		tds.add(td1);
		tds.add(td2);
		tds.add(td3);
		tds.add(td4);
		tds.add(td5);
		// Scratch copy of baiZhongSet.
		final HashSet<Integer> baiZhong = (HashSet<Integer>) p.baiZhongSet
				.clone();
		Button btnReset = (Button) view.findViewById(R.id.btnclear);
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);

		// 初始化号码
		for (int i = 0; i < tds.size(); i++) {
			tds.get(i).setOnClickListener(null);
			tds.get(i).setText("");
			tds.get(i).setTextColor(getResources().getColor(R.color.band_color));
			tds.get(i).setBackgroundResource(R.drawable.border_notselect);
			tds.get(i).setVisibility(View.INVISIBLE);
		}
		// 处理号码显示
		int nextIndex = 0;
		// Scans 0 to 9 and offers only digits in baiZhuSet.
		for (int num = 0; num <= 9; num++) {
			// 已选择
			if (p.baiZhuSet.contains(num)) {
				// Slots fill left to right in ascending digit order.
				TextView td = tds.get(nextIndex);
				tds.get(nextIndex).setVisibility(View.VISIBLE);
				td.setText(num + "");
				td.setOnClickListener(keyPickListener);
				td.setTag(R.id.tag_list_data, baiZhong);
				td.setTag(R.id.tag_adapter, num);
				td.setTag(p.baiZhuSet);
				// 班中选择
				if (p.baiZhongSet.contains(num)) {
					td.setTextColor(getResources().getColor(R.color.white));
					td.setBackgroundResource(R.drawable.border_selected);
				} else { // 普通
					td.setTextColor(getResources()
							.getColor(R.color.band_color));
					td.setBackgroundResource(R.drawable.border_notselect);
				}
				nextIndex += 1;
				if (nextIndex >= tds.size()) {
					break;
				}
			}
		}

		// Title set after the slots are filled.
		tvTitle.setText("百位：选择重点");

		// Tag keys differ from the other dialogs but play the same roles: clone, slot list and
		// plan.
		btnReset.setTag(R.id.td_param_tow, baiZhong);
		btnReset.setTag(R.id.td_param_three, tds);
		btnReset.setTag(R.id.td_param_one, p);
		// Clear empties the clone and baiZhongSet on the plan at once, then repaints the slots.
		btnReset.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashSet<Integer> baiZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_tow);
				baiZhong.clear();
				List<TextView> tvs = (List<TextView>) v
						.getTag(R.id.td_param_three);
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				// Writes to the plan directly, not to the clone.
				p.baiZhongSet.clear();
				showDetail(p);
				for (TextView tv : tvs) {
					tv.setTextColor(getResources().getColor(R.color.band_color));
					tv.setBackgroundResource(R.drawable.border_notselect);
				}
			}
		});

		// This button's handler commits, whatever its id suggests.
		btnCancel.setTag(R.id.td_param_one, p);
		btnCancel.setTag(R.id.td_param_three, baiZhong);
		// Copies the clone into baiZhongSet, refreshes the summary and closes the dialog.
		btnCancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				HashSet<Integer> baiZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_three);
				// The set object is kept and refilled.
				p.baiZhongSet.clear();
				p.baiZhongSet.addAll(baiZhong);
				showDetail(p);
				deleteDialog2.cancel();
			}
		});

		Window dialogWindow = deleteDialog2.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0];
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
	}

	// 百位主攻选择
	private void showHundredsMainDialog(final DigitPlan p) {
		// Zhu dialog for the bai sets: offers baiSet digits in six slots and edits a clone of
		// baiZhuSet with mainPickListener. z1 opens it, and countLimitDialog holds it.
		countLimitDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_pick_number, null);
		countLimitDialog.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView td1 = (TextView) view.findViewById(R.id.nd_item_kind_one);
		TextView td2 = (TextView) view.findViewById(R.id.nd_item_kind_two);
		TextView td3 = (TextView) view.findViewById(R.id.nd_item_kind_three);
		TextView td4 = (TextView) view.findViewById(R.id.nd_item_kind_four);
		TextView td5 = (TextView) view.findViewById(R.id.nd_item_kind_five);
		TextView td6 = (TextView) view.findViewById(R.id.nd_item_kind_six);

		List<TextView> tds = new ArrayList<TextView>();
		tds.add(td1);
		tds.add(td2);
		tds.add(td3);
		tds.add(td4);
		tds.add(td5);
		tds.add(td6);
		// Scratch copy of baiZhuSet.
		final HashSet<Integer> baiZhu = (HashSet<Integer>) p.baiZhuSet.clone();
		Button btnReset = (Button) view.findViewById(R.id.btnclear);
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);

		// 初始化号码
		for (int i = 0; i < tds.size(); i++) {
			tds.get(i).setOnClickListener(null);
			tds.get(i).setText("");
			tds.get(i).setTextColor(getResources().getColor(R.color.band_color));
			tds.get(i).setBackgroundResource(R.drawable.border_notselect);
			tds.get(i).setVisibility(View.INVISIBLE);
		}
		// 处理号码显示
		int index = 0;
		// baiSet supplies the offered digits and, through the default tag, the size limit.
		for (int num = 0; num <= 9; num++) {
			// 已主攻选择
			if (p.baiSet.contains(num)) {
				TextView td = tds.get(index);
				td.setVisibility(View.VISIBLE);
				td.setText(num + "");
				// Zhu rule: at least one baiSet digit must stay unchosen.
				td.setOnClickListener(mainPickListener);
				td.setTag(R.id.tag_list_data, baiZhu);
				td.setTag(R.id.tag_adapter, num);
				td.setTag(p.baiSet);
				if (p.baiZhuSet.contains(num)) {
					td.setTextColor(getResources().getColor(R.color.white));
					td.setBackgroundResource(R.drawable.border_selected);
				} else {
					td.setTextColor(getResources()
							.getColor(R.color.band_color));
					td.setBackgroundResource(R.drawable.border_notselect);
				}
				// Stops after six slots.
				index += 1;
				if (index >= tds.size()) {
					break;
				}
			}
		}

		tvTitle.setText("百位：选择主攻");

		// Tag roles match the other td_param dialog.
		btnReset.setTag(R.id.td_param_tow, baiZhu);
		btnReset.setTag(R.id.td_param_three, tds);
		btnReset.setTag(R.id.td_param_one, p);
		// Clear wipes baiZhuSet and baiZhongSet on the plan immediately.
		btnReset.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashSet<Integer> baiZhu = (HashSet<Integer>) v
						.getTag(R.id.td_param_tow);
				baiZhu.clear();
				List<TextView> tvs = (List<TextView>) v
						.getTag(R.id.td_param_three);
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				// Clearing Zhu also clears Zhong, which keeps Zhong a subset of Zhu.
				p.baiZhuSet.clear();
				p.baiZhongSet.clear();
				showDetail(p);
				for (TextView tv : tvs) {
					tv.setTextColor(getResources().getColor(R.color.band_color));
					tv.setBackgroundResource(R.drawable.border_notselect);
				}
			}
		});

		// This button is the commit for this dialog.
		btnCancel.setTag(R.id.td_param_one, p);
		btnCancel.setTag(R.id.td_param_three, baiZhu);
		// Copies the clone into baiZhuSet, prunes baiZhongSet, refreshes and closes.
		btnCancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				HashSet<Integer> baiZhu = (HashSet<Integer>) v
						.getTag(R.id.td_param_three);
				// The existing set object is refilled.
				p.baiZhuSet.clear();
				p.baiZhuSet.addAll(baiZhu);
				// 更新班中
				for (int dan = 0; dan <= 9; dan++) {
					// Example: baiZhuSet becomes {2,5} and baiZhongSet was {5,9}; 9 is removed,
					// leaving {5}.
					if (p.baiZhongSet.contains(dan)
							&& (p.baiZhuSet.contains(dan) == false)) {
						p.baiZhongSet.remove(dan);
					}
				}
				// Refresh so the Zhong line's visibility follows the new Zhu size.
				showDetail(p);
				countLimitDialog.cancel();
			}
		});

		Window dialogWindow = countLimitDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0];
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
	}

	private void showUnitsFocusDialog(final DigitPlan p) {
		// Zhong dialog for the ge sets: offers geZhuSet digits in five slots and edits a clone of
		// geZhongSet with keyPickListener; c3 opens it, and eighthPickDialog holds it.
		eighthPickDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_pick_number, null);
		eighthPickDialog.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView td1 = (TextView) view.findViewById(R.id.nd_item_kind_one);
		TextView td2 = (TextView) view.findViewById(R.id.nd_item_kind_two);
		TextView td3 = (TextView) view.findViewById(R.id.nd_item_kind_three);
		TextView td4 = (TextView) view.findViewById(R.id.nd_item_kind_four);
		TextView td5 = (TextView) view.findViewById(R.id.nd_item_kind_five);
		// Five slots only.
		view.findViewById(R.id.nd_item_row_six).setVisibility(View.GONE);

		List<TextView> tds = new ArrayList<TextView>();
		tds.add(td1);
		tds.add(td2);
		tds.add(td3);
		tds.add(td4);
		tds.add(td5);
		// Scratch copy of geZhongSet.
		final HashSet<Integer> geZhong = (HashSet<Integer>) p.geZhongSet
				.clone();
		Button btnReset = (Button) view.findViewById(R.id.btnclear);
		Button btnCancel = (Button) view.findViewById(R.id.btncancel);

		// 初始化号码
		for (int i = 0; i < tds.size(); i++) {
			tds.get(i).setOnClickListener(null);
			tds.get(i).setText("");
			tds.get(i).setTextColor(getResources().getColor(R.color.band_color));
			tds.get(i).setBackgroundResource(R.drawable.border_notselect);
			tds.get(i).setVisibility(View.INVISIBLE);
		}
		// 处理号码显示
		int nextIndex = 0;
		// Only digits already in geZhuSet are offered.
		for (int num = 0; num <= 9; num++) {
			// 已选择
			if (p.geZhuSet.contains(num)) {
				TextView td = tds.get(nextIndex);
				td.setVisibility(View.VISIBLE);
				td.setText(num + "");
				// Limit source is geZhuSet through the default tag.
				td.setOnClickListener(keyPickListener);
				td.setTag(R.id.tag_list_data, geZhong);
				td.setTag(R.id.tag_adapter, num);
				// keyPickListener needs this tag for its size check.
				td.setTag(p.geZhuSet);
				// 个中选择
				if (p.geZhongSet.contains(num)) {
					td.setTextColor(getResources().getColor(R.color.white));
					td.setBackgroundResource(R.drawable.border_selected);
				} else { // 普通
					td.setTextColor(getResources()
							.getColor(R.color.band_color));
					td.setBackgroundResource(R.drawable.border_notselect);
				}
				nextIndex += 1;
				if (nextIndex >= tds.size()) {
					break;
				}
			}
		}

		tvTitle.setText("个位：选择重点");

		// Tag roles: clone, slots, plan.
		btnReset.setTag(R.id.td_param_tow, geZhong);
		btnReset.setTag(R.id.td_param_three, tds);
		btnReset.setTag(R.id.td_param_one, p);
		// Clear empties the clone and geZhongSet on the plan immediately.
		btnReset.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashSet<Integer> geZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_tow);
				geZhong.clear();
				List<TextView> tvs = (List<TextView>) v
						.getTag(R.id.td_param_three);
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				// Writes to the plan directly.
				p.geZhongSet.clear();
				showDetail(p);
				for (TextView tv : tvs) {
					tv.setTextColor(getResources().getColor(R.color.band_color));
					tv.setBackgroundResource(R.drawable.border_notselect);
				}
			}
		});

		// This button commits the clone.
		btnCancel.setTag(R.id.td_param_one, p);
		btnCancel.setTag(R.id.td_param_three, geZhong);
		// Copies the clone into geZhongSet, refreshes and closes.
		btnCancel.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				DigitPlan p = (DigitPlan) v.getTag(R.id.td_param_one);
				HashSet<Integer> geZhong = (HashSet<Integer>) v
						.getTag(R.id.td_param_three);
				// The set object is kept and refilled.
				p.geZhongSet.clear();
				p.geZhongSet.addAll(geZhong);
				showDetail(p);
				eighthPickDialog.cancel();
			}
		});

		Window dialogWindow = eighthPickDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0];
		dialogWindow.setAttributes(lp);
		dialogWindow.setContentView(view);
	}

	/**
	 * Switches the form to the type at selectedPosition, first guarding unsaved edits. If edits
	 * are pending, a dialog offers save or discard. Save validates and counts like the add button,
	 * stores the plan and rebinds the current type, so the view stays on that type. Discard loads
	 * selectedPosition. Without pending edits the position loads directly.
	 */
	protected void onPlanItemSelected(final int selectedPosition) {
		// The saved entry, if any, for the type currently on screen.
		DigitPlan existsPlan = pages.get(currentPlan.type);

		// No prompt when nothing differs: either an unsaved type whose plan reports no numbers, or
		// a saved type whose format(false) matches the working copy.
		if (!((existsPlan == null && currentPlan.hasAnyNumbers()==false) || (existsPlan!=null && existsPlan
				.format(false).equals(currentPlan.format(false))))) {
			// First button saves, second discards and switches.
			DialogUtils.showResTwoButtonDialog(this, R.string.app_name,
					R.string.submit_plan_query, R.string.cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An invalid plan is not stored; the user stays on the current type.
							if (currentPlan.isValid() == false) {
								DialogUtils
										.showResOneButtonDialog(
												ActPostYuceFangan.this,
												R.string.app_name,
												R.string.submit_plan_invalid,
												R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												});
								return;
							}
							@SuppressWarnings("unchecked")
							Set<String> keys = pages.keySet();
							// A type already saved skips the limit counts, as in the add button.
							if (keys.contains(currentPlan.type) == false) {

								// Counts of visible and selectable tags over saved plans, plus the
								// current one below.
								int visibleCount = 0;
								int selectableCount = 0;

								// Each saved plan's type is resolved through NumberTag.fromKey.
								for (String type : keys) {
									NumberTag tag = NumberTag.fromKey(pages
											.get(type).type);
									if (tag.visible) {
										visibleCount++;
									}
									if (tag.selectable) {
										selectableCount++;
									}
								}

								NumberTag newTag = NumberTag
										.fromKey(currentPlan.type);
								// The type being saved counts toward both limits.
								visibleCount += newTag.visible ? 1 : 0;
								selectableCount += newTag.selectable ? 1 : 0;

								if (visibleCount > 4) { // 限制最多四个
									DialogUtils
											.showResOneButtonDialog(
													ActPostYuceFangan.this,
													R.string.app_name,
													R.string.submit_4_limit,
													R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
									return;
								} else if (selectableCount > 2) {// 限制最多两个
									DialogUtils
											.showResOneButtonDialog(
													ActPostYuceFangan.this,
													R.string.app_name,
													R.string.submit_2_limit,
													R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
									return;
								}

							}
							// 保存此玩法
							pages.put(currentPlan.type, currentPlan);
							// Rebind the current type from the stored entry; selectedPosition is
							// not loaded on this path.
							currentPlan = bindPlan(NumberTag
									.fromKey(currentPlan.type));
							showDetail(currentPlan);
							((TextView) findViewById(R.id.planCount))
									.setText(pages.size() + "");
							// Repaint so the saved type shows its saved styling.
							adapter.notifyDataSetChanged();
							// Toast confirming the save.
							ToastUtil.showToastResId(ActPostYuceFangan.this,
									R.string.submit_plan_success);
						}
					}, R.string.submit_plan_not_save,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discard: loads the chosen position, dropping currentPlan's edits,
							// then moves the highlight.
							loadPlanAt(selectedPosition);
							adapter.setSelectedPosition(selectedPosition);
							adapter.notifyDataSetChanged();
						}
					});
		} else {
			// Nothing pending: load and highlight the chosen position directly.
			loadPlanAt(selectedPosition);
			adapter.setSelectedPosition(selectedPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets up the screen. It loads any plans passed in the "data" extra into pages, wires the
	 * back, help and submit views, creates the adapter, fills it, and opens the first saved type
	 * (or item 0). The adapter must exist before initPlans and onPlanItemSelected, which both read
	 * it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Framework setup comes before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_yucefangan);

		// Starts empty; filled from the incoming extra below.
		pages = new HashMap<String, DigitPlan>();

		// Empty working plan, so the first onPlanItemSelected has a plan to compare.
		currentPlan = new DigitPlan();
		/**
		 * 处理传递过来的数据
		 */
		int titleId = R.string.submit_yucefangan_post;
		// The caller may pass previously saved plans to edit.
		Intent intent = getIntent();
		Object data = intent.getSerializableExtra("data");
		if (data != null) {
			// Plans are keyed by type, so if two plans in the extra share a type, only the last
			// one is kept.
			ArrayList<DigitPlan> list = (ArrayList<DigitPlan>) data;
			for (DigitPlan p : list) {
				pages.put(p.type, p);
			}
			// A non-empty incoming list switches the title to the edit string.
			if (list.size() > 0) {
				titleId = R.string.submit_yucefangan_edit;
			}
		}
		((TextView) findViewById(R.id.planCount)).setText(pages.size() + "");
		((TextView) findViewById(R.id.title)).setText(titleId);

		// Leaves only when nothing is unsaved. It then returns the saved plans in list order with
		// RESULT_OK, or RESULT_CANCELED when none are saved.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断当前所填的内容
				DigitPlan tempPlan = pages.get(currentPlan.type);
				// Cleared by either unsaved case below, which shows a notice instead of leaving.
				boolean canBack = true;
				// 当前内容发生变化
				if (tempPlan == null) {
					// An unsaved type with numbers entered blocks leaving.
					if (currentPlan.hasAnyNumbers()) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, R.string.app_name,
								R.string.submit_plan_not_post, R.string.ok,
								null);
						canBack = false;
					}
				} else if (tempPlan.format(false).equals(
						currentPlan.format(false)) == false) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this,
							R.string.app_name,
							R.string.submit_plan_note_post,
							R.string.ok,
							null);
					canBack = false;
				}

				// Same result building as submit and confirm().
				if (canBack) {
					// No saved plans: cancel without data.
					if (pages.size() == 0) {
						setResult(Activity.RESULT_CANCELED);
						finish();
						return;
					}
					List<DigitPlan> tempList = new ArrayList<DigitPlan>();
					// Collects saved plans in adapter order rather than map order, so the caller
					// gets them sorted like the list.
					for (int i = 0; i < adapter.getCount(); i++) {

						NumberTag tag = adapter.getItem(i);
						if (pages.containsKey(tag.key)) {
							tempList.add(pages.get(tag.key));
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The list is passed as a Serializable under "data", the same key onCreate
					// reads.
					bundle.putSerializable("data", (ArrayList<DigitPlan>) tempList);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					// 这里直接提交
					finish();
					finish();
				}
			}
		});
		// Opens ActWebView on the url_yuceplan string with the user id appended as the upk query
		// parameter. The time tag drops taps within one second of the last accepted one.
		findViewById(R.id.help).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time is stored only when a tap passes the check.
				Long tag = (Long) v.getTag(R.id.view_tag_time);
				if (tag == null
						|| (System.currentTimeMillis() - tag > 1000L)) {
					v.setTag(R.id.view_tag_time, System.currentTimeMillis());
					Intent intent = new Intent();
					intent.setClass(ActPostYuceFangan.this, ActWebView.class);
					// Title and reset flag are passed as extras for ActWebView to read.
					intent.putExtra("url",
							getString(R.string.url_yuceplan) + "?upk="
									+ UserSession.getUserId());
					intent.putExtra("title", getString(R.string.link_yuceplan));
					intent.putExtra("allowResetTitle", true);
					startActivity(intent);
				}
			}
		});
		// Same unsaved-edit check as back, then returns the saved plans with RESULT_OK; when
		// nothing is saved, a toast shows and the screen stays.
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounce written the other way round from the help button.
				Long tag = (Long) v.getTag(R.id.view_tag_time);
				// A tap within 1000 ms returns early. Otherwise the time is stored before any
				// checks, so even a rejected submit starts a new one-second window.
				if (tag != null
						&& (System.currentTimeMillis() - tag <= 1000L)) {
					return;
				}
				v.setTag(R.id.view_tag_time, System.currentTimeMillis());

				// 判断当前所填的内容
				DigitPlan tempPlan = pages.get(currentPlan.type);
				// 当前内容发生变化
				boolean andPost = true;
				// An unsaved type with numbers blocks the submit with a notice.
				if (tempPlan == null) {
					if (currentPlan.hasAnyNumbers()) {
						DialogUtils.showResOneButtonDialog(
								ActPostYuceFangan.this, R.string.app_name,
								R.string.submit_plan_not_post, R.string.ok,
								null);
						andPost = false;
					}
				} else if (tempPlan.format(false).equals(
						currentPlan.format(false)) == false) {
					DialogUtils.showResOneButtonDialog(
							ActPostYuceFangan.this, R.string.app_name,
							R.string.submit_plan_note_post, R.string.ok, null);
					andPost = false;
				}

				// Reached only when no notice was shown.
				if (andPost) {
					// Submitting with nothing saved shows a toast and keeps the screen open.
					if (pages.size() == 0) {
						ToastUtil.showToastResId(ActPostYuceFangan.this, R.string.post_plan_empty);
						return;
					}

					// Result list in adapter order, as in the back handler.
					List<DigitPlan> tempList = new ArrayList<DigitPlan>();
					for (int i = 0; i < adapter.getCount(); i++) {

						NumberTag item = adapter.getItem(i);
						if (pages.containsKey(item.key)) {
							tempList.add(pages.get(item.key));
						}
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", (ArrayList<DigitPlan>) tempList);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					// 这里直接提交
					finish();
				}
			}
		});

		// List of plan types; a tap asks onPlanItemSelected, which may prompt before switching.
		listView = ((ListView) this.findViewById(R.id.plans));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onPlanItemSelected(position);
			}
		});
		// Adapter is created before initPlans fills it.
		adapter = new PlanItemAdapter();
		listView.setAdapter(adapter);

		// Must come after setAdapter so the list shows the tags.
		initPlans();
		// 获得选择项
		int selectedPosition = 0;
		// Picks the first list item whose type is already saved, or 0 if none is.
		for (int index = 0; index < adapter.getCount(); index++) {
			NumberTag tag = adapter.getItem(index);
			if (pages.get(tag.key) != null) {
				selectedPosition = index;
				break;
			}
		}

		// Opens the chosen item; its unsaved check compares against the fresh currentPlan made
		// above.
		onPlanItemSelected(selectedPosition);
	}

	/**
	 * Back goes through confirm(), which sets the result. The activity finishes only when confirm
	 * returns true, and super is not called for the back key in either case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean canExit = confirm();
			if (canExit)
				finish();
			return canExit;
		}

		// Default handling for non-back keys.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls WebUtils.markClick with this screen's page string after the framework pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "postYuceFangan-ActPostYuceFangan");
	}

	/**
	 * Calls WebUtils.markLoad with the same page string after the framework resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "postYuceFangan-ActPostYuceFangan");
	}

	/**
	 * Rebinds the form for the item at position and makes currentPlan a new DigitPlan built from
	 * bindPlan's result.
	 */
	@SuppressWarnings("unchecked")
	protected void loadPlanAt(int position) {
		// ArrayList.get throws for an out-of-range position, so the null check below only guards a
		// null element.
		NumberTag tag = adapter.getItem(position);
		if (tag != null) {
			DigitPlan p = bindPlan(tag);
			// Constructed from bindPlan's return value, so currentPlan is a different object from
			// both that value and the pages entry.
			currentPlan = new DigitPlan(p);
		}
		// Renders even when no tag was found, showing the previous currentPlan.
		showDetail(currentPlan);
	}


	// ---- ActPostYuceFangan.5.java
	/**
	 * check if all thing ready under current plan.
	 * @return
	 */
	public boolean confirm(){
		// Back-key form of the leave check. It returns false and shows a notice when currentPlan
		// has unsaved edits. Otherwise it sets the result (RESULT_CANCELED with no saved plans,
		// RESULT_OK with the saved plans in list order) and returns true. It does not finish
		// itself; onKeyDown does that.
		DigitPlan pDP=pages.get(currentPlan.type);
		// No saved entry for this type: only an entered-but-unsaved plan blocks leaving.
		if(pDP==null){
			// new selected, ignore.
			
			if(currentPlan.hasAnyNumbers()){
				// Notice text for an unsaved new plan.
				int msg=R.string.pickn_changeddata_back;
				DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, msg, R.string.notiffyCancel, null);
				return false;
			}
		}
		else{
			// Any difference in the format(false) strings counts as a change, and the screen stays
			// open.
			if(!pDP.format(false).equals(currentPlan.format(false))){
				// Notice text for a saved plan that was changed.
				DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, R.string.pickn_changeddata_new, R.string.notiffyCancel, null);
				return false;
			}
		}
		// ok, close it.
		if(pages.size()==0){
			// no rule selected.
			setResult(RESULT_CANCELED);
			return true;
		}
		// Saved plans in adapter order.
		ArrayList<DigitPlan> sel=new ArrayList<>();
		for (int index=0;index<adapter.getCount();index++){
			NumberTag tag=adapter.getItem(index);
			if(pages.containsKey(tag.key)){
				sel.add(pages.get(tag.key));
			}
		}
		// Result carries the list under "data", the key onCreate reads.
		Intent intent=new Intent();
		Bundle b=new Bundle();
		b.putSerializable("data", sel);
		intent.putExtras(b);
		
		// The activity still has to be finished by the caller of confirm.
		setResult(RESULT_OK, intent);
		return true;
	}


	/*
	 * check current selecte is ok or not
	 */
	protected boolean canSelectTag(NumberTag tag){
		// Decides whether tag may be edited under the count limits, showing a dialog when not. A
		// saved type always passes. Otherwise it counts visible and selectable tags over saved
		// plans plus this one, and refuses above 4 visible or 2 selectable. Example: two saved
		// selectable types plus a selectable new one makes 3 > 2, so it returns false.
		Set<String> keys=pages.keySet();
		// The type is already counted among the saved plans.
		if(keys.contains(tag.key)){
			// allow remove.
			return true;
		}
		// check selected.
		int front=0;
		int back=0;
		// Tally over the saved plans, each resolved by its own type.
		for (String type : keys) {
			NumberTag selTag=NumberTag.fromKey(pages.get(type).type);
			if(selTag.visible){
				front++;
			}
			if(selTag.selectable){
				back++;
			}
		}
		// check front/back
		front+=tag.visible?1:0;
		// The candidate tag is included in both counts.
		back+=tag.selectable?1:0;
		// The visible limit is checked first, so it wins when both are exceeded.
		if(front>4){
			// front < 5
			DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, R.string.bestpick_note5, R.string.notiffyCancel, null);
			return false;
		}
		// Then the selectable limit.
		if(back>2){
			// back < 3
			DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, R.string.bestpick_note7, R.string.notiffyCancel, null);
			return false;
		}
		return true;
	}
	/**
	 * List adapter over the NumberTag items. It marks saved types (present in pages) with selected
	 * drawables and colour, and highlights selectedPosition. Callers must call setSelectedPosition
	 * when switching type, because it is not driven by list clicks.
	 */
	class PlanItemAdapter extends BaseAdapter{
		/**
		 * Colours are read once in the constructor from resources.
		 */
		int selectedColor=0;
		int normalColor=0;
		
		/**
		 * Index of the highlighted row; it starts at 0 and moves only through setSelectedPosition.
		 */
		int selectedPosition=0;
		/**
		 * Own list, refilled by setItems.
		 */
		ArrayList<NumberTag> items=new ArrayList<>();
		/**
		 * Inflater bound to the activity in the constructor.
		 */
		LayoutInflater inflater;
		/**
		 * Must be constructed inside the activity, since it reads the activity's resources.
		 */
		PlanItemAdapter(){
			inflater=LayoutInflater.from(ActPostYuceFangan.this);
			selectedColor=ActPostYuceFangan.this.getResources().getColor(R.color.color_txt_refresh_config_action);
			normalColor=ActPostYuceFangan.this.getResources().getColor(R.color.talvator_green);
		}
		/**
		 * Replaces the contents rather than keeping the caller's list, then repaints.
		 */
		public void setItems(ArrayList<NumberTag> list){
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}
		/**
		 * Throws IndexOutOfBoundsException when the list is empty or the position is out of range.
		 */
		public NumberTag getSelectedItem(){
			return items.get(selectedPosition);
		}
		@Override
		public NumberTag getItem(int position) {
			return items.get(position);
		}

		/**
		 * Moves the highlight and repaints.
		 */
		public void setSelectedPosition(int position){
			selectedPosition=position;
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Size of the copied tag list.
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Reuses convertView and looks up child views on each call. numberCount shows for visible
		 * tags and canceled for selectable ones; both switch to the selected drawable once the
		 * type is saved.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated without attaching; the ListView attaches it.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.act_post_yucefangan_listitem, parent,false);
			}
			TextView tvLabel,tvSelected,tvCanceled;
			View viewDiv;
			tvLabel=(TextView) convertView.findViewById(R.id.label);
			tvSelected=(TextView) convertView.findViewById(R.id.numberCount);
			tvCanceled=(TextView) convertView.findViewById(R.id.canceled);
			viewDiv=convertView.findViewById(R.id.divider);
			// Tag for this row, read from the adapter's own list.
			NumberTag item=getItem(position);

			tvLabel.setText(item.label);
			// Visibility is set in both branches because recycled views keep earlier state.
			if(item.visible){
				tvSelected.setVisibility(View.VISIBLE);
			}
			else
				tvSelected.setVisibility(View.GONE);
			// Same for the selectable marker.
			if(item.selectable){
				tvCanceled.setVisibility(View.VISIBLE);
			}
			else
				tvCanceled.setVisibility(View.GONE);

			// selected state, over all colors.
			if(pages.containsKey(item.key)){
				// Saved type: selected drawables and label colour.
				tvCanceled.setBackgroundResource(R.drawable.pickn_numgrid_selected);
				tvSelected.setBackgroundResource(R.drawable.pickn_numgrid_selected);
				tvLabel.setTextColor(selectedColor);
			}
			else{
				// Unsaved type: normal drawables and colour, which overwrite anything left from
				// recycling.
				tvCanceled.setBackgroundResource(R.drawable.pickn_numgrid_normal);
				tvSelected.setBackgroundResource(R.drawable.pickn_numgrid_normal);
				tvLabel.setTextColor(normalColor);
			}
			
			// focused
			if(selectedPosition==position){
				// The focused row hides its divider, takes the highlight background and overrides
				// the label colour set above.
				viewDiv.setVisibility(View.GONE);
				convertView.setBackgroundColor(getResources().getColor(R.color.talvator_selected));
				tvLabel.setTextColor(selectedColor);
			}
			else{
				viewDiv.setVisibility(View.VISIBLE);
				// Other rows get a white background and keep their divider.
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}
		
	}
}
