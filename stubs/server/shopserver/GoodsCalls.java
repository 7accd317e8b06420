/*
 * Stand-in for the shop's own backend (part of stubs/server, see ShopServer): the goods_* calls
 * (catalogue, search, home, flash sales, activities, reviews, periodical).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class GoodsCalls extends UserCalls {

	GoodsCalls(String base) {
		super(base);
		// catalogue and search
		on("goods_get_filter_list", r -> filters(false));
		on("goods_get_filter_list_second", r -> filters(true));
		on("goods_get_category_list", r -> {
			String id = r.need("categoryType"), key = "2".equals(r.s("cate_type")) ? "brandID" : "cateID";
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject g : goods.values()) {
				if (onSale(g) && id.equals(s(g, key))) {
					rows.add(g);
				}
			}
			return page(items(sorted(rows, r.s("goodsType"), r.s("orderprice"))), r);
		});
		on("goods_search", r -> {
			String word = r.need("keyword");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject g : goods.values()) {
				String text = s(g, "goodsName") + " " + s(g, "goodsDesc") + " " + s(g, "detail") + " " + category(s(g, "cateID"));
				if (onSale(g) && text.contains(word)) {
					rows.add(g);
				}
			}
			String[][] sorts = {{"1", ""}, {"1", ""}, {"2", ""}, {"0", "1"}, {"0", "2"}};
			String[] sort = sorts[Math.max(0, Math.min(4, r.i("sort", 1)))];
			return page(items(sorted(rows, sort[0], sort[1])), r);
		});
		Call detail = r -> {
			JsonObject g = goods(r.need("goodsID"));
			String uid = owner(r);
			if (!uid.isEmpty()) {
				look(uid, s(g, "goodsID"));
			}
			return data(detail(g, uid));
		};
		on("goods_get_detail_second", detail);
		on("goods_get_detail", detail);
		on("goods_get_resemble", r -> {
			JsonObject g = goods(r.need("goodsID"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : goods.values()) {
				if (x != g && onSale(x) && s(x, "cateID").equals(s(g, "cateID"))) {
					rows.add(item(x));
				}
			}
			return all(rows);
		});

		// reviews
		on("goods_get_comments", r -> {
			String id = s(goods(r.need("goodsID")), "goodsID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int high = 0, middle = 0, sum = 0;
			for (JsonObject c : reversed(reviews)) {
				if (id.equals(s(c, "goodsID"))) {
					JsonObject o = pick(c, "userName", "anonymous", "comment", "goods_attr", "rand");
					o.addProperty("time", day(lng(c, "time"), "yyyy-MM-dd HH:mm"));
					rows.add(o);
					int rand = n(c, "rand");
					sum += rand;
					high += rand >= 4 ? 1 : 0;
					middle += rand == 3 ? 1 : 0;
				}
			}
			JsonObject o = page(rows, r);
			int total = rows.size(), hight = total == 0 ? 0 : high * 100 / total, mid = total == 0 ? 0 : middle * 100 / total;
			o.addProperty("total", total);
			o.addProperty("comment", total == 0 ? "0" : String.format(java.util.Locale.US, "%.1f", (double) sum / total));
			o.addProperty("hight", hight);
			o.addProperty("middle", mid);
			o.addProperty("bad", total == 0 ? 0 : 100 - hight - mid);
			return o;
		});
		on("goods_add_comment", r -> {
			String uid = user(r), id = r.need("goodsID"), text = r.need("comment");
			JsonObject order = order(r.need("order_sn"), uid), line = null;
			if (n(order, "order_statu") != 4) {
				throw new Err(ORDER_STATE, "确认收货后才能评价");
			}
			for (JsonElement e : order.getAsJsonArray("goods_list")) {
				JsonObject l = e.getAsJsonObject();
				if (line == null && id.equals(s(l, "goodsID")) && n(l, "comment_status") == 0) {
					line = l;
				}
			}
			if (line == null) {
				throw new Err(ORDER_STATE, "该商品已评价或不在订单中");
			}
			int rand = Math.max(1, Math.min(5, r.i("rand", 5)));
			line.addProperty("comment_status", 1);
			line.addProperty("comment_cont", text);
			String name = r.s("userName").trim().isEmpty() ? s(known(uid), "userName") : r.s("userName").trim();
			reviews.add(obj("goodsID", id, "userID", uid, "order_sn", s(order, "order_sn"), "userName", name,
					"anonymous", r.i("anonymous", 1), "comment", text, "rand", rand, "goods_attr", s(line, "goods_attr"),
					"time", now()));
			boolean done = true;
			for (JsonElement e : order.getAsJsonArray("goods_list")) {
				done &= n(e.getAsJsonObject(), "comment_status") != 0;
			}
			if (done) {
				order.addProperty("order_statu", 5);
			}
			return ok();
		});

		// home
		on("goods_get_home_active_list_second", r -> {
			JsonObject h = seed.getAsJsonObject("home2").deepCopy(), f = currentFlash();
			JsonArray images = new JsonArray();
			for (JsonElement id : f.getAsJsonArray("goods")) {
				images.add(s(goods.get(id.getAsString()), "imageUrl"));
			}
			h.add("flashData", obj("timeLeft", flashLeft(f), "flashType", flashType(f), "imageList", images));
			return data(h);
		});
		on("goods_get_home_active", r -> {
			JsonObject h = seed.getAsJsonObject("homeLegacy"), f = currentFlash();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : h.getAsJsonArray("list")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("time_left", flashType(f) == 1 ? flashLeft(f) : 0);
				rows.add(o);
			}
			JsonObject o = all(rows);
			o.addProperty("activestart", s(f, "start"));
			o.addProperty("desc1", s(h, "desc1"));
			o.addProperty("desc2", s(h, "desc2"));
			return o;
		});
		on("goods_get_home_active_list", r -> {
			String sub = r.s("subActiveID").trim();
			JsonObject a = active(actives.containsKey(sub) ? sub : r.need("activeID"));
			return page(items(sorted(activeGoods(a), r.s("goodsType"), r.s("orderprice"))), r);
		});

		// flash sales
		on("goods_get_limitbug_active_second", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int type : new int[] {1, 2, 4}) {
				for (JsonObject f : flashSales) {
					if (flashType(f) == type) {
						rows.add(obj("flashType", type, "name", s(f, "name"), "timeLeft", String.valueOf(flashLeft(f)),
								"goodsList", rushItems(f)));
					}
				}
			}
			return all(rows);
		});
		on("goods_get_limitbug_active", r -> {
			JsonObject running = null, next = null;
			for (JsonObject f : flashSales) {
				running = flashType(f) == 1 && running == null ? f : running;
				next = flashType(f) == 2 && (next == null || lng(f, "start") < lng(next, "start")) ? f : next;
			}
			return obj("code", 0, "msg", "成功", "activitiesend", running == null ? 0 : flashLeft(running),
					"activestart", next == null ? "" : day(lng(next, "start"), "MM月dd日 HH:mm"),
					"activitieslist", running == null ? new JsonArray() : typed(rushItems(running), 0),
					"activelist", next == null ? new JsonArray() : typed(rushItems(next), 1));
		});

		// activities
		on("goods_get_taoai_active_second", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : actives.values()) {
				if (a.has("endHours") && end(a) > now()) {
					rows.add(obj("activeID", s(a, "activeID"), "title", s(a, "title"), "image", s(a, "image"),
							"endtime", end(a), "listType", n(a, "listType"),
							"conf", a.has("conf") ? s(a, "conf") : s(a, "activeID")));
				}
			}
			JsonObject o = all(rows);
			o.addProperty("activeImage", base + "/img/discount.png");
			return o;
		});
		Call activeList = r -> {
			JsonObject a = active(r.need("activeID"));
			JsonObject o = all(items(activeGoods(a)));
			o.addProperty("activeImage", s(a, "image"));
			o.addProperty("activeDesc", s(a, "desc"));
			o.addProperty("activeTime", a.has("endHours") ? "活动截止：" + day(end(a), "MM月dd日 HH:mm") : "");
			return o;
		};
		on("goods_get_taoai_limitbug_active_second", activeList);
		on("goods_get_taoai_brand_active", activeList);
		on("goods_get_taoai_set_active", r -> {
			JsonObject a = active(r.need("activeID"));
			JsonObject combo = detail(goods(s(a, "conf")), "");
			combo.add("setdetail", arr(items(activeGoods(a))));
			JsonObject o = data(combo);
			o.addProperty("activeImage", s(a, "image"));
			o.addProperty("activeDesc", s(a, "desc"));
			return o;
		});

		// dorm topics
		on("goods_get_taoai_dorm", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : dorms.values()) {
				JsonObject o = pick(t, "activeID", "title", "browse", "type", "activeType", "imageUrl", "editor");
				o.addProperty("comment", dormComments(s(t, "activeID")).size());
				rows.add(o);
			}
			return all(rows);
		});
		Call dorm = r -> {
			JsonObject t = dorm(r.need("activeID"));
			t.addProperty("browse", n(t, "browse") + 1);
			return data(obj("browse", n(t, "browse"), "comment", dormComments(s(t, "activeID")).size(),
					"content", s(t, "content")));
		};
		on("goods_get_taoai_dorm_active", dorm);
		on("goods_get_taoai_dorm_subject", dorm);
		on("goods_get_active_comments", r -> page(reversed(dormComments(s(dorm(r.need("activeID")), "activeID"))), r));
		on("goods_add_active_comment", r -> {
			JsonObject u = known(user(r)), t = dorm(r.need("activeID"));
			String id = id(), name = r.s("userName").trim().isEmpty() ? s(u, "userName") : r.s("userName").trim();
			dormComments.put(id, obj("commentID", id, "activeID", s(t, "activeID"), "userID", s(u, "userID"),
					"userName", name, "avatarUrl", s(u, "avatarUrl"), "comment", r.need("comment"),
					"location", dormComments(s(t, "activeID")).size() + 1));
			return ok();
		});
		on("goods_add_report", r -> {
			String uid = user(r), id = r.need("commentID");
			if (!dormComments.containsKey(id)) {
				throw new Err(NOT_FOUND, "评论不存在");
			}
			reports.add(obj("userID", uid, "commentID", id, "time", now()));
			return ok();
		});

		// periodical
		on("goods_get_periodical_article_list", r -> {
			JsonObject p = seed.getAsJsonObject("periodical");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : articles.values()) {
				rows.add(pick(a, "articleID", "sortNum", "articleName", "articleSummar", "categoryName", "catImg"));
			}
			return obj("code", 0, "msg", "成功", "period", n(p, "period"), "periodicalName", s(p, "periodicalName"),
					"periodicalAvater", s(p, "periodicalAvater"), "list", arr(rows));
		});
		on("goods_get_periodical_article_detail", r -> {
			JsonObject a = articles.get(r.need("articleID"));
			if (a == null) {
				throw new Err(NOT_FOUND, "文章不存在");
			}
			JsonObject o = pick(a, "articleID", "articleName", "articleSummar", "categoryName", "catImg", "content");
			o.addProperty("url", base + "/periodical/per_detail/" + s(a, "articleID"));
			return data(o);
		});
	}

	JsonObject filters(boolean withBrands) {
		JsonArray cates = new JsonArray(), brands = new JsonArray();
		int sort = 0;
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			cates.add(c);
			if ("2".equals(s(c, "cate_type"))) {
				brands.add(obj("brandID", s(c, "id"), "brandImage", s(c, "image"), "sortNum", ++sort));
			}
		}
		JsonObject o = obj("code", 0, "msg", "成功", "cateList", cates, "hotList", seed.get("hotWords"));
		if (withBrands) {
			o.add("brandList", brands);
		}
		return o;
	}

	String category(String id) {
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			if (id.equals(s(e.getAsJsonObject(), "id"))) {
				return s(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	/** The Goods of the detail screen, with this user's favourite flag. */
	JsonObject detail(JsonObject g, String userID) {
		JsonObject o = pick(g, "goodsID", "goodsName", "goodsDesc", "is_sale", "goodsDescUrl", "pics", "sellCount",
				"price", "disprice", "rushprice", "rushdiscount", "rushstart", "rushend", "limit_num", "limit_buy_num",
				"goodDetail", "imageUrl", "detail", "postage_desc", "return_desc");
		o.addProperty("discount", discount(s(g, "price"), s(g, "disprice")));
		o.addProperty("is_colloct", favs(userID).containsKey(s(g, "goodsID")) ? 1 : 0);
		o.addProperty("rushSec", String.valueOf(rushOn(g) ? lng(g, "rushend") - now() : 0));
		o.addProperty("sellType", rushOn(g) ? "5" : "1");
		List<JsonObject> products = new ArrayList<JsonObject>();
		for (JsonElement e : g.getAsJsonArray("products")) {
			products.add(pick(e.getAsJsonObject(), "productID", "format", "color", "size", "goods_attr_id", "stock"));
		}
		o.add("goodsList", arr(products));
		return o;
	}

	JsonObject active(String id) {
		JsonObject a = actives.get(id);
		if (a == null) {
			throw new Err(NOT_FOUND, "活动不存在");
		}
		return a;
	}

	long end(JsonObject active) {
		return started + n(active, "endHours") * 3600L;
	}

	List<JsonObject> activeGoods(JsonObject a) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement id : a.getAsJsonArray("goods")) {
			JsonObject g = goods.get(id.getAsString());
			if (onSale(g)) {
				rows.add(g);
			}
		}
		return rows;
	}

	/** 1 running, 2 upcoming, 4 ended. */
	static int flashType(JsonObject f) {
		long t = now();
		return t < lng(f, "start") ? 2 : t < lng(f, "end") ? 1 : 4;
	}

	static long flashLeft(JsonObject f) {
		int type = flashType(f);
		return type == 1 ? lng(f, "end") - now() : type == 2 ? lng(f, "start") - now() : 0;
	}

	/** The running flash sale, else the next one, else the first. */
	JsonObject currentFlash() {
		JsonObject next = null;
		for (JsonObject f : flashSales) {
			if (flashType(f) == 1) {
				return f;
			}
			next = flashType(f) == 2 && (next == null || lng(f, "start") < lng(next, "start")) ? f : next;
		}
		return next != null ? next : flashSales.get(0);
	}

	JsonArray rushItems(JsonObject f) {
		JsonArray a = new JsonArray();
		for (JsonElement id : f.getAsJsonArray("goods")) {
			JsonObject g = goods.get(id.getAsString()), o = item(g);
			if (d(s(g, "rushprice")) > 0) {
				o.addProperty("disprice", s(g, "rushprice"));
				o.addProperty("discount", s(g, "rushdiscount"));
			}
			o.addProperty("type", flashType(f));
			a.add(o);
		}
		return a;
	}

	/** The item types of this older list: 0 on sale now, 1 coming next. */
	static JsonArray typed(JsonArray items, int type) {
		for (JsonElement e : items) {
			e.getAsJsonObject().addProperty("type", type);
		}
		return items;
	}

	JsonObject dorm(String id) {
		JsonObject t = dorms.get(id);
		if (t == null) {
			throw new Err(NOT_FOUND, "活动不存在");
		}
		return t;
	}

	List<JsonObject> dormComments(String activeID) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : dormComments.values()) {
			if (activeID.equals(s(c, "activeID"))) {
				rows.add(c);
			}
		}
		return rows;
	}
}
