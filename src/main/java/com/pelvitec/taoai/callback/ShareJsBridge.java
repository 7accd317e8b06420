/*
 * Receives share fields from web page JavaScript and relays each one to a single ShareCallback.
 * Every @JavascriptInterface method passes its string argument unchanged to the matching callback
 * method. While no callback is set, the value is dropped without any error, so setJsCallback must
 * run before the page pushes values for them to be seen.
 */
package com.pelvitec.taoai.callback;

import android.webkit.JavascriptInterface;

/**
 * JsBridge分享业务类
 */
public class ShareJsBridge {
    public static final int SHARE_STATUS = 1;
    /**
     * The only listener; each setJsCallback call replaces it, and it may be null.
     */
    private ShareCallback shareCallback;

    public interface ShareCallback {
        void shareTitle(String data);

        void shareLink(String data);

        void shareDesc(String data);

        void shareImage(String data);

        void sinaShareLink(String data);

        void sinaShareDesc(String data);

        void sinaShareImage(String data);

        void shareStatus(String data);
    }

    public void setJsCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * WebView invokes JavaScript interface methods on a background thread rather than the UI
     * thread, so a callback that updates views must post its work to the main thread.
     */
    @JavascriptInterface
    public void getShareTitle(String result) {
        if (shareCallback != null) {
            shareCallback.shareTitle(result);
        }
    }

    @JavascriptInterface
    public void getShareLink(String result) {
        if (shareCallback != null) {
            shareCallback.shareLink(result);
        }
    }

    @JavascriptInterface
    public void getShareDesc(String result) {
        if (shareCallback != null) {
            shareCallback.shareDesc(result);
        }
    }

    @JavascriptInterface
    public void getShareImage(String result) {
        if (shareCallback != null) {
            shareCallback.shareImage(result);
        }
    }

    @JavascriptInterface
    public void getSinaShareLink(String result) {
        if (shareCallback != null) {
            shareCallback.sinaShareLink(result);
        }
    }

    @JavascriptInterface
    public void getSinaShareDesc(String result) {
        if (shareCallback != null) {
            shareCallback.sinaShareDesc(result);
        }
    }

    @JavascriptInterface
    public void getSinaShareImage(String result) {
        if (shareCallback != null) {
            shareCallback.sinaShareImage(result);
        }
    }

    @JavascriptInterface
    public void getShareStatus(String result) {
        if (shareCallback != null) {
            shareCallback.shareStatus(result);
        }
    }

}
