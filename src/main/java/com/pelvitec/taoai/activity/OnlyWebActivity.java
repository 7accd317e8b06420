/*
 * Displays one web page, whose URL comes from the intent, in a progress-bar WebView with zoom,
 * wide viewport and JavaScript enabled. An int extra "type" picks the header title: 0 gives the
 * use-help title and anything else the abandon title. type and url are saved and restored with the
 * instance state. initData loads the page once, and a presenter success with code 0 loads it again
 * through handler message 90000.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.reflect.TypeToken;
import com.pelvitec.app.ErrorMessageManager;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.app.listener.ListenerHolder;
import com.pelvitec.i.model.SIData;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.i.widget.SIProgressBarWebView;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.UseHelp;

import org.apache.http.Header;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class OnlyWebActivity extends SIActivity{
	
	/**
	 * handleIntent replaces this with the "url" extra, which is null when that extra is absent.
	 */
	private String url = "";
	
	private int type= 0;//0 使用帮助 其他 废弃流程
	
	private SIProgressBarWebView webView;
	
	@Override
	@SuppressLint("HandlerLeak") 
	public void initLayoutParams() {
		super.initLayoutParams();
		
		setContentView(R.layout.activity_use_help);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 90000 is the only code handled; it loads the current url.
				case 90000:
					loadPage();
					break;
				}
			}
		};

		presenter = new ResponseHandler<SIData<UseHelp>>(new TypeToken<SIData<UseHelp>>() {
		}.getType()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SIData<UseHelp> response) {
				// A non-zero code shows an error through ErrorMessageManager; a null response is
				// ignored.
				if (response !=  null && response.getCode() ==  0) {
					handler.sendEmptyMessage(90000);
				}else {
					if (response !=  null) {
						ErrorMessageManager.getInstance(null).showError(OnlyWebActivity.this, response.getCode(), response.getMsg());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String stringData, SIData<UseHelp> response) {
			}

			@Override
			public void onCancel() {
			}
		};
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent !=  null) {
			// A missing "type" extra defaults to 0, which gives the use-help title.
			type = intent.getIntExtra("type", 0);
			url = intent.getStringExtra("url");
		}
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		super.initArguments(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			url = savedInstanceState.getString("url");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState !=  null) {
			outState.putInt("type", type);
			outState.putString("url", url);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	@SuppressLint("NewApi") 
	public void initView() {
		super.initView();
		webView = (SIProgressBarWebView) findViewById(R.id.auh_webView);
		// clearCache(true) also removes cached files on disk, so the page is fetched afresh each
		// time the view is set up.
		webView.clearCache(true);
		webView.getSettings().setSupportZoom(true);// 开启缩放功能
		webView.getSettings().setBuiltInZoomControls(true);//设置是否使用webview内置缩放控件
		WebSettings settings=webView.getSettings();
		// setTextZoom exists only from ICE_CREAM_SANDWICH, so older devices use the TextSize enum;
		// both keep the text at normal size.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			settings.setTextSize(WebSettings.TextSize.NORMAL);
        }else{
            settings.setTextZoom(100);
        }
		settings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode lays the page out at its own viewport width,
		// then zooms out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {
			@Override
			public void onRightClick() {}
			
			@Override
			public void onLeftClick() {
				finish();
			}
			
			@Override
			public void onCenterClick() {}
		});
		
		ListenerHolder jsi = new ListenerHolder();
		jsi.setListener(new ListenerHolder.Listener() {
		});
		// The bridge object is exposed to page scripts as "HTMLOUT" only on API level 17 and
		// above; its listener overrides nothing.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(jsi, "HTMLOUT");
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}   
		});
		
	}

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		
		if (type ==  0) {
			setHeaderTextRes(10001, R.string.use_help);
		}else {
			setHeaderTextRes(10001, R.string.abandon_title);
		}
		loadPage();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
	}
	
	/**
	 * Called from initData and on message 90000, it loads whatever url holds at that moment.
	 */
	private void loadPage() {
		webView.loadUrl(url);
	}
}
