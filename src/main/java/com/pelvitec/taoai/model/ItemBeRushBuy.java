/*
 * Rush item whose constructor sets the inherited type to 1.
 */
package com.pelvitec.taoai.model;

public class ItemBeRushBuy extends BaseRush{

	private static final long serialVersionUID = 3821239768477288276L;

	public ItemBeRushBuy() {
		super();
		setType(1);
	}

}
