package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;
import com.talvator.lottery.biz.suoshui.NumberPickPanel;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Editor screen for one number-filter strategy. It shows the per-filter dialogs and, on save,
 * writes currentBet into the stored strategy array at position mode.
 */
public class ActSuoshui extends BaseActvity {

	protected LayoutInflater inflater;
	private TextView titleView;
	// 缩水相关
	NumberPickPanel suoshuiService;
	HashMap<String, NumberFilterStrategy> beansByKey;
	int bgUnselected;
	int bgSelected;

	// 风格色块
	int colorDefault;
	int colorSelected;
	int colIndex;
	int colorMuted;
	int colorHighlight;

	public NumberFilterStrategy currentBet;
	private AlertDialog duplicateDialog; // 重号
	private AlertDialog jiouDialog; // 奇偶
	private AlertDialog bigSmallDialog; // 大小
	private AlertDialog brotherDialog; // 兄弟
	private AlertDialog dialogFive; // 对数
	// 当前策略在已保存策略列表中的位置
	private int mode = 0;
    /**
     * 辅助模式窗口
     */
    public ActionPopup actionPopup = null;

    public PanelSwitcher controller = null;

    View chongPanel = null;
    View jiouPanel = null;
    View daxiaoPanel = null;
    View brotherView = null;
    View duishuPanel = null;

    private int[][] numbers_set = null; // 号码池

	protected void showSizeDialog() {
		// 现玩法不显示此框
		if("XIAN".equals(currentBet.type)) return;
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		bigSmallDialog = dialog;
        daxiaoPanel = inflater.inflate(R.layout.sx_sh_dialog_size, null);
		// 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	// subtype2 is a 4-bit position mask: 8 shows the qian row, 4 bai, 2 shi and 1 ge. For
        	// example 5 (4|1) shows bai and ge and hides qian and shi; the default 15 shows all
        	// four.
        	if((currentBet.subtype2&8)>0)daxiaoPanel.findViewById(R.id.qian).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.qian).setVisibility(View.GONE);
        	if((currentBet.subtype2&4)>0)daxiaoPanel.findViewById(R.id.bai).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.bai).setVisibility(View.GONE);
        	if((currentBet.subtype2&2)>0)daxiaoPanel.findViewById(R.id.shi).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.shi).setVisibility(View.GONE);
        	if((currentBet.subtype2&1)>0)daxiaoPanel.findViewById(R.id.ge).setVisibility(View.VISIBLE);else daxiaoPanel.findViewById(R.id.ge).setVisibility(View.GONE);
        }
        // HE ignores subtype2 and shows every row.
        if("HE".equals(currentBet.type)){
        	daxiaoPanel.findViewById(R.id.qian).setVisibility(View.VISIBLE);
        	daxiaoPanel.findViewById(R.id.bai).setVisibility(View.VISIBLE);
        	daxiaoPanel.findViewById(R.id.shi).setVisibility(View.VISIBLE);
        	daxiaoPanel.findViewById(R.id.ge).setVisibility(View.VISIBLE);
        }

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
        ok.setOnClickListener(daxiaoOkListener);
        reset.setOnClickListener(daxiaoResetListener);
        // Touches outside the dialog don't dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // show() must come first. AlertDialog installs its own layout when it is first shown, so
        // the width and the panel are applied to the window afterwards. setContentView then
        // replaces the AlertDialog layout with daxiaoPanel.
        dialog.show();

        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is element 0 of DeviceUtils.getScreenSize.
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);
        window.setContentView(daxiaoPanel);
        
	}

	/**
	 * Unlike the size and odd-even dialogs, there is no XIAN early return; XIAN gets the same
	 * subtype1 rule as DING and DAO.
	 */
	protected void showPairDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialogFive = dialog;
        duishuPanel = inflater.inflate(R.layout.sx_sh_dialog_pair_five, null);


        // 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	// subtype1 is the count that buildStatsMap labels 四/三/二 for 4/3/2. The wang row only
        	// appears for 4.
        	if(currentBet.subtype1>3)duishuPanel.findViewById(R.id.wang).setVisibility(View.VISIBLE);else duishuPanel.findViewById(R.id.wang).setVisibility(View.GONE);
        }
        if("XIAN".equals(currentBet.type)){
        	if(currentBet.subtype1>3)duishuPanel.findViewById(R.id.wang).setVisibility(View.VISIBLE);else duishuPanel.findViewById(R.id.wang).setVisibility(View.GONE);	
        }
        // HE always shows the wang row. Any other type leaves the layout's own visibility.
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
        ok.setOnClickListener(duishuOkListener);
        reset.setOnClickListener(duishuResetListener);
        dialog.setCanceledOnTouchOutside(false);
        // This uses the same show-then-configure order as showSizeDialog.
        dialog.show();

        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);
        
        window.setContentView(duishuPanel);
	}

    /**
     * XIAN is skipped here, as in the size dialog.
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
        ok.setOnClickListener(jiouOkListener);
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

	protected void showDuplicateDialog() {

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		duplicateDialog = dialog;
        chongPanel = inflater.inflate(R.layout.sx_sh_dialog_chong, null);

		// 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"XIAN".equals(currentBet.type)||"DAO".equals(currentBet.type)){
        	// sichong and shuangshuangchong need subtype1 of 4, and sanchong needs at least 3. For
        	// example, subtype1 3 shows sanchong but hides the other two. The shuangchong row is
        	// not touched for these types and keeps its layout visibility.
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


        // These keys must match the ones buildStatsMap reads from chongshuFilter.
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.shuangchong_group),currentBet.chongshuFilter, "shuangchong");
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.shuangshuangchong_group),currentBet.chongshuFilter, "shuangshuangchong");
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.sanchong_group),currentBet.chongshuFilter, "sanchong");
        applyFirstRadioState((RadioGroup) chongPanel.findViewById(R.id.sichong_goup),currentBet.chongshuFilter, "sichong");

        Button ok = (Button)chongPanel.findViewById(R.id.ok);
        Button reset = (Button)chongPanel.findViewById(R.id.reset);
        ok.setOnClickListener(chongOkListener);
        reset.setOnClickListener(chongResetListener);
        dialog.setCanceledOnTouchOutside(false);
        // This uses the same show-then-configure order as showSizeDialog.
        dialog.show();
        
        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);

        window.setContentView(chongPanel);
	}

	protected void showBrotherDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        brotherDialog = dialog;
        brotherView = inflater.inflate(R.layout.sx_sh_dialog_brother, null);

        // 根据常规性隐藏或显示
        if("DING".equals(currentBet.type)||"DAO".equals(currentBet.type)||"XIAN".equals(currentBet.type)){
        	// xiongdi4 needs subtype1 of 4 and xiongdi3 at least 3. The xiongdi2 row is never
        	// hidden here.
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
        ok.setOnClickListener(xiongdiOkListener);
        reset.setOnClickListener(xiongdiResetListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // 设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(params);
        
        window.setContentView(brotherView);

	}

    protected void openHelpPage() {
        // 注意url携带用户身份信息
        Intent intent = new Intent();
        intent.setClass(this, ActWebView.class);
        intent.putExtra("title", getString(R.string.buying_guide));
        // The guide URL carries the current user id as the upk query parameter.
        intent.putExtra("url", getString(R.string.url_guide_suoshui)+"?upk="+UserSession.getUserId());
        intent.putExtra("back", getString(R.string.back));
        startActivity(intent);
    }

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
		colIndex = getResources().getColor(R.color.sx_cl_index);
		colorMuted = getResources().getColor(R.color.qp_fc_muted);
		colorHighlight = getResources().getColor(R.color.qp_bc_hightlight2);
		bgUnselected = getResources().getColor(R.color.qp_panel_bg_color);
		bgSelected = getResources().getColor(R.color.qp_bc_hightlight);
		beansByKey = new HashMap<String, NumberFilterStrategy>();

		// This is the index of the strategy in the saved JSON array; the save handler overwrites
		// that slot.
		mode = getIntent().getIntExtra("index", 0);

		String currentBetJsonStr = getIntent().getStringExtra("SuoshuiStrategyBean");
		if(!TextUtils.isEmpty(currentBetJsonStr)){
			currentBet =NumberFilterStrategy.fromJson(currentBetJsonStr);

        }else{
            currentBet = new NumberFilterStrategy();
            // Default when no strategy is passed: a four-position DING with subtype2 15 (8|4|2|1),
            // so every position is enabled.
            currentBet.type = "DING";
            currentBet.subtype1 = 4;
            currentBet.description="四定";
            currentBet.subtype2 =15;
        }
        // The key format is A<type>B<subtype1>C<subtype2>, for example "ADINGB4C15" for the
        // default.
        beansByKey.put("A"+currentBet.type+"B"+currentBet.subtype1+"C"+currentBet.subtype2, currentBet);

        // 重置
        View buttonReset = this.findViewById(R.id.btnReset);
        buttonReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The strategy is cleared before message 71 is posted, so the handler sees the
                // reset state.
                currentBet.reset();
                handler.sendEmptyMessage(71);
            }
        });

        // 保存
        View buttonSave = this.findViewById(R.id.btnSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                // A strategy with no items is refused before anything is written.
                if(currentBet.itemCount==0){
                    ToastUtil.showToastResId(ActSuoshui.this,R.string.str_num_is_null);
                    return;
                }
               // This runs before toJson, so whatever it sets on currentBet becomes part of the
               // saved entry.
               calculateWinners(currentBet, true);
                String pack = AppPreferences.getSuoshuiStrategy();
                JSONArray packarray = null;
                try {
                    packarray = new JSONArray(pack);
                    // JSONArray.put(index, value) replaces the entry at mode. If mode is past the
                    // end, the gap is filled with nulls: a 2-entry array saved with mode 4 gets
                    // nulls at 2 and 3. A negative mode throws JSONException.
                    packarray.put(mode, currentBet.toJson());
                    AppPreferences.saveSuoshuiStrategy(packarray.toString());
                    setResult(RESULT_OK);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                buildStatsMap(currentBet);
                finish();
            }
        });

        // 选号面板
        controller = new PanelSwitcher((ViewGroup) findViewById(R.id.lay_entry));
		initTabs();
        numbers_set = this.loadCodeTable();
        controller.updateGrid();
        controller.switchPanel(currentBet);

        // This replaces the sh_text title set above with the strategy's own description, after the
        // panel has switched to it.
        titleView.setText(currentBet.description);
        refreshTabHighlight();
	}

    // 处理按键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the popup is showing only closes the popup. super is skipped, so the
            // activity stays open.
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
        WebUtils.markClick(this, "suoshui-ActSuoshui");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        WebUtils.markLoad(this, "suoshui-ActSuoshui");
	}
	
	/**
	 * HE records get no "type" entry. XIAN with a subtype1 other than 2, 3 or 4 gets an empty one.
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
				// The subType code has one letter per number set: the letter when the set is
				// non-null and non-empty, otherwise X. With only sets 1 and 3 filled it is "AXCX".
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
			// The array is indexed by the stored filter value, so each chongshuFilter entry must
			// be 0 (不过滤), 1 (包含) or 2 (排除). Any other value throws ArrayIndexOutOfBoundsException,
			// and a null value throws on unboxing.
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
     * This builds record.selectedNumbers. For DING it writes four comma-separated fields, pairing
     * bits 8, 4, 2 and 1 with numberSet1 to numberSet4. Each field holds digits 0-9 in ascending
     * order, "?" when the bit is set but the set holds none, or "X" when the bit is off. Example:
     * subtype2 10 (8|2), numberSet1 {3,1} and an empty numberSet3 give "13, X, ?, X". Values
     * outside 0-9 never appear.
     */
    public void buildStrategyLabel(NumberFilterStrategy record){
        record.selectedNumbers = "";
        if("DING".equals(record.type)==true){
            // The DING branch calls size() on all four sets, so none may be null here. If all four
            // are empty, the label stays empty.
            int hashCount = 0;
            hashCount += (record.numberSet1.size()>0)?1:0;
            hashCount += (record.numberSet2.size()>0)?1:0;
            hashCount += (record.numberSet3.size()>0)?1:0;
            hashCount += (record.numberSet4.size()>0)?1:0;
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
        // Unlike DING, an empty numberSet1 gives an empty label, not "?".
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
            
            // Values are appended in list order with no separator, so [1, 2, 3] gives "123" and
            // duplicates repeat.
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

}
