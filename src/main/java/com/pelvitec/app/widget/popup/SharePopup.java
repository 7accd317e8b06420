/*
 * Bottom-anchored share sheet that sends a web page to one of five social platforms through
 * ContentShare, or copies its link to the clipboard. The constructor inflates the layout, wires
 * every button to this class's onClick and starts a background save of the default share icon.
 * setShareData must then supply the texts, links and image URLs before a button is tapped. show()
 * dims the host activity and posts a delayed message whose handler actually displays the window,
 * and the dismiss listener undoes the dimming.
 */
package com.pelvitec.app.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.pelvitec.app.R;
import com.pelvitec.app.share.content.ContentShare;
import com.pelvitec.app.util.BitmapSaver;
import com.pelvitec.app.util.ClipboardHelper;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.app.util.ToastUtils;
import com.pelvitec.app.util.WindowUtils;
import com.pelvitec.i.widget.SITextView;

public class SharePopup implements View.OnClickListener {
	private Context context;
	
	private BasePopup popupHelper;
	private ImageView closeButton;
	
	private SITextView wechatButton;
	private SITextView wechatMomentsButton;
	private SITextView sinaWeiboButton;
	private SITextView qqButton;
	private SITextView qzoneButton;
	private SITextView copyLinkButton;
	
	/**
	 * Used for every platform except Sina Weibo; they stay null until setShareData runs.
	 */
	private String shareTitle;
	private String shareLink;
	private String shareDesc;
	private String shareImage;
	
	/**
	 * Sina Weibo has its own link, description and image; no Sina title is kept because that share
	 * passes an empty title.
	 */
	private String sinaShareLink;
	private String sinaShareDesc;
	private String sinaShareImage;
	
	private ContentShare shareHelper;
	
	/**
	 * Dimming and restoring cast popupHelper's context to Activity, so that context must be an
	 * Activity.
	 */
	public SharePopup(Context context){
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_gray_share, null);
		this.context = context;
		this.popupHelper = new BasePopup(context, contentView);
		
		closeButton = (ImageView) contentView.findViewById(R.id.pws_close);
		
		wechatButton = (SITextView) contentView.findViewById(R.id.pws_wechat);
		wechatMomentsButton = (SITextView) contentView.findViewById(R.id.pws_wechat_moments);
		sinaWeiboButton = (SITextView) contentView.findViewById(R.id.pws_sina_weibo);
		qqButton = (SITextView) contentView.findViewById(R.id.pws_qq);
		qzoneButton = (SITextView) contentView.findViewById(R.id.pws_qzone);
		copyLinkButton = (SITextView) contentView.findViewById(R.id.pws_cp);
		
		closeButton.setOnClickListener(this);
		
		wechatButton.setOnClickListener(this);
		sinaWeiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		wechatMomentsButton.setOnClickListener(this);
		copyLinkButton.setOnClickListener(this);
		
		shareHelper = new ContentShare(context);
		
		popupHelper.setDimBackground(true);
		
		// Undoes the dim applied in show(), whichever way the popup closes.
		this.popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowUtils.restoreWindow((Activity) popupHelper.getContext());
			}
		});
		
		// Runs on every construction; the worker thread skips the write when the icon file already
		// exists.
		downloadShareImage();
	}
	
	/**
	 * Only stores values, which onClick reads at tap time.
	 */
	public void setShareData(String shareTitle, String shareLink, String shareDesc, String shareImage, String sinaShareLink, String sinaShareDesc, String sinaShareImage){
		this.shareTitle = shareTitle;
		this.shareLink = shareLink;
		this.shareDesc = shareDesc;
		this.shareImage = shareImage;
		
		this.sinaShareLink = sinaShareLink;
		this.sinaShareDesc = sinaShareDesc;
		this.sinaShareImage = sinaShareImage;
	}
	
	// Saves the default share icon to the share directory if it is not there yet
	private void downloadShareImage(){
		// File I/O runs on a plain thread so the caller is not blocked; the saved file is the
		// fallback image onClick uses when no cached download exists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String shareDir = FileUtils.createExternalDir(AppConfig.getInstance().getShareDir());
				if(!FileUtils.fileExists(shareDir+"/"+AppConfig.getInstance().getShareImageName())){
					BitmapSaver.saveBitmap(context, R.drawable.icon_share_default, shareDir, AppConfig.getInstance().getShareImageName());
				}
			}
		}).start();
	}
	
	public void show(){
		// Dims first, then shows the window 200 ms later by sending message 3000 to
		// messageHandler.
		WindowUtils.dimWindow((Activity) popupHelper.getContext());
		messageHandler.sendEmptyMessageDelayed(3000, 200);
	}
	
	public void dismiss(){
		popupHelper.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		String shareImageFile;
		// A null URL, or a URL with no file in the image loader's disk cache, yields the default
		// icon path (share directory + "/" + configured image name); otherwise the cached file's
		// absolute path is shared.
		if(shareImage == null || !ImageLoader.getInstance().getDiskCache().get(shareImage).exists()){
			String shareDir = FileUtils.createExternalDir(AppConfig.getInstance().getShareDir());	
			shareImageFile = shareDir +"/"+ AppConfig.getInstance().getShareImageName();
		}else{
			shareImageFile = ImageLoader.getInstance().getDiskCache().get(shareImage).getAbsolutePath();
		}
		
		String sinaShareImageFile;
		// Resolved independently of the general image, so one may fall back while the other uses
		// its cache.
		if(sinaShareImage == null || !ImageLoader.getInstance().getDiskCache().get(sinaShareImage).exists()){
			String shareDir = FileUtils.createExternalDir(AppConfig.getInstance().getShareDir());	
			sinaShareImageFile = shareDir +"/"+ AppConfig.getInstance().getShareImageName();
		}else{
			sinaShareImageFile = ImageLoader.getInstance().getDiskCache().get(sinaShareImage).getAbsolutePath();
		}
		
		if(v.getId() == R.id.pws_close){
			dismiss();
		}else if(v.getId() == R.id.pws_wechat){
			shareHelper.setPlatform(Wechat.NAME);
			shareHelper.shareWebPage(shareTitle, shareDesc, shareImageFile, shareLink);
			dismiss();
		}else if(v.getId() == R.id.pws_wechat_moments){
			shareHelper.setPlatform(WechatMoments.NAME);
			shareHelper.shareWebPage(shareTitle, shareDesc, shareImageFile, shareLink);
			dismiss();
		}else if(v.getId() == R.id.pws_sina_weibo){
			shareHelper.setPlatform(SinaWeibo.NAME);
			// Sina Weibo gets an empty title and its own description, image and link instead of
			// the general ones.
			shareHelper.shareWebPage("", sinaShareDesc, sinaShareImageFile, sinaShareLink);
			dismiss();
		}else if(v.getId() == R.id.pws_qq){
			shareHelper.setPlatform(QQ.NAME);
			shareHelper.shareWebPage(shareTitle, shareDesc, shareImageFile, shareLink);
			dismiss();
		}else if(v.getId() == R.id.pws_qzone){
			shareHelper.setPlatform(QZone.NAME);
			shareHelper.shareWebPage(shareTitle, shareDesc, shareImageFile, shareLink);
			dismiss();
		}else if(v.getId() == R.id.pws_cp){
			// A null link shows a toast instead of copying; the popup closes either way.
			if(shareLink!=null){
				ClipboardHelper.getInstance(context).copyText(shareLink);
				ToastUtils.showShortToast(context, "网页链接已经复制到剪贴板");
			}else{
				ToastUtils.showShortToast(context, "网页链接不存在");
			}
			dismiss();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs SharePopup; only
	 * what == 3000, the code sent by show(), does anything.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3000:
				popupHelper.setAnimStyle(R.style.anim_popup);
				popupHelper.showAtLocation(popupHelper.getContentView(), Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
			}
		};
	};
}
