/*
 * Tests the address book (ConsigneeManagerActivity) and its editor (ConsigneeInfoActivity) under
 * Robolectric. Each add or edit click makes the book start the editor for a result. edit builds
 * that editor from the captured intent, fills its fields and picks the region through the popup
 * wheels, then saves. It then hands the editor's result back to the book with receiveResult, which
 * is what updates the book's list. A user's addresses are checked against the server's
 * address-list API and ConsigneeDao under user 1. A guest's addresses are checked against
 * ConsigneeDao under "" and the guest default ID kept in AddressPrefs. A third test checks the
 * order in which the editor reports missing fields.
 */
package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.ConsigneeInfoActivity;
import com.pelvitec.taoai.activity.ConsigneeManagerActivity;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.order.OrderTestCase;
import com.pelvitec.taoai.store.AddressPrefs;

import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J49: the address book and its editor with the region wheels, for a user (kept by the server) and a guest. */
public class ConsigneeTest extends OrderTestCase {

	/**
	 * Set by openBook. edit needs it to pass the editor's result back, so openBook must run first.
	 */
	private ConsigneeManagerActivity book;
	private ListView list;

	private void openBook() {
		book = Robolectric.buildActivity(ConsigneeManagerActivity.class, new Intent().putExtra("from", 20)).setup().get();
		list = (ListView) book.findViewById(R.id.acm_listview);
	}

	/** Fills the editor the book opened, turns the province wheel to 广东省 (深圳市 福田区), saves, hands back its result. */
	private void edit(ShadowActivity.IntentForResult opened, String name, String mobile, String street) throws Exception {
		// Built from the intent the book started, so the editor sees the same extras and request
		// code: 10 for adding, 11 for editing.
		ConsigneeInfoActivity editor = Robolectric.buildActivity(ConsigneeInfoActivity.class, opened.intent).setup().get();
		((EditText) editor.findViewById(R.id.aci_consignee)).setText(name);
		((EditText) editor.findViewById(R.id.aci_mobile)).setText(mobile);
		((EditText) editor.findViewById(R.id.aci_address)).setText(street);
		editor.findViewById(R.id.aci_region).performClick();
		// The region picker shows as a popup window, so the helper polls until the application's
		// latest popup exists; reading it earlier would return null.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.pwws_province)).setCurrentItem(0);
		// Setting only the province wheel to index 0 is enough for the text to read 广东省 深圳市 福田区,
		// so the city and area wheels follow the province.
		assertEquals("广东省 深圳市 福田区", text(editor, R.id.aci_region));
		assertEquals("福田区", ((TextView) wheels.findViewById(R.id.pwws_area).findViewById(R.id.ia_name)).getText().toString());
		editor.findViewById(R.id.aci_region).performClick(); // opened again, the picker keeps the choice
		assertEquals("广东省 深圳市 福田区", text(editor, R.id.aci_region));
		// The header's right button saves. waitFinishing holds until the editor is finishing, and
		// only then are its result code and intent read.
		tapHeaderRight(editor);
		waitFinishing(editor);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Passing the same intent lets the book match the result to its request. The row count
		// checked just after edit returns depends on this hand-back.
		shadowOf(book).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	private int serverCount() throws Exception {
		// Number of addresses the server holds for user 1.
		return api("api", "user_get_address_list", "userID", "1").getAsJsonArray("list").size();
	}

	@Test
	public void aUsersBookAddsEditsSetsDefaultAndDeletes() throws Exception {
		login();
		openBook();
		// The logged-in user starts with one address on the server.
		waitRows(list, 1);
		// The names replace the region codes once the region list has arrived too.
		waitUntil(() -> "广东省 广州市 天河区 体育西路1号".equals(text(row(list, 0), R.id.ial_address)));

		book.findViewById(R.id.acm_add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(10, add.requestCode);
		// Request code 10 marks an add. Afterwards the new address is row 1, and the server holds
		// two.
		edit(add, "阿美", "13900000009", "深南大道9号");
		assertEquals(2, rows(list));
		assertEquals("广东省 深圳市 福田区 深南大道9号", text(row(list, 1), R.id.ial_address));
		assertEquals(2, serverCount());
		// The added address is also stored locally, as the first record for user 1.
		ConsigneeInfo added = new ConsigneeDao(book).getConsigneesByUserId("1").get(0);
		assertEquals("阿美", added.getConsignee());

		row(list, 0).findViewById(R.id.ial_edit).performClick();
		ShadowActivity.IntentForResult change = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(11, change.requestCode);
		// Request code 11 marks an edit of row 0. The new mobile number shows in the row and
		// reaches the server's first entry.
		edit(change, "小美", "13800000099", "体育西路2号");
		assertEquals("13800000099", text(row(list, 0), R.id.ial_mobile));
		assertEquals("广东省 深圳市 福田区 体育西路2号", text(row(list, 0), R.id.ial_address));
		assertEquals("13800000099", api("api", "user_get_address_list", "userID", "1").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("mobile").getAsString());

		// "设为默认" is kept locally.
		row(list, 1).findViewById(R.id.ial_default).performClick();
		// Row 1, the added address, becomes the default, and row 0 goes back to offering 设为默认. The
		// chosen ID is kept as the logged-in default in AddressPrefs.
		assertEquals("默认地址", text(row(list, 1), R.id.ial_default));
		assertEquals("设为默认", text(row(list, 0), R.id.ial_default));
		assertEquals(added.getAddress_id(), AddressPrefs.getInstance().getLoginAddressId(book));

		row(list, 0).findViewById(R.id.ial_delete).performClick();
		// Deleting takes a confirm. The row goes away, a toast shows, and the server drops back to
		// one address.
		confirm();
		waitRows(list, 1);
		assertEquals("已删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, serverCount());
	}

	@Test
	public void aGuestsBookIsLocalAndItsFirstAddressIsTheDefault() throws Exception {
		openBook();
		// Without a login the book starts empty and shows its empty view.
		assertTrue(book.findViewById(R.id.el_empty_layout).isShown());
		assertEquals("还没有收货地址，快去添加吧", text(book, R.id.el_empty_show));

		book.findViewById(R.id.acm_add).performClick();
		edit(shadowOf(book).getNextStartedActivityForResult(), "阿美", "13900000009", "深南大道9号");

		assertEquals(1, rows(list));
		// The guest's only address is stored under "" and becomes the guest default on its own,
		// with no tap on 设为默认.
		ConsigneeInfo stored = new ConsigneeDao(book).getConsigneesByUserId("").get(0);
		assertEquals("阿美", stored.getConsignee());
		assertEquals(stored.getAddress_id(), AddressPrefs.getInstance().getUnloginAddressId(book));
		assertEquals("默认地址", text(row(list, 0), R.id.ial_default));

		row(list, 0).findViewById(R.id.ial_delete).performClick();
		confirm();
		waitRows(list, 0);
		// Removing the last address brings back the empty view and leaves no local records.
		assertTrue(book.findViewById(R.id.el_empty_layout).isShown());
		assertEquals(0, new ConsigneeDao(book).getConsigneesByUserId("").size());
	}

	@Test
	public void theEditorNamesTheFirstMissingField() throws Exception {
		// Opened straight, without the book, and saved with every field blank.
		ConsigneeInfoActivity editor = Robolectric.buildActivity(ConsigneeInfoActivity.class,
				new Intent().putExtra("from", 50001)).setup().get();
		tapHeaderRight(editor);
		// The consignee name is reported first. Once it is filled, the mobile number is reported
		// next, so the fields are checked in form order, one at a time.
		assertEquals("请填写收货人！", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.aci_consignee)).setText("阿美");
		tapHeaderRight(editor);
		assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());
	}
}
