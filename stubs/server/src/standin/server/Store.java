/*
 * Stand-in for the app's server: what it holds. Every answer is computed from these collections.
 * Screen workers add their own collections (posts, comments, favourites, blacklists, addresses…)
 * here, next to the ones below.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToLongFunction;

class Store {

	/** A registered account. */
	static final class User {
		String upk;
		String phone;
		String name;
		String sex;
		/** The password hash exactly as the app posts it (md5 of the Base64 text). */
		String pwd;
		String token;
		String inviteCode;
		/** Contact ids and the avatar of the profile screens (AccountsEndpoints). */
		String qq = "";
		String weixin = "";
		String email = "";
		byte[] avatar;
		String avatarUrl;
		String avatarEtag;
		/** Push settings of user/v7/set/user/config/tuisong, by the posted key. */
		final Map<String, String> config = new LinkedHashMap<>();
	}

	/** One lottery draw, as num/v7/get/num answers it. */
	static final class Draw {
		String countryIssue;
		String issue;
		String num;
		String sum;
		long pubtime;
		/** When the server last changed this draw; clients ask for draws newer than their newest. */
		long time;
		String state;

		JSONObject toJson() throws Exception {
			return new JSONObject().put("countryIssue", countryIssue).put("issue", issue).put("num", num)
					.put("sum", sum).put("pubtime", pubtime).put("time", time).put("state", state);
		}
	}

	/** A message to a user: type "system" or "atme". */
	static final class Message {
		String toUpk;
		String type;
		String title;
		String content;
		long time;
		boolean read;
		/** The link a tap opens, and the ActionRouter code with its params (JSON text). */
		String url;
		String msgType;
		String param;
	}

	/** A post an operator pins at the head of the feed of a category (the feeds' codes, "0" the hot feed). */
	static final class Pinned {
		String category;
		/** The name it is shown under. */
		String name;
		String title;
		String content;
		/** The page a tap opens; "" for none. */
		String url;
		long time;
	}

	/** An activity of the activity list; its page holds its links, each {href, text}. */
	static final class Activity {
		int sortNo;
		String title;
		/** "3": ended. */
		String state;
		long time;
		final List<String[]> links = new ArrayList<>();
	}

	static final class Follow {
		String fromUpk;
		String toUpk;
		long time;
		/** The follower's note on the user they follow. */
		String remark = "";
	}

	/** fromUpk has put toUpk on their blacklist. */
	static final class Block {
		String fromUpk;
		String toUpk;
		long time;
	}

	/** A change of a user's VIP score (积分), as user/v7/get/vip/score/history lists it. */
	static final class ScoreEntry {
		String upk;
		String desc;
		long time;
		int score;
	}

	/** A recommendation under the draw table: an action code with its text and link, and how often it was opened. */
	static final class Recommend {
		String id;
		String action;
		String desc;
		String url;
		int clicks;
	}

	/** A smart-rule result a user saved (smartregular/v7/set/favorite): the item as posted. */
	static final class Favorite {
		String id;
		String upk;
		String issue;
		JSONObject item;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	/** The last SMS code sent to each phone. */
	final Map<String, String> smsCodes = new HashMap<>();
	/** Phones whose SMS code was checked by validate/sms and not yet used to register. */
	final Set<String> verifiedPhones = new HashSet<>();
	final List<Draw> draws = new ArrayList<>();
	/** The online config (system/v7/config/all), key to value as the app stores it. */
	final Map<String, String> config = new LinkedHashMap<>();
	final List<Message> messages = new ArrayList<>();
	final List<Follow> follows = new ArrayList<>();
	/** VIP score changes, oldest first; the endpoints that award or spend VIP score add them. */
	final List<ScoreEntry> vipScores = new ArrayList<>();
	final List<Block> blacklists = new ArrayList<>();
	final List<Recommend> recommends = new ArrayList<>();
	final List<Favorite> favorites = new ArrayList<>();
	int nextFavorite = 1;
	/** Activities in the order added; sortNo counts up from 1. */
	final List<Activity> activities = new ArrayList<>();
	/** Live-draw channels (jcw, zgtcw, tx) to their page titles. */
	final Map<String, String> liveChannels = new LinkedHashMap<>();
	/** Posts an operator pins at the head of a feed. */
	final List<Pinned> pinned = new ArrayList<>();
	/** The strip categories (by type) that are for members only. */
	final Set<String> memberCategories = new HashSet<>();
	/** Media files served under web/media/, by name. */
	final Map<String, byte[]> media = new HashMap<>();

	/** An ad of advertise/v7/query/other, at its place (pos) in the app. */
	static final class Ad {
		String pos;
		String title;
		String desc;
		String imgUrl;
		String clickUrl;
	}

	/** Ads by place; none unless something adds one. */
	final List<Ad> ads = new ArrayList<>();

	/** A post of the circle (form/v7/post): its text, pictures, likes, favourites and comments. */
	static final class Post {
		String rid;
		String upk;
		String issue;
		/** The post type the app posts as "tag": 1 prediction, 2 drawing, 3 humour, 5 laomuji. */
		String type;
		String subTag;
		String content;
		String extContent;
		String dataJson;
		/** Eggs a reader pays to see it; 0 for a free post. */
		int price;
		long time;
		final List<String> files = new ArrayList<>();
		final Set<String> zans = new HashSet<>();
		final Set<String> favourites = new HashSet<>();
		final Set<String> buyers = new HashSet<>();
		final List<String> reports = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
	}

	/** A comment on a post. */
	static final class Comment {
		String cid;
		String upk;
		String content;
		/** The cid of the comment this one answers, or "". */
		String atCid;
		long time;
		final Set<String> zans = new HashSet<>();
		final List<String> reports = new ArrayList<>();
	}

	final List<Post> posts = new ArrayList<>();
	/** Uploaded pictures by file id, served at /dgjqxc/file/<id>. */
	final Map<String, byte[]> files = new HashMap<>();
	/** Egg balances by upk; an account starts with none. */
	final Map<String, Integer> eggs = new HashMap<>();
	/** VIP, subscriptions, orders and exchanges (VipEndpoints), over the egg balances above. */
	final VipEndpoints.Data vip = new VipEndpoints.Data(eggs);
	int nextRid = 1;

	private final Random random = new Random();
	private int nextUpk = 10001;

	User userByToken(String upk, String token) {
		User user = users.get(upk);
		return user != null && user.token != null && user.token.equals(token) ? user : null;
	}

	User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	User addUser(String phone, String name, String sex, String pwd) {
		User user = new User();
		user.upk = String.valueOf(nextUpk++);
		user.phone = phone;
		user.name = name;
		user.sex = sex;
		user.pwd = pwd;
		user.inviteCode = Integer.toString(Integer.parseInt(user.upk), 36).toUpperCase();
		newToken(user);
		users.put(user.upk, user);
		return user;
	}

	void newToken(User user) {
		user.token = UUID.randomUUID().toString().replace("-", "");
	}

	/** Makes a new six-digit code for the phone, remembers it and prints it (the "SMS"). */
	String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** The user as UserInfo2 parses it, with counts and standing (Standing) taken from what the store holds. */
	JSONObject userJson(User user) throws Exception {
		int fans = 0;
		int atte = 0;
		for (Follow f : follows) {
			if (f.toUpk.equals(user.upk)) {
				fans++;
			}
			if (f.fromUpk.equals(user.upk)) {
				atte++;
			}
		}
		return Standing.put(this, user, new JSONObject().put("upk", user.upk).put("uid", user.upk).put("name", user.name)
				.put("sex", user.sex).put("token", user.token).put("inviteCode", user.inviteCode)
				.put("fans", String.valueOf(fans)).put("atte", String.valueOf(atte))
				.put("qq", user.qq).put("weixin", user.weixin).put("email", user.email)
				.put("ossHead", user.avatarUrl == null ? null
						: new JSONObject().put("url", user.avatarUrl).put("etag", user.avatarEtag)));
	}

	/** The follow of fromUpk to toUpk, or null. */
	Follow follow(String fromUpk, String toUpk) {
		for (Follow f : follows) {
			if (f.fromUpk.equals(fromUpk) && f.toUpk.equals(toUpk)) {
				return f;
			}
		}
		return null;
	}

	int fansOf(String upk) {
		int n = 0;
		for (Follow f : follows) {
			if (f.toUpk.equals(upk)) {
				n++;
			}
		}
		return n;
	}

	/** Unread counts as UnreadCount reads them. */
	JSONObject msgTips(User user) throws Exception {
		int system = 0;
		int atMe = 0;
		for (Message m : messages) {
			if (!m.read && m.toUpk.equals(user.upk)) {
				if ("system".equals(m.type)) {
					system++;
				} else if ("atme".equals(m.type)) {
					atMe++;
				}
			}
		}
		return new JSONObject().put("systemCount", String.valueOf(system)).put("atMeCount", String.valueOf(atMe));
	}

	/** Adds or replaces (by countryIssue) a draw from its JSON form; a missing time is the pubtime. */
	Draw putDraw(JSONObject json) throws Exception {
		Draw draw = new Draw();
		draw.countryIssue = json.getString("countryIssue");
		draw.issue = json.getString("issue");
		draw.num = json.getString("num");
		draw.pubtime = json.getLong("pubtime");
		draw.time = json.optLong("time", draw.pubtime);
		draw.state = json.optString("state", "1");
		// The sum (和值) of the first four places, unless the file gives one.
		int sum = 0;
		for (int i = 0; i < 4; i++) {
			sum += draw.num.charAt(i) - '0';
		}
		draw.sum = json.optString("sum", String.valueOf(sum));
		draws.removeIf(d -> d.countryIssue.equals(draw.countryIssue));
		draws.add(draw);
		draws.sort((a, b) -> a.countryIssue.compareTo(b.countryIssue));
		return draw;
	}

	/** Reads a JSON array of draws, each {countryIssue, issue, num, pubtime[, time, state, sum]}. */
	void loadDraws(File file) throws IOException {
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				putDraw(array.getJSONObject(i));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad draws file " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads what an operator sets up, a JSON object: activities [{title, state, time, links [[href,
	 * text]…]}], liveChannels {channel: title}, pinned [{category, name, title, content, url, time}]
	 * and memberCategories [type…].
	 */
	void loadSetup(File file) throws IOException {
		try {
			JSONObject setup = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray list = setup.optJSONArray("activities");
			for (int i = 0; list != null && i < list.length(); i++) {
				putActivity(list.getJSONObject(i));
			}
			JSONObject channels = setup.optJSONObject("liveChannels");
			if (channels != null) {
				for (Iterator<String> it = channels.keys(); it.hasNext(); ) {
					String channel = it.next();
					liveChannels.put(channel, channels.getString(channel));
				}
			}
			list = setup.optJSONArray("pinned");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				Pinned p = new Pinned();
				p.category = json.optString("category", "0");
				p.name = json.getString("name");
				p.title = json.getString("title");
				p.content = json.getString("content");
				p.url = json.optString("url", "");
				p.time = json.getLong("time");
				pinned.add(p);
			}
			list = setup.optJSONArray("memberCategories");
			for (int i = 0; list != null && i < list.length(); i++) {
				memberCategories.add(list.getString(i));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad setup file " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Of the draws whose time (their change time, or their pubtime) is after the given one, the
	 * one with the highest countryIssue; null if none.
	 */
	Draw newestDrawAfter(long time, ToLongFunction<Draw> timeOf) {
		Draw newest = null;
		for (Draw d : draws) {
			if (timeOf.applyAsLong(d) > time && (newest == null || d.countryIssue.compareTo(newest.countryIssue) > 0)) {
				newest = d;
			}
		}
		return newest;
	}

	/** Adds an activity {title, state, time, links [[href, text]…]}; sortNo counts up from 1. */
	Activity putActivity(JSONObject json) throws Exception {
		Activity a = new Activity();
		a.sortNo = activities.size() + 1;
		a.title = json.getString("title");
		a.state = json.optString("state", "1");
		a.time = json.getLong("time");
		JSONArray links = json.optJSONArray("links");
		for (int i = 0; links != null && i < links.length(); i++) {
			a.links.add(new String[] {links.getJSONArray(i).getString(0), links.getJSONArray(i).getString(1)});
		}
		activities.add(a);
		return a;
	}
}
