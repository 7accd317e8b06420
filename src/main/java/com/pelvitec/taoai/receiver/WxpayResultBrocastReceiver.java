/*
 * Reports the outcome of a WeChat payment broadcast to the listener set at construction. An error
 * code of 0 calls onPaySuccess, and any other code calls onPayFailed.
 */
package com.pelvitec.taoai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.app.util.ToastUtils;

public class WxpayResultBrocastReceiver extends BroadcastReceiver{
	
	private WxpayResultListener listener;
	
	public interface WxpayResultListener {
		void onPaySuccess();
		void onPayFailed();
	}
	
	public WxpayResultBrocastReceiver(WxpayResultListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		
		String action = intent.getAction();
		// A null or empty action returns here, so the later equals call cannot throw.
		if(ToastUtils.isEmpty2(action))
			return;
		
		if (action.equals("ACTION_WXPAY_RESULT")) {
			// If the "errCode" extra is missing, the default of 10001 applies and the payment is
			// reported as failed.
			int errCode = intent.getIntExtra("errCode", 10001);
			// Only 0 counts as success, so every other value, including negative codes, goes to
			// onPayFailed.
			switch(errCode){
			case 0:	//	微信支付成功。
				if (listener != null) {
					listener.onPaySuccess();
				}
				break;
			default:	//	其余微信错误码
				if (listener != null) {
					listener.onPayFailed();
				}
				break;
			}
		}
	}

}
