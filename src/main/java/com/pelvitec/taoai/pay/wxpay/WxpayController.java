/*
 * Starts a WeChat Pay request for one order and waits for the result as a broadcast. startPay
 * registers a receiver, parses the order's stored payment JSON into a PayReq, and sends it through
 * the WeChat API. When a result broadcast reaches the internal listener, it unregisters the
 * receiver and shows a toast. On success it also uploads the sign, and in both cases it notifies
 * the caller's listener. A parse error is treated as a payment failure and goes through the same
 * listener.
 */
package com.pelvitec.taoai.pay.wxpay;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.receiver.WxpayResultBrocastReceiver;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.json.JSONException;

public class WxpayController {
	
	private Context context;
	
	private IWXAPI wxApi;
	
	private Order order;
	
	private String payInfo;
	
	WxpayResultBrocastReceiver.WxpayResultListener callback;
	
	/**
	 * Each outcome unregisters the receiver first, so one registration handles exactly one result.
	 */
	private WxpayResultBrocastReceiver.WxpayResultListener resultListener = new WxpayResultBrocastReceiver.WxpayResultListener() {
		
		@Override
		public void onPaySuccess() {
			unregisterResultReceiver();
			ToastUtils.showShortToast(context, "支付成功！");
			uploadPayStatus();
			if(callback != null){
				callback.onPaySuccess();
			}
		}
		
		@Override
		public void onPayFailed() {
			unregisterResultReceiver();
			ToastUtils.showShortToast(context, "支付失败,请到我的订单中重新支付！");
			if(callback != null){
				callback.onPayFailed();
			}
		}
	};

	public WxpayController(Context context, Order order, WxpayResultBrocastReceiver.WxpayResultListener callback){
		this.context = context;
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		this.order = order;
		// The WeChat payload is read from the order's alipayCode field, where PayFlowController
		// stores the pay code for every channel; order must be non-null here.
		this.payInfo = order.getAlipayCode();
		this.callback = callback;
		loadingDialog = new LoadingDialog(this.context);
	}
	
	private LoadingDialog loadingDialog;

	private WxpayResultBrocastReceiver resultReceiver;
	
	private void registerResultReceiver(){
		resultReceiver = new WxpayResultBrocastReceiver(resultListener);
		// Only broadcasts with the action "ACTION_WXPAY_RESULT" reach the listener.
		IntentFilter filter = new IntentFilter("ACTION_WXPAY_RESULT");
		if(context != null){
			if(Build.VERSION.SDK_INT >= 33){
				// From API 33 on, the receiver is registered as not exported, so other apps cannot
				// deliver this action to it.
				context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}else{
				context.registerReceiver(resultReceiver, filter);
			}
		}
	}
	
	private void unregisterResultReceiver(){
		if(context != null){
			context.unregisterReceiver(resultReceiver);
		}
	}
	
	
	private void uploadPayStatus(){
		if(order != null){
			String uploadSign = "";
			try {
				// The sign is pulled from the payment JSON and URL-decoded as UTF-8; if either
				// exception is thrown, it stays empty.
				uploadSign = URLDecoder.decode(WxpayParser.parseSign(order.getAlipayCode()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//上传支付状态
			if(!ToastUtils.isEmpty(uploadSign)){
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
	}
	
	
	public void startPay(){
		loadingDialog.show();
		// The receiver is registered before the request is sent, so a result that arrives right
		// after sendReq is not missed.
		registerResultReceiver();
		try {
			PayReq req = WxpayParser.parsePayRequest(payInfo);
			wxApi.sendReq(req);
			loadingDialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			resultListener.onPayFailed();
		}
	}
	
	
	
}
