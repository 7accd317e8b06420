/*
 * Holds a title row for a post list as a single name string that can be read or set.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 帖子列表中的标题行
 */
public class PostItemTitle extends SIBean {

	private static final long serialVersionUID = -1512205336950831353L;

	private String name = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
