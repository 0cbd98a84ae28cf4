/*
 * Stand-in for the app's server: the number tools' endpoints (recommendations under the draw
 * table, statistics over the draws), computed from what the store holds.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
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
					data.put(notice(draw));
				}
			}
			return Dispatcher.ok().put("data", data);
		});

		// {issue} → the rules (yungui) for one issue: "0" for the coming issue, else the issue
		// before the one given. {issue, statistic, list[]{name, type, descType, result, hit,
		// member, comment, colorType, regular[]{regionstyle, linestyle, color, numberlist[]{issue,
		// index, circlestyle}}}}; state "0" when there is no earlier issue.
		d.on("smartregular/v7/get/yungui", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			List<Store.Draw> draws = byIssue(store);
			int target;
			if ("0".equals(request.str("issue")) || request.str("issue").isEmpty()) {
				if (draws.isEmpty()) {
					return Dispatcher.fail("0", "暂无数据");
				}
				target = issueOf(draws.get(draws.size() - 1)) + 1;
			} else {
				target = Integer.parseInt(request.str("issue")) - 1;
			}
			List<Store.Draw> before = new ArrayList<>();
			Store.Draw drawn = null;
			for (Store.Draw draw : draws) {
				if (issueOf(draw) < target) {
					before.add(draw);
				} else if (issueOf(draw) == target) {
					drawn = draw;
				}
			}
			if (before.size() < 2) {
				return Dispatcher.fail("0", "没有更早的数据了");
			}
			JSONArray list = new JSONArray();
			int hits = 0;
			for (int p = 0; p < 4; p++) {
				for (JSONObject rule : yunguiRules(before, p, drawn)) {
					list.put(rule);
					if ("1".equals(rule.getString("hit"))) {
						hits++;
					}
				}
			}
			String statistic = drawn == null ? "" : "共" + list.length() + "条，中" + hits + "条";
			return Dispatcher.ok().put("issue", String.valueOf(target)).put("statistic", statistic).put("list", list);
		});
		registerSenior(d, store);

		// {item, qian?, bai?, shi?, ge?: the digits picked for those places} → data[]{issue, num,
		// isMatch, qian, bai, shi, ge}, every draw oldest first: isMatch "2" when each picked
		// place holds one of its digits, "1" when some do, "0" when none; the hints are
		// "place:digits" for the places picked.
		d.on("ct/v7/statics/combine/item/history", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			String[] keys = {"qian", "bai", "shi", "ge"};
			String[] labels = {"千", "百", "十", "个"};
			JSONArray data = new JSONArray();
			for (Store.Draw draw : byIssue(store)) {
				JSONObject row = new JSONObject().put("issue", draw.issue).put("num", draw.num);
				int picked = 0;
				int held = 0;
				for (int p = 0; p < 4; p++) {
					String digits = request.str(keys[p]);
					if (digits.isEmpty()) {
						continue;
					}
					picked++;
					if (digits.indexOf(draw.num.charAt(p)) >= 0) {
						held++;
					}
					row.put(keys[p], labels[p] + ":" + digits);
				}
				if (picked == 0) {
					return Dispatcher.fail("0", "请选择号码");
				}
				row.put("isMatch", held == picked ? "2" : held > 0 ? "1" : "0");
				data.put(row);
			}
			return Dispatcher.ok().put("data", data);
		});
	}

	static final String[] POSITIONS = {"千位", "百位", "十位", "个位"};

	static final String[] RULES = {"杀码规1", "杀码规2", "铁率规", "铁杀规", "对应规", "对应单双规", "合数单双规", "色牌规", "大小规",
			"头尾不合", "中肚不合", "千百不合", "千十不合", "百个不合", "十个不合", "值围不合", "合分规", "对数规", "兄弟规"};

	/** The digit a query looks at: one place (position 2..5), or the last digit of the sum of four (1). */
	static int value(Store.Draw draw, int position) {
		if (position == 1) {
			int sum = 0;
			for (int i = 0; i < 4; i++) {
				sum += digit(draw, i);
			}
			return sum % 10;
		}
		return digit(draw, position - 2);
	}

	/** The digit rule r with lag L kills for the draw at index t (from the draws before it). */
	static int kill(List<Store.Draw> draws, int t, int lag, int rule, int position) {
		int a = value(draws.get(t - lag), position);
		int b = value(draws.get(t - lag - 1), position);
		return (a * (rule % 3 + 1) + (rule > 1 ? b : 0) + rule) % 10;
	}

	static void registerSenior(Dispatcher d, Store store) {
		// {position, interfaceRegularType, interval, bits, filter, repeatCount, calculateNums,
		// queryHistory} → {issue, data[]}: for the place and rule asked, every lag (1..10) whose
		// kill digit has held on repeatCount draws, interval draws apart, with the digit it kills
		// for the coming draw ("0") or, for a history query ("1"), for the newest draw and whether
		// it held. Members only: others get state 2 (the app shows its demo). Bad values: state 3.
		d.onRegular("smartregular/v7/senior", request -> {
			Store.User user = request.user();
			if (request.namesUser() && user == null) {
				return Dispatcher.badToken();
			}
			if (user == null || !Standing.vip(store, user.upk)) {
				return Dispatcher.fail("2", "");
			}
			int position;
			int rule;
			int interval;
			int repeat;
			try {
				position = Integer.parseInt(request.str("position"));
				rule = Integer.parseInt(request.str("interfaceRegularType"));
				interval = Integer.parseInt(request.str("interval"));
				repeat = Integer.parseInt(request.str("repeatCount"));
			} catch (NumberFormatException e) {
				return Dispatcher.fail("3", "查询条件有误");
			}
			if (position < 1 || position > 5 || rule < 1 || rule > RULES.length || interval < 1 || repeat < 1) {
				return Dispatcher.fail("3", "查询条件有误");
			}
			List<Store.Draw> draws = byIssue(store);
			boolean history = "1".equals(request.str("queryHistory"));
			// t is the index of the draw predicted; for the coming draw it is draws.size()
			int t = history ? draws.size() - 1 : draws.size();
			String issue = history ? draws.get(t).issue : String.valueOf(issueOf(draws.get(draws.size() - 1)) + 1);
			String filter = request.str("filter");
			JSONArray data = new JSONArray();
			for (int lag = 1; lag <= 10; lag++) {
				boolean held = true;
				int checked = 0;
				for (int k = 1; k <= repeat && held; k++) {
					int past = t - k * interval;
					if (past - lag - 1 < 0) {
						held = false;
						break;
					}
					held = value(draws.get(past), position) != kill(draws, past, lag, rule, position);
					checked = k;
				}
				if (!held || t - lag - 1 < 0) {
					continue;
				}
				int killed = kill(draws, t, lag, rule, position);
				if (!filter.isEmpty() && filter.indexOf((char) ('0' + killed)) >= 0) {
					continue;
				}
				String hit = history ? (value(draws.get(t), position) != killed ? "1" : "0") : "2";
				String order = String.valueOf(data.length() + 1);
				String place = position == 1 ? "合分" : POSITIONS[position - 2];
				JSONObject item = rule(place + RULES[rule - 1], "杀", String.valueOf(killed), null, "0",
						"间隔" + interval + "期，连续" + checked + "次成立", "D32F2F", position - 2,
						draws.get(t - lag), draws.get(t - lag - 1));
				item.put("hit", hit).put("issue", issue).put("order", order).put("regularName", RULES[rule - 1])
						.put("position", place).put("catalog", "杀码").put("repeatCount", checked + "次")
						.put("regularType", String.valueOf(rule)).put("regularIssues", String.valueOf(lag))
						.put("regularInterval", String.valueOf(interval)).put("bits", request.str("bits"))
						.put("calculateNums", request.str("calculateNums")).put("listComment", "滞后" + lag + "期");
				data.put(item);
			}
			return Dispatcher.ok().put("issue", issue).put("data", data);
		});

		// the item posted (as the result list got it) → saved once per user and issue+order+rule.
		// state 1 saved, 2 already saved.
		d.on("smartregular/v7/set/favorite", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			JSONObject item = new JSONObject(request.params.toString());
			for (String key : new String[] {"upk", "token", "deviceId", "deviceType", "desTag"}) {
				item.remove(key);
			}
			synchronized (store) {
				for (Store.Favorite f : store.favorites) {
					if (f.upk.equals(user.upk) && f.issue.equals(item.optString("issue"))
							&& f.item.optString("name").equals(item.optString("name"))
							&& f.item.optString("regularIssues").equals(item.optString("regularIssues"))) {
						return Dispatcher.fail("2", "已经收藏过了");
					}
				}
				Store.Favorite f = new Store.Favorite();
				f.id = String.valueOf(store.nextFavorite++);
				f.upk = user.upk;
				f.issue = item.optString("issue");
				f.item = item;
				store.favorites.add(f);
			}
			return Dispatcher.ok().put("rspMsg", "收藏成功");
		});

		// {count: how many the app holds} → data[]: the user's next 20 favourites, newest issue
		// first, each with its regularId.
		d.on("smartregular/v7/get/favorite/list", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int from = 0;
			try {
				from = Integer.parseInt(request.str("count"));
			} catch (NumberFormatException ignored) {
			}
			List<Store.Favorite> mine = new ArrayList<>();
			synchronized (store) {
				for (Store.Favorite f : store.favorites) {
					if (f.upk.equals(user.upk)) {
						mine.add(f);
					}
				}
			}
			mine.sort((a, b) -> b.issue.compareTo(a.issue));
			JSONArray data = new JSONArray();
			for (int i = from; i < mine.size() && i < from + 20; i++) {
				data.put(new JSONObject(mine.get(i).item.toString()).put("regularId", mine.get(i).id));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {clear, issue, ids} → removes all ("clear" 1), those of one issue, or those with the ids
		// (comma separated).
		d.on("smartregular/v7/del/favorite", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String issue = request.str("issue");
			List<String> ids = Arrays.asList(request.str("ids").split(","));
			synchronized (store) {
				store.favorites.removeIf(f -> f.upk.equals(user.upk) && ("1".equals(request.str("clear"))
						|| (!"0".equals(issue) && f.issue.equals(issue)) || ids.contains(f.id)));
			}
			return Dispatcher.ok();
		});
	}

	/** The draws in issue order (the virtual issue, a number). */
	static List<Store.Draw> byIssue(Store store) {
		List<Store.Draw> draws = new ArrayList<>(store.draws);
		draws.sort((a, b) -> Integer.compare(issueOf(a), issueOf(b)));
		return draws;
	}

	static int issueOf(Store.Draw draw) {
		return Integer.parseInt(draw.issue);
	}

	static int digit(Store.Draw draw, int position) {
		return draw.num.charAt(position) - '0';
	}

	/**
	 * Four rules for one place of the next draw, from the draws before it: the kill digit (sum of
	 * the last two draws' digits there), the pair (last digit and its complement to 5), the digit
	 * of ten draws back (history repeat) and, for members, the most frequent digit of the last
	 * ten. hit is "1"/"0" once the issue is drawn, else "2".
	 */
	static List<JSONObject> yunguiRules(List<Store.Draw> before, int p, Store.Draw drawn) throws Exception {
		Store.Draw last = before.get(before.size() - 1);
		Store.Draw prev = before.get(before.size() - 2);
		Integer actual = drawn == null ? null : digit(drawn, p);
		List<JSONObject> rules = new ArrayList<>();

		int kill = (digit(last, p) + digit(prev, p)) % 10;
		rules.add(rule(POSITIONS[p] + "杀码规", "杀", String.valueOf(kill), actual == null ? null : actual != kill, "0",
				"上两期" + POSITIONS[p] + "相加取尾", "D32F2F", p, last, prev));

		int a = digit(last, p);
		int b = (a + 5) % 10;
		rules.add(rule(POSITIONS[p] + "合数规", "定", a + "" + b, actual == null ? null : (actual == a || actual == b), "0",
				"上期" + POSITIONS[p] + "及其加五", "1976D2", p, last));

		Store.Draw back = before.get(Math.max(0, before.size() - 10));
		int repeat = digit(back, p);
		rules.add(rule("历史重演规", "定", String.valueOf(repeat), actual == null ? null : actual == repeat, "0",
				"第十期前" + POSITIONS[p] + "重演", "388E3C", p, back));

		int[] counts = new int[10];
		List<Store.Draw> recent = before.subList(Math.max(0, before.size() - 10), before.size());
		for (Store.Draw draw : recent) {
			counts[digit(draw, p)]++;
		}
		int top = 0;
		for (int i = 1; i < 10; i++) {
			if (counts[i] > counts[top]) {
				top = i;
			}
		}
		rules.add(rule(POSITIONS[p] + "铁率规", "定", String.valueOf(top), actual == null ? null : actual == top, "1",
				"近十期" + POSITIONS[p] + "出现最多", "7B1FA2", p, recent.toArray(new Store.Draw[0])));
		return rules;
	}

	/**
	 * A rule on place p (0..3 千百十个, -1 the sum's last digit) marking that place of the given
	 * draws: index is its cell in a row of the draw table (0 the issue, 1 the sum, 2..5 千百十个).
	 */
	static JSONObject rule(String name, String type, String result, Boolean hit, String member, String comment,
			String color, int p, Store.Draw... marked) throws Exception {
		JSONArray numbers = new JSONArray();
		for (Store.Draw draw : marked) {
			numbers.put(new JSONObject().put("issue", draw.issue).put("index", String.valueOf(p + 2)).put("circlestyle", "1"));
		}
		JSONArray regular = new JSONArray().put(new JSONObject().put("regionstyle", "0").put("linestyle", "1")
				.put("color", color).put("numberlist", numbers));
		return new JSONObject().put("name", name).put("type", type).put("descType", p < 0 ? "合分" : POSITIONS[p])
				.put("result", result).put("hit", hit == null ? "2" : hit ? "1" : "0").put("member", member)
				.put("comment", comment).put("colorType", color).put("regular", regular);
	}

	/**
	 * The home summary's rules card while the app holds the rules of an issue before the coming
	 * one: {summary (the coming issue's kill digits), pubtime (of the newest draw)}; else null.
	 */
	static Object regularSummary(Store store, int seenIssue) throws Exception {
		List<Store.Draw> draws = byIssue(store);
		if (draws.size() < 2 || seenIssue > issueOf(draws.get(draws.size() - 1))) {
			return JSONObject.NULL;
		}
		StringBuilder summary = new StringBuilder("第" + (issueOf(draws.get(draws.size() - 1)) + 1) + "期运规：");
		for (int p = 0; p < 4; p++) {
			summary.append(p == 0 ? "" : "，").append(POSITIONS[p]).append("杀")
					.append(yunguiRules(draws, p, null).get(0).getString("result"));
		}
		return new JSONObject().put("summary", summary.toString()).put("pubtime", draws.get(draws.size() - 1).pubtime);
	}

	/** The notice (secdomain article) of a draw. */
	static JSONObject notice(Store.Draw draw) throws Exception {
		return new JSONObject().put("id", draw.countryIssue)
				.put("title", "第" + draw.issue + "期开奖公告")
				.put("summary", "开奖号码 " + draw.num + "，和值 " + draw.sum)
				.put("pubtime", draw.pubtime).put("time", draw.time).put("htmlUrl", JSONObject.NULL);
	}
}
