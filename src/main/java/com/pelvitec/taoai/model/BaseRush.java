/*
 * A goods row in a rush-purchase list, adding display strings to BaseGoods; type tells ongoing,
 * upcoming and header rows apart. Only type has a setter here. Prices and discount are strings
 * defaulting to empty, and both piece counts are strings defaulting to "0".
 */
package com.pelvitec.taoai.model;

/**
 * 抢购商品基类，type：0-正在抢购，1-即将抢购，2/3-标题行
 */
public class BaseRush extends BaseGoods {

	private static final long serialVersionUID = 1615659596466767352L;

	/**		类型		*/
	private int type = 0;
	/**		商品名称		*/
	private String goodsName = "";
	/**		商品图片		*/
	private String image = "";
	/**
	 * A second image string besides image; like the others it is read-only here.
	 */
	private String imageUrl = "";
	/**		商品描述		*/
	private String detail = "";
	/**		原价		*/
	private String price = "";
	/**		折后价		*/
	private String disprice = "";
	/**		折扣		*/
	private String discount = "";
	/**		限购件数		*/
	private String limit_num = "0";
	/**		已抢件数		*/
	private String limit_buy_num = "0";

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getImage() {
		return image;
	}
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
	public String getLimit_num() {
		return limit_num;
	}
	public String getLimit_buy_num() {
		return limit_buy_num;
	}
}
