/*
 * Drives checkout for an order. It fetches a pay code from the server, stores the code on the
 * order, and hands the order to the Alipay or WeChat Pay flow named in the response. Outcomes from
 * either flow are forwarded to the listeners set through setPayCallback and setWxResultListener.
 * These listeners are read only when a result arrives, so they can be set at any time before that.
 * The loading dialog covers only the pay-code request.
 */
package com.pelvitec.taoai.pay.flow;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.widget.dialog.LoadingDialog;
import com.pelvitec.taoai.api.OrdersManager;
import com.pelvitec.taoai.model.Order;
import com.pelvitec.taoai.model.version22.PayCodeInfo;
import com.pelvitec.taoai.pay.alipay.AlipayPayer;
import com.pelvitec.taoai.pay.wxpay.WxpayController;
import com.pelvitec.taoai.receiver.WxpayResultBrocastReceiver;

import org.apache.http.Header;

public class PayFlowController {
	
	
	private Activity activity = null;
	
	private LoadingDialog loadingDialog = null;
	
	private AlipayPayer.PayCallback payCallback = null;
	
	private WxpayResultBrocastReceiver.WxpayResultListener wxResultListener = null;
	
	public PayFlowController(Activity activity){
		this.activity = activity;
		this.loadingDialog = new LoadingDialog(this.activity);
	}
	
	public void requestPayCode(final Order order){
		// order must be non-null, because its order number is the only request argument.
		OrdersManager.getInstance().requestAsync("orders_get_pay_code_second", new String[]{order.getOrder_sn()}, 
				new ResponseHandler<SIData<PayCodeInfo>>(new TypeToken<SIData<PayCodeInfo>>(){}.getType()){

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString, SIData<PayCodeInfo> data) {
						loadingDialog.dismiss();
						if(data != null){
							if(data.getData() != null){
								// The code is copied into the order's alipayCode field for either
								// channel, because WxpayController also reads its payload from
								// that field.
								order.setAlipayCode(data.getData().getPaycode());
							}
							// Dispatch requires code 0 and a non-empty pay code. A channel other
							// than "alipay" or "wxpay" leads to nothing further.
							if(data.getCode() == 0 && data.getData() != null && !ToastUtils.isEmpty(data.getData().getPaycode())){
								if("alipay".equals(data.getData().getCode())){
									payByAlipay(order);
								}else if("wxpay".equals(data.getData().getCode())){
									payByWechat(order);
								}
							}else if(data != null){
								// Any other response that has a body is reported through
								// ErrorMessageManager.
								ErrorMessageManager.getInstance(activity).showError(activity, data.getCode(), data.getMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String responseString, SIData<PayCodeInfo> data) {
						// Failures and cancels only close the dialog; no pay callback is raised.
						loadingDialog.dismiss();
					}

					@Override
					public void onCancel() {
						loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
						
					}
			});
	}
	
	public void setPayCallback(AlipayPayer.PayCallback payCallback){
		this.payCallback = payCallback;
	}
	
	public void setWxResultListener(WxpayResultBrocastReceiver.WxpayResultListener listener){
		this.wxResultListener = listener;
	}
	
	private void payByAlipay(final Order order){
		AlipayPayer alipayPayer = new AlipayPayer(activity, order, new AlipayPayer.PayCallback() {
			
			@Override
			public void onPaySuccess() {
				//付款成功修改订单状态
			    order.setOrder_statu(1);
				if(payCallback != null){
					payCallback.onPaySuccess();
				}
			}
			
			@Override
			public void onPayPending() {
				if(payCallback != null){
					payCallback.onPayPending();
				}
				
			}
			
			@Override
			public void onPayFailed() {
				if(payCallback != null){
					payCallback.onPayFailed();
				}
				
			}
		});
		alipayPayer.pay();
	}
	
	private void payByWechat(Order order){
		WxpayController wxpay = new WxpayController(activity, order, new WxpayResultBrocastReceiver.WxpayResultListener() {
			
			@Override
			public void onPaySuccess() {
				if(wxResultListener != null){
					wxResultListener.onPaySuccess();
				}
			}
			
			@Override
			public void onPayFailed() {
				if(wxResultListener != null){
					wxResultListener.onPayFailed();
				}
			}
		});
		wxpay.startPay();
	}

}
