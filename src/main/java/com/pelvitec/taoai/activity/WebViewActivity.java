/*
 * Shows the page given by the url intent extra in a WebView, with the title extra in the header;
 * the left header button closes the screen.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;

import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.widget.SIProgressBarWebView;
import com.pelvitec.taoai.R;

@SuppressLint("NewApi")
public class WebViewActivity extends SIActivity {
	private SIProgressBarWebView webView;
	private String pageTitle;
	private String pageUrl;
	
	@Override
	public void initLayoutParams(){
		setContentView(R.layout.activity_web_view);
		super.initLayoutParams();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView(){
		super.initView();
		webView = (SIProgressBarWebView) findViewById(R.id.webview);
		// Cache cleared, zoom controls on, text fixed at its normal size below and above API 14,
		// and pages fitted to the screen width.
		webView.clearCache(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		WebSettings settings = webView.getSettings();
		if (Build.VERSION.SDK_INT < 14) {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			settings.setTextZoom(100);
		}
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
	}
	
	@Override
	public void initData(){
		// Either extra may be missing; a null title leaves the header text unset and a null URL
		// leaves the WebView empty.
		pageTitle = getIntent().getStringExtra("title");
		pageUrl = getIntent().getStringExtra("url");
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		if(pageTitle!=null){
			setHeaderText(10001, pageTitle);
		}
		if(pageUrl!=null){
			webView.loadUrl(pageUrl);
		}
		super.initData();
	}
	
	@Override
	public void initListener(){
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener()  {
			@Override
			public void onRightClick() {
				
			}
			@Override
			public void onLeftClick() {
				finish();
			}
			@Override
			public void onCenterClick() {
				
			}
		});
	}
}
