/*
 * Wraps a notice ID with its NoticeInfo payload. The only constructor takes both values, so Java
 * supplies no no-argument constructor.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;
import com.pelvitec.taoai.model.version22.NoticeInfo;

/**
 * 推送消息体
 * 
 */
public class NoticeStruct extends SIBean {

	private static final long serialVersionUID = -2670506146063567050L;

	private int noticeID = 0;
	private NoticeInfo info = null;

	/**
	 * 构造消息实体
	 */
	public NoticeStruct(int id, NoticeInfo info) {
		super();
		// Both values are stored as given: the ID is not checked and nothing rejects a null info.
		this.noticeID = id;
		this.info = info;
	}

	public int getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(int noticeID) {
		this.noticeID = noticeID;
	}

	public NoticeInfo getInfo() {
		return info;
	}

	public void setInfo(NoticeInfo info) {
		this.info = info;
	}

}
