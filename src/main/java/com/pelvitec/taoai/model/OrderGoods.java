/*
 * Holds one goods line inside an order: name, image, attributes, refund note, price, quantity,
 * review state and text, and the order number, beyond what BaseGoods carries. Every field here has
 * a setter, but order_sn has no getter in this class.
 */
package com.pelvitec.taoai.model;

/**
 * 订单中的商品
 */
public class OrderGoods extends BaseGoods {

	private static final long serialVersionUID = -397166456149109409L;

	private String goods_name = "";
	private String goods_image = "";
	private String goods_attr = "";
	/**		退款说明		*/
	private String status_desc = "";
	private String price = "";
	/**
	 * Quantity is an int, unlike price which stays a string, so it starts at 0 rather than empty.
	 */
	private int num = 0;
	/**		评价状态		*/
	private int comment_status = 0;
	/**		评价内容		*/
	private String comment_cont = "";
	private String order_sn = "";

	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_image() {
		return goods_image;
	}
	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
	public String getGoods_attr() {
		return goods_attr;
	}
	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}
	public String getStatus_desc() {
		return status_desc;
	}
	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getComment_status() {
		return comment_status;
	}
	public void setComment_status(int comment_status) {
		this.comment_status = comment_status;
	}
	public String getComment_cont() {
		return comment_cont;
	}
	public void setComment_cont(String comment_cont) {
		this.comment_cont = comment_cont;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
}
