/*
 * Stand-in for the app's server: people — follows and fans (lists, search, follow, unfollow,
 * remarks) and each user's system messages. A follow sends the followed user a system message
 * whose msgType (28) opens their fans list.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class PeopleEndpoints {

	/** Rows per page of every list; "count" is the number of rows the app already shows. */
	static final int PAGE = 20;

	private PeopleEndpoints() {
	}

	static void register(Dispatcher d, Store store) {
		// {infoUpk, count, sortType}: the users infoUpk follows.
		d.on("user/v7/get/atts/list", request -> follows(store, request, request.str("infoUpk"), true, null));
		// {infoUpk, count, sortType}: the users who follow infoUpk.
		d.on("user/v7/get/fans/list", request -> follows(store, request, request.str("infoUpk"), false, null));
		// {toUpk, keyword, count}: the follows of toUpk whose name holds keyword.
		d.on("user/v7/query/atts/list", request -> follows(store, request, request.str("toUpk"), true, request.str("keyword")));
		// {toUpk, keyword, count, sortType}: the fans of toUpk whose name holds keyword.
		d.on("user/v7/query/fans/list", request -> follows(store, request, request.str("toUpk"), false, request.str("keyword")));

		// {toUpk, actionType}: 1 follows, 0 unfollows.
		d.on("user/v7/modify/atts", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.User to = store.users.get(request.str("toUpk"));
			if (to == null) {
				return Dispatcher.fail("0", "用户不存在");
			}
			Store.Follow existing = store.follow(user.upk, to.upk);
			if ("1".equals(request.str("actionType"))) {
				if (to == user) {
					return Dispatcher.fail("0", "不能关注自己");
				}
				if (existing == null) {
					Store.Follow f = new Store.Follow();
					f.fromUpk = user.upk;
					f.toUpk = to.upk;
					f.time = System.currentTimeMillis();
					store.follows.add(f);
					Store.Message m = new Store.Message();
					m.toUpk = to.upk;
					m.type = "system";
					m.title = "新粉丝";
					m.content = user.name + " 关注了你";
					m.time = f.time;
					m.msgType = "28";
					m.param = new JSONObject().put("upk", user.upk).toString();
					store.messages.add(m);
				}
			} else {
				store.follows.remove(existing);
			}
			return Dispatcher.ok().put("result", store.userJson(to));
		});

		// {toUpk, remark}: the caller's note on a user they follow.
		d.on("user/v7/set/att/remark", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Follow f = store.follow(user.upk, request.str("toUpk"));
			if (f == null) {
				return Dispatcher.fail("0", "尚未关注该用户");
			}
			f.remark = request.str("remark");
			return Dispatcher.ok();
		});

		// {time}: the caller's system messages older than time ("0": the newest), newest first;
		// those sent are marked read.
		d.on("user/v7/get/msg/system/list", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			long before = Long.parseLong(request.str("time").isEmpty() ? "0" : request.str("time"));
			List<Store.Message> mine = new ArrayList<>();
			// newest first; of messages sent in the same millisecond, the later one first
			for (int i = store.messages.size() - 1; i >= 0; i--) {
				Store.Message m = store.messages.get(i);
				if (m.toUpk.equals(user.upk) && "system".equals(m.type) && (before == 0 || m.time < before)) {
					mine.add(m);
				}
			}
			mine.sort(Comparator.comparingLong((Store.Message m) -> m.time).reversed());
			JSONArray data = new JSONArray();
			for (Store.Message m : mine.subList(0, Math.min(PAGE, mine.size()))) {
				m.read = true;
				JSONObject row = new JSONObject().put("title", m.title).put("content", m.content)
						.put("time", String.valueOf(m.time)).put("msgType", m.msgType == null ? "-2" : m.msgType);
				if (m.url != null) {
					row.put("url", m.url);
				}
				if (m.param != null) {
					row.put("param", new JSONObject(m.param));
				}
				data.put(row);
			}
			return Dispatcher.ok().put("data", data);
		});
	}

	/**
	 * A page of the follows (or fans) of upk, each user with rel ("1" when the caller follows them)
	 * and, on the caller's own follow list, the caller's remark. sortType "1" orders by follow
	 * time, newest first; otherwise by fans, most first.
	 */
	private static JSONObject follows(Store store, Dispatcher.Request request, String upk, boolean atte,
			String keyword) throws Exception {
		Store.User caller = request.user();
		if (request.namesUser() && caller == null) {
			return Dispatcher.badToken();
		}
		if (upk.isEmpty() || "0".equals(upk)) {
			return Dispatcher.fail("0", "请先登录");
		}
		List<Store.Follow> rows = new ArrayList<>();
		for (Store.Follow f : store.follows) {
			String other = atte ? f.toUpk : f.fromUpk;
			if ((atte ? f.fromUpk : f.toUpk).equals(upk) && store.users.containsKey(other)
					&& (keyword == null || store.users.get(other).name.contains(keyword))) {
				rows.add(f);
			}
		}
		if ("1".equals(request.str("sortType"))) {
			rows.sort(Comparator.comparingLong((Store.Follow f) -> f.time).reversed());
		} else {
			rows.sort(Comparator.comparingInt((Store.Follow f) -> -store.fansOf(atte ? f.toUpk : f.fromUpk)));
		}
		int from = Math.min(parseInt(request.str("count")), rows.size());
		JSONArray data = new JSONArray();
		for (Store.Follow f : rows.subList(from, Math.min(from + PAGE, rows.size()))) {
			Store.User other = store.users.get(atte ? f.toUpk : f.fromUpk);
			JSONObject json = store.userJson(other);
			json.remove("token");
			json.put("rel", caller != null && store.follow(caller.upk, other.upk) != null ? "1" : "0");
			if (atte && caller != null && caller.upk.equals(upk)) {
				json.put("remark", f.remark);
			}
			data.put(json);
		}
		return Dispatcher.ok().put("total", String.valueOf(rows.size())).put("data", data);
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
