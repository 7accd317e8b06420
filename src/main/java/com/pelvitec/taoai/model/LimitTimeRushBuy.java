/*
 * Result of a timed-sale request: a status code, start and end strings and two item lists.
 * activitieslist holds ItemRushingBuy entries (type 0) and activelist holds ItemBeRushBuy entries
 * (type 1), so each list's element class already fixes its items' type. Both lists start null.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

import java.util.List;

public class LimitTimeRushBuy extends SIBean{

	private static final long serialVersionUID = -1423360030025857145L;

	/**
	 * Starts at -1, so an unset result never reads as 0.
	 */
	private int code = -1;

	/**	   结束时间	*/
	private String activitiesend = "";
	/**
	 * activestart has no initializer, so it is null until set, unlike activitiesend.
	 */
	private String activestart;
	private List<ItemRushingBuy> activitieslist = null;
	private List<ItemBeRushBuy> activelist = null;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

	public String getActivitiesend() {
		return activitiesend;
	}
	public void setActivitiesend(String activitiesend) {
		this.activitiesend = activitiesend;
	}
	public List<ItemRushingBuy> getActivitieslist() {
		return activitieslist;
	}
	public void setActivitieslist(List<ItemRushingBuy> activitieslist) {
		this.activitieslist = activitieslist;
	}


	public String getActivestart() {
		return activestart;
	}

	public void setActivestart(String activestart) {
		this.activestart = activestart;
	}

	public List<ItemBeRushBuy> getActivelist() {
		return activelist;
	}

	public void setActivelist(List<ItemBeRushBuy> activelist) {
		this.activelist = activelist;
	}
}
