/*
 * Lazily created singleton that keeps a SIList of DataHome in memory and persists it in
 * ObjectStore under homeKey. setHomeData ignores null and otherwise updates memory and the store
 * together.
 */
package com.pelvitec.taoai.tools;

import com.pelvitec.i.media.ObjectStore;
import com.pelvitec.i.model.SIList;
import com.pelvitec.taoai.AppConstants;
import com.pelvitec.taoai.model.DataHome;

public class HomeDataCache {

	private static HomeDataCache instance = null;

	private SIList<DataHome> homeData;

	public static HomeDataCache getInstance() {
		if (instance == null) {
			instance = new HomeDataCache();
		}
		return instance;
	}

	public SIList<DataHome> getHomeData() {
		if (this.homeData == null) {
			loadHomeData();
		}
		// Still null when the store has nothing saved; in that case the next call tries the store
		// again.
		return homeData;
	}

	private void loadHomeData() {
		
		this.homeData = (SIList<DataHome>)ObjectStore.open(AppConstants.homeKey).load();
	}

	public void setHomeData(SIList<DataHome> homeData) {
		if (homeData != null) {
			this.homeData = homeData;
			ObjectStore.open(AppConstants.homeKey).save(this.homeData);
		}
	}
}
