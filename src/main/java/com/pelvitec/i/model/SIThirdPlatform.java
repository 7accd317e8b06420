/*
 * Bean for a third-party sign-in account that carries the platform type, user id, nickname, image,
 * sex and device id, each set field by field through its setter.
 */
package com.pelvitec.i.model;

/**
 * Account of a third-party sign-in. type: 1 Sina Weibo, 2 QQ, 3 WeChat; sex: "1" male, "2" female.
 */
public class SIThirdPlatform extends SIBean {
	private static final long serialVersionUID = 1L;
	/**
	 * type is an int, while sex below is a String, so sex must be compared with "1" or "2" as
	 * text.
	 */
	private int type;
	private String uid;
	private String nickname;
	private String userimg;
	private String sex;
	private String deviceID;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getUserimg() {
		return userimg;
	}
	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

}
