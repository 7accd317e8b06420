/*
 * Shows a web view with a progress bar and sets it up once the views are found: JavaScript off,
 * pinch and button zoom on, text at normal size, and pages fitted to the screen width.
 */
package com.pelvitec.i.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.pelvitec.app.R;
import com.pelvitec.i.widget.SIProgressBarWebView;

public class SIWebViewFragment<T> extends SIFragment<T> {
	protected SIProgressBarWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		webView = (SIProgressBarWebView) view.findViewById(R.id.fw_webview);
		setupWebSettings();
	}

	@SuppressLint("NewApi")
	private void setupWebSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		// setTextZoom needs API 14, so older devices use the TextSize enum instead; 100 percent
		// matches NORMAL.
		if (Build.VERSION.SDK_INT < 14) {
			settings.setTextSize(WebSettings.TextSize.NORMAL); // 设置文字大小
		} else {
			settings.setTextZoom(100);
		}
		// Together these two settings lay the page out at its own viewport width and then zoom out
		// so the whole page fits the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
