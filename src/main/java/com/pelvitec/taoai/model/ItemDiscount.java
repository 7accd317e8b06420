package com.pelvitec.taoai.model;

/**
 * 特卖活动项，listType：1-商品 2/4-限量抢购 3-网页 5-品牌 6-超值套装
 */
public class ItemDiscount extends BaseHome {

	/**
	 * Only endtime is declared here; listType from the class comment is not a field of this class.
	 */
	private static final long serialVersionUID = 919655947664834616L;

	/**		结束时间(秒)		*/
	private String endtime = "";

	public String getEndtime() {
		return endtime;
	}
}
