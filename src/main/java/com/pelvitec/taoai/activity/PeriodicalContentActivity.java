/*
 * Shows one magazine article in a web view: handleIntent reads the ItemPeriodical extra, initView
 * sets zoom, text size, JavaScript and wide-viewport options, and initData sets the title and
 * loads the article's address built from the configured host. Without the extra, only the back
 * arrow is set and no page is loaded.
 */
package com.pelvitec.taoai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;

import com.pelvitec.app.AppConfig;
import com.pelvitec.i.activity.SIActivity;
import com.pelvitec.i.widget.SIProgressBarWebView;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.R;
import com.pelvitec.taoai.model.version22.ItemPeriodical;

/**
 * 轻杂志文章：以网页显示 host + periodicalDetailPath + articleID。
 */
@SuppressLint("NewApi")
public class PeriodicalContentActivity extends SIActivity {

	private ItemPeriodical item;

	private SIProgressBarWebView webView;

	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		setContentView(R.layout.activity_periodical_content);
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		if (intent != null) {
			item = (ItemPeriodical) intent.getSerializableExtra(ItemPeriodical.class.getSimpleName());
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		super.initView();
		webView = (SIProgressBarWebView) findViewById(R.id.apc_webview);
		// Clearing the cache, disk files included, on each open keeps an earlier cached copy of
		// the page from being shown.
		webView.clearCache(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		WebSettings settings = webView.getSettings();
		// setTextZoom exists only from API 14; older versions use the TextSize enum, and both keep
		// text at normal, 100% size.
		if (Build.VERSION.SDK_INT < 14) {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else {
			settings.setTextZoom(100);
		}
		settings.setJavaScriptEnabled(true);
		// A wide viewport with overview mode lets the page load zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void initListener() {
		super.initListener();
		setOnHeaderClickListener(new OnHeaderClickListener() {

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

	@Override
	public void initData() {
		super.initData();
		setHeaderImageRes(10000, R.drawable.icon_arrow_left_black);
		if (item != null) {
			setHeaderText(10001, item.getArticleName());
			webView.loadUrl(AppConfig.getInstance().getHost() + AppConstants.periodicalDetailPath + item.getArticleID());
		}
	}
}
