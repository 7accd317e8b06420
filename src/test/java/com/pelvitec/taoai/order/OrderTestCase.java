package com.pelvitec.taoai.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.dao.DbOpenHelper;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.widget.OrderView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Orders placed on the server and stored as checkout (J38) leaves them, for the order screens. */
public abstract class OrderTestCase extends AppTestCase {

	/** The DAOs' shared helper would keep the last test's database open. */
	@Before
	public void freshDatabase() {
		ReflectionHelpers.setStaticField(DbOpenHelper.class, "instance", null);
	}

	/** Logs in seed user 1 (小美). */
	protected static void login() {
		User user = new User();
		user.setUserID("1");
		user.setUserName("小美");
		CurrentUser.saveUser(RuntimeEnvironment.getApplication(), user);
	}

	/**
	 * Places an order of goods 4 (39.00 x num) and goods 7 (29.00), paid by pay_id 1 (alipay) or 3
	 * (cod), with a voucher when bonus is given, and stores it locally as checkout does.
	 */
	protected Order placeOrder(String payId, int num, String... bonus) throws Exception {
		String goods = "[{\"goodsID\":\"4\",\"productID\":\"401\",\"num\":" + num + ",\"type\":0},"
				+ "{\"goodsID\":\"7\",\"productID\":\"701\",\"num\":1,\"type\":0}]";
		String userId = CurrentUser.user == null ? "" : CurrentUser.user.getUserID();
		JsonObject o = api("api", "orders_user_comfirm", "userID", userId, "consignee", "小美", "mobile", "13800000001",
				"province", "440000", "city", "440100", "district", "440106", "address", "体育西路1号", "pay_id", payId,
				"goods_list", goods, "bonus", bonus.length > 0 ? bonus[0] : "");
		Order order = new Gson().fromJson(o.get("data"), Order.class);
		order.setUserId(userId);
		new OrderDao(RuntimeEnvironment.getApplication()).addOrder(order);
		return order;
	}

	/** Posts one API call to the server stand-in. */
	protected JsonObject api(String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
	}

	/** The server's copy of an order of user 1, or null once it is gone. */
	protected JsonObject serverOrder(String sn) throws Exception {
		JsonObject list = api("api", "orders_user_get_list", "userID", "1", "order_type", "0");
		if (list.has("list")) {
			for (com.google.gson.JsonElement e : list.getAsJsonArray("list")) {
				if (sn.equals(e.getAsJsonObject().get("order_sn").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The order cards of a tab page's list, each drawn by the list's adapter. */
	protected static List<OrderView> cards(FragmentActivity a, int tab) {
		List<OrderView> cards = new ArrayList<OrderView>();
		ListView list = (ListView) page(a, tab).findViewById(R.id.fol_refreshable_listview);
		if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				cards.add((OrderView) list.getAdapter().getView(i, null, list));
			}
		}
		return cards;
	}

	/** The view of the tab page (0 全部, 1 待付款, 2 待发货, 3 待收货, 4 待评价). */
	protected static View page(FragmentActivity a, int tab) {
		List<Fragment> tabs = ReflectionHelpers.getField(a, "fragments");
		return tabs.get(tab).getView();
	}

	/** The card of an order, found by its number. */
	protected static OrderView card(FragmentActivity a, int tab, String sn) {
		for (OrderView v : cards(a, tab)) {
			if (text(v, R.id.vo_order_sn).endsWith(sn)) {
				return v;
			}
		}
		return null;
	}

	/** The visible buttons of a card, left to right. */
	protected static String buttons(View card) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] {R.id.vo_button3, R.id.vo_button2, R.id.vo_button1}) {
			View b = card.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) {
				sb.append(sb.length() > 0 ? "," : "").append(((TextView) b).getText());
			}
		}
		return sb.toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
