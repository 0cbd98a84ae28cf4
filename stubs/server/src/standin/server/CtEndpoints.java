/*
 * Stand-in for the app's server: the strip ("长条") and statistics endpoints of the number tools,
 * computed from the draws the store holds. A strip category is a set of digits (odd, even, big,
 * small, prime, composite), named by those digits as its type, so the combination history
 * (NumbersEndpoints) reads the same types; a strip is a place (千百十个) whose digit stays in a
 * category draw after draw. A category's logo is its picture under web/media/ (ct_<type>.png, a
 * solid shape in a colour of its own); which categories are for members only is the operator's
 * (Store.memberCategories). Strip pictures: none, their URLs are empty.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class CtEndpoints {

	private CtEndpoints() {
	}

	/** The categories: {type (its digits), name}. */
	static final String[][] CATEGORIES = {{"13579", "单"}, {"02468", "双"}, {"56789", "大"}, {"01234", "小"},
			{"12357", "质"}, {"04689", "合"}};

	/** The places each combination item (1..11: axxd, xbcx, abxx, axcx, xbxd, xxcd, abcx, abxd, axcd, xbcd, abcd) fills. */
	static final int[][] COMBINATIONS = {{0, 3}, {1, 2}, {0, 1}, {0, 2}, {1, 3}, {2, 3}, {0, 1, 2}, {0, 1, 3}, {0, 2, 3},
			{1, 2, 3}, {0, 1, 2, 3}};

	/** Where the logos are served: set by register to this server's web/media/ path. */
	static String logoBase = "";

	static void register(Dispatcher d, Store store, String baseUrl) {
		logoBase = baseUrl + "/web/media/";
		// → data[]{name, type, ossLogoUrl, ossLogoEtag, isVip}: the catalogue of categories.
		d.on("ct/v7/get/infos", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			JSONArray data = new JSONArray();
			for (String[] c : CATEGORIES) {
				data.put(logo(new JSONObject().put("name", c[1]).put("type", c[0])
						.put("isVip", store.memberCategories.contains(c[0]) ? "1" : "0"), c[0]));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {issue, type?} → 20 draws a page, newest first: the newest for issue "0", else those before
		// issue. Without type: data[]{issue, pubtime, desc (the strips standing at that draw),
		// list[]{name, logo, poster: the categories with a strip}}. With type: data[]{issue, num,
		// miss ("1" when that category has a strip at that draw), pics[]}; a members' category
		// answers others state 2, its strips (miss) withheld.
		d.on("ct/v7/get/list", request -> {
			Store.User user = request.user();
			if (request.namesUser() && user == null) {
				return Dispatcher.badToken();
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			String type = request.str("type");
			if (!type.isEmpty() && name(type) == null) {
				return Dispatcher.fail("0", "没有这个长条");
			}
			int before = "0".equals(request.str("issue")) || request.str("issue").isEmpty() ? Integer.MAX_VALUE
					: Integer.parseInt(request.str("issue"));
			boolean locked = store.memberCategories.contains(type)
					&& (user == null || !Standing.vip(store, user.upk));
			JSONArray data = new JSONArray();
			for (int t = draws.size() - 1; t >= 0 && data.length() < 20; t--) {
				Store.Draw draw = draws.get(t);
				if (NumbersEndpoints.issueOf(draw) >= before) {
					continue;
				}
				if (!type.isEmpty()) {
					boolean strip = false;
					for (int p = 0; p < 4; p++) {
						strip |= streak(draws, t, p, type) >= 2;
					}
					data.put(new JSONObject().put("issue", draw.issue).put("num", draw.num)
							.put("miss", strip && !locked ? "1" : "0").put("pics", new JSONArray()));
					continue;
				}
				JSONArray list = new JSONArray();
				for (String[] c : CATEGORIES) {
					boolean strip = false;
					for (int p = 0; p < 4; p++) {
						strip |= streak(draws, t, p, c[0]) >= 2;
					}
					if (strip) {
						list.put(logo(new JSONObject().put("name", c[1]), c[0]).put("ossMd5Url", "").put("ossMd5Etag", ""));
					}
				}
				data.put(new JSONObject().put("issue", draw.issue).put("pubtime", String.valueOf(draw.pubtime))
						.put("desc", stripDesc(draws, t)).put("list", list));
			}
			return (locked ? Dispatcher.fail("2", "会员长条为会员专享，请先开通会员") : Dispatcher.ok()).put("data", data);
		});

		// {issue} → members only (others: state 0 with the reason, which the screen shows):
		// data[]{name, logo, desc, list[]: pictures}: each category with a strip at that draw.
		d.on("ct/v7/get/vip/list", request -> {
			Store.User user = request.user();
			if (request.namesUser() && user == null) {
				return Dispatcher.badToken();
			}
			if (user == null || !Standing.vip(store, user.upk)) {
				return Dispatcher.fail("2", "会员长条为会员专享，请先开通会员");
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			JSONArray data = new JSONArray();
			for (int t = 0; t < draws.size(); t++) {
				if (!draws.get(t).issue.equals(request.str("issue"))) {
					continue;
				}
				for (String[] c : CATEGORIES) {
					StringBuilder desc = new StringBuilder();
					for (int p = 0; p < 4; p++) {
						int n = streak(draws, t, p, c[0]);
						if (n >= 2) {
							desc.append(desc.length() == 0 ? "" : "，").append(NumbersEndpoints.POSITIONS[p]).append("连出")
									.append(n).append("期");
						}
					}
					if (desc.length() > 0) {
						data.put(logo(new JSONObject().put("name", c[1]), c[0]).put("desc", desc.toString())
								.put("list", new JSONArray()));
					}
				}
			}
			return Dispatcher.ok().put("data", data);
		});

		// {time, tag} → {time, tag, item[]: the catalogue, list[]{typeTag (place 0..3), desc,
		// n2[], n4[], n100[]: counts over the newest 2, 4, 100 draws}}.
		d.on("ct/v7/statics/basic", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			JSONArray items = new JSONArray();
			for (String[] c : CATEGORIES) {
				items.put(logo(new JSONObject().put("name", c[1]).put("type", c[0]), c[0]));
			}
			JSONArray list = new JSONArray();
			for (int p = 0; p < 4; p++) {
				list.put(place(p).put("n2", counts(draws, p, 2)).put("n4", counts(draws, p, 4))
						.put("n100", counts(draws, p, 100)));
			}
			return stamp(Dispatcher.ok(), draws).put("item", items).put("list", list);
		});

		// {count} → members only (others: state 2): list[]{typeTag, desc, data[]: counts over the
		// newest count draws}.
		d.on("ct/v7/statics/custom", request -> {
			Store.User user = request.user();
			if (request.namesUser() && user == null) {
				return Dispatcher.badToken();
			}
			if (user == null || !Standing.vip(store, user.upk)) {
				return Dispatcher.fail("2", "");
			}
			int count;
			try {
				count = Integer.parseInt(request.str("count"));
			} catch (NumberFormatException e) {
				return Dispatcher.fail("0", "期数有误");
			}
			if (count < 1 || count > 100) {
				return Dispatcher.fail("0", "期数有误");
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			JSONArray list = new JSONArray();
			for (int p = 0; p < 4; p++) {
				list.put(place(p).put("data", counts(draws, p, count)));
			}
			return Dispatcher.ok().put("list", list);
		});

		// {item (1..11), nums, count: the offset} → members only (others: state 2): list[]{item,
		// types ("t1;t2": a category for each place the item fills), result ("近N中M": draws among
		// the newest nums whose places all held their categories), desc, dagerTag ("1" when every
		// one did)}, most held first, 20 from count.
		d.on("ct/v7/statics/combine", request -> {
			Store.User user = request.user();
			if (request.namesUser() && user == null) {
				return Dispatcher.badToken();
			}
			if (user == null || !Standing.vip(store, user.upk)) {
				return Dispatcher.fail("2", "");
			}
			int item;
			int nums;
			int from;
			try {
				item = Integer.parseInt(request.str("item"));
				nums = Integer.parseInt(request.str("nums"));
				from = Integer.parseInt(request.str("count"));
			} catch (NumberFormatException e) {
				return Dispatcher.fail("0", "查询条件有误");
			}
			if (item < 1 || item > COMBINATIONS.length || nums < 1) {
				return Dispatcher.fail("0", "查询条件有误");
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			List<Store.Draw> recent = draws.subList(Math.max(0, draws.size() - nums), draws.size());
			int[] places = COMBINATIONS[item - 1];
			List<JSONObject> rows = new ArrayList<>();
			int[] pick = new int[places.length];
			while (true) {
				int held = 0;
				int run = 0;
				boolean running = true;
				for (int t = recent.size() - 1; t >= 0; t--) {
					boolean all = true;
					for (int k = 0; k < places.length; k++) {
						all &= CATEGORIES[pick[k]][0].indexOf(recent.get(t).num.charAt(places[k])) >= 0;
					}
					held += all ? 1 : 0;
					running &= all;
					run += running ? 1 : 0;
				}
				if (held > 0) {
					StringBuilder types = new StringBuilder();
					for (int k = 0; k < places.length; k++) {
						types.append(k == 0 ? "" : ";").append(CATEGORIES[pick[k]][0]);
					}
					rows.add(new JSONObject().put("item", String.valueOf(item)).put("types", types.toString())
							.put("result", "近" + recent.size() + "中" + held).put("held", held)
							.put("desc", run > 0 ? "当前连出" + run + "期" : "上期未出")
							.put("dagerTag", held == recent.size() ? "1" : "0"));
				}
				int k = places.length - 1;
				while (k >= 0 && ++pick[k] == CATEGORIES.length) {
					pick[k--] = 0;
				}
				if (k < 0) {
					break;
				}
			}
			rows.sort((a, b) -> Integer.compare(b.optInt("held"), a.optInt("held")));
			JSONArray list = new JSONArray();
			for (int i = Math.max(0, from); i < rows.size() && i < from + 20; i++) {
				rows.get(i).remove("held");
				list.put(rows.get(i));
			}
			return Dispatcher.ok().put("list", list);
		});

		// {pos (0..3), time, tag} → {time, tag, result{issue (the newest), n0..n9{desc (how often
		// the digit came at that place, and how long since), data[]{type, desc, pics[]}: the
		// categories holding the digit, with their strip there}}}.
		d.on("ct/v7/statics/hotcold/get", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			int p;
			try {
				p = Integer.parseInt(request.str("pos"));
			} catch (NumberFormatException e) {
				return Dispatcher.fail("0", "位置有误");
			}
			if (p < 0 || p > 3) {
				return Dispatcher.fail("0", "位置有误");
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			if (draws.isEmpty()) {
				return Dispatcher.fail("0", "暂无数据");
			}
			int last = draws.size() - 1;
			JSONObject result = new JSONObject().put("issue", draws.get(last).issue);
			for (int digit = 0; digit <= 9; digit++) {
				int times = 0;
				int since = -1;
				for (int t = last; t >= 0; t--) {
					if (NumbersEndpoints.digit(draws.get(t), p) == digit) {
						times++;
						since = since < 0 ? last - t : since;
					}
				}
				JSONArray data = new JSONArray();
				for (String[] c : CATEGORIES) {
					if (c[0].indexOf((char) ('0' + digit)) >= 0) {
						int n = streak(draws, last, p, c[0]);
						data.put(new JSONObject().put("type", c[0])
								.put("desc", n > 0 ? c[1] + "连出" + n + "期" : c[1] + "遗漏" + miss(draws, last, p, c[0]) + "期")
								.put("pics", new JSONArray()));
					}
				}
				String desc = "近" + draws.size() + "期出现" + times + "次，" + (since < 0 ? "未出现" : "遗漏" + since + "期");
				result.put("n" + digit, new JSONObject().put("desc", desc).put("data", data));
			}
			return stamp(Dispatcher.ok(), draws).put("result", result);
		});

		// {paramtype (place 0..3), type (category), time, tag} → {time, tag, resultList[]{issue,
		// num, content ("千位:1;3;5;7;9"), match, matchItem (the digit drawn there when held),
		// state ("1" held, "0" not), pics[]}}, oldest first, then the coming issue (state "2").
		d.on("ct/v7/statics/item/history", request -> {
			if (request.namesUser() && request.user() == null) {
				return Dispatcher.badToken();
			}
			String type = request.str("type");
			int p;
			try {
				p = Integer.parseInt(request.str("paramtype"));
			} catch (NumberFormatException e) {
				p = -1;
			}
			if (name(type) == null) {
				return Dispatcher.fail("0", "没有这个长条");
			}
			List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
			String content = (p >= 0 && p < 4 ? NumbersEndpoints.POSITIONS[p] : "任一位") + ":" + String.join(";", type.split(""));
			JSONArray list = new JSONArray();
			for (Store.Draw draw : draws) {
				StringBuilder held = new StringBuilder();
				for (int q = 0; q < 4; q++) {
					if ((p < 0 || p > 3 || q == p) && type.indexOf(draw.num.charAt(q)) >= 0
							&& held.indexOf(String.valueOf(draw.num.charAt(q))) < 0) {
						held.append(held.length() == 0 ? "" : ",").append(draw.num.charAt(q));
					}
				}
				String match = held.length() > 0 ? "1" : "0";
				list.put(new JSONObject().put("issue", draw.issue).put("num", draw.num).put("content", content)
						.put("match", match).put("matchItem", held.toString()).put("state", match).put("pics", new JSONArray()));
			}
			if (!draws.isEmpty()) {
				list.put(new JSONObject().put("issue", String.valueOf(NumbersEndpoints.issueOf(draws.get(draws.size() - 1)) + 1))
						.put("num", "").put("content", content).put("match", "0").put("matchItem", "").put("state", "2")
						.put("pics", new JSONArray()));
			}
			return stamp(Dispatcher.ok(), draws).put("resultList", list);
		});
	}

	static String name(String type) {
		for (String[] c : CATEGORIES) {
			if (c[0].equals(type)) {
				return c[1];
			}
		}
		return null;
	}

	/** The category's logo: its picture ct_<type>.png, the file name as its etag. */
	static JSONObject logo(JSONObject category, String type) throws Exception {
		return category.put("ossLogoUrl", logoBase + "ct_" + type + ".png").put("ossLogoEtag", "ct_" + type + ".png");
	}

	static JSONObject place(int p) throws Exception {
		return new JSONObject().put("typeTag", String.valueOf(p)).put("desc", NumbersEndpoints.POSITIONS[p]);
	}

	/** time: when the newest draw changed; tag: how many draws there are. Clients re-store on a change. */
	static JSONObject stamp(JSONObject answer, List<Store.Draw> draws) throws Exception {
		long time = 0;
		for (Store.Draw draw : draws) {
			time = Math.max(time, draw.time);
		}
		return answer.put("time", String.valueOf(time)).put("tag", String.valueOf(draws.size()));
	}

	/** The strips standing at draw t, e.g. "千位单连出3期", or "本期没有长条". */
	static String stripDesc(List<Store.Draw> draws, int t) {
		StringBuilder desc = new StringBuilder();
		for (String[] c : CATEGORIES) {
			for (int p = 0; p < 4; p++) {
				int n = streak(draws, t, p, c[0]);
				if (n >= 2) {
					desc.append(desc.length() == 0 ? "" : "，").append(NumbersEndpoints.POSITIONS[p]).append(c[1])
							.append("连出").append(n).append("期");
				}
			}
		}
		return desc.length() == 0 ? "本期没有长条" : desc.toString();
	}

	/** The home summary's strip card for a draw: {title, summary, pubtime}. */
	static JSONObject summary(Store store, Store.Draw draw) throws Exception {
		List<Store.Draw> draws = NumbersEndpoints.byIssue(store);
		return new JSONObject().put("title", "第" + draw.issue + "期长条")
				.put("summary", stripDesc(draws, draws.indexOf(draw))).put("pubtime", draw.pubtime);
	}

	/** How many draws up to t, in a row, hold a digit of the category at place p. */
	static int streak(List<Store.Draw> draws, int t, int p, String category) {
		int n = 0;
		while (t - n >= 0 && category.indexOf(draws.get(t - n).num.charAt(p)) >= 0) {
			n++;
		}
		return n;
	}

	/** How many draws up to t, in a row, miss the category at place p. */
	static int miss(List<Store.Draw> draws, int t, int p, String category) {
		int n = 0;
		while (t - n >= 0 && category.indexOf(draws.get(t - n).num.charAt(p)) < 0) {
			n++;
		}
		return n;
	}

	/**
	 * For place p over the newest count draws, each category: {type, result ("M期": draws that
	 * held it), maxDesc (its longest strip there), desc (its strip or miss now), trend (up when
	 * it holds now)}, most held first.
	 */
	static JSONArray counts(List<Store.Draw> draws, int p, int count) throws Exception {
		List<Store.Draw> recent = draws.subList(Math.max(0, draws.size() - count), draws.size());
		List<JSONObject> rows = new ArrayList<>();
		for (String[] c : CATEGORIES) {
			int held = 0;
			int longest = 0;
			for (int t = 0; t < recent.size(); t++) {
				if (c[0].indexOf(recent.get(t).num.charAt(p)) >= 0) {
					held++;
					longest = Math.max(longest, streak(recent, t, p, c[0]));
				}
			}
			int now = recent.isEmpty() ? 0 : streak(recent, recent.size() - 1, p, c[0]);
			rows.add(new JSONObject().put("type", c[0]).put("result", held + "期").put("held", held)
					.put("maxDesc", "最长连出" + longest + "期")
					.put("desc", now > 0 ? "当前连出" + now + "期" : "当前遗漏" + miss(recent, recent.size() - 1, p, c[0]) + "期")
					.put("trend", now > 0 ? "1" : "0"));
		}
		rows.sort((a, b) -> Integer.compare(b.optInt("held"), a.optInt("held")));
		JSONArray list = new JSONArray();
		for (JSONObject row : rows) {
			row.remove("held");
			list.put(row);
		}
		return list;
	}
}
