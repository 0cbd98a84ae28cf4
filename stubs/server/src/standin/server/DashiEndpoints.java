/*
 * Stand-in for the app's server: the masters (大师) — the summary by plan type, one type's masters
 * paged, a master's records of a type, a user's abilities — and the ad query. A master of a type is
 * a user whose posts the store holds with a plan of that type (dataJson); each such post is one
 * record for its issue: a hit once the issue is drawn and the drawn digits fall in the plan's
 * picks, a miss once drawn otherwise, waiting before. Their figures count the drawn issues they
 * took part in with the type (Standing.tookPart), one however many posts: masters rank by hit rate
 * (the share of those issues a plan hit). Ads are the ones the store holds.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

final class DashiEndpoints {

	/** Masters per page of circle/v7/get/dashi/list; the summary shows the first three of a type. */
	static final int PAGE = 10;
	static final int SUMMARY = 3;

	/** The plan types "1".."25" by their labels. */
	private static final String[] TYPES = {"头尾", "中肚", "ABXX", "AXCX", "XBXD", "XXCD", "ABCX", "ABXD",
			"AXCD", "XBCD", "芝麻", "二字现", "三字现", "定头", "定百", "定十", "定尾", "杀头", "杀百", "杀十", "杀尾",
			"头尾合", "中肚合", "稳码", "死数"};

	/** The picks of a plan (OrderForm's fields) and their labels, in the order the detail lists them. */
	private static final String[][] FIELDS = {{"qian", "千位"}, {"bai", "百位"}, {"shi", "十位"}, {"ge", "个位"},
			{"dingQian", "定头"}, {"dingBai", "定百"}, {"dingShi", "定十"}, {"dingGe", "定尾"},
			{"shaQian", "杀头"}, {"shaBai", "杀百"}, {"shaShi", "杀十"}, {"shaGe", "杀尾"},
			{"touWeiHe", "头尾合"}, {"zhongDuHe", "中肚合"}, {"ren2", "二字现"}, {"ren3", "三字现"},
			{"wenma", "稳码"}, {"sishu", "死数"}};

	private DashiEndpoints() {
	}

	/** One plan of a type in a post: the draw number of its issue ("" before the draw) and "1" hit, "2" miss, "0" waiting. */
	static final class Record {
		Store.Post post;
		JSONObject plan;
		String num;
		String match;
	}

	/** A user's records of one type, oldest issue first, and the figures of the issues they took part in. */
	static final class Master {
		String upk;
		final List<Record> records = new ArrayList<>();
		int drawn;
		int hits;
		int maxRun;

		JSONObject info() throws Exception {
			return new JSONObject().put("statics", "近" + drawn + "期中" + hits + "期")
					.put("max", "最长连中" + maxRun + "期").put("returnRate", String.valueOf(rate()));
		}

		/** Hits in percent of the drawn issues. */
		int rate() {
			return drawn == 0 ? 0 : hits * 100 / drawn;
		}
	}

	static void register(Dispatcher d, Store store) {
		// {time}: the types that have masters, each {type, title, count, data (the first
		// masters, {userinfo, info})}, and the time of the newest post or draw they rest on.
		d.on("circle/v7/get/dashi/summary", request -> {
			JSONArray data = new JSONArray();
			for (String type : types(store)) {
				List<Master> masters = masters(store, type);
				JSONArray first = new JSONArray();
				for (int i = 0; i < masters.size() && i < SUMMARY; i++) {
					first.put(entry(store, masters.get(i)));
				}
				data.put(new JSONObject().put("type", type).put("title", TYPES[Integer.parseInt(type) - 1])
						.put("count", String.valueOf(masters.size())).put("data", first));
			}
			long time = 0;
			for (Store.Post post : store.posts) {
				time = plans(post).length() > 0 ? Math.max(time, post.time) : time;
			}
			for (Store.Draw draw : store.draws) {
				time = Math.max(time, draw.time);
			}
			return Dispatcher.ok().put("time", String.valueOf(time)).put("data", data);
		});

		// {type, count}: the masters of the type after the first count, best hit rate first.
		d.on("circle/v7/get/dashi/list", request -> {
			List<Master> masters = masters(store, request.str("type"));
			int from = (int) CircleEndpoints.parseLong(request.str("count"));
			JSONArray data = new JSONArray();
			for (int i = from; i < masters.size() && i < from + PAGE; i++) {
				data.put(entry(store, masters.get(i)));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {toUpk, type}: the user's records of the type, oldest first ({issue, num, isMatch, desc,
		// rid}), and their figures under "info".
		d.on("circle/v7/get/dashi/detail", request -> {
			if (!store.users.containsKey(request.str("toUpk"))) {
				return Dispatcher.fail("0", "用户不存在");
			}
			Master master = master(store, request.str("toUpk"), request.str("type"));
			JSONArray data = new JSONArray();
			for (Record r : master.records) {
				StringBuilder desc = new StringBuilder();
				for (String[] field : FIELDS) {
					String picks = r.plan.optString(field[0], "");
					if (!picks.isEmpty()) {
						desc.append(desc.length() == 0 ? "" : "\n").append(field[1]).append("：")
								.append(field[0].startsWith("ren") ? picks.replace(";", " ").trim() : picks.replace(";", ""));
					}
				}
				data.put(new JSONObject().put("issue", r.post.issue).put("num", r.num).put("isMatch", r.match)
						.put("desc", desc.toString()).put("rid", r.post.rid));
			}
			return Dispatcher.ok().put("info", master.info()).put("data", data);
		});

		// {infoUpk}: one row a type the user has plans of: {pos, posDesc, result (hits/drawn), max,
		// returnRate, isDashi}.
		d.on("user/v7/get/user/ability", request -> {
			String upk = request.str("infoUpk");
			if (!store.users.containsKey(upk)) {
				return Dispatcher.fail("0", "用户不存在");
			}
			JSONArray data = new JSONArray();
			for (String type : types(store)) {
				Master m = master(store, upk, type);
				if (!m.records.isEmpty()) {
					data.put(new JSONObject().put("pos", type).put("posDesc", TYPES[Integer.parseInt(type) - 1])
							.put("result", m.hits + "/" + m.drawn).put("max", String.valueOf(m.maxRun))
							.put("returnRate", String.valueOf(m.rate())).put("isDashi", "1"));
				}
			}
			return Dispatcher.ok().put("data", data);
		});

		// {pos}: the ads the store holds for that place, as Ad parses them.
		d.on("advertise/v7/query/other", request -> {
			JSONArray data = new JSONArray();
			for (Store.Ad ad : store.ads) {
				if (ad.pos.equals(request.str("pos"))) {
					data.put(new JSONObject().put("biz", new JSONObject().put("title", ad.title).put("desc", ad.desc)
							.put("imgUrl", ad.imgUrl).put("clickUrl", ad.clickUrl)));
				}
			}
			return Dispatcher.ok().put("data", data);
		});
	}

	static JSONObject entry(Store store, Master master) throws Exception {
		return new JSONObject().put("userinfo", CircleEndpoints.author(store, master.upk)).put("info", master.info());
	}

	/** A post's plans: its dataJson when that is a JSON array, else none. */
	static JSONArray plans(Store.Post post) {
		try {
			return post.dataJson.startsWith("[") ? new JSONArray(post.dataJson) : new JSONArray();
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** True when the post holds a plan of the type. */
	static boolean hasPlan(Store.Post post, String type) {
		JSONArray plans = plans(post);
		for (int i = 0; i < plans.length(); i++) {
			if (plans.optJSONObject(i) != null && type.equals(plans.optJSONObject(i).optString("type"))) {
				return true;
			}
		}
		return false;
	}

	/** The known plan types that some post holds a plan of, in type order. */
	static List<String> types(Store store) {
		TreeSet<Integer> types = new TreeSet<>();
		for (Store.Post post : store.posts) {
			JSONArray plans = plans(post);
			for (int i = 0; i < plans.length(); i++) {
				int t = (int) CircleEndpoints.parseLong(plans.optJSONObject(i).optString("type", ""));
				if (t >= 1 && t <= TYPES.length) {
					types.add(t);
				}
			}
		}
		List<String> list = new ArrayList<>();
		for (int t : types) {
			list.add(String.valueOf(t));
		}
		return list;
	}

	/** The masters of a type, best hit rate first, then more hits, then the earlier account. */
	static List<Master> masters(Store store, String type) {
		List<Master> masters = new ArrayList<>();
		for (String upk : store.users.keySet()) {
			Master m = master(store, upk, type);
			if (!m.records.isEmpty()) {
				masters.add(m);
			}
		}
		masters.sort((a, b) -> {
			int byRate = Long.compare((long) b.hits * a.drawn, (long) a.hits * b.drawn);
			return byRate != 0 ? byRate : b.hits != a.hits ? b.hits - a.hits
					: Long.compare(CircleEndpoints.parseLong(a.upk), CircleEndpoints.parseLong(b.upk));
		});
		return masters;
	}

	/** The user's records of the type, oldest issue first, with the issues hit and the longest run of them. */
	static Master master(Store store, String upk, String type) {
		Master m = new Master();
		m.upk = upk;
		List<Store.Post> posts = new ArrayList<>(store.posts);
		posts.sort((a, b) -> Long.compare(CircleEndpoints.parseLong(a.issue), CircleEndpoints.parseLong(b.issue)));
		for (Store.Post post : posts) {
			JSONArray plans = plans(post);
			for (int i = 0; i < plans.length() && post.upk.equals(upk); i++) {
				JSONObject plan = plans.optJSONObject(i);
				if (plan == null || !type.equals(plan.optString("type"))) {
					continue;
				}
				Record r = new Record();
				r.post = post;
				r.plan = plan;
				r.num = CircleEndpoints.drawn(store, post.issue);
				r.match = r.num.length() < 4 ? "0" : hits(plan, r.num) ? "1" : "2";
				m.records.add(r);
				break;
			}
		}
		int run = 0;
		for (boolean hit : Standing.tookPart(store, upk, type).values()) {
			m.drawn++;
			run = hit ? run + 1 : 0;
			m.hits += hit ? 1 : 0;
			m.maxRun = Math.max(m.maxRun, run);
		}
		return m;
	}

	/**
	 * True when every pick the plan holds is met by the first four drawn digits (千百十个): a place's
	 * digits (or 定) hold the drawn one, 杀 does not, 头尾合 and 中肚合 hold the sum's last digit, a
	 * 二字现/三字现 group all shows, 稳码 shows and 死数 does not.
	 */
	static boolean hits(JSONObject plan, String num) {
		String four = num.substring(0, 4);
		boolean any = false;
		for (String[] field : FIELDS) {
			String picks = plan.optString(field[0], "").replace(";", "");
			String key = field[0];
			if (key.startsWith("ren")) {
				picks = plan.optString(key, "");
			}
			if (picks.trim().isEmpty()) {
				continue;
			}
			any = true;
			boolean met;
			if (key.startsWith("ren")) {
				met = false;
				for (String group : picks.split("[;,]")) {
					met |= !group.isEmpty() && shows(group, four);
				}
			} else if ("touWeiHe".equals(key) || "zhongDuHe".equals(key)) {
				int p = "touWeiHe".equals(key) ? 0 : 1;
				met = picks.indexOf((char) ('0' + (four.charAt(p) - '0' + four.charAt(3 - p) - '0') % 10)) >= 0;
			} else if ("wenma".equals(key) || "sishu".equals(key)) {
				boolean shown = false;
				for (char c : picks.toCharArray()) {
					shown |= four.indexOf(c) >= 0;
				}
				met = shown == "wenma".equals(key);
			} else {
				int place = Arrays.asList("qian", "bai", "shi", "ge").indexOf(key.replaceFirst("^(ding|sha)", "").toLowerCase());
				met = (picks.indexOf(four.charAt(place)) >= 0) != key.startsWith("sha");
			}
			if (!met) {
				return false;
			}
		}
		return any;
	}

	/** True when each digit of the group shows among the four, as often as the group has it. */
	private static boolean shows(String group, String four) {
		StringBuilder left = new StringBuilder(four);
		for (char c : group.toCharArray()) {
			int at = left.indexOf(String.valueOf(c));
			if (at < 0) {
				return false;
			}
			left.deleteCharAt(at);
		}
		return true;
	}
}
