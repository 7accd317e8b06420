/*
 * Describes one hot category with an activity ID, type name, description and image, all read-only
 * strings that start empty.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIBean;

/**
 * 热门分类
 */
public class HotClass extends SIBean {

	private static final long serialVersionUID = 3529400919144716879L;

	private String activeID = "";
	private String typeName = "";
	private String typeDesc = "";
	private String image = "";

	public String getActiveID() {
		return activeID;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getTypeDesc() {
		return typeDesc;
	}
	public String getImage() {
		return image;
	}
}
