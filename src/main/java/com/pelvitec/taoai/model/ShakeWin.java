/*
 * Carries the result of one shake: a type code, the goods, product and attribute for a goods
 * prize, a reward ID, name, image, price, expiry time and money value. All fields are read-only
 * and start empty or zero.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 摇一摇奖品，type：1-没摇中 2/3-商品 4-代金券
 */
public class ShakeWin extends SIBean {

	private static final long serialVersionUID = 3295382278269955448L;

	/**
	 * Starts at 0, which is outside the 1 to 4 codes listed on the class.
	 */
	private int type = 0;
	private String goodsID = "";
	private String productID = "";
	private String attr = "";
	private String rewardID = "";
	private String name = "";
	private String image = "";
	private String price = "";
	private String over_time = "";
	private String goods_money = "";

	public int getType() {
		return type;
	}
	public String getGoodsID() {
		return goodsID;
	}
	public String getProductID() {
		return productID;
	}
	public String getAttr() {
		return attr;
	}
	public String getRewardID() {
		return rewardID;
	}
	public String getName() {
		return name;
	}
	public String getImage() {
		return image;
	}
	public String getPrice() {
		return price;
	}
	public String getOver_time() {
		return over_time;
	}
	public String getGoods_money() {
		return goods_money;
	}
}
