/*
 * Stand-in for the app's server: the system service (online config, read by OnlineConfig).
 */
package standin.server;

import org.json.JSONObject;

import java.util.Map;

final class SystemEndpoints {

	private static final String[] SERVICES = {"advertise", "activity", "ct", "circle", "dream", "num",
			"professor", "qxc", "sec", "smartregular", "smartregular_2", "system", "user", "form", "share"};

	private SystemEndpoints() {
	}

	static void register(Dispatcher d, Store store, String baseUrl) {
		try {
			// Every service of a_uri_setting points at this server. Values that OnlineConfig parses
			// as JSON are kept as JSON text, the form its getters read.
			JSONObject uris = new JSONObject();
			for (String service : SERVICES) {
				uris.put(service, baseUrl);
			}
			store.config.put("a_uri_setting", uris.toString());
			store.config.put("a_show_zb", "0");
			store.config.put("a_pay_way", new JSONObject().put("wxPingpp", "1").put("zfbPingpp", "1")
					.put("ylPingpp", "0").put("wxWft", "0").toString());
			store.config.put("a_dsby", "1");
			store.config.put("diamond_android_switch", "no");
			store.config.put("a_zhibo", new JSONObject().put("normalOpenTime", "21:25:00")
					.put("restStartDate", "2025-01-27").put("restEndDate", "2025-02-04").toString());
			store.config.put("a_vip_baoyue", "1");
			// Empty: ApiEndpoints.getShareDownUrl then uses the share base, this server.
			store.config.put("a_share_url", "");
			store.config.put("a_gdt_pos", "{}");
			store.config.put("android_update_setting", "{}");
			store.config.put("android_version_setting", new JSONObject().put("minVersion", "1").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The whole answer is stored by the app as its config: state plus every config key.
		d.on("system/v7/config/all", request -> {
			JSONObject answer = Dispatcher.ok();
			for (Map.Entry<String, String> e : store.config.entrySet()) {
				answer.put(e.getKey(), e.getValue());
			}
			return answer;
		});

		// {key} → data is that key's value itself (the fetch tasks read "data" as the value).
		d.on("system/v7/config/one", request -> {
			String value = store.config.get(request.str("key"));
			if (value == null) {
				return Dispatcher.fail("0", "no such config: " + request.str("key"));
			}
			return Dispatcher.ok().put("data", value);
		});
	}
}
