/*
 * Stand-in for the app's server: the web pages the app opens in its WebView (activity pages with
 * js-dgjqxc:// links, live-draw pages), the activity list, the live-draw links and the live video,
 * all computed from what the store holds. Pages, the video and pictures are served under <base>/web/.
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
			// The files served under web/media/: the live video and the strip categories' logos.
			File[] media = new File("stubs/server/media").listFiles();
			for (File file : media == null ? new File[0] : media) {
				store.media.put(file.getName(), Files.readAllBytes(file.toPath()));
			}
			// The direct live stream (a_zhibo.direct); the live channels and activities are the
			// operator's (Store.loadSetup).
			JSONObject zhibo = new JSONObject(store.config.getOrDefault("a_zhibo", "{}"));
			store.config.put("a_zhibo", zhibo.put("direct", web + "media/live.mp4").toString());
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
						type = path.endsWith(".png") ? "image/png" : "video/mp4";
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
