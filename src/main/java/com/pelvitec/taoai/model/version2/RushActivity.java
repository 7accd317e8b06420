/*
 * Describes one rush-sale session with a state code, name, seconds left kept as text and its goods
 * list, and implements BaseRushActivity.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.i.model.SIBean;
import java.util.List;

/**
 * 抢购活动，flashType：1-正在抢购 2-即将开始 3-未开放 4-已结束
 */
public class RushActivity extends SIBean implements BaseRushActivity {

	private static final long serialVersionUID = 749482529152857292L;

	private int flashType = 0;
	private String name = "";
	/**		剩余秒数		*/
	private String timeLeft = "";
	/**
	 * Starts null and has no setter here, so getGoodsList can return null.
	 */
	private List<RushGoods> goodsList = null;

	public int getFlashType() {
		return flashType;
	}
	public void setFlashType(int flashType) {
		this.flashType = flashType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTimeLeft() {
		return timeLeft;
	}
	public void setTimeLeft(String timeLeft) {
		this.timeLeft = timeLeft;
	}
	public List<RushGoods> getGoodsList() {
		return goodsList;
	}

	/**
	 * Returns 0 for every instance, whatever flashType holds.
	 */
	@Override
	public int getType() {
		return 0;
	}
}
