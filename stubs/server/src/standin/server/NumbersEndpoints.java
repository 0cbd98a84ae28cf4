/*
 * Stand-in for the app's server: the number tools' endpoints (recommendations under the draw
 * table, statistics over the draws), computed from what the store holds.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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

		// {time} → data[]{id, title, summary, pubtime, time, htmlUrl}: the secretary's notices, one
		// per draw, newest first, 20 a page: the newest for time "0", else those older than time.
		d.on("sec/v7/get/list", request -> {
			long before = NumberEndpoints.parseTime(request.str("time"));
			List<Store.Draw> draws = new ArrayList<>(store.draws);
			draws.sort((a, b) -> Long.compare(b.time, a.time));
			JSONArray data = new JSONArray();
			for (Store.Draw draw : draws) {
				if ((before == 0 || draw.time < before) && data.length() < 20) {
					data.put(new JSONObject().put("id", draw.countryIssue)
							.put("title", "第" + draw.issue + "期开奖公告")
							.put("summary", "开奖号码 " + draw.num + "，和值 " + draw.sum)
							.put("pubtime", draw.pubtime).put("time", draw.time).put("htmlUrl", JSONObject.NULL));
				}
			}
			return Dispatcher.ok().put("data", data);
		});
	}
}
