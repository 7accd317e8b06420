/*
 * Holds a theme's ID, title, image and description as strings. Each defaults to "" and passes
 * through plain getters and setters with no checks.
 */
package com.pelvitec.taoai.model.version21;

import com.pelvitec.i.model.SIBean;

/**
 * 主题数据结构
 * 
 */
public class Theme extends SIBean {

	private static final long serialVersionUID = 8979381897072264858L;

	// 主题ID
	private String themeID = "";

	// 主题名字
	private String themeTitle = "";

	// 主题图片
	private String themeAvater = "";

	// 主题链接显示地址
	private String themeDescription = "";

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getThemeTitle() {
		return themeTitle;
	}

	public void setThemeTitle(String themeTitle) {
		this.themeTitle = themeTitle;
	}

	public String getThemeAvater() {
		return themeAvater;
	}

	public void setThemeAvater(String themeAvater) {
		this.themeAvater = themeAvater;
	}

	/**
	 * Returned exactly as stored, as an unparsed string; no link handling happens here.
	 */
	public String getThemeDescription() {
		return themeDescription;
	}

	public void setThemeDescription(String themeDescription) {
		this.themeDescription = themeDescription;
	}

}
