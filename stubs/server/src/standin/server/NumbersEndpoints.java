/*
 * Stand-in for the app's server: the number tools' endpoints (recommendations under the draw
 * table, statistics over the draws), computed from what the store holds.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class NumbersEndpoints {

	private NumbersEndpoints() {
	}

	static void register(Dispatcher d, Store store) {
		// → data[]{id, action, desc, url}: the recommendations the store holds.
		d.on("num/v7/get/recommand/info", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			JSONArray data = new JSONArray();
			synchronized (store) {
				for (Store.Recommend r : store.recommends) {
					data.put(new JSONObject().put("id", r.id).put("action", r.action).put("desc", r.desc).put("url", r.url));
				}
			}
			return Dispatcher.ok().put("data", data);
		});

		// {id} → counts one opening of that recommendation.
		d.on("num/v7/set/num/recommand/info/statics", request -> {
			synchronized (store) {
				for (Store.Recommend r : store.recommends) {
					if (r.id.equals(request.str("id"))) {
						r.clicks++;
						return Dispatcher.ok();
					}
				}
			}
			return Dispatcher.fail("0", "没有这条推荐");
		});
	}
}
