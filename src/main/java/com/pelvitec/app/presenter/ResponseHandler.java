/*
 * Defines the callbacks a caller passes to ApiClient. responseType tells BaseHttp's wrapper what
 * type to parse each reply body into, and the parsed object arrives in the typed onSuccess or
 * onFailure. Subclasses must supply both onSuccess forms, the typed onFailure and onStart; the
 * other callbacks do nothing by default.
 */
package com.pelvitec.app.presenter;

import java.lang.reflect.Type;

import org.apache.http.Header;

public abstract class ResponseHandler<T> {

	protected Type responseType;

	public Type getResponseType() {
		return responseType;
	}

	public ResponseHandler(Type type) {
		responseType = type;
	}

	public abstract void onSuccess(int statusCode, Header[] headers, String rawResponse, T response);

	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData,
			T errorResponse);

	// 请求成功，返回字节数据
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

	public void onProgress(int bytesWritten, int totalSize) {};

	public void onRetry(int retryNo) {};

	// 请求失败
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {};
	// 请求开始
	public abstract void onStart();
	// 请求取消
	public void onCancel() {};

	public void onFinish() {};

}
