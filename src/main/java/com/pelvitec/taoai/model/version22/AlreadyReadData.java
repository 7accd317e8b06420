/*
 * Records which articles of one periodical have been read: a period number and a list of string
 * IDs. The list starts null, and both fields can be set.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;
import java.util.List;

/**
 * 期刊已读记录
 */
public class AlreadyReadData extends SIBean {

	private static final long serialVersionUID = 988774029260628418L;

	private int period = 0;
	private List<String> alreadyReadList = null;

	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public List<String> getAlreadyReadList() {
		return alreadyReadList;
	}
	public void setAlreadyReadList(List<String> alreadyReadList) {
		this.alreadyReadList = alreadyReadList;
	}
}
