/*
 * Describes one community message: a reply with its post and comment IDs, sender name, avatar and
 * sex, text and time, plus a new-message flag. All fields are read-only here and start empty or
 * zero, so isNew reads as not new until filled.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 社区消息
 */
public class CommunityMsg extends SIBean {

	private static final long serialVersionUID = 2396765542069209743L;

	private String replyID = "";
	private String postID = "";
	private String commentID = "";
	private String userName = "";
	private String userAvater = "";
	private int userSex = 0;
	private String replyContent = "";
	private String replyTime = "";
	/**		1-新消息		*/
	private int isNew = 0;

	public String getReplyID() {
		return replyID;
	}
	public String getPostID() {
		return postID;
	}
	public String getCommentID() {
		return commentID;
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
	public String getReplyContent() {
		return replyContent;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public int getIsNew() {
		return isNew;
	}
}
