/*
 * Sends named API calls as form posts over BaseHttp. The caller gives an API name and an array of
 * values, and apiParams supplies the keys for that name. Each public request method sets isAsync
 * and then reaches executeRequest, which reads the flag to choose postAsync or postSync. Debug
 * mode and channel are set once, in the constructor.
 */
package com.pelvitec.app.presenter;

import com.loopj.android.http.RequestParams;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.util.MarketChannel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

public class ApiClient extends BaseHttp {

	/**
	 * Shared by all calls on this instance; the last public request method to run decides how
	 * executeRequest posts.
	 */
	private boolean isAsync = true;

	/**
	 * Holds the keys for each API name, in the order the caller's values must follow. If "login"
	 * maps to {"user","pwd"} and the values are {"a","b"}, the request carries api=login, user=a
	 * and pwd=b.
	 */
	protected HashMap<String, String[]> apiParams;

	public ApiClient() {
		setDebug(AppConfig.getInstance().isDebug());
		setChannel(MarketChannel.getInstance().getChannelId(AppConfig.getInstance().getAppInfo().getChannel()));
	}

	@Override
	protected void addCommonParams(RequestParams params) {
		// Read before super adds the common fields, so a host or hd change in AppConfig applies to
		// the next request. Every call goes to the host's API path.
		setHdMode(AppConfig.getInstance().getHdMode());
		setBaseUrl(AppConfig.getInstance().getHost() + AppConfig.getInstance().getApiPath());
		super.addCommonParams(params);
	}

	private <T> void executeRequest(String[] paramsKey, String[] paramsValue, String[] fileKeys,
									InputStream[] inputStreams, String api, ResponseHandler<T> responseHandler) {
		// If the API name has no entry in apiParams, or the values are null, nothing is sent and
		// the handler gets no callback.
		if (paramsKey == null || paramsValue == null) {
			return;
		}

		if (paramsKey.length != paramsValue.length) {
			throw new IllegalArgumentException("");
		}

		final RequestParams params = new RequestParams();
		params.add("api", api);

		for (int i = 0, len = paramsKey.length; i < len; i++) {
			params.add(paramsKey[i], paramsValue[i]);
		}
		// Files are attached only when both arrays are given and have the same length; otherwise
		// the form fields are sent without them. Each part is named by its key plus ".jpg".
		if (fileKeys != null && inputStreams != null) {
			if (fileKeys.length == inputStreams.length) {
				for (int i = 0; i < fileKeys.length; i++) {
					params.put(fileKeys[i], inputStreams[i], fileKeys[i] + ".jpg", "image/jpeg");
				}
			}
		}

		if (isAsync) {
			postAsync(params, responseHandler);
		} else {
			postSync(params, responseHandler);
		}
	}

	private <T> void dispatch(String apiName, String[] paramsValue, ResponseHandler<T> responseHandler) {
		final String[] paramsKey = apiParams.get(apiName);
		executeRequest(paramsKey, paramsValue, null, null, apiName, responseHandler);
	}

	private <T> void executeWithFiles(String apiName, String[] fileKeys, String[] filePaths, String[] paramsValue,
			ResponseHandler<T> responseHandler) {

		InputStream[] inputStreams;
		final String[] paramsKey = apiParams.get(apiName);
		// With no paths, the file keys alone attach nothing, so the call becomes a plain form
		// post.
		if (filePaths == null || filePaths.length == 0) {
			executeRequest(paramsKey, paramsValue, fileKeys, null, apiName, responseHandler);
			return;
		}

		// If any path can't be opened, the request is not sent and the handler gets no callback.
		try {
			inputStreams = new InputStream[filePaths.length];
			for (int i = 0; i < filePaths.length; i++) {
				inputStreams[i] = new FileInputStream(filePaths[i]);
			}
			executeRequest(paramsKey, paramsValue, fileKeys, inputStreams, apiName, responseHandler);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public <T> void requestAsync(String apiName, String[] paramsValue, ResponseHandler<T> responseHandler) {
		this.isAsync = true;
		dispatch(apiName, paramsValue, responseHandler);
	}

	public <T> void requestAsyncWithFiles(String apiName, String[] fileKeys, String[] filePaths, String[] paramsValue,
			ResponseHandler<T> responseHandler) {
		this.isAsync = true;
		executeWithFiles(apiName, fileKeys, filePaths, paramsValue, responseHandler);
	}

	public <T> void requestSync(String apiName, String[] paramsValue, ResponseHandler<T> responseHandler) {
		this.isAsync = false;
		dispatch(apiName, paramsValue, responseHandler);
	}

}
