/*
 * Holds the home recommendation payload as plain fields grouped into sections: a TOP list with its
 * activity ID, the flash carousel data, and the recommend, hot-class and climax sections, each
 * with name and icon strings plus a typed list. It only stores and returns values. Getters and
 * setters pass references straight through, so a caller holding a list from a getter shares it
 * with this object. No setter depends on another, so they can be called in any order.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIBean;

import java.util.List;

/**
 * 推荐数据结构体
 * 
 */
public class HomeData2 extends SIBean {

	private static final long serialVersionUID = -2571787809428187848L;

	// TOP
	private List<Top> topList = null;
	// TOP活动的ID
	private String topListActiveID = "";

	// 广告轮播
	private FlashData flashData = null;

	// 推荐
	private String recommendName = "";
	/**
	 * String fields start as "", so their getters return a non-null value unless a setter was
	 * handed null.
	 */
	private String recommendIcon = "";
	private String recommendDesc = "";
	private String recommendActiveID = "";
	/**
	 * Lists and flashData start as null, not empty, so a reader must null-check any section that
	 * was never set.
	 */
	private List<Recommend> recommendList = null;

	// 热门分类
	private String hotClassName = "";
	private String hotClassIcon = "";
	private List<HotClass> hotClassList = null;

	// 热销
	private String climaxName = "";
	private String climaxIcon = "";
	private String climaxActiveID = "";
	private List<Climax> climaxList = null;

	public List<Top> getTopList() {
		return topList;
	}

	public void setTopList(List<Top> topList) {
		this.topList = topList;
	}

	public FlashData getFlashData() {
		return flashData;
	}

	public void setFlashData(FlashData flashData) {
		this.flashData = flashData;
	}

	public String getRecommendName() {
		return recommendName;
	}

	public void setRecommendName(String recommendName) {
		this.recommendName = recommendName;
	}

	public String getRecommendIcon() {
		return recommendIcon;
	}

	public void setRecommendIcon(String recommendIcon) {
		this.recommendIcon = recommendIcon;
	}

	public String getRecommendDesc() {
		return recommendDesc;
	}

	public void setRecommendDesc(String recommendDesc) {
		this.recommendDesc = recommendDesc;
	}

	public List<Recommend> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(List<Recommend> recommendList) {
		this.recommendList = recommendList;
	}

	public String getHotClassName() {
		return hotClassName;
	}

	public void setHotClassName(String hotClassName) {
		this.hotClassName = hotClassName;
	}

	public String getHotClassIcon() {
		return hotClassIcon;
	}

	public void setHotClassIcon(String hotClassIcon) {
		this.hotClassIcon = hotClassIcon;
	}

	public List<HotClass> getHotClassList() {
		return hotClassList;
	}

	public void setHotClassList(List<HotClass> hotClassList) {
		this.hotClassList = hotClassList;
	}

	public String getClimaxName() {
		return climaxName;
	}

	public void setClimaxName(String climaxName) {
		this.climaxName = climaxName;
	}

	public String getClimaxIcon() {
		return climaxIcon;
	}

	public void setClimaxIcon(String climaxIcon) {
		this.climaxIcon = climaxIcon;
	}

	public List<Climax> getClimaxList() {
		return climaxList;
	}

	public void setClimaxList(List<Climax> climaxList) {
		this.climaxList = climaxList;
	}

	/**
	 * Unlike the other sections, TOP carries only this activity ID and no name or icon strings.
	 */
	public String getTopListActiveID() {
		return topListActiveID;
	}

	public void setTopListActiveID(String topListActiveID) {
		this.topListActiveID = topListActiveID;
	}

	public String getRecommendActiveID() {
		return recommendActiveID;
	}

	public void setRecommendActiveID(String recommendActiveID) {
		this.recommendActiveID = recommendActiveID;
	}

	public String getClimaxActiveID() {
		return climaxActiveID;
	}

	public void setClimaxActiveID(String climaxActiveID) {
		this.climaxActiveID = climaxActiveID;
	}

}
