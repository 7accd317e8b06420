/*
 * Holds one branded product's price, discounted price, image, description and name on top of the
 * fields inherited from BaseGoods. Every added field is a string that starts empty, so unset
 * values read as "" rather than null.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.taoai.model.BaseGoods;

/**
 * 
 * @Description
 * 品牌商品基本实体
 *
 */
public class ItemBrandGoods extends BaseGoods{

	/**
	 * Java serialization checks this ID, so changing it breaks reading goods serialized earlier.
	 */
	private static final long serialVersionUID = -5681440426704360455L;
	
	/** 商品价格*/
	private String goodsPrice = "";
	/** 商品折扣价格*/
	private String goodsDisprice = "";
	/** 商品图片*/
	private String goodsImage = "";
	/** 商品描述*/
	private String goodsDescribes = "";
	/** 商品名称*/
	private String goodsName = "";
	/**
	 * Prices are kept as text, so callers must parse them before any arithmetic or numeric
	 * comparison.
	 */
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsDisprice() {
		return goodsDisprice;
	}
	public void setGoodsDisprice(String goodsDisprice) {
		this.goodsDisprice = goodsDisprice;
	}
	public String getGoodsImage() {
		return goodsImage;
	}
	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}
	public String getGoodsDescribes() {
		return goodsDescribes;
	}
	public void setGoodsDescribes(String goodsDescribes) {
		this.goodsDescribes = goodsDescribes;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
}
