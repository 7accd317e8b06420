/*
 * Runs the order confirmation screen, which builds one order from either a single product (from 1:
 * a Goods plus ProductInfo) or a shopping cart list (from 2). initData loads the consignee,
 * payment types and goods list, then calcTotals fills goodsTotal, and calcPayment derives payTotal
 * from it by adding the fare or granting free shipping and taking off any voucher. Payment,
 * voucher and consignee choices change the shared fields paymentType, voucher and consigneeInfo,
 * and each change reruns calcPayment or showConsignee. On commit, validateAndPrepare checks the
 * inputs and builds the goods JSON, and onRefresh sends fifteen ordered arguments through
 * OrdersManager. A successful reply posts message 90000 to the handler, and onOrderSuccess then
 * updates counters, clears cart rows and the used voucher, stores the order locally and opens the
 * reminder screen.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.FloatParser;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.i.widget.SIEditText;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.model.GoodsListObject;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.PaymentType;
import com.pelvitec.taoai.model.ProductInfo;
import com.pelvitec.taoai.model.version21.PayTypeAndBonusUseList;
import com.pelvitec.taoai.model.version22.PayTypeObject;
import com.pelvitec.taoai.store.AddressPrefs;
import com.pelvitec.taoai.tools.PaymentTypeCache;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.OkCancelDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 确认订单
 */
public class EnsureOrderActivity extends SIActivity {

	/**
	 * Clickable rows; initListener points them at this activity, and onClick switches on their
	 * view ids.
	 */
	private RelativeLayout receiveGoodsLayout;
	private RelativeLayout goodsListLayout;
	private RelativeLayout useCashLayout;
	private RelativeLayout fareLayout;
	private RelativeLayout preferenceLayout;
	private LinearLayout payTypeLayout;
	private LinearLayout goodsListviewLayout;
	private LinearLayout consigneeInfoLayout;

	private SITextView consigneeInfoLabel;
	private SITextView goodsListTotalPrice;

	private ImageView useCashImage;
	private SITextView fareView;
	private SITextView preferenceView;
	private SITextView totalPriceView;
	private SITextView commitOrderView;

	private SITextView consigneeView;
	private SITextView phoneView;
	private SITextView addressView;
	private SIEditText leftWordEdit;

	private ListView goodsListView;

	private LoadingDialog loadingDialog;

	/**
	 * Used only when from is 1; setupGoodsList, calcTotals and buildGoodsJson all return early if
	 * this or productInfo is null.
	 */
	private Goods goods;
	/**
	 * Filled from CommonUtils.getPriceInfo(goods); index 0 is used as the regular price and index
	 * 1 as the discounted price.
	 */
	private String[] prices;
	private ProductInfo productInfo;
	/**
	 * Source of the goods when from is 2; its items are also deleted from the local cart after a
	 * successful order.
	 */
	private SIList<ItemShopCart> shopCartList;
	/**
	 * Stays -1 when no extra is given; setupGoodsList then adds no goods, while calcTotals falls
	 * into its cart branch.
	 */
	private int from = -1;
	/**
	 * Backs the goods adapter; for from 2 it is replaced by the cart's own list rather than
	 * filled.
	 */
	private List<ItemShopCart> cartItems = new ArrayList<ItemShopCart>();

	/**
	 * Assigned on the background thread started by loadVouchers; until that thread finishes it may
	 * still be null.
	 */
	private List<ItemPreferenceVoucher> vouchers;

	/**
	 * These stay null until the user or a stored record supplies them; validateAndPrepare blocks
	 * submission while the consignee or payment type is null.
	 */
	private PaymentType paymentType = null;
	private ConsigneeInfo consigneeInfo = null;
	private ItemPreferenceVoucher voucher = null;

	/**
	 * Set to "2" by calcPayment when shipping is free and to "1" when the fare is charged; sent as
	 * argument 11.
	 */
	private String payTypeCode = "1";
	private String leftWord = "";
	/**
	 * goodsTotal is written only by calcTotals, and payTotal only by calcPayment, which starts
	 * from goodsTotal.
	 */
	private float goodsTotal = 0f;
	private float payTotal = 0f;
	/**
	 * Rebuilt by buildGoodsJson on each commit attempt and sent as argument 9.
	 */
	private String goodsListJson = "";
	/**
	 * Added to payTotal when the goods total is below the payment type's free-shipping threshold.
	 */
	private float fare = 12.0f;
	private int buyNumTotal = 0;
	/**
	 * Set by the success callback just before message 90000 is posted, so onOrderSuccess can read
	 * it from the handler.
	 */
	private SIData<Order> orderData = null;
	private ResponseHandler<SIData<Order>> orderResponseHandler;
	
	/**
	 * Sets the layout and creates the loading dialog, the message handler and the order response
	 * handler before any view or data method uses them.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		
		setContentView(R.layout.activity_ensure_order);

		loadingDialog = new LoadingDialog(this);

		// The no-argument Handler constructor binds it to the calling thread's looper, so
		// onOrderSuccess runs on that thread's queue.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 90000:
					onOrderSuccess();
					break;
				default:
					break;
				}

			}
		};

		// The anonymous TypeToken keeps the full generic type SIData<Order>, which erasure would
		// otherwise drop, so the handler can parse the reply into it.
		orderResponseHandler = new ResponseHandler<SIData<Order>>(
				new TypeToken<SIData<Order>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SIData<Order> data) {
				// Messages 90001 and 90002 are sent but handleMessage only acts on 90000, so the
				// failure is told here.
				handler.sendEmptyMessage(90002);
				loadingDialog.dismiss();
				CommonUtils.showLongToast(EnsureOrderActivity.this, "订单提交失败,请重试!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SIData<Order> data) {
				loadingDialog.dismiss();
				// A code of 0 counts as success; any other code is shown through
				// ErrorMessageManager, and a null body only dismisses the dialog.
				if (data != null && data.getCode() == 0) {
					orderData = data;
					handler.sendEmptyMessage(90000);
				}else if(data!=null){
					ErrorMessageManager.getInstance(null).showError(EnsureOrderActivity.this, data.getCode(), data.getMsg());
				}
			}

			// The raw-bytes callback is left empty; results arrive through the parsed onSuccess
			// above.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
				loadingDialog.dismiss();
			}
		};
	}

	/**
	 * Extras are keyed by simple class names ("Goods", "ProductInfo", "SIList"), the same keys
	 * onSaveInstanceState and initArguments use.
	 */
	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			goods = (Goods) intent.getSerializableExtra(Goods.class
					.getSimpleName());
			productInfo = (ProductInfo) intent
					.getSerializableExtra(ProductInfo.class.getSimpleName());

			// Passing the current field as the default keeps -1 when the extra is absent.
			from = intent.getIntExtra("from",
					from);

			shopCartList = (SIList<ItemShopCart>) intent
					.getSerializableExtra(SIList.class.getSimpleName());
		}

	}

	/**
	 * Restores the same four values from a saved state, overriding what handleIntent read.
	 */
	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if (savedInstanceState != null) {
			goods = (Goods) savedInstanceState.getSerializable(Goods.class
					.getSimpleName());
			productInfo = (ProductInfo) savedInstanceState
					.getSerializable(ProductInfo.class.getSimpleName());

			// getInt returns 0 if the key is missing, but onSaveInstanceState always writes it.
			from = savedInstanceState.getInt("from");

			shopCartList = (SIList<ItemShopCart>) savedInstanceState
					.getSerializable(SIList.class.getSimpleName());
		}
	}

	/**
	 * Keys here must match those read in initArguments, or restored screens lose their goods
	 * source.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putSerializable(Goods.class.getSimpleName(), goods);
			outState.putSerializable(ProductInfo.class.getSimpleName(),
					productInfo);

			outState.putInt("from", from);

			outState.putSerializable(SIList.class.getSimpleName(), shopCartList);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		receiveGoodsLayout = (RelativeLayout) findViewById(R.id.aeo_receive_goods_layout);
		goodsListLayout = (RelativeLayout) findViewById(R.id.aeo_goods_list_layout);
		useCashLayout = (RelativeLayout) findViewById(R.id.aeo_use_cash_layout);
		fareLayout = (RelativeLayout) findViewById(R.id.aeo_fare_layout);
		preferenceLayout = (RelativeLayout) findViewById(R.id.aeo_preference_layout);
		payTypeLayout = (LinearLayout) findViewById(R.id.aeo_payTypeList);
		goodsListviewLayout = (LinearLayout) findViewById(R.id.aeo_goods_listview_layout);
		consigneeInfoLayout = (LinearLayout) findViewById(R.id.aeo_consignee_info_layout);
		goodsListView = (ListView) findViewById(R.id.aeo_goods_listview);
		consigneeInfoLabel = (SITextView) findViewById(R.id.aeo_consignee_info_label);

		goodsListTotalPrice = (SITextView) findViewById(R.id.aeo_goods_list_total_price);
		useCashImage = (ImageView) findViewById(R.id.aeo_use_cash);

		fareView = (SITextView) findViewById(R.id.aeo_fare);
		preferenceView = (SITextView) findViewById(R.id.aeo_preference);

		totalPriceView = (SITextView) findViewById(R.id.aeo_total_price);
		commitOrderView = (SITextView) findViewById(R.id.aeo_commit_order);

		consigneeView = (SITextView) findViewById(R.id.aeo_consignee);
		phoneView = (SITextView) findViewById(R.id.aeo_phone);
		addressView = (SITextView) findViewById(R.id.aeo_address);

		leftWordEdit = (SIEditText) findViewById(R.id.aeo_left_word);
	}

	/**
	 * The left header button closes the screen; the right and center buttons do nothing.
	 */
	@Override
	public void initListener() {
		super.initListener();

		receiveGoodsLayout.setOnClickListener(this);
		goodsListLayout.setOnClickListener(this);
		useCashLayout.setOnClickListener(this);
		fareLayout.setOnClickListener(this);
		preferenceLayout.setOnClickListener(this);
		commitOrderView.setOnClickListener(this);

		setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onRightClick() {

			}

			@Override
			public void onLeftClick() {
				EnsureOrderActivity.this.finish();
			}

			@Override
			public void onCenterClick() {

			}
		});
	}

	/**
	 * Order matters: prices must be set before setupGoodsList and calcTotals read them, and
	 * calcTotals must run before calcPayment, because payTotal starts from goodsTotal.
	 */
	@Override
	public void initData() {
		super.initData();

		// The two numeric slot arguments are passed to the header setters as they stand.
		setHeaderImageRes(10000,
				R.drawable.icon_arrow_left_black);
		setHeaderTextRes(10001,
				R.string.ensure_order);

		if (goods != null) {
			prices = CommonUtils.getPriceInfo(goods);
		}

		loadConsignee();
		// Whatever list fetchPayList returns now is drawn at once; the response handler draws the
		// list again if a later fetch succeeds.
		showPaymentTypes(fetchPaymentTypes());
		setupGoodsList();

		calcTotals();
		calcPayment();
		loadVouchers();
	}

	/**
	 * Reads the user's stored vouchers off the main thread; a logged-out user is looked up with an
	 * empty user id.
	 */
	private void loadVouchers() {
		new Thread() {

			@Override
			public void run() {
				String userid = "";
				if (CurrentUser.user != null) {
					userid = CurrentUser.user.getUserID();
				}
				PreferenceVoucherDao preferenceVoucherDao = new PreferenceVoucherDao(
						EnsureOrderActivity.this);
				vouchers = preferenceVoucherDao.getVouchers(userid);
			}

		}.start();
	}

	/**
	 * Logged-in and logged-out users keep separate saved address ids in AddressPrefs, and the
	 * matching one picks the consignee record.
	 */
	private void loadConsignee() {
		ConsigneeDao consigneeDao = new ConsigneeDao(this);
		if (CurrentUser.user == null) {
			consigneeInfo = consigneeDao.getConsigneeByAddressId(
					AddressPrefs.getInstance()
							.getUnloginAddressId(this));
		}else{
			consigneeInfo = consigneeDao.getConsigneeByAddressId(
					AddressPrefs.getInstance()
							.getLoginAddressId(this));			
		}

		// With no record found, the consignee block is not filled, and submitting is refused until
		// one is chosen.
		if (consigneeInfo != null) {
			showConsignee(consigneeInfo);
		}
	}

	/**
	 * The handler's onStart and its end callbacks show and dismiss the shared loading dialog
	 * around the request.
	 */
	private List<PaymentType> fetchPaymentTypes() {
		return PaymentTypeCache.getInstance().fetchPayList(
				new ResponseHandler<PayTypeAndBonusUseList>(
						new TypeToken<PayTypeAndBonusUseList>() {
						}.getType()) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							PayTypeAndBonusUseList data) {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, PayTypeAndBonusUseList data) {
						loadingDialog.dismiss();
						// On success the cache is read again with a null handler and redrawn, then
						// payment is recalculated for the current choice.
						if (data != null && data.getCode() == 0) {
							showPaymentTypes(PaymentTypeCache.getInstance()
									.fetchPayList(null));
							calcPayment();
						}
					}

					@Override
					public void onCancel() {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {

					}

					@Override
					public void onStart() {
						loadingDialog.show();
					}
				});
	}

	/**
	 * Builds one row per payment type, with its name and a free-shipping tip; an empty list
	 * returns before clearing, so any rows already shown stay.
	 */
	private void showPaymentTypes(List<PaymentType> paymentTypes) {
		if (ToastUtils.isEmpty(paymentTypes)) {
			return;
		}

		payTypeLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		int count = 0;
		for (PaymentType pt : paymentTypes) {
			View v = inflater.inflate(R.layout.item_paytype, null);

			SITextView payName = (SITextView) v
					.findViewById(R.id.ip_payName);
			payName.setText(pt.getPay_name());
			SITextView tipView = (SITextView) v
					.findViewById(R.id.ip_tips);
			// The tip's threshold comes from the type's free value parsed as a float, with 150.0
			// used when it cannot be parsed.
			tipView.setText(CommonUtils
					.freeShippingText(FloatParser.parseFloatOrDefault(
							pt.getFree(), 150.0f)));
			ImageView selector = (ImageView) v
					.findViewById(R.id.ip_selector);

			PayTypeObject payTypeObject = new PayTypeObject(v, selector, pt);
			payTypeObject.setOnClickListener(paymentClickListener);
			payTypeObjects.add(payTypeObject);

			payTypeLayout.addView(v);
			// Dividers go only between rows: for three types, one follows row 0 and one follows
			// row 1.
			if (count != paymentTypes.size() - 1) {
				inflater.inflate(R.layout.horizontal_diviver_line_d6d7d8,
						payTypeLayout, true);
			}
			count++;
		}
	}

	/**
	 * onPreClick deselects every row built so far; onPostClick stores the chosen type and reruns
	 * calcPayment so fare, tips and total follow the new choice.
	 */
	private PayTypeObject.onClickPaymentItem paymentClickListener = new PayTypeObject.onClickPaymentItem() {

		@Override
		public void onPreClick(View v) {
			for (PayTypeObject obj : payTypeObjects) {
				obj.setSelected(false);
			}
		}

		@Override
		public void onPostClick(View view, PaymentType payType) {
			paymentType = payType;
			calcPayment();
		}
	};

	/**
	 * Filled by showPaymentTypes; the listener above only reads it at click time, so declaring it
	 * later is fine.
	 */
	private List<PayTypeObject> payTypeObjects = new ArrayList<PayTypeObject>();

	/**
	 * Swaps the empty-state label for the filled consignee block and writes name, phone and
	 * address.
	 */
	private void showConsignee(ConsigneeInfo info) {
		consigneeInfoLayout.setVisibility(View.VISIBLE);
		consigneeInfoLabel.setVisibility(View.GONE);

		consigneeView.setText("收货人：" + info.getConsignee());
		phoneView.setText(info.getMobile());
		// Province, city and district strings are comma-split; element 0 is shown here, while
		// onRefresh sends element 1, so each must hold at least two parts.
		addressView.setText("收货地址："
				+ CommonUtils.splitComma(info.getProvince().getN())[0]
				+ CommonUtils.splitComma(info.getCity().getN())[0]
				+ CommonUtils.splitComma(info.getDistrict())[0]
				+ info.getAddress());
	}

	/**
	 * Fills cartItems for the chosen source and sizes the list; an early return leaves the list
	 * without an adapter.
	 */
	private void setupGoodsList() {
		if (from == 1) {
			if (goods == null || productInfo == null) {
				return;
			}
			ItemShopCart cart = new ItemShopCart();
			// Format, color and size are joined with no separator for display; buildAttr makes the
			// labeled form that is sent.
			cart.setAttr(productInfo.getFormat() + productInfo.getColor()
					+ productInfo.getSize());
			cart.setBuyNum(String.valueOf(productInfo.getBuyNum()));

			if (prices != null) {
				cart.setDisprice(prices[1]);
				cart.setPrice(prices[0]);
			}
			cart.setGoodsID(goods.getGoodsID());

			// The first picture is used, or an empty image path when there are none.
			if (!CommonUtils.isEmpty3(goods.getPics())) {
				cart.setImage(goods.getPics().get(0));
			} else {
				cart.setImage("");
			}

			cart.setName(goods.getGoodsName());
			cart.setProductID(productInfo.getProductID());

			cartItems.add(cart);

		} else if (from == 2) {
			if (shopCartList == null) {
				return;
			}

			// For any from value other than 1 or 2, cartItems stays empty but still gets an
			// adapter.
			cartItems = shopCartList.getList();
		}

		goodsListView.setAdapter(createGoodsAdapter());
		adjustListHeight(goodsListView);
	}

	/**
	 * Sizes the list to show every row at once by measuring each row and adding the dividers; for
	 * example, three 100px rows with a 1px divider give 302px.
	 */
	private void adjustListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Each row shows picture, name, attributes, price and quantity; the price comes from
	 * pickPrice, with the discounted price passed first and the regular price second.
	 */
	private CommonAdapter<ItemShopCart> createGoodsAdapter() {
		return new CommonAdapter<ItemShopCart>(this,
				R.layout.item_ensure_order_list, cartItems) {
			@Override
			public void convert(int position, ViewHolder helper,
					ItemShopCart item) {
				ImageLoader.getInstance().displayImage(item.getImage(),
						(ImageView) helper.findView(R.id.ieol_goods_pic));

				TextView goodsName = (TextView) helper
						.findView(R.id.ieol_goods_name);
				goodsName.setText(item.getName());

				TextView goodsColor = (TextView) helper
						.findView(R.id.ieol_goods_color);
				goodsColor.setText(item.getAttr());

				TextView price = (TextView) helper.findView(R.id.ieol_price);
				price.setText("￥"
						+ CommonUtils.pickPrice(item.getDisprice(),
								item.getPrice(), null));

				TextView buyNum = (TextView) helper.findView(R.id.ieol_buy_num);
				buyNum.setText("x" + item.getBuyNum());
			}
		};
	}

	/**
	 * Recomputes the item count and goods total from scratch on every call; for example, cart rows
	 * of (2, 10.0) and (1, 5.5) give 3 items totalling 25.5.
	 */
	private void calcTotals() {
		if (from == 1) {
			buyNumTotal = 0;
			goodsTotal = 0f;

			if (goods == null || productInfo == null) {
				return;
			}

			// With no price info, the price stays "0" and the total becomes 0.
			String disPrice = "0";
			if (prices != null) {
				disPrice = CommonUtils.pickPrice(prices[1], prices[0], null);
			}

			buyNumTotal = productInfo.getBuyNum();
			// For example, a picked price of 29.9 with a buy count of 2 gives 59.8.
			goodsTotal = Float.parseFloat(disPrice) * buyNumTotal;
		} else {
			// This branch also handles from -1, reading the cart list if one was passed.
			buyNumTotal = 0;
			goodsTotal = 0f;
			if (shopCartList == null || shopCartList.getList() == null) {
				return;
			}

			// Integer.parseInt and Float.parseFloat throw NumberFormatException on a non-numeric
			// count or price.
			for (int i = 0; i < shopCartList.getList().size(); i++) {
				int tmpNum = Integer.parseInt(shopCartList.getList().get(i)
						.getBuyNum());
				buyNumTotal += tmpNum;
				String disPrice = CommonUtils.pickPrice(shopCartList.getList()
						.get(i).getDisprice(),
						shopCartList.getList().get(i).getPrice(), null);

				goodsTotal += Float.parseFloat(disPrice) * tmpNum;
			}
		}

		goodsListTotalPrice.setText("共" + buyNumTotal + "件商品，总共"
				+ CommonUtils.formatPrice(goodsTotal));
	}

	/**
	 * Derives payTotal from goodsTotal, the payment type's free-shipping threshold and the chosen
	 * voucher, then shows it unformatted.
	 */
	private void calcPayment() {
		payTotal = goodsTotal;
		if (!CommonUtils.isEmpty3(paymentType)) {
			// An unparsable threshold counts as 0, which falls into the always-free branch below.
			int value = CommonUtils.parseIntOrZero(paymentType.getFree());
			// With threshold 150, goods of 120 become 132 with code "1", while goods of 150 stay
			// 150 with code "2".
			if (value > 0) {
				if (payTotal >= value) {
					preferenceView.setText(CommonUtils
							.freeShippingText(CommonUtils
									.parseIntOrZero(paymentType.getFree())));
					fareView.setText("￥0.00");
					payTypeCode = "2";
				} else {
					payTotal += fare;

					preferenceView.setText("无");
					fareView.setText("￥" + CommonUtils.formatPrice(fare));

					payTypeCode = "1";
				}
			} else {
				// A threshold of 0 or less means shipping is free whatever the goods total.
				preferenceView.setText(CommonUtils
						.freeShippingText(CommonUtils
								.parseIntOrZero(paymentType.getFree())));
				fareView.setText("￥0.00");
				payTypeCode = "2";
			}
		}

		// The chosen voucher's amount is taken off.
		if (voucher != null) {
			payTotal -= Float.parseFloat(voucher.getType_money());
		}

		// A voucher larger than the bill is clamped; goods of 3.0 with a 5 voucher pay 0, not -2.
		if (payTotal < 0) {
			payTotal = 0;
		}

		totalPriceView.setText("总共：￥" + payTotal);
	}

	/**
	 * Users with no stored consignees go straight to the entry form; the others get the manager
	 * list. Both return through request code 4.
	 */
	private void chooseConsignee() {
		String userid = "";
		if (CurrentUser.user != null) {
			userid = CurrentUser.user.getUserID();
		}

		Intent intent = new Intent();
		ConsigneeDao consigneeDao = new ConsigneeDao(this);
		List<ConsigneeInfo> listInfo = consigneeDao
				.getConsigneesByUserId(userid);
		if (ToastUtils.isEmpty(listInfo)) {
			intent.putExtra("from",
					50000);
			intent.setClass(this, ConsigneeInfoActivity.class);
		} else {
			intent.putExtra("from",
					21);
			intent.setClass(this, ConsigneeManagerActivity.class);
		}

		startActivityForResult(intent, 4);
	}
	
	/**
	 * True if at least one voucher's minimum goods amount (0 when unparsable) is at most
	 * goodsTotal; a voucher needing 100 is not usable on 80.
	 */
	private boolean hasUsableVoucher(){
		boolean bRet = false;
		
		if(!ToastUtils.isEmpty(vouchers)){
			for(ItemPreferenceVoucher voucher : vouchers){
				if(FloatParser.parseFloatOrDefault(
						voucher.getGoods_money(), 0.0f) <= goodsTotal){
					bRet = true;
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Routes clicks from the rows registered in initListener.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.aeo_receive_goods_layout:
			chooseConsignee();
			break;
		case R.id.aeo_goods_list_layout:
			// Tapping the goods row shows or hides the goods list.
			if (goodsListviewLayout.getVisibility() == View.VISIBLE) {
				goodsListviewLayout.setVisibility(View.GONE);
			} else {
				goodsListviewLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.aeo_use_cash_layout:
			// Without a usable voucher, a toast is shown and no screen opens.
			if(!hasUsableVoucher()){
				ToastUtils.showLongToast(this, "你暂无可用现金券!");
				return;
			}
			// With no voucher chosen, the picker opens with the goods total and returns through
			// request code 3; otherwise the user is asked to drop the current voucher.
			if(voucher == null){
				intent.setClass(this, PreferenceVoucherActivity.class);
				intent.putExtra("from",
						1);
				intent.putExtra("goodsPrice",
						goodsTotal);
				startActivityForResult(intent, 3);
			}else{
				CommonUtils.showConfirmDialog(this, "真的要取消使用现金券吗？", "要", "不要",
						new OkCancelDialog.OkCancelListener() {
							
							@Override
							public void onOk(BaseDialog dialog) {
								dialog.dismiss();
								voucher = null;
								useCashImage.setImageResource(R.drawable.icon_unuse_voucher);
								calcPayment();
							}
							
							@Override
							public void onCancel(BaseDialog dialog) {
								dialog.dismiss();
							}
						});
			}
			break;
		// The order is sent only after validateAndPrepare has built the goods JSON and checked the
		// consignee and payment type.
		case R.id.aeo_commit_order:
			if (validateAndPrepare()) {
				onRefresh();
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Sends the order; it relies on validateAndPrepare having run, since consigneeInfo and
	 * paymentType are dereferenced without checks.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		
		String userid = "";
		if(CurrentUser.user != null){
			userid = CurrentUser.user.getUserID();
		}

		// The order of these 15 slots is the argument order handed to requestAsync; inserting or
		// moving one shifts every later field.
		String[] arguments = new String[15];

		arguments[0] = userid;
		arguments[1] = consigneeInfo.getConsignee();
		arguments[2] = consigneeInfo.getMobile();
		arguments[3] = CommonUtils.splitComma(consigneeInfo.getProvince()
				.getN())[1];
		arguments[4] = CommonUtils.splitComma(consigneeInfo.getCity().getN())[1];
		arguments[5] = CommonUtils.splitComma(consigneeInfo.getDistrict())[1];
		arguments[6] = consigneeInfo.getAddress();
		arguments[7] = paymentType.getPay_id();
		arguments[8] = paymentType.getPay_name();
		arguments[9] = goodsListJson;
		// With no voucher chosen the bonus id "0" is sent.
		arguments[10] = voucher == null ? "0" : voucher.getBonus_id();
		arguments[11] = payTypeCode;
		arguments[12] = leftWord;
		// Totals go as String.valueOf(float), so 132 is sent as "132.0".
		arguments[13] = String.valueOf(goodsTotal);
		arguments[14] = String.valueOf(payTotal);
		
		// The reply arrives at orderResponseHandler, which drives the loading dialog and, on
		// success, onOrderSuccess.
		OrdersManager.getInstance().requestAsync(
				"orders_user_comfirm_second_second", 
				arguments, orderResponseHandler);
	}

	/**
	 * Only cart orders delete rows: each ordered item is removed by its cart id, and
	 * ACTION_ADD_SHOPCART is broadcast so receivers can refresh.
	 */
	private void dropCartItems() {
		if (from == 2) {
			ShopCartDao shopCartDao = new ShopCartDao(this);
			for (ItemShopCart item : shopCartList.getList()) {
				shopCartDao.delete(item.getCarID());
			}

			Intent intent = new Intent();
			intent.setAction("ACTION_ADD_SHOPCART");
			sendBroadcast(intent);
		}
	}

	/**
	 * Removes the used voucher from local storage by its bonus id so it cannot be picked again.
	 */
	private void consumeVoucher() {
		if (voucher != null) {
			PreferenceVoucherDao preferenceVoucherDao = new PreferenceVoucherDao(
					this);
			preferenceVoucherDao.deleteVoucher(voucher.getBonus_id());
		}
	}

	/**
	 * Runs from handler message 90000 and does nothing unless the reply carried an order.
	 */
	private void onOrderSuccess() {
		if (orderData == null) {
			return;
		}

		if (orderData.getData() == null) {
			return;
		}
		
		// 广播刷新统计数据
		broadcastCreateOrder();
				
		// 如果是购物车下的单就将下单后的购物车商品项删除
		dropCartItems();

		// 消耗相应金额的现金券
		consumeVoucher();

		// 保存订单到本地数据库
		String userid = "";
		if(CurrentUser.user != null){
			userid = CurrentUser.user.getUserID();
		}
		// The saved order is tagged with the current user id, or an empty id when logged out.
		orderData.getData().setUserId(userid);
		saveOrder(orderData.getData());

		// 转向订单提醒界面
		Intent intent = new Intent();
		intent.setClass(this, OrderRemindActivity.class);
		// The reminder screen receives both the payment type and the returned order, under their
		// simple class names.
		intent.putExtra(PaymentType.class.getSimpleName(), paymentType);
		intent.putExtra(Order.class.getSimpleName(), orderData.getData());
		startActivity(intent);
	}

	/**
	 * 更新订单计数并广播新建订单的消息
	 */
	private void broadcastCreateOrder() {
		// The static badge counters rise by one before ACTION_CREATE_ORDER is broadcast.
		++AppCounters.meBadgeCount;
		++AppCounters.orderBadgeCount;
		Intent _intent = new Intent();
		_intent.setAction("ACTION_CREATE_ORDER");
		sendBroadcast(_intent);
	}
	
	/**
	 * Stores the server's order in the local database through OrderDao.
	 */
	private void saveOrder(Order order) {
		OrderDao orderDao = new OrderDao(this);
		orderDao.addOrder(order);
	}

	/**
	 * The consignee is checked before the payment type, and only the first missing one is
	 * reported.
	 */
	private boolean validateAndPrepare() {
		boolean valid = false;
		if (consigneeInfo == null) {
			CommonUtils.showLongToast(this, "请填写收货信息");
		} else if (paymentType == null) {
			CommonUtils.showLongToast(this, "请选择支付方式");
		} else {
			buildGoodsJson();

			// Empty input leaves leftWord at its previous value, which is "" until text is first
			// entered.
			if (!CommonUtils.isEmpty3(leftWordEdit.getText().toString())) {
				leftWord = leftWordEdit.getText().toString();
			}

			valid = true;

		}

		return valid;
	}

	/**
	 * Builds labeled attributes in color, format, size order, skipping empty ones; color "red" and
	 * size "M" give "颜色：red 大小：M".
	 */
	private String buildAttr(ProductInfo pi) {
		String retStr = "";
		if (!CommonUtils.isEmpty3(pi.getColor())) {
			retStr += " 颜色：" + pi.getColor();
		}

		if (!CommonUtils.isEmpty3(pi.getFormat())) {
			retStr += " 规格：" + pi.getFormat();
		}

		if (!CommonUtils.isEmpty3(pi.getSize())) {
			retStr += " 大小：" + pi.getSize();
		}

		// Each part starts with a space, so trimming drops only the leading one.
		retStr = retStr.trim();

		return retStr;
	}

	/**
	 * Serializes the ordered goods to a JSON array with Gson; an early return or an unknown from
	 * leaves goodsListJson as "".
	 */
	private void buildGoodsJson() {
		goodsListJson = "";
		List<GoodsListObject> list = new ArrayList<GoodsListObject>();

		Gson gson = new Gson();

		if (from == 1) {
			if (goods == null || productInfo == null) {
				return;
			}

			GoodsListObject glo = new GoodsListObject();
			glo.setProductID(productInfo.getProductID());
			glo.setGoodsID(goods.getGoodsID());
			glo.setNum(String.valueOf(productInfo.getBuyNum()));
			// A direct purchase has no cart row, so cart id "0" is sent.
			glo.setCartID("0");

			if (prices != null) {
				glo.setPrice(prices[0]);
				// The discounted price falls back to "0" through pickPrice when it is missing.
				glo.setDisprice(CommonUtils.pickPrice(prices[1], "0", null));
			}

			glo.setType(goods.getBuyType());

			glo.setGoods_attr(buildAttr(productInfo));
			glo.setGoods_attr_id(productInfo.getGoods_attr_id());

			list.add(glo);

			goodsListJson = gson.toJson(list);
		} else if (from == 2) {

			// Cart items keep their own ids and prices and send an empty attribute id.
			if (shopCartList == null) {
				return;
			}

			for (ItemShopCart cart : shopCartList.getList()) {
				GoodsListObject glo = new GoodsListObject();
				glo.setProductID(cart.getProductID());
				glo.setGoodsID(cart.getGoodsID());
				glo.setNum(String.valueOf(cart.getBuyNum()));
				glo.setCartID(cart.getCarID());
				glo.setPrice(cart.getPrice());
				glo.setDisprice(cart.getDisprice());
				glo.setType(cart.getBuyType());

				glo.setGoods_attr(cart.getAttr());
				glo.setGoods_attr_id("");

				list.add(glo);
			}

			goodsListJson = gson.toJson(list);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 让布局里面的某个控件获得焦点
		commitOrderView.setFocusable(true);
		commitOrderView.setFocusableInTouchMode(true);
		commitOrderView.requestFocus();
	}

	/**
	 * Handles results only when they are RESULT_OK and carry data: code 3 returns a voucher, and
	 * code 4 returns a consignee.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 3:
				voucher = (ItemPreferenceVoucher) data
						.getSerializableExtra(ItemPreferenceVoucher.class
								.getSimpleName());

				// The voucher amount picks the badge image; only 5, 10 and 20 change it, and other
				// amounts keep the current image.
				float money = FloatParser.parseFloatOrDefault(
						voucher.getType_money(), 0);

				if (money == 5) {
					useCashImage
							.setImageResource(R.drawable.icon_use_five_voucher);
				} else if (money == 10) {
					useCashImage
							.setImageResource(R.drawable.icon_use_ten_voucher);
				} else if (money == 20) {
					useCashImage
							.setImageResource(R.drawable.icon_use_twenty_voucher);
				}

				calcPayment();

				break;
			// A new consignee is shown right away and is used by the next submission.
			case 4:
				consigneeInfo = (ConsigneeInfo) data
						.getSerializableExtra(ConsigneeInfo.class
								.getSimpleName());
				showConsignee(consigneeInfo);
				break;
			default:
				break;
			}
		}

	}

}
