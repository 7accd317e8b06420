/*
 * Holds a payment string and the code naming which payment channel it is for, both read-only and
 * empty by default.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;

/**
 * 支付串，code：alipay 或 wxpay
 */
public class PayCodeInfo extends SIBean {

	private static final long serialVersionUID = -2566846346940086192L;

	private String paycode = "";
	private String code = "";

	public String getPaycode() {
		return paycode;
	}
	public String getCode() {
		return code;
	}
}
