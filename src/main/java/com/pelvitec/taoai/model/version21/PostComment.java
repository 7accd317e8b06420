/*
 * Represents one comment on a post with its author details, text, time, praise and reply counts,
 * the current praise state and a list of replies. Every field has a getter and a setter, so a
 * comment can be built locally or updated when praise or reply counts change. Counts are plain
 * ints, so setCommentPraise and setCommentReply accept zero or negative values.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;
import java.util.ArrayList;

/**
 * 帖子评论，isPraise：1-已点赞 2-未点赞
 */
public class PostComment extends SIBean {

	private static final long serialVersionUID = -3717526364836880081L;

	private String commentID = "";
	private String userID = "";
	private String userName = "";
	private String userAvater = "";
	private int userSex = 0;
	private String commentContent = "";
	private String commentTime = "";
	private int commentPraise = 0;
	private int commentReply = 0;
	/**
	 * Starts at 2, not praised, rather than 0, so a new comment reads as not yet praised under the
	 * class's 1/2 codes.
	 */
	private int isPraise = 2;
	/**
	 * Starts null, so getReplyList returns null until setReplyList is called or the field is
	 * otherwise filled.
	 */
	private ArrayList<CommentReply> replyList = null;

	public String getCommentID() {
		return commentID;
	}
	public void setCommentID(String commentID) {
		this.commentID = commentID;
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
	public String getUserAvater() {
		return userAvater;
	}
	public void setUserAvater(String userAvater) {
		this.userAvater = userAvater;
	}
	public int getUserSex() {
		return userSex;
	}
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public int getCommentPraise() {
		return commentPraise;
	}
	public void setCommentPraise(int commentPraise) {
		this.commentPraise = commentPraise;
	}
	public int getCommentReply() {
		return commentReply;
	}
	public void setCommentReply(int commentReply) {
		this.commentReply = commentReply;
	}
	public int getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
	public ArrayList<CommentReply> getReplyList() {
		return replyList;
	}
	public void setReplyList(ArrayList<CommentReply> replyList) {
		this.replyList = replyList;
	}
}
