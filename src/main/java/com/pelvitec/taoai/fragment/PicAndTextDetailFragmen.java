/*
 * Shows the goods' description page in the WebView from SIWebViewFragment, loading the URL from
 * the Goods argument in loadData and tearing the WebView down in onDestroy.
 */
package com.pelvitec.taoai.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.pelvitec.i.fragment.SIWebViewFragment;
import com.pelvitec.taoai.model.Goods;
import com.pelvitec.taoai.util.CommonUtils;

@SuppressLint("HandlerLeak")
public class PicAndTextDetailFragmen extends SIWebViewFragment<Void> {

	private Goods goods;

	@Override
	public void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		goods = (Goods) bundle.getSerializable(Goods.class.getSimpleName());
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void loadData() {
		super.loadData();
		if (goods != null) {
			// Nothing is loaded when goods is null or isEmpty3 finds the description URL empty.
			if (!CommonUtils.isEmpty3((Object) goods.getGoodsDescUrl())) {
				webView.loadUrl(goods.getGoodsDescUrl());
			}
		}
	}

	@Override
	public void onVisible() {
		super.onVisible();
	}
	
	@Override
	public void onDestroy() {
		// Before the parent's onDestroy, the WebView has its zoom controls turned off, is hidden
		// and destroyed, and the field is then cleared.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setVisibility(View.GONE);
		if (webView!= null) {
			webView.destroy();
			webView=null;
		}
		super.onDestroy();
	}

}
