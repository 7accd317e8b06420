/*
 * Stand-in for the shop's own backend, which can't be had (part of stubs/server, see ShopServer).
 * This class holds the state in memory, seeded from seed.json, and the helpers the calls share.
 *
 * Error codes it answers (the app maps each to its error_<n> text):
 *   1 a required field is missing or wrong     2 no such user            3 wrong password
 *   4 mobile already registered                5 wrong verification code 6 no such goods or product
 *   7 goods off the shelf                      8 not enough stock        9 no orders
 *  10 no such order                           11 the order's status does not allow this
 *  12 voucher not usable                      13 no such address or region
 *  15 log in first                            16 no shakes left today   17 rush sale over or sold out
 *  18 prize invalid or expired                19 no such post, comment, activity or article
 *  20 not your own content                    21 already praised        22 not praised
 *  23 payment check failed                    24 empty cart             25 no such cart row
 *  26 no such payment type                    27 a list field is not a JSON array
 * 100 unknown method                         101 server fault
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ShopState {

	static final int MISSING = 1, NO_USER = 2, WRONG_PASSWORD = 3, MOBILE_TAKEN = 4, BAD_CODE = 5, NO_GOODS = 6,
			OFF_SHELF = 7, NO_STOCK = 8, NO_ORDERS = 9, NO_ORDER = 10, ORDER_STATE = 11, BAD_VOUCHER = 12,
			NO_ADDRESS = 13, LOGIN_FIRST = 15, NO_SHAKES = 16, RUSH_OVER = 17, BAD_REWARD = 18, NOT_FOUND = 19,
			NOT_OWNER = 20, PRAISED = 21, NOT_PRAISED = 22, BAD_SIGN = 23, EMPTY_CART = 24, NO_CART = 25,
			BAD_PAYMENT = 26, BAD_LIST = 27, UNKNOWN_API = 100, FAULT = 101;

	/** A failed call: the code and text answered to the app. */
	static class Err extends RuntimeException {
		final int code;

		Err(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One call's form fields and file parts. */
	static class Req {
		final Map<String, String> f;
		final Map<String, byte[]> files;

		Req(Map<String, String> f, Map<String, byte[]> files) {
			this.f = f;
			this.files = files;
		}

		String s(String k) {
			String v = f.get(k);
			return v == null ? "" : v;
		}

		String need(String k) {
			String v = s(k).trim();
			if (v.isEmpty()) {
				throw new Err(MISSING, "缺少参数 " + k);
			}
			return v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	interface Call {
		JsonObject run(Req r);
	}

	final String base;
	final long started = now();
	final JsonObject seed;
	final Map<String, Call> calls = new HashMap<String, Call>();
	final Random random = new Random();
	private long seq = 1000;

	final Map<String, JsonObject> users, goods, actives, payments, addresses, vouchers, notices, articles, dorms,
			posts, comments, replies;
	final Map<String, JsonObject> carts = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> rewards = new HashMap<String, JsonObject>();
	final Map<String, JsonObject> dormComments = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> cnotices = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> flashSales = new ArrayList<JsonObject>();
	final List<JsonObject> looks = new ArrayList<JsonObject>();
	final List<JsonObject> reviews = new ArrayList<JsonObject>();
	final List<JsonObject> winners = new ArrayList<JsonObject>();
	final List<JsonObject> reports = new ArrayList<JsonObject>();
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<String, String> regionNames = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, String> clientIds = new HashMap<String, String>();
	final Map<String, LinkedHashMap<String, Long>> favs = new HashMap<String, LinkedHashMap<String, Long>>();
	final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();
	final Map<String, int[]> shakes = new HashMap<String, int[]>();
	final Set<String> hiddenNotices = new java.util.HashSet<String>();
	final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();

	ShopState(String base) {
		this.base = base;
		seed = JsonParser.parseString(read(ShopServer.class.getResourceAsStream("seed.json")).replace("$HOST", base))
				.getAsJsonObject();
		users = table("users", "userID");
		goods = table("goods", "goodsID");
		actives = table("actives", "activeID");
		payments = table("paymentTypes", "pay_id");
		addresses = table("addresses", "address_id");
		vouchers = table("vouchers", "bonus_id");
		notices = table("notices", "noticeID");
		articles = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : seed.getAsJsonObject("periodical").getAsJsonArray("list")) {
			articles.put(s(e.getAsJsonObject(), "articleID"), e.getAsJsonObject());
		}
		dorms = table("dorms", "activeID");
		posts = table("posts", "postID");
		comments = table("comments", "commentID");
		replies = table("replies", "replyID");
		for (JsonObject g : goods.values()) {
			String id = s(g, "goodsID");
			g.addProperty("imageUrl", g.getAsJsonArray("pics").get(0).getAsString());
			g.addProperty("goodsDescUrl", base + "/goods/" + id);
			defaults(g, "is_sale", "1", "disprice", "0", "limit_num", "0", "limit_buy_num", "0", "rushprice", "",
					"rushdiscount", "", "rushstart", "0", "rushend", "0", "postage_desc", "满99元包邮，不满收运费12元",
					"return_desc", "签收7天内无理由退换");
		}
		for (JsonObject v : vouchers.values()) {
			v.addProperty("over_time", started + n(v, "days") * 86400L);
		}
		for (JsonElement e : seed.getAsJsonArray("flashSales")) {
			JsonObject f = e.getAsJsonObject();
			f.addProperty("start", started + n(f, "startHours") * 3600L);
			f.addProperty("end", started + n(f, "endHours") * 3600L);
			flashSales.add(f);
			// A goods' rush window is the flash sale it takes part in.
			for (JsonElement id : f.getAsJsonArray("goods")) {
				JsonObject g = goods.get(id.getAsString());
				if (d(s(g, "rushprice")) > 0) {
					g.addProperty("rushstart", s(f, "start"));
					g.addProperty("rushend", s(f, "end"));
				}
			}
		}
		for (JsonElement e : seed.getAsJsonArray("reviews")) {
			e.getAsJsonObject().addProperty("time", ago(e.getAsJsonObject()));
			reviews.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("shakeWinners")) {
			winners.add(obj("content", s(e.getAsJsonObject(), "content"), "reward_time", ago(e.getAsJsonObject())));
		}
		for (JsonObject c : comments.values()) {
			Set<String> set = praise(s(c, "commentID"));
			for (JsonElement u : c.getAsJsonArray("praise")) {
				set.add(u.getAsString());
			}
		}
		for (JsonElement p : seed.getAsJsonArray("regions")) {
			region(p.getAsJsonObject());
		}
	}

	private void region(JsonObject node) {
		String[] nc = s(node, "n").split(",");
		regionNames.put(nc[1], nc[0]);
		for (JsonElement e : node.getAsJsonArray("l")) {
			if (e.isJsonObject()) {
				region(e.getAsJsonObject());
			} else {
				String[] d = e.getAsString().split(",");
				regionNames.put(d[1], d[0]);
			}
		}
	}

	/** Loads a seed array keyed by its id field; a row's "hoursAgo" becomes its epoch "time". */
	private Map<String, JsonObject> table(String key, String id) {
		Map<String, JsonObject> m = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("time", ago(o));
			m.put(s(o, id), o);
		}
		return m;
	}

	private static void defaults(JsonObject o, String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			if (!o.has(kv[i])) {
				o.addProperty(kv[i], kv[i + 1]);
			}
		}
	}

	void on(String api, Call call) {
		calls.put(api, call);
	}

	/** Answers one API call with the JSON its caller parses. */
	synchronized String answer(Req r) {
		String api = r.s("api");
		JsonObject out;
		try {
			Call call = calls.get(api);
			if (call == null) {
				throw new Err(UNKNOWN_API, "未知接口 " + api);
			}
			out = call.run(r);
		} catch (Err e) {
			out = obj("code", e.code, "msg", e.getMessage());
			// This caller reads data before it checks the code.
			if ("orders_get_pay_code_second".equals(api)) {
				out.add("data", obj("paycode", "", "code", ""));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = obj("code", FAULT, "msg", String.valueOf(e));
		}
		return out.toString();
	}

	// ---- JSON and values ----

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else if (v != null) {
				o.addProperty((String) kv[i], v.toString());
			}
		}
		return o;
	}

	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (src.has(k)) {
				o.add(k, src.get(k).deepCopy());
			}
		}
		return o;
	}

	static JsonArray arr(Collection<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int n(JsonObject o, String k) {
		return (int) lng(o, k);
	}

	static long lng(JsonObject o, String k) {
		try {
			return (long) Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	long ago(JsonObject o) {
		return started - (long) (d(s(o, "hoursAgo")) * 3600);
	}

	static String day(long sec, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(sec * 1000));
	}

	String id() {
		return String.valueOf(++seq);
	}

	static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int len; (len = in.read(buf)) > 0;) {
				out.write(buf, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A list field: a JSON array as the app sends it, or ids separated by commas. */
	static List<String> idList(String v) {
		List<String> ids = new ArrayList<String>();
		v = v.trim();
		if (v.startsWith("[")) {
			try {
				for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
					ids.add(e.getAsString());
				}
			} catch (RuntimeException e) {
				throw new Err(BAD_LIST, "列表格式错误");
			}
		} else {
			for (String id : v.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	// ---- envelopes ----

	static JsonObject ok() {
		return obj("code", 0, "msg", "成功");
	}

	static JsonObject data(JsonElement data) {
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}

	/** SIList page by row offset "start" and "limit"; "start" answers the page index. */
	static JsonObject page(List<JsonObject> rows, Req r) {
		int start = Math.max(0, r.i("start", 0)), limit = r.i("limit", 0);
		JsonArray a = new JsonArray();
		for (int i = start; i < rows.size() && (limit <= 0 || i < start + limit); i++) {
			a.add(rows.get(i));
		}
		JsonObject o = ok();
		o.add("list", a);
		o.addProperty("start", limit > 0 ? start / limit : 0);
		return o;
	}

	static JsonObject all(List<JsonObject> rows) {
		JsonObject o = ok();
		o.add("list", arr(rows));
		o.addProperty("start", 0);
		return o;
	}

	static <T> List<T> reversed(Collection<T> items) {
		List<T> l = new ArrayList<T>(items);
		java.util.Collections.reverse(l);
		return l;
	}

	// ---- users ----

	JsonObject known(String userID) {
		JsonObject u = users.get(userID);
		if (u == null) {
			throw new Err(NO_USER, "用户不存在");
		}
		return u;
	}

	/** The logged-in caller; an empty userID asks to log in first. */
	String user(Req r) {
		String id = r.s("userID");
		if (id.isEmpty()) {
			throw new Err(LOGIN_FIRST, "请先登录");
		}
		known(id);
		return id;
	}

	/** The caller's userID, or "" for a guest. */
	String owner(Req r) {
		String id = r.s("userID");
		if (!id.isEmpty()) {
			known(id);
		}
		return id;
	}

	/** Hands guest rows named by ids over to a user. */
	static void claim(Collection<JsonObject> rows, String idKey, List<String> ids, String userID) {
		for (JsonObject o : rows) {
			if (ids.contains(s(o, idKey)) && s(o, "owner").isEmpty()) {
				o.addProperty("owner", userID);
			}
		}
	}

	Set<String> praise(String commentID) {
		Set<String> set = praises.get(commentID);
		if (set == null) {
			praises.put(commentID, set = new java.util.HashSet<String>());
		}
		return set;
	}

	// ---- goods ----

	JsonObject goods(String id) {
		JsonObject g = goods.get(id);
		if (g == null) {
			throw new Err(NO_GOODS, "商品不存在");
		}
		return g;
	}

	static JsonObject product(JsonObject g, String productID) {
		for (JsonElement e : g.getAsJsonArray("products")) {
			if (s(e.getAsJsonObject(), "productID").equals(productID)) {
				return e.getAsJsonObject();
			}
		}
		throw new Err(NO_GOODS, "商品规格不存在");
	}

	static String attr(JsonObject p) {
		StringBuilder sb = new StringBuilder();
		String[] names = {"color", "颜色：", "format", "规格：", "size", "大小："};
		for (int i = 0; i < names.length; i += 2) {
			if (!s(p, names[i]).isEmpty()) {
				sb.append(sb.length() > 0 ? " " : "").append(names[i + 1]).append(s(p, names[i]));
			}
		}
		return sb.toString();
	}

	static boolean onSale(JsonObject g) {
		return n(g, "is_sale") != 0;
	}

	static int stock(JsonObject g) {
		int sum = 0;
		for (JsonElement e : g.getAsJsonArray("products")) {
			sum += n(e.getAsJsonObject(), "stock");
		}
		return sum;
	}

	/** The selling price outside a rush: disprice when set, else price. */
	static double unit(JsonObject g) {
		double dis = d(s(g, "disprice"));
		return dis > 0 ? dis : d(s(g, "price"));
	}

	static boolean rushOn(JsonObject g) {
		long t = now();
		return d(s(g, "rushprice")) > 0 && t > lng(g, "rushstart") && t < lng(g, "rushend")
				&& n(g, "limit_num") > n(g, "limit_buy_num");
	}

	static String discount(String price, String disprice) {
		double p = d(price), q = d(disprice);
		return p > 0 && q > 0 ? String.format(Locale.US, "%.1f", q / p * 10) : "0";
	}

	/** A goods row in the keys the list models read (ItemGoodsList, ItemRecommend, RushGoods, ...). */
	static JsonObject item(JsonObject g) {
		JsonObject o = pick(g, "goodsID", "goodsName", "goodsDesc", "detail", "imageUrl", "price", "disprice",
				"sellCount", "limit_num", "limit_buy_num");
		o.addProperty("name", s(g, "goodsName"));
		o.addProperty("image", s(g, "imageUrl"));
		o.addProperty("discount", discount(s(g, "price"), s(g, "disprice")));
		o.addProperty("monthsales", s(g, "sellCount"));
		o.addProperty("sellType", !onSale(g) ? 3 : stock(g) <= 0 ? 2 : 1);
		return o;
	}

	static List<JsonObject> items(List<JsonObject> goodsRows) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject g : goodsRows) {
			l.add(item(g));
		}
		return l;
	}

	/** Sorts goods: type "1" newest, "2" best selling, "0" by price (order "1" up, "2" down). */
	static List<JsonObject> sorted(List<JsonObject> l, String type, String order) {
		Comparator<JsonObject> c;
		if ("2".equals(type)) {
			c = Comparator.comparingInt((JsonObject g) -> -n(g, "sellCount"));
		} else if ("0".equals(type) && ("1".equals(order) || "2".equals(order))) {
			c = Comparator.comparingDouble(ShopState::unit);
			c = "2".equals(order) ? c.reversed() : c;
		} else {
			c = Comparator.comparingInt((JsonObject g) -> -n(g, "goodsID"));
		}
		l.sort(c);
		return l;
	}

	void look(String userID, String goodsID) {
		looks.removeIf(l -> userID.equals(s(l, "userID")) && goodsID.equals(s(l, "goodsID")));
		looks.add(obj("lookID", id(), "userID", userID, "goodsID", goodsID, "time", now()));
	}

	// ---- orders ----

	JsonObject order(String orderSn, String owner) {
		for (JsonObject o : orders.values()) {
			if (s(o, "order_sn").equals(orderSn) && !o.has("deleted") && (owner == null || owner.equals(s(o, "owner")))) {
				return o;
			}
		}
		throw new Err(NO_ORDER, "订单不存在");
	}

	/** The Order as the app reads it, without the server's own keys. */
	static JsonObject view(JsonObject order) {
		JsonObject o = order.deepCopy();
		for (String k : new String[] {"owner", "bonusID", "sign", "warned", "message", "shipped"}) {
			o.remove(k);
		}
		return o;
	}
}
