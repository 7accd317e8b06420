/*
 * Holds community home data: a result code, lists of themes and top items, and the activity ID
 * tied to the top list. Both lists start null and can be replaced through setters, as can the
 * activity ID.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;
import com.pelvitec.taoai.model.version2.Top;
import java.util.ArrayList;

/**
 * 社区首页数据
 */
public class Community extends SIBean {

	private static final long serialVersionUID = -1939267540991038571L;

	/**
	 * Starts at -1 and has no setter here.
	 */
	private int code = -1;
	private ArrayList<Theme> classifyList = null;
	private ArrayList<Top> topList = null;
	private String topListActiveID = "";

	public int getCode() {
		return code;
	}
	public ArrayList<Theme> getClassifyList() {
		return classifyList;
	}
	public void setClassifyList(ArrayList<Theme> classifyList) {
		this.classifyList = classifyList;
	}
	public ArrayList<Top> getTopList() {
		return topList;
	}
	public void setTopList(ArrayList<Top> topList) {
		this.topList = topList;
	}
	public String getTopListActiveID() {
		return topListActiveID;
	}
	public void setTopListActiveID(String topListActiveID) {
		this.topListActiveID = topListActiveID;
	}
}
