/*
 * Holds one comment with its author details, praise and reply counts, the praise flag and a list
 * of replies, plus a result code and a start value. Only the reply list and start have setters, so
 * those two can be replaced while the comment fields stay read-only.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;
import java.util.ArrayList;

/**
 * 评论及其回复列表
 */
public class CommentReplyListByPost extends SIBean {

	private static final long serialVersionUID = 2261432219483188080L;

	/**
	 * Starts at -1, so an instance that is never filled keeps a code distinct from 0.
	 */
	private int code = -1;
	private String userID = "";
	private String userName = "";
	private String userAvater = "";
	private int userSex = 0;
	private String commentContent = "";
	private String commentTime = "";
	private int commentPraise = 0;
	private int commentReply = 0;
	private int isPraise = 0;
	/**
	 * Starts null rather than empty.
	 */
	private ArrayList<CommentReply> list = null;
	private int start = 0;

	public int getCode() {
		return code;
	}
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
	public String getCommentContent() {
		return commentContent;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public int getCommentPraise() {
		return commentPraise;
	}
	public int getCommentReply() {
		return commentReply;
	}
	public int getIsPraise() {
		return isPraise;
	}
	public ArrayList<CommentReply> getList() {
		return list;
	}
	public void setList(ArrayList<CommentReply> list) {
		this.list = list;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
}
