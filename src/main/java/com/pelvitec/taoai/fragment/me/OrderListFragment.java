/*
 * Shows one status-filtered page of the user's orders, filled first from the local OrderDao store
 * and then from server replies requested through OrdersManager. Every order-list reply goes to the
 * shared responseHandler, which refills orderList, copies the orders to the database on a worker
 * thread and posts message 90000 so handler builds or refreshes the adapter. For a guest
 * (CurrentUser.user null), a self-rescheduling poll asks the server about locally stored order
 * ids; login broadcasts stop it and logout restarts it. Per-order actions arrive through
 * OrderCallback and change orderList and the database before the list is redrawn. handler and
 * responseHandler are created in beforeInitViews, and the methods that post to them assume that
 * has run.
 */
package com.pelvitec.taoai.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.adapter.CommonAdapter;
import com.pelvitec.i.adapter.ViewHolder;
import com.pelvitec.i.fragment.SIFragment;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.i.model.SIList;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.mxxrefreshablelistview.MxxRefreshableListView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.CommentGoodsListActivity;
import com.pelvitec.taoai.activity.OrderDetailActivity;
import com.pelvitec.taoai.activity.PhyDistributionActivity;
import com.pelvitec.taoai.callback.OrderCallback;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.OrderGoods;
import com.pelvitec.taoai.model.User;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.pay.alipay.AlipayPayer;
import com.pelvitec.taoai.pay.flow.PayFlowController;
import com.pelvitec.taoai.receiver.LoginBrocastReceiver;
import com.pelvitec.taoai.receiver.WxpayResultBrocastReceiver;
import com.pelvitec.taoai.util.CommonUtils;
import com.pelvitec.taoai.widget.OrderGoodsListView;
import com.pelvitec.taoai.widget.OrderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 订单列表页
 */
@SuppressLint("HandlerLeak")
public class OrderListFragment extends SIFragment<Order> {

	/**
	 * Status filter read from the "status" argument or saved state. 0 loads all local orders
	 * through getOrders, other values go to getOrdersByStatus, and 0 to 4 each pick an empty-list
	 * text.
	 */
	private int orderStatus = 0;
	private LinearLayout loadingLayout;
	private MxxRefreshableListView refreshableListView;
	private RelativeLayout emptyLayout;
	private SITextView emptyTextView, goButton;

	/**
	 * Backing data for the adapter, which is built on orderList.getList(). Later loads clear and
	 * refill that same list instead of swapping it, so notifyDataSetChanged shows the new rows. It
	 * is saved and restored across instance state as a Serializable.
	 */
	private SIList<Order> orderList;
	private CommonAdapter<Order> adapter;

	/**
	 * Built in initListeners and handed to every OrderView in the adapter's convert.
	 */
	private OrderCallback operationListener;
	private OrderGoodsListView.OnOrderGoodsClickListener itemClickListener;

	/**
	 * Posts pollRunnable at once. pollRunnable then reschedules itself, so this one call starts a
	 * loop that runs until stopPolling removes it.
	 */
	public void startPolling() {
		if (handler != null) {
			handler.post(pollRunnable);
		}
	}

	/**
	 * Removes all pending posts of pollRunnable. Called on login success and in onDestroyView.
	 */
	public void stopPolling() {
		if (handler != null) {
			handler.removeCallbacks(pollRunnable);
		}
	}

	/**
	 * Guest-only poll body. It collects the ids of local orders stored with an empty user id and
	 * the current status, then sends them as one JSON array; if there are none, nothing is sent.
	 * Example: ids A1 and B2 are sent as ["A1","B2"], and the reply reaches responseHandler.
	 */
	private void fetchNologinOrders() {
		if (CurrentUser.user == null) {
			OrderDao dao = new OrderDao(activity);
			List<Order> orders = dao.getOrdersByStatus("", orderStatus);
			if (!CommonUtils.isEmpty3(orders)) {
				List<String> orderidList = new ArrayList<String>();
				for (Order order : orders) {
					orderidList.add(order.getOrder_id());
				}
				Gson gson = new Gson();
				String orderidjson = gson.toJson(orderidList);
				OrdersManager.getInstance().requestAsync("orders_nologin_get_order_list", new String[] { orderidjson }, responseHandler);
			}
		}
	}

	/**
	 * Writes each order in orderList through dao.updateOrder on a new thread, which keeps database
	 * work off the thread that runs the response callback. orderList is read when the thread runs,
	 * not when it is started.
	 */
	private void saveOrdersToDb() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (OrderListFragment.this.orderList != null && OrderListFragment.this.orderList.getList() != null) {
					OrderDao dao = new OrderDao(OrderListFragment.this.activity);
					for (Order order : OrderListFragment.this.orderList.getList()) {
						dao.updateOrder(order);
					}
				}
			}
		}).start();
	}

	/**
	 * Fetches, then posts itself again after AppConstants.requestTimeout, so the requests repeat
	 * at that interval while handler exists.
	 */
	private Runnable pollRunnable = new Runnable() {

		@Override
		public void run() {
			OrderListFragment.this.fetchNologinOrders();
			if (OrderListFragment.this.handler != null) {
				OrderListFragment.this.handler.postDelayed(OrderListFragment.this.pollRunnable, AppConstants.requestTimeout);
			}
		}
	};

	/**
	 * Registered in loadData for ACTION_LOGIN_SUCCESS and ACTION_LOGOUT, and unregistered in
	 * onDestroy.
	 */
	private LoginBrocastReceiver loginReceiver = new LoginBrocastReceiver(new LoginBrocastReceiver.LoginListener() {

		@Override
		public void onLoginSuccess(User user) {
			// 登录成功后停止轮询
			stopPolling();
		}

		@Override
		public void onLoginFailed(int code) {

		}

		@Override
		public void onLogout() {
			// 注销登录后开启轮询
			startPolling();
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The child views are looked up later, in initViews.
		return inflater.inflate(R.layout.fragment_order_list, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopPolling();
		// Clearing the adapter makes the next showOrders build a new one for the newly created
		// list view instead of notifying an adapter bound to the destroyed view.
		adapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in loadData. Android throws IllegalArgumentException when a
		// receiver that was never registered is unregistered, so loadData must have run before
		// this.
		activity.unregisterReceiver(loginReceiver);
	}

	@Override
	public void beforeInitViews() {
		super.beforeInitViews();
		// Uses the looper of the thread that runs beforeInitViews. 90000 redraws the list through
		// showOrders, while 90001 and 90002 only switch between the empty view and the list.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 请求成功，刷新列表
				case 90000:
					showOrders();
					break;
				case 90001:
				case 90002:
					updateEmptyView();
					break;
				}
			}

		};
		// Parses replies as SIList<Order>. onVisible, onInvisible and the guest poll all share it,
		// so every order-list reply goes through the onSuccess below.
		responseHandler = new ResponseHandler<SIList<Order>>(new TypeToken<SIList<Order>>() {
		}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, SIList<Order> result) {
				handler.sendEmptyMessage(90002);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onCancel() {
				handler.sendEmptyMessage(90001);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SIList<Order> result) {
				// Any parsed reply hides the loading view. Code 0 fills the list, code 9 shows the
				// empty view with status-specific text, and other codes are shown through
				// ErrorMessageManager.
				loadingLayout.setVisibility(View.GONE);
				if (result != null && result.getCode() == 0) {
					refreshableListView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// The first reply adopts the result object itself. After that, contents are
					// copied into the existing list so the adapter's reference stays valid.
					if (orderList == null) {
						orderList = result;
					} else {
						orderList.getList().clear();
						orderList.getList().addAll(result.getList());
					}
					saveOrdersToDb();
					// Redrawing goes through message 90000. The 90001 and 90002 sent on cancel
					// and failure only replace the loading view through updateEmptyView.
					handler.sendEmptyMessage(90000);
				} else if (result != null && result.getCode() == 9) {
					// In this branch orderList is left as it was; only the views change.
					refreshableListView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
					// Same mapping as in updateEmptyView. A status outside 0 to 4 keeps whatever
					// text was there before.
					switch (orderStatus) {
					case 0:
						emptyTextView.setText(R.string.empty_order_list_all);
						break;
					case 1:
						emptyTextView.setText(R.string.empty_order_list_unpost);
						break;
					case 2:
						emptyTextView.setText(R.string.empty_order_list_uncheck);
						break;
					case 3:
						emptyTextView.setText(R.string.empty_order_list_unpay);
						break;
					case 4:
						emptyTextView.setText(R.string.empty_order_list_uncomment);
						break;
					}
				} else {
					// A null result shows no message, and the loading view is already hidden.
					if (result != null) {
						ErrorMessageManager.getInstance(null).showError(activity, result.getCode(), result.getMsg());
					}
				}
			}
		};
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		if (bundle != null) {
			// getInt returns 0 for a missing key, which selects all orders.
			orderStatus = bundle.getInt("status");
		}
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		if (savedInstanceState != null) {
			orderStatus = savedInstanceState.getInt("status");
			// Restores the list stored under the SIList simple class name in onSaveInstanceState.
			orderList = (SIList<Order>) savedInstanceState.getSerializable(SIList.class.getSimpleName());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putInt("status", orderStatus);
			outState.putSerializable(SIList.class.getSimpleName(), orderList);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews(View v) {
		super.initViews(v);
		refreshableListView = (MxxRefreshableListView) v.findViewById(R.id.fol_refreshable_listview);
		// Only pull-from-top refresh is enabled.
		refreshableListView.setBottomEnabled(false);
		emptyLayout = (RelativeLayout) v.findViewById(R.id.el_empty_layout);
		emptyTextView = (SITextView) v.findViewById(R.id.el_empty_show);
		goButton = (SITextView) v.findViewById(R.id.el_go);
		// The go button stays hidden in this fragment.
		goButton.setVisibility(View.GONE);
		loadingLayout = (LinearLayout) v.findViewById(R.id.ll_loadingLay);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		goButton.setOnClickListener(this);

		// ListView(ScrollView)下拉刷新
		refreshableListView.setOnTopRefreshListener(new MxxRefreshableListView.OnTopRefreshListener() {
			@Override
			public void onRefreshStart() {

			}

			// Reloads by calling onInvisible, which uses requestSync rather than requestAsync. For
			// guests this path sends no request.
			@Override
			public void onRefreshBackground() {
				// 后台重新请求订单列表
				onInvisible();
			}

			@Override
			public void onRefreshUi() {

			}
		});

		// 通过控制类操作列表项状态
		operationListener = new OrderCallback() {

			@Override
			public void remindDispatch(Order item) {
				// 提醒发货
				remindSend(item);
			}

			// order_cost is parsed as a float. An empty or unparsable value leaves cost at 0, and
			// a cost of 0 or less shows a toast instead of paying. Example: "12.50" becomes 12.5
			// and starts payment, while "abc" stays 0 and shows the toast.
			@Override
			public void payOrder(final Order order) {
				// 支付
				// 先查询订单支付金额
				float cost = 0;
				if (!CommonUtils.isEmpty3(order.getOrder_cost())) {
					try {
						cost = Float.parseFloat(order.getOrder_cost());
					} catch (Exception e) {
					}
				}
				if (cost > 0) {
					// With no stored Alipay code, or a pay code other than "alipay",
					// PayFlowController first requests a pay code, and success through either the
					// Alipay or the WeChat callback marks the order paid. Otherwise AlipayPayer
					// pays directly.
					if (ToastUtils.isEmpty2(order.getAlipayCode()) || !"alipay".equals(order.getPay_code())) {
						PayFlowController helper = new PayFlowController(activity);
						helper.setPayCallback(new AlipayPayer.PayCallback() {

							@Override
							public void onPaySuccess() {
								markAsPaid(order);
							}

							@Override
							public void onPayFailed() {

							}

							@Override
							public void onPayPending() {

							}
						});
						helper.setWxResultListener(new WxpayResultBrocastReceiver.WxpayResultListener() {

							@Override
							public void onPaySuccess() {
								markAsPaid(order);
							}

							@Override
							public void onPayFailed() {

							}
						});
						helper.requestPayCode(order);
					} else {
						if ("alipay".equals(order.getPay_code())) {
							new AlipayPayer(activity, order, new AlipayPayer.PayCallback() {

								@Override
								public void onPaySuccess() {
									markAsPaid(order);
								}

								@Override
								public void onPayFailed() {

								}

								@Override
								public void onPayPending() {

								}
							}).pay();
						}
					}
				} else {
					CommonUtils.showLongToast(activity, getResources().getString(R.string.not_pay_for_0_goods));
				}

			}

			// operateOrder uses type 2 for delete and type 1 for cancel.
			@Override
			public void deleteOrder(Order item) {
				// 删除订单
				operateOrder(item, 2);
			}

			@Override
			public void commentOrder(Order item) {
				// 待评论商品列表
				openCommentGoods(item);
			}

			@Override
			public void checkPhysicalDistribution(Order item) {
				// 查看物流
				openPhyDistribution(item);
			}

			@Override
			public void cancelOrder(Order item) {
				// 取消订单
				operateOrder(item, 1);
			}
		};

		// Opens OrderDetailActivity with the tapped order as an extra under the Order simple class
		// name.
		itemClickListener = new OrderGoodsListView.OnOrderGoodsClickListener() {

			@Override
			public void onGoodsItemClick(Order item, int index) {
				// 跳转到订单详情页
				Intent intent = new Intent();
				intent.putExtra(Order.class.getSimpleName(), item);
				intent.setClass(activity, OrderDetailActivity.class);
				activity.startActivity(intent);
			}
		};
	}

	@Override
	public void loadData() {
		super.loadData();
		onVisible();

		// 设置轮询
		if (CurrentUser.user == null) {
			startPolling();
		}
		// 注册登录广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_LOGIN_SUCCESS");
		filter.addAction("ACTION_LOGOUT");
		activity.registerReceiver(loginReceiver, filter);
	}

	private void openPhyDistribution(Order order) {
		Intent intent = new Intent();
		// The order travels under the Order simple class name, the same key used for the other
		// screens opened here.
		intent.putExtra(Order.class.getSimpleName(), order);

		intent.setClass(activity, PhyDistributionActivity.class);
		activity.startActivity(intent);
	}

	private void openCommentGoods(Order order) {
		Intent intent = new Intent(activity, CommentGoodsListActivity.class);
		intent.putExtra(Order.class.getSimpleName(), order);
		// Request code 100 is matched in onActivityResult, which applies the returned order's
		// statuses.
		activity.startActivityForResult(intent, 100);
	}

	private void remindSend(Order order) {
		// Sends the user id (empty for a guest) and the order sn. Only a code-0 reply gives
		// feedback; failures and cancels do nothing.
		String userId = "";
		if (CurrentUser.user != null) {
			userId = CurrentUser.user.getUserID();
		}
		OrdersManager.getInstance().requestAsync("orders_warn_send", new String[] { userId, order.getOrder_sn() },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
				}.getType()) {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, SIData<Void> result) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SIData<Void> result) {
						if (result != null && result.getCode() == 0) {
							CommonUtils.showLongToast(activity, "已提醒");
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * 删除或取消订单
	 */
	private void operateOrder(final Order order, final int type) {
		// Sends user id, order sn and type, and shows the loading view while the request runs. On
		// code 0, a cancel (type 1) sets local status 6 and saves it, and a delete (type 2)
		// removes the order from the list and the database. The break right after remove stops the
		// for-each loop, which would otherwise throw ConcurrentModificationException.
		String userId = "";
		if (CurrentUser.user != null) {
			userId = CurrentUser.user.getUserID();
		}
		OrdersManager.getInstance().requestAsync("orders_user_delete_order", new String[] { userId, order.getOrder_sn(), String.valueOf(type) },
				new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
				}.getType()) {

					@Override
					public void onStart() {
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, SIData<Void> result) {
						loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SIData<Void> result) {
						loadingLayout.setVisibility(View.GONE);
						if (result != null && result.getCode() == 0) {
							OrderDao dao = new OrderDao(activity);
							if (type == 1) {
								CommonUtils.showLongToast(activity, "已取消");
								for (Order item : orderList.getList()) {
									if (item.getOrder_sn().equals(order.getOrder_sn())) {
										item.setOrder_statu(6);
										dao.updateOrder(item);
										break;
									}
								}
							} else if (type == 2) {
								CommonUtils.showLongToast(activity, "已删除");
								for (Order item : orderList.getList()) {
									if (item.getOrder_sn().equals(order.getOrder_sn())) {
										orderList.getList().remove(item);
										dao.deleteOrder(item.getOrder_sn());
										break;
									}
								}
							}
							// Both kinds of change are redrawn through message 90000.
							handler.sendEmptyMessage(90000);
						}
					}

					@Override
					public void onCancel() {
						loadingLayout.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onVisible() {
		super.onVisible();
		loadingLayout.setVisibility(View.VISIBLE);
		refreshableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		String userId = "";
		if (CurrentUser.user != null) {
			userId = CurrentUser.user.getUserID();
			OrdersManager.getInstance().requestAsync("orders_user_get_list", new String[] { CurrentUser.user.getUserID(), String.valueOf(orderStatus) }, responseHandler);
		}

		if (orderList != null) {
			if (CommonUtils.isEmpty3(orderList.getList())) {
				handler.sendEmptyMessage(90000);
			} else {
				loadLocalOrders(userId);
			}
		} else {
			loadLocalOrders(userId);
		}

	}

	/**
	 * An empty userId matches orders stored for guests. When the database has nothing, only guests
	 * get the empty view; logged-in users keep the loading view until the server reply hides it.
	 */
	private void loadLocalOrders(String userId) {
		OrderDao dao = new OrderDao(activity);
		List<Order> list = null;
		if (orderStatus == 0) {
			list = dao.getOrders(userId);// 加载全部
		} else {
			list = dao.getOrdersByStatus(userId, orderStatus); // 按状态加载
		}
		if (!CommonUtils.isEmpty3(list)) {
			if (orderList == null) {
				// A new SIList wraps the DAO list directly, so the adapter later works on that
				// same list object.
				orderList = new SIList<Order>();
				orderList.setList(list);
			} else {
				orderList.getList().clear();
				orderList.getList().addAll(list);
			}
			handler.sendEmptyMessage(90000);
		} else {
			if (CurrentUser.user == null) {
				// 更新空视图
				updateEmptyView();
			}
		}
	}

	@Override
	public void onInvisible() {
		super.onInvisible();
		if (CurrentUser.user != null) {
			OrdersManager.getInstance().requestSync("orders_user_get_list", new String[] { CurrentUser.user.getUserID(), String.valueOf(orderStatus) }, responseHandler);
		}
	}

	private void updateEmptyView() {
		// A null or empty orderList shows the status-specific empty view; otherwise the list is
		// shown. The loading view is hidden in both cases.
		if (orderList == null || CommonUtils.isEmpty3(orderList.getList())) {
			refreshableListView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
			switch (orderStatus) {
			case 0:
				emptyTextView.setText(R.string.empty_order_list_all);
				break;
			case 1:
				emptyTextView.setText(R.string.empty_order_list_unpost);
				break;
			case 2:
				emptyTextView.setText(R.string.empty_order_list_uncheck);
				break;
			case 3:
				emptyTextView.setText(R.string.empty_order_list_unpay);
				break;
			case 4:
				emptyTextView.setText(R.string.empty_order_list_uncomment);
				break;
			}
		} else {
			refreshableListView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the adapter once around orderList.getList(), wrapped in AlphaInAnimationAdapter for
	 * fade-in rows. Later calls only notify it, which is why other methods refill that list in
	 * place.
	 */
	private void showOrders() {
		if (this == null || activity == null || activity.isFinishing()) {
			return;
		}
		// 更新空视图
		updateEmptyView();
		if (adapter == null) {
			adapter = new CommonAdapter<Order>(activity, R.layout.item_order_list, orderList.getList()) {

				@Override
				public void convert(int position, ViewHolder helper, Order item) {
					// convert casts each row's root view to OrderView, so item_order_list must
					// have an OrderView as its root.
					LogUtils.logDebug("OrderListFragment adapter", "" + position);
					((OrderView) helper.getRootView()).setOrder(item);
					((OrderView) helper.getRootView()).setOnItemClickListener(itemClickListener);
					((OrderView) helper.getRootView()).setOnOperationListener(operationListener);
				}
			};
			AlphaInAnimationAdapter aiaa = new AlphaInAnimationAdapter(adapter);
			aiaa.setAbsListView(refreshableListView);
			refreshableListView.setAdapter(aiaa);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.el_go:
			CommonUtils.startMainActivity(activity);
			break;
		}
	}

	private void markAsPaid(Order order) {
		// Finds the order by order sn, sets status 1, saves it, then refreshes the rows. It
		// requires orderList and adapter to be non-null when a payment callback arrives.
		for (Order item : orderList.getList()) {
			if (item.getOrder_sn().equals(order.getOrder_sn())) {
				item.setOrder_statu(1);
				OrderDao dao = new OrderDao(activity);
				dao.updateOrder(item);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 用返回的订单更新列表中对应订单的状态
	 */
	private void updateOrder(Order order) {
		// Copies the returned status onto the order with the same sn. It then copies
		// comment_status item by item, pairing index i of the local goods with index i of the
		// returned goods, so both lists must be in the same order and the returned list at least
		// as long.
		if (ToastUtils.isEmpty2(orderList) || ToastUtils.isEmpty2(orderList.getList())) {
			return;
		}
		for (Order tmp : orderList.getList()) {
			if (order.getOrder_sn().equals(tmp.getOrder_sn())) {
				tmp.setOrder_statu(order.getOrder_statu());
				if (ToastUtils.isEmpty2(tmp.getGoods_list()) || ToastUtils.isEmpty2(order.getGoods_list())) {
					return;
				}
				for (int i = 0; i < tmp.getGoods_list().size(); i++) {
					((OrderGoods) tmp.getGoods_list().get(i)).setComment_status(((OrderGoods) order.getGoods_list().get(i)).getComment_status());
				}
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; for a returned order, the rows are refreshed once
		// after updateOrder.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 从评价页返回
		case 100:
			if (ToastUtils.isEmpty2(orderList) || ToastUtils.isEmpty2(orderList.getList())) {
				return;
			}
			Order order = (Order) data.getSerializableExtra(Order.class.getSimpleName());
			if (order != null) {
				updateOrder(order);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
