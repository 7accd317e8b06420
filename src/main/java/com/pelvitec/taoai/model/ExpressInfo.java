/*
 * A shipment-tracking reply: a status and an error code with a list of progress entries; the list
 * stays null unless filled.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;
import java.util.List;

/**
 * 物流信息，status为0时无数据，errCode为5时出错
 */
public class ExpressInfo extends SIBean {

	private static final long serialVersionUID = 2897019354774810385L;

	private int status = 0;
	private int errCode = 0;
	private List<ExpressProgress> data = null;

	public int getStatus() {
		return status;
	}
	public int getErrCode() {
		return errCode;
	}
	public List<ExpressProgress> getData() {
		return data;
	}
}
