// Stand-in for the WeChat SDK, which no registry serves: the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean sendReq(PayReq req);
}
