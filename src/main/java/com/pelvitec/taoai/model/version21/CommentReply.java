/*
 * Holds one reply in a comment thread: reply ID, author ID, name and avatar, text, time, reply
 * type and the user being replied to. Avatar, time and replied-to user ID have setters but no
 * getters in this class, while the other fields can be both read and written. Strings start empty,
 * so a new reply is blank until filled.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 评论回复，replyType：2-回复评论 3-回复回复
 */
public class CommentReply extends SIBean {

	private static final long serialVersionUID = 4127054282212031733L;

	private String replyID = "";
	private String userID = "";
	private String userName = "";
	private String userAvater = "";
	private String replyContent = "";
	private String replyTime = "";
	/**
	 * Starts at 2, a reply to a comment, so only a reply to a reply needs setReplyType(3).
	 */
	private int replyType = 2;
	/**		被回复的用户ID		*/
	private String replyUserID = "";
	/**		被回复的用户名		*/
	private String replyUserName = "";

	public String getReplyID() {
		return replyID;
	}
	public void setReplyID(String replyID) {
		this.replyID = replyID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserAvater(String userAvater) {
		this.userAvater = userAvater;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	public int getReplyType() {
		return replyType;
	}
	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}
	public void setReplyUserID(String replyUserID) {
		this.replyUserID = replyUserID;
	}
	public String getReplyUserName() {
		return replyUserName;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
}
