/*
 * Adds a horizontal ProgressBar as a child of the WebView and updates it from a WebChromeClient
 * that the view installs on itself.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
@SuppressWarnings("deprecation")
public class SIProgressBarWebView extends WebView {

	private ProgressBar progressBar;

	public SIProgressBarWebView(Context context) {
		super(context);
		initProgressBar();
	}

	public SIProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProgressBar();
	}

	private void initProgressBar() {
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		// Absolute layout params: full width, 5 pixels high, placed at x 0 and y 0.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressBar);
		// Calling setWebChromeClient again later replaces this client, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden only at 100; any lower value, such as the start of a new load, shows the
				// bar again.
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
