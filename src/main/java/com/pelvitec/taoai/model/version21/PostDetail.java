/*
 * Extends Post with the author's ID, name, avatar and sex, the post time in seconds and the list
 * of content blocks. Every field is read-only here; postContent starts null, so callers must check
 * it before iterating.
 */
package com.pelvitec.taoai.model.version21;

import java.util.List;

/**
 * 帖子详情
 */
public class PostDetail extends Post {

	private static final long serialVersionUID = -1205731130313306133L;

	private String userID = "";
	private String userName = "";
	private String userAvater = "";
	private int userSex = 0;
	/**		发帖时间(秒)		*/
	private String postTime = "";
	private List<PostContent> postContent = null;

	public String getUserID() {
		return userID;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserAvater() {
		return userAvater;
	}
	public int getUserSex() {
		return userSex;
	}
	public String getPostTime() {
		return postTime;
	}
	public List<PostContent> getPostContent() {
		return postContent;
	}
}
