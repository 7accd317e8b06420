/*
 * Pairs a bonus-points amount with the money it offsets. Both are floats that default to 0 and are
 * stored as given, with no conversion between them.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 积分抵消金额
 * 
 */
public class BonusUse extends SIBean {

	private static final long serialVersionUID = 308332451988389670L;

	private float bonus = 0;
	private float money = 0;

	public float getBonus() {
		return bonus;
	}

	public void setBonus(float bonus) {
		this.bonus = bonus;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

}
