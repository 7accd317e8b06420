/*
 * Describes one goods list entry, adding an image, detail text, original and discounted price,
 * discount and monthly sales to what BaseGoods carries. All of these fields are read-only strings
 * that start empty, and monthly sales is text, not a number.
 */
package com.pelvitec.taoai.model;

/**
 * 商品列表项
 */
public class ItemGoodsList extends BaseGoods {

	private static final long serialVersionUID = 3916039171927987664L;

	private String imageUrl = "";
	private String detail = "";
	private String price = "";
	private String disprice = "";
	private String discount = "";
	/**		月销量		*/
	private String monthsales = "";

	public String getImageUrl() {
		return imageUrl;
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
	public String getMonthsales() {
		return monthsales;
	}
}
