/*
 * Stand-in for the app's server: what it works out about a user from what it holds, each by one
 * rule kept here — the VIP standing, the plan types they are a master of, whether they are an
 * expert (达人), take rewards or may sell posts, their points (积分) with what earns them and the
 * level those reach, their post count, and the draws they took part in (which the masters, the
 * rankings and a period's posts all count by). Store.userJson sends the rest with every user.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

final class Standing {

	/** Points (积分) earned by a post, a comment and a follow. */
	static final int POST = 5;
	static final int COMMENT = 2;
	static final int FOLLOW = 1;
	/** The points each level starts at: level n from LEVELS[n - 1]. */
	static final int[] LEVELS = {0, 10, 30, 60, 100, 200};

	private Standing() {
	}

	/** Adds the points to the user's history (user/v7/get/vip/score/history lists it). */
	static void award(Store store, String upk, int score, String desc) {
		Store.ScoreEntry e = new Store.ScoreEntry();
		e.upk = upk;
		e.desc = desc;
		e.score = score;
		e.time = System.currentTimeMillis();
		store.vipScores.add(e);
	}

	/** The user's points: the sum of their history. */
	static int score(Store store, String upk) {
		int total = 0;
		for (Store.ScoreEntry e : store.vipScores) {
			total += e.upk.equals(upk) ? e.score : 0;
		}
		return total;
	}

	static int level(int score) {
		int level = 1;
		while (level < LEVELS.length && score >= LEVELS[level]) {
			level++;
		}
		return level;
	}

	/** A VIP while a level is held and its expiry lies ahead. */
	static boolean vip(Store store, String upk) {
		Long expire = store.vip.vipExpire.get(upk);
		return store.vip.vipLevel.containsKey(upk) && expire != null && expire > System.currentTimeMillis();
	}

	/**
	 * The plan types the user is a master of, as the masters list has them (a type of which they
	 * posted a plan), "1;5"; with hitOnly, only those of which a plan hit its drawn issue.
	 */
	static String masterTypes(Store store, String upk, boolean hitOnly) {
		TreeSet<Integer> types = new TreeSet<>();
		for (Store.Post post : store.posts) {
			JSONArray plans = DashiEndpoints.plans(post);
			String num = CircleEndpoints.drawn(store, post.issue);
			for (int i = 0; i < plans.length() && post.upk.equals(upk); i++) {
				JSONObject plan = plans.optJSONObject(i);
				int type = plan == null ? 0 : (int) CircleEndpoints.parseLong(plan.optString("type"));
				if (type >= 1 && type <= 25 && (!hitOnly || num.length() >= 4 && DashiEndpoints.hits(plan, num))) {
					types.add(type);
				}
			}
		}
		StringBuilder b = new StringBuilder();
		for (int type : types) {
			b.append(b.length() == 0 ? "" : ";").append(type);
		}
		return b.toString();
	}

	/**
	 * The draws the user took part in, oldest first: the drawn issues they posted a plan for (of the
	 * type; null, of any), each true when one of those plans hit (DashiEndpoints.hits).
	 */
	static Map<Store.Draw, Boolean> tookPart(Store store, String upk, String type) {
		Map<Store.Draw, Boolean> drawn = new LinkedHashMap<>();
		for (Store.Draw draw : store.draws) {
			for (Store.Post post : store.posts) {
				JSONArray plans = post.upk.equals(upk) && post.issue.equals(draw.issue) ? DashiEndpoints.plans(post) : new JSONArray();
				for (int i = 0; i < plans.length() && draw.num.length() >= 4; i++) {
					JSONObject plan = plans.optJSONObject(i);
					if (plan != null && (type == null || type.equals(plan.optString("type")))) {
						drawn.merge(draw, DashiEndpoints.hits(plan, draw.num), Boolean::logicalOr);
					}
				}
			}
		}
		return drawn;
	}

	/** The expert subscription runs: every master's paid content is open to the user (baoyue_month_desc). */
	static boolean subscribed(Store store, String upk) {
		Long end = store.vip.baoshiExpire.get(upk);
		return end != null && end > System.currentTimeMillis();
	}

	/** May sell posts (UserInfo2.payEnabled): a master one of whose plans hit. */
	static boolean maySell(Store store, String upk) {
		return !masterTypes(store, upk, true).isEmpty();
	}

	static int posts(Store store, String upk) {
		int n = 0;
		for (Store.Post p : store.posts) {
			n += p.upk.equals(upk) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Adds what the app reads of any user: VIP (isVIP, vipLevel 1–4 or 5 for diamond, isDiamond,
	 * vipExpireTime), isDashi (master types), isDaren (has fans, as the experts list has it),
	 * reward (takes rewards once they posted: rewards are for what they post), payEnabled
	 * (maySell), vipScore and post.
	 */
	static JSONObject put(Store store, Store.User user, JSONObject json) throws Exception {
		String upk = user.upk;
		boolean vip = vip(store, upk);
		String level = store.vip.vipLevel.get(upk);
		int posts = posts(store, upk);
		return json.put("isVIP", vip ? "1" : "0").put("vipLevel", vip ? ("z".equals(level) ? "5" : level.substring(1)) : "0")
				.put("isDiamond", vip && "z".equals(level) ? "1" : "0")
				.put("vipExpireTime", vip ? String.valueOf(store.vip.vipExpire.get(upk)) : "0")
				.put("isDashi", masterTypes(store, upk, false)).put("isDaren", store.fansOf(upk) > 0 ? "1" : "0")
				.put("reward", posts > 0 ? "1" : "0").put("payEnabled", maySell(store, upk) ? "1" : "0")
				.put("vipScore", String.valueOf(score(store, upk))).put("post", String.valueOf(posts));
	}
}
