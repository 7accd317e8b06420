/*
 * Holds one read-only goods review: reviewer name, anonymity flag, time, text, chosen attributes
 * and star rating. Anonymous and rand both start at 0, so an unfilled review has no stars and a
 * flag value other than 1.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 商品评论
 */
public class ItemGoodsComment extends SIBean {

	private static final long serialVersionUID = 2778097497237765369L;

	private String userName = "";
	/**		1-显示用户名		*/
	private int anonymous = 0;
	private String time = "";
	private String comment = "";
	private String goods_attr = "";
	/**		星级		*/
	private int rand = 0;

	public String getUserName() {
		return userName;
	}
	public int getAnonymous() {
		return anonymous;
	}
	public String getTime() {
		return time;
	}
	public String getComment() {
		return comment;
	}
	public String getGoods_attr() {
		return goods_attr;
	}
	public int getRand() {
		return rand;
	}
}
