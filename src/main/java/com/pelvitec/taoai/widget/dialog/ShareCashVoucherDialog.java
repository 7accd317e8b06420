/*
 * Offers five social platforms for sharing a cash voucher image through ContentShare. Building the
 * dialog starts a background thread that saves a default share image to the external share
 * directory when a checked file is missing. Each platform button sets the platform, shares, marks
 * the share as clicked and dismisses. A dismissal without a share reopens a CashVoucherDialog for
 * the same voucher, whose share button builds a new ShareCashVoucherDialog, so the user can move
 * between the two until sharing or checking.
 */
package com.pelvitec.taoai.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelvitec.app.AppConfig;
import com.pelvitec.app.share.content.ContentShare;
import com.pelvitec.app.util.BitmapSaver;
import com.pelvitec.app.util.FileUtils;
import com.pelvitec.i.widget.SITextView;
import com.pelvitec.app.widget.dialog.BaseDialog;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.activity.PreferenceVoucherActivity;
import com.pelvitec.taoai.model.ShakeWin;

public class ShareCashVoucherDialog extends BaseDialog implements
		OnDismissListener, OnClickListener {

	private SITextView wechatView;
	private SITextView momentsView;
	private SITextView weiboView;
	private SITextView qzoneView;
	private SITextView qqView;

	private final String shareTitle = "现金券分享";
	private final String shareContent = "我在“硬汉”集中训练营，兄弟，一起来吧~ ";
	private final String shareUrl = "http://voucher-share.example/mobile/share";

	private ContentShare shareHelper;
	private Activity activity;
	private ShakeWin voucher;
	
	/**
	 * Set before dismiss in every button case, so that onDismiss can tell a share from a plain
	 * close.
	 */
	private boolean shareClicked = false;

	/**
	 * context builds the dialog and the share helper, while activity saves the bitmap and builds
	 * the fallback CashVoucherDialog.
	 */
	public ShareCashVoucherDialog(ShakeWin voucher, Context context,
			int defStyle, Activity activity) {
		super(context, R.layout.dialog_cash_voucher_share);
		this.activity = activity;
		this.voucher = voucher;
		dialog.setOnDismissListener(this);
		bindViews();
		bindListeners();
		shareHelper = new ContentShare(context);
		
		downloadShareImage();
	}
	
	private void downloadShareImage(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The directory path from createExternalDir serves both for the existence check
				// and as the save location.
				String path = FileUtils.createExternalDir(AppConfig
						.getInstance().getShareDir());
				if (!FileUtils.fileExists(path + "/"
						+ AppConstants.cashImageName)) {
					// Saves the bundled default drawable only when the checked file is absent, so
					// an existing file is not rewritten each time a dialog is built.
					BitmapSaver.saveBitmap(activity,
							R.drawable.icon_cash_share_default, path,
							AppConfig.getInstance().getShareImageName());
				}

			}
		}).start();

	}

	private void bindViews() {
		wechatView = (SITextView) dialog.findViewById(R.id.pws_wechat);
		momentsView = (SITextView) dialog
				.findViewById(R.id.pws_wechat_moments);
		weiboView = (SITextView) dialog.findViewById(R.id.pws_sina_weibo);
		qzoneView = (SITextView) dialog.findViewById(R.id.pws_qzone);
		qqView = (SITextView) dialog.findViewById(R.id.pws_qq);
	}

	private void bindListeners() {
		wechatView.setOnClickListener(this);
		momentsView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		qzoneView.setOnClickListener(this);
		qqView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pws_wechat:
			shareClicked = true;
			// The cases differ only in the platform name; each click rebuilds the image path from
			// the share directory and shareImageName2.
			shareHelper.setPlatform(Wechat.NAME);
			shareHelper.shareImage(
					shareTitle,
					shareContent,
					FileUtils.createExternalDir(AppConfig.getInstance()
							.getShareDir())
							+ "/"
							+ AppConstants.shareImageName2, shareUrl);
			// shareClicked is already true when the dismiss listener runs, so no voucher dialog is
			// reopened.
			dismiss();
			break;
		case R.id.pws_wechat_moments:

			shareClicked = true;
			shareHelper.setPlatform(WechatMoments.NAME);
			shareHelper.shareImage(
					shareTitle,
					shareContent,
					FileUtils.createExternalDir(AppConfig.getInstance()
							.getShareDir())
							+ "/"
							+ AppConstants.shareImageName2, shareUrl);
			dismiss();
			break;
		case R.id.pws_sina_weibo:
			shareClicked = true;
			shareHelper.setPlatform(SinaWeibo.NAME);
			shareHelper.shareImage(
					shareTitle,
					shareContent,
					FileUtils.createExternalDir(AppConfig.getInstance()
							.getShareDir())
							+ "/"
							+ AppConstants.shareImageName2, shareUrl);
			dismiss();
			break;
		case R.id.pws_qzone:
			shareClicked = true;
			shareHelper.setPlatform(QZone.NAME);
			shareHelper.shareImage(
					shareTitle,
					shareContent,
					FileUtils.createExternalDir(AppConfig.getInstance()
							.getShareDir())
							+ "/"
							+ AppConstants.shareImageName2, shareUrl);
			dismiss();
			break;

		case R.id.pws_qq:
			shareClicked = true;
			shareHelper.setPlatform(QQ.NAME);
			shareHelper.shareImage(
					shareTitle,
					shareContent,
					FileUtils.createExternalDir(AppConfig.getInstance()
							.getShareDir())
							+ "/"
							+ AppConstants.shareImageName2, shareUrl);
			dismiss();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal that did not come from a platform button brings the voucher dialog back
		// for the same voucher.
		if(!shareClicked){			
			final CashVoucherDialog cashDialog = new CashVoucherDialog(activity, voucher);
			cashDialog.setListener(new CashVoucherDialog.CashVoucherListener() {
				
				// Each onShare builds a fresh share dialog, which again reopens a voucher dialog
				// if it is closed without sharing.
				ShareCashVoucherDialog shareDialog;
				@Override
				public void onShare(ShakeWin voucher) {
					// R.layout.dialog_cash_share is passed as the defStyle argument; the layout
					// that is inflated is fixed by the constructor.
					shareDialog =  new ShareCashVoucherDialog(voucher, activity, R.layout.dialog_cash_share,
							activity);
					shareDialog.show();
					cashDialog.dismiss();
				}
				
				@Override
				public void onCheck(ShakeWin voucher) {
					cashDialog.dismiss();
					Intent intent = new Intent();
					// Opens PreferenceVoucherActivity with the extra "from" set to 2, starting it
					// from the activity given at construction.
					intent.putExtra("from", 2);
					intent.setClass(activity, PreferenceVoucherActivity.class);
					activity.startActivity(intent);
					
				}
			});
			cashDialog.show();
		}
	}

}
