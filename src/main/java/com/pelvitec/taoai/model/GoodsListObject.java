/*
 * Carries one goods entry to be submitted with an order: cart, goods and product IDs, chosen
 * attribute text and attribute IDs, quantity, price, discounted price and a type code. It is
 * write-only here, so callers fill it through setters and other code reads the values out.
 * Quantity and prices are kept as strings, so no numeric check or range limit is applied in this
 * class.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 提交订单的商品项
 */
public class GoodsListObject extends SIBean {

	private static final long serialVersionUID = -867520687136257068L;

	private String cartID = "";
	private String goodsID = "";
	private String productID = "";
	private String goods_attr = "";
	private String goods_attr_id = "";
	private String num = "";
	private String price = "";
	private String disprice = "";
	private int type = 0;

	public void setCartID(String cartID) {
		this.cartID = cartID;
	}
	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}
	public void setGoods_attr_id(String goods_attr_id) {
		this.goods_attr_id = goods_attr_id;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setDisprice(String disprice) {
		this.disprice = disprice;
	}
	public void setType(int type) {
		this.type = type;
	}
}
