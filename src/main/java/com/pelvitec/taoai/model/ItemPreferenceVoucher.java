/*
 * Voucher record with an ID, a name, an expiry string, two amount strings, a type code and the
 * owner's user ID. type decides how goods_money is read, 1 as a ratio and 2 as cash, yet this
 * class never interprets it, so callers must branch on getType before using the amount.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class ItemPreferenceVoucher extends SIBean {

	private static final long serialVersionUID = 3287981859837110260L;

	private String bonus_id = "";
	private String bonus_name = "";
	private String over_time = "";
	/**
	 * type_money is stored beside goods_money with its own accessor; neither is derived from the
	 * other.
	 */
	private String type_money = "";
	private int type = 1;//	类型 : 1 按比例  2 现金
	private String goods_money = "";//型货币(单位元)  金额，折扣
	private String userId = "";

	public String getBonus_id() {
		return bonus_id;
	}

	public void setBonus_id(String id) {
		this.bonus_id = id;
	}

	public String getBonus_name() {
		return bonus_name;
	}

	public void setBonus_name(String content) {
		this.bonus_name = content;
	}

	public String getOver_time() {
		return over_time;
	}

	public void setOver_time(String outOfDate) {
		this.over_time = outOfDate;
	}

	public int getType() {
		return type;
	}

	public void setType(int status) {
		this.type = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType_money() {
		return type_money;
	}

	public void setType_money(String type_money) {
		this.type_money = type_money;
	}

	public String getGoods_money() {
		return goods_money;
	}

	public void setGoods_money(String goods_money) {
		this.goods_money = goods_money;
	}

}
