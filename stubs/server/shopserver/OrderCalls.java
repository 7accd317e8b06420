/*
 * Stand-in for the shop's own backend (part of stubs/server, see ShopServer): the orders_* calls
 * (cart, payment types, orders priced from the stored goods, pay codes, order status).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class OrderCalls extends GoodsCalls {

	/** Key of the pay strings' stand-in signature. */
	private static final String PAY_SECRET = "stub-pay-secret";

	OrderCalls(String base) {
		super(base);
		// cart
		Call addCar = r -> {
			String uid = owner(r), rewardID = r.s("rewardID").trim();
			JsonObject g = goods(r.need("goodsID")), p = product(g, r.need("productID"));
			if (!onSale(g)) {
				throw new Err(OFF_SHELF, "商品已下架");
			}
			int num = r.i("num", 0), type = r.i("type", 0);
			if (num <= 0) {
				throw new Err(MISSING, "购买数量错误");
			}
			String attr = r.s("goods_attr").trim().isEmpty() ? attr(p) : r.s("goods_attr").trim();
			JsonObject c = obj("goodsID", s(g, "goodsID"), "productID", s(p, "productID"), "owner", uid, "buyType", type,
					"attr", attr, "price", s(g, "price"), "disprice", s(g, "disprice"), "over_time", "", "rewardID", rewardID);
			JsonObject reward = rewards.get(rewardID);
			if (!rewardID.isEmpty()) {
				if (reward == null || reward.has("used") || lng(reward, "over_time") < now()
						|| !s(reward, "goodsID").equals(s(g, "goodsID"))
						|| !(s(reward, "owner").isEmpty() || s(reward, "owner").equals(uid))) {
					throw new Err(BAD_REWARD, "奖品无效或已过期");
				}
				num = 1;
				c = obj("goodsID", s(g, "goodsID"), "productID", s(reward, "productID"), "owner", uid, "buyType", 1,
						"attr", attr, "price", s(reward, "price"), "disprice", "0", "over_time", s(reward, "over_time"),
						"rewardID", rewardID);
				p = product(g, s(reward, "productID"));
			} else if (type == 2) {
				if (!rushOn(g)) {
					throw new Err(RUSH_OVER, "抢购已结束");
				}
				c.addProperty("disprice", s(g, "rushprice"));
				c.addProperty("over_time", s(g, "rushend"));
			}
			for (JsonObject x : carts.values()) {
				if (rewardID.isEmpty() && s(x, "rewardID").isEmpty() && uid.equals(s(x, "owner"))
						&& s(x, "productID").equals(s(c, "productID")) && n(x, "buyType") == type) {
					c = x;
				}
			}
			if (n(p, "stock") < n(c, "num") + num) {
				throw new Err(NO_STOCK, "库存不足");
			}
			if (reward != null) {
				reward.addProperty("used", true);
			}
			if (!c.has("carID")) {
				c.addProperty("carID", id());
				carts.put(s(c, "carID"), c);
			}
			c.addProperty("num", n(c, "num") + num);
			return data(cartRow(c));
		};
		on("orders_add_car_second", addCar);
		on("orders_add_car", addCar);
		Call carList = r -> {
			String uid = user(r);
			boolean wantValid = !"2".equals(r.s("type"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int invalid = 0;
			for (JsonObject c : reversed(carts.values())) {
				if (uid.equals(s(c, "owner"))) {
					JsonObject row = cartRow(c);
					invalid += n(row, "statu") == 1 ? 0 : 1;
					if ((n(row, "statu") == 1) == wantValid) {
						rows.add(row);
					}
				}
			}
			// Prizes come last.
			rows.sort(Comparator.comparingInt((JsonObject o) -> n(o, "buyType") == 1 ? 1 : 0));
			JsonObject o = rows.isEmpty() ? obj("code", EMPTY_CART, "msg", "购物车是空的") : page(rows, r);
			o.addProperty("over_num", String.valueOf(invalid));
			return o;
		};
		on("orders_get_car_list_second", carList);
		on("orders_get_car_list", carList);
		Call carStatus = r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String id : idList(r.need("cart_list"))) {
				if (carts.containsKey(id)) {
					rows.add(cartRow(carts.get(id)));
				}
			}
			if (rows.isEmpty()) {
				throw new Err(EMPTY_CART, "购物车是空的");
			}
			return all(rows);
		};
		on("orders_get_car_statu_list_second", carStatus);
		on("orders_get_car_statu_list", carStatus);
		on("orders_delete_car", r -> {
			String uid = owner(r);
			List<String> ids = idList(r.need("carID"));
			for (String id : ids) {
				if (!carts.containsKey(id) || !uid.equals(s(carts.get(id), "owner"))) {
					throw new Err(NO_CART, "购物车商品不存在");
				}
			}
			carts.keySet().removeAll(ids);
			return ok();
		});
		on("orders_update_car_ower", r -> {
			claim(carts.values(), "carID", idList(r.need("car_list")), user(r));
			return ok();
		});

		// payment types and orders
		Call payList = r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : payments.values()) {
				rows.add(pick(p, "pay_id", "pay_name", "pay_code", "is_online", "free"));
			}
			return obj("code", 0, "msg", "成功", "payList", arr(rows));
		};
		on("orders_get_payment_list_second", payList);
		on("orders_get_payment_list", payList);
		Call confirm = r -> data(view(confirm(r)));
		on("orders_user_comfirm_second_second", confirm);
		on("orders_user_comfirm_second", confirm);
		on("orders_user_comfirm", confirm);
		on("orders_user_get_list", r -> {
			String uid = user(r);
			int type = r.i("order_type", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : reversed(orders.values())) {
				if (uid.equals(s(o, "owner")) && !o.has("deleted") && (type == 0 || n(o, "order_statu") == type)) {
					rows.add(view(o));
				}
			}
			return orderList(rows);
		});
		on("orders_nologin_get_order_list", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String id : idList(r.need("order_list"))) {
				JsonObject o = orders.get(id);
				if (o != null && !o.has("deleted")) {
					rows.add(view(o));
				}
			}
			return orderList(rows);
		});
		on("orders_user_update_order", r -> {
			claim(orders.values(), "order_sn", idList(r.need("order_list")), user(r));
			return ok();
		});
		on("orders_user_delete_order", r -> {
			JsonObject o = order(r.need("order_sn"), owner(r));
			int statu = n(o, "order_statu");
			if ("1".equals(r.s("type"))) {
				if (statu != 3 && !(statu == 1 && "cod".equals(s(o, "pay_code")))) {
					throw new Err(ORDER_STATE, "该订单不能取消");
				}
				o.addProperty("order_statu", 6);
				restock(o);
			} else if ("2".equals(r.s("type"))) {
				if (statu < 4) {
					throw new Err(ORDER_STATE, "该订单不能删除");
				}
				o.addProperty("deleted", true);
			} else {
				throw new Err(MISSING, "缺少参数 type");
			}
			return ok();
		});
		on("orders_warn_send", r -> {
			JsonObject o = order(r.need("order_sn"), owner(r));
			if (n(o, "order_statu") != 1) {
				throw new Err(ORDER_STATE, "该订单不在待发货状态");
			}
			o.addProperty("warned", now());
			return ok();
		});

		// payment
		on("orders_get_pay_code_second", r -> {
			JsonObject o = order(r.need("order_sn"), null);
			if (n(o, "order_statu") != 3 || "cod".equals(s(o, "pay_code"))) {
				throw new Err(ORDER_STATE, "该订单无需支付");
			}
			if (s(o, "alipayCode").isEmpty()) {
				payCode(o);
			}
			return data(obj("paycode", s(o, "alipayCode"), "code", s(o, "pay_code")));
		});
		on("orders_update_pay_statu_second", r -> {
			JsonObject o = order(r.need("order_sn"), null);
			if (n(o, "order_statu") != 3) {
				throw new Err(ORDER_STATE, "该订单无需支付");
			}
			if (!r.s("sign").replaceAll("[\"'\\s]", "").equals(s(o, "sign"))) {
				throw new Err(BAD_SIGN, "支付验证失败");
			}
			o.addProperty("order_statu", 1);
			return ok();
		});
	}

	/** A cart row as ItemShopCart; statu 1 while it can still be bought. */
	JsonObject cartRow(JsonObject c) {
		JsonObject g = goods.get(s(c, "goodsID")), p = product(g, s(c, "productID"));
		JsonObject o = pick(c, "carID", "goodsID", "productID", "price", "disprice", "buyType", "over_time", "attr");
		o.addProperty("name", s(g, "goodsName"));
		o.addProperty("image", s(g, "imageUrl"));
		o.addProperty("buyNum", String.valueOf(n(c, "num")));
		o.addProperty("stockNum", String.valueOf(n(p, "stock")));
		boolean valid = onSale(g) && n(p, "stock") >= n(c, "num")
				&& (s(c, "over_time").isEmpty() || lng(c, "over_time") > now()) && (n(c, "buyType") != 2 || rushOn(g));
		o.addProperty("statu", valid ? 1 : 2);
		// The cart counts a rush row down to a date-time.
		if (n(c, "buyType") == 2) {
			o.addProperty("over_time", day(lng(c, "over_time"), "yyyy-MM-dd HH:mm:ss"));
		}
		return o;
	}

	static JsonObject orderList(List<JsonObject> rows) {
		if (rows.isEmpty()) {
			throw new Err(NO_ORDERS, "暂无订单");
		}
		return all(rows);
	}

	/** Creates an order priced from the stored goods, the voucher and the payment type's free-shipping line. */
	JsonObject confirm(Req r) {
		String uid = owner(r);
		JsonObject pay = payments.get(r.need("pay_id"));
		if (pay == null) {
			throw new Err(BAD_PAYMENT, "支付方式不存在");
		}
		String consignee = r.need("consignee"), mobile = r.need("mobile"), street = r.need("address");
		StringBuilder address = new StringBuilder();
		for (String k : new String[] {"province", "city", "district"}) {
			String name = regionNames.get(r.need(k));
			if (name == null) {
				throw new Err(NO_ADDRESS, "地区不存在");
			}
			address.append(name);
		}
		JsonArray list;
		try {
			list = JsonParser.parseString(r.need("goods_list")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Err(BAD_LIST, "商品列表格式错误");
		}
		if (list.size() == 0) {
			throw new Err(MISSING, "没有要购买的商品");
		}
		String oid = id(), sn = day(now(), "yyyyMMdd") + oid;
		List<JsonObject> lines = new ArrayList<JsonObject>();
		List<String> cartIDs = new ArrayList<String>();
		double amount = 0;
		for (JsonElement e : list) {
			JsonObject l = e.getAsJsonObject(), g = goods(s(l, "goodsID")), c = null;
			String cartID = s(l, "cartID");
			if (!cartID.isEmpty() && !"0".equals(cartID)) {
				c = carts.get(cartID);
				if (c == null || !uid.equals(s(c, "owner"))) {
					throw new Err(NO_CART, "购物车商品不存在");
				}
				cartIDs.add(cartID);
			}
			JsonObject p = product(g, c != null ? s(c, "productID") : s(l, "productID"));
			int num = n(l, "num"), type = c != null ? n(c, "buyType") : n(l, "type");
			if (num <= 0) {
				throw new Err(MISSING, "购买数量错误");
			}
			if (!onSale(g)) {
				throw new Err(OFF_SHELF, "商品已下架：" + s(g, "goodsName"));
			}
			if (n(p, "stock") < num) {
				throw new Err(NO_STOCK, "库存不足：" + s(g, "goodsName"));
			}
			double price;
			if (type == 1) {
				if (c == null || lng(c, "over_time") < now()) {
					throw new Err(BAD_REWARD, "奖品无效或已过期");
				}
				price = d(s(c, "price"));
			} else if (type == 2) {
				if (!rushOn(g) || n(g, "limit_num") - n(g, "limit_buy_num") < num) {
					throw new Err(RUSH_OVER, "抢购已结束或数量不足");
				}
				price = d(s(g, "rushprice"));
			} else {
				price = unit(g);
			}
			amount += price * num;
			String attr = s(l, "goods_attr").trim().isEmpty() ? attr(p) : s(l, "goods_attr");
			lines.add(obj("goodsID", s(g, "goodsID"), "productID", s(p, "productID"), "goods_name", s(g, "goodsName"),
					"goods_image", s(g, "imageUrl"), "goods_attr", attr, "status_desc", "", "price", money(price),
					"num", num, "comment_status", 0, "comment_cont", "", "order_sn", sn, "buyType", type));
		}
		String bonusID = r.s("bonus").trim();
		JsonObject v = vouchers.get(bonusID);
		double bonus = 0;
		if (!bonusID.isEmpty() && !"0".equals(bonusID)) {
			if (v == null || v.has("used") || !uid.equals(s(v, "owner")) || lng(v, "over_time") < now()
					|| d(s(v, "goods_money")) > amount) {
				throw new Err(BAD_VOUCHER, "优惠券不可用");
			}
			bonus = d(s(v, "type_money"));
			v.addProperty("used", true);
		}
		double fare = amount >= d(s(pay, "free")) ? 0 : n(seed, "fare");
		for (JsonObject l : lines) {
			JsonObject g = goods.get(s(l, "goodsID")), p = product(g, s(l, "productID"));
			p.addProperty("stock", n(p, "stock") - n(l, "num"));
			g.addProperty("sellCount", n(g, "sellCount") + n(l, "num"));
			if (n(l, "buyType") == 2) {
				g.addProperty("limit_buy_num", String.valueOf(n(g, "limit_buy_num") + n(l, "num")));
			}
		}
		carts.keySet().removeAll(cartIDs);
		boolean cod = "cod".equals(s(pay, "pay_code"));
		JsonObject o = obj("order_id", oid, "order_sn", sn, "order_statu", cod ? 1 : 3, "order_fare", money(fare),
				"order_cost", money(Math.max(0, amount + fare - bonus)), "goods_amount", money(amount),
				"bonus", money(bonus), "pay_id", n(pay, "pay_id"), "pay_name", s(pay, "pay_name"),
				"pay_code", s(pay, "pay_code"), "alipayCode", "", "express_no", "", "express_name", "", "express_url", "",
				"add_time", day(now(), "yyyy-MM-dd HH:mm:ss"), "consignee", consignee, "mobile", mobile,
				"address", address + " " + street, "notify_url", base + "/notify", "goods_list", arr(lines),
				"owner", uid, "bonusID", bonusID, "message", r.s("message"));
		if (!cod) {
			payCode(o);
		}
		orders.put(oid, o);
		return o;
	}

	/** Puts back stock, rush counts and the voucher of a cancelled order. */
	void restock(JsonObject o) {
		for (JsonElement e : o.getAsJsonArray("goods_list")) {
			JsonObject l = e.getAsJsonObject(), g = goods.get(s(l, "goodsID")), p = product(g, s(l, "productID"));
			p.addProperty("stock", n(p, "stock") + n(l, "num"));
			if (n(l, "buyType") == 2) {
				g.addProperty("limit_buy_num", String.valueOf(n(g, "limit_buy_num") - n(l, "num")));
			}
		}
		JsonObject v = vouchers.get(s(o, "bonusID"));
		if (v != null) {
			v.remove("used");
		}
	}

	/** Issues the order's pay string: Alipay order info, or WeChat prepay JSON; both carry a sign checked on payment. */
	void payCode(JsonObject o) {
		String sn = s(o, "order_sn"), fee = s(o, "order_cost"), nonce = id();
		String sign = sha1(PAY_SECRET + sn + fee + nonce);
		String code = "wxpay".equals(s(o, "pay_code"))
				? obj("appid", "wx0000000000000000", "partnerid", "1200000000", "prepayid", "wx" + sn + nonce,
						"noncestr", nonce, "timestamp", String.valueOf(now()), "package", "Sign=WXPay", "sign", sign).toString()
				: "partner='2088000000000000'&seller_id='pay@shop.example'&out_trade_no='" + sn + "'&subject='订单" + sn
						+ "'&body='商城订单'&total_fee='" + fee + "'&notify_url='" + base + "/notify'"
						+ "&service='mobile.securitypay.pay'&payment_type='1'&_input_charset='utf-8'&it_b_pay='30m'"
						+ "&sign='" + sign + "'&sign_type='RSA'";
		o.addProperty("alipayCode", code);
		o.addProperty("sign", sign);
	}

	/** Test hook (fulfilment has no call in the app): moves an order to a status; shipping fills its express fields. */
	synchronized void setOrderStatus(String orderSn, int statu) {
		JsonObject o = order(orderSn, null);
		o.addProperty("order_statu", statu);
		if (statu >= 2 && statu != 6 && !o.has("shipped")) {
			o.addProperty("shipped", now());
			o.addProperty("express_no", "YT" + s(o, "order_id") + "0001");
			o.addProperty("express_name", "圆通速递");
			o.addProperty("express_url", base + "/express/" + orderSn);
		}
	}

	/** The ExpressInfo JSON answered at an order's express_url. */
	synchronized String express(String orderSn) {
		JsonObject o = null;
		for (JsonObject x : orders.values()) {
			o = s(x, "order_sn").equals(orderSn) ? x : o;
		}
		if (o == null) {
			return obj("status", 0, "errCode", 5, "data", new JsonArray()).toString();
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (o.has("shipped")) {
			long t = lng(o, "shipped");
			rows.add(obj("context", "【杭州】快件已揽收，运单号 " + s(o, "express_no"), "time", day(t, "yyyy-MM-dd HH:mm:ss")));
			rows.add(obj("context", "快件运输中，发往 " + s(o, "address"), "time", day(t + 60, "yyyy-MM-dd HH:mm:ss")));
			if (n(o, "order_statu") >= 4) {
				rows.add(obj("context", "快件已签收，签收人：" + s(o, "consignee"), "time", day(t + 120, "yyyy-MM-dd HH:mm:ss")));
			}
		}
		return obj("status", rows.isEmpty() ? 0 : 3, "errCode", 0, "data", arr(reversed(rows))).toString();
	}
}
