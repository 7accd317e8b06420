/*
 * Describes one product specification: product ID, format, colour, size and attribute IDs as
 * read-only strings, plus a buy count, the only writable field.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 商品规格
 */
public class ProductInfo extends SIBean {

	private static final long serialVersionUID = -591782469024494851L;

	private String productID = "";
	private String format = "";
	private String color = "";
	private String size = "";
	private String goods_attr_id = "";
	/**		购买数量		*/
	private int buyNum = 0;

	public String getProductID() {
		return productID;
	}
	public String getFormat() {
		return format;
	}
	public String getColor() {
		return color;
	}
	public String getSize() {
		return size;
	}
	public String getGoods_attr_id() {
		return goods_attr_id;
	}
	public int getBuyNum() {
		return buyNum;
	}
	/**
	 * Accepts any int, including zero or negative values; no stock limit is checked here.
	 */
	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}
}
