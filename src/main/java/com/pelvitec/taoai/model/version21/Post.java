/*
 * Adds the poster's avatar image to BasePost's shared fields. It defaults to "", so the getter
 * returns null only if null was set.
 */
package com.pelvitec.taoai.model.version21;

/**
 * 贴子实体数据结构
 * 
 */
public class Post extends BasePost {

	private static final long serialVersionUID = 7718107916054051620L;

	// 发帖人头像图片
	private String postAvater = "";

	public String getPostAvater() {
		return postAvater;
	}

	public void setPostAvater(String postAvater) {
		this.postAvater = postAvater;
	}

}
