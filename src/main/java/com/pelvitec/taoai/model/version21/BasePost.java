/*
 * Holds the fields shared by post types: ID, title, theme, read and comment counts, and a post
 * type, each with a getter and setter. The fields are protected so subclasses such as Post can
 * read them directly. Strings default to "" and counts to 0.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 贴子抽象类
 * 
 */
public class BasePost extends SIBean {

	private static final long serialVersionUID = -4900298833100058433L;
	// 帖子的ID
	protected String postID = "";

	// 帖子的标题
	protected String postTitle = "";

	// 帖子所选主题
	protected String themeTitle = "";

	// 帖子阅读数
	protected int postBrowse = 0;

	// 帖子评论数
	protected int postComment = 0;

	// 帖子类型 1为正常帖子信息，2为长帖
	protected int postType = 1;

	public String getPostID() {
		return postID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getThemeTitle() {
		return themeTitle;
	}

	public void setThemeTitle(String themeTitle) {
		this.themeTitle = themeTitle;
	}

	public int getPostBrowse() {
		return postBrowse;
	}

	public void setPostBrowse(int postBrowse) {
		this.postBrowse = postBrowse;
	}

	public int getPostComment() {
		return postComment;
	}

	public void setPostComment(int postComment) {
		this.postComment = postComment;
	}

	public int getPostType() {
		return postType;
	}

	/**
	 * Stores any int without a check; the values named for this field are 1 and 2.
	 */
	public void setPostType(int postType) {
		this.postType = postType;
	}

}
