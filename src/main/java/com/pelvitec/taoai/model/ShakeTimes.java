/*
 * Tracks shake-game state: remaining tries, consecutive days and the last shake time, kept as a
 * millisecond string. All three fields have setters, so callers can update the count and time
 * locally.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 摇一摇次数
 */
public class ShakeTimes extends SIBean {

	private static final long serialVersionUID = -1824729776967747111L;

	/**		剩余次数		*/
	private int count = 0;
	/**		连续天数		*/
	private int continuous = 0;
	/**		上次时间(毫秒)		*/
	private String time = "";

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getContinuous() {
		return continuous;
	}
	public void setContinuous(int continuous) {
		this.continuous = continuous;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
