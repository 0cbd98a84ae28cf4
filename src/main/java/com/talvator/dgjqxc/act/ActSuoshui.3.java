package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvator.common.utils.DbManager;
import com.talvator.lottery.bean.NumberFilterStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ActSuoshui extends BaseActvity {
    private int mode = 0;

	private AlertDialog bigSmallDialog;

	/**
	 * 注单的缓存
	 */
	HashMap<String, NumberFilterStrategy> beansByKey;

	/** 当前的注单 */
	public NumberFilterStrategy currentBet;

	/** 当前打开的弹出状态 */
	public BaseSuoshuiState actionPopup = null;

	/** 选中的标签文字颜色 */
    int colIndex;
	/** 普通的标签文字颜色 */
    int colorDefault;

    private DingTab dingPanel;

    private DaxiaoState daxiaoState;

    private DuishuState comboPopup;

    private ChongState chongState;

	/**
	 * 根据兄弟号条件判断号码是否符合
	 */
	private boolean matchesXiongdiRules(Integer ba, Integer ten, Integer indiv,
			Integer dec, NumberFilterStrategy bet) {
		
		// A value of 0 or a missing key means the rule is ignored; 1 requires a run of that length
		// and 2 forbids it. Any other value also leaves that length unchecked.
		int a2 = bet.conditions.containsKey("xiongdi2") ? bet.conditions.get("xiongdi2") : 0;
		int a3 = bet.conditions.containsKey("xiongdi3") ? bet.conditions.get("xiongdi3") : 0;
		int a4 = bet.conditions.containsKey("xiongdi4") ? bet.conditions.get("xiongdi4") : 0;
		
		// 要求为全部
		if (a2 + a3 + a4 == 0) {
			return true;
		}
		// 两连、三连、四连号
		boolean matchTen = false;
		boolean matchInv = false;
		boolean matchDec = false;
		// The four digits go into a set, so repeated digits collapse and position does not matter.
		// For example, 5,5,6,1 still counts as a run of two.
		HashSet<Integer> allSet = new HashSet<Integer>();
		allSet.add(ba);
		allSet.add(ten);
		allSet.add(indiv);
		allSet.add(dec);
		// matchTen marks any two adjacent digits, matchInv three and matchDec four. The blocks
		// below wrap around, so 9 is next to 0.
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
		// The runs wrap around, so 7,8,9,0 sets all three flags. 8,9,0,1 and 9,0,1,2 do the same.
		// By contrast, 1,2,3,5 sets only the two- and three-digit flags.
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

	private int[][] loadCodeTable() {
		// Every value in the four columns must parse as an integer, or Integer.valueOf throws.
		String tablename = getResources().getString(2131755776);
		ArrayList<Integer> mapping1 = new ArrayList<Integer>();
		ArrayList<Integer> mapping2 = new ArrayList<Integer>();
		ArrayList<Integer> mapping3 = new ArrayList<Integer>();
		ArrayList<Integer> mapping4 = new ArrayList<Integer>();

		Cursor cur = DbManager.getInstance().query(tablename);
		// A null cursor or an empty table leaves the lists empty, so every entry in the table
		// below becomes 0.
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					String ba = cur.getString(cur.getColumnIndex("one"));
					String ten = cur.getString(cur.getColumnIndex("two"));
					String ind = cur.getString(cur.getColumnIndex("three"));
					String dec = cur.getString(cur.getColumnIndex("four"));
					
					mapping1.add(Integer.valueOf(ba));
					mapping2.add(Integer.valueOf(ten));
					mapping3.add(Integer.valueOf(ind));
					mapping4.add(Integer.valueOf(dec));					
				} while (cur.moveToNext());
			}
			cur.close();
		}

		// 每个数字在各列中第一次出现的行号，没有则为行数
		int[][] code = new int[4][10];
		int len = mapping1.size();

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
		// For example, type "DING", kind 1 and mode 0 give the key "ADINGB1C0". beansByKey must be
		// created before the first call.
		String beankey = "A" + type + "B" + kind + "C" + mode;
		// ding is stored only when the bean is first made. Later calls with the same type, kind
		// and mode return the cached bean with its first ding, whatever ding they pass.
		if (!beansByKey.containsKey(beankey)) {
			NumberFilterStrategy bean = new NumberFilterStrategy();
			bean.type = type;
			bean.kind = kind;
			bean.mode = mode;
			bean.ding = ding;
			beansByKey.put(beankey, bean);
		}

		return beansByKey.get(beankey);
	}

	private void initTabs() {
		// All four popups anchor on the same view. dingPanel and chongState are built from the
		// same layout id.
		dingPanel = new DingTab(ActSuoshui.this,
				2131558851, 
				findViewById(2131363007));
		
		daxiaoState = new DaxiaoState(ActSuoshui.this,
				2131558853, findViewById(2131363007));
		
		
		comboPopup= new DuishuState(ActSuoshui.this,
				2131558852, findViewById(2131363007));
	
		
		chongState= new ChongState (ActSuoshui.this,
				2131558851, 
				findViewById(2131363007));
		
		//定
				findViewById(2131362067).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the tab whose popup is open closes it and leaves actionPopup
						// null. Tapping another tab closes the open popup first, so at most one
						// popup is shown.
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
							// setCompoundDrawables uses the bounds exactly as set, so the icon is
							// drawn at 2/3 of its intrinsic size. A 30x30 icon becomes 20x20;
							// integer division rounds down.
							image.setBounds(0, 0, image.getIntrinsicWidth()*2/3, image.getIntrinsicHeight()*2/3);
							Drawable image_down = getResources().getDrawable(2131231861);
							image_down.setBounds(0, 0, image_down.getIntrinsicWidth()*2/3, image_down.getIntrinsicHeight()*2/3);
							
							TextView tv = (TextView)findViewById(2131362068);
							
							TextView tv2 = (TextView)findViewById(2131362118);
							
							TextView tv3 = (TextView)findViewById(2131362094);
							
							TextView tv4 = (TextView)findViewById(2131362084);
							
							
							// Only the chosen tab gets the selected colour and the down icon; the
							// other three are reset.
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
				
				// Uses currentBet.type, so currentBet must already be set before initTabs runs.
				refreshTabHighlight();
	}

	private void applyFirstRadioState(RadioGroup bs1,
			HashMap<String, Integer> u, String k) {
		// A value of 1 checks the first button and 2 the second. Anything else, a missing key or a
		// null map clears the group. The group tag is kept equal to the checked button, so the
		// click listener from setupRadioGroup can spot a second tap.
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

	private void applySecondRadioState(RadioGroup bs,
			HashMap<String, Integer> u, String keyBSN) {
		// Same mapping as applyFirstRadioState: 1 selects the first button, 2 the second, anything
		// else clears.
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

	private void applyThirdRadioState(RadioGroup bs,
			HashMap<String, Integer> u, String keyBSN) {
		// Same mapping as applyFirstRadioState: 1 selects the first button, 2 the second, anything
		// else clears.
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

	private void applyFourthRadioState(RadioGroup bs, HashMap<String, Integer> u,
			String keyBSN) {
		// Same mapping as applyFirstRadioState: 1 selects the first button, 2 the second, anything
		// else clears.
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

	private void refreshTabHighlight() {
				TextView tv = (TextView)findViewById(2131362068);
				
				TextView tv2 = (TextView)findViewById(2131362118);
				
				TextView tv3 = (TextView)findViewById(2131362094);
				
				TextView tv4 = (TextView)findViewById(2131362084);
				
				
				// Every tab is first reset to the default colour and the plain icon. Only the tab
				// matching currentBet.type is marked after that.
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
					// An unknown or null type highlights the third tab's text, but it keeps the
					// plain icon.
					tv3.setTextColor(colIndex);
				}
				
		
			}

	private void applyFifthRadioState(RadioGroup bs2,
			HashMap<String, Integer> u, String keyBSN) {
		// Same mapping as applyFirstRadioState: 1 selects the first button, 2 the second, anything
		// else clears.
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
		
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button's tag holds its group, and the group's tag holds the button that is
				// checked now. A tap on that same button clears both, which is how a second tap
				// unchecks it.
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
		// Starts with no button remembered. The first tap therefore always checks the button
		// rather than clearing it.
		bs.setTag(null);

			bs1_1.setTag(bs);
			bs1_2.setTag(bs);
			bs1_1.setOnClickListener(l);
			bs1_2.setOnClickListener(l);
		
	}

}
