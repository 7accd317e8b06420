/*
 * Adds a read-only description and image, both empty by default, to what BaseSearch carries for
 * one search category.
 */
package com.pelvitec.taoai.model;

/**
 * 搜索分类项
 */
public class ItemSearch extends BaseSearch {

	private static final long serialVersionUID = 2191575365069103949L;

	/**		描述		*/
	private String detail = "";
	/**		图片		*/
	private String image = "";

	public String getDetail() {
		return detail;
	}
	public String getImage() {
		return image;
	}
}
