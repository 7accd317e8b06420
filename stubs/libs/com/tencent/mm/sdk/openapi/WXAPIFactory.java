// Stand-in for the WeChat SDK, which no registry serves: no one pays; sendReq records the request and, as WeChat does, opens the app's pay entry <package>.wxapi.WXPayEntryActivity, whose handleIntent hands it errCode -2 (cancelled) unless a test set another.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/** WeChat's code for a payment the user cancelled. */
	public static final int ERR_USER_CANCEL = -2;

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";

	private static volatile PayReq lastReq;
	private static volatile Integer nextErrCode;

	/**
	 * appId is ignored here, while the real SDK uses it to identify the app to WeChat.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				lastReq = req;
				Integer errCode = nextErrCode;
				nextErrCode = null;
				context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(ERR_CODE, errCode == null ? ERR_USER_CANCEL : errCode));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, ERR_USER_CANCEL);
				handler.onResp(resp);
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
