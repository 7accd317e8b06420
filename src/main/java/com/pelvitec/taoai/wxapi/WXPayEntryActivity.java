/*
 * Hands its start intent to the WeChat API object with itself as handler, and turns the response
 * it gets into a broadcast before closing.
 */
package com.pelvitec.taoai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：微信支付结束后由微信 SDK 打开，把结果（errCode，0 为成功）以广播
 * ACTION_WXPAY_RESULT 转给等待中的 WxpayController。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the SDK does not take the intent, the screen closes at once instead of waiting for
		// onResp.
		if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("ACTION_WXPAY_RESULT");
		intent.putExtra("errCode", resp.errCode);
		sendBroadcast(intent);
		// The screen closes only after the broadcast has been sent.
		finish();
	}
}
