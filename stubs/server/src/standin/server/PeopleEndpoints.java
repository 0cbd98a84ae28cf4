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
		registerRankings(d, store);
		registerLists(d, store);
		registerBlacklist(d, store);
		registerUserPage(d, store);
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
					Standing.award(store, user.upk, Standing.FOLLOW, "关注");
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
			return Dispatcher.ok().put("result", CircleEndpoints.author(store, to.upk));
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

		// {keyword, count}: users whose name holds keyword, in order of registration, with rel.
		d.on("user/v7/search", request -> {
			Store.User caller = request.user();
			if (request.namesUser() && caller == null) {
				return Dispatcher.badToken();
			}
			List<Store.User> found = new ArrayList<>();
			for (Store.User u : store.users.values()) {
				if (u.name.contains(request.str("keyword"))) {
					found.add(u);
				}
			}
			int from = Math.min(parseInt(request.str("count")), found.size());
			JSONArray data = new JSONArray();
			for (Store.User u : found.subList(from, Math.min(from + PAGE, found.size()))) {
				JSONObject json = store.userJson(u);
				json.remove("token");
				data.put(json.put("rel", caller != null && store.follow(caller.upk, u.upk) != null ? "1" : "0"));
			}
			return Dispatcher.ok().put("total", String.valueOf(found.size())).put("data", data);
		});

		// {count}: the caller's VIP score (the sum of its changes) and a page of the changes, newest first.
		d.on("user/v7/get/vip/score/history", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int total = 0;
			List<Store.ScoreEntry> mine = new ArrayList<>();
			for (int i = store.vipScores.size() - 1; i >= 0; i--) {
				Store.ScoreEntry e = store.vipScores.get(i);
				if (e.upk.equals(user.upk)) {
					total += e.score;
					mine.add(e);
				}
			}
			int from = Math.min(parseInt(request.str("count")), mine.size());
			JSONArray data = new JSONArray();
			for (Store.ScoreEntry e : mine.subList(from, Math.min(from + PAGE, mine.size()))) {
				data.put(new JSONObject().put("desc", e.desc).put("score", (e.score > 0 ? "+" : "") + e.score)
						.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(e.time))));
			}
			return Dispatcher.ok().put("vipScore", String.valueOf(total)).put("data", data);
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

	// Rankings. A week's (type 1) or month's (type 2) ranking is of the draws of the period the
	// users took part in (Standing.tookPart, as the masters count them): joinCount, and post (which
	// the user's own row shows as 参与N期), is the number of them, returnRate the share (%) of them
	// one of their plans hit. Best rate first, then more hits, then more issues.

	/** The period (type "1" week, "2" month) holding the time, as its id: "1-2026-51", "2-2026-12". */
	static String periodId(String type, long time) {
		java.time.LocalDate day = java.time.Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate();
		if ("1".equals(type)) {
			return "1-" + day.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR) + "-"
					+ day.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		}
		return "2-" + day.getYear() + "-" + day.getMonthValue();
	}

	static String periodLabel(String id) {
		String[] p = id.split("-");
		return "1".equals(p[0]) ? p[1] + "年第" + p[2] + "周" : p[1] + "年" + p[2] + "月";
	}

	private static final java.time.ZoneId ZONE = java.time.ZoneId.of("Asia/Shanghai");

	/** The draws of the period (its id) the user took part in, each true when hit (Standing.tookPart). */
	static java.util.Map<Store.Draw, Boolean> tookPartIn(Store store, String upk, String id) {
		java.util.Map<Store.Draw, Boolean> drawn = Standing.tookPart(store, upk, null);
		drawn.keySet().removeIf(draw -> !id.equals(periodId(id.substring(0, 1), draw.pubtime)));
		return drawn;
	}

	/**
	 * The ranked rows of a period, best first, each a user with ranking, returnRate, joinCount,
	 * post and prizeDesc (the name, where the 名人榜 reads it).
	 */
	static List<JSONObject> ranking(Store store, String id) throws Exception {
		java.util.Map<String, int[]> figures = new java.util.LinkedHashMap<>(); // {issues, hits}
		for (String upk : store.users.keySet()) {
			for (boolean hit : tookPartIn(store, upk, id).values()) {
				figures.computeIfAbsent(upk, u -> new int[2])[0]++;
				figures.get(upk)[1] += hit ? 1 : 0;
			}
		}
		List<String> upks = new ArrayList<>(figures.keySet());
		upks.sort((a, b) -> {
			int[] x = figures.get(a);
			int[] y = figures.get(b);
			int byRate = Long.compare((long) y[1] * x[0], (long) x[1] * y[0]);
			return byRate != 0 ? byRate : y[1] != x[1] ? y[1] - x[1] : y[0] != x[0] ? y[0] - x[0]
					: store.users.get(a).name.compareTo(store.users.get(b).name);
		});
		List<JSONObject> rows = new ArrayList<>();
		for (String upk : upks) {
			int[] f = figures.get(upk);
			JSONObject json = store.userJson(store.users.get(upk));
			json.remove("token");
			rows.add(json.put("ranking", String.valueOf(rows.size() + 1)).put("joinCount", String.valueOf(f[0]))
					.put("returnRate", String.valueOf(f[1] * 100 / f[0])).put("post", String.valueOf(f[0]))
					.put("prizeDesc", json.getString("name")));
		}
		return rows;
	}

	/** The periods of the type whose rankings hold someone (with upk, that user), newest first. */
	static List<String> periods(Store store, String type, String upk) throws Exception {
		java.util.TreeSet<String> ids = new java.util.TreeSet<>(Comparator.comparingLong(PeopleEndpoints::periodStart).reversed());
		for (Store.Draw draw : store.draws) {
			ids.add(periodId(type, draw.pubtime));
		}
		List<String> found = new ArrayList<>();
		for (String id : ids) {
			for (JSONObject row : ranking(store, id)) {
				if (upk == null || row.getString("upk").equals(upk)) {
					found.add(id);
					break;
				}
			}
		}
		return found;
	}

	static void registerRankings(Dispatcher d, Store store) {
		// {type, count}: the periods of the type with someone ranked, newest first (the one in
		// progress too), each {weekMonthListId, dueNo, desc}.
		d.on("circle/v7/get/zhouyuebang/past/list", request -> {
			List<String> all = periods(store, "1".equals(request.str("type")) ? "1" : "2", null);
			int from = Math.min(parseInt(request.str("count")), all.size());
			JSONArray data = new JSONArray();
			for (String id : all.subList(from, Math.min(from + PAGE, all.size()))) {
				data.put(new JSONObject().put("weekMonthListId", id).put("dueNo", periodLabel(id))
						.put("desc", ranking(store, id).size() + "人上榜"));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {type, weekMonthListId, count}: one page of a period's ranking; without a period id, the
		// period of the type in progress.
		Dispatcher.Handler page = request -> {
			String id = request.str("weekMonthListId");
			if (!id.contains("-")) {
				id = periodId("1".equals(request.str("type")) ? "1" : "2", System.currentTimeMillis());
			}
			if (!id.matches("[12]-\\d+-\\d+")) {
				return Dispatcher.fail("0", "榜单不存在");
			}
			List<JSONObject> rows = ranking(store, id);
			int from = Math.min(parseInt(request.str("count")), rows.size());
			JSONArray data = new JSONArray(rows.subList(from, Math.min(from + PAGE, rows.size())));
			return Dispatcher.ok().put("weekmonth", new JSONObject().put("weekMonthListId", id)
					.put("dueNo", periodLabel(id)).put("desc", rows.size() + "人上榜")
					.put("reason", rows.isEmpty() ? "本期暂无上榜用户" : "按本期方案成绩排名").put("data", data));
		};
		d.on("circle/v7/get/zhouyuebang/detail", page);
		// With infoUpk: that user's places in the periods of the type, newest first
		// ({weekMonthListId, dueNo, desc, ranking}); else a page of a period's ranking.
		d.on("circle/v7/get/zhouyuebang/persion/list", request -> {
			String upk = request.str("infoUpk");
			if (upk.isEmpty()) {
				return page.handle(request);
			}
			List<String> all = periods(store, "1".equals(request.str("type")) ? "1" : "2", upk);
			int from = Math.min(parseInt(request.str("count")), all.size());
			JSONArray data = new JSONArray();
			for (String id : all.subList(from, Math.min(from + PAGE, all.size()))) {
				String ranking = "";
				for (JSONObject row : ranking(store, id)) {
					if (row.getString("upk").equals(upk)) {
						ranking = row.getString("ranking");
					}
				}
				data.put(new JSONObject().put("weekMonthListId", id).put("dueNo", periodLabel(id))
						.put("desc", ranking(store, id).size() + "人上榜").put("ranking", ranking));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {weekMonthListId}: the caller's own row of the period.
		d.on("circle/v7/get/zhouyuebang/current/summary", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			return personRow(store, user, request.str("weekMonthListId"));
		});

		// {infoUpk, weekMonthListId}: the user's plan posts on the draws of the period they took part
		// in (those the ranking counts), newest first, each as the circle's feed shows it.
		d.on("circle/v7/get/zhouyuebang/persion/post/list", request -> {
			String id = request.str("weekMonthListId");
			if (!id.matches("[12]-\\d+-\\d+")) {
				return Dispatcher.fail("0", "榜单不存在");
			}
			java.util.Set<String> issues = new java.util.HashSet<>();
			for (Store.Draw draw : tookPartIn(store, request.str("infoUpk"), id).keySet()) {
				issues.add(draw.issue);
			}
			JSONArray data = new JSONArray();
			for (Store.Post post : CircleEndpoints.newestFirst(store)) {
				if (post.upk.equals(request.str("infoUpk")) && issues.contains(post.issue) && DashiEndpoints.plans(post).length() > 0) {
					data.put(CircleEndpoints.item(store, post, request.user()));
				}
			}
			return Dispatcher.ok().put("data", data);
		});

		// {upk, weekMonthListId}: that user's row of the period (ranking "" when not ranked).
		d.on("circle/v7/get/zhouyuebang/persion/summary",
				request -> personRow(store, store.users.get(request.str("upk")), request.str("weekMonthListId")));
	}

	static Store.Block block(Store store, String fromUpk, String toUpk) {
		for (Store.Block b : store.blacklists) {
			if (b.fromUpk.equals(fromUpk) && b.toUpk.equals(toUpk)) {
				return b;
			}
		}
		return null;
	}

	/** A page of the caller's blacklist whose names hold keyword (null: all), newest first. */
	static List<JSONObject> blacklist(Store store, Store.User user, String keyword) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = store.blacklists.size() - 1; i >= 0; i--) {
			Store.Block b = store.blacklists.get(i);
			Store.User u = store.users.get(b.toUpk);
			if (b.fromUpk.equals(user.upk) && u != null && (keyword == null || u.name.contains(keyword))) {
				JSONObject json = store.userJson(u);
				json.remove("token");
				rows.add(json);
			}
		}
		return rows;
	}

	static void registerBlacklist(Dispatcher d, Store store) {
		// {toUpk}: puts the user on the caller's blacklist.
		d.on("circle/v7/add/blacklist", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.User to = store.users.get(request.str("toUpk"));
			if (to == null || to == user) {
				return Dispatcher.fail("0", "不能拉黑该用户");
			}
			if (block(store, user.upk, to.upk) != null) {
				return Dispatcher.fail("0", "已在黑名单中");
			}
			Store.Block b = new Store.Block();
			b.fromUpk = user.upk;
			b.toUpk = to.upk;
			b.time = System.currentTimeMillis();
			store.blacklists.add(b);
			return Dispatcher.ok();
		});

		// {count}: a page of the caller's blacklist and its size.
		d.on("circle/v7/get/blacklist/list", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<JSONObject> rows = blacklist(store, user, null);
			int from = Math.min(parseInt(request.str("count")), rows.size());
			return Dispatcher.ok().put("total", String.valueOf(rows.size()))
					.put("data", new JSONArray(rows.subList(from, Math.min(from + PAGE, rows.size()))));
		});

		// {keyword, count}: a page of the caller's blacklist whose names hold keyword, under "result".
		d.on("user/v7/blacklist/query", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<JSONObject> rows = blacklist(store, user, request.str("keyword"));
			int from = Math.min(parseInt(request.str("count")), rows.size());
			return Dispatcher.ok().put("result", new JSONArray(rows.subList(from, Math.min(from + PAGE, rows.size()))));
		});

		// {toUpk}: takes the user off the caller's blacklist.
		d.on("circle/v7/blacklist/remove", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Block b = block(store, user.upk, request.str("toUpk"));
			if (b == null) {
				return Dispatcher.fail("0", "不在黑名单中");
			}
			store.blacklists.remove(b);
			return Dispatcher.ok();
		});

		// {toUpk, content}: asks toUpk, who blacklisted the caller, to take them off: a system
		// message whose msgType (31) opens toUpk's blacklist searched for the caller's name.
		d.on("circle/v7/blacklist/remove/apply", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			if (block(store, request.str("toUpk"), user.upk) == null) {
				return Dispatcher.fail("0", "对方没有拉黑你");
			}
			Store.Message m = new Store.Message();
			m.toUpk = request.str("toUpk");
			m.type = "system";
			m.title = "解除拉黑申请";
			m.content = user.name + "：" + request.str("content");
			m.time = System.currentTimeMillis();
			m.msgType = "31";
			m.param = new JSONObject().put("name", user.name).toString();
			store.messages.add(m);
			return Dispatcher.ok();
		});
	}

	static void registerUserPage(Dispatcher d, Store store) {
		// {infoUpk}: the user as their page shows them, with rel ("1" when the caller follows them).
		d.on("user/v7/get/user/info/public", request -> {
			Store.User user = store.users.get(request.str("infoUpk"));
			if (user == null) {
				return Dispatcher.fail("0", "用户不存在");
			}
			Store.User caller = request.user();
			JSONObject json = store.userJson(user);
			json.remove("token");
			json.put("rel", caller != null && store.follow(caller.upk, user.upk) != null ? "1" : "0");
			return Dispatcher.ok().put("userInfo", json);
		});

		// {infoUpk, time}: a page of the user's posts older than time ("0": the newest), newest first.
		d.on("circle/v7/get/user/post", request -> {
			long before = CircleEndpoints.parseLong(request.str("time"));
			JSONArray data = new JSONArray();
			for (Store.Post post : CircleEndpoints.newestFirst(store)) {
				if (post.upk.equals(request.str("infoUpk")) && (before <= 0 || post.time < before) && data.length() < PAGE) {
					data.put(CircleEndpoints.item(store, post, request.user()));
				}
			}
			return Dispatcher.ok().put("userinfo", CircleEndpoints.author(store, request.str("infoUpk"))).put("data", data);
		});

		// {infoUpk, time}: the posts the user commented on, older than time, each with the user's
		// comments under it (cmtList), newest first.
		d.on("circle/v7/get/user/comment/list", request -> {
			String upk = request.str("infoUpk");
			long before = CircleEndpoints.parseLong(request.str("time"));
			JSONArray data = new JSONArray();
			for (Store.Post post : CircleEndpoints.newestFirst(store)) {
				JSONArray cmts = new JSONArray();
				for (int i = 0; i < post.comments.size(); i++) {
					Store.Comment c = post.comments.get(i);
					if (c.upk.equals(upk) && (before <= 0 || c.time < before)) {
						cmts.put(new JSONObject().put("time", String.valueOf(c.time)).put("goodtimes", String.valueOf(c.zans.size()))
								.put("info", new JSONObject().put("cid", c.cid).put("comment", c.content)
										.put("floor", String.valueOf(i + 1)).put("createTime", String.valueOf(c.time))
										.put("userinfo", CircleEndpoints.author(store, upk))));
					}
				}
				if (cmts.length() > 0 && data.length() < PAGE) {
					data.put(CircleEndpoints.item(store, post, request.user()).put("cmtList", cmts));
				}
			}
			return Dispatcher.ok().put("data", data);
		});
	}

	static void registerLists(Dispatcher d, Store store) {
		// {time}: the experts (达人), users with fans, most fans first, and the time of the last
		// follow as the list's version (the app keeps its cached list while it is unchanged).
		d.on("circle/v7/get/daren/list", request -> {
			long version = 0;
			for (Store.Follow f : store.follows) {
				version = Math.max(version, f.time);
			}
			List<Store.User> daren = new ArrayList<>();
			for (Store.User u : store.users.values()) {
				if (store.fansOf(u.upk) > 0) {
					daren.add(u);
				}
			}
			daren.sort(Comparator.comparingInt((Store.User u) -> -store.fansOf(u.upk)));
			Store.Draw last = store.draws.isEmpty() ? null : store.draws.get(store.draws.size() - 1);
			String issue = last == null ? "" : String.valueOf(Long.parseLong(last.countryIssue) + 1);
			JSONArray data = new JSONArray();
			for (Store.User u : daren) {
				data.put(new JSONObject().put("upk", u.upk).put("name", u.name).put("issue", issue)
						.put("summary", "粉丝 " + store.fansOf(u.upk)).put("desc", "关注 " + store.follows.stream()
								.filter(f -> f.fromUpk.equals(u.upk)).count()));
			}
			return Dispatcher.ok().put("time", String.valueOf(version)).put("data", data);
		});
	}

	private static JSONObject personRow(Store store, Store.User user, String id) throws Exception {
		if (user == null || !id.matches("[12]-\\d+-\\d+")) {
			return Dispatcher.fail("0", "用户或榜单不存在");
		}
		for (JSONObject row : ranking(store, id)) {
			if (row.getString("upk").equals(user.upk)) {
				return Dispatcher.ok().put("data", row);
			}
		}
		JSONObject json = store.userJson(user);
		json.remove("token");
		return Dispatcher.ok().put("data", json.put("ranking", "").put("joinCount", "0").put("returnRate", "0")
				.put("post", "0").put("prizeDesc", user.name));
	}

	/** The first day (epoch day) of a period, for ordering. */
	static long periodStart(String id) {
		String[] p = id.split("-");
		int year = Integer.parseInt(p[1]);
		int n = Integer.parseInt(p[2]);
		if ("1".equals(p[0])) {
			return java.time.LocalDate.of(year, 6, 1).with(java.time.temporal.IsoFields.WEEK_BASED_YEAR, year)
					.with(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR, n).toEpochDay();
		}
		return java.time.LocalDate.of(year, n, 1).toEpochDay();
	}

	/**
	 * The level page (<base>/web/level.html?upk=…) the app's level screen shows: the user's points
	 * and the level they reach (Standing), with js-dgjqxc:// links to the score history
	 * (type 5) and to the VIP purchase of the next level (type 4).
	 */
	static void registerPages(com.sun.net.httpserver.HttpServer http, Store store) {
		http.createContext("/web/level.html", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String upk = "";
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("upk=")) {
					upk = pair.substring(4);
				}
			}
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的等级</title></head><body>");
			synchronized (store) {
				Store.User user = store.users.get(upk);
				if (user == null) {
					html.append("<p>请先登录</p>");
				} else {
					int score = Standing.score(store, upk);
					int level = Standing.level(score);
					html.append("<h3>").append(user.name).append("</h3><p>积分：").append(score).append("</p><p>等级：LV")
							.append(level).append(level < Standing.LEVELS.length ? "（再得" + (Standing.LEVELS[level] - score)
									+ "积分升级）" : "").append("</p>")
							.append("<p><a href=\"js-dgjqxc://go?type=5\">积分明细</a></p>")
							.append("<p><a href=\"js-dgjqxc://go?type=4&value=1\">开通会员</a></p>");
				}
			}
			byte[] body = html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (java.io.OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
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
