/*
 * Stand-in for the app's server: the web pages the app opens in its WebView (activity pages with
 * js-dgjqxc:// links, live-draw pages), the activity list, the live-draw links and the live video,
 * all computed from what the store holds. Pages and video are served under <base>/web/.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class WebEndpoints {

	/** Rows of one page of activity/v7/get/list. */
	static final int ACTIVITY_PAGE = 3;

	private WebEndpoints() {
	}

	static void register(Dispatcher d, Store store, HttpServer http, String baseUrl) {
		String web = baseUrl + "/web/";
		try {
			File video = new File("stubs/server/media/live.mp4");
			if (video.isFile()) {
				store.media.put("live.mp4", Files.readAllBytes(video.toPath()));
			}
			// The direct live stream (a_zhibo.direct) and the live-draw pages of professor's list.
			JSONObject zhibo = new JSONObject(store.config.getOrDefault("a_zhibo", "{}"));
			store.config.put("a_zhibo", zhibo.put("direct", web + "media/live.mp4").toString());
			store.liveChannels.put("jcw", "竞彩网开奖直播");
			store.liveChannels.put("zgtcw", "中国体彩网开奖直播");
			store.liveChannels.put("tx", "腾讯开奖直播");
			store.addActivity("VIP会员限时特惠", "1", "js-dgjqxc://go?type=4&value=2", "开通VIP",
					"js-dgjqxc://go?type=5", "积分明细");
			store.addActivity("长条统计免费体验", "1", "js-dgjqxc://go?type=6", "长条统计");
			store.addActivity("智能选号上线", "1", "js-dgjqxc://go?type=7", "智能选号");
			store.addActivity("周榜达人", "1", "js-dgjqxc://go?type=8&upk=10001&dueNo=12&weekMonthListId=3", "查看周榜");
			store.addActivity("大师报时", "3", "js-dgjqxc://go?type=9", "大师报时",
					"js-dgjqxc://go?type=10", "大师推荐提醒");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// → result {jcw, zgtcw, tx}: the page of each live channel the store holds.
		d.on("professor/v7/get/lottery/url/list", request -> {
			JSONObject result = new JSONObject();
			for (String channel : store.liveChannels.keySet()) {
				result.put(channel, web + "live/" + channel + ".html");
			}
			return Dispatcher.ok().put("result", result);
		});

		// {sortNo} → data: the activities below sortNo ("0": from the newest), newest first, one page.
		d.on("activity/v7/get/list", request -> {
			int below = Integer.parseInt(request.str("sortNo").isEmpty() ? "0" : request.str("sortNo"));
			JSONArray data = new JSONArray();
			for (int i = store.activities.size() - 1; i >= 0 && data.length() < ACTIVITY_PAGE; i--) {
				Store.Activity a = store.activities.get(i);
				if (below != 0 && a.sortNo >= below) {
					continue;
				}
				JSONArray parts = new JSONArray();
				for (String[] link : a.links) {
					parts.put(new JSONObject().put("title", link[1]).put("url", web + "activity/" + a.sortNo + ".html"));
				}
				data.put(new JSONObject().put("sortNo", a.sortNo).put("title", a.title).put("state", a.state)
						.put("time", String.valueOf(a.time)).put("linkUrl", web + "activity/" + a.sortNo + ".html")
						.put("data", parts));
			}
			return Dispatcher.ok().put("data", data);
		});

		http.createContext("/web/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath().substring("/web/".length());
				byte[] body;
				String type = "text/html; charset=utf-8";
				synchronized (store) {
					body = page(store, path);
					if (body == null && path.startsWith("media/")) {
						body = store.media.get(path.substring("media/".length()));
						type = "video/mp4";
					}
				}
				send(exchange, body == null ? 404 : 200, type,
						body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The HTML of activity/<sortNo>.html or live/<channel>.html, or null when the store has no such page. */
	private static byte[] page(Store store, String path) {
		String title = null;
		StringBuilder body = new StringBuilder();
		if (path.startsWith("activity/") && path.endsWith(".html")) {
			String sortNo = path.substring("activity/".length(), path.length() - ".html".length());
			for (Store.Activity a : store.activities) {
				if (String.valueOf(a.sortNo).equals(sortNo)) {
					title = a.title;
					for (String[] link : a.links) {
						body.append("<p><a href=\"").append(link[0]).append("\">").append(link[1]).append("</a></p>\n");
					}
				}
			}
		} else if (path.startsWith("live/") && path.endsWith(".html")) {
			title = store.liveChannels.get(path.substring("live/".length(), path.length() - ".html".length()));
			body.append("<video src=\"../media/live.mp4\" controls autoplay></video>\n");
		}
		if (title == null) {
			return null;
		}
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n<h1>"
				+ title + "</h1>\n" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
