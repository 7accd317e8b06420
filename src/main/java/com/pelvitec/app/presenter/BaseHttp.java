/*
 * Builds signed form requests, posts them over the loopj async and sync clients, and turns the
 * replies into typed callbacks. postAsync and postSync wrap the caller's ResponseHandler with
 * wrapHandler. The raw post methods then add the common fields through addCommonParams and post to
 * baseUrl. A subclass can change the target or the fields by overriding addCommonParams, which
 * runs before baseUrl is read. Reply bodies are parsed with JsonHelper into the type the handler
 * names.
 */
package com.pelvitec.app.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.pelvitec.app.util.DeviceUtil;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.SignUtil;

import java.lang.reflect.Type;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class BaseHttp {

	/**
	 * Sent as client_type on every request; hdMode and channel are sent the same way, as hd and
	 * channel.
	 */
	protected int clientType = 2;
	/**
	 * Only checked for null before a post; the key that is sent comes from SignUtil.
	 */
	protected String secretKey = "123456";
	/**
	 * Replaced by the current time in seconds on each call to addCommonParams.
	 */
	protected long timestamp = 1335656545;
	protected int channel = 1;

	protected int hdMode = NORMAL_MODE;

	protected String baseUrl = "";
	/**
	 * Read once, by the constructor, so changing these fields later leaves both clients as they
	 * were.
	 */
	protected int timeout = 20000;
	protected int retryInterval = 1500;
	protected int maxRetries = 3;
	protected boolean debug = false;

	//异步请求客户端
	protected AsyncHttpClient asyncClient;
	//同步请求客户端
	protected SyncHttpClient syncClient;

	public BaseHttp() {
		asyncClient = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
				// Each request gets a context of its own: in the shared one, requests running at once
				// take each other's connection, which fails one of them once the other has released it.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
						responseHandler, context);
			}
		};
		// Both clients get the same limits: up to 3 retries, 1500 ms apart, and a 20000 ms
		// timeout.
		asyncClient.setMaxRetriesAndTimeout(maxRetries, retryInterval);
		asyncClient.setTimeout(timeout);
		syncClient = new SyncHttpClient();
		syncClient.setMaxRetriesAndTimeout(maxRetries, retryInterval);
		syncClient.setTimeout(timeout);
	}

	/**
	 * Posts to the given URL with no form body and no common fields, and the library calls the
	 * handler directly.
	 */
	public void postJson(String url, BaseJsonHttpResponseHandler<?> responseHandler) {
		asyncClient.post(url, responseHandler);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T> void postAsync(RequestParams params, ResponseHandler<T> responseHandler) {
		postAsyncRaw(params, wrapHandler(responseHandler));
	}

	protected void addCommonParams(RequestParams params) {
		// With null params nothing is added; the raw post methods always create a params object
		// before calling this.
		if (params != null) {
			// Whole seconds: 5999 ms gives 5, and the key is SignUtil's signature of "5".
			timestamp = SignUtil.currentTimeMillis() / 1000;
			String key = SignUtil.sign(String.valueOf(timestamp));
			params.put("key", key);
			params.put("timestamp", timestamp);
			params.put("client_type", clientType);
			params.put("hd", hdMode);
			params.put("channel", channel);
			params.put("Openuuid", DeviceUtil.getOpenUuid());
		}
	}

	private void postAsyncRaw(RequestParams params, ResponseHandlerInterface reponseHandler) {
		// A null params becomes an empty form, which still gets the common fields.
		if (params == null) {
			params = new RequestParams();
		}
		if (secretKey == null) {
			throw new IllegalArgumentException("the key is null!");
		}
		//添加公共参数
		addCommonParams(params);
		// Logged after the common fields are added, so the line shows exactly what is posted.
		if (debug) {
			LogUtils.logDebug("BaseHttp", "asyncClient request:" + params.toString());
		}
		// baseUrl is read after addCommonParams, so a subclass that sets it there, as ApiClient
		// does, steers this very request.
		asyncClient.post(baseUrl, params, reponseHandler);
	}

	private void postSyncRaw(RequestParams params, ResponseHandlerInterface reponseHandler) {
		if (params == null) {
			params = new RequestParams();
		}
		if (secretKey == null) {
			throw new IllegalArgumentException("the key is null!");
		}
		addCommonParams(params);
		if (debug) {
			LogUtils.logDebug("BaseHttp", "syncClient request:" + params.toString());
		}
		// The sync client runs the request on the calling thread and returns after the callbacks
		// have run.
		syncClient.post(baseUrl, params, reponseHandler);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T> void postSync(RequestParams params, ResponseHandler<T> responseHandler) {
		postSyncRaw(params, wrapHandler(responseHandler));
	}

	/**
	 * Adapts a ResponseHandler to the library's JSON handler by forwarding each callback when
	 * handler is non-null. With a null handler the request still runs, but nothing is reported and
	 * parseResponse yields null.
	 */
	private <T> BaseJsonHttpResponseHandler<T> wrapHandler(final ResponseHandler<T> handler) {
		final BaseJsonHttpResponseHandler<T> baseHandler = new BaseJsonHttpResponseHandler<T>() {

			@Override
			public void onStart() {
				super.onStart();
				if (handler != null) {
					handler.onStart();
				}
			}

			@Override
			public void onCancel() {
				super.onCancel();
				if (handler != null) {
					handler.onCancel();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (handler != null) {
					handler.onFinish();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (handler != null) {
					handler.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
					T errorResponse) {
				if (handler != null) {
					handler.onFailure(statusCode, headers, throwable, rawData, errorResponse);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBytes, throwable);
				if (handler != null) {
					handler.onFailure(statusCode, headers, responseBytes, throwable);
				}
			}

			// The typed onSuccess and onFailure receive the object that parseResponse built and
			// only forward it.
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawData, T response) {
				if (handler != null) {
					handler.onSuccess(statusCode, headers, rawData, response);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				super.onSuccess(statusCode, headers, responseBytes);
				if (handler != null) {
					handler.onSuccess(statusCode, headers, responseBytes);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				if (handler != null) {
					handler.onRetry(retryNo);
				}
			}

			@Override
			protected void sendMessage(final Message message) {
				// An async request, or a sync call that is already on the main thread, is
				// delivered the library's usual way.
				if (!getUseSynchronousMode() || Looper.myLooper() == Looper.getMainLooper()) {
					super.sendMessage(message);
					return;
				}
				// A synchronous call off the UI thread (a pull's background step) is answered on the UI
				// thread, which alone may change the views and the lists their adapters show; the
				// calling thread waits for it.
				FutureTask<Void> answer = new FutureTask<Void>(new Runnable() {
					@Override
					public void run() {
						handleMessage(message);
					}
				}, null);
				new Handler(Looper.getMainLooper()).post(answer);
				try {
					// Blocks until the main thread has run the callback. An exception thrown there
					// comes back here wrapped in a RuntimeException.
					answer.get();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			protected T parseResponse(String rawResponse, boolean isFailed) throws Throwable {
				// The body is parsed whether or not the request failed, into the handler's type.
				// JsonHelper gives null instead of throwing when the text doesn't fit that type.
				if (handler != null) {
					Object result;
					if (debug) {
						LogUtils.logDebug("ApiHttp", rawResponse);
					}
					Type type = handler.getResponseType();
					result = JsonHelper.fromJson(rawResponse, type);
					return (T) result;
				}
				return null;
			}
		};
		return baseHandler;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * Default for hdMode, sent as hd until setHdMode changes it.
	 */
	public static final int NORMAL_MODE = 1;

	public void setHdMode(int picType) {
		this.hdMode = picType;
	}

	public void setDebug(boolean isDebug) {
		this.debug = isDebug;
	}

	public void setBaseUrl(String host) {
		baseUrl = host;
	}

}
