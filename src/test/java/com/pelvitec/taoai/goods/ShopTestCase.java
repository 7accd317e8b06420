package com.pelvitec.taoai.goods;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.taoai.AppTestCase;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.GoodsDetailActivity;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shop tests: a login, the server as another client, the goods detail and its spec popup. */
public abstract class ShopTestCase extends AppTestCase {

	/**
	 * Sets the static current user directly; no request is made and no password is checked.
	 */
	protected static void login(String userID) {
		User u = new User();
		u.setUserID(userID);
		CurrentUser.user = u;
	}

	/** Calls the server as another client would (fields in name, value pairs). */
	protected JsonObject api(String api, String... kv) throws Exception {
		// Only the values are URL-encoded; api and the field names go in as given. kv must have
		// even length, or kv[i + 1] throws.
		StringBuilder form = new StringBuilder("api=" + api);
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// setDoOutput makes HttpURLConnection send a POST with the form as its body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes next() return the whole body as one token; an empty body makes it
		// throw.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return JsonParser.parseString(in.next()).getAsJsonObject();
	}

	/** The goods detail as a list opens it. */
	protected static GoodsDetailActivity startGoods(String goodsID) {
		BaseGoods base = new BaseGoods();
		base.setGoodsID(goodsID);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		// The extra is keyed by the class's simple name, the same key the tests read back from
		// started intents.
		intent.putExtra(BaseGoods.class.getSimpleName(), base);
		return Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
	}

	protected GoodsDetailActivity openGoods(String goodsID) throws Exception {
		GoodsDetailActivity a = startGoods(goodsID);
		// The name view fills only after the detail loads, so callers see the loaded goods; it
		// never fills for an unknown goods.
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.agd_goods_name).length() > 0);
		return a;
	}

	/** Opens the spec popup from a detail button and taps the options. */
	protected static View popup(GoodsDetailActivity a, int button, String... options) {
		a.findViewById(button).performClick();
		// The popup is the latest one the application opened, so button must open a popup.
		View p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (String option : options) {
			tap(p, option);
		}
		return p;
	}

	/** The intent that buy now opens with the options tapped in the spec popup. */
	protected Intent buyNow(String goodsID, String... options) throws Exception {
		GoodsDetailActivity a = openGoods(goodsID);
		popup(a, R.id.agd_buy, options).findViewById(R.id.pwasc_ensure).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	protected void waitToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the clickable view that shows the text inside root. */
	protected static void tap(View root, String label) {
		View v = find(root, label);
		assertNotNull(label, v);
		// Walks up from the text to the nearest ancestor with a click listener; some ancestor must
		// have one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	protected static View find(View root, String label) {
		// Whole text must match exactly; the first match in depth-first order wins.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), label);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The row view of a list at a data index, past its header rows. */
	protected static View row(View root, int listId, int index) {
		ListView list = (ListView) root.findViewById(listId);
		// Adapter positions count the header rows first, so the data index is shifted past them.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}
}
