package com.talvator.lottery.biz;

import android.content.Context;
import android.content.Intent;

import com.talvator.dgjqxc.act.ActBeVip;
import com.talvator.dgjqxc.act.ActChangtiaoTJ;
import com.talvator.dgjqxc.act.ActDashiListForNotify;
import com.talvator.dgjqxc.act.ActDashibaoshi;
import com.talvator.dgjqxc.act.ActJifenminxi;
import com.talvator.dgjqxc.act.ActViewUserZhouYueBang;
import com.talvator.dgjqxc.act.ActZixuangui;

import java.util.HashMap;

public class DeepLinkRouter {
	public static Intent parseDeepLink(Context context, String link){
		String prefix = "js-dgjqxc://go?";
		int defindex = link.indexOf(prefix);
		int start = defindex + prefix.length();
		int end = link.length();
		String qs = link.substring(start, end);

		String[] paramArray = qs.split("&");

		HashMap<String, String> paramMap = new HashMap<String, String>();
		for(String param : paramArray){
			// "a=b=c" splits into three parts and only "b" is kept as the value.
			String[] a = param.split("=");
			if(a.length >= 2){
				// Keys with a value are lowercased, so "weekMonthListId" and "weekmonthlistid"
				// both match the lookups below. A bare key keeps its case and maps to "".
				paramMap.put(a[0].toLowerCase(), a[1]);
			}else if(a.length == 1){
				paramMap.put(a[0], "");
			}
		}

		String type = paramMap.get("type");
		String value = paramMap.get("value");

		// Types 1 to 3 build nothing and fall through to the null return, like a missing or
		// unknown type.
		if("1".equals(type)){

		}else if("2".equals(type)){

		}else if("3".equals(type)){

		}else if("4".equals(type)){
			Intent intent = new Intent();
			intent.setClass(context, ActBeVip.class);
			intent.putExtra("targetLevel", value);
			return intent;
		}else if("5".equals(type)){
			Intent intent = new Intent();
			intent.setClass(context, ActJifenminxi.class);
			return intent;
		}else if("6".equals(type)){
			Intent intent = new Intent();
			intent.setClass(context, ActChangtiaoTJ.class);
			return intent;
		}else if("7".equals(type)){
			Intent intent = new Intent();
			intent.setClass(context, ActZixuangui.class);
			return intent;
		}else if("8".equals(type)){
			Intent intent2 = new Intent();
			intent2.setClass(context, ActViewUserZhouYueBang.class);
			// Lookups use the lowercased keys; an absent parameter puts a null extra.
			intent2.putExtra("upk", paramMap.get("upk"));
			intent2.putExtra("title", paramMap.get("dueno"));
			intent2.putExtra("weekMonthListId", paramMap.get("weekmonthlistid"));
			return intent2;

		}else if("9".equals(type)){
			Intent intent = new Intent();
			intent.setClass(context, ActDashibaoshi.class);
			return intent;
		}else if("10".equals(type)){
			Intent intent2 = new Intent();
			intent2.setClass(context, ActDashiListForNotify.class);
			return intent2;
		}

		// Null means no screen matched, so callers must check before starting an activity.
		return null;

	}
}
