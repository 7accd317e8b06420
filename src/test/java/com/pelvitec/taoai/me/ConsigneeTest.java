package com.pelvitec.taoai.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J49: the address book and its editor, for a user (kept by the server) and for a guest. */
public class ConsigneeTest extends OrderTestCase {

	private ConsigneeManagerActivity book;

	private ListView list() {
		return (ListView) book.findViewById(R.id.acm_listview);
	}

	private int rows() {
		ListView l = list();
		return l.getAdapter() == null || !l.isShown() ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private View row(int i) {
		return list().getAdapter().getView(i + 1, null, list());
	}

	private void showsRows(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == count;
			}
		});
	}

	private void openBook() throws Exception {
		book = Robolectric.buildActivity(ConsigneeManagerActivity.class, new Intent().putExtra("from", 20)).setup().get();
	}

	/** Fills the editor the book opened, picks 广东省 深圳市 福田区 on the wheels, saves; hands back its result. */
	private void edit(ShadowActivity.IntentForResult opened, String name, String mobile, String street) throws Exception {
		final ConsigneeInfoActivity editor = Robolectric.buildActivity(ConsigneeInfoActivity.class, opened.intent).setup().get();
		((EditText) editor.findViewById(R.id.aci_consignee)).setText(name);
		((EditText) editor.findViewById(R.id.aci_mobile)).setText(mobile);
		((EditText) editor.findViewById(R.id.aci_address)).setText(street);
		editor.findViewById(R.id.aci_region).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) picker.getContentView().findViewById(R.id.pwws_province)).setCurrentItem(0);
		assertEquals("广东省 深圳市 福田区", text(editor.findViewById(android.R.id.content), R.id.aci_region));
		Thread.sleep(1100);
		editor.findViewById(R.id.ab_header_right).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(book).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	@Test
	public void aUsersBookAddsEditsSetsDefaultAndDeletes() throws Exception {
		login();
		openBook();
		showsRows(1);
		assertEquals("广东省 广州市 天河区 体育西路1号", text(row(0), R.id.ial_address));

		// Add: the server keeps the new address, and so does the local table.
		book.findViewById(R.id.acm_add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(10, add.requestCode);
		edit(add, "阿美", "13900000009", "深南大道9号");
		showsRows(2);
		assertEquals("广东省 深圳市 福田区 深南大道9号", text(row(1), R.id.ial_address));
		assertEquals(2, api("api", "user_get_address_list", "userID", "1").getAsJsonArray("list").size());
		assertEquals(1, new ConsigneeDao(book).getConsigneesByUserId("1").size());

		// Edit the seeded one: its row changes, on the server too.
		row(0).findViewById(R.id.ial_edit).performClick();
		ShadowActivity.IntentForResult change = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(11, change.requestCode);
		edit(change, "小美", "13800000099", "体育西路2号");
		assertEquals("13800000099", text(row(0), R.id.ial_mobile));
		assertEquals("广东省 深圳市 福田区 体育西路2号", text(row(0), R.id.ial_address));
		assertEquals("13800000099", api("api", "user_get_address_list", "userID", "1").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("mobile").getAsString());

		// Set default is local.
		row(1).findViewById(R.id.ial_default).performClick();
		assertEquals("默认地址", text(row(1), R.id.ial_default));
		assertEquals("设为默认", text(row(0), R.id.ial_default));
		assertEquals(new ConsigneeDao(book).getConsigneesByUserId("1").get(0).getAddress_id(),
				AddressPrefs.getInstance().getLoginAddressId(book));

		// Delete once confirmed.
		row(0).findViewById(R.id.ial_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button1).performClick();
		showsRows(1);
		assertEquals("已删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, api("api", "user_get_address_list", "userID", "1").getAsJsonArray("list").size());
	}

	@Test
	public void aGuestsBookIsLocalAndItsFirstAddressIsTheDefault() throws Exception {
		openBook();
		assertTrue(book.findViewById(R.id.el_empty_layout).isShown());
		assertEquals("还没有收货地址，快去添加吧", text(book.findViewById(android.R.id.content), R.id.el_empty_show));

		book.findViewById(R.id.acm_add).performClick();
		edit(shadowOf(book).getNextStartedActivityForResult(), "阿美", "13900000009", "深南大道9号");

		showsRows(1);
		ConsigneeInfo stored = new ConsigneeDao(book).getConsigneesByUserId("").get(0);
		assertEquals("阿美", stored.getConsignee());
		assertEquals(stored.getAddress_id(), AddressPrefs.getInstance().getUnloginAddressId(book));
		assertEquals("默认地址", text(row(0), R.id.ial_default));

		row(0).findViewById(R.id.ial_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.de_button1).performClick();
		showsRows(0);
		assertEquals(0, new ConsigneeDao(book).getConsigneesByUserId("").size());
		assertTrue(book.findViewById(R.id.el_empty_layout).isShown());
	}

	@Test
	public void theEditorNamesTheFirstMissingField() throws Exception {
		ConsigneeInfoActivity editor = Robolectric.buildActivity(ConsigneeInfoActivity.class,
				new Intent().putExtra("from", 50001)).setup().get();
		editor.findViewById(R.id.ab_header_right).performClick();
		assertEquals("请填写收货人！", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.aci_consignee)).setText("阿美");
		Thread.sleep(1100);
		editor.findViewById(R.id.ab_header_right).performClick();
		assertEquals("请填写手机号码！", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.aci_mobile)).setText("13900000009");
		Thread.sleep(1100);
		editor.findViewById(R.id.ab_header_right).performClick();
		assertEquals("请选择所在地区！", ShadowToast.getTextOfLatestToast());
	}
}
