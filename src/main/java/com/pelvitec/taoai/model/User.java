/*
 * Holds a user's profile: ID, name, mobile number, avatar URL, sex, rank and the platform used to
 * sign in. Every field has a getter and a setter, so the profile can be filled or updated locally,
 * and strings start empty.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 用户，platform：0-手机 1-新浪 2-QQ 3-微信
 */
public class User extends SIBean {

	private static final long serialVersionUID = -4053905846805269462L;

	private String userID = "";
	private String userName = "";
	private String mobile = "";
	private String avatarUrl = "";
	/**		0-未设置 1-男 2-女		*/
	private int sex = 0;
	/**		等级		*/
	private int userRank = 0;
	/**		登录平台		*/
	private int platform = 0;

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getUserRank() {
		return userRank;
	}
	public void setUserRank(int userRank) {
		this.userRank = userRank;
	}
	public int getPlatform() {
		return platform;
	}
	/**
	 * Accepts any int; the field starts at 0, the phone code in the class's platform list, so an
	 * unset user reads as a phone sign-in.
	 */
	public void setPlatform(int platform) {
		this.platform = platform;
	}
}
