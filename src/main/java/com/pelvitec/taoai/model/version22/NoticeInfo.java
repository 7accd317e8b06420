/*
 * Holds a pushed notice as a type code starting at 0, a message text and a value string, all
 * read-only.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;

/**
 * 推送消息内容
 */
public class NoticeInfo extends SIBean {

	private static final long serialVersionUID = 3744748909264694023L;

	private int type = 0;
	/**		通知文字		*/
	private String message = "";
	/**		链接、商品ID或帖子ID		*/
	private String value = "";

	public int getType() {
		return type;
	}
	public String getMessage() {
		return message;
	}
	public String getValue() {
		return value;
	}
}
