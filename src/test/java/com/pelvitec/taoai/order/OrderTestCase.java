package com.pelvitec.taoai.order;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.MyOrderListActivity;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Orders placed as checkout (J38) leaves them, and the list and toast helpers of the order and "Me" screens. */
public abstract class OrderTestCase extends AppTestCase {

	/** Logs in seed user 1 (小美). */
	protected static void login() {
		User user = new User();
		user.setUserID("1");
		user.setUserName("小美");
		CurrentUser.saveUser(RuntimeEnvironment.getApplication(), user);
	}

	/** Orders goods 4 (39.00 x num) and 7 (29.00), pay_id 1 alipay or 3 cod, maybe a voucher; stored as checkout stores it. */
	protected Order placeOrder(String payId, int num, String... bonus) throws Exception {
		String userId = CurrentUser.user == null ? "" : CurrentUser.user.getUserID();
		JsonObject o = api("api", "orders_user_comfirm", "userID", userId, "consignee", "小美", "mobile", "13800000001",
				"province", "440000", "city", "440100", "district", "440106", "address", "体育西路1号", "pay_id", payId,
				"goods_list", "[{\"goodsID\":\"4\",\"productID\":\"401\",\"num\":" + num
						+ "},{\"goodsID\":\"7\",\"productID\":\"701\",\"num\":1}]", "bonus", bonus.length > 0 ? bonus[0] : "");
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
		for (JsonElement e : list.has("list") ? list.getAsJsonArray("list") : new com.google.gson.JsonArray()) {
			if (sn.equals(e.getAsJsonObject().get("order_sn").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The list of a tab page of MyOrderListActivity (0 全部, 1 待付款, 2 待发货, 3 待收货, 4 待评价). */
	protected static View page(FragmentActivity a, int tab) {
		List<Fragment> tabs = ReflectionHelpers.getField(a, "fragments");
		return tabs.get(tab).getView();
	}

	/** Opens my orders and waits for the order's card on the 全部 tab, as the server has it (the stored copy shows first). */
	protected MyOrderListActivity openOrders(final String sn) throws Exception {
		final MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return card(a, 0, sn) != null;
			}
		});
		waitIdle();
		return a;
	}

	/** The card of an order on a tab page, drawn by the list's adapter, or null. */
	protected static View card(FragmentActivity a, int tab, String sn) {
		ListView list = (ListView) page(a, tab).findViewById(R.id.fol_refreshable_listview);
		for (int i = 0; i < rows(list); i++) {
			if (text(row(list, i), R.id.vo_order_sn).endsWith(sn)) {
				return row(list, i);
			}
		}
		return null;
	}

	/** The rows a list shows, less its header and footer; 0 while it is hidden. */
	protected static int rows(ListView l) {
		return l.getAdapter() == null || !l.isShown() ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	protected static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	protected void waitRows(final ListView l, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(l) == count;
			}
		});
	}

	protected void waitFinishing(final Activity a) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	protected void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps "确定" on the confirm dialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button1).performClick();
	}

	/** Taps the header's right item once the base screen's one-second click lock has passed. */
	protected static void tapHeaderRight(Activity a) throws Exception {
		Thread.sleep(1100);
		a.findViewById(R.id.ab_header_right).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}
}
