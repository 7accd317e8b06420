/*
 * Goods record that adds a setdetail list of ItemOverFlowCombo entries, null until set, on top of
 * every Goods field.
 */
package com.pelvitec.taoai.model;

import java.util.List;

public class OverFlowCombo extends Goods {

	private static final long serialVersionUID = -7458691646736531347L;

	private List<ItemOverFlowCombo> setdetail = null;

	public List<ItemOverFlowCombo> getSetdetail() {
		return setdetail;
	}

	public void setSetdetail(List<ItemOverFlowCombo> setdetail) {
		this.setdetail = setdetail;
	}

}
