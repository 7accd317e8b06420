/*
 * Shares either a web page with a network image or a local image to the platform chosen by the
 * parent's setPlatform, building the parameter object each platform needs. Wechat, Wechat Moments,
 * QQ and QZone are shared at once. Other platforms share only once authorized, and of these only
 * Sina Weibo gets parameters. When not authorized, authStatus is set to 201 and authorization
 * starts. onComplete2 then sees 201 and replays the same share from the saved fields, and share
 * sets 200 so the next completion shows a success toast.
 */
package com.pelvitec.app.share.content;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelvitec.app.share.ThirdPartyShare;
import com.pelvitec.app.util.ToastUtils;

import java.util.HashMap;

public class ContentShare extends ThirdPartyShare {
	/**
	 * Records which share method ran last, so onComplete2 can replay that one after authorization.
	 */
	private int shareMode = 0; // 0-网络图片 1-本地图片
	private String title;
	private String content;
	private String imagePath;
	private String imageUrl;
	private String url;

	public ContentShare(Context context) {
		super(context);

	}

	/**
	 * setPlatform must have been called first, because platform.getName() is read here without a
	 * null check.
	 */
	public void shareWebPage(String title, String content, String imageUrl,
			String url) {
		shareMode = 0;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.url = url;
		if (WechatMoments.NAME.equals(platform.getName())) {
			Platform.ShareParams params = new WechatMoments.ShareParams();
			params = new Wechat.ShareParams();
			params.setShareType(Platform.SHARE_WEBPAGE);
			params.setImageUrl(imageUrl);
			params.setUrl(url);
			params.setText(content);
			params.setTitle(title);
			if (params != null) {
				share(params);
			}
		} else if (Wechat.NAME.equals(platform.getName())) {
			Wechat.ShareParams params = new Wechat.ShareParams();
			params.setShareType(Platform.SHARE_WEBPAGE);
			params.setImageUrl(imageUrl);
			params.setUrl(url);
			params.setText(content);
			params.setTitle(title);
			if (params != null) {
				share(params);
			}
		} else if (QQ.NAME.equals(platform.getName())) {
			QQ.ShareParams params = new QQ.ShareParams();
			params.setTitle(title);
			// QQ takes the link as the title URL and has no separate url field.
			params.setTitleUrl(url);
			params.setText(content);
			params.setImageUrl(imageUrl);
			if (params != null) {
				share(params);
			}
		} else if (QZone.NAME.equals(platform.getName())) {
			QZone.ShareParams params = new QZone.ShareParams();
			params.setTitle(title);
			params.setTitleUrl(url);
			params.setText(content);
			params.setImageUrl(imageUrl);
			params.setSite(url);
			params.setSiteUrl(url);
			if (params != null) {
				share(params);
			}
		} else if (platform.isValid()) {
			Platform.ShareParams params = null;
			if (SinaWeibo.NAME.equals(platform.getName())) {
				params = new SinaWeibo.ShareParams();
				// Sina Weibo gets no separate link field, so url is appended straight to the text;
				// for example, content "Read " and url "u" give "Read u".
				params.setText(content + url);
				params.setImageUrl(imageUrl);
			}
			if (params != null) {
				share(params);
			}
		} else {
			// Marks the coming completion as an authorization, so onComplete2 replays this share
			// instead of showing a toast.
			authStatus = 201;
			platform.authorize();
		}
	}

	/**
	 * Same flow as shareWebPage, but it sends a local file path instead of an image URL and sets
	 * shareMode to 1.
	 */
	public void shareImage(String title, String content, String imagePath,
			String url) {
		shareMode = 1;
		this.title = title;
		this.content = content;
		this.imagePath = imagePath;
		this.url = url;
		if (WechatMoments.NAME.equals(platform.getName())) {
			Platform.ShareParams params = new WechatMoments.ShareParams();
			params = new Wechat.ShareParams();
			params.setShareType(Platform.SHARE_WEBPAGE);
			params.setImagePath(imagePath);
			params.setUrl(url);
			params.setText(content);
			params.setTitle(title);
			if (params != null) {
				share(params);
			}
		} else if (Wechat.NAME.equals(platform.getName())) {
			Wechat.ShareParams params = new Wechat.ShareParams();
			params.setShareType(Platform.SHARE_WEBPAGE);
			params.setImagePath(imagePath);
			params.setUrl(url);
			params.setText(content);
			params.setTitle(title);
			if (params != null) {
				share(params);
			}
		} else if (QQ.NAME.equals(platform.getName())) {
			QQ.ShareParams params = new QQ.ShareParams();
			params.setTitle(title);
			params.setTitleUrl(url);
			params.setText(content);
			params.setImagePath(imagePath);
			if (params != null) {
				share(params);
			}
		} else if (QZone.NAME.equals(platform.getName())) {
			QZone.ShareParams params = new QZone.ShareParams();
			params.setTitle(title);
			params.setTitleUrl(url);
			params.setText(content);
			params.setImagePath(imagePath);
			params.setSite(url);
			if (params != null) {
				share(params);
			}
		} else if (platform.isValid()) {
			Platform.ShareParams params = null;
			if (SinaWeibo.NAME.equals(platform.getName())) {
				params = new SinaWeibo.ShareParams();
				params.setText(content + url);
				params.setImagePath(imagePath);
			}
			if (params != null) {
				share(params);
			}
		} else {
			authStatus = 201;
			if (platform != null) {
				platform.authorize();
			}
		}
	}

	/**
	 * Sets 200 before sharing, so the completion that follows counts as a share result rather than
	 * an authorization.
	 */
	public void share(Platform.ShareParams params) {
		authStatus = 200;
		if (platform != null) {
			platform.share(params);
		}
	}

	@Override
	public void onComplete2(Platform platform, int action,
			HashMap<String, Object> data) {
		// After authorization the share is replayed only when a saved imagePath or content is
		// present; shareMode picks which method replays it.
		if (authStatus == 201) {
			if (!ToastUtils.isEmpty2(imagePath) || !ToastUtils.isEmpty2(content)) {
				if (shareMode == 1) {
					shareImage(title, content, imagePath, url);
				} else if (shareMode == 0) {
					shareWebPage(title, content, imageUrl, url);
				}
			}
		} else if (authStatus == 200) {
			// The toast names the target platform; for any other platform nothing is shown.
			if (WechatMoments.NAME.equals(platform.getName())) {
				ToastUtils.showShortToast(context, "已分享至微信朋友圈！");
			} else if (Wechat.NAME.equals(platform.getName())) {
				ToastUtils.showShortToast(context, "已分享至微信好友！");
			} else if (SinaWeibo.NAME.equals(platform.getName())) {
				ToastUtils.showShortToast(context, "已分享至新浪微博！");
			} else if (QQ.NAME.equals(platform.getName())) {
				ToastUtils.showShortToast(context, "已分享至QQ好友！");
			} else if (QZone.NAME.equals(platform.getName())) {
				ToastUtils.showShortToast(context, "已分享至QQ空间！");
			}
		}
	}

	@Override
	public void onCancel2(Platform platform, int action) {
		ToastUtils.showShortToast(context, "分享已取消！");
	}

	@Override
	public void onError2(Platform platform, int action, Throwable error) {
		ToastUtils.showShortToast(context, "分享失败！");
	}

}
