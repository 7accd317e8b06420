/*
 * Holds one delivery address from the server: address ID, recipient, mobile, province, city and
 * district codes and the street address. All fields are read-only strings that start empty, and
 * this class does not turn the region codes into names.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;

/**
 * 服务器返回的收货地址，省市区为编码
 */
public class UserAddress extends SIBean {

	private static final long serialVersionUID = -901579647680102507L;

	private String address_id = "";
	private String consignee = "";
	private String mobile = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";

	public String getAddress_id() {
		return address_id;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getMobile() {
		return mobile;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getDistrict() {
		return district;
	}
	public String getAddress() {
		return address;
	}
}
