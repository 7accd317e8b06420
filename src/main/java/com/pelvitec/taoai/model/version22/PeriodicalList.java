/*
 * Carries one periodical issue as returned by a response: a response code, the issue number, the
 * name, the avatar image and the list of articles. The code starts at 0, the issue number at 1 and
 * the strings at "".
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;

import java.util.List;

public class PeriodicalList extends SIBean{

	private static final long serialVersionUID = -889198793548356877L;
	
	/**  响应码*/
	private int code = 0;
	/** 期刊期号*/
	private int period = 1;
	/** 期刊名称*/
	private String periodicalName = "";
	/** 期刊头像*/
	private String periodicalAvater = "";
	/** 期刊文章列表*/
	private List<ItemPeriodical> list = null;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	/**
	 * Defaults to 1, so an issue whose number is never set reads as issue 1.
	 */
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public String getPeriodicalName() {
		return periodicalName;
	}
	public void setPeriodicalName(String periodicalName) {
		this.periodicalName = periodicalName;
	}
	public String getPeriodicalAvater() {
		return periodicalAvater;
	}
	public void setPeriodicalAvater(String periodicalAvater) {
		this.periodicalAvater = periodicalAvater;
	}
	/**
	 * Returns null until setList is called, unlike the string fields that start empty, so callers
	 * must check for null before iterating.
	 */
	public List<ItemPeriodical> getList() {
		return list;
	}
	public void setList(List<ItemPeriodical> list) {
		this.list = list;
	}
	
}
