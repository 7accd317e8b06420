/*
 * A search entry holding category id, name and cate_type, defaulting to empty strings and 0; only
 * name has a setter.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 搜索项基类，id为空时按名称搜索
 */
public class BaseSearch extends SIBean {

	private static final long serialVersionUID = 2132119618617863593L;

	/**		分类ID		*/
	private String id = "";
	/**		名称		*/
	private String name = "";
	/**		分类类型		*/
	private int cate_type = 0;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCate_type() {
		return cate_type;
	}
}
