/*
 * Uses the platform for login. authorize starts authorization; on completion, the user's stored
 * profile is copied into a SinaWeiboPlatform and handed to the callback, and cancel and error are
 * passed on as well. Nothing is reported when no callback is set.
 */
package com.pelvitec.app.share.sina;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.pelvitec.app.share.ThirdPartyShare;
import com.pelvitec.app.util.DeviceUtil;
import com.pelvitec.i.model.SinaWeiboPlatform;

import java.util.HashMap;

public class SinaWeiboShare extends ThirdPartyShare {
	public SinaWeiboShare(Context context) {
		super(context);
	}

	public void authorize() {
		authStatus = 201;
		if (platform != null) {
			platform.authorize();
		}
	}

	@Override
	public void onComplete2(Platform platform, int action,
			HashMap<String, Object> data) {
		if (callback != null) {
			SinaWeiboPlatform wbPlatform = new SinaWeiboPlatform();
			wbPlatform.setDeviceID(DeviceUtil.getDeviceId());
			wbPlatform.setNickname(platform.getDb().getUserName());
			// Gender "m" maps to "1"; any other value, including an empty one, maps to "2".
			wbPlatform.setSex("m".equals(platform.getDb().getUserGender()) ? "1"
					: "2");
			wbPlatform.setUid(platform.getDb().getUserId());
			wbPlatform.setUserimg(platform.getDb().getUserIcon());
			// shareType comes from the name lookup done in setPlatform.
			wbPlatform.setType(shareType);
			callback.onComplete3(wbPlatform);
		}
	}

	@Override
	public void onCancel2(Platform platform, int action) {
		if (callback != null) {
			callback.onCancel3();
		}
	}

	@Override
	public void onError2(Platform platform, int action, Throwable error) {
		if (callback != null) {
			callback.onError3();
		}
	}
}
