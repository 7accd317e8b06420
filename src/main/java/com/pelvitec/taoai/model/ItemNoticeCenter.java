/*
 * Holds one notice as a title, content and time string, all read-only and empty until filled.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 通知
 */
public class ItemNoticeCenter extends SIBean {

	private static final long serialVersionUID = 2999123686710634085L;

	private String title = "";
	private String content = "";
	private String time = "";

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
}
