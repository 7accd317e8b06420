// Stand-in for the WeChat SDK, which no registry serves: no one pays; sendReq records the request and answers, as the app's pay entry would pass WeChat's answer on, with the broadcast ACTION_WXPAY_RESULT carrying errCode -2 (cancelled) unless a test set another.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/** WeChat's code for a payment the user cancelled. */
	public static final int ERR_USER_CANCEL = -2;

	private static volatile PayReq lastReq;
	private static volatile Integer nextErrCode;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				lastReq = req;
				Integer errCode = nextErrCode;
				nextErrCode = null;
				context.sendBroadcast(new Intent("ACTION_WXPAY_RESULT")
						.putExtra("errCode", errCode == null ? ERR_USER_CANCEL : errCode));
				return true;
			}
		};
	}

	/** For tests: the request last sent. */
	public static PayReq getLastReq() {
		return lastReq;
	}

	/** For tests: the errCode answering the next sendReq only (0 = paid). */
	public static void setNextErrCode(int errCode) {
		nextErrCode = errCode;
	}
}
