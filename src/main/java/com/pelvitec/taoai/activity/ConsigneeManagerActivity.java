/*
 * Manages the delivery address list: it loads addresses, lets the user add, edit, delete and pick
 * a default, and, when started with a "from" extra of 21, returns a tapped address as its result.
 * initData first shows addresses from ConsigneeDao, then asks the server when a user is logged in.
 * A code-0 reply replaces the list, and handler message 90000 rebuilds the adapter. The default id
 * is kept in AddressPrefs under separate logged-in and logged-out keys. Deletes go through a
 * confirm dialog and handler message 2000; adds and edits return from ConsigneeInfoActivity
 * through onActivityResult.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.ItemCity;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.version22.UserAddress;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.store.AddressPrefs;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.ConfirmDialog;
import com.pelvitec.taoai.widget.parallax.ExListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @類描述：收件人 地址管理
 */
@SuppressLint("HandlerLeak")
public class ConsigneeManagerActivity extends SIActivity {
	private ExListView listView;
	private SITextView addButton;
	private List<ConsigneeInfo> addresses;
	/**
	 * Taken from the caller's "from" extra. With 21, tapping a row returns that address and
	 * finishes; with 20, the default, a tap does nothing.
	 */
	private int sourceFrom = 20;
	private LoadingDialog loadingHelper;
	private RelativeLayout emptyLayout;
	private SITextView emptyText;
	private SITextView goButton;
	private View headerView;
	private CommonAdapter<ConsigneeInfo> adapter;
	/**
	 * Cached copy of the stored default id, read again by refreshList; the row binding
	 * compares against this value.
	 */
	private String defaultAddressId;

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			sourceFrom = intent.getIntExtra("from", 20);
		}
	}

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_consignee_manager);
		// Network callbacks and the delete dialog post here. Message 2000 carries the
		// ConsigneeInfo to delete in msg.obj; 90000 rebuilds the adapter from the current list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2000:// 删除地址
					ConsigneeInfo info = (ConsigneeInfo) msg.obj;
					deleteAddress(info);
					break;
				case 90000:
					setupAdapter();
					break;
				default:
					break;
				}
			}
		};
		// Handles the server's address list. A reply with code 0 replaces the locally loaded
		// addresses. Any other code, or no reply, shows the empty state and an error, while the
		// list keeps whatever ConsigneeDao supplied.
		presenter = new ResponseHandler<SIList<UserAddress>>(
				new TypeToken<SIList<UserAddress>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SIList<UserAddress> response) {
				// A failed request only closes the loading dialog, so the locally stored addresses
				// stay on screen.
				loadingHelper.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIList<UserAddress> response) {
				if (response != null) {
					if (response.getCode() == 0) {
						// showList still sees the previous list here; the converted list is shown
						// by the rebuild that message 90000 triggers.
						showList();
						loadAddresses(response);
						handler.sendEmptyMessage(90000);
					} else {
						showEmptyView();
						if (response != null) {
							ErrorMessageManager.getInstance(
									ConsigneeManagerActivity.this).showError(
									ConsigneeManagerActivity.this,
									response.getCode(), response.getMsg());
						}// end if
					}// end if
				} else {
					showEmptyView();
				}// end if
				loadingHelper.dismiss();
			}

			@Override
			public void onStart() {
				loadingHelper.show();
			}

			@Override
			public void onCancel() {
				loadingHelper.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}
		};
		loadingHelper = new LoadingDialog(this);
	}

	/**
	 * Builds a new ConsigneeInfo list from the server entries. Province and city names are wrapped
	 * in ItemProvince and ItemCity objects, and each entry is stamped with the current user id. An
	 * empty or missing reply returns early and leaves the existing list in place.
	 */
	private void loadAddresses(SIList<UserAddress> response) {
		if (ToastUtils.isEmpty2(response)
				|| ToastUtils.isEmpty2(response.getList())) {
			return;
		}
		String userId = "";
		if (CurrentUser.user != null) {
			userId = CurrentUser.user.getUserID();
		}
		addresses = new ArrayList<ConsigneeInfo>();
		ConsigneeInfo info;
		ItemCity city;
		ItemProvince province;
		for (UserAddress ua : response.getList()) {
			info = new ConsigneeInfo();
			info.setAddress_id(ua.getAddress_id());
			info.setAddress(ua.getAddress());
			city = new ItemCity();
			city.setN(ua.getCity());
			info.setCity(city);
			info.setConsignee(ua.getConsignee());
			info.setDistrict(ua.getDistrict());
			info.setMobile(ua.getMobile());
			province = new ItemProvince();
			province.setN(ua.getProvince());
			info.setProvince(province);
			info.setUserid(userId);
			addresses.add(info);
		}
	}

	@Override
	public void initView() {
		super.initView();
		listView = (ExListView) findViewById(R.id.acm_listview);
		addButton = (SITextView) findViewById(R.id.acm_add);
		emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
		emptyText = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		goButton.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		addButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the divider header added in setupAdapter, so a data row at
				// position p maps to addresses.get(p - 1). For example, the first address arrives
				// as position 1.
				if (position == 0) {
					return;
				}
				if (sourceFrom == 20) {

				} else if (sourceFrom == 21) {
					Intent intent = new Intent();
					intent.putExtra(ConsigneeInfo.class.getSimpleName(),
							(Serializable) addresses.get(position - 1));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		setOnHeaderClickListener(new OnHeaderClickListener() {
			@Override
			public void onRightClick() {
			}

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
	}

	/**
	 * refreshList runs while addresses is still null, so it caches the default id and shows the
	 * empty state. onRefresh then fills the list and builds the adapter. fetchRegions requests the
	 * region data only if it is not cached yet.
	 */
	@Override
	public void initData() {
		super.initData();
		setHeaderTextRes(10001, R.string.mamager_address);
		setHeaderImageRes(10000,
				R.drawable.icon_arrow_left_black);
		setLineVisibility(View.VISIBLE);
		refreshList();
		onRefresh();
		fetchRegions();
	}

	/**
	 * Shows the empty state when there are no addresses; it never hides it again, which
	 * showList does.
	 */
	private void showEmptyView() {
		if (addresses == null || CommonUtils.isEmpty3(addresses)) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_empty_address, 0, 0);
			emptyText.setText(R.string.empty_address);
		}
	}

	/**
	 * Counterpart of showEmptyView: shows the list only when it has entries.
	 */
	private void showList() {
		if (!CommonUtils.isEmpty3(addresses)) {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// Stored addresses are shown right away. The server reply, if a request was sent, arrives
		// later through presenter.
		super.onRefresh();
		String userId = "";
		if (CurrentUser.user != null) {
			userId = CurrentUser.user.getUserID();
			UserManager.getInstance().requestAsync(
					"user_get_address_list", new String[] {
							userId }, presenter);
		}
		ConsigneeDao dao = new ConsigneeDao(this);
		addresses = dao.getConsigneesByUserId(userId);
		setupAdapter();
	}

	/**
	 * A logged-in user's address is removed locally only after the server answers with code 0;
	 * other codes show an error, and a failed request changes nothing. Without a login, the
	 * address is removed locally at once.
	 */
	public void deleteAddress(final ConsigneeInfo info) {
		if (info != null) {
			if (CurrentUser.user != null) {
				UserManager
						.getInstance()
						.requestAsync(
								"user_delete_address",
								new String[] { CurrentUser.user.getUserID(),
										info.getAddress_id() },
								new ResponseHandler<SIData<Void>>(
										new TypeToken<SIData<Void>>() {
										}.getType()) {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String responseString,
											SIData<Void> data) {
										if (data != null) {
											if (data.getCode() == 0) {
												removeAddress(info);
											} else if (data != null) {
												ErrorMessageManager
														.getInstance(
																ConsigneeManagerActivity.this)
														.showError(
																ConsigneeManagerActivity.this,
																data.getCode(),
																data.getMsg());
											}// end if
										}// end if
									}

									@Override
									public void onCancel() {
									}

									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											Throwable throwable,
											String responseString,
											SIData<Void> response) {
									}

								});
			} else {
				removeAddress(info);
			}
		}
	}

	/**
	 * Deletes the row from ConsigneeDao and from the in-memory list, matching by address id.
	 */
	private void removeAddress(final ConsigneeInfo info) {
		ToastUtils.showLongToast(this, "已删除！");
		ConsigneeDao dao = new ConsigneeDao(this);
		dao.deleteConsignee(info.getAddress_id());
		for (ConsigneeInfo ci : addresses) {
			if (ci.getAddress_id().equals(info.getAddress_id())) {
				addresses.remove(ci);
				// The break stops the for-each right after the removal, which avoids the
				// ConcurrentModificationException that continuing over a modified ArrayList would
				// throw.
				break;
			}
		}
		refreshList();
	}

	/**
	 * Caches the default id before notifying or building the adapter, so each row is bound against
	 * the current stored value.
	 */
	private void refreshList() {
		showEmptyView();
		showList();
		if (CurrentUser.user == null) {
			defaultAddressId = AddressPrefs.getInstance().getUnloginAddressId(
					this);
		} else {
			defaultAddressId = AddressPrefs.getInstance().getLoginAddressId(
					this);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			setupAdapter();
		}
	}

	/**
	 * Rearranges the list in place before it is bound, so this runs on every adapter rebuild.
	 */
	private void prepareAddresses() {
		if (ToastUtils.isEmpty2(addresses)) {
			return;
		}
		// Move the default address to the top of the list
		for (ConsigneeInfo ci : addresses) {
			// Reads the stored default id fresh from AddressPrefs rather than the cached field.
			if (getDefaultAddressId().equals(ci.getAddress_id())) {
				addresses.remove(ci);
				addresses.add(0, ci);
				// The break is needed for the same reason as in removeAddress: the list was just
				// modified while it was being iterated.
				break;
			}
		}
		// Only the first entry is checked: if its province name has no comma-separated parts,
		// every entry is rebuilt, once the region list is cached (its arrival rebuilds the rows).
		if (CommonUtils.splitComma(addresses.get(0).getProvince().getN()).length <= 1
				&& !ToastUtils.isEmpty2(ObjectStore.open(AppConstants.regionKey).load())) {
			ConsigneeInfo consignee;
			for (ConsigneeInfo ci : addresses) {
				consignee = CommonUtils.buildConsignee(ci.getProvince(),
						ci.getCity(), ci.getDistrict());
				if (consignee.getProvince() == null || consignee.getCity() == null
						|| consignee.getDistrict() == null) {
					// An entry whose province, city or district cannot be rebuilt keeps its
					// original values.
					continue;
				}
				ci.setProvince(consignee.getProvince());
				ci.setCity(consignee.getCity());
				ci.setDistrict(consignee.getDistrict());
			}
		}
	}

	/**
	 * Region data is requested only when the ObjectStore cache is empty. On a code-0 reply it is
	 * saved, then message 90000 rebuilds the rows so prepareAddresses can use it. Failures are
	 * ignored, and the next initData tries again.
	 */
	private void fetchRegions() {
		if (ToastUtils.isEmpty2(ObjectStore.open(AppConstants.regionKey).load())) {
			UserManager.getInstance().requestAsync(
					"user_get_region_list",
					new String[0],
					new ResponseHandler<SIList<ItemProvince>>(
							new TypeToken<SIList<ItemProvince>>() {
							}.getType()) {
						@Override
						public void onSuccess(
								int statusCode,
								Header[] headers,
								String responseString,
								final SIList<ItemProvince> siPvList) {
							if (siPvList != null && siPvList.getCode() == 0) {
								ObjectStore.open(AppConstants.regionKey).save(
										siPvList);
								handler.sendEmptyMessage(90000);
							}
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								String responseString,
								SIList<ItemProvince> response) {
						}

					});
		}
	}

	/**
	 * Refreshes the empty or list state, then returns early when there are no addresses, so no
	 * header or adapter is created for an empty list. Each call creates a new adapter over the
	 * same addresses object, which is why notifyDataSetChanged in refreshList picks up later edits
	 * to that list.
	 */
	private void setupAdapter() {
		showEmptyView();
		showList();
		if (ToastUtils.isEmpty2(addresses)) {
			return;
		}
		prepareAddresses();
		// The header is added only once. Adding it again would stack extra divider rows and shift
		// the position - 1 mapping used for taps.
		if (headerView == null) {
			headerView = new View(this);
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(
							R.dimen.divider_line_height_1)));
			headerView.setBackgroundColor(getResources().getColor(
					R.color.text_color_gray_f0f1f2));
			listView.addHeaderView(headerView);
		}
		adapter = new CommonAdapter<ConsigneeInfo>(this,
				R.layout.item_address_list, addresses) {
			@Override
			public void convert(int position, ViewHolder helper,
					final ConsigneeInfo data) {
				RelativeLayout selectedLayout = (RelativeLayout) helper
						.findView(R.id.ial_selected_layout);
				SITextView defaultAddress = (SITextView) helper
						.findView(R.id.ial_default);
				SITextView edit = (SITextView) helper.findView(R.id.ial_edit);
				SITextView delete = (SITextView) helper
						.findView(R.id.ial_delete);
				SITextView consingee = (SITextView) helper
						.findView(R.id.ial_consignee);
				SITextView mobile = (SITextView) helper
						.findView(R.id.ial_mobile);
				SITextView address = (SITextView) helper
						.findView(R.id.ial_address);
				// Compares against the cached defaultAddressId, so the marker moves only after
				// refreshList has reread the preferences.
				if (data.getAddress_id().equals(defaultAddressId)) {
					selectedLayout.setVisibility(View.VISIBLE);
					defaultAddress.setSelected(true);
					defaultAddress.setText(R.string.default_address);
				} else {
					selectedLayout.setVisibility(View.GONE);
					defaultAddress.setSelected(false);
					defaultAddress.setText(R.string.set_default_address);
				}
				consingee.setText(data.getConsignee());
				mobile.setText(data.getMobile());
				// Only the first comma-separated part of each region name is shown. For example, a
				// province name "A,B" shows as "A", followed by city, district and street
				// separated by spaces.
				address.setText(CommonUtils.splitComma(data.getProvince().getN())[0] + " "
						+ CommonUtils.splitComma(data.getCity().getN())[0] + " "
						+ CommonUtils.splitComma(data.getDistrict())[0] + " "
						+ data.getAddress());
				edit.setOnClickListener(new EditClickListener(data));
				delete.setOnClickListener(new DeleteClickListener(data));
				defaultAddress.setOnClickListener(new SetDefaultListener(data));
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (intent == null) {
			return;
		}
		ConsigneeInfo info = (ConsigneeInfo) intent
				.getSerializableExtra(ConsigneeInfo.class.getSimpleName());
		switch (requestCode) {
		// When the list was empty before this add, the new address becomes the default under the
		// key for the current login state. It is then appended, and refreshList redraws.
		case 10:
			if (info != null) {
				if (addresses == null) {
					addresses = new ArrayList<ConsigneeInfo>();
				}
				if (ToastUtils.isEmpty2(addresses)) {
					if (CurrentUser.user != null) {
						AddressPrefs.getInstance().setLoginAddressId(this,
								info.getAddress_id());
					} else {
						AddressPrefs.getInstance().setUnloginAddressId(this,
								info.getAddress_id());
					}
				}
				addresses.add(info);
				refreshList();
			}
			break;
		case 11:
			// An edit copies the returned fields into the entry with the same id, so the entry
			// keeps its position in the list.
			if (info != null && addresses != null) {
				for (ConsigneeInfo ci : addresses) {
					if (ci.getAddress_id().equals(info.getAddress_id())) {
						ci.setAddress(info.getAddress());
						ci.setCity(info.getCity());
						ci.setConsignee(info.getConsignee());
						ci.setDistrict(info.getDistrict());
						ci.setMobile(info.getMobile());
						ci.setProvince(info.getProvince());
						ci.setUserid(info.getUserid());
						break;
					}
				}// end for
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.acm_add:
			openEditor(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Both paths pass "from" 50001. A null info starts an add with request 10; otherwise the
	 * address is passed along with request 11, matching the cases in onActivityResult.
	 */
	private void openEditor(ConsigneeInfo info) {
		Intent intent = new Intent();
		intent.setClass(this, ConsigneeInfoActivity.class);
		intent.putExtra("from", 50001);
		if (info == null) {
			startActivityForResult(intent, 10);
		} else {
			intent.putExtra(ConsigneeInfo.class.getSimpleName(), info);
			startActivityForResult(intent, 11);
		}
	}

	private class DeleteClickListener implements View.OnClickListener {
		private ConsigneeInfo info;

		public DeleteClickListener(ConsigneeInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if (info != null) {
				CommonUtils.showOptionDialog(ConsigneeManagerActivity.this,
						"确定删除所选的地址嘛？", new CommonUtils.DialogCallback() {

							@Override
							public void onConfirm(ConfirmDialog cd) {
								// The delete is handed to the handler as message 2000 rather than
								// being done inside the dialog callback.
								Message msg = handler
										.obtainMessage(2000);
								msg.obj = info;
								msg.sendToTarget();
							}

							@Override
							public void onCancel(ConfirmDialog cd) {
								cd.dismiss();
							}
						});
			}
		}
	}

	private class EditClickListener implements View.OnClickListener {
		private ConsigneeInfo info;

		public EditClickListener(ConsigneeInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			openEditor(info);
		}
	}

	private class SetDefaultListener implements View.OnClickListener {
		private ConsigneeInfo info;

		public SetDefaultListener(ConsigneeInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Only a different address is saved as the default. refreshList then redraws the
			// markers, but the row is not moved to the top until prepareAddresses runs in the next
			// adapter rebuild.
			if (!getDefaultAddressId().equals(info.getAddress_id())) {
				setDefaultAddress(info);
				refreshList();
			}
		}
	}

	/**
	 * The logged-in and logged-out defaults are stored separately, so the key read depends on
	 * whether CurrentUser.user is set at the time of the call.
	 */
	private String getDefaultAddressId() {
		String addressId = "";
		if (CurrentUser.user == null) {
			addressId = AddressPrefs.getInstance().getUnloginAddressId(this);
		} else {
			addressId = AddressPrefs.getInstance().getLoginAddressId(this);
		}
		return addressId;
	}

	/**
	 * Writes to the same key that getDefaultAddressId reads for the current login state.
	 */
	private void setDefaultAddress(ConsigneeInfo info) {
		if (CurrentUser.user == null) {
			AddressPrefs.getInstance().setUnloginAddressId(this,
					info.getAddress_id());
		} else {
			AddressPrefs.getInstance().setLoginAddressId(this,
					info.getAddress_id());
		}
	}
}
