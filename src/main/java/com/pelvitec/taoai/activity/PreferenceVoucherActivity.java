/*
 * Lists the user's cash vouchers, mixing a stored copy read through PreferenceVoucherDao with a
 * server list from the "user_get_bonus_list" request. Stored vouchers are shown at once. The
 * server reply goes through the ResponseHandler presenter, which posts message codes to the
 * handler, and the handler hands the new list to the adapter. When started with "from" = 1,
 * vouchers whose minimum spend is above goodsPrice are dropped, and tapping an unexpired one
 * returns it as the activity result. Pull-to-refresh runs the request again through
 * onPostCreateHook.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.FloatParser;
import com.pelvitec.app.util.LongParser;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.service.TaoaiMessageService;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.popup.VoucherInfoPopup;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * @description 优惠券
 */
public class PreferenceVoucherActivity extends SIActivity {

	private MxxRefreshableListView listView;
	private CommonAdapter<ItemPreferenceVoucher> voucherAdapter;
	/**
	 * Holds whichever list was shown last, the stored one or the server reply. filterVouchers
	 * removes items from it in place, and item clicks index into it.
	 */
	private SIList<ItemPreferenceVoucher> voucherList;

	private RelativeLayout emptyLayout; // 空布局
	private SITextView emptyText;
	private SITextView goButton;

	/**
	 * 1:下单时选择优惠券/2:直接查询优惠券
	 */
	private int source = 2;
	/**
	 * Set only from the intent extra and not saved with the state; 0 turns filtering off.
	 */
	private float goodsPrice = 0;

	@SuppressLint("HandlerLeak")
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_preference_voucher);

		// Messages 0x15f90 (success) and 0x15f92 (failure) are handled; the cancel message sent by
		// the presenter does nothing here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Success passes local=false, so an empty server list leaves the current view
				// alone. Failure shows the empty view only when nothing is listed.
				switch (msg.what) {
				case 0x15f90: // 优惠券列表查询成功
					readVoucherList();
					showVouchers(false);
					break;
				case 0x15f92: // 优惠券列表查询失败
					hideLoading();
					if (null == voucherList || CommonUtils.isEmpty3(voucherList.getList())) {
						showEmptyView();
					}
					break;
				}
			}
		};

		// The TypeToken carries the generic type so the reply can be parsed into
		// SIList<ItemPreferenceVoucher>.
		presenter = new ResponseHandler<SIList<ItemPreferenceVoucher>>(
				new TypeToken<SIList<ItemPreferenceVoucher>>() {
				}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString,
					SIList<ItemPreferenceVoucher> response) {
				hideLoading();
				// Only code 0 replaces the list. Other codes show the server message, and a null
				// response is handled as a failure.
				if (response != null && response.getCode() == 0) {
					voucherList = response;
					handler.sendEmptyMessage(0x15f90);
				} else {
					// A nonzero code shows the server error and posts no message, so the list
					// already shown, such as stored vouchers, stays.
					if (response != null) {
						ErrorMessageManager.getInstance(null).showError(
								PreferenceVoucherActivity.this,
								response.getCode(), response.getMsg());
					} else {
						handler.sendEmptyMessage(0x15f92);
					}
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(0x15f91);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, SIList<ItemPreferenceVoucher> arg4) {
				handler.sendEmptyMessage(0x15f92); // 优惠券列表查询失败
			}

			@Override
			public void onStart() {
			}
		};

		dialogHelper = new VoucherInfoPopup(this);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (null != intent) {
			// "from" falls back to the current source (2) and goodsPrice to 0.
			this.source = intent.getIntExtra("from", this.source);
			this.goodsPrice = intent.getFloatExtra("goodsPrice", 0);
		}
	}

	@Override
	protected void initArguments(Bundle bundle) {
		super.initArguments(bundle);
		if (null != bundle) {
			// getInt gives 0 when the key is absent, and 0 is turned back into 2, so such a
			// restore lists vouchers in browse mode.
			this.source = bundle.getInt("from");
			if (this.source == 0) {
				source = 2;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			outState.putInt("from", this.source);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		listView = (MxxRefreshableListView) findViewById(R.id.apv_refreshable_listview);
		// Only top pull-to-refresh is used; the bottom loader is off.
		listView.setBottomEnabled(false);

		emptyLayout = (RelativeLayout) findViewById(R.id.el_empty_layout);
		emptyText = (SITextView) findViewById(R.id.el_empty_show);
		goButton = (SITextView) findViewById(R.id.el_go);
		// The empty layout shows only its image and text.
		goButton.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Selection only works in mode 1. Position 0 is skipped and position n reads list
				// index n-1, so the list is taken to have one leading row. over_time is in seconds
				// and is scaled to ms, e.g. "100" becomes 100000; a value that cannot be parsed
				// gives 0 and counts as expired.
				if (arg2 != 0 && source == 1) {
					long expire = LongParser.parseLongOrDefault(
							voucherList.getList().get(arg2 - 1).getOver_time(),
							0) * 1000;
					if (expire > new Date().getTime()) {
						Intent intent = new Intent();
						intent.putExtra(
								ItemPreferenceVoucher.class.getSimpleName(),
								(Serializable) voucherList.getList().get(arg2 - 1));
						// The chosen voucher goes back as a Serializable extra keyed by its simple
						// class name.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtils.showLongToast(PreferenceVoucherActivity.this, "不能使用已过期现金券！");
					}
				}
			}
		});

		listView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
			@Override
			public void onRefreshUi() {
			}

			@Override
			public void onRefreshStart() {
			}

			@Override
			public void onRefreshBackground() {
				// Uses the blocking requestSync; its reply goes through the same presenter that
				// onRefresh uses.
				onPostCreateHook();
			}
		});

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {
				// 优惠券说明
				dialogHelper.showAlignedRight(getHeaderLayout());
			}

			@Override
			public void onLeftClick() {
				// RESULT_CANCELED tells the caller that no voucher was chosen.
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onCenterClick() {
			}
		});
	}

	/**
	 * Made in initLayoutParams; the right header button shows it right-aligned under the header.
	 */
	private VoucherInfoPopup dialogHelper;

	/**
	 * Cancels notices of the given type when the service instance exists, and does nothing
	 * otherwise.
	 */
	private void notifyService(int msg) {
		if (null != TaoaiMessageService.getInstance()) {
			TaoaiMessageService.getInstance().cancelNotices(msg);
		}
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001, R.string.use_cash_voucher);
		setHeaderImageRes(10002, R.drawable.icon_preference_voucher_info);

		notifyService(9);

		// The loading view is added before onRefresh so that showLoading has something to show.
		addLoadingViewRes(R.layout.loading_layout);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		showLoading();

		// With no user, userId stays "", no request is sent, and the DAO is still queried with "".
		String userId = "";
		if (null != CurrentUser.user) {
			userId = CurrentUser.user.getUserID();
			UserManager.getInstance()
					.requestAsync("user_get_bonus_list",
							new String[] { userId }, presenter);
		}

		PreferenceVoucherDao dao = new PreferenceVoucherDao(this);
		List<ItemPreferenceVoucher> activeVouchers = dao.getVouchers(userId);
		if (!CommonUtils.isEmpty3(activeVouchers)) {
			voucherList = new SIList<ItemPreferenceVoucher>();
			voucherList.setList(activeVouchers);
			// Stored vouchers are shown with local=true, and a later server reply replaces them.
			showVouchers(true);
		} else {
			// A user with no stored vouchers sees the empty view while the request runs, and
			// loading is not hidden yet; a non-empty reply then shows the list again.
			if (null == CurrentUser.user) {
				hideLoading();
				listView.setAdapter(null);
			}
			showEmptyView();
		}
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		String userId = "";
		if (null != CurrentUser.user) {
			userId = CurrentUser.user.getUserID();
			UserManager.getInstance().requestSync("user_get_bonus_list",
					new String[] { userId }, presenter);
		}
	}

	/**
	 * 下单选择优惠券时，去掉商品价格达不到使用条件的优惠券
	 */
	private void filterVouchers() {
		// 只在下单过程中生效且目标商品价格>0时判断
		if (null == voucherList || null == voucherList.getList()
				|| source != 1 || goodsPrice <= 0) {
			return;
		}

		// i-- after a removal keeps the next item, which moved into slot i, from being skipped.
		// E.g. with goodsPrice 150 and goods_money "100", "199", "x": "199" is removed, "x" falls
		// back to 199 and is removed, and only "100" is left.
		for (int i = 0; i < voucherList.getList().size(); i++) {
			float minPrice = FloatParser.parseFloatOrDefault(voucherList
					.getList().get(i).getGoods_money(), 199F);
			// 商品不满足可优惠的条件
			if (goodsPrice < minPrice) {
				voucherList.getList().remove(i);
				i--;
			}
		}
	}

	private void readVoucherList() {
		if (null != voucherList) {
			voucherList.getList();
		}
	}

	private void showVouchers(boolean local) {
		// An empty server list (local=false) returns without changing the view or hiding loading.
		if (null == voucherList || CommonUtils.isEmpty3(voucherList.getList())) {
			if (local) {
				showEmptyView();
			}
			return;
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		hideLoading();
		filterVouchers();
		// The adapter is built once; later calls give it the new list and refresh it.
		if (null == voucherAdapter) {
			voucherAdapter = new CommonAdapter<ItemPreferenceVoucher>(this,
					R.layout.item_preference_voucher, voucherList.getList()) {
				@Override
				public void convert(int position, ViewHolder helper,
						ItemPreferenceVoucher data) {
					if (null == data) {
						return;
					}
					RelativeLayout contenLayout = helper
							.findView(R.id.ipv_content_layout);
					ImageView typeMoney = helper.findView(R.id.ipv_typeMoney);
					SITextView goodsMoney = helper.findView(R.id.ipv_goodsMoney);
					SITextView outOfDate = helper.findView(R.id.ipv_outOfDate);
					goodsMoney
							.setText("满" + data.getGoods_money() + "元使用");
					// A type_money that cannot be parsed counts as 20. Amounts other than 5, 10 or
					// 20 leave the icon and background as the reused row had them.
					float money = FloatParser.parseFloatOrDefault(data
							.getType_money(), 20);
					long expire = LongParser.parseLongOrDefault(
							data.getOver_time(), 0) * 1000;
					if (expire > new Date().getTime()) {
						if (money == 5) {
							ImageLoader.getInstance().displayImage("drawable://2130837711",
											typeMoney);
							contenLayout
									.setBackgroundResource(R.drawable.bg_preference_voucher_yellow);
						} else if (money == 10) {
							ImageLoader.getInstance().displayImage("drawable://2130837713",
											typeMoney);
							contenLayout
									.setBackgroundResource(R.drawable.bg_preference_voucher_blue);
						} else if (money == 20) {
							ImageLoader.getInstance().displayImage("drawable://2130837714",
											typeMoney);
							contenLayout
									.setBackgroundResource(R.drawable.bg_preference_voucher_red);
						}
						outOfDate
								.setText("有效期至："
										+ TimeUtils
												.formatChineseDate(Long
														.parseLong(data
																.getOver_time()) * 1000));
					} else {
						if (money == 5) {
							ImageLoader.getInstance().displayImage("drawable://2130837711",
											typeMoney);
							contenLayout
									.setBackgroundResource(R.drawable.bg_preference_voucher_yellow);
						} else if (money == 10) {
							ImageLoader.getInstance().displayImage("drawable://2130837713",
											typeMoney);
							contenLayout
									.setBackgroundResource(R.drawable.bg_preference_voucher_blue);
						} else if (money == 20) {
							ImageLoader.getInstance().displayImage("drawable://2130837714",
											typeMoney);
							contenLayout
									.setBackgroundResource(R.drawable.bg_preference_voucher_red);
						}
						// For an expired voucher the icon still follows the amount, but the
						// background is then set to gray.
						contenLayout
								.setBackgroundResource(R.drawable.bg_preference_voucher_gray);
						outOfDate.setText("此现金券已过期");
					}
				}
			};
			listView.setAdapter(voucherAdapter);
		} else {
			voucherAdapter.setDatas(voucherList.getList());
			voucherAdapter.notifyDataSetChanged();
		}
	}

	private void showEmptyView() {
		// Hides the list and shows the empty layout with the voucher image and message on top.
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.empty_casch, 0, 0);
		emptyText.setText(R.string.empty_preference_voucher);
	}
}
