/*
 * Detail data for an activity or topic: browse and comment counts plus HTML content, read-only,
 * defaulting to 0 and empty.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 活动/专题详情
 */
public class DataMovement extends SIBean {

	private static final long serialVersionUID = 1001016421294103094L;

	/**		浏览数		*/
	private int browse = 0;
	/**		评论数		*/
	private int comment = 0;
	/**		内容(HTML)		*/
	private String content = "";

	public int getBrowse() {
		return browse;
	}
	public int getComment() {
		return comment;
	}
	public String getContent() {
		return content;
	}
}
