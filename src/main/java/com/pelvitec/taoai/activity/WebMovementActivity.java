/*
 * Shows a campaign page built from BaseHome's conf in a WebView and collects sharing data from it.
 * When a page finishes, onPageFinished posts its title to the handler and runs scripts that read
 * hidden share fields by element id and pass them to the object registered as HTMLDATA. That
 * bridge's callback stores the values and posts handler messages, since bridge calls arrive off
 * the main thread. The handler sets the header title, shows or hides the share icon and starts
 * loading the share images. Goods links open GoodsDetailActivity, and the right header button
 * opens SharePopup with whatever fields have been collected.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.NetworkUtils;
import com.pelvitec.i.widget.SIProgressBarWebView;
import com.pelvitec.app.widget.popup.SharePopup;
import com.pelvitec.taoai.CurrentUser;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.callback.ShareJsBridge;
import com.pelvitec.taoai.model.BaseGoods;
import com.pelvitec.taoai.model.BaseHome;
import com.pelvitec.taoai.util.CommonUtils;

public class WebMovementActivity extends SIActivity {
	/**
	 * Set true on the first finished page and never reset.
	 */
	private boolean pageLoaded = false;

	/**
	 * Filled only by the bridge callback; each field keeps its last accepted value and stays null
	 * until one arrives.
	 */
	private String shareTitle, shareLink, shareImage, shareDesc, sinaShareLink, sinaShareImage, sinaShareDesc;

	private BaseHome baseHome;

	private SIProgressBarWebView webView;

	/**
	 * Host of the URL loaded by initData, compared with link hosts below API 17; stays null when
	 * baseHome was absent.
	 */
	private String startHost;

	private SharePopup shareHelper;

	@SuppressLint("HandlerLeak")
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_web_movement);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Message 1 carries the page title from onPageFinished; a null title leaves
					// the header unchanged.
					if (msg.obj != null) {
						setHeaderText(10001, msg.obj.toString());
					}
					break;
				case 2:
					// Message 2 carries the share status: only the string "1" shows the share icon
					// in header slot 10002, and any other value, or none, hides it.
					if (msg.obj != null) {
						if ("1".equals(msg.obj.toString())) {
							setHeaderImageRes(10002, R.drawable.icon_share);
							if (getHeaderImage(10002) != null) {
								getHeaderImage(10002).setVisibility(View.VISIBLE);
							}
						} else {
							if (getHeaderImage(10002) != null) {
								getHeaderImage(10002).setVisibility(View.GONE);
							}
						}
					} else {
						if (getHeaderImage(10002) != null) {
							getHeaderImage(10002).setVisibility(View.GONE);
						}
					}
					break;
				case 3:
					// 加载分享图片
					if (!CommonUtils.isEmpty3(shareImage)) {
						ImageLoader.getInstance().loadImage(shareImage, (ImageLoadingListener) null);
					}
					break;
				case 4:
					// 加载分享图片
					if (!CommonUtils.isEmpty3(sinaShareImage)) {
						ImageLoader.getInstance().loadImage(sinaShareImage, (ImageLoadingListener) null);
					}
					break;
				}
			}
		};
		// Created once per activity; onRightClick refills its data before each show.
		shareHelper = new SharePopup(this);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		baseHome = (BaseHome) intent.getSerializableExtra(BaseHome.class.getSimpleName());
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads back the BaseHome stored by onSaveInstanceState under the same simple-name key
			// used for the intent extra.
			baseHome = (BaseHome) savedInstanceState.getSerializable(BaseHome.class.getSimpleName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Keeps baseHome across re-creation of the activity; initArguments reads it back.
			savedInstanceState.putSerializable(BaseHome.class.getSimpleName(), baseHome);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void initView() {
		super.initView();
		webView = (SIProgressBarWebView) findViewById(R.id.awm_webView);
		// Clears the cache, disk files included, each time the screen is built.
		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// setTextZoom is not available below API 14, so NORMAL text size is used there; both keep
		// text at its normal size.
		if (Build.VERSION.SDK_INT < 14) {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			settings.setTextZoom(100);
		}
		// JavaScript must be on for the share-field scripts injected in onPageFinished to run.
		settings.setJavaScriptEnabled(true);
		// Wide viewport with overview mode lays a page out at its own viewport width and zooms out
		// to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {
			@Override
			public void onRightClick() {
				// Before the first page finishes the click does nothing; afterwards the popup gets
				// whatever share fields have arrived so far, some of which may still be null.
				if (pageLoaded) {
					shareHelper.setShareData(shareTitle, shareLink, shareDesc, shareImage, sinaShareLink,
							sinaShareDesc, sinaShareImage);
					shareHelper.show();
				}
			}

			@Override
			public void onLeftClick() {
				closePage();
			}

			@Override
			public void onCenterClick() {
			}
		});
		// All eight callbacks log the value; the seven other than shareStatus replace their field
		// only when CommonUtils.isEmpty3 is false for the value, so an empty report keeps the
		// earlier one.
		ShareJsBridge jsData = new ShareJsBridge();
		jsData.setJsCallback(new ShareJsBridge.ShareCallback() {
			@Override
			public void sinaShareLink(String link) {
				LogUtils.logDebug("---WebMovementActivity---", link);
				if (!CommonUtils.isEmpty3(link)) {
					sinaShareLink = link;
				}
			}

			@Override
			public void sinaShareImage(String image) {
				LogUtils.logDebug("---WebMovementActivity---", image);
				if (!CommonUtils.isEmpty3(image)) {
					// The field is set before the message is posted, so the handler, running later
					// on the main thread, reads the new URL.
					sinaShareImage = image;
					// 加载分享图片
					handler.sendEmptyMessage(4);
				}
			}

			@Override
			public void sinaShareDesc(String desc) {
				LogUtils.logDebug("---WebMovementActivity---", desc);
				if (!CommonUtils.isEmpty3(desc)) {
					sinaShareDesc = desc;
				}
			}

			@Override
			public void shareTitle(String title) {
				LogUtils.logDebug("---WebMovementActivity---", title);
				if (!CommonUtils.isEmpty3(title)) {
					shareTitle = title;
				}
			}

			@Override
			public void shareStatus(String value) {
				LogUtils.logDebug("---WebMovementActivity---value:", value);
				// Status is not stored; it goes to the handler as message 2 because showing or
				// hiding the header icon has to happen on the main thread.
				Message msg = handler.obtainMessage(2);
				msg.obj = value;
				msg.sendToTarget();
			}

			@Override
			public void shareLink(String link) {
				LogUtils.logDebug("---WebMovementActivity---", link);
				if (!CommonUtils.isEmpty3(link)) {
					shareLink = link;
				}
			}

			@Override
			public void shareImage(String image) {
				LogUtils.logDebug("---WebMovementActivity---", image);
				if (!CommonUtils.isEmpty3(image)) {
					shareImage = image;
					// 加载分享图片
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void shareDesc(String desc) {
				LogUtils.logDebug("---WebMovementActivity---", desc);
				if (!CommonUtils.isEmpty3(desc)) {
					shareDesc = desc;
				}
			}
		});
		// The name HTMLDATA must match the window.HTMLDATA object that the scripts in
		// onPageFinished call.
		webView.addJavascriptInterface(jsData, "HTMLDATA");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("taoai", "onPageFinished" + url);
				super.onPageFinished(view, url);
				// 设置标题
				Message msg = handler.obtainMessage(1);
				// The title is read here on the main thread and handed to message 1.
				msg.obj = webView.getTitle();
				msg.sendToTarget();
				// pageLoaded is set before the share scripts run, so the share button can open the
				// popup before their values have arrived.
				pageLoaded = true;

				// Each loadUrl runs one script that passes an element's value, or '' when no
				// element has that id, to the bridge.
				webView.loadUrl("javascript:window.HTMLDATA.getShareStatus(!document.getElementById('third_share_statu') ? '' : document.getElementById('third_share_statu').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getShareTitle(!document.getElementById('third_share_title') ? '' : document.getElementById('third_share_title').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getShareDesc(!document.getElementById('third_share_desc') ? '' : document.getElementById('third_share_desc').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getShareLink(!document.getElementById('third_share_link') ? '' : document.getElementById('third_share_link').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getShareImage(!document.getElementById('third_share_image') ? '' : document.getElementById('third_share_image').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getSinaShareLink(!document.getElementById('sina_share_link') ? '' : document.getElementById('sina_share_link').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getSinaShareDesc(!document.getElementById('sina_share_desc') ? '' : document.getElementById('sina_share_desc').value);");
				webView.loadUrl("javascript:window.HTMLDATA.getSinaShareImage(!document.getElementById('sina_share_image') ? '' : document.getElementById('sina_share_image').value);");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("taoai", "shouldOverrideUrlLoading" + url);
				// A link whose second-to-last path segment is "goods" opens the native goods
				// screen with the last segment as the id, and the WebView does not navigate. For
				// example, .../goods/123 opens goods 123; other URLs load in place, except that
				// below API 17, where the bridge exposes every public method, links off the
				// campaign's host open in an external browser.
				String id = extractGoodsId(url);
				if (id != null) {
					BaseGoods goods = new BaseGoods();
					goods.setGoodsID(id);
					Intent intent = new Intent(WebMovementActivity.this, GoodsDetailActivity.class);
					intent.putExtra(BaseGoods.class.getSimpleName(), goods);
					startActivity(intent);
					return true;
				}
				// A URL with no authority gives a null host, which never equals startHost, so
				// below API 17 such a URL also goes to an external app.
				String host = Uri.parse(url).getHost();
				if (Build.VERSION.SDK_INT < 17 && startHost != null && !startHost.equalsIgnoreCase(host)) {
					try {
						// If no app can handle the URL the failure is only logged, and the link is
						// still consumed, so the WebView stays on its page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.i("taoai", "no activity for " + url);
					}
					return true;
				}
				// Returning false lets the WebView load the URL itself.
				return false;
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		// A null baseHome skips this block, leaving the page blank and startHost null.
		if (baseHome != null) {
			// When a user is signed in, the query is appended to the built URL as is: a URL ending
			// .../page becomes .../page?src=android&uid=42 for user 42.
			String url = NetworkUtils.buildUrl(baseHome.getConf());
			if (CurrentUser.user != null) {
				String userid = CurrentUser.user.getUserID();
				url += "?src=android&uid=" + userid;
			}
			// Taken after the query is added, which does not change the host.
			startHost = Uri.parse(url).getHost();
			webView.loadUrl(url);
		}
	}

	private String extractGoodsId(String url) {
		// split drops trailing empty strings, so .../goods/123/ also yields 123, while a query
		// stays attached: .../goods/123?a=1 yields "123?a=1". An empty URL gives a single segment
		// and null.
		String[] segments = url.split("/");
		if (segments != null && segments.length >= 2) {
			int length = segments.length;
			Log.i("taoai", segments[length - 2] + " -> " + segments[length - 1]);
			// Only the last two segments are compared, so "goods" earlier in the path does not
			// match.
			if (segments[length - 2].equalsIgnoreCase("goods")) {
				String id = segments[length - 1];
				return id;
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back always finishes the screen rather than moving back in the WebView's history, and
		// returns false for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Shared by Back and the left header button.
	 */
	private void closePage() {
		finish();
	}
}
