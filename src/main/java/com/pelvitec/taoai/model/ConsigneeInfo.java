/*
 * A delivery address, passed between screens as a Serializable extra; province and city are
 * ItemProvince and ItemCity objects whose names hold "name,code", and district is a "name,code"
 * string, as ConsigneeInfoActivity splits them. Strings default to empty, province and city to
 * null.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.ItemCity;
import com.pelvitec.i.model.ItemProvince;
import com.pelvitec.i.model.SIBean;

/**
 * 收货地址
 */
public class ConsigneeInfo extends SIBean {

	private static final long serialVersionUID = -4295500321478930739L;

	/**		地址ID		*/
	private String address_id = "";
	/**		收货人		*/
	private String consignee = "";
	/**		手机号		*/
	private String mobile = "";
	/**		省		*/
	private ItemProvince province = null;
	/**		市		*/
	private ItemCity city = null;
	/**		区		*/
	private String district = "";
	/**		详细地址		*/
	private String address = "";
	/**
	 * Owner's user id; ConsigneeInfoActivity sets it empty when no user is logged in.
	 */
	private String userid = "";

	public String getAddress_id() {
		return address_id;
	}
	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public ItemProvince getProvince() {
		return province;
	}
	public void setProvince(ItemProvince province) {
		this.province = province;
	}
	public ItemCity getCity() {
		return city;
	}
	public void setCity(ItemCity city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
