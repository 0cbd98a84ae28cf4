/*
 * Reports device sync status from one JSON object stored under "device_sync_info". Both checks
 * parse that object and succeed only when is_synced is "1"; missing or malformed data yields
 * false.
 */
package com.talvator.lottery.biz;

import com.talvator.common.utils.SystemPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用来维持设备是否同步成功的类
 *
 */
public class DeviceSyncPreferences {

	private static final String keyIsSynced = "is_synced";
	private static final String keyDeviceId = "deviceId";
	private static final String keyDeviceToken = "deviceToken";

	public static boolean isDeviceSynced() {
		String strInfo = SystemPrefs.getSystemString("device_sync_info", "{}");
		boolean result = false;
		try {
			JSONObject jo = new JSONObject(strInfo);
			// isNull is true both for a missing key and for a JSON null, so either case leaves the
			// result false.
			if (!jo.isNull(keyIsSynced)) {
				if ("1".equals(jo.getString(keyIsSynced))) {
					result = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean isDeviceSyncedWithToken(String token) {
		String strInfo = SystemPrefs.getSystemString("device_sync_info", "{}");
		boolean result = false;
		try {
			JSONObject jo = new JSONObject(strInfo);
			// Additionally requires the stored deviceToken to equal the given token; any mismatch
			// returns false.
			if (!jo.isNull(keyIsSynced) && !jo.isNull(keyDeviceToken)) {
				if ("1".equals(jo.getString(keyIsSynced))
						&& jo.getString(keyDeviceToken).equals(token)) {
					result = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
