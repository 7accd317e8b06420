package com.pelvitec.i.model;

import java.util.List;

/**
 * Envelope of a list response: code 0 is success, msg the server's text, list the items and start
 * the page index the client keeps. The other fields come only with some endpoints: over_num (cart),
 * total, comment, hight, middle and bad (goods reviews), activeImage, activeDesc and activeTime
 * (activity lists), activestart, desc1 and desc2 (legacy home), sharkNum (shake).
 */
public class SIList<T> extends SIBean {
	/**
	 * Keep this at 1L. Changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	private String msg;
	/**
	 * This can be null when the response has no list, so check it before reading its size.
	 */
	private List<T> list;
	private int start;
	private int total;
	private String comment;
	private int hight;
	private int middle;
	private int bad;
	/**
	 * Unlike the other counts this is a String, so it must be parsed before any arithmetic.
	 */
	private String over_num;
	private String activeImage;
	private String activeDesc;
	private String activeTime;
	private String activestart;
	private String desc1;
	private String desc2;
	/**
	 * An int, where over_num is text.
	 */
	private int sharkNum;
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public List<T> getList() {
		return list;
	}
	public void setList(List<T> list) {
		this.list = list;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		// Set by the client to track paging; the server does not send it.
		this.start = start;
	}
	public int getTotal() {
		return total;
	}
	public String getComment() {
		return comment;
	}
	public int getHight() {
		return hight;
	}
	public int getMiddle() {
		return middle;
	}
	public int getBad() {
		return bad;
	}
	public String getOver_num() {
		return over_num;
	}
	public String getActiveImage() {
		return activeImage;
	}
	public String getActiveDesc() {
		return activeDesc;
	}
	public String getActiveTime() {
		return activeTime;
	}
	public String getActivestart() {
		return activestart;
	}
	public String getDesc1() {
		return desc1;
	}
	public String getDesc2() {
		return desc2;
	}
	public int getSharkNum() {
		return sharkNum;
	}

}
