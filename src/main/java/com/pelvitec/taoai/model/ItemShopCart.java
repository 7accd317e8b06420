/*
 * Represents one shopping-cart line on top of BaseGoods: cart and product IDs, name, image,
 * prices, quantity, purchase type, stock, status, deadline, chosen attributes, owner and a
 * selection flag. Every field has a getter and a setter, so lines in a cart list can be changed in
 * place, for example a new quantity or a ticked flag. Quantity and stock are strings that start at
 * "0", so comparing them means parsing both first.
 */
package com.pelvitec.taoai.model;

/**
 * 购物车项，buyType：0-普通 1-奖品 2-抢购 3-其他 4-套装，statu：1-有效
 */
public class ItemShopCart extends BaseGoods {

	private static final long serialVersionUID = 532362323211357547L;

	private String carID = "";
	private String productID = "";
	private String name = "";
	private String image = "";
	private String price = "";
	private String disprice = "";
	/**		购买数量		*/
	private String buyNum = "0";
	/**
	 * Starts at 0, the ordinary purchase type in the class-level code list.
	 */
	private int buyType = 0;
	/**		库存		*/
	private String stockNum = "0";
	/**
	 * Starts at 1, so a line that is never given a status counts as valid under the class's
	 * 1-valid rule.
	 */
	private int statu = 1;
	/**		截止时间		*/
	private String over_time = "";
	/**		规格		*/
	private String attr = "";
	private String userId = "";
	/**		选中标识		*/
	private boolean flag = false;

	public String getCarID() {
		return carID;
	}
	public void setCarID(String carID) {
		this.carID = carID;
	}
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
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
	public String getBuyNum() {
		return buyNum;
	}
	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}
	public int getBuyType() {
		return buyType;
	}
	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}
	public String getStockNum() {
		return stockNum;
	}
	public void setStockNum(String stockNum) {
		this.stockNum = stockNum;
	}
	public int getStatu() {
		return statu;
	}
	public void setStatu(int statu) {
		this.statu = statu;
	}
	public String getOver_time() {
		return over_time;
	}
	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}
	public String getAttr() {
		return attr;
	}
	public void setAttr(String attr) {
		this.attr = attr;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
