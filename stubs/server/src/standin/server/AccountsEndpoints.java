/*
 * Stand-in for the app's server: the account endpoints of the login, settings and profile screens
 * — log in by phone and password, log out, nickname, sex, contact ids (QQ, WeChat, email) and the
 * avatar upload, which it also serves back.
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

final class AccountsEndpoints {

	/** Where the uploaded avatars are served: <base>/dgjqxc/avatar/<upk>. */
	private static final String AVATAR_PATH = Dispatcher.APP_SEGMENT + "avatar/";

	private AccountsEndpoints() {
	}

	static void register(Dispatcher d, Store store, String baseUrl, HttpServer http) {
		// {phone, pwd}: a new token for the user whose phone and password hash match.
		d.on("user/v7/login/tel", request -> {
			Store.User user = store.userByPhone(request.str("phone"));
			if (user == null || !user.pwd.equals(request.str("pwd"))) {
				return Dispatcher.fail("0", "手机号或密码错误");
			}
			store.newToken(user);
			return Dispatcher.ok().put("result", store.userJson(user).put("msgTips", store.msgTips(user)));
		});

		// {upk, token}: the token stops being valid.
		d.on("user/v7/logout", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			user.token = null;
			return Dispatcher.ok();
		});

		// {newName}: 2 to 6 characters, not taken by another user.
		d.on("user/v7/revise/nickname", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String name = request.str("newName").trim();
			if (name.length() < 2 || name.length() > 6) {
				return Dispatcher.fail("0", "昵称应为2到6个字");
			}
			for (Store.User other : store.users.values()) {
				if (other != user && name.equals(other.name)) {
					return Dispatcher.fail("0", "该昵称已被使用");
				}
			}
			user.name = name;
			return Dispatcher.ok().put("result", store.userJson(user).put("msgTips", store.msgTips(user)));
		});

		// {sex}: "1" male, "2" female.
		d.on("user/v7/update/info", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String sex = request.str("sex");
			if (!"1".equals(sex) && !"2".equals(sex)) {
				return Dispatcher.fail("0", "请选择性别");
			}
			user.sex = sex;
			return Dispatcher.ok().put("result", store.userJson(user));
		});

		// {qq, weixin, email}: each one sent replaces the stored one.
		d.on("user/v7/update/contact", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String email = request.str("email");
			if (request.params.has("email") && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return Dispatcher.fail("0", "邮箱格式不正确");
			}
			if (request.params.has("qq")) {
				user.qq = request.str("qq");
			}
			if (request.params.has("weixin")) {
				user.weixin = request.str("weixin");
			}
			if (request.params.has("email")) {
				user.email = email;
			}
			return Dispatcher.ok().put("result", store.userJson(user));
		});

		// multipart {upk, token, desTag} + avatarFile: stores the picture; the user's ossHead then
		// points at it, with the picture's md5 as its etag.
		d.on("form/v7/set/avatar", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<Dispatcher.Upload> files = request.files.get("avatarFile");
			if (files == null || files.isEmpty() || files.get(0).bytes.length == 0) {
				return Dispatcher.fail("0", "请选择头像");
			}
			user.avatar = files.get(0).bytes;
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(user.avatar)) {
				md5.append(String.format("%02x", b));
			}
			user.avatarEtag = md5.toString();
			user.avatarUrl = baseUrl + AVATAR_PATH + user.upk + "?v=" + user.avatarEtag;
			return Dispatcher.ok().put("result", store.userJson(user).put("msgTips", store.msgTips(user)));
		});

		http.createContext(AVATAR_PATH, exchange -> {
			byte[] bytes;
			synchronized (store) {
				Store.User user = store.users.get(exchange.getRequestURI().getPath().substring(AVATAR_PATH.length()));
				bytes = user == null ? null : user.avatar;
			}
			if (bytes == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}
}
