package com.pelvitec.i.model;

/**
 * One line of the shake winners ticker; reward_time is in epoch seconds.
 */
public class ItemShakeWin extends SIBean {
	private static final long serialVersionUID = 1L;
	private String content;
	/**
	 * This is text. Parse it, then multiply by 1000 for a Java Date.
	 */
	private String reward_time;
	public String getContent() {
		return content;
	}
	public String getReward_time() {
		return reward_time;
	}

}
