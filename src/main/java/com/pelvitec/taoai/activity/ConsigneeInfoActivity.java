/*
 * Adds or edits one delivery address: the form is filled from the ConsigneeInfo extra when
 * present, the region comes from a province/city/district popup, and the header's right button
 * checks the four fields before onRefresh sends user_edit_address. The shared presenter gets the
 * reply; on code 0 saveAndReturn builds a ConsigneeInfo with the server's address_id, replaces the
 * local row, may store it as the default id, and finishes with RESULT_OK. Region parts travel as
 * "name,code" strings: names are shown, codes are sent to the server.
 */
package com.pelvitec.taoai.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.widget.popup.AddressPickerPopup;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.ItemCity;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.version22.UserAddress;
import com.pelvitec.taoai.store.AddressPrefs;
import com.pelvitec.taoai.util.CommonUtils;

import org.apache.http.Header;

/**
 * 收货信息编辑：新增或修改一个地址。地区取自 region 缓存（"名称,编码"），先存到服务器，
 * 再存入本地 consignee_table，最后把 ConsigneeInfo 返回给调用者。
 */
public class ConsigneeInfoActivity extends SIActivity {

	/**
	 * 50000: opened from checkout with an empty address book; 50001: from ConsigneeManagerActivity.
	 */
	private int from = 50001;
	/** The address being edited; null when adding one. */
	private ConsigneeInfo info;

	private SIEditText consigneeInput;
	private SIEditText mobileInput;
	private SITextView regionText;
	private SIEditText addressInput;

	/**
	 * Created on first use and then reused, so its setData runs only once, with the first region
	 * list it is given.
	 */
	private AddressPickerPopup regionPicker;
	/**
	 * Set only through setRegion; onRightClick requires all three before any request, and
	 * onRefresh and saveAndReturn read them afterwards.
	 */
	private ItemProvince province;
	private ItemCity city;
	private String district;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_consignee_info);

		// Handles the user_edit_address reply; a failure, cancel or null result does nothing, so
		// the form stays filled and save can be pressed again.
		presenter = new ResponseHandler<SIData<UserAddress>>(new TypeToken<SIData<UserAddress>>() {}.getType()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SIData<UserAddress> result) {
				if (result != null && result.getCode() == 0) {
					// The server's address_id keys both the local row and the returned
					// ConsigneeInfo, whether the address was added or edited.
					saveAndReturn(result.getData().getAddress_id());
				} else if (result != null) {
					ErrorMessageManager.getInstance(null).showError(ConsigneeInfoActivity.this, result.getCode(), result.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIData<UserAddress> result) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			// Without the extra it stays 50001, so saveAndReturn skips storing a default address
			// id.
			from = intent.getIntExtra("from", 50001);
			info = (ConsigneeInfo) intent.getSerializableExtra(ConsigneeInfo.class.getSimpleName());
		}
	}

	@Override
	public void initView() {
		super.initView();

		consigneeInput	= (SIEditText) findViewById(R.id.aci_consignee);
		mobileInput		= (SIEditText) findViewById(R.id.aci_mobile);
		regionText		= (SITextView) findViewById(R.id.aci_region);
		addressInput	= (SIEditText) findViewById(R.id.aci_address);
	}

	@Override
	public void initListener() {
		super.initListener();

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// Checks run in form order and stop at the first empty field with a toast; no
				// request is sent until all pass.
				if (CommonUtils.isEmpty3(consigneeInput.getEditableText().toString())) {
					ToastUtils.showLongToast(ConsigneeInfoActivity.this, "请填写收货人！");
				} else if (CommonUtils.isEmpty3(mobileInput.getEditableText().toString())) {
					ToastUtils.showLongToast(ConsigneeInfoActivity.this, "请填写手机号码！");
				} else if (province == null || city == null || CommonUtils.isEmpty3(district)) {
					ToastUtils.showLongToast(ConsigneeInfoActivity.this, "请选择所在地区！");
				} else if (CommonUtils.isEmpty3(addressInput.getEditableText().toString())) {
					ToastUtils.showLongToast(ConsigneeInfoActivity.this, "请填写详细地址！");
				} else {
					// onRefresh splits province, city and district without checking them, so it
					// must be reached only after these checks.
					onRefresh();
				}
			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
		// Taps on the region text reach onClick below, which opens the picker.
		regionText.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();

		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderText(10001, info == null ? "新增收货地址" : "编辑收货地址");
		setHeaderText(10002, "保存");
		if (info != null) {
			consigneeInput.setText(info.getConsignee());
			mobileInput.setText(info.getMobile());
			addressInput.setText(info.getAddress());
			// Restoring the stored region lets an edited address be saved without reopening the
			// picker.
			setRegion(info.getProvince(), info.getCity(), info.getDistrict());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aci_region:
			openRegionPicker();
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the cached region list; when the cache is still empty the list is fetched, cached as
	 * ConsigneeManagerActivity does, and the picker opens once it arrives.
	 */
	@SuppressWarnings("unchecked")
	private void openRegionPicker() {
		// The unchecked cast expects whatever is stored under regionKey to be an SIList of
		// ItemProvince, as saved below.
		SIList<ItemProvince> regions = (SIList<ItemProvince>) ObjectStore.open(AppConstants.regionKey).load();
		if (regions != null && !ToastUtils.isEmpty(regions.getList())) {
			showRegionPicker(regions);
			return;
		}
		// A failure, cancel or null result shows nothing and leaves the picker closed; tapping the
		// region again retries the fetch.
		UserManager.getInstance().requestAsync("user_get_region_list", new String[0],
				new ResponseHandler<SIList<ItemProvince>>(new TypeToken<SIList<ItemProvince>>() {}.getType()) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content, SIList<ItemProvince> result) {
						// An empty or failed reply is never cached, so the next tap fetches again
						// instead of reading an empty list.
						if (result != null && result.getCode() == 0 && !ToastUtils.isEmpty(result.getList())) {
							ObjectStore.open(AppConstants.regionKey).save(result);
							showRegionPicker(result);
						} else if (result != null) {
							ErrorMessageManager.getInstance(null).showError(ConsigneeInfoActivity.this, result.getCode(), result.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SIList<ItemProvince> result) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] content) {}
				});
	}

	private void showRegionPicker(SIList<ItemProvince> regions) {
		// The popup and its listener are set up once and reused on later taps.
		if (regionPicker == null) {
			regionPicker = new AddressPickerPopup(this);
			regionPicker.setListener(new AddressPickerPopup.OnAddressSelectedListener() {

				@Override
				public void onSelectionChanged(ItemProvince pRegion, ItemCity cRegion, String aRegion) {
					// Mid-selection changes also update the fields, so a partial choice with a
					// null part clears the region and blocks saving until all three parts are
					// chosen.
					setRegion(pRegion, cRegion, aRegion);
				}

				@Override
				public void onSelectionFinished(ItemProvince pRegion, ItemCity cRegion, String aRegion) {
					// The final choice goes through the same setRegion path as intermediate
					// changes.
					setRegion(pRegion, cRegion, aRegion);
				}
			});
			regionPicker.setData(regions);
		}
		regionPicker.show();
	}

	/**
	 * Each part is "name,code"; the names are shown.
	 */
	private void setRegion(ItemProvince pRegion, ItemCity cRegion, String aRegion) {
		province = pRegion;
		city = cRegion;
		district = aRegion;
		// With parts "P,11", "C,1101" and "D,110101" the label reads "P C D"; if any part is null
		// the fields change but the old label stays.
		if (province != null && city != null && district != null) {
			regionText.setText(CommonUtils.splitComma(province.getN())[0] + " "
					+ CommonUtils.splitComma(city.getN())[0] + " "
					+ CommonUtils.splitComma(district)[0]);
		}
	}

	/**
	 * The address is saved on the server first (an empty address_id adds one; a guest's has an empty
	 * userID and joins the account on login), and the server's address_id is kept.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Parameters in order: user id, address id, consignee, mobile, province code, city code,
		// district code and detail address; index 1 of each split is the code.
		UserManager.getInstance().requestAsync("user_edit_address", new String[] {
				CurrentUser.user == null ? "" : CurrentUser.user.getUserID(),
				info == null ? "" : info.getAddress_id(),
				consigneeInput.getEditableText().toString(),
				mobileInput.getEditableText().toString(),
				CommonUtils.splitComma(province.getN())[1],
				CommonUtils.splitComma(city.getN())[1],
				CommonUtils.splitComma(district)[1],
				addressInput.getEditableText().toString() }, presenter);
	}

	private void saveAndReturn(String addressId) {
		ConsigneeInfo result = new ConsigneeInfo();
		result.setAddress_id(addressId);
		result.setConsignee(consigneeInput.getEditableText().toString());
		result.setMobile(mobileInput.getEditableText().toString());
		result.setProvince(province);
		result.setCity(city);
		result.setDistrict(district);
		result.setAddress(addressInput.getEditableText().toString());
		result.setUserid(CurrentUser.user == null ? "" : CurrentUser.user.getUserID());
		// saveConsignee only inserts, so an edited address replaces its old row.
		ConsigneeDao dao = new ConsigneeDao(this);
		dao.deleteConsignee(addressId);
		dao.saveConsignee(result);
		// Checkout opens this screen only with an empty address book, so the new address is the
		// first one and becomes the default, as in ConsigneeManagerActivity.
		if (from == 50000) {
			// Logged-in and guest defaults are kept apart, matching whether the address was saved
			// with a user id.
			if (CurrentUser.user != null) {
				AddressPrefs.getInstance().setLoginAddressId(this, addressId);
			} else {
				AddressPrefs.getInstance().setUnloginAddressId(this, addressId);
			}
		}
		Intent intent = new Intent();
		intent.putExtra(ConsigneeInfo.class.getSimpleName(), result);
		setResult(RESULT_OK, intent);
		// The caller receives the saved ConsigneeInfo under its class's simple name.
		finish();
	}
}
