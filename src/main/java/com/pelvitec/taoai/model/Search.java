/*
 * Search page data: a status code plus category and hot-term lists. code starts at -1 and 0 marks
 * success, so callers should check it before reading the lists, which stay null until set.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

import java.util.List;

public class Search extends SIBean{

	private static final long serialVersionUID = -2321733345049704683L;

	/**			-1：没成功，0：成功		*/
	private int code = -1;
	private List<ItemSearch> cateList = null;
	private List<ItemHotSearch> hotList = null;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<ItemSearch> getCateList() {
		return cateList;
	}
	public void setCateList(List<ItemSearch> cateList) {
		this.cateList = cateList;
	}
	public List<ItemHotSearch> getHotList() {
		return hotList;
	}
	public void setHotList(List<ItemHotSearch> hotList) {
		this.hotList = hotList;
	}
}
