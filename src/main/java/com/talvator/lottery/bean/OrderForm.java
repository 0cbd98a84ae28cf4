/*
 * Holds an order's header fields and its list of DigitPlan entries. toJsonArray turns only the
 * plans into a JSON array string, one object per plan. The header fields are not part of that
 * output.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderForm {
	public String userId;
    public String orderId;
    public String issue;
	public String amount;
    public String status;
	public String createTime;
	public String remark;
	public ArrayList<DigitPlan> items;

	/**
	 * Copies each plan's fields into a new object under fixed key names. Because org.json's put
	 * drops a key whose value is null, null plan fields are absent from that plan's object.
	 */
	public String toJsonArray() {
		JSONArray buyList = new JSONArray();
		try {
			for (DigitPlan plan : items) {
				JSONObject digital = new JSONObject();
				digital.put("type", plan.type);

				digital.put("qian", plan.qianNumbers);
				digital.put("qianZhu", plan.qianZhuNumbers);
				digital.put("qianZhong", plan.qianZhongNumbers);
				digital.put("bai", plan.baiNumbers);
				digital.put("baiZhu", plan.baiZhuNumbers);
				digital.put("baiZhong", plan.baiZhongNumbers);
				digital.put("shi", plan.shiNumbers);
				digital.put("shiZhu", plan.shiZhuNumbers);
				digital.put("shiZhong", plan.shiZhongNumbers);
				digital.put("ge", plan.geNumbers);
				digital.put("geZhu", plan.geZhuNumbers);
				digital.put("geZhong", plan.geZhongNumbers);

				digital.put("ren2", plan.ren2Raw);
				digital.put("ren3", plan.ren3Raw);

				digital.put("dingQian", plan.dingQianRaw);
				digital.put("dingBai", plan.dingBaiRaw);
				digital.put("dingShi", plan.dingShiRaw);
				digital.put("dingGe", plan.dingGeRaw);

				digital.put("shaQian", plan.shaQianRaw);
				digital.put("shaBai", plan.shaBaiRaw);
				digital.put("shaShi", plan.shaShiRaw);
				digital.put("shaGe", plan.shaGeRaw);

				digital.put("touWeiHe", plan.touWeiHeRaw);
				digital.put("zhongDuHe", plan.zhongDuHeRaw);

				digital.put("wenma", plan.wenmaRaw);
				digital.put("sishu", plan.sishuRaw);

				digital.put("touWeiHeZhu", plan.touWeiHeZhuRaw);
				digital.put("touWeiHeZhong", plan.touWeiHeZhongRaw);
				digital.put("zhongDuHeZhu", plan.zhongDuHeZhuRaw);
				digital.put("zhongDuHeZhong", plan.zhongDuHeZhongRaw);

				buyList.put(digital);
			}
		} catch (Exception e) {
			// Any exception ends the loop, but the plans converted before it stay in the array. A
			// null items list throws on the first iteration, so the result is "[]".
			e.printStackTrace();
		}
		return buyList.toString();
	}
}
