/*
 * Describes one recommended goods item, extending BaseGoods with an image, description, original
 * and discounted price and discount; every field is a read-only string that starts empty.
 */
package com.pelvitec.taoai.model;

/**
 * 推荐商品
 */
public class ItemRecommend extends BaseGoods {

	private static final long serialVersionUID = 156160018289834356L;

	private String image = "";
	private String goodsDesc = "";
	private String price = "";
	private String disprice = "";
	private String discount = "";

	public String getImage() {
		return image;
	}
	public String getGoodsDesc() {
		return goodsDesc;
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
