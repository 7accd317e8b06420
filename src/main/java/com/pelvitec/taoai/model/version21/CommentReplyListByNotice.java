/*
 * Flattens one notice's reply thread into a single object: the post's header data and content
 * list, one comment with its author, praise state and counts, that comment's reply list, and a
 * start offset for the list. Every field has a plain getter and setter with no checks or derived
 * values, so callers can fill and read it in any order. The post fields and commentID default to
 * "" and code defaults to 0. The other comment strings stay null until set, so readers must handle
 * both empty and null.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

import java.util.List;

/**
 * 通过通知返回评论和回复列表
 * 
 */
public class CommentReplyListByNotice extends SIBean {

	private static final long serialVersionUID = 4048891859464323189L;

	// 通过帖子ID获取帖子信息。0正常返回数据，-1请求失败
	private int code = 0;

	// 帖子的ID
	private String postID = "";

	// 帖子标题
	private String postTitle = "";

	// 帖子浏览数
	private int postBrowse = 0;

	// 帖子评论数
	private int postComment = 0;

	// 帖子发帖时间
	private String postTime = "";

	// 发帖者的性别
	private int postUserSex = 0;

	// 发帖者的名字
	private String postUserName = "";

	// 发帖人头像图片
	private String postUserAvater = "";

	// 帖子属性：1用户自编的，2来自于搜狐的
	private int postUserType = 1;

	// 贴子内容列表
	private List<PostContent> postContent;

	// 评论ID
	private String commentID = "";

	// 评论的用户ID
	private String commentUserID;

	// 评论的用户名字
	private String commentUserName;

	// 评论的用户头像图片
	private String commentUserAvater;

	// 评论用户的性别
	private int commentUserSex;

	// 评论的内容
	private String commentContent;

	// 评论的时间
	private String commentTime;

	// 用户是否对这条评论点赞了，1：不在点赞列表，0：已经点赞过了
	private int isPraise = 1;

	// 评论收到的 点赞数
	private int commentPraise;

	// 评论被回复次数
	private int commentReply;

	// 评论回复集合
	private List<CommentReply> replyList;

	// 评论列表的开始值
	private int start = 0;

	/**
	 * 0 until set. By the field comment, 0 means data came back and -1 means the request failed,
	 * but any int is stored.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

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

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostUserAvater() {
		return postUserAvater;
	}

	public void setPostUserAvater(String postUserAvater) {
		this.postUserAvater = postUserAvater;
	}

	/**
	 * Defaults to 1 and accepts any int; only the field comment gives meaning to 1 and 2.
	 */
	public int getPostUserType() {
		return postUserType;
	}

	public void setPostUserType(int postUserType) {
		this.postUserType = postUserType;
	}

	/**
	 * Null until set, like replyList, so an unset post gives null rather than an empty list.
	 */
	public List<PostContent> getPostContent() {
		return postContent;
	}

	public void setPostContent(List<PostContent> postContent) {
		this.postContent = postContent;
	}

	public String getCommentID() {
		return commentID;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	/**
	 * Comment user ID, name, avatar, content and time have no initializer, so they read null until
	 * set. The post's strings read "" instead.
	 */
	public String getCommentUserID() {
		return commentUserID;
	}

	public void setCommentUserID(String commentUserID) {
		this.commentUserID = commentUserID;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentUserAvater() {
		return commentUserAvater;
	}

	public void setCommentUserAvater(String commentUserAvater) {
		this.commentUserAvater = commentUserAvater;
	}

	/**
	 * commentUserSex, commentPraise and commentReply get Java's default of 0 when never set.
	 */
	public int getCommentUserSex() {
		return commentUserSex;
	}

	public void setCommentUserSex(int commentUserSex) {
		this.commentUserSex = commentUserSex;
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

	public List<CommentReply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<CommentReply> replyList) {
		this.replyList = replyList;
	}

	public int getPostUserSex() {
		return postUserSex;
	}

	public void setPostUserSex(int postUserSex) {
		this.postUserSex = postUserSex;
	}

	public String getPostUserName() {
		return postUserName;
	}

	public void setPostUserName(String postUserName) {
		this.postUserName = postUserName;
	}

	/**
	 * An inverted flag. The default 1 means the user has not praised this comment and 0 means they
	 * already have, so a check for an existing praise tests for 0.
	 */
	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	/**
	 * Offset into the comment list; it starts at 0 and is stored as given with no bounds check.
	 */
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

}
