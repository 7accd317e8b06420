/*
 * Holds the home page flash-sale banner data: seconds left as a long, a type flag and a list of
 * image URLs.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIBean;
import java.util.ArrayList;

/**
 * 首页限时抢购广告
 */
public class FlashData extends SIBean {

	private static final long serialVersionUID = 2053916026264701982L;

	/**		剩余秒数		*/
	private long timeLeft = 0;
	/**		1-正在抢购		*/
	private int flashType = 0;
	/**
	 * Starts null, not empty, so callers must check for null before iterating.
	 */
	private ArrayList<String> imageList = null;

	public long getTimeLeft() {
		return timeLeft;
	}
	public int getFlashType() {
		return flashType;
	}
	public ArrayList<String> getImageList() {
		return imageList;
	}
	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}
}
