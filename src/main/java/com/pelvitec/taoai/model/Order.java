/*
 * Order record: IDs, status, amounts, payment data, shipping and contact details, a goods list and
 * a selection flag, each with a plain getter and setter. Every amount is a string and nothing here
 * adds goods_amount, bonus or order_fare together, so the totals are whatever was set. goods_list
 * starts null, order_statu and pay_id start at 1, and the other strings start empty. The class
 * holds no logic, so any status change or payment step is made by whoever calls the setters.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

import java.util.List;

public class Order extends SIBean {

	private static final long serialVersionUID = -5798221645031599425L;
	
	/**			订单ID		*/
	private String order_id = "";
	/**			订单编号		*/
	private String order_sn = "";
	/**			订单状态		*/
	private int order_statu = 1;
	/**			订单总额		*/
	private String order_fare = "";
	/**			应付款金额		*/
	private String order_cost = "";
	/**			使用红包		*/
	private String bonus = "";
	/**			支付方式ID		*/
	private int pay_id = 1;
	/**			商品详情			*/
	private List<OrderGoods> goods_list = null;
	/**
	 * Boolean flag, default false, changed only through setFlag; nothing links it to order_statu.
	 */
	private boolean flag = false;
	private String notify_url = "";
	
	/**
	 * The payment strings below are stored as given; none is checked against pay_id.
	 */
	private String pay_name = "";
	private String pay_code = "";
	private String express_no = "";
	private String express_name = "";
	private String express_url = "";
	private String add_time = "";
	/**
	 * consignee, mobile and address form the delivery contact and default to empty.
	 */
	private String consignee = "";
	private String mobile = "";
	private String address = "";
	private String goods_amount = "";
	private String alipayCode = "";
	private String userId = "";

	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public int getOrder_statu() {
		return order_statu;
	}
	/**
	 * Any int is accepted; no rule between statuses is enforced here.
	 */
	public void setOrder_statu(int order_statu) {
		this.order_statu = order_statu;
	}
	public String getOrder_fare() {
		return order_fare;
	}
	public void setOrder_fare(String order_fare) {
		this.order_fare = order_fare;
	}
	public String getOrder_cost() {
		return order_cost;
	}
	public void setOrder_cost(String order_cost) {
		this.order_cost = order_cost;
	}
	public String getBonus() {
		return bonus;
	}
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	public int getPay_id() {
		return pay_id;
	}
	/**
	 * The parameter is called paymentType, but the int goes straight into pay_id; PaymentType
	 * keeps pay_id as a string, so moving a value between the two needs a conversion.
	 */
	public void setPay_id(int paymentType) {
		this.pay_id = paymentType;
	}
	public List<OrderGoods> getGoods_list() {
		return goods_list;
	}
	/**
	 * The list reference itself is stored, so later changes made through the caller's list show up
	 * here.
	 */
	public void setGoods_list(List<OrderGoods> goods_list) {
		this.goods_list = goods_list;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
	public String getPay_name() {
		return pay_name;
	}
	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}
	public String getPay_code() {
		return pay_code;
	}
	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}
	public String getExpress_no() {
		return express_no;
	}
	public void setExpress_no(String express_no) {
		this.express_no = express_no;
	}
	public String getExpress_name() {
		return express_name;
	}
	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}
	public String getExpress_url() {
		return express_url;
	}
	public void setExpress_url(String express_url) {
		this.express_url = express_url;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getGoods_amount() {
		return goods_amount;
	}
	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAlipayCode() {
		return alipayCode;
	}
	public void setAlipayCode(String alipayCode) {
		this.alipayCode = alipayCode;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

}
