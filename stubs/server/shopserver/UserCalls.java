/*
 * Stand-in for the shop's own backend (part of stubs/server, see ShopServer): the user_* calls.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UserCalls extends ShopState {

	UserCalls(String base) {
		super(base);
		// account
		on("user_regist_send_mobile_verification", r -> {
			String mobile = r.need("mobile");
			if (byMobile(mobile) != null) {
				throw new Err(MOBILE_TAKEN, "该手机号已注册");
			}
			return sms(mobile);
		});
		on("user_register", r -> {
			String mobile = r.need("mobile"), password = r.need("password");
			if (byMobile(mobile) != null) {
				throw new Err(MOBILE_TAKEN, "该手机号已注册");
			}
			checkCode(mobile, r.need("code"));
			String name = r.s("userName").trim().isEmpty() ? mobile : r.s("userName").trim();
			return data(pub(newUser(name, mobile, password, 0, "", "", base + "/img/head.png")));
		});
		on("user_login", r -> {
			String account = r.need("account"), password = r.need("password");
			JsonObject u = byMobile(account);
			for (JsonObject x : users.values()) {
				if (u == null && account.equals(s(x, "userName"))) {
					u = x;
				}
			}
			if (u == null) {
				throw new Err(NO_USER, "用户不存在");
			}
			if (!password.equals(s(u, "password"))) {
				throw new Err(WRONG_PASSWORD, "密码错误");
			}
			u.addProperty("deviceID", r.s("deviceID"));
			return data(pub(u));
		});
		on("user_login_third", r -> {
			String type = r.need("type"), uid = r.need("uid");
			JsonObject u = null;
			for (JsonObject x : users.values()) {
				if (type.equals(s(x, "type")) && uid.equals(s(x, "uid"))) {
					u = x;
				}
			}
			if (u == null) {
				String name = r.s("nickname").trim().isEmpty() ? "用户" + uid : r.s("nickname").trim();
				u = newUser(name, "", "", r.i("sex", 0), type, uid, r.s("userimg"));
			}
			u.addProperty("deviceID", r.s("deviceID"));
			return data(pub(u));
		});
		on("user_logout", r -> ok());
		on("user_updateinfo", r -> {
			JsonObject u = known(user(r));
			if (!r.s("userName").trim().isEmpty()) {
				u.addProperty("userName", r.s("userName").trim());
			}
			if (!r.s("sex").isEmpty()) {
				u.addProperty("sex", r.i("sex", 0));
			}
			byte[] avatar = r.files.get("avatar");
			if (avatar != null) {
				String path = "/avatar/" + s(u, "userID") + "-" + id() + ".jpg";
				avatars.put(path, avatar);
				u.addProperty("avatarUrl", base + path);
			}
			return data(obj("avatarUrl", s(u, "avatarUrl")));
		});
		on("user_update_password", r -> {
			JsonObject u = known(user(r));
			if (!r.s("oldpassword").equals(s(u, "password"))) {
				throw new Err(WRONG_PASSWORD, "原密码错误");
			}
			u.addProperty("password", r.need("newpassword"));
			return ok();
		});
		Call resetCode = r -> {
			String mobile = r.need("mobile");
			if (byMobile(mobile) == null) {
				throw new Err(NO_USER, "该手机号未注册");
			}
			return sms(mobile);
		};
		on("user_phone_find_passwd", resetCode);
		on("user_get_resetpw_code", resetCode);
		on("user_forget_passwod_to_update_password_by_phone", r -> {
			String mobile = r.need("mobile");
			JsonObject u = byMobile(mobile);
			if (u == null) {
				throw new Err(NO_USER, "该手机号未注册");
			}
			String password = r.need("newpassword");
			checkCode(mobile, r.need("code"));
			u.addProperty("password", password);
			return ok();
		});
		on("user_get_mobile_code", r -> {
			JsonObject u = known(user(r)), other = byMobile(r.need("mobile"));
			if (other != null && other != u) {
				throw new Err(MOBILE_TAKEN, "该手机号已注册");
			}
			return sms(r.need("mobile"));
		});
		on("user_submit_mobile_code", r -> {
			JsonObject u = known(user(r));
			String mobile = r.need("mobile"), password = r.need("password");
			JsonObject other = byMobile(mobile);
			if (other != null && other != u) {
				throw new Err(MOBILE_TAKEN, "该手机号已注册");
			}
			checkCode(mobile, r.need("code"));
			u.addProperty("mobile", mobile);
			u.addProperty("password", password);
			return ok();
		});
		on("user_feedback", r -> {
			feedback.add(obj("userID", owner(r), "content", r.need("content"), "time", now()));
			return ok();
		});
		on("user_add_client_id", r -> {
			clientIds.put(r.need("clientID"), owner(r));
			return ok();
		});

		// browse log and favourites
		on("user_get_look_log", r -> {
			String uid = user(r);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject l : reversed(looks)) {
				if (uid.equals(s(l, "userID"))) {
					JsonObject o = item(goods.get(s(l, "goodsID")));
					o.addProperty("lookID", s(l, "lookID"));
					o.addProperty("time", day(lng(l, "time"), "yyyy-MM-dd HH:mm"));
					rows.add(o);
				}
			}
			return page(rows, r);
		});
		on("user_update_look_owen", r -> {
			String uid = user(r);
			for (String id : idList(r.need("goodsID_list"))) {
				if (goods.containsKey(id)) {
					look(uid, id);
				}
			}
			return ok();
		});
		on("user_delete_look_good", r -> {
			String uid = user(r), lookID = r.need("lookID");
			looks.removeIf(l -> uid.equals(s(l, "userID")) && ("0".equals(lookID) || lookID.equals(s(l, "lookID"))));
			return ok();
		});
		on("user_collect_goods", r -> {
			String uid = user(r), id = s(goods(r.need("goodsID")), "goodsID");
			favs(uid).remove(id);
			favs(uid).put(id, now());
			return ok();
		});
		on("user_get_collect_goods", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Map.Entry<String, Long> e : reversed(favs(user(r)).entrySet())) {
				JsonObject o = item(goods.get(e.getKey()));
				o.addProperty("time", e.getValue());
				rows.add(o);
			}
			return page(rows, r);
		});
		on("user_del_collect_goods", r -> {
			favs(user(r)).remove(r.need("goodsID"));
			return ok();
		});

		// addresses and regions
		on("user_get_region_list", r -> {
			JsonObject o = ok();
			o.add("list", seed.get("regions"));
			o.addProperty("start", 0);
			return o;
		});
		on("user_get_address_list", r -> {
			String uid = user(r);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : addresses.values()) {
				if (uid.equals(s(a, "owner"))) {
					rows.add(address(a));
				}
			}
			return all(rows);
		});
		on("user_edit_address", r -> {
			String uid = owner(r), id = r.s("address_id").trim();
			JsonObject a = id.isEmpty() ? obj("address_id", id = id(), "owner", uid) : address(id, uid);
			for (String k : new String[] {"consignee", "mobile", "province", "city", "district", "address"}) {
				a.addProperty(k, r.need(k));
			}
			for (String k : new String[] {"province", "city", "district"}) {
				if (!regionNames.containsKey(s(a, k))) {
					throw new Err(NO_ADDRESS, "地区不存在");
				}
			}
			addresses.put(id, a);
			return data(address(a));
		});
		on("user_update_address", r -> {
			claim(addresses.values(), "address_id", idList(r.need("address_id")), user(r));
			return ok();
		});
		on("user_delete_address", r -> {
			addresses.remove(s(address(r.need("address_id"), owner(r)), "address_id"));
			return ok();
		});

		// vouchers and notices
		on("user_get_bonus_list", r -> {
			String uid = user(r);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject v : vouchers.values()) {
				if (uid.equals(s(v, "owner")) && !v.has("used") && lng(v, "over_time") > now()) {
					rows.add(pick(v, "bonus_id", "bonus_name", "over_time", "type_money", "goods_money", "type"));
				}
			}
			return all(rows);
		});
		on("user_update_bonus_owen", r -> {
			claim(vouchers.values(), "bonus_id", idList(r.need("bonus_list")), user(r));
			return ok();
		});
		on("user_get_system_notice", r -> {
			String uid = user(r);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<JsonObject> all = new ArrayList<JsonObject>(notices.values());
			all.sort((a, b) -> Long.compare(lng(b, "time"), lng(a, "time")));
			for (JsonObject n : all) {
				String id = s(n, "noticeID");
				if ((s(n, "userID").isEmpty() || uid.equals(s(n, "userID"))) && !hiddenNotices.contains(id + "|" + uid)) {
					rows.add(obj("noticeID", id, "title", s(n, "title"), "content", s(n, "content"),
							"time", day(lng(n, "time"), "yyyy-MM-dd HH:mm")));
				}
			}
			return page(rows, r);
		});
		on("user_del_system_notice", r -> {
			String uid = user(r), id = r.need("noticeID");
			if (!notices.containsKey(id)) {
				throw new Err(NOT_FOUND, "通知不存在");
			}
			hiddenNotices.add(id + "|" + uid);
			return ok();
		});

		// shake
		on("user_get_yoyo_num", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject w : winners) {
				// The ticker shows reward_time as how long ago, in seconds.
				rows.add(obj("content", s(w, "content"), "reward_time", now() - lng(w, "reward_time")));
			}
			rows.sort((a, b) -> Long.compare(lng(a, "reward_time"), lng(b, "reward_time")));
			JsonObject o = all(rows);
			o.addProperty("sharkNum", shake(r)[1]);
			return o;
		});
		on("user_get_yoyo_luck", r -> {
			String uid = owner(r);
			int[] count = shake(r);
			if (count[1] <= 0) {
				throw new Err(NO_SHAKES, "今天的摇一摇次数已用完");
			}
			JsonArray pool = seed.getAsJsonArray("shakePrizes");
			JsonObject p = pool.get(count[2] % pool.size()).getAsJsonObject();
			count[1]--;
			count[2]++;
			int type = n(p, "type");
			long over = now() + n(p, "days") * 86400L;
			JsonObject win = obj("type", type);
			if (type == 4) {
				String id = id();
				vouchers.put(id, obj("bonus_id", id, "owner", uid, "bonus_name", s(p, "name"), "type_money", s(p, "price"),
						"goods_money", s(p, "goods_money"), "type", 2, "over_time", over));
				win = obj("type", type, "productID", id, "name", s(p, "name"), "image", base + "/img/voucher.png",
						"price", s(p, "price"), "goods_money", s(p, "goods_money"), "over_time", over);
			} else if (type == 2 || type == 3) {
				JsonObject g = goods(s(p, "goodsID")), pr = product(g, s(p, "productID"));
				String id = id();
				rewards.put(id, obj("rewardID", id, "owner", uid, "goodsID", s(g, "goodsID"), "productID",
						s(pr, "productID"), "price", s(p, "price"), "over_time", over));
				win = obj("type", type, "goodsID", s(g, "goodsID"), "productID", s(pr, "productID"), "attr", attr(pr),
						"rewardID", id, "name", s(g, "goodsName"), "image", s(g, "imageUrl"), "price", s(p, "price"),
						"over_time", over, "goods_money", "0");
			}
			if (type != 1) {
				winners.add(obj("content", who(uid) + " 摇中了 " + s(win, "name"), "reward_time", now()));
			}
			return data(win);
		});
	}

	JsonObject byMobile(String mobile) {
		for (JsonObject u : users.values()) {
			if (!mobile.isEmpty() && mobile.equals(s(u, "mobile"))) {
				return u;
			}
		}
		return null;
	}

	JsonObject newUser(String name, String mobile, String password, int sex, String type, String uid, String avatar) {
		String id = id();
		JsonObject u = obj("userID", id, "userName", name, "mobile", mobile, "password", password, "sex", sex,
				"userRank", 1, "avatarUrl", avatar, "type", type, "uid", uid);
		users.put(id, u);
		return u;
	}

	static JsonObject pub(JsonObject u) {
		return pick(u, "userID", "userName", "mobile", "avatarUrl", "sex", "userRank");
	}

	/** Sends a verification code: kept for the mobile and printed, as the SMS gateway would deliver it. */
	JsonObject sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[ShopServer] SMS to " + mobile + ": " + code);
		return ok();
	}

	void checkCode(String mobile, String code) {
		if (!code.equals(smsCodes.get(mobile))) {
			throw new Err(BAD_CODE, "验证码错误");
		}
		smsCodes.remove(mobile);
	}

	String who(String userID) {
		JsonObject u = users.get(userID);
		String m = u == null ? "" : s(u, "mobile");
		return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : u == null ? "游客" : s(u, "userName");
	}

	Map<String, Long> favs(String userID) {
		java.util.LinkedHashMap<String, Long> m = favs.get(userID);
		if (m == null) {
			favs.put(userID, m = new java.util.LinkedHashMap<String, Long>());
		}
		return m;
	}

	static JsonObject address(JsonObject a) {
		return pick(a, "address_id", "consignee", "mobile", "province", "city", "district", "address");
	}

	JsonObject address(String id, String owner) {
		JsonObject a = addresses.get(id);
		if (a == null || !owner.equals(s(a, "owner"))) {
			throw new Err(NO_ADDRESS, "地址不存在");
		}
		return a;
	}

	/** {day, shakes left today, shakes ever} of the caller; a guest counts by its Openuuid. */
	int[] shake(Req r) {
		String uid = owner(r), key = uid.isEmpty() ? "guest:" + r.s("Openuuid") : uid;
		int today = (int) LocalDate.now().toEpochDay();
		int[] c = shakes.get(key);
		if (c == null) {
			shakes.put(key, c = new int[3]);
			c[0] = -1;
		}
		if (c[0] != today) {
			c[0] = today;
			c[1] = n(seed, "shakePerDay");
		}
		return c;
	}

	/** Test hook: the last verification code sent to a mobile. */
	synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}
}
