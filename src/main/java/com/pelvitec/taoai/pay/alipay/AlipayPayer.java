/*
 * Runs an Alipay payment for one order and reports the outcome to a PayCallback. pay() calls the
 * blocking PayTask on a new thread, which posts the raw result string to a Handler bound to the
 * constructing thread. That handler turns the result status into a toast plus a success, pending
 * or failure callback. On success it also uploads the order number, the pay code and a sign taken
 * from the order's Alipay code, and ignores the server's reply.
 */
package com.pelvitec.taoai.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;

public class AlipayPayer {
	
	
	private static final int SDK_PAY_FLAG = 1;
	
	private static final int SDK_CHECK_FLAG = 2;
	
	private LoadingDialog loadingDialog;
	
	private Activity activity;
	
	private Order order;
	
	private PayCallback callback;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult extracts the resultStatus from the SDK's raw result string.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					//上传支付结果
					updatePayStatus();
					if(callback != null){
						callback.onPaySuccess();
					}
				} else if(TextUtils.equals(resultStatus, "8000")){
					// “8000”代表还在等待支付结果确认
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					if(callback != null){
						callback.onPayPending();
					}
				}else{
					Toast.makeText(activity, "支付失败,请到我的订单中重新支付！",
							Toast.LENGTH_SHORT).show();
					if(callback != null){
						callback.onPayFailed();
					}
				}
				break;
			}
			// Only shows msg.obj in a check-result toast; this branch changes no payment state.
			case SDK_CHECK_FLAG: {
				Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	public AlipayPayer(Activity activity, Order order, PayCallback callback){
		this.activity = activity;
		this.order = order;
		this.callback = callback;
		loadingDialog = new LoadingDialog(this.activity);
	}
	
	public void pay(){
		// With no order or an empty Alipay code, pay() returns silently and no callback fires.
		if(order != null && !CommonUtils.isEmpty3((Object) order.getAlipayCode())){
		    loadingDialog.show();
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// Single quotes in the stored order string are turned into double quotes
					// before the string is handed to the SDK.
					String innerInfo = order.getAlipayCode().replace("'", "\"");
					String result = alipay.pay(innerInfo);
					// The dialog is dismissed once PayTask returns, before the result is posted to
					// the handler.
					loadingDialog.dismiss();
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			// 在子线程中调用支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}
	
	
	
	private void updatePayStatus(){
		if(order != null){
			// If URL decoding throws, the empty string is still sent as the sign.
			String uploadSign = "";
			try {
				PayResult payResult = new PayResult();
				// The sign is taken from the same order string that was passed to PayTask, then
				// URL-decoded as UTF-8.
				uploadSign = URLDecoder.decode(payResult.parseSign(order.getAlipayCode()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//上传支付状态
			OrdersManager.getInstance().requestAsync("orders_update_pay_statu_second", new String[]{order.getOrder_sn(), order.getPay_code(), uploadSign},
					new ResponseHandler<SIData<Void>>(new TypeToken<SIData<Void>>(){}.getType()){

						@Override
						public void onStart() {
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString, SIData<Void> data) {
							
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String responseString, SIData<Void> data) {
							
						}

						@Override
						public void onCancel() {
							
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
							
						}
				
			});
		}
	}
	
	/**
	 * Raised by the handler: onPaySuccess for status "9000", onPayPending for "8000", and
	 * onPayFailed for any other status.
	 */
	public static interface PayCallback{
		
		void onPaySuccess();
		
		void onPayPending();
		
		void onPayFailed();
		
	}
	
}
