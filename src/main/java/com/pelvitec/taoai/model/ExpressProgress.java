/*
 * Holds one step of a shipment's progress as a description text and a time string, both read-only
 * and starting empty.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 物流进度
 */
public class ExpressProgress extends SIBean {

	private static final long serialVersionUID = -3058788307337272479L;

	/**		进度说明		*/
	private String context = "";
	/**		时间		*/
	private String time = "";

	public String getContext() {
		return context;
	}
	public String getTime() {
		return time;
	}
}
