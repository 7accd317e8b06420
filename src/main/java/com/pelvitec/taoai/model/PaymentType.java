/*
 * One payment option: ID, name, an is_online string, code, free-period text and expiry, all
 * strings starting empty. pay_id here is a string while Order.pay_id is an int, so moving a chosen
 * option into an order needs a parse.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class PaymentType extends SIBean {

	private static final long serialVersionUID = 725296082563275444L;
	
	/**			支付id		*/
	private String pay_id = "";
	/**			支付名称		*/
	private String pay_name = "";
	/**			支付描述		*/
	private String is_online = "";
	/**			支付代码		*/
	private String pay_code = "";
	/**			免息期		*/
	private String free = "";
	/**			有效期至		*/
	private String lastTime = "";
	
	public String getPay_id() {
		return pay_id;
	}
	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}
	public String getPay_name() {
		return pay_name;
	}
	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}
	public String getIs_online() {
		return is_online;
	}
	/**
	 * is_online is a string, not a boolean, so test it by string comparison.
	 */
	public void setIs_online(String is_online) {
		this.is_online = is_online;
	}
	public String getPay_code() {
		return pay_code;
	}
	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}
	public String getFree() {
		return free;
	}
	public void setFree(String free) {
		this.free = free;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
}
