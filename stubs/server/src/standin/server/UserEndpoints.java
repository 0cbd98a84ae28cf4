/*
 * Stand-in for the app's server: the user service — SMS codes (printed on the console), register,
 * password reset, and the per-user push settings of UserApi.
 */
package standin.server;

import org.json.JSONObject;

final class UserEndpoints {

	/** The push settings UserApi.updateSettings posts; each starts enabled. */
	private static final String[] PUSH_KEYS = {"newPost", "newComment", "newAtte", "useSound", "advertise"};

	private UserEndpoints() {
	}

	static void register(Dispatcher d, Store store) {
		// {phone} for a new account: state 1 after the code is sent, 0 if the phone is registered.
		d.on("user/v7/get/sms/user/new", request -> {
			String phone = request.str("phone");
			if (phone.isEmpty()) {
				return Dispatcher.fail("0", "请输入手机号");
			}
			if (store.userByPhone(phone) != null) {
				return Dispatcher.fail("0", "该手机号已注册");
			}
			store.sendSms(phone);
			return Dispatcher.ok();
		});

		// {phone} of an existing account (forgotten password): 0 if the phone is not registered.
		d.on("user/v7/get/sms/user/old", request -> {
			String phone = request.str("phone");
			if (store.userByPhone(phone) == null) {
				return Dispatcher.fail("0", "该手机号未注册");
			}
			store.sendSms(phone);
			return Dispatcher.ok();
		});

		// {phone, sms}: state 1 when sms is the code last sent to phone.
		d.on("user/v7/validate/sms", request -> {
			String phone = request.str("phone");
			String code = store.smsCodes.get(phone);
			if (code == null || !code.equals(request.str("sms"))) {
				return Dispatcher.fail("0", "验证码错误");
			}
			store.verifiedPhones.add(phone);
			return Dispatcher.ok();
		});

		// {phone, name, sex, pwd}: the phone must have passed validate/sms (else state 2, the
		// callers' "wrong SMS code"); result is the new user with its token and msgTips.
		d.on("user/v7/registry", request -> {
			String phone = request.str("phone");
			if (!store.verifiedPhones.contains(phone)) {
				return Dispatcher.fail("2", "验证码错误");
			}
			if (store.userByPhone(phone) != null) {
				return Dispatcher.fail("0", "该手机号已注册");
			}
			if (request.str("name").isEmpty() || request.str("pwd").isEmpty()) {
				return Dispatcher.fail("0", "昵称和密码不能为空");
			}
			Store.User user = store.addUser(phone, request.str("name"), request.str("sex"), request.str("pwd"));
			for (String key : PUSH_KEYS) {
				user.config.put(key, "1");
			}
			store.verifiedPhones.remove(phone);
			store.smsCodes.remove(phone);
			return Dispatcher.ok().put("result", loginResult(store, user));
		});

		// {phone, pwd, sms}: sets the new password when sms is the code sent to phone; the user is
		// logged in with a new token.
		d.on("user/v7/reset/pwd/sms", request -> {
			String phone = request.str("phone");
			Store.User user = store.userByPhone(phone);
			String code = store.smsCodes.get(phone);
			if (user == null) {
				return Dispatcher.fail("0", "该手机号未注册");
			}
			if (code == null || !code.equals(request.str("sms"))) {
				return Dispatcher.fail("0", "验证码错误");
			}
			user.pwd = request.str("pwd");
			store.newToken(user);
			store.smsCodes.remove(phone);
			store.verifiedPhones.remove(phone);
			return Dispatcher.ok().put("result", loginResult(store, user));
		});

		// {upk, token, pwd, newPwd}: changes the password of the logged-in user.
		d.on("user/v7/reset/pwd", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			if (!user.pwd.equals(request.str("pwd"))) {
				return Dispatcher.fail("0", "原密码错误");
			}
			user.pwd = request.str("newPwd");
			return Dispatcher.ok();
		});

		// The logged-in user's push settings.
		d.on("user/v7/get/user/config/all", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			return Dispatcher.ok().put("result", new JSONObject(user.config));
		});

		// Stores the posted push settings (only the keys sent) for the logged-in user.
		d.on("user/v7/set/user/config/tuisong", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			for (String key : PUSH_KEYS) {
				if (request.params.has(key)) {
					user.config.put(key, request.str(key));
				}
			}
			return Dispatcher.ok().put("result", new JSONObject(user.config));
		});
	}

	private static JSONObject loginResult(Store store, Store.User user) throws Exception {
		return store.userJson(user).put("msgTips", store.msgTips(user));
	}
}
