/*
 * Uploads records kept on the device, namely browse history, orders, vouchers, addresses and cart
 * items, so the server assigns them to the signed-in user. Once the server answers with code 0, it
 * binds the local rows to that user id. startSync runs the four queue methods on a new thread.
 * Each queue method reads its DAO and, unless CommonUtils.isEmpty3 reports the list empty, posts
 * the list to syncHandler with a what code from 1 to 4. syncHandler starts the matching upload,
 * which sends the ids as a JSON array together with the user id. Cart sync is separate and
 * refreshes the ShopCartFragment when it finishes.
 */
package com.pelvitec.taoai.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.i.model.SIData;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.api.UserManager;
import com.pelvitec.taoai.dao.BrowseRecordDao;
import com.pelvitec.taoai.dao.ConsigneeDao;
import com.pelvitec.taoai.dao.OrderDao;
import com.pelvitec.taoai.dao.PreferenceVoucherDao;
import com.pelvitec.taoai.dao.ShopCartDao;
import com.pelvitec.taoai.fragment.shopcart.ShopCartFragment;
import com.pelvitec.taoai.model.ConsigneeInfo;
import com.pelvitec.taoai.model.ItemBrowseRecord;
import com.pelvitec.taoai.model.ItemPreferenceVoucher;
import com.pelvitec.taoai.model.ItemShopCart;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LocalDataSync {
	/**
	 * Set by startSync and used by the queue methods and the upload callbacks to build DAOs, so
	 * those calls depend on startSync having run first.
	 */
	private static Activity currentActivity;

	public static void startSync(final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				// Stored before the finishing check, so currentActivity is updated even when the
				// sync is skipped.
				currentActivity = activity;
				// Posts in the order browse records, orders, vouchers, addresses. The Handler
				// takes the messages in that order, but each upload's reply arrives on its own.
				if (activity != null && !activity.isFinishing()) {
					queueBrowseSync();
					queueOrderSync();
					queueVoucherSync();
					queueAddressSync();
				}
			}

		}.start();

	}

	/**
	 * Runs on the caller's thread, unlike startSync. With no signed-in user nothing happens, not
	 * even a refresh. With an empty local cart the fragment refreshes at once; otherwise the
	 * refresh waits for a successful upload.
	 */
	public static void syncShopCart(final ShopCartFragment fragment) {
		if (CurrentUser.user != null) {

			ShopCartDao dao = new ShopCartDao(fragment.getActivity());
			List<ItemShopCart> shopCarts = dao.findByUser("");
			if (!CommonUtils.isEmpty3(shopCarts)) {
				uploadShopCart(shopCarts, fragment);
			} else {
				fragment.onRefreshData();
			}
		}
	}

    /**
     * Collects each item's cart id, serializes the list with Gson into a JSON array string, and
     * sends it with the user id as the two request parameters.
     */
    private static void uploadShopCart(List<ItemShopCart> shopCarts,final ShopCartFragment fragment){
        List<String> carList = new ArrayList<String>();
        for(ItemShopCart itemShopCart : shopCarts){
            carList.add(itemShopCart.getCarID());
        }
        Gson gson=new Gson();
        String caridList=gson.toJson(carList);
        OrdersManager.getInstance().requestAsync("orders_update_car_ower",
                new String[] {CurrentUser.user.getUserID(),caridList},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                }.getType()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String message, SIData<Void> response) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String stringResult, SIData<Void> response) {
                        // Only code 0 counts as success: the rows are then bound to the current
                        // user and the fragment reloads. Any other code, or a null response, is
                        // only logged.
                        if (response != null && response.getCode() == 0) {
                            ShopCartDao dao = new ShopCartDao(fragment.getActivity());
                            dao.bindUser(CurrentUser.user.getUserID());
                            fragment.onRefreshData();
                        }else{
                            LogUtils.logDebug("updateListCartOwner", "updateListCartOwner error message:"+(response != null ? response.getMsg() : null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    }

                });


    }


	/**
	 * Posts the local vouchers with what code 3 when a user is signed in and the list is not
	 * empty. The upload itself happens when syncHandler handles the message.
	 */
	public static void queueVoucherSync() {
		if (CurrentUser.user != null) {
			PreferenceVoucherDao dao = new PreferenceVoucherDao(currentActivity);
			List<ItemPreferenceVoucher> listVoucher = dao.getVouchers("");
			if (!CommonUtils.isEmpty3(listVoucher)) {
				Message msg = syncHandler.obtainMessage(3, listVoucher);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Sends the bonus ids as a JSON array together with the user id under user_update_bonus_owen.
	 * For example, two vouchers with ids a and b become ["a","b"].
	 */
	private static void uploadVouchers(List<ItemPreferenceVoucher> listVoucher) {
		List<String> list=new ArrayList<String>();
		for(ItemPreferenceVoucher item:listVoucher){
			list.add(item.getBonus_id());
		}
		Gson gson=new Gson();
		String bonusidlist=gson.toJson(list);
		UserManager.getInstance().requestAsync(
				"user_update_bonus_owen",
				new String[]{CurrentUser.user.getUserID(),bonusidlist},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                }.getType()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String message, SIData<Void> response) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String stringResult, SIData<Void> response) {
                        // On code 0, a new PreferenceVoucherDao built on currentActivity binds the
                        // vouchers to the current user's id; other results are only logged.
                        if (response != null && response.getCode() == 0) {
                            PreferenceVoucherDao dao = new PreferenceVoucherDao(
                                    currentActivity);
                            dao.bindVouchersToUser(CurrentUser.user.getUserID());
                        }else{
                            LogUtils.logDebug("updateListVoucherOwner", "updateListVoucherOwner error message:"+(response != null ? response.getMsg() : null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    }

                });
	}

	/**
	 * Posts browse records with what code 1, under the same conditions as the other queue methods.
	 */
	public static void queueBrowseSync() {
		if (CurrentUser.user != null) {
			BrowseRecordDao dao = new BrowseRecordDao(currentActivity);
			List<ItemBrowseRecord> listBrowser = dao.getBrowseRecords("");
			if (!CommonUtils.isEmpty3(listBrowser)) {
				Message msg = syncHandler.obtainMessage(1, listBrowser);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Sends each record's goods id in the JSON array, under user_update_look_owen.
	 */
	private static void uploadBrowseRecords(
			List<ItemBrowseRecord> listBrowser) {
		List<String> list=new ArrayList<String>();
		for(ItemBrowseRecord item:listBrowser){
			list.add(item.getGoodsID());
		}
		Gson gson=new Gson();
		String goodsidlist=gson.toJson(list);
		UserManager.getInstance().requestAsync(
				"user_update_look_owen",
				new String[]{CurrentUser.user.getUserID(),goodsidlist},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                }.getType()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String message, SIData<Void> response) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String stringResult, SIData<Void> response) {
                        // Code 0 binds the local browse records to the current user id.
                        if (response != null && response.getCode() == 0) {
                            BrowseRecordDao dao = new BrowseRecordDao(
                                    currentActivity);
                            dao.bindUserId(CurrentUser.user.getUserID());
                        }else{
                            LogUtils.logDebug("updateListBrowserOwner", "updateListBrowserOwner error message:"+(response != null ? response.getMsg() : null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    }

                });
	}

	/**
	 * Posts orders with what code 2 when a user is signed in.
	 */
	public static void queueOrderSync() {
		if (CurrentUser.user != null) {
			OrderDao dao = new OrderDao(currentActivity);
			List<Order> listOrder = dao.getOrders("");
			if (!CommonUtils.isEmpty3(listOrder)) {
				Message msg = syncHandler.obtainMessage(2, listOrder);
				msg.sendToTarget();
			}
		}

	}

	/**
	 * Orders are identified by order_sn. The list goes through OrdersManager rather than
	 * UserManager, under orders_user_update_order.
	 */
	private static void uploadOrders(List<Order> listOrder) {
		List<String> list=new ArrayList<String>();
		for(Order item:listOrder){
			list.add(item.getOrder_sn());
		}
		Gson gson=new Gson();
		String ordersnlist=gson.toJson(list);
		OrdersManager.getInstance().requestAsync(
				"orders_user_update_order",
				new String[]{CurrentUser.user.getUserID(),ordersnlist},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                }.getType()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String message, SIData<Void> response) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String stringResult, SIData<Void> response) {
                        // Code 0 binds the local orders to the current user; other results are
                        // logged under the Order tag.
                        if (response != null && response.getCode() == 0) {
                            OrderDao dao = new OrderDao(currentActivity);
                            dao.bindOrdersToUser(CurrentUser.user
                                    .getUserID());
                        }else{
                            LogUtils.logDebug("Order", "Order error message:"+(response != null ? response.getMsg() : null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    }
                });
	}


	/**
	 * Posts consignee records with what code 4.
	 */
	public static void queueAddressSync() {
		if (CurrentUser.user != null) {
			ConsigneeDao dao = new ConsigneeDao(currentActivity);
			List<ConsigneeInfo> listInfo = dao.getConsigneesByUserId("");
			if (!CommonUtils.isEmpty3(listInfo)) {
				Message msg = syncHandler.obtainMessage(4, listInfo);
				msg.sendToTarget();
			}
		}

	}

	/**
	 * Sends each consignee's address id as a JSON array under user_update_address.
	 */
	private static void uploadAddresses(List<ConsigneeInfo> listInfo) {
		List<String> list=new ArrayList<String>();
		for(ConsigneeInfo item:listInfo){
			list.add(item.getAddress_id());
		}
		Gson gson=new Gson();
		String ordersnlist=gson.toJson(list);
		UserManager.getInstance().requestAsync(
				"user_update_address",
				new String[]{CurrentUser.user.getUserID(),ordersnlist},
                new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>() {
                }.getType()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String message, SIData<Void> response) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String stringResult, SIData<Void> response) {
                        // Code 0 binds the local consignees to the user id; other results are
                        // logged under the Order tag, as the order upload does.
                        if (response != null && response.getCode() == 0) {
                            ConsigneeDao dao = new ConsigneeDao(
                                    currentActivity);
                            dao.bindUserId(CurrentUser.user.getUserID());
                        }else{
                            LogUtils.logDebug("Order", "Order error message:"+(response != null ? response.getMsg() : null));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    }

                });
	}

	/**
	 * Created with the no-argument constructor while the class is initialized, so it is bound to
	 * the Looper of the thread that first touches LocalDataSync. The background thread in
	 * startSync hands its lists over, and the uploads start on that Looper thread. The what codes
	 * must match those in the queue methods: 1 browse, 2 orders, 3 vouchers, 4 addresses. Any
	 * other code is ignored.
	 */
	private static Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj is cast back to the list type its queue method posted. With a mismatched
				// what code, ClassCastException would surface once the upload loop reads the
				// elements.
				uploadBrowseRecords((List<ItemBrowseRecord>) msg.obj);
				break;
			case 2:
				uploadOrders((List<Order>) msg.obj);
				break;
			case 3:
				uploadVouchers((List<ItemPreferenceVoucher>) msg.obj);
				break;
			case 4:
				uploadAddresses((List<ConsigneeInfo>) msg.obj);
				break;
			default:
				break;
			}

		}
	};
}
