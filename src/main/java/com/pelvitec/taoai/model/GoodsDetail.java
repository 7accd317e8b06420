/*
 * Holds one product parameter as a name and value pair of strings, read-only, each starting as an
 * empty string.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 商品参数
 */
public class GoodsDetail extends SIBean {

	private static final long serialVersionUID = -2310006635629486879L;

	/**		参数名		*/
	private String name = "";
	/**		参数值		*/
	private String value = "";

	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
