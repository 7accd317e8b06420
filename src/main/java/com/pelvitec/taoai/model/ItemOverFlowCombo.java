/*
 * Describes one goods item inside a combo package, extending BaseGoods with an image, detail text,
 * original and discounted price and discount, all read-only strings that start empty.
 */
package com.pelvitec.taoai.model;

/**
 * 超值套装中的商品
 */
public class ItemOverFlowCombo extends BaseGoods {

	private static final long serialVersionUID = -3582963055023465716L;

	private String image = "";
	private String detail = "";
	private String price = "";
	private String disprice = "";
	private String discount = "";

	public String getImage() {
		return image;
	}
	public String getDetail() {
		return detail;
	}
	public String getPrice() {
		return price;
	}
	public String getDisprice() {
		return disprice;
	}
	public String getDiscount() {
		return discount;
	}
}
