/*
 * Carries search screen data: a result code plus category, hot-search and brand lists, each set
 * and read on its own through plain accessors.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIBean;
import com.pelvitec.taoai.model.ItemHotSearch;
import com.pelvitec.taoai.model.version22.ItemBrand;

import java.util.List;

/**
 * 搜索界面数据
 * 
 */
public class Search2 extends SIBean {

	private static final long serialVersionUID = 4318804625456779998L;

	/**
	 * Starts at -1, so an instance whose code was never set differs from one given 0 or more.
	 */
	private int code = -1;

	/**
	 * All three lists start null, not empty, so readers must null-check them.
	 */
	private List<ItemSearch2> cateList = null;
	private List<ItemHotSearch> hotList = null;
	private List<ItemBrand> brandList = null;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<ItemSearch2> getCateList() {
		return cateList;
	}

	public void setCateList(List<ItemSearch2> cateList) {
		this.cateList = cateList;
	}

	public List<ItemHotSearch> getHotList() {
		return hotList;
	}

	public void setHotList(List<ItemHotSearch> hotList) {
		this.hotList = hotList;
	}

	public List<ItemBrand> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<ItemBrand> brandList) {
		this.brandList = brandList;
	}

}
