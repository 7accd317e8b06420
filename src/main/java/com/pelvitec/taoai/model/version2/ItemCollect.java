/*
 * Represents one saved favourite on top of BaseGoods: name, image, save time in seconds, prices,
 * discount, sale state and a selection flag. Only the flag has a setter, so a list can mark items
 * while the rest stays read-only.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.taoai.model.BaseGoods;

/**
 * 收藏，sellType：1-正常 2-售完 3-下架
 */
public class ItemCollect extends BaseGoods {

	private static final long serialVersionUID = -3509439390356926495L;

	private String name = "";
	private String image = "";
	/**		收藏时间(秒)		*/
	private String time = "";
	private String price = "";
	private String disprice = "";
	private String discount = "";
	/**
	 * Starts at 1, the normal on-sale state, until a value is filled in.
	 */
	private int sellType = 1;
	/**		选中标识		*/
	private boolean flag = false;

	public String getName() {
		return name;
	}
	public String getImage() {
		return image;
	}
	public String getTime() {
		return time;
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
	public int getSellType() {
		return sellType;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
