/*
 * Stand-in for the app's server: the circle service — posting (form/v7/post, pictures served at
 * /dgjqxc/file/<id>), the feeds by tab and issue, the filter search, likes, favourites, reports,
 * comments (list, post, like, report, delete) and buying a paid post with eggs. Everything is computed from the posts the Store holds.
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CircleEndpoints {

	/** Eggs a paid post costs. */
	static final int PRICE = 10;

	/** Posts per page of every feed. */
	static final int PAGE = 10;

	private CircleEndpoints() {
	}

	static void register(Dispatcher d, Store store, HttpServer http, String baseUrl) {
		fileBase = baseUrl + Dispatcher.APP_SEGMENT + "file/";
		http.createContext(Dispatcher.APP_SEGMENT + "file/", exchange -> {
			String id = exchange.getRequestURI().getPath().substring((Dispatcher.APP_SEGMENT + "file/").length());
			byte[] bytes;
			synchronized (store) {
				bytes = store.files.get(id);
			}
			if (bytes == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});

		// multipart {content, tag (type), subTag, dataJson, extContent, needPay ("1" paid), imgFiles…}
		d.on("form/v7/post", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<Dispatcher.Upload> uploads = request.files.get("imgFiles");
			if (request.str("content").trim().isEmpty() && request.str("dataJson").isEmpty()
					&& (uploads == null || uploads.isEmpty())) {
				return Dispatcher.fail("0", "内容不能为空");
			}
			Store.Post post = new Store.Post();
			post.rid = String.valueOf(store.nextRid++);
			post.upk = user.upk;
			post.issue = nextIssue(store);
			post.type = request.str("tag").isEmpty() ? "3" : request.str("tag");
			post.subTag = request.str("subTag");
			post.content = request.str("content");
			post.extContent = request.str("extContent");
			post.dataJson = request.str("dataJson");
			// needPay "1" asks for a paid post; only an account allowed to sell gets one.
			post.price = "1".equals(request.str("needPay")) && Standing.maySell(store, user.upk) ? PRICE : 0;
			post.time = System.currentTimeMillis();
			if (uploads != null) {
				for (Dispatcher.Upload upload : uploads) {
					String id = post.rid + "_" + post.files.size();
					store.files.put(id, upload.bytes);
					post.files.add(id);
				}
			}
			store.posts.add(post);
			Standing.award(store, user.upk, Standing.POST, "发帖");
			return Dispatcher.ok().put("result", new JSONObject().put("rid", post.rid));
		});

		// {issue, version}: the issues that hold posts, with counts; state "1" when a post is
		// newer than the version the app last saw.
		d.on("circle/v7/check/hot/content", request ->
				check(store, "0", request.str("version")));

		// {issue, tag (category), time}
		d.on("circle/v7/check/other/content", request ->
				check(store, request.str("tag"), request.str("time")));

		// {issue, version, count (cursor)}: one page of the issue's posts, newest first, older than
		// the cursor (the time of the last post the app holds; "0" for the first page).
		d.on("circle/v7/get/hot/content/list", request ->
				feed(store, request, "0", request.str("issue"), request.str("count")));

		// {tag (category), issue, time (cursor)}
		d.on("circle/v7/get/other/content/list", request ->
				feed(store, request, request.str("tag"), request.str("issue"), request.str("time")));

		// {issue, version, count (rid cursor), type (number tag key), subTag ("2" 规律 / "3" 图纸),
		// isDashi}: posts with a plan of that tag and of that kind (the subTag they were posted
		// with), after the cursor; with isDashi "1", only those of the tag's masters.
		d.on("circle/v7/query/filter/list", request -> {
			String key = request.str("type");
			String subTag = request.str("subTag");
			List<String> masters = new ArrayList<>();
			for (DashiEndpoints.Master m : DashiEndpoints.masters(store, key)) {
				masters.add(m.upk);
			}
			long cursor = parseLong(request.str("count"));
			List<Store.Post> found = new ArrayList<>();
			for (Store.Post post : newestFirst(store)) {
				if (cursor > 0 && Long.parseLong(post.rid) >= cursor) {
					continue;
				}
				if (!key.isEmpty() && !DashiEndpoints.hasPlan(post, key)) {
					continue;
				}
				if (!subTag.isEmpty() && !subTag.equals(post.subTag)
						|| "1".equals(request.str("isDashi")) && !masters.contains(post.upk)) {
					continue;
				}
				found.add(post);
			}
			return page(store, request, found).put("title", key).put("currentVersion", request.str("issue"));
		});

		// {rid, actionType}: 1 like (once per user), 3 favourite (toggles); others count shares.
		d.on("circle/v7/set/post/evaluate/count", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			if (post == null) {
				return Dispatcher.fail("0", "帖子不存在");
			}
			String type = request.str("actionType");
			if ("1".equals(type)) {
				return post.zans.add(user.upk) ? Dispatcher.ok() : Dispatcher.fail("0", "已经赞过了");
			}
			if ("3".equals(type)) {
				if (post.favourites.remove(user.upk)) {
					return Dispatcher.fail("0", "已取消收藏");
				}
				post.favourites.add(user.upk);
				return Dispatcher.ok().put("rspMsg", "收藏成功");
			}
			return Dispatcher.ok();
		});

		// {rid, type}
		d.on("circle/v7/report/post", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			if (post == null) {
				return Dispatcher.fail("0", "帖子不存在");
			}
			post.reports.add(user.upk + ":" + request.str("type"));
			return Dispatcher.ok().put("rspMsg", "举报成功");
		});

		Dispatcher.Handler buy = request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			if (post == null) {
				return Dispatcher.fail("0", "帖子不存在");
			}
			if (!post.buyers.contains(user.upk)) {
				if (store.vip.eggs(user.upk) < post.price) {
					return Dispatcher.fail("2", "金蛋不足，请先充值");
				}
				post.buyers.add(user.upk);
				// the buyer's purchase (type 7) and the author's sale (8), with the post's rid;
				// eggs earned by a sale may be exchanged
				if (post.price > 0) {
					store.vip.changeEggs(user.upk, -post.price, "购买帖子", "7", post.rid);
					store.vip.receiveEggs(post.upk, post.price, "出售帖子", "8", post.rid);
				}
			}
			return Dispatcher.ok().put("egg", String.valueOf(store.vip.eggs(user.upk))).put("result", item(store, post, user));
		};
		d.on("circle/v7_1/buy/post", buy);
		d.on("circle/v7_1/buy/post/pic", buy);

		// {rid, time}: "0" gives the first page, with the liked comments as "hot"; another time
		// gives the comments older than it. Newest first.
		d.on("circle/v7/get/post/comment/list", request -> comments(store, request, false));

		// {rid, time[, infoUpk]}: the same, only the comments of infoUpk (by default the post's
		// author), also under "data" as the more-comments screen reads them.
		d.on("circle/v7/query/post/user/comment", request -> comments(store, request, true));

		// {rid, comment, at_cid}: a system message (msgType 19, opening the post's comments) tells
		// the author of the comment answered, or else of the post, unless that is the commenter.
		d.on("circle/v7/set/post/comment", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			if (post == null) {
				return Dispatcher.fail("0", "帖子不存在");
			}
			if (request.str("comment").trim().isEmpty()) {
				return Dispatcher.fail("0", "请输入评论内容");
			}
			Store.Comment comment = new Store.Comment();
			comment.cid = post.rid + "_" + (post.comments.size() + 1);
			comment.upk = user.upk;
			comment.content = request.str("comment");
			comment.atCid = request.str("at_cid");
			comment.time = System.currentTimeMillis();
			post.comments.add(comment);
			Standing.award(store, user.upk, Standing.COMMENT, "评论");
			Store.Comment at = comment(post, comment.atCid);
			if (!(at == null ? post.upk : at.upk).equals(user.upk)) {
				Store.Message m = new Store.Message();
				m.toUpk = at == null ? post.upk : at.upk;
				m.type = "system";
				m.title = at == null ? "新评论" : "新回复";
				m.content = user.name + (at == null ? " 评论了你的帖子：" : " 回复了你的评论：") + comment.content;
				m.time = comment.time;
				m.msgType = "19";
				m.param = new JSONObject().put("pid", post.rid).toString();
				store.messages.add(m);
			}
			return Dispatcher.ok().put("result", commentJson(store, post, comment));
		});

		// {rid, cid}: one like per user.
		d.on("circle/v7/set/post/comment/zan", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			Store.Comment comment = post == null ? null : comment(post, request.str("cid"));
			if (comment == null) {
				return Dispatcher.fail("0", "评论不存在");
			}
			return comment.zans.add(user.upk) ? Dispatcher.ok() : Dispatcher.fail("0", "已经赞过了");
		});

		// {commentId, type}
		d.on("circle/v7/report/post/comment", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			for (Store.Post post : store.posts) {
				Store.Comment comment = comment(post, request.str("commentId"));
				if (comment != null) {
					comment.reports.add(user.upk + ":" + request.str("type"));
					return Dispatcher.ok().put("rspMsg", "举报成功");
				}
			}
			return Dispatcher.fail("0", "评论不存在");
		});

		// {rid, cid, type}: the post's author (or the comment's) deletes a comment.
		d.on("circle/v7/delete/post/comment", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			Store.Comment comment = post == null ? null : comment(post, request.str("cid"));
			if (comment == null) {
				return Dispatcher.fail("0", "评论不存在");
			}
			if (!user.upk.equals(post.upk) && !user.upk.equals(comment.upk)) {
				return Dispatcher.fail("0", "只有楼主可以删除评论");
			}
			post.comments.remove(comment);
			return Dispatcher.ok();
		});

		// {count}: the user's favourite posts, newest first, at most count.
		d.on("circle/v7/get/favorite/post/list", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int count = (int) Math.max(1, parseLong(request.str("count")));
			JSONArray data = new JSONArray();
			for (Store.Post post : newestFirst(store)) {
				if (post.favourites.contains(user.upk) && data.length() < count) {
					data.put(item(store, post, user));
				}
			}
			return Dispatcher.ok().put("data", data);
		});

		// {rid, status}: "1" adds the post to the user's favourites, "0" takes it out.
		d.on("circle/v7/change/post/favorite/status", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Store.Post post = post(store, request.str("rid"));
			if (post == null) {
				return Dispatcher.fail("2", "帖子已被删除");
			}
			if ("1".equals(request.str("status"))) {
				post.favourites.add(user.upk);
			} else {
				post.favourites.remove(user.upk);
			}
			return Dispatcher.ok();
		});

		// {rid}: one post as the feeds give it; state 2 when it no longer exists.
		d.on("circle/v7/get/post/item", request -> {
			Store.Post post = post(store, request.str("rid"));
			if (post == null) {
				return Dispatcher.fail("2", "帖子已被删除");
			}
			return Dispatcher.ok().put("result", item(store, post, request.user()));
		});
	}

	static Store.Comment comment(Store.Post post, String cid) {
		for (Store.Comment comment : post.comments) {
			if (comment.cid.equals(cid)) {
				return comment;
			}
		}
		return null;
	}

	static JSONObject commentInfo(Store store, Store.Post post, Store.Comment comment) throws Exception {
		return new JSONObject().put("cid", comment.cid).put("comment", comment.content)
				.put("floor", String.valueOf(post.comments.indexOf(comment) + 1))
				.put("createTime", String.valueOf(comment.time)).put("userinfo", author(store, comment.upk));
	}

	static JSONObject commentJson(Store store, Store.Post post, Store.Comment comment) throws Exception {
		JSONObject json = new JSONObject().put("time", String.valueOf(comment.time))
				.put("goodtimes", String.valueOf(comment.zans.size()))
				.put("info", commentInfo(store, post, comment));
		Store.Comment at = comment.atCid == null || comment.atCid.isEmpty() ? null : comment(post, comment.atCid);
		if (at != null) {
			json.put("atinfo", commentInfo(store, post, at));
		}
		return json;
	}

	static JSONObject comments(Store store, Dispatcher.Request request, boolean authorOnly) throws Exception {
		Store.Post post = post(store, request.str("rid"));
		if (post == null) {
			return Dispatcher.fail("0", "帖子不存在");
		}
		long before = parseLong(request.str("time"));
		List<Store.Comment> list = new ArrayList<>(post.comments);
		list.sort((a, b) -> Long.compare(b.time, a.time));
		JSONArray page = new JSONArray();
		JSONArray hot = new JSONArray();
		String onlyUpk = request.str("infoUpk").isEmpty() ? post.upk : request.str("infoUpk");
		for (Store.Comment comment : list) {
			if (authorOnly && !comment.upk.equals(onlyUpk)) {
				continue;
			}
			if (before > 0 && comment.time >= before) {
				continue;
			}
			if (page.length() < PAGE) {
				page.put(commentJson(store, post, comment));
			}
			if (before == 0 && !comment.zans.isEmpty() && hot.length() < 3) {
				hot.put(commentJson(store, post, comment));
			}
		}
		JSONObject answer = Dispatcher.ok().put("cmtList", page);
		if (authorOnly) {
			answer.put("data", page);
		}
		if (before == 0) {
			answer.put("hot", hot);
		}
		return answer;
	}

	static long parseLong(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The issue after the newest draw: posts predict it. */
	static String nextIssue(Store store) {
		if (store.draws.isEmpty()) {
			return "1";
		}
		return String.valueOf(parseLong(store.draws.get(store.draws.size() - 1).issue) + 1);
	}

	static Store.Post post(Store store, String rid) {
		for (Store.Post post : store.posts) {
			if (post.rid.equals(rid)) {
				return post;
			}
		}
		return null;
	}

	static List<Store.Post> newestFirst(Store store) {
		List<Store.Post> list = new ArrayList<>(store.posts);
		list.sort((a, b) -> Long.compare(b.time, a.time) != 0 ? Long.compare(b.time, a.time)
				: Long.compare(parseLong(b.rid), parseLong(a.rid)));
		return list;
	}

	/** The app's category codes: 0 every post, 1 predictions, 5 laomuji, 4 everything else. */
	static boolean inCategory(Store.Post post, String category) {
		if ("1".equals(category)) {
			return "1".equals(post.type);
		}
		if ("5".equals(category)) {
			return "5".equals(post.type);
		}
		if ("4".equals(category)) {
			return !"1".equals(post.type) && !"5".equals(post.type);
		}
		return true;
	}

	static JSONObject check(Store store, String category, String seenVersion) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<>();
		long newest = 0;
		String newestIssue = "";
		for (Store.Post post : newestFirst(store)) {
			if (!inCategory(post, category)) {
				continue;
			}
			if (newestIssue.isEmpty()) {
				newestIssue = post.issue;
			}
			newest = Math.max(newest, post.time);
			counts.merge(post.issue, 1, Integer::sum);
		}
		JSONArray numbers = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			numbers.put(new JSONObject().put("issue", e.getKey()).put("num", String.valueOf(e.getValue())));
		}
		JSONObject result = new JSONObject()
				.put("state", newest > parseLong(seenVersion) ? "1" : "0")
				.put("newest_issue", newestIssue)
				.put("newest_version", String.valueOf(newest))
				.put("numbers", numbers);
		return Dispatcher.ok().put("result", result);
	}

	static JSONObject feed(Store store, Dispatcher.Request request, String category, String issue, String cursor)
			throws Exception {
		long before = parseLong(cursor);
		List<Store.Post> found = new ArrayList<>();
		long newest = 0;
		for (Store.Post post : newestFirst(store)) {
			if (!inCategory(post, category) || !(issue.isEmpty() || "0".equals(issue) || issue.equals(post.issue))) {
				continue;
			}
			newest = Math.max(newest, post.time);
			if (before > 0 && post.time >= before) {
				continue;
			}
			found.add(post);
		}
		return page(store, request, found).put("currentVersion", String.valueOf(newest))
				.put("newestVersion", String.valueOf(newest)).put("sticky", sticky(store, category));
	}

	/**
	 * The first PAGE posts as FeedResponse reads them: {sticky, hasDashi ("1" when the number tag
	 * asked for (type) has masters), data[{userinfo, postinfo}]}.
	 */
	static JSONObject page(Store store, Dispatcher.Request request, List<Store.Post> posts) throws Exception {
		Store.User viewer = request.user();
		JSONArray data = new JSONArray();
		for (int i = 0; i < posts.size() && i < PAGE; i++) {
			data.put(item(store, posts.get(i), viewer));
		}
		String hasDashi = DashiEndpoints.masters(store, request.str("type")).isEmpty() ? "0" : "1";
		return Dispatcher.ok().put("sticky", new JSONObject()).put("hasDashi", hasDashi).put("data", data);
	}

	/** The newest post the operator pinned to the feed of the category, as StickyPost reads it; {} for none. */
	static JSONObject sticky(Store store, String category) throws Exception {
		Store.Pinned newest = null;
		for (Store.Pinned p : store.pinned) {
			if (p.category.equals(category) && (newest == null || p.time > newest.time)) {
				newest = p;
			}
		}
		if (newest == null) {
			return new JSONObject();
		}
		JSONObject author = new JSONObject().put("upk", "0").put("name", newest.name).put("isAdmin", "1");
		return new JSONObject().put("userinfo", author)
				.put("stickyInfo", new JSONObject().put("title", newest.title).put("content", newest.content)
						.put("url", newest.url).put("time", String.valueOf(newest.time)).put("imgs", new JSONArray()));
	}

	/** The author as the app shows one (the user JSON without its token). */
	static JSONObject author(Store store, String upk) throws Exception {
		Store.User user = store.users.get(upk);
		if (user == null) {
			return new JSONObject().put("upk", upk).put("uid", upk);
		}
		JSONObject json = store.userJson(user);
		json.remove("token");
		return json;
	}

	/** The draw number of an issue once it is drawn, else "". */
	static String drawn(Store store, String issue) {
		for (Store.Draw draw : store.draws) {
			if (draw.issue.equals(issue)) {
				return draw.num;
			}
		}
		return "";
	}

	/**
	 * One feed entry. A paid post that the viewer neither wrote, bought nor reads by subscription,
	 * in an issue not yet drawn, comes with payState "2" and without its text and pictures.
	 */
	static JSONObject item(Store store, Store.Post post, Store.User viewer) throws Exception {
		String num = drawn(store, post.issue);
		boolean open = post.price == 0 || !num.isEmpty()
				|| (viewer != null && (viewer.upk.equals(post.upk) || post.buyers.contains(viewer.upk)
						|| Standing.subscribed(store, viewer.upk)));
		JSONObject info = new JSONObject().put("rid", post.rid).put("issue", post.issue).put("num", num)
				.put("pubtime", String.valueOf(post.time)).put("time", String.valueOf(post.time))
				.put("type", post.type).put("subType", post.subTag).put("state", "0")
				.put("goodTimes", String.valueOf(post.zans.size()))
				.put("commentTimes", String.valueOf(post.comments.size()))
				.put("price", String.valueOf(post.price))
				.put("payState", post.price == 0 ? "0" : open ? "1" : "2");
		JSONArray imgs = new JSONArray();
		if (open) {
			info.put("content", post.content).put("extContent", post.extContent);
			if (!post.dataJson.isEmpty()) {
				info.put("dataJson", post.dataJson);
			}
			for (String id : post.files) {
				String url = fileBase + id;
				imgs.put(new JSONObject().put("ossMd5Url", url).put("ossMd5Etag", id)
						.put("ossThumbUrl", url).put("ossThumbEtag", id));
			}
		}
		info.put("imgs", imgs);
		return new JSONObject().put("userinfo", author(store, post.upk)).put("postinfo", info);
	}

	/** Where pictures are served: set by register to this server's file path. */
	static String fileBase = "";
}
