/*
 * Holds one brand's ID, image and sort number, each kept as a string that starts empty rather than
 * null, so a getter returns "" until its setter runs.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;

/**
 * 
 * @Description
 * 品牌实体
 *
 */
public class ItemBrand extends SIBean{

	/**
	 * Java serialization checks this ID against the stored one, so changing it stops brands
	 * serialized earlier from being read back.
	 */
	private static final long serialVersionUID = -5167602449154287862L;
	
	/** 品牌ID*/
	private String brandID = "";
	/** 品牌图片*/
	private String brandImage = "";
	/** 品牌排序编号*/
	private String sortNum = "";
	public String getBrandID() {
		return brandID;
	}
	public void setBrandID(String brandID) {
		this.brandID = brandID;
	}
	public String getBrandImage() {
		return brandImage;
	}
	public void setBrandImage(String brandImage) {
		this.brandImage = brandImage;
	}
	/**
	 * The sort number is text, so comparing two values as strings puts "10" before "9" unless they
	 * are parsed first.
	 */
	public String getSortNum() {
		return sortNum;
	}
	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}

}
