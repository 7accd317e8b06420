/*
 * Rush item whose constructor sets the inherited type to 0, against ItemBeRushBuy's 1.
 */
package com.pelvitec.taoai.model;

public class ItemRushingBuy extends BaseRush{

	private static final long serialVersionUID = 7443889850764524569L;

	public ItemRushingBuy() {
		super();
		setType(0);
	}
}
