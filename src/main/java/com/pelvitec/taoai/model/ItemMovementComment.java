/*
 * One comment record: comment ID, author ID, author name, avatar URL, floor number and text, each
 * with a getter and setter. The strings start empty and location starts at 0.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class ItemMovementComment extends SIBean{

	private static final long serialVersionUID = -7249156419662040831L;

    /**      评论ID       */
    private String commentID = "";
	/**      评论用户ID        */
	private String userID = "";
	/**      评论用户名称        */
	private String userName = "";
	/**      评论用户头像URL        */
	private String avatarUrl = "";
	/**      楼层数        */
	private int location = 0;
	/**      内容        */
	private String comment = "";
	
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
	public String getAvatarUrl() {
		return avatarUrl;
	}
	/**
	 * Takes the avatar URL under the parameter name userHead.
	 */
	public void setAvatarUrl(String userHead) {
		this.avatarUrl = userHead;
	}
	public int getLocation() {
		return location;
	}
	/**
	 * The floor number is stored as given; nothing here assigns it or checks it for uniqueness.
	 */
	public void setLocation(int floors) {
		this.location = floors;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String content) {
		this.comment = content;
	}
	public String getCommentID() {
		return commentID;
	}
	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	
}
