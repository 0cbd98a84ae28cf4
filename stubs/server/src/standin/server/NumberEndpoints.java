/*
 * Stand-in for the app's server: the home summary (qxc) and the draw numbers (num), computed from
 * the draws the store holds.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class NumberEndpoints {

	private NumberEndpoints() {
	}

	static void register(Dispatcher d, Store store) {
		// {secTime, numTime, ctTime, issue} → result {num: the newest draw changed after numTime, or
		// null; sec: the notice of the newest draw changed after secTime, or null; msgTips for a
		// logged-in user; ct: the strips standing at the newest draw published after ctTime (the app
		// keeps the strip list's pubtime as its ctTime); regularsummary: the coming issue's rules
		// while the app's (issue) are older, or null; actvity_time: when the newest activity came}.
		d.on("qxc/v7/get/summary", request -> {
			Store.User user = request.user();
			if (request.namesUser() && user == null) {
				return Dispatcher.badToken();
			}
			JSONObject result = new JSONObject();
			Store.Draw newest = store.newestDrawAfter(parseTime(request.str("numTime")), draw -> draw.time);
			result.put("num", newest == null ? JSONObject.NULL : newest.toJson());
			Store.Draw newestSec = store.newestDrawAfter(parseTime(request.str("secTime")), draw -> draw.time);
			result.put("sec", newestSec == null ? JSONObject.NULL : NumbersEndpoints.notice(newestSec));
			Store.Draw newestCt = store.newestDrawAfter(parseTime(request.str("ctTime")), draw -> draw.pubtime);
			result.put("ct", newestCt == null ? JSONObject.NULL : CtEndpoints.summary(store, newestCt));
			result.put("regularsummary", NumbersEndpoints.regularSummary(store, (int) parseTime(request.str("issue"))));
			long activityTime = 0;
			for (Store.Activity a : store.activities) {
				activityTime = Math.max(activityTime, a.time);
			}
			result.put("actvity_time", store.activities.isEmpty() ? JSONObject.NULL : String.valueOf(activityTime));
			if (user != null) {
				result.put("msgTips", store.msgTips(user));
			}
			return Dispatcher.ok().put("result", result);
		});

		// {time} → data: every draw changed after time, in issue order.
		d.on("num/v7/get/num", request -> {
			long after = parseTime(request.str("time"));
			JSONArray data = new JSONArray();
			for (Store.Draw draw : store.draws) {
				if (draw.time > after) {
					data.put(draw.toJson());
				}
			}
			return Dispatcher.ok().put("data", data);
		});
	}

	/** The app sends "0" (or nothing) when it holds no rows yet. */
	static long parseTime(String time) {
		try {
			return Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
