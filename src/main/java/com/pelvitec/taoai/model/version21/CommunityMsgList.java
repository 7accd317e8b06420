/*
 * Wraps community messages with a result code starting at -1, a list that starts null, a last-time
 * string and a start value; every field but the code has a setter.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;
import java.util.ArrayList;

/**
 * 社区消息列表
 */
public class CommunityMsgList extends SIBean {

	private static final long serialVersionUID = 1798977922892565508L;

	private int code = -1;
	private ArrayList<CommunityMsg> list = null;
	private String lastTime = "";
	private int start = 0;

	public int getCode() {
		return code;
	}
	public ArrayList<CommunityMsg> getList() {
		return list;
	}
	public void setList(ArrayList<CommunityMsg> list) {
		this.list = list;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
}
