/*
 * Runs a shake-to-win screen: a hard shake plays an animation and a vibration, then asks the
 * server for a draw and shows a no-prize, goods or cash-voucher dialog. The remaining shakes live
 * in a ShakeTimes object loaded from ShakePrefs. onRefresh fetches the winners list and the
 * server's count, and refreshRestTimes falls back to a local daily reset when there is no user or
 * no response. Dialogs are built when the handler receives message 80000, which initData posts.
 * Sensor events are ignored while any dialog shows and until shakeTimes has been set.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.ItemShakeWin;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.TimeUtils;
import com.pelvitec.i.widget.PushUpRoll;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.EnsureDialog;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.ShakeTimes;
import com.pelvitec.taoai.model.ShakeWin;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.store.ShakePrefs;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.dialog.CashVoucherDialog;
import com.pelvitec.taoai.widget.dialog.GiveUpWelfareDialog;
import com.pelvitec.taoai.widget.dialog.GoodsDialog;
import com.pelvitec.taoai.widget.dialog.HelpDialog;
import com.pelvitec.taoai.widget.dialog.ImageDialog;
import com.pelvitec.taoai.widget.dialog.ShareCashVoucherDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as the accelerometer listener in onResume and unregisters in onPause and
 * onStop, so shakes count only while the screen is in the foreground.
 */
public class ShakeActivity extends SIActivity implements
		SensorEventListener {

	// 传感器管理对象
	private SensorManager sensorManager = null;
	// 震动器
	private Vibrator vibrator = null;

	// 提示弹窗
	private HelpDialog helpDialog;

	private GoodsDialog goodsWinDialog;
	private CashVoucherDialog voucherDialog;
	private ImageDialog noPrizeDialog;
	private GiveUpWelfareDialog tipDialog;

	// 现金通用分享窗口
	private ShareCashVoucherDialog cashShareDialog;

	// 自定义的累加滚动控件
	private PushUpRoll pushUpRoll;

	private ImageView backButton;
	private ImageView helpButton;
	private ImageView shakeLabel;
	private SITextView restTimesText;

	/**
	 * Winners list from the last successful onRefresh, fed to the scrolling roll; replaced
	 * wholesale on each refresh.
	 */
	private List<ItemShakeWin> shakeWins = new ArrayList<ItemShakeWin>();

	// 无摇奖机会 / 未中奖时显示的图片
	private int[] noChanceImages = new int[] {
			R.drawable.no_chance_one,
			R.drawable.no_chance_two,
	};
	/**
	 * Indexed by CommonUtils.randomInt(3) when a draw returns type 1, so its length must stay in
	 * step with that argument (likewise noChanceImages with randomInt(2)).
	 */
	private int[] noPrizeImages = new int[] { R.drawable.no_prize_one,
			R.drawable.no_prize_two, R.drawable.no_prize_three };

	/**
	 * Loaded in the 80000 handler case and reused for every shake; each shake replaces its
	 * listener before starting it again.
	 */
	private Animation shakeAnimation = null;

	/**
	 * Stays null until refreshRestTimes runs, and onSensorChanged ignores shakes while it is null.
	 * resetShakeTimes is the only place that writes it back to ShakePrefs.
	 */
	private ShakeTimes shakeTimes = null;

	/**
	 * 注销传感器监听
	 */
	@Override
	public void onPause() {
		super.onPause();
		// onStop also unregisters. Both calls are harmless when the listener is already removed.
		sensorManager.unregisterListener(this);
	}

	/**
	 * 注册传感器监听
	 */
	@Override
	public void onResume() {
		super.onResume();
		// SENSOR_DELAY_NORMAL is the slowest standard rate. That is enough because only a single
		// strong reading per axis is needed to detect a shake.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 注销传感器监听
	 */
	@Override
	public void onStop() {
		super.onStop();
		sensorManager.unregisterListener(this);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void initLayoutParams() {
		super.initLayoutParams();
		showHeader = false;
		setContentView(R.layout.activity_shake);
		// 1.获取传感器管理对象
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 2.获取震动器对象
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The dialogs are built here, through a message, rather than directly. Until initData's
		// message is handled, every dialog field is null, which is why onSensorChanged null-checks
		// each one.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 80000:
					shakeAnimation = AnimationUtils.loadAnimation(
							ShakeActivity.this, R.anim.anim_shake);

					// 初始化商品窗口
					goodsWinDialog = new GoodsDialog(ShakeActivity.this);
					goodsWinDialog.setCanceledOnOutside(false);
					// 放弃免单提示Dialog
					tipDialog = new GiveUpWelfareDialog(ShakeActivity.this);
					// Right button confirms giving up the prize: it closes both the confirmation
					// and the goods dialog. Left button only closes the confirmation, leaving the
					// prize offered.
					tipDialog
							.setOnButtonClickListener(new EnsureDialog.OnEnsureClickListener() {
								@Override
								public void onRightClick(View v) {
									tipDialog.dismiss();
									goodsWinDialog.dismiss();
								}

								@Override
								public void onLeftClick(View v) {
									tipDialog.dismiss();
								}
							});
					// 免单领取
					goodsWinDialog
							.setListener(new GoodsDialog.GoodsListener() {
								@Override
								public void onNo(ShakeWin goods) {
									// 弹出放弃提示
									tipDialog.show();
								}

								@Override
								public void onAdd(ShakeWin goods) {
									// 关闭商品窗口
									goodsWinDialog.dismiss();
									// 发送至购物车
									addToCart(goods);
								}
							});
					// 未中奖窗口
					noPrizeDialog = new ImageDialog(ShakeActivity.this);
					// 现金窗口
					voucherDialog = new CashVoucherDialog(ShakeActivity.this);
					voucherDialog
							.setListener(new CashVoucherDialog.CashVoucherListener() {

								// The share dialog is created anew on each share and stored in
								// cashShareDialog, so the sensor guard sees the most recent one.
								@Override
								public void onShare(ShakeWin voucher) {
									// 1.弹出分享窗口
									cashShareDialog = new ShareCashVoucherDialog(
											voucher, ShakeActivity.this,
											R.layout.dialog_cash_share,
											ShakeActivity.this);
									cashShareDialog.show();

									// 2.关闭现金窗口
									voucherDialog.dismiss();

								}

								@Override
								public void onCheck(ShakeWin voucher) {
									// 关闭现金窗口
									voucherDialog.dismiss();

									// 跳至醉爱卡
									Intent intent = new Intent();
									// The "from" extra of 2 is passed to PreferenceVoucherActivity
									// as-is.
									intent.putExtra("from", 2);
									intent.setClass(ShakeActivity.this,
											PreferenceVoucherActivity.class);
									startActivity(intent);// 进入我的醉爱卡
								}
							});
					// 提示窗口
					helpDialog = new HelpDialog(ShakeActivity.this);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Sends the won goods to the server cart with a fixed pair of "1" arguments plus the prize's
	 * product, attribute and reward ids. An empty user id is sent when nobody is logged in.
	 */
	private void addToCart(ShakeWin info) {
		String userid = "";
		if (CurrentUser.user != null) {
			userid = CurrentUser.user.getUserID();
		}
		OrdersManager.getInstance().requestAsync(
				"orders_add_car_second",
				new String[] {
						userid,
						info.getGoodsID(),
						String.valueOf(1),
						String.valueOf(1),
						info.getProductID(),
						info.getAttr(),
						info.getRewardID() },
				new ResponseHandler<SIData<ItemShopCart>>(
						new TypeToken<SIData<ItemShopCart>>() {
						}.getType()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString,
							SIData<ItemShopCart> response) {
						// Only code 0 counts as success. The returned item is tagged with the
						// current user id, stored in the local cart table, and announced by
						// broadcast so cart views can refresh.
						if (response != null && response.getCode() == 0) {
							String userid = "";
							if (CurrentUser.user != null) {
								userid = CurrentUser.user.getUserID();
							}
							ItemShopCart data = response.getData();
							data.setUserId(userid);
							ShopCartDao dao = new ShopCartDao(ShakeActivity.this);
							dao.insert2(data);

							notifyShopCart();
						} else {
							// The prize is offered again, so that it can be added once more.
							goodsWinDialog.show();
							if (response != null) {
								ErrorMessageManager.getInstance(null).showError(
										ShakeActivity.this, response.getCode(),
										response.getMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String responseString,
							SIData<ItemShopCart> response) {
						// On a network failure the goods dialog is reopened with the goods already
						// set, so the user can retry adding them or give them up.
						goodsWinDialog.show();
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

	/**
	 * The action string "ACTION_ADD_SHOPCART" must match whatever receivers listen for. No extras
	 * are attached.
	 */
	private void notifyShopCart() {
		Intent intent = new Intent();
		intent.setAction("ACTION_ADD_SHOPCART");
		sendBroadcast(intent);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public void initView() {
		super.initView();
		pushUpRoll = (PushUpRoll) findViewById(R.id.as_push_up_roll);

		backButton = (ImageView) findViewById(R.id.as_back);
		helpButton = (ImageView) findViewById(R.id.as_help);
		shakeLabel = (ImageView) findViewById(R.id.as_shake_label);
		restTimesText = (SITextView) findViewById(R.id.as_rest_times);

		getHeaderLayout().setVisibility(View.GONE);

	}

	@Override
	public void initListener() {
		super.initListener();
		backButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// Posting the message queues dialog creation for a later looper pass. The onRefresh
		// request below starts immediately.
		handler.sendEmptyMessage(80000);

		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		String userid = "";
		if (CurrentUser.user != null) {
			userid = CurrentUser.user.getUserID();
		}
		// Loads the winners list and the server-side shake count. Either outcome ends in
		// refreshRestTimes, except for a non-zero code, which only shows the error.
		UserManager.getInstance().requestAsync(
				"user_get_yoyo_num",
				new String[] { userid },
				new ResponseHandler<SIList<ItemShakeWin>>(
						new TypeToken<SIList<ItemShakeWin>>() {
						}.getType()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString,
							SIList<ItemShakeWin> response) {
						if (response != null && response.getCode() == 0) {
							shakeWins = response.getList();
							pushUpRoll.setDatas(shakeWins);

							refreshRestTimes(response);
						} else if (response != null) {
							ErrorMessageManager.getInstance(null).showError(
									ShakeActivity.this, response.getCode(),
									response.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String responseString,
							SIList<ItemShakeWin> response) {
						refreshRestTimes(null);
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

	/**
	 * Reloads ShakeTimes from preferences. A logged-in user with a server response gets the
	 * server's count (getSharkNum); otherwise the local daily rule applies. The result is not
	 * saved here, only shown.
	 */
	private void refreshRestTimes(SIList<ItemShakeWin> response) {
		shakeTimes = ShakePrefs.getInstance().loadShakeTimes(ShakeActivity.this);
		if (CurrentUser.user != null && response != null) {
			shakeTimes.setCount(response.getSharkNum());
			restTimesText.setText("今日剩余次数：" + shakeTimes.getCount());
		} else {
			// 重置次数
			if (CommonUtils.isEmpty3((Object) shakeTimes.getTime())) {
				shakeTimes.setCount(3);
			} else {
				// Days since the last recorded shake decide the count. Example: last shake
				// yesterday with continuous 4 gives 4+3=7. With continuous 8 it gives 11, capped
				// to 10. Same day keeps the stored count, two or more days resets to 3, and a
				// negative gap (clock moved back) gives 0.
				int betweenDays = (int) TimeUtils.daysBetween(
						Long.parseLong(shakeTimes.getTime()),
						new Date().getTime());
				if (betweenDays >= 0) {
					if (betweenDays == 1) {
						shakeTimes.setCount(shakeTimes.getContinuous() + 3);
						if (shakeTimes.getCount() >= 10) {
							shakeTimes.setCount(10);
						}
					} else if (Math.abs(betweenDays) == 0) {
						// 时间相同不处理
					} else {
						shakeTimes.setCount(3);
					}
				} else
					shakeTimes.setCount(0);
			}

			restTimesText.setText("今日剩余次数:" + shakeTimes.getCount());
		}
	}

	/**
	 * 保存现金到醉爱卡
	 */
	private void saveVoucher(ItemPreferenceVoucher theVoucher) {
		PreferenceVoucherDao dao = new PreferenceVoucherDao(ShakeActivity.this);
		dao.insertVoucher(theVoucher);
	}

	/**
	 * 更新并保存摇奖次数
	 */
	private void resetShakeTimes() {
		if (shakeTimes == null) {
			shakeTimes = new ShakeTimes();

			shakeTimes.setCount(2);
			shakeTimes.setTime(String.valueOf(new Date().getTime()));
			shakeTimes.setContinuous(1);
		} else {
			if (CommonUtils.isEmpty3((Object) shakeTimes.getTime())) {
				shakeTimes.setContinuous(1);
			} else {
				int betweenDays = (int) TimeUtils.daysBetween(
						Long.parseLong(shakeTimes.getTime()),
						new Date().getTime());
				if (betweenDays >= 0) {
					if (betweenDays == 1) {
						shakeTimes.setContinuous(shakeTimes.getContinuous() + 1);
					} else if (betweenDays > 1) {
						shakeTimes.setContinuous(1);
					}
				}
			}
			shakeTimes.setCount(shakeTimes.getCount() - 1);
			shakeTimes.setTime(String.valueOf(new Date().getTime()));
		}
		// Persisting here is what lets refreshRestTimes see the spent shake and the streak on the
		// next load.
		ShakePrefs.getInstance().saveShakeTimes(ShakeActivity.this, shakeTimes);

		restTimesText.setText("今日剩余次数:" + shakeTimes.getCount());
	}

	/**
	 * 摇一摇中奖结果
	 */
	private void requestLuckyWin() {
		// The shake is spent before the request is sent, so it stays spent even if the request
		// fails or returns an error.
		resetShakeTimes();

		String userid = "";
		if (CurrentUser.user != null) {
			userid = CurrentUser.user.getUserID();
		}
		UserManager.getInstance().requestAsync("user_get_yoyo_luck",
				new String[] { userid },
				new ResponseHandler<SIData<ShakeWin>>(
						new TypeToken<SIData<ShakeWin>>() {
						}.getType()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, SIData<ShakeWin> response) {
						if (response != null && response.getCode() == 0) {
							if (response.getData() != null) {

								int theType = response.getData().getType();

								// All three result dialogs are closed first so that only the one
								// for this result is visible.
								noPrizeDialog.dismiss();
								goodsWinDialog.dismiss();
								voucherDialog.dismiss();

								switch (theType) {
								// 1:未中奖 2、3:中商品 4:中现金
								case 1:
									noPrizeDialog
											.showImage(noPrizeImages[CommonUtils
													.randomInt(3)]);
									break;
								case 2:
								case 3:
									goodsWinDialog.setGoods(response.getData());
									goodsWinDialog.show();
									break;
								case 4:
									voucherDialog.setVoucher(response.getData());
									voucherDialog.show();

									// 保存现金到醉爱卡
									String userid = "";
									if (CurrentUser.user != null) {
										userid = CurrentUser.user.getUserID();
									}
									// Maps the cash prize onto a local voucher: productID becomes
									// bonus_id, price becomes type_money, and type is fixed at 1.
									ItemPreferenceVoucher theVoucher = new ItemPreferenceVoucher();
									theVoucher.setBonus_id(response.getData()
											.getProductID());
									theVoucher.setBonus_name(response.getData()
											.getName());
									theVoucher.setOver_time(response.getData()
											.getOver_time());
									theVoucher.setType(1);
									theVoucher.setType_money(response
											.getData().getPrice());
									theVoucher.setUserId(userid);
									theVoucher.setGoods_money(response
											.getData().getGoods_money());
									saveVoucher(theVoucher);
									break;
								}
							}
						} else if (response != null) {
							ErrorMessageManager.getInstance(null).showError(
									ShakeActivity.this, response.getCode(),
									response.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String responseString,
							SIData<ShakeWin> response) {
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.as_back:
			finish();
			break;
		case R.id.as_help:
			helpDialog.show();
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Requires an accelerometer reading above 19 m/s² in absolute value on any one axis, roughly
	 * twice standard gravity. A reading of 9.8 while at rest does nothing. Shakes are dropped
	 * while any dialog is open, so one shake cannot start overlapping draws.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 有对话框显示时不处理
		if ((goodsWinDialog != null && goodsWinDialog.isShowing())
				|| (noPrizeDialog != null && noPrizeDialog.isShowing())
				|| (voucherDialog != null && voucherDialog.isShowing())
				|| (helpDialog != null && helpDialog.isShowing())
				|| (tipDialog != null && tipDialog.isShowing())
				|| (cashShareDialog != null && cashShareDialog.isShowing()))
			return;

		// 3.相应传感器变化的消息类型
		int sensorType = event.sensor.getType();
		// 4.获取三个方向的加速度值
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if (shakeTimes != null) {
				if (Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19
						|| Math.abs(values[2]) > 19) {

					shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {

						}

						public void onAnimationRepeat(Animation arg0) {

						}

						// The draw happens only after the animation ends. In debug configuration
						// the remaining count is not checked; otherwise a count of 0 shows one of
						// the two no-chance images instead of calling the server.
						public void onAnimationEnd(Animation arg0) {
							if (AppConfig.getInstance().isDebug()) {
								requestLuckyWin();
							} else {
								if (shakeTimes != null) {
									if (shakeTimes.getCount() > 0) {
										requestLuckyWin();
									} else {
										noPrizeDialog.dismiss();
										goodsWinDialog.dismiss();
										voucherDialog.dismiss();

										noPrizeDialog
												.showImage(noChanceImages[CommonUtils
														.randomInt(2)]);
									}
								}
							}
						}
					});
					shakeLabel.startAnimation(shakeAnimation);
					// Vibrates for 400 ms in parallel with the animation, as feedback that the
					// shake registered.
					vibrator.vibrate(400);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
