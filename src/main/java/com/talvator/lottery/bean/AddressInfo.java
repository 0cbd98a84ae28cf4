/*
 * Holds one address entry (id, name, phone, address) parsed from JSON. A missing key becomes an
 * empty string, and parse can be called again to overwrite an instance.
 */
package com.talvator.lottery.bean;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONObject;

public class AddressInfo {
	 public String name;
	 public String phone;
	 public String address;
	 public String id;
	 
	 
	 public AddressInfo(){}
	 public void parse(JSONObject json){
		 try{
			id = JsonUtil.getStringOrDefault(json, "id", "");
			name = JsonUtil.getStringOrDefault(json, "name", "");
			phone = JsonUtil.getStringOrDefault(json, "phone", "");
			address = JsonUtil.getStringOrDefault(json, "address", "");
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 public AddressInfo(JSONObject json){
		 parse(json);
	 }
}
