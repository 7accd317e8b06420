/*
 * Wraps a ShareSDK platform so that subclasses get its complete, error and cancel results on the
 * handler's thread. setPlatform must run first: it looks up the platform by name, sets shareType
 * from that name and attaches the internal action listener. That listener stores the platform,
 * action and data or error in shared fields and posts a message code. The handler reads those
 * fields back and calls onComplete2, onError2 or onCancel2. Subclasses implement these three
 * methods and may pass results on to a ShareCallback.
 */
package com.pelvitec.app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvitec.app.util.DeviceUtil;
import com.pelvitec.i.model.SIThirdPlatform;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public abstract class ThirdPartyShare {
	protected String platformName = "";
	protected Platform platform;
	protected Context context;
	protected int shareType = 1; // 1-新浪，2-QQ 3-微信
	protected int authStatus = 201; // 表示授权状态
	protected ShareCallback callback;
	/**
	 * Created when the object is built, so it is bound to the looper of the constructing thread.
	 * Codes 100, 101 and 102 mean complete, error and cancel, matching what actionListener posts
	 * below.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 100:
				onComplete2(lastPlatform, lastAction, lastData);
				break;
			case 101:
				onError2(lastPlatform, lastAction, lastError);
				break;
			case 102:
				onCancel2(lastPlatform, lastAction);
				break;
			default:
				break;
			}
		}
	};

	private Platform lastPlatform;
	private int lastAction;
	private HashMap<String, Object> lastData;
	private Throwable lastError;

	/**
	 * Only the latest result is kept, and the fields are read when the message is handled, not
	 * when it is sent.
	 */
	private PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			lastPlatform = platform;
			lastAction = action;
			lastError = error;
			handler.sendEmptyMessage(101);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> data) {
			lastPlatform = platform;
			lastAction = action;
			lastData = data;
			handler.sendEmptyMessage(100);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			lastPlatform = platform;
			lastAction = action;
			handler.sendEmptyMessage(102);
		}
	};

	public interface ShareCallback {
		void onComplete3(SIThirdPlatform platform);

		void onCancel3();

		void onError3();
	}

	public ThirdPartyShare(Context context) {
		this.context = context;
		ShareSDK.initSDK(context);
		DeviceUtil.init(context);
	}

	public void logout() {
		if (platform != null) {
			platform.removeAccount(true);
		}
	}

	public void setPlatform(String platformName) {
		this.platformName = platformName;
		resolveShareType(platformName);
		// The listener is attached only when a platform is found for the name; otherwise platform
		// stays null and no results arrive.
		platform = ShareSDK.getPlatform(context, platformName);
		if (actionListener != null && platform != null) {
			platform.setPlatformActionListener(actionListener);
		}
	}

	/**
	 * Names other than Sina Weibo, QQ and Wechat, such as Wechat Moments or QZone, fall back to 1.
	 */
	private void resolveShareType(String platformName) {
		if (SinaWeibo.NAME.equals(platformName)) {
			shareType = 1;
		} else if (QQ.NAME.equals(platformName)) {
			shareType = 2;
		} else if (Wechat.NAME.equals(platformName)) {
			shareType = 3;
		} else {
			shareType = 1;
		}
	}

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public abstract void onComplete2(Platform platform, int action,
			HashMap<String, Object> data);

	public abstract void onCancel2(Platform platform, int action);

	public abstract void onError2(Platform platform, int action, Throwable error);
}
