/*
 * Lazily created singleton that keeps the home data in memory and backs it with the ObjectStore
 * entry under home2Key. getHomeData falls back to the store when memory is empty, and setHomeData
 * writes to both.
 */
package com.pelvitec.taoai.tools;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.SIData;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.model.version2.HomeData2;

public class HomeData2Cache {
	
	private static HomeData2Cache instance = null;
	
	private SIData<HomeData2> homeData;
	
	public static HomeData2Cache getInstance() {
		if (instance == null) {
			instance = new HomeData2Cache();
		}
		return instance;
	}
	
	public SIData<HomeData2> getHomeData() {
		if (this.homeData == null) {
			loadHomeData();
		}
		return this.homeData;
	}
	
	private void loadHomeData() {
		this.homeData = (SIData<HomeData2>) ObjectStore.open(AppConstants.home2Key).load();
	}
	
	/**
	 * Null input is ignored, so this method never clears the cached value.
	 */
	public void setHomeData(SIData<HomeData2> data) {
		if (data != null) {
			this.homeData = data;
			ObjectStore.open(AppConstants.home2Key).save(this.homeData);
		}
		
	}

}
