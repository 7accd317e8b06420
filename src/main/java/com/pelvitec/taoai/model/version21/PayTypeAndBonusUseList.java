/*
 * Holds the available payment types with a result code starting at -1 and a cache time string.
 * Only the cache time can be set here; the payment list starts null and has no setter.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;
import com.pelvitec.taoai.model.PaymentType;
import java.util.List;

/**
 * 支付方式列表
 */
public class PayTypeAndBonusUseList extends SIBean {

	private static final long serialVersionUID = 1483001717209370605L;

	private int code = -1;
	private List<PaymentType> payList = null;
	/**		缓存时间		*/
	private String lastTime = "";

	public int getCode() {
		return code;
	}
	public List<PaymentType> getPayList() {
		return payList;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
