/*
 * A bottom share popup with a dimmed background. It offers WeChat, WeChat Moments, Sina Weibo, QQ,
 * QZone, copy link and close. setShareContent stores the title, text, link and image URL that
 * later taps use. Each share target sets the ContentShare platform, shares, then dismisses. Weibo
 * gets a local image file and the other targets get the remote image URL. Opening hides the soft
 * keyboard through a delayed handler message, and any dismiss restores it.
 */
package com.pelvitec.taoai.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.share.content.ContentShare;
import com.pelvitec.app.util.ClipboardHelper;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.app.widget.popup.BasePopup;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.taoai.R;

public class SharePopup implements View.OnClickListener
{
	private BasePopup popup;

	private ImageView closeView;

	private SITextView wechatView;
	private SITextView wechatMomentsView;
	private SITextView sinaWeiboView;
	private SITextView qqView;
	private SITextView qzoneView;
	private SITextView copyLinkView;

	private ContentShare shareHelper;

	private Context context;

	private String title;
	private String content;
	private String shareUrl;
	private String imageUrl;

	/**
	 * Message 3000 is the only one handled. Any other value is ignored.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 3000:
					popup.setAnimStyle(R.style.anim_popup);
					popup.showAtLocation(popup.getContentView(), Gravity.BOTTOM, 0, 0);
					break;
			}
		};
	};

	public SharePopup(Context context)
	{
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_gray_share, null);
		this.context = context;
		this.popup = new BasePopup(context, popupView);

		closeView = (ImageView) popupView.findViewById(R.id.pws_close);
		wechatView = (SITextView) popupView.findViewById(R.id.pws_wechat);
		wechatMomentsView = (SITextView) popupView.findViewById(R.id.pws_wechat_moments);
		sinaWeiboView = (SITextView) popupView.findViewById(R.id.pws_sina_weibo);
		qqView = (SITextView) popupView.findViewById(R.id.pws_qq);
		qzoneView = (SITextView) popupView.findViewById(R.id.pws_qzone);
		copyLinkView = (SITextView) popupView.findViewById(R.id.pws_cp);

		this.closeView.setOnClickListener(this);
		this.wechatView.setOnClickListener(this);
		this.sinaWeiboView.setOnClickListener(this);
		this.qqView.setOnClickListener(this);
		this.qzoneView.setOnClickListener(this);
		this.wechatMomentsView.setOnClickListener(this);
		this.copyLinkView.setOnClickListener(this);

		shareHelper = new ContentShare(context);

		// The dismiss listener below runs however the popup closes, so the keyboard state is
		// restored each time.
		popup.setDimBackground(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowUtils.restoreSoftInput((Activity) popup.getContext());
			}
		});
	}

	/**
	 * Call this before show. While imageUrl is empty, only close and copy link respond.
	 */
	public void setShareContent(String title, String content, String url, String imageUrl)
	{
		this.title = title;
		this.content = content;
		this.shareUrl = url;
		this.imageUrl = imageUrl;
	}

	public void show()
	{
		WindowUtils.hideSoftInput((Activity) popup.getContext());
		handler.sendEmptyMessageDelayed(3000, 200);
	}

	public void dismiss()
	{
		popup.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// The share targets are inert while imageUrl is empty; close and copy link still work.
		if (!ToastUtils.isEmpty(imageUrl) || v.getId() == R.id.pws_close || v.getId() == R.id.pws_cp)
		{
			// This path is resolved on every accepted tap, including close, even though only the
			// Weibo branch uses it.
			String sinaImagePath;
			// use the default share image when the image is not in the disk cache
			if (ToastUtils.isEmpty(imageUrl) || !ImageLoader.getInstance().getDiskCache().get(imageUrl).exists())
			{
				// Default image path: the share directory is created if needed, and the configured
				// image file name is added.
				sinaImagePath = FileUtils.createExternalDir(AppConfig.getInstance().getShareDir()) + "/" + AppConfig.getInstance().getShareImageName();
			}
			else
			{
				// The image is already in the image loader's disk cache, so its local file is
				// shared.
				sinaImagePath = ImageLoader.getInstance().getDiskCache().get(imageUrl).getAbsolutePath();
			}

			if (v.getId() == R.id.pws_close)
			{
				dismiss();
			}
			else if (v.getId() == R.id.pws_wechat)
			{
				shareHelper.setPlatform(Wechat.NAME);
				// WeChat, Moments, QQ and QZone share a web page using the remote image URL, not a
				// local file.
				shareHelper.shareWebPage(title, content, imageUrl, shareUrl);
				dismiss();
			}
			else if (v.getId() == R.id.pws_wechat_moments)
			{
				shareHelper.setPlatform(WechatMoments.NAME);
				shareHelper.shareWebPage(title, content, imageUrl, shareUrl);
				dismiss();
			}
			else if (v.getId() == R.id.pws_sina_weibo)
			{
				shareHelper.setPlatform(SinaWeibo.NAME);
				// The only target that shares an image file, namely the path chosen above.
				shareHelper.shareImage(title, content, sinaImagePath, shareUrl);
				dismiss();
			}
			else if (v.getId() == R.id.pws_qq)
			{
				shareHelper.setPlatform(QQ.NAME);
				shareHelper.shareWebPage(title, content, imageUrl, shareUrl);
				dismiss();
			}
			else if (v.getId() == R.id.pws_qzone)
			{
				shareHelper.setPlatform(QZone.NAME);
				shareHelper.shareWebPage(title, content, imageUrl, shareUrl);
				dismiss();
			}
			else if (v.getId() == R.id.pws_cp)
			{
				// Only null counts as missing. An empty link is copied as it is.
				if (shareUrl != null)
				{
					ClipboardHelper.getInstance(context).copyText(shareUrl);
					ToastUtils.showShortToast(context, "网页链接已经复制到剪贴板");
				}
				else
				{
					ToastUtils.showShortToast(context, "网页链接不存在");
				}
				// The popup closes whether or not a link was copied.
				dismiss();
			}
		}
	}
}
