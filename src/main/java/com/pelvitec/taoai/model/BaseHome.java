/*
 * Shared bean for home-page entries: activity IDs, an activity name, a title, an image, a conf
 * string and two integer view codes, each with a plain getter and setter. The strings start empty
 * and both int codes start at 1, so a new bean returns no null until a setter is given one.
 * DataHome and TopAdvertisement both extend it.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

public class BaseHome extends SIBean {

	private static final long serialVersionUID = 1L;
	/**		 所属活动ID		*/
	protected String subActiveID = "";
	protected String activeName = "";
	/**
	 * List type code, starting at 1; no value is range-checked here.
	 */
	protected int listType = 1;
	protected String image = "";
	protected String conf = "";
    protected String activeID = "";
    protected String title = "";
    protected int showType = 1;//视图标识 1：普通 2：活动
    
    public String getActiveID() {
        return activeID;
    }
    public void setActiveID(String activeID) {
        this.activeID = activeID;
    }
    public int getShowType() {
        return showType;
    }
    public void setShowType(int showType) {
        this.showType = showType;
    }
    public int getListType() {
		return listType;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	public String getConf() {
		return conf;
	}
	public void setConf(String conf) {
		this.conf = conf;
	}
	public String getSubActiveID() {
        return subActiveID;
    }
    public void setSubActiveID(String subActiveID) {
        this.subActiveID = subActiveID;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
	public String getActiveName() {
		return activeName;
	}
	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
