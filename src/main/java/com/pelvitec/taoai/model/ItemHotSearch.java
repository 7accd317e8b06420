/*
 * Search entry that adds an integer background resource ID, -1 until set.
 */
package com.pelvitec.taoai.model;

public class ItemHotSearch extends BaseSearch{

	private static final long serialVersionUID = 2928938323594028227L;

	private int bgResId = -1;

	public int getBgResId() {
		return bgResId;
	}

	public void setBgResId(int bgResId) {
		this.bgResId = bgResId;
	}
	
}
