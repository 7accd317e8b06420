/*
 * Shows one discounted combo offer, picked by an ItemDiscount taken from the launching intent or
 * restored from saved state, and lets the user add it to the cart. The offer's active ID is sent
 * to GoodsManager, synchronously in onPostCreateHook and asynchronously in onRefresh, with
 * presenter as the callback. On a zero result code, presenter stores the response in comboData and
 * messages the handler, which fills the views and then builds the add-to-cart popup. Adding to the
 * cart merges a matching local cart row, posts to OrdersManager, then caches the returned row
 * locally, bumps the badge count and broadcasts.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.widget.SIPagerSlidingViewStrip;
import com.pelvitec.taoai.AppCounters;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.api.GoodsManager;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.util.AnimationHelper;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.popup.AddToCartPopup;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.ItemDiscount;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.OverFlowCombo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 特惠套餐
 *
 */
public class OverflowComboActivity extends SIActivity {
	private ImageView adImage;
	private ImageView goodsImage;
	private TextView activityDesc;
	private TextView goodsDetail;
	private TextView originalPrice;
	private TextView discountPrice;
	private TextView saleVolume;
	private ImageView addCartButton;
	private SIPagerSlidingViewStrip extraStrip;
	/**
	 * Holds the last successful response. It stays null until presenter sees code 0, and the view
	 * builders and click handlers read it.
	 */
	private SIData<OverFlowCombo> comboData;
	/**
	 * Created only when message 80000 arrives, after comboData is set. showCartPopup dereferences
	 * it and is reached only once comboData holds data.
	 */
	private AddToCartPopup popupWindow;
	/**
	 * Filled from the intent extra or the saved bundle under ItemDiscount's simple name. initData,
	 * onRefresh and onPostCreateHook all dereference it.
	 */
	private ItemDiscount discount;
	@Override
	@SuppressLint("HandlerLeak")
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_overflow_combo);
		// 90000: show the loaded data, 80000: build the add-to-cart popup
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 90000:
					showCombo();
					break;
				case 80000:
					createCartPopup();
					break;

				}
			}

		};
		// Parses the combo response into SIData<OverFlowCombo>. The empty failure, start, finish
		// and byte callbacks mean network errors show nothing here.
		presenter = new ResponseHandler<SIData<OverFlowCombo>>(
				new TypeToken<SIData<OverFlowCombo>>() {
				}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String json, SIData<OverFlowCombo> result) {
				// A null result is ignored silently. A non-null result with a non-zero code is
				// shown through ErrorMessageManager and leaves comboData unchanged.
				if (result != null && result.getCode() == 0) {
					comboData = result;
					// Both messages are queued in this order, so the views are filled before the
					// popup is built, and both run after comboData is assigned.
					handler.sendEmptyMessage(90000);

					handler.sendEmptyMessage(80000);
				} else if (result != null) {
					ErrorMessageManager.getInstance(null).showError(
							OverflowComboActivity.this, result.getCode(),
							result.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content, SIData<OverFlowCombo> t) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBytes) {
			}

		};
	}

	private void createCartPopup() {
		// Each successful load builds a new popup from the current data and replaces the previous
		// reference.
		popupWindow = new AddToCartPopup(this, comboData.getData());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Reverses the 1 to 0.9 shrink from showCartPopup. The blur is hidden and the
				// window restored only when the animation ends.
				AnimationHelper.scaleView(getRootLayout(), (float) 0.9,
						(float) 1, new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								blurView.setVisibility(View.GONE);
								WindowUtils.restoreWindow(OverflowComboActivity.this);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}
						});
			}
		});
		popupWindow.setCartListener(new AddToCartPopup.CartListener() {

			@Override
			public void onAddToCart(com.pelvitec.taoai.model.ProductInfo info) {
				String userid = "";
				ShopCartDao dao = new ShopCartDao(OverflowComboActivity.this);
				if (CurrentUser.user != null) {
					userid = CurrentUser.user.getUserID();
				}
				// Looks up local cart rows for this product and goods with the constant 4, the
				// same value sent as the fourth request argument in addProductToCart, for the
				// current user ID, or "" when logged out.
				List<ItemShopCart> result = dao.findItems(info.getProductID(),
						comboData.getData().getGoodsID(), userid,
						4);
				if (result != null && !result.isEmpty()) {
					// With exactly one match, the old row is deleted. A guest's chosen quantity
					// absorbs the old one: choosing 2 with 3 already cached sends 5. Logged-in
					// users send only the chosen number.
					if (result.size() == 1) {
						dao.delete(result.get(0).getCarID());

						// update BuyNum
						if (CurrentUser.user == null) {
							int tempNum = info.getBuyNum();
							info.setBuyNum(tempNum
									+ Integer.parseInt(result.get(0)
											.getBuyNum()));
						}
					} else {
						// With more than one match, only a stack trace is logged. No row is
						// deleted, and the product is still sent to the server below.
						try {
							throw new Exception("result's size is wrong");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				addProductToCart(info);
			}
		});
	}

	/**
	 * 请求服务器，将商品加入购物车
	 *
	 * @param info
	 */
	private void addProductToCart(com.pelvitec.taoai.model.ProductInfo info) {
		String userid = "";
		if (CurrentUser.user != null) {
			userid = CurrentUser.user.getUserID();
		}

		// Builds a space-joined attribute label from the non-empty fields. For example, color 红,
		// an empty format and size L give " 颜色：红 大小：L", and trim removes the leading space.
		String attribute = "";
		if (!CommonUtils.isEmpty3((Object) info.getColor()))
			attribute += " 颜色：" + info.getColor();
		if (!CommonUtils.isEmpty3((Object) info.getFormat()))
			attribute += " 规格：" + info.getFormat();
		if (!CommonUtils.isEmpty3((Object) info.getSize()))
			attribute += " 大小：" + info.getSize();
		attribute = attribute.trim();

		// Argument order: user ID, goods ID, quantity, the constant "4", product ID, attribute
		// label, then an empty string.
		OrdersManager.getInstance().requestAsync(
				"orders_add_car_second",
				new String[] { userid, comboData.getData().getGoodsID(),
						String.valueOf(info.getBuyNum()),
						"4",
						info.getProductID(), attribute, "" },
				new ResponseHandler<SIData<ItemShopCart>>(
						new TypeToken<SIData<ItemShopCart>>() {
						}.getType()) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content, SIData<ItemShopCart> t) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json, SIData<ItemShopCart> result) {
						if (result != null && result.getCode() == 0) {
							// 已添加购物车数量加1
							AppCounters.cartBadgeCount++;
							CommonUtils.showLongToast(
									OverflowComboActivity.this,
									"已添加到购物车");

							String userid = "";
							if (CurrentUser.user != null) {
								userid = CurrentUser.user.getUserID();
							}
							// Tags the server's row with the same user ID, empty for guests, that
							// findItems is queried with, before caching it.
							result.getData().setUserId(userid);

							// 本地数据库缓存购物车数据
							ShopCartDao dao = new ShopCartDao(
									OverflowComboActivity.this);
							dao.insert2(result.getData());

							// This method only broadcasts ACTION_ADD_SHOPCART.
							// The cart is written locally first so receivers of the broadcast read
							// the new row.
							broadcastCartAdded();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBytes) {
					}
				});
	}

	private void broadcastCartAdded() {
		Intent i = new Intent();
		i.setAction("ACTION_ADD_SHOPCART");
		sendBroadcast(i);
	}

	private void showCartPopup() {
		// Dims the window and shrinks the root to 0.9, blurring at animation start. The popup is
		// shown at once rather than after the animation.
		WindowUtils.dimWindow(this);

		AnimationHelper.scaleView(getRootLayout(), (float) 1, (float) 0.9,
				new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
						blurView.setVisibility(View.VISIBLE);
						blurView.blurRootView();
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {

					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				});
		popupWindow.show();
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			// Uses the same key as onSaveInstanceState and initArguments.
			discount = (ItemDiscount) intent
					.getSerializableExtra(ItemDiscount.class.getSimpleName());
		}
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		// On recreation, the saved value replaces whatever handleIntent set.
		if (savedInstanceState != null) {
			discount = (ItemDiscount) savedInstanceState
					.getSerializable(ItemDiscount.class.getSimpleName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putSerializable(ItemDiscount.class.getSimpleName(),
					discount);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView() {
		super.initView();
		adImage = (ImageView) findViewById(R.id.aoc_ad);
		// Sizes the ad banner to the full screen width and a height of width / 2.2068965. For
		// example, 1080 px wide gives (int) 489.375 = 489 px.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adImage.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(AppConfig.getInstance()
					.getDisplay().getWidth(), (int) (AppConfig
					.getInstance().getDisplay().getWidth() / 2.2068965F));
		} else {
			lp.width = AppConfig.getInstance().getDisplay()
					.getWidth();
			lp.height = (int) (AppConfig
					.getInstance().getDisplay().getWidth() / 2.2068965F);
		}
		adImage.setLayoutParams(lp);
		goodsImage = (ImageView) findViewById(R.id.aoc_goods_image);
		activityDesc = (TextView) findViewById(R.id.aoc_activity_description);
		goodsDetail = (TextView) findViewById(R.id.aoc_goods_detail);
		originalPrice = (TextView) findViewById(R.id.aoc_goods_original_price);
		discountPrice = (TextView) findViewById(R.id.aoc_goods_discount_price);
		saleVolume = (TextView) findViewById(R.id.aoc_goods_sale_volume);
		addCartButton = (ImageView) findViewById(R.id.aoc_add_shop_cart);
		extraStrip = (SIPagerSlidingViewStrip) findViewById(R.id.aoc_extra_layout);
	}

	@Override
	public void initListener() {
		super.initListener();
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
		goodsImage.setOnClickListener(this);
		addCartButton.setOnClickListener(this);
		extraStrip.setListener(new SIPagerSlidingViewStrip.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int id) {
				// Taps before the combo loads are ignored.
				if (comboData != null && comboData.getData() != null) {
					Intent i = new Intent(OverflowComboActivity.this,
							GoodsDetailActivity.class);
					// id is used as an index into getSetdetail. This relies on the strip reporting
					// the position of views added in showExtraGoods, which follows the same
					// list order.
					i.putExtra(BaseGoods.class.getSimpleName(), (Serializable) comboData
							.getData().getSetdetail().get(id));
					startActivity(i);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.aoc_goods_image:
			if (comboData != null && comboData.getData() == null) {
			}
			break;
		case R.id.aoc_add_shop_cart:
			// Keeps the popup from being shown before createCartPopup has run.
			if (comboData != null && comboData.getData() != null) {
				showCartPopup();
			}
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(
				10000,
				R.drawable.icon_arrow_left_black);
		setHeaderText(10001, discount.getTitle());
		// Makes the main goods image a square with the screen width as its side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppConfig.getInstance()
				.getDisplay().getWidth(), AppConfig.getInstance()
				.getDisplay().getWidth());
		goodsImage.setLayoutParams(lp);

		// Starts the async load. Each successful response re-renders the views and rebuilds the
		// popup.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		GoodsManager.getInstance().requestAsync(
				"goods_get_taoai_set_active",
				new String[] { discount.getActiveID() }, presenter);
	}

	@Override
	public void onPostCreateHook() {
		super.onPostCreateHook();
		// Same request name, arguments and presenter as onRefresh, so a success here follows the
		// same path through the handler.
		GoodsManager.getInstance().requestSync(
				"goods_get_taoai_set_active",
				new String[] { discount.getActiveID() }, presenter);
	}

	private void showCombo() {
		if (comboData != null && comboData.getData() != null) {
			ImageLoader.getInstance().displayImage(
					comboData.getActiveImage(), adImage);
			ImageLoader.getInstance().displayImage(
					comboData.getData().getImageUrl(), goodsImage);

			// The discount layout is used only when disprice is non-empty and not "0" or "0.00".
			// For example, price 99 and disprice 59 show a struck-through "￥99" next to "￥59".
			// Otherwise only the price appears and the original-price view is hidden.
			if ((!CommonUtils.isEmpty3((Object) comboData.getData().getDisprice()))
					&& (!"0".equals(comboData.getData().getDisprice()))
					&& !("0.00".equals(comboData.getData().getDisprice()))) {
				originalPrice.setText("￥" + comboData.getData().getPrice());
				discountPrice.setText("￥" + comboData.getData().getDisprice());
				originalPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				discountPrice.setText("￥" + comboData.getData().getPrice());
				originalPrice.setVisibility(View.GONE);
			}

			activityDesc.setText(comboData.getActiveDesc());
			goodsDetail.setText(comboData.getData().getDetail());
			int limit_num = 0;
			int limit_buy_num = 0;
			// A parse failure is logged. Values parsed before the failure keep them, and the rest
			// stay 0. For example, "100" and "30" give 70 remaining. If the first parse fails,
			// both stay 0 and 0 remaining is shown.
			try {
				limit_num = Integer.parseInt(comboData.getData().getLimit_num());
				limit_buy_num = Integer.parseInt(comboData.getData()
						.getLimit_buy_num());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The limit text is inserted as received, while the remaining count is the computed
			// difference, so the two can disagree when parsing fails.
			saleVolume.setText(Html
					.fromHtml("<p><font color=\"#fc125e\">限量"
							+ comboData.getData().getLimit_num()
							+ "件</font></p>"
							+ ",剩余"
							+ "<p><font color=\"#fc125e\">"
							+ (limit_num - limit_buy_num) + "</font></p>件"));
			showExtraGoods();
		}
	}

	private void showExtraGoods() {
		if (comboData != null
				&& comboData.getData() != null) {
			// Each strip item is screen width / 2.5 wide, with a square image. For example, 1080
			// px gives 432 px.
			int ivThemeWidth = (int) (AppConfig.getInstance()
					.getDisplay().getWidth() / 2.5F);
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < comboData.getData().getSetdetail()
					.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.item_overflow_combo, null);
				TextView price = (TextView) view
						.findViewById(R.id.ioc_extra_price);
				TextView disprice = (TextView) view
						.findViewById(R.id.ioc_extra_disprice);
				// This local shadows the discount field inside the loop.
				TextView discount = (TextView) view
						.findViewById(R.id.ioc_extra_discount);
				TextView desription = (TextView) view
						.findViewById(R.id.ioc_extra_description);
				ImageView image = (ImageView) view
						.findViewById(R.id.ioc_extra_image);

				image.setLayoutParams(new LinearLayout.LayoutParams(
						ivThemeWidth, ivThemeWidth));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ivThemeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);

				// This branch tests getDisprice for emptiness but compares getDiscount against "0"
				// and "0.00". For example, discount "8.5" shows "8.5折" with the price struck
				// through.
				if ((!CommonUtils.isEmpty3((Object) comboData.getData().getSetdetail()
						.get(i).getDisprice()))
						&& (!"0".equals(comboData.getData().getSetdetail().get(i)
								.getDiscount()))
						&& (!"0.00".equals(comboData.getData().getSetdetail()
								.get(i).getDiscount()))) {
					price.setText("￥"
							+ comboData.getData().getSetdetail().get(i)
									.getPrice());
					disprice.setText("￥"
							+ comboData.getData().getSetdetail().get(i)
									.getDisprice());
					discount.setText(comboData.getData().getSetdetail().get(i)
							.getDiscount()
							+ "折");
					price.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					disprice.setText("￥"
							+ comboData.getData().getSetdetail().get(i)
									.getPrice());
					price.setVisibility(View.GONE);
					discount.setVisibility(View.GONE);
				}
				desription.setText(comboData.getData().getSetdetail().get(i)
						.getDetail());
				// The image is loaded only for a non-empty URL. Otherwise the inflated layout's
				// default is left.
				if (!CommonUtils.isEmpty3((Object) comboData.getData().getSetdetail()
						.get(i).getImage())) {
					ImageLoader.getInstance().displayImage(
							comboData.getData().getSetdetail().get(i).getImage(),
							image);
				}
				views.add(view);
			}
			// Replaces the strip's content with one view per set item, in list order.
			extraStrip.setViews(views);
		}
	}
}
