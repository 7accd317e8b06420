// Stand-in for the Alipay SDK, which no registry serves: no one pays; pay() records the order string and answers resultStatus 6001 (cancelled) unless a test set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String lastOrderInfo;
	private static volatile String nextResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		String result = nextResult;
		nextResult = null;
		return result == null ? CANCELLED : result;
	}

	/** For tests: the order string last given to pay. */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	/** For tests: the string answering the next pay only, e.g. "resultStatus={9000};memo={};result={...}". */
	public static void setNextResult(String result) {
		nextResult = result;
	}
}
