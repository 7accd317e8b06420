/*
 * Bean carrying only an avatar URL string, empty until set, with a plain getter and setter.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class Head extends SIBean {

	private static final long serialVersionUID = 4464439741187556445L;

	private String avatarUrl = "";

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
