/*
 * Describes one periodical article: its ID, sort number, name, summary, category name and category
 * image. All fields are read-only; sortNum starts at 0 and the strings start empty.
 */
package com.pelvitec.taoai.model.version22;

import com.pelvitec.i.model.SIBean;

/**
 * 期刊文章
 */
public class ItemPeriodical extends SIBean {

	private static final long serialVersionUID = 2777574275986775575L;

	private String articleID = "";
	private int sortNum = 0;
	private String articleName = "";
	private String articleSummar = "";
	private String categoryName = "";
	private String catImg = "";

	public String getArticleID() {
		return articleID;
	}
	public int getSortNum() {
		return sortNum;
	}
	public String getArticleName() {
		return articleName;
	}
	public String getArticleSummar() {
		return articleSummar;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getCatImg() {
		return catImg;
	}
}
