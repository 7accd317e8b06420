/*
 * Base bean that holds one goods ID as a string, empty until set, which Goods and its subclasses
 * inherit.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class BaseGoods extends SIBean {

	private static final long serialVersionUID = 3629217471582648666L;
	/**		商品ID		*/
	protected String goodsID = "";
	public String getGoodsID() {
		return goodsID;
	}
	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}
}
