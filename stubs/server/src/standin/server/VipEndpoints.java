/*
 * Stand-in for the app's server: VIP, the expert subscription (baoshi), egg top-ups, rewards and
 * their bills. Eggs are the app's own currency and are kept per user here. An order that needs
 * money stays unpaid until the billing service reports its charge paid at the webhook; no payment
 * service can be had, and the app's payment SDK stand-in reports one only when a test asks it to.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class VipEndpoints {

	/** What this service holds, kept in Store.vip. */
	static final class Data {
		/** Egg balance by upk: the Store's balances, which paid posts take from too. */
		final Map<String, Integer> eggs;
		/** VIP level ("v1".."v4", "z") and its expiry (ms) by upk. */
		final Map<String, String> vipLevel = new HashMap<>();
		final Map<String, Long> vipExpire = new HashMap<>();
		/** Expert subscription expiry (ms) by upk. */
		final Map<String, Long> baoshiExpire = new HashMap<>();
		final List<Order> orders = new ArrayList<>();
		final List<EggChange> eggChanges = new ArrayList<>();
		/** Eggs that may be exchanged for cards (received as rewards or from earnings), by upk. */
		final Map<String, Integer> exchangeable = new HashMap<>();
		/** Earnings (yuan) not yet withdrawn or turned into eggs, by upk. */
		final Map<String, Double> shouyi = new HashMap<>();
		final List<Withdrawal> withdrawals = new ArrayList<>();
		final List<Exchange> exchanges = new ArrayList<>();
		/** Real-name details by upk: {idcardName, idcardNo} and {zfbName, zfbNo}. */
		final Map<String, String[]> idcards = new HashMap<>();
		final Map<String, String[]> alipay = new HashMap<>();
		/** The ID card photos (front, back, in hand) uploaded by each user. */
		final Map<String, List<Dispatcher.Upload>> idcardImages = new HashMap<>();

		Data(Map<String, Integer> eggs) {
			this.eggs = eggs;
		}

		int eggs(String upk) {
			Integer n = eggs.get(upk);
			return n == null ? 0 : n;
		}

		/** Adds (or with a negative count takes) eggs and logs the change. */
		void changeEggs(String upk, int count, String desc, String type, String rid) {
			eggs.put(upk, eggs(upk) + count);
			EggChange c = new EggChange();
			c.upk = upk;
			c.change = count;
			c.desc = desc;
			c.type = type;
			c.rid = rid;
			c.time = System.currentTimeMillis();
			eggChanges.add(c);
		}

		/** Adds eggs received (a reward, a sale, exchanged earnings), which may be exchanged for cards, and logs them. */
		void receiveEggs(String upk, int count, String desc, String type, String rid) {
			changeEggs(upk, count, desc, type, rid);
			exchangeable.merge(upk, count, Integer::sum);
		}

		Order order(String aid) {
			for (Order o : orders) {
				if (o.aid.equals(aid)) {
					return o;
				}
			}
			return null;
		}
	}

	/** An order that waits for money: "vip", "baoshi", "recharge" or "reward". */
	static final class Order {
		String aid;
		String upk;
		String kind;
		String itemId;
		String toUpk;
		/** Eggs put towards the order (taken once it is paid), and the money still to pay (yuan). */
		int eggUse;
		int needPay;
		String desc;
		boolean paid;
		long time;
	}

	/** Eggs exchanged for a phone card of the same value in yuan. */
	static final class Exchange {
		String id;
		String upk;
		int amount;
		String cardNo;
		String cardPass;
		long validTill;
		long time;
	}

	static final class Withdrawal {
		String upk;
		double amount;
		long time;
	}

	static final class EggChange {
		String upk;
		int change;
		String desc;
		String type;
		String rid;
		long time;
	}

	/** The price lists: {id, type, price (yuan), desc}. */
	static final String[][] VIP_PRICES = {{"1", "v1", "10", "V1会员（一个月）"}, {"2", "v2", "30", "V2会员（一个月）"},
			{"3", "v3", "60", "V3会员（一个月）"}, {"4", "v4", "100", "V4会员（一个月）"}, {"5", "z", "300", "钻石会员（一个月）"}};
	static final String[][] BAOSHI_PRICES = {{"11", "2", "50", "大师包月（一个月）"}};
	/** Egg top-ups: {id, count}; one egg is one yuan. */
	static final String[][] RECHARGE_PRICES = {{"21", "10"}, {"22", "50"}, {"23", "100"}, {"24", "500"}};
	/** Reward amounts (yuan) by the app's choice index. */
	static final int[] REWARD_AMOUNTS = {2, 6, 8, 18, 66, 88, 188};

	static final long MONTH = 30L * 24 * 3600 * 1000;

	private VipEndpoints() {
	}

	static String[] find(String[][] table, String id) {
		for (String[] row : table) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The user as UserInfo2 reads it (VIP and the rest of Standing), with eggs, subscription and unread counts. */
	static JSONObject userInfo(Store store, Store.User user) throws Exception {
		Data v = store.vip;
		Long baoshi = v.baoshiExpire.get(user.upk);
		return store.userJson(user).put("egg", String.valueOf(v.eggs(user.upk)))
				.put("baoshiExpireTime", baoshi == null ? "0" : String.valueOf(baoshi))
				.put("msgTips", store.msgTips(user));
	}

	/** Answer for an order that still needs money: state, aid, needPay and desc. */
	static JSONObject toPay(String state, Order o) throws Exception {
		return Dispatcher.fail(state, "").put("aid", o.aid).put("needPay", String.valueOf(o.needPay)).put("desc", o.desc);
	}

	static Order newOrder(Store store, String upk, String kind, String itemId, int price, int eggUse, String desc) {
		Order o = new Order();
		o.aid = UUID.randomUUID().toString().replace("-", "");
		o.upk = upk;
		o.kind = kind;
		o.itemId = itemId;
		o.eggUse = eggUse;
		o.needPay = price - eggUse;
		o.desc = desc;
		o.time = System.currentTimeMillis();
		store.vip.orders.add(o);
		return o;
	}

	/** Where the billing service reports paid charges (each charge names it as notify_url). */
	static final String WEBHOOK = "pay/pingpp/webhooks";

	static void register(Dispatcher d, Store store, String baseUrl) {
		final Data v = store.vip;

		d.on("user/v7_1/get/user/info", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			return Dispatcher.ok().put("result", userInfo(store, user));
		});

		d.on("user/v7/get/vip/price", request -> {
			JSONArray data = new JSONArray();
			for (String[] p : VIP_PRICES) {
				data.put(new JSONObject().put("id", p[0]).put("type", p[1]).put("price", p[2]).put("desc", p[3])
						.put("priceDesc", p[2] + "元").put("oldPriceDesc", ""));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {id, type, useEgg, price}: paid in full with eggs → state 1 and the new balance; else an
		// order for the rest → state 2 with aid, needPay, desc.
		d.on("user/v7_1/buy/vip", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String[] p = find(VIP_PRICES, request.str("id"));
			if (p == null || !p[1].equals(request.str("type"))) {
				return Dispatcher.fail("0", "没有这个会员等级");
			}
			int price = Integer.parseInt(p[2]);
			int eggUse = "1".equals(request.str("useEgg")) ? Math.min(v.eggs(user.upk), price) : 0;
			if (eggUse == price) {
				v.changeEggs(user.upk, -eggUse, "开通" + p[3], "2", "");
				grantVip(v, user.upk, p[1]);
				return Dispatcher.ok().put("egg", String.valueOf(v.eggs(user.upk)));
			}
			return toPay("2", newOrder(store, user.upk, "vip", p[0], price, eggUse, p[3]));
		});

		// {toUpk, id, type, price}: a gift is always paid with money → state 1 with the order.
		d.on("user/v7/buy/vip/other", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String[] p = find(VIP_PRICES, request.str("id"));
			if (p == null || store.users.get(request.str("toUpk")) == null) {
				return Dispatcher.fail("0", "没有这个会员等级或用户");
			}
			Order o = newOrder(store, user.upk, "vip", p[0], Integer.parseInt(p[2]), 0, p[3]);
			o.toUpk = request.str("toUpk");
			return toPay("1", o);
		});

		d.on("user/v7/get/baoshi/price", request -> {
			JSONArray data = new JSONArray();
			for (String[] p : BAOSHI_PRICES) {
				data.put(new JSONObject().put("id", p[0]).put("type", p[1]).put("price", p[2])
						.put("priceDesc", p[3]).put("oldPriceDesc", ""));
			}
			return Dispatcher.ok().put("data", data);
		});

		d.on("user/v7_1/buy/baoshi", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String[] p = find(BAOSHI_PRICES, request.str("id"));
			if (p == null) {
				return Dispatcher.fail("0", "没有这个套餐");
			}
			int price = Integer.parseInt(p[2]);
			int eggUse = "1".equals(request.str("useEgg")) ? Math.min(v.eggs(user.upk), price) : 0;
			if (eggUse == price) {
				v.changeEggs(user.upk, -eggUse, "开通" + p[3], "2", "");
				subscribe(store, user.upk, price);
				return Dispatcher.ok().put("egg", String.valueOf(v.eggs(user.upk)));
			}
			return toPay("2", newOrder(store, user.upk, "baoshi", p[0], price, eggUse, p[3]));
		});

		// userType "2" while the subscription runs, "1" otherwise; baoShiTime its end (ms), "0" if none.
		d.on("user/v7_1/get/user/baoshiinfo", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Long end = v.baoshiExpire.get(user.upk);
			boolean on = Standing.subscribed(store, user.upk);
			return Dispatcher.ok().put("userType", on ? "2" : "1")
					.put("baoShiTime", on ? String.valueOf(end) : "0");
		});

		d.on("user/v7/get/recharge/price", request -> {
			JSONArray data = new JSONArray();
			for (String[] p : RECHARGE_PRICES) {
				data.put(new JSONObject().put("id", p[0]).put("count", p[1]).put("desc", p[1] + "彩蛋")
						.put("priceDesc", p[1] + "元").put("discountDesc", "").put("saveDesc", ""));
			}
			return Dispatcher.ok().put("data", data);
		});

		// {count}: eggs are bought with money only → state 1 with the order.
		d.on("user/v7/buy/recharge", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int count;
			try {
				count = Integer.parseInt(request.str("count"));
			} catch (NumberFormatException e) {
				count = 0;
			}
			if (count <= 0) {
				return Dispatcher.fail("0", "请输入充值数量");
			}
			return toPay("1", newOrder(store, user.upk, "recharge", String.valueOf(count), count, 0, "充值" + count + "彩蛋"));
		});

		// {toUpk, choice, useEgg, chnl}: paid in full with eggs → state 1; else the rest is billed
		// at once → state 2 with the channel's payment data.
		d.on("user/v7_1/set/reward/user", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int choice;
			try {
				choice = Integer.parseInt(request.str("choice"));
			} catch (NumberFormatException e) {
				choice = -1;
			}
			if (choice < 0 || choice >= REWARD_AMOUNTS.length || store.users.get(request.str("toUpk")) == null) {
				return Dispatcher.fail("0", "打赏失败");
			}
			if (request.str("toUpk").equals(user.upk)) {
				return Dispatcher.fail("0", "不能打赏自己");
			}
			int amount = REWARD_AMOUNTS[choice];
			int eggUse = "1".equals(request.str("useEgg")) ? Math.min(v.eggs(user.upk), amount) : 0;
			if (eggUse == amount) {
				v.changeEggs(user.upk, -eggUse, "打赏", "3", request.str("toUpk"));
				v.receiveEggs(request.str("toUpk"), eggUse, "收到打赏", "3", user.upk);
				return Dispatcher.ok().put("egg", String.valueOf(v.eggs(user.upk)));
			}
			Order o = newOrder(store, user.upk, "reward", String.valueOf(choice), amount, eggUse, "打赏" + amount + "元");
			o.toUpk = request.str("toUpk");
			return bill(Dispatcher.fail("2", ""), o, request.str("chnl"), baseUrl);
		});

		// {aid, chnl}: the payment data for an unpaid order of this user: "wft" (chnl 4) with a
		// tokenId, else "pingpp" with a charge. The order stays unpaid until the webhook hears
		// that the charge was paid.
		d.on("user/v7/get/bill", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			Order o = v.order(request.str("aid"));
			if (o == null || !o.upk.equals(user.upk)) {
				return Dispatcher.fail("0", "订单不存在");
			}
			if (o.paid) {
				return Dispatcher.fail("0", "订单已支付");
			}
			return bill(Dispatcher.ok(), o, request.str("chnl"), baseUrl);
		});

		// The billing service's report of a paid charge, as Ping++ posts it to the merchant's
		// webhook: {type "charge.succeeded", data {object (the charge)}}. Only a paid charge this
		// server billed, for the amount billed, pays its order, once, and only while the balance
		// still holds the eggs put towards it (spent elsewhere since, the order stays unpaid). The
		// app never calls it.
		d.on(WEBHOOK, request -> {
			JSONObject data = request.params.optJSONObject("data");
			JSONObject charge = data == null ? null : data.optJSONObject("object");
			Order o = charge == null ? null : v.order(charge.optString("order_no"));
			if (o == null || !"charge.succeeded".equals(request.str("type")) || !charge.optBoolean("paid")
					|| !("ch_" + o.aid).equals(charge.optString("id")) || charge.optInt("amount") != o.needPay * 100) {
				return Dispatcher.fail("0", "no such charge");
			}
			if (!o.paid && v.eggs(o.upk) < o.eggUse) {
				return Dispatcher.fail("0", "彩蛋不足");
			}
			if (!o.paid) {
				o.paid = true;
				apply(store, o);
			}
			return Dispatcher.ok();
		});

		// Exchangeable eggs: those received, as far as the balance still holds them.
		d.on("user/v7/eggexchangeline", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			return Dispatcher.ok().put("egg", String.valueOf(v.eggs(user.upk)))
					.put("exchangeEgg", String.valueOf(exchangeable(v, user.upk)));
		});

		// {type}: a card of 50/100/300/500 yuan for as many exchangeable eggs.
		d.on("user/v7/set/egg/exchange", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int amount;
			try {
				amount = Integer.parseInt(request.str("type"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount != 50 && amount != 100 && amount != 300 && amount != 500) {
				return Dispatcher.fail("0", "没有这种兑换");
			}
			if (exchangeable(v, user.upk) < amount) {
				return Dispatcher.fail("0", "可兑换的彩蛋不足");
			}
			Exchange x = new Exchange();
			x.id = String.valueOf(v.exchanges.size() + 1);
			x.upk = user.upk;
			x.amount = amount;
			x.cardNo = digits(16);
			x.cardPass = digits(8);
			x.time = System.currentTimeMillis();
			x.validTill = x.time + 365L * 24 * 3600 * 1000;
			v.exchanges.add(x);
			v.exchangeable.put(user.upk, exchangeable(v, user.upk) - amount);
			v.changeEggs(user.upk, -amount, "兑换" + amount + "元话费卡", "4", x.id);
			return Dispatcher.ok().put("egg", String.valueOf(v.eggs(user.upk)))
					.put("exchangeEgg", String.valueOf(exchangeable(v, user.upk)));
		});

		// {count}: the user's exchanges, newest first, PAGE from offset count.
		d.on("user/v7/get/egg/exchange/history", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<JSONObject> rows = new ArrayList<>();
			for (int i = v.exchanges.size() - 1; i >= 0; i--) {
				Exchange x = v.exchanges.get(i);
				if (x.upk.equals(user.upk)) {
					rows.add(new JSONObject().put("id", x.id).put("desc", "兑换" + x.amount + "元话费卡")
							.put("time", TIME.format(new java.util.Date(x.time))));
				}
			}
			return Dispatcher.ok().put("data", page(rows, request.str("count")));
		});

		// {id}: the cards of one of the user's exchanges.
		d.on("user/v7/get/egg/exchange/history/detail", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			for (Exchange x : v.exchanges) {
				if (x.id.equals(request.str("id")) && x.upk.equals(user.upk)) {
					JSONObject card = new JSONObject().put("amount", String.valueOf(x.amount)).put("cardNo", x.cardNo)
							.put("cardPass", x.cardPass).put("validTime", DAY.format(new java.util.Date(x.validTill)));
					return Dispatcher.ok().put("data", new JSONArray().put(card));
				}
			}
			return Dispatcher.fail("0", "没有这条兑换记录");
		});

		d.on("user/v7_1/get/shouyi/info", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			double current = v.shouyi.getOrDefault(user.upk, 0.0);
			double withdrawn = 0;
			for (Withdrawal w : v.withdrawals) {
				if (w.upk.equals(user.upk)) {
					withdrawn += w.amount;
				}
			}
			return Dispatcher.ok().put("current", money(current)).put("freeze", "0.00")
					.put("withdrawaledAmount", money(withdrawn)).put("shiming", v.idcards.containsKey(user.upk) ? "1" : "0")
					.put("canExchangeEggEarnings", String.valueOf((int) Math.floor(current)));
		});

		// {shouyi}: whole yuan of earnings turned into as many eggs, which may be exchanged.
		d.on("user/v7_1/set/shouyi/duihuan", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			int n;
			try {
				n = Integer.parseInt(request.str("shouyi"));
			} catch (NumberFormatException e) {
				n = 0;
			}
			double current = v.shouyi.getOrDefault(user.upk, 0.0);
			if (n <= 0 || n > current) {
				return Dispatcher.fail("0", "可兑换的收益不足");
			}
			v.shouyi.put(user.upk, current - n);
			v.receiveEggs(user.upk, n, "收益兑换彩蛋", "5", "");
			return Dispatcher.ok().put("egg", String.valueOf(v.eggs(user.upk)));
		});

		// {count}: the user's withdrawals, newest first.
		d.on("user/v7_1/get/shouyi/tixian/history", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<JSONObject> rows = new ArrayList<>();
			for (int i = v.withdrawals.size() - 1; i >= 0; i--) {
				Withdrawal w = v.withdrawals.get(i);
				if (w.upk.equals(user.upk)) {
					rows.add(new JSONObject().put("time", TIME.format(new java.util.Date(w.time))).put("shouyi", money(w.amount)));
				}
			}
			return Dispatcher.ok().put("data", page(rows, request.str("count")));
		});

		// {count}: the user's egg changes, newest first.
		d.on("user/v7/get/egg/detail", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<JSONObject> rows = new ArrayList<>();
			for (int i = v.eggChanges.size() - 1; i >= 0; i--) {
				EggChange c = v.eggChanges.get(i);
				if (c.upk.equals(user.upk)) {
					rows.add(new JSONObject().put("change", (c.change > 0 ? "+" : "") + c.change).put("desc", c.desc)
							.put("time", TIME.format(new java.util.Date(c.time))).put("rid", c.rid).put("type", c.type));
				}
			}
			return Dispatcher.ok().put("data", page(rows, request.str("count")));
		});

		// {idcardName, idcardNo}: the ID card of the account (15 or 18 characters).
		d.on("user/v7_1/set/shiming/info/idcard", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String name = request.str("idcardName").trim();
			String no = request.str("idcardNo").trim();
			if (name.isEmpty() || (no.length() != 15 && no.length() != 18)) {
				return Dispatcher.fail("0", "请填写姓名和 15 位或 18 位身份证号码");
			}
			v.idcards.put(user.upk, new String[]{name, no});
			return Dispatcher.ok();
		});

		// {zfbName, zfbNo}: the Alipay account earnings are paid to; its name must be the ID card's.
		d.on("user/v7_1/set/shiming/info/zfb", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			String name = request.str("zfbName").trim();
			String no = request.str("zfbNo").trim();
			String[] idcard = v.idcards.get(user.upk);
			if (name.isEmpty() || no.isEmpty()) {
				return Dispatcher.fail("0", "请填写支付宝姓名和账号");
			}
			if (idcard != null && !idcard[0].equals(name)) {
				return Dispatcher.fail("0", "身份证和支付宝的姓名必须一致");
			}
			v.alipay.put(user.upk, new String[]{name, no});
			return Dispatcher.ok();
		});

		// Multipart "imgFiles": the three ID card photos, kept for the account.
		d.on("form/v7_1/upload/shiming/info/idcardimg", request -> {
			Store.User user = request.user();
			if (user == null) {
				return Dispatcher.badToken();
			}
			List<Dispatcher.Upload> images = request.files.get("imgFiles");
			if (images == null || images.size() != 3) {
				return Dispatcher.fail("0", "请上传身份证正面、反面和手持照片");
			}
			for (Dispatcher.Upload image : images) {
				if (image.bytes.length == 0) {
					return Dispatcher.fail("0", "照片是空的");
				}
			}
			v.idcardImages.put(user.upk, new ArrayList<>(images));
			return Dispatcher.ok();
		});
	}

	static final int PAGE = 20;
	static final java.text.SimpleDateFormat TIME = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
	static final java.text.SimpleDateFormat DAY = new java.text.SimpleDateFormat("yyyy-MM-dd");

	static JSONArray page(List<JSONObject> rows, String offset) {
		int from;
		try {
			from = Integer.parseInt(offset);
		} catch (NumberFormatException e) {
			from = 0;
		}
		JSONArray data = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + PAGE; i++) {
			data.put(rows.get(i));
		}
		return data;
	}

	static int exchangeable(Data v, String upk) {
		return Math.min(v.exchangeable.getOrDefault(upk, 0), v.eggs(upk));
	}

	static String money(double yuan) {
		return String.format(java.util.Locale.ROOT, "%.2f", yuan);
	}

	private static final java.util.Random RANDOM = new java.util.Random();

	static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(RANDOM.nextInt(10));
		}
		return b.toString();
	}

	static JSONObject bill(JSONObject answer, Order o, String chnl, String baseUrl) throws Exception {
		if ("4".equals(chnl)) {
			return answer.put("type", "wft").put("tokenId", o.aid);
		}
		String channel = "1".equals(chnl) ? "wx" : "3".equals(chnl) ? "upacp" : "alipay";
		JSONObject charge = new JSONObject().put("id", "ch_" + o.aid).put("order_no", o.aid)
				.put("amount", o.needPay * 100).put("channel", channel).put("subject", o.desc).put("paid", false)
				.put("notify_url", baseUrl + Dispatcher.APP_SEGMENT + WEBHOOK);
		return answer.put("type", "pingpp").put("charge", charge.toString());
	}

	/**
	 * A paid order takes the eggs put towards it and gives what was bought: the VIP level (to the
	 * gift's receiver, if any), the expert subscription, the eggs of a recharge or the reward to
	 * its payee, logged as the paid-with-eggs purchases are.
	 */
	static void apply(Store store, Order o) {
		Data v = store.vip;
		boolean reward = "reward".equals(o.kind);
		if (o.eggUse > 0) {
			v.changeEggs(o.upk, -o.eggUse, reward ? "打赏" : "开通" + o.desc, reward ? "3" : "2", reward ? o.toUpk : "");
		}
		if ("vip".equals(o.kind)) {
			grantVip(v, o.toUpk == null ? o.upk : o.toUpk, find(VIP_PRICES, o.itemId)[1]);
		} else if ("baoshi".equals(o.kind)) {
			subscribe(store, o.upk, o.eggUse + o.needPay);
		} else if ("recharge".equals(o.kind)) {
			v.changeEggs(o.upk, Integer.parseInt(o.itemId), o.desc, "6", "");
		} else if (reward) {
			v.receiveEggs(o.toUpk, o.eggUse + o.needPay, "收到打赏", "3", o.upk);
		}
	}

	/**
	 * Runs the expert subscription a month on; its price (yuan) is shared evenly among the masters
	 * whose paid content it opens (those who may sell), as their earnings.
	 */
	static void subscribe(Store store, String upk, int price) {
		extend(store.vip.baoshiExpire, upk);
		List<String> masters = new ArrayList<>();
		for (String master : store.users.keySet()) {
			if (!master.equals(upk) && Standing.maySell(store, master)) {
				masters.add(master);
			}
		}
		for (String master : masters) {
			store.vip.shouyi.merge(master, (double) price / masters.size(), Double::sum);
		}
	}

	static void grantVip(Data v, String upk, String level) {
		v.vipLevel.put(upk, level);
		extend(v.vipExpire, upk);
	}

	static void extend(Map<String, Long> expiry, String upk) {
		Long end = expiry.get(upk);
		long from = end == null || end < System.currentTimeMillis() ? System.currentTimeMillis() : end;
		expiry.put(upk, from + MONTH);
	}
}
