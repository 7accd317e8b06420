/*
 * One activity entry for a list: ID, title, view and comment counts, image, editor and two integer
 * type codes. type selects the kind of activity and activeType refines theme activities; both
 * default to 0, and nothing here checks that they agree. Several setters take parameters named
 * differently from their fields, but each only assigns the value.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class ItemAbandon extends SIBean {

	private static final long serialVersionUID = 6944143621412534790L;

	/**      活动ID        */
	private String activeID = "";
	
	/**      标题        */
	private String title = "";
	/**      浏览数        */
	private int browse = 0;
	/**      评论数        */
	private int comment = 0;
	/**      活动类型 : 0-普通活动,1-团购活动 2-网页活动 3-主题活动        */
	private int type = 0;
	/**      主题活动类型 2-团购 17-口红 18-明星脸        */
	private int activeType = 0;
	/**      图片        */
	private String imageUrl = "";
	/**      编辑者        */
	private String editor = "";
	public String getTitle() {
		return title;
	}
	public void setTitle(String content) {
		this.title = content;
	}
	public int getBrowse() {
		return browse;
	}
	/**
	 * Counts are plain ints with no lower bound; a negative value is stored as given.
	 */
	public void setBrowse(int browserCount) {
		this.browse = browserCount;
	}
	public int getComment() {
		return comment;
	}
	public void setComment(int commentCount) {
		this.comment = commentCount;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editorName) {
		this.editor = editorName;
	}
	public int getActiveType() {
		return activeType;
	}
	public void setActiveType(int activityType) {
		this.activeType = activityType;
	}
	public String getActiveID() {
		return activeID;
	}
	public void setActiveID(String activeID) {
		this.activeID = activeID;
	}
	
}
