/*
 * Home-page block that adds to BaseHome a slot position, a sub-activity view code, a list of
 * TopAdvertisement entries and several time strings. The times stay plain strings that are never
 * parsed here, so their format is whatever the setter received. subList starts null, so callers
 * must check it before iterating.
 */
package com.pelvitec.taoai.model;

import java.util.List;

public class DataHome extends BaseHome {

	private static final long serialVersionUID = 1367534443239311150L;

	private int location = 1;  //可选参数1,2 ,3,4,5;分别代表 首页的 五个位置
	private int active_type = 1;// 子活动显示标识  1：普通视图  2：限量活动特有视图
	
	private List<TopAdvertisement> subList = null;
	

	private String groupstarttime = "";//新团购的开始时间
	private String groupendtime = "";//新团购的结束时间
	private String starttime = "";//普通团购活动的开始时间
	private String endtime = "";//普通团购活动的结束时间

	/**
	 * Remaining time as its own string; nothing here derives it from the start and end strings, so
	 * it can disagree with them unless a caller updates it.
	 */
	private String time_left = "";
	

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getActive_type() {
		return active_type;
	}

	public void setActive_type(int active_type) {
		this.active_type = active_type;
	}

	public List<TopAdvertisement> getSubList() {
		return subList;
	}

	public void setSubList(List<TopAdvertisement> subList) {
		this.subList = subList;
	}

	public String getGroupstarttime() {
		return groupstarttime;
	}

	public void setGroupstarttime(String groupstarttime) {
		this.groupstarttime = groupstarttime;
	}

	public String getGroupendtime() {
		return groupendtime;
	}

	public void setGroupendtime(String groupendtime) {
		this.groupendtime = groupendtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTime_left() {
		return time_left;
	}

	public void setTime_left(String time_left) {
		this.time_left = time_left;
	}

}
