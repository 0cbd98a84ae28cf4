/*
 * Exposes four online string parameters through static getters. Each getter calls load on first
 * use. load copies the dream, geren, tj and quan keys from the JSON returned by
 * OnlineConfig.getGdtPos, with "" for any missing key. loaded is set only after all four are read,
 * so an exception leaves it false and the next getter retries.
 */
package com.talvator.lottery.bean;

import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.biz.OnlineConfig;

import org.json.JSONObject;

/**
 * 在线参数，首次读取时加载并缓存为全局
 */
public class AppConfig {
	private static boolean loaded = false;
	private static String dream = "";
	private static String geren = "";
	private static String tj = "";
	private static String quan = "";
	private static String DREAM_KEY = "dream";
	private static String GEREN_KEY = "geren";
	private static String TJ_KEY = "tj";
	private static String QUAN_KEY = "quan";

	public static String getQuan() {
		if (!loaded) {
			load();
		}
		return quan;
	}

	public static String getDream() {
		if (!loaded) {
			load();
		}
		return dream;
	}
	public static String getGeren() {
		if (!loaded) {
			load();
		}
		return geren;
	}
	public static String getTj() {
		if (!loaded) {
			load();
		}
		return tj;
	}

	/**
	 * Can also be called directly to re-read all four values, which overwrites the cached ones.
	 */
	public static void load(){
		JSONObject js = OnlineConfig.getGdtPos();

		try {
			dream = JsonUtil.getStringOrDefault(js, DREAM_KEY, "");
			geren = JsonUtil.getStringOrDefault(js, GEREN_KEY, "");
			tj = JsonUtil.getStringOrDefault(js, TJ_KEY, "");
			quan = JsonUtil.getStringOrDefault(js, QUAN_KEY, "");
			loaded = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
