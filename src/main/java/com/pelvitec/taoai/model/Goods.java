/*
 * Full goods record on top of BaseGoods: names, descriptions, images, prices, flash-sale fields,
 * set details, and a per-item count and selection flag. Prices, discounts, times and purchase
 * limits are all strings that are never converted here, so any arithmetic belongs to callers. The
 * lists start null while most strings start empty or "0", so list getters need null checks. No
 * method ties count or flag to the price fields.
 */
package com.pelvitec.taoai.model;

import java.util.List;

public class Goods extends BaseGoods{

	private static final long serialVersionUID = 1563367723789326477L;

	/**		商品名称		*/
	private String goodsName = "";
	/**		商品描述		*/
	private String goodsDesc = "";
	/**      1-暂无销售、2-限时抢购 3-特卖        */
	private int is_sale = 1;
	/**
	 * Collection state as an int, default 0; its setter takes a parameter spelled is_collect but
	 * writes this field.
	 */
	private int is_colloct = 0;
	/**      描述图片链接        */
	private String goodsDescUrl = "";
	/**		商品图片		*/
	private List<String> pics = null;
	/**		商品销售量		*/
	private int sellCount = 0;
	/**		商品原始价格		*/
	private String price = "";
	/**		商品折后价格		*/
	private String disprice = "0";
	/**		商品折扣		*/
	private String discount = "0";
	/**		抢购后的价格		*/
	private String rushprice = "";
	/**		抢购后的折扣		*/
	private String rushdiscount = "";
	/**		抢购开始时间		*/
	private String rushstart = "0";
	/**		抢购结束时间		*/
	private String rushend = "0";
	/**		抢购剩余秒数		*/
	private String rushSec = "";
	/**      套装限购件数        */
	private String limit_num = "0";
	/**       每人限购件数      */
	private String limit_buy_num  = "0";
	/**      套装类型  1-普通，2-超值        */
	private int buyType = 0;
	/**           套装详细           */
	private List<GoodsDetail> goodDetail = null;
	/**           套装图片           */
	private List<String> goodImage = null;
	/**
	 * Kept as a string, so compare it with equals against "1" or "5", never with ==.
	 */
	private String sellType = "1";//商品销售类型：1-普通购买，5-限时抢购
	/**
	 * Set independently of goodDetail, so the two lists may differ in length and content.
	 */
	private List<ProductInfo> goodsList = null;	
	/**
	 * Two single-URL image fields beside the pics and goodImage lists; each has its own accessor
	 * and none is filled from another.
	 */
	private String goodsImageUrl = "";
	private String imageUrl = "";
	private String detail = "";
	/**
	 * Unlike the other strings, postage_desc and return_desc have no initializer, so their getters
	 * return null until set.
	 */
	private String postage_desc;//运费说明
	private String return_desc;//退换货政策
	

	public String getPostage_desc() {
		return postage_desc;
	}

	public void setPostage_desc(String postage_desc) {
		this.postage_desc = postage_desc;
	}

	public String getReturn_desc() {
		return return_desc;
	}

	public void setReturn_desc(String return_desc) {
		this.return_desc = return_desc;
	}

	/**			数量		*/
	private int count = 1;
	/**			选中标识		*/
	private boolean flag = false;
	
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsImageUrl() {
		return goodsImageUrl;
	}
	public void setGoodsImageUrl(String goodsImageUrl) {
		this.goodsImageUrl = goodsImageUrl;
	}
	public String getPrice() {
		return price;
	}
	/**
	 * The parameter name differs from the field, but the value lands in price unchanged.
	 */
	public void setPrice(String goodsOriginalPrice) {
		this.price = goodsOriginalPrice;
	}
	public String getDisprice() {
		return disprice;
	}
	/**
	 * Stores the discounted price as given; disprice is never recomputed from price and discount.
	 */
	public void setDisprice(String goodsDiscountPrice) {
		this.disprice = goodsDiscountPrice;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String goodsDiscount) {
		this.discount = goodsDiscount;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public int getCount() {
		return count;
	}
	/**
	 * No range check: zero or negative counts are stored as passed.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	public String getGoodsDesc() {
		return goodsDesc;
	}
	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	public List<String> getPics() {
		return pics;
	}
	public void setPics(List<String> pics) {
		this.pics = pics;
	}
	public int getSellCount() {
		return sellCount;
	}
	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
	}
	public String getRushstart() {
		return rushstart;
	}
	/**
	 * rushstart and rushend default to "0" rather than empty, so an unset window reads as "0", not
	 * blank.
	 */
	public void setRushstart(String rushstart) {
		this.rushstart = rushstart;
	}
	public String getRushend() {
		return rushend;
	}
	public void setRushend(String rushend) {
		this.rushend = rushend;
	}
	public List<GoodsDetail> getGoodDetail() {
		return goodDetail;
	}
	public void setGoodDetail(List<GoodsDetail> goodDetail) {
		this.goodDetail = goodDetail;
	}
	public List<String> getGoodImage() {
		return goodImage;
	}
	public void setGoodImage(List<String> goodImage) {
		this.goodImage = goodImage;
	}
	public String getSellType() {
		return sellType;
	}
	public void setSellType(String sellType) {
		this.sellType = sellType;
	}
	public List<ProductInfo> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<ProductInfo> goodsList) {
		this.goodsList = goodsList;
	}
	public String getRushSec() {
		return rushSec;
	}
	/**
	 * rushSec is separate from rushstart and rushend; nothing here derives it from them, so it can
	 * disagree unless a caller updates all three.
	 */
	public void setRushSec(String rushSec) {
		this.rushSec = rushSec;
	}
	public String getLimit_num() {
		return limit_num;
	}
	/**
	 * limit_num and limit_buy_num default to "0" and are stored as strings without parsing.
	 */
	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}
	public String getLimit_buy_num() {
		return limit_buy_num;
	}
	public void setLimit_buy_num(String limit_buy_num) {
		this.limit_buy_num = limit_buy_num;
	}
	public int getBuyType() {
		return buyType;
	}
	/**
	 * buyType defaults to 0, outside the 1 and 2 listed for it, so an unset record matches neither
	 * set type.
	 */
	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}
	public int getIs_sale() {
		return is_sale;
	}
	public void setIs_sale(int is_sale) {
		this.is_sale = is_sale;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getGoodsDescUrl() {
		return goodsDescUrl;
	}
	public void setGoodsDescUrl(String goodsDescUrl) {
		this.goodsDescUrl = goodsDescUrl;
	}
	public String getRushprice() {
		return rushprice;
	}
	public void setRushprice(String rushprice) {
		this.rushprice = rushprice;
	}
	public String getRushdiscount() {
		return rushdiscount;
	}
	public void setRushdiscount(String rushdiscount) {
		this.rushdiscount = rushdiscount;
	}
	public int getIs_colloct() {
		return is_colloct;
	}
	public void setIs_colloct(int is_collect) {
		this.is_colloct = is_collect;
	}
}
