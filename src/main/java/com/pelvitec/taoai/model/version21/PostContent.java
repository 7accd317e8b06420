/*
 * Describes one block of post content: a type code, text detail, image URL, width and height. Only
 * width and height have setters, so the size can be filled in later.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 帖子内容，contentType：1-文字 2-图片 3-商品
 */
public class PostContent extends SIBean {

	private static final long serialVersionUID = -3063883783652359901L;

	/**
	 * Starts at 1, text.
	 */
	private int contentType = 1;
	private String detail = "";
	private String imageUrl = "";
	private int width = 0;
	private int height = 0;

	public int getContentType() {
		return contentType;
	}
	public String getDetail() {
		return detail;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
}
