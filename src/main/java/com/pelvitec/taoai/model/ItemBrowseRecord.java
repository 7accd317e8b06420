/*
 * Represents one browsing-history entry for a goods item: the record ID, name, image, prices,
 * sales count, view time and owning user, on top of whatever BaseGoods provides. Every field has
 * both a getter and a setter, so an entry can be built locally as well as read. Strings start
 * empty and sellCount at zero, so a fresh instance holds no nulls until a setter passes one in.
 */
package com.pelvitec.taoai.model;

/**
 * 浏览记录
 */
public class ItemBrowseRecord extends BaseGoods {

	private static final long serialVersionUID = -4550336923211468106L;

	/**		浏览记录ID		*/
	private String lookID = "";
	/**		商品名称		*/
	private String name = "";
	/**		商品图片		*/
	private String imageUrl = "";
	/**
	 * Price, disprice and discount are all plain strings, so any number formatting or arithmetic
	 * happens outside this class.
	 */
	private String price = "";
	private String disprice = "";
	private String discount = "";
	/**		销量		*/
	private int sellCount = 0;
	/**		浏览时间		*/
	private String time = "";
	/**
	 * setUserId stores whatever string it is given, including null; nothing here checks it.
	 */
	private String userId = "";

	public String getLookID() {
		return lookID;
	}
	public void setLookID(String lookID) {
		this.lookID = lookID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDisprice() {
		return disprice;
	}
	public void setDisprice(String disprice) {
		this.disprice = disprice;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public int getSellCount() {
		return sellCount;
	}
	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
