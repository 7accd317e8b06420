/*
 * Parses an Alipay result string of semicolon-separated key={value} items into the three public
 * fields. It also pulls the sign value out of an ampersand-separated order string.
 */
package com.pelvitec.taoai.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public PayResult() {
	}

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;

		// resultStatus is tested before result because an item starting with "resultStatus" also
		// starts with "result".
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between the key's "={" and the last "}". For example, in
		// "resultStatus={9000}" the prefix ends at index 14 and the last "}" sits at 18, giving
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/**
	 * 取出订单信息中 sign="..." 的值
	 */
	public String parseSign(String orderInfo) {
		for (String item : orderInfo.split("&")) {
			if (item.startsWith("sign=")) {
				// The sign value is returned with its double and single quotes removed.
				return item.substring("sign=".length()).replace("\"", "").replace("'", "");
			}
		}
		return "";
	}
}
