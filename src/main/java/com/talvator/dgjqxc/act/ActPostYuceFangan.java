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

/**
 * Activity with the pick dialogs for each digit position. A position has a full set, a main-pick
 * (主攻) set drawn from it, and a key set (重点) drawn from the main picks. Dialogs edit a cloned copy
 * and write it back only on confirm. The clear button is the exception: it empties the plan's sets
 * at once.
 */
public class ActPostYuceFangan extends BaseActvity {

	ListView listView;
	HashMap<String,DigitPlan> pages;
	PlanItemAdapter adapter;
	/**
	 * Each field holds the most recent dialog of one kind. The confirm handler closes its dialog
	 * through this field, not through a captured reference.
	 */
	AlertDialog confirmDialog, countLimitDialog,deleteDialog,clearDialog,resetDialog,deleteDialog2,fourthPickDialog,eighthPickDialog;

	private DigitPlan currentPlan = null;

	/**
	 * Shared click handler for the main-pick slots. It reads three tags set when a slot is filled.
	 * The default tag is the position's full set, tag_list_data is the dialog's working copy, and
	 * tag_adapter is the digit. A pick must leave at least one digit of the full set unpicked.
	 * With six digits available, a sixth pick is refused and the copy stays unchanged. Deselecting
	 * is always allowed.
	 */
	private View.OnClickListener mainPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView tv_digit = (TextView)view;
			HashSet<Integer> allSet = (HashSet<Integer>)view.getTag();
			HashSet<Integer> gezhuSet = (HashSet<Integer>)view.getTag(R.id.tag_list_data);
			Integer digit = (Integer)view.getTag(R.id.tag_adapter);
			// A slot without a digit tag changes nothing.
			if(digit != null){
				if(gezhuSet.contains(digit)){
					tv_digit.setTextColor(getResources().getColor(2131100557));
					tv_digit.setBackgroundResource(2131231092);
					gezhuSet.remove(digit);
				}else{
//					不能把全部号码都选为主攻
					if((gezhuSet.size()+1)>=(allSet.size()))
					{
						// Returns before any style or set change, so the refused slot keeps its
						// unselected look.
						showPickLimitTip();
						return;
					}else {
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
		clearDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		clearDialog.show();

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

		// Dialog edits go to this clone. plan.geZhuSet is overwritten only on confirm, so closing
		// the dialog another way leaves it as it was.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.geZhuSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		// Every slot is reset before filling. INVISIBLE rather than GONE keeps the empty slots'
		// space, so the filled digits stay in fixed positions.
		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		// Slots are filled in ascending digit order, one per digit in geSet. Only the first six
		// fit. With geSet {0,2,5,6,7,8,9}, the slots show 0,2,5,6,7,8 and 9 is not offered.
		for (int i = 0; i <= 9; i++) {
			if (plan.geSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
				tempRedBall.setOnClickListener(mainPickListener);
				tempRedBall.setTag(R.id.tag_list_data, gezhuTemp);
				tempRedBall.setTag(R.id.tag_adapter, i);
				tempRedBall.setTag(plan.geSet);
				// The initial highlight follows the plan's saved picks, which match the clone at
				// this point.
				if (plan.geZhuSet.contains(i)) {
					tempRedBall.setTextColor(getResources().getColor(2131100564));
					tempRedBall.setBackgroundResource(2131231093);
				} else {
					tempRedBall.setTextColor(getResources().getColor(2131100557));
					tempRedBall.setBackgroundResource(2131231092);
				}

				index++;
				if (index >= 6)
					break;
			}
		}

		tv_qiuming.setText("个位：选择主攻");

		btn_qingkong.setTag(2131363629, gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter, tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data, plan);
		// Clearing resets the working copy and also empties the plan's main and key sets directly,
		// without waiting for confirm. The key set goes too, because keys must stay a subset of
		// the main picks.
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

		btn_queding.setTag(R.id.tag_list_data, plan);
		btn_queding.setTag(R.id.tag_adapter, gezhuTemp);
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = ((DigitPlan) v.getTag(R.id.tag_list_data));
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);

				// The set is replaced, not merged, so digits deselected in the dialog are dropped.
				plan.geZhuSet.clear();
				plan.geZhuSet.addAll(gezhuTemp);

//				移除不在主攻中的重点
				for(int i =0;i<=9;i++) {
					// Keeps the key set a subset of the new main set. Main {1,4} changed to {4}
					// with keys {1,4} leaves keys {4}. remove(i) boxes the int and removes by
					// value, since a Set has no index removal.
					if(plan.geZhongSet.contains(i)) {
						if(!plan.geZhuSet.contains(i)){
							plan.geZhongSet.remove(i);
						}
					}

				}

				showDetail(plan);

				clearDialog.cancel();
			}
		});

		// Width and content are applied after show(), once the window exists. The view goes in
		// through setContentView rather than the builder, replacing the dialog's default content.
		Window window = clearDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = DeviceUtils.getScreenSize(ActPostYuceFangan.this)[0];
		window.setAttributes(lp);

		window.setContentView(dialogView);
	}

	/**
	 * <p>Description: 千位重点选择</p>
	 */
	private void showSecondPickDialog(DigitPlan plan) {
		// Key-pick dialog for 千位. It offers only digits already in qianZhuSet, so key digits
		// always come from the main picks. It uses the same layout with one view hidden and five
		// slots.
		resetDialog = new AlertDialog.Builder(ActPostYuceFangan.this).create();
		View dialogView = LayoutInflater.from(ActPostYuceFangan.this).inflate(2131558665, null);
		resetDialog.show();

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

		final HashSet<Integer> gezhuTemp = (HashSet)plan.qianZhongSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		// Up to five main digits are offered. Any further digits in qianZhuSet get no slot.
		for (int i = 0; i <= 9; i++) {
			if (plan.qianZhuSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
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
				if (index >= tvLailQiuList.size())
					break;
			}
		}

		tv_qiuming.setText("千位：选择重点");

		btn_qingkong.setTag(2131363629,gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter,tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data,plan);
		// Clearing empties only the key set and keeps the main picks.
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
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				// No pruning is needed here. The copy starts from qianZhongSet and only gains
				// digits shown from qianZhuSet.
				plan.qianZhongSet.clear();
				plan.qianZhongSet.addAll(gezhuTemp);
				showDetail(plan);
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
	 * Same tag layout as mainPickListener, but the default tag is the main set. Keys must
	 * therefore stay fewer than the main picks. Main {1,4,6} allows at most two keys, and a third
	 * is refused with a tip.
	 */
	private View.OnClickListener keyPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView tv_digit = (TextView)view;
			HashSet<Integer> allSet = (HashSet<Integer>)view.getTag();
			HashSet<Integer> gezhuSet = (HashSet<Integer>)view.getTag(R.id.tag_list_data);
			Integer digit = (Integer)view.getTag(R.id.tag_adapter);
			if(digit != null){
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
		// Main-pick dialog for 千位. It follows the 个位 dialog with the qian sets: full set qianSet,
		// picks qianZhuSet, keys qianZhongSet.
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

		// Working copy, written to qianZhuSet only on confirm.
		final HashSet<Integer> gezhuTemp = (HashSet)plan.qianZhuSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}
		int index = 0;
		for (int i = 0; i <= 9; i++) {
			// Only the first six digits of qianSet, in ascending order, get a slot.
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
				if (index >= 6)
					break;
			}
		}

		tv_qiuming.setText("千位：选择主攻");

		btn_qingkong.setTag(2131363629, gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter, tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data, plan);
		// Empties the plan's 千位 main and key sets immediately, along with the working copy.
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
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				// Replaces the main picks, then prunes keys that are no longer main picks.
				plan.qianZhuSet.clear();
				plan.qianZhuSet.addAll(gezhuTemp);

//				移除不在主攻中的重点
				for(int i =0;i<=9;i++) {
					if(plan.qianZhongSet.contains(i)) {
						if(!plan.qianZhuSet.contains(i)){
							plan.qianZhongSet.remove(i);
						}
					}

				}

				showDetail(plan);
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
		// Key-pick dialog for 十位. It offers only digits in shiZhuSet, in five slots, like the 千位
		// key dialog.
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

		final HashSet<Integer> gezhuTemp = (HashSet)plan.shiZhongSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		for (int i = 0; i <= 9; i++) {
			if (plan.shiZhuSet.contains(i)) {
				final TextView tempRedBall = tvLailQiuList.get(index);
				tempRedBall.setVisibility(View.VISIBLE);
				tempRedBall.setText(i + "");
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
				if (index >= tvLailQiuList.size())
					break;
			}
		}

		tv_qiuming.setText("十位：选择重点");

		btn_qingkong.setTag(2131363629,gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter,tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data,plan);
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				// Only the key set is cleared. shiZhuSet is kept.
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
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				// The copy starts from shiZhongSet and only gains digits from shiZhuSet, so no
				// pruning is needed.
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
		// Main-pick dialog for 十位, using shiSet, shiZhuSet and shiZhongSet like the other
		// main-pick dialogs.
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

		final HashSet<Integer> gezhuTemp = (HashSet)plan.shiZhuSet.clone();

		Button btn_qingkong = (Button) dialogView.findViewById(R.id.btn_qingkong);
		Button btn_queding = (Button) dialogView.findViewById(R.id.btn_queding);

		for (int i = 0; i < tvLailQiuList.size(); i++) {
			tvLailQiuList.get(i).setOnClickListener(null);
			tvLailQiuList.get(i).setText("");
			tvLailQiuList.get(i).setTextColor(getResources().getColor(2131100557));
			tvLailQiuList.get(i).setBackgroundResource(2131231092);
			tvLailQiuList.get(i).setVisibility(View.INVISIBLE);
		}

		int index = 0;
		for (int i = 0; i <= 9; i++) {
			// Only the first six digits of shiSet, in ascending order, get a slot.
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
				if (index >= 6)
					break;
			}
		}
		tv_qiuming.setText("十位：选择主攻");

		btn_qingkong.setTag(2131363629, gezhuTemp);
		btn_qingkong.setTag(R.id.tag_adapter, tvLailQiuList);
		btn_qingkong.setTag(R.id.tag_list_data, plan);
		btn_qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HashSet) v.getTag(2131363629)).clear();
				List<TextView> tvLailQiuList = (List<TextView>) v.getTag(R.id.tag_adapter);
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				// Empties the plan's 十位 key and main sets immediately, before any confirm.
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
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_list_data);
				HashSet<Integer> gezhuTemp = (HashSet) v.getTag(R.id.tag_adapter);
				plan.shiZhuSet.clear();
				plan.shiZhuSet.addAll(gezhuTemp);

//				移除不在主攻中的重点
				for(int i =0;i<=9;i++) {
					// Drops keys that are no longer among the confirmed main picks, keeping keys a
					// subset of main picks.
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
	 * Shown when a key pick would make the key set as large as the main set.
	 */
	private void showSecondPickLimitTip() {
		ToastUtil.showToastResId(this,2131756146);
	}

	/**
	 * Shown when a main pick would leave no digit of the full set unpicked.
	 */
	private void showPickLimitTip() {
		ToastUtil.showToastResId(this,2131756148);
	}
}
